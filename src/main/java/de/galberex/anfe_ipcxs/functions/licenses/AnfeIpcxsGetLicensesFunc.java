/*
 * Returns the aggregated license and status table of the addressed backend to a caller with read
 * permission. The table comes from the backend's aggregation service. A missing value becomes an
 * internal server error and an empty table becomes an empty response. Otherwise the table is
 * converted to its IPC struct and stored using the caller's date format. Every PbException thrown
 * along the way ends up as the error response.
 */
package de.galberex.anfe_ipcxs.functions.licenses;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTable;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTableSystemData;
import de.galberex.anfe.licenses.rest.LicenseAndStatusTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetLicensesFunc implements IpcxInvokeFunc<PbRcObject> {

    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {

      PbArguments.checkNotNull(request, "request");

      try {
        final WebBackend configBackend = (WebBackend)WebBackend.getInstance().getOrThrow();
        try {

          configBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

          final BackendEntry<?> entry = configBackend.backendsService().getBackendEntry(request).getOrThrow();
          try {

            final PbOptional<LicenseAndStatusTableSystemData> licenseAndStatusTableSystemData =
                entry.backend().licenseAndStatusAggregationService().getValue();
            // A missing aggregated value is reported as a server error rather than as an empty
            // list.
            if (!licenseAndStatusTableSystemData.isPresent()) {
              final String reason = "Could not get license and status table.";
              throw IpcxInternalServerException.newInstance(reason);
            }
            final LicenseAndStatusTable licenseInfoTable = licenseAndStatusTableSystemData.get().getData();

            // An empty table is answered with a bare response plus a trace entry, so no struct is
            // built or formatted.
            if (licenseInfoTable.isEmpty()) {

              request.trs().append(getClass(), "invoke", "License table is empty.");
              request.setResponse();
              return;
            }

            // The optional dateFormat parameter selects how dates are stored. When fromString
            // yields nothing, ISO 8601 is used, so the parameter can be omitted.
            final PbOptional<String> optDateFormat = request.getParams().getValue("dateFormat");
            final PbOptional<AnfeIpcxDateTimeFormat> optTimeFormatType = AnfeIpcxDateTimeFormat.fromString(optDateFormat);

            request.setResponse(LicenseAndStatusTableRest.toIpcxStruct(licenseInfoTable)
                                    .store(PbStoreOptions.SERIALIZATION_INSTANCE,
                                           optTimeFormatType.orElse(AnfeIpcxDateTimeFormat.ISO_8601)));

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
