/*
 * Stand-in for the native host process: the JVM side of the host. Holds the JavaVM, fails loudly
 * for natives no job calls, creates the frontend and JVM instance handles the launcher sets, and
 * does the JNI natives of the start: console lines (StandardOutputStream, ErrorOutputStream), the
 * frontend options (FrontendInstance.optionsRead/optionsWrite, read from and written to the
 * configuration file the launcher names), runtime and product info (RuntimeInfoUtils.infoRead,
 * from a small properties file) and the abort signal of a running tool.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/utsname.h>
#include "anfehost_natives.h"
#include "host.h"

JavaVM* anfehost_vm = NULL;
anfehost_frontend* anfehost_current = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void* reserved) {
  (void) reserved;
  anfehost_vm = vm;
  return JNI_VERSION_1_8;
}

JNIEnv* anfehost_env(void) {
  JNIEnv* env = NULL;
  if (anfehost_vm == NULL) return NULL;
  if ((*anfehost_vm)->GetEnv(anfehost_vm, (void**) &env, JNI_VERSION_1_8) == JNI_EDETACHED) {
    if ((*anfehost_vm)->AttachCurrentThreadAsDaemon(anfehost_vm, (void**) &env, NULL) != JNI_OK) return NULL;
  }
  return env;
}

void anfehost_log(const char* fmt, ...) {
  char line[2048];
  va_list ap;
  va_start(ap, fmt);
  vsnprintf(line, sizeof line, fmt, ap);
  va_end(ap);
  dprintf(2, "[host stand-in] %s\n", line);
}

void anfehost_fail_jni(JNIEnv* env, const char* what) {
  char msg[512];
  snprintf(msg, sizeof msg, "native %s is not provided by the host stand-in (no job of the stand-in calls it)", what);
  anfehost_log("FAIL %s", msg);
  if (env == NULL) abort();
  if ((*env)->ExceptionCheck(env)) return;
  if (getenv("ANFE_HOST_FAIL_STACK")) {   /* setting: also print where the program called it */
    jclass t = (*env)->FindClass(env, "java/lang/Thread");
    if (t != NULL) (*env)->CallStaticVoidMethod(env, t, (*env)->GetStaticMethodID(env, t, "dumpStack", "()V"));
  }
  jclass ex = (*env)->FindClass(env, "java/lang/UnsupportedOperationException");
  if (ex != NULL) (*env)->ThrowNew(env, ex, msg);
}

/* A JNA direct call returns to Java after this; the pending exception is thrown there. */
void anfehost_fail_jna(const char* what) {
  JNIEnv* env = anfehost_env();
  if (env == NULL) {
    anfehost_log("FAIL native %s is not provided by the host stand-in (no JVM known: abort)", what);
    abort();
  }
  anfehost_fail_jni(env, what);
}

/* ---- settings: the handles the launcher sets ---- */

static char* dup_or_null(const char* s) { return (s && *s) ? strdup(s) : NULL; }

/* Called by the launcher (through JNA): the host's frontend instance, set as
 * FrontendInstance.xzwoFrontendInstanceHandle. */
JNIEXPORT int64_t anfehost_frontend_create(const char* config_file, const char* module_name,
                                           const char* info_file, const char* trace_file) {
  anfehost_frontend* f = calloc(1, sizeof *f);
  f->config_file = dup_or_null(config_file);
  f->module_name = strdup(module_name && *module_name ? module_name : "anfe");
  f->info_file = dup_or_null(info_file);
  f->trace_file = dup_or_null(trace_file);
  anfehost_current = f;
  return (int64_t) (intptr_t) f;
}

/* The JVM instance handle (JvmInstance.xzwoJvmInstanceHandle): the JavaVM itself. */
JNIEXPORT int64_t anfehost_jvm_handle(void) {
  return (int64_t) (intptr_t) anfehost_vm;
}

static anfehost_frontend* frontend(jlong handle) {
  return handle != 0 ? (anfehost_frontend*) (intptr_t) handle : anfehost_current;
}

const char* anfehost_info(const char* key) {
  static char* text = NULL;
  static char value[1024];
  if (text == NULL) {
    const char* file = anfehost_current ? anfehost_current->info_file : NULL;
    FILE* fp = file ? fopen(file, "r") : NULL;
    if (fp == NULL) { text = strdup(""); return NULL; }
    size_t cap = 4096, n = 0;
    text = malloc(cap);
    size_t r;
    while ((r = fread(text + n, 1, cap - n - 1, fp)) > 0) { n += r; if (n + 1 >= cap) text = realloc(text, cap *= 2); }
    text[n] = 0;
    fclose(fp);
  }
  size_t klen = strlen(key);
  for (const char* line = text; line && *line; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL) {
    while (*line == ' ' || *line == '\t') line++;
    if (*line == '#' || strncmp(line, key, klen) != 0) continue;
    const char* p = line + klen;
    while (*p == ' ' || *p == '\t') p++;
    if (*p != '=' && *p != ':') continue;
    p++;
    while (*p == ' ' || *p == '\t') p++;
    size_t n = strcspn(p, "\r\n");
    if (n >= sizeof value) n = sizeof value - 1;
    memcpy(value, p, n);
    value[n] = 0;
    return value;
  }
  return NULL;
}

/* ---- console ---- */

static void write_line(int fd, JNIEnv* env, jstring line) {
  const char* s = line ? (*env)->GetStringUTFChars(env, line, NULL) : NULL;
  dprintf(fd, "%s\n", s ? s : "");
  if (s) (*env)->ReleaseStringUTFChars(env, line, s);
}

JNIEXPORT void JNICALL Java_de_galberex_xzwo_1jni_jvm_StandardOutputStream_standardOut(JNIEnv* env, jclass self, jlong a0, jstring a1) {
  (void) self; (void) a0;
  write_line(1, env, a1);
}

JNIEXPORT void JNICALL Java_de_galberex_xzwo_1jni_jvm_ErrorOutputStream_errorOut(JNIEnv* env, jclass self, jlong a0, jstring a1) {
  (void) self; (void) a0;
  write_line(2, env, a1);
}

/* ---- the host configuration file and the frontend options in it ---- */

static uint8_t* read_file(const char* path, int64_t* n) {
  FILE* fp = fopen(path, "rb");
  if (fp == NULL) return NULL;
  size_t cap = 4096, len = 0, r;
  uint8_t* d = malloc(cap);
  while ((r = fread(d + len, 1, cap - len, fp)) > 0) { len += r; if (len == cap) d = realloc(d, cap *= 2); }
  fclose(fp);
  *n = (int64_t) len;
  return d;
}

/* Loads a configuration store; NULL if the file is missing or broken. */
pbstore* anfehost_config_load(const char* path) {
  int64_t n = 0;
  if (path == NULL) return NULL;
  uint8_t* d = read_file(path, &n);
  if (d == NULL) return NULL;
  pbstore* s = pbstore_decode(d, n);
  free(d);
  if (s == NULL) anfehost_log("configuration file %s is no binary store encoding", path);
  return s;
}

int anfehost_config_save(const char* path, const pbstore* s) {
  if (path == NULL) return 0;
  pbbuffer* b = pbstore_encode(s);
  char tmp[4096];
  snprintf(tmp, sizeof tmp, "%s.tmp", path);
  FILE* fp = fopen(tmp, "wb");
  int ok = fp != NULL && fwrite(b->data, 1, (size_t) b->len, fp) == (size_t) b->len;
  if (fp != NULL && fclose(fp) != 0) ok = 0;
  if (ok) ok = rename(tmp, path) == 0;
  if (!ok) anfehost_log("cannot write %s: %s", path, strerror(errno));
  obj_release(b);
  return ok;
}

static jbyteArray to_java(JNIEnv* env, const uint8_t* d, int64_t n) {
  jbyteArray a = (*env)->NewByteArray(env, (jsize) n);
  if (a != NULL && n > 0) (*env)->SetByteArrayRegion(env, a, 0, (jsize) n, (const jbyte*) d);
  return a;
}

/* modules/<module>/config of the configuration, encoded (an empty store if there is none). */
JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_FrontendInstance_optionsRead(JNIEnv* env, jclass self, jlong a0) {
  (void) self;
  anfehost_frontend* f = frontend(a0);
  pbstore* config = f ? anfehost_config_load(f->config_file) : NULL;
  obj* modules = config ? pbstore_get(config, "modules") : NULL;
  obj* module = modules && modules->type == &pbstore_type ? pbstore_get((pbstore*) modules, f->module_name) : NULL;
  obj* options = module && module->type == &pbstore_type ? pbstore_get((pbstore*) module, "config") : NULL;
  pbstore* empty = NULL;
  if (options == NULL || options->type != &pbstore_type) options = (obj*) (empty = pbstore_create(0));
  pbbuffer* b = pbstore_encode((pbstore*) options);
  jbyteArray result = to_java(env, b->data, b->len);
  obj_release(b);
  if (empty) obj_release(empty);
  if (config) obj_release(config);
  return result;
}

JNIEXPORT jboolean JNICALL Java_de_galberex_xzwo_1jni_jvm_FrontendInstance_optionsWrite(JNIEnv* env, jclass self, jlong a0, jbyteArray a1) {
  (void) self;
  anfehost_frontend* f = frontend(a0);
  if (f == NULL || f->config_file == NULL || a1 == NULL) return JNI_FALSE;
  jsize n = (*env)->GetArrayLength(env, a1);
  jbyte* d = (*env)->GetByteArrayElements(env, a1, NULL);
  pbstore* options = pbstore_decode((const uint8_t*) d, n);
  (*env)->ReleaseByteArrayElements(env, a1, d, JNI_ABORT);
  if (options == NULL) return JNI_FALSE;
  pbstore* config = anfehost_config_load(f->config_file);
  if (config == NULL) config = pbstore_create(0);
  obj* modules = pbstore_get(config, "modules");
  pbstore* m = (modules && modules->type == &pbstore_type) ? obj_retain(modules) : pbstore_create(0);
  pbstore* m2 = obj_writable((void**) &m);
  obj* module = pbstore_get(m2, f->module_name);
  pbstore* mod = (module && module->type == &pbstore_type) ? obj_retain(module) : pbstore_create(0);
  pbstore* mod2 = obj_writable((void**) &mod);
  pbstore_set(mod2, "config", (obj*) options);
  pbstore_set(m2, f->module_name, (obj*) mod2);
  pbstore_set(config, "modules", (obj*) m2);
  int ok = anfehost_config_save(f->config_file, config);
  obj_release(options); obj_release(mod2); obj_release(m2); obj_release(config);
  return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- runtime and product info ---- */

static const char* const INFO_KEYS[] = {
  "os", "hardware", "variant", "product", "friendlyName", "version", "versionMajor", "versionMinor",
  "versionRelease", "buildTime", "compatibility", "applicationIdentifier", "applicationFriendlyName",
  "applicationVersion", "computerName", "operatingSystemInfo", "cpuInfo", "startTime", NULL };

static char start_time[40];
__attribute__((constructor)) static void note_start_time(void) {
  time_t now = time(NULL);
  strftime(start_time, sizeof start_time, "%Y-%m-%dT%H:%M:%SZ", gmtime(&now));
}

pbstore* anfehost_runtime_info(void) {
  pbstore* s = pbstore_create(0);
  for (int i = 0; INFO_KEYS[i]; i++) {
    const char* v = anfehost_info(INFO_KEYS[i]);
    if (v) pbstore_set_value(s, INFO_KEYS[i], v);
  }
  struct utsname u;
  char host[256];
  if (!pbstore_get(s, "computerName") && gethostname(host, sizeof host) == 0) pbstore_set_value(s, "computerName", host);
  if (uname(&u) == 0) {
    char os[600];
    snprintf(os, sizeof os, "%s %s %s", u.sysname, u.release, u.version);
    if (!pbstore_get(s, "operatingSystemInfo")) pbstore_set_value(s, "operatingSystemInfo", os);
    if (!pbstore_get(s, "cpuInfo")) pbstore_set_value(s, "cpuInfo", u.machine);
  }
  if (!pbstore_get(s, "startTime")) pbstore_set_value(s, "startTime", start_time);
  return s;
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_pb_RuntimeInfoUtils_infoRead(JNIEnv* env, jclass self, jlong a0) {
  (void) self; (void) a0;
  pbstore* s = anfehost_runtime_info();
  pbbuffer* b = pbstore_encode(s);
  jbyteArray r = to_java(env, b->data, b->len);
  obj_release(b);
  obj_release(s);
  return r;
}

/* ---- the abort signal of a tool run by the host: a flag the host polls ---- */

JNIEXPORT void JNICALL Java_de_galberex_pb_PbPersonalityAbortSignalable_assertSignal(JNIEnv* env, jobject self, jlong a0) {
  (void) env; (void) self;
  if (a0 != 0) *(volatile int*) (intptr_t) a0 = 1;
  anfehost_log("abort signal asserted");
}

/* ---- pb runtime print and abort ---- */

void pb___RuntimePrint(void* a0) {
  char* s = a0 ? pbstring_to_utf8((pbstring*) a0) : strdup("");
  dprintf(1, "%s\n", s);
  free(s);
}

void pb___Abort(const char* a0, const char* a1, int64_t a2, const char* a3) {
  anfehost_log("pb___Abort %s:%s:%lld: %s", a0 ? a0 : "?", a1 ? a1 : "?", (long long) a2, a3 ? a3 : "");
  abort();
}
