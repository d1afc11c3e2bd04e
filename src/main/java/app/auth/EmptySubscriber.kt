/*
 * Subscriber that ignores every item, error and completion, so subclasses override only the
 * callbacks they need.
 */
package app.auth

import io.reactivex.subscribers.DisposableSubscriber

open class EmptySubscriber<T>: DisposableSubscriber<T>() {
    override fun onNext(t: T) {}

    override fun onError(t: Throwable?) {}

    override fun onComplete() {}
}
