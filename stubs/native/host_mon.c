/*
 * Stand-in for the native host process: the parts the frontend's own tracing uses.
 * - The cs module options (csModuleOptions/csModuleSetOptions, the "include private data" flag):
 *   one module-wide options value.
 * - The trio file sink (trioFileOptionsRestore/trioFileCreate): while a trio file is open, the
 *   host's trace lines (the stand-in trace file, anfehost_current->trace_file) written from its
 *   creation on are copied into the resource file its options name ("resName", e.g.
 *   RES_ROOT_TRACE/anynodefe/trace.xztrace, resolved like every resource name). A new file starts
 *   with the trace header the program reads (see trace_header).
 * - The trio split sink (trioSplitOptionsRestore/trioSplitCreate): the same lines into files
 *   split_<UTC time>.xztrace in the directory its options name ("directoryResName"), each with the
 *   header, a new one once a file has "size" bytes, the oldest removed beyond "count".
 * - The trio backend (trioBackendCreate, the live trace): the trace header, then the host's trace
 *   lines written from its creation on, into a byte sink whose writes call back into the program
 *   (pb___ByteSinkCreate); a failed write is its error state, signalled to its signalables.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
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

/* ---- the trace header ----
 * The form the program reads from the start of a trace (IpcxTraceDownloadService,
 * TrioIpcxsFileNameDetectingBufferProducer): five identifier bytes (skipped by the reader), the trio
 * version as a string, three fields the reader skips (written empty), the runtime info store and
 * the domain header store with "trioTime" (UTC, "YYYY-MM-dd hh:mm:ss") and "trioFlags" (the trio
 * flags, as PbFlagSet parses them), in the binary encoding of the program's PbDecoder. */

static const char* const TRIO_VERSIONS[] = { "20160816", "20191112" };   /* TrioVersion ids 0, 1 */

static pbbuffer* trace_header(int64_t version, const char* flags) {
  pbbuffer* b = pbbuffer_from("TRACE", 5);
  enc e = { 0 };
  enc_str(&e, TRIO_VERSIONS[version == 0 ? 0 : 1]);
  for (int i = 0; i < 3; i++) enc_long(&e, 0);
  pbbuffer_append(b, e.p, (int64_t) e.n);
  free(e.p);
  pbstore* info = anfehost_runtime_info();
  pbbuffer* encoded = pbstore_encode(info);
  pbbuffer_append(b, encoded->data, encoded->len);
  obj_release(encoded);
  obj_release(info);
  pbstore* domain = pbstore_create(0);
  char now[32];
  time_t t = time(NULL);
  struct tm tm;
  strftime(now, sizeof now, "%Y-%m-%d %H:%M:%S", gmtime_r(&t, &tm));
  pbstore_set_value(domain, "trioTime", now);
  if (flags && *flags) pbstore_set_value(domain, "trioFlags", flags);
  encoded = pbstore_encode(domain);
  pbbuffer_append(b, encoded->data, encoded->len);
  obj_release(encoded);
  obj_release(domain);
  return b;
}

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
  char* target;          /* the resource file; of a split, its directory */
  int split;             /* a split: files of at most size bytes in target, count of them kept */
  long long size;
  long count;
  char* current;         /* a split's current file */
  long offset;           /* how much of source has been copied */
  int running;
  pthread_t thread;
  pthread_mutex_t lock;
  pthread_cond_t wake;
} triofile;

static char* options_flags(void* options);
static int split_name(const struct dirent* e) {
  size_t n = strlen(e->d_name);
  return strncmp(e->d_name, "split_", 6) == 0 && n > 8 && strcmp(e->d_name + n - 8, ".xztrace") == 0;
}

/* The file the next lines go to: the resource file, or a split's current file while it has less
 * than size bytes, else a new one with the header (the oldest files beyond count removed). */
static FILE* open_target(triofile* t) {
  struct stat st;
  if (!t->split) return fopen(t->target, "ab");
  if (t->current && stat(t->current, &st) == 0 && st.st_size < t->size) return fopen(t->current, "ab");
  struct timespec now;
  struct tm tm;
  char time_part[32];
  clock_gettime(CLOCK_REALTIME, &now);
  strftime(time_part, sizeof time_part, "%Y%m%d_%H%M%S", gmtime_r(&now.tv_sec, &tm));
  free(t->current);
  t->current = malloc(strlen(t->target) + 64);
  sprintf(t->current, "%s/split_%s_%03ld.xztrace", t->target, time_part, now.tv_nsec / 1000000);
  FILE* out = fopen(t->current, "ab");
  if (out) {
    char* flags = options_flags(t->options);
    pbbuffer* header = trace_header(1, flags);
    fwrite(header->data, 1, (size_t) header->len, out);
    obj_release(header);
    free(flags);
  }
  struct dirent** files;
  int n = scandir(t->target, &files, split_name, alphasort);
  for (int i = 0; i < n; i++) {
    if (i < n - t->count) {
      char* old = malloc(strlen(t->target) + strlen(files[i]->d_name) + 2);
      sprintf(old, "%s/%s", t->target, files[i]->d_name);
      remove(old);
      free(old);
    }
    free(files[i]);
  }
  if (n >= 0) free(files);
  return out;
}

static void copy_new_lines(triofile* t) {
  FILE* in = fopen(t->source, "rb");
  if (!in) return;
  FILE* out = NULL;
  if (fseek(in, t->offset, SEEK_SET) == 0) {
    char buf[65536];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
      if (!out && !(out = open_target(t))) break;
      fwrite(buf, 1, n, out);
      t->offset += (long) n;
      if (t->split && ftell(out) >= t->size) { fclose(out); out = NULL; }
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
  free(t->current);
}
static const objtype triofile_type = { "trioFile", triofile_destroy, NULL, NULL };

/* malloc'd file system path of the options' resource name (key "resName" or "directoryResName"), or NULL */
static char* target_path(void* options, const char* key) {
  pbstore* store = anfehost_bag_get(options, "Store");
  obj* e = store ? pbstore_get(store, key) : NULL;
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

/* malloc'd value of the options' key (e.g. "flags", the trio flags), or NULL */
static char* options_value(void* options, const char* key) {
  pbstore* store = anfehost_bag_get(options, "Store");
  obj* e = store ? pbstore_get(store, key) : NULL;
  char* value = e && e->type == &pbvalue_type && ((pbvalue*) e)->value ? pbstring_to_utf8(((pbvalue*) e)->value) : NULL;
  obj_release(store);
  return value;
}
static char* options_flags(void* options) { return options_value(options, "flags"); }

/* the options' number under key, or fallback (TrioSplitOptions' defaults) */
static long long options_number(void* options, const char* key, long long fallback) {
  char* v = options_value(options, key);
  long long n = v ? strtoll(v, NULL, 10) : 0;
  free(v);
  return n > 0 ? n : fallback;
}

static void* trio_create(void* a0, int split) {
  triofile* t = obj_new(&triofile_type, sizeof *t);
  t->options = obj_retain(a0);
  pthread_mutex_init(&t->lock, NULL);
  pthread_cond_init(&t->wake, NULL);
  t->split = split;
  t->target = target_path(a0, split ? "directoryResName" : "resName");
  const char* source = anfehost_current ? anfehost_current->trace_file : NULL;
  if (t->target && source) {
    struct stat st;
    t->source = strdup(source);
    t->offset = stat(source, &st) == 0 ? (long) st.st_size : 0;
    if (split) {
      t->size = options_number(a0, "size", 100 * 1024 * 1024);
      t->count = (long) options_number(a0, "count", 10);
      mkdir(t->target, 0755);
      FILE* out = open_target(t);         /* the first split file exists from the start on */
      if (out) fclose(out);
      t->running = 1;
      if (pthread_create(&t->thread, NULL, copier, t) != 0) t->running = 0;
      return t;
    }
    int fresh = stat(t->target, &st) != 0 || st.st_size == 0;
    FILE* out = fopen(t->target, "ab");   /* the trace file exists from the start on */
    if (out && fresh) {                    /* a new trace file starts with the header */
      char* flags = options_flags(a0);
      pbbuffer* header = trace_header(1, flags);
      fwrite(header->data, 1, (size_t) header->len, out);
      obj_release(header);
      free(flags);
    }
    if (out) fclose(out);
    t->running = 1;
    if (pthread_create(&t->thread, NULL, copier, t) != 0) t->running = 0;
  } else {
    anfehost_log("trio file: no resource file or no host trace file to copy from");
  }
  return t;
}
void* trioFileCreate(void* a0, void* a1) { (void) a1; return trio_create(a0, 0); }
void trioFileTraceCompleteAnchor(void* a0, void* a1) { (void) a0; (void) a1; }
void* trioFileOptions(void* a0) { return obj_retain(((triofile*) a0)->options); }
void trioFileSetOptions(void* a0, void* a1) { obj_set(&((triofile*) a0)->options, a1); }

void* trioSplitOptionsRestore(void* a0) {
  void* o = anfehost_bag_new("trioSplitOptions");
  anfehost_bag_set(&o, "Store", a0);
  return o;
}
void* trioSplitCreate(void* a0, void* a1) { (void) a1; return trio_create(a0, 1); }
void trioSplitTraceCompleteAnchor(void* a0, void* a1) { (void) a0; (void) a1; }
void* trioSplitOptions(void* a0) { return obj_retain(((triofile*) a0)->options); }
void trioSplitSetOptions(void* a0, void* a1) { obj_set(&((triofile*) a0)->options, a1); }

/* ---- byte sink whose writes call back into the program (PbJnaByteSink._create) ---- */

typedef struct callbacksink {
  obj o;
  int32_t (*write)(void* closure, const void* bytes, int64_t n);
  int32_t (*flush)(void* closure);
  void* closure;   /* the program's boxed context: it keeps the callbacks reachable from Java */
} callbacksink;
static void callbacksink_destroy(obj* o) { obj_release(((callbacksink*) o)->closure); }
static const objtype callbacksink_type = { "pbCallbackByteSink", callbacksink_destroy, NULL, NULL };
void* pb___ByteSinkCreate(void* a0, void* a1, void* a2) {
  callbacksink* s = obj_new(&callbacksink_type, sizeof *s);
  s->write = (int32_t (*)(void*, const void*, int64_t)) a0;
  s->flush = (int32_t (*)(void*)) a1;
  s->closure = obj_retain(a2);
  return s;
}

/* ---- trio backend: the live trace ---- */

typedef struct triobackend {
  obj o;
  callbacksink* sink;
  pbbuffer* header;      /* written first */
  char* source;          /* the host's trace file */
  long offset;           /* how much of source has been written */
  int error, running;
  void** signalables;    /* told when the error state is reached */
  int nsignalables;
  pthread_t thread;
  pthread_mutex_t lock;
  pthread_cond_t wake;
} triobackend;

/* Writes to the sink outside the lock (the program's write function takes its own monitors); a
 * failed write is the error state, signalled once. */
static int backend_write(triobackend* b, const void* data, int64_t n) {
  if (b->error) return 0;
  if (n == 0 || b->sink->write(b->sink->closure, data, n)) return 1;
  pthread_mutex_lock(&b->lock);
  b->error = 1;
  int count = b->nsignalables;
  void** told = malloc(sizeof(void*) * (size_t) (count > 0 ? count : 1));
  for (int i = 0; i < count; i++) told[i] = obj_retain(b->signalables[i]);
  pthread_mutex_unlock(&b->lock);
  for (int i = 0; i < count; i++) { anfehost_signalable_signal(told[i]); obj_release(told[i]); }
  free(told);
  return 0;
}

static void backend_copy_new_lines(triobackend* b) {
  FILE* in = fopen(b->source, "rb");
  if (!in) return;
  if (fseek(in, b->offset, SEEK_SET) == 0) {
    char buf[8192];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0 && backend_write(b, buf, (int64_t) n)) b->offset += (long) n;
  }
  fclose(in);
}

static void* backend_writer(void* arg) {
  triobackend* b = arg;
  backend_write(b, b->header->data, b->header->len);
  pthread_mutex_lock(&b->lock);
  while (b->running) {
    pthread_mutex_unlock(&b->lock);
    if (b->source) backend_copy_new_lines(b);
    pthread_mutex_lock(&b->lock);
    if (!b->running) break;
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 100 * 1000000L;
    if (until.tv_nsec >= 1000000000L) { until.tv_sec++; until.tv_nsec -= 1000000000L; }
    pthread_cond_timedwait(&b->wake, &b->lock, &until);
  }
  pthread_mutex_unlock(&b->lock);
  return NULL;
}

static void triobackend_destroy(obj* o) {
  triobackend* b = (triobackend*) o;
  if (b->running) {
    pthread_mutex_lock(&b->lock);
    b->running = 0;
    pthread_cond_signal(&b->wake);
    pthread_mutex_unlock(&b->lock);
    pthread_join(b->thread, NULL);
  }
  for (int i = 0; i < b->nsignalables; i++) obj_release(b->signalables[i]);
  free(b->signalables);
  pthread_mutex_destroy(&b->lock);
  pthread_cond_destroy(&b->wake);
  obj_release(b->sink);
  obj_release(b->header);
  free(b->source);
}
static const objtype triobackend_type = { "trioBackend", triobackend_destroy, NULL, NULL };

/* a0: the byte sink, a1: the TrioVersion id, a2: the TrioFlag bits, a3: a backend replaced (none here) */
void* trioBackendCreate(void* a0, int64_t a1, int64_t a2, void* a3) {
  (void) a3;
  triobackend* b = obj_new(&triobackend_type, sizeof *b);
  pthread_mutex_init(&b->lock, NULL);
  pthread_cond_init(&b->wake, NULL);
  b->sink = obj_retain(a0);
  char flags[24] = "";
  if (a2 != 0) snprintf(flags, sizeof flags, "%lld", (long long) a2);
  b->header = trace_header(a1, flags);
  const char* source = anfehost_current ? anfehost_current->trace_file : NULL;
  if (source) {
    struct stat st;
    b->source = strdup(source);
    b->offset = stat(source, &st) == 0 ? (long) st.st_size : 0;
  } else {
    anfehost_log("trio backend: no host trace file to copy from");
  }
  b->running = 1;
  if (pthread_create(&b->thread, NULL, backend_writer, b) != 0) b->running = 0;
  return b;
}
int32_t trioBackendError(void* a0) {
  triobackend* b = a0;
  pthread_mutex_lock(&b->lock);
  int e = b->error;
  pthread_mutex_unlock(&b->lock);
  return e;
}
void trioBackendErrorAddSignalable(void* a0, void* a1) {
  triobackend* b = a0;
  pthread_mutex_lock(&b->lock);
  b->signalables = realloc(b->signalables, sizeof(void*) * (size_t) (b->nsignalables + 1));
  b->signalables[b->nsignalables++] = obj_retain(a1);
  int e = b->error;
  pthread_mutex_unlock(&b->lock);
  if (e) anfehost_signalable_signal(a1);
}
void trioBackendErrorDelSignalable(void* a0, void* a1) {
  triobackend* b = a0;
  pthread_mutex_lock(&b->lock);
  for (int i = 0; i < b->nsignalables; i++) {
    if (b->signalables[i] == a1) {
      obj_release(b->signalables[i]);
      b->signalables[i] = b->signalables[--b->nsignalables];
      break;
    }
  }
  pthread_mutex_unlock(&b->lock);
}
