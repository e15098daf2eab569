/*
 * Immutable user id; AccountPayHelper sends it as the "uid" form field.
 */
package com.baidu.game.publish.base.account;

/**
 * 已登录用户
 */
public class LoginUser {
    private final String uid;

    public LoginUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
