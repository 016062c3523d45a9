/*
 * Imports one license file sent in the request payload and answers with that license's entry from
 * the aggregated license and status table. invoke decodes the payload into licence options and
 * stores them under a freshly generated record name. It then hands the returned future, together
 * with an AwaitAddLicenseResultFunc, to the backend's request handle service. That func holds its
 * own reference to the backend and the record name. Once the future completes, it looks up the new
 * license and writes the response, or forwards the future's error.
 */
package de.galberex.anfe_ipcxs.functions.licenses;

import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.AwaitAndRespondFutureResultFunc;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatus;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTable;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTableSystemData;
import de.galberex.anfe.licenses.rest.LicenseAndStatusRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicenseAndStatus;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.json2.PbStoreAndHeader;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

public class AnfeIpcxsImportLicenseFileFunc implements IpcxInvokeFunc<PbRcObject> {

  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {

    PbArguments.checkNotNull(request, "request");

    try {
      final WebBackend configBackend = (WebBackend) WebBackend.getInstance().getOrThrow();
      try {

        configBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

        final BackendEntry<?> entry = configBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {

          // A request without a value store is decoded from an empty store rather than rejected
          // here. Any failure that raises a PbException becomes the error response.
          final PbBuffer fileBuffer = PbBuffer.restore(request.getPayload().getStore("value").orElse(PbStore.getEmptyInstance()));
          final PbStoreAndHeader decodedLicFile = PbStoreDecode.decode(fileBuffer).getOrThrow();
          final LicLicenceOptions licenceOptions = LicLicenceOptions.restore(decodedLicFile.getStore());

          // A new UUID record name is generated for each import. The same name is used later to
          // find this license in the aggregated table.
          final CsObjectRecordName licenseId = CsObjectRecordName.newUuidInstance();
          final PbFutureResult<PbOptional<Void>, PbException> futureResult =
              entry.backend().anynodeLicensesProvider().putLicense(licenseId, licenceOptions, true);

          final AwaitAddLicenseResultFunc awaitResultFunc = new AwaitAddLicenseResultFunc(request,
                                                                                          entry.backend(),
                                                                                          licenseId,
                                                                                          futureResult);
          try {
            // invoke sets no success response itself; the func's handleResult or handleError
            // writes it.
            entry.backend().backendIpcxRequestHandleService().handleAwaitFutureResult(request, awaitResultFunc);
          } finally {
            // Releases only this method's own reference to the func after handing it over.
            References.cleanup(awaitResultFunc);
          }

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

  /**
   * Per-request callback for the future returned by putLicense. It keeps the backend and license
   * record name needed to build the response once the future completes.
   */
  private class AwaitAddLicenseResultFunc extends AwaitAndRespondFutureResultFunc<PbOptional<Void>> {

    private final Backend<?, ?> fixBackend;

    private final CsObjectRecordName licenseId;

    public AwaitAddLicenseResultFunc(IpcxRequest request, Backend<?, ?> backend, CsObjectRecordName licenseId,
                                     PbFutureResult<PbOptional<Void>, PbException> futureResult) {
      super(request, futureResult);
      // The backend is retained because the entry that supplied it is cleaned up when invoke
      // returns, which may be before the result arrives.
      this.fixBackend = References.retain(backend);
      this.licenseId = licenseId;
    }

    @Override
    public void handleResult(IpcxRequest request, PbOptional<Void> result) {

      final PbOptional<LicenseAndStatusTableSystemData> licenseAndStatusSystemData =
          fixBackend.licenseAndStatusAggregationService().getValue();
      // The table is read again after the put, so the response shows the aggregated state for the
      // new license. A missing table, or a table without the new record name, is reported as a
      // server error.
      if (!licenseAndStatusSystemData.isPresent()) {
        request.setResponseError(IpcxInternalServerException.newInstance("Could not get license and status table."));
        return;
      }
      final LicenseAndStatusTable licenseAndStatusTable = licenseAndStatusSystemData.get().getData();
      final PbOptional<LicenseAndStatus> licenseAndStatus = licenseAndStatusTable.get(licenseId);
      if (!licenseAndStatus.isPresent()) {
        request.setResponseError(IpcxInternalServerException.newInstance("Could not find license."));
        return;
      }

      final PbOptional<String> optDateFormat = request.getParams().getValue("dateFormat");
      final PbOptional<AnfeIpcxDateTimeFormat> optTimeFormatType = AnfeIpcxDateTimeFormat.fromString(optDateFormat);

      final AnfeIpcxLicenseAndStatus response = LicenseAndStatusRest.toIpcxStruct(licenseAndStatus.get());

      request.setResponse(response.store(PbStoreOptions.SERIALIZATION_INSTANCE, optTimeFormatType.orElse(AnfeIpcxDateTimeFormat.ISO_8601)));
    }

    public void handleError(IpcxRequest request, PbException exception) {

      request.setResponseError(exception);
    }

    @Override
    protected void onRelease() {
      // Releases the backend retained in the constructor before the superclass releases its own
      // state.
      References.cleanup(fixBackend);
      super.onRelease();
    }
  }

}
