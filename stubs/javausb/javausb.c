/* Stand-in for the native USB library javausb: the five native methods of
 * com.galberio.nsio.USBConnector, on the serial device named by the environment variable
 * JAVAUSB_DEVICE (e.g. a socat pseudo-terminal), in raw mode. */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <unistd.h>

static int fd = -1;

JNIEXPORT jint JNICALL Java_com_galberio_nsio_USBConnector_open(JNIEnv *env, jobject self) {
    const char *dev = getenv("JAVAUSB_DEVICE");
    struct termios t;
    if (dev == NULL || (fd = open(dev, O_RDWR | O_NOCTTY)) < 0) {
        perror(dev ? dev : "javausb: JAVAUSB_DEVICE not set");
        return -1;
    }
    if (tcgetattr(fd, &t) == 0) {
        cfmakeraw(&t);
        tcsetattr(fd, TCSANOW, &t);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_galberio_nsio_USBConnector_close(JNIEnv *env, jobject self) {
    if (fd >= 0) close(fd);
    fd = -1;
}

JNIEXPORT jint JNICALL Java_com_galberio_nsio_USBConnector_available(JNIEnv *env, jobject self) {
    int n = 0;
    if (fd < 0 || ioctl(fd, FIONREAD, &n) < 0) return 0;
    return n;
}

/* the bytes available now, at most 127 (USBInputStream counts a chunk in a byte) */
JNIEXPORT jbyteArray JNICALL Java_com_galberio_nsio_USBConnector_read(JNIEnv *env, jobject self) {
    jbyte buf[127];
    int n = Java_com_galberio_nsio_USBConnector_available(env, self);
    n = n > 0 ? read(fd, buf, n < 127 ? n : 127) : 0;
    if (n < 0) n = 0;
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, buf);
    return a;
}

JNIEXPORT void JNICALL Java_com_galberio_nsio_USBConnector_write(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    for (int done = 0, w; fd >= 0 && done < len; done += w) {
        if ((w = write(fd, b + done, len - done)) < 0) break;
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}
