/*
 * Answers the ANYNODEFE_NETWORK_GET_ADDRESS_AND_DOMAIN_NAMES RPC by turning network stack options
 * sent by the client into the address and domain names that the matching system interface
 * configuration reports. handle first refreshes or creates the session, then checks that the
 * initiating user has user-interface access, then restores the request payload, and only then
 * queries SystemInterfaces. A denied user gets a no-permission error and a malformed payload gets
 * a bad request; either way the handler returns before the lookup. The reply is built as
 * GetAddressAndDomainNamesResponseData and sent as a store.
 */
package de.galberex.anfe.network;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.network.NetworkStackOptions;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.maint.MaintInStackConfig;
import de.galberex.xzwo_jni.jvm.in.SystemInterfaces;

public final class GetAddressAndDomainNamesRequestHandler extends AnynodefeRpcUserManagementRequestHandler
{
    //******************************************************************************************************************
    // Static Area
    //******************************************************************************************************************

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, GetAddressAndDomainNamesRequestHandler.class);

    /**
     * Function name that getFunction reports for this handler.
     */
    private static final RpcFunction FUNCTION =
        RpcFunction.newInstance("ANYNODEFE_NETWORK_GET_ADDRESS_AND_DOMAIN_NAMES");

    public static GetAddressAndDomainNamesRequestHandler newInstance(final UserManagement userManagement)
    {
        return new GetAddressAndDomainNamesRequestHandler(userManagement);
    }

    //******************************************************************************************************************
    // Class
    //******************************************************************************************************************

    private GetAddressAndDomainNamesRequestHandler(final UserManagement userManagement)
    {
        super(SORT, userManagement);
    }

    //******************************************************************************************************************
    // Request Handler
    //******************************************************************************************************************

    @Override
    public RpcFunction getFunction() { return FUNCTION; }

    @Override
    public void handle(final RpcRequest request)
    {
        PbArguments.checkNotNull(request, "request");

        request.sessionOrCreateSession().refresh();

        // The looked-up user is a reference that must be released; the finally block below does so
        // on every path, including when the permission check throws.
        final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());

        // Set in both branches, so the early return sits outside the try and the user reference is
        // already cleaned up before the payload is restored.
        boolean canContinue;

        try
        {
            /*
             * Check the user's permissions.
             */

            final Permissions permissions = User.getPermissions(user);

            // Only ACCESS passes; any other privilege value takes the denial branch.
            if (permissions.getUserInterface() == AccessPrivilege.ACCESS)
            {
                canContinue = true;
            }
            else
            {
                canContinue = false;

                // Marking the trace notable and logging the display name records which user was
                // refused; the request is then completed with the error, and the handler returns
                // without touching it again.
                request.traceStream().setNotable();
                request.traceStream().appendFmt(this.getClass(),
                                                "handle",
                                                "User has no permission to resolve network settings into an address " +
                                                    "and domain names. User: %s",
                                                User.getDisplayNameTrs(user));

                request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
                    "No permission to resolve network settings into an address and domain names."));
            }
        }
        finally
        {
            References.cleanup(user);
        }

        if (!canContinue) return;

        /*
         * Restore request data.
         */

        final GetAddressAndDomainNamesRequestData requestData;

        // A PbRestorationException from the nested options restore lands here and is answered with
        // a bad request instead of a reply.
        try
        {
            requestData = GetAddressAndDomainNamesRequestData.restore(request.getPayload());
        }
        catch (final PbRestorationException e)
        {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(this.getClass(), "handle", "Invalid request.", e, false);

            request.completeWithBadRequest();

            return;
        }

        final NetworkStackOptions networkStackOptions = requestData.getNetworkStackOptions();

        // Only the interface, address and address version of the options are copied into the
        // options used for the configuration lookup.
        final InOptions inOptions = InOptions.Builder.newInstance()
                                                     .setInterface(networkStackOptions.getInterface())
                                                     .setAddress(networkStackOptions.getAddress())
                                                     .setAddressVersion(networkStackOptions.getAddressVersion())
                                                     .build();

        final MaintInStackConfig config = SystemInterfaces.getMaintInStackConfigByOptions(inOptions);

        // The address and domain names come straight from the configuration found; store() on the
        // response builder produces the payload that completes the request.
        request.complete(GetAddressAndDomainNamesResponseData.Builder.newInstance()
                                                                     .setAddress(config.getAddress())
                                                                     .setDomainNames(config.getDomainNames())
                                                                     .store());
    }
}
