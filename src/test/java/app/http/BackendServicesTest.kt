package app.http

import android.os.Looper
import app.auth.ApiTransformer
import app.auth.HttpBodyException
import app.auth.RequestSigner
import app.auth.RetrofitFactory
import app.auth.token.TokenRefreshHttp
import app.context.AppContextHolder
import app.context.UserSession
import io.reactivex.Flowable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import java.util.zip.ZipInputStream

/** The app's services, called as its screens call them, against the backend stand-in. */
// the app's own Application class is not compiled yet: a plain one stands in its place
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class BackendServicesTest {
    @Before
    fun setUp() {
        System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, BackendStandIn.start())
        AppContextHolder.appContext = RuntimeEnvironment.getApplication()
    }

    /** Runs the chain as the screens do (io, then the main thread) and returns its value or error. */
    private fun <T : Any> await(flowable: Flowable<T>): Result<T> {
        val ts = flowable.test()
        val end = System.currentTimeMillis() + 10000
        while (ts.valueCount() == 0 && ts.errorCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return if (ts.errorCount() > 0) Result.failure(ts.errors()[0]) else Result.success(ts.values()[0])
    }

    /** QR login: the code stays pending until the phone approves it, then its status carries the user's token. */
    private fun logIn(userId: String) {
        val code = await(UserService.api().fetchPassCode(RequestSigner.HTTP_CLIENT_KEY).compose(ApiTransformer())).getOrThrow()
        assertEquals(0, await(UserService.api().fetchPassCodeStatus(RequestSigner.HTTP_CLIENT_KEY, code.code).compose(ApiTransformer())).getOrThrow().authStatus)
        assertTrue(BackendStandIn.approve(code.code, userId))
        val status = await(UserService.api().fetchPassCodeStatus(RequestSigner.HTTP_CLIENT_KEY, code.code).compose(ApiTransformer())).getOrThrow()
        assertEquals(1, status.authStatus)
        UserSession.saveUser(status.userToken)
        assertTrue(UserSession.isTokenValid())
    }

    @Test
    fun loginProfileMemberAndEquipment() {
        logIn("u1001")
        assertEquals("小明", await(UserService.api().profile().compose(ApiTransformer())).getOrThrow().nick)
        assertEquals(1, await(UserService.api().memberInfo(UserSession.userId).compose(ApiTransformer())).getOrThrow().state)
        val equips = await(UserService.api().equipList(UserSession.userId).compose(ApiTransformer())).getOrThrow()
        assertEquals(listOf("210-0-0-0-192-65185-45763-1", "210-0-0-0-192-65185-45763-99"), equips.equipList.map { it.equipProductId })
        assertTrue(equips.enterJumpUrl.isNotEmpty())
        // another user's data is refused
        assertTrue(await(UserService.api().memberInfo("u1002").compose(ApiTransformer())).exceptionOrNull() is HttpBodyException)
    }

    @Test
    fun passCodeExpires() {
        val code = await(UserService.api().fetchPassCode(RequestSigner.HTTP_CLIENT_KEY).compose(ApiTransformer())).getOrThrow()
        BackendStandIn.passTime(121)
        assertFalse(BackendStandIn.approve(code.code, null))
        assertEquals(2, await(UserService.api().fetchPassCodeStatus(RequestSigner.HTTP_CLIENT_KEY, code.code).compose(ApiTransformer())).getOrThrow().authStatus)
    }

    @Test
    fun job5ExpiredTokenIsRefreshedAndA401RefreshesOnceAndRetries() {
        logIn("u1002")
        // the token has run out on the server while the app still holds it: the 401 refreshes and the call is retried
        val first = UserSession.accessToken
        BackendStandIn.passTime(7300)
        assertEquals("小红", await(UserService.api().profile().compose(ApiTransformer())).getOrThrow().nick)
        assertNotEquals(first, UserSession.accessToken)
        // a token the app sees as expired is refreshed synchronously before the profile call
        val user = UserSession.lastLoginUser!!
        user.expireIn = System.currentTimeMillis() / 1000 - 1
        UserSession.saveUser(user)
        assertFalse(UserSession.isTokenValid())
        assertTrue(TokenRefreshHttp.refreshToken(UserSession.accessToken))
        assertTrue(UserSession.isTokenValid())
        assertEquals("小红", await(UserService.api().profile().compose(ApiTransformer())).getOrThrow().nick)
        // a refresh that the server refuses leaves the 401 as the answer
        user.accessToken = "stale"
        user.refreshToken = "stale"
        UserSession.saveUser(user)
        assertTrue(await(UserService.api().profile().compose(ApiTransformer())).exceptionOrNull() is HttpBodyException)
    }

    @Test
    fun coursesListDetailStepAndResources() {
        logIn("u1001")
        val list = await(TrainingService.api.getTrainingClassList(UserSession.userId).compose(ApiTransformer())).getOrThrow()
        assertEquals(listOf(101L, 102L), list.map { it.id })
        val detail = await(TrainingService.api.getClassDetail(UserSession.userId, 101L).compose(ApiTransformer())).getOrThrow()
        assertEquals(listOf(201L, 202L), detail.steps_list!![0].steps!!.map { it.step_id })
        assertEquals("开合跳", await(TrainingService.api.getStepDetail(UserSession.userId, 201L).compose(ApiTransformer())).getOrThrow().name)
        val zip = OkHttpClient().newCall(Request.Builder().url(detail.source_package).build()).execute().body!!.byteStream()
        val names = ZipInputStream(zip).use { z -> generateSequence { z.nextEntry?.name }.toList() }
        assertTrue(names.containsAll(listOf("201.mp4", "202.mp4")))
    }
}
