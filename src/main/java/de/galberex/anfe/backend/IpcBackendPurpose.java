/*
 * Lists the purposes an IPC backend can have and parses them from text by matching constant names
 * regardless of case, giving an empty optional when nothing matches.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The special <i>purposes</i> an IPC backend can have.
 */
public enum IpcBackendPurpose {
	
	NONE("NONE"),
	REMOTE_CONTROL("REMOTE_CONTROL"),
	REPLICA("REPLICA"),
	;
	
	private final String name;
	
	private IpcBackendPurpose(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public static PbOptional<IpcBackendPurpose> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		for (IpcBackendPurpose enumValue : values()) {
			// Case is ignored, so "replica" yields REPLICA.
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}
		return PbOptional.empty();
	}
	
	/**
	 * An absent input gives an empty result, not an error.
	 */
	public static PbOptional<IpcBackendPurpose> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return fromString(value.get());
		}
		return PbOptional.empty();
	}
}
