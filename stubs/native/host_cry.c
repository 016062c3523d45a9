/*
 * Stand-in for the native host process (not available, not rebuilt): the crypto natives the
 * program calls at its start (hash algorithm and encoding names, PEM objects, public keys) and
 * the private keys that sign ACME requests or come from PKCS#12 files, done with OpenSSL.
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
void* cryPemLabel(void* a0) { return obj_retain(((crypem*) a0)->label); }
void* cryPemData(void* a0) { return obj_retain(((crypem*) a0)->data); }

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

/* A private key, parsed from the PEM data (DER PKCS#8, or PKCS#1 / SEC 1 for the labelled forms). */
const objtype crypkey_private_type = { "cryPkeyPrivate", pkey_destroy, NULL, NULL };
void* cryPkeyPrivateTryCreateFromPem(void* a0) {
  crypem* p = a0;
  if (!p || !p->data) return NULL;
  const unsigned char* d = p->data->data;
  EVP_PKEY* key = d2i_AutoPrivateKey(NULL, &d, (long) p->data->len);
  if (!key) return NULL;
  crypkey* k = obj_new(&crypkey_private_type, sizeof *k);
  k->key = key;
  return k;
}

/* The public half of a key as DER SubjectPublicKeyInfo (malloc'd; NULL on error). */
static int pubkey_der(EVP_PKEY* key, unsigned char** der) { *der = NULL; return i2d_PUBKEY(key, der); }

void* cryPkeyPrivatePublicKey(void* a0) {
  unsigned char* der;
  int n = pubkey_der(((crypkey*) a0)->key, &der);
  if (n <= 0) return NULL;
  const unsigned char* d = der;
  EVP_PKEY* pub = d2i_PUBKEY(NULL, &d, n);
  OPENSSL_free(der);
  if (!pub) return NULL;
  crypkey* k = obj_new(&crypkey_type, sizeof *k);
  k->key = pub;
  return k;
}

void* cryPkeyPublicPem(void* a0) {
  unsigned char* der;
  int n = pubkey_der(((crypkey*) a0)->key, &der);
  if (n <= 0) return NULL;
  crypem* p = obj_new(&pem_type, sizeof *p);
  p->label = pbstring_from_utf8("PUBLIC KEY", 10);
  p->data = pbbuffer_from(der, n);
  OPENSSL_free(der);
  return p;
}

void* cryPkeyPrivatePem(void* a0) {   /* DER PKCS#8 */
  PKCS8_PRIV_KEY_INFO* info = EVP_PKEY2PKCS8(((crypkey*) a0)->key);
  unsigned char* der = NULL;
  int n = info ? i2d_PKCS8_PRIV_KEY_INFO(info, &der) : -1;
  PKCS8_PRIV_KEY_INFO_free(info);
  if (n <= 0) return NULL;
  crypem* p = obj_new(&pem_type, sizeof *p);
  p->label = pbstring_from_utf8("PRIVATE KEY", 11);
  p->data = pbbuffer_from(der, n);
  OPENSSL_free(der);
  return p;
}
