/*
 * Wraps a validated constraint name as a value object that sorts and compares by that name. Names
 * must pass the same check as store addresses. The private constructor throws on a bad name, while
 * fromString returns an empty optional instead. newInstance hands back the shared TELRT_DEMO
 * object for its name and a new object otherwise, so equality must go through equals rather than
 * identity.
 */
package de.galberex.xzwo.lic;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

public final class LicConstraint implements Comparable<LicConstraint> {
	public static final String NAME_TELRT_DEMO = "telrtDemo";

	public static final LicConstraint TELRT_DEMO = new LicConstraint(NAME_TELRT_DEMO);

	/**
	 * Callers must pass a name that passes isOk, because the constructor throws
	 * IllegalArgumentException otherwise.
	 */
	public static LicConstraint newInstance(String constraint) {
		if (NAME_TELRT_DEMO.equals(constraint)) {
			return TELRT_DEMO;
		}
		return new LicConstraint(constraint);
	}

	public static PbOptional<LicConstraint> fromString(String name) {
		PbArguments.checkNotNull(name, "name");
		if (isOk(name)) {
			return PbOptional.of(newInstance(name));
		}
		return PbOptional.empty();
	}

	/**
	 * A null optional fails the argument check, and an empty one yields empty without any
	 * validation.
	 */
	public static PbOptional<LicConstraint> fromString(PbOptional<String> name) {
		PbArguments.checkNotNull(name, "name");
		if (name.isPresent()) {
			return fromString(name.get());
		}
		return PbOptional.empty();
	}

	public static boolean isOk(String constraint) {
		return PbStoreAddress.isOk(constraint);
	}

	private final String constraint;

	private LicConstraint(String constraint) {
		if (!isOk(constraint)) {
			throw new IllegalArgumentException("Invalid constraint: " + constraint);
		}
		this.constraint = constraint;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return constraint.hashCode();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LicConstraint))
			return false;
		LicConstraint other = (LicConstraint) obj;
		if (!constraint.equals(other.constraint))
			return false;
		return true;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return constraint;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(LicConstraint o) {
		return constraint.compareTo(o.constraint);
	}
}
