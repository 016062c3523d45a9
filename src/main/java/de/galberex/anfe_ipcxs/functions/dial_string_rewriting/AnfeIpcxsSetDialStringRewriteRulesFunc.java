/*
 * Replaces the rewrite table of one telephony rewrite domain in the backend's working-copy anynode
 * configuration with a table decoded from the request payload. The flow is: check write
 * permissions, resolve the backend entry, read the working configuration, pick the domain with
 * AnfeIpcxsDialStringRewritingUtils.getRewriteDomain, then rebuild options, domain, object table
 * and configuration through builders. The new configuration is passed to
 * handleSetAnynodeConfigRequest together with the two static callbacks, which set the response.
 * Any PbException along the way becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteTableRest;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelephonyRewriteDomainTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

public class AnfeIpcxsSetDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * Failure callback: reports the exception as an internal server error on the request it is
	 * given. Being static, it works only from its parameters.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED = (request, exception) -> {
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(exception, "exception");

		request.setResponseError(IpcxInternalServerException.newInstance(exception));
	};

	/**
	 * Success callback: answers with the whole rewrite-domain table of the configuration it
	 * receives, not only the changed domain. Being static, it reads from that configuration
	 * instead of a captured local.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc SET_CONFIG_SUCCESS = (request, config) -> {
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(config, "config");

		request.setResponse(TelephonyRewriteDomainTableRest.toIpcxStruct(config.getData().getObjects().telephonyRewriteDomains()));
	};

	@Override
	public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {
				// The permission check runs before the backend entry is resolved; if it throws,
				// only webBackend has to be released.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

				final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					// An empty working copy becomes null here and is turned into an explicit error
					// just below, so the later steps never see a missing configuration.
					final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					if (config == null) {
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}

					final TelephonyRewriteDomainTable telephonyRewriteDomains = config.getData().getObjects().telephonyRewriteDomains();

					// Not final because it is replaced below by the copy that carries the uploaded
					// table.
					TelephonyRewriteDomain rewriteDomain = AnfeIpcxsDialStringRewritingUtils.getRewriteDomain(request, telephonyRewriteDomains);
					final TelRewriteTable uploadedTelRewriteTable = TelRewriteTableRest.fromIpcxStruct(AnfeIpcxTelRewriteList.restore(request.getPayload()));
					// Only the rewrite table is replaced; the other options are carried over from
					// the existing domain configuration.
					final TelephonyRewriteDomainOptions newRewriteDomainOptions = rewriteDomain.getConfig().newBuilder().setRewriteTable(uploadedTelRewriteTable).build();
					rewriteDomain = rewriteDomain.newBuilder().setConfig(newRewriteDomainOptions).build();

					// The rebuilt domain goes into a new object table built from the current one,
					// and that table into a new configuration.
					final ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();
					objectTableBuilder.telephonyRewriteDomains().replace(rewriteDomain);
					final ConfigStatusConfiguration newConfiguration = config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();
					// Reusing the current system identifier ties the new configuration to the same
					// system as the one that was read.
					final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfiguration);

					// invoke sets no success response itself; that is left to the callbacks handed
					// over here.
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SET_CONFIG_FAILED, SET_CONFIG_SUCCESS);
				} finally {
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (final PbException e) {
			// Errors from the lookups, the permission check and the explicit "unavailable" throw
			// all end here as the response error.
			request.setResponseError(e);
		}
	}

}
