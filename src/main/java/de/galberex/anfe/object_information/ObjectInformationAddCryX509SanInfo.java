/*
 * Holds a CryX509San together with an optional description, and converts it to and from a PbStore
 * or reads it from a community JSON object. Instances are only created through Builder.build, and
 * restore and fromCommunityJson fill a Builder first. store writes the SAN as a nested store under
 * "san" and writes the description as a value under "description" only when one is present.
 * restore reads the same two addresses back, so a stored instance restores to an equal one.
 * Equality and hashing cover both fields, and the Builder takes its equality, hash and string form
 * from a freshly built instance.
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

public final class ObjectInformationAddCryX509SanInfo {

    public static ObjectInformationAddCryX509SanInfo restore(PbStore store) throws PbConversionException {
        return Builder.restore(store).build();
    }

    @GwtIncompatible
    public static ObjectInformationAddCryX509SanInfo fromCommunityJson(JsonObject jsonObject) throws PbConversionException {
        return Builder.fromCommunityJson(jsonObject).build();
    }

    private final CryX509San san;
    private final PbOptional<String> description;
    /**
     * Lazily cached hash, where 0 means not yet computed. If the real hash is 0 it is recomputed
     * on each call, but the result stays correct.
     */
    private int hash;

    /**
     * Builder fields are copied without a recheck, because setSan and setDescription already
     * reject null. A built instance therefore always has a non-null san and description.
     */
    private ObjectInformationAddCryX509SanInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.san = builder.san;
        this.description = builder.description;
    }

    public CryX509San getSan() {
        return san;
    }

    public PbOptional<String> getDescription() {
        return description;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The SAN is mandatory and always written, and restore throws when this address is
        // missing.
        storeBuilder.setStore(Stores.SAN.getAddress(), san.store());
        // An empty description leaves the address unset instead of storing a placeholder. restore
        // reads a missing address as empty, so the round trip keeps equality.
        if (description.isPresent()) {
            storeBuilder.setValue(Values.DESCRIPTION.getAddress(), description.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + san.hashCode();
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

        if (!(obj instanceof ObjectInformationAddCryX509SanInfo)) {
            return false;
        }

        ObjectInformationAddCryX509SanInfo other = (ObjectInformationAddCryX509SanInfo) obj;

        // Cheap early rejection that applies only when both hashes are already cached and differ.
        // Equal objects always have equal hashes, so skipping the field checks here is correct,
        // and an uncached hash falls through to them.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!san.equals(other.san)) {
            return false;
        }
        if (!description.equals(other.description)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Builds a complete store on every call.
        return store().toString();
    }

    /**
     * Mutable, chainable builder. Its equals and hashCode follow its current contents via build(),
     * so its hash changes after a setter call; keep that in mind before using it as a map key.
     */
    public static final class Builder {

        public static Builder newInstance(CryX509San san) {
            return new Builder(san);
        }

        public static Builder copyOf(ObjectInformationAddCryX509SanInfo source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbConversionException {
            PbArguments.checkNotNull(store, "store");

            // A store without the "san" sub-store cannot be restored and fails with a
            // PbRestorationException naming that address.
            PbOptional<PbStore> sanStore = store.getStore(Stores.SAN.getAddress());
            if (!sanStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.SAN.getAddress());
            }

            Builder builder = newInstance(CryX509San.restore(sanStore.get()));

            // A missing description address leaves the builder's default empty description in
            // place.
            PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
            if (description.isPresent()) {
                builder.setDescription(description);
            }

            return builder;
        }

        @GwtIncompatible
        public static Builder fromCommunityJson(JsonObject jsonObject) throws PbConversionException {
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            // The JSON "host" string is parsed into a SAN. An empty parse result is reported as a
            // missing mandatory "host" name.
            PbOptional<CryX509San> san = CryX509San.fromHostString(jsonObject.getString2(JsonValues.HOST.getKey()));
            if (!san.isPresent()) {
                throw new PbJsonMissingMandatoryNameException(JsonValues.HOST.getKey());
            }

            Builder builder = newInstance(san.get());

            // An absent description key keeps the default empty description.
            PbOptional<String> description = jsonObject.getOptionalString2(JsonValues.DESCRIPTION.getKey(), false);
            if (description.isPresent()) {
                builder.setDescription(description);
            }

            return builder;
        }

        private CryX509San san;
        /**
         * Defaults to empty, so a builder from newInstance has no description until one is set.
         */
        private PbOptional<String> description = PbOptional.empty();

        private Builder(CryX509San san) {
            setSan(san);
        }

        /**
         * Starts from the source's current values. Setters replace these fields on the builder
         * only, leaving the source instance unchanged.
         */
        private Builder(ObjectInformationAddCryX509SanInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.san = source.san;
            this.description = source.description;
        }

        public CryX509San getSan() {
            return san;
        }

        public Builder setSan(CryX509San san) {
            PbArguments.checkNotNull(san, "san");

            this.san = san;
            return this;
        }

        public PbOptional<String> getDescription() {
            return description;
        }

        public Builder setDescription(PbOptional<String> description) {
            PbArguments.checkNotNull(description, "description");

            this.description = description;
            return this;
        }

        public Builder setDescription(String description) {
            return setDescription(PbOptional.of(description));
        }

        public ObjectInformationAddCryX509SanInfo build() {
            return new ObjectInformationAddCryX509SanInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance each time, so unlike the built class nothing is cached here.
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

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Addresses of nested stores, as opposed to Values, which holds addresses of plain values.
     */
    private static enum Stores implements PbStoreField {

        SAN("san");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private static enum Values implements PbStoreField {

        DESCRIPTION("description");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Keys of the community JSON form: "host" here feeds the SAN that the store form keeps under
     * "san".
     */
    private static enum JsonValues {

        HOST("host"),
        DESCRIPTION("description");

        private final String key;

        private JsonValues(String key) {
            PbArguments.checkNotNull(key, "key");

            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }

}
