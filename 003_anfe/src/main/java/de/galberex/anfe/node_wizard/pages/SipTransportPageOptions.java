/*
 * Holds the fixed choices of the SIP transport wizard page and converts them to and from a
 * PbStore. The nested Builder collects the values and build() freezes them. store() writes them
 * under the keys listed in Values, and restore() reads them back, starting from the Builder
 * defaults and overwriting only the entries the store yields. Instances compare by field values,
 * and the hash is computed on first use and cached. Builder equality, hashing and text all go
 * through a freshly built instance.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.SipTransportSelection;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipTransportPageOptions {

    /**
     * Built from an untouched Builder, so it carries CREATE_NEW, false for usableByOtherNodes and
     * three empty optionals. Every caller of getDefaultInstance gets this one object, which has no
     * setters.
     */
    private static final SipTransportPageOptions DEFAULT_INSTANCE =
            new SipTransportPageOptions(Builder.newInstance());


    public static SipTransportPageOptions getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so any entry the store does not yield keeps its Builder
     * default instead of causing a failure.
     */
    public static SipTransportPageOptions restore(PbStore store) {

        return Builder
                .restore(store)
                .build();
    }

    // ---------------- Fields ----------------------------------------------------------------------------

    private final SipTransportSelection                  selection;
    /**
     * Boxed copy of the builder's primitive flag. isUsableByOtherNodes unboxes it, and hashCode
     * calls its hashCode.
     */
    private final Boolean                                usableByOtherNodes;
    /**
     * The three optionals are never null here: the Builder starts them as empty, and every Builder
     * setter that assigns them rejects a null argument.
     */
    private final PbOptional<String>                     sharedSipTransportComment;
    private final PbOptional<CsObjectRecordName>         sipTransportName;
    private final PbOptional<CsObjectRecordName>         newInstanceSipTransportName;


    /**
     * Cached hashCode result, where zero means not yet computed. A field set whose hash really is
     * zero is therefore recomputed on every call. The computation is deterministic, so threads
     * that race to fill the cache store the same value.
     */
    private int hash;

    // ---------------- Constructors ----------------------------------------------------------------------

    private SipTransportPageOptions(Builder builder) {

        // Only builder itself is checked. The field values were already guarded by the Builder,
        // whose setters reject a null selection and null optionals.
        PbArguments.checkNotNull(builder, "builder");
        selection                   = builder.selection;
        usableByOtherNodes          = builder.usableByOtherNodes;
        sharedSipTransportComment   = builder.sharedSipTransportComment;
        sipTransportName            = builder.sipTransportName;
        newInstanceSipTransportName = builder.newInstanceSipTransportName;
    }

    // ---------------- Methods ---------------------------------------------------------------------------

    public SipTransportSelection                 getSelection() {
        return selection;
    }

    public boolean                               isUsableByOtherNodes() {
        return usableByOtherNodes;
    }

    public PbOptional<String>                    getSharedSipTransportComment() {
        return sharedSipTransportComment;
    }

    public PbOptional<CsObjectRecordName>        getSipTransportName() {
        return sipTransportName;
    }

    public PbOptional<CsObjectRecordName>        getNewInstanceSipTransportName() {
        return newInstanceSipTransportName;
    }

    /**
     * Writes the selection and the flag every time, but each optional only when it is present. An
     * absent optional leaves no entry, and restore then returns it as empty, so the round trip
     * keeps the absent state.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore
                .Builder
                .newInstance();

        // selection

        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);

        // usedByOtherNodes
        storeBuilder.setValueBool(Values.USABLE_BY_OTHER_NODES.getAddress(), usableByOtherNodes);


        // sharedSipTransportComment
        if(sharedSipTransportComment.isPresent()) {
            // Only the unwrapped value is stored, under the address that Values assigns to this
            // field.
            storeBuilder.setValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress(), sharedSipTransportComment.get());
        }


        // sipTransportName
        if(sipTransportName.isPresent()){
            storeBuilder.setValue(Values.SIP_TRANSPORT_NAME.getAddress(), sipTransportName.get());
        }

        // newInstanceSipTransportName
        if(newInstanceSipTransportName.isPresent()) {
            storeBuilder.setValue(Values.NEW_INSTANCE_SIP_TRANSPORT_NAME.getAddress(),
                                  newInstanceSipTransportName.get());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a Builder preloaded with this instance's fields. Changing that builder and building
     * again yields a modified copy while this object stays as it is.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    // ---------------- Object ----------------------------------------------------------------------------

    @Override
    public int hashCode() {

        // Reads the cache into a local so the field is read once per call.
        int result = hash;

        if(result == 0) {

            final int prime = 31;
            result = 1;
            // Folds the five fields in declaration order with the multiplier 31. With the first
            // two fields hashing to a and b, the value after them is 31*(31 + a) + b, and the
            // remaining fields continue the same pattern.
            result = prime * result + this.selection.hashCode();
            result = prime * result + this.usableByOtherNodes.hashCode();
            result = prime * result + this.sharedSipTransportComment.hashCode();
            result = prime * result + this.sipTransportName.hashCode();
            result = prime * result + this.newInstanceSipTransportName.hashCode();
            hash   = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        // =====>> Reference Equality <<=====

        if(this == obj) {
            return true;
        }
        else {
            if(!(obj instanceof SipTransportPageOptions)) {
                return false;
            }
        }

        final SipTransportPageOptions other = (SipTransportPageOptions) obj;

        // =====>> Hash Code Checking <<=====

        if(hash != 0 && other.hash != 0 && hash != other.hash) {
            // Reached only when both hashes are already cached and differ, which proves inequality
            // without comparing fields. If either hash is uncached, the field checks below decide.
            return false;
        }

        // =====>> Field Match Checking <<=====

        if(!this.selection.equals(other.selection)) {
            return false;
        }

        if(this.usableByOtherNodes != other.usableByOtherNodes) {
            return false;
        }

        if(!this.sharedSipTransportComment.equals(other.sharedSipTransportComment)) {
            return false;
        }

        if(!this.sipTransportName.equals(other.sipTransportName)){
            return false;
        }

        if(!this.newInstanceSipTransportName.equals(other.newInstanceSipTransportName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // The text form is the store form, so it shows exactly the entries store() would persist
        // and leaves out absent optionals.
        return store().toString();
    }


    // ---------------- Static <native> Builder -----------------------------------------------------------

    public static final class Builder {


        public static Builder newInstance() {

            return new Builder();
        }


        /**
         * A null source is rejected by the private Builder constructor it calls.
         */
        public static Builder copyOf(SipTransportPageOptions source) {

            return new Builder(source);
        }


        /**
         * Reads each key on its own and sets a field only when the parsed value is present. For
         * example, a store holding only a selection yields that selection, false for the flag and
         * three empty optionals.
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            final PbOptional<SipTransportSelection> selection =
                    SipTransportSelection.fromString(store.getValue(Values.SELECTION.getAddress()));

            if(selection.isPresent()) {
                builder.setSelection(selection.get());
            }

            // The flag is read from the key "usedByOtherNodes", the same address store() writes it
            // to.
            final PbOptional<Boolean> usableByOtherNodes =
                    store.getValueBool(Values.USABLE_BY_OTHER_NODES.getAddress());

            if(usableByOtherNodes.isPresent()) {
                builder.setUsableByOtherNodes(usableByOtherNodes.get());
            }

            final PbOptional<String>                 sharedSipTransportComment =
                    store.getValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress());

            if(sharedSipTransportComment.isPresent()) {
                // Passes the optional itself, so the overload taking a PbOptional is the one used.
                builder.setSharedSipTransportComment(sharedSipTransportComment);
            }

            final PbOptional<CsObjectRecordName>     sipTransportName =
                    CsObjectRecordName.fromString(store.getValue(Values.SIP_TRANSPORT_NAME.getAddress()));

            if(sipTransportName.isPresent()) {
                builder.setSipTransportName(sipTransportName);
            }



            final PbOptional<CsObjectRecordName>     newInstanceSipTransportName =
                    CsObjectRecordName.fromString(store.getValue(Values.NEW_INSTANCE_SIP_TRANSPORT_NAME.getAddress()));

            if(newInstanceSipTransportName.isPresent()) {
                builder.setNewInstanceSipTransportName(newInstanceSipTransportName);
            }

            return builder;
        }


        // ---------------- Fields --------------------------------------------------------------------

        private SipTransportSelection                  selection                    = SipTransportSelection.CREATE_NEW;
        /**
         * These initial values are what getDefaultInstance carries. restore also keeps them for
         * every key it does not set.
         */
        private boolean                                usableByOtherNodes           = false;
        private PbOptional<String>                     sharedSipTransportComment    = PbOptional.empty();
        private PbOptional<CsObjectRecordName>         sipTransportName             = PbOptional.empty();
        private PbOptional<CsObjectRecordName>         newInstanceSipTransportName  = PbOptional.empty();


        // ---------------- Constructors --------------------------------------------------------------

        private Builder() {

        }


        /**
         * Copies the source's field references into the new builder.
         */
        private Builder(SipTransportPageOptions source) {

            PbArguments.checkNotNull(source, "source");
            selection                     = source.selection;
            usableByOtherNodes            = source.usableByOtherNodes;
            sharedSipTransportComment     = source.sharedSipTransportComment;
            sipTransportName              = source.sipTransportName;
            newInstanceSipTransportName   = source.newInstanceSipTransportName;
        }


        // ---------------- Methods -------------------------------------------------------------------

        public SipTransportSelection                 getSelection() {
            return selection;
        }

        public Builder                               setSelection(SipTransportSelection selection) {

            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public boolean                               isUsableByOtherNodes() {
            return usableByOtherNodes;
        }

        public Builder                               setUsableByOtherNodes(boolean usableByOtherNodes) {

            PbArguments.checkNotNull(usableByOtherNodes, "usableByOtherNodes");
            this.usableByOtherNodes = usableByOtherNodes;
            return this;
        }

        public PbOptional<String>                    getSharedSipTransportComment() {
            return sharedSipTransportComment;
        }

        public Builder                               setSharedSipTransportComment(PbOptional<String> sharedSipTransportComment) {

            PbArguments.checkNotNull(sharedSipTransportComment, "sharedSipTransportComment");
            this.sharedSipTransportComment = sharedSipTransportComment;
            return this;
        }

        public Builder                               setSharedSipTransportComment(String sharedSipTransportComment){
            // Wraps the plain string with PbOptional.of and then reuses the optional setter and
            // its null check.
            return setSharedSipTransportComment(PbOptional.of(sharedSipTransportComment));
        }

        public PbOptional<CsObjectRecordName>        getSipTransportName() {
            return sipTransportName;
        }

        public Builder                               setSipTransportName(PbOptional<CsObjectRecordName> sipTransportName) {

            PbArguments.checkNotNull(sipTransportName, "sipTransportName");
            this.sipTransportName = sipTransportName;
            return this;
        }

        public Builder                               setSipTransportName(CsObjectRecordName sipTransportName) {
            // Wraps the name with PbOptional.of and delegates to the optional setter.
            return setSipTransportName(PbOptional.of(sipTransportName));
        }

        public PbOptional<CsObjectRecordName>        getNewInstanceSipTransportName() {
            return newInstanceSipTransportName;
        }

        public Builder                               setNewInstanceSipTransportName(PbOptional<CsObjectRecordName> newInstanceSipTransportName) {

            PbArguments.checkNotNull(newInstanceSipTransportName, "newInstanceSipTransportName");
            this.newInstanceSipTransportName = newInstanceSipTransportName;
            return this;
        }

        public Builder                               setNewInstanceSipTransportName(CsObjectRecordName newInstanceSipTransportName) {
            return setNewInstanceSipTransportName(PbOptional.of(newInstanceSipTransportName));
        }

        public SipTransportPageOptions               build() {

            // Each call creates a new fixed instance from the builder's current values. The
            // builder can keep being changed and built again without affecting earlier results.
            return new SipTransportPageOptions(this);
        }

        public PbStore store() {

            return build().store();
        }


        // ---------------- Object ------------------------------------------------------------------------

        @Override
        public int hashCode() {

            // Builds a fresh instance on each call, so the result follows the builder's current
            // fields and changes after any setter. A builder used as a hash key must not be
            // modified afterwards.
            return build().hashCode();
        }


        @Override
        public boolean equals(Object obj) {

            // =====>> Reference Equality <<=====

            if(this == obj) {
                return true;
            }
            else {
                if(!(obj instanceof Builder)) {
                    return false;
                }
            }

            // Equality is judged on what both builders would build, so two separate builders
            // holding the same values are equal.
            final Builder other = (Builder) obj;

            // =====>> Comparing equality on built instances <<=====

            return build().equals(other.build());
        }


        @Override
        public String toString() {

            return build().toString();
        }
    }

    // ---------------- Values ----------------------------------------------------------------------------

    /**
     * Enumerates all available entries in this POJO
     */
    private static enum Values implements PbStoreField {

        /**
         * Each constant maps one field to its store key. Changing a string changes where store()
         * writes that field and where restore reads it.
         */
        SELECTION("selection"),
        USABLE_BY_OTHER_NODES("usedByOtherNodes"),
        SHARED_SIP_TRANSPORT_COMMENT("sharedSipTransportComment"),
        SIP_TRANSPORT_NAME("sipTransportName"),
        NEW_INSTANCE_SIP_TRANSPORT_NAME("newInstanceSipTransportName");

        private final PbStoreAddress address;

        Values(String address) {

            PbArguments.checkNotNull(address, "address");
            // The address objects are created once when the enum loads, and every store and
            // restore call reuses them.
            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {

            return address;
        }
    }

}
