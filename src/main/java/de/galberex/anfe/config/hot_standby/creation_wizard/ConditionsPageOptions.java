/*
 * Holds six independent boolean options as an immutable value that is only ever created through
 * the nested Builder. A value can start from the defaults (all six true), from an existing
 * instance via newBuilder or copyOf, or from a PbStore via restore. store() writes every option
 * into a PbStore under the keys held by the private Values enum, and Builder.restore reads them
 * back from the same keys, so the two must stay in step. Equality compares all six options, and
 * the hash is computed once and cached.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ConditionsPageOptions {

  /**
   * Built from a fresh Builder, so every option is true; one instance is handed out to all
   * callers, which works because the option fields are final and there are no setters.
   */
  private static final ConditionsPageOptions DEFAULT_INSTANCE = new ConditionsPageOptions(Builder.newInstance());

  public static ConditionsPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Passes the store to Builder.restore, which checks it against null and keeps the default true
   * for any option whose key is not found.
   */
  public static ConditionsPageOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final boolean createIsMainSystemCondition;
  private final boolean createIsStandbySystemCondition;
  private final boolean createIsSystemActiveCondition;
  private final boolean createIsSystemNotActiveCondition;
  private final boolean createIsSystemIntentToBecomeActiveCondition;
  private final boolean createIsNotSystemIntentToBecomeActiveCondition;

  /**
   * Cached result of hashCode; 0 means not yet computed, so a set of values that hashes to exactly
   * 0 is recomputed on every call. It is the only non-final field and takes no part in equality
   * beyond the shortcut in equals.
   */
  private int hash;

  /**
   * Reads the builder's values at this moment, so later setter calls on that builder do not reach
   * this instance.
   */
  private ConditionsPageOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.createIsMainSystemCondition = builder.createIsMainSystemCondition;
    this.createIsStandbySystemCondition = builder.createIsStandbySystemCondition;
    this.createIsSystemActiveCondition = builder.createIsSystemActiveCondition;
    this.createIsSystemNotActiveCondition = builder.createIsSystemNotActiveCondition;
    this.createIsSystemIntentToBecomeActiveCondition = builder.createIsSystemIntentToBecomeActiveCondition;
    this.createIsNotSystemIntentToBecomeActiveCondition = builder.createIsNotSystemIntentToBecomeActiveCondition;
  }

  public boolean isCreateIsMainSystemCondition() {
    return this.createIsMainSystemCondition;
  }

  public boolean isCreateIsStandbySystemCondition() {
    return this.createIsStandbySystemCondition;
  }

  public boolean isCreateIsSystemActiveCondition() {
    return this.createIsSystemActiveCondition;
  }

  public boolean isCreateIsSystemNotActiveCondition() {
    return this.createIsSystemNotActiveCondition;
  }

  public boolean isCreateIsSystemIntentToBecomeActiveCondition() {
    return this.createIsSystemIntentToBecomeActiveCondition;
  }

  public boolean isCreateIsNotSystemIntentToBecomeActiveCondition() {
    return this.createIsNotSystemIntentToBecomeActiveCondition;
  }

  /**
   * Writes all six options on every call, including those still at their default true, and returns
   * a new store each time; restore reads from the same Values addresses.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.CREATE_IS_MAIN_SYSTEM_CONDITION.getAddress(), this.createIsMainSystemCondition);
    storeBuilder.setValueBool(Values.CREATE_IS_STANDBY_SYSTEM_CONDITION.getAddress(), this.createIsStandbySystemCondition);
    storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_ACTIVE_CONDITION.getAddress(), this.createIsSystemActiveCondition);
    storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_NOT_ACTIVE_CONDITION.getAddress(), this.createIsSystemNotActiveCondition);
    storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress(), this.createIsSystemIntentToBecomeActiveCondition);
    storeBuilder.setValueBool(Values.CREATE_IS_NOT_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress(), this.createIsNotSystemIntentToBecomeActiveCondition);
    return storeBuilder.build();
  }

  /**
   * Returns a Builder preloaded with this instance's values; changing it leaves this instance as
   * it is.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Computes the usual 31-based combination over the six options in declaration order and keeps
    // it in hash; because 0 doubles as the "not computed" marker, this branch runs again whenever
    // the result is 0.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(this.createIsMainSystemCondition);
      result = prime * result + Booleans.hashCode(this.createIsStandbySystemCondition);
      result = prime * result + Booleans.hashCode(this.createIsSystemActiveCondition);
      result = prime * result + Booleans.hashCode(this.createIsSystemNotActiveCondition);
      result = prime * result + Booleans.hashCode(this.createIsSystemIntentToBecomeActiveCondition);
      result = prime * result + Booleans.hashCode(this.createIsNotSystemIntentToBecomeActiveCondition);
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ConditionsPageOptions)) {
      return false;
    }
    final ConditionsPageOptions other = (ConditionsPageOptions) obj;
    // Shortcut: when both hashes are already cached and differ, the options must differ, since
    // hashCode is derived from the same six fields; an uncached hash of 0 skips this and falls
    // through to the field checks.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (this.createIsMainSystemCondition != other.createIsMainSystemCondition) {
      return false;
    }
    if (this.createIsStandbySystemCondition != other.createIsStandbySystemCondition) {
      return false;
    }
    if (this.createIsSystemActiveCondition != other.createIsSystemActiveCondition) {
      return false;
    }
    if (this.createIsSystemNotActiveCondition != other.createIsSystemNotActiveCondition) {
      return false;
    }
    if (this.createIsSystemIntentToBecomeActiveCondition != other.createIsSystemIntentToBecomeActiveCondition) {
      return false;
    }
    if (this.createIsNotSystemIntentToBecomeActiveCondition != other.createIsNotSystemIntentToBecomeActiveCondition) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text is whatever the PbStore from store() prints, so it changes whenever the store keys
    // or their values change.
    return store().toString();
  }

  /**
   * Mutable companion used for every construction; setters return the builder for chaining and
   * accept any combination of values without checks.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final ConditionsPageOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from the defaults and overwrites only options whose key holds a boolean in the store;
     * for example, a store with just createIsMainSystemCondition=false gives main false and the
     * other five true. Keys not listed in Values are never read.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<Boolean> createIsMainSystemCondition = store.getValueBool(Values.CREATE_IS_MAIN_SYSTEM_CONDITION.getAddress());
      if (createIsMainSystemCondition.isPresent()) {
        builder.setCreateIsMainSystemCondition(createIsMainSystemCondition.get());
      }
      final PbOptional<Boolean> createIsStandbySystemCondition = store.getValueBool(Values.CREATE_IS_STANDBY_SYSTEM_CONDITION.getAddress());
      if (createIsStandbySystemCondition.isPresent()) {
        builder.setCreateIsStandbySystemCondition(createIsStandbySystemCondition.get());
      }
      final PbOptional<Boolean> createIsSystemActiveCondition = store.getValueBool(Values.CREATE_IS_SYSTEM_ACTIVE_CONDITION.getAddress());
      if (createIsSystemActiveCondition.isPresent()) {
        builder.setCreateIsSystemActiveCondition(createIsSystemActiveCondition.get());
      }
      final PbOptional<Boolean> createIsSystemNotActiveCondition = store.getValueBool(Values.CREATE_IS_SYSTEM_NOT_ACTIVE_CONDITION.getAddress());
      if (createIsSystemNotActiveCondition.isPresent()) {
        builder.setCreateIsSystemNotActiveCondition(createIsSystemNotActiveCondition.get());
      }
      final PbOptional<Boolean> createIsSystemIntentToBecomeActiveCondition = store.getValueBool(Values.CREATE_IS_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress());
      if (createIsSystemIntentToBecomeActiveCondition.isPresent()) {
        builder.setCreateIsSystemIntentToBecomeActiveCondition(createIsSystemIntentToBecomeActiveCondition.get());
      }
      final PbOptional<Boolean> createIsNotSystemIntentToBecomeActiveCondition = store.getValueBool(Values.CREATE_IS_NOT_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress());
      if (createIsNotSystemIntentToBecomeActiveCondition.isPresent()) {
        builder.setCreateIsNotSystemIntentToBecomeActiveCondition(createIsNotSystemIntentToBecomeActiveCondition.get());
      }
      return builder;
    }

    /**
     * Every option starts true, which is what getDefaultInstance and restore fall back to for
     * anything not set.
     */
    private boolean createIsMainSystemCondition = true;
    private boolean createIsStandbySystemCondition = true;
    private boolean createIsSystemActiveCondition = true;
    private boolean createIsSystemNotActiveCondition = true;
    private boolean createIsSystemIntentToBecomeActiveCondition = true;
    private boolean createIsNotSystemIntentToBecomeActiveCondition = true;

    private Builder() {
    }

    /**
     * Reads the source's fields directly; copyOf and the outer newBuilder both end up here.
     */
    private Builder(final ConditionsPageOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.createIsMainSystemCondition = source.createIsMainSystemCondition;
      this.createIsStandbySystemCondition = source.createIsStandbySystemCondition;
      this.createIsSystemActiveCondition = source.createIsSystemActiveCondition;
      this.createIsSystemNotActiveCondition = source.createIsSystemNotActiveCondition;
      this.createIsSystemIntentToBecomeActiveCondition = source.createIsSystemIntentToBecomeActiveCondition;
      this.createIsNotSystemIntentToBecomeActiveCondition = source.createIsNotSystemIntentToBecomeActiveCondition;
    }

    public boolean isCreateIsMainSystemCondition() {
      return this.createIsMainSystemCondition;
    }

    public Builder setCreateIsMainSystemCondition(final boolean createIsMainSystemCondition) {
      this.createIsMainSystemCondition = createIsMainSystemCondition;
      return this;
    }

    public boolean isCreateIsStandbySystemCondition() {
      return this.createIsStandbySystemCondition;
    }

    public Builder setCreateIsStandbySystemCondition(final boolean createIsStandbySystemCondition) {
      this.createIsStandbySystemCondition = createIsStandbySystemCondition;
      return this;
    }

    public boolean isCreateIsSystemActiveCondition() {
      return this.createIsSystemActiveCondition;
    }

    public Builder setCreateIsSystemActiveCondition(final boolean createIsSystemActiveCondition) {
      this.createIsSystemActiveCondition = createIsSystemActiveCondition;
      return this;
    }

    public boolean isCreateIsSystemNotActiveCondition() {
      return this.createIsSystemNotActiveCondition;
    }

    public Builder setCreateIsSystemNotActiveCondition(final boolean createIsSystemNotActiveCondition) {
      this.createIsSystemNotActiveCondition = createIsSystemNotActiveCondition;
      return this;
    }

    public boolean isCreateIsSystemIntentToBecomeActiveCondition() {
      return this.createIsSystemIntentToBecomeActiveCondition;
    }

    public Builder setCreateIsSystemIntentToBecomeActiveCondition(final boolean createIsSystemIntentToBecomeActiveCondition) {
      this.createIsSystemIntentToBecomeActiveCondition = createIsSystemIntentToBecomeActiveCondition;
      return this;
    }

    public boolean isCreateIsNotSystemIntentToBecomeActiveCondition() {
      return this.createIsNotSystemIntentToBecomeActiveCondition;
    }

    public Builder setCreateIsNotSystemIntentToBecomeActiveCondition(final boolean createIsNotSystemIntentToBecomeActiveCondition) {
      this.createIsNotSystemIntentToBecomeActiveCondition = createIsNotSystemIntentToBecomeActiveCondition;
      return this;
    }

    /**
     * Each call creates a new immutable instance, so the builder can be changed and built again
     * without affecting earlier results.
     */
    public ConditionsPageOptions build() {
      return new ConditionsPageOptions(this);
    }

    /**
     * Builds a snapshot first, so the store reflects the builder's values at the moment of the
     * call.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * Delegates to a freshly built instance, so the result follows the current values and changes
     * after any setter; a builder should not be changed while it is a key in a hash-based
     * collection.
     */
    @Override
    public int hashCode() {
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
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Maps each option to its PbStore address; the string is the key written by store() and looked
   * up by restore, so renaming one leaves values saved under the old key unread and that option
   * restores to true.
   */
  private enum Values implements PbStoreField {
    CREATE_IS_MAIN_SYSTEM_CONDITION("createIsMainSystemCondition"),
    CREATE_IS_STANDBY_SYSTEM_CONDITION("createIsStandbySystemCondition"),
    CREATE_IS_SYSTEM_ACTIVE_CONDITION("createIsSystemActiveCondition"),
    CREATE_IS_SYSTEM_NOT_ACTIVE_CONDITION("createIsSystemNotActiveCondition"),
    CREATE_IS_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION("createIsSystemIntentToBecomeActiveCondition"),
    CREATE_IS_NOT_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION("createIsNotSystemIntentToBecomeActiveCondition");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
