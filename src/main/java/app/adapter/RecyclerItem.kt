/*
 * Base class for RecyclerView list items that act both as MultiTypeAdapter items and as factories
 * for their own view holders. Subclasses supply binding in onBind, and payload updates fall back
 * to a full rebind. Each item can carry one plain tag plus a keyed tag map. Most adapter callbacks
 * are empty defaults, and copy shares the same instance.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmStatic

abstract class RecyclerItem<T : RecyclerView.ViewHolder> : MultiTypeAdapter.Item,
        ViewHolderFactory<T> {
    var adapter : RecyclerView.Adapter<*>? = null
    private var tags : HashMap<String, Any>? = null
    var tag: Any? = null

    // View type derived from the concrete class name
    open fun typeHash() : Int {
        // Throws for anonymous or local classes, whose canonicalName is null; items of one class
        // share one view type.
        val id: String = this::class.java.canonicalName!!
        return id.hashCode()
    }

    fun putTag(key: String, value: Any) {
        if (tags == null) {
            // Created on first put, so untagged items hold no map.
            tags = HashMap(5)
        }
        tags?.put(key, value)
    }

    fun findTag(key: String): Any? {
        // Returns null both before any putTag and for unknown keys.
        return tags?.get(key)
    }

    abstract fun onBind(holder: T, position: Int)

    /**
     * Ignores the payload and redraws everything; override for partial updates.
     */
    open fun bindPayload(holder: T, position: Int, payload: Any?) {
        onBind(holder, position)
    }

    open fun onAttach(e: T?) {}

    open fun onDetach(e: T?){}

    fun <K: View> inflate2(group: ViewGroup?, @LayoutRes layoutId: Int): K {
        // A null group throws here.
        val inflater = LayoutInflater.from(group!!.context)
        // The inflated view takes layout params from the group but is not added to it.
        val root = inflater.inflate(layoutId, group, false)
        // This unchecked cast is erased, so a wrong K fails later where the caller uses the
        // result.
        return root as K
    }

    companion object ViewFinder {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic fun <T : View> findView(parent: View, id: Int): T {
            return parent.findViewById<View>(id) as T
        }
    }

    override fun setBinding(binding: ViewDataBinding) {
    }

    override fun isBound(): Boolean {
        return false
    }

    override fun onAttachAdapter(adapter: MultiTypeAdapter) {
    }

    override fun getItemId(position: Int): Long {
        return RecyclerView.NO_ID
    }

    override fun getItemViewType2(): Int {
        return 0
    }

    override fun onViewAttached(holder: MultiTypeAdapter.BindingViewHolder) {
    }

    override fun recycle() {
    }

    override fun bindWithPayload(binding: ViewDataBinding, position: Int, payload: Any) {
    }

    override fun getVariableId(): Int {
        return 0
    }

    override fun copy(): MultiTypeAdapter.Item {
        // Callers get this same object, so its tags and adapter are shared.
        return this
    }

    override fun onRelease() {
    }

    override fun onDetach(holder: MultiTypeAdapter.BindingViewHolder) {
    }

    override fun onAttach(holder: MultiTypeAdapter.BindingViewHolder) {
    }


}
