/*
 * Represents a module version as an immutable value made of a major number, a major insert, a
 * minor number and a minor insert. Versions are parsed from and written as text of the form
 * major#insert.minor#insert, where a zero insert is left out. They order by the four parts in that
 * sequence. The constructor also derives a compatibility number, major * 1000 + major insert; for
 * example, 3#1.12 gives 3001. isCompatibleTo compares only that number, so the minor parts never
 * matter for compatibility.
 */
package de.galberex.pb;

/**
 * Versioning of modules (version information) - <i>immutable value class</i>
 */
public final class PbModuleVersion implements Comparable<PbModuleVersion> {

	/**
	 * Version 0.0, with both inserts zero.
	 */
	private static final PbModuleVersion DEFAULT_INSTANCE = new PbModuleVersion(//
			PbIntUnsigned.valueOf(0), PbModuleVersionInsert.valueOf(0), //
			PbIntUnsigned.valueOf(0), PbModuleVersionInsert.valueOf(0)//
	);

	public static PbModuleVersion getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PbModuleVersion newInstance(int major, int minor) {
		// Both inserts default to zero, so newInstance(2, 1) equals the parsed form of "2.1".
		return newInstance(major, 0, minor, 0);
	}

	public static PbModuleVersion newInstance(int major, int majorInsert, int minor, int minorInsert) {
		return newInstance(//
				PbIntUnsigned.valueOf(major), PbModuleVersionInsert.valueOf(majorInsert), //
				PbIntUnsigned.valueOf(minor), PbModuleVersionInsert.valueOf(minorInsert)//
		);
	}

	public static PbModuleVersion newInstance(
			PbIntUnsigned major, PbModuleVersionInsert majorInsert,
			PbIntUnsigned minor, PbModuleVersionInsert minorInsert) {
		return new PbModuleVersion(major, majorInsert, minor, minorInsert);
	}

	/**
	 * Parses the following string into a new PbModuleVersion instance.
	 * 
	 * <pre>
	 * [0-9]+(#[0-9]+)?\.[0-9]+(#[0-9]+)?
	 * </pre>
	 * 
	 * <div>
	 * <u>Examples:</u><br/>
	 * <b>1.0</b><br/>
	 * <b>2.1</b><br/>
	 * <b>3#1.12</b><br/>
	 * </div>
	 * 
	 * @param str
	 *            a string representing a valid module version or {@link PbOptional#empty()}.
	 * @return a new PbModuleVersion instance or {@link PbOptional#empty()} if parsing failed.
	 */
	public static PbOptional<PbModuleVersion> fromString(PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");

		// An absent string yields an absent version rather than a failure; only a null PbOptional
		// itself is refused.
		if (!str.isPresent()) {
			return PbOptional.empty();
		}

		return fromString(str.get());
	}

	/**
	 * Parses the following string into a new PbModuleVersion instance.
	 * 
	 * <pre>
	 * [0-9]+(#[0-9]+)?\.[0-9]+(#[0-9]+)?
	 * </pre>
	 * 
	 * <div>
	 * <u>Examples:</u><br/>
	 * <b>1.0</b><br/>
	 * <b>2.1</b><br/>
	 * <b>3#1.12</b><br/>
	 * </div>
	 * 
	 * @param str
	 *            a string representing a valid module version.
	 * @return a new PbModuleVersion instance or {@link PbOptional#empty()} if parsing failed.
	 */
	public static PbOptional<PbModuleVersion> fromString(final String str) {
		PbArguments.checkNotNull(str, "str");

		// String.split drops trailing empty pieces, so "1." gives one part and is refused, while
		// "1.2.3" gives three parts and is also refused.
		final String[] parts = str.split("\\.");
		if (parts.length != 2) {
			return PbOptional.empty();
		}

		// Major + MajorInsert

		final String[] majorParts = parts[0].split("#");
		// A length of zero occurs when the part is only '#' characters, as in "#.1". A trailing
		// '#', as in "3#.1", splits to just "3" and parses like "3.1".
		if (majorParts.length == 0 || majorParts.length > 2) {
			return PbOptional.empty();
		}

		final PbOptional<PbIntegers.ParseResult> majorParseResult = PbIntegers.parse(majorParts[0]);
		// The parse must consume the whole part, so "12a" (2 of 3 characters read) is refused. The
		// value must also pass PbIntUnsigned.isOk.
		if (!majorParseResult.isPresent() || majorParseResult.get().getCharsRead() != majorParts[0].length() || !PbIntUnsigned.isOk(majorParseResult.get().intValue())) {
			return PbOptional.empty();
		}
		final PbIntUnsigned major = PbIntUnsigned.valueOf(majorParseResult.get().intValue());

		PbModuleVersionInsert majorInsert = PbModuleVersionInsert.valueOf(0);

		if (majorParts.length == 2) {
			final PbOptional<PbIntegers.ParseResult> majorInsertParseResult = PbIntegers.parse(majorParts[1]);
			if (!majorInsertParseResult.isPresent() || majorInsertParseResult.get().getCharsRead() != majorParts[1].length() || !PbModuleVersionInsert.isOk(majorInsertParseResult.get().intValue())) {
				return PbOptional.empty();
			}
			majorInsert = PbModuleVersionInsert.valueOf(majorInsertParseResult.get().intValue());
		}

		// Minor + MinorInsert

		final String[] minorParts = parts[1].split("#");
		if (minorParts.length == 0 || minorParts.length > 2) {
			return PbOptional.empty();
		}

		final PbOptional<PbIntegers.ParseResult> minorParseResult = PbIntegers.parse(minorParts[0]);
		if (!minorParseResult.isPresent() || minorParseResult.get().getCharsRead() != minorParts[0].length() || !PbIntUnsigned.isOk(minorParseResult.get().intValue())) {
			return PbOptional.empty();
		}
		final PbIntUnsigned minor = PbIntUnsigned.valueOf(minorParseResult.get().intValue());
		
		PbModuleVersionInsert minorInsert = PbModuleVersionInsert.valueOf(0);
		
		if (minorParts.length == 2) {
			final PbOptional<PbIntegers.ParseResult> minorInsertParseResult = PbIntegers.parse(minorParts[1]);
			if (!minorInsertParseResult.isPresent() || minorInsertParseResult.get().getCharsRead() != minorParts[1].length() || !PbModuleVersionInsert.isOk(minorInsertParseResult.get().intValue())) {
				return PbOptional.empty();
			}
			minorInsert = PbModuleVersionInsert.valueOf(minorInsertParseResult.get().intValue());
		}
		
		// Goes through the constructor, so its checks on major * 1000 + major insert apply to
		// parsed input too.
		return PbOptional.of(newInstance(major, majorInsert, minor, minorInsert));
	}

	/**
	 * Parses the following string into a new PbModuleVersion instance.
	 * 
	 * <pre>
	 * [0-9]+(#[0-9]+)?\.[0-9]+(#[0-9]+)?
	 * </pre>
	 * 
	 * <div>
	 * <u>Examples:</u><br/>
	 * <b>1.0</b><br/>
	 * <b>2.1</b><br/>
	 * <b>3#1.12</b><br/>
	 * </div>
	 * 
	 * @param moduleVersion
	 *            a string representing a valid module version.
	 * @return a new PbModuleVersion instance or fails with {@link de.galberex.pb.PbModuleVersionInvalidException} if parsing failed.
	 */
	public static PbModuleVersion fromStringOrFail(final String moduleVersion) throws PbModuleVersionInvalidException {
		final PbOptional<PbModuleVersion> version = fromString(moduleVersion);
		if (!version.isPresent()) {
			// A null string is refused by fromString's argument check before this exception is
			// built.
			throw PbModuleVersionInvalidException.newInstance(moduleVersion);
		}

		return version.get();
	}

	private final PbIntUnsigned major;
	private final PbModuleVersionInsert majorInsert;

	private final PbIntUnsigned minor;
	private final PbModuleVersionInsert minorInsert;

	/**
	 * Derived once in the constructor as major * 1000 + majorInsert and left out of equals,
	 * hashCode and compareTo.
	 */
	private final PbIntUnsigned compatibility;

	private PbModuleVersion(
			PbIntUnsigned major, PbModuleVersionInsert majorInsert,
			PbIntUnsigned minor, PbModuleVersionInsert minorInsert) {
		PbArguments.checkNotNull(major, "major");
		PbArguments.checkNotNull(majorInsert, "majorInsert");
		PbArguments.checkNotNull(minor, "minor");
		PbArguments.checkNotNull(minorInsert, "minorInsert");

		// The product is checked before the sum because the sum is built from it; with major 2 and
		// insert 5, the result is 2005.
		PbIntegers.checkMulOk(major.intValue(), "major.intValue()", 1000, "1000");
		PbIntegers.checkAddOk(major.intValue() * 1000, "major.intValue() * 1000", majorInsert.intValue(), "majorInsert.intValue()");

		this.major = major;
		this.majorInsert = majorInsert;

		this.minor = minor;
		this.minorInsert = minorInsert;

		this.compatibility = PbIntUnsigned.valueOf(major.intValue() * 1000 + majorInsert.intValue());
	}

	public PbIntUnsigned getMajor() {
		return major;
	}

	public PbModuleVersionInsert getMajorInsert() {
		return majorInsert;
	}

	public PbIntUnsigned getMinor() {
		return minor;
	}

	public PbModuleVersionInsert getMinorInsert() {
		return minorInsert;
	}

	public PbIntUnsigned getCompatibility() {
		return compatibility;
	}

	/**
	 * Only the compatibility numbers are compared, so 2.0 and 2.7 are compatible, while 2#1.0 and
	 * 2.0 are not. A null other throws NullPointerException.
	 */
	public boolean isCompatibleTo(PbModuleVersion other) {
		return compatibility.equals(other.compatibility);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same four fields as equals; compatibility is left out because it follows from
		// major and majorInsert.
		result = prime * result + major.hashCode();
		result = prime * result + majorInsert.hashCode();
		result = prime * result + minor.hashCode();
		result = prime * result + minorInsert.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof PbModuleVersion)) {
			return false;
		}

		PbModuleVersion other = (PbModuleVersion) obj;
		if (!major.equals(other.major)) {
			return false;
		}
		if (!majorInsert.equals(other.majorInsert)) {
			return false;
		}
		if (!minor.equals(other.minor)) {
			return false;
		}
		if (!minorInsert.equals(other.minorInsert)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();
		sb.append(major.intValue());
		// Zero inserts are omitted, so the text is in the form fromString reads, such as 3#1.12 or
		// 2.0.
		if (majorInsert.intValue() != 0) {
			sb.append('#');
			sb.append(majorInsert.intValue());
		}
		sb.append('.');
		sb.append(minor.intValue());
		if (minorInsert.intValue() != 0) {
			sb.append('#');
			sb.append(minorInsert.intValue());
		}

		return sb.toString();
	}

	@Override
	public int compareTo(PbModuleVersion o) {
		// Compares major, major insert, minor, then minor insert, the same fields equals uses, so
		// 3.12 sorts before 3#1.0.
		int result = this.major.compareTo(o.major);
		if (result != 0) {
			return result;
		}

		result = this.majorInsert.compareTo(o.majorInsert);
		if (result != 0) {
			return result;
		}

		result = this.minor.compareTo(o.minor);
		if (result != 0) {
			return result;
		}

		return this.minorInsert.compareTo(o.minorInsert);
	}
}
