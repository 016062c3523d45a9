/*
 * Serves three REST endpoints for role management: listing roles, adding a role from a JSON body,
 * and removing a role. The public class only wraps an Imp, which registers the three URLs on one
 * shared connection queue when started and unregisters them when released. Each runImpl call
 * drains that queue and turns each connection into a request coroutine chosen by URI, kept in a
 * pending list. It then processes all pending coroutines, or, once halted, processes them, asserts
 * the list is empty and halts the task. All coroutines read and change roles through the retained
 * user management.
 */
package de.galberex.anfe.rest.roles;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.RestRoleUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.Role;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleIdConflictException;
import de.galberex.anfe.user_management.RoleOptions;
import de.galberex.anfe.user_management.RoleTable;
import de.galberex.anfe.user_management.Roles;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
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
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class RolesWebService extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            RolesWebService.class);

    public static RolesWebService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement,
            BackendsService backendsService, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(registrar, userManagement, backendsService, anchorFactory);
        // The finally block drops this method's reference to imp even when the constructor throws,
        // so a failed construction does not leave imp held here.
        try {
            return new RolesWebService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private final static class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * Listing roles needs read access to user management, while adding and removing need
         * read-write access.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
                .setUserManagement(ReadWriteAccessPrivilege.READ_ACCESS).build();

        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
                .setUserManagement(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
                .setUserManagement(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        private static final String GET = "/api/roles/get";
        /**
         * Minimum and maximum are both 0, so the version range handed to each coroutine covers
         * version 0 alone; the same holds for add and remove.
         */
        private static final int GET_VERSION_MIN = 0;
        private static final int GET_VERSION_MAX = 0;

        private static final String POST_ADD = "/api/roles/add";
        private static final int ADD_VERSION_MIN = 0;
        private static final int ADD_VERSION_MAX = 0;

        private static final String DELETE_REMOVE = "/api/roles/remove";
        private static final int REMOVE_VERSION_MIN = 0;
        private static final int REMOVE_VERSION_MAX = 0;

        private static final int MAX_BUFFER_SIZE = 64;

        /**
         * Holds request coroutines across runImpl calls, so an add request still waiting for its
         * body or for the options signal can resume in a later run.
         */
        private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList.newInstance();

        /**
         * One queue serves all three URLs; runImpl tells the requests apart only by URI.
         */
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        private final WebServerRequestQueueRegistrar fixRegistrar;
        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, BackendsService backendsService,
                TraceAnchorFactory anchorFactory) {
            super(SORT, RolesWebService.class, anchorFactory);

            // Each dependency is retained here and released in onReleaseImpl, and gets its trace
            // anchor from this task's parent anchor factory.
            this.fixRegistrar = References.retain(registrar);
            this.fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

            this.fixUserManagement = References.retain(userManagement);
            this.fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

            this.fixBackendsService = References.retain(backendsService);
            this.fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
        }

        @Override
        protected void startImpl() {
            isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", GET);
            // The get URL accepts only HTTP GET and passes no buffer size.
            fixRegistrar.addRequestQueue(GET, ImmutableSet.of(WebServerHttpMethod.GET),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue);

            isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", POST_ADD);
            // Adding accepts PUT or POST and passes 64 as the buffer size for the request body.
            fixRegistrar.addRequestQueue(POST_ADD, ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue,
                    PbIntUnsigned.valueOf(MAX_BUFFER_SIZE));

            isTrs.appendFmt(getClass(), "start", "Adding request handler for URL \"%s\".", DELETE_REMOVE);
            // Removal accepts only DELETE and passes a buffer size of 0.
            fixRegistrar.addRequestQueue(DELETE_REMOVE, ImmutableSet.of(WebServerHttpMethod.DELETE),
                    WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN), intQueue,
                    PbIntUnsigned.valueOf(0));

            // Lets the queue alert this task when a connection can be polled, so runImpl is woken
            // for new requests.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        @Override
        protected void onReleasePreparationImpl() {
            // The URLs are unregistered before the base preparation runs, so the registrar stops
            // adding connections to intQueue while the task winds down.
            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", GET);
            fixRegistrar.removeRequestQueue(GET);

            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", POST_ADD);
            fixRegistrar.removeRequestQueue(POST_ADD);

            isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", DELETE_REMOVE);
            fixRegistrar.removeRequestQueue(DELETE_REMOVE);

            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // The queue is released first, then the three dependencies retained in the
            // constructor.
            References.cleanup(intQueue);

            References.cleanup(fixRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            super.onReleaseImpl();
        }

        @Override
        protected void runImpl() {
            while (true) {
                // poll returns an empty optional once the queue is drained, which ends the loop.
                PbOptional<WebServerConnection> connection = intQueue.poll();
                try {
                    if (!connection.isPresent())
                        break;

                    String uri = connection.get().getUri();
                    if (uri.equals(GET))
                        intPendingNoExceptCoroutineList.add(new GetRequestCoroutine(connection.get()));
                    else if (uri.equals(POST_ADD))
                        intPendingNoExceptCoroutineList.add(new AddRequestCoroutine(connection.get()));
                    else if (uri.equals(DELETE_REMOVE))
                        intPendingNoExceptCoroutineList.add(new RemoveRequestCoroutine(connection.get()));
                    else
                        RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), "runImpl",
                                uri);
                } finally {
                    // Each polled optional is released, including the final empty one; a coroutine
                    // that needs the connection received it above.
                    References.cleanup(connection);
                }
            }

            // The alertable is registered again after draining so that a connection arriving later
            // wakes the task once more.
            intQueue.addCanPollAlertable(isTask.asAlertable());

            if (!extHalt)
                intPendingNoExceptCoroutineList.processAll();
            else {
                // When halted, all pending coroutines are processed one last time and must all
                // finish before the task halts.
                intPendingNoExceptCoroutineList.processAllAndAssertEmpty();
                haltTask();
            }
        }

        private final class GetRequestCoroutine extends RestRequestCoroutine {

            GetRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = GET;

                // The response lists the built-in roles first, then the configured roles from the
                // role table; for example, two built-in roles and one configured role give a
                // three-entry array with the built-ins at indexes 0 and 1.
                RoleBuiltInSet roleBuiltInSet = RoleBuiltInSet.getFullInstance();

                JsonArray.Builder resultBuilder = RoleBuiltInSetRest.toJsonList(roleBuiltInSet).newBuilder();

                RoleTable options = fixUserManagement.roles().getOptions();
                JsonArray result = RoleTableRest.toJsonList(options, true);
                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                        trsOperation, resultBuilder.addAll(result).build());

                setResult();
            }
        }

        private final class AddRequestCoroutine extends RestRequestCoroutine {

            /**
             * Created on the first pass and kept, so receiving the body can span several passes.
             */
            private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;

            /**
             * Fetched once and held until releaseRequestImpl.
             */
            private Roles intRoles;

            /**
             * Stays null until the body is parsed; its nullness selects between the add phase and
             * the report phase.
             */
            private RoleOptions intRoleOptions;

            AddRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, POST_ADD, fixUserManagement, POST_PERMISSIONS, ADD_VERSION_MIN, ADD_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = POST_ADD;

                if (intReceiveJsonObjectCoroutine == null)
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs,
                            trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection,
                            PbDefaultable.getDefault(), intHalt);
                // process returns false while the body is still being received; this pass then
                // ends and the coroutine is resumed later.
                if (!intReceiveJsonObjectCoroutine.process())
                    return;

                if (intRoles == null)
                    intRoles = fixUserManagement.getRoles();

                // First pass adds the role; the next pass, after the options update signal, reports the result.
                if (intRoleOptions == null) {
                    JsonObject jsonObject = intReceiveJsonObjectCoroutine.getResult();
                    intRoleOptions = RoleOptionsRest.fromJson(jsonObject);

                    try {
                        // The task subscribes to option updates before adding, so the signal
                        // raised by this add cannot be missed.
                        intRoles.addOptionsUpdatedSignalable(isTask.asSignalable());
                        intRoles.add(intRoleOptions);
                    } catch (RoleIdConflictException e) {
                        // An id clash with an existing role is rethrown as a PbException.
                        throw PbException.newInstance(e);
                    }
                } else {
                    // In the second phase the role is looked up by the id it was added with; if it
                    // is absent the client gets a server error and a RestRequestCompletedException
                    // ends the request.
                    RoleTable roleTable = intRoles.getOptions();
                    PbOptional<RoleOptions> addedRole = roleTable.get(intRoleOptions.getId());
                    if (!addedRole.isPresent()) {
                        String message = "New role was not added.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                trsOperation, message);
                        throw RestRequestCompletedException.newInstance(message);
                    }
                    // On success the response holds the stored options for the new role, not the
                    // parsed input.
                    JsonObject response = RoleOptionsRest.toJson(addedRole.get(), true);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                            trsOperation, response);
                    setResult();
                }
            }

            @Override
            protected boolean releaseRequestImpl() {
                // cleanupNullable is used because intRoles is still null when the request ends
                // before the body was received.
                References.cleanupNullable(intRoles);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // A receive sub-coroutine that was started gets one more pass before the base
                // cleanup; nothing runs when the body was never requested.
                if (intReceiveJsonObjectCoroutine != null)
                    intReceiveJsonObjectCoroutine.process();

                super.cleanupSubCoroutinesOnHalt();
            }
        }

        private final class RemoveRequestCoroutine extends RestRequestCoroutine {

            RemoveRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, DELETE_REMOVE, fixUserManagement, DELETE_PERMISSIONS, REMOVE_VERSION_MIN,
                        REMOVE_VERSION_MAX);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = DELETE_REMOVE;

                Roles roles = fixUserManagement.getRoles();
                Role role = null;
                try {
                    // getRole resolves the target role from the connection.
                    role = RestRoleUtils.getRole(fixConnection, roles, isTrs, getClass(), trsMethod, trsOperation);
                    // A copy of the current table without the role's id replaces the stored
                    // options.
                    RoleTable.Builder optionsBuilder = roles.getOptions().newBuilder();
                    optionsBuilder.remove(role.getOptions().getId());
                    roles.setOptions(optionsBuilder.build());

                    // The response lists the roles that remain after the removal, built from the
                    // same builder as the stored table.
                    JsonArray response = RoleTableRest.toJsonList(optionsBuilder.build(), true);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                            trsOperation, response);
                } finally {
                    // roles is always released; role may still be null if getRole threw, hence
                    // cleanupNullable.
                    References.cleanup(roles);
                    References.cleanupNullable(role);
                }
                // setResult runs only when the removal completed without an exception.
                setResult();
            }
        }
    }

    private RolesWebService(Imp imp) {
        super(SORT, imp);
    }
}
