/*
 * Immutable pair of an upload state and a display text, written to and read from a PbStore under
 * the keys state and displayText. restore falls back to IDLE and an empty text whenever an entry
 * gives no value, so it never fails on a partial store. Equality and the cached hash code both
 * cover the two fields.
 */
package de.galberex.anfe.backend_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import lombok.val;

public final class BackendDataUploadStatus {

    /**
     * Shared instance whose state is IDLE and whose display text is empty; it is the same values
     * restore uses as fallbacks.
     */
    private static final BackendDataUploadStatus DEFAULT_INSTANCE = new BackendDataUploadStatus(
            BackendDataUploadState.IDLE, "");

    public static BackendDataUploadStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static BackendDataUploadStatus newInstance(BackendDataUploadState state,
                                                      String displayText) {
        return new BackendDataUploadStatus(state, displayText);
    }

    /**
     * A missing state, or one that fromString cannot match, becomes IDLE; a missing display text
     * becomes empty.
     */
    public static BackendDataUploadStatus restore(PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final var state = BackendDataUploadState.fromString(store.getValue(Values.STATE.getAddress()))
                .orElse(BackendDataUploadState.IDLE);
        final var displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");
        return newInstance(state, displayText);
    }

    /**
     * Maps each field to the PbStore address used by both store and restore.
     */
    private enum Values implements PbStoreField {

        STATE("state"),
        DISPLAY_TEXT("displayText");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final BackendDataUploadState state;
    private final String displayText;

    // Cached hash code, 0 until first computed
    private int hash;

    private BackendDataUploadStatus(BackendDataUploadState state, String displayText) {
        PbArguments.checkNotNull(state, "state");
        PbArguments.checkNotNull(displayText, "displayText");
        this.state = state;
        this.displayText = displayText;
    }

    public BackendDataUploadState getState() {
        return state;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * The hash is computed lazily and cached. If the computed value happens to be 0, it is
     * recomputed on every call, which still gives the same result. With state hash s and text hash
     * d the value is 31*(31+s)+d.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + state.hashCode();
            result = prime * result + displayText.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof BackendDataUploadStatus)) return false;
        BackendDataUploadStatus other = (BackendDataUploadStatus) obj;
        // Hashes are compared only when both are already cached; unequal cached hashes prove the
        // objects differ.
        if (hash != 0 && other.hash != 0 && hash != other.hash) return false;    // optimization

        if (!state.equals(other.state)) return false;
        if (!displayText.equals(other.displayText)) return false;

        return true;
    }

    @Override
    public String toString() {
        // The string form is the store's string form, so it shows the same two fields that store
        // writes.
        return store().toString();
    }

    /**
     * Builds a fresh store on every call, holding the state and the display text at their field
     * addresses.
     */
    public PbStore store() {
        final var storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.STATE.getAddress(), state);
        storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);
        return storeBuilder.build();
    }
}
