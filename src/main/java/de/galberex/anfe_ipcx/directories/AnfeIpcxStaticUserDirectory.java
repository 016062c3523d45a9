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
 * Represents a static user directory.
 */
public class AnfeIpcxStaticUserDirectory implements PbToStoreConvertible {
    /**
     * This is built from an empty builder, so all three fields are empty optionals. It is created
     * during class initialisation, which means the Builder's field initialisers must not depend on
     * this instance.
     */
    private static final AnfeIpcxStaticUserDirectory DEFAULT_INSTANCE = new AnfeIpcxStaticUserDirectory(
            Builder.newInstance());

    private final PbOptional<String> displayName;
    private final PbOptional<String> id;
    private final PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> userRecords;

    private int hash;

    /**
     * Returns the cached instance of this class with default values.
     *
     * @return A cached instance of this class with default values.
     */
    public static AnfeIpcxStaticUserDirectory getDefaultInstance() {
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
    public static AnfeIpcxStaticUserDirectory restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Constructor.
     *
     * @param builder The builder instance to get values from.
     */
    public AnfeIpcxStaticUserDirectory(Builder builder) {
        // The fields are copied by reference. Immutability relies on PbOptional and its contents
        // not being changed after the copy.
        PbArguments.checkNotNull(builder, "builder");
        this.displayName = builder.displayName;
        this.id = builder.id;
        this.userRecords = builder.userRecords;
    }

    /**
     *
     * @return The displayName.
     */
    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    /**
     *
     * @return The id.
     */
    public PbOptional<String> getId() {
        return id;
    }

    /**
     *
     * @return The userRecords.
     */
    public PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> getUserRecords() {
        return userRecords;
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
        // Absent optionals are omitted from the store instead of being written as empty entries,
        // so restore(store(x)) yields an empty optional again for them.
        if (displayName.isPresent()) {
            ret.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (id.isPresent()) {
            ret.setValue(Values.ID.getAddress(), id.get());
        }
        if (userRecords.isPresent()) {
            ret.setStore(Stores.USER_RECORDS.getAddress(), userRecords.get().store(options));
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
        // The hash is computed lazily and cached in a non-volatile field. A race can only
        // recompute the same value, because every field it depends on is final. A result that
        // happens to be 0 is never cached and is recomputed on each call.
        int ret = hash;
        if (ret == 0) {
            final int prime = 31;
            ret = 1;
            // The order displayName, id, userRecords is fixed. Reordering changes the hash values
            // but not equality.
            ret = prime * ret + displayName.hashCode();
            ret = prime * ret + id.hashCode();
            ret = prime * ret + userRecords.hashCode();
            hash = ret;
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxStaticUserDirectory)) {
            return false;
        }

        AnfeIpcxStaticUserDirectory other = (AnfeIpcxStaticUserDirectory) obj;
        // Cached hashes are only compared when both are non-zero, because zero means "not yet
        // computed"; two equal instances always compute the same hash, so a mismatch proves
        // inequality without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!displayName.equals(other.displayName)) {
            return false;
        } else if (!id.equals(other.id)) {
            return false;
        } else if (!userRecords.equals(other.userRecords)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The string form is the store produced with the to-string options. Changing the address
        // names in Values or Stores therefore changes this output as well.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder class to create immutable instances of {@link AnfeIpcxStaticUserDirectory}
     * easier.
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
         * Copies an existing {@link AnfeIpcxStaticUserDirectory} to create a new {@link Builder}.
         *
         * @param source The {@link AnfeIpcxStaticUserDirectory} to copy.
         * @return The newly created builder.
         */
        public static Builder copyOf(AnfeIpcxStaticUserDirectory source) {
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

            // Every field here is optional. A store without any of the addresses restores to an
            // instance equal to the default instance, and no exception is raised for absent
            // values.
            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                ret.setDisplayName(displayName.get());
            }

            PbOptional<String> id = store.getValue(Values.ID.getAddress());
            if (id.isPresent()) {
                ret.setId(id.get());
            }

            PbOptional<PbStore> userRecordsStore = store.getStore(Stores.USER_RECORDS.getAddress());
            if (userRecordsStore.isPresent()) {
                // A nested restoration failure from the table propagates out of this method
                // unchanged. The builder is then discarded, so no partially restored builder
                // reaches the caller.
                ret.setUserRecords(AnfeIpcxStaticUserDirectoryUserRecordTable.restore(userRecordsStore.get()));
            }

            return ret;
        }

        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<String> id = PbOptional.empty();
        private PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> userRecords = PbOptional.empty();

        private Builder() {
        }

        /**
         * This shares the source's optionals rather than duplicating them. That is sufficient
         * because instances expose no way to mutate them.
         */
        private Builder(AnfeIpcxStaticUserDirectory source) {
            PbArguments.checkNotNull(source, "source");
            this.displayName = source.displayName;
            this.id = source.id;
            this.userRecords = source.userRecords;
        }

        /**
         *
         * @return The displayName.
         */
        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        /**
         * Sets the value of {@code displayName} to {@code displayName}.
         *
         * @param displayName The new value of {@code displayName}.
         * @return This instance.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Sets the value of {@code displayName} to the provided value.
         *
         * @param displayName The new value of {@code displayName}.
         * @return This instance.
         */
        public Builder setDisplayName(String displayName) {
            // This wraps via PbOptional.of, so the value is expected to be present. Use the
            // optional overload to clear the field.
            return setDisplayName(PbOptional.of(displayName));
        }

        /**
         *
         * @return The id.
         */
        public PbOptional<String> getId() {
            return id;
        }

        /**
         * Sets the value of {@code id} to {@code id}.
         *
         * @param id The new value of {@code id}.
         * @return This instance.
         */
        public Builder setId(PbOptional<String> id) {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        /**
         * Sets the value of {@code id} to the provided value.
         *
         * @param id The new value of {@code id}.
         * @return This instance.
         */
        public Builder setId(String id) {
            return setId(PbOptional.of(id));
        }

        /**
         *
         * @return The userRecords.
         */
        public PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> getUserRecords() {
            return userRecords;
        }

        /**
         * Sets the value of {@code userRecords} to {@code userRecords}.
         *
         * @param userRecords The new value of {@code userRecords}.
         * @return This instance.
         */
        public Builder setUserRecords(PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> userRecords) {
            PbArguments.checkNotNull(userRecords, "userRecords");
            this.userRecords = userRecords;
            return this;
        }

        /**
         * Sets the value of {@code userRecords} to the provided value.
         *
         * @param userRecords The new value of {@code userRecords}.
         * @return This instance.
         */
        public Builder setUserRecords(AnfeIpcxStaticUserDirectoryUserRecordTable userRecords) {
            return setUserRecords(PbOptional.of(userRecords));
        }

        /**
         * Builds the immutable instance of {@link AnfeIpcxStaticUserDirectory} with the
         * values set on this instance.
         *
         * @return The newly created instance.
         */
        public AnfeIpcxStaticUserDirectory build() {
            return new AnfeIpcxStaticUserDirectory(this);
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
         * Each call builds a new instance, so the cached hash is never reused across calls. Two
         * builders with equal values hash equally, but a builder used as a map key breaks if it is
         * modified afterwards.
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
        /**
         * These strings are the persisted store addresses. Renaming one makes previously stored
         * data unreadable for that field.
         */
        DISPLAY_NAME("displayName"), ID("id");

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
         * The user record table is saved as a nested store, not as a value, so it is read with
         * getStore and not getValue.
         */
        USER_RECORDS("userRecords");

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
