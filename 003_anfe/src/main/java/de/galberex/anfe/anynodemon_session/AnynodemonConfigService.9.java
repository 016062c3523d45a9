package de.galberex.anfe.anynodemon_session;

import de.galberex.base.Arguments;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Async halt task that owns the config service; only its nested implementation classes carry any
 * logic.
 */
public final class AnynodemonConfigService extends AsyncHaltTaskTemplate {

    /**
     * Implementation holder. Each nested class adapts ExclusiveAccessController.TraceOutput to a
     * TraceStream for one kind of guarded resource.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp  {

        /**
         * Writes the exclusive-access events for the partitioning resource to the trace stream.
         * The eight adapters are identical except for the resource label in their messages. That
         * label is the only way to tell in a shared trace which controller produced an entry, so
         * it must stay unique per adapter and be spelled the same in all seven callbacks.
         */
        private static final class PartitioningExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Rejects a null stream at construction, so no callback needs its own null check and a
             * missing stream fails early rather than at the first traced event.
             */
            private PartitioningExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                Arguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * The caller's class and method are passed through unchanged, so each entry is
             * attributed to the code asking for access, not to this adapter. The enforce and
             * override values are logged only at the start, so later entries for the same attempt
             * have to be matched by token.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            /**
             * Each failure reason has its own callback and message text, so a trace reader can
             * tell the reasons apart. Merging them into one generic message would lose that
             * distinction.
             */
            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access failed. Aborted. Token: %s", token);
            }

            /**
             * This success message and the failure messages are worded as alternatives to one
             * another. Together with the start entry, each attempt can be read as a start line
             * followed by one outcome line with the same token.
             */
            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access successful. Token: %s", token);
            }

            /**
             * Traced separately from acquisition, so a trace shows when ownership was given up as
             * well as when it was gained.
             */
            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive partitioning access removed. Token: %s", token);
            }
        }


        /**
         * Trace adapter for the system identifier resource. It follows the same pattern as the
         * partitioning adapter, and only the resource label differs.
         */
        private static final class SystemIdentifierExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * A null stream is rejected here, for the same reason as in the other adapters.
             */
            private SystemIdentifierExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                Arguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive system identifier access removed. Token: %s", token);
            }
        }


        /**
         * Trace adapter for the config resource. Only the resource label differs from the other
         * adapters.
         */
        private static final class ConfigExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * A null stream is rejected here, for the same reason as in the other adapters.
             */
            private ConfigExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                Arguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive config access removed. Token: %s", token);
            }
        }


        /**
         * Trace adapter for the IPC servers resource. Only the resource label differs from the
         * other adapters.
         */
        private static final class IpcServersExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * A null stream is rejected here, for the same reason as in the other adapters.
             */
            private IpcServersExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                Arguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive IPC servers access removed. Token: %s", token);
            }
        }


        /**
         * Trace adapter for the SMTP clients resource. Its label is written "SMTP Clients" in
         * every message, and any trace filter that matches on the text has to use that exact
         * spelling.
         */
        private static final class SmtpClientsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * A null stream is rejected here, for the same reason as in the other adapters.
             */
            private SmtpClientsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                Arguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive SMTP Clients access removed. Token: %s", token);
            }
        }


        /**
         * Trace adapter for the event transports resource. Its label is written "Event Transports"
         * in every message, so text-based filtering must match that casing.
         */
        private static final class EventTransportsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * A null stream is rejected here, for the same reason as in the other adapters.
             */
            private EventTransportsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                Arguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive Event Transports access removed. Token: %s", token);
            }
        }


        /**
         * Trace adapter for the to do tasks options resource. Only the resource label differs from
         * the other adapters.
         */
        private static final class ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * A null stream is rejected here, for the same reason as in the other adapters.
             */
            private ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                Arguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive to do tasks options access removed. Token: %s", token);
            }
        }


        /**
         * Trace adapter for the tracing options resource. Only the resource label differs from the
         * other adapters.
         */
        private static final class TracingOptionsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * A null stream is rejected here, for the same reason as in the other adapters.
             */
            private TracingOptionsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                Arguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive tracing options access removed. Token: %s", token);
            }
        }


    }

}
