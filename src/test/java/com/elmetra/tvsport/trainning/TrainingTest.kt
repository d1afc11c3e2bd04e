/*
 * Runs the training home and course detail screens against BackendStandIn with a logged-in user.
 * setUp points RetrofitFactory at the backend, logs in through a pass code approved for a user,
 * stores the token in UserSession, then clears every Room table. waitUntil advances real time and
 * main-looper time together and fails the test if its condition never holds. The tests check the
 * All and My tabs' course lists, a course detail loaded, stored and made most recent, and which
 * screen the start button opens with and without a login.
 */
package com.elmetra.tvsport.trainning

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.auth.RequestSigner
import app.auth.RetrofitFactory
import app.context.UserSession
import app.http.UserService
import com.elmetra.base.room.ElmetraTvDatabase
import com.elmetra.base.room.entity.TrainingClassListData
import com.elmetra.tvsport.R
import com.elmetra.tvsport.account.LoginActivity
import com.elmetra.tvsport.devices.DeviceNotFindActivity
import com.elmetra.tvsport.start.TvResourcesShadow
import com.elmetra.tvsport.trainning.activity.TrainingClassDescDetailActivity
import com.elmetra.tvsport.trainning.activity.TrainingClassDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.util.Date

/** The training home's All and My tabs, and a course's detail, against the backend stand-in. */
@Config(shadows = [TvResourcesShadow::class])
@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    @Before
    fun setUp() {
        // Set before UserService.api() is first called so the calls below reach the backend
        // started here.
        System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, BackendStandIn.start())
        // Pass-code login: fetch a code, approve it for "u1001" on the backend, then read its
        // status, whose user token goes to UserSession; each !! fails setUp if a body or data is
        // missing.
        val code = UserService.api().fetchPassCode(RequestSigner.HTTP_CLIENT_KEY).blockingFirst().body()!!.data!!.code
        BackendStandIn.approve(code, "u1001")
        UserService.api().fetchPassCodeStatus(RequestSigner.HTTP_CLIENT_KEY, code).blockingFirst().body()!!.data!!
            .let { UserSession.saveUser(it.userToken) }
        // the database object outlives a test
        Completable.fromAction { ElmetraTvDatabase.getDatabase().clearAllTables() }.subscribeOn(Schedulers.io()).blockingAwait()
    }

    /**
     * Polls for up to 10 s of wall clock, each round sleeping 20 ms and then running 50 ms of
     * main-looper time; the final assertTrue fails the test when the condition still does not
     * hold.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue(check())
    }

    /**
     * Names of the grid's attached item views in order; a null grid, before the fragment or its
     * view exists, gives an empty list so waitUntil keeps polling.
     */
    private fun names(grid: RecyclerView?): List<String> = (0 until (grid?.childCount ?: 0))
        .map { grid!!.getChildAt(it).findViewById<TextView>(R.id.itemClassName).text.toString() }

    @Test
    fun allShowsTheServerCoursesAndMyTheFiveMostRecent() {
        val dao = ElmetraTvDatabase.getDatabase().classListDao()
        // Six courses with update times 1 to 6 seconds after the epoch, so course 6 is the newest.
        for (i in 1L..6L) dao.insertOrReplace(TrainingClassListData(i, name = "课$i", updateTime = Date(i * 1000), need_charge = 0)).subscribeOn(Schedulers.io()).blockingAwait()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = TrainHomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        val all = { home.childFragmentManager.findFragmentByTag("TrainAllFragment")?.view?.findViewById<RecyclerView>(R.id.gridRecyclerView) }
        // All must show exactly the backend's two courses, none of the six stored rows.
        waitUntil { names(all()) == listOf("晨间唤醒", "燃脂舞蹈") }

        val my = { home.childFragmentManager.findFragmentByTag("TrainMyFragment")?.view?.findViewById<RecyclerView>(R.id.gridRecyclerView) }
        // The tab is switched by focusing its header; only five of the six appear, newest first,
        // so course 1 is left out.
        home.requireView().findViewById<TextView>(R.id.fragmentMyTraining).requestFocus()
        waitUntil { names(my()) == listOf("课6", "课5", "课4", "课3", "课2") }
        // shown again after a course was opened elsewhere: reloaded, the new one first
        home.requireView().findViewById<TextView>(R.id.fragmentAllTraining).requestFocus()
        // Course 1 gets the current time, now newer than every other row.
        dao.insertOrReplace(TrainingClassListData(1, name = "课1", updateTime = Date(), need_charge = 0)).subscribeOn(Schedulers.io()).blockingAwait()
        home.requireView().findViewById<TextView>(R.id.fragmentMyTraining).requestFocus()
        // Only the first name is checked: course 1 must lead once My is shown again.
        waitUntil { names(my()).firstOrNull() == "课1" }
    }

    @Test
    fun detailComesFromTheServerIsKeptAndOpensItsDescription() {
        val item = TrainingClassListData(101, name = "晨间唤醒", need_charge = 0)
        // start records its intent on the application; nextStartedActivity takes it back to build
        // the activity.
        TrainingClassDetailActivity.start(RuntimeEnvironment.getApplication(), item)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val detail = Robolectric.buildActivity(TrainingClassDetailActivity::class.java, intent).setup().get()
        // The description text appearing marks the backend's detail as loaded.
        waitUntil { detail.findViewById<TextView>(R.id.classDescTv).text == "十分钟唤醒全身" }
        // Duration, a K1 label and the calories, joined with " · ".
        assertEquals("10分钟 · K1 · 60千卡", detail.findViewById<TextView>(R.id.classInfoTv).text.toString())
        val steps = detail.findViewById<android.view.ViewGroup>(R.id.classStepsLayout)
        assertEquals(listOf("开合跳", "休息"), (0 until steps.childCount).map { (steps.getChildAt(it) as TextView).text.toString() })
        // kept in Room, and the opened course is now the most recent
        val db = ElmetraTvDatabase.getDatabase()
        // Until the row is stored the lookup fails or has no name; runCatching turns either into
        // null so polling continues.
        waitUntil { runCatching { db.classDao().queryByClassId(101).subscribeOn(Schedulers.io()).blockingGet().name }.getOrNull() == "晨间唤醒" }
        // blockingFirst takes the first emission of the recent list, whose first row must be
        // course 101.
        assertEquals(101L, db.classListDao().queryRecent().blockingFirst().first().id)
        detail.findViewById<android.view.View>(R.id.classDescBtn).performClick()
        assertEquals(TrainingClassDescDetailActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun startAsksForALoginThenForTheCoursesDevice() {
        val item = TrainingClassListData(102, name = "燃脂舞蹈", need_charge = 1)
        TrainingClassDetailActivity.start(RuntimeEnvironment.getApplication(), item)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val detail = Robolectric.buildActivity(TrainingClassDetailActivity::class.java, intent).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.classDescTv).text == "跟着手环一起跳" }
        detail.findViewById<android.view.View>(R.id.classStartBtn).performClick()
        // With the user logged in by setUp, start opens DeviceNotFindActivity.
        assertEquals(DeviceNotFindActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        UserSession.clearUser()
        detail.findViewById<android.view.View>(R.id.classStartBtn).performClick()
        // After clearUser the same button opens LoginActivity instead, so the login check comes
        // before the device check.
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }
}
