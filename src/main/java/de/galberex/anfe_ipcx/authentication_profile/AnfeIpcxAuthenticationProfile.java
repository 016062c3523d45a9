/*
 * Immutable value holding an optional record id and an optional display name, assembled through
 * the nested Builder and convertible to and from a PbStore. restore reads both keys into a Builder
 * and builds it, while store writes only the fields that are present, so an all-empty profile
 * produces an empty store. newBuilder seeds a Builder with the current values so a changed copy
 * can be built. hashCode is computed once and cached, and equals uses both cached hashes as an
 * early exit before comparing the fields.
 */
package de.galberex.anfe_ipcx.authentication_profile;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxAuthenticationProfile implements PbToStoreConvertible {

    /**
     * Built from a fresh Builder, so both fields are empty; every caller of getDefaultInstance
     * gets this same object.
     */
    private static final AnfeIpcxAuthenticationProfile DEFAULT_INSTANCE = new AnfeIpcxAuthenticationProfile(Builder.newInstance());

    /**
     * Store keys for the two fields; store and Builder.restore both go through these addresses, so
     * a renamed key is no longer found in stores written with the old one.
     */
    private enum Values implements PbStoreField {

        ID("id"),
        DISPLAY_NAME("displayName");

        private final PbStoreAddress address;

        private Values(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    public static AnfeIpcxAuthenticationProfile getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxAuthenticationProfile restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<String> displayName;

    /**
     * Lazily cached hash where 0 means not yet computed; a profile whose real hash is 0 just
     * recomputes it on each call, with the same result because the fields are final.
     */
    private int hash;

    /**
     * Takes the builder's current optionals as they are; later setter calls on the builder replace
     * the builder's own fields and leave this instance unchanged.
     */
    public AnfeIpcxAuthenticationProfile(Builder builder) {
        checkNotNull(builder, "builder");
        this.id = builder.id;
        this.displayName = builder.displayName;
    }

    public PbOptional<CsObjectRecordName> getId() {
        return id;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent fields are left out of the store rather than written as empty values; the id is
        // written in its toString form, which Builder.restore reads back through
        // CsObjectRecordName.fromString.
        if (id.isPresent()) {
            storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
        }
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Computed once as 31 * (31 * 1 + id.hashCode()) + displayName.hashCode(); for example
        // field hashes of 0 and 0 give 31 * 31 + 0 = 961, which is then cached.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + id.hashCode();
            result = prime * result + displayName.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxAuthenticationProfile)) {
            return false;
        }

        AnfeIpcxAuthenticationProfile other = (AnfeIpcxAuthenticationProfile) obj;
        // If both sides already cached a hash and the two differ, the objects cannot be equal; an
        // uncached side (hash 0) skips this shortcut and falls through to the field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!id.equals(other.id)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Reuses the store form for text, so only present fields appear in the output.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxAuthenticationProfile source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");

            Builder builder = newInstance();

            // A missing id key leaves the builder's id empty; the id is set only when fromString
            // yields a value.
            PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
            if (id.isPresent()) {
                builder.setId(id.get());
            }

            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }

            return builder;
        }

        private PbOptional<CsObjectRecordName> id;
        private PbOptional<String> displayName;

        /**
         * Both fields start empty, which is what the default instance and a restore from an empty
         * store rely on.
         */
        private Builder() {
            this.id = PbOptional.empty();
            this.displayName = PbOptional.empty();
        }

        /**
         * Copies the source's optionals, so building without further changes gives a profile equal
         * to the source.
         */
        private Builder(AnfeIpcxAuthenticationProfile source) {
            checkNotNull(source, "source");
            this.id = source.id;
            this.displayName = source.displayName;
        }

        public PbOptional<CsObjectRecordName> getId() {
            return id;
        }

        public Builder setId(PbOptional<CsObjectRecordName> id) {
            checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        public Builder setId(CsObjectRecordName id) {
            return setId(PbOptional.of(id));
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName) {
            checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public AnfeIpcxAuthenticationProfile build() {
            return new AnfeIpcxAuthenticationProfile(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Builds a fresh profile on every call, so hash and equality follow the builder's
            // current values and change whenever a setter is called.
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

}
