/*
 * Holds a user directory's options as an immutable value: an optional backend directory name, plus
 * every stored entry this class does not recognise. Builder.restore splits an incoming store into
 * the known field and the leftover entries. store() writes the known field and then merges the
 * leftovers back, so unrecognised settings survive a restore-and-store round trip. Equality
 * compares both fields, and the hash code is computed lazily and cached. The private Values and
 * Stores enums list the addresses that count as known.
 */
package de.galberex.xzwo.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class UsrOptions {

    public static UsrOptions getDefaultInstance()
    {
        // Returns one shared instance, so callers do not build new empty options each time.
        return DEFAULT_INSTANCE;
    }

    public static UsrOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Built from an empty builder: no backend directory name and an empty unknown-options store.
     */
    private static final UsrOptions DEFAULT_INSTANCE =
            new UsrOptions(Builder.newInstance());

    private final PbOptional<CsObjectRecordName> backendDirectoryName;

    /**
     * Entries from the restored store left over after every known address was removed. They are
     * kept so store() can write them back.
     */
    private final PbStore unknownOptions;

    /**
     * Cached hash code. A value of 0 means it has not been computed yet.
     */
    private int hash;

    private UsrOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.backendDirectoryName = builder.backendDirectoryName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getBackendDirectoryName()
    {
        return this.backendDirectoryName;
    }

    public PbStore getUnknownOptions()
    {
        return this.unknownOptions;
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The backend name is written only when present, so default options store no value for it.
        if (this.backendDirectoryName.isPresent()) {
            storeBuilder.setValue(
                    Values.BACKEND_DIRECTORY_NAME.getAddress(),
                    this.backendDirectoryName.get());
        }
        // The unknown entries are merged in after the known value has been set. For example,
        // restoring backendDirectoryName=a and x=1 keeps a as the name and {x=1} as the unknown
        // options, and store() writes both back.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Computed on the first call and cached. If the real result is 0, it cannot be told apart
        // from "not computed", so it is worked out again on every call.
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result +
                     this.backendDirectoryName.hashCode();
            result = prime * result +
                     this.unknownOptions.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrOptions)) {
            return false;
        }
        UsrOptions other = (UsrOptions)obj;
        // If both hashes are already cached and they differ, the objects cannot be equal. The
        // check is skipped while either hash is still 0.
        if ((this.hash != 0) && (other.hash != 0) &&
            (this.hash != other.hash)) {
            return false;
        }
        if (!this.backendDirectoryName.equals(other.backendDirectoryName)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Uses the stored form, so the text also shows the unknown options.
        return this.store().toString();
    }



    /**
     * Mutable holder for option values. build() copies the current field values into a new
     * immutable UsrOptions.
     */
    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(UsrOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            // Rejects a null store before anything is read from it.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // Starts from a copy of the whole store. Deleting every known address leaves only the
            // unrecognised entries.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Stores has no constants, so this loop removes nothing. A constant added there would
            // have its sub-store excluded from the unknown options.
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The name is read from the original store, not from the pruned copy.
            PbOptional<CsObjectRecordName> backendDirectoryName =
                    CsObjectRecordName.fromString(
                            store.getValue(
                                    Values.BACKEND_DIRECTORY_NAME.getAddress()));
            // If the value is absent or cannot be turned into a name, the builder keeps its empty
            // default.
            if (backendDirectoryName.isPresent()) {
                builder.setBackendDirectoryName(backendDirectoryName);
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Both fields start empty, and the setters below never leave them null.
         */
        private PbOptional<CsObjectRecordName> backendDirectoryName;

        private PbStore unknownOptions;

        private Builder()
        {
            this.backendDirectoryName = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(UsrOptions source)
        {
            PbArguments.checkNotNull(source, "source");
            // The source's PbOptional and PbStore objects are assigned directly, not copied.
            this.backendDirectoryName = source.backendDirectoryName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getBackendDirectoryName()
        {
            return this.backendDirectoryName;
        }

        public Builder setBackendDirectoryName(
                PbOptional<CsObjectRecordName> backendDirectoryName)
        {
            // Null is rejected. To clear the name, pass PbOptional.empty().
            PbArguments.checkNotNull(backendDirectoryName, "backendDirectoryName");

            this.backendDirectoryName = backendDirectoryName;
            return this;
        }

        public Builder setBackendDirectoryName(
                CsObjectRecordName backendDirectoryName)
        {
            // Wraps the name in PbOptional.of.
            return setBackendDirectoryName(PbOptional.of(backendDirectoryName));
        }

        public Builder setBackendDirectoryName(String backendDirectoryName)
        {
            // Turns the text into a name through CsObjectRecordName.newInstance before it is set.
            return setBackendDirectoryName(CsObjectRecordName.newInstance(
                    backendDirectoryName));
        }

        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions)
        {
            // Null is rejected. An empty store means there are no unknown options.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public UsrOptions build()
        {
            return new UsrOptions(this);
        }

        public PbStore store()
        {
            // Builds a temporary UsrOptions only to produce its store.
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Builder hashing and equality go through a newly built UsrOptions on every call. Two
            // builders are therefore equal exactly when they would build equal options, and the
            // result changes as setters are called.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder)obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }

    }



    /**
     * Known value fields. Their addresses are deleted from the unknown options during restore.
     */
    private enum Values
        implements PbStoreField
    {
        BACKEND_DIRECTORY_NAME("backendDirectoryName"),
        ;

        private final PbStoreAddress address;

        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }



    /**
     * Known sub-store fields. There are none at present.
     */
    private enum Stores
        implements PbStoreField
    {
        ;

        private final PbStoreAddress address;

        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

}
