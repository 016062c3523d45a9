package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Message direction for {@link AnmMonitorMessageHistoryFilter}
 * <P>
 * The following message directions are supported:
 * <UL>
 * 	<LI><B>received</B>: received message</LI>
 * 	<LI><B>sent</B>: sent message</LI>
 * </UL>
 */
public enum AnmMonitorMessageHistoryMessageDirection
{
    /**
     * see {@link AnmMonitorMessageHistoryMessageDirection enumeration documentation}
     */
    RECEIVED("received"),
    
    /**
     * see {@link AnmMonitorMessageHistoryMessageDirection enumeration documentation}
     */
    SENT("sent");
    
    /**
     * The name given here is the string that fromString matches and that toString returns.
     */
    private AnmMonitorMessageHistoryMessageDirection(String name)
    {
        this.name = name;
    }
    
    @Override
    public String toString()
    {
        // Returns the name string rather than the constant name, for example "received" instead of
        // RECEIVED.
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
     * Returns {@link AnmMonitorMessageHistoryMessageDirection} enumeration value for given name.
     */
    public static PbOptional<AnmMonitorMessageHistoryMessageDirection> fromString(String value)
    {
        // The result is an optional, so callers must handle an empty result for a name that
        // matches no value.
        return Enums.fromString(value, values());
    }
    
    /**
     * Returns {@link AnmMonitorMessageHistoryMessageDirection} enumeration value for given name.
     */
    public static PbOptional<AnmMonitorMessageHistoryMessageDirection> fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }
    
    private final String name;
}
