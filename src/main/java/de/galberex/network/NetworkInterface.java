/*
 * Immutable value for a network interface: identifier, optional display name, unicast address list
 * and state. Instances are made only through the nested Builder, which starts fresh, copies an
 * instance or restores from a PbStore; store() writes the same fields under the addresses that
 * restore reads. The constructor precomputes the addresses grouped by version. hashCode caches its
 * result, which equals uses to reject unequal pairs early. The Builder's equals, hashCode and
 * toString build a new instance and delegate to it.
 */
package de.galberex.network;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressList;
import de.galberex.in.InAddressVersion;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public final class NetworkInterface {

    /**
     * Throws when the identifier is missing; other absent fields keep the Builder defaults: no
     * display name, empty address list, UNKNOWN state.
     */
    public static NetworkInterface restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final String identifier;
    private final PbOptional<String> displayName;
    private final InAddressList unicastAddresses;
    /**
     * Has an entry for every InAddressVersion, an empty list where no address matches, so a lookup
     * for any version finds a list.
     */
    private final ImmutableMap<InAddressVersion, InAddressList> unicastAddressesByVersionMap;
    private final NetworkInterfaceState state;

    /**
     * Lazily cached hash; 0 means not yet computed, so an object whose real hash is 0 recomputes
     * it on each call. Racing threads may each compute it, but they store the same value.
     */
    private int hash;

    private NetworkInterface(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.displayName = builder.displayName;
        this.unicastAddresses = builder.unicastAddresses;
        this.state = builder.state;
        {
            // Needs the unicastAddresses field assigned above. Makes one pass over the list per
            // version and keeps list order within each group; with versions A and B, addresses
            // [a1, b1, a2] give A -> [a1, a2] and B -> [b1].
            final EnumMap<InAddressVersion, InAddressList> unicastAddressesByVersionMapBuilder = new EnumMap<>(InAddressVersion.class);
            for (final InAddressVersion version : InAddressVersion.values()) {
                List<InAddress> unicastAddressesByVersion = new ArrayList<>();
                for (final InAddress address : unicastAddresses) {
                    if (address.version().equals(version)) {
                        unicastAddressesByVersion.add(address);
                    }
                }
                unicastAddressesByVersionMapBuilder.put(version, InAddressList.copyOf(unicastAddressesByVersion));
            }
            this.unicastAddressesByVersionMap = Maps.immutableEnumMap(unicastAddressesByVersionMapBuilder);
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public InAddressList getUnicastAddresses() {
        return unicastAddresses;
    }

    /**
     * Returns the precomputed group without filtering again.
     */
    public InAddressList getUnicastAddressesByVersion(InAddressVersion version) {
        return unicastAddressesByVersionMap.get(version);
    }

    public NetworkInterfaceState getState() {
        return state;
    }

    /**
     * Display name is written only when present, and the address list goes in as a nested store
     * rather than as a value.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        storeBuilder.setStore(Stores.UNICAST_ADDRESSES.getAddress(), getUnicastAddresses().store());
        storeBuilder.setValue(Values.STATE.getAddress(), state);
        return storeBuilder.build();
    }

    /**
     * The Builder holds this instance's fields; changing it leaves this instance as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local; when it is 0, the hash is built from the same four
        // fields that equals compares, then stored.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + identifier.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + unicastAddresses.hashCode();
            result = prime * result + state.hashCode();
            hash = result;

        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkInterface)) {
            return false;
        }
        final NetworkInterface other = (NetworkInterface) obj;
        // If both hashes are cached and differ, the objects cannot be equal; an uncached hash (0)
        // skips this check.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!unicastAddresses.equals(other.unicastAddresses)) {
            return false;
        }
        if (!state.equals(other.state)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text form is the stored form, so it shows exactly the fields that are persisted.
        return store().toString();
    }

    /**
     * Keys for plain values in the store; each constant's string becomes its store address.
     */
    private enum Values implements PbStoreField {

        IDENTIFIER("identifier"),
        DISPLAY_NAME("displayName"),
        STATE("state");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Keys for nested stores, kept apart from Values because these are written with setStore
     * rather than setValue.
     */
    private enum Stores implements PbStoreField {

        UNICAST_ADDRESSES("unicastAddresses");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    public static final class Builder {

        public static Builder newInstance(String identifier) {
            return new Builder(identifier);
        }

        public static Builder copyOf(NetworkInterface source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            {
                // Identifier is the only required field; without it restoration fails before any
                // Builder exists.
                final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
                if (!identifier.isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
                }
                final Builder builder = newInstance(identifier.get());
                {
                    final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
                    if (displayName.isPresent()) {
                        // Passes the optional itself, so the setDisplayName(PbOptional) overload
                        // is chosen.
                        builder.setDisplayName(displayName);
                    }
                }
                {
                    final PbOptional<PbStore> unicastAddressesStore = store.getStore(Stores.UNICAST_ADDRESSES.getAddress());
                    if (unicastAddressesStore.isPresent()) {
                        builder.setUnicastAddresses(InAddressList.restore(unicastAddressesStore.get()));
                    }
                }
                {
                    // State text is parsed through NetworkInterfaceState.fromString; an empty
                    // result leaves the Builder's UNKNOWN default.
                    final PbOptional<NetworkInterfaceState> state = NetworkInterfaceState.fromString(store.getValue(Values.STATE.getAddress()));
                    if (state.isPresent()) {
                        builder.setState(state.get());
                    }
                }
                return builder;
            }
        }

        private String identifier;

        /**
         * Defaults for fields never set: no display name, empty address list, state UNKNOWN.
         */
        private PbOptional<String> displayName = PbOptional.empty();
        private InAddressList unicastAddresses = InAddressList.getEmptyInstance();
        private NetworkInterfaceState state = NetworkInterfaceState.UNKNOWN;

        /**
         * Goes through setIdentifier so that new Builders get the same null check.
         */
        private Builder(String identifier) {
            setIdentifier(identifier);
        }

        /**
         * Copies field references directly; the source's values already passed the setters' null
         * checks when it was built.
         */
        private Builder(NetworkInterface source) {
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            this.displayName = source.displayName;
            this.unicastAddresses = source.unicastAddresses;
            this.state = source.state;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Builder setIdentifier(String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Wraps the name in PbOptional.of; clearing the name takes the PbOptional overload with an
         * empty value.
         */
        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public InAddressList getUnicastAddresses() {
            return unicastAddresses;
        }

        public Builder setUnicastAddresses(InAddressList unicastAddresses) {
            PbArguments.checkNotNull(unicastAddresses, "unicastAddresses");
            this.unicastAddresses = unicastAddresses;
            return this;
        }

        public NetworkInterfaceState getState() {
            return state;
        }

        public Builder setState(NetworkInterfaceState state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        /**
         * Each call creates a new instance and regroups the addresses by version.
         */
        public NetworkInterface build() {
            return new NetworkInterface(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builders hash and compare by the instance they would build, so Builders with equal
         * fields are equal, and the result changes if a Builder is modified afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
