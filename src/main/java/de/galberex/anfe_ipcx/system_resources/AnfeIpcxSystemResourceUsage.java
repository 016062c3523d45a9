/*
 * Holds an immutable pair of unsigned long values, a used amount and a total, and converts it to
 * and from a PbStore under the field addresses "used" and "total". Instances are made through the
 * nested Builder: from raw longs, by copying an existing instance, or by restoring from a store,
 * and build() hands the builder's current values to the constructor. Equality, hash and string
 * form all derive from those two values. The Builder takes its own equality, hash and string form
 * from a freshly built instance.
 */
package de.galberex.anfe_ipcx.system_resources;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSystemResourceUsage implements PbToStoreConvertible {

    /**
     * Wraps both raw longs with PbLongUnsigned.valueOf before building; the two arguments are
     * never compared, so used may exceed total.
     */
    public static AnfeIpcxSystemResourceUsage newInstance(final long used, final long total) {
        return Builder.newInstance(
                PbLongUnsigned.valueOf(used),
                PbLongUnsigned.valueOf(total)
        ).build();
    }

    /**
     * Throws PbRestorationException naming the address when either field cannot be read back; see
     * Builder.restore.
     */
    public static AnfeIpcxSystemResourceUsage restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Both fields are taken from the builder at construction and never reassigned, so the values
     * seen by equals and hashCode stay fixed.
     */
    private final PbLongUnsigned used;
    private final PbLongUnsigned total;

    /**
     * Lazily cached hash where zero means not yet computed, so a hash that really works out to
     * zero is recomputed on every call.
     */
    private int hash;

    /**
     * Copies the builder's field references, so later setUsed or setTotal calls on the same
     * builder do not affect this instance.
     */
    public AnfeIpcxSystemResourceUsage(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.used = builder.used;
        this.total = builder.total;
    }

    public PbLongUnsigned getUsed() {
        return used;
    }

    public PbLongUnsigned getTotal() {
        return total;
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Each value is written as a plain long under its enum address; storeOptions is not
        // consulted.
        storeBuilder.setValueLong(Values.USED.getAddress(), used.longValue());
        storeBuilder.setValueLong(Values.TOTAL.getAddress(), total.longValue());
        return storeBuilder.build();
    }

    /**
     * Starts a builder seeded with this instance's values, for making a modified copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // With used hashing to a and total to b, the result is 31*(31+a)+b, that is 961+31a+b in
        // wrapping int arithmetic; for a=2 and b=3 that gives 1026.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + used.hashCode();
            result = prime * result + total.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AnfeIpcxSystemResourceUsage)) return false;
        final AnfeIpcxSystemResourceUsage other = (AnfeIpcxSystemResourceUsage) obj;
        // Early exit: only when both hashes are already cached as nonzero can a difference prove
        // inequality; otherwise the fields are compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) return false;
        if (!this.used.equals(other.used)) return false;
        if (!this.total.equals(other.total)) return false;
        return true;
    }

    @Override
    public String toString() {
        // Rendered through the store with the to-string options, so the text shows the same field
        // layout as the stored form.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable holder for the two values; setters reject null and return the builder for chaining.
     */
    public static final class Builder {

        public static Builder newInstance(
                final PbLongUnsigned used,
                final PbLongUnsigned total) {
            return new Builder(used, total);
        }

        public static Builder copyOf(final AnfeIpcxSystemResourceUsage source) {
            return new Builder(source);
        }

        /**
         * Reads "used" before "total", so when both are absent the exception names "used".
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            // store
            PbArguments.checkNotNull(store, "store");

            // value used
            final PbOptional<PbLongUnsigned> used = PbLongUnsigned.fromLong(
                    store.getValueLong(Values.USED.getAddress())
            );
            // Any absent result from the conversion is reported as a missing address.
            if (!used.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.USED.getAddress());
            }

            // value total
            final PbOptional<PbLongUnsigned> total = PbLongUnsigned.fromLong(
                    store.getValueLong(Values.TOTAL.getAddress())
            );
            if (!total.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.TOTAL.getAddress());
            }

            // builder
            return newInstance(
                    used.get(),
                    total.get()
            );
        }

        private PbLongUnsigned used;
        private PbLongUnsigned total;

        private Builder(final PbLongUnsigned used, final PbLongUnsigned total) {
            this.used = used;
            this.total = total;
        }

        private Builder(final AnfeIpcxSystemResourceUsage source) {
            PbArguments.checkNotNull(source, "source");
            this.used = source.used;
            this.total = source.total;
        }

        public PbLongUnsigned getUsed() {
            return used;
        }

        public Builder setUsed(final PbLongUnsigned used) {
            PbArguments.checkNotNull(used, "used");
            this.used = used;
            return this;
        }

        public PbLongUnsigned getTotal() {
            return total;
        }

        public Builder setTotal(final PbLongUnsigned total) {
            PbArguments.checkNotNull(total, "total");
            this.total = total;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, so one builder can yield
         * several differing instances if setters run between builds.
         */
        public AnfeIpcxSystemResourceUsage build() {
            return new AnfeIpcxSystemResourceUsage(this);
        }

        /**
         * Builds a snapshot and stores it, giving the same layout as the built object's store.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builders are equal and hash alike when their built values match; each call builds a
         * throwaway instance.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each stored field to its PbStore address; only the string passed in matters, not the
     * constant name.
     */
    private static enum Values implements PbStoreField {
        USED("used"),
        TOTAL("total");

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
