/*
 * Holds an immutable snapshot of a hot-standby pair: each side's system status, whether each side
 * sees its link up, the overall link status, each side's role status, which role changes are
 * possible now, and the enabled settings. Instances come from the mutable Builder. The Builder is
 * filled by its setters, from a PbStore through restore, or by fromXzwo, which derives every field
 * from the raw master and slave status reports. store() writes the fields under the addresses in
 * Values, and restore() reads them back. Entries that yield no value leave the Builder defaults in
 * place. Equality and hashing cover all fourteen fields, and the hash is computed lazily and
 * cached.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterLinkStatus;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterStatusReporterStatus;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterUpStatus;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveLinkStatus;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveStatusReporterStatus;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveUpStatusFlag;
import de.galberex.pb.PbFlagSet;

/**
 * Status für den Hot-Standby.
 */
public final class HotStandbyStatus {

  /**
   * Built from a fresh Builder, so master, slave and link status are UNKNOWN, both role statuses
   * and both enabled values are empty, and all six booleans are false. A single shared instance is
   * enough because the fields are final.
   */
  private static final HotStandbyStatus DEFAULT_INSTANCE
    = new HotStandbyStatus(Builder.newInstance());

  private final HotStandbySystemStatus masterStatus;
  private final boolean masterLinkActive;
  private final HotStandbySystemStatus slaveStatus;
  private final boolean slaveLinkActive;
  private final HotStandbyLinkStatus linkStatus;
  /**
   * Empty when no master role applies. fromXzwo leaves it empty when the master up status is
   * unknown or DISABLED.
   */
  private final PbOptional<HotStandbyMasterRoleStatus> masterRoleStatus;
  /**
   * Empty unless one of the slave up flags checked in fromXzwo matches its condition.
   */
  private final PbOptional<HotStandbySlaveRoleStatus> slaveRoleStatus;
  private final boolean handoverPossible;
  private final boolean recoveryPossible;
  private final boolean onlyImmediateRoleChangePossible;
  /**
   * Empty when the value was not supplied. store() then writes no entry for it, so restore() also
   * yields empty.
   */
  private final PbOptional<Boolean> masterEnabled;
  private final boolean masterSetEnabledPossible;
  private final PbOptional<Boolean> slaveEnabled;
  private final boolean slaveSetEnabledPossible;

  /**
   * Lazily computed hash, where 0 means not yet computed. All other fields are final, so a thread
   * that still sees 0 only recomputes the same value.
   */
  private int hash;

  /**
   * @return eine Standardinstanz für die Klasse
   * {@link de.galberex.anfe.config.hot_standby.HotStandbyStatus}, deren System- und Link-Status unbekannt sind.
   */
  public static HotStandbyStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * siehe {@link Builder#restore(Store)}
   */
  public static HotStandbyStatus restore(final PbStore store) {
    // Same as Builder.restore followed by build(). Fields missing from the store keep their
    // Builder defaults.
    return Builder.restore(store).build();
  }

  public static HotStandbyStatus fromXzwo(final PbOptional<Boolean> masterEnabled,
                                          final boolean masterSessionAvailable,
                                          final PbOptional<AnStandbyMasterStatusReporterStatus> masterStatus,
                                          final boolean masterNotCommitted,
                                          final PbOptional<Boolean> slaveEnabled,
                                          final boolean slaveSessionAvailable,
                                          final PbOptional<AnStandbySlaveStatusReporterStatus> slaveStatus,
                                          final boolean slaveNotCommitted) {
    // Delegates the whole derivation to Builder.fromXzwo. The result is frozen by build().
    return Builder.fromXzwo(masterEnabled, masterSessionAvailable, masterStatus, masterNotCommitted,
      slaveEnabled, slaveSessionAvailable, slaveStatus, slaveNotCommitted).build();
  }

  private HotStandbyStatus(final HotStandbyStatus.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    // The fields are copied one by one, so later setter calls on the same builder do not change
    // this instance.
    this.masterStatus = builder.masterStatus;
    this.masterLinkActive = builder.masterLinkActive;
    this.slaveStatus = builder.slaveStatus;
    this.slaveLinkActive = builder.slaveLinkActive;
    this.linkStatus = builder.linkStatus;
    this.masterRoleStatus = builder.masterRoleStatus;
    this.slaveRoleStatus = builder.slaveRoleStatus;
    this.handoverPossible = builder.handoverPossible;
    this.recoveryPossible = builder.recoveryPossible;
    this.onlyImmediateRoleChangePossible = builder.onlyImmediateRoleChangePossible;
    this.masterEnabled = builder.masterEnabled;
    this.masterSetEnabledPossible = builder.masterSetEnabledPossible;
    this.slaveEnabled = builder.slaveEnabled;
    this.slaveSetEnabledPossible = builder.slaveSetEnabledPossible;
  }

  /**
   * @return auf dem Master-Gerät eine Angabe, ob das Master-System sich aktiv, passiv oder in einem anderen Status
   * befindet. Auf dem Slave-Gerät der Status des Master-Systems
   */
  public HotStandbySystemStatus getMasterStatus() {
    return this.masterStatus;
  }

  /**
   * @return ob auf dem Master-System der Link aktiv ist oder nicht
   */
  public boolean isMasterLinkActive() {
    return masterLinkActive;
  }

  /**
   * @return auf dem Slave-Gerät eine Angabe, ob das Slave-System sich aktiv, passiv oder in einem anderen Status
   * befindet. Auf dem Master-Gerät der Status des Slave-Systems
   */
  public HotStandbySystemStatus getSlaveStatus() {
    return this.slaveStatus;
  }

  /**
   * @return ob auf dem Slave-System der Link aktiv ist oder nicht
   */
  public boolean isSlaveLinkActive() {
    return slaveLinkActive;
  }

  /**
   * @return Eine Angabe, ob der Link zwischen den beiden Systemen aktiv, inaktiv oder Fehlerhaft ist
   */
  public HotStandbyLinkStatus getLinkStatus() {
    return this.linkStatus;
  }

  /**
   * @return auf dem Master-Gerät der aktuelle Rollenstatus es Master-Systems. Auf dem Slave-Gerät der Empty-Wrapper.
   */
  public PbOptional<HotStandbyMasterRoleStatus> getMasterRoleStatus() {
    return this.masterRoleStatus;
  }

  /**
   * @return auf dem Slave-Gerät der aktuelle Rollenstatus es Slave-Systems. Auf dem Master-Gerät der Empty-Wrapper.
   */
  public PbOptional<HotStandbySlaveRoleStatus> getSlaveRoleStatus() {
    return this.slaveRoleStatus;
  }

  /**
   * @return, ob auf dem Master-System atkuell ein Handover möglich ist. Auf dem Slave-System ist das nicht möglich
   */
  public boolean isHandoverPossible() {
    return this.handoverPossible;
  }

  /**
   * @return, ob auf dem Master-System atkuell eine Wiederherstellung möglich ist. Auf dem Slave-System ist das nicht möglich
   */
  public boolean isRecoveryPossible() {
    return this.recoveryPossible;
  }

  /**
   * @return ob für eine Rollenänderung nicht noch auf eine Erreichung eines Zieles gewartet werden muss. Auf dem
   * Slave-System ist das nicht möglich
   */
  public boolean isOnlyImmediateRoleChangePossible() {
    return this.onlyImmediateRoleChangePossible;
  }

  /**
   * @return auf dem Master-Gerät der Wrap auf ein boolsches Feld für den gerade eingestellten Aktiviert-Status des
   * Master-Systems.
   */
  public PbOptional<Boolean> getMasterEnabled() {
    return this.masterEnabled;
  }

  /**
   * @return auf dem Master-Gerät, ob das Setzen des Aktiviert-Status für das Master-System gerade möglich ist. Auf dem
   * Slave-Gerät ist das nicht möglich.
   */
  public boolean isMasterSetEnabledPossible() {
    return this.masterSetEnabledPossible;
  }

  /**
   * @return auf dem Slave-Gerät der Wrap auf ein boolsches Feld für den gerade eingestellten Aktiviert-Status des
   * Slave-Systems.
   */
  public PbOptional<Boolean> getSlaveEnabled() {
    return this.slaveEnabled;
  }

  /**
   * @return auf dem Slave-Gerät, ob das Setzen des Aktiviert-Status für das Slave-System gerade möglich ist. Auf dem
   * Master-Gerät ist das nicht möglich.
   */
  public boolean isSlaveSetEnabledPossible() {
    return this.slaveSetEnabledPossible;
  }

  public PbStore store() {
    // Booleans and the three enum statuses are always written. The four optional fields are
    // written only when present, so an empty optional leaves no entry in the store.
    final PbStore.Builder store = PbStore.Builder.newInstance();

    store.setValue(Values.MASTER_STATUS.getAddress(), this.masterStatus);
    store.setValueBool(Values.MASTER_LINK_ACTIVE.getAddress(), this.masterLinkActive);
    store.setValue(Values.SLAVE_STATUS.getAddress(), this.slaveStatus);
    store.setValueBool(Values.SLAVE_LINK_ACTIVE.getAddress(), this.slaveLinkActive);
    store.setValue(Values.LINK_STATUS.getAddress(), this.linkStatus);

    // Skipping empty role statuses keeps the round trip exact: restore() finds no entry and keeps
    // the empty default, so restore(s.store()) equals s.
    if (this.masterRoleStatus.isPresent()) {
      store.setValue(Values.MASTER_ROLE_STATUS.getAddress(), this.masterRoleStatus.get());
    }

    if (this.slaveRoleStatus.isPresent()) {
      store.setValue(Values.SLAVE_ROLE_STATUS.getAddress(), this.slaveRoleStatus.get());
    }

    store.setValueBool(Values.HANDOVER_POSSIBLE.getAddress(), this.handoverPossible);
    store.setValueBool(Values.RECOVERY_POSSIBLE.getAddress(), this.recoveryPossible);
    store.setValueBool(Values.ONLY_IMMEDIATE_ROLE_CHANGE_POSSIBLE.getAddress(), this.onlyImmediateRoleChangePossible);

    // The same omission rule applies to the enabled values. An empty optional and an explicit
    // value are distinguishable after restore only through whether the key exists.
    if (this.masterEnabled.isPresent()) {
      store.setValueBool(Values.MASTER_ENABLED.getAddress(), this.masterEnabled.get());
    }
    store.setValueBool(Values.MASTER_SET_ENABLED_POSSIBLE.getAddress(), this.masterSetEnabledPossible);

    if (this.slaveEnabled.isPresent()) {
      store.setValueBool(Values.SLAVE_ENABLED.getAddress(), this.slaveEnabled.get());
    }
    store.setValueBool(Values.SLAVE_SET_ENABLED_POSSIBLE.getAddress(), this.slaveSetEnabledPossible);

    return store.build();
  }

  public Builder newBuilder() {
    // Returns a pre-filled copy, so a changed status can be derived without touching this
    // immutable instance.
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Zero is the "not computed" marker. If the combined value itself happens to be 0, it is
    // recomputed on every call, which still returns the same result.
    int h = this.hash;
    if (h == 0) {
      // This is the usual 31-multiplier combination over all fields, in declaration order. A new
      // field must be added here, in equals, in store, in restore and in both Builder
      // constructors, or equal objects could hash differently or lose data.
      final int prime = 31;
      h = 1;
      h = (prime * h) + this.masterStatus.hashCode();
      h = (prime * h) + Booleans.hashCode(this.masterLinkActive);
      h = (prime * h) + this.slaveStatus.hashCode();
      h = (prime * h) + Booleans.hashCode(this.slaveLinkActive);
      h = (prime * h) + this.linkStatus.hashCode();
      h = (prime * h) + this.masterRoleStatus.hashCode();
      h = (prime * h) + this.slaveRoleStatus.hashCode();
      h = (prime * h) + Booleans.hashCode(this.handoverPossible);
      h = (prime * h) + Booleans.hashCode(this.recoveryPossible);
      h = (prime * h) + Booleans.hashCode(this.onlyImmediateRoleChangePossible);
      h = (prime * h) + this.masterEnabled.hashCode();
      h = (prime * h) + Booleans.hashCode(this.masterSetEnabledPossible);
      h = (prime * h) + this.slaveEnabled.hashCode();
      h = (prime * h) + Booleans.hashCode(this.slaveSetEnabledPossible);
      this.hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HotStandbyStatus)) {
      return false;
    }
    final HotStandbyStatus other = (HotStandbyStatus) obj;
    // When both hashes are cached and differ, the objects cannot be equal. This exit avoids
    // comparing all fourteen fields.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    // Enums and PbOptional wrappers are compared with equals and booleans with !=. Every field is
    // checked, matching hashCode.
    if (!this.masterStatus.equals(other.masterStatus)) {
      return false;
    }
    if (this.masterLinkActive != other.masterLinkActive) {
      return false;
    }
    if (!this.slaveStatus.equals(other.slaveStatus)) {
      return false;
    }
    if (this.slaveLinkActive != other.slaveLinkActive) {
      return false;
    }
    if (!this.linkStatus.equals(other.linkStatus)) {
      return false;
    }
    if (!this.masterRoleStatus.equals(other.masterRoleStatus)) {
      return false;
    }
    if (!this.slaveRoleStatus.equals(other.slaveRoleStatus)) {
      return false;
    }
    if (this.handoverPossible != other.handoverPossible) {
      return false;
    }
    if (this.recoveryPossible != other.recoveryPossible) {
      return false;
    }
    if (this.onlyImmediateRoleChangePossible != other.onlyImmediateRoleChangePossible) {
      return false;
    }
    if (!this.masterEnabled.equals(other.masterEnabled)) {
      return false;
    }
    if (this.masterSetEnabledPossible != other.masterSetEnabledPossible) {
      return false;
    }
    if (!this.slaveEnabled.equals(other.slaveEnabled)) {
      return false;
    }
    if (this.slaveSetEnabledPossible != other.slaveSetEnabledPossible) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The text is the key/value form of the store. Each call builds a complete PbStore.
    return store().toString();
  }

  public static final class Builder {

    /**
     * Starts from the defaults: statuses UNKNOWN, optionals empty, booleans false.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final HotStandbyStatus source) {
      return new Builder(source);
    }

    /**
     * Begins with the defaults and overwrites only the fields whose entries yield a value. For
     * example, an empty store produces a builder whose build() equals getDefaultInstance(), and a
     * store holding only handoverPossible=true changes just that flag.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();

      // The raw stored string is mapped back through the enum's fromString. If that gives no
      // value, the UNKNOWN default stays.
      final PbOptional<HotStandbySystemStatus> masterStatus = HotStandbySystemStatus
        .fromString(store.getValue(Values.MASTER_STATUS.getAddress()));
      if (masterStatus.isPresent()) {
        builder.setMasterStatus(masterStatus.get());
      }

      final PbOptional<Boolean> masterLinkActive = store.getValueBool(Values.MASTER_LINK_ACTIVE.getAddress());
      if (masterLinkActive.isPresent()) {
        builder.setMasterLinkActive(masterLinkActive.get());
      }

      final PbOptional<HotStandbySystemStatus> slaveStatus = HotStandbySystemStatus
        .fromString(store.getValue(Values.SLAVE_STATUS.getAddress()));
      if (slaveStatus.isPresent()) {
        builder.setSlaveStatus(slaveStatus.get());
      }

      final PbOptional<Boolean> slaveLinkActive = store.getValueBool(Values.SLAVE_LINK_ACTIVE.getAddress());
      if (slaveLinkActive.isPresent()) {
        builder.setSlaveLinkActive(slaveLinkActive.get());
      }

      final PbOptional<HotStandbyLinkStatus> linkStatus = HotStandbyLinkStatus
        .fromString(store.getValue(Values.LINK_STATUS.getAddress()));
      if (linkStatus.isPresent()) {
        builder.setLinkStatus(linkStatus.get());
      }

      final PbOptional<HotStandbyMasterRoleStatus> masterRoleStatus = HotStandbyMasterRoleStatus
        .fromString(store.getValue(Values.MASTER_ROLE_STATUS.getAddress()));
      if (masterRoleStatus.isPresent()) {
        // The wrapper itself is passed on because the setter takes a PbOptional. Presence was
        // already checked.
        builder.setMasterRoleStatus(masterRoleStatus);
      }

      final PbOptional<HotStandbySlaveRoleStatus> slaveRoleStatus = HotStandbySlaveRoleStatus
        .fromString(store.getValue(Values.SLAVE_ROLE_STATUS.getAddress()));
      if (slaveRoleStatus.isPresent()) {
        builder.setSlaveRoleStatus(slaveRoleStatus);
      }

      final PbOptional<Boolean> handoverPossible = store.getValueBool(Values.HANDOVER_POSSIBLE.getAddress());
      if (handoverPossible.isPresent()) {
        builder.setHandoverPossible(handoverPossible.get());
      }

      final PbOptional<Boolean> recoveryPossible = store.getValueBool(Values.RECOVERY_POSSIBLE.getAddress());
      if (recoveryPossible.isPresent()) {
        builder.setRecoveryPossible(recoveryPossible.get());
      }

      final PbOptional<Boolean> onlyImmediateRoleChangePossible = store
        .getValueBool(Values.ONLY_IMMEDIATE_ROLE_CHANGE_POSSIBLE.getAddress());
      if (onlyImmediateRoleChangePossible.isPresent()) {
        builder.setOnlyImmediateRoleChangePossible(onlyImmediateRoleChangePossible.get());
      }

      final PbOptional<Boolean> masterEnabled = store.getValueBool(Values.MASTER_ENABLED.getAddress());
      if (masterEnabled.isPresent()) {
        // As with the role statuses, the wrapper is handed over whole, so the enabled value is
        // present only if the store held the key.
        builder.setMasterEnabled(masterEnabled);
      }

      final PbOptional<Boolean> masterSetEnabledPossible = store
        .getValueBool(Values.MASTER_SET_ENABLED_POSSIBLE.getAddress());
      if (masterSetEnabledPossible.isPresent()) {
        builder.setMasterSetEnabledPossible(masterSetEnabledPossible.get());
      }

      final PbOptional<Boolean> slaveEnabled = store.getValueBool(Values.SLAVE_ENABLED.getAddress());
      if (slaveEnabled.isPresent()) {
        builder.setSlaveEnabled(slaveEnabled);
      }

      final PbOptional<Boolean> slaveSetEnabledPossible = store
        .getValueBool(Values.SLAVE_SET_ENABLED_POSSIBLE.getAddress());
      if (slaveSetEnabledPossible.isPresent()) {
        builder.setSlaveSetEnabledPossible(slaveSetEnabledPossible.get());
      }

      return builder;
    }

    /**
     * Derives every field from the reports of both sides, and each report may be absent. Order
     * matters: master up status, master status and link, slave flags, slave status and link,
     * combined link status, and the two role statuses come first. The three "possible" flags then
     * read the role and link status back from the builder. The enabled values and the session
     * flags are applied last.
     */
    public static Builder fromXzwo(final PbOptional<Boolean> masterEnabled,
                                   final boolean masterSessionAvailable,
                                   final PbOptional<AnStandbyMasterStatusReporterStatus> masterStatus,
                                   final boolean masterNotCommitted,
                                   final PbOptional<Boolean> slaveEnabled,
                                   final boolean slaveSessionAvailable,
                                   final PbOptional<AnStandbySlaveStatusReporterStatus> slaveStatus,
                                   final boolean slaveNotCommitted) {
      // Only the two report wrappers are checked here. A null enabled wrapper fails later, when
      // its setter runs at the end.
      PbArguments.checkNotNull(masterStatus, "masterStatus");
      PbArguments.checkNotNull(slaveStatus, "slaveStatus");
      final Builder builder = newInstance();

      // The master's own report is preferred. Otherwise the master up status comes from the slave
      // report's view of the master. With neither report it stays empty, and master status becomes
      // UNKNOWN and master role empty.
      PbOptional<AnStandbyMasterUpStatus> masterUpStatus = PbOptional.empty();
      if (masterStatus.isPresent()) {
        masterUpStatus = PbOptional.of(masterStatus.get().getUpStatus());
      } else if (slaveStatus.isPresent()) {
        masterUpStatus = slaveStatus.get().getMasterUpStatus();
      }

      // NOT_COMMITTED overrides any reported up status.
      if (masterNotCommitted) {
        builder.setMasterStatus(HotStandbySystemStatus.NOT_COMMITTED);
      } else if (masterUpStatus.isPresent()) {
        // DISABLED maps to OUT_OF_SERVICE and ACTIVE to ACTIVE. All seven transitional or waiting
        // states map to STANDBY. A constant not listed throws UnimplementedEnumError, so a new
        // up-status constant must be added here and in the role switch below.
        switch (masterUpStatus.get()) {
          case DISABLED:
            builder.setMasterStatus(HotStandbySystemStatus.OUT_OF_SERVICE);
            break;
          case ACTIVE:
            builder.setMasterStatus(HotStandbySystemStatus.ACTIVE);
            break;
          case MAINTENANCE:
          case CONDITION:
          case HANDOVER_HOLD:
          case HANDOVER_CONDITION:
          case INACTIVE:
          case RECOVERY_HOLD:
          case RECOVERING:
            builder.setMasterStatus(HotStandbySystemStatus.STANDBY);
            break;
          default:
            throw new UnimplementedEnumError(masterUpStatus.get());
        }
      } else {
        builder.setMasterStatus(HotStandbySystemStatus.UNKNOWN);
      }

      // The master link flag follows the master's own report. Without one, a slave that reports
      // its link ACTIVE is taken as proof that the master link is up. Otherwise the flag is false.
      if (masterStatus.isPresent()) {
        // Only an ACTIVE link is up; a link that is still ESTABLISHING is not.
        builder.setMasterLinkActive(masterStatus.get().getLinkStatus() == AnStandbyMasterLinkStatus.ACTIVE);
      } else if (slaveStatus.isPresent() && slaveStatus.get().getLinkStatus() == AnStandbySlaveLinkStatus.ACTIVE) {
        builder.setMasterLinkActive(true);
      } else {
        builder.setMasterLinkActive(false);
      }

      // The slave up flags use the same fallback as the master up status: the slave's own report
      // first, then the master report's view of the slave. Without either report the set is empty.
      PbFlagSet<AnStandbySlaveUpStatusFlag> slaveUpStatus = PbFlagSet.getEmptyInstance();
      if (slaveStatus.isPresent()) {
        slaveUpStatus = slaveStatus.get().getUpStatusFlags();
      } else if (masterStatus.isPresent()) {
        slaveUpStatus = masterStatus.get().getSlaveUpStatusFlags();
      }

      // Precedence is NOT_COMMITTED, then the ACTIVE flag, then DISABLED, then no known flags
      // (UNKNOWN), and otherwise STANDBY. For example, {ACTIVE, DISABLED} gives ACTIVE, {DISABLED,
      // INACTIVE} gives OUT_OF_SERVICE and {INACTIVE} gives STANDBY.
      if (slaveNotCommitted) {
        builder.setSlaveStatus(HotStandbySystemStatus.NOT_COMMITTED);
      } else if (slaveUpStatus.getKnownFlags().contains(AnStandbySlaveUpStatusFlag.ACTIVE)) {
        builder.setSlaveStatus(HotStandbySystemStatus.ACTIVE);
      } else if (slaveUpStatus.getKnownFlags().contains(AnStandbySlaveUpStatusFlag.DISABLED)) {
        builder.setSlaveStatus(HotStandbySystemStatus.OUT_OF_SERVICE);
      } else if (slaveUpStatus.getKnownFlags().isEmpty()) {
        builder.setSlaveStatus(HotStandbySystemStatus.UNKNOWN);
      } else {
        builder.setSlaveStatus(HotStandbySystemStatus.STANDBY);
      }

      // Mirrors the master link flag. The slave's own report is preferred, and otherwise a master
      // report with an ACTIVE link sets it true.
      if (slaveStatus.isPresent()) {
        builder.setSlaveLinkActive(slaveStatus.get().getLinkStatus() == AnStandbySlaveLinkStatus.ACTIVE);
      } else if (masterStatus.isPresent() && masterStatus.get().getLinkStatus() == AnStandbyMasterLinkStatus.ACTIVE) {
        builder.setSlaveLinkActive(true);
      } else {
        builder.setSlaveLinkActive(false);
      }

      // masterNotCommitted forces NOT_COMMITTED before either report is looked at. Otherwise the
      // master report decides whenever it is present, even if a slave report also exists.
      if (masterNotCommitted) {
        builder.setLinkStatus(HotStandbyLinkStatus.NOT_COMMITTED);
      } else if (masterStatus.isPresent()) {
        // The four master link states map one to one onto the combined link status.
        switch (masterStatus.get().getLinkStatus()) {
          case DISABLED:
            builder.setLinkStatus(HotStandbyLinkStatus.DISABLED);
            break;
          case ESTABLISHING:
            builder.setLinkStatus(HotStandbyLinkStatus.ESTABLISHING);
            break;
          case ACTIVE:
            builder.setLinkStatus(HotStandbyLinkStatus.ACTIVE);
            break;
          case ERROR:
            builder.setLinkStatus(HotStandbyLinkStatus.ERROR);
            break;
          default:
            throw new UnimplementedEnumError(masterStatus.get().getLinkStatus());
        }
      } else if (slaveStatus.isPresent()) {
        // The slave link status has no ESTABLISHING case here, and its INACTIVE maps to ERROR. For
        // example, a slave-only report with an INACTIVE link yields ERROR, with both link-active
        // flags false.
        switch (slaveStatus.get().getLinkStatus()) {
          case DISABLED:
            builder.setLinkStatus(HotStandbyLinkStatus.DISABLED);
            break;
          case INACTIVE:
            builder.setLinkStatus(HotStandbyLinkStatus.ERROR);
            break;
          case ACTIVE:
            builder.setLinkStatus(HotStandbyLinkStatus.ACTIVE);
            break;
          default:
            throw new UnimplementedEnumError(slaveStatus.get().getLinkStatus());
        }
      } else {
        // With neither report the link status stays UNKNOWN. The handover and recovery checks
        // below therefore both come out false.
        builder.setLinkStatus(HotStandbyLinkStatus.UNKNOWN);
      }

      // MAINTENANCE and CONDITION collapse to CONDITION, and the two handover states collapse to
      // HANDOVER_HOLD_OR_CONDITION. DISABLED gives an empty role, just like a missing up status.
      if (masterUpStatus.isPresent()) {
        switch (masterUpStatus.get()) {
          case DISABLED:
            builder.setMasterRoleStatus(PbOptional.empty());
            break;
          case ACTIVE:
            builder.setMasterRoleStatus(HotStandbyMasterRoleStatus.ACTIVE);
            break;
          case MAINTENANCE:
          case CONDITION:
            builder.setMasterRoleStatus(HotStandbyMasterRoleStatus.CONDITION);
            break;
          case HANDOVER_HOLD:
          case HANDOVER_CONDITION:
            builder.setMasterRoleStatus(HotStandbyMasterRoleStatus.HANDOVER_HOLD_OR_CONDITION);
            break;
          case INACTIVE:
            builder.setMasterRoleStatus(HotStandbyMasterRoleStatus.INACTIVE);
            break;
          case RECOVERY_HOLD:
            builder.setMasterRoleStatus(HotStandbyMasterRoleStatus.RECOVERY_HOLD);
            break;
          case RECOVERING:
            builder.setMasterRoleStatus(HotStandbyMasterRoleStatus.RECOVERING);
            break;
          default:
            throw new UnimplementedEnumError(masterUpStatus.get());
        }
      } else {
        builder.setMasterRoleStatus(PbOptional.empty());
      }

      // The ACTIVE flag wins first. RECOVERY_CONDITION, and then CONDITION or MAINTENANCE, count
      // only while the master up status is INACTIVE. For example, flags {CONDITION, INACTIVE} give
      // INACTIVE when the master is ACTIVE, but CONDITION when the master is INACTIVE. Any other
      // combination leaves the role empty.
      if (slaveUpStatus.getKnownFlags().contains(AnStandbySlaveUpStatusFlag.ACTIVE)) {
        builder.setSlaveRoleStatus(HotStandbySlaveRoleStatus.ACTIVE);
      } else if (slaveUpStatus.getKnownFlags().contains(AnStandbySlaveUpStatusFlag.RECOVERY_CONDITION)
        && masterUpStatus.isPresent() && masterUpStatus.get() == AnStandbyMasterUpStatus.INACTIVE) {
        builder.setSlaveRoleStatus(HotStandbySlaveRoleStatus.RECOVERY_CONDITION);
      } else if ((slaveUpStatus.getKnownFlags().contains(AnStandbySlaveUpStatusFlag.CONDITION)
        || slaveUpStatus.getKnownFlags().contains(AnStandbySlaveUpStatusFlag.MAINTENANCE))
        && masterUpStatus.isPresent() && masterUpStatus.get() == AnStandbyMasterUpStatus.INACTIVE) {
        builder.setSlaveRoleStatus(HotStandbySlaveRoleStatus.CONDITION);
      } else if (slaveUpStatus.getKnownFlags().contains(AnStandbySlaveUpStatusFlag.INACTIVE)) {
        builder.setSlaveRoleStatus(HotStandbySlaveRoleStatus.INACTIVE);
      } else {
        builder.setSlaveRoleStatus(PbOptional.empty());
      }

      // This reads the role that was just derived, so it must stay after the role mapping. The
      // blocks below also read the link status set earlier.
      final PbOptional<HotStandbyMasterRoleStatus> masterRoleStatus = builder.getMasterRoleStatus();

      // A handover needs the master role ACTIVE or HANDOVER_HOLD_OR_CONDITION, an available master
      // session and an ACTIVE combined link. For example, role ACTIVE with a session and link
      // ERROR gives false.
      if (masterRoleStatus.isPresent()) {
        switch (masterRoleStatus.get()) {
          case ACTIVE:
          case HANDOVER_HOLD_OR_CONDITION:
            builder.setHandoverPossible(masterSessionAvailable && builder.getLinkStatus() == HotStandbyLinkStatus.ACTIVE);
            break;
          case CONDITION:
          case INACTIVE:
          case RECOVERY_HOLD:
          case RECOVERING:
            builder.setHandoverPossible(false);
            break;
          default:
            throw new UnimplementedEnumError(masterRoleStatus.get());
        }
      } else {
        builder.setHandoverPossible(false);
      }

      // Recovery uses the complementary four roles with the same session and link condition. Since
      // the role sets are disjoint, handover and recovery are never both true, and both are false
      // when the role is empty.
      if (masterRoleStatus.isPresent()) {
        switch (masterRoleStatus.get()) {
          case ACTIVE:
          case HANDOVER_HOLD_OR_CONDITION:
            builder.setRecoveryPossible(false);
            break;
          case CONDITION:
          case INACTIVE:
          case RECOVERY_HOLD:
          case RECOVERING:
            builder.setRecoveryPossible(masterSessionAvailable && builder.getLinkStatus() == HotStandbyLinkStatus.ACTIVE);
            break;
          default:
            throw new UnimplementedEnumError(masterRoleStatus.get());
        }
      } else {
        builder.setRecoveryPossible(false);
      }

      // True for the three roles that wait on a hold or a running recovery, regardless of session
      // or link. False for the others and for an empty role.
      if (masterRoleStatus.isPresent()) {
        switch (masterRoleStatus.get()) {
          case ACTIVE:
          case CONDITION:
          case INACTIVE:
            builder.setOnlyImmediateRoleChangePossible(false);
            break;
          case HANDOVER_HOLD_OR_CONDITION:
          case RECOVERY_HOLD:
          case RECOVERING:
            builder.setOnlyImmediateRoleChangePossible(true);
            break;
          default:
            throw new UnimplementedEnumError(masterRoleStatus.get());
        }
      } else {
        builder.setOnlyImmediateRoleChangePossible(false);
      }

      // The enabled values are passed through unchanged. The ability to set each enabled value
      // equals the availability of that side's session.
      builder.setMasterEnabled(masterEnabled);
      builder.setMasterSetEnabledPossible(masterSessionAvailable);
      builder.setSlaveEnabled(slaveEnabled);
      builder.setSlaveSetEnabledPossible(slaveSessionAvailable);

      return builder;
    }

    /**
     * Mutable mirror of the status fields. The constructor sets the non-boolean defaults, and the
     * booleans start false.
     */
    private HotStandbySystemStatus masterStatus;
    private boolean masterLinkActive;
    private HotStandbySystemStatus slaveStatus;
    private boolean slaveLinkActive;
    private HotStandbyLinkStatus linkStatus;
    private PbOptional<HotStandbyMasterRoleStatus> masterRoleStatus;
    private PbOptional<HotStandbySlaveRoleStatus> slaveRoleStatus;
    private boolean handoverPossible;
    private boolean recoveryPossible;
    private boolean onlyImmediateRoleChangePossible;
    private PbOptional<Boolean> masterEnabled;
    private boolean masterSetEnabledPossible;
    private PbOptional<Boolean> slaveEnabled;
    private boolean slaveSetEnabledPossible;

    /**
     * No field of reference type is left null, which lets build() and hashCode() dereference them
     * without checks.
     */
    private Builder() {
      this.masterStatus = HotStandbySystemStatus.UNKNOWN;
      this.slaveStatus = HotStandbySystemStatus.UNKNOWN;
      this.linkStatus = HotStandbyLinkStatus.UNKNOWN;
      this.masterRoleStatus = PbOptional.empty();
      this.slaveRoleStatus = PbOptional.empty();
      this.masterEnabled = PbOptional.empty();
      this.slaveEnabled = PbOptional.empty();
    }

    private Builder(final HotStandbyStatus source) {
      PbArguments.checkNotNull(source, "source");

      // Copies every field from the source, so building without changes yields an instance equal
      // to the source.
      this.masterStatus = source.masterStatus;
      this.masterLinkActive = source.masterLinkActive;
      this.slaveStatus = source.slaveStatus;
      this.slaveLinkActive = source.slaveLinkActive;
      this.linkStatus = source.linkStatus;
      this.masterRoleStatus = source.masterRoleStatus;
      this.slaveRoleStatus = source.slaveRoleStatus;
      this.handoverPossible = source.handoverPossible;
      this.recoveryPossible = source.recoveryPossible;
      this.onlyImmediateRoleChangePossible = source.onlyImmediateRoleChangePossible;
      this.masterEnabled = source.masterEnabled;
      this.masterSetEnabledPossible = source.masterSetEnabledPossible;
      this.slaveEnabled = source.slaveEnabled;
      this.slaveSetEnabledPossible = source.slaveSetEnabledPossible;
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterStatus()}
     */
    public HotStandbySystemStatus getMasterStatus() {
      return this.masterStatus;
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterStatus()}
     */
    public Builder setMasterStatus(final HotStandbySystemStatus masterStatus) {
      // Null is rejected, so build() never sees a null status. Booleans need no check.
      PbArguments.checkNotNull(masterStatus, "masterStatus");
      this.masterStatus = masterStatus;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#isMasterLinkActive()}
     */
    public boolean isMasterLinkActive() {
      return masterLinkActive;
    }

    /**
     * siehe {@link HotStandbyStatus#isMasterLinkActive()}
     */
    public Builder setMasterLinkActive(final boolean masterLinkActive) {
      this.masterLinkActive = masterLinkActive;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveStatus()}
     */
    public HotStandbySystemStatus getSlaveStatus() {
      return this.slaveStatus;
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveStatus()}
     */
    public Builder setSlaveStatus(final HotStandbySystemStatus slaveStatus) {
      PbArguments.checkNotNull(slaveStatus, "slaveStatus");
      this.slaveStatus = slaveStatus;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#isSlaveLinkActive()}
     */
    public boolean isSlaveLinkActive() {
      return slaveLinkActive;
    }

    /**
     * siehe {@link HotStandbyStatus#isSlaveLinkActive()}
     */
    public Builder setSlaveLinkActive(final boolean slaveLinkActive) {
      this.slaveLinkActive = slaveLinkActive;
      return this;
    }


    /**
     * siehe {@link HotStandbyStatus#getLinkStatus()}
     */
    public HotStandbyLinkStatus getLinkStatus() {
      return this.linkStatus;
    }

    /**
     * siehe {@link HotStandbyStatus#getLinkStatus()}
     */
    public Builder setLinkStatus(final HotStandbyLinkStatus linkStatus) {
      PbArguments.checkNotNull(linkStatus, "linkStatus");
      this.linkStatus = linkStatus;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterRoleStatus()}
     */
    public PbOptional<HotStandbyMasterRoleStatus> getMasterRoleStatus() {
      return this.masterRoleStatus;
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterRoleStatus()}
     */
    public Builder setMasterRoleStatus(final PbOptional<HotStandbyMasterRoleStatus> masterRoleStatus) {
      // Passing PbOptional.empty() clears the role. The overload that takes a plain value always
      // makes it present.
      PbArguments.checkNotNull(masterRoleStatus, "masterRoleStatus");
      this.masterRoleStatus = masterRoleStatus;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterRoleStatus()}
     */
    public Builder setMasterRoleStatus(final HotStandbyMasterRoleStatus masterRoleStatus) {
      return setMasterRoleStatus(PbOptional.of(masterRoleStatus));
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveRoleStatus()}
     */
    public PbOptional<HotStandbySlaveRoleStatus> getSlaveRoleStatus() {
      return this.slaveRoleStatus;
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveRoleStatus()}
     */
    public Builder setSlaveRoleStatus(final PbOptional<HotStandbySlaveRoleStatus> slaveRoleStatus) {
      PbArguments.checkNotNull(slaveRoleStatus, "slaveRoleStatus");
      this.slaveRoleStatus = slaveRoleStatus;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveRoleStatus()}
     */
    public Builder setSlaveRoleStatus(final HotStandbySlaveRoleStatus slaveRoleStatus) {
      return setSlaveRoleStatus(PbOptional.of(slaveRoleStatus));
    }

    /**
     * siehe {@link HotStandbyStatus#isRecoveryPossible()}
     */
    public boolean isRecoveryPossible() {
      return recoveryPossible;
    }

    /**
     * siehe {@link HotStandbyStatus#isRecoveryPossible()}
     */
    public Builder setRecoveryPossible(final boolean recoveryPossible) {
      this.recoveryPossible = recoveryPossible;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#isHandoverPossible()}
     */
    public boolean isHandoverPossible() {
      return handoverPossible;
    }

    /**
     * siehe {@link HotStandbyStatus#isHandoverPossible()}
     */
    public Builder setHandoverPossible(final boolean handoverPossible) {
      this.handoverPossible = handoverPossible;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#isOnlyImmediateRoleChangePossible()}
     */
    public boolean isOnlyImmediateRoleChangePossible() {
      return onlyImmediateRoleChangePossible;
    }

    /**
     * siehe {@link HotStandbyStatus#isOnlyImmediateRoleChangePossible()}
     */
    public Builder setOnlyImmediateRoleChangePossible(final boolean onlyImmediateRoleChangePossible) {
      this.onlyImmediateRoleChangePossible = onlyImmediateRoleChangePossible;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterEnabled()}
     */
    public PbOptional<Boolean> getMasterEnabled() {
      return this.masterEnabled;
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterEnabled()}
     */
    public Builder setMasterEnabled(final PbOptional<Boolean> masterEnabled) {
      PbArguments.checkNotNull(masterEnabled, "masterEnabled");
      this.masterEnabled = masterEnabled;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterEnabled()}
     */
    public Builder setMasterEnabled(final Boolean masterEnabled) {
      return setMasterEnabled(PbOptional.of(masterEnabled));
    }

    /**
     * siehe {@link HotStandbyStatus#getMasterEnabled()}
     */
    public Builder setMasterEnabled(final boolean masterEnabled) {
      // Both value overloads produce a present optional. Clearing needs the PbOptional overload
      // with an empty wrapper.
      return setMasterEnabled(Boolean.valueOf(masterEnabled));
    }

    /**
     * siehe {@link HotStandbyStatus#isMasterSetEnabledPossible()}
     */
    public boolean isMasterSetEnabledPossible() {
      return masterSetEnabledPossible;
    }

    /**
     * siehe {@link HotStandbyStatus#isMasterSetEnabledPossible()}
     */
    public Builder setMasterSetEnabledPossible(final boolean masterSetEnabledPossible) {
      this.masterSetEnabledPossible = masterSetEnabledPossible;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveEnabled()}
     */
    public PbOptional<Boolean> getSlaveEnabled() {
      return this.slaveEnabled;
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveEnabled()}
     */
    public Builder setSlaveEnabled(final PbOptional<Boolean> slaveEnabled) {
      PbArguments.checkNotNull(slaveEnabled, "slaveEnabled");
      this.slaveEnabled = slaveEnabled;
      return this;
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveEnabled()}
     */
    public Builder setSlaveEnabled(final Boolean slaveEnabled) {
      return setSlaveEnabled(PbOptional.of(slaveEnabled));
    }

    /**
     * siehe {@link HotStandbyStatus#getSlaveEnabled()}
     */
    public Builder setSlaveEnabled(final boolean slaveEnabled) {
      return setSlaveEnabled(Boolean.valueOf(slaveEnabled));
    }

    /**
     * siehe {@link HotStandbyStatus#isSlaveSetEnabledPossible()}
     */
    public boolean isSlaveSetEnabledPossible() {
      return slaveSetEnabledPossible;
    }

    /**
     * siehe {@link HotStandbyStatus#isSlaveSetEnabledPossible()}
     */
    public Builder setSlaveSetEnabledPossible(final boolean slaveSetEnabledPossible) {
      this.slaveSetEnabledPossible = slaveSetEnabledPossible;
      return this;
    }

    public HotStandbyStatus build() {
      // Each call creates a new immutable instance. The builder stays usable and can be changed
      // and built again.
      return new HotStandbyStatus(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a fresh instance per call, so nothing is cached and the value changes with every
      // setter. A builder kept as a hash key breaks once it is modified.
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
      // Two builders are equal when they would build equal statuses. A builder is never equal to a
      // HotStandbyStatus.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Each constant's string is the key under which store() writes and restore() reads that field.
   * Changing a string means stores written with the old key no longer restore that field.
   */
  private enum Values implements PbStoreField {
    MASTER_STATUS("masterStatus"),
    SLAVE_STATUS("slaveStatus"),
    MASTER_LINK_ACTIVE("masterLinkActive"),
    SLAVE_LINK_ACTIVE("slaveLinkActive"),
    LINK_STATUS("linkStatus"),
    MASTER_ROLE_STATUS("masterRoleStatus"),
    SLAVE_ROLE_STATUS("slaveRoleStatus"),
    HANDOVER_POSSIBLE("handoverPossible"),
    RECOVERY_POSSIBLE("recoveryPossible"),
    ONLY_IMMEDIATE_ROLE_CHANGE_POSSIBLE("onlyImmediateRoleChangePossible"),
    MASTER_ENABLED("masterEnabled"),
    MASTER_SET_ENABLED_POSSIBLE("masterSetEnabledPossible"),
    SLAVE_ENABLED("slaveEnabled"),
    SLAVE_SET_ENABLED_POSSIBLE("slaveSetEnabledPossible");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      // The address is created once per constant and reused by every store and restore call.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
