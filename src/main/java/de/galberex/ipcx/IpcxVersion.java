/*
 * Represents an IPCX version as two unsigned integers, major and minor, written and parsed as the
 * text "major.minor". fromString is the lenient parser and returns an empty optional on any
 * malformed text. fromStringOrFail turns that empty result into an IpcxVersionInvalidException.
 * Versions order by major and then minor, and equality and hashing use the same two fields.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * IPCX version.
 */
public final class IpcxVersion implements Comparable<IpcxVersion> {
	/**
	 * Version 0.0, used as the fallback wherever no valid version is available.
	 */
	private static final IpcxVersion DEFAULT_INSTANCE = new IpcxVersion(PbIntUnsigned.valueOf(0),
			PbIntUnsigned.valueOf(0));

	public static IpcxVersion getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static IpcxVersion newInstance(int major, int minor) {
		return newInstance(PbIntUnsigned.valueOf(major), PbIntUnsigned.valueOf(minor));
	}

	public static IpcxVersion newInstance(PbIntUnsigned major, PbIntUnsigned minor) {
		return new IpcxVersion(major, minor);
	}

	/**
	 * Absent input gives an empty result rather than an error; only a null optional itself is
	 * rejected.
	 */
	public static PbOptional<IpcxVersion> fromString(PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str"); //$NON-NLS-1$
		if (!str.isPresent())
			return PbOptional.empty();
		return fromString(str.get());
	}

	/**
	 * Splits on literal dots and needs exactly two parts, so "1.2.3" and "1" fail; because
	 * String.split drops trailing empty strings, "1." also yields one part and fails. Each part
	 * must be consumed whole by the parser and fit PbIntUnsigned. Example: "3.14" gives major 3
	 * and minor 14.
	 */
	public static PbOptional<IpcxVersion> fromString(String str) {
		PbArguments.checkNotNull(str, "str"); //$NON-NLS-1$
		String[] parts = str.split("\\."); //$NON-NLS-1$
		if (parts.length != 2)
			return PbOptional.empty();
		PbOptional<PbIntegers.ParseResult> majorParseResult = PbIntegers.parse(parts[0]);
		if (!majorParseResult.isPresent())
			return PbOptional.empty();
		// A partial parse, with fewer chars read than the part holds, means trailing text such as
		// the "a" in "1.2a", which is rejected.
		if (majorParseResult.get().getCharsRead() != parts[0].length())
			return PbOptional.empty();
		if (!PbIntUnsigned.isOk(majorParseResult.get().intValue()))
			return PbOptional.empty();
		PbIntUnsigned major = PbIntUnsigned.valueOf(majorParseResult.get().intValue());
		PbOptional<PbIntegers.ParseResult> minorParseResult = PbIntegers.parse(parts[1]);
		if (!minorParseResult.isPresent())
			return PbOptional.empty();
		if (minorParseResult.get().getCharsRead() != parts[1].length())
			return PbOptional.empty();
		if (!PbIntUnsigned.isOk(minorParseResult.get().intValue()))
			return PbOptional.empty();
		PbIntUnsigned minor = PbIntUnsigned.valueOf(minorParseResult.get().intValue());
		return PbOptional.of(newInstance(major, minor));
	}

	public static IpcxVersion fromStringOrFail(String moduleVersion) throws IpcxVersionInvalidException
	{
		PbOptional<IpcxVersion> version = fromString(moduleVersion);
		if (!version.isPresent()) {
			throw IpcxVersionInvalidException.newInstance(moduleVersion);
		}
		return version.get();
	}

	private IpcxVersion(PbIntUnsigned major, PbIntUnsigned minor) {
		PbArguments.checkNotNull(major, "major"); //$NON-NLS-1$
		PbArguments.checkNotNull(minor, "minor"); //$NON-NLS-1$
		this.major = major;
		this.minor = minor;
	}

	private final PbIntUnsigned major;
	private final PbIntUnsigned minor;

	public PbIntUnsigned getMajor() {
		return major;
	}

	public PbIntUnsigned getMinor() {
		return minor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + major.hashCode();
		result = prime * result + minor.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpcxVersion))
			return false;
		IpcxVersion other = (IpcxVersion) obj;
		if (!major.equals(other.major))
			return false;
		if (!minor.equals(other.minor))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(major.intValue());
		sb.append('.');
		sb.append(minor.intValue());
		return sb.toString();
	}

	@Override
	public int compareTo(IpcxVersion o) {
		int result;
		result = major.compareTo(o.major);
		if (result != 0)
			return result;
		result = minor.compareTo(o.minor);
		if (result != 0)
			return result;
		return result;
	}
}
