/*
 * Handles a request that removes every license from the addressed backend once the write
 * permission check has passed. On success it answers with an empty response; any PbException
 * raised by any step becomes the error response instead.
 */
package de.galberex.anfe_ipcxs.functions.licenses;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsClearLicensesFunc implements IpcxInvokeFunc<PbRcObject> {

    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {

      PbArguments.checkNotNull(request, "request");

      try {
        final WebBackend configBackend = (WebBackend)WebBackend.getInstance().getOrThrow();
        try {

          configBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

          final BackendEntry<?> entry = configBackend.backendsService().getBackendEntry(request).getOrThrow();
          try {

            // Reached only when the permission check and the entry lookup above returned without
            // throwing.
            entry.backend().anynodeLicensesProvider().removeAllLicenses();

            request.setResponse();

          } finally {
            // The nested finally blocks release the entry first and then the web backend, the
            // reverse of the order they were acquired. This happens whether the removal succeeds
            // or throws.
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
