/*
 * Holds a set of network-controller choices as an immutable value and converts it to and from a
 * key-value Store: a selection, an optional stack name, and a comment, network filter and
 * query-domain-names flag for a newly created instance. A Builder collects the five settings with
 * defaults, build() freezes them, and newBuilder() or copyOf reopen an instance for changes.
 * store() writes the fields under the addresses of the two nested enums, and restore() reads them
 * back through the same Builder, keeping the builder defaults for entries that are missing or do
 * not convert. Equality, hashing and toString all derive from the field values.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;

public final class UcmaMediaNetworkControllerPageOptions {

    public String getNewInstanceComment() {
        return newInstanceComment;
    }

    /**
     * Addresses of the entries stored as single values; each constant turns its key string into a
     * StoreAddress once, when the enum is initialised, and store() and Builder.restore() must use
     * the same constant for a field to round-trip.
     */
    private static enum Values implements StoreField {

        SELECTION("selection"),
        STACK_NAME("stackName"),
        NEW_INSTANCE_COMMENT("newInstanceComment"),
        NEW_INSTANCE_QUERY_DOMAIN_NAMES("newInstanceQueryDomainNames"),
        ;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }

        private final StoreAddress address;
    }

    /**
     * Addresses of entries that hold a nested Store rather than a single value; the network filter
     * is written with setStore and read with getStore under this address.
     */
    private static enum Stores implements StoreField {

        NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter"),
        ;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }

        private final StoreAddress address;
    }

    public static UcmaMediaNetworkControllerPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UcmaMediaNetworkControllerPageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    /**
     * Derives the effective query-domain-names value used when none is set explicitly: it inverts
     * the DNS-options default for disabling the query, and if that option is itself left at its
     * default, inverts the InDnsOptions default instead. For example, if disabling resolves to
     * false, this returns true.
     */
    public static boolean getNewInstanceQueryDomainNamesDefault() {
        return !NetworkControllerOptions.getDnsOptionsDefault().getDisableQueryDomainNames().orDefault(InDnsOptions.getDisableQueryDomainNamesDefault());
    }
    
    /**
     * Takes the builder's current field values; the builder's setters reject null and its initial
     * values are non-null, so every field here is non-null, which hashCode, equals and store rely
     * on.
     */
    private UcmaMediaNetworkControllerPageOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.selection = builder.selection;
        this.stackName = builder.stackName;
        this.newInstanceComment = builder.newInstanceComment;
        this.newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
        this.newInstanceQueryDomainNames = builder.newInstanceQueryDomainNames;
    }

    public NetworkControllerSelection getSelection() {
        return this.selection;
    }

    public Optional<CsObjectRecordName> getStackName() {
        return this.stackName;
    }

    public Optional<NetworkFilter> getNewInstanceNetworkFilter() {
        return this.newInstanceNetworkFilter;
    }

    public Defaultable<Boolean> getNewInstanceQueryDomainNames() {
        return this.newInstanceQueryDomainNames;
    }

    /**
     * Writes the selection and comment every time, the stack name and network filter only when
     * present, and the query-domain-names flag only when it was set explicitly or includeDefaults
     * is true. In the latter case the flag is resolved first, so an unset flag is written as
     * getNewInstanceQueryDomainNamesDefault() and comes back from restore as an explicit value.
     */
    public Store store(final boolean includeDefaults) {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
        if (this.stackName.isPresent()) {
            storeBuilder.setValue(Values.STACK_NAME.getAddress(), this.stackName.get());
        }
        storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), this.newInstanceComment);
        if (this.newInstanceNetworkFilter.isPresent()) {
            // The filter serialises itself into its own nested Store, which NetworkFilter.restore
            // reads back in Builder.restore.
            storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(), this.newInstanceNetworkFilter.get().store());
        }
        if (!this.newInstanceQueryDomainNames.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress(), this.newInstanceQueryDomainNames.orDefault(getNewInstanceQueryDomainNamesDefault()));
        }

        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code; 0 means not yet computed. Caching holds because every field is final.
     */
    private int hash;

    @Override
    public int hashCode() {
        // If the computed result happens to be 0, it is recomputed on every call, but the returned
        // value stays the same.
        if (this.hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + this.selection.hashCode();
            result = prime * result + this.stackName.hashCode();
            result = prime * result + this.newInstanceComment.hashCode();
            result = prime * result + this.newInstanceNetworkFilter.hashCode();
            result = prime * result + this.newInstanceQueryDomainNames.hashCode();
            this.hash = result;
        }
        return this.hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UcmaMediaNetworkControllerPageOptions)) {
            return false;
        }
        final UcmaMediaNetworkControllerPageOptions other = (UcmaMediaNetworkControllerPageOptions) obj;
        // Two cached hashes that differ prove the objects differ, so the field comparisons are
        // skipped; a hash still at 0 on either side disables this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.selection.equals(other.selection)) {
            return false;
        }
        if (!this.stackName.equals(other.stackName)) {
            return false;
        }
        if (!this.newInstanceComment.equals(other.newInstanceComment)) {
            return false;
        }
        if (!this.newInstanceNetworkFilter.equals(other.newInstanceNetworkFilter)) {
            return false;
        }
        if (!this.newInstanceQueryDomainNames.equals(other.newInstanceQueryDomainNames)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the stored form without defaults, so the text shows only the always-written fields
        // and those that were set.
        return store(false).toString();
    }

    /**
     * Built from a fresh Builder: selection CREATE_NEW, no stack name, empty comment, no network
     * filter and the query-domain-names flag left at its default.
     */
    private static final UcmaMediaNetworkControllerPageOptions DEFAULT_INSTANCE = UcmaMediaNetworkControllerPageOptions.Builder.newInstance().build();

    private final NetworkControllerSelection selection;
    private final Optional<CsObjectRecordName> stackName;
    private final String newInstanceComment;
    private final Optional<NetworkFilter> newInstanceNetworkFilter;
    private final Defaultable<Boolean> newInstanceQueryDomainNames;

    /**
     * Mutable collector for the options; build() may be called any number of times, and each call
     * yields a new immutable instance from the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UcmaMediaNetworkControllerPageOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from builder defaults and overwrites only the entries that are present and
         * convert to a value, so a missing or unrecognised selection stays CREATE_NEW and a
         * missing comment stays empty.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final Optional<NetworkControllerSelection> selection = NetworkControllerSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            final Optional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
            if (stackName.isPresent()) {
                builder.setStackName(stackName);
            }
            final Optional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
            if (newInstanceComment.isPresent()) {
                builder.setNewInstanceComment(newInstanceComment.get());
            }
            final Optional<Store> newInstanceNetworkFilterStore = store.getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
            if (newInstanceNetworkFilterStore.isPresent()) {
                builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilterStore.get()));
            }
            // A stored flag is set through the Boolean overload, which wraps it with
            // Defaultable.of, so it counts as explicit even when it equals the computed default.
            final Optional<Boolean> newInstanceQueryDomainNames = store.getValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress());
            if (newInstanceQueryDomainNames.isPresent()) {
                builder.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames.get());
            }
            return builder;
        }

        public NetworkControllerSelection getSelection() {
            return this.selection;
        }

        public Builder setSelection(final NetworkControllerSelection selection) {
            Arguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public Optional<CsObjectRecordName> getStackName() {
            return this.stackName;
        }

        public Builder setStackName(final Optional<CsObjectRecordName> stackName) {
            Arguments.checkNotNull(stackName, "stackName");
            this.stackName = stackName;
            return this;
        }

        public Builder setStackName(final CsObjectRecordName stackName) {
            return setStackName(Optional.of(stackName));
        }

        /**
         * Converts the text with CsObjectRecordName.newInstance and then wraps it in a present
         * Optional.
         */
        public Builder setStackName(final String stackName) {
            return setStackName(CsObjectRecordName.newInstance(stackName));
        }

        public String getNewInstanceComment() {
            return this.newInstanceComment;
        }

        public Builder setNewInstanceComment(final String newInstanceComment) {
            Arguments.checkNotNull(newInstanceComment, "newInstanceComment");
            this.newInstanceComment = newInstanceComment;
            return this;
        }

        public Optional<NetworkFilter> getNewInstanceNetworkFilter() {
            return this.newInstanceNetworkFilter;
        }

        public Builder setNewInstanceNetworkFilter(final Optional<NetworkFilter> newInstanceNetworkFilter) {
            Arguments.checkNotNull(newInstanceNetworkFilter, "newInstanceNetworkFilter");
            this.newInstanceNetworkFilter = newInstanceNetworkFilter;
            return this;
        }

        public Builder setNewInstanceNetworkFilter(final NetworkFilter newInstanceNetworkFilter) {
            return setNewInstanceNetworkFilter(Optional.of(newInstanceNetworkFilter));
        }

        public Defaultable<Boolean> getNewInstanceQueryDomainNames() {
            return this.newInstanceQueryDomainNames;
        }

        public Builder setNewInstanceQueryDomainNames(final Defaultable<Boolean> newInstanceQueryDomainNames) {
            Arguments.checkNotNull(newInstanceQueryDomainNames, "newInstanceQueryDomainNames");
            this.newInstanceQueryDomainNames = newInstanceQueryDomainNames;
            return this;
        }

        /**
         * Defaultable.of marks the value as explicitly chosen, so store(false) will write it; pass
         * Defaultable.getDefault() to the other overload to return to the computed default.
         */
        public Builder setNewInstanceQueryDomainNames(final Boolean newInstanceQueryDomainNames) {
            return setNewInstanceQueryDomainNames(Defaultable.of(newInstanceQueryDomainNames));
        }
        
        public Builder setNewInstanceQueryDomainNames(final boolean newInstanceQueryDomainNames) {
            return setNewInstanceQueryDomainNames(Boolean.valueOf(newInstanceQueryDomainNames));
        }

        public UcmaMediaNetworkControllerPageOptions build() {
            return new UcmaMediaNetworkControllerPageOptions(this);
        }

        public Store store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a throwaway instance on each call so a builder hashes and compares exactly like
         * the options it would produce; the result changes whenever a setter is called.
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

        private Builder() {
        }

        /**
         * Starts from the source's field values so edits through newBuilder() begin from its
         * current state without altering the source, whose fields are final.
         */
        private Builder(final UcmaMediaNetworkControllerPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.selection = source.selection;
            this.stackName = source.stackName;
            this.newInstanceComment = source.newInstanceComment;
            this.newInstanceNetworkFilter = source.newInstanceNetworkFilter;
            this.newInstanceQueryDomainNames = source.newInstanceQueryDomainNames;
        }

        /**
         * These initial values define the default instance and are the fallback for every entry
         * restore() cannot read.
         */
        private NetworkControllerSelection selection = NetworkControllerSelection.CREATE_NEW;
        private Optional<CsObjectRecordName> stackName = Optional.empty();
        private String newInstanceComment = "";

        private Optional<NetworkFilter> newInstanceNetworkFilter = Optional.empty();
        private Defaultable<Boolean> newInstanceQueryDomainNames = Defaultable.getDefault();
    }
}
