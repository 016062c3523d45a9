/*
 * Holds the options of a SIP load-balancing page as an immutable value: visibility, an apply flag,
 * and the stack-creation variant. Values are built through the nested Builder from defaults, a
 * copy, or a PbStore via restore; store() writes all three fields back under the keys of the
 * private Values enum, and toString prints that store form. The hash is computed lazily and cached
 * in a mutable field.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipLoadBalancingPageOptions {
  /**
   * Address strings are the persisted keys shared by store() and Builder.restore, so changing one
   * stops restore from finding earlier stored values.
   */
  private enum Values implements PbStoreField {
    VISIBLE("visible"),
    APPLY("apply"),
    CREATION_VARIANT("creationVariant");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /*
     * (non-Javadoc)
     * @see de.galberex.base.deprecated.StoreField#getAddress()
     */
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Carries the builder defaults: hidden, apply off, variant NONE.
   */
  private static final SipLoadBalancingPageOptions DEFAULT_INSTANCE =
      new SipLoadBalancingPageOptions(Builder.newInstance());

  public static SipLoadBalancingPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SipLoadBalancingPageOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final boolean visible;
  private final boolean apply;
  private final SipLoadBalancingStackCreationVariant creationVariant;
  /**
   * 0 means not computed yet; a hash that really is 0 is recomputed on every call.
   */
  private int hash;

  private SipLoadBalancingPageOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.visible = builder.visible;
    this.apply = builder.apply;
    this.creationVariant = builder.creationVariant;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isApply() {
    return apply;
  }

  public SipLoadBalancingStackCreationVariant getCreationVariant() {
    return creationVariant;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
    storeBuilder.setValueBool(Values.APPLY.getAddress(), apply);
    // Every key is always written; creationVariant cannot be null here because the Builder rejects
    // null and defaults to NONE.
    storeBuilder.setValue(Values.CREATION_VARIANT.getAddress(), creationVariant);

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
      result = prime * result + Booleans.hashCode(this.visible);
      result = prime * result + Booleans.hashCode(this.apply);
      // An enum's hashCode is its identity hash, so this result can differ between JVM runs and
      // suits only in-memory use.
      result = prime * result + this.creationVariant.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof SipLoadBalancingPageOptions)) return false;
    SipLoadBalancingPageOptions other = (SipLoadBalancingPageOptions) obj;
    // Differing cached hashes prove inequality; otherwise the field comparisons decide.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) return false;
    if (this.visible != other.visible) return false;
    if (this.apply != other.apply) return false;
    if (!this.creationVariant.equals(other.creationVariant)) return false;
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SipLoadBalancingPageOptions source) {
      return new Builder(source);
    }

    /**
     * Only keys present in the store override defaults; an empty store restores hidden, apply off
     * and variant NONE.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();
      PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
      if (visible.isPresent()) builder.setVisible(visible.get().booleanValue());
      PbOptional<Boolean> apply = store.getValueBool(Values.APPLY.getAddress());
      if (apply.isPresent()) builder.setApply(apply.get().booleanValue());
      // If fromString yields no value, NONE stays in place rather than restore failing.
      PbOptional<SipLoadBalancingStackCreationVariant> creationVariant =
          SipLoadBalancingStackCreationVariant.fromString(store.getValue(Values.CREATION_VARIANT.getAddress()));
      if (creationVariant.isPresent()) builder.setCreationVariant(creationVariant.get());

      return builder;
    }

    /**
     * Defaults: page hidden, apply off, no special creation variant.
     */
    private boolean visible = false;
    private boolean apply = false;
    private SipLoadBalancingStackCreationVariant creationVariant = SipLoadBalancingStackCreationVariant.NONE;

    private Builder() {}

    private Builder(SipLoadBalancingPageOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.visible = source.visible;
      this.apply = source.apply;
      this.creationVariant = source.creationVariant;
    }

    public boolean isVisible() {
      return visible;
    }

    public Builder setVisible(boolean visible) {
      this.visible = visible;
      return this;
    }

    public boolean isApply() {
      return apply;
    }

    public Builder setApply(boolean apply) {
      this.apply = apply;
      return this;
    }

    public SipLoadBalancingStackCreationVariant getCreationVariant() {
      return creationVariant;
    }

    /**
     * Null is rejected so store() and hashCode() never meet a null variant.
     */
    public Builder setCreationVariant(SipLoadBalancingStackCreationVariant creationVariant) {
      PbArguments.checkNotNull(creationVariant, "creationVariant");

      this.creationVariant = creationVariant;
      return this;
    }

    public SipLoadBalancingPageOptions build() {
      return new SipLoadBalancingPageOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Each call builds a fresh value, so the result tracks the builder's current fields and
     * changes after any setter.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Builder)) return false;
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
