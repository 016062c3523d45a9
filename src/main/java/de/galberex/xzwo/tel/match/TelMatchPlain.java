/*
 * Holds an immutable pair of optional prefix and suffix strings and converts it to and from a
 * PbStore. Values are set on the Builder and copied into a new instance by build(). store() writes
 * each present field under its address from the Values enum, and Builder.restore reads the same
 * addresses back. newBuilder() starts an editable copy, and the hash code is computed lazily and
 * then cached.
 */
package de.galberex.xzwo.tel.match;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelMatchPlain
{
    public static TelMatchPlain getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Both fields are empty here, because a fresh Builder starts them empty; store() on this
     * instance yields a store with no entries.
     */
    private static final TelMatchPlain DEFAULT_INSTANCE = new TelMatchPlain(Builder.newInstance());

    /**
     * Maps each field to the store address it is written under; store() and Builder.restore both
     * rely on these, so changing an address string stops restore from finding values stored under
     * the old one.
     */
    private enum Values implements PbStoreField
    {
        PREFIX("prefix"),
        SUFFIX("suffix");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Same as Builder.restore followed by build(); fields missing from the store stay empty.
     */
    public static TelMatchPlain restore(final PbStore store)
    {
        return TelMatchPlain.Builder.restore(store).build();
    }

    private TelMatchPlain(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.prefix = builder.prefix;
        this.suffix = builder.suffix;
    }

    private final PbOptional<String> prefix;

    public PbOptional<String> getPrefix()
    {
        return this.prefix;
    }

    private final PbOptional<String> suffix;

    public PbOptional<String> getSuffix()
    {
        return this.suffix;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Only present values get an entry, so an empty field and a missing key mean the same
        // thing, and restoring this store gives an instance equal to this one.
        if (this.prefix.isPresent())
        {
            storeBuilder.setValue(TelMatchPlain.Values.PREFIX.getAddress(), this.prefix.get());
        }

        if (this.suffix.isPresent())
        {
            storeBuilder.setValue(TelMatchPlain.Values.SUFFIX.getAddress(), this.suffix.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed; if the computed value is itself 0, it is
     * simply recomputed on each call with the same result.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            result = prime * result + this.prefix.hashCode();
            result = prime * result + this.suffix.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if ((obj instanceof TelMatchPlain) == false)
        {
            return false;
        }

        final TelMatchPlain other = (TelMatchPlain) obj;

        // Cached hashes can rule out equality early, but only when both sides have already
        // computed one; a 0 on either side falls through to the field comparisons.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        else if (this.prefix.equals(other.prefix) == false)
        {
            return false;
        }
        else if (this.suffix.equals(other.suffix) == false)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Shows the stored form, so empty fields do not appear in the text.
        return store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * The builder starts with the same PbOptional references as source; since the instance
         * fields are final, later setter calls on the builder leave source unchanged.
         */
        public static Builder copyOf(final TelMatchPlain source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<String> prefix = store.getValue(TelMatchPlain.Values.PREFIX.getAddress());

            // An absent value is skipped, which leaves the empty default set by the private
            // constructor.
            if (prefix.isPresent())
            {
                builder.setPrefix(prefix);
            }

            final PbOptional<String> suffix = store.getValue(TelMatchPlain.Values.SUFFIX.getAddress());

            if (suffix.isPresent())
            {
                builder.setSuffix(suffix);
            }

            return builder;
        }

        private PbOptional<String> prefix;
        private PbOptional<String> suffix;

        private Builder()
        {
            this.prefix = PbOptional.empty();
            this.suffix = PbOptional.empty();
        }

        private Builder(final TelMatchPlain source)
        {
            PbArguments.checkNotNull(source, "source");

            this.prefix = source.prefix;
            this.suffix = source.suffix;
        }

        public PbOptional<String> getPrefix()
        {
            return this.prefix;
        }

        /**
         * Rejects a null optional; pass PbOptional.empty() to clear the field instead.
         */
        public Builder setPrefix(final PbOptional<String> prefix)
        {
            PbArguments.checkNotNull(prefix, "prefix");

            this.prefix = prefix;
            return this;
        }

        public Builder setPrefix(final String prefix)
        {
            return this.setPrefix(PbOptional.of(prefix));
        }

        public PbOptional<String> getSuffix()
        {
            return this.suffix;
        }

        public Builder setSuffix(final PbOptional<String> suffix)
        {
            PbArguments.checkNotNull(suffix, "suffix");

            this.suffix = suffix;
            return this;
        }

        public Builder setSuffix(final String suffix)
        {
            return this.setSuffix(PbOptional.of(suffix));
        }

        /**
         * Each call creates a new instance holding the builder's current values, so later setter
         * calls do not affect instances already built.
         */
        public TelMatchPlain build()
        {
            return new TelMatchPlain(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        /**
         * Hashing and equality follow the values held at the moment of the call, by building a new
         * instance each time; a builder changed after being put in a hash set or map gets a
         * different hash and may no longer be found there.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if ((obj instanceof Builder) == false)
            {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
