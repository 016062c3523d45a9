/*
 * Reports the stored user-experience-program agreement to an administrator. After checking
 * administration permission and resolving the request's backend entry, it reads the optional
 * agreement from the backend service. It translates that value into the IPC enum, where an absent
 * value becomes UNSET. The reply is a store holding a single "value" key. References are released
 * in reverse order of acquisition, and a PbException is returned as the error response.
 */
package de.galberex.anfe_ipcxs.functions.frontend;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.user_experience_program.UserExperienceProgramAgreement;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.frontend.AnfeIpcxUserExperienceProgramAgreement;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetUserExperienceAgreementFunc implements IpcxInvokeFunc<PbRcObject> {

    // Public Methods

    @Override
    public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");
        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    PbOptional<UserExperienceProgramAgreement> agreement = backendEntry.backend().userExperienceProgramService().getAgreement();
                    // Starts as UNSET, which is what the caller receives when no agreement is
                    // stored, since the switch only runs for a present value.
                    AnfeIpcxUserExperienceProgramAgreement result = AnfeIpcxUserExperienceProgramAgreement.UNSET;
                    if (agreement.isPresent()) {
                        // Translates the backend enum into the IPC enum case by case; for example,
                        // a stored DECLINED is sent back as DECLINED.
                        switch (agreement.get()) {
                            case AGREED:
                                result = AnfeIpcxUserExperienceProgramAgreement.AGREED;
                                break;
                            case DECLINED:
                                result = AnfeIpcxUserExperienceProgramAgreement.DECLINED;
                                break;
                            default:
                                // UnimplementedEnumError is not a PbException, so it escapes the
                                // catch below after the references are cleaned up.
                                throw new UnimplementedEnumError(agreement.get());
                        }
                    }
                    PbStore.Builder resultBuilder = PbStore.Builder.newInstance();
                    // The enum is sent as its toString() text under the single key "value".
                    resultBuilder.setValue("value", result.toString());
                    request.setResponse(resultBuilder.build());
                } finally {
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
