/*
 * Returns the web server's configured connectors. After a read permission check on the caller, the
 * connector list from the web backend options is converted to an IPC struct and set as the
 * response. A PbException from any step is reported as the response error. Once obtained, the web
 * backend reference is released whether or not those steps succeed.
 */
package de.galberex.anfe_ipcxs.functions.webserver_connectors;

import de.galberex.anfe.rest.webserver_connectors.WebApplicationServerConnectorTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetWebserverConnectorsFunc
    implements IpcxInvokeFunc<PbRcObject> {

  //------------------------------------------------------------------------------------------------------------------
  // Public nested classes
  //------------------------------------------------------------------------------------------------------------------

  public enum Params {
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
      // If getOrThrow fails, the try holding the cleanup is never entered, so nothing is released.
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // Read permissions suffice here, while the remove function in this package checks write
        // permissions.
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.WEBSERVER_READ_PERMISSIONS);
        // The connectors are read from the backend options at call time, so each request reflects
        // the options current at that moment.
        request.setResponse(WebApplicationServerConnectorTableRest
                                .toIpcxStruct(webBackend.getOptions().getWebServer().getConnectors()));
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException ex) {
      request.setResponseError(ex);
    }
  }

} // AnfeIpcxsGetWebserverConnectorsFunc
