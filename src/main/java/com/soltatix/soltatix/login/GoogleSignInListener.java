/*
 * Declares one argument-free callback, onGoogleSignInButtonPressed, for implementers to define.
 */
package com.soltatix.soltatix.login;

public interface GoogleSignInListener {

    void onGoogleSignInButtonPressed();
}
