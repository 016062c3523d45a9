/*
 * Represents an immutable reference made of two optional parts, a directory name and an
 * identifier. Each part is stored as a value under its own address. Builder.restore reads only
 * these two addresses and keeps nothing else, so store() after a restore gives back only the
 * fields that were present. Hashing, equality and the builder follow the same pattern as the
 * options class: a lazily cached hash, comparison field by field, and builder equality decided by
 * built instances. Values is public, so other code can use the same store addresses.
 */
package de.galberex.xzwo.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class UsrReference {

    /**
     * Store addresses for the two fields. They are read by Builder.restore and written by store().
     */
    public static enum Values
        implements PbStoreField
    {
        DIRECTORY_NAME("directoryName"),
        IDENTIFIER("identifier"),
        ;

        private final PbStoreAddress address;

        private Values(String address)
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

    public static UsrReference getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static UsrReference restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Both fields are absent, so store() on this instance produces an empty store.
     */
    private static final UsrReference DEFAULT_INSTANCE =
            new UsrReference(Builder.newInstance());

    private final PbOptional<CsObjectRecordName> directoryName;

    private final PbOptional<String> identifier;

    /**
     * Cached hash code. A value of 0 means it has not been computed yet.
     */
    private int hash;

    private UsrReference(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.directoryName = builder.directoryName;
        this.identifier = builder.identifier;
    }

    public PbOptional<CsObjectRecordName> getDirectoryName()
    {
        return this.directoryName;
    }

    public PbOptional<String> getIdentifier()
    {
        return this.identifier;
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Only present fields are written. For example, a reference with directory name dirA and
        // no identifier stores a single value under directoryName.
        if (this.directoryName.isPresent()) {
            storeBuilder.setValue(
                    Values.DIRECTORY_NAME.getAddress(),
                    this.directoryName.get());
        }
        if (this.identifier.isPresent()) {
            storeBuilder.setValue(
                    Values.IDENTIFIER.getAddress(),
                    this.identifier.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = hash;
        // Computed on the first call and cached. With hashes d and i for the two fields, the
        // result is 31*(31+d)+i. If that works out to 0, it is computed again on each call.
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + this.directoryName.hashCode();
            result = prime * result + this.identifier.hashCode();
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
        if (!(obj instanceof UsrReference)) {
            return false;
        }
        UsrReference other = (UsrReference)obj;
        // If both hashes are already cached and they differ, the objects cannot be equal. The
        // check is skipped while either hash is still 0.
        if ((this.hash != 0) && (other.hash != 0) &&
            (this.hash != other.hash)) {
            return false;
        }
        if (!this.directoryName.equals(other.directoryName)) {
            return false;
        }
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Shows the stored form, which lists only the fields that are present.
        return this.store().toString();
    }



    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(UsrReference source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            // Rejects a null store before anything is read from it.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // The directory name is parsed from its stored text. Entries at other addresses are
            // ignored and lost.
            PbOptional<CsObjectRecordName> directoryName =
                    CsObjectRecordName.fromString(
                            store.getValue(
                                    Values.DIRECTORY_NAME.getAddress()));
            // If the value is absent or cannot be parsed, the directory name stays empty.
            if (directoryName.isPresent()) {
                builder.setDirectoryName(directoryName);
            }

            // The identifier is taken as the raw stored string, with no parsing.
            PbOptional<String> identifier =
                    store.getValue(Values.IDENTIFIER.getAddress());
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier);
            }

            return builder;
        }

        private PbOptional<CsObjectRecordName> directoryName;

        private PbOptional<String> identifier;

        /**
         * Both fields start empty, and the setters never leave them null.
         */
        private Builder()
        {
            this.directoryName = PbOptional.empty();
            this.identifier = PbOptional.empty();
        }

        private Builder(UsrReference source)
        {
            PbArguments.checkNotNull(source, "source");
            // Shares the source's optional values instead of copying them.
            this.directoryName = source.directoryName;
            this.identifier = source.identifier;
        }

        public PbOptional<CsObjectRecordName> getDirectoryName()
        {
            return this.directoryName;
        }

        public Builder setDirectoryName(
                PbOptional<CsObjectRecordName> directoryName)
        {
            // Null is rejected. To clear the name, pass PbOptional.empty().
            PbArguments.checkNotNull(directoryName, "directoryName");

            this.directoryName = directoryName;
            return this;
        }

        public Builder setDirectoryName(CsObjectRecordName directoryName)
        {
            return setDirectoryName(PbOptional.of(directoryName));
        }

        public Builder setDirectoryName(String directoryName)
        {
            // Turns the text into a name through CsObjectRecordName.newInstance.
            return setDirectoryName(
                    CsObjectRecordName.newInstance(directoryName));
        }

        public PbOptional<String> getIdentifier()
        {
            return this.identifier;
        }

        public Builder setIdentifier(PbOptional<String> identifier)
        {
            // Null is rejected. To clear the identifier, pass PbOptional.empty().
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;
            return this;
        }

        public Builder setIdentifier(String identifier)
        {
            // Wraps the identifier in PbOptional.of.
            return setIdentifier(PbOptional.of(identifier));
        }

        public UsrReference build()
        {
            // Later setter calls reassign the builder's fields, so they do not change a reference
            // that has already been built.
            return new UsrReference(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Builder hashing, equality and text all go through a newly built UsrReference, so
            // they follow the builder's current values.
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

}
