/*
 * Sets the thread policy for a Completable: subscription and disposal run on the io scheduler,
 * while completion and error callbacks arrive on the Android main thread.
 */
package app.auth

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CompletableSchedulersTransformer : CompletableTransformer {
    override fun apply(upstream: Completable): CompletableSource {
        return upstream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
