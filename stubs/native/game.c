/*
 * Stand-in for the game's native library, which is not in this repository. Every native method
 * that the Java layer declares reports its name and arguments through GameApplication.testJNI, so
 * that what the game received shows in the log under tag "test": "name(arg, arg, ...)", strings and
 * numbers as they are, arrays and lists element by element, other objects by toString.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* types: one letter an argument, o object, i int, d double */
static void report(JNIEnv *env, const char *name, const char *types, ...) {
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray args = (*env)->NewObjectArray(env, (jsize) strlen(types), objectClass, NULL);
    va_list ap;
    va_start(ap, types);
    for (jsize i = 0; types[i]; i++) {
        jobject arg;
        if (types[i] == 'o') {
            arg = va_arg(ap, jobject);
        } else if (types[i] == 'i') {
            jclass c = (*env)->FindClass(env, "java/lang/Integer");
            arg = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"), va_arg(ap, jint));
        } else {
            jclass c = (*env)->FindClass(env, "java/lang/Double");
            arg = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(D)Ljava/lang/Double;"), va_arg(ap, jdouble));
        }
        (*env)->SetObjectArrayElement(env, args, i, arg);
    }
    va_end(ap);

    /* Arrays.deepToString gives "[a, b, ...]"; the message is the name and that list in parentheses. */
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jmethodID deepToString = (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (*env)->CallStaticObjectMethod(env, arrays, deepToString, args);
    const char *list = (*env)->GetStringUTFChars(env, text, NULL);
    size_t length = strlen(list);
    char *message = malloc(strlen(name) + length + 1);
    sprintf(message, "%s(%.*s)", name, (int) length - 2, list + 1);
    (*env)->ReleaseStringUTFChars(env, text, list);

    jclass app = (*env)->FindClass(env, "com/bramevia/game/GameApplication");
    jmethodID testJNI = (*env)->GetStaticMethodID(env, app, "testJNI", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, app, testJNI, (*env)->NewStringUTF(env, message));
    free(message);
}

#define NATIVE(result, cls, method) JNIEXPORT result JNICALL Java_com_bramevia_game_##cls##_##method

NATIVE(void, GameApplication, nativeOnPurchaseReady)(JNIEnv *env, jclass cls, jstring sku) {
    report(env, "nativeOnPurchaseReady", "o", sku);
}

NATIVE(void, GameApplication, nativeOnBitmap)(JNIEnv *env, jclass cls, jstring resource, jobject bmp) {
    report(env, "nativeOnBitmap", "oo", resource, bmp);
}

NATIVE(void, GameApplication, nativeOnSkuInfo)(JNIEnv *env, jclass cls, jstring sku, jstring price, jdouble priceValue,
        jstring cur, jint digits) {
    report(env, "nativeOnSkuInfo", "oodoi", sku, price, priceValue, cur, digits);
}

NATIVE(void, MainActivity, onConnectedOK)(JNIEnv *env, jobject self, jobject bundle) {
    report(env, "onConnectedOK", "o", bundle);
}

NATIVE(void, MainActivity, onConnectFailed)(JNIEnv *env, jobject self) {
    report(env, "onConnectFailed", "");
}

NATIVE(void, MainActivity, nativeRatingsReceived)(JNIEnv *env, jclass cls, jobject list) {
    report(env, "nativeRatingsReceived", "o", list);
}

NATIVE(void, MainActivity, nativeSelfRatingReceived)(JNIEnv *env, jclass cls, jobject score) {
    report(env, "nativeSelfRatingReceived", "o", score);
}

NATIVE(void, MainActivity, onAndroidTest)(JNIEnv *env, jclass cls, jint scenario) {
    report(env, "onAndroidTest", "i", scenario);
}

NATIVE(void, MainActivity, onStartGame)(JNIEnv *env, jobject self) {
    report(env, "onStartGame", "");
}

NATIVE(void, RoomMgr, nativePeersDisconnected)(JNIEnv *env, jobject self, jobject peers, jint peerCount) {
    report(env, "nativePeersDisconnected", "oi", peers, peerCount);
}

NATIVE(void, RoomMgr, nativeOnError)(JNIEnv *env, jobject self, jint status) {
    report(env, "nativeOnError", "i", status);
}

NATIVE(void, RoomMgr, nativeOnRoomComplete)(JNIEnv *env, jobject self, jstring participantSelf, jobjectArray participantIds) {
    report(env, "nativeOnRoomComplete", "oo", participantSelf, participantIds);
}

NATIVE(void, RoomMgr, nativeMessageReceived)(JNIEnv *env, jobject self, jbyteArray buf) {
    report(env, "nativeMessageReceived", "o", buf);
}

NATIVE(void, RoomMgr, nativeOnDisconnect)(JNIEnv *env, jobject self) {
    report(env, "nativeOnDisconnect", "");
}
