/*
 * Holds the settings of a SIP registrar as an immutable value, with a mutable Builder to assemble
 * or change them, and converts them to and from a PbStore key/value tree. store writes each field
 * under an address taken from Values (single values) or Stores (nested stores), then appends
 * unknownOptions. Builder.restore does the reverse: it reads each known address and keeps every
 * other entry of the input as unknownOptions, so entries this class does not model survive a
 * restore/store round trip. Defaultable fields that were never set get their fallback from
 * TelsipregRegistrarOptions or SipregOptions only when a store asks for defaults. equals, hashCode
 * and toString all work on the value, and the Builder's versions build a fresh instance on every
 * call.
 */
package de.galberex.anfe.config.sip_registrar;

import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipreg.SipregOptionUserAgent;
import de.galberex.xzwo.sipreg.SipregOptions;
import de.galberex.xzwo.sipreg.SipregUserAgentFlag;
import de.galberex.xzwo.sipsn.SipsnDeltaSecondsNot0;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrarOptions;

/**
 * All fields are final and set only from a Builder, so a new configuration is made with
 * newBuilder, the setters and build rather than by changing an instance.
 */
public final class SipRegistrarOptions {

  /**
   * Built from an empty builder, so every optional is empty, every defaultable is at default,
   * telsipMapAddress is its own default instance and unknownOptions is the empty store.
   */
  private static final SipRegistrarOptions DEFAULT_INSTANCE = new SipRegistrarOptions(Builder
      .newInstance());

  public static SipRegistrarOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Shortcut for Builder.restore followed by build, so entries of the store that no field claims
   * end up in getUnknownOptions.
   */
  public static SipRegistrarOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * These static defaults are not copied into fields; store reads them only when a defaultable
   * field is still at default and the store options ask for defaults to be included.
   */
  public static boolean getMaintenanceAllowRegisterDefault() {
    return TelsipregRegistrarOptions.getMaintenanceAllowRegisterDefault();
  }

  public static boolean getMaintainFlowsDefault() {
    return TelsipregRegistrarOptions.getMaintainFlowsDefault();
  }

  /**
   * An empty optional here means no limit, and store writes it as -1 like an explicitly absent
   * limit.
   */
  public static PbOptional<PbIntUnsigned> getMaxRecordsDefault() {
    return TelsipregRegistrarOptions.getMaxRecordsDefault();
  }

  public static PbOptional<PbIntUnsigned> getMaxBindingsPerRecordDefault() {
    return TelsipregRegistrarOptions.getMaxBindingsPerRecordDefault();
  }

  /**
   * The three expiry defaults and the user agent flag default come from SipregOptions, unlike the
   * four above, which come from TelsipregRegistrarOptions.
   */
  public static SipsnDeltaSecondsNot0 getMinExpiresDefault() {
    return SipregOptions.getMinExpiresDefault();
  }

  public static SipsnDeltaSecondsNot0 getMaxExpiresDefault() {
    return SipregOptions.getMaxExpiresDefault();
  }

  public static SipsnDeltaSecondsNot0 getImplicitExpiresDefault() {
    return SipregOptions.getImplicitExpiresDefault();
  }

  public static PbFlagSet<SipregUserAgentFlag> getUserAgentFlagsDefault() {
    return SipregOptions.getUserAgentFlagsDefault();
  }

  /**
   * PbOptional fields have no fallback value: store writes them only when present, and restore
   * leaves them empty when the address is missing or does not parse.
   */
  private final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;
  private final PbOptional<CsObjectRecordName> xzwoSipregStackName;
  private final PbOptional<CsObjectRecordName> upCsConditionName;
  /**
   * PbDefaultable fields tell "never set" apart from a set value; only a set value is written
   * unless the store options include defaults.
   */
  private final PbDefaultable<Boolean> maintenanceAllowRegister;
  private final PbDefaultable<Boolean> maintainFlows;
  /**
   * Not optional: store always writes this nested store, even when it is the default instance.
   */
  private final TelephonyViaSipMapAddress telsipMapAddress;
  /**
   * Two layers: the outer one says whether the limit was set, and the inner optional, when set but
   * empty, says the limit is explicitly absent and is persisted as -1.
   */
  private final PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords;
  private final PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord;
  private final PbOptional<CsObjectRecordName> sipStackName;
  private final PbOptional<SipDialogsServerAuthenticationPolicy> serverAuthenticationPolicy;
  private final PbDefaultable<SipsnDeltaSecondsNot0> minExpires;
  private final PbDefaultable<SipsnDeltaSecondsNot0> maxExpires;
  private final PbDefaultable<SipsnDeltaSecondsNot0> implicitExpires;
  private final PbDefaultable<PbFlagSet<SipregUserAgentFlag>> userAgentFlags;
  private final PbOptional<SipregOptionUserAgent> userAgent;
  /**
   * Entries that restore did not map to a field; store merges them in after all known fields, so
   * unmodelled settings are carried along unchanged.
   */
  private final PbStore unknownOptions;

  // Cached hash code, 0 while not yet computed
  private int hash;

  /**
   * Copies the builder's references, so later setter calls on the same builder do not change this
   * instance.
   */
  private SipRegistrarOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.xzwoUsrDirectoryName = builder.xzwoUsrDirectoryName;
    this.xzwoSipregStackName = builder.xzwoSipregStackName;
    this.upCsConditionName = builder.upCsConditionName;
    this.maintenanceAllowRegister = builder.maintenanceAllowRegister;
    this.maintainFlows = builder.maintainFlows;
    this.telsipMapAddress = builder.telsipMapAddress;
    this.maxRecords = builder.maxRecords;
    this.maxBindingsPerRecord = builder.maxBindingsPerRecord;
    this.sipStackName = builder.sipStackName;
    this.serverAuthenticationPolicy = builder.serverAuthenticationPolicy;
    this.minExpires = builder.minExpires;
    this.maxExpires = builder.maxExpires;
    this.implicitExpires = builder.implicitExpires;
    this.userAgentFlags = builder.userAgentFlags;
    this.userAgent = builder.userAgent;
    this.unknownOptions = builder.unknownOptions;
  }

  public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
    return this.xzwoUsrDirectoryName;
  }

  public PbOptional<CsObjectRecordName> getXzwoSipregStackName() {
    return this.xzwoSipregStackName;
  }

  public PbOptional<CsObjectRecordName> getUpCsConditionName() {
    return this.upCsConditionName;
  }

  public PbDefaultable<Boolean> getMaintenanceAllowRegister() {
    return this.maintenanceAllowRegister;
  }

  public PbDefaultable<Boolean> getMaintainFlows() {
    return this.maintainFlows;
  }

  public TelephonyViaSipMapAddress getTelsipMapAddress() {
    return this.telsipMapAddress;
  }

  public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxRecords() {
    return this.maxRecords;
  }

  public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxBindingsPerRecord() {
    return this.maxBindingsPerRecord;
  }

  public PbOptional<CsObjectRecordName> getSipStackName() {
    return this.sipStackName;
  }

  public PbOptional<SipDialogsServerAuthenticationPolicy> getServerAuthenticationPolicy() {
    return this.serverAuthenticationPolicy;
  }

  public PbDefaultable<SipsnDeltaSecondsNot0> getMinExpires() {
    return this.minExpires;
  }

  public PbDefaultable<SipsnDeltaSecondsNot0> getMaxExpires() {
    return this.maxExpires;
  }

  public PbDefaultable<SipsnDeltaSecondsNot0> getImplicitExpires() {
    return this.implicitExpires;
  }

  public PbDefaultable<PbFlagSet<SipregUserAgentFlag>> getUserAgentFlags() {
    return this.userAgentFlags;
  }

  public PbOptional<SipregOptionUserAgent> getUserAgent() {
    return this.userAgent;
  }

  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  /**
   * Each field is written only in its own case below, and unknownOptions is merged last;
   * storeOptions decides only whether defaultable fields left at default are written.
   */
  public PbStore store(PbStoreOptions storeOptions) {
    PbArguments.checkNotNull(storeOptions, "storeOptions");
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Optional names are written as the record name value itself; restore reads them back with
    // CsObjectRecordName.fromString.
    if (this.xzwoUsrDirectoryName.isPresent()) {
      storeBuilder.setValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress(), this.xzwoUsrDirectoryName
          .get());
    }
    if (this.xzwoSipregStackName.isPresent()) {
      storeBuilder.setValue(Values.XZWO_SIPREG_STACK_NAME.getAddress(), this.xzwoSipregStackName
          .get());
    }
    if (this.upCsConditionName.isPresent()) {
      storeBuilder.setValue(Values.UP_CS_CONDITION_NAME.getAddress(), this.upCsConditionName.get());
    }
    // Example: maintenanceAllowRegister never set and isIncludeDefaults false writes nothing; with
    // isIncludeDefaults true, orDefault yields getMaintenanceAllowRegisterDefault() and that value
    // is written.
    if (!this.maintenanceAllowRegister.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueBool(Values.MAINTENANCE_ALLOW_REGISTER.getAddress(),
          this.maintenanceAllowRegister.orDefault(getMaintenanceAllowRegisterDefault()));
    }
    if (!this.maintainFlows.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueBool(Values.MAINTAIN_FLOWS.getAddress(), this.maintainFlows
          .orDefault(getMaintainFlowsDefault()));
    }
    // storeOptions is passed down, so the nested store also follows the include-defaults choice.
    storeBuilder.setStore(Stores.TELSIP_MAP_ADDRESS.getAddress(), this.telsipMapAddress
        .store(storeOptions));
    // An absent limit is stored as -1
    if (!this.maxRecords.isDefault() || storeOptions.isIncludeDefaults()) {
      // Example: setMaxRecords(100) writes 100; setMaxRecords(PbOptional.empty()) writes -1; left
      // at default with isIncludeDefaults true writes the static default, or -1 if that default is
      // empty.
      final PbOptional<PbIntUnsigned> value = this.maxRecords.orDefault(getMaxRecordsDefault());
      if (value.isPresent()) {
        storeBuilder.setValueInt(Values.MAX_RECORDS.getAddress(), value.get().intValue());
      } else {
        storeBuilder.setValueInt(Values.MAX_RECORDS.getAddress(), -1);
      }
    }
    // Same encoding as maxRecords; the enum constant is MAX_BINDINGS_PER_RECORDS but the address
    // written is "maxBindingsPerRecord".
    if (!this.maxBindingsPerRecord.isDefault() || storeOptions.isIncludeDefaults()) {
      final PbOptional<PbIntUnsigned> value = this.maxBindingsPerRecord
          .orDefault(getMaxBindingsPerRecordDefault());
      if (value.isPresent()) {
        storeBuilder.setValueInt(Values.MAX_BINDINGS_PER_RECORDS.getAddress(), value.get()
            .intValue());
      } else {
        storeBuilder.setValueInt(Values.MAX_BINDINGS_PER_RECORDS.getAddress(), -1);
      }
    }
    if (this.sipStackName.isPresent()) {
      storeBuilder.setValue(Values.SIP_STACK_NAME.getAddress(), this.sipStackName.get());
    }
    // The policy is stored as a nested store through its own store method, which takes no
    // storeOptions.
    if (this.serverAuthenticationPolicy.isPresent()) {
      storeBuilder.setStore(Stores.SERVER_AUTHENTICATION_POLICY.getAddress(),
          this.serverAuthenticationPolicy.get().store());
    }
    // The three expiry values are written as plain ints via intValue and read back through
    // SipsnDeltaSecondsNot0.fromInt, which decides which ints are accepted.
    if (!this.minExpires.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(Values.MIN_EXPIRES.getAddress(), this.minExpires
          .orDefault(getMinExpiresDefault())
          .intValue());
    }
    if (!this.maxExpires.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(Values.MAX_EXPIRES.getAddress(), this.maxExpires
          .orDefault(getMaxExpiresDefault())
          .intValue());
    }
    if (!this.implicitExpires.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(Values.IMPLICIT_EXPIRES.getAddress(), this.implicitExpires
          .orDefault(getImplicitExpiresDefault())
          .intValue());
    }
    // The flag set is passed to setValue as an object; restore reads the same address back with
    // PbFlagSet.parseDefaultable.
    if (!this.userAgentFlags.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(Values.USER_AGENT_FLAGS.getAddress(), this.userAgentFlags
          .orDefault(getUserAgentFlagsDefault()));
    }
    if (this.userAgent.isPresent()) {
      storeBuilder.setValue(Values.USER_AGENT.getAddress(), this.userAgent.get());
    }
    // restore deletes every Values and Stores address from the unknown options, so they normally
    // hold other keys; the one shared address is telsipMapAddress, whose unrecognised nested
    // entries restore puts back there, and this merge is how they reach the output next to the
    // nested store written above.
    storeBuilder.merge(this.unknownOptions, true);
    return storeBuilder.build();
  }

  /**
   * The builder starts with this instance's field references, so building it unchanged gives an
   * equal instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Combines the hash codes of all sixteen fields in declaration order and caches the result in
    // hash; a result of exactly 0 is not distinguishable from "not computed" and is recalculated
    // on each call. A new field must be added here, in equals, in store, in restore and in both
    // Builder constructors.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      // prime * 1 is simply the seed 31 for the first field.
      result = (prime * 1) + this.xzwoUsrDirectoryName.hashCode();
      result = (prime * result) + this.xzwoSipregStackName.hashCode();
      result = (prime * result) + this.upCsConditionName.hashCode();
      result = (prime * result) + this.maintenanceAllowRegister.hashCode();
      result = (prime * result) + this.maintainFlows.hashCode();
      result = (prime * result) + this.telsipMapAddress.hashCode();
      result = (prime * result) + this.maxRecords.hashCode();
      result = (prime * result) + this.maxBindingsPerRecord.hashCode();
      result = (prime * result) + this.sipStackName.hashCode();
      result = (prime * result) + this.serverAuthenticationPolicy.hashCode();
      result = (prime * result) + this.minExpires.hashCode();
      result = (prime * result) + this.maxExpires.hashCode();
      result = (prime * result) + this.implicitExpires.hashCode();
      result = (prime * result) + this.userAgentFlags.hashCode();
      result = (prime * result) + this.userAgent.hashCode();
      result = (prime * result) + this.unknownOptions.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SipRegistrarOptions)) {
      return false;
    }
    final SipRegistrarOptions other = (SipRegistrarOptions) obj;
    // Equal objects always produce equal hash codes, so two cached, different hashes prove
    // inequality without comparing fields; if either side has not computed its hash yet (0), the
    // field checks run.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    // Fields are compared in the same order as in hashCode; the first mismatch returns false.
    if (!this.xzwoUsrDirectoryName.equals(other.xzwoUsrDirectoryName)) {
      return false;
    }
    if (!this.xzwoSipregStackName.equals(other.xzwoSipregStackName)) {
      return false;
    }
    if (!this.upCsConditionName.equals(other.upCsConditionName)) {
      return false;
    }
    if (!this.maintenanceAllowRegister.equals(other.maintenanceAllowRegister)) {
      return false;
    }
    if (!this.maintainFlows.equals(other.maintainFlows)) {
      return false;
    }
    if (!this.telsipMapAddress.equals(other.telsipMapAddress)) {
      return false;
    }
    if (!this.maxRecords.equals(other.maxRecords)) {
      return false;
    }
    if (!this.maxBindingsPerRecord.equals(other.maxBindingsPerRecord)) {
      return false;
    }
    if (!this.sipStackName.equals(other.sipStackName)) {
      return false;
    }
    if (!this.serverAuthenticationPolicy.equals(other.serverAuthenticationPolicy)) {
      return false;
    }
    if (!this.minExpires.equals(other.minExpires)) {
      return false;
    }
    if (!this.maxExpires.equals(other.maxExpires)) {
      return false;
    }
    if (!this.implicitExpires.equals(other.implicitExpires)) {
      return false;
    }
    if (!this.userAgentFlags.equals(other.userAgentFlags)) {
      return false;
    }
    if (!this.userAgent.equals(other.userAgent)) {
      return false;
    }
    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders the stored form under PbStoreOptions.TO_STRING_INSTANCE, so the text shows the
    // persisted keys and whatever that option set chooses for defaults.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Addresses of the single-value entries; restore removes each of them from the copy that becomes
   * unknownOptions, so a field whose address is missing here would also be kept as an unknown
   * option and written twice.
   */
  public enum Values implements PbStoreField {
    XZWO_USR_DIRECTORY_NAME("xzwoUsrDirectoryName"),
    XZWO_SIPREG_STACK_NAME("xzwoSipregStackName"),
    UP_CS_CONDITION_NAME("upCsConditionName"),
    MAINTENANCE_ALLOW_REGISTER("maintenanceAllowRegister"),
    MAINTAIN_FLOWS("maintainFlows"),
    MAX_RECORDS("maxRecords"),
    /**
     * The persisted key is the address string, not the constant name, so renaming the constant
     * does not change stored data but changing the string does.
     */
    MAX_BINDINGS_PER_RECORDS("maxBindingsPerRecord"),
    SIP_STACK_NAME("sipStackName"),
    MIN_EXPIRES("minExpires"),
    MAX_EXPIRES("maxExpires"),
    IMPLICIT_EXPIRES("implicitExpires"),
    USER_AGENT_FLAGS("userAgentFlags"),
    USER_AGENT("userAgent");

    private final PbStoreAddress address;

    /**
     * Each address is parsed once when the enum is initialised and then shared by store and
     * restore.
     */
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Addresses of nested stores; restore removes these with delStore, which drops the whole subtree
   * rather than a single value.
   */
  public enum Stores implements PbStoreField {
    TELSIP_MAP_ADDRESS("telsipMapAddress"),
    SERVER_AUTHENTICATION_POLICY("serverAuthenticationPolicy");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Collects field values with chainable setters, each rejecting null through
   * PbArguments.checkNotNull; overloads taking plain values wrap them in PbOptional.of or
   * PbDefaultable.of and then call the main setter.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SipRegistrarOptions source) {
      return new Builder(source);
    }

    /**
     * Reads every known address into a new builder and leaves fields at their builder defaults
     * when an address is absent or cannot be converted; what is left of the input after removing
     * known addresses becomes unknownOptions.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      // Starts from a copy of the whole input so that only the known addresses need to be removed
      // below.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (final PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      // fromString returns an empty optional when the value is absent or not accepted, and then
      // the field keeps its empty default.
      final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = CsObjectRecordName.fromString(store
          .getValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress()));
      if (xzwoUsrDirectoryName.isPresent()) {
        builder.setXzwoUsrDirectoryName(xzwoUsrDirectoryName);
      }
      final PbOptional<CsObjectRecordName> xzwoSipregStackName = CsObjectRecordName.fromString(store
          .getValue(Values.XZWO_SIPREG_STACK_NAME.getAddress()));
      if (xzwoSipregStackName.isPresent()) {
        builder.setXzwoSipregStackName(xzwoSipregStackName);
      }
      final PbOptional<CsObjectRecordName> upCsConditionName = CsObjectRecordName.fromString(store
          .getValue(Values.UP_CS_CONDITION_NAME.getAddress()));
      if (upCsConditionName.isPresent()) {
        builder.setUpCsConditionName(upCsConditionName);
      }
      // Only a value that getValueBool can read as a boolean sets the field; anything else leaves
      // it at default.
      final PbOptional<Boolean> maintenanceAllowRegister = store
          .getValueBool(Values.MAINTENANCE_ALLOW_REGISTER.getAddress());
      if (maintenanceAllowRegister.isPresent()) {
        builder.setMaintenanceAllowRegister(maintenanceAllowRegister.get());
      }
      final PbOptional<Boolean> maintainFlows = store.getValueBool(Values.MAINTAIN_FLOWS
          .getAddress());
      if (maintainFlows.isPresent()) {
        builder.setMaintainFlows(maintainFlows.get());
      }
      final PbOptional<PbStore> telsipMapAddressStore = store.getStore(Stores.TELSIP_MAP_ADDRESS
          .getAddress());
      // The nested store is restored into its own type, and its unrecognised entries are put back
      // under the same address, because the delStore above removed that whole subtree from the
      // unknown options.
      if (telsipMapAddressStore.isPresent()) {
        final TelephonyViaSipMapAddress telsipMapAddress = TelephonyViaSipMapAddress
            .restore(telsipMapAddressStore.get());
        builder.setTelsipMapAddress(telsipMapAddress);
        final PbStore telsipMapAddressUnknownOptionsStore = TelephonyViaSipMapAddress
            .restoreUnknownOptions(telsipMapAddressStore.get());
        if (!telsipMapAddressUnknownOptionsStore.isEmpty()) {
          unknownOptionsBuilder.setStore(Stores.TELSIP_MAP_ADDRESS.getAddress(),
              telsipMapAddressUnknownOptionsStore);
        }
      }
      // A stored -1 means the limit is explicitly absent
      final PbOptional<Integer> maxRecordsInt = store.getValueInt(Values.MAX_RECORDS.getAddress());
      // Example: 250 becomes an explicit limit of 250, -1 becomes an explicitly absent limit, and
      // any other value that PbIntUnsigned.fromInt rejects leaves the field at default.
      if (maxRecordsInt.isPresent()) {
        if (maxRecordsInt.get() == -1) {
          builder.setMaxRecords(PbOptional.empty());
        } else {
          final PbOptional<PbIntUnsigned> maxRecords = PbIntUnsigned.fromInt(maxRecordsInt);
          if (maxRecords.isPresent()) {
            builder.setMaxRecords(maxRecords);
          }
        }
      }
      final PbOptional<Integer> maxBindingsPerRecordInt = store.getValueInt(Values.MAX_BINDINGS_PER_RECORDS
          .getAddress());
      // Same decoding as maxRecords, read from the "maxBindingsPerRecord" address.
      if (maxBindingsPerRecordInt.isPresent()) {
        if (maxBindingsPerRecordInt.get() == -1) {
          builder.setMaxBindingsPerRecord(PbOptional.empty());
        } else {
          final PbOptional<PbIntUnsigned> maxBindingsPerRecord = PbIntUnsigned.fromInt(maxBindingsPerRecordInt);
          if (maxBindingsPerRecord.isPresent()) {
            builder.setMaxBindingsPerRecord(maxBindingsPerRecord);
          }
        }
      }
      final PbOptional<CsObjectRecordName> sipStackName = CsObjectRecordName.fromString(store
          .getValue(Values.SIP_STACK_NAME.getAddress()));
      if (sipStackName.isPresent()) {
        builder.setSipStackName(sipStackName);
      }
      final PbOptional<PbStore> serverAuthenticationPolicyStore = store
          .getStore(Stores.SERVER_AUTHENTICATION_POLICY.getAddress());
      // Unlike telsipMapAddress, no unknown nested entries of the policy are put back into
      // unknownOptions here.
      if (serverAuthenticationPolicyStore.isPresent()) {
        builder.setServerAuthenticationPolicy(SipDialogsServerAuthenticationPolicy
            .restore(serverAuthenticationPolicyStore.get()));
      }
      // fromInt receives the optional int directly; an empty result, from a missing or rejected
      // value, leaves the field at default.
      final PbOptional<SipsnDeltaSecondsNot0> minExpires = SipsnDeltaSecondsNot0.fromInt(store
          .getValueInt(Values.MIN_EXPIRES.getAddress()));
      if (minExpires.isPresent()) {
        builder.setMinExpires(minExpires.get());
      }
      final PbOptional<SipsnDeltaSecondsNot0> maxExpires = SipsnDeltaSecondsNot0.fromInt(store
          .getValueInt(Values.MAX_EXPIRES.getAddress()));
      if (maxExpires.isPresent()) {
        builder.setMaxExpires(maxExpires.get());
      }
      final PbOptional<SipsnDeltaSecondsNot0> implicitExpires = SipsnDeltaSecondsNot0.fromInt(store
          .getValueInt(Values.IMPLICIT_EXPIRES.getAddress()));
      if (implicitExpires.isPresent()) {
        builder.setImplicitExpires(implicitExpires.get());
      }
      // parseDefaultable returns a defaultable directly, and only a non-default result is set, so
      // an absent or unparsable value keeps the builder default.
      final PbDefaultable<PbFlagSet<SipregUserAgentFlag>> userAgentFlags = PbFlagSet
          .parseDefaultable(store.getValue(Values.USER_AGENT_FLAGS.getAddress()),
              SipregUserAgentFlag.values(), SipregUserAgentFlag.class);
      if (!userAgentFlags.isDefault()) {
        builder.setUserAgentFlags(userAgentFlags);
      }
      final PbOptional<SipregOptionUserAgent> userAgent = SipregOptionUserAgent.fromString(store
          .getValue(Values.USER_AGENT.getAddress()));
      if (userAgent.isPresent()) {
        builder.setUserAgent(userAgent);
      }
      // Set last so that the stripped copy also contains the telsipMapAddress unknown entries
      // added above.
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }

    private PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;
    private PbOptional<CsObjectRecordName> xzwoSipregStackName;
    private PbOptional<CsObjectRecordName> upCsConditionName;
    private PbDefaultable<Boolean> maintenanceAllowRegister;
    private PbDefaultable<Boolean> maintainFlows;
    private TelephonyViaSipMapAddress telsipMapAddress;
    private PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords;
    private PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord;
    private PbOptional<CsObjectRecordName> sipStackName;
    private PbOptional<SipDialogsServerAuthenticationPolicy> serverAuthenticationPolicy;
    private PbDefaultable<SipsnDeltaSecondsNot0> minExpires;
    private PbDefaultable<SipsnDeltaSecondsNot0> maxExpires;
    private PbDefaultable<SipsnDeltaSecondsNot0> implicitExpires;
    private PbDefaultable<PbFlagSet<SipregUserAgentFlag>> userAgentFlags;
    private PbOptional<SipregOptionUserAgent> userAgent;
    private PbStore unknownOptions;

    /**
     * These starting values match what the default instance holds, so
     * Builder.newInstance().build() equals getDefaultInstance().
     */
    private Builder() {
      this.xzwoUsrDirectoryName = PbOptional.empty();
      this.xzwoSipregStackName = PbOptional.empty();
      this.upCsConditionName = PbOptional.empty();
      this.maintenanceAllowRegister = PbDefaultable.getDefault();
      this.maintainFlows = PbDefaultable.getDefault();
      this.telsipMapAddress = TelephonyViaSipMapAddress.getDefaultInstance();
      this.maxRecords = PbDefaultable.getDefault();
      this.maxBindingsPerRecord = PbDefaultable.getDefault();
      this.sipStackName = PbOptional.empty();
      this.serverAuthenticationPolicy = PbOptional.empty();
      this.minExpires = PbDefaultable.getDefault();
      this.maxExpires = PbDefaultable.getDefault();
      this.implicitExpires = PbDefaultable.getDefault();
      this.userAgentFlags = PbDefaultable.getDefault();
      this.userAgent = PbOptional.empty();
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    /**
     * Shares the source's field references rather than copying the objects they refer to.
     */
    private Builder(SipRegistrarOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.xzwoUsrDirectoryName = source.xzwoUsrDirectoryName;
      this.xzwoSipregStackName = source.xzwoSipregStackName;
      this.upCsConditionName = source.upCsConditionName;
      this.maintenanceAllowRegister = source.maintenanceAllowRegister;
      this.maintainFlows = source.maintainFlows;
      this.telsipMapAddress = source.telsipMapAddress;
      this.maxRecords = source.maxRecords;
      this.maxBindingsPerRecord = source.maxBindingsPerRecord;
      this.sipStackName = source.sipStackName;
      this.serverAuthenticationPolicy = source.serverAuthenticationPolicy;
      this.minExpires = source.minExpires;
      this.maxExpires = source.maxExpires;
      this.implicitExpires = source.implicitExpires;
      this.userAgentFlags = source.userAgentFlags;
      this.userAgent = source.userAgent;
      this.unknownOptions = source.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
      return this.xzwoUsrDirectoryName;
    }

    public Builder setXzwoUsrDirectoryName(PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
      PbArguments.checkNotNull(xzwoUsrDirectoryName, "xzwoUsrDirectoryName");
      this.xzwoUsrDirectoryName = xzwoUsrDirectoryName;
      return this;
    }

    public Builder setXzwoUsrDirectoryName(CsObjectRecordName xzwoUsrDirectoryName) {
      return setXzwoUsrDirectoryName(PbOptional.of(xzwoUsrDirectoryName));
    }

    /**
     * Goes through CsObjectRecordName.newInstance, so any check on the text happens there before
     * the value is wrapped in PbOptional.of.
     */
    public Builder setXzwoUsrDirectoryName(String xzwoUsrDirectoryName) {
      return setXzwoUsrDirectoryName(CsObjectRecordName.newInstance(xzwoUsrDirectoryName));
    }

    public PbOptional<CsObjectRecordName> getXzwoSipregStackName() {
      return this.xzwoSipregStackName;
    }

    public Builder setXzwoSipregStackName(PbOptional<CsObjectRecordName> xzwoSipregStackName) {
      PbArguments.checkNotNull(xzwoSipregStackName, "xzwoSipregStackName");
      this.xzwoSipregStackName = xzwoSipregStackName;
      return this;
    }

    public Builder setXzwoSipregStackName(CsObjectRecordName xzwoSipregStackName) {
      return setXzwoSipregStackName(PbOptional.of(xzwoSipregStackName));
    }

    /**
     * Same chain as the other name setters: String to CsObjectRecordName to PbOptional.
     */
    public Builder setXzwoSipregStackName(String xzwoSipregStackName) {
      return setXzwoSipregStackName(CsObjectRecordName.newInstance(xzwoSipregStackName));
    }

    public PbOptional<CsObjectRecordName> getUpCsConditionName() {
      return this.upCsConditionName;
    }

    public Builder setUpCsConditionName(PbOptional<CsObjectRecordName> upCsConditionName) {
      PbArguments.checkNotNull(upCsConditionName, "upCsConditionName");
      this.upCsConditionName = upCsConditionName;
      return this;
    }

    public Builder setUpCsConditionName(CsObjectRecordName upCsConditionName) {
      return setUpCsConditionName(PbOptional.of(upCsConditionName));
    }

    /**
     * Same chain as the other name setters: String to CsObjectRecordName to PbOptional.
     */
    public Builder setUpCsConditionName(String upCsConditionName) {
      return setUpCsConditionName(CsObjectRecordName.newInstance(upCsConditionName));
    }

    public PbDefaultable<Boolean> getMaintenanceAllowRegister() {
      return this.maintenanceAllowRegister;
    }

    public Builder setMaintenanceAllowRegister(PbDefaultable<Boolean> maintenanceAllowRegister) {
      PbArguments.checkNotNull(maintenanceAllowRegister, "maintenanceAllowRegister");
      this.maintenanceAllowRegister = maintenanceAllowRegister;
      return this;
    }

    /**
     * Wraps the value with PbDefaultable.of, marking it as set, so store writes it even when
     * isIncludeDefaults is false.
     */
    public Builder setMaintenanceAllowRegister(Boolean maintenanceAllowRegister) {
      return setMaintenanceAllowRegister(PbDefaultable.of(maintenanceAllowRegister));
    }

    /**
     * Boxes through Boolean.valueOf and reuses the Boolean overload.
     */
    public Builder setMaintenanceAllowRegister(boolean maintenanceAllowRegister) {
      return setMaintenanceAllowRegister(Boolean.valueOf(maintenanceAllowRegister));
    }

    public PbDefaultable<Boolean> getMaintainFlows() {
      return this.maintainFlows;
    }

    public Builder setMaintainFlows(PbDefaultable<Boolean> maintainFlows) {
      PbArguments.checkNotNull(maintainFlows, "maintainFlows");
      this.maintainFlows = maintainFlows;
      return this;
    }

    public Builder setMaintainFlows(Boolean maintainFlows) {
      return setMaintainFlows(PbDefaultable.of(maintainFlows));
    }

    /**
     * Boxes through Boolean.valueOf and reuses the Boolean overload.
     */
    public Builder setMaintainFlows(boolean maintainFlows) {
      return setMaintainFlows(Boolean.valueOf(maintainFlows));
    }

    public TelephonyViaSipMapAddress getTelsipMapAddress() {
      return this.telsipMapAddress;
    }

    public Builder setTelsipMapAddress(TelephonyViaSipMapAddress telsipMapAddress) {
      PbArguments.checkNotNull(telsipMapAddress, "telsipMapAddress");
      this.telsipMapAddress = telsipMapAddress;
      return this;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxRecords() {
      return this.maxRecords;
    }

    public Builder setMaxRecords(PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords) {
      PbArguments.checkNotNull(maxRecords, "maxRecords");
      this.maxRecords = maxRecords;
      return this;
    }

    /**
     * Passing PbOptional.empty() marks the limit as set but absent, which store writes as -1; this
     * differs from leaving the field at default.
     */
    public Builder setMaxRecords(PbOptional<PbIntUnsigned> maxRecords) {
      return setMaxRecords(PbDefaultable.of(maxRecords));
    }

    public Builder setMaxRecords(PbIntUnsigned maxRecords) {
      return setMaxRecords(PbOptional.of(maxRecords));
    }

    /**
     * Converts through PbIntUnsigned.valueOf, so any range check on the int happens there.
     */
    public Builder setMaxRecords(int maxRecords) {
      return setMaxRecords(PbIntUnsigned.valueOf(maxRecords));
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxBindingsPerRecord() {
      return this.maxBindingsPerRecord;
    }

    public Builder setMaxBindingsPerRecord(PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord) {
      PbArguments.checkNotNull(maxBindingsPerRecord, "maxBindingsPerRecord");
      this.maxBindingsPerRecord = maxBindingsPerRecord;
      return this;
    }

    /**
     * Passing PbOptional.empty() sets an explicitly absent limit, stored as -1.
     */
    public Builder setMaxBindingsPerRecord(PbOptional<PbIntUnsigned> maxBindingsPerRecord) {
      return setMaxBindingsPerRecord(PbDefaultable.of(maxBindingsPerRecord));
    }

    public Builder setMaxBindingsPerRecord(PbIntUnsigned maxBindingsPerRecord) {
      return setMaxBindingsPerRecord(PbOptional.of(maxBindingsPerRecord));
    }

    /**
     * Converts through PbIntUnsigned.valueOf, so any range check on the int happens there.
     */
    public Builder setMaxBindingsPerRecord(int maxBindingsPerRecord) {
      return setMaxBindingsPerRecord(PbIntUnsigned.valueOf(maxBindingsPerRecord));
    }

    public PbOptional<CsObjectRecordName> getSipStackName() {
      return this.sipStackName;
    }

    public Builder setSipStackName(PbOptional<CsObjectRecordName> sipStackName) {
      PbArguments.checkNotNull(sipStackName, "sipStackName");
      this.sipStackName = sipStackName;
      return this;
    }

    public Builder setSipStackName(CsObjectRecordName sipStackName) {
      return setSipStackName(PbOptional.of(sipStackName));
    }

    public Builder setSipStackName(String sipStackName) {
      return setSipStackName(CsObjectRecordName.newInstance(sipStackName));
    }

    public PbOptional<SipDialogsServerAuthenticationPolicy> getServerAuthenticationPolicy() {
      return this.serverAuthenticationPolicy;
    }

    public Builder setServerAuthenticationPolicy(
        PbOptional<SipDialogsServerAuthenticationPolicy> serverAuthenticationPolicy) {
      PbArguments.checkNotNull(serverAuthenticationPolicy, "serverAuthenticationPolicy");
      this.serverAuthenticationPolicy = serverAuthenticationPolicy;
      return this;
    }

    /**
     * Wraps the policy in PbOptional.of; to clear it, pass PbOptional.empty() to the other
     * overload.
     */
    public Builder setServerAuthenticationPolicy(
        SipDialogsServerAuthenticationPolicy serverAuthenticationPolicy) {
      return setServerAuthenticationPolicy(PbOptional.of(serverAuthenticationPolicy));
    }

    public PbDefaultable<SipsnDeltaSecondsNot0> getMinExpires() {
      return this.minExpires;
    }

    public Builder setMinExpires(PbDefaultable<SipsnDeltaSecondsNot0> minExpires) {
      PbArguments.checkNotNull(minExpires, "minExpires");
      this.minExpires = minExpires;
      return this;
    }

    public Builder setMinExpires(SipsnDeltaSecondsNot0 minExpires) {
      return setMinExpires(PbDefaultable.of(minExpires));
    }

    /**
     * Converts through SipsnDeltaSecondsNot0.valueOf, so any check on the int happens there.
     */
    public Builder setMinExpires(int minExpires) {
      return setMinExpires(SipsnDeltaSecondsNot0.valueOf(minExpires));
    }

    public PbDefaultable<SipsnDeltaSecondsNot0> getMaxExpires() {
      return this.maxExpires;
    }

    public Builder setMaxExpires(PbDefaultable<SipsnDeltaSecondsNot0> maxExpires) {
      PbArguments.checkNotNull(maxExpires, "maxExpires");
      this.maxExpires = maxExpires;
      return this;
    }

    public Builder setMaxExpires(SipsnDeltaSecondsNot0 maxExpires) {
      return setMaxExpires(PbDefaultable.of(maxExpires));
    }

    /**
     * Converts through SipsnDeltaSecondsNot0.valueOf, so any check on the int happens there.
     */
    public Builder setMaxExpires(int maxExpires) {
      return setMaxExpires(SipsnDeltaSecondsNot0.valueOf(maxExpires));
    }

    public PbDefaultable<SipsnDeltaSecondsNot0> getImplicitExpires() {
      return this.implicitExpires;
    }

    public Builder setImplicitExpires(PbDefaultable<SipsnDeltaSecondsNot0> implicitExpires) {
      PbArguments.checkNotNull(implicitExpires, "implicitExpires");
      this.implicitExpires = implicitExpires;
      return this;
    }

    public Builder setImplicitExpires(SipsnDeltaSecondsNot0 implicitExpires) {
      return setImplicitExpires(PbDefaultable.of(implicitExpires));
    }

    /**
     * Converts through SipsnDeltaSecondsNot0.valueOf, so any check on the int happens there.
     */
    public Builder setImplicitExpires(int implicitExpires) {
      return setImplicitExpires(SipsnDeltaSecondsNot0.valueOf(implicitExpires));
    }

    public PbDefaultable<PbFlagSet<SipregUserAgentFlag>> getUserAgentFlags() {
      return this.userAgentFlags;
    }

    public Builder setUserAgentFlags(PbDefaultable<PbFlagSet<SipregUserAgentFlag>> userAgentFlags) {
      PbArguments.checkNotNull(userAgentFlags, "userAgentFlags");
      this.userAgentFlags = userAgentFlags;
      return this;
    }

    public Builder setUserAgentFlags(PbFlagSet<SipregUserAgentFlag> userAgentFlags) {
      return setUserAgentFlags(PbDefaultable.of(userAgentFlags));
    }

    /**
     * The signature requires at least one flag; the flags are combined by PbFlagSet.of and stored
     * as a set value.
     */
    public Builder setUserAgentFlags(SipregUserAgentFlag firstUserAgentFlag,
        SipregUserAgentFlag... userAgentFlags) {
      return setUserAgentFlags(PbFlagSet.of(firstUserAgentFlag, userAgentFlags));
    }

    public PbOptional<SipregOptionUserAgent> getUserAgent() {
      return this.userAgent;
    }

    public Builder setUserAgent(PbOptional<SipregOptionUserAgent> userAgent) {
      PbArguments.checkNotNull(userAgent, "userAgent");
      this.userAgent = userAgent;
      return this;
    }

    public Builder setUserAgent(SipregOptionUserAgent userAgent) {
      return setUserAgent(PbOptional.of(userAgent));
    }

    /**
     * Goes through SipregOptionUserAgent.newInstance before wrapping the result in PbOptional.of.
     */
    public Builder setUserAgent(String userAgent) {
      return setUserAgent(SipregOptionUserAgent.newInstance(userAgent));
    }

    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    /**
     * The store given here is written after all known fields by store; restore fills it with the
     * entries it did not map to fields.
     */
    public Builder setUnknownOptions(PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Each call creates a new instance, so hash caching applies only within that one instance.
     */
    public SipRegistrarOptions build() {
      return new SipRegistrarOptions(this);
    }

    /**
     * Builds a temporary instance and stores it, so the output is the same as building first and
     * then storing.
     */
    public PbStore store(PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    @Override
    public int hashCode() {
      // Builds on every call, so the result follows the builder's current contents and changes
      // after any setter call that changes a field.
      return build().hashCode();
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
      // Compares the built values, so two builders with equal contents are equal, while a Builder
      // never equals a SipRegistrarOptions.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // Builds and renders the current contents the same way SipRegistrarOptions.toString does.
      return build().toString();
    }
  }
}
