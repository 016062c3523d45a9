/*
 * Holds a single SipuaMapAddressIncomingSource in an immutable value with a builder, and converts
 * it to and from a PbStore in which the source is a plain value at the address "source". Restore
 * reads that value back through SipuaMapAddressIncomingSource.fromString and throws a
 * PbRestorationException when no source comes out. The hash is cached lazily and used as a quick
 * reject in equals. The builder's equals, hashCode and toString build a temporary entry first.
 */
package de.galberex.xzwo.sipua.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipuaMapAddressIncomingEntry {

    // fields
    private final SipuaMapAddressIncomingSource source;
    /**
     * Cached hash. Zero means it has not been computed yet.
     */
    private int hash;

    // factory methods

    public static SipuaMapAddressIncomingEntry newInstance(SipuaMapAddressIncomingSource source) {
        return Builder.newInstance(source).build();
    }

    public static SipuaMapAddressIncomingEntry restore(PbStore store) throws PbRestorationException {
        // Throws if the store yields no source. Unlike the list wrapper, there is no default to
        // fall back on.
        return Builder.restore(store).build();
    }

    // constructors

    /**
     * Private constructor (use Builder.build() to create new instances)
     * 
     * @param builder builder used to construct object instance
     */
    private SipuaMapAddressIncomingEntry(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.source = builder.source;
    }

    // methods

    public SipuaMapAddressIncomingSource getSource() {
        return source;
    }

    public PbStore store() {
        Values storeFields = Values.SOURCE;

        // create store with property objects
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The source is written as a value. Restore parses it back with fromString, so both sides
        // must agree on its text form.
        storeBuilder.setValue(storeFields.getAddress(), source);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            // The result is 31 times 1 plus the source's hash. For example, a source hash of 4
            // gives 35.
            result = prime * result + source.hashCode();

            hash = result;
        }

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof SipuaMapAddressIncomingEntry))
            return false;

        SipuaMapAddressIncomingEntry other = (SipuaMapAddressIncomingEntry)obj;

        // Rejects early only when both hashes are cached and differ. Otherwise the sources
        // themselves decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!source.equals(other.source)) {
            return false;
        }

        return true;

    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        // factory methods

        public static Builder newInstance(SipuaMapAddressIncomingSource source) {
            return new Builder(source);
        }

        public static Builder copyOf(SipuaMapAddressIncomingEntry source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The raw value is passed straight to fromString. An absent value and an unrecognised
            // one both end up as an empty optional.
            PbOptional<SipuaMapAddressIncomingSource> source = SipuaMapAddressIncomingSource.fromString(store.getValue(Values.SOURCE.getAddress()));

            if (!source.isPresent()) {
                // The exception names the "source" address so the failing field can be identified.
                throw PbRestorationException.newMissingAddressInstance(Values.SOURCE.getAddress());
            }

            return newInstance(source.get());
        }

        // fields
        private SipuaMapAddressIncomingSource source;

        // constructors

        private Builder(SipuaMapAddressIncomingSource source) {
            // Goes through setSource so a null source is rejected as soon as the builder is
            // created.
            setSource(source);
        }

        private Builder(SipuaMapAddressIncomingEntry source) {
            PbArguments.checkNotNull(source, "source");
            // Reads the field directly. It was already checked for null when that entry's builder
            // was created.
            this.source = source.source;
        }

        // methods

        public SipuaMapAddressIncomingSource getSource() {
            return source;
        }

        public Builder setSource(SipuaMapAddressIncomingSource source) {
            PbArguments.checkNotNull(source, "source");
            this.source = source;

            return this;
        }

        // methods

        public SipuaMapAddressIncomingEntry build() {
            return new SipuaMapAddressIncomingEntry(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a temporary entry on each call, so the builder's hash follows its current
            // source.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values implements PbStoreField {

        /**
         * This single value address is shared by store and restore.
         */
        SOURCE("source");

        // fields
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
}
