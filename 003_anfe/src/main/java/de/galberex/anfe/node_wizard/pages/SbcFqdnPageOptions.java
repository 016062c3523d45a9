package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable options class for the SBC FQDN parameters to be used in the {@link SbcFqdnPage}.
 * 
 * @see Builder
 */
public final class SbcFqdnPageOptions {

    /**
     * Built from a fresh builder, so the default instance has the empty FQDN and the match check
     * not ignored.
     */
    private static final SbcFqdnPageOptions DEFAULT_INSTANCE = new SbcFqdnPageOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     * 
     * @return a default instance
     */
    public static SbcFqdnPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from a {@link Store}.
     * 
     * @param store
     *            the data {@link Store}
     * @return an instance
     */
    public static SbcFqdnPageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    private final String sbcFqdn;

    private final boolean ignoreSbcFqdnMatch;

    /**
     * Creates an instance.
     * 
     * @param builder
     *            the builder
     */
    private SbcFqdnPageOptions(Builder builder) {
        super();
        Arguments.checkNotNull(builder, "builder");
        sbcFqdn = builder.sbcFqdn;
        ignoreSbcFqdnMatch = builder.ignoreSbcFqdnMatch;
    }

    /**
     * Gets {@link #sbcFqdn}.
     * 
     * @return the FQDN of the SBC local station
     */
    public String getSbcFqdn() {
        return sbcFqdn;
    }

    /**
     * Gets {@link #ignoreSbcFqdnMatch}.
     * 
     * @return whether the SBC FQDN match is ignored
     */
    public boolean isIgnoreSbcFqdnMatch() {
        return ignoreSbcFqdnMatch;
    }

    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        // Both values are always written, the empty FQDN included, so restoring the result
        // reproduces this instance exactly.
        storeBuilder.setValue(Values.SBC_FQDN.getAddress(), sbcFqdn);
        storeBuilder.setValueBool(Values.IGNORE_SBC_FQDN_MATCH.getAddress(), ignoreSbcFqdnMatch);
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
            // Field order matters: the FQDN goes in first and the flag second. For example, a
            // result of 31 times (31 + h) plus the flag's hash changes if the two are swapped.
            result = prime * result + sbcFqdn.hashCode();
            result = prime * result + Booleans.hashCode(ignoreSbcFqdnMatch);
            hash = result;
        }
        return result;
    }

    private int hash;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SbcFqdnPageOptions)) {
            return false;
        }

        final SbcFqdnPageOptions other = (SbcFqdnPageOptions) obj;

        // The shortcut compares cached hashes only when both sides have already computed them.
        // Differing cached values prove inequality without comparing fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!sbcFqdn.equals(other.sbcFqdn)) {
            return false;
        }
        if (ignoreSbcFqdnMatch != other.ignoreSbcFqdnMatch) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    private enum Values implements StoreField {
        SBC_FQDN("sbcFqdn"),
        IGNORE_SBC_FQDN_MATCH("ignoreSbcFqdnMatch");
        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {

        /**
         * Creates an instance.
         * 
         * @return an instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Restores an instance from {@code source}.
         * 
         * @param source
         *            the source instance
         * @return an instance
         */
        public static Builder copyOf(SbcFqdnPageOptions source) {
            return new Builder(source);
        }

        /**
         * Restores an instance from {@code store}.
         * 
         * @param store
         *            the data {@link Store}
         * @return an instance
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Each value is restored independently; a missing entry keeps that field's default, so
            // a partial store still builds.
            final Optional<String> sbcFqdn = store.getValue(Values.SBC_FQDN.getAddress());
            if (sbcFqdn.isPresent()) {
                builder.setSbcFqdn(sbcFqdn.get());
            }
            // A missing or unreadable flag stays false, meaning the FQDN match is checked.
            final Optional<Boolean> ignoreSbcFqdnMatch = store.getValueBool(Values.IGNORE_SBC_FQDN_MATCH.getAddress());
            if (ignoreSbcFqdnMatch.isPresent()) {
                builder.setIgnoreSbcFqdnMatch(ignoreSbcFqdnMatch.get());
            }
            return builder;
        }

        private String sbcFqdn;

        private boolean ignoreSbcFqdnMatch;

        /**
         * Creates an instance.
         */
        private Builder() {
            super();
            // Starts as the empty string, not null; string methods on the instance rely on this
            // never being null.
            sbcFqdn = "";
            ignoreSbcFqdnMatch = false;
        }

        /**
         * Creates an instance from {@code source}.
         * 
         * @param source
         *            the source
         */
        private Builder(SbcFqdnPageOptions source) {
            super();
            Arguments.checkNotNull(source, "source");
            sbcFqdn = source.sbcFqdn;
            ignoreSbcFqdnMatch = source.ignoreSbcFqdnMatch;
        }

        /**
         * Gets {@link #sbcFqdn}.
         * 
         * @return the FQDN of the SBC local station
         */
        public String getSbcFqdn() {
            return sbcFqdn;
        }

        /**
         * Sets {@link #sbcFqdn}.
         * 
         * @param sbcFqdn
         *            the FQDN of the SBC local station
         * @return the builder
         */
        public Builder setSbcFqdn(String sbcFqdn) {
            // The value is not checked for FQDN syntax here; only null is rejected.
            Arguments.checkNotNull(sbcFqdn, "sbcFqdn");
            this.sbcFqdn = sbcFqdn;
            return this;
        }

        /**
         * Gets {@link #ignoreSbcFqdnMatch}.
         * 
         * @return whether the SBC FQDN match is ignored
         */
        public boolean isIgnoreSbcFqdnMatch() {
            return ignoreSbcFqdnMatch;
        }

        /**
         * Sets {@link #ignoreSbcFqdnMatch}.
         * 
         * @param ignoreSbcFqdnMatch
         *            whether the SBC FQDN match is ignored
         * @return the builder
         */
        public Builder setIgnoreSbcFqdnMatch(boolean ignoreSbcFqdnMatch) {
            this.ignoreSbcFqdnMatch = ignoreSbcFqdnMatch;
            return this;
        }

        /**
         * Builds the actual instance.
         * 
         * @return the instance
         */
        public SbcFqdnPageOptions build() {
            return new SbcFqdnPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds on each call, so the hash changes after any setter call on this builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SbcFqdnPageOptions.Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when what they would build is equal, not when they are the
            // same object.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}
