/*
 * Wraps a string that passes the IRI check in IriGens.validatePart, and offers four ways to make
 * one: newInstance throws IllegalArgumentException, fromString returns an empty optional, and
 * fromUri throws the checked PbParsingException. The private constructor repeats the check, so no
 * instance holds an invalid string. Equality, hashing and ordering all use the exact stored
 * string.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.iri.IriGens;
import de.galberex.iri.IriGensPart;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

/**
 * <p>
 * Represents any *IRI value as used in the main SIP specification.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class SipsnIri implements Comparable<SipsnIri> {
	
	//
	// Static Methods
	//
	
	public static SipsnIri newInstance(final String iri) {
		PbArguments.checkNotNull(iri, "iri");
		return new SipsnIri(iri);
	}
	
	/**
	 * Invalid input gives an empty optional, not an exception; valid input is checked a second
	 * time by the constructor.
	 */
	public static PbOptional<SipsnIri> fromString(final String iri) {
		PbArguments.checkNotNull(iri, "iri");
		if (SipsnIri.isOk(iri)) {
			return PbOptional.of(SipsnIri.newInstance(iri));
		} else {
			return PbOptional.empty();
		}
	}
	
	public static PbOptional<SipsnIri> fromString(final PbOptional<String> iri) {
		PbArguments.checkNotNull(iri, "iri");
		if (iri.isPresent()) {
			return SipsnIri.fromString(iri.get());
		} else {
			return PbOptional.empty();
		}
	}

	//
	// Static Methods
	//

	/**
	 * <p>
	 * Restores the specified <code>URI</code>
	 * </p>
	 */
	public static SipsnIri fromUri(final String uri) throws PbParsingException {
		// Checks before constructing so that invalid input raises the checked PbParsingException,
		// not the unchecked exception from the constructor.
		if (!isOk(uri)) {
			throw PbParsingException.newInstance("Invalid uri: " + uri);
		}
		return newInstance(uri);
	}

	/**
	 * <p>
	 * Tests if the specified IRI is valid.
	 * </p>
	 */
	public static boolean isOk(final String iri) {
		return IriGens.validatePart(IriGensPart.IRI, iri);
	}

	//
	// Fields
	//

	private String iri;

	//
	// Constructors
	//

	private SipsnIri(final String iri) {
		if (!isOk(iri)) {
			throw new IllegalArgumentException("Illegal iri: " + iri);
		}
		// The string is stored unchanged, so toUri and toString give back exactly what was passed
		// in.
		this.iri = iri;
	}

	//
	// Public Methods
	//

	public String toUri() {
		return this.iri;
	}

	//
	// Overridden Methods
	//

	@Override
	public int hashCode() {
		return this.iri.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipsnIri)) {
			return false;
		}
		final SipsnIri other = (SipsnIri) obj;
		// Case-sensitive comparison: two IRIs that differ only in letter case are not equal.
		if (!this.iri.equals(other.iri)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.iri;
	}

	//
	// Implemented Methods
	//

	@Override
	public int compareTo(final SipsnIri other) {
		return this.iri.compareTo(other.iri);
	}

	//
	// Public Methods
	//

	public int compareToIgnoreCase(final SipsnIri other) {
		// Unlike compareTo, this can return 0 for IRIs that equals treats as different, so it does
		// not match equality.
		return this.iri.compareToIgnoreCase(other.iri);
	}

}
