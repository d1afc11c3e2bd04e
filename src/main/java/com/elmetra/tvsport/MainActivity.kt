/*
 * Provides a static `start` helper that launches the activity showing `activity_main` from any
 * `Context`.
 */
package com.elmetra.tvsport

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.elmetra.tvsport.widget.ui.BaseActivity

class MainActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_main

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // Android refuses to start an activity from a non-Activity context (such as a service
            // or the application) unless `FLAG_ACTIVITY_NEW_TASK` is set.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
