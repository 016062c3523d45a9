/*
 * Holds an immutable inclusive range of digit-string extensions, from first to last, together with
 * a trunk string and a zero-extend flag, and converts it to and from a PbStore as four scalar
 * values. The nested Builder starts from empty strings and false, accepts any non-null strings,
 * and copies its fields into the instance on build. No validity check runs there, so callers test
 * isValid, which looks only at the two extensions and ignores the trunk and flag. The Builder's
 * hashCode, equals and toString delegate to a freshly built instance.
 */
package de.galberex.xzwo.tel.match;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This class implements an inclusive (closed) extension range with trunk.
 * <p>
 * An instance of this class is immutable. To create an instance, either use the {@linkplain Builder Builder}, get the
 * {@linkplain #getDefaultInstance() default instance}, or use {@linkplain #restore(PbStore) restore(PbStore)}.
 * </p>
 */
public final class TelMatchExtensionRange {

    /**
     * Built from an untouched builder, with all three strings empty and zeroExtend false, so this
     * instance's isValid() returns false.
     */
    private static final TelMatchExtensionRange DEFAULT_INSTANCE = new TelMatchExtensionRange(Builder.newInstance());

    /**
     * Keys for the four scalars. store and Builder.restore use the same constants, so renaming an
     * address changes the stored format on both sides.
     */
    private enum Values implements PbStoreField {

        TRUNK("trunk"),
        FIRST_EXTENSION("firstExtension"),
        LAST_EXTENSION("lastExtension"),
        ZERO_EXTEND("zeroExtend");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private final String trunk;
    private final String firstExtension;
    private final String lastExtension;
    private final boolean zeroExtend;

    /**
     * Lazily cached hashCode; 0 means not yet computed.
     */
    private int hash;

    public static TelMatchExtensionRange getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelMatchExtensionRange restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Accepts a pair only when both are non-empty all-digit strings and the first does not come
     * after the last. Equal lengths compare lexicographically, which matches numeric order for
     * digits: "10".."99" passes and "50".."49" fails. A longer first fails, as in "100".."99". A
     * shorter first passes unless the last starts with 0: "5".."12" passes and "5".."012" fails.
     */
    public static boolean isValid(final String firstExtension, final String lastExtension) {
        checkNotNull(firstExtension, "firstExtension");
        checkNotNull(lastExtension, "lastExtension");
        if (!firstExtension.isEmpty() && !lastExtension.isEmpty() && hasDigitsOnly(firstExtension)
                && hasDigitsOnly(lastExtension)) {
            if (firstExtension.length() > lastExtension.length()) {
                return false;
            }
            if (firstExtension.length() == lastExtension.length()) {
                if (firstExtension.compareTo(lastExtension) > 0) {
                    return false;
                }
            } else if (lastExtension.startsWith("0")) {
                // a longer last extension must not have a leading zero
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks each char against the ASCII range '0'..'9', so other Unicode digits are rejected. An
     * empty string passes, which is why isValid tests emptiness separately.
     */
    public static boolean hasDigitsOnly(final String str) {
        checkNotNull(str, "str");
        for (int i = 0; i < str.length(); ++i) {
            final char c = str.charAt(i);
            if ((c < '0') || (c > '9')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the builder fields as they are. The strings are non-null because the builder defaults
     * and setters never allow null, and equals and hashCode rely on that.
     */
    private TelMatchExtensionRange(final Builder builder) {
        checkNotNull(builder, "builder");
        this.trunk = builder.trunk;
        this.firstExtension = builder.firstExtension;
        this.lastExtension = builder.lastExtension;
        this.zeroExtend = builder.zeroExtend;
    }

    public String getTrunk() {
        return this.trunk;
    }

    public String getFirstExtension() {
        return this.firstExtension;
    }

    public String getLastExtension() {
        return this.lastExtension;
    }

    public boolean isZeroExtend() {
        return this.zeroExtend;
    }

    public boolean isValid() {
        return isValid(this.firstExtension, this.lastExtension);
    }

    /**
     * Writes all four entries, including empty strings and a false flag. The flag goes through
     * setValueBool, so restore must read it with getValueBool.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TRUNK.getAddress(), this.trunk);
        storeBuilder.setValue(Values.FIRST_EXTENSION.getAddress(), this.firstExtension);
        storeBuilder.setValue(Values.LAST_EXTENSION.getAddress(), this.lastExtension);
        storeBuilder.setValueBool(Values.ZERO_EXTEND.getAddress(), this.zeroExtend);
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
            result = (prime * result) + this.trunk.hashCode();
            result = (prime * result) + this.firstExtension.hashCode();
            result = (prime * result) + this.lastExtension.hashCode();
            // Uses the same constants as Boolean.hashCode for true and false.
            result = (prime * result) + (this.zeroExtend ? 1231 : 1237);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelMatchExtensionRange)) {
            return false;
        }
        final TelMatchExtensionRange other = (TelMatchExtensionRange) obj;
        // Cached hashes that differ prove inequality; when either hash is still 0, the fields are
        // compared directly.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.trunk.equals(other.trunk)) {
            return false;
        }
        if (!this.firstExtension.equals(other.firstExtension)) {
            return false;
        }
        if (!this.lastExtension.equals(other.lastExtension)) {
            return false;
        }
        if (this.zeroExtend != other.zeroExtend) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelMatchExtensionRange source) {
            return new Builder(source);
        }

        /**
         * Applies each value only if it is present and otherwise keeps the builder default, so a
         * store without "zeroExtend" yields false and one without extensions yields empty strings.
         * Nothing is validated here, so the result may fail isValid.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<String> trunk = store.getValue(Values.TRUNK.getAddress());
            if (trunk.isPresent()) {
                builder.setTrunk(trunk.get());
            }
            final PbOptional<String> firstExtension = store.getValue(Values.FIRST_EXTENSION.getAddress());
            if (firstExtension.isPresent()) {
                builder.setFirstExtension(firstExtension.get());
            }
            final PbOptional<String> lastExtension = store.getValue(Values.LAST_EXTENSION.getAddress());
            if (lastExtension.isPresent()) {
                builder.setLastExtension(lastExtension.get());
            }
            final PbOptional<Boolean> zeroExtend = store.getValueBool(Values.ZERO_EXTEND.getAddress());
            if (zeroExtend.isPresent()) {
                builder.setZeroExtend(zeroExtend.get());
            }
            return builder;
        }

        /**
         * Defaults for a new builder and for any key that restore does not find.
         */
        private String trunk = "";
        private String firstExtension = "";
        private String lastExtension = "";
        private boolean zeroExtend;

        private Builder() {
        }

        private Builder(final TelMatchExtensionRange source) {
            checkNotNull(source, "source");
            this.trunk = source.trunk;
            this.firstExtension = source.firstExtension;
            this.lastExtension = source.lastExtension;
            this.zeroExtend = source.zeroExtend;
        }

        public String getTrunk() {
            return this.trunk;
        }

        public Builder setTrunk(final String trunk) {
            checkNotNull(trunk, "trunk");
            this.trunk = trunk;
            return this;
        }

        public String getFirstExtension() {
            return this.firstExtension;
        }

        public Builder setFirstExtension(final String firstExtension) {
            checkNotNull(firstExtension, "firstExtension");
            this.firstExtension = firstExtension;
            return this;
        }

        public String getLastExtension() {
            return this.lastExtension;
        }

        public Builder setLastExtension(final String lastExtension) {
            checkNotNull(lastExtension, "lastExtension");
            this.lastExtension = lastExtension;
            return this;
        }

        public boolean isZeroExtend() {
            return this.zeroExtend;
        }

        public Builder setZeroExtend(final boolean zeroExtend) {
            this.zeroExtend = zeroExtend;
            return this;
        }

        /**
         * Checks the builder's current extensions without building, using the same static rule as
         * the instance method.
         */
        public boolean isValid() {
            return TelMatchExtensionRange.isValid(this.firstExtension, this.lastExtension);
        }

        public TelMatchExtensionRange build() {
            return new TelMatchExtensionRange(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds an instance on each call, so the hash follows the builder's current state; a
         * builder changed while held in a hash-based collection is lost there.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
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
