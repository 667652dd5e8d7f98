/*
 * Declares the player contract: release for teardown, state and speed control, seeking, recording,
 * zoom and surface binding, channel selection, and listeners that receive each event as an
 * EventType plus a JSONObject payload. State converts to and from fixed integers.
 * PlayerFactory.scan drives a player through this contract: it sets Listening, waits for
 * ConfigChanged and then reads getChannels.
 */
package com.braderel.coreplayer;

import android.view.SurfaceView;

import java.util.List;

import org.json.JSONObject;

public interface Player {
    String EVENT_STATE = "state";
    String EVENT_SPEED = "speed";
    String EVENT_CHANNELS = "channels";
    /**
     * This has the same string as EVENT_SUBTITLE_CHANNEL, so the key alone does not tell the two
     * apart.
     */
    String EVENT_CURRENT_CHANNEL = "channel";
    String EVENT_STREAM_RENDERING_IS_WAITING = "isWaiting";
    String EVENT_FILENAME = "Filename";
    String EVENT_DISPLAY_ASKED = "displayAsked";
    String EVENT_RENDERING_ID = "renderingId";
    String EVENT_SUBTITLE_TEXT = "text";
    String EVENT_SUBTITLE_CHANNEL = "channel";
    String EVENT_SUBTITLE_SIZE = "size";
    String EVENT_SUBTITLE_COLOR = "color";
    String EVENT_SUBTITLE_HORZ_POS = "horz_pos";
    String EVENT_SUBTITLE_VERT_POS = "vert_pos";
    String EVENT_SUBTITLE_DISPLAY_DELAY = "display_delay";

    enum State {
        Stopped, Listening, Buffering, Rendering;

        /**
         * The mapping is written out explicitly, so the numbers stay fixed even if the constants
         * are reordered. For example, 2 gives Buffering, and any value outside 0 to 3 throws
         * IllegalArgumentException.
         */
        public static State fromInt(int val) {
            switch(val) {
                case 0: return Stopped;
                case 1: return Listening;
                case 2: return Buffering;
                case 3: return Rendering;
                default:
                    throw new IllegalArgumentException("Unknown state value. Add missing switch case.");
            }
        }

        /**
         * Inverse of fromInt; for example, Rendering gives 3. The default branch is not reached
         * for a declared constant, and a null argument throws NullPointerException from the
         * switch.
         */
        public static int toInt(State s) {
            switch(s) {
                case Stopped:
                    return 0;
                case Listening:
                    return 1;
                case Buffering:
                    return 2;
                case Rendering:
                    return 3;
                default:
                    throw new IllegalArgumentException("Unknown state value. Add missing switch case.");
            }
        }
    }

    /**
     * Selects how the four-argument seek reads its offset.
     */
    enum SeekMode {
        Offset_ms, Pipeline_ms, Epoch_ms
    }

    void release();
    boolean setSurface(SurfaceView sv);
    SurfaceView getSurface();
    boolean setSurface(SurfaceView sv, int renderingId);
    SurfaceView getSurface(int renderingId);
    boolean setViewSize(int width, int height);
    boolean setZoom(double factor, double focal_x, double focal_y);
    boolean moveZoom(double x, double y);
    double getZoom();
    boolean resetZoom();
    int getVideoHeight();
    int getVideoWidth();
    String getDebugInfos();
    String getDebugInfos(int contentType, int channel, int delta, int option);
    void addTemporaryDebugMsg(String msg, int lifetime);
    void setListeningIP(String listeningIP);
    State getState();
    int getTotalDuration();
    boolean canReplay();
    boolean isLive();
    boolean isWaiting();
    boolean isConnectedToNetwork();
    void setConnectedToNetwork(boolean connected);
    boolean isRecording();
    boolean canRecord();
    int getLiveDesynchronization();
    int getSpeed();
    long getBufferMinAbsoluteTimestamp();
    JSONObject getConfiguration();

    String getEventName();
    String getEventPlace();
    boolean isTooOld();

    boolean setState(State s);
    boolean setSpeed(int speed);
    boolean seek(long offset);
    boolean seek(long offset, boolean backwards, boolean keyframeOnly, SeekMode mode);
    boolean backToLive();
    boolean startRecord(String filename);
    boolean stopRecord();

    void setConfiguration(String newConfig);

    void setVogoEventsProject(int projectId);

    interface EventListener {
        /**
         * The player argument identifies the source of the event, so one listener can serve
         * several players. PlayerFactory.scan uses it to call getChannels when ConfigChanged
         * arrives.
         */
        void onEvent(Player player, EventType eventType, JSONObject eventData);
    }

    void addEventListener(EventListener eventListener);
    void removeEventListener(EventListener eventListener);
    void clearEventListeners();

    public enum EventType {
        ConfigChanged,
        ChannelsChanged,
        StateChanged,
        PlayerTooOldButCompatible,
        ContentChanged,
        SubtitlesReceived,
        StreamRenderingChanged,
        TimeoutInBackground,
        CurrentChannelChanged,
        SpeedChanged,
        PositionChanged,
        RecordFileCreated,
        PreviewEnded,
        GetAvailableMemory,
        DisplayAsked,
    }

    List<? extends Channel> getChannels();
    Channel getCurrentChannel();
    boolean setCurrentChannel(Channel channel);
}
