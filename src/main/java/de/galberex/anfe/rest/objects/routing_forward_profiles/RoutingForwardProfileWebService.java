/*
 * Serves two REST endpoints for routing forward profiles. A GET reads the telephony router
 * forwarder domains from a backend's working-copy configuration and returns them as JSON. A POST
 * add builds a router forwarder domain, its forwarding stack, a media negotiation forwarder and
 * media transcoding options from a JSON body, then writes all four back in one configuration
 * update. The public class only wraps Imp, which registers both URLs on one shared connection
 * queue at start. Imp's runImpl drains that queue into a pending list of resumable request
 * coroutines, and on halt it processes that list until it is empty before halting the task.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRouterForwarderDomainTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderOptions;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * REST service for anynodefe routing forward profiles.
 */
public final class RoutingForwardProfileWebService
extends AsyncHaltTaskTemplate {

  /**
   * Reference-counting sort for the outer wrapper; Imp has its own sort so the two objects are
   * counted separately.
   */
  private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RoutingForwardProfileWebService.class);

  /**
   * Creates a new instance.
   * @param registrar web server request queue registrar.
   * @param userManagement user management.
   * @param backendsService backend service.
   * @param anchorFactory external trace anchor factory.
   * @return new instance.
   */
  public static RoutingForwardProfileWebService newInstance(
      final WebServerRequestQueueRegistrar registrar,
      final UserManagement userManagement,
      final BackendsService backendsService,
      final TraceAnchorFactory anchorFactory) {
    // The finally releases this method's reference to imp on both paths, so a throwing constructor
    // does not leave it allocated.
    final Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
    try {
      return new RoutingForwardProfileWebService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private RoutingForwardProfileWebService(final Imp imp) {
    super(SORT, imp);
  }

  private static final class Imp
  extends AsyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RoutingForwardProfileWebService.Imp.class);

    /**
     * Reading profiles needs only read access in configuration mode, while adding one needs
     * read-write access.
     */
    private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
    private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

    /**
     * The min and max version are both zero, so each endpoint accepts a single API version.
     */
    private static final String GET = "/api/routingForwardProfiles/get";
    private static final int GET_VERSION_MIN = 0;
    private static final int GET_VERSION_MAX = 0;

    private static final String POST_ADD = "/api/routingForwardProfiles/add";
    private static final int ADD_VERSION_MIN = 0;
    private static final int ADD_VERSION_MAX = 0;

    /**
     * Passed only when the add URL is registered, as the buffer limit for that POST queue; the GET
     * registration has no such limit.
     */
    private static final int MAX_BUFFER_SIZE = 32;

    /**
     * Each of these three is retained in the constructor and released in onReleaseImpl.
     */
    private final WebServerRequestQueueRegistrar fixRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;

    /**
     * Holds the request coroutines that have not finished yet; runImpl resumes all of them on each
     * run.
     */
    private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList.newInstance();
    /**
     * One queue is shared by both URLs, so runImpl must tell requests apart by their URI.
     */
    private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

    private Imp(
        final WebServerRequestQueueRegistrar registrar,
        final UserManagement userManagement,
        final BackendsService backendsService,
        final TraceAnchorFactory anchorFactory) {
      super(SORT, RoutingForwardProfileWebService.class, anchorFactory);
      // The null checks come before any retain, so a bad argument throws before a reference is
      // taken.
      PbArguments.checkNotNull(registrar, "registrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendsService, "backendsService");
      this.fixRegistrar = References.retain(registrar);
      // Each dependency is linked to this task's trace anchor right after it is retained, so its
      // trace output nests under this service.
      this.fixRegistrar.completeAnchor(this.isTrs.parentAnchorFactory());
      this.fixUserManagement = References.retain(userManagement);
      this.fixUserManagement.completeAnchor(this.isTrs.parentAnchorFactory());
      this.fixBackendsService = References.retain(backendsService);
      this.fixBackendsService.completeAnchor(this.isTrs.parentAnchorFactory());
    }

    @Override
    protected void startImpl() {
      super.startImpl();
      this.isTrs.appendFmt(this.getClass(), "start", "Adding request handler for URL \"%s\".", GET);
      // GET is accepted only on the get URL and POST only on the add URL, and both are limited to
      // the REST request domain.
      this.fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue);
      this.isTrs.appendFmt(this.getClass(), "start", "Adding request handler for URL \"%s\".", POST_ADD);
      this.fixRegistrar.addRequestQueue(POST_ADD, ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), this.intQueue, PbIntUnsigned.valueOf(MAX_BUFFER_SIZE));
      // Registered only after both URLs feed the queue, so an arriving connection alerts the task
      // and runImpl runs.
      this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
    }

    @Override
    protected void onReleasePreparationImpl() {
      this.isTrs.appendFmt(this.getClass(), "onRelease", "Removing request handler for URL \"%s\".", GET);
      // Both URLs are unregistered before the superclass's preparation runs, so no new connection
      // can enter the queue while the task winds down.
      this.fixRegistrar.removeRequestQueue(GET);
      this.isTrs.appendFmt(this.getClass(), "onRelease", "Removing request handler for URL \"%s\".", POST_ADD);
      this.fixRegistrar.removeRequestQueue(POST_ADD);
      super.onReleasePreparationImpl();
    }

    @Override
    protected void onReleaseImpl() {
      // The queue is released here, after both URLs were removed from the registrar during release
      // preparation.
      References.cleanup(this.intQueue);
      References.cleanup(this.fixRegistrar);
      References.cleanup(this.fixUserManagement);
      References.cleanup(this.fixBackendsService);
      super.onReleaseImpl();
    }

    @Override
    public void runImpl() {
      // Drains every waiting connection in one pass; an empty poll ends the loop.
      for(;;) {
        final PbOptional<WebServerConnection> connection =  this.intQueue.poll();
        try {
          if(!connection.isPresent()) break;
          final String uri = connection.get().getUri();
          if(uri.equals(GET)) {
            this.intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
          } else if(uri.equals(POST_ADD)) {
            this.intPendingNoExceptCoroutineList.add(new AddRequestCoroutine(connection.get()));
          } else {
            // Any other URI is answered at once with an unimplemented-function response, and no
            // coroutine is created for it.
            RestResponseUtils.completeWithUnimplementedFunction(connection.get(), this.isTrs, this.getClass(), "runImpl", uri);
          }
        } finally {
          // Releases this loop's reference to the polled connection on every path, including the
          // empty poll that breaks out.
          References.cleanup(connection);
        }
      }
      // Re-registers the task as alertable once the queue is empty, so a later connection wakes
      // runImpl again.
      this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
      // In normal running, each pending coroutine gets one resume. While halting, every coroutine
      // sees checkHalted return true, the list has to end empty, and only then is the task halted.
      if(!this.extHalt) {
        this.intPendingNoExceptCoroutineList.processAll();
      } else {
        this.intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
        haltTask();
      }
    }

    private final class GetRequestCoroutine
    extends RestRequestCoroutine {

      GetRequestCoroutine(final WebServerConnection connection) {
        // Binds the request to the get URL, the read permissions and the version range.
        super(connection, RoutingForwardProfileWebService.Imp.this.isTrs, GET, RoutingForwardProfileWebService.Imp.this.fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted() {
        // Gives the coroutine the halt state of its enclosing Imp.
        return RoutingForwardProfileWebService.Imp.this.extHalt;
      }

      @Override
      protected void processRequestImpl()
      throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = GET;
        // Resolves the backend from the connection's request parameters.
        final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection, RoutingForwardProfileWebService.Imp.this.fixBackendsService, RoutingForwardProfileWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
        final PbOptional<AnynodeConfigSystemData> configSystemData;
        try {
          // getConfig returns a pair of configuration and revision; a read only needs the
          // configuration, so the revision is dropped.
          configSystemData = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0();
        } finally {
          // The backend entry is released as soon as the configuration is read, so it is not held
          // while the JSON is built.
          References.cleanup(backendEntry);
        }
        // Sends a server error first and then throws, so the coroutine ends with the response
        // already sent.
        if(!configSystemData.isPresent()) {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(this.fixConnection, RoutingForwardProfileWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }
        // completeData is false when the parameter is absent. When it is true, the whole object
        // table goes to the JSON conversion; otherwise an empty optional does.
        final boolean completeData = RestParameterUtils.getOptionalBool(this.fixConnection, "completeData").orElse(false);
        final ConfigStatusObjectTable objectTable = configSystemData.get().getData().getObjects();
        final TelephonyRouterForwarderDomainTable telephonyRouterForwarderDomains = objectTable.telephonyRouterForwarderDomains();
        final JsonArray result = TelephonyRouterForwarderDomainTableRest.toJsonList(telephonyRouterForwarderDomains, completeData ? PbOptional.of(objectTable) : PbOptional.empty());
        RestResponseUtils.completeWithSuccess(this.fixConnection, RoutingForwardProfileWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, result);
        // Marks the coroutine finished after the success response has gone out.
        setResult();
      }
    }

    private final class AddRequestCoroutine
    extends RestRequestCoroutine {

      /**
       * These fields keep progress between resumptions. A null object or a false flag means that
       * step has not finished, so every step runs at most once per request.
       */
      private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
      private JsonObject intJsonObject;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

      AddRequestCoroutine(final WebServerConnection connection) {
        super(connection, RoutingForwardProfileWebService.Imp.this.isTrs, POST_ADD, RoutingForwardProfileWebService.Imp.this.fixUserManagement, POST_PERMISSIONS, ADD_VERSION_MIN, ADD_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted() {
        return RoutingForwardProfileWebService.Imp.this.extHalt;
      }

      @Override
      protected void processRequestImpl()
      throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = POST_ADD;
        // The body reader is created on the first call only and reused on later resumptions.
        if(this.intReceiveJsonObjectCoroutine == null) {
          this.intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
              RoutingForwardProfileWebService.Imp.this.isTrs,
              trsOperation,
              RoutingForwardProfileWebService.Imp.this.isTask.asSignalable(),
              RoutingForwardProfileWebService.Imp.this.isTask.asAlertable(),
              this.fixConnection,
              PbDefaultable.getDefault(),
              this.intHalt);
        }
        // While the body is still arriving, process returns false and this method returns; a
        // signal or alert resumes it later at the same point.
        if(!this.intReceiveJsonObjectCoroutine.process())
          return;
        if(this.intJsonObject == null) {
          this.intJsonObject = this.intReceiveJsonObjectCoroutine.getResult();
        }
        // The backend is looked up once and kept in intBackend after its entry is released;
        // releaseRequestImpl releases it.
        if(this.intBackend == null) {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(this.fixConnection, RoutingForwardProfileWebService.Imp.this.fixBackendsService, RoutingForwardProfileWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
          try {
            this.intBackend = backendEntry.getBackend();
          } finally {
            References.cleanup(backendEntry);
          }
        }
        if(this.intToken == null) {
          // The exclusive-access token comes from the request itself and is used both to acquire
          // access and to write the configuration.
          this.intToken = RestRequestUtils.getAnynodeConfigToken(RoutingForwardProfileWebService.Imp.this.isTrs, this.fixConnection);
        }
        if(!this.intExclusiveAccessAcquired) {
          // The acquiring coroutine is created once and resumed until process returns true.
          if(this.intAcquireExclusiveAccessCoroutine == null) {
            this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                RoutingForwardProfileWebService.Imp.this.isTrs,
                trsOperation,
                RoutingForwardProfileWebService.Imp.this.isTask.asSignalable(),
                this.fixConnection,
                this.intBackend,
                this.intToken,
                this.intHalt);
          }
          if(!this.intAcquireExclusiveAccessCoroutine.process())
            return;
          this.intAcquireExclusiveAccessCoroutine.getResult();
          // Cleared after its result is taken, so cleanupSubCoroutinesOnHalt no longer processes a
          // finished coroutine.
          this.intAcquireExclusiveAccessCoroutine = null;
        }
        // Once this is set, later resumptions skip the acquisition block entirely.
        this.intExclusiveAccessAcquired = true;
        // The configuration and its revision are read together under exclusive access, and that
        // revision is handed to setConfig so the write is based on exactly this read.
        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> localConfigAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
        final PbOptional<AnynodeConfigSystemData> configSystemData = localConfigAndRevision.getValue0();
        if(!configSystemData.isPresent()) {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(this.fixConnection, RoutingForwardProfileWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }
        // The router forwarder domain is parsed from the full body, so it is the only object that
        // sees a given id.
        TelephonyRouterForwarderDomain routerForwarderDomain = TelephonyRouterForwarderDomainRest.fromJson(this.intJsonObject);
        if(this.intJsonObject.getString("id").isPresent()) {
          // Copy the body without its "id" for the objects parsed below.
          final JsonObject.Builder copiedBody = JsonObject.Builder.newInstance();
          for(final String key : this.intJsonObject.keySet()) {
            if(key.equals("id")) continue;
            final PbOptional<?> optionalValue = this.intJsonObject.get(key);
            // Keys whose value is absent are also left out of the copy. For example,
            // {"id":"x","name":"n"} becomes {"name":"n"}.
            if(!optionalValue.isPresent()) continue;
            copiedBody.put(key, optionalValue.get());
          }
          this.intJsonObject = copiedBody.build();
        }
        // An existing stack is reused only when the domain names one and the object table holds
        // it. With no name, or an unknown name, the stack is parsed from the body.
        PbOptional<TelephonyForwardingStack> telephonyForwardingStack = PbOptional.empty();
        final PbOptional<CsObjectRecordName> telephonyForwardingStackName = routerForwarderDomain.getConfig().getTelephonyForwardingStackName();
        if(telephonyForwardingStackName.isPresent()) {
          telephonyForwardingStack = configSystemData.get().getData().getObjects().telephonyForwardingStacks().get(telephonyForwardingStackName.get());
        }
        if(!telephonyForwardingStack.isPresent()) {
          telephonyForwardingStack = PbOptional.of(TelephonyForwardingStackRest.fromJson(this.intJsonObject));
        }
        // The media negotiation forwarder is parsed from the body and then rebuilt so its config
        // refers to the transcoding options by name.
        MediaNegotiationForwarderDomain.Builder mediaNegotiationForwarderBuilder = MediaNegotiationForwarderDomainRest.fromJson(this.intJsonObject).newBuilder();
        final MediaTranscodingOptions mediaTranscodingOptions = MediaTranscodingOptionsRest.fromJson(this.intJsonObject);
        mediaNegotiationForwarderBuilder.setConfig(mediaNegotiationForwarderBuilder.getConfig().newBuilder()
            .setMediaTranscodingOptionsName(mediaTranscodingOptions.getName())
            .build());
        final MediaNegotiationForwarderDomain mediaNegotiationForwarder = mediaNegotiationForwarderBuilder.build();
        // The new domain names are the union of the stack's names and the forwarder's name, with
        // duplicates removed by the set. For example, stack names {a, b} and forwarder c give {a,
        // b, c}; a forwarder named a gives {a, b}.
        final CsObjectRecordNameSet domainNames = CsObjectRecordNameSet.copyOf(ImmutableSet.copyOf(Iterables.concat(telephonyForwardingStack.get().getConfig().getDomainNames(),
            ImmutableSet.of(mediaNegotiationForwarder.getName()))));
        // The stack's domain names are merged with the new media negotiation forwarder, so a
        // reused stack keeps the domain names it had before.
        final TelephonyForwardingOptions forwardingOptions = telephonyForwardingStack.get().getConfig().newBuilder().setDomainNames(domainNames).build();
        telephonyForwardingStack = PbOptional.of(telephonyForwardingStack.get().newBuilder().setConfig(forwardingOptions).build());
        // The domain is pointed at the final stack's name, which also covers a stack newly parsed
        // from the body.
        final TelephonyRouterForwarderOptions forwarderOptions = routerForwarderDomain.getConfig().newBuilder().setTelephonyForwardingStackName(telephonyForwardingStack.get().getName()).build();
        routerForwarderDomain = routerForwarderDomain.newBuilder().setConfig(forwarderOptions).build();
        final ConfigStatusObjectTable.Builder objectTableBuilder = configSystemData.get().getData().getObjects().newBuilder();
        objectTableBuilder.add(mediaTranscodingOptions);
        objectTableBuilder.add(mediaNegotiationForwarder);
        // The cast makes this call use the add overload for ConfigStatusObjectRecord.
        objectTableBuilder.add((ConfigStatusObjectRecord) telephonyForwardingStack.get());
        objectTableBuilder.add(routerForwarderDomain);
        // The domain's name is kept so the stored object can be looked up in the configuration
        // that setConfig returns.
        final CsObjectRecordName result = routerForwarderDomain.getName();
        final ConfigStatusConfiguration newConfig = configSystemData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
        final AnynodeConfigSystemData newConfigData;
        // Writes with the token, Overwrite.nothing() and the revision read earlier under exclusive
        // access.
        newConfigData = this.intBackend.anynodeConfigWorkingCopyService().setConfig(this.intToken, PbOptional.empty(), newConfig, Overwrite.nothing(), PbOptional.of(localConfigAndRevision.getValue1()));
        final ConfigStatusObjectTable objectTable = newConfigData.getData().getObjects();
        final PbOptional<TelephonyRouterForwarderDomain> resultingObject = objectTable.telephonyRouterForwarderDomains().get(result);
        // Answers with the domain as stored, converted against the new object table; if the
        // returned configuration lacks it, the success response is sent without a body.
        if(resultingObject.isPresent()) {
          RestResponseUtils.completeWithSuccess(this.fixConnection, RoutingForwardProfileWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation, TelephonyRouterForwarderDomainRest.toJson(resultingObject.get(), objectTable));
        } else {
          RestResponseUtils.completeWithSuccess(this.fixConnection, RoutingForwardProfileWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
        }
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        // The backend may still be null if the request ended before it was resolved, hence the
        // nullable cleanup.
        References.cleanupNullable(this.intBackend);
        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        // On halt, each sub-coroutine still in flight is processed once more so it can see the
        // halt, before the superclass cleanup runs.
        if(this.intReceiveJsonObjectCoroutine != null) {
          this.intReceiveJsonObjectCoroutine.process();
        }
        if(this.intAcquireExclusiveAccessCoroutine != null) {
          this.intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }
  }
}
