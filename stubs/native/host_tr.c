/*
 * Stand-in for the native host process: its trace library (TrJnaLibrary). Trace streams and
 * anchors are plain objects; what is traced is written out as lines to the trace file the
 * launcher names (or standard error): "<time> [<stream title>] <text>".
 */
#define _GNU_SOURCE
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>
#include "anfehost_natives.h"
#include "host.h"

typedef struct trstream {
  obj o;
  pbstring* title;
  int notable;
  pbstring* payload_type;
  int has_flag;
  int64_t flag;
  pbstore* configuration;
} trstream;
typedef struct tranchor { obj o; trstream* stream; int64_t flags; pbstring* annotation; } tranchor;

static void stream_destroy(obj* o) {
  trstream* s = (trstream*) o;
  obj_release(s->title);
  obj_release(s->payload_type);
  obj_release(s->configuration);
}
static void anchor_destroy(obj* o) { obj_release(((tranchor*) o)->stream); obj_release(((tranchor*) o)->annotation); }
static const objtype stream_type = { "trStream", stream_destroy, NULL, NULL };
static const objtype anchor_type = { "trAnchor", anchor_destroy, NULL, NULL };

static pthread_mutex_t trace_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE* trace_out = NULL;

static void trace_line(const trstream* s, const char* fmt, ...) {
  char text[4096];
  va_list ap;
  va_start(ap, fmt);
  vsnprintf(text, sizeof text, fmt, ap);
  va_end(ap);
  char* title = s && s->title ? pbstring_to_utf8(s->title) : strdup("");
  struct timeval tv;
  gettimeofday(&tv, NULL);
  struct tm tm;
  gmtime_r(&tv.tv_sec, &tm);
  char when[32];
  strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", &tm);
  pthread_mutex_lock(&trace_lock);
  if (trace_out == NULL) {
    const char* file = anfehost_current ? anfehost_current->trace_file : NULL;
    trace_out = file ? fopen(file, "a") : NULL;
    if (trace_out == NULL) trace_out = stderr;
  }
  fprintf(trace_out, "%s.%03ld [%s]%s %s\n", when, (long) (tv.tv_usec / 1000), title, s && s->notable ? " !" : "", text);
  fflush(trace_out);
  pthread_mutex_unlock(&trace_lock);
  free(title);
}

static char* utf8_of(void* pbs) { return pbs ? pbstring_to_utf8((pbstring*) pbs) : strdup(""); }

void* trStreamCreate(void* a0) {
  trstream* s = obj_new(&stream_type, sizeof *s);
  s->title = obj_retain(a0);
  trace_line(s, "stream created");
  return s;
}
void* trStreamCreateCstr(const char* a0, int64_t a1) {
  pbstring* t = pbstring_from_utf8(a0 ? a0 : "", a0 ? (int64_t) strlen(a0) : 0);
  trstream* s = trStreamCreate(t);
  obj_release(t);
  return s;
}
void* trStreamTitle(void* a0) { return obj_retain(((trstream*) a0)->title); }
void trStreamText(void* a0, void* a1) { char* t = utf8_of(a1); trace_line(a0, "%s", t); free(t); }
void trStreamMessage(void* a0, int32_t a1, void* a2, void* a3) {
  char* t = utf8_of(a3);
  pbbuffer* b = a2;
  trace_line(a0, "%s (%lld bytes%s)", t, (long long) (b ? b->len : 0), a1 ? ", high volume" : "");
  if (b && b->len > 0 && !a1) {
    int64_t n = b->len < 2000 ? b->len : 2000;
    char* copy = malloc((size_t) n + 1);
    memcpy(copy, b->data, (size_t) n);
    copy[n] = 0;
    trace_line(a0, "%s", copy);
    free(copy);
  }
  free(t);
}
void* trStreamPayloadType(void* a0) { return obj_retain(((trstream*) a0)->payload_type); }
int32_t trStreamHasPayloadType(void* a0) { return ((trstream*) a0)->payload_type != NULL; }
void trStreamSetPayloadType(void* a0, void* a1) { obj_set((void**) &((trstream*) a0)->payload_type, a1); }
void trStreamDelPayloadType(void* a0) { obj_set((void**) &((trstream*) a0)->payload_type, NULL); }
int32_t trStreamNotable(void* a0) { return ((trstream*) a0)->notable; }
void trStreamSetNotable(void* a0) { ((trstream*) a0)->notable = 1; }
void trStreamDelNotable(void* a0) { ((trstream*) a0)->notable = 0; }
int64_t trStreamFlag(void* a0) { return ((trstream*) a0)->flag; }
int32_t trStreamHasFlag(void* a0) { return ((trstream*) a0)->has_flag; }
void trStreamSetFlag(void* a0, int64_t a1) { ((trstream*) a0)->flag = a1; ((trstream*) a0)->has_flag = 1; }
void trStreamDelFlag(void* a0) { ((trstream*) a0)->has_flag = 0; }
void* trStreamConfiguration(void* a0) { return obj_retain(((trstream*) a0)->configuration); }
int32_t trStreamHasConfiguration(void* a0) { return ((trstream*) a0)->configuration != NULL; }
void trStreamSetConfiguration(void* a0, void* a1) { obj_set((void**) &((trstream*) a0)->configuration, a1); }
void trStreamDelConfiguration(void* a0) { obj_set((void**) &((trstream*) a0)->configuration, NULL); }

void trStreamSetPropertyBool(void* a0, void* a1, int32_t a2) { char* k = utf8_of(a1); trace_line(a0, "%s = %s", k, a2 ? "true" : "false"); free(k); }
void trStreamSetPropertyInt(void* a0, void* a1, int64_t a2) { char* k = utf8_of(a1); trace_line(a0, "%s = %lld", k, (long long) a2); free(k); }
void trStreamSetPropertyString(void* a0, void* a1, void* a2) { char* k = utf8_of(a1); char* v = utf8_of(a2); trace_line(a0, "%s = %s", k, v); free(k); free(v); }
void trStreamSetPropertyStore(void* a0, void* a1, void* a2) {
  char* k = utf8_of(a1);
  trace_line(a0, "%s = <store of %lld entries>", k, (long long) (a2 ? ((pbstore*) a2)->len : 0));
  free(k);
}
void trStreamSetPropertyBuffer(void* a0, void* a1, void* a2) {
  char* k = utf8_of(a1);
  trace_line(a0, "%s = <buffer of %lld bytes>", k, (long long) (a2 ? ((pbbuffer*) a2)->len : 0));
  free(k);
}
void trStreamDelProperty(void* a0, void* a1) { char* k = utf8_of(a1); trace_line(a0, "%s deleted", k); free(k); }

void* trAnchorCreate(void* a0, int64_t a1) {
  tranchor* a = obj_new(&anchor_type, sizeof *a);
  a->stream = obj_retain(a0);
  a->flags = a1;
  return a;
}
void* trAnchorCreateWithAnnotation(void* a0, int64_t a1, void* a2) {
  tranchor* a = trAnchorCreate(a0, a1);
  a->annotation = obj_retain(a2);
  return a;
}
void trAnchorComplete(void* a0, void* a1) {
  tranchor* a = a0;
  char* child = a1 && ((trstream*) a1)->title ? pbstring_to_utf8(((trstream*) a1)->title) : strdup("");
  trace_line(a->stream, "-> [%s]", child);
  free(child);
}
void trAnchorCompleteWithAnnotation(void* a0, void* a1, void* a2) {
  tranchor* a = a0;
  char* child = a1 && ((trstream*) a1)->title ? pbstring_to_utf8(((trstream*) a1)->title) : strdup("");
  char* note = utf8_of(a2);
  trace_line(a->stream, "-> [%s] %s", child, note);
  free(child);
  free(note);
}
int32_t trAnchorFlagsValid(int64_t a0) { return a0 >= 0; }
