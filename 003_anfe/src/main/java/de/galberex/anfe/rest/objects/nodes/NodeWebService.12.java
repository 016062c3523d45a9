package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryListRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(
				ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
		private final class SetNetworkPeerWhitelistRequestCoroutine extends de.galberex.anfe.rest.RestRequestCoroutine {
			private de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
			private JsonArray intReceivedJsonArray = null;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			SetNetworkPeerWhitelistRequestCoroutine(WebServerConnection connection) {
				super(connection,
						Imp.this.isTrs, "/api/nodes/networkPeerWhitelist/set",
						Imp.this.fixUserManagement, Imp.PUT_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return Imp.this.extHalt;
			}

			/**
			 * Replaces the entries of the node's network peer whitelist with the received ones and
			 * responds with the resulting entries. Returns early while a sub-coroutine is still waiting.
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/networkPeerWhitelist/set";
				// This method is re-entered until it finishes. Each step keeps its progress in a
				// field and is skipped once that field is set, so a resumed call picks up at the
				// first unfinished step.
				if (intReceiveJsonArrayCoroutine == null) {
					intReceiveJsonArrayCoroutine = de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(Imp.this.isTrs, trsOperation,
							Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), fixConnection, Defaultable.getDefault(),
							intHalt);
				}
				// The coroutine is not done yet, so return now. Processing resumes here on the
				// next call.
				if (!intReceiveJsonArrayCoroutine.process()) return;
				if (intReceivedJsonArray == null) {
					intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
				}
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = de.galberex.anfe.rest.RestParameterUtils.getBackendEntry(
							fixConnection, fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						// The backend is read from the entry, then the entry's reference is
						// released at once. The backend itself stays held in intBackend until
						// releaseRequestImpl.
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) intToken = de.galberex.anfe.rest.RestRequestUtils.getAnynodeConfigToken(
						Imp.this.isTrs, fixConnection);
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine =
								de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
										Imp.this.isTrs, trsMethod,
										Imp.this.isTask.asSignalable(), fixConnection,
										intBackend, intToken, intHalt);
					}
					// Exclusive access to the working copy is still pending, so return and retry
					// on the next call. Nothing below may run without it.
					if (!intAcquireExclusiveAccessCoroutine.process()) return;
					intAcquireExclusiveAccessCoroutine.getResult();
					// Cleared once finished so cleanupSubCoroutinesOnHalt does not process a
					// completed coroutine again.
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Set only after acquisition succeeded, so later re-entries do not start a second
				// acquisition.
				intExclusiveAccessAcquired = true;
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService().getConfig();
				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					// The error response is already sent. The exception only stops further
					// processing of this request.
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				final TelephonyStack requestedNode = Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				final Optional<SipStack> referencedSipStack = NodeUtils.getSipTransport(requestedNode, objects);
				if (!referencedSipStack.isPresent()) {
					// No response is sent here. The exception is left to the caller to handle.
					throw UnexpectedException.newInstance("Invalid node for this request.");
				}
				final Optional<CsObjectRecordName> inFilterName = referencedSipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName();
				final Optional<NetworkPeerWhitelist> lookupInFilter = objects.networkPeerWhitelists().get(inFilterName);
				// A name that is set but does not resolve is a server error. A missing name is not
				// an error: a new whitelist is created below.
				if (inFilterName.isPresent() && !lookupInFilter.isPresent()) {
					final String reason = "Could not find node's network peer whitelist even though it should be there.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// orElse evaluates its argument in every case, so a UUID-named instance is built
				// even when an existing whitelist is found. It is only used when none exists.
				final NetworkPeerWhitelist.Builder inFilterBuilder = lookupInFilter.orElse(
						NetworkPeerWhitelist.newInstance(
								CsObjectRecordName.newUuidInstance()))
						.newBuilder();
				final ConfigStatusConfiguration.Builder newConfigBuilder = configData.get().getData().newBuilder();
				final ConfigStatusObjectTable.Builder objectsBuilder = newConfigBuilder.getObjects().newBuilder();
				// A newly created whitelist is given the SIP stack's comment. The stack is
				// rewritten to reference it by name, so both changes are stored together.
				if (!lookupInFilter.isPresent()) {
					inFilterBuilder.setComment(referencedSipStack.get().getComment());
					final SipStack newSipStack = referencedSipStack.get().newBuilder()
							.setConfig(referencedSipStack.get().getConfig().newBuilder()
									.setTransportOptions(referencedSipStack.get().getConfig().getTransportOptions().newBuilder()
											.setNetworkPeerWhitelistName(inFilterBuilder.getName())
											.build())
									.build())
							.build();
					newSipStack.replaceIn(objectsBuilder);
				}
				// Replaces all entries with the received list; existing entries are dropped. An
				// empty array leaves the whitelist with no entries.
				final InFilterEntryList networkPeerWhitelist = InFilterEntryListRest.fromJson(intReceivedJsonArray);
				final NetworkPeerWhitelist newInFilter = inFilterBuilder
						.setConfig(inFilterBuilder.getConfig().newBuilder()
								.setEntries(networkPeerWhitelist)
								.build()
						)
						.build();
				objectsBuilder.replace(newInFilter);
				final ConfigStatusConfiguration newConfig = newConfigBuilder.setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// The revision read above goes back with the write, tying this update to the
				// configuration that was read. Overwrite.nothing() is passed so no overwrite is
				// requested.
				final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
						intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
				final ConfigStatusConfiguration config = setConfigData.getData();
				// The response comes from the configuration as stored, not from the locally built
				// object. A stored whitelist missing under its name is reported as a server error.
				final Optional<NetworkPeerWhitelist> modifiedInFilter = config.getObjects().networkPeerWhitelists().get(newInFilter.getName());
				if (!modifiedInFilter.isPresent()) {
					final String reason = "Could not find updated network peer whitelist.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final JsonArray result = InFilterEntryListRest.toJsonList(modifiedInFilter.get().getConfig().getEntries());
				de.galberex.anfe.rest.RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation,
						result);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend held since the first step. cleanupNullable covers requests
				// that ended before a backend was obtained.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// On halt, unfinished sub-coroutines are processed once more so they can observe
				// intHalt and wind down before the base cleanup runs.
				if (intReceiveJsonArrayCoroutine != null) intReceiveJsonArrayCoroutine.process();
				if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/* Adds the received network peer whitelist entries and then returns the whole set */
		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(
				ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
		private final class AddNetworkPeerWhitelistRequestCoroutine extends de.galberex.anfe.rest.RestRequestCoroutine {
			private de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
			private JsonArray intReceivedJsonArray;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			AddNetworkPeerWhitelistRequestCoroutine(WebServerConnection connection) {
				super(connection,
						Imp.this.isTrs, "/api/nodes/networkPeerWhitelist/add",
						Imp.this.fixUserManagement, Imp.POST_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return Imp.this.extHalt;
			}

			/**
			 * Adds the received entries to the node's network peer whitelist and responds with the
			 * resulting entries. Returns early while a sub-coroutine is still waiting.
			 */
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/networkPeerWhitelist/add";
				if (intReceiveJsonArrayCoroutine == null) {
					intReceiveJsonArrayCoroutine = de.galberex.anfe.rest.RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(Imp.this.isTrs, trsOperation,
							Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), fixConnection, Defaultable.getDefault(),
							intHalt);
				}
				// The coroutine is not done yet, so return now. Processing resumes here on the
				// next call.
				if (!intReceiveJsonArrayCoroutine.process()) return;
				if (intReceivedJsonArray == null) {
					intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
				}
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = de.galberex.anfe.rest.RestParameterUtils.getBackendEntry(
							fixConnection, fixBackendsService, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						// Releases the entry's reference right away. The backend stays held in
						// intBackend until releaseRequestImpl.
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) intToken = de.galberex.anfe.rest.RestRequestUtils.getAnynodeConfigToken(
						Imp.this.isTrs, fixConnection);
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine =
								de.galberex.anfe.rest.RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
										Imp.this.isTrs, trsMethod,
										Imp.this.isTask.asSignalable(), fixConnection,
										intBackend, intToken, intHalt);
					}
					// Exclusive access is still pending, so return and retry on the next call.
					if (!intAcquireExclusiveAccessCoroutine.process()) return;
					intAcquireExclusiveAccessCoroutine.getResult();
					// Cleared once finished so cleanupSubCoroutinesOnHalt does not process a
					// completed coroutine again.
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Set only after acquisition, so re-entries skip it.
				intExclusiveAccessAcquired = true;
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService().getConfig();
				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				final TelephonyStack requestedNode = Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				final Optional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
				if (!sipStack.isPresent()) {
					throw UnexpectedException.newInstance("Invalid node for this request.");
				}
				final Optional<CsObjectRecordName> inFilterName = sipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName();
				final Optional<NetworkPeerWhitelist> inFilter = objects.networkPeerWhitelists().get(inFilterName);
				// A name that is set but does not resolve is a server error. A missing name leads
				// to creating a new whitelist below.
				if (inFilterName.isPresent() && !inFilter.isPresent()) {
					final String reason = "Could not find node's network peer whitelist even though it should be there.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// orElse builds the UUID-named instance eagerly. It is used only when the stack
				// has no whitelist yet.
				final NetworkPeerWhitelist.Builder inFilterBuilder = inFilter.orElse(
						NetworkPeerWhitelist.newInstance(
								CsObjectRecordName.newUuidInstance()))
						.newBuilder();
				final ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();
				// A new whitelist takes the SIP stack's comment, and the stack is rewritten to
				// reference it by name in the same update.
				if (!inFilter.isPresent()) {
					inFilterBuilder.setComment(sipStack.get().getComment());
					final SipStack newSipStack = sipStack.get().newBuilder()
							.setConfig(sipStack.get().getConfig().newBuilder()
									.setTransportOptions(sipStack.get().getConfig().getTransportOptions().newBuilder()
											.setNetworkPeerWhitelistName(inFilterBuilder.getName())
											.build())
									.build())
							.build();
					newSipStack.replaceIn(objectsBuilder);
				}
				// Unlike set, the received entries are combined with the existing ones. For a new
				// whitelist the existing list is that of a fresh instance.
				final InFilterEntryList networkPeerWhitelist = InFilterEntryListRest.copyWithJson(
						inFilterBuilder.getConfig().getEntries(), intReceivedJsonArray);
				final NetworkPeerWhitelist newInFilter = inFilterBuilder
						.setConfig(inFilterBuilder.getConfig().newBuilder()
								.setEntries(networkPeerWhitelist)
								.build()
						)
						.build();
				newInFilter.replaceIn(objectsBuilder);
				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
						.setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// Writes with the revision that was read and with Overwrite.nothing().
				final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
						intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
				final ConfigStatusConfiguration config = setConfigData.getData();
				// The response reflects the stored configuration, looked up by the whitelist's
				// name.
				final Optional<NetworkPeerWhitelist> addedInFilter = config.getObjects().networkPeerWhitelists().get(newInFilter.getName());
				if (!addedInFilter.isPresent()) {
					final String reason = "Could not find updated network peer whitelist.";
					de.galberex.anfe.rest.RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final JsonArray result = InFilterEntryListRest.toJsonList(addedInFilter.get().getConfig().getEntries());
				de.galberex.anfe.rest.RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, this.getClass(), trsMethod, trsOperation,
						result);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend held since the first step, if one was obtained.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// On halt, pending sub-coroutines are processed once more so they can react to
				// intHalt before the base cleanup.
				if (intReceiveJsonArrayCoroutine != null) intReceiveJsonArrayCoroutine.process();
				if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}
	}
}
