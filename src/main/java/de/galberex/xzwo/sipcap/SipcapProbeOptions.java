package de.galberex.xzwo.sipcap;

import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * This class defines the options, a sipcap probe is configured with.
 */
public class SipcapProbeOptions implements PbToStoreConvertible {
  /** Default instance. */
  private static final SipcapProbeOptions DEFAULT_INSTANCE = new SipcapProbeOptions(Builder.newInstance());

  /** Default value for the maximum probe duration in seconds. */
  private static final PbDuration MAX_DURATION_SECONDS_DEFAULT = PbDuration.valueOf(10);

  /** @return The default maximum probe duration in seconds. */
  public static PbDuration getMaxDurationSecondsDefault() {
    return MAX_DURATION_SECONDS_DEFAULT;
  }

  /**
   * @return Default instance of the options for sipcap probes.
   */
  public static SipcapProbeOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * @param store Given parameter store.
   * @return This options instance restored from the given parameter store.
   */
  public static SipcapProbeOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /** concrete options */
  private final SipcapOptions sipcapOptions;
  private final InOptions inOptions;
  private final PbOptional<InsStackOptions> insStackOptions;
  private final PbOptional<CryX509StackOptions> cryX509StackOptions;
  private final PbDefaultable<PbDuration> maxDurationSeconds;

  private int hash;

  /**
   * Private constructor.
   * @param builder Given builder.
   */
  private SipcapProbeOptions(Builder builder) {
    // Every field is copied from the builder as it stands, so an instance shares its sub-options
    // with the builder that built it; later builder setter calls replace references and do not
    // change this instance.
    PbArguments.checkNotNull(builder, "builder");
    this.sipcapOptions = builder.sipcapOptions;
    this.inOptions = builder.inOptions;
    this.insStackOptions = builder.insStackOptions;
    this.cryX509StackOptions = builder.cryX509StackOptions;
    this.maxDurationSeconds = builder.maxDurationSeconds;
  }

  /**
   * @return The Sipcap options.
   */
  public SipcapOptions getSipcapOptions() {
    return sipcapOptions;
  }

  /**
   * @return The Internet Namespace options.
   */
  public InOptions getInOptions() {
    return inOptions;
  }

  /**
   * @return The Internet Stack options (optional).
   */
  public PbOptional<InsStackOptions> getInsStackOptions() {
    return insStackOptions;
  }

  /**
   * @return The CryX509 Stack options (optional).
   */
  public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
    return cryX509StackOptions;
  }

  /**
   * @return The maximum probe duration in seconds.
   */
  public PbDefaultable<PbDuration> getMaxDurationSeconds() {
    return maxDurationSeconds;
  }

  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setStore(Stores.SIPCAP_OPTIONS.getAddress(), sipcapOptions.store(storeOptions));
    // The nested Internet Namespace store takes only the include-defaults flag, not the full store
    // options.
    storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), inOptions.store(storeOptions.isIncludeDefaults()));
    // Absent optional stacks leave no sub store at all; restore then leaves the builder's empty
    // default in place.
    if (insStackOptions.isPresent()) {
      storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), insStackOptions.get().store(storeOptions.isIncludeDefaults()));
    }
    if (cryX509StackOptions.isPresent()) {
      // Only the CryX509 stack options are also handed the include-private-data flag, so private
      // data in that subtree follows the caller's store options.
      storeBuilder.setStore(Stores.CRYX509_STACK_OPTIONS.getAddress(), cryX509StackOptions.get().store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));
    }
    // A duration left at its default is written only when the store options ask for defaults, so a
    // plain store stays minimal and a restore brings the field back as default, not as an explicit
    // value.
    if (!maxDurationSeconds.isDefault() || storeOptions.isIncludeDefaults()) {
      // When defaults are included and no value was set, the default of 10 is written, so the
      // stored number is the effective one rather than an absent entry.
      storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), maxDurationSeconds.orDefault(getMaxDurationSecondsDefault()).intValue());
    }

    return storeBuilder.build();
  }

  /**
   * @return New builder based on this instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int result = hash;
    // Zero doubles as "not yet computed", so an instance whose real hash is zero recomputes it on
    // every call; the result is the same each time because all fields are final.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + sipcapOptions.hashCode();
      result = prime * result + inOptions.hashCode();
      result = prime * result + insStackOptions.hashCode();
      result = prime * result + cryX509StackOptions.hashCode();
      result = prime * result + maxDurationSeconds.hashCode();
      // The cache write is not synchronized; concurrent callers may each compute the hash, but
      // they all store the same value.
      hash = result;
    }
    return result;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SipcapProbeOptions)) {
      return false;
    }
    SipcapProbeOptions other = (SipcapProbeOptions) obj;
    // A cached hash is compared only when both sides have one; zero means unknown and must not be
    // read as a mismatch.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    // Field order here matches hashCode; any field added to one must be added to the other and to
    // store and restore.
    if (!sipcapOptions.equals(other.sipcapOptions)) {
      return false;
    }
    if (!inOptions.equals(other.inOptions)) {
      return false;
    }
    if (!insStackOptions.equals(other.insStackOptions)) {
      return false;
    }
    if (!cryX509StackOptions.equals(other.cryX509StackOptions)) {
      return false;
    }
    if (!maxDurationSeconds.equals(other.maxDurationSeconds)) {
      return false;
    }
    return true;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The string form is the store under the to-string store options, so it follows exactly the
    // fields store writes.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * This class defines a mutable builder for the options, a sipcap probe is configured with.
   */
  public static final class Builder {
    /**
     * @return A new instance of this builder.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * @param source Source to be copied.
     * @return A new instance of this builder based on the given source.
     */
    public static Builder copyOf(SipcapProbeOptions source) {
      return new Builder(source);
    }

    /**
     * @param store Source to be restored from.
     * @return A new instance of this builder restored from the given source.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Restore starts from a default builder, so any sub store or value missing from the store
      // keeps its default instead of failing.
      Builder builder = newInstance();
      PbOptional<PbStore> sipcapOptionsStore = store.getStore(Stores.SIPCAP_OPTIONS.getAddress());
      if (sipcapOptionsStore.isPresent()) {
        builder.setSipcapOptions(SipcapOptions.restore(sipcapOptionsStore.get()));
      }
      PbOptional<PbStore> inOptionsStore = store.getStore(Stores.IN_OPTIONS.getAddress());
      if (inOptionsStore.isPresent()) {
        builder.setInOptions(InOptions.restore(inOptionsStore.get()));
      }
      PbOptional<PbStore> insStackOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
      if (insStackOptionsStore.isPresent()) {
        builder.setInsStackOptions(InsStackOptions.restore(insStackOptionsStore.get()));
      }
      PbOptional<PbStore> cryX509StackOptionsStore = store.getStore(Stores.CRYX509_STACK_OPTIONS.getAddress());
      if (cryX509StackOptionsStore.isPresent()) {
        builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
      }
      // A missing or unconvertible duration value gives an empty optional and leaves the default
      // in place.
      PbOptional<PbDuration> maxDurationSeconds = PbDuration.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
      if (maxDurationSeconds.isPresent()) {
        builder.setMaxDurationSeconds(maxDurationSeconds.get());
      }
      return builder;
    }

    /** concrete options */
    private SipcapOptions sipcapOptions = SipcapOptions.getDefaultInstance();
    private InOptions inOptions = InOptions.getDefaultInstance();
    private PbOptional<InsStackOptions> insStackOptions = PbOptional.empty();
    private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.empty();
    /**
     * The unset duration is marked as default rather than holding 10, so store can tell "never
     * set" from "explicitly set to 10".
     */
    private PbDefaultable<PbDuration> maxDurationSeconds = PbDefaultable.getDefault();

    /**
     * Private constructor.
     */
    private Builder() {
    }

    /**
     * Private constructor.
     * @param source Given source to be copied.
     */
    private Builder(SipcapProbeOptions source) {
      PbArguments.checkNotNull(source, "source");
      // The copy takes over the source's references; setters replace them, so the source instance
      // is never changed by editing the builder.
      this.sipcapOptions = source.sipcapOptions;
      this.inOptions = source.inOptions;
      this.insStackOptions = source.insStackOptions;
      this.cryX509StackOptions = source.cryX509StackOptions;
      this.maxDurationSeconds = source.maxDurationSeconds;
    }

    /**
     * @return The Sipcap options.
     */
    public SipcapOptions getSipcapOptions() {
      return sipcapOptions;
    }

    /**
     * Sets the Sipcap options.
     * @param sipcapOptions Given Sipcap options.
     * @return This builder instance.
     */
    public Builder setSipcapOptions(SipcapOptions sipcapOptions) {
      PbArguments.checkNotNull(sipcapOptions, "sipcapOptions");
      this.sipcapOptions = sipcapOptions;
      return this;
    }

    /**
     * @return The Internet Namespace options.
     */
    public InOptions getInOptions() {
      return inOptions;
    }

    /**
     * Sets the Internet Namespace options.
     * @param inOptions Given Internet Namespace options.
     * @return This builder instance.
     */
    public Builder setInOptions(InOptions inOptions) {
      PbArguments.checkNotNull(inOptions, "inOptions");
      this.inOptions = inOptions;
      return this;
    }

    /**
     * @return The Internet Stack options (optional).
     */
    public PbOptional<InsStackOptions> getInsStackOptions() {
      return insStackOptions;
    }

    /**
     * Sets the Internet Stack options (optional).
     * @param insStackOptions Given Internet Stack options (optional).
     * @return This builder instance.
     */
    public Builder setInsStackOptions(PbOptional<InsStackOptions> insStackOptions) {
      PbArguments.checkNotNull(insStackOptions, "insStackOptions");
      this.insStackOptions = insStackOptions;
      return this;
    }

    /**
     * Sets the Internet Stack options (optional).
     * @param insStackOptions Given Internet Stack options (optional).
     * @return This builder instance.
     */
    public Builder setInsStackOptions(InsStackOptions insStackOptions) {
      // The plain-value overload wraps into a present optional; pass the optional overload with an
      // empty value to clear the stack options.
      return setInsStackOptions(PbOptional.of(insStackOptions));
    }

    /**
     * @return The CryX509 Stack options (optional).
     */
    public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
      return cryX509StackOptions;
    }

    /**
     * Sets the CryX509 Stack options (optional).
     * @param cryX509StackOptions Given CryX509 Stack options (optional).
     * @return This builder instance.
     */
    public Builder setCryX509StackOptions(PbOptional<CryX509StackOptions> cryX509StackOptions) {
      PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
      this.cryX509StackOptions = cryX509StackOptions;
      return this;
    }

    /**
     * Sets the CryX509 Stack options (optional).
     * @param cryX509StackOptions Given CryX509 Stack options (optional).
     * @return This builder instance.
     */
    public Builder setCryX509StackOptions(CryX509StackOptions cryX509StackOptions) {
      return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
    }

    /**
     * @return The maximum probe duration in seconds.
     */
    public PbDefaultable<PbDuration> getMaxDurationSeconds() {
      return maxDurationSeconds;
    }

    /**
     * Sets the maximum probe duration in seconds.
     * @param maxDurationSeconds Given maximum probe duration in seconds.
     * @return This builder instance.
     */
    public Builder setMaxDurationSeconds(PbDefaultable<PbDuration> maxDurationSeconds) {
      PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
      this.maxDurationSeconds = maxDurationSeconds;
      return this;
    }

    /**
     * Sets the maximum probe duration in seconds.
     * @param maxDurationSeconds Given maximum probe duration in seconds.
     * @return This builder instance.
     */
    public Builder setMaxDurationSeconds(PbDuration maxDurationSeconds) {
      // Setting a value through this overload marks the duration as explicit, so store writes it
      // even when it equals the default.
      return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
    }

    /**
     * @return An instance of SipcapProbeOptions based on this builder.
     */
    public SipcapProbeOptions build() {
      return new SipcapProbeOptions(this);
    }

    /**
     * @param storeOptions Options for storing the parameters.
     * @return A parameter store based on this instance.
     */
    public PbStore store(PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
      // Builder hashing and equality build a fresh instance on each call, so they compare current
      // content and change whenever a setter runs.
      return build().hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * This enum describes the names of the addresses within the parameter store.
   */
  private enum Values implements PbStoreField {
    /**
     * maximum probe duration in seconds
     */
    MAX_DURATION_SECONDS("maxDurationSeconds");

    /** address */
    private final PbStoreAddress address;

    /**
     * Private constructor.
     * @param address Address of the store field.
     */
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      // The strings given here are the keys in stored data; renaming one makes earlier stores
      // restore as defaults.
      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * @return The address of the store field.
     */
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * This enum describes the names of the addresses of the sub stores within the parameter store.
   */
  private enum Stores implements PbStoreField {
    /**
     * Sipcap Options
     */
    SIPCAP_OPTIONS("sipcapOptions"),

    /**
     * Internet Namespace Options.
     */
    IN_OPTIONS("inOptions"),

    /**
     * Internet Stack Options.
     */
    INS_STACK_OPTIONS("insStackOptions"),

    /**
     * CryX509 Stack Options.
     */
    CRYX509_STACK_OPTIONS("cryX509StackOptions")
    ;

    /** address */
    private final PbStoreAddress address;

    /**
     * Private constructor.
     * @param address Address of the store field.
     */
    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      // These sub store keys must match between store and restore; changing one drops that subtree
      // from existing stores.
      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * @return The address of the store field.
     */
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
