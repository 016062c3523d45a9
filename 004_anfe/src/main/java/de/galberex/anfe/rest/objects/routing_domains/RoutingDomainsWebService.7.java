package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.RoutingDomainTable;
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
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service task that edits the source telephony stack names of routing domains in the anynode
 * config working copy through REST requests.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

  /**
   * Holds the permissions, services and request coroutines. The coroutines read fixUserManagement,
   * fixBackendsService, isTrs, isTask, extHalt and intHalt from here.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
    /**
     * This is the same privilege set as DELETE_PERMISSIONS. It is kept separate so the REMOVE path
     * can pick its own constant.
     */
    private static final Permissions POST_PERMISSIONS =
        Permissions.getApiAccessInstance()
            .newBuilder()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .build();

    private static final Permissions DELETE_PERMISSIONS =
        Permissions.getApiAccessInstance()
            .newBuilder()
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .build();

    private final UserManagement fixUserManagement;

    private final BackendsService fixBackendsService;

    /**
     * Selects how the posted node IDs are combined with a domain's current source node list. It
     * also selects the URI path and the success message.
     */
    private enum ModifiySourceNodesMode {
      ADD,
      REMOVE,
      SET;
    }

    /**
     * Resumable request handler. processRequestImpl may return early and be called again. Each
     * step records its progress in the int* fields, so finished steps are skipped when it
     * re-enters.
     */
    private class ModifySourceNodesRequestCoroutineV0 extends RestRequestCoroutine {

      private final ModifiySourceNodesMode extMode;
      private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
      private PbJsonArray intReceivedJsonArray = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;


      public ModifySourceNodesRequestCoroutineV0(
          WebServerConnection connection, ModifiySourceNodesMode mode) {
        // The path and the two trailing numbers are chosen per mode. Only REMOVE uses
        // DELETE_PERMISSIONS and passes 2 where ADD and SET pass 1. These are arguments to super,
        // so mode is dereferenced here before the null check below.
        super(
            connection,
            isTrs,
            mode.equals(ModifiySourceNodesMode.ADD)
                ? "/api/routingDomains/sourceNodes/add"
                : mode.equals(ModifiySourceNodesMode.REMOVE)
                    ? "/api/routingDomains/sourceNodes/remove"
                    : mode.equals(ModifiySourceNodesMode.SET)
                        ? "/api/routingDomains/sourceNodes/set"
                        : "",
            fixUserManagement,
            mode.equals(ModifiySourceNodesMode.REMOVE) ? DELETE_PERMISSIONS : POST_PERMISSIONS,
            mode.equals(ModifiySourceNodesMode.ADD)
                ? 0
                : mode.equals(ModifiySourceNodesMode.REMOVE)
                    ? 0
                    : mode.equals(ModifiySourceNodesMode.SET) ? 0 : -1,
            mode.equals(ModifiySourceNodesMode.ADD)
                ? 1
                : mode.equals(ModifiySourceNodesMode.REMOVE)
                    ? 2
                    : mode.equals(ModifiySourceNodesMode.SET) ? 1 : -1);

        PbArguments.checkNotNull(mode, "mode");
        extMode = mode;
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";

        final String trsOperation = fixConnection.getUri() + "?version=0";

        // Created once and reused on re-entry, so a partly received body is not lost.
        if (intReceiveJsonArrayCoroutine == null) {
          intReceiveJsonArrayCoroutine =
              RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(
                  isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
        }

        // A false result means the body is not complete yet. The method returns and resumes on the
        // next call.
        if (!intReceiveJsonArrayCoroutine.process()) {
          return;
        }

        // The result is fetched only once. Later re-entries use the stored array.
        if (intReceivedJsonArray == null) {
          try {
            intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
          } catch (RestRequestCompletedException e) {
            throw e;
          } catch (PbException e) {
            final String reason = "No source node IDs detected.";
            RestResponseUtils.completeWithClientError(
                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
        }

        if (intBackend == null) {
          final BackendEntry<?> backendEntry =
              RestParameterUtils.getBackendEntry(
                  fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);

          // Only the backend is kept. The entry reference is always released here, and the backend
          // itself is released in releaseRequestImpl.
          try {
            intBackend = backendEntry.getBackend();
          } finally {
            PbRcReferences.cleanupNullable(backendEntry);
          }
        }

        if (intToken == null) {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        // The flag stops the lock from being acquired again on re-entry. The coroutine is cleared
        // once it is done, so cleanupSubCoroutinesOnHalt no longer drives it.
        if (!intExclusiveAccessAcquired) {

          if (intAcquireExclusiveAccessCoroutine == null) {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                    isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }

          if (!intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }

          // Called for its exceptions. A failed acquisition aborts the request here.
          intAcquireExclusiveAccessCoroutine.getResult();

          intAcquireExclusiveAccessCoroutine = null;
        }

        intExclusiveAccessAcquired = true;

        // The config and its revision are read together. The same revision is handed back to
        // setConfig.
        final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
            intBackend.anynodeConfigWorkingCopyService().getConfig();

        if (!configDataAndRevision.getValue0().isPresent()) {
          final String reason = "Could not find local config.";

          RestResponseUtils.completeWithServerError(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        // The domain may be named either by its record name or by its comment.
        final PbOptional<String> requestedDomainName =
            RestParameterUtils.getOptionalString(fixConnection, "routingDomain");

        if (!requestedDomainName.isPresent()) {
          final String message = "Missing parameter: \"routingDomain\".";

          // The response for the missing parameter is marked notable only while it is being
          // completed. The request then ends with a void result instead of throwing.
          isTrs.setNotable();

          RestResponseUtils.completeWithBadParameter(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, message);

          isTrs.delNotable();

          setResult(PbVoid.getInstance());

          return;
        }

        final String domainName = requestedDomainName.get();

        final RoutingDomainTable domainStacks = objects.routingDomains();

        // The lookup by record name comes first. Matching by comment is only a fallback when no
        // record has that name.
        PbOptional<RoutingDomain> domainRecord =
            domainStacks.get(CsObjectRecordName.fromString(domainName));

        if (!domainRecord.isPresent() && domainStacks.containsComment(domainName)) {
          for (final RoutingDomain domainStack : domainStacks) {
            if (domainStack.getComment().equals(domainName)) {
              // On a second domain with the same comment, the ambiguity is logged and the first
              // match is kept.
              if (domainRecord.isPresent()) {
                isTrs.append(
                    getClass(),
                    trsMethod,
                    "Ambiguous call made. Routing Domain \"" + domainName + "\" exists more than once.");

                break;
              }

              domainRecord = PbOptional.of(domainStack);
            }
          }
        }

        // Neither the record name nor the comment matched.
        if (!domainRecord.isPresent()) {
          final String reason = "No routing domain with name \"" + domainName + "\" found.";
          RestResponseUtils.completeWithBadParameter(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final RoutingDomain oldRoutingDomain = domainRecord.get();

        // An empty array gives an empty set. ADD and REMOVE then change nothing, and SET clears
        // the list.
        final CsObjectRecordNameSet sourceNodeNames =
            CsObjectRecordNameSetRest.fromJson(intReceivedJsonArray);

        // check whether the IDs send by the user actually exist in the backend
        if (extMode != ModifiySourceNodesMode.REMOVE) {
          for (final CsObjectRecordName sourceNodeName : sourceNodeNames) {
            if (objects.telephonyStacks().contains(sourceNodeName)) {
              continue;
            }

            final String reason = "No node by found by id: " + sourceNodeName.toString();
            RestResponseUtils.completeWithBadParameter(
                fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
        }

        // get builder for source node names list
        CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder =
            oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();

        // add / remove / set source node names from list
        switch (extMode) {
          // Duplicates collapse because the target is a set.
          case ADD:
            sourceTelephonyStackNamesBuilder.addAll(sourceNodeNames);
            break;

          // Names that are not in the list are ignored.
          case REMOVE:
            sourceTelephonyStackNamesBuilder.removeAll(sourceNodeNames);
            break;

          // The current list is discarded and the posted names replace it.
          case SET:
            sourceTelephonyStackNamesBuilder = sourceNodeNames.newBuilder();
            break;

          default:
            throw new PbUnimplementedEnumError(extMode);
        }

        // The old table is not modified. A new table is built with the edited domain swapped in.
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

        // rebuild routing domain with edited source node ids list
        final RoutingDomainOptions routingDomainOptions =
            oldRoutingDomain
                .getConfig()
                .newBuilder()
                .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
                .build();

        // The record name is unchanged, so the rebuilt domain takes the place of the old one.
        objectsBuilder
            .routingDomains()
            .replace(oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build());

        final ConfigStatusConfiguration newConfig =
            configData
                .get()
                .getData()
                .newBuilder()
                .setObjects(objectsBuilder.build())
                .build();

        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final PbRevision revision = configDataAndRevision.getValue1();

        // The token from the exclusive-access step and the revision that was read earlier are both
        // passed with the write.
        try {
          intBackend
              .anynodeConfigWorkingCopyService()
              .setConfig(
                  intToken,
                  PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));

          switch (extMode) {
            case ADD:
              RestResponseUtils.completeWithSuccess(
                  fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Added source nodes.");
              break;

            case REMOVE:
              RestResponseUtils.completeWithSuccess(
                  fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Removed source node.");
              break;

            case SET:
              RestResponseUtils.completeWithSuccess(
                  fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Set source nodes.");
              break;

            default:
              throw new PbUnimplementedEnumError(extMode);
          }
        } catch (PbException e) {
          isTrs.appendExceptionNotable(getClass(), trsMethod, e);

          RestResponseUtils.completeWithServerError(
              fixConnection,
              isTrs,
              getClass(),
              trsMethod,
              trsOperation,
              "Error while setting the configuration.");
          // The response has already been completed as a server error. The original exception is
          // wrapped as the cause.
          throw RestRequestCompletedException.newInstance(e);
        }

        // This is only reached after a success response was sent.
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        // Releases the backend taken from the entry, if one was obtained.
        PbRcReferences.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        // Each pending sub-coroutine is driven once more so it can observe the halt and finish.
        if (intReceiveJsonArrayCoroutine != null) {
          intReceiveJsonArrayCoroutine.process();
        }

        if (intAcquireExclusiveAccessCoroutine != null) {
          intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Removes a single source node. The node is given by the "nodeId" query parameter instead of a
     * JSON body, on the same path as the REMOVE mode above.
     */
    private class RemoveSourceNodesCoroutineV0 extends RestRequestCoroutine {
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;

      public RemoveSourceNodesCoroutineV0(WebServerConnection connection) {
        super(
            connection,
            isTrs,
            "/api/routingDomains/sourceNodes/remove",
            fixUserManagement,
            DELETE_PERMISSIONS,
            0,
            1);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";

        // Fixed string, where the coroutine above derives it from the connection URI.
        final String trsOperation = "/api/routingDomains/sourceNodes/remove?version=0";

        if (intBackend == null) {
          final BackendEntry<?> backendEntry =
              RestParameterUtils.getBackendEntry(
                  fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);

          try {
            intBackend = backendEntry.getBackend();
          } finally {
            PbRcReferences.cleanupNullable(backendEntry);
          }
        }

        if (intToken == null) {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        // Same resumable lock acquisition as in ModifySourceNodesRequestCoroutineV0.
        if (!intExclusiveAccessAcquired) {

          if (intAcquireExclusiveAccessCoroutine == null) {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                    isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }

          if (!intAcquireExclusiveAccessCoroutine.process()) {
            return;
          }

          intAcquireExclusiveAccessCoroutine.getResult();

          intAcquireExclusiveAccessCoroutine = null;
        }

        intExclusiveAccessAcquired = true;

        final PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
            intBackend.anynodeConfigWorkingCopyService().getConfig();

        if (!configDataAndRevision.getValue0().isPresent()) {
          final String reason = "Could not get anynode configuration.";

          RestResponseUtils.completeWithServerError(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        // The domain is looked up before nodeId is validated, so a bad domain is reported first.
        final RoutingDomain oldRoutingDomain =
            getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

        // An absent parameter and a string that is not a valid record name both give an empty
        // result.
        final PbOptional<CsObjectRecordName> sourceNodeName =
            CsObjectRecordName.fromString(
                RestParameterUtils.getOptionalString(fixConnection, "nodeId"));

        if (!sourceNodeName.isPresent()) {
          final String reason = "Invalid or missing parameter: \"nodeId\".";
          RestResponseUtils.completeWithBadParameter(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final CsObjectRecordNameSet.Builder sourceTelephonyStackNamesBuilder =
            oldRoutingDomain.getConfig().getSourceTelephonyStackNames().newBuilder();

        // The ID is not checked against existing telephony stacks. Removing an ID that is not in
        // the list leaves the list unchanged.
        sourceTelephonyStackNamesBuilder.remove(sourceNodeName.get());

        final ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();

        final RoutingDomainOptions routingDomainOptions =
            oldRoutingDomain
                .getConfig()
                .newBuilder()
                .setSourceTelephonyStackNames(sourceTelephonyStackNamesBuilder.build())
                .build();

        objectTableBuilder
            .routingDomains()
            .replace(oldRoutingDomain.newBuilder().setConfig(routingDomainOptions).build());

        final ConfigStatusConfiguration newConfig =
            configData
                .get()
                .getData()
                .newBuilder()
                .setObjects(objectTableBuilder.build())
                .build();

        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final PbRevision revision = configDataAndRevision.getValue1();

        try {
          intBackend
              .anynodeConfigWorkingCopyService()
              .setConfig(
                  intToken,
                  PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision));
        } catch (PbException e) {
          isTrs.appendExceptionNotable(getClass(), trsMethod, e);

          final String reason = "Error while setting anynode configuration.";
          RestResponseUtils.completeWithServerError(
              fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          // The server error response has already been sent. The cause is preserved for the
          // caller.
          throw RestRequestCompletedException.newInstance(e);
        }

        RestResponseUtils.completeWithSuccess(
            fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Removed source node.");

        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        PbRcReferences.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        // Only the lock coroutine can be pending, because this handler receives no body.
        if (intAcquireExclusiveAccessCoroutine != null) {
          intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }
  }
}
