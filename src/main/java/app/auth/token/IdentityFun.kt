/*
 * Passes each item through unchanged as an RxJava mapping function.
 */
package app.auth.token

import io.reactivex.functions.Function

class IdentityFun<UserEntity> : Function<UserEntity, UserEntity> {
    override fun apply(t: UserEntity): UserEntity? {
        return t
    }
}
