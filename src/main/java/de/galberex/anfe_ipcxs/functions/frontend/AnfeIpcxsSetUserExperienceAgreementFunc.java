/*
 * Stores the user-experience-program agreement given in the "agreement" request parameter. After
 * checking administration permission and resolving the backend entry, it parses the parameter into
 * the IPC enum and maps it to the backend enum. It rejects an absent value, and also UNSET, with a
 * bad-request exception. It saves the result through the backend service and answers with an empty
 * response. References are released in reverse order, and any PbException is returned as the error
 * response.
 */
package de.galberex.anfe_ipcxs.functions.frontend;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.user_experience_program.UserExperienceProgramAgreement;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.frontend.AnfeIpcxUserExperienceProgramAgreement;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetUserExperienceAgreementFunc implements IpcxInvokeFunc<PbRcObject> {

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
                    // An empty parse result, whether the parameter is missing or does not parse,
                    // is reported as a missing parameter.
                    final PbOptional<AnfeIpcxUserExperienceProgramAgreement> agreement = AnfeIpcxUserExperienceProgramAgreement.fromString(request.getParams().getValue("agreement"));
                    if (!agreement.isPresent()) {
                        throw IpcxBadRequestException.newInstance("agreement parameter missing");
                    }
                    // Every switch branch below either assigns this variable or throws, so it is
                    // never null when it reaches setAgreement.
                    UserExperienceProgramAgreement result = null;
                    if (agreement.isPresent()) {
                        switch (agreement.get()) {
                            case AGREED:
                                result = UserExperienceProgramAgreement.AGREED;
                                break;
                            case  DECLINED:
                                result = UserExperienceProgramAgreement.DECLINED;
                                break;
                            // UNSET cannot be written through this function. Clearing the
                            // agreement is refused as a bad request rather than stored.
                            case UNSET:
                                throw IpcxBadRequestException.newInstance("Ivalid value");
                            default:
                                // This error is not a PbException, so it propagates past the catch
                                // instead of becoming an error response.
                                throw new UnimplementedEnumError(agreement.get());
                        }
                    }
                    // Only AGREED or DECLINED reach the service; for example, "agreement=AGREED"
                    // stores UserExperienceProgramAgreement.AGREED.
                    backendEntry.backend().userExperienceProgramService().setAgreement(result);
                    // An empty response signals success, and no value is sent back.
                    request.setResponse();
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
