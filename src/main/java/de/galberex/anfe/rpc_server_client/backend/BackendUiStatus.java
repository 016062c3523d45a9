/*
 * Holds the name of the selected backend, which may be absent, and a table of UI info. It converts
 * them to and from a PbStore. The Builder starts with an absent name and an empty table, or copies
 * an existing status, and build() wraps its current fields. store() leaves out an absent name and
 * an empty table, and restore() keeps the builder defaults for any key that is missing. Status
 * objects can be changed through setters, and the hash code is cached and reset whenever a field
 * changes.
 */
package de.galberex.anfe.rpc_server_client.backend;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.ui.BackendUiInfoTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class BackendUiStatus {

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final BackendUiStatus source) {
            return new Builder(source);
        }

        /**
         * Only a name that converts to a present AnynodefeBackendName is set, and only a present
         * infos sub-store is restored. Anything else keeps the defaults from newInstance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<AnynodefeBackendName> selectedName =
                    AnynodefeBackendName.fromString(
                            store.getValue(Values.SELECTED_NAME.getAddress()));
            if (selectedName.isPresent()) {
                builder.setSelectedName(selectedName);
            }
            final PbOptional<PbStore> infosStore =
                    store.getStore(Stores.INFOS.getAddress());
            if (infosStore.isPresent()) {
                builder.setInfos(BackendUiInfoTable.restore(
                        infosStore.get()));
            }
            return builder;
        }

        private PbOptional<AnynodefeBackendName> selectedName;
        private BackendUiInfoTable infos;

        private Builder() {
            selectedName = PbOptional.<AnynodefeBackendName> empty();
            infos = BackendUiInfoTable.getEmptyInstance();
        }

        /**
         * The copy shares the source's optional and table objects rather than copying them.
         */
        private Builder(final BackendUiStatus source) {
            PbArguments.checkNotNull(source, "source");
            selectedName = source.selectedName;
            infos = source.infos;
        }

        public PbOptional<AnynodefeBackendName> getSelectedName() {
            return selectedName;
        }

        public Builder setSelectedName(
                final PbOptional<AnynodefeBackendName> selectedName) {
            PbArguments.checkNotNull(selectedName, "selectedName");
            this.selectedName = selectedName;
            return this;
        }

        /**
         * Wraps a plain name in PbOptional.of, so the value is always present.
         */
        public Builder setSelectedName(
                final AnynodefeBackendName selectedName) {
            return setSelectedName(PbOptional.of(selectedName));
        }

        public BackendUiInfoTable getInfos() {
            return infos;
        }

        public Builder setInfos(final BackendUiInfoTable infos) {
            PbArguments.checkNotNull(infos, "infos");
            this.infos = infos;
            return this;
        }

        public BackendUiStatus build() {
            return new BackendUiStatus(this);
        }

        /**
         * Builds a snapshot status and stores that.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString all build a snapshot status and pass the call to it. Two
         * builders with the same fields are therefore equal, and each call allocates a new status.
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
    }

    private enum Values implements PbStoreField {

        SELECTED_NAME("selectedName");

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

    private enum Stores implements PbStoreField {

        INFOS("infos");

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

    /**
     * Template for the default instance; each caller receives its own copy, so the setters below
     * cannot affect other users.
     */
    private static final BackendUiStatus DEFAULT_INSTANCE =
            new BackendUiStatus(Builder.newInstance());

    /**
     * Builds through the template's builder, so every call returns a separate status object.
     */
    public static BackendUiStatus getDefaultInstance() {
        return DEFAULT_INSTANCE.newBuilder().build();
    }

    public static BackendUiStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private PbOptional<AnynodefeBackendName> selectedName;
    private BackendUiInfoTable infos;
    /**
     * A value of 0 means the hash has not been computed. If the computed hash really is 0, it is
     * recomputed on each call.
     */
    private int hash;

    private BackendUiStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        selectedName = builder.selectedName;
        infos = builder.infos;
    }

    public PbOptional<AnynodefeBackendName> getSelectedName() {
        return selectedName;
    }

    /**
     * Like the builder, null is rejected here.
     */
    public void setSelectedName(
            final PbOptional<AnynodefeBackendName> selectedName) {
        PbArguments.checkNotNull(selectedName, "selectedName");
        this.selectedName = selectedName;
        // The cached hash no longer matches the content.
        hash = 0;
    }

    public BackendUiInfoTable getInfos() {
        return infos;
    }

    public void setInfos(final BackendUiInfoTable infos) {
        PbArguments.checkNotNull(infos, "infos");
        this.infos = infos;
        // The cached hash no longer matches the content.
        hash = 0;
    }

    /**
     * Both parts are optional in the store. A status with no name and an empty table stores as an
     * empty PbStore, and restoring that gives the defaults again.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (selectedName.isPresent()) {
            storeBuilder.setValue(Values.SELECTED_NAME.getAddress(),
                    selectedName.get());
        }
        if (!infos.isEmpty()) {
            storeBuilder.setStore(Stores.INFOS.getAddress(),
                    infos.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed as 31 * (31 * 1 + selectedName hash) + infos hash, cached in hash,
        // and reused until a setter resets it.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + selectedName.hashCode();
            result = prime * result + infos.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackendUiStatus)) {
            return false;
        }
        final BackendUiStatus other = (BackendUiStatus) obj;
        // The cached hashes are compared only when both are non-zero. For example, cached values 7
        // and 9 give false without comparing the fields. If either hash is 0, the fields decide.
        if (hash != 0
                && other.hash != 0
                && hash != other.hash) {
            return false;
        }
        if (!selectedName.equals(other.selectedName)) {
            return false;
        }
        if (!infos.equals(other.infos)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the form of the stored PbStore, so an absent name and an empty table do
        // not appear in it.
        return store().toString();
    }
}
