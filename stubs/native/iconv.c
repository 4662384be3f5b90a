/*
 * Stand-in for the native library "iconv" that CameraActivity loads in a static block
 * (System.loadLibrary("iconv")); on Android it was the character-set library used by ZBar's native
 * scanner. The Java stand-in of ZBar (stubs/net/sourceforge/zbar) needs no native code, so this is an
 * empty JNI library: it only lets System.loadLibrary("iconv") succeed on the JVM.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	return JNI_VERSION_1_6;
}
