package de.galberex.xzwo.in.system;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressAndPrefix;
import de.galberex.xzwo.in.InAddressAndPrefixList;
import de.galberex.in.InAddressList;
import de.galberex.in.InAddressVersion;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * A system interface
 */
public final class InSystemInterface
{
    /**
     * Restores an instance from the given store
     *
     * @param store
     *            The store
     * @return The created instance
     * @throws PbRestorationException
     *             The instance cannot be restored from the given store
     */
    public static InSystemInterface restore(final PbStore store)
            throws PbRestorationException
    {
        return InSystemInterface.Builder.restore(store).build();
    }


    /**
     * Constructor
     *
     * @param builder
     *            The builder to use
     */
    private InSystemInterface(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.displayName = builder.displayName;
        this.unicastAddresses = builder.unicastAddresses;
        this.state = builder.state;
        this.mtu = builder.mtu;
        this.linkSpeedReceive = builder.linkSpeedReceive;
        this.linkSpeedTransmit = builder.linkSpeedTransmit;

        // Splits the unicast addresses once per version at construction, so
        // getUnicastAddressesByVersion is a map lookup and never filters on each call.
        final EnumMap<InAddressVersion, InAddressAndPrefixList> unicastAddressesByVersionMapBuilder = new EnumMap<>(
                InAddressVersion.class);
        // Every version gets an entry, even with no matching address, so the lookup returns an
        // empty list rather than null for any version.
        for (final InAddressVersion version : InAddressVersion.values())
        {
            final List<InAddressAndPrefix> unicastAddressesByVersion = new ArrayList<>();
            for (final InAddressAndPrefix address : this.unicastAddresses)
            {
                // Order within each version list follows the order of the full list; an address
                // appears under exactly one version.
                if (address.getAddress().version().equals(version))
                {
                    unicastAddressesByVersion.add(address);
                }
            }
            unicastAddressesByVersionMapBuilder.put(version,
                    InAddressAndPrefixList.copyOf(unicastAddressesByVersion));
        }
        // The immutable enum map keeps the per-version lists fixed for the life of the instance,
        // matching the final fields.
        this.unicastAddressesByVersionMap = Maps
                .immutableEnumMap(unicastAddressesByVersionMapBuilder);
    }


    /**
     * Gets the identifier
     *
     * @return The identifier
     */
    public String getIdentifier()
    {
        return this.identifier;
    }


    /**
     * Gets the display name
     *
     * @return The display name
     */
    public PbOptional<String> getDisplayName()
    {
        return this.displayName;
    }


    /**
     * Gets the unicast addresses for v4 and v6
     *
     * @return The unicast addresses
     */
    public InAddressAndPrefixList getUnicastAddresses()
    {
        return this.unicastAddresses;
    }


    /**
     * Gets the unicast addresses for one version
     *
     * @param version
     *            The version
     * @return The unicast addresses of the given version
     */
    public InAddressAndPrefixList getUnicastAddressesByVersion(
            final InAddressVersion version)
    {
        return this.unicastAddressesByVersionMap.get(version);
    }


    /**
     * Gets the state
     *
     * @return The state
     */
    public InSystemInterfaceState getState()
    {
        return this.state;
    }


    /**
     * Gets the mtu
     *
     * @return The mtu
     */
    public PbOptional<PbLongUnsigned> getMtu()
    {
        return this.mtu;
    }


    /**
     * Gets the link speed receive
     *
     * @return The link speed receive
     */
    public PbOptional<PbLongUnsigned> getLinkSpeedReceive()
    {
        return this.linkSpeedReceive;
    }


    /**
     * Gets the link speed transmit
     *
     * @return The link speed transmit
     */
    public PbOptional<PbLongUnsigned> getLinkSpeedTransmit()
    {
        return this.linkSpeedTransmit;
    }


    /**
     * Stores the data from this instance into a {@link PbStore}
     *
     * @return The new store
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The identifier is always written because restore fails without it.
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);

        if (this.displayName.isPresent())
        {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(),
                    this.displayName.get());
        }

        // The list is written as a nested store with the same flag that restore passes when
        // reading it back; the two must stay in step.
        storeBuilder.setStore(Stores.UNICAST_ADDRESSES.getAddress(),
                this.getUnicastAddresses().store(true));

        // State is always written, since the builder defaults it to UNKNOWN and never holds null.
        storeBuilder.setValue(Values.STATE.getAddress(), this.state);

        if (this.mtu.isPresent())
        {
            // Optional numbers are written only when present, so an absent value round-trips as
            // absent rather than as zero.
            storeBuilder.setValueLong(Values.MTU.getAddress(),
                    this.mtu.get().longValue());
        }

        if (this.linkSpeedReceive.isPresent())
        {
            storeBuilder.setValueLong(Values.LINK_SPEED_RECEIVE.getAddress(),
                    this.linkSpeedReceive.get().longValue());
        }

        if (this.linkSpeedTransmit.isPresent())
        {
            storeBuilder.setValueLong(Values.LINK_SPEED_TRANSMIT.getAddress(),
                    this.linkSpeedTransmit.get().longValue());
        }

        return storeBuilder.build();
    }


    /**
     * Creates a new builder for this instance
     *
     * @return The new builder
     */
    public InSystemInterface.Builder newBuilder()
    {
        return InSystemInterface.Builder.copyOf(this);
    }


    /**
     * Gets a hash code for this object
     *
     * @return The hash code
     */
    @Override
    public int hashCode()
    {
        // A computed hash of 0 is indistinguishable from not yet computed, so such an instance
        // recomputes on every call; the result stays correct.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // The by-version map is left out because it is derived entirely from the unicast
            // addresses.
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.displayName.hashCode();
            result = prime * result + this.unicastAddresses.hashCode();
            result = prime * result + this.state.hashCode();
            result = prime * result + this.mtu.hashCode();
            result = prime * result + this.linkSpeedReceive.hashCode();
            result = prime * result + this.linkSpeedTransmit.hashCode();
            this.hash = result;
        }
        return result;
    }


    /**
     * Compares this object to another
     *
     * @param obj
     *            The other object
     * @return <code>true</code> if the other object is the same as this one,
     *         otherwise <code>false</code>
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof InSystemInterface))
        {
            return false;
        }
        final InSystemInterface other = (InSystemInterface) obj;
        // Cached hashes are compared only when both are already computed; differing hashes prove
        // inequality without checking fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        {
            if (!this.identifier.equals(other.identifier))
            {
                return false;
            }
            if (!this.displayName.equals(other.displayName))
            {
                return false;
            }
            if (!this.unicastAddresses.equals(other.unicastAddresses))
            {
                return false;
            }
            if (!this.state.equals(other.state))
            {
                return false;
            }
            if (!this.mtu.equals(other.mtu))
            {
                return false;
            }
            if (!this.linkSpeedReceive.equals(other.linkSpeedReceive))
            {
                return false;
            }
            if (!this.linkSpeedTransmit.equals(other.linkSpeedTransmit))
            {
                return false;
            }
        }
        return true;
    }


    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The text form is the store form, so it shows exactly the fields that store writes.
        return this.store().toString();
    }



    /**
     * A builder for {@link InSystemInterface}
     */
    public final static class Builder
    {
        /**
         * Creates a new instance by demand
         *
         * @param identifier
         *            The mandatory identifier
         * @return The new instance
         */
        public static InSystemInterface.Builder newInstance(
                final String identifier)
        {
            return new InSystemInterface.Builder(identifier);
        }


        /**
         * Creates a new instance which is a copy of a {@link InSystemInterface}
         *
         * @param source
         *            The source instance
         * @return The new instance
         */
        public static InSystemInterface.Builder copyOf(
                final InSystemInterface source)
        {
            return new InSystemInterface.Builder(source);
        }


        /**
         * Restores an instance from the given store
         *
         * @param store
         *            The store
         * @return The created instance
         * @throws PbRestorationException
         *             The instance cannot be restored from the given store
         */
        public static InSystemInterface.Builder restore(final PbStore store)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");
            // The identifier is the only mandatory field; its absence is the only case that throws
            // here.
            final PbOptional<String> identifier = store
                    .getValue(Values.IDENTIFIER.getAddress());
            if (!identifier.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(
                        Values.IDENTIFIER.getAddress());
            }

            final Builder builder = InSystemInterface.Builder
                    .newInstance(identifier.get());

            {
                final PbOptional<String> displayName = store
                        .getValue(Values.DISPLAY_NAME.getAddress());
                if (displayName.isPresent())
                {
                    // Restored fields override builder defaults only when present; absent ones
                    // keep the defaults such as empty or UNKNOWN.
                    builder.setDisplayName(displayName);
                }
            }

            {
                final PbOptional<PbStore> unicastAddressesStore = store
                        .getStore(Stores.UNICAST_ADDRESSES.getAddress());
                if (unicastAddressesStore.isPresent())
                {
                    builder.setUnicastAddresses(InAddressAndPrefixList.restore(
                            unicastAddressesStore.get(), true));
                }
            }

            {
                // A state string that matches no constant is ignored and leaves the state at
                // UNKNOWN rather than failing the restore.
                final PbOptional<InSystemInterfaceState> state = InSystemInterfaceState
                        .fromString(store.getValue(Values.STATE.getAddress()));
                if (state.isPresent())
                {
                    builder.setState(state.get());
                }
            }

            {
                // A stored long that fromLong rejects leaves the MTU empty instead of throwing.
                final PbOptional<PbLongUnsigned> mtu = PbLongUnsigned
                        .fromLong(store.getValueLong(Values.MTU.getAddress()));
                if (mtu.isPresent())
                {
                    builder.setMtu(mtu.get());
                }
            }

            {
                final PbOptional<PbLongUnsigned> linkSpeedReceive = PbLongUnsigned
                        .fromLong(store.getValueLong(
                                Values.LINK_SPEED_RECEIVE.getAddress()));
                if (linkSpeedReceive.isPresent())
                {
                    builder.setLinkSpeedReceive(linkSpeedReceive);
                }
            }

            {
                final PbOptional<PbLongUnsigned> linkSpeedTransmit = PbLongUnsigned
                        .fromLong(store.getValueLong(
                                Values.LINK_SPEED_TRANSMIT.getAddress()));
                if (linkSpeedTransmit.isPresent())
                {
                    builder.setLinkSpeedTransmit(linkSpeedTransmit);
                }
            }

            return builder;
        }


        /**
         * Constructor
         *
         * @param identifier
         *            The mandatory identifier
         */
        private Builder(final String identifier)
        {
            // Goes through the setter so the null check on the identifier also applies here.
            this.setIdentifier(identifier);
        }


        /**
         * Constructor
         *
         * @param source
         *            The source instance
         */
        private Builder(final InSystemInterface source)
        {
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            this.displayName = source.displayName;
            // Copies share the same immutable values with the source, so later setter calls on the
            // builder do not affect the source instance.
            this.unicastAddresses = source.unicastAddresses;
            this.state = source.state;
            this.mtu = source.mtu;
            this.linkSpeedReceive = source.linkSpeedReceive;
            this.linkSpeedTransmit = source.linkSpeedTransmit;
        }


        /**
         * Gets the identifier
         *
         * @return The identifier
         */
        public String getIdentifier()
        {
            return this.identifier;
        }


        /**
         * Sets identifier
         *
         * @param identifier
         *            The mandatory identifier
         * @return This builder
         */
        public InSystemInterface.Builder setIdentifier(
                final String identifier)
        {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }


        /**
         * Gets the display name
         *
         * @return The display name
         */
        public PbOptional<String> getDisplayName()
        {
            return this.displayName;
        }


        /**
         * Sets displayName
         *
         * @param displayName
         *            Optional human readable name for the interface
         * @return This builder
         */
        public InSystemInterface.Builder setDisplayName(
                final PbOptional<String> displayName)
        {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }


        /**
         * Sets displayName
         *
         * @param displayName
         *            Optional human readable name for the interface
         * @return This builder
         */
        public InSystemInterface.Builder setDisplayName(
                final String displayName)
        {
            // Wraps in an optional; a null name is handled by PbOptional.of, not checked here.
            return this.setDisplayName(PbOptional.of(displayName));
        }


        /**
         * Gets the unicast addresses
         *
         * @return The unicast addresses
         */
        public InAddressAndPrefixList getUnicastAddresses()
        {
            return this.unicastAddresses;
        }


        /**
         * Setter for the unicast addresses
         *
         * @param unicastAddresses
         *            The unicast addresses for v4 and v6
         * @return This builder
         */
        public InSystemInterface.Builder setUnicastAddresses(
                final InAddressAndPrefixList unicastAddresses)
        {
            PbArguments.checkNotNull(unicastAddresses, "unicastAddresses");
            this.unicastAddresses = unicastAddresses;
            return this;
        }


        /**
         * Setter for the unicast addresses from plain addresses without
         * prefixes
         *
         * @param unicastAddresses
         *            The unicast addresses for v4 and v6
         * @return This builder
         */
        @Deprecated
        public InSystemInterface.Builder setUnicastAddresses(
                final InAddressList unicastAddresses)
        {
            PbArguments.checkNotNull(unicastAddresses, "unicastAddresses");
            // Each plain address becomes an address with prefix via
            // InAddressAndPrefix.newInstance, keeping the input order and size.
            final InAddressAndPrefixList.Builder builder = InAddressAndPrefixList.Builder
                    .newInstance(unicastAddresses.size());
            for (final InAddress address : unicastAddresses)
            {
                builder.add(InAddressAndPrefix.newInstance(address));
            }
            this.unicastAddresses = builder.build();
            return this;
        }


        /**
         * Gets the state
         *
         * @return The state
         */
        public InSystemInterfaceState getState()
        {
            return this.state;
        }


        /**
         * Sets state
         *
         * @param state
         *            The current state of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setState(
                final InSystemInterfaceState state)
        {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }


        /**
         * Gets the mtu
         *
         * @return The mtu
         */
        public PbOptional<PbLongUnsigned> getMtu()
        {
            return this.mtu;
        }


        /**
         * Sets mtu
         *
         * @param mtu
         *            The current MTU of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setMtu(
                final PbOptional<PbLongUnsigned> mtu)
        {
            PbArguments.checkNotNull(mtu, "mtu");
            this.mtu = mtu;
            return this;
        }


        /**
         * Sets mtu
         *
         * @param mtu
         *            The current MTU of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setMtu(final PbLongUnsigned mtu)
        {
            return this.setMtu(PbOptional.of(mtu));
        }


        /**
         * Sets mtu
         *
         * @param mtu
         *            The current MTU of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setMtu(final long mtu)
        {
            // The primitive overload converts through PbLongUnsigned.valueOf, which decides how
            // negative values are treated.
            return this.setMtu(PbLongUnsigned.valueOf(mtu));
        }


        /**
         * Gets the link speed receive
         *
         * @return The link speed receive
         */
        public PbOptional<PbLongUnsigned> getLinkSpeedReceive()
        {
            return this.linkSpeedReceive;
        }


        /**
         * Sets linkSpeedReceive
         *
         * @param linkSpeedReceive
         *            The current receiving link speed of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setLinkSpeedReceive(
                final PbOptional<PbLongUnsigned> linkSpeedReceive)
        {
            PbArguments.checkNotNull(linkSpeedReceive, "linkSpeedReceive");
            this.linkSpeedReceive = linkSpeedReceive;
            return this;
        }


        /**
         * Sets linkSpeedReceive
         *
         * @param linkSpeedReceive
         *            The current receiving link speed of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setLinkSpeedReceive(
                final PbLongUnsigned linkSpeedReceive)
        {
            return this.setLinkSpeedReceive(PbOptional.of(linkSpeedReceive));
        }


        /**
         * Sets linkSpeedReceive
         *
         * @param linkSpeedReceive
         *            The current receiving link speed of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setLinkSpeedReceive(
                final long linkSpeedReceive)
        {
            return this.setLinkSpeedReceive(
                    PbLongUnsigned.valueOf(linkSpeedReceive));
        }


        /**
         * Gets the link speed transmit
         *
         * @return The link speed transmit
         */
        public PbOptional<PbLongUnsigned> getLinkSpeedTransmit()
        {
            return this.linkSpeedTransmit;
        }


        /**
         * Sets linkSpeedTransmit
         *
         * @param linkSpeedTransmit
         *            The current transmitting link speed of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setLinkSpeedTransmit(
                final PbOptional<PbLongUnsigned> linkSpeedTransmit)
        {
            PbArguments.checkNotNull(linkSpeedTransmit, "linkSpeedTransmit");
            this.linkSpeedTransmit = linkSpeedTransmit;
            return this;
        }


        /**
         * Sets linkSpeedTransmit
         *
         * @param linkSpeedTransmit
         *            The current transmitting link speed of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setLinkSpeedTransmit(
                final PbLongUnsigned linkSpeedTransmit)
        {
            return this.setLinkSpeedTransmit(
                    PbOptional.of(linkSpeedTransmit));
        }


        /**
         * Sets linkSpeedTransmit
         *
         * @param linkSpeedTransmit
         *            The current transmitting link speed of the interface
         * @return This builder
         */
        public InSystemInterface.Builder setLinkSpeedTransmit(
                final long linkSpeedTransmit)
        {
            return this.setLinkSpeedTransmit(
                    PbLongUnsigned.valueOf(linkSpeedTransmit));
        }


        /**
         * Builds a new {@link InSystemInterface} based on this builder
         *
         * @return The new instance
         */
        public InSystemInterface build()
        {
            // Each call builds a fresh instance, recomputing the per-version split.
            return new InSystemInterface(this);
        }


        /**
         * Installs the data from this builder into a {@link PbStore}
         *
         * @return The new store
         */
        public PbStore store()
        {
            return this.build().store();
        }


        /**
         * Gets a hash code for this object
         *
         * @return The hash code
         */
        @Override
        public int hashCode()
        {
            // Hash and equality build an instance from the current state each time, so they change
            // as setters are called and cost a full build.
            return this.build().hashCode();
        }


        /**
         * Compares this object to another
         *
         * @param obj
         *            The other object
         * @return <code>true</code> if the other object is the same as this one,
         *         otherwise <code>false</code>
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof InSystemInterface.Builder))
            {
                return false;
            }
            final InSystemInterface.Builder other = (InSystemInterface.Builder) obj;
            // Two builders are equal when the instances they would build are equal, not when they
            // are the same object.
            return this.build().equals(other.build());
        }


        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return this.build().toString();
        }


        /**
         * Holds no default; both constructors set it, and the setter rejects null.
         */
        private String identifier;
        private PbOptional<String> displayName = PbOptional.empty();
        private InAddressAndPrefixList unicastAddresses = InAddressAndPrefixList
                .getEmptyInstance();
        /**
         * UNKNOWN is the state used when none is set or restored.
         */
        private InSystemInterfaceState state = InSystemInterfaceState.UNKNOWN;
        private PbOptional<PbLongUnsigned> mtu = PbOptional.empty();
        private PbOptional<PbLongUnsigned> linkSpeedReceive = PbOptional
                .empty();
        private PbOptional<PbLongUnsigned> linkSpeedTransmit = PbOptional
                .empty();
    }


    private final String identifier;
    private final PbOptional<String> displayName;
    private final InAddressAndPrefixList unicastAddresses;
    private final ImmutableMap<InAddressVersion, InAddressAndPrefixList> unicastAddressesByVersionMap;
    private final InSystemInterfaceState state;
    private final PbOptional<PbLongUnsigned> mtu;
    private final PbOptional<PbLongUnsigned> linkSpeedReceive;
    private final PbOptional<PbLongUnsigned> linkSpeedTransmit;

    /** Hash for this object - computed lazily and cached */
    private int hash;



    /**
     * Store fields with values of simple types
     */
    private static enum Values implements PbStoreField
    {
        /**
         * The identifier
         */
        IDENTIFIER("identifier"),

        /**
         * Optional human readable name for the interface
         */
        DISPLAY_NAME("displayName"),

        /**
         * The current state of the interface
         */
        STATE("state"),

        /**
         * The current MTU of the interface
         */
        MTU("mtu"),

        /**
         * The current receiving link speed of the interface
         */
        LINK_SPEED_RECEIVE("linkSpeedReceive"),

        /**
         * The current transmitting link speed of the interface
         */
        LINK_SPEED_TRANSMIT("linkSpeedTransmit"),
        /**
         * Each constant's string is its key in the store; renaming one loses data stored under the
         * old key.
         */
        ;



        /**
         * Constructor
         *
         * @param address
         *            The address to use
         */
        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // The address is built once per constant and reused for every read and write.
            this.address = PbStoreAddress.newInstance(address);
        }



        /**
         * @see de.galberex.pb.PbStoreField#getAddress()
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }



        private final PbStoreAddress address;
    }



    /**
     * Store fields with complex values
     */
    private static enum Stores implements PbStoreField
    {
        /**
         * The unicast addresses for v4 and v6.
         */
        UNICAST_ADDRESSES("unicastAddresses"),
        /**
         * Keys here name nested stores rather than simple values.
         */
        ;



        /**
         * Constructor
         *
         * @param address
         *            The address to use
         */
        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }



        /**
         * @see de.galberex.pb.PbStoreField#getAddress()
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }



        private final PbStoreAddress address;
    }
}
