/*
 * Selects whether a template's external lock shares its internal monitor.
 */
package de.galberex.task;

public enum TaskMonitorMode {

    UNIFIED_EXTERNAL_AND_INTERNAL_MONITOR,

    SEPARATE_EXTERNAL_AND_INTERNAL_MONITOR

}
