package de.galberex.anfe.rest.objects.nodes;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.VoipEnvironmentType;
import de.galberex.anfe.config.telephony.presets.instances.PredefinedTelephonyStackPresetTable;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.ProviderTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.ProviderTemplateRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.ProviderTemplateRestV1;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class NodeWebService extends AsyncHaltTaskTemplate {

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		/**
		 * Permission for /api/nodes/addProvider.
		 */
		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

		/**
		 * Permission for /api/nodes/providerProfiles/get.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();

		/**
		 * Class for handling /api/nodes/addProvider.
		 */
		private final class AddProviderRequestCoroutine extends RestRequestCoroutine {
			private Backend<?,?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private Optional<TelephonyStackPreset> intPreset = Optional.empty();

			AddProviderRequestCoroutine(final WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/addProvider", fixUserManagement, POST_PERMISSIONS, 1, 2);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			/**
			 * Runs as a coroutine and may be entered several times for one request. Each step
			 * caches its result in a field, so a later entry skips finished steps and resumes
			 * where the last one returned early.
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				// The backend is resolved once per request. The entry is cleaned up right away,
				// while intBackend is kept until releaseRequestImpl cleans it up.
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider");
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}

				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				// Exclusive access to the configuration working copy is taken before the body is
				// read or the configuration is changed. A false result from process() means it is
				// not yet granted, and this method returns to be entered again later.
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, "processRequestImpl", isTask.asSignalable(), fixConnection,
								intBackend, intToken, intHalt);
					}
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return;
					}
					intAcquireExclusiveAccessCoroutine.getResult();
					// Dropped once granted, so cleanupSubCoroutinesOnHalt does not process it
					// again.
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Also set when the acquisition finished on this entry, so later entries skip the
				// whole block.
				intExclusiveAccessAcquired = true;

				// The preset is resolved only once. Both invalid-profile paths complete the
				// response with a bad-parameter error before throwing, so the caller gets an
				// answer.
				if (!intPreset.isPresent()) {
					final String profileString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", "profile");
					final Optional<TelephonyStackPresetName> presetName = TelephonyStackPresetName.fromString(profileString);
					if (!presetName.isPresent()) {
						final String reason = "Invalid parameter: " + profileString;
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// The profile string must first parse as a preset name before any lookup
					// happens. A string that is not a valid name is rejected even if it equals
					// some preset's comment.
					intPreset = PredefinedTelephonyStackPresetTable.getInstance().get(presetName.get());

					// If no preset has that name, fall back to a preset whose comment matches the profile string.
					if (!intPreset.isPresent()) {
						final Iterator<TelephonyStackPreset> iterator = PredefinedTelephonyStackPresetTable.getInstance().iterator();
						while (iterator.hasNext()) {
							final TelephonyStackPreset o = iterator.next();
							if (o.getComment().equals(profileString)) {
								intPreset = Optional.of(o);
								break;
							}
						}
					}

					if (!intPreset.isPresent()) {
						final String reason = "Invalid parameter: " + profileString;
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", reason);
						throw RestRequestCompletedException.newInstance(reason);
					}

					// Only SIP provider presets may be added here. Any other type is reported as
					// unexpected rather than as a bad parameter.
					if (intPreset.get().getEnvironmentType() != VoipEnvironmentType.SIP_PROVIDER) {
						throw UnexpectedException.newInstance("Selected profile is not meant for a provider.");
					}
				}

				if (intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, "/api/nodes/addProvider", isTask.asSignalable(), isTask.asAlertable(), fixConnection, Defaultable.getDefault(),
							intHalt);
				}

				// The body may arrive across several entries. Until it is complete, this method
				// returns and is entered again.
				if (!intReceiveJsonObjectCoroutine.process()) {
					return;
				}
				final JsonObject jsonBody = intReceiveJsonObjectCoroutine.getResult();

				// Interfaces from the module info are needed to build the objects. Without an IPC
				// connection the request fails as a server error.
				final Optional<InModuleInfo> inModuleInfo = intBackend.anynodeInModuleInfo().getValue_2();
				if (!inModuleInfo.isPresent()) {
					final String reason = "Missing IPC connection.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final int version = RestParameterUtils.getInt(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", "version");

				ProviderTemplate providerTemplate = ProviderTemplate.fromTelephonyStackPreset(intPreset.get());
				// Version 1 and version 2 bodies are applied by different converters. Any other
				// version leaves the template exactly as derived from the preset.
				switch (version) {
				case 1:
					providerTemplate = ProviderTemplateRestV1.copyWithJson(providerTemplate, jsonBody);
					break;

				case 2:
					providerTemplate = ProviderTemplateRest.copyWithJson(providerTemplate, jsonBody);
					break;
				}

				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				// The existing object table is passed in so the final preset is derived against
				// the objects already configured.
				final TelephonyStackPreset finalPreset = providerTemplate.toTelephonyStackPreset(intPreset.get(), objects, inModuleInfo.get().getInterfaces());

				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				// The new objects are added to a builder copied from the current table. Nothing is
				// stored until setConfig below.
				final TelephonyStackPreset.BuildObjectsResult buildObjectsResult = finalPreset.buildObjects(inModuleInfo.get().getInterfaces(), objectsBuilder);

				final de.galberex.base.JsonArray.Builder responseBuilder = de.galberex.base.JsonArray.Builder.newInstance();
				final TelephonyStack telephonyStack = buildObjectsResult.getTelephonyStack();
				responseBuilder.add(TelephonyStackRest.toJson(telephonyStack));
				final Optional<SipRegistrar> sipRegistrarStack = buildObjectsResult.getSipRegistrarStack();
				// A SIP registrar stack is returned only when the preset built one. The telephony
				// stack is always the first array element.
				if (sipRegistrarStack.isPresent()) {
					responseBuilder.add(SipRegistrarRest.toJson(sipRegistrarStack.get()));
				}

				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// The revision read with the configuration is passed back, tying the write to the
				// state it was derived from. The token holds the exclusive access acquired
				// earlier.
				intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/addProvider", responseBuilder.build());
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend reference kept since the first entry. It may still be null
				// if the request ended before the backend was resolved.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			/**
			 * Each live sub-coroutine is processed once more so it can observe the halt and
			 * release what it holds.
			 */
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intReceiveJsonObjectCoroutine != null) {
					intReceiveJsonObjectCoroutine.process();
				}
				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/**
		 * Class for handling /api/nodes/providerProfiles/get.
		 */
		private final class GetProverProfilesRequestCorouine extends RestRequestCoroutine {
			GetProverProfilesRequestCorouine(final WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/providerProfiles/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws UnexpectedException {
				// Copied into a list so it can be sorted without touching the predefined table.
				final ArrayList<TelephonyStackPreset> presetTable = new ArrayList<>(PredefinedTelephonyStackPresetTable.getInstance().asCollection());
				// presets whose comment starts with '[' are moved to the front, the rest are ordered by comment
				Collections.sort(presetTable, new Comparator<TelephonyStackPreset>() {
					@Override
					public int compare(final TelephonyStackPreset o1, final TelephonyStackPreset o2) {
						if (o2.getComment().charAt(0) == '[') {
							return 1;
						}

						return o1.getComment().compareToIgnoreCase(o2.getComment());
					}
				});

				final de.galberex.base.JsonArray.Builder responseBuilder = de.galberex.base.JsonArray.Builder.newInstance();
				for (TelephonyStackPreset preset : presetTable) {
					// Only SIP provider presets are listed, matching the only type that
					// /api/nodes/addProvider accepts.
					if (preset.getEnvironmentType() != VoipEnvironmentType.SIP_PROVIDER) {
						continue;
					}

					// completeData is optional and defaults to false. When false, only the id and
					// display name are returned, and the id is the preset name that addProvider
					// accepts as its profile.
					final boolean completeData = RestParameterUtils.getOptionalBool(fixConnection, "completeData").orElse(false);
					if (completeData) {
						final ProviderTemplate template = ProviderTemplate.fromTelephonyStackPreset(preset);
						responseBuilder.add(ProviderTemplateRest.toJson(template));
					} else {
						final de.galberex.base.JsonObject.Builder simpleTemplateBuilder = de.galberex.base.JsonObject.Builder.newInstance();
						simpleTemplateBuilder.putString("id", preset.getName().toString());
						simpleTemplateBuilder.putString("displayName", preset.getComment());
						responseBuilder.add(simpleTemplateBuilder.build());
					}
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), "processRequestImpl", "/api/nodes/providerProfiles/get", responseBuilder.build());
				setResult();
			}
		}
	}
}
