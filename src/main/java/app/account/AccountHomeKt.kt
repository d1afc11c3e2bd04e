/*
 * Extension functions on AccountHomeFragment use the last logged-in user kept in UserSession to
 * decide between refreshing the access token and loading the account screen's data. With a valid
 * token, the profile, member-info and equipment-list requests are all started at once. With an
 * expired token, only the refresh request runs; on success it saves the new user and then reloads
 * the profile and the equipment list. Each request is passed through a transformer and tied to the
 * fragment through autoDisposableDefault, and its result goes into fragment fields or managers
 * before the matching update method runs.
 */
package app.account

import app.auth.ApiTransformer
import app.auth.RequestSigner
import app.auth.token.SchedulerTokenTransformer
import app.auth.token.TokenService
import app.context.UserSession
import app.util.autoDisposableDefault
import app.json.toJson2
import app.util.subscribeNet
import app.devices.DeviceManager
import app.member.MemberManager
import app.http.UserService
import com.elmetra.base.room.entity.UserEntity
import com.elmetra.tvsport.account.AccountHomeFragment
import com.elmetra.tvsport.http.response.EquipListResponseBean
import com.elmetra.tvsport.http.response.MemberBean
import com.elmetra.tvsport.http.response.UserProfileBean

/**
 * 检查上次登录的用户：AccessToken失效时刷新Token，否则获取用户信息、会员信息和装备列表
 */
internal fun AccountHomeFragment.checkUserLoginState() {
    val lastLoginUser = UserSession.lastLoginUser
    "lastLoginUser: ${lastLoginUser.toJson2()}"
    // A null user, or one with an empty userId, skips everything, so no request is made and no
    // loader is shown.
    if (lastLoginUser != null && lastLoginUser.userId.isNotEmpty()) {
        if (!UserSession.isTokenValid()) {
            // 重新去刷新Token
            showLoading()
            // Only the refresh runs here. Profile and equipment are reloaded from its success
            // callback, and member info is not requested on this path.
            refreshToken(lastLoginUser.refreshToken, lastLoginUser.accessToken)
        } else {
            // AccessToken 有效，获取用户信息并且展示
            getUserProfile()
            // 获取一下最近更新的会员信息
            getMemberInfo()
            // 获取一下最新的装备列表
            getEquipListData(lastLoginUser.userId)
        }
    }
}

/**
 * 获取个人会员信息
 */
private fun AccountHomeFragment.getMemberInfo() {
    UserService.api().memberInfo(userId = UserSession.userId)
        .compose(ApiTransformer())
        .autoDisposableDefault(this)
        .subscribeNet({ error: String ->
            "getMemberInfo error, $error"
            // The requests started together each hide the loader when they finish, so it
            // disappears after whichever returns first.
            hideLoading()
        }, { memberBean: MemberBean ->
            "getMemberInfo success, ${memberBean.toJson2()}"
            // The member is stored in MemberManager before the fragment field is set and the
            // member view is redrawn.
            MemberManager.saveMember(memberBean)
            hideLoading()
            mMemberInfoBean = memberBean
            updateMemberView()
        })
}

/**
 * 获取用户信息
 */
private fun AccountHomeFragment.getUserProfile() {
    UserService.api().profile()
        .compose(ApiTransformer())
        .autoDisposableDefault(this)
        .subscribeNet({ error: String ->
            "getUserProfile error, $error"
            hideLoading()
        }, { userProfile: UserProfileBean ->
            hideLoading()
            "getUserProfile success, ${userProfile.toJson2()}"
            // 刷新界面
            mUserProfileBean = userProfile
            updateUserView()
        })
}

/**
 * 刷新AccessToken
 *
 * @param refreshToken 刷新Token值
 * @param oldToken 旧的AccessToken
 */
private fun AccountHomeFragment.refreshToken(refreshToken: String, oldToken: String) {
    val tokenService = TokenService.service
    tokenService.reflashToken(
        clientId = RequestSigner.HTTP_CLIENT_KEY,
        grantType = "refresh_token",
        scope = "user,sport",
        refreshToken = refreshToken,
        token = oldToken
    ).compose(SchedulerTokenTransformer())
        .autoDisposableDefault(this)
        .subscribeNet({ error: String ->
            // RefreshToken失败
            hideLoading()
        }, { userEntity: UserEntity? ->
            // RefreshToken成功
            "refreshToken success, ${userEntity.toJson2()}"
            hideLoading()

            // If the entity is null, the session is left as it was and nothing is reloaded. The
            // loader was already hidden on the line above.
            if (userEntity == null) return@subscribeNet

            // 保存user
            UserSession.saveUser(userEntity)

            // Token更新后，重新获取用户信息和装备列表
            getUserProfile()
            // The user is saved before the reloads start, and this id is read from UserSession
            // after that save, not taken from the old user.
            getEquipListData(UserSession.userId)
        })
}

/**
 * 获取当前用户的装备列表
 */
internal fun AccountHomeFragment.getEquipListData(userId: String, isShowToast: Boolean = false) {
    // This function shows the loader itself, so on the valid-token path the loader appears here
    // even though checkUserLoginState never showed it.
    showLoading()
    UserService.api().equipList(userId = userId)
        .compose(ApiTransformer())
        .autoDisposableDefault(this)
        .subscribeNet({
            error: String ->
            hideLoading()
            // A failed request shows the same empty view as an empty list, but it never shows the
            // toast.
            updateEquipEmptyView()
        }, {
            data: EquipListResponseBean ->
            data.toJson2()
            hideLoading()
            // 保存装备列表
            DeviceManager.saveDeviceList(data.equipList)
            // The jump URL is overwritten on every successful response, even when the list is
            // empty.
            DeviceManager.enterJumpUrl = data.enterJumpUrl
            // The list view is skipped for an empty list, so the empty view is shown instead. The
            // toast appears only when the caller asks for it.
            if (data.equipList.isEmpty()) {
                updateEquipEmptyView()
                if (isShowToast) {
                    showToast("您还未绑定设备")
                }
            } else {
                updateEquipListView(data.equipList)
            }
        })
}
