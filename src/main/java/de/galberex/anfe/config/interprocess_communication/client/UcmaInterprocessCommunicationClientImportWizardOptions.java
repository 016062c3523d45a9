/*
 * Holds the settings of an import wizard for an interprocess communication client: an access data
 * selection plus five optional parts (two sets of access data, network controller options, network
 * security profile options and client options). All fields are final and are set only through the
 * Builder, which starts from defaults, from an existing instance via newBuilder, or from a PbStore
 * via restore, and then hands its values to the private constructor in build. store writes the
 * value into a PbStore under the addresses listed in the Values and Stores enums, and
 * Builder.restore reads the same addresses back. equals, hashCode and toString all work on field
 * content.
 */
package de.galberex.anfe.config.interprocess_communication.client;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class UcmaInterprocessCommunicationClientImportWizardOptions {

    /**
     * Built from a fresh Builder, so it holds selection LOCALHOST and all five optional parts
     * empty; getDefaultInstance returns this one shared object on every call.
     */
    private static final UcmaInterprocessCommunicationClientImportWizardOptions DEFAULT_INSTANCE = new UcmaInterprocessCommunicationClientImportWizardOptions(Builder.newInstance());

    public static UcmaInterprocessCommunicationClientImportWizardOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads a value back from a store laid out as store writes it; any field missing from the
     * store keeps its Builder default.
     */
    public static UcmaInterprocessCommunicationClientImportWizardOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Never null: the Builder starts it at LOCALHOST and its setter rejects null, which hashCode,
     * equals and store rely on since they call into it directly.
     */
    private final AccessDataSelection selection;

    /**
     * Kept independently of selection; store, equals and hashCode treat it the same whichever
     * selection is set.
     */
    private final PbOptional<IpcAccessData> localAccessData;

    private final PbOptional<IpcAccessData> otherAccessData;

    private final PbOptional<NetworkControllerOptions> networkControllerOptions;

    private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;

    private final PbOptional<InterprocessCommunicationClientOptions> clientOptions;

    // Lazily computed hash code; 0 means not yet computed.
    private int hash;

    /**
     * Takes the builder's current references, so setters called on the builder afterwards replace
     * builder fields only and leave this instance unchanged.
     */
    private UcmaInterprocessCommunicationClientImportWizardOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.selection = builder.selection;

        this.localAccessData = builder.localAccessData;

        this.otherAccessData = builder.otherAccessData;

        this.networkControllerOptions = builder.networkControllerOptions;

        this.networkSecurityProfileOptions = builder.networkSecurityProfileOptions;

        this.clientOptions = builder.clientOptions;
    }

    public AccessDataSelection getSelection() {
        return this.selection;

    }

    public PbOptional<IpcAccessData> getLocalAccessData() {
        return this.localAccessData;

    }

    public PbOptional<IpcAccessData> getOtherAccessData() {
        return this.otherAccessData;

    }

    public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
        return this.networkControllerOptions;

    }

    public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
        return this.networkSecurityProfileOptions;

    }

    public PbOptional<InterprocessCommunicationClientOptions> getClientOptions() {
        return this.clientOptions;

    }

    /**
     * Writes selection unconditionally and each optional part only when present, so an absent part
     * leaves no entry and restore later sees it as missing. includeDefaults reaches only the
     * network controller, network security profile and client options, and includePrivateData only
     * the network security profile options; both access data stores come from their no-argument
     * store method.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);

        if (this.localAccessData.isPresent()) {
            storeBuilder.setStore(Stores.LOCAL_ACCESS_DATA.getAddress(), this.localAccessData.get().store());

        }

        if (this.otherAccessData.isPresent()) {
            storeBuilder.setStore(Stores.OTHER_ACCESS_DATA.getAddress(), this.otherAccessData.get().store());

        }

        if (this.networkControllerOptions.isPresent()) {
            storeBuilder.setStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(), this.networkControllerOptions.get().store(includeDefaults));

        }

        if (this.networkSecurityProfileOptions.isPresent()) {
            storeBuilder.setStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(), this.networkSecurityProfileOptions.get().store(includeDefaults, includePrivateData));

        }

        if (this.clientOptions.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_OPTIONS.getAddress(), this.clientOptions.get().store(includeDefaults));

        }

        return storeBuilder.build();
    }

    /**
     * Returns a Builder preloaded with this instance's fields, so a caller can change one field
     * and build a new value while this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A computed hash that happens to be 0 cannot be told apart from "not computed", so such a
        // value is recomputed on each call.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Starting at 1, each field's hash is added after multiplying the running result by
            // 31, so field order matters; for example field hashes 2 and 3 for the first two
            // fields give (31*1+2)*31+3 = 1026 before the remaining fields are folded in.
            result = prime * result + this.selection.hashCode();

            result = prime * result + this.localAccessData.hashCode();

            result = prime * result + this.otherAccessData.hashCode();

            result = prime * result + this.networkControllerOptions.hashCode();

            result = prime * result + this.networkSecurityProfileOptions.hashCode();

            result = prime * result + this.clientOptions.hashCode();

            this.hash = result;

        }

        return result;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;

        }

        if (!(object instanceof UcmaInterprocessCommunicationClientImportWizardOptions)) {
            return false;

        }

        final UcmaInterprocessCommunicationClientImportWizardOptions other = (UcmaInterprocessCommunicationClientImportWizardOptions) object;

        // Hashes are cached only after hashCode ran on each object; when both are known and differ
        // the objects cannot be equal, so the field comparison is skipped. A 0 on either side
        // means unknown and falls through to the full check.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;

        }

        // Fields are compared in the same order as in hashCode; for the optional parts, equality
        // depends on PbOptional.equals.
        if (!this.selection.equals(other.selection)) {
            return false;

        }

        if (!this.localAccessData.equals(other.localAccessData)) {
            return false;

        }

        if (!this.otherAccessData.equals(other.otherAccessData)) {
            return false;

        }

        if (!this.networkControllerOptions.equals(other.networkControllerOptions)) {
            return false;

        }

        if (!this.networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions)) {
            return false;

        }

        if (!this.clientOptions.equals(other.clientOptions)) {
            return false;

        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the store form with defaults and private data left out of the nested options that
        // accept those flags, so the text matches store(false, false).
        return store(false, false).toString();
    }

    /**
     * Mutable collector of field values with no synchronization; each setter returns this for
     * chaining, and the builder stays usable after build because build only reads its fields.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UcmaInterprocessCommunicationClientImportWizardOptions source) {
            return new Builder(source);
        }

        /**
         * Each field is looked up at its address and applied only when present; a selection value
         * that AccessDataSelection.fromString does not turn into a constant leaves LOCALHOST in
         * place. Nested parts are rebuilt by their own restore methods.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<AccessDataSelection> selection = AccessDataSelection.fromString(store.getValue(Values.SELECTION.getAddress()));

            if (selection.isPresent()) {
                builder.setSelection(selection.get());

            }

            // Both access data entries are restored with IpcAccessData.restore, matching the
            // no-argument store calls used when writing them.
            final PbOptional<PbStore> localAccessDataStore = store.getStore(Stores.LOCAL_ACCESS_DATA.getAddress());

            if (localAccessDataStore.isPresent()) {
                builder.setLocalAccessData(IpcAccessData.restore(localAccessDataStore.get()));

            }

            final PbOptional<PbStore> otherAccessDataStore = store.getStore(Stores.OTHER_ACCESS_DATA.getAddress());

            if (otherAccessDataStore.isPresent()) {
                builder.setOtherAccessData(IpcAccessData.restore(otherAccessDataStore.get()));

            }

            final PbOptional<PbStore> internetworkingOptionsStore = store.getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());

            if (internetworkingOptionsStore.isPresent()) {
                builder.setNetworkControllerOptions(NetworkControllerOptions.restore(internetworkingOptionsStore.get()));

            }

            final PbOptional<PbStore> networkSecurityProfileOptionsStore = store.getStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());

            if (networkSecurityProfileOptionsStore.isPresent()) {
                builder.setNetworkSecurityProfileOptions(NetworkSecurityProfileOptions.restore(networkSecurityProfileOptionsStore.get()));

            }

            final PbOptional<PbStore> clientOptionsStore = store.getStore(Stores.CLIENT_OPTIONS.getAddress());

            if (clientOptionsStore.isPresent()) {
                builder.setClientOptions(InterprocessCommunicationClientOptions.restore(clientOptionsStore.get()));

            }

            return builder;
        }

        /**
         * These starting values serve newInstance, and through it both the default instance and
         * restore for entries missing from the store.
         */
        private AccessDataSelection selection = AccessDataSelection.LOCALHOST;

        private PbOptional<IpcAccessData> localAccessData = PbOptional.empty();

        private PbOptional<IpcAccessData> otherAccessData = PbOptional.empty();

        private PbOptional<NetworkControllerOptions> networkControllerOptions = PbOptional.empty();

        private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions = PbOptional.empty();

        private PbOptional<InterprocessCommunicationClientOptions> clientOptions = PbOptional.empty();

        private Builder() {}

        /**
         * Takes the source's field references as they are; the source itself is not modified.
         */
        private Builder(final UcmaInterprocessCommunicationClientImportWizardOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.selection = source.selection;

            this.localAccessData = source.localAccessData;

            this.otherAccessData = source.otherAccessData;

            this.networkControllerOptions = source.networkControllerOptions;

            this.networkSecurityProfileOptions = source.networkSecurityProfileOptions;

            this.clientOptions = source.clientOptions;
        }

        public AccessDataSelection getSelection() {
            return this.selection;

        }

        /**
         * Rejecting null here keeps the built value's selection non-null.
         */
        public Builder setSelection(final AccessDataSelection selection) {
            PbArguments.checkNotNull(selection, "selection");

            this.selection = selection;

            return this;
        }

        public PbOptional<IpcAccessData> getLocalAccessData() {
            return this.localAccessData;

        }

        /**
         * Taking an optional lets a caller clear the part by passing an empty PbOptional; the
         * overload below wraps a plain value with PbOptional.of and delegates here.
         */
        public Builder setLocalAccessData(final PbOptional<IpcAccessData> localAccessData) {
            PbArguments.checkNotNull(localAccessData, "localAccessData");

            this.localAccessData = localAccessData;

            return this;
        }

        public Builder setLocalAccessData(final IpcAccessData localAccessData) {
            return setLocalAccessData(PbOptional.of(localAccessData));
        }

        public PbOptional<IpcAccessData> getOtherAccessData() {
            return this.otherAccessData;

        }

        public Builder setOtherAccessData(final PbOptional<IpcAccessData> otherAccessData) {
            PbArguments.checkNotNull(otherAccessData, "otherAccessData");

            this.otherAccessData = otherAccessData;

            return this;
        }

        public Builder setOtherAccessData(final IpcAccessData otherAccessData) {
            return setOtherAccessData(PbOptional.of(otherAccessData));
        }

        public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
            return this.networkControllerOptions;

        }

        public Builder setNetworkControllerOptions(final PbOptional<NetworkControllerOptions> networkControllerOptions) {
            PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");

            this.networkControllerOptions = networkControllerOptions;

            return this;
        }

        public Builder setNetworkControllerOptions(final NetworkControllerOptions networkControllerOptions) {
            return setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
        }

        public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
            return this.networkSecurityProfileOptions;

        }

        public Builder setNetworkSecurityProfileOptions(final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions) {
            PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");

            this.networkSecurityProfileOptions = networkSecurityProfileOptions;

            return this;
        }

        public Builder setNetworkSecurityProfileOptions(final NetworkSecurityProfileOptions networkSecurityProfileOptions) {
            return setNetworkSecurityProfileOptions(PbOptional.of(networkSecurityProfileOptions));
        }

        public PbOptional<InterprocessCommunicationClientOptions> getClientOptions() {
            return this.clientOptions;

        }

        public Builder setClientOptions(final PbOptional<InterprocessCommunicationClientOptions> clientOptions) {
            PbArguments.checkNotNull(clientOptions, "clientOptions");

            this.clientOptions = clientOptions;

            return this;
        }

        public Builder setClientOptions(final InterprocessCommunicationClientOptions clientOptions) {
            return setClientOptions(PbOptional.of(clientOptions));
        }

        /**
         * Each call creates a new instance from the current fields, so instances built before and
         * after a setter call differ accordingly.
         */
        public UcmaInterprocessCommunicationClientImportWizardOptions build() {
            return new UcmaInterprocessCommunicationClientImportWizardOptions(this);
        }

        /**
         * Goes through a temporary built instance, so the output is the same as calling build and
         * then store.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so no hash is cached here and the result
            // follows the current fields: it changes after any setter that changes content.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object object) {
            if (this == object) {
                return true;

            }

            if (!(object instanceof Builder)) {
                return false;

            }

            final Builder other = (Builder) object;
            // Two builders are equal when the values they would build now are equal, regardless of
            // how each builder was created.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Same text as the built instance would give, so it reflects the builder's current
            // fields.
            return build().toString();
        }
    }

    /**
     * Store addresses for plain values; SELECTION is the only entry and store writes it on every
     * call.
     */
    private enum Values implements de.galberex.pb.PbStoreField {

        SELECTION("selection");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address object is created once per constant when the enum class initializes, so
            // getAddress returns the same object each time.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Store addresses for nested stores, one per optional part; store writes an entry only when
     * that part is present, and Builder.restore reads from the same addresses.
     */
    private enum Stores implements de.galberex.pb.PbStoreField {

        LOCAL_ACCESS_DATA("localAccessData"),
        OTHER_ACCESS_DATA("otherAccessData"),
        NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),
        NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions"),
        CLIENT_OPTIONS("clientOptions");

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
}
