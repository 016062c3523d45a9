package de.galberex.anfe_ipcx.directories;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Represents a user record in a static user directory.
 */
public class AnfeIpcxStaticUserDirectoryUserRecord implements PbToStoreConvertible {
    /**
     * Holds an empty displayName and no application records. Restoring this instance's own store
     * succeeds because the empty name is still written.
     */
    private static final AnfeIpcxStaticUserDirectoryUserRecord DEFAULT_INSTANCE = new AnfeIpcxStaticUserDirectoryUserRecord(Builder.newInstance());

    private final String displayName;
    private final PbOptional<AnfeIpcxStaticUserDirectoryUserRecordApplications> applicationRecords;

    private int hash;

    /**
     * Returns the cached instance of this class with default values.
     *
     * @return A cached instance of this class with default values.
     */
    public static AnfeIpcxStaticUserDirectoryUserRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates a new instance of this class from values contained in the provided
     * {@link PbStore store}. If mandatory values are missing or the values contain
     * errors a {@link PbRestorationException} will be thrown.
     *
     * @param store The store with values to restore from.
     * @return The newly created instance of this class.
     * @throws PbRestorationException If restoration fails.
     */
    public static AnfeIpcxStaticUserDirectoryUserRecord restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Constructor.
     *
     * @param builder The builder instance to get values from.
     */
    public AnfeIpcxStaticUserDirectoryUserRecord(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.displayName = builder.displayName;
        this.applicationRecords = builder.applicationRecords;
    }

    /**
     *
     * @return The displayName.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     *
     * @return The applicationRecords.
     */
    public PbOptional<AnfeIpcxStaticUserDirectoryUserRecordApplications> getApplicationRecords() {
        return applicationRecords;
    }

    /**
     * Converts this class to a {@link PbStore}. If not {@code final} then this
     * method may be overridden to modify the store before returning it.
     *
     * @param options Options to be applied in the process.
     * @return The newly created PbStore instance.
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder ret = PbStore.Builder.newInstance();
        // The name is written unconditionally, even when it is empty. This keeps restore(store(x))
        // from failing with a missing address for records built without a name.
        ret.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
        if (applicationRecords.isPresent()) {
            ret.setStore(Stores.APPLICATION_RECORDS.getAddress(), applicationRecords.get().store(options));
        }
        return ret.build();
    }

    /**
     * Returns a new {@link Builder} instance to manipulate this class' contents.
     *
     * @return The newly created builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is cached lazily, just as in the directory class. A value of 0 counts as "not
        // computed", so an actual hash of 0 is recomputed on every call.
        int ret = hash;
        if (ret == 0) {
            final int prime = 31;
            ret = 1;
            // displayName can never be null here: the builder's setter rejects null and its
            // default is "". This is why hashCode and equals dereference it without a check.
            ret = prime * ret + displayName.hashCode();
            ret = prime * ret + applicationRecords.hashCode();
            hash = ret;
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxStaticUserDirectoryUserRecord)) {
            return false;
        }

        AnfeIpcxStaticUserDirectoryUserRecord other = (AnfeIpcxStaticUserDirectoryUserRecord) obj;
        // A mismatch between two computed cached hashes proves inequality early. If either hash is
        // still 0 the check is skipped and the fields are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!displayName.equals(other.displayName)) {
            return false;
        } else if (!applicationRecords.equals(other.applicationRecords)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder class to create immutable instances of
     * {@link AnfeIpcxStaticUserDirectoryUserRecord} easier.
     */
    public static final class Builder {
        /**
         * Creates a new builder instance.
         *
         * @return The newly created builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies an existing {@link AnfeIpcxStaticUserDirectoryUserRecord} to create a
         * new {@link Builder}.
         *
         * @param source The {@link AnfeIpcxStaticUserDirectoryUserRecord} to copy.
         * @return The newly created builder.
         */
        public static Builder copyOf(AnfeIpcxStaticUserDirectoryUserRecord source) {
            return new Builder(source);
        }

        /**
         * Restores values into a new builder instance from values contained in a
         * {@link PbStore}.
         *
         * @param store The {@link PbStore store} to restore values from.
         * @return The newly created builder containing the values read from the store.
         * @throws PbRestorationException If read operations fails on the provided store.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            Builder ret = newInstance();

            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                ret.setDisplayName(displayName.get());
            } else {
                // displayName is the only mandatory field. A store without it fails restoration
                // with a missing-address error instead of falling back to the builder's
                // empty-string default.
                throw PbRestorationException.newMissingAddressInstance(Values.DISPLAY_NAME.getAddress());
            }

            PbOptional<PbStore> applicationRecordsStore = store.getStore(Stores.APPLICATION_RECORDS.getAddress());
            if (applicationRecordsStore.isPresent()) {
                // A failure inside the nested applications restore propagates, so one malformed
                // record aborts restoration of the whole enclosing store.
                ret.setApplicationRecords(AnfeIpcxStaticUserDirectoryUserRecordApplications.restore(applicationRecordsStore.get()));
            }

            return ret;
        }

        /**
         * The empty string lets build() succeed on a fresh builder, which is needed to create
         * DEFAULT_INSTANCE. Only restore enforces that the field is present, so a directly built
         * record may carry an empty name.
         */
        private String displayName = "";
        private PbOptional<AnfeIpcxStaticUserDirectoryUserRecordApplications> applicationRecords = PbOptional.empty();

        private Builder() {
        }

        private Builder(AnfeIpcxStaticUserDirectoryUserRecord source) {
            PbArguments.checkNotNull(source, "source");
            this.displayName = source.displayName;
            this.applicationRecords = source.applicationRecords;
        }

        /**
         *
         * @return The displayName.
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Sets the value of {@code displayName} to {@code displayName}.
         *
         * @param displayName The new value of {@code displayName}.
         * @return This instance.
         */
        public Builder setDisplayName(String displayName) {
            // Unlike the optional fields there is no "absent" state, so null is rejected here
            // rather than stored.
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         *
         * @return The applicationRecords.
         */
        public PbOptional<AnfeIpcxStaticUserDirectoryUserRecordApplications> getApplicationRecords() {
            return applicationRecords;
        }

        /**
         * Sets the value of {@code applicationRecords} to {@code applicationRecords}.
         *
         * @param applicationRecords The new value of {@code applicationRecords}.
         * @return This instance.
         */
        public Builder setApplicationRecords(PbOptional<AnfeIpcxStaticUserDirectoryUserRecordApplications> applicationRecords) {
            PbArguments.checkNotNull(applicationRecords, "applicationRecords");
            this.applicationRecords = applicationRecords;
            return this;
        }

        /**
         * Sets the value of {@code applicationRecords} to the provided value.
         *
         * @param applicationRecords The new value of {@code applicationRecords}.
         * @return This instance.
         */
        public Builder setApplicationRecords(AnfeIpcxStaticUserDirectoryUserRecordApplications applicationRecords) {
            // PbOptional.of marks the application records as present. Passing an empty optional to
            // the other overload is the way to remove them.
            return setApplicationRecords(PbOptional.of(applicationRecords));
        }

        /**
         * Builds the immutable instance of {@link AnfeIpcxStaticUserDirectoryUserRecord}
         * with the values set on this instance.
         *
         * @return The newly created instance.
         */
        public AnfeIpcxStaticUserDirectoryUserRecord build() {
            return new AnfeIpcxStaticUserDirectoryUserRecord(this);
        }

        /**
         * Builds a {@link PbStore} instance containing the values set on this instance.
         *
         * @param options The options to be applied in the process.
         * @return The newly created store.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * This builds a fresh record each time, so the hash reflects the builder's current state.
         * A builder mutated while it is held in a hash-based collection will no longer be found
         * there.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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

    private static enum Values implements PbStoreField {
        DISPLAY_NAME("displayName");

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

    private static enum Stores implements PbStoreField {
        /**
         * Persisted address of the nested applications store. Renaming it would make existing
         * stores restore without their application records.
         */
        APPLICATION_RECORDS("applicationRecords");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
