/*
 * Holds the settings of a forwarder as an object with final fields, built through the nested
 * Builder and saved to or read from a PbStore. Most flags are PbDefaultable values: left unset,
 * they resolve to the static defaults when stored. Stack and provider names are plain optionals.
 * The maximum session duration is a defaultable optional. store writes only explicitly set entries
 * unless defaults are requested, and Builder.restore reads the known addresses listed in Values.
 * restore keeps every other entry as unknownOptions, so restoring and then storing carries
 * unrecognised settings through unchanged.
 */
package de.galberex.xzwo.telrt.forwarder;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelrtForwarderOptions {
  /**
   * Built from a fresh Builder, so every defaultable is unset, every optional is empty and
   * unknownOptions is the empty store; store(false) on it therefore yields only an empty store.
   */
  private final static TelrtForwarderOptions DEFAULT_INSTANCE
      = new TelrtForwarderOptions(Builder.newInstance());

  public static TelrtForwarderOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * All parsing happens in Builder.restore; entries whose address is not a Values constant end up
   * in unknownOptions instead of being dropped.
   */
  public static TelrtForwarderOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * The getter returns this wrapper as stored, not the resolved flag; callers resolve it with
   * orDefault and getEarlyMediaDefault, as store does.
   */
  private final PbDefaultable<Boolean> earlyMedia;

  public static boolean getEarlyMediaDefault() {
    return true;
  }

  private final PbDefaultable<Boolean> transfer;

  public static boolean getTransferDefault() {
    return false;
  }

  /**
   * Unlike the flags these have no default: store writes them only when present, whatever
   * includeDefaults says.
   */
  private final PbOptional<CsObjectRecordName> telfwStackName;
  private final PbOptional<CsObjectRecordName> recStackName;

  private final PbDefaultable<Boolean> announcementMaster;

  public static boolean getRecordMasterDefault() {
    return false;
  }

  private final PbDefaultable<Boolean> announcementSlave;

  public static boolean getRecordSlaveDefault() {
    return false;
  }

  public static boolean getAnnouncementMasterDefault() {
    return false;
  }

  public static boolean getAnnouncementSlaveDefault() {
    return false;
  }

  private final PbOptional<CsObjectRecordName> msProviderName;

  /**
   * Two layers: the PbDefaultable tells whether the setting was given at all, and the inner
   * PbOptional tells a given limit apart from an explicitly given "no limit". The default is the
   * empty optional.
   */
  private final PbDefaultable<PbOptional<PbIntUnsigned>> maxSessionDuration;

  public static PbOptional<PbIntUnsigned> getMaxSessionDurationDefault() {
    return PbOptional.<PbIntUnsigned>empty();
  }

  private final PbDefaultable<Boolean> trMark;

  public static boolean getTrMarkDefault() {
    return false;
  }

  /**
   * Entries from a restored store that no Values address claims; store merges them back in so they
   * survive a round trip.
   */
  private final PbStore unknownOptions;

  /**
   * Copies the builder's references, so later builder changes do not reach this instance. Builder
   * setters reject null wrappers, so none of these fields is null.
   */
  private TelrtForwarderOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.earlyMedia = builder.earlyMedia;
    this.transfer = builder.transfer;
    this.telfwStackName = builder.telfwStackName;
    this.recStackName = builder.recStackName;
    this.announcementMaster = builder.announcementMaster;
    this.announcementSlave = builder.announcementSlave;
    this.msProviderName = builder.msProviderName;
    this.maxSessionDuration = builder.maxSessionDuration;
    this.trMark = builder.trMark;

    this.unknownOptions = builder.unknownOptions;
  }

  public PbDefaultable<Boolean> getEarlyMedia() {
    return this.earlyMedia;
  }

  public PbDefaultable<Boolean> getTransfer() {
    return this.transfer;
  }

  public PbOptional<CsObjectRecordName> getTelfwStackName() {
    return this.telfwStackName;
  }

  public PbOptional<CsObjectRecordName> getRecStackName() {
    return this.recStackName;
  }

  public PbDefaultable<Boolean> getAnnouncementMaster() {
    return this.announcementMaster;
  }

  public PbDefaultable<Boolean> getAnnouncementSlave() {
    return this.announcementSlave;
  }

  public PbOptional<CsObjectRecordName> getMsProviderName() {
    return this.msProviderName;
  }

  public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxSessionDuration() {
    return this.maxSessionDuration;
  }

  public PbDefaultable<Boolean> getTrMark() {
    return this.trMark;
  }

  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  /**
   * Each defaultable is written when set or when includeDefaults is true, resolving an unset one
   * to its static default. For example, a builder with only setTransfer(true) gives store(false) a
   * single transfer entry. store(true) adds earlyMedia=true and false for the other flags.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (!this.earlyMedia.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(Values.EARLY_MEDIA.getAddress(),
          this.earlyMedia.orDefault(
              getEarlyMediaDefault()).booleanValue());
    }

    if (!this.transfer.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(Values.TRANSFER.getAddress(),
          this.transfer.orDefault(
              getTransferDefault()).booleanValue());
    }

    if (this.telfwStackName.isPresent()) {
      storeBuilder.setValue(Values.TELFW_STACK_NAME.getAddress(),
          this.telfwStackName.get());
    }

    if (this.recStackName.isPresent()) {
      storeBuilder.setValue(Values.REC_STACK_NAME.getAddress(),
          this.recStackName.get());
    }

    if (!this.announcementMaster.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(Values.ANNOUNCEMENT_MASTER.getAddress(),
          this.announcementMaster.orDefault(
              getAnnouncementMasterDefault()).booleanValue());
    }

    if (!this.announcementSlave.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(Values.ANNOUNCEMENT_SLAVE.getAddress(),
          this.announcementSlave.orDefault(
              getAnnouncementSlaveDefault()).booleanValue());
    }

    if (this.msProviderName.isPresent()) {
      storeBuilder.setValue(Values.MS_PROVIDER_NAME.getAddress(),
          this.msProviderName.get());
    }

    // The inner optional is resolved first, because an unset value and a set empty value both end
    // up as an empty optional here.
    if (!this.maxSessionDuration.isDefault() || includeDefaults) {
      final PbOptional<PbIntUnsigned> maxSessionDurationValue
          = this.maxSessionDuration.orDefault(getMaxSessionDurationDefault());

      if (maxSessionDurationValue.isPresent()) {
        storeBuilder.setValueInt(Values.MAX_SESSION_DURATION.getAddress(),
            maxSessionDurationValue.get().intValue());
      } else {
        // -1 is the marker for "no limit", which restore maps back to an explicitly set empty
        // optional. An unset duration stored with includeDefaults also comes out as -1, because
        // its default is empty.
        storeBuilder.setValueInt(Values.MAX_SESSION_DURATION.getAddress(),
            -1);
      }
    }

    if (!this.trMark.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(Values.TR_MARK.getAddress(),
          this.trMark.orDefault(
              getTrMarkDefault()).booleanValue());
    }

    // Merged after the known fields. A store produced by Builder.restore has had every Values
    // address removed, so it only adds unrecognised entries.
    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash; 0 means not yet computed. A result that is really 0 is simply recomputed each
   * call. Threads racing here compute the same value from the final fields.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      int prime = 31;
      result = 1;
      result = prime * result + this.earlyMedia.hashCode();
      result = prime * result + this.transfer.hashCode();
      result = prime * result + this.telfwStackName.hashCode();
      result = prime * result + this.recStackName.hashCode();
      result = prime * result + this.announcementMaster.hashCode();
      result = prime * result + this.announcementSlave.hashCode();
      result = prime * result + this.msProviderName.hashCode();
      result = prime * result + this.maxSessionDuration.hashCode();
      result = prime * result + this.trMark.hashCode();
      result = prime * result + this.unknownOptions.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof TelrtForwarderOptions)) return false;
    final TelrtForwarderOptions other = (TelrtForwarderOptions)obj;
    // Quick rejection when both cached hashes are known and differ; valid only while hashCode
    // covers exactly the fields compared below.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
    if (!this.earlyMedia.equals(other.earlyMedia)) return false;
    if (!this.transfer.equals(other.transfer)) return false;
    if (!this.telfwStackName.equals(other.telfwStackName)) return false;
    if (!this.recStackName.equals(other.recStackName)) return false;
    if (!this.announcementMaster.equals(other.announcementMaster)) return false;
    if (!this.announcementSlave.equals(other.announcementSlave)) return false;
    if (!this.msProviderName.equals(other.msProviderName)) return false;
    if (!this.maxSessionDuration.equals(other.maxSessionDuration)) return false;
    if (!this.trMark.equals(other.trMark)) return false;
    if (!this.unknownOptions.equals(other.unknownOptions)) return false;
    return true;
  }

  @Override
  public String toString() {
    // Uses store(false), so only explicitly set values, present names and unknown entries appear.
    return store(false).toString();
  }

  /**
   * Mutable counterpart with chainable setters. Each setter family funnels into the wrapper
   * overload, which is the one place the null check is done.
   */
  public final static class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final TelrtForwarderOptions source) {
      return new Builder(source);
    }

    /**
     * Builds a builder from a store. Missing entries leave the corresponding field unset or empty,
     * never an error. Everything not recognised is kept in unknownOptions.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // Starts from a full copy of the input and deletes every known address, leaving only the
      // unrecognised entries for setUnknownOptions at the end.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      for (final PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }

      // The labelled blocks only scope the local names; each block sets a field only when the
      // store holds a value for it.
      OK: {
        final PbOptional<Boolean> earlyMedia
            = store.getValueBool(Values.EARLY_MEDIA.getAddress());
        if (earlyMedia.isPresent()) {
          builder.setEarlyMedia(earlyMedia.get());
        }
      }

      OK: {
        final PbOptional<Boolean> transfer
            = store.getValueBool(Values.TRANSFER.getAddress());
        if (transfer.isPresent()) {
          builder.setTransfer(transfer.get());
        }
      }

      OK: {
        final PbOptional<CsObjectRecordName> telfwStackName
            = CsObjectRecordName.fromString(store.getValue(Values.TELFW_STACK_NAME.getAddress()));
        if (telfwStackName.isPresent()) {
          builder.setTelfwStackName(telfwStackName);
        }
      }

      OK: {
        final PbOptional<CsObjectRecordName> recStackName
            = CsObjectRecordName.fromString(store.getValue(Values.REC_STACK_NAME.getAddress()));
        if (recStackName.isPresent()) {
          builder.setRecStackName(recStackName);
        }
      }

      OK: {
        final PbOptional<Boolean> announcementMaster
            = store.getValueBool(Values.ANNOUNCEMENT_MASTER.getAddress());
        if (announcementMaster.isPresent()) {
          builder.setAnnouncementMaster(announcementMaster.get());
        }
      }

      OK: {
        final PbOptional<Boolean> announcementSlave
            = store.getValueBool(Values.ANNOUNCEMENT_SLAVE.getAddress());
        if (announcementSlave.isPresent()) {
          builder.setAnnouncementSlave(announcementSlave.get());
        }
      }

      OK: {
        final PbOptional<CsObjectRecordName> msProviderName
            = CsObjectRecordName.fromString(store.getValue(Values.MS_PROVIDER_NAME.getAddress()));
        if (msProviderName.isPresent()) {
          builder.setMsProviderName(msProviderName);
        }
      }

      OK: {
        final PbOptional<Integer> maxSessionDurationInt
            = store.getValueInt(Values.MAX_SESSION_DURATION.getAddress());
        if (maxSessionDurationInt.isPresent()) {
          // Inverse of the -1 marker written by store: the duration becomes explicitly set to "no
          // limit" rather than left unset. Any other value is converted through
          // PbIntUnsigned.fromInt.
          if (maxSessionDurationInt.get().intValue() == -1) {
            builder.setMaxSessionDuration(
                PbOptional.<PbIntUnsigned>empty());
          } else {
            builder.setMaxSessionDuration(
                PbIntUnsigned.fromInt(maxSessionDurationInt.get().intValue()));
          }
        }
      }

      OK: {
        final PbOptional<Boolean> trMark
            = store.getValueBool(Values.TR_MARK.getAddress());
        if (trMark.isPresent()) {
          builder.setTrMark(trMark.get());
        }
      }

      // Set last, from the copy that had the known addresses deleted above.
      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    /**
     * Initial state shared with DEFAULT_INSTANCE: nothing set, no names, no unknown entries.
     */
    private Builder() {
      this.earlyMedia = PbDefaultable.<Boolean>getDefault();
      this.transfer = PbDefaultable.<Boolean>getDefault();
      this.telfwStackName = PbOptional.<CsObjectRecordName>empty();
      this.recStackName = PbOptional.<CsObjectRecordName>empty();
      this.announcementMaster = PbDefaultable.<Boolean>getDefault();
      this.announcementSlave = PbDefaultable.<Boolean>getDefault();
      this.msProviderName = PbOptional.<CsObjectRecordName>empty();
      this.maxSessionDuration = PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault();
      this.trMark = PbDefaultable.<Boolean>getDefault();
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    /**
     * Shares the source's references, so newBuilder starts from exactly the source's values
     * including its unknownOptions.
     */
    private Builder(final TelrtForwarderOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.earlyMedia = source.earlyMedia;
      this.transfer = source.transfer;
      this.telfwStackName = source.telfwStackName;
      this.recStackName = source.recStackName;
      this.announcementMaster = source.announcementMaster;
      this.announcementSlave = source.announcementSlave;
      this.msProviderName = source.msProviderName;
      this.maxSessionDuration = source.maxSessionDuration;
      this.trMark = source.trMark;

      this.unknownOptions = source.unknownOptions;
    }

    private PbDefaultable<Boolean> earlyMedia;

    public PbDefaultable<Boolean> getEarlyMedia() {
      return this.earlyMedia;
    }

    public Builder setEarlyMedia(final PbDefaultable<Boolean> earlyMedia) {
      PbArguments.checkNotNull(earlyMedia, "earlyMedia");

      this.earlyMedia = earlyMedia;

      return this;
    }

    /**
     * Wraps the value as explicitly set; the primitive overload below boxes and lands here, and
     * both end in the null-checked wrapper setter.
     */
    public Builder setEarlyMedia(final Boolean earlyMedia) {
      return setEarlyMedia(PbDefaultable.of(earlyMedia));
    }

    public Builder setEarlyMedia(final boolean earlyMedia) {
      return setEarlyMedia(Boolean.valueOf(earlyMedia));
    }

    private PbDefaultable<Boolean> transfer;

    public PbDefaultable<Boolean> getTransfer() {
      return this.transfer;
    }

    public Builder setTransfer(final PbDefaultable<Boolean> transfer) {
      PbArguments.checkNotNull(transfer, "transfer");

      this.transfer = transfer;

      return this;
    }

    public Builder setTransfer(final Boolean transfer) {
      return setTransfer(PbDefaultable.of(transfer));
    }

    public Builder setTransfer(final boolean transfer) {
      return setTransfer(Boolean.valueOf(transfer));
    }

    private PbOptional<CsObjectRecordName> telfwStackName;

    public PbOptional<CsObjectRecordName> getTelfwStackName() {
      return this.telfwStackName;
    }

    /**
     * Passing an empty optional clears the name, so store omits it afterwards.
     */
    public Builder setTelfwStackName(final PbOptional<CsObjectRecordName> telfwStackName) {
      PbArguments.checkNotNull(telfwStackName, "telfwStackName");

      this.telfwStackName = telfwStackName;

      return this;
    }

    public Builder setTelfwStackName(final CsObjectRecordName telfwStackName) {
      return setTelfwStackName(PbOptional.of(telfwStackName));
    }

    /**
     * Converts the text through CsObjectRecordName.newInstance before it reaches the optional
     * overload.
     */
    public Builder setTelfwStackName(final String telfwStackName) {
      return setTelfwStackName(CsObjectRecordName.newInstance(telfwStackName));
    }

    private PbOptional<CsObjectRecordName> recStackName;

    public PbOptional<CsObjectRecordName> getRecStackName() {
      return this.recStackName;
    }

    public Builder setRecStackName(final PbOptional<CsObjectRecordName> recStackName) {
      PbArguments.checkNotNull(recStackName, "recStackName");

      this.recStackName = recStackName;

      return this;
    }

    public Builder setRecStackName(final CsObjectRecordName recStackName) {
      return setRecStackName(PbOptional.of(recStackName));
    }

    public Builder setRecStackName(final String recStackName) {
      return setRecStackName(CsObjectRecordName.newInstance(recStackName));
    }

    private PbDefaultable<Boolean> announcementMaster;

    public PbDefaultable<Boolean> getAnnouncementMaster() {
      return this.announcementMaster;
    }

    public Builder setAnnouncementMaster(final PbDefaultable<Boolean> announcementMaster) {
      PbArguments.checkNotNull(announcementMaster, "announcementMaster");

      this.announcementMaster = announcementMaster;

      return this;
    }

    public Builder setAnnouncementMaster(final Boolean announcementMaster) {
      return setAnnouncementMaster(PbDefaultable.of(announcementMaster));
    }

    public Builder setAnnouncementMaster(final boolean announcementMaster) {
      return setAnnouncementMaster(Boolean.valueOf(announcementMaster));
    }

    private PbDefaultable<Boolean> announcementSlave;

    public PbDefaultable<Boolean> getAnnouncementSlave() {
      return this.announcementSlave;
    }

    public Builder setAnnouncementSlave(final PbDefaultable<Boolean> announcementSlave) {
      PbArguments.checkNotNull(announcementSlave, "announcementSlave");

      this.announcementSlave = announcementSlave;

      return this;
    }

    public Builder setAnnouncementSlave(final Boolean announcementSlave) {
      return setAnnouncementSlave(PbDefaultable.of(announcementSlave));
    }

    public Builder setAnnouncementSlave(final boolean announcementSlave) {
      return setAnnouncementSlave(Boolean.valueOf(announcementSlave));
    }

    private PbOptional<CsObjectRecordName> msProviderName;

    public PbOptional<CsObjectRecordName> getMsProviderName() {
      return this.msProviderName;
    }

    public Builder setMsProviderName(final PbOptional<CsObjectRecordName> msProviderName) {
      PbArguments.checkNotNull(msProviderName, "msProviderName");

      this.msProviderName = msProviderName;

      return this;
    }

    public Builder setMsProviderName(final CsObjectRecordName msProviderName) {
      return setMsProviderName(PbOptional.of(msProviderName));
    }

    public Builder setMsProviderName(final String msProviderName) {
      return setMsProviderName(CsObjectRecordName.newInstance(msProviderName));
    }

    private PbDefaultable<PbOptional<PbIntUnsigned>> maxSessionDuration;

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxSessionDuration() {
      return this.maxSessionDuration;
    }

    /**
     * Passing PbDefaultable.getDefault() returns the setting to unset, so store(false) leaves it
     * out again.
     */
    public Builder setMaxSessionDuration(final PbDefaultable<PbOptional<PbIntUnsigned>> maxSessionDuration) {
      PbArguments.checkNotNull(maxSessionDuration, "maxSessionDuration");

      this.maxSessionDuration = maxSessionDuration;

      return this;
    }

    /**
     * Pass PbOptional.empty() to set "no limit" explicitly; store then writes -1 even when
     * includeDefaults is false.
     */
    public Builder setMaxSessionDuration(final PbOptional<PbIntUnsigned> maxSessionDuration) {
      return setMaxSessionDuration(PbDefaultable.of(maxSessionDuration));
    }

    /**
     * Sets a concrete limit, wrapped first as present and then as explicitly set.
     */
    public Builder setMaxSessionDuration(final PbIntUnsigned maxSessionDuration) {
      return setMaxSessionDuration(PbOptional.of(maxSessionDuration));
    }

    private PbDefaultable<Boolean> trMark;

    public PbDefaultable<Boolean> getTrMark() {
      return this.trMark;
    }

    public Builder setTrMark(final PbDefaultable<Boolean> trMark) {
      PbArguments.checkNotNull(trMark, "trMark");

      this.trMark = trMark;

      return this;
    }

    public Builder setTrMark(final Boolean trMark) {
      return setTrMark(PbDefaultable.of(trMark));
    }

    public Builder setTrMark(final boolean trMark) {
      return setTrMark(Boolean.valueOf(trMark));
    }

    private PbStore unknownOptions;

    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    /**
     * Replaces rather than merges. Entries here whose addresses match a Values constant would also
     * be passed to merge in store.
     */
    public Builder setUnknownOptions(final PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;

      return this;
    }

    public TelrtForwarderOptions build() {
      return new TelrtForwarderOptions(this);
    }

    /**
     * Like hashCode, equals and toString below, this builds a fresh options object on every call.
     * Results match the built object, and nothing is cached on the builder.
     */
    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Builder)) return false;
      final Builder other = (Builder)obj;
      // Two builders are equal when the options they would build are equal, so unknown entries
      // take part in the comparison too.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * The list of known store addresses. restore deletes exactly these from the unknown set, so a
   * new field needs a constant here as well as code in store and restore, or its entry is kept as
   * unknown.
   */
  private enum Values implements PbStoreField {
    EARLY_MEDIA("earlyMedia"),
    TRANSFER("transfer"),
    TELFW_STACK_NAME("telfwStackName"),
    REC_STACK_NAME("recStackName"),
    ANNOUNCEMENT_MASTER("announcementMaster"),
    ANNOUNCEMENT_SLAVE("announcementSlave"),
    MS_PROVIDER_NAME("msProviderName"),
    MAX_SESSION_DURATION("maxSessionDuration"),
    TR_MARK("trMark");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");

      // Converted once per constant, so getAddress returns the same instance each time.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
