package de.galberex.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressList;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

// Network system.
public final class NetworkSystem {
    // Runtime call implementation.
    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
        protected void startup() {
            // The stream and task are created at startup. Calling setEnumerator before startup
            // finds isTask null.
            isTrs = Trace.newStream("NETWORK_SYSTEM");

            // Create the observation task.
            isTask = Task.newInstance(new TaskFunc());

            // Schedule the observation task.
            isTask.schedule();
        }
    };

    // Runtime call implementation.
    public static final PbRuntimeModule.HaltFunction MODULE_HALT = new PbRuntimeModule.HaltFunction() {
        protected void halt() {
            // Cancel the observation task.
            isTask.halt();
        }
    };

    // Runtime call implementation.
    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
        protected void shutdown() {
            // Wait until the task has ended.
            try {
                isTask.waitForEnd();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up the shutdown path can still
                // see it.
                Thread.currentThread().interrupt();
            }

            // Release trace stream.
            References.cleanup(isTrs);
        }
    };

    // Default update interval in milliseconds.
    private static final Integer UPDATE_INTERVAL_DEFAULT = 5 * 1000;

    // Network interface enumerator.
    public interface NetworkInterfaceEnumerator {
        // Enumerate interfaces.
        public NetworkInterfaceTable enumerate();
    }

    // Default network interface enumerator.
    private static final NetworkInterfaceEnumerator ENUMERATOR_DEFAULT = new DefaultNetworkInterfaceEnumerator();

    // Internal state start.
    private static TraceStream isTrs;

    // Internal state monitor.
    private static final Object isMonitor = new Object();

    // Internal state task to observe system network interface changes.
    private static volatile Task isTask;

    // Enumerator.
    private static PbDefaultable<NetworkInterfaceEnumerator> enumerator = PbDefaultable.getDefault();

    // Update signal.
    private static Signal updateSignal = Signal.newInstance();

    // Interfaces.
    private static NetworkInterfaceTable interfaces = NetworkInterfaceTable.getEmptyInstance();

    // Get the interfaces.
    public static NetworkInterfaceTable getInterfaces() {
        synchronized (isMonitor) {
            return interfaces;
        }
    }

    // Get the enumerator.
    public static PbDefaultable<NetworkInterfaceEnumerator> getEnumerator() {
        synchronized (isMonitor) {
            return enumerator;
        }
    }

    // Set the enumerator.
    public static void setEnumerator(PbDefaultable<NetworkInterfaceEnumerator> enumerator) {
        synchronized (isMonitor) {
            // Compared by reference, so wrapping the same enumerator in a new defaultable still
            // causes a new enumeration.
            if (NetworkSystem.enumerator == enumerator)
                return;

            NetworkSystem.enumerator = enumerator;

            // Schedule the observation task.
            isTask.schedule();
        }
    }

    // Set the enumerator.
    public static void setEnumerator(NetworkInterfaceEnumerator enumerator) {
        setEnumerator(PbDefaultable.of(enumerator));
    }

    // Add a signalable.
    public static void addSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            updateSignal.addSignalable(signalable);
        }
    }

    // Remove a signalable.
    public static void removeSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            updateSignal.removeSignalable(signalable);
        }
    }

    // Observation task.
    private static final class TaskFunc implements Task.TaskFunction {
        // Run task.
        @SuppressWarnings("boxing")
        @Override
        public void run(Task task) {
            PbArguments.checkNotNull(task, "task");

            NetworkInterfaceEnumerator enumerator;

            // Get the enumerator.
            synchronized (isMonitor) {
                // The enumerator is only read under the lock. Enumeration runs outside it, so a
                // slow system query does not block getInterfaces.
                enumerator = NetworkSystem.enumerator.orDefault(ENUMERATOR_DEFAULT);
            }

            // Enumerate interfaces.
            isTrs.append(getClass(), "run", "Enumerate interfaces.");

            NetworkInterfaceTable newInterfaces = enumerator.enumerate();

            // The signal is captured under the lock but asserted outside it. Listeners such as
            // NetworkStack take their own monitors, and asserting under this lock could invert
            // lock order.
            Signal updateSignal = null;

            // Compare and update.
            synchronized (isMonitor) {
                // Check if the interfaces changed.
                if (!NetworkSystem.interfaces.equals(newInterfaces)) {
                    // Use the new interfaces as current interfaces.
                    NetworkSystem.interfaces = newInterfaces;

                    // Store the update signal.
                    updateSignal = NetworkSystem.updateSignal;

                    // Create a new update signal.
                    NetworkSystem.updateSignal = Signal.newInstance();

                    isTrs.appendBuffer(getClass(), "run", "Interfaces changed.", newInterfaces.store(), false);
                }
            }

            // If changes were discovered send an update signal.
            if (updateSignal != null)
                updateSignal.setAsserted();

            // Schedule the task.
            task.schedule(UPDATE_INTERVAL_DEFAULT, TimeUnit.MILLISECONDS);
        }
    }

    // Default network interface enumerator.
    private static final class DefaultNetworkInterfaceEnumerator implements NetworkInterfaceEnumerator {
        // NetworkInterfaceEnumerator override, enumerate interfaces.
        @Override
        public NetworkInterfaceTable enumerate() {
            java.util.Enumeration<java.net.NetworkInterface> systemInterfaces;

            try {
                systemInterfaces = java.net.NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                isTrs.setNotable();
                isTrs.appendBuffer(getClass(), "enumerate", "Network interface enumeration failed.", e, false);

                // On an enumeration failure the table is empty. The next run then replaces a
                // non-empty table, and every interface appears to vanish.
                return NetworkInterfaceTable.getEmptyInstance();
            }

            NetworkInterfaceTable.Builder tableBuilder = NetworkInterfaceTable.Builder.newInstance();

            // Iterate through interfaces.
            while (systemInterfaces.hasMoreElements()) {
                java.net.NetworkInterface systemInterface = systemInterfaces.nextElement();

                // Find unicast addresses.
                InAddressList.Builder unicastAddressesBuilder = InAddressList.Builder.newInstance();

                java.util.Enumeration<InetAddress> inetAddresses = systemInterface.getInetAddresses();

                // All addresses of the interface are collected, not only unicast ones in a strict
                // sense. The list keeps the system's order.
                while (inetAddresses.hasMoreElements())
                    unicastAddressesBuilder.add(InAddress.valueOfInetAddress(inetAddresses.nextElement()));

                InAddressList unicastAddresses = unicastAddressesBuilder.build();

                // Identifier.
                String identifier;

                // Check for loop back interface.
                if (!isLoopback(systemInterface, unicastAddresses)) {
                    byte[] hardwareAddress;

                    try {
                        hardwareAddress = systemInterface.getHardwareAddress();
                    } catch (SocketException e) {
                        hardwareAddress = null;
                    }

                    // Check if a hardware address is available and valid. A
                    // hardware address of seven zero bytes followed by 0xE0 is
                    // not valid.
                    if ((hardwareAddress == null)
                            || ((hardwareAddress.length == 8)
                                    && ((hardwareAddress[0] == 0) && (hardwareAddress[1] == 0) && (hardwareAddress[2] == 0)
                                            && (hardwareAddress[3] == 0) && (hardwareAddress[4] == 0)
                                            && (hardwareAddress[5] == 0) && (hardwareAddress[6] == 0)
                                            && (hardwareAddress[7] == -32))))
                        continue;

                    StringBuilder identifierBuilder = new StringBuilder();

                    for (int i = 0; i < hardwareAddress.length; i++) {
                        if (i > 0)
                            identifierBuilder.append(':');

                        // Masking with 0xFF turns signed bytes into 0..255. For example byte -32
                        // becomes 224 and prints as "e0" or "E0", depending on PbIntegers.
                        identifierBuilder.append(PbIntegers.toHexString(hardwareAddress[i] & 0xFF, 2));
                    }

                    identifier = identifierBuilder.toString();
                } else {
                    // Address the loop back interface as 'lo'.
                    identifier = "lo";
                }

                // Create network interface builder.
                NetworkInterface.Builder interfaceBuilder = NetworkInterface.Builder.newInstance(identifier);

                interfaceBuilder.setDisplayName(PbOptional.ofNullable(systemInterface.getDisplayName()));

                try {
                    if (systemInterface.isUp())
                        interfaceBuilder.setState(NetworkInterfaceState.UP);
                    else
                        interfaceBuilder.setState(NetworkInterfaceState.DOWN);
                } catch (SocketException e) {
                    // A failed state query still keeps the interface, marked UNKNOWN, so it never
                    // counts as up.
                    interfaceBuilder.setState(NetworkInterfaceState.UNKNOWN);
                }

                interfaceBuilder.setUnicastAddresses(unicastAddresses);

                // Add interface.
                tableBuilder.add(interfaceBuilder.build());
            }

            return tableBuilder.build();
        }

        // Check if this interface is the loop back interface.
        private boolean isLoopback(java.net.NetworkInterface systemInterface, InAddressList unicastAddresses) {
            try {
                return systemInterface.isLoopback();
            } catch (SocketException e) {
                // Check if we have a loop back address.
                for (InAddress address : unicastAddresses) {
                    if (address.isLoopback())
                        return true;
                }

                return false;
            }
        }
    }
}
