/*
 * Maps the export's timezone choices to the monitor's filter timezone values. toString and getName
 * both return the lowercase name ("utc" or "server"). The fromString overloads look up a constant
 * through Enums.fromString and return a PbOptional. Calling getFilterTimezone gives the value
 * handed on to the monitor filter.
 */
package de.galberex.anfe.event_log.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;

public enum EventLogExportFilterTimezone {
	UTC("utc", AnmMonitorFilterTimezone.UTC),
	SERVER("server", AnmMonitorFilterTimezone.SERVER);

	private final String name;
	private final AnmMonitorFilterTimezone filterTimezone;

	EventLogExportFilterTimezone(String name, AnmMonitorFilterTimezone filterTimezone) {
		this.name = name;
		this.filterTimezone = filterTimezone;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public AnmMonitorFilterTimezone getFilterTimezone() {
		return filterTimezone;
	}

	/**
	 * Looks the text up among values() through Enums.fromString.
	 */
	public static PbOptional<EventLogExportFilterTimezone> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<EventLogExportFilterTimezone> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
