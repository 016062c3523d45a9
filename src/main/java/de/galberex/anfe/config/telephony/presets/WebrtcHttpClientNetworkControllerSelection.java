/*
 * Names the two network controller choices and turns them to and from stored text; the options
 * class writes toString into a store and reads it back through fromString, where an absent or
 * unknown value gives empty and the builder keeps its default.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

@SuppressWarnings("javadoc")
public enum WebrtcHttpClientNetworkControllerSelection {
	USE_SAME_AS_WEBSOCKET("USE_SAME_AS_WEBSOCKET"),
	CREATE_NEW("CREATE_NEW");

	private final String name;

	WebrtcHttpClientNetworkControllerSelection(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static PbOptional<WebrtcHttpClientNetworkControllerSelection> fromString(final String value) {
		PbArguments.checkNotNull(value, "value");
		for (final WebrtcHttpClientNetworkControllerSelection enumValue : WebrtcHttpClientNetworkControllerSelection.values()) {
			// Case is ignored, so "create_new" yields CREATE_NEW.
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}
		return PbOptional.empty();
	}

	public static PbOptional<WebrtcHttpClientNetworkControllerSelection> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return WebrtcHttpClientNetworkControllerSelection.fromString(value.get());
		}
		else {
			return PbOptional.empty();
		}
	}
}
