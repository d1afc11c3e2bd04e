/*
 * Hosts the TV home screen: a `NavigationTab` with two labels switches between a training page and
 * a personal-center page held as child fragments. Left/right D-pad moves on the tab call
 * `changeTap`, which hides the current child and shows or adds the chosen one, recording it in
 * `currentFragment`. The back callback reads `currentFragment` to decide between moving focus to
 * the tab, jumping back to the home tab, or exiting on a second press within 2 seconds. An
 * EventBus `DeviceHelper` event also jumps to the home tab, and a member button opens either the
 * member screen or login depending on the session token.
 */
package com.elmetra.tvsport

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.activity.OnBackPressedCallback
import app.context.UserSession
import app.common.ext.res
import com.elmetra.tvsport.account.AccountHomeFragment
import com.elmetra.tvsport.account.LoginActivity
import app.devices.DeviceHelper
import app.devices.DeviceManager
import com.elmetra.tvsport.member.MemberActivity
import com.elmetra.tvsport.trainning.TrainHomeFragment
import com.elmetra.tvsport.widget.ElmetraFocusLayer
import com.elmetra.tvsport.widget.NavigationCursorView
import com.elmetra.tvsport.widget.NavigationTab
import com.elmetra.tvsport.widget.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.system.exitProcess

class MainFragment : BaseFragment() {
    /**
     * Set to index 0 in `initViews` and replaced by `changeTap`. Its runtime type selects the
     * branch in the back handler.
     */
    private var currentFragment: Fragment? = null
    /**
     * Starts at 0, so the first back press on the home tab is always billions of milliseconds
     * after it and only shows the toast.
     */
    private var firstExitTime: Long = 0

    /**
     * 子页面列表
     */
    private lateinit var fragmentList: Array<Fragment>

    /**
     * tab数据
     */
    private val tabList = arrayListOf("首页", "个人中心")

    /**
     * Only horizontal D-pad keys trigger a switch; any other key code that selects a tab leaves
     * the shown child unchanged.
     */
    private val mNavigationListener: NavigationTab.NavigationListener = object : NavigationTab.NavigationListener {
        override fun onTabSelected(position: Int, keyCode: Int) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                changeTap(position)
            }
        }
    }

    /**
     * 布局Id
     */
    override fun layoutId() = R.layout.fragment_main

    override fun initListeners() {
        getLayoutView()?.apply {
            findViewById<ElmetraFocusLayer>(R.id.memberBtn)?.apply {
                setOnClickListener {
                    // A valid token opens the member page with a source label. Otherwise login
                    // opens with its own tag.
                    if (UserSession.isTokenValid()) {
                        MemberActivity.start(requireContext(), "导航栏快捷入口")
                    } else {
                        LoginActivity.start(requireActivity(), "member/btn")
                    }
                }
            }

        }
        getLayoutView()?.apply {
            findViewById<ElmetraFocusLayer>(R.id.memberBtn)?.apply {
                // Swaps the member title's text colour between the focused and unfocused blue as
                // focus enters or leaves the button.
                focusChangeListener = (object : ElmetraFocusLayer.FocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        if (hasFocus) {
                            getLayoutView()?.apply {
                                findViewById<TextView>(R.id.memberTitleTxt)?.apply {
                                    setTextColor(
                                        res.getColor(R.color.member_text_blue)
                                    )
                                }
                            }
                        } else {
                            getLayoutView()?.apply {
                                findViewById<TextView>(R.id.memberTitleTxt)?.apply {
                                    setTextColor(
                                        res
                                            .getColor(R.color.member_text_blue_no_focus)
                                    )
                                }
                            }
                        }
                    }

                })
            }
        }
        // The callback is tied to this fragment's lifecycle and created enabled, so while it is
        // active it handles back itself. Default back behaviour never runs, and the app leaves
        // only through `exitProcess`.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val baseFragment = currentFragment
                if (baseFragment is AccountHomeFragment) { //个人中心
                    // On the personal center, a back press with focus already on the tab jumps
                    // left to the home tab. Otherwise focus is pulled off the content and handed
                    // back to the tab.
                    if (getLayoutView()?.findFocus() is NavigationTab) {
                        //回到首页
                        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.apply {
                            jumpTo(KeyEvent.KEYCODE_DPAD_LEFT)
                        }
                    } else {
                        getLayoutView()?.findFocus()?.clearFocus()
                        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.apply {
                            setTabToFocus()
                        }

                        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.requestFocus()
                    }
                    return
                }

                if (baseFragment is TrainHomeFragment) {  //首页
                    if (getLayoutView()?.findFocus() is NavigationTab) {
                        //退出App,双击退出
                        if (System.currentTimeMillis() - firstExitTime < 2000) {
                            exitProcess(0)
                        } else {
                            showToast("再按一次返回键退出")
                        }
                        // Updated after either branch, so every press that only shows the toast
                        // restarts the 2-second window.
                        firstExitTime = System.currentTimeMillis()
                    } else {
                        getLayoutView()?.findFocus()?.clearFocus()
                        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.apply {
                            setTabToFocus()
                        }

                        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.requestFocus()
                    }
                }
            }
        })
    }

    override fun initViews() {
        // Registered here and unregistered in `onDestroy`, so events reach the fragment between
        // those two calls.
        EventBus.getDefault().register(this)
        // Only the first child is added now. The personal center is added lazily by `changeTap`
        // the first time it is chosen.
        fragmentList = arrayOf(TrainHomeFragment(), AccountHomeFragment())
        var transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_main_container, fragmentList.get(0)).commit()
        currentFragment = fragmentList.get(0)

        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.mDataList = tabList

        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.mNavigationListener =
            mNavigationListener
        // The cursor view is passed to the tab here; no other line in this class sets it.
        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.mNavigationCursorView =
            getLayoutView()?.findViewById<NavigationCursorView>(R.id.fragment_main_tab_cursor)

        // The device list request receives this fragment as its argument.
        DeviceManager.getEquipListFromServer(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * `ThreadMode.MAIN` delivers the event on the UI thread, so the tab can be moved directly. Any
     * posted `DeviceHelper` returns the user to the home tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DeviceHelper?) {
        getLayoutView()?.findViewById<NavigationTab>(R.id.fragment_main_tab)?.apply {
            jumpTo(KeyEvent.KEYCODE_DPAD_LEFT)
        }
    }

    private fun changeTap(pos: Int) {
        var transaction = childFragmentManager.beginTransaction()

        // Picking the already-shown child does nothing. Example: starting on 0, `changeTap(1)`
        // hides 0 and adds 1. A later `changeTap(0)` finds 0 already added, so it hides 1 and
        // shows 0.
        if (currentFragment == fragmentList[pos]) {
            return
        } else {
            if (!fragmentList[pos].isAdded) {
                transaction.hide(currentFragment!!)
                    .add(R.id.fragment_main_container, fragmentList[pos]).commit()
            } else {
                // Hide and show, rather than replace, keep both children and their views alive, so
                // each page keeps its state across switches.
                transaction.hide(currentFragment!!).show(fragmentList[pos]).commit()
            }
            // Set right away, even though `commit` runs later, so a back press that follows at
            // once already sees the new page.
            currentFragment = fragmentList[pos]
        }
    }
}
