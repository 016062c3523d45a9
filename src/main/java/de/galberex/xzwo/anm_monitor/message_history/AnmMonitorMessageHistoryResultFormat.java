package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Result format for {@link AnmMonitorRequestMessageHistory}.
 * <P>
 * The following result formats are available:
 * <UL>
 * 	<LI><B>resultFormatPcap</B> Returns the selected messages in the PCAP (PacketCapture) format.</LI>
 * 	<LI><B>resultFormatTextFlow</B> Returns the selected messages in a human readable text flow.</LI>
 * 	<LI><B>resultFormatTextMessages</B> Returns the selected messages in a human readable text form.</LI>
 * 	<LI><B>resultFormatDetails</B> Returns the selected messages with detailed information.</LI>
 * 	<LI><B>resultFormatHtml</B> Returns the selected messages as HTML.</LI>
 * </UL>
 */
public enum AnmMonitorMessageHistoryResultFormat
{
    /**
     * see {@link AnmMonitorMessageHistoryResultFormat enumeration documentation}
     */
    PCAP("resultFormatPcap"),
    
    /**
     * see {@link AnmMonitorMessageHistoryResultFormat enumeration documentation}
     */
    TEXT_FLOW("resultFormatTextFlow"),
    
    /**
     * see {@link AnmMonitorMessageHistoryResultFormat enumeration documentation}
     */
    TEXT_MESSAGES("resultFormatTextMessages"),
    
    /**
     * see {@link AnmMonitorMessageHistoryResultFormat enumeration documentation}
     */
    DETAILS("resultFormatDetails"),
    
    /**
     * see {@link AnmMonitorMessageHistoryResultFormat enumeration documentation}
     */
    HTML("resultFormatHtml");
    
    /**
     * The name is the prefixed string such as "resultFormatPcap", not the constant name. Callers
     * parsing with fromString must pass that full string.
     */
    private AnmMonitorMessageHistoryResultFormat(String name)
    {
        this.name = name;
    }
    
    @Override
    public String toString()
    {
        // Returns the name string, for example "resultFormatHtml" for HTML.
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
     * Returns {@link AnmMonitorMessageHistoryResultFormat} enumeration value for given name.
     */
    public static PbOptional<AnmMonitorMessageHistoryResultFormat> fromString(String value)
    {
        // The result is an optional, so callers must handle an empty result for a name that
        // matches no value. For example, "pcap" on its own does not match the name
        // "resultFormatPcap".
        return Enums.fromString(value, values());
    }
    
    /**
     * Returns {@link AnmMonitorMessageHistoryResultFormat} enumeration value for given name.
     */
    public static PbOptional<AnmMonitorMessageHistoryResultFormat> fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }
    
    private final String name;
}
