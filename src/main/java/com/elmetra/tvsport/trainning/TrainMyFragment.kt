/*
 * Shows the recently used training classes from the local database in a three-column grid, and
 * reloads them whenever the fragment is shown again. refreshData turns on the loading indicator,
 * runs the recent-class query, and then does one of two things. If the list has items, it installs
 * a new adapter whose item clicks open the detail screen. If the list is empty or the query fails,
 * it shows the empty layout instead. The block callback is told, on every focus change in the
 * window, whether focus is now inside the grid.
 */
package com.elmetra.tvsport.trainning

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.adapter.BaseRecyclerAdapter
import app.decor.GridSpacingDecoration
import app.auth.ObservableSchedulersTransformer
import app.util.autoDisposableDefault
import app.common.ext.getDimensionPixels
import app.common.setVisible
import app.core.tv.training.adapter.TrainingClassAdapter
import com.elmetra.base.room.ElmetraTvDatabase
import com.elmetra.tvsport.R
import com.elmetra.tvsport.trainning.activity.TrainingClassDetailActivity
import com.elmetra.tvsport.widget.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_train_my.*

class TrainMyFragment : BaseFragment() {
    override fun layoutId() = R.layout.fragment_train_my
    // Receives true while the grid or any of its children holds focus and false otherwise; it
    // stays null when no one listens.
    var block: ((Boolean) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener removes itself on the first layout pass that has children, so measureLayout
        // runs once, after the first items appear. Later refreshes that swap the adapter do not
        // trigger it again.
        gridRecyclerView.addOnLayoutChangeListener(object :
            View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (gridRecyclerView.childCount > 0) {
                    gridRecyclerView.removeOnLayoutChangeListener(this)
                    gridRecyclerView.measureLayout()
                }
            }
        })
        gridRecyclerView.layoutManager = GridLayoutManager(gridRecyclerView.context, 3)
        gridRecyclerView.addItemDecoration(
            GridSpacingDecoration(
                3,
                getDimensionPixels(R.dimen.fhd_10)
            )
        )
        // Fires for focus moves anywhere in the view tree, not only inside the grid, so block can
        // receive the same value several times in a row.
        gridRecyclerView.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            block?.invoke(gridRecyclerView.hasFocus())
        }
        refreshData()
    }

    // Covers showing and hiding through fragment transactions, where onViewCreated does not run
    // again. Without this, the grid would keep the list from the first load.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    private fun refreshData() {
        loadingVew.startLoading()
        emptyLayout.setVisible(false)

        ElmetraTvDatabase.getDatabase().classListDao().queryRecent()
            .compose(ObservableSchedulersTransformer())
            .autoDisposableDefault(this)
            .subscribe({
                if (!it.isEmpty()) {
                    // Each non-empty result builds a fresh adapter instead of updating the old
                    // one. The double-bang throws if the fragment has lost its context when the
                    // result arrives.
                    val adapter = TrainingClassAdapter(context!!, it)
                    adapter.setClickListener(object : BaseRecyclerAdapter.ItemClickListener {

                        override fun onItemClick(view: View, position: Int) {
                            // The list captured from this emission is the one the adapter was
                            // built from, so position always indexes a matching item.
                            TrainingClassDetailActivity.start(adapter.context, it[position])
                        }
                    })
                    gridRecyclerView.setAdapter(adapter)
                    loadingVew.stopLoading()
                    gridRecyclerView.setVisible(true)
                } else {
                    loadingVew.stopLoading()
                    emptyLayout.setVisible(true)
                }
            }, {
                (it as java.lang.Throwable).printStackTrace()
                // A failed query ends the same way as an empty result.
                loadingVew.stopLoading()
                emptyLayout.setVisible(true)
            })
    }
}
