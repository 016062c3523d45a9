/*
 * Holds an immutable description of a directory object: a required type and id, plus an optional
 * display name and description. Instances come only from the nested Builder. The Builder is filled
 * by hand, copied from an existing value, restored from a PbStore written by store(), or parsed
 * from a JSON object whose type key is "@odata.type". The store form and the JSON form use
 * separate key sets, taken from the Values and Json enums. Equality and hashing cover all four
 * fields, and the Builder's own equals, hashCode and toString build a value and delegate to it.
 */
package de.galberex.anfe.user_management.aad;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AadDirectoryObjectInfo {

    /**
     * Fails with PbRestorationException when the store lacks a usable type or id; see
     * Builder.restore.
     */
    public static AadDirectoryObjectInfo restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public static AadDirectoryObjectInfo fromJson(final JsonObject jsonObject) throws PbConversionException {
        return Builder.fromJson(jsonObject).build();
    }

    /**
     * Uses the given type and ignores any type key in the JSON.
     */
    public static AadDirectoryObjectInfo fromJson(final AadDirectoryObjectType type, final JsonObject jsonObject) throws PbConversionException {
        return Builder.fromJson(type, jsonObject).build();
    }

    private final AadDirectoryObjectType type;
    private final AadDirectoryObjectId id;
    private final PbOptional<String> displayName;
    private final PbOptional<String> description;

    /**
     * Lazily cached result of hashCode; 0 means not yet computed.
     */
    private int hash;

    /**
     * No checks are done on the fields here, because the Builder's setters and constructors
     * already require a non-null type and id and non-null optionals.
     */
    private AadDirectoryObjectInfo(final Builder builder) {
        checkNotNull(builder, "builder");
        this.type = builder.type;
        this.id = builder.id;
        this.displayName = builder.displayName;
        this.description = builder.description;
    }


    //
    // Getters
    // -------
    //

    public AadDirectoryObjectType getType() {
        return type;
    }

    public AadDirectoryObjectId getId() {
        return id;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<String> getDescription() {
        return description;
    }

    //
    // store()
    // -------
    //

    public PbStore store() {
        // Type and id are always written, while the optional fields are written only when present.
        // Builder.restore then finds absent optionals and keeps its empty defaults, so an equal
        // value comes back.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
        storeBuilder.setValue(Values.ID.getAddress(), this.id);
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (description.isPresent()) {
            storeBuilder.setValue(Values.DESCRIPTION.getAddress(), description.get());
        }
        return storeBuilder.build();
    }

    //
    // Builder
    // -------
    //

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    //
    // Object
    // ------
    //

    @Override
    public int hashCode() {
        // Computes the 31-based combination of all four fields once and caches it; a combination
        // that really comes to 0 is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + type.hashCode();
            result = prime * result + id.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + description.hashCode();

            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AadDirectoryObjectInfo)) {
            return false;
        }
        AadDirectoryObjectInfo other = (AadDirectoryObjectInfo) obj;
        // Cheap early exit: when both objects have already cached a hash and the hashes differ,
        // they cannot be equal, so the field comparisons are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!type.equals(other.type)) {
            return false;
        }
        if (!this.id.equals(other.id)) {
            return false;
        }
        if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (!this.description.equals(other.description)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so the text uses the store addresses rather than the JSON keys.
        return this.store().toString();
    }

    //
    // class Builder
    // -------------
    //

    public static final class Builder {

        public static Builder newInstance(final AadDirectoryObjectType type, final AadDirectoryObjectId id) {
            return new Builder(type, id);
        }

        public static Builder copyOf(final AadDirectoryObjectInfo source) {
            return new Builder(source);
        }

        /**
         * Type and id are mandatory: if fromString yields no value for either one, restoration
         * stops with a missing-address error naming that store address. Absent optional fields
         * leave the builder's empty defaults in place.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            checkNotNull(store, "store");
            final PbOptional<AadDirectoryObjectType> type = AadDirectoryObjectType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (!type.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            }
            final PbOptional<AadDirectoryObjectId> id = AadDirectoryObjectId.fromString(store.getValue(Values.ID.getAddress()));
            if (!id.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
            }

            final Builder builder = Builder.newInstance(type.get(), id.get());
            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName);
            }
            PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
            if (description.isPresent()) {
                builder.setDescription(description);
            }

            return builder;
        }

        public static Builder fromJson(final JsonObject jsonObject) throws PbConversionException {
            checkNotNull(jsonObject, "jsonObject");

            // When fromString yields no type from the "@odata.type" value, the type falls back to
            // OTHER instead of failing, so only the id can make JSON parsing fail.
            final AadDirectoryObjectType type = AadDirectoryObjectType.fromString(jsonObject.getString2(Json.TYPE.getKey())).orElse(AadDirectoryObjectType.OTHER);
            return fromJson(type, jsonObject);
        }

        public static Builder fromJson(final AadDirectoryObjectType type, final JsonObject jsonObject) throws PbConversionException {
            checkNotNull(jsonObject, "jsonObject");

            // The id is required; without one, the error names the JSON key "id" rather than a
            // store address.
            final PbOptional<AadDirectoryObjectId> id = AadDirectoryObjectId.fromString(jsonObject.getString2(Json.ID.getKey()));
            if (!id.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Json.ID.getKey());
            }
            final Builder builder = Builder.newInstance(type, id.get());

            // Optional fields are read with getString, unlike type and id, which use getString2;
            // absent values keep the empty defaults.
            PbOptional<String> displayName = jsonObject.getString(Json.DISPLAY_NAME.getKey());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName);
            }
            PbOptional<String> description = jsonObject.getString(Json.DESCRIPTION.getKey());
            if (description.isPresent()) {
                builder.setDescription(description);
            }
            return builder;
        }

        /**
         * type and id are non-null once construction finishes; the optionals start empty and are
         * never null because their setters reject null.
         */
        private AadDirectoryObjectType type;
        private AadDirectoryObjectId id;
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<String> description = PbOptional.empty();

        private Builder(final AadDirectoryObjectType type, final AadDirectoryObjectId id) {
            setType(type);
            setId(id);
        }

        /**
         * Copies the fields directly without the setter checks, since the source was itself built
         * through checked setters.
         */
        private Builder(final AadDirectoryObjectInfo source) {
            checkNotNull(source, "source");
            this.type = source.type;
            this.id = source.id;
            this.displayName = source.displayName;
            this.description = source.description;
        }

        public AadDirectoryObjectType getType() {
            return this.type;
        }

        public Builder setType(final AadDirectoryObjectType type) {
            checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public AadDirectoryObjectId getId() {
            return this.id;
        }

        public Builder setId(final AadDirectoryObjectId id) {
            checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        public PbOptional<String> getDisplayName() {
            return this.displayName;
        }

        public Builder setDisplayName(final PbOptional<String> displayName) {
            checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Convenience overload that wraps the value in PbOptional.of before storing it.
         */
        public Builder setDisplayName(final String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<String> getDescription() {
            return this.description;
        }

        public Builder setDescription(final PbOptional<String> description) {
            checkNotNull(description, "description");
            this.description = description;
            return this;
        }

        public Builder setDescription(final String description) {
            return setDescription(PbOptional.of(description));
        }

        public AadDirectoryObjectInfo build() {
            return new AadDirectoryObjectInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh value on each call, so the result tracks the builder's current fields and
         * changes if the builder is modified after being put in a hash-based collection.
         */
        @Override
        public int hashCode() {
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
            final Builder other = (Builder) obj;
            // Two builders are equal exactly when the values they would build are equal, which
            // matches hashCode above.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    //
    // Store fields, Json keys
    // -----------------------
    //

    private enum Values implements PbStoreField {
        /**
         * Store addresses used by store() and Builder.restore; here the type lives under "type",
         * unlike its JSON key.
         */
        TYPE("type"),
        ID("id"),
        DISPLAY_NAME("displayName"),
        DESCRIPTION("description");

        private final PbStoreAddress address;

        Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private enum Json {
        /**
         * JSON keys read by Builder.fromJson; only the type key differs from its store
         * counterpart.
         */
        TYPE("@odata.type"),
        ID("id"),
        DISPLAY_NAME("displayName"),
        DESCRIPTION("description");

        private final String key;

        Json(final String key) {
            checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

}
