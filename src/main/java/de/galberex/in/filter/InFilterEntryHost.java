/*
 * Immutable value wrapping a host string that passes isOk, meaning a valid IDNA domain name or a
 * string that InAddress parses, or the empty string for the shared empty instance. newInstance
 * throws on an invalid non-empty host. The fromString, fromSipsnIri and fromSipsnHost variants
 * return an empty PbOptional instead. Equality, hashing and natural ordering all use the raw
 * string, so they are case-sensitive and agree with each other.
 */
package de.galberex.in.filter;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class InFilterEntryHost implements Comparable<InFilterEntryHost> {
	public static InFilterEntryHost getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static InFilterEntryHost newInstance(String host) {
		PbArguments.checkNotNull(host, "host");

		// Empty input maps to the shared instance; any other string is checked by the constructor
		// and rejected with IllegalArgumentException.
		if (host.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new InFilterEntryHost(host);
		}
	}

	public static PbOptional<InFilterEntryHost> fromString(String host) {
		PbArguments.checkNotNull(host, "host");

		if (isOk(host)) {
			return PbOptional.of(newInstance(host));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<InFilterEntryHost> fromString(PbOptional<String> host) {
		PbArguments.checkNotNull(host, "host");

		if (host.isPresent()) {
			return fromString(host.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<InFilterEntryHost> fromSipsnIri(PbOptional<SipsnIri> iri) {
		PbArguments.checkNotNull(iri, "iri");

		if (!iri.isPresent()) {
			return PbOptional.empty();
		} else {
			return fromSipsnIri(iri.get());
		}
	}

	public static PbOptional<InFilterEntryHost> fromSipsnIri(SipsnIri iri) {
		SipbnSipIri decodedIri = null;
		// Only a PbParsingException becomes an empty result; after a successful decode the host
		// comes from the decoded IRI, and that host may itself be absent.
		try {
			decodedIri = SipbnSipIri.decode(iri);
		} catch (PbParsingException e) {
			return PbOptional.empty();
		}

		return fromSipsnHost(decodedIri.getHost());
	}

	public static PbOptional<InFilterEntryHost> fromSipsnHost(PbOptional<SipsnHost> host) {
		if (host.isPresent()) {
			return fromSipsnHost(host.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<InFilterEntryHost> fromSipsnHost(SipsnHost host) {
		PbArguments.checkNotNull(host, "host");

		if (!isOk(host.toString())) {
			return PbOptional.empty();
		} else {
			return PbOptional.of(newInstance(host.toString()));
		}
	}

	public static boolean isOk(String host) {
		PbArguments.checkNotNull(host, "host");

		// The domain check runs first, and the address parse runs only for strings that are not
		// valid domain names.
		boolean result = IdnaDomainName.isOk(host);
		if (!result) {
			result = InAddress.fromString(host).isPresent();
		}

		return result;
	}

	public boolean isEmpty() {
		return host.isEmpty();
	}

	@Override
	public int hashCode() {
		return host.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InFilterEntryHost)) {
			return false;
		}
		InFilterEntryHost other = (InFilterEntryHost) obj;

		if (!host.equals(other.host)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return host;
	}

	@Override
	public int compareTo(InFilterEntryHost other) {
		return host.compareTo(other.host);
	}

	/**
	 * This is separate from compareTo, so sorted sets using natural ordering still treat hosts
	 * that differ only in case as distinct.
	 */
	public int compareToIgnoreCase(InFilterEntryHost other) {
		return host.compareToIgnoreCase(other.host);
	}

	// -------------------------
	// Internals
	// -------------------------

	private static final InFilterEntryHost EMPTY_INSTANCE = new InFilterEntryHost("");

	private String host;

	private InFilterEntryHost(String host) {
		if (!isOk(host)) {
			throw new IllegalArgumentException("Illegal host: " + host);
		}

		this.host = host;
	}
}
