/*
 * Stores the current user's member record as JSON in a key-value store under the session user id,
 * and reads it back to decide membership.
 */
package app.member

import com.elmetra.tvsport.http.response.MemberBean
import app.context.UserSession
import app.json.toJson2
import app.json.toObjectByClass
import app.util.KeyValueStore

object MemberManager {

    fun saveMember(member: MemberBean?) {
        KeyValueStore().put(UserSession.userId, member.toJson2())
    }

    /**
     * True only when a record is stored and its state is 1 or 2.
     */
    fun isMember() : Boolean {
        val member = getMember()
        return (member != null && member.state == 1) ||
                (member != null && member.state == 2)
    }

    fun getMember() : MemberBean? {
        return KeyValueStore().get(UserSession.userId, "")
            .toObjectByClass(MemberBean::class.java)
    }

}
