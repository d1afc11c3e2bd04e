/*
 * Runs one-step transactions on the receiver's childFragmentManager, so nested fragments are
 * shown, hidden, added, replaced or looked up inside this fragment rather than its activity.
 */
package app.common.ext

import androidx.fragment.app.Fragment

fun Fragment.switchFragment(hideFragment: Fragment, showFragment: Fragment) {
    childFragmentManager.beginTransaction().hide(hideFragment).show(showFragment).commit()
}

fun Fragment.replaceFragment(id: Int, fragment: Fragment) {
    childFragmentManager.beginTransaction().replace(id, fragment).commit()
}

fun Fragment.addFragment(id: Int, fragment: Fragment, tag: String) {
    childFragmentManager.beginTransaction().add(id, fragment, tag).commit()
}

fun Fragment.hideFragment(fragment: Fragment) {
    childFragmentManager.beginTransaction().hide(fragment).commit()
}

/**
 * commit() only schedules a transaction, so a fragment just added may not be found here yet.
 */
fun Fragment.findFragmentByTag(tag: String): Fragment? {
    return childFragmentManager.findFragmentByTag(tag)
}
fun Fragment.findFragmentById(id: Int): Fragment? {
    return childFragmentManager.findFragmentById(id)
}
