package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Message protocol for {@link AnmMonitorMessageHistoryFilter}
 * <P>
 * The following message protocols are supported:
 * <UL>
 * 	<LI><B>udp</B>: message is exchanged via UDP</LI>
 * 	<LI><B>tcp</B>: message is exchanged via TCP</LI>
 * 	<LI><B>tls</B>: message is exchanged via TLS</LI>
 * </UL>
 */
public enum AnmMonitorMessageHistoryMessageProtocol
{
    /**
     * see {@link AnmMonitorMessageHistoryMessageProtocol enumeration documentation}
     */
    UDP("udp"),
    
    /**
     * see {@link AnmMonitorMessageHistoryMessageProtocol enumeration documentation}
     */
    TCP("tcp"),
    
    /**
     * see {@link AnmMonitorMessageHistoryMessageProtocol enumeration documentation}
     */
    TLS("tls");
    
    /**
     * The name given here is the lowercase string that fromString matches and that toString
     * returns.
     */
    private AnmMonitorMessageHistoryMessageProtocol(String name)
    {
        this.name = name;
    }
    
    @Override
    public String toString()
    {
        // Returns the name string rather than the constant name, for example "tls" instead of TLS.
        return name;
    }
    
    /**
     * Returns the name of this enumeration value.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Returns {@link AnmMonitorMessageHistoryMessageProtocol} enumeration value for given name.
     */
    public static PbOptional<AnmMonitorMessageHistoryMessageProtocol> fromString(String value)
    {
        // The result is an optional, so callers must handle an empty result for a name that
        // matches no value, such as "TLS" if matching is exact.
        return Enums.fromString(value, values());
    }
    
    /**
     * Returns {@link AnmMonitorMessageHistoryMessageProtocol} enumeration value for given name.
     */
    public static PbOptional<AnmMonitorMessageHistoryMessageProtocol> fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }
    
    private final String name;
}
