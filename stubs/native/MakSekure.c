/*
 * Stand-in for the app's native library MakSekure (not served here): it implements only
 * mix.player.video.iwasp.MitUtils.LoadMakSekure.MitAdsService(), which gives the base URL of the
 * ad and version server. The URL comes from the Java system property "maksekure.base.url", else
 * from the environment variable MAKSEKURE_BASE_URL, else it is "http://localhost:8089/".
 */
#include <jni.h>
#include <stdlib.h>

#define DEFAULT_BASE_URL "http://localhost:8089/"

/* System.getProperty("maksekure.base.url"), or NULL when unset or on any error. */
static jstring property_base_url(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    if (get_property == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, "maksekure.base.url");
    if (key == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jobject value = (*env)->CallStaticObjectMethod(env, system, get_property, key);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    if (value != NULL && (*env)->GetStringLength(env, (jstring) value) == 0) {
        (*env)->DeleteLocalRef(env, value);
        return NULL;
    }
    return (jstring) value;
}

JNIEXPORT jstring JNICALL
Java_mix_player_video_iwasp_MitUtils_LoadMakSekure_MitAdsService(JNIEnv *env, jobject self)
{
    (void) self;
    jstring value = property_base_url(env);
    if (value != NULL)
        return value;
    const char *from_env = getenv("MAKSEKURE_BASE_URL");
    if (from_env != NULL && from_env[0] != '\0')
        return (*env)->NewStringUTF(env, from_env);
    return (*env)->NewStringUTF(env, DEFAULT_BASE_URL);
}
