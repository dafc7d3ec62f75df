/*
 * sClip: the native engine behind com.draratro.motionshot.engine.SClip.
 *
 * From a burst of frames it builds the still background (per-pixel median), finds in every frame
 * the pixels that differ from it (thresholded difference, opened and closed), groups them into at
 * most 16 blobs with boxes and centres, and hands out the frames masked to their blobs. For the
 * camera preview it keeps a running background of the luma and extracts what moves over it.
 *
 * Input formats (colorFormat): 17 NV21, 20 YUYV, 1 RGBA bytes, 5 BGRA bytes.
 * Outputs: ints 0xAARRGGBB for get_*, bytes B,G,R,A for save_*.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_BLOBS 16
#define DIFF_THRESHOLD 40
#define PREVIEW_THRESHOLD 30
#define MAX_SAMPLES 15
#define PREVIEW_WARMUP 5

#define CLASS(name) "com/draratro/motionshot/engine/SClip" name

typedef struct {
    int n;
    jshort x0[MAX_BLOBS], y0[MAX_BLOBS], x1[MAX_BLOBS], y1[MAX_BLOBS], cx[MAX_BLOBS], cy[MAX_BLOBS];
} Blobs;

typedef struct {
    int area, x0, y0, x1, y1;
    long sx, sy;
} Component;

typedef struct {
    int w, h, maxFrames, count, middle, stitched;
    uint8_t **frames; /* RGB of every added frame, until stitch */
    uint8_t *bg;      /* RGB background */
    uint8_t **masks;  /* foreground mask of the middle frames 1..middle */
    Blobs *blobs;
    float *model;     /* preview: running luma background */
    int modelCount;
    uint8_t *work, *work2;
    int *labels, *stack;
} Context;

static jfieldID contextField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "context", "J");
}

static Context *getContext(JNIEnv *env, jobject self) {
    return (Context *) (intptr_t) (*env)->GetLongField(env, self, contextField(env, self));
}

static uint8_t clamp(int v) {
    return (uint8_t) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

static void yuvToRgb(int y, int u, int v, uint8_t *rgb) {
    u -= 128;
    v -= 128;
    rgb[0] = clamp(y + (int) (1.402f * v));
    rgb[1] = clamp(y - (int) (0.344f * u + 0.714f * v));
    rgb[2] = clamp(y + (int) (1.772f * u));
}

/* Decodes one frame to RGB; returns -1 when the buffer does not hold a frame of this format. */
static int decode(const uint8_t *src, int length, int w, int h, int format, uint8_t *rgb) {
    int n = w * h, i;
    switch (format) {
        case 17:
            if (length < n + n / 2) return -1;
            for (i = 0; i < n; i++) {
                const uint8_t *vu = src + n + (i / w / 2) * w + ((i % w) & ~1);
                yuvToRgb(src[i], vu[1], vu[0], rgb + i * 3);
            }
            return 0;
        case 20:
            if (length < n * 2) return -1;
            for (i = 0; i < n; i++) {
                const uint8_t *pair = src + (i >> 1) * 4;
                yuvToRgb(pair[(i & 1) ? 2 : 0], pair[1], pair[3], rgb + i * 3);
            }
            return 0;
        case 1:
        case 5:
            if (length < n * 4) return -1;
            for (i = 0; i < n; i++) {
                rgb[i * 3] = src[i * 4 + (format == 1 ? 0 : 2)];
                rgb[i * 3 + 1] = src[i * 4 + 1];
                rgb[i * 3 + 2] = src[i * 4 + (format == 1 ? 2 : 0)];
            }
            return 0;
        default:
            return -1;
    }
}

/* 3x3 erosion (keep = 1) or dilation (keep = 0) of a 0/1 mask; pixels outside are ignored. */
static void morph(const uint8_t *src, uint8_t *dst, int w, int h, int erode) {
    int x, y, dx, dy;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            int v = erode;
            for (dy = -1; dy <= 1; dy++) {
                for (dx = -1; dx <= 1; dx++) {
                    int xx = x + dx, yy = y + dy;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    if (erode ? !src[yy * w + xx] : src[yy * w + xx]) v = !erode;
                }
            }
            dst[y * w + x] = (uint8_t) v;
        }
    }
}

/* Opens then closes the mask in place, removing specks and filling pin holes. */
static void clean(Context *c, uint8_t *mask) {
    morph(mask, c->work2, c->w, c->h, 1);
    morph(c->work2, mask, c->w, c->h, 0);
    morph(mask, c->work2, c->w, c->h, 0);
    morph(c->work2, mask, c->w, c->h, 1);
}

static int compareArea(const void *a, const void *b) {
    return ((const Component *) b)->area - ((const Component *) a)->area;
}

/*
 * Labels the 8-connected regions of the mask, keeps the MAX_BLOBS largest that reach minArea,
 * writes their boxes and centres to blobs and clears every other mask pixel. Returns the pixels
 * kept.
 */
static int findBlobs(Context *c, uint8_t *mask, Blobs *blobs) {
    int w = c->w, h = c->h, n = w * h, i, count = 0, capacity = 64, kept = 0;
    int minArea = n / 2000 > 16 ? n / 2000 : 16;
    Component *comps = malloc(sizeof(Component) * capacity);
    int *keep;
    for (i = 0; i < n; i++) c->labels[i] = -1;
    for (i = 0; i < n; i++) {
        int top = 0;
        Component *comp;
        if (!mask[i] || c->labels[i] >= 0) continue;
        if (count == capacity) comps = realloc(comps, sizeof(Component) * (capacity *= 2));
        comp = &comps[count];
        memset(comp, 0, sizeof(Component));
        comp->x0 = w;
        comp->y0 = h;
        c->labels[i] = count;
        c->stack[top++] = i;
        while (top > 0) {
            int p = c->stack[--top], x = p % w, y = p / w, dx, dy;
            comp->area++;
            comp->sx += x;
            comp->sy += y;
            if (x < comp->x0) comp->x0 = x;
            if (y < comp->y0) comp->y0 = y;
            if (x + 1 > comp->x1) comp->x1 = x + 1;
            if (y + 1 > comp->y1) comp->y1 = y + 1;
            for (dy = -1; dy <= 1; dy++) {
                for (dx = -1; dx <= 1; dx++) {
                    int xx = x + dx, yy = y + dy, q = yy * w + xx;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    if (mask[q] && c->labels[q] < 0) {
                        c->labels[q] = count;
                        c->stack[top++] = q;
                    }
                }
            }
        }
        count++;
    }
    /* keep[label] = 1 for the kept regions; sorting a copy keeps the labels valid */
    keep = calloc(count > 0 ? count : 1, sizeof(int));
    {
        Component *sorted = malloc(sizeof(Component) * (count > 0 ? count : 1));
        memcpy(sorted, comps, sizeof(Component) * count);
        for (i = 0; i < count; i++) sorted[i].sx = i; /* remember the label */
        qsort(sorted, count, sizeof(Component), compareArea);
        blobs->n = 0;
        for (i = 0; i < count && blobs->n < MAX_BLOBS; i++) {
            int label = (int) sorted[i].sx;
            Component *comp = &comps[label];
            if (comp->area < minArea) break;
            keep[label] = 1;
            blobs->x0[blobs->n] = (jshort) comp->x0;
            blobs->y0[blobs->n] = (jshort) comp->y0;
            blobs->x1[blobs->n] = (jshort) comp->x1;
            blobs->y1[blobs->n] = (jshort) comp->y1;
            blobs->cx[blobs->n] = (jshort) (comp->sx / comp->area);
            blobs->cy[blobs->n] = (jshort) (comp->sy / comp->area);
            blobs->n++;
        }
        free(sorted);
    }
    for (i = 0; i < n; i++) {
        mask[i] = (uint8_t) (mask[i] && keep[c->labels[i]]);
        kept += mask[i];
    }
    free(keep);
    free(comps);
    return kept;
}

static void freeContext(Context *c) {
    int i;
    if (c == NULL) return;
    for (i = 0; i < c->maxFrames; i++) {
        if (c->frames) free(c->frames[i]);
        if (c->masks) free(c->masks[i]);
    }
    free(c->frames);
    free(c->masks);
    free(c->blobs);
    free(c->bg);
    free(c->model);
    free(c->work);
    free(c->work2);
    free(c->labels);
    free(c->stack);
    free(c);
}

JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_SClip_start(JNIEnv *env, jobject self,
        jint width, jint height, jint maxFrames, jboolean exposureVaries, jint thread) {
    Context *c = calloc(1, sizeof(Context));
    int n = width * height;
    freeContext(getContext(env, self));
    c->w = width;
    c->h = height;
    c->maxFrames = maxFrames > 0 ? maxFrames : 1;
    c->frames = calloc(c->maxFrames, sizeof(uint8_t *));
    c->masks = calloc(c->maxFrames, sizeof(uint8_t *));
    c->blobs = calloc(c->maxFrames, sizeof(Blobs));
    c->work = malloc(n);
    c->work2 = malloc(n);
    c->labels = malloc(sizeof(int) * n);
    c->stack = malloc(sizeof(int) * n);
    (*env)->SetLongField(env, self, contextField(env, self), (jlong) (intptr_t) c);
}

JNIEXPORT jobject JNICALL Java_com_draratro_motionshot_engine_SClip_addFrameBuffer(JNIEnv *env, jobject self,
        jbyteArray buffer, jint width, jint height, jint format, jint thread) {
    Context *c = getContext(env, self);
    const char *name = "OEL_ERROR";
    jclass retClass = (*env)->FindClass(env, CLASS("$OE_RET"));
    if (c != NULL && !c->stitched && c->count < c->maxFrames && width == c->w && height == c->h) {
        uint8_t *rgb = malloc((size_t) c->w * c->h * 3);
        jbyte *src = (*env)->GetByteArrayElements(env, buffer, NULL);
        if (decode((uint8_t *) src, (*env)->GetArrayLength(env, buffer), c->w, c->h, format, rgb) == 0) {
            c->frames[c->count++] = rgb;
            name = "OEL_SUCCESS";
        } else {
            free(rgb);
        }
        (*env)->ReleaseByteArrayElements(env, buffer, src, JNI_ABORT);
    }
    return (*env)->GetStaticObjectField(env, retClass,
            (*env)->GetStaticFieldID(env, retClass, name, "L" CLASS("$OE_RET") ";"));
}

static int compareByte(const void *a, const void *b) {
    return *(const uint8_t *) a - *(const uint8_t *) b;
}

JNIEXPORT jobject JNICALL Java_com_draratro_motionshot_engine_SClip_stitch(JNIEnv *env, jobject self, jint thread) {
    Context *c = getContext(env, self);
    jclass resultClass = (*env)->FindClass(env, CLASS("$OEL_STITCH_RESULT"));
    jobject result = (*env)->NewObject(env, resultClass, (*env)->GetMethodID(env, resultClass, "<init>", "()V"));
    int middle = 0, first = 1, last = 0;
    if (c != NULL && c->count > 0) {
        int n = c->w * c->h, samples = c->count < MAX_SAMPLES ? c->count : MAX_SAMPLES, i, s, j;
        uint8_t values[MAX_SAMPLES];
        c->bg = malloc((size_t) n * 3);
        for (i = 0; i < n * 3; i++) {
            for (s = 0; s < samples; s++) {
                int f = samples > 1 ? s * (c->count - 1) / (samples - 1) : 0;
                values[s] = c->frames[f][i];
            }
            qsort(values, samples, 1, compareByte);
            c->bg[i] = values[samples / 2];
        }
        /* All calls made means the last frame closed the burst; fewer means it was skipped. */
        middle = c->count == c->maxFrames ? c->count - 2 : c->count - 1;
        if (middle < 0) middle = 0;
        c->middle = middle;
        for (j = 1; j <= middle; j++) {
            uint8_t *mask = malloc(n);
            for (i = 0; i < n; i++) {
                int d, k, diff = 0;
                for (k = 0; k < 3; k++) {
                    d = abs(c->frames[j][i * 3 + k] - c->bg[i * 3 + k]);
                    if (d > diff) diff = d;
                }
                mask[i] = (uint8_t) (diff > DIFF_THRESHOLD);
            }
            clean(c, mask);
            findBlobs(c, mask, &c->blobs[j]);
            c->masks[j] = mask;
            /* The range runs from the first to the last frame with a blob; none leaves it empty. */
            if (c->blobs[j].n > 0) {
                if (last < first) first = j;
                last = j;
            }
        }
        for (i = 0; i < c->count; i++) {
            free(c->frames[i]);
            c->frames[i] = NULL;
        }
        c->stitched = 1;
    }
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, resultClass, "f_start", "I"), first);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, resultClass, "f_end", "I"), last);
    return result;
}

/* Fills argb with frame j masked to its blobs; returns 0, or -1 when the frame is unknown. */
static int alignedForeground(JNIEnv *env, Context *c, jint j, jbyteArray frame, jboolean maskBackground,
        jint format, uint32_t *argb) {
    int n = c->w * c->h, i, ok;
    uint8_t *rgb = malloc((size_t) n * 3);
    jbyte *src = (*env)->GetByteArrayElements(env, frame, NULL);
    ok = decode((uint8_t *) src, (*env)->GetArrayLength(env, frame), c->w, c->h, format, rgb) == 0
            && j >= 1 && j <= c->middle && c->masks[j] != NULL;
    (*env)->ReleaseByteArrayElements(env, frame, src, JNI_ABORT);
    for (i = 0; i < n; i++) {
        argb[i] = ok && (!maskBackground || c->masks[j][i])
                ? 0xFF000000u | (uint32_t) rgb[i * 3] << 16 | (uint32_t) rgb[i * 3 + 1] << 8 | rgb[i * 3 + 2]
                : 0;
    }
    free(rgb);
    return ok ? 0 : -1;
}

/* Writes ints 0xAARRGGBB as bytes B,G,R,A. */
static void writeBgra(JNIEnv *env, jstring path, const uint32_t *argb, int n) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *out = fopen(file, "wb");
    if (out != NULL) {
        int i;
        for (i = 0; i < n; i++) {
            uint8_t px[4] = {(uint8_t) argb[i], (uint8_t) (argb[i] >> 8), (uint8_t) (argb[i] >> 16), (uint8_t) (argb[i] >> 24)};
            fwrite(px, 1, 4, out);
        }
        fclose(out);
    }
    (*env)->ReleaseStringUTFChars(env, path, file);
}

JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_SClip_get_1aligned_1fg(JNIEnv *env, jobject self,
        jintArray out, jint j, jbyteArray frame, jboolean maskBackground, jint format, jint thread) {
    Context *c = getContext(env, self);
    if (c != NULL) {
        uint32_t *argb = malloc(sizeof(uint32_t) * c->w * c->h);
        alignedForeground(env, c, j, frame, maskBackground, format, argb);
        (*env)->SetIntArrayRegion(env, out, 0, c->w * c->h, (jint *) argb);
        free(argb);
    }
}

JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_SClip_save_1aligned_1fg(JNIEnv *env, jobject self,
        jstring path, jint j, jbyteArray frame, jboolean maskBackground, jint format, jint thread) {
    Context *c = getContext(env, self);
    if (c != NULL) {
        uint32_t *argb = malloc(sizeof(uint32_t) * c->w * c->h);
        alignedForeground(env, c, j, frame, maskBackground, format, argb);
        writeBgra(env, path, argb, c->w * c->h);
        free(argb);
    }
}

static Blobs *blobsOf(Context *c, jint j) {
    return (c != NULL && c->stitched && j >= 1 && j <= c->middle) ? &c->blobs[j] : NULL;
}

JNIEXPORT jint JNICALL Java_com_draratro_motionshot_engine_SClip_get_1fg_1num(JNIEnv *env, jobject self, jint j, jint thread) {
    Blobs *b = blobsOf(getContext(env, self), j);
    return b != NULL ? b->n : 0;
}

JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_SClip_get_1fg_1bbox(JNIEnv *env, jobject self, jint j,
        jshortArray xMin, jshortArray yMin, jshortArray xMax, jshortArray yMax, jshortArray cx, jshortArray cy, jint thread) {
    Blobs *b = blobsOf(getContext(env, self), j);
    if (b != NULL) {
        (*env)->SetShortArrayRegion(env, xMin, 0, b->n, b->x0);
        (*env)->SetShortArrayRegion(env, yMin, 0, b->n, b->y0);
        (*env)->SetShortArrayRegion(env, xMax, 0, b->n, b->x1);
        (*env)->SetShortArrayRegion(env, yMax, 0, b->n, b->y1);
        (*env)->SetShortArrayRegion(env, cx, 0, b->n, b->cx);
        (*env)->SetShortArrayRegion(env, cy, 0, b->n, b->cy);
    }
}

static uint32_t *background(Context *c) {
    int n = c->w * c->h, i;
    uint32_t *argb = calloc(n, sizeof(uint32_t));
    if (c->bg != NULL) {
        for (i = 0; i < n; i++) {
            argb[i] = 0xFF000000u | (uint32_t) c->bg[i * 3] << 16 | (uint32_t) c->bg[i * 3 + 1] << 8 | c->bg[i * 3 + 2];
        }
    }
    return argb;
}

JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_SClip_get_1stitched_1bg(JNIEnv *env, jobject self, jintArray out, jint thread) {
    Context *c = getContext(env, self);
    if (c != NULL) {
        uint32_t *argb = background(c);
        (*env)->SetIntArrayRegion(env, out, 0, c->w * c->h, (jint *) argb);
        free(argb);
    }
}

JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_SClip_save_1stitched_1bg(JNIEnv *env, jobject self, jstring path, jint thread) {
    Context *c = getContext(env, self);
    if (c != NULL) {
        uint32_t *argb = background(c);
        writeBgra(env, path, argb, c->w * c->h);
        free(argb);
    }
}

/* The frames of a burst are taken from a still camera: no shift or rotation is applied. */
JNIEXPORT jobject JNICALL Java_com_draratro_motionshot_engine_SClip_get_1fg_1mvector(JNIEnv *env, jobject self, jint j, jint thread) {
    jclass vectorClass = (*env)->FindClass(env, CLASS("$OEL_VECTOR"));
    return (*env)->NewObject(env, vectorClass, (*env)->GetMethodID(env, vectorClass, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_SClip_release(JNIEnv *env, jobject self, jint thread) {
    freeContext(getContext(env, self));
    (*env)->SetLongField(env, self, contextField(env, self), 0);
}

JNIEXPORT jint JNICALL Java_com_draratro_motionshot_engine_SClip_extractPreviewObject(JNIEnv *env, jobject self,
        jintArray out, jbyteArray yuv) {
    Context *c = getContext(env, self);
    int n, i, moving = 0, kept, ret = -1;
    jbyte *src;
    Blobs blobs;
    if (c == NULL || (*env)->GetArrayLength(env, yuv) < c->w * c->h * 3 / 2) return -1;
    n = c->w * c->h;
    if (c->model == NULL) c->model = calloc(n, sizeof(float));
    src = (*env)->GetByteArrayElements(env, yuv, NULL);
    if (c->modelCount < PREVIEW_WARMUP) {
        for (i = 0; i < n; i++) {
            c->model[i] = (c->model[i] * c->modelCount + (uint8_t) src[i]) / (c->modelCount + 1);
        }
        c->modelCount++;
    } else {
        for (i = 0; i < n; i++) {
            float d = (uint8_t) src[i] - c->model[i];
            c->work[i] = (uint8_t) (d > PREVIEW_THRESHOLD || d < -PREVIEW_THRESHOLD);
            moving += c->work[i];
        }
        if (moving * 2 > n) {
            ret = 1;
        } else {
            clean(c, c->work);
            kept = findBlobs(c, c->work, &blobs);
            if (kept > 0) {
                uint32_t *argb = malloc(sizeof(uint32_t) * n);
                uint8_t rgb[3];
                for (i = 0; i < n; i++) {
                    argb[i] = 0;
                    if (c->work[i]) {
                        const uint8_t *vu = (uint8_t *) src + n + (i / c->w / 2) * c->w + ((i % c->w) & ~1);
                        yuvToRgb((uint8_t) src[i], vu[1], vu[0], rgb);
                        argb[i] = 0xFF000000u | (uint32_t) rgb[0] << 16 | (uint32_t) rgb[1] << 8 | rgb[2];
                    }
                }
                (*env)->SetIntArrayRegion(env, out, 0, n, (jint *) argb);
                free(argb);
                ret = 0;
            }
            for (i = 0; i < n; i++) {
                if (!c->work[i]) c->model[i] = c->model[i] * 0.9f + (uint8_t) src[i] * 0.1f;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, src, JNI_ABORT);
    return ret;
}

JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_SClip_resetExtraction(JNIEnv *env, jobject self) {
    Context *c = getContext(env, self);
    if (c != NULL) c->modelCount = 0;
}
