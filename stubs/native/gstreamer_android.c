/* Stand-in for libgstreamer_android, the GStreamer runtime that JNILoader loads before the engine.
 * The engine stand-in (vogolive.c) needs nothing from it, so the library is empty. */
