/*
 * Stand-in for the native host process (not available, not rebuilt): the host's IP stack object.
 * It holds the options it was given, is up, and has no interfaces of its own (the program's
 * interface lists come from the operating system through SystemInterfaces).
 */
#include "host.h"
#include "anfehost_natives.h"

void* inStackCreate(void* a0, void* a1) {
  void* s = anfehost_bag_new("inStack");
  anfehost_bag_set(&s, "Options", a0);
  return s;
}
void* inStackOptions(void* a0) { return anfehost_bag_get(a0, "Options"); }
void inStackSetOptions(void* a0, void* a1) { void* s = a0; anfehost_bag_set(&s, "Options", a1); }
void inStackTraceCompleteAnchor(void* a0, void* a1) { }
void* inStackCsStatus(void* a0) { return NULL; }
void inStackUpdateAddSignalable(void* a0, void* a1) { }
void inStackUpdateDelSignalable(void* a0, void* a1) { }
int32_t inStackUp(void* a0) { return 1; }
/* The stack's address is the one its options name (the host binds to it); without one it is the
 * unspecified address of the options' version (IPv4 unless they ask for IPv6): the host then
 * listens on the machine's addresses. */
static void* stack_address(void* s) {
  void* o = anfehost_bag_get(s, "Options");
  void* a = o ? anfehost_bag_get(o, "Address") : NULL;
  if (!a) a = inAddressCreate(o && anfehost_bag_has(o, "AddressVersion") && anfehost_bag_get_num(o, "AddressVersion") == 1);
  obj_release(o);
  return a;
}
int32_t inStackHasAddress(void* a0) { void* a = stack_address(a0); obj_release(a); return a != NULL; }
void* inStackAddress(void* a0) { return stack_address(a0); }
int32_t inStackHasPrimaryInterface(void* a0) { return 0; }
void* inStackPrimaryInterface(void* a0) { return NULL; }
void* inStackInterfacesVector(void* a0) { return pbVectorCreate(); }

/* ---- addresses: version 0 (IPv4, 4 bytes) or 1 (IPv6, 16 bytes) ---- */
#include <string.h>
#include <stdlib.h>
#include <arpa/inet.h>

typedef struct inaddr { obj o; int64_t version; uint8_t b[16]; } inaddr;
static obj* addr_clone(const obj* o);
static int addr_compare(const obj* a, const obj* b) {
  const inaddr* x = (const inaddr*) a; const inaddr* y = (const inaddr*) b;
  if (x->version != y->version) return x->version < y->version ? -1 : 1;
  int c = memcmp(x->b, y->b, x->version ? 16 : 4);
  return c < 0 ? -1 : c > 0;
}
static const objtype addr_type = { "inAddress", NULL, addr_clone, addr_compare };
static inaddr* addr_new(int64_t version, const void* bytes) {
  inaddr* a = obj_new(&addr_type, sizeof *a);
  a->version = version;
  if (bytes) memcpy(a->b, bytes, version ? 16 : 4);
  return a;
}
static obj* addr_clone(const obj* o) { const inaddr* a = (const inaddr*) o; return &addr_new(a->version, a->b)->o; }
static int64_t addr_len(const inaddr* a) { return a->version ? 16 : 4; }

void* inAddressCreate(int64_t a0) { return addr_new(a0, NULL); }
void* inAddressCreateV4(int8_t* a0) { return addr_new(0, a0); }
void* inAddressCreateV6(int8_t* a0) { return addr_new(1, a0); }
void* inAddressCreateFrom(void* a0) { return addr_clone(a0); }
void* inAddressFrom(void* a0) { return a0; }
void* inAddressObj(void* a0) { return a0; }

static void* addr_parse(const char* s, int versions) {
  uint8_t b[16];
  if ((versions & 1) && inet_pton(AF_INET, s, b) == 1) return addr_new(0, b);
  if ((versions & 2) && inet_pton(AF_INET6, s, b) == 1) return addr_new(1, b);
  return NULL;
}
static void* addr_parse_string(void* str, int versions) {
  char* s = pbstring_to_utf8(str);
  void* a = addr_parse(s, versions);
  free(s);
  return a;
}
void* inAddressTryCreateFromString(void* a0) { return addr_parse_string(a0, 3); }
void* inAddressTryCreateV4FromString(void* a0) { return addr_parse_string(a0, 1); }
void* inAddressTryCreateV6FromString(void* a0) { return addr_parse_string(a0, 2); }
void* inAddressTryCreateFromChars(int32_t* a0, int64_t a1) {
  char s[64];
  if (a1 >= (int64_t) sizeof s) return NULL;
  for (int64_t i = 0; i < a1; i++) { if (a0[i] <= 0 || a0[i] > 127) return NULL; s[i] = (char) a0[i]; }
  s[a1] = 0;
  return addr_parse(s, 3);
}
void* inAddressTryCreateFromCstr(int8_t* a0, int64_t a1) {
  char s[64];
  if (a1 < 0) a1 = (int64_t) strlen((const char*) a0);
  if (a1 >= (int64_t) sizeof s) return NULL;
  memcpy(s, a0, a1); s[a1] = 0;
  return addr_parse(s, 3);
}
void* inAddressTryCreateFromBuffer(void* a0) {
  pbbuffer* b = a0;
  if (b->len == 4) return addr_new(0, b->data);
  if (b->len == 16) return addr_new(1, b->data);
  return NULL;
}
int64_t inAddressVersion(void* a0) { return ((inaddr*) a0)->version; }
int32_t inAddressIsV4(void* a0) { return ((inaddr*) a0)->version == 0; }
int32_t inAddressIsV6(void* a0) { return ((inaddr*) a0)->version == 1; }
int64_t inAddressLength(void* a0) { return addr_len(a0); }
int8_t inAddressByteAt(void* a0, int64_t a1) { return (int8_t) ((inaddr*) a0)->b[a1]; }
void inAddressSetByteAt(void** a0, int64_t a1, int8_t a2) { ((inaddr*) obj_writable(a0))->b[a1] = (uint8_t) a2; }
int32_t inAddressIsAllZero(void* a0) {
  inaddr* a = a0;
  for (int64_t i = 0; i < addr_len(a); i++) if (a->b[i]) return 0;
  return 1;
}
int32_t inAddressIsLoopback(void* a0) {
  inaddr* a = a0;
  if (a->version == 0) return a->b[0] == 127;
  for (int i = 0; i < 15; i++) if (a->b[i]) return 0;
  return a->b[15] == 1;
}
int32_t inAddressIsMulticast(void* a0) { inaddr* a = a0; return a->version == 0 ? (a->b[0] & 0xf0) == 0xe0 : a->b[0] == 0xff; }
int32_t inAddressIsLinkLocalUnicast(void* a0) {
  inaddr* a = a0;
  return a->version == 0 ? (a->b[0] == 169 && a->b[1] == 254) : (a->b[0] == 0xfe && (a->b[1] & 0xc0) == 0x80);
}
int32_t inAddressIsUnicast(void* a0) {
  inaddr* a = a0;
  return !inAddressIsAllZero(a0) && !inAddressIsMulticast(a0) && !(a->version == 0 && a->b[0] == 255 && a->b[3] == 255);
}
int32_t inAddressIsGlobalUnicast(void* a0) {
  return inAddressIsUnicast(a0) && !inAddressIsLoopback(a0) && !inAddressIsLinkLocalUnicast(a0);
}
void* inAddressToBuffer(void* a0) { inaddr* a = a0; return pbbuffer_from(a->b, addr_len(a)); }
void* inAddressToStringShrink(void* a0) {
  inaddr* a = a0;
  char s[INET6_ADDRSTRLEN];
  inet_ntop(a->version ? AF_INET6 : AF_INET, a->b, s, sizeof s);
  return pbstring_from_utf8(s, (int64_t) strlen(s));
}
void* inAddressToStringExpand(void* a0) {
  inaddr* a = a0;
  char s[64];
  if (a->version == 0) return inAddressToStringShrink(a0);
  for (int i = 0; i < 8; i++) sprintf(s + i * 5, "%02x%02x%s", a->b[2 * i], a->b[2 * i + 1], i < 7 ? ":" : "");
  return pbstring_from_utf8(s, (int64_t) strlen(s));
}
int64_t inAddressMatchingBits(void* a0, void* a1) {
  inaddr* a = a0; inaddr* b = a1;
  if (a->version != b->version) return 0;
  int64_t n = 0;
  for (int64_t i = 0; i < addr_len(a); i++) {
    uint8_t x = a->b[i] ^ b->b[i];
    if (!x) { n += 8; continue; }
    while (!(x & 0x80)) { n++; x <<= 1; }
    break;
  }
  return n;
}
void* inAddressBacking(void* a0) { return ((inaddr*) a0)->b; }
