/*
 * Describes an address with a required dial string, an optional display name and an optional tag
 * set, as an immutable value built from a mutable nested Builder. The text fields are written as
 * values under the Values addresses, and the tag set is written as a nested store under the Stores
 * address. Builder.restore reads these back from the same addresses. A store without a dial string
 * is rejected with a PbRestorationException, while the optional parts are left absent. Equality,
 * hashing and toString follow all three fields, and the builder delegates these to a freshly built
 * instance.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxPbTagSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxUsrtwebrtcAddress {

    /**
     * Built from an empty builder, so it has an empty dial string and neither optional part.
     */
    private static final AnfeIpcxUsrtwebrtcAddress DEFAULT_INSTANCE = new AnfeIpcxUsrtwebrtcAddress(Builder
        .newInstance());

    /**
     * Addresses of plain string entries. They are kept apart from Stores because store() writes
     * these with setValue and restore reads them with getValue, whereas the tag set is a nested
     * store.
     */
    private enum Values implements PbStoreField {
        DIAL_STRING("dialString"),
        DISPLAY_NAME("displayName");
        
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

    private enum Stores implements PbStoreField {
        TAG_SET("tagSet");
        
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

    public static AnfeIpcxUsrtwebrtcAddress getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxUsrtwebrtcAddress restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final String dialString;
    private final PbOptional<String> displayName;
    private final PbOptional<AnfeIpcxPbTagSet> tagSet;
    /**
     * Lazily cached hash code, where 0 means not yet computed.
     */
    private int hash;

    public AnfeIpcxUsrtwebrtcAddress(final AnfeIpcxUsrtwebrtcAddress.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.dialString = builder.dialString;
        this.displayName = builder.displayName;
        this.tagSet = builder.tagSet;
    }

    public String getDialString() {
        return this.dialString;
    }

    public PbOptional<String> getDisplayName() {
        return this.displayName;
    }

    public PbOptional<AnfeIpcxPbTagSet> getTagSet() {
        return this.tagSet;
    }

    /**
     * The dial string is written unconditionally, so every store produced here carries the key
     * that restore requires.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.DIAL_STRING.getAddress(), this.dialString);
        if (this.displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
        }
        if (this.tagSet.isPresent()) {
            storeBuilder.setStore(Stores.TAG_SET.getAddress(), this.tagSet.get().store());
        }
        return storeBuilder.build();
    }

    public AnfeIpcxUsrtwebrtcAddress.Builder newBuilder() {
        return AnfeIpcxUsrtwebrtcAddress.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // dialString is hashed directly because it is never null: the builder starts from a
            // non-null value and rejects null in setDialString.
            result = prime * result + this.dialString.hashCode();
            result = prime * result + this.displayName.hashCode();
            result = prime * result + this.tagSet.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxUsrtwebrtcAddress)) {
            return false;
        }
        final AnfeIpcxUsrtwebrtcAddress other = (AnfeIpcxUsrtwebrtcAddress)obj;
        // Shortcut over cached hashes, used only when both sides have already computed one;
        // differing hashes prove the values differ.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.dialString.equals(other.dialString)) {
            return false;
        }
        if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (!this.tagSet.equals(other.tagSet)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxUsrtwebrtcAddress source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // The dial string is checked first, so a store missing it fails before the display
            // name or tag set is read, and the exception names the missing address.
            final PbOptional<String> dialString = store.getValue(Values.DIAL_STRING.getAddress());
            if (dialString.isPresent()) {
                builder.setDialString(dialString.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.getAddress());
            }
            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            // The tag set is optional; without this key the builder keeps its empty tag set.
            final PbOptional<PbStore> tagSetStore = store.getStore(Stores.TAG_SET.getAddress());
            if (tagSetStore.isPresent()) {
                builder.setTagSet(AnfeIpcxPbTagSet.restore(tagSetStore.get()));
            }
            return builder;
        }

        private String dialString;
        private PbOptional<String> displayName;
        private PbOptional<AnfeIpcxPbTagSet> tagSet;

        /**
         * These defaults keep every field non-null: an empty dial string instead of null, and
         * empty optionals for the other two fields.
         */
        private Builder() {
            this.dialString = "";
            this.displayName = PbOptional.empty();
            this.tagSet = PbOptional.empty();
        }

        private Builder(final AnfeIpcxUsrtwebrtcAddress source) {
            PbArguments.checkNotNull(source, "source");
            this.dialString = source.dialString;
            this.displayName = source.displayName;
            this.tagSet = source.tagSet;
        }

        public String getDialString() {
            return this.dialString;
        }

        /**
         * Rejecting null here keeps the unchecked dialString.hashCode and equals calls in the
         * built instance from failing.
         */
        public AnfeIpcxUsrtwebrtcAddress.Builder setDialString(final String dialString) {
            PbArguments.checkNotNull(dialString, "dialString");
            this.dialString = dialString;
            return this;
        }

        public PbOptional<String> getDisplayName() {
            return this.displayName;
        }

        /**
         * Passing an empty PbOptional removes a display name set earlier.
         */
        public AnfeIpcxUsrtwebrtcAddress.Builder setDisplayName(final PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public AnfeIpcxUsrtwebrtcAddress.Builder setDisplayName(final String displayName) {
            return this.setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<AnfeIpcxPbTagSet> getTagSet() {
            return this.tagSet;
        }

        /**
         * An empty PbOptional removes the tag set, so store() then omits its key.
         */
        public AnfeIpcxUsrtwebrtcAddress.Builder setTagSet(final PbOptional<AnfeIpcxPbTagSet> tagSet) {
            PbArguments.checkNotNull(tagSet, "tagSet");
            this.tagSet = tagSet;
            return this;
        }

        public AnfeIpcxUsrtwebrtcAddress.Builder setTagSet(final AnfeIpcxPbTagSet tagSet) {
            return this.setTagSet(PbOptional.of(tagSet));
        }

        /**
         * Each call creates a new instance from the current values. The builder stays usable, and
         * later changes do not affect instances already built.
         */
        public AnfeIpcxUsrtwebrtcAddress build() {
            return new AnfeIpcxUsrtwebrtcAddress(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a new instance on each call, so the result changes whenever a setter changes a
         * field.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AnfeIpcxUsrtwebrtcAddress.Builder)) {
                return false;
            }
            final AnfeIpcxUsrtwebrtcAddress.Builder other = (AnfeIpcxUsrtwebrtcAddress.Builder)obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
