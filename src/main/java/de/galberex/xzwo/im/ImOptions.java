/*
 * Holds four optional unsigned-integer limits as an immutable value, with a mutable Builder that
 * gathers settings before build() copies them into an ImOptions. Each limit is in one of three
 * states: left at the default marker from PbDefaultable.getDefault(), set to an explicit empty
 * PbOptional, or set to a value. restore reads a PbStore into a Builder, and store writes an
 * instance back into a new PbStore. An explicit empty is stored as the int -1. Defaults are
 * resolved only when storing, through orDefault and the static default constants: empty for
 * channels and packet size, 1,048,576 for the send buffer and 100 for the receive queue.
 */
package de.galberex.xzwo.im;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Instances never change after construction, apart from the lazily filled hash cache, so they can
 * be shared and used as keys.
 */
public final class ImOptions {
  /**
   * Every field starts at the default marker, and each setter returns this so calls can be chained
   * before build().
   */
  public static final class Builder {
    // region Creation

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final ImOptions source) {
      return new Builder(source);
    }

    /**
     * Each of the four keys is handled the same way. A missing key leaves the field at the default
     * marker, and -1 becomes an explicit empty. Any other int goes through PbIntUnsigned.fromInt,
     * and if that yields nothing the field also stays at the default marker. For example, a store
     * holding maxPacketSize = -1 and no other keys restores a builder where only maxPacketSize is
     * an explicit empty.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      // Values.
      {
        final PbOptional<Integer> tcpSessionMaxChannelsInt = store.getValueInt(Values.TCP_SESSION_MAX_CHANNELS.getAddress());
        if (tcpSessionMaxChannelsInt.isPresent()) {
          // The -1 check must come before fromInt because -1 is the encoding that store writes for
          // an explicit empty, and it has to come back as an empty rather than as a number.
          if (tcpSessionMaxChannelsInt.get() == -1) {
            builder.setTcpSessionMaxChannels(PbOptional.empty());
          }
          else {
            final PbOptional<PbIntUnsigned> tcpSessionMaxChannels = PbIntUnsigned.fromInt(tcpSessionMaxChannelsInt);
            if (tcpSessionMaxChannels.isPresent()) {
              builder.setTcpSessionMaxChannels(tcpSessionMaxChannels);
            }
          }
        }
        final PbOptional<Integer> maxPacketSizeInt = store.getValueInt(Values.MAX_PACKET_SIZE.getAddress());
        if (maxPacketSizeInt.isPresent()) {
          if (maxPacketSizeInt.get() == -1) {
            builder.setMaxPacketSize(PbOptional.empty());
          }
          else {
            final PbOptional<PbIntUnsigned> maxPacketSize = PbIntUnsigned.fromInt(maxPacketSizeInt);
            if (maxPacketSize.isPresent()) {
              builder.setMaxPacketSize(maxPacketSize);
            }
          }
        }
        final PbOptional<Integer> maxSendBufferSizeInt = store.getValueInt(Values.MAX_SEND_BUFFER_SIZE.getAddress());
        if (maxSendBufferSizeInt.isPresent()) {
          if (maxSendBufferSizeInt.get() == -1) {
            builder.setMaxSendBufferSize(PbOptional.empty());
          }
          else {
            final PbOptional<PbIntUnsigned> maxSendBufferSize = PbIntUnsigned.fromInt(maxSendBufferSizeInt);
            if (maxSendBufferSize.isPresent()) {
              builder.setMaxSendBufferSize(maxSendBufferSize);
            }
          }
        }
        final PbOptional<Integer> maxReceiveQueueLengthInt = store.getValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress());
        if (maxReceiveQueueLengthInt.isPresent()) {
          if (maxReceiveQueueLengthInt.get() == -1) {
            builder.setMaxReceiveQueueLength(PbOptional.empty());
          }
          else {
            final PbOptional<PbIntUnsigned> maxReceiveQueueLength = PbIntUnsigned.fromInt(maxReceiveQueueLengthInt);
            if (maxReceiveQueueLength.isPresent()) {
              builder.setMaxReceiveQueueLength(maxReceiveQueueLength);
            }
          }
        }
      }
      return builder;
    }

    private Builder() {
      super();
    }

    /**
     * Copies the four references, so the new builder starts with exactly the source's states,
     * including which fields are still at the default marker.
     */
    private Builder(final ImOptions source) {
      super();
      PbArguments.checkNotNull(source, "source");
      tcpSessionMaxChannels = source.tcpSessionMaxChannels;
      maxPacketSize = source.maxPacketSize;
      maxSendBufferSize = source.maxSendBufferSize;
      maxReceiveQueueLength = source.maxReceiveQueueLength;
    }

    // endregion

    // region Values

    // tcpSessionMaxChannels

    private PbDefaultable<PbOptional<PbIntUnsigned>> tcpSessionMaxChannels = PbDefaultable.getDefault();

    /**
     * Returns the raw state, so callers can tell the default marker apart from an explicit value;
     * the class default is not substituted here.
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getTcpSessionMaxChannels() {
      return tcpSessionMaxChannels;
    }

    /**
     * Only this overload assigns the field, and the other three wrap their argument and delegate
     * here. Passing PbDefaultable.getDefault() puts the field back into the default state.
     */
    public Builder setTcpSessionMaxChannels(final PbDefaultable<PbOptional<PbIntUnsigned>> tcpSessionMaxChannels) {
      PbArguments.checkNotNull(tcpSessionMaxChannels, "tcpSessionMaxChannels");
      this.tcpSessionMaxChannels = tcpSessionMaxChannels;
      return this;
    }

    public Builder setTcpSessionMaxChannels(final PbOptional<PbIntUnsigned> tcpSessionMaxChannels) {
      return setTcpSessionMaxChannels(PbDefaultable.of(tcpSessionMaxChannels));
    }

    public Builder setTcpSessionMaxChannels(final PbIntUnsigned tcpSessionMaxChannels) {
      return setTcpSessionMaxChannels(PbOptional.of(tcpSessionMaxChannels));
    }

    /**
     * The int goes through PbIntUnsigned.valueOf, then PbOptional.of, then PbDefaultable.of, and
     * ends in the PbDefaultable overload.
     */
    public Builder setTcpSessionMaxChannels(final int tcpSessionMaxChannels) {
      return setTcpSessionMaxChannels(PbIntUnsigned.valueOf(tcpSessionMaxChannels));
    }

    // maxPacketSize

    private PbDefaultable<PbOptional<PbIntUnsigned>> maxPacketSize = PbDefaultable.getDefault();

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxPacketSize() {
      return maxPacketSize;
    }

    /**
     * Same three-state handling and delegation chain as the tcpSessionMaxChannels setters.
     */
    public Builder setMaxPacketSize(final PbDefaultable<PbOptional<PbIntUnsigned>> maxPacketSize) {
      PbArguments.checkNotNull(maxPacketSize, "maxPacketSize");
      this.maxPacketSize = maxPacketSize;
      return this;
    }

    public Builder setMaxPacketSize(final PbOptional<PbIntUnsigned> maxPacketSize) {
      return setMaxPacketSize(PbDefaultable.of(maxPacketSize));
    }

    public Builder setMaxPacketSize(final PbIntUnsigned maxPacketSize) {
      return setMaxPacketSize(PbOptional.of(maxPacketSize));
    }

    public Builder setMaxPacketSize(final int maxPacketSize) {
      return setMaxPacketSize(PbIntUnsigned.valueOf(maxPacketSize));
    }

    // maxSendBufferSize

    private PbDefaultable<PbOptional<PbIntUnsigned>> maxSendBufferSize = PbDefaultable.getDefault();

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxSendBufferSize() {
      return maxSendBufferSize;
    }

    /**
     * Same three-state handling and delegation chain as the tcpSessionMaxChannels setters.
     */
    public Builder setMaxSendBufferSize(final PbDefaultable<PbOptional<PbIntUnsigned>> maxSendBufferSize) {
      PbArguments.checkNotNull(maxSendBufferSize, "maxSendBufferSize");
      this.maxSendBufferSize = maxSendBufferSize;
      return this;
    }

    public Builder setMaxSendBufferSize(final PbOptional<PbIntUnsigned> maxSendBufferSize) {
      return setMaxSendBufferSize(PbDefaultable.of(maxSendBufferSize));
    }

    public Builder setMaxSendBufferSize(final PbIntUnsigned maxSendBufferSize) {
      return setMaxSendBufferSize(PbOptional.of(maxSendBufferSize));
    }

    public Builder setMaxSendBufferSize(final int maxSendBufferSize) {
      return setMaxSendBufferSize(PbIntUnsigned.valueOf(maxSendBufferSize));
    }

    // maxReceiveQueueLength

    private PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength = PbDefaultable.getDefault();

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
      return maxReceiveQueueLength;
    }

    /**
     * Same three-state handling and delegation chain as the tcpSessionMaxChannels setters.
     */
    public Builder setMaxReceiveQueueLength(final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength) {
      PbArguments.checkNotNull(maxReceiveQueueLength, "maxReceiveQueueLength");
      this.maxReceiveQueueLength = maxReceiveQueueLength;
      return this;
    }

    public Builder setMaxReceiveQueueLength(final PbOptional<PbIntUnsigned> maxReceiveQueueLength) {
      return setMaxReceiveQueueLength(PbDefaultable.of(maxReceiveQueueLength));
    }

    public Builder setMaxReceiveQueueLength(final PbIntUnsigned maxReceiveQueueLength) {
      return setMaxReceiveQueueLength(PbOptional.of(maxReceiveQueueLength));
    }

    public Builder setMaxReceiveQueueLength(final int maxReceiveQueueLength) {
      return setMaxReceiveQueueLength(PbIntUnsigned.valueOf(maxReceiveQueueLength));
    }

    // endregion

    // region Instance

    public ImOptions build() {
      // Each call creates a new ImOptions, so later setter calls on this builder do not affect
      // instances already built.
      return new ImOptions(this);
    }

    /**
     * Builds a fresh instance and stores it, so the output matches what build() would produce
     * right now.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    @Override
    public int hashCode() {
      // hashCode, equals and toString all go through a fresh build(), so two builders are equal
      // exactly when the options they would build are equal. The hash changes whenever a setter is
      // called, so a builder should not be mutated while it sits in a hash-based collection.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Builder)) return false;
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

    // endregion
  }

  // region Store fields

  private enum Values implements PbStoreField {
    /**
     * Each string is the key used in the PbStore, so renaming one changes the stored format and
     * makes older stores unreadable for that field.
     */
    TCP_SESSION_MAX_CHANNELS("tcpSessionMaxChannels"),
    MAX_PACKET_SIZE("maxPacketSize"),
    MAX_SEND_BUFFER_SIZE("maxSendBufferSize"),
    MAX_RECEIVE_QUEUE_LENGTH("maxReceiveQueueLength"),
    ;

    /**
     * Created once per constant, so every read and write of a field uses the same address object.
     */
    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Declares no constants, so the delStore loop in restoreUnknownOptions runs zero times.
   */
  private static enum Stores implements PbStoreField {
    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {
      return address;
    }
  }

  // endregion

  // region Defaults

  public static ImOptions getDefaultInstance() {
    // DEFAULT_INSTANCE is built from a fresh builder, so all four of its fields are at the default
    // marker.
    return DEFAULT_INSTANCE;
  }

  /**
   * Throws if store is null, through the check in Builder.restore.
   */
  public static ImOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Copies the store through newBuilder and deletes every key that Values knows, leaving only
   * entries this class does not read. For example, a store holding maxPacketSize and an unrelated
   * key returns a store with only the unrelated key.
   */
  public static PbStore restoreUnknownOptions(final PbStore store) {
    PbArguments.checkNotNull(store, "store");
    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    // Delete known values.
    for (PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    // Delete known stores.
    for (PbStoreField field : Stores.values()) {
      unknownOptionsBuilder.delStore(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }

  private static final PbOptional<PbIntUnsigned> TCP_SESSION_MAX_CHANNELS_DEFAULT = PbOptional.<PbIntUnsigned>empty();

  public static PbOptional<PbIntUnsigned> getTcpSessionMaxChannelsDefault() {
    return TCP_SESSION_MAX_CHANNELS_DEFAULT;
  }

  private static final PbOptional<PbIntUnsigned> MAX_PACKET_SIZE_DEFAULT = PbOptional.<PbIntUnsigned>empty();

  public static PbOptional<PbIntUnsigned> getMaxPacketSizeDefault() {
    return MAX_PACKET_SIZE_DEFAULT;
  }

  /**
   * 1_048_576 equals 1024 × 1024, and it is the value store writes for a send buffer left at the
   * default marker when defaults are included.
   */
  private static final PbOptional<PbIntUnsigned> MAX_SEND_BUFFER_SIZE_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(1_048_576));

  public static PbOptional<PbIntUnsigned> getMaxSendBufferSizeDefault() {
    return MAX_SEND_BUFFER_SIZE_DEFAULT;
  }

  /**
   * Used by store through orDefault when maxReceiveQueueLength is still at the default marker.
   */
  private static final PbOptional<PbIntUnsigned> MAX_RECEIVE_QUEUE_LENGTH_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(100));

  public static PbOptional<PbIntUnsigned> getMaxReceiveQueueLengthDefault() {
    return MAX_RECEIVE_QUEUE_LENGTH_DEFAULT;
  }

  /**
   * The constructor only copies the builder's default markers and reads none of the default
   * constants, so the position of this line among the static initializers does not change its
   * value.
   */
  private static final ImOptions DEFAULT_INSTANCE = new ImOptions(Builder.newInstance());

  // endregion

  // region Creation

  private ImOptions(final Builder builder) {
    super();
    PbArguments.checkNotNull(builder, "builder");
    // These references are taken at build time, and later builder setters replace the builder's
    // fields rather than these ones.
    tcpSessionMaxChannels = builder.tcpSessionMaxChannels;
    maxPacketSize = builder.maxPacketSize;
    maxSendBufferSize = builder.maxSendBufferSize;
    maxReceiveQueueLength = builder.maxReceiveQueueLength;
  }

  // endregion

  // region Values

  // tcpSessionMaxChannels

  private final PbDefaultable<PbOptional<PbIntUnsigned>> tcpSessionMaxChannels;

  public PbDefaultable<PbOptional<PbIntUnsigned>> getTcpSessionMaxChannels() {
    return tcpSessionMaxChannels;
  }

  // maxPacketSize

  private final PbDefaultable<PbOptional<PbIntUnsigned>> maxPacketSize;

  public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxPacketSize() {
    return maxPacketSize;
  }

  // maxSendBufferSize

  private final PbDefaultable<PbOptional<PbIntUnsigned>> maxSendBufferSize;

  public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxSendBufferSize() {
    return maxSendBufferSize;
  }

  // maxReceiveQueueLength

  private final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength;

  public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
    return maxReceiveQueueLength;
  }

  // endregion

  // region Store

  public PbStore store(final PbStoreOptions storeOptions) {
    // Throws if storeOptions is null. An empty PbStore results when every field is at the default
    // marker and defaults are not included.
    PbArguments.checkNotNull(storeOptions, "storeOptions");
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Values.
    {
      // A field is written when it has been set explicitly or when the options ask for defaults.
      // Example: a default instance stored with defaults included gives tcpSessionMaxChannels -1,
      // maxPacketSize -1, maxSendBufferSize 1048576 and maxReceiveQueueLength 100.
      if (!tcpSessionMaxChannels.isDefault() || storeOptions.isIncludeDefaults()) {
        final PbOptional<PbIntUnsigned> value = tcpSessionMaxChannels.orDefault(getTcpSessionMaxChannelsDefault());
        if (value.isPresent()) {
          storeBuilder.setValueInt(Values.TCP_SESSION_MAX_CHANNELS.getAddress(), value.get().intValue());
        }
        else {
          // -1 is the explicit-empty marker that restore turns back into PbOptional.empty().
          storeBuilder.setValueInt(Values.TCP_SESSION_MAX_CHANNELS.getAddress(), -1);
        }
      }

      if (!maxPacketSize.isDefault() || storeOptions.isIncludeDefaults()) {
        final PbOptional<PbIntUnsigned> value = maxPacketSize.orDefault(getMaxPacketSizeDefault());
        if (value.isPresent()) {
          storeBuilder.setValueInt(Values.MAX_PACKET_SIZE.getAddress(), value.get().intValue());
        }
        else {
          storeBuilder.setValueInt(Values.MAX_PACKET_SIZE.getAddress(), -1);
        }
      }

      if (!maxSendBufferSize.isDefault() || storeOptions.isIncludeDefaults()) {
        final PbOptional<PbIntUnsigned> value = maxSendBufferSize.orDefault(getMaxSendBufferSizeDefault());
        if (value.isPresent()) {
          storeBuilder.setValueInt(Values.MAX_SEND_BUFFER_SIZE.getAddress(), value.get().intValue());
        }
        else {
          storeBuilder.setValueInt(Values.MAX_SEND_BUFFER_SIZE.getAddress(), -1);
        }
      }

      if (!maxReceiveQueueLength.isDefault() || storeOptions.isIncludeDefaults()) {
        final PbOptional<PbIntUnsigned> value = maxReceiveQueueLength.orDefault(getMaxReceiveQueueLengthDefault());
        if (value.isPresent()) {
          storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), value.get().intValue());
        }
        else {
          storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), -1);
        }
      }
    }
    // The four keys are written in the order of the Values constants.
    return storeBuilder.build();
  }

  // endregion

  // region Instance

  public Builder newBuilder() {
    // The builder copies this instance's field states, so changes made through it leave this
    // instance as it is.
    return Builder.copyOf(this);
  }

  /**
   * A value of 0 means the hash has not been computed yet. The fields are final, so every
   * computation gives the same number, but a true hash of 0 is recomputed on each call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Uses the usual 31-multiplier scheme over the four fields in declaration order, so equal
      // instances give equal hashes.
      result = prime * result + tcpSessionMaxChannels.hashCode();
      result = prime * result + maxPacketSize.hashCode();
      result = prime * result + maxSendBufferSize.hashCode();
      result = prime * result + maxReceiveQueueLength.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof ImOptions)) return false;
    final ImOptions other = (ImOptions)obj;
    // Only when both hashes are already cached does differing cache values prove the fields
    // differ, and the comparison returns false without checking each field.
    if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
    if (!tcpSessionMaxChannels.equals(other.tcpSessionMaxChannels)) return false;
    if (!maxPacketSize.equals(other.maxPacketSize)) return false;
    if (!maxSendBufferSize.equals(other.maxSendBufferSize)) return false;
    if (!maxReceiveQueueLength.equals(other.maxReceiveQueueLength)) return false;
    return true;
  }

  @Override
  public String toString() {
    // The text is the store's rendering under TO_STRING_INSTANCE, so its format follows
    // PbStore.toString and the field encoding used in store, such as -1 for an explicit empty.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  // endregion
}
