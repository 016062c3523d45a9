/*
 * Stand-in for the native host process (not available, not rebuilt): the crypto natives the
 * program calls at its start (hash algorithm and encoding names, PEM objects, public keys),
 * done with OpenSSL.
 */
#include <string.h>
#include <stdlib.h>
#include <openssl/evp.h>
#include <openssl/x509.h>
#include "host.h"
#include "anfehost_natives.h"

static int64_t name_index(void* s, const char* const* names) {
  char* v = pbstring_to_utf8((pbstring*) s);
  int64_t r = -1;
  for (int64_t i = 0; names[i]; i++) if (strcmp(v, names[i]) == 0) { r = i; break; }
  free(v);
  return r;
}

int64_t cryHashAlgorithmFromString(void* a0) {
  static const char* const names[] = { "CRY_HASH_ALGORITHM_MD5", "CRY_HASH_ALGORITHM_SHA1",
    "CRY_HASH_ALGORITHM_SHA2_224", "CRY_HASH_ALGORITHM_SHA2_256", "CRY_HASH_ALGORITHM_SHA2_384",
    "CRY_HASH_ALGORITHM_SHA2_512", NULL };
  return name_index(a0, names);
}

int64_t rfcBaseEncodingFromString(void* a0) {
  static const char* const names[] = { "base16", "base32", "base32hex", "base64", "base64url", NULL };
  return name_index(a0, names);
}

/* A PEM object: label and data. */
typedef struct crypem { obj o; pbstring* label; pbbuffer* data; } crypem;
static void pem_destroy(obj* o) { crypem* p = (crypem*) o; obj_release(p->label); obj_release(p->data); }
static obj* pem_clone(const obj* o);
static const objtype pem_type = { "cryPem", pem_destroy, pem_clone, NULL };
static obj* pem_clone(const obj* o) {
  const crypem* p = (const crypem*) o;
  crypem* c = obj_new(&pem_type, sizeof *c);
  c->label = obj_retain(p->label); c->data = obj_retain(p->data);
  return &c->o;
}
void* cryPemCreate(void) { return obj_new(&pem_type, sizeof(crypem)); }
void cryPemSetLabel(void** a0, void* a1) { crypem* p = obj_writable(a0); obj_set((void**) &p->label, a1); }
void cryPemSetData(void** a0, void* a1) { crypem* p = obj_writable(a0); obj_set((void**) &p->data, a1); }

/* A public key, parsed from the PEM data (DER SubjectPublicKeyInfo). */
static void pkey_destroy(obj* o) { EVP_PKEY_free(((crypkey*) o)->key); }
const objtype crypkey_type = { "cryPkeyPublic", pkey_destroy, NULL, NULL };
void* cryPkeyPublicTryCreateFromPem(void* a0) {
  crypem* p = a0;
  if (!p || !p->data) return NULL;
  const unsigned char* d = p->data->data;
  EVP_PKEY* key = d2i_PUBKEY(NULL, &d, (long) p->data->len);
  if (!key) return NULL;
  crypkey* k = obj_new(&crypkey_type, sizeof *k);
  k->key = key;
  return k;
}
