/*
 * Immutable description of a network interface: an identifier, an optional display name, a list of
 * unicast addresses and a state. Instances are created only through the nested Builder, either
 * directly, by copying an existing instance, or by restoring from a PbStore. build() hands the
 * Builder to the private constructor, which also groups the addresses by version once so later
 * lookups are plain map reads. store() writes the same fields back under the addresses defined in
 * Values and Stores, so storing and restoring round-trip. Apart from a lazily cached hash, nothing
 * changes after construction.
 */
package de.galberex.in;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public final class NetworkInterface {
    /**
     * Fails with PbRestorationException only when the identifier is absent; every other field
     * falls back to the Builder's defaults.
     */
    public static NetworkInterface restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final String identifier;
    private final PbOptional<String> displayName;
    private final InAddressList unicastAddresses;
    /**
     * Has an entry for every InAddressVersion constant, with an empty list for versions that have
     * no address, so lookups by a constant never return null.
     */
    private final ImmutableMap<InAddressVersion, InAddressList> unicastAddressesByVersionMap;
    private final NetworkInterfaceState state;

    /**
     * Zero means not yet computed; a hash that really is zero is simply recomputed on each call.
     */
    private int hash;

    private NetworkInterface(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.displayName = builder.displayName;
        this.unicastAddresses = builder.unicastAddresses;
        this.state = builder.state;

        // Filters the address list once per version and keeps the original order, e.g. [a(v1),
        // b(v2), c(v1)] gives v1 -> [a, c] and v2 -> [b]; the cost is versions times addresses.
        final EnumMap<InAddressVersion, InAddressList> unicastAddressesByVersionMapBuilder = new EnumMap<>(InAddressVersion.class);
        for (final InAddressVersion version : InAddressVersion.values()) {
            final List<InAddress> unicastAddressesByVersion = new ArrayList<>();
            for (final InAddress address : unicastAddresses) {
                if (address.version().equals(version)) {
                    unicastAddressesByVersion.add(address);
                }
            }
            unicastAddressesByVersionMapBuilder.put(version, InAddressList.copyOf(unicastAddressesByVersion));
        }
        this.unicastAddressesByVersionMap = Maps.immutableEnumMap(unicastAddressesByVersionMapBuilder);
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public PbOptional<String> getDisplayName() {
        return this.displayName;
    }

    public InAddressList getUnicastAddresses() {
        return this.unicastAddresses;
    }

    public InAddressList getUnicastAddressesByVersion(final InAddressVersion version) {
        return this.unicastAddressesByVersionMap.get(version);
    }

    public NetworkInterfaceState getState() {
        return this.state;
    }

    /**
     * The display name is written only when present, while the address sub-store is always
     * written, even for an empty list, so restore sees exactly what was set.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
        if (this.displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
        }
        storeBuilder.setStore(Stores.UNICAST_ADDRESSES.getAddress(), this.getUnicastAddresses().store());
        storeBuilder.setValue(Values.STATE.getAddress(), this.state);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The racy cache is harmless because every thread computes the same value from final
        // fields.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.displayName.hashCode();
            result = prime * result + this.unicastAddresses.hashCode();
            result = prime * result + this.state.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkInterface)) {
            return false;
        }
        final NetworkInterface other = (NetworkInterface) obj;
        // Cheap early exit: two computed hashes that differ prove inequality; a zero hash means
        // not yet computed and skips the check.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (!this.unicastAddresses.equals(other.unicastAddresses)) {
            return false;
        }
        if (!this.state.equals(other.state)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so the text shows the same keys that are persisted.
        return store().toString();
    }

    /**
     * Store addresses for plain values; the address strings are the persisted keys, so renaming
     * one stops older stores from restoring that field.
     */
    private enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        DISPLAY_NAME("displayName"),
        STATE("state");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of nested sub-stores, kept apart from the plain values because they are read with
     * getStore rather than getValue.
     */
    private enum Stores implements PbStoreField {
        UNICAST_ADDRESSES("unicastAddresses");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {
        public static Builder newInstance(final String identifier) {
            return new Builder(identifier);
        }

        public static Builder copyOf(final NetworkInterface source) {
            return new Builder(source);
        }

        /**
         * Only the identifier is required. When the state is missing or its text is not recognised
         * by fromString, the Builder keeps UNKNOWN, and a missing address sub-store leaves the
         * empty list.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            final Builder builder = newInstance(identifier.get());
            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName);
            }
            final PbOptional<PbStore> unicastAddressesStore = store.getStore(Stores.UNICAST_ADDRESSES.getAddress());
            if (unicastAddressesStore.isPresent()) {
                builder.setUnicastAddresses(InAddressList.restore(unicastAddressesStore.get()));
            }
            final PbOptional<NetworkInterfaceState> state = NetworkInterfaceState.fromString(store.getValue(Values.STATE.getAddress()));
            if (state.isPresent()) {
                builder.setState(state.get());
            }
            return builder;
        }

        private String identifier;
        /**
         * Defaults used when a field is never set or is absent from a restored store.
         */
        private PbOptional<String> displayName = PbOptional.empty();
        private InAddressList unicastAddresses = InAddressList.getEmptyInstance();
        private NetworkInterfaceState state = NetworkInterfaceState.UNKNOWN;

        private Builder(final String identifier) {
            this.setIdentifier(identifier);
        }

        /**
         * Shares the source's field values instead of copying them, which relies on those values
         * being immutable.
         */
        private Builder(final NetworkInterface source) {
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
            this.displayName = source.displayName;
            this.unicastAddresses = source.unicastAddresses;
            this.state = source.state;
        }

        public String getIdentifier() {
            return this.identifier;
        }

        public Builder setIdentifier(final String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public PbOptional<String> getDisplayName() {
            return this.displayName;
        }

        public Builder setDisplayName(final PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Wraps the name with PbOptional.of, so an absent name must be passed as an empty
         * PbOptional to the other overload.
         */
        public Builder setDisplayName(final String displayName) {
            return this.setDisplayName(PbOptional.of(displayName));
        }

        public InAddressList getUnicastAddresses() {
            return this.unicastAddresses;
        }

        public Builder setUnicastAddresses(final InAddressList unicastAddresses) {
            PbArguments.checkNotNull(unicastAddresses, "unicastAddresses");
            this.unicastAddresses = unicastAddresses;
            return this;
        }

        public NetworkInterfaceState getState() {
            return this.state;
        }

        public Builder setState(final NetworkInterfaceState state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        /**
         * Each call creates a new instance and redoes the per-version grouping, so the Builder can
         * still be changed and built again.
         */
        public NetworkInterface build() {
            return new NetworkInterface(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * hashCode, equals and toString each build a full instance, so Builders with the same
         * fields compare equal and their hash changes whenever a field changes.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
