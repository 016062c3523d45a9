/*
 * Holds an optional value for each of six audio settings (PCM rate, packet size, target bit rate,
 * complexity, in-band FEC and DTX), each absent by default, and converts them to and from a flat
 * PbStore. The nested Builder collects the values, build() passes them to the private constructor,
 * and newBuilder copies them back for editing. store() writes only present values. Builder.restore
 * reads each address back through the matching enum lookup or range check, so an unknown or
 * out-of-range stored value comes back as absent instead of failing. The hash is cached lazily and
 * feeds a quick rejection in equals.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MediaAudioSilk
{
  ////////// Default instance //////////

  private static final MediaAudioSilk DEFAULT_INSTANCE = new MediaAudioSilk(Builder.newInstance());

  /**
   * Every setting is absent here, so its store() writes no entries.
   */
  public static MediaAudioSilk getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  ////////// Value //////////

  private enum Values implements PbStoreField
  {
    /**
     * Each constant's string is the store key for one field. Renaming one changes what store()
     * writes and what restore finds.
     */
    PCM_FRAME_RATE("pcmFrameRate"),

    PACKET_SIZE("packetSize"),

    TARGET_BIT_RATE("targetBitRate"),

    COMPLEXITY("complexity"),

    USE_IN_BAND_FEC("useInBandFec"),

    USE_DTX("useDtx");

    private final PbStoreAddress address;

    private Values(String address)
    {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }

  public static MediaAudioSilk restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  ////////// Object //////////

  private final PbOptional<MediaAudioSilkPcmFrameRate> pcmFrameRate;
  private final PbOptional<MediaAudioSilkPacketSize> packetSize;
  private final PbOptional<MediaAudioSilkTargetBitRate> targetBitRate;
  private final PbOptional<MediaAudioSilkComplexity> complexity;
  /**
   * A boxed flag inside an optional has three states: absent, true or false. Only present flags
   * are stored.
   */
  private final PbOptional<Boolean> useInBandFec;
  private final PbOptional<Boolean> useDtx;

  private MediaAudioSilk(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    pcmFrameRate = builder.pcmFrameRate;
    packetSize = builder.packetSize;
    targetBitRate = builder.targetBitRate;
    complexity = builder.complexity;
    useInBandFec = builder.useInBandFec;
    useDtx = builder.useDtx;
  }

  public PbOptional<MediaAudioSilkPcmFrameRate> getPcmFrameRate()
  {
    return pcmFrameRate;
  }

  public PbOptional<MediaAudioSilkPacketSize> getPacketSize()
  {
    return packetSize;
  }

  public PbOptional<MediaAudioSilkTargetBitRate> getTargetBitRate()
  {
    return targetBitRate;
  }

  public PbOptional<MediaAudioSilkComplexity> getComplexity()
  {
    return complexity;
  }

  public PbOptional<Boolean> getUseInBandFec()
  {
    return useInBandFec;
  }

  public PbOptional<Boolean> getUseDtx()
  {
    return useDtx;
  }

  /**
   * The rates, packet size and bit rate are written as ints, complexity through setValue with the
   * enum itself, and the two flags as booleans. An absent field writes nothing, so it stays absent
   * after a round trip.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (pcmFrameRate.isPresent())
    {
      storeBuilder.setValueInt(Values.PCM_FRAME_RATE.getAddress(), pcmFrameRate.get().intValue());
    }

    if (packetSize.isPresent())
    {
      storeBuilder.setValueInt(Values.PACKET_SIZE.getAddress(), packetSize.get().intValue());
    }

    if (targetBitRate.isPresent())
    {
      storeBuilder.setValueInt(Values.TARGET_BIT_RATE.getAddress(), targetBitRate.get().intValue());
    }

    if (complexity.isPresent())
    {
      // Unlike the numeric fields, complexity goes through setValue, and restore reads it back as
      // a string through fromString.
      storeBuilder.setValue(Values.COMPLEXITY.getAddress(), complexity.get());
    }

    if (useInBandFec.isPresent())
    {
      storeBuilder.setValueBool(Values.USE_IN_BAND_FEC.getAddress(), useInBandFec.get().booleanValue());
    }

    if (useDtx.isPresent())
    {
      storeBuilder.setValueBool(Values.USE_DTX.getAddress(), useDtx.get().booleanValue());
    }

    return storeBuilder.build();
  }

  /**
   * Returns a builder seeded with this object's values. Editing that builder leaves this object
   * untouched.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  ////////// Hash code //////////

  private int hash;

  /**
   * Combines the six optionals in declaration order with the factor 31. A result of 0 looks
   * uncached and is recomputed on each call.
   */
  @Override
  public int hashCode()
  {
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;

      result = (prime * result) + pcmFrameRate.hashCode();
      result = (prime * result) + packetSize.hashCode();
      result = (prime * result) + targetBitRate.hashCode();
      result = (prime * result) + complexity.hashCode();
      result = (prime * result) + useInBandFec.hashCode();
      result = (prime * result) + useDtx.hashCode();

      hash = result;
    }

    return result;
  }

  ////////// Equals //////////

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (!(obj instanceof MediaAudioSilk))
    {
      return false;
    }

    MediaAudioSilk other = (MediaAudioSilk) obj;

    // Differing cached hashes settle inequality early. Otherwise all six fields are compared one
    // by one.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
    {
      return false;
    }

    if (!pcmFrameRate.equals(other.pcmFrameRate))
    {
      return false;
    }

    if (!packetSize.equals(other.packetSize))
    {
      return false;
    }

    if (!targetBitRate.equals(other.targetBitRate))
    {
      return false;
    }

    if (!complexity.equals(other.complexity))
    {
      return false;
    }

    if (!useInBandFec.equals(other.useInBandFec))
    {
      return false;
    }

    if (!useDtx.equals(other.useDtx))
    {
      return false;
    }

    return true;
  }

  ////////// To string //////////

  @Override
  public String toString()
  {
    return store().toString();
  }

  ////////// Builder //////////

  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(MediaAudioSilk source)
    {
      return new Builder(source);
    }

    /**
     * Each field is read on its own, so one bad entry does not affect the others. For example, a
     * pcmFrameRate of 44100 maps to HZ_44100, while 44000 matches no constant and leaves the field
     * absent. A targetBitRate of 3000 is below 5000 and also stays absent instead of throwing.
     */
    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      PbOptional<MediaAudioSilkPcmFrameRate> pcmFrameRate = MediaAudioSilkPcmFrameRate.fromInt(store.getValueInt(Values.PCM_FRAME_RATE.getAddress()));
      if (pcmFrameRate.isPresent())
      {
        builder.setPcmFrameRate(pcmFrameRate);
      }

      // The packet size must equal one of the five constant values exactly: a stored 20 matches
      // nothing, while 20000000 matches the first constant.
      PbOptional<MediaAudioSilkPacketSize> packetSize = MediaAudioSilkPacketSize.fromInt(store.getValueInt(Values.PACKET_SIZE.getAddress()));
      if (packetSize.isPresent())
      {
        builder.setPacketSize(packetSize);
      }

      // The bit rate is range-checked rather than matched, so any int from 5000 to 100000 is
      // accepted.
      PbOptional<MediaAudioSilkTargetBitRate> targetBitRate = MediaAudioSilkTargetBitRate.fromInt(store.getValueInt(Values.TARGET_BIT_RATE.getAddress()));
      if (targetBitRate.isPresent())
      {
        builder.setTargetBitRate(targetBitRate);
      }

      // Complexity is looked up by the stored string through PbIdEnums, and a string it does not
      // resolve leaves complexity absent.
      PbOptional<MediaAudioSilkComplexity> complexity = MediaAudioSilkComplexity.fromString(store.getValue(Values.COMPLEXITY.getAddress()));
      if (complexity.isPresent())
      {
        builder.setComplexity(complexity);
      }

      PbOptional<Boolean> useInBandFec = store.getValueBool(Values.USE_IN_BAND_FEC.getAddress());
      if (useInBandFec.isPresent())
      {
        builder.setUseInBandFec(useInBandFec);
      }

      PbOptional<Boolean> useDtx = store.getValueBool(Values.USE_DTX.getAddress());
      if (useDtx.isPresent())
      {
        builder.setUseDtx(useDtx);
      }

      return builder;
    }

    /**
     * The fields start empty and are never null, because the optional-taking setters reject null
     * and the other setters wrap their argument and pass it through them.
     */
    private PbOptional<MediaAudioSilkPcmFrameRate> pcmFrameRate = PbOptional.empty();
    private PbOptional<MediaAudioSilkPacketSize> packetSize = PbOptional.empty();
    private PbOptional<MediaAudioSilkTargetBitRate> targetBitRate = PbOptional.empty();
    private PbOptional<MediaAudioSilkComplexity> complexity = PbOptional.empty();
    private PbOptional<Boolean> useInBandFec = PbOptional.empty();
    private PbOptional<Boolean> useDtx = PbOptional.empty();

    private Builder()
    {
      // Nothing
    }

    /**
     * Starts from the source's current optionals, so build() on an unmodified copy gives an object
     * equal to the source.
     */
    private Builder(MediaAudioSilk source)
    {
      PbArguments.checkNotNull(source, "source");

      pcmFrameRate = source.pcmFrameRate;
      packetSize = source.packetSize;
      targetBitRate = source.targetBitRate;
      complexity = source.complexity;
      useInBandFec = source.useInBandFec;
      useDtx = source.useDtx;
    }

    public PbOptional<MediaAudioSilkPcmFrameRate> getPcmFrameRate()
    {
      return pcmFrameRate;
    }

    /**
     * Accepts an empty optional, which clears the rate. The overload below wraps its argument with
     * PbOptional.of.
     */
    public Builder setPcmFrameRate(PbOptional<MediaAudioSilkPcmFrameRate> pcmFrameRate)
    {
      PbArguments.checkNotNull(pcmFrameRate, "pcmFrameRate");

      this.pcmFrameRate = pcmFrameRate;
      return this;
    }

    public Builder setPcmFrameRate(MediaAudioSilkPcmFrameRate pcmFrameRate)
    {
      return setPcmFrameRate(PbOptional.of(pcmFrameRate));
    }

    public PbOptional<MediaAudioSilkPacketSize> getPacketSize()
    {
      return packetSize;
    }

    public Builder setPacketSize(PbOptional<MediaAudioSilkPacketSize> packetSize)
    {
      PbArguments.checkNotNull(packetSize, "packetSize");

      this.packetSize = packetSize;
      return this;
    }

    public Builder setPacketSize(MediaAudioSilkPacketSize packetSize)
    {
      return setPacketSize(PbOptional.of(packetSize));
    }

    public PbOptional<MediaAudioSilkTargetBitRate> getTargetBitRate()
    {
      return targetBitRate;
    }

    public Builder setTargetBitRate(PbOptional<MediaAudioSilkTargetBitRate> targetBitRate)
    {
      PbArguments.checkNotNull(targetBitRate, "targetBitRate");

      this.targetBitRate = targetBitRate;
      return this;
    }

    public Builder setTargetBitRate(MediaAudioSilkTargetBitRate targetBitRate)
    {
      return setTargetBitRate(PbOptional.of(targetBitRate));
    }

    public PbOptional<MediaAudioSilkComplexity> getComplexity()
    {
      return complexity;
    }

    public Builder setComplexity(PbOptional<MediaAudioSilkComplexity> complexity)
    {
      PbArguments.checkNotNull(complexity, "complexity");

      this.complexity = complexity;
      return this;
    }

    public Builder setComplexity(MediaAudioSilkComplexity complexity)
    {
      return setComplexity(PbOptional.of(complexity));
    }

    public PbOptional<Boolean> getUseInBandFec()
    {
      return useInBandFec;
    }

    public Builder setUseInBandFec(PbOptional<Boolean> useInBandFec)
    {
      PbArguments.checkNotNull(useInBandFec, "useInBandFec");

      this.useInBandFec = useInBandFec;
      return this;
    }

    public Builder setUseInBandFec(Boolean useInBandFec)
    {
      return setUseInBandFec(PbOptional.of(useInBandFec));
    }

    /**
     * This primitive overload boxes through Boolean.valueOf, so callers can pass true or false
     * directly.
     */
    public Builder setUseInBandFec(boolean useInBandFec)
    {
      return setUseInBandFec(PbOptional.of(Boolean.valueOf(useInBandFec)));
    }

    public PbOptional<Boolean> getUseDtx()
    {
      return useDtx;
    }

    public Builder setUseDtx(PbOptional<Boolean> useDtx)
    {
      PbArguments.checkNotNull(useDtx, "useDtx");

      this.useDtx = useDtx;
      return this;
    }

    public Builder setUseDtx(Boolean useDtx)
    {
      return setUseDtx(PbOptional.of(useDtx));
    }

    public Builder setUseDtx(boolean useDtx)
    {
      return setUseDtx(PbOptional.of(Boolean.valueOf(useDtx)));
    }

    /**
     * Later setter calls replace the builder's references and do not reach objects already built,
     * so the builder can keep being changed after build().
     */
    public MediaAudioSilk build()
    {
      return new MediaAudioSilk(this);
    }

    public PbStore store()
    {
      return build().store();
    }

    ////////// Hash code AND equals //////////

    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    /**
     * Builders compare and hash by the object they would build right now. Two builders with the
     * same six values are equal, and a builder's hash changes when a setter is called.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (!(obj instanceof Builder))
      {
        return false;
      }

      Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    ////////// To string //////////

    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
