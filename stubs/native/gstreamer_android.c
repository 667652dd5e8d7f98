/* Stand-in for libgstreamer_android, the GStreamer runtime that JNILoader loads before the engine.
 * The engine stand-in (vogolive.c) needs nothing from it, so the library holds only this marker. */
int gstreamer_android_stand_in = 1;
