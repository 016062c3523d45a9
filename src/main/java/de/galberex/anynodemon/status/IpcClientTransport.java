/*
 * Lists the two IPC client transports, each paired with the text that toString and getName return.
 * Both fromString overloads pass their input, together with every constant, to Enums.fromString
 * and return its PbOptional result.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcClientTransport {

    TCP("TCP"),
    TLS("TLS");

    private final String name;

    IpcClientTransport(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<IpcClientTransport> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<IpcClientTransport> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
