/*
 * Answers a request with the SIP authentication stacks of the backend that the request selects,
 * read from that backend's configuration working copy and converted into an authentication-profile
 * list. The steps run in a fixed order: fetch the web backend, check configuration read
 * permission, resolve the backend entry, read the config, then set the response. The web backend
 * and the backend entry are released in nested finally blocks in reverse order of acquisition. Any
 * PbException from these steps becomes an error response on the same request.
 */
package de.galberex.anfe_ipcxs.functions.authentication_profiles;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.SipAuthenticationStackTable;
import de.galberex.anfe.rest.objects.authentication_profiles.SipAuthenticationStackTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.authentication_profile.AnfeIpcxAuthenticationProfileList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetAuthenticationProfilesFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(
            final IpcxRequest request,
            PbOptional<PbRcObject> closure) {
        // This check sits outside the try because a null request has nothing on which to set an
        // error response.
        PbArguments.checkNotNull(request, "request");

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // The permission check comes before the backend lookup, so if it throws, no
                // backend entry is acquired and no configuration is read.
                webBackend.userManagement().checkPermissions(
                        request,
                        AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {

                    // getValue0 takes the first value of the config result, and an absent value
                    // becomes null here so that the check below can turn it into an error.
                    AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService()
                            .getConfig()
                            .getValue0().orElse(null);

                    // Raising a PbException lands in the outer catch, so the request gets an error
                    // response and no partial profile list.
                    if (config == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    SipAuthenticationStackTable sipAuthenticationStacks = config.getData().getObjects()
                            .sipAuthenticationStacks();

                    AnfeIpcxAuthenticationProfileList responseData = SipAuthenticationStackTableRest
                            .toIpcxStruct(sipAuthenticationStacks);

                    request.setResponse(responseData);

                } finally {
                    // Released in finally so the entry is freed whether a response or an error
                    // results.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

}
