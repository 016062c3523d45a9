/*
 * Holds an immutable description of a key as three optional parts (a key type, a bit count and a
 * named EC curve) and converts it to and from a PbStore. Instances come only from a Builder, whose
 * three optionals are copied into the final fields. newBuilder and Builder.copyOf go the other
 * way, so a value is changed by copying, editing and building again. store writes just the present
 * parts, and Builder.restore reads each part back from the same addresses supplied by the Values
 * enum. The Builder's own equality, hash and text all work by building a snapshot first.
 */
package de.galberex.cry.pkey;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CryPkeyInfo
{
    /**
     * Built from a fresh builder, so all three parts are empty; every caller of getDefaultInstance
     * gets this one shared object.
     */
    private static final CryPkeyInfo DEFAULT_INSTANCE = new CryPkeyInfo(Builder.newInstance());

    public static CryPkeyInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so the same per-part rules for missing or empty entries apply
     * here.
     */
    public static CryPkeyInfo restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    private final PbOptional<CryPkeyType>        type;
    private final PbOptional<PbIntUnsigned>      bits;
    private final PbOptional<CryPkeyEcNamedCurve> ecNamedCurve;

    /**
     * Lazily cached hash where 0 means not computed yet, so an object whose real hash is 0
     * recomputes it on each call. The fields it depends on are final, so a cached value never goes
     * stale.
     */
    private int hash;

    private CryPkeyInfo(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.type = builder.type;
        this.bits = builder.bits;
        this.ecNamedCurve = builder.ecNamedCurve;
    }

    public PbOptional<CryPkeyType> getType()
    {
        return this.type;
    }

    public PbOptional<PbIntUnsigned> getBits()
    {
        return this.bits;
    }

    public PbOptional<CryPkeyEcNamedCurve> getEcNamedCurve()
    {
        return this.ecNamedCurve;
    }

    /**
     * Only present parts become entries, and an empty optional leaves its key out of the store,
     * which Builder.restore later reads back as empty. Bits are written as a plain int through
     * intValue and read back with PbIntUnsigned.fromInt.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.type.isPresent())
        {
            storeBuilder.setValue(Values.TYPE.getAddress(), this.type.get());
        }
        if (this.bits.isPresent())
        {
            storeBuilder.setValueInt(Values.BITS.getAddress(), this.bits.get().intValue());
        }
        if (this.ecNamedCurve.isPresent())
        {
            storeBuilder.setValue(Values.EC_NAMED_TYPE.getAddress(), this.ecNamedCurve.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;

        // Uses the usual 31-multiplier combination over the three optionals. With part hashes t, b
        // and e the result is ((31 + t) * 31 + b) * 31 + e, wrapping on int overflow.
        if (result == 0)
        {
           final int prime = 31;
           result = 1;
           result = prime * result + this.type.hashCode();
           result = prime * result + this.bits.hashCode();
           result = prime * result + this.ecNamedCurve.hashCode();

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
        if (!(obj instanceof CryPkeyInfo))
        {
            return false;
        }

        final CryPkeyInfo other = (CryPkeyInfo) obj;
        // This is a shortcut only: when both sides have already cached a hash, differing hashes
        // prove inequality. Equal hashes still fall through to the field checks, and an object
        // without a cached hash skips this step rather than computing one.
        if ((this.hash != 0) && (other.hash != 0))
        {
            if (this.hash != other.hash)
            {
                return false;
            }
        }
        if (!this.type.equals(other.type))
        {
            return false;
        }
        if (!this.bits.equals(other.bits))
        {
            return false;
        }
        if (!this.ecNamedCurve.equals(other.ecNamedCurve))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return this.store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final CryPkeyInfo source)
        {
            return new Builder(source);
        }

        /**
         * Each part is set only when its conversion yields a present value. A missing key, or one
         * the conversion turns into empty, leaves the builder's default empty optional in place
         * instead of failing the restore.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<CryPkeyType> type = CryPkeyType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent())
            {
                builder.setType(type);
            }

            final PbOptional<PbIntUnsigned> bits = PbIntUnsigned.fromInt(store.getValueInt(Values.BITS.getAddress()));
            if (bits.isPresent())
            {
                builder.setBits(bits);
            }

            final PbOptional<CryPkeyEcNamedCurve> ecNamedCurve = CryPkeyEcNamedCurve.fromString(store.getValue(Values.EC_NAMED_TYPE.getAddress()));
            if (ecNamedCurve.isPresent())
            {
                builder.setEcNamedCurve(ecNamedCurve);
            }

            return builder;
        }

        /**
         * All parts start empty, so a builder from newInstance builds a value equal to
         * getDefaultInstance.
         */
        private PbOptional<CryPkeyType>        type        = PbOptional.empty();
        private PbOptional<PbIntUnsigned>      bits        = PbOptional.empty();
        private PbOptional<CryPkeyEcNamedCurve> ecNamedCurve = PbOptional.empty();

        private Builder()
        {

        }

        /**
         * Copies the optional references from the source. The source stays unchanged afterwards
         * because the setters replace fields rather than alter the shared optionals.
         */
        private Builder(final CryPkeyInfo source)
        {
            PbArguments.checkNotNull(source, "source");

            this.type = source.type;
            this.bits = source.bits;
            this.ecNamedCurve = source.ecNamedCurve;
        }

        public PbOptional<CryPkeyType> getType()
        {
            return this.type;
        }

        /**
         * Taking an optional lets callers clear a part by passing an empty one; null itself is
         * rejected by the argument check.
         */
        public Builder setType(final PbOptional<CryPkeyType> type)
        {
            PbArguments.checkNotNull(type, "type");

            this.type = type;

            return this;
        }

        public Builder setType(final CryPkeyType type)
        {
            return this.setType(PbOptional.of(type));
        }

        public PbOptional<PbIntUnsigned> getBits()
        {
            return this.bits;
        }

        public Builder setBits(final PbOptional<PbIntUnsigned> bits)
        {
            PbArguments.checkNotNull(bits, "bits");

            this.bits = bits;

            return this;
        }

        public Builder setBits(final PbIntUnsigned bits)
        {
            return this.setBits(PbOptional.of(bits));
        }

        /**
         * Wraps the int with PbIntUnsigned.valueOf and then PbOptional.of, ending in the optional
         * setter, so all three bits overloads share one null check.
         */
        public Builder setBits(final int bits)
        {
            return this.setBits(PbIntUnsigned.valueOf(bits));
        }

        public PbOptional<CryPkeyEcNamedCurve> getEcNamedCurve()
        {
            return this.ecNamedCurve;
        }

        public Builder setEcNamedCurve(final PbOptional<CryPkeyEcNamedCurve> ecNamedCurve)
        {
            PbArguments.checkNotNull(ecNamedCurve, "ecNamedCurve");

            this.ecNamedCurve = ecNamedCurve;

            return this;
        }

        public Builder setEcNamedCurve(final CryPkeyEcNamedCurve ecNamedCurve)
        {
            return this.setEcNamedCurve(PbOptional.of(ecNamedCurve));
        }

        public CryPkeyInfo build()
        {
            return new CryPkeyInfo(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        /**
         * Hash and equality build a throwaway CryPkeyInfo on each call and use its result, so two
         * builders are equal when they would build equal values. Because the hash changes whenever
         * a setter runs, a builder kept in a hashed collection must not be changed while it is
         * there.
         */
        @Override
        public int hashCode()
        {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * Gives each part its store address: TYPE, BITS and EC_NAMED_TYPE map to the keys "type",
     * "bits" and "ecNamedCurve". Both store and Builder.restore look addresses up here, so
     * renaming a key changes what older stores restore to.
     */
    private enum Values
        implements PbStoreField
    {
        TYPE("type"),
        BITS("bits"),
        EC_NAMED_TYPE("ecNamedCurve");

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
}
