/*
 * Stand-in for the native host process: the parts the frontend's own tracing uses.
 * - The cs module options (csModuleOptions/csModuleSetOptions, the "include private data" flag):
 *   one module-wide options value.
 * - The trio file sink (trioFileOptionsRestore/trioFileCreate): while a trio file is open, the
 *   host's trace lines (the stand-in trace file, anfehost_current->trace_file) written from its
 *   creation on are copied into the resource file its options name ("resName", e.g.
 *   RES_ROOT_TRACE/anynodefe/trace.xztrace, resolved like every resource name).
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include "host.h"
#include "anfehost_natives.h"

/* ---- cs module options ---- */

static pthread_mutex_t cs_lock = PTHREAD_MUTEX_INITIALIZER;
static void* cs_module_options = NULL;

void* csModuleOptions(void) {
  pthread_mutex_lock(&cs_lock);
  if (cs_module_options == NULL) cs_module_options = anfehost_bag_new("csOptions");
  void* o = obj_retain(cs_module_options);
  pthread_mutex_unlock(&cs_lock);
  return o;
}
void csModuleSetOptions(void* a0) {
  pthread_mutex_lock(&cs_lock);
  obj_set(&cs_module_options, a0);
  pthread_mutex_unlock(&cs_lock);
}
int32_t csOptionsIncludePrivateData(void* a0) { return (int32_t) anfehost_bag_get_num(a0, "IncludePrivateData"); }
void csOptionsSetIncludePrivateData(void** a0, int32_t a1) { anfehost_bag_set_num(a0, "IncludePrivateData", a1 != 0); }

/* ---- trio file ---- */

void* trioFileOptionsRestore(void* a0) {
  void* o = anfehost_bag_new("trioFileOptions");
  anfehost_bag_set(&o, "Store", a0);
  return o;
}

typedef struct triofile {
  obj o;
  void* options;
  char* source;          /* the host's trace file */
  char* target;          /* the resource file */
  long offset;           /* how much of source has been copied */
  int running;
  pthread_t thread;
  pthread_mutex_t lock;
  pthread_cond_t wake;
} triofile;

static void copy_new_lines(triofile* t) {
  FILE* in = fopen(t->source, "rb");
  if (!in) return;
  FILE* out = NULL;
  if (fseek(in, t->offset, SEEK_SET) == 0) {
    char buf[65536];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
      if (!out && !(out = fopen(t->target, "ab"))) break;
      fwrite(buf, 1, n, out);
      t->offset += (long) n;
    }
  }
  if (out) fclose(out);
  fclose(in);
}

static void* copier(void* arg) {
  triofile* t = arg;
  pthread_mutex_lock(&t->lock);
  while (t->running) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 100 * 1000000L;
    if (until.tv_nsec >= 1000000000L) { until.tv_sec++; until.tv_nsec -= 1000000000L; }
    pthread_cond_timedwait(&t->wake, &t->lock, &until);
    copy_new_lines(t);
  }
  pthread_mutex_unlock(&t->lock);
  return NULL;
}

static void triofile_destroy(obj* o) {
  triofile* t = (triofile*) o;
  if (t->running) {
    pthread_mutex_lock(&t->lock);
    t->running = 0;
    pthread_cond_signal(&t->wake);
    pthread_mutex_unlock(&t->lock);
    pthread_join(t->thread, NULL);
    copy_new_lines(t);
  }
  pthread_mutex_destroy(&t->lock);
  pthread_cond_destroy(&t->wake);
  obj_release(t->options);
  free(t->source);
  free(t->target);
}
static const objtype triofile_type = { "trioFile", triofile_destroy, NULL, NULL };

/* malloc'd file system path of the options' "resName", or NULL */
static char* target_path(void* options) {
  pbstore* store = anfehost_bag_get(options, "Store");
  obj* e = store ? pbstore_get(store, "resName") : NULL;
  char* path = NULL;
  if (e && e->type == &pbvalue_type && ((pbvalue*) e)->value) {
    void* name = resNameTryDecode(((pbvalue*) e)->value);
    pbstring* p = name ? resNameTryResolve(name) : NULL;
    if (p) path = pbstring_to_utf8(p);
    obj_release(p);
    obj_release(name);
  }
  obj_release(store);
  return path;
}

void* trioFileCreate(void* a0, void* a1) {
  (void) a1;
  triofile* t = obj_new(&triofile_type, sizeof *t);
  t->options = obj_retain(a0);
  pthread_mutex_init(&t->lock, NULL);
  pthread_cond_init(&t->wake, NULL);
  t->target = target_path(a0);
  const char* source = anfehost_current ? anfehost_current->trace_file : NULL;
  if (t->target && source) {
    struct stat st;
    t->source = strdup(source);
    t->offset = stat(source, &st) == 0 ? (long) st.st_size : 0;
    FILE* out = fopen(t->target, "ab");   /* the trace file exists from the start on */
    if (out) fclose(out);
    t->running = 1;
    if (pthread_create(&t->thread, NULL, copier, t) != 0) t->running = 0;
  } else {
    anfehost_log("trio file: no resource file or no host trace file to copy from");
  }
  return t;
}
void trioFileTraceCompleteAnchor(void* a0, void* a1) { (void) a0; (void) a1; }
void* trioFileOptions(void* a0) { return obj_retain(((triofile*) a0)->options); }
void trioFileSetOptions(void* a0, void* a1) { obj_set(&((triofile*) a0)->options, a1); }
