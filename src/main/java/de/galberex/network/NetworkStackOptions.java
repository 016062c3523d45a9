/*
 * Holds an immutable choice of three filters (interface identifier, address version and address)
 * used to pick an address and primary interface from a table of system interfaces. Instances come
 * only from Builder: fresh with every filter set to "any", copied from an existing instance, or
 * restored from a PbStore. store() writes only the filters that are not "any", under the keys
 * defined by Values, and Builder.restore reads those same keys back. findAddressAndInterface hands
 * the three filters, with the caller's current selection, to NetworkInterfaceTable. Equality and
 * hashing go by the three filter values, and the hash is cached on first use.
 */
package de.galberex.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;

// NetworkStack options.
public final class NetworkStackOptions {
    // Store fields.
    private enum Values implements PbStoreField {
        /**
         * Each string is the key under which store() writes that filter and Builder.restore looks
         * for it, so renaming one stops older stores from restoring that field.
         */
        INTERFACE("interface"), ADDRESS_VERSION("addressVersion"), ADDRESS("address");

        // Store address.
        private final PbStoreAddress address;

        // Enum constructor.
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // The store address is built once, when the enum is initialised, and getAddress
            // returns that same object on every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        // PbStoreField override, get the store address.
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // Default instance.
    private static final NetworkStackOptions DEFAULT_INSTANCE = new NetworkStackOptions(Builder.newInstance());

    // Get the default instance.
    public static NetworkStackOptions getDefaultInstance() {
        // Returns the same object on every call; its three filters are the Builder defaults, all
        // set to "any".
        return DEFAULT_INSTANCE;
    }

    // Create an instance from a store.
    public static NetworkStackOptions restore(PbStore store) {
        // Goes through Builder.restore, so a field that parses to an "any" filter leaves the
        // builder default in place.
        return Builder.restore(store).build();
    }

    // Interface. A network interface may be selected by this property.
    private final InInterfaceIdentifierFilter intf;

    // Address version. A specific IP address version may be selected by this
    // property.
    private final InAddressVersionFilter addressVersion;

    // Address. A specific IP address may be selected by this property.
    private final InAddressFilter address;

    // Hash code cache.
    private int hash;

    // Private constructor.
    private NetworkStackOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // These are plain reference copies. Builder setters reassign the builder's fields instead
        // of changing them in place, so later setter calls do not alter this instance.
        this.intf = builder.intf;
        this.addressVersion = builder.addressVersion;
        this.address = builder.address;
    }

    // Get interface.
    public InInterfaceIdentifierFilter getInterface() {
        return this.intf;
    }

    // Get address version.
    public InAddressVersionFilter getAddressVersion() {
        return this.addressVersion;
    }

    // Get address.
    public InAddressFilter getAddress() {
        return this.address;
    }

    // Find address and interface.
    public NetworkInterfaceTable.FindResult findAddressAndInterface(PbOptional<InAddress> currentAddress,
            PbOptional<NetworkInterface> currentPrimaryInterface, NetworkInterfaceTable systemInterfaces) {
        PbArguments.checkNotNull(systemInterfaces, "systemInterfaces");

        // The caller's current address and primary interface are passed through unchanged, after
        // the three filters and an empty optional. The FindResult carries the chosen address, the
        // primary interface and the interface table.
        return systemInterfaces.findAddressAndInterface(this.intf, this.addressVersion, this.address, PbOptional.empty(),
                currentAddress, currentPrimaryInterface);
    }

    // Store.
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each filter is written only when it is not "any", so the default instance produces a
        // store with no values at all.
        if (!this.intf.isAnyInterface())
            storeBuilder.setValue(Values.INTERFACE.getAddress(), this.intf.get());

        if (!this.addressVersion.isAnyAddressVersion())
            storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(), this.addressVersion.get());

        if (!this.address.isAnyAddress())
            storeBuilder.setValue(Values.ADDRESS.getAddress(), this.address.get());

        return storeBuilder.build();
    }

    // Create a builder with this options as source.
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // Calculate the hash code.
    @Override
    public int hashCode() {
        int result = this.hash;

        // Zero marks "not yet computed", so a combination whose hash really is zero is recomputed
        // on each call, with the same result. Ignoring overflow, the value is 29791 + 961*h(intf)
        // + 31*h(addressVersion) + h(address).
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.intf.hashCode();
            result = prime * result + this.addressVersion.hashCode();
            result = prime * result + this.address.hashCode();

            this.hash = result;
        }

        return result;
    }

    // Compare for equality.
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Check the type.
        if (!(obj instanceof NetworkStackOptions))
            return false;

        // Convert the object.
        NetworkStackOptions other = (NetworkStackOptions) obj;

        // If both hash fields contain a non-zero hash-code which are not
        // equal then both objects are not equal.
        if ((this.hash != 0) && (other.hash != 0))
            if (this.hash != other.hash)
                return false;

        // Compare.
        if (!this.intf.equals(other.intf))
            return false;

        if (!this.addressVersion.equals(other.addressVersion))
            return false;

        if (!this.address.equals(other.address))
            return false;

        // The cached-hash check above can only reject a match, and only when both hashes were
        // already computed. Equal objects are confirmed solely by comparing all three filters.
        return true;
    }

    // Get string representation.
    @Override
    public String toString() {
        // Because this reuses store(), the text lists only filters that are not "any".
        return store().toString();
    }

    // Options builder.
    public static final class Builder {
        // Static constructor.
        public static Builder newInstance() {
            return new Builder();
        }

        // Static constructor from source.
        public static Builder copyOf(NetworkStackOptions source) {
            return new Builder(source);
        }

        // Create builder from store.
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Starts from the "any" defaults, and only fields that parse to something narrower are
            // set.
            Builder builder = newInstance();

            // fromString receives whatever getValue returns for the key. The result counts as
            // unset when it is the "any" interface filter.
            InInterfaceIdentifierFilter intf = InInterfaceIdentifierFilter
                    .fromString(store.getValue(Values.INTERFACE.getAddress()));

            if (!intf.isAnyInterface())
                builder.setInterface(intf);

            InAddressVersionFilter addressVersion = InAddressVersionFilter
                    .fromString(store.getValue(Values.ADDRESS_VERSION.getAddress()));

            if (!addressVersion.isAnyAddressVersion())
                builder.setAddressVersion(addressVersion);

            InAddressFilter address = InAddressFilter.fromString(store.getValue(Values.ADDRESS.getAddress()));

            if (!address.isAnyAddress())
                builder.setAddress(address);

            return builder;
        }

        // Interface.
        private InInterfaceIdentifierFilter intf = InInterfaceIdentifierFilter.getAnyInterfaceInstance();

        // Address version.
        private InAddressVersionFilter addressVersion = InAddressVersionFilter.getAnyVersionInstance();

        // Address.
        private InAddressFilter address = InAddressFilter.getAnyAddressInstance();

        // Private constructor.
        private Builder() {
        }

        // Private constructor from source.
        private Builder(NetworkStackOptions source) {
            // The new builder shares the source's filter references and starts from the same three
            // values.
            PbArguments.checkNotNull(source, "source");

            this.intf = source.intf;
            this.addressVersion = source.addressVersion;
            this.address = source.address;
        }

        // Get interface.
        public InInterfaceIdentifierFilter getInterface() {
            return this.intf;
        }

        // Set interface.
        public Builder setInterface(InInterfaceIdentifierFilter intf) {
            PbArguments.checkNotNull(intf, "intf");

            this.intf = intf;

            return this;
        }

        // Set interface.
        public Builder setInterface(String intf) {
            // Wraps the string with InInterfaceIdentifierFilter.newInstance, so anything that
            // method rejects fails here before the field changes.
            return setInterface(InInterfaceIdentifierFilter.newInstance(intf));
        }

        // Get address version.
        public InAddressVersionFilter getAddressVersion() {
            return this.addressVersion;
        }

        // Set address version.
        public Builder setAddressVersion(InAddressVersionFilter addressVersion) {
            PbArguments.checkNotNull(addressVersion, "addressVersion");

            this.addressVersion = addressVersion;

            return this;
        }

        // Set address version.
        public Builder setAddressVersion(InAddressVersion addressVersion) {
            // Wraps the single version in a filter, which replaces the "any" version default.
            return setAddressVersion(InAddressVersionFilter.newInstance(addressVersion));
        }

        // Get address.
        public InAddressFilter getAddress() {
            return this.address;
        }

        // Set address.
        public Builder setAddress(InAddressFilter address) {
            PbArguments.checkNotNull(address, "address");

            this.address = address;

            return this;
        }

        // Set address.
        public Builder setAddress(InAddress address) {
            return setAddress(InAddressFilter.newInstance(address));
        }

        // Set address.
        public Builder setAddress(String address) {
            // Two conversions happen here: the string is parsed with InAddress.newInstance, and
            // the result is then wrapped into a filter through setAddress(InAddress).
            return setAddress(InAddress.newInstance(address));
        }

        // Find address and interface.
        public NetworkInterfaceTable.FindResult findAddressAndInterface(PbOptional<InAddress> currentAddress,
                PbOptional<NetworkInterface> currentPrimaryInterface, NetworkInterfaceTable systemInterfaces) {
            PbArguments.checkNotNull(systemInterfaces, "systemInterfaces");

            // This is the same lookup as NetworkStackOptions.findAddressAndInterface, but it runs
            // on the builder's current, unbuilt state. A candidate configuration can therefore be
            // tried before calling build().
            return systemInterfaces.findAddressAndInterface(this.intf, this.addressVersion, this.address,
                    PbOptional.empty(), currentAddress, currentPrimaryInterface);
        }

        // Create object.
        public NetworkStackOptions build() {
            // Each call creates a new instance, so the builder stays usable and later changes to
            // it leave already built options untouched.
            return new NetworkStackOptions(this);
        }

        // Store.
        public PbStore store() {
            // Builds a throwaway instance on each call, so the store always reflects the builder's
            // current fields.
            return build().store();
        }

        // Calculate the hash code.
        @Override
        public int hashCode() {
            // A fresh instance is built for every call, so this hash is never cached and changes
            // as setters run. A builder must not be changed while it serves as a hash key.
            return build().hashCode();
        }

        // Compare for equality.
        @Override
        public boolean equals(Object obj) {
            // Builders compare equal when their built options are equal, meaning all three filters
            // match. A builder never equals a NetworkStackOptions instance.
            if (this == obj)
                return true;

            // Check the type.
            if (!(obj instanceof Builder))
                return false;

            // Convert the object.
            Builder other = (Builder) obj;

            // Compare.
            return build().equals(other.build());
        }

        // Get string representation.
        @Override
        public String toString() {
            // Shows the same stored text that the built options would show for the current fields.
            return build().toString();
        }
    }
}
