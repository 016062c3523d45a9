/*
 * Holds an immutable request of an identifier and an unsigned count, and converts it to and from a
 * PbStore keyed by the addresses in Values. Instances come only from Builder: newInstance and
 * restore both go through it, and newBuilder copies an instance back into a Builder for edits.
 * Restoring needs the identifier address and keeps a count of 1000 when no count value can be
 * read. The hash is computed lazily and cached, and equals uses the cached hashes as an early
 * mismatch test.
 */
package de.galberex.anynodemon.eventlog.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodemonEventLogExportProceedRequestData {
    /**
     * Goes through Builder, so the null checks in setIdentifier and setCount apply; for example,
     * passing PbIntUnsigned.valueOf(50) yields count 50 in place of the Builder default of 1000.
     */
    public static AnynodemonEventLogExportProceedRequestData newInstance(
            final String identifier,
            final PbIntUnsigned count) {
        return Builder.newInstance(identifier)
                .setCount(count)
                .build();
    }

    public static AnynodemonEventLogExportProceedRequestData restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store)
                .build();
    }

    private final String identifier;
    private final PbIntUnsigned count;

    /**
     * Cached hash code where 0 means not yet computed, so a value whose computed hash is 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Takes the builder's field references as they are now; later setter calls on the builder
     * replace its own fields and leave this instance unchanged.
     */
    private AnynodemonEventLogExportProceedRequestData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
        this.count = builder.count;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PbIntUnsigned getCount() {
        return count;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        // The count is written as a plain int through intValue, and restore reads it back through
        // PbIntUnsigned.fromInt.
        storeBuilder.setValueInt(Values.COUNT.getAddress(), count.intValue());

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = (prime * result) + identifier.hashCode();
            result = (prime * result) + count.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnynodemonEventLogExportProceedRequestData)) {
            return false;
        }

        final AnynodemonEventLogExportProceedRequestData other = (AnynodemonEventLogExportProceedRequestData) obj;

        // Only when both hashes are already cached and differ is the answer decided here;
        // otherwise the fields are compared one by one.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        } else if (!identifier.equals(other.identifier)) {
            return false;
        } else if (!count.equals(other.count)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the store's text, so it shows the same addresses and values that
        // store() writes.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance(final String identifier) {
            return new Builder(identifier);
        }

        public static Builder copyOf(final AnynodemonEventLogExportProceedRequestData source) {
            return new Builder(source);
        }

        /**
         * The identifier is mandatory and its absence throws a missing-address
         * PbRestorationException, while the count is optional.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());

            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }

            final Builder builder = newInstance(identifier.get());

            // If fromInt yields no value, the builder keeps its default count of 1000.
            final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));

            if (count.isPresent()) {
                builder.setCount(count.get());
            }

            return builder;
        }

        private String identifier;
        private PbIntUnsigned count = PbIntUnsigned.valueOf(1000);

        private Builder(final String identifier) {
            setIdentifier(identifier);
        }

        /**
         * Copies fields directly without the setters, since the source's values already passed
         * those checks when it was built.
         */
        private Builder(final AnynodemonEventLogExportProceedRequestData source) {
            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
            this.count = source.count;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Builder setIdentifier(final String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;

            return this;
        }

        public PbIntUnsigned getCount() {
            return count;
        }

        public Builder setCount(final PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");

            this.count = count;

            return this;
        }

        public AnynodemonEventLogExportProceedRequestData build() {
            return new AnynodemonEventLogExportProceedRequestData(this);
        }

        public PbStore store() {
            return build()
                    .store();
        }

        /**
         * Builds a fresh instance on each call, so hash and equality follow the builder's current
         * fields; changing a builder held in a hash set changes its hash.
         */
        @Override
        public int hashCode() {
            return build()
                    .hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build()
                    .equals(other.build());
        }

        @Override
        public String toString() {
            return build()
                    .toString();
        }
    }

    /**
     * The strings given here are the keys that store() writes and restore() reads, so renaming one
     * breaks reading stores written earlier.
     */
    private enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        COUNT("count");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
