/*
 * Holds the saved settings of a node-wizard page: a visibility flag, a node selection, how that
 * selection is auto-adjusted, and an optional node name and tenant id, as an immutable value built
 * only through the nested Builder. store() writes the flag, the selection and the adjustment
 * always and the two optionals only when present, each under a key from the private Values enum.
 * restore() reads each key back into a fresh Builder, keeping the Builder's default wherever a
 * value is missing or does not parse. hashCode caches its result in hash, and equals compares the
 * flag and the cached hashes before the object fields.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.MsOperatorConnectNodeSelection;
import de.galberex.anfe.config.telephony.presets.MsOperatorConnectNodeSelectionAutoAdjustment;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class MsOperatorConnectNodePageOptions {

    /**
     * Built from a fresh Builder: not visible, selection CREATE_NEW, adjustment
     * BASED_ON_NODE_EXISTENCE, no node name and no tenant id.
     */
    private static final MsOperatorConnectNodePageOptions DEFAULT_INSTANCE =
            new MsOperatorConnectNodePageOptions(Builder.newInstance());

    private final MsOperatorConnectNodeSelection selection;

    /**
     * How the selection is adjusted to the nodes that can be selected; by default to whether
     * such a node exists.
     */
    private final MsOperatorConnectNodeSelectionAutoAdjustment selectionAutoAdjustment;
    private final boolean visible;
    private final PbOptional<CsObjectRecordName> nodeName;
    private final PbOptional<String> tenantId;

    /**
     * Cached hash code; 0 means not yet computed, so a real hash of 0 is recomputed on every call.
     */
    private int hash;

    public static MsOperatorConnectNodePageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MsOperatorConnectNodePageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private MsOperatorConnectNodePageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.selection = builder.selection;
        this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
        this.visible = builder.visible;
        this.nodeName = builder.nodeName;
        this.tenantId = builder.tenantId;
    }

    public MsOperatorConnectNodeSelection getSelection() {
        return selection;
    }

    public MsOperatorConnectNodeSelectionAutoAdjustment getSelectionAutoAdjustment() {
        return selectionAutoAdjustment;
    }

    public PbOptional<CsObjectRecordName> getNodeName() {
        return nodeName;
    }

    public PbOptional<String> getTenantId() {
        return tenantId;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * The flag uses the boolean setter so that restore can read it with getValueBool; the
     * selection and adjustment are written every time, the optionals only when present.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), selectionAutoAdjustment);
        if (nodeName.isPresent()) {
            storeBuilder.setValue(Values.NODE_NAME.getAddress(), nodeName.get());
        }
        if (tenantId.isPresent()) {
            storeBuilder.setValue(Values.TENANT_ID.getAddress(), tenantId.get());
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
            // Folds the flag in first as 1231 for true and 1237 for false; for true the running
            // value is 31 * 1 + 1231 = 1262 before the selection is folded in.
            result = prime * result + (this.visible ? 1231 : 1237);
            result = prime * result + selection.hashCode();
            result = prime * result + selectionAutoAdjustment.hashCode();
            result = prime * result + nodeName.hashCode();
            result = prime * result + tenantId.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof MsOperatorConnectNodePageOptions)) {
            final MsOperatorConnectNodePageOptions other = (MsOperatorConnectNodePageOptions)obj;
            // The flag is compared first because a primitive check is cheaper than the hash and
            // object comparisons that follow.
            if (this.visible != other.visible) {
                return false;
            }
            // Rejects the pair early only if both hashes are cached and differ; otherwise every
            // field is compared in turn.
            if (hash != 0
                    && other.hash != 0
                    && hash != other.hash) {
                return false;
            }
            if (!selection.equals(other.selection)) {
                return false;
            }
            if (!selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
                return false;
            }
            if (!nodeName.equals(other.nodeName)) {
                return false;
            }
            if (!tenantId.equals(other.tenantId)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MsOperatorConnectNodePageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads fields in the order flag, selection, adjustment, node name, tenant id; each is set
         * only when its stored value is present and parses, so missing keys leave the defaults.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            {
                final PbOptional<MsOperatorConnectNodeSelection> selection =
                        MsOperatorConnectNodeSelection
                                .fromString(store.getValue(Values.SELECTION.getAddress()));
                if (selection.isPresent()) {
                    builder.setSelection(selection.get());
                }
            }
                // Same pattern as the selection: an unparsable or missing adjustment keeps
                // BASED_ON_NODE_EXISTENCE.
                final PbOptional<MsOperatorConnectNodeSelectionAutoAdjustment> selectionAutoAdjustment =
                        MsOperatorConnectNodeSelectionAutoAdjustment.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
                if (selectionAutoAdjustment.isPresent()) {
                    builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
                }
            {
                final PbOptional<CsObjectRecordName> nodeName =
                        CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
                if (nodeName.isPresent()) {
                    builder.setNodeName(nodeName);
                }
            }
            {
                // The tenant id is kept as the raw stored string, with no parsing step unlike the
                // other fields.
                final PbOptional<String> tenantId =
                        store.getValue(Values.TENANT_ID.getAddress());
                if (tenantId.isPresent()) {
                    builder.setTenantId(tenantId);
                }
            }
            return builder;
        }

        /**
         * Defaults used by newInstance, the default instance, and restore for anything not found
         * in the store.
         */
        private MsOperatorConnectNodeSelection selection = MsOperatorConnectNodeSelection.CREATE_NEW;
        private MsOperatorConnectNodeSelectionAutoAdjustment selectionAutoAdjustment = MsOperatorConnectNodeSelectionAutoAdjustment.BASED_ON_NODE_EXISTENCE;
        private boolean visible = false;
        private PbOptional<CsObjectRecordName> nodeName = PbOptional.empty();
        private PbOptional<String> tenantId = PbOptional.empty();

        private Builder() {
            super();
        }

        /**
         * Copies all five fields so that newBuilder starts from exactly the source instance's
         * state.
         */
        private Builder(final MsOperatorConnectNodePageOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.selection = source.selection;
            this.selectionAutoAdjustment = source.selectionAutoAdjustment;
            this.visible = source.visible;
            this.nodeName = source.nodeName;
            this.tenantId = source.tenantId;
        }

        public MsOperatorConnectNodeSelection getSelection() {
            return selection;
        }

        public Builder setSelection(MsOperatorConnectNodeSelection selection) {
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public MsOperatorConnectNodeSelectionAutoAdjustment getSelectionAutoAdjustment() {
            return selectionAutoAdjustment;
        }

        /**
         * Rejects null so that store(), hashCode and equals can dereference the adjustment
         * unchecked.
         */
        public Builder setSelectionAutoAdjustment(MsOperatorConnectNodeSelectionAutoAdjustment selectionAutoAdjustment) {
            PbArguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");
            this.selectionAutoAdjustment = selectionAutoAdjustment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getNodeName() {
            return nodeName;
        }

        /**
         * An empty optional clears the name; only a null reference is refused.
         */
        public Builder setNodeName(PbOptional<CsObjectRecordName> nodeName) {
            PbArguments.checkNotNull(nodeName, "nodeName");
            this.nodeName = nodeName;
            return this;
        }

        public Builder setNodeName(CsObjectRecordName nodeName) {
            return setNodeName(PbOptional.of(nodeName));
        }

        /**
         * Turns the string into a record name and then into a present optional via the overloads
         * above.
         */
        public Builder setNodeName(String nodeName) {
            return setNodeName(CsObjectRecordName.newInstance(nodeName));
        }

        public PbOptional<String> getTenantId() {
            return tenantId;
        }

        public Builder setTenantId(PbOptional<String> tenantId) {
            PbArguments.checkNotNull(tenantId, "tenantId");
            this.tenantId = tenantId;
            return this;
        }

        /**
         * Wraps the id as present and sends it through the optional overload's null check.
         */
        public Builder setTenantId(String tenantId) {
            return setTenantId(PbOptional.of(tenantId));
        }

        public boolean isVisible() {
            return this.visible;
        }

        /**
         * Takes a primitive, so unlike the other setters there is no null check.
         */
        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public MsOperatorConnectNodePageOptions build() {
            return new MsOperatorConnectNodePageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance per call, so the hash reflects the builder's current fields.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Store keys shared by store() and restore(); since both take each address from here, what
     * store() writes is read back from the same key.
     */
    private static enum Values implements PbStoreField {
        VISIBLE("visible"),
        SELECTION("selection"),
        SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
        NODE_NAME("nodeName"),
        TENANT_ID("tenatId");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
