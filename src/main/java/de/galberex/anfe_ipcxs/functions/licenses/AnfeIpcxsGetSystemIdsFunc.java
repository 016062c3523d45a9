/*
 * Answers a read-permitted request with the system IDs of the addressed backend. The IDs come from
 * its license module status, limited to those extracted as MAC address system IDs. A missing
 * module status becomes an internal server error and any PbException becomes the error response.
 * The entry and web backend references are released in finally blocks either way.
 */
package de.galberex.anfe_ipcxs.functions.licenses;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.licenses.rest.LicSystemIdInfoListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.module.LicModuleStatus;

public class AnfeIpcxsGetSystemIdsFunc implements IpcxInvokeFunc<PbRcObject> {

    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {

      PbArguments.checkNotNull(request, "request");

      try {
        final WebBackend configBackend = (WebBackend)WebBackend.getInstance().getOrThrow();
        try {

          configBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

          final BackendEntry<?> entry = configBackend.backendsService().getBackendEntry(request).getOrThrow();

          try {

            final PbOptional<LicModuleStatus> optSystemIdInfoList = entry.backend().anynodeLicModuleStatus().getValue();
            // Without a status value there is no list to return, so the request fails instead of
            // answering with an empty one.
            if (!optSystemIdInfoList.isPresent())
              throw IpcxInternalServerException.newInstance("Could not retrieve license information.");

            final LicModuleStatus systemIdInfos = optSystemIdInfoList.get();
            // Unlike the license table, this struct is stored with default options, so no
            // dateFormat parameter applies here.
            request.setResponse(LicSystemIdInfoListRest.toIpcxStruct(
                systemIdInfos.getSystemIdInfos().extractMacAddressSystemIds()).store());

          } finally {
            References.cleanup(entry);
          }
        } finally {
          References.cleanup(configBackend);
        }
      } catch (PbException e) {
        request.setResponseError(e);
      }

    }

}
