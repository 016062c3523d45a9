/*
 * Holds one immutable set of ICE settings, builds it through a mutable Builder, and converts it to
 * and from a PbStore. Most settings are wrapped in PbDefaultable, which keeps "left unset"
 * separate from an explicit value. The concrete fallback is worked out only when needed, through
 * the static get...Default methods. Some of those depend on the chosen IceDefaults profile, and
 * the gather-flag fallback also depends on whether the resolved flags contain LITE.
 * Builder.restore reads each known address from a store, keeps every entry it does not recognise
 * in unknownOptions, and build() freezes the builder into an IceOptions. store() writes back the
 * non-default settings, or all of them when asked, writes an explicit "no limit" as -1, and merges
 * the unrecognised entries back in.
 */
package de.galberex.xzwo.ice;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ice.stun.IceStunServerList;
import de.galberex.xzwo.stun.session.StunSessionOptions;

/**
 * All fields except the cached hash are final and are copied once from a Builder. Equality and
 * hashing cover every setting, including the unrecognised store entries, and a setting left
 * default is not equal to the same value set explicitly.
 */
public final class IceOptions {
    
    /**
     * Flag defaults per profile. Only MICROSOFT_LYNC and MICROSOFT_TEAMS have entries, so
     * getFlagsDefault sends every other profile, such as STANDARD, to FLAGS_DEFAULT.
     */
    private static final ImmutableMap<IceDefaults,PbFlagSet<IceFlag>> FLAGS_DEFAULTS;
    /**
     * Fallback flags for any profile missing from FLAGS_DEFAULTS.
     */
    private static final PbFlagSet<IceFlag> FLAGS_DEFAULT;
    
    /**
     * Gather-flag defaults per profile for full ICE. getGatherFlagsDefault uses this table only
     * when the resolved flags lack LITE.
     */
    private static final ImmutableMap<IceDefaults,PbFlagSet<IceGatherFlag>> GATHER_FLAGS_DEFAULTS;
    /**
     * Gather-flag defaults per profile, used instead of GATHER_FLAGS_DEFAULTS when the resolved
     * flags contain LITE.
     */
    private static final ImmutableMap<IceDefaults,PbFlagSet<IceGatherFlag>> GATHER_FLAGS_ICE_LITE_DEFAULTS;
    
    /**
     * Fallback gather flags for full ICE when the profile has no entry in GATHER_FLAGS_DEFAULTS.
     */
    private static final PbFlagSet<IceGatherFlag> GATHER_FLAGS_DEFAULT;
    /**
     * Fallback gather flags for ICE lite when the profile has no entry in
     * GATHER_FLAGS_ICE_LITE_DEFAULTS.
     */
    private static final PbFlagSet<IceGatherFlag> GATHER_FLAGS_ICE_LITE_DEFAULT;
    
    /**
     * Shared fallback for the STUN session settings, returned as the same object on every call.
     */
    private static final StunSessionOptions STUN_SESSION_OPTIONS_DEFAULT;
    
    /**
     * The count limits are optionals because an empty optional stands for "no limit". All three
     * defaults here are present, so an unset limit always resolves to a number.
     */
    private static final PbOptional<PbIntUnsigned> MAX_CHANNELS_DEFAULT;
    private static final PbOptional<PbIntUnsigned> MAX_PEERS_DEFAULT;
    private static final PbOptional<PbIntUnsigned> MAX_CHECKS_DEFAULT;
    
    /**
     * Not optional, so this setting cannot be turned off. It only falls back to this value when
     * left default.
     */
    private static final PbIntUnsigned CHECK_INTERVAL_DEFAULT;
    
    private static final PbIntPositive KEEP_ALIVE_INTERVAL_DEFAULT;
    
    /**
     * The duration limits are optional in the same way as the count limits. This default is
     * present, so an unset gathering phase is bounded.
     */
    private static final PbOptional<PbIntPositive> GATHERING_PHASE_MAX_DURATION_DEFAULT;
    
    /**
     * Consulted before the single default below. A profile key mapped to an empty optional
     * resolves to "no limit", while a profile with no key falls back to
     * CONNECTIVITY_CHECKS_PHASE_MAX_DURATION_DEFAULT.
     */
    private static final ImmutableMap<IceDefaults,PbOptional<PbIntPositive>> CONNECTIVITY_CHECKS_PHASE_MAX_DURATION_DEFAULTS;
    private static final PbOptional<PbIntPositive> CONNECTIVITY_CHECKS_PHASE_MAX_DURATION_DEFAULT;
    
    /**
     * Fallback for the controlling commit timeout. Unlike the phase duration, it does not vary by
     * profile.
     */
    private static final PbOptional<PbIntPositive> CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT_DEFAULT;
    
    /**
     * Fallback for the channel timeout. It is the same for every profile.
     */
    private static final PbOptional<PbIntPositive> CHANNEL_TIMEOUT_DEFAULT;
    
    static {
        
        // Guava's ImmutableMap.get returns null for a key that was never put. The lookup methods
        // below rely on that null to pick the single fallback, so only profiles that need
        // different values get an entry.
        FLAGS_DEFAULTS = PbEnumMaps.<IceDefaults,PbFlagSet<IceFlag>>immutableMapBuilder(IceDefaults.class)
                .put(IceDefaults.MICROSOFT_LYNC, PbFlagSet.of(IceFlag.EARLY, IceFlag.STUN_LYNC, IceFlag.RELAXED))
                .put(IceDefaults.MICROSOFT_TEAMS, PbFlagSet.of(IceFlag.EARLY, IceFlag.STUN_LYNC, IceFlag.RELAXED))
                .build();
        
        // Used by STANDARD and any other profile without a map entry.
        FLAGS_DEFAULT = PbFlagSet.of(IceFlag.EARLY, IceFlag.AGGRESSIVE_NOMINATION);
        
        // The Lync and Teams entries start from the same three flags and add the same groups.
        // Teams then removes PRFLX_MAPPED as the last step of its chain, which is the only
        // difference between the two.
        GATHER_FLAGS_DEFAULTS = PbEnumMaps.<IceDefaults,PbFlagSet<IceGatherFlag>>immutableMapBuilder(IceDefaults.class)
                .put(IceDefaults.MICROSOFT_LYNC, PbFlagSet.of(IceGatherFlag.UDP, IceGatherFlag.MSTCP_ACTIVE, IceGatherFlag.MSTCP_PASSIVE)
                        .addKnownFlags(IceGatherFlag.FLAGS_SOURCE)
                        .addKnownFlags(IceGatherFlag.FOUNDATION_LYNC))
                .put(IceDefaults.MICROSOFT_TEAMS, PbFlagSet.of(IceGatherFlag.UDP, IceGatherFlag.MSTCP_ACTIVE, IceGatherFlag.MSTCP_PASSIVE)
                        .addKnownFlags(IceGatherFlag.FLAGS_SOURCE)
                        .addKnownFlags(IceGatherFlag.FOUNDATION_LYNC)
                        .removeKnownFlags(IceGatherFlag.PRFLX_MAPPED))
                .build();
        
        // Both Microsoft profiles add FOUNDATION_LYNC to the generic lite set of UDP and HOST.
        GATHER_FLAGS_ICE_LITE_DEFAULTS = PbEnumMaps.<IceDefaults,PbFlagSet<IceGatherFlag>>immutableMapBuilder(IceDefaults.class)
                .put(IceDefaults.MICROSOFT_LYNC, PbFlagSet.of(IceGatherFlag.UDP, IceGatherFlag.HOST, IceGatherFlag.FOUNDATION_LYNC))
                .put(IceDefaults.MICROSOFT_TEAMS, PbFlagSet.of(IceGatherFlag.UDP, IceGatherFlag.HOST, IceGatherFlag.FOUNDATION_LYNC))
                .build();
        
        // For full ICE, UDP and TCP_SO plus the FLAGS_SOURCE group.
        GATHER_FLAGS_DEFAULT = PbFlagSet.of(IceGatherFlag.UDP, IceGatherFlag.TCP_SO)
                .addKnownFlags(IceGatherFlag.FLAGS_SOURCE);
        
        GATHER_FLAGS_ICE_LITE_DEFAULT = PbFlagSet.of(IceGatherFlag.UDP, IceGatherFlag.HOST);
        
        // Taken once at class initialisation, so every unset IceOptions resolves to this same
        // object.
        STUN_SESSION_OPTIONS_DEFAULT = StunSessionOptions.getDefaultInstance();
        
        // The numeric defaults below apply only where a setting is left default. store() writes
        // them out only when the store options ask for defaults to be included.
        MAX_CHANNELS_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(100));
        
        MAX_PEERS_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(50));
        
        MAX_CHECKS_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(50));
        
        CHECK_INTERVAL_DEFAULT = PbIntUnsigned.valueOf(20);
        
        KEEP_ALIVE_INTERVAL_DEFAULT = PbIntPositive.valueOf(15_000);
        
        GATHERING_PHASE_MAX_DURATION_DEFAULT = PbOptional.of(PbIntPositive.valueOf(10_000));
        
        //  Microsoft Teams has no limit on the connectivity checks phase duration by default.
        CONNECTIVITY_CHECKS_PHASE_MAX_DURATION_DEFAULTS = PbEnumMaps.<IceDefaults,PbOptional<PbIntPositive>>immutableMapBuilder(IceDefaults.class)
                .put(IceDefaults.MICROSOFT_TEAMS, PbOptional.<PbIntPositive>empty())
                .build();
        // Fallback for every profile except MICROSOFT_TEAMS, which the map above overrides.
        CONNECTIVITY_CHECKS_PHASE_MAX_DURATION_DEFAULT = PbOptional.of(PbIntPositive.valueOf(10_000));
        
        CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT_DEFAULT = PbOptional.of(PbIntPositive.valueOf(4_000));
        
        CHANNEL_TIMEOUT_DEFAULT = PbOptional.of(PbIntPositive.valueOf(5_000));
        
    }
    
    /**
     * Returns the instance built from an untouched Builder. Every defaultable field in it is still
     * marked default rather than holding the values above, so callers resolve each one with
     * orDefault and the matching get...Default method.
     */
    public static IceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Shorthand for Builder.restore followed by build(). Entries in the store that it does not
     * recognise end up in getUnknownOptions().
     */
    public static IceOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * Resolves the flag fallback for a profile, and rejects null. Example: STANDARD has no entry
     * in FLAGS_DEFAULTS, the lookup gives null, and the result is {EARLY, AGGRESSIVE_NOMINATION}.
     * MICROSOFT_TEAMS gives {EARLY, STUN_LYNC, RELAXED} instead.
     */
    public static PbFlagSet<IceFlag> getFlagsDefault(final IceDefaults defaults) {
        
        PbArguments.checkNotNull(defaults, "defaults");
        
        PbFlagSet<IceFlag> result = FLAGS_DEFAULTS.get(defaults);
        if (result == null) {
            result = FLAGS_DEFAULT;
        }
        
        return result;
        
    }
    
    /**
     * Picks the gather-flag fallback from two tables, keyed by the profile and by whether flags
     * contains LITE. Callers pass already-resolved flags, as store() does. flags is not
     * null-checked, and it is dereferenced directly.
     */
    public static PbFlagSet<IceGatherFlag> getGatherFlagsDefault(final IceDefaults defaults, final PbFlagSet<IceFlag> flags) {
        
        PbArguments.checkNotNull(defaults, "defaults");
        
        final PbFlagSet<IceGatherFlag> result;
        // LITE decides the table. Example: STANDARD with flags {LITE} finds no lite entry and
        // returns {UDP, HOST}. STANDARD without LITE returns GATHER_FLAGS_DEFAULT.
        if (!flags.getKnownFlags().contains(IceFlag.LITE)) {
            
            PbFlagSet<IceGatherFlag> r = GATHER_FLAGS_DEFAULTS.get(defaults);
            if (r == null) {
                r = GATHER_FLAGS_DEFAULT;
            }
            
            result = r;
            
        } else {
            
            PbFlagSet<IceGatherFlag> r = GATHER_FLAGS_ICE_LITE_DEFAULTS.get(defaults);
            if (r == null) {
                r = GATHER_FLAGS_ICE_LITE_DEFAULT;
            }
            
            result = r;
            
        }
        
        return result;
        
    }
    
    /**
     * The getters below return the shared constants, so all unset instances resolve to identical
     * objects.
     */
    public static StunSessionOptions getStunSessionOptionsDefault() {
        return STUN_SESSION_OPTIONS_DEFAULT;
    }
    
    public static PbOptional<PbIntUnsigned> getMaxChannelsDefault() {
        return MAX_CHANNELS_DEFAULT;
    }
    
    public static PbOptional<PbIntUnsigned> getMaxPeersDefault() {
        return MAX_PEERS_DEFAULT;
    }
    
    public static PbOptional<PbIntUnsigned> getMaxChecksDefault() {
        return MAX_CHECKS_DEFAULT;
    }
    
    public static PbIntUnsigned getCheckIntervalDefault() {
        return CHECK_INTERVAL_DEFAULT;
    }
    
    public static PbIntPositive getKeepAliveIntervalDefault() {
        return KEEP_ALIVE_INTERVAL_DEFAULT;
    }
    
    public static PbOptional<PbIntPositive> getGatheringPhaseMaxDurationDefault() {
        return GATHERING_PHASE_MAX_DURATION_DEFAULT;
    }
    
    /**
     * Resolves the connectivity-check phase limit for a profile, and rejects null. MICROSOFT_TEAMS
     * returns an empty optional, meaning no limit. STANDARD misses the map and returns the present
     * default of 10_000.
     */
    public static PbOptional<PbIntPositive> getConnectivityChecksPhaseMaxDurationDefault(final IceDefaults defaults) {
        
        PbArguments.checkNotNull(defaults, "defaults");
        
        PbOptional<PbIntPositive> result = CONNECTIVITY_CHECKS_PHASE_MAX_DURATION_DEFAULTS.get(defaults);
        if (result == null) {
            result = CONNECTIVITY_CHECKS_PHASE_MAX_DURATION_DEFAULT;
        }
        
        return result;
        
    }
    
    public static PbOptional<PbIntPositive> getConnectivityChecksControllingCommitTimeoutDefault() {
        return CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT_DEFAULT;
    }
    
    public static PbOptional<PbIntPositive> getChannelTimeoutDefault() {
        return CHANNEL_TIMEOUT_DEFAULT;
    }
    
    /**
     * Store addresses of the plain values. Builder.restore reads from these keys and deletes each
     * of them from its copy of the store to find the unrecognised entries. Renaming an address
     * means values stored under the old name will no longer be read and will land in
     * unknownOptions instead.
     */
    private static enum Values implements PbStoreField {
        
        DEFAULTS("defaults"),
        
        IN_STACK_NAME("inStackName"),
        IN_MAP_STATIC_STACK_NAME("inMapStaticStackName"),
        
        FLAGS("flags"),
        GATHER_FLAGS("gatherFlags"),
        
        MAX_CHANNELS("maxChannels"),
        MAX_PEERS("maxPeers"),
        MAX_CHECKS("maxChecks"),
        CHECK_INTERVAL("checkInterval"),
        KEEP_ALIVE_INTERVAL("keepAliveInterval"),
        GATHERING_PHASE_MAX_DURATION("gatheringPhaseMaxDuration"),
        CONNECTIVITY_CHECKS_PHASE_MAX_DURATION("connectivityChecksPhaseMaxDuration"),
        CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT("connectivityChecksControllingCommitTimeout"),
        CHANNEL_TIMEOUT("channelTimeout")
        
        ;
        
        /**
         * Each address is turned into a PbStoreAddress once, when the enum constant is created,
         * and reused on every store and restore.
         */
        private Values(final String address) {
            
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
            
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
        private final PbStoreAddress address;
        
    }
    
    /**
     * Addresses of the settings kept as nested stores rather than single values. Restore reads
     * them with getStore and removes them with delStore.
     */
    private static enum Stores implements PbStoreField {
        
        STUN_SERVERS("stunServers"),
        STUN_SESSION_OPTIONS("stunSessionOptions")
        
        ;
        
        private Stores(String address) {
            
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
            
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
        private final PbStoreAddress address;
        
    }
    
    /**
     * Declared after both enums and the defaults block. Java runs static initialisers in textual
     * order, so the block below sees the fallback constants already set.
     */
    private static final IceOptions DEFAULT_INSTANCE;
    
    static {
        // Built from a fresh Builder, so every setting here is in its unset state.
        DEFAULT_INSTANCE = new IceOptions(Builder.newInstance());
    }
    
    /**
     * Copies the builder's field references. The builder's setters only reassign fields, so
     * changing the builder after build() does not alter this instance.
     */
    private IceOptions(final Builder builder) {
        
        PbArguments.checkNotNull(builder, "builder");
        
        this.defaults = builder.defaults;
        this.inStackName = builder.inStackName;
        this.inMapStaticStackName = builder.inMapStaticStackName;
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
        this.channelTimeout = builder.channelTimeout;
        this.unknownOptions = builder.unknownOptions;
        
    }
    
    /**
     * Never null. STANDARD unless a profile was set or restored.
     */
    public IceDefaults getDefaults() {
        return defaults;
    }
    
    /**
     * Empty when unset. It has no fallback, and store() omits it when empty.
     */
    public PbOptional<CsObjectRecordName> getInStackName() {
        return inStackName;
    }
    
    public PbOptional<CsObjectRecordName> getInMapStaticStackName() {
        return inMapStaticStackName;
    }
    
    /**
     * May be the default marker. The effective flags are
     * getFlags().orDefault(getFlagsDefault(getDefaults())).
     */
    public PbDefaultable<PbFlagSet<IceFlag>> getFlags() {
        return flags;
    }
    
    /**
     * To resolve these, first resolve getFlags(), because the fallback depends on whether the
     * resolved flags contain LITE, as store() does.
     */
    public PbDefaultable<PbFlagSet<IceGatherFlag>> getGatherFlags() {
        return gatherFlags;
    }
    
    /**
     * Not defaultable. When never set it is the empty list, and store() always writes it.
     */
    public IceStunServerList getStunServers() {
        return stunServers;
    }
    
    /**
     * Resolve with getStunSessionOptionsDefault() when it is still the default marker.
     */
    public PbDefaultable<StunSessionOptions> getStunSessionOptions() {
        return stunSessionOptions;
    }
    
    /**
     * The two layers carry different meanings: the default marker means "use 100", while an
     * explicit empty optional means no channel limit.
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxChannels() {
        return maxChannels;
    }
    
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxPeers() {
        return maxPeers;
    }
    
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxChecks() {
        return maxChecks;
    }
    
    /**
     * A plain number rather than an optional, so it has no "no limit" state.
     */
    public PbDefaultable<PbIntUnsigned> getCheckInterval() {
        return checkInterval;
    }
    
    public PbDefaultable<PbIntPositive> getKeepAliveInterval() {
        return keepAliveInterval;
    }
    
    public PbDefaultable<PbOptional<PbIntPositive>> getGatheringPhaseMaxDuration() {
        return gatheringPhaseMaxDuration;
    }
    
    /**
     * The fallback depends on getDefaults(), so resolve it through
     * getConnectivityChecksPhaseMaxDurationDefault with this instance's profile.
     */
    public PbDefaultable<PbOptional<PbIntPositive>> getConnectivityChecksPhaseMaxDuration() {
        return connectivityChecksPhaseMaxDuration;
    }
    
    public PbDefaultable<PbOptional<PbIntPositive>> getConnectivityChecksControllingCommitTimeout() {
        return connectivityChecksControllingCommitTimeout;
    }
    
    public PbDefaultable<PbOptional<PbIntPositive>> getChannelTimeout() {
        return channelTimeout;
    }
    
    /**
     * Store entries that restore did not recognise. They are kept so that store() can write them
     * back.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    /**
     * Builds a store holding every setting that is not default. When
     * storeOptions.isIncludeDefaults() is set, it also writes settings left unset, resolved to the
     * values they fall back to. Optional limits that resolve to empty are written as -1 so restore
     * can tell "no limit" apart from "absent".
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // The profile is not defaultable, so STANDARD counts as its default and is omitted unless
        // defaults are requested.
        if (defaults != IceDefaults.STANDARD || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        }
        
        if (inStackName.isPresent()) {
            storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), inStackName.get());
        }
        
        if (inMapStaticStackName.isPresent()) {
            storeBuilder.setValue(Values.IN_MAP_STATIC_STACK_NAME.getAddress(), inMapStaticStackName.get());
        }
        
        // When written because defaults are requested, the stored flags are the resolved profile
        // fallback, not a default marker.
        if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault(defaults)));
        }
        
        if (!gatherFlags.isDefault() || storeOptions.isIncludeDefaults()) {
            // The gather fallback is chosen from the resolved flags. Example: flags unset under
            // STANDARD resolve to {EARLY, AGGRESSIVE_NOMINATION}, which lacks LITE, so unset
            // gather flags are written as GATHER_FLAGS_DEFAULT.
            storeBuilder.setValue(Values.GATHER_FLAGS.getAddress(), gatherFlags.orDefault(getGatherFlagsDefault(defaults, flags.orDefault(getFlagsDefault(defaults)))));
        }
        
        // Written on every call, even when the list is empty, because there is no default marker
        // to test.
        storeBuilder.setStore(Stores.STUN_SERVERS.getAddress(), stunServers.store());
        
        if (!stunSessionOptions.isDefault() || storeOptions.isIncludeDefaults()) {
            // The nested options are stored with the same storeOptions, so including defaults
            // carries through into the STUN session store.
            storeBuilder.setStore(Stores.STUN_SESSION_OPTIONS.getAddress(), stunSessionOptions.orDefault(getStunSessionOptionsDefault()).store(storeOptions));
        }
        
        // Example: setMaxChannels(PbOptional.empty()) is not default, resolves to empty, and
        // writes -1. Left unset, it is written only when defaults are requested, and then as 100.
        if (!maxChannels.isDefault() || storeOptions.isIncludeDefaults()) {
            
            final PbOptional<PbIntUnsigned> value = maxChannels.orDefault(getMaxChannelsDefault());
            
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_CHANNELS.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_CHANNELS.getAddress(), -1);
            }
            
        }
        
        if (!maxPeers.isDefault() || storeOptions.isIncludeDefaults()) {
            
            final PbOptional<PbIntUnsigned> value = maxPeers.orDefault(getMaxPeersDefault());
            
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_PEERS.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_PEERS.getAddress(), -1);
            }
            
        }
        
        if (!maxChecks.isDefault() || storeOptions.isIncludeDefaults()) {
            
            final PbOptional<PbIntUnsigned> value = maxChecks.orDefault(getMaxChecksDefault());
            
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_CHECKS.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_CHECKS.getAddress(), -1);
            }
            
        }
        
        // No -1 branch here, because the interval is always a number once resolved.
        if (!checkInterval.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.CHECK_INTERVAL.getAddress(), checkInterval.orDefault(getCheckIntervalDefault()).intValue());
        }
        
        if (!keepAliveInterval.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.KEEP_ALIVE_INTERVAL.getAddress(), keepAliveInterval.orDefault(getKeepAliveIntervalDefault()).intValue());
        }
        
        if (!gatheringPhaseMaxDuration.isDefault() || storeOptions.isIncludeDefaults()) {
            
            final PbOptional<PbIntPositive> value = gatheringPhaseMaxDuration.orDefault(getGatheringPhaseMaxDurationDefault());
            
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.GATHERING_PHASE_MAX_DURATION.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.GATHERING_PHASE_MAX_DURATION.getAddress(), -1);
            }
            
        }
        
        // Under MICROSOFT_TEAMS with defaults requested, an unset value resolves to an empty
        // optional and is written as -1.
        if (!connectivityChecksPhaseMaxDuration.isDefault() || storeOptions.isIncludeDefaults()) {
            
            final PbOptional<PbIntPositive> value = connectivityChecksPhaseMaxDuration.orDefault(getConnectivityChecksPhaseMaxDurationDefault(defaults));
            
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.CONNECTIVITY_CHECKS_PHASE_MAX_DURATION.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.CONNECTIVITY_CHECKS_PHASE_MAX_DURATION.getAddress(), -1);
            }
            
        }
        
        if (!connectivityChecksControllingCommitTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
            
            final PbOptional<PbIntPositive> value = connectivityChecksControllingCommitTimeout.orDefault(getConnectivityChecksControllingCommitTimeoutDefault());
            
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT.getAddress(), -1);
            }
            
        }
        
        if (!channelTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
            
            final PbOptional<PbIntPositive> value = channelTimeout.orDefault(getChannelTimeoutDefault());
            
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.CHANNEL_TIMEOUT.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.CHANNEL_TIMEOUT.getAddress(), -1);
            }
            
        }
        
        // The unrecognised entries are merged in after every known field has been set.
        storeBuilder.merge(unknownOptions, true);
        
        return storeBuilder.build();
        
    }
    
    /**
     * Starts a builder holding this instance's current values, ready to be changed and rebuilt.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    /**
     * Computed once and cached in hash, where 0 marks "not yet computed". If the combined value
     * happens to be 0, it is recomputed on each call.
     */
    @Override
    public int hashCode() {
        
        int result = hash;
        if (result == 0) {
            
            final int prime = 31;
            
            result = 1;
            // Standard 31-multiplier chain over every field in declaration order. It must stay in
            // step with equals().
            result = prime * result + defaults.hashCode();
            result = prime * result + inStackName.hashCode();
            result = prime * result + inMapStaticStackName.hashCode();
            result = prime * result + flags.hashCode();
            result = prime * result + gatherFlags.hashCode();
            result = prime * result + stunServers.hashCode();
            result = prime * result + stunSessionOptions.hashCode();
            result = prime * result + maxChannels.hashCode();
            result = prime * result + maxPeers.hashCode();
            result = prime * result + maxChecks.hashCode();
            result = prime * result + checkInterval.hashCode();
            result = prime * result + keepAliveInterval.hashCode();
            result = prime * result + gatheringPhaseMaxDuration.hashCode();
            result = prime * result + connectivityChecksPhaseMaxDuration.hashCode();
            result = prime * result + connectivityChecksControllingCommitTimeout.hashCode();
            result = prime * result + channelTimeout.hashCode();
            result = prime * result + unknownOptions.hashCode();
            
            hash = result;
            
        }
        
        return result;
        
    }
    
    /**
     * Compares every field, including default markers and unrecognised entries. Two instances that
     * resolve to the same effective settings can therefore still differ.
     */
    @Override
    public boolean equals(final Object obj) {
        
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof IceOptions)) {
            return false;
        }
        
        final IceOptions other = (IceOptions) obj;
        
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field-by-field comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        
        if (!defaults.equals(other.defaults)) {
            return false;
        }
        
        if (!inStackName.equals(other.inStackName)) {
            return false;
        }
        
        if (!inMapStaticStackName.equals(other.inMapStaticStackName)) {
            return false;
        }
        
        if (!flags.equals(other.flags)) {
            return false;
        }
        
        if (!gatherFlags.equals(other.gatherFlags)) {
            return false;
        }
        
        if (!stunServers.equals(other.stunServers)) {
            return false;
        }
        
        if (!stunSessionOptions.equals(other.stunSessionOptions)) {
            return false;
        }
        
        if (!maxChannels.equals(other.maxChannels)) {
            return false;
        }
        
        if (!maxPeers.equals(other.maxPeers)) {
            return false;
        }
        
        if (!maxChecks.equals(other.maxChecks)) {
            return false;
        }
        
        if (!checkInterval.equals(other.checkInterval)) {
            return false;
        }
        
        if (!keepAliveInterval.equals(other.keepAliveInterval)) {
            return false;
        }
        
        if (!gatheringPhaseMaxDuration.equals(other.gatheringPhaseMaxDuration)) {
            return false;
        }
        
        if (!connectivityChecksPhaseMaxDuration.equals(other.connectivityChecksPhaseMaxDuration)) {
            return false;
        }
        
        if (!connectivityChecksControllingCommitTimeout.equals(other.connectivityChecksControllingCommitTimeout)) {
            return false;
        }
        
        if (!channelTimeout.equals(other.channelTimeout)) {
            return false;
        }
        
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        
        return true;
        
    }
    
    /**
     * Renders the store produced with PbStoreOptions.TO_STRING_INSTANCE, so the text shows the
     * same keys that store() would write.
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    /**
     * Mutable and not shared. Every field starts in its unset state, and setters reject null and
     * return this so calls can be chained.
     */
    public static final class Builder {
        
        /**
         * Starts from the same unset state as getDefaultInstance().
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * Copies the field references of source. Setters on the copy replace fields, so source
         * keeps its values.
         */
        public static Builder copyOf(final IceOptions source) {
            return new Builder(source);
        }
        
        /**
         * Rebuilds a builder from a store. Keys that are absent, or values that cannot be read,
         * leave the matching setting unset. Every key not listed in Values or Stores is kept as
         * unknown options.
         */
        public static Builder restore(final PbStore store) {
            
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            
            // Copies the whole store, then deletes each known address. Whatever remains is treated
            // as unrecognised.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            
            {
                
                // Without a readable profile the builder keeps STANDARD.
                final PbOptional<IceDefaults> defaults = IceDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
                if (defaults.isPresent()) {
                    builder.setDefaults(defaults.get());
                }
                
            }
            
            {
                
                // Set only when the stored text yields a record name. Otherwise it stays empty.
                final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
                if (inStackName.isPresent()) {
                    builder.setInStackName(inStackName);
                }
                
            }
            
            {
                
                final PbOptional<CsObjectRecordName> inMapStaticStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_MAP_STATIC_STACK_NAME.getAddress()));
                if (inMapStaticStackName.isPresent()) {
                    builder.setInMapStaticStackName(inMapStaticStackName);
                }
                
            }
            
            {
                
                // The flags are parsed against the IceFlag values. A result that is still default
                // is skipped, which leaves the builder's own default marker in place.
                final PbDefaultable<PbFlagSet<IceFlag>> flags = PbFlagSet.parseDefaultable(
                        store.getValue(Values.FLAGS.getAddress()),
                        IceFlag.values(),
                        IceFlag.class);
                
                if (!flags.isDefault()) {
                    builder.setFlags(flags);
                }
                
            }
            
            {
                
                final PbDefaultable<PbFlagSet<IceGatherFlag>> gatherFlags = PbFlagSet.parseDefaultable(
                        store.getValue(Values.GATHER_FLAGS.getAddress()),
                        IceGatherFlag.values(),
                        IceGatherFlag.class);
                
                if (!gatherFlags.isDefault()) {
                    builder.setGatherFlags(gatherFlags);
                }
                
            }
            
            {
                
                // The server list is restored only when its nested store exists. Otherwise the
                // builder keeps the empty list.
                final PbOptional<PbStore> stunServersStore = store.getStore(Stores.STUN_SERVERS.getAddress());
                
                if (stunServersStore.isPresent()) {
                    builder.setStunServers(IceStunServerList.restore(stunServersStore.get()));
                }
                
            }
            
            {
                
                final PbOptional<PbStore> stunSessionOptionsStore = store.getStore(Stores.STUN_SESSION_OPTIONS.getAddress());
                
                if (stunSessionOptionsStore.isPresent()) {
                    builder.setStunSessionOptions(StunSessionOptions.restore(stunSessionOptionsStore.get()));
                }
                
            }
            
            {
                
                // Three outcomes for the stored int. A value accepted by fromInt sets that limit.
                // A value fromInt rejects that equals -1 sets an explicit "no limit", matching
                // what store() writes. Any other rejected value leaves the limit unset.
                final PbOptional<Integer> maxChannelsInt = store.getValueInt(Values.MAX_CHANNELS.getAddress());
                
                if (maxChannelsInt.isPresent()) {
                    
                    final PbOptional<PbIntUnsigned> maxChannels = PbIntUnsigned.fromInt(maxChannelsInt);
                    if (maxChannels.isPresent()) {
                        builder.setMaxChannels(maxChannels);
                    } else if (maxChannelsInt.get().intValue() == -1) {
                        builder.setMaxChannels(PbOptional.<PbIntUnsigned>empty());
                    }
                    
                }
                
            }
            
            {
                
                final PbOptional<Integer> maxPeersInt = store.getValueInt(Values.MAX_PEERS.getAddress());
                
                if (maxPeersInt.isPresent()) {
                    
                    final PbOptional<PbIntUnsigned> maxPeers = PbIntUnsigned.fromInt(maxPeersInt);
                    if (maxPeers.isPresent()) {
                        builder.setMaxPeers(maxPeers);
                    } else if (maxPeersInt.get().intValue() == -1) {
                        builder.setMaxPeers(PbOptional.<PbIntUnsigned>empty());
                    }
                    
                }
                
            }
            
            {
                
                final PbOptional<Integer> maxChecksInt = store.getValueInt(Values.MAX_CHECKS.getAddress());
                
                if (maxChecksInt.isPresent()) {
                    
                    final PbOptional<PbIntUnsigned> maxChecks = PbIntUnsigned.fromInt(maxChecksInt);
                    if (maxChecks.isPresent()) {
                        builder.setMaxChecks(maxChecks);
                    } else if (maxChecksInt.get().intValue() == -1) {
                        builder.setMaxChecks(PbOptional.<PbIntUnsigned>empty());
                    }
                    
                }
                
            }
            
            {
                
                // Not optional, so -1 has no special meaning here. A value fromInt rejects simply
                // leaves the interval unset.
                final PbOptional<PbIntUnsigned> checkInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.CHECK_INTERVAL.getAddress()));
                
                if (checkInterval.isPresent()) {
                    builder.setCheckInterval(checkInterval.get());
                }
                
            }
            
            {
                
                // As with the check interval, a rejected value is ignored and the default marker
                // stays.
                final PbOptional<PbIntPositive> keepAliveInterval = PbIntPositive.fromInt(store.getValueInt(Values.KEEP_ALIVE_INTERVAL.getAddress()));
                
                if (keepAliveInterval.isPresent()) {
                    builder.setKeepAliveInterval(keepAliveInterval.get());
                }
                
            }
            
            {
                
                // The durations follow the same three-way rule as the count limits: accepted
                // value, -1 meaning no limit, or ignored.
                final PbOptional<Integer> gatheringPhaseMaxDurationInt = store.getValueInt(Values.GATHERING_PHASE_MAX_DURATION.getAddress());
                
                if (gatheringPhaseMaxDurationInt.isPresent()) {
                    
                    final PbOptional<PbIntPositive> gatheringPhaseMaxDuration = PbIntPositive.fromInt(gatheringPhaseMaxDurationInt);
                    if (gatheringPhaseMaxDuration.isPresent()) {
                        builder.setGatheringPhaseMaxDuration(gatheringPhaseMaxDuration);
                    } else if (gatheringPhaseMaxDurationInt.get().intValue() == -1) {
                        builder.setGatheringPhaseMaxDuration(PbOptional.<PbIntPositive>empty());
                    }
                    
                }
                
            }
            
            {
                
                final PbOptional<Integer> connectivityChecksPhaseMaxDurationInt = store.getValueInt(Values.CONNECTIVITY_CHECKS_PHASE_MAX_DURATION.getAddress());
                
                if (connectivityChecksPhaseMaxDurationInt.isPresent()) {
                    
                    final PbOptional<PbIntPositive> connectivityChecksPhaseMaxDuration = PbIntPositive.fromInt(connectivityChecksPhaseMaxDurationInt);
                    if (connectivityChecksPhaseMaxDuration.isPresent()) {
                        builder.setConnectivityChecksPhaseMaxDuration(connectivityChecksPhaseMaxDuration);
                    } else if (connectivityChecksPhaseMaxDurationInt.get().intValue() == -1) {
                        builder.setConnectivityChecksPhaseMaxDuration(PbOptional.<PbIntPositive>empty());
                    }
                    
                }
                
            }
            
            {
                
                final PbOptional<Integer> connectivityChecksControllingCommitTimeoutInt = store.getValueInt(Values.CONNECTIVITY_CHECKS_CONTROLLING_COMMIT_TIMEOUT.getAddress());
                
                if (connectivityChecksControllingCommitTimeoutInt.isPresent()) {
                    
                    final PbOptional<PbIntPositive> connectivityChecksControllingCommitTimeout = PbIntPositive.fromInt(connectivityChecksControllingCommitTimeoutInt);
                    if (connectivityChecksControllingCommitTimeout.isPresent()) {
                        builder.setConnectivityChecksControllingCommitTimeout(connectivityChecksControllingCommitTimeout);
                    } else if (connectivityChecksControllingCommitTimeoutInt.get().intValue() == -1) {
                        builder.setConnectivityChecksControllingCommitTimeout(PbOptional.<PbIntPositive>empty());
                    }
                    
                }
                
            }
            
            {
                
                final PbOptional<Integer> channelTimeoutInt = store.getValueInt(Values.CHANNEL_TIMEOUT.getAddress());
                
                if (channelTimeoutInt.isPresent()) {
                    
                    final PbOptional<PbIntPositive> channelTimeout = PbIntPositive.fromInt(channelTimeoutInt);
                    if (channelTimeout.isPresent()) {
                        builder.setChannelTimeout(channelTimeout);
                    } else if (channelTimeoutInt.get().intValue() == -1) {
                        builder.setChannelTimeout(PbOptional.<PbIntPositive>empty());
                    }
                    
                }
                
            }
            
            // Set after all known fields are read, from the copy with every known address removed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            
            return builder;
            
        }
        
        /**
         * Keeps the field initialisers, so every setting starts unset.
         */
        private Builder() {
            
        }
        
        /**
         * The reference copy behind copyOf and IceOptions.newBuilder.
         */
        private Builder(final IceOptions source) {
            
            PbArguments.checkNotNull(source, "source");
            
            this.defaults = source.defaults;
            this.inStackName = source.inStackName;
            this.inMapStaticStackName = source.inMapStaticStackName;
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
            this.channelTimeout = source.channelTimeout;
            this.unknownOptions = source.unknownOptions;
            
        }
        
        public IceDefaults getDefaults() {
            return defaults;
        }
        
        /**
         * The profile changes which fallbacks apply to the flags, the gather flags and the
         * connectivity-check phase limit. It does not change values that were set explicitly.
         */
        public Builder setDefaults(final IceDefaults defaults) {
            
            PbArguments.checkNotNull(defaults, "defaults");
            
            this.defaults = defaults;
            
            return this;
            
        }
        
        public PbOptional<CsObjectRecordName> getInStackName() {
            return inStackName;
        }
        
        /**
         * Pass an empty optional to clear the name, which makes store() omit it.
         */
        public Builder setInStackName(final PbOptional<CsObjectRecordName> inStackName) {
            
            PbArguments.checkNotNull(inStackName, "inStackName");
            
            this.inStackName = inStackName;
            
            return this;
            
        }
        
        /**
         * Wraps the name in a present optional. The PbOptional overload is the only way to clear
         * it.
         */
        public Builder setInStackName(final CsObjectRecordName inStackName) {
            return setInStackName(PbOptional.<CsObjectRecordName>of(inStackName));
        }
        
        /**
         * Converts the text with CsObjectRecordName.newInstance before storing it.
         */
        public Builder setInStackName(final String inStackName) {
            return setInStackName(CsObjectRecordName.newInstance(inStackName));
        }
        
        public PbOptional<CsObjectRecordName> getInMapStaticStackName() {
            return inMapStaticStackName;
        }
        
        public Builder setInMapStaticStackName(final PbOptional<CsObjectRecordName> inMapStaticStackName) {
            
            PbArguments.checkNotNull(inMapStaticStackName, "inMapStaticStackName");
            
            this.inMapStaticStackName = inMapStaticStackName;
            
            return this;
            
        }
        
        public Builder setInMapStaticStackName(final CsObjectRecordName inMapStaticStackName) {
            return setInMapStaticStackName(PbOptional.<CsObjectRecordName>of(inMapStaticStackName));
        }
        
        public Builder setInMapStaticStackName(final String inMapStaticStackName) {
            return setInMapStaticStackName(CsObjectRecordName.newInstance(inMapStaticStackName));
        }
        
        public PbDefaultable<PbFlagSet<IceFlag>> getFlags() {
            return flags;
        }
        
        /**
         * Accepts the default marker too, which resets the flags to their profile fallback.
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<IceFlag>> flags) {
            
            PbArguments.checkNotNull(flags, "flags");
            
            this.flags = flags;
            
            return this;
            
        }
        
        /**
         * Wraps an explicit set, so it is no longer treated as default even if it matches the
         * fallback.
         */
        public Builder setFlags(final PbFlagSet<IceFlag> flags) {
            return setFlags(PbDefaultable.<PbFlagSet<IceFlag>>of(flags));
        }
        
        /**
         * Convenience overloads that build the PbFlagSet and mark it explicit.
         */
        public Builder setFlags(final Iterable<IceFlag> flags) {
            return setFlags(PbFlagSet.of(flags));
        }
        
        public Builder setFlags(final IceFlag flag0, final IceFlag... otherFlags) {
            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }
        
        public PbDefaultable<PbFlagSet<IceGatherFlag>> getGatherFlags() {
            return gatherFlags;
        }
        
        /**
         * Passing the default marker restores the LITE-dependent fallback.
         */
        public Builder setGatherFlags(final PbDefaultable<PbFlagSet<IceGatherFlag>> gatherFlags) {
            
            PbArguments.checkNotNull(gatherFlags, "gatherFlags");
            
            this.gatherFlags = gatherFlags;
            
            return this;
            
        }
        
        /**
         * Marks the set explicit, so it no longer follows changes to flags or the profile.
         */
        public Builder setGatherFlags(final PbFlagSet<IceGatherFlag> gatherFlags) {
            return setGatherFlags(PbDefaultable.<PbFlagSet<IceGatherFlag>>of(gatherFlags));
        }
        
        public Builder setGatherFlags(final Iterable<IceGatherFlag> gatherFlags) {
            return setGatherFlags(PbFlagSet.of(gatherFlags));
        }
        
        public Builder setGatherFlags(final IceGatherFlag gatherFlag0, final IceGatherFlag... otherGatherFlags) {
            return setGatherFlags(PbFlagSet.of(gatherFlag0, otherGatherFlags));
        }
        
        public IceStunServerList getStunServers() {
            return stunServers;
        }
        
        /**
         * Replaces the whole list, and rejects null.
         */
        public Builder setStunServers(final IceStunServerList stunServers) {
            
            PbArguments.checkNotNull(stunServers, "stunServers");
            
            this.stunServers = stunServers;
            
            return this;
            
        }
        
        public PbDefaultable<StunSessionOptions> getStunSessionOptions() {
            return stunSessionOptions;
        }
        
        /**
         * The default marker makes the options fall back to getStunSessionOptionsDefault().
         */
        public Builder setStunSessionOptions(final PbDefaultable<StunSessionOptions> stunSessionOptions) {
            
            PbArguments.checkNotNull(stunSessionOptions, "stunSessionOptions");
            
            this.stunSessionOptions = stunSessionOptions;
            
            return this;
            
        }
        
        public Builder setStunSessionOptions(final StunSessionOptions stunSessionOptions) {
            return setStunSessionOptions(PbDefaultable.<StunSessionOptions>of(stunSessionOptions));
        }
        
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxChannels() {
            return maxChannels;
        }
        
        /**
         * Outer layer: the default marker or an explicit choice. Inner layer: a limit, or empty
         * for no limit.
         */
        public Builder setMaxChannels(final PbDefaultable<PbOptional<PbIntUnsigned>> maxChannels) {
            
            PbArguments.checkNotNull(maxChannels, "maxChannels");
            
            this.maxChannels = maxChannels;
            
            return this;
            
        }
        
        /**
         * An empty optional here means an explicit "no limit", which store() writes as -1.
         */
        public Builder setMaxChannels(final PbOptional<PbIntUnsigned> maxChannels) {
            return setMaxChannels(PbDefaultable.<PbOptional<PbIntUnsigned>>of(maxChannels));
        }
        
        public Builder setMaxChannels(final PbIntUnsigned maxChannels) {
            return setMaxChannels(PbOptional.<PbIntUnsigned>of(maxChannels));
        }
        
        /**
         * The int goes through PbIntUnsigned.valueOf, so whatever that method accepts or rejects
         * applies here.
         */
        public Builder setMaxChannels(final int maxChannels) {
            return setMaxChannels(PbIntUnsigned.valueOf(maxChannels));
        }
        
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxPeers() {
            return maxPeers;
        }
        
        public Builder setMaxPeers(final PbDefaultable<PbOptional<PbIntUnsigned>> maxPeers) {
            
            PbArguments.checkNotNull(maxPeers, "maxPeers");
            
            this.maxPeers = maxPeers;
            
            return this;
            
        }
        
        /**
         * Same two-layer meaning as setMaxChannels. An empty optional is an explicit "no limit".
         */
        public Builder setMaxPeers(final PbOptional<PbIntUnsigned> maxPeers) {
            return setMaxPeers(PbDefaultable.<PbOptional<PbIntUnsigned>>of(maxPeers));
        }
        
        public Builder setMaxPeers(final PbIntUnsigned maxPeers) {
            return setMaxPeers(PbOptional.<PbIntUnsigned>of(maxPeers));
        }
        
        public Builder setMaxPeers(final int maxPeers) {
            return setMaxPeers(PbIntUnsigned.valueOf(maxPeers));
        }
        
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxChecks() {
            return maxChecks;
        }
        
        public Builder setMaxChecks(final PbDefaultable<PbOptional<PbIntUnsigned>> maxChecks) {
            
            PbArguments.checkNotNull(maxChecks, "maxChecks");
            
            this.maxChecks = maxChecks;
            
            return this;
            
        }
        
        /**
         * Same two-layer meaning as setMaxChannels. An empty optional is an explicit "no limit".
         */
        public Builder setMaxChecks(final PbOptional<PbIntUnsigned> maxChecks) {
            return setMaxChecks(PbDefaultable.<PbOptional<PbIntUnsigned>>of(maxChecks));
        }
        
        public Builder setMaxChecks(final PbIntUnsigned maxChecks) {
            return setMaxChecks(PbOptional.<PbIntUnsigned>of(maxChecks));
        }
        
        public Builder setMaxChecks(final int maxChecks) {
            return setMaxChecks(PbIntUnsigned.valueOf(maxChecks));
        }
        
        public PbDefaultable<PbIntUnsigned> getCheckInterval() {
            return checkInterval;
        }
        
        /**
         * Only a default marker or an explicit number, with no "no limit" form.
         */
        public Builder setCheckInterval(final PbDefaultable<PbIntUnsigned> checkInterval) {
            
            PbArguments.checkNotNull(checkInterval, "checkInterval");
            
            this.checkInterval = checkInterval;
            
            return this;
            
        }
        
        public Builder setCheckInterval(final PbIntUnsigned checkInterval) {
            return setCheckInterval(PbDefaultable.<PbIntUnsigned>of(checkInterval));
        }
        
        /**
         * Converts through PbIntUnsigned.valueOf before wrapping the number as explicit.
         */
        public Builder setCheckInterval(final int checkInterval) {
            return setCheckInterval(PbIntUnsigned.valueOf(checkInterval));
        }
        
        public PbDefaultable<PbIntPositive> getKeepAliveInterval() {
            return keepAliveInterval;
        }
        
        /**
         * Only a default marker or an explicit positive number.
         */
        public Builder setKeepAliveInterval(final PbDefaultable<PbIntPositive> keepAliveInterval) {
            
            PbArguments.checkNotNull(keepAliveInterval, "keepAliveInterval");
            
            this.keepAliveInterval = keepAliveInterval;
            
            return this;
            
        }
        
        public Builder setKeepAliveInterval(final PbIntPositive keepAliveInterval) {
            return setKeepAliveInterval(PbDefaultable.<PbIntPositive>of(keepAliveInterval));
        }
        
        /**
         * Converts through PbIntPositive.valueOf, so the value must be acceptable as a positive
         * int.
         */
        public Builder setKeepAliveInterval(final int keepAliveInterval) {
            return setKeepAliveInterval(PbIntPositive.valueOf(keepAliveInterval));
        }
        
        public PbDefaultable<PbOptional<PbIntPositive>> getGatheringPhaseMaxDuration() {
            return gatheringPhaseMaxDuration;
        }
        
        public Builder setGatheringPhaseMaxDuration(final PbDefaultable<PbOptional<PbIntPositive>> gatheringPhaseMaxDuration) {
            
            PbArguments.checkNotNull(gatheringPhaseMaxDuration, "gatheringPhaseMaxDuration");
            
            this.gatheringPhaseMaxDuration = gatheringPhaseMaxDuration;
            
            return this;
            
        }
        
        /**
         * An empty optional here removes the gathering phase limit explicitly.
         */
        public Builder setGatheringPhaseMaxDuration(final PbOptional<PbIntPositive> gatheringPhaseMaxDuration) {
            return setGatheringPhaseMaxDuration(PbDefaultable.<PbOptional<PbIntPositive>>of(gatheringPhaseMaxDuration));
        }
        
        public Builder setGatheringPhaseMaxDuration(final PbIntPositive gatheringPhaseMaxDuration) {
            return setGatheringPhaseMaxDuration(PbOptional.<PbIntPositive>of(gatheringPhaseMaxDuration));
        }
        
        public Builder setGatheringPhaseMaxDuration(final int gatheringPhaseMaxDuration) {
            return setGatheringPhaseMaxDuration(PbIntPositive.valueOf(gatheringPhaseMaxDuration));
        }
        
        public PbDefaultable<PbOptional<PbIntPositive>> getConnectivityChecksPhaseMaxDuration() {
            return connectivityChecksPhaseMaxDuration;
        }
        
        public Builder setConnectivityChecksPhaseMaxDuration(final PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksPhaseMaxDuration) {
            
            PbArguments.checkNotNull(connectivityChecksPhaseMaxDuration, "connectivityChecksPhaseMaxDuration");
            
            this.connectivityChecksPhaseMaxDuration = connectivityChecksPhaseMaxDuration;
            
            return this;
            
        }
        
        /**
         * An empty optional removes the limit for every profile, not just MICROSOFT_TEAMS.
         */
        public Builder setConnectivityChecksPhaseMaxDuration(final PbOptional<PbIntPositive> connectivityChecksPhaseMaxDuration) {
            return setConnectivityChecksPhaseMaxDuration(PbDefaultable.<PbOptional<PbIntPositive>>of(connectivityChecksPhaseMaxDuration));
        }
        
        public Builder setConnectivityChecksPhaseMaxDuration(final PbIntPositive connectivityChecksPhaseMaxDuration) {
            return setConnectivityChecksPhaseMaxDuration(PbOptional.<PbIntPositive>of(connectivityChecksPhaseMaxDuration));
        }
        
        public Builder setConnectivityChecksPhaseMaxDuration(final int connectivityChecksPhaseMaxDuration) {
            return setConnectivityChecksPhaseMaxDuration(PbIntPositive.valueOf(connectivityChecksPhaseMaxDuration));
        }
        
        public PbDefaultable<PbOptional<PbIntPositive>> getConnectivityChecksControllingCommitTimeout() {
            return connectivityChecksControllingCommitTimeout;
        }
        
        public Builder setConnectivityChecksControllingCommitTimeout(final PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksControllingCommitTimeout) {
            
            PbArguments.checkNotNull(connectivityChecksControllingCommitTimeout, "connectivityChecksControllingCommitTimeout");
            
            this.connectivityChecksControllingCommitTimeout = connectivityChecksControllingCommitTimeout;
            
            return this;
            
        }
        
        /**
         * An empty optional means no commit timeout.
         */
        public Builder setConnectivityChecksControllingCommitTimeout(final PbOptional<PbIntPositive> connectivityChecksControllingCommitTimeout) {
            return setConnectivityChecksControllingCommitTimeout(PbDefaultable.<PbOptional<PbIntPositive>>of(connectivityChecksControllingCommitTimeout));
        }
        
        public Builder setConnectivityChecksControllingCommitTimeout(final PbIntPositive connectivityChecksControllingCommitTimeout) {
            return setConnectivityChecksControllingCommitTimeout(PbOptional.<PbIntPositive>of(connectivityChecksControllingCommitTimeout));
        }
        
        /**
         * Unboxes the argument first, so a null Integer fails before any conversion.
         */
        public Builder setConnectivityChecksControllingCommitTimeout(final Integer connectivityChecksControllingCommitTimeout) {
            return setConnectivityChecksControllingCommitTimeout(PbIntPositive.valueOf(connectivityChecksControllingCommitTimeout.intValue()));
        }
        
        /**
         * Converts through PbIntPositive.valueOf before marking the value explicit.
         */
        public Builder setConnectivityChecksControllingCommitTimeout(final int connectivityChecksControllingCommitTimeout) {
            return setConnectivityChecksControllingCommitTimeout(PbIntPositive.valueOf(connectivityChecksControllingCommitTimeout));
        }
        
        public PbDefaultable<PbOptional<PbIntPositive>> getChannelTimeout() {
            return channelTimeout;
        }
        
        public Builder setChannelTimeout(final PbDefaultable<PbOptional<PbIntPositive>> channelTimeout) {
            
            PbArguments.checkNotNull(channelTimeout, "channelTimeout");
            
            this.channelTimeout = channelTimeout;
            
            return this;
            
        }
        
        /**
         * An empty optional means no channel timeout and is stored as -1.
         */
        public Builder setChannelTimeout(final PbOptional<PbIntPositive> channelTimeout) {
            return setChannelTimeout(PbDefaultable.<PbOptional<PbIntPositive>>of(channelTimeout));
        }
        
        public Builder setChannelTimeout(final PbIntPositive channelTimeout) {
            return setChannelTimeout(PbOptional.<PbIntPositive>of(channelTimeout));
        }
        
        /**
         * Converts through PbIntPositive.valueOf before marking the value explicit.
         */
        public Builder setChannelTimeout(final int channelTimeout) {
            return setChannelTimeout(PbIntPositive.valueOf(channelTimeout));
        }
        
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }
        
        /**
         * Replaces every unrecognised entry at once. Keys that match known addresses can end up
         * beside the known fields when store() merges them.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            this.unknownOptions = unknownOptions;
            
            return this;
            
        }
        
        /**
         * Returns a new IceOptions on each call. The builder stays usable, and later changes do
         * not reach instances already built.
         */
        public IceOptions build() {
            return new IceOptions(this);
        }
        
        /**
         * Builds a snapshot and stores it, so the output matches what build().store would produce.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }
        
        /**
         * Builds on each call, so the value changes whenever a setter changes a field. A builder
         * should not be mutated while it sits in a hash-based collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        /**
         * Two builders are equal when the instances they currently build are equal, compared field
         * by field.
         */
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
        
        /**
         * Shows the stored form of the current snapshot.
         */
        @Override
        public String toString() {
            return build().toString();
        }
        
        /**
         * Initial values of a fresh builder. Each defaultable setting starts as the default
         * marker, not as the resolved constant.
         */
        private IceDefaults defaults = IceDefaults.STANDARD;
        private PbOptional<CsObjectRecordName> inStackName = PbOptional.<CsObjectRecordName>empty();
        private PbOptional<CsObjectRecordName> inMapStaticStackName = PbOptional.<CsObjectRecordName>empty();
        /**
         * Kept as the default marker, so a later setDefaults still changes which flags apply.
         */
        private PbDefaultable<PbFlagSet<IceFlag>> flags = PbDefaultable.<PbFlagSet<IceFlag>>getDefault();
        private PbDefaultable<PbFlagSet<IceGatherFlag>> gatherFlags = PbDefaultable.<PbFlagSet<IceGatherFlag>>getDefault();
        /**
         * The empty list rather than a default marker, which is why store() writes it every time.
         */
        private IceStunServerList stunServers = IceStunServerList.getEmptyInstance();
        private PbDefaultable<StunSessionOptions> stunSessionOptions = PbDefaultable.<StunSessionOptions>getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxChannels = PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxPeers = PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxChecks = PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault();
        private PbDefaultable<PbIntUnsigned> checkInterval = PbDefaultable.<PbIntUnsigned>getDefault();
        private PbDefaultable<PbIntPositive> keepAliveInterval = PbDefaultable.<PbIntPositive>getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> gatheringPhaseMaxDuration = PbDefaultable.<PbOptional<PbIntPositive>>getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksPhaseMaxDuration = PbDefaultable.<PbOptional<PbIntPositive>>getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksControllingCommitTimeout = PbDefaultable.<PbOptional<PbIntPositive>>getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> channelTimeout = PbDefaultable.<PbOptional<PbIntPositive>>getDefault();
        /**
         * Empty until restore or setUnknownOptions fills it.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();
        
    }
    
    /**
     * Set from the builder in the constructor. Every field is non-null, because each builder
     * setter rejects null and every initial value is non-null.
     */
    private final IceDefaults defaults;
    private final PbOptional<CsObjectRecordName> inStackName;
    private final PbOptional<CsObjectRecordName> inMapStaticStackName;
    private final PbDefaultable<PbFlagSet<IceFlag>> flags;
    private final PbDefaultable<PbFlagSet<IceGatherFlag>> gatherFlags;
    private final IceStunServerList stunServers;
    private final PbDefaultable<StunSessionOptions> stunSessionOptions;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxChannels;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxPeers;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxChecks;
    private final PbDefaultable<PbIntUnsigned> checkInterval;
    private final PbDefaultable<PbIntPositive> keepAliveInterval;
    private final PbDefaultable<PbOptional<PbIntPositive>> gatheringPhaseMaxDuration;
    private final PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksPhaseMaxDuration;
    private final PbDefaultable<PbOptional<PbIntPositive>> connectivityChecksControllingCommitTimeout;
    private final PbDefaultable<PbOptional<PbIntPositive>> channelTimeout;
    private final PbStore unknownOptions;
    /**
     * Cache for hashCode(). 0 means "not yet computed", and equals() uses the cached value only
     * when both objects have one.
     */
    private int hash;
    
}
