/*
 * Holds an immutable collection of network interfaces keyed by identifier, with a Builder for
 * changes. It converts to and from an array-shaped PbStore and answers queries over the layer 3
 * unicast addresses the interfaces report. The work is done by static helpers that take either the
 * table or a snapshot built from the Builder, so both answer the same queries the same way. The
 * main search filters every interface address by interface, version, network, exact address and
 * loopback options. It then picks one best address by score, narrows the interfaces to those
 * carrying it and chooses a primary interface. Empty tables produced by the Builder share one
 * instance.
 */
package de.galberex.xzwo.in.nw;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressList;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.in.InFlag;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.in.InNetwork;
import de.galberex.in.InNetworkList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import de.galberex.in.nw.InNwInterface;

public final class InNwInterfaceTable
        extends PbBaseTreeTable<String, InNwInterface, InNwInterfaceTable.Builder, InNwInterfaceTable>
        implements PbToStoreConvertible {

    /**
     * Unnamed interfaces come first, ordered by identifier, then named ones by name ignoring case.
     * Two named interfaces whose names differ only in case compare as 0, so a sorted set using
     * this comparator would keep only one of them.
     */
    public static final Comparator<InNwInterface> DISPLAY_NAME_COMPARATOR = new Comparator<InNwInterface>() {
        @Override
        public int compare(InNwInterface o1, InNwInterface o2) {
            PbArguments.checkNotNull(o1, "o1");
            PbArguments.checkNotNull(o2, "o2");
            if (o1.getState().getDisplayName().isPresent()) {
                if (o2.getState().getDisplayName().isPresent()) {
                    return o1.getState().getDisplayName().get().compareToIgnoreCase(
                            o2.getState().getDisplayName().get());
                } else {
                    return 1; // Interfaces with a DisplayName are considered as "greater".
                }
            } else if (o2.getState().getDisplayName().isPresent()) {
                return -1; // Interfaces without a DisplayName are considered as "less".
            } else {
                return o1.getIdentifier().compareTo(o2.getIdentifier());
            }
        }
    };

    /**
     * Sorts UP before DOWN and any present status before an absent one: (UP, empty) gives -1 and
     * (empty, DOWN) gives 1. An enum value other than UP or DOWN throws instead of being ranked.
     */
    public static int compareStatus(PbOptional<InNwInterfaceStatus> status1, PbOptional<InNwInterfaceStatus> status2) {
        if (status1.isPresent()) {
            if (status2.isPresent()) {
                switch (status1.get()) {
                case UP:
                    switch (status2.get()) {
                    case UP:
                        return 0;
                    case DOWN:
                        return -1;
                    default:
                        throw new UnimplementedEnumError(status1.get());
                    }
                case DOWN:
                    switch (status2.get()) {
                    case UP:
                        return 1;
                    case DOWN:
                        return 0;
                    default:
                        throw new UnimplementedEnumError(status1.get());
                    }
                default:
                    throw new UnimplementedEnumError(status1.get());
                }
            } else {
                return -1;
            }
        } else if (status2.isPresent()) {
            return 1;
        } else {
            return 0;
        }
    }

    //
    //
    // static
    //
    //

    private static final InNwInterfaceTable EMPTY_INSTANCE = new InNwInterfaceTable(ImmutableSortedMap.<String, InNwInterface>of());

    /**
     * The same object copyToTableImpl returns for an empty builder, so empty tables can be
     * compared by identity with this one.
     */
    public static InNwInterfaceTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static InNwInterfaceTable copyOf(Collection<InNwInterface> collection) {
        return Builder.copyOf(collection).build();
    }

    /**
     * Same as restore with the serialization options.
     */
    @Deprecated
    public static InNwInterfaceTable restore(PbStore store) {
        return Builder.restore(store, PbRestoreOptions.SERIALIZATION_INSTANCE).build();
    }

    public static InNwInterfaceTable restore(PbStore store, PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    /**
     * Collects into a HashSet, so an address reported by several interfaces is kept once. Each
     * later step only removes entries, so the steps give the same result in any order. An empty
     * table, or filters that match nothing, give an empty set.
     */
    private static HashSet<InAddress> findAddresses(
            PbFlagSet<InFlag> optionsFlags,
            InInterfaceIdentifierFilter optionsInterface,
            PbOptional<InNetwork> optionsNetwork,
            final InAddressVersionFilter optionsAddressVersion,
            InAddressFilter optionsAddress,
            final InNwInterfaceTable interfaces) {

        PbArguments.checkNotNull(optionsFlags, "optionsFlags");
        PbArguments.checkNotNull(optionsInterface, "optionsInterface");
        PbArguments.checkNotNull(optionsNetwork, "optionsNetwork");
        PbArguments.checkNotNull(optionsAddressVersion, "optionsAddressVersion");
        PbArguments.checkNotNull(optionsAddress, "optionsAddress");
        PbArguments.checkNotNull(interfaces, "interfaces");

        // Step 1: Find all addresses that match the optionsInterface option
        final HashSet<InAddress> addresses = new HashSet<InAddress>();
        for (InNwInterface nwInterface : interfaces) {
            if (optionsInterface.isAnyInterface()
                    || optionsInterface.get().equals(nwInterface.getIdentifier())) {
                // An interface filter naming an unknown identifier contributes nothing, which
                // leaves the result empty rather than failing.
                addresses.addAll(nwInterface.getState().getLayer3UnicastAddresses().asList());
            }
        }

        // Step 2: Remove all addresses which do not match the optionsAddressVersion option
        if (!optionsAddressVersion.isAnyAddressVersion()) {
            // Removal goes through the iterator, because removing from the set inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<InAddress> addressesIterator = addresses.iterator();
            while (addressesIterator.hasNext()) {
                if (!optionsAddressVersion.get().equals(addressesIterator.next().version())) {
                    addressesIterator.remove();
                }
            }
        }

        // Step 3: Filter out all addresses which are not in the network specified by the optionsNetwork option
        if (optionsNetwork.isPresent()) {
            Iterator<InAddress> addressesIterator = addresses.iterator();
            while (addressesIterator.hasNext()) {
                if (!optionsNetwork.get().containsAddress(addressesIterator.next())) {
                    addressesIterator.remove();
                }
            }
        }

        // Step 4: Filter out all addresses which do not match the optionsAddress option
        if (!optionsAddress.isAnyAddress()) {
            Iterator<InAddress> addressesIterator = addresses.iterator();
            while (addressesIterator.hasNext()) {
                if (!optionsAddress.get().equals(addressesIterator.next())) {
                    addressesIterator.remove();
                }
            }
        }

        // Step 5: Filter out all non-loopback addresses if optionsFlags contains InFlag.LOOPBACK_ONLY
        if (optionsFlags.getKnownFlags().contains(InFlag.LOOPBACK_ONLY)) {
            Iterator<InAddress> addressesIterator = addresses.iterator();
            while (addressesIterator.hasNext()) {
                if (!addressesIterator.next().isLoopback()) {
                    addressesIterator.remove();
                }
            }
        }

        return addresses;
    }

    /**
     * Returns the best matching address, the networks of the kept interfaces that contain it, a
     * primary interface and the kept interfaces. With no match the address and networks are empty,
     * but an interface named by optionsInterface is still returned when the table has it.
     */
    private static FindResult findAddressAndInterface(
            PbFlagSet<InFlag> optionsFlags,
            InInterfaceIdentifierFilter optionsInterface,
            PbOptional<InNetwork> optionsNetwork,
            InAddressVersionFilter optionsAddressVersion,
            InAddressFilter optionsAddress,
            PbOptional<InAddress> currentAddress,
            PbOptional<InNwInterface> currentPrimaryInterface,
            InNwInterfaceTable interfaces) {

        PbArguments.checkNotNull(optionsFlags, "optionsFlags");
        PbArguments.checkNotNull(optionsInterface, "optionsInterface");
        PbArguments.checkNotNull(optionsNetwork, "optionsNetwork");
        PbArguments.checkNotNull(optionsAddressVersion, "optionsAddressVersion");
        PbArguments.checkNotNull(optionsAddress, "optionsAddress");
        PbArguments.checkNotNull(currentAddress, "currentAddress");
        PbArguments.checkNotNull(currentPrimaryInterface, "currentPrimaryInterface");
        PbArguments.checkNotNull(interfaces, "interfaces");

        HashSet<InAddress> addresses = findAddresses(
                optionsFlags,
                optionsInterface,
                optionsNetwork,
                optionsAddressVersion,
                optionsAddress,
                interfaces);

        // Step 6: Pick the best address by score. Other addresses rank above link local addresses, which rank
        // above loopback addresses; the current address wins ties within the same kind.
        InAddress bestAddress = null;
        // Starting below zero lets the first candidate always win, since every real score is at
        // least 2.
        int bestScore = -1;
        for (InAddress addr : addresses) {
            int candidateScore = 0;
            // The bonus point breaks ties within a kind but never lifts an address into a higher
            // kind. A current link local address scores 5 and still loses to any other
            // non-loopback address at 8, while a current one at 9 beats a plain one at 8.
            if (currentAddress.isPresent() && currentAddress.get().equals(addr)) {
                ++candidateScore;
            }
            if (addr.isLoopback()) {
                candidateScore += 2;
            } else if (addr.isLinkLocalUnicast()) {
                candidateScore += 4;
            } else {
                candidateScore += 8;
            }

            // Strictly greater keeps the earlier candidate on a tie, and HashSet order is
            // unspecified. Among equally scored addresses that are not the current one, the pick
            // is therefore arbitrary.
            if (candidateScore > bestScore) {
                bestAddress = addr;
                bestScore = candidateScore;
            }
        }

        Builder interfacesBuilder;
        // Step 7: Reduce the interface list to interfaces containing the best address.
        if (bestAddress != null) {
            // Works on a builder copy and drops the interfaces that do not list the best address,
            // leaving this table unchanged.
            interfacesBuilder = interfaces.newBuilder();
            Iterator<InNwInterface> interfaceIterator = interfacesBuilder.iterator();
            while (interfaceIterator.hasNext()) {
                if (!interfaceIterator.next().getState().getLayer3UnicastAddresses().contains(bestAddress)) {
                    interfaceIterator.remove();
                }
            }
        } else {
            // With no matching address the interface list starts empty.
            interfacesBuilder = Builder.newInstance();
        }

        // Step 8: Determine which interface is the primary interface
        InNwInterface primaryInterface = null;

        // Can be specified by the optionsInterface filter
        if (!optionsInterface.isAnyInterface()) {
            // Looks the name up in the full table, not the reduced builder, so the interface is
            // found even when step 7 removed it.
            PbOptional<InNwInterface> nwInterface = interfaces.get(optionsInterface.get());
            if (nwInterface.isPresent()) {
                primaryInterface = nwInterface.get();
                // The named interface is added back even without the best address, so it appears
                // in the returned interfaces whenever the table has it.
                interfacesBuilder.add(primaryInterface);
            }
        }

        // Or maybe it's still the current primary device
        if (primaryInterface == null && currentPrimaryInterface.isPresent()
                && interfacesBuilder.containsKey(currentPrimaryInterface.get().getIdentifier())) {
            // The previous primary is kept only if it survived step 7, which keeps the primary
            // stable across repeated searches as long as it still holds the chosen address.
            primaryInterface = currentPrimaryInterface.get();
        }

        // Or we can just use the first known interface.
        if (primaryInterface == null && !interfacesBuilder.isEmpty()) {
            // Falls back to the builder's first value; it stays null when no interface is left.
            primaryInterface = interfacesBuilder.firstValue().orElse(null);
        }

        // Step 9: Build lists for the result.
        InNetworkList.Builder networksBuilder = InNetworkList.Builder.newInstance();
        if (bestAddress != null) {
            // Includes interfaces that were added back by name, keeping only networks whose range
            // contains the best address.
            for (InNwInterface inNwInterface : interfacesBuilder) {
                for (InNetwork network : inNwInterface.getState().getLayer3Networks()) {
                    if (network.containsAddress(bestAddress)) {
                        networksBuilder.add(network);
                    }
                }
            }
        }

        return new FindResult(
                PbOptional.ofNullable(bestAddress),
                networksBuilder.build(),
                PbOptional.ofNullable(primaryInterface),
                interfacesBuilder.build());
    }

    /**
     * Returns the first interface in iteration order that lists the address. For a table that is
     * ascending identifier order, so the lowest identifier wins when several interfaces share an
     * address.
     */
    private static PbOptional<InNwInterface> getInterfaceByAddress(
            Collection<InNwInterface> interfaces,
            InAddress address) {

        PbArguments.checkNotNull(interfaces, "interfaces");
        PbArguments.checkNotNull(address, "address");

        for (InNwInterface intf : interfaces) {
            for (InAddress unicastAddress : intf.getState().getLayer3UnicastAddresses()) {
                if (unicastAddress.equals(address)) {
                    return PbOptional.of(intf);
                }
            }
        }

        return PbOptional.empty();
    }

    /**
     * Concatenates each interface's unicast addresses in iteration order without filtering.
     */
    private static InAddressList getAllUnicastAddresses(Collection<InNwInterface> interfaces) {
        PbArguments.checkNotNull(interfaces, "interfaces");

        final InAddressList.Builder resultBuilder = InAddressList.Builder.newInstance();
        for (InNwInterface intf : interfaces) {
            resultBuilder.addAll(intf.getState().getLayer3UnicastAddresses());
        }
        return resultBuilder.build();
    }

    /**
     * Keeps only addresses whose version equals the given one, in interface order.
     */
    private static InAddressList getAllUnicastAddressesByVersion(
            Collection<InNwInterface> interfaces, InAddressVersion addressVersion) {

        PbArguments.checkNotNull(interfaces, "interfaces");
        PbArguments.checkNotNull(addressVersion, "addressVersion");

        final InAddressList.Builder resultBuilder = InAddressList.Builder.newInstance();
        for (InNwInterface intf : interfaces) {
            for (InAddress address : intf.getState().getLayer3UnicastAddresses()) {
                if (address.version().equals(addressVersion)) {
                    resultBuilder.add(address);
                }
            }
        }
        return resultBuilder.build();
    }

    //
    //
    // object
    //
    //

    private InNwInterfaceTable(ImmutableSortedMap<String, InNwInterface> table) {
        super(table);
    }

    public PbOptional<InNwInterface> getInterfaceByAddress(InAddress address) {
        return getInterfaceByAddress(table.values(), address);
    }

    public InAddressList getAllUnicastAddresses() {
        return getAllUnicastAddresses(table.values());
    }

    public InAddressList getAllUnicastAddressesByVersion(InAddressVersion addressVersion) {
        return getAllUnicastAddressesByVersion(table.values(), addressVersion);
    }

    /**
     * The list is copied from a HashSet, so its order follows neither interface nor identifier
     * order.
     */
    public InAddressList findAddresses(
            PbFlagSet<InFlag> optionsFlags,
            InInterfaceIdentifierFilter optionsInterface,
            PbOptional<InNetwork> optionsNetwork,
            final InAddressVersionFilter optionsAddressVersion,
            InAddressFilter optionsAddress) {

        return InAddressList.copyOf(findAddresses(
                optionsFlags,
                optionsInterface,
                optionsNetwork,
                optionsAddressVersion,
                optionsAddress,
                this));
    }

    public FindResult findAddressAndInterface(
            PbFlagSet<InFlag> optionsFlags,
            InInterfaceIdentifierFilter optionsInterface,
            PbOptional<InNetwork> optionsNetwork,
            InAddressVersionFilter optionsAddressVersion,
            InAddressFilter optionsAddress,
            PbOptional<InAddress> currentAddress,
            PbOptional<InNwInterface> currentPrimaryInterface) {

        return findAddressAndInterface(
                optionsFlags,
                optionsInterface,
                optionsNetwork,
                optionsAddressVersion,
                optionsAddress,
                currentAddress,
                currentPrimaryInterface,
                this);
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    public PbStore store() {
        return store(PbStoreOptions.SERIALIZATION_INSTANCE);
    }

    /**
     * {@inheritDoc}
     */
    public PbStore store(PbStoreOptions options) {
        // Writes one sub-store per interface, in ascending identifier order, into an array store,
        // which is the shape Builder.restore reads back.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (InNwInterface intf : table.values()) {
            storeBuilder.appendStore(intf.store());
        }
        return storeBuilder.build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Renders through the store form, using the to-string options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected InNwInterfaceTable copyOfImpl(ImmutableSortedMap<String, InNwInterface> table) {
        // Hook that lets the base class wrap a new immutable map in this table type.
        return new InNwInterfaceTable(table);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<String, InNwInterface> table) {
        return new Builder(table);
    }

    //
    //
    // classes
    //
    //

    public static final class FindResult {

        /**
         * Results of one search, all required to be non-null; missing values are empty optionals
         * or empty lists instead.
         */
        private final PbOptional<InAddress> address;
        private final InNetworkList networkList;
        private final PbOptional<InNwInterface> primaryInterface;
        private final InNwInterfaceTable interfaces;

        // ---------------------------------------------------------------------------------------------------------

        FindResult(
                PbOptional<InAddress> address,
                InNetworkList networkList,
                PbOptional<InNwInterface> primaryInterface,
                InNwInterfaceTable interfaces) {

            PbArguments.checkNotNull(address, "address");
            PbArguments.checkNotNull(networkList, "networkList");
            PbArguments.checkNotNull(primaryInterface, "primaryInterface");
            PbArguments.checkNotNull(interfaces, "interfaces");

            this.address = address;
            this.networkList = networkList;
            this.primaryInterface = primaryInterface;
            this.interfaces = interfaces;
        }

        // ---------------------------------------------------------------------------------------------------------

        public PbOptional<InAddress> getAddress() {
            return address;
        }

        public InNetworkList getNetworkList() {
            return networkList;
        }

        public PbOptional<InNwInterface> getPrimaryInterface() {
            return primaryInterface;
        }

        public InNwInterfaceTable getInterfaces() {
            return interfaces;
        }
    }

    /**
     * Mutable counterpart of the table. Every interface is keyed by its identifier, so two
     * interfaces with the same identifier cannot both be held.
     */
    public static final class Builder
            extends PbBaseTreeTable.Builder<String, InNwInterface, InNwInterfaceTable, Builder>
            implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<InNwInterface> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(InNwInterfaceTable source) {
            return new Builder(source);
        }

        /**
         * Reads each sub-store of the array store as one interface.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (PbStore subStore : store.stores()) {
                final InNwInterface intf;
                try {
                    intf = InNwInterface.restore(subStore);
                } catch (PbRestorationException e) {
                    // An entry that cannot be restored is dropped silently, so a partly damaged
                    // store still yields every interface that could be read.
                    continue;
                }
                builder.add(intf);
            }
            return builder;
        }

        // -----------------------------------------------------------------------------------------------------------

        private Builder() {
        }

        // -----------------------------------------------------------------------------------------------------------

        private Builder(Collection<InNwInterface> collection) {
            super(collection);
        }

        // -----------------------------------------------------------------------------------------------------------

        private Builder(InNwInterfaceTable source) {
            super(source);
        }

        // -----------------------------------------------------------------------------------------------------------

        private Builder(ImmutableSortedMap<String, InNwInterface> source) {
            super(source);
        }

        // -----------------------------------------------------------------------------------------------------------

        @Override
        public PbOptional<InNwInterface> add(InNwInterface value) {
            return super.add(value);
        }

        @Override
        public InNwInterfaceTable build() {
            return super.build();
        }

        // -----------------------------------------------------------------------------------------------------------

        public PbOptional<InNwInterface> getInterfaceByAddress(InAddress address) {
            return InNwInterfaceTable.getInterfaceByAddress(table.values(), address);
        }

        public InAddressList getAllUnicastAddresses() {
            return InNwInterfaceTable.getAllUnicastAddresses(table.values());
        }

        public InAddressList getAllUnicastAddressesByVersion(InAddressVersion addressVersion) {
            return InNwInterfaceTable.getAllUnicastAddressesByVersion(table.values(), addressVersion);
        }

        public FindResult findAddressAndInterface(
                PbFlagSet<InFlag> optionsFlags,
                InInterfaceIdentifierFilter optionsInterface,
                PbOptional<InNetwork> optionsNetwork,
                InAddressVersionFilter optionsAddressVersion,
                InAddressFilter optionsAddress,
                PbOptional<InAddress> currentAddress,
                PbOptional<InNwInterface> currentPrimaryInterface) {

            // Searches a snapshot built from the current contents, so later changes to this
            // builder do not affect the returned result.
            return InNwInterfaceTable.findAddressAndInterface(
                    optionsFlags,
                    optionsInterface,
                    optionsNetwork,
                    optionsAddressVersion,
                    optionsAddress,
                    currentAddress,
                    currentPrimaryInterface,
                    build());
        }

        /**
         * {@inheritDoc}
         */
        public PbStore store(PbStoreOptions options) {
            // Builds a snapshot first, so the output matches what build() would return at this
            // moment.
            return build().store(options);
        }

        // -----------------------------------------------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        protected String extractKey(InNwInterface value) {
            // The identifier is the map key, which ties table order, lookups and duplicate
            // handling to it.
            PbArguments.checkNotNull(value, "value");
            return value.getIdentifier();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Builder copyOfImpl(SortedMap<String, InNwInterface> table) {
            // Copies the sorted map into an immutable one, so the new builder does not share this
            // map.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected InNwInterfaceTable copyToTableImpl(TreeMap<String, InNwInterface> table) {
            PbArguments.checkNotNull(table, "table");
            // An empty builder yields the shared empty instance instead of a new table.
            if (table.isEmpty()) {
                return InNwInterfaceTable.getEmptyInstance();
            } else {
                return new InNwInterfaceTable(ImmutableSortedMap.copyOfSorted(table));
            }
        }
    }
}
