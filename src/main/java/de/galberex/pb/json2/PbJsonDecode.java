/*
 * Decodes JSON through a native library, taking either a PbBuffer or a String, with or without
 * decode options. Each entry point turns its Java arguments into JNA wrapper objects and calls the
 * native decoder. It wraps the native result and hands back either the decoded value or the decode
 * exception inside a PbExpected instead of throwing it. Nested try/finally blocks release every
 * wrapper in the reverse order of creation, on both return paths and on exceptions. The optional
 * base location reaches the native side as a null pointer when it is absent.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.io.PbJnaLocation;
import de.galberex.pb.jna.json.PbJnaJsonDecodeResult;
import de.galberex.pb.jna.json.PbJnaJsonOptions;
import de.galberex.base.refcount.References;

public final class PbJsonDecode {

	/**
	 * Wrappers are made in this order: buffer, then location, then result. They are released in
	 * the opposite order by the nested finally blocks.
	 */
	public static PbExpected<PbJsonValue> decode(PbBuffer buffer, PbOptional<PbLocation> baseLocation) {

		PbJnaBuffer bufferJna = PbJnaBuffer.createFrom(buffer);
		try {

			// This starts as null so the finally below can release it whether or not a location
			// was given. That is why cleanupNullable is used instead of cleanup.
			PbJnaLocation baseLocationJna = null;
			try {

				if (baseLocation.isPresent()) {
					baseLocationJna = PbJnaLocation.createFrom(baseLocation.get());
				}

				// An absent base location is passed to the native call as a null pointer.
				PbJnaJsonDecodeResult result = PbJnaJsonDecodeResult.wrap(
						PbJnaLibrary.pbJsonDecode(bufferJna._ptr(), baseLocationJna != null ? baseLocationJna._ptr() : null));

				try {

					// A successful result must carry a value, and assertPresent enforces that
					// before the value is unwrapped.
					if (result.isSuccess()) {

						PbOptional<PbJsonValue> value = result.value();
						PbAsserts.assertPresent(value, "value");
						return PbExpected.of(value.get());
					}

					// A failed result must carry an exception. It is returned inside PbExpected,
					// so callers check the PbExpected and do not catch anything.
					PbOptional<PbJsonDecodeException> error = result.error();
					PbAsserts.assertPresent(error, "error");

					return PbExpected.ofException(error.get());

				} finally {

					// This finally runs after the return expression is evaluated, so the value or
					// error is taken out of the result before the result is released.
					References.cleanup(result);
				}
			} finally {

				References.cleanupNullable(baseLocationJna);
			}
		} finally {

			// The buffer wrapper was created first, so it is released last, after the result and
			// the location.
			References.cleanup(bufferJna);
		}
	}

	/**
	 * This works like decode, but the options wrapper is created between the buffer and the
	 * location. It is released after the location and before the buffer.
	 */
	public static PbExpected<PbJsonValue> decodeWithOptions(PbBuffer buffer, PbJsonOptions opt, PbOptional<PbLocation> baseLocation) throws PbJsonDecodeException {

		PbJnaBuffer bufferJna = PbJnaBuffer.createFrom(buffer);
		try {

			PbJnaJsonOptions optJna = PbJnaJsonOptions.createFrom(opt);
			try {

				PbJnaLocation baseLocationJna = null;
				try {

					if (baseLocation.isPresent()) {
						baseLocationJna = PbJnaLocation.createFrom(baseLocation.get());
					}

					PbJnaJsonDecodeResult result = PbJnaJsonDecodeResult.wrap(
							PbJnaLibrary.pbJsonDecodeWithOptions(bufferJna._ptr(), optJna._ptr(),
									baseLocationJna != null ? baseLocationJna._ptr() : null));

					try {

						if (result.isSuccess()) {

							PbOptional<PbJsonValue> value = result.value();
							PbAsserts.assertPresent(value, "value");
							return PbExpected.of(value.get());
						}

						PbOptional<PbJsonDecodeException> error = result.error();
						PbAsserts.assertPresent(error, "error");

						return PbExpected.ofException(error.get());

					} finally {

						References.cleanup(result);
					}
				} finally {

					References.cleanupNullable(baseLocationJna);
				}
			} finally {

				References.cleanup(optJna);
			}
		} finally {

			References.cleanup(bufferJna);
		}
	}

	/**
	 * The string is wrapped as a PbJnaString instead of a buffer. The release order is result,
	 * then location, then string.
	 */
	public static PbExpected<PbJsonValue> decodeString(String string, PbOptional<PbLocation> baseLocation) {

		PbJnaString stringJna = PbJnaString.createFrom(string);
		try {

			PbJnaLocation baseLocationJna = null;
			try {

				if (baseLocation.isPresent()) {
					baseLocationJna = PbJnaLocation.createFrom(baseLocation.get());
				}

				PbJnaJsonDecodeResult result = PbJnaJsonDecodeResult.wrap(
						PbJnaLibrary.pbJsonDecode(stringJna._ptr(), baseLocationJna != null ? baseLocationJna._ptr() : null));

				try {

					if (result.isSuccess()) {

						PbOptional<PbJsonValue> value = result.value();
						PbAsserts.assertPresent(value, "value");
						return PbExpected.of(value.get());
					}

					PbOptional<PbJsonDecodeException> error = result.error();
					PbAsserts.assertPresent(error, "error");

					return PbExpected.ofException(error.get());

				} finally {

					References.cleanup(result);
				}
			} finally {

				References.cleanupNullable(baseLocationJna);
			}
		} finally {

			References.cleanup(stringJna);
		}
	}

	/**
	 * This works like decodeWithOptions but takes a String. The release order is result, then
	 * location, then options, then string.
	 */
	public static PbExpected<PbJsonValue> decodeStringWithOptions(String string, PbJsonOptions opt, PbOptional<PbLocation> baseLocation) {

		PbJnaString stringJna = PbJnaString.createFrom(string);
		try {

			PbJnaJsonOptions optJna = PbJnaJsonOptions.createFrom(opt);
			try {

				PbJnaLocation baseLocationJna = null;
				try {

					if (baseLocation.isPresent()) {
						baseLocationJna = PbJnaLocation.createFrom(baseLocation.get());
					}

					PbJnaJsonDecodeResult result = PbJnaJsonDecodeResult.wrap(
							PbJnaLibrary.pbJsonDecodeWithOptions(stringJna._ptr(), optJna._ptr(),
									baseLocationJna != null ? baseLocationJna._ptr() : null));

					try {

						if (result.isSuccess()) {

							PbOptional<PbJsonValue> value = result.value();
							PbAsserts.assertPresent(value, "value");
							return PbExpected.of(value.get());
						}

						PbOptional<PbJsonDecodeException> error = result.error();
						PbAsserts.assertPresent(error, "error");

						return PbExpected.ofException(error.get());

					} finally {

						References.cleanup(result);
					}
				} finally {

					References.cleanupNullable(baseLocationJna);
				}
			} finally {

				References.cleanup(optJna);
			}
		} finally {

			References.cleanup(stringJna);
		}
	}

	/**
	 * Only static methods exist, so the class cannot be instantiated.
	 */
	private PbJsonDecode() {
	}
}
