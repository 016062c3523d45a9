/*
 * Stand-in for the native host process (not available, not rebuilt): the natives the signature
 * check of community downloads calls (CommunityFileDownloadCryVerifier): base64 decoding of the
 * signature and a signature verifier over a SHA-2 hash with the public key, done with OpenSSL;
 * and the host's network interface list (InNwJnaInterfaces) read from the operating system
 * (getifaddrs): name, state, MTU, MAC address, unicast addresses and their networks.
 */
#include <string.h>
#include <stdlib.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <netpacket/packet.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <unistd.h>
#include <openssl/evp.h>
#include "host.h"
#include "anfehost_natives.h"

/* ---- rfcBaseTryDecodeString: base64 / base64url (rfcBaseEncodingFromString: 3 / 4) ---- */

static int b64_value(int c, int url) {
  if (c >= 'A' && c <= 'Z') return c - 'A';
  if (c >= 'a' && c <= 'z') return c - 'a' + 26;
  if (c >= '0' && c <= '9') return c - '0' + 52;
  if (c == (url ? '-' : '+')) return 62;
  if (c == (url ? '_' : '/')) return 63;
  return -1;
}

/* Decoded bytes, or NULL when the text is not valid in the encoding. */
void* rfcBaseTryDecodeString(void* a0, int64_t a1) {
  if (a1 != 3 && a1 != 4) {
    anfehost_fail_jna("de.galberex.xzwo_jna.rfc.JnaRfcLibrary.rfcBaseTryDecodeString (only base64 and base64url)");
    return NULL;
  }
  const pbstring* s = a0;
  int64_t n = s->len;
  while (n > 0 && s->cp[n - 1] == '=') n--;          /* padding: at most two, and only to a full quad */
  if (s->len - n > 2 || (s->len != n && s->len % 4 != 0) || n % 4 == 1) return NULL;
  uint8_t* out = malloc((size_t) (n * 3 / 4 + 1));
  int64_t len = 0;
  uint32_t acc = 0;
  for (int64_t i = 0; i < n; i++) {
    int v = b64_value(s->cp[i], a1 == 4);
    if (v < 0) { free(out); return NULL; }
    acc = (acc << 6) | (uint32_t) v;
    if (i % 4 == 3) {
      out[len++] = (uint8_t) (acc >> 16); out[len++] = (uint8_t) (acc >> 8); out[len++] = (uint8_t) acc;
      acc = 0;
    }
  }
  if (n % 4 == 2) out[len++] = (uint8_t) (acc >> 4);
  if (n % 4 == 3) { out[len++] = (uint8_t) (acc >> 10); out[len++] = (uint8_t) (acc >> 2); }
  pbbuffer* b = pbbuffer_from(out, len);
  free(out);
  return b;
}

/* ---- crySignVerifier ---- */


typedef struct cryverifier { obj o; EVP_MD_CTX* ctx; pbbuffer* signature; } cryverifier;
static void verifier_destroy(obj* o) {
  cryverifier* v = (cryverifier*) o;
  EVP_MD_CTX_free(v->ctx);
  obj_release(v->signature);
}
static const objtype verifier_type = { "crySignVerifier", verifier_destroy, NULL, NULL };

/* a0: CRY_HASH_ALGORITHM_* in the order of cryHashAlgorithmFromString (host_cry.c). */
void* crySignVerifierTryCreate(int64_t a0, void* a1, void* a2) {
  const EVP_MD* md = a0 == 0 ? EVP_md5() : a0 == 1 ? EVP_sha1() : a0 == 2 ? EVP_sha224() :
      a0 == 3 ? EVP_sha256() : a0 == 4 ? EVP_sha384() : a0 == 5 ? EVP_sha512() : NULL;
  const crypkey* key = a1;
  if (!md || !key || key->o.type != &crypkey_type || !a2) return NULL;
  EVP_MD_CTX* ctx = EVP_MD_CTX_new();
  if (!ctx || EVP_DigestVerifyInit(ctx, NULL, md, NULL, key->key) != 1) {
    EVP_MD_CTX_free(ctx);
    return NULL;
  }
  cryverifier* v = obj_new(&verifier_type, sizeof *v);
  v->ctx = ctx;
  v->signature = obj_retain(a2);
  return v;
}

void crySignVerifierUpdateBytes(void* a0, int8_t* a1, int64_t a2) {
  cryverifier* v = a0;
  if (a2 > 0) EVP_DigestVerifyUpdate(v->ctx, a1, (size_t) a2);
}

/* True only when the signature matches all bytes given so far. */
int32_t crySignVerifierFinal(void* a0) {
  cryverifier* v = a0;
  return EVP_DigestVerifyFinal(v->ctx, v->signature->data, (size_t) v->signature->len) == 1;
}

/* ---- network interfaces (inNwInterfacesVector) ---- */

typedef struct nwmac { obj o; uint8_t b[6]; } nwmac;                      /* inNwMacAddress */
static const objtype nwmac_type = { "inNwMacAddress", NULL, NULL, NULL };
typedef struct nwaddr { obj o; nwmac* mac; } nwaddr;                      /* inNwAddress (MAC) */
static void nwaddr_destroy(obj* o) { obj_release(((nwaddr*) o)->mac); }
static const objtype nwaddr_type = { "inNwAddress", nwaddr_destroy, NULL, NULL };
typedef struct network { obj o; void* address; int64_t prefix; } network;  /* inNetwork */
static void network_destroy(obj* o) { obj_release(((network*) o)->address); }
static const objtype network_type = { "inNetwork", network_destroy, NULL, NULL };
typedef struct nwintf { obj o; pbstring* identifier; void* state; } nwintf; /* inNwInterface */
static void nwintf_destroy(obj* o) { obj_release(((nwintf*) o)->identifier); obj_release(((nwintf*) o)->state); }
static const objtype nwintf_type = { "inNwInterface", nwintf_destroy, NULL, NULL };

static void append(void** vector, void* o) { pbVectorAppendObj(vector, o); obj_release(o); }

/* The address of a (AF_INET / AF_INET6) as an inAddress of host_in.c, masked to prefix bits if >= 0. */
static void* in_address(const struct sockaddr* a, int prefix) {
  uint8_t b[16];
  int n = a->sa_family == AF_INET ? 4 : 16;
  memcpy(b, a->sa_family == AF_INET ? (const void*) &((const struct sockaddr_in*) a)->sin_addr
                                     : (const void*) &((const struct sockaddr_in6*) a)->sin6_addr, (size_t) n);
  for (int i = 0; prefix >= 0 && i < n; i++) b[i] &= (uint8_t) (prefix >= 8 * (i + 1) ? 0xff : prefix <= 8 * i ? 0 : 0xff << (8 - prefix % 8));
  return n == 4 ? inAddressCreateV4((int8_t*) b) : inAddressCreateV6((int8_t*) b);
}

void* inNwInterfacesVector(void) {
  void* result = pbVectorCreate();
  struct ifaddrs* list = NULL;
  if (getifaddrs(&list) != 0) return result;
  int sock = socket(AF_INET, SOCK_DGRAM, 0);
  for (struct ifaddrs* first = list; first; first = first->ifa_next) {
    int seen = 0;
    for (struct ifaddrs* a = list; a != first; a = a->ifa_next) seen |= strcmp(a->ifa_name, first->ifa_name) == 0;
    if (seen) continue;
    void* state = anfehost_bag_new("inNwInterfaceState");
    void* name = pbstring_from_utf8(first->ifa_name, (int64_t) strlen(first->ifa_name));
    anfehost_bag_set(&state, "DisplayName", name);
    anfehost_bag_set_num(&state, "Status", (first->ifa_flags & IFF_UP) && (first->ifa_flags & IFF_RUNNING) ? 1 : 0);
    struct ifreq req;
    memset(&req, 0, sizeof req);
    strncpy(req.ifr_name, first->ifa_name, IFNAMSIZ - 1);
    if (sock >= 0 && ioctl(sock, SIOCGIFMTU, &req) == 0) anfehost_bag_set_num(&state, "Layer2Mtu", req.ifr_mtu);
    void* macs = pbVectorCreate();
    void* unicast = pbVectorCreate();
    void* networks = pbVectorCreate();
    for (struct ifaddrs* a = first; a; a = a->ifa_next) {
      if (strcmp(a->ifa_name, first->ifa_name) != 0 || a->ifa_addr == NULL) continue;
      if (a->ifa_addr->sa_family == AF_PACKET) {
        const struct sockaddr_ll* ll = (const struct sockaddr_ll*) a->ifa_addr;
        if (ll->sll_halen != 6 || !memcmp(ll->sll_addr, "\0\0\0\0\0\0", 6)) continue;
        nwaddr* na = obj_new(&nwaddr_type, sizeof *na);
        na->mac = obj_new(&nwmac_type, sizeof *na->mac);
        memcpy(na->mac->b, ll->sll_addr, 6);
        append(&macs, na);
      } else if (a->ifa_addr->sa_family == AF_INET || a->ifa_addr->sa_family == AF_INET6) {
        append(&unicast, in_address(a->ifa_addr, -1));
        network* net = obj_new(&network_type, sizeof *net);
        net->prefix = anfehost_prefix_of(a->ifa_netmask);
        net->address = in_address(a->ifa_addr, (int) net->prefix);
        append(&networks, net);
      }
    }
    anfehost_bag_set(&state, "Layer2Addresses", macs);
    anfehost_bag_set(&state, "Layer3UnicastAddresses", unicast);
    anfehost_bag_set(&state, "Layer3Networks", networks);
    obj_release(macs); obj_release(unicast); obj_release(networks);
    nwintf* intf = obj_new(&nwintf_type, sizeof *intf);
    intf->identifier = name;
    intf->state = state;
    append(&result, intf);
  }
  if (sock >= 0) close(sock);
  freeifaddrs(list);
  return result;
}

void* inNwInterfaceFrom(void* a0) { return a0; }
void* inNwInterfaceObj(void* a0) { return a0; }
void* inNwInterfaceIdentifier(void* a0) { return obj_retain(((nwintf*) a0)->identifier); }
void* inNwInterfaceState(void* a0) { return obj_retain(((nwintf*) a0)->state); }

static int64_t state_num(void* state, const char* key) { return anfehost_bag_has(state, key) ? anfehost_bag_get_num(state, key) : -1; }
static int64_t state_length(void* state, const char* key) { void* v = anfehost_bag_get(state, key); int64_t n = v ? pbVectorLength(v) : 0; obj_release(v); return n; }
static void* state_at(void* state, const char* key, int64_t i) { void* v = anfehost_bag_get(state, key); void* o = v ? pbVectorObjAt(v, i) : NULL; obj_release(v); return o; }
static void* state_vector(void* state, const char* key) { void* v = anfehost_bag_get(state, key); return v ? v : pbVectorCreate(); }

void* inNwInterfaceStateLayer2AddressesVector(void* a0) { return state_vector(a0, "Layer2Addresses"); }
int64_t inNwInterfaceStateLayer2AddressesLength(void* a0) { return state_length(a0, "Layer2Addresses"); }
void* inNwInterfaceStateLayer2AddressAt(void* a0, int64_t a1) { return state_at(a0, "Layer2Addresses", a1); }
int64_t inNwInterfaceStateLayer2Mtu(void* a0) { return state_num(a0, "Layer2Mtu"); }
int32_t inNwInterfaceStateLayer2HasMtu(void* a0) { return anfehost_bag_has(a0, "Layer2Mtu"); }
int64_t inNwInterfaceStateLayer2SpeedReceive(void* a0) { return state_num(a0, "Layer2SpeedReceive"); }
int32_t inNwInterfaceStateLayer2HasSpeedReceive(void* a0) { return anfehost_bag_has(a0, "Layer2SpeedReceive"); }
int64_t inNwInterfaceStateLayer2SpeedTransmit(void* a0) { return state_num(a0, "Layer2SpeedTransmit"); }
int32_t inNwInterfaceStateLayer2HasSpeedTransmit(void* a0) { return anfehost_bag_has(a0, "Layer2SpeedTransmit"); }
void* inNwInterfaceStateLayer3UnicastAddressesVector(void* a0) { return state_vector(a0, "Layer3UnicastAddresses"); }
int64_t inNwInterfaceStateLayer3UnicastAddressesLength(void* a0) { return state_length(a0, "Layer3UnicastAddresses"); }
void* inNwInterfaceStateLayer3UnicastAddressAt(void* a0, int64_t a1) { return state_at(a0, "Layer3UnicastAddresses", a1); }
void* inNwInterfaceStateLayer3NetworksVector(void* a0) { return state_vector(a0, "Layer3Networks"); }
int64_t inNwInterfaceStateLayer3NetworksLength(void* a0) { return state_length(a0, "Layer3Networks"); }
void* inNwInterfaceStateLayer3NetworkAt(void* a0, int64_t a1) { return state_at(a0, "Layer3Networks", a1); }

void* inNwAddressFrom(void* a0) { return a0; }
void* inNwAddressObj(void* a0) { return a0; }
int64_t inNwAddressType(void* a0) { return 0; }   /* IN_NW_ADDRESS_TYPE_MAC */
void* inNwAddressMac(void* a0) { return obj_retain(((nwaddr*) a0)->mac); }
int32_t inNwAddressHasMac(void* a0) { return ((nwaddr*) a0)->mac != NULL; }
int64_t inNwMacAddressLength(void* a0) { return 6; }
void* inNwMacAddressBacking(void* a0) { return ((nwmac*) a0)->b; }

void* inNetworkFrom(void* a0) { return a0; }
void* inNetworkObj(void* a0) { return a0; }
void* inNetworkAddress(void* a0) { return obj_retain(((network*) a0)->address); }
int32_t inNetworkHasPrefixLength(void* a0) { return ((network*) a0)->prefix >= 0; }
int64_t inNetworkPrefixLength(void* a0) { return ((network*) a0)->prefix; }
