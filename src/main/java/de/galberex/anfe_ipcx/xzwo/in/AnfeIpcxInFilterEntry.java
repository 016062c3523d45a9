/*
 * Holds one whitelist entry as an immutable set of optional fields that is built through the
 * nested Builder and converted to and from a PbStore. Host, prefix length and IP version are
 * written as values at the Values keys. The DNS lookup list and the hostname flags are written as
 * nested stores at the Stores keys and restored through their own restore methods. Only present
 * fields are written and only found entries are set, so empty fields stay empty across a round
 * trip. Equality and the cached hash cover all five fields, and newBuilder copies them for
 * modified copies.
 */
package de.galberex.anfe_ipcx.xzwo.in;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.in.InAddressVersionFilter;

/**
 * One entry of a network peer whitelist: a host (address, subnet or host name), the DNS SRV
 * prefixes used for the lookup, the subnet prefix length, the IP version and the host name flags.
 */
public class AnfeIpcxInFilterEntry implements PbToStoreConvertible {

    /**
     * Keys for entries stored as single values. The strings are the names in the store, so
     * renaming one leaves data written under the old key unread.
     */
    private static enum Values implements PbStoreField {
        HOST("host"),
        SUBNET_PREFIX_LENGTH("subnetPrefixLength"),
        IP_VERSION("ipVersion");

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

    /**
     * Keys for entries stored as sub-stores rather than values. They are written with setStore and
     * read with getStore, so moving one to Values would need matching changes in both store and
     * restore.
     */
    private static enum Stores implements PbStoreField {
        DNS_LOOKUP("dnsLookup"),
        HOSTNAME_FLAGS("hostnameFlags");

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

    /**
     * Built from an untouched builder, so every field is empty.
     */
    private static final AnfeIpcxInFilterEntry DEFAULT_INSTANCE = new AnfeIpcxInFilterEntry(Builder.newInstance());

    /**
     * Returns the same shared instance on each call; it equals any entry built from a fresh
     * builder with no setter called.
     */
    public static AnfeIpcxInFilterEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent entries in the store leave the matching field empty.
     */
    public static AnfeIpcxInFilterEntry restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Lazily cached hash code; 0 means "not computed yet".
     */
    private int hash;

    /**
     * Each field is taken from the builder at construction and never reassigned; empty means not
     * given.
     */
    private final PbOptional<String> host;
    /**
     * Kept as a PbStringList and written as a nested store through the list's own store method.
     */
    private final PbOptional<PbStringList> dnsLookup;
    private final PbOptional<PbIntUnsigned> subnetPrefixLength;
    /**
     * Written as the filter's toString text and read back through
     * InAddressVersionFilter.fromString, so those two must agree for a round trip to keep the
     * value.
     */
    private final PbOptional<InAddressVersionFilter> ipVersion;
    private final PbOptional<AnfeIpcxInFilterEntryHostnameFlags> hostnameFlags;

    /**
     * Takes the builder's current field references; later setter calls on that builder reassign
     * its fields and do not reach this entry.
     */
    private AnfeIpcxInFilterEntry(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.host = builder.host;
        this.dnsLookup = builder.dnsLookup;
        this.subnetPrefixLength = builder.subnetPrefixLength;
        this.ipVersion = builder.ipVersion;
        this.hostnameFlags = builder.hostnameFlags;
    }

    public PbOptional<String> getHost() {
        return host;
    }

    public PbOptional<PbStringList> getDnsLookup() {
        return dnsLookup;
    }

    public PbOptional<PbIntUnsigned> getSubnetPrefixLength() {
        return subnetPrefixLength;
    }

    public PbOptional<InAddressVersionFilter> getIpVersion() {
        return ipVersion;
    }

    public PbOptional<AnfeIpcxInFilterEntryHostnameFlags> getHostnameFlags() {
        return hostnameFlags;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // Fields are written only when present, so an entry with nothing set yields an empty
        // store.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (host.isPresent()) {
            storeBuilder.setValue(Values.HOST.getAddress(), host.get());
        }
        if (dnsLookup.isPresent()) {
            // The nested list is stored through its no-argument store, independent of the options
            // passed to this method.
            storeBuilder.setStore(Stores.DNS_LOOKUP.getAddress(), dnsLookup.get().store());
        }
        if (subnetPrefixLength.isPresent()) {
            storeBuilder.setValueInt(Values.SUBNET_PREFIX_LENGTH.getAddress(), subnetPrefixLength.get().intValue());
        }
        if (ipVersion.isPresent()) {
            storeBuilder.setValue(Values.IP_VERSION.getAddress(), ipVersion.get().toString());
        }
        if (hostnameFlags.isPresent()) {
            storeBuilder.setStore(Stores.HOSTNAME_FLAGS.getAddress(), hostnameFlags.get().store());
        }
        return storeBuilder.build();
    }

    /**
     * Uses the serialization options; toString passes the to-string options instead.
     */
    public PbStore store() {
        return store(PbStoreOptions.SERIALIZATION_INSTANCE);
    }

    /**
     * Starts a builder from this entry's values, so a changed copy can be built while this
     * instance stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache first. A hash that itself computes to 0 cannot be told apart from "not
        // computed", so it is recomputed on each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Folds the five fields with the multiplier 31 in declaration order, matching the
            // fields equals compares.
            result = prime * result + host.hashCode();
            result = prime * result + dnsLookup.hashCode();
            result = prime * result + subnetPrefixLength.hashCode();
            result = prime * result + ipVersion.hashCode();
            result = prime * result + hostnameFlags.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(obj instanceof AnfeIpcxInFilterEntry)) {
            return false;
        }
        final AnfeIpcxInFilterEntry other = (AnfeIpcxInFilterEntry) obj;
        // Different cached hashes prove inequality; equal ones prove nothing.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares fields in declaration order and returns false at the first mismatch.
        if (!host.equals(other.host)) {
            return false;
        }
        if (!dnsLookup.equals(other.dnsLookup)) {
            return false;
        }
        if (!subnetPrefixLength.equals(other.subnetPrefixLength)) {
            return false;
        }
        if (!ipVersion.equals(other.ipVersion)) {
            return false;
        }
        if (!hostnameFlags.equals(other.hostnameFlags)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is built from a store, so only present fields appear in it.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart that holds the same five fields, all starting empty. Setters return the
     * builder for chaining, and each build call makes a new entry from the current fields.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxInFilterEntry source) {
            return new Builder(source);
        }

        /**
         * Reads each key independently inside its own braced block; a missing entry leaves the
         * field at its empty default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final PbOptional<String> value = store.getValue(Values.HOST.getAddress());
                if (value.isPresent()) {
                    builder.setHost(value.get());
                }
            }
            {
                // Nested entries come back as a sub-store, and PbStringList.restore rebuilds the
                // list from it. A missing sub-store leaves dnsLookup empty.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.DNS_LOOKUP.getAddress());
                if (valueStore.isPresent()) {
                    builder.setDnsLookup(PbStringList.restore(valueStore.get()));
                }
            }
            {
                // Reads the int and converts it in one step; the field is set only when the
                // conversion yields a value.
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.SUBNET_PREFIX_LENGTH.getAddress()));
                if (value.isPresent()) {
                    builder.setSubnetPrefixLength(value.get());
                }
            }
            {
                final PbOptional<String> value = store.getValue(Values.IP_VERSION.getAddress());
                if (value.isPresent()) {
                    // fromString gives the filter itself; it parses the optional as a whole.
                    builder.setIpVersion(InAddressVersionFilter.fromString(value));
                }
            }
            {
                // As with dnsLookup, the flags are rebuilt from their own sub-store by their own
                // restore method.
                final PbOptional<PbStore> valueStore = store.getStore(Stores.HOSTNAME_FLAGS.getAddress());
                if (valueStore.isPresent()) {
                    builder.setHostnameFlags(AnfeIpcxInFilterEntryHostnameFlags.restore(valueStore.get()));
                }
            }
            return builder;
        }

        /**
         * Every field starts empty, which is why an untouched builder yields the all-empty default
         * instance.
         */
        private PbOptional<String> host = PbOptional.empty();
        private PbOptional<PbStringList> dnsLookup = PbOptional.empty();
        private PbOptional<PbIntUnsigned> subnetPrefixLength = PbOptional.empty();
        private PbOptional<InAddressVersionFilter> ipVersion = PbOptional.empty();
        private PbOptional<AnfeIpcxInFilterEntryHostnameFlags> hostnameFlags = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies references only, so the builder and the source start out holding the same
         * optional objects.
         */
        private Builder(AnfeIpcxInFilterEntry source) {
            PbArguments.checkNotNull(source, "source");
            this.host = source.host;
            this.dnsLookup = source.dnsLookup;
            this.subnetPrefixLength = source.subnetPrefixLength;
            this.ipVersion = source.ipVersion;
            this.hostnameFlags = source.hostnameFlags;
        }

        public PbOptional<String> getHost() {
            return host;
        }

        /**
         * Passing an empty optional clears the field; the plain-value overload always makes it
         * present.
         */
        public Builder setHost(PbOptional<String> host) {
            PbArguments.checkNotNull(host, "host");
            this.host = host;
            return this;
        }

        public Builder setHost(String host) {
            return setHost(PbOptional.of(host));
        }

        public PbOptional<PbStringList> getDnsLookup() {
            return dnsLookup;
        }

        public Builder setDnsLookup(PbOptional<PbStringList> dnsLookup) {
            PbArguments.checkNotNull(dnsLookup, "dnsLookup");
            this.dnsLookup = dnsLookup;
            return this;
        }

        public Builder setDnsLookup(PbStringList dnsLookup) {
            return setDnsLookup(PbOptional.of(dnsLookup));
        }

        public PbOptional<PbIntUnsigned> getSubnetPrefixLength() {
            return subnetPrefixLength;
        }

        public Builder setSubnetPrefixLength(PbOptional<PbIntUnsigned> subnetPrefixLength) {
            PbArguments.checkNotNull(subnetPrefixLength, "subnetPrefixLength");
            this.subnetPrefixLength = subnetPrefixLength;
            return this;
        }

        public Builder setSubnetPrefixLength(PbIntUnsigned subnetPrefixLength) {
            return setSubnetPrefixLength(PbOptional.of(subnetPrefixLength));
        }

        public PbOptional<InAddressVersionFilter> getIpVersion() {
            return ipVersion;
        }

        public Builder setIpVersion(PbOptional<InAddressVersionFilter> ipVersion) {
            PbArguments.checkNotNull(ipVersion, "ipVersion");
            this.ipVersion = ipVersion;
            return this;
        }

        /**
         * restore uses this overload with the filter parsed from the stored text, so a restored
         * ipVersion is always present.
         */
        public Builder setIpVersion(InAddressVersionFilter ipVersion) {
            return setIpVersion(PbOptional.of(ipVersion));
        }

        public PbOptional<AnfeIpcxInFilterEntryHostnameFlags> getHostnameFlags() {
            return hostnameFlags;
        }

        public Builder setHostnameFlags(PbOptional<AnfeIpcxInFilterEntryHostnameFlags> hostnameFlags) {
            PbArguments.checkNotNull(hostnameFlags, "hostnameFlags");
            this.hostnameFlags = hostnameFlags;
            return this;
        }

        public Builder setHostnameFlags(AnfeIpcxInFilterEntryHostnameFlags hostnameFlags) {
            return setHostnameFlags(PbOptional.of(hostnameFlags));
        }

        /**
         * Each call creates a new entry from the builder's fields at that moment; later setter
         * calls do not affect entries already built.
         */
        public AnfeIpcxInFilterEntry build() {
            return new AnfeIpcxInFilterEntry(this);
        }
    }
}
