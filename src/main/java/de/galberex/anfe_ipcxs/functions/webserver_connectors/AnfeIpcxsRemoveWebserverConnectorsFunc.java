/*
 * Removes a web server connector chosen by identifier. The caller must hold write permission, and
 * the identifier parameter must be present and parse as a PbIdentifier. The removal itself and any
 * success response are left to the backend's request handling service. Missing or unparsable
 * identifiers are rejected as bad requests before that service is reached. Restoration failures
 * are also mapped to bad requests, while other PbExceptions are returned as they are.
 */
package de.galberex.anfe_ipcxs.functions.webserver_connectors;

import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsRemoveWebserverConnectorsFunc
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
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // The permission check precedes parameter validation, so a caller without write access is
        // refused even when the request is malformed.
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.WEBSERVER_WRITE_PERMISSIONS);
        PbOptional<String> receivedIdentifierStr = request.getParams().getValue("identifier");
        if (!receivedIdentifierStr.isPresent()) {
          // A missing identifier and one that fails to parse raise different bad request errors;
          // the second one includes the received string in its message.
          throw IpcxBadRequestException.newMissingParameterInstance("identifier");
        }
        PbOptional<PbIdentifier> receivedIdentifier = PbIdentifier.fromString(receivedIdentifierStr.get());
        if (!receivedIdentifier.isPresent()) {
          throw IpcxBadRequestException.newInstance("Invalid identifier: " + receivedIdentifierStr.get());
        }
        // The request itself is passed on, and this method sets no response on success, so the
        // success reply comes from the service.
        webBackend.ipcxRequestHandleService().handleRemoveWebserverConnectorsRequest(request, receivedIdentifier.get());
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbRestorationException ex) {
      // A PbRestorationException is wrapped in a bad request error, so it is reported as a client
      // error rather than passed through like the other PbExceptions below.
      request.setResponseError(IpcxBadRequestException.newInstance(ex));
    } catch (PbException ex) {
      request.setResponseError(ex);
    }
  }

} // AnfeIpcxsRemoveWebserverConnectorsFunc
