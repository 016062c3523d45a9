package de.galberex.anfe.event_log.export;

import de.galberex.base.Arguments;
import de.galberex.base.Enums;
import de.galberex.base.Optional;

/**
 * Output file formats; the format decides the file extension and how frames are joined.
 */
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
	 * Throws on null input instead of returning an empty Optional.
	 */
	public static Optional<EventLogExportFormat> fromString(String value) {
		Arguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

	public static Optional<EventLogExportFormat> fromString(Optional<String> value) {
		Arguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

}
