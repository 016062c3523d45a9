/*
 * Holds the choice made on the UCMA service connection page as an immutable value: a selection
 * plus an optional nested UcmaInterprocessCommunicationClientImportWizardOptions. The nested
 * Builder starts with ACCESS_DATA and no nested options, copyOf seeds it from an existing value,
 * and restore fills it from a PbStore. store() writes the selection as a plain value and the
 * nested options, when present, as a sub-store, passing both of its flags down to the nested
 * options. toString uses that same form with both flags false.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.interprocess_communication.client.UcmaInterprocessCommunicationClientImportWizardOptions;
import de.galberex.anfe.config.telephony.presets.UcmaServiceConnectionSelection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UcmaServiceConnectionPageOptions {
    /**
     * Created once at class initialisation from a fresh builder, so it holds ACCESS_DATA and empty
     * options.
     */
    private static final UcmaServiceConnectionPageOptions DEFAULT_INSTANCE =
            new UcmaServiceConnectionPageOptions(Builder.newInstance());

    private final UcmaServiceConnectionSelection selection;
    private final PbOptional<UcmaInterprocessCommunicationClientImportWizardOptions> options;

    /**
     * Filled lazily by hashCode, where 0 means not computed yet, which also makes a genuine hash
     * of 0 be recomputed on each call.
     */
    private int hash;

    /**
     * Key for the plain selection value in the store.
     */
    private enum Values
            implements PbStoreField {

        SELECTION("selection");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Key for the nested sub-store that holds the serialized import wizard options.
     */
    private enum Stores
            implements PbStoreField {

        OPTIONS("options");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    public static UcmaServiceConnectionPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UcmaServiceConnectionPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private UcmaServiceConnectionPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        selection = builder.selection;
        options = builder.options;
    }

    public UcmaServiceConnectionSelection getSelection() {
        return selection;
    }

    public PbOptional<UcmaInterprocessCommunicationClientImportWizardOptions> getOptions() {
        return options;
    }

    /**
     * The selection is always written, whatever the flags. includeDefaults and includePrivateData
     * only reach the nested options' own store call, so what they filter is decided by that class.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        // Absent options write no sub-store at all, and restore reads that back as empty options.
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
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Same 31-based scheme as the other page options: 961 + 31 * selection hash + options
            // hash, cached in hash.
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
        // Cached hashes can only prove inequality; when either side has not yet computed its hash,
        // the fields decide.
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
        // Both flags are false, so the text leaves out whatever the nested options withhold when
        // defaults and private data are not requested.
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
         * Each part is optional in the store. A selection that is missing or rejected by
         * fromString keeps ACCESS_DATA, and a missing options sub-store keeps the options empty.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<UcmaServiceConnectionSelection> selection =
                    UcmaServiceConnectionSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            // uerOptions is the raw sub-store; the options class's own restore turns it into an
            // options object.
            final PbOptional<PbStore> uerOptions = store.getStore(Stores.OPTIONS.getAddress());
            if (uerOptions.isPresent()) {
                final UcmaInterprocessCommunicationClientImportWizardOptions userOptions =
                        UcmaInterprocessCommunicationClientImportWizardOptions.restore(uerOptions.get());
                builder.setOptions(userOptions);
            }
            return builder;
        }

        private UcmaServiceConnectionSelection selection;
        private PbOptional<UcmaInterprocessCommunicationClientImportWizardOptions> options;

        {
            // Defaults are applied before either constructor body runs, and the copy constructor
            // then overwrites them.
            selection = UcmaServiceConnectionSelection.ACCESS_DATA;
            options = PbOptional.<UcmaInterprocessCommunicationClientImportWizardOptions>empty();
        }

        private Builder() {
            // Empty.
        }

        private Builder(final UcmaServiceConnectionPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            selection = source.selection;
            options = source.options;
        }

        public UcmaServiceConnectionSelection getSelection() {
            return selection;
        }

        public Builder setSelection(final UcmaServiceConnectionSelection selection) {
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public PbOptional<UcmaInterprocessCommunicationClientImportWizardOptions> getOptions() {
            return options;
        }

        /**
         * Accepts an empty PbOptional to clear the nested options; only the PbOptional itself must
         * be non-null.
         */
        public Builder setOptions(final PbOptional<UcmaInterprocessCommunicationClientImportWizardOptions> options) {
            PbArguments.checkNotNull(options, "options");
            this.options = options;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of; restore uses this one.
         */
        public Builder setOptions(final UcmaInterprocessCommunicationClientImportWizardOptions options) {
            return setOptions(PbOptional.of(options));
        }

        public UcmaServiceConnectionPageOptions build() {
            return new UcmaServiceConnectionPageOptions(this);
        }

        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            // Builds a new value on every call, so builder hashing and equality follow the built
            // options and nothing is cached.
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
