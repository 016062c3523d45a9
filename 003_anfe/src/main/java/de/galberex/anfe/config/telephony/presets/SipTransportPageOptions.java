/*
 * Holds the settings for a SIP transport page: whether it is visible, whether a new transport is
 * created or a reference is used, whether it may be used by other nodes, and three optional
 * values. Instances are immutable and are made only through the nested Builder. A Builder starts
 * from defaults, from a copy of an existing instance, or from a PbStore read by restore. store
 * writes the fields to a PbStore under the addresses kept in the Values enum, so restore can read
 * them back, and toString prints that store. toNodeWizardOptions copies the settings into the node
 * wizard's own options type.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipTransportPageOptions {

    public static SipTransportPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from a fresh Builder, so it carries the Builder's field defaults: not visible,
     * CREATE_NEW, not usable by other nodes, and all three optionals empty.
     */
    private static final SipTransportPageOptions DEFAULT_INSTANCE = new SipTransportPageOptions(Builder.newInstance());

    /**
     * Entries that are missing or unreadable in the store fall back to the Builder defaults; see
     * Builder.restore for the per-field rules.
     */
    public static SipTransportPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final Boolean visible;
    private final SipTransportSelection selection;
    private final Boolean usableByOtherNodes;
    private final PbOptional<String> sharedSipTransportComment;
    private final PbOptional<CsObjectRecordName> sipTransportName;
    private final PbOptional<CsObjectRecordName> newInstanceSipTransportName;

    /**
     * Cached hashCode, where 0 means it has not been computed yet. All other fields are final, so
     * once a value is cached it stays valid for the life of the object.
     */
    private int hash;

    /**
     * Takes the builder's current values; later changes to the builder do not affect this
     * instance.
     */
    private SipTransportPageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.visible = builder.visible;
        this.selection = builder.selection;
        this.usableByOtherNodes = builder.usableByOtherNodes;
        this.sharedSipTransportComment = builder.sharedSipTransportComment;
        this.sipTransportName = builder.sipTransportName;
        this.newInstanceSipTransportName = builder.newInstanceSipTransportName;
    }

    public Boolean isVisible() {
        return this.visible;
    }

    public SipTransportSelection getSelection() {
        return this.selection;
    }

    /**
     * Unboxes the stored Boolean. It cannot be null because the builder keeps this flag as a
     * primitive boolean.
     */
    public boolean isUsableByOtherNodes() {
        return this.usableByOtherNodes;
    }

    public PbOptional<String> getSharedSipTransportComment() {
        return this.sharedSipTransportComment;
    }

    public PbOptional<CsObjectRecordName> getSipTransportName() {
        return this.sipTransportName;
    }

    public PbOptional<CsObjectRecordName> getNewInstanceSipTransportName() {
        return this.newInstanceSipTransportName;
    }

    /**
     * Visible, selection and the usage flag are always written. Each optional is written only when
     * present, so an absent value leaves no entry and restore reads it back as empty.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
        storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
        storeBuilder.setValueBool(Values.USABLE_BY_OTHER_NODES.getAddress(), this.usableByOtherNodes);
        if (this.sharedSipTransportComment.isPresent()) {
            storeBuilder.setValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress(), this.sharedSipTransportComment.get());
        }
        if (this.sipTransportName.isPresent()) {
            storeBuilder.setValue(Values.SIP_TRANSPORT_NAME.getAddress(), this.sipTransportName.get());
        }
        if (this.newInstanceSipTransportName.isPresent()) {
            storeBuilder.setValue(Values.NEW_INSTANCE_SIP_TRANSPORT_NAME.getAddress(), this.newInstanceSipTransportName.get());
        }

        return storeBuilder.build();
    }

    /**
     * Builds the wizard's options from the selection, the usage flag and the three optionals,
     * passing the optionals as they are.
     */
    public de.galberex.anfe.node_wizard.pages.SipTransportPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.SipTransportPageOptions.Builder
                .newInstance()
                .setSelection(this.selection)
                .setUsableByOtherNodes(this.usableByOtherNodes)
                .setSharedSipTransportComment(this.sharedSipTransportComment)
                .setSipTransportName(this.sipTransportName)
                .setNewInstanceSipTransportName(this.newInstanceSipTransportName)
                .build();
    }

    /**
     * Returns a Builder seeded with this instance's values, so a changed copy can be built without
     * touching this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed on the first call and cached in hash. If the computed value is itself 0, it
        // cannot be told apart from "not computed", so it is recomputed on every call and gives
        // the same result each time.
        int result = this.hash;
        if (result == 0) {
            result = 1;
            final int prime = 31;

            // Each step multiplies the running value by 31 and adds one field's hash. For example,
            // with a single field whose hash is h, the result would be 31 * 1 + h.
            result = prime * result + this.visible.hashCode();
            result = prime * result + this.selection.hashCode();
            result = prime * result + this.usableByOtherNodes.hashCode();
            result = prime * result + this.sharedSipTransportComment.hashCode();
            result = prime * result + this.sipTransportName.hashCode();
            result = prime * result + this.newInstanceSipTransportName.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipTransportPageOptions)) {
            return false;
        }
        final SipTransportPageOptions other = (SipTransportPageOptions) obj;
        // Short cut: when both hashes are already cached and differ, the objects cannot be equal,
        // so the field comparisons are skipped. An uncached hash of 0 gives no information and
        // falls through to the field checks.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (this.visible != other.visible) {
            return false;
        }
        if (!this.selection.equals(other.selection)) {
            return false;
        }
        if (this.usableByOtherNodes != other.usableByOtherNodes) {
            return false;
        }
        if (!this.sharedSipTransportComment.equals(other.sharedSipTransportComment)) {
            return false;
        }
        if (!this.sipTransportName.equals(other.sipTransportName)) {
            return false;
        }
        if (!this.newInstanceSipTransportName.equals(other.newInstanceSipTransportName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store form, so the text shows the stored keys, and optionals that are absent do
        // not appear.
        return this.store().toString();
    }

    /**
     * Mutable counterpart used to create and modify instances. Each setter rejects null through
     * PbArguments and returns this so calls can be chained.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipTransportPageOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overrides a field only when the store yields a present
         * value for it, so a partial store still gives a complete builder.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            // An empty result keeps the default of false.
            PbOptional<Boolean> visibleOpt = store.getValueBool(Values.VISIBLE.getAddress());
            if (visibleOpt.isPresent()) {
                builder.setVisible(visibleOpt.get());
            }

            // The text is matched case-insensitively by SipTransportSelection.fromString. An
            // absent entry, or text that matches no constant, keeps CREATE_NEW.
            PbOptional<SipTransportSelection> selectionOpt = SipTransportSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selectionOpt.isPresent()) {
                builder.setSelection(selectionOpt.get());
            }

            PbOptional<Boolean> usableByOtherNodesOpt = store.getValueBool(Values.USABLE_BY_OTHER_NODES.getAddress());
            if (usableByOtherNodesOpt.isPresent()) {
                builder.setUsableByOtherNodes(usableByOtherNodesOpt.get());
            }

            // The present optional is passed on as it is, rather than being unwrapped first.
            PbOptional<String> sharedSipTransportCommentOpt = store.getValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress());
            if (sharedSipTransportCommentOpt.isPresent()) {
                builder.setSharedSipTransportComment(sharedSipTransportCommentOpt);
            }

            // CsObjectRecordName.fromString receives the optional store value. When its result is
            // empty, the name stays empty.
            PbOptional<CsObjectRecordName> sipTransportNameOpt = CsObjectRecordName.fromString(store.getValue(Values.SIP_TRANSPORT_NAME.getAddress()));
            if (sipTransportNameOpt.isPresent()) {
                builder.setSipTransportName(sipTransportNameOpt);
            }

            PbOptional<CsObjectRecordName> newInstanceSipTransportNameOpt = CsObjectRecordName.fromString(store.getValue(Values.NEW_INSTANCE_SIP_TRANSPORT_NAME.getAddress()));
            if (newInstanceSipTransportNameOpt.isPresent()) {
                builder.setNewInstanceSipTransportName(newInstanceSipTransportNameOpt);
            }

            return builder;
        }

        /**
         * Defaults used by newInstance, and therefore by the default instance and by restore for
         * entries it cannot read.
         */
        private Boolean visible = false;
        private SipTransportSelection selection = SipTransportSelection.CREATE_NEW;
        private boolean usableByOtherNodes = false;
        private PbOptional<String> sharedSipTransportComment = PbOptional.empty();
        private PbOptional<CsObjectRecordName> sipTransportName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> newInstanceSipTransportName = PbOptional.empty();

        private Builder() {
            // Nothing to do
        }

        /**
         * Takes every field from the source, so calling build() with no further changes yields an
         * instance equal to the source.
         */
        private Builder(SipTransportPageOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.visible = source.visible;
            this.selection = source.selection;
            this.usableByOtherNodes = source.usableByOtherNodes;
            this.sharedSipTransportComment = source.sharedSipTransportComment;
            this.sipTransportName = source.sipTransportName;
            this.newInstanceSipTransportName = source.newInstanceSipTransportName;
        }

        public Boolean getVisible() {
            return this.visible;
        }

        public Builder setVisible(Boolean visible) {
            PbArguments.checkNotNull(visible, "visible");

            this.visible = visible;
            return this;
        }

        public SipTransportSelection getSelection() {
            return this.selection;
        }

        public Builder setSelection(SipTransportSelection selection) {
            PbArguments.checkNotNull(selection, "selection");

            this.selection = selection;
            return this;
        }

        public boolean isUsableByOtherNodes() {
            return this.usableByOtherNodes;
        }

        public Builder setUsableByOtherNodes(boolean usableByOtherNodes) {
            PbArguments.checkNotNull(usableByOtherNodes, "usableByOtherNodes");

            this.usableByOtherNodes = usableByOtherNodes;
            return this;
        }

        public PbOptional<String> getSharedSipTransportComment() {
            return this.sharedSipTransportComment;
        }

        public Builder setSharedSipTransportComment(PbOptional<String> sharedSipTransportComment) {
            PbArguments.checkNotNull(sharedSipTransportComment, "sharedSipTransportComment");

            this.sharedSipTransportComment = sharedSipTransportComment;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of. To clear the comment, pass
         * PbOptional.empty() to the other overload.
         */
        public Builder setSharedSipTransportComment(String sharedSipTransportComment) {
            return this.setSharedSipTransportComment(PbOptional.of(sharedSipTransportComment));
        }

        public PbOptional<CsObjectRecordName> getSipTransportName() {
            return this.sipTransportName;
        }

        public Builder setSipTransportName(PbOptional<CsObjectRecordName> sipTransportName) {
            PbArguments.checkNotNull(sipTransportName, "sipTransportName");

            this.sipTransportName = sipTransportName;
            return this;
        }

        /**
         * Convenience overload that wraps the name with PbOptional.of. Use the optional overload
         * with an empty value to clear it.
         */
        public Builder setSipTransportName(CsObjectRecordName sipTransportName) {
            return this.setSipTransportName(PbOptional.of(sipTransportName));
        }

        public PbOptional<CsObjectRecordName> getNewInstanceSipTransportName() {
            return this.newInstanceSipTransportName;
        }

        public Builder setNewInstanceSipTransportName(PbOptional<CsObjectRecordName> newInstanceSipTransportName) {
            PbArguments.checkNotNull(newInstanceSipTransportName, "newInstanceSipTransportName");

            this.newInstanceSipTransportName = newInstanceSipTransportName;
            return this;
        }

        /**
         * Convenience overload that wraps the name with PbOptional.of. Use the optional overload
         * with an empty value to clear it.
         */
        public Builder setNewInstanceSipTransportName(CsObjectRecordName newInstanceSipTransportName) {
            return this.setNewInstanceSipTransportName(PbOptional.of(newInstanceSipTransportName));
        }

        /**
         * Can be called repeatedly. Each call yields a new instance built from the builder's
         * current values.
         */
        public SipTransportPageOptions build() {
            return new SipTransportPageOptions(this);
        }

        /**
         * Builds a snapshot first, so the result reflects the builder's values at the time of the
         * call.
         */
        public PbStore store() {
            return this.build().store();
        }

        /**
         * Hash, equality and text delegate to a freshly built instance. Two builders are therefore
         * equal exactly when they would build equal instances, and each call creates a new
         * instance.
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
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    /**
     * Store key for each field. The key for USABLE_BY_OTHER_NODES is "usedByOtherNodes", which
     * differs from the field name, so store and restore agree only through this enum.
     */
    private enum Values implements PbStoreField {
        VISIBLE("visible"),
        SELECTION("selection"),
        USABLE_BY_OTHER_NODES("usedByOtherNodes"),
        SHARED_SIP_TRANSPORT_COMMENT("sharedSipTransportComment"),
        SIP_TRANSPORT_NAME("sipTransportName"),
        NEW_INSTANCE_SIP_TRANSPORT_NAME("newInstanceSipTransportName"),
        ;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // Each address is created once, when the enum is initialised, and is reused for every
            // store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
