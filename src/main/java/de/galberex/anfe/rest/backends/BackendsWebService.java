/*
 * Serves three REST endpoints about backends from one task: listing every backend with its
 * options, reading one backend's user-friendly system name, and setting that name. startImpl
 * registers all three URLs on a single connection queue. runImpl drains that queue, wraps each
 * connection in a request coroutine chosen by URI suffix, and drives the pending coroutines; on
 * halt it runs them to the end before halting the task. Each coroutine keeps its progress in
 * fields, so a later pass resumes where the previous one returned, and frees what it holds in
 * releaseRequestImpl. onReleasePreparationImpl unregisters the URLs and onReleaseImpl releases the
 * retained services.
 */
package de.galberex.anfe.rest.backends;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.RemoteBackend;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.system_name.SystemName;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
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
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class BackendsWebService extends AsyncHaltTaskTemplate {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
      .newInstance(AnynodefeModule.INSTANCE, BackendsWebService.class);

  public static BackendsWebService newInstance(final WebServerRequestQueueRegistrar registrar,
                                               final UserManagement userManagement,
                                               final BackendsService backendsService,
                                               final TraceAnchorFactory parentAnchorFactory) {
    // The finally drops this method's own reference to imp whether or not the wrapper is built, so
    // imp is not left holding a count that no owner will release.
    final Imp imp = new Imp(registrar, userManagement, backendsService, parentAnchorFactory);
    try {
      return new BackendsWebService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
        .newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Reading the list or a name needs read access to backends; setting a name needs read-write
     * access.
     */
    private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
        .setBackends(ReadWriteAccessPrivilege.READ_ACCESS)
        .build();

    private static final Permissions PUT_PERMISSIONS = Permissions.Builder.newInstance()
        .setBackends(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
        .build();

    private static final String GET = "/api/backends/get";
    private static final int GET_VERSION_MIN = 0;
    private static final int GET_VERSION_MAX = 0;

    private static final String GET_NAME = "/api/backends/name/get";
    private static final int GET_NAME_VERSION_MIN = 0;
    private static final int GET_NAME_VERSION_MAX = 0;

    private static final String PUT_SET_NAME = "/api/backends/name/set";
    private static final int SET_NAME_VERSION_MIN = 0;
    private static final int SET_NAME_VERSION_MAX = 0;

    /**
     * Passed with the PUT registration only, because that is the one endpoint that receives a
     * request body.
     */
    private static final int BUFFER_SIZE = 64;

    /**
     * Holds the request coroutines that have not finished yet; runImpl drives them on every pass.
     */
    private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList =
        PendingNoExceptCoroutineList.newInstance();
    private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

    private final WebServerRequestQueueRegistrar fixRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;

    private Imp(final WebServerRequestQueueRegistrar registrar, final UserManagement userManagement,
                final BackendsService backendsService,
                final TraceAnchorFactory parentAnchorFactory) {
      super(SORT, BackendsWebService.class, parentAnchorFactory);
      PbArguments.checkNotNull(registrar, "registrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendsService, "backendsService");
      // Each dependency is retained here and has its trace anchor completed from this task's
      // parent anchor factory; onReleaseImpl releases all three.
      fixRegistrar = References.retain(registrar);
      fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
      fixUserManagement = References.retain(userManagement);
      fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
      fixBackendsService = References.retain(backendsService);
      fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
    }

    @Override
    protected void startImpl() {
      super.startImpl();
      isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", GET);
      // All three URLs feed the same queue, so runImpl must tell them apart by URI.
      fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
          WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
      isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", GET_NAME);
      fixRegistrar.addRequestQueue(GET_NAME, ImmutableSet.of(WebServerHttpMethod.GET),
          WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);
      isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", PUT_SET_NAME);
      fixRegistrar.addRequestQueue(PUT_SET_NAME, ImmutableSet.of(WebServerHttpMethod.PUT),
          WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue,
          PbIntUnsigned.valueOf(BUFFER_SIZE));
      // Registers the task to be alerted once the queue has a connection to poll; runImpl repeats
      // this after each drain so later connections wake it again.
      intQueue.addCanPollAlertable(isTask.asAlertable());
    }

    @Override
    protected void onReleasePreparationImpl() {
      final String trsMethod = "onReleasePreparationImpl";
      // The URLs are removed before the superclass preparation so no new connections arrive while
      // the task winds down.
      isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET);
      fixRegistrar.removeRequestQueue(GET);
      isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", GET_NAME);
      fixRegistrar.removeRequestQueue(GET_NAME);
      isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".", PUT_SET_NAME);
      fixRegistrar.removeRequestQueue(PUT_SET_NAME);
      super.onReleasePreparationImpl();
    }

    @Override
    protected void onReleaseImpl() {
      References.cleanup(intQueue);
      References.cleanup(fixRegistrar);
      References.cleanup(fixUserManagement);
      References.cleanup(fixBackendsService);
      super.onReleaseImpl();
    }

    @Override
    protected void runImpl() {
      super.runImpl();
      // Polls until the queue returns an empty optional; each polled reference is cleaned up in
      // the finally, while the coroutine created from it keeps using the connection.
      for (PbOptional<WebServerConnection> connection = intQueue.poll();; connection = intQueue.poll()) {
        try {
          if (!connection.isPresent()) {
            break;
          }
          final String uri = connection.get().getUri();
          // Matching is by suffix and the three paths do not overlap, so, for example,
          // "/api/backends/name/get" does not end with "/api/backends/get" and reaches the
          // GET_NAME branch.
          if (uri.endsWith(GET)) {
            intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
          } else if (uri.endsWith(GET_NAME)) {
            intPendingNoExceptCoroutineList.add(new GetNameRequestCoroutine(connection.get()));
          } else if (uri.endsWith(PUT_SET_NAME)) {
            intPendingNoExceptCoroutineList.add(new SetNameRequestCoroutine(connection.get()));
          } else {
            // Any other URI is answered right away as an unimplemented function, with no coroutine
            // created.
            RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(),
                "runImpl", uri);
          }
        } finally {
          References.cleanup(connection);
        }
      }
      intQueue.addCanPollAlertable(isTask.asAlertable());
      // While running, pending coroutines advance as far as they can. On halt, every one must
      // finish in this pass, which the list asserts, before the task halts.
      if (!extHalt) {
        intPendingNoExceptCoroutineList.processAll();
      } else {
        intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
        haltTask();
      }
    }

    // GET
    private final class GetRequestCoroutine extends RestRequestCoroutine {
      /**
       * Fetched on the first pass only and kept across passes until releaseRequestImpl releases
       * it.
       */
      private ReferenceCountedObjectMap<AnynodefeBackendName, RemoteBackend> intBackendMap;

      GetRequestCoroutine(final WebServerConnection connection) {
        super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      @SuppressWarnings("OverlyComplexMethod")
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = GET;
        if (intBackendMap == null) {
          intBackendMap = fixBackendsService.getBackends();
        }
        final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
        for (final ReferenceCountedObjectMap.Entry<AnynodefeBackendName, RemoteBackend> backendEntry : intBackendMap
            .entrySet()) {
          PbArguments.checkNotNull(backendEntry, "backendEntry");
          final AnynodefeBackendName backendName = backendEntry.getKey();
          final RemoteBackend backend = backendEntry.getValue();
          try {
            // Each item is the backend's options JSON plus an "id" key holding the backend name,
            // e.g. {"displayName":"Lab","id":"b1"}, or just {"id":"b1"} when the display name is
            // empty.
            final JsonObject.Builder jsonItemBuilder = BackendOptionsRest.toJson(backend.getOptions()).newBuilder();
            jsonItemBuilder.putString("id", backendName.toString());
            responseBuilder.add(jsonItemBuilder.build());
          } finally {
            // The value taken from each entry is released as soon as its item is built.
            References.cleanup(backend);
          }
        }
        // With no backends the request succeeds without a body; otherwise the array of items is
        // sent.
        if (responseBuilder.build().isEmpty()) {
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
        } else {
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
              responseBuilder.build());
        }
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(intBackendMap);
        return super.releaseRequestImpl();
      }
    }

    // GET_NAME
    private final class GetNameRequestCoroutine extends RestRequestCoroutine {
      private BackendEntry<?> intBackendEntry;

      GetNameRequestCoroutine(final WebServerConnection connection) {
        super(connection, isTrs, GET_NAME, fixUserManagement, GET_PERMISSIONS,
            GET_NAME_VERSION_MIN, GET_NAME_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = GET_NAME;
        if (intBackendEntry == null) {
          // Resolves the target backend from the connection's request parameters and keeps the
          // entry until releaseRequestImpl.
          intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
              isTrs, getClass(), trsMethod, trsOperation);
        }
        final PbOptional<UserFriendlySystemName> systemName = intBackendEntry.backend().anynodeConfigService()
            .userFriendlySystemName().get();
        // A name is reported only when one is stored and it is not the default; both cases
        // succeed, the second with a fixed message instead of a name.
        if (systemName.isPresent() && !systemName.get().getSystemName().isDefault()) {
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
              systemName.get().getSystemName().get().toString());
        } else {
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
              "No name configured for this backend.");
        }
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        References.cleanupNullable(intBackendEntry);
        return super.releaseRequestImpl();
      }
    }

    // SET_NAME
    private final class SetNameRequestCoroutine extends RestRequestCoroutine {
      private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
      private PbDefaultable<SystemName> intRequestedSystemName;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private boolean intExclusiveAccessAcquired;
      private RestBackendUtils.AcquireAnynodeConfigUserFriendlySystemNameExclusiveAccessCoroutine
          intAcquireExclusiveAccessCoroutine;
      private UserFriendlySystemName newSystemName;
      private PbFutureResult<UserFriendlySystemName, PbException> setSystemNameResult;

      SetNameRequestCoroutine(final WebServerConnection connection) {
        super(connection, isTrs, PUT_SET_NAME, fixUserManagement, PUT_PERMISSIONS,
            SET_NAME_VERSION_MIN, SET_NAME_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted() {
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = PUT_SET_NAME;
        if (intReceiveBodyCoroutine == null) {
          intReceiveBodyCoroutine = RestRequestUtils.ReceiveBodyCoroutine.newInstance(isTrs, trsOperation,
              isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
        }
        // Returns until the whole body has arrived; the task is signalled or alerted to call
        // again.
        if (!intReceiveBodyCoroutine.process()) {
          return;
        }
        if (intRequestedSystemName == null) {
          // The body is taken as UTF-8 text. Text that parses to no name is rejected, except an
          // empty body, which leaves the requested name at its default.
          final String readString = intReceiveBodyCoroutine.getResult().readUtf8String();
          intRequestedSystemName = PbDefaultable.ofOptional(SystemName.fromString(readString));
          if (intRequestedSystemName.isDefault() && !readString.isEmpty()) {
            throw PbException.newInstance("Invalid system name: " + readString);
          }
        }
        if (intBackend == null) {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
              isTrs, getClass(), trsMethod, trsOperation);
          try {
            // Only the backend is kept; the entry used to find it is released immediately.
            intBackend = backendEntry.getBackend();
          } finally {
            References.cleanupNullable(backendEntry);
          }
        }
        if (intToken == null) {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }
        if (!intExclusiveAccessAcquired) {
          // The lock may already be held under this token, in which case the acquire coroutine is
          // skipped; one already started is run to its end (it holds the connection).
          if (intAcquireExclusiveAccessCoroutine != null
              || !RestBackendUtils.isUserFriendlySystemNameExclusiveAccessAcquired(isTrs, intBackend, intToken)) {
            if (intAcquireExclusiveAccessCoroutine == null) {
              intAcquireExclusiveAccessCoroutine =
                  RestBackendUtils.AcquireAnynodeConfigUserFriendlySystemNameExclusiveAccessCoroutine.newInstance(
                      isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend,
                      intToken, intHalt);
            }
            if (!intAcquireExclusiveAccessCoroutine.process()) {
              return;
            }
            intAcquireExclusiveAccessCoroutine.getResult();
            // Cleared after its result is read so that later passes no longer treat an acquire as
            // in progress.
            intAcquireExclusiveAccessCoroutine = null;
          }
        }
        // Recorded so later passes skip the lock check once access has been gained either way.
        intExclusiveAccessAcquired = true;
        if (setSystemNameResult == null) {
          newSystemName = UserFriendlySystemName.Builder.newInstance().setSystemName(intRequestedSystemName).build();
          final PbOptional<AnynodeConfigSystemData> anynodeConfigData = intBackend.anynodeConfigService().config().get();
          // Without the configuration there is no system identifier to address the set call, so
          // the request ends with a server error.
          if (!anynodeConfigData.isPresent()) {
            final String reason = "Cannot get anynode configuration.";
            RestResponseUtils.completeWithServerError(fixConnection, isTrs,
                getClass(), trsMethod, trsOperation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
          setSystemNameResult = intBackend.anynodeConfigService().userFriendlySystemName().set(
              PbOptional.of(intToken), anynodeConfigData.get().getSystemIdentifier(),
              newSystemName);
          // Wakes this task when the future ends; the signalable is removed again in
          // releaseRequestImpl.
          setSystemNameResult.addEndSignalable(isTask.asSignalable());
        }
        if (!setSystemNameResult.isEnd()) {
          return;
        }
        final UserFriendlySystemName setSystemName;
        try {
          setSystemName = setSystemNameResult.get();
        } catch (final PbException e) {
          isTrs.appendExceptionNotable(getClass(), trsMethod, e);
          final String reason = "Backend name could not be set.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }
        // The name returned by the backend must equal the one requested; anything else is reported
        // as a failed set.
        if (!setSystemName.equals(newSystemName)) {
          isTrs.appendNotable(getClass(), trsMethod, "Systemnames not equal.");
          final String reason = "Backend name could not be set.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
              trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }
        // A default (unset) name is reported as an empty string, matching an empty request body.
        String newSystemNameString = "";
        if (!setSystemName.getSystemName().isDefault()) {
          newSystemNameString = setSystemName.getSystemName().get().toString();
        }
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation,
            newSystemNameString);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        if (setSystemNameResult != null) {
          setSystemNameResult.removeEndSignalable(isTask.asSignalable());
        }
        if (intToken != null) {
          // The token is fetched only after the backend has been resolved, so whenever a token
          // exists the backend is set too.
          intBackend.anynodeConfigService().userFriendlySystemName().releaseExclusiveAccess(intToken);
        }
        References.cleanupNullable(intBackend);
        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt() {
        if (intReceiveBodyCoroutine != null) {
          intReceiveBodyCoroutine.process();
        }
        if (intAcquireExclusiveAccessCoroutine != null) {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }
  }

  private BackendsWebService(final Imp imp) {
    super(SORT, imp);
  }
}
