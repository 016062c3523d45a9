/*
 * Wraps a native resource-name handle from ResJnaLibrary in a PbJnaObject. The static factories
 * pass text to the native decoder and wrap the handle it returns; the instance methods resolve the
 * name to a path or encode it back to text, and toName parses that text into a ResName. Native
 * strings made only for a single call are released in finally blocks.
 */
package de.galberex.xzwo_jna.res;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResName;
import de.galberex.res.jna.ResJnaLibrary;

@SuppressWarnings("javadoc")
public final class JnaResName extends PbJnaObject<JnaResName> {

	/**
	 * Unlike tryDecode, a null handle here fails the assertion instead of giving an empty result.
	 */
	public static JnaResName create(final ResName src) {
		PbArguments.checkNotNull(src, "src");
		final PbJnaString name = PbJnaString.createFrom(src.toString());
		try {
			final Pointer resultPtr = ResJnaLibrary.resNameTryDecode(name._ptr());
			PbAsserts.assertNotNull(resultPtr, "resultPtr");
			return wrap(resultPtr);
		} finally {
			// Released even when decoding or the assertion throws.
			References.cleanup(name);
		}
	}

	public static PbOptional<JnaResName> tryDecode(final PbJnaString src) {
		PbArguments.checkNotNull(src, "src");
		// A null handle means the native decoder rejected the text.
		final Pointer handle = ResJnaLibrary.resNameTryDecode(src._ptr());
		if (handle == null) {
			return PbOptional.empty();
		} else {
			return PbOptional.of(wrap(handle));
		}
	}

	public static PbOptional<JnaResName> tryDecode(final String src) {
		PbArguments.checkNotNull(src, "src");
		final PbJnaString name = PbJnaString.createFrom(src);
		try {
			return tryDecode(name);
		} finally {
			References.cleanup(name);
		}
	}

	public static PbOptional<JnaResName> tryDecode(final PbOptional<String> src) {
		PbArguments.checkNotNull(src, "src");
		if (src.isPresent()) {
			return tryDecode(src.get());
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * The same as tryDecode, under the name its callers use.
	 */
	public static PbOptional<JnaResName> tryCreate(final String src) {
		return tryDecode(src);
	}

	public static JnaResName wrap(final Pointer ptr) {
		return new JnaResName(ptr);
	}

	private JnaResName(final Pointer ptr) {
		super(ptr);
	}

	private JnaResName(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	public PbOptional<PbJnaString> getPath() {
		// A null result means the name could not be resolved to a path.
		final Pointer result = ResJnaLibrary.resNameTryResolve(ptrByRef.getValue());
		if (result == null) {
			return PbOptional.empty();
		} else {
			return PbOptional.of(PbJnaString.wrap(result));
		}
	}

	public PbJnaString encode(final PbJnaReturnType returnType) {
		return PbJnaString.wrap(ResJnaLibrary.resNameEncode(ptrByRef.getValue()));
	}

	public String encode() {
		// The native string is released once it has been turned into a Java String, so the
		// returned text does not depend on it.
		final PbJnaString resultJna = encode(PbJnaReturnType.USE);
		try {
			return resultJna.toString();
		} finally {
			References.cleanup(resultJna);
		}
	}

	/**
	 * A parse failure becomes an AssertionError, because native encoding is treated as always
	 * readable by ResName.decode.
	 */
	public ResName toName() {
		try {
			return ResName.decode(encode());
		} catch (final PbParsingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the base class create new instances from a by-reference pointer.
	 */
	@Override
	protected JnaResName wrapImpl(final PointerByReference ptrByRef) {
		return new JnaResName(ptrByRef);
	}
}
