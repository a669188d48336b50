/*
 * Stand-in for the device's libaaudiohelper (its AAudio player and recorder): the JNI methods of
 * IAAudioPlayback and IAAudioRecord keep plain state (a stream created or not, silence on or off)
 * and open no audio device.
 */
#include <jni.h>

static int playback_created;
static int playback_silence;
static int record_created;

/* Opens the player stream; false when one is already open. */
JNIEXPORT jboolean JNICALL
Java_com_sec_android_app_audiocoredebug_IAAudioPlayback_create(JNIEnv *env, jclass clazz,
        jboolean usePVStream, jboolean useVolControl)
{
    if (playback_created)
        return JNI_FALSE;
    playback_created = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_sec_android_app_audiocoredebug_IAAudioPlayback_delete(JNIEnv *env, jclass clazz)
{
    playback_created = 0;
}

JNIEXPORT void JNICALL
Java_com_sec_android_app_audiocoredebug_IAAudioPlayback_setSilence(JNIEnv *env, jclass clazz,
        jboolean isSilence)
{
    playback_silence = isSilence ? 1 : 0;
}

/* Opens the recorder stream; false when one is already open. */
JNIEXPORT jboolean JNICALL
Java_com_sec_android_app_audiocoredebug_IAAudioRecord_create(JNIEnv *env, jclass clazz)
{
    if (record_created)
        return JNI_FALSE;
    record_created = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_sec_android_app_audiocoredebug_IAAudioRecord_delete(JNIEnv *env, jclass clazz)
{
    record_created = 0;
}
