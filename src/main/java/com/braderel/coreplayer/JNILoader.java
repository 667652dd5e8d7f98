/*
 * Wraps a native media player behind Java native methods. Loading the class loads two native
 * libraries and then runs nativeClassInit. Each instance keeps an opaque native handle in
 * native_jni_data and forwards player events through onGenericPlayerEvent to the CallBackInterface
 * given at construction. Most control calls report success as a boolean, while channel lists,
 * configuration and debug data come back as strings.
 */
package com.braderel.coreplayer;

public class JNILoader {
    // Handle to native player data, read and written by the native library
    private long native_jni_data;
    /**
     * This callback is fixed at construction and receives every event passed to
     * onGenericPlayerEvent.
     */
    private CallBackInterface m_cb;

    /**
     * A player event arrives as an integer code plus a message string.
     */
    public interface CallBackInterface {
        public void onGenericPlayerEvent(int eventCode, String eventMessage);
    }

    static {
        // gstreamer_android is loaded before VogoLive, and nativeClassInit runs only after both. A
        // native method can be bound only once its library is loaded, so if either load fails the
        // static initializer throws and the class cannot be used.
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("VogoLive");
        nativeClassInit();
    }

    public JNILoader(CallBackInterface cb) {
        m_cb = cb;
    }

    /**
     * Forwards the code and message unchanged to the constructor's callback. A null callback makes
     * this throw NullPointerException.
     */
    public void onGenericPlayerEvent(int eventCode, String eventMessage) {
        m_cb.onGenericPlayerEvent(eventCode, eventMessage);
    }

    private native static boolean nativeClassInit();

    public native void nativeSetVogoEventsProject(int VogoEventsProject);

    public native void nativeInit();

    public native void nativeFinalize();

    public native int nativeGetState();

    public native boolean nativeSetState(int state);

    public native boolean nativeIsLive();

    public native boolean nativeIsRecording();

    public native boolean nativeIsWaiting(int channel);

    public native int nativeGetSpeed();

    /** true or false : success */
    public native boolean nativeBackToLive();

    public native boolean nativeCanReplay();

    public native boolean nativeCanRecord();

    public native boolean nativeIsConnectedToNetwork();

    public native void nativeSetConnectedToNetwork(boolean connected);

    public native long nativeGetBufferMinAbsoluteTimestamp();

    /** true or false : success */
    public native boolean nativeSeek(long time);

    /** true or false : success */
    public native boolean nativeSetSpeed(int speed);

    public native int nativeGetCurrentChannel();

    /** true or false : success */
    public native boolean nativeSetCurrentChannel(int channel);

    /** returns channels in JSON */
    public native String nativeGetChannels(boolean sdkMode);

    /**
     * This Java overload calls the native version with sdkMode set to true, so nativeGetChannels()
     * and nativeGetChannels(true) return the same result.
     */
    public String nativeGetChannels() {
        return nativeGetChannels(true);
    } // Java overloading...

    public native boolean nativeStartRecording(String name);

    public native boolean nativeStopRecording();

    /**
     * All of these values go to native code in one call. The arguments are positional, so swapping
     * two String parameters would not be caught by the compiler.
     */
    public native void nativeSetDeviceInfos(String DeviceId,
            String deviceModel, String OSType, String OSVersion,
            String AppVersion, String BSSID, String uuid, String CurIP,
            String ServerIP, int ServerPort, String BundleVersion,
            int BundleRevision);

    /**
     * Zoom takes a coefficient plus left and top offsets. nativeMoveZoom changes only the offsets,
     * and nativeResetZoom undoes both.
     */
    public native boolean nativeSetZoom(double zoomCoeff, double leftCoeff,
            double topCoeff);

    public native boolean nativeMoveZoom(double leftCoeff, double topCoeff);

    public native boolean nativeResetZoom();

    public native double nativeGetZoom();

    public native String nativeGetLogoFilePath();

    public native boolean nativeSetLogoFilePath(String fileName);

    // helper
    public native boolean nativeAreStreamsSynchronized();

    /** returns debug info */
    public native String nativeGetDebugString();

    /**
     * returns debug info
     * 
     * @param channel
     *            -1 -> currently selected channel, 0 -> all channels,
     *            otherwise -> channel with given index
     * @param delta
     *            0, 1, 10 or 100
     * @param options
     *            0, 1, 2 or 4
     */
    public native String nativeGetDebugString(int channel, int delta,
            int options, int type);

    public native boolean nativeIsPlayerTooOld();

    public native boolean nativeIsPlayerOldButCompatible();

    public native String nativeGetListeningIp();

    public native boolean nativeSetListeningIp(String ip);

    public native String nativeGetEventName();

    public native String nativeGetEventPlace();

    public native String nativeGetConfigJSON();

    public native boolean nativeSetConfiguration(String json);

    public native String nativeGetServerIp();

    public native void nativeAddTemporaryDebugMsg(String msg, int timeout);

    public native String nativeGetLastSubtitlesJSON();

    public native int nativeGetWidth();

    public native int nativeGetHeight();

    public native boolean nativeSetViewSize(int width, int height);

    public native void nativeSetView(int index, Object view);

    public native Object nativeGetView(int index);

    /**
     * An extended form of nativeSeek that takes extra keyframe, snap and flag controls alongside
     * the time.
     */
    public native boolean nativeSeekEx(long time, boolean seekKeyUnit,
            boolean snap, int flags);

    public native int nativeGetTotalDuration();

    public native int nativeGetLiveDesync();
}
