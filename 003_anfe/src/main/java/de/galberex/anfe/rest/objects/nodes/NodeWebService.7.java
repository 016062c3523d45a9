package de.galberex.anfe.rest.objects.nodes;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.instances.SipPhonesPreset;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.RestTraceUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SipPhonesTemplate;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.SipPhonesTemplateRest;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.TelRewriteManipulationListRest;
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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		
		private final class AddSipPhonesRegistrarCoroutine extends RestRequestCoroutine {
			private Backend<?, ?> intBackend;
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private TelephonyStackPreset intPreset = SipPhonesPreset.getInstance();
			
			AddSipPhonesRegistrarCoroutine(final WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/addSipPhoneRegistrar", fixUserManagement, POST_PERMISSIONS, 0, 0);
			}
			
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/addSipPhoneRegistrar";
				
				// processRequestImpl can run many times for one request, so the backend is looked
				// up only once and kept until releaseRequestImpl.
				if(intBackend == null) {
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
						isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						// The entry reference is released here in any case; only the backend taken
						// from it is kept.
						References.cleanup(backendEntry);
					}
				}
				
				if(intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}
				
				if(!intExclusiveAccessAcquired) {
					if(intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.
							newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					}
					// The sub-coroutine is not finished yet, so return and let the next call
					// resume here; the fields set above keep their values, which is why each step
					// is guarded by a null or flag check.
					if(!intAcquireExclusiveAccessCoroutine.process())
						return;
					intAcquireExclusiveAccessCoroutine.getResult();
					// Dropping the finished coroutine keeps cleanupSubCoroutinesOnHalt from
					// processing it again after exclusive access is already held.
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;
				
				if(intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs,
						trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, Defaultable.getDefault(), intHalt);
				}
				
				// Reading the body happens after exclusive access is held, so the configuration
				// read below cannot change under this request before setConfig.
				if(!intReceiveJsonObjectCoroutine.process())
					return;
				final JsonObject jsonBody = intReceiveJsonObjectCoroutine.
					getResult();
				
				final Optional<InModuleInfo> inModuleInfo = intBackend.anynodeInModuleInfo().getValue_2();
				// Interface information from the module is needed to build the preset, so without
				// an IPC connection the request ends with a server error.
				if(!inModuleInfo.isPresent()) {
					final String reason = "Missing IPC connection.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
						trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				// Defaults come from the SIP phones preset, and the JSON body then overrides
				// fields of that template.
				SipPhonesTemplate restoredTemplate = SipPhonesTemplate.fromTelephonyStackPreset(intPreset);
				restoredTemplate = SipPhonesTemplateRest.copyWithJson(restoredTemplate, jsonBody);
				
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision
					= intBackend.anynodeConfigWorkingCopyService().getConfig(); 
				Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if(!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
						trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				ConfigStatusObjectTable localObjects = configData.get().getData().getObjects();
				
				// The current object table is passed in so the preset can be built against objects
				// already present in the configuration.
				TelephonyStackPreset builtPreset = restoredTemplate.toTelephonyStackPreset(intPreset, localObjects,
					inModuleInfo.get().getInterfaces());
				
				// The builder starts from the existing objects, so buildObjects adds to the
				// configuration rather than replacing it.
				ConfigStatusObjectTable.Builder objectsBuilder = localObjects.newBuilder();
				
				TelephonyStackPreset.BuildObjectsResult r = builtPreset.buildObjects(inModuleInfo.get().getInterfaces(),
					objectsBuilder);
				
				JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				/// @TODO handle update flag?
				TelephonyStack telephonyStack = r.getTelephonyStack();
				// The response always holds the telephony stack first, followed by the SIP
				// registrar only when one was built.
				responseBuilder.add(TelephonyStackRest.toJson(telephonyStack));
				
				Optional<SipRegistrar> sipRegistrarStack = r.getSipRegistrarStack();
				if(sipRegistrarStack.isPresent()) {
					responseBuilder.add(SipRegistrarRest.toJson(sipRegistrarStack.get()));
				}
				
				ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
					.setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// The revision read together with the configuration is passed back, so the write
				// is tied to the state this request was based on.
				intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier),
					newConfig, Overwrite.nothing(), Optional.of(revision));
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(),
					trsMethod, trsOperation, responseBuilder.build());
				
				// setResult is reached only after the response was sent; every error path above
				// ends by throwing RestRequestCompletedException instead.
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend kept from the first call; it may still be null if the
				// request ended before the lookup.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			/**
			 * Sub-coroutines still running on halt are processed once more so they can notice the
			 * halt and wind down.
			 */
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if(intReceiveJsonObjectCoroutine != null) {
					intReceiveJsonObjectCoroutine.process();
				}
				if(intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}
		
		@Deprecated
		private final class GetIncomingManipulationsRequestCoroutine extends RestRequestCoroutine {
			private Backend<?, ?> intBackend;
			
			GetIncomingManipulationsRequestCoroutine(final WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/incomingManipulations/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
			}
			
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/incomingManipulations/get";
				
				if(intBackend == null) {
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
						isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				
				final Optional<AnynodeConfigSystemData> configData
					= intBackend.anynodeConfigWorkingCopyService().getConfig().getValue0(); 
				if(!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(),
						trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objectTable = configData.get().getData().getObjects();
				
				final TelephonyStack requestedNode = getNode(fixConnection, objectTable.telephonyStacks(), trsOperation);
				
				/// @TODO do some prechecks early? is it a sip node etc.
				Optional<CapiClientNode> capiClientNode = Optional.empty();
				// A CAPI client node is looked up only when the node is not a SIP node, so a SIP
				// node takes precedence.
				Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objectTable);
				if(!sipNode.isPresent()) {
					capiClientNode = NodeUtils.getCapiClientNodeBackendCapiClientNode(requestedNode, objectTable);
				}
				
				final Optional<CsObjectRecordName> rewriteTableIncomingName;
				if(sipNode.isPresent()) {
					rewriteTableIncomingName = sipNode.get().getConfig().getMap().getAddress()
						.getIncomingRewriteDomainName();
				} else if(capiClientNode.isPresent()) {
					rewriteTableIncomingName = capiClientNode.get().getConfig().getMapAddress()
						.getRewriteTableIncoming();
				} else {
					// A node of neither kind gets no rewrite domain name, which leads to the
					// default table below.
					rewriteTableIncomingName = Optional.empty();
				}
				final Optional<TelephonyRewriteDomain> rewriteDomain = objectTable.telephonyRewriteDomains()
					.get(rewriteTableIncomingName);
				final TelRewriteTable rewriteTableIncoming;
				if(rewriteDomain.isPresent()) {
					rewriteTableIncoming = rewriteDomain.get().getConfig().getRewriteTable();
				} else {
					// default config
					rewriteTableIncoming = TelRewriteTable.getDefaultInstance();
				}
				
				// Without the includeDefaults parameter, defaults are left out of the list.
				boolean includeDefaults = RestParameterUtils.getOptionalBool(fixConnection, "includeDefaults").orElse(false);
				JsonArray result = TelRewriteManipulationListRest.toJsonList(rewriteTableIncoming, includeDefaults);
				
				RestTraceUtils.completeOperationWithSuccess(isTrs, getClass(), trsMethod, trsOperation);
				// An empty list is answered as success with no body, not as an empty JSON array.
				if(result.isEmpty()) {
					 RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(),
						 trsMethod, trsOperation);
					 throw RestRequestCompletedException.newInstance();
				}
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(),
					trsMethod, trsOperation, result);
				
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
		}
		
		
		/**
		 * Reading needs only read access to configuration mode.
		 */
		private static final Permissions GET_PERMISSIONS
		= Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
		/**
		 * Adding a registrar changes the configuration, so read and write access is required.
		 */
		private static final Permissions POST_PERMISSIONS
			= Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).
			build();
	}
}
