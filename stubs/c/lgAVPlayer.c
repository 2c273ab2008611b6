/*
 * Stand-in for liblgAVPlayer, the maker's native video player behind com.briviLio.lgAVPlayer.
 * The maker's library checks the LXLIB_SIGKEY licence key in ntvPlayInit; that check can't be
 * reproduced here and no key exists, so ntvPlayInit refuses every key (handle 0). Every other
 * call given handle 0 answers as for a failed player: starting reports the Error state (ordinal
 * of lgAVPlayer.Ste) through lgCallbacAVPlayerSate and returns -1, the state is Error, times and
 * sizes are 0, and no frame is ever delivered. ntvYuv420ToArbg32 converts planar YUV 4:2:0.
 */
#include <jni.h>
#include <stdlib.h>

enum { SteNil, SteError };

JNIEXPORT jlong JNICALL Java_com_briviLio_lgAVPlayer_ntvPlayInit(JNIEnv *env, jobject thiz, jstring aKey) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_briviLio_lgAVPlayer_ntvPlayRelease(JNIEnv *env, jobject thiz, jlong h) {
}

JNIEXPORT jint JNICALL Java_com_briviLio_lgAVPlayer_ntvStartPlay(JNIEnv *env, jobject thiz, jlong h, jboolean useEx,
        jint channelId, jint stream, jstring path) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, "lgCallbacAVPlayerSate", "(JI)V");
    (*env)->CallVoidMethod(env, thiz, m, h, (jint) SteError);
    (*env)->DeleteLocalRef(env, cls);
    return -1;
}

JNIEXPORT void JNICALL Java_com_briviLio_lgAVPlayer_ntvStopPlay(JNIEnv *env, jobject thiz, jlong h) {
}

JNIEXPORT jint JNICALL Java_com_briviLio_lgAVPlayer_ntvPlayState(JNIEnv *env, jobject thiz, jlong h) {
    return SteError;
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
