/*
 * Holds an immutable snapshot of a file upload: a state, a text for display and a set of failed
 * file names. It converts that snapshot to a PbStore and back. store writes the state and text
 * under the addresses in Values, and the failed files as a nested store under Stores. restore
 * reads the same addresses and fills in defaults for anything absent. The hash is computed lazily
 * and cached, and equals uses the cached hashes to reject unequal pairs early.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbStoreField;

public final class ResourceExplorerFileUploadStatus {

    /**
     * Shared status used before any upload: IDLE, an empty display text and, through the
     * two-argument constructor, the empty failed-files set.
     */
    private static final ResourceExplorerFileUploadStatus DEFAULT_INSTANCE = new ResourceExplorerFileUploadStatus(ResourceExplorerFileUploadState.IDLE, "");

    /**
     * Addresses of the plain values in the store. The strings are the keys that store writes and
     * restore reads, so renaming one stops restore from finding values stored under the old key.
     */
    private enum Values implements PbStoreField {
        STATE("state"),
        DISPLAY_TEXT("displayText")
        ;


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
     * Address of the nested store that holds the failed-file set. It is kept apart from Values
     * because it is written with setStore rather than setValue.
     */
    private enum Stores implements PbStoreField {
        FAILED_FILES(
                "failedFiles"
        );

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


    private final ResourceExplorerFileUploadState state;
    private final String displayText;
    private final PbStringSet failedFiles;
    /**
     * Cached hash code, where 0 means not yet computed. A status whose hash really is 0 recomputes
     * it on each call.
     */
    private int hash;

    public static ResourceExplorerFileUploadStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ResourceExplorerFileUploadStatus newInstance(final ResourceExplorerFileUploadState state, final String displayText) {
        return new ResourceExplorerFileUploadStatus(state, displayText);
    }

    public static ResourceExplorerFileUploadStatus newInstance(final ResourceExplorerFileUploadState state, final String displayText, final PbStringSet failedFiles) {
        return new ResourceExplorerFileUploadStatus(state, displayText, failedFiles);
    }

    /**
     * Rebuilds a status from a store. A missing or unrecognised state falls back to IDLE, and a
     * missing display text falls back to the empty string, so this never fails on absent values.
     * A missing failed-files store falls back to the empty set.
     */
    public static ResourceExplorerFileUploadStatus restore(final PbStore store) {

        PbArguments.checkNotNull(store, "store");

        final ResourceExplorerFileUploadState state =
                ResourceExplorerFileUploadState.fromString(
                                store.getValue(Values.STATE.getAddress()))
                                .orElse(ResourceExplorerFileUploadState.IDLE);

        final String displayText =
                store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");

        final PbOptional<PbStore> failedFilesStore = store.getStore(Stores.FAILED_FILES.getAddress());
        final PbStringSet failedFiles = failedFilesStore.isPresent()
                ? PbStringSet.restore(failedFilesStore.get()) : PbStringSet.getEmptyInstance();

        return newInstance(state, displayText, failedFiles);

    }

    /**
     * Defaults failedFiles to the empty set. Callers that pass no set get the same content that
     * restore gives for a store without failed files.
     */
    private ResourceExplorerFileUploadStatus(final ResourceExplorerFileUploadState state, final String displayText) {

        PbArguments.checkNotNull(state, "state");
        PbArguments.checkNotNull(displayText, "displayText");

        this.state = state;
        this.displayText = displayText;
        this.failedFiles = PbStringSet.getEmptyInstance();

    }

    private ResourceExplorerFileUploadStatus(final ResourceExplorerFileUploadState state, final String displayText, final PbStringSet failedFiles) {

        PbArguments.checkNotNull(state, "state");
        PbArguments.checkNotNull(displayText, "displayText");

        this.state = state;
        this.displayText = displayText;
        this.failedFiles = failedFiles;

    }

    public ResourceExplorerFileUploadState getState() {
        return state;
    }

    public String getDisplayText() {
        return displayText;
    }

    public PbStringSet getFailedFiles() {
        return failedFiles;
    }

    /**
     * State and display text are always written, but the failed-files store only when the set is
     * non-empty. restore reads a missing store as the empty set, so both cases come back as an
     * empty set.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.STATE.getAddress(), state);
        storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);
        if (!failedFiles.isEmpty()) {
            storeBuilder.setStore(Stores.FAILED_FILES.getAddress(), failedFiles.store());
        }
        return storeBuilder.build();

    }

    @Override
    public int hashCode() {

        // Reads the cached field once into a local, so the zero check and the return see the same
        // value.
        int result = hash;

        if (result == 0) {

            final int prime = 31;
            result = 1;

            result = prime * result + state.hashCode();

            result = prime * result + displayText.hashCode();

            result = prime * result + failedFiles.hashCode();

            hash = result;
        }

        return result;

    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) return true;

        if (!(obj instanceof ResourceExplorerFileUploadStatus)) return false;

        final ResourceExplorerFileUploadStatus other = (ResourceExplorerFileUploadStatus) obj;

        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparisons are skipped. An uncached hash (0) on either side never triggers this
        // shortcut.
        if (hash != 0 && other.hash != 0 && this.hash != other.hash) return false;

        if (!state.equals(other.state)) return false;

        if (!displayText.equals(other.displayText)) return false;

        if (!failedFiles.equals(other.failedFiles)) return false;

        return true;

    }

    @Override
    public String toString() {

        // The text form is the store form, so the output shows the same keys that store writes.
        return store().toString();

    }

}
