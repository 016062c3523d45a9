/*
 * Exposes one POST REST endpoint that runs a system update through the administration service of
 * the backend picked by the request, and returns the update's collected text output as a single
 * response. The public wrapper builds an Imp and hands it to the task template. On start, Imp
 * registers a connection queue for the URL and asks to be alerted when it can be polled. Each run
 * drains that queue, turns every matching connection into a coroutine held in a pending list, and
 * then processes the list. A coroutine is entered again on later alerts and keeps its backend
 * entry, update handle and output collected so far between calls.
 */
package de.galberex.anfe.rest.update;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anynodead.ana_admin.function.AnaAdminFunctionSystemUpdateOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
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
import de.galberex.xzwo_system.ipc_modules.ana_admin.function.AnaAdminFunctionSystemUpdate;

public final class UpdateWebService extends AsyncHaltTaskTemplate {

  // Public

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
      .newInstance(AnynodefeModule.INSTANCE, UpdateWebService.class);

  /**
   * Builds the Imp first and wraps it in the task template; the local Imp reference is cleaned up
   * in the finally block, whether the wrapper constructor returns or throws.
   */
  public static UpdateWebService newInstance(final WebServerRequestQueueRegistrar registrar,
      final UserManagement userManagement, final BackendsService backendsService,
      final TraceAnchorFactory parentAnchorFactory) {
    final UpdateWebService.Imp imp =
        new UpdateWebService.Imp(registrar, userManagement, backendsService, parentAnchorFactory);
    try {
      return new UpdateWebService(imp);
    }
    finally {
      References.cleanup(imp);
    }
  }

  // Private

  private UpdateWebService(final UpdateWebService.Imp imp) {
    super(SORT, imp);
  }

  /**
   * Holds the retained collaborators, the connection queue and the pending request coroutines; the
   * task template drives it through startImpl, runImpl and the two release hooks.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
        .newInstance(AnynodefeModule.INSTANCE, Imp.class);

    private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
        .setAdministration(AccessPrivilege.ACCESS).build();

    private static final String POST_SYSTEM_UPDATE = "/api/updater/systemUpdate";

    /**
     * Both bounds are 0, so only request version 0 falls in the range handed to each coroutine;
     * the minimum is also the version given when the URL is registered.
     */
    private static final int SYSTEM_UPDATE_VERSION_MIN = 0;
    private static final int SYSTEM_UPDATE_VERSION_MAX = 0;

    /**
     * Requests still waiting on the update stream stay here between runs, so one slow update does
     * not block newer connections.
     */
    private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList =
        PendingNoExceptCoroutineList.newInstance();

    private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

    private final WebServerRequestQueueRegistrar fixRegistrar;
    private final UserManagement fixUserManagement;
    private final BackendsService fixBackendsService;

    private Imp(final WebServerRequestQueueRegistrar registrar, final UserManagement userManagement,
        final BackendsService backendsService, final TraceAnchorFactory parentAnchorFactory) {
      super(SORT, UpdateWebService.class, parentAnchorFactory);
      PbArguments.checkNotNull(registrar, "registrar");
      PbArguments.checkNotNull(userManagement, "userManagement");
      PbArguments.checkNotNull(backendsService, "backendsSelection");
      // Each collaborator is retained before completeAnchor is called on it, and is released again
      // in onReleaseImpl.
      fixRegistrar = References.retain(registrar);
      fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
      fixUserManagement = References.retain(userManagement);
      fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
      fixBackendsService = References.retain(backendsService);
      fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
    }

    @Override
    protected void startImpl() {
      final String trsMethod = "startImpl";
      isTrs.appendFmt(getClass(), trsMethod, "Adding request handler for URL \"%s\".",
          POST_SYSTEM_UPDATE);
      // Only POST is registered for this URL in the REST request domain; matching connections are
      // put into intQueue for runImpl to poll.
      fixRegistrar.addRequestQueue(POST_SYSTEM_UPDATE, ImmutableSet.of(WebServerHttpMethod.POST),
          WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue,
          PbIntUnsigned.valueOf(SYSTEM_UPDATE_VERSION_MIN));
      // The task asks for the poll alert only once the queue is registered, so the first run can
      // find connections.
      intQueue.addCanPollAlertable(isTask.asAlertable());
    }

    @Override
    protected void onReleasePreparationImpl() {
      final String trsMethod = "onReleasePreparationImpl";
      isTrs.appendFmt(getClass(), trsMethod, "Removing request handler for URL \"%s\".",
          POST_SYSTEM_UPDATE);
      // The URL is unregistered before the template's own release preparation, so the queue gets
      // no new connections while the task winds down.
      fixRegistrar.removeRequestQueue(POST_SYSTEM_UPDATE);
      super.onReleasePreparationImpl();
    }

    @Override
    protected void onReleaseImpl() {
      // Releases the queue and the three collaborators retained in the constructor, then lets the
      // template finish its own release.
      References.cleanup(intQueue);
      References.cleanup(fixRegistrar);
      References.cleanup(fixUserManagement);
      References.cleanup(fixBackendsService);
      super.onReleaseImpl();
    }

    @Override
    public void runImpl() {
      // Drains the queue until poll returns empty; each poll result, the empty one included, is
      // cleaned up in the finally block.
      for (;;) {
        final PbOptional<WebServerConnection> extConnection = intQueue.poll();
        try {
          if (!extConnection.isPresent()) {
            break;
          }
          final String uri = extConnection.get().getUri();
          // The match is by suffix, so any registered URI ending in the update path starts a
          // coroutine; every other URI gets an unimplemented-function response at once.
          if (uri.endsWith(POST_SYSTEM_UPDATE)) {
            intPendingNoExceptCoroutineList
                .add(new SystemUpdateRequestCoroutine(extConnection.get()));
          }
          else {
            RestResponseUtils.completeWithUnimplementedFunction(extConnection.get(), isTrs,
                getClass(), "runImpl", uri);
          }
        }
        finally {
          References.cleanup(extConnection);
        }
      }
      // The poll alert is registered again after the queue is empty, as in startImpl, so
      // connections that arrive later start another run.
      intQueue.addCanPollAlertable(isTask.asAlertable());
      // While running, pending coroutines just advance; when halting, they are processed once
      // more, the list is asserted to be empty, and only then is the task halted.
      if (!extHalt) {
        intPendingNoExceptCoroutineList.processAll();
      }
      else {
        intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
        haltTask();
      }
    }

    /**
     * Handles one update request across several runs; state kept in fields lets each call carry on
     * from where the previous one returned.
     */
    private final class SystemUpdateRequestCoroutine extends RestRequestCoroutine {

      SystemUpdateRequestCoroutine(final WebServerConnection connection) {
        // The superclass gets the operation name, user management, the administration access
        // permission and the 0..0 version range.
        super(connection, isTrs, POST_SYSTEM_UPDATE, fixUserManagement, POST_PERMISSIONS,
            SYSTEM_UPDATE_VERSION_MIN, SYSTEM_UPDATE_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted() {
        // Reports the outer task's halt flag, so the coroutine sees when the service is shutting
        // down.
        return extHalt;
      }

      @Override
      protected void processRequestImpl() throws PbException {

        // intBackendEntry

        final String trsMethod = "processRequestImpl";
        final String trsOperation = POST_SYSTEM_UPDATE;

        // The backend is looked up only on the first call; later calls reuse the stored entry.
        if (intBackendEntry == null) {
          intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService,
              isTrs, getClass(), trsMethod, trsOperation);
        }

        // intSystemUpdate

        final AnaAdminFunctionSystemUpdateOptions options = AnaAdminFunctionSystemUpdateOptions
            .Builder.newInstance().setInitiator(ApplicationUtils.PRODUCT_NAME).build();

        // The update is started only once; when the backend throws, the connection gets a server
        // error and a RestRequestCompletedException wrapping the cause ends the request.
        if (intSystemUpdate == null) {
          try {
            intSystemUpdate = intBackendEntry.backend().anynodeadBackend()
                .newSystemUpdate(options, isTrs.childAnchorFactory());
          }
          catch (final AnynodeadBackendException extException) {
            RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                trsOperation, "Could not connect to anynode administration service.");
            throw RestRequestCompletedException.newInstance(extException);
          }
          // The end signal of the update wakes this task, so the coroutine is run again when the
          // update finishes.
          intSystemUpdate.addEndSignalable(isTask.asSignalable());
        }

        // Result

        final PbOptional<String> receivedPart = intSystemUpdate.receive();
        // Each received part is traced and appended to intReceived; for parts "a" and "b" received
        // over two calls, intReceived becomes "ab".
        if (receivedPart.isPresent()) {
          isTrs.append(getClass(), trsMethod, receivedPart.get());
          intReceived = intReceived.concat(receivedPart.get());
        }

        // sendResponse

        if (!intSystemUpdate.isEnd()) {
          // receive
          intSystemUpdate.addReceiveAlertable(isTask.asAlertable());
          // Until the update ends, the coroutine asks to be alerted on more output and returns;
          // the next call reads the next part.
          return;
        }

        // Sent only after the end, so the response body holds all the output collected across
        // every call.
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
            trsOperation, intReceived);

        setResult();
      }

      @Override
      protected boolean releaseRequestImpl() {
        // The signal and alert registrations exist only once the update was created, so they are
        // removed only in that case.
        if (intSystemUpdate != null) {
          intSystemUpdate.removeEndSignalable(isTask.asSignalable());
          intSystemUpdate.removeReceiveAlertable(isTask.asAlertable());
        }
        References.cleanupNullable(intBackendEntry);
        References.cleanupNullable(intSystemUpdate);
        return super.releaseRequestImpl();
      }

      // Private

      private BackendEntry<?> intBackendEntry;
      private AnaAdminFunctionSystemUpdate intSystemUpdate;

      /**
       * Starts empty, not null, so concat works on the first part received.
       */
      private String intReceived = "";
    }
  }
}
