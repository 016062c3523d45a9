/*
 * Stand-in for the native host process: its configuration store (CsJnaLibrary). The host's
 * configuration is one store in a file (binary store encoding): the configuration file of the
 * frontend instance the launcher creates (anynodefe/cs.xzconfig in the state directory). Its
 * modules/<module>/config sub-store holds the frontend options that FrontendInstance reads and
 * writes, so the tools that load, change and save the configuration change the stored options.
 * The stand-in has no older table layouts to bring forward: a table update keeps the store.
 */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "anfehost_natives.h"
#include "host.h"

pbstore* anfehost_config_load(const char* path);
int anfehost_config_save(const char* path, const pbstore* s);

static const char* config_file(void) { return anfehost_current ? anfehost_current->config_file : NULL; }

void* cs___ConfigStoreLoad(void) { return anfehost_config_load(config_file()); }
void* cs___ConfigStoreLoadFromFile(void* a0) {
  char* fn = pbstring_to_utf8(a0);
  pbstore* s = anfehost_config_load(fn);
  free(fn);
  return s;
}
int32_t cs___ConfigStoreSave(void* a0) { return anfehost_config_save(config_file(), a0); }
int32_t cs___ConfigStoreSaveToFile(void* a0, void* a1) {
  char* fn = pbstring_to_utf8(a1);
  int ok = anfehost_config_save(fn, a0);
  free(fn);
  return ok;
}

/* an update holds the current configuration store */
typedef struct csupdate { obj o; pbstore* current; } csupdate;
static void update_destroy(obj* o) { obj_release(((csupdate*) o)->current); }
static const objtype update_type;
static csupdate* update_new(void* current) { csupdate* u = obj_new(&update_type, sizeof *u); u->current = obj_retain(current); return u; }
static obj* update_clone(const obj* o) { return (obj*) update_new(((const csupdate*) o)->current); }
static const objtype update_type = { "csUpdate", update_destroy, update_clone, NULL };

void* csUpdateCreate(void* a0) { return update_new(a0); }
void* csUpdateCreateFrom(void* a0) { return update_clone(a0); }
void* csUpdateCurrent(void* a0) { return obj_retain(((csupdate*) a0)->current); }
void csUpdateSetCurrent(void** a0, void* a1) { obj_set((void**) &((csupdate*) obj_writable(a0))->current, a1); }
void csUpdateTableUpdate(void** a0) { (void) a0; }

/* The frontend options the host shows through its shortcut (AnynodefeJnaLibrary): restored from
 * the options store, and stored beside the configuration as shortcut-options.xzconfig. */
void* anynodefeFrontendOptionsRestore(void* a0) { return obj_retain(a0); }
int32_t anynodefeModuleShowFrontendOptionsStore(void* a0) {
  const char* cf = config_file();
  if (cf == NULL || a0 == NULL) return 0;
  char path[4096];
  snprintf(path, sizeof path, "%s", cf);
  char* slash = strrchr(path, '/');
  snprintf(slash ? slash + 1 : path, sizeof path - (size_t) (slash ? slash + 1 - path : 0), "%s", "shortcut-options.xzconfig");
  int ok = anfehost_config_save(path, a0);
  if (ok) anfehost_log("shortcut options stored in %s", path);
  return ok;
}

/* A module's backend in the configuration store: the module's config, set-config, info and status
 * functions (NULL: not supported) and their closure, held for the module's lifetime. */
typedef struct csmodulebackend { obj o; void* module; void* funcs[4]; void* closure; } csmodulebackend;
static void module_backend_destroy(obj* o) {
  csmodulebackend* b = (csmodulebackend*) o;
  obj_release(b->module);
  obj_release(b->closure);
}
static const objtype module_backend_type = { "csModuleBackend", module_backend_destroy, NULL, NULL };
void* csModuleBackendCreate(void* a0, void* a1, void* a2, void* a3, void* a4, void* a5) {
  csmodulebackend* b = obj_new(&module_backend_type, sizeof *b);
  b->module = obj_retain(a0);
  b->funcs[0] = a1; b->funcs[1] = a2; b->funcs[2] = a3; b->funcs[3] = a4;
  b->closure = obj_retain(a5);
  return b;
}
