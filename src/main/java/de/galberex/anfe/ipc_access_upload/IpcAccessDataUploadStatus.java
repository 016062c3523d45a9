/*
 * Holds an immutable pair of upload state and display text that is written into and read back from
 * a PbStore under the addresses "state" and "displayText". restore falls back to IDLE and empty
 * text, the same values as the shared default instance. Equality compares both fields, and the
 * hash is computed lazily and cached.
 */
package de.galberex.anfe.ipc_access_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class IpcAccessDataUploadStatus {
  private static final IpcAccessDataUploadStatus DEFAULT_INSTANCE;

  static {
    DEFAULT_INSTANCE = new IpcAccessDataUploadStatus(IpcAccessDataUploadState.IDLE, "");
  }

  public static IpcAccessDataUploadStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static IpcAccessDataUploadStatus newInstance(final IpcAccessDataUploadState state,
      final String displayText) {
    return new IpcAccessDataUploadStatus(state, displayText);
  }

  /**
   * A store with state UPLOADING and no displayText restores as UPLOADING with "". An absent or
   * unmatched state becomes IDLE.
   */
  public static IpcAccessDataUploadStatus restore(final PbStore store) {
    PbArguments.checkNotNull(store, "store");

    IpcAccessDataUploadState state = IpcAccessDataUploadState
        .fromString(store.getValue(Values.STATE.getAddress())).orElse(IpcAccessDataUploadState.IDLE);

    String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");

    return newInstance(state, displayText);
  }

  /**
   * Defines the store addresses used by both store and restore, so the two stay in step.
   */
  private enum Values implements PbStoreField {
    STATE("state"), DISPLAY_TEXT("displayText");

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

  private final IpcAccessDataUploadState state;
  private final String displayText;

  /**
   * Zero means not yet computed; a real hash of 0 is simply recomputed on every call.
   */
  private int hash;

  private IpcAccessDataUploadStatus(final IpcAccessDataUploadState state,
      final String displayText) {
    PbArguments.checkNotNull(state, "state");
    PbArguments.checkNotNull(displayText, "displayText");

    this.state = state;
    this.displayText = displayText;
  }

  public IpcAccessDataUploadState getState() {
    return state;
  }

  public String getDisplayText() {
    return displayText;
  }

  /**
   * Writes both fields every time, so restore on the result gives an equal status.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.STATE.getAddress(), state);
    storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);

    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + state.hashCode();
      result = prime * result + displayText.hashCode();

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof IpcAccessDataUploadStatus)) {
      return false;
    }
    IpcAccessDataUploadStatus other = (IpcAccessDataUploadStatus) obj;

    // Takes this shortcut only when both hashes are already cached and differ; otherwise the
    // fields decide.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }

    if (!state.equals(other.state)) {
      return false;
    }
    if (!displayText.equals(other.displayText)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Returns the text of the store form, so it shows the same addresses that store writes.
    return store().toString();
  }
}
