package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of optional flags, one per hot standby condition kind; an absent flag is kept
 * distinct from an explicit false, so it is left out of the store and compares unequal to a set
 * false.
 */
public class AnfeIpcxConditionsCreationOptions {

  public final static AnfeIpcxConditionsCreationOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Built from an empty builder, so every flag of the default instance is absent and its store
   * holds no values.
   */
  private final static AnfeIpcxConditionsCreationOptions DEFAULT_INSTANCE = new AnfeIpcxConditionsCreationOptions(Builder.newInstance());

  /**
   * Store addresses that hold no bool value leave the matching flag absent rather than failing.
   */
  public static AnfeIpcxConditionsCreationOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Each constant names the store address of one flag; renaming a string changes the stored format
   * and stops earlier stores from restoring that flag.
   */
  private enum Values implements PbStoreField {
    CREATE_IS_MAIN_SYSTEM_CONDITION("createIsMainSystemCondition"),
    CREATE_IS_STANDBY_SYSTEM_CONDITION("createIsStandbySystemCondition"),
    CREATE_IS_SYSTEM_ACTIVE_CONDITION("createIsSystemActiveCondition"),
    CREATE_IS_SYSTEM_NOT_ACTIVE_CONDITION("createIsSystemNotActiveCondition"),
    CREATE_IS_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION("createIsSystemIntentToBecomeActiveCondition"),
    CREATE_IS_NOT_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION("createIsNotSystemIntentToBecomeActiveCondition")
    ;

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

  private final PbOptional<Boolean> createIsMainSystemCondition;
  private final PbOptional<Boolean> createIsStandbySystemCondition;
  private final PbOptional<Boolean> createIsSystemActiveCondition;
  private final PbOptional<Boolean> createIsSystemNotActiveCondition;
  private final PbOptional<Boolean> createIsSystemIntentToBecomeActiveCondition;
  private final PbOptional<Boolean> createIsNotSystemIntentToBecomeActiveCondition;
  /**
   * Lazily cached hash code; zero means not yet computed, so an object whose real hash is zero
   * recomputes it on every call.
   */
  private int hash;

  /**
   * Copies the builder's current optionals, so later changes to the builder do not affect the
   * built object.
   */
  public AnfeIpcxConditionsCreationOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    createIsMainSystemCondition = builder.createIsMainSystemCondition;
    createIsStandbySystemCondition = builder.createIsStandbySystemCondition;
    createIsSystemActiveCondition = builder.createIsSystemActiveCondition;
    createIsSystemNotActiveCondition = builder.createIsSystemNotActiveCondition;
    createIsSystemIntentToBecomeActiveCondition = builder.createIsSystemIntentToBecomeActiveCondition;
    createIsNotSystemIntentToBecomeActiveCondition = builder.createIsNotSystemIntentToBecomeActiveCondition;
  }

  /**
   * Flag for creating a management condition, if it does not already
   * exist, for hot standby main systems.
   */
  public PbOptional<Boolean> getCreateIsMainSystemCondition() {
    return createIsMainSystemCondition;
  }

  /**
   * Flag for creating a management condition, if it does not already
   * exist, for hot standby standby systems.
   */
  public PbOptional<Boolean> getCreateIsStandbySystemCondition() {
    return createIsStandbySystemCondition;
  }

  /**
   * Flag for creating a management condition, if it does not already
   * exist, for systems that are currently active.
   */
  public PbOptional<Boolean> getCreateIsSystemActiveCondition() {
    return createIsSystemActiveCondition;
  }

  /**
   * Flag for creating a management condition, if it does not already
   * exist, for systems that are currently not active.
   */
  public PbOptional<Boolean> getCreateIsSystemNotActiveCondition() {
    return createIsSystemNotActiveCondition;
  }

  /**
   * Flag for creating a management condition, if it does not already
   * exist, for systems that intend to become active.
   */
  public PbOptional<Boolean> getCreateIsSystemIntentToBecomeActiveCondition() {
    return createIsSystemIntentToBecomeActiveCondition;
  }

  /**
   * Flag for creating a management condition, if it does not already
   * exist, for system that currently do not intent to become active (inversion of {@code isSystemIntentToBecomeActiveCondition}).
   */
  public PbOptional<Boolean> getCreateIsNotSystemIntentToBecomeActiveCondition() {
    return createIsNotSystemIntentToBecomeActiveCondition;
  }

  /**
   * Writes only the present flags, so restore of this store yields an equal object with the same
   * flags absent.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (createIsMainSystemCondition.isPresent()) {
      storeBuilder.setValueBool(Values.CREATE_IS_MAIN_SYSTEM_CONDITION.getAddress(), createIsMainSystemCondition.get());
    }
    if (createIsStandbySystemCondition.isPresent()) {
      storeBuilder.setValueBool(Values.CREATE_IS_STANDBY_SYSTEM_CONDITION.getAddress(), createIsStandbySystemCondition.get());
    }
    if (createIsSystemActiveCondition.isPresent()) {
      storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_ACTIVE_CONDITION.getAddress(), createIsSystemActiveCondition.get());
    }
    if (createIsSystemNotActiveCondition.isPresent()) {
      storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_NOT_ACTIVE_CONDITION.getAddress(), createIsSystemNotActiveCondition.get());
    }
    if (createIsSystemIntentToBecomeActiveCondition.isPresent()) {
      storeBuilder.setValueBool(Values.CREATE_IS_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress(), createIsSystemIntentToBecomeActiveCondition.get());
    }
    if (createIsNotSystemIntentToBecomeActiveCondition.isPresent()) {
      storeBuilder.setValueBool(Values.CREATE_IS_NOT_SYSTEM_INTENT_TO_BECOME_ACTIVE_CONDITION.getAddress(), createIsNotSystemIntentToBecomeActiveCondition.get());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The race on the unsynchronized cache is harmless: every thread computes the same value from
    // final fields and writes a whole int.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result +  createIsMainSystemCondition.hashCode();
      result = prime * result +  createIsStandbySystemCondition.hashCode();
      result = prime * result +  createIsSystemActiveCondition.hashCode();
      result = prime * result +  createIsSystemNotActiveCondition.hashCode();
      result = prime * result +  createIsSystemIntentToBecomeActiveCondition.hashCode();
      result = prime * result +  createIsNotSystemIntentToBecomeActiveCondition.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    // Builder instances are not equal to built objects even with the same flags, since the type
    // check is exact.
    if (!(obj instanceof AnfeIpcxConditionsCreationOptions)) return false;
    final AnfeIpcxConditionsCreationOptions other = (AnfeIpcxConditionsCreationOptions) obj;
    // Cached hashes are compared only when both are already computed; zero means unknown, not a
    // real mismatch.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }
    if (!createIsMainSystemCondition.equals(other.createIsMainSystemCondition)) {
      return false;
    }
    if (!createIsStandbySystemCondition.equals(other.createIsStandbySystemCondition)) {
      return false;
    }
    if (!createIsSystemActiveCondition.equals(other.createIsSystemActiveCondition)) {
      return false;
    }
    if (!createIsSystemNotActiveCondition.equals(other.createIsSystemNotActiveCondition)) {
      return false;
    }
    if (!createIsSystemIntentToBecomeActiveCondition.equals(other.createIsSystemIntentToBecomeActiveCondition)) {
      return false;
    }
    if (!createIsNotSystemIntentToBecomeActiveCondition.equals(other.createIsNotSystemIntentToBecomeActiveCondition)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Output holds only present flags, so the default instance prints the string form of an empty
    // store.
    return store().toString();
  }

  public final static class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Rejects a null source through the private constructor.
     */
    public static Builder copyOf(final AnfeIpcxConditionsCreationOptions source) {
      return new Builder(source);
    }

    /**
     * A null store is rejected; each address without a bool value leaves that flag empty in the
     * new builder.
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

    private PbOptional<Boolean> createIsMainSystemCondition;
    private PbOptional<Boolean> createIsStandbySystemCondition;
    private PbOptional<Boolean> createIsSystemActiveCondition;
    private PbOptional<Boolean> createIsSystemNotActiveCondition;
    private PbOptional<Boolean> createIsSystemIntentToBecomeActiveCondition;
    private PbOptional<Boolean> createIsNotSystemIntentToBecomeActiveCondition;

    /**
     * Every flag starts absent, not false.
     */
    private Builder() {
      super();
      createIsMainSystemCondition = PbOptional.empty();
      createIsStandbySystemCondition = PbOptional.empty();
      createIsSystemActiveCondition = PbOptional.empty();
      createIsSystemNotActiveCondition = PbOptional.empty();
      createIsSystemIntentToBecomeActiveCondition = PbOptional.empty();
      createIsNotSystemIntentToBecomeActiveCondition = PbOptional.empty();
    }

    /**
     * Sharing the source's optionals needs no copy because the source's fields are final.
     */
    private Builder(final AnfeIpcxConditionsCreationOptions source) {
      super();
      PbArguments.checkNotNull(source, "source");
      createIsMainSystemCondition = source.createIsMainSystemCondition;
      createIsStandbySystemCondition = source.createIsStandbySystemCondition;
      createIsSystemActiveCondition = source.createIsSystemActiveCondition;
      createIsSystemNotActiveCondition = source.createIsSystemNotActiveCondition;
      createIsSystemIntentToBecomeActiveCondition = source.createIsSystemIntentToBecomeActiveCondition;
      createIsNotSystemIntentToBecomeActiveCondition = source.createIsNotSystemIntentToBecomeActiveCondition;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for hot standby main systems.
     */
    public PbOptional<Boolean> getCreateIsMainSystemCondition() {
      return createIsMainSystemCondition;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for hot standby main systems.
     */
    public Builder setCreateIsMainSystemCondition(final PbOptional<Boolean> createIsMainSystemCondition) {
      // Rejects null; pass an empty optional to clear the flag.
      PbArguments.checkNotNull(createIsMainSystemCondition, "createIsMainSystemCondition");
      this.createIsMainSystemCondition = createIsMainSystemCondition;
      return this;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for hot standby main systems.
     */
    public Builder setCreateIsMainSystemCondition(final Boolean createIsMainSystemCondition) {
      // Wraps the value as present; whether a null Boolean is accepted depends on PbOptional.of.
      return this.setCreateIsMainSystemCondition(PbOptional.of(createIsMainSystemCondition));
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for hot standby standby systems.
     */
    public PbOptional<Boolean> getCreateIsStandbySystemCondition() {
      return createIsStandbySystemCondition;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for hot standby standby systems.
     */
    public Builder setCreateIsStandbySystemCondition(final PbOptional<Boolean> createIsStandbySystemCondition) {
      PbArguments.checkNotNull(createIsStandbySystemCondition, "createIsStandbySystemCondition");
      this.createIsStandbySystemCondition = createIsStandbySystemCondition;
      return this;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for hot standby standby systems.
     */
    public Builder setCreateIsStandbySystemCondition(final Boolean createIsStandbySystemCondition) {
      return this.setCreateIsStandbySystemCondition(PbOptional.of(createIsStandbySystemCondition));
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that are currently active.
     */
    public PbOptional<Boolean> getCreateIsSystemActiveCondition() {
      return createIsSystemActiveCondition;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that are currently active.
     */
    public Builder setCreateIsSystemActiveCondition(final PbOptional<Boolean> createIsSystemActiveCondition) {
      PbArguments.checkNotNull(createIsSystemActiveCondition, "createIsSystemActiveCondition");
      this.createIsSystemActiveCondition = createIsSystemActiveCondition;
      return this;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that are currently active.
     */
    public Builder setCreateIsSystemActiveCondition(final Boolean createIsSystemActiveCondition) {
      return this.setCreateIsSystemActiveCondition(PbOptional.of(createIsSystemActiveCondition));
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that are currently not active.
     */
    public PbOptional<Boolean> getCreateIsSystemNotActiveCondition() {
      return createIsSystemNotActiveCondition;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that are currently not active.
     */
    public Builder setCreateIsSystemNotActiveCondition(final PbOptional<Boolean> createIsSystemNotActiveCondition) {
      PbArguments.checkNotNull(createIsSystemNotActiveCondition, "createIsSystemNotActiveCondition");
      this.createIsSystemNotActiveCondition = createIsSystemNotActiveCondition;
      return this;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that are currently not active.
     */
    public Builder setCreateIsSystemNotActiveCondition(final Boolean createIsSystemNotActiveCondition) {
      return this.setCreateIsSystemNotActiveCondition(PbOptional.of(createIsSystemNotActiveCondition));
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that intend to become active.
     */
    public PbOptional<Boolean> getCreateIsSystemIntentToBecomeActiveCondition() {
      return createIsSystemIntentToBecomeActiveCondition;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that intend to become active.
     */
    public Builder setCreateIsSystemIntentToBecomeActiveCondition(final PbOptional<Boolean> createIsSystemIntentToBecomeActiveCondition) {
      PbArguments.checkNotNull(createIsSystemIntentToBecomeActiveCondition, "createIsSystemIntentToBecomeActiveCondition");
      this.createIsSystemIntentToBecomeActiveCondition = createIsSystemIntentToBecomeActiveCondition;
      return this;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for systems that intend to become active.
     */
    public Builder setCreateIsSystemIntentToBecomeActiveCondition(final Boolean createIsSystemIntentToBecomeActiveCondition) {
      return this.setCreateIsSystemIntentToBecomeActiveCondition(PbOptional.of(createIsSystemIntentToBecomeActiveCondition));
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for system that currently do not intent to become active (inversion of {@code isSystemIntentToBecomeActiveCondition}).
     */
    public PbOptional<Boolean> getCreateIsNotSystemIntentToBecomeActiveCondition() {
      return createIsNotSystemIntentToBecomeActiveCondition;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for system that currently do not intent to become active (inversion of {@code isSystemIntentToBecomeActiveCondition}).
     */
    public Builder setCreateIsNotSystemIntentToBecomeActiveCondition(final PbOptional<Boolean> createIsNotSystemIntentToBecomeActiveCondition) {
      PbArguments.checkNotNull(createIsNotSystemIntentToBecomeActiveCondition, "createIsNotSystemIntentToBecomeActiveCondition");
      this.createIsNotSystemIntentToBecomeActiveCondition = createIsNotSystemIntentToBecomeActiveCondition;
      return this;
    }

    /**
     * Flag for creating a management condition, if it does not already
     * exist, for system that currently do not intent to become active (inversion of {@code isSystemIntentToBecomeActiveCondition}).
     */
    public Builder setCreateIsNotSystemIntentToBecomeActiveCondition(final Boolean createIsNotSystemIntentToBecomeActiveCondition) {
      return this.setCreateIsNotSystemIntentToBecomeActiveCondition(PbOptional.of(createIsNotSystemIntentToBecomeActiveCondition));
    }

    /**
     * Each call makes a new object from the current state, so the builder can be changed and built
     * again.
     */
    public AnfeIpcxConditionsCreationOptions build() {
      return new AnfeIpcxConditionsCreationOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Built afresh on every call, so a builder's hash follows its current flags and changes as
      // they change; do not keep a mutable builder in a hash based collection.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Builder)) return false;
      final Builder other = (Builder) obj;
      // Two builders are equal exactly when the objects they would build are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }
}
