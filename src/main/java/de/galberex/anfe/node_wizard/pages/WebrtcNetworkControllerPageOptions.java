/*
 * Holds the settings of the WebRTC network controller page as an immutable value: a
 * NetworkControllerSelection, an optional stack name, and a comment, network filter and
 * domain-name query flag kept in the fields prefixed newInstance. Values come only from the nested
 * Builder, whose initializer sets CREATE_NEW, an empty comment, empty optionals and a default
 * flag. store(includeDefaults) turns the value into a PbStore of plain values plus one sub-store
 * for the network filter. Builder.restore reads the same keys back and leaves the builder's
 * initial value wherever a key is missing. The query flag is the only field that tells an explicit
 * setting from the default, and the only one that includeDefaults affects.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;

public final class WebrtcNetworkControllerPageOptions {
    /**
     * Built once from a fresh builder, so it carries CREATE_NEW, no stack name, an empty comment,
     * no filter and the default query flag.
     */
    private static final WebrtcNetworkControllerPageOptions DEFAULT_INSTANCE =
            new WebrtcNetworkControllerPageOptions(Builder.newInstance());

    private final NetworkControllerSelection selection;
    private final PbOptional<CsObjectRecordName> stackName;
    private final String newInstanceComment;
    private final PbOptional<NetworkFilter> newInstanceNetworkFilter;
    /**
     * Tells "left at default" apart from an explicit true or false. The default value itself is
     * not held here; getNewInstanceQueryDomainNamesDefault computes it when needed.
     */
    private final PbDefaultable<Boolean> newInstanceQueryDomainNames;

    /**
     * Lazy hash cache, where 0 means not yet computed; equals compares it only when both sides
     * have filled it.
     */
    private int hash;

    /**
     * Keys for plain values in the store, each built from its string name.
     */
    private enum Values
            implements PbStoreField {

        VISIBLE("visible"),
        SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
        SELECTION("selection"),
        STACK_NAME("stackName"),
        NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT("newInstanceCommentAutoAdjustment"),
        NEW_INSTANCE_COMMENT("newInstanceComment"),
        NEW_INSTANCE_QUERY_DOMAIN_NAMES("newInstanceQueryDomainNames");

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
     * Key for the sub-store holding the serialized network filter.
     */
    private enum Stores
            implements PbStoreField {

        NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter");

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

    public static WebrtcNetworkControllerPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WebrtcNetworkControllerPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Querying is the inverse of the DNS "disable query domain names" option. The network
     * controller's DNS default is consulted first, and if it leaves that option unset, the
     * InDnsOptions default fills in. A disable setting that resolves to false gives true here, for
     * example. The result is recomputed on every call, not cached.
     */
    public static boolean getNewInstanceQueryDomainNamesDefault() {
        return !NetworkControllerOptions.getDnsOptionsDefault().getDisableQueryDomainNames()
                .orDefault(InDnsOptions.getDisableQueryDomainNamesDefault());
    }

    private WebrtcNetworkControllerPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.selection = builder.selection;
        this.stackName = builder.stackName;
        this.newInstanceComment = builder.newInstanceComment;
        this.newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
        this.newInstanceQueryDomainNames = builder.newInstanceQueryDomainNames;
    }

    public NetworkControllerSelection getSelection() {
        return selection;
    }

    public PbOptional<CsObjectRecordName> getStackName() {
        return stackName;
    }

    public String getNewInstanceComment() {
        return newInstanceComment;
    }

    public PbOptional<NetworkFilter> getNewInstanceNetworkFilter() {
        return newInstanceNetworkFilter;
    }

    public PbDefaultable<Boolean> getNewInstanceQueryDomainNames() {
        return newInstanceQueryDomainNames;
    }

    /**
     * The selection and the comment are always written, the comment even when empty. The stack
     * name and the network filter are written only when present, the filter as a nested store from
     * its own store().
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        if (stackName.isPresent()) {
            storeBuilder.setValue(Values.STACK_NAME.getAddress(), stackName.get());
        }
        storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), newInstanceComment);
        if (newInstanceNetworkFilter.isPresent()) {
            storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(),
                    newInstanceNetworkFilter.get().store());
        }
        // An explicit flag is always written, and a default one only when includeDefaults is true.
        // In that case the concrete value from getNewInstanceQueryDomainNamesDefault is written,
        // so the store no longer shows that the flag was at its default.
        if (!newInstanceQueryDomainNames.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress(),
                    newInstanceQueryDomainNames.orDefault(getNewInstanceQueryDomainNamesDefault()));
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
            // The five field hashes are folded with 31, starting from 1. With field hashes 1, 2,
            // 3, 4 and 5, the running result is 32, 994, 30817, 955331 and then 29615266; larger
            // values wrap around as Java int arithmetic does.
            result = prime * result + selection.hashCode();
            result = prime * result + stackName.hashCode();
            result = prime * result + newInstanceComment.hashCode();
            result = prime * result + newInstanceNetworkFilter.hashCode();
            result = prime * result + newInstanceQueryDomainNames.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebrtcNetworkControllerPageOptions)) {
            return false;
        }
        final WebrtcNetworkControllerPageOptions other = (WebrtcNetworkControllerPageOptions) obj;
        // Differing cached hashes prove inequality; if either hash is still 0, the five fields
        // decide.
        if ((hash != 0 && other.hash != 0) && hash != other.hash) {
            return false;
        }
        if (!selection.equals(other.selection)) {
            return false;
        }
        if (!stackName.equals(other.stackName)) {
            return false;
        }
        if (!newInstanceComment.equals(other.newInstanceComment)) {
            return false;
        }
        if (!newInstanceNetworkFilter.equals(other.newInstanceNetworkFilter)) {
            return false;
        }
        if (!newInstanceQueryDomainNames.equals(other.newInstanceQueryDomainNames)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // includeDefaults is false, so a default query flag does not appear in the text.
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final WebrtcNetworkControllerPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key on its own; a missing or unparsable key leaves the builder's initial
         * value for that field.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<NetworkControllerSelection> selection =
                    NetworkControllerSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            final PbOptional<CsObjectRecordName> stackName =
                    CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
            // The optional itself is passed on, which selects the PbOptional overload of
            // setStackName.
            if (stackName.isPresent()) {
                builder.setStackName(stackName);
            }
            final PbOptional<String> newInstanceComment =
                    store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
            if (newInstanceComment.isPresent()) {
                builder.setNewInstanceComment(newInstanceComment.get());
            }
            final PbOptional<PbStore> newInstanceNetworkFilter =
                    store.getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
            if (newInstanceNetworkFilter.isPresent()) {
                builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilter.get()));
            }
            // A stored flag goes through setNewInstanceQueryDomainNames(Boolean) and so through
            // PbDefaultable.of. A flag that store(true) wrote while it was at its default
            // therefore comes back as an explicit setting.
            final PbOptional<Boolean> newInstanceQueryDomainNames =
                    store.getValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress());
            if (newInstanceQueryDomainNames.isPresent()) {
                builder.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames.get());
            }
            return builder;
        }

        private NetworkControllerSelection selection;
        private PbOptional<CsObjectRecordName> stackName;
        private String newInstanceComment;
        private PbOptional<NetworkFilter> newInstanceNetworkFilter;
        private PbDefaultable<Boolean> newInstanceQueryDomainNames;

        {
            // Runs before either constructor body; the copy constructor then replaces all five
            // fields from the source.
            selection = NetworkControllerSelection.CREATE_NEW;
            stackName = PbOptional.<CsObjectRecordName>empty();
            newInstanceComment = "";
            newInstanceNetworkFilter = PbOptional.<NetworkFilter>empty();
            newInstanceQueryDomainNames = PbDefaultable.getDefault();
        }

        private Builder() {
            // Empty.
        }

        /**
         * Copies the five field references from the source as they are; null checks are not
         * repeated because the setters already applied them.
         */
        private Builder(final WebrtcNetworkControllerPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.selection = source.selection;
            this.stackName = source.stackName;
            this.newInstanceComment = source.newInstanceComment;
            this.newInstanceNetworkFilter = source.newInstanceNetworkFilter;
            this.newInstanceQueryDomainNames = source.newInstanceQueryDomainNames;
        }

        public NetworkControllerSelection getSelection() {
            return selection;
        }

        public Builder setSelection(final NetworkControllerSelection selection) {
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public PbOptional<CsObjectRecordName> getStackName() {
            return stackName;
        }

        public Builder setStackName(final PbOptional<CsObjectRecordName> stackName) {
            PbArguments.checkNotNull(stackName, "stackName");
            this.stackName = stackName;
            return this;
        }

        /**
         * The String overload goes through CsObjectRecordName.newInstance, this overload wraps the
         * record name with PbOptional.of, and the PbOptional setter does the null check.
         */
        public Builder setStackName(final CsObjectRecordName stackName) {
            return setStackName(PbOptional.<CsObjectRecordName>of(stackName));
        }

        public Builder setStackName(final String stackName) {
            return setStackName(CsObjectRecordName.newInstance(stackName));
        }

        public String getNewInstanceComment() {
            return newInstanceComment;
        }

        public Builder setNewInstanceComment(final String newInstanceComment) {
            PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
            this.newInstanceComment = newInstanceComment;
            return this;
        }

        public PbOptional<NetworkFilter> getNewInstanceNetworkFilter() {
            return newInstanceNetworkFilter;
        }

        public Builder setNewInstanceNetworkFilter(final PbOptional<NetworkFilter> newInstanceNetworkFilter) {
            PbArguments.checkNotNull(newInstanceNetworkFilter, "newInstanceNetworkFilter");
            this.newInstanceNetworkFilter = newInstanceNetworkFilter;
            return this;
        }

        public Builder setNewInstanceNetworkFilter(final NetworkFilter newInstanceNetworkFilter) {
            return setNewInstanceNetworkFilter(PbOptional.<NetworkFilter>of(newInstanceNetworkFilter));
        }

        public PbDefaultable<Boolean> getNewInstanceQueryDomainNames() {
            return newInstanceQueryDomainNames;
        }

        /**
         * Passing PbDefaultable.getDefault() returns the flag to the default state, so
         * store(false) omits it again.
         */
        public Builder setNewInstanceQueryDomainNames(final PbDefaultable<Boolean> newInstanceQueryDomainNames) {
            PbArguments.checkNotNull(newInstanceQueryDomainNames, "newInstanceQueryDomainNames");
            this.newInstanceQueryDomainNames = newInstanceQueryDomainNames;
            return this;
        }

        public Builder setNewInstanceQueryDomainNames(final Boolean newInstanceQueryDomainNames) {
            return setNewInstanceQueryDomainNames(PbDefaultable.<Boolean>of(newInstanceQueryDomainNames));
        }

        /**
         * The primitive overload boxes with Boolean.valueOf and ends in PbDefaultable.of, so any
         * value set this way counts as explicit, even one equal to the computed default.
         */
        public Builder setNewInstanceQueryDomainNames(final boolean newInstanceQueryDomainNames) {
            return setNewInstanceQueryDomainNames(Boolean.valueOf(newInstanceQueryDomainNames));
        }

        public WebrtcNetworkControllerPageOptions build() {
            return new WebrtcNetworkControllerPageOptions(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Builder hashing and equality build a fresh value on each call, so two builders are
            // equal when they would build equal options; nothing is cached here.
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
