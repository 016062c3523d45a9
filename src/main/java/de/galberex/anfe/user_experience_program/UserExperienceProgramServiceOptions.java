package de.galberex.anfe.user_experience_program;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The options to use for the user experience program.
 */
public final class UserExperienceProgramServiceOptions {

    /**
     * The default instance.
     */
    private static final UserExperienceProgramServiceOptions DEFAULT_INSTANCE
            = new UserExperienceProgramServiceOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return The default instance.
     */
    public static UserExperienceProgramServiceOptions getDefaultInstance() {
        // One shared instance is returned on every call, which is possible because all value
        // fields are final and only the lazily computed hash ever changes.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the options from a store.
     *
     * @param store The store from where the options are restored.
     * @return The options for the user experience program.
     * @throws NullPointerException is thrown if {@code store} is null.
     */
    @Nonnull
    public static UserExperienceProgramServiceOptions restore(@Nonnull final PbStore store) {

        // Values missing from the store stay empty in the result rather than failing.
        return Builder.restore(store).build();
    }

    /**
     * The constructor may not be used.
     *
     * @param builder The builder for the data structure.
     * @throws NullPointerException is thrown if {@code builder} is null.
     */
    private UserExperienceProgramServiceOptions(@Nonnull final Builder builder) {

        super();

        // The builder is read only here; later changes to it do not affect this instance because
        // its fields are copied now.
        PbArguments.checkNotNull(builder, "builder");

        // The Optional references are shared with the builder, not duplicated; the builder can
        // only replace them, never change them in place, so this instance keeps the values it saw
        // at construction.
        this.agreement = builder.agreement;

        this.dateTimeOfDecision = builder.dateTimeOfDecision;

        this.dataSentUntil = builder.dataSentUntil;
    }

    /**
     * Returns the agreement for the user experience program.
     *
     * @return The agreement for the user experience program.
     */
    @Nonnull
    public PbOptional<UserExperienceProgramAgreement> getAgreement() {

        return this.agreement;
    }

    /**
     * Returns the date and time of the decision about the user experience
     * program.
     *
     * @return The date and time of the decision about the user experience
     *         program.
     */
    @Nonnull
    public PbOptional<DateTime> getDateTimeOfDecision() {

        return this.dateTimeOfDecision;
    }

    /**
     * Returns the date until when data was sent.
     *
     * @return The date until when data was sent.
     */
    @Nonnull
    public PbOptional<PbDate> getDataSentUntil() {

        return this.dataSentUntil;
    }

    /**
     * Returns the options as a store.
     *
     * @return The options as store.
     */
    @Nonnull
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent values are left out of the store entirely instead of being written as empty
        // entries, so restore() brings them back as empty.
        if (this.agreement.isPresent()) {
            // The address string is the key on disk; renaming a Values constant's string means
            // stores written earlier are no longer read back into this field.
            storeBuilder.setValue(Values.AGREEMENT.getAddress(),
                    this.agreement.get());
        }

        if (this.dateTimeOfDecision.isPresent()) {
            storeBuilder.setValue(Values.DATE_TIME_OF_DECISION.getAddress(),
                    this.dateTimeOfDecision.get());
        }

        if (this.dataSentUntil.isPresent()) {
            storeBuilder.setValue(Values.DATA_SENT_UNTIL.getAddress(),
                    this.dataSentUntil.get());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder where all values are set to those of this instance.
     *
     * @return The new builder for the data structure where all values are set
     *         to this instance.
     */
    @Nonnull
    public Builder newBuilder() {

        // The copy shares the current Optional values, so a fresh instance built without changes
        // equals this one.
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash code for the data structure.
     *
     * @return The hash code for the data structure.
     */
    @Override
    public int hashCode() {

        // A cached value of 0 means "not yet computed". An instance whose real hash is 0 is
        // recomputed on every call, which costs time but gives the same result because the fields
        // are final.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;

            // The fields are combined in a fixed order, so equal field values always give equal
            // hashes. For example, with every field empty and each hashing to e, the result is
            // 31*(31*(31+e)+e)+e.
            result = prime * result + this.agreement.hashCode();

            result = prime * result + this.dateTimeOfDecision.hashCode();

            result = prime * result + this.dataSentUntil.hashCode();

            // Two threads may both compute and store this value at the same time; both write the
            // same int, so the outcome does not depend on which write lands.
            this.hash = result;
        }

        return result;
    }

    /**
     * Compares this object to another object.
     * <P>
     * The data structure is equal to another object if and only if the other
     * object is an instance of this class with equal values.
     *
     * @param obj The object to compare.
     * @return True if the specified object is equal to this data structure,
     *         false otherwise.
     */
    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UserExperienceProgramServiceOptions)) {
            return false;
        }

        final UserExperienceProgramServiceOptions other
                = (UserExperienceProgramServiceOptions) obj;

        // This shortcut applies only when both hashes are already cached, because 0 means "not
        // computed". Differing cached hashes prove inequality, but equal hashes prove nothing, so
        // the field checks below still run.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.agreement.equals(other.agreement)) {
            return false;
        }

        if (!this.dateTimeOfDecision.equals(other.dateTimeOfDecision)) {
            return false;
        }

        if (!this.dataSentUntil.equals(other.dataSentUntil)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the data structure as string.
     *
     * @return The data structure as string.
     */
    @Override
    @Nonnull
    public String toString() {

        // The text shows the store form, so absent values do not appear in it at all.
        return store().toString();
    }

    /**
     * This class is a builder for new instances of the data structure.
     */
    public static final class Builder {

        /**
         * Returns a new builder with default settings.
         *
         * @return A builder to build a data structure of options to use for
         *         the user experience program.
         */
        public static Builder newInstance() {

            return new Builder();
        }

        /**
         * Creates a builder which already contains all values of an existing
         * data structure ("copy constructor").
         *
         * @param source The source to copy.
         * @return A builder to build a data structure of options to use for
         *         the user experience program.
         * @throws NullPointerException is thrown if {@code source} is null.
         */
        @Nonnull
        public static Builder copyOf(
                @Nonnull final UserExperienceProgramServiceOptions source) {

            return new Builder(source);
        }

        /**
         * Creates a builder which already contains all values restored from a
         * store.
         *
         * @param store The store to restore.
         * @return A builder to build a data structure of options to use for
         *         the user experience program.
         * @throws NullPointerException is thrown if {@code store} is null.
         */
        @Nonnull
        public static Builder restore(@Nonnull final PbStore store) {

            // This check comes before any store access so that a null store fails with a named
            // argument.
            PbArguments.checkNotNull(store, "store");

            final Builder result = newInstance();

            // The stored text is parsed into the enum; when parsing gives an empty result, the
            // builder keeps its empty default.
            final PbOptional<UserExperienceProgramAgreement> agreement
                    = UserExperienceProgramAgreement.fromString
                    (store.getValue(Values.AGREEMENT.getAddress()));
            // Skipping on empty leaves the default in place, which has the same effect as setting
            // empty.
            if (agreement.isPresent()) {
                result.setAgreement(agreement);
            }

            // The fully qualified name refers to the same DateTime type as the import.
            final PbOptional<DateTime> dateTimeOfDecision
                    = de.galberex.base.DateTime.fromString
                    (store.getValue(Values.DATE_TIME_OF_DECISION.getAddress()));
            if (dateTimeOfDecision.isPresent()) {
                result.setDateTimeOfDecision(dateTimeOfDecision);
            }

            // The fully qualified name refers to the same Date type as the import.
            final PbOptional<PbDate> dataSentUntil
                    = de.galberex.pb.PbDate.fromString
                    (store.getValue(Values.DATA_SENT_UNTIL.getAddress()));
            if (dataSentUntil.isPresent()) {
                result.setDataSentUntil(dataSentUntil);
            }

            return result;
        }

        /**
         * The optional agreement for the user experience program.
         */
        private PbOptional<UserExperienceProgramAgreement> agreement
                = PbOptional.empty();

        /**
         * The optional date and time of the decision about the user
         * experience program.
         */
        private PbOptional<DateTime> dateTimeOfDecision = PbOptional.empty();

        /**
         * The optional date until when data was sent.
         */
        private PbOptional<PbDate> dataSentUntil = PbOptional.empty();

        /**
         * Creates a new empty builder.
         */
        private Builder() {

            super();
        }

        /**
         * Creates a new builder which already contains all values of an
         * existing data structure ("copy constructor").
         *
         * @param source The source to copy.
         * @throws NullPointerException is thrown if {@code source} is null.
         */
        private Builder(
                @Nonnull final UserExperienceProgramServiceOptions source) {

            super();

            PbArguments.checkNotNull(source, "source");

            // The Optionals are shared with the source rather than copied; since neither side
            // changes them in place, the source cannot be affected by this builder's setters.
            this.agreement = source.agreement;

            this.dateTimeOfDecision = source.dateTimeOfDecision;

            this.dataSentUntil = source.dataSentUntil;
        }

        /**
         * Returns the optional agreement for the user experience program.
         *
         * @return The optional agreement for the user experience program.
         */
        @Nonnull
        public PbOptional<UserExperienceProgramAgreement> getAgreement() {

            return this.agreement;
        }

        /**
         * Sets the optional agreement for the user experience program.
         *
         * @param agreement The optional agreement for the user experience
         *                  program.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code agreement} is null.
         */
        @Nonnull
        public Builder setAgreement(
                @Nonnull final PbOptional<UserExperienceProgramAgreement>
                        agreement) {

            // Null is rejected so that the "absent" state is always represented by an empty
            // Optional, which store(), hashCode() and equals() depend on.
            PbArguments.checkNotNull(agreement, "agreement");

            this.agreement = agreement;

            return this;
        }

        /**
         * Sets the agreement for the user experience program.
         *
         * @param agreement The agreement for the user experience program.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code agreement} is null.
         */
        @Nonnull
        public Builder setAgreement(
                @Nonnull final UserExperienceProgramAgreement agreement) {

            // Passing null here fails inside Optional.of, before the checked overload is reached.
            return setAgreement(PbOptional.of(agreement));
        }

        /**
         * Returns the optional date and time of the decision about the user
         * experience program.
         *
         * @return The optional date and time of the decision about the user
         *         experience program.
         */
        @Nonnull
        public PbOptional<DateTime> getDateTimeOfDecision() {

            return this.dateTimeOfDecision;
        }

        /**
         * Sets the optional date and time of the decision about the user
         * experience program.
         *
         * @param dateTimeOfDecision The optional date and time of the decision
         *                           about the user experience program.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code dateTimeOfDecision}
         *                              is null.
         */
        @Nonnull
        public Builder setDateTimeOfDecision(
                @Nonnull final PbOptional<DateTime> dateTimeOfDecision) {

            PbArguments.checkNotNull(dateTimeOfDecision, "dateTimeOfDecision");

            this.dateTimeOfDecision = dateTimeOfDecision;

            return this;
        }

        /**
         * Sets the date and time of the decision about the user experience
         * program.
         *
         * @param dateTimeOfDecision The date and time of the decision about
         *                           the user experience program.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code dateTimeOfDecision}
         *                              is null.
         */
        @Nonnull
        public Builder setDateTimeOfDecision(
                @Nonnull final DateTime dateTimeOfDecision) {

            return setDateTimeOfDecision(PbOptional.of(dateTimeOfDecision));
        }

        /**
         * Returns the optional date until when data was sent.
         *
         * @return The optional date until when data was sent.
         */
        @Nonnull
        public PbOptional<PbDate> getDataSentUntil() {

            return this.dataSentUntil;
        }

        /**
         * Sets the optional date until when data was sent.
         *
         * @param dataSentUntil The optional date until when data was sent.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code dataSentUntil} is null.
         */
        @Nonnull
        public Builder setDataSentUntil(
                @Nonnull final PbOptional<PbDate> dataSentUntil) {

            PbArguments.checkNotNull(dataSentUntil, "dataSentUntil");

            this.dataSentUntil = dataSentUntil;

            return this;
        }

        /**
         * Sets the date until when data was sent.
         *
         * @param dataSentUntil The date until when data was sent.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code dataSentUntil} is null.
         */
        @Nonnull
        public Builder setDataSentUntil(
                @Nonnull final PbDate dataSentUntil) {

            return setDataSentUntil(PbOptional.of(dataSentUntil));
        }

        /**
         * Creates the new instance of the data structure out of the values in
         * this builder.
         *
         * @return The new instance of the data structure.
         */
        @Nonnull
        public UserExperienceProgramServiceOptions build() {

            // Every call creates a new instance, so the builder can be reused and changed after
            // build() without affecting instances already built.
            return new UserExperienceProgramServiceOptions(this);
        }

        /**
         * Returns the data structure being built by this builder as a store.
         *
         * @return The data structure being built by this builder as a store.
         */
        @Nonnull
        public PbStore store() {

            // This builds a throwaway instance first, so each call costs a full build.
            return build().store();
        }

        /**
         * Returns the hash code for the data structure built by this builder.
         * <P>
         * The result is the same as {@code build().hashCode()}.
         *
         * @return The hash code for the data structure built by this builder.
         */
        @Override
        public int hashCode() {

            // The value follows the builder's current settings and changes after any setter call,
            // so a builder must not be changed while it is used as a hash key.
            return build().hashCode();
        }

        /**
         * Compares the data structure this builder would create with another
         * object.
         * <P>
         * Two builders are equal if the data structures they build are equal.
         *
         * @param obj The object to compare.
         * @return True if the specified object is a builder whose data
         *         structure is equal to the one of this builder.
         */
        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders compare equal when they would build equal instances, even if they are
            // separate objects.
            return build().equals(other.build());
        }

        /**
         * Returns the data structure this builder would create as string.
         * <P>
         * The result is the same as {@code build().toString()}.
         *
         * @return The string representation for the data structure this builder
         *         would create.
         */
        @Override
        @Nonnull
        public String toString() {

            return build().toString();
        }
    }

    /**
     * Each constant's string is the store key for one field; all three strings must stay distinct,
     * or one field would overwrite another in store().
     */
    private enum Values implements PbStoreField {

        /**
         * A store value.
         */
        AGREEMENT("agreement"),

        /**
         * A store value.
         */
        DATE_TIME_OF_DECISION("dateTimeOfDecision"),

        /**
         * A store value.
         */
        DATA_SENT_UNTIL("dataSentUntil");

        /**
         * The field of the address.
         */
        private final PbStoreAddress address;

        /**
         * The constructor for the enumeration value.
         *
         * @param address The field of the address.
         * @throws NullPointerException is thrown if argument is null.
         */
        Values(@Nonnull final String address) {

            PbArguments.checkNotNull(address, "address");

            // The address is built once per constant when the enum is initialised, and then reused
            // on every store and restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the field of a store address.
         *
         * @return The field of a store address.
         */
        @Override
        @Nonnull
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }

    /**
     * The agreement for the user experience program.
     */
    @Nonnull
    private final PbOptional<UserExperienceProgramAgreement> agreement;

    /**
     * The date and time of the decision about the user experience program.
     */
    @Nonnull
    private final PbOptional<DateTime> dateTimeOfDecision;

    /**
     * The date until when data was sent.
     */
    @Nonnull
    private final PbOptional<PbDate> dataSentUntil;

    /**
     * The hash code.
     */
    private int hash;
}
