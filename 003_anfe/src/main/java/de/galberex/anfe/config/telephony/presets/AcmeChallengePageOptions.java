/*
 * Holds the choices of the ACME challenge page as an immutable value: whether a challenge setup is
 * reused or created, an optional web server connector identifier, an optional interface filter, an
 * address version filter and an address filter. Instances come from the nested Builder, which can
 * start fresh with defaults, copy an instance, or be filled from a Store by restore. store() omits
 * empty optionals and an any-address filter. Builder.restore ignores parsed filters that mean any
 * interface, any version or any address, so those come back as the builder defaults.
 * toNodeWizardOptions passes everything except the selection on to the node wizard's page options.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.pb.PbIdentifier;

public class AcmeChallengePageOptions {
    private final AcmeChallengeSelection selection;
    private final Optional<PbIdentifier> webServerConnectorIdentifier;
    private final Optional<InInterfaceIdentifierFilter> interfaceFilter;
    private final InAddressVersionFilter addressVersionFilter;
    private final InAddressFilter addressFilter;
    /**
     * Cached hashCode result, where 0 means not computed yet. It is only meaningful because every
     * field is final.
     */
    private int hash; // Lazily initialized
    /**
     * Built once from a fresh Builder, so it carries the builder defaults: CREATE_NEW, no
     * connector, no interface filter, and the any-version and any-address filters.
     */
    private static final AcmeChallengePageOptions DEFAULT_INSTANCE = new AcmeChallengePageOptions(
            AcmeChallengePageOptions.Builder.newInstance());

    public static AcmeChallengePageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys that are absent or unparseable, and parsed filters that mean any, leave the builder
     * defaults in place. A null store is rejected in Builder.restore.
     */
    public static AcmeChallengePageOptions restore(Store store) {
        return AcmeChallengePageOptions.Builder.restore(store).build();
    }

    /**
     * Copies the builder's values. Setters reject null and all defaults are non-null, so every
     * field here is non-null, which hashCode and equals depend on.
     */
    private AcmeChallengePageOptions(AcmeChallengePageOptions.Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.selection = builder.selection;
        this.webServerConnectorIdentifier = builder.webServerConnectorIdentifier;
        this.interfaceFilter = builder.interfaceFilter;
        this.addressVersionFilter = builder.addressVersionFilter;
        this.addressFilter = builder.addressFilter;
    }

    public AcmeChallengeSelection getSelection() {
        return selection;
    }

    public Optional<PbIdentifier> getWebServerConnectorIdentifier() {
        return webServerConnectorIdentifier;
    }

    public Optional<InInterfaceIdentifierFilter> getInterfaceFilter() {
        return interfaceFilter;
    }

    public InAddressVersionFilter getAddressVersionFilter() {
        return addressVersionFilter;
    }

    public InAddressFilter getAddressFilter() {
        return addressFilter;
    }

    /**
     * Writes the Store that Builder.restore reads and toString prints. Only the selection and the
     * address version filter are always written.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
        // Empty optionals are left out, and restore keeps the empty default when nothing parses.
        if (this.webServerConnectorIdentifier.isPresent()) {
            storeBuilder.setValue(Values.WEB_SERVER_CONNECTOR_IDENTIFIER.getAddress(),
                    this.webServerConnectorIdentifier.get());
        }
        if (this.interfaceFilter.isPresent()) {
            storeBuilder.setValue(Values.INTERFACE_FILTER.getAddress(), interfaceFilter.get());
        }
        // Written through get() even when it is the any-version filter. restore reads it back but
        // ignores it in that case, leaving the builder's any-version default in place.
        storeBuilder.setValue(Values.ADDRESS_VERSION_FILTER.getAddress(), this.addressVersionFilter.get());
        // An any-address filter is not written. restore only replaces the any-address default with
        // a filter that is not any-address.
        if (!this.addressFilter.isAnyAddress()) {
            storeBuilder.setValue(Values.ADDRESS_FILTER.getAddress(), this.addressFilter.get());
        }
        return storeBuilder.build();
    }

    /**
     * Every field except selection is passed on, with the connector identifier and interface
     * filter still wrapped as Optionals.
     */
    public de.galberex.anfe.node_wizard.pages.AcmeChallengePageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.AcmeChallengePageOptions.Builder.newInstance()
                .setWebServerConnectorIdentifier(this.getWebServerConnectorIdentifier())
                .setInterfaceFilter(this.getInterfaceFilter())
                .setAddressVersionFilter(this.getAddressVersionFilter())
                .setAddressFilter(this.getAddressFilter())
                .build();
    }

    /**
     * Creates a builder initialized to the state of this instance.
     *
     * @return A new builder initialized with the state of this instance.
     */
    public AcmeChallengePageOptions.Builder newBuilder() {
        return AcmeChallengePageOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int h = hash;
        // Computed on first use over the five fields, in the same order equals checks them. With
        // field hashes 1, 2, 3, 4 and 5, the running value goes 32, 994, 30817, 955331 and ends at
        // 29615266.
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + this.selection.hashCode();
            h = prime * h + this.webServerConnectorIdentifier.hashCode();
            h = prime * h + this.interfaceFilter.hashCode();
            h = prime * h + this.addressVersionFilter.hashCode();
            h = prime * h + this.addressFilter.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AcmeChallengePageOptions)) {
            return false;
        }

        AcmeChallengePageOptions other = (AcmeChallengePageOptions) obj;

        // Rejects early only when both sides already hold a cached, differing hash. Otherwise the
        // field comparison decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!this.selection.equals(other.selection)) {
            return false;
        }

        if (!this.webServerConnectorIdentifier.equals(other.webServerConnectorIdentifier)) {
            return false;
        }

        if (!this.interfaceFilter.equals(other.interfaceFilter)) {
            return false;
        }

        if (!this.addressVersionFilter.equals(other.addressVersionFilter)) {
            return false;
        }

        if (!this.addressFilter.equals(other.addressFilter)) {
            return false;
        }
        // Reached only when all five fields match, the same fields that feed hashCode.
        return true;
    }

    @Override
    public String toString() {
        // Uses the Store form, so empty optionals and an any-address filter do not show up in the
        // text.
        return this.store().toString();
    }

    public static final class Builder {
        /**
         * Unlike the account page, this builder defaults to creating a new setup. Both filters
         * start as their any-version and any-address instances.
         */
        private AcmeChallengeSelection selection = AcmeChallengeSelection.CREATE_NEW;
        private Optional<PbIdentifier> webServerConnectorIdentifier = Optional.empty();
        private Optional<InInterfaceIdentifierFilter> interfaceFilter = Optional.empty();
        private InAddressVersionFilter addressVersionFilter = InAddressVersionFilter.getAnyVersionInstance();
        private InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AcmeChallengePageOptions source) {
            return new Builder(source);
        }

        /**
         * Each field falls back to its default when its key is missing or does not parse. The
         * three filters are parsed directly rather than as Optionals, and are kept only when they
         * are not the "any" form.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            Optional<AcmeChallengeSelection> selection = AcmeChallengeSelection.fromString(
                    store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            Optional<PbIdentifier> webServerConnectorIdentifier = PbIdentifier.fromString(
                    store.getValue(Values.WEB_SERVER_CONNECTOR_IDENTIFIER.getAddress()));
            if (webServerConnectorIdentifier.isPresent()) {
                builder.setWebServerConnectorIdentifier(webServerConnectorIdentifier.get());
            }

            // Set only when the parsed filter is not the any-interface filter. A present
            // any-interface filter written by store() therefore comes back as an empty Optional.
            InInterfaceIdentifierFilter interfaceFilter = InInterfaceIdentifierFilter.fromString(
                    store.getValue(Values.INTERFACE_FILTER.getAddress()));
            if (!interfaceFilter.isAnyInterface()) {
                builder.setInterfaceFilter(interfaceFilter);
            }

            InAddressVersionFilter addressVersionFilter = InAddressVersionFilter.fromString(
                    store.getValue(Values.ADDRESS_VERSION_FILTER.getAddress()));
            // A parsed any-version filter is not set, which keeps the builder's default
            // any-version instance.
            if (!addressVersionFilter.isAnyAddressVersion()) {
                builder.setAddressVersionFilter(addressVersionFilter);
            }

            InAddressFilter addressFilter = InAddressFilter.fromString(
                    store.getValue(Values.ADDRESS_FILTER.getAddress()));
            // Only a filter that is not any-address replaces the default any-address instance.
            if (!addressFilter.isAnyAddress()) {
                builder.setAddressFilter(addressFilter);
            }
            return builder;
        }

        private Builder() {
        }

        /**
         * Takes over the source's field references directly, so the new builder starts equal to
         * the source.
         */
        private Builder(AcmeChallengePageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.selection = source.selection;
            this.webServerConnectorIdentifier = source.webServerConnectorIdentifier;
            this.interfaceFilter = source.interfaceFilter;
            this.addressVersionFilter = source.addressVersionFilter;
            this.addressFilter = source.addressFilter;
        }

        public AcmeChallengeSelection getSelection() {
            return this.selection;
        }

        public AcmeChallengePageOptions.Builder setSelection(
                AcmeChallengeSelection selection) {
            Arguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public Optional<PbIdentifier> getWebServerConnectorIdentifier() {
            return this.webServerConnectorIdentifier;
        }

        public AcmeChallengePageOptions.Builder setWebServerConnectorIdentifier(
                Optional<PbIdentifier> webServerConnectorIdentifier) {
            Arguments.checkNotNull(webServerConnectorIdentifier, "webServerConnectorIdentifier");
            this.webServerConnectorIdentifier = webServerConnectorIdentifier;
            return this;
        }

        public AcmeChallengePageOptions.Builder setWebServerConnectorIdentifier(
                PbIdentifier webServerConnectorIdentifier) {
            // Convenience overload that wraps the identifier with Optional.of and delegates to the
            // Optional setter.
            return setWebServerConnectorIdentifier(Optional.of(webServerConnectorIdentifier));
        }

        public Optional<InInterfaceIdentifierFilter> getInterfaceFilter() {
            return this.interfaceFilter;
        }

        public AcmeChallengePageOptions.Builder setInterfaceFilter(
                Optional<InInterfaceIdentifierFilter> interfaceFilter) {
            Arguments.checkNotNull(interfaceFilter, "interfaceFilter");
            this.interfaceFilter = interfaceFilter;
            return this;
        }

        public AcmeChallengePageOptions.Builder setInterfaceFilter(
                InInterfaceIdentifierFilter interfaceFilter) {
            // Wraps the filter with Optional.of and delegates. To clear the filter, pass
            // Optional.empty() to the other overload.
            return setInterfaceFilter(Optional.of(interfaceFilter));
        }

        public InAddressVersionFilter getAddressVersionFilter() {
            return this.addressVersionFilter;
        }

        public AcmeChallengePageOptions.Builder setAddressVersionFilter(
                InAddressVersionFilter addressVersionFilter) {
            Arguments.checkNotNull(addressVersionFilter, "addressVersionFilter");
            this.addressVersionFilter = addressVersionFilter;
            return this;
        }

        public InAddressFilter getAddressFilter() {
            return this.addressFilter;
        }

        public AcmeChallengePageOptions.Builder setAddressFilter(
                InAddressFilter addressFilter) {
            Arguments.checkNotNull(addressFilter, "addressFilter");
            this.addressFilter = addressFilter;
            return this;
        }

        /**
         * Each call yields a new instance holding the builder's current references. Later setter
         * calls replace builder fields only, so they do not alter instances already built.
         */
        public AcmeChallengePageOptions build() {
            return new AcmeChallengePageOptions(this);
        }

        public Store store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on every call, so nothing is cached and the value follows
            // every setter change.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof AcmeChallengePageOptions.Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            // Compares the values the two builders would build, field by field.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Enum of nominal value address fields provided by this instance.
     */
    private enum Values implements StoreField {
        /**
         * Each constant's string becomes the Store address for one field, shared by store() and
         * restore. If a string is changed, values stored under the old name are no longer found.
         */
        SELECTION("selection"),
        WEB_SERVER_CONNECTOR_IDENTIFIER("webServerConnectorIdentifier"),
        INTERFACE_FILTER("interfaceFilter"),
        ADDRESS_VERSION_FILTER("addressVersionFilter"),
        ADDRESS_FILTER("addressFilter");

        private final StoreAddress address;

        Values(String address) {
            Arguments.checkNotNull(address, "address");
            // Creates the address once, at enum initialization, for reuse by every store and
            // restore call.
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }
    }
}
