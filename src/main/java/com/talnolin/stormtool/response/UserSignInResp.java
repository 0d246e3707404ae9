/*
 * Pairs a user with its token as one sign-in result; registerUser in the tests takes both from
 * UserApi.login and stores them in SessionManager.
 */
package com.talnolin.stormtool.response;

import com.talnolin.stormtool.bean.TokenBean;
import com.talnolin.stormtool.bean.UserBean;

public class UserSignInResp {

    private UserBean user;
    private TokenBean token;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public TokenBean getToken() {
        return token;
    }

    public void setToken(TokenBean token) {
        this.token = token;
    }
}
