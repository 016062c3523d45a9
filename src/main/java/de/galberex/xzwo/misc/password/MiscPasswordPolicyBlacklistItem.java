/*
 * Immutable blacklist entry made of a required match string and two optional boolean flags,
 * substring and ignoreCase, each of which is either set explicitly or left at a default marker.
 * Instances are only created through the Builder: from a match string, as a copy of an existing
 * item, or restored from a PbStore read at the addresses in Values. store() writes to those same
 * addresses, so its output can be read back by restore. The hash code is computed lazily into a
 * non-final field, and equals uses two cached hashes as a quick mismatch test before comparing
 * fields.
 */
package de.galberex.xzwo.misc.password;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MiscPasswordPolicyBlacklistItem
{
    /**
     * Shared item whose match is the empty string and whose two flags are both left at their
     * defaults; its fields are final, so a single instance can be handed out.
     */
    public static final MiscPasswordPolicyBlacklistItem EMPTY_MATCH_INSTANCE = new MiscPasswordPolicyBlacklistItem(
        Builder.newInstance(""));

    public static MiscPasswordPolicyBlacklistItem getEmptyMatchInstance()
    {
        return EMPTY_MATCH_INSTANCE;
    }

    /**
     * Creates a configuration instance from the given store.
     * 
     * @param store
     *            The configuration store.
     * @return The configuration instance with restored values.
     * @throws PbRestorationException
     *             If an invalid type, slot or address was given during restoration.
     * @throws NullPointerException
     *             If store is null.
     */
    public static MiscPasswordPolicyBlacklistItem restore(final PbStore store) throws PbRestorationException
    {
        // Throws PbRestorationException when the store has no value at the match address; missing
        // flag values are not an error.
        return Builder.restore(store).build();
    }

    /**
     * Value a substring flag resolves to while it is at its default marker; store uses it when
     * defaults are written out.
     */
    public static boolean getSubstringDefault()
    {
        return false;
    }

    /**
     * Value an ignoreCase flag resolves to while it is at its default marker, so an item that
     * never set the flag is stored as true when defaults are written.
     */
    public static boolean getIgnoreCaseDefault()
    {
        return true;
    }

    /**
     * Never null, because every path into the Builder goes through setMatch's null check or copies
     * an existing item.
     */
    private final String                   match;

    /**
     * The default marker is kept as it is rather than resolved, so store can tell an explicit
     * false apart from an unset flag.
     */
    private final PbDefaultable<Boolean>   substring;

    private final PbDefaultable<Boolean>   ignoreCase;

    /**
     * @see Object#hashCode()
     */
    private int                            hash;

    /**
     * Copies the builder's current references, so later setter calls on the same builder do not
     * change this item.
     */
    private MiscPasswordPolicyBlacklistItem(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.match = builder.match;
        this.substring = builder.substring;
        this.ignoreCase = builder.ignoreCase;
    }

    public String getMatch()
    {
        return this.match;
    }

    public PbDefaultable<Boolean> getSubstring()
    {
        return this.substring;
    }

    public PbDefaultable<Boolean> getIgnoreCase()
    {
        return this.ignoreCase;
    }

    /**
     * The match is always written, and each flag is written only when it is explicit or
     * withDefaults is true. Example: substring left at default and ignoreCase set to false;
     * store(false) holds match and ignoreCase=false, while store(true) also adds substring=false.
     */
    public PbStore store(final boolean withDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // match

        storeBuilder.setValue(Values.MATCH.getAddress(), this.match);

        // substring

        if (this.substring.isDefault() == false || withDefaults)
        {
            // orDefault turns the default marker into getSubstringDefault(), so with withDefaults
            // true an unset flag is written as false.
            storeBuilder.setValueBool(Values.SUBSTRING.getAddress(), this.substring.orDefault(getSubstringDefault()));
        }

        // ignoreCase

        if (this.ignoreCase.isDefault() == false || withDefaults)
        {
            storeBuilder.setValueBool(Values.IGNORE_CASE.getAddress(), this.ignoreCase.orDefault(getIgnoreCaseDefault()));
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Zero means the hash has not been computed yet; if the real hash happens to be zero it is
        // simply recomputed on each call, and the result stays the same.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.match.hashCode();
            result = prime * result + this.substring.hashCode();
            result = prime * result + this.ignoreCase.hashCode();
            this.hash = result;
        }
        return result;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj instanceof MiscPasswordPolicyBlacklistItem == false)
        {
            return false;
        }

        final MiscPasswordPolicyBlacklistItem other = (MiscPasswordPolicyBlacklistItem) obj;

        // Two non-zero cached hashes that differ prove the fields differ, so the field checks are
        // skipped; a zero hash says nothing and falls through to the full comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        if (this.match.equals(other.match) == false)
        {
            return false;
        }

        if (this.substring.equals(other.substring) == false)
        {
            return false;
        }

        if (this.ignoreCase.equals(other.ignoreCase) == false)
        {
            return false;
        }

        return true;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // Uses store(false), so only flags that were set explicitly appear in the text.
        return store(false).toString();
    }

    /** Builder for {@link MiscPasswordPolicyBlacklistItem}s. */
    public static final class Builder
    {
        /** Creates a new builder. */
        public static Builder newInstance(final String match)
        {
            // The match is required up front; a null match fails in setMatch with a
            // NullPointerException.
            return new Builder(match);
        }

        /**
         * Creates a builder as a copy of the given source.
         * 
         * @param source
         *            The source instance.
         * @return A new builder with copied values.
         * @throws NullPointerException
         *             If source is null.
         */
        public static Builder copyOf(final MiscPasswordPolicyBlacklistItem source)
        {
            return new Builder(source);
        }

        /**
         * Creates a new builder with values extracted from the given store.
         * 
         * @param store
         *            The source store.
         * @return The new builder instance with restored values.
         * @throws PbRestorationException
         *             If an invalid type, slot or address was given during restoration.
         *             If required values cannot be restored.
         * @throws NullPointerException
         *             If store is null.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> match = store.getValue(Values.MATCH.getAddress());
            // A store without a match cannot form an item, so restoration stops here with the
            // missing address in the exception.
            if (match.isPresent() == false)
            {
                throw PbRestorationException.newMissingAddressInstance(Values.MATCH.getAddress());
            }

            final Builder builder = newInstance(match.get());

            // An absent flag leaves the builder's default marker untouched instead of writing the
            // resolved default value.
            final PbOptional<Boolean> substring = store.getValueBool(Values.SUBSTRING
                .getAddress());
            if (substring.isPresent())
            {
                builder.setSubstring(substring.get());
            }

            final PbOptional<Boolean> ignoreCase = store.getValueBool(Values.IGNORE_CASE
                .getAddress());
            if (ignoreCase.isPresent())
            {
                builder.setIgnoreCase(ignoreCase.get());
            }

            return builder;
        }

        private String match;

        /**
         * Both flags start as the default marker until a setter or restore replaces them.
         */
        private PbDefaultable<Boolean> substring = PbDefaultable.getDefault();

        private PbDefaultable<Boolean> ignoreCase = PbDefaultable.getDefault();

        /** Use {@link #newInstance(String)}. */
        private Builder(final String match)
        {
            // Goes through setMatch so that the constructor applies the same null check as later
            // calls.
            setMatch(match);
        }

        /**
         * @param source
         *            The source instance.
         * @throws NullPointerException
         *             If source is null.
         */
        private Builder(final MiscPasswordPolicyBlacklistItem source)
        {
            PbArguments.checkNotNull(source, "source");

            // Copies references only; the item's values are final, so builder and item never share
            // anything that can change.
            this.match = source.match;
            this.substring = source.substring;
            this.ignoreCase = source.ignoreCase;
        }

        public String getMatch()
        {
            return this.match;
        }

        public Builder setMatch(final String match)
        {
            PbArguments.checkNotNull(match, "match");

            this.match = match;
            return this;
        }

        public PbDefaultable<Boolean> getSubstring()
        {
            return this.substring;
        }

        public Builder setSubstring(final PbDefaultable<Boolean> substring)
        {
            PbArguments.checkNotNull(substring, "substring");

            this.substring = substring;

            return this;
        }

        /**
         * Wraps the boxed value as an explicit PbDefaultable; the result then goes through the
         * null-checking overload.
         */
        public Builder setSubstring(final Boolean substring)
        {
            return setSubstring(PbDefaultable.of(substring));
        }

        /**
         * Boxes the primitive first, so false is stored as an explicit value and not as the
         * default marker.
         */
        public Builder setSubstring(final boolean substring)
        {
            return setSubstring(PbDefaultable.of(Boolean.valueOf(substring)));
        }

        public PbDefaultable<Boolean> getIgnoreCase()
        {
            return this.ignoreCase;
        }

        public Builder setIgnoreCase(final PbDefaultable<Boolean> ignoreCase)
        {
            PbArguments.checkNotNull(ignoreCase, "ignoreCase");

            this.ignoreCase = ignoreCase;

            return this;
        }

        public Builder setIgnoreCase(final Boolean ignoreCase)
        {
            return setIgnoreCase(PbDefaultable.of(ignoreCase));
        }

        public Builder setIgnoreCase(final boolean ignoreCase)
        {
            return setIgnoreCase(PbDefaultable.of(Boolean.valueOf(ignoreCase)));
        }

        /** Creates a new result instance with this builder's values. */
        public MiscPasswordPolicyBlacklistItem build()
        {
            // Each call creates a new item from the current values, and the builder stays usable
            // for further changes and builds.
            return new MiscPasswordPolicyBlacklistItem(this);
        }

        public PbStore store(final boolean withDefaults)
        {
            return build().store(withDefaults);
        }

        /**
         * @see Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            // Builds a fresh item on every call, so the value follows the builder's current state
            // and matches the hash of the item it would build.
            return build().hashCode();
        }

        /**
         * @see Object#equals(Object)
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj instanceof Builder == false)
            {
                return false;
            }
            final Builder other = (Builder) obj;

            // Two builders are equal when the items they would build now are equal, including
            // whether each flag is explicit or at its default.
            return build().equals(other.build());
        }

        /**
         * @see Object#toString()
         */
        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /** Store parameters for {@link MiscPasswordPolicyBlacklistItem}. */
    private enum Values implements PbStoreField
    {
        /**
         * These address strings are the keys shared by store and restore; changing one stops
         * stores written earlier from being read at that field.
         */
        MATCH("match"),

        SUBSTRING("substring"),

        IGNORE_CASE("ignoreCase");

        /** Creates the field with the given address. */
        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /** The field address. */
        private final PbStoreAddress address;

        /** @see PbStoreField#getAddress() */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
