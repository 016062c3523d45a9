/*
 * Holds an immutable set of seven Boolean flags, each saying whether one section is shown
 * expanded, and converts them to and from a PbStore. Instances are made only through the nested
 * Builder. The Builder starts from fixed defaults: status and roleHandoverAndRecovery are true and
 * the rest are false. restore reads a store into a Builder and then builds it, store writes the
 * flags back, and newBuilder copies an instance so it can be changed. Equality and hashing cover
 * all seven flags, and the Builder hands both to a freshly built instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class HotStandbyExpandedSections {

  /**
   * Built from an untouched Builder, so it carries exactly the Builder's field defaults; isDefault
   * compares against it by value, not by identity.
   */
  private static final HotStandbyExpandedSections DEFAULT_INSTANCE = new HotStandbyExpandedSections(Builder.newInstance());

  public static HotStandbyExpandedSections getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Flags missing from the store keep their Builder defaults, so an empty store gives an instance
   * equal to the default one.
   */
  public static HotStandbyExpandedSections restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final Boolean general;
  private final Boolean object;
  private final Boolean status;
  private final Boolean roleHandoverAndRecovery;
  private final Boolean communicationParametersAndTimerSettings;
  private final Boolean replication;
  private final Boolean unboundSettings;
  /**
   * Lazily cached result of hashCode, where 0 means not yet computed; a real hash of 0 is simply
   * recomputed on each call. Caching holds because every other field is final and never changes
   * after construction.
   */
  private int hash;

  /**
   * Copies the values out of the builder, so later changes to that builder do not reach this
   * instance.
   */
  private HotStandbyExpandedSections(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.general = builder.general;
    this.object = builder.object;
    this.status = builder.status;
    this.roleHandoverAndRecovery = builder.roleHandoverAndRecovery;
    this.communicationParametersAndTimerSettings = builder.communicationParametersAndTimerSettings;
    this.replication = builder.replication;
    this.unboundSettings = builder.unboundSettings;
  }

  public Boolean getGeneral() {
    return this.general;
  }

  public Boolean getObject() {
    return this.object;
  }

  public Boolean getStatus() {
    return this.status;
  }

  public Boolean getRoleHandoverAndRecovery() {
    return this.roleHandoverAndRecovery;
  }

  public Boolean getCommunicationParametersAndTimerSettings() {
    return this.communicationParametersAndTimerSettings;
  }

  public Boolean getReplication() {
    return this.replication;
  }

  public Boolean getUnboundSettings() {
    return this.unboundSettings;
  }

  /**
   * True only when all seven flags match the defaults, i.e. status and roleHandoverAndRecovery
   * true and every other flag false.
   */
  public boolean isDefault() {
    return this.equals(DEFAULT_INSTANCE);
  }

  /**
   * Writes every flag under the address of its Values constant, including flags that still hold
   * their default value.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
    storeBuilder.setValue(Values.STATUS.getAddress(), this.status);
    storeBuilder.setValue(Values.ROLE_HANDOVER_AND_RECOVERY.getAddress(), this.roleHandoverAndRecovery);
    storeBuilder.setValue(Values.COMMUNICATION_PARAMETERS_AND_TIME_SETTINGS.getAddress(), this.communicationParametersAndTimerSettings);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Reuses the cached value when one exists; otherwise it folds the flags in the same order that
    // equals compares them.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Fields are never null here, because every Builder setter rejects null and every Builder
      // default is non-null. Boolean.hashCode is 1231 for true and 1237 for false.
      result = (prime * result) + this.general.hashCode();
      result = (prime * result) + this.object.hashCode();
      result = (prime * result) + this.status.hashCode();
      result = (prime * result) + this.roleHandoverAndRecovery.hashCode();
      result = (prime * result) + this.communicationParametersAndTimerSettings.hashCode();
      result = (prime * result) + this.replication.hashCode();
      result = (prime * result) + this.unboundSettings.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof HotStandbyExpandedSections)) {
      return false;
    }

    final HotStandbyExpandedSections other = (HotStandbyExpandedSections) obj;
    // If both hashes are already computed and they differ, the objects cannot be equal, so no
    // field is compared; when either hash is still 0 this shortcut is skipped.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    if (!this.general.equals(other.general)) {
      return false;
    }

    if (!this.object.equals(other.object)) {
      return false;
    }

    if (!this.status.equals(other.status)) {
      return false;
    }

    if (!this.roleHandoverAndRecovery.equals(other.roleHandoverAndRecovery)) {
      return false;
    }

    if (!this.communicationParametersAndTimerSettings.equals(other.communicationParametersAndTimerSettings)) {
      return false;
    }

    if (!this.replication.equals(other.replication)) {
      return false;
    }

    if (!this.unboundSettings.equals(other.unboundSettings)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The text form is the store's text form, so it shows the same addresses and values that store
    // writes.
    return this.store().toString();
  }

  /**
   * Mutable counterpart of the outer class; setters return this so calls can be chained, and build
   * can be called any number of times.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(HotStandbyExpandedSections source) {
      return new Builder(source);
    }

    /**
     * general is read and applied first because setGeneral overwrites every other flag; each
     * specific value found afterwards then overrides it. For example, a store with general=true
     * and status=false builds all flags true except status. A store holding only general=false
     * also turns status and roleHandoverAndRecovery false, so the result is not default.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }
      final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
      if (object.isPresent()) {
        builder.setObject(object.get());
      }
      final PbOptional<Boolean> status = store.getValueBool(Values.STATUS.getAddress());
      if (status.isPresent()) {
        builder.setStatus(status.get());
      }
      final PbOptional<Boolean> roleHandoverAndRecovery = store.getValueBool(Values.ROLE_HANDOVER_AND_RECOVERY.getAddress());
      if (roleHandoverAndRecovery.isPresent()) {
        builder.setRoleHandoverAndRecovery(roleHandoverAndRecovery.get());
      }
      final PbOptional<Boolean> communicationParametersAndTimerSettings = store
          .getValueBool(Values.COMMUNICATION_PARAMETERS_AND_TIME_SETTINGS.getAddress());
      if (communicationParametersAndTimerSettings.isPresent()) {
        builder.setCommunicationParametersAndTimerSettings(communicationParametersAndTimerSettings.get());
      }
      final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }
      final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
      if (unboundSettings.isPresent()) {
        builder.setUnboundSettings(unboundSettings.get());
      }
      return builder;
    }

    /**
     * Defaults for a fresh builder and thus for the default instance: only status and
     * roleHandoverAndRecovery start true.
     */
    private Boolean general = false;
    private Boolean object = false;
    private Boolean status = true;
    private Boolean roleHandoverAndRecovery = true;
    private Boolean communicationParametersAndTimerSettings = false;
    private Boolean replication = false;
    private Boolean unboundSettings = false;

    private Builder() {
    }

    private Builder(HotStandbyExpandedSections source) {
      PbArguments.checkNotNull(source, "source");
      this.general = source.general;
      this.object = source.object;
      this.status = source.status;
      this.roleHandoverAndRecovery = source.roleHandoverAndRecovery;
      this.communicationParametersAndTimerSettings = source.communicationParametersAndTimerSettings;
      this.replication = source.replication;
      this.unboundSettings = source.unboundSettings;
    }

    public Boolean getGeneral() {
      return this.general;
    }

    /**
     * Acts as a switch for all sections: it sets general and copies the same value into every
     * other flag. Call it before the individual setters, or it erases their values.
     */
    public Builder setGeneral(Boolean general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
      this.status = general;
      this.roleHandoverAndRecovery = general;
      this.communicationParametersAndTimerSettings = general;
      this.replication = general;
      this.unboundSettings = general;
      return this;
    }

    public Boolean getObject() {
      return this.object;
    }

    public Builder setObject(Boolean object) {
      PbArguments.checkNotNull(object, "object");
      this.object = object;
      return this;
    }

    public Boolean getStatus() {
      return this.status;
    }

    public Builder setStatus(Boolean status) {
      PbArguments.checkNotNull(status, "status");
      this.status = status;
      return this;
    }

    public Boolean getRoleHandoverAndRecovery() {
      return this.roleHandoverAndRecovery;
    }

    public Builder setRoleHandoverAndRecovery(Boolean roleHandoverAndRecovery) {
      PbArguments.checkNotNull(roleHandoverAndRecovery, "roleHandoverAndRecovery");
      this.roleHandoverAndRecovery = roleHandoverAndRecovery;
      return this;
    }

    public Boolean getCommunicationParametersAndTimerSettings() {
      return this.communicationParametersAndTimerSettings;
    }

    public Builder setCommunicationParametersAndTimerSettings(Boolean communicationParametersAndTimerSettings) {
      PbArguments.checkNotNull(communicationParametersAndTimerSettings, "communicationParametersAndTimerSettings");
      this.communicationParametersAndTimerSettings = communicationParametersAndTimerSettings;
      return this;
    }

    public Boolean getReplication() {
      return this.replication;
    }

    public Builder setReplication(Boolean replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    public Boolean getUnboundSettings() {
      return this.unboundSettings;
    }

    public Builder setUnboundSettings(Boolean unboundSettings) {
      PbArguments.checkNotNull(unboundSettings, "unboundSettings");
      this.unboundSettings = unboundSettings;
      return this;
    }

    /**
     * Each call creates a new instance from the builder's current values; the builder stays usable
     * afterwards.
     */
    public HotStandbyExpandedSections build() {
      return new HotStandbyExpandedSections(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    /**
     * Builds a new instance on each call, so the result follows the builder's current values and
     * changes when a setter runs. A builder used as a hash key therefore must not be modified
     * afterwards.
     */
    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Maps each flag to a store address made once from its name string. store writes and
   * Builder.restore reads through the same constants, so both sides agree on the keys.
   */
  private enum Values implements PbStoreField {

    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    STATUS("status"),
    ROLE_HANDOVER_AND_RECOVERY("roleHandoverAndRecovery"),
    COMMUNICATION_PARAMETERS_AND_TIME_SETTINGS("communicationParametersAndTimerSettings"),
    REPLICATION("replication"),
    UNBOUND_SETTINGS("unboundSettings");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

}
