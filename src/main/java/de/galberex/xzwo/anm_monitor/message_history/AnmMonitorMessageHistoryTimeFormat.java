package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * timeFormat of {@link AnmMonitorMessageHistoryFilter} and {@link AnmMonitorMessageDetails}.
 */
public enum AnmMonitorMessageHistoryTimeFormat
{
    /**
     * see {@link AnmMonitorMessageHistoryTimeFormat enumeration documentation}
     */
    UTC("timeFormatUtc"),
    
    /**
     * see {@link AnmMonitorMessageHistoryTimeFormat enumeration documentation}
     */
    SERVER("timeFormatServer"),
    
    /**
     * see {@link AnmMonitorMessageHistoryTimeFormat enumeration documentation}
     */
    DIFFERENCE("timeFormatDifference");
    
    /**
     * The name is the prefixed string such as "timeFormatUtc", not the constant name.
     */
    private AnmMonitorMessageHistoryTimeFormat(String name)
    {
        this.name = name;
    }
    
    @Override
    public String toString()
    {
        // Returns the name string, for example "timeFormatServer" for SERVER.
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
     * Returns {@link AnmMonitorMessageHistoryTimeFormat} enumeration value for given name.
     */
    public static PbOptional<AnmMonitorMessageHistoryTimeFormat> fromString(String value)
    {
        // The result is an optional, so callers must handle an empty result for a name that
        // matches no value, such as the bare word "utc".
        return Enums.fromString(value, values());
    }
    
    /**
     * Returns {@link AnmMonitorMessageHistoryTimeFormat} enumeration value for given name.
     */
    public static PbOptional<AnmMonitorMessageHistoryTimeFormat> fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }
    
    private final String name;
}
