/*
 * Stand-in for the camera SDK's codec library liblxffmpeg (the maker's build of FFmpeg): com.briviLio.lxPro and
 * lgAVPlayer load it before their own library and call nothing of it, so it is empty.
 */
#include <jni.h>
