/*
 * Holds an immutable set of request router wizard settings and converts it to and from a PbStore.
 * Instances come only from the nested Builder: restore reads a store into a builder, build copies
 * the builder's fields into a new instance, and newBuilder copies an instance back into a builder
 * for changes. store writes each present optional, and the routing targets when not empty, under
 * fixed addresses defined by two private enums, one for plain values and one for nested stores.
 * Equality, hashing and text form are all derived from field values, the last through the stored
 * form.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxRequestRouterWizardOptions implements PbToStoreConvertible {
    /**
     * Built from an untouched builder, so every optional is empty and the routing target list is
     * the empty instance; storing it yields a store with no entries.
     */
    private static final AnfeIpcxRequestRouterWizardOptions DEFAULT_INSTANCE = new AnfeIpcxRequestRouterWizardOptions(Builder.newInstance());

    public static AnfeIpcxRequestRouterWizardOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates all reading and checking to Builder.restore, so it throws in the same cases, then
     * builds the result.
     */
    public static AnfeIpcxRequestRouterWizardOptions restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Absent means the flag was never set; restore reads the local node id only when this flag is
     * present and true.
     */
    private final PbOptional<Boolean> useLocalNode;
    private final PbOptional<CsObjectRecordName> localSipNodeId;
    private final PbOptional<AnfeIpcxRequestRouterWizardNetworkControllerOptions> networkControllerOptions;
    private final PbOptional<AnfeIpcxRequestRouterWizardPortOptions> portOptions;
    /**
     * Not optional: an empty list stands for no targets and is left out of the stored form.
     */
    private final PbStringList routingTargets;
    private final PbOptional<String> hostname;
    private final PbOptional<String> requestRouterName;

    /**
     * Lazily cached result of hashCode; zero means not yet computed, so a field combination whose
     * hash really is zero is recomputed on every call.
     */
    private int hash;

    /**
     * Copies the builder's current references, so later builder changes do not reach this
     * instance; each builder field starts non-null and its PbOptional setters check for null.
     */
    private AnfeIpcxRequestRouterWizardOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.useLocalNode = builder.useLocalNode;
        this.localSipNodeId = builder.localSipNodeId;
        this.networkControllerOptions = builder.networkControllerOptions;
        this.portOptions = builder.portOptions;
        this.routingTargets = builder.routingTargets;
        this.hostname = builder.hostname;
        this.requestRouterName = builder.requestRouterName;
    }

    public PbOptional<Boolean> getUseLocalNode() {
        return this.useLocalNode;
    }

    public PbOptional<CsObjectRecordName> getLocalSipNodeId() {
        return this.localSipNodeId;
    }

    public PbOptional<AnfeIpcxRequestRouterWizardNetworkControllerOptions> getNetworkControllerOptions() {
        return this.networkControllerOptions;
    }

    public PbOptional<AnfeIpcxRequestRouterWizardPortOptions> getPortOptions() {
        return this.portOptions;
    }

    public PbStringList getRoutingTargets() {
        return this.routingTargets;
    }

    public PbOptional<String> getHostname() {
        return this.hostname;
    }

    public PbOptional<String> getRequestRouterName() {
        return this.requestRouterName;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        // Starts from an empty store and adds only entries that have a value; for example, an
        // instance with only hostname set yields a store holding just the hostname value.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.useLocalNode.isPresent()) {
            storeBuilder.setValueBool(Values.USE_LOCAL_NODE.getAddress(), this.useLocalNode.get());
        }
        if (this.localSipNodeId.isPresent()) {
            // The record name is written in its toString form, which restore parses back with
            // CsObjectRecordName.fromString; it is written whenever present, though restore reads
            // it only when useLocalNode is true.
            storeBuilder.setValue(Values.LOCAL_SIP_NODE_NAME.getAddress(), this.localSipNodeId.get().toString());
        }
        if (this.networkControllerOptions.isPresent()) {
            // Nested options are saved as child stores under their own address rather than
            // flattened into this store.
            storeBuilder.setStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(),
                    this.networkControllerOptions.get().store());
        }
        if (this.portOptions.isPresent()) {
            storeBuilder.setStore(Stores.PORT_OPTIONS.getAddress(), this.portOptions.get().store());
        }
        // An empty list is skipped; restore then leaves the empty default list in place, so the
        // round trip still gives an empty list.
        if (!this.routingTargets.isEmpty()) {
            storeBuilder.setStore(Stores.PROXY_TARGETS.getAddress(), this.routingTargets.store());
        }
        if (this.hostname.isPresent()) {
            storeBuilder.setValue(Values.HOSTNAME.getAddress(), this.hostname.get());
        }
        if (this.requestRouterName.isPresent()) {
            // The request router name goes under the COMMENT field, whose address string is
            // requestRouterName.
            storeBuilder.setValue(Values.COMMENT.getAddress(), this.requestRouterName.get());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder pre-filled with this instance's values, the way to derive a changed copy
     * of these immutable options.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines all seven fields in declaration order with the usual multiplier 31 and caches
        // the result in hash; equals compares the same seven fields, which keeps the two
        // consistent.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.useLocalNode.hashCode();
            result = prime * result + this.localSipNodeId.hashCode();
            result = prime * result + this.networkControllerOptions.hashCode();
            result = prime * result + this.portOptions.hashCode();
            result = prime * result + this.routingTargets.hashCode();
            result = prime * result + this.hostname.hashCode();
            result = prime * result + this.requestRouterName.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxRequestRouterWizardOptions)) {
            return false;
        }

        final AnfeIpcxRequestRouterWizardOptions other = (AnfeIpcxRequestRouterWizardOptions) obj;
        // When both cached hashes have been computed and differ, the objects cannot be equal, so
        // the field comparison is skipped; a zero hash means unknown and disables this shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.useLocalNode.equals(other.useLocalNode)) {
            return false;
        }
        if (!this.localSipNodeId.equals(other.localSipNodeId)) {
            return false;
        }
        if (!this.networkControllerOptions.equals(other.networkControllerOptions)) {
            return false;
        }
        if (!this.portOptions.equals(other.portOptions)) {
            return false;
        }
        if (!this.routingTargets.equals(other.routingTargets)) {
            return false;
        }
        if (!this.hostname.equals(other.hostname)) {
            return false;
        }
        if (!this.requestRouterName.equals(other.requestRouterName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text form is the stored form rendered with the to-string store options, so only present
        // values and non-empty targets appear.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Addresses of the plain values in the stored form; the constant names do not all match their
     * address strings, and only the strings matter to store and restore.
     */
    private static enum Values implements PbStoreField {
        USE_LOCAL_NODE("useLocalNode"), LOCAL_SIP_NODE_NAME("localNodeId"), HOSTNAME("hostname"),
        COMMENT("requestRouterName");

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
     * Addresses of the child stores: the two nested option sets and the routing target list, which
     * is stored under routingTargets.
     */
    private static enum Stores implements PbStoreField {
        NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"), PORT_OPTIONS("portOptions"),
        PROXY_TARGETS("routingTargets");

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

    /**
     * Mutable counterpart used to assemble, copy and restore options; every setter returns the
     * builder for chaining, and each optional field has a PbOptional setter plus a plain-value
     * setter that wraps its argument with PbOptional.of.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxRequestRouterWizardOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each field independently and leaves fields whose address is missing at their empty
         * defaults, so a partial store restores without error apart from the local node rule
         * below.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<Boolean> useLocalNode = store.getValueBool(Values.USE_LOCAL_NODE.getAddress());
            if (useLocalNode.isPresent()) {
                builder.setUseLocalNode(useLocalNode.get());
                // The local node id is required only when the flag is true: useLocalNode true with
                // no localNodeId throws a missing address exception, while with useLocalNode false
                // or absent any stored localNodeId is ignored and the id stays empty.
                if (useLocalNode.get()) {
                    final PbOptional<String> localSipNodeIdStr = store
                            .getValue(Values.LOCAL_SIP_NODE_NAME.getAddress());
                    if (!localSipNodeIdStr.isPresent()) {
                        throw PbRestorationException.newMissingAddressInstance(Values.LOCAL_SIP_NODE_NAME.getAddress());
                    }
                    // fromString receives the optional itself; an empty result means the text is
                    // not a valid record name, and the exception message carries the raw text.
                    final PbOptional<CsObjectRecordName> localSipNodeId = CsObjectRecordName.fromString(localSipNodeIdStr);
                    if (!localSipNodeId.isPresent()) {
                        throw PbRestorationException.newInstance(String.format("Invalid ID: %s", localSipNodeIdStr.get()));
                    }
                    builder.setLocalSipNodeId(localSipNodeId);
                }
            }
            final PbOptional<PbStore> networkControllerOptionsStore = store
                    .getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
            if (networkControllerOptionsStore.isPresent()) {
                // The nested restore may throw its own PbRestorationException, which propagates
                // unchanged out of this method and aborts the whole restore.
                builder.setNetworkControllerOptions(
                        AnfeIpcxRequestRouterWizardNetworkControllerOptions.restore(networkControllerOptionsStore.get()));
            }
            final PbOptional<PbStore> portOptionsStore = store
                    .getStore(Stores.PORT_OPTIONS.getAddress());
            if (portOptionsStore.isPresent()) {
                builder.setPortOptions(
                        AnfeIpcxRequestRouterWizardPortOptions.restore(portOptionsStore.get()));
            }
            final PbOptional<PbStore> routingTargetsStore = store
                    .getStore(Stores.PROXY_TARGETS.getAddress());
            if (routingTargetsStore.isPresent()) {
                // The list's own restore rebuilds the targets from the child store written by
                // PbStringList.store.
                builder.setRoutingTargets(
                        PbStringList.restore(routingTargetsStore.get()));
            }
            final PbOptional<String> hostname = store
                    .getValue(Values.HOSTNAME.getAddress());
            if (hostname.isPresent()) {
                // Passes the optional straight to the PbOptional overload, so no unwrapping is
                // needed.
                builder.setHostname(hostname);
            }
            final PbOptional<String> requestRouterName = store
                    .getValue(Values.COMMENT.getAddress());
            if (requestRouterName.isPresent()) {
                builder.setRequestRouterName(requestRouterName);
            }
            return builder;
        }

        /**
         * Defaults match the default instance: every optional empty, and the empty list for
         * routing targets.
         */
        private PbOptional<Boolean> useLocalNode = PbOptional.empty();
        private PbOptional<CsObjectRecordName> localSipNodeId = PbOptional.empty();
        private PbOptional<AnfeIpcxRequestRouterWizardNetworkControllerOptions> networkControllerOptions = PbOptional
                .empty();;
        private PbOptional<AnfeIpcxRequestRouterWizardPortOptions> portOptions = PbOptional.empty();
        private PbStringList routingTargets = PbStringList.getEmptyInstance();
        private PbOptional<String> hostname = PbOptional.empty();
        private PbOptional<String> requestRouterName = PbOptional.empty();

        private Builder() {
            // nothing to do
        }

        /**
         * Takes over the source's field references unchanged, so building without further changes
         * gives options equal to the source.
         */
        private Builder(final AnfeIpcxRequestRouterWizardOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.useLocalNode = source.useLocalNode;
            this.localSipNodeId = source.localSipNodeId;
            this.networkControllerOptions = source.networkControllerOptions;
            this.portOptions = source.portOptions;
            this.routingTargets = source.routingTargets;
            this.hostname = source.hostname;
            this.requestRouterName = source.requestRouterName;
        }

        public PbOptional<Boolean> getUseLocalNode() {
            return this.useLocalNode;
        }

        public Builder setUseLocalNode(final PbOptional<Boolean> useLocalNode) {
            PbArguments.checkNotNull(useLocalNode, "useLocalNode");
            this.useLocalNode = useLocalNode;
            return this;
        }

        /**
         * Convenience overload that wraps the flag and routes through the checked PbOptional
         * setter.
         */
        public Builder setUseLocalNode(final Boolean useLocalNode) {
            return this.setUseLocalNode(PbOptional.<Boolean> of(useLocalNode));
        }

        public PbOptional<CsObjectRecordName> getLocalSipNodeId() {
            return this.localSipNodeId;
        }

        public Builder setLocalSipNodeId(final PbOptional<CsObjectRecordName> localSipNodeId) {
            PbArguments.checkNotNull(localSipNodeId, "localSipNodeId");
            this.localSipNodeId = localSipNodeId;
            return this;
        }

        public Builder setLocalSipNodeId(final CsObjectRecordName localSipNodeId) {
            return this.setLocalSipNodeId(PbOptional.<CsObjectRecordName> of(localSipNodeId));
        }

        public PbOptional<AnfeIpcxRequestRouterWizardNetworkControllerOptions> getNetworkControllerOptions() {
            return this.networkControllerOptions;
        }

        public Builder setNetworkControllerOptions(
                final PbOptional<AnfeIpcxRequestRouterWizardNetworkControllerOptions> networkControllerOptions) {
            PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");
            this.networkControllerOptions = networkControllerOptions;
            return this;
        }

        public Builder setNetworkControllerOptions(
                final AnfeIpcxRequestRouterWizardNetworkControllerOptions networkControllerOptions) {
            return this.setNetworkControllerOptions(
                    PbOptional.<AnfeIpcxRequestRouterWizardNetworkControllerOptions> of(networkControllerOptions));
        }

        public PbOptional<AnfeIpcxRequestRouterWizardPortOptions> getPortOptions() {
            return this.portOptions;
        }

        public Builder setPortOptions(final PbOptional<AnfeIpcxRequestRouterWizardPortOptions> portOptions) {
            PbArguments.checkNotNull(portOptions, "portOptions");
            this.portOptions = portOptions;
            return this;
        }

        public Builder setPortOptions(final AnfeIpcxRequestRouterWizardPortOptions portOptions) {
            return this.setPortOptions(PbOptional.<AnfeIpcxRequestRouterWizardPortOptions> of(portOptions));
        }

        public PbStringList getRoutingTargets() {
            return this.routingTargets;
        }

        public Builder setRoutingTargets(final PbStringList routingTargets) {
            PbArguments.checkNotNull(routingTargets, "routingTargets");
            this.routingTargets = routingTargets;
            return this;
        }

        public PbOptional<String> getHostname() {
            return this.hostname;
        }

        public Builder setHostname(final PbOptional<String> hostname) {
            PbArguments.checkNotNull(hostname, "hostname");
            this.hostname = hostname;
            return this;
        }

        public Builder setHostname(final String hostname) {
            return this.setHostname(PbOptional.<String> of(hostname));
        }

        public PbOptional<String> getRequestRouterName() {
            return this.requestRouterName;
        }

        public Builder setRequestRouterName(final PbOptional<String> requestRouterName) {
            PbArguments.checkNotNull(requestRouterName, "requestRouterName");
            this.requestRouterName = requestRouterName;
            return this;
        }

        public Builder setRequestRouterName(final String requestRouterName) {
            return this.setRequestRouterName(PbOptional.<String> of(requestRouterName));
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * build several option sets as it is changed.
         */
        public AnfeIpcxRequestRouterWizardOptions build() {
            return new AnfeIpcxRequestRouterWizardOptions(this);
        }

        /**
         * Builds a throwaway instance on each call, so storing a builder reflects its current
         * values.
         */
        public PbStore store(final PbStoreOptions options) {
            return this.build().store(options);
        }

        @Override
        public int hashCode() {
            // Builder hashing and equality go through freshly built instances, so two builders are
            // equal when they would build equal options; the hash changes whenever a setter
            // changes a field.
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
            // Compares by built values, not by builder identity or by the references the fields
            // hold.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Text form matches that of the options this builder would currently build.
            return this.build().toString();
        }

    }

}
