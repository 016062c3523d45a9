/*
 * Stand-in for the native host process (not available, not rebuilt), done with OpenSSL and files:
 * - the certificate natives of de.galberex.xzwo_jni.jvm.cert.CertUtils (analyse certificates,
 *   signing requests, keys and PKCS#12 files; create key pairs, signing requests and
 *   certificates; serial numbers). Information crosses the boundary as stores in the binary store
 *   encoding, with the keys CertCertificate, CertSigningRequest, CertKeyPair, CertKeyInfo and
 *   CryPkcs12 restore;
 * - the cry library's PKCS#12 objects read from a file (cryPkcs12TryCreateFromBuffer...), with
 *   their private key, certificate and further certificates, each handed out as a PEM object;
 * - X.509 certificates from a PEM object and the description read from one (certCertificate...:
 *   names, serial number, times, algorithms, usage, alternative names, public key, CA);
 * - the host's gathered configuration for a configuration backup (csConfigGather, csConfigConfig);
 * - byte streams of resource files (resFileOpenByteSink/-Source, pbByteSink*, pbByteSource*).
 */
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <stdlib.h>
#include <arpa/inet.h>
#include <openssl/evp.h>
#include <openssl/x509.h>
#include <openssl/x509v3.h>
#include <openssl/pem.h>
#include <openssl/pkcs12.h>
#include <openssl/rand.h>
#include <openssl/bn.h>
#include <openssl/ec.h>
#include <openssl/err.h>
#include "host.h"
#include "anfehost_natives.h"

pbstore* anfehost_config_load(const char* path);   /* host_core.c */

#if OPENSSL_VERSION_NUMBER < 0x30000000L
#define EVP_PKEY_eq EVP_PKEY_cmp
#endif

/* ---- stores ---- */

static void set_str(pbstore* s, const char* address, const char* value) { pbstore_set_value(s, address, value); }
static void set_sub(pbstore* s, const char* address, pbstore* sub) { if (sub) { pbstore_set(s, address, (obj*) sub); obj_release(sub); } }
static void index_address(char* b, size_t n, int i, int count) {   /* PbStoreAddress.fromIndex */
  int digits = 1;
  for (int m = count - 1; m >= 10; m /= 10) digits++;
  for (int k = digits - 1, v = i; k >= 0; k--, v /= 10) b[k] = (char) ('0' + v % 10);
  b[digits] = 0;
}
static pbstore* list_store(char** items, int count) {
  pbstore* s = pbstore_create(0);
  char b[16];
  for (int i = 0; i < count; i++) { index_address(b, sizeof b, i, count); set_str(s, b, items[i]); }
  return s;
}
static char* value_of(const pbstore* s, const char* address) {   /* malloc'd or NULL */
  obj* o = s ? pbstore_get(s, address) : NULL;
  if (o == NULL || o->type != &pbvalue_type || ((pbvalue*) o)->is_null) return NULL;
  return pbstring_to_utf8(((pbvalue*) o)->value);
}
static pbstore* store_of(const pbstore* s, const char* address) {
  obj* o = s ? pbstore_get(s, address) : NULL;
  return o && o->type == &pbstore_type ? (pbstore*) o : NULL;
}
static char* value_at(const pbstore* s, int64_t i) {
  obj* o = s->e[i].element;
  if (o == NULL || o->type != &pbvalue_type || ((pbvalue*) o)->is_null) return NULL;
  return pbstring_to_utf8(((pbvalue*) o)->value);
}

static jbyteArray to_java(JNIEnv* env, pbstore* s) {
  pbbuffer* b = pbstore_encode(s);
  jbyteArray r = (*env)->NewByteArray(env, (jsize) b->len);
  if (r) (*env)->SetByteArrayRegion(env, r, 0, (jsize) b->len, (const jbyte*) b->data);
  obj_release(b);
  obj_release(s);
  return r;
}
static jbyteArray bytes_to_java(JNIEnv* env, const unsigned char* p, int n) {
  jbyteArray r = (*env)->NewByteArray(env, n);
  if (r) (*env)->SetByteArrayRegion(env, r, 0, n, (const jbyte*) p);
  return r;
}
static unsigned char* from_java(JNIEnv* env, jbyteArray a, int* n) {
  *n = a ? (*env)->GetArrayLength(env, a) : 0;
  unsigned char* p = malloc((size_t) *n + 1);
  if (*n > 0) (*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte*) p);
  return p;
}
static pbstore* store_from_java(JNIEnv* env, jbyteArray a) {
  int n;
  unsigned char* p = from_java(env, a, &n);
  pbstore* s = pbstore_decode(p, n);
  free(p);
  return s;
}

/* ---- PEM lines (CryPem.store: one value per line) ---- */

static pbstore* pem_store(int (*write)(BIO*, void*), void* what) {
  BIO* bio = BIO_new(BIO_s_mem());
  pbstore* s = NULL;
  if (write(bio, what) > 0) {
    char* data;
    long n = BIO_get_mem_data(bio, &data);
    char* text = malloc((size_t) n + 1);
    memcpy(text, data, (size_t) n);
    text[n] = 0;
    char* lines[4096];
    int count = 0;
    for (char* line = strtok(text, "\r\n"); line && count < 4096; line = strtok(NULL, "\r\n")) lines[count++] = line;
    s = list_store(lines, count);
    free(text);
  }
  BIO_free(bio);
  return s;
}
static int write_pubkey(BIO* b, void* k) { return PEM_write_bio_PUBKEY(b, k); }
static int write_privkey(BIO* b, void* k) { return PEM_write_bio_PrivateKey(b, k, NULL, NULL, 0, NULL, NULL); }
static int write_cert(BIO* b, void* x) { return PEM_write_bio_X509(b, x); }

static BIO* pem_bio(const pbstore* s) {      /* the lines of a PEM store as one text */
  BIO* bio = BIO_new(BIO_s_mem());
  for (int64_t i = 0; s && i < s->len; i++) {
    char* line = value_at(s, i);
    if (line) { BIO_puts(bio, line); BIO_puts(bio, "\n"); free(line); }
  }
  return bio;
}
static EVP_PKEY* private_key_of(const pbstore* s) {
  BIO* bio = pem_bio(s);
  EVP_PKEY* k = PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL);
  BIO_free(bio);
  return k;
}
static EVP_PKEY* public_key_of(const pbstore* s) {   /* "PUBLIC KEY" or "RSA PUBLIC KEY" */
  BIO* bio = pem_bio(s);
  char *name = NULL, *header = NULL;
  unsigned char* data = NULL;
  long n = 0;
  EVP_PKEY* k = NULL;
  if (PEM_read_bio(bio, &name, &header, &data, &n)) {
    const unsigned char* p = data;
    k = strcmp(name, "PUBLIC KEY") == 0 ? d2i_PUBKEY(NULL, &p, n) : d2i_PublicKey(EVP_PKEY_RSA, NULL, &p, n);
  }
  OPENSSL_free(name);
  OPENSSL_free(header);
  OPENSSL_free(data);
  BIO_free(bio);
  return k;
}

/* ---- names: one RFC 2253 string per relative distinguished name, in DER order ---- */

static pbstore* name_store(const X509_NAME* name) {
  int count = X509_NAME_entry_count(name), rdns = 0;
  char** items = calloc((size_t) count + 1, sizeof(char*));
  for (int i = 0; i < count;) {
    X509_NAME* one = X509_NAME_new();
    int set = X509_NAME_ENTRY_set(X509_NAME_get_entry(name, i));
    for (int first = 1; i < count && X509_NAME_ENTRY_set(X509_NAME_get_entry(name, i)) == set; i++, first = 0)
      X509_NAME_add_entry(one, X509_NAME_get_entry(name, i), -1, first ? 0 : -1);
    BIO* bio = BIO_new(BIO_s_mem());
    X509_NAME_print_ex(bio, one, 0, XN_FLAG_RFC2253 & ~ASN1_STRFLGS_ESC_MSB);
    char* data;
    long n = BIO_get_mem_data(bio, &data);
    items[rdns] = strndup(data, (size_t) n);
    rdns++;
    BIO_free(bio);
    X509_NAME_free(one);
  }
  pbstore* s = list_store(items, rdns);
  for (int i = 0; i < rdns; i++) free(items[i]);
  free(items);
  return s;
}

static int type_nid(const char* type) {
  static const struct { const char* name; int nid; } names[] = {
    { "CN", NID_commonName }, { "C", NID_countryName }, { "L", NID_localityName }, { "S", NID_stateOrProvinceName },
    { "ST", NID_stateOrProvinceName }, { "O", NID_organizationName }, { "OU", NID_organizationalUnitName },
    { "T", NID_title }, { "STREET", NID_streetAddress }, { "DC", NID_domainComponent }, { "DNQ", NID_dnQualifier },
    { "DNQUALIFIER", NID_dnQualifier }, { "SURNAME", NID_surname }, { "GIVENNAME", NID_givenName },
    { "INITIALS", NID_initials }, { "GENERATION", NID_generationQualifier },
    { "GENERATIONQUALIFIER", NID_generationQualifier }, { "E", NID_pkcs9_emailAddress },
    { "EMAIL", NID_pkcs9_emailAddress }, { "EMAILADDRESS", NID_pkcs9_emailAddress }, { "UID", NID_userId },
    { "SERIALNUMBER", NID_serialNumber } };
  const char* t = strncasecmp(type, "OID.", 4) == 0 ? type + 4 : type;
  for (size_t i = 0; i < sizeof names / sizeof names[0]; i++) if (strcasecmp(t, names[i].name) == 0) return names[i].nid;
  ASN1_OBJECT* o = OBJ_txt2obj(t, 0);
  int nid = o ? OBJ_obj2nid(o) : NID_undef;
  ASN1_OBJECT_free(o);
  return nid;
}
static int hexval(char c) { return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1; }
/* adds one RFC 2253 relative distinguished name ("CN=a\,b+O=c") as one RDN */
static int add_rdn(X509_NAME* name, const char* rdn) {
  size_t n = strlen(rdn);
  char* type = malloc(n + 1);
  char* value = malloc(n + 1);
  int first = 1, ok = 1;
  const char* p = rdn;
  while (ok && *p) {
    size_t t = 0, v = 0;
    while (*p && *p != '=') type[t++] = *p++;
    type[t] = 0;
    if (*p != '=') { ok = 0; break; }
    p++;
    while (*p && *p != '+') {
      if (*p == '\\' && p[1]) {
        if (hexval(p[1]) >= 0 && p[2] && hexval(p[2]) >= 0) { value[v++] = (char) (hexval(p[1]) * 16 + hexval(p[2])); p += 3; }
        else { value[v++] = p[1]; p += 2; }
      } else value[v++] = *p++;
    }
    value[v] = 0;
    int nid = type_nid(type);
    int asn1 = nid == NID_countryName || nid == NID_dnQualifier || nid == NID_serialNumber ? MBSTRING_ASC : MBSTRING_UTF8;
    if (nid == NID_pkcs9_emailAddress || nid == NID_domainComponent) asn1 = MBSTRING_ASC;
    ok = nid != NID_undef && X509_NAME_add_entry_by_NID(name, nid, asn1, (unsigned char*) value, (int) v, -1, first ? 0 : -1);
    first = 0;
    if (*p == '+') p++;
  }
  free(type);
  free(value);
  return ok;
}
static X509_NAME* name_of(const pbstore* vector) {
  X509_NAME* name = X509_NAME_new();
  for (int64_t i = 0; vector && i < vector->len; i++) {
    char* rdn = value_at(vector, i);
    int ok = rdn && add_rdn(name, rdn);
    free(rdn);
    if (!ok) { X509_NAME_free(name); return NULL; }
  }
  return name;
}

/* ---- enumerations as the program names them ---- */

static const char* const usage_names[] = { "DIGITAL_SIGNATURE", "CONTENT_COMMITMENT", "KEY_ENCIPHERMENT",
  "DATA_ENCIPHERMENT", "KEY_AGREEMENT", "KEY_CERT_SIGN", "CRL_SIGN", "ENCIPHER_ONLY", "DECIPHER_ONLY" };
static const uint32_t usage_bits[] = { KU_DIGITAL_SIGNATURE, KU_NON_REPUDIATION, KU_KEY_ENCIPHERMENT,
  KU_DATA_ENCIPHERMENT, KU_KEY_AGREEMENT, KU_KEY_CERT_SIGN, KU_CRL_SIGN, KU_ENCIPHER_ONLY, KU_DECIPHER_ONLY };
static const char* const xusage_names[] = { "SERVER_AUTH", "CLIENT_AUTH", "CODE_SIGNING", "EMAIL_PROTECTION",
  "TIME_STAMPING", "OCSP_SIGNING" };
static const int xusage_nids[] = { NID_server_auth, NID_client_auth, NID_code_sign, NID_email_protect,
  NID_time_stamp, NID_OCSP_sign };
static const uint32_t xusage_bits[] = { XKU_SSL_SERVER, XKU_SSL_CLIENT, XKU_CODE_SIGN, XKU_SMIME,
  XKU_TIMESTAMP, XKU_OCSP_SIGN };

static void set_flags(pbstore* s, const char* address, const char* prefix, const char* const* names, int count, uint32_t bits, const uint32_t* values) {
  char b[1024] = "";
  for (int i = 0; i < count; i++) {
    if (!(bits & values[i])) continue;
    if (b[0]) strcat(b, "|");
    strcat(b, prefix);
    strcat(b, names[i]);
  }
  if (b[0]) set_str(s, address, b);
}
static uint32_t flags_of(const pbstore* s, const char* address, const char* const* names, int count, const uint32_t* values) {
  char* v = value_of(s, address);
  uint32_t bits = 0;
  for (int i = 0; v && i < count; i++) {
    for (char* t = strstr(v, names[i]); t; t = strstr(t + 1, names[i])) {
      size_t n = strlen(names[i]);
      if ((t[n] == 0 || t[n] == '|' || t[n] == ' ') && (t == v || t[-1] == '_')) bits |= values[i];
    }
  }
  free(v);
  return bits;
}

static const struct { int nid; const char* name; } signing_algorithms[] = {
  { NID_sha256WithRSAEncryption, "RSA_SHA256" }, { NID_sha384WithRSAEncryption, "RSA_SHA384" },
  { NID_sha512WithRSAEncryption, "RSA_SHA512" }, { NID_sha224WithRSAEncryption, "RSA_SHA224" },
  { NID_sha1WithRSAEncryption, "RSA_SHA1" }, { NID_shaWithRSAEncryption, "RSA_SHA" },
  { NID_md4WithRSAEncryption, "RSA_MD4" }, { NID_md5WithRSAEncryption, "RSA_MD5" },
  { NID_mdc2WithRSA, "RSA_MDC2" }, { NID_ripemd160WithRSA, "RSA_RIPEMD160" }, { NID_dsaWithSHA, "DSA_SHA" },
  { NID_dsaWithSHA1, "DSA_SHA1" }, { NID_ecdsa_with_SHA1, "ECDSA_SHA1" }, { NID_ecdsa_with_SHA224, "ECDSA_SHA224" },
  { NID_ecdsa_with_SHA256, "ECDSA_SHA256" }, { NID_ecdsa_with_SHA384, "ECDSA_SHA384" },
  { NID_ecdsa_with_SHA512, "ECDSA_SHA512" } };   /* in the order of CertSigningAlgorithm's ids */
static const struct { int nid; const char* name; } digest_algorithms[] = {
  { NID_md4, "MD4" }, { NID_md5, "MD5" }, { NID_sha, "SHA" }, { NID_sha1, "SHA1" }, { NID_sha224, "SHA224" },
  { NID_sha256, "SHA256" }, { NID_sha384, "SHA384" }, { NID_sha512, "SHA512" }, { NID_ripemd160, "RIPEMD160" } };

static void set_signature(pbstore* s, int sig_nid, const ASN1_BIT_STRING* sig) {
  char b[64];
  for (size_t i = 0; i < sizeof signing_algorithms / sizeof signing_algorithms[0]; i++)
    if (signing_algorithms[i].nid == sig_nid) {
      snprintf(b, sizeof b, "CERT_SIGNING_ALGORITHM_%s", signing_algorithms[i].name);
      set_str(s, "signatureAlgorithm", b);
    }
  if (sig) {
    int n = ASN1_STRING_length(sig);
    const unsigned char* p = ASN1_STRING_get0_data(sig);
    char* hex = malloc((size_t) n * 2 + 1);
    for (int i = 0; i < n; i++) sprintf(hex + 2 * i, "%02X", p[i]);
    hex[2 * n] = 0;
    set_str(s, "signature", hex);
    free(hex);
  }
}
static void set_alternative_names(pbstore* s, const GENERAL_NAMES* names) {
  int count = names ? sk_GENERAL_NAME_num(names) : 0, n = 0;
  if (count == 0) return;
  char** items = calloc((size_t) count, sizeof(char*));
  for (int i = 0; i < count; i++) {
    const GENERAL_NAME* g = sk_GENERAL_NAME_value(names, i);
    char b[600], ip[64];
    if (g->type == GEN_DNS || g->type == GEN_EMAIL) {
      snprintf(b, sizeof b, "%s:%.*s", g->type == GEN_DNS ? "DNS" : "EMAIL", ASN1_STRING_length(g->d.ia5), (const char*) ASN1_STRING_get0_data(g->d.ia5));
    } else if (g->type == GEN_IPADD && (g->d.ip->length == 4 || g->d.ip->length == 16)) {
      inet_ntop(g->d.ip->length == 4 ? AF_INET : AF_INET6, g->d.ip->data, ip, sizeof ip);
      snprintf(b, sizeof b, "%s:%s", g->d.ip->length == 4 ? "IPV4" : "IPV6", ip);
    } else continue;
    items[n++] = strdup(b);
  }
  if (n > 0) set_sub(s, "subjectAlternativeNames", list_store(items, n));
  for (int i = 0; i < n; i++) free(items[i]);
  free(items);
}
static void set_time(pbstore* s, const char* address, const ASN1_TIME* t) {
  struct tm tm;
  char b[40];
  if (t == NULL || !ASN1_TIME_to_tm(t, &tm)) return;
  snprintf(b, sizeof b, "UTC %04d-%02d-%02d %02d:%02d:%02d", tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec);
  set_str(s, address, b);
}
/* usage, extended usage, CA flag and alternative names from a list of extensions */
static void set_extensions(pbstore* s, const STACK_OF(X509_EXTENSION)* exts) {
  ASN1_BIT_STRING* ku = X509V3_get_d2i(exts, NID_key_usage, NULL, NULL);
  if (ku) {
    uint32_t bits = 0;
    for (int i = 0; i < 9; i++) if (ASN1_BIT_STRING_get_bit(ku, i)) bits |= usage_bits[i];
    set_flags(s, "usage", "CERT_CERTIFICATE_USAGE_FLAG_", usage_names, 9, bits, usage_bits);
    ASN1_BIT_STRING_free(ku);
  }
  EXTENDED_KEY_USAGE* xku = X509V3_get_d2i(exts, NID_ext_key_usage, NULL, NULL);
  if (xku) {
    uint32_t bits = 0;
    for (int i = 0; i < sk_ASN1_OBJECT_num(xku); i++)
      for (int k = 0; k < 6; k++) if (OBJ_obj2nid(sk_ASN1_OBJECT_value(xku, i)) == xusage_nids[k]) bits |= xusage_bits[k];
    set_flags(s, "extendedUsage", "CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_", xusage_names, 6, bits, xusage_bits);
    EXTENDED_KEY_USAGE_free(xku);
  }
  BASIC_CONSTRAINTS* bc = X509V3_get_d2i(exts, NID_basic_constraints, NULL, NULL);
  if (bc) {
    if (bc->ca) set_str(s, "isCa", "true");
    if (bc->ca && bc->pathlen) {
      char b[24];
      snprintf(b, sizeof b, "%ld", ASN1_INTEGER_get(bc->pathlen));
      set_str(s, "pathLengthConstraint", b);
    }
    BASIC_CONSTRAINTS_free(bc);
  }
  GENERAL_NAMES* san = X509V3_get_d2i(exts, NID_subject_alt_name, NULL, NULL);
  set_alternative_names(s, san);
  GENERAL_NAMES_free(san);
}

/* ---- analysing ---- */

static int digest_nid(X509* x);

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_analyseCertificate(JNIEnv* env, jclass self, jlong a0, jbyteArray a1) {
  int n;
  unsigned char* der = from_java(env, a1, &n);
  const unsigned char* p = der;
  X509* x = d2i_X509(NULL, &p, n);
  free(der);
  if (x == NULL) return NULL;
  pbstore* s = pbstore_create(0);
  set_sub(s, "subject", name_store(X509_get_subject_name(x)));
  set_sub(s, "issuer", name_store(X509_get_issuer_name(x)));
  const ASN1_BIT_STRING* sig;
  X509_get0_signature(&sig, NULL, x);
  int sig_nid = X509_get_signature_nid(x), md_nid;
  set_signature(s, sig_nid, sig);
  BIGNUM* serial = ASN1_INTEGER_to_BN(X509_get0_serialNumber(x), NULL);
  if (serial) {   /* two's complement big-endian hex, as CertCertificateUtils.serialToString writes it */
    char* hex = BN_bn2hex(serial);
    char b[256];
    snprintf(b, sizeof b, "%s%s", (strlen(hex) % 2 ? "0" : (hexval(hex[0]) >= 8 ? "00" : "")), hex);
    set_str(s, "serial", b);
    OPENSSL_free(hex);
    BN_free(serial);
  }
  set_time(s, "validFrom", X509_get0_notBefore(x));
  set_time(s, "validUntil", X509_get0_notAfter(x));
  /* the fingerprint, with the digest algorithm of the signature (SHA-256 where it has none) */
  md_nid = digest_nid(x);
  unsigned char md[EVP_MAX_MD_SIZE];
  unsigned int mdn = 0;
  if (X509_digest(x, EVP_get_digestbynid(md_nid), md, &mdn)) {
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    for (unsigned int i = 0; i < mdn; i++) sprintf(hex + 2 * i, "%02X", md[i]);
    set_str(s, "digest", hex);
    for (size_t i = 0; i < sizeof digest_algorithms / sizeof digest_algorithms[0]; i++)
      if (digest_algorithms[i].nid == md_nid) {
        char b[64];
        snprintf(b, sizeof b, "CERT_DIGEST_ALGORITHM_%s", digest_algorithms[i].name);
        set_str(s, "digestAlgorithm", b);
      }
  }
  EVP_PKEY* key = X509_get0_pubkey(x);
  if (key) set_sub(s, "publicKey", pem_store(write_pubkey, key));
  char version[48];
  snprintf(version, sizeof version, "CERT_CERTIFICATE_VERSION_%ld", X509_get_version(x) + 1);
  set_str(s, "version", version);
  set_extensions(s, X509_get0_extensions(x));
  X509_free(x);
  return to_java(env, s);
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_analyseSigningRequest(JNIEnv* env, jclass self, jlong a0, jbyteArray a1) {
  int n;
  unsigned char* der = from_java(env, a1, &n);
  const unsigned char* p = der;
  X509_REQ* r = d2i_X509_REQ(NULL, &p, n);
  free(der);
  if (r == NULL) return NULL;
  pbstore* s = pbstore_create(0);
  set_sub(s, "subject", name_store(X509_REQ_get_subject_name(r)));
  const ASN1_BIT_STRING* sig;
  X509_REQ_get0_signature(r, &sig, NULL);
  set_signature(s, X509_REQ_get_signature_nid(r), sig);
  EVP_PKEY* key = X509_REQ_get0_pubkey(r);
  if (key) set_sub(s, "publicKey", pem_store(write_pubkey, key));
  STACK_OF(X509_EXTENSION)* exts = X509_REQ_get_extensions(r);
  set_extensions(s, exts);
  sk_X509_EXTENSION_pop_free(exts, X509_EXTENSION_free);
  X509_REQ_free(r);
  return to_java(env, s);
}

static int curve_nid(EVP_PKEY* k) {
#if OPENSSL_VERSION_NUMBER >= 0x30000000L
  char curve[64] = "";
  size_t len = 0;
  return EVP_PKEY_get_utf8_string_param(k, "group", curve, sizeof curve, &len) ? OBJ_txt2nid(curve) : NID_undef;
#else
  const EC_KEY* ec = EVP_PKEY_get0_EC_KEY(k);
  return ec ? EC_GROUP_get_curve_name(EC_KEY_get0_group(ec)) : NID_undef;
#endif
}
static pbstore* key_info(EVP_PKEY* k) {
  pbstore* s = pbstore_create(0);
  char b[96];
  if (EVP_PKEY_base_id(k) == EVP_PKEY_RSA) set_str(s, "keyType", "CRY_PKEY_TYPE_RSA");
  if (EVP_PKEY_base_id(k) == EVP_PKEY_EC) {
    set_str(s, "keyType", "CRY_PKEY_TYPE_EC");
    const char* sn = OBJ_nid2sn(curve_nid(k));
    if (curve_nid(k) != NID_undef && sn) {   /* prime256v1 -> PRIME256V1, brainpoolP256r1 -> BRAINPOOL_P256R1 */
      int j = snprintf(b, sizeof b, "CRY_PKEY_EC_NAMED_CURVE_%s", strncmp(sn, "brainpool", 9) == 0 ? "BRAINPOOL_" : "");
      for (const char* c = strncmp(sn, "brainpool", 9) == 0 ? sn + 9 : sn; *c && j < (int) sizeof b - 1; c++)
        b[j++] = (char) (*c >= 'a' && *c <= 'z' ? *c - 32 : *c);
      b[j] = 0;
      set_str(s, "ecType", b);
    }
  }
  snprintf(b, sizeof b, "%d", EVP_PKEY_bits(k));
  set_str(s, "bits", b);
  return s;
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_analysePrivateKey(JNIEnv* env, jclass self, jlong a0, jstring a1, jbyteArray a2) {
  int n;
  unsigned char* der = from_java(env, a2, &n);
  const unsigned char* p = der;
  EVP_PKEY* k = d2i_AutoPrivateKey(NULL, &p, n);
  free(der);
  if (k == NULL) return NULL;
  jbyteArray r = to_java(env, key_info(k));
  EVP_PKEY_free(k);
  return r;
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_analysePublicKey(JNIEnv* env, jclass self, jlong a0, jstring a1, jbyteArray a2) {
  int n;
  unsigned char* der = from_java(env, a2, &n);
  const unsigned char* p = der;
  EVP_PKEY* k = d2i_PUBKEY(NULL, &p, n);
  if (k == NULL) { p = der; k = d2i_PublicKey(EVP_PKEY_RSA, NULL, &p, n); }
  free(der);
  if (k == NULL) return NULL;
  jbyteArray r = to_java(env, key_info(k));
  EVP_PKEY_free(k);
  return r;
}

JNIEXPORT jboolean JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_testKeyPair(JNIEnv* env, jclass self, jlong a0, jbyteArray a1) {
  pbstore* s = store_from_java(env, a1);
  EVP_PKEY* pub = public_key_of(store_of(s, "publicKey"));
  EVP_PKEY* priv = private_key_of(store_of(s, "privateKey"));
  jboolean ok = pub && priv && EVP_PKEY_eq(pub, priv) == 1;
  EVP_PKEY_free(pub);
  EVP_PKEY_free(priv);
  obj_release(s);
  return ok;
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_analysePkcs12(JNIEnv* env, jclass self, jlong a0, jbyteArray a1, jstring a2) {
  int n;
  unsigned char* der = from_java(env, a1, &n);
  const unsigned char* p = der;
  PKCS12* p12 = d2i_PKCS12(NULL, &p, n);
  free(der);
  const char* pass = a2 ? (*env)->GetStringUTFChars(env, a2, NULL) : NULL;
  EVP_PKEY* key = NULL;
  X509* cert = NULL;
  STACK_OF(X509)* ca = NULL;
  int ok = p12 && PKCS12_parse(p12, pass, &key, &cert, &ca) && key && cert;
  if (pass) (*env)->ReleaseStringUTFChars(env, a2, pass);
  PKCS12_free(p12);
  jbyteArray r = NULL;
  if (ok) {
    pbstore* s = pbstore_create(0);
    set_sub(s, "privateKey", pem_store(write_privkey, key));
    set_sub(s, "certificate", pem_store(write_cert, cert));
    pbstore* list = pbstore_create(0);
    int count = ca ? sk_X509_num(ca) : 0;
    char b[16];
    for (int i = 0; i < count; i++) { index_address(b, sizeof b, i, count); set_sub(list, b, pem_store(write_cert, sk_X509_value(ca, i))); }
    set_sub(s, "certificates", list);
    r = to_java(env, s);
  } else {
    jclass ex = (*env)->FindClass(env, "de/galberex/pb/PbException");
    if (ex) (*env)->ThrowNew(env, ex, p12 ? "The PKCS#12 file cannot be opened (password?)." : "The data is no PKCS#12 file.");
  }
  EVP_PKEY_free(key);
  X509_free(cert);
  sk_X509_pop_free(ca, X509_free);
  return r;
}

/* ---- PKCS#12 objects of the cry library (CryPkcs12Jna): the private key, the certificate and
 * the further certificates of a PKCS#12 file, each an object that hands out its PEM (label and
 * DER data). A failure gives the OpenSSL error code (the program knows the ones of a wrong
 * password and of an unsupported encryption) and its text as diagnostics. ---- */

typedef struct crycert { obj o; X509* x; } crycert;
static void crycert_destroy(obj* o) { X509_free(((crycert*) o)->x); }
static const objtype crycert_type = { "cryX509Certificate", crycert_destroy, NULL, NULL };
typedef struct crycerts { obj o; int64_t n; crycert** v; } crycerts;
static void crycerts_destroy(obj* o) { crycerts* c = (crycerts*) o; for (int64_t i = 0; i < c->n; i++) obj_release(c->v[i]); free(c->v); }
static const objtype crycerts_type = { "cryX509Certificates", crycerts_destroy, NULL, NULL };
typedef struct crypkcs12 { obj o; crypkey* key; crycert* cert; crycerts* certs; } crypkcs12;
static void crypkcs12_destroy(obj* o) { crypkcs12* p = (crypkcs12*) o; obj_release(p->key); obj_release(p->cert); obj_release(p->certs); }
static const objtype crypkcs12_type = { "cryPkcs12", crypkcs12_destroy, NULL, NULL };

static crycert* crycert_of(X509* x) { crycert* c = obj_new(&crycert_type, sizeof *c); c->x = x; return c; }
static void* pem_object(const char* label, unsigned char* der, int n) {   /* takes der */
  void* pem = cryPemCreate();
  pbstring* l = pbstring_from_utf8(label, (int64_t) strlen(label));
  pbbuffer* d = pbbuffer_from(der, n > 0 ? n : 0);
  cryPemSetLabel(&pem, l);
  cryPemSetData(&pem, d);
  obj_release(l); obj_release(d);
  OPENSSL_free(der);
  return pem;
}

void* cryPkcs12TryCreateFromBufferWithDiagnosticsAndCode(void* a0, void* a1, void** a2, void* a3) {
  const pbbuffer* buf = a0;
  char* pass = a1 ? pbstring_to_utf8(a1) : NULL;
  ERR_clear_error();
  const unsigned char* p = buf->data;
  PKCS12* p12 = d2i_PKCS12(NULL, &p, (long) buf->len);
  EVP_PKEY* key = NULL;
  X509* cert = NULL;
  STACK_OF(X509)* ca = NULL;
  int ok = p12 && PKCS12_parse(p12, pass, &key, &cert, &ca) && key && cert;
  PKCS12_free(p12);
  free(pass);
  if (!ok) {
    unsigned long code = ERR_peek_error();
    char text[256];
    if (code) ERR_error_string_n(code, text, sizeof text);
    else snprintf(text, sizeof text, "The PKCS#12 file holds no private key and certificate.");
    if (a2) { pbstring* d = pbstring_from_utf8(text, (int64_t) strlen(text)); obj_set(a2, d); obj_release(d); }
    if (a3) *(int64_t*) a3 = (int64_t) code;
    ERR_clear_error();
    EVP_PKEY_free(key); X509_free(cert); sk_X509_pop_free(ca, X509_free);
    return NULL;
  }
  crypkcs12* r = obj_new(&crypkcs12_type, sizeof *r);
  r->key = obj_new(&crypkey_private_type, sizeof *r->key);
  r->key->key = key;
  r->cert = crycert_of(cert);
  int count = ca ? sk_X509_num(ca) : 0;
  if (count > 0) {
    r->certs = obj_new(&crycerts_type, sizeof *r->certs);
    r->certs->v = calloc((size_t) count, sizeof *r->certs->v);
    for (int i = 0; i < count; i++) r->certs->v[r->certs->n++] = crycert_of(sk_X509_value(ca, i));
    sk_X509_free(ca);
  } else {
    sk_X509_pop_free(ca, X509_free);
  }
  return r;
}
void* cryPkcs12PrivateKey(void* a0) { return obj_retain(((crypkcs12*) a0)->key); }
void* cryPkcs12Certificate(void* a0) { return obj_retain(((crypkcs12*) a0)->cert); }
void* cryPkcs12Certificates(void* a0) { return obj_retain(((crypkcs12*) a0)->certs); }
int64_t cryX509CertificatesCertificatesLength(void* a0) { return ((crycerts*) a0)->n; }
void* cryX509CertificatesCertificateAt(void* a0, int64_t a1) {
  crycerts* c = a0;
  return a1 >= 0 && a1 < c->n ? obj_retain(c->v[a1]) : NULL;
}
void* cryX509CertificatePem(void* a0) {
  unsigned char* der = NULL;
  int n = i2d_X509(((crycert*) a0)->x, &der);
  return pem_object("CERTIFICATE", der, n);
}

void* cryX509CertificateTryCreateFromPem(void* a0) {   /* the PEM's DER data */
  pbbuffer* d = cryPemData(a0);
  const unsigned char* p = d ? d->data : NULL;
  X509* x = d ? d2i_X509(NULL, &p, (long) d->len) : NULL;
  obj_release(d);
  return x ? crycert_of(x) : NULL;
}

/* ---- the description of an X.509 certificate (CertJnaCertificate), read from the certificate:
 * names as vectors of RFC 2253 strings, the serial number, times, enumerations by their ids and
 * flags by their bits in the program's order, the alternative names and the public key. ---- */

typedef struct certcert { obj o; crycert* c; } certcert;
static void certcert_destroy(obj* o) { obj_release(((certcert*) o)->c); }
static const objtype certcert_type = { "certCertificate", certcert_destroy, NULL, NULL };
typedef struct bnint { obj o; BIGNUM* bn; } bnint;
static void bnint_destroy(obj* o) { BN_free(((bnint*) o)->bn); }
static const objtype bnint_type = { "bnInt", bnint_destroy, NULL, NULL };
typedef struct altname { obj o; int64_t type; pbstring* name; } altname;
static void altname_destroy(obj* o) { obj_release(((altname*) o)->name); }
static const objtype altname_type = { "certCertificateAlternativeName", altname_destroy, NULL, NULL };

static X509* cert_x(void* a0) { return ((certcert*) a0)->c->x; }
static void* name_vector(const X509_NAME* name) {
  pbstore* s = name_store(name);
  void* v = pbVectorCreate();
  for (int64_t i = 0; i < s->len; i++) {
    char* rdn = value_at(s, i);
    pbstring* str = pbstring_from_utf8(rdn, (int64_t) strlen(rdn));
    pbVectorAppendObj(&v, str);
    obj_release(str);
    free(rdn);
  }
  obj_release(s);
  return v;
}
static void* time_object(const ASN1_TIME* t) {
  struct tm tm;
  if (t == NULL || !ASN1_TIME_to_tm(t, &tm)) return NULL;
  void* r = pbTimeCreate();
  pbTimeSetYear(&r, tm.tm_year + 1900); pbTimeSetMonth(&r, tm.tm_mon + 1); pbTimeSetDay(&r, tm.tm_mday);
  pbTimeSetHour(&r, tm.tm_hour); pbTimeSetMinute(&r, tm.tm_min); pbTimeSetSecond(&r, tm.tm_sec);
  return r;
}
static int digest_nid(X509* x) {   /* the digest algorithm of the signature (SHA-256 where it has none) */
  int md_nid = NID_undef, pk_nid;
  if (!OBJ_find_sigid_algs(X509_get_signature_nid(x), &md_nid, &pk_nid) || EVP_get_digestbynid(md_nid) == NULL) md_nid = NID_sha256;
  return md_nid;
}

void* certCertificateTryCreateFromCryCertificate(void* a0, void* a1) {
  certcert* r = obj_new(&certcert_type, sizeof *r);
  r->c = obj_retain(a0);
  return r;
}
void* certCertificateSubject(void* a0) { return name_vector(X509_get_subject_name(cert_x(a0))); }
void* certCertificateIssuer(void* a0) { return name_vector(X509_get_issuer_name(cert_x(a0))); }
void* certCertificateSerialNumber(void* a0) {
  BIGNUM* bn = ASN1_INTEGER_to_BN(X509_get0_serialNumber(cert_x(a0)), NULL);
  if (bn == NULL) return NULL;
  bnint* r = obj_new(&bnint_type, sizeof *r);
  r->bn = bn;
  return r;
}
void* bnIntConvertToBufferUnsigned(void* a0) {
  const BIGNUM* bn = ((bnint*) a0)->bn;
  unsigned char* b = malloc((size_t) BN_num_bytes(bn) + 1);
  int n = BN_bn2bin(bn, b);
  pbbuffer* r = pbbuffer_from(b, n);
  free(b);
  return r;
}
int32_t bnIntIsZero(void* a0) { return BN_is_zero(((bnint*) a0)->bn); }
int32_t bnIntIsNegative(void* a0) { return BN_is_negative(((bnint*) a0)->bn); }
void* certCertificateValidFrom(void* a0) { return time_object(X509_get0_notBefore(cert_x(a0))); }
void* certCertificateValidUntil(void* a0) { return time_object(X509_get0_notAfter(cert_x(a0))); }
int64_t certCertificateVersion(void* a0) { return X509_get_version(cert_x(a0)); }
void* certCertificateSignature(void* a0) {
  const ASN1_BIT_STRING* sig;
  X509_get0_signature(&sig, NULL, cert_x(a0));
  return sig ? pbbuffer_from(ASN1_STRING_get0_data(sig), ASN1_STRING_length(sig)) : NULL;
}
int64_t certCertificateSignatureAlgorithm(void* a0) {
  for (size_t i = 0; i < sizeof signing_algorithms / sizeof signing_algorithms[0]; i++)
    if (signing_algorithms[i].nid == X509_get_signature_nid(cert_x(a0))) return (int64_t) i;
  return -1;
}
void* certCertificateDigest(void* a0) {
  unsigned char md[EVP_MAX_MD_SIZE];
  unsigned int n = 0;
  return X509_digest(cert_x(a0), EVP_get_digestbynid(digest_nid(cert_x(a0))), md, &n) ? pbbuffer_from(md, n) : NULL;
}
int64_t certCertificateDigestAlgorithm(void* a0) {
  for (size_t i = 0; i < sizeof digest_algorithms / sizeof digest_algorithms[0]; i++)
    if (digest_algorithms[i].nid == digest_nid(cert_x(a0))) return (int64_t) i;
  return -1;
}
int64_t certCertificateUsage(void* a0) {   /* bit i: the i-th flag of CertCertificateUsageFlag */
  ASN1_BIT_STRING* ku = X509_get_ext_d2i(cert_x(a0), NID_key_usage, NULL, NULL);
  int64_t bits = 0;
  for (int i = 0; ku && i < 9; i++) if (ASN1_BIT_STRING_get_bit(ku, i)) bits |= (int64_t) 1 << i;
  ASN1_BIT_STRING_free(ku);
  return bits;
}
int64_t certCertificateExtendedUsage(void* a0) {
  EXTENDED_KEY_USAGE* xku = X509_get_ext_d2i(cert_x(a0), NID_ext_key_usage, NULL, NULL);
  int64_t bits = 0;
  for (int i = 0; xku && i < sk_ASN1_OBJECT_num(xku); i++)
    for (int k = 0; k < 6; k++) if (OBJ_obj2nid(sk_ASN1_OBJECT_value(xku, i)) == xusage_nids[k]) bits |= (int64_t) 1 << k;
  EXTENDED_KEY_USAGE_free(xku);
  return bits;
}
void* certCertificateSubjectAlternativeNames(void* a0) {   /* DNS, IPV4, IPV6, EMAIL: ids 0-3 */
  GENERAL_NAMES* names = X509_get_ext_d2i(cert_x(a0), NID_subject_alt_name, NULL, NULL);
  void* v = pbVectorCreate();
  for (int i = 0; names && i < sk_GENERAL_NAME_num(names); i++) {
    const GENERAL_NAME* g = sk_GENERAL_NAME_value(names, i);
    char b[600];
    int64_t type;
    if (g->type == GEN_DNS || g->type == GEN_EMAIL) {
      type = g->type == GEN_DNS ? 0 : 3;
      snprintf(b, sizeof b, "%.*s", ASN1_STRING_length(g->d.ia5), (const char*) ASN1_STRING_get0_data(g->d.ia5));
    } else if (g->type == GEN_IPADD && (g->d.ip->length == 4 || g->d.ip->length == 16)) {
      type = g->d.ip->length == 4 ? 1 : 2;
      inet_ntop(g->d.ip->length == 4 ? AF_INET : AF_INET6, g->d.ip->data, b, sizeof b);
    } else continue;
    altname* n = obj_new(&altname_type, sizeof *n);
    n->type = type;
    n->name = pbstring_from_utf8(b, (int64_t) strlen(b));
    pbVectorAppendObj(&v, n);
    obj_release(n);
  }
  GENERAL_NAMES_free(names);
  return v;
}
void* certCertificateAlternativeNameFrom(void* a0) { return a0; }
int64_t certCertificateAlternativeNameNameType(void* a0) { return ((altname*) a0)->type; }
void* certCertificateAlternativeNameName(void* a0) { return obj_retain(((altname*) a0)->name); }
void* certCertificatePublicKey(void* a0) {
  EVP_PKEY* key = X509_get_pubkey(cert_x(a0));
  if (key == NULL) return NULL;
  crypkey* k = obj_new(&crypkey_type, sizeof *k);
  k->key = key;
  return k;
}
int64_t certCertificatePathLengthConstraint(void* a0) {   /* -1: none */
  BASIC_CONSTRAINTS* bc = X509_get_ext_d2i(cert_x(a0), NID_basic_constraints, NULL, NULL);
  int64_t r = bc && bc->ca && bc->pathlen ? ASN1_INTEGER_get(bc->pathlen) : -1;
  BASIC_CONSTRAINTS_free(bc);
  return r;
}
int32_t certCertificateCa(void* a0) {
  BASIC_CONSTRAINTS* bc = X509_get_ext_d2i(cert_x(a0), NID_basic_constraints, NULL, NULL);
  int32_t r = bc && bc->ca;
  BASIC_CONSTRAINTS_free(bc);
  return r;
}

/* ---- creating ---- */

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_createKeyPair(JNIEnv* env, jclass self, jlong a0, jlong a1) {
  EVP_PKEY* k = NULL;
  EVP_PKEY_CTX* ctx = EVP_PKEY_CTX_new_id(EVP_PKEY_RSA, NULL);
  int ok = ctx && EVP_PKEY_keygen_init(ctx) > 0 && EVP_PKEY_CTX_set_rsa_keygen_bits(ctx, (int) a1) > 0 && EVP_PKEY_keygen(ctx, &k) > 0;
  EVP_PKEY_CTX_free(ctx);
  if (!ok) return NULL;
  pbstore* s = pbstore_create(0);
  set_sub(s, "publicKey", pem_store(write_pubkey, k));
  set_sub(s, "privateKey", pem_store(write_privkey, k));
  EVP_PKEY_free(k);
  return to_java(env, s);
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_getNextSerial(JNIEnv* env, jclass self, jlong a0) {
  unsigned char b[16];
  RAND_bytes(b, sizeof b);
  b[0] = (unsigned char) ((b[0] & 0x7F) | 0x01);   /* positive, full length */
  return bytes_to_java(env, b, sizeof b);
}

static const EVP_MD* signing_digest(jlong id) {
  static const int md[] = { NID_sha256, NID_sha384, NID_sha512, NID_sha224, NID_sha1 };
  return id >= 0 && id < 5 ? EVP_get_digestbynid(md[id]) : NULL;   /* the RSA algorithms the program accepts */
}
/* the extensions of an information store (usage, extended usage, CA, alternative names) */
static STACK_OF(X509_EXTENSION)* extensions_of(const pbstore* info) {
  STACK_OF(X509_EXTENSION)* exts = sk_X509_EXTENSION_new_null();
  uint32_t ku = flags_of(info, "usage", usage_names, 9, usage_bits);
  if (ku) {
    ASN1_BIT_STRING* bits = ASN1_BIT_STRING_new();
    for (int i = 0; i < 9; i++) if (ku & usage_bits[i]) ASN1_BIT_STRING_set_bit(bits, i, 1);
    sk_X509_EXTENSION_push(exts, X509V3_EXT_i2d(NID_key_usage, 1, bits));
    ASN1_BIT_STRING_free(bits);
  }
  uint32_t xku = flags_of(info, "extendedUsage", xusage_names, 6, xusage_bits);
  if (xku) {
    EXTENDED_KEY_USAGE* list = sk_ASN1_OBJECT_new_null();
    for (int i = 0; i < 6; i++) if (xku & xusage_bits[i]) sk_ASN1_OBJECT_push(list, OBJ_nid2obj(xusage_nids[i]));
    sk_X509_EXTENSION_push(exts, X509V3_EXT_i2d(NID_ext_key_usage, 0, list));
    sk_ASN1_OBJECT_free(list);
  }
  char* ca = value_of(info, "isCa");
  if (ca && strcmp(ca, "true") == 0) {
    BASIC_CONSTRAINTS* bc = BASIC_CONSTRAINTS_new();
    bc->ca = 0xFF;
    char* pathlen = value_of(info, "pathLengthConstraint");
    if (pathlen) { bc->pathlen = ASN1_INTEGER_new(); ASN1_INTEGER_set(bc->pathlen, atol(pathlen)); free(pathlen); }
    sk_X509_EXTENSION_push(exts, X509V3_EXT_i2d(NID_basic_constraints, 1, bc));
    BASIC_CONSTRAINTS_free(bc);
  }
  free(ca);
  const pbstore* san = store_of(info, "subjectAlternativeNames");
  GENERAL_NAMES* names = sk_GENERAL_NAME_new_null();
  for (int64_t i = 0; san && i < san->len; i++) {
    char* v = value_at(san, i);
    char* colon = v ? strchr(v, ':') : NULL;
    if (colon) {
      *colon = 0;
      int type = strcmp(v, "DNS") == 0 ? GEN_DNS : strcmp(v, "EMAIL") == 0 ? GEN_EMAIL : GEN_IPADD;
      GENERAL_NAME* g = type == GEN_IPADD ? a2i_GENERAL_NAME(NULL, NULL, NULL, GEN_IPADD, colon + 1, 0) : GENERAL_NAME_new();
      if (g && type != GEN_IPADD) {
        ASN1_IA5STRING* s = ASN1_IA5STRING_new();
        ASN1_STRING_set(s, colon + 1, -1);
        GENERAL_NAME_set0_value(g, type, s);
      }
      if (g) sk_GENERAL_NAME_push(names, g);
    }
    free(v);
  }
  if (sk_GENERAL_NAME_num(names) > 0) sk_X509_EXTENSION_push(exts, X509V3_EXT_i2d(NID_subject_alt_name, 0, names));
  GENERAL_NAMES_free(names);
  return exts;
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_createSigningRequest(JNIEnv* env, jclass self, jlong a0, jbyteArray a1, jbyteArray a2, jlong a3) {
  pbstore* info = store_from_java(env, a1);
  pbstore* keys = store_from_java(env, a2);
  EVP_PKEY* key = private_key_of(keys);
  X509_NAME* subject = name_of(store_of(info, "subject"));
  const EVP_MD* md = signing_digest(a3);
  jbyteArray r = NULL;
  if (info && key && subject && md) {
    X509_REQ* req = X509_REQ_new();
    X509_REQ_set_version(req, 0);
    X509_REQ_set_subject_name(req, subject);
    X509_REQ_set_pubkey(req, key);
    STACK_OF(X509_EXTENSION)* exts = extensions_of(info);
    if (sk_X509_EXTENSION_num(exts) > 0) X509_REQ_add_extensions(req, exts);
    sk_X509_EXTENSION_pop_free(exts, X509_EXTENSION_free);
    unsigned char* der = NULL;
    int n = X509_REQ_sign(req, key, md) > 0 ? i2d_X509_REQ(req, &der) : 0;
    if (n > 0) r = bytes_to_java(env, der, n);
    OPENSSL_free(der);
    X509_REQ_free(req);
  }
  X509_NAME_free(subject);
  EVP_PKEY_free(key);
  obj_release(info);
  obj_release(keys);
  return r;
}

static int set_asn1_time(ASN1_TIME* t, const char* v) {   /* "UTC 2024-01-31 12:00:00 (Wednesday)" */
  struct tm tm = { 0 };
  if (v == NULL) return 0;
  const char* p = strncmp(v, "UTC ", 4) == 0 ? v + 4 : v;
  if (sscanf(p, "%d-%d-%d %d:%d:%d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min, &tm.tm_sec) < 3) return 0;
  tm.tm_year -= 1900;
  tm.tm_mon -= 1;
  return ASN1_TIME_set(t, timegm(&tm)) != NULL;
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_cert_CertUtils_createCertificate(JNIEnv* env, jclass self, jlong a0, jbyteArray a1, jbyteArray a2, jlong a3) {
  pbstore* info = store_from_java(env, a1);
  pbstore* keys = store_from_java(env, a2);
  EVP_PKEY* key = private_key_of(keys);
  EVP_PKEY* pub = public_key_of(store_of(info, "publicKey"));
  X509_NAME* subject = name_of(store_of(info, "subject"));
  X509_NAME* issuer = name_of(store_of(info, "issuer"));
  char* serial = value_of(info, "serial");
  char* from = value_of(info, "validFrom");
  char* until = value_of(info, "validUntil");
  const EVP_MD* md = signing_digest(a3);
  BIGNUM* bn = NULL;
  jbyteArray r = NULL;
  X509* x = X509_new();
  if (info && key && pub && subject && issuer && serial && md && BN_hex2bn(&bn, serial) > 0
      && set_asn1_time(X509_getm_notBefore(x), from) && set_asn1_time(X509_getm_notAfter(x), until)) {
    X509_set_version(x, 2);
    BN_to_ASN1_INTEGER(bn, X509_get_serialNumber(x));
    X509_set_subject_name(x, subject);
    X509_set_issuer_name(x, issuer);
    X509_set_pubkey(x, pub);
    STACK_OF(X509_EXTENSION)* exts = extensions_of(info);
    for (int i = 0; i < sk_X509_EXTENSION_num(exts); i++) X509_add_ext(x, sk_X509_EXTENSION_value(exts, i), -1);
    sk_X509_EXTENSION_pop_free(exts, X509_EXTENSION_free);
    unsigned char* der = NULL;
    int n = X509_sign(x, key, md) > 0 ? i2d_X509(x, &der) : 0;
    if (n > 0) r = bytes_to_java(env, der, n);
    OPENSSL_free(der);
  }
  X509_free(x);
  BN_free(bn);
  free(serial);
  free(from);
  free(until);
  X509_NAME_free(subject);
  X509_NAME_free(issuer);
  EVP_PKEY_free(key);
  EVP_PKEY_free(pub);
  obj_release(info);
  obj_release(keys);
  return r;
}

/* ---- the gathered configuration of the host (CsJnaLibrary.csConfigGather, csConfigConfig) ----
 * A configuration backup asks the host to gather its configuration: here the frontend's part of
 * it, in the form the host gathers it: the runtime info, and the frontend object "anynodefe"
 * whose config holds the frontend options (modules/<module>/config of the configuration file). */


static pthread_mutex_t gather_lock = PTHREAD_MUTEX_INITIALIZER;
static pbstore* gathered;
static int64_t gathered_version;

int64_t csConfigGather(void) {
  anfehost_frontend* f = anfehost_current;
  pbstore* file = f ? anfehost_config_load(f->config_file) : NULL;
  pbstore* modules = store_of(file, "modules");
  pbstore* module = f ? store_of(modules, f->module_name) : NULL;
  pbstore* options = store_of(module, "config");
  pbstore* config = pbstore_create(0);
  set_sub(config, "frontendOptions", options ? obj_retain(options) : pbstore_create(0));
  pbstore* object = pbstore_create(0);
  set_str(object, "sort", "ANYNODEFE");
  set_sub(object, "config", config);
  pbstore* objects = pbstore_create(0);
  set_sub(objects, "anynodefe", object);
  pbstore* cs = pbstore_create(0);
  set_sub(cs, "info", anfehost_runtime_info());
  set_sub(cs, "objects", objects);
  if (file) obj_release(file);
  pthread_mutex_lock(&gather_lock);
  if (gathered) obj_release(gathered);
  gathered = cs;
  int64_t version = ++gathered_version;
  pthread_mutex_unlock(&gather_lock);
  return version;
}

void* csConfigConfig(void* a0) {
  pthread_mutex_lock(&gather_lock);
  void* r = gathered && a0 && *(int64_t*) a0 == gathered_version ? obj_retain(gathered) : NULL;
  pthread_mutex_unlock(&gather_lock);
  return r;
}

/* ---- byte streams of resource files (ResJnaLibrary.resFileOpenByteSink/-Source, pbByteSink*,
 * pbByteSource*): the backup upload writes the uploaded file into the resource cache and reads
 * it back to unpack it. A stream is an open file of the resource's path (resNameTryResolve); a
 * sink writes through, so a stream opened on the file sees every byte written before. */

typedef struct bytestream { obj o; FILE* f; int error, end; } bytestream;
static void bytestream_destroy(obj* o) { bytestream* s = (bytestream*) o; if (s->f) fclose(s->f); }
static const objtype bytestream_type = { "pbByteStream", bytestream_destroy, NULL, NULL };

static void* open_stream(void* name, const char* mode) {
  pbstring* path = resNameTryResolve(name);
  char* p = path ? pbstring_to_utf8(path) : NULL;
  FILE* f = p ? fopen(p, mode) : NULL;
  free(p);
  obj_release(path);
  if (f == NULL) return NULL;
  bytestream* s = obj_new(&bytestream_type, sizeof *s);
  s->f = f;
  return s;
}
void* resFileOpenByteSink(void* a0) { bytestream* s = open_stream(a0, "wb"); if (s) setvbuf(s->f, NULL, _IONBF, 0); return s; }
void* resFileOpenByteSource(void* a0) { return open_stream(a0, "rb"); }

int32_t pbByteSinkWriteBytes(void* a0, int8_t* a1, int64_t a2) {
  bytestream* s = a0;
  if (s->error || (a2 > 0 && fwrite(a1, 1, (size_t) a2, s->f) != (size_t) a2)) s->error = 1;
  return !s->error;
}
int32_t pbByteSinkError(void* a0) { return ((bytestream*) a0)->error; }
int32_t pbByteSinkFlush(void* a0) { bytestream* s = a0; if (fflush(s->f) != 0) s->error = 1; return !s->error; }

int32_t pbByteSourceEnd(void* a0) { return ((bytestream*) a0)->end; }
int32_t pbByteSourceError(void* a0) { return ((bytestream*) a0)->error; }
int64_t pbByteSourceReadBytes(void* a0, int8_t* a1, int64_t a2) {
  bytestream* s = a0;
  size_t n = a2 > 0 ? fread(a1, 1, (size_t) a2, s->f) : 0;
  if (n < (size_t) (a2 > 0 ? a2 : 0)) { if (ferror(s->f)) s->error = 1; else s->end = 1; }
  return (int64_t) n;
}
int64_t pbByteSourceRead(void* a0, void** a1, int64_t a2) {   /* appends to the buffer *a1 */
  int8_t chunk[65536];
  int64_t total = 0;
  while (total < a2 && !((bytestream*) a0)->end && !((bytestream*) a0)->error) {
    int64_t n = pbByteSourceReadBytes(a0, chunk, a2 - total < (int64_t) sizeof chunk ? a2 - total : (int64_t) sizeof chunk);
    if (n > 0) {
      if (*a1 == NULL) *a1 = pbbuffer_from(NULL, 0);
      pbbuffer_append(obj_writable(a1), chunk, n);
    }
    total += n;
  }
  return total;
}
