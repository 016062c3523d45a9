/*
 * Holds the endpoint addresses an ACME directory can name, as six optional IRIs plus optional
 * nested metadata, in one immutable value. It is built through the nested Builder, either field by
 * field or by reading a PbStore with restore or a JsonObject with fromJson. It is written back out
 * with store or toJson, and both leave out any field that is absent, so a value written and read
 * back again keeps only what was present. The Values and Stores enums supply the store addresses
 * and the Json enum supplies the JSON keys. The Builder compares, hashes and prints itself by
 * building a directory first.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

public class AcmeDirectory {
    /**
     * Built from a fresh Builder, so every field is empty; store and toJson on it produce an empty
     * result.
     */
    private static final AcmeDirectory DEFAULT_INSTANCE = new AcmeDirectory(Builder.newInstance());

    public static AcmeDirectory getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing or unparsable store entries leave the matching field empty rather than failing; see
     * Builder.restore.
     */
    public static AcmeDirectory restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Unlike restore, a malformed IRI or nested metadata here can end in PbConversionException.
     */
    public static AcmeDirectory fromJson(JsonObject jsonObject) throws PbConversionException {
        return Builder.fromJson(jsonObject).build();
    }

    /**
     * Each field is an empty PbOptional when absent, never null, because every Builder setter
     * rejects a null wrapper and the Builder starts with PbOptional.empty().
     */
    private final PbOptional<Iri> newNonce;
    private final PbOptional<Iri> newAccount;
    private final PbOptional<Iri> newOrder;
    private final PbOptional<Iri> newAuthz;
    private final PbOptional<Iri> revokeCert;
    private final PbOptional<Iri> keyChange;
    private final PbOptional<AcmeDirectoryMetaData> meta;


    /**
     * Lazily cached result of hashCode; zero means not yet computed. It is not final and is
     * written without synchronization, which is harmless only because every thread computes the
     * same value from the final fields.
     */
    private int hash;

    /**
     * Copies the Builder's current field references, so later Builder changes do not reach this
     * instance.
     */
    private AcmeDirectory(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        newNonce = builder.newNonce;
        newAccount = builder.newAccount;
        newOrder = builder.newOrder;
        newAuthz = builder.newAuthz;
        revokeCert = builder.revokeCert;
        keyChange = builder.keyChange;
        meta = builder.meta;
    }

    public PbOptional<Iri> getNewNonce() {
        return newNonce;
    }

    public PbOptional<Iri> getNewAccount() {
        return newAccount;
    }

    public PbOptional<Iri> getNewOrder() {
        return newOrder;
    }

    public PbOptional<Iri> getNewAuthz() {
        return newAuthz;
    }

    public PbOptional<Iri> getRevokeCert() {
        return revokeCert;
    }

    public PbOptional<Iri> getKeyChange() {
        return keyChange;
    }

    public PbOptional<AcmeDirectoryMetaData> getMeta() {
        return meta;
    }


    /**
     * Writes the six IRIs as plain values under their Values addresses and the metadata as a
     * nested store under Stores.META, skipping absent fields so Builder.restore sees them as
     * missing.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (newNonce.isPresent()) {
            storeBuilder.setValue(Values.NEW_NONCE.getAddress(), newNonce.get());
        }
        if (newAccount.isPresent()) {
            storeBuilder.setValue(Values.NEW_ACCOUNT.getAddress(), newAccount.get());
        }
        if (newOrder.isPresent()) {
            storeBuilder.setValue(Values.NEW_ORDER.getAddress(), newOrder.get());
        }
        if (newAuthz.isPresent()) {
            storeBuilder.setValue(Values.NEW_AUTHZ.getAddress(), newAuthz.get());
        }
        if (revokeCert.isPresent()) {
            storeBuilder.setValue(Values.REVOKE_CERT.getAddress(), revokeCert.get());
        }
        if (keyChange.isPresent()) {
            storeBuilder.setValue(Values.KEY_CHANGE.getAddress(), keyChange.get());
        }
        if (meta.isPresent()) {
            // The metadata is serialized by its own store method and placed as a sub-store, not
            // flattened into this one.
            storeBuilder.setStore(Stores.META.getAddress(), meta.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Each IRI is written as its toString text; for example, a directory with only newNonce set
     * yields an object with the single key "newNonce". Absent fields add no key, not even a null
     * one.
     */
    public JsonObject toJson() {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        if (newNonce.isPresent()) {
            builder.putString(Json.NEW_NONCE.getKey(), newNonce.get().toString());
        }
        if (newAccount.isPresent()) {
            builder.putString(Json.NEW_ACCOUNT.getKey(), newAccount.get().toString());
        }
        if (newOrder.isPresent()) {
            builder.putString(Json.NEW_ORDER.getKey(), newOrder.get().toString());
        }
        if (newAuthz.isPresent()) {
            builder.putString(Json.NEW_AUTHZ.getKey(), newAuthz.get().toString());
        }
        if (revokeCert.isPresent()) {
            builder.putString(Json.REVOKE_CERT.getKey(), revokeCert.get().toString());
        }
        if (keyChange.isPresent()) {
            builder.putString(Json.KEY_CHANGE.getKey(), keyChange.get().toString());
        }
        if (meta.isPresent()) {
            // The nested metadata becomes a JSON object of its own, produced by
            // AcmeDirectoryMetaData.toJson.
            builder.putObject(Json.META.getKey(), meta.get().toJson());
        }

        return builder.build();
    }

    /**
     * Returns a Builder preloaded with this instance's fields, the usual way to derive a changed
     * copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        // A computed value of zero cannot be told apart from "not computed", so such an instance
        // simply recomputes on each call.
        int result = hash;
        if (result == 0) {
            // Folds the seven field hashes in declaration order with the usual multiplier 31;
            // equals compares the same fields, so equal directories hash alike.
            final int prime = 31;
            result = 1;
            result = prime * result + newNonce.hashCode();
            result = prime * result + newAccount.hashCode();
            result = prime * result + newOrder.hashCode();
            result = prime * result + newAuthz.hashCode();
            result = prime * result + revokeCert.hashCode();
            result = prime * result + keyChange.hashCode();
            result = prime * result + meta.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeDirectory)) {
            return false;
        }
        AcmeDirectory other = (AcmeDirectory) obj;


        // Skips the field comparison when both hashes are already cached and differ. Equal objects
        // always have equal hashes, so differing cached values prove inequality; if either hash is
        // still zero, nothing can be concluded and the fields are compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!newNonce.equals(other.newNonce)) {
            return false;
        }
        if (!newAccount.equals(other.newAccount)) {
            return false;
        }
        if (!newOrder.equals(other.newOrder)) {
            return false;
        }
        if (!newAuthz.equals(other.newAuthz)) {
            return false;
        }
        if (!revokeCert.equals(other.revokeCert)) {
            return false;
        }
        if (!keyChange.equals(other.keyChange)) {
            return false;
        }
        if (!meta.equals(other.meta)) {
            return false;
        }


        return true;
    }

    @Override
    public String toString() {
        // Printed text is the PbStore form, so absent fields do not appear in it.
        return store().toString();
    }


    /**
     * Mutable, not synchronized, and meant for one thread while a directory is assembled. Each
     * setter returns this so calls can be chained, and build may be called any number of times,
     * each call producing a new independent snapshot.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AcmeDirectory source) {
            return new Builder(source);
        }

        /**
         * Reads each IRI through Iri.fromString, which yields a PbOptional; an empty result is
         * skipped and the field keeps its empty default, so bad or missing entries are dropped
         * without error.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<Iri> newNonce = Iri.fromString(store.getValue(Values.NEW_NONCE.getAddress()));
            if (newNonce.isPresent()) {
                builder.setNewNonce(newNonce);
            }
            PbOptional<Iri> newAccount = Iri.fromString(store.getValue(Values.NEW_ACCOUNT.getAddress()));
            if (newAccount.isPresent()) {
                builder.setNewAccount(newAccount);
            }
            PbOptional<Iri> newOrder = Iri.fromString(store.getValue(Values.NEW_ORDER.getAddress()));
            if (newOrder.isPresent()) {
                builder.setNewOrder(newOrder);
            }
            PbOptional<Iri> newAuthz = Iri.fromString(store.getValue(Values.NEW_AUTHZ.getAddress()));
            if (newAuthz.isPresent()) {
                builder.setNewAuthz(newAuthz);
            }
            PbOptional<Iri> revokeCert = Iri.fromString(store.getValue(Values.REVOKE_CERT.getAddress()));
            if (revokeCert.isPresent()) {
                builder.setRevokeCert(revokeCert);
            }
            PbOptional<Iri> keyChange = Iri.fromString(store.getValue(Values.KEY_CHANGE.getAddress()));
            if (keyChange.isPresent()) {
                builder.setKeyChange(keyChange);
            }
            PbOptional<PbStore> meta = store.getStore(Stores.META.getAddress());
            if (meta.isPresent()) {
                // The nested store is handed to AcmeDirectoryMetaData.restore, which rebuilds the
                // metadata by the same pattern.
                builder.setMeta(AcmeDirectoryMetaData.restore(meta.get()));
            }

            return builder;
        }

        /**
         * Reads each key through getOptionalString2 with false as its second argument and converts
         * it with Iri.fromStringOrFail, so a conversion problem propagates as
         * PbConversionException instead of being dropped as in restore. Keys are read in
         * declaration order, so the first failing field stops the parse.
         */
        public static Builder fromJson(JsonObject jsonObject) throws PbConversionException {
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            Builder builder = newInstance();

            PbOptional<Iri> newNonce = Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.NEW_NONCE.getKey(), false));
            if (newNonce.isPresent()) {
                builder.setNewNonce(newNonce);
            }
            PbOptional<Iri> newAccount = Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.NEW_ACCOUNT.getKey(), false));
            if (newAccount.isPresent()) {
                builder.setNewAccount(newAccount);
            }
            PbOptional<Iri> newOrder = Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.NEW_ORDER.getKey(), false));
            if (newOrder.isPresent()) {
                builder.setNewOrder(newOrder);
            }
            PbOptional<Iri> newAuthz = Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.NEW_AUTHZ.getKey(), false));
            if (newAuthz.isPresent()) {
                builder.setNewAuthz(newAuthz);
            }
            PbOptional<Iri> revokeCert = Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.REVOKE_CERT.getKey(), false));
            if (revokeCert.isPresent()) {
                builder.setRevokeCert(revokeCert);
            }
            PbOptional<Iri> keyChange = Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.KEY_CHANGE.getKey(), false));
            if (keyChange.isPresent()) {
                builder.setKeyChange(keyChange);
            }
            // Nested metadata is parsed recursively, and its conversion errors propagate
            // unchanged.
            PbOptional<JsonObject> meta = jsonObject.getOptionalObject2(Json.META.getKey(), false);
            if (meta.isPresent()) {
                builder.setMeta(AcmeDirectoryMetaData.fromJson(meta.get()));
            }

            return builder;

        }

        private PbOptional<Iri> newNonce = PbOptional.empty();
        private PbOptional<Iri> newAccount = PbOptional.empty();
        private PbOptional<Iri> newOrder = PbOptional.empty();
        private PbOptional<Iri> newAuthz = PbOptional.empty();
        private PbOptional<Iri> revokeCert = PbOptional.empty();
        private PbOptional<Iri> keyChange = PbOptional.empty();
        private PbOptional<AcmeDirectoryMetaData> meta = PbOptional.empty();

        private Builder() {
        }

        /**
         * Takes over the source's field references one for one; this is the path behind copyOf and
         * newBuilder.
         */
        private Builder(AcmeDirectory source) {
            PbArguments.checkNotNull(source, "source");
            newNonce = source.newNonce;
            newAccount = source.newAccount;
            newOrder = source.newOrder;
            newAuthz = source.newAuthz;
            revokeCert = source.revokeCert;
            keyChange = source.keyChange;
            meta = source.meta;
        }

        public PbOptional<Iri> getNewNonce() {
            return newNonce;
        }

        /**
         * To clear a field, pass PbOptional.empty(); a null wrapper is rejected by checkNotNull.
         */
        public Builder setNewNonce(PbOptional<Iri> newNonce) {
            PbArguments.checkNotNull(newNonce, "newNonce");
            this.newNonce = newNonce;
            return this;
        }

        /**
         * Convenience overload that wraps the IRI with PbOptional.of and delegates to the
         * PbOptional setter, so both paths keep the same null check.
         */
        public Builder setNewNonce(Iri newNonce) {
            return setNewNonce(PbOptional.of(newNonce));
        }

        public PbOptional<Iri> getNewAccount() {
            return newAccount;
        }

        public Builder setNewAccount(PbOptional<Iri> newAccount) {
            PbArguments.checkNotNull(newAccount, "newAccount");
            this.newAccount = newAccount;
            return this;
        }

        public Builder setNewAccount(Iri newAccount) {
            return setNewAccount(PbOptional.of(newAccount));
        }

        public PbOptional<Iri> getNewOrder() {
            return newOrder;
        }

        public Builder setNewOrder(PbOptional<Iri> newOrder) {
            PbArguments.checkNotNull(newOrder, "newOrder");
            this.newOrder = newOrder;
            return this;
        }

        public Builder setNewOrder(Iri newOrder) {
            return setNewOrder(PbOptional.of(newOrder));
        }

        public PbOptional<Iri> getNewAuthz() {
            return newAuthz;
        }

        public Builder setNewAuthz(PbOptional<Iri> newAuthz) {
            PbArguments.checkNotNull(newAuthz, "newAuthz");
            this.newAuthz = newAuthz;
            return this;
        }

        public Builder setNewAuthz(Iri newAuthz) {
            return setNewAuthz(PbOptional.of(newAuthz));
        }

        public PbOptional<Iri> getRevokeCert() {
            return revokeCert;
        }

        public Builder setRevokeCert(PbOptional<Iri> revokeCert) {
            PbArguments.checkNotNull(revokeCert, "revokeCert");
            this.revokeCert = revokeCert;
            return this;
        }

        public Builder setRevokeCert(Iri revokeCert) {
            return setRevokeCert(PbOptional.of(revokeCert));
        }

        public PbOptional<Iri> getKeyChange() {
            return keyChange;
        }

        public Builder setKeyChange(PbOptional<Iri> keyChange) {
            PbArguments.checkNotNull(keyChange, "keyChange");
            this.keyChange = keyChange;
            return this;
        }

        public Builder setKeyChange(Iri keyChange) {
            return setKeyChange(PbOptional.of(keyChange));
        }

        public PbOptional<AcmeDirectoryMetaData> getMeta() {
            return meta;
        }

        public Builder setMeta(PbOptional<AcmeDirectoryMetaData> meta) {
            PbArguments.checkNotNull(meta, "meta");
            this.meta = meta;
            return this;
        }

        /**
         * Like the IRI overloads, wraps the metadata and delegates so that only one setter holds
         * the check.
         */
        public Builder setMeta(AcmeDirectoryMetaData meta) {
            return setMeta(PbOptional.of(meta));
        }

        public AcmeDirectory build() {
            return new AcmeDirectory(this);
        }

        /**
         * Builds a throwaway directory and serializes it, so the output matches what
         * build().store() would give at this moment.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Not cached: each call builds a new directory and hashes it, so the result follows the
         * Builder's current fields and changes as they change.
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
     * Addresses for the single-value IRI entries in the store; nested stores use the separate
     * Stores enum because they are written with setStore and read with getStore.
     */
    private enum Values implements PbStoreField {
        NEW_NONCE("newNonce"),
        NEW_ACCOUNT("newAccount"),
        NEW_ORDER("newOrder"),
        NEW_AUTHZ("newAuthz"),
        REVOKE_CERT("revokeCert"),
        KEY_CHANGE("keyChange");

        private final PbStoreAddress address;

        /**
         * Each name is turned once into a PbStoreAddress when the enum is initialized and reused
         * by every store and restore call.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Holds only the metadata address, the one field written as a sub-store rather than as a
     * value.
     */
    private enum Stores implements PbStoreField {
        META("meta");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * JSON key names, which match the store addresses string for string; changing one side alone
     * would make the two formats use different names for the same field.
     */
    private enum Json {
        NEW_NONCE("newNonce"),
        NEW_ACCOUNT("newAccount"),
        NEW_ORDER("newOrder"),
        NEW_AUTHZ("newAuthz"),
        REVOKE_CERT("revokeCert"),
        KEY_CHANGE("keyChange"),
        META("meta");

        private final String key;

        Json(String key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
