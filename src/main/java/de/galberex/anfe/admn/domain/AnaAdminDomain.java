/*
 * Wraps a domain name string in an IdnaDomainName value, with factories that either build it
 * directly or return empty when IdnaDomainName.isOk rejects the string. Equality, hashing,
 * ordering and text form all delegate to the wrapped IdnaDomainName, so two instances are equal
 * exactly when their wrapped names are.
 */
package de.galberex.anfe.admn.domain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

public class AnaAdminDomain implements Comparable<AnaAdminDomain> {
	////
	// from
	//

	public static AnaAdminDomain newInstance(final String domain) {
		// Unlike fromString, no isOk check happens here; the string goes straight to
		// IdnaDomainName.newInstance.
		PbArguments.checkNotNull(domain, "domain");
		return new AnaAdminDomain(domain);
	}

	public static PbOptional<AnaAdminDomain> fromString(final String domain) {
		PbArguments.checkNotNull(domain, "domain");
		// Invalid text gives an empty result instead of an exception; only null is rejected by the
		// check above.
		if (!isOk(domain)) {
			return PbOptional.empty();
		}
		return PbOptional.of(newInstance(domain));
	}

	public static PbOptional<AnaAdminDomain> fromString(final PbOptional<String> domain) {
		PbArguments.checkNotNull(domain, "domain");
		// An absent input maps to empty without any validation.
		if (!domain.isPresent()) {
			return PbOptional.empty();
		}
		return fromString(domain.get());
	}

	////
	// common
	//

	public static boolean isOk(final String domain) {
		return IdnaDomainName.isOk(domain);
	}

	////
	// instance
	//

	private IdnaDomainName domain;

	////
	// constructor
	//

	private AnaAdminDomain(final String domain) {
		this.domain = IdnaDomainName.newInstance(domain);
	}

	@Override
	public int hashCode() {
		return domain.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnaAdminDomain)) {
			return false;
		}
		AnaAdminDomain other = (AnaAdminDomain) obj;
		if (!domain.equals(other.domain)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return domain.toString();
	}

	@Override
	public int compareTo(final AnaAdminDomain other) {
		return domain.compareTo(other.domain);
	}

	public int compareToIgnoreCase(final AnaAdminDomain other) {
		return domain.compareToIgnoreCase(other.domain);
	}
}
