/*
 * Stores a private key in the MS Teams SBA basic configuration for a caller with administration
 * permissions. The uploaded file comes from the payload's "value" store and is first tried as a
 * PEM private key. When that fails, it is parsed as PKCS12 using the optional "password" request
 * parameter. The key found is placed in a copy of the basic options, which are written back, and
 * any PbException becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetMsTeamsSbaPrivateKeyFunc implements IpcxInvokeFunc<PbRcObject> {
  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();

      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

        MsTeamsSbaBasicConfigServiceOptions basicConfigOptions = webBackend.msTeamsSbaBasicConfigService().getOptions();

        // A payload without a "value" store is restored from the empty store rather than rejected
        // here, so a missing file goes through the PEM and PKCS12 checks like any other input.
        PbBuffer fileBuffer = PbBuffer.restore(request.getPayload()
            .getStore("value")
            .orElse(PbStore.getEmptyInstance()));

        // The password is read from the request parameters, not the payload, and stays optional.
        // It is passed as is to the PKCS12 parser and plays no part for PEM input.
        PbOptional<String> password = request.getParams().getValue("password");

        // A buffer that is no PEM block (a PKCS12 file) gives the empty PEM, which fails isPemOk.
        CryPem pem = CryPem.fromString(PbStrings.fromAsciiBytes(fileBuffer.toByteArray())).orElse(CryPem.getEmptyInstance());
        CryPkeyPrivate privateKey;

        if (CryPkeyPrivate.isPemOk(pem)) {
          privateKey = CryPkeyPrivate.newInstance(pem);
        } else {
          request.trs().append(getClass(), "invoke", "Private key could not be generated from PEM.");

          // private key could not be generated from PEM, try PKCS12 format next
          CryPkcs12 pkcs12;

          try {
            // A PKCS12 parse error is wrapped as a bad-request exception that keeps the original
            // message after the fixed prefix.
            pkcs12 = CryptUtils.analysePkcs12(fileBuffer, password);
          } catch (PbException e) {
            String reason = "Could not read private key. Reason: " + e.getMessage();
            throw IpcxBadRequestException.newInstance(reason);
          }

          privateKey = pkcs12.getPrivateKey();
        }

        // All other basic options are kept; only the private key is replaced before setOptions
        // writes the whole object.
        basicConfigOptions = basicConfigOptions.newBuilder().setPrivateKey(privateKey).build();

        // The response on success is empty, unlike the tenant and logger setters, which echo
        // their value.
        webBackend.msTeamsSbaBasicConfigService().setOptions(basicConfigOptions);
        request.setResponse();
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      // return error response directly from exception object
      request.setResponseError(e);
    }
  }
}
