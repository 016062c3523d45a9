/*
 * Holds an immutable set of settings for a network controller selection page: visibility, how the
 * selection and the comment for a new instance are chosen, an optional stack name, an optional
 * network filter and a defaultable flag for querying domain names. Instances come only from the
 * nested Builder, which starts from fixed defaults, copies an existing instance, or restores from
 * a PbStore. store() writes the fields back to a PbStore under the addresses in the Values and
 * Stores enums, and Builder.restore reads those same addresses, so both must change together when
 * a field is added. Equality, hashing and toString all derive from the field values.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;

public final class UcmaMediaNetworkControllerPageOptions {

    /**
     * Built from an untouched builder, so it carries the constructor defaults: visible, NONE,
     * CREATE_NEW, no stack name, AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT, an empty comment, no
     * filter, and the query flag left at default.
     */
    private static final UcmaMediaNetworkControllerPageOptions DEFAULT_INSTANCE = new UcmaMediaNetworkControllerPageOptions(Builder.newInstance());

    public static UcmaMediaNetworkControllerPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any key missing from the store keeps its builder default, so an empty store gives an
     * instance equal to the default instance.
     */
    public static UcmaMediaNetworkControllerPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of scalar entries written with setValue or setValueBool; the constructor rejects a
     * null key string before wrapping it.
     */
    private enum Values implements PbStoreField {
        VISIBLE("visible"),
        SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
        SELECTION("selection"),
        STACK_NAME("stackName"),
        NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT("newInstanceCommentAutoAdjustment"),
        NEW_INSTANCE_COMMENT("newInstanceComment"),
        NEW_INSTANCE_QUERY_DOMAIN_NAMES("newInstanceQueryDomainNames");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested stores, kept apart from Values because they are written with setStore
     * and read with getStore.
     */
    private enum Stores implements PbStoreField {
        NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Derives the effective default by negating the disable flag from the network controller's
     * default DNS options, falling back to the InDnsOptions default when that flag is itself at
     * default; for example, a disable flag resolving to false makes this return true.
     */
    public static boolean getNewInstanceQueryDomainNamesDefault() {
        return !NetworkControllerOptions.getDnsOptionsDefault().getDisableQueryDomainNames().orDefault(InDnsOptions.getDisableQueryDomainNamesDefault());
    }

    private final boolean visible;
    private final NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment;
    private final NetworkControllerSelection selection;
    private final PbOptional<CsObjectRecordName> stackName;
    private final NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment;
    private final String newInstanceComment;
    private final PbOptional<NetworkFilter> newInstanceNetworkFilter;
    private final PbDefaultable<Boolean> newInstanceQueryDomainNames;

    /**
     * Caches the computed hash, with 0 meaning not yet computed; fields never change after
     * construction, so the cached value stays valid.
     */
    private int hash;

    /**
     * Copies the builder's fields as they stand, so later changes to the builder do not affect
     * this instance.
     */
    private UcmaMediaNetworkControllerPageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.visible = builder.visible;
        this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
        this.selection = builder.selection;
        this.stackName = builder.stackName;
        this.newInstanceCommentAutoAdjustment = builder.newInstanceCommentAutoAdjustment;
        this.newInstanceComment = builder.newInstanceComment;
        this.newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
        this.newInstanceQueryDomainNames = builder.newInstanceQueryDomainNames;
    }

    public boolean isVisible() {
        return visible;
    }

    public NetworkControllerSelectionAutoAdjustment getSelectionAutoAdjustment() {
        return selectionAutoAdjustment;
    }

    public NetworkControllerSelection getSelection() {
        return selection;
    }

    public PbOptional<CsObjectRecordName> getStackName() {
        return stackName;
    }

    public NetworkControllerCommentAutoAdjustment getNewInstanceCommentAutoAdjustment() {
        return newInstanceCommentAutoAdjustment;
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
     * Five fields are always written; the stack name and the network filter are written only when
     * present, and the query flag only when set explicitly or when includeDefaults is true.
     */
    public PbStore store(final boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), selectionAutoAdjustment);
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        // An absent stack name leaves no key at all, which restore reads back as the empty
        // default.
        if (stackName.isPresent()) {
            storeBuilder.setValue(Values.STACK_NAME.getAddress(), stackName.get());
        }
        storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT.getAddress(), newInstanceCommentAutoAdjustment);
        storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), newInstanceComment);
        if (newInstanceNetworkFilter.isPresent()) {
            storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(), newInstanceNetworkFilter.get().store());
        }
        // With includeDefaults true and the flag at default, the derived default from
        // getNewInstanceQueryDomainNamesDefault is written as a concrete boolean. Restoring that
        // store then marks the flag as set explicitly, so the restored instance is not equal to
        // the one stored, even though the effective value is the same.
        if (!newInstanceQueryDomainNames.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress(), newInstanceQueryDomainNames.orDefault(getNewInstanceQueryDomainNamesDefault()));
        }

        return storeBuilder.build();
    }
    
    /**
     * Starts from a fresh builder and carries over only the selection, stack name, comment,
     * network filter and query flag; visible, selectionAutoAdjustment and
     * newInstanceCommentAutoAdjustment take the builder defaults (true, NONE,
     * AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT), whatever this instance holds.
     */
    public de.galberex.anfe.config.telephony.presets.UcmaMediaNetworkControllerPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.config.telephony.presets.UcmaMediaNetworkControllerPageOptions.Builder.newInstance().setSelection(selection).setStackName(stackName).setNewInstanceComment(newInstanceComment).setNewInstanceNetworkFilter(newInstanceNetworkFilter).setNewInstanceQueryDomainNames(newInstanceQueryDomainNames).build();
    }

    /**
     * Returns a builder preloaded with this instance's values, so a caller can change one field
     * and build a new instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local, so the rest of the method works on that one value.
        int result = hash;

        // The hash is computed on first use; if the computed hash itself comes out as 0, it is
        // recomputed on every call, which still yields the same value.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + selectionAutoAdjustment.hashCode();
            result = prime * result + selection.hashCode();
            result = prime * result + stackName.hashCode();
            result = prime * result + newInstanceCommentAutoAdjustment.hashCode();
            result = prime * result + newInstanceComment.hashCode();
            result = prime * result + newInstanceNetworkFilter.hashCode();
            result = prime * result + newInstanceQueryDomainNames.hashCode();

            // Stored only after the full value is computed, so other callers see either 0 or the
            // final hash.
            hash = result;
        }

        return result;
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

        // Only when both hashes are already cached and differ can the objects be declared unequal
        // early; an uncached side falls through to the field-by-field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (visible != other.visible) {
            return false;
        }
        if (!selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
            return false;
        }
        if (!selection.equals(other.selection)) {
            return false;
        }
        if (!stackName.equals(other.stackName)) {
            return false;
        }
        if (!newInstanceCommentAutoAdjustment.equals(other.newInstanceCommentAutoAdjustment)) {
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
        // Uses store(false), so a query flag left at default does not appear in the text, and two
        // instances with equal text can still differ in that flag.
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The new builder starts with the source's field references, so building it at once yields
         * an instance equal to the source.
         */
        public static Builder copyOf(final UcmaMediaNetworkControllerPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each field is set only when its entry exists and, for enum-like and name types, when
         * fromString yields a value; otherwise the builder default stays in place.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            // store wrote the enum through setValue, and fromString turns the string back; when
            // the optional it returns is empty, the default NONE is kept.
            PbOptional<NetworkControllerSelectionAutoAdjustment> selectionAutoAdjustment = NetworkControllerSelectionAutoAdjustment.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
            if (selectionAutoAdjustment.isPresent()) {
                builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
            }
            PbOptional<NetworkControllerSelection> selection = NetworkControllerSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            // The parsed optional is passed as a whole, which matches the present check, since
            // only a present name replaces the empty default.
            PbOptional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
            if (stackName.isPresent()) {
                builder.setStackName(stackName);
            }
            PbOptional<NetworkControllerCommentAutoAdjustment> newInstanceCommentAutoAdjustment = NetworkControllerCommentAutoAdjustment.fromString(store.getValue(Values.NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT.getAddress()));
            if (newInstanceCommentAutoAdjustment.isPresent()) {
                builder.setNewInstanceCommentAutoAdjustment(newInstanceCommentAutoAdjustment.get());
            }
            PbOptional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
            if (newInstanceComment.isPresent()) {
                builder.setNewInstanceComment(newInstanceComment.get());
            }
            // The nested store is restored through NetworkFilter.restore; without this entry the
            // filter stays empty.
            PbOptional<PbStore> newInstanceNetworkFilterStore = store.getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
            if (newInstanceNetworkFilterStore.isPresent()) {
                builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilterStore.get()));
            }
            // A present boolean becomes an explicit value, even if it equals the derived default.
            PbOptional<Boolean> newInstanceQueryDomainNames = store.getValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress());
            if (newInstanceQueryDomainNames.isPresent()) {
                builder.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames.get());
            }

            return builder;
        }

        private boolean visible;
        private NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment;
        private NetworkControllerSelection selection;
        private PbOptional<CsObjectRecordName> stackName;
        private NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment;
        private String newInstanceComment;
        private PbOptional<NetworkFilter> newInstanceNetworkFilter;
        private PbDefaultable<Boolean> newInstanceQueryDomainNames;

        /**
         * Fixes the defaults that DEFAULT_INSTANCE and restore rely on for every field not
         * otherwise set.
         */
        private Builder() {
            this.visible = true;
            this.selectionAutoAdjustment = NetworkControllerSelectionAutoAdjustment.NONE;
            this.selection = NetworkControllerSelection.CREATE_NEW;
            this.stackName = PbOptional.empty();
            this.newInstanceCommentAutoAdjustment = NetworkControllerCommentAutoAdjustment.AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT;
            this.newInstanceComment = "";
            this.newInstanceNetworkFilter = PbOptional.empty();
            // A default marker rather than a concrete boolean, so store(false) can leave the flag
            // out and the effective value is taken from getNewInstanceQueryDomainNamesDefault when
            // it is written.
            this.newInstanceQueryDomainNames = PbDefaultable.getDefault();
        }

        /**
         * Copies field by field; a source that is null is rejected rather than giving a builder
         * with null fields, which hashCode and equals would dereference.
         */
        private Builder(UcmaMediaNetworkControllerPageOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.visible = source.visible;
            this.selectionAutoAdjustment = source.selectionAutoAdjustment;
            this.selection = source.selection;
            this.stackName = source.stackName;
            this.newInstanceCommentAutoAdjustment = source.newInstanceCommentAutoAdjustment;
            this.newInstanceComment = source.newInstanceComment;
            this.newInstanceNetworkFilter = source.newInstanceNetworkFilter;
            this.newInstanceQueryDomainNames = source.newInstanceQueryDomainNames;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public NetworkControllerSelectionAutoAdjustment getSelectionAutoAdjustment() {
            return selectionAutoAdjustment;
        }

        public Builder setSelectionAutoAdjustment(final NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment) {
            PbArguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");

            this.selectionAutoAdjustment = selectionAutoAdjustment;
            return this;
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
         * Wraps a single name in a present optional and goes through the optional setter and its
         * null check.
         */
        public Builder setStackName(final CsObjectRecordName stackName) {
            return setStackName(PbOptional.of(stackName));
        }

        /**
         * Converts the text with CsObjectRecordName.newInstance before delegating, so any checks
         * in that factory apply here too.
         */
        public Builder setStackName(final String stackName) {
            return setStackName(CsObjectRecordName.newInstance(stackName));
        }

        public NetworkControllerCommentAutoAdjustment getNewInstanceCommentAutoAdjustment() {
            return newInstanceCommentAutoAdjustment;
        }

        public Builder setNewInstanceCommentAutoAdjustment(final NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment) {
            PbArguments.checkNotNull(newInstanceCommentAutoAdjustment, "newInstanceCommentAutoAdjustment");

            this.newInstanceCommentAutoAdjustment = newInstanceCommentAutoAdjustment;
            return this;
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
            return setNewInstanceNetworkFilter(PbOptional.of(newInstanceNetworkFilter));
        }

        public PbDefaultable<Boolean> getNewInstanceQueryDomainNames() {
            return newInstanceQueryDomainNames;
        }

        public Builder setNewInstanceQueryDomainNames(final PbDefaultable<Boolean> newInstanceQueryDomainNames) {
            PbArguments.checkNotNull(newInstanceQueryDomainNames, "newInstanceQueryDomainNames");

            this.newInstanceQueryDomainNames = newInstanceQueryDomainNames;
            return this;
        }

        /**
         * Wraps the boxed value as an explicit, non-default setting.
         */
        public Builder setNewInstanceQueryDomainNames(final Boolean newInstanceQueryDomainNames) {
            return setNewInstanceQueryDomainNames(PbDefaultable.of(newInstanceQueryDomainNames));
        }

        /**
         * Boxes the primitive and delegates, so all three setters end in the same null-checked
         * optional setter.
         */
        public Builder setNewInstanceQueryDomainNames(final boolean newInstanceQueryDomainNames) {
            return setNewInstanceQueryDomainNames(Boolean.valueOf(newInstanceQueryDomainNames));
        }

        /**
         * Each call creates a new instance; the builder can keep being changed and built again.
         */
        public UcmaMediaNetworkControllerPageOptions build() {
            return new UcmaMediaNetworkControllerPageOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Builds a temporary instance on every call, so a builder's hash follows its current
            // fields and is never cached.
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

            // Two builders are equal when the instances they would build are equal, which compares
            // current field values rather than builder identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
