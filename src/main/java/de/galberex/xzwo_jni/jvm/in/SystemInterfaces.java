/*
 * Bridges a native frontend instance into Java network and configuration types. At module startup
 * an enumerator is registered with NetworkSystem. That enumerator asks native code for the system
 * interface table and rebuilds each entry as a NetworkInterface. Separately, InOptions are encoded
 * to binary bytes, passed through a native call, and the returned bytes are decoded into a
 * MaintInStackConfig. Both native calls take the handle from FrontendInstance at the moment they
 * run.
 */
package de.galberex.xzwo_jni.jvm.in;

import de.galberex.network.NetworkInterface;
import de.galberex.network.NetworkInterfaceState;
import de.galberex.network.NetworkInterfaceTable;
import de.galberex.network.NetworkSystem;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.in.InAddressList;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.system.InSystemInterface;
import de.galberex.xzwo.in.system.InSystemInterfaceTable;
import de.galberex.xzwo.maint.MaintInStackConfig;
import de.galberex.xzwo_jni.jvm.FrontendInstance;

public final class SystemInterfaces {
    /**
     * Registers the enumerator with NetworkSystem when the runtime module starts, so interface
     * enumeration from then on goes through native code.
     */
    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
        @Override
        @SuppressWarnings("synthetic-access")
        protected void startup() {
            NetworkSystem.setEnumerator(NETWORK_INTERFACE_ENUMERATOR);
        }
    };

    /**
     * Copies the identifier, display name, unicast addresses and state of each native interface,
     * in the table's iteration order.
     */
    private static final NetworkSystem.NetworkInterfaceEnumerator NETWORK_INTERFACE_ENUMERATOR = new NetworkSystem.NetworkInterfaceEnumerator() {
        @Override
        public NetworkInterfaceTable enumerate() {
            final InSystemInterfaceTable systemInterfaces = SystemInterfaces.enumerate();
            final NetworkInterfaceTable.Builder builder = NetworkInterfaceTable.Builder.newInstance();
            for (final InSystemInterface systemInterface : systemInterfaces) {
                final NetworkInterface.Builder networkInterfaceBuilder = NetworkInterface.Builder.newInstance(systemInterface.getIdentifier());

                networkInterfaceBuilder.setDisplayName(systemInterface.getDisplayName());
                networkInterfaceBuilder.setUnicastAddresses(InAddressList.copyOf(systemInterface.getUnicastAddresses()));

                // Each native state maps to the NetworkInterfaceState of the same name; any other
                // value throws UnimplementedEnumError, so a new native state needs its own case
                // here.
                switch (systemInterface.getState()) {
                default:
                    throw new UnimplementedEnumError(systemInterface.getState());
                case UP:
                    networkInterfaceBuilder.setState(NetworkInterfaceState.UP);
                    break;
                case DOWN:
                    networkInterfaceBuilder.setState(NetworkInterfaceState.DOWN);
                    break;
                case UNKNOWN:
                    networkInterfaceBuilder.setState(NetworkInterfaceState.UNKNOWN);
                    break;
                }

                builder.add(networkInterfaceBuilder.build());
            }
            return builder.build();
        }
    };

    /**
     * A null argument is rejected by checkNotNull before any encoding or native call happens.
     */
    public static MaintInStackConfig getMaintInStackConfigByOptions(final InOptions inOptions) {
        PbArguments.checkNotNull(inOptions, "inOptions");

        final PbStore inOptionsStore = inOptions.store(false);
        final PbBuffer inOptionsBuffer = inOptionsStore.encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING);

        // The native side receives the binary-encoded options and returns the configuration as
        // bytes in the same store encoding.
        final byte[] configBytes = reverseDns(FrontendInstance.getXzwoFrontendInstanceHandle(), inOptionsBuffer.toByteArray());

        final PbBuffer configBuffer = PbBuffer.copyOf(configBytes);
        final PbStore configStore;
        try {
            // The returned bytes are expected to be a valid store, so a parse failure is treated
            // as an internal error rather than surfaced as a checked exception.
            configStore = PbStore.decodeFromBuffer(configBuffer);
        }
        catch (final PbParsingException e) {
            throw new AssertionError(e);
        }

        return MaintInStackConfig.restore(configStore);
    }

    /**
     * Binds the handle of the current frontend instance, so callers need no handle of their own.
     */
    private static InSystemInterfaceTable enumerate() {
        return enumerate(FrontendInstance.getXzwoFrontendInstanceHandle());
    }

    private static native InSystemInterfaceTable enumerate(long xzwoFrontendInstanceHandle);

    private static native byte[] reverseDns(long xzwoFrontendInstanceHandle, byte[] inOptions);
}
