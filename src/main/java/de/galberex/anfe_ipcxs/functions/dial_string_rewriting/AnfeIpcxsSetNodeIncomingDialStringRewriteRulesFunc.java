/*
 * Sets the incoming dial-string rewrite rules in the working-copy anynode configuration. A rewrite
 * list is decoded from the payload and passed with the current object table to
 * AnfeIpcxsDialStringRewritingUtils.modifyTelephonyRewriteRules. That call returns a pair: a new
 * object table and a rewrite list. The table goes into a new configuration handed to
 * handleSetAnynodeConfigRequest, and on success the response is the returned list. Permission
 * checks, reference release and error handling match the other set functions.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;

/**
 * <p>Implements the IPCX function setting the rules for <strong>incoming</strong> dial-string rewrites.</p>
 */
public class AnfeIpcxsSetNodeIncomingDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * Failure callback: wraps the exception as an internal server error response.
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
					// An empty working copy becomes null and is rejected just below with a
					// PbException.
					final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					if (config == null) {
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}

					// The payload is decoded into the REST form that modifyTelephonyRewriteRules
					// takes.
					final TelRewriteListRest receivedRewrites = TelRewriteListRest.fromIpcxStruct(AnfeIpcxTelRewriteList.restore(request.getPayload()));

					// The first flag is true here and false in the outgoing counterpart; apart
					// from that flag, the code of the two functions is the same.
					final Pair<ConfigStatusObjectTable, TelRewriteList> modifyResult = AnfeIpcxsDialStringRewritingUtils.modifyTelephonyRewriteRules(request, receivedRewrites,
							config.getData().getObjects(), true, false);
					// Only the object table from the pair (value 0) goes into the configuration;
					// the other configuration data is kept.
					final ConfigStatusConfiguration newConfiguration = config.getData().newBuilder().setObjects(modifyResult.getValue0()).build();
					final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfiguration);

					// The success lambda answers with the rewrite list from the pair (value 1),
					// converted back to its IPCX form, not with data read from the applied
					// configuration.
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SET_CONFIG_FAILED,
							(_request, _config) -> request.setResponse(TelRewriteListRest.fromTelRewriteList(modifyResult.getValue1()).toIpcxStruct()));
				} finally {
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (final PbException e) {
			// A PbException from any step, including the permission check, becomes the response
			// error after both references are released.
			request.setResponseError(e);
		}
	}

}
