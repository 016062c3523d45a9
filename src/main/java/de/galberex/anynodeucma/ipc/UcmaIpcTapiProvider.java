package de.galberex.anynodeucma.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value holding a name, a TAPI version and a list of lines. It converts to and from a
 * Store through the Values and Stores keys.
 */
public final class UcmaIpcTapiProvider {

    // -----------------------------------------------------------------------------------------------------------------
    // Enums
    // -----------------------------------------------------------------------------------------------------------------

    private enum Values implements PbStoreField {

        /**
         * The key strings are the Store field names. Renaming one breaks restore() for stores
         * written under the old name.
         */
        NAME("name"),
        TAPI_VERSION("tapiVersion");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // Each key is built once per enum constant and reused for every store() and restore()
            // call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private enum Stores implements PbStoreField {

        /**
         * Nested store key. The lines list is written as a sub-store, not as a single value.
         */
        LINES("lines");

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

    // -----------------------------------------------------------------------------------------------------------------
    // Default instance
    // -----------------------------------------------------------------------------------------------------------------

    private static final UcmaIpcTapiProvider DEFAULT_INSTANCE = new UcmaIpcTapiProvider(Builder.newInstance());

    // -----------------------------------------------------------------------------------------------------------------
    // Static methods
    // -----------------------------------------------------------------------------------------------------------------

    // Returns the default instance.
    public static UcmaIpcTapiProvider getDefaultInstance() {
        // Shared instance built from an empty builder: both strings are empty and the line list is
        // empty.
        return DEFAULT_INSTANCE;
    }

    // Restores a UcmaIpcTapiProvider instance from the specified Store instance.
    //
    // Let x be the return value of this method. x is considered indistinguishable
    // from the Builder instance that was used for initialization of the specified
    // store object.
    public static UcmaIpcTapiProvider restore(PbStore store) {
        // Missing fields fall back to the builder defaults, so a partial store still gives a
        // complete object.
        return Builder.restore(store).build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------------------------------------------

    // The values.
    private final String name;
    /**
     * Fields are never null: builder defaults are non-null and every setter rejects null.
     * hashCode() and equals() rely on this.
     */
    private final String tapiVersion;

    // The stores.
    private final UcmaIpcTapiProviderLineList lines;

    // The hash code.
    private int hash;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    // Initializes a new UcmaIpcTapiProvider instance by means of the specified Builder instance.
    private UcmaIpcTapiProvider(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The line list is shared, not copied. Its class offers no mutators, so sharing cannot
        // change this object later.
        this.name       = builder.name;
        this.tapiVersion = builder.tapiVersion;
        this.lines       = builder.lines;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------------------------------------------------------

    // Returns the name.
    public String getName() {
        return this.name;
    }

    // Returns the TAPI version.
    public String getTapiVersion() {
        return this.tapiVersion;
    }

    // Returns the lines store object.
    public UcmaIpcTapiProviderLineList getLines() {
        return this.lines;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    // Returns the Store representation of this object.
    public PbStore store() {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        builder.setValue(Values.NAME.getAddress(), this.name);
        builder.setValue(Values.TAPI_VERSION.getAddress(), this.tapiVersion);
        // The lines go in as a nested Store, which matches how Builder.restore reads them through
        // getStore.
        builder.setStore(Stores.LINES.getAddress(), this.lines.store());

        return builder.build();
    }

    // Returns a new builder whose initial configuration is copied from this object.
    public Builder newBuilder() {
        // The copy shares the current field values. Changing the builder afterwards does not
        // change this object.
        return Builder.copyOf(this);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Object
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Read the field once into a local, so a concurrent write cannot cause a mismatch between
        // the test and the return.
        int value = this.hash;

        // If the real hash is 0, it is recomputed on every call. The result is still correct, only
        // not cached.
        if (value == 0) {
            final int prime = 31;

            value = 1;
            // Standard 31-multiplier combination. The field order here sets the resulting value,
            // so keep it in step with equals().
            value = prime * value + this.name.hashCode();
            value = prime * value + this.tapiVersion.hashCode();
            value = prime * value + this.lines.hashCode();

            this.hash = value;
        }

        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UcmaIpcTapiProvider)) {
            return false;
        }

        UcmaIpcTapiProvider other = (UcmaIpcTapiProvider)obj;

        // A shortcut that applies only when both hashes are already cached and non-zero. Unequal
        // hashes prove the objects are unequal, but equal hashes still need the field checks
        // below.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.name.equals(other.name)) {
            return false;
        }

        if (!this.tapiVersion.equals(other.tapiVersion)) {
            return false;
        }

        if (!this.lines.equals(other.lines)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the Store form, so it shows the same field names as the serialised
        // data.
        return store().toString();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Builder
    // -----------------------------------------------------------------------------------------------------------------

    public static final class Builder {

        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------

        // Creates a new, empty builder instance.
        public static Builder newInstance() {
            return new Builder();
        }

        // Creates a new builder instance, whose initial configuration is copied from the specified source object.
        public static Builder copyOf(UcmaIpcTapiProvider source) {
            return new Builder(source);
        }

        // Restores a Builder instance from the specified store object.
        //
        // Let x be the return value of this method. x is considered indistinguishable
        // from the Builder instance that was used for initialization of the specified
        // store object.
        public static Builder restore(PbStore store) {
            // A null store is rejected at once rather than failing later inside getValue.
            PbArguments.checkNotNull(store, "store");

            Builder       builder  = newInstance();
            PbOptional<String> name   = store.getValue(Values.NAME.getAddress());
            PbOptional<String> tapiVersion = store.getValue(Values.TAPI_VERSION.getAddress());
            PbOptional<PbStore> linesStore = store.getStore(Stores.LINES.getAddress());

            // Absent entries keep the empty defaults from newInstance() instead of failing.
            if (name.isPresent()) {
                builder.setName(name.get());
            }

            if (tapiVersion.isPresent()) {
                builder.setTapiVersion(tapiVersion.get());
            }

            if (linesStore.isPresent()) {
                // The nested store is restored through the list class, so an invalid address
                // inside it is skipped there, not here.
                builder.setLines(UcmaIpcTapiProviderLineList.restore(linesStore.get()));
            }

            return builder;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Fields
        // -------------------------------------------------------------------------------------------------------------

        // The values.
        private String name;
        private String tapiVersion;

        // The stores.
        private UcmaIpcTapiProviderLineList lines;

        // -------------------------------------------------------------------------------------------------------------
        // Constructors
        // -------------------------------------------------------------------------------------------------------------

        // Initializes a new, empty Builder instance.
        private Builder() {
            // Empty defaults keep every field non-null, even for a builder that is never
            // configured.
            this.name       = "";
            this.tapiVersion = "";

            // Shared empty list instance, so no allocation is needed per builder.
            this.lines = UcmaIpcTapiProviderLineList.getEmptyInstance();
        }

        // Initializes a new Builder instance, whose initial configuration is copied from the specified source object.
        private Builder(UcmaIpcTapiProvider source) {
            PbArguments.checkNotNull(source, "source");

            this.name       = source.name;
            this.tapiVersion = source.tapiVersion;

            // The list object is shared with the source, which is harmless because the list is
            // immutable.
            this.lines = source.lines;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Accessors
        // -------------------------------------------------------------------------------------------------------------

        // Returns the name.
        public String getName() {
            return this.name;
        }

        // Sets the name.
        public Builder setName(String value) {
            // Rejects null so that the built object keeps its non-null invariant.
            PbArguments.checkNotNull(value, "name");

            this.name = value;

            return this;
        }

        // Returns the TAPI version.
        public String getTapiVersion() {
            return this.tapiVersion;
        }

        // Sets the TAPI version.
        public Builder setTapiVersion(String value) {
            PbArguments.checkNotNull(value, "tapiVersion");

            this.tapiVersion = value;

            return this;
        }

        public UcmaIpcTapiProviderLineList getLines() {
            return this.lines;
        }

        public Builder setLines(UcmaIpcTapiProviderLineList value) {
            // Replaces the whole list. The builder keeps a reference to the given list, not a
            // copy.
            PbArguments.checkNotNull(value, "lines");

            this.lines = value;

            return this;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Methods
        // -------------------------------------------------------------------------------------------------------------

        // Builds an UcmaIpcTapiProvider instance.
        public UcmaIpcTapiProvider build() {
            // Each call creates a new object, so later setter calls do not affect objects built
            // earlier.
            return new UcmaIpcTapiProvider(this);
        }

        // Returns the Store representation of the UcmaIpcTapiProvider instance that would be built by a call
        // to the build() method.
        public PbStore store() {
            // Builds a temporary object first, so this output always matches build().store().
            return build().store();
        }

        // -------------------------------------------------------------------------------------------------------------
        // Object
        // -------------------------------------------------------------------------------------------------------------

        @Override
        public int hashCode() {
            // Content-based, and it changes whenever the builder changes. A mutable builder is
            // therefore a poor hash-map key.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder)obj;

            // Two builders are equal when they would build equal objects, not when they are the
            // same builder.
            return (build().equals(other.build()));
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
