package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.interprocess_communication.client.UcmaInterprocessCommunicationClientImportWizardOptions;
import de.galberex.anfe.config.telephony.presets.UcmaServiceConnectionSelection;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable options for the UCMA service connection page. Instances are built only through Builder
 * and round-trip through a Store via store() and restore().
 */
public final class UcmaServiceConnectionPageOptions {
    /**
     * Built from a fresh Builder, so it holds ACCESS_DATA as the selection and no options.
     */
    private static final UcmaServiceConnectionPageOptions DEFAULT_INSTANCE =
            new UcmaServiceConnectionPageOptions(Builder.newInstance());

    private final UcmaServiceConnectionSelection selection;
    private final Optional<UcmaInterprocessCommunicationClientImportWizardOptions> options;

    /**
     * Caches hashCode(). A value of 0 means "not yet computed", so a true hash of 0 is recomputed
     * on every call. The field is not volatile, but a race only repeats the same computation.
     */
    private int hash;

    private enum Values
            implements StoreField {

        SELECTION("selection");

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

    private enum Stores
            implements StoreField {

        OPTIONS("options");

        private final StoreAddress address;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

    public static UcmaServiceConnectionPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys that are missing or unreadable in the store fall back to the Builder defaults. They do
     * not cause a failure.
     */
    public static UcmaServiceConnectionPageOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    private UcmaServiceConnectionPageOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        selection = builder.selection;
        options = builder.options;
    }

    public UcmaServiceConnectionSelection getSelection() {
        return selection;
    }

    public Optional<UcmaInterprocessCommunicationClientImportWizardOptions> getOptions() {
        return options;
    }

    /**
     * The flags are only passed on to the nested options. The selection is always written, and the
     * options store is written only when options are present.
     */
    public Store store(boolean includeDefaults, boolean includePrivateData) {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        if (options.isPresent()) {
            storeBuilder.setStore(Stores.OPTIONS.getAddress(), options.get().store(includeDefaults, includePrivateData));
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Lazy hash: 31 * (31 * 1 + selection) + options, computed once and then cached.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + selection.hashCode();
            result = prime * result + options.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UcmaServiceConnectionPageOptions)) {
            return false;
        }
        final UcmaServiceConnectionPageOptions other = (UcmaServiceConnectionPageOptions) obj;
        // Both hashes are already cached and they differ, so the objects cannot be equal. This
        // skips the field comparison. A hash that is not cached (0) never short-circuits.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!selection.equals(other.selection)) {
            return false;
        }
        if (!options.equals(other.options)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Both flags are false, so the text leaves out defaults and private data from the nested
        // options.
        return store(false, false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UcmaServiceConnectionPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reading is lenient. An unknown selection string, or one that is absent, keeps
         * ACCESS_DATA, and a missing options sub-store keeps the empty Optional.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final Optional<UcmaServiceConnectionSelection> selection =
                    UcmaServiceConnectionSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            final Optional<Store> uerOptions = store.getStore(Stores.OPTIONS.getAddress());
            if (uerOptions.isPresent()) {
                final UcmaInterprocessCommunicationClientImportWizardOptions userOptions =
                        UcmaInterprocessCommunicationClientImportWizardOptions.restore(uerOptions.get());
                builder.setOptions(userOptions);
            }
            return builder;
        }

        private UcmaServiceConnectionSelection selection;
        private Optional<UcmaInterprocessCommunicationClientImportWizardOptions> options;

        {
            selection = UcmaServiceConnectionSelection.ACCESS_DATA;
            options = Optional.<UcmaInterprocessCommunicationClientImportWizardOptions>empty();
        }

        private Builder() {
            // Empty.
        }

        /**
         * Takes field references from an immutable source. Later setters replace references and do
         * not change the source.
         */
        private Builder(final UcmaServiceConnectionPageOptions source) {
            Arguments.checkNotNull(source, "source");
            selection = source.selection;
            options = source.options;
        }

        public UcmaServiceConnectionSelection getSelection() {
            return selection;
        }

        public Builder setSelection(final UcmaServiceConnectionSelection selection) {
            Arguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public Optional<UcmaInterprocessCommunicationClientImportWizardOptions> getOptions() {
            return options;
        }

        public Builder setOptions(final Optional<UcmaInterprocessCommunicationClientImportWizardOptions> options) {
            Arguments.checkNotNull(options, "options");
            this.options = options;
            return this;
        }

        /**
         * Passes through Optional.of, so a null argument is not stored as present options.
         */
        public Builder setOptions(final UcmaInterprocessCommunicationClientImportWizardOptions options) {
            return setOptions(Optional.of(options));
        }

        public UcmaServiceConnectionPageOptions build() {
            return new UcmaServiceConnectionPageOptions(this);
        }

        public Store store(boolean includeDefaults, boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * Hashes and compares by building a snapshot. The result follows the builder's current
         * state, so keep a mutable builder out of hash-based collections.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
