/*
 * Holds a snapshot of six optional dashboard counters and timestamps for a domain's users: four
 * unsigned integers and two DateTime values. Instances are immutable and are built through the
 * nested Builder, which starts empty, copies an instance or is filled from a PbStore. The store
 * methods write each present field to the PbStore address given by the Values enum, and
 * Builder.restore reads the same addresses back. An absent field writes nothing and restores as
 * empty. Equality and hashing compare all six optionals, and the hash is cached after first use.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Implements PbToStoreConvertible so generic code can serialize it through store(PbStoreOptions).
 */
public class AnfeIpcxDashboardDomainUsers implements PbToStoreConvertible {
    /**
     * Shared instance whose six fields are all PbOptional.empty(), because the no-argument Builder
     * sets every field empty.
     */
    private static final AnfeIpcxDashboardDomainUsers DEFAULT_INSTANCE =
            new AnfeIpcxDashboardDomainUsers(Builder.newInstance());

    /**
     * Each field is a PbOptional rather than null: the Builder starts every field as empty and its
     * setters reject null, so "not set" is always an empty optional.
     */
    private final PbOptional<PbIntUnsigned> withSfbAccount;
    private final PbOptional<PbIntUnsigned> withPhoneNumberInSfbAccount;
    private final PbOptional<PbIntUnsigned> withoutSfbAccount;
    private final PbOptional<PbIntUnsigned> withMwiStatusSignalingEnabled;
    /**
     * Timestamps are kept as DateTime here and only turned into strings when stored.
     */
    private final PbOptional<DateTime> lastChangeNotification;
    private final PbOptional<DateTime> lastUpdate;
    // cached hash code, 0 until first computed
    private int hash;

    /**
     * Returns the same object on every call, so callers may compare against it by identity.
     */
    public static AnfeIpcxDashboardDomainUsers getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so a store missing some or all addresses yields an instance
     * with those fields empty.
     */
    public static AnfeIpcxDashboardDomainUsers restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's current references. Later setter calls on the same builder replace the
     * builder's fields, not these, so a built instance is unaffected by further building.
     */
    public AnfeIpcxDashboardDomainUsers(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.withSfbAccount = builder.withSfbAccount;
        this.withPhoneNumberInSfbAccount = builder.withPhoneNumberInSfbAccount;
        this.withoutSfbAccount = builder.withoutSfbAccount;
        this.withMwiStatusSignalingEnabled = builder.withMwiStatusSignalingEnabled;
        this.lastChangeNotification = builder.lastChangeNotification;
        this.lastUpdate = builder.lastUpdate;
    }

    public PbOptional<PbIntUnsigned> getWithSfbAccount() {
        return withSfbAccount;
    }

    public PbOptional<PbIntUnsigned> getWithPhoneNumberInSfbAccount() {
        return withPhoneNumberInSfbAccount;
    }

    public PbOptional<PbIntUnsigned> getWithoutSfbAccount() {
        return withoutSfbAccount;
    }

    public PbOptional<PbIntUnsigned> getWithMwiStatusSignalingEnabled() {
        return withMwiStatusSignalingEnabled;
    }

    public PbOptional<DateTime> getLastChangeNotification() {
        return lastChangeNotification;
    }

    public PbOptional<DateTime> getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        // Uses the default date format; call the two-argument overload to choose how the
        // timestamps are rendered.
        return store(options, AnfeIpcxDateTimeFormat.getDefault());
    }

    /**
     * Builds a fresh PbStore on each call. Only present fields get a key, so an instance with
     * every field empty produces a store with no values.
     */
    public PbStore store(final PbStoreOptions options, final AnfeIpcxDateTimeFormat dateTimeFormat) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (withSfbAccount.isPresent()) {
            // The unsigned wrapper is written as a plain int via intValue(); restore turns it back
            // with PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.WITH_SFB_ACCOUNT.getAddress(), withSfbAccount.get().intValue());
        }

        if (withPhoneNumberInSfbAccount.isPresent()) {
            storeBuilder.setValueInt(Values.WITH_PHONE_NUMBER_IN_SFB_ACCOUNT.getAddress(),
                    withPhoneNumberInSfbAccount.get().intValue());
        }

        if (withoutSfbAccount.isPresent()) {
            storeBuilder.setValueInt(Values.WITHOUT_SFB_ACCOUNT.getAddress(), withoutSfbAccount.get().intValue());
        }

        if (withMwiStatusSignalingEnabled.isPresent()) {
            storeBuilder.setValueInt(Values.WITH_MWI_STATUS_SIGNALING_ENABLED.getAddress(),
                    withMwiStatusSignalingEnabled.get().intValue());
        }

        // Dates are written with setValue as formatted strings, whereas the four counters above
        // use setValueInt.
        if (lastChangeNotification.isPresent()) {
            storeBuilder.setValue(Values.LAST_CHANGE_NOTIFICATION.getAddress(),
                    AnfeIpcxDateTimeFormat.dateToString(lastChangeNotification.get(), dateTimeFormat));
        }

        if (lastUpdate.isPresent()) {
            storeBuilder.setValue(Values.LAST_UPDATE.getAddress(),
                    AnfeIpcxDateTimeFormat.dateToString(lastUpdate.get(), dateTimeFormat));
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder preloaded with this instance's values, so callers can change one field and
     * build a modified copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local. If the computed value happens to be 0, it is
        // recomputed on every call because 0 means "not yet computed".
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-multiplier fold in a fixed field order. For example, if the first three
            // field hashes were 1, 2 and 3, result would go 1, 31+1=32, 992+2=994, 30814+3=30817.
            result = prime * result + withSfbAccount.hashCode();
            result = prime * result + withPhoneNumberInSfbAccount.hashCode();
            result = prime * result + withoutSfbAccount.hashCode();
            result = prime * result + withMwiStatusSignalingEnabled.hashCode();
            result = prime * result + lastChangeNotification.hashCode();
            result = prime * result + lastUpdate.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxDashboardDomainUsers)) {
            return false;
        }

        final AnfeIpcxDashboardDomainUsers other = (AnfeIpcxDashboardDomainUsers) obj;

        // Shortcut that applies only when both hashes are already cached. Different cached hashes
        // prove inequality because equal objects always hash equally; matching or uncached hashes
        // fall through to the field checks.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // Fields are compared in declaration order and the method returns on the first mismatch.
        // Two empty optionals count as equal.
        if (!withSfbAccount.equals(other.withSfbAccount)) {
            return false;
        }

        if (!withPhoneNumberInSfbAccount.equals(other.withPhoneNumberInSfbAccount)) {
            return false;
        }

        if (!withoutSfbAccount.equals(other.withoutSfbAccount)) {
            return false;
        }

        if (!withMwiStatusSignalingEnabled.equals(other.withMwiStatusSignalingEnabled)) {
            return false;
        }

        if (!lastChangeNotification.equals(other.lastChangeNotification)) {
            return false;
        }

        if (!lastUpdate.equals(other.lastUpdate)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is the store's own rendering, so only present fields appear.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {
        /**
         * The fresh builder has every field empty, so build() on it equals the default instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Same as source.newBuilder().
         */
        public static Builder copyOf(final AnfeIpcxDashboardDomainUsers source) {
            return new Builder(source);
        }

        /**
         * Fields are read independently. For each one, a value the conversion cannot produce
         * leaves that field empty instead of failing the whole restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // PbIntUnsigned.fromInt returns a PbOptional, and only a present result is set, so the
            // builder field keeps its empty default otherwise.
            final PbOptional<PbIntUnsigned> withSfbAccount = PbIntUnsigned.fromInt(
                    store.getValueInt(Values.WITH_SFB_ACCOUNT.getAddress()));
            if (withSfbAccount.isPresent()) {
                builder.setWithSfbAccount(withSfbAccount.get());
            }

            final PbOptional<PbIntUnsigned> withPhoneNumberInSfbAccount = PbIntUnsigned.fromInt(
                    store.getValueInt(Values.WITH_PHONE_NUMBER_IN_SFB_ACCOUNT.getAddress()));
            if (withPhoneNumberInSfbAccount.isPresent()) {
                builder.setWithPhoneNumberInSfbAccount(withPhoneNumberInSfbAccount.get());
            }

            final PbOptional<PbIntUnsigned> withoutSfbAccount = PbIntUnsigned.fromInt(
                    store.getValueInt(Values.WITHOUT_SFB_ACCOUNT.getAddress()));
            if (withoutSfbAccount.isPresent()) {
                builder.setWithoutSfbAccount(withoutSfbAccount.get());
            }

            final PbOptional<PbIntUnsigned> withMwiStatusSignalingEnabled = PbIntUnsigned.fromInt(
                    store.getValueInt(Values.WITH_MWI_STATUS_SIGNALING_ENABLED.getAddress()));
            if (withMwiStatusSignalingEnabled.isPresent()) {
                builder.setWithMwiStatusSignalingEnabled(withMwiStatusSignalingEnabled.get());
            }

            // Parses with DateTime.fromString and no format argument; an absent or unparsable
            // value leaves the field empty.
            final PbOptional<DateTime> lastChangeNotification = DateTime.fromString(
                    store.getValue(Values.LAST_CHANGE_NOTIFICATION.getAddress()));
            if (lastChangeNotification.isPresent()) {
                builder.setLastChangeNotification(lastChangeNotification.get());
            }

            final PbOptional<DateTime> lastUpdate = DateTime.fromString(
                    store.getValue(Values.LAST_UPDATE.getAddress()));
            if (lastUpdate.isPresent()) {
                builder.setLastUpdate(lastUpdate.get());
            }

            return builder;
        }

        private PbOptional<PbIntUnsigned> withSfbAccount;
        private PbOptional<PbIntUnsigned> withPhoneNumberInSfbAccount;
        private PbOptional<PbIntUnsigned> withoutSfbAccount;
        private PbOptional<PbIntUnsigned> withMwiStatusSignalingEnabled;
        private PbOptional<DateTime> lastChangeNotification;
        private PbOptional<DateTime> lastUpdate;

        private Builder() {
            withSfbAccount = PbOptional.empty();
            withPhoneNumberInSfbAccount = PbOptional.empty();
            withoutSfbAccount = PbOptional.empty();
            withMwiStatusSignalingEnabled = PbOptional.empty();
            lastChangeNotification = PbOptional.empty();
            lastUpdate = PbOptional.empty();
        }

        /**
         * Shares the source's optional references; because setters replace references instead of
         * mutating them, editing this builder never changes the source.
         */
        private Builder(final AnfeIpcxDashboardDomainUsers source) {
            PbArguments.checkNotNull(source, "source");

            this.withSfbAccount = source.withSfbAccount;
            this.withPhoneNumberInSfbAccount = source.withPhoneNumberInSfbAccount;
            this.withoutSfbAccount = source.withoutSfbAccount;
            this.withMwiStatusSignalingEnabled = source.withMwiStatusSignalingEnabled;
            this.lastChangeNotification = source.lastChangeNotification;
            this.lastUpdate = source.lastUpdate;
        }

        public PbOptional<PbIntUnsigned> getWithSfbAccount() {
            return withSfbAccount;
        }

        /**
         * Accepts an empty optional, which clears a previously set value; only a null optional is
         * rejected.
         */
        public Builder setWithSfbAccount(final PbOptional<PbIntUnsigned> withSfbAccount) {
            PbArguments.checkNotNull(withSfbAccount, "withSfbAccount");

            this.withSfbAccount = withSfbAccount;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of; pass PbOptional.empty() to
         * the other overload to clear the field.
         */
        public Builder setWithSfbAccount(final PbIntUnsigned withSfbAccount) {
            return setWithSfbAccount(PbOptional.of(withSfbAccount));
        }

        public PbOptional<PbIntUnsigned> getWithPhoneNumberInSfbAccount() {
            return withPhoneNumberInSfbAccount;
        }

        public Builder setWithPhoneNumberInSfbAccount(
                final PbOptional<PbIntUnsigned> withPhoneNumberInSfbAccount) {
            PbArguments.checkNotNull(withPhoneNumberInSfbAccount, "withPhoneNumberInSfbAccount");

            this.withPhoneNumberInSfbAccount = withPhoneNumberInSfbAccount;
            return this;
        }

        public Builder setWithPhoneNumberInSfbAccount(final PbIntUnsigned withPhoneNumberInSfbAccount) {
            return setWithPhoneNumberInSfbAccount(PbOptional.of(withPhoneNumberInSfbAccount));
        }

        public PbOptional<PbIntUnsigned> getWithoutSfbAccount() {
            return withoutSfbAccount;
        }

        public Builder setWithoutSfbAccount(final PbOptional<PbIntUnsigned> withoutSfbAccount) {
            PbArguments.checkNotNull(withoutSfbAccount, "withoutSfbAccount");

            this.withoutSfbAccount = withoutSfbAccount;
            return this;
        }

        public Builder setWithoutSfbAccount(final PbIntUnsigned withoutSfbAccount) {
            return setWithoutSfbAccount(PbOptional.of(withoutSfbAccount));
        }

        public PbOptional<PbIntUnsigned> getWithMwiStatusSignalingEnabled() {
            return withMwiStatusSignalingEnabled;
        }

        public Builder setWithMwiStatusSignalingEnabled(
                final PbOptional<PbIntUnsigned> withMwiStatusSignalingEnabled) {
            PbArguments.checkNotNull(withMwiStatusSignalingEnabled, "withMwiStatusSignalingEnabled");

            this.withMwiStatusSignalingEnabled = withMwiStatusSignalingEnabled;
            return this;
        }

        public Builder setWithMwiStatusSignalingEnabled(
                final PbIntUnsigned withMwiStatusSignalingEnabled) {
            return setWithMwiStatusSignalingEnabled(PbOptional.of(withMwiStatusSignalingEnabled));
        }

        public PbOptional<DateTime> getLastChangeNotification() {
            return lastChangeNotification;
        }

        public Builder setLastChangeNotification(final PbOptional<DateTime> lastChangeNotification) {
            PbArguments.checkNotNull(lastChangeNotification, "lastChangeNotification");

            this.lastChangeNotification = lastChangeNotification;
            return this;
        }

        public Builder setLastChangeNotification(final DateTime lastChangeNotification) {
            return setLastChangeNotification(PbOptional.of(lastChangeNotification));
        }

        public PbOptional<DateTime> getLastUpdate() {
            return lastUpdate;
        }

        public Builder setLastUpdate(final PbOptional<DateTime> lastUpdate) {
            PbArguments.checkNotNull(lastUpdate, "lastUpdate");

            this.lastUpdate = lastUpdate;
            return this;
        }

        public Builder setLastUpdate(final DateTime lastUpdate) {
            return setLastUpdate(PbOptional.of(lastUpdate));
        }

        /**
         * Can be called repeatedly; each call yields a new instance holding the builder's current
         * values.
         */
        public AnfeIpcxDashboardDomainUsers build() {
            return new AnfeIpcxDashboardDomainUsers(this);
        }

        /**
         * Builds a temporary instance and stores it with the default date format.
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on every call, so the hash always reflects the builder's
            // current values and is never cached.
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
            // Builders compare equal when they would build equal instances, regardless of how each
            // was filled.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant's string is the key under which its field is stored. Renaming one changes the
     * stored layout and stops older stores from restoring that field.
     */
    private static enum Values implements PbStoreField {
        WITH_SFB_ACCOUNT("withSfbAccount"),
        WITH_PHONE_NUMBER_IN_SFB_ACCOUNT("withPhoneNumberInSfbAccount"),
        WITHOUT_SFB_ACCOUNT("withoutSfbAccount"),
        WITH_MWI_STATUS_SIGNALING_ENABLED("withMwiStatusSignalingEnabled"),
        LAST_CHANGE_NOTIFICATION("lastChangeNotification"),
        LAST_UPDATE("lastUpdate");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // The address object is created once per constant when the enum loads and is then
            // reused by every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
