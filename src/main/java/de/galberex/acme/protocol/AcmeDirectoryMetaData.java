/*
 * Holds the optional metadata of an ACME directory as an immutable value: terms of service,
 * website, CAA identities and whether an external account is required. Instances are made only
 * through Builder, which can be filled by hand, copied from an instance, restored from a PbStore
 * or parsed from a JsonObject, and is then frozen by build(). store() and toJson() write the same
 * four optional fields back out, using the Values and Stores addresses for the store and the Json
 * keys for JSON. Absent fields are left out on output and left empty on input, so a round trip
 * keeps which fields are present.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonStringListUtils;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

public class AcmeDirectoryMetaData {

    /**
     * Shared instance with all four fields empty, because a fresh Builder starts every field as
     * PbOptional.empty().
     */
    private static final AcmeDirectoryMetaData DEFAULT_INSTANCE = new AcmeDirectoryMetaData(Builder.newInstance());

    public static AcmeDirectoryMetaData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AcmeDirectoryMetaData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static AcmeDirectoryMetaData fromJson(final JsonObject jsonObject) throws PbConversionException {
        return Builder.fromJson(jsonObject).build();
    }

    private final PbOptional<Iri> termsOfService;
    private final PbOptional<Iri> website;
    private final PbOptional<PbStringList> caaIdentities;
    private final PbOptional<Boolean> externalAccountRequired;

    /**
     * Lazily computed hash code, where 0 means not yet computed. An object whose real hash is 0
     * therefore recomputes it on every call. This is the only non-final field of the object.
     */
    private int hash;

    /**
     * Copies the builder's references. Builder setters replace these references rather than
     * changing them, so later builder calls do not affect this object. The optional setters reject
     * null, so every field here is non-null.
     */
    private AcmeDirectoryMetaData(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.termsOfService = builder.termsOfService;
        this.website = builder.website;
        this.caaIdentities = builder.caaIdentities;
        this.externalAccountRequired = builder.externalAccountRequired;
    }

    public PbOptional<Iri> getTermsOfService() {
        return this.termsOfService;
    }

    public PbOptional<Iri> getWebsite() {
        return this.website;
    }

    public PbOptional<PbStringList> getCaaIdentities() {
        return this.caaIdentities;
    }

    public PbOptional<Boolean> getExternalAccountRequired() {
        return this.externalAccountRequired;
    }

    /**
     * Writes only the present fields. The three scalar fields go in as values, and caaIdentities
     * goes in as a nested store under its own address. For example, an instance with only
     * externalAccountRequired set to true yields a store holding a single boolean at the
     * externalAccountRequired address.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.termsOfService.isPresent()) {
            storeBuilder.setValue(Values.TERMS_OF_SERVICE.getAddress(), this.termsOfService.get());
        }
        if (this.website.isPresent()) {
            storeBuilder.setValue(Values.WEBSITE.getAddress(), this.website.get());
        }
        if (this.caaIdentities.isPresent()) {
            storeBuilder.setStore(Stores.CAA_IDENTITIES.getAddress(), this.caaIdentities.get().store());
        }
        if (this.externalAccountRequired.isPresent()) {
            storeBuilder.setValueBool(Values.EXTERNAL_ACCOUNT_REQUIRED.getAddress(),
                    this.externalAccountRequired.get());
        }
        return storeBuilder.build();
    }

    /**
     * Mirrors store() but uses the JSON keys: IRIs become their string form, and caaIdentities
     * becomes an array through JsonStringListUtils. An instance with only website set produces an
     * object with a single website string member.
     */
    public JsonObject toJson() {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        if (this.termsOfService.isPresent()) {
            builder.putString(Json.TERMS_OF_SERVICE.getKey(), this.termsOfService.get().toString());
        }
        if (this.website.isPresent()) {
            builder.putString(Json.WEBSITE.getKey(), this.website.get().toString());
        }
        if (this.caaIdentities.isPresent()) {
            builder.putArray(Json.CAA_IDENTITIES.getKey(), JsonStringListUtils.toJson(this.caaIdentities.get()));
        }
        if (this.externalAccountRequired.isPresent()) {
            builder.putBool(Json.EXTERNAL_ACCOUNT_REQUIRED.getKey(), this.externalAccountRequired.get());
        }
        return builder.build();
    }

    /**
     * Returns a builder preloaded with this object's fields, for deriving a modified copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes in declaration order with prime 31, then caches the
        // result. With field hashes h1 to h4 the result is 31*(31*(31*(31+h1)+h2)+h3)+h4.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.termsOfService.hashCode();
            result = prime * result + this.website.hashCode();
            result = prime * result + this.caaIdentities.hashCode();
            result = prime * result + this.externalAccountRequired.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AcmeDirectoryMetaData)) {
            return false;
        }
        final AcmeDirectoryMetaData other = (AcmeDirectoryMetaData)obj;
        // Quick reject: if both hashes are already cached and they differ, the objects cannot be
        // equal. A hash that is not yet computed (0) skips this check.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // Compares the fields in the same order and over the same set as hashCode, which keeps
        // equal objects hashing alike.
        if (!this.termsOfService.equals(other.termsOfService)) {
            return false;
        } else if (!this.website.equals(other.website)) {
            return false;
        } else if (!this.caaIdentities.equals(other.caaIdentities)) {
            return false;
        } else if (!this.externalAccountRequired.equals(other.externalAccountRequired)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store representation, so only present fields appear in the text.
        return this.store().toString();
    }

    /**
     * Mutable builder whose setters return this builder so calls can be chained. Every field stays
     * non-null because the optional setters reject null.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AcmeDirectoryMetaData source) {
            return new Builder(source);
        }

        /**
         * Reads each field from its store address and sets it only when present, leaving the rest
         * empty. The CAA identities come from a nested store rebuilt by PbStringList.restore.
         * Unlike fromJson, this method declares no checked exception.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Iri> termsOfService =
                    Iri.fromString(store.getValue(Values.TERMS_OF_SERVICE.getAddress()));
            if (termsOfService.isPresent()) {
                builder.setTermsOfService(termsOfService);
            }
            final PbOptional<Iri> website = Iri.fromString(store.getValue(Values.WEBSITE.getAddress()));
            if (website.isPresent()) {
                builder.setWebsite(website);
            }
            final PbOptional<PbStore> caaIdentitiesStore = store.getStore(Stores.CAA_IDENTITIES.getAddress());
            if (caaIdentitiesStore.isPresent()) {
                builder.setCaaIdentities(PbStringList.restore(caaIdentitiesStore.get()));
            }
            final PbOptional<Boolean> externalAccountRequired =
                    store.getValueBool(Values.EXTERNAL_ACCOUNT_REQUIRED.getAddress());
            if (externalAccountRequired.isPresent()) {
                builder.setExternalAccountRequired(externalAccountRequired);
            }
            return builder;
        }

        /**
         * Reads each member with the optional getters, passing false as their second argument, and
         * sets it only when present, so missing members leave the field empty. caaIdentities is
         * converted from a JSON array into a PbStringList by JsonStringListUtils.
         */
        public static Builder fromJson(final JsonObject jsonObject) throws PbConversionException {
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            final Builder builder = newInstance();
            final PbOptional<Iri> termsOfService = Iri
                    .fromString(jsonObject.getOptionalString2(Json.TERMS_OF_SERVICE.getKey(), false));
            if (termsOfService.isPresent()) {
                builder.setTermsOfService(termsOfService);
            }
            final PbOptional<Iri> website =
                    Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.WEBSITE.getKey(), false));
            if (website.isPresent()) {
                builder.setWebsite(website);
            }
            final PbOptional<JsonArray> caaIdentitiesJson =
                    jsonObject.getOptionalArray2(Json.CAA_IDENTITIES.getKey(), false);
            if (caaIdentitiesJson.isPresent()) {
                builder.setCaaIdentities(JsonStringListUtils.fromJson(caaIdentitiesJson.get()));
            }
            final PbOptional<Boolean> externalAccountRequired =
                    jsonObject.getOptionalBool2(Json.EXTERNAL_ACCOUNT_REQUIRED.getKey(), false);
            if (externalAccountRequired.isPresent()) {
                builder.setExternalAccountRequired(externalAccountRequired);
            }
            return builder;
        }

        private PbOptional<Iri> termsOfService;
        private PbOptional<Iri> website;
        private PbOptional<PbStringList> caaIdentities;
        private PbOptional<Boolean> externalAccountRequired;

        /**
         * A new builder starts with every field empty, the same state that DEFAULT_INSTANCE holds.
         */
        private Builder() {
            super();
            this.termsOfService = PbOptional.empty();
            this.website = PbOptional.empty();
            this.caaIdentities = PbOptional.empty();
            this.externalAccountRequired = PbOptional.empty();
        }

        /**
         * Shares the source's optional references. Setters replace these references rather than
         * changing them, so the source instance stays unchanged.
         */
        private Builder(final AcmeDirectoryMetaData source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.termsOfService = source.termsOfService;
            this.website = source.website;
            this.caaIdentities = source.caaIdentities;
            this.externalAccountRequired = source.externalAccountRequired;
        }

        public PbOptional<Iri> getTermsOfService() {
            return this.termsOfService;
        }

        /**
         * Rejects null; pass PbOptional.empty() to clear the field.
         */
        public Builder setTermsOfService(final PbOptional<Iri> termsOfService) {
            PbArguments.checkNotNull(termsOfService, "termsOfService");
            this.termsOfService = termsOfService;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and delegates to the null-checked optional setter.
         */
        public Builder setTermsOfService(final Iri termsOfService) {
            return this.setTermsOfService(PbOptional.of(termsOfService));
        }

        public PbOptional<Iri> getWebsite() {
            return this.website;
        }

        public Builder setWebsite(final PbOptional<Iri> website) {
            PbArguments.checkNotNull(website, "website");
            this.website = website;
            return this;
        }

        public Builder setWebsite(final Iri website) {
            return this.setWebsite(PbOptional.of(website));
        }

        public PbOptional<PbStringList> getCaaIdentities() {
            return this.caaIdentities;
        }

        public Builder setCaaIdentities(final PbOptional<PbStringList> caaIdentities) {
            PbArguments.checkNotNull(caaIdentities, "caaIdentities");
            this.caaIdentities = caaIdentities;
            return this;
        }

        public Builder setCaaIdentities(final PbStringList caaIdentities) {
            return this.setCaaIdentities(PbOptional.of(caaIdentities));
        }

        public PbOptional<Boolean> getExternalAccountRequired() {
            return this.externalAccountRequired;
        }

        public Builder setExternalAccountRequired(final PbOptional<Boolean> externalAccountRequired) {
            PbArguments.checkNotNull(externalAccountRequired, "externalAccountRequired");
            this.externalAccountRequired = externalAccountRequired;
            return this;
        }

        public Builder setExternalAccountRequired(final Boolean externalAccountRequired) {
            return this.setExternalAccountRequired(PbOptional.of(externalAccountRequired));
        }

        /**
         * Boxes the primitive and goes through the Boolean overload, so all three setters end in
         * the same null-checked optional setter.
         */
        public Builder setExternalAccountRequired(final boolean externalAccountRequired) {
            return this.setExternalAccountRequired(Boolean.valueOf(externalAccountRequired));
        }

        public AcmeDirectoryMetaData build() {
            return new AcmeDirectoryMetaData(this);
        }

        /**
         * Builds a snapshot and stores it; the builder has no store logic of its own.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Hashing, equality and text for the builder all build a fresh instance on each call
            // and delegate to it. Two builders with the same field values are therefore equal.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    /**
     * Store addresses for the scalar fields. Each name string is turned into a PbStoreAddress
     * once, when the enum constant is created.
     */
    private static enum Values implements PbStoreField {
        TERMS_OF_SERVICE("termsOfService"), WEBSITE("website"), EXTERNAL_ACCOUNT_REQUIRED("externalAccountRequired");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Kept separate from Values because caaIdentities is written and read as a nested store
     * through setStore/getStore rather than as a value.
     */
    private static enum Stores implements PbStoreField {
        CAA_IDENTITIES("caaIdentities");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * JSON member keys. They match the store address names but stay plain strings, since
     * JsonObject takes string keys.
     */
    private static enum Json {
        TERMS_OF_SERVICE("termsOfService"),
        WEBSITE("website"),
        CAA_IDENTITIES("caaIdentities"),
        EXTERNAL_ACCOUNT_REQUIRED("externalAccountRequired");

        private final String key;

        private Json(final String key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

    }

}
