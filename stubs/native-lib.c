/*
 * Stand-in for the app's native library (libnative-lib): FireBaseInitializeApp.StringADMobCode()
 * returns the app's ad ids joined by "::". The real ids are the app's own hidden code; this
 * returns seven placeholder parts. scripts/android-build.sh builds it with gcc for this machine.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_norvonix_battery_alarm_vs_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject app) {
    return (*env)->NewStringUTF(env, "pub-placeholder::app-placeholder::banner-placeholder::"
            "banner-rectangle-placeholder::interstitial-placeholder::native-placeholder::"
            "app-open-placeholder");
}
