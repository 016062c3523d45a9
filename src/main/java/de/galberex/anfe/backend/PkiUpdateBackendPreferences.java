package de.galberex.anfe.backend;

import de.galberex.anfe.pki_update.PkiUpdateReadAgreement;
import de.galberex.anfe.pki_update.PkiUpdateServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Preferences selected by the user for the PKI update backend service.
 */
public final class PkiUpdateBackendPreferences {

    /**
     * Default has neither an agreement nor a decision time.
     */
    private static final PkiUpdateBackendPreferences DEFAULT_INSTANCE = //
        new PkiUpdateBackendPreferences(PkiUpdateBackendPreferences.Builder.newInstance());

    /**
     * Empty means the user has not decided; agreement and decision time are set independently, so
     * either may be present without the other.
     */
    private final PbOptional<PkiUpdateReadAgreement> agreement;

    private final PbOptional<DateTime> dateTimeOfDecision;

    /**
     * Cached hash; zero means not yet computed.
     */
    private int hash;

    /**
     * Returns the default PKI update backend preferences.
     *
     * @return PKI update backend preferences.
     */
    public static PkiUpdateBackendPreferences getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores PKI update backend preferences from specified store.
     *
     * @param store
     *            PKI update backend preferences store
     *
     * @return PKI update backend preferences
     */
    public static PkiUpdateBackendPreferences restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates PKI update backend preferences from specified PKI update service options.
     *
     * @param options
     *            PKI update service options
     *
     * @return PKI update backend preferences
     */
    public static PkiUpdateBackendPreferences fromServiceOptions(final PkiUpdateServiceOptions options) {
        return Builder.fromServiceOptions(options).build();
    }

    private PkiUpdateBackendPreferences(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        agreement = builder.agreement;
        dateTimeOfDecision = builder.dateTimeOfDecision;
    }

    /**
     * Returns the PKI update read agreement that was accepted or denied by the user.
     *
     * @return PKI update read agreement accepted or denied by the user
     */
    public PbOptional<PkiUpdateReadAgreement> getAgreement() {
        return agreement;
    }

    /**
     * Returns the date and time when the user has made a decision (accepted or denied) about the agreement.
     *
     * @return date and time when the user has made a decision about the agreement
     */
    public PbOptional<DateTime> getDateTimeOfDecision() {
        return dateTimeOfDecision;
    }

    /**
     * Returns the PKI update backend preferences as store.
     *
     * @return PKI update backend preferences store
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Absent values are not written at all, so a restored store leaves them empty rather than
        // storing a placeholder.
        if (agreement.isPresent()) {
            // The value is stored as its string form and must round-trip through
            // PkiUpdateReadAgreement.fromString in restore.
            storeBuilder.setValue(Values.AGREEMENT.getAddress(), agreement.get().toString());
        }
        if (dateTimeOfDecision.isPresent()) {
            // Stored as text; restore parses it back with PbDateTime.fromString, so the two
            // formats must agree.
            storeBuilder.setValue(Values.DATE_TIME_OF_DECISION.getAddress(), dateTimeOfDecision.get().toString());
        }
        return storeBuilder.build();
    }

    /**
     * Applies the preferences to the specified PKI update service options.
     *
     * @param options
     *            PKI update service options
     *
     * @return updated PKI update service options
     */
    public PkiUpdateServiceOptions applyTo(final PkiUpdateServiceOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    /**
     * Applies the preferences to the specified PKI update service options builder.
     *
     * @param builder
     *            PKI update service options builder
     *
     * @return updated PKI update service options builder
     */
    public PkiUpdateServiceOptions.Builder applyTo(final PkiUpdateServiceOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // Both values are always written, including empty ones, so applying these preferences
        // clears an agreement or decision time the options had before.
        return builder.setAgreement(agreement).setDateTimeOfDecision(dateTimeOfDecision);
    }

    /**
     * Returns a PKI update backend preferences builder whose state is copied from these PKI update backend
     * preferences.
     *
     * @return PKI update backend preferences builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + agreement.hashCode();
            result = prime * result + dateTimeOfDecision.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PkiUpdateBackendPreferences)) {
            return false;
        }
        final PkiUpdateBackendPreferences other = (PkiUpdateBackendPreferences) obj;
        // Differing cached hashes prove inequality; equal or uncached hashes fall through to field
        // comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!agreement.equals(other.agreement)) {
            return false;
        }
        if (!dateTimeOfDecision.equals(other.dateTimeOfDecision)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of the PKI update backend preferences.
     *
     * @return string representation of the PKI update backend preferences
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builds PKI update backend preferences.
     */
    public static final class Builder {

        /**
         * Returns an empty PKI update backend preferences builder.
         *
         * @return PKI update backend preferences builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a builder whose state is copied from the specified PKI update backend preferences.
         *
         * @param source
         *            PKI update backend preferences to copy from
         *
         * @return PKI update backend preferences builder
         */
        public static Builder copyOf(final PkiUpdateBackendPreferences source) {
            return new Builder(source);
        }

        /**
         * Returns a builder restored from the specified PKI update backend preferences store.
         *
         * @param store
         *            PKI update backend preferences store
         *
         * @return PKI update backend preferences builder
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // A missing or unparsable value yields an empty optional, which is skipped and leaves
            // the default empty value.
            final PbOptional<PkiUpdateReadAgreement> agreement = PkiUpdateReadAgreement.fromString(store.getValue(Values.AGREEMENT.getAddress()));
            if (agreement.isPresent()) {
                builder.setAgreement(agreement);
            }
            // Same as above: an unreadable date is treated as absent instead of failing the
            // restore.
            final PbOptional<DateTime> dateTimeOfDecision = DateTime.fromString(store.getValue(Values.DATE_TIME_OF_DECISION.getAddress()));
            if (dateTimeOfDecision.isPresent()) {
                builder.setDateTimeOfDecision(dateTimeOfDecision);
            }
            return builder;
        }

        /**
         * Creates a PKI update backend preferences builder from the specified PKI update service options.
         *
         * @param options
         *            PKI update service options
         *
         * @return PKI update backend preferences builder
         */
        public static Builder fromServiceOptions(final PkiUpdateServiceOptions options) {
            PbArguments.checkNotNull(options, "options");
            final Builder builder = newInstance();
            // Empty optionals from the options are copied as-is, keeping "no decision" distinct
            // from a decision.
            builder.setAgreement(options.getAgreement()) //
                .setDateTimeOfDecision(options.getDateTimeOfDecision());
            return builder;
        }

        private PbOptional<PkiUpdateReadAgreement> agreement;

        private PbOptional<DateTime> dateTimeOfDecision;

        private Builder() {
            agreement = PbOptional.empty();
            dateTimeOfDecision = PbOptional.empty();
        }

        private Builder(final PkiUpdateBackendPreferences source) {
            PbArguments.checkNotNull(source, "source");
            agreement = source.agreement;
            dateTimeOfDecision = source.dateTimeOfDecision;
        }

        /**
         * Returns the PKI update read agreement that was accepted or denied by the user.
         *
         * @return PKI update read agreement accepted or denied by the user
         */
        public PbOptional<PkiUpdateReadAgreement> getAgreement() {
            return agreement;
        }

        /**
         * Sets the PKI update read agreement that was accepted or denied by the user.
         *
         * @param agreement
         *            PKI update read agreement accepted or denied by the user
         *
         * @return updated PKI update backend preferences builder
         */
        public Builder setAgreement(final PbOptional<PkiUpdateReadAgreement> agreement) {
            PbArguments.checkNotNull(agreement, "agreement");
            this.agreement = agreement;
            return this;
        }

        /**
         * Sets the PKI update read agreement that was accepted or denied by the user.
         *
         * @param agreement
         *            PKI update read agreement accepted or denied by the user
         *
         * @return updated PKI update backend preferences builder
         */
        public Builder setAgreement(final PkiUpdateReadAgreement agreement) {
            // Wraps the value; whether a null argument is accepted depends on PbOptional.of.
            return setAgreement(PbOptional.of(agreement));
        }

        /**
         * Returns the date and time when the user has made a decision about the agreement.
         *
         * @return date and time when the user has made a decision about the agreement
         */
        public PbOptional<DateTime> getDateTimeOfDecision() {
            return dateTimeOfDecision;
        }

        /**
         * Sets the date and time when the user has made a decision about the agreement.
         *
         * @param dateTimeOfDecision
         *            date and time when the user has made a decision about the agreement
         *
         * @return updated PKI update backend preferences builder
         */
        public Builder setDateTimeOfDecision(final PbOptional<DateTime> dateTimeOfDecision) {
            PbArguments.checkNotNull(dateTimeOfDecision, "dateTimeOfDecision");
            this.dateTimeOfDecision = dateTimeOfDecision;
            return this;
        }

        /**
         * Sets the date and time when the user has made a decision about the agreement.
         *
         * @param dateTimeOfDecision
         *            date and time when the user has made a decision about the agreement
         *
         * @return updated PKI update backend preferences builder
         */
        public Builder setDateTimeOfDecision(final DateTime dateTimeOfDecision) {
            return setDateTimeOfDecision(PbOptional.of(dateTimeOfDecision));
        }

        /**
         * Builds a new PKI update backend preferences instance from the state of this builder.
         *
         * @return PKI update backend preferences
         */
        public PkiUpdateBackendPreferences build() {
            return new PkiUpdateBackendPreferences(this);
        }

        /**
         * Returns the PKI update backend preferences as store.
         *
         * @return PKI update backend preferences store
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builders compare and hash by the instance they would build, so two builders with equal
         * state are equal; the result changes as the builder is modified, so a builder should not
         * be kept in a hash-based collection while being changed.
         */
        @Override
        public int hashCode() {
            // Builds a new instance on every call, so the cached hash of that instance is not
            // reused.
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

        /**
         * Returns a string representation of the PKI update backend preferences builder.
         *
         * @return string representation of the PKI update backend preferences builder
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * These strings are the persisted keys read by restore and written by store.
     */
    private enum Values implements PbStoreField {

        AGREEMENT("agreement"),

        DATE_TIME_OF_DECISION("dateTimeOfDecision");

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
