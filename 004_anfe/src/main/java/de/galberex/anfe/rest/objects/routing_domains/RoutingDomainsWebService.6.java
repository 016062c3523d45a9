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
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		private static final Permissions DELETE_PERMISSIONS	= Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

		/** Modify source nodes modes */
		private enum ModifiySourceNodesMode {
			ADD,
			REMOVE,
			SET
		}

		//-------------
		// ATTRIBUTES
		//-------------
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		/** Removes the posted source node names from a routing domain in the anynode configuration working copy. */
		private final class RemoveSourceNodesRequestCoroutine extends RestRequestCoroutine {
			private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
			private PbJsonArray intReceivedJsonArray;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			RemoveSourceNodesRequestCoroutine(final WebServerConnection connection) {
				// The endpoint needs API access with read-write configuration mode, because it
				// changes the working copy.
				super(connection, Imp.this.isTrs, "/api/routingDomains/sourceNodes/remove", Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 2);
			}

			@Override
			protected boolean checkHalted() {
				return Imp.this.extHalt;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void processRequestImpl() throws PbException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/sourceNodes/remove";
				if (intReceiveJsonArrayCoroutine == null)
					intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
				
				// Each pass of the coroutine returns here until the whole JSON array has arrived;
				// state already gathered is kept in fields so a later pass resumes where the
				// earlier one stopped.
				if(! intReceiveJsonArrayCoroutine.process()) return;
				intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();

				// The backend is looked up only once per request; the entry is released right
				// away, while the backend itself is released in releaseRequestImpl.
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, this.getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						PbRcReferences.cleanupNullable(backendEntry);
					}
				}

				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null)
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					// Returns until exclusive access to the working copy is granted; the
					// sub-coroutine is then dropped so a halt does not process it again.
					if(! intAcquireExclusiveAccessCoroutine.process()) return;
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Set after acquisition so later passes skip the acquire step and go straight to
				// reading and writing the configuration.
				intExclusiveAccessAcquired = true;

				PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				// A missing working copy ends the request with a server error; throwing
				// RestRequestCompletedException stops further processing after the response is
				// sent.
				if (!configDataAndRevision.getValue0().isPresent()) {
					String reason = "Could not find local config.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				// Resolves the target routing domain from the request; the lookup is expected to
				// complete the response itself when the domain cannot be resolved.
				RoutingDomain oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
				final CsObjectRecordNameSet sourceNodeNames = CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);
				CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder = oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();
				// Names that are not in the routing domain are ignored by the set removal, and
				// duplicates in the request count once because both sides are name sets.
				sourceTelephonyStackNamesBuilder.removeAll(sourceNodeNames);

				RoutingDomainOptions routingDomainOptions = oldRoutingDomain.getConfig().newBuilder().setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build()).build();
				oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build();

				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				oldRoutingDomain.replaceIn(objectsBuilder);
				ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

				PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				PbRevision revision = configDataAndRevision.getValue1();
				AnynodeConfigSystemData setConfigData;
				try {
					// The revision read above is passed back so the write is tied to the
					// configuration state the removal was computed from, and PbOverwrite.nothing()
					// keeps the write from overwriting other data.
					setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
				} catch (PbException e) {
					isTrs.appendExceptionNotable(this.getClass(), trsMethod, e);
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, "Error while setting anynode configuration.");
					throw RestRequestCompletedException.newInstance(e);
				}
				
				// The response is built from the configuration returned by setConfig, not from the
				// locally built one, so the client sees the names actually stored.
				PbOptional<RoutingDomain> removedRoutingDomain = setConfigData.getData().getObjects().routingDomains().get(oldRoutingDomain.getName());
				if (!removedRoutingDomain.isPresent()) {
					String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				// The remaining source node names are returned; an empty array means the domain
				// has no source nodes left.
				final PbJsonArray response = CsObjectRecordNameSetRest.toJsonList(removedRoutingDomain.get().getConfig().getSourceTelephonyStackNames());
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation, response);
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
