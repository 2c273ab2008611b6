/*
 * Stand-in for liblgAVPlayer, the maker's native video player behind com.briviLio.lgAVPlayer.
 * It plays a Motion-JPEG file (JPEG pictures one after another): on its own thread it hands each
 * picture to lgCallbacAVPlayerStream as a JPEG frame (stream 0) every 40 ms (25 fps), and reports
 * the states Open, Start, Pause, Stop and Error (ordinals of lgAVPlayer.Ste) through
 * lgCallbacAVPlayerSate. Pause, continue, seek, time, size and duration follow the frames played.
 * The LXLIB_SIGKEY it gets is not checked here. ntvYuv420ToArbg32 converts planar YUV 4:2:0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

enum { SteNil, SteError, SteOpen, SteStart, StePause, SteStop };
#define FRAME_MS 40

typedef struct {
    JavaVM *vm;
    jobject player;
    pthread_t thread;
    int threadRunning;
    volatile int running, paused, state;
    volatile long cur, seek;
    unsigned char *data;
    long *offsets;
    long count;
    int width, height;
} Player;

static void reportState(JNIEnv *env, Player *p, int state) {
    p->state = state;
    jclass cls = (*env)->GetObjectClass(env, p->player);
    jmethodID m = (*env)->GetMethodID(env, cls, "lgCallbacAVPlayerSate", "(JI)V");
    (*env)->CallVoidMethod(env, p->player, m, (jlong) (intptr_t) p, (jint) state);
    (*env)->DeleteLocalRef(env, cls);
}

static void *playLoop(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    (*p->vm)->AttachCurrentThread(p->vm, (void **) &env, NULL);
    jclass cls = (*env)->GetObjectClass(env, p->player);
    jmethodID m = (*env)->GetMethodID(env, cls, "lgCallbacAVPlayerStream", "(J[BIII)V");
    reportState(env, p, SteStart);
    while (p->running) {
        if (p->seek >= 0) { p->cur = p->seek; p->seek = -1; }
        if (p->paused) { usleep(10000); continue; }
        if (p->cur >= p->count) break;
        long start = p->offsets[p->cur], len = p->offsets[p->cur + 1] - start;
        jbyteArray frame = (*env)->NewByteArray(env, (jsize) len);
        (*env)->SetByteArrayRegion(env, frame, 0, (jsize) len, (jbyte *) p->data + start);
        (*env)->CallVoidMethod(env, p->player, m, (jlong) (intptr_t) p, frame, 0, p->width, p->height);
        (*env)->DeleteLocalRef(env, frame);
        p->cur++;
        usleep(FRAME_MS * 1000);
    }
    if (p->running) reportState(env, p, SteStop);
    (*env)->DeleteLocalRef(env, cls);
    (*p->vm)->DetachCurrentThread(p->vm);
    return NULL;
}

static void stopPlay(JNIEnv *env, Player *p) {
    int wasPlaying = p->threadRunning && p->state != SteStop;
    p->running = 0;
    if (p->threadRunning) pthread_join(p->thread, NULL);
    p->threadRunning = 0;
    free(p->data);
    free(p->offsets);
    p->data = NULL;
    p->offsets = NULL;
    p->count = p->cur = 0;
    if (wasPlaying) reportState(env, p, SteStop);
}

/* size from the first picture's start-of-frame segment */
static void readSize(Player *p) {
    const unsigned char *d = p->data;
    long pos = 2, end = p->offsets[1];
    while (pos + 9 < end && d[pos] == 0xFF) {
        int marker = d[pos + 1], seg = (d[pos + 2] << 8) | d[pos + 3];
        if (marker >= 0xC0 && marker <= 0xC3) {
            p->height = (d[pos + 5] << 8) | d[pos + 6];
            p->width = (d[pos + 7] << 8) | d[pos + 8];
            return;
        }
        pos += 2 + seg;
    }
}

JNIEXPORT jlong JNICALL Java_com_briviLio_lgAVPlayer_ntvPlayInit(JNIEnv *env, jobject thiz, jstring aKey) {
    Player *p = calloc(1, sizeof(Player));
    (*env)->GetJavaVM(env, &p->vm);
    p->player = (*env)->NewGlobalRef(env, thiz);
    p->seek = -1;
    return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL Java_com_briviLio_lgAVPlayer_ntvPlayRelease(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    if (p == NULL) return;
    stopPlay(env, p);
    (*env)->DeleteGlobalRef(env, p->player);
    free(p);
}

JNIEXPORT jint JNICALL Java_com_briviLio_lgAVPlayer_ntvStartPlay(JNIEnv *env, jobject thiz, jlong h, jboolean useEx,
        jint channelId, jint stream, jstring path) {
    Player *p = (Player *) (intptr_t) h;
    if (p == NULL) return -1;
    stopPlay(env, p);
    if (path == NULL) { reportState(env, p, SteError); return -1; }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (f == NULL) { reportState(env, p, SteError); return -2; }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    p->data = malloc(size > 0 ? size : 1);
    size = (long) fread(p->data, 1, size > 0 ? size : 0, f);
    fclose(f);
    p->offsets = malloc(sizeof(long) * (size / 3 + 2));
    for (long i = 0; i + 2 < size; i++) {
        if (p->data[i] == 0xFF && p->data[i + 1] == 0xD8 && p->data[i + 2] == 0xFF) p->offsets[p->count++] = i;
    }
    p->offsets[p->count] = size;
    if (p->count == 0) { stopPlay(env, p); reportState(env, p, SteError); return -3; }
    readSize(p);
    p->cur = 0;
    p->seek = -1;
    p->paused = 0;
    p->running = 1;
    reportState(env, p, SteOpen);
    p->threadRunning = pthread_create(&p->thread, NULL, playLoop, p) == 0;
    return p->threadRunning ? 0 : -4;
}

JNIEXPORT void JNICALL Java_com_briviLio_lgAVPlayer_ntvStopPlay(JNIEnv *env, jobject thiz, jlong h) {
    if (h != 0) stopPlay(env, (Player *) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_briviLio_lgAVPlayer_ntvPausePlay(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    if (p == NULL || p->state != SteStart) return;
    p->paused = 1;
    reportState(env, p, StePause);
}

JNIEXPORT void JNICALL Java_com_briviLio_lgAVPlayer_ntvContinuePlay(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    if (p == NULL || p->state != StePause) return;
    p->paused = 0;
    reportState(env, p, SteStart);
}

JNIEXPORT jint JNICALL Java_com_briviLio_lgAVPlayer_ntvPlayState(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    return p == NULL ? SteNil : p->state;
}

JNIEXPORT void JNICALL Java_com_briviLio_lgAVPlayer_ntvSeekTimeMs(JNIEnv *env, jobject thiz, jlong h, jdouble timems) {
    Player *p = (Player *) (intptr_t) h;
    if (p == NULL || p->count == 0) return;
    long i = (long) (timems / FRAME_MS);
    p->seek = i < 0 ? 0 : i >= p->count ? p->count - 1 : i;
}

JNIEXPORT jlong JNICALL Java_com_briviLio_lgAVPlayer_ntvGetCurTimeMs(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    return p == NULL ? 0 : (jlong) p->cur * FRAME_MS;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lgAVPlayer_ntvGetHeight(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    return p == NULL ? 0 : p->height;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lgAVPlayer_ntvGetWidth(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    return p == NULL ? 0 : p->width;
}

JNIEXPORT jlong JNICALL Java_com_briviLio_lgAVPlayer_ntvGetDurTimeMs(JNIEnv *env, jobject thiz, jlong h) {
    Player *p = (Player *) (intptr_t) h;
    return p == NULL ? 0 : (jlong) p->count * FRAME_MS;
}

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

JNIEXPORT jintArray JNICALL Java_com_briviLio_lgAVPlayer_ntvYuv420ToArbg32(JNIEnv *env, jobject thiz, jbyteArray yuv,
        jint w, jint h) {
    if (yuv == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, yuv) < w * h * 3 / 2) return NULL;
    jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
    const unsigned char *y = (unsigned char *) in, *u = y + w * h, *v = u + (w / 2) * (h / 2);
    jint *out = malloc(sizeof(jint) * w * h);
    for (int j = 0; j < h; j++) {
        for (int i = 0; i < w; i++) {
            int c = y[j * w + i] - 16, d = u[(j / 2) * (w / 2) + i / 2] - 128, e = v[(j / 2) * (w / 2) + i / 2] - 128;
            int r = clamp((298 * c + 409 * e + 128) >> 8), g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8),
                b = clamp((298 * c + 516 * d + 128) >> 8);
            out[j * w + i] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
    jintArray result = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, result, 0, w * h, out);
    free(out);
    return result;
}
