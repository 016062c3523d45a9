/*
 * Wraps an optional interface identifier string where null means any interface, with one shared
 * any-interface instance and a fresh instance for each specific name. Equality, hashing and
 * ordering all treat the null identifier as its own value.
 */
package de.galberex.xzwo.in;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;

import java.util.NoSuchElementException;

public final class InInterfaceIdentifierFilter implements Comparable<InInterfaceIdentifierFilter> {

	/**
	 * @return the singleton instance, matching all interface or network device names.
	 */
	public static InInterfaceIdentifierFilter getAnyInterfaceInstance() {
		return ANY_INTERFACE_INSTANCE;
	}

	public static InInterfaceIdentifierFilter newInstance(String identifier) {
		checkNotNull(identifier, "identifier");
		// Not cached, so equal filters may be distinct objects; an empty string is a specific
		// filter, not the any-interface one.
		return new InInterfaceIdentifierFilter(identifier);
	}

	/**
	 * An absent optional maps to the any-interface filter rather than an error.
	 */
	public static InInterfaceIdentifierFilter fromString(PbOptional<String> str) {
		checkNotNull(str, "str");
		if (str.isPresent()) {
			return newInstance(str.get());
		} else {
			return getAnyInterfaceInstance();
		}
	}

	private static final InInterfaceIdentifierFilter ANY_INTERFACE_INSTANCE = new InInterfaceIdentifierFilter(null);

	private final String identifier;

	private InInterfaceIdentifierFilter(String identifier) {
		this.identifier = identifier;
	}

	public boolean isAnyInterface() {
		return identifier == null;
	}

	/**
	 * Throws NoSuchElementException for the any-interface filter, so check isAnyInterface first.
	 */
	public String get() {
		if (identifier == null) {
			throw new NoSuchElementException();
		}
		return identifier;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ( ! (obj instanceof InInterfaceIdentifierFilter)) {
			return false;
		}
		InInterfaceIdentifierFilter other = (InInterfaceIdentifierFilter) obj;
		if (identifier == null) {
			if (other.identifier != null) {
				return false;
			}
		} else if ( ! identifier.equals(other.identifier)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(InInterfaceIdentifierFilter other) {
		// Any-interface sorts first; names follow case-sensitive String order, so "Eth0" precedes
		// "eth0".
		if (identifier != null) {
			if (other.identifier != null) {
				return identifier.compareTo(other.identifier);
			}
			return 1;
		} else {
			if (other.identifier != null) {
				return -1;
			}
			return 0;
		}
	}

	@Override
	public String toString() {
		return (identifier != null ? identifier : "[any interface]");
	}
}
