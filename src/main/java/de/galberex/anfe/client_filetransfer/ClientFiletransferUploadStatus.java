package de.galberex.anfe.client_filetransfer;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The value object keeps the status of a client file upload.
 */
public final class ClientFiletransferUploadStatus
{
  //
  // MEMBER ACCESS
  //
  //

  private static final ClientFiletransferUploadStatus DEFAULT_INSTANCE =
      new ClientFiletransferUploadStatus(ClientFiletransferUploadState.IDLE, "");

  private final ClientFiletransferUploadState state;
  private final String displayText;

  /**
   * Lazily cached hash code; 0 means not yet computed, so a status whose hash is really 0 is
   * computed again on each call.
   */
  private int hash;

  //
  // CONSTRUCTION
  //
  //

  /**
   * Returns a default parameter instance.
   *
   * @return a default parameter instance.
   */
  public static ClientFiletransferUploadStatus getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  } // getDefaultInstance()

  /**
   * Returns a new instance.
   *
   * @param state the {@link ClientFiletransferUploadState}. May not be <code>null</code>.
   * @param displayText the status text. May not be <code>null</code>.
   * @return a new instance.
   */
  public static ClientFiletransferUploadStatus newInstance(ClientFiletransferUploadState state, String displayText)
  {
    return new ClientFiletransferUploadStatus(state, displayText);
  } // newInstance()

  /**
   * Restores an instance from a {@link Store}.
   *
   * @param store a {@link Store}.
   * @return an instance restored from a {@link Store}.
   */
  public static ClientFiletransferUploadStatus restore(PbStore store)
  {
    PbArguments.checkNotNull(store, "store");
    //
    final ClientFiletransferUploadState state =
        ClientFiletransferUploadState.fromString(store.getValue(Values.STATE.getAddress())).orElse
        (ClientFiletransferUploadState.IDLE);
    final String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");
    //
    return newInstance(state, displayText);
  } // restore()

  /**
   * Constructs a new instance.
   *
   * @param state the {@link ClientFiletransferUploadState}. May not be <code>null</code>.
   * @param displayText the status text. May not be <code>null</code>.
   */
  private ClientFiletransferUploadStatus(ClientFiletransferUploadState state, String displayText)
  {
    PbArguments.checkNotNull(state, "state");
    PbArguments.checkNotNull(displayText, "displayText");
    //
    this.state = state;
    this.displayText = displayText;
  } // ClientFiletransferUploadStatus()

  //
  // INTERFACE METHODS
  //
  //

  /**
   * Returns the internal state value.
   *
   * @return the internal state value.
   */
  public ClientFiletransferUploadState getState() {
    return state;
  } // getState()

  /**
   * Returns the display text.
   *
   * @return the display text.
   */
  public String getDisplayText() {
    return displayText;
  } // getDisplayText()

  /**
   * Returns a {@link Store} representation of this instance.
   *
   * @return a {@link Store} representation of this instance.
   */
  public PbStore store()
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The state is stored through its toString name, which is the form restore reads back.
    storeBuilder.setValue(Values.STATE.getAddress(), state);
    storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);
    //
    return storeBuilder.build();
  } // store()

  //
  // JAVA OBJECT METHODS
  //
  //

  /**
   * Returns a hash code for this object.
   * Refer to {@link Object#hashCode()}.
   * @return a hash code for this object.
   */
  @Override
  public int hashCode()
  {
    int result = hash;
    //
    if (result == 0)
    {
      final int prime = 31;

      result = 1;
      // Standard 31-multiplier combination; for example, 1 becomes 31 + state hash before the text
      // is added.
      result = prime * result + state.hashCode();
      result = prime * result + displayText.hashCode();
      //
      hash = result;
    }
    //
    return result;
  } // hashCode()

  //
  //
  //

  /**
   * Refer to {@link Object#equals(Object)}.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof ClientFiletransferUploadStatus)) return false;
    final ClientFiletransferUploadStatus other = (ClientFiletransferUploadStatus)obj;
    //
    if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
    if (!state.equals(other.state)) return false;
    if (!displayText.equals(other.displayText)) return false;
    //
    return true;
  } // equals()

  /**
   * Refer to {@link Object#toString()}.
   *
   * @return A human-readable representation of this object.
   */
  @Override
  public String toString()
  {
    return store().toString();
  } // toString()

  //
  // INTERNAL CLASSES
  //
  //

  private enum Values implements PbStoreField
  {
    /**
     * These keys are the field names in stored and sent status stores; renaming one breaks restore
     * and event payloads.
     */
    STATE("state"), DISPLAY_TEXT("displayText");

    //
    // MEMBER ACCESS
    //
    //

    private final PbStoreAddress address;

    //
    // CONSTRUCTION
    //
    //

    private Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      //
      this.address = PbStoreAddress.newInstance(address);
    } // Values()

    //
    // INTERFACE METHODS
    //
    //

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    } // getAddress()
  } // Values
}
