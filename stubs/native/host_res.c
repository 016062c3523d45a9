/*
 * Stand-in for the native host process (not available, not rebuilt): the host's resource files.
 * A resource name "RES_ROOT_<R>/c1/c2" resolves to <state>/res/RES_ROOT_<R>/c1/c2, where <state>
 * is the directory of the host's anynodefe configuration (ANFE_HOST_STATE in stubs/run).
 */
#include <dirent.h>
#include <libgen.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include "host.h"
#include "anfehost_natives.h"

static int valid_name(const char* s) {
  static const char* const roots[] = { "RES_ROOT_RES", "RES_ROOT_STORAGE", "RES_ROOT_TRACE", NULL };
  for (int i = 0; roots[i]; i++) {
    size_t n = strlen(roots[i]);
    if (strncmp(s, roots[i], n) != 0 || (s[n] != 0 && s[n] != '/')) continue;
    for (const char* p = s + n; *p; p++) {   /* components: not empty, no "." or ".." */
      if (*p != '/') continue;
      if (p[1] == 0 || p[1] == '/') return 0;
      if (p[1] == '.' && (p[2] == 0 || p[2] == '/' || (p[2] == '.' && (p[3] == 0 || p[3] == '/')))) return 0;
    }
    return 1;
  }
  return 0;
}

void* resNameTryDecode(void* a0) {
  char* s = pbstring_to_utf8(a0);
  int ok = valid_name(s);
  free(s);
  if (!ok) return NULL;
  void* n = anfehost_bag_new("resName");
  anfehost_bag_set(&n, "Name", a0);
  return n;
}
void* resNameEncode(void* a0) { return anfehost_bag_get(a0, "Name"); }

/* malloc'd file system path of a resource name */
static char* resolve(void* name) {
  if (!anfehost_current || !anfehost_current->config_file) return NULL;
  pbstring* s = anfehost_bag_get(name, "Name");
  char* rel = pbstring_to_utf8(s);
  obj_release(s);
  char* cfg = strdup(anfehost_current->config_file);
  char* state = dirname(dirname(cfg));
  size_t n = strlen(state) + strlen(rel) + 8;
  char* path = malloc(n);
  snprintf(path, n, "%s/res/%s", state, rel);
  free(cfg); free(rel);
  return path;
}
void* resNameTryResolve(void* a0) {
  char* p = resolve(a0);
  if (!p) return NULL;
  void* r = pbstring_from_utf8(p, (int64_t) strlen(p));
  free(p);
  return r;
}

static int mkdirs(char* path) {
  for (char* p = path + 1; *p; p++) {
    if (*p != '/') continue;
    *p = 0; mkdir(path, 0755); *p = '/';
  }
  return mkdir(path, 0755) == 0;
}
int32_t resFileCreateDirectory(void* a0) { char* p = resolve(a0); int ok = p && mkdirs(p); free(p); return ok; }
int32_t resFileExists(void* a0) { struct stat st; char* p = resolve(a0); int ok = p && stat(p, &st) == 0; free(p); return ok; }
int32_t resFileIsDirectory(void* a0) {
  struct stat st; char* p = resolve(a0); int ok = p && stat(p, &st) == 0 && S_ISDIR(st.st_mode); free(p); return ok;
}
int32_t resFileDelete(void* a0) { char* p = resolve(a0); int ok = p && unlink(p) == 0; free(p); return ok; }
int64_t resFileSize(void* a0) { struct stat st; char* p = resolve(a0); int64_t n = (p && stat(p, &st) == 0) ? st.st_size : -1; free(p); return n; }

void* resFileReadBuffer(void* a0, int64_t a1) {
  char* p = resolve(a0);
  FILE* f = p ? fopen(p, "rb") : NULL;
  free(p);
  if (!f) return NULL;
  pbbuffer* b = pbbuffer_from(NULL, 0);
  char chunk[65536];
  size_t n;
  while ((a1 < 0 || b->len < a1) && (n = fread(chunk, 1, sizeof chunk, f)) > 0) {
    if (a1 >= 0 && b->len + (int64_t) n > a1) n = (size_t) (a1 - b->len);
    pbbuffer_append(b, chunk, (int64_t) n);
  }
  fclose(f);
  return b;
}
int32_t resFileWriteBuffer(void* a0, void* a1) {
  pbbuffer* b = a1;
  char* p = resolve(a0);
  FILE* f = p ? fopen(p, "wb") : NULL;
  free(p);
  if (!f) return 0;
  int ok = fwrite(b->data, 1, (size_t) b->len, f) == (size_t) b->len;
  return fclose(f) == 0 && ok;
}

/* A directory listing: names (pbstring) and entries (bags with the Directory flag). */
void* resFileListDirectory(void* a0) {
  char* p = resolve(a0);
  DIR* d = p ? opendir(p) : NULL;
  if (!d) { free(p); return NULL; }
  void* names = pbVectorCreate();
  void* entries = pbVectorCreate();
  struct dirent* e;
  while ((e = readdir(d)) != NULL) {
    if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
    size_t n = strlen(p) + strlen(e->d_name) + 2;
    char* full = malloc(n);
    snprintf(full, n, "%s/%s", p, e->d_name);
    struct stat st;
    int dir = stat(full, &st) == 0 && S_ISDIR(st.st_mode);
    free(full);
    void* name = pbstring_from_utf8(e->d_name, (int64_t) strlen(e->d_name));
    void* entry = anfehost_bag_new("resDirectoryEntry");
    anfehost_bag_set_num(&entry, "Directory", dir);
    pbVectorAppendObj(&names, name);
    pbVectorAppendObj(&entries, entry);
    obj_release(name); obj_release(entry);
  }
  closedir(d);
  free(p);
  void* dir = anfehost_bag_new("resDirectory");
  anfehost_bag_set(&dir, "Name", a0);
  anfehost_bag_set(&dir, "Names", names);
  anfehost_bag_set(&dir, "Entries", entries);
  obj_release(names); obj_release(entries);
  return dir;
}
void* resDirectoryName(void* a0) { return anfehost_bag_get(a0, "Name"); }
int64_t resDirectoryLength(void* a0) { void* v = anfehost_bag_get(a0, "Names"); int64_t n = pbVectorLength(v); obj_release(v); return n; }
void* resDirectoryNameComponentAt(void* a0, int64_t a1) {
  void* v = anfehost_bag_get(a0, "Names"); void* r = pbVectorObjAt(v, a1); obj_release(v); return r;
}
void* resDirectoryEntryAt(void* a0, int64_t a1) {
  void* v = anfehost_bag_get(a0, "Entries"); void* r = pbVectorObjAt(v, a1); obj_release(v); return r;
}
int32_t resDirectoryEntryDirectory(void* a0) { return (int32_t) anfehost_bag_get_num(a0, "Directory"); }
