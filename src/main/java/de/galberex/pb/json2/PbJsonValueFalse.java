package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/**
 * Immutable JSON false value carrying an optional source location.
 */
public final class PbJsonValueFalse extends PbJsonValue {

	/**
	 * Location must be a non-null optional. A false without a source location takes an empty
	 * optional, never null.
	 */
	public static PbJsonValueFalse newInstance(PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(location, "location");

		return new PbJsonValueFalse(location);
	}

	private PbJsonValueFalse(PbOptional<PbLocation> location) {
		super(location);
	}

	@Override
	public PbJsonType getType() {
		return PbJsonType.FALSE;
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
		// The class is final, so instanceof admits only this exact type, and a true or null never
		// equals a false.
		if (!(obj instanceof PbJsonValueFalse)) {
			return false;
		}
		// Type and location are all there is to compare.
		return equalsImpl((PbJsonValueFalse) obj);
	}

	@Override
	public String toString() {
		return "false";
	}

}
