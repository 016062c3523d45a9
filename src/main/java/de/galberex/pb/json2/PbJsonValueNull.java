package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/**
 * Immutable JSON null value carrying an optional source location.
 */
public final class PbJsonValueNull extends PbJsonValue {

	/**
	 * Location must be a non-null optional. A null value without a source location takes an empty
	 * optional, never a Java null.
	 */
	public static PbJsonValueNull newInstance(PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(location, "location");

		return new PbJsonValueNull(location);
	}

	private PbJsonValueNull(PbOptional<PbLocation> location) {
		super(location);
	}

	@Override
	public PbJsonType getType() {
		return PbJsonType.NULL;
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
		// The class is final, so instanceof admits only this exact type, and a true or false never
		// equals a null.
		if (!(obj instanceof PbJsonValueNull)) {
			return false;
		}
		// Type and location are all there is to compare.
		return equalsImpl((PbJsonValueNull) obj);
	}

	@Override
	public String toString() {
		return "null";
	}

}
