package de.galberex.xzwo.sipcap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

/**
 * HEP version 3 is the only protocol defined. Its id 0 and its display name are the values that
 * gets persisted and parsed.
 */
public enum SipcapCaptureProtocol implements PbIdEnum {
	HEP_V3("SIPCAP_CAPTURE_PROTOCOL_HEP_V3", 0);
	
	private final String	name;
	private final long		id;
	
	private SipcapCaptureProtocol(final String name, final long id) {
		this.name = name;
		this.id = id;
	}
	
	/**
	 * Returns a human-readable description of the enum.
	 * @return a human-readable description of the enum
	 */
	@Override
	public String toString() {
		return this.name;
	}
	
	public long id() {
		return this.id;
	}
	
	/**
	 * Try to parse a value out of the string.
	 * @param value Must not be null.
	 * @return The parsed value, or empty if nothing could be parsed.
	 */
	public static PbOptional<SipcapCaptureProtocol> fromString(final String value) {
		PbArguments.checkNotNull(value, "value");
		
		for (final SipcapCaptureProtocol enumValue : SipcapCaptureProtocol.values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}
		
		return PbOptional.empty();
	}
	
	/**
	 * Try to parse a value out of the string.
	 * @param value Must not be null.
	 * @return The parsed value, or empty if nothing could be parsed.
	 */
	public static PbOptional<SipcapCaptureProtocol> fromString(final PbOptional<String> value)
	{
		PbArguments.checkNotNull(value, "value");
		
		if (value.isPresent()) {
			return SipcapCaptureProtocol.fromString(value.get());
		}
		
		return PbOptional.empty();
	}
}
