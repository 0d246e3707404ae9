/*
 * Calls UserApi against the Backend server to check the client layer. The tests cover the headers
 * on a request, the bean handed back from the response, a server error surfacing both as an
 * exception and as a toast, and errCode 4000 wiping the stored session.
 */
package com.talnolin.stormtool.network

import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.Backend
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.bean.TokenBean
import com.talnolin.stormtool.registerUser
import com.talnolin.stormtool.request.UserSignInReq
import com.talnolin.stormtool.util.PreferenceHelper
import com.talnolin.stormtool.util.SessionManager
import com.talnolin.stormtool.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** A9: every request goes through RetrofitClient with its headers and the envelope unwrapped. */
class RetrofitClientTest : AppTest() {

    @Test
    fun requestCarriesTheFourHeadersAndDataIsUnwrapped() {
        registerUser("13800000001")

        val user = UserApi.instance().getUser().blockingFirst()

        assertEquals("13800000001", user.nickname)
        val headers = Backend.server.lastHeaders
        // Uid is sent empty, while Access-Token carries the token stored at sign-in.
        assertEquals("", headers.getFirst("Uid"))
        assertEquals(SessionManager.getToken().accessToken, headers.getFirst("Access-Token"))
        assertEquals("2.1.0", headers.getFirst("APP-VERSION"))
        assertEquals("Android", headers.getFirst("DEVICE-TYPE"))
    }

    @Test
    fun serverErrorReachesOnErrorAndToastWithItsMessage() {
        registerUser("13800000002", signIn = false)

        // The server's message is read from the cause of the exception that blockingFirst throws.
        val error = runCatching { UserApi.instance().login(UserSignInReq("13800000002", "wrong")).blockingFirst() }
            .exceptionOrNull()

        assertEquals("账号或密码错误", error?.cause?.message)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
    }

    @Test
    fun errCode4000ClearsTheSession() {
        // Stores an empty user with tokens set to "expired"; the call's failure is caught and
        // ignored, and only the session afterwards is checked.
        SessionManager.setUser(com.talnolin.stormtool.bean.UserBean())
        SessionManager.setToken(TokenBean().apply { accessToken = "expired"; refreshToken = "expired" })

        runCatching { UserApi.instance().getUser().blockingFirst() }

        assertFalse(SessionManager.isLoggedIn())
        // The token is cleared in both places: the stored preference is emptied and SessionManager
        // returns no token.
        assertEquals("", PreferenceHelper.getString(com.talnolin.stormtool.Constants.SP_USER_TOKEN))
        assertNull(SessionManager.getToken())
    }
}
