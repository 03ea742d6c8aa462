/*
 * Stand-in for libadadss, the native library that MyAppication loads. The real library hides the
 * recipe server's address parts, the API path and the ad unit ids; this one hides nothing and
 * returns from each function its own name ("iphone" from iphone()). Built by gcc during the Maven
 * build (pom.xml, execution "jni") and found through java.library.path.
 */
#include <jni.h>

#define NAMED(fn) \
    JNIEXPORT jstring JNICALL Java_com_drarerix_dish_kitchen_MyAppication_##fn(JNIEnv *env, jobject self) { \
        return (*env)->NewStringUTF(env, #fn); \
    }

NAMED(start)
NAMED(ghhdfgd)
NAMED(sdfsdfsdg)
NAMED(apdung)
NAMED(nativeID)
NAMED(duoi)
NAMED(endlin)
NAMED(fullID)
NAMED(footerID)
NAMED(quangcao)
NAMED(ungdung)
NAMED(iphone)
