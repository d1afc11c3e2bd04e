/*
 * Shows the current user's training classes in a three-column grid loaded from the network, with a
 * loading view running until the request ends. A failed request or a null or empty list stops the
 * loading view and shows the empty layout. Otherwise the grid gets its layout manager, spacing and
 * adapter, and is then made visible. A one-shot layout listener calls measureLayout once the grid
 * has children. A global focus listener reports through block whether focus is inside the grid, so
 * the hosting fragment can restyle its tab.
 */
package com.elmetra.tvsport.trainning

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import app.context.UserSession
import app.ui.adapter.BaseRecyclerAdapter
import app.decor.GridSpacingDecoration
import app.auth.ApiTransformer
import app.util.autoDisposableDefault
import app.common.ext.getDimensionPixels
import app.common.ext.getServerErrorMessage
import app.util.subscribeNet
import app.common.setVisible
import app.http.TrainingService
import app.core.tv.training.adapter.TrainingClassAdapter
import com.elmetra.tvsport.R
import com.elmetra.tvsport.trainning.activity.TrainingClassDetailActivity
import com.elmetra.tvsport.widget.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_train_all.*

class TrainAllFragment : BaseFragment() {
    override fun layoutId(): Int = R.layout.fragment_train_all

    // Set by the hosting fragment. It receives true while focus is in the grid or any of its
    // items, and false otherwise. It is called on every focus change in the window, not only on
    // changes that involve the grid, and it does nothing while null.
    var block:((Boolean)->Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        gridRecyclerView.addOnLayoutChangeListener(object :View.OnLayoutChangeListener{
            override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Runs only once, as soon as the grid has laid out its first children
                if(gridRecyclerView.childCount>0){
                    gridRecyclerView.removeOnLayoutChangeListener(this)
                    gridRecyclerView.measureLayout()
                }
            }

        })
        gridRecyclerView.viewTreeObserver.addOnGlobalFocusChangeListener(object: ViewTreeObserver.OnGlobalFocusChangeListener{
            override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                // hasFocus on a ViewGroup is also true when a descendant holds focus, so a focused
                // grid cell counts as the grid having focus.
                block?.invoke(gridRecyclerView.hasFocus())
            }

        })
        loadingVew.startLoading()
        // The request is disposed with this fragment's lifecycle. The first lambda handles
        // failures and the second handles the returned list.
        TrainingService.api.getTrainingClassList(UserSession.userId)
            .compose(ApiTransformer())
            .autoDisposableDefault(this)
            .subscribeNet({
                    msg ->
                getServerErrorMessage()
                loadingVew.stopLoading()
                emptyLayout.setVisible(true)
            },{ list ->
                if(list==null || list.isEmpty()){
                    // An empty result is handled like a failure: the grid stays hidden and only
                    // the empty layout shows.
                    loadingVew.stopLoading()
                    emptyLayout.setVisible(true)
                }else{
                    gridRecyclerView.run {
                        // The layout manager and decoration are set only after data arrives. Span
                        // count 3 matches the 3 given to GridSpacingDecoration, so the spacing
                        // lines up with the columns.
                        this.layoutManager = GridLayoutManager(context, 3)
                        val spaceWidth = getDimensionPixels(R.dimen.fhd_10)
                        this.addItemDecoration(GridSpacingDecoration(3, spaceWidth))
                        val adapter = TrainingClassAdapter(context, list)
                        adapter.setClickListener(object : BaseRecyclerAdapter.ItemClickListener{
                            override fun onItemClick(view: View?, position: Int) {
                                // The position indexes the same list that was handed to the
                                // adapter, so the clicked cell's class is what gets opened.
                                TrainingClassDetailActivity.start(adapter.context, list[position])
                            }
                        })
                        this.adapter = adapter
                    }
                    loadingVew.stopLoading()
                    gridRecyclerView.setVisible(true)
                }
            })
    }
}
