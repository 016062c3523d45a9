/*
 * Host stand-in (the native host process is not available): the store encodings of the host's
 * base library (pbStoreEncodeHeaderless, pbStoreDecodeHeaderless, pbStoreDecode) and the store
 * decode results and errors they hand back:
 * - headerless JSON, which the IPCX API uses for its REST bodies and WebSocket packets: a store is
 *   a JSON object (array stores: a JSON array); a value is a string, or, after its hints, null,
 *   true/false or a number. Decoding gives values the hints of their JSON kind;
 * - headerless legacy text, the program's own PbStore text form: one "address=value" line per
 *   value ("a.b=value" inside sub-stores, "a." for an empty sub-store), control characters as '%'
 *   and six hex digits, '%' doubled;
 * - pbStoreDecode, a store file of unknown encoding (no header here): JSON when it opens with '{'
 *   or '[', the binary store encoding when it holds control bytes, else legacy text;
 * - pbStoreEncode, a store file with a header (its type and encoding, a value object): JSON or
 *   legacy text when the header names them, else the binary store encoding; the header itself is
 *   not written, so pbStoreDecode reads the file back as above.
 */
#define _GNU_SOURCE
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

#include "host.h"
#include "anfehost_natives.h"

#define ENC_JSON 1                 /* PbStoreEncoding.JSON */
#define ENC_LEGACY_TEXT 2          /* PbStoreEncoding.LEGACY_TEXT */
#define ENC_HEADERLESS_JSON 5      /* PbStoreEncoding.HEADERLESS_JSON */
#define ENC_HEADERLESS_LEGACY_TEXT 6   /* PbStoreEncoding.HEADERLESS_LEGACY_TEXT */
#define STORE_ARRAY 1              /* PbStoreHints.ARRAY */
#define STORE_ARRAY_MANAGED 2      /* PbStoreHints.ARRAY_MANAGED */
#define VALUE_NULL 1               /* PbStoreValueHints: NULL, BOOL, INT, REAL */
#define VALUE_BOOL 2
#define VALUE_INT 4
#define VALUE_REAL 8
#define MAX_DEPTH 64

/* ---- decode errors and results ---- */

typedef struct decode_error { obj o; int64_t code; void* location; } decode_error;
static void decode_error_destroy(obj* o) { obj_release(((decode_error*) o)->location); }
static const objtype decode_error_type = { "store decode error", decode_error_destroy, NULL, NULL };

typedef struct decode_result { obj o; pbstore* store; void* location; decode_error* error; } decode_result;
static void decode_result_destroy(obj* o) {
  decode_result* r = (decode_result*) o;
  obj_release(r->store); obj_release(r->location); obj_release(r->error);
}
static const objtype decode_result_type = { "store decode result", decode_result_destroy, NULL, NULL };

void* pbStoreDecodeErrorCreate(int64_t code, void* location) {
  decode_error* e = obj_new(&decode_error_type, sizeof *e);
  e->code = code;
  e->location = obj_retain(location);
  return e;
}
int64_t pbStoreDecodeErrorCode(void* self) { return ((decode_error*) self)->code; }
void* pbStoreDecodeErrorLocation(void* self) { return obj_retain(((decode_error*) self)->location); }
int32_t pbStoreDecodeErrorHasLocation(void* self) { return ((decode_error*) self)->location != NULL; }

void* pbStoreDecodeResultCreateSuccess(void* store, void* location) {
  decode_result* r = obj_new(&decode_result_type, sizeof *r);
  r->store = obj_retain(store);
  r->location = obj_retain(location);
  return r;
}
void* pbStoreDecodeResultCreateError(void* error) {
  decode_result* r = obj_new(&decode_result_type, sizeof *r);
  r->error = obj_retain(error);
  return r;
}
int32_t pbStoreDecodeResultIsSuccess(void* self) { return ((decode_result*) self)->error == NULL; }
int32_t pbStoreDecodeResultIsError(void* self) { return ((decode_result*) self)->error != NULL; }
void* pbStoreDecodeResultStore(void* self) { return obj_retain(((decode_result*) self)->store); }
int32_t pbStoreDecodeResultHasStore(void* self) { return ((decode_result*) self)->store != NULL; }
void* pbStoreDecodeResultHeader(void* self) { (void) self; return NULL; }
int32_t pbStoreDecodeResultHasHeader(void* self) { (void) self; return 0; }
void* pbStoreDecodeResultError(void* self) { return obj_retain(((decode_result*) self)->error); }
int32_t pbStoreDecodeResultHasError(void* self) { return ((decode_result*) self)->error != NULL; }

/* ---- encoding ---- */

static void put(pbbuffer* b, const char* s) { pbbuffer_append(b, s, (int64_t) strlen(s)); }

static void put_string(pbbuffer* b, const pbstring* s) {
  char* utf8 = pbstring_to_utf8(s);
  put(b, "\"");
  for (const unsigned char* p = (const unsigned char*) utf8; *p; p++) {
    char esc[8];
    if (*p == '"') put(b, "\\\"");
    else if (*p == '\\') put(b, "\\\\");
    else if (*p == '\n') put(b, "\\n");
    else if (*p == '\r') put(b, "\\r");
    else if (*p == '\t') put(b, "\\t");
    else if (*p < 0x20) { snprintf(esc, sizeof esc, "\\u%04x", *p); put(b, esc); }
    else pbbuffer_append(b, p, 1);
  }
  put(b, "\"");
  free(utf8);
}

/* A number literal as JSON writes it: -?digits[.digits][e[+-]digits]. */
static int is_number(const char* s) {
  const char* p = s;
  if (*p == '-') p++;
  if (*p < '0' || *p > '9') return 0;
  while (*p >= '0' && *p <= '9') p++;
  if (*p == '.') { p++; if (*p < '0' || *p > '9') return 0; while (*p >= '0' && *p <= '9') p++; }
  if (*p == 'e' || *p == 'E') {
    p++;
    if (*p == '+' || *p == '-') p++;
    if (*p < '0' || *p > '9') return 0;
    while (*p >= '0' && *p <= '9') p++;
  }
  return *p == 0;
}

static void put_element(pbbuffer* b, const obj* element);

static void put_store(pbbuffer* b, const pbstore* s) {
  int array = (s->hints & (STORE_ARRAY | STORE_ARRAY_MANAGED)) != 0;
  put(b, array ? "[" : "{");
  for (int64_t i = 0; i < s->len; i++) {
    if (i > 0) put(b, ",");
    if (!array) {
      if (s->e[i].address) put_string(b, s->e[i].address);
      else { char idx[32]; snprintf(idx, sizeof idx, "\"%lld\"", (long long) i); put(b, idx); }
      put(b, ":");
    }
    put_element(b, s->e[i].element);
  }
  put(b, array ? "]" : "}");
}

static void put_element(pbbuffer* b, const obj* element) {
  if (element->type == &pbstore_type) { put_store(b, (const pbstore*) element); return; }
  const pbvalue* v = (const pbvalue*) element;
  if (v->is_null || (v->hints & VALUE_NULL)) { put(b, "null"); return; }
  if (v->hints & (VALUE_BOOL | VALUE_INT | VALUE_REAL)) {
    char* text = pbstring_to_utf8(v->value);
    int raw = (v->hints & VALUE_BOOL) ? (strcmp(text, "true") == 0 || strcmp(text, "false") == 0) : is_number(text);
    if (raw) put(b, text);
    free(text);
    if (raw) return;
  }
  put_string(b, v->value);
}

static void put_text_store(pbbuffer* b, const pbstore* s, const char* prefix);

void* pbStoreEncodeHeaderless(void* src, int64_t encoding) {
  if (encoding != ENC_HEADERLESS_JSON && encoding != ENC_HEADERLESS_LEGACY_TEXT) {
    anfehost_fail_jna("pbStoreEncodeHeaderless (only the headerless JSON and legacy text encodings are provided)");
    return NULL;
  }
  pbbuffer* b = pbbuffer_from("", 0);
  if (encoding == ENC_HEADERLESS_JSON) put_store(b, (const pbstore*) src);
  else put_text_store(b, (const pbstore*) src, "");
  return b;
}

/* A store header: its type (a string) and, when set, its encoding. */
void* pbStoreHeaderCreate(void* type) { void* h = anfehost_bag_new("pbStoreHeader"); anfehost_bag_set(&h, "Type", type); return h; }
void* pbStoreHeaderType(void* self) { return anfehost_bag_get(self, "Type"); }
void pbStoreHeaderDelModuleVersion(void** self) { anfehost_bag_del(self, "ModuleVersion"); }
void pbStoreHeaderDelInfo(void** self) { anfehost_bag_del(self, "Info"); }
int64_t pbStoreHeaderEncoding(void* self) { return anfehost_bag_has(self, "Encoding") ? anfehost_bag_get_num(self, "Encoding") : -1; }
int32_t pbStoreHeaderHasEncoding(void* self) { return anfehost_bag_has(self, "Encoding"); }
void pbStoreHeaderSetEncoding(void** self, int64_t encoding) { anfehost_bag_set_num(self, "Encoding", encoding); }
void pbStoreHeaderDelEncoding(void** self) { anfehost_bag_del(self, "Encoding"); }

void* pbStoreEncode(void* src, void* header) {
  int64_t encoding = pbStoreHeaderEncoding(header);
  if (encoding == ENC_JSON) return pbStoreEncodeHeaderless(src, ENC_HEADERLESS_JSON);
  if (encoding == ENC_LEGACY_TEXT) return pbStoreEncodeHeaderless(src, ENC_HEADERLESS_LEGACY_TEXT);
  return pbstore_encode((const pbstore*) src);
}

/* ---- decoding ---- */

typedef struct json { const uint8_t* p; int64_t n, i; int64_t error; } json;

enum { ERR_END = 4, ERR_TOKEN = 5, ERR_TRAILING = 3, ERR_ESCAPE = 10, ERR_DEPTH = 11 };

static void skip_ws(json* j) {
  while (j->i < j->n && (j->p[j->i] == ' ' || j->p[j->i] == '\t' || j->p[j->i] == '\n' || j->p[j->i] == '\r')) j->i++;
}
static int fail(json* j, int64_t code) { if (j->error < 0) j->error = code; return 0; }

static void utf8_put(pbbuffer* b, uint32_t c) {
  uint8_t u[4]; int n;
  if (c < 0x80) { u[0] = (uint8_t) c; n = 1; }
  else if (c < 0x800) { u[0] = 0xC0 | (c >> 6); u[1] = 0x80 | (c & 0x3F); n = 2; }
  else if (c < 0x10000) { u[0] = 0xE0 | (c >> 12); u[1] = 0x80 | ((c >> 6) & 0x3F); u[2] = 0x80 | (c & 0x3F); n = 3; }
  else { u[0] = 0xF0 | (c >> 18); u[1] = 0x80 | ((c >> 12) & 0x3F); u[2] = 0x80 | ((c >> 6) & 0x3F); u[3] = 0x80 | (c & 0x3F); n = 4; }
  pbbuffer_append(b, u, n);
}

static int hex4(json* j, uint32_t* out) {
  uint32_t c = 0;
  for (int k = 0; k < 4; k++) {
    if (j->i >= j->n) return fail(j, ERR_END);
    uint8_t h = j->p[j->i++];
    c <<= 4;
    if (h >= '0' && h <= '9') c |= h - '0';
    else if (h >= 'a' && h <= 'f') c |= h - 'a' + 10;
    else if (h >= 'A' && h <= 'F') c |= h - 'A' + 10;
    else return fail(j, ERR_ESCAPE);
  }
  *out = c;
  return 1;
}

/* Reads a string literal (at the opening quote) into a new pbstring, NULL on error. */
static pbstring* read_string(json* j) {
  pbbuffer* b = pbbuffer_from("", 0);
  j->i++;
  for (;;) {
    if (j->i >= j->n) { fail(j, ERR_END); obj_release(b); return NULL; }
    uint8_t c = j->p[j->i++];
    if (c == '"') break;
    if (c < 0x20) { fail(j, ERR_TOKEN); obj_release(b); return NULL; }
    if (c != '\\') { pbbuffer_append(b, &c, 1); continue; }
    if (j->i >= j->n) { fail(j, ERR_END); obj_release(b); return NULL; }
    uint8_t e = j->p[j->i++];
    uint32_t u;
    switch (e) {
      case '"': case '\\': case '/': pbbuffer_append(b, &e, 1); break;
      case 'b': utf8_put(b, 8); break;
      case 'f': utf8_put(b, 12); break;
      case 'n': utf8_put(b, 10); break;
      case 'r': utf8_put(b, 13); break;
      case 't': utf8_put(b, 9); break;
      case 'u':
        if (!hex4(j, &u)) { obj_release(b); return NULL; }
        if (u >= 0xD800 && u < 0xDC00 && j->i + 1 < j->n && j->p[j->i] == '\\' && j->p[j->i + 1] == 'u') {
          uint32_t low;
          j->i += 2;
          if (!hex4(j, &low)) { obj_release(b); return NULL; }
          u = 0x10000 + ((u - 0xD800) << 10) + (low - 0xDC00);
        }
        utf8_put(b, u);
        break;
      default: fail(j, ERR_ESCAPE); obj_release(b); return NULL;
    }
  }
  pbstring* s = pbstring_from_utf8((const char*) b->data, b->len);
  obj_release(b);
  return s;
}

static obj* read_element(json* j, int depth);

static pbvalue* make_value(const char* text, int64_t n, int is_null, int64_t hints) {
  pbstring* s = pbstring_from_utf8(text, n);
  pbvalue* v = pb___StoreValueCreateWithHints(s, hints);
  obj_release(s);
  v->is_null = is_null;
  return v;
}

static obj* read_container(json* j, int depth, int array) {
  if (depth > MAX_DEPTH) { fail(j, ERR_DEPTH); return NULL; }
  pbstore* s = pbstore_create(array ? (STORE_ARRAY | STORE_ARRAY_MANAGED) : 0);
  j->i++;
  skip_ws(j);
  if (j->i < j->n && j->p[j->i] == (array ? ']' : '}')) { j->i++; return (obj*) s; }
  for (int64_t index = 0;; index++) {
    char* address;
    skip_ws(j);
    if (array) {
      address = malloc(32);
      snprintf(address, 32, "%lld", (long long) index);
    } else {
      if (j->i >= j->n || j->p[j->i] != '"') { fail(j, j->i >= j->n ? ERR_END : ERR_TOKEN); obj_release(s); return NULL; }
      pbstring* name = read_string(j);
      if (!name) { obj_release(s); return NULL; }
      address = pbstring_to_utf8(name);
      obj_release(name);
      skip_ws(j);
      if (j->i >= j->n || j->p[j->i] != ':') { free(address); fail(j, j->i >= j->n ? ERR_END : ERR_TOKEN); obj_release(s); return NULL; }
      j->i++;
    }
    obj* element = read_element(j, depth + 1);
    if (!element) { free(address); obj_release(s); return NULL; }
    pbstore_set(s, address, element);
    obj_release(element);
    free(address);
    skip_ws(j);
    if (j->i >= j->n) { fail(j, ERR_END); obj_release(s); return NULL; }
    uint8_t c = j->p[j->i++];
    if (c == (array ? ']' : '}')) return (obj*) s;
    if (c != ',') { fail(j, ERR_TOKEN); obj_release(s); return NULL; }
  }
}

static obj* read_element(json* j, int depth) {
  skip_ws(j);
  if (j->i >= j->n) { fail(j, ERR_END); return NULL; }
  uint8_t c = j->p[j->i];
  if (c == '{' || c == '[') return read_container(j, depth, c == '[');
  if (c == '"') {
    pbstring* s = read_string(j);
    if (!s) return NULL;
    pbvalue* v = pb___StoreValueCreateWithHints(s, 0);
    obj_release(s);
    return (obj*) v;
  }
  static const struct { const char* word; int is_null; int64_t hints; } words[] = {
    { "true", 0, VALUE_BOOL }, { "false", 0, VALUE_BOOL }, { "null", 1, VALUE_NULL } };
  for (size_t k = 0; k < sizeof words / sizeof words[0]; k++) {
    int64_t len = (int64_t) strlen(words[k].word);
    if (j->n - j->i >= len && memcmp(j->p + j->i, words[k].word, (size_t) len) == 0) {
      j->i += len;
      return (obj*) make_value(words[k].is_null ? "" : words[k].word, words[k].is_null ? 0 : len, words[k].is_null, words[k].hints);
    }
  }
  int64_t start = j->i;
  while (j->i < j->n && strchr("+-.0123456789eE", j->p[j->i]) && j->p[j->i]) j->i++;
  char* text = strndup((const char*) j->p + start, (size_t) (j->i - start));
  int ok = j->i > start && is_number(text);
  int64_t hints = strpbrk(text, ".eE") ? VALUE_REAL : VALUE_INT;
  obj* v = ok ? (obj*) make_value(text, j->i - start, 0, hints) : NULL;
  free(text);
  if (!ok) fail(j, ERR_TOKEN);
  return v;
}

static void* decode_text(const pbbuffer* b, void* location);

void* pbStoreDecodeHeaderless(void* src, void* location, int64_t encoding) {
  if (encoding == ENC_HEADERLESS_LEGACY_TEXT) return decode_text(src, location);
  if (encoding != ENC_HEADERLESS_JSON) {
    anfehost_fail_jna("pbStoreDecodeHeaderless (only the headerless JSON and legacy text encodings are provided)");
    return NULL;
  }
  const pbbuffer* b = src;
  json j = { b->data, b->len, 0, -1 };
  if (j.n >= 3 && memcmp(j.p, "\xEF\xBB\xBF", 3) == 0) j.i = 3;
  skip_ws(&j);
  obj* top = NULL;
  if (j.i < j.n && (j.p[j.i] == '{' || j.p[j.i] == '[')) top = read_element(&j, 0);
  else fail(&j, j.i >= j.n ? ERR_END : ERR_TOKEN);
  if (top) {
    skip_ws(&j);
    if (j.i < j.n) { fail(&j, ERR_TRAILING); obj_release(top); top = NULL; }
  }
  if (!top) {
    void* error = pbStoreDecodeErrorCreate(j.error, location);
    void* result = pbStoreDecodeResultCreateError(error);
    obj_release(error);
    return result;
  }
  void* result = pbStoreDecodeResultCreateSuccess(top, location);
  obj_release(top);
  return result;
}

/* ---- legacy text (PbStore.encodeToStringList / decodeFromStringList) ---- */

static void put_text_store(pbbuffer* b, const pbstore* s, const char* prefix) {
  for (int64_t i = 0; i < s->len; i++) {
    pbstring* a = pbStoreAddressAt((void*) s, i);
    char* address = pbstring_to_utf8(a);
    obj_release(a);
    char* line;
    if (asprintf(&line, "%s%s", prefix, address) < 0) abort();
    free(address);
    const obj* element = s->e[i].element;
    if (element->type == &pbstore_type) {
      const pbstore* sub = (const pbstore*) element;
      char* sub_prefix;
      if (asprintf(&sub_prefix, "%s.", line) < 0) abort();
      if (sub->len == 0) { put(b, sub_prefix); put(b, "\n"); }   /* an empty sub-store: "a." */
      else put_text_store(b, sub, sub_prefix);
      free(sub_prefix);
    } else {
      const pbvalue* v = (const pbvalue*) element;
      put(b, line);
      put(b, "=");
      for (int64_t k = 0; !v->is_null && k < v->value->len; k++) {
        int32_t c = v->value->cp[k];
        char esc[16];
        if ((c >= 0 && c <= 31) || (c >= 127 && c <= 159)) { snprintf(esc, sizeof esc, "%%%06x", (unsigned) c); put(b, esc); }
        else if (c == '%') put(b, "%%");
        else utf8_put(b, (uint32_t) c);
      }
      put(b, "\n");
    }
    free(line);
  }
}

typedef struct text_line { const uint8_t* p; int64_t n; } text_line;

static int is_text_address(const uint8_t* p, int64_t n) {   /* PbStoreAddress.isOk */
  if (n < 1) return 0;
  for (int64_t i = 0; i < n; i++) {
    uint8_t c = p[i];
    if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_' || c == '-')) return 0;
  }
  return 1;
}

static int hex_digit(uint8_t c) { return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1; }

/* "%%" is '%', '%' and six hex digits a code point; any other '%' stays as it is. */
static pbvalue* text_value(const uint8_t* p, int64_t n) {
  pbbuffer* b = pbbuffer_from("", 0);
  for (int64_t i = 0; i < n; i++) {
    if (p[i] == '%' && i + 1 < n && p[i + 1] == '%') { pbbuffer_append(b, "%", 1); i++; continue; }
    if (p[i] == '%' && i + 6 < n) {
      int32_t c = 0;
      int k = 1;
      for (; k <= 6 && hex_digit(p[i + k]) >= 0; k++) c = (c << 4) | hex_digit(p[i + k]);
      if (k == 7 && c <= 0x10FFFF && (c < 0xD800 || c > 0xDFFF)) { utf8_put(b, (uint32_t) c); i += 6; continue; }
    }
    pbbuffer_append(b, p + i, 1);
  }
  pbvalue* v = make_value((const char*) b->data, b->len, 0, 0);
  obj_release(b);
  return v;
}

/* The store of these lines; NULL when they nest deeper than the program's decoder allows. */
static pbstore* text_store(const text_line* lines, int64_t count, int depth) {
  if (depth == 100) return NULL;
  pbstore* s = pbstore_create(0);
  /* the lines of each sub-store, by prefix in the order the prefixes first come */
  char** prefixes = calloc((size_t) count + 1, sizeof *prefixes);
  text_line** sub = calloc((size_t) count + 1, sizeof *sub);
  int64_t* sub_n = calloc((size_t) count + 1, sizeof *sub_n);
  int64_t groups = 0;
  for (int64_t i = 0; i < count; i++) {
    const uint8_t* p = lines[i].p;
    int64_t n = lines[i].n, j = 0;
    while (j < n && p[j] != '=' && p[j] != '.') j++;
    if (j == n) continue;
    int64_t from = 0, to = j;
    while (from < to && p[from] <= ' ') from++;
    while (to > from && p[to - 1] <= ' ') to--;
    if (!is_text_address(p + from, to - from)) continue;
    char* prefix = strndup((const char*) p + from, (size_t) (to - from));
    if (p[j] == '=') {
      pbvalue* v = text_value(p + j + 1, n - j - 1);
      pbstore_set(s, prefix, (obj*) v);
      obj_release(v);
      free(prefix);
      continue;
    }
    int64_t g = 0;
    while (g < groups && strcmp(prefixes[g], prefix) != 0) g++;
    if (g == groups) { prefixes[groups] = prefix; sub[groups] = calloc((size_t) count, sizeof **sub); groups++; }
    else free(prefix);
    if (j + 1 < n) sub[g][sub_n[g]++] = (text_line) { p + j + 1, n - j - 1 };
  }
  for (int64_t g = 0; g < groups; g++) {
    pbstore* child = s ? text_store(sub[g], sub_n[g], depth + 1) : NULL;
    if (child) { pbstore_set(s, prefixes[g], (obj*) child); obj_release(child); }
    else if (s) { obj_release(s); s = NULL; }
    free(prefixes[g]);
    free(sub[g]);
  }
  free(prefixes); free(sub); free(sub_n);
  return s;
}

static void* result_of(pbstore* s, void* location, int64_t code) {
  if (!s) {
    void* error = pbStoreDecodeErrorCreate(code, location);
    void* result = pbStoreDecodeResultCreateError(error);
    obj_release(error);
    return result;
  }
  void* result = pbStoreDecodeResultCreateSuccess(s, location);
  obj_release(s);
  return result;
}

static void* decode_text(const pbbuffer* b, void* location) {
  int64_t count = 0, start = 0;
  text_line* lines = malloc(sizeof *lines * (size_t) (b->len + 1));
  for (int64_t i = 0; i <= b->len; i++) {   /* lines end in "\n", "\r" or "\r\n" */
    if (i < b->len && b->data[i] != '\n' && b->data[i] != '\r') continue;
    if (i < b->len || i > start) lines[count++] = (text_line) { b->data + start, i - start };
    if (i + 1 < b->len && b->data[i] == '\r' && b->data[i + 1] == '\n') i++;
    start = i + 1;
  }
  pbstore* s = text_store(lines, count, 0);
  free(lines);
  return result_of(s, location, 11);   /* PbStoreDecodeErrorCode.DEPTH */
}

void* pbStoreDecode(void* src, void* location) {
  const pbbuffer* b = src;
  int64_t i = b->len >= 3 && memcmp(b->data, "\xEF\xBB\xBF", 3) == 0 ? 3 : 0;
  while (i < b->len && (b->data[i] == ' ' || b->data[i] == '\t' || b->data[i] == '\n' || b->data[i] == '\r')) i++;
  if (i < b->len && (b->data[i] == '{' || b->data[i] == '[')) return pbStoreDecodeHeaderless(src, location, ENC_HEADERLESS_JSON);
  for (int64_t k = 0; k < b->len; k++) {
    if (b->data[k] < 0x20 && b->data[k] != '\t' && b->data[k] != '\n' && b->data[k] != '\r') {
      return result_of(pbstore_decode(b->data, b->len), location, 14);   /* ..._LEGACY_BINARY_ENCODING */
    }
  }
  return decode_text(b, location);
}
