/*
 * Answers a request for the client authentication policy of one transport connection in the
 * working copy of the anynode configuration. The handler first checks read permissions and
 * resolves the backend entry for the request. It then finds the route named by the
 * "transportConnection" parameter and picks the policy with the accessor that fits the route's
 * concrete type. The policy goes back as an IPCX struct, or as an empty store when the route has
 * none or is of a type not handled here. Any PbException raised on the way becomes the error
 * response.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.rest.objects.transport_connections.SipDialogsClientAuthenticationPolicyRest;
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

/**
 * Gets the transport connection credentials.
 */
public class AnfeIpcxsGetTransportConnectionCredentialsFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Problems found after the null check are answered through the request rather than thrown. A
     * missing parameter or an unknown route ends early with a bad-request error.
     */
    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

            try {
                webBackend.userManagement().checkPermissions(request,
                        AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                // The backend entry gets its own try/finally, so its cleanup also runs on the
                // early returns below.
                final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // Takes the first value of the working-copy result. An absent configuration
                    // becomes null and is turned into a PbException. That exception reaches the
                    // catch at the end only after both finally blocks have run.
                    final AnynodeConfigSystemData config =
                            backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    final PbOptional<String> idOrName = request.getParams().getValue(Params.ID.getName());
                    if (!idOrName.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstance("Parameter \"transportConnection\" is missing."));
                        return;
                    }

                    final PbOptional<? extends SipRoutesRoute<?, ?>> transportConnection =
                            AnfeIpcxsTransportConnectionsUtils.getRoute(request,
                            config.getData().getObjects().sipRoutesRoutes(), idOrName.get());
                    if (!transportConnection.isPresent()) {
                        request.setResponseError(IpcxBadRequestException.newInstanceFmt(
                                "No transport connection found for \"%s\".", idOrName.get()));
                        return;
                    }

                    // Starts empty, so a route of any type other than the three tested below
                    // leaves it empty and gets an empty store back.
                    PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy = PbOptional.empty();
                    // The three types keep the policy under different accessors. Standard
                    // connections use getAuthenticationPolicy, while registrations and plain
                    // routes use getClientAuthenticationPolicy.
                    if (transportConnection.get() instanceof StandardTransportConnection) {
                        final StandardTransportConnection route =
                                (StandardTransportConnection) transportConnection.get();
                        authenticationPolicy = route.getConfig().getAuthenticationPolicy();
                    } else if (transportConnection.get() instanceof SipUserAgentRegistration) {
                        final SipUserAgentRegistration route = (SipUserAgentRegistration) transportConnection.get();
                        authenticationPolicy = route.getConfig().getClientAuthenticationPolicy();
                    } else if (transportConnection.get() instanceof SipRoutesPlainRoute) {
                        final SipRoutesPlainRoute route = (SipRoutesPlainRoute) transportConnection.get();
                        authenticationPolicy = route.getConfig().getClientAuthenticationPolicy();
                    }

                    if (!authenticationPolicy.isPresent()) {
                        // return an empty store if no authentication policy is set.
                        request.setResponse(PbStore.getEmptyInstance());
                    } else {
                        // The policy is converted to its REST struct form and set as the response
                        // directly.
                        request.setResponse(SipDialogsClientAuthenticationPolicyRest.toIpcxStruct(
                                authenticationPolicy.get()));
                    }
                } finally {
                    // Runs on every exit path, including the early returns and the thrown
                    // configuration error.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

    /**
     * Request parameter keys. The error message above hard-codes the same "transportConnection"
     * text as ID, so renaming one means renaming the other.
     */
    public enum Params {
        ID("transportConnection");

        private final String name;

        Params(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
