/*
 * Stand-in for the native host process: the system natives of the frontend. Network interfaces
 * and their addresses come from the operating system (SystemInterfaces.enumerate), an address's
 * name from a reverse lookup on this machine (SystemInterfaces.reverseDns); passwords are
 * hashed with a standard salted hash (PasswordUtils: PBKDF2-HMAC-SHA512 with 10000 rounds for
 * SHA_512_ROUNDS_10000, MD5 of "<salt>:<realm>:<password>" for MD_5_ACCOUNT_DATABASE_REALM, both
 * Base64; random salts) and checked against a password policy (PasswordPolicyUtils.passwordVerify).
 */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <ctype.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netdb.h>
#include <netinet/in.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <unistd.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include "anfehost_natives.h"
#include "host.h"

static void throw_new(JNIEnv* env, const char* cls, const char* msg) {
  jclass c = (*env)->FindClass(env, cls);
  if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

/* ---- network interfaces ---- */

int anfehost_prefix_of(const struct sockaddr* mask) {
  if (mask == NULL) return -1;
  const unsigned char* b;
  int n;
  if (mask->sa_family == AF_INET) { b = (const unsigned char*) &((const struct sockaddr_in*) mask)->sin_addr; n = 4; }
  else if (mask->sa_family == AF_INET6) { b = (const unsigned char*) &((const struct sockaddr_in6*) mask)->sin6_addr; n = 16; }
  else return -1;
  int bits = 0;
  for (int i = 0; i < n; i++) for (int k = 7; k >= 0; k--) if (b[i] & (1 << k)) bits++;
  return bits;
}

/* The interfaces as a store of InSystemInterface stores (their store form). */
static pbstore* interfaces_store(void) {
  pbstore* table = pbstore_create(0);
  struct ifaddrs* list = NULL;
  if (getifaddrs(&list) != 0) return table;
  int sock = socket(AF_INET, SOCK_DGRAM, 0);
  int64_t count = 0;
  for (struct ifaddrs* a = list; a; a = a->ifa_next) {
    pbstore* intf = NULL;
    for (int64_t i = 0; i < table->len; i++) {
      obj* id = pbstore_get((pbstore*) table->e[i].element, "identifier");
      char* name = pbstring_to_utf8(((pbvalue*) id)->value);
      if (strcmp(name, a->ifa_name) == 0) intf = (pbstore*) table->e[i].element;
      free(name);
    }
    if (intf == NULL) {
      char key[32];
      snprintf(key, sizeof key, "%lld", (long long) count++);
      pbstore* s = pbstore_create(0);
      pbstore_set_value(s, "identifier", a->ifa_name);
      pbstore_set_value(s, "displayName", a->ifa_name);
      pbstore_set_value(s, "state", (a->ifa_flags & IFF_UP) ? ((a->ifa_flags & IFF_RUNNING) ? "IN_SYSTEM_INTERFACE_STATE_UP"
          : "IN_SYSTEM_INTERFACE_STATE_DOWN") : "IN_SYSTEM_INTERFACE_STATE_DOWN");
      struct ifreq req;
      memset(&req, 0, sizeof req);
      strncpy(req.ifr_name, a->ifa_name, IFNAMSIZ - 1);
      if (sock >= 0 && ioctl(sock, SIOCGIFMTU, &req) == 0) {
        char mtu[32];
        snprintf(mtu, sizeof mtu, "%d", req.ifr_mtu);
        pbstore_set_value(s, "mtu", mtu);
      }
      pbstore* addrs = pbstore_create(3);   /* array */
      pbstore_set(s, "unicastAddresses", (obj*) addrs);
      obj_release(addrs);
      pbstore_set(table, key, (obj*) s);
      obj_release(s);
      intf = s;
    }
    if (a->ifa_addr == NULL || (a->ifa_addr->sa_family != AF_INET && a->ifa_addr->sa_family != AF_INET6)) continue;
    char text[INET6_ADDRSTRLEN + 16];
    const void* src = a->ifa_addr->sa_family == AF_INET ? (const void*) &((struct sockaddr_in*) a->ifa_addr)->sin_addr
                                                         : (const void*) &((struct sockaddr_in6*) a->ifa_addr)->sin6_addr;
    if (inet_ntop(a->ifa_addr->sa_family, src, text, INET6_ADDRSTRLEN) == NULL) continue;
    int prefix = anfehost_prefix_of(a->ifa_netmask);
    if (prefix >= 0) snprintf(text + strlen(text), 16, "/%d", prefix);
    pbstore* addrs = (pbstore*) pbstore_get(intf, "unicastAddresses");
    char key[32];
    snprintf(key, sizeof key, "%lld", (long long) addrs->len);
    pbstore_set_value(addrs, key, text);
  }
  if (sock >= 0) close(sock);
  freeifaddrs(list);
  return table;
}

/* InSystemInterfaceTable.restore(PbStore.decodeFromBuffer(PbBuffer.copyOf(bytes))) */
JNIEXPORT jobject JNICALL Java_de_galberex_xzwo_1jni_jvm_in_SystemInterfaces_enumerate(JNIEnv* env, jclass self, jlong a0) {
  pbstore* s = interfaces_store();
  pbbuffer* b = pbstore_encode(s);
  obj_release(s);
  jbyteArray bytes = (*env)->NewByteArray(env, (jsize) b->len);
  (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) b->len, (const jbyte*) b->data);
  obj_release(b);
  jclass bufferClass = (*env)->FindClass(env, "de/galberex/pb/PbBuffer");
  jclass storeClass = bufferClass ? (*env)->FindClass(env, "de/galberex/pb/PbStore") : NULL;
  jclass tableClass = storeClass ? (*env)->FindClass(env, "de/galberex/xzwo/in/system/InSystemInterfaceTable") : NULL;
  if (tableClass == NULL) return NULL;
  jmethodID copyOf = (*env)->GetStaticMethodID(env, bufferClass, "copyOf", "([B)Lde/galberex/pb/PbBuffer;");
  jmethodID decode = copyOf ? (*env)->GetStaticMethodID(env, storeClass, "decodeFromBuffer", "(Lde/galberex/pb/PbBuffer;)Lde/galberex/pb/PbStore;") : NULL;
  jmethodID restore = decode ? (*env)->GetStaticMethodID(env, tableClass, "restore", "(Lde/galberex/pb/PbStore;)Lde/galberex/xzwo/in/system/InSystemInterfaceTable;") : NULL;
  if (restore == NULL) return NULL;
  jobject buffer = (*env)->CallStaticObjectMethod(env, bufferClass, copyOf, bytes);
  if ((*env)->ExceptionCheck(env)) return NULL;
  jobject store = (*env)->CallStaticObjectMethod(env, storeClass, decode, buffer);
  if ((*env)->ExceptionCheck(env)) return NULL;
  return (*env)->CallStaticObjectMethod(env, tableClass, restore, store);
}

/* MaintInStackConfig (binary store) of the IP stack the InOptions (binary store) give: the address
 * they name and its name from a reverse lookup on this machine (no domain names if it has none;
 * options without an address give neither: the stack has the unspecified address). */
JNIEXPORT jbyteArray JNICALL Java_de_galberex_xzwo_1jni_jvm_in_SystemInterfaces_reverseDns(JNIEnv* env, jclass self, jlong a0, jbyteArray a1) {
  jsize n = (*env)->GetArrayLength(env, a1);
  jbyte* d = (*env)->GetByteArrayElements(env, a1, NULL);
  pbstore* options = pbstore_decode((const uint8_t*) d, n);
  (*env)->ReleaseByteArrayElements(env, a1, d, JNI_ABORT);
  pbstore* config = pbstore_create(0);
  obj* address = options ? pbstore_get(options, "address") : NULL;
  if (address != NULL && address->type == &pbvalue_type && !((pbvalue*) address)->is_null) {
    char* text = pbstring_to_utf8(((pbvalue*) address)->value);
    struct sockaddr_in v4 = { .sin_family = AF_INET };
    struct sockaddr_in6 v6 = { .sin6_family = AF_INET6 };
    const struct sockaddr* sa = inet_pton(AF_INET, text, &v4.sin_addr) == 1 ? (struct sockaddr*) &v4
        : inet_pton(AF_INET6, text, &v6.sin6_addr) == 1 ? (struct sockaddr*) &v6 : NULL;
    char host[NI_MAXHOST];
    if (sa != NULL) {
      pbstore_set_value(config, "address", text);
      if (getnameinfo(sa, sa == (struct sockaddr*) &v4 ? sizeof v4 : sizeof v6, host, sizeof host, NULL, 0, NI_NAMEREQD) == 0) {
        pbstore* names = pbstore_create(3);   /* array */
        pbstore_set_value(names, "0", host);
        pbstore_set(config, "domainNames", (obj*) names);
        obj_release(names);
      }
    }
    free(text);
  }
  if (options) obj_release(options);
  pbbuffer* b = pbstore_encode(config);
  obj_release(config);
  jbyteArray bytes = (*env)->NewByteArray(env, (jsize) b->len);
  (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) b->len, (const jbyte*) b->data);
  obj_release(b);
  return bytes;
}

/* ---- passwords ---- */

static jstring base64(JNIEnv* env, const unsigned char* d, int n) {
  char* out = malloc((size_t) (4 * ((n + 2) / 3) + 1));
  EVP_EncodeBlock((unsigned char*) out, d, n);
  jstring s = (*env)->NewStringUTF(env, out);
  free(out);
  return s;
}

JNIEXPORT jstring JNICALL Java_de_galberex_anfe_user_1management_jni_PasswordUtils_passwordHash(JNIEnv* env, jclass self, jlong a0, jstring a1, jstring a2, jstring a3) {
  if (a1 == NULL || a2 == NULL || a3 == NULL) { throw_new(env, "java/lang/NullPointerException", "password, salt and algorithm"); return NULL; }
  const char* password = (*env)->GetStringUTFChars(env, a1, NULL);
  const char* salt = (*env)->GetStringUTFChars(env, a2, NULL);
  const char* algorithm = (*env)->GetStringUTFChars(env, a3, NULL);
  jstring result = NULL;
  if (strcmp(algorithm, "SHA_512_ROUNDS_10000") == 0) {
    unsigned char out[64];
    if (PKCS5_PBKDF2_HMAC(password, (int) strlen(password), (const unsigned char*) salt, (int) strlen(salt), 10000, EVP_sha512(), sizeof out, out) == 1) {
      result = base64(env, out, sizeof out);
    }
  } else if (strcmp(algorithm, "MD_5_ACCOUNT_DATABASE_REALM") == 0) {
    const char* realm = anfehost_info("passwordRealm");
    unsigned char out[EVP_MAX_MD_SIZE];
    unsigned int n = 0;
    EVP_MD_CTX* ctx = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ctx, EVP_md5(), NULL);
    EVP_DigestUpdate(ctx, salt, strlen(salt));
    EVP_DigestUpdate(ctx, ":", 1);
    EVP_DigestUpdate(ctx, realm ? realm : "anynodefe", strlen(realm ? realm : "anynodefe"));
    EVP_DigestUpdate(ctx, ":", 1);
    EVP_DigestUpdate(ctx, password, strlen(password));
    EVP_DigestFinal_ex(ctx, out, &n);
    EVP_MD_CTX_free(ctx);
    result = base64(env, out, (int) n);
  } else {
    char msg[256];
    snprintf(msg, sizeof msg, "unsupported hash algorithm: %s", algorithm);
    throw_new(env, "java/lang/IllegalArgumentException", msg);
  }
  (*env)->ReleaseStringUTFChars(env, a1, password);
  (*env)->ReleaseStringUTFChars(env, a2, salt);
  (*env)->ReleaseStringUTFChars(env, a3, algorithm);
  return result;
}

JNIEXPORT jstring JNICALL Java_de_galberex_anfe_user_1management_jni_PasswordUtils_passwordSalt(JNIEnv* env, jclass self, jlong a0, jlong a1) {
  if (a1 <= 0 || a1 > 4096) { throw_new(env, "java/lang/IllegalArgumentException", "salt byte count"); return NULL; }
  unsigned char* d = malloc((size_t) a1);
  RAND_bytes(d, (int) a1);
  jstring s = base64(env, d, (int) a1);
  free(d);
  return s;
}

JNIEXPORT jobjectArray JNICALL Java_de_galberex_anfe_user_1management_jni_PasswordUtils_passwordSupportedHashes(JNIEnv* env, jclass self, jlong a0) {
  static const char* const names[] = { "MD_5_ACCOUNT_DATABASE_REALM", "SHA_512_ROUNDS_10000" };
  jobjectArray a = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
  for (int i = 0; i < 2; i++) (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, names[i]));
  return a;
}

/* ---- password policy: {password, policy{...}} in, {result = FLAG|FLAG} out ---- */

static int64_t policy_int(const pbstore* policy, const char* key, int64_t dflt) {
  obj* v = policy ? pbstore_get(policy, key) : NULL;
  if (v == NULL || v->type != &pbvalue_type) return dflt;
  char* s = pbstring_to_utf8(((pbvalue*) v)->value);
  int64_t n = strtoll(s, NULL, 10);
  free(s);
  return n;
}

static int policy_flag(const pbstore* item, const char* key) {
  obj* v = pbstore_get(item, key);
  if (v == NULL || v->type != &pbvalue_type) return 0;
  char* s = pbstring_to_utf8(((pbvalue*) v)->value);
  int on = strcmp(s, "true") == 0;
  free(s);
  return on;
}

JNIEXPORT jbyteArray JNICALL Java_de_galberex_anfe_password_1policy_jni_PasswordPolicyUtils_passwordVerify(JNIEnv* env, jclass self, jlong a0, jbyteArray a1) {
  jsize n = (*env)->GetArrayLength(env, a1);
  jbyte* d = (*env)->GetByteArrayElements(env, a1, NULL);
  pbstore* in = pbstore_decode((const uint8_t*) d, n);
  (*env)->ReleaseByteArrayElements(env, a1, d, JNI_ABORT);
  if (in == NULL) { throw_new(env, "java/lang/IllegalArgumentException", "password check: no store"); return NULL; }
  obj* pv = pbstore_get(in, "password");
  obj* po = pbstore_get(in, "policy");
  const pbstore* policy = po && po->type == &pbstore_type ? (const pbstore*) po : NULL;
  const pbstring* pw = pv && pv->type == &pbvalue_type ? ((pbvalue*) pv)->value : NULL;
  int64_t len = pw ? pw->len : 0, digits = 0, letters = 0, lower = 0, upper = 0, special = 0, invalid = 0;
  char* invalid_chars = NULL;
  obj* ic = policy ? pbstore_get(policy, "invalidCharacters") : NULL;
  if (ic && ic->type == &pbvalue_type) invalid_chars = pbstring_to_utf8(((pbvalue*) ic)->value);
  for (int64_t i = 0; i < len; i++) {
    int32_t c = pw->cp[i];
    if (c >= '0' && c <= '9') digits++;
    else if (c < 128 && isalpha(c)) { letters++; if (islower(c)) lower++; else upper++; }
    else if (c >= 128) letters++;
    else special++;
    if (invalid_chars && c > 0 && c < 128 && strchr(invalid_chars, (int) c)) invalid++;
  }
  free(invalid_chars);
  const char* flags[12];
  int nf = 0;
  if (len < policy_int(policy, "minLength", 0)) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_TOO_SHORT";
  int64_t max = policy_int(policy, "maxLength", -1);
  if (max >= 0 && len > max) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_TOO_LONG";
  if (digits < policy_int(policy, "minDigits", 0)) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_DIGITS";
  if (letters < policy_int(policy, "minCharacters", 0)) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_CHARACTERS";
  if (lower < policy_int(policy, "minLowerCase", 0)) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_LOWER_CASE_CHARACTERS";
  if (upper < policy_int(policy, "minUpperCase", 0)) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_UPPER_CASE_CHARACTERS";
  if (special < policy_int(policy, "minSpecial", 0)) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_SPECIAL_CHARACTERS";
  int areas = (lower > 0) + (upper > 0) + (digits > 0) + (special > 0);
  if (areas < policy_int(policy, "constraintAreas", 0)) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_TOO_FEW_CONSTRAINT_AREAS";
  obj* bl = policy ? pbstore_get(policy, "blacklist") : NULL;
  if (bl && bl->type == &pbstore_type && pw) {
    const pbstore* words = (const pbstore*) bl;
    char* p8 = pbstring_to_utf8(pw);
    for (int64_t i = 0; i < words->len; i++) {
      /* an item: {match, substring, ignoreCase} (or a plain value: match the whole password) */
      obj* w = words->e[i].element;
      const pbstore* item = w && w->type == &pbstore_type ? (const pbstore*) w : NULL;
      obj* m = item ? pbstore_get(item, "match") : w;
      if (!m || m->type != &pbvalue_type) continue;
      char* m8 = pbstring_to_utf8(((pbvalue*) m)->value);
      int sub = item && policy_flag(item, "substring"), icase = item && policy_flag(item, "ignoreCase");
      int hit = sub ? (icase ? strcasestr(p8, m8) != NULL : strstr(p8, m8) != NULL)
                    : (icase ? strcasecmp(p8, m8) == 0 : strcmp(p8, m8) == 0);
      free(m8);
      if (hit) {
        flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_BLACKLIST";
        break;
      }
    }
    free(p8);
  }
  if (invalid > 0) flags[nf++] = "MISC_PASSWORD_VERIFICATION_FLAG_INVALID_CHARACTER";
  char result[1024] = "";
  for (int i = 0; i < nf; i++) { if (i) strcat(result, "|"); strcat(result, flags[i]); }
  obj_release(in);
  pbstore* out = pbstore_create(0);
  pbstore_set_value(out, "result", result);
  pbbuffer* b = pbstore_encode(out);
  obj_release(out);
  jbyteArray r = (*env)->NewByteArray(env, (jsize) b->len);
  (*env)->SetByteArrayRegion(env, r, 0, (jsize) b->len, (const jbyte*) b->data);
  obj_release(b);
  return r;
}
