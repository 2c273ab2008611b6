/*
 * Stand-in for the WiFi camera's native SDK library liblxPro (the camera and its maker's code): plain C (JNI)
 * implementing the native methods of com.briviLio.lxPro that the app calls.
 *
 * Which device answers is the Java system property fpv.device, read at each Connect:
 *   camera  this camera answers: lgCntStateCbk(1), then lgCntStateCbk(5) (connected);
 *   uav     the UAV answers (stubs/java/com/example/sdk/UAVSDK.java): this camera gives 1, then 0;
 *   none    (default) nothing answers: 1, then 0.
 * While the stream is on (StPlay .. StStop) it delivers through lgStreamCbk 10 pictures a second: FrameType 2,
 * planar YUV 4:2:0 of 640x360, a grey ramp with a moving white bar.
 * Every frame the app forwards (DataForward) is appended as one line of lower-case hex to the file named by the
 * system property fpv.device.frames (default target/device-frames.txt).
 * StartUpdateFw(path) reads the file and reports lgUpdateFwCbk(0, 0), (1, 0.1 .. 1), then (2, 1); errors:
 * -1 not connected, -2 file unreadable, -3 busy. SetCfg (the WiFi name or password) answers 0 while connected.
 * Key and KID functions return distinct names and numbers.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define W 640
#define H 360

typedef struct {
    jobject pro;
    pthread_t link, fw;
    volatile int running, state, streaming, upgrading;
    int linked, fwStarted, answers;
    char fwPath[1024];
} Dev;

static JavaVM *vm;
static jclass frameCls;
static jmethodID cntCbk, streamCbk, fwCbk, frameNew;
static jfieldID fW, fH, fType, fBuf, fPts, fNum, fRate;

static void prop(JNIEnv *env, const char *name, const char *def, char *out, size_t n) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name),
            (*env)->NewStringUTF(env, def));
    const char *s = (*env)->GetStringUTFChars(env, v, NULL);
    snprintf(out, n, "%s", s);
    (*env)->ReleaseStringUTFChars(env, v, s);
}

static void done(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void setState(JNIEnv *env, Dev *d, int s) {
    d->state = s;
    (*env)->CallVoidMethod(env, d->pro, cntCbk, s);
    done(env);
}

static void picture(JNIEnv *env, Dev *d, int n) {
    jbyteArray buf = (*env)->NewByteArray(env, W * H * 3 / 2);
    jbyte *p = (*env)->GetByteArrayElements(env, buf, NULL);
    int bar = n * 8 % W;
    for (int y = 0; y < H; y++)
        for (int x = 0; x < W; x++)
            p[y * W + x] = (jbyte) (x >= bar && x < bar + 32 ? 235 : 16 + x * 200 / W);
    memset(p + W * H, 128, W * H / 2);
    (*env)->ReleaseByteArrayElements(env, buf, p, 0);
    jobject f = (*env)->NewObject(env, frameCls, frameNew);
    (*env)->SetIntField(env, f, fW, W);
    (*env)->SetIntField(env, f, fH, H);
    (*env)->SetIntField(env, f, fType, 2);
    (*env)->SetObjectField(env, f, fBuf, buf);
    (*env)->SetLongField(env, f, fPts, n * 100LL);
    (*env)->SetIntField(env, f, fNum, n);
    (*env)->SetIntField(env, f, fRate, 10);
    (*env)->CallVoidMethod(env, d->pro, streamCbk, f);
    done(env);
    (*env)->DeleteLocalRef(env, f);
    (*env)->DeleteLocalRef(env, buf);
}

static void *linkRun(void *arg) {
    Dev *d = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    setState(env, d, 1);
    usleep(50000);
    if (d->answers && d->running) {
        setState(env, d, 5);
        for (int n = 0; d->running; n++) {
            if (d->streaming)
                picture(env, d, n);
            usleep(100000);
        }
    }
    d->running = 0;
    d->streaming = 0;
    setState(env, d, 0);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void *fwRun(void *arg) {
    Dev *d = arg;
    JNIEnv *env;
    char chunk[4096];
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    FILE *f = fopen(d->fwPath, "rb");
    long size = 0, sent = 0;
    if (f) {
        fseek(f, 0, SEEK_END);
        size = ftell(f);
        fseek(f, 0, SEEK_SET);
    }
    (*env)->CallVoidMethod(env, d->pro, fwCbk, 0, 0.0f);
    for (int i = 1; i <= 10 && d->upgrading && f; i++) {
        long part = size * i / 10;
        while (sent < part) {
            size_t r = fread(chunk, 1, part - sent < (long) sizeof chunk ? part - sent : sizeof chunk, f);
            if (r == 0) break;
            sent += r;
        }
        usleep(30000);
        (*env)->CallVoidMethod(env, d->pro, fwCbk, 1, i / 10.0f);
        done(env);
    }
    if (f) fclose(f);
    if (d->upgrading)
        (*env)->CallVoidMethod(env, d->pro, fwCbk, 2, 1.0f);
    done(env);
    d->upgrading = 0;
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_briviLio_lxPro_##name
#define DEV ((Dev *) (intptr_t) c)

FN(jlong, ntvCreate)(JNIEnv *env, jobject thiz, jstring dir) {
    (*env)->GetJavaVM(env, &vm);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    cntCbk = (*env)->GetMethodID(env, cls, "lgCntStateCbk", "(I)V");
    streamCbk = (*env)->GetMethodID(env, cls, "lgStreamCbk", "(Lcom/briviLio/lxPro$lgFrameInFo;)V");
    fwCbk = (*env)->GetMethodID(env, cls, "lgUpdateFwCbk", "(IF)V");
    jclass fc = (*env)->FindClass(env, "com/briviLio/lxPro$lgFrameInFo");
    frameCls = (*env)->NewGlobalRef(env, fc);
    frameNew = (*env)->GetMethodID(env, fc, "<init>", "()V");
    fW = (*env)->GetFieldID(env, fc, "W", "I");
    fH = (*env)->GetFieldID(env, fc, "H", "I");
    fType = (*env)->GetFieldID(env, fc, "FrameType", "I");
    fBuf = (*env)->GetFieldID(env, fc, "FrameBuf", "[B");
    fPts = (*env)->GetFieldID(env, fc, "Pts", "J");
    fNum = (*env)->GetFieldID(env, fc, "FrameNum", "I");
    fRate = (*env)->GetFieldID(env, fc, "FrameRate", "I");
    Dev *d = calloc(1, sizeof(Dev));
    d->pro = (*env)->NewGlobalRef(env, thiz);
    return (jlong) (intptr_t) d;
}

FN(jint, ntvConnectInt)(JNIEnv *env, jobject o, jlong c, jint index) {
    Dev *d = DEV;
    char who[32];
    if (d->running)
        return 0;
    if (d->linked)
        pthread_join(d->link, NULL);
    prop(env, "fpv.device", "none", who, sizeof who);
    d->answers = strcmp(who, "camera") == 0;
    d->running = 1;
    d->linked = 1;
    pthread_create(&d->link, NULL, linkRun, d);
    return 0;
}

FN(jint, ntvDisConnect)(JNIEnv *env, jobject o, jlong c) {
    Dev *d = DEV;
    d->running = 0;
    if (d->linked)
        pthread_join(d->link, NULL);
    d->linked = 0;
    return 0;
}

FN(jint, ntvCntState)(JNIEnv *env, jobject o, jlong c) { return DEV->state; }
FN(jint, ntvStPlay)(JNIEnv *env, jobject o, jlong c, jint index) { DEV->streaming = DEV->state == 5; return DEV->streaming ? 0 : -1; }
FN(jint, ntvStStop)(JNIEnv *env, jobject o, jlong c) { DEV->streaming = 0; return 0; }

FN(jint, ntvDataForward)(JNIEnv *env, jobject o, jlong c, jbyteArray data, jint size) {
    char path[1024];
    if (DEV->state != 5 || data == NULL)
        return -1;
    jsize n = (*env)->GetArrayLength(env, data);
    if (size < n) n = size;
    prop(env, "fpv.device.frames", "target/device-frames.txt", path, sizeof path);
    FILE *f = fopen(path, "a");
    if (!f)
        return -1;
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    for (int i = 0; i < n; i++)
        fprintf(f, "%02x", p[i] & 0xff);
    fputc('\n', f);
    fclose(f);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return n;
}

FN(jint, ntvStartUpdateFw)(JNIEnv *env, jobject o, jlong c, jstring path) {
    Dev *d = DEV;
    if (d->state != 5)
        return -1;
    if (d->upgrading)
        return -3;
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(d->fwPath, sizeof d->fwPath, "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    if (access(d->fwPath, R_OK) != 0)
        return -2;
    if (d->fwStarted)
        pthread_join(d->fw, NULL);
    d->upgrading = 1;
    d->fwStarted = 1;
    pthread_create(&d->fw, NULL, fwRun, d);
    return 0;
}

FN(void, ntvStopUpdateFw)(JNIEnv *env, jobject o, jlong c) { DEV->upgrading = 0; }

FN(jint, ntvSetCfg)(JNIEnv *env, jobject o, jlong c, jstring json) { return DEV->state == 5 ? 0 : -1; }

FN(jstring, ntvGetEidInFo)(JNIEnv *env, jclass c, jint eid) {
    return (*env)->NewStringUTF(env, eid == 0 ? "ok" : eid == -1 ? "not connected"
            : eid == -2 ? "file unreadable" : eid == -3 ? "busy" : "unknown");
}

/* Key and KID functions. */
#define KEY(name, text) FN(jstring, name)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, text); }
#define KID(name, id) FN(jint, name)(JNIEnv *env, jclass c) { return id; }
KEY(ntvkeyCmd, "cmd") KEY(ntvkeyWiFiApSsid, "apssid") KEY(ntvkeyWiFiApPwd, "appwd")
KID(ntvDevCbkId, 3) KEY(ntvkeyDevCbkPic, "pic") KEY(ntvkeyDevCbkRec, "rec") KID(ntvStCfgId, 4)
