/*
 * Holds an immutable telephone address made of a non-null dial string, an optional display name
 * and a tag set, and converts it to and from two other forms: a PbStore of named entries and the
 * xzwo TelAddress type. The static factories, restore and fromXzwo all go through Builder.build(),
 * which folds a fully blank address into one shared instance. newBuilder() copies an instance back
 * into a mutable Builder for changes. Equality and hashing cover all three parts, while ordering
 * uses only the dial string and then the display name, and the hash is computed lazily and cached
 * in the instance.
 */
package de.galberex.anfe_ipcx.xzwo.tel;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxPbTagSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.tel.TelAddress;

public final class AnfeIpcxTelAddress implements Comparable<AnfeIpcxTelAddress> {

    ///////////////////////////////////////////////////
    //--Static Support------------------------------//
    //-------------------------------------------//

    private static enum Values implements PbStoreField {
        ////////////////////////////
        //--Constants-----------//
        //---------------------//

        DIAL_STRING("dialString"), DISPLAY_NAME("displayName");
        ;

        ////////////////////////////
        //--Variables-----------//
        //---------------------//

        private final PbStoreAddress address;

        ////////////////////////////
        //--Construction--------//
        //---------------------//

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // The names given to the constants become the keys under which store() writes and
            // restore() reads the values, so renaming one makes previously stored data fail to
            // restore (a missing dial string throws) or lose its display name.
            this.address = PbStoreAddress.newInstance(address);
        }

        ////////////////////////////
        //--Image---------------//
        //---------------------//

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Holds the key of the nested store for the tag set, kept apart from Values because store()
     * writes it with setStore and restore reads it with getStore rather than as a plain value.
     */
    private static enum Stores implements PbStoreField {
        ////////////////////////////
        //--Constants-----------//
        //---------------------//

        TAG_SET("tagSet");
        ;

        ////////////////////////////
        //--Variables-----------//
        //---------------------//

        private final PbStoreAddress address;

        ////////////////////////////
        //--Construction--------//
        //---------------------//

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        ////////////////////////////
        //--Image---------------//
        //---------------------//

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    ///////////////////////////////////////////////////
    //--Constants-----------------------------------//
    //-------------------------------------------//

    private static final AnfeIpcxTelAddress EMPTY_INSTANCE = new AnfeIpcxTelAddress(
            Builder.newInstance(""));

    ///////////////////////////////////////////////////
    //--Variables-----------------------------------//
    //-------------------------------------------//

    private final String dialString;
    /**
     * Empty rather than null when no display name was given; the Builder starts it as
     * PbOptional.empty() and its setter rejects null.
     */
    private final PbOptional<String> displayName;
    /**
     * Never null: the Builder defaults it to the empty tag set and setTagSet rejects null.
     */
    private final AnfeIpcxPbTagSet tagSet;
    /**
     * Cached result of hashCode(); 0 means not yet computed, so an address whose hash really is 0
     * is recomputed on every call. Threads that race here each compute the same value from the
     * immutable fields.
     */
    private int hash;

    ///////////////////////////////////////////////////
    //--Static Construction-------------------------//
    //-------------------------------------------//

    public static AnfeIpcxTelAddress getEmptyInstance() {
        // Shared instance returned by build() whenever the dial string is empty and no display
        // name or tag set is set.
        return EMPTY_INSTANCE;
    }

    /**
     * Same as building with the given dial string and nothing else, so newInstance("") returns the
     * shared empty instance.
     */
    public static AnfeIpcxTelAddress newInstance(final String dialString) {
        return Builder.newInstance(dialString)
                .build();
    }

    public static AnfeIpcxTelAddress newInstance(final String dialString, final String displayName) {
        return Builder.newInstance(dialString)
                .setDisplayName(displayName)
                .build();
    }

    public static AnfeIpcxTelAddress newInstance(final String dialString, final PbOptional<String> displayName,
            final AnfeIpcxPbTagSet tagSet) {
        return Builder.newInstance(dialString)
                .setDisplayName(displayName)
                .setTagSet(tagSet)
                .build();
    }

    /**
     * Throws PbRestorationException when the store has no dial string; a missing display name or
     * tag set just leaves the defaults.
     */
    public static AnfeIpcxTelAddress restore(final PbStore store)
            throws PbRestorationException {
        return Builder.restore(store)
                .build();
    }

    public static AnfeIpcxTelAddress fromXzwo(final TelAddress xzwoObject) {
        return Builder.fromXzwo(xzwoObject)
                .build();
    }

    /**
     * Called directly by the EMPTY_INSTANCE initializer rather than via build(), because build()
     * on a blank builder returns EMPTY_INSTANCE itself, which is still null while the class is
     * being initialised.
     */
    private AnfeIpcxTelAddress(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        dialString = builder.dialString;
        displayName = builder.displayName;
        tagSet = builder.tagSet;
    }

    ///////////////////////////////////////////////////
    //--Image---------------------------------------//
    //-------------------------------------------//

    public String getDialString() {
        return dialString;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public AnfeIpcxPbTagSet getTagSet() {
        return tagSet;
    }

    /**
     * Always writes the dial string and a nested tag-set store, even for an empty tag set, but
     * writes the display name only when present, so restore() can tell an absent name from a
     * stored one. Example: dial string 0301 with no name stores only dialString and tagSet.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        builder.setValue(Values.DIAL_STRING.getAddress(), dialString);

        if (displayName.isPresent())
            builder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());

        builder.setStore(Stores.TAG_SET.getAddress(), tagSet.store());

        return builder.build();
    }

    /**
     * Passes the optional display name straight through and turns the tag set into a PbTagSet via
     * its list form; the reverse mapping is Builder.fromXzwo.
     */
    public TelAddress toXzwo() {
        final TelAddress.Builder builder = TelAddress.Builder.newInstance(dialString);

        builder.setDisplayName(displayName)
                .setTagSet(PbTagSet.copyOf(tagSet.asList()));

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    ///////////////////////////////////////////////////
    //--Public Methods------------------------------//
    //-------------------------------------------//

    @Override
    public int hashCode() {
        // Reads the cached field once into a local; the computed value is written back only after
        // all three parts are mixed in.
        int result = hash;

        if (result == 0) {
            // Uses the 31-multiplier mix over exactly the three parts that equals compares, which
            // keeps hashCode consistent with equals.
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
        if (this == obj)
            return true;

        if (!(obj instanceof AnfeIpcxTelAddress))
            return false;

        final AnfeIpcxTelAddress other = (AnfeIpcxTelAddress) obj;

        // Early exit only when both hashes are already cached: differing cached hashes prove
        // inequality, while an uncached 0 proves nothing, so the field checks still run.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!dialString.equals(other.dialString))
            return false;

        if (!displayName.equals(other.displayName))
            return false;

        if (!tagSet.equals(other.tagSet))
            return false;

        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        // Example: dial string 0301 with display name Desk gives "0301 (Desk)"; the tag set never
        // appears in the text.
        sb.append(getDialString());

        if (displayName.isPresent()) {
            sb.append(" (");
            sb.append(displayName.get());
            sb.append(')');
        }

        return sb.toString();
    }

    ///////////////////////////////////////////////////
    //--Comparable Implementation-------------------//
    //-------------------------------------------//

    @Override
    public int compareTo(final AnfeIpcxTelAddress other) {
        // Orders by dial string first in plain String order, so "10" sorts before "9"; the tag set
        // does not take part, so two addresses that differ only in tags compare as 0.
        int result = dialString.compareTo(other.dialString);

        if (result != 0)
            return result;

        // Ties on the dial string are broken by the display name through PbOptional.compare.
        return PbOptional.compare(displayName, other.displayName);
    }

    ///////////////////////////////////////////////////
    //--Builder-------------------------------------//
    //-------------------------------------------//

    public static final class Builder {
        ////////////////////////////
        //--Static Construction-//
        //-----------------------//

        public static Builder newInstance(final String dialString) {
            return new Builder(dialString);
        }

        public static Builder copyOf(final AnfeIpcxTelAddress source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> dialString = store.getValue(Values.DIAL_STRING.getAddress());

            // A missing dial string is the one case that aborts restoration, since every address
            // needs one.
            if (!dialString.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.getAddress());

            final Builder builder = newInstance(dialString.get());

            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());

            if (displayName.isPresent())
                builder.setDisplayName(displayName);

            final PbOptional<PbStore> tagSetStore = store.getStore(Stores.TAG_SET.getAddress());

            // Without a tag-set store the builder keeps its empty default tag set; otherwise the
            // nested store is restored into an AnfeIpcxPbTagSet.
            if (tagSetStore.isPresent())
                builder.setTagSet(AnfeIpcxPbTagSet.restore(tagSetStore.get()));

            return builder;
        }

        public static Builder fromXzwo(final TelAddress xzwoObject) {
            PbArguments.checkNotNull(xzwoObject, "xzwoObject");

            final Builder builder = newInstance(xzwoObject.getDialString());

            // The xzwo tag set is copied into a new AnfeIpcxPbTagSet via its ArrayList form.
            builder.setDisplayName(xzwoObject.getDisplayName())
                    .setTagSet(AnfeIpcxPbTagSet.copyOf(xzwoObject.getTagSet()
                            .toArrayList()));

            return builder;
        }

        ////////////////////////////
        //--Variables-----------//
        //---------------------//

        private String dialString;
        /**
         * These defaults apply whenever a caller or restore sets nothing; together with an empty
         * dial string they make build() return the shared empty instance.
         */
        private PbOptional<String> displayName = PbOptional.empty();
        private AnfeIpcxPbTagSet tagSet = AnfeIpcxPbTagSet.getEmptyInstance();

        ////////////////////////////
        //--Construction--------//
        //---------------------//

        private Builder(final String dialString) {
            // Goes through setDialString so a null dial string is rejected when the builder is
            // created.
            setDialString(dialString);
        }

        private Builder(final AnfeIpcxTelAddress source) {
            PbArguments.checkNotNull(source, "source");

            // Copies the fields without the setters' null checks because a built instance already
            // holds non-null values.
            dialString = source.dialString;
            displayName = source.displayName;
            tagSet = source.tagSet;
        }

        ////////////////////////////
        //--Image---------------//
        //---------------------//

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

        public AnfeIpcxTelAddress build() {
            // Canonicalises the blank address so all blank results are the same object; a blank
            // address with a tag set keeps it.
            if (dialString.isEmpty() && !displayName.isPresent() && tagSet.isEmpty())
                return getEmptyInstance();

            return new AnfeIpcxTelAddress(this);
        }

        public AnfeIpcxPbTagSet getTagSet() {
            return tagSet;
        }

        public Builder setTagSet(final AnfeIpcxPbTagSet tagSet) {
            PbArguments.checkNotNull(tagSet, "tagSet");

            this.tagSet = tagSet;
            return this;
        }

        /**
         * Builds a fresh instance on each call and stores that.
         */
        public PbStore store() {
            return build().store();
        }

        ////////////////////////////
        //--Public Methods------//
        //---------------------//

        @Override
        public int hashCode() {
            // Hashing, equality and text all build an instance from the current fields, so their
            // results change whenever the builder is modified.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;

            // Two builders are equal when the addresses they would build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
