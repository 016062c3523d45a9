/*
 * Holds an immutable set of options: an optional SipsnHost, a visibility flag and an optional
 * CryX509San, and converts them to and from a PbStore. Instances are made only through the nested
 * Builder. The Builder starts from defaults (empty host, flag false, empty SAN), copies an
 * existing instance, or reads a store. store writes the flag plus each optional that is present,
 * and restore reads the same addresses back, so absent or unreadable fields fall back to the
 * builder defaults. The hash is computed lazily and cached, and equals uses the cached values as a
 * quick mismatch test.
 */
package de.galberex.anfe.config.request_router.wizard;

import de.galberex.cry.x509.CryX509San;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnHost;

public class FqdnPageOptions
{
    /**
     * Shared instance built from a fresh builder, so it carries the builder defaults; its fields
     * are final apart from the hash cache, so one instance can be handed to every caller.
     */
    private static final FqdnPageOptions DEFAULT_INSTANCE;
    static
    {
        DEFAULT_INSTANCE = new FqdnPageOptions(Builder.newInstance());
    }

    public static FqdnPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads every field it recognises through Builder.restore and freezes the result; missing or
     * unreadable entries keep their defaults.
     */
    public static FqdnPageOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    private final PbOptional<SipsnHost> fqdn;
    private final boolean additionalSanVisible;
    private final PbOptional<CryX509San> additionalSan;
    /**
     * Cached hashCode, where 0 means not yet computed; it is not final because hashCode fills it
     * in on first use.
     */
    private int hash;

    private FqdnPageOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.fqdn = builder.fqdn;
        this.additionalSanVisible = builder.additionalSanVisible;
        this.additionalSan = builder.additionalSan;
    }

    public PbOptional<SipsnHost> getFqdn()
    {
        return fqdn;
    }

    public boolean isAdditionalSanVisible()
    {
        return additionalSanVisible;
    }

    public PbOptional<CryX509San> getAdditionalSan()
    {
        return additionalSan;
    }

    /**
     * The flag is written every time, but each optional is written only when present, so an empty
     * fqdn or additionalSan leaves its address unset; restore then finds nothing there and keeps
     * the builder default, which lets store and restore round-trip.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if(this.fqdn.isPresent())
            storeBuilder.setValue(Values.FQDN.getAddress(), this.fqdn.get());

        storeBuilder.setValueBool(Values.ADDITIONAL_SAN_VISIBLE.getAddress(), this.additionalSanVisible);

        // The SAN is written as a nested store under its own address rather than as a flat value,
        // matching the getStore lookup in restore.
        if(this.additionalSan.isPresent())
            storeBuilder.setStore(Stores.ADDITIONAL_SAN.getAddress(), this.additionalSan.get().store());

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

        // A computed hash of exactly 0 is never cached, so such a value is recomputed on every
        // call; the result is still correct.
        if(result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.fqdn.hashCode();
            result = prime * result + Booleans.hashCode(this.additionalSanVisible);
            result = prime * result + this.additionalSan.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof FqdnPageOptions))
        {
            return false;
        }

        final FqdnPageOptions other = (FqdnPageOptions)obj;

        // Only when both objects already hold a cached hash and the two differ are they declared
        // unequal at once; equal objects always compute the same hash, so this never rejects an
        // equal pair. If either hash is still 0, the field comparisons below decide.
        if(       this.hash != 0
               && other.hash != 0
               && this.hash != other.hash)
        {
            return false;
        }

        if(!this.fqdn.equals(other.fqdn))
        {
            return false;
        }
        if(this.additionalSanVisible != other.additionalSanVisible)
        {
            return false;
        }
        if(!this.additionalSan.equals(other.additionalSan))
        {
            return false;
        }

        return true;
    }

    @Override
    @SuppressWarnings("boxing")
    public String toString()
    {
        // The text form is the store's text form, so it shows only the fields that store writes.
        return this.store().toString();
    }

    /**
     * Builder type for <code>FqdnPageOptions</code> instances.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final FqdnPageOptions source)
        {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overwrites a field only when the store yields a usable
         * value for it; a builder is returned so callers can adjust fields before build.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Fqdn
            final PbOptional<SipsnHost> fqdn = SipsnHost.fromString(store.getValue(Values.FQDN.getAddress()));
            if(fqdn.isPresent())
            {
                builder.setFqdn(fqdn);
            }

            // Additional san visible
            final PbOptional<Boolean> additionalSanVisible = store.getValueBool(Values.ADDITIONAL_SAN_VISIBLE.getAddress());
            if(additionalSanVisible.isPresent())
            {
                builder.setAdditionalSanVisible(additionalSanVisible.get());
            }

            // Additional san
            final PbOptional<PbStore> additionalSanStore = store.getStore(Stores.ADDITIONAL_SAN.getAddress());
            // If CryX509San.restore throws PbRestorationException for the nested store,
            // additionalSan stays empty instead of the whole restore failing; the fqdn and flag
            // already read are kept.
            if(additionalSanStore.isPresent())
            {
                try
                {
                    builder.setAdditionalSan(CryX509San.restore(additionalSanStore.get()));
                }
                catch(PbRestorationException ex)
                {
                    // Ignore restoration exception
                }
            }

            return builder;
        }

        private PbOptional<SipsnHost> fqdn;
        private boolean additionalSanVisible;
        private PbOptional<CryX509San> additionalSan;

        private Builder()
        {
            this.fqdn = PbOptional.empty();
            this.additionalSanVisible = false;
            this.additionalSan = PbOptional.empty();
        }

        /**
         * Takes the source's field references as they are; the optionals are not rebuilt.
         */
        private Builder(final FqdnPageOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.fqdn = source.fqdn;
            this.additionalSanVisible = source.additionalSanVisible;
            this.additionalSan = source.additionalSan;
        }

        public PbOptional<SipsnHost> getFqdn()
        {
            return this.fqdn;
        }

        public Builder setFqdn(final PbOptional<SipsnHost> fqdn)
        {
            // A null optional is rejected; passing PbOptional.empty() is how the host is cleared.
            PbArguments.checkNotNull(fqdn, "fqdn");

            this.fqdn = fqdn;

            return this;
        }

        /**
         * Convenience overload that wraps the host with PbOptional.of to mark it as present.
         */
        public Builder setFqdn(final SipsnHost fqdn)
        {
            return this.setFqdn(PbOptional.of(fqdn));
        }

        public boolean isAdditionalSanVisible()
        {
            return this.additionalSanVisible;
        }

        @SuppressWarnings("boxing")
        public Builder setAdditionalSanVisible(final boolean additionalSanVisible)
        {
            PbArguments.checkNotNull(additionalSanVisible, "additionalSanVisible");

            this.additionalSanVisible = additionalSanVisible;

            return this;
        }

        public PbOptional<CryX509San> getAdditionalSan()
        {
            return this.additionalSan;
        }

        public Builder setAdditionalSan(final PbOptional<CryX509San> additionalSan)
        {
            PbArguments.checkNotNull(additionalSan, "additionalSan");

            this.additionalSan = additionalSan;

            return this;
        }

        public Builder setAdditionalSan(final CryX509San additionalSan)
        {
            return this.setAdditionalSan(PbOptional.of(additionalSan));
        }

        /**
         * Each call makes a new instance from the builder's current fields, so later setter calls
         * do not affect instances already built.
         */
        public FqdnPageOptions build()
        {
            return new FqdnPageOptions(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a fresh instance on every call, so the value follows the builder's current
            // fields and changes after any setter; a builder used as a hash key must not be
            // modified afterwards.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if(this == obj)
            {
                return true;
            }
            if(!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder)obj;

            // Two builders are equal when the instances they would build are equal field by field.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }


    private enum Values implements PbStoreField
    {
        /**
         * These strings are the keys under which store writes and restore reads; renaming one
         * makes values saved under the old key fall back to their defaults.
         */
        FQDN("fqdn"),
        ADDITIONAL_SAN_VISIBLE("additionalSanVisible"),;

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


    private enum Stores implements PbStoreField
    {
        /**
         * The SAN lives under this address as a nested store, kept apart from the flat values in
         * Values.
         */
        ADDITIONAL_SAN("additionalSan"),;

        private final PbStoreAddress address;

        private Stores(final String address)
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
