/*
 * Declares two argument-free callbacks, onUserLogin and onCancelLogin, for implementers to define.
 */
package com.soltatix.soltatix.login;

public interface LoginStateListener {

    void onUserLogin();

    void onCancelLogin();
}
