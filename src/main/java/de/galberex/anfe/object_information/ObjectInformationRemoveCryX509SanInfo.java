/*
 * An immutable record of a SAN with an optional reason and an optional description, created only
 * through its nested Builder. Store restoration and community JSON import both go through Builder,
 * which requires the SAN and sets reason and description only when the input has them. store()
 * writes the SAN as a nested store and writes only the optional values that are present. restore
 * reads back the same addresses. Equality and hashing cover all three fields, with the hash
 * computed on first use and cached. toString renders the store form.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.cry.x509.CryX509San;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.base.JsonObject;

public final class ObjectInformationRemoveCryX509SanInfo {

    // ********************************************************************************
    // * Restoration.
    // ********************************************************************************

    public static ObjectInformationRemoveCryX509SanInfo restore(final PbStore store)
    throws PbConversionException {
        // Throws PbConversionException when the SAN sub-store is missing or its conversion fails.
        // A missing reason or description is not an error.
        return Builder.restore(store).build();
    }

    // ********************************************************************************
    // * Import community.
    // ********************************************************************************

    @GwtIncompatible
    public static ObjectInformationRemoveCryX509SanInfo fromCommunityJson(
            final JsonObject jsonObject)
    throws PbConversionException {
        // Fails with PbJsonMissingMandatoryNameException when the host value does not yield a SAN.
        // Reason and description stay empty when the JSON lacks them.
        return Builder.fromCommunityJson(jsonObject).build();
    }

    // ********************************************************************************
    // * Fields.
    // ********************************************************************************

    private final CryX509San san;

    /**
     * Never null. The Builder starts it as empty and its setters reject null, so absence is always
     * an empty PbOptional.
     */
    private final PbOptional<ObjectInformationRemoveCryX509SanReason> reason;

    /**
     * Same rule as reason: an empty PbOptional, never null, when no description was given.
     */
    private final PbOptional<String> description;

    /**
     * Cache for hashCode, where 0 means "not computed yet". If the real hash happens to be 0 it is
     * recomputed on every call, which costs time but stays correct.
     */
    private int hash; // Zero by default.

    // ********************************************************************************
    // * Constructors.
    // ********************************************************************************

    private ObjectInformationRemoveCryX509SanInfo(final Builder builder) {
        // Reads the builder's current field values. Later setter calls on that builder replace its
        // fields and do not change this instance.
        PbArguments.checkNotNull(builder, "builder");

        this.san = builder.san;
        this.reason = builder.reason;
        this.description = builder.description;
    }

    // ********************************************************************************
    // * Getters.
    // ********************************************************************************

    public CryX509San getSan() {
        return this.san;
    }

    public PbOptional<ObjectInformationRemoveCryX509SanReason> getReason() {
        return this.reason;
    }

    public PbOptional<String> getDescription() {
        return this.description;
    }

    // ********************************************************************************
    // * Storage.
    // ********************************************************************************

    /** Stores the entity data in a PbStore.
     * @return the entity as PbStore; never null.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The SAN is mandatory, so it is always written, as a nested store rather than a plain
        // value.
        storeBuilder.setStore(Stores.SAN.getAddress(), this.san.store());

        // Absent optionals are left out of the store entirely. On restore the missing address
        // leaves the builder's empty default in place.
        if (this.reason.isPresent()) {
            // The cast to Object picks the Object-typed setValue overload for the enum value.
            storeBuilder.setValue(Values.REASON.getAddress(),
                                  (Object)this.reason.get());
        }

        if (this.description.isPresent()) {
            storeBuilder.setValue(Values.DESCRIPTION.getAddress(),
                                  this.description.get());
        }

        return storeBuilder.build();
    }

    // ********************************************************************************
    // * Create a builder to modify or copy the entity.
    // ********************************************************************************

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // ********************************************************************************
    // * Identity based methods for Object and the entity itself.
    // ********************************************************************************

    @Override
    public int hashCode() {
        // Reads the cache once into a local, so the zero check and the returned value use the same
        // read.
        int resultHash = this.hash;
        if (resultHash == 0) {
            final int prime = 31;
            resultHash = 1;
            // Standard 31-multiplier mix: result = ((31 + h(san)) * 31 + h(reason)) * 31 +
            // h(description). All three optional wrappers contribute even when empty.
            resultHash = prime * resultHash + this.san.hashCode();
            resultHash = prime * resultHash + this.reason.hashCode();
            resultHash = prime * resultHash + this.description.hashCode();
            hash = resultHash;
        }
        return resultHash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObjectInformationRemoveCryX509SanInfo)) {
            return false;
        }
        final ObjectInformationRemoveCryX509SanInfo other
            = (ObjectInformationRemoveCryX509SanInfo)obj;
        // Enable early exit if both hashes are initialized; otherwise fall through
        // to the full comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Reached when either hash is still 0 or both hashes match. Fields are compared in the
        // same order as in hashCode, so equal objects always get equal hashes.
        if (!this.san.equals(other.san)) {
            return false;
        }
        if (!this.reason.equals(other.reason)) {
            return false;
        }
        if (!this.description.equals(other.description)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a fresh PbStore on every call, so the text follows the stored format rather than
        // the field names.
        return store().toString();
    }

    // ********************************************************************************
    // * Sub classes.
    // ********************************************************************************

    public static final class Builder {

        // ********************************************************************************
        // * Creation.
        // ********************************************************************************

        public static Builder newInstance(final CryX509San san) {
            return new Builder(san);
        }

        // ********************************************************************************
        // * Copying.
        // ********************************************************************************

        public static Builder copyOf(final ObjectInformationRemoveCryX509SanInfo source) {
            return new Builder(source);
        }

        // ********************************************************************************
        // * Input and Output.
        // ********************************************************************************

        public static Builder restore(final PbStore store)
        throws PbConversionException {
            // The store must not be null. Only the SAN address is mandatory.
            PbArguments.checkNotNull(store, "store");
            final PbOptional<PbStore> sanStoreOptional = store.getStore(Stores.SAN.getAddress());
            if (!sanStoreOptional.isPresent()) {
                // Without a SAN no builder can be created, because newInstance rejects a null SAN.
                // So the missing address is reported here.
                throw PbRestorationException.newMissingAddressInstance(Stores.SAN.getAddress());
            }
            final Builder builder = Builder.newInstance(
                    CryX509San.restore(sanStoreOptional.get()));

            // The raw optional value is handed to fromString. Only a present result is applied;
            // otherwise the builder keeps its empty default.
            final PbOptional<ObjectInformationRemoveCryX509SanReason> reason
                = ObjectInformationRemoveCryX509SanReason.fromString(
                        store.getValue(Values.REASON.getAddress()));
            if (reason.isPresent()) {
                builder.setReason(reason);
            }

            // The description is taken as stored, with no parsing, and set only when present.
            final PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
            if (description.isPresent()) {
                builder.setDescription(description);
            }

            return builder;
        }

        @GwtIncompatible
        public static Builder fromCommunityJson(final JsonObject jsonObject)
        throws PbConversionException {
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            // The JSON key "host" supplies the SAN, parsed through fromHostString. An empty result
            // is reported as a missing mandatory name.
            final PbOptional<CryX509San> san =
                CryX509San.fromHostString(jsonObject.getString2(JsonValues.HOST.getKey()));

            if (!san.isPresent()) {
                throw new PbJsonMissingMandatoryNameException(JsonValues.HOST.getKey());
            }

            final Builder builder = Builder.newInstance(san.get());

            // Same pattern as restore: the reason is parsed from the "reason" string and set only
            // when parsing yields a value.
            final PbOptional<ObjectInformationRemoveCryX509SanReason> reason
                = ObjectInformationRemoveCryX509SanReason.fromString(
                        jsonObject.getString2(JsonValues.REASON.getKey()));
            if (reason.isPresent()) {
                builder.setReason(reason);
            }

            final PbOptional<String> description =
                jsonObject.getOptionalString2(JsonValues.DESCRIPTION.getKey(), false);
            if (description.isPresent()) {
                builder.setDescription(description);
            }

            return builder;
        }

        // ********************************************************************************
        // * Fields.
        // ********************************************************************************

        private CryX509San san;

        /**
         * Empty defaults mean a builder from newInstance builds an entity with no reason and no
         * description.
         */
        private PbOptional<ObjectInformationRemoveCryX509SanReason> reason = PbOptional.empty();

        private PbOptional<String> description = PbOptional.empty();

        // ********************************************************************************
        // * Constructors.
        // ********************************************************************************

        private Builder(final CryX509San san) {
            // Goes through setSan, so a null SAN is rejected as soon as the builder is created.
            setSan(san);
        }

        /**
         * Takes the source's field values as they are. They already passed the null checks when
         * the source was built.
         */
        private Builder(final ObjectInformationRemoveCryX509SanInfo source) {
            PbArguments.checkNotNull(source, "source");
            this.san = source.san;
            this.reason = source.reason;
            this.description = source.description;
        }

        // ********************************************************************************
        // * Getters.
        // ********************************************************************************

        public CryX509San getSan() {
            return this.san;
        }

        /**
         * Rejects null. Returns this so setter calls can be chained.
         */
        public Builder setSan(final CryX509San san) {
            PbArguments.checkNotNull(san, "san");
            this.san = san;
            return this;
        }

        public PbOptional<ObjectInformationRemoveCryX509SanReason> getReason() {
            return this.reason;
        }

        public Builder setReason(final PbOptional<ObjectInformationRemoveCryX509SanReason> reason) {
            PbArguments.checkNotNull(reason, "reason");
            this.reason = reason;
            return this;
        }

        /**
         * Convenience overload that wraps the value in PbOptional.of and delegates to the
         * optional-taking setter.
         */
        public Builder setReason(final ObjectInformationRemoveCryX509SanReason reason) {
            return setReason(PbOptional.of(reason));
        }

        public PbOptional<String> getDescription() {
            return this.description;
        }

        public Builder setDescription(final PbOptional<String> description) {
            PbArguments.checkNotNull(description, "description");
            this.description = description;
            return this;
        }

        /**
         * Convenience overload, like setReason, that wraps the plain string before delegating.
         */
        public Builder setDescription(final String description) {
            return setDescription(PbOptional.of(description));
        }

        // ********************************************************************************
        // * Build the entity itself.
        // ********************************************************************************

        public ObjectInformationRemoveCryX509SanInfo build() {
            // Creates a new entity on each call. The builder stays usable and can be changed and
            // built again.
            return new ObjectInformationRemoveCryX509SanInfo(this);
        }

        // ********************************************************************************
        // * Storage.
        // ********************************************************************************

        public PbStore store() {
            // Builds an entity first, so the output matches what build() would store.
            return build().store();
        }

        // ********************************************************************************
        // * Identity based methods for Object and the builder itself.
        // ********************************************************************************

        @Override
        public int hashCode() {
            // Builder hashCode, equals and toString all build a fresh entity, so they follow the
            // current contents. Two builders with equal values are equal, and a builder's hash
            // changes after a setter call.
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
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Key names read from community JSON. HOST feeds the SAN, the others feed the optional fields.
     */
    private static enum JsonValues {

        HOST("host"),
        REASON("reason"),
        DESCRIPTION("description");

        private final String key;

        private JsonValues(final String key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    /**
     * Store addresses for the scalar values. Changing these strings changes the stored format, and
     * stores written under the old names would no longer be read.
     */
    private static enum Values implements PbStoreField {

        REASON("reason"),
        DESCRIPTION("description");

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
     * Address for the nested SAN store, kept apart from Values because it is written with setStore
     * rather than setValue.
     */
    private static enum Stores implements PbStoreField {

        SAN("san");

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
}
