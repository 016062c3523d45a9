/*
 * Holds network interfaces in an immutable map keyed and sorted by interface identifier, with a
 * mutable Builder that offers the same lookups. Static helpers walk a collection of interfaces to
 * find one by unicast address or to gather its unicast addresses, and both the table and the
 * Builder pass their current values to them. findAddressAndInterface narrows unicast addresses by
 * interface, version, address and loopback filters, then scores what is left to pick one address.
 * It then keeps only the interfaces holding that address and picks a primary interface. Tables are
 * written to a PbStore as one sub-store per interface and rebuilt from it through the Builder.
 */
package de.galberex.xzwo.in.system;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressAndPrefix;
import de.galberex.xzwo.in.InAddressAndPrefixList;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.in.InFlag;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable implementation of a table of {@link InSystemInterface}s.
 * <p>
 * Instances of this class can be stored to and restored from {@link PbStore}.
 */
public final class InSystemInterfaceTable extends PbBaseTreeTable<String, InSystemInterface, InSystemInterfaceTable.Builder, InSystemInterfaceTable> {

    /**
     * Orders interfaces for display: two display names are compared ignoring case, an interface
     * without a display name sorts before one with a name, and two without names fall back to
     * comparing identifiers. For example, an unnamed interface comes before one named "eth0", and
     * "ETH1" comes after "eth0".
     */
    public static final Comparator<InSystemInterface> DISPLAY_NAME_COMPARATOR = new Comparator<InSystemInterface>() {
        @Override
        public int compare(final InSystemInterface o1, final InSystemInterface o2) {
            PbArguments.checkNotNull(o1, "o1");
            PbArguments.checkNotNull(o2, "o2");
            if (o1.getDisplayName().isPresent()) {
                if (o2.getDisplayName().isPresent()) {
                    return o1.getDisplayName().get().compareToIgnoreCase(o2.getDisplayName().get());
                } else {
                    return 1;
                }
            } else {
                if (o2.getDisplayName().isPresent()) {
                    return -1;
                } else {
                    // Only here is the identifier consulted, so two named interfaces whose names
                    // differ only in case compare as 0 even when their identifiers differ.
                    return o1.getIdentifier().compareTo(o2.getIdentifier());
                }
            }
        }
    };

    /**
     * copyToTableImpl returns this shared instance for any empty builder, so every empty table
     * built through the Builder is this same object.
     */
    private static final InSystemInterfaceTable EMPTY_INSTANCE = new InSystemInterfaceTable(ImmutableSortedMap.<String, InSystemInterface>of());

    public static InSystemInterfaceTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns the first interface, in iteration order, whose unicast list holds an address equal
     * to the given one; the prefix is ignored, and empty is returned when nothing matches.
     */
    private static PbOptional<InSystemInterface> getInterfaceByAddress(final Collection<InSystemInterface> interfaces, final InAddress address) {
        PbArguments.checkNotNull(interfaces, "interfaces");
        PbArguments.checkNotNull(address, "address");
        for (final InSystemInterface intf : interfaces) {
            for (final InAddressAndPrefix unicastAddressAndPrefix : intf.getUnicastAddresses()) {
                if (unicastAddressAndPrefix.getAddress().equals(address)) {
                    return PbOptional.of(intf);
                }
            }
        }
        return PbOptional.<InSystemInterface>empty();
    }

    /**
     * Concatenates the unicast addresses of all interfaces, in iteration order, into one new list;
     * an empty collection gives an empty list.
     */
    private static InAddressAndPrefixList getAllUnicastAddresses(final Collection<InSystemInterface> interfaces) {
        PbArguments.checkNotNull(interfaces, "interfaces");
        InAddressAndPrefixList.Builder resultBuilder = InAddressAndPrefixList.Builder.newInstance();
        for (InSystemInterface intf : interfaces) {
            resultBuilder.addAll(intf.getUnicastAddresses());
        }
        return resultBuilder.build();
    }

    /**
     * Same walk as getAllUnicastAddresses, but keeps only entries whose address version equals the
     * given one.
     */
    private static InAddressAndPrefixList getAllUnicastAddressesByVersion(final Collection<InSystemInterface> interfaces, final InAddressVersion addressVersion) {
        PbArguments.checkNotNull(interfaces, "interfaces");
        PbArguments.checkNotNull(addressVersion, "addressVersion");
        InAddressAndPrefixList.Builder resultBuilder = InAddressAndPrefixList.Builder.newInstance();
        for (InSystemInterface intf : interfaces) {
            for (InAddressAndPrefix addressAndPrefix : intf.getUnicastAddresses()) {
                if (addressAndPrefix.getAddress().version().equals(addressVersion)) {
                    resultBuilder.add(addressAndPrefix);
                }
            }
        }
        return resultBuilder.build();
    }

    /**
     * Finds the most suitable address matching the given filters, together with the
     * interfaces holding it and the preferred interface among them.
     *
     * @return the result
     */
    private static FindResult findAddressAndInterface(final PbFlagSet<InFlag> optionsFlags,
            final InInterfaceIdentifierFilter optionsInterface,
            final InAddressVersionFilter optionsAddressVersion,
            final InAddressFilter optionsAddress,
            final PbOptional<PbIntUnsigned> optionsAddressMatchingBits,
            final PbOptional<InAddress> currentAddress,
            final PbOptional<InSystemInterface> currentPrimaryInterface,
            final InSystemInterfaceTable systemInterfaces) {
        PbArguments.checkNotNull(optionsFlags, "optionsFlags");
        PbArguments.checkNotNull(optionsInterface, "optionsInterface");
        PbArguments.checkNotNull(optionsAddressVersion, "optionsAddressVersion");
        PbArguments.checkNotNull(optionsAddress, "optionsAddress");
        PbArguments.checkNotNull(optionsAddressMatchingBits, "optionsAddressMatchingBits");
        PbArguments.checkNotNull(currentAddress, "currentAddress");
        PbArguments.checkNotNull(currentPrimaryInterface, "currentPrimaryInterface");

        // find suitable addresses

        final InAddressAndPrefixList.Builder addressesAndPrefix = InAddressAndPrefixList.Builder.newInstance();
        // When a specific interface is requested, candidates come only from that interface; if its
        // identifier is absent from the table, the candidate list stays empty and no address is
        // chosen.
        if (!optionsInterface.isAnyInterface()) {
            final PbOptional<InSystemInterface> systemInterface = systemInterfaces.get(optionsInterface.get());
            if (systemInterface.isPresent()) {
                if (!optionsAddressVersion.isAnyAddressVersion()) {
                    addressesAndPrefix.addAll(systemInterface.get().getUnicastAddressesByVersion(optionsAddressVersion.get()));
                } else {
                    addressesAndPrefix.addAll(systemInterface.get().getUnicastAddresses());
                }
            }
        } else {
            if (!optionsAddressVersion.isAnyAddressVersion()) {
                addressesAndPrefix.addAll(systemInterfaces.getAllUnicastAddressesByVersion(optionsAddressVersion.get()));
            } else {
                addressesAndPrefix.addAll(systemInterfaces.getAllUnicastAddresses());
            }
        }

        // An address filter keeps a candidate only if it equals the filter address, or, when a
        // matching-bit count is given, only if getMatchingBits against it reaches that count; the
        // explicit iterator lets failing entries be removed in place.
        if (!optionsAddress.isAnyAddress()) {
            final InAddress addressA = optionsAddress.get();
            for (Iterator<InAddressAndPrefix> addressesIterator = addressesAndPrefix.iterator(); addressesIterator.hasNext();) {
                final InAddress addressB = addressesIterator.next().getAddress();
                if (optionsAddressMatchingBits.isPresent()) {
                    // For example, with 24 matching bits requested, a candidate for which
                    // getMatchingBits returns 24 or more is kept, and one returning 16 is removed.
                    if (addressA.getMatchingBits(addressB) >= optionsAddressMatchingBits.get().intValue()) {
                        continue;
                    }
                } else {
                    if (addressA.equals(addressB)) {
                        continue;
                    }
                }
                addressesIterator.remove();
            }
        }

        // Only the known flags are checked; with LOOPBACK_ONLY set, every non-loopback candidate
        // is dropped.
        if (optionsFlags.getKnownFlags().contains(InFlag.LOOPBACK_ONLY)) {
            for (Iterator<InAddressAndPrefix> addressesIterator = addressesAndPrefix.iterator(); addressesIterator.hasNext();) {
                final InAddress addressB = addressesIterator.next().getAddress();
                if (!addressB.isLoopback()) {
                    addressesIterator.remove();
                }
            }
        }

        // find most suitable address

        InAddressAndPrefix addressAndPrefix = null;
        // Starting at -1 lets the first candidate win, since every score is at least 2.
        int score = -1;
        for (final InAddressAndPrefix otherAddressAndPrefix : addressesAndPrefix) {
            int otherScore = 0;
            // Matching the current address adds 1, which is smaller than the gap between kinds, so
            // it only breaks ties within one kind: global scores 8 or 9, link-local 4 or 5,
            // loopback 2 or 3.
            if (currentAddress.isPresent()) {
                if (currentAddress.get().equals(otherAddressAndPrefix.getAddress())) {
                    otherScore++;
                }
            }
            if (otherAddressAndPrefix.getAddress().isLoopback()) {
                otherScore += 2;
            } else if (otherAddressAndPrefix.getAddress().isLinkLocalUnicast()) {
                otherScore += 4;
            } else {
                otherScore += 8;
            }
            // Strictly greater keeps the earliest of equally scored candidates. For example, a
            // link-local entry equal to the current address (5) followed by a global one (8) picks
            // the global one; two global entries, the second equal to the current address, score 8
            // and 9, so the second is picked.
            if (otherScore > score) {
                addressAndPrefix = otherAddressAndPrefix;
                score = otherScore;
            }
        }

        // keep only the interfaces holding the chosen address

        Builder interfacesBuilder;
        // The builder starts as a copy of the whole table, and an interface stays only if its
        // unicast list contains the chosen entry, compared as address together with prefix; with
        // no chosen address the set starts empty.
        if (null != addressAndPrefix) {
            interfacesBuilder = systemInterfaces.newBuilder();
            for (final Iterator<InSystemInterface> interfaceIterator = interfacesBuilder.iterator(); interfaceIterator.hasNext();) {
                if (!interfaceIterator.next().getUnicastAddresses().contains(addressAndPrefix)) {
                    interfaceIterator.remove();
                }
            }
        } else {
            interfacesBuilder = Builder.newInstance();
        }

        // find preferred interface

        InSystemInterface primaryInterface = null;
        // A requested interface that exists always becomes primary and is added to the result set,
        // even when it holds no chosen address, so the interfaces may be non-empty while the
        // address is empty.
        if (!optionsInterface.isAnyInterface()) {
            final PbOptional<InSystemInterface> systemInterface = systemInterfaces.get(optionsInterface.get());
            if (systemInterface.isPresent()) {
                primaryInterface = systemInterface.get();
                interfacesBuilder.add(primaryInterface);
            }
        }
        // The caller's current primary is kept only when an interface with its identifier survived
        // the filtering; the object returned is the one passed in, not the table's entry.
        if (null == primaryInterface) {
            if (currentPrimaryInterface.isPresent()) {
                if (interfacesBuilder.containsKey(currentPrimaryInterface.get().getIdentifier())) {
                    primaryInterface = currentPrimaryInterface.get();
                }
            }
        }

        // Otherwise the first value of the filtered builder becomes primary; with nothing left,
        // the primary stays empty.
        if ((null == primaryInterface) && !interfacesBuilder.isEmpty()) {
            primaryInterface = interfacesBuilder.firstValue().orElse(null);
        }

        return new FindResult(PbOptional.ofNullable(addressAndPrefix), PbOptional.ofNullable(primaryInterface), interfacesBuilder.build());
    }

    /**
     * Builds a new table from the given collection through the Builder, keyed by each interface's
     * identifier; the receiver's own entries play no part.
     */
    public InSystemInterfaceTable copyOf(final Collection<InSystemInterface> collection) {
        return InSystemInterfaceTable.Builder.copyOf(collection).build();
    }

    /**
     * Builder.restore skips interfaces whose sub-stores fail to restore, so the result may hold
     * fewer entries than the store has sub-stores.
     */
    public static InSystemInterfaceTable restore(final PbStore store) {
        return InSystemInterfaceTable.Builder.restore(store).build();
    }

    /**
     * Immutable result of findAddressAndInterface: the chosen address with its prefix, the primary
     * interface, and the interfaces holding the address. None of the three is null; absence is
     * shown by empty optionals.
     */
    public static final class FindResult {

        private final PbOptional<InAddressAndPrefix> addressAndPrefix;
        private final PbOptional<InSystemInterface> primaryInterface;
        private final InSystemInterfaceTable interfaces;

        FindResult(final PbOptional<InAddressAndPrefix> addressAndPrefix, final PbOptional<InSystemInterface> primaryInterface, final InSystemInterfaceTable interfaces) {
            PbArguments.checkNotNull(addressAndPrefix, "addressAndPrefix");
            PbArguments.checkNotNull(primaryInterface, "primaryInterface");
            PbArguments.checkNotNull(interfaces, "interfaces");
            this.addressAndPrefix = addressAndPrefix;
            this.primaryInterface = primaryInterface;
            this.interfaces = interfaces;
        }

        public PbOptional<InAddressAndPrefix> getAddressAndPrefix() {
            return addressAndPrefix;
        }

        public PbOptional<InSystemInterface> getPrimaryInterface() {
            return primaryInterface;
        }

        public InSystemInterfaceTable getInterfaces() {
            return interfaces;
        }

    }

    private InSystemInterfaceTable(final ImmutableSortedMap<String, InSystemInterface> table) {
        super(table);
    }

    /**
     * The instance lookups pass the table's current values to the shared static helpers.
     */
    public PbOptional<InSystemInterface> getInterfaceByAddress(final InAddress address) {
        return getInterfaceByAddress(table.values(), address);
    }

    public InAddressAndPrefixList getAllUnicastAddresses() {
        return getAllUnicastAddresses(table.values());
    }

    public InAddressAndPrefixList getAllUnicastAddressesByVersion(final InAddressVersion addressVersion) {
        return getAllUnicastAddressesByVersion(table.values(), addressVersion);
    }

    /**
     * Runs the search against this table itself, so the requested and current interfaces are
     * looked up among its entries.
     */
    public FindResult findAddressAndInterface(final PbFlagSet<InFlag> optionsFlags,
            final InInterfaceIdentifierFilter optionsInterface,
            final InAddressVersionFilter optionsAddressVersion,
            final InAddressFilter optionsAddress,
            final PbOptional<PbIntUnsigned> optionsAddressMatchingBits,
            final PbOptional<InAddress> currentAddress,
            final PbOptional<InSystemInterface> currentPrimaryInterface) {
        return findAddressAndInterface(optionsFlags, 
                optionsInterface, optionsAddressVersion, optionsAddress, optionsAddressMatchingBits, currentAddress, currentPrimaryInterface, 
                this);
    }

    /**
     * Each interface is written as its own sub-store, at an address built from its iteration
     * position together with the table size.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final InSystemInterface intf : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), intf.store());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // The text form is the stored form, so each call runs a full store().
        return store().toString();
    }

    @Override
    protected InSystemInterfaceTable copyOfImpl(final ImmutableSortedMap<String, InSystemInterface> table) {
        return new InSystemInterfaceTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<String, InSystemInterface> table) {
        return new Builder(table);
    }

    /**
     * Mutable counterpart keyed by interface identifier; build() yields an immutable table, and
     * the lookups below run over the builder's current entries.
     */
    public static final class Builder extends PbBaseTreeTable.Builder<String, InSystemInterface, InSystemInterfaceTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<InSystemInterface> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final InSystemInterfaceTable source) {
            return new Builder(source);
        }

        /**
         * Restores each sub-store as an interface and adds it; a sub-store that throws
         * PbRestorationException is skipped rather than failing the whole restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            for (final PbStore subStore : store.stores()) {
                final InSystemInterface intf;
                try {
                    intf = InSystemInterface.restore(subStore);
                } catch (PbRestorationException e) {
                    continue;
                }
                builder.add(intf);
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final Collection<InSystemInterface> collection) {
            super(collection);
        }

        private Builder(final InSystemInterfaceTable source) {
            super(source);
        }

        private Builder(final ImmutableSortedMap<String, InSystemInterface> source) {
            super(source);
        }

        @Override
        public PbOptional<InSystemInterface> add(final InSystemInterface value) {
            return super.add(value);
        }

        @Override
        public InSystemInterfaceTable build() {
            return super.build();
        }

        public PbOptional<InSystemInterface> getInterfaceByAddress(final InAddress address) {
            return InSystemInterfaceTable.getInterfaceByAddress(table.values(), address);
        }

        public InAddressAndPrefixList getAllUnicastAddresses() {
            return InSystemInterfaceTable.getAllUnicastAddresses(table.values());
        }

        public InAddressAndPrefixList getAllUnicastAddressesByVersion(final InAddressVersion addressVersion) {
            return InSystemInterfaceTable.getAllUnicastAddressesByVersion(table.values(), addressVersion);
        }

        public FindResult findAddressAndInterface(final PbFlagSet<InFlag> optionsFlags,
                final InInterfaceIdentifierFilter optionsInterface,
                final InAddressVersionFilter optionsAddressVersion,
                final InAddressFilter optionsAddress,
                final PbOptional<PbIntUnsigned> optionsAddressMatchingBits,
                final PbOptional<InAddress> currentAddress,
                final PbOptional<InSystemInterface> currentPrimaryInterface) {
            // Each call builds a fresh table from the builder's current content, so later changes
            // to the builder do not affect the returned result.
            return InSystemInterfaceTable.findAddressAndInterface(optionsFlags, 
                    optionsInterface, optionsAddressVersion, optionsAddress, optionsAddressMatchingBits, currentAddress, currentPrimaryInterface, 
                    build());
        }

        /**
         * Keys are interface identifiers, so two interfaces with the same identifier map to the
         * same key.
         */
        @Override
        protected String extractKey(final InSystemInterface value) {
            PbArguments.checkNotNull(value, "value");
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<String, InSystemInterface> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected InSystemInterfaceTable copyToTableImpl(final TreeMap<String, InSystemInterface> table) {
            // Copies the sorted map into an immutable one with the same key order; an empty map
            // gives the shared empty instance instead of a new object.
            PbArguments.checkNotNull(table, "table");
            if (table.isEmpty()) {
                return InSystemInterfaceTable.getEmptyInstance();
            }
            return new InSystemInterfaceTable(ImmutableSortedMap.copyOfSorted(table));
        }

    }

}
