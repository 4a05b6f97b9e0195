/*
 * JNI glue between com.qk.audiotool.lame.LameUtil and LAME (libmp3lame).
 * init() keeps one encoder with the settings it received; encode()/flush() feed it buffers,
 * encodeFile() turns a whole PCM file (16-bit little-endian, the channels and input sample rate
 * init() received) into an MP3 file with those settings, close() releases the encoder.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

#define PCM_SAMPLES 8192

static lame_global_flags *lame = NULL;
static int lame_channels = 1;

JNIEXPORT void JNICALL Java_com_qk_audiotool_lame_LameUtil_init(JNIEnv *env, jclass cls,
        jint inSampleRate, jint channel, jint outSampleRate, jint outBitRate, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
    lame_channels = channel == 2 ? 2 : 1;
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, lame_channels);
    lame_set_mode(lame, lame_channels == 2 ? JOINT_STEREO : MONO);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, outBitRate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_qk_audiotool_lame_LameUtil_encode(JNIEnv *env, jclass cls,
        jshortArray leftBuf, jshortArray rightBuf, jint samples, jbyteArray mp3Buf) {
    if (lame == NULL) {
        return -1;
    }
    jshort *left = (*env)->GetShortArrayElements(env, leftBuf, NULL);
    jshort *right = rightBuf != NULL ? (*env)->GetShortArrayElements(env, rightBuf, NULL) : NULL;
    jsize mp3Size = (*env)->GetArrayLength(env, mp3Buf);
    jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3Buf, NULL);
    int result = lame_encode_buffer(lame, left, right != NULL ? right : left, samples,
            (unsigned char *) mp3, mp3Size);
    (*env)->ReleaseShortArrayElements(env, leftBuf, left, JNI_ABORT);
    if (right != NULL) {
        (*env)->ReleaseShortArrayElements(env, rightBuf, right, JNI_ABORT);
    }
    (*env)->ReleaseByteArrayElements(env, mp3Buf, mp3, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_com_qk_audiotool_lame_LameUtil_flush(JNIEnv *env, jclass cls, jbyteArray mp3Buf) {
    if (lame == NULL) {
        return -1;
    }
    jsize mp3Size = (*env)->GetArrayLength(env, mp3Buf);
    jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3Buf, NULL);
    int result = lame_encode_flush(lame, (unsigned char *) mp3, mp3Size);
    (*env)->ReleaseByteArrayElements(env, mp3Buf, mp3, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_qk_audiotool_lame_LameUtil_close(JNIEnv *env, jclass cls) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}

/* Returns 0 when the MP3 file was written, a negative value on error. */
JNIEXPORT jint JNICALL Java_com_qk_audiotool_lame_LameUtil_encodeFile(JNIEnv *env, jclass cls,
        jstring src, jstring mp3) {
    if (lame == NULL || src == NULL || mp3 == NULL) {
        return -1;
    }
    const char *srcPath = (*env)->GetStringUTFChars(env, src, NULL);
    const char *mp3Path = (*env)->GetStringUTFChars(env, mp3, NULL);
    FILE *in = fopen(srcPath, "rb");
    FILE *out = in != NULL ? fopen(mp3Path, "wb") : NULL;
    (*env)->ReleaseStringUTFChars(env, src, srcPath);
    (*env)->ReleaseStringUTFChars(env, mp3, mp3Path);
    if (in == NULL || out == NULL) {
        if (in != NULL) {
            fclose(in);
        }
        return -2;
    }

    int mp3Size = (int) (1.25 * PCM_SAMPLES + 7200);
    unsigned char *pcmBytes = malloc(PCM_SAMPLES * 2 * lame_channels);
    short *pcm = malloc(sizeof(short) * PCM_SAMPLES * lame_channels);
    unsigned char *mp3Buf = malloc(mp3Size);
    int result = 0;
    size_t frames;
    while ((frames = fread(pcmBytes, 2 * lame_channels, PCM_SAMPLES, in)) > 0) {
        size_t i;
        /* 16-bit little-endian, whatever the host's byte order */
        for (i = 0; i < frames * lame_channels; i++) {
            pcm[i] = (short) (pcmBytes[2 * i] | (pcmBytes[2 * i + 1] << 8));
        }
        int written = lame_channels == 2
                ? lame_encode_buffer_interleaved(lame, pcm, (int) frames, mp3Buf, mp3Size)
                : lame_encode_buffer(lame, pcm, pcm, (int) frames, mp3Buf, mp3Size);
        if (written < 0 || fwrite(mp3Buf, 1, written, out) != (size_t) written) {
            result = -3;
            break;
        }
    }
    if (result == 0) {
        int written = lame_encode_flush(lame, mp3Buf, mp3Size);
        if (written < 0 || fwrite(mp3Buf, 1, written, out) != (size_t) written) {
            result = -3;
        }
    }
    if (result == 0) {
        /* Xing/LAME tag frame so players see the right duration */
        unsigned char tag[2880];
        size_t tagSize = lame_get_lametag_frame(lame, tag, sizeof(tag));
        if (tagSize > 0 && tagSize <= sizeof(tag)) {
            fseek(out, 0, SEEK_SET);
            fwrite(tag, 1, tagSize, out);
        }
    }
    free(pcmBytes);
    free(pcm);
    free(mp3Buf);
    fclose(in);
    if (fclose(out) != 0 && result == 0) {
        result = -3;
    }
    return result;
}
