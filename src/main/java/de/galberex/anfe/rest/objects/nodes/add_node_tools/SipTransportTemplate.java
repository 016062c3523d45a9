/*
 * Holds an immutable SIP transport template: a selection, a flag for use by other nodes, an
 * optional comment and an optional transport name. Instances are made only through the nested
 * Builder, either fresh with defaults, copied from a template, or restored from a PbStore. store
 * and restore round-trip through the addresses in the private Values enum. Equality is field by
 * field, helped by a lazily cached hash. The Builder's equals, hashCode and toString each build a
 * template and delegate to it.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.telephony.presets.SipTransportSelection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipTransportTemplate {

    public static SipTransportTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from a fresh builder, so it holds CREATE_NEW, false, and two empty optionals.
     */
    private static final SipTransportTemplate DEFAULT_INSTANCE = new SipTransportTemplate(Builder.newInstance());

    /**
     * Fields missing from the store or not parseable fall back to the builder defaults.
     */
    public static SipTransportTemplate restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final SipTransportSelection selection;
    private final Boolean usableByOtherNodes;
    private final PbOptional<String> sharedSipTransportComment;
    private final PbOptional<CsObjectRecordName> sipTransportName;
    /**
     * Cached hash, where 0 means it has not been computed yet.
     */
    private int hash;

    private SipTransportTemplate(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        selection = builder.selection;
        usableByOtherNodes = builder.usableByOtherNodes;
        sharedSipTransportComment = builder.sharedSipTransportComment;
        sipTransportName = builder.sipTransportName;
    }

    public SipTransportSelection getSelection() {
        return selection;
    }

    public boolean isUsableByOtherNodes() {
        return usableByOtherNodes;
    }

    public PbOptional<String> getSharedSipTransportComment() {
        return sharedSipTransportComment;
    }

    public PbOptional<CsObjectRecordName> getSipTransportName() {
        return sipTransportName;
    }

    /**
     * Selection and the flag are always written. The optional fields are written only when
     * present, so restore reads them back as empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        storeBuilder.setValueBool(Values.USABLE_BY_OTHER_NODES.getAddress(), usableByOtherNodes);
        if (sharedSipTransportComment.isPresent()) {
            storeBuilder.setValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress(), sharedSipTransportComment.get());
        }
        if (sipTransportName.isPresent()) {
            storeBuilder.setValue(Values.SIP_TRANSPORT_NAME.getAddress(), sipTransportName.get());
        }
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with all four current values. Changing it leaves this template
     * untouched, because build makes a new instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A combined value that happens to be 0 is never cached, so it is recomputed on every
        // call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + selection.hashCode();
            result = prime * result + usableByOtherNodes.hashCode();
            result = prime * result + sharedSipTransportComment.hashCode();
            result = prime * result + sipTransportName.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipTransportTemplate)) {
            return false;
        }
        final SipTransportTemplate other = (SipTransportTemplate) obj;
        // When both hashes are already cached and differ, the templates cannot be equal, so the
        // field checks are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!selection.equals(other.selection)) {
            return false;
        }
        if (usableByOtherNodes != other.usableByOtherNodes) {
            return false;
        }
        if (!sharedSipTransportComment.equals(other.sharedSipTransportComment)) {
            return false;
        }
        if (!sipTransportName.equals(other.sipTransportName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store form, so the text shows the same fields that store writes.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipTransportTemplate source) {
            return new Builder(source);
        }

        /**
         * Each field starts at its builder default and is overridden only when its address holds a
         * value that parses. For example, a store with only usedByOtherNodes set yields CREATE_NEW
         * with that flag.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<SipTransportSelection> selection =
                SipTransportSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            final PbOptional<Boolean> usableByOtherNodes =
                store.getValueBool(Values.USABLE_BY_OTHER_NODES.getAddress());
            if (usableByOtherNodes.isPresent()) {
                builder.setUsableByOtherNodes(usableByOtherNodes.get());
            }
            final PbOptional<String> sharedSipTransportComment =
                store.getValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress());
            // The comment optional is passed as a whole, so only a present value reaches the
            // builder.
            if (sharedSipTransportComment.isPresent()) {
                builder.setSharedSipTransportComment(sharedSipTransportComment);
            }
            final PbOptional<CsObjectRecordName> sipTransportName =
                CsObjectRecordName.fromString(store.getValue(Values.SIP_TRANSPORT_NAME.getAddress()));
            if (sipTransportName.isPresent()) {
                builder.setSipTransportName(sipTransportName);
            }
            return builder;
        }

        private SipTransportSelection selection;
        private boolean usableByOtherNodes;
        private PbOptional<String> sharedSipTransportComment;
        private PbOptional<CsObjectRecordName> sipTransportName;

        /**
         * These defaults define the default instance and fill any field that fromJson or restore
         * cannot find.
         */
        private Builder() {
            selection = SipTransportSelection.CREATE_NEW;
            usableByOtherNodes = false;
            sharedSipTransportComment = PbOptional.empty();
            sipTransportName = PbOptional.empty();
        }

        /**
         * The source's optional objects are reused as they are and not rebuilt.
         */
        private Builder(final SipTransportTemplate source) {
            PbArguments.checkNotNull(source, "source");
            selection = source.selection;
            usableByOtherNodes = source.usableByOtherNodes;
            sharedSipTransportComment = source.sharedSipTransportComment;
            sipTransportName = source.sipTransportName;
        }

        public SipTransportSelection getSelection() {
            return selection;
        }

        public Builder setSelection(final SipTransportSelection selection) {
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public boolean isUsableByOtherNodes() {
            return usableByOtherNodes;
        }

        public Builder setUsableByOtherNodes(final boolean usableByOtherNodes) {
            PbArguments.checkNotNull(usableByOtherNodes, "usableByOtherNodes");
            this.usableByOtherNodes = usableByOtherNodes;
            return this;
        }

        public PbOptional<String> getSharedSipTransportComment() {
            return sharedSipTransportComment;
        }

        /**
         * Rejects null, so "no comment" must be expressed as an empty PbOptional rather than null.
         */
        public Builder setSharedSipTransportComment(final PbOptional<String> sharedSipTransportComment) {
            PbArguments.checkNotNull(sharedSipTransportComment, "sharedSipTransportComment");
            this.sharedSipTransportComment = sharedSipTransportComment;
            return this;
        }

        /**
         * Wraps the plain string with PbOptional.of, giving a present comment.
         */
        public Builder setSharedSipTransportComment(final String sharedSipTransportComment) {
            return setSharedSipTransportComment(PbOptional.of(sharedSipTransportComment));
        }

        public PbOptional<CsObjectRecordName> getSipTransportName() {
            return sipTransportName;
        }

        public Builder setSipTransportName(final PbOptional<CsObjectRecordName> sipTransportName) {
            PbArguments.checkNotNull(sipTransportName, "sipTransportName");
            this.sipTransportName = sipTransportName;
            return this;
        }

        /**
         * Wraps the plain name with PbOptional.of, giving a present name.
         */
        public Builder setSipTransportName(final CsObjectRecordName sipTransportName) {
            return setSipTransportName(PbOptional.of(sipTransportName));
        }

        /**
         * Each call returns a new template taken from the builder's current values, so later
         * setter calls do not affect templates already built.
         */
        public SipTransportTemplate build() {
            return new SipTransportTemplate(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway template on every call, so builders with equal values hash the
            // same as the templates they would build.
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
            // Two builders are equal when the templates they would build are equal, whatever their
            // identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * These are the store addresses for each field. The flag is stored under "usedByOtherNodes"
     * and the name under "sipTransportName".
     */
    private enum Values implements PbStoreField {

        SELECTION("selection"),
        USABLE_BY_OTHER_NODES("usedByOtherNodes"),
        SHARED_SIP_TRANSPORT_COMMENT("sharedSipTransportComment"),
        SIP_TRANSPORT_NAME("sipTransportName"),;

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
}
