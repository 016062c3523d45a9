/*
 * Holds the immutable settings for a Microsoft Operator Connect node page: visibility, how the
 * node selection is auto-adjusted, the selection itself, and an optional node name and tenant id.
 * A nested Builder creates instances from defaults, from a copy, or from a key-value Store.
 * store() writes to the Store and Builder.restore() reads from it, both through the Values keys.
 * toNodeWizardOptions() passes selection, node name and tenant id to the node wizard's options
 * type. Equality and the cached hash cover all five fields.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class MsOperatorConnectNodePageOptions {

    /**
     * Store key for each persisted field. Both store() and Builder.restore() use these constants,
     * so a changed key string makes older Stores restore that field as its default.
     */
    private enum Values implements StoreField {

        VISIBLE("visible"),
        SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
        SELECTION("selection"),
        NODE_NAME("nodeName"),
        TENANT_ID("tenatId");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from a fresh builder: not visible, BASED_ON_NODE_EXISTENCE, CREATE_NEW, and no node
     * name or tenant id.
     */
    private final static MsOperatorConnectNodePageOptions DEFAULT_INSTANCE = new MsOperatorConnectNodePageOptions(Builder.newInstance());

    public static MsOperatorConnectNodePageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MsOperatorConnectNodePageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    private final boolean visible;
    private final MsOperatorConnectNodeSelectionAutoAdjustment selectionAutoAdjustment;
    private final MsOperatorConnectNodeSelection selection;
    private final Optional<CsObjectRecordName> nodeName;
    private final Optional<String> tenantId;

    /**
     * Lazily cached hashCode() result, with zero meaning not computed yet.
     */
    private int hash;

    private MsOperatorConnectNodePageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        this.visible = builder.visible;
        this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
        this.selection = builder.selection;
        this.nodeName = builder.nodeName;
        this.tenantId = builder.tenantId;
    }

    public boolean isVisible() {
        return visible;
    }

    public MsOperatorConnectNodeSelectionAutoAdjustment getSelectionAutoAdjustment() {
        return selectionAutoAdjustment;
    }

    public MsOperatorConnectNodeSelection getSelection() {
        return selection;
    }

    public Optional<CsObjectRecordName> getNodeName() {
        return nodeName;
    }

    public Optional<String> getTenantId() {
        return tenantId;
    }

    /**
     * The three non-optional fields are always written. Node name and tenant id are written only
     * when present, so an absent value leaves no key and restores as empty.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();

        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), selectionAutoAdjustment);
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        if (nodeName.isPresent()) {
            storeBuilder.setValue(Values.NODE_NAME.getAddress(), nodeName.get());
        }
        if (tenantId.isPresent()) {
            storeBuilder.setValue(Values.TENANT_ID.getAddress(), tenantId.get());
        }

        return storeBuilder.build();
    }

    /**
     * Visibility and the auto-adjustment mode stay on this side; only selection, node name and
     * tenant id are passed on.
     */
    public de.galberex.anfe.node_wizard.pages.MsOperatorConnectNodePageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.MsOperatorConnectNodePageOptions.Builder.newInstance()
                .setSelection(this.selection)
                .setNodeName(this.nodeName)
                .setTenantId(this.tenantId)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // A computed hash of exactly 0 cannot be told apart from "not cached" and is recomputed on
        // each call, which costs time but gives the same value.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + selectionAutoAdjustment.hashCode();
            result = prime * result + selection.hashCode();
            result = prime * result + nodeName.hashCode();
            result = prime * result + tenantId.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsOperatorConnectNodePageOptions)) {
            return false;
        }
        MsOperatorConnectNodePageOptions other = (MsOperatorConnectNodePageOptions) obj;
        // Takes the shortcut only when both hashes are cached. A mismatch proves inequality, while
        // a match still falls through to compare every field.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (this.visible != other.visible) {
            return false;
        }
        if (!this.selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
            return false;
        }
        if (!this.selection.equals(other.selection)) {
            return false;
        }
        if (!this.nodeName.equals(other.nodeName)) {
            return false;
        }
        if (!this.tenantId.equals(other.tenantId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the same keys and values that store() would persist.
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MsOperatorConnectNodePageOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the builder defaults and overwrites a field only when the Store has a value
         * that parses. For example, a stored selection "use_reference" matches USE_REFERENCE
         * case-insensitively, while an unrecognised string keeps CREATE_NEW. The tenant id is
         * taken as the raw string without parsing.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }

            Optional<MsOperatorConnectNodeSelectionAutoAdjustment> selectionAutoAdjustment = MsOperatorConnectNodeSelectionAutoAdjustment.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
            if (selectionAutoAdjustment.isPresent()) {
                builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
            }

            Optional<MsOperatorConnectNodeSelection> selection = MsOperatorConnectNodeSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }

            Optional<CsObjectRecordName> nodeName = CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
            if (nodeName.isPresent()) {
                builder.setNodeName(nodeName);
            }

            Optional<String> tenantId = store.getValue(Values.TENANT_ID.getAddress());
            if (tenantId.isPresent()) {
                builder.setTenantId(tenantId);
            }

            return builder;
        }

        /**
         * Mutable working copy. build() snapshots these values into a new immutable instance, so
         * later setter calls do not affect instances already built.
         */
        private boolean visible;
        private MsOperatorConnectNodeSelectionAutoAdjustment selectionAutoAdjustment;
        private MsOperatorConnectNodeSelection selection;
        private Optional<CsObjectRecordName> nodeName;
        private Optional<String> tenantId;

        /**
         * These defaults also define getDefaultInstance() and the value of any field missing from
         * a restored Store.
         */
        private Builder() {
            this.visible = false;
            this.selectionAutoAdjustment = MsOperatorConnectNodeSelectionAutoAdjustment.BASED_ON_NODE_EXISTENCE;
            this.selection = MsOperatorConnectNodeSelection.CREATE_NEW;
            this.nodeName = Optional.empty();
            this.tenantId = Optional.empty();
        }

        /**
         * Copies field values one by one. The Optionals are shared with the source rather than
         * re-wrapped.
         */
        private Builder(MsOperatorConnectNodePageOptions source) {
            Arguments.checkNotNull(source, "source");

            this.visible = source.visible;
            this.selectionAutoAdjustment = source.selectionAutoAdjustment;
            this.selection = source.selection;
            this.nodeName = source.nodeName;
            this.tenantId = source.tenantId;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public MsOperatorConnectNodeSelectionAutoAdjustment getSelectionAutoAdjustment() {
            return selectionAutoAdjustment;
        }

        /**
         * Null is rejected, because hashCode() and equals() on the built instance call methods on
         * this field.
         */
        public Builder setSelectionAutoAdjustment(MsOperatorConnectNodeSelectionAutoAdjustment selectionAutoAdjustment) {
            Arguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");
            this.selectionAutoAdjustment = selectionAutoAdjustment;
            return this;
        }

        public MsOperatorConnectNodeSelection getSelection() {
            return selection;
        }

        public Builder setSelection(MsOperatorConnectNodeSelection selection) {
            Arguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public Optional<CsObjectRecordName> getNodeName() {
            return nodeName;
        }

        /**
         * Takes an Optional so a restored or copied value can be passed straight through. A null
         * Optional is rejected; use Optional.empty() to clear.
         */
        public Builder setNodeName(Optional<CsObjectRecordName> nodeName) {
            Arguments.checkNotNull(nodeName, "nodeName");
            this.nodeName = nodeName;
            return this;
        }

        public Builder setNodeName(CsObjectRecordName nodeName) {
            return this.setNodeName(Optional.of(nodeName));
        }

        /**
         * Converts the raw text with CsObjectRecordName.newInstance before wrapping it, so
         * whatever that factory accepts or rejects applies here too.
         */
        public Builder setNodeName(String nodeName) {
            return this.setNodeName(CsObjectRecordName.newInstance(nodeName));
        }

        public Optional<String> getTenantId() {
            return tenantId;
        }

        /**
         * A null Optional is rejected; Optional.empty() clears the tenant id.
         */
        public Builder setTenantId(Optional<String> tenantId) {
            Arguments.checkNotNull(tenantId, "tenantId");
            this.tenantId = tenantId;
            return this;
        }

        public Builder setTenantId(String tenantId) {
            return this.setTenantId(Optional.of(tenantId));
        }

        public MsOperatorConnectNodePageOptions build() {
            return new MsOperatorConnectNodePageOptions(this);
        }

        public Store store() {
            return this.build().store();
        }

        /**
         * Builds a new instance per call, so the value tracks the current fields and changes after
         * any setter.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;

            // Builders compare equal exactly when the options they would build are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
