/*
 * Stand-in for the native library "metronome-lib" (libmetronome-lib.so), the app's Oboe-style audio
 * engine and its Ableton-Link-like tempo sync, whose sources are not in the project.
 *
 * It implements every JNI method of com.elrinix.metronome.audioengine.AudioEngineHelper and
 * com.elrinix.metronome.linkintegration.LinkHelper as a device stand-in: it keeps the engine's state
 * (tempo, meter, note type, accents, sixteenths, volume, sample rate, burst size, latency, delay,
 * playing) and the Link session's state (enabled, start/stop sync, tempo, playing, beat timeline,
 * peers = 0), reports beats on a monotonic clock like the real engine's beat events, and makes no
 * sound (samples are only remembered by name, nothing is rendered).
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libmetronome-lib.so metronome-lib.c -lpthread -lm
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static double now_seconds(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (double) ts.tv_sec + (double) ts.tv_nsec / 1e9;
}

/* ------------------------------------------------------------------ Link session */

typedef struct {
    pthread_mutex_t lock;
    int enabled;
    int start_stop_sync;
    int playing;
    double tempo;        /* beats per minute */
    double origin_time;  /* clock time at which the timeline's beat is origin_beat */
    double origin_beat;
} LinkManager;

/* beat on the session timeline at time t (caller holds the lock) */
static double link_beat_at(LinkManager *m, double t) {
    return m->origin_beat + (t - m->origin_time) * m->tempo / 60.0;
}

static LinkManager *link_create(double bpm) {
    LinkManager *m = calloc(1, sizeof(LinkManager));
    if (m == NULL) return NULL;
    pthread_mutex_init(&m->lock, NULL);
    m->tempo = bpm > 0 ? bpm : 120.0;
    m->origin_time = now_seconds();
    m->origin_beat = 0.0;
    return m;
}

#define LINK(h) ((LinkManager *) (intptr_t) (h))
#define LINK_FN(name) Java_com_elrinix_metronome_linkintegration_LinkHelper_##name

JNIEXPORT jlong JNICALL LINK_FN(nativeCreateLinkManagerWithBpm)(JNIEnv *env, jobject thiz, jdouble bpm) {
    return (jlong) (intptr_t) link_create(bpm);
}

JNIEXPORT jlong JNICALL LINK_FN(nativeCreateLinkManager)(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) link_create(120.0);
}

JNIEXPORT void JNICALL LINK_FN(nativeDeleteLinkManager)(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *m = LINK(h);
    if (m == NULL) return;
    pthread_mutex_destroy(&m->lock);
    free(m);
}

JNIEXPORT void JNICALL LINK_FN(nativeEnable)(JNIEnv *env, jobject thiz, jlong h, jboolean enable) {
    LinkManager *m = LINK(h);
    if (m == NULL) return;
    pthread_mutex_lock(&m->lock);
    m->enabled = enable ? 1 : 0;
    pthread_mutex_unlock(&m->lock);
}

JNIEXPORT void JNICALL LINK_FN(nativeEnableStartStopSync)(JNIEnv *env, jobject thiz, jlong h, jboolean enable) {
    LinkManager *m = LINK(h);
    if (m == NULL) return;
    pthread_mutex_lock(&m->lock);
    m->start_stop_sync = enable ? 1 : 0;
    pthread_mutex_unlock(&m->lock);
}

JNIEXPORT jboolean JNICALL LINK_FN(nativeIsEnabled)(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *m = LINK(h);
    if (m == NULL) return JNI_FALSE;
    pthread_mutex_lock(&m->lock);
    jboolean r = m->enabled ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&m->lock);
    return r;
}

JNIEXPORT jboolean JNICALL LINK_FN(nativeIsStartStopSyncEnabled)(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *m = LINK(h);
    if (m == NULL) return JNI_FALSE;
    pthread_mutex_lock(&m->lock);
    jboolean r = m->start_stop_sync ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&m->lock);
    return r;
}

/* No network here: this device is alone in its session. */
JNIEXPORT jlong JNICALL LINK_FN(nativeNumPeers)(JNIEnv *env, jobject thiz, jlong h) {
    return 0;
}

JNIEXPORT jboolean JNICALL LINK_FN(nativeIsPlaying)(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *m = LINK(h);
    if (m == NULL) return JNI_FALSE;
    pthread_mutex_lock(&m->lock);
    jboolean r = m->playing ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&m->lock);
    return r;
}

JNIEXPORT jdouble JNICALL LINK_FN(nativeBeat)(JNIEnv *env, jobject thiz, jlong h, jdouble quantum) {
    LinkManager *m = LINK(h);
    if (m == NULL) return 0.0;
    pthread_mutex_lock(&m->lock);
    double beat = link_beat_at(m, now_seconds());
    pthread_mutex_unlock(&m->lock);
    return beat;
}

JNIEXPORT jdouble JNICALL LINK_FN(nativePhase)(JNIEnv *env, jobject thiz, jlong h, jdouble quantum) {
    LinkManager *m = LINK(h);
    if (m == NULL) return 0.0;
    pthread_mutex_lock(&m->lock);
    double beat = link_beat_at(m, now_seconds());
    pthread_mutex_unlock(&m->lock);
    if (quantum <= 0) return 0.0;
    double phase = fmod(beat, quantum);
    return phase < 0 ? phase + quantum : phase;
}

/* Maps beat 0 of a new measure (of the given quantum) to the moment playing starts: from now on the
 * timeline starts again at beat 0. */
JNIEXPORT void JNICALL LINK_FN(nativeRequestBeatAtStartPlayingTime)(JNIEnv *env, jobject thiz, jlong h,
                                                                   jdouble beatsPerMeasure, jdouble quantum) {
    LinkManager *m = LINK(h);
    if (m == NULL) return;
    pthread_mutex_lock(&m->lock);
    m->origin_time = now_seconds();
    m->origin_beat = 0.0;
    pthread_mutex_unlock(&m->lock);
}

JNIEXPORT void JNICALL LINK_FN(nativeSetIsPlaying)(JNIEnv *env, jobject thiz, jlong h, jboolean isPlaying) {
    LinkManager *m = LINK(h);
    if (m == NULL) return;
    pthread_mutex_lock(&m->lock);
    if (isPlaying && !m->playing) {
        m->origin_time = now_seconds();
        m->origin_beat = 0.0;
    }
    m->playing = isPlaying ? 1 : 0;
    pthread_mutex_unlock(&m->lock);
}

/* A tempo change keeps the timeline continuous: the current beat stays where it is. */
JNIEXPORT void JNICALL LINK_FN(nativeSetTempo)(JNIEnv *env, jobject thiz, jlong h, jdouble bpm) {
    LinkManager *m = LINK(h);
    if (m == NULL || bpm <= 0) return;
    pthread_mutex_lock(&m->lock);
    double t = now_seconds();
    m->origin_beat = link_beat_at(m, t);
    m->origin_time = t;
    m->tempo = bpm;
    pthread_mutex_unlock(&m->lock);
}

JNIEXPORT jdouble JNICALL LINK_FN(nativeTempo)(JNIEnv *env, jobject thiz, jlong h) {
    LinkManager *m = LINK(h);
    if (m == NULL) return 0.0;
    pthread_mutex_lock(&m->lock);
    double r = m->tempo;
    pthread_mutex_unlock(&m->lock);
    return r;
}

/* ------------------------------------------------------------------ audio engine */

typedef struct {
    pthread_mutex_t lock;
    int started;             /* the output stream is open */
    int playing;
    int sample_rate;
    int frames_per_burst;
    char *samples[3];        /* first beat, other beats, sixteenths: remembered, never played */
    float mixer_volume;
    float sixteenths_volume;
    float bpm;
    int bpm_multiplier;      /* 1 normal, 2 sixteenths mode */
    int accent_downbeats;
    int beats_per_measure;
    int beat_note_type;
    int play_sixteenths;
    int output_latency_ms;
    int manual_delay_ms;
    int latency_detection_running;
    long long link_manager;  /* handle of a LinkManager, 0 for none */
    /* beat clock */
    double play_start_time;  /* clock time of beat 0 */
    double beat_offset;      /* beats already counted before the last tempo change */
    long long beats_reported; /* beats handed out by getBeatEvent since the last reset */
} AudioEngine;

#define ENGINE(h) ((AudioEngine *) (intptr_t) (h))
#define ENGINE_FN(name) Java_com_elrinix_metronome_audioengine_AudioEngineHelper_##name

/* The Link handle is only kept: the Java side feeds Link's tempo to the engine itself, and the Link
 * manager may be deleted while the engine still holds its handle. */
static double effective_bpm(AudioEngine *e) {
    return (double) e->bpm * (e->bpm_multiplier > 0 ? e->bpm_multiplier : 1);
}

/* beats elapsed since play started (caller holds the lock) */
static double engine_beats(AudioEngine *e, double t) {
    if (!e->playing) return e->beat_offset;
    return e->beat_offset + (t - e->play_start_time) * effective_bpm(e) / 60.0;
}

/* re-bases the beat clock before a tempo change so counted beats are kept */
static void engine_rebase(AudioEngine *e) {
    double t = now_seconds();
    e->beat_offset = engine_beats(e, t);
    e->play_start_time = t;
}

JNIEXPORT jlong JNICALL ENGINE_FN(nativeCreateAudioEngine)(JNIEnv *env, jobject thiz) {
    AudioEngine *e = calloc(1, sizeof(AudioEngine));
    if (e == NULL) return 0;
    pthread_mutex_init(&e->lock, NULL);
    e->sample_rate = 48000;
    e->frames_per_burst = 192;
    e->mixer_volume = 1.0f;
    e->sixteenths_volume = 1.0f;
    e->bpm = 120.0f;
    e->bpm_multiplier = 1;
    e->beats_per_measure = 4;
    e->beat_note_type = 4;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeStartAudioEngine)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->started = 1;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeStop)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->playing = 0;
    e->started = 0;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeDeleteAudioEngine)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    for (int i = 0; i < 3; i++) free(e->samples[i]);
    pthread_mutex_destroy(&e->lock);
    free(e);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetDefaultSampleRate)(JNIEnv *env, jobject thiz, jlong h, jint rate) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->sample_rate = rate;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetDefaultFramesPerBurst)(JNIEnv *env, jobject thiz, jlong h, jint frames) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->frames_per_burst = frames;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeLoadSamples)(JNIEnv *env, jobject thiz, jlong h, jobject assetManager,
                                                   jstring path1, jstring path2, jstring path3) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    jstring paths[3] = {path1, path2, path3};
    char *copies[3] = {NULL, NULL, NULL};
    for (int i = 0; i < 3; i++) {
        if (paths[i] == NULL) continue;
        const char *s = (*env)->GetStringUTFChars(env, paths[i], NULL);
        if (s != NULL) {
            copies[i] = strdup(s);
            (*env)->ReleaseStringUTFChars(env, paths[i], s);
        }
    }
    pthread_mutex_lock(&e->lock);
    for (int i = 0; i < 3; i++) {
        free(e->samples[i]);
        e->samples[i] = copies[i];
    }
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetMixerVolume)(JNIEnv *env, jobject thiz, jlong h, jfloat volume) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->mixer_volume = volume;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jfloat JNICALL ENGINE_FN(nativeGetMixerVolume)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return 0.0f;
    pthread_mutex_lock(&e->lock);
    float r = e->mixer_volume;
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativePlay)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    if (!e->playing) {
        e->playing = 1;
        e->play_start_time = now_seconds();
        /* starts on the next beat after what was already counted */
        e->beat_offset = (double) e->beats_reported;
    }
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativePause)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    if (e->playing) {
        e->beat_offset = engine_beats(e, now_seconds());
        e->playing = 0;
    }
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetBeatsPerMinute)(JNIEnv *env, jobject thiz, jlong h, jfloat bpm) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL || bpm <= 0) return;
    pthread_mutex_lock(&e->lock);
    engine_rebase(e);
    e->bpm = bpm;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jfloat JNICALL ENGINE_FN(nativeGetBeatsPerMinute)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return 0.0f;
    pthread_mutex_lock(&e->lock);
    float r = e->bpm;
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetAccentDownbeats)(JNIEnv *env, jobject thiz, jlong h, jboolean doAccent) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->accent_downbeats = doAccent ? 1 : 0;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jboolean JNICALL ENGINE_FN(nativeIsAccentDownbeats)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return JNI_FALSE;
    pthread_mutex_lock(&e->lock);
    jboolean r = e->accent_downbeats ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&e->lock);
    return r;
}

/* beat counts from 0; the downbeat is accented when accents are on */
JNIEXPORT jboolean JNICALL ENGINE_FN(nativeIsAccentBeat)(JNIEnv *env, jobject thiz, jlong h, jint beat) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return JNI_FALSE;
    pthread_mutex_lock(&e->lock);
    jboolean r = (e->accent_downbeats && beat == 0) ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetBeatsPerMeasure)(JNIEnv *env, jobject thiz, jlong h, jint beats) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL || beats <= 0) return;
    pthread_mutex_lock(&e->lock);
    e->beats_per_measure = beats;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jint JNICALL ENGINE_FN(nativeGetBeatsPerMeasure)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return 0;
    pthread_mutex_lock(&e->lock);
    int r = e->beats_per_measure;
    pthread_mutex_unlock(&e->lock);
    return r;
}

/* Returns the 0-based beat of the measure once for every beat that has sounded since the last call,
 * or -1 when no new beat is due (or the engine is paused). */
JNIEXPORT jint JNICALL ENGINE_FN(nativeGetBeatEvent)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return -1;
    int r = -1;
    pthread_mutex_lock(&e->lock);
    if (e->playing) {
        double beats = engine_beats(e, now_seconds());
        if ((double) e->beats_reported <= beats) {
            int bpm = e->beats_per_measure > 0 ? e->beats_per_measure : 4;
            r = (int) (e->beats_reported % bpm);
            e->beats_reported++;
        }
    }
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeResetBeatState)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->beats_reported = 0;
    e->beat_offset = 0.0;
    e->play_start_time = now_seconds();
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetBeatNoteType)(JNIEnv *env, jobject thiz, jlong h, jint type) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL || type <= 0) return;
    pthread_mutex_lock(&e->lock);
    e->beat_note_type = type;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jint JNICALL ENGINE_FN(nativeGetBeatNoteType)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return 0;
    pthread_mutex_lock(&e->lock);
    int r = e->beat_note_type;
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetSixteenthsVolume)(JNIEnv *env, jobject thiz, jlong h, jfloat volume) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->sixteenths_volume = volume;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetPlaySixteenths)(JNIEnv *env, jobject thiz, jlong h, jboolean play) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->play_sixteenths = play ? 1 : 0;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jboolean JNICALL ENGINE_FN(nativeIsPlaySixteenths)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return JNI_FALSE;
    pthread_mutex_lock(&e->lock);
    jboolean r = e->play_sixteenths ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&e->lock);
    return r;
}

/* The engine measures its own output latency; with no output device here the measurement finishes
 * at once and finds no extra latency. */
JNIEXPORT jboolean JNICALL ENGINE_FN(nativeIsLatencyDetectionSupported)(JNIEnv *env, jobject thiz, jlong h) {
    return h != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL ENGINE_FN(nativeIsLatencyDetectionRunning)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return JNI_FALSE;
    pthread_mutex_lock(&e->lock);
    jboolean r = e->latency_detection_running ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeRunLatencyDetection)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->latency_detection_running = 1;
    /* one burst at the output rate is all the latency a silent stand-in has */
    e->output_latency_ms = e->sample_rate > 0 ? (e->frames_per_burst * 1000) / e->sample_rate : 0;
    e->latency_detection_running = 0;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetOutputLatency)(JNIEnv *env, jobject thiz, jlong h, jint ms) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->output_latency_ms = ms;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jint JNICALL ENGINE_FN(nativeGetOutputLatency)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return 0;
    pthread_mutex_lock(&e->lock);
    int r = e->output_latency_ms;
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetBeatsPerMinuteMultiplier)(JNIEnv *env, jobject thiz, jlong h, jint m) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL || m <= 0) return;
    pthread_mutex_lock(&e->lock);
    engine_rebase(e);
    e->bpm_multiplier = m;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jint JNICALL ENGINE_FN(nativeGetBeatsPerMinuteMultiplier)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return 0;
    pthread_mutex_lock(&e->lock);
    int r = e->bpm_multiplier;
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetManualDelayMs)(JNIEnv *env, jobject thiz, jlong h, jint ms) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->manual_delay_ms = ms;
    pthread_mutex_unlock(&e->lock);
}

/* the delay between a beat event and its sound: output latency plus the user's manual offset */
JNIEXPORT jint JNICALL ENGINE_FN(nativeGetDelayMs)(JNIEnv *env, jobject thiz, jlong h) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return 0;
    pthread_mutex_lock(&e->lock);
    int r = e->output_latency_ms + e->manual_delay_ms;
    pthread_mutex_unlock(&e->lock);
    return r;
}

JNIEXPORT void JNICALL ENGINE_FN(nativeSetLinkManagerHandle)(JNIEnv *env, jobject thiz, jlong h, jlong link) {
    AudioEngine *e = ENGINE(h);
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    engine_rebase(e);
    e->link_manager = link;
    pthread_mutex_unlock(&e->lock);
}
