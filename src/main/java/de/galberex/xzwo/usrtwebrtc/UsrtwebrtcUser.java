/*
 * Immutable record of a user's optional address and optional credentials, created through its
 * nested Builder. It round-trips through a PbStore or a JsonObject, with each present part nested
 * under a key from the Stores enum and serialised by its own class. Store options are passed on
 * only to the credentials, never to the address. The default instance has neither part.
 */
package de.galberex.xzwo.usrtwebrtc;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.module.UsrtwebrtcModule;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationName;

public class UsrtwebrtcUser {
    public static final UsrtUserRecordApplicationName APPLICATION_NAME =
            UsrtUserRecordApplicationName.newInstance(UsrtwebrtcModule.NAME.toString());
    /**
     * Built with the constructor directly. Because build() always creates a new object,
     * newInstance().build() is equal to this instance but is not the same object.
     */
    private static final UsrtwebrtcUser DEFAULT_INSTANCE = new UsrtwebrtcUser(Builder.newInstance());

    public static UsrtwebrtcUser getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrtwebrtcUser restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public static UsrtwebrtcUser fromJson(final JsonObject json) throws PbRestorationException {
        return Builder.fromJson(json).build();
    }

    private final PbOptional<UsrtwebrtcAddress> address;
    private final PbOptional<UsrtwebrtcUserCredentials> credentials;
    /**
     * Lazily cached hash code, where 0 means not yet computed; a combined value of 0 is recomputed
     * on each call.
     */
    private int hash;

    private UsrtwebrtcUser(final Builder builder) {
        checkNotNull(builder, "builder");
        address = builder.address;
        credentials = builder.credentials;
    }

    public PbOptional<UsrtwebrtcAddress> getAddress() {
        return address;
    }

    public PbOptional<UsrtwebrtcUserCredentials> getCredentials() {
        return credentials;
    }

    /**
     * Absent parts are left out entirely, so restore keeps them empty. The address sub-store looks
     * the same whatever options are given, while the credentials are written according to
     * storeOptions.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (address.isPresent()) {
            storeBuilder.setStore(Stores.ADDRESS.getAddress(), address.get().store());
        }
        if (credentials.isPresent()) {
            storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store(storeOptions));
        }
        return storeBuilder.build();
    }

    /**
     * Mirrors store(), nesting each present part as a JSON object under the same key names.
     */
    public JsonObject toJson(final PbStoreOptions storeOptions) {
        final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
        if (address.isPresent()) {
            jsonBuilder.putObject(Stores.ADDRESS.getAddress().toString(), address.get().toJson());
        }
        if (credentials.isPresent()) {
            jsonBuilder.putObject(Stores.CREDENTIALS.getAddress().toString(), credentials.get().toJson(storeOptions));
        }
        return jsonBuilder.build();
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
            result = prime * result + address.hashCode();
            result = prime * result + credentials.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrtwebrtcUser)) {
            return false;
        }
        final UsrtwebrtcUser other = (UsrtwebrtcUser) obj;
        // Shortcut: when both hashes are already cached and differ, the users cannot be equal. A 0
        // on either side skips this test.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!address.equals(other.address)) {
            return false;
        }
        if (!credentials.equals(other.credentials)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the store built with PbStoreOptions.TO_STRING_INSTANCE, so the credentials
        // appear as those options direct, not as any caller's options would.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrtwebrtcUser source) {
            return new Builder(source);
        }

        /**
         * Each sub-store is optional, and a missing one leaves that part empty. Errors from the
         * nested restore propagate; for example, an address sub-store without a dialString key
         * throws PbRestorationException.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> addressStore = store.getStore(Stores.ADDRESS.getAddress());
            if (addressStore.isPresent()) {
                builder.setAddress(UsrtwebrtcAddress.restore(addressStore.get()));
            }
            final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentialsStore.isPresent()) {
                builder.setCredentials(UsrtwebrtcUserCredentials.restore(credentialsStore.get()));
            }
            return builder;
        }

        /**
         * Applies the same rules as restore to nested JSON objects, so a missing member leaves the
         * part empty and a malformed address object throws.
         */
        public static Builder fromJson(final JsonObject json) throws PbRestorationException {
            checkNotNull(json, "json");
            final Builder builder = newInstance();
            final PbOptional<JsonObject> addressObject = json.getObject(Stores.ADDRESS.getAddress().toString());
            if (addressObject.isPresent()) {
                builder.setAddress(UsrtwebrtcAddress.fromJson(addressObject.get()));
            }
            final PbOptional<JsonObject> credentialsObject =
                    json.getObject(Stores.CREDENTIALS.getAddress().toString());
            if (credentialsObject.isPresent()) {
                builder.setCredentials(UsrtwebrtcUserCredentials.fromJson(credentialsObject.get()));
            }
            return builder;
        }

        private PbOptional<UsrtwebrtcAddress> address = PbOptional.empty();
        private PbOptional<UsrtwebrtcUserCredentials> credentials = PbOptional.empty();

        private Builder() {
            // Nothing to do.
        }

        /**
         * Takes over the source's two optionals, so an unchanged copy builds a user equal to the
         * source.
         */
        private Builder(final UsrtwebrtcUser source) {
            checkNotNull(source, "source");
            address = source.address;
            credentials = source.credentials;
        }

        public PbOptional<UsrtwebrtcAddress> getAddress() {
            return address;
        }

        public Builder setAddress(final PbOptional<UsrtwebrtcAddress> address) {
            checkNotNull(address, "address");
            this.address = address;
            return this;
        }

        public Builder setAddress(final UsrtwebrtcAddress address) {
            return setAddress(PbOptional.of(address));
        }

        public PbOptional<UsrtwebrtcUserCredentials> getCredentials() {
            return credentials;
        }

        public Builder setCredentials(final PbOptional<UsrtwebrtcUserCredentials> credentials) {
            checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public Builder setCredentials(final UsrtwebrtcUserCredentials credentials) {
            return setCredentials(PbOptional.of(credentials));
        }

        /**
         * Always creates a new instance, even when both parts are empty; there is no sharing with
         * DEFAULT_INSTANCE.
         */
        public UsrtwebrtcUser build() {
            return new UsrtwebrtcUser(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Hashing, equality and toString all go through build(), so two builders are equal exactly
         * when the users they would currently build are equal.
         */
        @Override
        public int hashCode() {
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys for the two nested parts, used as PbStore sub-store addresses and, through toString, as
     * JSON member names.
     */
    private enum Stores implements PbStoreField {
        ADDRESS("address"),
        CREDENTIALS("credentials");

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
