/*
 * Holds four optional settings: a trunk string, a first and a last extension string, and a
 * zero-extend flag. It converts them to and from a PbStore keyed by the addresses in the Values
 * enum. Beans are made through a Builder, which starts with every field empty, copies an existing
 * bean, or is filled from a store. store() and restore(PbStore) mirror each other: store writes
 * only present fields, and restore sets only the fields it finds. Equality and the cached hash
 * cover the same four optionals.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTelMatchExtensionRange {
    /**
     * Shared bean built from a fresh Builder, so all four fields are empty and storing it writes
     * no values.
     */
    private static final AnfeIpcxTelMatchExtensionRange DEFAULT_INSTANCE = new AnfeIpcxTelMatchExtensionRange(
            Builder.newInstance());

    private final PbOptional<String> trunk;
    private final PbOptional<String> firstExtension;
    private final PbOptional<String> lastExtension;
    private final PbOptional<Boolean> zeroExtend;

    /**
     * Lazily cached hashCode, where 0 means not yet computed, so a bean whose computed hash
     * happens to be 0 recomputes it on every call. The other fields are final, so a recomputation
     * yields the same number.
     */
    private int hash;

    public static AnfeIpcxTelMatchExtensionRange getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxTelMatchExtensionRange restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's current optional references, so later setter calls on the same builder
     * replace the builder's fields but leave this bean unchanged.
     */
    public AnfeIpcxTelMatchExtensionRange(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.trunk = builder.trunk;
        this.firstExtension = builder.firstExtension;
        this.lastExtension = builder.lastExtension;
        this.zeroExtend = builder.zeroExtend;
    }

    public PbOptional<String> getTrunk() {
        return trunk;
    }

    public PbOptional<String> getFirstExtension() {
        return firstExtension;
    }

    public PbOptional<String> getLastExtension() {
        return lastExtension;
    }

    public PbOptional<Boolean> getZeroExtend() {
        return zeroExtend;
    }

    /**
     * Writes each present field under its Values address and skips empty ones, so the store holds
     * between zero and four entries. The flag goes through setValueBool and the strings through
     * setValue, matching the getValueBool and getValue calls that Builder.restore uses to read
     * them back.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.trunk.isPresent()) {
            storeBuilder.setValue(Values.TRUNK.getAddress(), this.trunk.get());
        }

        if (this.firstExtension.isPresent()) {
            storeBuilder.setValue(Values.FIRST_EXTENSION.getAddress(), this.firstExtension.get());
        }

        if (this.lastExtension.isPresent()) {
            storeBuilder.setValue(Values.LAST_EXTENSION.getAddress(), this.lastExtension.get());
        }

        if (this.zeroExtend.isPresent()) {
            storeBuilder.setValueBool(Values.ZERO_EXTEND.getAddress(), this.zeroExtend.get());
        }

        return storeBuilder.build();
    }

    /** Returns a builder using this bean as a template. */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Combines the four field hashes in declaration order with multiplier 31, starting from 1.
        // With all four field hashes equal to 0, the result is 31*31*31*31 = 923521.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.trunk.hashCode();
            result = prime * result + this.firstExtension.hashCode();
            result = prime * result + this.lastExtension.hashCode();
            result = prime * result + this.zeroExtend.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTelMatchExtensionRange)) {
            return false;
        }
        AnfeIpcxTelMatchExtensionRange other = (AnfeIpcxTelMatchExtensionRange) obj;
        // Cached hashes are compared only when both sides have already computed one. Differing
        // hashes prove inequality, while equal or uncomputed hashes fall through to the
        // field-by-field comparison.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.trunk.equals(other.trunk))
            return false;
        if (!this.firstExtension.equals(other.firstExtension))
            return false;
        if (!this.lastExtension.equals(other.lastExtension))
            return false;
        if (!this.zeroExtend.equals(other.zeroExtend))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Builds a new PbStore on every call, so the text shows the present fields under their
        // store addresses.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxTelMatchExtensionRange source) {
            return new Builder(source);
        }

        /**
         * Reads each field with the getter that matches how store() wrote it, and calls the setter
         * only when a value is present. Fields missing from the store stay empty, as the
         * no-argument constructor left them.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            PbOptional<String> trunk = store.getValue(Values.TRUNK.getAddress());
            if (trunk.isPresent()) {
                builder.setTrunk(trunk.get());
            }

            PbOptional<String> firstExtension = store.getValue(Values.FIRST_EXTENSION.getAddress());
            if (firstExtension.isPresent()) {
                builder.setFirstExtension(firstExtension.get());
            }

            PbOptional<String> lastExtension = store.getValue(Values.LAST_EXTENSION.getAddress());
            if (lastExtension.isPresent()) {
                builder.setLastExtension(lastExtension.get());
            }

            PbOptional<Boolean> zeroExtend = store.getValueBool(Values.ZERO_EXTEND.getAddress());
            if (zeroExtend.isPresent()) {
                builder.setZeroExtend(zeroExtend.get());
            }

            return builder;
        }

        private PbOptional<String> trunk;
        private PbOptional<String> firstExtension;
        private PbOptional<String> lastExtension;
        private PbOptional<Boolean> zeroExtend;

        private Builder() {
            this.trunk = PbOptional.empty();
            this.firstExtension = PbOptional.empty();
            this.lastExtension = PbOptional.empty();
            this.zeroExtend = PbOptional.empty();
        }

        /**
         * Takes the source's optional references as they are. Since the bean's fields are final,
         * changing this builder never alters the source.
         */
        private Builder(AnfeIpcxTelMatchExtensionRange source) {
            PbArguments.checkNotNull(source, "source");

            this.trunk = source.trunk;
            this.firstExtension = source.firstExtension;
            this.lastExtension = source.lastExtension;
            this.zeroExtend = source.zeroExtend;
        }

        public PbOptional<String> getTrunk() {
            return trunk;
        }

        /**
         * The PbOptional overload is the one that assigns. Passing an empty optional clears the
         * field, which the plain-value overload cannot do. Each setter returns this builder so
         * calls can be chained.
         */
        public Builder setTrunk(PbOptional<String> trunk) {
            PbArguments.checkNotNull(trunk, "trunk");
            this.trunk = trunk;
            return this;
        }

        public Builder setTrunk(String trunk) {
            return setTrunk(PbOptional.of(trunk));
        }

        public PbOptional<String> getFirstExtension() {
            return firstExtension;
        }

        public Builder setFirstExtension(PbOptional<String> firstExtension) {
            PbArguments.checkNotNull(firstExtension, "firstExtension");
            this.firstExtension = firstExtension;
            return this;
        }

        public Builder setFirstExtension(String firstExtension) {
            return setFirstExtension(PbOptional.of(firstExtension));
        }

        public PbOptional<String> getLastExtension() {
            return lastExtension;
        }

        public Builder setLastExtension(PbOptional<String> lastExtension) {
            PbArguments.checkNotNull(lastExtension, "lastExtension");
            this.lastExtension = lastExtension;
            return this;
        }

        public Builder setLastExtension(String lastExtension) {
            return setLastExtension(PbOptional.of(lastExtension));
        }

        public PbOptional<Boolean> getZeroExtend() {
            return zeroExtend;
        }

        public Builder setZeroExtend(PbOptional<Boolean> zeroExtend) {
            PbArguments.checkNotNull(zeroExtend, "zeroExtend");
            this.zeroExtend = zeroExtend;
            return this;
        }

        public Builder setZeroExtend(Boolean zeroExtend) {
            return setZeroExtend(PbOptional.of(zeroExtend));
        }

        public AnfeIpcxTelMatchExtensionRange build() {
            return new AnfeIpcxTelMatchExtensionRange(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builder hash and equality go through build(), so two builders match exactly when the
         * beans they would build do. Each call allocates a new bean, so no hash is cached across
         * calls.
         */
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * The address strings are the keys under which store() writes and restore() reads each field.
     * Changing one means a store written with the old key no longer fills that field on restore.
     */
    private static enum Values implements PbStoreField {
        TRUNK("trunk"),
        FIRST_EXTENSION("firstExtension"),
        LAST_EXTENSION("lastExtension"),
        ZERO_EXTEND("zeroExtend");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
