package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

/** A MNS payload RTP capability for comfort noise.
 **/
public final class MnsPayloadRtpCapabilityComfortNoise extends MnsPayloadRtpCapability {
  
  /**
   * The shared instance.
   */
  private static final MnsPayloadRtpCapabilityComfortNoise INSTANCE = new MnsPayloadRtpCapabilityComfortNoise(MnsPayloadRtpFormatComfortNoise.getInstance());

  /**
   * Comfort noise carries no parameters, so a single shared instance stands for every comfort
   * noise capability.
   */
  public static MnsPayloadRtpCapabilityComfortNoise getInstance() {
    return INSTANCE;
  }
  
  /** Restore a {@code MnsPayloadRtpCapabilityComfortNoise} from a store.
   *
   * @param store the store, not {@code null}
   * @return the restored instance, not {@code null}
   * @throws IllegalArgumentException if {@code store} is {@code null}
   * @throws PbRestorationException if {@code store} does not contain all mandatory
   *         non-null values or contains invalid values
   **/
  public static MnsPayloadRtpCapabilityComfortNoise restore(PbStore store) throws PbRestorationException {
    final MnsPayloadRtpType type = restoreType(store);
    
    if (type != MnsPayloadRtpType.COMFORT_NOISE) {
      throw PbRestorationException.newInstance("Invalid type: " + type);
    }
    
    // Nothing beyond the type is read, so any extra entries in the store are ignored.
    return getInstance();
  }
  
  private final MnsPayloadRtpFormatComfortNoise format;

  /**
   * The hash value or zero, if not yet computed.
   */
  private int hash;
  
  /**
   * Constructs a {@code MnsPayloadRtpCapabilityComfortNoise} object.
   *
   * @param format the RTP comfort noise format, not {@code null}
   * @throws IllegalArgumentException if {@code format} is {@code null}
   */
  private MnsPayloadRtpCapabilityComfortNoise(MnsPayloadRtpFormatComfortNoise format) {
    super();
    
    PbArguments.checkNotNull(format, "format");
    
    this.format = format;
  }
  
  @Override
  protected MnsPayloadRtpFormatComfortNoise getFormat() {
    return format;
  }

  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeType(storeBuilder);
    
    // Only the type is written, which is all that restore needs.
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {

    // on-demand
    //
    int result = hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;

      // The hash depends only on the class, so all instances are equal and hash alike.
      result = prime * result + MnsPayloadRtpCapabilityComfortNoise.class.hashCode();

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // handle same instance
    //
    if (this == obj) {
      return true;
    }

    // handle other type
    //
    if (!(obj instanceof MnsPayloadRtpCapabilityComfortNoise)) {
      return false;
    }

    // compare optimized
    //
    final MnsPayloadRtpCapabilityComfortNoise other = (MnsPayloadRtpCapabilityComfortNoise) obj;

    // This shortcut can only succeed for equal class hashes, so in practice every instance of this
    // class compares equal.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }

    return true;
  }
}
