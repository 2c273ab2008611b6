/*
 * Stand-in for libopencv_java4 (OpenCV's Java library), which com.ixviVan.lxGesture loads before
 * liblxGesture. The app calls none of its functions; the library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
