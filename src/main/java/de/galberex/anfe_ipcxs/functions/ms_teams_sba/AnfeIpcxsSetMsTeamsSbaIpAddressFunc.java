/*
 * Sets the local SIP address in the basic config from an IP address string. The string is parsed
 * into an InAddress, and invalid or missing input ends the request with a bad-request error and no
 * change. Otherwise the string form of the parsed address is stored, then read back from the new
 * options object for the response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.in.InAddress;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetMsTeamsSbaIpAddressFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Check arguments
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

                // Released in the inner finally, also on the early return for an invalid address.
                MsTeamsSbaBasicConfigService basicConfigService = webBackend.getMsTeamsSbaBasicConfigService();
                try {
                    // Get the previous options
                    MsTeamsSbaBasicConfigServiceOptions basicOptions = basicConfigService.getOptions();

                    // Get the new basic config from the payload (the new ip address)
                    PbOptional<String> newIpAddressStr = request.getPayload().getValue("value");
                    // Check if the received IP address is valid
                    PbOptional<InAddress> newIpAddress = InAddress.fromString(newIpAddressStr);
                    // Invalid or absent input returns without persisting, and the error text names
                    // the received string, for example "Invalid IP address: abc".
                    if (!newIpAddress.isPresent()) {
                        // The IP address is invalid
                        request.setResponseError(IpcxBadRequestException.newInstance("Invalid IP address: " + newIpAddressStr.orElse("")));

                        return;
                    }

                    // Build the new options
                    basicOptions = basicOptions.newBuilder().setLocalSipAddress(newIpAddress.get().toString()).build();

                    // Persist the options
                    basicConfigService.setOptions(basicOptions);

                    // Respond with the new ip address
                    PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    // Read from the options just built, so the response shows exactly what was
                    // stored; get() has a value because the address was set on the line above.
                    responseBuilder.setValue("value", basicOptions.getLocalSipAddress().get());

                    request.setResponse(responseBuilder.build());
                } finally {
                    References.cleanup(basicConfigService);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Reached after both finally blocks have released the service and the backend.
            request.setResponseError(e);;
        }
    }
}
