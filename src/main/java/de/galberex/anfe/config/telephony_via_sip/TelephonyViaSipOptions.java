package de.galberex.anfe.config.telephony_via_sip;

import de.galberex.anfe.config.telephony_policy.TelephonyPolicyOptions;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.tel.TelIdentFlags;
import de.galberex.xzwo.telsip.TelsipDefaults;
import de.galberex.xzwo.telsip.TelsipIdentifierType;
import de.galberex.xzwo.telsip.TelsipOptions;

/**
 * <code>telsip</code> configuration options.
 */
public final class TelephonyViaSipOptions {
    /** The default instance. */
    private static final TelephonyViaSipOptions DEFAULT_INSTANCE = new TelephonyViaSipOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return The default instance.
     */
    public static TelephonyViaSipOptions getDefaultInstance() {
        return TelephonyViaSipOptions.DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance of <code>TelephonyViaSipOptions</code> from a
     * <code>Store</code>.
     *
     * @param store
     *            the <code>Store</code>.
     * @return The <code>TelephonyViaSipOptions</code>.
     */
    public static TelephonyViaSipOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Returns the default value of the <code>baseRouteRequired</code> option.
     *
     * @return <code>true</code> if the <code>baseRoutes</code> must not be
     *         empty.
     */
    public static boolean getBaseRouteRequiredDefault() {
        return TelsipOptions.getBaseRouteRequiredDefault();
    }

    /**
     * Returns the default value of the <code>baseRouteIncoming</code> option.
     *
     * @return <code>true</code> if incoming calls are handled.
     */
    public static boolean getBaseRouteIncomingDefault() {
        return TelsipOptions.getBaseRouteIncomingDefault();
    }

    /**
     * Returns the default value of the
     * <code>baseRouteOutgoingIgnoreMatch</code> option.
     *
     * @return <code>false</code>, if the route identified by path replacement
     *         data for an outgoing call must match.
     */
    public static boolean getBaseRouteOutgoingIgnoreMatchDefault() {
        return TelsipOptions.getBaseRouteOutgoingIgnoreMatchDefault();
    }

    /**
     * Returns the default value of the
     * <code>basePathReplacementIdentFlags</code> option.
     *
     * @param defaults
     *            the <code>TelsipDefaults</code>.
     * @return The default path replacement data ID flags.
     */
    public static PbFlagSet<TelIdentFlags> getBasePathReplacementIdentFlagsDefault(final TelsipDefaults defaults) {
        return TelsipOptions.getBasePathReplacementIdentFlagsDefault(defaults);
    }

    /**
     * Returns the default value of the <code>baseIdentifierType</code> option.
     *
     * @param defaults
     *            the <code>TelsipDefaults</code>.
     * @return The default identifier type.
     */
    public static TelsipIdentifierType getBaseIdentifierTypeDefault(final TelsipDefaults defaults) {
        return TelsipOptions.getBaseIdentifierTypeDefault(defaults);
    }

    /**
     * Returns the default value of the <code>redirectEnabled</code> option.
     *
     * @return <code>true</code> if redirect is enabled.
     */
    public static boolean getRedirectEnabledDefault() {
        return TelsipOptions.getRedirectEnabledDefault();
    }

    /**
     * Returns the default value of the <code>redirectMaxRedirections</code>
     * option.
     *
     * @return The maximum number of redirections to be performed (or empty for
     *         unlimited).
     */
    public static PbOptional<PbIntUnsigned> getRedirectMaxRedirectionsDefault() {
        return TelsipOptions.getRedirectMaxRedirectionsDefault();
    }

    /**
     * Returns the default value of the <code>referHandleWithReplaces</code>
     * option.
     *
     * @return <code>true</code> to handle REFERs with a Replaces header.
     */
    public static boolean getReferHandleWithReplacesDefault() {
        return TelsipOptions.getReferHandleWithReplacesDefault();
    }

    /**
     * Returns the default value of the <code>referHandleWithoutReplaces</code>
     * option.
     *
     * @return <code>true</code> to handle REFERs without a Replaces header.
     */
    public static boolean getReferHandleWithoutReplacesDefault() {
        return TelsipOptions.getReferHandleWithoutReplacesDefault();
    }

    /**
     * Returns the default value of the <code>referFallback</code> option.
     *
     * @return <code>true</code> if REFER shall fall back to redirect.
     */
    public static boolean getReferFallbackDefault() {
        return TelsipOptions.getReferFallbackDefault();
    }

    /**
     * Returns the default value of the <code>tweakSpecialOptionsBehavior</code>
     * option.
     *
     * @param defaults
     *            the <code>TelsipDefaults</code>.
     * @return The default value of the <code>tweakSpecialOptionsBehavior</code>
     *         option.
     */
    public static boolean getTweakSpecialOptionsBehaviorDefault(final TelsipDefaults defaults) {
        return TelsipOptions.getTweakSpecialOptionsBehaviorDefault(defaults);
    }

    /**
     * Returns the default value of the
     * <code>tweakAvoidInitialLocalAddressUpdate</code> option.
     *
     * @return <code>true</code> to avoid the local address being updated to the
     *         address seen in incoming responses in the initial dialog message.
     */
    public static boolean getTweakAvoidInitialLocalAddressUpdateDefault() {
        return TelsipOptions.getTweakAvoidInitialLocalAddressUpdateDefault();
    }

    /**
     * Returns the default value of the <code>transferSecondaryHold</code>
     * option.
     *
     * @return The default value of the <code>transferSecondaryHold</code>
     *         option.
     */
    public static Boolean getTransferSecondaryHoldDefault() {
        return TelsipOptions.getTransferSecondaryHoldDefault();
    }

    /**
     * Returns the default value of the
     * <code>transferSecondaryHoldNegotiatedTimeout</code> option.
     *
     * @return The default value of the
     *         <code>transferSecondaryHoldNegotiatedTimeout</code> option.
     */
    public static PbLongUnsigned getTransferSecondaryHoldNegotiatedTimeoutDefault() {
        return TelsipOptions.getTransferSecondaryHoldNegotiatedTimeoutDefault();
    }

    /**
     * Returns the default value of the
     * <code>transferSecondaryHoldGuardTimeout</code> option.
     *
     * @return The default value of the <code>transferSecondaryHoldGuardTimeout
     *         </code> option.
     */
    public static PbLongUnsigned getTransferSecondaryHoldGuardTimeoutDefault() {
        return TelsipOptions.getTransferSecondaryHoldGuardTimeoutDefault();
    }

    /** The built-in defaults. */
    private final TelsipDefaults defaults;

    /** The local SIP-side UA stack's object name. */
    private final PbOptional<CsObjectRecordName> baseSipUserAgentStackName;

    /**
     * The virtual update-suspending condition's name, or empty to suppress
     * operation.
     */
    private final PbOptional<CsObjectRecordName> baseUpCsConditionName;

    /** The array of default routes. */
    private final TelephonyViaSipRouteList baseRoutes;

    /**
     * A boolean specifying whether the default module routes are required,
     * i.e., must not be empty.
     */
    private final PbDefaultable<Boolean> baseRouteRequired;

    /**
     * A boolean specifying whether the default module routes process incoming
     * calls.
     */
    private final PbDefaultable<Boolean> baseRouteIncoming;

    /**
     * A boolean specifying whether the default route to be activated for
     * outgoing calls without the route being explicitly specified via path
     * replacement data must match the local address or not. This setting can be
     * used to allow switching to an alternate outgoing route.
     */
    private final PbDefaultable<Boolean> baseRouteOutgoingIgnoreMatch;

    /**
     * The bitmask controlling construction of path replacement data route
     * identifications.
     */
    private final PbDefaultable<PbFlagSet<TelIdentFlags>> basePathReplacementIdentFlags;

    /**
     * A SIP domain connected to the local SIP UA whose URIs to filter using the
     * list of local SIP URIs, or empty to disable filtering.
     */
    private final PbOptional<SipsnHost> filterLocalSipDomain;

    /** The mapping table. */
    private final TelephonyViaSipMap map;

    /**
     * A boolean specifying whether REDIRECT shall be handled for incoming calls
     * or not.
     */
    private final PbDefaultable<Boolean> redirectEnabled;

    /**
     * The maximum number of redirections to be followed in incoming REDIRECT
     * execution, or empty for unlimited.
     */
    private final PbDefaultable<PbOptional<PbIntUnsigned>> redirectMaxRedirections;

    /**
     * The flag controlling whether REFER with Replaces will be handled directly
     * by <code>telsip</code>.
     */
    private final PbDefaultable<Boolean> referHandleWithReplaces;

    /**
     * The flag controlling whether REFER without Replaces will be handled
     * directly by <code>telsip</code>.
     */
    private final PbDefaultable<Boolean> referHandleWithoutReplaces;

    /**
     * The flag controlling whether or not REFER falls back to REDIRECT
     * handling. If this flag is off, REFER is rejected.
     */
    private final PbDefaultable<Boolean> referFallback;

    /** Defaultable: Put secondary call on hold before completing transfer? */
    private final PbDefaultable<Boolean> transferSecondaryHold;

    /**
     * Defaultable: Timeout guard for putting the secondary call on hold before
     * completing the transfer.
     */
    private final PbDefaultable<PbLongUnsigned> transferSecondaryHoldNegotiatedTimeout;

    /**
     * Defaultable: Supplement to timeout guard for putting the secondary call
     * on hold before completing the transfer.
     */
    private final PbDefaultable<PbLongUnsigned> transferSecondaryHoldGuardTimeout;

    /**
     * A boolean specifying whether special tweaks shall be applied to parsing
     * the "options" field or not.
     */
    private final PbDefaultable<Boolean> tweakSpecialOptionsBehavior;

    /**
     * Defaultable: Avoid the initial local address being updated from incoming
     * responses?
     */
    private final PbDefaultable<Boolean> tweakAvoidInitialLocalAddressUpdate;

    /** Optional: Asserted address to be used in outgoing requests. */
    private final PbOptional<SipbnAddress> tweakAssertedAddress;

    /** Optional: Asserted address received from side. */
    private final PbOptional<SipbnAddress> tweakRemoteAssertedAddress;

    /**
     * Optional: Configuration of the "external" registrar used to register the
     * public address.
     */
    private final PbOptional<TelephonyViaSipRegistrarOptions> registrarOptions;

    /**
     * The optional policy options, or empty for no policy serialization
     * restrictions.
     */
    private final PbOptional<TelephonyPolicyOptions> policyOptions;

    /** The unknown options to be re-serialized into Stores add-on. */
    private final PbStore unknownOptions;

    /** The hash code. */
    private int hash;

    /**
     * Creates an instance with prepared values or default values.
     *
     * @param builder
     *            the prepared values.
     */
    private TelephonyViaSipOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        defaults = builder.defaults;
        baseSipUserAgentStackName = builder.baseSipUserAgentStackName;
        baseUpCsConditionName = builder.baseUpCsConditionName;
        baseRoutes = builder.baseRoutes;
        baseRouteRequired = builder.baseRouteRequired;
        baseRouteIncoming = builder.baseRouteIncoming;
        baseRouteOutgoingIgnoreMatch = builder.baseRouteOutgoingIgnoreMatch;
        basePathReplacementIdentFlags = builder.basePathReplacementIdentFlags;
        filterLocalSipDomain = builder.filterLocalSipDomain;
        map = builder.map;
        redirectEnabled = builder.redirectEnabled;
        redirectMaxRedirections = builder.redirectMaxRedirections;
        referHandleWithReplaces = builder.referHandleWithReplaces;
        referHandleWithoutReplaces = builder.referHandleWithoutReplaces;
        referFallback = builder.referFallback;
        transferSecondaryHold = builder.transferSecondaryHold;
        transferSecondaryHoldNegotiatedTimeout = builder.transferSecondaryHoldNegotiatedTimeout;
        transferSecondaryHoldGuardTimeout = builder.transferSecondaryHoldGuardTimeout;
        tweakSpecialOptionsBehavior = builder.tweakSpecialOptionsBehavior;
        tweakAvoidInitialLocalAddressUpdate = builder.tweakAvoidInitialLocalAddressUpdate;
        tweakAssertedAddress = builder.tweakAssertedAddress;
        tweakRemoteAssertedAddress = builder.tweakRemoteAssertedAddress;
        registrarOptions = builder.registrarOptions;
        policyOptions = builder.policyOptions;
        unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the <code>defaults</code> option.
     *
     * @return The built-in defaults.
     */
    public TelsipDefaults getDefaults() {
        return defaults;
    }

    /**
     * Returns the <code>baseSipUserAgentStackName</code> option.
     *
     * @return The local SIP-side UA stack's object name.
     */
    public PbOptional<CsObjectRecordName> getBaseSipUserAgentStackName() {
        return baseSipUserAgentStackName;
    }

    /**
     * Returns the <code>baseUpCsConditionName</code> option.
     *
     * @return The virtual update-suspending condition's name, or empty to
     *         suppress operation.
     */
    public PbOptional<CsObjectRecordName> getBaseUpCsConditionName() {
        return baseUpCsConditionName;
    }

    /**
     * Returns the <code>baseRoutes</code> option.
     *
     * @return The array of default routes.
     */
    public TelephonyViaSipRouteList getBaseRoutes() {
        return baseRoutes;
    }

    /**
     * Returns the <code>baseRouteRequired</code> option.
     *
     * @return A boolean specifying whether the default module routes are
     *         required, i.e., must not be empty.
     */
    public PbDefaultable<Boolean> getBaseRouteRequired() {
        return baseRouteRequired;
    }

    /**
     * Returns the <code>baseRouteIncoming</code> option.
     *
     * @return A boolean specifying whether the default module routes process
     *         incoming calls.
     */
    public PbDefaultable<Boolean> getBaseRouteIncoming() {
        return baseRouteIncoming;
    }

    /**
     * Returns the <code>baseRouteOutgoingIgnoreMatch</code> option.
     *
     * @return A boolean specifying whether the default route to be activated
     *         for outgoing calls without the route being explicitly specified
     *         via path replacement data must match the local address or not.
     *         This setting can be used to allow switching to an alternate
     *         outgoing route.
     */
    public PbDefaultable<Boolean> getBaseRouteOutgoingIgnoreMatch() {
        return baseRouteOutgoingIgnoreMatch;
    }

    /**
     * Returns the <code>basePathReplacementIdentFlags</code> option.
     *
     * @return The bitmask controlling construction of path replacement data
     *         route identifications.
     */
    public PbDefaultable<PbFlagSet<TelIdentFlags>> getBasePathReplacementIdentFlags() {
        return basePathReplacementIdentFlags;
    }

    /**
     * Returns the <code>filterLocalSipDomain</code> option.
     *
     * @return A SIP domain connected to the local SIP UA whose URIs to filter
     *         using the list of local SIP URIs, or empty to disable filtering.
     */
    public PbOptional<SipsnHost> getFilterLocalSipDomain() {
        return filterLocalSipDomain;
    }

    /**
     * Returns the <code>map</code> option.
     *
     * @return The mapping table.
     */
    public TelephonyViaSipMap getMap() {
        return map;
    }

    /**
     * Returns the <code>redirectEnabled</code> option.
     *
     * @return A boolean specifying whether REDIRECT shall be handled for
     *         incoming calls or not.
     */
    public PbDefaultable<Boolean> getRedirectEnabled() {
        return redirectEnabled;
    }

    /**
     * Returns the <code>redirectMaxRedirections</code> option.
     *
     * @return The maximum number of redirections to be followed in incoming
     *         REDIRECT execution, or empty for unlimited.
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getRedirectMaxRedirections() {
        return redirectMaxRedirections;
    }

    /**
     * Returns the <code>referHandleWithReplaces</code> option.
     *
     * @return The flag controlling whether REFER with Replaces will be handled
     *         directly by <code>telsip</code>.
     */
    public PbDefaultable<Boolean> getReferHandleWithReplaces() {
        return referHandleWithReplaces;
    }

    /**
     * Returns the <code>referHandleWithoutReplaces</code> option.
     *
     * @return The flag controlling whether REFER without Replaces will be
     *         handled directly by <code>telsip</code>.
     */
    public PbDefaultable<Boolean> getReferHandleWithoutReplaces() {
        return referHandleWithoutReplaces;
    }

    /**
     * Returns the <code>referFallback</code> option.
     *
     * @return The flag controlling whether REFER falls back to REDIRECT
     *         handling. If false, REFER is rejected.
     */
    public PbDefaultable<Boolean> getReferFallback() {
        return referFallback;
    }

    /**
     * Returns the <code>transferSecondaryHold</code> option.
     *
     * @return The Defaultable flag for putting the secondary call on hold
     *         before transfer.
     */
    public PbDefaultable<Boolean> getTransferSecondaryHold() {
        return transferSecondaryHold;
    }

    /**
     * Returns the <code>transferSecondaryHoldNegotiatedTimeout</code> option.
     *
     * @return The Defaultable timeout guard for putting the secondary call on
     *         hold before transfer.
     */
    public PbDefaultable<PbLongUnsigned> getTransferSecondaryHoldNegotiatedTimeout() {
        return transferSecondaryHoldNegotiatedTimeout;
    }

    /**
     * Returns the <code>transferSecondaryHoldGuardTimeout</code> option.
     *
     * @return The Defaultable timeout supplement for putting the secondary call
     *         on hold before transfer.
     */
    public PbDefaultable<PbLongUnsigned> getTransferSecondaryHoldGuardTimeout() {
        return transferSecondaryHoldGuardTimeout;
    }

    /**
     * Returns the <code>tweakSpecialOptionsBehavior</code> option.
     *
     * @return A boolean specifying whether special tweaks shall be applied to
     *         parsing the "options" field or not.
     */
    public PbDefaultable<Boolean> getTweakSpecialOptionsBehavior() {
        return tweakSpecialOptionsBehavior;
    }

    /**
     * Returns the <code>tweakAvoidInitialLocalAddressUpdate</code> option.
     *
     * @return Defaultable: Avoid the initial local address being updated from
     *         incoming responses?
     */
    public PbDefaultable<Boolean> getTweakAvoidInitialLocalAddressUpdate() {
        return tweakAvoidInitialLocalAddressUpdate;
    }

    /**
     * Returns the <code>tweakAssertedAddress</code> option.
     *
     * @return Optional: Asserted address to be used in outgoing requests.
     */
    public PbOptional<SipbnAddress> getTweakAssertedAddress() {
        return tweakAssertedAddress;
    }

    /**
     * Returns the <code>tweakRemoteAssertedAddress</code> option.
     *
     * @return Optional: Asserted address received from side.
     */
    public PbOptional<SipbnAddress> getTweakRemoteAssertedAddress() {
        return tweakRemoteAssertedAddress;
    }

    /**
     * Returns the <code>registrarOptions</code> option.
     *
     * @return Optional: Configuration of the "external" registrar used to
     *         register the public address.
     */
    public PbOptional<TelephonyViaSipRegistrarOptions> getRegistrarOptions() {
        return registrarOptions;
    }

    /**
     * Returns the <code>policyOptions</code> option.
     *
     * @return The optional policy options, or empty for no policy serialization
     *         restrictions.
     */
    public PbOptional<TelephonyPolicyOptions> getPolicyOptions() {
        return policyOptions;
    }

    /**
     * Returns the unknown options to be re-serialized into Stores add-on.
     *
     * @return The unknown options to be re-serialized into Stores add-on.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Create a <code>Store</code> based on the contents of this instance.
     *
     * @param storeOptions
     *            the <code>StoreOptions</code>.
     * @return The created <code>Store</code>.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Defaults are compared by identity with STANDARD. A restored store that has no defaults
        // entry keeps STANDARD, so omitting the entry here round-trips.
        if ((defaults != TelsipDefaults.STANDARD) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        }
        if (baseSipUserAgentStackName.isPresent()) {
            storeBuilder.setValue(Values.BASE_SIP_USER_AGENT_STACK_NAME.getAddress(), baseSipUserAgentStackName.get());
        }
        if (baseUpCsConditionName.isPresent()) {
            storeBuilder.setValue(Values.BASE_UP_CS_CONDITION_NAME.getAddress(), baseUpCsConditionName.get());
        }
        storeBuilder.setStore(Stores.BASE_ROUTES.getAddress(), baseRoutes.store());
        // A Defaultable field is written only when it was set explicitly, unless defaults are
        // forced. When forced, the resolved default is written, and after a restore it comes back
        // as an explicit value rather than a default, so the restored instance does not compare
        // equal to the original.
        if (!baseRouteRequired.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.BASE_ROUTE_REQUIRED.getAddress(),
                    baseRouteRequired.orDefault(getBaseRouteRequiredDefault()).booleanValue());
        }
        if (!baseRouteIncoming.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.BASE_ROUTE_INCOMING.getAddress(),
                    baseRouteIncoming.orDefault(getBaseRouteIncomingDefault()).booleanValue());
        }
        if (!baseRouteOutgoingIgnoreMatch.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.BASE_ROUTE_OUTGOING_IGNORE_MATCH.getAddress(),
                    baseRouteOutgoingIgnoreMatch.orDefault(getBaseRouteOutgoingIgnoreMatchDefault()).booleanValue());
        }
        if (!basePathReplacementIdentFlags.isDefault() || storeOptions.isIncludeDefaults()) {
            // This default depends on the defaults preset, so changing defaults also changes which
            // flags are written when includeDefaults is set.
            storeBuilder.setValue(Values.BASE_PATH_REPLACEMENT_IDENT_FLAGS.getAddress(),
                    basePathReplacementIdentFlags.orDefault(getBasePathReplacementIdentFlagsDefault(defaults)));
        }
        if (filterLocalSipDomain.isPresent()) {
            storeBuilder.setValue(Values.FILTER_LOCAL_SIP_DOMAIN.getAddress(), filterLocalSipDomain.get());
        }
        storeBuilder.setStore(Stores.MAP.getAddress(), map.store(storeOptions));
        if (!redirectEnabled.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.REDIRECT_ENABLED.getAddress(),
                    redirectEnabled.orDefault(getRedirectEnabledDefault()).booleanValue());
        }
        if (!redirectMaxRedirections.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbOptional<PbIntUnsigned> redirectMaxRedirections = this.redirectMaxRedirections
                    .orDefault(getRedirectMaxRedirectionsDefault());
            if (redirectMaxRedirections.isPresent()) {
                storeBuilder.setValueInt(Values.REDIRECT_MAX_REDIRECTIONS.getAddress(),
                        redirectMaxRedirections.get().intValue());
            } else {
                // Unlimited redirections are written as -1 because the value is stored as an int;
                // restore maps -1 back to an empty Optional, so the two sides must keep this
                // encoding in step.
                storeBuilder.setValueInt(Values.REDIRECT_MAX_REDIRECTIONS.getAddress(), -1);
            }
        }
        if (!referHandleWithReplaces.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.REFER_HANDLE_WITH_REPLACES.getAddress(),
                    referHandleWithReplaces.orDefault(getReferHandleWithReplacesDefault()).booleanValue());
        }
        if (!referHandleWithoutReplaces.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.REFER_HANDLE_WITHOUT_REPLACES.getAddress(),
                    referHandleWithoutReplaces.orDefault(getReferHandleWithoutReplacesDefault()).booleanValue());
        }
        if (!referFallback.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.REFER_FALLBACK.getAddress(),
                    referFallback.orDefault(getReferFallbackDefault()).booleanValue());
        }
        if (!transferSecondaryHold.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.TRANSFER_SECONDARY_HOLD.getAddress(),
                    transferSecondaryHold.orDefault(getTransferSecondaryHoldDefault()).booleanValue());
        }
        if (!transferSecondaryHoldNegotiatedTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueLong(Values.TRANSFER_SECONDARY_HOLD_NEGOTIATED_TIMEOUT.getAddress(),
                    transferSecondaryHoldNegotiatedTimeout
                    .orDefault(getTransferSecondaryHoldNegotiatedTimeoutDefault()).longValue());
        }
        if (!transferSecondaryHoldGuardTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueLong(Values.TRANSFER_SECONDARY_HOLD_GUARD_TIMEOUT.getAddress(),
                    transferSecondaryHoldGuardTimeout.orDefault(getTransferSecondaryHoldGuardTimeoutDefault())
                    .longValue());
        }
        if (!tweakSpecialOptionsBehavior.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.TWEAK_SPECIAL_OPTIONS_BEHAVIOR.getAddress(),
                    tweakSpecialOptionsBehavior.orDefault(getTweakSpecialOptionsBehaviorDefault(defaults))
                    .booleanValue());
        }
        if (!tweakAvoidInitialLocalAddressUpdate.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.TWEAK_AVOID_INITIAL_LOCAL_ADDRESS_UPDATE.getAddress(),
                    tweakAvoidInitialLocalAddressUpdate.orDefault(getTweakAvoidInitialLocalAddressUpdateDefault())
                    .booleanValue());
        }
        if (tweakAssertedAddress.isPresent()) {
            storeBuilder.setStore(Stores.TWEAK_ASSERTED_ADDRESS.getAddress(), tweakAssertedAddress.get().store());
        }
        if (tweakRemoteAssertedAddress.isPresent()) {
            storeBuilder.setStore(Stores.TWEAK_REMOTE_ASSERTED_ADDRESS.getAddress(),
                    tweakRemoteAssertedAddress.get().store());
        }
        if (registrarOptions.isPresent()) {
            storeBuilder.setStore(Stores.REGISTRAR_OPTIONS.getAddress(), registrarOptions.get().store());
        }
        if (policyOptions.isPresent()) {
            storeBuilder.setStore(Stores.POLICY_OPTIONS.getAddress(), policyOptions.get().store(storeOptions));
        }
        // The unknown options are merged last, after every known field has been set. Restore
        // strips all addresses listed in Values and Stores from them, so a collision could only
        // come from an unknown Store that was set directly through setUnknownOptions.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Returns a new Builder with the values of this instance.
     *
     * @return The created Builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash code. The hash code is computed lazily and cached.
     *
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        // The hash is cached in a non-volatile field without synchronization. This is tolerable
        // because all fields are final and every thread computes the same value. A real hash of 0
        // is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + defaults.hashCode();
            result = (prime * result) + baseSipUserAgentStackName.hashCode();
            result = (prime * result) + baseUpCsConditionName.hashCode();
            result = (prime * result) + baseRoutes.hashCode();
            result = (prime * result) + baseRouteRequired.hashCode();
            result = (prime * result) + baseRouteIncoming.hashCode();
            result = (prime * result) + baseRouteOutgoingIgnoreMatch.hashCode();
            result = (prime * result) + basePathReplacementIdentFlags.hashCode();
            result = (prime * result) + filterLocalSipDomain.hashCode();
            result = (prime * result) + map.hashCode();
            result = (prime * result) + redirectEnabled.hashCode();
            result = (prime * result) + redirectMaxRedirections.hashCode();
            result = (prime * result) + referHandleWithReplaces.hashCode();
            result = (prime * result) + referHandleWithoutReplaces.hashCode();
            result = (prime * result) + referFallback.hashCode();
            result = (prime * result) + transferSecondaryHold.hashCode();
            result = (prime * result) + transferSecondaryHoldNegotiatedTimeout.hashCode();
            result = (prime * result) + transferSecondaryHoldGuardTimeout.hashCode();
            result = (prime * result) + tweakSpecialOptionsBehavior.hashCode();
            result = (prime * result) + tweakAvoidInitialLocalAddressUpdate.hashCode();
            result = (prime * result) + tweakAssertedAddress.hashCode();
            result = (prime * result) + tweakRemoteAssertedAddress.hashCode();
            result = (prime * result) + registrarOptions.hashCode();
            result = (prime * result) + policyOptions.hashCode();
            result = (prime * result) + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Checks this instance for equality with an object.
     *
     * @param obj
     *            the object to be compared with this instance.
     * @return <code>true</code>, if <code>obj</code> is an equivalent instance
     *         of the same class as this instance; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof TelephonyViaSipOptions)) {
            result = false;
        } else {
            final TelephonyViaSipOptions other = (TelephonyViaSipOptions) obj;
            // If both cached hashes have already been computed and they differ, the objects cannot
            // be equal, which skips the field-by-field comparison. A hash of 0 means the hash has
            // not been computed yet, so it is never used for this shortcut.
            if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
                result = false;
            } else if (!defaults.equals(other.defaults)) {
                result = false;
            } else if (!baseSipUserAgentStackName.equals(other.baseSipUserAgentStackName)) {
                result = false;
            } else if (!baseUpCsConditionName.equals(other.baseUpCsConditionName)) {
                result = false;
            } else if (!baseRoutes.equals(other.baseRoutes)) {
                result = false;
            } else if (!baseRouteRequired.equals(other.baseRouteRequired)) {
                result = false;
            } else if (!baseRouteIncoming.equals(other.baseRouteIncoming)) {
                result = false;
            } else if (!baseRouteOutgoingIgnoreMatch.equals(other.baseRouteOutgoingIgnoreMatch)) {
                result = false;
            } else if (!basePathReplacementIdentFlags.equals(other.basePathReplacementIdentFlags)) {
                result = false;
            } else if (!filterLocalSipDomain.equals(other.filterLocalSipDomain)) {
                result = false;
            } else if (!map.equals(other.map)) {
                result = false;
            } else if (!redirectEnabled.equals(other.redirectEnabled)) {
                result = false;
            } else if (!redirectMaxRedirections.equals(other.redirectMaxRedirections)) {
                result = false;
            } else if (!referHandleWithReplaces.equals(other.referHandleWithReplaces)) {
                result = false;
            } else if (!referHandleWithoutReplaces.equals(other.referHandleWithoutReplaces)) {
                result = false;
            } else if (!referFallback.equals(other.referFallback)) {
                result = false;
            } else if (!transferSecondaryHold.equals(other.transferSecondaryHold)) {
                result = false;
            } else if (!transferSecondaryHoldNegotiatedTimeout.equals(other.transferSecondaryHoldNegotiatedTimeout)) {
                result = false;
            } else if (!transferSecondaryHoldGuardTimeout.equals(other.transferSecondaryHoldGuardTimeout)) {
                result = false;
            } else if (!tweakSpecialOptionsBehavior.equals(other.tweakSpecialOptionsBehavior)) {
                result = false;
            } else if (!tweakAvoidInitialLocalAddressUpdate.equals(other.tweakAvoidInitialLocalAddressUpdate)) {
                result = false;
            } else if (!tweakAssertedAddress.equals(other.tweakAssertedAddress)) {
                result = false;
            } else if (!tweakRemoteAssertedAddress.equals(other.tweakRemoteAssertedAddress)) {
                result = false;
            } else if (!registrarOptions.equals(other.registrarOptions)) {
                result = false;
            } else if (!policyOptions.equals(other.policyOptions)) {
                result = false;
            } else if (!unknownOptions.equals(other.unknownOptions)) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns a String representation of this instance.
     *
     * @return The String representation of this instance.
     */
    @Override
    public String toString() {
        // toString goes through store with TO_STRING_INSTANCE, so its output follows the same
        // omission rules as serialization.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * A builder for {@link TelephonyViaSipOptions}.
     */
    public static final class Builder {
        /**
         * Allocates a new Builder.
         *
         * @return The created Builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Allocates a Builder, using the values of <code>source</code>.
         *
         * @param source
         *            the source <code>TelephonyViaSipOptions</code>.
         * @return The created Builder.
         */
        public static Builder copyOf(final TelephonyViaSipOptions source) {
            return new Builder(source);
        }

        /**
         * Restores an instance of <code>TelephonyViaSipOptions</code> from a
         * <code>Store</code>.
         *
         * @param store
         *            the <code>Store</code>.
         * @return The Builder.
         */
        public static Builder restore(final PbStore store) {
            Builder result;
            PbArguments.checkNotNull(store, "store");
            result = newInstance();
            // The unknown options start as a full copy of the input, and then every address this
            // class owns is deleted from it. Whatever remains is carried through unchanged and
            // written back by store, so a field added to Values or Stores but never read here
            // would be both dropped and re-emitted.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            transfer: {
                final PbOptional<TelsipDefaults> defaults = TelsipDefaults
                        .fromString(store.getValue(Values.DEFAULTS.getAddress()));
                if (defaults.isPresent()) {
                    result.setDefaults(defaults.get());
                } else {
                    // Each labelled block handles one field: an absent or unparsable value leaves
                    // the builder's default in place, and parsing of the remaining fields
                    // continues.
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<CsObjectRecordName> baseSipUserAgentStackName = CsObjectRecordName
                        .fromString(store.getValue(Values.BASE_SIP_USER_AGENT_STACK_NAME.getAddress()));
                if (baseSipUserAgentStackName.isPresent()) {
                    result.setBaseSipUserAgentStackName(baseSipUserAgentStackName);
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<CsObjectRecordName> baseUpCsConditionName = CsObjectRecordName
                        .fromString(store.getValue(Values.BASE_UP_CS_CONDITION_NAME.getAddress()));
                if (baseUpCsConditionName.isPresent()) {
                    result.setBaseUpCsConditionName(baseUpCsConditionName);
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbStore> baseRoutesStore = store.getStore(Stores.BASE_ROUTES.getAddress());
                if (baseRoutesStore.isPresent()) {
                    result.setBaseRoutes(TelephonyViaSipRouteList.restore(baseRoutesStore.get()));
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> baseRouteRequired = store
                        .getValueBool(Values.BASE_ROUTE_REQUIRED.getAddress());
                if (baseRouteRequired.isPresent()) {
                    result.setBaseRouteRequired(baseRouteRequired.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> baseRouteIncoming = store.getValueBool(Values.BASE_ROUTE_INCOMING.getAddress());
                if (baseRouteIncoming.isPresent()) {
                    result.setBaseRouteIncoming(baseRouteIncoming.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> baseRouteOutgoingIgnoreMatch = store
                        .getValueBool(Values.BASE_ROUTE_OUTGOING_IGNORE_MATCH.getAddress());
                if (baseRouteOutgoingIgnoreMatch.isPresent()) {
                    result.setBaseRouteOutgoingIgnoreMatch(baseRouteOutgoingIgnoreMatch.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbFlagSet<TelIdentFlags>> basePathReplacementIdentFlags = PbFlagSet.parseOptional(
                        store.getValue(Values.BASE_PATH_REPLACEMENT_IDENT_FLAGS.getAddress()), TelIdentFlags.values(),
                        TelIdentFlags.class);
                if (basePathReplacementIdentFlags.isPresent()) {
                    result.setBasePathReplacementIdentFlags(basePathReplacementIdentFlags.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<SipsnHost> filterLocalSipDomain = SipsnHost
                        .fromString(store.getValue(Values.FILTER_LOCAL_SIP_DOMAIN.getAddress()));
                if (filterLocalSipDomain.isPresent()) {
                    result.setFilterLocalSipDomain(filterLocalSipDomain);
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbStore> mapStore = store.getStore(Stores.MAP.getAddress());
                if (mapStore.isPresent()) {
                    result.setMap(TelephonyViaSipMap.restore(mapStore.get()));
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> redirectEnabled = store.getValueBool(Values.REDIRECT_ENABLED.getAddress());
                if (redirectEnabled.isPresent()) {
                    result.setRedirectEnabled(redirectEnabled.get());
                } else {
                    break transfer;
                }
            }
            // A stored -1 is the encoding for "unlimited" and restores as an explicit empty
            // Optional, which is not the same as the default; any other value that Count.isOk
            // rejects is dropped and the option stays at its default.
            transfer: {
                final PbOptional<Integer> redirectMaxRedirectionsInt = store
                        .getValueInt(Values.REDIRECT_MAX_REDIRECTIONS.getAddress());
                if (redirectMaxRedirectionsInt.isPresent()) {
                    if (PbIntUnsigned.isOk(redirectMaxRedirectionsInt.get().intValue())) {
                        result.setRedirectMaxRedirections(redirectMaxRedirectionsInt.get().intValue());
                    } else if (redirectMaxRedirectionsInt.get().intValue() == -1) {
                        result.setRedirectMaxRedirections(PbOptional.empty());
                    } else {
                        break transfer;
                    }
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> referHandleWithReplaces = store
                        .getValueBool(Values.REFER_HANDLE_WITH_REPLACES.getAddress());
                if (referHandleWithReplaces.isPresent()) {
                    result.setReferHandleWithReplaces(referHandleWithReplaces.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> referHandleWithoutReplaces = store
                        .getValueBool(Values.REFER_HANDLE_WITHOUT_REPLACES.getAddress());
                if (referHandleWithoutReplaces.isPresent()) {
                    result.setReferHandleWithoutReplaces(referHandleWithoutReplaces.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> referFallback = store.getValueBool(Values.REFER_FALLBACK.getAddress());
                if (referFallback.isPresent()) {
                    result.setReferFallback(referFallback.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> transferSecondaryHold = store
                        .getValueBool(Values.TRANSFER_SECONDARY_HOLD.getAddress());
                if (transferSecondaryHold.isPresent()) {
                    result.setTransferSecondaryHold(transferSecondaryHold.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbLongUnsigned> transferSecondaryHoldNegotiatedTimeout = PbLongUnsigned
                        .fromLong(store.getValueLong(Values.TRANSFER_SECONDARY_HOLD_NEGOTIATED_TIMEOUT.getAddress()));
                if (transferSecondaryHoldNegotiatedTimeout.isPresent()) {
                    result.setTransferSecondaryHoldNegotiatedTimeout(transferSecondaryHoldNegotiatedTimeout.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbLongUnsigned> transferSecondaryHoldGuardTimeout = PbLongUnsigned
                        .fromLong(store.getValueLong(Values.TRANSFER_SECONDARY_HOLD_GUARD_TIMEOUT.getAddress()));
                if (transferSecondaryHoldGuardTimeout.isPresent()) {
                    result.setTransferSecondaryHoldGuardTimeout(transferSecondaryHoldGuardTimeout.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<Boolean> tweakAvoidInitialLocalAddressUpdate = store
                        .getValueBool(Values.TWEAK_AVOID_INITIAL_LOCAL_ADDRESS_UPDATE.getAddress());
                if (tweakAvoidInitialLocalAddressUpdate.isPresent()) {
                    result.setTweakAvoidInitialLocalAddressUpdate(tweakAvoidInitialLocalAddressUpdate.get());
                } else {
                    break transfer;
                }
            }
            // This field is read in a different order than in store; the order does not matter
            // because each block is independent.
            transfer: {
                final PbOptional<Boolean> tweakSpecialOptionsBehavior = store
                        .getValueBool(Values.TWEAK_SPECIAL_OPTIONS_BEHAVIOR.getAddress());
                if (tweakSpecialOptionsBehavior.isPresent()) {
                    result.setTweakSpecialOptionsBehavior(tweakSpecialOptionsBehavior.get());
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbStore> tweakAssertedAddressStore = store
                        .getStore(Stores.TWEAK_ASSERTED_ADDRESS.getAddress());
                if (tweakAssertedAddressStore.isPresent()) {
                    try {
                        result.setTweakAssertedAddress(SipbnAddress.restore(tweakAssertedAddressStore.get()));
                    } catch (final PbRestorationException ignored) {
                        result.setTweakAssertedAddress(PbOptional.empty());
                        break transfer;
                    }
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbStore> tweakRemoteAssertedAddressStore = store
                        .getStore(Stores.TWEAK_REMOTE_ASSERTED_ADDRESS.getAddress());
                if (tweakRemoteAssertedAddressStore.isPresent()) {
                    try {
                        result.setTweakRemoteAssertedAddress(
                                SipbnAddress.restore(tweakRemoteAssertedAddressStore.get()));
                    } catch (final PbRestorationException ignored) {
                        result.setTweakRemoteAssertedAddress(PbOptional.empty());
                        break transfer;
                    }
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbStore> registrarOptionsStore = store
                        .getStore(Stores.REGISTRAR_OPTIONS.getAddress());
                if (registrarOptionsStore.isPresent()) {
                    // Unlike the asserted addresses, failures while restoring the registrar or
                    // policy options are not caught here and propagate to the caller.
                    result.setRegistrarOptions(TelephonyViaSipRegistrarOptions.restore(registrarOptionsStore.get()));
                } else {
                    break transfer;
                }
            }
            transfer: {
                final PbOptional<PbStore> policyOptionsStore = store
                        .getStore(Stores.POLICY_OPTIONS.getAddress());
                if (policyOptionsStore.isPresent()) {
                    result.setPolicyOptions(TelephonyPolicyOptions.restore(policyOptionsStore.get()));
                } else {
                    break transfer;
                }
            }
            result.setUnknownOptions(unknownOptionsBuilder.build());
            return result;
        }

        /** The built-in defaults. */
        private TelsipDefaults defaults;

        /** The local SIP-side UA stack's object name. */
        private PbOptional<CsObjectRecordName> baseSipUserAgentStackName;

        /**
         * The virtual update-suspending condition's name, or empty to suppress
         * operation.
         */
        private PbOptional<CsObjectRecordName> baseUpCsConditionName;

        /** The array of default routes. */
        private TelephonyViaSipRouteList baseRoutes;

        /**
         * A boolean specifying whether the default module routes are required,
         * i.e., must not be empty.
         */
        private PbDefaultable<Boolean> baseRouteRequired;

        /**
         * A boolean specifying whether the default module routes process
         * incoming calls.
         */
        private PbDefaultable<Boolean> baseRouteIncoming;

        /**
         * A boolean specifying whether the default route to be activated for
         * outgoing calls without the route being explicitly specified via path
         * replacement data must match the local address or not. This setting
         * can be used to allow switching to an alternate outgoing route.
         */
        private PbDefaultable<Boolean> baseRouteOutgoingIgnoreMatch;

        /**
         * The bitmask controlling construction of path replacement data route
         * identifications.
         */
        private PbDefaultable<PbFlagSet<TelIdentFlags>> basePathReplacementIdentFlags;

        /**
         * A SIP domain connected to the local SIP UA whose URIs to filter using
         * the list of local SIP URIs, or empty to disable filtering.
         */
        private PbOptional<SipsnHost> filterLocalSipDomain;

        /** The mapping table. */
        private TelephonyViaSipMap map;

        /**
         * A boolean specifying whether REDIRECT shall be handled for incoming
         * calls or not.
         */
        private PbDefaultable<Boolean> redirectEnabled;

        /**
         * The maximum number of redirections to be followed in incoming
         * REDIRECT execution, or empty for unlimited.
         */
        private PbDefaultable<PbOptional<PbIntUnsigned>> redirectMaxRedirections;

        /**
         * The flag controlling whether REFER with Replaces will be handled
         * directly by <code>telsip</code>.
         */
        private PbDefaultable<Boolean> referHandleWithReplaces;

        /**
         * The flag controlling whether REFER without Replaces will be handled
         * directly by <code>telsip</code>.
         */
        private PbDefaultable<Boolean> referHandleWithoutReplaces;

        /**
         * The flag controlling whether or not REFER falls back to REDIRECT
         * handling. If this flag is off, REFER is rejected.
         */
        private PbDefaultable<Boolean> referFallback;

        /** Defaultable: Put secondary call on hold before completing transfer? */
        private PbDefaultable<Boolean> transferSecondaryHold;

        /**
         * Defaultable: Timeout guard for putting the secondary call on hold
         * before completing the transfer.
         */
        private PbDefaultable<PbLongUnsigned> transferSecondaryHoldNegotiatedTimeout;

        /**
         * Defaultable: Supplement to timeout guard for putting the secondary
         * call on hold before completing the transfer.
         */
        private PbDefaultable<PbLongUnsigned> transferSecondaryHoldGuardTimeout;

        /**
         * A boolean specifying whether special tweaks shall be applied to
         * parsing the "options" field or not.
         */
        private PbDefaultable<Boolean> tweakSpecialOptionsBehavior;

        /**
         * Defaultable: Avoid the initial local address being updated from
         * incoming responses?
         */
        private PbDefaultable<Boolean> tweakAvoidInitialLocalAddressUpdate;

        /** Optional: Asserted address to be used in outgoing requests. */
        private PbOptional<SipbnAddress> tweakAssertedAddress;

        /** Optional: Asserted address received from side. */
        private PbOptional<SipbnAddress> tweakRemoteAssertedAddress;

        /**
         * Optional: Configuration of the "external" registrar used to register
         * the public address.
         */
        private PbOptional<TelephonyViaSipRegistrarOptions> registrarOptions;

        /**
         * The optional policy options, or empty for no policy serialization
         * restrictions.
         */
        private PbOptional<TelephonyPolicyOptions> policyOptions;

        /** The unknown options to be re-serialized into Stores add-on. */
        private PbStore unknownOptions;

        /**
         * Creates a Builder with default values.
         */
        private Builder() {
            super();
            // These initial values must match what store omits: STANDARD, empty Optionals and
            // unset Defaultables. That is what makes a store of the default instance restore back
            // to an equal instance.
            defaults = TelsipDefaults.STANDARD;
            baseSipUserAgentStackName = PbOptional.empty();
            baseUpCsConditionName = PbOptional.empty();
            baseRoutes = TelephonyViaSipRouteList.getEmptyInstance();
            baseRouteRequired = PbDefaultable.getDefault();
            baseRouteIncoming = PbDefaultable.getDefault();
            baseRouteOutgoingIgnoreMatch = PbDefaultable.getDefault();
            basePathReplacementIdentFlags = PbDefaultable.getDefault();
            filterLocalSipDomain = PbOptional.empty();
            map = TelephonyViaSipMap.getDefaultInstance();
            redirectEnabled = PbDefaultable.getDefault();
            redirectMaxRedirections = PbDefaultable.getDefault();
            referHandleWithReplaces = PbDefaultable.getDefault();
            referHandleWithoutReplaces = PbDefaultable.getDefault();
            referFallback = PbDefaultable.getDefault();
            transferSecondaryHold = PbDefaultable.getDefault();
            transferSecondaryHoldNegotiatedTimeout = PbDefaultable.getDefault();
            transferSecondaryHoldGuardTimeout = PbDefaultable.getDefault();
            tweakSpecialOptionsBehavior = PbDefaultable.getDefault();
            tweakAvoidInitialLocalAddressUpdate = PbDefaultable.getDefault();
            tweakAssertedAddress = PbOptional.empty();
            tweakRemoteAssertedAddress = PbOptional.empty();
            registrarOptions = PbOptional.empty();
            policyOptions = PbOptional.empty();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Creates a Builder initialized with the values from the
         * <code>source</code> instance.
         *
         * @param source
         *            the source <code>TelephonyViaSipOptions</code>.
         */
        private Builder(final TelephonyViaSipOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            defaults = source.defaults;
            baseSipUserAgentStackName = source.baseSipUserAgentStackName;
            baseUpCsConditionName = source.baseUpCsConditionName;
            baseRoutes = source.baseRoutes;
            baseRouteRequired = source.baseRouteRequired;
            baseRouteIncoming = source.baseRouteIncoming;
            baseRouteOutgoingIgnoreMatch = source.baseRouteOutgoingIgnoreMatch;
            basePathReplacementIdentFlags = source.basePathReplacementIdentFlags;
            filterLocalSipDomain = source.filterLocalSipDomain;
            map = source.map;
            redirectEnabled = source.redirectEnabled;
            redirectMaxRedirections = source.redirectMaxRedirections;
            referHandleWithReplaces = source.referHandleWithReplaces;
            referHandleWithoutReplaces = source.referHandleWithoutReplaces;
            referFallback = source.referFallback;
            transferSecondaryHold = source.transferSecondaryHold;
            transferSecondaryHoldNegotiatedTimeout = source.transferSecondaryHoldNegotiatedTimeout;
            transferSecondaryHoldGuardTimeout = source.transferSecondaryHoldGuardTimeout;
            tweakSpecialOptionsBehavior = source.tweakSpecialOptionsBehavior;
            tweakAvoidInitialLocalAddressUpdate = source.tweakAvoidInitialLocalAddressUpdate;
            tweakAssertedAddress = source.tweakAssertedAddress;
            tweakRemoteAssertedAddress = source.tweakRemoteAssertedAddress;
            registrarOptions = source.registrarOptions;
            policyOptions = source.policyOptions;
            unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the <code>defaults</code> option.
         *
         * @return The built-in defaults.
         */
        public TelsipDefaults getDefaults() {
            return defaults;
        }

        /**
         * Sets the <code>defaults</code> option.
         *
         * @param defaults
         *            the new value of the <code>defaults</code> option.
         * @return This builder.
         */
        public Builder setDefaults(final TelsipDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        /**
         * Returns the <code>baseSipUserAgentStackName</code> option.
         *
         * @return The local SIP-side UA stack's object name.
         */
        public PbOptional<CsObjectRecordName> getBaseSipUserAgentStackName() {
            return baseSipUserAgentStackName;
        }

        /**
         * Sets the <code>baseSipUserAgentStackName</code> option.
         *
         * @param baseSipUserAgentStackName
         *            the new value of the <code>baseSipUserAgentStackName
         *            </code> option.
         * @return This builder.
         */
        public Builder setBaseSipUserAgentStackName(final PbOptional<CsObjectRecordName> baseSipUserAgentStackName) {
            PbArguments.checkNotNull(baseSipUserAgentStackName, "baseSipUserAgentStackName");
            this.baseSipUserAgentStackName = baseSipUserAgentStackName;
            return this;
        }

        /**
         * Sets the <code>baseSipUserAgentStackName</code> option.
         *
         * @param baseSipUserAgentStackName
         *            the new value of the <code>baseSipUserAgentStackName
         *            </code> option.
         * @return This builder.
         */
        public Builder setBaseSipUserAgentStackName(final CsObjectRecordName baseSipUserAgentStackName) {
            return setBaseSipUserAgentStackName(PbOptional.of(baseSipUserAgentStackName));
        }

        /**
         * Sets the <code>baseSipUserAgentStackName</code> option.
         *
         * @param baseSipUserAgentStackName
         *            the new value of the <code>baseSipUserAgentStackName
         *            </code> option.
         * @return This builder.
         */
        public Builder setBaseSipUserAgentStackName(final String baseSipUserAgentStackName) {
            return setBaseSipUserAgentStackName(CsObjectRecordName.newInstance(baseSipUserAgentStackName));
        }

        /**
         * Returns the <code>baseUpCsConditionName</code> option.
         *
         * @return The virtual update-suspending condition's name, or empty to
         *         suppress operation.
         */
        public PbOptional<CsObjectRecordName> getBaseUpCsConditionName() {
            return baseUpCsConditionName;
        }

        /**
         * Sets the <code>baseUpCsConditionName</code> option.
         *
         * @param baseUpCsConditionName
         *            the new value of the <code>baseUpCsConditionName</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseUpCsConditionName(final PbOptional<CsObjectRecordName> baseUpCsConditionName) {
            PbArguments.checkNotNull(baseUpCsConditionName, "baseUpCsConditionName");
            this.baseUpCsConditionName = baseUpCsConditionName;
            return this;
        }

        /**
         * Sets the <code>baseUpCsConditionName</code> option.
         *
         * @param baseUpCsConditionName
         *            the new value of the <code>baseUpCsConditionName</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseUpCsConditionName(final CsObjectRecordName baseUpCsConditionName) {
            return setBaseUpCsConditionName(PbOptional.of(baseUpCsConditionName));
        }

        /**
         * Sets the <code>baseUpCsConditionName</code> option.
         *
         * @param baseUpCsConditionName
         *            the new value of the <code>baseUpCsConditionName</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseUpCsConditionName(final String baseUpCsConditionName) {
            return setBaseUpCsConditionName(CsObjectRecordName.newInstance(baseUpCsConditionName));
        }

        /**
         * Returns the <code>baseRoutes</code> option.
         *
         * @return The array of default routes.
         */
        public TelephonyViaSipRouteList getBaseRoutes() {
            return baseRoutes;
        }

        /**
         * Sets the <code>baseRoutes</code> option.
         *
         * @param baseRoutes
         *            the new value of the <code>baseRoutes</code> option.
         * @return This builder.
         */
        public Builder setBaseRoutes(final TelephonyViaSipRouteList baseRoutes) {
            PbArguments.checkNotNull(baseRoutes, "baseRoutes");
            this.baseRoutes = baseRoutes;
            return this;
        }

        /**
         * Returns the <code>baseRouteRequired</code> option.
         *
         * @return A boolean specifying whether the default module routes are
         *         required, i.e., must not be empty.
         */
        public PbDefaultable<Boolean> getBaseRouteRequired() {
            return baseRouteRequired;
        }

        /**
         * Sets the <code>baseRouteRequired</code> option.
         *
         * @param baseRouteRequired
         *            the new value of the <code>baseRouteRequired</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseRouteRequired(final PbDefaultable<Boolean> baseRouteRequired) {
            PbArguments.checkNotNull(baseRouteRequired, "baseRouteRequired");
            this.baseRouteRequired = baseRouteRequired;
            return this;
        }

        /**
         * Sets the <code>baseRouteRequired</code> option.
         *
         * @param baseRouteRequired
         *            the new value of the <code>baseRouteRequired</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseRouteRequired(final Boolean baseRouteRequired) {
            return setBaseRouteRequired(PbDefaultable.of(baseRouteRequired));
        }

        /**
         * Sets the <code>baseRouteRequired</code> option.
         *
         * @param baseRouteRequired
         *            the new value of the <code>baseRouteRequired</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseRouteRequired(final boolean baseRouteRequired) {
            return setBaseRouteRequired(Boolean.valueOf(baseRouteRequired));
        }

        /**
         * Returns the <code>baseRouteIncoming</code> option.
         *
         * @return A boolean specifying whether the default module routes
         *         process incoming calls.
         */
        public PbDefaultable<Boolean> getBaseRouteIncoming() {
            return baseRouteIncoming;
        }

        /**
         * Sets the <code>baseRouteIncoming</code> option.
         *
         * @param baseRouteIncoming
         *            the new value of the <code>baseRouteIncoming</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseRouteIncoming(final PbDefaultable<Boolean> baseRouteIncoming) {
            PbArguments.checkNotNull(baseRouteIncoming, "baseRouteIncoming");
            this.baseRouteIncoming = baseRouteIncoming;
            return this;
        }

        /**
         * Sets the <code>baseRouteIncoming</code> option.
         *
         * @param baseRouteIncoming
         *            the new value of the <code>baseRouteIncoming</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseRouteIncoming(final Boolean baseRouteIncoming) {
            return setBaseRouteIncoming(PbDefaultable.of(baseRouteIncoming));
        }

        /**
         * Sets the <code>baseRouteIncoming</code> option.
         *
         * @param baseRouteIncoming
         *            the new value of the <code>baseRouteIncoming</code>
         *            option.
         * @return This builder.
         */
        public Builder setBaseRouteIncoming(final boolean baseRouteIncoming) {
            return setBaseRouteIncoming(Boolean.valueOf(baseRouteIncoming));
        }

        /**
         * Returns the <code>baseRouteOutgoingIgnoreMatch</code> option.
         *
         * @return A boolean specifying whether the default route to be
         *         activated for outgoing calls without the route being
         *         explicitly specified via path replacement data must match the
         *         local address or not. This setting can be used to allow
         *         switching to an alternate outgoing route.
         */
        public PbDefaultable<Boolean> getBaseRouteOutgoingIgnoreMatch() {
            return baseRouteOutgoingIgnoreMatch;
        }

        /**
         * Sets the <code>baseRouteOutgoingIgnoreMatch</code> option.
         *
         * @param baseRouteOutgoingIgnoreMatch
         *            the new value of the <code>baseRouteOutgoingIgnoreMatch
         *            </code> option.
         * @return This builder.
         */
        public Builder setBaseRouteOutgoingIgnoreMatch(final PbDefaultable<Boolean> baseRouteOutgoingIgnoreMatch) {
            PbArguments.checkNotNull(baseRouteOutgoingIgnoreMatch, "baseRouteOutgoingIgnoreMatch");
            this.baseRouteOutgoingIgnoreMatch = baseRouteOutgoingIgnoreMatch;
            return this;
        }

        /**
         * Sets the <code>baseRouteOutgoingIgnoreMatch</code> option.
         *
         * @param baseRouteOutgoingIgnoreMatch
         *            the new value of the <code>baseRouteOutgoingIgnoreMatch
         *            </code> option.
         * @return This builder.
         */
        public Builder setBaseRouteOutgoingIgnoreMatch(final Boolean baseRouteOutgoingIgnoreMatch) {
            return setBaseRouteOutgoingIgnoreMatch(PbDefaultable.of(baseRouteOutgoingIgnoreMatch));
        }

        /**
         * Sets the <code>baseRouteOutgoingIgnoreMatch</code> option.
         *
         * @param baseRouteOutgoingIgnoreMatch
         *            the new value of the <code>baseRouteOutgoingIgnoreMatch
         *            </code> option.
         * @return This builder.
         */
        public Builder setBaseRouteOutgoingIgnoreMatch(final boolean baseRouteOutgoingIgnoreMatch) {
            return setBaseRouteOutgoingIgnoreMatch(Boolean.valueOf(baseRouteOutgoingIgnoreMatch));
        }

        /**
         * Returns the <code>basePathReplacementIdentFlags</code> option.
         *
         * @return The bitmask controlling construction of path replacement data
         *         route identifications.
         */
        public PbDefaultable<PbFlagSet<TelIdentFlags>> getBasePathReplacementIdentFlags() {
            return basePathReplacementIdentFlags;
        }

        /**
         * Sets the <code>basePathReplacementIdentFlags</code> option.
         *
         * @param basePathReplacementIdentFlags
         *            the new value of the <code>basePathReplacementIdentFlags
         *            </code> option.
         * @return This builder.
         */
        public Builder setBasePathReplacementIdentFlags(
                final PbDefaultable<PbFlagSet<TelIdentFlags>> basePathReplacementIdentFlags) {
            PbArguments.checkNotNull(basePathReplacementIdentFlags, "basePathReplacementIdentFlags");
            this.basePathReplacementIdentFlags = basePathReplacementIdentFlags;
            return this;
        }

        /**
         * Sets the <code>basePathReplacementIdentFlags</code> option.
         *
         * @param basePathReplacementIdentFlags
         *            the new value of the <code>basePathReplacementIdentFlags
         *            </code> option.
         * @return This builder.
         */
        public Builder setBasePathReplacementIdentFlags(
                final PbFlagSet<TelIdentFlags> basePathReplacementIdentFlags) {
            return setBasePathReplacementIdentFlags(PbDefaultable.of(basePathReplacementIdentFlags));
        }

        /**
         * Sets the <code>basePathReplacementIdentFlags</code> option.
         *
         * @param basePathReplacementIdentFlag
         *            the new value of the <code>basePathReplacementIdentFlags
         *            </code> option.
         * @param basePathReplacementIdentFlags
         *            the new value of the <code>basePathReplacementIdentFlags
         *            </code> option.
         * @return This builder.
         */
        public Builder setBasePathReplacementIdentFlags(final TelIdentFlags basePathReplacementIdentFlag,
                final TelIdentFlags... basePathReplacementIdentFlags) {
            // At least one flag is required by the signature, so an empty flag set must be passed
            // as a PbFlagSet through the other overload.
            return setBasePathReplacementIdentFlags(
                    PbFlagSet.of(basePathReplacementIdentFlag, basePathReplacementIdentFlags));
        }

        /**
         * Returns the <code>filterLocalSipDomain</code> option.
         *
         * @return A SIP domain connected to the local SIP UA whose URIs to
         *         filter using the list of local SIP URIs, or empty to disable
         *         filtering.
         */
        public PbOptional<SipsnHost> getFilterLocalSipDomain() {
            return filterLocalSipDomain;
        }

        /**
         * Sets the <code>filterLocalSipDomain</code> option.
         *
         * @param filterLocalSipDomain
         *            the new value of the <code>filterLocalSipDomain</code>
         *            option.
         * @return This builder.
         */
        public Builder setFilterLocalSipDomain(final PbOptional<SipsnHost> filterLocalSipDomain) {
            PbArguments.checkNotNull(filterLocalSipDomain, "filterLocalSipDomain");
            this.filterLocalSipDomain = filterLocalSipDomain;
            return this;
        }

        /**
         * Sets the <code>filterLocalSipDomain</code> option.
         *
         * @param filterLocalSipDomain
         *            the new value of the <code>filterLocalSipDomain</code>
         *            option.
         * @return This builder.
         */
        public Builder setFilterLocalSipDomain(final SipsnHost filterLocalSipDomain) {
            return setFilterLocalSipDomain(PbOptional.of(filterLocalSipDomain));
        }

        /**
         * Returns the <code>map</code> option.
         *
         * @return The mapping table.
         */
        public TelephonyViaSipMap getMap() {
            return map;
        }

        /**
         * Sets the <code>map</code> option.
         *
         * @param map
         *            the new value of the <code>map</code> option.
         * @return This builder.
         */
        public Builder setMap(final TelephonyViaSipMap map) {
            PbArguments.checkNotNull(map, "map");
            this.map = map;
            return this;
        }

        /**
         * Returns the <code>redirectEnabled</code> option.
         *
         * @return A boolean specifying whether REDIRECT shall be handled for
         *         incoming calls or not.
         */
        public PbDefaultable<Boolean> getRedirectEnabled() {
            return redirectEnabled;
        }

        /**
         * Sets the <code>redirectEnabled</code> option.
         *
         * @param redirectEnabled
         *            the new value of the <code>redirectEnabled</code> option.
         * @return This builder.
         */
        public Builder setRedirectEnabled(final PbDefaultable<Boolean> redirectEnabled) {
            PbArguments.checkNotNull(redirectEnabled, "redirectEnabled");
            this.redirectEnabled = redirectEnabled;
            return this;
        }

        /**
         * Sets the <code>redirectEnabled</code> option.
         *
         * @param redirectEnabled
         *            the new value of the <code>redirectEnabled</code> option.
         * @return This builder.
         */
        public Builder setRedirectEnabled(final Boolean redirectEnabled) {
            return setRedirectEnabled(PbDefaultable.of(redirectEnabled));
        }

        /**
         * Sets the <code>redirectEnabled</code> option.
         *
         * @param redirectEnabled
         *            the new value of the <code>redirectEnabled</code> option.
         * @return This builder.
         */
        public Builder setRedirectEnabled(final boolean redirectEnabled) {
            return setRedirectEnabled(Boolean.valueOf(redirectEnabled));
        }

        /**
         * Returns the <code>redirectMaxRedirections</code> option.
         *
         * @return The maximum number of redirections to be followed in incoming
         *         REDIRECT execution, or empty for unlimited.
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getRedirectMaxRedirections() {
            return redirectMaxRedirections;
        }

        /**
         * Sets the <code>redirectMaxRedirections</code> option.
         *
         * @param redirectMaxRedirections
         *            the new value of the <code>redirectMaxRedirections</code>
         *            option.
         * @return This builder.
         */
        public Builder setRedirectMaxRedirections(final PbDefaultable<PbOptional<PbIntUnsigned>> redirectMaxRedirections) {
            PbArguments.checkNotNull(redirectMaxRedirections, "redirectMaxRedirections");
            this.redirectMaxRedirections = redirectMaxRedirections;
            return this;
        }

        /**
         * Sets the <code>redirectMaxRedirections</code> option.
         *
         * @param redirectMaxRedirections
         *            the new value of the <code>redirectMaxRedirections</code>
         *            option.
         * @return This builder.
         */
        public Builder setRedirectMaxRedirections(final PbOptional<PbIntUnsigned> redirectMaxRedirections) {
            return setRedirectMaxRedirections(PbDefaultable.of(redirectMaxRedirections));
        }

        /**
         * Sets the <code>redirectMaxRedirections</code> option.
         *
         * @param redirectMaxRedirections
         *            the new value of the <code>redirectMaxRedirections</code>
         *            option.
         * @return This builder.
         */
        public Builder setRedirectMaxRedirections(final PbIntUnsigned redirectMaxRedirections) {
            return setRedirectMaxRedirections(PbOptional.of(redirectMaxRedirections));
        }

        /**
         * Sets the <code>redirectMaxRedirections</code> option.
         *
         * @param redirectMaxRedirections
         *            the new value of the <code>redirectMaxRedirections</code>
         *            option.
         * @return This builder.
         */
        public Builder setRedirectMaxRedirections(final int redirectMaxRedirections) {
            // Count.valueOf decides which ints are accepted; restore routes only -1 and values
            // accepted by Count.isOk to this setter family.
            return setRedirectMaxRedirections(PbIntUnsigned.valueOf(redirectMaxRedirections));
        }

        /**
         * Returns the <code>referHandleWithReplaces</code> option.
         *
         * @return The flag controlling whether REFER with Replaces will be
         *         handled directly by <code>telsip</code>.
         */
        public PbDefaultable<Boolean> getReferHandleWithReplaces() {
            return referHandleWithReplaces;
        }

        /**
         * Sets the <code>referHandleWithReplaces</code> option.
         *
         * @param referHandleWithReplaces
         *            the new value of the <code>referHandleWithReplaces</code>
         *            option.
         * @return This builder.
         */
        public Builder setReferHandleWithReplaces(final PbDefaultable<Boolean> referHandleWithReplaces) {
            PbArguments.checkNotNull(referHandleWithReplaces, "referHandleWithReplaces");
            this.referHandleWithReplaces = referHandleWithReplaces;
            return this;
        }

        /**
         * Sets the <code>referHandleWithReplaces</code> option.
         *
         * @param referHandleWithReplaces
         *            the new value of the <code>referHandleWithReplaces</code>
         *            option.
         * @return This builder.
         */
        public Builder setReferHandleWithReplaces(final Boolean referHandleWithReplaces) {
            return setReferHandleWithReplaces(PbDefaultable.of(referHandleWithReplaces));
        }

        /**
         * Returns the <code>referHandleWithoutReplaces</code> option.
         *
         * @return The flag controlling whether REFER without Replaces will be
         *         handled directly by <code>telsip</code>.
         */
        public PbDefaultable<Boolean> getReferHandleWithoutReplaces() {
            return referHandleWithoutReplaces;
        }

        /**
         * Sets the <code>referHandleWithoutReplaces</code> option.
         *
         * @param referHandleWithoutReplaces
         *            the new value of the <code>referHandleWithoutReplaces
         *            </code> option.
         * @return This builder.
         */
        public Builder setReferHandleWithoutReplaces(final PbDefaultable<Boolean> referHandleWithoutReplaces) {
            PbArguments.checkNotNull(referHandleWithoutReplaces, "referHandleWithoutReplaces");
            this.referHandleWithoutReplaces = referHandleWithoutReplaces;
            return this;
        }

        /**
         * Sets the <code>referHandleWithoutReplaces</code> option.
         *
         * @param referHandleWithoutReplaces
         *            the new value of the <code>referHandleWithoutReplaces
         *            </code> option.
         * @return This builder.
         */
        public Builder setReferHandleWithoutReplaces(final Boolean referHandleWithoutReplaces) {
            return setReferHandleWithoutReplaces(PbDefaultable.of(referHandleWithoutReplaces));
        }

        /**
         * Returns the <code>referFallback</code> option.
         *
         * @return The flag controlling whether REFER falls back to REDIRECT
         *         handling. If false, REFER is rejected.
         */
        public PbDefaultable<Boolean> getReferFallback() {
            return referFallback;
        }

        /**
         * Sets the <code>referFallback</code> option.
         *
         * @param referFallback
         *            the new value of the <code>referFallback</code> option.
         * @return This builder.
         */
        public Builder setReferFallback(final PbDefaultable<Boolean> referFallback) {
            PbArguments.checkNotNull(referFallback, "referFallback");
            this.referFallback = referFallback;
            return this;
        }

        /**
         * Sets the <code>referFallback</code> option.
         *
         * @param referFallback
         *            the new value of the <code>referFallback</code> option.
         * @return This builder.
         */
        public Builder setReferFallback(final Boolean referFallback) {
            return setReferFallback(PbDefaultable.of(referFallback));
        }

        /**
         * Sets the <code>referFallback</code> option.
         *
         * @param referFallback
         *            the new value of the <code>referFallback</code> option.
         * @return This builder.
         */
        public Builder setReferFallback(final boolean referFallback) {
            return setReferFallback(Boolean.valueOf(referFallback));
        }

        /**
         * Returns the <code>transferSecondaryHold</code> option.
         *
         * @return The Defaultable flag for putting the secondary call on hold
         *         before transfer.
         */
        public PbDefaultable<Boolean> getTransferSecondaryHold() {
            return transferSecondaryHold;
        }

        /**
         * Sets the <code>transferSecondaryHold</code> option.
         *
         * @param transferSecondaryHold
         *            the new value of the <code>transferSecondaryHold</code>
         *            option.
         * @return This builder.
         */
        public Builder setTransferSecondaryHold(final PbDefaultable<Boolean> transferSecondaryHold) {
            PbArguments.checkNotNull(transferSecondaryHold, "transferSecondaryHold");
            this.transferSecondaryHold = transferSecondaryHold;
            return this;
        }

        /**
         * Sets the <code>transferSecondaryHold</code> option.
         *
         * @param transferSecondaryHold
         *            the new value of the <code>transferSecondaryHold</code>
         *            option.
         * @return This builder.
         */
        public Builder setTransferSecondaryHold(final Boolean transferSecondaryHold) {
            return setTransferSecondaryHold(PbDefaultable.of(transferSecondaryHold));
        }

        /**
         * Returns the <code>transferSecondaryHoldNegotiatedTimeout</code>
         * option.
         *
         * @return The Defaultable timeout guard for putting the secondary call
         *         on hold before transfer.
         */
        public PbDefaultable<PbLongUnsigned> getTransferSecondaryHoldNegotiatedTimeout() {
            return transferSecondaryHoldNegotiatedTimeout;
        }

        /**
         * Sets the <code>transferSecondaryHoldNegotiatedTimeout</code> option.
         *
         * @param transferSecondaryHoldNegotiatedTimeout
         *            the new value of the <code>
         *            transferSecondaryHoldNegotiatedTimeout</code> option.
         * @return This builder.
         */
        public Builder setTransferSecondaryHoldNegotiatedTimeout(
                final PbDefaultable<PbLongUnsigned> transferSecondaryHoldNegotiatedTimeout) {
            PbArguments.checkNotNull(transferSecondaryHoldNegotiatedTimeout, "transferSecondaryHoldNegotiatedTimeout");
            this.transferSecondaryHoldNegotiatedTimeout = transferSecondaryHoldNegotiatedTimeout;
            return this;
        }

        /**
         * Sets the <code>transferSecondaryHoldNegotiatedTimeout</code> option.
         *
         * @param transferSecondaryHoldNegotiatedTimeout
         *            the new value of the <code>
         *            transferSecondaryHoldNegotiatedTimeout</code> option.
         * @return This builder.
         */
        public Builder setTransferSecondaryHoldNegotiatedTimeout(
                final PbLongUnsigned transferSecondaryHoldNegotiatedTimeout) {
            return setTransferSecondaryHoldNegotiatedTimeout(PbDefaultable.of(transferSecondaryHoldNegotiatedTimeout));
        }

        /**
         * Returns the <code>transferSecondaryHoldGuardTimeout</code> option.
         *
         * @return The Defaultable timeout supplement for putting the secondary
         *         call on hold before transfer.
         */
        public PbDefaultable<PbLongUnsigned> getTransferSecondaryHoldGuardTimeout() {
            return transferSecondaryHoldGuardTimeout;
        }

        /**
         * Sets the <code>transferSecondaryHoldGuardTimeout</code> option.
         *
         * @param transferSecondaryHoldGuardTimeout
         *            the new value of the <code>
         *            transferSecondaryHoldGuardTimeout</code> option.
         * @return This builder.
         */
        public Builder setTransferSecondaryHoldGuardTimeout(
                final PbDefaultable<PbLongUnsigned> transferSecondaryHoldGuardTimeout) {
            PbArguments.checkNotNull(transferSecondaryHoldGuardTimeout, "transferSecondaryHoldGuardTimeout");
            this.transferSecondaryHoldGuardTimeout = transferSecondaryHoldGuardTimeout;
            return this;
        }

        /**
         * Sets the <code>transferSecondaryHoldGuardTimeout</code> option.
         *
         * @param transferSecondaryHoldGuardTimeout
         *            the new value of the <code>
         *            transferSecondaryHoldGuardTimeout</code> option.
         * @return This builder.
         */
        public Builder setTransferSecondaryHoldGuardTimeout(final PbLongUnsigned transferSecondaryHoldGuardTimeout) {
            return setTransferSecondaryHoldGuardTimeout(PbDefaultable.of(transferSecondaryHoldGuardTimeout));
        }

        /**
         * Sets the <code>tweakSpecialOptionsBehavior</code> option.
         *
         * @param tweakSpecialOptionsBehavior
         *            the new value of the <code>tweakSpecialOptionsBehavior
         *            </code> option.
         * @return This builder.
         */
        public Builder setTweakSpecialOptionsBehavior(final PbDefaultable<Boolean> tweakSpecialOptionsBehavior) {
            PbArguments.checkNotNull(tweakSpecialOptionsBehavior, "tweakSpecialOptionsBehavior");
            this.tweakSpecialOptionsBehavior = tweakSpecialOptionsBehavior;
            return this;
        }

        /**
         * Sets the <code>tweakSpecialOptionsBehavior</code> option.
         *
         * @param tweakSpecialOptionsBehavior
         *            the new value of the <code>tweakSpecialOptionsBehavior
         *            </code> option.
         * @return This builder.
         */
        public Builder setTweakSpecialOptionsBehavior(final Boolean tweakSpecialOptionsBehavior) {
            return setTweakSpecialOptionsBehavior(PbDefaultable.of(tweakSpecialOptionsBehavior));
        }

        /**
         * Sets the <code>tweakSpecialOptionsBehavior</code> option.
         *
         * @param tweakSpecialOptionsBehavior
         *            the new value of the <code>tweakSpecialOptionsBehavior
         *            </code> option.
         * @return This builder.
         */
        public Builder setTweakSpecialOptionsBehavior(final boolean tweakSpecialOptionsBehavior) {
            return setTweakSpecialOptionsBehavior(Boolean.valueOf(tweakSpecialOptionsBehavior));
        }

        /**
         * Returns the <code>tweakAvoidInitialLocalAddressUpdate</code> option.
         *
         * @return Defaultable: Avoid the initial local address being updated
         *         from incoming responses?
         */
        public PbDefaultable<Boolean> getTweakAvoidInitialLocalAddressUpdate() {
            return tweakAvoidInitialLocalAddressUpdate;
        }

        /**
         * Sets the <code>tweakAvoidInitialLocalAddressUpdate</code> option.
         *
         * @param tweakAvoidInitialLocalAddressUpdate
         *            the new value of the <code>
         *            tweakAvoidInitialLocalAddressUpdate</code> option.
         * @return This builder.
         */
        public Builder setTweakAvoidInitialLocalAddressUpdate(
                final PbDefaultable<Boolean> tweakAvoidInitialLocalAddressUpdate) {
            PbArguments.checkNotNull(tweakAvoidInitialLocalAddressUpdate, "tweakAvoidInitialLocalAddressUpdate");
            this.tweakAvoidInitialLocalAddressUpdate = tweakAvoidInitialLocalAddressUpdate;
            return this;
        }

        /**
         * Sets the <code>tweakAvoidInitialLocalAddressUpdate</code> option.
         *
         * @param tweakAvoidInitialLocalAddressUpdate
         *            the new value of the <code>
         *            tweakAvoidInitialLocalAddressUpdate</code> option.
         * @return This builder.
         */
        public Builder setTweakAvoidInitialLocalAddressUpdate(
                final Boolean tweakAvoidInitialLocalAddressUpdate) {
            return setTweakAvoidInitialLocalAddressUpdate(PbDefaultable.of(tweakAvoidInitialLocalAddressUpdate));
        }

        /**
         * Sets the <code>tweakAvoidInitialLocalAddressUpdate</code> option.
         *
         * @param tweakAvoidInitialLocalAddressUpdate
         *            the new value of the <code>
         *            tweakAvoidInitialLocalAddressUpdate</code> option.
         * @return This builder.
         */
        public Builder setTweakAvoidInitialLocalAddressUpdate(
                final boolean tweakAvoidInitialLocalAddressUpdate) {
            return setTweakAvoidInitialLocalAddressUpdate(Boolean.valueOf(tweakAvoidInitialLocalAddressUpdate));
        }

        /**
         * Returns the <code>tweakAssertedAddress</code> option.
         *
         * @return Optional: Asserted address to be used in outgoing requests.
         */
        public PbOptional<SipbnAddress> getTweakAssertedAddress() {
            return tweakAssertedAddress;
        }

        /**
         * Sets the <code>tweakAssertedAddress</code> option.
         *
         * @param tweakAssertedAddress
         *            the new value of the <code>tweakAssertedAddress</code>
         *            option.
         * @return This builder.
         */
        public Builder setTweakAssertedAddress(final PbOptional<SipbnAddress> tweakAssertedAddress) {
            PbArguments.checkNotNull(tweakAssertedAddress, "tweakAssertedAddress");
            this.tweakAssertedAddress = tweakAssertedAddress;
            return this;
        }

        /**
         * Sets the <code>tweakAssertedAddress</code> option.
         *
         * @param tweakAssertedAddress
         *            the new value of the <code>tweakAssertedAddress</code>
         *            option.
         * @return This builder.
         */
        public Builder setTweakAssertedAddress(final SipbnAddress tweakAssertedAddress) {
            return setTweakAssertedAddress(PbOptional.of(tweakAssertedAddress));
        }

        /**
         * Returns the <code>tweakRemoteAssertedAddress</code> option.
         *
         * @return Optional: Asserted address received from side.
         */
        public PbOptional<SipbnAddress> getTweakRemoteAssertedAddress() {
            return tweakRemoteAssertedAddress;
        }

        /**
         * Sets the <code>tweakRemoteAssertedAddress</code> option.
         *
         * @param tweakRemoteAssertedAddress
         *            the new value of the <code>tweakRemoteAssertedAddress
         *            </code> option.
         * @return This builder.
         */
        public Builder setTweakRemoteAssertedAddress(final PbOptional<SipbnAddress> tweakRemoteAssertedAddress) {
            PbArguments.checkNotNull(tweakRemoteAssertedAddress, "tweakRemoteAssertedAddress");
            this.tweakRemoteAssertedAddress = tweakRemoteAssertedAddress;
            return this;
        }

        /**
         * Sets the <code>tweakRemoteAssertedAddress</code> option.
         *
         * @param tweakRemoteAssertedAddress
         *            the new value of the <code>tweakRemoteAssertedAddress
         *            </code> option.
         * @return This builder.
         */
        public Builder setTweakRemoteAssertedAddress(final SipbnAddress tweakRemoteAssertedAddress) {
            return setTweakRemoteAssertedAddress(PbOptional.of(tweakRemoteAssertedAddress));
        }

        /**
         * Returns the <code>registrarOptions</code> option.
         *
         * @return Optional: Configuration of the "external" registrar used to
         *         register the public address.
         */
        public PbOptional<TelephonyViaSipRegistrarOptions> getRegistrarOptions() {
            return registrarOptions;
        }

        /**
         * Sets the <code>registrarOptions</code> option.
         *
         * @param registrarOptions
         *            the new value of the <code>registrarOptions</code> option.
         * @return This builder.
         */
        public Builder setRegistrarOptions(
                final PbOptional<TelephonyViaSipRegistrarOptions> registrarOptions) {
            PbArguments.checkNotNull(registrarOptions, "registrarOptions");
            this.registrarOptions = registrarOptions;
            return this;
        }

        /**
         * Sets the <code>registrarOptions</code> option.
         *
         * @param registrarOptions
         *            the new value of the <code>registrarOptions</code> option.
         * @return This builder.
         */
        public Builder setRegistrarOptions(
                final TelephonyViaSipRegistrarOptions registrarOptions) {
            return setRegistrarOptions(PbOptional.of(registrarOptions));
        }

        /**
         * Returns the <code>policyOptions</code> option.
         *
         * @return The optional policy options, or empty for no policy
         *         serialization restrictions.
         */
        public PbOptional<TelephonyPolicyOptions> getPolicyOptions() {
            return policyOptions;
        }

        /**
         * Sets the <code>policyOptions</code> option.
         *
         * @param policyOptions
         *            the new value of the <code>policyOptions</code> option.
         * @return This builder.
         */
        public Builder setPolicyOptions(final PbOptional<TelephonyPolicyOptions> policyOptions) {
            PbArguments.checkNotNull(policyOptions, "policyOptions");
            this.policyOptions = policyOptions;
            return this;
        }

        /**
         * Sets the <code>policyOptions</code> option.
         *
         * @param policyOptions
         *            the new value of the <code>policyOptions</code> option.
         * @return This builder.
         */
        public Builder setPolicyOptions(final TelephonyPolicyOptions policyOptions) {
            return setPolicyOptions(PbOptional.of(policyOptions));
        }

        /**
         * Returns the unknown options to be re-serialized into Stores add-on.
         *
         * @return The unknown options to be re-serialized into Stores add-on.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets the unknown options to be re-serialized into Stores add-on.
         *
         * @param unknownOptions
         *            the unknown options to be re-serialized into Stores
         *            add-on.
         * @return This builder.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Create an immutable <code>TelephonyViaSipOptions</code> based on this
         * Builder.
         *
         * @return The new <code>TelephonyViaSipOptions</code>.
         */
        public TelephonyViaSipOptions build() {
            return new TelephonyViaSipOptions(this);
        }

        /**
         * Create a <code>Store</code> based on the contents of this Builder.
         * This is identical to {@link #build()}.{@link #store(StoreOptions)}.
         *
         * @param storeOptions
         *            the <code>StoreOptions</code>.
         * @return The created <code>Store</code>.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            // Each call builds a fresh instance, so the Builder's hashCode and equals below
            // reflect its current state and change whenever a setter is called. Builders used as
            // map keys must not be mutated.
            return build().store(storeOptions);
        }

        /**
         * Returns the hash code of the instance built from this Builder.
         *
         * @return The hash code.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Checks this Builder for equality with an object.
         *
         * @param obj
         *            the object to be compared with this instance.
         * @return <code>true</code>, if <code>obj</code> is an equivalent
         *         instance of the same class as this instance; <code>false</code>
         *         otherwise.
         */
        @Override
        public boolean equals(final Object obj) {
            boolean result;
            if (this == obj) {
                result = true;
            } else if (!(obj instanceof Builder)) {
                result = false;
            } else {
                final Builder other = (Builder) obj;
                // Equality is delegated to the built instances, so two builders are equal exactly
                // when they would build equal options.
                result = build().equals(other.build());
            }
            return result;
        }

        /**
         * Returns a String representation of this Builder.
         *
         * @return The String representation of this Builder.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * The fields in {@link TelephonyViaSipOptions}.
     */
    public enum Values implements PbStoreField {
        /** <code>defaults</code> option. */
        DEFAULTS("defaults"),

        /** <code>baseSipUserAgentStackName</code> option. */
        BASE_SIP_USER_AGENT_STACK_NAME("baseSipUserAgentStackName"),

        /** <code>baseUpCsConditionName</code> option. */
        BASE_UP_CS_CONDITION_NAME("baseUpCsConditionName"),

        /** <code>baseRouteRequired</code> option. */
        BASE_ROUTE_REQUIRED("baseRouteRequired"),

        /** <code>baseRouteIncoming</code> option. */
        BASE_ROUTE_INCOMING("baseRouteIncoming"),

        /** <code>baseRouteOutgoingIgnoreMatch</code> option. */
        BASE_ROUTE_OUTGOING_IGNORE_MATCH(
                "baseRouteOutgoingIgnoreMatch"),

        /** <code>basePathReplacementIdentFlags</code> option. */
        BASE_PATH_REPLACEMENT_IDENT_FLAGS("basePathReplacementIdentFlags"),

        /** <code>filterLocalSipDomain</code> option. */
        FILTER_LOCAL_SIP_DOMAIN("filterLocalSipDomain"),

        /** <code>redirectEnabled</code> option. */
        REDIRECT_ENABLED("redirectEnabled"),

        /** <code>redirectMaxRedirections</code> option. */
        REDIRECT_MAX_REDIRECTIONS("redirectMaxRedirections"),

        /** <code>referHandleWithReplaces</code> option. */
        REFER_HANDLE_WITH_REPLACES("referHandleWithReplaces"),

        /** <code>referHandleWithoutReplaces</code> option. */
        REFER_HANDLE_WITHOUT_REPLACES("referHandleWithoutReplaces"),

        /** <code>referFallback</code> option. */
        REFER_FALLBACK("referFallback"),

        /** <code>transferSecondaryHold</code> option. */
        TRANSFER_SECONDARY_HOLD("transferSecondaryHold"),

        /** <code>transferSecondaryHoldNegotiatedTimeout</code> option. */
        TRANSFER_SECONDARY_HOLD_NEGOTIATED_TIMEOUT(
                "transferSecondaryHoldNegotiatedTimeout"),

        /** <code>transferSecondaryHoldGuardTimeout</code> option. */
        TRANSFER_SECONDARY_HOLD_GUARD_TIMEOUT(
                "transferSecondaryHoldGuardTimeout"),

        /** <code>tweakSpecialOptionsBehavior</code> option. */
        TWEAK_SPECIAL_OPTIONS_BEHAVIOR("tweakSpecialOptionsBehavior"),

        /** <code>tweakAvoidInitialLocalAddressUpdate</code> option. */
        TWEAK_AVOID_INITIAL_LOCAL_ADDRESS_UPDATE(
                "tweakAvoidInitialLocalAddressUpdate");

        /** The address in the <code>Store</code>. */
        private final PbStoreAddress address;

        /**
         * Allocates a value field.
         *
         * @param address
         *            the address in the <code>Store</code>.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The constant name and its address string form the persisted key; renaming the string
            // breaks reading previously stored data, and the key then ends up in the unknown
            // options.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address in the <code>Store</code>.
         *
         * @return The address in the <code>Store</code>.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * The fields in {@link TelephonyViaSipOptions}.
     */
    public enum Stores implements PbStoreField {
        /** <code>baseRoutes</code> option. */
        BASE_ROUTES("baseRoutes"),

        /** <code>map</code> option. */
        MAP("map"),

        /** <code>tweakAssertedAddress</code> option. */
        TWEAK_ASSERTED_ADDRESS("tweakAssertedAddress"),

        /** <code>tweakRemoteAssertedAddress</code> option. */
        TWEAK_REMOTE_ASSERTED_ADDRESS("tweakRemoteAssertedAddress"),

        /** <code>registrarOptions</code> option. */
        REGISTRAR_OPTIONS("registrarOptions"),

        /** <code>policyOptions</code> option. */
        POLICY_OPTIONS("policyOptions");

        /** The address in the <code>Store</code>. */
        private final PbStoreAddress address;

        /**
         * Allocates a store field.
         *
         * @param address
         *            the address in the <code>Store</code>.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The same rule applies to nested stores: these addresses are the persisted keys, and
            // restore deletes them from the unknown options.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address in the <code>Store</code>.
         *
         * @return The address in the <code>Store</code>.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
