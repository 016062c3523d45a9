/*
 * Converts a UDP port range to and from a JSON object with firstPort and lastPort keys and to and
 * from the IPCX struct. Both ports are unwrapped to ints for JSON, while the IPCX struct receives
 * the UdpPort objects directly. On the way back the first port is validated before the last, and a
 * port that is absent or rejected by UdpPort.fromInt raises a PbRestorationException carrying the
 * JSON key name in either direction.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxUdpPortRange;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;

/**
 * Static class for conversion of {@link InUdpPortRange} to and from json and the IPCX structure.
 * A range is written as its first and its last port.
 */
public final class InUdpPortRangeRest {

    /**
     * Key names for the JSON object. Their toString text also labels the missing port in the
     * errors thrown by both restore methods.
     */
    private enum Values {
        FIRST_PORT("firstPort"),
        LAST_PORT("lastPort");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static JsonObject toJson(final InUdpPortRange source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // A range from 5000 to 5100 is written as {"firstPort":5000,"lastPort":5100}, without
        // checking that the first port is not above the last.
        builder.putInt(Values.FIRST_PORT.toString(), source.getFirstPort().intValue());
        builder.putInt(Values.LAST_PORT.toString(), source.getLastPort().intValue());
        return builder.build();
    }

    /**
     * @throws PbRestorationException If a port is missing or not a valid port.
     */
    public static InUdpPortRange fromJson(final JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");

        // UdpPort.fromInt gives an empty optional for an int it does not accept, and that case is
        // treated like a missing address.
        final PbOptional<UdpPort> firstPort = UdpPort.fromInt(object.getInt(Values.FIRST_PORT.toString()));
        if (!firstPort.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FIRST_PORT.toString());
        }
        // The last port is only looked at after the first one passed, so with two bad ports the
        // error always names firstPort.
        final PbOptional<UdpPort> lastPort = UdpPort.fromInt(object.getInt(Values.LAST_PORT.toString()));
        if (!lastPort.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.LAST_PORT.toString());
        }
        return InUdpPortRange.newInstance(firstPort.get(), lastPort.get());
    }

    public static AnfeIpcxUdpPortRange toIpcxStruct(final InUdpPortRange source) {
        PbArguments.checkNotNull(source, "source");

        return AnfeIpcxUdpPortRange.Builder.newInstance()
                .setFirstPort(source.getFirstPort())
                .setLastPort(source.getLastPort())
                .build();
    }

    /**
     * @throws PbRestorationException If a port is missing.
     */
    public static InUdpPortRange fromIpcxStruct(final AnfeIpcxUdpPortRange source) throws PbRestorationException {
        PbArguments.checkNotNull(source, "source");

        // Each port in the struct is an optional; an absent one is reported with the same key name
        // as in the JSON form.
        if (!source.getFirstPort().isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FIRST_PORT.toString());
        }
        if (!source.getLastPort().isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.LAST_PORT.toString());
        }
        return InUdpPortRange.newInstance(source.getFirstPort().get(), source.getLastPort().get());
    }

    /**
     * Static helpers only; no instances.
     */
    private InUdpPortRangeRest() {}
}
