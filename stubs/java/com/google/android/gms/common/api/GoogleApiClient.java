// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), not to be had
// here. The app only names the type.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
