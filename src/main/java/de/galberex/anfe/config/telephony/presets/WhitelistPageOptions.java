/*
 * Holds an immutable bundle of whitelist page settings: six plain activated flags, a visible set,
 * an enabled flag and an activated-for set of SIP interconnection types per feature group, an RTP
 * flag and an entry list. Instances come only from the nested Builder, filled by its setters,
 * copied from an existing instance through copyOf or newBuilder, or read key by key from a PbStore
 * over the Builder constructor defaults. store() writes every field under the addresses held by
 * the private Values and Stores enums, and Builder.restore reads the same addresses back. equals
 * and hashCode cover all twenty-five fields, and the Builder's equals, hashCode and toString
 * delegate to a freshly built instance.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.filter.InFilterEntryList;

import java.util.EnumSet;

/**
 * Final, so no subclass can add state that equals and hashCode would ignore. The constructor is
 * private, so every instance, including DEFAULT_INSTANCE, is created by passing a Builder to it.
 */
public final class WhitelistPageOptions {
  
  /**
   * Built eagerly from a fresh Builder, so it holds exactly the Builder constructor defaults. It
   * is shared, which is only sound because every field is immutable.
   */
  private static final WhitelistPageOptions DEFAULT_INSTANCE = new WhitelistPageOptions(Builder.newInstance());
  
  /**
   * Returns the default {@link WhitelistPageOptions} instance, which is shared over all callers
   * of this method.
   *
   * @return The default {@link WhitelistPageOptions} instance.
   */
  public static WhitelistPageOptions getDefaultInstance() {
    // The same object goes to every caller. It equals Builder.newInstance().build() and restore()
    // of an empty store without being identical to them. To change a value, call newBuilder() on
    // it, which copies its values into a fresh Builder and leaves the shared instance untouched.
    return DEFAULT_INSTANCE;
  }
  
  /**
   * Restores a set of whitelist page options from a given {@link Store}.
   *
   * @param store The store.
   *
   * @return The whitelist page options.
   */
  public static WhitelistPageOptions restore(PbStore store) {
    // Keys missing from the store take the Builder defaults, so restoring an empty store gives
    // options equal to the default instance.
    return Builder.restore(store)
        .build();
  }
  
  /**
   * Visibility set of the base whitelist. The Builder default holds every SipInterconnectionType
   * constant. Unlike the activated-for set, toNodeWizardOptions never reads it, so the derived
   * options get the default set back instead of this one.
   */
  private final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;
  /**
   * This flag and the five feature flags after it are plain booleans that default to false. In the
   * result of toNodeWizardOptions they are the values computed from a type; the other booleans
   * default to true.
   */
  private final boolean activated;
  private final boolean proxyActivated;
  private final boolean remoteSipDomainActivated;
  private final boolean sipRegistrarActivated;
  private final boolean remoteStationActivated;
  private final boolean ownSubnetActivated;
  /**
   * Each feature group below repeats the same triple: a visible set, an enabled flag and an
   * activated-for set. The activated-for sets are the ones toNodeWizardOptions tests for
   * membership to produce the matching boolean activated flags of its result.
   */
  private final ImmutableSet<SipInterconnectionType> activatedForSipInterconnections;
  private final boolean allowOnlyNegotiatedPeersForRtp;
  /**
   * Persisted as a nested sub-store rather than a flat value. It is compared and hashed through
   * InFilterEntryList's own equals and hashCode. The reference is shared, not copied, with the
   * builder that produced this instance.
   */
  private final InFilterEntryList entries;
  private final ImmutableSet<SipInterconnectionType> proxyVisibleForSipInterconnections;
  private final boolean proxyEnabled;
  private final ImmutableSet<SipInterconnectionType> proxyActivatedForSipInterconnections;
  private final ImmutableSet<SipInterconnectionType> remoteSipDomainVisibleForSipInterconnections;
  private final boolean remoteSipDomainEnabled;
  private final ImmutableSet<SipInterconnectionType> remoteSipDomainActivatedForSipInterconnections;
  private final ImmutableSet<SipInterconnectionType> sipRegistrarVisibleForSipInterconnections;
  private final boolean sipRegistrarEnabled;
  private final ImmutableSet<SipInterconnectionType> sipRegistrarActivatedForSipInterconnections;
  private final ImmutableSet<SipInterconnectionType> remoteStationVisibleForSipInterconnections;
  private final boolean remoteStationEnabled;
  private final ImmutableSet<SipInterconnectionType> remoteStationActivatedForSipInterconnections;
  private final ImmutableSet<SipInterconnectionType> ownSubnetVisibleForSipInterconnections;
  private final boolean ownSubnetEnabled;
  private final ImmutableSet<SipInterconnectionType> ownSubnetActivatedForSipInterconnections;
  
  /**
   * Holds the cached result of hashCode. It is the only non-final field, and store and equals do
   * not treat it as data. An int write cannot be torn, so a racing reader sees either 0 or a
   * complete hash. SipInterconnectionType hashes are Enum identity hashes, so this value can
   * differ from one JVM run to the next and must not be persisted.
   */
  private int hash;
  
  /**
   * Fields are copied by reference. This is enough for immutability only because the sets are
   * ImmutableSet and the builder is not kept.
   */
  private WhitelistPageOptions(Builder builder) {
    // Only Builder.build() and the DEFAULT_INSTANCE initializer call this constructor, and both
    // pass a non-null Builder.
    PbArguments.checkNotNull(builder, "builder");
    
    // The builder is read only once, here. Setters called on the same builder later do not reach
    // this instance, so one builder can produce several different instances one after another.
    visibleForSipInterconnections = builder.visibleForSipInterconnections;
    activated = builder.activated;
    proxyActivated = builder.proxyActivated;
    remoteSipDomainActivated = builder.remoteSipDomainActivated;
    sipRegistrarActivated = builder.sipRegistrarActivated;
    remoteStationActivated = builder.remoteStationActivated;
    ownSubnetActivated = builder.ownSubnetActivated;
    activatedForSipInterconnections = builder.activatedForSipInterconnections;
    allowOnlyNegotiatedPeersForRtp = builder.allowOnlyNegotiatedPeersForRtp;
    // The entry list is taken by reference, so this instance, its builder and every other instance
    // built from that builder hold the same list object.
    entries = builder.entries;
    proxyVisibleForSipInterconnections = builder.proxyVisibleForSipInterconnections;
    proxyEnabled = builder.proxyEnabled;
    proxyActivatedForSipInterconnections = builder.proxyActivatedForSipInterconnections;
    remoteSipDomainVisibleForSipInterconnections = builder.remoteSipDomainVisibleForSipInterconnections;
    remoteSipDomainEnabled = builder.remoteSipDomainEnabled;
    remoteSipDomainActivatedForSipInterconnections = builder.remoteSipDomainActivatedForSipInterconnections;
    sipRegistrarVisibleForSipInterconnections = builder.sipRegistrarVisibleForSipInterconnections;
    sipRegistrarEnabled = builder.sipRegistrarEnabled;
    sipRegistrarActivatedForSipInterconnections = builder.sipRegistrarActivatedForSipInterconnections;
    remoteStationVisibleForSipInterconnections = builder.remoteStationVisibleForSipInterconnections;
    remoteStationEnabled = builder.remoteStationEnabled;
    remoteStationActivatedForSipInterconnections = builder.remoteStationActivatedForSipInterconnections;
    ownSubnetVisibleForSipInterconnections = builder.ownSubnetVisibleForSipInterconnections;
    ownSubnetEnabled = builder.ownSubnetEnabled;
    ownSubnetActivatedForSipInterconnections = builder.ownSubnetActivatedForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
    // Returns the stored ImmutableSet itself without a defensive copy, because callers cannot
    // modify it.
    return visibleForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getActivatedForSipInterconnections() {
    // For a given type, membership in this set becomes the activated flag in the result of
    // toNodeWizardOptions. With the default {REGISTRAR, REGISTRATION, TRUNK}, each of those three
    // types yields true.
    return activatedForSipInterconnections;
  }
  
  /**
   * Flag to indicate if RTP packets are only allowed for negotiated remote peers.
   *
   * @see Builder#setAllowOnlyNegotiatedPeersForRtp(boolean)
   */
  public boolean isAllowOnlyNegotiatedPeersForRtp() {
    // Defaults to true. store() writes it even at that default, so a stored false survives a round
    // trip through restore().
    return allowOnlyNegotiatedPeersForRtp;
  }
  
  /**
   * Entries in the white list.
   *
   * @see Builder#setEntries(InFilterEntryList)
   */
  public InFilterEntryList getEntries() {
    // Returns the same list that store() nests under the entries address and that
    // toNodeWizardOptions passes on unchanged.
    return entries;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getProxyVisibleForSipInterconnections() {
    // The default is {REGISTRATION, TRUNK}. The set is written to the store, but
    // toNodeWizardOptions does not carry it over.
    return proxyVisibleForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public boolean isProxyEnabled() {
    // Persisted under the proxyEnabled key. toNodeWizardOptions does not copy it, so its result
    // always has the Builder default of true here, even when this instance holds false.
    return proxyEnabled;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getProxyActivatedForSipInterconnections() {
    // The default is {REGISTRATION, TRUNK}. For type TRUNK, toNodeWizardOptions therefore sets
    // proxyActivated to true; for REGISTRAR it sets false.
    return proxyActivatedForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getRemoteSipDomainVisibleForSipInterconnections() {
    // The default is built as {TRUNK, REGISTRATION}. Set equality ignores the order in which
    // elements were passed, so it equals a set built as {REGISTRATION, TRUNK}.
    return remoteSipDomainVisibleForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public boolean isRemoteSipDomainEnabled() {
    return remoteSipDomainEnabled;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getRemoteSipDomainActivatedForSipInterconnections() {
    // The default matches the visible set, {TRUNK, REGISTRATION}. Types TRUNK and REGISTRATION
    // yield remoteSipDomainActivated true in toNodeWizardOptions.
    return remoteSipDomainActivatedForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getSipRegistrarVisibleForSipInterconnections() {
    // The default holds only REGISTRATION.
    return sipRegistrarVisibleForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public boolean isSipRegistrarEnabled() {
    return sipRegistrarEnabled;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getSipRegistrarActivatedForSipInterconnections() {
    // The default is {REGISTRATION}. With defaults, REGISTRATION is the only type for which
    // toNodeWizardOptions sets sipRegistrarActivated to true.
    return sipRegistrarActivatedForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getRemoteStationVisibleForSipInterconnections() {
    // The default is the empty set. store() still writes it, so an empty set restores as empty
    // rather than falling back to a default.
    return remoteStationVisibleForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public boolean isRemoteStationEnabled() {
    return remoteStationEnabled;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getRemoteStationActivatedForSipInterconnections() {
    // The default is empty, so with defaults toNodeWizardOptions sets remoteStationActivated to
    // false for every type, even though remoteStationEnabled defaults to true.
    return remoteStationActivatedForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getOwnSubnetVisibleForSipInterconnections() {
    // The default is {REGISTRAR}. It is the only feature group whose default visible set holds
    // REGISTRAR.
    return ownSubnetVisibleForSipInterconnections;
  }
  
  @SuppressWarnings("javadoc")
  public boolean isOwnSubnetEnabled() {
    return ownSubnetEnabled;
  }
  
  @SuppressWarnings("javadoc")
  public ImmutableSet<SipInterconnectionType> getOwnSubnetActivatedForSipInterconnections() {
    // The default is empty, so with defaults ownSubnetActivated in the derived options is false
    // for every type, including REGISTRAR, for which the group is visible.
    return ownSubnetActivatedForSipInterconnections;
  }
  
  public boolean isActivated() {
    // Defaults to false and does not depend on any interconnection type. In the result of
    // toNodeWizardOptions it is replaced by a membership test on activatedForSipInterconnections.
    return this.activated;
  }

  public boolean isProxyActivated() {
    // Stored as a flag of its own, with no link to proxyActivatedForSipInterconnections, so the
    // two can disagree on one instance.
    return this.proxyActivated;
  }

  public boolean isRemoteSipDomainActivated() {
    return this.remoteSipDomainActivated;
  }

  public boolean isSipRegistrarActivated() {
    return this.sipRegistrarActivated;
  }

  public boolean isRemoteStationActivated() {
    return this.remoteStationActivated;
  }

  public boolean isOwnSubnetActivated() {
    // The last of the six plain activated flags. Like the others, it is persisted under its own
    // key and is compared before any set in equals.
    return this.ownSubnetActivated;
  }

  /**
   * Returns a string store representation of these whitelist page options.
   *
   * @return The store representation of these whitelist page options.
   */
  public PbStore store() {
    // Every field is written under its own key, including the default values, so a store round
    // trip through restore() reproduces an equal instance as long as the enum ids round trip
    // through IdEnumSets.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Each write here pairs with a read in Builder.restore under the same Values constant. A field
    // written but not read there would quietly revert to its Builder default on restore.
    storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), this.activated);
    storeBuilder.setValueBool(Values.PROXY_ACTIVATED.getAddress(), this.proxyActivated);
    storeBuilder.setValueBool(Values.REMOTE_SIP_DOMAIN_ACTIVATED.getAddress(), this.remoteSipDomainActivated);
    storeBuilder.setValueBool(Values.SIP_REGISTRAR_ACTIVATED.getAddress(), this.sipRegistrarActivated);
    storeBuilder.setValueBool(Values.REMOTE_STATION_ACTIVATED.getAddress(), this.remoteStationActivated);
    storeBuilder.setValueBool(Values.OWN_SUBNET_ACTIVATED.getAddress(), this.ownSubnetActivated);
    // Enum sets become text through PbIdEnumSets.toString and come back through
    // PbIdEnumSets.parseEnums, so both sides must agree on that text form. Empty sets such as the
    // remoteStation defaults are still written.
    storeBuilder.setValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(visibleForSipInterconnections));
    storeBuilder.setValue(Values.ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(activatedForSipInterconnections));
    // The RTP flag is written with setValueBool like the activated flags, so restore reads it with
    // getValueBool.
    storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress(),
        allowOnlyNegotiatedPeersForRtp);
    // Entries are nested as a sub-store under their own address, not as a flat value; restore()
    // reads them back through getStore().
    storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());
    // The feature groups follow in a fixed pattern of visible set, enabled flag and activated-for
    // set. Every key is written unconditionally, whatever its value.
    storeBuilder.setValue(Values.PROXY_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(proxyVisibleForSipInterconnections));
    storeBuilder.setValueBool(Values.PROXY_ENABLED.getAddress(), proxyEnabled);
    storeBuilder.setValue(Values.PROXY_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(proxyActivatedForSipInterconnections));
    storeBuilder.setValue(Values.REMOTE_SIP_DOMAIN_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(remoteSipDomainVisibleForSipInterconnections));
    storeBuilder.setValueBool(Values.REMOTE_SIP_DOMAIN_ENABLED.getAddress(), remoteSipDomainEnabled);
    storeBuilder.setValue(Values.REMOTE_SIP_DOMAIN_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(remoteSipDomainActivatedForSipInterconnections));
    storeBuilder.setValue(Values.SIP_REGISTRAR_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(sipRegistrarVisibleForSipInterconnections));
    storeBuilder.setValueBool(Values.SIP_REGISTRAR_ENABLED.getAddress(), sipRegistrarEnabled);
    storeBuilder.setValue(Values.SIP_REGISTRAR_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(sipRegistrarActivatedForSipInterconnections));
    storeBuilder.setValue(Values.REMOTE_STATION_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(remoteStationVisibleForSipInterconnections));
    storeBuilder.setValueBool(Values.REMOTE_STATION_ENABLED.getAddress(), remoteStationEnabled);
    storeBuilder.setValue(Values.REMOTE_STATION_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(remoteStationActivatedForSipInterconnections));
    storeBuilder.setValue(Values.OWN_SUBNET_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(ownSubnetVisibleForSipInterconnections));
    storeBuilder.setValueBool(Values.OWN_SUBNET_ENABLED.getAddress(), ownSubnetEnabled);
    storeBuilder.setValue(Values.OWN_SUBNET_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(ownSubnetActivatedForSipInterconnections));
    // A new store is built on every call, and toString() and the Builder's store() also pass
    // through here.
    return storeBuilder.build();
  }
  
  /**
   * Converts these whitelist page options to a node wizard whitelist page options instance.
   *
   * @param type The SIP interconnection type.
   *
   * @return The created node wizard whitelist page options instance
   */
  public de.galberex.anfe.config.telephony.presets.WhitelistPageOptions toNodeWizardOptions(PbOptional<SipInterconnectionType> type) {
    // Since the package matches, the return type is this same class. Fields not set here keep the
    // Builder defaults. An absent type is accepted, but the Optional itself must not be null.
    // Worked example with default sets and type TRUNK: activated true, proxyActivated true,
    // remoteSipDomainActivated true, sipRegistrarActivated false, remoteStationActivated false,
    // ownSubnetActivated false.
    PbArguments.checkNotNull(type, "type");
    // When type is absent, every "activated" flag of the wizard options is false while RTP and
    // entries are still copied. The "visible" sets and the enabled flags are not carried over at
    // all.
    return de.galberex.anfe.config.telephony.presets.WhitelistPageOptions.Builder.newInstance()
        .setActivated(type.isPresent() && activatedForSipInterconnections.contains(type.get()))
        .setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp)
        .setEntries(entries)
        .setProxyActivated(type.isPresent() && proxyActivatedForSipInterconnections.contains(type.get()))
        .setRemoteSipDomainActivated(type.isPresent() && remoteSipDomainActivatedForSipInterconnections.contains(type.get()))
        .setSipRegistrarActivated(type.isPresent() && sipRegistrarActivatedForSipInterconnections.contains(type.get()))
        .setRemoteStationActivated(type.isPresent() && remoteStationActivatedForSipInterconnections.contains(type.get()))
        .setOwnSubnetActivated(type.isPresent() && ownSubnetActivatedForSipInterconnections.contains(type.get()))
        .build();
  }
  
  /**
   * Prepares a new {@link Builder} instance with values based on these whitelist page options.
   *
   * @return The created {@link Builder} instance.
   */
  public Builder newBuilder() {
    // The copy starts from this instance's values, not from the defaults.
    return Builder.copyOf(this);
  }
  
  /**
   * Folds all twenty-five fields with multiplier 31, starting from 1. The six plain flags add 1231
   * for true and 1237 for false, the values Boolean.hashCode uses. With the first two flags false,
   * the running value goes 1 to 31*1+1237 = 1268, then to 31*1268+1237 = 40545.
   */
  @Override
  public int hashCode() {
    // The hash is cached in a non-volatile field without locking. This works because every input
    // is final and immutable: racing threads compute the same value and the last write wins. If
    // the real hash is 0 it is recomputed on each call, which costs time but never gives a wrong
    // result.
    int result = hash;
    // A cache value of 0 means "not yet computed", so a new field added to this class must also be
    // added here and in equals, or equal-looking instances could hash differently.
    if(result == 0) {
      // int multiplication can overflow and wrap around. Java defines that wrap, so equal field
      // values still give equal results within one run.
      int prime = 31;
      result = 1;
      result = prime * result + (this.activated ? 1231 : 1237);
      result = prime * result + (this.proxyActivated ? 1231 : 1237);
      result = prime * result + (this.remoteSipDomainActivated ? 1231 : 1237);
      result = prime * result + (this.sipRegistrarActivated ? 1231 : 1237);
      result = prime * result + (this.remoteStationActivated ? 1231 : 1237);
      result = prime * result + (this.ownSubnetActivated ? 1231 : 1237);
      // ImmutableSet hashes follow the Set contract of summing element hashes, so an empty set
      // contributes 0. Element hashes are Enum identity hashes.
      result = prime * result + visibleForSipInterconnections.hashCode();
      result = prime * result + activatedForSipInterconnections.hashCode();
      // The remaining booleans go through Booleans.hashCode instead of the 1231/1237 literals, so
      // the same boolean field contributes in two styles across the fold.
      result = prime * result + Booleans.hashCode(allowOnlyNegotiatedPeersForRtp);
      // Delegates to InFilterEntryList.hashCode, which must agree with its equals for the
      // cached-hash shortcut in equals to give correct answers.
      result = prime * result + entries.hashCode();
      result = prime * result + proxyVisibleForSipInterconnections.hashCode();
      result = prime * result + Booleans.hashCode(proxyEnabled);
      result = prime * result + proxyActivatedForSipInterconnections.hashCode();
      result = prime * result + remoteSipDomainVisibleForSipInterconnections.hashCode();
      result = prime * result + Booleans.hashCode(remoteSipDomainEnabled);
      result = prime * result + remoteSipDomainActivatedForSipInterconnections.hashCode();
      result = prime * result + sipRegistrarVisibleForSipInterconnections.hashCode();
      result = prime * result + Booleans.hashCode(sipRegistrarEnabled);
      result = prime * result + sipRegistrarActivatedForSipInterconnections.hashCode();
      result = prime * result + remoteStationVisibleForSipInterconnections.hashCode();
      result = prime * result + Booleans.hashCode(remoteStationEnabled);
      result = prime * result + remoteStationActivatedForSipInterconnections.hashCode();
      result = prime * result + ownSubnetVisibleForSipInterconnections.hashCode();
      result = prime * result + Booleans.hashCode(ownSubnetEnabled);
      result = prime * result + ownSubnetActivatedForSipInterconnections.hashCode();
      // Stored only after the full fold, from a local variable, so no thread can observe a partly
      // computed hash, only 0 or the final value.
      hash = result;
    }
    // Returns the local value rather than rereading the field, so a concurrent write by another
    // thread cannot change what this call returns.
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    // Identity shortcut, which also covers comparing DEFAULT_INSTANCE with itself.
    if(this == obj) {
      return true;
    }
    // Only this class is compared; because it is final, the instanceof check is symmetric.
    if(!(obj instanceof WhitelistPageOptions)) {
      return false;
    }
    WhitelistPageOptions other = (WhitelistPageOptions) obj;
    // The six plain booleans are compared first as the cheapest checks. Any difference returns
    // false before sets, entries or the cached hash are touched.
    if (this.activated != other.activated) {
      return false;
    }
    if (this.proxyActivated != other.proxyActivated) {
      return false;
    }
    if (this.remoteSipDomainActivated != other.remoteSipDomainActivated) {
      return false;
    }
    if (this.sipRegistrarActivated != other.sipRegistrarActivated) {
      return false;
    }
    if (this.remoteStationActivated != other.remoteStationActivated) {
      return false;
    }
    if (this.ownSubnetActivated != other.ownSubnetActivated) {
      return false;
    }
    // Cached hashes are compared only when both sides have already computed one; 0 means "not
    // computed yet", so an unset side must fall through to the field-by-field comparison. Two
    // equal options always share a hash, so differing non-zero hashes prove inequality without
    // touching the sets.
    if(hash != 0 && other.hash != 0) {
      if(hash != other.hash) {
        return false;
      }
    }
    // Set equality follows Set semantics, so element order and set class do not matter:
    // ImmutableSet.of() equals an empty immutableEnumSet.
    if(!visibleForSipInterconnections.equals(other.visibleForSipInterconnections)) {
      return false;
    }
    if(!activatedForSipInterconnections.equals(other.activatedForSipInterconnections)) {
      return false;
    }
    // Plain boolean comparisons, placed among the set checks in the same order as the hashCode
    // fold.
    if(allowOnlyNegotiatedPeersForRtp != other.allowOnlyNegotiatedPeersForRtp) {
      return false;
    }
    // Delegates to InFilterEntryList.equals. No null check is made, because both constructors and
    // setEntries keep entries non-null.
    if(!entries.equals(other.entries)) {
      return false;
    }
    if(!proxyVisibleForSipInterconnections.equals(other.proxyVisibleForSipInterconnections)) {
      return false;
    }
    if(proxyEnabled != other.proxyEnabled) {
      return false;
    }
    if(!proxyActivatedForSipInterconnections.equals(other.proxyActivatedForSipInterconnections)) {
      return false;
    }
    if(!remoteSipDomainVisibleForSipInterconnections.equals(other.remoteSipDomainVisibleForSipInterconnections)) {
      return false;
    }
    if(remoteSipDomainEnabled != other.remoteSipDomainEnabled) {
      return false;
    }
    if(!remoteSipDomainActivatedForSipInterconnections.equals(other.remoteSipDomainActivatedForSipInterconnections)) {
      return false;
    }
    if(!sipRegistrarVisibleForSipInterconnections.equals(other.sipRegistrarVisibleForSipInterconnections)) {
      return false;
    }
    if(sipRegistrarEnabled != other.sipRegistrarEnabled) {
      return false;
    }
    if(!sipRegistrarActivatedForSipInterconnections.equals(other.sipRegistrarActivatedForSipInterconnections)) {
      return false;
    }
    if(!remoteStationVisibleForSipInterconnections.equals(other.remoteStationVisibleForSipInterconnections)) {
      return false;
    }
    if(remoteStationEnabled != other.remoteStationEnabled) {
      return false;
    }
    if(!remoteStationActivatedForSipInterconnections.equals(other.remoteStationActivatedForSipInterconnections)) {
      return false;
    }
    if(!ownSubnetVisibleForSipInterconnections.equals(other.ownSubnetVisibleForSipInterconnections)) {
      return false;
    }
    if(ownSubnetEnabled != other.ownSubnetEnabled) {
      return false;
    }
    if(!ownSubnetActivatedForSipInterconnections.equals(other.ownSubnetActivatedForSipInterconnections)) {
      return false;
    }
    // Reached only when every one of the twenty-five fields matched.
    return true;
  }
  
  /**
   * Each call builds a full store first, so its cost grows with the size of the entry list.
   */
  @Override
  public String toString() {
    // The text form is the store form, so two instances with equal stores print alike.
    return store().toString();
  }
  
  /**
   * These names are the persisted keys. Renaming one would make restore() miss values written
   * earlier, which would then fall back to defaults.
   */
  private static enum Values implements PbStoreField {
    
    /**
     * Each constant's string becomes the key under which store() writes, and Builder.restore
     * reads, the matching field. Every field except entries has a constant here; entries lives in
     * Stores.
     */
    ACTIVATED("activated"),
    PROXY_ACTIVATED("proxyActivated"),
    REMOTE_SIP_DOMAIN_ACTIVATED("remoteSipDomainActivated"),
    SIP_REGISTRAR_ACTIVATED("sipRegistrarActivated"),
    REMOTE_STATION_ACTIVATED("remoteStationActivated"),
    OWN_SUBNET_ACTIVATED("ownSubnetActivated"),
    /** {@code visibleForSipInterconnections} */
    VISIBLE_FOR_SIP_INTERCONNECTIONS("visibleForSipInterconnections"),
    /** {@code activatedForSipInterconnections} */
    ACTIVATED_FOR_SIP_INTERCONNECTIONS("activatedForSipInterconnections"),
    /** {@code allowOnlyNegotiatedPeersForRtp} */
    ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP("allowOnlyNegotiatedPeersForRtp"),
    /** {@code proxyVisibleForSipInterconnections} */
    PROXY_VISIBLE_FOR_SIP_INTERCONNECTIONS("proxyVisibleForSipInterconnections"),
    /** {@code proxyEnabled} */
    PROXY_ENABLED("proxyEnabled"),
    /** {@code proxyActivatedForSipInterconnections} */
    PROXY_ACTIVATED_FOR_SIP_INTERCONNECTIONS("proxyActivatedForSipInterconnections"),
    /** {@code remoteSipDomainVisibleForSipInterconnections} */
    REMOTE_SIP_DOMAIN_VISIBLE_FOR_SIP_INTERCONNECTIONS("remoteSipDomainVisibleForSipInterconnections"),
    /** {@code remoteSipDomainEnabled} */
    REMOTE_SIP_DOMAIN_ENABLED("remoteSipDomainEnabled"),
    /** {@code remoteSipDomainActivatedForSipInterconnections} */
    REMOTE_SIP_DOMAIN_ACTIVATED_FOR_SIP_INTERCONNECTIONS("remoteSipDomainActivatedForSipInterconnections"),
    /** {@code sipRegistrarVisibleForSipInterconnections} */
    SIP_REGISTRAR_VISIBLE_FOR_SIP_INTERCONNECTIONS("sipRegistrarVisibleForSipInterconnections"),
    /** {@code sipRegistrarEnabled} */
    SIP_REGISTRAR_ENABLED("sipRegistrarEnabled"),
    /** {@code sipRegistrarActivatedForSipInterconnections} */
    SIP_REGISTRAR_ACTIVATED_FOR_SIP_INTERCONNECTIONS("sipRegistrarActivatedForSipInterconnections"),
    /** {@code remoteStationVisibleForSipInterconnections} */
    REMOTE_STATION_VISIBLE_FOR_SIP_INTERCONNECTIONS("remoteStationVisibleForSipInterconnections"),
    /** {@code remoteStationEnabled} */
    REMOTE_STATION_ENABLED("remoteStationEnabled"),
    /** {@code remoteStationActivatedForSipInterconnections} */
    REMOTE_STATION_ACTIVATED_FOR_SIP_INTERCONNECTIONS("remoteStationActivatedForSipInterconnections"),
    /** {@code ownSubnetVisibleForSipInterconnections} */
    OWN_SUBNET_VISIBLE_FOR_SIP_INTERCONNECTIONS("ownSubnetVisibleForSipInterconnections"),
    /** {@code ownSubnetEnabled} */
    OWN_SUBNET_ENABLED("ownSubnetEnabled"),
    /** {@code ownSubnetActivatedForSipInterconnections} */
    OWN_SUBNET_ACTIVATED_FOR_SIP_INTERCONNECTIONS("ownSubnetActivatedForSipInterconnections");
    
    /**
     * Created once in the constructor and reused by every store() and restore() call that names
     * this constant.
     */
    private final PbStoreAddress address;
    
    /**
     * Each address is built once per constant, so getAddress() returns the same instance every
     * time.
     */
    private Values(String address) {
      // Each constant passes a string literal, so this check only matters if a constant is given a
      // null name.
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  
  /**
   * Keys of nested stores are kept apart from the plain values, because they are written with
   * setStore and read with getStore.
   */
  private static enum Stores implements PbStoreField {
    
    /** {@code entries} */
    ENTRIES("entries");
    
    /**
     * Same layout as in Values. The address is fixed per constant at class initialization.
     */
    private final PbStoreAddress address;
    
    /**
     * ENTRIES is the only constant, and store() and Builder.restore are the only places that use
     * its address.
     */
    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  
  /**
   * Builder of an {@link WhitelistPageOptions} instance.
   */
  public static final class Builder {
    
    /**
     * Prepares a new {@link Builder} instance to build a {@link WhitelistPageOptions} instance.
     *
     * @return The created {@link Builder} instance.
     */
    public static Builder newInstance() {
      // Starts from the defaults set in the private constructor, not from empty sets.
      return new Builder();
    }
    
    /**
     * Returns a new {@link Builder} instance that is prepared with the values of a given {@link
     * WhitelistPageOptions} instance.
     *
     * @param source The {@link WhitelistPageOptions} instance that is to be used for initialization.
     *
     * @return The created {@link Builder} instance.
     */
    public static Builder copyOf(WhitelistPageOptions source) {
      // Delegates to the private copy constructor, which takes over every field, the six plain
      // activated flags included, so copyOf(x).build() equals x.
      return new Builder(source);
    }
    
    /**
     * Prepares a new {@link Builder} instance based on a given store.
     *
     * @param store The store to restore from.
     *
     * @return The created {@link Builder} instance.
     */
    public static Builder restore(PbStore store) {
      // Unknown keys in the store are ignored; only the keys listed in Values and Stores are read.
      PbArguments.checkNotNull(store, "store");
      // Starts from a fresh default builder. Every read below can only overwrite one of its
      // fields, never clear one.
      Builder builder = newInstance();
      // The six plain activated flags are read first, each with the present-then-set pattern that
      // every key below repeats.
      final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
      if (activated.isPresent()) {
        builder.setActivated(activated.get());
      }
      final PbOptional<Boolean> proxyActivated = store.getValueBool(Values.PROXY_ACTIVATED.getAddress());
      if (proxyActivated.isPresent()) {
        builder.setProxyActivated(proxyActivated.get());
      }
      final PbOptional<Boolean> remoteSipDomainActivated = store.getValueBool(Values.REMOTE_SIP_DOMAIN_ACTIVATED.getAddress());
      if (remoteSipDomainActivated.isPresent()) {
        builder.setRemoteSipDomainActivated(remoteSipDomainActivated.get());
      }
      final PbOptional<Boolean> sipRegistrarActivated = store.getValueBool(Values.SIP_REGISTRAR_ACTIVATED.getAddress());
      if (sipRegistrarActivated.isPresent()) {
        builder.setSipRegistrarActivated(sipRegistrarActivated.get());
      }
      final PbOptional<Boolean> remoteStationActivated = store.getValueBool(Values.REMOTE_STATION_ACTIVATED.getAddress());
      if (remoteStationActivated.isPresent()) {
        builder.setRemoteStationActivated(remoteStationActivated.get());
      }
      final PbOptional<Boolean> ownSubnetActivated = store.getValueBool(Values.OWN_SUBNET_ACTIVATED.getAddress());
      if (ownSubnetActivated.isPresent()) {
        builder.setOwnSubnetActivated(ownSubnetActivated.get());
      }
      {
        // The inner block only scopes the local variables. It has no effect on which values are
        // read or on their outcome.
        PbOptional<String> visibleForSipInterconnectionsStr = store.getValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
        // Each key is applied only when the store contains it; a missing key keeps the Builder
        // default. A store written by an older layout without a newer key therefore restores to
        // the defaults for that key, not to false or an empty set.
        if(visibleForSipInterconnectionsStr.isPresent()) {
          // The Optional itself is passed to the parser, not its content. The parser is given all
          // SipInterconnectionType values, so the set of ids it can resolve follows the enum.
          builder.setVisibleForSipInterconnections(PbIdEnumSets.parseEnums(visibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        // This set is the one toNodeWizardOptions later tests for the plain activated flag of a
        // derived instance.
        PbOptional<String> activatedForSipInterconnectionsStr = store.getValue(Values.ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(activatedForSipInterconnectionsStr.isPresent()) {
          builder.setActivatedForSipInterconnections(PbIdEnumSets.parseEnums(activatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        // A stored false overrides the default of true; only an absent key keeps true.
        PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress());
        if(allowOnlyNegotiatedPeersForRtp.isPresent()) {
          builder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp.get());
        }
        // The entries sub-store is restored only if present; otherwise the empty list from the
        // Builder constructor remains.
        PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
        // The nested store is parsed by InFilterEntryList.restore and then passed to setEntries,
        // which checks the result for null.
        if(entriesStore.isPresent()) {
          builder.setEntries(InFilterEntryList.restore(entriesStore.get()));
        }
        PbOptional<String> proxyVisibleForSipInterconnectionsStr = store.getValue(Values.PROXY_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(proxyVisibleForSipInterconnectionsStr.isPresent()) {
          builder.setProxyVisibleForSipInterconnections(PbIdEnumSets.parseEnums(proxyVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        // Each block touches a different builder field, so reordering these blocks cannot change
        // the resulting builder.
        PbOptional<Boolean> proxyEnabled = store.getValueBool(Values.PROXY_ENABLED.getAddress());
        if(proxyEnabled.isPresent()) {
          builder.setProxyEnabled(proxyEnabled.get());
        }
        PbOptional<String> proxyActivatedForSipInterconnectionsStr = store.getValue(Values.PROXY_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(proxyActivatedForSipInterconnectionsStr.isPresent()) {
          builder.setProxyActivatedForSipInterconnections(PbIdEnumSets.parseEnums(proxyActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        // The remote SIP domain group is read in the same visible, enabled, activated-for order as
        // the proxy group.
        PbOptional<String> remoteSipDomainVisibleForSipInterconnectionsStr = store.getValue(Values.REMOTE_SIP_DOMAIN_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(remoteSipDomainVisibleForSipInterconnectionsStr.isPresent()) {
          builder.setRemoteSipDomainVisibleForSipInterconnections(PbIdEnumSets.parseEnums(remoteSipDomainVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        PbOptional<Boolean> remoteSipDomainEnabled = store.getValueBool(Values.REMOTE_SIP_DOMAIN_ENABLED.getAddress());
        if(remoteSipDomainEnabled.isPresent()) {
          builder.setRemoteSipDomainEnabled(remoteSipDomainEnabled.get());
        }
        PbOptional<String> remoteSipDomainActivatedForSipInterconnectionsStr = store.getValue(Values.REMOTE_SIP_DOMAIN_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(remoteSipDomainActivatedForSipInterconnectionsStr.isPresent()) {
          builder.setRemoteSipDomainActivatedForSipInterconnections(PbIdEnumSets.parseEnums(remoteSipDomainActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        // The SIP registrar group follows the same three-key pattern; its defaults hold only
        // REGISTRATION.
        PbOptional<String> sipRegistrarVisibleForSipInterconnectionsStr = store.getValue(Values.SIP_REGISTRAR_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(sipRegistrarVisibleForSipInterconnectionsStr.isPresent()) {
          builder.setSipRegistrarVisibleForSipInterconnections(PbIdEnumSets.parseEnums(sipRegistrarVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        PbOptional<Boolean> sipRegistrarEnabled = store.getValueBool(Values.SIP_REGISTRAR_ENABLED.getAddress());
        if(sipRegistrarEnabled.isPresent()) {
          builder.setSipRegistrarEnabled(sipRegistrarEnabled.get());
        }
        PbOptional<String> sipRegistrarActivatedForSipInterconnectionsStr = store.getValue(Values.SIP_REGISTRAR_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(sipRegistrarActivatedForSipInterconnectionsStr.isPresent()) {
          builder.setSipRegistrarActivatedForSipInterconnections(PbIdEnumSets.parseEnums(sipRegistrarActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        // The remote station group follows the same pattern; its defaults for both sets are empty.
        PbOptional<String> remoteStationVisibleForSipInterconnectionsStr = store.getValue(Values.REMOTE_STATION_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(remoteStationVisibleForSipInterconnectionsStr.isPresent()) {
          builder.setRemoteStationVisibleForSipInterconnections(PbIdEnumSets.parseEnums(remoteStationVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        PbOptional<Boolean> remoteStationEnabled = store.getValueBool(Values.REMOTE_STATION_ENABLED.getAddress());
        if(remoteStationEnabled.isPresent()) {
          builder.setRemoteStationEnabled(remoteStationEnabled.get());
        }
        PbOptional<String> remoteStationActivatedForSipInterconnectionsStr = store.getValue(Values.REMOTE_STATION_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(remoteStationActivatedForSipInterconnectionsStr.isPresent()) {
          builder.setRemoteStationActivatedForSipInterconnections(PbIdEnumSets.parseEnums(remoteStationActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        // The own subnet group comes last. Its visible default is {REGISTRAR} and its
        // activated-for default is empty.
        PbOptional<String> ownSubnetVisibleForSipInterconnectionsStr = store.getValue(Values.OWN_SUBNET_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(ownSubnetVisibleForSipInterconnectionsStr.isPresent()) {
          builder.setOwnSubnetVisibleForSipInterconnections(PbIdEnumSets.parseEnums(ownSubnetVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
        PbOptional<Boolean> ownSubnetEnabled = store.getValueBool(Values.OWN_SUBNET_ENABLED.getAddress());
        if(ownSubnetEnabled.isPresent()) {
          builder.setOwnSubnetEnabled(ownSubnetEnabled.get());
        }
        PbOptional<String> ownSubnetActivatedForSipInterconnectionsStr = store.getValue(Values.OWN_SUBNET_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
        if(ownSubnetActivatedForSipInterconnectionsStr.isPresent()) {
          builder.setOwnSubnetActivatedForSipInterconnections(PbIdEnumSets.parseEnums(ownSubnetActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
        }
      }
      // Returned unbuilt, so callers can still adjust values. WhitelistPageOptions.restore calls
      // build() on it directly.
      return builder;
    }
    
    /**
     * Has no initializer: the default constructor fills it with every SipInterconnectionType
     * constant, and the copy constructor takes the source's set.
     */
    private ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;
    /**
     * The six activated flags have explicit false initializers that the default constructor never
     * changes. Only the copy constructor and the setters assign them.
     */
    private boolean activated = false;
    private boolean proxyActivated = false;
    private boolean remoteSipDomainActivated = false;
    private boolean sipRegistrarActivated = false;
    private boolean remoteStationActivated = false;
    private boolean ownSubnetActivated = false;
    private ImmutableSet<SipInterconnectionType> activatedForSipInterconnections;
    /**
     * Both constructors assign this field; the default constructor sets it to true.
     */
    private boolean allowOnlyNegotiatedPeersForRtp;
    /**
     * Never null after either constructor, which sets it to getEmptyInstance() or to the source's
     * list.
     */
    private InFilterEntryList entries;
    private ImmutableSet<SipInterconnectionType> proxyVisibleForSipInterconnections;
    private boolean proxyEnabled;
    private ImmutableSet<SipInterconnectionType> proxyActivatedForSipInterconnections;
    private ImmutableSet<SipInterconnectionType> remoteSipDomainVisibleForSipInterconnections;
    private boolean remoteSipDomainEnabled;
    private ImmutableSet<SipInterconnectionType> remoteSipDomainActivatedForSipInterconnections;
    private ImmutableSet<SipInterconnectionType> sipRegistrarVisibleForSipInterconnections;
    private boolean sipRegistrarEnabled;
    private ImmutableSet<SipInterconnectionType> sipRegistrarActivatedForSipInterconnections;
    private ImmutableSet<SipInterconnectionType> remoteStationVisibleForSipInterconnections;
    private boolean remoteStationEnabled;
    private ImmutableSet<SipInterconnectionType> remoteStationActivatedForSipInterconnections;
    private ImmutableSet<SipInterconnectionType> ownSubnetVisibleForSipInterconnections;
    private boolean ownSubnetEnabled;
    private ImmutableSet<SipInterconnectionType> ownSubnetActivatedForSipInterconnections;
    
    /**
     * Defaults differ per group: the base whitelist is visible for every interconnection type,
     * while remoteStation has no visible or activated types and ownSubnet is visible for REGISTRAR
     * but activated for none. All enabled flags and allowOnlyNegotiatedPeersForRtp start true.
     * restore() and getDefaultInstance() both rely on these values, so changing one changes what a
     * store with missing keys restores to.
     */
    private Builder() {
      // An EnumSet of all constants, so a constant added to SipInterconnectionType is visible by
      // default with no change here.
      visibleForSipInterconnections = Sets.immutableEnumSet(EnumSet.allOf(SipInterconnectionType.class));
      // Default activated-for types of the base whitelist. For type REGISTRAR, the derived
      // activated flag is therefore true while the derived proxyActivated flag is false.
      activatedForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRAR, SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
      allowOnlyNegotiatedPeersForRtp = true;
      // Every default builder starts with the same empty list, which store() still writes as a
      // nested sub-store.
      entries = InFilterEntryList.getEmptyInstance();
      proxyVisibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
      proxyEnabled = true;
      proxyActivatedForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
      remoteSipDomainVisibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.TRUNK, SipInterconnectionType.REGISTRATION);
      remoteSipDomainEnabled = true;
      remoteSipDomainActivatedForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.TRUNK, SipInterconnectionType.REGISTRATION);
      sipRegistrarVisibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION);
      sipRegistrarEnabled = true;
      sipRegistrarActivatedForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION);
      // Uses ImmutableSet.of() where other defaults use enum sets. Both are empty sets that
      // compare equal and hash to 0, so the choice affects neither equals nor hashCode.
      remoteStationVisibleForSipInterconnections = ImmutableSet.of();
      remoteStationEnabled = true;
      remoteStationActivatedForSipInterconnections = ImmutableSet.of();
      ownSubnetVisibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRAR);
      ownSubnetEnabled = true;
      ownSubnetActivatedForSipInterconnections = ImmutableSet.of();
    }
    
    /**
     * The source's sets and entry list are shared, not copied. This is safe for the sets because
     * they are immutable.
     */
    private Builder(WhitelistPageOptions source) {
      // copyOf is public, so this check is the only guard against a null source. newBuilder always
      // passes this.
      PbArguments.checkNotNull(source, "source");
      // Every field is taken from the source, the six plain flags included, so calling build()
      // right after this gives an instance equal to the source.
      visibleForSipInterconnections = source.visibleForSipInterconnections;
      activated = source.activated;
      proxyActivated = source.proxyActivated;
      remoteSipDomainActivated = source.remoteSipDomainActivated;
      sipRegistrarActivated = source.sipRegistrarActivated;
      remoteStationActivated = source.remoteStationActivated;
      ownSubnetActivated = source.ownSubnetActivated;
      activatedForSipInterconnections = source.activatedForSipInterconnections;
      allowOnlyNegotiatedPeersForRtp = source.allowOnlyNegotiatedPeersForRtp;
      entries = source.entries;
      proxyVisibleForSipInterconnections = source.proxyVisibleForSipInterconnections;
      proxyEnabled = source.proxyEnabled;
      proxyActivatedForSipInterconnections = source.proxyActivatedForSipInterconnections;
      remoteSipDomainVisibleForSipInterconnections = source.remoteSipDomainVisibleForSipInterconnections;
      remoteSipDomainEnabled = source.remoteSipDomainEnabled;
      remoteSipDomainActivatedForSipInterconnections = source.remoteSipDomainActivatedForSipInterconnections;
      sipRegistrarVisibleForSipInterconnections = source.sipRegistrarVisibleForSipInterconnections;
      sipRegistrarEnabled = source.sipRegistrarEnabled;
      sipRegistrarActivatedForSipInterconnections = source.sipRegistrarActivatedForSipInterconnections;
      remoteStationVisibleForSipInterconnections = source.remoteStationVisibleForSipInterconnections;
      remoteStationEnabled = source.remoteStationEnabled;
      remoteStationActivatedForSipInterconnections = source.remoteStationActivatedForSipInterconnections;
      ownSubnetVisibleForSipInterconnections = source.ownSubnetVisibleForSipInterconnections;
      ownSubnetEnabled = source.ownSubnetEnabled;
      ownSubnetActivatedForSipInterconnections = source.ownSubnetActivatedForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
      // Returns the current set itself. A later setter call replaces the field; it does not change
      // the set returned here.
      return visibleForSipInterconnections;
    }
    
    /**
     * This overload stores the given set as-is without a null check, unlike the Iterable and
     * varargs overloads. A null here would fail later in store(), hashCode() or equals() of the
     * built options.
     */
    @SuppressWarnings("javadoc")
    public Builder setVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> visibleForSipInterconnections) {
      // The Iterable and varargs overloads both end here, so this is the single place where the
      // field is assigned.
      this.visibleForSipInterconnections = visibleForSipInterconnections;
      return this;
    }
    
    /**
     * Java picks this overload only for an Iterable that is not already an ImmutableSet. It
     * rebuilds the input as an immutable enum set, so later changes to the caller's collection do
     * not affect the builder and duplicates collapse.
     */
    @SuppressWarnings("javadoc")
    public Builder setVisibleForSipInterconnections(Iterable<SipInterconnectionType> visibleForSipInterconnections) {
      PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
      // The argument's static type is ImmutableSet, so this call resolves to the ImmutableSet
      // overload, not back to this method, and cannot recurse. An empty Iterable gives an empty
      // set.
      return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setVisibleForSipInterconnections(SipInterconnectionType visibleForSipInterconnections0, SipInterconnectionType... otherVisibleForSipInterconnections) {
      // Requiring a first element means this overload always yields at least one type. An empty
      // set must go through the Iterable or ImmutableSet overload.
      PbArguments.checkNotNull(visibleForSipInterconnections0, "visibleForSipInterconnections0");
      PbArguments.checkNotNull(otherVisibleForSipInterconnections, "otherVisibleForSipInterconnections");
      // Duplicate arguments collapse, so (TRUNK, TRUNK) gives {TRUNK}.
      return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections0, otherVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getActivatedForSipInterconnections() {
      return activatedForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> activatedForSipInterconnections) {
      // Assigned without a null check, like the visible set. This is the set toNodeWizardOptions
      // tests for the plain activated flag.
      this.activatedForSipInterconnections = activatedForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setActivatedForSipInterconnections(Iterable<SipInterconnectionType> activatedForSipInterconnections) {
      PbArguments.checkNotNull(activatedForSipInterconnections, "activatedForSipInterconnections");
      // Copies the Iterable into an immutable enum set, so later changes to the caller's
      // collection do not reach the builder.
      return setActivatedForSipInterconnections(Sets.immutableEnumSet(activatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setActivatedForSipInterconnections(SipInterconnectionType activatedForSipInterconnections0, SipInterconnectionType... otherActivatedForSipInterconnections) {
      PbArguments.checkNotNull(activatedForSipInterconnections0, "activatedForSipInterconnections0");
      PbArguments.checkNotNull(otherActivatedForSipInterconnections, "otherActivatedForSipInterconnections");
      // Same null checks as the visible-set varargs overload, then resolves to the ImmutableSet
      // overload.
      return setActivatedForSipInterconnections(Sets.immutableEnumSet(activatedForSipInterconnections0, otherActivatedForSipInterconnections));
    }
    
    /**
     * Flag to indicate if RTP packets are only allowed for negotiated remote peers.
     *
     * @return The current setting.
     */
    public boolean isAllowOnlyNegotiatedPeersForRtp() {
      // Reflects the last setter call or restored value, and true if neither has happened.
      return allowOnlyNegotiatedPeersForRtp;
    }
    
    /**
     * Set flag to indicate if RTP packets are only allowed for negotiated remote peers.
     *
     * @param allowOnlyNegotiatedPeersForRtp The new setting.
     *
     * @return This builder instance.
     *
     * @see #isAllowOnlyNegotiatedPeersForRtp()
     */
    public Builder setAllowOnlyNegotiatedPeersForRtp(boolean allowOnlyNegotiatedPeersForRtp) {
      // store() writes the flag even at its default, so a false set here survives a store and
      // restore round trip.
      this.allowOnlyNegotiatedPeersForRtp = allowOnlyNegotiatedPeersForRtp;
      return this;
    }
    
    /**
     * Entries in the white list.
     *
     * @return The current entries.
     */
    public InFilterEntryList getEntries() {
      // Returns the list that build() will share with the options it creates.
      return entries;
    }
    
    /**
     * Set entries of the white list.
     *
     * @param entries The new entries to set.
     *
     * @return This builder instance.
     *
     * @see #getEntries()
     */
    public Builder setEntries(InFilterEntryList entries) {
      // Entries are the only builder field checked for null at its single setter. The constructors
      // keep it non-null, and store(), hashCode() and equals() rely on that.
      PbArguments.checkNotNull(entries, "entries");
      this.entries = entries;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getProxyVisibleForSipInterconnections() {
      return proxyVisibleForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setProxyVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> proxyVisibleForSipInterconnections) {
      // Assigned without a null check; the Iterable and varargs overloads below end here.
      this.proxyVisibleForSipInterconnections = proxyVisibleForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setProxyVisibleForSipInterconnections(Iterable<SipInterconnectionType> proxyVisibleForSipInterconnections) {
      PbArguments.checkNotNull(proxyVisibleForSipInterconnections, "proxyVisibleForSipInterconnections");
      // Resolves to the ImmutableSet overload because immutableEnumSet returns an ImmutableSet.
      return setProxyVisibleForSipInterconnections(Sets.immutableEnumSet(proxyVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setProxyVisibleForSipInterconnections(SipInterconnectionType proxyVisibleForSipInterconnections0, SipInterconnectionType... otherProxyVisibleForSipInterconnections) {
      PbArguments.checkNotNull(proxyVisibleForSipInterconnections0, "proxyVisibleForSipInterconnections0");
      PbArguments.checkNotNull(otherProxyVisibleForSipInterconnections, "otherProxyVisibleForSipInterconnections");
      return setProxyVisibleForSipInterconnections(Sets.immutableEnumSet(proxyVisibleForSipInterconnections0, otherProxyVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public boolean isProxyEnabled() {
      return proxyEnabled;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setProxyEnabled(boolean proxyEnabled) {
      // Does not touch proxyVisibleForSipInterconnections or proxyActivatedForSipInterconnections.
      // The three proxy values are set independently.
      this.proxyEnabled = proxyEnabled;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getProxyActivatedForSipInterconnections() {
      return proxyActivatedForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setProxyActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> proxyActivatedForSipInterconnections) {
      // Membership of a type here decides proxyActivated in the result of toNodeWizardOptions.
      this.proxyActivatedForSipInterconnections = proxyActivatedForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setProxyActivatedForSipInterconnections(Iterable<SipInterconnectionType> proxyActivatedForSipInterconnections) {
      PbArguments.checkNotNull(proxyActivatedForSipInterconnections, "proxyActivatedForSipInterconnections");
      return setProxyActivatedForSipInterconnections(Sets.immutableEnumSet(proxyActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setProxyActivatedForSipInterconnections(SipInterconnectionType proxyActivatedForSipInterconnections0, SipInterconnectionType... otherProxyActivatedForSipInterconnections) {
      PbArguments.checkNotNull(proxyActivatedForSipInterconnections0, "proxyActivatedForSipInterconnections0");
      PbArguments.checkNotNull(otherProxyActivatedForSipInterconnections, "otherProxyActivatedForSipInterconnections");
      return setProxyActivatedForSipInterconnections(Sets.immutableEnumSet(proxyActivatedForSipInterconnections0, otherProxyActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getRemoteSipDomainVisibleForSipInterconnections() {
      return remoteSipDomainVisibleForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteSipDomainVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> remoteSipDomainVisibleForSipInterconnections) {
      // Same single assignment point pattern as the other set setters in this builder.
      this.remoteSipDomainVisibleForSipInterconnections = remoteSipDomainVisibleForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteSipDomainVisibleForSipInterconnections(Iterable<SipInterconnectionType> remoteSipDomainVisibleForSipInterconnections) {
      PbArguments.checkNotNull(remoteSipDomainVisibleForSipInterconnections, "remoteSipDomainVisibleForSipInterconnections");
      return setRemoteSipDomainVisibleForSipInterconnections(Sets.immutableEnumSet(remoteSipDomainVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteSipDomainVisibleForSipInterconnections(SipInterconnectionType remoteSipDomainVisibleForSipInterconnections0, SipInterconnectionType... otherRemoteSipDomainVisibleForSipInterconnections) {
      PbArguments.checkNotNull(remoteSipDomainVisibleForSipInterconnections0, "remoteSipDomainVisibleForSipInterconnections0");
      PbArguments.checkNotNull(otherRemoteSipDomainVisibleForSipInterconnections, "otherRemoteSipDomainVisibleForSipInterconnections");
      return setRemoteSipDomainVisibleForSipInterconnections(Sets.immutableEnumSet(remoteSipDomainVisibleForSipInterconnections0, otherRemoteSipDomainVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public boolean isRemoteSipDomainEnabled() {
      return remoteSipDomainEnabled;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteSipDomainEnabled(boolean remoteSipDomainEnabled) {
      // Independent of both remote SIP domain sets and of remoteSipDomainActivated.
      this.remoteSipDomainEnabled = remoteSipDomainEnabled;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getRemoteSipDomainActivatedForSipInterconnections() {
      return remoteSipDomainActivatedForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteSipDomainActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> remoteSipDomainActivatedForSipInterconnections) {
      // Membership decides remoteSipDomainActivated in the result of toNodeWizardOptions.
      this.remoteSipDomainActivatedForSipInterconnections = remoteSipDomainActivatedForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteSipDomainActivatedForSipInterconnections(Iterable<SipInterconnectionType> remoteSipDomainActivatedForSipInterconnections) {
      PbArguments.checkNotNull(remoteSipDomainActivatedForSipInterconnections, "remoteSipDomainActivatedForSipInterconnections");
      return setRemoteSipDomainActivatedForSipInterconnections(Sets.immutableEnumSet(remoteSipDomainActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteSipDomainActivatedForSipInterconnections(SipInterconnectionType remoteSipDomainActivatedForSipInterconnections0, SipInterconnectionType... otherRemoteSipDomainActivatedForSipInterconnections) {
      PbArguments.checkNotNull(remoteSipDomainActivatedForSipInterconnections0, "remoteSipDomainActivatedForSipInterconnections0");
      PbArguments.checkNotNull(otherRemoteSipDomainActivatedForSipInterconnections, "otherRemoteSipDomainActivatedForSipInterconnections");
      return setRemoteSipDomainActivatedForSipInterconnections(Sets.immutableEnumSet(remoteSipDomainActivatedForSipInterconnections0, otherRemoteSipDomainActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getSipRegistrarVisibleForSipInterconnections() {
      return sipRegistrarVisibleForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setSipRegistrarVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> sipRegistrarVisibleForSipInterconnections) {
      // Replaces the whole set. There is no method that adds or removes a single type.
      this.sipRegistrarVisibleForSipInterconnections = sipRegistrarVisibleForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setSipRegistrarVisibleForSipInterconnections(Iterable<SipInterconnectionType> sipRegistrarVisibleForSipInterconnections) {
      PbArguments.checkNotNull(sipRegistrarVisibleForSipInterconnections, "sipRegistrarVisibleForSipInterconnections");
      return setSipRegistrarVisibleForSipInterconnections(Sets.immutableEnumSet(sipRegistrarVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setSipRegistrarVisibleForSipInterconnections(SipInterconnectionType sipRegistrarVisibleForSipInterconnections0, SipInterconnectionType... otherSipRegistrarVisibleForSipInterconnections) {
      PbArguments.checkNotNull(sipRegistrarVisibleForSipInterconnections0, "sipRegistrarVisibleForSipInterconnections0");
      PbArguments.checkNotNull(otherSipRegistrarVisibleForSipInterconnections, "otherSipRegistrarVisibleForSipInterconnections");
      return setSipRegistrarVisibleForSipInterconnections(Sets.immutableEnumSet(sipRegistrarVisibleForSipInterconnections0, otherSipRegistrarVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public boolean isSipRegistrarEnabled() {
      return sipRegistrarEnabled;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setSipRegistrarEnabled(boolean sipRegistrarEnabled) {
      // Independent of the SIP registrar sets and of sipRegistrarActivated.
      this.sipRegistrarEnabled = sipRegistrarEnabled;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getSipRegistrarActivatedForSipInterconnections() {
      return sipRegistrarActivatedForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setSipRegistrarActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> sipRegistrarActivatedForSipInterconnections) {
      // Membership decides sipRegistrarActivated in the result of toNodeWizardOptions.
      this.sipRegistrarActivatedForSipInterconnections = sipRegistrarActivatedForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setSipRegistrarActivatedForSipInterconnections(Iterable<SipInterconnectionType> sipRegistrarActivatedForSipInterconnections) {
      PbArguments.checkNotNull(sipRegistrarActivatedForSipInterconnections, "sipRegistrarActivatedForSipInterconnections");
      return setSipRegistrarActivatedForSipInterconnections(Sets.immutableEnumSet(sipRegistrarActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setSipRegistrarActivatedForSipInterconnections(SipInterconnectionType sipRegistrarActivatedForSipInterconnections0, SipInterconnectionType... otherSipRegistrarActivatedForSipInterconnections) {
      PbArguments.checkNotNull(sipRegistrarActivatedForSipInterconnections0, "sipRegistrarActivatedForSipInterconnections0");
      PbArguments.checkNotNull(otherSipRegistrarActivatedForSipInterconnections, "otherSipRegistrarActivatedForSipInterconnections");
      return setSipRegistrarActivatedForSipInterconnections(Sets.immutableEnumSet(sipRegistrarActivatedForSipInterconnections0, otherSipRegistrarActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getRemoteStationVisibleForSipInterconnections() {
      return remoteStationVisibleForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteStationVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> remoteStationVisibleForSipInterconnections) {
      // Replaces the default empty set, or whatever a restore or copy put here.
      this.remoteStationVisibleForSipInterconnections = remoteStationVisibleForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteStationVisibleForSipInterconnections(Iterable<SipInterconnectionType> remoteStationVisibleForSipInterconnections) {
      PbArguments.checkNotNull(remoteStationVisibleForSipInterconnections, "remoteStationVisibleForSipInterconnections");
      return setRemoteStationVisibleForSipInterconnections(Sets.immutableEnumSet(remoteStationVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteStationVisibleForSipInterconnections(SipInterconnectionType remoteStationVisibleForSipInterconnections0, SipInterconnectionType... otherRemoteStationVisibleForSipInterconnections) {
      PbArguments.checkNotNull(remoteStationVisibleForSipInterconnections0, "remoteStationVisibleForSipInterconnections0");
      PbArguments.checkNotNull(otherRemoteStationVisibleForSipInterconnections, "otherRemoteStationVisibleForSipInterconnections");
      return setRemoteStationVisibleForSipInterconnections(Sets.immutableEnumSet(remoteStationVisibleForSipInterconnections0, otherRemoteStationVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public boolean isRemoteStationEnabled() {
      return remoteStationEnabled;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteStationEnabled(boolean remoteStationEnabled) {
      // Independent of both remote station sets.
      this.remoteStationEnabled = remoteStationEnabled;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getRemoteStationActivatedForSipInterconnections() {
      return remoteStationActivatedForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteStationActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> remoteStationActivatedForSipInterconnections) {
      // Membership decides remoteStationActivated in the result of toNodeWizardOptions; the
      // default empty set gives false for every type.
      this.remoteStationActivatedForSipInterconnections = remoteStationActivatedForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteStationActivatedForSipInterconnections(Iterable<SipInterconnectionType> remoteStationActivatedForSipInterconnections) {
      PbArguments.checkNotNull(remoteStationActivatedForSipInterconnections, "remoteStationActivatedForSipInterconnections");
      return setRemoteStationActivatedForSipInterconnections(Sets.immutableEnumSet(remoteStationActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setRemoteStationActivatedForSipInterconnections(SipInterconnectionType remoteStationActivatedForSipInterconnections0, SipInterconnectionType... otherRemoteStationActivatedForSipInterconnections) {
      PbArguments.checkNotNull(remoteStationActivatedForSipInterconnections0, "remoteStationActivatedForSipInterconnections0");
      PbArguments.checkNotNull(otherRemoteStationActivatedForSipInterconnections, "otherRemoteStationActivatedForSipInterconnections");
      return setRemoteStationActivatedForSipInterconnections(Sets.immutableEnumSet(remoteStationActivatedForSipInterconnections0, otherRemoteStationActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getOwnSubnetVisibleForSipInterconnections() {
      return ownSubnetVisibleForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setOwnSubnetVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> ownSubnetVisibleForSipInterconnections) {
      // Replaces the default {REGISTRAR}.
      this.ownSubnetVisibleForSipInterconnections = ownSubnetVisibleForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setOwnSubnetVisibleForSipInterconnections(Iterable<SipInterconnectionType> ownSubnetVisibleForSipInterconnections) {
      PbArguments.checkNotNull(ownSubnetVisibleForSipInterconnections, "ownSubnetVisibleForSipInterconnections");
      return setOwnSubnetVisibleForSipInterconnections(Sets.immutableEnumSet(ownSubnetVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setOwnSubnetVisibleForSipInterconnections(SipInterconnectionType ownSubnetVisibleForSipInterconnections0, SipInterconnectionType... otherOwnSubnetVisibleForSipInterconnections) {
      PbArguments.checkNotNull(ownSubnetVisibleForSipInterconnections0, "ownSubnetVisibleForSipInterconnections0");
      PbArguments.checkNotNull(otherOwnSubnetVisibleForSipInterconnections, "otherOwnSubnetVisibleForSipInterconnections");
      return setOwnSubnetVisibleForSipInterconnections(Sets.immutableEnumSet(ownSubnetVisibleForSipInterconnections0, otherOwnSubnetVisibleForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public boolean isOwnSubnetEnabled() {
      return ownSubnetEnabled;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setOwnSubnetEnabled(boolean ownSubnetEnabled) {
      // Independent of both own subnet sets.
      this.ownSubnetEnabled = ownSubnetEnabled;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public ImmutableSet<SipInterconnectionType> getOwnSubnetActivatedForSipInterconnections() {
      return ownSubnetActivatedForSipInterconnections;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setOwnSubnetActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> ownSubnetActivatedForSipInterconnections) {
      // Membership decides ownSubnetActivated in the result of toNodeWizardOptions; the default
      // empty set gives false for every type.
      this.ownSubnetActivatedForSipInterconnections = ownSubnetActivatedForSipInterconnections;
      return this;
    }
    
    @SuppressWarnings("javadoc")
    public Builder setOwnSubnetActivatedForSipInterconnections(Iterable<SipInterconnectionType> ownSubnetActivatedForSipInterconnections) {
      PbArguments.checkNotNull(ownSubnetActivatedForSipInterconnections, "ownSubnetActivatedForSipInterconnections");
      return setOwnSubnetActivatedForSipInterconnections(Sets.immutableEnumSet(ownSubnetActivatedForSipInterconnections));
    }
    
    @SuppressWarnings("javadoc")
    public Builder setOwnSubnetActivatedForSipInterconnections(SipInterconnectionType ownSubnetActivatedForSipInterconnections0, SipInterconnectionType... otherOwnSubnetActivatedForSipInterconnections) {
      PbArguments.checkNotNull(ownSubnetActivatedForSipInterconnections0, "ownSubnetActivatedForSipInterconnections0");
      PbArguments.checkNotNull(otherOwnSubnetActivatedForSipInterconnections, "otherOwnSubnetActivatedForSipInterconnections");
      return setOwnSubnetActivatedForSipInterconnections(Sets.immutableEnumSet(ownSubnetActivatedForSipInterconnections0, otherOwnSubnetActivatedForSipInterconnections));
    }
    
    public boolean isActivated() {
      return this.activated;
    }

    /**
     * Set directly, with no link to activatedForSipInterconnections. The two are stored under
     * separate keys and can disagree.
     */
    public Builder setActivated(final boolean activated) {
      this.activated = activated;
      return this;
    }

    public boolean isProxyActivated() {
      return this.proxyActivated;
    }

    /**
     * Overwritten in the result of toNodeWizardOptions by the membership test on
     * proxyActivatedForSipInterconnections.
     */
    public Builder setProxyActivated(final boolean proxyActivated) {
      this.proxyActivated = proxyActivated;
      return this;
    }

    public boolean isRemoteSipDomainActivated() {
      return this.remoteSipDomainActivated;
    }

    public Builder setRemoteSipDomainActivated(final boolean remoteSipDomainActivated) {
      this.remoteSipDomainActivated = remoteSipDomainActivated;
      return this;
    }

    public boolean isSipRegistrarActivated() {
      return this.sipRegistrarActivated;
    }

    public Builder setSipRegistrarActivated(final boolean sipRegistrarActivated) {
      this.sipRegistrarActivated = sipRegistrarActivated;
      return this;
    }

    public boolean isRemoteStationActivated() {
      return this.remoteStationActivated;
    }

    public Builder setRemoteStationActivated(final boolean remoteStationActivated) {
      this.remoteStationActivated = remoteStationActivated;
      return this;
    }

    public boolean isOwnSubnetActivated() {
      return this.ownSubnetActivated;
    }

    /**
     * The last plain flag. Like the other five, it is compared before any set in equals and is
     * folded first in hashCode.
     */
    public Builder setOwnSubnetActivated(final boolean ownSubnetActivated) {
      this.ownSubnetActivated = ownSubnetActivated;
      return this;
    }

    /**
     * Builds a new {@link WhitelistPageOptions} instance with the previously set values.
     *
     * @return The created {@link WhitelistPageOptions} instance.
     */
    public WhitelistPageOptions build() {
      // Each call creates a new instance with an uncomputed hash. The builder stays usable, and
      // later setter calls do not affect instances already built.
      return new WhitelistPageOptions(this);
    }
    
    /**
     * Returns a string store representation of this builder.
     *
     * @return The store representation of this builder.
     */
    public PbStore store() {
      // This builds a fresh instance on each call, so builder stores, hashes and text always
      // reflect its current state.
      return build().store();
    }
    
    /**
     * Consistent with equals below, because both go through build() and the built options' equals
     * and hashCode.
     */
    @Override
    public int hashCode() {
      // This is computed by building, so the hash changes whenever a setter is called. A builder
      // used as a hash key must not be modified afterwards.
      return build().hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
      if(this == obj) {
        return true;
      }
      if(!(obj instanceof Builder)) {
        return false;
      }
      // Each comparison builds two new instances, so comparing builders costs two full builds on
      // top of the field checks.
      Builder other = (Builder) obj;
      // Builders compare equal when they would build equal options, regardless of how their values
      // were set.
      return build().equals(other.build());
    }
    
    @Override
    public String toString() {
      // Prints the same text as the options this builder would build, because both go through the
      // same store() output.
      return build().toString();
    }
  }
}
