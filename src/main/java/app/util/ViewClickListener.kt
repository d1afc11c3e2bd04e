package app.util

import android.view.View

/**
 * Callback for click events. The clicked view is passed to the implementation.
 */
interface ViewClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */

    fun onClick(view: View)

}
