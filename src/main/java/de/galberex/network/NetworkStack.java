package de.galberex.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.InAddress;

/**
 * Publishes the selected address, primary interface, interface table and up flag from the shared
 * system interface table. Each change triggers a one-shot update signal. All external state is
 * read and written under isMonitor.
 */
public final class NetworkStack extends BaseReferenceCountedObject {
    // Static network stack object sort.
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, NetworkStack.class);

    // Static constructor.
    public static NetworkStack newInstance2() {
        // The constructor already schedules the observation task, so the first selection runs
        // without any call from the caller.
        return new NetworkStack();
    }

    // Trace stream.
    private final TraceStream isTrs = Trace.newStream(NetworkStack.class);

    // Task to observe system network interface changes and update the interface
    // table.
    private final Task isTask = Task.newInstance(new TaskFunc());

    // Options (external, internal).
    private NetworkStackOptions extOptions = NetworkStackOptions.getDefaultInstance();
    private NetworkStackOptions intOptions = NetworkStackOptions.getDefaultInstance();

    // Address (external).
    private PbOptional<InAddress> extAddress = PbOptional.empty();

    // Primary interface (external).
    private PbOptional<NetworkInterface> extPrimaryInterface = PbOptional.empty();

    // Interfaces (external).
    private NetworkInterfaceTable extInterfaces = NetworkInterfaceTable.getEmptyInstance();

    // Up (external).
    private boolean extUp;

    // Updates (external).
    private Signal extUpdateSignal = Signal.newInstance();

    // Previous internal copy of system interfaces.
    private NetworkInterfaceTable intSystemInterfaces = NetworkInterfaceTable.getEmptyInstance();

    // Private constructor.
    private NetworkStack() {
        // The sort must be passed before the task is scheduled. The task locks isMonitor, which
        // the base object provides.
        super(SORT);

        // Schedule the observation task.
        this.isTask.schedule();
    }

    // Add trace anchor.
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        anchorFactory.createAndComplete(this.isTrs);
    }

    // Get the options.
    public NetworkStackOptions getOptions() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.extOptions;
        }
    }

    // Set the options.
    public void setOptions(NetworkStackOptions options) {
        PbArguments.checkNotNull(options, "options");

        synchronized (this.isMonitor) {
            checkReleased();

            // Options compare by reference, not by equals. Setting an equal but distinct instance
            // still reschedules the task, and the task then treats it as a change.
            if (this.extOptions == options)
                return;

            this.extOptions = options;

            // Schedule the observation task.
            this.isTask.schedule();
        }
    }

    // Get the address.
    public PbOptional<InAddress> getAddress() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.extAddress;
        }
    }

    // Get primary interface.
    public PbOptional<NetworkInterface> getPrimaryInterface() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.extPrimaryInterface;
        }
    }

    // Get the interfaces.
    public NetworkInterfaceTable getInterfaces() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.extInterfaces;
        }
    }

    // Return true if at least one network interface is up.
    public boolean isUp() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.extUp;
        }
    }

    // Add an update signalable.
    public void addUpdateSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            // Signalables attach to the current signal instance. After an update that instance is
            // replaced, so a listener must re-add itself after each notification.
            this.extUpdateSignal.addSignalable(signalable);
        }
    }

    // Remove an update signalable.
    public void removeUpdateSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.extUpdateSignal.removeSignalable(signalable);
        }
    }

    // PbRcBaseObject override, do release actions.
    @Override
    protected void onRelease() {
        // Release halts the task. The assertion in halt means release must run only once per
        // object.
        this.isTrs.append(getClass(), "onRelease", "Release");

        halt();
    }

    // Halt the object.
    private void halt() {
        // A second halt would trip this assertion. halt is reached only through onRelease.
        PbAsserts.assertFalse(this.isTask.isHalted(), "isTask.isHalted()");

        this.isTrs.append(getClass(), "halt", "Task halt.");

        this.isTask.halt();

        References.cleanup(this.isTrs);
    }

    @SuppressWarnings("synthetic-access")
    private final class TaskFunc implements Task.TaskFunction {
        @Override
        public void run(Task task) {
            // All of the work, including calls into NetworkSystem, happens under this object's
            // monitor. NetworkSystem takes its own monitor inside these calls, so the lock order
            // is always this stack, then the system.
            synchronized (NetworkStack.this.isMonitor) {
                // If the object was released between scheduling and running, this check stops the
                // task before it touches state.
                checkReleased();

                // Internal options update is required flag.
                boolean update = false;

                // Check if the options changed.
                if (NetworkStack.this.extOptions != NetworkStack.this.intOptions) {
                    // Update the internal options copy.
                    NetworkStack.this.intOptions = NetworkStack.this.extOptions;

                    // Trace the new configuration.
                    NetworkStack.this.isTrs.setConfiguration(NetworkStack.this.intOptions.store());

                    // Mark internal options as to be updated.
                    update = true;
                }

                // Add system interface update signalable.
                NetworkSystem.addSignalable(NetworkStack.this.isTask.asSignalable());

                // Get the current system interfaces.
                NetworkInterfaceTable systemInterfaces = NetworkSystem.getInterfaces();

                // Skip the update if the system interfaces did not change.
                if (!update && (systemInterfaces == NetworkStack.this.intSystemInterfaces))
                    return;

                // Reset the system interfaces.
                NetworkStack.this.intSystemInterfaces = systemInterfaces;

                // Find address and interface.
                NetworkInterfaceTable.FindResult findResult = NetworkStack.this.intOptions.findAddressAndInterface(
                        NetworkStack.this.extAddress, NetworkStack.this.extPrimaryInterface, systemInterfaces);

                // Compare the address.
                if (!NetworkStack.this.extAddress.equals(findResult.getAddress())) {
                    // Set the address.
                    NetworkStack.this.extAddress = findResult.getAddress();

                    // Trace the address.
                    NetworkStack.this.isTrs.setProperty("address", NetworkStack.this.extAddress.toString("-"));

                    // Each property that differs sets update, so a change in any one of them leads
                    // to a signal.
                    update = true;
                }

                // Compare the primary interface.
                if (!NetworkStack.this.extPrimaryInterface.equals(findResult.getPrimaryInterface())) {
                    // Set the primary interface.
                    NetworkStack.this.extPrimaryInterface = findResult.getPrimaryInterface();

                    // Trace the primary interface.
                    NetworkStack.this.isTrs.setProperty("primaryInterface",
                            NetworkStack.this.extPrimaryInterface.toString("-"));

                    // The current address and primary interface were passed into the search, so
                    // the previous selection can influence the new one.
                    update = true;
                }

                // Compare interfaces.
                if (!NetworkStack.this.extInterfaces.equals(findResult.getInterfaces())) {
                    // Set the interfaces.
                    NetworkStack.this.extInterfaces = findResult.getInterfaces();

                    // Trace the interfaces.
                    NetworkStack.this.isTrs.setProperty("interfaces", NetworkStack.this.extInterfaces.store());

                    // Tables compare with equals here, while the earlier skip test on system
                    // interfaces compares by reference. NetworkSystem replaces its table only when
                    // it is unequal.
                    update = true;
                }

                // Do nothing if there are no changes.
                if (!update)
                    return;

                // Search for an up interface.
                boolean up = false;

                // Only the published, filtered interfaces count here. An interface that is up in
                // the system but not selected leaves extUp false. An empty table gives false.
                for (NetworkInterface intf : NetworkStack.this.extInterfaces) {
                    // UNKNOWN and DOWN both count as not up.
                    if (intf.getState() == NetworkInterfaceState.UP) {
                        up = true;

                        break;
                    }
                }

                // Compare the up flag.
                if (NetworkStack.this.extUp != up) {
                    // Set the up flag.
                    NetworkStack.this.extUp = up;

                    // Trace the up flag.
                    NetworkStack.this.isTrs.setProperty("up", NetworkStack.this.extUp);
                }

                // Send an update signal.
                NetworkStack.this.extUpdateSignal.setAsserted();

                // Create a new update signal.
                NetworkStack.this.extUpdateSignal = Signal.newInstance();
            }
        }
    }
}
