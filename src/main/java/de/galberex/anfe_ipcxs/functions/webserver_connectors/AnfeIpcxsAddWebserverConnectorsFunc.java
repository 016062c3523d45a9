/*
 * Handles a request to add one web server connector. It acquires the reference-counted web
 * backend, checks write permission, restores the payload into a connector, and hands the connector
 * and the request to the backend's request-handling service. The backend reference is released in
 * a finally block on every path. A payload that cannot be restored is reported as a bad request,
 * and other failures become the response error unchanged.
 */
package de.galberex.anfe_ipcxs.functions.webserver_connectors;

import de.galberex.anfe.rest.webserver_connectors.WebApplicationServerConnectorRest;
import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerConnector;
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
 * Adds one web server connector taken from the request payload; needs webserver write permission.
 */
public class AnfeIpcxsAddWebserverConnectorsFunc
    implements IpcxInvokeFunc<PbRcObject> {

  //------------------------------------------------------------------------------------------------------------------
  // Public nested classes
  //------------------------------------------------------------------------------------------------------------------

  public enum Params {
    /**
     * Declared but not read by this function.
     */
    PRODUCT("product");

    Params(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    /**
     * Wire name of the query parameter, as returned by getName.
     */
    private final String name;
  }

  //------------------------------------------------------------------------------------------------------------------
  // Public methods
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {

    PbArguments.checkNotNull(request, "request");

    try {
      // The reference obtained here must be released, which the finally block below does.
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // The permission check runs before the payload is parsed, so unauthorized requests are
        // rejected even if their payload is malformed.
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.WEBSERVER_WRITE_PERMISSIONS);
        WebApplicationServerConnector receivedConnector = WebApplicationServerConnectorRest
            .fromIpcxStruct(AnfeIpcxWebApplicationServerConnector.restore(request.getPayload()));
        // The handler gets the request itself, so it sets the response; on success this method
        // sets none.
        webBackend.ipcxRequestHandleService().handleAddWebserverConnectorsRequest(request, receivedConnector);
      } finally {
        // Runs even when the permission check, restoration or handler throws, so no reference
        // leaks.
        References.cleanup(webBackend);
      }
    } catch (PbRestorationException ex) {
      // A restoration failure means the payload was malformed, so it is wrapped as a bad request.
      request.setResponseError(IpcxBadRequestException.newInstance(ex));
    } catch (PbException ex) {
      // Other errors, including a denied permission, are passed through as the response error.
      request.setResponseError(ex);
    }
  }

} // AnfeIpcxsAddWebserverConnectorsFunc
