/*
 * Holds an immutable telephone address made of a required dial string, an optional display name
 * and an optional tag set. Every instance is made by the nested Builder, and the static factories
 * here only forward to it. The Builder can also be filled from a PbStore or a JSON object, using
 * the field addresses in the Values enum. store() writes fields back under those same addresses,
 * so its output can be read again by restore. The hash code is computed on first use and cached,
 * and equals uses that cache to reject unequal objects early.
 */
package de.galberex.xzwo.usrdb.tel;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.tel.match.UsrdbPbTagSetOrColumn;

/**
 * This class represents a UsrdbPb telephone address.
 * </p>
 * <p>
 * It is <b>immutable</b>.
 * </p>
 */
public final class UsrdbTelAddress implements Comparable<UsrdbTelAddress> {

    /**
     * The empty UsrdbTelAddress instance.
     */
    private static final UsrdbTelAddress EMPTY_INSTANCE = new UsrdbTelAddress(Builder.newInstance(""));

    /**
     * Built directly through the private constructor rather than through build(), because build()
     * itself hands back this shared object for an empty dial string with no display name.
     */
    public static UsrdbTelAddress getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static UsrdbTelAddress newInstance(final String dialString) {
        return Builder.newInstance(dialString).build();
    }

    /**
     * Creates a telephone address object using the specified dial string
     * and display name.
     *
     * @param dialString the dial string
     * @param displayName the name to display
     * @return a new telephone address instance
     */
    public static UsrdbTelAddress newInstance(final String dialString, final String displayName) {
        // The String overload wraps the name with PbOptional.of, so the display name is present
        // even when the given text is empty.
        return Builder.newInstance(dialString).setDisplayName(displayName).build();
    }

    /**
     * Creates a telephone address object using the specified store object.
     *
     * @param store the store object representing the telephone address
     * @return a new telephone address instance
     * @throws PbRestorationException if restoring the object failed
     */
    public static UsrdbTelAddress restore(final PbStore store, final UsrdbMarker usrdbMarker)
            throws PbRestorationException {

        // Any PbRestorationException from the Builder, such as one for a missing dial string,
        // reaches the caller unchanged.
        return Builder.restore(store, usrdbMarker).build();
    }

    /**
     * Creates a telephone address object using the specified JSON object.
     *
     * @param jsonObject the JSON object representing the telephone address
     * @return a new telephone address instance
     * @throws PbRestorationException if restoring the object failed
     */
    public static UsrdbTelAddress fromJson(final JsonObject jsonObject, final UsrdbMarker usrdbMarker)
            throws PbRestorationException {

        return Builder.fromJson(jsonObject, usrdbMarker).build();
    }

    private final String dialString;
    private final PbOptional<String> displayName;
    private final PbOptional<UsrdbPbTagSetOrColumn> tagSet;
    /**
     * Zero means the hash has not been computed yet; a real hash that happens to be zero is
     * therefore recomputed on every call.
     */
    private int hash;

    private UsrdbTelAddress(final Builder builder) {
        super();

        PbArguments.checkNotNull(builder, "builder");

        this.dialString = builder.dialString;
        this.displayName = builder.displayName;
        this.tagSet = builder.tagSet;
    }

    /**
     * Returns the dial string.
     *
     * @return the dial string
     */
    public String getDialString() {
        return dialString;
    }

    /**
     * Returns the display name which may be {@link PbOptional#empty() empty}.
     *
     * @return the display name
     */
    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<UsrdbPbTagSetOrColumn> getTagSet() {
        return tagSet;
    }

    /**
     * Returns an equivalent store object.
     *
     * @return an equivalent store object
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        // The dial string is always written, but the optional fields are only written when
        // present, which is why restore checks each one for presence.
        builder.setValue(Values.DIAL_STRING.getAddress(), dialString);

        if (displayName.isPresent()) {
            builder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }

        if (tagSet.isPresent()) {
            builder.setValue(Values.TAG_SET.getAddress(), tagSet.get());
        }

        return builder.build();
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
            // Standard 31-based mixing: with field hashes a, b and c the result is
            // 31*(31*(31+a)+b)+c, which may overflow and wrap as int arithmetic allows.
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

        if (!(obj instanceof UsrdbTelAddress)) {
            return false;
        }
        final UsrdbTelAddress other = (UsrdbTelAddress) obj;
        // Equal objects must have equal hash codes, so two differing hashes that are both already
        // cached prove inequality without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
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
            // For example, dial string 0301234 with display name Office prints as "0301234
            // (Office)"; the tag set never appears.
            sb.append(" (").append(displayName.get()).append(')');
        }

        return sb.toString();
    }

    @Override
    public int compareTo(final UsrdbTelAddress other) {
        // Orders by dial string in natural String order, then by display name. The tag set is not
        // consulted, so two addresses that differ only in tag set compare as 0 while equals
        // returns false.
        final int result = dialString.compareTo(other.dialString);

        if (result != 0) {
            return result;
        }

        return PbOptional.compare(displayName, other.displayName);
    }

    public static final class Builder {

        public static Builder newInstance(final String dialString) {
            return new Builder(dialString);
        }

        public static Builder copyOf(final UsrdbTelAddress source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store, final UsrdbMarker usrdbMarker)
                throws PbRestorationException {

            // Only the dial string is mandatory; without it restoration fails with an exception
            // naming the missing dial-string address.
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> dialString = store.getValue(Values.DIAL_STRING.getAddress());

            if (!dialString.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.getAddress());
            }

            final Builder builder = Builder.newInstance(dialString.get());

            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                // The optional read from the store is passed on as it is, keeping it present.
                builder.setDisplayName(displayName);
            }

            final PbOptional<String> tagSet = store.getValue(Values.TAG_SET.getAddress());
            if (tagSet.isPresent()) {
                // The tag set is stored as text and turned back into an object with the given
                // marker; the marker is used only here.
                builder.setTagSet(UsrdbPbTagSetOrColumn.newInstance(tagSet.get(), usrdbMarker));
            }

            return builder;
        }

        public static Builder fromJson(final JsonObject jsonObject, final UsrdbMarker usrdbMarker)
                throws PbRestorationException {

            PbArguments.checkNotNull(jsonObject, "jsonObject");

            // JSON keys are the string forms of the same addresses that store() writes, so the
            // JSON and store layouts use matching field names.
            final PbOptional<String> dialString = jsonObject.getString(Values.DIAL_STRING.getAddress().toString());

            if (!dialString.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.getAddress());
            }

            final Builder builder = Builder.newInstance(dialString.get());

            final PbOptional<String> displayName = jsonObject.getString(Values.DISPLAY_NAME.getAddress().toString());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName);
            }

            final PbOptional<String> tagSet = jsonObject.getString(Values.TAG_SET.getAddress().toString());
            if (tagSet.isPresent()) {
                builder.setTagSet(UsrdbPbTagSetOrColumn.newInstance(tagSet.get(), usrdbMarker));
            }

            return builder;
        }

        private String dialString;
        private PbOptional<String> displayName;
        private PbOptional<UsrdbPbTagSetOrColumn> tagSet;

        private Builder(final String dialString) {
            super();

            // The optional fields start empty, so a builder made from only a dial string produces
            // an address with no display name and no tag set.
            this.displayName = PbOptional.empty();
            this.tagSet = PbOptional.empty();

            // Going through the setter applies the same null check that later setDialString calls
            // get.
            setDialString(dialString);
        }

        private Builder(final UsrdbTelAddress source) {
            super();

            PbArguments.checkNotNull(source, "source");

            // Copies the fields of an existing immutable address, letting newBuilder derive a
            // changed variant while the source stays as it was.
            this.dialString = source.dialString;
            this.displayName = source.displayName;
            this.tagSet = source.tagSet;
        }

        /**
         * Returns the dial string.
         *
         * @return the dial string
         */
        public String getDialString() {
            return dialString;
        }

        public Builder setDialString(final String dialString) {
            PbArguments.checkNotNull(dialString, "dialString");

            this.dialString = dialString;

            return this;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(final PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");

            this.displayName = displayName;

            return this;
        }

        public Builder setDisplayName(final String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        /**
         * A builder with an empty dial string and no display name yields the shared empty instance
         * whatever its tag set holds; anything else gets a new object.
         */
        public UsrdbTelAddress build() {

            // We only want to have a single empty instance....

            if (dialString.isEmpty() && !displayName.isPresent()) {
                return UsrdbTelAddress.getEmptyInstance();
            }

            return new UsrdbTelAddress(this);
        }

        public PbOptional<UsrdbPbTagSetOrColumn> getTagSet() {
            return tagSet;
        }

        public Builder setTagSet(final PbOptional<UsrdbPbTagSetOrColumn> tagSet) {
            PbArguments.checkNotNull(tagSet, "tagSet");

            this.tagSet = tagSet;

            return this;
        }

        public Builder setTagSet(final UsrdbPbTagSetOrColumn tagSet) {
            return setTagSet(PbOptional.of(tagSet));
        }

        /**
         * Returns an equivalent store object.
         *
         * @return an equivalent store object
         */
        public PbStore store() {
            // Builds a fresh address on each call, so the result reflects the builder's current
            // fields.
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hash, equality and text are all taken from a freshly built address, so they change
            // whenever a setter changes the builder.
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
            // Two builders are equal when the addresses they would build are equal, compared under
            // the address's own equals.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Ties each stored field to a fixed PbStoreAddress; store(), restore and fromJson all look up
     * fields through these constants.
     */
    private static enum Values implements PbStoreField {
        DIAL_STRING("dialString"),
        DISPLAY_NAME("displayName"),
        TAG_SET("tagSet");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // Each address is created once, when the enum is initialised, and the same instance is
            // reused for every read and write.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
