package app.image.glide

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry to image loading: the Glide request manager bound to a view's lifecycle.
 */
object ImageLoader {
    @JvmStatic
    fun from(view: View): RequestManager = Glide.with(view)
}
