/*
 * Wraps a string that matches the RFC 4512 keystring rule (a letter followed by letters, digits or
 * hyphens) and orders such values by their text. newInstance and the constructor throw on invalid
 * input, while the fromString overloads return an empty PbOptional instead.
 */
package de.galberex.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbScanner;
import de.galberex.rfc.rfc.Rfc4512;

public final class LdapDescriptor implements Comparable<LdapDescriptor> {
	public static LdapDescriptor newInstance(String descriptor) {
		PbArguments.checkNotNull(descriptor, "descriptor");

		return new LdapDescriptor(descriptor);
	}

	public static PbOptional<LdapDescriptor> fromString(String descriptor) {
		PbArguments.checkNotNull(descriptor, "descriptor");

		if (isOk(descriptor)) {
			return PbOptional.of(newInstance(descriptor));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<LdapDescriptor> fromString(PbOptional<String> descriptor) {
		PbArguments.checkNotNull(descriptor, "descriptor");

		if (descriptor.isPresent()) {
			return fromString(descriptor.get());
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Accepted only when the keystring scan consumes the whole string, e.g. "cn" passes while
	 * "cn;x" stops at the semicolon before the end and fails; an empty string is rejected before
	 * scanning.
	 */
	public static boolean isOk(String descriptor) {
		PbArguments.checkNotNull(descriptor, "descriptor");

		if (descriptor.isEmpty()) {
			return false;
		} else {
			final PbScanner scanner = PbScanner.newInstance(descriptor);
			boolean ok = Rfc4512.skipKeyString(scanner) == descriptor.length();
			return ok;
		}
	}

	private String descriptor;

	private LdapDescriptor(String descriptor) {
		if (!isOk(descriptor)) {
			throw new IllegalArgumentException("Illegal descriptor: " + descriptor);
		}

		this.descriptor = descriptor;
	}

	public int hashCode() {
		return descriptor.hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof LdapDescriptor)) {
			return false;
		}

		final LdapDescriptor other = (LdapDescriptor) obj;

		if (!descriptor.equals(other.descriptor)) { return false; }

		return true;
	}

	public String toString() {
		return descriptor;
	}

	@Override
	public int compareTo(LdapDescriptor other) {
		return descriptor.compareTo(other.descriptor);
	}

	/**
	 * Case-insensitive ordering, unlike equals and hashCode, which treat "CN" and "cn" as
	 * different.
	 */
	public int compareToIgnoreCase(LdapDescriptor other) {
		return descriptor.compareToIgnoreCase(other.descriptor);
	}
}
