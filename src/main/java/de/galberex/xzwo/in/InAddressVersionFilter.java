/*
 * Wraps an optional InAddressVersion where null means any version, and hands out shared, pre-built
 * instances: one any-version filter and one per enum constant, all created during class
 * initialization. Callers ask isAnyAddressVersion before get, which throws when no version is set.
 */
package de.galberex.xzwo.in;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;

import java.util.EnumMap;
import java.util.NoSuchElementException;
import de.galberex.in.InAddressVersion;

/**
 * The {@code AddressVersion} filter. We need this filter to be able to distinguish
 * between IPv4, IPv6 and "IPv4 OR IPv6" (any).
 *
 */
public final class InAddressVersionFilter implements Comparable<InAddressVersionFilter> {

	/**
	 * @return the singleton instance, matching all {@code AddressVersion} values.
	 */
	public static InAddressVersionFilter getAnyVersionInstance() {
		return ANY_VERSION_INSTANCE;
	}

	public static InAddressVersionFilter newInstance(InAddressVersion version) {
		checkNotNull(version, "version");

		// Lookups return the cached instance, so filters for the same version are identical; a
		// constant added without a matching put in the static block hits UnimplementedEnumError.
		InAddressVersionFilter result = INSTANCES.get(version);
		if (result == null) {
			throw new UnimplementedEnumError(version);
		}
		return result;
	}

	public static InAddressVersionFilter fromString(PbOptional<String> str) {
		// Absent or unrecognized text yields the any-version filter rather than an error.
		PbOptional<InAddressVersion> addressVersion = InAddressVersion.fromString(str);
		if (addressVersion.isPresent()) {
			return newInstance(addressVersion.get());
		} else {
			return getAnyVersionInstance();
		}
	}

	private static final InAddressVersionFilter ANY_VERSION_INSTANCE = new InAddressVersionFilter(null);
	private static final EnumMap<InAddressVersion,InAddressVersionFilter> INSTANCES = new EnumMap<>(InAddressVersion.class);

	static {
		INSTANCES.put(InAddressVersion.V4, new InAddressVersionFilter(InAddressVersion.V4));
		INSTANCES.put(InAddressVersion.V6, new InAddressVersionFilter(InAddressVersion.V6));
	}

	private final InAddressVersion version;

	private InAddressVersionFilter(InAddressVersion version) {
		this.version = version;
	}

	public boolean isAnyAddressVersion() {
		return version == null;
	}

	public InAddressVersion get() {
		if (version == null) {
			throw new NoSuchElementException();
		}
		return version;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The any-version filter hashes to 31 (31 * 1 + 0).
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InAddressVersionFilter)) {
			return false;
		}
		InAddressVersionFilter other = (InAddressVersionFilter) obj;
		if (version == null) {
			if (other.version != null) {
				return false;
			}
		} else if (!version.equals(other.version)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(InAddressVersionFilter other) {
		// The any-version filter sorts before every specific version; specific versions follow
		// enum declaration order, so V4 precedes V6.
		if (version != null) {
			if (other.version != null) {
				return version.compareTo(other.version);
			}
			return 1;
		} else {
			if (other.version != null) {
				return -1;
			}
			return 0;
		}
	}

	@Override
	public String toString() {
		// A specific filter prints the enum's own name, such as IN_ADDRESS_VERSION_4.
		return (version != null ? version.toString() : "[Any Address Version]");
	}
}
