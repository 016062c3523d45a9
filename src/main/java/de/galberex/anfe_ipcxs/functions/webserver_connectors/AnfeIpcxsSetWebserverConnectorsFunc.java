/*
 * Handles a request that replaces the web server connectors as a whole. After the write-permission
 * check on the reference-counted web backend, it restores the payload as a connector list,
 * converts it to a connector table, and passes request and table to the backend's request-handling
 * service. The backend reference is released in a finally block on every path. A payload that
 * cannot be restored is answered with a bad request, and any other failure is set as the response
 * error.
 */
package de.galberex.anfe_ipcxs.functions.webserver_connectors;

import de.galberex.anfe.rest.webserver_connectors.WebApplicationServerConnectorTableRest;
import de.galberex.anfe.web_application_server.WebApplicationServerConnectorTable;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerConnectorList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Replaces the web server connectors with the full list from the payload; needs webserver write
 * permission.
 */
public class AnfeIpcxsSetWebserverConnectorsFunc
    implements IpcxInvokeFunc<PbRcObject> {

  //------------------------------------------------------------------------------------------------------------------
  // Public nested classes
  //------------------------------------------------------------------------------------------------------------------

  public enum Params {
    /**
     * Declared but not read by invoke.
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
      // The backend reference taken here is released in the finally block below.
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.WEBSERVER_WRITE_PERMISSIONS);
        // The whole payload is restored and converted before the handler runs, so a malformed list
        // changes nothing.
        WebApplicationServerConnectorTable receivedConnectorTable = WebApplicationServerConnectorTableRest
            .fromIpcxStruct(AnfeIpcxWebApplicationServerConnectorList.restore(request.getPayload()));
        // The handler receives the request and so is the one that sets the success response.
        webBackend.ipcxRequestHandleService().handleSetWebserverConnectorsRequest(request, receivedConnectorTable);
      } finally {
        // Runs whether or not an earlier step threw, so the backend reference is always released.
        References.cleanup(webBackend);
      }
    } catch (PbRestorationException ex) {
      // A payload that fails to restore is wrapped as a bad request, not reported as a server
      // error.
      request.setResponseError(IpcxBadRequestException.newInstance(ex));
    } catch (PbException ex) {
      // Remaining errors, such as a denied permission, are set as the response error unchanged.
      request.setResponseError(ex);
    }

  }

} // AnfeIpcxsSetWebserverConnectorsFunc
