/*
 * Provides View helpers for focus scaling and visibility that do nothing on a null receiver. It
 * also provides ImageView helpers that load any data through ImageLoader, with an optional default
 * background and circle or rounded-corner crops.
 */
package app.common

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import app.image.glide.ImageLoader
import image.transform.CircleCrop
import image.transform.RoundedCorners
import com.elmetra.ble.R
import com.bumptech.glide.load.resource.bitmap.CenterCrop

/**
 * Focus grows the view to 1.1 times its size, and losing focus restores a scale of 1; z is reset
 * to 0 in both cases.
 */
fun View?.animateScale(focus: Boolean) {
    if (this == null) {
        return
    }
    if (focus) {
        ViewCompat.animate(this)
            .scaleX(1.1f)
            .scaleY(1.1f)
            .z(0f)
            .start()
    } else {
        ViewCompat.animate(this)
            .scaleX(1f)
            .scaleY(1f)
            .z(0f)
            .start()
    }
}

fun View?.setVisible(visible: Boolean) {
    if (this == null) {
        return
    }
    // Hiding uses GONE, so the view also gives up its layout space.
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Returns false for a null view and for both INVISIBLE and GONE.
 */
fun View?.isVisible(): Boolean {
    return this?.visibility == View.VISIBLE
}

fun <T> ImageView.display(data: T?,
                          showDefaultBg: Boolean = false) {
    ImageLoader.from(this)
        .load(data)
        .error(if (showDefaultBg) R.drawable.image_default_bg else 0)
        .placeholder(if (showDefaultBg) R.drawable.image_default_bg else 0)
        .into(this)
}

fun <T> ImageView.displayCircle(data: T?,
                               borderWidth: Int = 0,
                               borderColor: Int = Color.TRANSPARENT,
                               showDefaultBg: Boolean = false) {
    ImageLoader.from(this)
        .load(data)
        .error(if (showDefaultBg) R.drawable.image_default_bg else 0)
        .placeholder(if (showDefaultBg) R.drawable.image_default_bg else 0)
        .transform(CircleCrop(borderWidth, borderColor))
        .into(this)
}

fun <T> ImageView.displayRound(data: T?,
                               radius: Float,
                               showDefaultBg: Boolean = false) {
    ImageLoader.from(this)
        .load(data)
        .error(if (showDefaultBg) R.drawable.image_default_bg else 0)
        .placeholder(if (showDefaultBg) R.drawable.image_default_bg else 0)
        .transform(CenterCrop(), RoundedCorners(radius))
        .into(this)
}
