/*
 * Decodes encoded stores from files, input streams or in-memory buffers by handing the bytes to a
 * native library through JNA. The entry points all narrow down to two core methods. decode expects
 * a header and returns the store together with it, while decodeHeaderless takes the encoding from
 * the caller. The core methods copy the buffer and the optional base location into native objects,
 * call the library, and turn its result into a PbExpected that holds either the store or a
 * PbStoreDecodeException. Read and open failures are returned as PbIOException inside PbExpected,
 * not thrown.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.io.PbLocation;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaStoreDecodeResult;
import de.galberex.pb.jna.io.PbJnaLocation;
import de.galberex.pb.json2.PbStoreAndHeader;
import de.galberex.base.refcount.References;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Store decoding utilities.
 */
@GwtIncompatible
public final class PbStoreDecode {

	/**
	 * Fills an in-memory buffer from the stream with the maxBytes limit, then decodes it; a read
	 * failure becomes a PbIOException result.
	 */
	public static PbExpected<PbStoreAndHeader> decode(
			InputStream in,
			int maxBytes,
			PbOptional<PbLocation> baseLocation) {
		PbBuffer buffer;
		try {
			buffer = PbBuffer.Builder.newInstance().appendMax(in, maxBytes).build();
		}
		catch (IOException e) {
			return PbExpected.ofException(PbIOException.newInstance(e));
		}
		return decode(buffer, baseLocation);
	}

	/**
	 * Uses the file path as the base location description, so decode errors carry the file they
	 * came from; the stream is closed after decoding.
	 */
	public static PbExpected<PbStoreAndHeader> decode(
			File file,
			int maxBytes) {
		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
		}
		catch (FileNotFoundException e) {
			return PbExpected.ofException(PbIOException.newInstance(e));
		}
		PbOptional<PbLocation> baseLocation = PbOptional.of(PbLocation.Builder.newInstance()
				.setDescription(file.getPath())
				.build());
		try {
			return decode(in, maxBytes, baseLocation);
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
				return PbExpected.ofException(PbIOException.newInstance(e));
			}
		}
	}

	public static PbExpected<PbStoreAndHeader> decode(PbBuffer buffer,
			PbLocation baseLocation) {
		return decode(buffer, PbOptional.of(baseLocation));
	}

	public static PbExpected<PbStoreAndHeader> decode(PbBuffer buffer) {
		return decode(buffer, PbOptional.<PbLocation> empty());
	}

	public static PbExpected<PbStoreAndHeader> decode(PbBuffer buffer,
			PbOptional<PbLocation> baseLocation) {
		// Native objects are released in nested finally blocks in reverse creation order: result,
		// then location, then buffer. Each one is freed even if a later step throws.
		PbJnaBuffer bufferJna = PbJnaBuffer.createFrom(buffer);
		try {
			// Stays null when no base location is given; the native call then receives a null
			// pointer instead.
			PbJnaLocation baseLocationJna = null;
			try {
				if (baseLocation.isPresent()) {
					baseLocationJna = PbJnaLocation.createFrom(baseLocation.get());
				}
				PbJnaStoreDecodeResult result = PbJnaStoreDecodeResult
						.wrap(PbJnaLibrary.pbStoreDecode(bufferJna._ptr(),
								baseLocationJna != null ? baseLocationJna._ptr() : null));
				try {
					if (result.isSuccess()) {
						PbOptional<PbStore> store = result.store();
						// On success the library must supply a store; the assertion reports a
						// missing one here instead of failing later at get().
						PbAsserts.assertPresent(store, "store");
						// The header stays optional and is passed on as the native result reports
						// it.
						PbOptional<PbStoreHeader> header = result.header();
						return PbExpected.of(PbStoreAndHeader.newInstance(store.get(), header));
					} else {
						PbOptional<PbStoreDecodeException> error = result.error();
						PbAsserts.assertPresent(error, "error");
						return PbExpected.ofException(error.get());
					}
				} finally {
					References.cleanup(result);
				}
			} finally {
				References.cleanupNullable(baseLocationJna);
			}
		} finally {
			References.cleanup(bufferJna);
		}
	}

	/**
	 * Encodes the string as UTF-8 and decodes it as headerless JSON.
	 */
	public static PbExpected<PbStore> decodeHeaderlessJsonString(String jsonStr) {
		PbArguments.checkNotNull(jsonStr, "jsonStr");
		return decodeHeaderlessJson(PbBuffer.fromStringUtf8(jsonStr));
	}

	public static PbExpected<PbStore> decodeHeaderlessJson(PbBuffer jsonBuffer) {
		PbArguments.checkNotNull(jsonBuffer, "jsonBuffer");
		return decodeHeaderless(jsonBuffer, PbStoreEncoding.HEADERLESS_JSON);
	}

	public static PbExpected<PbStore> decodeHeaderless(
			InputStream in,
			int maxBytes,
			PbOptional<PbLocation> baseLocation,
			PbStoreEncoding encoding) {
		PbBuffer buffer;
		try {
			buffer = PbBuffer.Builder.newInstance().appendMax(in, maxBytes).build();
		}
		catch (IOException e) {
			return PbExpected.ofException(PbIOException.newInstance(e));
		}
		return decodeHeaderless(buffer, baseLocation, encoding);
	}

	public static PbExpected<PbStore> decodeHeaderless(
			File file,
			int maxBytes,
			PbStoreEncoding encoding) {
		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
		}
		catch (FileNotFoundException e) {
			return PbExpected.ofException(PbIOException.newInstance(e));
		}
		PbOptional<PbLocation> baseLocation = PbOptional.of(PbLocation.Builder.newInstance()
				.setDescription(file.getPath())
				.build());
		try {
			return decodeHeaderless(in, maxBytes, baseLocation, encoding);
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
				return PbExpected.ofException(PbIOException.newInstance(e));
			}
		}
	}

	public static PbExpected<PbStore> decodeHeaderless(PbBuffer buffer,
			PbLocation baseLocation,
			PbStoreEncoding encoding) {
		return decodeHeaderless(buffer, PbOptional.of(baseLocation), encoding);
	}

	public static PbExpected<PbStore> decodeHeaderless(PbBuffer buffer,
			PbStoreEncoding encoding) {
		return decodeHeaderless(buffer, PbOptional.<PbLocation> empty(), encoding);
	}

	public static PbExpected<PbStore> decodeHeaderless(PbBuffer buffer,
			PbOptional<PbLocation> baseLocation,
			PbStoreEncoding encoding) {
		PbArguments.checkNotNull(baseLocation, "baseLocation");
		PbArguments.checkNotNull(encoding, "encoding");
		// Encodings that expect a header are rejected here, before any native object is allocated.
		PbArguments.checkTrue(encoding.isHeaderless(), "encoding.isHeaderless()");
		PbJnaBuffer bufferJna = PbJnaBuffer.createFrom(buffer);
		try {
			PbJnaLocation baseLocationJna = null;
			try {
				if (baseLocation.isPresent()) {
					baseLocationJna = PbJnaLocation.createFrom(baseLocation.get());
				}
				PbJnaStoreDecodeResult result = PbJnaStoreDecodeResult
						.wrap(PbJnaLibrary.pbStoreDecodeHeaderless(bufferJna._ptr(),
								baseLocationJna != null ? baseLocationJna._ptr() : null,
								PbJnaEnumUtils.toJna(encoding)));
				try {
					if (result.isSuccess()) {
						PbOptional<PbStore> store = result.store();
						PbAsserts.assertPresent(store, "store");
						// A headerless decode must not produce a header; this checks that the
						// native side agrees with the requested encoding.
						PbAsserts.assertFalse(result.hasHeader(), "result.hasHeader()");
						return PbExpected.of(store.get());
					} else {
						PbOptional<PbStoreDecodeException> error = result.error();
						PbAsserts.assertPresent(error, "error");
						return PbExpected.ofException(error.get());
					}
				} finally {
					References.cleanup(result);
				}
			} finally {
				References.cleanupNullable(baseLocationJna);
			}
		} finally {
			References.cleanup(bufferJna);
		}
	}

	/**
	 * Initializes {@link PbStoreDecode}.
	 */
	private PbStoreDecode() {
	}
}
