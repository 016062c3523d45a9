/*
 * Stand-in for the native host process (not available, not rebuilt): the IPC client side towards
 * the daemons. A probe of a loopback access (the stand-in daemons, StandInDaemons.java, listen on
 * the loopback) ends at once with a client session whose options' IP stack has the loopback
 * address of the same version as its local address, so the program's own session setup connects
 * over TCP to the port the access names. A probe of any other access ends with an error and no
 * client session (nothing here reaches another machine).
 */
#include "host.h"
#include "anfehost_natives.h"

void* ipcAccessProbeCreate(void* a0, void* a1) {
  void* p = anfehost_bag_new("ipcAccessProbe");
  anfehost_bag_set(&p, "Access", a0);
  void* address = anfehost_bag_get(a0, "Address");
  if (address && inAddressIsLoopback(address)) {
    void* local = inAddressCreateFrom(address);
    void* inOptions = inOptionsCreate();
    anfehost_bag_set(&inOptions, "Address", local);
    void* stack = inStackCreate(inOptions, NULL);
    void* options = ipcClientOptionsCreate();
    anfehost_bag_set(&options, "InStack", stack);
    void* session = anfehost_bag_new("ipcClientSession");
    anfehost_bag_set(&session, "Options", options);
    anfehost_bag_set(&p, "ClientSession", session);
    obj_release(session); obj_release(options); obj_release(stack); obj_release(inOptions); obj_release(local);
  }
  obj_release(address);
  return p;
}
void ipcAccessProbeTraceCompleteAnchor(void* a0, void* a1) { }
int32_t ipcAccessProbeEnd(void* a0) { return 1; }
int32_t ipcAccessProbeError(void* a0) { return !anfehost_bag_has(a0, "ClientSession"); }
void ipcAccessProbeEndAddSignalable(void* a0, void* a1) { }  /* already ended: callers check End() */
void ipcAccessProbeEndDelSignalable(void* a0, void* a1) { }
void ipcAccessProbeErrorAddSignalable(void* a0, void* a1) { }
void ipcAccessProbeErrorDelSignalable(void* a0, void* a1) { }
void* ipcAccessProbeClientSession(void* a0) { return anfehost_bag_get(a0, "ClientSession"); }  /* retained */
int32_t ipcAccessProbeHasClientSession(void* a0) { return anfehost_bag_has(a0, "ClientSession"); }
void* ipcClientSessionOptions(void* a0) { return anfehost_bag_get(a0, "Options"); }
