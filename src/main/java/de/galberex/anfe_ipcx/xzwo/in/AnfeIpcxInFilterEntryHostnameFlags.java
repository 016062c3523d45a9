/*
 * Holds three optional boolean flags for a hostname filter entry as an immutable value, built
 * through the nested Builder and converted to and from a PbStore keyed by the addresses in Values.
 * store writes only the flags that are present, and Builder.restore sets only the flags it finds,
 * so a store round trip keeps an unset flag unset instead of turning it into false. newBuilder
 * copies the current fields into a Builder for making a changed copy, and equality, hashing and
 * toString are all derived from the three fields.
 */
package de.galberex.anfe_ipcx.xzwo.in;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxInFilterEntryHostnameFlags {
    /**
     * Shared instance made from an untouched Builder, so all three flags are empty and its store
     * holds no keys; being immutable, one object serves every caller.
     */
    private final static AnfeIpcxInFilterEntryHostnameFlags DEFAULT_INSTANCE = new AnfeIpcxInFilterEntryHostnameFlags(
            Builder.newInstance());

    /**
     * Gives each flag the store key it is saved under; each constant builds its PbStoreAddress
     * once, and store and Builder.restore must use the same constant for a field so that a round
     * trip lands on the same key.
     */
    private enum Values implements PbStoreField {
        INTERPRET_AS_IP_ADDRESS("interpretAsIpAddress"), QUERY_A_AND_AAAA_RECORDS("queryAAndAaaaRecords"), QUERY_SRV_RECORDS(
                "querySrvRecords");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Each flag is tri-state: empty means unset, otherwise true or false; the fields are final and
     * taken by reference from the builder.
     */
    private final PbOptional<Boolean> interpretAsIpAddress;
    private final PbOptional<Boolean> queryAAndAaaaRecords;
    private final PbOptional<Boolean> querySrvRecords;

    public static AnfeIpcxInFilterEntryHostnameFlags getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxInFilterEntryHostnameFlags restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * Takes the builder's values at this moment, so setting fields on the builder afterwards does
     * not change this instance.
     */
    public AnfeIpcxInFilterEntryHostnameFlags(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.interpretAsIpAddress = builder.interpretAsIpAddress;
        this.queryAAndAaaaRecords = builder.queryAAndAaaaRecords;
        this.querySrvRecords = builder.querySrvRecords;
    }

    public PbOptional<Boolean> getInterpretAsIpAddress() {
        return interpretAsIpAddress;
    }

    public PbOptional<Boolean> getQueryAAndAaaaRecords() {
        return queryAAndAaaaRecords;
    }

    public PbOptional<Boolean> getQuerySrvRecords() {
        return querySrvRecords;
    }

    /**
     * Only present flags become keys; for example, with just querySrvRecords set to true the
     * result holds only the querySrvRecords entry.
     */
    public PbStore store() {
        final PbStore.Builder store = PbStore.Builder.newInstance();
        if (interpretAsIpAddress.isPresent()) {
            store.setValueBool(Values.INTERPRET_AS_IP_ADDRESS.getAddress(), interpretAsIpAddress.get()
                    .booleanValue());
        }
        if (queryAAndAaaaRecords.isPresent()) {
            store.setValueBool(Values.QUERY_A_AND_AAAA_RECORDS.getAddress(), queryAAndAaaaRecords.get()
                    .booleanValue());
        }
        if (querySrvRecords.isPresent()) {
            store.setValueBool(Values.QUERY_SRV_RECORDS.getAddress(), querySrvRecords.get()
                    .booleanValue());
        }
        return store.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed; if the mix itself comes to zero it is simply
        // recomputed on each call, giving the same value because the fields are final.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + interpretAsIpAddress.hashCode();
            result = prime * result + queryAAndAaaaRecords.hashCode();
            result = prime * result + querySrvRecords.hashCode();
            hash = result;
        }
        return hash;
    }

    /**
     * Lazily filled cache for hashCode; two threads racing here both compute the same value from
     * the final fields.
     */
    private int hash;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxInFilterEntryHostnameFlags)) {
            return false;
        }
        final AnfeIpcxInFilterEntryHostnameFlags other = (AnfeIpcxInFilterEntryHostnameFlags) obj;
        // Shortcut applies only when both hashes are already cached and differ; equal or
        // uncomputed hashes fall through to the field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!interpretAsIpAddress.equals(other.interpretAsIpAddress)) {
            return false;
        }
        if (!queryAAndAaaaRecords.equals(other.queryAAndAaaaRecords)) {
            return false;
        }
        if (!querySrvRecords.equals(other.querySrvRecords)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text comes from the store form, so unset flags do not appear in it.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxInFilterEntryHostnameFlags src) {
            return new Builder(src);
        }

        /**
         * Starts from an empty builder and copies a flag only when the store yields a present
         * boolean at that flag's address; every other flag stays empty.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.INTERPRET_AS_IP_ADDRESS.getAddress());
                if (value.isPresent()) {
                    builder.setInterpretAsIpAddress(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.QUERY_A_AND_AAAA_RECORDS.getAddress());
                if (value.isPresent()) {
                    builder.setQueryAAndAaaaRecords(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.QUERY_SRV_RECORDS.getAddress());
                if (value.isPresent()) {
                    builder.setQuerySrvRecords(value.get());
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(AnfeIpcxInFilterEntryHostnameFlags src) {
            PbArguments.checkNotNull(src, "source");
            this.interpretAsIpAddress = src.interpretAsIpAddress;
            this.queryAAndAaaaRecords = src.queryAAndAaaaRecords;
            this.querySrvRecords = src.querySrvRecords;
        }

        /**
         * Starts empty so an untouched builder produces an unset flag rather than false.
         */
        private PbOptional<Boolean> interpretAsIpAddress = PbOptional.empty();

        public PbOptional<Boolean> getInterpretAsIpAddress() {
            return interpretAsIpAddress;
        }

        /**
         * Passing PbOptional.empty() clears a flag set earlier; a null reference is refused by the
         * check.
         */
        public Builder setInterpretAsIpAddress(PbOptional<Boolean> interpretAsIpAddress) {
            PbArguments.checkNotNull(interpretAsIpAddress, "interpretAsIpAddress");
            this.interpretAsIpAddress = interpretAsIpAddress;
            return this;
        }

        /**
         * Convenience overload that wraps the value; what a null Boolean does is decided by
         * PbOptional.of.
         */
        public Builder setInterpretAsIpAddress(Boolean interpretAsIpAddress) {
            return setInterpretAsIpAddress(PbOptional.of(interpretAsIpAddress));
        }

        private PbOptional<Boolean> queryAAndAaaaRecords = PbOptional.empty();

        public PbOptional<Boolean> getQueryAAndAaaaRecords() {
            return queryAAndAaaaRecords;
        }

        public Builder setQueryAAndAaaaRecords(PbOptional<Boolean> queryAAndAaaaRecords) {
            PbArguments.checkNotNull(queryAAndAaaaRecords, "queryAAndAaaaRecords");
            this.queryAAndAaaaRecords = queryAAndAaaaRecords;
            return this;
        }

        public Builder setQueryAAndAaaaRecords(Boolean queryAAndAaaaRecords) {
            return setQueryAAndAaaaRecords(PbOptional.of(queryAAndAaaaRecords));
        }

        private PbOptional<Boolean> querySrvRecords = PbOptional.empty();

        public PbOptional<Boolean> getQuerySrvRecords() {
            return querySrvRecords;
        }

        public Builder setQuerySrvRecords(PbOptional<Boolean> querySrvRecords) {
            PbArguments.checkNotNull(querySrvRecords, "querySrvRecords");
            this.querySrvRecords = querySrvRecords;
            return this;
        }

        public Builder setQuerySrvRecords(Boolean querySrvRecords) {
            return setQuerySrvRecords(PbOptional.of(querySrvRecords));
        }

        /**
         * Each call creates a new immutable instance from the current state, so the builder can be
         * changed and built again.
         */
        public AnfeIpcxInFilterEntryHostnameFlags build() {
            return new AnfeIpcxInFilterEntryHostnameFlags(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance so builders hash and compare by their flag values, the
            // same way the built objects do; two builders with identical flags are equal.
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
