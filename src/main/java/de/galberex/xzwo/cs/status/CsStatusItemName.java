package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNames;
import de.galberex.pb.PbOptional;

/**
 * CsStatusItems are identified by names.
 */
public final class CsStatusItemName implements Comparable<CsStatusItemName> {
	
	/**
	 * Built through newInstance, so the literal must pass isOk or class loading fails.
	 */
	private static final CsStatusItemName CS_UP_INSTANCE = newInstance("csUp");
	
	/**
	 * @return The CsStatusItemName for the CsStatusItemBool which can be used to see if a particular CsStatusSource is up.
	 */
	public static CsStatusItemName getCsUpInstance() {
		return CS_UP_INSTANCE;
	}
	
	/**
	 * @param name The name of the CsStatusItem.
	 * @return A new CsStatusItemName for the given parameter.
	 */
	public static CsStatusItemName newInstance(String name) {
		return new CsStatusItemName(name);
	}
	
	/**
	 * @param name The CsStatusItemName as a string.
	 * @return A new CsStatusItemName if the parameter parses successfully. Otherwise empty.
	 */
	public static PbOptional<CsStatusItemName> fromString(String name) {
		PbArguments.checkNotNull(name, "name");
		
		// Invalid syntax gives an empty result here, while newInstance throws
		// IllegalArgumentException for the same input.
		if (isOk(name)) {
			return PbOptional.of(newInstance(name));
		} else {
			return PbOptional.empty();
		}
	}
	
	/**
	 * @param name The optional CsStatusItemName as a string.
	 * @return A new CsStatusItemName if the parameter parses successfully. Otherwise empty.
	 */
	public static PbOptional<CsStatusItemName> fromString(PbOptional<String> name) {
		PbArguments.checkNotNull(name, "name");
		
		if (name.isPresent()) {
			return fromString(name.get());
		} else {
			return PbOptional.empty();
		}
	}
	
	/**
	 * Returns true if the name matches the CsStatusItemName syntax.
	 *
	 * @param name The name to verify.
	 * @return True if the name matches the CsStatusItemName syntax.
	 */
	public static boolean isOk(String name) {
		return PbNames.isCamelCaseNameOk(name, true);
	}
	
	private final String name;
	
	private CsStatusItemName(String name) {
		// Every instance passes the camel case check, so toString always returns a valid name.
		if (!isOk(name)) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		
		this.name = name;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof CsStatusItemName)) {
			return false;
		}
		
		CsStatusItemName other = (CsStatusItemName) obj;
		
		if (!name.equals(other.name)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public int compareTo(CsStatusItemName other) {
		// Ordering is plain String order, which decides the sorted order of tables keyed by name.
		return name.compareTo(other.name);
	}
}
