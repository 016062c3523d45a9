/*
 * Holds a visibility flag and an optional secret key string as an immutable value and converts it
 * to and from a PbStore. Builder carries the same two fields with setters; build snapshots them
 * into a new instance, and newBuilder copies an instance back into a Builder. store and restore
 * map both fields to the keys in Values, and restore fills in Builder defaults for keys it does
 * not find. equals and hashCode cover both fields, and the Builder versions delegate to a freshly
 * built instance.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Immutable options for the page that asks for the settings only Google Voice needs: the Google
 * PBX trunk secret key, which the node wizard puts into the SIP user agent. The key is private
 * data and is stored only when private data is included.
 */
public final class GoogleSpecificPageOptions {

    /**
     * Built from a fresh Builder, so it is hidden and has no key.
     */
    private static final GoogleSpecificPageOptions DEFAULT_INSTANCE = new GoogleSpecificPageOptions(Builder.newInstance());

    public static GoogleSpecificPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GoogleSpecificPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean visible;
    /**
     * Never null: the Builder starts with an empty optional and its setter rejects null, so
     * hashCode and equals call methods on it directly.
     */
    private final PbOptional<String> googlePbxTrunkSecretKey;

    /**
     * Lazily cached hash, where 0 means "not yet computed".
     */
    private int hash;

    private GoogleSpecificPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        visible = builder.visible;
        googlePbxTrunkSecretKey = builder.googlePbxTrunkSecretKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public PbOptional<String> getGooglePbxTrunkSecretKey() {
        return googlePbxTrunkSecretKey;
    }

    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        // Both conditions must hold for the key to be written. For example, if a visible instance
        // with a key is stored without private data, the store holds only visible=true. Restoring
        // it yields an empty key, so the restored instance is not equal to the original.
        if (googlePbxTrunkSecretKey.isPresent() && storeOptions.isIncludePrivateData()) {
            storeBuilder.setValue(Values.GOOGLE_PBX_TRUNK_SECRET_KEY.getAddress(), googlePbxTrunkSecretKey.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A hash that computes to 0 is never kept and is recomputed each time; the cache only
        // speeds up repeated calls.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + googlePbxTrunkSecretKey.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GoogleSpecificPageOptions)) {
            return false;
        }
        final GoogleSpecificPageOptions other = (GoogleSpecificPageOptions) obj;
        // Differing cached hashes prove inequality; if either is still 0, the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // The key takes part in equality even though the text form hides it, so two instances with
        // the same text can still be unequal.
        return visible == other.visible
                && googlePbxTrunkSecretKey.equals(other.googlePbxTrunkSecretKey);
    }

    /**
     * The text leaves the secret key out.
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final GoogleSpecificPageOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Starting from newInstance means a missing visible key leaves the page hidden.
            final Builder builder = newInstance();

            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) builder.setVisible(visible.get());

            // The string is taken as stored, with no parsing; a missing key keeps the empty
            // default.
            final PbOptional<String> googlePbxTrunkSecretKey = store.getValue(Values.GOOGLE_PBX_TRUNK_SECRET_KEY.getAddress());
            if (googlePbxTrunkSecretKey.isPresent()) builder.setGooglePbxTrunkSecretKey(googlePbxTrunkSecretKey);

            return builder;
        }

        /**
         * These are the defaults that restore falls back on for missing keys.
         */
        private boolean visible = false;
        private PbOptional<String> googlePbxTrunkSecretKey = PbOptional.empty();

        private Builder() {
        }

        private Builder(final GoogleSpecificPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            visible = source.visible;
            googlePbxTrunkSecretKey = source.googlePbxTrunkSecretKey;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public PbOptional<String> getGooglePbxTrunkSecretKey() {
            return googlePbxTrunkSecretKey;
        }

        /**
         * An empty optional clears the key; null is rejected before the field changes.
         */
        public Builder setGooglePbxTrunkSecretKey(final PbOptional<String> googlePbxTrunkSecretKey) {
            PbArguments.checkNotNull(googlePbxTrunkSecretKey, "googlePbxTrunkSecretKey");
            this.googlePbxTrunkSecretKey = googlePbxTrunkSecretKey;
            return this;
        }

        public Builder setGooglePbxTrunkSecretKey(final String googlePbxTrunkSecretKey) {
            return setGooglePbxTrunkSecretKey(PbOptional.of(googlePbxTrunkSecretKey));
        }

        public GoogleSpecificPageOptions build() {
            return new GoogleSpecificPageOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so the value follows the current fields; a
            // Builder used as a hash key must not change afterwards.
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
            // Builders compare by the instances they would build, so distinct builders with the
            // same fields are equal.
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            // Goes through the instance's toString, so the builder's text leaves the key out as
            // well.
            return build().toString();
        }

    }

    /**
     * Both store and restore use these keys; renaming one makes values written under the old key
     * unreadable, and restore falls back to the defaults.
     */
    private enum Values implements PbStoreField {

        VISIBLE("visible"),
        GOOGLE_PBX_TRUNK_SECRET_KEY("googlePbxTrunkSecretKey");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
