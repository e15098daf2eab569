/*
 * Generic one-method callback used both for server replies from AccountPayHelper and for pay
 * results sent to the game.
 */
package com.baidu.game.publish.base;

/**
 * 结果回调，resultCode 为 0 表示成功
 */
public interface PayListener<T> {
    void onCallback(int resultCode, String resultDesc, T data);
}
