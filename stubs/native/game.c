/*
 * Stand-in for the native game library "game" (the C++ game on the Cocos2d-x engine), absent here.
 * It implements every Java native method of the project. Each call into the game prints one line:
 * the Java callback name (Cocos2dxGLSurfaceView's, or the native's own name for the others) and its
 * arguments in parentheses, separated by ", " (strings as is, with line breaks written as \n;
 * byte[] as "<count>:<UTF-8 text>"; floats %g), to standard output and, when the environment
 * variable GAME_NATIVE_LOG names a file, appends it there too. The getters answer the Java system
 * property game.<name>, else an environment variable, else a plain default.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------- output */

typedef struct { char *data; size_t len, cap; } Line;

static void put(Line *l, const char *s, size_t n) {
    if (l->len + n + 1 > l->cap) {
        l->cap = (l->len + n + 1) * 2;
        l->data = realloc(l->data, l->cap);
    }
    memcpy(l->data + l->len, s, n);
    l->len += n;
    l->data[l->len] = 0;
}

static void puts_(Line *l, const char *s) { put(l, s, strlen(s)); }

/* text bytes, kept on one line */
static void put_text(Line *l, const char *s, size_t n) {
    size_t i;
    for (i = 0; i < n; i++) {
        unsigned char c = (unsigned char) s[i];
        if (c == '\n') puts_(l, "\\n");
        else if (c == '\r') puts_(l, "\\r");
        else if (c < 0x20 && c != '\t') puts_(l, ".");
        else put(l, s + i, 1);
    }
}

/* the bytes of a Java byte[] as text */
static void put_array(JNIEnv *env, Line *l, jbyteArray array) {
    jsize n = (*env)->GetArrayLength(env, array);
    jbyte *b = (*env)->GetByteArrayElements(env, array, NULL);
    put_text(l, (const char *) b, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, array, b, JNI_ABORT);
}

/* a String as is; another object as String.valueOf, or Arrays.deepToString for an Object[] */
static void put_string(JNIEnv *env, Line *l, jobject o) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    if (o == NULL) {
        puts_(l, "null");
        return;
    }
    if ((*env)->IsInstanceOf(env, o, (*env)->FindClass(env, "[Ljava/lang/Object;"))) {
        o = (*env)->CallStaticObjectMethod(env, arrays,
                (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;"), o);
    } else if (!(*env)->IsInstanceOf(env, o, string)) {
        o = (*env)->CallStaticObjectMethod(env, string,
                (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), o);
    }
    put_array(env, l, (jbyteArray) (*env)->CallObjectMethod(env, o,
            (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8")));
}

/* Prints "name(args)": fmt holds one letter per argument:
 * s String, o Object, b byte[], i int, j long, z boolean, f float. */
static void emit(JNIEnv *env, const char *name, const char *fmt, ...) {
    Line l = { NULL, 0, 0 };
    va_list ap;
    char num[64];
    const char *f;
    puts_(&l, name);
    puts_(&l, "(");
    va_start(ap, fmt);
    for (f = fmt; *f; f++) {
        if (f != fmt) puts_(&l, ", ");
        switch (*f) {
        case 's': case 'o': put_string(env, &l, va_arg(ap, jobject)); break;
        case 'b': {
            jbyteArray a = va_arg(ap, jbyteArray);
            if (a == NULL) {
                puts_(&l, "null");
            } else {
                snprintf(num, sizeof num, "%d:", (int) (*env)->GetArrayLength(env, a));
                puts_(&l, num);
                put_array(env, &l, a);
            }
        } break;
        case 'i': snprintf(num, sizeof num, "%d", va_arg(ap, int)); puts_(&l, num); break;
        case 'j': snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong)); puts_(&l, num); break;
        case 'z': puts_(&l, va_arg(ap, int) ? "true" : "false"); break;
        case 'f': snprintf(num, sizeof num, "%g", va_arg(ap, double)); puts_(&l, num); break;
        }
    }
    va_end(ap);
    puts_(&l, ")");

    /* the line to standard output through Java, so it mixes well with the JVM's own output */
    {
        jclass system = (*env)->FindClass(env, "java/lang/System");
        jobject out = (*env)->GetStaticObjectField(env, system,
                (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
        jbyteArray bytes = (*env)->NewByteArray(env, (jsize) l.len);
        jclass string = (*env)->FindClass(env, "java/lang/String");
        jobject text;
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) l.len, (const jbyte *) l.data);
        text = (*env)->NewObject(env, string, (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V"),
                bytes, (*env)->NewStringUTF(env, "UTF-8"));
        (*env)->CallVoidMethod(env, out,
                (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V"), text);
    }
    {
        const char *path = getenv("GAME_NATIVE_LOG");
        if (path != NULL && *path) {
            pthread_mutex_lock(&lock);
            FILE *file = fopen(path, "a");
            if (file != NULL) {
                fprintf(file, "%s\n", l.data);
                fclose(file);
            }
            pthread_mutex_unlock(&lock);
        }
    }
    free(l.data);
}

/* ---------------------------------------------------------------- settings */

/* property game.<name>, else the environment variable, else the default */
static jstring setting(JNIEnv *env, const char *name, const char *envName, const char *byDefault) {
    char key[64];
    const char *value;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring property;
    snprintf(key, sizeof key, "game.%s", name);
    property = (jstring) (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, key));
    if (property != NULL) return property;
    value = getenv(envName);
    return (*env)->NewStringUTF(env, value != NULL ? value : byDefault);
}

static int setting_int(JNIEnv *env, const char *name, const char *envName, const char *byDefault) {
    jstring s = setting(env, name, envName, byDefault);
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    int value = strcmp(c, "true") == 0 ? 1 : atoi(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return value;
}

/* ---------------------------------------------------------------- Cocos2dxActivity */

#define ACTIVITY(type, name) JNIEXPORT type JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_##name

/* what nativeSetIngPurchased stored last; the setting until it is first called */
static int ingPurchased;
static int ingPurchasedSet;

ACTIVITY(jint, nativeGetIngPurchased)(JNIEnv *env, jclass cls) {
    (void) cls;
    return ingPurchasedSet ? ingPurchased : setting_int(env, "ingPurchased", "GAME_ING_PURCHASED", "0");
}

ACTIVITY(void, nativeSetIngPurchased)(JNIEnv *env, jclass cls, jint value) {
    (void) cls;
    ingPurchased = value;
    ingPurchasedSet = 1;
    emit(env, "nativeSetIngPurchased", "i", value);
}

ACTIVITY(jstring, nativeGetLogBaseURL)(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting(env, "logBaseUrl", "GAME_LOG_BASE_URL", "http://127.0.0.1:8080/");
}

ACTIVITY(jstring, nativeGetPostData)(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting(env, "postData", "GAME_POST_DATA", "");
}

ACTIVITY(jstring, nativeGetPublicKey)(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting(env, "publicKey", "GAME_PUBLIC_KEY", "");
}

ACTIVITY(jstring, nativeGetSessionLoggingURL)(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting(env, "sessionLoggingUrl", "GAME_SESSION_LOGGING_URL", "");
}

ACTIVITY(jboolean, nativeIsDEGUG)(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting_int(env, "debug", "GAME_DEBUG", "false") ? JNI_TRUE : JNI_FALSE;
}

ACTIVITY(jboolean, nativeIsSERVICEBUILD)(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting_int(env, "serviceBuild", "GAME_SERVICE_BUILD", "true") ? JNI_TRUE : JNI_FALSE;
}

ACTIVITY(void, nativeSetIapResultCode)(JNIEnv *env, jclass cls, jint value) {
    (void) cls;
    emit(env, "nativeSetIapResultCode", "i", value);
}

ACTIVITY(void, nativeSetPaths)(JNIEnv *env, jclass cls, jstring apkPath) {
    (void) cls;
    emit(env, "nativeSetPaths", "s", apkPath);
}

/* ---------------------------------------------------------------- LocalNotificationReceiver */

JNIEXPORT jstring JNICALL Java_com_dalredex_woc_google_receiver_LocalNotificationReceiver_nativeGetNowCountryCode(JNIEnv *env, jclass cls) {
    (void) cls;
    return setting(env, "countryCode", "GAME_COUNTRY_CODE", "KR");
}

/* ---------------------------------------------------------------- Cocos2dxAccelerometer */

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxAccelerometer_nativeOnSensorChanged(JNIEnv *env, jclass cls,
        jfloat x, jfloat y, jfloat z, jlong timestamp) {
    (void) cls;
    emit(env, "nativeOnSensorChanged", "fffj", (double) x, (double) y, (double) z, timestamp);
}

/* ---------------------------------------------------------------- Cocos2dxRenderer */

#define PARAMS(...) __VA_ARGS__
/* a native of Cocos2dxRenderer printed as label, its parameters given as (, type name, ...) */
#define RENDERER(name, label, params, fmt, ...) \
    JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_##name(JNIEnv *env, jclass cls PARAMS params) { \
        (void) cls; \
        emit(env, label, fmt, ##__VA_ARGS__); \
    }

RENDERER(nativeInsertText, "nativeInsertText", (, jstring text), "s", text)

RENDERER(nativeOnChangedNetwork, "onChangedNetwork", (, jint type), "i", type)
RENDERER(nativeOnJoinServerComplete, "onJoinServerComplete", (, jint e, jstring c, jint t), "isi", e, c, t)
RENDERER(nativeOnLeaveServer, "onLeaveServer", (, jint e, jstring c, jint t), "isi", e, c, t)
RENDERER(nativeOnError, "onError", (, jint e, jstring c, jint t), "isi", e, c, t)
RENDERER(nativeOnWarning, "onWarning", (, jint e, jstring c, jint t), "isi", e, c, t)
RENDERER(nativeOnInformation, "onInformation", (, jint e, jstring c, jint t), "isi", e, c, t)
RENDERER(nativeOnException, "onException", (, jint e, jstring c, jint t), "isi", e, c, t)
RENDERER(nativeOnExtensionResponse, "onExtensionResponse", (, jstring id, jbyteArray d, jint n, jint t), "sbii", id, d, n, t)
RENDERER(nativeOnPurchasedTransaction, "onPurchasedTransaction",
        (, jstring sku, jstring payload, jstring order, jint sec, jstring ms, jstring json), "sssiss", sku, payload, order, sec, ms, json)
RENDERER(nativeOnProductPurchaseFailed, "onProductPurchaseFailed", (, jstring m), "s", m)
RENDERER(nativeOnProductPurchasedVerifyFailed, "onProductPurchasedVerifyFailed", (, jobject p), "o", p)
RENDERER(nativeOnconnectionStatus, "onconnectionStatus", (, jint code, jint cls2), "ii", code, cls2)
RENDERER(nativeOnconnectionError, "onconnectionError", (, jstring m), "s", m)
RENDERER(nativeOnconnectionDidFinishLoading, "onconnectionDidFinishLoading", (), "")
RENDERER(nativeOnAlertViewClick, "onAlertViewClick", (, jint tag), "i", tag)
RENDERER(nativeOnConnectionChat, "onConnectionChat", (, jstring d), "s", d)
RENDERER(nativeOnConnectionChatError, "onConnectionChatError", (, jstring m), "s", m)
RENDERER(nativeOnConnectionChatDidFinishLoading, "onConnectionChatDidFinishLoading", (), "")
RENDERER(nativeOnApplicationDeviceToken, "onApplicationDeviceToken", (, jstring t), "s", t)
RENDERER(nativeOnApplicationDeviceTokenError, "onApplicationDeviceTokenError", (, jstring m), "s", m)
RENDERER(nativeOnReceivePushMessage, "onReceivePushMessage", (, jstring m), "s", m)
RENDERER(nativeOnOpenSessionWithAllowLoginUI, "onOpenSessionWithAllowLoginUI",
        (, jint state, jint e, jstring m, jstring id, jstring name), "iisss", state, e, m, id, name)
RENDERER(nativeOnFBRequestFriendList, "onFBRequestFriendList", (, jint c, jstring json, jint e), "isi", c, json, e)
RENDERER(nativeOnFBRequestAppRequestList, "onFBRequestAppRequestList", (, jint c, jstring json, jint e), "isi", c, json, e)
RENDERER(nativeOnLoadthumbnail, "onLoadthumbnail", (, jstring id, jbyteArray jpeg, jint n), "sbi", id, jpeg, n)
RENDERER(nativeDialogCompleteWithUrl, "dialogCompleteWithUrl", (, jstring url), "s", url)
RENDERER(nativeOnSessionStateChanged, "onSessionStateChanged", (, jint state), "i", state)
RENDERER(nativeOnRequestPublishPermissions, "onRequestPublishPermissions",
        (, jint share, jint mission, jint e, jint found), "iiii", share, mission, e, found)
RENDERER(nativeOnStartWithCompletionHandler, "onStartWithCompletionHandler", (, jstring id, jstring name, jstring e), "sss", id, name, e)
RENDERER(nativeOnRequestFB2FriendList, "onRequestFB2FriendList", (, jstring json), "s", json)
RENDERER(nativeOnLocalPlayerAuthenticationChanged, "onLocalPlayerAuthenticationChanged",
        (, jboolean ok, jstring id, jstring name), "zss", ok, id, name)
RENDERER(nativeOnAchievementsLoaded, "onAchievementsLoaded", (, jstring json), "s", json)
RENDERER(nativeOnAchievementReported, "onAchievementReported", (, jstring id, jint percent), "si", id, percent)
RENDERER(nativeOnGsCancelled, "onGsCancelled", (), "")
RENDERER(nativeOnConnectionWorldChat, "onConnectionWorldChat", (, jstring d), "s", d)
RENDERER(nativeOnConnectionWorldChatError, "onConnectionWorldChatError", (, jstring m), "s", m)
RENDERER(nativeOnConnectionWorldChatDidFinishLoading, "onConnectionWorldChatDidFinishLoading", (), "")
RENDERER(nativeOnSharer, "onSharer", (, jstring id), "s", id)
RENDERER(nativeOnSharerDidCancel, "onSharerDidCancel", (), "")
RENDERER(nativeOnSharerDidError, "onSharerDidError", (), "")
