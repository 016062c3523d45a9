/*
 * Holds the description of one directory as four optional values (a directory type, a display
 * name, an id and a table of user records) and converts it to and from a PbStore. The constructor
 * copies each value from a Builder; newBuilder copies them back into a new Builder, so a change is
 * made by editing that copy and building again. store writes only the values that are present,
 * under the addresses in Values and Stores, and Builder.restore reads the same addresses. equals
 * and the cached hash compare all four optionals, while the Builder's equals, hashCode and
 * toString build a fresh object on every call.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDirectory
        implements PbToStoreConvertible
{
    /**
     * Built from an untouched Builder, so all four fields are empty; getDefaultInstance hands out
     * this one shared object.
     */
    private static final AnfeIpcxDirectory DEFAULT_INSTANCE = new AnfeIpcxDirectory(Builder.newInstance());

    public static AnfeIpcxDirectory getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates field parsing to Builder.restore; a PbRestorationException thrown there reaches
     * the caller unchanged.
     */
    public static AnfeIpcxDirectory restore(PbStore store)
            throws PbRestorationException
    {
        return Builder.restore(store)
                .build();
    }

    private final PbOptional<AnfeIpcxDirectoryType> directoryType;
    private final PbOptional<String> displayName;
    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> userRecords;

    /**
     * Takes the builder's optionals by reference, but later setter calls on the builder assign new
     * optionals and so do not change an object built earlier.
     */
    public AnfeIpcxDirectory(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.directoryType = builder.directoryType;
        this.displayName = builder.displayName;
        this.id = builder.id;
        this.userRecords = builder.userRecords;
    }

    public PbOptional<AnfeIpcxDirectoryType> getDirectoryType()
    {
        return directoryType;
    }

    public PbOptional<String> getDisplayName()
    {
        return displayName;
    }

    public PbOptional<CsObjectRecordName> getId()
    {
        return id;
    }

    public PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> getUserRecords()
    {
        return userRecords;
    }

    /**
     * An absent field writes no entry at all. The type and id are written as their toString text,
     * which Builder.restore parses back with fromString, and the user records become a nested
     * store made with the same options.
     */
    public PbStore store(PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.directoryType.isPresent())
        {
            storeBuilder.setValue(Values.DIRECTORY_TYPE.getAddress(), this.directoryType.get().toString());
        }

        if (this.displayName.isPresent())
        {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
        }

        if (this.id.isPresent())
        {
            storeBuilder.setValue(Values.ID.getAddress(), this.id.get().toString());
        }

        if (this.userRecords.isPresent())
        {
            storeBuilder.setStore(Stores.USER_RECORDS.getAddress(), this.userRecords.get().store(options));
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily filled cache where 0 means not yet computed; if the real hash happens to be 0 it is
     * recomputed on each call, which still returns the right value.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;

            // Unrolled, the result is 31^4 + 31^3*h(type) + 31^2*h(name) + 31*h(id) + h(records),
            // using int overflow arithmetic.
            result = prime * result + this.directoryType.hashCode();
            result = prime * result + this.displayName.hashCode();
            result = prime * result + this.id.hashCode();
            result = prime * result + this.userRecords.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof AnfeIpcxDirectory))
            return false;

        final AnfeIpcxDirectory other = (AnfeIpcxDirectory) obj;

        // Shortcut: when both hashes are already cached and they differ, the objects cannot be
        // equal. A hash of 0 means not computed, so the full field comparison below still runs.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;

        if (!this.directoryType.equals(other.directoryType))
            return false;

        if (!this.displayName.equals(other.displayName))
            return false;

        if (!this.id.equals(other.id))
            return false;

        if (!this.userRecords.equals(other.userRecords))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // Renders through store with the to-string options, so the text shows the same field names
        // as the serialized form.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Addresses of the scalar entries; store and Builder.restore both use them, so changing a
     * string changes the stored layout and old stores would no longer restore into that field.
     */
    private enum Values
            implements PbStoreField
    {
        DIRECTORY_TYPE("directoryType"),
        DISPLAY_NAME("displayName"),
        ID("id");

        private final PbStoreAddress address;

        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Address of the one nested entry, the user record table, kept apart from Values because it is
     * written with setStore rather than setValue.
     */
    private enum Stores
            implements PbStoreField
    {
        USER_RECORDS("userRecords");

        private final PbStoreAddress address;

        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Each setter replaces a whole optional and returns this, so calls can be chained before
     * build.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxDirectory source)
        {
            return new Builder(source);
        }

        /**
         * Each entry is optional: a missing or unparsable value leaves the field empty, and only a
         * present result is set. A failure while restoring the nested user record table is thrown
         * to the caller.
         */
        public static Builder restore(PbStore store)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Parses the text that store wrote from the type's toString.
            final PbOptional<AnfeIpcxDirectoryType> directoryType = AnfeIpcxDirectoryType.fromString(store.getValue(Values.DIRECTORY_TYPE.getAddress()));

            if (directoryType.isPresent())
            {
                builder.setDirectoryType(directoryType.get());
            }

            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());

            if (displayName.isPresent())
            {
                builder.setDisplayName(displayName.get());
            }

            // Parses the id text that store wrote from the id's toString.
            final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));

            if (id.isPresent())
            {
                builder.setId(id.get());
            }

            final PbOptional<PbStore> userRecordsStore = store.getStore(Stores.USER_RECORDS.getAddress());

            if (userRecordsStore.isPresent())
            {
                builder.setUserRecords(AnfeIpcxStaticUserDirectoryUserRecordTable.restore(userRecordsStore.get()));
            }

            return builder;
        }

        private PbOptional<AnfeIpcxDirectoryType> directoryType;
        private PbOptional<String> displayName;
        private PbOptional<CsObjectRecordName> id;
        private PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> userRecords;

        private Builder()
        {
            this.directoryType = PbOptional.empty();
            this.displayName = PbOptional.empty();
            this.id = PbOptional.empty();
            this.userRecords = PbOptional.empty();
        }

        /**
         * Shares the source's optionals by reference; setters on the new builder replace them and
         * leave the source unchanged.
         */
        private Builder(AnfeIpcxDirectory source)
        {
            PbArguments.checkNotNull(source, "source");

            this.directoryType = source.directoryType;
            this.displayName = source.displayName;
            this.id = source.id;
            this.userRecords = source.userRecords;
        }

        public PbOptional<AnfeIpcxDirectoryType> getDirectoryType()
        {
            return directoryType;
        }

        /**
         * A null optional is rejected, but PbOptional.empty() is accepted and clears the field, so
         * store will then omit it.
         */
        public Builder setDirectoryType(PbOptional<AnfeIpcxDirectoryType> directoryType)
        {
            PbArguments.checkNotNull(directoryType, "directoryType");

            this.directoryType = directoryType;

            return this;
        }

        public Builder setDirectoryType(AnfeIpcxDirectoryType directoryType)
        {
            return setDirectoryType(PbOptional.of(directoryType));
        }

        public PbOptional<String> getDisplayName()
        {
            return displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName)
        {
            PbArguments.checkNotNull(displayName, "displayName");

            this.displayName = displayName;

            return this;
        }

        public Builder setDisplayName(String displayName)
        {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<CsObjectRecordName> getId()
        {
            return id;
        }

        public Builder setId(PbOptional<CsObjectRecordName> id)
        {
            PbArguments.checkNotNull(id, "id");

            this.id = id;

            return this;
        }

        public Builder setId(CsObjectRecordName id)
        {
            return setId(PbOptional.of(id));
        }

        public PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> getUserRecords()
        {
            return userRecords;
        }

        public Builder setUserRecords(PbOptional<AnfeIpcxStaticUserDirectoryUserRecordTable> userRecords)
        {
            PbArguments.checkNotNull(userRecords, "userRecords");

            this.userRecords = userRecords;

            return this;
        }

        public Builder setUserRecords(AnfeIpcxStaticUserDirectoryUserRecordTable userRecords)
        {
            return setUserRecords(PbOptional.of(userRecords));
        }

        public AnfeIpcxDirectory build()
        {
            return new AnfeIpcxDirectory(this);
        }

        /**
         * Builds a snapshot first, so the output matches what build would return at this moment.
         */
        public PbStore store(PbStoreOptions options)
        {
            return build().store(options);
        }

        /**
         * Computed from a fresh snapshot each time, so the value follows the builder's current
         * fields and changes when a setter is called.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;

            // Two builders are equal when the objects they would build now are equal, so the
            // answer can change after either one is modified.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
