/* Stand-in for libVogoLive, the native VOGO live-video engine that com.braderel.coreplayer.JNILoader
 * drives. It decodes no video: it keeps the engine's state (one engine per JNILoader, held in
 * native_jni_data), answers from it and raises the engine's events through
 * JNILoader.onGenericPlayerEvent with LitePlayer's numbering.
 * A configuration JSON arrives through nativeSetConfiguration or, in any state but Stopped, as a UDP
 * datagram on <listening IP>:CONFIG_PORT (sent by stubs/java/stubs/configserver/ConfigServer.java).
 * A datagram with a "text" key is a subtitle (SubtitlesReceived), one with a "displayAsked" key a
 * document request (DisplayAsked); any other JSON object is a configuration.
 * The replay buffer starts when the engine is created; positions are epoch milliseconds. */
#include "com_braderel_coreplayer_JNILoader.h"

#include <arpa/inet.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#pragma GCC diagnostic ignored "-Wunused-parameter" /* JNI signatures carry what the stand-in needs not */

#define FN(name) JNICALL Java_com_braderel_coreplayer_JNILoader_##name
#define CONFIG_PORT 47010              /* where a listening engine hears the configuration server */
#define VIDEO_WIDTH 1280               /* size of the picture the stand-in pretends to decode */
#define VIDEO_HEIGHT 720
enum { EV_CONFIG, EV_CHANNELS, EV_STATE, EV_TOO_OLD, EV_CONTENT, EV_SUBTITLES, EV_RENDERING,
       EV_TIMEOUT, EV_CURRENT_CHANNEL, EV_SPEED, EV_POSITION, EV_RECORD_FILE, EV_PREVIEW_ENDED,
       EV_MEMORY, EV_DISPLAY };
enum { STOPPED, LISTENING, BUFFERING, RENDERING };
static const char *STATE_NAMES[] = { "Stopped", "Listening", "Buffering", "Rendering" };

typedef struct {
    pthread_mutex_t lock;      /* guards the fields below */
    pthread_mutex_t control;   /* serialises starting and stopping the listener thread */
    jobject self;              /* global ref to the JNILoader */
    int state, speed, channel, project, connected, recording, view_w, view_h;
    jlong buffer_start, pos, pos_at; /* replay position pos taken at pos_at, then moving at speed */
    jlong record_from, temp_until;
    double zoom, left, top;
    char listening_ip[64], server_ip[64];
    char *config, *subtitles, *record_path, *device, *temp_msg;
    pthread_t thread;
    int sock, listening;
    volatile int stop;
} engine;

static JavaVM *vm;
static jfieldID data_field;
static jmethodID event_method;

static jlong now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return (jlong)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static engine *eng(JNIEnv *env, jobject self) {
    return (engine *)(intptr_t)(*env)->GetLongField(env, self, data_field);
}

static void set_str(char **dst, const char *src) {
    free(*dst);
    *dst = src ? strdup(src) : NULL;
}

static char *get_str(JNIEnv *env, jstring s) { /* malloc'd copy, NULL for a null string */
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jstring new_str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

/* Raises an event on the JNILoader; on the engine's own thread a Java exception is only printed. */
static void raise_event(JNIEnv *env, engine *e, int code, const char *json) {
    if ((*env)->ExceptionCheck(env)) return;
    jstring s = new_str(env, json);
    (*env)->CallVoidMethod(env, e->self, event_method, code, s);
    (*env)->DeleteLocalRef(env, s);
}

/* ---- a minimal JSON reader: enough to find keys of an object and elements of an array ---- */
static const char *ws(const char *p) { while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++; return p; }

static const char *skip_value(const char *p) { /* end of the value at p, NULL if malformed */
    int depth = 0;
    p = ws(p);
    do {
        if (*p == '"') {
            for (p++; *p != '"'; p++) if (!*p || (*p == '\\' && !*++p)) return NULL;
            p++;
        } else if (*p == '{' || *p == '[') { depth++; p++; }
        else if (*p == '}' || *p == ']') { if (--depth < 0) return NULL; p++; }
        else if (!*p) return NULL;
        else if (depth == 0) { while (*p && !strchr(",}] \t\r\n", *p)) p++; }
        else p++;
    } while (depth > 0);
    return p;
}

static const char *json_get(const char *obj, const char *key) { /* value of a top-level key */
    const char *p = obj ? ws(obj) : NULL, *k, *v;
    size_t n = strlen(key);
    if (!p || *p++ != '{') return NULL;
    while (*(p = ws(p)) == '"') {
        if (!(k = skip_value(p)) || *(v = ws(k)) != ':') return NULL;
        v = ws(v + 1);
        if ((size_t)(k - p - 2) == n && !strncmp(p + 1, key, n)) return v;
        if (!(p = skip_value(v))) return NULL;
        if (*(p = ws(p)) == ',') p++;
    }
    return NULL;
}

static const char *json_at(const char *arr, int i) { /* i-th element of an array */
    const char *p = arr ? ws(arr) : NULL;
    if (!p || *p++ != '[') return NULL;
    for (p = ws(p); *p && *p != ']'; p = ws(p)) {
        if (i-- == 0) return p;
        if (!(p = skip_value(p))) return NULL;
        if (*(p = ws(p)) == ',') p++;
    }
    return NULL;
}

static int json_bool(const char *obj, const char *key) { const char *v = json_get(obj, key); return v && !strncmp(v, "true", 4); }
static int json_int(const char *obj, const char *key) { const char *v = json_get(obj, key); return v ? atoi(v) : 0; }

static char *json_text(const char *obj, const char *key, char *buf, size_t size) { /* a string value, escapes kept */
    const char *v = json_get(obj, key), *end = v && *v == '"' ? skip_value(v) : NULL;
    size_t n = end ? (size_t)(end - v - 2) : 0;
    if (n >= size) n = size - 1;
    memcpy(buf, end ? v + 1 : "", n);
    buf[n] = 0;
    return buf;
}

static char *json_dup(const char *v) { /* malloc'd copy of the value at v */
    const char *end = v ? skip_value(v) : NULL;
    return end ? strndup(v, end - v) : strdup("[]");
}

static const char *channel_by_id(const char *config, int id) {
    const char *c, *channels = json_get(config, "channels");
    for (int i = 0; (c = json_at(channels, i)); i++) if (json_int(c, "id") == id) return c;
    return NULL;
}

/* ---- replay position: follows live at speed 100 with no desync, stays within the buffer ---- */
static jlong position(engine *e, jlong now) {
    jlong p = e->pos + (now - e->pos_at) * e->speed / 100;
    return p > now ? now : p;
}

static void move_to(engine *e, jlong now, jlong p) {
    e->pos = p > now ? now : p < e->buffer_start ? e->buffer_start : p;
    e->pos_at = now;
}

/* ---- the configuration listener: a UDP socket on the listening IP, read by the engine's thread ---- */
static int is_object(const char *s) { /* one whole JSON object */
    const char *end = s && *ws(s) == '{' ? skip_value(s) : NULL;
    return end && !*ws(end);
}

static void set_config(JNIEnv *env, engine *e, const char *json) { /* ConfigChanged, then ChannelsChanged */
    pthread_mutex_lock(&e->lock);
    set_str(&e->config, json);
    char *channels = json_dup(json_get(json, "channels"));
    pthread_mutex_unlock(&e->lock);
    char *event = malloc(strlen(channels) + 16);
    sprintf(event, "{\"channels\":%s}", channels);
    raise_event(env, e, EV_CONFIG, json);
    raise_event(env, e, EV_CHANNELS, event);
    free(event);
    free(channels);
}

static void receive_json(JNIEnv *env, engine *e, const char *json) {
    if (!is_object(json)) return;
    if (json_get(json, "text")) {
        pthread_mutex_lock(&e->lock);
        set_str(&e->subtitles, json);
        pthread_mutex_unlock(&e->lock);
        raise_event(env, e, EV_SUBTITLES, json);
    } else if (json_get(json, "displayAsked")) {
        raise_event(env, e, EV_DISPLAY, json);
    } else {
        set_config(env, e, json);
    }
}

static void *listen_loop(void *arg) {
    engine *e = arg;
    JNIEnv *env;
    char *buf = malloc(65536);
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
    while (!e->stop) {
        struct pollfd pfd = { e->sock, POLLIN, 0 };
        struct sockaddr_in from;
        socklen_t len = sizeof from;
        if (poll(&pfd, 1, 100) <= 0) continue;
        ssize_t n = recvfrom(e->sock, buf, 65535, 0, (struct sockaddr *)&from, &len);
        if (n <= 0) continue;
        buf[n] = 0;
        pthread_mutex_lock(&e->lock);
        inet_ntop(AF_INET, &from.sin_addr, e->server_ip, sizeof e->server_ip);
        pthread_mutex_unlock(&e->lock);
        receive_json(env, e, buf);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    }
    free(buf);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_listener(engine *e) { /* control lock held */
    if (!e->listening) return;
    e->stop = 1;
    pthread_join(e->thread, NULL);
    close(e->sock);
    e->listening = 0;
}

static int start_listener(engine *e) { /* control lock held; listens in every state but Stopped */
    struct sockaddr_in addr = { .sin_family = AF_INET, .sin_port = htons(CONFIG_PORT) };
    int one = 1;
    if (e->listening || e->state == STOPPED || !e->listening_ip[0]) return 1;
    if (inet_pton(AF_INET, e->listening_ip, &addr.sin_addr) != 1) return 0;
    e->sock = socket(AF_INET, SOCK_DGRAM, 0);
    setsockopt(e->sock, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one); /* the latest listener hears */
    if (bind(e->sock, (struct sockaddr *)&addr, sizeof addr) != 0) { close(e->sock); return 0; }
    e->stop = 0;
    e->listening = pthread_create(&e->thread, NULL, listen_loop, e) == 0;
    if (!e->listening) close(e->sock);
    return e->listening;
}

/* ---- JNILoader's natives ---- */
JNIEXPORT jboolean FN(nativeClassInit)(JNIEnv *env, jclass cls) {
    data_field = (*env)->GetFieldID(env, cls, "native_jni_data", "J");
    event_method = (*env)->GetMethodID(env, cls, "onGenericPlayerEvent", "(ILjava/lang/String;)V");
    return (*env)->GetJavaVM(env, &vm) == 0 && data_field && event_method;
}

JNIEXPORT void FN(nativeInit)(JNIEnv *env, jobject self) {
    engine *e = calloc(1, sizeof *e);
    pthread_mutex_init(&e->lock, NULL);
    pthread_mutex_init(&e->control, NULL);
    e->self = (*env)->NewGlobalRef(env, self);
    e->speed = 100;
    e->zoom = 1.0;
    e->buffer_start = e->pos = e->pos_at = now_ms();
    (*env)->SetLongField(env, self, data_field, (jlong)(intptr_t)e);
}

JNIEXPORT void FN(nativeFinalize)(JNIEnv *env, jobject self) {
    engine *e = eng(env, self);
    pthread_mutex_lock(&e->control);
    stop_listener(e);
    pthread_mutex_unlock(&e->control);
    char **strs[] = { &e->config, &e->subtitles, &e->record_path, &e->device, &e->temp_msg };
    for (size_t i = 0; i < sizeof strs / sizeof *strs; i++) free(*strs[i]);
    (*env)->DeleteGlobalRef(env, e->self);
    pthread_mutex_destroy(&e->lock);
    pthread_mutex_destroy(&e->control);
    free(e);
    (*env)->SetLongField(env, self, data_field, 0);
}

JNIEXPORT jint FN(nativeGetState)(JNIEnv *env, jobject self) { return eng(env, self)->state; }

JNIEXPORT jboolean FN(nativeSetState)(JNIEnv *env, jobject self, jint state) {
    engine *e = eng(env, self);
    char event[32];
    if (state < STOPPED || state > RENDERING) return JNI_FALSE;
    pthread_mutex_lock(&e->control);
    int old = e->state, ok = 1;
    e->state = state;
    if (state == STOPPED) stop_listener(e);
    else if (!(ok = start_listener(e))) e->state = old;
    pthread_mutex_unlock(&e->control);
    if (ok && old != state) {
        sprintf(event, "{\"state\":%d}", state);
        raise_event(env, e, EV_STATE, event);
    }
    return ok;
}

JNIEXPORT jboolean FN(nativeSetListeningIp)(JNIEnv *env, jobject self, jstring ip) {
    engine *e = eng(env, self);
    char *s = get_str(env, ip);
    pthread_mutex_lock(&e->control);
    stop_listener(e);
    snprintf(e->listening_ip, sizeof e->listening_ip, "%s", s ? s : "");
    int ok = start_listener(e);
    pthread_mutex_unlock(&e->control);
    free(s);
    return ok;
}

JNIEXPORT jboolean FN(nativeSetConfiguration)(JNIEnv *env, jobject self, jstring json) {
    engine *e = eng(env, self);
    char *s = get_str(env, json);
    int ok = is_object(s);
    if (ok) set_config(env, e, s);
    free(s);
    return ok;
}

JNIEXPORT jstring FN(nativeGetChannels)(JNIEnv *env, jobject self, jboolean sdkMode) {
    engine *e = eng(env, self);
    pthread_mutex_lock(&e->lock);
    char *channels = json_dup(json_get(e->config, "channels"));
    pthread_mutex_unlock(&e->lock);
    jstring r = new_str(env, channels);
    free(channels);
    return r;
}

#define CONFIG_ANSWER(type, name, expr) \
    JNIEXPORT type FN(name)(JNIEnv *env, jobject self) { \
        engine *e = eng(env, self); char buf[256]; (void)buf; \
        pthread_mutex_lock(&e->lock); type r = expr; pthread_mutex_unlock(&e->lock); return r; }
CONFIG_ANSWER(jboolean, nativeCanReplay, json_bool(e->config, "CanReplayGlobal"))
CONFIG_ANSWER(jboolean, nativeCanRecord, json_bool(e->config, "CanRecord"))
CONFIG_ANSWER(jboolean, nativeAreStreamsSynchronized, json_bool(e->config, "SyncStreams"))
CONFIG_ANSWER(jstring, nativeGetEventName, new_str(env, json_text(e->config, "event_title", buf, sizeof buf)))
CONFIG_ANSWER(jstring, nativeGetEventPlace, new_str(env, json_text(e->config, "place", buf, sizeof buf)))
CONFIG_ANSWER(jstring, nativeGetLastSubtitlesJSON, new_str(env, e->subtitles))

/* The stand-in reads every configuration, so it is never too old for one. */
JNIEXPORT jboolean FN(nativeIsPlayerTooOld)(JNIEnv *env, jobject self) { return JNI_FALSE; }

JNIEXPORT jint FN(nativeGetCurrentChannel)(JNIEnv *env, jobject self) { return eng(env, self)->channel; }

JNIEXPORT jboolean FN(nativeSetCurrentChannel)(JNIEnv *env, jobject self, jint id) {
    engine *e = eng(env, self);
    char event[32];
    pthread_mutex_lock(&e->lock);
    int ok = channel_by_id(e->config, id) != NULL;
    if (ok) e->channel = id;
    pthread_mutex_unlock(&e->lock);
    sprintf(event, "{\"channel\":%d}", id);
    if (ok) raise_event(env, e, EV_CURRENT_CHANNEL, event);
    return ok;
}

JNIEXPORT jint FN(nativeGetSpeed)(JNIEnv *env, jobject self) { return eng(env, self)->speed; }

JNIEXPORT jboolean FN(nativeSetSpeed)(JNIEnv *env, jobject self, jint speed) {
    engine *e = eng(env, self);
    char event[32];
    if (speed < 0) return JNI_FALSE;
    pthread_mutex_lock(&e->lock);
    jlong now = now_ms();
    move_to(e, now, position(e, now));
    e->speed = speed;
    pthread_mutex_unlock(&e->lock);
    sprintf(event, "{\"speed\":%d}", speed);
    raise_event(env, e, EV_SPEED, event);
    return JNI_TRUE;
}

/* mode: 0 offset from the current position, 1 from the buffer start, 2 epoch time */
static jboolean seek_to(JNIEnv *env, engine *e, jlong time, int mode) {
    char event[64];
    pthread_mutex_lock(&e->lock);
    jlong now = now_ms(), desync = 0;
    int ok = json_bool(e->config, "CanReplayGlobal") && mode >= 0 && mode <= 2;
    if (ok) {
        move_to(e, now, mode == 0 ? position(e, now) + time : mode == 1 ? e->buffer_start + time : time);
        desync = now - e->pos;
    }
    pthread_mutex_unlock(&e->lock);
    sprintf(event, "{\"desync\":%lld}", (long long)desync);
    if (ok) raise_event(env, e, EV_POSITION, event);
    return ok;
}

JNIEXPORT jboolean FN(nativeSeek)(JNIEnv *env, jobject self, jlong offset) { return seek_to(env, eng(env, self), offset, 0); }

JNIEXPORT jboolean FN(nativeSeekEx)(JNIEnv *env, jobject self, jlong time, jboolean cumulate, jboolean snap, jint mode) {
    return seek_to(env, eng(env, self), time, mode);
}

JNIEXPORT jboolean FN(nativeBackToLive)(JNIEnv *env, jobject self) {
    engine *e = eng(env, self);
    pthread_mutex_lock(&e->lock);
    jlong now = now_ms();
    move_to(e, now, now);
    pthread_mutex_unlock(&e->lock);
    raise_event(env, e, EV_POSITION, "{\"desync\":0}");
    return JNI_TRUE;
}

static jlong desync(engine *e) {
    pthread_mutex_lock(&e->lock);
    jlong now = now_ms(), d = now - position(e, now);
    pthread_mutex_unlock(&e->lock);
    return d;
}

JNIEXPORT jint FN(nativeGetLiveDesync)(JNIEnv *env, jobject self) { return (jint)desync(eng(env, self)); }
JNIEXPORT jboolean FN(nativeIsLive)(JNIEnv *env, jobject self) { return desync(eng(env, self)) == 0; }
JNIEXPORT jint FN(nativeGetTotalDuration)(JNIEnv *env, jobject self) { return (jint)(now_ms() - eng(env, self)->buffer_start); }
JNIEXPORT jlong FN(nativeGetBufferMinAbsoluteTimestamp)(JNIEnv *env, jobject self) { return eng(env, self)->buffer_start; }
JNIEXPORT jboolean FN(nativeIsWaiting)(JNIEnv *env, jobject self, jint channel) { return eng(env, self)->state == BUFFERING; }

JNIEXPORT jboolean FN(nativeIsRecording)(JNIEnv *env, jobject self) { return eng(env, self)->recording; }

JNIEXPORT jboolean FN(nativeStartRecording)(JNIEnv *env, jobject self, jstring name) {
    engine *e = eng(env, self);
    char *path = get_str(env, name);
    pthread_mutex_lock(&e->lock);
    int ok = path && !e->recording && json_bool(e->config, "CanRecord");
    if (ok) {
        set_str(&e->record_path, path);
        e->record_from = position(e, now_ms());
        e->recording = 1;
    }
    pthread_mutex_unlock(&e->lock);
    free(path);
    return ok;
}

JNIEXPORT jboolean FN(nativeStopRecording)(JNIEnv *env, jobject self) {
    engine *e = eng(env, self);
    char *event = NULL;
    pthread_mutex_lock(&e->lock);
    FILE *f = e->recording ? fopen(e->record_path, "w") : NULL;
    if (f) {
        fprintf(f, "VogoLive stand-in recording\nchannel %d\nfrom %lld\nto %lld\n", e->channel,
                (long long)e->record_from, (long long)position(e, now_ms()));
        fclose(f);
        event = malloc(strlen(e->record_path) + 16);
        sprintf(event, "{\"Filename\":\"%s\"}", e->record_path);
    }
    int was = e->recording;
    e->recording = 0;
    pthread_mutex_unlock(&e->lock);
    if (event) raise_event(env, e, EV_RECORD_FILE, event);
    free(event);
    return was && event;
}

JNIEXPORT jboolean FN(nativeIsConnectedToNetwork)(JNIEnv *env, jobject self) { return eng(env, self)->connected; }
JNIEXPORT void FN(nativeSetConnectedToNetwork)(JNIEnv *env, jobject self, jboolean c) { eng(env, self)->connected = c; }
JNIEXPORT void FN(nativeSetVogoEventsProject)(JNIEnv *env, jobject self, jint p) { eng(env, self)->project = p; }

JNIEXPORT void FN(nativeSetDeviceInfos)(JNIEnv *env, jobject self, jstring s0, jstring s1, jstring s2,
        jstring s3, jstring s4, jstring s5, jstring s6, jstring s7, jstring s8, jint i0, jstring s9, jint i1) {
    engine *e = eng(env, self);
    jstring s[] = { s0, s1, s2, s3, s4, s5, s6, s7, s8, s9 };
    char text[1024];
    size_t n = 0;
    for (int i = 0; i < 10; i++) {
        char *c = get_str(env, s[i]);
        n += snprintf(text + n, sizeof text - n, "%s / ", c ? c : "");
        free(c);
        if (n >= sizeof text) n = sizeof text - 1;
    }
    snprintf(text + n, sizeof text - n, "%d / %d", i0, i1);
    pthread_mutex_lock(&e->lock);
    set_str(&e->device, text);
    pthread_mutex_unlock(&e->lock);
}

/* Zoom: factor over the whole picture, left/top the visible part's corner as fractions of it. */
static void clamp_zoom(engine *e) {
    double max = 1.0 - 1.0 / e->zoom;
    e->left = e->left < 0 ? 0 : e->left > max ? max : e->left;
    e->top = e->top < 0 ? 0 : e->top > max ? max : e->top;
}

JNIEXPORT jboolean FN(nativeSetZoom)(JNIEnv *env, jobject self, jdouble factor, jdouble x, jdouble y) {
    engine *e = eng(env, self);
    if (factor <= 0) return JNI_FALSE;
    double zoom = e->zoom * factor;
    zoom = zoom < 1.0 ? 1.0 : zoom > 10.0 ? 10.0 : zoom;
    e->left += x / e->zoom - x / zoom; /* the picture point under the focus stays under it */
    e->top += y / e->zoom - y / zoom;
    e->zoom = zoom;
    clamp_zoom(e);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativeMoveZoom)(JNIEnv *env, jobject self, jdouble dx, jdouble dy) {
    engine *e = eng(env, self);
    e->left += dx / e->zoom;
    e->top += dy / e->zoom;
    clamp_zoom(e);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativeResetZoom)(JNIEnv *env, jobject self) {
    engine *e = eng(env, self);
    e->zoom = 1.0;
    e->left = e->top = 0;
    return JNI_TRUE;
}

JNIEXPORT jdouble FN(nativeGetZoom)(JNIEnv *env, jobject self) { return eng(env, self)->zoom; }

JNIEXPORT jboolean FN(nativeSetViewSize)(JNIEnv *env, jobject self, jint w, jint h) {
    engine *e = eng(env, self);
    if (w <= 0 || h <= 0) return JNI_FALSE;
    e->view_w = w;
    e->view_h = h;
    return JNI_TRUE;
}

JNIEXPORT jint FN(nativeGetWidth)(JNIEnv *env, jobject self) { return VIDEO_WIDTH; }
JNIEXPORT jint FN(nativeGetHeight)(JNIEnv *env, jobject self) { return VIDEO_HEIGHT; }

/* The stand-in draws no picture, so it keeps neither the views nor the logo folder. */
JNIEXPORT void FN(nativeSetView)(JNIEnv *env, jobject self, jint index, jobject view) {}

JNIEXPORT jboolean FN(nativeSetLogoFilePath)(JNIEnv *env, jobject self, jstring path) { return JNI_TRUE; }

JNIEXPORT void FN(nativeAddTemporaryDebugMsg)(JNIEnv *env, jobject self, jstring msg, jint timeout) {
    engine *e = eng(env, self);
    char *s = get_str(env, msg);
    pthread_mutex_lock(&e->lock);
    set_str(&e->temp_msg, s);
    e->temp_until = now_ms() + timeout;
    pthread_mutex_unlock(&e->lock);
    free(s);
}

/* ---- debug text, built from the state (lock held) ---- */
static size_t add_temp_msg(engine *e, char *t, size_t n, size_t size) {
    if (n < size && e->temp_msg && now_ms() < e->temp_until) n += snprintf(t + n, size - n, "%s\n", e->temp_msg);
    return n < size ? n : size - 1;
}

JNIEXPORT jstring FN(nativeGetDebugString__)(JNIEnv *env, jobject self) {
    engine *e = eng(env, self);
    char t[2048];
    pthread_mutex_lock(&e->lock);
    jlong now = now_ms();
    size_t n = snprintf(t, sizeof t,
        "VogoLive stand-in\nstate %s, speed %d, desync %lld ms of %lld ms\n"
        "channel %d, zoom %.2f, view %dx%d\nlistening %s, server %s, network %s\n"
        "recording %s\ndevice %s\nevents project %d\n",
        STATE_NAMES[e->state], e->speed, (long long)(now - position(e, now)), (long long)(now - e->buffer_start),
        e->channel, e->zoom, e->view_w, e->view_h, e->listening ? e->listening_ip : "-",
        e->server_ip[0] ? e->server_ip : "-", e->connected ? "up" : "down",
        e->recording ? e->record_path : "no", e->device ? e->device : "-", e->project);
    add_temp_msg(e, t, n < sizeof t ? n : sizeof t - 1, sizeof t);
    pthread_mutex_unlock(&e->lock);
    return new_str(env, t);
}

/* channel: -1 the current one, 0 all, else that id; delta: seconds of statistics (0 all); options: bits */
JNIEXPORT jstring FN(nativeGetDebugString__IIII)(JNIEnv *env, jobject self, jint channel, jint delta, jint options, jint type) {
    engine *e = eng(env, self);
    char t[2048], title[64], ip[64];
    const char *c;
    pthread_mutex_lock(&e->lock);
    size_t n = snprintf(t, sizeof t, "%s, delta %d s (0: all), options %d\n", type == 3 ? "audio" : "video",
                        delta, options);
    for (int i = 0; n < sizeof t && (c = json_at(json_get(e->config, "channels"), i)); i++) {
        int id = json_int(c, "id");
        if (channel == 0 || id == (channel < 0 ? e->channel : channel))
            n += snprintf(t + n, sizeof t - n, "%c%d %s %s:%d %s\n", id == e->channel ? '*' : ' ', id,
                          json_text(c, "Title", title, sizeof title), json_text(c, "IP", ip, sizeof ip),
                          json_int(c, "Port"), STATE_NAMES[e->state]);
    }
    add_temp_msg(e, t, n < sizeof t ? n : sizeof t - 1, sizeof t);
    pthread_mutex_unlock(&e->lock);
    return new_str(env, t);
}
