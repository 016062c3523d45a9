package de.galberex.xzwo.anm_monitor.message_history;

/**
 * An individual transported message of the monitor message history.
 */
public class AnynodeMonitorMessageHistoryEntry
{
    
}
