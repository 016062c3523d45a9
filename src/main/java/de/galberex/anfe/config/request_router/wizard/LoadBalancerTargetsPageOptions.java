/*
 * Keeps the list of target SIP IRIs for the load balancer targets page and saves it under a single
 * nested store key. Builder.restore reads that nested store into a SipsnIriList, build takes the
 * builder's list, and store writes the list's own store back under the same key named by the
 * Stores enum. The Builder's store, equals, hashCode and toString build an instance on each call
 * and delegate to it.
 */
package de.galberex.anfe.config.request_router.wizard;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIriList;

/**
 * Immutable options for the load balancer targets wizard page: the SIP IRIs of the remote nodes
 * the request router balances over. Instances round-trip through PbStore via store() and
 * restore().
 */
public class LoadBalancerTargetsPageOptions
{
    /**
     * Holds the value of a fresh Builder: no targets.
     */
    private static final LoadBalancerTargetsPageOptions DEFAULT_INSTANCE;
    /**
     * Runs once when the class is initialized, so every caller of getDefaultInstance shares the
     * same instance.
     */
    static
    {
        DEFAULT_INSTANCE = new LoadBalancerTargetsPageOptions(Builder.newInstance());
    }

    public static LoadBalancerTargetsPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * A missing entry in the store leaves the target list empty.
     */
    public static LoadBalancerTargetsPageOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder starts with the empty list, and setTargetIris rejects null.
     */
    private final SipsnIriList targetIris;
    /**
     * Lazily cached hashCode(). 0 means "not yet computed".
     */
    private int hash;

    private LoadBalancerTargetsPageOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.targetIris = builder.targetIris;
    }

    public SipsnIriList getTargetIris()
    {
        return targetIris;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The nested store is written even when the list is empty, so the output of store always
        // contains the targetIris key.
        storeBuilder.setStore(Stores.TARGET_IRIS.getAddress(), this.targetIris.store());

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

        if(result == 0)
        {
            final int prime = 31;
            result = 1;
            // The list is the only field, so the hash is 31 plus the list's hash.
            result = prime * result + this.targetIris.hashCode();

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
        if(!(obj instanceof LoadBalancerTargetsPageOptions))
        {
            return false;
        }

        final LoadBalancerTargetsPageOptions other = (LoadBalancerTargetsPageOptions)obj;

        // Two differing cached hashes prove inequality; zero on either side means not yet computed
        // and skips this check.
        if(       this.hash != 0
               && other.hash != 0
               && this.hash != other.hash)
        {
            return false;
        }

        return this.targetIris.equals(other.targetIris);
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(LoadBalancerTargetsPageOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Only the targetIris key is read; any other keys in the given store are ignored and
            // not kept.
            final PbOptional<PbStore> targetIris = store.getStore(Stores.TARGET_IRIS.getAddress());
            if(targetIris.isPresent())
                builder.setTargetIris(SipsnIriList.restore(targetIris.get()));

            return builder;
        }

        /**
         * An empty list is the starting value, which matches what restore gives when the key is
         * missing.
         */
        private SipsnIriList targetIris = SipsnIriList.getEmptyInstance();

        private Builder()
        {
        }

        private Builder(LoadBalancerTargetsPageOptions source)
        {
            PbArguments.checkNotNull(source, "source");
            // Takes the source's list reference, so building unchanged yields an instance equal to
            // the source.
            this.targetIris = source.targetIris;
        }

        public SipsnIriList getTargetIris()
        {
            return targetIris;
        }

        public Builder setTargetIris(SipsnIriList targetIris)
        {
            PbArguments.checkNotNull(targetIris, "targetIris");
            this.targetIris = targetIris;
            return this;
        }

        public LoadBalancerTargetsPageOptions build()
        {
            return new LoadBalancerTargetsPageOptions(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            return build().hashCode();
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
            // Two builders are equal when the instances built from their current lists are equal.
            return build().equals(((Builder)obj).build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    private enum Stores implements PbStoreField
    {
        /**
         * Both store and Builder.restore use this key, so changing the string makes previously
         * saved targets read back as an empty list.
         */
        TARGET_IRIS("targetIris");

        private final PbStoreAddress address;

        Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
}
