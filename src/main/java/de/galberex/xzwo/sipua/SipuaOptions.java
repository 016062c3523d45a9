/*
 * Holds one immutable set of SIP user agent settings and converts it to and from a PbStore key
 * tree. Builder.restore reads each key listed in Values or Stores, parses it and sets the matching
 * field, and keeps everything under other keys as unknownOptions. build() copies the builder
 * fields into a SipuaOptions. store() writes the fields back: it skips unset defaultable fields
 * unless includeDefaults is true, skips the secret key unless includePrivateData is true, and then
 * merges unknownOptions. Values and Stores are the one list of keys that restore and store share,
 * so both methods must change together.
 */
package de.galberex.xzwo.sipua;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mime.MimeOptions;
import de.galberex.xzwo.sipbn.SipbnAddressPreference;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.sipdi.SipdiServerAuthPolicy;
import de.galberex.xzwo.sipua.dialog.SipuaDialogInhibitFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncoming;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoing;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationDialogMode;

/**
 * Immutable options of a SIP user agent stack: the defaults profile and the transport stack it
 * is based on, how addresses are mapped into and out of SIP headers, how media is negotiated,
 * which SIP extensions (by RFC number) are used and how, and a set of tweaks for peers that need
 * them. Timers and session expiries are in seconds; the Google PBX trunk secret key is private
 * data.
 */
public final class SipuaOptions {

    /**
     * Fallback for the defaults field. When defaults is unset, store(true, …) writes the name of
     * this constant under the key defaults, and store(false, …) writes nothing for it. store()
     * uses the constants below as they stand whatever profile is chosen, so within this class
     * picking another profile does not change what an unset field resolves to.
     */
    private static final SipuaDefaults DEFAULTS_DEFAULT = SipuaDefaults.STANDARD;

    /**
     * Each incoming map field has its own constant, although all of them hold
     * SipuaMapAddressIncoming.getDefaultInstance(), so one fallback can be changed without
     * touching the others. store() reaches them only through the matching static getter, and only
     * for a field that is unset while includeDefaults is true. The nested store written then is
     * whatever that default instance's store() returns.
     */
    private static final SipuaMapAddressIncoming MAP_ADDRESS_INCOMING_LOCAL_DEFAULT = SipuaMapAddressIncoming.getDefaultInstance();

    private static final SipuaMapAddressIncoming MAP_ADDRESS_INCOMING_REMOTE_DEFAULT = SipuaMapAddressIncoming.getDefaultInstance();

    private static final SipuaMapAddressIncoming MAP_ADDRESS_INCOMING_REMOTE_ASSERTED_DEFAULT = SipuaMapAddressIncoming.getDefaultInstance();

    /**
     * The destination, elin and referrer fallbacks are also separate constants holding the same
     * default instance, each tied to one key in Stores.
     */
    private static final SipuaMapAddressIncoming MAP_ADDRESS_INCOMING_REMOTE_DESTINATION_DEFAULT = SipuaMapAddressIncoming.getDefaultInstance();

    private static final SipuaMapAddressIncoming MAP_ADDRESS_INCOMING_REMOTE_ELIN_DEFAULT = SipuaMapAddressIncoming.getDefaultInstance();

    private static final SipuaMapAddressIncoming MAP_ADDRESS_INCOMING_REMOTE_REFERRER_DEFAULT = SipuaMapAddressIncoming.getDefaultInstance();

    /**
     * Outgoing map fallbacks follow the same pattern: one constant per field (contact, from, pai,
     * pcpi, ppi, referredBy, rpi, target, to, plus the two redirect maps further down). Each holds
     * SipuaMapAddressOutgoing.getDefaultInstance() and is used by store() only for an unset field
     * when includeDefaults is true.
     */
    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_CONTACT_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    /**
     * The only plain Boolean among the map settings. Unlike the map fields it is written with
     * setValueBool under a Values key, so with includeDefaults true an unset field stores false.
     */
    private static final Boolean MAP_ADDRESS_OUTGOING_CONTACT_PERMIT_NON_LOCAL_DEFAULT = Boolean.FALSE;

    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_FROM_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_PAI_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_PCPI_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_PPI_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_REFERRED_BY_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_RPI_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_TARGET_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final SipuaMapAddressOutgoing MAP_ADDRESS_OUTGOING_TO_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    /**
     * Empty flag set used while mediaFlags is unset. store() writes flag sets as their toString()
     * text, and restore parses that text with PbFlagSet.parseOptional against
     * SipuaMediaFlag.values(). For a store written with includeDefaults true to restore to the
     * same effective flags, the text of an empty set has to parse back.
     */
    private static final PbFlagSet<SipuaMediaFlag> MEDIA_FLAGS_DEFAULT = PbFlagSet.<SipuaMediaFlag>getEmptyInstance();

    /**
     * Zero is the fallback for the offer expedite timer. Like the other integer fallbacks it is
     * written through intValue() and setValueInt, so with includeDefaults true the key
     * mediaOutgoingOfferExpediteTimer holds 0.
     */
    private static final Integer MEDIA_OUTGOING_OFFER_EXPEDITE_TIMER_DEFAULT = Integer.valueOf(0);

    /**
     * FALSE for the charset attribute switch. It is independent of mediaSdpCharset, which is a
     * plain optional string with no fallback: the switch can be set without a charset, and a
     * charset can be present while the switch resolves to false.
     */
    private static final Boolean MEDIA_SDP_CHARSET_ATTRIBUTE_DEFAULT = Boolean.FALSE;

    /**
     * The anonymous, auth and hold flag sets all start empty. In restore each has its own key and
     * is parsed against its own enum's values() array, so a flag text accepted for one set is
     * checked against a different enum for the others.
     */
    private static final PbFlagSet<SipuaAnonymousFlag> RFC3261_ANONYMOUS_FLAGS_DEFAULT = PbFlagSet.<SipuaAnonymousFlag>getEmptyInstance();

    private static final PbFlagSet<SipuaAuthFlag> RFC3261_AUTH_FLAGS_DEFAULT = PbFlagSet.<SipuaAuthFlag>getEmptyInstance();

    private static final PbFlagSet<SipuaHoldFlag> RFC3261_HOLD_FLAGS_DEFAULT = PbFlagSet.<SipuaHoldFlag>getEmptyInstance();

    /**
     * Fallback of 70 for rfc3261MaxForwards. Example: while the field is unset,
     * getRfc3261MaxForwards().orDefault(getRfc3261MaxForwardsDefault()) is 70; store(false, …)
     * writes no key and store(true, …) writes rfc3261MaxForwards = 70. After
     * setRfc3261MaxForwards(20), both calls write 20.
     */
    private static final Integer RFC3261_MAX_FORWARDS_DEFAULT = Integer.valueOf(70);

    /**
     * Fallback of 3 for rejected requests. The pending-responses counter below also falls back to
     * 3 but has its own constant, so changing one leaves the other at 3.
     */
    private static final Integer RFC3261_MAX_REJECTED_REQUESTS_DEFAULT = Integer.valueOf(3);

    private static final Integer RFC3261_MAX_REQUEST_PENDING_RESPONSES_DEFAULT = Integer.valueOf(3);

    /**
     * Empty user agent flag set. The separate rfc3261UserAgent optional has no fallback constant
     * and is written only when present.
     */
    private static final PbFlagSet<SipuaUserAgentFlag> RFC3261_USER_AGENT_FLAGS_DEFAULT = PbFlagSet.<SipuaUserAgentFlag>getEmptyInstance();

    /**
     * FALSE for rfc3261LyncInvite. Like the loopback switch that follows, it reaches the store
     * only when it was set or when includeDefaults is true.
     */
    private static final Boolean RFC3261_LYNC_INVITE_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC3261_LOOPBACK_PERMIT_UNAUTHENTICATED_DEFAULT = Boolean.FALSE;

    /**
     * Every Boolean fallback in this class is FALSE except these, which are TRUE: rfc3262Enabled,
     * rfc3311Enabled, rfc3323Enabled, rfc3325Enabled, rfc3326Cancel,
     * rfc3326CancelCompletedElsewhere, rfc3327Enabled, rfc3515EnabledOutgoing,
     * rfc3515EnabledIncoming, rfc3515NotifyTerminateSubscriptionIncoming, rfc3891Enabled,
     * rfc3892Enabled, rfc4028Enabled and rfc7044Enabled. store(false, …) never writes unset
     * fields, so stored configurations rely on these constants. Changing one changes the behaviour
     * of every stored configuration that left that field unset.
     */
    private static final Boolean RFC3262_ENABLED_DEFAULT = Boolean.TRUE;

    /**
     * Empty rfc3262 flag set; restore parses its text against SipuaRfc3262Flag.
     */
    private static final PbFlagSet<SipuaRfc3262Flag> RFC3262_FLAGS_DEFAULT = PbFlagSet.<SipuaRfc3262Flag>getEmptyInstance();

    private static final Boolean RFC3311_ENABLED_DEFAULT = Boolean.TRUE;

    private static final Boolean RFC3323_ENABLED_DEFAULT = Boolean.TRUE;

    /**
     * FALSE for the rfc3323EtsiTs103389Force switch. It has its own key and is restored
     * independently of rfc3323Enabled. Nothing in this class ties the two together, so it may be
     * true while rfc3323Enabled is false.
     */
    private static final Boolean RFC3323_ETSI_TS103389_FORCE_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC3325_ENABLED_DEFAULT = Boolean.TRUE;

    /**
     * NONE is the fallback preference. store() writes enum-like values with toString(), and
     * restore reads them back with SipbnAddressPreference.fromString, so the text of each constant
     * is what appears under rfc3325AddressPreference.
     */
    private static final SipbnAddressPreference RFC3325_ADDRESS_PREFERENCE_DEFAULT = SipbnAddressPreference.NONE;

    private static final Boolean RFC3325_DRAFT_REMOTE_PARTY_ID_ENABLED_DEFAULT = Boolean.FALSE;

    /**
     * Both cancel switches fall back to TRUE, so a store that never mentions them keeps them on.
     * Turning one off needs an explicit false, and store(false, …) then writes that false because
     * the field is set.
     */
    private static final Boolean RFC3326_CANCEL_DEFAULT = Boolean.TRUE;

    private static final Boolean RFC3326_CANCEL_COMPLETED_ELSEWHERE_DEFAULT = Boolean.TRUE;

    private static final Boolean RFC3327_ENABLED_DEFAULT = Boolean.TRUE;

    /**
     * FALSE for rfc3455Enabled; unlike most of the neighbouring switches, an unset field here
     * resolves to off.
     */
    private static final Boolean RFC3455_ENABLED_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC3515_ENABLED_OUTGOING_DEFAULT = Boolean.TRUE;

    private static final Boolean RFC3515_ENABLED_INCOMING_DEFAULT = Boolean.TRUE;

    private static final Boolean RFC3515_ASSUME_SUPPORTED_DEFAULT = Boolean.FALSE;

    /**
     * Empty inhibit flag set for incoming rfc3515 handling. The two tweak inhibit sets reuse the
     * same flag type, SipuaDialogInhibitFlag, but each has its own constant, key and field.
     */
    private static final PbFlagSet<SipuaDialogInhibitFlag> RFC3515_INHIBIT_FLAGS_INCOMING_DEFAULT = PbFlagSet.<SipuaDialogInhibitFlag>getEmptyInstance();

    /**
     * Inhibit timer fallback of 0. Together with the flag set above it forms a pair stored under
     * two keys, rfc3515InhibitFlagsIncoming and rfc3515InhibitTimerIncoming, and each half can be
     * set or left unset on its own.
     */
    private static final Integer RFC3515_INHIBIT_TIMER_INCOMING_DEFAULT = Integer.valueOf(0);

    private static final PbFlagSet<SipuaRfc3515NotifyFlag> RFC3515_NOTIFY_INCOMING_DEFAULT = PbFlagSet.<SipuaRfc3515NotifyFlag>getEmptyInstance();

    /**
     * TRUE for rfc3515NotifyTerminateSubscriptionIncoming, one of the TRUE fallbacks whose name
     * does not end in Enabled.
     */
    private static final Boolean RFC3515_NOTIFY_TERMINATE_SUBSCRIPTION_INCOMING_DEFAULT = Boolean.TRUE;

    private static final Boolean RFC3515_NO_SIPTP_POOL_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC3515_NO_SIPRT_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC3608_ENABLED_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC3891_ENABLED_DEFAULT = Boolean.TRUE;

    /**
     * The assume-supported switches for rfc3515, rfc3891 and rfc4916 all fall back to FALSE, and
     * each is stored under its own key.
     */
    private static final Boolean RFC3891_ASSUME_SUPPORTED_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC3891_PERMIT_UNAUTHENTICATED_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC3892_ENABLED_DEFAULT = Boolean.TRUE;

    private static final Boolean RFC3892_LYNC_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC4028_ENABLED_DEFAULT = Boolean.TRUE;

    /**
     * Empty session timer flag set. The flag type here is SipuaRfc4028Flags, with a plural name
     * unlike the other flag enums, and restore parses against that same type.
     */
    private static final PbFlagSet<SipuaRfc4028Flags> RFC4028_FLAGS_DEFAULT = PbFlagSet.<SipuaRfc4028Flags>getEmptyInstance();

    /**
     * The session expiry fallbacks are 90, 1800 and 7200, so with all three unset min ≤ value ≤
     * max holds (90 ≤ 1800 ≤ 7200). The setters accept any Integer, and this class does not
     * compare the three values with each other. An explicit setRfc4028SessionExpires(60) with the
     * minimum left unset is therefore kept and stored as 60.
     */
    private static final Integer RFC4028_MIN_SESSION_EXPIRES_DEFAULT = Integer.valueOf(90);

    private static final Integer RFC4028_SESSION_EXPIRES_DEFAULT = Integer.valueOf(1800);

    private static final Integer RFC4028_MAX_SESSION_EXPIRES_DEFAULT = Integer.valueOf(7200);

    /**
     * All three rfc4412 switches fall back to FALSE. The required-outgoing and required-incoming
     * switches are stored independently of rfc4412Enabled.
     */
    private static final Boolean RFC4412_ENABLED_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC4412_REQUIRED_OUTGOING_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC4412_REQUIRED_INCOMING_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC4916_ENABLED_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC4916_ASSUME_SUPPORTED_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC4916_IGNORE_UPDATE_DEFAULT = Boolean.FALSE;

    private static final Boolean RFC5806_ENABLED_DEFAULT = Boolean.FALSE;

    /**
     * ALL is the fallback redirect info type for both rfc5806 and rfc7044. They are separate
     * constants and separate fields, written under rfc5806RedirectInfoType and
     * rfc7044RedirectInfoType.
     */
    private static final SipuaRedirectInfoType RFC5806_REDIRECT_INFO_TYPE_DEFAULT = SipuaRedirectInfoType.ALL;

    /**
     * Outgoing map used for rfc5806 while unset. It is stored as a nested store under the Stores
     * key rfc5806MapAddressOutgoing, not as a scalar value.
     */
    private static final SipuaMapAddressOutgoing RFC5806_MAP_ADDRESS_OUTGOING_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final Boolean RFC6442_ENABLED_DEFAULT = Boolean.FALSE;

    /**
     * rfc7044Enabled falls back to TRUE while rfc5806Enabled falls back to FALSE, so with neither
     * set only the rfc7044 switch is on.
     */
    private static final Boolean RFC7044_ENABLED_DEFAULT = Boolean.TRUE;

    private static final SipuaRedirectInfoType RFC7044_REDIRECT_INFO_TYPE_DEFAULT = SipuaRedirectInfoType.ALL;

    private static final SipuaMapAddressOutgoing RFC7044_MAP_ADDRESS_OUTGOING_DEFAULT = SipuaMapAddressOutgoing.getDefaultInstance();

    private static final Boolean RFC7433_ENABLED_DEFAULT = Boolean.FALSE;

    /**
     * Every tweak timer falls back to 0: the invite grace timer, the registration guard timer, the
     * request pending wait and both inhibit timers. With includeDefaults true each is written as 0
     * under its own key.
     */
    private static final Integer TWEAK_INVITE_GRACE_TIMER_DEFAULT = Integer.valueOf(0);

    private static final Integer TWEAK_REGISTRATION_GUARD_TIMER_DEFAULT = Integer.valueOf(0);

    /**
     * NEW is the registration dialog mode used while unset. It is written with toString() and read
     * back with SipuaRegistrationDialogMode.fromString.
     */
    private static final SipuaRegistrationDialogMode TWEAK_REGISTRATION_DIALOG_MODE_DEFAULT = SipuaRegistrationDialogMode.NEW;

    private static final Integer TWEAK_REQUEST_PENDING_WAIT_DEFAULT = Integer.valueOf(0);

    private static final Boolean TWEAK_REQUEST_PENDING_SHORTEN_DEFAULT = Boolean.FALSE;

    private static final Boolean TWEAK_KEEP_DIALOG_ON_AUTHENTICATION_DEFAULT = Boolean.FALSE;

    /**
     * Inhibit flag sets for the incoming INVITE and session update tweaks. Each pairs with a timer
     * constant below, and each half is stored under its own key.
     */
    private static final PbFlagSet<SipuaDialogInhibitFlag> TWEAK_INVITE_INCOMING_INHIBIT_FLAGS_DEFAULT = PbFlagSet.<SipuaDialogInhibitFlag>getEmptyInstance();

    private static final Integer TWEAK_INVITE_INCOMING_INHIBIT_TIMER_DEFAULT = Integer.valueOf(0);

    private static final PbFlagSet<SipuaDialogInhibitFlag> TWEAK_SESSION_UPDATE_INHIBIT_FLAGS_DEFAULT = PbFlagSet.<SipuaDialogInhibitFlag>getEmptyInstance();

    private static final Integer TWEAK_SESSION_UPDATE_INHIBIT_TIMER_DEFAULT = Integer.valueOf(0);

    /**
     * The last two tweak switches fall back to FALSE. The tenant id that follows them in Values
     * has no fallback constant, because it is a plain optional string.
     */
    private static final Boolean TWEAK_LYNC_CHECK_INITIAL_OFFER_DEFAULT = Boolean.FALSE;

    private static final Boolean TWEAK_END_TO_ACCESS_EDGE_MEDIA_SECURITY_DEFAULT = Boolean.FALSE;

    /**
     * Built from Builder.newInstance(), so every defaultable field is unset, every optional is
     * empty and unknownOptions is the empty store; store(false, false) of it therefore adds no key
     * from the fields. It is declared after the constants because static fields initialise in text
     * order.
     */
    private static final SipuaOptions DEFAULT_INSTANCE = new SipuaOptions(Builder.newInstance());

    /**
     * Returns the one shared instance. Its hash field is filled on the first hashCode() call and
     * reused afterwards.
     */
    public static SipuaOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(). A null store is rejected there by
     * PbArguments.checkNotNull before anything is read.
     */
    public static SipuaOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The static get…Default methods return the fallback constants, and store() calls them for
     * unset fields. To get the effective value of a field, callers combine the instance getter
     * with these. For example,
     * getRfc4028SessionExpires().orDefault(getRfc4028SessionExpiresDefault()) gives 1800 while the
     * field is unset.
     */
    public static SipuaDefaults getDefaultsDefault() {
        return DEFAULTS_DEFAULT;
    }

    /**
     * Each map default getter returns the shared constant object rather than a new one, so every
     * unset incoming local map resolves to the same instance.
     */
    public static SipuaMapAddressIncoming getMapAddressIncomingLocalDefault() {
        return MAP_ADDRESS_INCOMING_LOCAL_DEFAULT;
    }

    public static SipuaMapAddressIncoming getMapAddressIncomingRemoteDefault() {
        return MAP_ADDRESS_INCOMING_REMOTE_DEFAULT;
    }

    public static SipuaMapAddressIncoming getMapAddressIncomingRemoteAssertedDefault() {
        return MAP_ADDRESS_INCOMING_REMOTE_ASSERTED_DEFAULT;
    }

    public static SipuaMapAddressIncoming getMapAddressIncomingRemoteDestinationDefault() {
        return MAP_ADDRESS_INCOMING_REMOTE_DESTINATION_DEFAULT;
    }

    public static SipuaMapAddressIncoming getMapAddressIncomingRemoteElinDefault() {
        return MAP_ADDRESS_INCOMING_REMOTE_ELIN_DEFAULT;
    }

    public static SipuaMapAddressIncoming getMapAddressIncomingRemoteReferrerDefault() {
        return MAP_ADDRESS_INCOMING_REMOTE_REFERRER_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingContactDefault() {
        return MAP_ADDRESS_OUTGOING_CONTACT_DEFAULT;
    }

    /**
     * Returns Boolean.FALSE; store() unboxes it with booleanValue() before passing it to
     * setValueBool.
     */
    public static Boolean getMapAddressOutgoingContactPermitNonLocalDefault() {
        return MAP_ADDRESS_OUTGOING_CONTACT_PERMIT_NON_LOCAL_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingFromDefault() {
        return MAP_ADDRESS_OUTGOING_FROM_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingPaiDefault() {
        return MAP_ADDRESS_OUTGOING_PAI_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingPcpiDefault() {
        return MAP_ADDRESS_OUTGOING_PCPI_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingPpiDefault() {
        return MAP_ADDRESS_OUTGOING_PPI_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingReferredByDefault() {
        return MAP_ADDRESS_OUTGOING_REFERRED_BY_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingRpiDefault() {
        return MAP_ADDRESS_OUTGOING_RPI_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingTargetDefault() {
        return MAP_ADDRESS_OUTGOING_TARGET_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getMapAddressOutgoingToDefault() {
        return MAP_ADDRESS_OUTGOING_TO_DEFAULT;
    }

    /**
     * Returns the shared empty flag set, obtained once from getEmptyInstance() when the class is
     * initialised.
     */
    public static PbFlagSet<SipuaMediaFlag> getMediaFlagsDefault() {
        return MEDIA_FLAGS_DEFAULT;
    }

    /**
     * Returns 0; for an unset timer, store() passes its intValue() to setValueInt.
     */
    public static Integer getMediaOutgoingOfferExpediteTimerDefault() {
        return MEDIA_OUTGOING_OFFER_EXPEDITE_TIMER_DEFAULT;
    }

    public static Boolean getMediaSdpCharsetAttributeDefault() {
        return MEDIA_SDP_CHARSET_ATTRIBUTE_DEFAULT;
    }

    public static PbFlagSet<SipuaAnonymousFlag> getRfc3261AnonymousFlagsDefault() {
        return RFC3261_ANONYMOUS_FLAGS_DEFAULT;
    }

    public static PbFlagSet<SipuaAuthFlag> getRfc3261AuthFlagsDefault() {
        return RFC3261_AUTH_FLAGS_DEFAULT;
    }

    public static PbFlagSet<SipuaHoldFlag> getRfc3261HoldFlagsDefault() {
        return RFC3261_HOLD_FLAGS_DEFAULT;
    }

    /**
     * Returns 70, the value every unset rfc3261MaxForwards resolves to.
     */
    public static Integer getRfc3261MaxForwardsDefault() {
        return RFC3261_MAX_FORWARDS_DEFAULT;
    }

    /**
     * Returns 3. restore leaves the field unset when the key is missing, so 3 applies after such a
     * restore.
     */
    public static Integer getRfc3261MaxRejectedRequestsDefault() {
        return RFC3261_MAX_REJECTED_REQUESTS_DEFAULT;
    }

    public static Integer getRfc3261MaxRequestPendingResponsesDefault() {
        return RFC3261_MAX_REQUEST_PENDING_RESPONSES_DEFAULT;
    }

    public static PbFlagSet<SipuaUserAgentFlag> getRfc3261UserAgentFlagsDefault() {
        return RFC3261_USER_AGENT_FLAGS_DEFAULT;
    }

    public static Boolean getRfc3261LyncInviteDefault() {
        return RFC3261_LYNC_INVITE_DEFAULT;
    }

    public static Boolean getRfc3261LoopbackPermitUnauthenticatedDefault() {
        return RFC3261_LOOPBACK_PERMIT_UNAUTHENTICATED_DEFAULT;
    }

    /**
     * Returns TRUE, so an unset rfc3262Enabled reads as on.
     */
    public static Boolean getRfc3262EnabledDefault() {
        return RFC3262_ENABLED_DEFAULT;
    }

    public static PbFlagSet<SipuaRfc3262Flag> getRfc3262FlagsDefault() {
        return RFC3262_FLAGS_DEFAULT;
    }

    public static Boolean getRfc3311EnabledDefault() {
        return RFC3311_ENABLED_DEFAULT;
    }

    public static Boolean getRfc3323EnabledDefault() {
        return RFC3323_ENABLED_DEFAULT;
    }

    public static Boolean getRfc3323EtsiTs103389ForceDefault() {
        return RFC3323_ETSI_TS103389_FORCE_DEFAULT;
    }

    public static Boolean getRfc3325EnabledDefault() {
        return RFC3325_ENABLED_DEFAULT;
    }

    /**
     * Returns SipbnAddressPreference.NONE, which is also what unreadable preference text ends up
     * resolving to.
     */
    public static SipbnAddressPreference getRfc3325AddressPreferenceDefault() {
        return RFC3325_ADDRESS_PREFERENCE_DEFAULT;
    }

    public static Boolean getRfc3325DraftRemotePartyIdEnabledDefault() {
        return RFC3325_DRAFT_REMOTE_PARTY_ID_ENABLED_DEFAULT;
    }

    public static Boolean getRfc3326CancelDefault() {
        return RFC3326_CANCEL_DEFAULT;
    }

    public static Boolean getRfc3326CancelCompletedElsewhereDefault() {
        return RFC3326_CANCEL_COMPLETED_ELSEWHERE_DEFAULT;
    }

    public static Boolean getRfc3327EnabledDefault() {
        return RFC3327_ENABLED_DEFAULT;
    }

    public static Boolean getRfc3455EnabledDefault() {
        return RFC3455_ENABLED_DEFAULT;
    }

    public static Boolean getRfc3515EnabledOutgoingDefault() {
        return RFC3515_ENABLED_OUTGOING_DEFAULT;
    }

    public static Boolean getRfc3515EnabledIncomingDefault() {
        return RFC3515_ENABLED_INCOMING_DEFAULT;
    }

    public static Boolean getRfc3515AssumeSupportedDefault() {
        return RFC3515_ASSUME_SUPPORTED_DEFAULT;
    }

    /**
     * Returns the empty SipuaDialogInhibitFlag set for rfc3515. The two tweak inhibit getters
     * return different constant objects, even though all three start empty.
     */
    public static PbFlagSet<SipuaDialogInhibitFlag> getRfc3515InhibitFlagsIncomingDefault() {
        return RFC3515_INHIBIT_FLAGS_INCOMING_DEFAULT;
    }

    public static Integer getRfc3515InhibitTimerIncomingDefault() {
        return RFC3515_INHIBIT_TIMER_INCOMING_DEFAULT;
    }

    public static PbFlagSet<SipuaRfc3515NotifyFlag> getRfc3515NotifyIncomingDefault() {
        return RFC3515_NOTIFY_INCOMING_DEFAULT;
    }

    public static Boolean getRfc3515NotifyTerminateSubscriptionIncomingDefault() {
        return RFC3515_NOTIFY_TERMINATE_SUBSCRIPTION_INCOMING_DEFAULT;
    }

    public static Boolean getRfc3515NoSiptpPoolDefault() {
        return RFC3515_NO_SIPTP_POOL_DEFAULT;
    }

    public static Boolean getRfc3515NoSiprtDefault() {
        return RFC3515_NO_SIPRT_DEFAULT;
    }

    public static Boolean getRfc3608EnabledDefault() {
        return RFC3608_ENABLED_DEFAULT;
    }

    public static Boolean getRfc3891EnabledDefault() {
        return RFC3891_ENABLED_DEFAULT;
    }

    public static Boolean getRfc3891AssumeSupportedDefault() {
        return RFC3891_ASSUME_SUPPORTED_DEFAULT;
    }

    public static Boolean getRfc3891PermitUnauthenticatedDefault() {
        return RFC3891_PERMIT_UNAUTHENTICATED_DEFAULT;
    }

    public static Boolean getRfc3892EnabledDefault() {
        return RFC3892_ENABLED_DEFAULT;
    }

    public static Boolean getRfc3892LyncDefault() {
        return RFC3892_LYNC_DEFAULT;
    }

    public static Boolean getRfc4028EnabledDefault() {
        return RFC4028_ENABLED_DEFAULT;
    }

    public static PbFlagSet<SipuaRfc4028Flags> getRfc4028FlagsDefault() {
        return RFC4028_FLAGS_DEFAULT;
    }

    /**
     * Returns 90, the lowest of the three session expiry fallbacks.
     */
    public static Integer getRfc4028MinSessionExpiresDefault() {
        return RFC4028_MIN_SESSION_EXPIRES_DEFAULT;
    }

    /**
     * Returns 1800, which lies between the 90 minimum and the 7200 maximum fallbacks.
     */
    public static Integer getRfc4028SessionExpiresDefault() {
        return RFC4028_SESSION_EXPIRES_DEFAULT;
    }

    /**
     * Returns 7200, the highest session expiry fallback.
     */
    public static Integer getRfc4028MaxSessionExpiresDefault() {
        return RFC4028_MAX_SESSION_EXPIRES_DEFAULT;
    }

    public static Boolean getRfc4412EnabledDefault() {
        return RFC4412_ENABLED_DEFAULT;
    }

    public static Boolean getRfc4412RequiredOutgoingDefault() {
        return RFC4412_REQUIRED_OUTGOING_DEFAULT;
    }

    public static Boolean getRfc4412RequiredIncomingDefault() {
        return RFC4412_REQUIRED_INCOMING_DEFAULT;
    }

    public static Boolean getRfc4916EnabledDefault() {
        return RFC4916_ENABLED_DEFAULT;
    }

    public static Boolean getRfc4916AssumeSupportedDefault() {
        return RFC4916_ASSUME_SUPPORTED_DEFAULT;
    }

    public static Boolean getRfc4916IgnoreUpdateDefault() {
        return RFC4916_IGNORE_UPDATE_DEFAULT;
    }

    public static Boolean getRfc5806EnabledDefault() {
        return RFC5806_ENABLED_DEFAULT;
    }

    /**
     * Returns SipuaRedirectInfoType.ALL; the rfc7044 getter returns the same value from a separate
     * constant.
     */
    public static SipuaRedirectInfoType getRfc5806RedirectInfoTypeDefault() {
        return RFC5806_REDIRECT_INFO_TYPE_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getRfc5806MapAddressOutgoingDefault() {
        return RFC5806_MAP_ADDRESS_OUTGOING_DEFAULT;
    }

    public static Boolean getRfc6442EnabledDefault() {
        return RFC6442_ENABLED_DEFAULT;
    }

    public static Boolean getRfc7044EnabledDefault() {
        return RFC7044_ENABLED_DEFAULT;
    }

    public static SipuaRedirectInfoType getRfc7044RedirectInfoTypeDefault() {
        return RFC7044_REDIRECT_INFO_TYPE_DEFAULT;
    }

    public static SipuaMapAddressOutgoing getRfc7044MapAddressOutgoingDefault() {
        return RFC7044_MAP_ADDRESS_OUTGOING_DEFAULT;
    }

    public static Boolean getRfc7433EnabledDefault() {
        return RFC7433_ENABLED_DEFAULT;
    }

    /**
     * Returns 0, like every tweak timer fallback.
     */
    public static Integer getTweakInviteGraceTimerDefault() {
        return TWEAK_INVITE_GRACE_TIMER_DEFAULT;
    }

    public static Integer getTweakRegistrationGuardTimerDefault() {
        return TWEAK_REGISTRATION_GUARD_TIMER_DEFAULT;
    }

    /**
     * Returns SipuaRegistrationDialogMode.NEW.
     */
    public static SipuaRegistrationDialogMode getTweakRegistrationDialogModeDefault() {
        return TWEAK_REGISTRATION_DIALOG_MODE_DEFAULT;
    }

    public static Integer getTweakRequestPendingWaitDefault() {
        return TWEAK_REQUEST_PENDING_WAIT_DEFAULT;
    }

    public static Boolean getTweakRequestPendingShortenDefault() {
        return TWEAK_REQUEST_PENDING_SHORTEN_DEFAULT;
    }

    public static Boolean getTweakKeepDialogOnAuthenticationDefault() {
        return TWEAK_KEEP_DIALOG_ON_AUTHENTICATION_DEFAULT;
    }

    public static PbFlagSet<SipuaDialogInhibitFlag> getTweakInviteIncomingInhibitFlagsDefault() {
        return TWEAK_INVITE_INCOMING_INHIBIT_FLAGS_DEFAULT;
    }

    public static Integer getTweakInviteIncomingInhibitTimerDefault() {
        return TWEAK_INVITE_INCOMING_INHIBIT_TIMER_DEFAULT;
    }

    public static PbFlagSet<SipuaDialogInhibitFlag> getTweakSessionUpdateInhibitFlagsDefault() {
        return TWEAK_SESSION_UPDATE_INHIBIT_FLAGS_DEFAULT;
    }

    public static Integer getTweakSessionUpdateInhibitTimerDefault() {
        return TWEAK_SESSION_UPDATE_INHIBIT_TIMER_DEFAULT;
    }

    public static Boolean getTweakLyncCheckInitialOfferDefault() {
        return TWEAK_LYNC_CHECK_INITIAL_OFFER_DEFAULT;
    }

    /**
     * Last of the fallback getters. The optional fields (stack names, charset, user agent, auth
     * policies, mime options, secret key, tenant id) have no getter here because they have no
     * fallback.
     */
    public static Boolean getTweakEndToAccessEdgeMediaSecurityDefault() {
        return TWEAK_END_TO_ACCESS_EDGE_MEDIA_SECURITY_DEFAULT;
    }

    /**
     * Keys of scalar entries. Each constant's string is the key passed to getValue, getValueBool
     * or getValueInt in restore and to the setValue calls in store. Builder.restore deletes every
     * one of these keys from the unknown options before parsing, so a constant without matching
     * restore and store code makes that entry vanish on a round trip. After a key string is
     * renamed, entries under the old key stay in the unknown options and are written back
     * unchanged, while the field reads as unset.
     */
    public enum Values implements PbStoreField {
        /**
         * Read with SipuaDefaults.fromString and written with the profile's toString(), so the two
         * must agree on the text form.
         */
        DEFAULTS("defaults"),
        /**
         * Stack name keys hold CsObjectRecordName text: restore parses it with fromString, and
         * store writes toString().
         */
        BASE_SIPST_STACK_NAME("baseSipstStackName"),
        MAP_ADDRESS_OUTGOING_CONTACT_PERMIT_NON_LOCAL("mapAddressOutgoingContactPermitNonLocal"),
        /**
         * Flag set keys such as this one hold the text produced by PbFlagSet.toString().
         */
        MEDIA_FLAGS("mediaFlags"),
        MEDIA_OUTGOING_OFFER_EXPEDITE_TIMER("mediaOutgoingOfferExpediteTimer"),
        /**
         * mediaSdpCharset holds raw text that is taken and written as it is;
         * mediaSdpCharsetAttribute is a separate boolean key.
         */
        MEDIA_SDP_CHARSET("mediaSdpCharset"),
        MEDIA_SDP_CHARSET_ATTRIBUTE("mediaSdpCharsetAttribute"),
        MEDIA_MNS_STACK_NAME("mediaMnsStackName"),
        RFC3261_ANONYMOUS_FLAGS("rfc3261AnonymousFlags"),
        RFC3261_AUTH_FLAGS("rfc3261AuthFlags"),
        RFC3261_HOLD_FLAGS("rfc3261HoldFlags"),
        RFC3261_MAX_FORWARDS("rfc3261MaxForwards"),
        RFC3261_MAX_REJECTED_REQUESTS("rfc3261MaxRejectedRequests"),
        RFC3261_MAX_REQUEST_PENDING_RESPONSES("rfc3261MaxRequestPendingResponses"),
        RFC3261_USER_AGENT_FLAGS("rfc3261UserAgentFlags"),
        /**
         * rfc3261UserAgent is parsed with SipuaOptionRfc3261UserAgent.fromString, while
         * rfc3261UserAgentFlags just above is a flag set.
         */
        RFC3261_USER_AGENT("rfc3261UserAgent"),
        RFC3261_LYNC_INVITE("rfc3261LyncInvite"),
        RFC3261_LOOPBACK_PERMIT_UNAUTHENTICATED("rfc3261LoopbackPermitUnauthenticated"),
        RFC3262_ENABLED("rfc3262Enabled"),
        RFC3262_FLAGS("rfc3262Flags"),
        RFC3311_ENABLED("rfc3311Enabled"),
        RFC3323_ENABLED("rfc3323Enabled"),
        RFC3323_ETSI_TS103389_FORCE("rfc3323EtsiTs103389Force"),
        RFC3325_ENABLED("rfc3325Enabled"),
        RFC3325_ADDRESS_PREFERENCE("rfc3325AddressPreference"),
        RFC3325_DRAFT_REMOTE_PARTY_ID_ENABLED("rfc3325DraftRemotePartyIdEnabled"),
        RFC3326_CANCEL("rfc3326Cancel"),
        RFC3326_CANCEL_COMPLETED_ELSEWHERE("rfc3326CancelCompletedElsewhere"),
        RFC3327_ENABLED("rfc3327Enabled"),
        RFC3455_ENABLED("rfc3455Enabled"),
        RFC3515_ENABLED_OUTGOING("rfc3515EnabledOutgoing"),
        RFC3515_ENABLED_INCOMING("rfc3515EnabledIncoming"),
        RFC3515_ASSUME_SUPPORTED("rfc3515AssumeSupported"),
        RFC3515_INHIBIT_FLAGS_INCOMING("rfc3515InhibitFlagsIncoming"),
        RFC3515_INHIBIT_TIMER_INCOMING("rfc3515InhibitTimerIncoming"),
        RFC3515_NOTIFY_INCOMING("rfc3515NotifyIncoming"),
        RFC3515_NOTIFY_TERMINATE_SUBSCRIPTION_INCOMING("rfc3515NotifyTerminateSubscriptionIncoming"),
        RFC3515_NO_SIPTP_POOL("rfc3515NoSiptpPool"),
        RFC3515_NO_SIPRT("rfc3515NoSiprt"),
        RFC3608_ENABLED("rfc3608Enabled"),
        RFC3891_ENABLED("rfc3891Enabled"),
        RFC3891_ASSUME_SUPPORTED("rfc3891AssumeSupported"),
        RFC3891_PERMIT_UNAUTHENTICATED("rfc3891PermitUnauthenticated"),
        RFC3892_ENABLED("rfc3892Enabled"),
        RFC3892_LYNC("rfc3892Lync"),
        RFC4028_ENABLED("rfc4028Enabled"),
        RFC4028_FLAGS("rfc4028Flags"),
        /**
         * The three session expiry keys are read with getValueInt. A value that yields no Integer
         * leaves the field unset, and because the key was deleted it is not kept as an unknown
         * option either.
         */
        RFC4028_MIN_SESSION_EXPIRES("rfc4028MinSessionExpires"),
        RFC4028_SESSION_EXPIRES("rfc4028SessionExpires"),
        RFC4028_MAX_SESSION_EXPIRES("rfc4028MaxSessionExpires"),
        RFC4412_ENABLED("rfc4412Enabled"),
        RFC4412_REQUIRED_OUTGOING("rfc4412RequiredOutgoing"),
        RFC4412_REQUIRED_INCOMING("rfc4412RequiredIncoming"),
        RFC4916_ENABLED("rfc4916Enabled"),
        RFC4916_ASSUME_SUPPORTED("rfc4916AssumeSupported"),
        RFC4916_IGNORE_UPDATE("rfc4916IgnoreUpdate"),
        RFC5806_ENABLED("rfc5806Enabled"),
        RFC5806_REDIRECT_INFO_TYPE("rfc5806RedirectInfoType"),
        RFC6442_ENABLED("rfc6442Enabled"),
        RFC7044_ENABLED("rfc7044Enabled"),
        RFC7044_REDIRECT_INFO_TYPE("rfc7044RedirectInfoType"),
        RFC7433_ENABLED("rfc7433Enabled"),
        /**
         * The only key whose writing depends on includePrivateData. With that flag false this
         * entry is left out, however the value was set.
         */
        VND_GOOGLE_PBX_TRUNK_SECRET_KEY("vndGooglePbxTrunkSecretKey"),
        TWEAK_INVITE_GRACE_TIMER("tweakInviteGraceTimer"),
        TWEAK_REGISTRATION_GUARD_TIMER("tweakRegistrationGuardTimer"),
        TWEAK_REGISTRATION_DIALOG_MODE("tweakRegistrationDialogMode"),
        TWEAK_REQUEST_PENDING_WAIT("tweakRequestPendingWait"),
        TWEAK_REQUEST_PENDING_SHORTEN("tweakRequestPendingShorten"),
        TWEAK_KEEP_DIALOG_ON_AUTHENTICATION("tweakKeepDialogOnAuthentication"),
        TWEAK_INVITE_INCOMING_INHIBIT_FLAGS("tweakInviteIncomingInhibitFlags"),
        TWEAK_INVITE_INCOMING_INHIBIT_TIMER("tweakInviteIncomingInhibitTimer"),
        TWEAK_SESSION_UPDATE_INHIBIT_FLAGS("tweakSessionUpdateInhibitFlags"),
        TWEAK_SESSION_UPDATE_INHIBIT_TIMER("tweakSessionUpdateInhibitTimer"),
        TWEAK_LYNC_CHECK_INITIAL_OFFER("tweakLyncCheckInitialOffer"),
        TWEAK_END_TO_ACCESS_EDGE_MEDIA_SECURITY("tweakEndToAccessEdgeMediaSecurity"),
        /**
         * Last scalar key. The semicolon ends the constant list; the field and methods below are
         * shared by every constant.
         */
        TWEAK_TEAMS_TENANT_ID("tweakTeamsTenantId");

        /**
         * Built once per constant during enum initialisation, so getAddress() returns the same
         * object on every call.
         */
        private final PbStoreAddress address;

        /**
         * A null address string is rejected by checkNotNull, then PbStoreAddress.newInstance turns
         * the text into the address used with the store.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Implements PbStoreField, which is the type restore uses when it iterates these constants
         * to delete known keys.
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * Keys read with getStore and written with setStore. restore removes these with delStore,
         * while Values keys go through delValue, so each key must sit in the enum that matches how
         * store() writes it. Moving a key to the other enum changes which delete call removes it.
         */
        MAP_ADDRESS_INCOMING_LOCAL("mapAddressIncomingLocal"),
        MAP_ADDRESS_INCOMING_REMOTE("mapAddressIncomingRemote"),
        MAP_ADDRESS_INCOMING_REMOTE_ASSERTED("mapAddressIncomingRemoteAsserted"),
        MAP_ADDRESS_INCOMING_REMOTE_DESTINATION("mapAddressIncomingRemoteDestination"),
        MAP_ADDRESS_INCOMING_REMOTE_ELIN("mapAddressIncomingRemoteElin"),
        MAP_ADDRESS_INCOMING_REMOTE_REFERRER("mapAddressIncomingRemoteReferrer"),
        MAP_ADDRESS_OUTGOING_CONTACT("mapAddressOutgoingContact"),
        MAP_ADDRESS_OUTGOING_FROM("mapAddressOutgoingFrom"),
        MAP_ADDRESS_OUTGOING_PAI("mapAddressOutgoingPai"),
        MAP_ADDRESS_OUTGOING_PCPI("mapAddressOutgoingPcpi"),
        MAP_ADDRESS_OUTGOING_PPI("mapAddressOutgoingPpi"),
        MAP_ADDRESS_OUTGOING_REFERRED_BY("mapAddressOutgoingReferredBy"),
        MAP_ADDRESS_OUTGOING_RPI("mapAddressOutgoingRpi"),
        MAP_ADDRESS_OUTGOING_TARGET("mapAddressOutgoingTarget"),
        MAP_ADDRESS_OUTGOING_TO("mapAddressOutgoingTo"),
        /**
         * The three auth policy stores are restored through SipdiClientAuthPolicy and
         * SipdiServerAuthPolicy. The client and proxy policies share the client type under two
         * keys.
         */
        RFC3261_CLIENT_AUTH_POLICY("rfc3261ClientAuthPolicy"),
        RFC3261_CLIENT_PROXY_AUTH_POLICY("rfc3261ClientProxyAuthPolicy"),
        RFC3261_SERVER_AUTH_POLICY("rfc3261ServerAuthPolicy"),
        RFC5806_MAP_ADDRESS_OUTGOING("rfc5806MapAddressOutgoing"),
        RFC7044_MAP_ADDRESS_OUTGOING("rfc7044MapAddressOutgoing"),
        /**
         * Nested MimeOptions store. The field is optional, so an absent key means no mime options
         * at all rather than a fallback.
         */
        TWEAK_MIME_OPTIONS("tweakMimeOptions");

        private final PbStoreAddress address;

        /**
         * Same construction as in Values: a null check, then one PbStoreAddress per constant built
         * at enum initialisation.
         */
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * A mutable holder with one field per setting. Each setter replaces one field and returns this
     * for chaining. build() may be called any number of times; each call copies the current field
     * references into a new SipuaOptions, so later setter calls do not affect objects already
     * built. The class has no locking of its own.
     */
    public static final class Builder {

        /**
         * Starts with every field at its declared initial value: defaultables unset, optionals
         * empty, unknownOptions empty.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Fills a builder from an existing options object; a null source is rejected in the
         * private constructor.
         */
        public static Builder copyOf(final SipuaOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            // A null store is rejected before the builder or any copy exists.
            PbArguments.checkNotNull(store, "store");

            // A fresh builder, so every key absent from the store leaves its field unset. A store
            // restored and then written with store(false, …) therefore does not gain keys for
            // settings it never had.
            final Builder builder = newInstance();

            // The unknown options start as a builder over all of the store's entries; the two
            // loops below strip the known keys from it.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Removes every scalar key listed in Values, whether or not it is present and whether
            // or not it will parse.
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Removes every nested store key listed in Stores. After both loops the builder holds
            // only keys this class does not know.
            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Every read below goes to the store argument, not to unknownOptionsBuilder, so the
            // deletions above hide nothing from parsing. An empty result from fromString leaves
            // defaults unset. Since the key has already been removed, such a value is then neither
            // applied nor written back.
            final PbOptional<SipuaDefaults> defaults = SipuaDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if ( defaults.isPresent() ) {
                builder.setDefaults(defaults.get());
            }

            // Optional field: set only when parsing yields a value. Unlike the defaultable fields,
            // store() later writes it whenever it is present, regardless of includeDefaults.
            final PbOptional<CsObjectRecordName> baseSipstStackName = CsObjectRecordName.fromString(store.getValue(Values.BASE_SIPST_STACK_NAME.getAddress()));
            if ( baseSipstStackName.isPresent() ) {
                builder.setBaseSipstStackName(baseSipstStackName.get());
            }

            // A present nested store is passed whole to SipuaMapAddressIncoming.restore, and the
            // result goes through the single-value setter, which wraps it with PbDefaultable.of.
            // Even an empty nested store therefore marks the field as set, and store(false, …)
            // will write it back.
            final PbOptional<PbStore> mapAddressIncomingLocalStore = store.getStore(Stores.MAP_ADDRESS_INCOMING_LOCAL.getAddress());
            if ( mapAddressIncomingLocalStore.isPresent() ) {
                builder.setMapAddressIncomingLocal(SipuaMapAddressIncoming.restore(mapAddressIncomingLocalStore.get()));
            }

            // Same pattern for the remote map. Each map key is independent, so a store holding
            // only mapAddressIncomingRemote sets just this field.
            final PbOptional<PbStore> mapAddressIncomingRemoteStore = store.getStore(Stores.MAP_ADDRESS_INCOMING_REMOTE.getAddress());
            if ( mapAddressIncomingRemoteStore.isPresent() ) {
                builder.setMapAddressIncomingRemote(SipuaMapAddressIncoming.restore(mapAddressIncomingRemoteStore.get()));
            }

            final PbOptional<PbStore> mapAddressIncomingRemoteAssertedStore = store.getStore(Stores.MAP_ADDRESS_INCOMING_REMOTE_ASSERTED.getAddress());
            if ( mapAddressIncomingRemoteAssertedStore.isPresent() ) {
                builder.setMapAddressIncomingRemoteAsserted(SipuaMapAddressIncoming.restore(mapAddressIncomingRemoteAssertedStore.get()));
            }

            final PbOptional<PbStore> mapAddressIncomingRemoteDestinationStore = store.getStore(Stores.MAP_ADDRESS_INCOMING_REMOTE_DESTINATION.getAddress());
            if ( mapAddressIncomingRemoteDestinationStore.isPresent() ) {
                builder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncoming.restore(mapAddressIncomingRemoteDestinationStore.get()));
            }

            final PbOptional<PbStore> mapAddressIncomingRemoteElinStore = store.getStore(Stores.MAP_ADDRESS_INCOMING_REMOTE_ELIN.getAddress());
            if ( mapAddressIncomingRemoteElinStore.isPresent() ) {
                builder.setMapAddressIncomingRemoteElin(SipuaMapAddressIncoming.restore(mapAddressIncomingRemoteElinStore.get()));
            }

            // The referrer map is the last of the six incoming maps; all six are restored through
            // SipuaMapAddressIncoming.restore.
            final PbOptional<PbStore> mapAddressIncomingRemoteReferrerStore = store.getStore(Stores.MAP_ADDRESS_INCOMING_REMOTE_REFERRER.getAddress());
            if ( mapAddressIncomingRemoteReferrerStore.isPresent() ) {
                builder.setMapAddressIncomingRemoteReferrer(SipuaMapAddressIncoming.restore(mapAddressIncomingRemoteReferrerStore.get()));
            }

            // Outgoing maps use SipuaMapAddressOutgoing.restore. Nine of them follow in a row,
            // with one boolean value between the contact and from maps.
            final PbOptional<PbStore> mapAddressOutgoingContactStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_CONTACT.getAddress());
            if ( mapAddressOutgoingContactStore.isPresent() ) {
                builder.setMapAddressOutgoingContact(SipuaMapAddressOutgoing.restore(mapAddressOutgoingContactStore.get()));
            }

            // A scalar between the map stores. getValueBool yields an optional Boolean, and only a
            // present value reaches the setter, which marks the field as set.
            final PbOptional<Boolean> mapAddressOutgoingContactPermitNonLocal = store.getValueBool(Values.MAP_ADDRESS_OUTGOING_CONTACT_PERMIT_NON_LOCAL.getAddress());
            if ( mapAddressOutgoingContactPermitNonLocal.isPresent() ) {
                builder.setMapAddressOutgoingContactPermitNonLocal(mapAddressOutgoingContactPermitNonLocal.get());
            }

            final PbOptional<PbStore> mapAddressOutgoingFromStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_FROM.getAddress());
            if ( mapAddressOutgoingFromStore.isPresent() ) {
                builder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoing.restore(mapAddressOutgoingFromStore.get()));
            }

            final PbOptional<PbStore> mapAddressOutgoingPaiStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_PAI.getAddress());
            if ( mapAddressOutgoingPaiStore.isPresent() ) {
                builder.setMapAddressOutgoingPai(SipuaMapAddressOutgoing.restore(mapAddressOutgoingPaiStore.get()));
            }

            final PbOptional<PbStore> mapAddressOutgoingPcpiStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_PCPI.getAddress());
            if ( mapAddressOutgoingPcpiStore.isPresent() ) {
                builder.setMapAddressOutgoingPcpi(SipuaMapAddressOutgoing.restore(mapAddressOutgoingPcpiStore.get()));
            }

            final PbOptional<PbStore> mapAddressOutgoingPpiStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_PPI.getAddress());
            if ( mapAddressOutgoingPpiStore.isPresent() ) {
                builder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoing.restore(mapAddressOutgoingPpiStore.get()));
            }

            final PbOptional<PbStore> mapAddressOutgoingReferredByStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_REFERRED_BY.getAddress());
            if ( mapAddressOutgoingReferredByStore.isPresent() ) {
                builder.setMapAddressOutgoingReferredBy(SipuaMapAddressOutgoing.restore(mapAddressOutgoingReferredByStore.get()));
            }

            final PbOptional<PbStore> mapAddressOutgoingRpiStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_RPI.getAddress());
            if ( mapAddressOutgoingRpiStore.isPresent() ) {
                builder.setMapAddressOutgoingRpi(SipuaMapAddressOutgoing.restore(mapAddressOutgoingRpiStore.get()));
            }

            final PbOptional<PbStore> mapAddressOutgoingTargetStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_TARGET.getAddress());
            if ( mapAddressOutgoingTargetStore.isPresent() ) {
                builder.setMapAddressOutgoingTarget(SipuaMapAddressOutgoing.restore(mapAddressOutgoingTargetStore.get()));
            }

            final PbOptional<PbStore> mapAddressOutgoingToStore = store.getStore(Stores.MAP_ADDRESS_OUTGOING_TO.getAddress());
            if ( mapAddressOutgoingToStore.isPresent() ) {
                builder.setMapAddressOutgoingTo(SipuaMapAddressOutgoing.restore(mapAddressOutgoingToStore.get()));
            }

            // parseOptional takes the optional text, the enum's values() and its class. An empty
            // result, whether from a missing key or from text it rejects, leaves mediaFlags unset.
            final PbOptional<PbFlagSet<SipuaMediaFlag>> mediaFlags = PbFlagSet.parseOptional(store.getValue(Values.MEDIA_FLAGS.getAddress()), SipuaMediaFlag.values(), SipuaMediaFlag.class);
            if ( mediaFlags.isPresent() ) {
                builder.setMediaFlags(mediaFlags.get());
            }

            // getValueInt yields an optional Integer. A present value is set even when it equals
            // the 0 fallback, so a stored 0 is written back by store(false, …).
            final PbOptional<Integer> mediaOutgoingOfferExpediteTimer = store.getValueInt(Values.MEDIA_OUTGOING_OFFER_EXPEDITE_TIMER.getAddress());
            if ( mediaOutgoingOfferExpediteTimer.isPresent() ) {
                builder.setMediaOutgoingOfferExpediteTimer(mediaOutgoingOfferExpediteTimer.get());
            }

            // The charset is taken as raw text with no parsing, so any string present under
            // mediaSdpCharset is kept.
            final PbOptional<String> mediaSdpCharset = store.getValue(Values.MEDIA_SDP_CHARSET.getAddress());
            if ( mediaSdpCharset.isPresent() ) {
                builder.setMediaSdpCharset(mediaSdpCharset.get());
            }

            final PbOptional<Boolean> mediaSdpCharsetAttribute = store.getValueBool(Values.MEDIA_SDP_CHARSET_ATTRIBUTE.getAddress());
            if ( mediaSdpCharsetAttribute.isPresent() ) {
                builder.setMediaSdpCharsetAttribute(mediaSdpCharsetAttribute.get());
            }

            // Second stack name, parsed the same way as baseSipstStackName.
            final PbOptional<CsObjectRecordName> mediaMnsStackName = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_MNS_STACK_NAME.getAddress()));
            if ( mediaMnsStackName.isPresent() ) {
                builder.setMediaMnsStackName(mediaMnsStackName.get());
            }

            // Anonymous flags are parsed against SipuaAnonymousFlag; the auth and hold sets below
            // use their own enums.
            final PbOptional<PbFlagSet<SipuaAnonymousFlag>> rfc3261AnonymousFlags = PbFlagSet.parseOptional(store.getValue(Values.RFC3261_ANONYMOUS_FLAGS.getAddress()), SipuaAnonymousFlag.values(), SipuaAnonymousFlag.class);
            if ( rfc3261AnonymousFlags.isPresent() ) {
                builder.setRfc3261AnonymousFlags(rfc3261AnonymousFlags.get());
            }

            final PbOptional<PbFlagSet<SipuaAuthFlag>> rfc3261AuthFlags = PbFlagSet.parseOptional(store.getValue(Values.RFC3261_AUTH_FLAGS.getAddress()), SipuaAuthFlag.values(), SipuaAuthFlag.class);
            if ( rfc3261AuthFlags.isPresent() ) {
                builder.setRfc3261AuthFlags(rfc3261AuthFlags.get());
            }

            final PbOptional<PbFlagSet<SipuaHoldFlag>> rfc3261HoldFlags = PbFlagSet.parseOptional(store.getValue(Values.RFC3261_HOLD_FLAGS.getAddress()), SipuaHoldFlag.values(), SipuaHoldFlag.class);
            if ( rfc3261HoldFlags.isPresent() ) {
                builder.setRfc3261HoldFlags(rfc3261HoldFlags.get());
            }

            // Nested client auth policy. Only a present store is restored; otherwise the optional
            // field stays empty, because it has no fallback.
            final PbOptional<PbStore> rfc3261ClientAuthPolicyStore = store.getStore(Stores.RFC3261_CLIENT_AUTH_POLICY.getAddress());
            if ( rfc3261ClientAuthPolicyStore.isPresent() ) {
                builder.setRfc3261ClientAuthPolicy(SipdiClientAuthPolicy.restore(rfc3261ClientAuthPolicyStore.get()));
            }

            // The proxy policy uses the same SipdiClientAuthPolicy type as the one above, but
            // under its own key.
            final PbOptional<PbStore> rfc3261ClientProxyAuthPolicyStore = store.getStore(Stores.RFC3261_CLIENT_PROXY_AUTH_POLICY.getAddress());
            if ( rfc3261ClientProxyAuthPolicyStore.isPresent() ) {
                builder.setRfc3261ClientProxyAuthPolicy(SipdiClientAuthPolicy.restore(rfc3261ClientProxyAuthPolicyStore.get()));
            }

            // The server policy is restored through SipdiServerAuthPolicy.
            final PbOptional<PbStore> rfc3261ServerAuthPolicyStore = store.getStore(Stores.RFC3261_SERVER_AUTH_POLICY.getAddress());
            if ( rfc3261ServerAuthPolicyStore.isPresent() ) {
                builder.setRfc3261ServerAuthPolicy(SipdiServerAuthPolicy.restore(rfc3261ServerAuthPolicyStore.get()));
            }

            // Example: a store with rfc3261MaxForwards = 20 sets the field to 20. Without the key
            // the field stays unset and resolves to 70.
            final PbOptional<Integer> rfc3261MaxForwards = store.getValueInt(Values.RFC3261_MAX_FORWARDS.getAddress());
            if ( rfc3261MaxForwards.isPresent() ) {
                builder.setRfc3261MaxForwards(rfc3261MaxForwards.get());
            }

            final PbOptional<Integer> rfc3261MaxRejectedRequests = store.getValueInt(Values.RFC3261_MAX_REJECTED_REQUESTS.getAddress());
            if ( rfc3261MaxRejectedRequests.isPresent() ) {
                builder.setRfc3261MaxRejectedRequests(rfc3261MaxRejectedRequests.get());
            }

            final PbOptional<Integer> rfc3261MaxRequestPendingResponses = store.getValueInt(Values.RFC3261_MAX_REQUEST_PENDING_RESPONSES.getAddress());
            if ( rfc3261MaxRequestPendingResponses.isPresent() ) {
                builder.setRfc3261MaxRequestPendingResponses(rfc3261MaxRequestPendingResponses.get());
            }

            final PbOptional<PbFlagSet<SipuaUserAgentFlag>> rfc3261UserAgentFlags = PbFlagSet.parseOptional(store.getValue(Values.RFC3261_USER_AGENT_FLAGS.getAddress()), SipuaUserAgentFlag.values(), SipuaUserAgentFlag.class);
            if ( rfc3261UserAgentFlags.isPresent() ) {
                builder.setRfc3261UserAgentFlags(rfc3261UserAgentFlags.get());
            }

            // User agent text goes through SipuaOptionRfc3261UserAgent.fromString; an empty result
            // leaves the optional empty.
            final PbOptional<SipuaOptionRfc3261UserAgent> rfc3261UserAgent = SipuaOptionRfc3261UserAgent.fromString(store.getValue(Values.RFC3261_USER_AGENT.getAddress()));
            if ( rfc3261UserAgent.isPresent() ) {
                builder.setRfc3261UserAgent(rfc3261UserAgent.get());
            }

            final PbOptional<Boolean> rfc3261LyncInvite = store.getValueBool(Values.RFC3261_LYNC_INVITE.getAddress());
            if ( rfc3261LyncInvite.isPresent() ) {
                builder.setRfc3261LyncInvite(rfc3261LyncInvite.get());
            }

            final PbOptional<Boolean> rfc3261LoopbackPermitUnauthenticated = store.getValueBool(Values.RFC3261_LOOPBACK_PERMIT_UNAUTHENTICATED.getAddress());
            if ( rfc3261LoopbackPermitUnauthenticated.isPresent() ) {
                builder.setRfc3261LoopbackPermitUnauthenticated(rfc3261LoopbackPermitUnauthenticated.get());
            }

            // A switch whose fallback is TRUE. Only an explicit false in the store turns it off,
            // and store(false, …) then writes that false back because the field is set.
            final PbOptional<Boolean> rfc3262Enabled = store.getValueBool(Values.RFC3262_ENABLED.getAddress());
            if ( rfc3262Enabled.isPresent() ) {
                builder.setRfc3262Enabled(rfc3262Enabled.get());
            }

            final PbOptional<PbFlagSet<SipuaRfc3262Flag>> rfc3262Flags = PbFlagSet.parseOptional(store.getValue(Values.RFC3262_FLAGS.getAddress()), SipuaRfc3262Flag.values(), SipuaRfc3262Flag.class);
            if ( rfc3262Flags.isPresent() ) {
                builder.setRfc3262Flags(rfc3262Flags.get());
            }

            final PbOptional<Boolean> rfc3311Enabled = store.getValueBool(Values.RFC3311_ENABLED.getAddress());
            if ( rfc3311Enabled.isPresent() ) {
                builder.setRfc3311Enabled(rfc3311Enabled.get());
            }

            final PbOptional<Boolean> rfc3323Enabled = store.getValueBool(Values.RFC3323_ENABLED.getAddress());
            if ( rfc3323Enabled.isPresent() ) {
                builder.setRfc3323Enabled(rfc3323Enabled.get());
            }

            final PbOptional<Boolean> rfc3323EtsiTs103389Force = store.getValueBool(Values.RFC3323_ETSI_TS103389_FORCE.getAddress());
            if ( rfc3323EtsiTs103389Force.isPresent() ) {
                builder.setRfc3323EtsiTs103389Force(rfc3323EtsiTs103389Force.get());
            }

            final PbOptional<Boolean> rfc3325Enabled = store.getValueBool(Values.RFC3325_ENABLED.getAddress());
            if ( rfc3325Enabled.isPresent() ) {
                builder.setRfc3325Enabled(rfc3325Enabled.get());
            }

            // Enum-like value parsed with SipbnAddressPreference.fromString. Unreadable text
            // leaves the field unset, so NONE stays in effect.
            final PbOptional<SipbnAddressPreference> rfc3325AddressPreference = SipbnAddressPreference.fromString(store.getValue(Values.RFC3325_ADDRESS_PREFERENCE.getAddress()));
            if ( rfc3325AddressPreference.isPresent() ) {
                builder.setRfc3325AddressPreference(rfc3325AddressPreference.get());
            }

            final PbOptional<Boolean> rfc3325DraftRemotePartyIdEnabled = store.getValueBool(Values.RFC3325_DRAFT_REMOTE_PARTY_ID_ENABLED.getAddress());
            if ( rfc3325DraftRemotePartyIdEnabled.isPresent() ) {
                builder.setRfc3325DraftRemotePartyIdEnabled(rfc3325DraftRemotePartyIdEnabled.get());
            }

            final PbOptional<Boolean> rfc3326Cancel = store.getValueBool(Values.RFC3326_CANCEL.getAddress());
            if ( rfc3326Cancel.isPresent() ) {
                builder.setRfc3326Cancel(rfc3326Cancel.get());
            }

            final PbOptional<Boolean> rfc3326CancelCompletedElsewhere = store.getValueBool(Values.RFC3326_CANCEL_COMPLETED_ELSEWHERE.getAddress());
            if ( rfc3326CancelCompletedElsewhere.isPresent() ) {
                builder.setRfc3326CancelCompletedElsewhere(rfc3326CancelCompletedElsewhere.get());
            }

            final PbOptional<Boolean> rfc3327Enabled = store.getValueBool(Values.RFC3327_ENABLED.getAddress());
            if ( rfc3327Enabled.isPresent() ) {
                builder.setRfc3327Enabled(rfc3327Enabled.get());
            }

            final PbOptional<Boolean> rfc3455Enabled = store.getValueBool(Values.RFC3455_ENABLED.getAddress());
            if ( rfc3455Enabled.isPresent() ) {
                builder.setRfc3455Enabled(rfc3455Enabled.get());
            }

            final PbOptional<Boolean> rfc3515EnabledOutgoing = store.getValueBool(Values.RFC3515_ENABLED_OUTGOING.getAddress());
            if ( rfc3515EnabledOutgoing.isPresent() ) {
                builder.setRfc3515EnabledOutgoing(rfc3515EnabledOutgoing.get());
            }

            final PbOptional<Boolean> rfc3515EnabledIncoming = store.getValueBool(Values.RFC3515_ENABLED_INCOMING.getAddress());
            if ( rfc3515EnabledIncoming.isPresent() ) {
                builder.setRfc3515EnabledIncoming(rfc3515EnabledIncoming.get());
            }

            final PbOptional<Boolean> rfc3515AssumeSupported = store.getValueBool(Values.RFC3515_ASSUME_SUPPORTED.getAddress());
            if ( rfc3515AssumeSupported.isPresent() ) {
                builder.setRfc3515AssumeSupported(rfc3515AssumeSupported.get());
            }

            // The incoming inhibit flags for rfc3515 use SipuaDialogInhibitFlag, the same enum as
            // the two tweak inhibit sets read further down.
            final PbOptional<PbFlagSet<SipuaDialogInhibitFlag>> rfc3515InhibitFlagsIncoming = PbFlagSet.parseOptional(store.getValue(Values.RFC3515_INHIBIT_FLAGS_INCOMING.getAddress()), SipuaDialogInhibitFlag.values(), SipuaDialogInhibitFlag.class);
            if ( rfc3515InhibitFlagsIncoming.isPresent() ) {
                builder.setRfc3515InhibitFlagsIncoming(rfc3515InhibitFlagsIncoming.get());
            }

            final PbOptional<Integer> rfc3515InhibitTimerIncoming = store.getValueInt(Values.RFC3515_INHIBIT_TIMER_INCOMING.getAddress());
            if ( rfc3515InhibitTimerIncoming.isPresent() ) {
                builder.setRfc3515InhibitTimerIncoming(rfc3515InhibitTimerIncoming.get());
            }

            // rfc3515NotifyIncoming is a flag set, parsed against SipuaRfc3515NotifyFlag.
            final PbOptional<PbFlagSet<SipuaRfc3515NotifyFlag>> rfc3515NotifyIncoming = PbFlagSet.parseOptional(store.getValue(Values.RFC3515_NOTIFY_INCOMING.getAddress()), SipuaRfc3515NotifyFlag.values(), SipuaRfc3515NotifyFlag.class);
            if ( rfc3515NotifyIncoming.isPresent() ) {
                builder.setRfc3515NotifyIncoming(rfc3515NotifyIncoming.get());
            }

            final PbOptional<Boolean> rfc3515NotifyTerminateSubscriptionIncoming = store.getValueBool(Values.RFC3515_NOTIFY_TERMINATE_SUBSCRIPTION_INCOMING.getAddress());
            if ( rfc3515NotifyTerminateSubscriptionIncoming.isPresent() ) {
                builder.setRfc3515NotifyTerminateSubscriptionIncoming(rfc3515NotifyTerminateSubscriptionIncoming.get());
            }

            final PbOptional<Boolean> rfc3515NoSiptpPool = store.getValueBool(Values.RFC3515_NO_SIPTP_POOL.getAddress());
            if ( rfc3515NoSiptpPool.isPresent() ) {
                builder.setRfc3515NoSiptpPool(rfc3515NoSiptpPool.get());
            }

            final PbOptional<Boolean> rfc3515NoSiprt = store.getValueBool(Values.RFC3515_NO_SIPRT.getAddress());
            if ( rfc3515NoSiprt.isPresent() ) {
                builder.setRfc3515NoSiprt(rfc3515NoSiprt.get());
            }

            final PbOptional<Boolean> rfc3608Enabled = store.getValueBool(Values.RFC3608_ENABLED.getAddress());
            if ( rfc3608Enabled.isPresent() ) {
                builder.setRfc3608Enabled(rfc3608Enabled.get());
            }

            final PbOptional<Boolean> rfc3891Enabled = store.getValueBool(Values.RFC3891_ENABLED.getAddress());
            if ( rfc3891Enabled.isPresent() ) {
                builder.setRfc3891Enabled(rfc3891Enabled.get());
            }

            final PbOptional<Boolean> rfc3891AssumeSupported = store.getValueBool(Values.RFC3891_ASSUME_SUPPORTED.getAddress());
            if ( rfc3891AssumeSupported.isPresent() ) {
                builder.setRfc3891AssumeSupported(rfc3891AssumeSupported.get());
            }

            final PbOptional<Boolean> rfc3891PermitUnauthenticated = store.getValueBool(Values.RFC3891_PERMIT_UNAUTHENTICATED.getAddress());
            if ( rfc3891PermitUnauthenticated.isPresent() ) {
                builder.setRfc3891PermitUnauthenticated(rfc3891PermitUnauthenticated.get());
            }

            final PbOptional<Boolean> rfc3892Enabled = store.getValueBool(Values.RFC3892_ENABLED.getAddress());
            if ( rfc3892Enabled.isPresent() ) {
                builder.setRfc3892Enabled(rfc3892Enabled.get());
            }

            final PbOptional<Boolean> rfc3892Lync = store.getValueBool(Values.RFC3892_LYNC.getAddress());
            if ( rfc3892Lync.isPresent() ) {
                builder.setRfc3892Lync(rfc3892Lync.get());
            }

            final PbOptional<Boolean> rfc4028Enabled = store.getValueBool(Values.RFC4028_ENABLED.getAddress());
            if ( rfc4028Enabled.isPresent() ) {
                builder.setRfc4028Enabled(rfc4028Enabled.get());
            }

            // Session timer flags are parsed against SipuaRfc4028Flags.
            final PbOptional<PbFlagSet<SipuaRfc4028Flags>> rfc4028Flags = PbFlagSet.parseOptional(store.getValue(Values.RFC4028_FLAGS.getAddress()), SipuaRfc4028Flags.values(), SipuaRfc4028Flags.class);
            if ( rfc4028Flags.isPresent() ) {
                builder.setRfc4028Flags(rfc4028Flags.get());
            }

            // The three session expiry values are read one by one and set without comparing them.
            // A store may set only the maximum, which leaves the minimum and the session value at
            // 90 and 1800.
            final PbOptional<Integer> rfc4028MinSessionExpires = store.getValueInt(Values.RFC4028_MIN_SESSION_EXPIRES.getAddress());
            if ( rfc4028MinSessionExpires.isPresent() ) {
                builder.setRfc4028MinSessionExpires(rfc4028MinSessionExpires.get());
            }

            final PbOptional<Integer> rfc4028SessionExpires = store.getValueInt(Values.RFC4028_SESSION_EXPIRES.getAddress());
            if ( rfc4028SessionExpires.isPresent() ) {
                builder.setRfc4028SessionExpires(rfc4028SessionExpires.get());
            }

            final PbOptional<Integer> rfc4028MaxSessionExpires = store.getValueInt(Values.RFC4028_MAX_SESSION_EXPIRES.getAddress());
            if ( rfc4028MaxSessionExpires.isPresent() ) {
                builder.setRfc4028MaxSessionExpires(rfc4028MaxSessionExpires.get());
            }

            final PbOptional<Boolean> rfc4412Enabled = store.getValueBool(Values.RFC4412_ENABLED.getAddress());
            if ( rfc4412Enabled.isPresent() ) {
                builder.setRfc4412Enabled(rfc4412Enabled.get());
            }

            final PbOptional<Boolean> rfc4412RequiredOutgoing = store.getValueBool(Values.RFC4412_REQUIRED_OUTGOING.getAddress());
            if ( rfc4412RequiredOutgoing.isPresent() ) {
                builder.setRfc4412RequiredOutgoing(rfc4412RequiredOutgoing.get());
            }

            final PbOptional<Boolean> rfc4412RequiredIncoming = store.getValueBool(Values.RFC4412_REQUIRED_INCOMING.getAddress());
            if ( rfc4412RequiredIncoming.isPresent() ) {
                builder.setRfc4412RequiredIncoming(rfc4412RequiredIncoming.get());
            }

            final PbOptional<Boolean> rfc4916Enabled = store.getValueBool(Values.RFC4916_ENABLED.getAddress());
            if ( rfc4916Enabled.isPresent() ) {
                builder.setRfc4916Enabled(rfc4916Enabled.get());
            }

            final PbOptional<Boolean> rfc4916AssumeSupported = store.getValueBool(Values.RFC4916_ASSUME_SUPPORTED.getAddress());
            if ( rfc4916AssumeSupported.isPresent() ) {
                builder.setRfc4916AssumeSupported(rfc4916AssumeSupported.get());
            }

            final PbOptional<Boolean> rfc4916IgnoreUpdate = store.getValueBool(Values.RFC4916_IGNORE_UPDATE.getAddress());
            if ( rfc4916IgnoreUpdate.isPresent() ) {
                builder.setRfc4916IgnoreUpdate(rfc4916IgnoreUpdate.get());
            }

            final PbOptional<Boolean> rfc5806Enabled = store.getValueBool(Values.RFC5806_ENABLED.getAddress());
            if ( rfc5806Enabled.isPresent() ) {
                builder.setRfc5806Enabled(rfc5806Enabled.get());
            }

            // Redirect info type parsed with SipuaRedirectInfoType.fromString; the rfc7044 block
            // below parses its own key the same way.
            final PbOptional<SipuaRedirectInfoType> rfc5806RedirectInfoType = SipuaRedirectInfoType.fromString(store.getValue(Values.RFC5806_REDIRECT_INFO_TYPE.getAddress()));
            if ( rfc5806RedirectInfoType.isPresent() ) {
                builder.setRfc5806RedirectInfoType(rfc5806RedirectInfoType.get());
            }

            // The rfc5806 outgoing map comes from the Stores key rfc5806MapAddressOutgoing and is
            // restored like the other outgoing maps.
            final PbOptional<PbStore> rfc5806MapAddressOutgoingStore = store.getStore(Stores.RFC5806_MAP_ADDRESS_OUTGOING.getAddress());
            if ( rfc5806MapAddressOutgoingStore.isPresent() ) {
                builder.setRfc5806MapAddressOutgoing(SipuaMapAddressOutgoing.restore(rfc5806MapAddressOutgoingStore.get()));
            }

            final PbOptional<Boolean> rfc6442Enabled = store.getValueBool(Values.RFC6442_ENABLED.getAddress());
            if ( rfc6442Enabled.isPresent() ) {
                builder.setRfc6442Enabled(rfc6442Enabled.get());
            }

            final PbOptional<Boolean> rfc7044Enabled = store.getValueBool(Values.RFC7044_ENABLED.getAddress());
            if ( rfc7044Enabled.isPresent() ) {
                builder.setRfc7044Enabled(rfc7044Enabled.get());
            }

            final PbOptional<SipuaRedirectInfoType> rfc7044RedirectInfoType = SipuaRedirectInfoType.fromString(store.getValue(Values.RFC7044_REDIRECT_INFO_TYPE.getAddress()));
            if ( rfc7044RedirectInfoType.isPresent() ) {
                builder.setRfc7044RedirectInfoType(rfc7044RedirectInfoType.get());
            }

            // rfc7044 map, restored the same way under its own key.
            final PbOptional<PbStore> rfc7044MapAddressOutgoingStore = store.getStore(Stores.RFC7044_MAP_ADDRESS_OUTGOING.getAddress());
            if ( rfc7044MapAddressOutgoingStore.isPresent() ) {
                builder.setRfc7044MapAddressOutgoing(SipuaMapAddressOutgoing.restore(rfc7044MapAddressOutgoingStore.get()));
            }

            final PbOptional<Boolean> rfc7433Enabled = store.getValueBool(Values.RFC7433_ENABLED.getAddress());
            if ( rfc7433Enabled.isPresent() ) {
                builder.setRfc7433Enabled(rfc7433Enabled.get());
            }

            // Read as a raw string whenever present, independent of any private-data flag. A store
            // produced with includePrivateData false has no such key, so restoring it leaves this
            // optional empty. The restored object then no longer equals the one it was written
            // from.
            final PbOptional<String> vndGooglePbxTrunkSecretKey = store.getValue(Values.VND_GOOGLE_PBX_TRUNK_SECRET_KEY.getAddress());
            if ( vndGooglePbxTrunkSecretKey.isPresent() ) {
                builder.setVndGooglePbxTrunkSecretKey(vndGooglePbxTrunkSecretKey.get());
            }

            final PbOptional<Integer> tweakInviteGraceTimer = store.getValueInt(Values.TWEAK_INVITE_GRACE_TIMER.getAddress());
            if ( tweakInviteGraceTimer.isPresent() ) {
                builder.setTweakInviteGraceTimer(tweakInviteGraceTimer.get());
            }

            final PbOptional<Integer> tweakRegistrationGuardTimer = store.getValueInt(Values.TWEAK_REGISTRATION_GUARD_TIMER.getAddress());
            if ( tweakRegistrationGuardTimer.isPresent() ) {
                builder.setTweakRegistrationGuardTimer(tweakRegistrationGuardTimer.get());
            }

            // Parsed with SipuaRegistrationDialogMode.fromString; unreadable text keeps NEW as the
            // effective mode.
            final PbOptional<SipuaRegistrationDialogMode> tweakRegistrationDialogMode = SipuaRegistrationDialogMode.fromString(store.getValue(Values.TWEAK_REGISTRATION_DIALOG_MODE.getAddress()));
            if ( tweakRegistrationDialogMode.isPresent() ) {
                builder.setTweakRegistrationDialogMode(tweakRegistrationDialogMode.get());
            }

            // Nested MimeOptions restored through MimeOptions.restore; it is the only nested store
            // in the tweak group.
            final PbOptional<PbStore> tweakMimeOptionsStore = store.getStore(Stores.TWEAK_MIME_OPTIONS.getAddress());
            if ( tweakMimeOptionsStore.isPresent() ) {
                builder.setTweakMimeOptions(MimeOptions.restore(tweakMimeOptionsStore.get()));
            }

            final PbOptional<Integer> tweakRequestPendingWait = store.getValueInt(Values.TWEAK_REQUEST_PENDING_WAIT.getAddress());
            if ( tweakRequestPendingWait.isPresent() ) {
                builder.setTweakRequestPendingWait(tweakRequestPendingWait.get());
            }

            final PbOptional<Boolean> tweakRequestPendingShorten = store.getValueBool(Values.TWEAK_REQUEST_PENDING_SHORTEN.getAddress());
            if ( tweakRequestPendingShorten.isPresent() ) {
                builder.setTweakRequestPendingShorten(tweakRequestPendingShorten.get());
            }

            final PbOptional<Boolean> tweakKeepDialogOnAuthentication = store.getValueBool(Values.TWEAK_KEEP_DIALOG_ON_AUTHENTICATION.getAddress());
            if ( tweakKeepDialogOnAuthentication.isPresent() ) {
                builder.setTweakKeepDialogOnAuthentication(tweakKeepDialogOnAuthentication.get());
            }

            // The invite-incoming and session-update inhibit flag sets are parsed the same way,
            // each paired with its own timer key.
            final PbOptional<PbFlagSet<SipuaDialogInhibitFlag>> tweakInviteIncomingInhibitFlags = PbFlagSet.parseOptional(store.getValue(Values.TWEAK_INVITE_INCOMING_INHIBIT_FLAGS.getAddress()), SipuaDialogInhibitFlag.values(), SipuaDialogInhibitFlag.class);
            if ( tweakInviteIncomingInhibitFlags.isPresent() ) {
                builder.setTweakInviteIncomingInhibitFlags(tweakInviteIncomingInhibitFlags.get());
            }

            final PbOptional<Integer> tweakInviteIncomingInhibitTimer = store.getValueInt(Values.TWEAK_INVITE_INCOMING_INHIBIT_TIMER.getAddress());
            if ( tweakInviteIncomingInhibitTimer.isPresent() ) {
                builder.setTweakInviteIncomingInhibitTimer(tweakInviteIncomingInhibitTimer.get());
            }

            final PbOptional<PbFlagSet<SipuaDialogInhibitFlag>> tweakSessionUpdateInhibitFlags = PbFlagSet.parseOptional(store.getValue(Values.TWEAK_SESSION_UPDATE_INHIBIT_FLAGS.getAddress()), SipuaDialogInhibitFlag.values(), SipuaDialogInhibitFlag.class);
            if ( tweakSessionUpdateInhibitFlags.isPresent() ) {
                builder.setTweakSessionUpdateInhibitFlags(tweakSessionUpdateInhibitFlags.get());
            }

            final PbOptional<Integer> tweakSessionUpdateInhibitTimer = store.getValueInt(Values.TWEAK_SESSION_UPDATE_INHIBIT_TIMER.getAddress());
            if ( tweakSessionUpdateInhibitTimer.isPresent() ) {
                builder.setTweakSessionUpdateInhibitTimer(tweakSessionUpdateInhibitTimer.get());
            }

            final PbOptional<Boolean> tweakLyncCheckInitialOffer = store.getValueBool(Values.TWEAK_LYNC_CHECK_INITIAL_OFFER.getAddress());
            if ( tweakLyncCheckInitialOffer.isPresent() ) {
                builder.setTweakLyncCheckInitialOffer(tweakLyncCheckInitialOffer.get());
            }

            final PbOptional<Boolean> tweakEndToAccessEdgeMediaSecurity = store.getValueBool(Values.TWEAK_END_TO_ACCESS_EDGE_MEDIA_SECURITY.getAddress());
            if ( tweakEndToAccessEdgeMediaSecurity.isPresent() ) {
                builder.setTweakEndToAccessEdgeMediaSecurity(tweakEndToAccessEdgeMediaSecurity.get());
            }

            // Tenant id taken as raw text with no parsing; it is the last known key read.
            final PbOptional<String> tweakTeamsTenantId = store.getValue(Values.TWEAK_TEAMS_TENANT_ID.getAddress());
            if ( tweakTeamsTenantId.isPresent() ) {
                builder.setTweakTeamsTenantId(tweakTeamsTenantId.get());
            }

            // Done after all known fields, so it captures only the remainder left by the two
            // delete loops. build() copies it into unknownOptions, and store() merges it back
            // after the known keys.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            // Returned unbuilt, so callers can still change fields before calling build().
            return builder;
        }

        /**
         * The builder fields come in three kinds. PbDefaultable ones start at getDefault() and
         * fall back to the constants above; PbOptional ones start empty and have no fallback;
         * unknownOptions starts as the empty store. None of them is ever null, because every
         * setter checks its wrapper with PbArguments.checkNotNull.
         */
        private PbDefaultable<SipuaDefaults> defaults = PbDefaultable.getDefault();
        /**
         * Optional, so store() writes it only when present.
         */
        private PbOptional<CsObjectRecordName> baseSipstStackName = PbOptional.empty();
        private PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingLocal = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemote = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteAsserted = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteDestination = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteElin = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteReferrer = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingContact = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> mapAddressOutgoingContactPermitNonLocal = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingFrom = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPai = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPcpi = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPpi = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingReferredBy = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingRpi = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingTarget = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingTo = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaMediaFlag>> mediaFlags = PbDefaultable.getDefault();
        private PbDefaultable<Integer> mediaOutgoingOfferExpediteTimer = PbDefaultable.getDefault();
        /**
         * The charset is optional rather than defaultable: there is no fallback charset, and
         * includeDefaults has no effect on it.
         */
        private PbOptional<String> mediaSdpCharset = PbOptional.empty();
        private PbDefaultable<Boolean> mediaSdpCharsetAttribute = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> mediaMnsStackName = PbOptional.empty();
        private PbDefaultable<PbFlagSet<SipuaAnonymousFlag>> rfc3261AnonymousFlags = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaAuthFlag>> rfc3261AuthFlags = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaHoldFlag>> rfc3261HoldFlags = PbDefaultable.getDefault();
        /**
         * The three auth policy fields are optional nested objects; an empty optional writes no
         * store at all.
         */
        private PbOptional<SipdiClientAuthPolicy> rfc3261ClientAuthPolicy = PbOptional.empty();
        private PbOptional<SipdiClientAuthPolicy> rfc3261ClientProxyAuthPolicy = PbOptional.empty();
        private PbOptional<SipdiServerAuthPolicy> rfc3261ServerAuthPolicy = PbOptional.empty();
        private PbDefaultable<Integer> rfc3261MaxForwards = PbDefaultable.getDefault();
        private PbDefaultable<Integer> rfc3261MaxRejectedRequests = PbDefaultable.getDefault();
        private PbDefaultable<Integer> rfc3261MaxRequestPendingResponses = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaUserAgentFlag>> rfc3261UserAgentFlags = PbDefaultable.getDefault();
        private PbOptional<SipuaOptionRfc3261UserAgent> rfc3261UserAgent = PbOptional.empty();
        private PbDefaultable<Boolean> rfc3261LyncInvite = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3261LoopbackPermitUnauthenticated = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3262Enabled = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaRfc3262Flag>> rfc3262Flags = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3311Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3323Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3323EtsiTs103389Force = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3325Enabled = PbDefaultable.getDefault();
        private PbDefaultable<SipbnAddressPreference> rfc3325AddressPreference = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3325DraftRemotePartyIdEnabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3326Cancel = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3326CancelCompletedElsewhere = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3327Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3455Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3515EnabledOutgoing = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3515EnabledIncoming = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3515AssumeSupported = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> rfc3515InhibitFlagsIncoming = PbDefaultable.getDefault();
        private PbDefaultable<Integer> rfc3515InhibitTimerIncoming = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaRfc3515NotifyFlag>> rfc3515NotifyIncoming = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3515NotifyTerminateSubscriptionIncoming = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3515NoSiptpPool = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3515NoSiprt = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3608Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3891Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3891AssumeSupported = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3891PermitUnauthenticated = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3892Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3892Lync = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc4028Enabled = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaRfc4028Flags>> rfc4028Flags = PbDefaultable.getDefault();
        private PbDefaultable<Integer> rfc4028MinSessionExpires = PbDefaultable.getDefault();
        private PbDefaultable<Integer> rfc4028SessionExpires = PbDefaultable.getDefault();
        private PbDefaultable<Integer> rfc4028MaxSessionExpires = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc4412Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc4412RequiredOutgoing = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc4412RequiredIncoming = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc4916Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc4916AssumeSupported = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc4916IgnoreUpdate = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc5806Enabled = PbDefaultable.getDefault();
        private PbDefaultable<SipuaRedirectInfoType> rfc5806RedirectInfoType = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> rfc5806MapAddressOutgoing = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc6442Enabled = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc7044Enabled = PbDefaultable.getDefault();
        private PbDefaultable<SipuaRedirectInfoType> rfc7044RedirectInfoType = PbDefaultable.getDefault();
        private PbDefaultable<SipuaMapAddressOutgoing> rfc7044MapAddressOutgoing = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc7433Enabled = PbDefaultable.getDefault();
        /**
         * Secret key, optional; the builder hands it to the built options as it is.
         */
        private PbOptional<String> vndGooglePbxTrunkSecretKey = PbOptional.empty();
        private PbDefaultable<Integer> tweakInviteGraceTimer = PbDefaultable.getDefault();
        private PbDefaultable<Integer> tweakRegistrationGuardTimer = PbDefaultable.getDefault();
        private PbDefaultable<SipuaRegistrationDialogMode> tweakRegistrationDialogMode = PbDefaultable.getDefault();
        private PbOptional<MimeOptions> tweakMimeOptions = PbOptional.empty();
        private PbDefaultable<Integer> tweakRequestPendingWait = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> tweakRequestPendingShorten = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> tweakKeepDialogOnAuthentication = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> tweakInviteIncomingInhibitFlags = PbDefaultable.getDefault();
        private PbDefaultable<Integer> tweakInviteIncomingInhibitTimer = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> tweakSessionUpdateInhibitFlags = PbDefaultable.getDefault();
        private PbDefaultable<Integer> tweakSessionUpdateInhibitTimer = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> tweakLyncCheckInitialOffer = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> tweakEndToAccessEdgeMediaSecurity = PbDefaultable.getDefault();
        /**
         * Tenant id, optional and without a fallback.
         */
        private PbOptional<String> tweakTeamsTenantId = PbOptional.empty();
        /**
         * Entries read from a store whose keys are in neither Values nor Stores. Set by restore,
         * copied by copyOf and merged into every store() result.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Used by newInstance; the field initialisers above provide the starting state.
         */
        private Builder() {
        }

        /**
         * Copies every field reference from source, including unknownOptions and the secret key.
         * Each field added to the class has to be listed here, in the options constructor, in
         * store(), in hashCode() and in equals(). A field left out here would fall back to its
         * initial value after newBuilder().build().
         */
        private Builder(final SipuaOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.defaults = source.defaults;
            this.baseSipstStackName = source.baseSipstStackName;
            this.mapAddressIncomingLocal = source.mapAddressIncomingLocal;
            this.mapAddressIncomingRemote = source.mapAddressIncomingRemote;
            this.mapAddressIncomingRemoteAsserted = source.mapAddressIncomingRemoteAsserted;
            this.mapAddressIncomingRemoteDestination = source.mapAddressIncomingRemoteDestination;
            this.mapAddressIncomingRemoteElin = source.mapAddressIncomingRemoteElin;
            this.mapAddressIncomingRemoteReferrer = source.mapAddressIncomingRemoteReferrer;
            this.mapAddressOutgoingContact = source.mapAddressOutgoingContact;
            this.mapAddressOutgoingContactPermitNonLocal = source.mapAddressOutgoingContactPermitNonLocal;
            this.mapAddressOutgoingFrom = source.mapAddressOutgoingFrom;
            this.mapAddressOutgoingPai = source.mapAddressOutgoingPai;
            this.mapAddressOutgoingPcpi = source.mapAddressOutgoingPcpi;
            this.mapAddressOutgoingPpi = source.mapAddressOutgoingPpi;
            this.mapAddressOutgoingReferredBy = source.mapAddressOutgoingReferredBy;
            this.mapAddressOutgoingRpi = source.mapAddressOutgoingRpi;
            this.mapAddressOutgoingTarget = source.mapAddressOutgoingTarget;
            this.mapAddressOutgoingTo = source.mapAddressOutgoingTo;
            this.mediaFlags = source.mediaFlags;
            this.mediaOutgoingOfferExpediteTimer = source.mediaOutgoingOfferExpediteTimer;
            this.mediaSdpCharset = source.mediaSdpCharset;
            this.mediaSdpCharsetAttribute = source.mediaSdpCharsetAttribute;
            this.mediaMnsStackName = source.mediaMnsStackName;
            this.rfc3261AnonymousFlags = source.rfc3261AnonymousFlags;
            this.rfc3261AuthFlags = source.rfc3261AuthFlags;
            this.rfc3261HoldFlags = source.rfc3261HoldFlags;
            this.rfc3261ClientAuthPolicy = source.rfc3261ClientAuthPolicy;
            this.rfc3261ClientProxyAuthPolicy = source.rfc3261ClientProxyAuthPolicy;
            this.rfc3261ServerAuthPolicy = source.rfc3261ServerAuthPolicy;
            this.rfc3261MaxForwards = source.rfc3261MaxForwards;
            this.rfc3261MaxRejectedRequests = source.rfc3261MaxRejectedRequests;
            this.rfc3261MaxRequestPendingResponses = source.rfc3261MaxRequestPendingResponses;
            this.rfc3261UserAgentFlags = source.rfc3261UserAgentFlags;
            this.rfc3261UserAgent = source.rfc3261UserAgent;
            this.rfc3261LyncInvite = source.rfc3261LyncInvite;
            this.rfc3261LoopbackPermitUnauthenticated = source.rfc3261LoopbackPermitUnauthenticated;
            this.rfc3262Enabled = source.rfc3262Enabled;
            this.rfc3262Flags = source.rfc3262Flags;
            this.rfc3311Enabled = source.rfc3311Enabled;
            this.rfc3323Enabled = source.rfc3323Enabled;
            this.rfc3323EtsiTs103389Force = source.rfc3323EtsiTs103389Force;
            this.rfc3325Enabled = source.rfc3325Enabled;
            this.rfc3325AddressPreference = source.rfc3325AddressPreference;
            this.rfc3325DraftRemotePartyIdEnabled = source.rfc3325DraftRemotePartyIdEnabled;
            this.rfc3326Cancel = source.rfc3326Cancel;
            this.rfc3326CancelCompletedElsewhere = source.rfc3326CancelCompletedElsewhere;
            this.rfc3327Enabled = source.rfc3327Enabled;
            this.rfc3455Enabled = source.rfc3455Enabled;
            this.rfc3515EnabledOutgoing = source.rfc3515EnabledOutgoing;
            this.rfc3515EnabledIncoming = source.rfc3515EnabledIncoming;
            this.rfc3515AssumeSupported = source.rfc3515AssumeSupported;
            this.rfc3515InhibitFlagsIncoming = source.rfc3515InhibitFlagsIncoming;
            this.rfc3515InhibitTimerIncoming = source.rfc3515InhibitTimerIncoming;
            this.rfc3515NotifyIncoming = source.rfc3515NotifyIncoming;
            this.rfc3515NotifyTerminateSubscriptionIncoming = source.rfc3515NotifyTerminateSubscriptionIncoming;
            this.rfc3515NoSiptpPool = source.rfc3515NoSiptpPool;
            this.rfc3515NoSiprt = source.rfc3515NoSiprt;
            this.rfc3608Enabled = source.rfc3608Enabled;
            this.rfc3891Enabled = source.rfc3891Enabled;
            this.rfc3891AssumeSupported = source.rfc3891AssumeSupported;
            this.rfc3891PermitUnauthenticated = source.rfc3891PermitUnauthenticated;
            this.rfc3892Enabled = source.rfc3892Enabled;
            this.rfc3892Lync = source.rfc3892Lync;
            this.rfc4028Enabled = source.rfc4028Enabled;
            this.rfc4028Flags = source.rfc4028Flags;
            this.rfc4028MinSessionExpires = source.rfc4028MinSessionExpires;
            this.rfc4028SessionExpires = source.rfc4028SessionExpires;
            this.rfc4028MaxSessionExpires = source.rfc4028MaxSessionExpires;
            this.rfc4412Enabled = source.rfc4412Enabled;
            this.rfc4412RequiredOutgoing = source.rfc4412RequiredOutgoing;
            this.rfc4412RequiredIncoming = source.rfc4412RequiredIncoming;
            this.rfc4916Enabled = source.rfc4916Enabled;
            this.rfc4916AssumeSupported = source.rfc4916AssumeSupported;
            this.rfc4916IgnoreUpdate = source.rfc4916IgnoreUpdate;
            this.rfc5806Enabled = source.rfc5806Enabled;
            this.rfc5806RedirectInfoType = source.rfc5806RedirectInfoType;
            this.rfc5806MapAddressOutgoing = source.rfc5806MapAddressOutgoing;
            this.rfc6442Enabled = source.rfc6442Enabled;
            this.rfc7044Enabled = source.rfc7044Enabled;
            this.rfc7044RedirectInfoType = source.rfc7044RedirectInfoType;
            this.rfc7044MapAddressOutgoing = source.rfc7044MapAddressOutgoing;
            this.rfc7433Enabled = source.rfc7433Enabled;
            this.vndGooglePbxTrunkSecretKey = source.vndGooglePbxTrunkSecretKey;
            this.tweakInviteGraceTimer = source.tweakInviteGraceTimer;
            this.tweakRegistrationGuardTimer = source.tweakRegistrationGuardTimer;
            this.tweakRegistrationDialogMode = source.tweakRegistrationDialogMode;
            this.tweakMimeOptions = source.tweakMimeOptions;
            this.tweakRequestPendingWait = source.tweakRequestPendingWait;
            this.tweakRequestPendingShorten = source.tweakRequestPendingShorten;
            this.tweakKeepDialogOnAuthentication = source.tweakKeepDialogOnAuthentication;
            this.tweakInviteIncomingInhibitFlags = source.tweakInviteIncomingInhibitFlags;
            this.tweakInviteIncomingInhibitTimer = source.tweakInviteIncomingInhibitTimer;
            this.tweakSessionUpdateInhibitFlags = source.tweakSessionUpdateInhibitFlags;
            this.tweakSessionUpdateInhibitTimer = source.tweakSessionUpdateInhibitTimer;
            this.tweakLyncCheckInitialOffer = source.tweakLyncCheckInitialOffer;
            this.tweakEndToAccessEdgeMediaSecurity = source.tweakEndToAccessEdgeMediaSecurity;
            this.tweakTeamsTenantId = source.tweakTeamsTenantId;
            // unknownOptions is copied too, so newBuilder().build() keeps the entries this class
            // does not know.
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the wrapper, so callers can tell an unset profile (isDefault()) from one set
         * explicitly.
         */
        public PbDefaultable<SipuaDefaults> getDefaults() {
            return this.defaults;
        }

        /**
         * Takes the wrapper directly. Passing PbDefaultable.getDefault() puts the field back to
         * unset, which is how a caller clears an explicit value. A null wrapper is rejected.
         */
        public Builder setDefaults(final PbDefaultable<SipuaDefaults> defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        /**
         * Wraps the profile with PbDefaultable.of, which marks the field as set even if the
         * profile equals STANDARD; store(false, …) then writes the defaults key.
         */
        public Builder setDefaults(final SipuaDefaults defaults) {
            return setDefaults(PbDefaultable.of(defaults));
        }

        public PbOptional<CsObjectRecordName> getBaseSipstStackName() {
            return this.baseSipstStackName;
        }

        /**
         * Passing PbOptional.empty() clears the stack name; null is rejected.
         */
        public Builder setBaseSipstStackName(final PbOptional<CsObjectRecordName> baseSipstStackName) {
            PbArguments.checkNotNull(baseSipstStackName, "baseSipstStackName");
            this.baseSipstStackName = baseSipstStackName;
            return this;
        }

        /**
         * Convenience overload that wraps the name with PbOptional.of.
         */
        public Builder setBaseSipstStackName(final CsObjectRecordName baseSipstStackName) {
            return setBaseSipstStackName(PbOptional.of(baseSipstStackName));
        }

        public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingLocal() {
            return this.mapAddressIncomingLocal;
        }

        /**
         * Same wrapper-or-value pattern as setDefaults: this overload replaces the wrapper, and
         * the next one wraps a value and marks it set.
         */
        public Builder setMapAddressIncomingLocal(final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingLocal) {
            PbArguments.checkNotNull(mapAddressIncomingLocal, "mapAddressIncomingLocal");
            this.mapAddressIncomingLocal = mapAddressIncomingLocal;
            return this;
        }

        public Builder setMapAddressIncomingLocal(final SipuaMapAddressIncoming mapAddressIncomingLocal) {
            return setMapAddressIncomingLocal(PbDefaultable.of(mapAddressIncomingLocal));
        }

        public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemote() {
            return this.mapAddressIncomingRemote;
        }

        public Builder setMapAddressIncomingRemote(final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemote) {
            PbArguments.checkNotNull(mapAddressIncomingRemote, "mapAddressIncomingRemote");
            this.mapAddressIncomingRemote = mapAddressIncomingRemote;
            return this;
        }

        public Builder setMapAddressIncomingRemote(final SipuaMapAddressIncoming mapAddressIncomingRemote) {
            return setMapAddressIncomingRemote(PbDefaultable.of(mapAddressIncomingRemote));
        }

        public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemoteAsserted() {
            return this.mapAddressIncomingRemoteAsserted;
        }

        public Builder setMapAddressIncomingRemoteAsserted(final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteAsserted) {
            PbArguments.checkNotNull(mapAddressIncomingRemoteAsserted, "mapAddressIncomingRemoteAsserted");
            this.mapAddressIncomingRemoteAsserted = mapAddressIncomingRemoteAsserted;
            return this;
        }

        public Builder setMapAddressIncomingRemoteAsserted(final SipuaMapAddressIncoming mapAddressIncomingRemoteAsserted) {
            return setMapAddressIncomingRemoteAsserted(PbDefaultable.of(mapAddressIncomingRemoteAsserted));
        }

        public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemoteDestination() {
            return this.mapAddressIncomingRemoteDestination;
        }

        public Builder setMapAddressIncomingRemoteDestination(final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteDestination) {
            PbArguments.checkNotNull(mapAddressIncomingRemoteDestination, "mapAddressIncomingRemoteDestination");
            this.mapAddressIncomingRemoteDestination = mapAddressIncomingRemoteDestination;
            return this;
        }

        public Builder setMapAddressIncomingRemoteDestination(final SipuaMapAddressIncoming mapAddressIncomingRemoteDestination) {
            return setMapAddressIncomingRemoteDestination(PbDefaultable.of(mapAddressIncomingRemoteDestination));
        }

        public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemoteElin() {
            return this.mapAddressIncomingRemoteElin;
        }

        public Builder setMapAddressIncomingRemoteElin(final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteElin) {
            PbArguments.checkNotNull(mapAddressIncomingRemoteElin, "mapAddressIncomingRemoteElin");
            this.mapAddressIncomingRemoteElin = mapAddressIncomingRemoteElin;
            return this;
        }

        public Builder setMapAddressIncomingRemoteElin(final SipuaMapAddressIncoming mapAddressIncomingRemoteElin) {
            return setMapAddressIncomingRemoteElin(PbDefaultable.of(mapAddressIncomingRemoteElin));
        }

        public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemoteReferrer() {
            return this.mapAddressIncomingRemoteReferrer;
        }

        public Builder setMapAddressIncomingRemoteReferrer(final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteReferrer) {
            PbArguments.checkNotNull(mapAddressIncomingRemoteReferrer, "mapAddressIncomingRemoteReferrer");
            this.mapAddressIncomingRemoteReferrer = mapAddressIncomingRemoteReferrer;
            return this;
        }

        public Builder setMapAddressIncomingRemoteReferrer(final SipuaMapAddressIncoming mapAddressIncomingRemoteReferrer) {
            return setMapAddressIncomingRemoteReferrer(PbDefaultable.of(mapAddressIncomingRemoteReferrer));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingContact() {
            return this.mapAddressOutgoingContact;
        }

        public Builder setMapAddressOutgoingContact(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingContact) {
            PbArguments.checkNotNull(mapAddressOutgoingContact, "mapAddressOutgoingContact");
            this.mapAddressOutgoingContact = mapAddressOutgoingContact;
            return this;
        }

        public Builder setMapAddressOutgoingContact(final SipuaMapAddressOutgoing mapAddressOutgoingContact) {
            return setMapAddressOutgoingContact(PbDefaultable.of(mapAddressOutgoingContact));
        }

        public PbDefaultable<Boolean> getMapAddressOutgoingContactPermitNonLocal() {
            return this.mapAddressOutgoingContactPermitNonLocal;
        }

        public Builder setMapAddressOutgoingContactPermitNonLocal(final PbDefaultable<Boolean> mapAddressOutgoingContactPermitNonLocal) {
            PbArguments.checkNotNull(mapAddressOutgoingContactPermitNonLocal, "mapAddressOutgoingContactPermitNonLocal");
            this.mapAddressOutgoingContactPermitNonLocal = mapAddressOutgoingContactPermitNonLocal;
            return this;
        }

        public Builder setMapAddressOutgoingContactPermitNonLocal(final Boolean mapAddressOutgoingContactPermitNonLocal) {
            return setMapAddressOutgoingContactPermitNonLocal(PbDefaultable.of(mapAddressOutgoingContactPermitNonLocal));
        }

        /**
         * Primitive overload: it boxes with Boolean.valueOf and goes through the Boolean overload.
         * setMapAddressOutgoingContactPermitNonLocal(false) therefore still marks the field as
         * set, and store(false, …) writes false.
         */
        public Builder setMapAddressOutgoingContactPermitNonLocal(final boolean mapAddressOutgoingContactPermitNonLocal) {
            return setMapAddressOutgoingContactPermitNonLocal(Boolean.valueOf(mapAddressOutgoingContactPermitNonLocal));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingFrom() {
            return this.mapAddressOutgoingFrom;
        }

        public Builder setMapAddressOutgoingFrom(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingFrom) {
            PbArguments.checkNotNull(mapAddressOutgoingFrom, "mapAddressOutgoingFrom");
            this.mapAddressOutgoingFrom = mapAddressOutgoingFrom;
            return this;
        }

        public Builder setMapAddressOutgoingFrom(final SipuaMapAddressOutgoing mapAddressOutgoingFrom) {
            return setMapAddressOutgoingFrom(PbDefaultable.of(mapAddressOutgoingFrom));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingPai() {
            return this.mapAddressOutgoingPai;
        }

        public Builder setMapAddressOutgoingPai(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPai) {
            PbArguments.checkNotNull(mapAddressOutgoingPai, "mapAddressOutgoingPai");
            this.mapAddressOutgoingPai = mapAddressOutgoingPai;
            return this;
        }

        public Builder setMapAddressOutgoingPai(final SipuaMapAddressOutgoing mapAddressOutgoingPai) {
            return setMapAddressOutgoingPai(PbDefaultable.of(mapAddressOutgoingPai));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingPcpi() {
            return this.mapAddressOutgoingPcpi;
        }

        public Builder setMapAddressOutgoingPcpi(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPcpi) {
            PbArguments.checkNotNull(mapAddressOutgoingPcpi, "mapAddressOutgoingPcpi");
            this.mapAddressOutgoingPcpi = mapAddressOutgoingPcpi;
            return this;
        }

        public Builder setMapAddressOutgoingPcpi(final SipuaMapAddressOutgoing mapAddressOutgoingPcpi) {
            return setMapAddressOutgoingPcpi(PbDefaultable.of(mapAddressOutgoingPcpi));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingPpi() {
            return this.mapAddressOutgoingPpi;
        }

        public Builder setMapAddressOutgoingPpi(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPpi) {
            PbArguments.checkNotNull(mapAddressOutgoingPpi, "mapAddressOutgoingPpi");
            this.mapAddressOutgoingPpi = mapAddressOutgoingPpi;
            return this;
        }

        public Builder setMapAddressOutgoingPpi(final SipuaMapAddressOutgoing mapAddressOutgoingPpi) {
            return setMapAddressOutgoingPpi(PbDefaultable.of(mapAddressOutgoingPpi));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingReferredBy() {
            return this.mapAddressOutgoingReferredBy;
        }

        public Builder setMapAddressOutgoingReferredBy(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingReferredBy) {
            PbArguments.checkNotNull(mapAddressOutgoingReferredBy, "mapAddressOutgoingReferredBy");
            this.mapAddressOutgoingReferredBy = mapAddressOutgoingReferredBy;
            return this;
        }

        public Builder setMapAddressOutgoingReferredBy(final SipuaMapAddressOutgoing mapAddressOutgoingReferredBy) {
            return setMapAddressOutgoingReferredBy(PbDefaultable.of(mapAddressOutgoingReferredBy));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingRpi() {
            return this.mapAddressOutgoingRpi;
        }

        public Builder setMapAddressOutgoingRpi(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingRpi) {
            PbArguments.checkNotNull(mapAddressOutgoingRpi, "mapAddressOutgoingRpi");
            this.mapAddressOutgoingRpi = mapAddressOutgoingRpi;
            return this;
        }

        public Builder setMapAddressOutgoingRpi(final SipuaMapAddressOutgoing mapAddressOutgoingRpi) {
            return setMapAddressOutgoingRpi(PbDefaultable.of(mapAddressOutgoingRpi));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingTarget() {
            return this.mapAddressOutgoingTarget;
        }

        public Builder setMapAddressOutgoingTarget(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingTarget) {
            PbArguments.checkNotNull(mapAddressOutgoingTarget, "mapAddressOutgoingTarget");
            this.mapAddressOutgoingTarget = mapAddressOutgoingTarget;
            return this;
        }

        public Builder setMapAddressOutgoingTarget(final SipuaMapAddressOutgoing mapAddressOutgoingTarget) {
            return setMapAddressOutgoingTarget(PbDefaultable.of(mapAddressOutgoingTarget));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingTo() {
            return this.mapAddressOutgoingTo;
        }

        public Builder setMapAddressOutgoingTo(final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingTo) {
            PbArguments.checkNotNull(mapAddressOutgoingTo, "mapAddressOutgoingTo");
            this.mapAddressOutgoingTo = mapAddressOutgoingTo;
            return this;
        }

        public Builder setMapAddressOutgoingTo(final SipuaMapAddressOutgoing mapAddressOutgoingTo) {
            return setMapAddressOutgoingTo(PbDefaultable.of(mapAddressOutgoingTo));
        }

        public PbDefaultable<PbFlagSet<SipuaMediaFlag>> getMediaFlags() {
            return this.mediaFlags;
        }

        public Builder setMediaFlags(final PbDefaultable<PbFlagSet<SipuaMediaFlag>> mediaFlags) {
            PbArguments.checkNotNull(mediaFlags, "mediaFlags");
            this.mediaFlags = mediaFlags;
            return this;
        }

        /**
         * Takes a whole flag set; there is no per-flag add or remove here, so changing one flag
         * means building a new PbFlagSet and setting it.
         */
        public Builder setMediaFlags(final PbFlagSet<SipuaMediaFlag> mediaFlags) {
            return setMediaFlags(PbDefaultable.of(mediaFlags));
        }

        public PbDefaultable<Integer> getMediaOutgoingOfferExpediteTimer() {
            return this.mediaOutgoingOfferExpediteTimer;
        }

        public Builder setMediaOutgoingOfferExpediteTimer(final PbDefaultable<Integer> mediaOutgoingOfferExpediteTimer) {
            PbArguments.checkNotNull(mediaOutgoingOfferExpediteTimer, "mediaOutgoingOfferExpediteTimer");
            this.mediaOutgoingOfferExpediteTimer = mediaOutgoingOfferExpediteTimer;
            return this;
        }

        public Builder setMediaOutgoingOfferExpediteTimer(final Integer mediaOutgoingOfferExpediteTimer) {
            return setMediaOutgoingOfferExpediteTimer(PbDefaultable.of(mediaOutgoingOfferExpediteTimer));
        }

        /**
         * int overload that boxes with Integer.valueOf. Example:
         * setMediaOutgoingOfferExpediteTimer(0) sets the field even though 0 equals the fallback,
         * so store(false, …) writes the key.
         */
        public Builder setMediaOutgoingOfferExpediteTimer(final int mediaOutgoingOfferExpediteTimer) {
            return setMediaOutgoingOfferExpediteTimer(Integer.valueOf(mediaOutgoingOfferExpediteTimer));
        }

        public PbOptional<String> getMediaSdpCharset() {
            return this.mediaSdpCharset;
        }

        public Builder setMediaSdpCharset(final PbOptional<String> mediaSdpCharset) {
            PbArguments.checkNotNull(mediaSdpCharset, "mediaSdpCharset");
            this.mediaSdpCharset = mediaSdpCharset;
            return this;
        }

        /**
         * Wraps the charset with PbOptional.of; to remove it, pass PbOptional.empty() to the
         * overload above.
         */
        public Builder setMediaSdpCharset(final String mediaSdpCharset) {
            return setMediaSdpCharset(PbOptional.of(mediaSdpCharset));
        }

        public PbDefaultable<Boolean> getMediaSdpCharsetAttribute() {
            return this.mediaSdpCharsetAttribute;
        }

        public Builder setMediaSdpCharsetAttribute(final PbDefaultable<Boolean> mediaSdpCharsetAttribute) {
            PbArguments.checkNotNull(mediaSdpCharsetAttribute, "mediaSdpCharsetAttribute");
            this.mediaSdpCharsetAttribute = mediaSdpCharsetAttribute;
            return this;
        }

        public Builder setMediaSdpCharsetAttribute(final Boolean mediaSdpCharsetAttribute) {
            return setMediaSdpCharsetAttribute(PbDefaultable.of(mediaSdpCharsetAttribute));
        }

        /**
         * Primitive overload chaining through the Boolean one.
         */
        public Builder setMediaSdpCharsetAttribute(final boolean mediaSdpCharsetAttribute) {
            return setMediaSdpCharsetAttribute(Boolean.valueOf(mediaSdpCharsetAttribute));
        }

        public PbOptional<CsObjectRecordName> getMediaMnsStackName() {
            return this.mediaMnsStackName;
        }

        public Builder setMediaMnsStackName(final PbOptional<CsObjectRecordName> mediaMnsStackName) {
            PbArguments.checkNotNull(mediaMnsStackName, "mediaMnsStackName");
            this.mediaMnsStackName = mediaMnsStackName;
            return this;
        }

        /**
         * Wraps the stack name with PbOptional.of.
         */
        public Builder setMediaMnsStackName(final CsObjectRecordName mediaMnsStackName) {
            return setMediaMnsStackName(PbOptional.of(mediaMnsStackName));
        }

        public PbDefaultable<PbFlagSet<SipuaAnonymousFlag>> getRfc3261AnonymousFlags() {
            return this.rfc3261AnonymousFlags;
        }

        public Builder setRfc3261AnonymousFlags(final PbDefaultable<PbFlagSet<SipuaAnonymousFlag>> rfc3261AnonymousFlags) {
            PbArguments.checkNotNull(rfc3261AnonymousFlags, "rfc3261AnonymousFlags");
            this.rfc3261AnonymousFlags = rfc3261AnonymousFlags;
            return this;
        }

        public Builder setRfc3261AnonymousFlags(final PbFlagSet<SipuaAnonymousFlag> rfc3261AnonymousFlags) {
            return setRfc3261AnonymousFlags(PbDefaultable.of(rfc3261AnonymousFlags));
        }

        public PbDefaultable<PbFlagSet<SipuaAuthFlag>> getRfc3261AuthFlags() {
            return this.rfc3261AuthFlags;
        }

        public Builder setRfc3261AuthFlags(final PbDefaultable<PbFlagSet<SipuaAuthFlag>> rfc3261AuthFlags) {
            PbArguments.checkNotNull(rfc3261AuthFlags, "rfc3261AuthFlags");
            this.rfc3261AuthFlags = rfc3261AuthFlags;
            return this;
        }

        public Builder setRfc3261AuthFlags(final PbFlagSet<SipuaAuthFlag> rfc3261AuthFlags) {
            return setRfc3261AuthFlags(PbDefaultable.of(rfc3261AuthFlags));
        }

        public PbDefaultable<PbFlagSet<SipuaHoldFlag>> getRfc3261HoldFlags() {
            return this.rfc3261HoldFlags;
        }

        public Builder setRfc3261HoldFlags(final PbDefaultable<PbFlagSet<SipuaHoldFlag>> rfc3261HoldFlags) {
            PbArguments.checkNotNull(rfc3261HoldFlags, "rfc3261HoldFlags");
            this.rfc3261HoldFlags = rfc3261HoldFlags;
            return this;
        }

        public Builder setRfc3261HoldFlags(final PbFlagSet<SipuaHoldFlag> rfc3261HoldFlags) {
            return setRfc3261HoldFlags(PbDefaultable.of(rfc3261HoldFlags));
        }

        public PbOptional<SipdiClientAuthPolicy> getRfc3261ClientAuthPolicy() {
            return this.rfc3261ClientAuthPolicy;
        }

        /**
         * Replacing the client auth policy affects only this field; the proxy policy of the same
         * type is held separately.
         */
        public Builder setRfc3261ClientAuthPolicy(final PbOptional<SipdiClientAuthPolicy> rfc3261ClientAuthPolicy) {
            PbArguments.checkNotNull(rfc3261ClientAuthPolicy, "rfc3261ClientAuthPolicy");
            this.rfc3261ClientAuthPolicy = rfc3261ClientAuthPolicy;
            return this;
        }

        public Builder setRfc3261ClientAuthPolicy(final SipdiClientAuthPolicy rfc3261ClientAuthPolicy) {
            return setRfc3261ClientAuthPolicy(PbOptional.of(rfc3261ClientAuthPolicy));
        }

        public PbOptional<SipdiClientAuthPolicy> getRfc3261ClientProxyAuthPolicy() {
            return this.rfc3261ClientProxyAuthPolicy;
        }

        public Builder setRfc3261ClientProxyAuthPolicy(final PbOptional<SipdiClientAuthPolicy> rfc3261ClientProxyAuthPolicy) {
            PbArguments.checkNotNull(rfc3261ClientProxyAuthPolicy, "rfc3261ClientProxyAuthPolicy");
            this.rfc3261ClientProxyAuthPolicy = rfc3261ClientProxyAuthPolicy;
            return this;
        }

        public Builder setRfc3261ClientProxyAuthPolicy(final SipdiClientAuthPolicy rfc3261ClientProxyAuthPolicy) {
            return setRfc3261ClientProxyAuthPolicy(PbOptional.of(rfc3261ClientProxyAuthPolicy));
        }

        public PbOptional<SipdiServerAuthPolicy> getRfc3261ServerAuthPolicy() {
            return this.rfc3261ServerAuthPolicy;
        }

        public Builder setRfc3261ServerAuthPolicy(final PbOptional<SipdiServerAuthPolicy> rfc3261ServerAuthPolicy) {
            PbArguments.checkNotNull(rfc3261ServerAuthPolicy, "rfc3261ServerAuthPolicy");
            this.rfc3261ServerAuthPolicy = rfc3261ServerAuthPolicy;
            return this;
        }

        /**
         * Wraps a server policy with PbOptional.of; store() later writes it with its no-argument
         * store().
         */
        public Builder setRfc3261ServerAuthPolicy(final SipdiServerAuthPolicy rfc3261ServerAuthPolicy) {
            return setRfc3261ServerAuthPolicy(PbOptional.of(rfc3261ServerAuthPolicy));
        }

        public PbDefaultable<Integer> getRfc3261MaxForwards() {
            return this.rfc3261MaxForwards;
        }

        public Builder setRfc3261MaxForwards(final PbDefaultable<Integer> rfc3261MaxForwards) {
            PbArguments.checkNotNull(rfc3261MaxForwards, "rfc3261MaxForwards");
            this.rfc3261MaxForwards = rfc3261MaxForwards;
            return this;
        }

        /**
         * Integer overload that wraps with PbDefaultable.of. After setRfc3261MaxForwards(70) the
         * effective value is still 70, but the field counts as set, so store(false, …) now writes
         * rfc3261MaxForwards where it wrote nothing before.
         */
        public Builder setRfc3261MaxForwards(final Integer rfc3261MaxForwards) {
            return setRfc3261MaxForwards(PbDefaultable.of(rfc3261MaxForwards));
        }

        public Builder setRfc3261MaxForwards(final int rfc3261MaxForwards) {
            return setRfc3261MaxForwards(Integer.valueOf(rfc3261MaxForwards));
        }

        public PbDefaultable<Integer> getRfc3261MaxRejectedRequests() {
            return this.rfc3261MaxRejectedRequests;
        }

        public Builder setRfc3261MaxRejectedRequests(final PbDefaultable<Integer> rfc3261MaxRejectedRequests) {
            PbArguments.checkNotNull(rfc3261MaxRejectedRequests, "rfc3261MaxRejectedRequests");
            this.rfc3261MaxRejectedRequests = rfc3261MaxRejectedRequests;
            return this;
        }

        public Builder setRfc3261MaxRejectedRequests(final Integer rfc3261MaxRejectedRequests) {
            return setRfc3261MaxRejectedRequests(PbDefaultable.of(rfc3261MaxRejectedRequests));
        }

        public Builder setRfc3261MaxRejectedRequests(final int rfc3261MaxRejectedRequests) {
            return setRfc3261MaxRejectedRequests(Integer.valueOf(rfc3261MaxRejectedRequests));
        }

        public PbDefaultable<Integer> getRfc3261MaxRequestPendingResponses() {
            return this.rfc3261MaxRequestPendingResponses;
        }

        public Builder setRfc3261MaxRequestPendingResponses(final PbDefaultable<Integer> rfc3261MaxRequestPendingResponses) {
            PbArguments.checkNotNull(rfc3261MaxRequestPendingResponses, "rfc3261MaxRequestPendingResponses");
            this.rfc3261MaxRequestPendingResponses = rfc3261MaxRequestPendingResponses;
            return this;
        }

        public Builder setRfc3261MaxRequestPendingResponses(final Integer rfc3261MaxRequestPendingResponses) {
            return setRfc3261MaxRequestPendingResponses(PbDefaultable.of(rfc3261MaxRequestPendingResponses));
        }

        public Builder setRfc3261MaxRequestPendingResponses(final int rfc3261MaxRequestPendingResponses) {
            return setRfc3261MaxRequestPendingResponses(Integer.valueOf(rfc3261MaxRequestPendingResponses));
        }

        public PbDefaultable<PbFlagSet<SipuaUserAgentFlag>> getRfc3261UserAgentFlags() {
            return this.rfc3261UserAgentFlags;
        }

        public Builder setRfc3261UserAgentFlags(final PbDefaultable<PbFlagSet<SipuaUserAgentFlag>> rfc3261UserAgentFlags) {
            PbArguments.checkNotNull(rfc3261UserAgentFlags, "rfc3261UserAgentFlags");
            this.rfc3261UserAgentFlags = rfc3261UserAgentFlags;
            return this;
        }

        public Builder setRfc3261UserAgentFlags(final PbFlagSet<SipuaUserAgentFlag> rfc3261UserAgentFlags) {
            return setRfc3261UserAgentFlags(PbDefaultable.of(rfc3261UserAgentFlags));
        }

        public PbOptional<SipuaOptionRfc3261UserAgent> getRfc3261UserAgent() {
            return this.rfc3261UserAgent;
        }

        public Builder setRfc3261UserAgent(final PbOptional<SipuaOptionRfc3261UserAgent> rfc3261UserAgent) {
            PbArguments.checkNotNull(rfc3261UserAgent, "rfc3261UserAgent");
            this.rfc3261UserAgent = rfc3261UserAgent;
            return this;
        }

        /**
         * Wraps a parsed user agent value; restore passes the result of
         * SipuaOptionRfc3261UserAgent.fromString here.
         */
        public Builder setRfc3261UserAgent(final SipuaOptionRfc3261UserAgent rfc3261UserAgent) {
            return setRfc3261UserAgent(PbOptional.of(rfc3261UserAgent));
        }

        public PbDefaultable<Boolean> getRfc3261LyncInvite() {
            return this.rfc3261LyncInvite;
        }

        public Builder setRfc3261LyncInvite(final PbDefaultable<Boolean> rfc3261LyncInvite) {
            PbArguments.checkNotNull(rfc3261LyncInvite, "rfc3261LyncInvite");
            this.rfc3261LyncInvite = rfc3261LyncInvite;
            return this;
        }

        public Builder setRfc3261LyncInvite(final Boolean rfc3261LyncInvite) {
            return setRfc3261LyncInvite(PbDefaultable.of(rfc3261LyncInvite));
        }

        public Builder setRfc3261LyncInvite(final boolean rfc3261LyncInvite) {
            return setRfc3261LyncInvite(Boolean.valueOf(rfc3261LyncInvite));
        }

        public PbDefaultable<Boolean> getRfc3261LoopbackPermitUnauthenticated() {
            return this.rfc3261LoopbackPermitUnauthenticated;
        }

        public Builder setRfc3261LoopbackPermitUnauthenticated(final PbDefaultable<Boolean> rfc3261LoopbackPermitUnauthenticated) {
            PbArguments.checkNotNull(rfc3261LoopbackPermitUnauthenticated, "rfc3261LoopbackPermitUnauthenticated");
            this.rfc3261LoopbackPermitUnauthenticated = rfc3261LoopbackPermitUnauthenticated;
            return this;
        }

        public Builder setRfc3261LoopbackPermitUnauthenticated(final Boolean rfc3261LoopbackPermitUnauthenticated) {
            return setRfc3261LoopbackPermitUnauthenticated(PbDefaultable.of(rfc3261LoopbackPermitUnauthenticated));
        }

        public Builder setRfc3261LoopbackPermitUnauthenticated(final boolean rfc3261LoopbackPermitUnauthenticated) {
            return setRfc3261LoopbackPermitUnauthenticated(Boolean.valueOf(rfc3261LoopbackPermitUnauthenticated));
        }

        public PbDefaultable<Boolean> getRfc3262Enabled() {
            return this.rfc3262Enabled;
        }

        public Builder setRfc3262Enabled(final PbDefaultable<Boolean> rfc3262Enabled) {
            PbArguments.checkNotNull(rfc3262Enabled, "rfc3262Enabled");
            this.rfc3262Enabled = rfc3262Enabled;
            return this;
        }

        public Builder setRfc3262Enabled(final Boolean rfc3262Enabled) {
            return setRfc3262Enabled(PbDefaultable.of(rfc3262Enabled));
        }

        /**
         * boolean overload. setRfc3262Enabled(true) matches the TRUE fallback but still marks the
         * field as set.
         */
        public Builder setRfc3262Enabled(final boolean rfc3262Enabled) {
            return setRfc3262Enabled(Boolean.valueOf(rfc3262Enabled));
        }

        public PbDefaultable<PbFlagSet<SipuaRfc3262Flag>> getRfc3262Flags() {
            return this.rfc3262Flags;
        }

        public Builder setRfc3262Flags(final PbDefaultable<PbFlagSet<SipuaRfc3262Flag>> rfc3262Flags) {
            PbArguments.checkNotNull(rfc3262Flags, "rfc3262Flags");
            this.rfc3262Flags = rfc3262Flags;
            return this;
        }

        public Builder setRfc3262Flags(final PbFlagSet<SipuaRfc3262Flag> rfc3262Flags) {
            return setRfc3262Flags(PbDefaultable.of(rfc3262Flags));
        }

        public PbDefaultable<Boolean> getRfc3311Enabled() {
            return this.rfc3311Enabled;
        }

        public Builder setRfc3311Enabled(final PbDefaultable<Boolean> rfc3311Enabled) {
            PbArguments.checkNotNull(rfc3311Enabled, "rfc3311Enabled");
            this.rfc3311Enabled = rfc3311Enabled;
            return this;
        }

        public Builder setRfc3311Enabled(final Boolean rfc3311Enabled) {
            return setRfc3311Enabled(PbDefaultable.of(rfc3311Enabled));
        }

        public Builder setRfc3311Enabled(final boolean rfc3311Enabled) {
            return setRfc3311Enabled(Boolean.valueOf(rfc3311Enabled));
        }

        public PbDefaultable<Boolean> getRfc3323Enabled() {
            return this.rfc3323Enabled;
        }

        public Builder setRfc3323Enabled(final PbDefaultable<Boolean> rfc3323Enabled) {
            PbArguments.checkNotNull(rfc3323Enabled, "rfc3323Enabled");
            this.rfc3323Enabled = rfc3323Enabled;
            return this;
        }

        public Builder setRfc3323Enabled(final Boolean rfc3323Enabled) {
            return setRfc3323Enabled(PbDefaultable.of(rfc3323Enabled));
        }

        public Builder setRfc3323Enabled(final boolean rfc3323Enabled) {
            return setRfc3323Enabled(Boolean.valueOf(rfc3323Enabled));
        }

        public PbDefaultable<Boolean> getRfc3323EtsiTs103389Force() {
            return this.rfc3323EtsiTs103389Force;
        }

        public Builder setRfc3323EtsiTs103389Force(final PbDefaultable<Boolean> rfc3323EtsiTs103389Force) {
            PbArguments.checkNotNull(rfc3323EtsiTs103389Force, "rfc3323EtsiTs103389Force");
            this.rfc3323EtsiTs103389Force = rfc3323EtsiTs103389Force;
            return this;
        }

        public Builder setRfc3323EtsiTs103389Force(final Boolean rfc3323EtsiTs103389Force) {
            return setRfc3323EtsiTs103389Force(PbDefaultable.of(rfc3323EtsiTs103389Force));
        }

        public Builder setRfc3323EtsiTs103389Force(final boolean rfc3323EtsiTs103389Force) {
            return setRfc3323EtsiTs103389Force(Boolean.valueOf(rfc3323EtsiTs103389Force));
        }

        public PbDefaultable<Boolean> getRfc3325Enabled() {
            return this.rfc3325Enabled;
        }

        public Builder setRfc3325Enabled(final PbDefaultable<Boolean> rfc3325Enabled) {
            PbArguments.checkNotNull(rfc3325Enabled, "rfc3325Enabled");
            this.rfc3325Enabled = rfc3325Enabled;
            return this;
        }

        public Builder setRfc3325Enabled(final Boolean rfc3325Enabled) {
            return setRfc3325Enabled(PbDefaultable.of(rfc3325Enabled));
        }

        public Builder setRfc3325Enabled(final boolean rfc3325Enabled) {
            return setRfc3325Enabled(Boolean.valueOf(rfc3325Enabled));
        }

        public PbDefaultable<SipbnAddressPreference> getRfc3325AddressPreference() {
            return this.rfc3325AddressPreference;
        }

        public Builder setRfc3325AddressPreference(final PbDefaultable<SipbnAddressPreference> rfc3325AddressPreference) {
            PbArguments.checkNotNull(rfc3325AddressPreference, "rfc3325AddressPreference");
            this.rfc3325AddressPreference = rfc3325AddressPreference;
            return this;
        }

        public Builder setRfc3325AddressPreference(final SipbnAddressPreference rfc3325AddressPreference) {
            return setRfc3325AddressPreference(PbDefaultable.of(rfc3325AddressPreference));
        }

        public PbDefaultable<Boolean> getRfc3325DraftRemotePartyIdEnabled() {
            return this.rfc3325DraftRemotePartyIdEnabled;
        }

        public Builder setRfc3325DraftRemotePartyIdEnabled(final PbDefaultable<Boolean> rfc3325DraftRemotePartyIdEnabled) {
            PbArguments.checkNotNull(rfc3325DraftRemotePartyIdEnabled, "rfc3325DraftRemotePartyIdEnabled");
            this.rfc3325DraftRemotePartyIdEnabled = rfc3325DraftRemotePartyIdEnabled;
            return this;
        }

        public Builder setRfc3325DraftRemotePartyIdEnabled(final Boolean rfc3325DraftRemotePartyIdEnabled) {
            return setRfc3325DraftRemotePartyIdEnabled(PbDefaultable.of(rfc3325DraftRemotePartyIdEnabled));
        }

        public Builder setRfc3325DraftRemotePartyIdEnabled(final boolean rfc3325DraftRemotePartyIdEnabled) {
            return setRfc3325DraftRemotePartyIdEnabled(Boolean.valueOf(rfc3325DraftRemotePartyIdEnabled));
        }

        public PbDefaultable<Boolean> getRfc3326Cancel() {
            return this.rfc3326Cancel;
        }

        public Builder setRfc3326Cancel(final PbDefaultable<Boolean> rfc3326Cancel) {
            PbArguments.checkNotNull(rfc3326Cancel, "rfc3326Cancel");
            this.rfc3326Cancel = rfc3326Cancel;
            return this;
        }

        public Builder setRfc3326Cancel(final Boolean rfc3326Cancel) {
            return setRfc3326Cancel(PbDefaultable.of(rfc3326Cancel));
        }

        public Builder setRfc3326Cancel(final boolean rfc3326Cancel) {
            return setRfc3326Cancel(Boolean.valueOf(rfc3326Cancel));
        }

        public PbDefaultable<Boolean> getRfc3326CancelCompletedElsewhere() {
            return this.rfc3326CancelCompletedElsewhere;
        }

        public Builder setRfc3326CancelCompletedElsewhere(final PbDefaultable<Boolean> rfc3326CancelCompletedElsewhere) {
            PbArguments.checkNotNull(rfc3326CancelCompletedElsewhere, "rfc3326CancelCompletedElsewhere");
            this.rfc3326CancelCompletedElsewhere = rfc3326CancelCompletedElsewhere;
            return this;
        }

        public Builder setRfc3326CancelCompletedElsewhere(final Boolean rfc3326CancelCompletedElsewhere) {
            return setRfc3326CancelCompletedElsewhere(PbDefaultable.of(rfc3326CancelCompletedElsewhere));
        }

        public Builder setRfc3326CancelCompletedElsewhere(final boolean rfc3326CancelCompletedElsewhere) {
            return setRfc3326CancelCompletedElsewhere(Boolean.valueOf(rfc3326CancelCompletedElsewhere));
        }

        public PbDefaultable<Boolean> getRfc3327Enabled() {
            return this.rfc3327Enabled;
        }

        public Builder setRfc3327Enabled(final PbDefaultable<Boolean> rfc3327Enabled) {
            PbArguments.checkNotNull(rfc3327Enabled, "rfc3327Enabled");
            this.rfc3327Enabled = rfc3327Enabled;
            return this;
        }

        public Builder setRfc3327Enabled(final Boolean rfc3327Enabled) {
            return setRfc3327Enabled(PbDefaultable.of(rfc3327Enabled));
        }

        public Builder setRfc3327Enabled(final boolean rfc3327Enabled) {
            return setRfc3327Enabled(Boolean.valueOf(rfc3327Enabled));
        }

        public PbDefaultable<Boolean> getRfc3455Enabled() {
            return this.rfc3455Enabled;
        }

        public Builder setRfc3455Enabled(final PbDefaultable<Boolean> rfc3455Enabled) {
            PbArguments.checkNotNull(rfc3455Enabled, "rfc3455Enabled");
            this.rfc3455Enabled = rfc3455Enabled;
            return this;
        }

        public Builder setRfc3455Enabled(final Boolean rfc3455Enabled) {
            return setRfc3455Enabled(PbDefaultable.of(rfc3455Enabled));
        }

        public Builder setRfc3455Enabled(final boolean rfc3455Enabled) {
            return setRfc3455Enabled(Boolean.valueOf(rfc3455Enabled));
        }

        public PbDefaultable<Boolean> getRfc3515EnabledOutgoing() {
            return this.rfc3515EnabledOutgoing;
        }

        public Builder setRfc3515EnabledOutgoing(final PbDefaultable<Boolean> rfc3515EnabledOutgoing) {
            PbArguments.checkNotNull(rfc3515EnabledOutgoing, "rfc3515EnabledOutgoing");
            this.rfc3515EnabledOutgoing = rfc3515EnabledOutgoing;
            return this;
        }

        public Builder setRfc3515EnabledOutgoing(final Boolean rfc3515EnabledOutgoing) {
            return setRfc3515EnabledOutgoing(PbDefaultable.of(rfc3515EnabledOutgoing));
        }

        public Builder setRfc3515EnabledOutgoing(final boolean rfc3515EnabledOutgoing) {
            return setRfc3515EnabledOutgoing(Boolean.valueOf(rfc3515EnabledOutgoing));
        }

        public PbDefaultable<Boolean> getRfc3515EnabledIncoming() {
            return this.rfc3515EnabledIncoming;
        }

        public Builder setRfc3515EnabledIncoming(final PbDefaultable<Boolean> rfc3515EnabledIncoming) {
            PbArguments.checkNotNull(rfc3515EnabledIncoming, "rfc3515EnabledIncoming");
            this.rfc3515EnabledIncoming = rfc3515EnabledIncoming;
            return this;
        }

        public Builder setRfc3515EnabledIncoming(final Boolean rfc3515EnabledIncoming) {
            return setRfc3515EnabledIncoming(PbDefaultable.of(rfc3515EnabledIncoming));
        }

        public Builder setRfc3515EnabledIncoming(final boolean rfc3515EnabledIncoming) {
            return setRfc3515EnabledIncoming(Boolean.valueOf(rfc3515EnabledIncoming));
        }

        public PbDefaultable<Boolean> getRfc3515AssumeSupported() {
            return this.rfc3515AssumeSupported;
        }

        public Builder setRfc3515AssumeSupported(final PbDefaultable<Boolean> rfc3515AssumeSupported) {
            PbArguments.checkNotNull(rfc3515AssumeSupported, "rfc3515AssumeSupported");
            this.rfc3515AssumeSupported = rfc3515AssumeSupported;
            return this;
        }

        public Builder setRfc3515AssumeSupported(final Boolean rfc3515AssumeSupported) {
            return setRfc3515AssumeSupported(PbDefaultable.of(rfc3515AssumeSupported));
        }

        public Builder setRfc3515AssumeSupported(final boolean rfc3515AssumeSupported) {
            return setRfc3515AssumeSupported(Boolean.valueOf(rfc3515AssumeSupported));
        }

        public PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> getRfc3515InhibitFlagsIncoming() {
            return this.rfc3515InhibitFlagsIncoming;
        }

        public Builder setRfc3515InhibitFlagsIncoming(final PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> rfc3515InhibitFlagsIncoming) {
            PbArguments.checkNotNull(rfc3515InhibitFlagsIncoming, "rfc3515InhibitFlagsIncoming");
            this.rfc3515InhibitFlagsIncoming = rfc3515InhibitFlagsIncoming;
            return this;
        }

        public Builder setRfc3515InhibitFlagsIncoming(final PbFlagSet<SipuaDialogInhibitFlag> rfc3515InhibitFlagsIncoming) {
            return setRfc3515InhibitFlagsIncoming(PbDefaultable.of(rfc3515InhibitFlagsIncoming));
        }

        public PbDefaultable<Integer> getRfc3515InhibitTimerIncoming() {
            return this.rfc3515InhibitTimerIncoming;
        }

        public Builder setRfc3515InhibitTimerIncoming(final PbDefaultable<Integer> rfc3515InhibitTimerIncoming) {
            PbArguments.checkNotNull(rfc3515InhibitTimerIncoming, "rfc3515InhibitTimerIncoming");
            this.rfc3515InhibitTimerIncoming = rfc3515InhibitTimerIncoming;
            return this;
        }

        public Builder setRfc3515InhibitTimerIncoming(final Integer rfc3515InhibitTimerIncoming) {
            return setRfc3515InhibitTimerIncoming(PbDefaultable.of(rfc3515InhibitTimerIncoming));
        }

        /**
         * int overload for the incoming inhibit timer, boxed with Integer.valueOf.
         */
        public Builder setRfc3515InhibitTimerIncoming(final int rfc3515InhibitTimerIncoming) {
            return setRfc3515InhibitTimerIncoming(Integer.valueOf(rfc3515InhibitTimerIncoming));
        }

        public PbDefaultable<PbFlagSet<SipuaRfc3515NotifyFlag>> getRfc3515NotifyIncoming() {
            return this.rfc3515NotifyIncoming;
        }

        public Builder setRfc3515NotifyIncoming(final PbDefaultable<PbFlagSet<SipuaRfc3515NotifyFlag>> rfc3515NotifyIncoming) {
            PbArguments.checkNotNull(rfc3515NotifyIncoming, "rfc3515NotifyIncoming");
            this.rfc3515NotifyIncoming = rfc3515NotifyIncoming;
            return this;
        }

        public Builder setRfc3515NotifyIncoming(final PbFlagSet<SipuaRfc3515NotifyFlag> rfc3515NotifyIncoming) {
            return setRfc3515NotifyIncoming(PbDefaultable.of(rfc3515NotifyIncoming));
        }

        public PbDefaultable<Boolean> getRfc3515NotifyTerminateSubscriptionIncoming() {
            return this.rfc3515NotifyTerminateSubscriptionIncoming;
        }

        public Builder setRfc3515NotifyTerminateSubscriptionIncoming(final PbDefaultable<Boolean> rfc3515NotifyTerminateSubscriptionIncoming) {
            PbArguments.checkNotNull(rfc3515NotifyTerminateSubscriptionIncoming, "rfc3515NotifyTerminateSubscriptionIncoming");
            this.rfc3515NotifyTerminateSubscriptionIncoming = rfc3515NotifyTerminateSubscriptionIncoming;
            return this;
        }

        public Builder setRfc3515NotifyTerminateSubscriptionIncoming(final Boolean rfc3515NotifyTerminateSubscriptionIncoming) {
            return setRfc3515NotifyTerminateSubscriptionIncoming(PbDefaultable.of(rfc3515NotifyTerminateSubscriptionIncoming));
        }

        public Builder setRfc3515NotifyTerminateSubscriptionIncoming(final boolean rfc3515NotifyTerminateSubscriptionIncoming) {
            return setRfc3515NotifyTerminateSubscriptionIncoming(Boolean.valueOf(rfc3515NotifyTerminateSubscriptionIncoming));
        }

        public PbDefaultable<Boolean> getRfc3515NoSiptpPool() {
            return this.rfc3515NoSiptpPool;
        }

        public Builder setRfc3515NoSiptpPool(final PbDefaultable<Boolean> rfc3515NoSiptpPool) {
            PbArguments.checkNotNull(rfc3515NoSiptpPool, "rfc3515NoSiptpPool");
            this.rfc3515NoSiptpPool = rfc3515NoSiptpPool;
            return this;
        }

        public Builder setRfc3515NoSiptpPool(final Boolean rfc3515NoSiptpPool) {
            return setRfc3515NoSiptpPool(PbDefaultable.of(rfc3515NoSiptpPool));
        }

        public Builder setRfc3515NoSiptpPool(final boolean rfc3515NoSiptpPool) {
            return setRfc3515NoSiptpPool(Boolean.valueOf(rfc3515NoSiptpPool));
        }

        public PbDefaultable<Boolean> getRfc3515NoSiprt() {
            return this.rfc3515NoSiprt;
        }

        public Builder setRfc3515NoSiprt(final PbDefaultable<Boolean> rfc3515NoSiprt) {
            PbArguments.checkNotNull(rfc3515NoSiprt, "rfc3515NoSiprt");
            this.rfc3515NoSiprt = rfc3515NoSiprt;
            return this;
        }

        public Builder setRfc3515NoSiprt(final Boolean rfc3515NoSiprt) {
            return setRfc3515NoSiprt(PbDefaultable.of(rfc3515NoSiprt));
        }

        public Builder setRfc3515NoSiprt(final boolean rfc3515NoSiprt) {
            return setRfc3515NoSiprt(Boolean.valueOf(rfc3515NoSiprt));
        }

        public PbDefaultable<Boolean> getRfc3608Enabled() {
            return this.rfc3608Enabled;
        }

        public Builder setRfc3608Enabled(final PbDefaultable<Boolean> rfc3608Enabled) {
            PbArguments.checkNotNull(rfc3608Enabled, "rfc3608Enabled");
            this.rfc3608Enabled = rfc3608Enabled;
            return this;
        }

        public Builder setRfc3608Enabled(final Boolean rfc3608Enabled) {
            return setRfc3608Enabled(PbDefaultable.of(rfc3608Enabled));
        }

        public Builder setRfc3608Enabled(final boolean rfc3608Enabled) {
            return setRfc3608Enabled(Boolean.valueOf(rfc3608Enabled));
        }

        public PbDefaultable<Boolean> getRfc3891Enabled() {
            return this.rfc3891Enabled;
        }

        public Builder setRfc3891Enabled(final PbDefaultable<Boolean> rfc3891Enabled) {
            PbArguments.checkNotNull(rfc3891Enabled, "rfc3891Enabled");
            this.rfc3891Enabled = rfc3891Enabled;
            return this;
        }

        public Builder setRfc3891Enabled(final Boolean rfc3891Enabled) {
            return setRfc3891Enabled(PbDefaultable.of(rfc3891Enabled));
        }

        public Builder setRfc3891Enabled(final boolean rfc3891Enabled) {
            return setRfc3891Enabled(Boolean.valueOf(rfc3891Enabled));
        }

        public PbDefaultable<Boolean> getRfc3891AssumeSupported() {
            return this.rfc3891AssumeSupported;
        }

        public Builder setRfc3891AssumeSupported(final PbDefaultable<Boolean> rfc3891AssumeSupported) {
            PbArguments.checkNotNull(rfc3891AssumeSupported, "rfc3891AssumeSupported");
            this.rfc3891AssumeSupported = rfc3891AssumeSupported;
            return this;
        }

        public Builder setRfc3891AssumeSupported(final Boolean rfc3891AssumeSupported) {
            return setRfc3891AssumeSupported(PbDefaultable.of(rfc3891AssumeSupported));
        }

        public Builder setRfc3891AssumeSupported(final boolean rfc3891AssumeSupported) {
            return setRfc3891AssumeSupported(Boolean.valueOf(rfc3891AssumeSupported));
        }

        public PbDefaultable<Boolean> getRfc3891PermitUnauthenticated() {
            return this.rfc3891PermitUnauthenticated;
        }

        public Builder setRfc3891PermitUnauthenticated(final PbDefaultable<Boolean> rfc3891PermitUnauthenticated) {
            PbArguments.checkNotNull(rfc3891PermitUnauthenticated, "rfc3891PermitUnauthenticated");
            this.rfc3891PermitUnauthenticated = rfc3891PermitUnauthenticated;
            return this;
        }

        public Builder setRfc3891PermitUnauthenticated(final Boolean rfc3891PermitUnauthenticated) {
            return setRfc3891PermitUnauthenticated(PbDefaultable.of(rfc3891PermitUnauthenticated));
        }

        public Builder setRfc3891PermitUnauthenticated(final boolean rfc3891PermitUnauthenticated) {
            return setRfc3891PermitUnauthenticated(Boolean.valueOf(rfc3891PermitUnauthenticated));
        }

        public PbDefaultable<Boolean> getRfc3892Enabled() {
            return this.rfc3892Enabled;
        }

        public Builder setRfc3892Enabled(final PbDefaultable<Boolean> rfc3892Enabled) {
            PbArguments.checkNotNull(rfc3892Enabled, "rfc3892Enabled");
            this.rfc3892Enabled = rfc3892Enabled;
            return this;
        }

        public Builder setRfc3892Enabled(final Boolean rfc3892Enabled) {
            return setRfc3892Enabled(PbDefaultable.of(rfc3892Enabled));
        }

        public Builder setRfc3892Enabled(final boolean rfc3892Enabled) {
            return setRfc3892Enabled(Boolean.valueOf(rfc3892Enabled));
        }

        public PbDefaultable<Boolean> getRfc3892Lync() {
            return this.rfc3892Lync;
        }

        public Builder setRfc3892Lync(final PbDefaultable<Boolean> rfc3892Lync) {
            PbArguments.checkNotNull(rfc3892Lync, "rfc3892Lync");
            this.rfc3892Lync = rfc3892Lync;
            return this;
        }

        public Builder setRfc3892Lync(final Boolean rfc3892Lync) {
            return setRfc3892Lync(PbDefaultable.of(rfc3892Lync));
        }

        public Builder setRfc3892Lync(final boolean rfc3892Lync) {
            return setRfc3892Lync(Boolean.valueOf(rfc3892Lync));
        }

        public PbDefaultable<Boolean> getRfc4028Enabled() {
            return this.rfc4028Enabled;
        }

        public Builder setRfc4028Enabled(final PbDefaultable<Boolean> rfc4028Enabled) {
            PbArguments.checkNotNull(rfc4028Enabled, "rfc4028Enabled");
            this.rfc4028Enabled = rfc4028Enabled;
            return this;
        }

        public Builder setRfc4028Enabled(final Boolean rfc4028Enabled) {
            return setRfc4028Enabled(PbDefaultable.of(rfc4028Enabled));
        }

        public Builder setRfc4028Enabled(final boolean rfc4028Enabled) {
            return setRfc4028Enabled(Boolean.valueOf(rfc4028Enabled));
        }

        public PbDefaultable<PbFlagSet<SipuaRfc4028Flags>> getRfc4028Flags() {
            return this.rfc4028Flags;
        }

        public Builder setRfc4028Flags(final PbDefaultable<PbFlagSet<SipuaRfc4028Flags>> rfc4028Flags) {
            PbArguments.checkNotNull(rfc4028Flags, "rfc4028Flags");
            this.rfc4028Flags = rfc4028Flags;
            return this;
        }

        public Builder setRfc4028Flags(final PbFlagSet<SipuaRfc4028Flags> rfc4028Flags) {
            return setRfc4028Flags(PbDefaultable.of(rfc4028Flags));
        }

        public PbDefaultable<Integer> getRfc4028MinSessionExpires() {
            return this.rfc4028MinSessionExpires;
        }

        public Builder setRfc4028MinSessionExpires(final PbDefaultable<Integer> rfc4028MinSessionExpires) {
            PbArguments.checkNotNull(rfc4028MinSessionExpires, "rfc4028MinSessionExpires");
            this.rfc4028MinSessionExpires = rfc4028MinSessionExpires;
            return this;
        }

        public Builder setRfc4028MinSessionExpires(final Integer rfc4028MinSessionExpires) {
            return setRfc4028MinSessionExpires(PbDefaultable.of(rfc4028MinSessionExpires));
        }

        /**
         * Stores the minimum session expiry as given; no comparison with the session or maximum
         * value happens here.
         */
        public Builder setRfc4028MinSessionExpires(final int rfc4028MinSessionExpires) {
            return setRfc4028MinSessionExpires(Integer.valueOf(rfc4028MinSessionExpires));
        }

        public PbDefaultable<Integer> getRfc4028SessionExpires() {
            return this.rfc4028SessionExpires;
        }

        public Builder setRfc4028SessionExpires(final PbDefaultable<Integer> rfc4028SessionExpires) {
            PbArguments.checkNotNull(rfc4028SessionExpires, "rfc4028SessionExpires");
            this.rfc4028SessionExpires = rfc4028SessionExpires;
            return this;
        }

        public Builder setRfc4028SessionExpires(final Integer rfc4028SessionExpires) {
            return setRfc4028SessionExpires(PbDefaultable.of(rfc4028SessionExpires));
        }

        /**
         * Stores the session expiry as given. For example, setRfc4028SessionExpires(600) makes the
         * effective value 600 instead of 1800, and store(false, …) writes it.
         */
        public Builder setRfc4028SessionExpires(final int rfc4028SessionExpires) {
            return setRfc4028SessionExpires(Integer.valueOf(rfc4028SessionExpires));
        }

        public PbDefaultable<Integer> getRfc4028MaxSessionExpires() {
            return this.rfc4028MaxSessionExpires;
        }

        public Builder setRfc4028MaxSessionExpires(final PbDefaultable<Integer> rfc4028MaxSessionExpires) {
            PbArguments.checkNotNull(rfc4028MaxSessionExpires, "rfc4028MaxSessionExpires");
            this.rfc4028MaxSessionExpires = rfc4028MaxSessionExpires;
            return this;
        }

        public Builder setRfc4028MaxSessionExpires(final Integer rfc4028MaxSessionExpires) {
            return setRfc4028MaxSessionExpires(PbDefaultable.of(rfc4028MaxSessionExpires));
        }

        /**
         * Stores the maximum as given; the 7200 fallback applies only while the field is unset.
         */
        public Builder setRfc4028MaxSessionExpires(final int rfc4028MaxSessionExpires) {
            return setRfc4028MaxSessionExpires(Integer.valueOf(rfc4028MaxSessionExpires));
        }

        public PbDefaultable<Boolean> getRfc4412Enabled() {
            return this.rfc4412Enabled;
        }

        public Builder setRfc4412Enabled(final PbDefaultable<Boolean> rfc4412Enabled) {
            PbArguments.checkNotNull(rfc4412Enabled, "rfc4412Enabled");
            this.rfc4412Enabled = rfc4412Enabled;
            return this;
        }

        public Builder setRfc4412Enabled(final Boolean rfc4412Enabled) {
            return setRfc4412Enabled(PbDefaultable.of(rfc4412Enabled));
        }

        public Builder setRfc4412Enabled(final boolean rfc4412Enabled) {
            return setRfc4412Enabled(Boolean.valueOf(rfc4412Enabled));
        }

        public PbDefaultable<Boolean> getRfc4412RequiredOutgoing() {
            return this.rfc4412RequiredOutgoing;
        }

        public Builder setRfc4412RequiredOutgoing(final PbDefaultable<Boolean> rfc4412RequiredOutgoing) {
            PbArguments.checkNotNull(rfc4412RequiredOutgoing, "rfc4412RequiredOutgoing");
            this.rfc4412RequiredOutgoing = rfc4412RequiredOutgoing;
            return this;
        }

        public Builder setRfc4412RequiredOutgoing(final Boolean rfc4412RequiredOutgoing) {
            return setRfc4412RequiredOutgoing(PbDefaultable.of(rfc4412RequiredOutgoing));
        }

        public Builder setRfc4412RequiredOutgoing(final boolean rfc4412RequiredOutgoing) {
            return setRfc4412RequiredOutgoing(Boolean.valueOf(rfc4412RequiredOutgoing));
        }

        public PbDefaultable<Boolean> getRfc4412RequiredIncoming() {
            return this.rfc4412RequiredIncoming;
        }

        public Builder setRfc4412RequiredIncoming(final PbDefaultable<Boolean> rfc4412RequiredIncoming) {
            PbArguments.checkNotNull(rfc4412RequiredIncoming, "rfc4412RequiredIncoming");
            this.rfc4412RequiredIncoming = rfc4412RequiredIncoming;
            return this;
        }

        public Builder setRfc4412RequiredIncoming(final Boolean rfc4412RequiredIncoming) {
            return setRfc4412RequiredIncoming(PbDefaultable.of(rfc4412RequiredIncoming));
        }

        public Builder setRfc4412RequiredIncoming(final boolean rfc4412RequiredIncoming) {
            return setRfc4412RequiredIncoming(Boolean.valueOf(rfc4412RequiredIncoming));
        }

        public PbDefaultable<Boolean> getRfc4916Enabled() {
            return this.rfc4916Enabled;
        }

        public Builder setRfc4916Enabled(final PbDefaultable<Boolean> rfc4916Enabled) {
            PbArguments.checkNotNull(rfc4916Enabled, "rfc4916Enabled");
            this.rfc4916Enabled = rfc4916Enabled;
            return this;
        }

        public Builder setRfc4916Enabled(final Boolean rfc4916Enabled) {
            return setRfc4916Enabled(PbDefaultable.of(rfc4916Enabled));
        }

        public Builder setRfc4916Enabled(final boolean rfc4916Enabled) {
            return setRfc4916Enabled(Boolean.valueOf(rfc4916Enabled));
        }

        public PbDefaultable<Boolean> getRfc4916AssumeSupported() {
            return this.rfc4916AssumeSupported;
        }

        public Builder setRfc4916AssumeSupported(final PbDefaultable<Boolean> rfc4916AssumeSupported) {
            PbArguments.checkNotNull(rfc4916AssumeSupported, "rfc4916AssumeSupported");
            this.rfc4916AssumeSupported = rfc4916AssumeSupported;
            return this;
        }

        public Builder setRfc4916AssumeSupported(final Boolean rfc4916AssumeSupported) {
            return setRfc4916AssumeSupported(PbDefaultable.of(rfc4916AssumeSupported));
        }

        public Builder setRfc4916AssumeSupported(final boolean rfc4916AssumeSupported) {
            return setRfc4916AssumeSupported(Boolean.valueOf(rfc4916AssumeSupported));
        }

        public PbDefaultable<Boolean> getRfc4916IgnoreUpdate() {
            return this.rfc4916IgnoreUpdate;
        }

        public Builder setRfc4916IgnoreUpdate(final PbDefaultable<Boolean> rfc4916IgnoreUpdate) {
            PbArguments.checkNotNull(rfc4916IgnoreUpdate, "rfc4916IgnoreUpdate");
            this.rfc4916IgnoreUpdate = rfc4916IgnoreUpdate;
            return this;
        }

        public Builder setRfc4916IgnoreUpdate(final Boolean rfc4916IgnoreUpdate) {
            return setRfc4916IgnoreUpdate(PbDefaultable.of(rfc4916IgnoreUpdate));
        }

        public Builder setRfc4916IgnoreUpdate(final boolean rfc4916IgnoreUpdate) {
            return setRfc4916IgnoreUpdate(Boolean.valueOf(rfc4916IgnoreUpdate));
        }

        public PbDefaultable<Boolean> getRfc5806Enabled() {
            return this.rfc5806Enabled;
        }

        public Builder setRfc5806Enabled(final PbDefaultable<Boolean> rfc5806Enabled) {
            PbArguments.checkNotNull(rfc5806Enabled, "rfc5806Enabled");
            this.rfc5806Enabled = rfc5806Enabled;
            return this;
        }

        public Builder setRfc5806Enabled(final Boolean rfc5806Enabled) {
            return setRfc5806Enabled(PbDefaultable.of(rfc5806Enabled));
        }

        public Builder setRfc5806Enabled(final boolean rfc5806Enabled) {
            return setRfc5806Enabled(Boolean.valueOf(rfc5806Enabled));
        }

        public PbDefaultable<SipuaRedirectInfoType> getRfc5806RedirectInfoType() {
            return this.rfc5806RedirectInfoType;
        }

        public Builder setRfc5806RedirectInfoType(final PbDefaultable<SipuaRedirectInfoType> rfc5806RedirectInfoType) {
            PbArguments.checkNotNull(rfc5806RedirectInfoType, "rfc5806RedirectInfoType");
            this.rfc5806RedirectInfoType = rfc5806RedirectInfoType;
            return this;
        }

        public Builder setRfc5806RedirectInfoType(final SipuaRedirectInfoType rfc5806RedirectInfoType) {
            return setRfc5806RedirectInfoType(PbDefaultable.of(rfc5806RedirectInfoType));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getRfc5806MapAddressOutgoing() {
            return this.rfc5806MapAddressOutgoing;
        }

        public Builder setRfc5806MapAddressOutgoing(final PbDefaultable<SipuaMapAddressOutgoing> rfc5806MapAddressOutgoing) {
            PbArguments.checkNotNull(rfc5806MapAddressOutgoing, "rfc5806MapAddressOutgoing");
            this.rfc5806MapAddressOutgoing = rfc5806MapAddressOutgoing;
            return this;
        }

        /**
         * Wraps an outgoing map for the rfc5806 redirect handling, marking it as set.
         */
        public Builder setRfc5806MapAddressOutgoing(final SipuaMapAddressOutgoing rfc5806MapAddressOutgoing) {
            return setRfc5806MapAddressOutgoing(PbDefaultable.of(rfc5806MapAddressOutgoing));
        }

        public PbDefaultable<Boolean> getRfc6442Enabled() {
            return this.rfc6442Enabled;
        }

        public Builder setRfc6442Enabled(final PbDefaultable<Boolean> rfc6442Enabled) {
            PbArguments.checkNotNull(rfc6442Enabled, "rfc6442Enabled");
            this.rfc6442Enabled = rfc6442Enabled;
            return this;
        }

        public Builder setRfc6442Enabled(final Boolean rfc6442Enabled) {
            return setRfc6442Enabled(PbDefaultable.of(rfc6442Enabled));
        }

        public Builder setRfc6442Enabled(final boolean rfc6442Enabled) {
            return setRfc6442Enabled(Boolean.valueOf(rfc6442Enabled));
        }

        public PbDefaultable<Boolean> getRfc7044Enabled() {
            return this.rfc7044Enabled;
        }

        public Builder setRfc7044Enabled(final PbDefaultable<Boolean> rfc7044Enabled) {
            PbArguments.checkNotNull(rfc7044Enabled, "rfc7044Enabled");
            this.rfc7044Enabled = rfc7044Enabled;
            return this;
        }

        public Builder setRfc7044Enabled(final Boolean rfc7044Enabled) {
            return setRfc7044Enabled(PbDefaultable.of(rfc7044Enabled));
        }

        public Builder setRfc7044Enabled(final boolean rfc7044Enabled) {
            return setRfc7044Enabled(Boolean.valueOf(rfc7044Enabled));
        }

        public PbDefaultable<SipuaRedirectInfoType> getRfc7044RedirectInfoType() {
            return this.rfc7044RedirectInfoType;
        }

        public Builder setRfc7044RedirectInfoType(final PbDefaultable<SipuaRedirectInfoType> rfc7044RedirectInfoType) {
            PbArguments.checkNotNull(rfc7044RedirectInfoType, "rfc7044RedirectInfoType");
            this.rfc7044RedirectInfoType = rfc7044RedirectInfoType;
            return this;
        }

        public Builder setRfc7044RedirectInfoType(final SipuaRedirectInfoType rfc7044RedirectInfoType) {
            return setRfc7044RedirectInfoType(PbDefaultable.of(rfc7044RedirectInfoType));
        }

        public PbDefaultable<SipuaMapAddressOutgoing> getRfc7044MapAddressOutgoing() {
            return this.rfc7044MapAddressOutgoing;
        }

        public Builder setRfc7044MapAddressOutgoing(final PbDefaultable<SipuaMapAddressOutgoing> rfc7044MapAddressOutgoing) {
            PbArguments.checkNotNull(rfc7044MapAddressOutgoing, "rfc7044MapAddressOutgoing");
            this.rfc7044MapAddressOutgoing = rfc7044MapAddressOutgoing;
            return this;
        }

        public Builder setRfc7044MapAddressOutgoing(final SipuaMapAddressOutgoing rfc7044MapAddressOutgoing) {
            return setRfc7044MapAddressOutgoing(PbDefaultable.of(rfc7044MapAddressOutgoing));
        }

        public PbDefaultable<Boolean> getRfc7433Enabled() {
            return this.rfc7433Enabled;
        }

        public Builder setRfc7433Enabled(final PbDefaultable<Boolean> rfc7433Enabled) {
            PbArguments.checkNotNull(rfc7433Enabled, "rfc7433Enabled");
            this.rfc7433Enabled = rfc7433Enabled;
            return this;
        }

        public Builder setRfc7433Enabled(final Boolean rfc7433Enabled) {
            return setRfc7433Enabled(PbDefaultable.of(rfc7433Enabled));
        }

        public Builder setRfc7433Enabled(final boolean rfc7433Enabled) {
            return setRfc7433Enabled(Boolean.valueOf(rfc7433Enabled));
        }

        public PbOptional<String> getVndGooglePbxTrunkSecretKey() {
            return this.vndGooglePbxTrunkSecretKey;
        }

        /**
         * Replaces the secret key wrapper; PbOptional.empty() removes the key. The value is held
         * as a String in the builder and in the built options.
         */
        public Builder setVndGooglePbxTrunkSecretKey(final PbOptional<String> vndGooglePbxTrunkSecretKey) {
            PbArguments.checkNotNull(vndGooglePbxTrunkSecretKey, "vndGooglePbxTrunkSecretKey");
            this.vndGooglePbxTrunkSecretKey = vndGooglePbxTrunkSecretKey;
            return this;
        }

        /**
         * Wraps the key with PbOptional.of.
         */
        public Builder setVndGooglePbxTrunkSecretKey(final String vndGooglePbxTrunkSecretKey) {
            return setVndGooglePbxTrunkSecretKey(PbOptional.of(vndGooglePbxTrunkSecretKey));
        }

        public PbDefaultable<Integer> getTweakInviteGraceTimer() {
            return this.tweakInviteGraceTimer;
        }

        public Builder setTweakInviteGraceTimer(final PbDefaultable<Integer> tweakInviteGraceTimer) {
            PbArguments.checkNotNull(tweakInviteGraceTimer, "tweakInviteGraceTimer");
            this.tweakInviteGraceTimer = tweakInviteGraceTimer;
            return this;
        }

        public Builder setTweakInviteGraceTimer(final Integer tweakInviteGraceTimer) {
            return setTweakInviteGraceTimer(PbDefaultable.of(tweakInviteGraceTimer));
        }

        public Builder setTweakInviteGraceTimer(final int tweakInviteGraceTimer) {
            return setTweakInviteGraceTimer(Integer.valueOf(tweakInviteGraceTimer));
        }

        public PbDefaultable<Integer> getTweakRegistrationGuardTimer() {
            return this.tweakRegistrationGuardTimer;
        }

        public Builder setTweakRegistrationGuardTimer(final PbDefaultable<Integer> tweakRegistrationGuardTimer) {
            PbArguments.checkNotNull(tweakRegistrationGuardTimer, "tweakRegistrationGuardTimer");
            this.tweakRegistrationGuardTimer = tweakRegistrationGuardTimer;
            return this;
        }

        public Builder setTweakRegistrationGuardTimer(final Integer tweakRegistrationGuardTimer) {
            return setTweakRegistrationGuardTimer(PbDefaultable.of(tweakRegistrationGuardTimer));
        }

        public Builder setTweakRegistrationGuardTimer(final int tweakRegistrationGuardTimer) {
            return setTweakRegistrationGuardTimer(Integer.valueOf(tweakRegistrationGuardTimer));
        }

        public PbDefaultable<SipuaRegistrationDialogMode> getTweakRegistrationDialogMode() {
            return this.tweakRegistrationDialogMode;
        }

        public Builder setTweakRegistrationDialogMode(final PbDefaultable<SipuaRegistrationDialogMode> tweakRegistrationDialogMode) {
            PbArguments.checkNotNull(tweakRegistrationDialogMode, "tweakRegistrationDialogMode");
            this.tweakRegistrationDialogMode = tweakRegistrationDialogMode;
            return this;
        }

        /**
         * Wraps the mode with PbDefaultable.of, so even NEW counts as set.
         */
        public Builder setTweakRegistrationDialogMode(final SipuaRegistrationDialogMode tweakRegistrationDialogMode) {
            return setTweakRegistrationDialogMode(PbDefaultable.of(tweakRegistrationDialogMode));
        }

        public PbOptional<MimeOptions> getTweakMimeOptions() {
            return this.tweakMimeOptions;
        }

        /**
         * PbOptional.empty() drops the nested mime options.
         */
        public Builder setTweakMimeOptions(final PbOptional<MimeOptions> tweakMimeOptions) {
            PbArguments.checkNotNull(tweakMimeOptions, "tweakMimeOptions");
            this.tweakMimeOptions = tweakMimeOptions;
            return this;
        }

        public Builder setTweakMimeOptions(final MimeOptions tweakMimeOptions) {
            return setTweakMimeOptions(PbOptional.of(tweakMimeOptions));
        }

        public PbDefaultable<Integer> getTweakRequestPendingWait() {
            return this.tweakRequestPendingWait;
        }

        public Builder setTweakRequestPendingWait(final PbDefaultable<Integer> tweakRequestPendingWait) {
            PbArguments.checkNotNull(tweakRequestPendingWait, "tweakRequestPendingWait");
            this.tweakRequestPendingWait = tweakRequestPendingWait;
            return this;
        }

        public Builder setTweakRequestPendingWait(final Integer tweakRequestPendingWait) {
            return setTweakRequestPendingWait(PbDefaultable.of(tweakRequestPendingWait));
        }

        public Builder setTweakRequestPendingWait(final int tweakRequestPendingWait) {
            return setTweakRequestPendingWait(Integer.valueOf(tweakRequestPendingWait));
        }

        public PbDefaultable<Boolean> getTweakRequestPendingShorten() {
            return this.tweakRequestPendingShorten;
        }

        public Builder setTweakRequestPendingShorten(final PbDefaultable<Boolean> tweakRequestPendingShorten) {
            PbArguments.checkNotNull(tweakRequestPendingShorten, "tweakRequestPendingShorten");
            this.tweakRequestPendingShorten = tweakRequestPendingShorten;
            return this;
        }

        public Builder setTweakRequestPendingShorten(final Boolean tweakRequestPendingShorten) {
            return setTweakRequestPendingShorten(PbDefaultable.of(tweakRequestPendingShorten));
        }

        public Builder setTweakRequestPendingShorten(final boolean tweakRequestPendingShorten) {
            return setTweakRequestPendingShorten(Boolean.valueOf(tweakRequestPendingShorten));
        }

        public PbDefaultable<Boolean> getTweakKeepDialogOnAuthentication() {
            return this.tweakKeepDialogOnAuthentication;
        }

        public Builder setTweakKeepDialogOnAuthentication(final PbDefaultable<Boolean> tweakKeepDialogOnAuthentication) {
            PbArguments.checkNotNull(tweakKeepDialogOnAuthentication, "tweakKeepDialogOnAuthentication");
            this.tweakKeepDialogOnAuthentication = tweakKeepDialogOnAuthentication;
            return this;
        }

        public Builder setTweakKeepDialogOnAuthentication(final Boolean tweakKeepDialogOnAuthentication) {
            return setTweakKeepDialogOnAuthentication(PbDefaultable.of(tweakKeepDialogOnAuthentication));
        }

        public Builder setTweakKeepDialogOnAuthentication(final boolean tweakKeepDialogOnAuthentication) {
            return setTweakKeepDialogOnAuthentication(Boolean.valueOf(tweakKeepDialogOnAuthentication));
        }

        public PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> getTweakInviteIncomingInhibitFlags() {
            return this.tweakInviteIncomingInhibitFlags;
        }

        public Builder setTweakInviteIncomingInhibitFlags(final PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> tweakInviteIncomingInhibitFlags) {
            PbArguments.checkNotNull(tweakInviteIncomingInhibitFlags, "tweakInviteIncomingInhibitFlags");
            this.tweakInviteIncomingInhibitFlags = tweakInviteIncomingInhibitFlags;
            return this;
        }

        public Builder setTweakInviteIncomingInhibitFlags(final PbFlagSet<SipuaDialogInhibitFlag> tweakInviteIncomingInhibitFlags) {
            return setTweakInviteIncomingInhibitFlags(PbDefaultable.of(tweakInviteIncomingInhibitFlags));
        }

        public PbDefaultable<Integer> getTweakInviteIncomingInhibitTimer() {
            return this.tweakInviteIncomingInhibitTimer;
        }

        public Builder setTweakInviteIncomingInhibitTimer(final PbDefaultable<Integer> tweakInviteIncomingInhibitTimer) {
            PbArguments.checkNotNull(tweakInviteIncomingInhibitTimer, "tweakInviteIncomingInhibitTimer");
            this.tweakInviteIncomingInhibitTimer = tweakInviteIncomingInhibitTimer;
            return this;
        }

        public Builder setTweakInviteIncomingInhibitTimer(final Integer tweakInviteIncomingInhibitTimer) {
            return setTweakInviteIncomingInhibitTimer(PbDefaultable.of(tweakInviteIncomingInhibitTimer));
        }

        public Builder setTweakInviteIncomingInhibitTimer(final int tweakInviteIncomingInhibitTimer) {
            return setTweakInviteIncomingInhibitTimer(Integer.valueOf(tweakInviteIncomingInhibitTimer));
        }

        public PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> getTweakSessionUpdateInhibitFlags() {
            return this.tweakSessionUpdateInhibitFlags;
        }

        public Builder setTweakSessionUpdateInhibitFlags(final PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> tweakSessionUpdateInhibitFlags) {
            PbArguments.checkNotNull(tweakSessionUpdateInhibitFlags, "tweakSessionUpdateInhibitFlags");
            this.tweakSessionUpdateInhibitFlags = tweakSessionUpdateInhibitFlags;
            return this;
        }

        public Builder setTweakSessionUpdateInhibitFlags(final PbFlagSet<SipuaDialogInhibitFlag> tweakSessionUpdateInhibitFlags) {
            return setTweakSessionUpdateInhibitFlags(PbDefaultable.of(tweakSessionUpdateInhibitFlags));
        }

        public PbDefaultable<Integer> getTweakSessionUpdateInhibitTimer() {
            return this.tweakSessionUpdateInhibitTimer;
        }

        public Builder setTweakSessionUpdateInhibitTimer(final PbDefaultable<Integer> tweakSessionUpdateInhibitTimer) {
            PbArguments.checkNotNull(tweakSessionUpdateInhibitTimer, "tweakSessionUpdateInhibitTimer");
            this.tweakSessionUpdateInhibitTimer = tweakSessionUpdateInhibitTimer;
            return this;
        }

        public Builder setTweakSessionUpdateInhibitTimer(final Integer tweakSessionUpdateInhibitTimer) {
            return setTweakSessionUpdateInhibitTimer(PbDefaultable.of(tweakSessionUpdateInhibitTimer));
        }

        public Builder setTweakSessionUpdateInhibitTimer(final int tweakSessionUpdateInhibitTimer) {
            return setTweakSessionUpdateInhibitTimer(Integer.valueOf(tweakSessionUpdateInhibitTimer));
        }

        public PbDefaultable<Boolean> getTweakLyncCheckInitialOffer() {
            return this.tweakLyncCheckInitialOffer;
        }

        public Builder setTweakLyncCheckInitialOffer(final PbDefaultable<Boolean> tweakLyncCheckInitialOffer) {
            PbArguments.checkNotNull(tweakLyncCheckInitialOffer, "tweakLyncCheckInitialOffer");
            this.tweakLyncCheckInitialOffer = tweakLyncCheckInitialOffer;
            return this;
        }

        public Builder setTweakLyncCheckInitialOffer(final Boolean tweakLyncCheckInitialOffer) {
            return setTweakLyncCheckInitialOffer(PbDefaultable.of(tweakLyncCheckInitialOffer));
        }

        public Builder setTweakLyncCheckInitialOffer(final boolean tweakLyncCheckInitialOffer) {
            return setTweakLyncCheckInitialOffer(Boolean.valueOf(tweakLyncCheckInitialOffer));
        }

        public PbDefaultable<Boolean> getTweakEndToAccessEdgeMediaSecurity() {
            return this.tweakEndToAccessEdgeMediaSecurity;
        }

        public Builder setTweakEndToAccessEdgeMediaSecurity(final PbDefaultable<Boolean> tweakEndToAccessEdgeMediaSecurity) {
            PbArguments.checkNotNull(tweakEndToAccessEdgeMediaSecurity, "tweakEndToAccessEdgeMediaSecurity");
            this.tweakEndToAccessEdgeMediaSecurity = tweakEndToAccessEdgeMediaSecurity;
            return this;
        }

        public Builder setTweakEndToAccessEdgeMediaSecurity(final Boolean tweakEndToAccessEdgeMediaSecurity) {
            return setTweakEndToAccessEdgeMediaSecurity(PbDefaultable.of(tweakEndToAccessEdgeMediaSecurity));
        }

        public Builder setTweakEndToAccessEdgeMediaSecurity(final boolean tweakEndToAccessEdgeMediaSecurity) {
            return setTweakEndToAccessEdgeMediaSecurity(Boolean.valueOf(tweakEndToAccessEdgeMediaSecurity));
        }

        public PbOptional<String> getTweakTeamsTenantId() {
            return this.tweakTeamsTenantId;
        }

        /**
         * Tenant id setter; PbOptional.empty() clears it.
         */
        public Builder setTweakTeamsTenantId(final PbOptional<String> tweakTeamsTenantId) {
            PbArguments.checkNotNull(tweakTeamsTenantId, "tweakTeamsTenantId");
            this.tweakTeamsTenantId = tweakTeamsTenantId;
            return this;
        }

        public Builder setTweakTeamsTenantId(final String tweakTeamsTenantId) {
            return setTweakTeamsTenantId(PbOptional.of(tweakTeamsTenantId));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole remainder store without merging it with the previous value. A caller
         * adding one unknown key should start from getUnknownOptions().newBuilder().
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new SipuaOptions from the current fields. Objects built earlier keep
         * the values they had, because the constructor copies field references.
         */
        public SipuaOptions build() {
            return new SipuaOptions(this);
        }

        /**
         * Builds first, so the stored form reflects the builder's current fields.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Same, with the two flags passed separately.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            // Because a new object is built each time, its cached hash starts at 0, and the full
            // field hash is computed on every call.
            return build().hashCode();
        }

        /**
         * Only another Builder can be equal. A Builder and a SipuaOptions with identical fields
         * are never equal, because of the instanceof check.
         */
        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Compares the two built objects field by field through SipuaOptions.equals.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same compact text as toString() of the built options, without defaults and
            // private data.
            return build().toString();
        }
    }

    /**
     * The fields mirror the builder one to one and hold wrappers, not resolved values, so an
     * options object remembers which settings were set explicitly.
     */
    private final PbDefaultable<SipuaDefaults> defaults;
    private final PbOptional<CsObjectRecordName> baseSipstStackName;
    private final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingLocal;
    private final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemote;
    private final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteAsserted;
    private final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteDestination;
    private final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteElin;
    private final PbDefaultable<SipuaMapAddressIncoming> mapAddressIncomingRemoteReferrer;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingContact;
    private final PbDefaultable<Boolean> mapAddressOutgoingContactPermitNonLocal;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingFrom;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPai;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPcpi;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingPpi;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingReferredBy;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingRpi;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingTarget;
    private final PbDefaultable<SipuaMapAddressOutgoing> mapAddressOutgoingTo;
    private final PbDefaultable<PbFlagSet<SipuaMediaFlag>> mediaFlags;
    private final PbDefaultable<Integer> mediaOutgoingOfferExpediteTimer;
    private final PbOptional<String> mediaSdpCharset;
    private final PbDefaultable<Boolean> mediaSdpCharsetAttribute;
    private final PbOptional<CsObjectRecordName> mediaMnsStackName;
    private final PbDefaultable<PbFlagSet<SipuaAnonymousFlag>> rfc3261AnonymousFlags;
    private final PbDefaultable<PbFlagSet<SipuaAuthFlag>> rfc3261AuthFlags;
    private final PbDefaultable<PbFlagSet<SipuaHoldFlag>> rfc3261HoldFlags;
    private final PbOptional<SipdiClientAuthPolicy> rfc3261ClientAuthPolicy;
    private final PbOptional<SipdiClientAuthPolicy> rfc3261ClientProxyAuthPolicy;
    private final PbOptional<SipdiServerAuthPolicy> rfc3261ServerAuthPolicy;
    private final PbDefaultable<Integer> rfc3261MaxForwards;
    private final PbDefaultable<Integer> rfc3261MaxRejectedRequests;
    private final PbDefaultable<Integer> rfc3261MaxRequestPendingResponses;
    private final PbDefaultable<PbFlagSet<SipuaUserAgentFlag>> rfc3261UserAgentFlags;
    private final PbOptional<SipuaOptionRfc3261UserAgent> rfc3261UserAgent;
    private final PbDefaultable<Boolean> rfc3261LyncInvite;
    private final PbDefaultable<Boolean> rfc3261LoopbackPermitUnauthenticated;
    private final PbDefaultable<Boolean> rfc3262Enabled;
    private final PbDefaultable<PbFlagSet<SipuaRfc3262Flag>> rfc3262Flags;
    private final PbDefaultable<Boolean> rfc3311Enabled;
    private final PbDefaultable<Boolean> rfc3323Enabled;
    private final PbDefaultable<Boolean> rfc3323EtsiTs103389Force;
    private final PbDefaultable<Boolean> rfc3325Enabled;
    private final PbDefaultable<SipbnAddressPreference> rfc3325AddressPreference;
    private final PbDefaultable<Boolean> rfc3325DraftRemotePartyIdEnabled;
    private final PbDefaultable<Boolean> rfc3326Cancel;
    private final PbDefaultable<Boolean> rfc3326CancelCompletedElsewhere;
    private final PbDefaultable<Boolean> rfc3327Enabled;
    private final PbDefaultable<Boolean> rfc3455Enabled;
    private final PbDefaultable<Boolean> rfc3515EnabledOutgoing;
    private final PbDefaultable<Boolean> rfc3515EnabledIncoming;
    private final PbDefaultable<Boolean> rfc3515AssumeSupported;
    private final PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> rfc3515InhibitFlagsIncoming;
    private final PbDefaultable<Integer> rfc3515InhibitTimerIncoming;
    private final PbDefaultable<PbFlagSet<SipuaRfc3515NotifyFlag>> rfc3515NotifyIncoming;
    private final PbDefaultable<Boolean> rfc3515NotifyTerminateSubscriptionIncoming;
    private final PbDefaultable<Boolean> rfc3515NoSiptpPool;
    private final PbDefaultable<Boolean> rfc3515NoSiprt;
    private final PbDefaultable<Boolean> rfc3608Enabled;
    private final PbDefaultable<Boolean> rfc3891Enabled;
    private final PbDefaultable<Boolean> rfc3891AssumeSupported;
    private final PbDefaultable<Boolean> rfc3891PermitUnauthenticated;
    private final PbDefaultable<Boolean> rfc3892Enabled;
    private final PbDefaultable<Boolean> rfc3892Lync;
    private final PbDefaultable<Boolean> rfc4028Enabled;
    private final PbDefaultable<PbFlagSet<SipuaRfc4028Flags>> rfc4028Flags;
    private final PbDefaultable<Integer> rfc4028MinSessionExpires;
    private final PbDefaultable<Integer> rfc4028SessionExpires;
    private final PbDefaultable<Integer> rfc4028MaxSessionExpires;
    private final PbDefaultable<Boolean> rfc4412Enabled;
    private final PbDefaultable<Boolean> rfc4412RequiredOutgoing;
    private final PbDefaultable<Boolean> rfc4412RequiredIncoming;
    private final PbDefaultable<Boolean> rfc4916Enabled;
    private final PbDefaultable<Boolean> rfc4916AssumeSupported;
    private final PbDefaultable<Boolean> rfc4916IgnoreUpdate;
    private final PbDefaultable<Boolean> rfc5806Enabled;
    private final PbDefaultable<SipuaRedirectInfoType> rfc5806RedirectInfoType;
    private final PbDefaultable<SipuaMapAddressOutgoing> rfc5806MapAddressOutgoing;
    private final PbDefaultable<Boolean> rfc6442Enabled;
    private final PbDefaultable<Boolean> rfc7044Enabled;
    private final PbDefaultable<SipuaRedirectInfoType> rfc7044RedirectInfoType;
    private final PbDefaultable<SipuaMapAddressOutgoing> rfc7044MapAddressOutgoing;
    private final PbDefaultable<Boolean> rfc7433Enabled;
    /**
     * The secret key takes part in hashCode and equals, yet toString leaves it out because it
     * calls store(false, false).
     */
    private final PbOptional<String> vndGooglePbxTrunkSecretKey;
    private final PbDefaultable<Integer> tweakInviteGraceTimer;
    private final PbDefaultable<Integer> tweakRegistrationGuardTimer;
    private final PbDefaultable<SipuaRegistrationDialogMode> tweakRegistrationDialogMode;
    private final PbOptional<MimeOptions> tweakMimeOptions;
    private final PbDefaultable<Integer> tweakRequestPendingWait;
    private final PbDefaultable<Boolean> tweakRequestPendingShorten;
    private final PbDefaultable<Boolean> tweakKeepDialogOnAuthentication;
    private final PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> tweakInviteIncomingInhibitFlags;
    private final PbDefaultable<Integer> tweakInviteIncomingInhibitTimer;
    private final PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> tweakSessionUpdateInhibitFlags;
    private final PbDefaultable<Integer> tweakSessionUpdateInhibitTimer;
    private final PbDefaultable<Boolean> tweakLyncCheckInitialOffer;
    private final PbDefaultable<Boolean> tweakEndToAccessEdgeMediaSecurity;
    private final PbOptional<String> tweakTeamsTenantId;
    /**
     * Remainder from restore. It is compared in equals, so two objects that differ only in an
     * unknown key are not equal.
     */
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Copies each field reference from the builder; the builder can be reused afterwards without
     * changing this object.
     */
    private SipuaOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.defaults = builder.defaults;
        this.baseSipstStackName = builder.baseSipstStackName;
        this.mapAddressIncomingLocal = builder.mapAddressIncomingLocal;
        this.mapAddressIncomingRemote = builder.mapAddressIncomingRemote;
        this.mapAddressIncomingRemoteAsserted = builder.mapAddressIncomingRemoteAsserted;
        this.mapAddressIncomingRemoteDestination = builder.mapAddressIncomingRemoteDestination;
        this.mapAddressIncomingRemoteElin = builder.mapAddressIncomingRemoteElin;
        this.mapAddressIncomingRemoteReferrer = builder.mapAddressIncomingRemoteReferrer;
        this.mapAddressOutgoingContact = builder.mapAddressOutgoingContact;
        this.mapAddressOutgoingContactPermitNonLocal = builder.mapAddressOutgoingContactPermitNonLocal;
        this.mapAddressOutgoingFrom = builder.mapAddressOutgoingFrom;
        this.mapAddressOutgoingPai = builder.mapAddressOutgoingPai;
        this.mapAddressOutgoingPcpi = builder.mapAddressOutgoingPcpi;
        this.mapAddressOutgoingPpi = builder.mapAddressOutgoingPpi;
        this.mapAddressOutgoingReferredBy = builder.mapAddressOutgoingReferredBy;
        this.mapAddressOutgoingRpi = builder.mapAddressOutgoingRpi;
        this.mapAddressOutgoingTarget = builder.mapAddressOutgoingTarget;
        this.mapAddressOutgoingTo = builder.mapAddressOutgoingTo;
        this.mediaFlags = builder.mediaFlags;
        this.mediaOutgoingOfferExpediteTimer = builder.mediaOutgoingOfferExpediteTimer;
        this.mediaSdpCharset = builder.mediaSdpCharset;
        this.mediaSdpCharsetAttribute = builder.mediaSdpCharsetAttribute;
        this.mediaMnsStackName = builder.mediaMnsStackName;
        this.rfc3261AnonymousFlags = builder.rfc3261AnonymousFlags;
        this.rfc3261AuthFlags = builder.rfc3261AuthFlags;
        this.rfc3261HoldFlags = builder.rfc3261HoldFlags;
        this.rfc3261ClientAuthPolicy = builder.rfc3261ClientAuthPolicy;
        this.rfc3261ClientProxyAuthPolicy = builder.rfc3261ClientProxyAuthPolicy;
        this.rfc3261ServerAuthPolicy = builder.rfc3261ServerAuthPolicy;
        this.rfc3261MaxForwards = builder.rfc3261MaxForwards;
        this.rfc3261MaxRejectedRequests = builder.rfc3261MaxRejectedRequests;
        this.rfc3261MaxRequestPendingResponses = builder.rfc3261MaxRequestPendingResponses;
        this.rfc3261UserAgentFlags = builder.rfc3261UserAgentFlags;
        this.rfc3261UserAgent = builder.rfc3261UserAgent;
        this.rfc3261LyncInvite = builder.rfc3261LyncInvite;
        this.rfc3261LoopbackPermitUnauthenticated = builder.rfc3261LoopbackPermitUnauthenticated;
        this.rfc3262Enabled = builder.rfc3262Enabled;
        this.rfc3262Flags = builder.rfc3262Flags;
        this.rfc3311Enabled = builder.rfc3311Enabled;
        this.rfc3323Enabled = builder.rfc3323Enabled;
        this.rfc3323EtsiTs103389Force = builder.rfc3323EtsiTs103389Force;
        this.rfc3325Enabled = builder.rfc3325Enabled;
        this.rfc3325AddressPreference = builder.rfc3325AddressPreference;
        this.rfc3325DraftRemotePartyIdEnabled = builder.rfc3325DraftRemotePartyIdEnabled;
        this.rfc3326Cancel = builder.rfc3326Cancel;
        this.rfc3326CancelCompletedElsewhere = builder.rfc3326CancelCompletedElsewhere;
        this.rfc3327Enabled = builder.rfc3327Enabled;
        this.rfc3455Enabled = builder.rfc3455Enabled;
        this.rfc3515EnabledOutgoing = builder.rfc3515EnabledOutgoing;
        this.rfc3515EnabledIncoming = builder.rfc3515EnabledIncoming;
        this.rfc3515AssumeSupported = builder.rfc3515AssumeSupported;
        this.rfc3515InhibitFlagsIncoming = builder.rfc3515InhibitFlagsIncoming;
        this.rfc3515InhibitTimerIncoming = builder.rfc3515InhibitTimerIncoming;
        this.rfc3515NotifyIncoming = builder.rfc3515NotifyIncoming;
        this.rfc3515NotifyTerminateSubscriptionIncoming = builder.rfc3515NotifyTerminateSubscriptionIncoming;
        this.rfc3515NoSiptpPool = builder.rfc3515NoSiptpPool;
        this.rfc3515NoSiprt = builder.rfc3515NoSiprt;
        this.rfc3608Enabled = builder.rfc3608Enabled;
        this.rfc3891Enabled = builder.rfc3891Enabled;
        this.rfc3891AssumeSupported = builder.rfc3891AssumeSupported;
        this.rfc3891PermitUnauthenticated = builder.rfc3891PermitUnauthenticated;
        this.rfc3892Enabled = builder.rfc3892Enabled;
        this.rfc3892Lync = builder.rfc3892Lync;
        this.rfc4028Enabled = builder.rfc4028Enabled;
        this.rfc4028Flags = builder.rfc4028Flags;
        this.rfc4028MinSessionExpires = builder.rfc4028MinSessionExpires;
        this.rfc4028SessionExpires = builder.rfc4028SessionExpires;
        this.rfc4028MaxSessionExpires = builder.rfc4028MaxSessionExpires;
        this.rfc4412Enabled = builder.rfc4412Enabled;
        this.rfc4412RequiredOutgoing = builder.rfc4412RequiredOutgoing;
        this.rfc4412RequiredIncoming = builder.rfc4412RequiredIncoming;
        this.rfc4916Enabled = builder.rfc4916Enabled;
        this.rfc4916AssumeSupported = builder.rfc4916AssumeSupported;
        this.rfc4916IgnoreUpdate = builder.rfc4916IgnoreUpdate;
        this.rfc5806Enabled = builder.rfc5806Enabled;
        this.rfc5806RedirectInfoType = builder.rfc5806RedirectInfoType;
        this.rfc5806MapAddressOutgoing = builder.rfc5806MapAddressOutgoing;
        this.rfc6442Enabled = builder.rfc6442Enabled;
        this.rfc7044Enabled = builder.rfc7044Enabled;
        this.rfc7044RedirectInfoType = builder.rfc7044RedirectInfoType;
        this.rfc7044MapAddressOutgoing = builder.rfc7044MapAddressOutgoing;
        this.rfc7433Enabled = builder.rfc7433Enabled;
        // The secret key is copied into the options like any other field.
        this.vndGooglePbxTrunkSecretKey = builder.vndGooglePbxTrunkSecretKey;
        this.tweakInviteGraceTimer = builder.tweakInviteGraceTimer;
        this.tweakRegistrationGuardTimer = builder.tweakRegistrationGuardTimer;
        this.tweakRegistrationDialogMode = builder.tweakRegistrationDialogMode;
        this.tweakMimeOptions = builder.tweakMimeOptions;
        this.tweakRequestPendingWait = builder.tweakRequestPendingWait;
        this.tweakRequestPendingShorten = builder.tweakRequestPendingShorten;
        this.tweakKeepDialogOnAuthentication = builder.tweakKeepDialogOnAuthentication;
        this.tweakInviteIncomingInhibitFlags = builder.tweakInviteIncomingInhibitFlags;
        this.tweakInviteIncomingInhibitTimer = builder.tweakInviteIncomingInhibitTimer;
        this.tweakSessionUpdateInhibitFlags = builder.tweakSessionUpdateInhibitFlags;
        this.tweakSessionUpdateInhibitTimer = builder.tweakSessionUpdateInhibitTimer;
        this.tweakLyncCheckInitialOffer = builder.tweakLyncCheckInitialOffer;
        this.tweakEndToAccessEdgeMediaSecurity = builder.tweakEndToAccessEdgeMediaSecurity;
        this.tweakTeamsTenantId = builder.tweakTeamsTenantId;
        // unknownOptions comes last; the remainder travels with every object built from this
        // builder.
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Instance getters return the wrappers; getDefaults().orDefault(getDefaultsDefault()) gives
     * the effective profile.
     */
    public PbDefaultable<SipuaDefaults> getDefaults() {
        return this.defaults;
    }

    public PbOptional<CsObjectRecordName> getBaseSipstStackName() {
        return this.baseSipstStackName;
    }

    public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingLocal() {
        return this.mapAddressIncomingLocal;
    }

    public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemote() {
        return this.mapAddressIncomingRemote;
    }

    public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemoteAsserted() {
        return this.mapAddressIncomingRemoteAsserted;
    }

    public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemoteDestination() {
        return this.mapAddressIncomingRemoteDestination;
    }

    public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemoteElin() {
        return this.mapAddressIncomingRemoteElin;
    }

    public PbDefaultable<SipuaMapAddressIncoming> getMapAddressIncomingRemoteReferrer() {
        return this.mapAddressIncomingRemoteReferrer;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingContact() {
        return this.mapAddressOutgoingContact;
    }

    /**
     * Effective value:
     * getMapAddressOutgoingContactPermitNonLocal().orDefault(getMapAddressOutgoingContactPermitNonLocalDefault()),
     * which is false while unset.
     */
    public PbDefaultable<Boolean> getMapAddressOutgoingContactPermitNonLocal() {
        return this.mapAddressOutgoingContactPermitNonLocal;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingFrom() {
        return this.mapAddressOutgoingFrom;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingPai() {
        return this.mapAddressOutgoingPai;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingPcpi() {
        return this.mapAddressOutgoingPcpi;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingPpi() {
        return this.mapAddressOutgoingPpi;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingReferredBy() {
        return this.mapAddressOutgoingReferredBy;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingRpi() {
        return this.mapAddressOutgoingRpi;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingTarget() {
        return this.mapAddressOutgoingTarget;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getMapAddressOutgoingTo() {
        return this.mapAddressOutgoingTo;
    }

    public PbDefaultable<PbFlagSet<SipuaMediaFlag>> getMediaFlags() {
        return this.mediaFlags;
    }

    public PbDefaultable<Integer> getMediaOutgoingOfferExpediteTimer() {
        return this.mediaOutgoingOfferExpediteTimer;
    }

    public PbOptional<String> getMediaSdpCharset() {
        return this.mediaSdpCharset;
    }

    public PbDefaultable<Boolean> getMediaSdpCharsetAttribute() {
        return this.mediaSdpCharsetAttribute;
    }

    public PbOptional<CsObjectRecordName> getMediaMnsStackName() {
        return this.mediaMnsStackName;
    }

    public PbDefaultable<PbFlagSet<SipuaAnonymousFlag>> getRfc3261AnonymousFlags() {
        return this.rfc3261AnonymousFlags;
    }

    public PbDefaultable<PbFlagSet<SipuaAuthFlag>> getRfc3261AuthFlags() {
        return this.rfc3261AuthFlags;
    }

    public PbDefaultable<PbFlagSet<SipuaHoldFlag>> getRfc3261HoldFlags() {
        return this.rfc3261HoldFlags;
    }

    public PbOptional<SipdiClientAuthPolicy> getRfc3261ClientAuthPolicy() {
        return this.rfc3261ClientAuthPolicy;
    }

    public PbOptional<SipdiClientAuthPolicy> getRfc3261ClientProxyAuthPolicy() {
        return this.rfc3261ClientProxyAuthPolicy;
    }

    public PbOptional<SipdiServerAuthPolicy> getRfc3261ServerAuthPolicy() {
        return this.rfc3261ServerAuthPolicy;
    }

    /**
     * getRfc3261MaxForwards().isDefault() is true while the field is unset; orDefault with the
     * static default then gives 70.
     */
    public PbDefaultable<Integer> getRfc3261MaxForwards() {
        return this.rfc3261MaxForwards;
    }

    public PbDefaultable<Integer> getRfc3261MaxRejectedRequests() {
        return this.rfc3261MaxRejectedRequests;
    }

    public PbDefaultable<Integer> getRfc3261MaxRequestPendingResponses() {
        return this.rfc3261MaxRequestPendingResponses;
    }

    public PbDefaultable<PbFlagSet<SipuaUserAgentFlag>> getRfc3261UserAgentFlags() {
        return this.rfc3261UserAgentFlags;
    }

    public PbOptional<SipuaOptionRfc3261UserAgent> getRfc3261UserAgent() {
        return this.rfc3261UserAgent;
    }

    public PbDefaultable<Boolean> getRfc3261LyncInvite() {
        return this.rfc3261LyncInvite;
    }

    public PbDefaultable<Boolean> getRfc3261LoopbackPermitUnauthenticated() {
        return this.rfc3261LoopbackPermitUnauthenticated;
    }

    public PbDefaultable<Boolean> getRfc3262Enabled() {
        return this.rfc3262Enabled;
    }

    public PbDefaultable<PbFlagSet<SipuaRfc3262Flag>> getRfc3262Flags() {
        return this.rfc3262Flags;
    }

    public PbDefaultable<Boolean> getRfc3311Enabled() {
        return this.rfc3311Enabled;
    }

    public PbDefaultable<Boolean> getRfc3323Enabled() {
        return this.rfc3323Enabled;
    }

    public PbDefaultable<Boolean> getRfc3323EtsiTs103389Force() {
        return this.rfc3323EtsiTs103389Force;
    }

    public PbDefaultable<Boolean> getRfc3325Enabled() {
        return this.rfc3325Enabled;
    }

    public PbDefaultable<SipbnAddressPreference> getRfc3325AddressPreference() {
        return this.rfc3325AddressPreference;
    }

    public PbDefaultable<Boolean> getRfc3325DraftRemotePartyIdEnabled() {
        return this.rfc3325DraftRemotePartyIdEnabled;
    }

    public PbDefaultable<Boolean> getRfc3326Cancel() {
        return this.rfc3326Cancel;
    }

    public PbDefaultable<Boolean> getRfc3326CancelCompletedElsewhere() {
        return this.rfc3326CancelCompletedElsewhere;
    }

    public PbDefaultable<Boolean> getRfc3327Enabled() {
        return this.rfc3327Enabled;
    }

    public PbDefaultable<Boolean> getRfc3455Enabled() {
        return this.rfc3455Enabled;
    }

    public PbDefaultable<Boolean> getRfc3515EnabledOutgoing() {
        return this.rfc3515EnabledOutgoing;
    }

    public PbDefaultable<Boolean> getRfc3515EnabledIncoming() {
        return this.rfc3515EnabledIncoming;
    }

    public PbDefaultable<Boolean> getRfc3515AssumeSupported() {
        return this.rfc3515AssumeSupported;
    }

    public PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> getRfc3515InhibitFlagsIncoming() {
        return this.rfc3515InhibitFlagsIncoming;
    }

    public PbDefaultable<Integer> getRfc3515InhibitTimerIncoming() {
        return this.rfc3515InhibitTimerIncoming;
    }

    public PbDefaultable<PbFlagSet<SipuaRfc3515NotifyFlag>> getRfc3515NotifyIncoming() {
        return this.rfc3515NotifyIncoming;
    }

    public PbDefaultable<Boolean> getRfc3515NotifyTerminateSubscriptionIncoming() {
        return this.rfc3515NotifyTerminateSubscriptionIncoming;
    }

    public PbDefaultable<Boolean> getRfc3515NoSiptpPool() {
        return this.rfc3515NoSiptpPool;
    }

    public PbDefaultable<Boolean> getRfc3515NoSiprt() {
        return this.rfc3515NoSiprt;
    }

    public PbDefaultable<Boolean> getRfc3608Enabled() {
        return this.rfc3608Enabled;
    }

    public PbDefaultable<Boolean> getRfc3891Enabled() {
        return this.rfc3891Enabled;
    }

    public PbDefaultable<Boolean> getRfc3891AssumeSupported() {
        return this.rfc3891AssumeSupported;
    }

    public PbDefaultable<Boolean> getRfc3891PermitUnauthenticated() {
        return this.rfc3891PermitUnauthenticated;
    }

    public PbDefaultable<Boolean> getRfc3892Enabled() {
        return this.rfc3892Enabled;
    }

    public PbDefaultable<Boolean> getRfc3892Lync() {
        return this.rfc3892Lync;
    }

    public PbDefaultable<Boolean> getRfc4028Enabled() {
        return this.rfc4028Enabled;
    }

    public PbDefaultable<PbFlagSet<SipuaRfc4028Flags>> getRfc4028Flags() {
        return this.rfc4028Flags;
    }

    /**
     * Returns the minimum's wrapper; pair it with getRfc4028MinSessionExpiresDefault(), which is
     * 90, for the effective value.
     */
    public PbDefaultable<Integer> getRfc4028MinSessionExpires() {
        return this.rfc4028MinSessionExpires;
    }

    public PbDefaultable<Integer> getRfc4028SessionExpires() {
        return this.rfc4028SessionExpires;
    }

    public PbDefaultable<Integer> getRfc4028MaxSessionExpires() {
        return this.rfc4028MaxSessionExpires;
    }

    public PbDefaultable<Boolean> getRfc4412Enabled() {
        return this.rfc4412Enabled;
    }

    public PbDefaultable<Boolean> getRfc4412RequiredOutgoing() {
        return this.rfc4412RequiredOutgoing;
    }

    public PbDefaultable<Boolean> getRfc4412RequiredIncoming() {
        return this.rfc4412RequiredIncoming;
    }

    public PbDefaultable<Boolean> getRfc4916Enabled() {
        return this.rfc4916Enabled;
    }

    public PbDefaultable<Boolean> getRfc4916AssumeSupported() {
        return this.rfc4916AssumeSupported;
    }

    public PbDefaultable<Boolean> getRfc4916IgnoreUpdate() {
        return this.rfc4916IgnoreUpdate;
    }

    public PbDefaultable<Boolean> getRfc5806Enabled() {
        return this.rfc5806Enabled;
    }

    public PbDefaultable<SipuaRedirectInfoType> getRfc5806RedirectInfoType() {
        return this.rfc5806RedirectInfoType;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getRfc5806MapAddressOutgoing() {
        return this.rfc5806MapAddressOutgoing;
    }

    public PbDefaultable<Boolean> getRfc6442Enabled() {
        return this.rfc6442Enabled;
    }

    public PbDefaultable<Boolean> getRfc7044Enabled() {
        return this.rfc7044Enabled;
    }

    public PbDefaultable<SipuaRedirectInfoType> getRfc7044RedirectInfoType() {
        return this.rfc7044RedirectInfoType;
    }

    public PbDefaultable<SipuaMapAddressOutgoing> getRfc7044MapAddressOutgoing() {
        return this.rfc7044MapAddressOutgoing;
    }

    public PbDefaultable<Boolean> getRfc7433Enabled() {
        return this.rfc7433Enabled;
    }

    /**
     * Returns the secret key regardless of the private-data flag later store() calls use; whoever
     * receives this object can read the key through it.
     */
    public PbOptional<String> getVndGooglePbxTrunkSecretKey() {
        return this.vndGooglePbxTrunkSecretKey;
    }

    public PbDefaultable<Integer> getTweakInviteGraceTimer() {
        return this.tweakInviteGraceTimer;
    }

    public PbDefaultable<Integer> getTweakRegistrationGuardTimer() {
        return this.tweakRegistrationGuardTimer;
    }

    public PbDefaultable<SipuaRegistrationDialogMode> getTweakRegistrationDialogMode() {
        return this.tweakRegistrationDialogMode;
    }

    public PbOptional<MimeOptions> getTweakMimeOptions() {
        return this.tweakMimeOptions;
    }

    public PbDefaultable<Integer> getTweakRequestPendingWait() {
        return this.tweakRequestPendingWait;
    }

    public PbDefaultable<Boolean> getTweakRequestPendingShorten() {
        return this.tweakRequestPendingShorten;
    }

    public PbDefaultable<Boolean> getTweakKeepDialogOnAuthentication() {
        return this.tweakKeepDialogOnAuthentication;
    }

    public PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> getTweakInviteIncomingInhibitFlags() {
        return this.tweakInviteIncomingInhibitFlags;
    }

    public PbDefaultable<Integer> getTweakInviteIncomingInhibitTimer() {
        return this.tweakInviteIncomingInhibitTimer;
    }

    public PbDefaultable<PbFlagSet<SipuaDialogInhibitFlag>> getTweakSessionUpdateInhibitFlags() {
        return this.tweakSessionUpdateInhibitFlags;
    }

    public PbDefaultable<Integer> getTweakSessionUpdateInhibitTimer() {
        return this.tweakSessionUpdateInhibitTimer;
    }

    public PbDefaultable<Boolean> getTweakLyncCheckInitialOffer() {
        return this.tweakLyncCheckInitialOffer;
    }

    public PbDefaultable<Boolean> getTweakEndToAccessEdgeMediaSecurity() {
        return this.tweakEndToAccessEdgeMediaSecurity;
    }

    public PbOptional<String> getTweakTeamsTenantId() {
        return this.tweakTeamsTenantId;
    }

    /**
     * The remainder that store() merges after the known keys.
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        // Starts from an empty store builder. Each block below adds at most one key, and the
        // unknown options are merged after all of them.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Written when set, or when includeDefaults asks for everything. Example: an unset
        // defaults with includeDefaults false adds nothing; with true, orDefault yields STANDARD
        // and its toString() is stored under defaults.
        if ( ( !this.defaults.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults.orDefault(getDefaultsDefault()).toString());
        }

        // Optional field: written whenever present, whatever includeDefaults says, and never
        // written when empty.
        if ( this.baseSipstStackName.isPresent() ) {
            storeBuilder.setValue(Values.BASE_SIPST_STACK_NAME.getAddress(), this.baseSipstStackName.get().toString());
        }

        // Nested map: the resolved map's own store() result is put under its Stores key. The map's
        // store() is called without the two flags.
        if ( ( !this.mapAddressIncomingLocal.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_INCOMING_LOCAL.getAddress(), this.mapAddressIncomingLocal.orDefault(getMapAddressIncomingLocalDefault()).store());
        }

        if ( ( !this.mapAddressIncomingRemote.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_INCOMING_REMOTE.getAddress(), this.mapAddressIncomingRemote.orDefault(getMapAddressIncomingRemoteDefault()).store());
        }

        if ( ( !this.mapAddressIncomingRemoteAsserted.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_INCOMING_REMOTE_ASSERTED.getAddress(), this.mapAddressIncomingRemoteAsserted.orDefault(getMapAddressIncomingRemoteAssertedDefault()).store());
        }

        if ( ( !this.mapAddressIncomingRemoteDestination.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_INCOMING_REMOTE_DESTINATION.getAddress(), this.mapAddressIncomingRemoteDestination.orDefault(getMapAddressIncomingRemoteDestinationDefault()).store());
        }

        if ( ( !this.mapAddressIncomingRemoteElin.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_INCOMING_REMOTE_ELIN.getAddress(), this.mapAddressIncomingRemoteElin.orDefault(getMapAddressIncomingRemoteElinDefault()).store());
        }

        if ( ( !this.mapAddressIncomingRemoteReferrer.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_INCOMING_REMOTE_REFERRER.getAddress(), this.mapAddressIncomingRemoteReferrer.orDefault(getMapAddressIncomingRemoteReferrerDefault()).store());
        }

        if ( ( !this.mapAddressOutgoingContact.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_CONTACT.getAddress(), this.mapAddressOutgoingContact.orDefault(getMapAddressOutgoingContactDefault()).store());
        }

        // Boolean written with setValueBool after unboxing; with includeDefaults true an unset
        // field stores false.
        if ( ( !this.mapAddressOutgoingContactPermitNonLocal.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.MAP_ADDRESS_OUTGOING_CONTACT_PERMIT_NON_LOCAL.getAddress(), this.mapAddressOutgoingContactPermitNonLocal.orDefault(getMapAddressOutgoingContactPermitNonLocalDefault()).booleanValue());
        }

        if ( ( !this.mapAddressOutgoingFrom.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_FROM.getAddress(), this.mapAddressOutgoingFrom.orDefault(getMapAddressOutgoingFromDefault()).store());
        }

        if ( ( !this.mapAddressOutgoingPai.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_PAI.getAddress(), this.mapAddressOutgoingPai.orDefault(getMapAddressOutgoingPaiDefault()).store());
        }

        if ( ( !this.mapAddressOutgoingPcpi.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_PCPI.getAddress(), this.mapAddressOutgoingPcpi.orDefault(getMapAddressOutgoingPcpiDefault()).store());
        }

        if ( ( !this.mapAddressOutgoingPpi.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_PPI.getAddress(), this.mapAddressOutgoingPpi.orDefault(getMapAddressOutgoingPpiDefault()).store());
        }

        if ( ( !this.mapAddressOutgoingReferredBy.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_REFERRED_BY.getAddress(), this.mapAddressOutgoingReferredBy.orDefault(getMapAddressOutgoingReferredByDefault()).store());
        }

        if ( ( !this.mapAddressOutgoingRpi.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_RPI.getAddress(), this.mapAddressOutgoingRpi.orDefault(getMapAddressOutgoingRpiDefault()).store());
        }

        if ( ( !this.mapAddressOutgoingTarget.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_TARGET.getAddress(), this.mapAddressOutgoingTarget.orDefault(getMapAddressOutgoingTargetDefault()).store());
        }

        if ( ( !this.mapAddressOutgoingTo.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.MAP_ADDRESS_OUTGOING_TO.getAddress(), this.mapAddressOutgoingTo.orDefault(getMapAddressOutgoingToDefault()).store());
        }

        // Flag sets are written as toString() text under a Values key, matching the parseOptional
        // call in restore.
        if ( ( !this.mediaFlags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.MEDIA_FLAGS.getAddress(), this.mediaFlags.orDefault(getMediaFlagsDefault()).toString());
        }

        // Integer written with setValueInt; an unset timer with includeDefaults true stores 0.
        if ( ( !this.mediaOutgoingOfferExpediteTimer.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.MEDIA_OUTGOING_OFFER_EXPEDITE_TIMER.getAddress(), this.mediaOutgoingOfferExpediteTimer.orDefault(getMediaOutgoingOfferExpediteTimerDefault()).intValue());
        }

        // The charset text is written unchanged when present.
        if ( this.mediaSdpCharset.isPresent() ) {
            storeBuilder.setValue(Values.MEDIA_SDP_CHARSET.getAddress(), this.mediaSdpCharset.get());
        }

        if ( ( !this.mediaSdpCharsetAttribute.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.MEDIA_SDP_CHARSET_ATTRIBUTE.getAddress(), this.mediaSdpCharsetAttribute.orDefault(getMediaSdpCharsetAttributeDefault()).booleanValue());
        }

        if ( this.mediaMnsStackName.isPresent() ) {
            storeBuilder.setValue(Values.MEDIA_MNS_STACK_NAME.getAddress(), this.mediaMnsStackName.get().toString());
        }

        if ( ( !this.rfc3261AnonymousFlags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC3261_ANONYMOUS_FLAGS.getAddress(), this.rfc3261AnonymousFlags.orDefault(getRfc3261AnonymousFlagsDefault()).toString());
        }

        if ( ( !this.rfc3261AuthFlags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC3261_AUTH_FLAGS.getAddress(), this.rfc3261AuthFlags.orDefault(getRfc3261AuthFlagsDefault()).toString());
        }

        if ( ( !this.rfc3261HoldFlags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC3261_HOLD_FLAGS.getAddress(), this.rfc3261HoldFlags.orDefault(getRfc3261HoldFlagsDefault()).toString());
        }

        // Client auth policies receive both flags through PbStoreOptions.newInstance, so their own
        // defaults and private data follow the caller's choice.
        if ( this.rfc3261ClientAuthPolicy.isPresent() ) {
            storeBuilder.setStore(Stores.RFC3261_CLIENT_AUTH_POLICY.getAddress(), this.rfc3261ClientAuthPolicy.get().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
        }

        if ( this.rfc3261ClientProxyAuthPolicy.isPresent() ) {
            storeBuilder.setStore(Stores.RFC3261_CLIENT_PROXY_AUTH_POLICY.getAddress(), this.rfc3261ClientProxyAuthPolicy.get().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
        }

        // The server auth policy is written with its no-argument store(); the two flags given here
        // are not passed to it.
        if ( this.rfc3261ServerAuthPolicy.isPresent() ) {
            storeBuilder.setStore(Stores.RFC3261_SERVER_AUTH_POLICY.getAddress(), this.rfc3261ServerAuthPolicy.get().store());
        }

        // Example: unset gives no key with includeDefaults false and 70 with true; after
        // setRfc3261MaxForwards(20) both give 20.
        if ( ( !this.rfc3261MaxForwards.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.RFC3261_MAX_FORWARDS.getAddress(), this.rfc3261MaxForwards.orDefault(getRfc3261MaxForwardsDefault()).intValue());
        }

        if ( ( !this.rfc3261MaxRejectedRequests.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.RFC3261_MAX_REJECTED_REQUESTS.getAddress(), this.rfc3261MaxRejectedRequests.orDefault(getRfc3261MaxRejectedRequestsDefault()).intValue());
        }

        if ( ( !this.rfc3261MaxRequestPendingResponses.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.RFC3261_MAX_REQUEST_PENDING_RESPONSES.getAddress(), this.rfc3261MaxRequestPendingResponses.orDefault(getRfc3261MaxRequestPendingResponsesDefault()).intValue());
        }

        if ( ( !this.rfc3261UserAgentFlags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC3261_USER_AGENT_FLAGS.getAddress(), this.rfc3261UserAgentFlags.orDefault(getRfc3261UserAgentFlagsDefault()).toString());
        }

        // The user agent is written as toString() text, and only when present.
        if ( this.rfc3261UserAgent.isPresent() ) {
            storeBuilder.setValue(Values.RFC3261_USER_AGENT.getAddress(), this.rfc3261UserAgent.get().toString());
        }

        if ( ( !this.rfc3261LyncInvite.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3261_LYNC_INVITE.getAddress(), this.rfc3261LyncInvite.orDefault(getRfc3261LyncInviteDefault()).booleanValue());
        }

        if ( ( !this.rfc3261LoopbackPermitUnauthenticated.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3261_LOOPBACK_PERMIT_UNAUTHENTICATED.getAddress(), this.rfc3261LoopbackPermitUnauthenticated.orDefault(getRfc3261LoopbackPermitUnauthenticatedDefault()).booleanValue());
        }

        // A TRUE-fallback switch. store(true, …) of an unset field writes true, store(false, …)
        // writes nothing, and restoring either result gives an effective true.
        if ( ( !this.rfc3262Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3262_ENABLED.getAddress(), this.rfc3262Enabled.orDefault(getRfc3262EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3262Flags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC3262_FLAGS.getAddress(), this.rfc3262Flags.orDefault(getRfc3262FlagsDefault()).toString());
        }

        if ( ( !this.rfc3311Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3311_ENABLED.getAddress(), this.rfc3311Enabled.orDefault(getRfc3311EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3323Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3323_ENABLED.getAddress(), this.rfc3323Enabled.orDefault(getRfc3323EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3323EtsiTs103389Force.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3323_ETSI_TS103389_FORCE.getAddress(), this.rfc3323EtsiTs103389Force.orDefault(getRfc3323EtsiTs103389ForceDefault()).booleanValue());
        }

        if ( ( !this.rfc3325Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3325_ENABLED.getAddress(), this.rfc3325Enabled.orDefault(getRfc3325EnabledDefault()).booleanValue());
        }

        // Enum-like value written as toString() and read back by
        // SipbnAddressPreference.fromString.
        if ( ( !this.rfc3325AddressPreference.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC3325_ADDRESS_PREFERENCE.getAddress(), this.rfc3325AddressPreference.orDefault(getRfc3325AddressPreferenceDefault()).toString());
        }

        if ( ( !this.rfc3325DraftRemotePartyIdEnabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3325_DRAFT_REMOTE_PARTY_ID_ENABLED.getAddress(), this.rfc3325DraftRemotePartyIdEnabled.orDefault(getRfc3325DraftRemotePartyIdEnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3326Cancel.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3326_CANCEL.getAddress(), this.rfc3326Cancel.orDefault(getRfc3326CancelDefault()).booleanValue());
        }

        if ( ( !this.rfc3326CancelCompletedElsewhere.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3326_CANCEL_COMPLETED_ELSEWHERE.getAddress(), this.rfc3326CancelCompletedElsewhere.orDefault(getRfc3326CancelCompletedElsewhereDefault()).booleanValue());
        }

        if ( ( !this.rfc3327Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3327_ENABLED.getAddress(), this.rfc3327Enabled.orDefault(getRfc3327EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3455Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3455_ENABLED.getAddress(), this.rfc3455Enabled.orDefault(getRfc3455EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3515EnabledOutgoing.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3515_ENABLED_OUTGOING.getAddress(), this.rfc3515EnabledOutgoing.orDefault(getRfc3515EnabledOutgoingDefault()).booleanValue());
        }

        if ( ( !this.rfc3515EnabledIncoming.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3515_ENABLED_INCOMING.getAddress(), this.rfc3515EnabledIncoming.orDefault(getRfc3515EnabledIncomingDefault()).booleanValue());
        }

        if ( ( !this.rfc3515AssumeSupported.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3515_ASSUME_SUPPORTED.getAddress(), this.rfc3515AssumeSupported.orDefault(getRfc3515AssumeSupportedDefault()).booleanValue());
        }

        if ( ( !this.rfc3515InhibitFlagsIncoming.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC3515_INHIBIT_FLAGS_INCOMING.getAddress(), this.rfc3515InhibitFlagsIncoming.orDefault(getRfc3515InhibitFlagsIncomingDefault()).toString());
        }

        if ( ( !this.rfc3515InhibitTimerIncoming.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.RFC3515_INHIBIT_TIMER_INCOMING.getAddress(), this.rfc3515InhibitTimerIncoming.orDefault(getRfc3515InhibitTimerIncomingDefault()).intValue());
        }

        if ( ( !this.rfc3515NotifyIncoming.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC3515_NOTIFY_INCOMING.getAddress(), this.rfc3515NotifyIncoming.orDefault(getRfc3515NotifyIncomingDefault()).toString());
        }

        if ( ( !this.rfc3515NotifyTerminateSubscriptionIncoming.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3515_NOTIFY_TERMINATE_SUBSCRIPTION_INCOMING.getAddress(), this.rfc3515NotifyTerminateSubscriptionIncoming.orDefault(getRfc3515NotifyTerminateSubscriptionIncomingDefault()).booleanValue());
        }

        if ( ( !this.rfc3515NoSiptpPool.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3515_NO_SIPTP_POOL.getAddress(), this.rfc3515NoSiptpPool.orDefault(getRfc3515NoSiptpPoolDefault()).booleanValue());
        }

        if ( ( !this.rfc3515NoSiprt.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3515_NO_SIPRT.getAddress(), this.rfc3515NoSiprt.orDefault(getRfc3515NoSiprtDefault()).booleanValue());
        }

        if ( ( !this.rfc3608Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3608_ENABLED.getAddress(), this.rfc3608Enabled.orDefault(getRfc3608EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3891Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3891_ENABLED.getAddress(), this.rfc3891Enabled.orDefault(getRfc3891EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3891AssumeSupported.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3891_ASSUME_SUPPORTED.getAddress(), this.rfc3891AssumeSupported.orDefault(getRfc3891AssumeSupportedDefault()).booleanValue());
        }

        if ( ( !this.rfc3891PermitUnauthenticated.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3891_PERMIT_UNAUTHENTICATED.getAddress(), this.rfc3891PermitUnauthenticated.orDefault(getRfc3891PermitUnauthenticatedDefault()).booleanValue());
        }

        if ( ( !this.rfc3892Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3892_ENABLED.getAddress(), this.rfc3892Enabled.orDefault(getRfc3892EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc3892Lync.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC3892_LYNC.getAddress(), this.rfc3892Lync.orDefault(getRfc3892LyncDefault()).booleanValue());
        }

        if ( ( !this.rfc4028Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC4028_ENABLED.getAddress(), this.rfc4028Enabled.orDefault(getRfc4028EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc4028Flags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC4028_FLAGS.getAddress(), this.rfc4028Flags.orDefault(getRfc4028FlagsDefault()).toString());
        }

        // Example for the three session expiry keys: with only setRfc4028SessionExpires(600),
        // store(false, …) writes rfc4028SessionExpires = 600 and nothing for min and max, while
        // store(true, …) also writes 90 and 7200.
        if ( ( !this.rfc4028MinSessionExpires.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.RFC4028_MIN_SESSION_EXPIRES.getAddress(), this.rfc4028MinSessionExpires.orDefault(getRfc4028MinSessionExpiresDefault()).intValue());
        }

        if ( ( !this.rfc4028SessionExpires.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.RFC4028_SESSION_EXPIRES.getAddress(), this.rfc4028SessionExpires.orDefault(getRfc4028SessionExpiresDefault()).intValue());
        }

        if ( ( !this.rfc4028MaxSessionExpires.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.RFC4028_MAX_SESSION_EXPIRES.getAddress(), this.rfc4028MaxSessionExpires.orDefault(getRfc4028MaxSessionExpiresDefault()).intValue());
        }

        if ( ( !this.rfc4412Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC4412_ENABLED.getAddress(), this.rfc4412Enabled.orDefault(getRfc4412EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc4412RequiredOutgoing.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC4412_REQUIRED_OUTGOING.getAddress(), this.rfc4412RequiredOutgoing.orDefault(getRfc4412RequiredOutgoingDefault()).booleanValue());
        }

        if ( ( !this.rfc4412RequiredIncoming.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC4412_REQUIRED_INCOMING.getAddress(), this.rfc4412RequiredIncoming.orDefault(getRfc4412RequiredIncomingDefault()).booleanValue());
        }

        if ( ( !this.rfc4916Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC4916_ENABLED.getAddress(), this.rfc4916Enabled.orDefault(getRfc4916EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc4916AssumeSupported.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC4916_ASSUME_SUPPORTED.getAddress(), this.rfc4916AssumeSupported.orDefault(getRfc4916AssumeSupportedDefault()).booleanValue());
        }

        if ( ( !this.rfc4916IgnoreUpdate.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC4916_IGNORE_UPDATE.getAddress(), this.rfc4916IgnoreUpdate.orDefault(getRfc4916IgnoreUpdateDefault()).booleanValue());
        }

        if ( ( !this.rfc5806Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC5806_ENABLED.getAddress(), this.rfc5806Enabled.orDefault(getRfc5806EnabledDefault()).booleanValue());
        }

        // Redirect info types are written as toString() text.
        if ( ( !this.rfc5806RedirectInfoType.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC5806_REDIRECT_INFO_TYPE.getAddress(), this.rfc5806RedirectInfoType.orDefault(getRfc5806RedirectInfoTypeDefault()).toString());
        }

        // The rfc5806 map is written as a nested store, like the header maps.
        if ( ( !this.rfc5806MapAddressOutgoing.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.RFC5806_MAP_ADDRESS_OUTGOING.getAddress(), this.rfc5806MapAddressOutgoing.orDefault(getRfc5806MapAddressOutgoingDefault()).store());
        }

        if ( ( !this.rfc6442Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC6442_ENABLED.getAddress(), this.rfc6442Enabled.orDefault(getRfc6442EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc7044Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC7044_ENABLED.getAddress(), this.rfc7044Enabled.orDefault(getRfc7044EnabledDefault()).booleanValue());
        }

        if ( ( !this.rfc7044RedirectInfoType.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.RFC7044_REDIRECT_INFO_TYPE.getAddress(), this.rfc7044RedirectInfoType.orDefault(getRfc7044RedirectInfoTypeDefault()).toString());
        }

        if ( ( !this.rfc7044MapAddressOutgoing.isDefault() || includeDefaults ) ) {
            storeBuilder.setStore(Stores.RFC7044_MAP_ADDRESS_OUTGOING.getAddress(), this.rfc7044MapAddressOutgoing.orDefault(getRfc7044MapAddressOutgoingDefault()).store());
        }

        if ( ( !this.rfc7433Enabled.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.RFC7433_ENABLED.getAddress(), this.rfc7433Enabled.orDefault(getRfc7433EnabledDefault()).booleanValue());
        }

        // Needs both a present key and includePrivateData; includeDefaults plays no part. With
        // includePrivateData false the key never appears, which is why toString output never shows
        // it.
        if ( this.vndGooglePbxTrunkSecretKey.isPresent() && includePrivateData ) {
            storeBuilder.setValue(Values.VND_GOOGLE_PBX_TRUNK_SECRET_KEY.getAddress(), this.vndGooglePbxTrunkSecretKey.get());
        }

        if ( ( !this.tweakInviteGraceTimer.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.TWEAK_INVITE_GRACE_TIMER.getAddress(), this.tweakInviteGraceTimer.orDefault(getTweakInviteGraceTimerDefault()).intValue());
        }

        if ( ( !this.tweakRegistrationGuardTimer.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.TWEAK_REGISTRATION_GUARD_TIMER.getAddress(), this.tweakRegistrationGuardTimer.orDefault(getTweakRegistrationGuardTimerDefault()).intValue());
        }

        // Registration dialog mode written as toString() text; it is NEW when unset and
        // includeDefaults is true.
        if ( ( !this.tweakRegistrationDialogMode.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.TWEAK_REGISTRATION_DIALOG_MODE.getAddress(), this.tweakRegistrationDialogMode.orDefault(getTweakRegistrationDialogModeDefault()).toString());
        }

        // Nested mime options receive both flags, like the client auth policies.
        if ( this.tweakMimeOptions.isPresent() ) {
            storeBuilder.setStore(Stores.TWEAK_MIME_OPTIONS.getAddress(), this.tweakMimeOptions.get().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
        }

        if ( ( !this.tweakRequestPendingWait.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.TWEAK_REQUEST_PENDING_WAIT.getAddress(), this.tweakRequestPendingWait.orDefault(getTweakRequestPendingWaitDefault()).intValue());
        }

        if ( ( !this.tweakRequestPendingShorten.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.TWEAK_REQUEST_PENDING_SHORTEN.getAddress(), this.tweakRequestPendingShorten.orDefault(getTweakRequestPendingShortenDefault()).booleanValue());
        }

        if ( ( !this.tweakKeepDialogOnAuthentication.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.TWEAK_KEEP_DIALOG_ON_AUTHENTICATION.getAddress(), this.tweakKeepDialogOnAuthentication.orDefault(getTweakKeepDialogOnAuthenticationDefault()).booleanValue());
        }

        if ( ( !this.tweakInviteIncomingInhibitFlags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.TWEAK_INVITE_INCOMING_INHIBIT_FLAGS.getAddress(), this.tweakInviteIncomingInhibitFlags.orDefault(getTweakInviteIncomingInhibitFlagsDefault()).toString());
        }

        if ( ( !this.tweakInviteIncomingInhibitTimer.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.TWEAK_INVITE_INCOMING_INHIBIT_TIMER.getAddress(), this.tweakInviteIncomingInhibitTimer.orDefault(getTweakInviteIncomingInhibitTimerDefault()).intValue());
        }

        if ( ( !this.tweakSessionUpdateInhibitFlags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.TWEAK_SESSION_UPDATE_INHIBIT_FLAGS.getAddress(), this.tweakSessionUpdateInhibitFlags.orDefault(getTweakSessionUpdateInhibitFlagsDefault()).toString());
        }

        if ( ( !this.tweakSessionUpdateInhibitTimer.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.TWEAK_SESSION_UPDATE_INHIBIT_TIMER.getAddress(), this.tweakSessionUpdateInhibitTimer.orDefault(getTweakSessionUpdateInhibitTimerDefault()).intValue());
        }

        if ( ( !this.tweakLyncCheckInitialOffer.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.TWEAK_LYNC_CHECK_INITIAL_OFFER.getAddress(), this.tweakLyncCheckInitialOffer.orDefault(getTweakLyncCheckInitialOfferDefault()).booleanValue());
        }

        if ( ( !this.tweakEndToAccessEdgeMediaSecurity.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.TWEAK_END_TO_ACCESS_EDGE_MEDIA_SECURITY.getAddress(), this.tweakEndToAccessEdgeMediaSecurity.orDefault(getTweakEndToAccessEdgeMediaSecurityDefault()).booleanValue());
        }

        // The tenant id is written whenever present; includePrivateData does not affect it.
        if ( this.tweakTeamsTenantId.isPresent() ) {
            storeBuilder.setValue(Values.TWEAK_TEAMS_TENANT_ID.getAddress(), this.tweakTeamsTenantId.get());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        // The built store holds the known keys plus the merged unknown options.
        return storeBuilder.build();
    }

    /**
     * Null options are rejected, then the two flags are unpacked for the main store method.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        return store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData());
    }

    /**
     * Returns a builder holding this object's field references, ready for changes and a new
     * build().
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cached value, where 0 means not computed yet.
        int result = this.hash;
        // A hash that happens to be exactly 0 is never remembered, so such an object repeats the
        // loop on each call; the result is still the same every time.
        if ( result == 0 ) {
            // The usual 31-based combination. Example with two fields: start at 1, then 31·1 +
            // h(defaults) = 31 + h0, then 31·(31 + h0) + h(baseSipstStackName) = 961 + 31·h0 + h1.
            // int overflow simply wraps around.
            final int prime = 31;
            result = 1;
            // The order of the fields here decides the value. Only the set of fields has to match
            // equals for the hash contract to hold.
            result = prime * result + this.defaults.hashCode();
            result = prime * result + this.baseSipstStackName.hashCode();
            result = prime * result + this.mapAddressIncomingLocal.hashCode();
            result = prime * result + this.mapAddressIncomingRemote.hashCode();
            result = prime * result + this.mapAddressIncomingRemoteAsserted.hashCode();
            result = prime * result + this.mapAddressIncomingRemoteDestination.hashCode();
            result = prime * result + this.mapAddressIncomingRemoteElin.hashCode();
            result = prime * result + this.mapAddressIncomingRemoteReferrer.hashCode();
            result = prime * result + this.mapAddressOutgoingContact.hashCode();
            result = prime * result + this.mapAddressOutgoingContactPermitNonLocal.hashCode();
            result = prime * result + this.mapAddressOutgoingFrom.hashCode();
            result = prime * result + this.mapAddressOutgoingPai.hashCode();
            result = prime * result + this.mapAddressOutgoingPcpi.hashCode();
            result = prime * result + this.mapAddressOutgoingPpi.hashCode();
            result = prime * result + this.mapAddressOutgoingReferredBy.hashCode();
            result = prime * result + this.mapAddressOutgoingRpi.hashCode();
            result = prime * result + this.mapAddressOutgoingTarget.hashCode();
            result = prime * result + this.mapAddressOutgoingTo.hashCode();
            result = prime * result + this.mediaFlags.hashCode();
            result = prime * result + this.mediaOutgoingOfferExpediteTimer.hashCode();
            result = prime * result + this.mediaSdpCharset.hashCode();
            result = prime * result + this.mediaSdpCharsetAttribute.hashCode();
            result = prime * result + this.mediaMnsStackName.hashCode();
            result = prime * result + this.rfc3261AnonymousFlags.hashCode();
            result = prime * result + this.rfc3261AuthFlags.hashCode();
            result = prime * result + this.rfc3261HoldFlags.hashCode();
            result = prime * result + this.rfc3261ClientAuthPolicy.hashCode();
            result = prime * result + this.rfc3261ClientProxyAuthPolicy.hashCode();
            result = prime * result + this.rfc3261ServerAuthPolicy.hashCode();
            result = prime * result + this.rfc3261MaxForwards.hashCode();
            result = prime * result + this.rfc3261MaxRejectedRequests.hashCode();
            result = prime * result + this.rfc3261MaxRequestPendingResponses.hashCode();
            result = prime * result + this.rfc3261UserAgentFlags.hashCode();
            result = prime * result + this.rfc3261UserAgent.hashCode();
            result = prime * result + this.rfc3261LyncInvite.hashCode();
            result = prime * result + this.rfc3261LoopbackPermitUnauthenticated.hashCode();
            result = prime * result + this.rfc3262Enabled.hashCode();
            result = prime * result + this.rfc3262Flags.hashCode();
            result = prime * result + this.rfc3311Enabled.hashCode();
            result = prime * result + this.rfc3323Enabled.hashCode();
            result = prime * result + this.rfc3323EtsiTs103389Force.hashCode();
            result = prime * result + this.rfc3325Enabled.hashCode();
            result = prime * result + this.rfc3325AddressPreference.hashCode();
            result = prime * result + this.rfc3325DraftRemotePartyIdEnabled.hashCode();
            result = prime * result + this.rfc3326Cancel.hashCode();
            result = prime * result + this.rfc3326CancelCompletedElsewhere.hashCode();
            result = prime * result + this.rfc3327Enabled.hashCode();
            result = prime * result + this.rfc3455Enabled.hashCode();
            result = prime * result + this.rfc3515EnabledOutgoing.hashCode();
            result = prime * result + this.rfc3515EnabledIncoming.hashCode();
            result = prime * result + this.rfc3515AssumeSupported.hashCode();
            result = prime * result + this.rfc3515InhibitFlagsIncoming.hashCode();
            result = prime * result + this.rfc3515InhibitTimerIncoming.hashCode();
            result = prime * result + this.rfc3515NotifyIncoming.hashCode();
            result = prime * result + this.rfc3515NotifyTerminateSubscriptionIncoming.hashCode();
            result = prime * result + this.rfc3515NoSiptpPool.hashCode();
            result = prime * result + this.rfc3515NoSiprt.hashCode();
            result = prime * result + this.rfc3608Enabled.hashCode();
            result = prime * result + this.rfc3891Enabled.hashCode();
            result = prime * result + this.rfc3891AssumeSupported.hashCode();
            result = prime * result + this.rfc3891PermitUnauthenticated.hashCode();
            result = prime * result + this.rfc3892Enabled.hashCode();
            result = prime * result + this.rfc3892Lync.hashCode();
            result = prime * result + this.rfc4028Enabled.hashCode();
            result = prime * result + this.rfc4028Flags.hashCode();
            result = prime * result + this.rfc4028MinSessionExpires.hashCode();
            result = prime * result + this.rfc4028SessionExpires.hashCode();
            result = prime * result + this.rfc4028MaxSessionExpires.hashCode();
            result = prime * result + this.rfc4412Enabled.hashCode();
            result = prime * result + this.rfc4412RequiredOutgoing.hashCode();
            result = prime * result + this.rfc4412RequiredIncoming.hashCode();
            result = prime * result + this.rfc4916Enabled.hashCode();
            result = prime * result + this.rfc4916AssumeSupported.hashCode();
            result = prime * result + this.rfc4916IgnoreUpdate.hashCode();
            result = prime * result + this.rfc5806Enabled.hashCode();
            result = prime * result + this.rfc5806RedirectInfoType.hashCode();
            result = prime * result + this.rfc5806MapAddressOutgoing.hashCode();
            result = prime * result + this.rfc6442Enabled.hashCode();
            result = prime * result + this.rfc7044Enabled.hashCode();
            result = prime * result + this.rfc7044RedirectInfoType.hashCode();
            result = prime * result + this.rfc7044MapAddressOutgoing.hashCode();
            result = prime * result + this.rfc7433Enabled.hashCode();
            // The secret key is hashed like any other field, so two objects that differ only in
            // that key normally hash differently.
            result = prime * result + this.vndGooglePbxTrunkSecretKey.hashCode();
            result = prime * result + this.tweakInviteGraceTimer.hashCode();
            result = prime * result + this.tweakRegistrationGuardTimer.hashCode();
            result = prime * result + this.tweakRegistrationDialogMode.hashCode();
            result = prime * result + this.tweakMimeOptions.hashCode();
            result = prime * result + this.tweakRequestPendingWait.hashCode();
            result = prime * result + this.tweakRequestPendingShorten.hashCode();
            result = prime * result + this.tweakKeepDialogOnAuthentication.hashCode();
            result = prime * result + this.tweakInviteIncomingInhibitFlags.hashCode();
            result = prime * result + this.tweakInviteIncomingInhibitTimer.hashCode();
            result = prime * result + this.tweakSessionUpdateInhibitFlags.hashCode();
            result = prime * result + this.tweakSessionUpdateInhibitTimer.hashCode();
            result = prime * result + this.tweakLyncCheckInitialOffer.hashCode();
            result = prime * result + this.tweakEndToAccessEdgeMediaSecurity.hashCode();
            result = prime * result + this.tweakTeamsTenantId.hashCode();
            // unknownOptions comes last, so entries kept from restore change the hash.
            result = prime * result + this.unknownOptions.hashCode();
            // Cached so later calls return at once. All fields are final, so nothing in this class
            // changes them after construction.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        // instanceof is false for null, so null returns false here; the class is final, so no
        // subclass instance can reach the cast.
        if ( !(obj instanceof SipuaOptions) ) {
            return false;
        }
        final SipuaOptions other = (SipuaOptions) obj;
        // The cached hashes are used only to reject: if both were computed and they differ, the
        // objects cannot be equal. Equal or uncomputed hashes fall through to the full comparison.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // Compares wrappers, not resolved values. A field set explicitly to its fallback and an
        // unset field also store differently with store(false, …): rfc3261MaxForwards set to 70
        // writes a key, while unset writes none.
        if ( !this.defaults.equals(other.defaults) ) {
            return false;
        }
        if ( !this.baseSipstStackName.equals(other.baseSipstStackName) ) {
            return false;
        }
        if ( !this.mapAddressIncomingLocal.equals(other.mapAddressIncomingLocal) ) {
            return false;
        }
        if ( !this.mapAddressIncomingRemote.equals(other.mapAddressIncomingRemote) ) {
            return false;
        }
        if ( !this.mapAddressIncomingRemoteAsserted.equals(other.mapAddressIncomingRemoteAsserted) ) {
            return false;
        }
        if ( !this.mapAddressIncomingRemoteDestination.equals(other.mapAddressIncomingRemoteDestination) ) {
            return false;
        }
        if ( !this.mapAddressIncomingRemoteElin.equals(other.mapAddressIncomingRemoteElin) ) {
            return false;
        }
        if ( !this.mapAddressIncomingRemoteReferrer.equals(other.mapAddressIncomingRemoteReferrer) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingContact.equals(other.mapAddressOutgoingContact) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingContactPermitNonLocal.equals(other.mapAddressOutgoingContactPermitNonLocal) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingFrom.equals(other.mapAddressOutgoingFrom) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingPai.equals(other.mapAddressOutgoingPai) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingPcpi.equals(other.mapAddressOutgoingPcpi) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingPpi.equals(other.mapAddressOutgoingPpi) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingReferredBy.equals(other.mapAddressOutgoingReferredBy) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingRpi.equals(other.mapAddressOutgoingRpi) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingTarget.equals(other.mapAddressOutgoingTarget) ) {
            return false;
        }
        if ( !this.mapAddressOutgoingTo.equals(other.mapAddressOutgoingTo) ) {
            return false;
        }
        if ( !this.mediaFlags.equals(other.mediaFlags) ) {
            return false;
        }
        if ( !this.mediaOutgoingOfferExpediteTimer.equals(other.mediaOutgoingOfferExpediteTimer) ) {
            return false;
        }
        if ( !this.mediaSdpCharset.equals(other.mediaSdpCharset) ) {
            return false;
        }
        if ( !this.mediaSdpCharsetAttribute.equals(other.mediaSdpCharsetAttribute) ) {
            return false;
        }
        if ( !this.mediaMnsStackName.equals(other.mediaMnsStackName) ) {
            return false;
        }
        if ( !this.rfc3261AnonymousFlags.equals(other.rfc3261AnonymousFlags) ) {
            return false;
        }
        if ( !this.rfc3261AuthFlags.equals(other.rfc3261AuthFlags) ) {
            return false;
        }
        if ( !this.rfc3261HoldFlags.equals(other.rfc3261HoldFlags) ) {
            return false;
        }
        if ( !this.rfc3261ClientAuthPolicy.equals(other.rfc3261ClientAuthPolicy) ) {
            return false;
        }
        if ( !this.rfc3261ClientProxyAuthPolicy.equals(other.rfc3261ClientProxyAuthPolicy) ) {
            return false;
        }
        if ( !this.rfc3261ServerAuthPolicy.equals(other.rfc3261ServerAuthPolicy) ) {
            return false;
        }
        if ( !this.rfc3261MaxForwards.equals(other.rfc3261MaxForwards) ) {
            return false;
        }
        if ( !this.rfc3261MaxRejectedRequests.equals(other.rfc3261MaxRejectedRequests) ) {
            return false;
        }
        if ( !this.rfc3261MaxRequestPendingResponses.equals(other.rfc3261MaxRequestPendingResponses) ) {
            return false;
        }
        if ( !this.rfc3261UserAgentFlags.equals(other.rfc3261UserAgentFlags) ) {
            return false;
        }
        if ( !this.rfc3261UserAgent.equals(other.rfc3261UserAgent) ) {
            return false;
        }
        if ( !this.rfc3261LyncInvite.equals(other.rfc3261LyncInvite) ) {
            return false;
        }
        if ( !this.rfc3261LoopbackPermitUnauthenticated.equals(other.rfc3261LoopbackPermitUnauthenticated) ) {
            return false;
        }
        if ( !this.rfc3262Enabled.equals(other.rfc3262Enabled) ) {
            return false;
        }
        if ( !this.rfc3262Flags.equals(other.rfc3262Flags) ) {
            return false;
        }
        if ( !this.rfc3311Enabled.equals(other.rfc3311Enabled) ) {
            return false;
        }
        if ( !this.rfc3323Enabled.equals(other.rfc3323Enabled) ) {
            return false;
        }
        if ( !this.rfc3323EtsiTs103389Force.equals(other.rfc3323EtsiTs103389Force) ) {
            return false;
        }
        if ( !this.rfc3325Enabled.equals(other.rfc3325Enabled) ) {
            return false;
        }
        if ( !this.rfc3325AddressPreference.equals(other.rfc3325AddressPreference) ) {
            return false;
        }
        if ( !this.rfc3325DraftRemotePartyIdEnabled.equals(other.rfc3325DraftRemotePartyIdEnabled) ) {
            return false;
        }
        if ( !this.rfc3326Cancel.equals(other.rfc3326Cancel) ) {
            return false;
        }
        if ( !this.rfc3326CancelCompletedElsewhere.equals(other.rfc3326CancelCompletedElsewhere) ) {
            return false;
        }
        if ( !this.rfc3327Enabled.equals(other.rfc3327Enabled) ) {
            return false;
        }
        if ( !this.rfc3455Enabled.equals(other.rfc3455Enabled) ) {
            return false;
        }
        if ( !this.rfc3515EnabledOutgoing.equals(other.rfc3515EnabledOutgoing) ) {
            return false;
        }
        if ( !this.rfc3515EnabledIncoming.equals(other.rfc3515EnabledIncoming) ) {
            return false;
        }
        if ( !this.rfc3515AssumeSupported.equals(other.rfc3515AssumeSupported) ) {
            return false;
        }
        if ( !this.rfc3515InhibitFlagsIncoming.equals(other.rfc3515InhibitFlagsIncoming) ) {
            return false;
        }
        if ( !this.rfc3515InhibitTimerIncoming.equals(other.rfc3515InhibitTimerIncoming) ) {
            return false;
        }
        if ( !this.rfc3515NotifyIncoming.equals(other.rfc3515NotifyIncoming) ) {
            return false;
        }
        if ( !this.rfc3515NotifyTerminateSubscriptionIncoming.equals(other.rfc3515NotifyTerminateSubscriptionIncoming) ) {
            return false;
        }
        if ( !this.rfc3515NoSiptpPool.equals(other.rfc3515NoSiptpPool) ) {
            return false;
        }
        if ( !this.rfc3515NoSiprt.equals(other.rfc3515NoSiprt) ) {
            return false;
        }
        if ( !this.rfc3608Enabled.equals(other.rfc3608Enabled) ) {
            return false;
        }
        if ( !this.rfc3891Enabled.equals(other.rfc3891Enabled) ) {
            return false;
        }
        if ( !this.rfc3891AssumeSupported.equals(other.rfc3891AssumeSupported) ) {
            return false;
        }
        if ( !this.rfc3891PermitUnauthenticated.equals(other.rfc3891PermitUnauthenticated) ) {
            return false;
        }
        if ( !this.rfc3892Enabled.equals(other.rfc3892Enabled) ) {
            return false;
        }
        if ( !this.rfc3892Lync.equals(other.rfc3892Lync) ) {
            return false;
        }
        if ( !this.rfc4028Enabled.equals(other.rfc4028Enabled) ) {
            return false;
        }
        if ( !this.rfc4028Flags.equals(other.rfc4028Flags) ) {
            return false;
        }
        if ( !this.rfc4028MinSessionExpires.equals(other.rfc4028MinSessionExpires) ) {
            return false;
        }
        if ( !this.rfc4028SessionExpires.equals(other.rfc4028SessionExpires) ) {
            return false;
        }
        if ( !this.rfc4028MaxSessionExpires.equals(other.rfc4028MaxSessionExpires) ) {
            return false;
        }
        if ( !this.rfc4412Enabled.equals(other.rfc4412Enabled) ) {
            return false;
        }
        if ( !this.rfc4412RequiredOutgoing.equals(other.rfc4412RequiredOutgoing) ) {
            return false;
        }
        if ( !this.rfc4412RequiredIncoming.equals(other.rfc4412RequiredIncoming) ) {
            return false;
        }
        if ( !this.rfc4916Enabled.equals(other.rfc4916Enabled) ) {
            return false;
        }
        if ( !this.rfc4916AssumeSupported.equals(other.rfc4916AssumeSupported) ) {
            return false;
        }
        if ( !this.rfc4916IgnoreUpdate.equals(other.rfc4916IgnoreUpdate) ) {
            return false;
        }
        if ( !this.rfc5806Enabled.equals(other.rfc5806Enabled) ) {
            return false;
        }
        if ( !this.rfc5806RedirectInfoType.equals(other.rfc5806RedirectInfoType) ) {
            return false;
        }
        if ( !this.rfc5806MapAddressOutgoing.equals(other.rfc5806MapAddressOutgoing) ) {
            return false;
        }
        if ( !this.rfc6442Enabled.equals(other.rfc6442Enabled) ) {
            return false;
        }
        if ( !this.rfc7044Enabled.equals(other.rfc7044Enabled) ) {
            return false;
        }
        if ( !this.rfc7044RedirectInfoType.equals(other.rfc7044RedirectInfoType) ) {
            return false;
        }
        if ( !this.rfc7044MapAddressOutgoing.equals(other.rfc7044MapAddressOutgoing) ) {
            return false;
        }
        if ( !this.rfc7433Enabled.equals(other.rfc7433Enabled) ) {
            return false;
        }
        // The secret key is compared too. Options restored from a store written without private
        // data therefore differ from their source when the source had a key.
        if ( !this.vndGooglePbxTrunkSecretKey.equals(other.vndGooglePbxTrunkSecretKey) ) {
            return false;
        }
        if ( !this.tweakInviteGraceTimer.equals(other.tweakInviteGraceTimer) ) {
            return false;
        }
        if ( !this.tweakRegistrationGuardTimer.equals(other.tweakRegistrationGuardTimer) ) {
            return false;
        }
        if ( !this.tweakRegistrationDialogMode.equals(other.tweakRegistrationDialogMode) ) {
            return false;
        }
        if ( !this.tweakMimeOptions.equals(other.tweakMimeOptions) ) {
            return false;
        }
        if ( !this.tweakRequestPendingWait.equals(other.tweakRequestPendingWait) ) {
            return false;
        }
        if ( !this.tweakRequestPendingShorten.equals(other.tweakRequestPendingShorten) ) {
            return false;
        }
        if ( !this.tweakKeepDialogOnAuthentication.equals(other.tweakKeepDialogOnAuthentication) ) {
            return false;
        }
        if ( !this.tweakInviteIncomingInhibitFlags.equals(other.tweakInviteIncomingInhibitFlags) ) {
            return false;
        }
        if ( !this.tweakInviteIncomingInhibitTimer.equals(other.tweakInviteIncomingInhibitTimer) ) {
            return false;
        }
        if ( !this.tweakSessionUpdateInhibitFlags.equals(other.tweakSessionUpdateInhibitFlags) ) {
            return false;
        }
        if ( !this.tweakSessionUpdateInhibitTimer.equals(other.tweakSessionUpdateInhibitTimer) ) {
            return false;
        }
        if ( !this.tweakLyncCheckInitialOffer.equals(other.tweakLyncCheckInitialOffer) ) {
            return false;
        }
        if ( !this.tweakEndToAccessEdgeMediaSecurity.equals(other.tweakEndToAccessEdgeMediaSecurity) ) {
            return false;
        }
        if ( !this.tweakTeamsTenantId.equals(other.tweakTeamsTenantId) ) {
            return false;
        }
        // Unknown options must match as well, even though none of the known fields read them.
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        // Every field matched.
        return true;
    }

    /**
     * Example: getDefaultInstance().toString() is the text of a store with no known keys, since
     * every field is unset or empty and unknownOptions is empty.
     */
    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
