/*
 * Names the relative date ranges an export can be limited to. The fromString overloads look up a
 * constant by text through Enums.fromString and return a PbOptional.
 */
package de.galberex.anfe.event_log.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum EventLogExportDateTimePeriod {
	TODAY,
	YESTERDAY,
	THIS_WEEK,
	LAST_WEEK,
	THIS_MONTH,
	LAST_MONTH;


	public static PbOptional<EventLogExportDateTimePeriod> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<EventLogExportDateTimePeriod> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
