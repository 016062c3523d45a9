/*
 * Holds a host that is either a parsed InAddress or an IDNA domain name, as one of two final
 * nested subclasses of an abstract base. The string factories try address parsing first and fall
 * back to domain-name validation, so input that parses as an address never becomes a domain-name
 * host. Callers read the variant back through asInAddress or asIdnaDomainName, which use
 * instanceof checks, and hosts are ordered by their string form.
 */
package de.galberex.xzwo.in;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

/**
 * This class represents an <code>InAddress</code> or an <code>IdnaDomainName</code>.
 *
 */
public abstract class InAddressOrDomainNameHost implements Comparable<InAddressOrDomainNameHost> {

	public static InAddressOrDomainNameHost getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Throws IllegalArgumentException when the text is neither an address nor a valid domain name;
	 * fromString is the non-throwing counterpart with the same order of attempts.
	 */
	public static InAddressOrDomainNameHost newInstance(String host) {
		checkNotNull(host, "host");
		try {
			return new AddressHost(InAddress.valueOfHost(host));
		} catch (PbParsingException e) {
			if (IdnaDomainName.isOk(host)) {
				return new DomainNameHost(IdnaDomainName.newInstance(host));
			}
			throw new IllegalArgumentException("Invalid NetworkAddressHost: " + host);
		}
	}

	public static InAddressOrDomainNameHost newInstance(InAddress address) {
		return new AddressHost(address);
	}

	public static InAddressOrDomainNameHost newInstance(IdnaDomainName domainName) {
		return new DomainNameHost(domainName);
	}

	public static PbOptional<InAddressOrDomainNameHost> fromString(String host) {
		checkNotNull(host, "host");
		try {
			return PbOptional.of(new AddressHost(InAddress.valueOfHost(host)));
		} catch (PbParsingException e) {
			if (IdnaDomainName.isOk(host)) {
				return PbOptional.of(new DomainNameHost(IdnaDomainName.newInstance(host)));
			}
			return PbOptional.empty();
		}
	}

	/**
	 * An absent optional maps straight to an empty result; only a present value is parsed.
	 */
	public static PbOptional<InAddressOrDomainNameHost> fromString(PbOptional<String> host) {
		checkNotNull(host, "host");
		if (host.isPresent()) {
			return fromString(host.get());
		}
		return PbOptional.empty();
	}

	/**
	 * Runs the same two checks as fromString but discards the parsed value.
	 */
	public static boolean isOk(String host) {
		checkNotNull(host, "host");

		try {
			InAddress.valueOfHost(host);
			return true;
		} catch (PbParsingException e) {
			return IdnaDomainName.isOk(host);
		}
	}

	/**
	 * Package-private, which limits subclassing to this package.
	 */
	InAddressOrDomainNameHost() {}

	public PbOptional<IdnaDomainName> asIdnaDomainName() {
		if (this instanceof DomainNameHost) {
			return PbOptional.of(((DomainNameHost) this).getValue());
		}
		return PbOptional.empty();
	}

	public PbOptional<InAddress> asInAddress() {
		if (this instanceof AddressHost) {
			return PbOptional.of(((AddressHost) this).getValue());
		}
		return PbOptional.empty();
	}

	public abstract boolean isEmpty();

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();

	@Override
	public final int compareTo(InAddressOrDomainNameHost other) {
		return toString().compareTo(other.toString());
	}

	public final int compareToIgnoreCase(InAddressOrDomainNameHost other) {
		return toString().compareToIgnoreCase(other.toString());
	}

	public static final class DomainNameHost extends InAddressOrDomainNameHost {

		private final IdnaDomainName value;

		private DomainNameHost(IdnaDomainName value) {
			checkNotNull(value, "value");
			this.value = value;
		}

		@Override
		public boolean isEmpty() {
			// Delegates to the wrapped domain name, so the shared empty instance reports true.
			return value.isEmpty();
		}

		public IdnaDomainName getValue() {
			return value;
		}

		@Override
		public int hashCode() {
			return value.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// A DomainNameHost is never equal to an AddressHost.
			if (!(obj instanceof DomainNameHost)) {
				return false;
			}
			DomainNameHost other = (DomainNameHost) obj;
			if (!value.equals(other.value)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return value.toString();
		}
	}

	public static final class AddressHost extends InAddressOrDomainNameHost {

		private final InAddress value;

		private AddressHost(InAddress value) {
			checkNotNull(value, "value");
			this.value = value;
		}

		@Override
		public boolean isEmpty() {
			// An address host always wraps a parsed address, so it is never empty.
			return false;
		}

		public InAddress getValue() {
			return value;
		}

		@Override
		public int hashCode() {
			return value.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AddressHost)) {
				return false;
			}
			AddressHost other = (AddressHost) obj;
			if (!value.equals(other.value)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return value.toString();
		}
	}

	/**
	 * Declared last but still set during class initialization, before getEmptyInstance can run; it
	 * is a DomainNameHost over the empty domain name.
	 */
	private static final InAddressOrDomainNameHost EMPTY_INSTANCE = new DomainNameHost(IdnaDomainName.getEmptyInstance());

}
