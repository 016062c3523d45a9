package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;

/** A MNS payload RTP format.
 **/
public abstract class MnsPayloadRtpFormat {
  
  /** Restore a {@code MnsPayloadRtpFormat} from a store.
   *
   * @param store the store, not {@code null}
   * @return the restored instance, not {@code null}
   * @throws IllegalArgumentException if {@code store} is {@code null}
   * @throws PbRestorationException if {@code store} does not contain all mandatory
   *         non-null values or contains invalid values
   **/
  public static MnsPayloadRtpFormat restore(PbStore store) throws PbRestorationException {
    // The type field is read first and selects the subclass; each subclass restore is given the
    // whole store unchanged.
    final MnsPayloadRtpType type = restoreType(store);
    
    switch (type) {
    case AUDIO:
      return MnsPayloadRtpFormatAudio.restore(store);
    case COMFORT_NOISE:
      return MnsPayloadRtpFormatComfortNoise.restore(store);
    case TELEPHONE_EVENT:
      return MnsPayloadRtpFormatTelephoneEvent.restore(store);
    default:
      // Reached only if a new RTP type constant is added without a branch here.
      throw new UnimplementedEnumError(type);
    }
  }
  
  /**
   * Field names.
   */
  private static enum Values implements PbStoreField {
    TYPE("type");
    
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
  
  /** Restore the {@code MnsPayloadRtpType} from a store.
   * 
   * @param store the store, not {@code null}
   * @return the restored value, not {@code null}
   * @throws IllegalArgumentException if {@code store} is {@code null}
   * @throws PbRestorationException if {@code store} does not contain all mandatory
   *         non-null values or contains invalid values
   **/
  final static MnsPayloadRtpType restoreType(PbStore store) throws PbRestorationException {

    // handle arguments
    //
    PbArguments.checkNotNull(store, "store");

    // A missing type and an unrecognised type string both yield an absent value, so both are
    // reported as a missing address.
    final PbOptional<MnsPayloadRtpType> type = MnsPayloadRtpType.fromString(store.getValue(Values.TYPE.getAddress()));

    if (!type.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
    }
    
    return type.get();
  }
  
  /** Empty default constructor.
   **/
  MnsPayloadRtpFormat() {
    // Package-private so that only the format subclasses in this package can extend this class.
    super();
  }
  
  /** Returns the RTP type of this format.
   * 
   * @return the RTP type, not {@code null}
   **/
  public abstract MnsPayloadRtpType getType();

  /** Store this {@code MnsPayloadRtpFormat} into a new store.
   *
   * @return the new store, not {@code null}
   **/
  public abstract PbStore store();

  @Override
  public abstract int hashCode();

  @Override
  public abstract boolean equals(Object obj);

  /**
   * Returns the string representation of this instance.
   *
   * @return the string representation of this instance, not {@code null}
   */
  @Override
  public final String toString() {
    // The text form is the stored form, so toString output changes whenever the stored fields
    // change.
    return store().toString();
  }
  
  /** Stores the {@code MnsPayloadRtpType} into a store builder.
   *
   * @param storeBuilder the store builder, not {@code null}
   * @throws IllegalArgumentException if {@code storeBuilder} is {@code null}
   **/
  final void storeType(PbStore.Builder storeBuilder) {

    // handle arguments
    //
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");

    // Subclass store methods call this to write the type under the same "type" key that
    // restoreType reads back.
    storeBuilder.setValue(Values.TYPE.getAddress(), getType());
  }
}
