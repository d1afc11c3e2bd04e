@file:JvmName("c_2")

package c.y.a

fun b.a(target: d_2): b.e_2? =
    this.a(target)
