package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;
import de.galberex.anfe.config.telephony.presets.VoipEnvironmentType;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingCarrierUtils;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRestV1;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SystemTemplateRestV2;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Asserts;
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

public final class NodeWebService extends AsyncHaltTaskTemplate
{
	private static final class Imp
			extends AsyncHaltTaskTemplate.Imp
	{
		private static final Permissions	GET_PERMISSIONS	= Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
		private static final Permissions	POST_PERMISSIONS	= Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
		
		private final UserManagement	fixUserManagement;
		private final BackendsService	fixBackendsService;
		
		private final class AddSystemRequestCoroutine
				extends RestRequestCoroutine
		{
			private Backend<?, ?>										intBackend;
			private RestRequestUtils.ReceiveJsonObjectCoroutine			intReceiveJsonObjectCoroutine;
			private ExclusiveAccessToken								intToken;
			private boolean												intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine		intAcquireExclusiveAccessCoroutine;
			private Optional<TelephonyStackPreset>						intPreset										= Optional.empty();
			
			AddSystemRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/addSystem", fixUserManagement, POST_PERMISSIONS, 1, 3);
			}
			
			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws UnexpectedException
			{
				final String tTrsMethod = "processRequestImpl";
				final String tTrsOperation = "/api/nodes/addSystem";
				
				if (intBackend == null)
				{
					final BackendEntry<?> tBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), tTrsMethod, tTrsOperation);
					try
					{
						intBackend = tBackendEntry.getBackend();
					}
					finally
					{
						References.cleanup(tBackendEntry);
					}
				}
				
				if (intToken == null)
				{
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}
				
				// Exclusive access to the working copy is taken before the body is read or the
				// config changed, so the read-modify-write below cannot interleave with another
				// writer holding the same token.
				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null)
					{
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, tTrsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					}
					// A false return means the acquire is still pending; the method returns and is
					// re-entered later, so every step above keeps its state in fields and is
					// skipped once done.
					if (!intAcquireExclusiveAccessCoroutine.process())
					{
						return;
					}
					// Called only for its effect of surfacing a failed acquire as an exception;
					// the coroutine is then dropped so a re-entry does not process it again.
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;
				
				// The preset is resolved once and kept in a field, so a re-entry while the JSON
				// body is still arriving does not parse the profile again.
				if (!intPreset.isPresent())
				{
					final String profileString = RestParameterUtils.getString(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, "profile");
					final Optional<TelephonyStackPresetName> presetName = TelephonyStackPresetName.fromString(profileString);
					if (!presetName.isPresent())
					{
						final String reason = "Invalid parameter: " + profileString;
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					
					final TelephonyStackPresetTable systemPresetTable = systemPresetTable();
					// The profile is first looked up by preset name; only if that fails is it
					// compared to each preset's comment, so a name match always wins over a
					// comment match.
					intPreset = systemPresetTable.get(presetName.get());
					
					// Fall back to matching the profile against the preset's display comment
					if (!intPreset.isPresent())
					{
						for (final TelephonyStackPreset preset : systemPresetTable)
						{
							if (preset.getComment().equals(profileString))
							{
								intPreset = Optional.of(preset);
								break;
							}
						}
					}
					
					if (!intPreset.isPresent())
					{
						final String reason = "Invalid parameter: " + profileString;
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// A preset that exists but is not a SIP system is treated as an internal
					// error, not as a bad parameter.
					if (intPreset.get().getEnvironmentType() != VoipEnvironmentType.SIP_SYSTEM)
					{
						throw UnexpectedException.newInstance("Selected profile is not meant for a system.");
					}
				}
				Asserts.assertPresent(intPreset, "intPreset");
				
				if (intReceiveJsonObjectCoroutine == null)
				{
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, tTrsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, Defaultable.getDefault(), intHalt);
				}
				// False means the body has not fully arrived yet; the request resumes here on the
				// next call with backend, token and preset already set.
				if (!intReceiveJsonObjectCoroutine.process())
				{
					return;
				}
				final JsonObject jsonBody = intReceiveJsonObjectCoroutine.getResult();
				
				// The interface list from the module info is needed both to build the template and
				// to build the objects, so the request fails with a server error when there is no
				// IPC connection.
				final Optional<InModuleInfo> inModuleInfo = intBackend.anynodeInModuleInfo().getValue_2();
				if (!inModuleInfo.isPresent())
				{
					final String reason = "Missing IPC connection.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				// The version parameter chooses how the JSON body is applied to the preset's
				// template; any value other than 1, 2 or 3 leaves the template as restored from
				// the preset, with the body ignored.
				final int apiVersion = RestParameterUtils.getInt(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, "version");
				SystemTemplate restoredTemplate = SystemTemplate.fromTelephonyStackPreset(intPreset.get());
				switch (apiVersion)
				{
					case 1:
						restoredTemplate = SystemTemplateRestV1.copyWithJson(restoredTemplate, jsonBody);
						break;
					case 2:
						restoredTemplate = SystemTemplateRestV2.copyWithJson(restoredTemplate, jsonBody);
						break;
					case 3:
						restoredTemplate = SystemTemplateRest.copyWithJson(restoredTemplate, jsonBody);
						break;
				}
				
				// The revision read with the config is passed back to setConfig, so the write is
				// tied to the exact state that the new objects were built from.
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent())
				{
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				final ConfigStatusObjectTable localObjects = configData.get().getData().getObjects();
				final TelephonyStackPreset builtPreset = restoredTemplate.toTelephonyStackPreset(intPreset.get(), localObjects, inModuleInfo.get().getInterfaces());
				// The builder starts from the existing objects, so the new stack and optional
				// registrar are added to the current configuration rather than replacing it.
				final ConfigStatusObjectTable.Builder objectsBuilder = localObjects.newBuilder();
				final TelephonyStackPreset.BuildObjectsResult buildObjectsResult = builtPreset.buildObjects(inModuleInfo.get().getInterfaces(), objectsBuilder);
				
				final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				final TelephonyStack telephonyStack = buildObjectsResult.getTelephonyStack();
				// The response lists the new telephony stack first and then, when one was built,
				// the SIP registrar stack.
				responseBuilder.add(TelephonyStackRest.toJson(telephonyStack));
				final Optional<SipRegistrar> sipRegistrarStack = buildObjectsResult.getSipRegistrarStack();
				if (sipRegistrarStack.isPresent())
				{
					responseBuilder.add(SipRegistrarRest.toJson(sipRegistrarStack.get()));
				}
				
				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				
				intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
				// Success is sent only after setConfig returns; an exception from setConfig leaves
				// the request without a success response.
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, responseBuilder.build());
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				// Releases the backend reference kept across re-entries; the backend entry itself
				// is cleaned up right after the backend is taken from it.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				// On halt, pending sub-coroutines get one more process call so they can observe
				// the halt and release what they hold before the base cleanup runs.
				if (intReceiveJsonObjectCoroutine != null)
				{
					intReceiveJsonObjectCoroutine.process();
				}
				if (intAcquireExclusiveAccessCoroutine != null)
				{
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}
		
		private final class GetSystemProfilesRequestCoroutine
				extends RestRequestCoroutine
		{
			GetSystemProfilesRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/systemProfiles/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
			}
			
			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws UnexpectedException
			{
				final String tTrsMethod = "processRequestImpl";
				final String tTrsOperation = "/api/nodes/systemProfiles/get";
				
				// Copied into a list because the sort works in place and must not touch the preset
				// table.
				final ArrayList<TelephonyStackPreset> presetTable = new ArrayList<>(systemPresetTable().asCollection());
				Collections.sort(presetTable, new Comparator<TelephonyStackPreset>()
				{
					@Override
					public int compare(TelephonyStackPreset o1, TelephonyStackPreset o2)
					{
						// A comment starting with '[' on the right-hand preset makes the left one
						// sort after it. Every comment must be non-empty here, or charAt(0)
						// throws.
						if (o2.getComment().charAt(0) == '[')
						{
							return 1;
						}
						return o1.getComment().compareToIgnoreCase(o2.getComment());
					}
				});
				
				final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				for (TelephonyStackPreset preset : presetTable)
				{
					// Non-system presets are still sorted but are skipped here, so only SIP system
					// presets are returned.
					if (preset.getEnvironmentType() != VoipEnvironmentType.SIP_SYSTEM)
					{
						continue;
					}
					
					// When completeData is true, full templates are returned in the version 2
					// format; otherwise only id and displayName.
					final boolean completeData = RestParameterUtils.getOptionalBool(fixConnection, "completeData").orElse(Boolean.valueOf(false)).booleanValue();
					if (completeData)
					{
						final SystemTemplate template = SystemTemplate.fromTelephonyStackPreset(preset);
						responseBuilder.add(SystemTemplateRestV2.toJson(template));
					}
					else
					{
						final JsonObject.Builder simpleTemplateBuilder = JsonObject.Builder.newInstance();
						simpleTemplateBuilder.putString("id", preset.getName().toString());
						simpleTemplateBuilder.putString("displayName", preset.getComment());
						responseBuilder.add(simpleTemplateBuilder.build());
					}
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, responseBuilder.build());
				setResult();
			}
		}
		
		private final class GetMsTeamsCarriersRequestCoroutine
				extends RestRequestCoroutine
		{
			private Backend<?, ?>	intBackend;
			
			GetMsTeamsCarriersRequestCoroutine(WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/msTeamsCarriers/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
			}
			
			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws UnexpectedException
			{
				final String tTrsMethod = "processRequestImpl";
				final String tTrsOperation = "/api/nodes/msTeamsCarriers/get";
				
				if (intBackend == null)
				{
					final BackendEntry<?> tBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), tTrsMethod, tTrsOperation);
					try
					{
						intBackend = tBackendEntry.getBackend();
					}
					finally
					{
						References.cleanup(tBackendEntry);
					}
				}
				
				// Reads the working copy without exclusive access, since this request only lists
				// objects.
				final Optional<AnynodeConfigSystemData> configData = intBackend.anynodeConfigWorkingCopyService().getConfig().getValue0();
				if (!configData.isPresent())
				{
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusConfiguration localConfig = configData.get().getData();
				
				final ConfigStatusObjectTable.Builder msTeasmCarrierNodesBuilder = ConfigStatusObjectTable.Builder.newInstance();
				for (final TelephonyStack object : localConfig.getObjects().telephonyStacks())
				{
					// Only telephony stacks accepted by isSelectableNode are collected into a
					// separate table; other object types are never looked at.
					if (MicrosoftTeamsDirectRoutingCarrierUtils.isSelectableNode(object))
					{
						msTeasmCarrierNodesBuilder.telephonyStacks().add(object);
					}
				}
				final ConfigStatusObjectTable msTeamsCarrierNodes = msTeasmCarrierNodesBuilder.build();
				
				// With no matching carriers the request completes with success but no JSON array
				// body, rather than an empty array.
				if (msTeamsCarrierNodes.isEmpty())
				{
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation);
					throw RestRequestCompletedException.newInstance();
				}
				
				final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				for (final ConfigStatusObjectRecord<?, ?> msTeamsCarrierNode : msTeamsCarrierNodes)
				{
					final JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
					objectBuilder.putString("id", msTeamsCarrierNode.getName().toString());
					objectBuilder.putString("displayName", msTeamsCarrierNode.getComment());
					responseBuilder.add(objectBuilder.build());
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), tTrsMethod, tTrsOperation, responseBuilder.build());
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
		}
	}
}
