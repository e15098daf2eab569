/*
 * Process-wide holder of the current LoginUser. getLoginUser returns null until setLoginUser is
 * first called. BasePayAction and the order requests in AccountPayHelper rely on that user being
 * present.
 */
package com.baidu.game.publish.base.account;

/**
 * 保存当前登录用户；登录流程不在本 SDK 中，由登录结果调用 setLoginUser
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private LoginUser loginUser;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }
}
