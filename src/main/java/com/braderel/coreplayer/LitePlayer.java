/*
 * Drives a native video player through JNILoader and adapts it to the Player interface for an
 * Android app. Native events arrive through onGenericPlayerEvent and are reposted to the main
 * looper. There they update cached state such as the last configuration, the stream map and the
 * current channel id, and then reach every registered listener. SurfaceViews are attached per
 * stream id through SurfaceBinder, which hands a surface to native code only once the surface
 * exists and a bind was asked for. The constructor starts the core functions and release stops
 * them, both serialized by a semaphore; most calls go straight to jni and need the core functions
 * running.
 */
package com.braderel.coreplayer;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import org.freedesktop.gstreamer.GStreamer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives connectivity changes from MinimalWifiManager and forwards each one to native code
 * as the network flag.
 */
class LitePlayer implements JNILoader.CallBackInterface, Player, MinimalWifiManager.ConnectivityChangeHandler {
    private static final String LOG_TAG = LitePlayer.class.getSimpleName();

    protected Context mContext;
    protected Handler mMainLoopHandler;
    private JNILoader jni;
    private JSONObject mLastJSON;
    private JSONObject mUserActionJSON;
    /**
     * A HashSet, so adding the same listener twice registers it only once, and the order in which
     * listeners are notified is unspecified.
     */
    private Set<EventListener> mEventListeners;

    /**
     * Keyed by stream id, with at most one binder per id; bindSurface refuses an id that is
     * already present, so replacing a view must unbind first.
     */
    private Map<Integer, SurfaceBinder> mSurfaceBinders;
    private boolean mHasGStreamerError;
    /**
     * Survives a stop and start, so GStreamer.init runs at most once per instance;
     * mHasGStreamerError records that the init threw.
     */
    private boolean mIsGStreamerInitialized;
    /**
     * Overwritten by updateSessionInfo on every run of the periodic updater.
     */
    private ToolKit.VOGOWifiInfo mWifiInfo;

    //Streams related variables
    private Map<Integer, Stream> mStreams;
    /**
     * Key into mStreams, refreshed on each CurrentChannelChanged event and reset to 0 on stop.
     */
    private int mCurrentChannelId;
    private boolean mIsFullScreenAllowed;

    //Wifi CallBack
    protected MinimalWifiManager mMinimalWifiManager;


    /**
     * One fair permit that guards mCoreFunctionsRunning, so start and stop never overlap and each
     * takes effect once per transition.
     */
    private Semaphore mCoreFunctionsSemaphore;
    private boolean mCoreFunctionsRunning;



    /**
     * Fields are set before the null check, then the core functions start, so a constructed player
     * is already running natively.
     */
    LitePlayer(Context context) {
        mEventListeners = new HashSet<EventListener>();
        mSurfaceBinders = new HashMap<Integer, SurfaceBinder>();
        mHasGStreamerError = false;
        mIsGStreamerInitialized = false;
        mWifiInfo = new ToolKit.VOGOWifiInfo();
        mStreams = new TreeMap<Integer, Stream>();
        mCurrentChannelId = 0;
        mIsFullScreenAllowed = false;
        mCoreFunctionsSemaphore = new Semaphore(1, true);
        mCoreFunctionsRunning = false;
        if (context == null) {
            throw new IllegalArgumentException("Instanciating a Player on a null Context is not allowed.");
        }
        mContext = context;
        // Event handling, surface resizing, invalidation and the periodic updater all run on this
        // main-looper handler, which keeps them on the UI thread.
        mMainLoopHandler = new Handler(mContext.getMainLooper());

        mMinimalWifiManager = new MinimalWifiManager(context, this);

        // The boolean result is dropped; a GStreamer init failure is visible afterwards only
        // through hasGStreamerError.
        startCoreFunctions();

    }

    public boolean hasGStreamerError() {
        return mHasGStreamerError;
    }

    @Override
    public void release() {
        // After this, jni is null, and only the constructor calls startCoreFunctions, so an
        // instance is not usable after release.
        stopCoreFunctions();
    }

    public boolean start() {
        return setState(State.Rendering);
    }

    public boolean stop() {
        return setState(State.Stopped);
    }

    @Override
    public boolean setState(State newState) {
        // The State is converted to the native integer through State.toInt; the returned boolean
        // comes straight from native code.
        return jni.nativeSetState(stateToInt(newState));
    }

    @Override
    public State getState() {
        return stateFromInt(jni.nativeGetState());
    }

    private void onStateChanged(JSONObject eventData) {
        // Reads the state back from native code instead of from eventData.
        final State newState = stateFromInt(jni.nativeGetState());
        if (newState == State.Rendering) {
            //Invalidate the bound SurfaceViews a few times once rendering has started
            mMainLoopHandler.postDelayed(new Runnable() {
                private int mCount = 0;
                @Override
                public void run() {
                    // Reads the binder map on each run, so views bound or unbound in the meantime
                    // are included or skipped accordingly.
                    for (SurfaceBinder binder : mSurfaceBinders.values()) {
                        binder.mSurfaceView.invalidate();
                    }
                    if (mCount++ < 10) {
                        mMainLoopHandler.postDelayed(this, 500);
                    }
                }
            }, 500);
        }
    }

    /**
     * Ignores eventData and fetches the latest subtitles from native code, returning null when
     * that string does not parse as a JSON object.
     */
    private JSONObject onSubtitlesChanged(JSONObject eventData) {
        JSONObject res = null;
        try {
            res = new JSONObject(jni.nativeGetLastSubtitlesJSON());
        } catch (Exception e) { }
        return res;
    }

    /**
     * Steps run in order: the wifi manager starts, jni is created, GStreamer is initialized,
     * native init runs, the logo path is set, the network flag is cleared and the updater starts.
     * A GStreamer failure makes the result false, but the native setup still proceeds.
     */
    private boolean startCoreFunctions() {
        Log.d(LOG_TAG, "startCoreFunctions");
        boolean res = true;
        try {
            mCoreFunctionsSemaphore.acquire(1);

            // A second call while already running does nothing and returns true.
            if (!mCoreFunctionsRunning) {
                mCoreFunctionsRunning = true;
                mMinimalWifiManager.start();

                // Passing this as the callback is what routes native events into
                // onGenericPlayerEvent.
                jni = new JNILoader(this);

                if (!mIsGStreamerInitialized) {
                    try {
                        // Initialize GStreamer
                        GStreamer.init(mContext);
                        mIsGStreamerInitialized = true;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "GStreamer Init Exception");
                        mHasGStreamerError = true;
                        res = false;

                    }
                }

                //Init JNI part
                jni.nativeInit();
                // The app's private files directory, with a trailing '/' appended.
                jni.nativeSetLogoFilePath(mContext.getFilesDir().getAbsolutePath() + "/");
                // Starts as disconnected until MinimalWifiManager reports a change through
                // onConnectivityChanged.
                setConnectedToNetwork(false);

                // Posted at once; the runnable then reposts itself every 3000 ms.
                mMainLoopHandler.post(mPeriodicSessionInfoUpdater);
            }
        } catch (Exception e) {
            return res;
        } finally {
            mCoreFunctionsSemaphore.release(1);
        }
        return res;
    }

    /**
     * Returns true in every path, so the result carries no information.
     */
    private boolean stopCoreFunctions() {
        Log.d(LOG_TAG, "stopCoreFunctions");

        try {
            mCoreFunctionsSemaphore.acquire(1);
            if (mCoreFunctionsRunning) {
                mMinimalWifiManager.stop();
                // Unbinds every surface while jni still exists, so no binder callback reaches it later.
                for (Integer streamId : new ArrayList<Integer>(mSurfaceBinders.keySet())) {
                    unbindSurface(streamId);
                }
                // Native finalize runs after every surface has been detached and before jni is
                // dropped.
                jni.nativeFinalize();
                jni = null;
                // With the map cleared, getCurrentChannel returns null and getChannels returns an
                // empty list until new channels arrive.
                mStreams.clear();
                mCurrentChannelId = 0;
                mLastJSON = null;
                mCoreFunctionsRunning = false;

                // Cancels pending updater runs, which would otherwise call updateSessionInfo on
                // the now-null jni.
                mMainLoopHandler.removeCallbacks(mPeriodicSessionInfoUpdater);
            }
        } catch (Exception e) {
           return true;
        } finally {
            mCoreFunctionsSemaphore.release(1);
        }
        return true;
    }


    @Override
    public boolean seek(long offset_ms, boolean cumulateIfFail, boolean bForceSyncThumbnails, SeekMode mode) {
        // The seek mode crosses to native code as its ordinal, so native code relies on the
        // declaration order of SeekMode.
        return jni.nativeSeekEx(offset_ms, cumulateIfFail, bForceSyncThumbnails, mode.ordinal());
    }
    @Override
    public boolean seek(long offset_ms) {
        return jni.nativeSeek(offset_ms);
    }

    @Override
    public boolean setSpeed(int speed) {
        return jni.nativeSetSpeed(speed);
    }

    public boolean setCurrentStream(int currentStream) {
        return jni.nativeSetCurrentChannel(currentStream);
    }
    @Override
    public boolean setCurrentChannel(Channel channel) {
        // A null channel returns false without reaching native code.
        return channel != null && setCurrentStream(channel.getId()) ;
    }
    @Override
    public boolean backToLive() {
        return jni.nativeBackToLive();
    }
    @Override
    public void addEventListener(EventListener listener) {
        mEventListeners.add(listener);
    }
    @Override
    public void clearEventListeners() {
        mEventListeners.clear();
    }
    @Override
    public void removeEventListener(EventListener listener) {
        mEventListeners.remove(listener);
    }


    private void triggerUiEvent(EventType eventType, JSONObject eventData) {
    }

    @Override
    public boolean isRecording() {
        return jni.nativeIsRecording();
    }

    @Override
    public boolean canRecord() {
        return jni.nativeCanRecord();
    }

    private void onConfigChanged(JSONObject eventData) {
        mLastJSON = eventData;
    }

    /**
     * Maps each access point's MacAddress to its Name. For example,
     * [{"MacAddress":"a","Name":"x"},{"Name":"y"}] gives {a=x}, because entries without MacAddress
     * are skipped. A missing AccessPoints key gives an empty map. Any JSON error, such as a
     * MacAddress entry without Name, stops the loop and returns the entries collected so far.
     */
    private static Map<String, String> parseAPs(JSONObject jsonConfiguration) {
        Map<String, String> res = new HashMap<String, String>();
        try {
            if (jsonConfiguration.has("AccessPoints")) {
                JSONArray apArray = jsonConfiguration.getJSONArray("AccessPoints");
                for (int i = 0; i < apArray.length(); i++) {
                    JSONObject apItem = apArray.getJSONObject(i);
                    if (apItem.has("MacAddress")) {
                        res.put(apItem.getString("MacAddress"), apItem.getString("Name"));
                    }
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    @Override
    public Channel getCurrentChannel() {
        // Returns null when the current id has no stream, for example before the first
        // ChannelsChanged event or after stop.
        return mStreams.get(mCurrentChannelId);
    }

    private void updateSessionInfo() {
        // Reads the wifi state fresh on each call, then pushes device and network descriptors to
        // native code in one call.
        ToolKit.VOGOWifiInfo newInfo = ToolKit.getVOGOWifiInfo(mMinimalWifiManager.getConnectionInfo());
        mWifiInfo = newInfo;
        jni.nativeSetDeviceInfos(ToolKit.GetDeviceModel(), ToolKit.GenerateUUID(mContext), ToolKit.GetOSType(),
                ToolKit.GetOSVersion(), "", ToolKit.GetCountryCode(), mWifiInfo.m_szIpAdress,
                mWifiInfo.m_szBSSID, mWifiInfo.m_szSSID, mWifiInfo.m_iWifiRssi, mWifiInfo.m_szDetailsBSSID, mWifiInfo.m_iWifiLinkspeed);
    }
    @Override
    public String getDebugInfos() {
        return jni.nativeGetDebugString();
    }
    @Override
    public String getDebugInfos(int contentType, int channel, int delta, int option) {
        // The argument order differs from the Java signature: contentType is passed last to native
        // code.
        return jni.nativeGetDebugString(channel, delta, option, contentType);
    }

    @Override
    public void addTemporaryDebugMsg(String msg, int printDuration_ms) {
        jni.nativeAddTemporaryDebugMsg(msg, printDuration_ms);
    }

    /**
     * Maps native event codes 0 to 14 to EventType; any other code throws on the calling thread.
     */
    private static EventType eventTypeFromInt(int eventType) {
        EventType type;
        switch (eventType) {
            case 0: type = EventType.ConfigChanged; break;
            case 1: type = EventType.ChannelsChanged; break;
            case 2: type = EventType.StateChanged; break;
            case 3: type = EventType.PlayerTooOldButCompatible; break;
            case 4: type = EventType.ContentChanged; break;
            case 5: type = EventType.SubtitlesReceived; break;
            case 6: type = EventType.StreamRenderingChanged; break;
            case 7: type = EventType.TimeoutInBackground; break;
            case 8: type = EventType.CurrentChannelChanged; break;
            case 9: type = EventType.SpeedChanged; break;
            case 10: type = EventType.PositionChanged; break;
            case 11: type = EventType.RecordFileCreated; break;
            case 12: type = EventType.PreviewEnded; break;
            case 13: type = EventType.GetAvailableMemory; break;
            case 14: type = EventType.DisplayAsked; break;
            default: throw new IllegalArgumentException("Unknown enum value!");
        }
        return type;
    }

    private void onChannelsChanged(JSONObject eventData) {
        String channelsJSON = jni.nativeGetChannels();
        // Replaces the whole map with a freshly parsed one, so references previously returned by
        // getStreams keep the old streams.
        mStreams = Stream.parseJsonArray(channelsJSON);
        try {
            // Exposes the new map to listeners; if eventData is null because the payload failed to
            // parse, the put fails and is swallowed while mStreams stays updated.
            eventData.put("channels", mStreams);
        } catch (Exception e) {}
    }

    /**
     * Builds a one-entry object; if the put throws, an empty object is returned.
     */
    private JSONObject createJSONObject(String key, Object value) {
        JSONObject o = new JSONObject();
        try { o.put(key, value); } catch (Exception e) {}
        return o;
    }

    /**
     * Returns null for a null or malformed string instead of throwing.
     */
    private JSONObject parseJSONOrNull(String jsonString) {
        JSONObject res = null;
        try {
            res = new JSONObject(jsonString);
        } catch (Exception e) {}
        return res;
    }



    @Override
    public void onGenericPlayerEvent(int eventType, String eventJsonString) {
        final String fEventJsonString = eventJsonString;
        // Converted before posting, so an unknown code throws in the native callback thread and
        // nothing is queued.
        final EventType t = eventTypeFromInt(eventType);
        // All handling is moved onto the main looper so that cached state, views and listeners are
        // touched from one thread only.
        mMainLoopHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject eventData = parseJSONOrNull(fEventJsonString);

                // The internal handler runs before listeners are notified, so a listener reacting
                // to ChannelsChanged or CurrentChannelChanged already sees the updated channels
                // and current channel.
                switch (t) {
                    case ConfigChanged: onConfigChanged(eventData); break;
                    case ChannelsChanged: onChannelsChanged(eventData); break;
                    case StateChanged: onStateChanged(eventData); break;
                    case SubtitlesReceived: onSubtitlesChanged(eventData); break;
                    case CurrentChannelChanged: onCurrentChannelChanged(eventData); break;

                    case PlayerTooOldButCompatible: break;
                    case ContentChanged: break;
                    case StreamRenderingChanged: break;
                    case TimeoutInBackground: break;
                    case SpeedChanged: break;
                    case PositionChanged: break;
                    case RecordFileCreated: break;
                    case PreviewEnded: break;
                    case GetAvailableMemory: break;
                    case DisplayAsked: break;
                    default: throw new IllegalArgumentException("Unknown enum value!");
                }
                // The set is iterated directly, so a listener must not add or remove listeners
                // from inside onEvent.
                for (EventListener listener : mEventListeners) { listener.onEvent(LitePlayer.this, t, eventData); }
            }
        });
    }

    /**
     * Invalidates every bound view first, then caches the new current channel id read from native
     * code.
     */
    private void onCurrentChannelChanged(JSONObject eventData) {
        //Redraw the bound surfaces for the new channel
        for (SurfaceBinder binder : mSurfaceBinders.values()) {
            binder.mSurfaceView.invalidate();
        }
        mCurrentChannelId = jni.nativeGetCurrentChannel();
    }
    /**
     *  Binds 'surfaceView' to the main channel, replacing the SurfaceView currently bound to it.
     * @param surfaceView the new SurfaceView, if this value is null, the current SurfaceView is only unbound.
     * @return true if the SurfaceView has been bound or the previous one unbound.
     */
    @Override
    public boolean setSurface(SurfaceView surfaceView) {
        return setSurface(surfaceView, 0);
    }


    @Override
    public boolean setSurface(SurfaceView surfaceView, int channelId) {
        // With no binder for the id and a non-null view, the first bind succeeds. With an existing
        // binder, the bind fails, the old one is unbound, and then either true is returned for a
        // null view or the new view is bound. With no binder and a null view, both calls fail and
        // the result is false.
        return bindSurface(surfaceView, channelId)
                || (unbindSurface(channelId) &&
                (surfaceView == null ||
                        bindSurface(surfaceView, channelId)));
    }

    @Override
    public SurfaceView getSurface() {
        return getSurface(0);
    }

    @Override
    public SurfaceView getSurface(int channelId) {
        // Returns null when no binder exists for that channel id.
        return (mSurfaceBinders.get(channelId) != null ?
                mSurfaceBinders.get(channelId).mSurfaceView : null);
    }

    public boolean bindSurface(SurfaceView surfaceView) {
        return bindSurface(surfaceView, 0);
    }

    /**
     * Refuses a null view or an id that already has a binder; constructing the binder registers
     * the holder callback, and bind() then requests the attachment.
     */
    private boolean bindSurface(SurfaceView surfaceView, int streamId) {
        boolean isBound = false;
        if (surfaceView != null && !mSurfaceBinders.containsKey(streamId)) {
            SurfaceBinder surfaceBinder = new SurfaceBinder(surfaceView, streamId);
            mSurfaceBinders.put(streamId, surfaceBinder);
            surfaceBinder.bind();
            isBound = true;
        }
        return isBound;
    }

    public boolean unbindSurface() {
        return unbindSurface(0);
    }

    /**
     * The binder unbinds before its entry is removed, so native code drops the surface and the
     * holder callback is detached first.
     */
    private boolean unbindSurface(int streamId) {
        boolean unbound = false;
        if (mSurfaceBinders.containsKey(streamId)) {
            mSurfaceBinders.get(streamId).unbind();
            mSurfaceBinders.remove(streamId);
            unbound = true;
        }
        return unbound;
    }


    @Override
    public int getTotalDuration() {
        return jni.nativeGetTotalDuration();
    }


    /**
     * Returns the stream with the smallest id, scanning all keys, so the result does not depend on
     * the map's iteration order; for keys {3,1,2} it picks 1. Returns null when the map is empty.
     */
    private Stream getFirstStream() {
        int minId;
        Stream stream;
        if (mStreams.isEmpty()) {
            stream = null;
        } else {
            minId = mStreams.entrySet().iterator().next().getKey();
            for (int id : mStreams.keySet()) {
                minId = Math.min(minId, id);
            }
            stream = mStreams.get(minId);
        }
        return stream;
    }

    /**
     * Counts user actions per live id and key. Calling it twice with ("live","tap") yields
     * {"live":{"tap":2}}. A null liveid falls back to the sanitized title of the lowest-id stream,
     * so it needs at least one known stream.
     */
    public void addEventWithID(String liveid, String key) {
        if (liveid == null) {
            Stream firstStream= getFirstStream();
            liveid = ToolKit.sanitizeString(firstStream.getTitle());
        }
        try {
            if (mUserActionJSON == null) {
                mUserActionJSON = new JSONObject();
            }
            if (mUserActionJSON.has(liveid)) {
                int count = 0;
                // A key not yet seen under this live id starts from 0 before the increment.
                if (mUserActionJSON.getJSONObject(liveid).has(key)){
                    count = mUserActionJSON.getJSONObject(liveid).getInt(key);
                }
                count ++;
                mUserActionJSON.getJSONObject(liveid).put(key, count);
            } else {
                JSONObject newLive = new JSONObject();
                newLive.put(key, 1);
                mUserActionJSON.put(liveid, newLive);
            }
        } catch(Exception e) {
            // A JSON failure only logs, and the counts stay as they were before the failing put.
            Log.i(LOG_TAG, String.format("Error creating event json / liveid=%s / key=%s / %s", liveid, key, e.getLocalizedMessage()));
        }
    }

    @Override
    public int getVideoWidth() {
        return jni.nativeGetWidth();
    }
    @Override
    public int getVideoHeight() {
        return jni.nativeGetHeight();
    }
    public boolean areStreamsSynchronized() {
        return jni.nativeAreStreamsSynchronized();
    }

    @Override
    public boolean canReplay() {
        return jni.nativeCanReplay();
    }

    /**
     * True only when replay is possible globally and for the current channel; with no current
     * channel, the result is false.
     */
    public boolean canReplayCurrent() {
        Channel c = getCurrentChannel();
        return canReplay() && (c != null) && c.canReplay();
    }

    public boolean isFullScreenAllowed() {
        return mIsFullScreenAllowed;
    }

    @Override
    public JSONObject getConfiguration() {
        // The last ConfigChanged payload: null before the first one, after stop, or when that
        // payload did not parse.
        return mLastJSON;
    }
    @Override
    public String getEventName() {
        return jni.nativeGetEventName();
    }
    @Override
    public String getEventPlace() {
        return jni.nativeGetEventPlace();
    }

    public Map<Integer, Stream> getStreams() {
        // Returns the live internal map, not a copy.
        return mStreams;
    }

    @Override
    public List<? extends Channel> getChannels() {
        // A new list of the streams in the map's iteration order; changing the list does not
        // change mStreams.
        return new ArrayList<Stream>(mStreams.values());
    }

    @Override
    public int getLiveDesynchronization() {
        return jni.nativeGetLiveDesync();
    }

    @Override
    public long getBufferMinAbsoluteTimestamp() {
        return jni.nativeGetBufferMinAbsoluteTimestamp();
    }
    @Override
    public boolean isLive() {
        return jni.nativeIsLive();
    }
    @Override
    public boolean isWaiting() {
        return jni.nativeIsWaiting(0);
    }


    @Override
    public double getZoom() {
        return jni.nativeGetZoom();
    }

    @Override
    public boolean setZoom(double factor, double focal_x, double focal_y) {
        return jni.nativeSetZoom(factor, focal_x, focal_y);
    }

    @Override
    public boolean moveZoom(double dX, double dY) {
        return jni.nativeMoveZoom(dX, dY);
    }

    @Override
    public boolean resetZoom() {
        return jni.nativeResetZoom();
    }

    @Override
    public boolean setViewSize(int viewWidth, int viewHeight) {
        return jni.nativeSetViewSize(viewWidth, viewHeight);
    }


    @Override
    public int getSpeed() {
        return jni.nativeGetSpeed();
    }

    @Override
    public void setListeningIP(String listeningIP) {
        jni.nativeSetListeningIp(listeningIP);
    }

    @Override
    public void setConfiguration(String jsonConfiguration) {
        jni.nativeSetConfiguration(jsonConfiguration);
    }

    private static State stateFromInt(int v) { return State.fromInt(v); }
    private static int stateToInt(State s) { return State.toInt(s); }

    @Override
    public boolean isTooOld() {
        return jni.nativeIsPlayerTooOld();
    }

    @Override
    public boolean startRecord(String path) {
        return jni.nativeStartRecording(path);
    }

    @Override
    public boolean stopRecord() {
        return jni.nativeStopRecording();
    }

    @Override
    public boolean isConnectedToNetwork() {
        return jni.nativeIsConnectedToNetwork();
    }

    @Override
    public void setConnectedToNetwork(boolean isConnected) {
        jni.nativeSetConnectedToNetwork(isConnected);
    }

    @Override
    public void setVogoEventsProject(int projectId) {
        jni.nativeSetVogoEventsProject(projectId);
    }

    //Wifi related
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Called by MinimalWifiManager on each connectivity change; the flag goes straight to
        // native code.
        setConnectedToNetwork(isConnected);
    }





    /**
     * Class to attach UI SurfaceView to the player
     */
    private class SurfaceBinder implements SurfaceHolder.Callback {

        /**
         * The view whose surface is handed to native code for mStreamId.
         */
        private SurfaceView mSurfaceView;
        /**
         * mBoundAsked is the request from the player, mIsBounded tracks whether native code
         * currently holds the surface, and mIsCreated tracks whether the surface exists.
         */
        private boolean mBoundAsked;
        private boolean mIsBounded;
        private int mStreamId;
        private boolean mIsCreated;
        /**
         * Set after surfaceDestroyed so that later holder callbacks for this binder are ignored.
         */
        private boolean mDisableCallbacks;

        public SurfaceBinder(SurfaceView surfaceView, int streamId) {
            mBoundAsked = false;
            mIsBounded = false;
            mDisableCallbacks = false;
            mSurfaceView = surfaceView;
            mStreamId = streamId;
            // A surface that already exists produces no surfaceCreated callback, so its validity
            // is read here.
            mIsCreated = surfaceView.getHolder().getSurface().isValid();

            mSurfaceView.getHolder().addCallback(this);
            // mBoundAsked is still false here, so this call attaches nothing; bind() follows from
            // bindSurface.
            updateBind(mSurfaceView.getHeight());
        }


        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!mDisableCallbacks) {
                Log.i(LOG_TAG, "surfaceCreated");
                mIsCreated = true;
                // Attaches the surface now if a bind was already requested before the surface
                // existed.
                updateBind(mSurfaceView.getHeight());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (!mDisableCallbacks) {
                Log.i(LOG_TAG, "surfaceChanged " + width + " / " + height);
                // Passes the new height so the bound view is re-rounded to a multiple of 4 dp.
                updateBind(height);
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!mDisableCallbacks) {
                Log.i(LOG_TAG, "surfaceDestroyed");
                // Goes through the outer player so the map entry is removed as well. Because
                // mBoundAsked becomes false while mIsCreated stays true, native code receives a
                // null view.
                LitePlayer.this.unbindSurface(mStreamId);
                mDisableCallbacks = true;
            }
        }




        /**
         * The view is bound exactly when the surface exists and a bind is asked. Native code is
         * called only on a transition: the surface when becoming bound, null when leaving. The
         * size correction runs on every call while bound, including repeated surfaceChanged calls.
         */
        private void updateBind(int height) {
            boolean newBind = mIsCreated && mBoundAsked;
            //Put view object to the player
            if (!mIsBounded && newBind) {
                jni.nativeSetView(mStreamId, mSurfaceView.getHolder().getSurface());
                mIsBounded = true;
            }
            if (mIsBounded && !newBind) {
                jni.nativeSetView(mStreamId, null);
                mIsBounded = false;
            }
            if (mIsBounded) {
                correctMainScreenSize(height);
            }
        }

        private void unbind() {
            mBoundAsked = false;
            // Detaches native code from the surface before the callback is removed, while the
            // binder still tracks state.
            updateBind(mSurfaceView.getHeight());
            // A replaced binder must not hear the old view's surface being destroyed later.
            mSurfaceView.getHolder().removeCallback(this);
        }

        private void bind() {
            // Set before updateBind, so an already valid surface is attached immediately.
            mBoundAsked = true;
            updateBind(mSurfaceView.getHeight());

        }


        /**
         * Rounds the view height down to a multiple of 4 dp on the main looper. The view must have
         * layout params, since their height is overwritten on every call, even when it is
         * unchanged.
         */
        protected void correctMainScreenSize(final int height) {
            mMainLoopHandler.post(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);

                    Log.i(LOG_TAG, "DisplayMetrics : " + metrics.toString());
                    // Example with density 2.0 and height 1001 px: round(500.5) is 501 dp,
                    // rounding down gives 500 dp, and the result is 1000 px.
                    int heightDp = Math.round(height / metrics.density);
                    int newHeightDp = (heightDp / 4) * 4;
                    int newHeightPx = Math.round(newHeightDp * metrics.density);

                    ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
                    params.height = newHeightPx;
                    mSurfaceView.setLayoutParams(params);

                    if (newHeightPx != height) {
                        Log.i(LOG_TAG, " surface height corrected to be multiple of 4dp : set to " + newHeightPx + " / " + newHeightDp + "dp");
                    }
                    mSurfaceView.invalidate();
                }
            });
        }

    }


    /**
     * Timer that update some information concerning the session
     */
    private Runnable mPeriodicSessionInfoUpdater = new Runnable() {
        @Override
        public void run() {
            // Repeats every 3000 ms on the main thread until stopCoreFunctions removes it.
            updateSessionInfo();
            mMainLoopHandler.postDelayed(this, 3000);
        }
    };
}
