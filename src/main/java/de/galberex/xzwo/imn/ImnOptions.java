/*
 * Holds one immutable set of per-call media options: a defaults kind plus a dozen values that are
 * each either unset or explicitly set. Static tables keyed by ImnDefaults give the fallback value
 * for each kind, and the static get…Default methods resolve a kind to its table entry or to one
 * fixed fallback. A Builder gathers values and build() freezes them into an instance. store writes
 * only set fields unless defaults are requested, and Builder.restore reads a PbStore back into a
 * Builder. restoreUnknownOptions keeps whatever this class does not read.
 */
package de.galberex.xzwo.imn;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.im.ImOptions;
import de.galberex.xzwo.im.heartbeat.ImHeartbeatFlag;
import de.galberex.xzwo.im.heartbeat.ImHeartbeatOptions;
import de.galberex.xzwo.imn.rtp.ImnRtpSrtpSuite;
import de.galberex.xzwo.imn.rtp_sdes.ImnRtpSdesFlag;
import de.galberex.xzwo.rtp.RtpDefaults;
import de.galberex.xzwo.rtp.RtpOptions;
import de.galberex.xzwo.t38.udptl.T38UdptlOptions;
import de.galberex.xzwo.turn.TurnOptions;

public final class ImnOptions {
    /**
     * Must be declared above FLAGS_DEFAULTS because that table's initialiser reads it. Java
     * rejects a forward reference to a static field in an initialiser, so moving it below would
     * stop the class compiling. The same holds for TRANSPORT_FLAGS_DEFAULT and
     * RTP_RTP_OPTIONS_DEFAULT.
     */
    private static final PbFlagSet<ImnFlag> FLAGS_DEFAULT =
        PbFlagSet.getEmptyInstance();

    /**
     * Only MICROSOFT_TEAMS_SITE_SBC differs from the empty default, adding DISABLE_ICE.
     */
    private static final ImmutableMap<ImnDefaults, PbFlagSet<ImnFlag>> FLAGS_DEFAULTS =
        PbEnumMaps.<ImnDefaults, PbFlagSet<ImnFlag>>immutableMapBuilder(ImnDefaults.class)
            .put(
                ImnDefaults.MICROSOFT_TEAMS_SITE_SBC,
                FLAGS_DEFAULT.addKnownFlags(
                    ImnFlag.DISABLE_ICE
                )
            )
            .build();

    /**
     * The fallback for kinds missing from the table below, such as STANDARD and ETSI_TS_103_389,
     * which therefore get only UDP.
     */
    private static final PbFlagSet<ImnTransportFlag> TRANSPORT_FLAGS_DEFAULT =
        PbFlagSet.of(
            ImnTransportFlag.UDP
        );

    /**
     * Every entry starts from TRANSPORT_FLAGS_DEFAULT and adds flags, so UDP is present for every
     * kind. For example, PROVIDER resolves to UDP, UDP_RTP_CONSECUTIVE_PORTS and
     * UDP_NEGOTIATED_PEERS_ONLY. The MICROSOFT_TEAMS_SITE_SBC entry equals the fallback and only
     * makes that choice explicit.
     */
    private static final ImmutableMap<ImnDefaults, PbFlagSet<ImnTransportFlag>> TRANSPORT_FLAGS_DEFAULTS =
        PbEnumMaps.<ImnDefaults, PbFlagSet<ImnTransportFlag>>immutableMapBuilder(ImnDefaults.class)
            .put(
                ImnDefaults.MICROSOFT_LYNC,
                TRANSPORT_FLAGS_DEFAULT.addKnownFlags(
                    ImnTransportFlag.TCP,
                    ImnTransportFlag.TCP_RTP_SINGLE_PORT
                )
            )
            .put(
                ImnDefaults.MICROSOFT_SKYPE_FOR_BUSINESS,
                TRANSPORT_FLAGS_DEFAULT.addKnownFlags(
                    ImnTransportFlag.TCP,
                    ImnTransportFlag.TCP_RTP_SINGLE_PORT
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS,
                TRANSPORT_FLAGS_DEFAULT.addKnownFlags(
                    ImnTransportFlag.RTCP_MUX
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS_PROXY_SBC,
                TRANSPORT_FLAGS_DEFAULT.addKnownFlags(
                    ImnTransportFlag.RTCP_MUX
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS_SITE_SBC,
                TRANSPORT_FLAGS_DEFAULT
            )
            .put(
                ImnDefaults.UNIFY_OPENSCAPE_4000,
                TRANSPORT_FLAGS_DEFAULT.addKnownFlags(
                    ImnTransportFlag.UDP_RTP_CONSECUTIVE_PORTS
                )
            )
            .put(
                ImnDefaults.UNIFY_OPENSCAPE_VOICE,
                TRANSPORT_FLAGS_DEFAULT.addKnownFlags(
                    ImnTransportFlag.UDP_RTP_CONSECUTIVE_PORTS
                )
            )
            .put(
                ImnDefaults.PROVIDER,
                TRANSPORT_FLAGS_DEFAULT.addKnownFlags(
                    ImnTransportFlag.UDP_RTP_CONSECUTIVE_PORTS,
                    ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY
                )
            )
            .build();

    /**
     * Does not depend on the kind, so its getter takes no ImnDefaults argument and store passes
     * none.
     */
    private static final ImOptions TRANSPORT_IM_OPTIONS_DEFAULT =
        ImOptions.getDefaultInstance();

    /**
     * Only PROVIDER gets a heartbeat with REPEAT and STUN. Every other kind uses the plain default
     * instance.
     */
    private static final ImmutableMap<ImnDefaults, ImHeartbeatOptions> TRANSPORT_IM_HEARTBEAT_OPTIONS_DEFAULTS =
        PbEnumMaps.<ImnDefaults, ImHeartbeatOptions>immutableMapBuilder(ImnDefaults.class)
            .put(
                ImnDefaults.PROVIDER,
                ImHeartbeatOptions.Builder.newInstance()
                    .setFlags(ImHeartbeatFlag.REPEAT, ImHeartbeatFlag.STUN)
                    .build()
            )
            .build();

    /**
     * Returned for every kind except PROVIDER. Unlike the tables built from a base value, the
     * table above does not read this field, so its position among the fields does not matter.
     */
    private static final ImHeartbeatOptions TRANSPORT_IM_HEARTBEAT_OPTIONS_DEFAULT =
        ImHeartbeatOptions.getDefaultInstance();

    /**
     * Kind-independent, like the IM options default.
     */
    private static final TurnOptions TURN_OPTIONS_DEFAULT =
        TurnOptions.getDefaultInstance();

    /**
     * The same value for every kind. With defaults included in a store, an unset pool size is
     * written as 30.
     */
    private static final PbIntUnsigned RTP_DTLS_MAX_CHANNELS_PER_POOL =
        PbIntUnsigned.valueOf(30);

    /**
     * Milliseconds, assuming the value is read as such by the user of these options: 10 * 1000 =
     * 10000, which is ten seconds.
     */
    private static final PbIntUnsigned RTP_DTLS_CHANNEL_TIMEOUT =
        PbIntUnsigned.valueOf(10 * 1000);

    /**
     * 2 * 1000 = 2000, which is two seconds in the same unit as the channel timeout.
     */
    private static final PbIntUnsigned RTP_DTLS_RECONNECT_TIMEOUT =
        PbIntUnsigned.valueOf(2 * 1000);

    /**
     * The listed kinds offer only AES_CM_128_HMAC_SHA1_80. Every kind not listed falls back to
     * RTP_SRTP_SUITES_DEFAULT, which holds every suite.
     */
    private static final ImmutableMap<ImnDefaults, PbFlagSet<ImnRtpSrtpSuite>> RTP_SRTP_SUITES_DEFAULTS =
        PbEnumMaps.<ImnDefaults, PbFlagSet<ImnRtpSrtpSuite>>immutableMapBuilder(ImnDefaults.class)
            .put(
                ImnDefaults.MICROSOFT_LYNC,
                PbFlagSet.of(
                    ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80
                )
            )
            .put(
                ImnDefaults.MICROSOFT_SKYPE_FOR_BUSINESS,
                PbFlagSet.of(
                    ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS,
                PbFlagSet.of(
                    ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS_PROXY_SBC,
                PbFlagSet.of(
                    ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS_SITE_SBC,
                PbFlagSet.of(
                    ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80
                )
            )
            .build();

    /**
     * Declared after its table, which is allowed here because the table entries are built with
     * PbFlagSet.of and never read this field. Only getRtpSrtpSuitesDefault reads it, at call time.
     */
    private static final PbFlagSet<ImnRtpSrtpSuite> RTP_SRTP_SUITES_DEFAULT =
        PbFlagSet.allOf(ImnRtpSrtpSuite.class);

    /**
     * Kinds that are not listed fall back to the empty set, so no SDES extras are added for them.
     */
    private static final ImmutableMap<ImnDefaults, PbFlagSet<ImnRtpSdesFlag>> RTP_SDES_FLAGS_DEFAULTS =
        PbEnumMaps.<ImnDefaults, PbFlagSet<ImnRtpSdesFlag>>immutableMapBuilder(ImnDefaults.class)
            .put(
                ImnDefaults.MICROSOFT_LYNC,
                PbFlagSet.of(
                    ImnRtpSdesFlag.INCLUDE_MKI_LYNC
                )
            )
            .put(
                ImnDefaults.MICROSOFT_SKYPE_FOR_BUSINESS,
                PbFlagSet.of(
                    ImnRtpSdesFlag.INCLUDE_LIFETIME,
                    ImnRtpSdesFlag.INCLUDE_MKI_LYNC
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS,
                PbFlagSet.of(
                    ImnRtpSdesFlag.INCLUDE_LIFETIME
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS_PROXY_SBC,
                PbFlagSet.of(
                    ImnRtpSdesFlag.INCLUDE_LIFETIME
                )
            )
            .put(
                ImnDefaults.MICROSOFT_TEAMS_SITE_SBC,
                PbFlagSet.of(
                    ImnRtpSdesFlag.INCLUDE_LIFETIME
                )
            )
            .build();

    /**
     * The fallback the getter returns when RTP_SDES_FLAGS_DEFAULTS has no entry, for example for
     * STANDARD or PROVIDER.
     */
    private static final PbFlagSet<ImnRtpSdesFlag> RTP_SDES_FLAGS_DEFAULT =
        PbFlagSet.getEmptyInstance();

    /**
     * Must come before RTP_RTP_OPTIONS_DEFAULTS, because each entry there is derived from this
     * instance through newBuilder.
     */
    private static final RtpOptions RTP_RTP_OPTIONS_DEFAULT =
        RtpOptions.getDefaultInstance();

    /**
     * Each entry passes the matching RtpDefaults kind into RtpOptions. Kinds that are not listed
     * use the plain RtpOptions default.
     */
    private static final ImmutableMap<ImnDefaults, RtpOptions> RTP_RTP_OPTIONS_DEFAULTS =
        PbEnumMaps.<ImnDefaults, RtpOptions>immutableMapBuilder(ImnDefaults.class)
            .put(
                ImnDefaults.ETSI_TS_103_389,
                RTP_RTP_OPTIONS_DEFAULT.newBuilder()
                    .setDefaults(RtpDefaults.ETSI_TS_103_389)
                    .build()
            )
            .put(
                ImnDefaults.MICROSOFT_LYNC,
                RTP_RTP_OPTIONS_DEFAULT.newBuilder()
                    .setDefaults(RtpDefaults.MICROSOFT_LYNC)
                    .build()
            )
            .put(
                ImnDefaults.MICROSOFT_SKYPE_FOR_BUSINESS,
                RTP_RTP_OPTIONS_DEFAULT.newBuilder()
                    .setDefaults(RtpDefaults.MICROSOFT_SKYPE_FOR_BUSINESS)
                    .build()
            )
            .build();

    /**
     * Kind-independent fallback for the T.38 UDPTL substore.
     */
    private static final T38UdptlOptions T38_UDPTL_OPTIONS_DEFAULT =
        T38UdptlOptions.getDefaultInstance();

    /**
     * The shared instance has kind STANDARD and every field unset, so storing it without defaults
     * yields an empty store.
     */
    public static ImnOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Must stay below every static field it reads through Builder defaults; static initialisers
     * run in text order, and moving it above the tables would not break it, since the builder only
     * keeps STANDARD and unset PbDefaultable values, but any change that makes the constructor or
     * builder read the static tables here would see them still null.
     */
    private static final ImnOptions DEFAULT_INSTANCE =
        new ImnOptions(Builder.newInstance());

    /**
     * Fields missing from the store stay unset, so restore(store(options)) yields an equal
     * instance when the options were stored without defaults.
     */
    public static ImnOptions restore(final PbStore store) {
        // Builder.restore rejects a null store, so null is caught before build runs.
        return Builder.restore(store).build();
    }

    /**
     * Passing the same store to restore and to this method splits it into the part this class
     * understands and the rest, with no key in both.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");

        // Starts from the full content of the given store and only deletes, so unknown keys at any
        // address survive unchanged.
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        // Every known value and every known substore is removed, so what remains holds only
        // entries this class does not read. An entry added to Values or Stores without a matching
        // line in restore would still be removed here.
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }

        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Looks up the flag set for a given ImnDefaults. A kind with no entry in the table gets
     * FLAGS_DEFAULT, which is empty. The same lookup-then-fallback pattern is used by the other
     * per-defaults getters below.
     */
    public static PbFlagSet<ImnFlag> getFlagsDefault(final ImnDefaults defaults) {
        // PbArguments.checkNotNull rejects null before the lookup, because the immutable map's get
        // would otherwise be called with null. The same check opens every per-kind getter.
        PbArguments.checkNotNull(defaults, "defaults");

        PbFlagSet<ImnFlag> result;

        result = FLAGS_DEFAULTS.get(defaults);

        if (result == null) {
            result = FLAGS_DEFAULT;
        }

        return result;
    }

    /**
     * Worked example: MICROSOFT_LYNC yields UDP, TCP and TCP_RTP_SINGLE_PORT; MICROSOFT_TEAMS
     * yields UDP and RTCP_MUX; STANDARD has no entry and falls back to UDP alone.
     */
    public static PbFlagSet<ImnTransportFlag> getTransportFlagsDefault(final ImnDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");

        PbFlagSet<ImnTransportFlag> result;

        result = TRANSPORT_FLAGS_DEFAULTS.get(defaults);

        if (result == null) {
            result = TRANSPORT_FLAGS_DEFAULT;
        }

        return result;
    }

    /**
     * store calls this without a kind, so the IM options fallback is the same whichever
     * ImnDefaults is chosen.
     */
    public static ImOptions getTransportImOptionsDefault() {
        return TRANSPORT_IM_OPTIONS_DEFAULT;
    }

    /**
     * Worked example: PROVIDER resolves to a heartbeat with the REPEAT and STUN flags;
     * MICROSOFT_TEAMS finds no entry and gets ImHeartbeatOptions.getDefaultInstance().
     */
    public static ImHeartbeatOptions getTransportImHeartbeatOptionsDefault(final ImnDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");

        ImHeartbeatOptions result;

        result = TRANSPORT_IM_HEARTBEAT_OPTIONS_DEFAULTS.get(defaults);

        if (result == null) {
            result = TRANSPORT_IM_HEARTBEAT_OPTIONS_DEFAULT;
        }

        return result;
    }

    public static TurnOptions getTurnOptionsDefault() {
        return TURN_OPTIONS_DEFAULT;
    }

    /**
     * Returns the fixed 30 for any kind; there is no per-kind table for the DTLS pool size or the
     * two DTLS timeouts.
     */
    public static PbIntUnsigned getRtpDtlsMaxChannelsPerPoolDefault() {
        return RTP_DTLS_MAX_CHANNELS_PER_POOL;
    }

    /**
     * Returns the fixed channel timeout of 10000; an unset field resolves to this in store.
     */
    public static PbIntUnsigned getRtpDtlsChannelTimeoutDefault() {
        return RTP_DTLS_CHANNEL_TIMEOUT;
    }

    /**
     * Returns the fixed reconnect timeout of 2000, one fifth of the channel timeout.
     */
    public static PbIntUnsigned getRtpDtlsReconnectTimeoutDefault() {
        return RTP_DTLS_RECONNECT_TIMEOUT;
    }

    /**
     * Worked example: MICROSOFT_TEAMS_PROXY_SBC resolves to the single suite
     * AES_CM_128_HMAC_SHA1_80, while PROVIDER and STANDARD, having no entry, resolve to every
     * value of ImnRtpSrtpSuite.
     */
    public static PbFlagSet<ImnRtpSrtpSuite> getRtpSrtpSuitesDefault(final ImnDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");

        PbFlagSet<ImnRtpSrtpSuite> result;

        result = RTP_SRTP_SUITES_DEFAULTS.get(defaults);

        if (result == null) {
            result = RTP_SRTP_SUITES_DEFAULT;
        }

        return result;
    }

    /**
     * Worked example: MICROSOFT_SKYPE_FOR_BUSINESS yields INCLUDE_LIFETIME and INCLUDE_MKI_LYNC,
     * MICROSOFT_LYNC yields INCLUDE_MKI_LYNC only, and the three Teams kinds yield
     * INCLUDE_LIFETIME only.
     */
    public static PbFlagSet<ImnRtpSdesFlag> getRtpSdesFlagsDefault(final ImnDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");

        PbFlagSet<ImnRtpSdesFlag> result;

        result = RTP_SDES_FLAGS_DEFAULTS.get(defaults);

        if (result == null) {
            result = RTP_SDES_FLAGS_DEFAULT;
        }

        return result;
    }

    /**
     * Worked example: ETSI_TS_103_389 returns RtpOptions whose own defaults kind is
     * RtpDefaults.ETSI_TS_103_389; MICROSOFT_TEAMS has no entry and gets the plain RtpOptions
     * default.
     */
    public static RtpOptions getRtpRtpOptionsDefault(final ImnDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");

        RtpOptions result;

        result = RTP_RTP_OPTIONS_DEFAULTS.get(defaults);

        if (result == null) {
            result = RTP_RTP_OPTIONS_DEFAULT;
        }

        return result;
    }

    public static T38UdptlOptions getT38UdptlOptionsDefault() {
        return T38_UDPTL_OPTIONS_DEFAULT;
    }

    /**
     * Never null: the builder starts it at STANDARD and setDefaults rejects null. It is the only
     * field that is not a PbDefaultable, so it has no unset state.
     */
    private final ImnDefaults defaults;

    /**
     * Each PbDefaultable field records whether a value was set. When unset, readers resolve it
     * through the matching static getter, passing getDefaults() where the getter takes a kind.
     */
    private final PbDefaultable<PbFlagSet<ImnFlag>> flags;

    private final PbDefaultable<PbFlagSet<ImnTransportFlag>> transportFlags;

    private final PbDefaultable<ImOptions> transportImOptions;

    private final PbDefaultable<ImHeartbeatOptions> transportImHeartbeatOptions;

    private final PbDefaultable<TurnOptions> turnOptions;

    /**
     * The three DTLS fields fall back to fixed numbers that do not depend on the kind.
     */
    private final PbDefaultable<PbIntUnsigned> rtpDtlsMaxChannelsPerPool;

    private final PbDefaultable<PbIntUnsigned> rtpDtlsChannelTimeout;

    private final PbDefaultable<PbIntUnsigned> rtpDtlsReconnectTimeout;

    private final PbDefaultable<PbFlagSet<ImnRtpSrtpSuite>> rtpSrtpSuites;

    private final PbDefaultable<PbFlagSet<ImnRtpSdesFlag>> rtpSdesFlags;

    private final PbDefaultable<RtpOptions> rtpRtpOptions;

    private final PbDefaultable<T38UdptlOptions> t38UdptlOptions;

    /**
     * Copies references only. The builder's fields are immutable values, so later builder changes
     * cannot reach an already built instance.
     */
    private ImnOptions(final Builder builder) {
        // The constructor is private and is reached through build() and the DEFAULT_INSTANCE
        // initialiser, so this check guards only those two paths.
        PbArguments.checkNotNull(builder, "builder");

        // The builder setters reject null, so every field copied here is non-null. hashCode and
        // equals rely on that, since they call methods on each field without a null test.
        defaults = builder.defaults;
        flags = builder.flags;
        transportFlags = builder.transportFlags;
        transportImOptions = builder.transportImOptions;
        transportImHeartbeatOptions = builder.transportImHeartbeatOptions;
        turnOptions = builder.turnOptions;
        rtpDtlsMaxChannelsPerPool = builder.rtpDtlsMaxChannelsPerPool;
        rtpDtlsChannelTimeout = builder.rtpDtlsChannelTimeout;
        rtpDtlsReconnectTimeout = builder.rtpDtlsReconnectTimeout;
        rtpSrtpSuites = builder.rtpSrtpSuites;
        rtpSdesFlags = builder.rtpSdesFlags;
        rtpRtpOptions = builder.rtpRtpOptions;
        t38UdptlOptions = builder.t38UdptlOptions;
    }

    /**
     * Selects which per-kind fallbacks apply to the fields below that are unset.
     */
    public ImnDefaults getDefaults() {
        return defaults;
    }

    /**
     * Returns the raw wrapper, not a resolved value. A caller that needs the effective flags
     * combines it with getFlagsDefault(getDefaults()), as store does.
     */
    public PbDefaultable<PbFlagSet<ImnFlag>> getFlags() {
        return flags;
    }

    public PbDefaultable<PbFlagSet<ImnTransportFlag>> getTransportFlags() {
        return transportFlags;
    }

    public PbDefaultable<ImOptions> getTransportImOptions() {
        return transportImOptions;
    }

    public PbDefaultable<ImHeartbeatOptions> getTransportImHeartbeatOptions() {
        return transportImHeartbeatOptions;
    }

    public PbDefaultable<TurnOptions> getTurnOptions() {
        return turnOptions;
    }

    public PbDefaultable<PbIntUnsigned> getRtpDtlsMaxChannelsPerPool() {
        return rtpDtlsMaxChannelsPerPool;
    }

    public PbDefaultable<PbIntUnsigned> getRtpDtlsChannelTimeout() {
        return rtpDtlsChannelTimeout;
    }

    public PbDefaultable<PbIntUnsigned> getRtpDtlsReconnectTimeout() {
        return rtpDtlsReconnectTimeout;
    }

    public PbDefaultable<PbFlagSet<ImnRtpSrtpSuite>> getRtpSrtpSuites() {
        return rtpSrtpSuites;
    }

    public PbDefaultable<PbFlagSet<ImnRtpSdesFlag>> getRtpSdesFlags() {
        return rtpSdesFlags;
    }

    public PbDefaultable<RtpOptions> getRtpRtpOptions() {
        return rtpRtpOptions;
    }

    public PbDefaultable<T38UdptlOptions> getT38UdptlOptions() {
        return t38UdptlOptions;
    }

    /**
     * With include-defaults set, every unset field is written as its resolved value.
     * Builder.restore then marks those fields as set, so the restored instance holds explicit
     * values where the source held unset ones.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        // A fresh store, so nothing from an earlier call or from restoreUnknownOptions is mixed
        // in.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // A field is written only when it differs from its default or the caller asks for
        // defaults. STANDARD counts as the default here, so a stored options set without a
        // "defaults" value restores to STANDARD.
        if (defaults != ImnDefaults.STANDARD
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        }

        if (!flags.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // The default that is written depends on the chosen ImnDefaults, so with defaults
            // included a MICROSOFT_TEAMS_SITE_SBC instance stores DISABLE_ICE even though its
            // flags field itself is unset.
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault(defaults)));
        }

        if (!transportFlags.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // The fallback depends on the kind. With defaults included, an unset PROVIDER instance
            // writes UDP, UDP_RTP_CONSECUTIVE_PORTS and UDP_NEGOTIATED_PEERS_ONLY, while a
            // STANDARD one writes UDP alone.
            storeBuilder.setValue(Values.TRANSPORT_FLAGS.getAddress(), transportFlags.orDefault(getTransportFlagsDefault(defaults)));
        }

        if (!transportImOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // The nested options are stored with the same storeOptions, so a request for defaults
            // also reaches into the substore rather than stopping at this level.
            storeBuilder.setStore(Stores.TRANSPORT_IM_OPTIONS.getAddress(), transportImOptions.orDefault(getTransportImOptionsDefault()).store(storeOptions));
        }

        if (!transportImHeartbeatOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // The heartbeat fallback is chosen by kind, so a PROVIDER instance stored with
            // defaults writes a substore that has REPEAT and STUN set.
            storeBuilder.setStore(Stores.TRANSPORT_IM_HEARTBEAT_OPTIONS.getAddress(), transportImHeartbeatOptions.orDefault(getTransportImHeartbeatOptionsDefault(defaults)).store(storeOptions));
        }

        if (!turnOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.TURN_OPTIONS.getAddress(), turnOptions.orDefault(getTurnOptionsDefault()).store(storeOptions));
        }

        if (!rtpDtlsMaxChannelsPerPool.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // Example: an unset field stored with defaults writes 30; one set to 40 is written as
            // 40 with or without defaults.
            storeBuilder.setValue(Values.RTP_DTLS_MAX_CHANNELS_PER_POOL.getAddress(), rtpDtlsMaxChannelsPerPool.orDefault(getRtpDtlsMaxChannelsPerPoolDefault()));
        }

        if (!rtpDtlsChannelTimeout.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.RTP_DTLS_CHANNEL_TIMEOUT.getAddress(), rtpDtlsChannelTimeout.orDefault(getRtpDtlsChannelTimeoutDefault()));
        }

        if (!rtpDtlsReconnectTimeout.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.RTP_DTLS_RECONNECT_TIMEOUT.getAddress(), rtpDtlsReconnectTimeout.orDefault(getRtpDtlsReconnectTimeoutDefault()));
        }

        if (!rtpSrtpSuites.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // With defaults included, an unset STANDARD instance writes every suite, while an
            // unset MICROSOFT_LYNC instance writes only AES_CM_128_HMAC_SHA1_80.
            storeBuilder.setValue(Values.RTP_SRTP_SUITES.getAddress(), rtpSrtpSuites.orDefault(getRtpSrtpSuitesDefault(defaults)));
        }

        if (!rtpSdesFlags.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.RTP_SDES_FLAGS.getAddress(), rtpSdesFlags.orDefault(getRtpSdesFlagsDefault(defaults)));
        }

        if (!rtpRtpOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            // The fallback RtpOptions carries the kind's RtpDefaults, so for MICROSOFT_LYNC the
            // substore written with defaults reflects RtpDefaults.MICROSOFT_LYNC.
            storeBuilder.setStore(Stores.RTP_RTP_OPTIONS.getAddress(), rtpRtpOptions.orDefault(getRtpRtpOptionsDefault(defaults)).store(storeOptions));
        }

        if (!t38UdptlOptions.isDefault()
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.T38_UDPTL_OPTIONS.getAddress(), t38UdptlOptions.orDefault(getT38UdptlOptionsDefault()).store(storeOptions));
        }

        return storeBuilder.build();
    }

    /**
     * The builder starts with the same set and unset state as this instance, so building it at
     * once gives an equal instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Zero marks the hash as not yet computed. The field is not final and not volatile, so a
     * thread may compute the value again rather than see another thread's result.
     */
    private int hash;

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field. A result that happens to be
        // zero is recomputed on every call, which is harmless because every field is final and the
        // value is the same each time. Races between threads only repeat the same work.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // defaults and every wrapper are non-null by the builder's checks, so no null guard is
            // needed before calling hashCode on them.
            result = prime * result + defaults.hashCode();
            result = prime * result + flags.hashCode();
            result = prime * result + transportFlags.hashCode();
            result = prime * result + transportImOptions.hashCode();
            result = prime * result + transportImHeartbeatOptions.hashCode();
            result = prime * result + turnOptions.hashCode();
            result = prime * result + rtpDtlsMaxChannelsPerPool.hashCode();
            result = prime * result + rtpDtlsChannelTimeout.hashCode();
            result = prime * result + rtpDtlsReconnectTimeout.hashCode();
            result = prime * result + rtpSrtpSuites.hashCode();
            result = prime * result + rtpSdesFlags.hashCode();
            result = prime * result + rtpRtpOptions.hashCode();
            result = prime * result + t38UdptlOptions.hashCode();
            // An int write is atomic in Java, so another thread reads either zero or the complete
            // hash, never a mix of both.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ImnOptions)) {
            return false;
        }

        final ImnOptions other = (ImnOptions)obj;
        // Cached hashes are compared only when both are non-zero, because zero means not yet
        // computed. Two instances with different hashes can never be equal, so this short-cuts the
        // field-by-field checks.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // defaults is an enum, so equals here matches an identity check.
        if (!defaults.equals(other.defaults)) {
            return false;
        }

        // The wrappers are compared as PbDefaultable.equals defines it, including their set or
        // unset state, not the values resolved through the per-kind tables.
        if (!flags.equals(other.flags)) {
            return false;
        }

        if (!transportFlags.equals(other.transportFlags)) {
            return false;
        }

        if (!transportImOptions.equals(other.transportImOptions)) {
            return false;
        }

        if (!transportImHeartbeatOptions.equals(other.transportImHeartbeatOptions)) {
            return false;
        }

        if (!turnOptions.equals(other.turnOptions)) {
            return false;
        }

        if (!rtpDtlsMaxChannelsPerPool.equals(other.rtpDtlsMaxChannelsPerPool)) {
            return false;
        }

        if (!rtpDtlsChannelTimeout.equals(other.rtpDtlsChannelTimeout)) {
            return false;
        }

        if (!rtpDtlsReconnectTimeout.equals(other.rtpDtlsReconnectTimeout)) {
            return false;
        }

        if (!rtpSrtpSuites.equals(other.rtpSrtpSuites)) {
            return false;
        }

        if (!rtpSdesFlags.equals(other.rtpSdesFlags)) {
            return false;
        }

        if (!rtpRtpOptions.equals(other.rtpRtpOptions)) {
            return false;
        }

        if (!t38UdptlOptions.equals(other.t38UdptlOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders through store, so the text shows only fields that differ from their defaults, in
        // the mode chosen by TO_STRING_INSTANCE.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * This is a mutable builder. hashCode, equals and toString build a fresh instance on each
     * call, so a builder's hash changes whenever one of its setters is called, and it should not
     * be kept in hashed collections while it is being changed.
     */
    public static final class Builder {
        /**
         * A new builder has kind STANDARD and every field unset, so building it at once equals
         * getDefaultInstance().
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The Builder constructor rejects a null source.
         */
        public static Builder copyOf(final ImnOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            PbOptional<ImnDefaults> defaults;

            // A missing or unparseable value leaves defaults at STANDARD. It is restored first
            // only for readability, because the other fields keep PbDefaultable state and their
            // per-defaults values are looked up only later, in store and by callers.
            defaults = ImnDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            // When the value is absent, the builder keeps STANDARD, which matches store omitting
            // the value for STANDARD.
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }

            PbDefaultable<PbFlagSet<ImnFlag>> flags;

            // A missing value parses to the default state, and then the builder is left unchanged.
            // Only an explicit value, even an empty flag set, is marked as set.
            flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), ImnFlag.values(), ImnFlag.class);
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            PbDefaultable<PbFlagSet<ImnTransportFlag>> transportFlags;

            // Parsed against the ImnTransportFlag constants in the same way as the flags above;
            // only a present value replaces the unset state.
            transportFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TRANSPORT_FLAGS.getAddress()), ImnTransportFlag.values(), ImnTransportFlag.class);
            if (!transportFlags.isDefault()) {
                builder.setTransportFlags(transportFlags);
            }

            PbOptional<PbStore> transportImOptions;

            transportImOptions = store.getStore(Stores.TRANSPORT_IM_OPTIONS.getAddress());
            // A present substore is handed to the nested type's own restore, which decides how its
            // own missing or unknown entries are handled.
            if (transportImOptions.isPresent()) {
                builder.setTransportImOptions(ImOptions.restore(transportImOptions.get()));
            }

            PbOptional<PbStore> transportImHeartbeatOptions;

            transportImHeartbeatOptions = store.getStore(Stores.TRANSPORT_IM_HEARTBEAT_OPTIONS.getAddress());
            if (transportImHeartbeatOptions.isPresent()) {
                builder.setTransportImHeartbeatOptions(ImHeartbeatOptions.restore(transportImHeartbeatOptions.get()));
            }

            PbOptional<PbStore> turnOptions;

            turnOptions = store.getStore(Stores.TURN_OPTIONS.getAddress());
            if (turnOptions.isPresent()) {
                builder.setTurnOptions(TurnOptions.restore(turnOptions.get()));
            }

            PbOptional<PbIntUnsigned> rtpDtlsMaxChannelsPerPool;

            // getValueInt yields an optional int, and fromInt keeps only a present value that fits
            // the unsigned type. Anything else leaves the field unset and so falls back to the
            // fixed default.
            rtpDtlsMaxChannelsPerPool = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_DTLS_MAX_CHANNELS_PER_POOL.getAddress()));
            if (rtpDtlsMaxChannelsPerPool.isPresent()) {
                builder.setRtpDtlsMaxChannelsPerPool(rtpDtlsMaxChannelsPerPool.get());
            }

            PbOptional<PbIntUnsigned> rtpDtlsChannelTimeout;

            rtpDtlsChannelTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_DTLS_CHANNEL_TIMEOUT.getAddress()));
            if (rtpDtlsChannelTimeout.isPresent()) {
                builder.setRtpDtlsChannelTimeout(rtpDtlsChannelTimeout.get());
            }

            PbOptional<PbIntUnsigned> rtpDtlsReconnectTimeout;

            rtpDtlsReconnectTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_DTLS_RECONNECT_TIMEOUT.getAddress()));
            if (rtpDtlsReconnectTimeout.isPresent()) {
                builder.setRtpDtlsReconnectTimeout(rtpDtlsReconnectTimeout.get());
            }

            PbDefaultable<PbFlagSet<ImnRtpSrtpSuite>> rtpSrtpSuites;

            // A present value is marked as set even when it equals the kind's fallback, so a store
            // written with defaults restores to explicit suites.
            rtpSrtpSuites = PbFlagSet.parseDefaultable(store.getValue(Values.RTP_SRTP_SUITES.getAddress()), ImnRtpSrtpSuite.values(), ImnRtpSrtpSuite.class);
            if (!rtpSrtpSuites.isDefault()) {
                builder.setRtpSrtpSuites(rtpSrtpSuites);
            }

            PbDefaultable<PbFlagSet<ImnRtpSdesFlag>> rtpSdesFlags;

            rtpSdesFlags = PbFlagSet.parseDefaultable(store.getValue(Values.RTP_SDES_FLAGS.getAddress()), ImnRtpSdesFlag.values(), ImnRtpSdesFlag.class);
            if (!rtpSdesFlags.isDefault()) {
                builder.setRtpSdesFlags(rtpSdesFlags);
            }

            PbOptional<PbStore> rtpRtpOptions;

            rtpRtpOptions = store.getStore(Stores.RTP_RTP_OPTIONS.getAddress());
            if (rtpRtpOptions.isPresent()) {
                builder.setRtpRtpOptions(RtpOptions.restore(rtpRtpOptions.get()));
            }

            PbOptional<PbStore> t38UdptlOptions;

            t38UdptlOptions = store.getStore(Stores.T38_UDPTL_OPTIONS.getAddress());
            if (t38UdptlOptions.isPresent()) {
                builder.setT38UdptlOptions(T38UdptlOptions.restore(t38UdptlOptions.get()));
            }

            // The builder is returned unbuilt, so callers can change fields before calling build.
            return builder;
        }

        /**
         * STANDARD matches the kind that store omits by default, so an empty store and a new
         * builder agree.
         */
        private ImnDefaults defaults = ImnDefaults.STANDARD;

        /**
         * The shared unset wrapper. Every PbDefaultable field starts with it, so a new builder
         * stores as an empty PbStore.
         */
        private PbDefaultable<PbFlagSet<ImnFlag>> flags = PbDefaultable.getDefault();

        private PbDefaultable<PbFlagSet<ImnTransportFlag>> transportFlags = PbDefaultable.getDefault();

        private PbDefaultable<ImOptions> transportImOptions = PbDefaultable.getDefault();

        private PbDefaultable<ImHeartbeatOptions> transportImHeartbeatOptions = PbDefaultable.getDefault();

        private PbDefaultable<TurnOptions> turnOptions = PbDefaultable.getDefault();

        private PbDefaultable<PbIntUnsigned> rtpDtlsMaxChannelsPerPool = PbDefaultable.getDefault();

        private PbDefaultable<PbIntUnsigned> rtpDtlsChannelTimeout = PbDefaultable.getDefault();

        private PbDefaultable<PbIntUnsigned> rtpDtlsReconnectTimeout = PbDefaultable.getDefault();

        private PbDefaultable<PbFlagSet<ImnRtpSrtpSuite>> rtpSrtpSuites = PbDefaultable.getDefault();

        private PbDefaultable<PbFlagSet<ImnRtpSdesFlag>> rtpSdesFlags = PbDefaultable.getDefault();

        private PbDefaultable<RtpOptions> rtpRtpOptions = PbDefaultable.getDefault();

        private PbDefaultable<T38UdptlOptions> t38UdptlOptions = PbDefaultable.getDefault();

        /**
         * Private, so code outside this class creates builders only through newInstance, copyOf or
         * restore.
         */
        private Builder() {
        }

        /**
         * Keeps each field's set or unset state, so a copy stores exactly like its source.
         */
        private Builder(final ImnOptions source) {
            PbArguments.checkNotNull(source, "source");

            defaults = source.defaults;
            // Wrapper references are shared rather than rebuilt. That is enough because the
            // builder replaces a field with a new wrapper and never changes one in place.
            flags = source.flags;
            transportFlags = source.transportFlags;
            transportImOptions = source.transportImOptions;
            transportImHeartbeatOptions = source.transportImHeartbeatOptions;
            turnOptions = source.turnOptions;
            rtpDtlsMaxChannelsPerPool = source.rtpDtlsMaxChannelsPerPool;
            rtpDtlsChannelTimeout = source.rtpDtlsChannelTimeout;
            rtpDtlsReconnectTimeout = source.rtpDtlsReconnectTimeout;
            rtpSrtpSuites = source.rtpSrtpSuites;
            rtpSdesFlags = source.rtpSdesFlags;
            rtpRtpOptions = source.rtpRtpOptions;
            t38UdptlOptions = source.t38UdptlOptions;
        }

        public ImnDefaults getDefaults() {
            return defaults;
        }

        /**
         * Changing the kind leaves explicit fields alone but changes what unset fields resolve to.
         * For example, after setDefaults(MICROSOFT_TEAMS) an unset SRTP suite set resolves to
         * AES_CM_128_HMAC_SHA1_80 alone.
         */
        public Builder setDefaults(final ImnDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        public PbDefaultable<PbFlagSet<ImnFlag>> getFlags() {
            return flags;
        }

        /**
         * Passing PbDefaultable.getDefault(), the field's initial value, returns the field to the
         * unset state.
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<ImnFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * The set is wrapped as explicit even when it equals the kind's fallback, so store writes
         * it without a request for defaults.
         */
        public Builder setFlags(final PbFlagSet<ImnFlag> flags) {
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Requires at least one flag. To set an explicitly empty set, pass an empty PbFlagSet to
         * the PbFlagSet overload instead.
         */
        public Builder setFlags(final ImnFlag flag, final ImnFlag... flags) {
            return setFlags(PbFlagSet.of(flag, flags));
        }

        public PbDefaultable<PbFlagSet<ImnTransportFlag>> getTransportFlags() {
            return transportFlags;
        }

        public Builder setTransportFlags(final PbDefaultable<PbFlagSet<ImnTransportFlag>> transportFlags) {
            PbArguments.checkNotNull(transportFlags, "transportFlags");
            this.transportFlags = transportFlags;
            return this;
        }

        public Builder setTransportFlags(final PbFlagSet<ImnTransportFlag> transportFlags) {
            return setTransportFlags(PbDefaultable.of(transportFlags));
        }

        /**
         * Like the flags overload, this needs at least one flag; an empty set goes through the
         * PbFlagSet overload.
         */
        public Builder setTransportFlags(final ImnTransportFlag transportFlag, final ImnTransportFlag... transportFlags) {
            return setTransportFlags(PbFlagSet.of(transportFlag, transportFlags));
        }

        public PbDefaultable<ImOptions> getTransportImOptions() {
            return transportImOptions;
        }

        public Builder setTransportImOptions(final PbDefaultable<ImOptions> transportImOptions) {
            PbArguments.checkNotNull(transportImOptions, "transportImOptions");
            this.transportImOptions = transportImOptions;
            return this;
        }

        /**
         * Stored as an explicit value, so store writes it as a substore even when it equals the
         * kind-independent default.
         */
        public Builder setTransportImOptions(final ImOptions transportImOptions) {
            return setTransportImOptions(PbDefaultable.of(transportImOptions));
        }

        public PbDefaultable<ImHeartbeatOptions> getTransportImHeartbeatOptions() {
            return transportImHeartbeatOptions;
        }

        public Builder setTransportImHeartbeatOptions(final PbDefaultable<ImHeartbeatOptions> transportImHeartbeatOptions) {
            PbArguments.checkNotNull(transportImHeartbeatOptions, "transportImHeartbeatOptions");
            this.transportImHeartbeatOptions = transportImHeartbeatOptions;
            return this;
        }

        public Builder setTransportImHeartbeatOptions(final ImHeartbeatOptions transportImHeartbeatOptions) {
            return setTransportImHeartbeatOptions(PbDefaultable.of(transportImHeartbeatOptions));
        }

        public PbDefaultable<TurnOptions> getTurnOptions() {
            return turnOptions;
        }

        public Builder setTurnOptions(final PbDefaultable<TurnOptions> turnOptions) {
            PbArguments.checkNotNull(turnOptions, "turnOptions");
            this.turnOptions = turnOptions;
            return this;
        }

        /**
         * Marks TURN options as set; passing the default instance still counts as set.
         */
        public Builder setTurnOptions(final TurnOptions turnOptions) {
            return setTurnOptions(PbDefaultable.of(turnOptions));
        }

        public PbDefaultable<PbIntUnsigned> getRtpDtlsMaxChannelsPerPool() {
            return rtpDtlsMaxChannelsPerPool;
        }

        public Builder setRtpDtlsMaxChannelsPerPool(final PbDefaultable<PbIntUnsigned> rtpDtlsMaxChannelsPerPool) {
            PbArguments.checkNotNull(rtpDtlsMaxChannelsPerPool, "rtpDtlsMaxChannelsPerPool");
            this.rtpDtlsMaxChannelsPerPool = rtpDtlsMaxChannelsPerPool;
            return this;
        }

        public Builder setRtpDtlsMaxChannelsPerPool(final PbIntUnsigned rtpDtlsMaxChannelsPerPool) {
            return setRtpDtlsMaxChannelsPerPool(PbDefaultable.of(rtpDtlsMaxChannelsPerPool));
        }

        /**
         * Converts through PbIntUnsigned.valueOf, so any range check on the int happens there.
         */
        public Builder setRtpDtlsMaxChannelsPerPool(final int rtpDtlsMaxChannelsPerPool) {
            return setRtpDtlsMaxChannelsPerPool(PbIntUnsigned.valueOf(rtpDtlsMaxChannelsPerPool));
        }

        public PbDefaultable<PbIntUnsigned> getRtpDtlsChannelTimeout() {
            return rtpDtlsChannelTimeout;
        }

        public Builder setRtpDtlsChannelTimeout(final PbDefaultable<PbIntUnsigned> rtpDtlsChannelTimeout) {
            PbArguments.checkNotNull(rtpDtlsChannelTimeout, "rtpDtlsChannelTimeout");
            this.rtpDtlsChannelTimeout = rtpDtlsChannelTimeout;
            return this;
        }

        public Builder setRtpDtlsChannelTimeout(final PbIntUnsigned rtpDtlsChannelTimeout) {
            return setRtpDtlsChannelTimeout(PbDefaultable.of(rtpDtlsChannelTimeout));
        }

        /**
         * Example: setRtpDtlsChannelTimeout(5000) sets an explicit 5000, which store then writes
         * in place of the 10000 fallback.
         */
        public Builder setRtpDtlsChannelTimeout(final int rtpDtlsChannelTimeout) {
            return setRtpDtlsChannelTimeout(PbIntUnsigned.valueOf(rtpDtlsChannelTimeout));
        }

        public PbDefaultable<PbIntUnsigned> getRtpDtlsReconnectTimeout() {
            return rtpDtlsReconnectTimeout;
        }

        public Builder setRtpDtlsReconnectTimeout(final PbDefaultable<PbIntUnsigned> rtpDtlsReconnectTimeout) {
            PbArguments.checkNotNull(rtpDtlsReconnectTimeout, "rtpDtlsReconnectTimeout");
            this.rtpDtlsReconnectTimeout = rtpDtlsReconnectTimeout;
            return this;
        }

        public Builder setRtpDtlsReconnectTimeout(final PbIntUnsigned rtpDtlsReconnectTimeout) {
            return setRtpDtlsReconnectTimeout(PbDefaultable.of(rtpDtlsReconnectTimeout));
        }

        /**
         * The same int conversion through PbIntUnsigned.valueOf as the other DTLS setters.
         */
        public Builder setRtpDtlsReconnectTimeout(final int rtpDtlsReconnectTimeout) {
            return setRtpDtlsReconnectTimeout(PbIntUnsigned.valueOf(rtpDtlsReconnectTimeout));
        }

        public PbDefaultable<PbFlagSet<ImnRtpSrtpSuite>> getRtpSrtpSuites() {
            return rtpSrtpSuites;
        }

        public Builder setRtpSrtpSuites(final PbDefaultable<PbFlagSet<ImnRtpSrtpSuite>> rtpSrtpSuites) {
            PbArguments.checkNotNull(rtpSrtpSuites, "rtpSrtpSuites");
            this.rtpSrtpSuites = rtpSrtpSuites;
            return this;
        }

        public Builder setRtpSrtpSuites(final PbFlagSet<ImnRtpSrtpSuite> rtpSrtpSuites) {
            return setRtpSrtpSuites(PbDefaultable.of(rtpSrtpSuites));
        }

        /**
         * Needs at least one suite; an empty suite set must be passed as a PbFlagSet.
         */
        public Builder setRtpSrtpSuites(final ImnRtpSrtpSuite rtpSrtpSuite, final ImnRtpSrtpSuite... rtpSrtpSuites) {
            return setRtpSrtpSuites(PbFlagSet.of(rtpSrtpSuite, rtpSrtpSuites));
        }

        public PbDefaultable<PbFlagSet<ImnRtpSdesFlag>> getRtpSdesFlags() {
            return rtpSdesFlags;
        }

        public Builder setRtpSdesFlags(final PbDefaultable<PbFlagSet<ImnRtpSdesFlag>> rtpSdesFlags) {
            PbArguments.checkNotNull(rtpSdesFlags, "rtpSdesFlags");
            this.rtpSdesFlags = rtpSdesFlags;
            return this;
        }

        public Builder setRtpSdesFlags(final PbFlagSet<ImnRtpSdesFlag> rtpSdesFlags) {
            return setRtpSdesFlags(PbDefaultable.of(rtpSdesFlags));
        }

        /**
         * Needs at least one flag; to clear the kind's SDES extras explicitly, pass an empty
         * PbFlagSet to the overload above.
         */
        public Builder setRtpSdesFlags(final ImnRtpSdesFlag rtpSdesFlag, final ImnRtpSdesFlag... rtpSdesFlags) {
            return setRtpSdesFlags(PbFlagSet.of(rtpSdesFlag, rtpSdesFlags));
        }

        public PbDefaultable<RtpOptions> getRtpRtpOptions() {
            return rtpRtpOptions;
        }

        public Builder setRtpRtpOptions(final PbDefaultable<RtpOptions> rtpRtpOptions) {
            PbArguments.checkNotNull(rtpRtpOptions, "rtpRtpOptions");
            this.rtpRtpOptions = rtpRtpOptions;
            return this;
        }

        /**
         * Stored as an explicit value, so it replaces the kind's RtpDefaults-based fallback
         * completely.
         */
        public Builder setRtpRtpOptions(final RtpOptions rtpRtpOptions) {
            return setRtpRtpOptions(PbDefaultable.of(rtpRtpOptions));
        }

        public PbDefaultable<T38UdptlOptions> getT38UdptlOptions() {
            return t38UdptlOptions;
        }

        public Builder setT38UdptlOptions(final PbDefaultable<T38UdptlOptions> t38UdptlOptions) {
            PbArguments.checkNotNull(t38UdptlOptions, "t38UdptlOptions");
            this.t38UdptlOptions = t38UdptlOptions;
            return this;
        }

        /**
         * Marks the T.38 UDPTL options as set.
         */
        public Builder setT38UdptlOptions(final T38UdptlOptions t38UdptlOptions) {
            return setT38UdptlOptions(PbDefaultable.of(t38UdptlOptions));
        }

        public ImnOptions build() {
            // Each call returns a new instance and leaves the builder's state as it was, so one
            // builder can produce several instances.
            return new ImnOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            // Builds first, so the output matches what the built instance itself would store.
            return build().store(storeOptions);
        }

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

            final Builder other = (Builder)obj;

            // The instanceof check means a builder never equals an ImnOptions, even one it would
            // build.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of scalar entries. The strings are the persisted keys, so renaming one breaks
     * restoring of earlier stores.
     */
    private enum Values implements PbStoreField {
        DEFAULTS("defaults"),
        FLAGS("flags"),
        TRANSPORT_FLAGS("transportFlags"),
        RTP_DTLS_MAX_CHANNELS_PER_POOL("rtpDtlsMaxChannelsPerPool"),
        RTP_DTLS_CHANNEL_TIMEOUT("rtpDtlsChannelTimeout"),
        RTP_DTLS_RECONNECT_TIMEOUT("rtpDtlsReconnectTimeout"),
        RTP_SRTP_SUITES("rtpSrtpSuites"),
        RTP_SDES_FLAGS("rtpSdesFlags");

        /**
         * Built once for each constant when the enum is initialised, and then shared by store,
         * restore and restoreUnknownOptions.
         */
        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested substores. The same rule applies: these strings are persisted keys and
     * must not change.
     */
    private enum Stores implements PbStoreField {
        TRANSPORT_IM_OPTIONS("transportImOptions"),
        TRANSPORT_IM_HEARTBEAT_OPTIONS("transportImHeartbeatOptions"),
        TURN_OPTIONS("turnOptions"),
        RTP_RTP_OPTIONS("rtpRtpOptions"),
        T38_UDPTL_OPTIONS("t38UdptlOptions");

        /**
         * Each substore address is built once at enum initialisation, like the value addresses.
         */
        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
