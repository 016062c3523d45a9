package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service for the source telephony stack names of a routing domain: get reads them, add merges
 * names into them and set replaces them, each writing through the backend's anynode config working
 * copy.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		private static final Permissions GET_PERMISSIONS		= Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
		private static final Permissions PUT_PERMISSIONS	= Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
		/**
		 * Add and set both need read-write configuration access; get needs read access only.
		 */
		private static final Permissions POST_PERMISSIONS		= Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;


		private final class GetSourceNodesRequestCoroutine extends RestRequestCoroutine {
			GetSourceNodesRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/sourceNodes/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod		= "processRequestImpl";
				final String trsOperation	= "/api/routingDomains/sourceNodes/get";

				final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
				try {
					final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
					final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
					if(!configData.isPresent()) {
						final String reason = "Could not get anynode configuration.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}

					final ConfigStatusObjectTable objects		= configData.get().getData().getObjects();
					// getRoutingDomain is expected to complete the response itself and throw when
					// no domain can be resolved, so no presence check follows.
					final RoutingDomain routingDomain			= getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
					final PbJsonArray response					= CsObjectRecordNameSetRest.toJsonList(routingDomain.getConfig().getSourceTelephonyStackNames());

					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);

					setResult();
				} finally {
					// Runs on every exit, including the RestRequestCompletedException thrown
					// above, so the backend entry reference is never leaked.
					PbRcReferences.cleanupNullable(backendEntry);
				}
			}
		}

		private final class AddSourceNodesRequestCoroutine extends RestRequestCoroutine {
			AddSourceNodesRequestCoroutine(WebServerConnection connection) {
				// Takes the same trailing 0, 1 arguments as the set endpoint, while the read-only
				// get uses 0, 0.
				super(connection, isTrs, "/api/routingDomains/sourceNodes/add", fixUserManagement, POST_PERMISSIONS, 0, 1);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine	= null;
			private PbJsonArray intReceivedJsonArray						= null;
			private Backend<?, ?> intBackend								= null;
			private ExclusiveAccessToken intToken							= null;
			private boolean intExclusiveAccessAcquired						= false;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine	= null;

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod		= "processRequestImpl";
				final String trsOperation	= "/api/routingDomains/sourceNodes/add";

				/* Receive JSON (array of strings of source nodes to add) */
				if(intReceiveJsonArrayCoroutine == null)
					intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				// The request runs as a coroutine: process() returns false while the body is still
				// arriving, and the method returns to be called again later. Every step before
				// this point must therefore be repeatable, which is why each one is guarded by a
				// null check on its field.
				if(!intReceiveJsonArrayCoroutine.process())
					return;
				// The received array is cached so a later resumption of this method does not ask
				// the finished sub-coroutine for its result again.
				if(intReceivedJsonArray == null)
					intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

				// The backend is fetched once and kept for the whole request; the entry reference
				// is dropped right away, and releaseRequestImpl cleans up intBackend itself.
				if(intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						PbRcReferences.cleanupNullable(backendEntry);
					}
				}

				if(intToken == null)
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

				/* Acquire exclusive access to config */
				if(!intExclusiveAccessAcquired) {
					if(intAcquireExclusiveAccessCoroutine == null)
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					// Waits without blocking until the working copy can be locked with intToken; a
					// false return means try again on the next resumption.
					if(!intAcquireExclusiveAccessCoroutine.process())
						return;
					intAcquireExclusiveAccessCoroutine.getResult();
					// Cleared so cleanupSubCoroutinesOnHalt does not drive an acquire coroutine
					// that has already finished.
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Set after the branch so a resumed run never starts a second acquire once the
				// lock is held; releasing it is left to the base class or token, not to this
				// method.
				intExclusiveAccessAcquired = true;

				final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				if(!configDataAndRevision.getValue0().isPresent()) {
					final String reason = "Could not find local config.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final PbOptional<AnynodeConfigSystemData> configData	= configDataAndRevision.getValue0();
				final ConfigStatusObjectTable objects						= configData.get().getData().getObjects();
				RoutingDomain oldRoutingDomain						= getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
				final CsObjectRecordNameSet sourceNodeNames					= CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

				// Names that are not existing telephony stacks are only logged, not rejected; they
				// are still added to the set below.
				for(final CsObjectRecordName sourceNodeName : sourceNodeNames) {
					if(objects.telephonyStacks().contains(sourceNodeName))
						continue;
					isTrs.appendFmt(getClass(), trsMethod, "Tried to add source node that does not exist: %s", sourceNodeName.toString());
				}

				// Starts from the domain's current source set, so this is a union: names already
				// present stay and duplicates collapse in the set.
				final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder		= oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
				sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
				final RoutingDomainOptions routingDomainOptions						= oldRoutingDomain.getConfig().newBuilder()
																					.setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
																					.build();
				oldRoutingDomain															= oldRoutingDomain.newBuilder()
																					.setConfig(routingDomainOptions)
																					.build();

				// replaceIn swaps in the rebuilt domain under its existing name, leaving all other
				// objects untouched.
				final ConfigStatusObjectTable.Builder intObjectsBuilder				= objects.newBuilder();
				oldRoutingDomain.replaceIn(intObjectsBuilder);

				final ConfigStatusConfiguration newConfig		= configData.get().getData().newBuilder()
																					.setObjects(intObjectsBuilder.build())
																					.build();
				final PbIdentifier systemIdentifier				= configData.get().getSystemIdentifier();
				final PbRevision revision						= configDataAndRevision.getValue1();
				final AnynodeConfigSystemData setConfigData;
				try {
					// Passing the revision read above makes the write conditional on the working
					// copy being unchanged since the read; a conflicting write raises PbException
					// and ends in a server error.
					setConfigData	= intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
				} catch(final PbException e) {
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
					throw RestRequestCompletedException.newInstance(e);
				}

				// The reply is built from the config that was actually stored, not from the local
				// copy, so it shows whatever the backend kept.
				final PbOptional<RoutingDomain> newRoutingDomain	= setConfigData.getData().getObjects().routingDomains().get(oldRoutingDomain.getName());
				if(newRoutingDomain.isPresent() == false) {
					final String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final PbJsonArray response	= CsObjectRecordNameSetRest.toJsonList(newRoutingDomain.get().getConfig().getSourceTelephonyStackNames());
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Frees the backend reference held across resumptions, whether the request
				// succeeded or failed.
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// On halt, any sub-coroutine still in progress is driven once more so it can
				// notice the halt and release what it holds.
				if(intReceiveJsonArrayCoroutine != null)
					intReceiveJsonArrayCoroutine.process();
				if(intAcquireExclusiveAccessCoroutine != null)
					intAcquireExclusiveAccessCoroutine.process();

				super.cleanupSubCoroutinesOnHalt();
			}
		}

		private final class SetSourceNodesRequestCoroutine extends RestRequestCoroutine {
			SetSourceNodesRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/sourceNodes/set", fixUserManagement, PUT_PERMISSIONS, 0, 1);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine	= null;
			private PbJsonArray intReceivedJsonArray						= null;
			private Backend<?, ?> intBackend								= null;
			private ExclusiveAccessToken intToken							= null;
			private boolean intExclusiveAccessAcquired						= false;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine	= null;

			@Override
			protected void processRequestImpl() throws PbException {
				final String trsMethod		= "processRequestImpl";
				final String trsOperation	= "/api/routingDomains/sourceNodes/set";

				/* Receive JSON (array of strings of source nodes to set) */
				if(intReceiveJsonArrayCoroutine == null)
					intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				if(!intReceiveJsonArrayCoroutine.process())
					return;
				if(intReceivedJsonArray == null)
					intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

				if(intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						PbRcReferences.cleanupNullable(backendEntry);
					}
				}

				if(intToken == null)
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);

				/* Acquire exclusive access to config */
				if(!intExclusiveAccessAcquired) {
					if(intAcquireExclusiveAccessCoroutine == null)
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					if(!intAcquireExclusiveAccessCoroutine.process())
						return;
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				intExclusiveAccessAcquired = true;

				final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				if(!configDataAndRevision.getValue0().isPresent()) {
					final String reason = "Could not find local config.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final PbOptional<AnynodeConfigSystemData> configData	= configDataAndRevision.getValue0();
				final ConfigStatusObjectTable objects						= configData.get().getData().getObjects();
				RoutingDomain oldRoutingDomain						= getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
				final CsObjectRecordNameSet sourceNodeNames					= CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

				// As in add, unknown names are only logged, here as notable, and still stored.
				for(final CsObjectRecordName sourceNodeName : sourceNodeNames) {
					if(objects.telephonyStacks().contains(sourceNodeName))
						continue;
					isTrs.appendFmtNotable(getClass(), trsMethod, "Tried to add source node that does not exist: %s", sourceNodeName.toString());
				}

				// Unlike add, this starts from an empty set, so the request body fully replaces
				// the source list; an empty array clears it.
				final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder		= CsObjectRecordNameSet.Builder.newInstance();
				sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
				final RoutingDomainOptions routingDomainOptions						= oldRoutingDomain.getConfig().newBuilder()
																					.setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
																					.build();
				oldRoutingDomain															= oldRoutingDomain.newBuilder()
																					.setConfig(routingDomainOptions)
																					.build();

				final ConfigStatusObjectTable.Builder objectsBuilder				= objects.newBuilder();
				oldRoutingDomain.replaceIn(objectsBuilder);

				final ConfigStatusConfiguration newConfig		= configData.get().getData().newBuilder()
																					.setObjects(objectsBuilder.build())
																					.build();
				final PbIdentifier systemIdentifier				= configData.get().getSystemIdentifier();
				final PbRevision revision						= configDataAndRevision.getValue1();
				final AnynodeConfigSystemData setConfigData;
				try {
					setConfigData	= intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
				} catch(final PbException e) {
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
					throw RestRequestCompletedException.newInstance(e);
				}

				final PbOptional<RoutingDomain> newRoutingDomain	= setConfigData.getData().getObjects().routingDomains().get(oldRoutingDomain.getName());
				if(newRoutingDomain.isPresent() == false) {
					final String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final PbJsonArray response	= CsObjectRecordNameSetRest.toJsonList(newRoutingDomain.get().getConfig().getSourceTelephonyStackNames());
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if(intReceiveJsonArrayCoroutine != null)
					intReceiveJsonArrayCoroutine.process();
				if(intAcquireExclusiveAccessCoroutine != null)
					intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}

	}
}
