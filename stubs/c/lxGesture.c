/*
 * Stand-in for liblxGesture, the hand-gesture detector behind com.ixviVan.lxGesture.
 * ntvCreate gives an engine only when the four model files it is given can be read (the
 * LXLIB_SIGKEY it gets is not checked here). Each Detect on a frame reports the hand sign that
 * the run chooses with the Java system property "fpv.gesture": "ok", "palm" or "yes"
 * (classname 1, 2, 3), as one box in the middle of the frame; no setting, no box.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jboolean marks;
} Engine;

static int readable(JNIEnv *env, jstring path) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_ixviVan_lxGesture_ntvCreate(JNIEnv *env, jobject thiz, jstring pModel,
        jstring pParm, jstring rModel, jstring rParm, jstring sigKey) {
    if (!readable(env, pModel) || !readable(env, pParm) || !readable(env, rModel) || !readable(env, rParm)) return 0;
    return (jlong) (intptr_t) calloc(1, sizeof(Engine));
}

JNIEXPORT void JNICALL Java_com_ixviVan_lxGesture_ntvDestroy(JNIEnv *env, jobject thiz, jlong ckey) {
    free((Engine *) (intptr_t) ckey);
}

/* classname of the chosen sign, 0 for none */
static int chosenSign(JNIEnv *env) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "fpv.gesture"));
    if (value == NULL) return 0;
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    int sign = strcmp(v, "ok") == 0 ? 1 : strcmp(v, "palm") == 0 ? 2 : strcmp(v, "yes") == 0 ? 3 : 0;
    (*env)->ReleaseStringUTFChars(env, value, v);
    return sign;
}

static jobject detect(JNIEnv *env, jlong ckey, jarray data, jint w, jint h) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    int sign = chosenSign(env);
    if (ckey == 0 || data == NULL || w <= 0 || h <= 0 || sign == 0) return list;
    jclass boxClass = (*env)->FindClass(env, "com/ixviVan/lxGesture$lxBox");
    jobject box = (*env)->NewObject(env, boxClass, (*env)->GetMethodID(env, boxClass, "<init>", "(FFFFFI)V"),
            w / 3.0f, h / 3.0f, w / 3.0f, h / 3.0f, 0.95f, sign);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"), box);
    return list;
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectRgba(JNIEnv *env, jobject thiz, jlong ckey, jintArray pixels, jint w, jint h) {
    return detect(env, ckey, pixels, w, h);
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectBgra(JNIEnv *env, jobject thiz, jlong ckey, jintArray pixels, jint w, jint h) {
    return detect(env, ckey, pixels, w, h);
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectYuv420P(JNIEnv *env, jobject thiz, jlong ckey, jbyteArray data, jint w, jint h) {
    return detect(env, ckey, data, w, h);
}

JNIEXPORT void JNICALL Java_com_ixviVan_lxGesture_ntvSetIsMarks(JNIEnv *env, jobject thiz, jlong ckey, jboolean marks) {
    if (ckey != 0) ((Engine *) (intptr_t) ckey)->marks = marks;
}

JNIEXPORT jboolean JNICALL Java_com_ixviVan_lxGesture_ntvIsMarks(JNIEnv *env, jobject thiz, jlong ckey) {
    return ckey != 0 && ((Engine *) (intptr_t) ckey)->marks;
}

/* The chosen sign is reported whatever the thresholds. */
JNIEXPORT void JNICALL Java_com_ixviVan_lxGesture_ntvSetThreshold(JNIEnv *env, jobject thiz, jlong ckey, jfloat t1, jfloat t2) {
}
