package de.galberex.http;

import de.galberex.pb.jna.runtime.PbJnaRuntimeHardware;
import de.galberex.pb.jna.runtime.PbJnaRuntimeOs;
import de.galberex.pb.jna.runtime.PbJnaRuntimeVariant;
import de.galberex.pb.jna.runtime.PbJnaRuntimeVersion;
import de.galberex.pb.runtime.PbRuntimeVariant;

/**
 * Static helpers for HTTP message fields; not instantiable.
 */
public final class HttpUtils {

	/**
	 * @return The user agent to be used in http messages, made of product name
	 *         and version. If the variant is not {@code RELEASE}, OS, hardware
	 *         and variant are appended.
	 */
	public static String generateUserAgent() {
		PbRuntimeVariant variant = PbJnaRuntimeVariant.variant();

		String result = String.format("%s/%s", PbJnaRuntimeVersion.productName(),
				PbJnaRuntimeVersion.productVersion());

		// Only non-RELEASE variants expose OS, hardware and variant, e.g. "Name/1.0 (os, hw,
		// variant)".
		if (variant != PbRuntimeVariant.RELEASE) {
			// The variant is read again here rather than reusing the local value.
			result += String.format(" (%s, %s, %s)", PbJnaRuntimeOs.friendlyName(PbJnaRuntimeOs.os()),
					PbJnaRuntimeHardware.friendlyName(PbJnaRuntimeHardware.hardware()),
					PbJnaRuntimeVariant.friendlyName(PbJnaRuntimeVariant.variant()));
		}

		return result;
	}

	private HttpUtils() {
	}
}
