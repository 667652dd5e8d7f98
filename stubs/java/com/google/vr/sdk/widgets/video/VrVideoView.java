// Stand-in for Google VR's 360 video widget (com.google.vr.sdk.widgets.video.VrVideoView), which cannot be
// had here. It opens the video (an asset, else a URI), keeps the playback state and position, and reports
// loads and taps to its VrVideoEventListener on the main thread. It does not decode or draw frames.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

public class VrVideoView extends FrameLayout {

    public static class Options {
        public int inputFormat;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VrVideoEventListener listener = new VrVideoEventListener();
    /** The video opened last: "asset:NAME" or the URI. */
    private volatile String source;
    private boolean playing;
    private long position;
    private long playingSince;

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setEventListener(VrVideoEventListener listener) {
        this.listener = listener;
    }

    public String getSource() {
        return source;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Throws FileNotFoundException when the asset is missing. */
    public void loadVideoFromAsset(String assetName) throws IOException {
        InputStream in = getContext().getAssets().open(assetName);
        in.close();
        loaded("asset:" + assetName);
    }

    public void loadVideo(Uri uri, Options options) throws IOException {
        loaded(uri.toString());
    }

    private void loaded(String newSource) {
        source = newSource;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                position = 0;
                playing = true;
                playingSince = SystemClock.uptimeMillis();
                listener.onLoadSuccess();
            }
        });
    }

    public void playVideo() {
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public void pauseVideo() {
        position = getCurrentPosition();
        playing = false;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        playingSince = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - playingSince : position;
    }

    /** Unknown without a decoder: -1, as before a video is loaded. */
    public long getDuration() {
        return -1;
    }

    /** No frames are drawn here, so there is no rendering to pause or resume. */
    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        pauseVideo();
        source = null;
    }
}
