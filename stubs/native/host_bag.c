/*
 * Stand-in for the native host process (not available, not rebuilt): plain value objects for the
 * host's options-like types (xCreate, xSet<F>, x<F>, xHas<F>, xDel<F>, x<F>Default). The
 * generated anfehost_natives.c maps those natives here; a value object holds what was set.
 */
#include <stdlib.h>
#include <string.h>
#include "host.h"

typedef struct bagent { char* key; obj* ref; int64_t num; } bagent;
typedef struct bag { obj o; const char* kind; int64_t len; bagent* e; } bag;

static void bag_destroy(obj* o) {
  bag* b = (bag*) o;
  for (int64_t i = 0; i < b->len; i++) { free(b->e[i].key); obj_release(b->e[i].ref); }
  free(b->e);
}
static obj* bag_clone(const obj* o);
static const objtype bag_type = { "value", bag_destroy, bag_clone, NULL };
static obj* bag_clone(const obj* o) {
  const bag* s = (const bag*) o;
  bag* b = obj_new(&bag_type, sizeof *b);
  b->kind = s->kind;
  b->len = s->len;
  b->e = calloc(s->len ? s->len : 1, sizeof *b->e);
  for (int64_t i = 0; i < s->len; i++) {
    b->e[i].key = strdup(s->e[i].key);
    b->e[i].ref = obj_retain(s->e[i].ref);
    b->e[i].num = s->e[i].num;
  }
  return &b->o;
}

void* anfehost_bag_new(const char* kind) {
  bag* b = obj_new(&bag_type, sizeof *b);
  b->kind = kind;
  return b;
}
void* anfehost_bag_copy(void* o) { return o ? bag_clone(o) : NULL; }

static bagent* find(const bag* b, const char* key) {
  if (!b) return NULL;
  for (int64_t i = 0; i < b->len; i++) if (strcmp(b->e[i].key, key) == 0) return &b->e[i];
  return NULL;
}
static bagent* put(void** self, const char* key) {
  bag* b = obj_writable(self);
  bagent* e = find(b, key);
  if (e) return e;
  b->e = realloc(b->e, (b->len + 1) * sizeof *b->e);
  e = &b->e[b->len++];
  e->key = strdup(key); e->ref = NULL; e->num = 0;
  return e;
}
void anfehost_bag_set(void** self, const char* key, void* ref) { obj_set((void**) &put(self, key)->ref, ref); }
void anfehost_bag_set_num(void** self, const char* key, int64_t num) { put(self, key)->num = num; }
void anfehost_bag_del(void** self, const char* key) {
  bag* b = obj_writable(self);
  bagent* e = find(b, key);
  if (!e) return;
  free(e->key); obj_release(e->ref);
  *e = b->e[--b->len];
}
int32_t anfehost_bag_has(void* self, const char* key) { return find(self, key) != NULL; }
void* anfehost_bag_get(void* self, const char* key) { bagent* e = find(self, key); return e ? obj_retain(e->ref) : NULL; }
int64_t anfehost_bag_get_num(void* self, const char* key) { bagent* e = find(self, key); return e ? e->num : 0; }
