/*
 * ViewModel base whose lifecycleOwner must be assigned before it is first read.
 */
package app.context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

open class LifecycleViewModel: ViewModel() {
    lateinit var lifecycleOwner: LifecycleOwner
}
