/*
 * Severity of an event log entry; each constant's lowercase name is returned by toString, which
 * AnmMonitorEventlogEntryTypeSet uses to write its comma-separated text.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnmMonitorEventlogEntryType {
	ERROR("error"),
	WARNING("warning"),
	INFORMATION("information");
	
	private final String name;
	
	private AnmMonitorEventlogEntryType(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public static PbOptional<AnmMonitorEventlogEntryType> fromString(String value) {
		return Enums.fromString(value, values());
	}
	
	public static PbOptional<AnmMonitorEventlogEntryType> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
	
}
