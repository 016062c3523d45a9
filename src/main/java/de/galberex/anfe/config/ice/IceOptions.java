/*
 * Holds a set of ICE settings in final fields, built only through the nested Builder and
 * convertible to and from two other forms: a PbStore key tree and the
 * de.galberex.xzwo.ice.IceOptions type. Most settings are wrapped in PbDefaultable, so a field can
 * be left at default; its effective value is then worked out on demand by the static get...Default
 * methods, some of which depend on the chosen IceDefaults. store writes only non-default fields
 * unless the store options ask for defaults, and it encodes an explicitly empty optional integer
 * as -1. Builder.restore reverses this and keeps any unrecognized keys in unknownOptions, so a
 * later store writes them back. The Values and Stores enums name the keys that both directions
 * share, and hashCode, equals and toString are all derived from the same full set of fields.
 */
package de.galberex.anfe.config.ice;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ice.IceDefaults;
import de.galberex.xzwo.ice.IceFlag;
import de.galberex.xzwo.ice.IceGatherFlag;
import de.galberex.xzwo.ice.stun.IceStunServerList;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.stun.session.StunSessionOptions;

/**
 * Instances come only from Builder.build through the private constructor. Every field is final
 * except the cached hash, so a built object keeps the references it was given.
 */
public final class IceOptions {

    /**
     * Built from an untouched Builder, so every defaultable field is at default, defaults is
     * STANDARD, both names are empty, the STUN server list is the empty instance and there are no
     * unknown options.
     */
    private static final IceOptions DEFAULT_INSTANCE = new IceOptions(Builder.newInstance());
    
    
    /**
     * Returns the same shared object on every call; it is equal to Builder.newInstance().build().
     */
    public static IceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Shortcut for Builder.restore(store).build(); Builder.restore describes how missing,
     * malformed and -1 values are handled.
     */
    public static IceOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * toXzwoBuilder does not pass on the stack name, so a round trip through the other type keeps
     * it only if the same name is supplied again here.
     */
    public static IceOptions fromXzwo(final de.galberex.xzwo.ice.IceOptions options,
                                      final CsObjectRecordName iceStackName) {
        return Builder.fromXzwo(options, iceStackName).build();
    }
    
    
    /**
     * Each static default getter below delegates to the like-named static method of
     * de.galberex.xzwo.ice.IceOptions. store calls them to turn a field left at default into the
     * value it writes when defaults are included.
     */
    public static PbFlagSet<IceFlag> getFlagsDefault(final IceDefaults defaults) {
        return de.galberex.xzwo.ice.IceOptions.getFlagsDefault(defaults);
    }
    
    /**
     * The gather flag default depends on both the defaults set and the flags in effect. store
     * passes the explicit flags when they are set and getFlagsDefault(defaults) otherwise, so
     * changing flags can change which gather flags a default gatherFlags stands for.
     */
    public static PbFlagSet<IceGatherFlag> getGatherFlagsDefault(final IceDefaults defaults,
                                                                 final PbFlagSet<IceFlag> flags) {
        return de.galberex.xzwo.ice.IceOptions.getGatherFlagsDefault(defaults, flags);
    }
    
    public static StunSessionOptions getStunSessionOptionsDefault() {
        return de.galberex.xzwo.ice.IceOptions.getStunSessionOptionsDefault();
    }
    
    public static PbOptional<PbIntUnsigned> getMaxChannelsDefault() {
        return de.galberex.xzwo.ice.IceOptions.getMaxChannelsDefault();
    }
    
    public static PbOptional<PbIntUnsigned> getMaxPeersDefault() {
        return de.galberex.xzwo.ice.IceOptions.getMaxPeersDefault();
    }
    
    public static PbOptional<PbIntUnsigned> getMaxChecksDefault() {
        return de.galberex.xzwo.ice.IceOptions.getMaxChecksDefault();
    }
    
    public static PbIntUnsigned getCheckIntervalDefault() {
        return de.galberex.xzwo.ice.IceOptions.getCheckIntervalDefault();
    }
    
    public static PbIntPositive getKeepAliveIntervalDefault() {
        return de.galberex.xzwo.ice.IceOptions.getKeepAliveIntervalDefault();
    }
    
    public static PbOptional<PbIntPositive> getGatheringPhaseMaxDurationDefault() {
        return de.galberex.xzwo.ice.IceOptions.getGatheringPhaseMaxDurationDefault();
    }
    
    /**
     * Like the two flag defaults, this one varies with the IceDefaults; the other limit, interval
     * and duration defaults take no argument and are the same for every instance.
     */
    public static PbOptional<PbIntPositive> getConnectivityChecksPhaseMaxDurationDefault(
                                              final IceDefaults defaults) {
        return de.galberex.xzwo.ice.IceOptions.getConnectivityChecksPhaseMaxDurationDefault(defaults);
    }
    
    public static PbOptional<PbIntPositive> getConnectivityChecksControllingCommitTimeoutDefault() {
        return de.galberex.xzwo.ice.IceOptions.getConnectivityChecksControllingCommitTimeoutDefault();
    }
    
    
    /**
     * Carried alongside the options but not handed on by toXzwoBuilder. store writes it only when
     * it is present and has no default form for it.
     */
    private final PbOptional<CsObjectRecordName> xzwoIceStackName;
    /**
     * Chooses the default set that getFlagsDefault, getGatherFlagsDefault and
     * getConnectivityChecksPhaseMaxDurationDefault use. store omits it when it is STANDARD, unless
     * defaults are included.
     */
    private final IceDefaults defaults;
    
    /**
     * Passed to the other type as its in-map static stack name; like the stack name, it is written
     * only when present.
     */
    private final PbOptional<CsObjectRecordName> networkStaticMappingName;
    
    /**
     * A PbDefaultable is either left at default or holds an explicit value. The getters return the
     * wrapper as it is, so callers resolve the effective value with orDefault and the matching
     * static default, as store does.
     */
    private final PbDefaultable<PbFlagSet<IceFlag>> flags;
    private final PbDefaultable<PbFlagSet<IceGatherFlag>> gatherFlags;
    
    /**
     * Not defaultable: the empty list is the starting value, and store writes the list on every
     * call.
     */
    private final IceStunServerList stunServers;
    private final PbDefaultable<StunSessionOptions> stunSessionOptions;
    /**
     * Each of the three limits has three states: left at default, so the key is omitted;
     * explicitly empty, stored as -1; or an explicit number.
     */
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxChannels;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxPeers;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxChecks;
    /**
     * Unlike the limits, these two intervals have no empty state, only default or an explicit
     * number.
     */
    private final PbDefaultable<PbIntUnsigned> checkInterval;
    private final PbDefaultable<PbIntPositive> keepAliveInterval;
    /**
     * Same three states as the limits, but with PbIntPositive numbers.
     */
    private final PbDefaultable<PbOptional<PbIntPositive>> gatheringPhaseMaxDuration;
    private final PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksPhaseMaxDuration;
    private final PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksControllingCommitTimeout;
    
    /**
     * Keys from a restored store that match no Values or Stores address, kept so that store merges
     * them back after the known fields.
     */
    private final PbStore unknownOptions;
    
    /**
     * Cached result of hashCode; 0 means it has not been computed yet.
     */
    private int hash;
    
    
    /**
     * Copies the builder's references as they are and does not resolve any field against defaults.
     * Later setter calls on the builder do not reach an object already built, because the setters
     * replace the builder's references instead of changing them.
     */
    private IceOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.xzwoIceStackName = builder.xzwoIceStackName;
        this.defaults = builder.defaults;
        this.networkStaticMappingName = builder.networkStaticMappingName;
        this.flags = builder.flags;
        this.gatherFlags = builder.gatherFlags;
        this.stunServers = builder.stunServers;
        this.stunSessionOptions = builder.stunSessionOptions;
        this.maxChannels = builder.maxChannels;
        this.maxPeers = builder.maxPeers;
        this.maxChecks = builder.maxChecks;
        this.checkInterval = builder.checkInterval;
        this.keepAliveInterval = builder.keepAliveInterval;
        this.gatheringPhaseMaxDuration = builder.gatheringPhaseMaxDuration;
        this.connectivityChecksPhaseMaxDuration = builder.connectivityChecksPhaseMaxDuration;
        this.connectivityChecksControllingCommitTimeout = builder.connectivityChecksControllingCommitTimeout;
        this.unknownOptions = builder.unknownOptions;
    }
    
    public PbOptional<CsObjectRecordName> getXzwoIceStackName() {
        return xzwoIceStackName;
    }
    
    public IceDefaults getDefaults() {
        return defaults;
    }
    
    public PbOptional<CsObjectRecordName> getNetworkStaticMappingName() {
        return networkStaticMappingName;
    }
    
    /**
     * For a field left at default this returns a wrapper whose isDefault is true, not the default
     * flags; use orDefault(getFlagsDefault(getDefaults())) to get the effective set.
     */
    public PbDefaultable<PbFlagSet<IceFlag>> getFlags() {
        return flags;
    }
    
    public PbDefaultable<PbFlagSet<IceGatherFlag>> getGatherFlags() {
        return gatherFlags;
    }
    
    public IceStunServerList getStunServers() {
        return stunServers;
    }
    
    public PbDefaultable<StunSessionOptions> getStunSessionOptions() {
        return stunSessionOptions;
    }
    
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxChannels() {
        return maxChannels;
    }
    
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxPeers() {
        return maxPeers;
    }
    
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxChecks() {
        return maxChecks;
    }
    
    public PbDefaultable<PbIntUnsigned> getCheckInterval() {
        return checkInterval;
    }
    
    public PbDefaultable<PbIntPositive> getKeepAliveInterval() {
        return keepAliveInterval;
    }
    
    public PbDefaultable<PbOptional<PbIntPositive>> getGatheringPhaseMaxDuration() {
        return gatheringPhaseMaxDuration;
    }
    
    public PbDefaultable<PbOptional<PbIntPositive>> getConnectivityChecksPhaseMaxDuration() {
        return connectivityChecksPhaseMaxDuration;
    }
    
    public PbDefaultable<PbOptional<PbIntPositive>> getConnectivityChecksControllingCommitTimeout() {
        return connectivityChecksControllingCommitTimeout;
    }
    
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    
    /**
     * Walks the fields in declaration order and writes each one under its Values or Stores
     * address. With includeDefaults off, a field left at default is skipped. With it on, the
     * effective value from orDefault is written instead, so restoring that output gives explicit
     * values where this object had defaults. Example: STANDARD defaults with only maxChannels set
     * to an empty optional, and includeDefaults off, writes stunServers and maxChannels = -1 and
     * nothing else.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // An absent name writes no key, which restore reads back as empty again.
        if (this.xzwoIceStackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_ICE_STACK_NAME.getAddress(), this.xzwoIceStackName.get());
        }
        // Compared with STANDARD because that is the Builder's starting value, so omitting the key
        // restores the same defaults.
        if (this.defaults != IceDefaults.STANDARD || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);
        }
        if (this.networkStaticMappingName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_STATIC_MAPPING_NAME.getAddress(), this.networkStaticMappingName.get());
        }
        // The default flags are resolved against this object's own defaults, not a global set.
        if (!this.flags.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(),
                                  this.flags.orDefault(getFlagsDefault(this.defaults)));
        }
        // Example: flags explicitly set and gatherFlags left at default, with defaults included,
        // writes the gather flags that getGatherFlagsDefault derives from those explicit flags.
        if (!this.gatherFlags.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.GATHER_FLAGS.getAddress(),
                                  this.gatherFlags.orDefault(getGatherFlagsDefault(this.defaults, this.flags.orDefault(getFlagsDefault(this.defaults)))));
        }
        // Written even for the empty list, so restore always finds this sub-store in output from
        // this method.
        storeBuilder.setStore(Stores.STUN_SERVERS.getAddress(), this.stunServers.store());
        // Stored as a nested store built with the same storeOptions, so includeDefaults also
        // applies inside it.
        if (!this.stunSessionOptions.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.STUN_SESSION_OPTIONS.getAddress(),
                                  this.stunSessionOptions.orDefault(getStunSessionOptionsDefault()).store(storeOptions));
        }
        // An explicitly empty optional value is stored as -1.
        if (!this.maxChannels.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbOptional<PbIntUnsigned> value = this.maxChannels.orDefault(getMaxChannelsDefault());
            // Example: an explicit 10 writes 10, and an explicit empty value writes -1; a field
            // left at default with includeDefaults off writes nothing. restore maps these three
            // cases back to the same three states.
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_CHANNELS.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_CHANNELS.getAddress(), -1);
            }
        }
        if (!this.maxPeers.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbOptional<PbIntUnsigned> value = this.maxPeers.orDefault(getMaxPeersDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_PEERS.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_PEERS.getAddress(), -1);
            }
        }
        if (!this.maxChecks.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbOptional<PbIntUnsigned> value = this.maxChecks.orDefault(getMaxChecksDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_CHECKS.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_CHECKS.getAddress(), -1);
            }
        }
        // There is no -1 case here, because these fields have no empty state, so the stored
        // integer is always the value itself.
        if (!this.checkInterval.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.CHECK_INTERVAL.getAddress(),
                                     this.checkInterval.orDefault(getCheckIntervalDefault()).intValue());
        }
        if (!this.keepAliveInterval.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.KEEP_ALIVE_INTERVAL.getAddress(),
                                     this.keepAliveInterval.orDefault(getKeepAliveIntervalDefault()).intValue());
        }
        if (!this.gatheringPhaseMaxDuration.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbOptional<PbIntPositive> value = this.gatheringPhaseMaxDuration.orDefault(getGatheringPhaseMaxDurationDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.GATHERING_PHASE_MAX_DURATION.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.GATHERING_PHASE_MAX_DURATION.getAddress(), -1);
            }
        }
        if (!this.connectivityChecksPhaseMaxDuration.isDefault() || storeOptions.isIncludeDefaults()) {
            // Of the durations, only this default depends on this.defaults.
            final PbOptional<PbIntPositive> value = this.connectivityChecksPhaseMaxDuration.orDefault(getConnectivityChecksPhaseMaxDurationDefault(this.defaults));
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.CONNECTIVITY_CHECKS_PHASE_MAX_DURATION.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.CONNECTIVITY_CHECKS_PHASE_MAX_DURATION.getAddress(), -1);
            }
        }
        if (!this.connectivityChecksControllingCommitTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbOptional<PbIntPositive> value = this.connectivityChecksControllingCommitTimeout.orDefault(getConnectivityChecksControllingCommitTimeoutDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT.getAddress(), -1);
            }
        }
        // Merged after every known key has been set. restore removes all known addresses before it
        // keeps unknownOptions, so for an object built by restore the two key sets do not overlap.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }
    
    
    /**
     * Hands every field except xzwoIceStackName to a new builder of the other type, passing the
     * PbDefaultable wrappers unresolved instead of their effective values.
     * networkStaticMappingName goes to setInMapStaticStackName. The builder is returned unbuilt so
     * callers can change it further.
     */
    public de.galberex.xzwo.ice.IceOptions.Builder toXzwoBuilder() {
        final de.galberex.xzwo.ice.IceOptions.Builder builder =
                de.galberex.xzwo.ice.IceOptions.Builder.newInstance()
                                                        .setDefaults(this.defaults)
                                                        .setInMapStaticStackName(this.networkStaticMappingName)
                                                        .setFlags(this.flags)
                                                        .setGatherFlags(this.gatherFlags)
                                                        .setStunServers(this.stunServers)
                                                        .setStunSessionOptions(this.stunSessionOptions)
                                                        .setMaxChannels(this.maxChannels)
                                                        .setMaxPeers(this.maxPeers)
                                                        .setMaxChecks(this.maxChecks)
                                                        .setCheckInterval(this.checkInterval)
                                                        .setKeepAliveInterval(this.keepAliveInterval)
                                                        .setGatheringPhaseMaxDuration(this.gatheringPhaseMaxDuration)
                                                        .setConnectivityChecksPhaseMaxDuration(this.connectivityChecksPhaseMaxDuration)
                                                        .setConnectivityChecksControllingCommitTimeout(this.connectivityChecksControllingCommitTimeout)
                                                        .setUnknownOptions(this.unknownOptions);
        return builder;
    }
    
    /**
     * Builds a new object of the other type on each call.
     */
    public de.galberex.xzwo.ice.IceOptions toXzwo() {
        return toXzwoBuilder().build();
    }
    
    
    /**
     * The Builder starts with this object's references; changing it leaves this object unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computed once and cached in hash. A result that happens to be 0 is recomputed on every call
     * but stays correct. Every field takes part, including unknownOptions and the PbDefaultable
     * wrappers themselves rather than their effective values; because the fields are final, the
     * cached value holds as long as the field objects' own hash codes do not change.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoIceStackName.hashCode();
            result = prime * result + this.defaults.hashCode();
            result = prime * result + this.networkStaticMappingName.hashCode();
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.gatherFlags.hashCode();
            result = prime * result + this.stunServers.hashCode();
            result = prime * result + this.stunSessionOptions.hashCode();
            result = prime * result + this.maxChannels.hashCode();
            result = prime * result + this.maxPeers.hashCode();
            result = prime * result + this.maxChecks.hashCode();
            result = prime * result + this.checkInterval.hashCode();
            result = prime * result + this.keepAliveInterval.hashCode();
            result = prime * result + this.gatheringPhaseMaxDuration.hashCode();
            result = prime * result + this.connectivityChecksPhaseMaxDuration.hashCode();
            result = prime * result + this.connectivityChecksControllingCommitTimeout.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    /**
     * Compares the same fields as hashCode, wrappers and unknownOptions included. Two objects
     * whose effective settings match can therefore differ, for instance when one has a field at
     * default and the other sets it explicitly, wherever PbDefaultable tells those apart.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IceOptions)) {
            return false;
        }
        final IceOptions other = (IceOptions)obj;
        // A quick rejection, used only when both sides have already cached a hash: different
        // hashes prove the objects differ, while 0 on either side may only mean the hash has not
        // been computed yet.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.xzwoIceStackName.equals(other.xzwoIceStackName)) {
            return false;
        }
        if (!this.defaults.equals(other.defaults)) {
            return false;
        }
        if (!this.networkStaticMappingName.equals(other.networkStaticMappingName)) {
            return false;
        }
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.gatherFlags.equals(other.gatherFlags)) {
            return false;
        }
        if (!this.stunServers.equals(other.stunServers)) {
            return false;
        }
        if (!this.stunSessionOptions.equals(other.stunSessionOptions)) {
            return false;
        }
        if (!this.maxChannels.equals(other.maxChannels)) {
            return false;
        }
        if (!this.maxPeers.equals(other.maxPeers)) {
            return false;
        }
        if (!this.maxChecks.equals(other.maxChecks)) {
            return false;
        }
        if (!this.checkInterval.equals(other.checkInterval)) {
            return false;
        }
        if (!this.keepAliveInterval.equals(other.keepAliveInterval)) {
            return false;
        }
        if (!this.gatheringPhaseMaxDuration.equals(other.gatheringPhaseMaxDuration)) {
            return false;
        }
        if (!this.connectivityChecksPhaseMaxDuration.equals(other.connectivityChecksPhaseMaxDuration)) {
            return false;
        }
        if (!this.connectivityChecksControllingCommitTimeout.equals(other.connectivityChecksControllingCommitTimeout)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders through store with TO_STRING_INSTANCE, so which fields appear, and whether
        // defaults are shown, follow those options; each call builds the store again.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    /**
     * Mutable and without synchronization. Each setter checks its argument for null and returns
     * this for chaining. The convenience overloads wrap a bare value in PbOptional and
     * PbDefaultable as needed, so any of them marks the field explicit.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * Shares the source's references; the source itself cannot be changed through the builder.
         */
        public static Builder copyOf(final IceOptions source) {
            return new Builder(source);
        }
        
        /**
         * Reads each known key and sets only what parses, so a missing or unparsable key leaves
         * the field in its starting state and causes no failure. Everything else in store is kept
         * as unknownOptions.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Starts from a copy of the whole store and removes every known address, leaving only
            // the unknown keys. A new field needs its key in Values or Stores, or its key would
            // also stay here and be written back a second time by store.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // fromString gives empty for a missing or unparsable value, which matches the starting
            // state, so only a present result is set.
            final PbOptional<CsObjectRecordName> xzwoIceStackName =
                    CsObjectRecordName.fromString(store.getValue(Values.XZWO_ICE_STACK_NAME.getAddress()));
            if (xzwoIceStackName.isPresent()) {
                builder.setXzwoIceStackName(xzwoIceStackName);
            }
            // An unknown or missing defaults name leaves STANDARD in place.
            final PbOptional<IceDefaults> defaults =
                    IceDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            final PbOptional<CsObjectRecordName> networkStaticMappingName =
                    CsObjectRecordName.fromString(store.getValue(Values.NETWORK_STATIC_MAPPING_NAME.getAddress()));
            if (networkStaticMappingName.isPresent()) {
                builder.setNetworkStaticMappingName(networkStaticMappingName);
            }
            // Only an explicit parse result is set; a default result leaves the builder's own
            // default in place.
            final PbDefaultable<PbFlagSet<IceFlag>> flags = 
                    PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()),
                                               IceFlag.values(),
                                               IceFlag.class);
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }
            final PbDefaultable<PbFlagSet<IceGatherFlag>> gatherFlags =
                    PbFlagSet.parseDefaultable(store.getValue(Values.GATHER_FLAGS.getAddress()),
                                               IceGatherFlag.values(),
                                               IceGatherFlag.class);
            if (!gatherFlags.isDefault()) {
                builder.setGatherFlags(gatherFlags);
            }
            // A missing sub-store leaves the empty list; a present one is restored by
            // IceStunServerList.restore, and a nested options store by StunSessionOptions.restore.
            final PbOptional<PbStore> stunServersStore = store.getStore(Stores.STUN_SERVERS.getAddress());
            if (stunServersStore.isPresent()) {
                builder.setStunServers(IceStunServerList.restore(stunServersStore.get()));
            }
            final PbOptional<PbStore> stunSessionOptionsStore = store.getStore(Stores.STUN_SESSION_OPTIONS.getAddress());
            if (stunSessionOptionsStore.isPresent()) {
                builder.setStunSessionOptions(StunSessionOptions.restore(stunSessionOptionsStore.get()));
            }
            // Decoding is the same for all three limits. Example: a stored 10 becomes explicit 10.
            // When PbIntUnsigned.fromInt yields nothing, a stored -1 becomes an explicit empty
            // value, while any other rejected number is ignored and the field stays at default, as
            // it does when the key is missing.
            final PbOptional<Integer> maxChannelsInt = store.getValueInt(Values.MAX_CHANNELS.getAddress());
            if (maxChannelsInt.isPresent()) {
                final PbOptional<PbIntUnsigned> maxChannels = PbIntUnsigned.fromInt(maxChannelsInt);
                if (maxChannels.isPresent()) {
                    builder.setMaxChannels(maxChannels);
                } else if (maxChannelsInt.get().intValue() == -1) {
                    builder.setMaxChannels(PbOptional.empty());
                }
            }
            final PbOptional<Integer> maxPeersInt = store.getValueInt(Values.MAX_PEERS.getAddress());
            if (maxPeersInt.isPresent()) {
                final PbOptional<PbIntUnsigned> maxPeers = PbIntUnsigned.fromInt(maxPeersInt);
                if (maxPeers.isPresent()) {
                    builder.setMaxPeers(maxPeers);
                } else if (maxPeersInt.get().intValue() == -1) {
                    builder.setMaxPeers(PbOptional.empty());
                }
            }
            final PbOptional<Integer> maxChecksInt = store.getValueInt(Values.MAX_CHECKS.getAddress());
            if (maxChecksInt.isPresent()) {
                final PbOptional<PbIntUnsigned> maxChecks = PbIntUnsigned.fromInt(maxChecksInt);
                if (maxChecks.isPresent()) {
                    builder.setMaxChecks(maxChecks);
                } else if (maxChecksInt.get().intValue() == -1) {
                    builder.setMaxChecks(PbOptional.empty());
                }
            }
            // These have no empty form, so any number the conversion rejects, -1 included, leaves
            // the field at default.
            final PbOptional<PbIntUnsigned> checkInterval =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.CHECK_INTERVAL.getAddress()));
            if (checkInterval.isPresent()) {
                builder.setCheckInterval(checkInterval.get());
            }
            final PbOptional<PbIntPositive> keepAliveInterval =
                    PbIntPositive.fromInt(store.getValueInt(Values.KEEP_ALIVE_INTERVAL.getAddress()));
            if (keepAliveInterval.isPresent()) {
                builder.setKeepAliveInterval(keepAliveInterval.get());
            }
            final PbOptional<Integer> gatheringPhaseMaxDurationInt =
                    store.getValueInt(Values.GATHERING_PHASE_MAX_DURATION.getAddress());
            // Same decoding as the limits, but through PbIntPositive.fromInt. A stored -1 that it
            // rejects becomes explicit empty; any other rejected number leaves the field at
            // default.
            if (gatheringPhaseMaxDurationInt.isPresent()) {
                final PbOptional<PbIntPositive> gatheringPhaseMaxDuration =
                        PbIntPositive.fromInt(gatheringPhaseMaxDurationInt);
                if (gatheringPhaseMaxDuration.isPresent()) {
                    builder.setGatheringPhaseMaxDuration(gatheringPhaseMaxDuration);
                } else if (gatheringPhaseMaxDurationInt.get().intValue() == -1) {
                    builder.setGatheringPhaseMaxDuration(PbOptional.empty());
                }
            }
            final PbOptional<Integer> connectivityChecksPhaseMaxDurationInt =
                    store.getValueInt(Values.CONNECTIVITY_CHECKS_PHASE_MAX_DURATION.getAddress());
            if (connectivityChecksPhaseMaxDurationInt.isPresent()) {
                final PbOptional<PbIntPositive> connectivityChecksPhaseMaxDuration =
                        PbIntPositive.fromInt(connectivityChecksPhaseMaxDurationInt);
                if (connectivityChecksPhaseMaxDuration.isPresent()) {
                    builder.setConnectivityChecksPhaseMaxDuration(connectivityChecksPhaseMaxDuration);
                } else if (connectivityChecksPhaseMaxDurationInt.get().intValue() == -1) {
                    builder.setConnectivityChecksPhaseMaxDuration(PbOptional.empty());
                }
            }
            final PbOptional<Integer> connectivityChecksControllingCommitTimeoutInt =
                    store.getValueInt(Values.CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT.getAddress());
            if (connectivityChecksControllingCommitTimeoutInt.isPresent()) {
                final PbOptional<PbIntPositive> connectivityChecksControllingCommitTimeout =
                        PbIntPositive.fromInt(connectivityChecksControllingCommitTimeoutInt);
                if (connectivityChecksControllingCommitTimeout.isPresent()) {
                    builder.setConnectivityChecksControllingCommitTimeout(connectivityChecksControllingCommitTimeout);
                } else if (connectivityChecksControllingCommitTimeoutInt.get().intValue() == -1) {
                    builder.setConnectivityChecksControllingCommitTimeout(PbOptional.empty());
                }
            }
            // Holds the copy left after the deletions above, which is every key this method did
            // not recognize.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }
        
        /**
         * Copies each setting from options through the matching setter, with
         * getInMapStaticStackName feeding networkStaticMappingName, the reverse of toXzwoBuilder.
         * The stack name comes from the argument and is marked present through PbOptional.of.
         */
        public static Builder fromXzwo(final de.galberex.xzwo.ice.IceOptions options,
                                       final CsObjectRecordName iceStackName) {
            PbArguments.checkNotNull(options, "options");
            final Builder builder = newInstance().setXzwoIceStackName(iceStackName)
                                                 .setDefaults(options.getDefaults())
                                                 .setNetworkStaticMappingName(options.getInMapStaticStackName())
                                                 .setFlags(options.getFlags())
                                                 .setGatherFlags(options.getGatherFlags())
                                                 .setStunServers(options.getStunServers())
                                                 .setStunSessionOptions(options.getStunSessionOptions())
                                                 .setMaxChannels(options.getMaxChannels())
                                                 .setMaxPeers(options.getMaxPeers())
                                                 .setMaxChecks(options.getMaxChecks())
                                                 .setCheckInterval(options.getCheckInterval())
                                                 .setKeepAliveInterval(options.getKeepAliveInterval())
                                                 .setGatheringPhaseMaxDuration(options.getGatheringPhaseMaxDuration())
                                                 .setConnectivityChecksPhaseMaxDuration(options.getConnectivityChecksPhaseMaxDuration())
                                                 .setConnectivityChecksControllingCommitTimeout(options.getConnectivityChecksControllingCommitTimeout())
                                                 .setUnknownOptions(options.getUnknownOptions());
            return builder;
        }
        

        /**
         * Starting values, which DEFAULT_INSTANCE and restore both rely on. This is the state that
         * store omits, except for stunServers, which store always writes.
         */
        private PbOptional<CsObjectRecordName> xzwoIceStackName = PbOptional.empty();
        private IceDefaults defaults = IceDefaults.STANDARD;
        
        private PbOptional<CsObjectRecordName> networkStaticMappingName = PbOptional.empty();
        
        private PbDefaultable<PbFlagSet<IceFlag>> flags = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<IceGatherFlag>> gatherFlags = PbDefaultable.getDefault();
        
        private IceStunServerList stunServers = IceStunServerList.getEmptyInstance();
        private PbDefaultable<StunSessionOptions> stunSessionOptions = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxChannels = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxPeers = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxChecks = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> checkInterval = PbDefaultable.getDefault();
        private PbDefaultable<PbIntPositive> keepAliveInterval = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> gatheringPhaseMaxDuration = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksPhaseMaxDuration = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksControllingCommitTimeout = PbDefaultable.getDefault();
        
        private PbStore unknownOptions = PbStore.getEmptyInstance();
        
        
        private Builder() {
        }
        
        /**
         * Copies references only; nothing is resolved or validated.
         */
        private Builder(final IceOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.xzwoIceStackName = source.xzwoIceStackName;
            this.defaults = source.defaults;
            this.networkStaticMappingName = source.networkStaticMappingName;
            this.flags = source.flags;
            this.gatherFlags = source.gatherFlags;
            this.stunServers = source.stunServers;
            this.stunSessionOptions = source.stunSessionOptions;
            this.maxChannels = source.maxChannels;
            this.maxPeers = source.maxPeers;
            this.maxChecks = source.maxChecks;
            this.checkInterval = source.checkInterval;
            this.keepAliveInterval = source.keepAliveInterval;
            this.gatheringPhaseMaxDuration = source.gatheringPhaseMaxDuration;
            this.connectivityChecksPhaseMaxDuration = source.connectivityChecksPhaseMaxDuration;
            this.connectivityChecksControllingCommitTimeout = source.connectivityChecksControllingCommitTimeout;
            this.unknownOptions = source.unknownOptions;
        }
        
        public PbOptional<CsObjectRecordName> getXzwoIceStackName() {
            return this.xzwoIceStackName;
        }
        
        /**
         * Pass PbOptional.empty() to clear the name; the other overload always marks it present.
         */
        public Builder setXzwoIceStackName(final PbOptional<CsObjectRecordName> xzwoIceStackName) {
            PbArguments.checkNotNull(xzwoIceStackName, "xzwoIceStackName");
            this.xzwoIceStackName = xzwoIceStackName;
            return this;
        }
        
        public Builder setXzwoIceStackName(final CsObjectRecordName xzwoIceStackName) {
            return setXzwoIceStackName(PbOptional.of(xzwoIceStackName));
        }
        
        public IceDefaults getDefaults() {
            return this.defaults;
        }
        
        public Builder setDefaults(final IceDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }
        
        public PbOptional<CsObjectRecordName> getNetworkStaticMappingName() {
            return this.networkStaticMappingName;
        }
        
        public Builder setNetworkStaticMappingName(final PbOptional<CsObjectRecordName> networkStaticMappingName) {
            PbArguments.checkNotNull(networkStaticMappingName, "networkStaticMappingName");
            this.networkStaticMappingName = networkStaticMappingName;
            return this;
        }
        
        public Builder setNetworkStaticMappingName(final CsObjectRecordName networkStaticMappingName) {
            return setNetworkStaticMappingName(PbOptional.of(networkStaticMappingName));
        }
        
        /**
         * Converts through CsObjectRecordName.newInstance, so whatever that method accepts or
         * rejects applies here too.
         */
        public Builder setNetworkStaticMappingName(final String networkStaticMappingName) {
            return setNetworkStaticMappingName(CsObjectRecordName.newInstance(networkStaticMappingName));
        }
        
        public PbDefaultable<PbFlagSet<IceFlag>> getFlags() {
            return this.flags;
        }
        
        /**
         * Passing PbDefaultable.getDefault() puts the field back to default; the other flag
         * overloads always make it explicit.
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<IceFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }
        
        public Builder setFlags(final PbFlagSet<IceFlag> flags) {
            return setFlags(PbDefaultable.of(flags));
        }
        
        public Builder setFlags(final Iterable<IceFlag> flags) {
            return setFlags(PbFlagSet.of(flags));
        }
        
        /**
         * The varargs form needs at least one flag; for an empty set, use the Iterable or
         * PbFlagSet overload.
         */
        public Builder setFlags(final IceFlag flag0,
                                final IceFlag... otherFlags) {
            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }
        
        public PbDefaultable<PbFlagSet<IceGatherFlag>> getGatherFlags() {
            return this.gatherFlags;
        }
        
        public Builder setGatherFlags(final PbDefaultable<PbFlagSet<IceGatherFlag>> gatherFlags) {
            PbArguments.checkNotNull(gatherFlags, "gatherFlags");
            this.gatherFlags = gatherFlags;
            return this;
        }
        
        public Builder setGatherFlags(final PbFlagSet<IceGatherFlag> gatherFlags) {
            return setGatherFlags(PbDefaultable.of(gatherFlags));
        }
        
        public Builder setGatherFlags(final Iterable<IceGatherFlag> gatherFlags) {
            return setGatherFlags(PbFlagSet.of(gatherFlags));
        }
        
        public Builder setGatherFlags(final IceGatherFlag gatherFlag0,
                                      final IceGatherFlag... otherGatherFlags) {
            return setGatherFlags(PbFlagSet.of(gatherFlag0, otherGatherFlags));
        }
        
        public IceStunServerList getStunServers() {
            return this.stunServers;
        }
        
        /**
         * There is no default wrapper here; use IceStunServerList.getEmptyInstance() to get back
         * to the starting value.
         */
        public Builder setStunServers(final IceStunServerList stunServers) {
            PbArguments.checkNotNull(stunServers, "stunServers");
            this.stunServers = stunServers;
            return this;
        }
        
        public PbDefaultable<StunSessionOptions> getStunSessionOptions() {
            return this.stunSessionOptions;
        }
        
        public Builder setStunSessionOptions(final PbDefaultable<StunSessionOptions> stunSessionOptions) {
            PbArguments.checkNotNull(stunSessionOptions, "stunSessionOptions");
            this.stunSessionOptions = stunSessionOptions;
            return this;
        }
        
        public Builder setStunSessionOptions(final StunSessionOptions stunSessionOptions) {
            return setStunSessionOptions(PbDefaultable.of(stunSessionOptions));
        }
        
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxChannels() {
            return this.maxChannels;
        }
        
        /**
         * The overloads below narrow step by step: a PbDefaultable can restore default, a
         * PbOptional makes the field explicit but possibly empty, and a PbIntUnsigned or int makes
         * it an explicit number. The int form goes through PbIntUnsigned.valueOf, whose range
         * rules apply. The same pattern repeats for maxPeers and maxChecks.
         */
        public Builder setMaxChannels(final PbDefaultable<PbOptional<PbIntUnsigned>> maxChannels) {
            PbArguments.checkNotNull(maxChannels, "maxChannels");
            this.maxChannels = maxChannels;
            return this;
        }
        
        public Builder setMaxChannels(final PbOptional<PbIntUnsigned> maxChannels) {
            return setMaxChannels(PbDefaultable.of(maxChannels));
        }
        
        public Builder setMaxChannels(final PbIntUnsigned maxChannels) {
            return setMaxChannels(PbOptional.of(maxChannels));
        }
        
        public Builder setMaxChannels(final int maxChannels) {
            return setMaxChannels(PbIntUnsigned.valueOf(maxChannels));
        }
        
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxPeers() {
            return this.maxPeers;
        }
        
        public Builder setMaxPeers(final PbDefaultable<PbOptional<PbIntUnsigned>> maxPeers) {
            PbArguments.checkNotNull(maxPeers, "maxPeers");
            this.maxPeers = maxPeers;
            return this;
        }
        
        public Builder setMaxPeers(final PbOptional<PbIntUnsigned> maxPeers) {
            return setMaxPeers(PbDefaultable.of(maxPeers));
        }
        
        public Builder setMaxPeers(final PbIntUnsigned maxPeers) {
            return setMaxPeers(PbOptional.of(maxPeers));
        }
        
        public Builder setMaxPeers(final int maxPeers) {
            return setMaxPeers(PbIntUnsigned.valueOf(maxPeers));
        }
        
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxChecks() {
            return this.maxChecks;
        }
        
        public Builder setMaxChecks(final PbDefaultable<PbOptional<PbIntUnsigned>> maxChecks) {
            PbArguments.checkNotNull(maxChecks, "maxChecks");
            this.maxChecks = maxChecks;
            return this;
        }
        
        public Builder setMaxChecks(final PbOptional<PbIntUnsigned> maxChecks) {
            return setMaxChecks(PbDefaultable.of(maxChecks));
        }
        
        public Builder setMaxChecks(final PbIntUnsigned maxChecks) {
            return setMaxChecks(PbOptional.of(maxChecks));
        }
        
        public Builder setMaxChecks(final int maxChecks) {
            return setMaxChecks(PbIntUnsigned.valueOf(maxChecks));
        }
        
        public PbDefaultable<PbIntUnsigned> getCheckInterval() {
            return this.checkInterval;
        }
        
        /**
         * No PbOptional level exists here, because checkInterval has no empty state.
         */
        public Builder setCheckInterval(final PbDefaultable<PbIntUnsigned> checkInterval) {
            PbArguments.checkNotNull(checkInterval, "checkInterval");
            this.checkInterval = checkInterval;
            return this;
        }
        
        public Builder setCheckInterval(final PbIntUnsigned checkInterval) {
            return setCheckInterval(PbDefaultable.of(checkInterval));
        }
        
        public Builder setCheckInterval(final int checkInterval) {
            return setCheckInterval(PbIntUnsigned.valueOf(checkInterval));
        }
        
        public PbDefaultable<PbIntPositive> getKeepAliveInterval() {
            return this.keepAliveInterval;
        }
        
        public Builder setKeepAliveInterval(final PbDefaultable<PbIntPositive> keepAliveInterval) {
            PbArguments.checkNotNull(keepAliveInterval, "keepAliveInterval");
            this.keepAliveInterval = keepAliveInterval;
            return this;
        }
        
        public Builder setKeepAliveInterval(final PbIntPositive keepAliveInterval) {
            return setKeepAliveInterval(PbDefaultable.of(keepAliveInterval));
        }
        
        /**
         * Goes through PbIntPositive.valueOf, so its range rules decide which ints are accepted.
         */
        public Builder setKeepAliveInterval(final int keepAliveInterval) {
            return setKeepAliveInterval(PbIntPositive.valueOf(keepAliveInterval));
        }
        
        public PbDefaultable<PbOptional<PbIntPositive>> getGatheringPhaseMaxDuration() {
            return this.gatheringPhaseMaxDuration;
        }
        
        /**
         * Same three-level pattern as the limits, with PbIntPositive numbers; the duration fields
         * below follow it too.
         */
        public Builder setGatheringPhaseMaxDuration(final PbDefaultable<PbOptional<PbIntPositive>> gatheringPhaseMaxDuration) {
            PbArguments.checkNotNull(gatheringPhaseMaxDuration, "gatheringPhaseMaxDuration");
            this.gatheringPhaseMaxDuration = gatheringPhaseMaxDuration;
            return this;
        }
        
        public Builder setGatheringPhaseMaxDuration(final PbOptional<PbIntPositive> gatheringPhaseMaxDuration) {
            return setGatheringPhaseMaxDuration(PbDefaultable.of(gatheringPhaseMaxDuration));
        }
        
        public Builder setGatheringPhaseMaxDuration(final PbIntPositive gatheringPhaseMaxDuration) {
            return setGatheringPhaseMaxDuration(PbOptional.of(gatheringPhaseMaxDuration));
        }
        
        public Builder setGatheringPhaseMaxDuration(final int gatheringPhaseMaxDuration) {
            return setGatheringPhaseMaxDuration(PbIntPositive.valueOf(gatheringPhaseMaxDuration));
        }
        
        public PbDefaultable<PbOptional<PbIntPositive>> getConnectivityChecksPhaseMaxDuration() {
            return this.connectivityChecksPhaseMaxDuration;
        }
        
        public Builder setConnectivityChecksPhaseMaxDuration(final PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksPhaseMaxDuration) {
            PbArguments.checkNotNull(connectivityChecksPhaseMaxDuration, "connectivityChecksPhaseMaxDuration");
            this.connectivityChecksPhaseMaxDuration = connectivityChecksPhaseMaxDuration;
            return this;
        }
        
        public Builder setConnectivityChecksPhaseMaxDuration(final PbOptional<PbIntPositive> connectivityChecksPhaseMaxDuration) {
            return setConnectivityChecksPhaseMaxDuration(PbDefaultable.of(connectivityChecksPhaseMaxDuration));
        }
        
        public Builder setConnectivityChecksPhaseMaxDuration(final PbIntPositive connectivityChecksPhaseMaxDuration) {
            return setConnectivityChecksPhaseMaxDuration(PbOptional.of(connectivityChecksPhaseMaxDuration));
        }
        
        public Builder setConnectivityChecksPhaseMaxDuration(final int connectivityChecksPhaseMaxDuration) {
            return setConnectivityChecksPhaseMaxDuration(PbIntPositive.valueOf(connectivityChecksPhaseMaxDuration));
        }
        
        public PbDefaultable<PbOptional<PbIntPositive>> getConnectivityChecksControllingCommitTimeout() {
            return this.connectivityChecksControllingCommitTimeout;
        }
        
        public Builder setConnectivityChecksControllingCommitTimeout(final PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksControllingCommitTimeout) {
            PbArguments.checkNotNull(connectivityChecksControllingCommitTimeout, "connectivityChecksControllingCommitTimeout");
            this.connectivityChecksControllingCommitTimeout = connectivityChecksControllingCommitTimeout;
            return this;
        }
        
        public Builder setConnectivityChecksControllingCommitTimeout(final PbOptional<PbIntPositive> connectivityChecksControllingCommitTimeout) {
            return setConnectivityChecksControllingCommitTimeout(PbDefaultable.of(connectivityChecksControllingCommitTimeout));
        }
        
        public Builder setConnectivityChecksControllingCommitTimeout(final PbIntPositive connectivityChecksControllingCommitTimeout) {
            return setConnectivityChecksControllingCommitTimeout(PbOptional.of(connectivityChecksControllingCommitTimeout));
        }
        
        /**
         * The Integer is unboxed with intValue, so null throws NullPointerException before any
         * other check.
         */
        public Builder setConnectivityChecksControllingCommitTimeout(final Integer connectivityChecksControllingCommitTimeout) {
            return setConnectivityChecksControllingCommitTimeout(PbIntPositive.valueOf(connectivityChecksControllingCommitTimeout.intValue()));
        }
        
        public Builder setConnectivityChecksControllingCommitTimeout(final int connectivityChecksControllingCommitTimeout) {
            return setConnectivityChecksControllingCommitTimeout(PbIntPositive.valueOf(connectivityChecksControllingCommitTimeout));
        }
        
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }
        
        /**
         * Replaces the kept unknown keys as a whole; store merges them after the known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }
        
        /**
         * Each call makes a new IceOptions from the current state. The builder stays usable, and
         * later changes do not affect objects built earlier.
         */
        public IceOptions build() {
            return new IceOptions(this);
        }
        
        /**
         * Builds a new object first, so the output matches what build() would store.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }
        
        public de.galberex.xzwo.ice.IceOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }
        
        public de.galberex.xzwo.ice.IceOptions toXzwo() {
            return build().toXzwo();
        }

        /**
         * Builds a new object on every call, so nothing is cached and the value changes whenever
         * the builder changes. A Builder kept in a hash-based collection must not be modified
         * while it is there.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the objects they would build are equal; each call builds
         * both.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the state the builder would build, through IceOptions.toString.
            return build().toString();
        }
        
    }
    
    
    /**
     * Keys for single values in the store; each string is that key's address. Renaming one changes
     * the stored format: existing stores would no longer restore that field, and restore would
     * keep the old key among the unknown options.
     */
    public enum Values implements PbStoreField {
        
        XZWO_ICE_STACK_NAME("xzwoIceStackName"),
        DEFAULTS("defaults"),
        NETWORK_STATIC_MAPPING_NAME("networkStaticMappingName"),
        FLAGS("flags"),
        GATHER_FLAGS("gatherFlags"),
        MAX_CHANNELS("maxChannels"),
        MAX_PEERS("maxPeers"),
        MAX_CHECKS("maxChecks"),
        CHECK_INTERVAL("checkInterval"),
        KEEP_ALIVE_INTERVAL("keepAliveInterval"),
        GATHERING_PHASE_MAX_DURATION("gatheringPhaseMaxDuration"),
        CONNECTIVITY_CHECKS_PHASE_MAX_DURATION("connectivityChecksPhaseMaxDuration"),
        CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT("connectivityChecksControllingCommitTimeout");
        
        /**
         * Created once per constant and shared by store and restore.
         */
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
    
    
    /**
     * Keys for nested stores rather than single values. Being private, only this class uses them,
     * while Values is public.
     */
    private static enum Stores implements PbStoreField {
        
        STUN_SERVERS("stunServers"),
        STUN_SESSION_OPTIONS("stunSessionOptions");
        
        private final PbStoreAddress address;
        
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
        
    }
    
}
