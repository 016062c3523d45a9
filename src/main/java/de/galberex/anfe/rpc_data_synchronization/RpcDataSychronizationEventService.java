/*
 * Keeps a client session informed about a value supplied by an Adapter: when the value or the
 * user's permissions change, a task re-reads both and may send an update event. The public class
 * is a reference-counted shell whose constructor creates Imp and schedules its first run; its
 * methods lock the outer monitor and forward to Imp, which locks its own. Imp caches the last
 * value and permissions. Releasing the shell halts the task and drops Imp, which unregisters its
 * listeners and releases what it retained.
 */
package de.galberex.anfe.rpc_data_synchronization;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Sends an update event to a client session whenever the adapter's value or the user's
 * permissions change.
 */
public final class
    RpcDataSychronizationEventService<TYPE>
    extends BaseReferenceCountedObject
{
    //// constants /////////////////////////////////////////////////////////////////////////////////

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, RpcDataSychronizationEventService.class);

    //// static methods ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new instance.
     * <p>
     * Reference count: +1
     *
     * @return New instance, never null.
     * @see #release
     */
    public static <TYPE> RpcDataSychronizationEventService<TYPE>
    newInstance(Class<?> trsClass, Adapter<TYPE> adapter, RpcEventName updateEvent,
                RpcServerClientSession eventTransferSession,
                UserDataUpdatedSignaler userDataUpdatedSignaler, TraceAnchorFactory anchorFactory)
    {
        // Callers without an anchor factory pass an empty PbOptional to the other overload
        // instead.
        return newInstance(trsClass, adapter, updateEvent, eventTransferSession,
                           userDataUpdatedSignaler, PbOptional.of(anchorFactory));
    }

    /**
     * Creates a new instance.
     * <p>
     * Reference count: +1
     *
     * @return New instance, never null.
     * @see #release
     */
    public static <TYPE> RpcDataSychronizationEventService<TYPE>
    newInstance(Class<?> trsClass, Adapter<TYPE> adapter, RpcEventName updateEvent,
                RpcServerClientSession eventTransferSession,
                UserDataUpdatedSignaler userDataUpdatedSignaler,
                PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new
            RpcDataSychronizationEventService<>(trsClass, adapter, updateEvent, eventTransferSession,
                                                userDataUpdatedSignaler, anchorFactory);
    }

    //// variables /////////////////////////////////////////////////////////////////////////////////

    private final Imp<TYPE> imp;

    //// constructors //////////////////////////////////////////////////////////////////////////////

    /**
     * @see #newInstance
     */
    private
    RpcDataSychronizationEventService(Class<?> trsClass, Adapter<TYPE> adapter,
                                      RpcEventName updateEvent,
                                      RpcServerClientSession eventTransferSession,
                                      UserDataUpdatedSignaler userDataUpdatedSignaler,
                                      PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);

        imp =
            new Imp<>(trsClass, adapter, updateEvent, eventTransferSession,
                      userDataUpdatedSignaler, anchorFactory);

        // The first synchronization run is scheduled before the caller receives the instance, and
        // the caller owns one reference.
        imp.start();
    }

    //// methods ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Completes the given anchor to the internal trs stream.
     *
     * @param anchorFactory The anchor, its trs stream and timestamp is completed.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // The lock order is outer monitor first, then Imp's monitor inside the forwarded call;
        // this holds for all three forwarding methods.
        synchronized (isMonitor)
        {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Checks if the send event operation is enabled.
     *
     * @return True if the send event operation is enabled; False otherwise (disabled).
     */
    public boolean isValueUpdatedEventEnabled()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp.isValueUpdatedEventEnabled();
        }
    }

    /**
     * Sets whether sending update events is enabled.
     *
     * @param valueUpdatedEventEnabled True to enable; False to disable.
     */
    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            // Imp schedules a run only when the flag actually changes.
            imp.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    //// inherited methods /////////////////////////////////////////////////////////////////////////

    @Override
    protected void onRelease()
    {
        // The halt comes before the cleanup because Imp.halt checks that Imp is not yet released,
        // and dropping the reference may release it.
        imp.halt();

        References.cleanup(imp);
    }

    //// nested classes ////////////////////////////////////////////////////////////////////////////

    public static interface Adapter<TYPE>
        extends PbRcObject
    {
        /**
         * Imp registers this signalable on every run and removes it on release; getValue is
         * compared with the cached value, the two isSupported checks choose between store-based
         * and plain trace and event output, and sendEvents decides from the permissions whether
         * value events are allowed.
         */
        void addValueUpdatedSignalable(Signalable signalable);

        void removeValueUpdatedSignalable(Signalable signalable);

        PbOptional<TYPE> getValue();

        boolean isToTraceStoreSupported();

        PbStore toTraceStore(TYPE value);

        boolean isToResponseStoreSupported();

        PbStore toResponseStore(PbOptional<TYPE> value);

        boolean sendEvents(Permissions permissions);
    }

    private static final class
        Imp<TYPE>
        extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Trace stream owned by Imp, created in the constructor and released in onRelease.
         */
        private final TraceStream isTrs;

        /**
         * Its signalable is what the adapter and the permissions signaler receive, so their
         * notifications reach this task.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final Adapter<TYPE> fixAdapter;

        private final RpcEventName fixUpdateEvent;

        private final RpcServerClientSession fixEventTransferSession;

        private final UserDataUpdatedSignaler fixUserDataUpdatedSignaler;

        /**
         * Last value seen by a run; it starts empty, so an adapter whose first value is empty
         * causes no value event.
         */
        private PbOptional<TYPE> intValue = PbOptional.empty();

        /**
         * Permission gate computed by Adapter.sendEvents; it starts false and is recomputed only
         * when the permissions differ from the cached ones.
         */
        private boolean intValueUpdatedEventEnabled;

        /**
         * Starts as the empty permissions, so the first run evaluates the gate only if the current
         * permissions differ from empty.
         */
        private Permissions intPermissions = Permissions.getEmptyInstance();

        /**
         * External switch set through setValueUpdatedEventEnabled; on by default.
         */
        private boolean extValueUpdatedEventEnabled = true;

        private
        Imp(Class<?> trsClass, Adapter<TYPE> adapter, RpcEventName updateEvent,
            RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler userDataUpdatedSignaler,
            PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);

            PbArguments.checkNotNull(trsClass, "trsClass");
            PbArguments.checkNotNull(adapter, "adapter");
            PbArguments.checkNotNull(updateEvent, "updateEvent");
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(userDataUpdatedSignaler, "userDataUpdatedSignaler");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            isTrs = Trace.newStream(trsClass);

            // With a factory the new stream is anchored right away; otherwise completeAnchor can
            // anchor it later.
            if (anchorFactory.isPresent())
                anchorFactory.get().createAndComplete(isTrs);

            // Adapter, session and signaler are retained here and released in onRelease, while the
            // event name is only stored.
            this.fixAdapter = References.retain(adapter);

            this.fixUpdateEvent = updateEvent;

            this.fixEventTransferSession = References.retain(eventTransferSession);

            this.fixUserDataUpdatedSignaler = References.retain(userDataUpdatedSignaler);
        }

        /**
         * @see RpcDataSychronizationEventService#completeAnchor
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor)
            {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * @see RpcDataSychronizationEventService#isValueUpdatedEventEnabled
         */
        public boolean isValueUpdatedEventEnabled()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extValueUpdatedEventEnabled;
            }
        }

        /**
         * @see RpcDataSychronizationEventService#setValueUpdatedEventEnabled
         */
        public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // An unchanged flag returns early, so repeated calls schedule no extra runs.
                if (extValueUpdatedEventEnabled == valueUpdatedEventEnabled)
                    return;

                extValueUpdatedEventEnabled = valueUpdatedEventEnabled;

                // The run then sees the new flag, but switching it on does not by itself send
                // anything; only a later value change or a gate change does.
                isTask.schedule();
            }

        }

        public void halt()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Halting leaves the listener registrations in place; onRelease removes them.
                isTask.halt();

                isTrs.append(getClass(), "halt", "Task halt.");
            }

        }

        //// inherited methods /////////////////////////////////////////////////////////////////////

        @Override
        protected void onRelease()
        {
            synchronized (isMonitor)
            {
                isTrs.append(getClass(), "onRelease", "Release");

                // Listeners are removed from both sources before the retained references are
                // dropped.
                fixAdapter.removeValueUpdatedSignalable(isTask.asSignalable());

                fixUserDataUpdatedSignaler
                    .removePermissionsUpdatedSignalable(isTask.asSignalable());

                References.cleanup(fixAdapter);

                References.cleanup(fixEventTransferSession);

                References.cleanup(fixUserDataUpdatedSignaler);

                References.cleanup(isTrs);
            }
        }

        //// methods ///////////////////////////////////////////////////////////////////////////////

        private void start()
        {
            // Sets this Imp as closure, then schedules the first run, which registers the
            // listeners and performs the initial sync.
            isTask.setClosure(this);

            isTask.schedule();
        }

        //// nested classes ////////////////////////////////////////////////////////////////////////

        private
        final class TaskFunc
            implements Task.TaskFunction
        {

            //// inherited methods /////////////////////////////////////////////////////////////////

            @Override
            public void run(Task task)
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    boolean sendEvent = false;

                    // Registration happens before the read on every run, so a change that comes
                    // after the read signals the task again.
                    fixUserDataUpdatedSignaler.addPermissionsUpdatedSignalable(isTask.asSignalable());

                    {
                        Permissions permissions = fixUserDataUpdatedSignaler.getPermissions();

                        // Example: on the first run with non-empty permissions for which
                        // sendEvents returns true, the gate flips from false to true and an event
                        // is sent.
                        if (!intPermissions.equals(permissions))
                        {
                            intPermissions = permissions;

                            boolean newIntValueUpdatedEventEnabled =
                                fixAdapter.sendEvents(intPermissions);

                            if (intValueUpdatedEventEnabled != newIntValueUpdatedEventEnabled)
                            {
                                intValueUpdatedEventEnabled = newIntValueUpdatedEventEnabled;

                                // A gate change sends an event in either direction and regardless
                                // of the external switch.
                                sendEvent = true;
                            }

                            isTrs
                                .appendFmtBuffer(getClass(), "run",
                                                 "Permissions updated. Sending events depending " +
                                                     "on permissions: %s",
                                                 intPermissions, false,
                                                 intValueUpdatedEventEnabled);
                        }
                    }

                    // The same register-then-read order is used for the value as for the
                    // permissions.
                    fixAdapter.addValueUpdatedSignalable(isTask.asSignalable());

                    PbOptional<TYPE> newValue = fixAdapter.getValue();

                    // A new value equal to the cached one is ignored, so nothing is traced or sent
                    // for it.
                    if (!intValue.equals(newValue))
                    {
                        intValue = newValue;

                        {
                            if (intValue.isPresent())
                            {
                                // The trace uses the adapter's store form when it has one, and the
                                // value's string form otherwise.
                                if (fixAdapter.isToTraceStoreSupported())
                                {
                                    isTrs
                                        .appendBuffer(getClass(), "run",
                                                      "Value updated: [present]",
                                                      fixAdapter.toTraceStore(intValue.get()),
                                                      true);
                                }
                                else
                                {
                                    isTrs
                                        .appendFmt(getClass(), "run", "Value updated: %s",
                                                   intValue.get());
                                }
                            }
                            else
                            {
                                isTrs.append(getClass(), "run", "Value updated: [empty]");
                            }
                        }

                        // Value events need both switches; for example, with the external switch
                        // on but the permission gate off, the new value is traced but not sent.
                        if (extValueUpdatedEventEnabled && intValueUpdatedEventEnabled)
                            sendEvent = true;
                    }

                    if (sendEvent)
                    {
                        // When supported, the event carries the response store of the current
                        // value, which may be empty; otherwise it is sent without payload.
                        if (fixAdapter.isToResponseStoreSupported())
                        {
                            fixEventTransferSession
                                .send(fixUpdateEvent, fixAdapter.toResponseStore(intValue));
                        }
                        else
                        {
                            fixEventTransferSession.send(fixUpdateEvent);
                        }

                        isTrs.append(getClass(), "run", "Event sent.");
                    }
                }
            }
        }
    }
}
