/*
 * Stand-in for liblxGesture, the hand-gesture detector behind com.ixviVan.lxGesture.
 * The maker's library checks the LXLIB_SIGKEY licence key in ntvCreate; that check can't be
 * reproduced here and no key exists, so ntvCreate refuses every key (engine 0), and the detect
 * calls, given engine 0, find no hand sign (an empty list).
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_ixviVan_lxGesture_ntvCreate(JNIEnv *env, jobject thiz, jstring pModel,
        jstring pParm, jstring rModel, jstring rParm, jstring sigKey) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixviVan_lxGesture_ntvDestroy(JNIEnv *env, jobject thiz, jlong ckey) {
}

static jobject noBoxes(JNIEnv *env) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectRgba(JNIEnv *env, jobject thiz, jlong ckey, jintArray pixels, jint w, jint h) {
    return noBoxes(env);
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectBgra(JNIEnv *env, jobject thiz, jlong ckey, jintArray pixels, jint w, jint h) {
    return noBoxes(env);
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectYuv420P(JNIEnv *env, jobject thiz, jlong ckey, jbyteArray data, jint w, jint h) {
    return noBoxes(env);
}

JNIEXPORT void JNICALL Java_com_ixviVan_lxGesture_ntvSetThreshold(JNIEnv *env, jobject thiz, jlong ckey, jfloat t1, jfloat t2) {
}
