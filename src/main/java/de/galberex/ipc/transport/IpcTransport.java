/*
 * Defines two transport kinds, each with a prefixed string name returned by toString and a numeric
 * id; both fromString overloads hand lookup to PbIdEnums over every constant, giving a PbOptional.
 */
package de.galberex.ipc.transport;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum IpcTransport implements PbIdEnum {
    TLS("IPC_TRANSPORT_TLS", 0),
    TCP("IPC_TRANSPORT_TCP", 1);
    
    /**
     * Because toString returns this, printing gives the prefixed form, such as IPC_TRANSPORT_TCP,
     * not the bare identifier TCP.
     */
    private final String name;
    private final long id;
    
    IpcTransport(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }
    
    public static PbOptional<IpcTransport> fromString(String value) {
        return PbIdEnums.fromString(value, IpcTransport.values());
    }
    
    public static PbOptional<IpcTransport> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, IpcTransport.values());
    }
}
