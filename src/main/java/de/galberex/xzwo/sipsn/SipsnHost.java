/*
 * Holds a host string that passes two tests: SipsnSkip.skipHost must consume every code point, and
 * IdnaDomainName must accept it. The private constructor applies the check and throws
 * PbParsingException. newInstance turns that into IllegalArgumentException, valueOf and decode let
 * it through, and fromString returns an empty optional. Equality, hashing and ordering use the
 * exact string.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

/**
 * <p>
 * Represents a <code>"Host"</code>.
 * </p>
 */
@SuppressWarnings({ "javadoc" })
public final class SipsnHost implements Comparable<SipsnHost> {
	
	//
	// Static Methods
	//
	
	public static SipsnHost newInstance(final String host) {
		try {
			return new SipsnHost(host);
		} catch (final PbParsingException e) {
			// Only the message is kept, so the original parsing exception is not attached as a
			// cause.
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public static PbOptional<SipsnHost> fromString(final String host) {
		PbArguments.checkNotNull(host, "host");
		if (SipsnHost.isOk(host)) {
			return PbOptional.of(SipsnHost.newInstance(host));
		} else {
			return PbOptional.empty();
		}
	}
	
	public static PbOptional<SipsnHost> fromString(final PbOptional<String> host) {
		PbArguments.checkNotNull(host, "host");
		if (host.isPresent()) {
			return SipsnHost.fromString(host.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static SipsnHost valueOf(final String host) throws PbParsingException {
		return new SipsnHost(host);
	}

	public static final boolean isOk(final String host) {
		PbArguments.checkNotNull(host, "host");
		// An empty string is rejected here, before code points are scanned.
		if (host.length() == 0) {
			return false;
		}
		
		final int[] src = PbStrings.getCodePoints(host);
		// skipHost returns the index where host syntax stops; for input with a trailing character
		// that is not part of a host, end falls short of src.length and the check fails.
		final int end = SipsnSkip.skipHost(src, 0);
		// Both the code-point scan and the IDNA check must pass, so a string with valid host
		// syntax can still be rejected by IdnaDomainName.
		return end == src.length && IdnaDomainName.isOk(host);
	}

	public static final SipsnHost decode(final String value) throws PbParsingException {
		return new SipsnHost(value);
	}

	//
	// Fields
	//

	private final String host;

	//
	// Constructors
	//

	private SipsnHost(final String host) throws PbParsingException {
		if (!isOk(host)) {
			// Invalid input raises the checked PbParsingException; newInstance is the only caller
			// that converts it.
			throw PbParsingException.newInstance("Illegal " + PbDeprecatedExceptionStrings.value("host", host) + ".");
		}
		this.host = host;
	}

	//
	// Public Methods
	//

	public String encode() {
		return this.host;
	}

	//
	// Overridden Methods
	//

	@Override
	public int hashCode() {
		return this.host.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipsnHost)) {
			return false;
		}
		final SipsnHost other = (SipsnHost) obj;
		if (!this.host.equals(other.host)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.host;
	}

	//
	// Implemented Methods
	//

	@Override
	public int compareTo(final SipsnHost other) {
		return this.host.compareTo(other.host);
	}

	//
	// Public Methods
	//

	public int compareToIgnoreCase(final SipsnHost other) {
		// Can return 0 for hosts that equals treats as different, since equals is case-sensitive.
		return this.host.compareToIgnoreCase(other.host);
	}

}
