package de.galberex.xzwo.in.map.static_;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

/**
 * Immutable host, given as a domain name or an address.
 */
public final class InMapStaticOptionsHost implements Comparable<InMapStaticOptionsHost> {

	/**
	 * Returns the new {@link InMapStaticOptionsHost} object for {@code name}.
	 * @param name
	 * Name.
	 * @throws IllegalArgumentException
	 * If {@code name} is not a valid host name.
	 * @return The new {@link InMapStaticOptionsHost} object for {@code name}.
	 */
	public static InMapStaticOptionsHost newInstance(String name) {
		// Throws IllegalArgumentException for a name that fails isOk, including the empty string.
		return new InMapStaticOptionsHost(name);
	}

	/**
	 * Lenient variant: an invalid name gives an empty optional instead of an exception.
	 */
	public static PbOptional<InMapStaticOptionsHost> fromString(String name) {
		/* Preconditions: */
		PbArguments.checkNotNull(name, "name");

		if ( isOk(name) ) {
			return PbOptional.of(newInstance(name));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * An absent input gives an empty result; a present one goes through the string check above.
	 */
	public static PbOptional<InMapStaticOptionsHost> fromString(PbOptional<String> name) {
		/* Preconditions: */
		PbArguments.checkNotNull(name, "name");

		if ( name.isPresent() ) {
			return fromString(name.get());
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Determines whether {@code name} forms a valid host name.
	 * @param name
	 * Host name to be checked.
	 * @throws PbPreconditionViolationException
	 * If {@code name == null}.
	 * @return {@code true} if {@code name} forms a valid host name, or {@code false} otherwise.
	 */
	public static boolean isOk(String name) {
		/* Preconditions: */
		PbArguments.checkNotNull(name, "name");

		// The empty string is rejected before the domain and address checks.
		if ( name.isEmpty() ) { return false; }

		// A name is accepted as either a domain name or an address; it only needs to pass one
		// check.
		if ( IdnaDomainName.isOk(name) ) { return true; }

		if ( InAddress.isOk(name) ) { return true; }

		return false;
	}

	/** Name */
	private final String name;

	/**
	 * Constructor.
	 * @param name
	 * Name.
	 * @throws IllegalArgumentException
	 * If {@code name} is not a valid host name.
	 */
	private InMapStaticOptionsHost(String name) {
		/* Preconditions: */
		if ( !isOk(name) ) {
			// The invalid name is put into the message.
			throw new IllegalArgumentException("Invalid name: " + name);
		}

		/* Initialization: */
		this.name = name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// Equality and hashing use the exact string, so names that differ only in letter case are
		// different hosts.
		return name.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(Object obj) {
		if ( this == obj ) return true;

		if ( !(obj instanceof InMapStaticOptionsHost) ) return false;

		final InMapStaticOptionsHost other = (InMapStaticOptionsHost)obj;

		if ( !this.name.equals(other.name) ) return false;

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(InMapStaticOptionsHost other) {
		// Plain string ordering, consistent with equals.
		return this.name.compareTo(other.name);
	}

}
