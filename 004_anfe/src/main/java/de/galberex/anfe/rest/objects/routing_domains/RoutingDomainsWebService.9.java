package de.galberex.anfe.rest.objects.routing_domains;

import com.google.common.collect.ImmutableSet;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.telrt.TelrtFlag;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service for the routing domain REST requests. Each request runs as a coroutine that can
 * return early and be processed again later, so any state that must survive between steps is kept
 * in fields rather than in locals.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate
{
  /**
   * Holds the permissions and the services shared by all request coroutines of this web service.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp
  {
    /** Permissions necessary for GET operations. */
    private static final Permissions GET_PERMISSIONS =
        Permissions.getApiAccessInstance().newBuilder()
                   .setConfigurationMode(
                       ReadWriteAccessPrivilege.READ_ACCESS)
                   .build();

    /** Permissions necessary for PUT operations. */
    private static final Permissions PUT_PERMISSIONS =
        Permissions.getApiAccessInstance().newBuilder()
                   .setConfigurationMode(
                       ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                   .build();

    /** Permissions necessary for POST operations. */
    private static final Permissions POST_PERMISSIONS =
        Permissions.getApiAccessInstance().newBuilder()
                   .setConfigurationMode(
                       ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                   .build();

    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;

    // *********************************************************************************************

    /**
     * Processes the "/api/routingDomains/routeInMaintenance/enable" request.
     */
    private final class EnableRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * These fields persist across repeated calls to processRequestImpl. Each step below runs
       * only while its field is still unset, so resuming the coroutine after an early return does
       * not repeat work that already finished.
       */
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;

      EnableRouteInMaintenanceRequestCoroutine(WebServerConnection connection)
      {
        // The POST endpoints pass 0 and 0 as the last two arguments, while the GET and SET route
        // endpoints pass 0 and 1. The GET endpoint below handles exactly versions 0 and 1.
        super(connection,
              isTrs,
              "/api/routingDomains/routeInMaintenance/enable",
              fixUserManagement,
              POST_PERMISSIONS,
              0,
              0);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException
      {
        String trsMethod = "processRequestImpl";
        String trsOperation = "/api/routingDomains/routeInMaintenance/enable";

        // The backend is fetched once and kept in intBackend until releaseRequestImpl. The entry
        // itself is released right away in the finally block, even if getBackend throws.
        if(intBackend == null)
        {
          /* ** Create a backend entry for the parameters. ** */
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                            fixBackendsService,
                                                                            isTrs,
                                                                            getClass(),
                                                                            trsMethod,
                                                                            trsOperation);
          /* ** Get the backend from the entry. ** */
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            PbRcReferences.cleanup(backendEntry);
          }
        }

        if(intToken == null)
        {
          /* ** Get the token to access anynode configuration. ** */
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        // While exclusive access is pending, process() returns false and this method returns
        // early. The next call resumes here. The earlier steps are skipped because their fields
        // are already set.
        if(intExclusiveAccessAcquired == false)
        {
          /* ** Create the coroutine to acquire exclusive access. ** */
          if(intAcquireExclusiveAccessCoroutine == null)
          {
            // The sub-coroutine is created only once, so its progress is kept between calls.
            // Creating a new one on each pass would restart the acquisition.
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs,
                                             trsOperation,
                                             isTask.asSignalable(),
                                             fixConnection,
                                             intBackend,
                                             intToken,
                                             intHalt);
          }

          /* ** Try to acquire exclusive access. ** */
          if(intAcquireExclusiveAccessCoroutine.process() == false)
          {
            // Nothing is completed or set as a result yet. The request stays open until a later
            // call finds exclusive access acquired.
            return;
          }

          /* ** Exclusive access could be acquired. ** */
          intAcquireExclusiveAccessCoroutine.getResult();

          // getResult is called before this flag is set. If it throws, the flag stays false and
          // the request is not treated as holding access.
          intExclusiveAccessAcquired = true;
        }
        else
        {
          /* ** Acquiring exclusive access was completed before. ** */
        }

        /* ** Get the stored configuration. ** */
        PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
            intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

        // An empty working copy is reported as a server error. The thrown
        // RestRequestCompletedException tells the caller that the response has already been sent.
        if(configData.isPresent() == false)
        {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        /* ** Get the routing domain. ** */
        RoutingDomain oldRoutingDomain =
            getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

        /* ** Check if the routing domain is already in maintenance mode. ** */
        ImmutableSet<TelrtFlag> oldKnownFlags = oldRoutingDomain.getConfig().getFlags()
                                                                .getKnownFlags();

        boolean isRouteInMaintenance = oldKnownFlags.contains(TelrtFlag.MAINTENANCE_ROUTE);

        // Enable is idempotent. A domain already flagged gets a success response and no
        // configuration write.
        if(isRouteInMaintenance == true)
        {
          // We are already in maintenance mode
          // This is a success
          RestResponseUtils.completeWithSuccess(fixConnection,
                                                isTrs,
                                                getClass(),
                                                trsMethod,
                                                trsOperation);
          setResult();
          return;
        }

        // The flags, options, routing domain, object table and configuration are immutable here.
        // Each level is rebuilt from the one below it and then swapped in with replaceIn.
        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

        /* ** Create a new known flags including the MAINTENANCE flag. ** */
        ImmutableSet<TelrtFlag> newKnownFlags =
            ImmutableSet.<TelrtFlag> builder().addAll(oldKnownFlags)
                        .add(TelrtFlag.MAINTENANCE_ROUTE)
                        .build();

        /* ** Create new routing domain options including the MAINTENANCE flag. ** */
        RoutingDomainOptions routingDomainOptions =
            oldRoutingDomain.getConfig().newBuilder()
                            .setFlags(newKnownFlags)
                            .build();

        /* ** Create the new routing domain. ** */
        RoutingDomain newRoutingDomain =
            oldRoutingDomain.newBuilder()
                            .setConfig(routingDomainOptions)
                            .build();

        /* ** Replace the old routing domain by the new one. ** */
        newRoutingDomain.replaceIn(objectsBuilder);

        /* ** Create the new configuration. ** */
        ConfigStatusConfiguration newConfig =
            configData.get().getData().newBuilder()
                      .setObjects(objectsBuilder.build())
                      .build();

        /* ** Store the new configuration. ** */
        PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        // The revision read together with the configuration is passed back to setConfig, so the
        // write is tied to the state it was derived from.
        PbRevision revision = configDataAndRevision.getValue1();

        AnynodeConfigSystemData setConfig =
            intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                   PbOptional.of(systemIdentifier),
                                                                   newConfig,
                                                                   PbOverwrite.nothing(),
                                                                   PbOptional.of(revision));

        /* ** Check if the modified routing domain is in the configuration. ** */
        PbOptional<RoutingDomain> modifiedRoutingDomain =
            setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());

        // The returned configuration is checked again instead of trusting the write. A missing
        // domain or a missing flag after storing is reported as a server error.
        if(modifiedRoutingDomain.isPresent() == false)
        {
          String reason = "Could not find modified routing domain.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        /* ** Check if the modified routing domain is enabled for maintenance mode. ** */
        isRouteInMaintenance =
            modifiedRoutingDomain.get().getConfig().getFlags().getKnownFlags()
                                 .contains(TelrtFlag.MAINTENANCE_ROUTE);

        if(isRouteInMaintenance == false)
        {
          String reason = "Did not enable routing domain \"" +
                          modifiedRoutingDomain.get().getName() + "\" for maintenance mode.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        /* ** Return success. ** */
        RestResponseUtils.completeWithSuccess(fixConnection,
                                              isTrs,
                                              getClass(),
                                              trsMethod,
                                              trsOperation);
        setResult();
      }

      /**
       * cleanupNullable is used because intBackend is still null if the request ended before the
       * backend was fetched.
       */
      @Override
      protected boolean releaseRequestImpl()
      {
        PbRcReferences.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      /**
       * On halt, the acquisition sub-coroutine is run once more so that it can release anything it
       * allocated. Skipping this call could leave resources held.
       */
      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if(intAcquireExclusiveAccessCoroutine != null)
        {
          // Execute sub-coroutine so that it can release any allocated resources
          // Make sure to not leave this method without executing the sub-coroutine
          intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

    // *********************************************************************************************

    /**
     * Processes the "/api/routingDomains/routeInMaintenance/disable" request.
     */
    private final class DisableRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * Same resumable state as the enable coroutine. Each field is filled once and then reused on
       * later calls.
       */
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;

      DisableRouteInMaintenanceRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              "/api/routingDomains/routeInMaintenance/disable",
              fixUserManagement,
              POST_PERMISSIONS,
              0,
              0);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException
      {
        String trsMethod = "processRequestImpl";
        String trsOperation = "/api/routingDomains/routeInMaintenance/disable";

        // The backend is fetched only on the first pass and kept in intBackend. The entry is
        // always released in the finally block.
        if(intBackend == null)
        {
          /* ** Create a backend entry for the parameters. ** */
          BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                            fixBackendsService,
                                                                            isTrs,
                                                                            getClass(),
                                                                            trsMethod,
                                                                            trsOperation);
          /* ** Get the backend from the entry. ** */
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            PbRcReferences.cleanup(backendEntry);
          }
        }

        if(intToken == null)
        {
          /* ** Get the token to access anynode configuration. ** */
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        // If process() returns false, this method returns and is called again later. Only the
        // state kept in fields survives between calls.
        if(intExclusiveAccessAcquired == false)
        {
          /* ** Create the coroutine to acquire exclusive access. ** */
          if(intAcquireExclusiveAccessCoroutine == null)
          {
            intAcquireExclusiveAccessCoroutine =
                RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                                .newInstance(isTrs,
                                             trsOperation,
                                             isTask.asSignalable(),
                                             fixConnection,
                                             intBackend,
                                             intToken,
                                             intHalt);
          }

          /* ** Try to acquire exclusive access. ** */
          if(intAcquireExclusiveAccessCoroutine.process() == false)
          {
            return;
          }

          /* ** Exclusive access could be acquired. ** */
          intAcquireExclusiveAccessCoroutine.getResult();

          // Set only after getResult returns, so a failed acquisition leaves the flag false.
          intExclusiveAccessAcquired = true;
        }
        else
        {
          /* ** Acquiring exclusive access was completed before. ** */
        }

        /* ** Get the stored configuration. ** */
        PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
            intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

        if(configData.isPresent() == false)
        {
          String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        /* ** Get the routing domain. ** */
        RoutingDomain oldRoutingDomain =
            getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

        /* ** Check if the routing domain is in maintenance mode. ** */
        ImmutableSet<TelrtFlag> oldKnownFlags = oldRoutingDomain.getConfig().getFlags()
                                                                .getKnownFlags();

        boolean isRouteInMaintenance = oldKnownFlags.contains(TelrtFlag.MAINTENANCE_ROUTE);

        // Disable is idempotent. A domain without the flag gets a success response and no
        // configuration write.
        if(isRouteInMaintenance == false)
        {
          // We are not in maintenance mode
          // This is a success
          RestResponseUtils.completeWithSuccess(fixConnection,
                                                isTrs,
                                                getClass(),
                                                trsMethod,
                                                trsOperation);
          setResult();
          return;
        }

        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

        /* ** Create a new known flags not including the MAINTENANCE flag. ** */
        ImmutableSet.Builder<TelrtFlag> newKnownFlagsBuilder = ImmutableSet.<TelrtFlag> builder();

        // The flag is removed by copying every other flag into a new set. The order of the
        // remaining flags is kept, and the result is empty if MAINTENANCE_ROUTE was the only flag.
        for(TelrtFlag telrtFlag : oldKnownFlags)
        {
          if(telrtFlag.equals(TelrtFlag.MAINTENANCE_ROUTE))
          {
            // Do not add the MAINTENANCE flag to the new set of known flags
          }
          else
          {
            newKnownFlagsBuilder.add(telrtFlag);
          }
        }

        /* ** Create new routing domain options not including the MAINTENANCE flag. ** */
        RoutingDomainOptions routingDomainOptions =
            oldRoutingDomain.getConfig().newBuilder()
                            .setFlags(newKnownFlagsBuilder.build())
                            .build();

        /* ** Create the new routing domain. ** */
        RoutingDomain newRoutingDomain =
            oldRoutingDomain.newBuilder()
                            .setConfig(routingDomainOptions)
                            .build();

        /* ** Replace the old routing domain by the new one. ** */
        newRoutingDomain.replaceIn(objectsBuilder);

        /* ** Create the new configuration. ** */
        ConfigStatusConfiguration newConfig =
            configData.get().getData().newBuilder()
                      .setObjects(objectsBuilder.build())
                      .build();

        /* ** Store the new configuration. ** */
        PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        // The revision from the same getConfig call is passed to setConfig together with the
        // exclusive token.
        PbRevision revision = configDataAndRevision.getValue1();

        AnynodeConfigSystemData setConfig =
            intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                   PbOptional.of(systemIdentifier),
                                                                   newConfig,
                                                                   PbOverwrite.nothing(),
                                                                   PbOptional.of(revision));

        /* ** Check if the modified routing domain is in the configuration. ** */
        PbOptional<RoutingDomain> modifiedRoutingDomain =
            setConfig.getData().getObjects().routingDomains().get(newRoutingDomain.getName());

        // The stored result is read back. Finding the domain missing, or still flagged, is
        // reported as a server error.
        if(modifiedRoutingDomain.isPresent() == false)
        {
          String reason = "Could not find modified routing domain.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        /* ** Check if the modified routing domain is disabled for maintenance mode. ** */
        isRouteInMaintenance =
            modifiedRoutingDomain.get().getConfig().getFlags().getKnownFlags()
                                 .contains(TelrtFlag.MAINTENANCE_ROUTE);

        if(isRouteInMaintenance == true)
        {
          String reason = "Did not disable routing domain \"" +
                          modifiedRoutingDomain.get().getName() + "\" for maintenance mode.";
          RestResponseUtils.completeWithServerError(fixConnection,
                                                    isTrs,
                                                    getClass(),
                                                    trsMethod,
                                                    trsOperation,
                                                    reason);

          throw RestRequestCompletedException.newInstance(reason);
        }

        /* ** Return success. ** */
        RestResponseUtils.completeWithSuccess(fixConnection,
                                              isTrs,
                                              getClass(),
                                              trsMethod,
                                              trsOperation);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        // intBackend may still be null if the request ended before the backend step ran.
        PbRcReferences.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      /**
       * Runs the pending acquisition once more on halt so that it can free its resources before
       * the base cleanup.
       */
      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if(intAcquireExclusiveAccessCoroutine != null)
        {
          // Execute sub-coroutine so that it can release any allocated resources
          // Make sure to not leave this method without executing the sub-coroutine
          intAcquireExclusiveAccessCoroutine.process();
        }

        super.cleanupSubCoroutinesOnHalt();
      }
    }

    // *********************************************************************************************

    /**
     * Processes the "/api/routingDomains/routes/get" request.
     */
    private final class GetRoutesRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * This is a read-only request, so it uses GET_PERMISSIONS and needs no exclusive access or
       * token. It finishes in a single pass.
       */
      GetRoutesRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              "/api/routingDomains/routes/get",
              fixUserManagement,
              GET_PERMISSIONS,
              0,
              1);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException
      {
        String trsMethod = "processRequestImpl";
        String trsOperation = "/api/routingDomains/routes/get";

        /* ** Create a backend entry for the parameters. ** */
        BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                          fixBackendsService,
                                                                          isTrs,
                                                                          getClass(),
                                                                          trsMethod,
                                                                          trsOperation);
        // The backend entry is held only for the duration of this call. It is released in the
        // finally block on every exit, including the bad-parameter return and thrown exceptions.
        try
        {
          /* ** Get the stored configuration. ** */
          PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
              backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();

          PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

          if(configData.isPresent() == false)
          {
            String reason = "Could not get anynode configuration.";
            RestResponseUtils.completeWithServerError(fixConnection,
                                                      isTrs,
                                                      getClass(),
                                                      trsMethod,
                                                      trsOperation,
                                                      reason);

            throw RestRequestCompletedException.newInstance(reason);
          }

          ConfigStatusObjectTable objects = configData.get().getData().getObjects();

          /* ** Get the routing domain. ** */
          RoutingDomain routingDomain =
              getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());

          /* ** Get the "mode" parameter if any. ** */
          PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");

          // If "mode" is absent, establishment routes are returned. Only "establishment" and
          // "pathReplacement" are accepted, and the comparison is case-sensitive.
          boolean establishmentMode = true;

          if(mode.isPresent())
          {
            switch(mode.get())
            {
              case "establishment":
              {
                establishmentMode = true;
                break;
              }
              case "pathReplacement":
              {
                establishmentMode = false;
                break;
              }
              default:
              {
                // An unknown mode completes with a bad-parameter response and returns without
                // calling setResult.
                RestResponseUtils.completeWithBadParameter(
                    fixConnection,
                    isTrs,
                    getClass(),
                    trsMethod,
                    trsOperation,
                    "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get());
                return;
              }
            }
          }
          else
          {
            /* ** The parameter is optional, default is establishment mode. ** */
          }

          /* ** Get the routes to return. ** */
          RoutingDomainRouteList routes;

          if(establishmentMode)
          {
            /* ** Get the establishment routes. ** */
            routes = routingDomain.getConfig().getEstablishmentRoutes();
          }
          else
          {
            /* ** Get the path replacement routes. ** */
            routes = routingDomain.getConfig().getPathReplacementRoutes();
          }

          PbJsonArray response;

          // The JSON format depends on the request version. Version 0 uses the V0 serializer, and
          // version 1 uses the current one.
          if(intVersion == 0)
          {
            response = RoutingDomainRouteListRestV0.toJsonList(routes);
          }
          else if(intVersion == 1)
          {
            response = RoutingDomainRouteListRest.toJsonList(routes);
          }
          else
          {
            // Reached only if the allowed version range grows without a matching branch here.
            throw new PbUnreachableCodeError();
          }

          /* ** Send the result. ** */
          RestResponseUtils.completeWithSuccess(fixConnection,
                                                isTrs,
                                                getClass(),
                                                trsMethod,
                                                trsOperation,
                                                response);
          setResult();
        }
        finally
        {
          PbRcReferences.cleanup(backendEntry);
        }
      }
    }

    // *********************************************************************************************

    /**
     * Processes the "/api/routingDomains/routes/set" request.
     */
    private final class SetRouteRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * Request state kept across resumed calls. The received JSON object and the old route data
       * stay empty or null until they are filled.
       */
      private PbOptional<Integer> intOldRouteIndex = PbOptional.empty();
      private PbOptional<String> intOldRouteComment = PbOptional.empty();
      private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
      private PbJsonObject intReceivedJsonObject = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;

      /**
       * Changing a route needs read-write access. Like the GET route endpoint, this endpoint
       * passes 0 and 1 as the last two arguments.
       */
      SetRouteRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              "/api/routingDomains/routes/set",
              fixUserManagement,
              PUT_PERMISSIONS,
              0,
              1);
      }

      @Override
      protected boolean checkHalted()
      {
        // Every coroutine reports the service-wide halt flag, so requests stop when the web
        // service halts.
        return extHalt;
      }
    }
  }
}
