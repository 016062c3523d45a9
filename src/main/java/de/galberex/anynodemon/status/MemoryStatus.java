/*
 * Holds three optional memory readings (available, load, total) in final fields and converts them
 * to and from a PbStore, using the addresses held by the Values enum. A status is created through
 * Builder, either from scratch, by copying an existing status, or by restoring from a store.
 * Builder.restore and store() mirror each other: each handles only the fields that are present, so
 * an absent field stays absent across a round trip. The hash is computed on first use and cached,
 * and equals uses those cached hashes to reject mismatches early.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPercent;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MemoryStatus {

    /**
     * Every field of this instance is empty, because the private no-argument Builder constructor
     * sets each one to PbOptional.empty().
     */
    private static final MemoryStatus DEFAULT_INSTANCE = new MemoryStatus(Builder.newInstance());

    public static MemoryStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MemoryStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * None of these fields can be null: the builder starts them empty, and every setter
     * null-checks its argument.
     */
    private final PbOptional<PbLongUnsigned> available;
    private final PbOptional<PbPercent> load;
    private final PbOptional<PbLongUnsigned> total;

    /**
     * Lazily cached hash, where 0 means not yet computed; a status whose real hash is 0 is simply
     * recomputed on each call.
     */
    private int hash;

    private MemoryStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.available = builder.available;
        this.load = builder.load;
        this.total = builder.total;
    }

    public PbOptional<PbLongUnsigned> getAvailable() {
        return this.available;
    }

    public PbOptional<PbPercent> getLoad() {
        return this.load;
    }

    public PbOptional<PbLongUnsigned> getTotal() {
        return this.total;
    }

    /**
     * Only present fields are written, so a status with all fields empty yields an empty store;
     * load is stored as an int and the other two as longs.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.available.isPresent()) {
            storeBuilder.setValueLong(Values.AVAILABLE.getAddress(), this.available.get().longValue());
        }
        if (this.load.isPresent()) {
            storeBuilder.setValueInt(Values.LOAD.getAddress(), this.load.get().intValue());
        }
        if (this.total.isPresent()) {
            storeBuilder.setValueLong(Values.TOTAL.getAddress(), this.total.get().longValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.available.hashCode();
            result = prime * result + this.load.hashCode();
            result = prime * result + this.total.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MemoryStatus)) {
            return false;
        }
        final MemoryStatus other = (MemoryStatus) obj;
        // This shortcut applies only when both sides have already cached a non-zero hash and those
        // hashes differ; in every other case the code falls through to the field-by-field
        // comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.available.equals(other.available)) {
            return false;
        }
        if (!this.load.equals(other.load)) {
            return false;
        }
        if (!this.total.equals(other.total)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is the stored form, so absent fields do not appear in it.
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The new builder starts with the same PbOptional references as the source, so building it
         * again without changes gives a status equal to the source.
         */
        public static Builder copyOf(MemoryStatus source) {
            return new Builder(source);
        }

        /**
         * Each address is read and converted to a PbOptional, and a setter is called only when
         * that result is present; otherwise the field keeps the empty value set by newInstance().
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbLongUnsigned> available = PbLongUnsigned.fromLong(store.getValueLong(Values.AVAILABLE.getAddress()));
            if (available.isPresent()) {
                builder.setAvailable(available);
            }
            final PbOptional<PbPercent> load = PbPercent.fromInt(store.getValueInt(Values.LOAD.getAddress()));
            if (load.isPresent()) {
                builder.setLoad(load);
            }
            final PbOptional<PbLongUnsigned> total = PbLongUnsigned.fromLong(store.getValueLong(Values.TOTAL.getAddress()));
            if (total.isPresent()) {
                builder.setTotal(total);
            }
            return builder;
        }

        private PbOptional<PbLongUnsigned> available;
        private PbOptional<PbPercent> load;
        private PbOptional<PbLongUnsigned> total;

        private Builder() {
            this.available = PbOptional.empty();
            this.load = PbOptional.empty();
            this.total = PbOptional.empty();
        }

        private Builder(MemoryStatus source) {
            PbArguments.checkNotNull(source, "source");
            this.available = source.available;
            this.load = source.load;
            this.total = source.total;
        }

        public PbOptional<PbLongUnsigned> getAvailable() {
            return this.available;
        }

        public Builder setAvailable(PbOptional<PbLongUnsigned> available) {
            PbArguments.checkNotNull(available, "available");
            this.available = available;
            return this;
        }

        /**
         * This overload and the primitive one below wrap their value with PbOptional.of, so the
         * field becomes present; passing an empty PbOptional to the first overload is the way to
         * clear it.
         */
        public Builder setAvailable(PbLongUnsigned available) {
            return this.setAvailable(PbOptional.of(available));
        }

        public Builder setAvailable(long available) {
            return this.setAvailable(PbLongUnsigned.valueOf(available));
        }

        public PbOptional<PbPercent> getLoad() {
            return this.load;
        }

        public Builder setLoad(PbOptional<PbPercent> load) {
            PbArguments.checkNotNull(load, "load");
            this.load = load;
            return this;
        }

        public Builder setLoad(PbPercent load) {
            return this.setLoad(PbOptional.of(load));
        }

        /**
         * The int goes through PbPercent.valueOf, so whatever range rules that method applies also
         * apply here.
         */
        public Builder setLoad(int load) {
            return this.setLoad(PbPercent.valueOf(load));
        }

        public PbOptional<PbLongUnsigned> getTotal() {
            return this.total;
        }

        public Builder setTotal(PbOptional<PbLongUnsigned> total) {
            PbArguments.checkNotNull(total, "total");
            this.total = total;
            return this;
        }

        public Builder setTotal(PbLongUnsigned total) {
            return this.setTotal(PbOptional.of(total));
        }

        public Builder setTotal(long total) {
            return this.setTotal(PbLongUnsigned.valueOf(total));
        }

        /**
         * The builder stays usable after this call; each call creates a new status from the
         * builder's current values.
         */
        public MemoryStatus build() {
            return new MemoryStatus(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a snapshot on every call, so the hash is not cached here and follows any later
         * setter calls; it matches the built status's hash, which keeps it consistent with equals.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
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
            // Two builders are equal when their current values would build equal statuses,
            // regardless of how those values were set.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Links each field to the store address built from its lowercase name; store() and
     * Builder.restore both look up addresses through these constants.
     */
    private static enum Values implements PbStoreField {

        AVAILABLE("available"),
        LOAD("load"),
        TOTAL("total");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
