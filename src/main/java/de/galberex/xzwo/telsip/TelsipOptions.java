/*
 * Holds one immutable set of options, each field either an optional value, a value that may be
 * left at its default, or a nested structure such as the route list, the map or an address. Code
 * sets fields on Builder and calls build(), which copies every builder field into a new
 * TelsipOptions instance. store() turns an instance into a PbStore and writes a field only when it
 * differs from its default or when defaults are asked for, and restore() reads such a store back
 * through Builder. The Values and Stores enums supply the keys that both directions share, and
 * restore() moves any key outside them into unknownOptions so that store() can write it out again.
 * Two defaults depend on the chosen profile, and equals() and hashCode() compare every field, with
 * the hash cached per instance.
 */
package de.galberex.xzwo.telsip;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.tel.TelIdentFlags;
import de.galberex.xzwo.telsip.map.TelsipMap;

/**
 * Immutable option set. Each field is either an optional value, a value that may be left at its
 * default, or a nested structure, and fields the class does not recognise are carried along in
 * unknownOptions. Instances are built only through Builder and never change afterwards, which is
 * what makes the cached hash valid.
 */
public final class TelsipOptions {
    /**
     * Base identifier type for each defaults profile. Profiles not listed here fall back to
     * BASE_IDENTIFIER_TYPE_DEFAULT, so a new profile only needs an entry when its value differs
     * from that fallback.
     */
    private static final ImmutableMap<TelsipDefaults, TelsipIdentifierType> BASE_IDENTIFIER_TYPE_DEFAULTS
            = PbEnumMaps.<TelsipDefaults, TelsipIdentifierType>immutableMapBuilder(TelsipDefaults.class)
            .put(TelsipDefaults.MICROSOFT_TEAMS, TelsipIdentifierType.SDP_M_LINE)
            .build();
    /**
     * Returned by getBaseIdentifierTypeDefault for any profile that has no entry in the map above.
     * As the map is built here, that is every profile except MICROSOFT_TEAMS.
     */
    private static final TelsipIdentifierType BASE_IDENTIFIER_TYPE_DEFAULT
            = TelsipIdentifierType.CALL_ID_AND_TAGS;
    /**
     * Wrapped in PbOptional because an empty maximum is a legal setting of its own, distinct from
     * "not set". In the store an empty maximum is written as -1.
     */
    private static final PbOptional<PbIntUnsigned> REDIRECT_MAX_REDIRECTIONS_DEFAULT
            = PbOptional.of(PbIntUnsigned.valueOf(15));
    /**
     * A boxed constant, so getTransferSecondaryHoldDefault returns this shared Boolean and store()
     * passes it straight to orDefault. The boolean defaults that are returned as primitives are
     * boxed at each call instead.
     */
    private static final Boolean TRANSFER_SECONDARY_HOLD_DEFAULT
            = false;
    /**
     * Held as an unsigned long. store() writes it as a plain long through longValue(), and
     * restore() reads it back through PbLongUnsigned.fromLong. With defaults included, an instance
     * left at default writes 1000 here.
     */
    private static final PbLongUnsigned TRANSFER_SECONDARY_HOLD_NEGOTIATED_TIMEOUT_DEFAULT
            = PbLongUnsigned.valueOf(1000);
    /**
     * Same handling as the negotiated timeout. With defaults included, an instance left at default
     * writes 100.
     */
    private static final PbLongUnsigned TRANSFER_SECONDARY_HOLD_GUARD_TIMEOUT_DEFAULT
            = PbLongUnsigned.valueOf(100);
    /**
     * Shared instance with every field at its builder default: the STANDARD profile, empty routes,
     * the default map and no unknown options.
     */
    private static final TelsipOptions DEFAULT_INSTANCE
            = new TelsipOptions(Builder.newInstance());

    /**
     * The selected profile. Only basePathReplacementIdentFlags and tweakSpecialOptionsBehavior
     * have defaults that depend on it, and store() passes this field when it resolves those two.
     */
    private final TelsipDefaults defaults;
    /**
     * Empty unless a name was set. store() writes it only when present, and restore() parses it
     * back with CsObjectRecordName.fromString.
     */
    private final PbOptional<CsObjectRecordName> baseSipuaStackName;
    /**
     * Handled like baseSipuaStackName: written only when present, and parsed back with
     * CsObjectRecordName.fromString.
     */
    private final PbOptional<CsObjectRecordName> baseUpCsConditionName;
    /**
     * Never null, and a new builder starts it as TelsipRouteList.getEmptyInstance(). store()
     * writes it as a sub-store on every call, even when the list is empty.
     */
    private final TelsipRouteList baseRoutes;
    /**
     * A PbDefaultable either is left at default or carries an explicit value. A caller that needs
     * the effective setting combines it with the matching static default getter through orDefault,
     * as store() does. For example, left at default this resolves to true.
     */
    private final PbDefaultable<Boolean> baseRouteRequired;
    private final PbDefaultable<Boolean> baseRouteIncoming;
    private final PbDefaultable<Boolean> baseRouteOutgoingIgnoreMatch;
    /**
     * Its effective value depends on the profile in defaults. Left at default, it resolves to the
     * SDP_M_LINE flag for MICROSOFT_TEAMS and to the two SIP flags for every other profile.
     */
    private final PbDefaultable<PbFlagSet<TelIdentFlags>> basePathReplacementIdentFlags;
    private final PbOptional<SipsnHost> filterLocalSipDomain;
    /**
     * Nested options with their own store form. Unlike baseRoutes, store() passes its own
     * PbStoreOptions down to map.store, so the include-defaults choice reaches the map too.
     */
    private final TelsipMap map;
    private final PbDefaultable<Boolean> redirectEnabled;
    /**
     * Three states layered in two wrappers. The field can be left at default (which resolves to
     * 15), set explicitly to a number, or set explicitly to an empty PbOptional, which store()
     * encodes as -1.
     */
    private final PbDefaultable<PbOptional<PbIntUnsigned>> redirectMaxRedirections;
    private final PbDefaultable<Boolean> referHandleWithReplaces;
    private final PbDefaultable<Boolean> referHandleWithoutReplaces;
    private final PbDefaultable<Boolean> referFallback;
    private final PbDefaultable<Boolean> transferSecondaryHold;
    private final PbDefaultable<PbLongUnsigned> transferSecondaryHoldNegotiatedTimeout;
    private final PbDefaultable<PbLongUnsigned> transferSecondaryHoldGuardTimeout;
    private final PbDefaultable<Boolean> tweakSpecialOptionsBehavior;
    private final PbDefaultable<Boolean> tweakAvoidInitialLocalAddressUpdate;
    private final PbOptional<SipbnAddress> tweakAssertedAddress;
    private final PbOptional<SipbnAddress> tweakRemoteAssertedAddress;
    /**
     * Store entries that restore() did not recognise. A new builder starts it as the empty store,
     * and store() merges it into its output after every known field.
     */
    private final PbStore unknownOptions;
    /**
     * Lazily computed cache for hashCode. Zero means "not computed yet", so an instance whose real
     * hash happens to be 0 recomputes it on every call. Racing threads can only write the same
     * value, so no lock is needed.
     */
    private int hash;

    /**
     * Equal by value to Builder.newInstance().build(), because DEFAULT_INSTANCE is built from
     * exactly that state. Callers share this one object instead of allocating another.
     */
    public static TelsipOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reverse of store(). Values that are missing or cannot be parsed are left at their defaults,
     * and unrecognised entries are kept in unknownOptions.
     */
    public static TelsipOptions restore(final PbStore store) {
        // Parsing, default handling and the collection of unknown keys all happen in
        // Builder.restore. This method only freezes that builder's result.
        return Builder.restore(store).build();
    }

    /**
     * Used by store() to resolve baseRouteRequired when it is left at default and defaults are
     * included. It is also the value a maintainer should expect when reading a default-valued
     * field.
     */
    public static boolean getBaseRouteRequiredDefault() {
        return true;
    }

    public static boolean getBaseRouteIncomingDefault() {
        return true;
    }

    public static boolean getBaseRouteOutgoingIgnoreMatchDefault() {
        return false;
    }

    /**
     * Looks up the map above. A profile with no entry gets CALL_ID_AND_TAGS. For example,
     * MICROSOFT_TEAMS yields SDP_M_LINE and STANDARD yields CALL_ID_AND_TAGS.
     */
    public static TelsipIdentifierType getBaseIdentifierTypeDefault(final TelsipDefaults defaults) {
        // Rejects a null profile before the lookup, so a null argument never reaches the map or
        // gets silently treated as a profile without an entry.
        checkNotNull(defaults, "defaults");
        // ImmutableMap.get returns null for a key it does not hold. The null check below turns
        // that null into the shared fallback.
        TelsipIdentifierType result
                = BASE_IDENTIFIER_TYPE_DEFAULTS.get(defaults);
        if (result == null) {
            result = BASE_IDENTIFIER_TYPE_DEFAULT;
        }
        return result;
    }

    /**
     * The default depends on the profile. When this field is left at its default, a change of
     * profile also changes the effective flags, and store() resolves them against the current
     * profile.
     */
    public static PbFlagSet<TelIdentFlags> getBasePathReplacementIdentFlagsDefault(final TelsipDefaults defaults) {
        checkNotNull(defaults, "defaults");
        // The null check above comes first, because switching on a null enum value throws a
        // NullPointerException.
        switch (defaults) {
        case MICROSOFT_TEAMS:
            return PbFlagSet.of(TelIdentFlags.SDP_M_LINE);
        default:
            // The branch for every profile other than MICROSOFT_TEAMS, STANDARD included. It
            // builds a new flag set on each call, containing the call-id-and-tags flag and the
            // dialog identifier flag.
            return PbFlagSet.of(TelIdentFlags.SIP_CALL_ID_AND_TAGS, TelIdentFlags.SIP_XZ_SIPUA_DIALOG_IDENTIFIER);
        }
    }

    public static boolean getRedirectEnabledDefault() {
        return true;
    }

    /**
     * Returns the shared constant, which holds 15. An explicitly empty maximum is a separate
     * state, and it never comes out of this getter.
     */
    public static PbOptional<PbIntUnsigned> getRedirectMaxRedirectionsDefault() {
        return REDIRECT_MAX_REDIRECTIONS_DEFAULT;
    }

    public static boolean getReferHandleWithReplacesDefault() {
        return true;
    }

    public static boolean getReferHandleWithoutReplacesDefault() {
        return true;
    }

    /**
     * Returns the shared boxed constant, false.
     */
    public static Boolean getTransferSecondaryHoldDefault() {
        return TRANSFER_SECONDARY_HOLD_DEFAULT;
    }

    public static PbLongUnsigned getTransferSecondaryHoldNegotiatedTimeoutDefault() {
        return TRANSFER_SECONDARY_HOLD_NEGOTIATED_TIMEOUT_DEFAULT;
    }

    public static PbLongUnsigned getTransferSecondaryHoldGuardTimeoutDefault() {
        return TRANSFER_SECONDARY_HOLD_GUARD_TIMEOUT_DEFAULT;
    }

    public static boolean getReferFallbackDefault() {
        return true;
    }

    /**
     * Profile-dependent like the path replacement flags: false for MICROSOFT_TEAMS and true for
     * every other profile.
     */
    public static boolean getTweakSpecialOptionsBehaviorDefault(final TelsipDefaults defaults) {
        // Same guard as in the other profile-dependent getters: a null profile is rejected before
        // the switch.
        checkNotNull(defaults, "defaults");
        switch (defaults) {
        case MICROSOFT_TEAMS:
            return false;
        default:
            return true;
        }
    }

    public static boolean getTweakAvoidInitialLocalAddressUpdateDefault() {
        return true;
    }

    /**
     * Copies the builder's references as they are. The builder setters reject null, so no field
     * here can be null.
     */
    private TelsipOptions(final Builder builder) {
        // The builder's fields are read directly, so the instance reflects the builder's state at
        // this call. The cached hash starts at 0, which means not yet computed.
        checkNotNull(builder, "builder");
        defaults = builder.defaults;
        baseSipuaStackName = builder.baseSipuaStackName;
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
        // Taken as the same reference the builder holds. An instance that came from restore()
        // therefore carries exactly the stripped copy built there.
        unknownOptions = builder.unknownOptions;
    }

    /**
     * The profile never changes after construction. For the two profile-dependent fields, a caller
     * resolves them by passing this value to their static default getter.
     */
    public TelsipDefaults getDefaults() {
        return defaults;
    }

    public PbOptional<CsObjectRecordName> getBaseSipuaStackName() {
        return baseSipuaStackName;
    }

    public PbOptional<CsObjectRecordName> getBaseUpCsConditionName() {
        return baseUpCsConditionName;
    }

    public TelsipRouteList getBaseRoutes() {
        return baseRoutes;
    }

    /**
     * Returns the wrapper, not the effective setting. A caller resolves it with
     * orDefault(getBaseRouteRequiredDefault()), so a field left at default yields true and an
     * explicit false yields false.
     */
    public PbDefaultable<Boolean> getBaseRouteRequired() {
        return baseRouteRequired;
    }

    public PbDefaultable<Boolean> getBaseRouteIncoming() {
        return baseRouteIncoming;
    }

    public PbDefaultable<Boolean> getBaseRouteOutgoingIgnoreMatch() {
        return baseRouteOutgoingIgnoreMatch;
    }

    /**
     * To get the effective flags, pass getDefaults() to getBasePathReplacementIdentFlagsDefault
     * and use orDefault. A value that was set explicitly is returned as set, whatever the profile.
     */
    public PbDefaultable<PbFlagSet<TelIdentFlags>> getBasePathReplacementIdentFlags() {
        return basePathReplacementIdentFlags;
    }

    public PbOptional<SipsnHost> getFilterLocalSipDomain() {
        return filterLocalSipDomain;
    }

    public TelsipMap getMap() {
        return map;
    }

    public PbDefaultable<Boolean> getRedirectEnabled() {
        return redirectEnabled;
    }

    /**
     * Unwrapping takes two steps. First use orDefault(getRedirectMaxRedirectionsDefault()), then
     * check isPresent(), because an explicitly empty PbOptional is a legal value that means no
     * maximum.
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getRedirectMaxRedirections() {
        return redirectMaxRedirections;
    }

    public PbDefaultable<Boolean> getReferHandleWithReplaces() {
        return referHandleWithReplaces;
    }

    public PbDefaultable<Boolean> getReferHandleWithoutReplaces() {
        return referHandleWithoutReplaces;
    }

    public PbDefaultable<Boolean> getReferFallback() {
        return referFallback;
    }

    public PbDefaultable<Boolean> getTransferSecondaryHold() {
        return transferSecondaryHold;
    }

    public PbDefaultable<PbLongUnsigned> getTransferSecondaryHoldNegotiatedTimeout() {
        return transferSecondaryHoldNegotiatedTimeout;
    }

    public PbDefaultable<PbLongUnsigned> getTransferSecondaryHoldGuardTimeout() {
        return transferSecondaryHoldGuardTimeout;
    }

    /**
     * Resolve this with getTweakSpecialOptionsBehaviorDefault(getDefaults()). Left at default, it
     * is false for MICROSOFT_TEAMS and true for any other profile.
     */
    public PbDefaultable<Boolean> getTweakSpecialOptionsBehavior() {
        return tweakSpecialOptionsBehavior;
    }

    public PbDefaultable<Boolean> getTweakAvoidInitialLocalAddressUpdate() {
        return tweakAvoidInitialLocalAddressUpdate;
    }

    public PbOptional<SipbnAddress> getTweakAssertedAddress() {
        return tweakAssertedAddress;
    }

    public PbOptional<SipbnAddress> getTweakRemoteAssertedAddress() {
        return tweakRemoteAssertedAddress;
    }

    /**
     * Holds whatever a restored store contained outside the addresses in Values and Stores. An
     * instance built without restore() has the empty store here unless the builder's
     * setUnknownOptions was called.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes only what differs from the defaults unless storeOptions asks for defaults to be
     * included. Default-valued fields are then written with their resolved value, not as
     * "default". Optional values that are absent are never written, and nested stores are always
     * written.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        // Even toString() passes a non-null options object, PbStoreOptions.TO_STRING_INSTANCE.
        checkNotNull(storeOptions, "storeOptions");
        // Each call starts from an empty store builder, so the output contains nothing this
        // instance did not write or merge.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // STANDARD is the builder's initial profile, so leaving it out still round-trips through
        // restore().
        if ((defaults != TelsipDefaults.STANDARD)
                || storeOptions.isIncludeDefaults()) {
            // restore() reads this back with TelsipDefaults.fromString and keeps STANDARD when the
            // key is missing.
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        }
        // An absent name writes nothing, and restore() then leaves the field empty, so the round
        // trip holds without a marker for absence.
        if (baseSipuaStackName.isPresent()) {
            storeBuilder.setValue(Values.BASE_SIPUA_STACK_NAME.getAddress()
                    , baseSipuaStackName.get());
        }
        if (baseUpCsConditionName.isPresent()) {
            storeBuilder.setValue(Values.BASE_UP_CS_CONDITION_NAME.getAddress()
                    , baseUpCsConditionName.get());
        }
        // Routes and map are written even when empty, so a restored instance always sees an
        // explicit sub-store for them.
        storeBuilder.setStore(Stores.BASE_ROUTES.getAddress(), baseRoutes.store());
        // The same rule holds for every PbDefaultable field below. An explicit value is written
        // even when it equals the default, and a default-valued field is written, already
        // resolved, only with defaults included. Restoring such a store makes every written field
        // explicit, and equals() then tells it apart from the original.
        if ((!baseRouteRequired.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.BASE_ROUTE_REQUIRED.getAddress()
                    , baseRouteRequired.orDefault(getBaseRouteRequiredDefault()));
        }
        if ((!baseRouteIncoming.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.BASE_ROUTE_INCOMING.getAddress()
                    , baseRouteIncoming.orDefault(getBaseRouteIncomingDefault()));
        }
        if ((!baseRouteOutgoingIgnoreMatch.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.BASE_ROUTE_OUTGOING_IGNORE_MATCH.getAddress()
                    , baseRouteOutgoingIgnoreMatch.orDefault(getBaseRouteOutgoingIgnoreMatchDefault()));
        }
        if ((!basePathReplacementIdentFlags.isDefault())
                || storeOptions.isIncludeDefaults()) {
            // Resolved against this instance's own profile, because the default differs per
            // profile.
            storeBuilder.setValue(Values.BASE_PATH_REPLACEMENT_IDENT_FLAGS.getAddress()
                    , basePathReplacementIdentFlags.orDefault(getBasePathReplacementIdentFlagsDefault(defaults)));
        }
        if (filterLocalSipDomain.isPresent()) {
            // Stored as text, and restore() parses it back with SipsnHost.fromString.
            storeBuilder.setValue(Values.FILTER_LOCAL_SIP_DOMAIN.getAddress()
                    , filterLocalSipDomain.get().toString());
        }
        // Written unconditionally, like the routes. restore() replaces the builder's default map
        // only when this sub-store is present.
        storeBuilder.setStore(Stores.MAP.getAddress(), map.store(storeOptions));
        if ((!redirectEnabled.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.REDIRECT_ENABLED.getAddress()
                    , redirectEnabled.orDefault(getRedirectEnabledDefault()));
        }
        // Encodes the three states of this field. Leaving it out means default (unless defaults
        // are included), a non-negative int means a set maximum, and -1 means an explicit empty
        // maximum. For example, PbOptional.of(15) is written as 15 and PbOptional.empty() as -1.
        if ((!redirectMaxRedirections.isDefault())
                || storeOptions.isIncludeDefaults()) {
            // The local variable shadows the field, so the field is read through this. The local
            // holds the resolved value, which is the default PbOptional of 15 when the field was
            // left at default.
            final PbOptional<PbIntUnsigned> redirectMaxRedirections = this.redirectMaxRedirections.orDefault(getRedirectMaxRedirectionsDefault());
            if (redirectMaxRedirections.isPresent()) {
                storeBuilder.setValueInt(Values.REDIRECT_MAX_REDIRECTIONS.getAddress()
                        , redirectMaxRedirections.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.REDIRECT_MAX_REDIRECTIONS.getAddress()
                        , -1);
            }
        }
        if ((!referHandleWithReplaces.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.REFER_HANDLE_WITH_REPLACES.getAddress()
                    , referHandleWithReplaces.orDefault(getReferHandleWithReplacesDefault()));
        }
        if ((!referHandleWithoutReplaces.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.REFER_HANDLE_WITHOUT_REPLACES.getAddress()
                    , referHandleWithoutReplaces.orDefault(getReferHandleWithoutReplacesDefault()));
        }
        if ((!referFallback.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.REFER_FALLBACK.getAddress()
                    , referFallback.orDefault(getReferFallbackDefault()));
        }
        if ((!transferSecondaryHold.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.TRANSFER_SECONDARY_HOLD.getAddress()
                    , transferSecondaryHold.orDefault(getTransferSecondaryHoldDefault()));
        }
        if ((!transferSecondaryHoldNegotiatedTimeout.isDefault())
                || storeOptions.isIncludeDefaults()) {
            // Written through longValue() as a plain long. For example, an explicit timeout of 250
            // is stored as 250 and read back through PbLongUnsigned.fromLong.
            storeBuilder.setValueLong(Values.TRANSFER_SECONDARY_HOLD_NEGOTIATED_TIMEOUT.getAddress()
                    , transferSecondaryHoldNegotiatedTimeout.orDefault(getTransferSecondaryHoldNegotiatedTimeoutDefault()).longValue());
        }
        if ((!transferSecondaryHoldGuardTimeout.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueLong(Values.TRANSFER_SECONDARY_HOLD_GUARD_TIMEOUT.getAddress()
                    , transferSecondaryHoldGuardTimeout.orDefault(getTransferSecondaryHoldGuardTimeoutDefault()).longValue());
        }
        if ((!tweakSpecialOptionsBehavior.isDefault())
                || storeOptions.isIncludeDefaults()) {
            // Uses the profile-dependent default, so with defaults included a MICROSOFT_TEAMS
            // instance writes false here.
            storeBuilder.setValueBool(Values.TWEAK_SPECIAL_OPTIONS_BEHAVIOR.getAddress()
                    , tweakSpecialOptionsBehavior.orDefault(getTweakSpecialOptionsBehaviorDefault(defaults)));
        }
        if ((!tweakAvoidInitialLocalAddressUpdate.isDefault())
                || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.TWEAK_AVOID_INITIAL_LOCAL_ADDRESS_UPDATE.getAddress()
                    , tweakAvoidInitialLocalAddressUpdate.orDefault(getTweakAvoidInitialLocalAddressUpdateDefault()));
        }
        // The address is written as a nested sub-store from SipbnAddress.store(). restore() reads
        // it back with SipbnAddress.restore, and a failure there yields an explicit empty value.
        if (tweakAssertedAddress.isPresent()) {
            storeBuilder.setStore(Stores.TWEAK_ASSERTED_ADDRESS.getAddress()
                    , tweakAssertedAddress.get().store());
        }
        if (tweakRemoteAssertedAddress.isPresent()) {
            storeBuilder.setStore(Stores.TWEAK_REMOTE_ASSERTED_ADDRESS.getAddress()
                    , tweakRemoteAssertedAddress.get().store());
        }
        // Unknown options are merged last, after every known field has been written. restore()
        // strips all known addresses from unknownOptions, so in the round-trip case they do not
        // collide with the fields above.
        storeBuilder.merge(unknownOptions, true);
        // The PbStore returned here is built anew for this call, so later calls on this instance
        // produce separate stores.
        return storeBuilder.build();
    }

    /**
     * The builder starts from this instance's field references, and later changes to the builder
     * never reach this instance, because the fields here are final.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Every field takes part, matching equals(). A field added to the class must be added here and
     * in equals(), or equal instances could hash differently.
     */
    @Override
    public int hashCode() {
        // Reads the cached value once into a local so the check and the return use the same value.
        int result = hash;
        if (result == 0) {
            // Standard 31-multiplier combination: each step multiplies the running value by 31 and
            // adds one field's hash, so both the values and the order of the fields shape the
            // result.
            final int prime = 31;
            result = 1;
            result = prime * result + defaults.hashCode();
            result = prime * result + baseSipuaStackName.hashCode();
            result = prime * result + baseUpCsConditionName.hashCode();
            result = prime * result + baseRoutes.hashCode();
            result = prime * result + baseRouteRequired.hashCode();
            result = prime * result + baseRouteIncoming.hashCode();
            result = prime * result + baseRouteOutgoingIgnoreMatch.hashCode();
            result = prime * result + basePathReplacementIdentFlags.hashCode();
            result = prime * result + filterLocalSipDomain.hashCode();
            result = prime * result + map.hashCode();
            result = prime * result + redirectEnabled.hashCode();
            result = prime * result + redirectMaxRedirections.hashCode();
            result = prime * result + referHandleWithReplaces.hashCode();
            result = prime * result + referHandleWithoutReplaces.hashCode();
            result = prime * result + referFallback.hashCode();
            result = prime * result + transferSecondaryHold.hashCode();
            result = prime * result + transferSecondaryHoldNegotiatedTimeout.hashCode();
            result = prime * result + transferSecondaryHoldGuardTimeout.hashCode();
            result = prime * result + tweakSpecialOptionsBehavior.hashCode();
            result = prime * result + tweakAvoidInitialLocalAddressUpdate.hashCode();
            result = prime * result + tweakAssertedAddress.hashCode();
            result = prime * result + tweakRemoteAssertedAddress.hashCode();
            result = prime * result + unknownOptions.hashCode();
            // The cache is set only after the whole value is computed. A reader on another thread
            // therefore sees either 0, and recomputes, or the finished hash.
            hash = result;
        }
        // Returns the local, never a second read of the field, so the value checked above is the
        // one returned.
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Stays false for null and for objects of any other class, since instanceof is false for
        // null.
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj instanceof TelsipOptions) {
            final TelsipOptions other = (TelsipOptions) obj;
            // Fast reject: the hashes are compared only when both sides have already computed
            // theirs. Differing cached hashes mean the instances cannot be equal. If either side
            // is still 0, the full comparison decides.
            if ((hash == 0) || (other.hash == 0) || (hash == other.hash)) {
                // Compares the PbDefaultable wrappers, not their resolved values. A field
                // explicitly set to its default value is therefore not equal to the same field
                // left at default.
                if (this.defaults.equals(other.defaults)
                        && this.baseSipuaStackName.equals(other.baseSipuaStackName)
                        && this.baseUpCsConditionName.equals(other.baseUpCsConditionName)
                        && this.baseRoutes.equals(other.baseRoutes)
                        && this.baseRouteRequired.equals(other.baseRouteRequired)
                        && this.baseRouteIncoming.equals(other.baseRouteIncoming)
                        && this.baseRouteOutgoingIgnoreMatch.equals(other.baseRouteOutgoingIgnoreMatch)
                        && this.basePathReplacementIdentFlags.equals(other.basePathReplacementIdentFlags)
                        && this.filterLocalSipDomain.equals(other.filterLocalSipDomain)
                        && this.map.equals(other.map)
                        && this.redirectEnabled.equals(other.redirectEnabled)
                        && this.redirectMaxRedirections.equals(other.redirectMaxRedirections)
                        && this.referHandleWithReplaces.equals(other.referHandleWithReplaces)
                        && this.referHandleWithoutReplaces.equals(other.referHandleWithoutReplaces)
                        && this.referFallback.equals(other.referFallback)
                        && this.transferSecondaryHold.equals(other.transferSecondaryHold)
                        && this.transferSecondaryHoldNegotiatedTimeout.equals(other.transferSecondaryHoldNegotiatedTimeout)
                        && this.transferSecondaryHoldGuardTimeout.equals(other.transferSecondaryHoldGuardTimeout)
                        && this.tweakSpecialOptionsBehavior.equals(other.tweakSpecialOptionsBehavior)
                        && this.tweakAvoidInitialLocalAddressUpdate.equals(other.tweakAvoidInitialLocalAddressUpdate)
                        && this.tweakAssertedAddress.equals(other.tweakAssertedAddress)
                        && this.tweakRemoteAssertedAddress.equals(other.tweakRemoteAssertedAddress)
                        && this.unknownOptions.equals(other.unknownOptions)) {
                    // Reached only when every field compared equal. A single difference leaves the
                    // result false.
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * With a value-based equals, toString text can differ for equal-looking options: a field set
     * explicitly to its default and one left at default may print differently, depending on what
     * TO_STRING_INSTANCE includes.
     */
    @Override
    public String toString() {
        // Renders through the store form, so the text shows the same keys that store() writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder. It starts from the same defaults as getDefaultInstance() and can be seeded
     * from an existing instance or from a store.
     */
    public static final class Builder {
        /**
         * The new builder holds the initial state of the field initialisers below, the same state
         * DEFAULT_INSTANCE was built from.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The private copy constructor rejects a null source.
         */
        public static Builder copyOf(final TelsipOptions source) {
            return new Builder(source);
        }

        /**
         * Builds the unknown-options store first, by deleting every known value and sub-store
         * address from a copy of the input. Whatever remains is carried through unchanged, so the
         * keys in Values and Stores must match the ones store() writes.
         */
        public static Builder restore(final PbStore store) {
            // Rejects a null store before any reading starts.
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Starts from a builder copy of the whole input store. The loops below strip it down
            // to the unrecognised entries, and the input store itself is never changed.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Deletes each plain-value key. A key added to Values is therefore removed from
            // unknownOptions automatically, so it only needs parsing code below.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Sub-store keys are removed with delStore, matching how store() writes them with
            // setStore.
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            {
                // An absent or unrecognised profile string leaves the builder on STANDARD. This
                // matches store(), which leaves out STANDARD.
                final PbOptional<TelsipDefaults> defaults
                        = TelsipDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
                if (defaults.isPresent()) {
                    builder.setDefaults(defaults.get());
                }
            }
            {
                // The parsed name goes in through the PbOptional overload. Text that fromString
                // rejects yields an empty result, and the field stays empty.
                final PbOptional<CsObjectRecordName> baseSipuaStackName
                        = CsObjectRecordName.fromString(store.getValue(Values.BASE_SIPUA_STACK_NAME.getAddress()));
                if (baseSipuaStackName.isPresent()) {
                    builder.setBaseSipuaStackName(baseSipuaStackName);
                }
            }
            {
                final PbOptional<CsObjectRecordName> baseUpCsConditionName
                        = CsObjectRecordName.fromString(store.getValue(Values.BASE_UP_CS_CONDITION_NAME.getAddress()));
                if (baseUpCsConditionName.isPresent()) {
                    builder.setBaseUpCsConditionName(baseUpCsConditionName);
                }
            }
            {
                // A missing routes sub-store leaves the empty route list. Errors inside
                // TelsipRouteList.restore are not caught here.
                final PbOptional<PbStore> baseRoutesStore
                        = store.getStore(Stores.BASE_ROUTES.getAddress());
                // TelsipRouteList.restore receives only the nested sub-store, not the whole
                // options store.
                if (baseRoutesStore.isPresent()) {
                    builder.setBaseRoutes(TelsipRouteList.restore(baseRoutesStore.get()));
                }
            }
            {
                // When a value is present it becomes an explicit setting, even if it equals the
                // default of true. This is why a store written with defaults included restores
                // with explicit values.
                final PbOptional<Boolean> baseRouteRequired
                        = store.getValueBool(Values.BASE_ROUTE_REQUIRED.getAddress());
                if (baseRouteRequired.isPresent()) {
                    builder.setBaseRouteRequired(baseRouteRequired.get());
                }
            }
            {
                final PbOptional<Boolean> baseRouteIncoming
                        = store.getValueBool(Values.BASE_ROUTE_INCOMING.getAddress());
                if (baseRouteIncoming.isPresent()) {
                    builder.setBaseRouteIncoming(baseRouteIncoming.get());
                }
            }
            {
                final PbOptional<Boolean> baseRouteOutgoingIgnoreMatch
                        = store.getValueBool(Values.BASE_ROUTE_OUTGOING_IGNORE_MATCH.getAddress());
                if (baseRouteOutgoingIgnoreMatch.isPresent()) {
                    builder.setBaseRouteOutgoingIgnoreMatch(baseRouteOutgoingIgnoreMatch.get());
                }
            }
            {
                // Parses the stored text into flags. An empty result keeps the field at default,
                // which then resolves according to the profile.
                final PbOptional<PbFlagSet<TelIdentFlags>> basePathReplacementIdentFlags
                        = PbFlagSet.parseOptional(store.getValue(Values.BASE_PATH_REPLACEMENT_IDENT_FLAGS.getAddress())
                        , TelIdentFlags.values(), TelIdentFlags.class);
                if (basePathReplacementIdentFlags.isPresent()) {
                    builder.setBasePathReplacementIdentFlags(basePathReplacementIdentFlags.get());
                }
            }
            {
                final PbOptional<SipsnHost> filterLocalSipDomain
                        = SipsnHost.fromString(store.getValue(Values.FILTER_LOCAL_SIP_DOMAIN.getAddress()));
                // The host is parsed from the text that store() wrote through toString(). A value
                // that does not parse leaves the field empty.
                if (filterLocalSipDomain.isPresent()) {
                    builder.setFilterLocalSipDomain(filterLocalSipDomain);
                }
            }
            {
                final PbOptional<PbStore> mapStore = store.getStore(Stores.MAP.getAddress());
                // Without a map sub-store, the builder keeps TelsipMap.getDefaultInstance().
                if (mapStore.isPresent()) {
                    builder.setMap(TelsipMap.restore(mapStore.get()));
                }
            }
            {
                final PbOptional<Boolean> redirectEnabled
                        = store.getValueBool(Values.REDIRECT_ENABLED.getAddress());
                if (redirectEnabled.isPresent()) {
                    builder.setRedirectEnabled(redirectEnabled.get());
                }
            }
            {
                // Accepts any non-negative int as a maximum and -1 as an explicit empty maximum.
                // Any other negative value is ignored and the field stays at default. For example,
                // 15 sets 15, -1 sets empty, and -5 leaves the default, which resolves to 15.
                final PbOptional<Integer> redirectMaxRedirectionsInt
                        = store.getValueInt(Values.REDIRECT_MAX_REDIRECTIONS.getAddress());
                if (redirectMaxRedirectionsInt.isPresent()) {
                    // PbIntUnsigned.isOk filters the stored int before the int overload runs, so a
                    // negative value never reaches PbIntUnsigned.valueOf from this path.
                    if (PbIntUnsigned.isOk(redirectMaxRedirectionsInt.get().intValue())) {
                        // The int overload wraps the value twice, as a PbOptional inside an
                        // explicit PbDefaultable.
                        builder.setRedirectMaxRedirections(redirectMaxRedirectionsInt.get().intValue());
                    } else if (redirectMaxRedirectionsInt.get().intValue() == -1) {
                        // Passing PbOptional.empty() selects the PbOptional overload, which
                        // records an explicit no-maximum, not a reset to default.
                        builder.setRedirectMaxRedirections(PbOptional.empty());
                    }
                }
            }
            {
                final PbOptional<Boolean> referHandleWithReplaces
                        = store.getValueBool(Values.REFER_HANDLE_WITH_REPLACES.getAddress());
                if (referHandleWithReplaces.isPresent()) {
                    builder.setReferHandleWithReplaces(referHandleWithReplaces.get());
                }
            }
            {
                final PbOptional<Boolean> referHandleWithoutReplaces
                        = store.getValueBool(Values.REFER_HANDLE_WITHOUT_REPLACES.getAddress());
                if (referHandleWithoutReplaces.isPresent()) {
                    builder.setReferHandleWithoutReplaces(referHandleWithoutReplaces.get());
                }
            }
            {
                final PbOptional<Boolean> referFallback
                        = store.getValueBool(Values.REFER_FALLBACK.getAddress());
                if (referFallback.isPresent()) {
                    builder.setReferFallback(referFallback.get());
                }
            }
            {
                final PbOptional<Boolean> transferSecondaryHold
                        = store.getValueBool(Values.TRANSFER_SECONDARY_HOLD.getAddress());
                if (transferSecondaryHold.isPresent()) {
                    builder.setTransferSecondaryHold(transferSecondaryHold.get());
                }
            }
            {
                // fromLong yields empty for an absent value or for one it does not accept, and the
                // timeout then stays at default.
                final PbOptional<PbLongUnsigned> transferSecondaryHoldNegotiatedTimeout
                        = PbLongUnsigned.fromLong(store.getValueLong(Values.TRANSFER_SECONDARY_HOLD_NEGOTIATED_TIMEOUT.getAddress()));
                // Only a value that fromLong accepts becomes an explicit timeout.
                if (transferSecondaryHoldNegotiatedTimeout.isPresent()) {
                    builder.setTransferSecondaryHoldNegotiatedTimeout(transferSecondaryHoldNegotiatedTimeout.get());
                }
            }
            {
                final PbOptional<PbLongUnsigned> transferSecondaryHoldGuardTimeout
                        = PbLongUnsigned.fromLong(store.getValueLong(Values.TRANSFER_SECONDARY_HOLD_GUARD_TIMEOUT.getAddress()));
                if (transferSecondaryHoldGuardTimeout.isPresent()) {
                    builder.setTransferSecondaryHoldGuardTimeout(transferSecondaryHoldGuardTimeout.get());
                }
            }
            {
                final PbOptional<Boolean> tweakSpecialOptionsBehavior
                        = store.getValueBool(Values.TWEAK_SPECIAL_OPTIONS_BEHAVIOR.getAddress());
                if (tweakSpecialOptionsBehavior.isPresent()) {
                    builder.setTweakSpecialOptionsBehavior(tweakSpecialOptionsBehavior.get());
                }
            }
            {
                final PbOptional<Boolean> tweakAvoidInitialLocalAddressUpdate
                        = store.getValueBool(Values.TWEAK_AVOID_INITIAL_LOCAL_ADDRESS_UPDATE.getAddress());
                if (tweakAvoidInitialLocalAddressUpdate.isPresent()) {
                    builder.setTweakAvoidInitialLocalAddressUpdate(tweakAvoidInitialLocalAddressUpdate.get());
                }
            }
            {
                // A sub-store that is present but cannot be restored yields an explicit empty
                // address rather than an exception. Restoring a whole options store therefore does
                // not fail on a broken asserted address.
                final PbOptional<PbStore> tweakAssertedAddressStore
                        = store.getStore(Stores.TWEAK_ASSERTED_ADDRESS.getAddress());
                if (tweakAssertedAddressStore.isPresent()) {
                    // SipbnAddress.restore returns the address itself, so the overload that wraps
                    // it in PbOptional.of is the one called.
                    try {
                        builder.setTweakAssertedAddress(SipbnAddress.restore(tweakAssertedAddressStore.get()));
                    } catch (final PbRestorationException e) {
                        // Only PbRestorationException is caught. Any other exception from
                        // SipbnAddress.restore still propagates out of restore().
                        builder.setTweakAssertedAddress(PbOptional.empty());
                    }
                }
            }
            {
                // Same handling as the asserted address: a restoration failure leaves this field
                // empty.
                final PbOptional<PbStore> tweakRemoteAssertedAddressStore
                        = store.getStore(Stores.TWEAK_REMOTE_ASSERTED_ADDRESS.getAddress());
                if (tweakRemoteAssertedAddressStore.isPresent()) {
                    try {
                        builder.setTweakRemoteAssertedAddress(SipbnAddress.restore(tweakRemoteAssertedAddressStore.get()));
                    } catch (final PbRestorationException e) {
                        builder.setTweakRemoteAssertedAddress(PbOptional.empty());
                    }
                }
            }
            // Set last, from the copy stripped of all known addresses.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            // The builder is returned unbuilt, so a caller can adjust fields before calling
            // build(), while TelsipOptions.restore builds it straight away.
            return builder;
        }

        /**
         * Initial builder state. It must stay in line with what store() leaves out, because an
         * omitted field restores to exactly these values.
         */
        private TelsipDefaults defaults = TelsipDefaults.STANDARD;
        private PbOptional<CsObjectRecordName> baseSipuaStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> baseUpCsConditionName = PbOptional.empty();
        /**
         * An empty route list. When store() writes an empty list as a sub-store, restore() brings
         * it back through TelsipRouteList.restore.
         */
        private TelsipRouteList baseRoutes = TelsipRouteList.getEmptyInstance();
        private PbDefaultable<Boolean> baseRouteRequired = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> baseRouteIncoming = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> baseRouteOutgoingIgnoreMatch = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<TelIdentFlags>> basePathReplacementIdentFlags = PbDefaultable.getDefault();
        private PbOptional<SipsnHost> filterLocalSipDomain = PbOptional.empty();
        /**
         * The map's own default instance, kept when a restored store has no map sub-store.
         */
        private TelsipMap map = TelsipMap.getDefaultInstance();
        private PbDefaultable<Boolean> redirectEnabled = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> redirectMaxRedirections = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> referHandleWithReplaces = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> referHandleWithoutReplaces = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> referFallback = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> transferSecondaryHold = PbDefaultable.getDefault();
        private PbDefaultable<PbLongUnsigned> transferSecondaryHoldNegotiatedTimeout = PbDefaultable.getDefault();
        private PbDefaultable<PbLongUnsigned> transferSecondaryHoldGuardTimeout = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> tweakSpecialOptionsBehavior = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> tweakAvoidInitialLocalAddressUpdate = PbDefaultable.getDefault();
        private PbOptional<SipbnAddress> tweakAssertedAddress = PbOptional.empty();
        private PbOptional<SipbnAddress> tweakRemoteAssertedAddress = PbOptional.empty();
        /**
         * Starts empty. Builder.restore overwrites it with the input stripped of known keys, and
         * setUnknownOptions replaces it outright.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Private, so builders come only from newInstance, copyOf or restore.
         */
        private Builder() {
        }

        /**
         * Shares the source's field references. This is enough because every field type held here
         * is treated as a value.
         */
        private Builder(final TelsipOptions source) {
            // Rejects a null source before any field is read.
            checkNotNull(source, "source");
            defaults = source.defaults;
            baseSipuaStackName = source.baseSipuaStackName;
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
            unknownOptions = source.unknownOptions;
        }

        public TelsipDefaults getDefaults() {
            return defaults;
        }

        /**
         * Changing the profile also changes the effective value of any profile-dependent field
         * left at default, while explicit values keep their setting.
         */
        public Builder setDefaults(final TelsipDefaults defaults) {
            checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        public PbOptional<CsObjectRecordName> getBaseSipuaStackName() {
            return baseSipuaStackName;
        }

        /**
         * The base setter the other overloads funnel into. Passing PbOptional.empty() clears a
         * previously set name.
         */
        public Builder setBaseSipuaStackName(final PbOptional<CsObjectRecordName> baseSipuaStackName) {
            checkNotNull(baseSipuaStackName, "baseSipuaStackName");
            this.baseSipuaStackName = baseSipuaStackName;
            return this;
        }

        /**
         * Wraps the name with PbOptional.of and delegates to the PbOptional overload.
         */
        public Builder setBaseSipuaStackName(final CsObjectRecordName baseSipuaStackName) {
            return setBaseSipuaStackName(PbOptional.of(baseSipuaStackName));
        }

        /**
         * Convenience overload; CsObjectRecordName.newInstance decides what text is accepted.
         */
        public Builder setBaseSipuaStackName(final String baseSipuaStackName) {
            return setBaseSipuaStackName(CsObjectRecordName.newInstance(baseSipuaStackName));
        }

        public PbOptional<CsObjectRecordName> getBaseUpCsConditionName() {
            return baseUpCsConditionName;
        }

        /**
         * Passing PbOptional.empty() clears the name. The other two overloads wrap their argument
         * and delegate here.
         */
        public Builder setBaseUpCsConditionName(final PbOptional<CsObjectRecordName> baseUpCsConditionName) {
            checkNotNull(baseUpCsConditionName, "baseUpCsConditionName");
            this.baseUpCsConditionName = baseUpCsConditionName;
            return this;
        }

        public Builder setBaseUpCsConditionName(final CsObjectRecordName baseUpCsConditionName) {
            return setBaseUpCsConditionName(PbOptional.of(baseUpCsConditionName));
        }

        /**
         * The text goes through CsObjectRecordName.newInstance, which decides what is accepted,
         * and then through the wrapping overload above.
         */
        public Builder setBaseUpCsConditionName(final String baseUpCsConditionName) {
            return setBaseUpCsConditionName(CsObjectRecordName.newInstance(baseUpCsConditionName));
        }

        public TelsipRouteList getBaseRoutes() {
            return baseRoutes;
        }

        /**
         * Replaces the whole list. Nothing is merged with routes set earlier.
         */
        public Builder setBaseRoutes(final TelsipRouteList baseRoutes) {
            checkNotNull(baseRoutes, "baseRoutes");
            this.baseRoutes = baseRoutes;
            return this;
        }

        public PbDefaultable<Boolean> getBaseRouteRequired() {
            return baseRouteRequired;
        }

        /**
         * Passing PbDefaultable.getDefault() returns the field to default, so store() leaves it
         * out again unless defaults are included.
         */
        public Builder setBaseRouteRequired(final PbDefaultable<Boolean> baseRouteRequired) {
            checkNotNull(baseRouteRequired, "baseRouteRequired");
            this.baseRouteRequired = baseRouteRequired;
            return this;
        }

        /**
         * Wraps the value as explicitly set. Even a value equal to the default is then stored and
         * counts as different in equals().
         */
        public Builder setBaseRouteRequired(final Boolean baseRouteRequired) {
            return setBaseRouteRequired(PbDefaultable.of(baseRouteRequired));
        }

        /**
         * The primitive overload boxes the value and so becomes explicit too.
         * setBaseRouteRequired(true) is therefore not equal in equals() to leaving the field at
         * default, although both resolve to true.
         */
        public Builder setBaseRouteRequired(final boolean baseRouteRequired) {
            return setBaseRouteRequired(Boolean.valueOf(baseRouteRequired));
        }

        public PbDefaultable<Boolean> getBaseRouteIncoming() {
            return baseRouteIncoming;
        }

        public Builder setBaseRouteIncoming(final PbDefaultable<Boolean> baseRouteIncoming)
        {
            // Same contract as the baseRouteRequired setter: null is rejected, and getDefault()
            // resets the field to default.
            checkNotNull(baseRouteIncoming, "baseRouteIncoming");
            this.baseRouteIncoming = baseRouteIncoming;
            return this;
        }

        public Builder setBaseRouteIncoming(final Boolean baseRouteIncoming)
        {
            return setBaseRouteIncoming(PbDefaultable.of(baseRouteIncoming));
        }

        public Builder setBaseRouteIncoming(final boolean baseRouteIncoming)
        {
            return setBaseRouteIncoming(Boolean.valueOf(baseRouteIncoming));
        }

        public PbDefaultable<Boolean> getBaseRouteOutgoingIgnoreMatch() {
            return baseRouteOutgoingIgnoreMatch;
        }

        public Builder setBaseRouteOutgoingIgnoreMatch(final PbDefaultable<Boolean> baseRouteOutgoingIgnoreMatch)
        {
            // Same contract as the other PbDefaultable setters. The value resolves to false when
            // left at default.
            checkNotNull(baseRouteOutgoingIgnoreMatch, "baseRouteOutgoingIgnoreMatch");
            this.baseRouteOutgoingIgnoreMatch = baseRouteOutgoingIgnoreMatch;
            return this;
        }

        public Builder setBaseRouteOutgoingIgnoreMatch(final Boolean baseRouteOutgoingIgnoreMatch)
        {
            return setBaseRouteOutgoingIgnoreMatch(PbDefaultable.of(baseRouteOutgoingIgnoreMatch));
        }

        public Builder setBaseRouteOutgoingIgnoreMatch(final boolean baseRouteOutgoingIgnoreMatch)
        {
            return setBaseRouteOutgoingIgnoreMatch(Boolean.valueOf(baseRouteOutgoingIgnoreMatch));
        }

        public PbDefaultable<PbFlagSet<TelIdentFlags>> getBasePathReplacementIdentFlags() {
            return basePathReplacementIdentFlags;
        }

        public Builder setBasePathReplacementIdentFlags(final PbDefaultable<PbFlagSet<TelIdentFlags>> basePathReplacementIdentFlags) {
            // A PbDefaultable.getDefault() argument puts the field back on the profile-dependent
            // default.
            checkNotNull(basePathReplacementIdentFlags, "basePathReplacementIdentFlags");
            this.basePathReplacementIdentFlags = basePathReplacementIdentFlags;
            return this;
        }

        /**
         * Any flag set given here, an empty one included, is stored as an explicit value and no
         * longer follows profile changes.
         */
        public Builder setBasePathReplacementIdentFlags(final PbFlagSet<TelIdentFlags> basePathReplacementIdentFlags) {
            return setBasePathReplacementIdentFlags(PbDefaultable.of(basePathReplacementIdentFlags));
        }

        /**
         * Varargs overload with a required first flag, so the call cannot produce an empty set. An
         * empty set can still be passed through the PbFlagSet overload.
         */
        public Builder setBasePathReplacementIdentFlags(final TelIdentFlags firstBasePathReplacementIdentFlag
                , final TelIdentFlags... basePathReplacementIdentFlags) {
            return setBasePathReplacementIdentFlags
                    (PbFlagSet.of(firstBasePathReplacementIdentFlag, basePathReplacementIdentFlags));
        }

        public PbOptional<SipsnHost> getFilterLocalSipDomain() {
            return filterLocalSipDomain;
        }

        /**
         * Passing PbOptional.empty() clears the domain, so store() writes no key for it.
         */
        public Builder setFilterLocalSipDomain(final PbOptional<SipsnHost> filterLocalSipDomain) {
            checkNotNull(filterLocalSipDomain, "filterLocalSipDomain");
            this.filterLocalSipDomain = filterLocalSipDomain;
            return this;
        }

        public Builder setFilterLocalSipDomain(final SipsnHost filterLocalSipDomain) {
            return setFilterLocalSipDomain(PbOptional.of(filterLocalSipDomain));
        }

        public Builder setFilterLocalSipDomain(final String filterLocalSipDomain) {
            // The text goes through SipsnHost.newInstance, which decides what is accepted. store()
            // later writes the host's toString() form.
            return setFilterLocalSipDomain(SipsnHost.newInstance(filterLocalSipDomain));
        }

        public TelsipMap getMap() {
            return map;
        }

        public Builder setMap(final TelsipMap map) {
            // Null is rejected. To return to the default map, pass TelsipMap.getDefaultInstance().
            checkNotNull(map, "map");
            this.map = map;
            return this;
        }

        public PbDefaultable<Boolean> getRedirectEnabled() {
            return redirectEnabled;
        }

        public Builder setRedirectEnabled(final PbDefaultable<Boolean> redirectEnabled) {
            checkNotNull(redirectEnabled, "redirectEnabled");
            this.redirectEnabled = redirectEnabled;
            return this;
        }

        public Builder setRedirectEnabled(final Boolean redirectEnabled) {
            // Boxed values and primitive values both arrive as an explicit setting, never as the
            // default state.
            return setRedirectEnabled(PbDefaultable.of(redirectEnabled));
        }

        public Builder setRedirectEnabled(final boolean redirectEnabled) {
            return setRedirectEnabled(Boolean.valueOf(redirectEnabled));
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getRedirectMaxRedirections() {
            return redirectMaxRedirections;
        }

        public Builder setRedirectMaxRedirections(final PbDefaultable<PbOptional<PbIntUnsigned>> redirectMaxRedirections) {
            // Pass PbDefaultable.getDefault() to restore the resolved default of 15.
            checkNotNull(redirectMaxRedirections, "redirectMaxRedirections");
            this.redirectMaxRedirections = redirectMaxRedirections;
            return this;
        }

        /**
         * PbOptional.empty() passed here is an explicit "no maximum", not a reset to default. To
         * reset, pass PbDefaultable.getDefault() to the overload above.
         */
        public Builder setRedirectMaxRedirections(final PbOptional<PbIntUnsigned> redirectMaxRedirections) {
            return setRedirectMaxRedirections(PbDefaultable.of(redirectMaxRedirections));
        }

        public Builder setRedirectMaxRedirections(final PbIntUnsigned redirectMaxRedirections) {
            // Wraps a present maximum. store() writes its intValue().
            return setRedirectMaxRedirections(PbOptional.of(redirectMaxRedirections));
        }

        /**
         * Goes through PbIntUnsigned.valueOf, so the accepted range is whatever that type allows.
         */
        public Builder setRedirectMaxRedirections(final int redirectMaxRedirections) {
            return setRedirectMaxRedirections(PbIntUnsigned.valueOf(redirectMaxRedirections));
        }

        public PbDefaultable<Boolean> getReferHandleWithReplaces() {
            return referHandleWithReplaces;
        }

        public Builder setReferHandleWithReplaces(final PbDefaultable<Boolean> referHandleWithReplaces) {
            checkNotNull(referHandleWithReplaces, "referHandleWithReplaces");
            this.referHandleWithReplaces = referHandleWithReplaces;
            return this;
        }

        /**
         * There is no primitive overload for this field. A boolean argument reaches this overload
         * through autoboxing and becomes an explicit setting.
         */
        public Builder setReferHandleWithReplaces(final Boolean referHandleWithReplaces) {
            return setReferHandleWithReplaces(PbDefaultable.of(referHandleWithReplaces));
        }

        public PbDefaultable<Boolean> getReferHandleWithoutReplaces() {
            return referHandleWithoutReplaces;
        }

        public Builder setReferHandleWithoutReplaces(final PbDefaultable<Boolean> referHandleWithoutReplaces) {
            checkNotNull(referHandleWithoutReplaces, "referHandleWithoutReplaces");
            this.referHandleWithoutReplaces = referHandleWithoutReplaces;
            return this;
        }

        public Builder setReferHandleWithoutReplaces(final Boolean referHandleWithoutReplaces) {
            // As with the with-replaces flag, a primitive argument is autoboxed into this
            // overload.
            return setReferHandleWithoutReplaces(PbDefaultable.of(referHandleWithoutReplaces));
        }

        public PbDefaultable<Boolean> getReferFallback() {
            return referFallback;
        }

        public Builder setReferFallback(final PbDefaultable<Boolean> referFallback) {
            checkNotNull(referFallback, "referFallback");
            this.referFallback = referFallback;
            return this;
        }

        public Builder setReferFallback(final Boolean referFallback) {
            // Any value given here, true included, is explicit, so store() writes it even without
            // include-defaults.
            return setReferFallback(PbDefaultable.of(referFallback));
        }

        public Builder setReferFallback(final boolean referFallback) {
            return setReferFallback(Boolean.valueOf(referFallback));
        }

        public PbDefaultable<Boolean> getTransferSecondaryHold() {
            return transferSecondaryHold;
        }

        public Builder setTransferSecondaryHold(final PbDefaultable<Boolean> transferSecondaryHold) {
            checkNotNull(transferSecondaryHold, "transferSecondaryHold");
            this.transferSecondaryHold = transferSecondaryHold;
            return this;
        }

        public Builder setTransferSecondaryHold(final Boolean transferSecondaryHold) {
            // A boolean argument is autoboxed into this overload. An explicit false still differs
            // in equals() from the default, which is also false.
            return setTransferSecondaryHold(PbDefaultable.of(transferSecondaryHold));
        }

        public PbDefaultable<PbLongUnsigned> getTransferSecondaryHoldNegotiatedTimeout() {
            return transferSecondaryHoldNegotiatedTimeout;
        }

        public Builder setTransferSecondaryHoldNegotiatedTimeout(final PbDefaultable<PbLongUnsigned> transferSecondaryHoldNegotiatedTimeout) {
            checkNotNull(transferSecondaryHoldNegotiatedTimeout, "transferSecondaryHoldNegotiatedTimeout");
            this.transferSecondaryHoldNegotiatedTimeout = transferSecondaryHoldNegotiatedTimeout;
            return this;
        }

        public Builder setTransferSecondaryHoldNegotiatedTimeout(final PbLongUnsigned transferSecondaryHoldNegotiatedTimeout) {
            // Explicit even when the value equals 1000, so store() then writes the key.
            return setTransferSecondaryHoldNegotiatedTimeout(PbDefaultable.of(transferSecondaryHoldNegotiatedTimeout));
        }

        public PbDefaultable<PbLongUnsigned> getTransferSecondaryHoldGuardTimeout() {
            return transferSecondaryHoldGuardTimeout;
        }

        public Builder setTransferSecondaryHoldGuardTimeout(final PbDefaultable<PbLongUnsigned> transferSecondaryHoldGuardTimeout) {
            checkNotNull(transferSecondaryHoldGuardTimeout, "transferSecondaryHoldGuardTimeout");
            this.transferSecondaryHoldGuardTimeout = transferSecondaryHoldGuardTimeout;
            return this;
        }

        public Builder setTransferSecondaryHoldGuardTimeout(final PbLongUnsigned transferSecondaryHoldGuardTimeout) {
            // Explicit even when the value equals 100.
            return setTransferSecondaryHoldGuardTimeout(PbDefaultable.of(transferSecondaryHoldGuardTimeout));
        }

        public PbDefaultable<Boolean> getTweakAvoidInitialLocalAddressUpdate() {
            return tweakAvoidInitialLocalAddressUpdate;
        }

        public PbDefaultable<Boolean> getTweakSpecialOptionsBehavior() {
            return tweakSpecialOptionsBehavior;
        }

        public Builder setTweakSpecialOptionsBehavior(final PbDefaultable<Boolean> tweakSpecialOptionsBehavior) {
            // A PbDefaultable.getDefault() argument makes the field follow the profile again.
            checkNotNull(tweakSpecialOptionsBehavior, "tweakSpecialOptionsBehavior");
            this.tweakSpecialOptionsBehavior = tweakSpecialOptionsBehavior;
            return this;
        }

        public Builder setTweakSpecialOptionsBehavior(final Boolean tweakSpecialOptionsBehavior) {
            return setTweakSpecialOptionsBehavior(PbDefaultable.of(tweakSpecialOptionsBehavior));
        }

        public Builder setTweakSpecialOptionsBehavior(final boolean tweakSpecialOptionsBehavior) {
            return setTweakSpecialOptionsBehavior(Boolean.valueOf(tweakSpecialOptionsBehavior));
        }

        public Builder setTweakAvoidInitialLocalAddressUpdate(final PbDefaultable<Boolean> tweakAvoidInitialLocalAddressUpdate) {
            // Resolves to true when left at default, whatever the profile.
            checkNotNull(tweakAvoidInitialLocalAddressUpdate, "tweakAvoidInitialLocalAddressUpdate");
            this.tweakAvoidInitialLocalAddressUpdate = tweakAvoidInitialLocalAddressUpdate;
            return this;
        }

        public Builder setTweakAvoidInitialLocalAddressUpdate(final Boolean tweakAvoidInitialLocalAddressUpdate) {
            return setTweakAvoidInitialLocalAddressUpdate(PbDefaultable.of(tweakAvoidInitialLocalAddressUpdate));
        }

        public Builder setTweakAvoidInitialLocalAddressUpdate(final boolean tweakAvoidInitialLocalAddressUpdate) {
            return setTweakAvoidInitialLocalAddressUpdate(Boolean.valueOf(tweakAvoidInitialLocalAddressUpdate));
        }

        public PbOptional<SipbnAddress> getTweakAssertedAddress() {
            return tweakAssertedAddress;
        }

        public Builder setTweakAssertedAddress(final PbOptional<SipbnAddress> tweakAssertedAddress) {
            // Passing PbOptional.empty() clears the address, which is also the state restore()
            // chooses when the stored sub-store cannot be restored.
            checkNotNull(tweakAssertedAddress, "tweakAssertedAddress");
            this.tweakAssertedAddress = tweakAssertedAddress;
            return this;
        }

        public Builder setTweakAssertedAddress(final SipbnAddress tweakAssertedAddress) {
            return setTweakAssertedAddress(PbOptional.of(tweakAssertedAddress));
        }

        public PbOptional<SipbnAddress> getTweakRemoteAssertedAddress() {
            return tweakRemoteAssertedAddress;
        }

        public Builder setTweakRemoteAssertedAddress(final PbOptional<SipbnAddress> tweakRemoteAssertedAddress) {
            // Same contract as the asserted address setter.
            checkNotNull(tweakRemoteAssertedAddress, "tweakRemoteAssertedAddress");
            this.tweakRemoteAssertedAddress = tweakRemoteAssertedAddress;
            return this;
        }

        public Builder setTweakRemoteAssertedAddress(final SipbnAddress tweakRemoteAssertedAddress) {
            return setTweakRemoteAssertedAddress(PbOptional.of(tweakRemoteAssertedAddress));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Null is rejected. Entries set here are merged into store() output after the known
            // fields, so they appear wherever store() is called, toString() included.
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance. Later builder changes do not affect instances already
         * built.
         */
        public TelsipOptions build() {
            // The new instance holds the builder's current references, so a builder can be built,
            // changed and built again.
            return new TelsipOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            // Builds a throwaway instance first, so the output matches build().store(storeOptions)
            // exactly.
            return build().store(storeOptions);
        }

        /**
         * Builds a full instance on every call, and the result changes as the builder is mutated.
         * Avoid keeping builders in hash-based collections.
         */
        @Override
        public int hashCode() {
            // Because this value follows the builder's state, a builder changed after it was put
            // into a hash-based collection can no longer be found there.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // Equality is value equality of the built instances, so two distinct builders with the
            // same settings are equal.
            boolean result = false;
            if (this == obj) {
                result = true;
            } else if (obj instanceof Builder) {
                final Builder other = (Builder) obj;
                // Two builds are made on each comparison, one per builder, and the comparison uses
                // TelsipOptions.equals, which includes the cached-hash check.
                if (this.build().equals(other.build())) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public String toString() {
            // Prints the text that the built instance would print, which is its store form.
            return build().toString();
        }
    }

    /**
     * Keys of the plain values in the store. These names form the persisted format, and renaming
     * one makes older stores lose that field to unknownOptions.
     */
    private static enum Values implements PbStoreField {
        /**
         * Stored under this key only when the profile is not STANDARD or when defaults are
         * included.
         */
        DEFAULTS("defaults"),
        BASE_SIPUA_STACK_NAME("baseSipuaStackName"),
        BASE_UP_CS_CONDITION_NAME("baseUpCsConditionName"),
        BASE_ROUTE_REQUIRED("baseRouteRequired"),
        BASE_ROUTE_INCOMING("baseRouteIncoming"),
        BASE_ROUTE_OUTGOING_IGNORE_MATCH("baseRouteOutgoingIgnoreMatch"),
        BASE_PATH_REPLACEMENT_IDENT_FLAGS("basePathReplacementIdentFlags"),
        FILTER_LOCAL_SIP_DOMAIN("filterLocalSipDomain"),
        REDIRECT_ENABLED("redirectEnabled"),
        /**
         * The value under this key is an int: a non-negative count or -1 for no maximum.
         */
        REDIRECT_MAX_REDIRECTIONS("redirectMaxRedirections"),
        REFER_HANDLE_WITH_REPLACES("referHandleWithReplaces"),
        REFER_HANDLE_WITHOUT_REPLACES("referHandleWithoutReplaces"),
        REFER_FALLBACK("referFallback"),
        TRANSFER_SECONDARY_HOLD("transferSecondaryHold"),
        TRANSFER_SECONDARY_HOLD_NEGOTIATED_TIMEOUT("transferSecondaryHoldNegotiatedTimeout"),
        TRANSFER_SECONDARY_HOLD_GUARD_TIMEOUT("transferSecondaryHoldGuardTimeout"),
        TWEAK_SPECIAL_OPTIONS_BEHAVIOR("tweakSpecialOptionsBehavior"),
        TWEAK_AVOID_INITIAL_LOCAL_ADDRESS_UPDATE("tweakAvoidInitialLocalAddressUpdate");

        /**
         * Built once per constant when the enum initialises, and shared by every store and restore
         * call.
         */
        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            // Built from the fixed key string, so whatever PbStoreAddress.newInstance checks runs
            // once per constant, at enum initialisation.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys of nested sub-stores. They are separate from Values because restore() deletes them with
     * delStore rather than delValue.
     */
    private static enum Stores implements PbStoreField {
        /**
         * Each key here is written with setStore in store() and read with getStore in
         * Builder.restore.
         */
        BASE_ROUTES("baseRoutes"),
        MAP("map"),
        TWEAK_ASSERTED_ADDRESS("tweakAssertedAddress"),
        TWEAK_REMOTE_ASSERTED_ADDRESS("tweakRemoteAssertedAddress");

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            // Built the same way as the Values addresses, once per constant.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
