/*
 * Turns tracing-selection text into one of two constants by comparing it case-insensitively with
 * each constant's stored name. A miss gives an empty optional instead of an exception.
 */
package de.galberex.anfe_ipcx.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxTracingSelection {
	FILE("FILE"),
	SPLIT("SPLIT");
	
	private final String name;
	
	AnfeIpcxTracingSelection(String name) {
		this.name = name;
	}
	
	public String toString() {
		return this.name;
	}
	
	public static PbOptional<AnfeIpcxTracingSelection> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		
		for (AnfeIpcxTracingSelection enumValue : values()) {
		    // Case is ignored, so "split" or "Split" both resolve to SPLIT.
		    if (enumValue.toString().equalsIgnoreCase(value)) {
		        return PbOptional.of(enumValue);
		    }
		}
		
		return PbOptional.empty();
	}
	
	public static PbOptional<AnfeIpcxTracingSelection> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        
        // An absent optional maps straight to empty, while a present value goes through the string
        // overload's null check and loop.
        if (value.isPresent()) {
            return fromString(value.get());
        }
        else {
            return PbOptional.empty();
        }
	}
}
