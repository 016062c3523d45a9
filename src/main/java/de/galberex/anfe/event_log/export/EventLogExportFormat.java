/*
 * Names the two export output formats. The download connection switches on these to choose the
 * file extension and whether frames are written as CSV rows or as a joined JSON array.
 */
package de.galberex.anfe.event_log.export;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum EventLogExportFormat {
	CSV("CSV"),
	JSON("JSON");

	private final String name;

	EventLogExportFormat(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * A null argument is rejected before the lookup. The PbOptional overload rejects only a null
	 * optional, not an empty one.
	 */
	public static PbOptional<EventLogExportFormat> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

	public static PbOptional<EventLogExportFormat> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

}
