/*
 * Represents one disk's usage as an immutable value that round-trips through a PbStore. Builder
 * collects values, build() fixes them, and store() writes each present one under its Values
 * address. Builder.restore reads them back through the conversions of PbLongUnsigned and
 * PbPercent, so an entry those conversions reject comes back empty. Equality, hashing and toString
 * all work on the four field values, and newBuilder seeds a Builder from an instance for changed
 * copies.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPercent;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable snapshot of one disk: optional available and total counts, an optional load
 * percentage, and a path that is never null.
 */
public final class DiskStatus {
    /**
     * These texts are the keys shared by store() and restore(); changing one leaves Stores written
     * under the old text restoring without that field.
     */
    private enum Values implements PbStoreField {
        AVAILABLE("available"),
        LOAD("load"),
        TOTAL("total"),
        PATH("path");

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
     * Shared instance with all optional values empty and path set to "".
     */
    private static final DiskStatus DEFAULT_INSTANCE = new DiskStatus(Builder.newInstance());

    public static DiskStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(store).build(); a null store is rejected by the check in
     * Builder.restore.
     */
    public static DiskStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbLongUnsigned> available;
    private final PbOptional<PbPercent> load;
    private final PbOptional<PbLongUnsigned> total;
    private final String path;
    /**
     * Lazily cached hash code; 0 means not yet computed, so a real hash of 0 is recomputed on each
     * call.
     */
    private int hash;

    /**
     * The constructor is private, so path is always a value that passed Builder.setPath or the ""
     * default.
     */
    private DiskStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        available = builder.available;
        load = builder.load;
        total = builder.total;
        path = builder.path;
    }

    public PbOptional<PbLongUnsigned> getAvailable() {
        return available;
    }

    public PbOptional<PbPercent> getLoad() {
        return load;
    }

    public PbOptional<PbLongUnsigned> getTotal() {
        return total;
    }

    public String getPath() {
        return path;
    }

    /**
     * Available and total are written as longs and load as an int. Each is written only when
     * present, while path is always written, even when "".
     */
    public PbStore store() {
        // Example: available 100, no load, total 200 and path "/data" give a Store with available,
        // total and path; restoring it yields an equal disk, provided the conversions accept 100
        // and 200.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (available.isPresent()) {
            storeBuilder.setValueLong(Values.AVAILABLE.getAddress(), available.get().longValue());
        }
        if (load.isPresent()) {
            storeBuilder.setValueInt(Values.LOAD.getAddress(), load.get().intValue());
        }
        if (total.isPresent()) {
            storeBuilder.setValueLong(Values.TOTAL.getAddress(), total.get().longValue());
        }
        // Path is written last, after the optional values.
        storeBuilder.setValue(Values.PATH.getAddress(), path);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, each step multiplying by 31; a
        // concurrent recomputation only stores the same value again.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + available.hashCode();
            result = prime * result + load.hashCode();
            result = prime * result + total.hashCode();
            // path may be hashed directly because the constructor only takes it from a Builder,
            // whose setter rejects null.
            result = prime * result + path.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DiskStatus)) {
            return false;
        }
        final DiskStatus other = (DiskStatus) obj;
        // Shortcut only when both hashes are cached, since 0 means not yet computed.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // Comparison runs in field order and stops at the first difference.
        if (!available.equals(other.available)) {
            return false;
        }
        if (!load.equals(other.load)) {
            return false;
        }
        if (!total.equals(other.total)) {
            return false;
        }
        if (!path.equals(other.path)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a new Store on each call, so the text lists only the present numbers plus the
        // path.
        return store().toString();
    }

    /**
     * Mutable counterpart used to create instances and, through copyOf, to derive changed copies;
     * setters return this for chaining.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(DiskStatus source) {
            return new Builder(source);
        }

        /**
         * Numeric entries that are missing or that do not convert to Count64 or Percent stay
         * empty. A missing path stays "".
         */
        public static Builder restore(final PbStore store) {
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

            // Path is read as plain text without conversion; a missing entry keeps the "" default,
            // so a restored disk never holds a null path.
            final PbOptional<String> path = store.getValue(Values.PATH.getAddress());
            if (path.isPresent()) {
                builder.setPath(path.get());
            }
            return builder;
        }

        /**
         * Numeric fields start empty rather than null, so DiskStatus can call hashCode and equals
         * on them without checks.
         */
        private PbOptional<PbLongUnsigned> available = PbOptional.empty();
        private PbOptional<PbPercent> load = PbOptional.empty();
        private PbOptional<PbLongUnsigned> total = PbOptional.empty();
        /**
         * Starts as the empty string rather than null, so equals and hashCode can dereference path
         * without a check.
         */
        private String path = "";

        private Builder() {
            super();
        }

        /**
         * Copies all four fields from an existing instance, so only the values later set differ
         * from the source.
         */
        private Builder(DiskStatus source) {
            PbArguments.checkNotNull(source, "source");
            available = source.available;
            load = source.load;
            total = source.total;
            path = source.path;
        }

        public PbOptional<PbLongUnsigned> getAvailable() {
            return available;
        }

        /**
         * An empty optional clears the value, and store() then omits the available entry.
         */
        public Builder setAvailable(PbOptional<PbLongUnsigned> available) {
            PbArguments.checkNotNull(available, "available");
            this.available = available;
            return this;
        }

        public Builder setAvailable(PbLongUnsigned available) {
            return setAvailable(PbOptional.of(available));
        }

        /**
         * The conversion to Count64 decides which long values are accepted.
         */
        public Builder setAvailable(long available) {
            return setAvailable(PbLongUnsigned.valueOf(available));
        }

        public PbOptional<PbPercent> getLoad() {
            return load;
        }

        public Builder setLoad(PbOptional<PbPercent> load) {
            PbArguments.checkNotNull(load, "load");
            this.load = load;
            return this;
        }

        public Builder setLoad(PbPercent load) {
            return setLoad(PbOptional.of(load));
        }

        /**
         * The conversion to Percent decides which int values are accepted.
         */
        public Builder setLoad(int load) {
            return setLoad(PbPercent.valueOf(load));
        }

        public PbOptional<PbLongUnsigned> getTotal() {
            return total;
        }

        public Builder setTotal(PbOptional<PbLongUnsigned> total) {
            PbArguments.checkNotNull(total, "total");
            this.total = total;
            return this;
        }

        public Builder setTotal(PbLongUnsigned total) {
            return setTotal(PbOptional.of(total));
        }

        /**
         * Like setAvailable(long), the conversion to PbLongUnsigned decides which long values are
         * accepted.
         */
        public Builder setTotal(long total) {
            return setTotal(PbLongUnsigned.valueOf(total));
        }

        public String getPath() {
            return path;
        }

        /**
         * Rejecting null here is what lets hashCode and equals dereference path directly.
         */
        public Builder setPath(String path) {
            PbArguments.checkNotNull(path, "path");
            this.path = path;
            return this;
        }

        /**
         * Path defaults to "", so a disk built without setPath can still be stored and compared.
         */
        public DiskStatus build() {
            return new DiskStatus(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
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
            // Builders compare by the values they would build, so two builders with equal fields
            // are equal; each call builds two new instances.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
