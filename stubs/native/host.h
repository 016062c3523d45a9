/*
 * Stand-in for the native host process (not available, not rebuilt): shared declarations of the
 * stand-in library libanfehost.so. The library exports every native the program binds (the
 * generated anfehost_natives.c fails loudly for each one no job calls) and does plain, real work
 * for the ones the jobs call.
 */
#ifndef ANFEHOST_HOST_H
#define ANFEHOST_HOST_H

#include <stdint.h>
#include <stddef.h>
#include <jni.h>

/* ---- host_core.c: the JVM, failing loudly, settings ---- */
extern JavaVM* anfehost_vm;
JNIEnv* anfehost_env(void);                     /* env of the calling thread (attached if needed) */
void anfehost_fail_jna(const char* what);       /* prints the name, throws UnsupportedOperationException */
void anfehost_fail_jni(JNIEnv* env, const char* what);
void anfehost_log(const char* fmt, ...);        /* "[host stand-in] ..." on stderr */

/* The frontend instance handle (FrontendInstance.xzwoFrontendInstanceHandle) points to this. */
typedef struct anfehost_frontend {
  char* config_file;    /* the host's configuration store (binary store encoding) */
  char* module_name;    /* modules/<module_name>/config holds the frontend options */
  char* info_file;      /* runtime and product info (properties) */
  char* trace_file;     /* trace lines; NULL: standard error */
} anfehost_frontend;
extern anfehost_frontend* anfehost_current;     /* the last one created */
const char* anfehost_info(const char* key);     /* value from the info file, or NULL */
struct pbstore* anfehost_runtime_info(void);    /* the runtime info store */

/* ---- host_pb.c: reference-counted native objects ---- */
typedef struct obj obj;
typedef struct objtype {
  const char* name;
  void (*destroy)(obj*);
  obj* (*clone)(const obj*);
  int (*compare)(const obj*, const obj*);
} objtype;
struct obj {
  const objtype* type;
  int64_t refs;
  uint64_t unique;
};
void* obj_new(const objtype* type, size_t size);
void* obj_retain(void* o);
void obj_release(void* o);
void obj_set(void** slot, void* o);             /* retains o, releases the old value */
void* obj_writable(void** self);                /* copy-on-write: clones *self if it is shared */
int obj_compare(const obj* a, const obj* b);

typedef struct pbstring { obj o; int64_t len; int32_t* cp; } pbstring;
typedef struct pbbuffer { obj o; int64_t len; int64_t cap; uint8_t* data; } pbbuffer;
extern const objtype pbstring_type, pbbuffer_type, pbstore_type, pbvalue_type;
pbstring* pbstring_from_utf8(const char* s, int64_t n);
char* pbstring_to_utf8(const pbstring* s);      /* malloc'd */
pbbuffer* pbbuffer_from(const void* data, int64_t n);
void pbbuffer_append(pbbuffer* b, const void* data, int64_t n);

/* stores: addresses with a value (pbvalue) or a sub-store */
typedef struct pbvalue { obj o; pbstring* value; int is_null; int64_t hints; void* location; } pbvalue;
typedef struct store_entry { pbstring* address; obj* element; } store_entry;
typedef struct pbstore { obj o; int64_t hints; int64_t len, cap; store_entry* e; void* location; } pbstore;
pbstore* pbstore_create(int64_t hints);
void pbstore_set(pbstore* s, const char* address, obj* element);  /* element retained */
void pbstore_set_value(pbstore* s, const char* address, const char* value);
obj* pbstore_get(const pbstore* s, const char* address);          /* borrowed */
pbbuffer* pbstore_encode(const pbstore* s);     /* binary store encoding (PbEncoder's form) */
pbstore* pbstore_decode(const uint8_t* data, int64_t n);   /* NULL on error */

/* encoding helpers, shared with the JNI side */
typedef struct enc { uint8_t* p; size_t n, cap; } enc;
void enc_long(enc* e, int64_t v);
void enc_str(enc* e, const char* utf8);

void anfehost_signalable_signal(void* signalable);   /* calls the signalable's function */

/* module objects handed out by j_<name>Module() */
void* anfehost_module(const char* name);

/* ---- host_sys.c: the prefix length of a netmask (-1: none) ---- */
struct sockaddr;
int anfehost_prefix_of(const struct sockaddr* mask);

/* ---- host_cry.c: a public or private key (OpenSSL EVP_PKEY) ---- */
typedef struct crypkey { obj o; struct evp_pkey_st* key; } crypkey;
extern const objtype crypkey_type, crypkey_private_type;

/* ---- host_bag.c: plain value objects for options-like types ---- */
void* anfehost_bag_new(const char* kind);
void* anfehost_bag_copy(void* o);
void anfehost_bag_set(void** self, const char* key, void* ref);
void anfehost_bag_set_num(void** self, const char* key, int64_t num);
void anfehost_bag_del(void** self, const char* key);
int32_t anfehost_bag_has(void* self, const char* key);
void* anfehost_bag_get(void* self, const char* key);          /* retained */
int64_t anfehost_bag_get_num(void* self, const char* key);

#endif
