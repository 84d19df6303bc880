/*
 * Stand-in for the game's native library (libgame.so). It implements NativeBridge's native
 * methods by handing each call to the Java class gamestub.GameCalls, which records it.
 */
#include <jni.h>

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "gamestub/GameCalls");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

/* FORWARD_VOID(name, signature, (extra parameters), (extra arguments)) */
#define FORWARD_VOID(name, sig, params, args) \
    JNIEXPORT void JNICALL Java_com_ralverex_bridge_NativeBridge_##name(JNIEnv *env, jclass self EXTRA params) { \
        jclass cls; jmethodID m = method(env, &cls, #name, sig); \
        if (m) (*env)->CallStaticVoidMethod(env, cls, m EXTRA args); \
    }
#define EXTRA(...) __VA_OPT__(,) __VA_ARGS__

FORWARD_VOID(nativeIAPHandlerConfirmId, "(Ljava/lang/String;)V", (jstring id), (id))
FORWARD_VOID(nativeIAPHandlerOnPurchaseCallback, "(Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;)V",
             (jstring id, jboolean ok, jstring extendedId, jstring price), (id, ok, extendedId, price))
FORWARD_VOID(nativeIAPHandlerOnInAppPurchaseManagerInited, "()V", (), ())
FORWARD_VOID(nativeOnPurchaseCompleted, "(Ljava/lang/String;)V", (jstring id), (id))
FORWARD_VOID(nativeOnPurchaseFailed, "(Ljava/lang/String;)V", (jstring id), (id))
FORWARD_VOID(nativeGameAppCallFunction, "(Ljava/lang/String;)V", (jstring func), (func))
FORWARD_VOID(nativeGameAppCallFunctionWithString, "(Ljava/lang/String;Ljava/lang/String;)V",
             (jstring func, jstring arg), (func, arg))
FORWARD_VOID(nativeGameAppSetWalletValue, "(I)V", (jint value), (value))
FORWARD_VOID(nativeLogToConsole, "(Ljava/lang/String;)V", (jstring text), (text))
FORWARD_VOID(nativeLogToConsoleOnly, "(Ljava/lang/String;)V", (jstring text), (text))

JNIEXPORT jobjectArray JNICALL Java_com_ralverex_bridge_NativeBridge_nativeIAPHandlerGetAllIds(JNIEnv *env, jclass self) {
    jclass cls; jmethodID m = method(env, &cls, "nativeIAPHandlerGetAllIds", "()[Ljava/lang/String;");
    return m ? (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, m) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_ralverex_bridge_NativeBridge_nativeIAPHandlerIsIdConsumable(JNIEnv *env, jclass self, jstring id) {
    jclass cls; jmethodID m = method(env, &cls, "nativeIAPHandlerIsIdConsumable", "(Ljava/lang/String;)Z");
    return m ? (*env)->CallStaticBooleanMethod(env, cls, m, id) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ralverex_bridge_NativeBridge_nativeIsPurchased(JNIEnv *env, jclass self) {
    jclass cls; jmethodID m = method(env, &cls, "nativeIsPurchased", "()Z");
    return m ? (*env)->CallStaticBooleanMethod(env, cls, m) : JNI_FALSE;
}
