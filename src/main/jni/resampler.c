/*
 * libresampler: NativeResampler.resample(samples, channels, sourceRate, targetRate).
 * Converts interleaved 16-bit PCM from sourceRate to targetRate by linear interpolation between
 * neighbouring frames of each channel; the output keeps the channel layout and has
 * frames * targetRate / sourceRate frames (rounded).
 */
#include <jni.h>
#include <stdint.h>
#include <math.h>

JNIEXPORT jshortArray JNICALL
Java_com_dradario_beat_maker_star_dancing_rhythm_game_module_data_resample_NativeResampler_resample(
        JNIEnv *env, jobject self, jshortArray samples, jint channels, jint sourceRate, jint targetRate) {
    if (channels <= 0 || sourceRate <= 0 || targetRate <= 0) {
        jclass iae = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        (*env)->ThrowNew(env, iae, "Bad channel count or sample rate");
        return NULL;
    }
    jsize count = (*env)->GetArrayLength(env, samples);
    int64_t frames = count / channels;
    int64_t outFrames = (frames * targetRate + sourceRate / 2) / sourceRate;
    jshortArray result = (*env)->NewShortArray(env, (jsize) (outFrames * channels));
    if (result == NULL || outFrames == 0) return result;

    jshort *in = (*env)->GetShortArrayElements(env, samples, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, result, NULL);
    double step = (double) sourceRate / (double) targetRate;
    for (int64_t i = 0; i < outFrames; i++) {
        double position = i * step;
        int64_t left = (int64_t) position;
        if (left >= frames) left = frames - 1;
        int64_t right = left + 1 < frames ? left + 1 : left;
        double fraction = position - (double) left;
        if (fraction > 1.0) fraction = 1.0;
        for (int c = 0; c < channels; c++) {
            double a = in[left * channels + c];
            double b = in[right * channels + c];
            double v = lround(a + (b - a) * fraction);
            if (v > 32767) v = 32767;
            if (v < -32768) v = -32768;
            out[i * channels + c] = (jshort) v;
        }
    }
    (*env)->ReleaseShortArrayElements(env, samples, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, result, out, 0);
    return result;
}
