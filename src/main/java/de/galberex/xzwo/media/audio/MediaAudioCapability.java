package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;

/**
 * Definition of a MediaAudioCapability.
 * <p>
 * Immutable value class, providing a thread-safe
 * and sound class concept with no further requirements for any synchronization.
 * The implementation does not use Java Bean conventions, instead it is
 * optimized for usage through a fluent API.
 * <p>
 * The MediaAudioCapability implements a one-of-field instance.
 * <p>
 * The actual implementation is part of the hierarchy of subclasses extending
 * this base class, one per audio codec.
 */
public abstract class MediaAudioCapability<T extends MediaAudioFormat> {
  /** The enumeration of value fields to store. */
  private enum Values implements PbStoreField {
    /** Desired duration of an audio packet. */
    PACKET_DURATION("packetDuration");

    private final PbStoreAddress address;

    /**
     * Constructor.
     * 
     * @param address the store address
     */
    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /** The enumeration of store fields to store. */
  private enum Stores implements PbStoreField {
    /** A media audio format. */
    FORMAT("format");

    private final PbStoreAddress address;

    /**
     * Constructor.
     * 
     * @param address the store address
     */
    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  
  /**
   * Restores a MediaAudioCapability from a store.
   * 
   * @param store the store to restore the MediaAudioCapability from
   * 
   * @return a new immutable MediaAudioCapability restored from the given store
   * 
   * @throws PbRestorationException if store has missing or invalid fields
   */
  public static MediaAudioCapability<?> restore(PbStore store)
  throws PbRestorationException {
    // The format store is mandatory because its codec selects the concrete subclass. Without it,
    // restoring stops before any subclass is tried.
    PbOptional<PbStore> audioFormatStore = store.getStore(
        Stores.FORMAT.getAddress());
    if (!audioFormatStore.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Stores.FORMAT.getAddress());
    }
    MediaAudioFormat format = MediaAudioFormat.restore(audioFormatStore.get());
    
    // The packet duration is optional. An absent or non-positive value is expected to become an
    // empty optional here rather than an error.
    PbOptional<PbLongPositive> packetDuration = PbLongPositive.fromLong(
        store.getValueLong(Values.PACKET_DURATION.getAddress()));
    
    MediaAudioCodec codec = format.getCodec();
    // Every codec needs a case here. A codec added without one fails with PbUnimplementedEnumError
    // instead of a restoration exception.
    switch (codec) {
    case PCM:
      return MediaAudioCapabilityPcm.restore(store, format, packetDuration);
    case G711_ALAW:
      return MediaAudioCapabilityG711Alaw.restore(store, format, packetDuration);
    case G711_MULAW:
      return MediaAudioCapabilityG711Mulaw.restore(store, format, packetDuration);
    case LINEAR8:
      return MediaAudioCapabilityLinear8.restore(store, format, packetDuration);
    case LINEAR16:
      return MediaAudioCapabilityLinear16.restore(store, format, packetDuration);
    case G722:
      return MediaAudioCapabilityG722.restore(store, format, packetDuration);
    case G726:
      return MediaAudioCapabilityG726.restore(store, format, packetDuration);
    case G729:
      return MediaAudioCapabilityG729.restore(store, format, packetDuration);
    case OPUS:
      return MediaAudioCapabilityOpus.restore(store, format, packetDuration);
    case SILK:
      return MediaAudioCapabilitySilk.restore(store, format, packetDuration);
    case RFC4040:
      return MediaAudioCapabilityRfc4040.restore(store, format, packetDuration);
    default:
      throw new UnimplementedEnumError(codec);
    }
  }

  /**
   * A media audio format.
   * <p>
   * Description for the audio stream.
   */
  protected final T format;
  /**
   * Desired duration of an audio packet.
   */
  protected final PbOptional<PbLongPositive> packetDuration;

  /**
   * Constructor.
   * 
   * @param format the format of the audio stream
   * @param packetDuration desired duration of an audio packet
   */
  MediaAudioCapability(T format,
      PbOptional<PbLongPositive> packetDuration) {
    PbArguments.checkNotNull(format, "format");
    PbArguments.checkNotNull(packetDuration, "packetDuration");
    this.format = format;
    this.packetDuration = packetDuration;
  }
  
  /**
   * Gets the format of the audio stream.
   * 
   * @return the format of the audio stream
   */
  public final T getFormat() {
    return format;
  }

  /**
   * Gets the desired duration of an audio packet.
   * 
   * @return the desired duration of an audio packet
   */
  public final PbOptional<PbLongPositive> getPacketDuration() {
    return packetDuration;
  }

  /**
   * Creates the store for this MediaAudioCapability.
   * 
   * @param storeOptions the store options to use
   * 
   * @return the created store
   */
  public abstract PbStore store(PbStoreOptions storeOptions);

  @Override
  public abstract int hashCode();

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public final String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Internal implementation store method.
   * 
   * @param storeBuilder the store builder to fill
   */
  protected void storeImpl(PbStore.Builder storeBuilder) {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    
    // The format is always written because restore() rejects a store without it. The packet
    // duration is written only when present.
    storeBuilder.setStore(Stores.FORMAT.getAddress(), format.store());

    if (packetDuration.isPresent()) {
      storeBuilder.setValueLong(Values.PACKET_DURATION.getAddress(),
          packetDuration.get().longValue());
    }
  }

  /**
   * Internal implementation hashCode method.
   * 
   * @param prime prime number to use
   * @param result intermediate result for aggregation
   * 
   * @return the hashCode value
   */
  protected int hashCodeImpl(int prime, int result) {
    // Subclasses seed this with prime 31 and result 1 and may fold in their own fields afterwards,
    // so the order of fields must match between instances of the same class.
    result = prime * result + format.hashCode();
    result = prime * result + packetDuration.hashCode();
    return result;
  }

  /**
   * Internal implementation equals method.
   * 
   * @param other other object
   * 
   * @return true when equals, otherwise false
   */
  protected boolean equalsImpl(MediaAudioCapability<?> other) {
    // Callers check the concrete class before calling, so this compares only the fields shared by
    // all capabilities.
    PbArguments.checkNotNull(other, "other");
    if (!format.equals(other.format)) {
      return false;
    }
    if (!packetDuration.equals(other.packetDuration)) {
      return false;
    }
    return true;
  }
}
