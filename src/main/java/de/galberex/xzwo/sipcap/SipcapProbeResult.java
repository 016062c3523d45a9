package de.galberex.xzwo.sipcap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This class contains all information about the result of a sipcap probe.
 */
public class SipcapProbeResult {
  /**
   * @param store Given store to be restored.
   * @return An instance of SipcapProbeResult restored from the given store.
   * @throws PbRestorationException Thrown if the store is not valid.
   */
  public static SipcapProbeResult restore(PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /** result */
  private final SipcapProbeResultCode resultCode;
  private final PbOptional<String> description;

  /** hash code */
  private int hash;

  /**
   * Constructor.
   * @param builder Given builder.
   */
  private SipcapProbeResult(Builder builder) {
    // Fields are taken as they stand; the result code is whatever the builder holds, as set at
    // creation or by a setter.
    PbArguments.checkNotNull(builder, "builder");
    this.resultCode = builder.resultCode;
    this.description = builder.description;
  }

  /**
   * @return The result code.
   */
  public SipcapProbeResultCode getResultCode() {
    return resultCode;
  }

  /**
   * @return The description.
   */
  public PbOptional<String> getDescription() {
    return description;
  }

  /**
   * @return A parameter store based on this instance.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The result code is written under its long name, such as SIPCAP_PROBE_RESULT_CODE_TIMEOUT,
    // not its numeric id, so restore relies on the name.
    storeBuilder.setValue(Values.RESULT_CODE.getAddress(), resultCode.toString());
    // An absent description leaves no entry, and restore then leaves the builder's description
    // empty.
    if (description.isPresent()) {
      storeBuilder.setValue(Values.DESCRIPTION.getAddress(), description.get());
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
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + resultCode.hashCode();
      result = prime * result + description.hashCode();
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
    if (!(obj instanceof SipcapProbeResult)) {
      return false;
    }
    SipcapProbeResult that = (SipcapProbeResult) obj;
    // Zero means the hash was never cached, so only two cached, differing hashes decide inequality
    // early.
    if (hash != 0 && that.hash != 0 && hash != that.hash) {
      return false;
    }
    if (!resultCode.equals(that.resultCode)) {
      return false;
    }
    if (!description.equals(that.description)) {
      return false;
    }
    return true;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * This class defines a mutable builder for sipcap probe results.
   */
  public static final class Builder {
    /**
     * @param resultCode The result code.
     * @return A new instance of this builder based on the given result code.
     */
    public static Builder newInstance(SipcapProbeResultCode resultCode) {
      return new Builder(resultCode);
    }

    /**
     * @param source Given source to be copied.
     * @return A new mutable instance of this builder based on the given source.
     */
    public static Builder copyOf(SipcapProbeResult source) {
      return new Builder(source);
    }

    /**
     * @param store Given source to be restored from.
     * @return A new instance of this builder restored from the given source.
     * @throws PbRestorationException Thrown if the store is not valid.
     */
    public static Builder restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      // An absent value and a name that matches no code both give an empty optional, and both are
      // reported as a missing result code address.
      PbOptional<SipcapProbeResultCode> resultCode = SipcapProbeResultCode.fromString(store.getValue(Values.RESULT_CODE.getAddress()));
      if (!resultCode.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.RESULT_CODE.getAddress());
      }
      Builder builder = newInstance(resultCode.get());
      PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
      if (description.isPresent()) {
        // The optional is passed on as a whole; it is known to be present here, so the description
        // is set.
        builder.setDescription(description);
      }
      return builder;
    }

    /** result */
    private SipcapProbeResultCode resultCode;
    /**
     * The description starts empty, so a builder made from a result code alone stores only that
     * code.
     */
    private PbOptional<String> description = PbOptional.empty();

    /**
     * Private constructor.
     * @param resultCode Given result code.
     */
    private Builder(SipcapProbeResultCode resultCode) {
      // This constructor does no null check, unlike setResultCode, so a null code reaches build
      // and fails first in store or hashCode.
      this.resultCode = resultCode;
    }

    /**
     * Private constructor.
     * @param source Given source to be copied.
     */
    private Builder(SipcapProbeResult source) {
      PbArguments.checkNotNull(source, "source");
      this.resultCode = source.resultCode;
      this.description = source.description;
    }

    /**
     * @return The result code.
     */
    public SipcapProbeResultCode getResultCode() {
      return resultCode;
    }

    /**
     * Sets the result code.
     * @param resultCode Given result code.
     * @return This builder instance.
     */
    public Builder setResultCode(SipcapProbeResultCode resultCode) {
      PbArguments.checkNotNull(resultCode, "resultCode");
      this.resultCode = resultCode;
      return this;
    }

    /**
     * @return The description.
     */
    public PbOptional<String> getDescription() {
      return description;
    }

    /**
     * Sets the description.
     * @param description Given description.
     * @return This builder instance.
     */
    public Builder setDescription(PbOptional<String> description) {
      PbArguments.checkNotNull(description, "description");
      this.description = description;
      return this;
    }

    /**
     * Sets the description.
     * @param description Given description.
     * @return This builder instance.
     */
    public Builder setDescription(String description) {
      return setDescription(PbOptional.of(description));
    }

    /**
     * @return An instance of SipcapProbeResult based on this builder.
     */
    public SipcapProbeResult build() {
      return new SipcapProbeResult(this);
    }

    /**
     * @return A parameter store based on this instance.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
      // Hashing and equality build a new result each time, so they reflect the builder's current
      // values.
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
      Builder that = (Builder) obj;
      return build().equals(that.build());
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
     * result code
     */
    RESULT_CODE("resultCode"),

    /**
     * description
     */
    DESCRIPTION("description");

    /** address */
    private final PbStoreAddress address;

    /**
     * Private constructor.
     * @param address Address of the store field.
     */
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      // The key strings are the stored names; changing them makes older stores fail restore with a
      // missing result code.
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
