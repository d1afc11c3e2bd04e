/*
 * Adds a Palette extension that returns the swatch for a target, or null.
 */
@file:JvmName("c_2")

package c.y.a

import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target

fun Palette.a(target: Target): Palette.Swatch? =
    this.getSwatchForTarget(target)
