/*
 * Holds one immutable signal setting, made of an optional provider object name and optional media
 * audio defaults, and converts it to and from a PbStore. The Builder collects the two values, and
 * restore fills a Builder from the scalar entries at providerName and msAudioDefaults. build
 * copies the values into a TelmsSignal, whose store method writes back only the values that are
 * present.
 */
package de.galberex.xzwo.telms;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ms.audio.MsAudioDefaults;

public final class TelmsSignal {

  /**
   * Each constant pairs a field with its store address; store and restore both look values up
   * through these addresses.
   */
  private enum Values implements PbStoreField {

    PROVIDER_NAME("providerName"),
    MS_AUDIO_DEFAULTS("msAudioDefaults"),;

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

    ;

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
   * Built from a fresh Builder, so both values are empty and store returns an empty store.
   */
  private static final TelmsSignal DEFAULT_INSTANCE = new TelmsSignal(Builder.newInstance());

  public static TelmsSignal getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static TelmsSignal restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<CsObjectRecordName> providerName;
  private final PbOptional<MsAudioDefaults> msAudioDefaults;
  /**
   * Lazily cached hash; zero means not yet computed, so a real hash of zero is recomputed on each
   * call.
   */
  private int hash;

  private TelmsSignal(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    providerName = builder.providerName;
    msAudioDefaults = builder.msAudioDefaults;
  }

  /**
   * Gets the object name to be used by the signal provider.
   */
  public PbOptional<CsObjectRecordName> getProviderName() {
    return providerName;
  }

  /**
   * Gets the media audio defaults.
   */
  public PbOptional<MsAudioDefaults> getMsAudioDefaults() {
    return msAudioDefaults;
  }

  /**
   * Writes a value only when present, with no default substitution, so the default instance yields
   * an empty store.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (providerName.isPresent()) {
      storeBuilder.setValue(Values.PROVIDER_NAME.getAddress(), providerName.get());
    }
    if (msAudioDefaults.isPresent()) {
      storeBuilder.setValue(Values.MS_AUDIO_DEFAULTS.getAddress(), msAudioDefaults.get());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Combines both fields with multiplier 31 and caches the result in hash for later calls.
      result = prime * result + providerName.hashCode();
      result = prime * result + msAudioDefaults.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TelmsSignal)) {
      return false;
    }
    final TelmsSignal other = (TelmsSignal)obj;
    // Differing hashes reject early only when both are already cached; otherwise the fields are
    // compared.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!providerName.equals(other.providerName)) {
      return false;
    }
    if (!msAudioDefaults.equals(other.msAudioDefaults)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Text form is the stored form, so absent values do not appear.
    return store().toString();
  }

  /**
   * A builder for {@code TelmsSignal}.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final TelmsSignal source) {
      return new Builder(source);
    }

    /**
     * Each value is set only when parsing the stored text gives a present result; otherwise the
     * builder keeps its empty value.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (final PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      {
        final PbOptional<CsObjectRecordName> providerName = CsObjectRecordName.fromString(store.getValue(Values.PROVIDER_NAME.getAddress()));
        if (providerName.isPresent()) {
          builder.setProviderName(providerName);
        }
      }
      {
        // Audio defaults are read from the stored text by MsAudioDefaults.fromString, and store
        // writes the object itself under the same address.
        final PbOptional<MsAudioDefaults> msAudioDefaults = MsAudioDefaults.fromString(store.getValue(Values.MS_AUDIO_DEFAULTS.getAddress()));
        if (msAudioDefaults.isPresent()) {
          builder.setMsAudioDefaults(msAudioDefaults);
        }
      }
      return builder;
    }

    private PbOptional<CsObjectRecordName> providerName;
    private PbOptional<MsAudioDefaults> msAudioDefaults;

    /**
     * Both values start empty, which is the state of getDefaultInstance.
     */
    private Builder() {
      providerName = PbOptional.empty();
      msAudioDefaults = PbOptional.empty();
    }

    /**
     * Takes the source's references; setters replace them on the builder only.
     */
    private Builder(final TelmsSignal source) {
      PbArguments.checkNotNull(source, "source");
      providerName = source.providerName;
      msAudioDefaults = source.msAudioDefaults;
    }

    /**
     * Gets the object name to be used by the signal provider.
     */
    public PbOptional<CsObjectRecordName> getProviderName() {
      return providerName;
    }

    /**
     * Sets the object name to be used by the signal provider.
     *
     * @param providerName
     *          the argument.
     */
    public Builder setProviderName(final PbOptional<CsObjectRecordName> providerName) {
      // The argument check rejects null; to clear the name, pass an empty optional.
      PbArguments.checkNotNull(providerName, "providerName");
      this.providerName = providerName;
      return this;
    }

    /**
     * Sets the object name to be used by the signal provider.
     *
     * @param providerName
     *          the argument.
     */
    public Builder setProviderName(final CsObjectRecordName providerName) {
      return setProviderName(PbOptional.of(providerName));
    }

    /**
     * Sets the object name to be used by the signal provider.
     *
     * @param providerName
     *          the argument.
     */
    public Builder setProviderName(final String providerName) {
      // Text is converted by CsObjectRecordName.newInstance before being wrapped as present.
      return setProviderName(CsObjectRecordName.newInstance(providerName));
    }

    /**
     * Gets the media audio defaults.
     */
    public PbOptional<MsAudioDefaults> getMsAudioDefaults() {
      return msAudioDefaults;
    }

    /**
     * Sets the media audio defaults.
     *
     * @param msAudioDefaults
     *          the argument.
     */
    public Builder setMsAudioDefaults(final PbOptional<MsAudioDefaults> msAudioDefaults) {
      // An empty optional clears the value, so store then omits the msAudioDefaults entry.
      PbArguments.checkNotNull(msAudioDefaults, "msAudioDefaults");
      this.msAudioDefaults = msAudioDefaults;
      return this;
    }

    /**
     * Sets the media audio defaults.
     *
     * @param msAudioDefaults
     *          the argument.
     */
    public Builder setMsAudioDefaults(final MsAudioDefaults msAudioDefaults) {
      return setMsAudioDefaults(PbOptional.of(msAudioDefaults));
    }

    public TelmsSignal build() {
      return new TelmsSignal(this);
    }

    /**
     * Builds a throwaway instance to store; the builder is left unchanged.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Hash, equality and text follow the current settings through a fresh build, so they change
      // after any setter call.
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
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

}
