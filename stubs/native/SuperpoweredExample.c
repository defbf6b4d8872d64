/*
 * Stand-in for the app's native audio engine library SuperpoweredExample (built on a commercial
 * DSP SDK that cannot be had): the JNI methods of com.pelvevex.activity.MainActivity.
 * It decodes through Debian's ffmpeg to 16-bit mono PCM, plays by a monotonic clock (there is no
 * sound device), renders no effect (effect values and presets are kept but change nothing, so
 * SaveRecord writes the decoded input as it is) and records silence (there is no microphone).
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <pthread.h>
#include <spawn.h>
#include <fcntl.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/wait.h>

#define BUFFER_SAMPLES 1024

extern char **environ;

static pthread_mutex_t mLock = PTHREAD_MUTEX_INITIALIZER;
/* The player: decoded samples, the rate of the last open, play state and position. */
static short *mSamples;
static long mCount;
static int mRate = 44100;
static int mFailed, mPlaying;
static long mPositionMs, mStartMs;
static float mEffects[9];
static char *mPreset;
/* The microphone: state, start time, rate and the output path without ".wav". */
static int mMicState, mMicRate;
static long mMicStartMs;
static char *mMicFile;

static long nowMs(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* Runs ffmpeg on path and returns its 16-bit mono samples at rate (NULL when it fails). */
static short *decode(const char *path, int rate, long *count) {
    char ar[16];
    snprintf(ar, sizeof ar, "%d", rate);
    char *argv[] = {"ffmpeg", "-nostdin", "-v", "quiet", "-i", (char *) path, "-f", "s16le",
                    "-ac", "1", "-ar", ar, "-", NULL};
    int fd[2];
    if (pipe(fd) != 0) return NULL;
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_adddup2(&actions, fd[1], 1);
    posix_spawn_file_actions_addclose(&actions, fd[0]);
    posix_spawn_file_actions_addclose(&actions, fd[1]);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    pid_t pid;
    int spawned = posix_spawnp(&pid, "ffmpeg", &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    close(fd[1]);
    if (spawned != 0) {
        close(fd[0]);
        return NULL;
    }
    char *data = NULL;
    size_t size = 0, capacity = 0;
    for (;;) {
        if (size == capacity) {
            capacity = capacity ? capacity * 2 : 1 << 20;
            data = realloc(data, capacity);
        }
        ssize_t n = read(fd[0], data + size, capacity - size);
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0) break;
        size += n;
    }
    close(fd[0]);
    int status;
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
    }
    *count = size / 2;
    if (!WIFEXITED(status) || WEXITSTATUS(status) != 0 || *count == 0) {
        free(data);
        return NULL;
    }
    return (short *) data;
}

static void put(unsigned char *p, unsigned value, int bytes) {
    for (int i = 0; i < bytes; i++) p[i] = value >> (8 * i);
}

/* Writes a 16-bit mono PCM WAV of count samples; samples NULL means silence. */
static void writeWav(const char *path, const short *samples, long count, int rate) {
    FILE *f = fopen(path, "wb");
    if (f == NULL) return;
    unsigned char h[44];
    memcpy(h, "RIFF", 4);
    put(h + 4, 36 + count * 2, 4);
    memcpy(h + 8, "WAVEfmt ", 8);
    put(h + 16, 16, 4);
    put(h + 20, 1, 2);
    put(h + 22, 1, 2);
    put(h + 24, rate, 4);
    put(h + 28, rate * 2, 4);
    put(h + 32, 2, 2);
    put(h + 34, 16, 2);
    memcpy(h + 36, "data", 4);
    put(h + 40, count * 2, 4);
    fwrite(h, 1, sizeof h, f);
    if (samples != NULL) {
        fwrite(samples, 2, count, f);
    } else {
        static const short zeros[4096];
        for (long left = count; left > 0; left -= 4096) fwrite(zeros, 2, left < 4096 ? left : 4096, f);
    }
    fclose(f);
}

static long durationMs(void) {
    return mCount * 1000L / mRate;
}

/* Position in ms; the caller holds mLock. */
static long position(void) {
    return mPlaying ? mPositionMs + nowMs() - mStartMs : mPositionMs;
}

static void keepEffects(JNIEnv *env, const float *values, jstring preset) {
    memcpy(mEffects, values, sizeof mEffects);
    const char *p = (*env)->GetStringUTFChars(env, preset, NULL);
    free(mPreset);
    mPreset = strdup(p);
    (*env)->ReleaseStringUTFChars(env, preset, p);
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_MainActivity_SuperpoweredVoiceChanger(
        JNIEnv *env, jobject thiz, jint samplerate, jint buffersize, jstring file, jfloat pitch,
        jfloat formand, jfloat echo, jfloat reverb, jfloat lowEq, jfloat midEq, jfloat highEq,
        jfloat mixer, jfloat speed, jstring preset) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    long count = 0;
    short *samples = decode(path, samplerate, &count);
    (*env)->ReleaseStringUTFChars(env, file, path);
    float values[9] = {pitch, formand, echo, reverb, lowEq, midEq, highEq, mixer, speed};
    pthread_mutex_lock(&mLock);
    free(mSamples);
    mSamples = samples;
    mCount = samples ? count : 0;
    mRate = samplerate;
    mFailed = samples == NULL;
    mPlaying = 0;
    mPositionMs = 0;
    keepEffects(env, values, preset);
    pthread_mutex_unlock(&mLock);
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_MainActivity_ChangeState(
        JNIEnv *env, jobject thiz, jfloat pitch, jfloat formand, jfloat echo, jfloat reverb,
        jfloat lowEq, jfloat midEq, jfloat highEq, jfloat mixer, jfloat speed, jstring preset) {
    float values[9] = {pitch, formand, echo, reverb, lowEq, midEq, highEq, mixer, speed};
    pthread_mutex_lock(&mLock);
    keepEffects(env, values, preset);
    pthread_mutex_unlock(&mLock);
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_MainActivity_onPlayPause(JNIEnv *env, jobject thiz, jboolean play) {
    pthread_mutex_lock(&mLock);
    mPositionMs = position();
    mStartMs = nowMs();
    mPlaying = play && mSamples != NULL;
    pthread_mutex_unlock(&mLock);
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_MainActivity_onSeed(JNIEnv *env, jobject thiz, jint ms) {
    pthread_mutex_lock(&mLock);
    mPositionMs = ms < 0 ? 0 : ms > durationMs() ? durationMs() : ms;
    mStartMs = nowMs();
    pthread_mutex_unlock(&mLock);
}

JNIEXPORT jintArray JNICALL Java_com_pelvevex_activity_MainActivity_onUserInterfaceUpdate(JNIEnv *env, jobject thiz) {
    jint data[3] = {0, 0, 0};
    pthread_mutex_lock(&mLock);
    long pos = position();
    if (mFailed) {
        data[0] = -1;
    } else if (mPlaying && pos >= durationMs()) {
        /* End of track: reported once, playback stops at the end. */
        data[0] = 1;
        mPlaying = 0;
        mPositionMs = pos = durationMs();
    }
    data[1] = mPlaying;
    data[2] = pos;
    pthread_mutex_unlock(&mLock);
    jintArray result = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, result, 0, 3, data);
    return result;
}

JNIEXPORT jshortArray JNICALL Java_com_pelvevex_activity_MainActivity_GetBuffer(JNIEnv *env, jobject thiz) {
    short buffer[BUFFER_SAMPLES] = {0};
    pthread_mutex_lock(&mLock);
    long start = position() * mRate / 1000;
    for (long i = 0; i < BUFFER_SAMPLES && start + i < mCount; i++) buffer[i] = mSamples[start + i];
    pthread_mutex_unlock(&mLock);
    jshortArray result = (*env)->NewShortArray(env, BUFFER_SAMPLES);
    (*env)->SetShortArrayRegion(env, result, 0, BUFFER_SAMPLES, buffer);
    return result;
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_MainActivity_release(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&mLock);
    free(mSamples);
    mSamples = NULL;
    mCount = 0;
    mFailed = 0;
    mPlaying = 0;
    mPositionMs = 0;
    pthread_mutex_unlock(&mLock);
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_MainActivity_SaveRecord(
        JNIEnv *env, jobject thiz, jstring inputFile, jstring outputFile, jstring preset, jfloat pitch,
        jfloat formand, jfloat echo, jfloat reverb, jfloat lowEq, jfloat midEq, jfloat highEq,
        jfloat mixer, jfloat speed) {
    pthread_mutex_lock(&mLock);
    int rate = mRate;
    pthread_mutex_unlock(&mLock);
    const char *in = (*env)->GetStringUTFChars(env, inputFile, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outputFile, NULL);
    long count = 0;
    short *samples = decode(in, rate, &count);
    if (samples != NULL) writeWav(out, samples, count, rate);
    free(samples);
    (*env)->ReleaseStringUTFChars(env, inputFile, in);
    (*env)->ReleaseStringUTFChars(env, outputFile, out);
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_MainActivity_FrequencyDomain(
        JNIEnv *env, jobject thiz, jint sample, jint buffer, jint state, jfloat reverb, jfloat echo,
        jfloat volume, jfloat low, jfloat mid, jfloat high, jfloat pitch, jstring file, jstring tempPath) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    pthread_mutex_lock(&mLock);
    free(mMicFile);
    mMicFile = malloc(strlen(path) + 5);
    sprintf(mMicFile, "%s.wav", path);
    mMicState = state;
    mMicRate = sample;
    mMicStartMs = nowMs();
    pthread_mutex_unlock(&mLock);
    (*env)->ReleaseStringUTFChars(env, file, path);
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_MainActivity_StopDomain(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&mLock);
    if ((mMicState == 2 || mMicState == 4) && mMicFile != NULL)
        writeWav(mMicFile, NULL, (nowMs() - mMicStartMs) * mMicRate / 1000, mMicRate);
    mMicState = 0;
    pthread_mutex_unlock(&mLock);
}
