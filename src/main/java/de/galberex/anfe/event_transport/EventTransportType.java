/*
 * Names the three event transport kinds, each carrying a prefixed name such as
 * "EVENT_TRANSPORT_HTTP" that toString and getName return instead of the constant name. Both
 * fromString overloads delegate parsing to Enums.fromString over all constants.
 */
package de.galberex.anfe.event_transport;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum EventTransportType {
    HTTP("EVENT_TRANSPORT_HTTP"),
    SMTP("EVENT_TRANSPORT_SMTP"),
    IPC("EVENT_TRANSPORT_IPC");
    
    
    private final String name;
    
    private EventTransportType(String name) {
        this.name = name;
    }
    
    
    @Override
    public String toString() {
        return name;
    }
    
    
    public String getName() {
        return name;
    }
    
    
    public static PbOptional<EventTransportType> fromString(String value) {
        return Enums.fromString(value, values());
    }
    
    
    public static PbOptional<EventTransportType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
