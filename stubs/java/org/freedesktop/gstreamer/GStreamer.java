// Stand-in for the GStreamer Android SDK's Java entry point, which cannot be had here: init does
// nothing, as the engine stand-in (stubs/native) needs no GStreamer set-up.
package org.freedesktop.gstreamer;

import android.content.Context;

public final class GStreamer {
    private GStreamer() {
    }

    public static void init(Context context) throws Exception {
    }
}
