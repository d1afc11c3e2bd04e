/*
 * Training home screen with two tabs, "all" and "my", that swap the child fragment shown in
 * fragmentTrainingContainer when a tab gains focus. currentFragment tracks which child is visible.
 * Each tab's focus handler looks up its child by class simple name tag and creates it if it is
 * missing. It then either hides the current child and adds the new one, or switches to the
 * existing one, and records the result as current. Each child's block callback enlarges and bolds
 * its tab text while focus is inside that child. A page-view analytics event fires on resume and
 * whenever this fragment is shown again.
 */
package com.elmetra.tvsport.trainning

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics.SensorPropertiesBean
import app.analytics.SensorsDataTracker
import app.common.ext.getDimension
import app.common.ext.addFragment
import app.common.ext.findFragmentByTag
import app.common.ext.hideFragment
import app.common.ext.switchFragment
import androidx.core.view.ViewCompat
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_train_home.view.*

class TrainHomeFragment : BaseFragment() {
    override fun layoutId(): Int = R.layout.fragment_train_home

    // Starts as the "all" child in onViewCreated and is updated by both tab listeners. The `!!` in
    // the switchFragment calls relies on it having been set there first.
    private var currentFragment:Fragment? = null

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a fragment again after hide does not run onResume, so the same page-view event
        // is sent here when it becomes visible.
        if(!hidden){
            SensorsDataTracker.trackEvent(
                SensorPropertiesBean(
                    "浏览页面",
                    "首页"
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        SensorsDataTracker.trackEvent(SensorPropertiesBean("浏览页面", "首页"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val trainingVersionTv = view.findViewById<TextView>(R.id.trainingVersionTv)
        trainingVersionTv.text = "V1.1.4"
        val fragment = TrainAllFragment()
        // The tag is the class simple name, the same tag the focus listener later looks up, so
        // this instance is found and reused rather than added a second time.
        addFragment(R.id.fragmentTrainingContainer, fragment, TrainAllFragment::class.java.simpleName)
        // While the grid holds focus the "all" tab is highlighted and the "my" tab cannot take focus
        fragment.block = { isFocus->
            if(isFocus){
                view.fragmentMyTraining.isFocusable = false
                // COMPLEX_UNIT_PX makes setTextSize use the resolved dimension as raw pixels. The
                // focused size uses fhd_35 and the unfocused size uses fhd_30.
                view.fragmentAllTraining.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.fhd_35))
                view.findViewById<RadioButton>(R.id.fragmentAllTraining).paint.isFakeBoldText = true
            }else{
                view.fragmentMyTraining.isFocusable = true
                view.fragmentAllTraining.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.fhd_30))
                view.findViewById<RadioButton>(R.id.fragmentAllTraining).paint.isFakeBoldText = false
            }
        }
        currentFragment = fragment
        view.fragmentAllTraining.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                var fragment = findFragmentByTag(TrainAllFragment::class.java.simpleName)
                if(fragment==null){
                    fragment = TrainAllFragment()
                }
                // A child that is not yet added goes in through a hide-then-add of the current
                // child. One that is already added goes through switchFragment from the current
                // child.
                if(!fragment.isAdded){
                    currentFragment?.let {
                        hideFragment(it)
                    }
                    addFragment(
                        R.id.fragmentTrainingContainer,
                        fragment,
                        TrainAllFragment::class.java.simpleName
                    )
                }else{
                    switchFragment(currentFragment!!, fragment)
                }
                currentFragment = fragment
                // The focused tab scales to 105% and goes back to 100% when it loses focus.
                // Elevation stays at 0.
                ViewCompat.animate(v).scaleX(1.05F).scaleY(1.05F).z(0F).start()
            }else{
                ViewCompat.animate(v).scaleX(1F).scaleY(1F).z(0F).start()
            }
        }
        // The "my" tab uses a separate listener class that reaches currentFragment and the
        // fragment helpers through a reference to this fragment.
        view.fragmentMyTraining.onFocusChangeListener = MyTrainingFocusListener(this)
    }

    // A nested, non-inner class, so all state and helper calls go through homeFragment. It can
    // read and write currentFragment because private members are visible to nested classes.
    class MyTrainingFocusListener(private val homeFragment: TrainHomeFragment): View.OnFocusChangeListener{
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if(hasFocus){
                var fragment = homeFragment.findFragmentByTag(TrainMyFragment::class.java.simpleName)
                if(fragment==null){
                    fragment = TrainMyFragment()
                    // The callback is attached only when this listener creates the fragment. A
                    // fragment found by tag keeps whatever it was given then. The tab view is
                    // looked up through requireView on every call, which throws if the home
                    // fragment's view no longer exists.
                    fragment.block = { isFocus->
                        val myTv = homeFragment.requireView().findViewById<RadioButton>(R.id.fragmentMyTraining)
                        if(isFocus){
                            myTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.fhd_35))
                            myTv.paint.isFakeBoldText = true
                        }else{
                            myTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.fhd_30))
                            myTv.paint.isFakeBoldText = false
                        }
                    }
                }
                if(!fragment.isAdded){
                    homeFragment.currentFragment?.let {
                        homeFragment.hideFragment(it)
                    }
                    homeFragment.addFragment(
                        R.id.fragmentTrainingContainer,
                        fragment,
                        TrainMyFragment::class.java.simpleName
                    )
                }else{
                    // Relies on currentFragment having been set in onViewCreated before the "my"
                    // tab can gain focus.
                    homeFragment.switchFragment(homeFragment.currentFragment!!, fragment)
                }
                homeFragment.currentFragment = fragment
                ViewCompat.animate(v).scaleX(1.05F).scaleY(1.05F).z(0F).start()
            }else{
                ViewCompat.animate(v).scaleX(1F).scaleY(1F).z(0F).start()
            }
        }
    }
    // Adds nothing beyond the base implementation.
    override fun onDestroyView() {
        super.onDestroyView()

    }

}
