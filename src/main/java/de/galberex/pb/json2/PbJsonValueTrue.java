package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/**
 * Immutable JSON true value carrying an optional source location.
 */
public final class PbJsonValueTrue extends PbJsonValue {

	/**
	 * Location must be a non-null optional. A true without a source location takes an empty
	 * optional, never null.
	 */
	public static PbJsonValueTrue newInstance(PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(location, "location");

		return new PbJsonValueTrue(location);
	}

	private PbJsonValueTrue(PbOptional<PbLocation> location) {
		super(location);
	}

	@Override
	public PbJsonType getType() {
		return PbJsonType.TRUE;
	}

	@Override
	public int hashCode() {
		return hashCodeImpl(31, 1);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The class is final, so instanceof admits only this exact type, and a false or null never
		// equals a true.
		if (!(obj instanceof PbJsonValueTrue)) {
			return false;
		}
		// Type and location are all there is to compare.
		return equalsImpl((PbJsonValueTrue) obj);
	}

	@Override
	public String toString() {
		return "true";
	}

}
