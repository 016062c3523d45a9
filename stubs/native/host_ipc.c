/*
 * Stand-in for the native host process (not available, not rebuilt): the IPC client side towards
 * the daemons. The daemons are not here (their stand-ins refuse), so a probe of an access ends at
 * once with an error and yields no client session; the program shows the systems unavailable.
 */
#include "host.h"
#include "anfehost_natives.h"

void* ipcAccessProbeCreate(void* a0, void* a1) {
  void* p = anfehost_bag_new("ipcAccessProbe");
  anfehost_bag_set(&p, "Access", a0);
  return p;
}
void ipcAccessProbeTraceCompleteAnchor(void* a0, void* a1) { }
int32_t ipcAccessProbeEnd(void* a0) { return 1; }
int32_t ipcAccessProbeError(void* a0) { return 1; }
void ipcAccessProbeEndAddSignalable(void* a0, void* a1) { }  /* already ended: callers check End() */
void ipcAccessProbeEndDelSignalable(void* a0, void* a1) { }
void ipcAccessProbeErrorAddSignalable(void* a0, void* a1) { }
void ipcAccessProbeErrorDelSignalable(void* a0, void* a1) { }
void* ipcAccessProbeClientSession(void* a0) { return NULL; }
int32_t ipcAccessProbeHasClientSession(void* a0) { return 0; }
