package de.galberex.pb.json2;

import com.sun.jna.Pointer;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.json.PbJnaJsonOptions;
import de.galberex.pb.jna.json.PbJnaJsonValue;
import de.galberex.base.refcount.References;

/**
 * Encodes JSON values.
 */
public final class PbJsonEncode {

	/**
	 * Encodes a JSON value.
	 *
	 * @param value
	 *            The value.
	 * @return The buffer.
	 */
	public static PbBuffer encode(PbJsonValue value) {
		// The native value is created first and released last; every path, including exceptions
		// from the native call or the copy, reaches the outer finally.
		PbJnaJsonValue valueJna = PbJnaJsonValue.createFrom(value);
		try {
			PbJnaBuffer resultJna = PbJnaBuffer.wrap(PbJnaLibrary.pbJsonEncode(valueJna._ptr()));
			try {
				// The result is copied into a Java buffer before the native buffer is released, so
				// the returned buffer does not depend on native memory.
				return resultJna.toBuffer();
			} finally {
				References.cleanup(resultJna);
			}
		} finally {
			References.cleanup(valueJna);
		}
	}

	/**
	 * Encodes a JSON value with the specified flags.
	 *
	 * @param value
	 *            The value.
	 * @param flags
	 *            The flags.
	 * @return The buffer.
	 */
	public static PbBuffer encodeWithFlags(PbJsonValue value, PbFlagSet<PbJsonFlag> flags) {
		// Same ownership pattern as encode: native value and result are each released in their own
		// finally, innermost first.
		PbJnaJsonValue valueJna = PbJnaJsonValue.createFrom(value);
		try {
			PbJnaBuffer resultJna = PbJnaBuffer
				.wrap(PbJnaLibrary.pbJsonEncodeWithFlags(valueJna._ptr(), PbJnaFlagSetUtils.toFlagSetJna(flags)));
			try {
				return resultJna.toBuffer();
			} finally {
				References.cleanup(resultJna);
			}
		} finally {
			References.cleanup(valueJna);
		}
	}

	/**
	 * Tries to encode a JSON value with the specified options.
	 *
	 * @param value
	 *            The value.
	 * @param options
	 *            The options.
	 * @return The buffer, if encoding succeeded, or empty, if encoding failed.
	 */
	public static PbOptional<PbBuffer> tryEncodeWithOptions(PbJsonValue value, PbJsonOptions options) {
		PbJnaJsonValue valueJna = PbJnaJsonValue.createFrom(value);
		try {
			PbJnaJsonOptions optionsJna = PbJnaJsonOptions.createFrom(options);
			try {
				// A null pointer means the native encoder reported failure; nothing was allocated
				// for the result, so only options and value need releasing.
				Pointer resultPtr = PbJnaLibrary.pbJsonTryEncodeWithOptions(valueJna._ptr(), optionsJna._ptr());
				if (resultPtr == null) {
					return PbOptional.empty();
				}

				// Wrapping happens only after the null check, so cleanup never runs on a missing
				// result.
				PbJnaBuffer resultJna = PbJnaBuffer.wrap(resultPtr);
				try {
					return PbOptional.of(resultJna.toBuffer());
				} finally {
					References.cleanup(resultJna);
				}
			} finally {
				References.cleanup(optionsJna);
			}
		} finally {
			References.cleanup(valueJna);
		}
	}

	/**
	 * Encodes a JSON value to a string.
	 *
	 * @param value
	 *            The value.
	 * @return The string.
	 */
	public static String encodeToString(PbJsonValue value) {
		PbJnaJsonValue valueJna = PbJnaJsonValue.createFrom(value);
		try {
			// The native string is converted to a Java String before release, so the returned
			// String outlives the native object.
			PbJnaString resultJna = PbJnaString.wrap(PbJnaLibrary.pbJsonEncodeToString(valueJna._ptr()));
			try {
				return resultJna.toString();
			} finally {
				References.cleanup(resultJna);
			}
		} finally {
			References.cleanup(valueJna);
		}
	}

	/**
	 * Encodes a JSON value to a string with the specified flags.
	 *
	 * @param value
	 *            The value.
	 * @param flags
	 *            The flags.
	 * @return The string.
	 */
	public static String encodeToStringWithFlags(PbJsonValue value, PbFlagSet<PbJsonFlag> flags) {
		PbJnaJsonValue valueJna = PbJnaJsonValue.createFrom(value);
		try {
			PbJnaString resultJna =
				PbJnaString.wrap(PbJnaLibrary.pbJsonEncodeToStringWithFlags(valueJna._ptr(), PbJnaFlagSetUtils.toFlagSetJna(flags)));
			try {
				return resultJna.toString();
			} finally {
				References.cleanup(resultJna);
			}
		} finally {
			References.cleanup(valueJna);
		}
	}

	/**
	 * Encodes a JSON value to a string with the specified options.
	 *
	 * @param value
	 *            The value.
	 * @param options
	 *            The options.
	 * @return The string.
	 */
	public static String encodeToStringWithOptions(PbJsonValue value, PbJsonOptions options) {
		PbJnaJsonValue valueJna = PbJnaJsonValue.createFrom(value);
		try {
			// Options are created inside the value's try block so the value is still released if
			// creating the options throws.
			PbJnaJsonOptions optionsJna = PbJnaJsonOptions.createFrom(options);
			try {
				PbJnaString resultJna = PbJnaString.wrap(PbJnaLibrary.pbJsonEncodeToStringWithOptions(valueJna._ptr(), optionsJna._ptr()));
				try {
					return resultJna.toString();
				} finally {
					References.cleanup(resultJna);
				}
			} finally {
				References.cleanup(optionsJna);
			}
		} finally {
			References.cleanup(valueJna);
		}
	}

	/**
	 * Static utility class; not instantiable.
	 */
	private PbJsonEncode() {}
}
