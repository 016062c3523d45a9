/*
 * Holds the network restrictions a web server connector is limited to: a flag set, an interface
 * filter, an optional network, an address version filter and an address filter. Values are made
 * only through the nested Builder, which starts from the "any" defaults or copies an existing
 * value, and build() hands its current fields to the private constructor. store() writes the
 * fields to a PbStore under the keys in the Values enum, and restore() reads them back through
 * Builder.restore, so both sides depend on the same keys and string forms. equals and hashCode
 * cover all five fields, and the Builder's equality, hash and text all go through a freshly built
 * value.
 */
package de.galberex.web_server;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.in.InFlag;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.in.InNetwork;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value describing which network, interface, address version and address a connector is
 * restricted to; the Builder defaults are no flags and any interface, network, version and
 * address.
 */
public final class WebServerConnectorNetworkOptions {
    /**
     * Built once from an untouched Builder, so every call to getDefaultInstance returns this same
     * object holding the Builder defaults.
     */
    private static final WebServerConnectorNetworkOptions DEFAULT_INSTANCE = new WebServerConnectorNetworkOptions(Builder.newInstance());

    public static WebServerConnectorNetworkOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields missing from the store or not parsed keep their defaults.
     */
    public static WebServerConnectorNetworkOptions restore(final PbStore store) {
        // Parsing and defaulting happen in Builder.restore; this only turns the filled builder
        // into a value.
        return Builder.restore(store).build();
    }

    private final PbFlagSet<InFlag> flags;
    private final InInterfaceIdentifierFilter intf;
    private final PbOptional<InNetwork> network;
    private final InAddressVersionFilter addressVersion;
    private final InAddressFilter address;

    // Lazily computed hash code, 0 while not yet computed
    private int hash;

    /**
     * The builder's references are copied here; later setter calls on that builder replace its own
     * fields and leave this value pointing at the earlier objects.
     */
    private WebServerConnectorNetworkOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.flags = builder.flags;
        this.intf = builder.intf;
        this.network = builder.network;
        this.addressVersion = builder.addressVersion;
        this.address = builder.address;
    }

    public PbFlagSet<InFlag> getFlags() {
        return this.flags;
    }

    public InInterfaceIdentifierFilter getInterface() {
        return this.intf;
    }

    public PbOptional<InNetwork> getNetwork() {
        return this.network;
    }

    public InAddressVersionFilter getAddressVersion() {
        return this.addressVersion;
    }

    public InAddressFilter getAddress() {
        return this.address;
    }

    /**
     * Flags are always written, while the other fields are written only when they differ from
     * their "any" or absent default, so restore of the result gives back an equal value.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Written through toString and read back in restore with PbFlagSet.parseOptional, so the
        // two text forms have to match for the flags to come back.
        storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.toString());

        if (!this.intf.isAnyInterface()) {
            // Unlike the other fields, the interface is written as get() returns it, without a
            // toString call.
            storeBuilder.setValue(Values.INTERFACE.getAddress(), this.intf.get());
        }

        if (this.network.isPresent()) {
            storeBuilder.setValue(Values.NETWORK.getAddress(), this.network.get()
                                                                           .toString());
        }

        if (!this.addressVersion.isAnyAddressVersion()) {
            storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(), this.addressVersion.get()
                                                                                          .toString());
        }

        if (!this.address.isAnyAddress()) {
            storeBuilder.setValue(Values.ADDRESS.getAddress(), this.address.get()
                                                                           .toString());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination; a value built with all defaults hashes the same every
        // time.
        int result = this.hash;
        // A combination that works out to 0 is cached as 0 and so recomputed on each call;
        // concurrent callers may each compute it, but they all store the same int.
        if (0 == result) {
            final int prime = 31;
            result = 1;
            // The fields are folded in a fixed order with int overflow wrapping; if every field
            // hashed to 0, the steps would give 31, 961, 29791, 923521 and finally 28629151.
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.intf.hashCode();
            result = prime * result + this.network.hashCode();
            result = prime * result + this.addressVersion.hashCode();
            result = prime * result + this.address.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof WebServerConnectorNetworkOptions)) {
            return false;
        }
        final WebServerConnectorNetworkOptions other = (WebServerConnectorNetworkOptions) obj;

        // Hashes are compared only when both have been cached, since 0 means not computed.
        if (0 != this.hash && 0 != other.hash) {
            // Equal values always produce equal hashes, so two differing cached hashes prove
            // inequality; matching hashes still fall through to the field checks.
            if (this.hash != other.hash) {
                return false;
            }
        }

        // The same five fields as in hashCode are compared, keeping equals and hashCode
        // consistent.
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.intf.equals(other.intf)) {
            return false;
        }
        if (!this.network.equals(other.network)) {
            return false;
        }
        if (!this.addressVersion.equals(other.addressVersion)) {
            return false;
        }
        if (!this.address.equals(other.address)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is the store's text, so besides the flags only fields that differ from their
        // defaults show up.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final WebServerConnectorNetworkOptions source) {
            return new Builder(source);
        }

        /**
         * Each field is set only when the stored text yields a non-default value, so empty or
         * unknown entries fall back to the Builder defaults.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Starts from the defaults so that each field below only overrides when something
            // usable was read.
            final Builder builder = Builder.newInstance();

            // The flags are parsed against all InFlag constants; an absent result keeps the empty
            // default set.
            final PbOptional<PbFlagSet<InFlag>> flags = PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()), InFlag.values(), InFlag.class);
            if (flags.isPresent()) {
                builder.setFlags(flags.get());
            }

            final InInterfaceIdentifierFilter intf = InInterfaceIdentifierFilter.fromString(store.getValue(Values.INTERFACE.getAddress()));
            if (!intf.isAnyInterface()) {
                builder.setInterface(intf);
            }

            final PbOptional<InNetwork> network = InNetwork.fromString(store.getValue(Values.NETWORK.getAddress()));
            if (network.isPresent()) {
                // The optional itself is passed, using the PbOptional overload rather than the one
                // taking a bare network.
                builder.setNetwork(network);
            }

            final InAddressVersionFilter addressVersion = InAddressVersionFilter.fromString(store.getValue(Values.ADDRESS_VERSION.getAddress()));
            if (!addressVersion.isAnyAddressVersion()) {
                builder.setAddressVersion(addressVersion);
            }

            final InAddressFilter address = InAddressFilter.fromString(store.getValue(Values.ADDRESS.getAddress()));
            if (!address.isAnyAddress()) {
                builder.setAddress(address);
            }

            return builder;
        }

        /**
         * All fields are non-null; the setters check for null and the constructors fill each
         * field.
         */
        private PbFlagSet<InFlag> flags;
        private InInterfaceIdentifierFilter intf;
        private PbOptional<InNetwork> network;
        private InAddressVersionFilter addressVersion;
        private InAddressFilter address;

        private Builder() {
            // These are the defaults that store() leaves out and restore() falls back to.
            this.flags = PbFlagSet.getEmptyInstance();
            this.intf = InInterfaceIdentifierFilter.getAnyInterfaceInstance();
            this.network = PbOptional.empty();
            this.addressVersion = InAddressVersionFilter.getAnyVersionInstance();
            this.address = InAddressFilter.getAnyAddressInstance();
        }

        /**
         * Used by copyOf and newBuilder; the builder gets the source's field references, and
         * setters on it leave the source unchanged.
         */
        private Builder(final WebServerConnectorNetworkOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.flags = source.flags;
            this.intf = source.intf;
            this.network = source.network;
            this.addressVersion = source.addressVersion;
            this.address = source.address;
        }

        public PbFlagSet<InFlag> getFlags() {
            return this.flags;
        }

        public Builder setFlags(final PbFlagSet<InFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;
            return this;
        }

        /**
         * Replaces the whole flag set rather than adding to it; after setFlags(a, b) the builder
         * holds exactly the set PbFlagSet.of makes from a and b.
         */
        public Builder setFlags(final InFlag flag0, final InFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public InInterfaceIdentifierFilter getInterface() {
            return this.intf;
        }

        public Builder setInterface(final InInterfaceIdentifierFilter intf) {
            PbArguments.checkNotNull(intf, "intf");

            this.intf = intf;
            return this;
        }

        /**
         * A filter for a single named interface; parsing and rejection of the name are left to
         * InInterfaceIdentifierFilter.
         */
        public Builder setInterface(final String intf) {
            return setInterface(InInterfaceIdentifierFilter.newInstance(intf));
        }

        public PbOptional<InNetwork> getNetwork() {
            return this.network;
        }

        public Builder setNetwork(final PbOptional<InNetwork> network) {
            PbArguments.checkNotNull(network, "network");

            this.network = network;
            return this;
        }

        /**
         * Sets a present network; setNetwork(PbOptional.empty()) clears it back to the default.
         */
        public Builder setNetwork(final InNetwork network) {
            // The plain network is wrapped as present before going through the checking overload.
            return setNetwork(PbOptional.of(network));
        }

        public InAddressVersionFilter getAddressVersion() {
            return this.addressVersion;
        }

        public Builder setAddressVersion(final InAddressVersionFilter addressVersion) {
            PbArguments.checkNotNull(addressVersion, "addressVersion");

            this.addressVersion = addressVersion;
            return this;
        }

        public Builder setAddressVersion(final InAddressVersion addressVersion) {
            // A single version becomes a filter for that version, so the stored form is no longer
            // the "any" default.
            return setAddressVersion(InAddressVersionFilter.newInstance(addressVersion));
        }

        public InAddressFilter getAddress() {
            return this.address;
        }

        public Builder setAddress(final InAddressFilter address) {
            PbArguments.checkNotNull(address, "address");

            this.address = address;
            return this;
        }

        public Builder setAddress(final InAddress address) {
            // The address is wrapped in a filter for that one address, which store() then writes
            // because it is no longer "any".
            return setAddress(InAddressFilter.newInstance(address));
        }

        /**
         * Goes from the string to an address and then to an address filter; parsing is left to
         * InAddress.
         */
        public Builder setAddress(final String address) {
            return setAddress(InAddress.newInstance(address));
        }

        /**
         * Each call makes a new value with its own uncached hash, and the builder stays usable for
         * further changes.
         */
        public WebServerConnectorNetworkOptions build() {
            return new WebServerConnectorNetworkOptions(this);
        }

        /**
         * Delegates to a freshly built value, so the builder writes exactly what build().store()
         * would.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a value on each call, so equal builders hash like their built options; a builder
         * changed later changes its hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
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

            // Two builders are equal when the values they would build are equal, no matter how
            // each reached its fields.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as the built value, that is, the text of its store.
            return build().toString();
        }
    }

    /**
     * Store keys under which each field is saved; renaming one breaks restore of existing stores.
     */
    private enum Values implements PbStoreField {
        FLAGS("flags"),
        INTERFACE("interface"),
        NETWORK("network"),
        ADDRESS_VERSION("addressVersion"),
        ADDRESS("address");

        /**
         * The key for this field, made once per constant from its literal name.
         */
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // The literal names above become the store keys, so changing one leaves values saved
            // under the old key unread by restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
