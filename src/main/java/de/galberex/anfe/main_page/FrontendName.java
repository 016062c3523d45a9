/*
 * Wraps a non-empty string of at most 100 characters as a value object. Every factory applies the
 * length check in isOk. Equality, hash and text form are those of the wrapped string.
 */
package de.galberex.anfe.main_page;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class FrontendName {
	/**
	 * Throws IllegalArgumentException for a length outside 1 to 100, whereas fromString returns
	 * empty in that case.
	 */
	public static FrontendName newInstance(String name) {
		if (isOk(name)) {
			return new FrontendName(name);
		}
		throw new IllegalArgumentException("Invalid name: " + name);
	}

	
	/**
	 * An empty input gives an empty result, and a present string goes through the same length
	 * check as the plain overload.
	 */
	public static PbOptional<FrontendName> fromString(PbOptional<String> name) {
		PbArguments.checkNotNull(name, "name");
		if (name.isPresent()) {
			return fromString(name.get());
		} else {
			return PbOptional.empty();
		}
	}
	public static PbOptional<FrontendName> fromString(String name) {
		return isOk(name)
			? PbOptional.of(new FrontendName(name))
			: PbOptional.empty();
	}
	public static boolean isOk(String name) {
		PbArguments.checkNotNull(name, "name");
		// Worked case: "" gives false, a 100-character string gives true and 101 characters give
		// false.
		return 0 < name.length() && name.length() <= 100;
	}

	
	private final String name;
	
	private FrontendName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FrontendName))
			return false;
		FrontendName other = (FrontendName) obj;
		if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
