/*
 * Holds an immutable set of network interfaces keyed by identifier and sorted by it, together with
 * a mutable Builder and a FindResult used for address selection. Tables come from the Builder,
 * which can start empty, from a collection, from another table, or from a restored PbStore. An
 * empty build yields the shared empty instance. Lookups and address listings use private static
 * helpers that the table and the Builder both call with their own interface values.
 * findAddressAndInterface gathers candidate unicast addresses and filters them, scores them to
 * choose one address, then picks the interfaces holding it and a primary interface among them.
 */
package de.galberex.network;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressList;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

public final class NetworkInterfaceTable implements Iterable<NetworkInterface>
{
    /**
     * Orders interfaces by display name, ignoring case. Every interface without a display name
     * sorts before every named one, and two unnamed interfaces fall back to comparing their
     * identifiers. Names that differ only in case compare as 0.
     */
    public static final Comparator<NetworkInterface> DISPLAY_NAME_COMPARATOR =
        new Comparator<>()
        {
            @Override
            public int compare( final NetworkInterface o1,
                                final NetworkInterface o2 )
            {
                PbArguments.checkNotNull( o1, "o1" );
                PbArguments.checkNotNull( o2, "o2" );

                if( o1.getDisplayName().isPresent() )
                {
                    if( o2.getDisplayName().isPresent() )
                    {
                        return o1.getDisplayName().get().compareToIgnoreCase(
                            o2.getDisplayName().get() );
                    }
                    else
                    {
                        // Here o1 is named and o2 is not, so o1 sorts after o2.
                        return +1;
                    }
                }
                else if( o2.getDisplayName().isPresent() )
                {
                    return -1;
                }
                else
                {
                    return o1.getIdentifier().compareTo( o2.getIdentifier() );
                }
            }
        };

    /**
     * Shared table with no interfaces. build and copyOf return it instead of allocating another
     * empty table.
     */
    private static final NetworkInterfaceTable EMPTY_INSTANCE =
        new NetworkInterfaceTable( ImmutableSortedMap.of() );


    public static NetworkInterfaceTable getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns the shared empty table for an empty collection. Otherwise each interface is put
     * under its identifier, so a later interface with the same identifier replaces an earlier one.
     * A null element fails the per-element argument check.
     */
    public NetworkInterfaceTable copyOf(
            final Collection<NetworkInterface> interfaces )
    {
        if( interfaces.isEmpty() )
        {
            return getEmptyInstance();
        }
        else
        {
            return Builder.copyOf( interfaces ).build();
        }
    }

    /**
     * Rebuilds a table from sub-stores such as those written by store(). Sub-stores that fail to
     * restore are skipped, so the result may hold fewer interfaces than were stored.
     */
    public static NetworkInterfaceTable restore( final PbStore store )
    {
        return Builder.restore( store ).build();
    }

    /**
     * Static core shared by the table and Builder variants, with systemInterfaces as the table
     * searched. Returns the chosen address, the primary interface and the table of interfaces
     * holding that address. Each is empty when nothing qualifies.
     */
    private static NetworkInterfaceTable.FindResult findAddressAndInterface(
            final InInterfaceIdentifierFilter optionsInterface,
            final InAddressVersionFilter optionsAddressVersion,
            final InAddressFilter optionsAddress,
            final PbOptional<PbIntUnsigned> optionsAddressMatchingBits,
            final PbOptional<InAddress> currentAddress,
            final PbOptional<NetworkInterface> currentPrimaryInterface,
            final NetworkInterfaceTable systemInterfaces )
    {
        PbArguments.checkNotNull( optionsInterface, "optionsInterface" );
        PbArguments.checkNotNull( optionsAddressVersion, "optionsAddressVersion" );
        PbArguments.checkNotNull( optionsAddress, "optionsAddress" );
        PbArguments.checkNotNull( optionsAddressMatchingBits,
                                  "optionsAddressMatchingBits" );
        PbArguments.checkNotNull( currentAddress, "currentAddress" );
        PbArguments.checkNotNull( currentPrimaryInterface,
                                  "currentPrimaryInterface" );

        final InAddressList.Builder addresses =
            InAddressList.Builder.newInstance();

        // A specific interface limits candidates to its own unicast addresses. An identifier not
        // in the table leaves the candidate list empty, so no address is chosen.
        if( !optionsInterface.isAnyInterface() )
        {
            final PbOptional<NetworkInterface> systemInterface =
                systemInterfaces.get( optionsInterface.get() );

            if( systemInterface.isPresent() )
            {
                if( !optionsAddressVersion.isAnyAddressVersion() )
                {
                    addresses.addAll( systemInterface.get().
                        getUnicastAddressesByVersion( optionsAddressVersion.
                            get() ) );
                }
                else
                {
                    addresses.addAll( systemInterface.get().
                        getUnicastAddresses() );
                }
            }
        }
        else
        {
            // With any interface allowed, candidates are the unicast addresses of every interface
            // in identifier order, optionally restricted to one address version.
            if( !optionsAddressVersion.isAnyAddressVersion() )
            {
                addresses.addAll( systemInterfaces.
                    getAllUnicastAddressesByVersion( optionsAddressVersion.get() ) );
            }
            else
            {
                addresses.addAll( systemInterfaces.getAllUnicastAddresses() );
            }
        }

        if( !optionsAddress.isAnyAddress() )
        {
            final InAddress addressA = optionsAddress.get();

            // keep only addresses that share enough leading bits with the
            // requested address, or that equal it when no bit count is given
            Iterator<InAddress> addressesIterator = addresses.iterator();
            while( addressesIterator.hasNext() )
            {
                InAddress addressB = addressesIterator.next();

                // Example: with 24 required bits, a candidate sharing only 16 leading bits with
                // the requested address is removed, while one sharing 24 or more stays.
                if( optionsAddressMatchingBits.isPresent() )
                {
                    if( addressA.getMatchingBits( addressB ) <
                        optionsAddressMatchingBits.get().intValue() )
                    {
                        addressesIterator.remove();
                    }
                }
                else
                {
                    if( !addressA.equals( addressB ) )
                    {
                        addressesIterator.remove();
                    }
                }
            }
        }

        // prefer global over link-local over loopback addresses; the current
        // address only breaks ties within the same class
        InAddress address = null;
        // Starting at -1 means the first candidate is always taken, since every candidate scores
        // at least 2. Only a strictly higher score replaces the choice, so among equal scores the
        // earliest candidate wins. Example: a global address scores 8 and a current link-local one
        // 4+1=5, so the global wins; between two globals, the current one scores 9 and wins.
        int score = -1;
        for( final InAddress otherAddress : addresses )
        {
            int otherScore = 0;

            if( currentAddress.isPresent() && currentAddress.get().equals( otherAddress ) )
            {
                ++otherScore;
            }

            if( otherAddress.isLoopback() )
            {
                otherScore += 2;
            }
            else if( otherAddress.isLinkLocalUnicast() )
            {
                otherScore += 4;
            }
            else
            {
                otherScore += 8;
            }

            if( otherScore > score )
            {
                address = otherAddress;
                score = otherScore;
            }
        }

        Builder interfacesBuilder = systemInterfaces.newBuilder();
        // With an address chosen, the result starts as a copy of the table with every interface
        // removed that does not list that address among its unicast addresses. Removal goes
        // through the Builder's own map, so systemInterfaces is unchanged.
        if( address != null )
        {
            interfacesBuilder = systemInterfaces.newBuilder();

            Iterator<NetworkInterface> interfaceIterator =
                interfacesBuilder.iterator();
            while( interfaceIterator.hasNext() )
            {
                final NetworkInterface intf = interfaceIterator.next();
                if( !intf.getUnicastAddresses().contains( address ) )
                {
                    interfaceIterator.remove();
                }
            }
        }
        else
        {
            // With no address chosen, the interface set starts empty.
            interfacesBuilder = Builder.newInstance();
        }

        NetworkInterface primaryInterface = null;

        // A requested interface that exists becomes the primary. It is added to the result even
        // when it does not hold the chosen address or no address was chosen.
        if( !optionsInterface.isAnyInterface() )
        {
            final PbOptional<NetworkInterface> systemInterface =
                systemInterfaces.get( optionsInterface.get() );

            if( systemInterface.isPresent() )
            {
                primaryInterface = systemInterface.get();
                interfacesBuilder.add( primaryInterface );
            }
        }

        // Otherwise the caller's current primary is kept if an interface with its identifier is
        // still in the result. The caller's object is returned, not the entry stored in the
        // result.
        if( ( primaryInterface == null ) &&
            currentPrimaryInterface.isPresent() &&
            interfacesBuilder.
                contains( currentPrimaryInterface.get().getIdentifier() ) )
        {
            primaryInterface = currentPrimaryInterface.get();
        }

        // As a last resort, the primary is the interface with the smallest identifier in the
        // result; if the result is empty, the primary stays absent.
        if( ( primaryInterface == null ) && !interfacesBuilder.isEmpty() )
        {
            primaryInterface = interfacesBuilder.first().orElse( null );
        }

        return new FindResult(
            PbOptional.ofNullable( address ),
            PbOptional.ofNullable( primaryInterface ),
            interfacesBuilder.build() );
    }

    /**
     * Scans in iteration order and returns the first interface whose unicast addresses contain an
     * equal address, or empty if none does.
     */
    private static PbOptional<NetworkInterface> getInterfaceByAddress(
            final Collection<NetworkInterface> interfaces,
            final InAddress address )
    {
        PbArguments.checkNotNull( interfaces, "interfaces" );
        PbArguments.checkNotNull( address, "address" );

        for( final NetworkInterface intf : interfaces )
        {
            for( final InAddress unicastAddress : intf.getUnicastAddresses() )
            {
                if( unicastAddress.equals( address ) )
                {
                    return PbOptional.of( intf );
                }
            }
        }

        return PbOptional.empty();
    }

    /**
     * Concatenates the unicast addresses of each interface in iteration order.
     */
    private static InAddressList getAllUnicastAddresses(
            final Collection<NetworkInterface> interfaces )
    {
        PbArguments.checkNotNull( interfaces, "interfaces" );

        final InAddressList.Builder resultBuilder = InAddressList.Builder.
            newInstance();

        for( final NetworkInterface intf : interfaces )
        {
            resultBuilder.addAll( intf.getUnicastAddresses() );
        }

        return resultBuilder.build();
    }

    /**
     * Works like getAllUnicastAddresses but keeps only addresses whose version equals the given
     * one.
     */
    private static InAddressList getAllUnicastAddressesByVersion(
            final Collection<NetworkInterface> interfaces,
            final InAddressVersion addressVersion )
    {
        PbArguments.checkNotNull( interfaces, "interfaces" );
        PbArguments.checkNotNull( addressVersion, "addressVersion" );

        final InAddressList.Builder resultBuilder = InAddressList.Builder.
            newInstance();

        for( final NetworkInterface intf : interfaces )
        {
            for( final InAddress address : intf.getUnicastAddresses() )
            {
                if( address.version().equals( addressVersion ) )
                {
                    resultBuilder.add( address );
                }
            }
        }

        return resultBuilder.build();
    }

    /**
     * Sorted by identifier, which fixes the order of iteration, store(), first() and last().
     */
    private final ImmutableSortedMap<String, NetworkInterface> interfaces;
    /**
     * Cached hashCode, where 0 means not yet computed. A map whose hash really is 0 is therefore
     * rehashed on every call.
     */
    private int hash;


    private NetworkInterfaceTable( final ImmutableSortedMap<String, NetworkInterface> interfaces )
    {
        PbArguments.checkNotNull( interfaces, "interfaces" );

        this.interfaces = interfaces;
    }

    public boolean isEmpty()
    {
        return interfaces.isEmpty();
    }

    public int size()
    {
        return interfaces.size();
    }

    public Collection<NetworkInterface> asCollection()
    {
        return interfaces.values();
    }

    public boolean contains( final String identifier )
    {
        PbArguments.checkNotNull( identifier, "identifier" );

        return interfaces.containsKey( identifier );
    }

    public boolean contains( final NetworkInterface intf )
    {
        PbArguments.checkNotNull( intf, "intf" );

        // Compares values with equals by scanning the entries, unlike the key lookup of
        // contains(String).
        return interfaces.containsValue( intf );
    }

    /**
     * Returns the interface with the smallest identifier, or empty for an empty table.
     */
    public PbOptional<NetworkInterface> first()
    {
        final String key = interfaces.isEmpty() ? null : interfaces.firstKey();
        if( key != null )
        {
            return PbOptional.of( interfaces.get( key ) );
        }
        else
        {
            return PbOptional.empty();
        }
    }

    /**
     * Returns the interface with the largest identifier, or empty for an empty table.
     */
    public PbOptional<NetworkInterface> last()
    {
        final String key = interfaces.isEmpty() ? null : interfaces.lastKey();
        if( key != null )
        {
            return PbOptional.of( interfaces.get( key ) );
        }
        else
        {
            return PbOptional.empty();
        }
    }

    public PbOptional<NetworkInterface> get( final String identifier )
    {
        PbArguments.checkNotNull( identifier, "identifier" );

        // An unknown identifier gives an empty optional rather than an exception.
        return PbOptional.ofNullable( interfaces.get( identifier ) );
    }

    public Iterable<String> identifiers()
    {
        return interfaces.keySet();
    }

    @Override
    public Iterator<NetworkInterface> iterator()
    {
        return interfaces.values().iterator();
    }

    /**
     * Delegates to the shared scan with this table's interfaces, so the first match in identifier
     * order wins.
     */
    public PbOptional<NetworkInterface> getInterfaceByAddress(
            final InAddress address )
    {
        return getInterfaceByAddress( interfaces.values(), address );
    }

    public InAddressList getAllUnicastAddresses()
    {
        return getAllUnicastAddresses( interfaces.values() );
    }

    public InAddressList getAllUnicastAddressesByVersion(
            final InAddressVersion addressVersion )
    {
        return getAllUnicastAddressesByVersion( interfaces.values(),
                                                addressVersion );
    }

    public NetworkInterfaceTable.FindResult findAddressAndInterface(
            final InInterfaceIdentifierFilter optionsInterface,
            final InAddressVersionFilter optionsAddressVersion,
            final InAddressFilter optionsAddress,
            final PbOptional<PbIntUnsigned> optionsAddressMatchingBits,
            final PbOptional<InAddress> currentAddress,
            final PbOptional<NetworkInterface> currentPrimaryInterface )
    {
        return findAddressAndInterface(
            optionsInterface,
            optionsAddressVersion,
            optionsAddress,
            optionsAddressMatchingBits,
            currentAddress,
            currentPrimaryInterface,
            this );
    }

    /**
     * Writes each interface as a sub-store whose address comes from its position and the table
     * size, in identifier order. restore reads these sub-stores back.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for( final NetworkInterface intf : interfaces.values() )
        {
            storeBuilder.setStore(
                PbStoreAddress.fromIndex( index++, interfaces.size() ),
                intf.store() );
        }

        return storeBuilder.build();
    }

    /**
     * Returns a mutable copy; changes to the Builder leave this table untouched.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf( this );
    }

    @Override
    public int hashCode()
    {
        int result = hash;
        if( result == 0 )
        {
            result = interfaces.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals( final Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        if( !( obj instanceof NetworkInterfaceTable ) )
        {
            return false;
        }
        final NetworkInterfaceTable other = (NetworkInterfaceTable)obj;

        // Unequal cached hashes prove inequality without comparing the maps. This shortcut applies
        // only when both hashes were already computed.
        if( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) )
        {
            return false;
        }

        if( !interfaces.equals( other.interfaces ) )
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Uses the text form of the stored representation, so each call costs a full store().
        return store().toString();
    }


    /**
     * Mutable counterpart of the table, backed by a TreeMap keyed by identifier, so adding an
     * interface whose identifier is already present replaces it. build() snapshots the map into an
     * immutable table, and hashCode, equals, toString, store and findAddressAndInterface all go
     * through such a snapshot.
     */
    public static final class Builder implements Iterable<NetworkInterface>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf( final Collection<NetworkInterface> source )
        {
            return new Builder( source );
        }

        public static Builder copyOf( final NetworkInterfaceTable source )
        {
            return new Builder( source );
        }

        /**
         * Restores each sub-store on its own. A PbRestorationException drops that interface and
         * moves on to the next, and a later interface with a repeated identifier replaces the
         * earlier one.
         */
        public static Builder restore( final PbStore store )
        {
            PbArguments.checkNotNull( store, "store" );

            final Builder builder = Builder.newInstance();
            for( final PbStore subStore : store.stores() )
            {
                final NetworkInterface intf;
                try
                {
                    intf = NetworkInterface.restore( subStore );
                }
                catch( final PbRestorationException exception )
                {
                    continue;
                }
                builder.add( intf );
            }
            return builder;
        }

        private final TreeMap<String, NetworkInterface> interfaces;


        private Builder()
        {
            interfaces = new TreeMap<>();
        }

        private Builder( final Collection<NetworkInterface> source )
        {
            PbArguments.checkNotNull( source, "source" );

            interfaces = new TreeMap<>();
            addAll( source );
        }

        /**
         * Copies the table's map, so later changes to the Builder do not reach the source table.
         */
        private Builder( final NetworkInterfaceTable source )
        {
            PbArguments.checkNotNull( source, "source" );

            interfaces = new TreeMap<>( source.interfaces );
        }

        public int size()
        {
            return interfaces.size();
        }

        public boolean isEmpty()
        {
            return interfaces.isEmpty();
        }

        public boolean contains( final String identifier )
        {
            PbArguments.checkNotNull( identifier, "identifier" );

            return interfaces.containsKey( identifier );
        }

        public boolean contains( final NetworkInterface intf )
        {
            PbArguments.checkNotNull( intf, "intf" );

            return interfaces.containsValue( intf );
        }

        public PbOptional<NetworkInterface> first()
        {
            final String key = interfaces.isEmpty() ? null : interfaces.firstKey();
            if( key != null )
            {
                return PbOptional.of( interfaces.get( key ) );
            }
            else
            {
                return PbOptional.empty();
            }
        }

        public PbOptional<NetworkInterface> last()
        {
            final String key = interfaces.isEmpty() ? null : interfaces.lastKey();
            if( key != null )
            {
                return PbOptional.of( interfaces.get( key ) );
            }
            else
            {
                return PbOptional.empty();
            }
        }

        public PbOptional<NetworkInterface> get( final String identifier )
        {
            PbArguments.checkNotNull( identifier, "identifier" );

            return PbOptional.ofNullable( interfaces.get( identifier ) );
        }

        /**
         * Returns the interface previously held under the same identifier, or empty if none was
         * replaced.
         */
        public PbOptional<NetworkInterface> add( final NetworkInterface intf )
        {
            PbArguments.checkNotNull( intf, "intf" );

            return PbOptional.ofNullable(
                interfaces.put( intf.getIdentifier(), intf ) );
        }

        /**
         * Entries from the given table overwrite any entries here with the same identifiers.
         */
        public void addAll( final NetworkInterfaceTable interfaces )
        {
            PbArguments.checkNotNull( interfaces, "interfaces" );

            this.interfaces.putAll( interfaces.interfaces );
        }

        public void addAll( final NetworkInterfaceTable.Builder builder )
        {
            PbArguments.checkNotNull( builder, "builder" );

            interfaces.putAll( builder.interfaces );
        }

        /**
         * Checks each element before putting it. A null element throws after the earlier elements
         * were already added, and its index appears in the message.
         */
        public void addAll( final Collection<NetworkInterface> interfaces )
        {
            PbArguments.checkNotNull( interfaces, "interfaces" );

            int i = 0;
            for( final NetworkInterface intf : interfaces )
            {
                PbArguments.checkNotNull( intf, "interface[" + i + "]" );

                this.interfaces.put( intf.getIdentifier(), intf );

                ++i;
            }
        }

        /**
         * Returns the removed interface, or empty if no interface had that identifier.
         */
        public PbOptional<NetworkInterface> remove( final String identifier )
        {
            PbArguments.checkNotNull( identifier, "identifier" );

            return PbOptional.ofNullable( interfaces.remove( identifier ) );
        }

        public void clear()
        {
            interfaces.clear();
        }

        public Iterable<String> identifiers()
        {
            return interfaces.keySet();
        }

        @Override
        public Iterator<NetworkInterface> iterator()
        {
            // Iterates the live map, so removing through this iterator removes from the Builder;
            // findAddressAndInterface relies on this.
            return interfaces.values().iterator();
        }

        public PbOptional<NetworkInterface> getInterfaceByAddress(
            final InAddress address )
        {
            return NetworkInterfaceTable.getInterfaceByAddress(
                interfaces.values(), address );
        }

        public InAddressList getAllUnicastAddresses()
        {
            return NetworkInterfaceTable.getAllUnicastAddresses(
                interfaces.values() );
        }

        public InAddressList getAllUnicastAddressesByVersion(
            final InAddressVersion addressVersion )
        {
            return NetworkInterfaceTable.getAllUnicastAddressesByVersion(
                interfaces.values(), addressVersion );
        }

        /**
         * Runs the search against a snapshot built now, so later Builder changes do not affect the
         * result, and the Builder itself is not modified.
         */
        public NetworkInterfaceTable.FindResult findAddressAndInterface(
                final InInterfaceIdentifierFilter optionsInterface,
                final InAddressVersionFilter optionsAddressVersion,
                final InAddressFilter optionsAddress,
                final PbOptional<PbIntUnsigned> optionsAddressMatchingBits,
                final PbOptional<InAddress> currentAddress,
                final PbOptional<NetworkInterface> currentPrimaryInterface )
        {
            return NetworkInterfaceTable.findAddressAndInterface(
                optionsInterface,
                optionsAddressVersion,
                optionsAddress,
                optionsAddressMatchingBits,
                currentAddress,
                currentPrimaryInterface,
                build() );
        }

        /**
         * An empty Builder yields the shared empty instance; otherwise copyOfSorted keeps the
         * TreeMap's identifier order.
         */
        public NetworkInterfaceTable build()
        {
            if( interfaces.isEmpty() )
            {
                return getEmptyInstance();
            }
            else
            {
                return new NetworkInterfaceTable(
                    ImmutableSortedMap.copyOfSorted( interfaces ) );
            }
        }

        public PbStore store()
        {
            return build().store();
        }

        /**
         * Builds a full table on each call so that a Builder hashes like the table it would build.
         * The value changes whenever the Builder changes.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        /**
         * Two Builders are equal when the tables they would build are equal. A Builder never
         * equals a table.
         */
        @Override
        public boolean equals( final Object obj )
        {
            if( this == obj )
            {
                return true;
            }
            if( !( obj instanceof Builder ) )
            {
                return false;
            }
            final Builder other = (Builder)obj;
            return build().equals( other.build() );
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }


    /**
     * Holds the result of findAddressAndInterface: the chosen address, the primary interface and
     * the table of matching interfaces, all in final fields. The constructor is package-private,
     * so only code in this package creates results.
     */
    public static final class FindResult
    {
        private final PbOptional<InAddress> address;
        private final PbOptional<NetworkInterface> primaryInterface;
        private final NetworkInterfaceTable interfaces;


        FindResult(
                final PbOptional<InAddress> address,
                final PbOptional<NetworkInterface> primaryInterface,
                final NetworkInterfaceTable interfaces )
        {
            PbArguments.checkNotNull( address, "address" );
            PbArguments.checkNotNull( primaryInterface, "primaryInterface" );
            PbArguments.checkNotNull( interfaces, "interfaces" );

            this.address = address;
            this.primaryInterface = primaryInterface;
            this.interfaces = interfaces;
        }

        public PbOptional<InAddress> getAddress()
        {
            return address;
        }

        public PbOptional<NetworkInterface> getPrimaryInterface()
        {
            return primaryInterface;
        }

        public NetworkInterfaceTable getInterfaces()
        {
            return interfaces;
        }
    }
}
