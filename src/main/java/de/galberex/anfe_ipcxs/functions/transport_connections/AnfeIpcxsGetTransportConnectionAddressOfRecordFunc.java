/*
 * Handles a read-only IPC request that reports the address of record of one transport connection
 * in the working copy of the anynode configuration. It needs read permission, resolves the
 * transportConnection parameter to a route, and takes the address from the route's config. For a
 * standard transport connection the address is built from its registration AOR IRI, and a SIP user
 * agent registration already holds one as an address. A missing parameter or an unknown route
 * gives a bad request error. A route without an address gives an empty store, and
 * References.cleanup releases the acquired references in finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.rest.objects.nodes.SipbnAddressRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnIri;

public class AnfeIpcxsGetTransportConnectionAddressOfRecordFunc implements IpcxInvokeFunc<PbRcObject>
{
  /**
   * Public enum of request parameter keys; ID is read under "transportConnection" and may hold an
   * id or a name.
   */
  public enum Params
  {
    ID("transportConnection");

    private final String name;


    Params(String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return this.name;
    }
  }


  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
  {
    PbArguments.checkNotNull(request, "request");
    try {
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // Only read permission is needed because the configuration is never changed.
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

        final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {

          final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(
            null);
          if (config == null) {
            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          final PbOptional<String> idOrName = request.getParams().getValue(Params.ID.getName());
          // The return inside the try still runs both finally blocks, so the references are
          // released on this early exit as well.
          if (!idOrName.isPresent()) {
            request.setResponseError(IpcxBadRequestException.newInstance("Parameter \"transportConnection\" is missing."));
            return;
          }

          // AnfeIpcxsTransportConnectionsUtils.getRoute resolves the parameter against all SIP
          // routes, so any route type may come back.
          final PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection = AnfeIpcxsTransportConnectionsUtils.getRoute(
            request, config.getData().getObjects().sipRoutesRoutes(), idOrName.get());
          if (!transportConnection.isPresent()) {
            request.setResponseError(IpcxBadRequestException.newInstanceFmt("No transport connection found for \"%s\".",
                                                                            idOrName.get()));
            return;
          }

          // It starts empty, so a route of any type other than the two handled below yields no
          // address.
          PbOptional<SipbnAddress> addressOfRecord = PbOptional.empty();
          if (transportConnection.get() instanceof StandardTransportConnection) {
            final StandardTransportConnection route = ((StandardTransportConnection) transportConnection.get());
            // The IRI is optional; without one the address stays empty and the empty-store answer
            // below applies.
            final PbOptional<SipsnIri> sipsnIri = route.getConfig().getRegistrationAorIri();
            if (sipsnIri.isPresent()) {
              addressOfRecord = PbOptional.of(SipbnAddress.newInstance(sipsnIri.get()));
            }
          }
          else if (transportConnection.get() instanceof SipUserAgentRegistration) {
            // A registration's config already holds an optional SipbnAddress, so it is taken over
            // directly with no conversion.
            final SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
            addressOfRecord = route.getConfig().getAddressOfRecordAddress();
          }
          if (!addressOfRecord.isPresent()) {
            // A missing address is a successful answer with an empty store, not an error, so
            // callers can tell "no address" apart from a bad request.
            request.setResponse(PbStore.getEmptyInstance());
            return;
          }

          request.setResponse(SipbnAddressRest.toIpcxStruct(addressOfRecord.get()));
        }
        finally {
          References.cleanup(backendEntry);
        }
      }
      finally {
        References.cleanup(webBackend);
      }
    }
    catch (PbException e) {
      // Covers PbExceptions from acquiring the backend, the permission check, and a missing
      // configuration; bad-request cases set their error directly instead.
      request.setResponseError(e);
    }
  }
}
