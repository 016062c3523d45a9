package de.galberex.anfe.rest.objects.nodes;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Buffer;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Hosts the node-level REST handlers: reading and setting the TLS port of a node's SIP transport,
 * and reading and setting the FQDN of a node's Teams tenant.
 */
public final class NodeWebService extends AsyncHaltTaskTemplate {
  /**
   * Each handler is an inner coroutine that reads the halt flag, trace sink, task and services of
   * this object.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
    /*
     * Private final data fields.
     */
    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;

    /*
     * Private constants.
     */
    private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
        .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
        .build();

    /**
     * Write access to the configuration is required for both set operations; the get operation
     * needs only read access.
     */
    private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance()
        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
        .build();

    /**
     * Handles "/api/nodes/tlsPort/set". The body is the new port as decimal text, and the response
     * carries the TLS port as stored after the write.
     */
    private final class SetTlsPortRequestCoroutine extends RestRequestCoroutine {
      /*
       * Private data fields.
       */
      private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
      /**
       * Holds the received body once, so later resumptions do not ask the finished receive
       * coroutine for it again.
       */
      private Buffer intReceivedBody = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      /**
       * Becomes true once the exclusive working-copy access is held. It is checked before the
       * acquire coroutine so a resumed call does not acquire twice.
       */
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

      /**
       * Both trailing zeros are passed unchanged to the base request coroutine.
       */
      SetTlsPortRequestCoroutine(final WebServerConnection aConnection) {
        super(
            aConnection,
            NodeWebService.Imp.this.isTrs,
            "/api/nodes/tlsPort/set",
            NodeWebService.Imp.this.fixUserManagement,
            NodeWebService.Imp.PUT_PERMISSIONS,
            0,
            0);
      }

      @Override
      protected boolean checkHalted() {
        // Every request coroutine follows the halt flag of the owning service.
        return NodeWebService.Imp.this.extHalt;
      }

      /**
       * This may be entered many times. Each step caches its result in a field and returns early
       * while a sub-coroutine is still pending, so the steps before a pending one are not
       * repeated.
       */
      @Override
      protected void processRequestImpl() throws UnexpectedException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/tlsPort/set";

        if (this.intReceiveBodyCoroutine == null) {
          this.intReceiveBodyCoroutine = RestRequestUtils.ReceiveBodyCoroutine.newInstance(
              NodeWebService.Imp.this.isTrs,
              trsOperation,
              NodeWebService.Imp.this.isTask.asSignalable(),
              NodeWebService.Imp.this.isTask.asAlertable(),
              this.fixConnection,
              Defaultable.getDefault(),
              this.intHalt);
        }

        // A false result means the body has not fully arrived; the next call resumes here.
        if (!this.intReceiveBodyCoroutine.process()) {
          return;
        }

        if (this.intReceivedBody == null) {
          this.intReceivedBody = this.intReceiveBodyCoroutine.getResult();
        }

        // The backend is looked up only once, so a resumed call keeps the same backend.
        if (this.intBackend == null) {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
              this.fixConnection,
              NodeWebService.Imp.this.fixBackendsService,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);

          // The entry reference is released right after the backend is taken from it. The backend
          // itself is released in releaseRequestImpl.
          try {
            this.intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        if (this.intToken == null) {
          this.intToken = RestRequestUtils.getAnynodeConfigToken(
              NodeWebService.Imp.this.isTrs,
              this.fixConnection);
        }

        // The working copy must be held exclusively before it is read, so that the revision read
        // below still matches when the write is made.
        if (!this.intExclusiveAccessAcquired) {
          if (this.intAcquireExclusiveAccessCoroutine == null) {
            this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                NodeWebService.Imp.this.isTrs,
                trsMethod,
                NodeWebService.Imp.this.isTask.asSignalable(),
                this.fixConnection,
                this.intBackend,
                this.intToken,
                this.intHalt);
          }

          if (!this.intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }

          // This is called for its effect: a failed acquisition surfaces here instead of being
          // ignored. The coroutine is then cleared so a halt does not process it again.
          this.intAcquireExclusiveAccessCoroutine.getResult();
          this.intAcquireExclusiveAccessCoroutine = null;
        }
        this.intExclusiveAccessAcquired = true;

        // The config is read only after access is held; the revision returned with it guards the
        // write below.
        final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
        if (!configDataAndRevision.getValue0().isPresent()) {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
        // The node is resolved before the body is parsed, so an unknown node is reported ahead of
        // a bad port.
        final TelephonyStack requestedNode = NodeWebService.Imp.this.getNode(
            this.fixConnection,
            objects.telephonyStacks(),
            trsOperation);

        final String requestedPortString = this.intReceivedBody.readUtf8String();
        final int requestedPortInt;
        try {
          // Surrounding whitespace, such as a trailing newline, is tolerated. Text like "5061x" or
          // an empty body is answered with a bad-parameter response.
          requestedPortInt = Integer.parseInt(requestedPortString.trim());
        } catch (final NumberFormatException e) {
          final String reason = "Invalid paramter \"port\": " + requestedPortString;
          RestResponseUtils.completeWithBadParameter(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        // A number that parses but is not an acceptable port is rejected here with the same
        // message as unparsable text.
        final Optional<SipsnPort> requestedTlsPort = SipsnPort.fromInt(requestedPortInt);
        if (!requestedTlsPort.isPresent()) {
          final String reason = "Invalid paramter \"port\": " + requestedPortString;
          RestResponseUtils.completeWithBadParameter(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        // A node without a SIP transport is treated as an internal error, not as a bad request.
        final Optional<SipStack> sipStack = NodeUtils.getSipTransport(requestedNode, objects);
        if (!sipStack.isPresent()) {
          throw UnexpectedException.newInstance("No SIP Transport is referenced by this node.");
        }

        // The config objects are immutable, so the change is rebuilt outward: transport options,
        // then SIP options, then the SIP stack, then the object table, then the configuration.
        final SipTransportLayerOptions.Builder transportOptionsBuilder = sipStack.get().getConfig().getTransportOptions().newBuilder();
        transportOptionsBuilder.setTlsPort(requestedTlsPort.get());
        final SipOptions.Builder sipOptionsBuilder = sipStack.get().getConfig().newBuilder();
        sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        final SipStack newSipStack = sipStack.get().newBuilder().setConfig(sipOptionsBuilder.build()).build();
        // The stack is replaced under its existing name, so references to it from the node stay
        // valid.
        newSipStack.replaceIn(objectsBuilder);
        final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

        final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();

        // Passing the revision read earlier makes the write conditional on the working copy being
        // unchanged since that read. Only the given configuration is written, with no overwrite of
        // other data.
        final AnynodeConfigSystemData setConfigData = this.intBackend.anynodeConfigWorkingCopyService().setConfig(
            this.intToken,
            Optional.of(systemIdentifier),
            newConfig,
            Overwrite.nothing(),
            Optional.of(revision));

        final ConfigStatusConfiguration config = setConfigData.getData();
        // The stack is looked up again in the stored result, so the reply reflects what the
        // backend kept rather than what was requested.
        final Optional<SipStack> modifiedSipStack = config.getObjects().sipStacks().get(newSipStack.getName());

        if (!modifiedSipStack.isPresent()) {
          final String reason = "Could not find node on which TLS port was set.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        // If the stored stack has no explicit TLS port, the transport-layer default is reported
        // instead.
        final SipsnPort responsePort = modifiedSipStack.get().getConfig().getTransportOptions().getTlsPort().orDefault(SipTransportLayerOptions.getTlsPortDefault());
        RestResponseUtils.completeWithSuccess(
            this.fixConnection,
            NodeWebService.Imp.this.isTrs,
            this.getClass(),
            trsMethod,
            trsOperation,
            responsePort.toString());

        this.setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        // The backend may still be null if the request ended before it was looked up.
        References.cleanupNullable(this.intBackend);

        return super.releaseRequestImpl();
      }

      /**
       * Unfinished sub-coroutines are processed once more on halt so they can observe the halt and
       * release what they hold.
       */
      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        if (this.intReceiveBodyCoroutine != null) {
          this.intReceiveBodyCoroutine.process();
        }

        if (this.intAcquireExclusiveAccessCoroutine != null) {
          this.intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Handles "/api/nodes/tenants/fqdn/get". It only reads the working copy, so it needs neither a
     * body nor exclusive access.
     */
    private final class GetTenantFqdnRequestCoroutine extends RestRequestCoroutine {
      /*
       * Private data fields.
       */
      private Backend<?, ?> intBackend;

      GetTenantFqdnRequestCoroutine(final WebServerConnection aConnection) {
        super(
            aConnection,
            NodeWebService.Imp.this.isTrs,
            "/api/nodes/tenants/fqdn/get",
            NodeWebService.Imp.this.fixUserManagement,
            NodeWebService.Imp.GET_PERMISSIONS,
            0,
            0);
      }

      @Override
      protected boolean checkHalted() {
        return NodeWebService.Imp.this.extHalt;
      }

      @Override
      protected void processRequestImpl() throws UnexpectedException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/tenants/fqdn/get";

        if (this.intBackend == null) {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
              this.fixConnection,
              NodeWebService.Imp.this.fixBackendsService,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);

          try {
            this.intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        // The revision is ignored here because nothing is written back.
        final Optional<AnynodeConfigSystemData> configData = this.intBackend.anynodeConfigWorkingCopyService().getConfig().getValue0();
        if (!configData.isPresent()) {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        final TelephonyStack requestedNode = NodeWebService.Imp.this.getNode(
            this.fixConnection,
            objects.telephonyStacks(),
            trsOperation);

        final Optional<MsTeamsTenant> msTeamsTenant = NodeUtils.getMsTeamsTenantBackendMsTeamsTenant(requestedNode, objects);
        if (!msTeamsTenant.isPresent()) {
          // A node without a Teams tenant is treated as an internal error.
          throw UnexpectedException.newInstance("No tenants are referenced by this node.");
        }

        final Optional<TeamssnFqdn> fqdn = msTeamsTenant.get().getConfig().getFqdn();
        // An unset FQDN is answered with success and an empty body, not with an error.
        if (!fqdn.isPresent()) {
          RestResponseUtils.completeWithSuccess(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);
        } else {
          RestResponseUtils.completeWithSuccess(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              fqdn.get().toString());
        }

        this.setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(this.intBackend);

        return super.releaseRequestImpl();
      }
    }

    /**
     * Handles "/api/nodes/tenants/fqdn/set". It follows the same receive, acquire, read, modify
     * and conditional-write steps as the TLS port handler.
     */
    private final class SetTenantFqdnRequestCoroutine extends RestRequestCoroutine {
      /*
       * Private data fields.
       */
      private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
      private Buffer intReceivedBody = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

      SetTenantFqdnRequestCoroutine(final WebServerConnection aConnection) {
        super(
            aConnection,
            NodeWebService.Imp.this.isTrs,
            "/api/nodes/tenants/fqdn/set",
            NodeWebService.Imp.this.fixUserManagement,
            NodeWebService.Imp.PUT_PERMISSIONS,
            0,
            0);
      }

      @Override
      protected boolean checkHalted() {
        return NodeWebService.Imp.this.extHalt;
      }

      @Override
      protected void processRequestImpl() throws UnexpectedException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = "/api/nodes/tenants/fqdn/set";

        if (this.intReceiveBodyCoroutine == null) {
          this.intReceiveBodyCoroutine = RestRequestUtils.ReceiveBodyCoroutine.newInstance(
              NodeWebService.Imp.this.isTrs,
              trsOperation,
              NodeWebService.Imp.this.isTask.asSignalable(),
              NodeWebService.Imp.this.isTask.asAlertable(),
              this.fixConnection,
              Defaultable.getDefault(),
              this.intHalt);
        }

        if (!this.intReceiveBodyCoroutine.process()) {
          return;
        }

        if (this.intReceivedBody == null) {
          this.intReceivedBody = this.intReceiveBodyCoroutine.getResult();
        }

        if (this.intBackend == null) {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
              this.fixConnection,
              NodeWebService.Imp.this.fixBackendsService,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);

          try {
            this.intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }

        if (this.intToken == null) {
          this.intToken = RestRequestUtils.getAnynodeConfigToken(
              NodeWebService.Imp.this.isTrs,
              this.fixConnection);
        }

        // Access is acquired before the read so that the revision passed to setConfig stays valid.
        if (!this.intExclusiveAccessAcquired) {
          if (this.intAcquireExclusiveAccessCoroutine == null) {
            this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                NodeWebService.Imp.this.isTrs,
                trsMethod,
                NodeWebService.Imp.this.isTask.asSignalable(),
                this.fixConnection,
                this.intBackend,
                this.intToken,
                this.intHalt);
          }

          if (!this.intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }

          this.intAcquireExclusiveAccessCoroutine.getResult();
          this.intAcquireExclusiveAccessCoroutine = null;
        }
        this.intExclusiveAccessAcquired = true;

        final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
        if (!configDataAndRevision.getValue0().isPresent()) {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
        // The node is resolved before the FQDN is validated, so an unknown node is reported first.
        final TelephonyStack requestedNode = NodeWebService.Imp.this.getNode(
            this.fixConnection,
            objects.telephonyStacks(),
            trsOperation);

        final String requestedFqdnString = this.intReceivedBody.readUtf8String();
        // The body is not trimmed here, unlike the port. Whatever fromString rejects gets a
        // bad-parameter response.
        final Optional<TeamssnFqdn> requestedFqdn = TeamssnFqdn.fromString(requestedFqdnString);

        if (!requestedFqdn.isPresent()) {
          final String reason = "Invalid paramter \"fqdn\": " + requestedFqdnString;
          RestResponseUtils.completeWithBadParameter(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final Optional<MsTeamsTenant> msTeamsTenant = NodeUtils.getMsTeamsTenantBackendMsTeamsTenant(requestedNode, objects);
        if (!msTeamsTenant.isPresent()) {
          throw UnexpectedException.newInstance("No tenants are referenced by this Node.");
        }

        final MsTeamsTenantOptions.Builder tenantOptionsBuilder = msTeamsTenant.get().getConfig().newBuilder();
        // The whole Optional is passed on. This point is reached only when it is present, so the
        // FQDN is always set and never cleared.
        tenantOptionsBuilder.setFqdn(requestedFqdn);
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        final MsTeamsTenant newMsTeamsTenant = msTeamsTenant.get().newBuilder().setConfig(tenantOptionsBuilder.build()).build();
        // The tenant is replaced under its existing name, keeping the node's reference to it
        // intact.
        newMsTeamsTenant.replaceIn(objectsBuilder);
        final ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

        final PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();

        // The write is conditional on the revision read under exclusive access.
        final AnynodeConfigSystemData setConfigData = this.intBackend.anynodeConfigWorkingCopyService().setConfig(
            this.intToken,
            Optional.of(systemIdentifier),
            newConfig,
            Overwrite.nothing(),
            Optional.of(revision));

        // The tenant is read back from the stored result, so the reply shows the FQDN the backend
        // actually kept.
        final Optional<MsTeamsTenant> modifiedMsTeamsTenant = setConfigData.getData().getObjects().msTeamsTenants().get(newMsTeamsTenant.getName());

        if (!modifiedMsTeamsTenant.isPresent()) {
          final String reason = "Could not find tenant with newly set FQDN.";
          RestResponseUtils.completeWithServerError(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        final Optional<TeamssnFqdn> response = modifiedMsTeamsTenant.get().getConfig().getFqdn();

        // An empty FQDN after the write is answered with success and an empty body.
        if (!response.isPresent()) {
          RestResponseUtils.completeWithSuccess(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation);
        } else {
          RestResponseUtils.completeWithSuccess(
              this.fixConnection,
              NodeWebService.Imp.this.isTrs,
              this.getClass(),
              trsMethod,
              trsOperation,
              response.get().toString());
        }

        this.setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(this.intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        // Pending sub-coroutines get one more step on halt so they can release their resources.
        if (this.intReceiveBodyCoroutine != null) {
          this.intReceiveBodyCoroutine.process();
        }

        if (this.intAcquireExclusiveAccessCoroutine != null) {
          this.intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }
  }
}
