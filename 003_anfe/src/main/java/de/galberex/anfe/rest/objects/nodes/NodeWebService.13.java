package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryListRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Asserts;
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
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {

    /**
     * Reading needs read access to configuration mode; the remove and set requests use
     * DELETE_PERMISSIONS, which needs read-write access.
     */
    private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
        .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
    private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;

    private final class RemoveNetworkPeerWhitelistRequestCoroutine extends
        RestRequestCoroutine {

      private int intRemoveIndex;
      private Optional<String> intRemoveHostname = Optional.empty();
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

      RemoveNetworkPeerWhitelistRequestCoroutine(WebServerConnection connection) {
        super(connection, Imp.this.isTrs,
            "/api/nodes/networkPeerWhitelist/remove", Imp.this.fixUserManagement,
            DELETE_PERMISSIONS, 0, 0);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws UnexpectedException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/networkPeerWhitelist/remove";

        intRemoveHostname = RestParameterUtils.getOptionalString(fixConnection, "hostname");
        intRemoveIndex = RestParameterUtils.getOptionalInt(fixConnection, "index").orElse(-1);
        // Index and hostname are both optional, but at least one is required; an index of 0 or
        // above takes precedence over the hostname, and a missing index is read as -1.
        if ((intRemoveIndex < 0) && (!intRemoveHostname.isPresent())) {
          // Argument mismatch: Neither index nor hostname is given
          String reason = "No filter argument given. Requires either index or hostname.";
          RestResponseUtils.completeWithBadParameter(fixConnection, isTrs,
              this.getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        if (intBackend == null) {
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
              fixBackendsService, isTrs, this.getClass(),
              trsMethod, trsOperation);
          // The backend is kept in a field and released in releaseRequestImpl, while the entry it
          // came from is released right away, even if getBackend throws.
          try {
            intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null) {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        // This method can run several times for one request: it returns early while a
        // sub-coroutine is not done and is entered again later, so every step up to here caches
        // its result in a field and is skipped on re-entry.
        if (!intExclusiveAccessAcquired) {
          if (intAcquireExclusiveAccessCoroutine == null) {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                    trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }
          // A false result means exclusive access is still pending; returning here lets the caller
          // resume this method later, with the backend and token already cached.
          if (!intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }
          // This call is made for its side effect only; its value is discarded, and any failure it
          // reports is raised here before the config is read.
          intAcquireExclusiveAccessCoroutine.getResult();
          // The coroutine is cleared once it is done, so the halt cleanup does not process a
          // finished coroutine again.
          intAcquireExclusiveAccessCoroutine = null;
        }
        // The flag is set only after the acquire coroutine has completed, so a re-entry after an
        // early return retries the acquisition instead of skipping it.
        intExclusiveAccessAcquired = true;

        Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
            .anynodeConfigWorkingCopyService().getConfig();
        Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent()) {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
            trsOperation);
        Optional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
        if (!sipStack.isPresent()) {
          throw UnexpectedException.newInstance("Invalid node for this request.");
        }

        Optional<CsObjectRecordName> inFilterName = sipStack.get().getConfig()
            .getTransportOptions().getNetworkPeerWhitelistName();
        // The lookup runs before the presence check below, so it is also made with an empty name;
        // an empty result is fine when no whitelist is attached.
        Optional<NetworkPeerWhitelist> inFilter = objects.networkPeerWhitelists().get(inFilterName);
        // A name that points to no existing whitelist is an error, but a stack with no name at all
        // falls through and gets a new whitelist.
        if (inFilterName.isPresent()) {
          if (!inFilter.isPresent()) {
            throw UnexpectedException.newInstance("This node does not have a network peer whitelist.");
          }
        }

        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // When no whitelist exists, a fresh one with a new UUID name is built; it is empty, so the
        // emptiness check below rejects the request, and the new stack link never reaches
        // setConfig.
        NetworkPeerWhitelist.Builder inFilterBuilder = inFilter
            .orElse(NetworkPeerWhitelist.newInstance(CsObjectRecordName.newUuidInstance()))
            .newBuilder();

        // If no in filter was attached to the SIP stack, we attach a newly generated in filter object.
        if (!inFilter.isPresent()) {
          inFilterBuilder.setComment(sipStack.get().getComment());

          SipStack newSipStack = sipStack.get().newBuilder()
              .setConfig(sipStack.get().getConfig().newBuilder()
                  .setTransportOptions(sipStack.get().getConfig()
                      .getTransportOptions().newBuilder()
                      .setNetworkPeerWhitelistName(inFilterBuilder.getName())
                      .build()).build()).build();
          newSipStack.replaceIn(objectsBuilder);
        }

        InFilterEntryList.Builder entriesBuilder = inFilterBuilder.getConfig().getEntries()
            .newBuilder();
        // An empty whitelist is rejected before removal, so an index or hostname is never looked
        // up in an empty list.
        if (entriesBuilder.isEmpty()) {
          throw UnexpectedException.newInstance("The requested whitelist is already empty.");
        }
        if (intRemoveIndex >= 0) {
          // The range of the index is not checked here; whatever entriesBuilder.remove does with
          // an index outside the list applies.
          entriesBuilder.remove(intRemoveIndex);
        } else {
          Asserts.assertPresent(intRemoveHostname, "intRemoveHostname");
          Optional<InFilterEntry> toBeRemoved = Optional.empty();
          // Matching compares the host's string form with the request text exactly; more than one
          // match is rejected rather than removing all or the first, so a removal by hostname
          // affects exactly one entry.
          for (InFilterEntry entry : entriesBuilder) {
            if (entry.getHost().toString().equals(intRemoveHostname.get())) {
              if (toBeRemoved.isPresent()) {
                throw UnexpectedException.newInstance("Multiple entries for hostname found. \"" + intRemoveHostname.get() + "\"");
              }
              toBeRemoved = Optional.of(entry);
            }
          }
          if (!toBeRemoved.isPresent()) {
            throw UnexpectedException.newInstance("Could not find entry by hostname: \"" + intRemoveHostname.get() + "\"");
          }
          entriesBuilder.remove(toBeRemoved.get());
        }

        inFilterBuilder.setConfig(inFilterBuilder.getConfig().newBuilder()
            .setEntries(entriesBuilder.build()).build());

        // The stack was replaced in objectsBuilder earlier when a whitelist was created, so both
        // objects are written together in the one setConfig below.
        objectsBuilder.replace(inFilterBuilder.build());

        ConfigStatusConfiguration newConfig =
            configDataAndRevision.getValue0().get().getData().newBuilder()
                .setObjects(objectsBuilder.build()).build();

        // These values have been fetched in the same scope before, no need to check them again.
        PbIdentifier systemIdentifier =
            configDataAndRevision.getValue0().get().getSystemIdentifier();
        Revision revision = configDataAndRevision.getValue1();

        // The revision read above is passed back, so the write is tied to the config version that
        // this change was computed from.
        AnynodeConfigSystemData setConfigData =
            intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                Optional.of(systemIdentifier), newConfig,
                Overwrite.nothing(), Optional.of(revision));

        ConfigStatusConfiguration config = setConfigData.getData();
        // Fetch the in filter for result processing.
        Optional<NetworkPeerWhitelist> removedInFilter = config.getObjects().networkPeerWhitelists()
            .get(inFilterBuilder.getName());

        if (!removedInFilter.isPresent()) {
          // in filter must be present, it has just been written.
          String reason = "Could not find updated network peer whitelist.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        JsonArray result = InFilterEntryListRest.toJsonList(removedInFilter.get().getConfig().
            getEntries());
        // An empty remaining list gives a success response with no body, not an empty JSON array.
        if (result.isEmpty()) {
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation);
        } else {
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
              result);
        }
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(intBackend);
        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        if (intAcquireExclusiveAccessCoroutine != null) {
          // If a halt comes during acquisition, the pending coroutine is processed once more
          // before the base cleanup runs.
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    private final class GetNetworkSecurityProfileNameRequestCoroutine extends RestRequestCoroutine {

      private Backend<?, ?> intBackend;

      GetNetworkSecurityProfileNameRequestCoroutine(WebServerConnection connection) {
        super(connection, Imp.this.isTrs, "/api/nodes/networkSecurityProfileName/get",
            Imp.this.fixUserManagement, Imp.GET_PERMISSIONS, 0, 0);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws UnexpectedException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/networkSecurityProfileName/get";

        if (intBackend == null) {
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
              isTrs, this.getClass(), trsMethod, trsOperation);
          try {
            intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
            .anynodeConfigWorkingCopyService().getConfig();
        Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent()) {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
            trsOperation);
        Optional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.
            getNetworkSecurityProfile(requestedNode, objects);
        // An empty result means the node has no network security profile; this is reported as an
        // unexpected error, not as a bad parameter.
        if (!networkSecurityProfile.isPresent()) {
          throw UnexpectedException.newInstance("Invalid node for this request.");
        }

        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation,
            networkSecurityProfile.get().getName().toString());
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(intBackend);
        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    private final class SetNetworkSecurityProfileNameRequestCoroutine extends RestRequestCoroutine {

      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;

      // Helper coroutines
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;
      private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;

      // Local Cache
      private CsObjectRecordName newNetworkControllerName;

      SetNetworkSecurityProfileNameRequestCoroutine(WebServerConnection connection) {
        super(connection, Imp.this.isTrs, "/api/nodes/networkSecurityProfileName/set",
            Imp.this.fixUserManagement, Imp.DELETE_PERMISSIONS, 0, 0);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws UnexpectedException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/networkSecurityProfileName/set";

        // Receive the new profile name from the request body
        if (intReceiveBodyCoroutine == null) {
          intReceiveBodyCoroutine = RestRequestUtils.ReceiveBodyCoroutine.newInstance(isTrs,
              trsOperation, isTask.asSignalable(), isTask.asAlertable(),
              fixConnection, Defaultable.getDefault(),
              intHalt);
        }
        if (!intReceiveBodyCoroutine.process()) {
          return;
        }
        // The parsed name is cached so that re-entering this method after waiting for the backend
        // access does not read the body a second time.
        if (newNetworkControllerName == null) {
          String newNetworkControllerNameStr =
              intReceiveBodyCoroutine.getResult().readUtf8String();
          Optional<CsObjectRecordName> optNewNetworkControllerName =
              CsObjectRecordName.fromString(newNetworkControllerNameStr);
          // A body that does not parse as an object id gets a bad-parameter response; whether that
          // id names an existing profile is not checked here.
          if (!optNewNetworkControllerName.isPresent()) {
            String reason =
                newNetworkControllerNameStr + " is not a valid object id";
            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, this.getClass(), trsMethod,
                trsOperation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
          newNetworkControllerName = optNewNetworkControllerName.get();
        }

        if (intBackend == null) {
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
              isTrs, this.getClass(), trsMethod, trsOperation);
          try {
            intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null) {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (!intExclusiveAccessAcquired) {
          if (intAcquireExclusiveAccessCoroutine == null) {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs,
                    trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }
          if (!intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }
          intAcquireExclusiveAccessCoroutine.getResult();
          intAcquireExclusiveAccessCoroutine = null;
        }
        intExclusiveAccessAcquired = true;

        Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend
            .anynodeConfigWorkingCopyService().getConfig();
        Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent()) {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, this.getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
            trsOperation);
        Optional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
        Optional<WebsocketStack> websocketStack = NodeUtils.getWebsocket(requestedNode, objects);

        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // A SIP transport takes precedence: the websocket stack is changed only when the node has
        // no SIP transport.
        if (sipStack.isPresent()) {
          SipStack newSipStack = sipStack.get().newBuilder()
              .setConfig(sipStack.get().getConfig().newBuilder()
                  .setTransportOptions(sipStack.get().getConfig()
                      .getTransportOptions().newBuilder()
                      .setNetworkSecurityProfileName(newNetworkControllerName)
                      .build()).build()).build();
          newSipStack.replaceIn(objectsBuilder);
        } else if (websocketStack.isPresent()) {
          WebsocketStack newWebsocketStack = websocketStack.get().newBuilder()
              .setConfig(websocketStack.get().getConfig().newBuilder()
                  .setNetworkSecurityProfileName(newNetworkControllerName).build()).build();
          newWebsocketStack.replaceIn(objectsBuilder);
        } else {
          throw UnexpectedException.newInstance("Invalid node for this request.");
        }

        ConfigStatusConfiguration newConfig =
            configDataAndRevision.getValue0().get().getData().newBuilder()
                .setObjects(objectsBuilder.build()).build();

        // These values have been fetched in the same scope before, no need to check them again.
        PbIdentifier systemIdentifier =
            configDataAndRevision.getValue0().get().getSystemIdentifier();
        Revision revision = configDataAndRevision.getValue1();

        // The result of setConfig is not used; the request succeeds with no body once the write
        // returns.
        intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
            Optional.of(systemIdentifier), newConfig,
            Overwrite.nothing(), Optional.of(revision));
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, this.getClass(), trsMethod, trsOperation);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(intBackend);
        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        if (intAcquireExclusiveAccessCoroutine != null) {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }
  }
}
