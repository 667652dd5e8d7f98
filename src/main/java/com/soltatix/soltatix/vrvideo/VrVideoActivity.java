package com.soltatix.soltatix.vrvideo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.soltatix.soltatix.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the video named by the "video_name" extra in a VrVideoView; the close and back buttons
 * both finish with a slide transition.
 */
public class VrVideoActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.video_view) protected VrVideoView videoWidgetView;

    @Bind(R.id.close_button) protected ImageView closeButton;
    @Bind(R.id.back_button) protected ImageView backButton;
    @Bind(R.id.btn_play) protected ImageView btnPlay;
    @Bind(R.id.btn_pause) protected ImageView btnPause;
    @Bind(R.id.error_layout) protected RelativeLayout errorLayout;

    private boolean isPaused = false;

    /**
     * Preserve the state of the the current video being played.
     */
    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_VIDEO_DURATION = "videoDuration";
    private static final String STATE_IS_PAUSED = "isPaused";

    private final String TAG = "VR Video";


    private static final String MANUFACTURER_NOT_SUPPORTED = "samsung";

    // The name of the video, looked up in the assets first, then on the server.
    private String videoName;

    // the task responsible for loading the video
    private VideoLoaderTask backgroundVideoLoaderTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vr_video);
        ButterKnife.bind(this);

        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // On that manufacturer below Lollipop only the error layout is shown and no video is
        // loaded; the lowercasing makes the match ignore case.
        if (Build.MANUFACTURER.toLowerCase().equals(MANUFACTURER_NOT_SUPPORTED) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            videoName = getIntent().getStringExtra("video_name");
            // A null or empty name leaves the video view hidden and starts no load.
            if (videoName != null && !videoName.isEmpty()) {
                // Initialize the VrVideoView widgets.
                videoWidgetView.setVisibility(View.VISIBLE);
                videoWidgetView.setEventListener(new VideoEventListener());

                handleVideo();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
            case R.id.back_button:
                finishVideoActivity();
                break;
        }
    }

    /**
     * Load the video on a background thread.
     */
    class VideoLoaderTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = "https://videos.example/content/video/";
                // The name is appended to the base as is, with no encoding.
                Uri videoUri = Uri.parse(String.format("%s%s", url, videoName));

                VrVideoView.Options options = new VrVideoView.Options();
                options.inputFormat = 1;

                // The asset is tried first; only FileNotFoundException falls back to the server
                // URI, and any other IOException is just logged.
                try {
                    videoWidgetView.loadVideoFromAsset(videoName);
                } catch (FileNotFoundException e) {
                    videoWidgetView.loadVideo(videoUri, options);
                }

            } catch (IOException e) {
                Log.e(TAG, "Could not open video: " + e);
            }
            return true;
        }
    }

    private void handleVideo() {
        // A previous load task is cancelled before a new one replaces it.
        if (backgroundVideoLoaderTask != null) {
            backgroundVideoLoaderTask.cancel(true);
        }
        backgroundVideoLoaderTask = new VideoLoaderTask();
        // Each load gets its own new single-thread executor rather than the shared AsyncTask
        // executor; it is shut down at once, so its thread ends once the load has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        backgroundVideoLoaderTask.executeOnExecutor(executor, new Void[0]);
        executor.shutdown();
    }

    /**
     * Listener class to respond to the video events: loading, clicks, new frames and completion.
     */
    private class VideoEventListener extends VrVideoEventListener {

        @Override
        public void onLoadSuccess() {
            Log.i(TAG, "Sucessfully loaded video " + videoWidgetView.getDuration());
        }

        @Override
        public void onLoadError(String errorMessage) {
            Log.e(TAG, "Error loading video: " + errorMessage);
        }

        @Override
        public void onClick() {
            togglePause();
        }

        @Override
        public void onNewFrame() {
        }

        @Override
        public void onCompletion() {
            // Rewinds to the start when playback ends; isPaused and the buttons are left
            // unchanged.
            videoWidgetView.seekTo(0);
        }
    }

    /**
     * Tapping the video flips between playing and paused. The branches read the old isPaused
     * value, which is flipped only after the widget call, and each branch shows the icon for the
     * action just taken.
     */
    private void togglePause() {
        if (isPaused) {
            videoWidgetView.playVideo();
            btnPlay.bringToFront();
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
        } else {
            videoWidgetView.pauseVideo();
            btnPlay.bringToFront();
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
        }
        isPaused = !isPaused;

        // hide the play/pause buttons
        hideControls();
    }

    private void hideControls() {
        // hide the play/pause buttons after 1.5s
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
            }
        }, 1500);
    }

    private void finishVideoActivity() {
        finish();
        // set transitions
        overridePendingTransition(R.anim.left_slide_in,
                R.anim.right_slide_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the new one, takes its video
        // name, then restarts the load.
        setIntent(intent);
        videoName = intent.getStringExtra("video_name");
        handleVideo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Prevent the view from resetting its state when the orientation changes
        // by capturing the current playback position.
        outState.putLong(STATE_PROGRESS_TIME, videoWidgetView.getCurrentPosition());
        outState.putLong(STATE_VIDEO_DURATION, videoWidgetView.getDuration());
        outState.putBoolean(STATE_IS_PAUSED, isPaused);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the state is restored the current playback position is displayed.
        long progressTime = savedInstanceState.getLong(STATE_PROGRESS_TIME);
        // Seeks back to the saved position; pauseVideo is reapplied only when the saved state was
        // paused.
        videoWidgetView.seekTo(progressTime);

        // Restore the playback state when the device changes orientation.
        isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
        if (isPaused) {
            videoWidgetView.pauseVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoWidgetView.pauseRendering();
        // Leaving the screen always counts as paused. onResume resumes rendering but leaves
        // isPaused set, so the next tap calls playVideo.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoWidgetView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        // The widget is shut down before the superclass destroy runs.
        videoWidgetView.shutdown();
        super.onDestroy();
    }
}
