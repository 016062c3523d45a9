/*
 * Holds one address filter entry as an immutable value that is assembled through the nested
 * Builder, which starts from fixed defaults and rejects null for every field. store() writes the
 * entry as a PbStore under the keys from the two private enums, and Builder.restore reads the same
 * keys back, so the two must change together. Equality, hashing and ordering all look at the same
 * five fields in the same order: host, flags, SRV prefixes, matching bits and address version. The
 * hash is computed on first use and then cached in the entry.
 */
package de.galberex.xzwo.in.filter;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIterables;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnHostUtils;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnIriUtils;

/**
 * One entry of an address filter: a host (an address or a DNS name), the flags telling how the
 * host is used (as a literal address, as a name to query A/AAAA records for, as a name to query
 * SRV records for under the given prefixes), an optional number of leading address bits that must
 * match (a network instead of one address) and the IP versions the entry applies to.
 */
public final class InFilterEntry implements Comparable<InFilterEntry> {

	/**
	 * These are appended in this order by Builder.addSipDnsSrvPrefixes: UDP first, then TCP, then
	 * TLS over TCP.
	 */
	public static final IdnaDomainName SIP_UDP_PREFIX = IdnaDomainName.newInstance("_sip._udp");
	public static final IdnaDomainName SIP_TCP_PREFIX = IdnaDomainName.newInstance("_sip._tcp");
	public static final IdnaDomainName SIPS_TCP_PREFIX = IdnaDomainName.newInstance("_sips._tcp");

	/**
	 * Flags of an entry whose flags were never set: the host is matched as a literal address and,
	 * if it is a name, by the addresses it resolves to.
	 */
	private static final PbFlagSet<InFilterEntryFlag> FLAGS_DEFAULT = PbFlagSet.of(InFilterEntryFlag.ADDRESS,
			InFilterEntryFlag.DNS_QUERY_ADDRESSES);

	// -------------------------
	// Construction
	// -------------------------

	/**
	 * Entry for a SIP host: a literal address is matched as is, a name by its addresses and its
	 * SIP SRV records. Empty if the host is no valid entry host.
	 */
	public static PbOptional<InFilterEntry> of(SipsnHost host) {
		PbArguments.checkNotNull(host, "host");
		// The conversion itself lives in SipsnHostUtils; this method only adds the null check on
		// the host.
		return SipsnHostUtils.toInFilterEntry(host);
	}

	/**
	 * Entry for the host of a SIP IRI, see {@link #of(SipsnHost)}. Empty if the IRI cannot be
	 * decoded or its host is no valid entry host.
	 */
	public static PbOptional<InFilterEntry> of(SipsnIri iri) {
		PbArguments.checkNotNull(iri, "iri");
		return SipsnIriUtils.toInFilterEntry(iri);
	}

	/**
	 * Fails with PbRestorationException when the host key is missing or unparsable; every other
	 * key may be absent.
	 */
	public static InFilterEntry restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final InFilterEntryHost host;
	private final PbFlagSet<InFilterEntryFlag> flags;
	private final IdnaDomainNameList dnsSrvPrefixes;
	/**
	 * Empty when no bit count was set; store() then writes no key for it.
	 */
	private final PbOptional<PbIntUnsigned> addressMatchingBits;
	private final InAddressVersionFilter addressVersion;

	/**
	 * Cached result of hashCode; 0 means not yet computed, so an entry whose real hash is 0
	 * recomputes it on every call.
	 */
	private int hash;

	/**
	 * Copies the builder's current values; the builder's setters already refused null, so no field
	 * here is null.
	 */
	private InFilterEntry(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		host = builder.host;
		flags = builder.flags;
		dnsSrvPrefixes = builder.dnsSrvPrefixes;
		addressMatchingBits = builder.addressMatchingBits;
		addressVersion = builder.addressVersion;
	}

	// -------------------------
	// Accessors
	// -------------------------

	public InFilterEntryHost getHost() {
		return host;
	}

	public PbFlagSet<InFilterEntryFlag> getFlags() {
		return flags;
	}

	public IdnaDomainNameList getDnsSrvPrefixes() {
		return dnsSrvPrefixes;
	}

	public PbOptional<PbIntUnsigned> getAddressMatchingBits() {
		return addressMatchingBits;
	}

	public InAddressVersionFilter getAddressVersion() {
		return addressVersion;
	}

	/**
	 * The SRV prefixes are written only when there are any, the matching bits only when set.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Host and flags are written as their string forms, which Builder.restore parses back with
		// InFilterEntryHost.fromString and PbFlagSet.parse.
		storeBuilder.setValue(Values.HOST.getAddress(), host.toString());
		storeBuilder.setValue(Values.FLAGS.getAddress(), flags.toString());
		if (!dnsSrvPrefixes.isEmpty()) {
			// An empty prefix list writes no nested store, and restore then keeps the Builder's
			// empty default, so the round trip gives the same value.
			storeBuilder.setStore(Stores.DNS_SRV_PREFIXES.getAddress(), dnsSrvPrefixes.store());
		}
		if (addressMatchingBits.isPresent()) {
			// Stored as a plain int and read back with getValueInt in Builder.restore.
			storeBuilder.setValueInt(Values.ADDRESS_MATCHING_BITS.getAddress(), addressMatchingBits.get().intValue());
		}
		storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(), addressVersion.toString());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Combines the five field hashes with the usual multiplier 31, in the same field order
		// that equals compares.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + host.hashCode();
			result = prime * result + flags.hashCode();
			result = prime * result + dnsSrvPrefixes.hashCode();
			result = prime * result + addressMatchingBits.hashCode();
			result = prime * result + addressVersion.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InFilterEntry)) {
			return false;
		}
		InFilterEntry other = (InFilterEntry) obj;
		// Shortcut that applies only when both hashes are already cached: different cached hashes
		// prove the entries differ, so the field comparison is skipped.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		return host.equals(other.host)
				&& flags.equals(other.flags)
				&& dnsSrvPrefixes.equals(other.dnsSrvPrefixes)
				&& addressMatchingBits.equals(other.addressMatchingBits)
				&& addressVersion.equals(other.addressVersion);
	}

	@Override
	public String toString() {
		// Because the text is the stored form, two equal entries print the same.
		return store().toString();
	}

	@Override
	public int compareTo(InFilterEntry other) {
		// Orders by host first, then flags, prefixes, matching bits and version, each step used
		// only when all earlier ones tie.
		int result = host.compareTo(other.host);
		if (result != 0) {
			return result;
		}
		result = flags.compareTo(other.flags);
		if (result != 0) {
			return result;
		}
		result = PbIterables.compare(dnsSrvPrefixes, other.dnsSrvPrefixes);
		if (result != 0) {
			return result;
		}
		result = PbOptional.compare(addressMatchingBits, other.addressMatchingBits);
		if (result != 0) {
			return result;
		}
		return addressVersion.compareTo(other.addressVersion);
	}

	// -------------------------
	// Builder
	// -------------------------

	public static final class Builder {

		public static Builder newInstance(InFilterEntryHost host) {
			return new Builder(host);
		}

		/**
		 * Throws IllegalArgumentException if host is no valid entry host.
		 */
		public static Builder newInstance(String host) {
			// The string is parsed into an InFilterEntryHost before the builder exists.
			return new Builder(InFilterEntryHost.newInstance(host));
		}

		public static Builder copyOf(InFilterEntry source) {
			return new Builder(source);
		}

		/**
		 * The host is required; the other keys keep their Builder defaults when missing.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// Both a missing key and a value that does not parse as a host lead to the
			// missing-address exception.
			PbOptional<InFilterEntryHost> host = InFilterEntryHost.fromString(store.getValue(Values.HOST.getAddress()));
			if (!host.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.HOST.getAddress());
			}
			Builder builder = newInstance(host.get());

			PbOptional<String> flags = store.getValue(Values.FLAGS.getAddress());
			if (flags.isPresent()) {
				// A stored flags value replaces the default set; without the key the entry keeps
				// ADDRESS and DNS_QUERY_ADDRESSES.
				builder.setFlags(PbFlagSet.parse(flags.get(), InFilterEntryFlag.values(), InFilterEntryFlag.class));
			}

			PbOptional<PbStore> dnsSrvPrefixes = store.getStore(Stores.DNS_SRV_PREFIXES.getAddress());
			if (dnsSrvPrefixes.isPresent()) {
				builder.setDnsSrvPrefixes(IdnaDomainNameList.restore(dnsSrvPrefixes.get()));
			}

			// Unlike flags and prefixes, these two are set unconditionally, so the value for a
			// missing key comes from fromInt and fromString and not from the Builder defaults.
			builder.setAddressMatchingBits(PbIntUnsigned.fromInt(store.getValueInt(Values.ADDRESS_MATCHING_BITS.getAddress())));
			builder.setAddressVersion(InAddressVersionFilter.fromString(store.getValue(Values.ADDRESS_VERSION.getAddress())));

			return builder;
		}

		private InFilterEntryHost host;
		/**
		 * Defaults: address and name lookup flags, no SRV prefixes, no matching bits, any IP
		 * version.
		 */
		private PbFlagSet<InFilterEntryFlag> flags = FLAGS_DEFAULT;
		private IdnaDomainNameList dnsSrvPrefixes = IdnaDomainNameList.getEmptyInstance();
		private PbOptional<PbIntUnsigned> addressMatchingBits = PbOptional.empty();
		private InAddressVersionFilter addressVersion = InAddressVersionFilter.getAnyVersionInstance();

		private Builder(InFilterEntryHost host) {
			setHost(host);
		}

		/**
		 * The new builder starts with the same field objects as the source entry, and later
		 * setters replace them without touching the source.
		 */
		private Builder(InFilterEntry source) {
			PbArguments.checkNotNull(source, "source");
			host = source.host;
			flags = source.flags;
			dnsSrvPrefixes = source.dnsSrvPrefixes;
			addressMatchingBits = source.addressMatchingBits;
			addressVersion = source.addressVersion;
		}

		public InFilterEntryHost getHost() {
			return host;
		}

		public Builder setHost(InFilterEntryHost host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}

		public PbFlagSet<InFilterEntryFlag> getFlags() {
			return flags;
		}

		public Builder setFlags(PbFlagSet<InFilterEntryFlag> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		public Builder setFlags(InFilterEntryFlag flag0, InFilterEntryFlag... flags) {
			return setFlags(PbFlagSet.of(flag0, flags));
		}

		public IdnaDomainNameList getDnsSrvPrefixes() {
			return dnsSrvPrefixes;
		}

		public Builder setDnsSrvPrefixes(IdnaDomainNameList dnsSrvPrefixes) {
			PbArguments.checkNotNull(dnsSrvPrefixes, "dnsSrvPrefixes");
			this.dnsSrvPrefixes = dnsSrvPrefixes;
			return this;
		}

		/**
		 * Adds the SRV prefixes of SIP over UDP, TCP and TLS that are not yet present.
		 */
		public Builder addSipDnsSrvPrefixes() {
			// The existing prefixes keep their order and the missing SIP ones go after them; for
			// example [_sips._tcp] becomes [_sips._tcp, _sip._udp, _sip._tcp].
			IdnaDomainNameList.Builder builder = IdnaDomainNameList.Builder.copyOf(dnsSrvPrefixes);
			for (IdnaDomainName prefix : new IdnaDomainName[] { SIP_UDP_PREFIX, SIP_TCP_PREFIX, SIPS_TCP_PREFIX }) {
				if (!builder.contains(prefix)) {
					builder.add(prefix);
				}
			}
			return setDnsSrvPrefixes(builder.build());
		}

		public PbOptional<PbIntUnsigned> getAddressMatchingBits() {
			return addressMatchingBits;
		}

		public Builder setAddressMatchingBits(PbOptional<PbIntUnsigned> addressMatchingBits) {
			PbArguments.checkNotNull(addressMatchingBits, "addressMatchingBits");
			this.addressMatchingBits = addressMatchingBits;
			return this;
		}

		public Builder setAddressMatchingBits(PbIntUnsigned addressMatchingBits) {
			return setAddressMatchingBits(PbOptional.of(addressMatchingBits));
		}

		public Builder setAddressMatchingBits(int addressMatchingBits) {
			// The int goes through PbIntUnsigned.valueOf before it is wrapped in an optional.
			return setAddressMatchingBits(PbIntUnsigned.valueOf(addressMatchingBits));
		}

		public InAddressVersionFilter getAddressVersion() {
			return addressVersion;
		}

		public Builder setAddressVersion(InAddressVersionFilter addressVersion) {
			PbArguments.checkNotNull(addressVersion, "addressVersion");
			this.addressVersion = addressVersion;
			return this;
		}

		/**
		 * May be called repeatedly; each call returns a new entry with the current values and
		 * leaves the builder usable.
		 */
		public InFilterEntry build() {
			return new InFilterEntry(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// hashCode, equals and toString build a fresh entry on each call, so they reflect the
			// builder's current values; a builder used as a hash key must not be changed
			// afterwards.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			// Two builders are equal exactly when the entries they would build now are equal.
			return build().equals(((Builder) obj).build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	// -------------------------
	// Internals
	// -------------------------

	private enum Values implements PbStoreField {
		/**
		 * These strings are the keys in stored data; renaming one makes stores written before the
		 * change unreadable for that field.
		 */
		HOST("host"),
		FLAGS("flags"),
		ADDRESS_MATCHING_BITS("addressMatchingBits"),
		ADDRESS_VERSION("addressVersion");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private enum Stores implements PbStoreField {
		/**
		 * The SRV prefixes are kept as a nested store and not as a single value, since
		 * IdnaDomainNameList writes its own store.
		 */
		DNS_SRV_PREFIXES("dnsSrvPrefixes");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
