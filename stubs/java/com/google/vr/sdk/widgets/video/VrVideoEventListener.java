// Stand-in for Google VR's video widget (com.google.vr.sdk.widgets.video): what VrVideoView reports.
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onClick() {
    }

    public void onNewFrame() {
    }

    public void onCompletion() {
    }
}
