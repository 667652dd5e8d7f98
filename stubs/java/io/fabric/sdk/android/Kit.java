// Stand-in for Fabric (io.fabric.sdk.android), not to be had here: a kit that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void onInitialize(Context context);
}
