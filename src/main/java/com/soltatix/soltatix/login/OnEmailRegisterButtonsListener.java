/*
 * Declares two argument-free callbacks, one for each button click, for implementers.
 */
package com.soltatix.soltatix.login;

public interface OnEmailRegisterButtonsListener {
    void onAppLoginButtonClick();

    void onAppSignUpButtonClick();
}
