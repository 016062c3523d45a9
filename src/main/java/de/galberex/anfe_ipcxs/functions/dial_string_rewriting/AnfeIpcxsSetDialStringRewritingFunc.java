/*
 * Replaces one telephony rewrite domain in the working-copy anynode configuration with values
 * decoded from the request payload. It follows the same permission, backend and configuration
 * steps as the sibling set functions. The existing domain is the base that copyFromRestStruct
 * applies the decoded struct to. The result replaces that domain in a rebuilt object table and
 * configuration, which goes to handleSetAnynodeConfigRequest. On success the response is the new
 * domain alone.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewriteDomainRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelephonyRewriteDomain;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * IPCX function to set the requested rewrite domain.
 */
public class AnfeIpcxsSetDialStringRewritingFunc implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * Failure callback: reports the exception as an internal server error; it uses only its own
	 * parameters.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED = (request, exception) -> request.setResponseError(IpcxInternalServerException.newInstance(exception));

	@Override
	public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

				final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					// An empty working copy is reported as an error instead of being passed on.
					if (config == null) {
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}

					final TelephonyRewriteDomainTable telephonyRewriteDomains = config.getData().getObjects().telephonyRewriteDomains();

					// The domain is looked up from the request before the payload is decoded;
					// copyFromRestStruct receives the existing domain together with the decoded
					// struct.
					final TelephonyRewriteDomain oldRewriteDomain = AnfeIpcxsDialStringRewritingUtils.getRewriteDomain(request, telephonyRewriteDomains);
					final TelephonyRewriteDomain newRewriteDomain = TelephonyRewriteDomainRest.copyFromRestStruct(oldRewriteDomain,
							AnfeIpcxTelephonyRewriteDomain.restore(request.getPayload()));

					final ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();
					// The new domain replaces the existing one in a builder made from the current
					// object table.
					objectTableBuilder.telephonyRewriteDomains().replace(newRewriteDomain);
					final ConfigStatusConfiguration newConfiguration = config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();
					final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfiguration);

					// The success lambda ignores its parameters and answers with newRewriteDomain
					// as built in this method, captured from the enclosing scope along with the
					// outer request.
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SET_CONFIG_FAILED,
							(_request, _config) -> request.setResponse(TelephonyRewriteDomainRest.toIpcxStruct(newRewriteDomain)));
				} finally {
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (final PbException e) {
			request.setResponseError(e);
		}
	}

}
