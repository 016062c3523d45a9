/*
 * Authenticates a user name and password against an LDAP directory without blocking the caller.
 * The public class forwards every call, under its monitor, to a private Imp that owns a task, a
 * queue of pending operations, the bind user connection and the current options. Each authenticate
 * call queues an AuthenticationOperation that copies the options, and the task drives it in two
 * steps: a user lookup over the bind connection, then a new connection bound with the found
 * distinguished name and the password. On halt or when the bind connection reports a disconnect,
 * the task moves to END and stops; release halts Imp before cleaning it up.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.ldap.LdapConnection;
import de.galberex.ldap.LdapConnectionAuthentication;
import de.galberex.ldap.LdapConnectionOptions;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.Iterator;

/**
 * Authenticates users against an LDAP directory: the user is looked up via the bind user connection
 * and then a connection is opened with the user's distinguished name and password.
 */
public final class LdapAuthenticationService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            LdapAuthenticationService.class);

    // Methods
    // =======

    public static LdapAuthenticationService newInstance(LdapAuthenticationOptions options, LdapConnection connection, TraceAnchorFactory anchorFactory) {
        // The constructor already starts Imp, so the returned service can take authenticate calls
        // at once.
        return new LdapAuthenticationService(options, connection, anchorFactory);
    }

    private LdapAuthenticationService(LdapAuthenticationOptions options, LdapConnection connection, TraceAnchorFactory anchorFactory) {
        super(SORT);

        // Imp checks the arguments and retains the connection itself; it is started right after
        // construction so its task is scheduled before any operation is queued.
        imp = new Imp(options, connection, anchorFactory);
        imp.start();
    }

    /**
     * Attaches Imp's trace stream to one more anchor, in addition to the one given at
     * construction.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns the options for later calls; operations already queued keep the options they copied
     * when they were created.
     */
    public LdapAuthenticationOptions getOptions() {
        LdapAuthenticationOptions ret;

        synchronized (isMonitor) {
            checkReleased();

            ret = imp.getOptions();
        }

        return ret;
    }

    /**
     * Affects only authenticate calls made after this one, because each operation takes its own
     * copy of the options at creation.
     */
    public void setOptions(LdapAuthenticationOptions options) {
        synchronized (isMonitor) {
            checkReleased();

            imp.setOptions(options);
        }
    }

    /**
     * Returns at once with a future; the result or exception is set later by Imp's task while it
     * processes the operation.
     */
    public PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> authenticate(LdapUserName username, String password) {
        PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> ret;

        synchronized (isMonitor) {
            checkReleased();

            ret = imp.authenticate(username, password);
        }

        return ret;
    }

    @Override
    protected void onRelease() {
        // Halting before cleanup lets the task see the halt flag and enter END; Imp.halt asserts
        // the flag was still false, so halting Imp a second time would fail that assertion.
        imp.halt();
        References.cleanup(imp);
    }

    // Fields
    // ======

    // Imp
    // ---

    private final Imp imp;

    // Imp
    // ===

    private static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // Methods
        // =======

        private Imp(LdapAuthenticationOptions options, LdapConnection connection, TraceAnchorFactory anchorFactory) {
            super(SORT);

            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The trace stream gets its first anchor here; completeAnchor can add further ones
            // later.
            anchorFactory.createAndComplete(isTrs);

            // Initialize

            extOptions = options;
            // The retained bind connection is released again in onRelease, which keeps the count
            // balanced.
            fixBindUserConnection = References.retain(connection);
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        public LdapAuthenticationOptions getOptions() {
            LdapAuthenticationOptions ret;

            synchronized (isMonitor) {
                checkReleased();

                ret = extOptions;
            }

            return ret;
        }

        public void setOptions(LdapAuthenticationOptions options) {
            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                extOptions = options;
            }
        }

        public PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> authenticate(LdapUserName username, String password) {
            PbArguments.checkNotNull(username, "username");
            PbArguments.checkNotNull(password, "password");

            PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> ret;

            synchronized (isMonitor) {
                checkReleased();

                // The password is never written to the trace; only the user name is.
                isTrs.appendFmt(getClass(), "authenticate", "Authentificating \"%s\" via LDAP...", username);

                // Alloc and add operation

                final AuthenticationOperation operation = new AuthenticationOperation(this, username, password, extOptions);
                // The finally block drops this method's own reference to the operation; the future
                // is read before that, so the caller still receives it.
                try {
                    intPendingOperations.add(operation);

                    // The task's run method also takes isMonitor, so it can only process the new
                    // operation after this method has left the synchronized block.
                    isTask.schedule();

                    // Once the task has ended it processes nothing more, so the operation fails at once.
                    if (intState == State.END) {
                        // setNoConnectionToServiceError leaves the future alone if it has already
                        // ended.
                        operation.setNoConnectionToServiceError();
                    }

                    ret = operation.getResult();
                } finally {
                    References.cleanup(operation);
                }
            }

            return ret;
        }

        /**
         * Only records the request and wakes the task; the actual move to END happens in
         * handleTransactingState on the task's next run.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();

                PbAsserts.assertFalse(extHalt, "extHalt");

                extHalt = true;

                isTrs.append(getClass(), "halt", "Initiate Halt...");

                isTask.schedule();
            }
        }

        @Override
        protected void onRelease() {

            synchronized (isMonitor) {
                // Pending operations are cleared before the signalable is detached and the
                // references are dropped, so nothing still queued refers to released objects.
                isTrs.append(getClass(), "onRelease", "Release");

                // Clear pending operations

                intPendingOperations.clear();

                // Detach signalable

                fixBindUserConnection.removeDisconnectedSignalable(isTask.asSignalable());

                // Cleanup

                References.cleanup(intPendingOperations);
                References.cleanup(fixBindUserConnection);

                References.cleanup(isTrs);
            }
        }

        /**
         * Called once by the outer constructor; the closure is set before the first schedule so
         * the task has it when it runs.
         */
        private void start() {
            isTask.setClosure(this);
            isTask.schedule();
        }

        // State
        // -----

        private enum State {
            /**
             * The state only ever moves from TRANSACTING to END; no code sets it back.
             */
            TRANSACTING, END
        }

        // AuthenticationOperation
        // -----------------------

        private static final class AuthenticationOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                    AuthenticationOperation.class);

            // Methods
            // =======

            public AuthenticationOperation(Imp imp, LdapUserName userName, String userPassword, LdapAuthenticationOptions options) {
                // Each operation keeps its own copy of the options, so a later setOptions call
                // does not change a running authentication.
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(userName, "userName");
                PbArguments.checkNotNull(userPassword, "userPassword");
                PbArguments.checkNotNull(options, "options");

                // Initialize

                fixImp = imp;
                fixUserName = userName;
                fixUserPassword = userPassword;
                fixOptions = options;

                // The future is owned by the operation and handed out unchanged by getResult, so
                // every caller gets the same object.
                fixResult = SimpleFutureResult.newInstance();
            }

            public PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> getResult() {
                return fixResult;
            }

            /**
             * The check keeps an outcome already set by process, success or failure, from being
             * overwritten.
             */
            public void setNoConnectionToServiceError() {
                if (!fixResult.isEnd()) {
                    fixResult.setException(LdapAuthenticationNoConnectionToServiceException.newInstance(PbOptional.<String> empty(), PbOptional.<String> empty(),
                            "Disconnected from LDAP directory service."));
                }
            }

            // ReferenceCountedPendingOperation
            // --------------------------------

            public boolean process() {

                // Step: Lookup user

                if (intUserLookupResult == null) {

                    // Alloc intUserLookup

                    if (intUserLookup == null) {
                        // process is called again on each task run; it returns false while waiting
                        // and true once the future holds a final outcome. Progress is kept in
                        // fields: a non-null intUserLookupResult means the lookup is done, a
                        // present intUserConnection means the login is done, so a rerun skips
                        // straight to the unfinished step.
                        intUserLookup = LdapUserLookup.newInstance(fixImp.fixBindUserConnection, fixOptions.getBaseDN(), fixOptions.getSearchScope(),
                                fixOptions.getFilter(), PbOptional.of(fixOptions.getTimeoutSeconds()), fixOptions.getUserNameAttribute(),
                                fixOptions.getUserDisplayNameAttribute(), fixOptions.getUserEmailAddressAttribute(), fixUserName,
                                fixImp.isTrs.parentAnchorFactory());
                    }

                    // While the lookup is still running, the task is registered to be woken when
                    // it ends, and false keeps the operation in the pending list.
                    if (!intUserLookup.getResult().isEnd()) {
                        intUserLookup.getResult().addEndSignalable(fixImp.isTask.asSignalable());
                        return false;
                    }

                    try {
                        intUserLookupResult = intUserLookup.getResult().get();
                    } catch (LdapUserLookupFailedException e) {
                        fixImp.isTrs.setNotable();
                        fixImp.isTrs.appendBuffer(getClass(), "process", "The search for the user failed.", e, false);

                        // The lookup failure is mapped to an authentication failure: connection
                        // error and timeout keep their message and code, aborted stays aborted,
                        // and user not found or several matches become an invalid user. For
                        // example, a filter matching two entries ends in
                        // LdapAuthenticationInvalidUserException; any other kind becomes a
                        // connection error with no message and no code.
                        if (e instanceof LdapUserLookupConnectionErrorException) {
                            fixResult.setException(LdapAuthenticationConnectionErrorException.newInstance(
                                    ((LdapUserLookupConnectionErrorException) e).getErrorMessage(),
                                    ((LdapUserLookupConnectionErrorException) e).getErrorCode(), e.getMessage(), e));
                        } else if (e instanceof LdapUserLookupTimeoutException) {
                            fixResult.setException(LdapAuthenticationTimeoutException.newInstance(((LdapUserLookupTimeoutException) e).getErrorMessage(),
                                    ((LdapUserLookupTimeoutException) e).getErrorCode(), e.getMessage(), e));
                        } else if (e instanceof LdapUserLookupAbortedException) {
                            fixResult.setException(LdapAuthenticationAbortedException.newInstance(e));
                        } else if (e instanceof LdapUserLookupUserNotFoundException || e instanceof LdapUserLookupMultipleUsersFoundException) {
                            fixResult.setException(LdapAuthenticationInvalidUserException.newInstance(e));
                        } else {
                            fixResult.setException(LdapAuthenticationConnectionErrorException.newInstance(PbOptional.<String> empty(),
                                    PbOptional.<String> empty(), e.getMessage(), e));
                        }

                        // Returning true ends the operation; a failed lookup is not retried.
                        return true;
                    }

                }

                // Step: Login as user

                if (!intUserConnection.isPresent()) {

                    // Alloc intUserConnectionResult

                    if (intUserConnectionResult == null) {
                        // The login uses a separate connection built from the operation's options
                        // with simple authentication; the bind connection is not rebound as the
                        // user.
                        final LdapConnectionOptions.Builder optionsBuilder = LdapConnectionOptions.Builder.newInstance() //
                                .setHost(fixOptions.getHostname()) //
                                .setPort(fixOptions.getPort()) //
                                .setEncryptionType(fixOptions.getEncryptionType()) //
                                .setHostnameVerification(fixOptions.isHostnameVerification()) //
                                .setValidateServerCertificate(fixOptions.isValidateServerCertificate()) //
                                .setTrustedCertificates(fixOptions.getTrustedCertificates()) //
                                .setAuthentication(LdapConnectionAuthentication.SIMPLE);

                        // Seconds become milliseconds, e.g. 30 gives 30000; a value above 2147483
                        // seconds would overflow int, so the connect timeout is capped at
                        // Integer.MAX_VALUE.
                        if (PbIntegers.isMulOk(fixOptions.getTimeoutSeconds().intValue(), 1000)) {
                            optionsBuilder.setConnectTimeout(fixOptions.getTimeoutSeconds().intValue() * 1000);
                        } else {
                            optionsBuilder.setConnectTimeout(Integer.MAX_VALUE);
                        }

                        // The bind name is the distinguished name found by the lookup, not the
                        // user name the caller gave.
                        optionsBuilder.setUserName(intUserLookupResult.getDistinguishedName().toString()) //
                                .setPassword(fixUserPassword);

                        intUserConnectionResult = LdapConnection.newInstance(optionsBuilder.build());
                    }

                    // Same waiting pattern as for the lookup: register the task as signalable and
                    // stay pending until the connection result ends.
                    if (!intUserConnectionResult.isEnd()) {
                        intUserConnectionResult.addEndSignalable(fixImp.isTask.asSignalable());
                        return false;
                    }

                    try {
                        intUserConnection = PbOptional.of(intUserConnectionResult.get());
                    } catch (de.galberex.ldap.LdapException e) {
                        fixImp.isTrs.setNotable();
                        fixImp.isTrs.appendBuffer(getClass(), "process", "User connection could not established.", e, false);

                        // Every LdapException while opening the user connection is reported as an
                        // invalid password, carrying the LDAP result code and error message.
                        fixResult.setException(LdapAuthenticationInvalidPasswordException.newInstance(e.getLdapResultCode(), e.getLdapErrorMessage(),
                                String.format("The user \"%s\" was found in the directory service, but authentification failed.", fixUserName)));

                        return true;
                    }

                }

                // Done

                fixImp.isTrs.append(getClass(), "process", "Authentication successful.");

                // The success result is built only from the lookup result; the open user
                // connection stays in intUserConnection until this operation is released.
                fixResult.set(LdapAuthenticationResult.fromLdapUserLookupResult(intUserLookupResult));

                return true;
            }

            // BaseReferenceCountedObject
            // --------------------------

            @Override
            protected void onRelease() {

                // Remove signal and modify result

                if (intUserLookup != null) {
                    // Removing the task as signalable stops results that end after release from
                    // waking the task for this operation.
                    intUserLookup.getResult().removeEndSignalable(fixImp.isTask.asSignalable());
                }

                if (intUserConnectionResult != null) {
                    intUserConnectionResult.removeEndSignalable(fixImp.isTask.asSignalable());
                }

                // An operation released before it finished fails its future with an aborted error,
                // so a caller waiting on it still gets an outcome.
                if (!fixResult.isEnd()) {
                    fixResult.setException(LdapAuthenticationAbortedException.newInstance("Test aborted."));
                }

                // Cleanup

                References.cleanupNullable(intUserLookup);
                References.cleanupNullable(intUserConnectionResult);
                References.cleanup(intUserConnection);
            }

            // Fields
            // ======

            // fixImp
            // ------

            private final Imp fixImp;

            // fixUserName
            // ------

            private final LdapUserName fixUserName;

            // fixUserPassword
            // ------

            private final String fixUserPassword;

            // fixOptions
            // ----------
            //
            // Options
            private final LdapAuthenticationOptions fixOptions;

            // intUserConnectionResult / intUserConnection
            // ----------------------

            private ReferenceCountedFutureResult<LdapConnection, de.galberex.ldap.LdapException> intUserConnectionResult = null;
            /**
             * Stays empty until the user's connection has been opened successfully.
             */
            private PbOptional<LdapConnection> intUserConnection = PbOptional.empty();

            // intUserLookup / intUserLookupResult
            // ------------------

            private LdapUserLookup intUserLookup = null;
            /**
             * Stays null until the lookup succeeds; a non-null value marks the first step as done.
             */
            private LdapUserLookupResult intUserLookupResult = null;

            // fixResult
            // ---------

            private final SimpleFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> fixResult;
        }

        // TaskFunc
        // --------

        private final class TaskFunc implements Task.TaskFunction {

            // Methods
            // =======

            @Override
            public void run(Task task) {
                // The loop repeats while a handler changed the state. For example, after halt the
                // TRANSACTING handler switches to END, the loop runs again and handleEndState
                // halts the task in the same call; the next pass sees END unchanged and stops.
                synchronized (isMonitor) {
                    checkReleased();

                    State oldState;

                    do {
                        oldState = intState;

                        isTrs.append(getClass(), "run", "Handle state: " + intState);

                        switch (intState) {
                        case TRANSACTING:
                            handleTransactingState();
                            break;

                        case END:
                            handleEndState();
                            break;

                        default:
                            throw new UnimplementedEnumError(intState);
                        }
                    } while (oldState != intState);
                }
            }

            // Private Methods
            // ===============

            private void handleTransactingState() {
                // On halt the queue is emptied before entering END, so handleEndState then finds
                // nothing to fail.
                if (extHalt) {
                    intPendingOperations.clear();

                    intState = State.END;
                    return;
                }

                // Handle disconnect

                if (fixBindUserConnection.isDisconnected()) {
                    isTrs.append(getClass(), "handleTransactingState", "Disconnected.");

                    intState = State.END;
                    return;
                }

                // Process pending operations

                intPendingOperations.processAll();
            }

            private void handleEndState() {

                // Modify futures as failure

                for (final Iterator<ReferenceCountedPendingOperation> iterator = intPendingOperations.iterator(); iterator.hasNext();) {
                    // Only AuthenticationOperation instances are ever added to the list, which
                    // makes this cast hold.
                    final AuthenticationOperation castedOperation = (AuthenticationOperation) iterator.next();

                    try {
                        castedOperation.setNoConnectionToServiceError();
                    } finally {
                        // Removal sits in finally, so the operation leaves the list even if
                        // setting its error throws.
                        iterator.remove();
                    }
                }

                // Done

                isTask.halt();

                // After the task halts, later authenticate calls are failed at once by the END
                // check in authenticate.
                isTrs.append(getClass(), "run", "Task halt.");
            }
        }

        // Fields
        // ======

        // isTrs
        // -----
        //
        // TraceStream
        //
        // This field must be protected by isMonitor.
        @SuppressWarnings("synthetic-access")
        private final TraceStream isTrs = Trace.newStream(LdapAuthenticationService.class);

        // isTask
        // ------
        //
        // Task
        private final Task isTask = Task.newInstance(new TaskFunc());

        // intState
        // --------
        //
        // State
        //
        // This field must be protected by isMonitor.
        private State intState = State.TRANSACTING;

        // fixBindUserConnection
        // ----------
        //
        // The LDAP connection with the technical system user.
        private final LdapConnection fixBindUserConnection;

        // intPendingOperations
        // --------------------
        //
        // PendingOperations
        //
        // This field must be protected by isMonitor.
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        // extOptions
        // ----------
        //
        // Options
        //
        // This field must be protected by isMonitor.
        private LdapAuthenticationOptions extOptions;

        // extHalt
        // -------
        //
        // boolean
        //
        // This field must be protected by isMonitor.
        private boolean extHalt;

    }

}
