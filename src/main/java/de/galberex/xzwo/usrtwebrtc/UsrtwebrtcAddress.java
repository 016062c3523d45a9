/*
 * Immutable value type that pairs a required dial string with an optional display name and a tag
 * set, created only through its nested Builder. Instances round-trip through a PbStore or a
 * JsonObject under the three keys held by the Values enum; restoring demands a dial string and
 * treats the other two keys as optional. Equality and hashing cover all three fields, while
 * ordering uses only the dial string and display name. A builder with an empty dial string and no
 * display name yields one shared empty instance.
 */
package de.galberex.xzwo.usrtwebrtc;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.pb.tag.PbTagSet;

public final class UsrtwebrtcAddress implements Comparable<UsrtwebrtcAddress> {
    /**
     * Built with the private constructor rather than build(), because build() returns this very
     * field for an empty dial string with no display name, and the field is still null while the
     * class is being initialised.
     */
    private static final UsrtwebrtcAddress EMPTY_INSTANCE = new UsrtwebrtcAddress(Builder.newInstance(""));

    public static UsrtwebrtcAddress getEmptyInstance() {
        return EMPTY_INSTANCE;

    }

    public static UsrtwebrtcAddress newInstance(final String dialString) {
        return Builder.newInstance(dialString).build();
    }

    public static UsrtwebrtcAddress newInstance(final String dialString, final String displayName) {
        return Builder.newInstance(dialString).setDisplayName(displayName).build();
    }

    public static UsrtwebrtcAddress restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public static UsrtwebrtcAddress fromJson(final JsonObject jsonObject) throws PbRestorationException {
        return Builder.fromJson(jsonObject).build();
    }

    private final String dialString;
    private final PbOptional<String> displayName;
    private final PbTagSet tagSet;
    /**
     * Lazily cached hash code, where 0 means not yet computed; a combined value that happens to be
     * 0 is recomputed on every call.
     */
    private int hash;

    private UsrtwebrtcAddress(final Builder builder) {
        checkNotNull(builder, "builder");
        dialString = builder.dialString;
        displayName = builder.displayName;
        tagSet = builder.tagSet;
    }

    public String getDialString() {
        return dialString;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbTagSet getTagSet() {
        return tagSet;
    }

    /**
     * The display name is written only when present, so restore finds no key and keeps the builder
     * default of empty; the tag set is always written, in its encoded string form.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValue(Values.DIAL_STRING.getAddress(), dialString);
        if (displayName.isPresent()) {
            builder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        builder.setValue(Values.TAG_SET.getAddress(), tagSet.encode());
        return builder.build();
    }

    /**
     * Mirrors store() with the same key names, taken from each store address's string form, so
     * both formats use identical member names.
     */
    public JsonObject toJson() {
        final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
        jsonBuilder.putString(Values.DIAL_STRING.getAddress().toString(), dialString);
        if (displayName.isPresent()) {
            jsonBuilder.putString(Values.DISPLAY_NAME.getAddress().toString(), displayName.get());
        }
        jsonBuilder.putString(Values.TAG_SET.getAddress().toString(), tagSet.encode());
        return jsonBuilder.build();
    }

    /**
     * The returned builder starts from this instance's three field values; changing it does not
     * affect this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + dialString.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + tagSet.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrtwebrtcAddress)) {
            return false;
        }
        final UsrtwebrtcAddress other = (UsrtwebrtcAddress) obj;
        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal. A 0
        // on either side means not yet computed, so the field comparisons decide instead.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!dialString.equals(other.dialString)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!tagSet.equals(other.tagSet)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getDialString());
        if (displayName.isPresent()) {
            sb.append(" (");
            sb.append(displayName.get());
            sb.append(')');
        }
        return sb.toString();
    }

    @Override
    public int compareTo(final UsrtwebrtcAddress other) {
        // The tag set takes no part in ordering, so two addresses that differ only in tags compare
        // as 0 although equals returns false. Ties on the dial string fall through to the display
        // name, whose ordering PbOptional.compare defines.
        final int result = dialString.compareTo(other.dialString);
        if (result != 0) {
            return result;
        }
        return PbOptional.compare(displayName, other.displayName);
    }

    /**
     * Each constant supplies one key, used directly as a PbStore address and, through toString, as
     * the JSON member name.
     */
    private enum Values implements PbStoreField {
        DIAL_STRING("dialString"),
        DISPLAY_NAME("displayName"),
        TAG_SET("tagSet");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {
        public static Builder newInstance(final String dialString) {
            return new Builder(dialString);
        }

        public static Builder copyOf(final UsrtwebrtcAddress source) {
            return new Builder(source);
        }

        /**
         * A missing dial string throws a missing-address exception naming the dialString key. A
         * missing display name or tag set leaves the builder defaults, an empty optional and the
         * empty tag set, in place.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            checkNotNull(store, "store");
            final PbOptional<String> dialString = store.getValue(Values.DIAL_STRING.getAddress());
            if (!dialString.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.getAddress());
            }
            final Builder builder = newInstance(dialString.get());
            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName);
            }
            final PbOptional<String> tagSet = store.getValue(Values.TAG_SET.getAddress());
            if (tagSet.isPresent()) {
                builder.setTagSet(PbTagSet.decode(tagSet.get()));
            }
            return builder;
        }

        /**
         * Follows the same rules as restore, reading string members of the JSON object instead of
         * store values.
         */
        public static Builder fromJson(final JsonObject jsonObject)
                throws PbRestorationException {
            checkNotNull(jsonObject, "jsonObject");
            final PbOptional<String> dialString = jsonObject.getString(Values.DIAL_STRING.getAddress().toString());
            if (!dialString.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.getAddress());
            }
            final Builder builder = newInstance(dialString.get());
            final PbOptional<String> displayName = jsonObject.getString(Values.DISPLAY_NAME.getAddress().toString());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName);
            }
            final PbOptional<String> tagSet = jsonObject.getString(Values.TAG_SET.getAddress().toString());
            if (tagSet.isPresent()) {
                builder.setTagSet(PbTagSet.decode(tagSet.get()));
            }
            return builder;
        }

        private String dialString;
        private PbOptional<String> displayName = PbOptional.empty();
        private PbTagSet tagSet = PbTagSet.getEmptyInstance();

        private Builder(final String dialString) {
            setDialString(dialString);
        }

        /**
         * Copies the source's three field references, so build() on an unchanged copy gives an
         * address equal to the source.
         */
        private Builder(final UsrtwebrtcAddress source) {
            checkNotNull(source, "source");
            dialString = source.dialString;
            displayName = source.displayName;
            tagSet = source.tagSet;
        }

        public String getDialString() {
            return dialString;
        }

        public Builder setDialString(final String dialString) {
            checkNotNull(dialString, "dialString");
            this.dialString = dialString;
            return this;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(final PbOptional<String> displayName) {
            checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(final String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public UsrtwebrtcAddress build() {
            // Example: newInstance("").build() returns the shared EMPTY_INSTANCE, while
            // newInstance("").setDisplayName("x").build() creates a new address.
            if (dialString.isEmpty() && !displayName.isPresent()) {
                return getEmptyInstance();
            }
            return new UsrtwebrtcAddress(this);
        }

        public PbTagSet getTagSet() {
            return tagSet;
        }

        public Builder setTagSet(final PbTagSet tagSet) {
            checkNotNull(tagSet, "tagSet");
            this.tagSet = tagSet;
            return this;
        }

        /**
         * This method and the overrides below all call build() first, so they reflect the
         * builder's current state. Two builders are equal exactly when the addresses they would
         * build are equal.
         */
        public PbStore store() {
            return build().store();
        }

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
}
