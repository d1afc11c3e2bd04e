/*
 * Extension helpers for RxJava 2 streams: autoDisposableDefault and autoDisposableVM wrap a
 * Flowable, Single, Maybe or Completable with AutoDispose, so the subscription ends at a chosen
 * Android lifecycle event. The lifecycle owner is passed in directly or taken from a
 * LifecycleViewModel. subscribeNet then subscribes to a wrapped Flowable with optional success and
 * error callbacks. disposeSafely stops a held Disposable without failing on a null or already
 * disposed value.
 */
package app.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.auth.EmptySubscriber
import app.context.LifecycleViewModel
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.CompletableSubscribeProxy
import com.uber.autodispose.FlowableSubscribeProxy
import com.uber.autodispose.MaybeSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Returns the receiver itself whether or not it was disposed here; a null receiver returns null,
 * and one that is already disposed is left untouched.
 */
fun Disposable?.disposeSafely(): Disposable? {
    if (this != null && !this.isDisposed) {
        this.dispose()
    }
    return this
}


/**
 * Returns null without subscribing when the proxy is null; onComplete is not overridden, so
 * completion reaches neither callback.
 */
fun <T> FlowableSubscribeProxy<T>?.subscribeNet(errorBlock: ((String) -> Unit)? = null, successBlock: ((T) -> Unit)? = null): Unit? {
    return this?.subscribe(object : EmptySubscriber<T>() {
        override fun onNext(t: T) {
            successBlock?.invoke(t)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            // Passes the throwable's message to errorBlock, or an empty string when the throwable
            // or its message is null.
            errorBlock?.invoke(e?.message ?: "")
        }

    })
}

fun <T> Flowable<T>.autoDisposableDefault(lifecycleOwner: LifecycleOwner): FlowableSubscribeProxy<T> {
    // A Fragment owner ends the subscription on ON_STOP; any other owner, for example an Activity,
    // keeps it until ON_DESTROY.
    val untilEvent = if (lifecycleOwner is Fragment) Lifecycle.Event.ON_STOP else Lifecycle.Event.ON_DESTROY
    return this.`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(lifecycleOwner, untilEvent)))
}

fun Completable.autoDisposableDefault(lifecycleOwner: LifecycleOwner): CompletableSubscribeProxy {
    val untilEvent = if (lifecycleOwner is Fragment) Lifecycle.Event.ON_STOP else Lifecycle.Event.ON_DESTROY
    // A Completable emits no items, so the converter is typed with Any.
    return this.`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(lifecycleOwner, untilEvent)))
}


fun <T> Single<T>.autoDisposableDefault(lifecycleOwner: LifecycleOwner): SingleSubscribeProxy<T> {
    val untilEvent = if (lifecycleOwner is Fragment) Lifecycle.Event.ON_STOP else Lifecycle.Event.ON_DESTROY
    return this.`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(lifecycleOwner, untilEvent)))
}

fun <T> Maybe<T>.autoDisposableDefault(lifecycleOwner: LifecycleOwner): MaybeSubscribeProxy<T> {
    val untilEvent = if (lifecycleOwner is Fragment) Lifecycle.Event.ON_STOP else Lifecycle.Event.ON_DESTROY
    return this.`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(lifecycleOwner, untilEvent)))
}

/**
 * Unlike autoDisposableDefault, no Fragment check is made: the scope comes from
 * viewModel.lifecycleOwner and ends at untilEvent, which is ON_DESTROY unless the caller passes
 * another event.
 */
fun <T> Flowable<T>.autoDisposableVM(viewModel: LifecycleViewModel,
                                  untilEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) = this.`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(viewModel.lifecycleOwner, untilEvent)))


fun <T> Single<T>.autoDisposableVM(viewModel: LifecycleViewModel,
                                   untilEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) = this.`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(viewModel.lifecycleOwner, untilEvent)))

fun <T> Maybe<T>.autoDisposableVM(viewModel: LifecycleViewModel,
                                  untilEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) = this.`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(viewModel.lifecycleOwner, untilEvent)))


fun Completable.autoDisposableVM(viewModel: LifecycleViewModel,
                             untilEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) = this.`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(viewModel.lifecycleOwner, untilEvent)))
