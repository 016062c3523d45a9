/*
 * Converts a TCP port range between its domain object, a JSON object with two keys and the IPCX
 * struct, in both directions. Writing JSON unwraps each port to an int, while the IPCX struct is
 * given the port objects as they are. Reading back checks the first port before the last. An
 * absent or invalid port becomes a PbRestorationException that names the JSON key, so errors use
 * the same key names for both forms.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxTcpPortRange;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Static class for conversion of {@link InTcpPortRange} to and from json and the IPCX structure.
 * A range is written as its first and its last port.
 */
public final class InTcpPortRangeRest {

    /**
     * JSON keys of the two ports. toString returns the key, and the same text names the offending
     * port in restoration errors from both the JSON and the IPCX form.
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

    public static JsonObject toJson(final InTcpPortRange source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // For a range from 1000 to 2000 the result is {"firstPort":1000,"lastPort":2000}; no order
        // check happens here.
        builder.putInt(Values.FIRST_PORT.toString(), source.getFirstPort().intValue());
        builder.putInt(Values.LAST_PORT.toString(), source.getLastPort().intValue());
        return builder.build();
    }

    /**
     * @throws PbRestorationException If a port is missing or not a valid port.
     */
    public static InTcpPortRange fromJson(final JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");

        // An empty optional from TcpPort.fromInt, meaning the int was not accepted as a port, is
        // reported through the same missing-address error.
        final PbOptional<TcpPort> firstPort = TcpPort.fromInt(object.getInt(Values.FIRST_PORT.toString()));
        if (!firstPort.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FIRST_PORT.toString());
        }
        // Reached only once the first port is valid, so when both ports are bad the error names
        // firstPort.
        final PbOptional<TcpPort> lastPort = TcpPort.fromInt(object.getInt(Values.LAST_PORT.toString()));
        if (!lastPort.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.LAST_PORT.toString());
        }
        return InTcpPortRange.newInstance(firstPort.get(), lastPort.get());
    }

    public static AnfeIpcxTcpPortRange toIpcxStruct(final InTcpPortRange source) {
        PbArguments.checkNotNull(source, "source");

        return AnfeIpcxTcpPortRange.Builder.newInstance()
                .setFirstPort(source.getFirstPort())
                .setLastPort(source.getLastPort())
                .build();
    }

    /**
     * @throws PbRestorationException If a port is missing.
     */
    public static InTcpPortRange fromIpcxStruct(final AnfeIpcxTcpPortRange source) throws PbRestorationException {
        PbArguments.checkNotNull(source, "source");

        // The struct holds its ports as optionals. An absent one is reported under its JSON key
        // name, and firstPort is checked first.
        if (!source.getFirstPort().isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FIRST_PORT.toString());
        }
        if (!source.getLastPort().isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.LAST_PORT.toString());
        }
        return InTcpPortRange.newInstance(source.getFirstPort().get(), source.getLastPort().get());
    }

    /**
     * Not instantiable; all members are static.
     */
    private InTcpPortRangeRest() {}
}
