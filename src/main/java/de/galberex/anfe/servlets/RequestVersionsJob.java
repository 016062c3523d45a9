/*
 * Answers one versions request on one web server connection. newInstance builds an Imp that
 * retains the user management, backends service and connection, and schedules its Task at once.
 * The task run checks the caller's API permission, resolves the optional backendName parameter to
 * a backend, gathers the runtime versions of the backend, its monitor and this process, and writes
 * them as JSON or HTML. Each path of run that sends a reply then calls endTask, which releases the
 * connection and halts the task. The outer object only forwards completeAnchor and, on release,
 * halts and releases the Imp.
 */
package de.galberex.anfe.servlets;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_jni.jvm.pb.RuntimeInfoUtils;

public final class RequestVersionsJob extends BaseReferenceCountedObject {

// Sort =======================================================================

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RequestVersionsJob.class);

// Fix ========================================================================

    private final Imp imp;

// New instance ===============================================================

    public static RequestVersionsJob newInstance(
            final UserManagement userManagement,
            final WebServerConnection connection,
            final BackendsService backendsService,
            final TraceAnchorFactory anchorFactory
    ) {
        return new RequestVersionsJob(userManagement, connection, backendsService, anchorFactory);
    }

    private RequestVersionsJob(
            final UserManagement userManagement,
            final WebServerConnection connection,
            final BackendsService backendsService,
            final TraceAnchorFactory anchorFactory
    ) {

        super(SORT);

        // The task is scheduled from inside the constructor, so the caller never starts the job;
        // by the time newInstance returns, the work is already queued.
        this.imp = new Imp(userManagement, connection, backendsService, anchorFactory);
        this.imp.start();

    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Checks this object under its own monitor before forwarding, and the Imp then repeats the
        // check under the Imp's monitor.
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

// OnRelease ==================================================================

    @Override
    protected void onRelease() {
        // Halt comes before the Imp reference is dropped; here it does nothing, because run stops
        // the task itself through endTask.
        this.imp.halt();
        References.cleanup(this.imp);
    }

// Imp ========================================================================

    static final class Imp extends BaseReferenceCountedObject {

        // Sort ===================================================================

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // Int ====================================================================

        private final TraceStream isTrs = Trace.newStream(RequestVersionsJob.class);
        /**
         * The task runs TaskFunc.run, and its closure is set to this Imp only in start, after
         * construction is complete.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        // Fix ====================================================================

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
        /**
         * The connection is not released in onRelease but in endTask, once a reply has been sent
         * on it.
         */
        private final WebServerConnection fixConnection;

        // Construction ===========================================================

        private Imp(
                final UserManagement userManagement,
                final WebServerConnection connection,
                final BackendsService backendsService,
                final TraceAnchorFactory anchorFactory
                ) {

            super(SORT);
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The trace stream is anchored before anything is retained; completeAnchor can call
            // createAndComplete on it again later with another factory.
            anchorFactory.createAndComplete(this.isTrs);
            this.fixUserManagement = References.retain(userManagement);
            this.fixBackendsService = References.retain(backendsService);
            this.fixConnection = References.retain(connection);

        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (this.isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public void halt() {
            // Nothing to halt.
        }

        @Override
        protected void onRelease() {
            // Releases the two services and the trace stream while holding the monitor. A run
            // already inside the monitor finishes first, and a run that starts later stops at
            // checkReleased.
            synchronized (this.isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");
                References.cleanup(this.fixUserManagement);
                References.cleanup(this.fixBackendsService);
                References.cleanup(this.isTrs);
            }
        }

        private void start() {
            // The closure is set before schedule so the task has it from its first run.
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        // Task func ==============================================================

        private final class TaskFunc implements Task.TaskFunction {

            public void run(final Task task) {

                final String trsMethod = "run";

                synchronized (Imp.this.isMonitor) {

                    // Stops here if the job was released before the task got to run.
                    checkReleased();

                    // A session created by this very request is invalidated at once instead of
                    // kept, the user is read from it in either case, and the session reference is
                    // released right after reading.
                    WebServerSession serverSession = Imp.this.fixConnection.getSessionOrCreateSession();

                    final PbOptional<UsrUser> usrUser;
                    try {
                        if (serverSession.isNew()) {
                            serverSession.invalidate();
                        }
                        usrUser = serverSession.getUser();
                    } finally {
                        References.cleanup(serverSession);
                    }

                    try {
                        // The optional user goes into lookup as it is, and getPermissions takes
                        // the optional result, so a request without a user also reaches the
                        // permission check.
                        final PbOptional<User> user = Imp.this.fixUserManagement.lookup(usrUser);
                        try {
                            final Permissions permissions = User.getPermissions(user);

                            // Only an API privilege equal to ACCESS passes. Any other value sends
                            // a plain text refusal, ends the task and returns, and the return
                            // still runs both finally blocks, so user and usrUser are released.
                            if (!(permissions.getApi() == AccessPrivilege.ACCESS)) {
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.appendFmt(getClass(), trsMethod, "User has not permission to export the  version information. User: %s",
                                        User.getDisplayNameTrs(user));

                                // Send permission error
                                Imp.this.fixConnection.sendUtf8String("No permission to export the  version information.");
                                endTask();
                                return;
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    } finally {
                        References.cleanup(usrUser);
                    }

                    // If the backendName parameter is absent, this stays empty and the empty value
                    // goes to getBackend as it is; only a present value is checked with isOk.
                    PbOptional<AnynodefeBackendName> backendName = PbOptional.empty();

                    // Check backendName parameter
                    final PbOptional<String> backendNameStr = Imp.this.fixConnection.getRequestParameterValue("backendName");
                    if (backendNameStr.isPresent()) {
                        // A present name that fails isOk is written into both the trace and the
                        // plain text reply before the task ends.
                        if (!AnynodefeBackendName.isOk(backendNameStr.get())) {
                            // Send invalid params error
                            Imp.this.isTrs.setNotable();
                            Imp.this.isTrs.append(getClass(), trsMethod, "Invalid backendName parameter: " + backendNameStr.get());
                            Imp.this.fixConnection.sendUtf8String("Invalid backendName parameter: " + backendNameStr.get());
                            endTask();
                            return;
                        } else {
                            backendName = PbOptional.of(AnynodefeBackendName.newInstance(backendNameStr.get()));
                        }
                    }

                    // Read the rest of the parameters
                    final PbOptional<String> formatStr = Imp.this.fixConnection.getRequestParameterValue("format");
                    // Neither parameter is validated: any format other than json, ignoring case,
                    // falls to HTML, and only a type of file, ignoring case, adds the download
                    // header.
                    final PbOptional<String> typeStr = Imp.this.fixConnection.getRequestParameterValue("type");

                    // Get the right info
                    PbOptional<PbRuntimeInfo> anynodeRuntimeInfo = PbOptional.empty();
                    PbOptional<PbRuntimeInfo> anynodemonRuntimeInfo = PbOptional.empty();
                    PbRuntimeInfo anynodefeRuntimeInfo = RuntimeInfoUtils.getRuntimeInfo();

                    // If no backend matches, the task ends with an error reply. Otherwise the
                    // anynode info comes from the backend's config service and the anynodemon info
                    // from its monitor backend, which is released right after reading.
                    final PbOptional<? extends Backend<?, ?>> backend = Imp.this.fixBackendsService.getBackend(backendName);
                    try {
                        if (!backend.isPresent()) {
                            // Send invalid params error
                            Imp.this.isTrs.setNotable();
                            Imp.this.isTrs.append(getClass(), trsMethod, "Invalid backend name: " + backendName);
                            Imp.this.fixConnection.sendUtf8String("Invalid backend name: " + backendName);
                            endTask();
                            return;
                        } else {
                            anynodeRuntimeInfo = backend.get().anynodeConfigService().getRuntimeInfo();
                            final MonitorBackend monitorBackend = backend.get().getAnynodemonBackend();
                            try {
                                anynodemonRuntimeInfo = monitorBackend.getRuntimeInfo();
                            } finally {
                                References.cleanup(monitorBackend);
                            }
                        }
                    } finally {
                        References.cleanup(backend);
                    }

                    // Decide what format we have to send
                    if (formatStr.isPresent() && formatStr.get().equalsIgnoreCase("json")) {
                        // JSON
                        Imp.this.fixConnection.setResponseContentType("application/json");

                        if (typeStr.isPresent() && typeStr.get().equalsIgnoreCase("file")) {
                            Imp.this.fixConnection.setResponseHeader("Content-Disposition", "attachment; filename=versions.json");
                        }

                        // The leading spaces in the appended pieces add no line breaks, so the
                        // JSON goes out on one line, and each version falls back to a dash when
                        // its info or its version value is missing.
                        final StringBuilder builder = new StringBuilder();
                        builder.append("{");
                        builder.append("  \"Versions\": {");

                        builder.append("    \"anynode\": \"");
                        if (anynodeRuntimeInfo.isPresent()) {
                            builder.append(anynodeRuntimeInfo.get().getVersion().orElse("-"));
                        } else {
                            builder.append("-");
                        }
                        builder.append("\",");

                        builder.append("    \"anynodemon\": \"");
                        if (anynodemonRuntimeInfo.isPresent()) {
                            builder.append(anynodemonRuntimeInfo.get().getVersion().orElse("-"));
                        } else {
                            builder.append("-");
                        }
                        builder.append("\",");

                        builder.append("    \"anynodefe\": \"");
                        builder.append(anynodefeRuntimeInfo.getVersion().orElse("-"));
                        builder.append("\"");

                        builder.append("  }");
                        builder.append("}");
                        Imp.this.fixConnection.sendUtf8String(builder.toString());
                    } else {
                        // Default: HTML
                        Imp.this.fixConnection.setResponseContentType("text/html; charset=UTF-8");

                        if (typeStr.isPresent() && typeStr.get().equalsIgnoreCase("file")) {
                            Imp.this.fixConnection.setResponseHeader("Content-Disposition", "attachment; filename=versions.html");
                        }

                        // The HTML branch has the same three entries as JSON, separated by br
                        // tags, with the same dash fallbacks.
                        final StringBuilder builder = new StringBuilder();
                        builder.append("<!DOCTYPE html>");
                        builder.append("<html>");
                        builder.append("<body>");
                        builder.append("<b>Versions</b>");
                        builder.append("<br />");
                        builder.append("anynode: ");
                        if (anynodeRuntimeInfo.isPresent()) {
                            builder.append(anynodeRuntimeInfo.get().getVersion().orElse("-"));
                        } else {
                            builder.append("-");
                        }
                        builder.append("<br />");
                        builder.append("anynodemon: ");
                        if (anynodemonRuntimeInfo.isPresent()) {
                            builder.append(anynodemonRuntimeInfo.get().getVersion().orElse("-"));
                        } else {
                            builder.append("-");
                        }
                        builder.append("<br />");
                        builder.append("anynodefe: ");
                        builder.append(anynodefeRuntimeInfo.getVersion().orElse("-"));
                        builder.append("</body>");
                        builder.append("</html>");
                        Imp.this.fixConnection.sendUtf8String(builder.toString());
                    }

                    // The successful path ends the task the same way as each early return.
                    endTask();

                }

            }

            /**
             * Releases the connection, so nothing may be sent on it afterwards; every path of run
             * that has sent its reply calls this once and then returns.
             */
            public void endTask() {
                final String trsMethod = "endTask";
                References.cleanup(Imp.this.fixConnection);
                Imp.this.isTrs.append(getClass(), trsMethod, "Task halt.");
                Imp.this.isTask.halt();
            }

        }

        // End classes ========================================================

    }

// End class ==================================================================

}
