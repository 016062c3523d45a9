/*
 * Answers a version query: after checking API access for the caller, it resolves the backend entry
 * tied to the request and collects runtime details into one SystemInfo, which is then converted to
 * the IPC response struct. The details come from the backend's services, from this process's
 * native runtime and from the Java version. An optional product parameter narrows the reply to one
 * sub-store of the serialized struct. The web backend and backend entry are acquired in order and
 * released in reverse through nested finally blocks, and a PbException from these steps becomes
 * the request's error response.
 */
package de.galberex.anfe_ipcxs.functions.version;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.rest.SystemInfoRest;
import de.galberex.anfe.system_info.JavaVersionInfo;
import de.galberex.anfe.system_info.SystemInfo;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.version.AnfeIpcxVersions;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.jna.runtime.PbJnaRuntimeInfo;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetVersionFunc
    implements IpcxInvokeFunc<PbRcObject> {

  //------------------------------------------------------------------------------------------------------------------
  // Public nested classes
  //------------------------------------------------------------------------------------------------------------------

  public enum Params {
    /**
     * The only request parameter this function reads; its string is the key looked up in the
     * request parameters.
     */
    PRODUCT("product");

    Params(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    private final String name;
  }

  //------------------------------------------------------------------------------------------------------------------
  // Public methods
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {

    PbArguments.checkNotNull(request, "request");

    try {
      // If getOrThrow fails here, the inner try has not been entered, so no cleanup of the web
      // backend runs.
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // The permission check comes before the backend entry lookup, so no backend data is read
        // for a request that fails it.
        webBackend.userManagement().checkPermissions(request, Permissions.getApiAccessInstance());
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {

          SystemInfo.Builder systemInfoBuilder = SystemInfo.Builder.newInstance();
          // Add anynode runtime info
          systemInfoBuilder.setAnynodeRuntimeInfo(backendEntry.backend().anynodeConfigService().getRuntimeInfo());
          // Add anynodemon info
          systemInfoBuilder.setAnynodemonRuntimeInfo(backendEntry.backend().anynodemonBackend().getRuntimeInfo());
          systemInfoBuilder.setAnynodeucmaVersion(backendEntry.backend().anynodemonBackend().getUcmaVersion());
          // Add anynodead info
          systemInfoBuilder.setAnynodeadRuntimeInfo(backendEntry.backend().anynodeadBackend().getRuntimeInfo());
          // Add AnynodeFe info
          systemInfoBuilder.setAnynodefeRuntimeInfo(PbJnaRuntimeInfo.info());
          // Add Java info
          systemInfoBuilder.setJavaVersionInfo(JavaVersionInfo.getSystemInstance());

          AnfeIpcxVersions response = SystemInfoRest.toIpcxStruct(systemInfoBuilder.build());
          // When product is given, the struct is serialized to a store and only the child store
          // under that key is returned, e.g. product=X yields just the X entry; an unknown key
          // yields an empty store instead of an error.
          PbOptional<String> productParameter = request.getParams().getValue(Params.PRODUCT.name);
          if (productParameter.isPresent()) {
            request.setResponse(response
                .store(PbStoreOptions.SERIALIZATION_INSTANCE)
                .getStore(productParameter.get())
                .orElse(PbStore.getEmptyInstance()));
          } else {
            request.setResponse(response);
          }
        } finally {
          // Released even when building or storing the response throws, and always before the web
          // backend itself is released.
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException ex) {
      request.setResponseError(ex);
    }
  }

} // AnfeIpcxsGetVersionFunc
