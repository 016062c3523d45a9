/*
 * Holds the choices made on the network controller page as a value object that cannot be edited,
 * and moves them to and from a PbStore. A Builder collects the values, starting from defaults,
 * from a copy of existing options or from a store. build() then fixes them into an options object,
 * and newBuilder() goes back to a Builder for edits. store() always writes the selection, writes
 * each optional part only when it is present, and nests the filter as a sub-store. Builder.restore
 * reads the same addresses back and leaves the defaults wherever no present value results.
 */
package de.galberex.anfe.config.request_router.wizard;

import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;

/**
 * The options of the page {@link NetworkControllerPage}.
 *
 */
public class NetworkControllerPageOptions {

    /**
     * Options as a fresh Builder leaves them: selection CREATE_NEW and every optional value empty.
     * One instance can be shared because, after construction, only the lazily filled hash field
     * changes.
     */
    private static final NetworkControllerPageOptions DEFAULT_INSTANCE =
            new NetworkControllerPageOptions(Builder.newInstance());

    public static NetworkControllerPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(). Any entry that does not yield a present value keeps
     * the Builder default.
     */
    public static NetworkControllerPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Keys of the plain values that store() writes and Builder.restore reads. The strings are the
     * persisted addresses, so renaming one makes earlier stores lose that value on restore, and it
     * falls back to its default.
     */
    private static enum Values implements PbStoreField {

        SELECTION("selection"),
        STACK_NAME("stackName"),
        NEW_INSTANCE_STACK_NAME("newInstanceStackName"),
        NEW_INSTANCE_COMMENT("newInstanceComment");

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

    /**
     * Keys of nested stores. The network filter is kept as a sub-store produced by its own store()
     * method and read back through NetworkFilter.restore.
     */
    private static enum Stores implements PbStoreField {

        NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final NetworkControllerSelection selection;
    private final PbOptional<CsObjectRecordName> stackName;
    private final PbOptional<CsObjectRecordName> newInstanceStackName;
    private final PbOptional<String> newInstanceComment;
    private final PbOptional<NetworkFilter> newInstanceNetworkFilter;
    /**
     * Cache for hashCode, where 0 means not yet computed. Only hashCode writes it, and the value
     * depends only on the final fields, so every computation yields the same number.
     */
    private int hash;

    /**
     * Copies the Builder's current values once, so later changes to that Builder do not reach this
     * object.
     */
    private NetworkControllerPageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.selection = builder.selection;
        this.stackName = builder.stackName;
        this.newInstanceStackName = builder.newInstanceStackName;
        this.newInstanceComment = builder.newInstanceComment;
        this.newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
    }

    public NetworkControllerSelection getSelection() {
        return selection;
    }

    public PbOptional<CsObjectRecordName> getStackName() {
        return stackName;
    }

    public PbOptional<CsObjectRecordName> getNewInstanceStackName() {
        return newInstanceStackName;
    }

    public PbOptional<String> getNewInstanceComment() {
        return newInstanceComment;
    }

    public PbOptional<NetworkFilter> getNewInstanceNetworkFilter() {
        return newInstanceNetworkFilter;
    }

    /**
     * Serialises into a new store. The selection is always written, while the two stack names, the
     * comment and the filter are written only when present. An empty optional therefore leaves its
     * address absent rather than storing a marker, and Builder.restore treats an absent address as
     * empty.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);

        if (stackName.isPresent()) {
            storeBuilder.setValue(Values.STACK_NAME.getAddress(), stackName.get());
        }
        if (newInstanceStackName.isPresent()) {
            storeBuilder.setValue(Values.NEW_INSTANCE_STACK_NAME.getAddress(), newInstanceStackName.get());
        }
        if (newInstanceComment.isPresent()) {
            storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), newInstanceComment.get());
        }
        // The filter is nested as a store of its own rather than as a single value, and it is read
        // back with store.getStore.
        if (newInstanceNetworkFilter.isPresent()) {
            storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(),
                    newInstanceNetworkFilter.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a Builder preloaded with this object's values. Callers can change single fields and
     * build new options while this object stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Uses the cached value when it is not zero. Otherwise it folds the five field hashes with
        // the multiplier 31: starting from 1, the first step gives 31 + selection.hashCode(), and
        // each later field multiplies the running result by 31 before adding. A result that
        // happens to be 0 looks like "not yet computed", so it is computed again on each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + selection.hashCode();
            result = prime * result + stackName.hashCode();
            result = prime * result + newInstanceStackName.hashCode();
            result = prime * result + newInstanceComment.hashCode();
            result = prime * result + newInstanceNetworkFilter.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkControllerPageOptions)) {
            return false;
        }
        final NetworkControllerPageOptions other = (NetworkControllerPageOptions) obj;
        // Shortcut: if both objects have already cached their hashes and these differ, the objects
        // cannot be equal, because equal objects hash alike. A zero hash on either side skips this
        // check and goes on to compare the fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.selection.equals(other.selection)) {
            return false;
        }
        if (!this.stackName.equals(other.stackName)) {
            return false;
        }
        if (!this.newInstanceStackName.equals(other.newInstanceStackName)) {
            return false;
        }
        if (!this.newInstanceComment.equals(other.newInstanceComment)) {
            return false;
        }
        if (!this.newInstanceNetworkFilter.equals(other.newInstanceNetworkFilter)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored form, so only present optional values appear and the text matches what
        // would be persisted.
        return store().toString();
    }

    /**
     * Mutable collector of the five values. Each build() takes a snapshot of the current values,
     * so the same Builder can keep changing and be built again.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(NetworkControllerPageOptions source) {
            return new Builder(source);
        }

        /**
         * Rebuilds a Builder from a store written by store(). It starts from the newInstance()
         * defaults and overrides a field only when the matching entry yields a present value. The
         * selection and the stack names go through fromString, so an entry that fromString turns
         * into an empty optional keeps the default: CREATE_NEW for the selection, empty for the
         * names.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            PbOptional<NetworkControllerSelection> selection =
                    NetworkControllerSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }

            PbOptional<CsObjectRecordName> stackName =
                    CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
            if (stackName.isPresent()) {
                builder.setStackName(stackName);
            }

            PbOptional<CsObjectRecordName> newInstanceStackName =
                    CsObjectRecordName.fromString(store.getValue(Values.NEW_INSTANCE_STACK_NAME.getAddress()));
            if (newInstanceStackName.isPresent()) {
                builder.setNewInstanceStackName(newInstanceStackName);
            }

            PbOptional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
            if (newInstanceComment.isPresent()) {
                builder.setNewInstanceComment(newInstanceComment.get());
            }

            PbOptional<PbStore> newInstanceNetworkFilterStore =
                    store.getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
            if (newInstanceNetworkFilterStore.isPresent()) {
                // A present nested store is handed to NetworkFilter.restore, and the result is set
                // as a present filter.
                builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilterStore.get()));
            }

            return builder;
        }

        private NetworkControllerSelection selection;
        private PbOptional<CsObjectRecordName> stackName;
        private PbOptional<CsObjectRecordName> newInstanceStackName;
        private PbOptional<String> newInstanceComment;
        private PbOptional<NetworkFilter> newInstanceNetworkFilter;

        /**
         * Defaults are selection CREATE_NEW and every optional empty, which is also the state of
         * DEFAULT_INSTANCE.
         */
        private Builder() {
            this.selection = NetworkControllerSelection.CREATE_NEW;
            this.stackName = PbOptional.empty();
            this.newInstanceStackName = PbOptional.empty();
            this.newInstanceComment = PbOptional.empty();
            this.newInstanceNetworkFilter = PbOptional.empty();
        }

        /**
         * Used by copyOf and newBuilder to start an edit from existing options, taking over each
         * of their field values.
         */
        private Builder(NetworkControllerPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.selection = source.selection;
            this.stackName = source.stackName;
            this.newInstanceStackName = source.newInstanceStackName;
            this.newInstanceComment = source.newInstanceComment;
            this.newInstanceNetworkFilter = source.newInstanceNetworkFilter;
        }

        public NetworkControllerSelection getSelection() {
            return selection;
        }

        public Builder setSelection(NetworkControllerSelection selection) {
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public PbOptional<CsObjectRecordName> getStackName() {
            return stackName;
        }

        /**
         * Takes the optional itself, so passing PbOptional.empty() clears a stack name; null is
         * rejected. The overloads below wrap a value as present.
         */
        public Builder setStackName(PbOptional<CsObjectRecordName> stackName) {
            PbArguments.checkNotNull(stackName, "stackName");
            this.stackName = stackName;
            return this;
        }

        public Builder setStackName(CsObjectRecordName stackName) {
            return setStackName(PbOptional.of(stackName));
        }

        /**
         * Converts the text with CsObjectRecordName.newInstance and then stores it as a present
         * name.
         */
        public Builder setStackName(String stackName) {
            return setStackName(CsObjectRecordName.newInstance(stackName));
        }

        public PbOptional<CsObjectRecordName> getNewInstanceStackName() {
            return newInstanceStackName;
        }

        public Builder setNewInstanceStackName(PbOptional<CsObjectRecordName> newInstanceStackName) {
            PbArguments.checkNotNull(newInstanceStackName, "newInstanceStackName");
            this.newInstanceStackName = newInstanceStackName;
            return this;
        }

        public Builder setNewInstanceStackName(CsObjectRecordName newInstanceStackName) {
            return setNewInstanceStackName(PbOptional.of(newInstanceStackName));
        }

        public PbOptional<String> getNewInstanceComment() {
            return newInstanceComment;
        }

        public Builder setNewInstanceComment(PbOptional<String> newInstanceComment) {
            PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
            this.newInstanceComment = newInstanceComment;
            return this;
        }

        public Builder setNewInstanceComment(String newInstanceComment) {
            return setNewInstanceComment(PbOptional.of(newInstanceComment));
        }

        public PbOptional<NetworkFilter> getNewInstanceNetworkFilter() {
            return newInstanceNetworkFilter;
        }

        public Builder setNewInstanceNetworkFilter(PbOptional<NetworkFilter> newInstanceNetworkFilter) {
            PbArguments.checkNotNull(newInstanceNetworkFilter, "newInstanceNetworkFilter");
            this.newInstanceNetworkFilter = newInstanceNetworkFilter;
            return this;
        }

        public Builder setNewInstanceNetworkFilter(NetworkFilter newInstanceNetworkFilter) {
            return setNewInstanceNetworkFilter(PbOptional.of(newInstanceNetworkFilter));
        }

        /**
         * Each call creates a new options object from the current values.
         */
        public NetworkControllerPageOptions build() {
            return new NetworkControllerPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a throwaway options object on every call. Hashing and equality of Builders
         * therefore follow exactly the values they would build, at the cost of a full build each
         * time.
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
