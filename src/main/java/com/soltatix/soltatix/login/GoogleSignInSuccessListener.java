/*
 * Declares two callbacks: one that receives a GoogleApiClient and one without arguments.
 */
package com.soltatix.soltatix.login;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInSuccessListener {

    void onConnectionSuccess(GoogleApiClient mGoogleApiClient);
    void onConnectionFailed();
}
