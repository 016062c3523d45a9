/*
 * Stand-in for the native host process: the host's base library as the program's PbJna* wrappers
 * use it. Reference-counted objects with copy on write (a mutator gets the object by reference
 * and replaces a shared one by a copy), strings of code points, buffers, stores with values and
 * locations, vectors, dictionaries, boxed Java objects, module handles, timers that call back into
 * Java from a timer thread, signalables, encapsulated execution (the task threads' bodies run
 * through it), timestamps, random bytes and the runtime info (from the info properties file).
 */
#define _GNU_SOURCE
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sys/random.h>
#include "anfehost_natives.h"
#include "host.h"

/* ---- objects ---- */

static uint64_t next_unique = 1;

void* obj_new(const objtype* type, size_t size) {
  obj* o = calloc(1, size);
  o->type = type;
  o->refs = 1;
  o->unique = __atomic_fetch_add(&next_unique, 1, __ATOMIC_RELAXED);
  return o;
}

void* obj_retain(void* p) {
  if (p) __atomic_add_fetch(&((obj*) p)->refs, 1, __ATOMIC_RELAXED);
  return p;
}

void obj_release(void* p) {
  obj* o = p;
  if (o == NULL) return;
  if (__atomic_sub_fetch(&o->refs, 1, __ATOMIC_ACQ_REL) == 0) {
    if (o->type->destroy) o->type->destroy(o);
    free(o);
  }
}

void obj_set(void** slot, void* o) {
  void* old = *slot;
  *slot = obj_retain(o);
  obj_release(old);
}

void* obj_writable(void** self) {
  obj* o = *self;
  if (o != NULL && __atomic_load_n(&o->refs, __ATOMIC_ACQUIRE) > 1 && o->type->clone) {
    *self = o->type->clone(o);
    obj_release(o);
  }
  return *self;
}

int obj_compare(const obj* a, const obj* b) {
  if (a == b) return 0;
  if (a == NULL) return -1;
  if (b == NULL) return 1;
  if (a->type != b->type) return strcmp(a->type->name, b->type->name) < 0 ? -1 : 1;
  if (a->type->compare) return a->type->compare(a, b);
  return a->unique < b->unique ? -1 : 1;
}

void jadptObjectRetain(void* a0) { obj_retain(a0); }
void jadptObjectRelease(void* a0) { obj_release(a0); }
int64_t jadptObjectRetainCount(void* a0) { return a0 ? __atomic_load_n(&((obj*) a0)->refs, __ATOMIC_ACQUIRE) : 0; }
int32_t jadptObjectReleased(void* a0) { return a0 == NULL || jadptObjectRetainCount(a0) == 0; }
void* jadptObjectInitCopy(void* a0) { return obj_retain(a0); }
void jadptObjectCopy(void** a0, void* a1) { obj_set(a0, a1); }
void jadptObjectCleanup(void** a0) { if (a0) { obj_release(*a0); *a0 = NULL; } }
void anynodefeJnaUtilsObjectRetain(void* a0) { obj_retain(a0); }
void anynodefeJnaUtilsObjectRelease(void* a0) { obj_release(a0); }
int64_t anynodefeJnaUtilsObjectRetainCount(void* a0) { return jadptObjectRetainCount(a0); }
void* anynodefeJnaUtilsObjectInitCopy(void* a0) { return obj_retain(a0); }
void anynodefeJnaUtilsObjectCopy(void** a0, void* a1) { obj_set(a0, a1); }
void anynodefeJnaUtilsObjectCleanup(void** a0) { jadptObjectCleanup(a0); }
int64_t pbObjCompare(void* a0, void* a1) { return obj_compare(a0, a1); }
int64_t pb___ObjUnique(void* a0) { return a0 ? (int64_t) ((obj*) a0)->unique : 0; }

/* ---- strings ---- */

static void string_destroy(obj* o) { free(((pbstring*) o)->cp); }
static pbstring* string_of(const int32_t* cp, int64_t n) {
  pbstring* s = obj_new(&pbstring_type, sizeof *s);
  s->len = n;
  s->cp = malloc(sizeof(int32_t) * (size_t) (n > 0 ? n : 1));
  if (n > 0) memcpy(s->cp, cp, sizeof(int32_t) * (size_t) n);
  return s;
}
static obj* string_clone(const obj* o) { const pbstring* s = (const pbstring*) o; return (obj*) string_of(s->cp, s->len); }
static int string_compare(const obj* a, const obj* b) {
  const pbstring *x = (const pbstring*) a, *y = (const pbstring*) b;
  for (int64_t i = 0; i < x->len && i < y->len; i++) if (x->cp[i] != y->cp[i]) return x->cp[i] < y->cp[i] ? -1 : 1;
  return x->len == y->len ? 0 : (x->len < y->len ? -1 : 1);
}
const objtype pbstring_type = { "string", string_destroy, string_clone, string_compare };

pbstring* pbstring_from_utf8(const char* p, int64_t n) {
  const unsigned char* u = (const unsigned char*) p;
  int32_t* cp = malloc(sizeof(int32_t) * (size_t) (n > 0 ? n : 1));
  int64_t len = 0;
  for (int64_t i = 0; i < n;) {
    unsigned c = u[i];
    int extra = c < 0x80 ? 0 : c < 0xE0 ? 1 : c < 0xF0 ? 2 : 3;
    int32_t v = extra == 0 ? (int32_t) c : extra == 1 ? (int32_t) (c & 0x1F) : extra == 2 ? (int32_t) (c & 0x0F) : (int32_t) (c & 0x07);
    i++;
    for (int k = 0; k < extra && i < n; k++, i++) v = (v << 6) | (u[i] & 0x3F);
    cp[len++] = v;
  }
  pbstring* s = string_of(cp, len);
  free(cp);
  return s;
}

char* pbstring_to_utf8(const pbstring* s) {
  char* out = malloc((size_t) s->len * 4 + 1);
  size_t n = 0;
  for (int64_t i = 0; i < s->len; i++) {
    uint32_t c = (uint32_t) s->cp[i];
    if (c < 0x80) out[n++] = (char) c;
    else if (c < 0x800) { out[n++] = (char) (0xC0 | (c >> 6)); out[n++] = (char) (0x80 | (c & 0x3F)); }
    else if (c < 0x10000) { out[n++] = (char) (0xE0 | (c >> 12)); out[n++] = (char) (0x80 | ((c >> 6) & 0x3F)); out[n++] = (char) (0x80 | (c & 0x3F)); }
    else { out[n++] = (char) (0xF0 | (c >> 18)); out[n++] = (char) (0x80 | ((c >> 12) & 0x3F)); out[n++] = (char) (0x80 | ((c >> 6) & 0x3F)); out[n++] = (char) (0x80 | (c & 0x3F)); }
  }
  out[n] = 0;
  return out;
}

static pbstring* cstr(const char* s) { return pbstring_from_utf8(s, (int64_t) strlen(s)); }
static int str_eq(const pbstring* s, const char* c) {
  if (s == NULL) return 0;
  int64_t i = 0;
  for (; c[i] && i < s->len; i++) if (s->cp[i] != (unsigned char) c[i]) return 0;
  return i == s->len && c[i] == 0;
}

void* pbStringFrom(void* a0) { return a0; }
void* pbStringObj(void* a0) { return a0; }
void* pbStringCreate(void) { return string_of(NULL, 0); }
void* pbStringCreateFromCstr(const char* a0, int64_t a1) { return pbstring_from_utf8(a0, a1 < 0 ? (int64_t) strlen(a0) : a1); }
void* pbStringCreateFromUtf8(int8_t* a0, int64_t a1) { return pbstring_from_utf8((const char*) a0, a1); }
void* pbStringCreateFromCharsCopy(int32_t* a0, int64_t a1) { return string_of(a0, a1); }
int64_t pbStringLength(void* a0) { return ((pbstring*) a0)->len; }
void* pbStringBacking(void* a0) { return ((pbstring*) a0)->cp; }

void* pbObjToString(void* a0) {
  obj* o = a0;
  if (o == NULL) return cstr("<null>");
  if (o->type == &pbstring_type) return obj_retain(o);
  char b[96];
  snprintf(b, sizeof b, "<%s #%llu>", o->type->name, (unsigned long long) o->unique);
  return cstr(b);
}

/* ---- buffers ---- */

static void buffer_destroy(obj* o) { free(((pbbuffer*) o)->data); }
static obj* buffer_clone(const obj* o) { const pbbuffer* b = (const pbbuffer*) o; return (obj*) pbbuffer_from(b->data, b->len); }
static int buffer_compare(const obj* a, const obj* b) {
  const pbbuffer *x = (const pbbuffer*) a, *y = (const pbbuffer*) b;
  int64_t n = x->len < y->len ? x->len : y->len;
  int c = n > 0 ? memcmp(x->data, y->data, (size_t) n) : 0;
  if (c != 0) return c < 0 ? -1 : 1;
  return x->len == y->len ? 0 : (x->len < y->len ? -1 : 1);
}
const objtype pbbuffer_type = { "buffer", buffer_destroy, buffer_clone, buffer_compare };

static void buffer_reserve(pbbuffer* b, int64_t n) {
  if (n <= b->cap) return;
  b->cap = n < 64 ? 64 : n * 2;
  b->data = realloc(b->data, (size_t) b->cap);
}
pbbuffer* pbbuffer_from(const void* data, int64_t n) {
  pbbuffer* b = obj_new(&pbbuffer_type, sizeof *b);
  buffer_reserve(b, n);
  if (n > 0) memcpy(b->data, data, (size_t) n);
  b->len = n;
  return b;
}
void pbbuffer_append(pbbuffer* b, const void* data, int64_t n) {
  buffer_reserve(b, b->len + n);
  if (n > 0) memcpy(b->data + b->len, data, (size_t) n);
  b->len += n;
}

void* pbBufferCreate(void) { return pbbuffer_from(NULL, 0); }
void* pbBufferCreateFrom(void* a0) { return buffer_clone(a0); }
void* pbBufferCreateFromBytesCopy(int8_t* a0, int64_t a1) { return pbbuffer_from(a0, a1); }
void pbBufferClear(void** a0) { ((pbbuffer*) obj_writable(a0))->len = 0; }
int64_t pbBufferLength(void* a0) { return ((pbbuffer*) a0)->len; }
void* pbBufferBacking(void* a0) { return ((pbbuffer*) a0)->data; }
void pbBufferReadBytes(void* a0, int64_t a1, int8_t* a2, int64_t a3) { memcpy(a2, ((pbbuffer*) a0)->data + a1, (size_t) a3); }
void pbBufferWriteBytes(void** a0, int64_t a1, int8_t* a2, int64_t a3) {
  pbbuffer* b = obj_writable(a0);
  buffer_reserve(b, a1 + a3);
  if (a1 + a3 > b->len) { if (a1 > b->len) memset(b->data + b->len, 0, (size_t) (a1 - b->len)); b->len = a1 + a3; }
  memcpy(b->data + a1, a2, (size_t) a3);
}
void pbBufferAppendBytes(void** a0, int8_t* a1, int64_t a2) { pbbuffer_append(obj_writable(a0), a1, a2); }
void pbRandom(void** a0, int64_t a1) {
  if (*a0 == NULL) *a0 = pbbuffer_from(NULL, 0);
  pbbuffer* b = obj_writable(a0);
  buffer_reserve(b, a1);
  for (int64_t got = 0; got < a1;) { ssize_t r = getrandom(b->data + got, (size_t) (a1 - got), 0); if (r > 0) got += r; }
  b->len = a1;
}

/* ---- locations ---- */

typedef struct pblocation { obj o; pbstring* description; int64_t line, column; } pblocation;
static void location_destroy(obj* o) { obj_release(((pblocation*) o)->description); }
static const objtype pblocation_type;
static pblocation* location_new(void* description, int64_t line, int64_t column) {
  pblocation* l = obj_new(&pblocation_type, sizeof *l);
  l->description = obj_retain(description);
  l->line = line;
  l->column = column;
  return l;
}
static obj* location_clone(const obj* o) { const pblocation* l = (const pblocation*) o; return (obj*) location_new(l->description, l->line, l->column); }
static const objtype pblocation_type = { "location", location_destroy, location_clone, NULL };

void* pbLocationCreate(void) { return location_new(NULL, -1, -1); }
void* pbLocationCreateWithLineOffsetAndColumn(void* a0, int64_t a1, int64_t a2) { return location_new(a0, a1, a2); }
void* pbLocationCreateFrom(void* a0) { return location_clone(a0); }
void* pbLocationDescription(void* a0) { return obj_retain(((pblocation*) a0)->description); }
int32_t pbLocationHasDescription(void* a0) { return ((pblocation*) a0)->description != NULL; }
void pbLocationSetDescription(void** a0, void* a1) { obj_set((void**) &((pblocation*) obj_writable(a0))->description, a1); }
void pbLocationDelDescription(void** a0) { obj_set((void**) &((pblocation*) obj_writable(a0))->description, NULL); }
int64_t pbLocationLine(void* a0) { return ((pblocation*) a0)->line; }
int32_t pbLocationHasLine(void* a0) { return ((pblocation*) a0)->line >= 0; }
void pbLocationSetLine(void** a0, int64_t a1) { ((pblocation*) obj_writable(a0))->line = a1; }
int32_t pbLocationIncrementLine(void** a0, int64_t a1) { pblocation* l = obj_writable(a0); if (l->line < 0) return 0; l->line += a1; return 1; }
void pbLocationDelLine(void** a0) { ((pblocation*) obj_writable(a0))->line = -1; }
int64_t pbLocationColumn(void* a0) { return ((pblocation*) a0)->column; }
int32_t pbLocationHasColumn(void* a0) { return ((pblocation*) a0)->column >= 0; }
void pbLocationSetColumn(void** a0, int64_t a1) { ((pblocation*) obj_writable(a0))->column = a1; }
int32_t pbLocationIncrementColumn(void** a0, int64_t a1) { pblocation* l = obj_writable(a0); if (l->column < 0) return 0; l->column += a1; return 1; }
void pbLocationDelColumn(void** a0) { ((pblocation*) obj_writable(a0))->column = -1; }

/* ---- store values ---- */

static void value_destroy(obj* o) { pbvalue* v = (pbvalue*) o; obj_release(v->value); obj_release(v->location); }
static pbvalue* value_new(void* str, int is_null, int64_t hints) {
  pbvalue* v = obj_new(&pbvalue_type, sizeof *v);
  v->value = str ? obj_retain(str) : cstr("");
  v->is_null = is_null;
  v->hints = hints;
  return v;
}
static obj* value_clone(const obj* o) {
  const pbvalue* v = (const pbvalue*) o;
  pbvalue* c = value_new(v->value, v->is_null, v->hints);
  c->location = obj_retain(v->location);
  return (obj*) c;
}
static int value_compare(const obj* a, const obj* b) { return obj_compare((obj*) ((pbvalue*) a)->value, (obj*) ((pbvalue*) b)->value); }
const objtype pbvalue_type = { "storeValue", value_destroy, value_clone, value_compare };

static pbvalue* value_of_cstr(const char* s) { pbstring* str = cstr(s); pbvalue* v = value_new(str, 0, 0); obj_release(str); return v; }
static pbvalue* value_of_int(int64_t n) { char b[32]; snprintf(b, sizeof b, "%lld", (long long) n); return value_of_cstr(b); }
static pbvalue* value_of_real(double d) { char b[64]; snprintf(b, sizeof b, "%.17g", d); return value_of_cstr(b); }
static pbvalue* value_of_bool(int32_t b) { return value_of_cstr(b ? "true" : "false"); }
static int value_int(const pbvalue* v, int64_t* out) {
  if (v == NULL || v->is_null) return 0;
  char* s = pbstring_to_utf8(v->value);
  char* end;
  long long n = strtoll(s, &end, 10);
  int ok = *s != 0 && *end == 0;
  free(s);
  if (ok) *out = n;
  return ok;
}
static int value_real(const pbvalue* v, double* out) {
  if (v == NULL || v->is_null) return 0;
  char* s = pbstring_to_utf8(v->value);
  char* end;
  double d = strtod(s, &end);
  int ok = *s != 0 && *end == 0;
  free(s);
  if (ok) *out = d;
  return ok;
}
static int value_bool(const pbvalue* v, int32_t* out) {
  if (v == NULL || v->is_null) return 0;
  if (str_eq(v->value, "true")) { *out = 1; return 1; }
  if (str_eq(v->value, "false")) { *out = 0; return 1; }
  return 0;
}

void* pb___StoreValueCreate(void* a0) { return value_new(a0, 0, 0); }
void* pb___StoreValueCreateWithHints(void* a0, int64_t a1) { return value_new(a0, 0, a1); }
void* pb___StoreValueCreateNull(void) { return value_new(NULL, 1, 0); }
void* pb___StoreValueCreateBool(int32_t a0) { return value_of_bool(a0); }
void* pb___StoreValueCreateInt(int64_t a0) { return value_of_int(a0); }
void* pb___StoreValueCreateReal(double a0) { return value_of_real(a0); }
void* pb___StoreValueCreateFrom(void* a0) { return value_clone(a0); }
int64_t pb___StoreValueHints(void* a0) { return ((pbvalue*) a0)->hints; }
void* pb___StoreValueValue(void* a0) { return obj_retain(((pbvalue*) a0)->value); }
int32_t pb___StoreValueValueNull(void* a0) { return ((pbvalue*) a0)->is_null; }
int32_t pb___StoreValueValueBool(void* a0, void* a1) { return value_bool(a0, a1); }
int32_t pb___StoreValueValueInt(void* a0, int64_t* a1) { return value_int(a0, a1); }
int32_t pb___StoreValueValueReal(void* a0, double* a1) { return value_real(a0, a1); }
void* pb___StoreValueLocation(void* a0) { return obj_retain(((pbvalue*) a0)->location); }
int32_t pb___StoreValueHasLocation(void* a0) { return ((pbvalue*) a0)->location != NULL; }
void pb___StoreValueSetLocation(void** a0, void* a1) { obj_set(&((pbvalue*) obj_writable(a0))->location, a1); }
void pb___StoreValueDelLocation(void** a0) { obj_set(&((pbvalue*) obj_writable(a0))->location, NULL); }

/* ---- stores ---- */

#define HINT_ARRAY_MANAGED 2  /* PbStoreHints.ARRAY_MANAGED, id 1 */

static void store_destroy(obj* o) {
  pbstore* s = (pbstore*) o;
  for (int64_t i = 0; i < s->len; i++) { obj_release(s->e[i].address); obj_release(s->e[i].element); }
  free(s->e);
  obj_release(s->location);
}
pbstore* pbstore_create(int64_t hints) {
  pbstore* s = obj_new(&pbstore_type, sizeof *s);
  s->hints = hints;
  return s;
}
static obj* store_clone(const obj* o) {
  const pbstore* s = (const pbstore*) o;
  pbstore* c = pbstore_create(s->hints);
  c->cap = c->len = s->len;
  c->e = malloc(sizeof(store_entry) * (size_t) (s->len > 0 ? s->len : 1));
  for (int64_t i = 0; i < s->len; i++) { c->e[i].address = obj_retain(s->e[i].address); c->e[i].element = obj_retain(s->e[i].element); }
  c->location = obj_retain(s->location);
  return (obj*) c;
}
const objtype pbstore_type = { "store", store_destroy, store_clone, NULL };

static int64_t store_find(const pbstore* s, const pbstring* address) {
  for (int64_t i = 0; i < s->len; i++) if (s->e[i].address && obj_compare((obj*) s->e[i].address, (obj*) address) == 0) return i;
  return -1;
}
static void store_insert(pbstore* s, int64_t at, pbstring* address, obj* element) {
  if (s->len == s->cap) { s->cap = s->cap ? s->cap * 2 : 8; s->e = realloc(s->e, sizeof(store_entry) * (size_t) s->cap); }
  memmove(s->e + at + 1, s->e + at, sizeof(store_entry) * (size_t) (s->len - at));
  s->e[at].address = obj_retain(address);
  s->e[at].element = obj_retain(element);
  s->len++;
}
static void store_put(pbstore* s, pbstring* address, obj* element) {
  int64_t i = store_find(s, address);
  if (i >= 0) obj_set((void**) &s->e[i].element, element);
  else store_insert(s, s->len, (s->hints & HINT_ARRAY_MANAGED) ? NULL : address, element);
}
static void store_put_at(pbstore* s, int64_t at, obj* element) {
  if (at >= 0 && at < s->len) obj_set((void**) &s->e[at].element, element);
  else if (at == s->len) store_insert(s, at, NULL, element);
}
static void store_remove(pbstore* s, int64_t i) {
  if (i < 0 || i >= s->len) return;
  obj_release(s->e[i].address);
  obj_release(s->e[i].element);
  memmove(s->e + i, s->e + i + 1, sizeof(store_entry) * (size_t) (s->len - i - 1));
  s->len--;
}
static obj* store_at(const pbstore* s, int64_t at) { return at >= 0 && at < s->len ? s->e[at].element : NULL; }
static obj* store_field(const pbstore* s, const pbstring* f) { int64_t i = store_find(s, f); return i >= 0 ? s->e[i].element : NULL; }
static pbvalue* as_value(obj* o) { return o && o->type == &pbvalue_type ? (pbvalue*) o : NULL; }
static pbstore* as_store(obj* o) { return o && o->type == &pbstore_type ? (pbstore*) o : NULL; }

void pbstore_set(pbstore* s, const char* address, obj* element) { pbstring* a = cstr(address); store_put(s, a, element); obj_release(a); }
void pbstore_set_value(pbstore* s, const char* address, const char* value) { pbvalue* v = value_of_cstr(value); pbstore_set(s, address, (obj*) v); obj_release(v); }
obj* pbstore_get(const pbstore* s, const char* address) { pbstring* a = cstr(address); obj* o = store_field(s, a); obj_release(a); return o; }

#define WS(self) ((pbstore*) obj_writable(self))
#define SET_NEW(self, key, make) do { obj* v_ = (obj*) (make); store_put(WS(self), key, v_); obj_release(v_); } while (0)
#define SET_NEW_AT(self, at, make) do { obj* v_ = (obj*) (make); store_put_at(WS(self), at, v_); obj_release(v_); } while (0)
#define INSERT_NEW(self, at, make) do { obj* v_ = (obj*) (make); pbstore* s_ = WS(self); store_insert(s_, at, NULL, v_); obj_release(v_); } while (0)

void* pbStoreCreate(void) { return pbstore_create(0); }
void* pbStoreCreateArray(void) { return pbstore_create(1 | HINT_ARRAY_MANAGED); }
void* pbStoreCreateWithHints(int64_t a0) { return pbstore_create(a0); }
void* pbStoreCreateFrom(void* a0) { return store_clone(a0); }
int64_t pbStoreHints(void* a0) { return ((pbstore*) a0)->hints; }
void pbStoreSetHints(void** a0, int64_t a1) { WS(a0)->hints = a1; }
void pbStoreClear(void** a0) { pbstore* s = WS(a0); while (s->len > 0) store_remove(s, s->len - 1); }
int64_t pbStoreLength(void* a0) { return ((pbstore*) a0)->len; }
void* pbStoreAddressAt(void* a0, int64_t a1) {
  pbstore* s = a0;
  if (a1 < 0 || a1 >= s->len) return NULL;
  if (s->e[a1].address) return obj_retain(s->e[a1].address);
  char b[32];
  snprintf(b, sizeof b, "%lld", (long long) a1);
  return cstr(b);
}
int32_t pbStoreHasAddress(void* a0, void* a1) { return store_find(a0, a1) >= 0; }

void* pb___StoreValueAt(void* a0, int64_t a1) { return obj_retain(as_value(store_at(a0, a1))); }
int32_t pb___StoreHasValueAt(void* a0, int64_t a1) { return as_value(store_at(a0, a1)) != NULL; }
void pb___StoreSetValueAt(void** a0, int64_t a1, void* a2) { store_put_at(WS(a0), a1, a2); }
void pb___StoreSetValue(void** a0, void* a1, void* a2) { store_put(WS(a0), a1, a2); }
void pb___StorePrependValue(void** a0, void* a1) { store_insert(WS(a0), 0, NULL, a1); }
void pb___StoreAppendValue(void** a0, void* a1) { pbstore* s = WS(a0); store_insert(s, s->len, NULL, a1); }
void pb___StoreInsertValue(void** a0, int64_t a1, void* a2) { store_insert(WS(a0), a1, NULL, a2); }

void* pbStoreValueAt(void* a0, int64_t a1) { pbvalue* v = as_value(store_at(a0, a1)); return v && !v->is_null ? obj_retain(v->value) : NULL; }
int32_t pbStoreValueNullAt(void* a0, int64_t a1) { pbvalue* v = as_value(store_at(a0, a1)); return v && v->is_null; }
void pbStoreValueBoolAt(void* a0, void* a1, int64_t a2) { int32_t b = 0; value_bool(as_value(store_at(a0, a2)), &b); *(int32_t*) a1 = b; }
int32_t pbStoreValueIntAt(void* a0, int64_t* a1, int64_t a2) { return value_int(as_value(store_at(a0, a2)), a1); }
int32_t pbStoreValueRealAt(void* a0, double* a1, int64_t a2) { return value_real(as_value(store_at(a0, a2)), a1); }
void* pbStoreStoreAt(void* a0, int64_t a1) { return obj_retain(as_store(store_at(a0, a1))); }
int32_t pbStoreHasValueAt(void* a0, int64_t a1) { return as_value(store_at(a0, a1)) != NULL; }
int32_t pbStoreHasStoreAt(void* a0, int64_t a1) { return as_store(store_at(a0, a1)) != NULL; }
void pbStoreSetValueAt(void** a0, int64_t a1, void* a2) { SET_NEW_AT(a0, a1, value_new(a2, 0, 0)); }
void pbStoreSetValueNullAt(void** a0, int64_t a1) { SET_NEW_AT(a0, a1, value_new(NULL, 1, 0)); }
void pbStoreSetValueBoolAt(void** a0, int64_t a1, int32_t a2) { SET_NEW_AT(a0, a1, value_of_bool(a2)); }
void pbStoreSetValueIntAt(void** a0, int64_t a1, int64_t a2) { SET_NEW_AT(a0, a1, value_of_int(a2)); }
void pbStoreSetValueRealAt(void** a0, int64_t a1, double a2) { SET_NEW_AT(a0, a1, value_of_real(a2)); }
void pbStoreSetStoreAt(void** a0, int64_t a1, void* a2) { store_put_at(WS(a0), a1, a2); }

void* pbStoreValue(void* a0, void* a1) { pbvalue* v = as_value(store_field(a0, a1)); return v && !v->is_null ? obj_retain(v->value) : NULL; }
int32_t pbStoreValueNull(void* a0, void* a1) { pbvalue* v = as_value(store_field(a0, a1)); return v && v->is_null; }
int32_t pbStoreValueBool(void* a0, void* a1, void* a2) { return value_bool(as_value(store_field(a0, a2)), a1); }
int32_t pbStoreValueInt(void* a0, int64_t* a1, void* a2) { return value_int(as_value(store_field(a0, a2)), a1); }
int32_t pbStoreValueReal(void* a0, double* a1, void* a2) { return value_real(as_value(store_field(a0, a2)), a1); }
int32_t pbStoreHasValue(void* a0, void* a1) { return as_value(store_field(a0, a1)) != NULL; }
void* pbStoreStore(void* a0, void* a1) { return obj_retain(as_store(store_field(a0, a1))); }
int32_t pbStoreHasStore(void* a0, void* a1) { return as_store(store_field(a0, a1)) != NULL; }
void pbStoreSetValue(void** a0, void* a1, void* a2) { SET_NEW(a0, a1, value_new(a2, 0, 0)); }
void pbStoreSetValueNull(void** a0, void* a1) { SET_NEW(a0, a1, value_new(NULL, 1, 0)); }
void pbStoreSetValueBool(void** a0, void* a1, int32_t a2) { SET_NEW(a0, a1, value_of_bool(a2)); }
void pbStoreSetValueInt(void** a0, void* a1, int64_t a2) { SET_NEW(a0, a1, value_of_int(a2)); }
void pbStoreSetValueReal(void** a0, void* a1, double a2) { SET_NEW(a0, a1, value_of_real(a2)); }
void pbStoreSetStore(void** a0, void* a1, void* a2) { store_put(WS(a0), a1, a2); }
void pbStorePrependValue(void** a0, void* a1) { INSERT_NEW(a0, 0, value_new(a1, 0, 0)); }
void pbStorePrependValueNull(void** a0) { INSERT_NEW(a0, 0, value_new(NULL, 1, 0)); }
void pbStorePrependValueBool(void** a0, int32_t a1) { INSERT_NEW(a0, 0, value_of_bool(a1)); }
void pbStorePrependValueInt(void** a0, int64_t a1) { INSERT_NEW(a0, 0, value_of_int(a1)); }
void pbStorePrependValueReal(void** a0, double a1) { INSERT_NEW(a0, 0, value_of_real(a1)); }
void pbStorePrependStore(void** a0, void* a1) { store_insert(WS(a0), 0, NULL, a1); }
void pbStoreAppendValue(void** a0, void* a1) { INSERT_NEW(a0, WS(a0)->len, value_new(a1, 0, 0)); }
void pbStoreAppendValueNull(void** a0) { INSERT_NEW(a0, WS(a0)->len, value_new(NULL, 1, 0)); }
void pbStoreAppendValueBool(void** a0, int32_t a1) { INSERT_NEW(a0, WS(a0)->len, value_of_bool(a1)); }
void pbStoreAppendValueInt(void** a0, int64_t a1) { INSERT_NEW(a0, WS(a0)->len, value_of_int(a1)); }
void pbStoreAppendValueReal(void** a0, double a1) { INSERT_NEW(a0, WS(a0)->len, value_of_real(a1)); }
void pbStoreAppendStore(void** a0, void* a1) { pbstore* s = WS(a0); store_insert(s, s->len, NULL, a1); }
void pbStoreInsertValue(void** a0, int64_t a1, void* a2) { INSERT_NEW(a0, a1, value_new(a2, 0, 0)); }
void pbStoreInsertValueNull(void** a0, int64_t a1) { INSERT_NEW(a0, a1, value_new(NULL, 1, 0)); }
void pbStoreInsertValueBool(void** a0, int64_t a1, int32_t a2) { INSERT_NEW(a0, a1, value_of_bool(a2)); }
void pbStoreInsertValueInt(void** a0, int64_t a1, int64_t a2) { INSERT_NEW(a0, a1, value_of_int(a2)); }
void pbStoreInsertValueReal(void** a0, int64_t a1, double a2) { INSERT_NEW(a0, a1, value_of_real(a2)); }
void pbStoreInsertStore(void** a0, int64_t a1, void* a2) { store_insert(WS(a0), a1, NULL, a2); }
void pbStoreDel(void** a0, void* a1) { pbstore* s = WS(a0); store_remove(s, store_find(s, a1)); }
void pbStoreDelAt(void** a0, int64_t a1) { store_remove(WS(a0), a1); }
void* pbStoreLocation(void* a0) { return obj_retain(((pbstore*) a0)->location); }
int32_t pbStoreHasLocation(void* a0) { return ((pbstore*) a0)->location != NULL; }
void pbStoreSetLocation(void** a0, void* a1) { obj_set(&WS(a0)->location, a1); }
void pbStoreDelLocation(void** a0) { obj_set(&WS(a0)->location, NULL); }

/* ---- binary store encoding, the form of the program's PbEncoder / PbDecoder ---- */

static void enc_byte(enc* e, uint8_t b) {
  if (e->n == e->cap) { e->cap = e->cap ? e->cap * 2 : 256; e->p = realloc(e->p, e->cap); }
  e->p[e->n++] = b;
}
void enc_long(enc* e, int64_t v) {
  uint8_t mag[8];
  int n = 0;
  uint64_t m = v < 0 ? (uint64_t) 0 - (uint64_t) v : (uint64_t) v;
  while (m != 0) { mag[n++] = (uint8_t) (m & 0xFF); m >>= 8; }
  enc_byte(e, (uint8_t) ((v < 0 ? 0x80 : 0) | n));
  while (n > 0) enc_byte(e, mag[--n]);
}
static void enc_codepoints(enc* e, const pbstring* s) {
  enc_long(e, s->len);
  for (int64_t i = 0; i < s->len; i++) {
    int32_t c = s->cp[i];
    if (c >= 0 && c <= 0x7F) enc_byte(e, (uint8_t) c);
    else { enc_byte(e, (uint8_t) (((c >> 16) & 0x1F) | 0x80)); enc_byte(e, (uint8_t) ((c >> 8) & 0xFF)); enc_byte(e, (uint8_t) (c & 0xFF)); }
  }
}
void enc_str(enc* e, const char* utf8) { pbstring* s = cstr(utf8); enc_codepoints(e, s); obj_release(s); }
static void enc_store(enc* e, const pbstore* s) {
  enc_long(e, s->len);
  for (int64_t i = 0; i < s->len; i++) {
    pbstring* a = pbStoreAddressAt((void*) s, i);
    enc_codepoints(e, a);
    obj_release(a);
    pbvalue* v = as_value(s->e[i].element);
    enc_byte(e, v != NULL && !v->is_null);
    if (v != NULL && !v->is_null) enc_codepoints(e, v->value);
    pbstore* sub = as_store(s->e[i].element);
    enc_byte(e, sub != NULL);
    if (sub != NULL) enc_store(e, sub);
  }
}
pbbuffer* pbstore_encode(const pbstore* s) {
  enc e = { 0 };
  enc_store(&e, s);
  pbbuffer* b = pbbuffer_from(e.p, (int64_t) e.n);
  free(e.p);
  return b;
}

typedef struct dec { const uint8_t* p; int64_t n, i; int bad; } dec;
static int dec_byte(dec* d) { if (d->i >= d->n) { d->bad = 1; return 0; } return d->p[d->i++]; }
static int64_t dec_long(dec* d) {
  int first = dec_byte(d);
  int len = first & 0x7F;
  if (len > 8) { d->bad = 1; return 0; }
  uint64_t m = 0;
  for (int i = 0; i < len; i++) m = (m << 8) | (uint64_t) dec_byte(d);
  return (first & 0x80) ? -(int64_t) m : (int64_t) m;
}
static pbstring* dec_string(dec* d) {
  int64_t len = dec_long(d);
  if (d->bad || len < 0 || len > d->n - d->i) { d->bad = 1; return NULL; }
  int32_t* cp = malloc(sizeof(int32_t) * (size_t) (len > 0 ? len : 1));
  for (int64_t k = 0; k < len; k++) {
    int b = dec_byte(d);
    if (b & 0x80) { int b1 = dec_byte(d), b2 = dec_byte(d); cp[k] = ((b & 0x1F) << 16) | (b1 << 8) | b2; }
    else cp[k] = b;
  }
  pbstring* s = string_of(cp, len);
  free(cp);
  return s;
}
static pbstore* dec_store(dec* d, int depth) {
  if (depth > 100) { d->bad = 1; return NULL; }
  int64_t len = dec_long(d);
  if (d->bad || len < 0) { d->bad = 1; return NULL; }
  pbstore* s = pbstore_create(0);
  for (int64_t i = 0; i < len && !d->bad; i++) {
    pbstring* a = dec_string(d);
    if (d->bad) { obj_release(a); break; }
    if (dec_byte(d)) {
      pbstring* v = dec_string(d);
      if (v) { pbvalue* pv = value_new(v, 0, 0); store_put(s, a, (obj*) pv); obj_release(pv); obj_release(v); }
    }
    if (dec_byte(d)) {
      pbstore* sub = dec_store(d, depth + 1);
      if (sub) { store_put(s, a, (obj*) sub); obj_release(sub); }
    }
    obj_release(a);
  }
  if (d->bad) { obj_release(s); return NULL; }
  return s;
}
pbstore* pbstore_decode(const uint8_t* data, int64_t n) {
  dec d = { data, n, 0, 0 };
  return dec_store(&d, 0);
}

/* ---- vectors and dictionaries ---- */

typedef struct pbvector { obj o; int64_t len, cap; obj** v; } pbvector;
static void vector_destroy(obj* o) { pbvector* v = (pbvector*) o; for (int64_t i = 0; i < v->len; i++) obj_release(v->v[i]); free(v->v); }
static const objtype pbvector_type;
static obj* vector_clone(const obj* o) {
  const pbvector* v = (const pbvector*) o;
  pbvector* c = obj_new(&pbvector_type, sizeof *c);
  c->len = c->cap = v->len;
  c->v = malloc(sizeof(obj*) * (size_t) (v->len > 0 ? v->len : 1));
  for (int64_t i = 0; i < v->len; i++) c->v[i] = obj_retain(v->v[i]);
  return (obj*) c;
}
static const objtype pbvector_type = { "vector", vector_destroy, vector_clone, NULL };
static void vector_append(pbvector* v, obj* o) {
  if (v->len == v->cap) { v->cap = v->cap ? v->cap * 2 : 8; v->v = realloc(v->v, sizeof(obj*) * (size_t) v->cap); }
  v->v[v->len++] = obj_retain(o);
}
void* pbVectorCreate(void) { return obj_new(&pbvector_type, sizeof(pbvector)); }
int64_t pbVectorLength(void* a0) { return ((pbvector*) a0)->len; }
void* pbVectorObjAt(void* a0, int64_t a1) { pbvector* v = a0; return a1 >= 0 && a1 < v->len ? obj_retain(v->v[a1]) : NULL; }
void pbVectorAppendObj(void** a0, void* a1) { vector_append(obj_writable(a0), a1); }

/* a dictionary is a vector of keys and one of values */
typedef struct pbdict { obj o; pbvector* keys; pbvector* values; } pbdict;
static void dict_destroy(obj* o) { obj_release(((pbdict*) o)->keys); obj_release(((pbdict*) o)->values); }
static const objtype pbdict_type;
static pbdict* dict_new(pbvector* k, pbvector* v) { pbdict* d = obj_new(&pbdict_type, sizeof *d); d->keys = k; d->values = v; return d; }
static obj* dict_clone(const obj* o) { const pbdict* d = (const pbdict*) o; return (obj*) dict_new((pbvector*) vector_clone((obj*) d->keys), (pbvector*) vector_clone((obj*) d->values)); }
static const objtype pbdict_type = { "dict", dict_destroy, dict_clone, NULL };
void* pbDictCreate(void) { return dict_new(pbVectorCreate(), pbVectorCreate()); }
int64_t pbDictLength(void* a0) { return ((pbdict*) a0)->keys->len; }
void* pbDictKeyAt(void* a0, int64_t a1) { return pbVectorObjAt(((pbdict*) a0)->keys, a1); }
void* pbDictValueAt(void* a0, int64_t a1) { return pbVectorObjAt(((pbdict*) a0)->values, a1); }
void pbDictSetObjKey(void** a0, void* a1, void* a2) {
  pbdict* d = obj_writable(a0);
  for (int64_t i = 0; i < d->keys->len; i++) {
    if (obj_compare(d->keys->v[i], a1) == 0) { obj_set((void**) &d->values->v[i], a2); return; }
  }
  vector_append(d->keys, a1);
  vector_append(d->values, a2);
}

/* ---- boxed Java objects ---- */

typedef struct boxed { obj o; jobject ref; } boxed;
static void boxed_destroy(obj* o) { JNIEnv* env = anfehost_env(); if (env) (*env)->DeleteGlobalRef(env, ((boxed*) o)->ref); }
static const objtype boxed_type = { "boxedJobject", boxed_destroy, NULL, NULL };
void* jadptBoxedJobjectCreate(JNIEnv* a0, jobject a1) {
  if (anfehost_vm == NULL) (*a0)->GetJavaVM(a0, &anfehost_vm);
  boxed* b = obj_new(&boxed_type, sizeof *b);
  b->ref = (*a0)->NewGlobalRef(a0, a1);
  return b;
}
jobject jadptBoxedJobjectValue(void* a0) { JNIEnv* env = anfehost_env(); return (*env)->NewLocalRef(env, ((boxed*) a0)->ref); }
void* jadptBoxedJobjectFrom(void* a0) { return a0; }
void* jadptBoxedJobjectObj(void* a0) { return a0; }

/* ---- encapsulated execution: the body runs on the calling thread ---- */

void pb___ExecEncapsulate(void* a0, void* a1) { ((void (*)(void*)) a0)(a1); }

/* ---- signalables ---- */

/* The signalable holds its context (the program's boxed closure, which keeps the callback
 * reachable from Java) for as long as it lives. */
typedef struct signalable { obj o; void (*fn)(void*); void* ctx; } signalable;
static void signalable_destroy(obj* o) { obj_release(((signalable*) o)->ctx); }
static const objtype signalable_type = { "signalable", signalable_destroy, NULL, NULL };
void* pbSignalableCreateWithSignalFunc(void* a0, void* a1) {
  signalable* s = obj_new(&signalable_type, sizeof *s);
  s->fn = (void (*)(void*)) a0;
  s->ctx = obj_retain(a1);
  return s;
}
void anfehost_signalable_signal(void* s) { ((signalable*) s)->fn(((signalable*) s)->ctx); }

/* ---- timestamps and timers: one timer thread calls back into Java when a timer is due ---- */

int64_t pbTimestamp(void) { struct timespec t; clock_gettime(CLOCK_REALTIME, &t); return (int64_t) t.tv_sec * 1000 + t.tv_nsec / 1000000; }
static int64_t mono_ms(void) { struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t); return (int64_t) t.tv_sec * 1000 + t.tv_nsec / 1000000; }

typedef struct pbtimer { obj o; void (*fn)(void*); void* ctx; int scheduled; int64_t due; struct pbtimer* next; } pbtimer;
static pthread_mutex_t timer_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t timer_cond;
static pbtimer* timer_list = NULL;   /* sorted by due; each listed timer holds a reference */
static int timer_thread_started = 0;

static void timer_unlink(pbtimer* t) {   /* under timer_lock; returns the list's reference to the caller */
  for (pbtimer** p = &timer_list; *p; p = &(*p)->next) if (*p == t) { *p = t->next; t->next = NULL; return; }
}
static void* timer_thread(void* arg) {
  (void) arg;
  pthread_mutex_lock(&timer_lock);
  for (;;) {
    if (timer_list == NULL) { pthread_cond_wait(&timer_cond, &timer_lock); continue; }
    int64_t wait = timer_list->due - mono_ms();
    if (wait > 0) {
      struct timespec ts;
      clock_gettime(CLOCK_MONOTONIC, &ts);
      ts.tv_sec += wait / 1000;
      ts.tv_nsec += (wait % 1000) * 1000000;
      if (ts.tv_nsec >= 1000000000) { ts.tv_sec++; ts.tv_nsec -= 1000000000; }
      pthread_cond_timedwait(&timer_cond, &timer_lock, &ts);
      continue;
    }
    pbtimer* t = timer_list;
    timer_list = t->next;
    t->next = NULL;
    t->scheduled = 0;
    /* Only the list holds it: its owner released it (and its callback may be gone), so it is dropped. */
    int released = __atomic_load_n(&t->o.refs, __ATOMIC_ACQUIRE) == 1;
    pthread_mutex_unlock(&timer_lock);
    if (!released) t->fn(t->ctx);       /* JNA attaches this thread for the callback */
    obj_release(t);
    pthread_mutex_lock(&timer_lock);
  }
  return NULL;
}
static void timer_start_thread(void) {
  if (timer_thread_started) return;
  pthread_condattr_t ca;
  pthread_condattr_init(&ca);
  pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
  pthread_cond_init(&timer_cond, &ca);
  pthread_t th;
  pthread_create(&th, NULL, timer_thread, NULL);
  pthread_detach(th);
  timer_thread_started = 1;
}
static void timer_destroy(obj* o) { (void) o; /* a listed timer is referenced by the list, so it is not listed here */ }
static const objtype timer_type = { "timer", timer_destroy, NULL, NULL };

void* pbTimerCreateWithSignalFunc(void* a0, void* a1) {
  pbtimer* t = obj_new(&timer_type, sizeof *t);
  t->fn = (void (*)(void*)) a0;
  t->ctx = a1;
  pthread_mutex_lock(&timer_lock);
  timer_start_thread();
  pthread_mutex_unlock(&timer_lock);
  return t;
}
int32_t pbTimerScheduled(void* a0) { pthread_mutex_lock(&timer_lock); int s = ((pbtimer*) a0)->scheduled; pthread_mutex_unlock(&timer_lock); return s; }
static void timer_schedule_due(pbtimer* t, int64_t due) {
  pthread_mutex_lock(&timer_lock);
  if (t->scheduled) timer_unlink(t); else obj_retain(t);
  t->scheduled = 1;
  t->due = due;
  pbtimer** p = &timer_list;
  while (*p && (*p)->due <= due) p = &(*p)->next;
  t->next = *p;
  *p = t;
  pthread_cond_signal(&timer_cond);
  pthread_mutex_unlock(&timer_lock);
}
void pbTimerSchedule(void* a0, int64_t a1) { timer_schedule_due(a0, mono_ms() + (a1 > 0 ? a1 : 0)); }
void pbTimerScheduleAt(void* a0, int64_t a1) { int64_t d = a1 - pbTimestamp(); timer_schedule_due(a0, mono_ms() + (d > 0 ? d : 0)); }
void pbTimerUnschedule(void* a0) {
  pbtimer* t = a0;
  pthread_mutex_lock(&timer_lock);
  int was = t->scheduled;
  if (was) { timer_unlink(t); t->scheduled = 0; }
  pthread_mutex_unlock(&timer_lock);
  if (was) obj_release(t);
}

/* ---- modules ---- */

typedef struct pbmodule { obj o; pbstring* name; struct pbmodule* next; } pbmodule;
static const objtype module_type = { "module", NULL, NULL, NULL };
static pbmodule* modules = NULL;
static pthread_mutex_t module_lock = PTHREAD_MUTEX_INITIALIZER;
void* anfehost_module(const char* name) {
  pthread_mutex_lock(&module_lock);
  pbmodule* m = modules;
  while (m && !str_eq(m->name, name)) m = m->next;
  if (m == NULL) {
    m = obj_new(&module_type, sizeof *m);   /* the list keeps this reference for good */
    m->name = cstr(name);
    m->next = modules;
    modules = m;
  }
  pthread_mutex_unlock(&module_lock);
  return obj_retain(m);
}
void* pbModuleName(void* a0) { return obj_retain(((pbmodule*) a0)->name); }

/* ---- runtime: from the info file (keys as in the runtime info store) ---- */

static const char* const OS_NAMES[] = { "windows", "debian9", "debian10", "debian11", "debian12", "ubuntu1804",
  "ubuntu2004", "ubuntu2204", "rhel8", "rhel9", "macosx", NULL };
static const char* const HW_NAMES[] = { "x32", "x64", "rpi2", "rpi3", "armhf", "arm64", "riscv64", NULL };
static const char* const VARIANT_NAMES[] = { "release", "debug", "profile", "check", NULL };
static int64_t index_of(const char* const* names, const char* key, const char* prefix, int64_t fallback) {
  const char* v = anfehost_info(key);
  if (v == NULL) return fallback;
  size_t pl = strlen(prefix);
  if (strncasecmp(v, prefix, pl) == 0) v += pl;
  for (int64_t i = 0; names[i]; i++) {
    if (strcasecmp(v, names[i]) == 0) return i;
    /* PB_RUNTIME_OS_DEBIAN_12 and the like: compare without underscores */
    char a[64] = { 0 };
    size_t n = 0;
    for (const char* p = v; *p && n < sizeof a - 1; p++) if (*p != '_') a[n++] = *p;
    if (strcasecmp(a, names[i]) == 0) return i;
  }
  return fallback;
}
int64_t pbRuntimeOs(void) { return index_of(OS_NAMES, "os", "PB_RUNTIME_OS_", 4); }
int64_t pbRuntimeHardware(void) {
#if defined(__aarch64__)
  int64_t dflt = 5;
#else
  int64_t dflt = 1;
#endif
  return index_of(HW_NAMES, "hardware", "PB_RUNTIME_HARDWARE_", dflt);
}
int64_t pbRuntimeVariant(void) { return index_of(VARIANT_NAMES, "variant", "PB_RUNTIME_VARIANT_", 0); }
static void* name_or(const char* const* names, int64_t i) { return cstr(i >= 0 && i < 16 && names[i] ? names[i] : "unknown"); }
void* pbRuntimeOsFriendlyName(int64_t a0) { return a0 >= 0 && a0 <= 10 ? name_or(OS_NAMES, a0) : cstr("unknown"); }
void* pbRuntimeHardwareFriendlyName(int64_t a0) { return a0 >= 0 && a0 <= 6 ? name_or(HW_NAMES, a0) : cstr("unknown"); }
void* pbRuntimeVariantFriendlyName(int64_t a0) { return a0 >= 0 && a0 <= 3 ? name_or(VARIANT_NAMES, a0) : cstr("unknown"); }
static void* info_or(const char* key, const char* dflt) { const char* v = anfehost_info(key); return cstr(v ? v : dflt); }
void* pbRuntimeVersionProductName(void) { return info_or("product", "anynodefe"); }
void* pbRuntimeVersionProductFriendlyName(void) { return info_or("friendlyName", "anynode frontend"); }
void* pbRuntimeVersionProductVersion(void) { return info_or("version", "0.0.0"); }
void* pbRuntimeInfo(void) { return anfehost_runtime_info(); }

/* ---- calendar times (UTC), so timers can also be scheduled at a time ---- */

typedef struct pbtime { obj o; int64_t y, mo, d, h, mi, s; } pbtime;
static const objtype time_type;
static pbtime* time_new(void) { pbtime* t = obj_new(&time_type, sizeof *t); t->y = 1970; t->mo = 1; t->d = 1; return t; }
static obj* time_clone(const obj* o) { pbtime* t = time_new(); const pbtime* f = (const pbtime*) o; t->y = f->y; t->mo = f->mo; t->d = f->d; t->h = f->h; t->mi = f->mi; t->s = f->s; return (obj*) t; }
static int64_t time_epoch(const pbtime* t) {
  struct tm tm = { 0 };
  tm.tm_year = (int) (t->y - 1900); tm.tm_mon = (int) (t->mo - 1); tm.tm_mday = (int) t->d;
  tm.tm_hour = (int) t->h; tm.tm_min = (int) t->mi; tm.tm_sec = (int) t->s;
  return (int64_t) timegm(&tm);
}
static void time_set_epoch(pbtime* t, int64_t e) {
  time_t tt = (time_t) e;
  struct tm tm;
  gmtime_r(&tt, &tm);
  t->y = tm.tm_year + 1900; t->mo = tm.tm_mon + 1; t->d = tm.tm_mday; t->h = tm.tm_hour; t->mi = tm.tm_min; t->s = tm.tm_sec;
}
static int time_compare(const obj* a, const obj* b) { int64_t x = time_epoch((const pbtime*) a), y = time_epoch((const pbtime*) b); return x == y ? 0 : (x < y ? -1 : 1); }
static const objtype time_type = { "time", NULL, time_clone, time_compare };
static int leap(int64_t y) { return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0; }
static int64_t days_in_month(int64_t y, int64_t m) { static const int d[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }; return m == 2 && leap(y) ? 29 : (m >= 1 && m <= 12 ? d[m - 1] : 0); }

void* pbTimeCreate(void) { return time_new(); }
void* pbTimeCreateFrom(void* a0) { return time_clone(a0); }
void* pbTimeNow(void) { pbtime* t = time_new(); time_set_epoch(t, pbTimestamp() / 1000); return t; }
void pbTimeSetNow(void** a0) { time_set_epoch(obj_writable(a0), pbTimestamp() / 1000); }
int32_t pbTimeTryConvertToTimeT(void* a0, void* a1) { if (a1) *(int64_t*) a1 = time_epoch(a0); return 1; }
int64_t pbTimeYear(void* a0) { return ((pbtime*) a0)->y; }
int64_t pbTimeMonth(void* a0) { return ((pbtime*) a0)->mo; }
int64_t pbTimeDay(void* a0) { return ((pbtime*) a0)->d; }
int64_t pbTimeHour(void* a0) { return ((pbtime*) a0)->h; }
int64_t pbTimeMinute(void* a0) { return ((pbtime*) a0)->mi; }
int64_t pbTimeSecond(void* a0) { return ((pbtime*) a0)->s; }
void pbTimeSetYear(void** a0, int64_t a1) { ((pbtime*) obj_writable(a0))->y = a1; }
void pbTimeSetMonth(void** a0, int64_t a1) { ((pbtime*) obj_writable(a0))->mo = a1; }
void pbTimeSetDay(void** a0, int64_t a1) { ((pbtime*) obj_writable(a0))->d = a1; }
void pbTimeSetHour(void** a0, int64_t a1) { ((pbtime*) obj_writable(a0))->h = a1; }
void pbTimeSetMinute(void** a0, int64_t a1) { ((pbtime*) obj_writable(a0))->mi = a1; }
void pbTimeSetSecond(void** a0, int64_t a1) { ((pbtime*) obj_writable(a0))->s = a1; }
int32_t pbTimeValid(void* a0) { pbtime* t = a0; return t->mo >= 1 && t->mo <= 12 && t->d >= 1 && t->d <= days_in_month(t->y, t->mo) && t->h >= 0 && t->h < 24 && t->mi >= 0 && t->mi < 60 && t->s >= 0 && t->s < 61; }
int32_t pbTimeLeapYear(void* a0) { return leap(((pbtime*) a0)->y); }
int64_t pbTimeDaysInMonth(void* a0) { return days_in_month(((pbtime*) a0)->y, ((pbtime*) a0)->mo); }
int64_t pbTimeDaysInYear(void* a0) { return leap(((pbtime*) a0)->y) ? 366 : 365; }
int64_t pbTimeDayOfYear(void* a0) { pbtime* t = a0; int64_t n = t->d; for (int64_t m = 1; m < t->mo; m++) n += days_in_month(t->y, m); return n; }
int32_t pbTimeDeltaSeconds(void* a0, void* a1, int64_t* a2) { *a2 = time_epoch(a1) - time_epoch(a0); return 1; }
void pbTimerScheduleAtTime(void* a0, void* a1) { pbTimerScheduleAt(a0, time_epoch(a1) * 1000); }
