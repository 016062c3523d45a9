/*
 * Holds twenty option groups for telephony over SIP and over UCMA as one immutable value, built
 * through the nested Builder. Values enter through Builder setters, through copyOf, or through
 * restore, which reads each group from a PbStore under the address given by the private Stores
 * enum. store writes every group back under those same addresses, so each stored entry returns to
 * the field it came from. The Builder's field initializers supply the defaults, which is why
 * getDefaultInstance and restoring an empty store give the same values. hashCode caches its result
 * in a shared int field, and equals uses that cache to reject early before comparing the groups
 * one by one.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipauth.SipauthDefaults;

/**
 * This is an immutable set of option groups for telephony over SIP and over UCMA. Every field is
 * non-null, because the builder's defaults and setters never let null in. hashCode and equals rely
 * on that and call each field without null checks.
 */
public final class InitializationOptions {

    /**
     * The client default is the library's default instance. The server default at 32 is built from
     * SipauthDefaults.MINIMAL, so both sides start from different settings. These two constants
     * must stay declared above DEFAULT_INSTANCE. The Builder's field initializers read them while
     * DEFAULT_INSTANCE is being created during class initialization, and if they came later they
     * would still be null at that point.
     */
    private static final SipAuthenticationOptions CLIENT_AUTHENTICATION_OPTIONS_DEFAULT = SipAuthenticationOptions
            .getDefaultInstance();

    /**
     * This is a separate default for the server side only. A fresh builder starts with it, and so
     * does any section missing from a restored store.
     */
    private static final SipAuthenticationOptions SERVER_AUTHENTICATION_OPTIONS_DEFAULT = SipAuthenticationOptions.Builder
            .newInstance().setDefaults(SipauthDefaults.MINIMAL).build();

    // ========================================================================
    // Singleton

    private static final InitializationOptions DEFAULT_INSTANCE = new InitializationOptions(Builder.newInstance());

    // ========================================================================

    public static InitializationOptions getDefaultInstance() {
        // Returns the one shared instance built from a fresh Builder. Every caller gets the same
        // object, so comparing against it with equals hits the identity shortcut at once.
        return DEFAULT_INSTANCE;
    }

    /**
     * This rebuilds an instance from a store. Any group whose address is absent keeps its builder
     * default.
     */
    public static InitializationOptions restore(PbStore store) {
        // Delegating keeps all the restore logic in the Builder. Callers that want to change
        // values before building can call Builder.restore themselves and use the setters on the
        // result.
        return Builder.restore(store).build();
    }

    // ========================================================================

    private final TelephonyOptions telephonyOptions;
    /**
     * The first fourteen fields form the SIP-side groups. Their declaration order matches the
     * order used by the constructor, the copy constructor, store, hashCode and equals, which makes
     * it easier to check that a new field has been added to every one of them.
     */
    private final TelephonyViaSipOptions telephonyViaSipOptions;
    private final SipUserAgentOptions sipUserAgentOptions;
    private final SipUserAgentRegistrationOptions sipUserAgentRegistrationOptions;
    private final StandardTransportConnectionOptions standardTransportConnectionOptions;
    private final SipLoadBalancingOptions sipLoadBalancingOptions;
    private final SipRegistrarOptions sipRegistrarOptions;
    /**
     * Client and server authentication share a type but start from different defaults and use
     * different store addresses. Because the types match, swapping the two setter calls or the two
     * addresses would still compile, and the values would silently change sides.
     */
    private final SipAuthenticationOptions clientSipAuthenticationOptions;
    private final SipAuthenticationOptions serverSipAuthenticationOptions;
    /**
     * This has the same type as ucmaMediaNegotiationViaSdpOptions. Only the field and its store
     * address tell the SIP-side group apart from the UCMA one.
     */
    private final MediaNegotiationViaSdpOptions mediaNegotiationViaSdpOptions;
    private final SipOptions sipOptions;
    private final NetworkPeerWhitelistOptions networkPeerWhitelistOptions;
    /**
     * This is one of three NetworkControllerOptions fields, alongside
     * ucmaMediaNetworkControllerOptions and ucmaIpcNetworkControllerOptions. The type alone does
     * not identify which controller a value belongs to, so the field name and the Stores constant
     * are what keep them apart.
     */
    private final NetworkControllerOptions networkControllerOptions;
    private final NetworkSecurityProfileOptions networkSecurityProfileOptions;

    /**
     * The fields prefixed ucma hold the UCMA side. The four here are stored next to each other,
     * and the two prefixed ucmaIpc below form a separate pair with their own addresses.
     */
    private final TelephonyViaUcmaOptions ucmaTelephonyViaUcmaOptions;
    private final InterprocessCommunicationClientOptions ucmaInterprocessCommunicationClientOptions;
    private final MediaNegotiationViaSdpOptions ucmaMediaNegotiationViaSdpOptions;
    private final NetworkControllerOptions ucmaMediaNetworkControllerOptions;

    /**
     * The ucmaIpc pair is independent of the main networkSecurityProfileOptions and
     * networkControllerOptions, even though the types match. Changing one does not affect the
     * others.
     */
    private final NetworkSecurityProfileOptions ucmaIpcNetworkSecurityProfileOptions;
    private final NetworkControllerOptions ucmaIpcNetworkControllerOptions;

    /**
     * This caches the hash code, with 0 meaning "not yet computed". Because the value is
     * deterministic, threads racing to fill it in all write the same int. If the true hash happens
     * to be 0, it is simply recomputed on every call.
     */
    private int hash;

    // ========================================================================

    private InitializationOptions(final Builder builder) {
        // A null builder is rejected. Its fields are already guaranteed non-null by its
        // initializers and setters.
        PbArguments.checkNotNull(builder, "builder");

        // Each builder field is copied by reference. The builder's setters only reassign its own
        // fields, so later setter calls on the same builder do not change an instance that has
        // already been built. The hash field is not assigned here, so it keeps the default 0 until
        // the first hashCode call.
        this.telephonyOptions = builder.telephonyOptions;
        this.telephonyViaSipOptions = builder.telephonyViaSipOptions;
        this.sipUserAgentOptions = builder.sipUserAgentOptions;
        this.sipUserAgentRegistrationOptions = builder.sipUserAgentRegistrationOptions;
        this.standardTransportConnectionOptions = builder.standardTransportConnectionOptions;
        this.sipLoadBalancingOptions = builder.sipLoadBalancingOptions;
        this.sipRegistrarOptions = builder.sipRegistrarOptions;
        this.clientSipAuthenticationOptions = builder.clientSipAuthenticationOptions;
        this.serverSipAuthenticationOptions = builder.serverSipAuthenticationOptions;
        this.mediaNegotiationViaSdpOptions = builder.mediaNegotiationViaSdpOptions;
        this.sipOptions = builder.sipOptions;
        this.networkPeerWhitelistOptions = builder.networkPeerWhitelistOptions;
        this.networkControllerOptions = builder.networkControllerOptions;
        this.networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
        this.ucmaTelephonyViaUcmaOptions = builder.ucmaTelephonyViaUcmaOptions;
        this.ucmaInterprocessCommunicationClientOptions = builder.ucmaInterprocessCommunicationClientOptions;
        this.ucmaMediaNegotiationViaSdpOptions = builder.ucmaMediaNegotiationViaSdpOptions;
        this.ucmaMediaNetworkControllerOptions = builder.ucmaMediaNetworkControllerOptions;
        this.ucmaIpcNetworkSecurityProfileOptions = builder.ucmaIpcNetworkSecurityProfileOptions;
        this.ucmaIpcNetworkControllerOptions = builder.ucmaIpcNetworkControllerOptions;
    }

    // ========================================================================

    public TelephonyOptions getTelephonyOptions() {
        // The getters return the held reference directly without making a copy. The result is the
        // same object held by this instance and by any builder made from it with newBuilder.
        return telephonyOptions;
    }

    public TelephonyViaSipOptions getTelephonyViaSipOptions() {
        return telephonyViaSipOptions;
    }

    public SipUserAgentOptions getSipUserAgentOptions() {
        return sipUserAgentOptions;
    }

    public SipUserAgentRegistrationOptions getSipUserAgentRegistrationOptions() {
        return sipUserAgentRegistrationOptions;
    }

    public StandardTransportConnectionOptions getStandardTransportConnectionOptions() {
        return standardTransportConnectionOptions;
    }

    public SipLoadBalancingOptions getSipLoadBalancingOptions() {
        return sipLoadBalancingOptions;
    }

    public SipRegistrarOptions getSipRegistrarOptions() {
        return sipRegistrarOptions;
    }

    /**
     * For an instance from a fresh builder, this returns the library's default instance, not the
     * MINIMAL-based server default, so the client and server getters can return different values
     * even though nothing was set.
     */
    public SipAuthenticationOptions getClientSipAuthenticationOptions() {
        return clientSipAuthenticationOptions;
    }

    /**
     * If the server entry was absent when restoring, or no setter was called, this returns the
     * shared SERVER_AUTHENTICATION_OPTIONS_DEFAULT object.
     */
    public SipAuthenticationOptions getServerSipAuthenticationOptions() {
        return serverSipAuthenticationOptions;
    }

    /**
     * This getter sits among the SIP-side getters, but it returns the UCMA field, not
     * mediaNegotiationViaSdpOptions. Code that needs the SIP-side group must call
     * getMediaNegotiationViaSdpOptions.
     */
    public MediaNegotiationViaSdpOptions getUcmaMediaNegotiationViaSdpOptions() {
        return ucmaMediaNegotiationViaSdpOptions;
    }

    /**
     * Returns the SIP-side media negotiation group. It is stored under a different address from
     * the UCMA group of the same type.
     */
    public MediaNegotiationViaSdpOptions getMediaNegotiationViaSdpOptions() {
        return mediaNegotiationViaSdpOptions;
    }

    public SipOptions getSipOptions() {
        return sipOptions;
    }

    public NetworkPeerWhitelistOptions getNetworkPeerWhitelistOptions() {
        return networkPeerWhitelistOptions;
    }

    /**
     * Returns the main controller. getUcmaMediaNetworkControllerOptions and
     * getUcmaIpcNetworkControllerOptions return separate fields of the same type.
     */
    public NetworkControllerOptions getNetworkControllerOptions() {
        return networkControllerOptions;
    }

    public NetworkSecurityProfileOptions getNetworkSecurityProfileOptions() {
        return networkSecurityProfileOptions;
    }

    /**
     * The UCMA getters return the ucma-prefixed fields, which restore fills only from their own
     * ucma-prefixed addresses.
     */
    public TelephonyViaUcmaOptions getUcmaTelephonyViaUcmaOptions() {
        return ucmaTelephonyViaUcmaOptions;
    }

    public InterprocessCommunicationClientOptions getUcmaInterprocessCommunicationClientOptions() {
        return ucmaInterprocessCommunicationClientOptions;
    }

    public NetworkControllerOptions getUcmaMediaNetworkControllerOptions() {
        return ucmaMediaNetworkControllerOptions;
    }

    /**
     * Returns the IPC security profile, which is separate from getNetworkSecurityProfileOptions
     * although the two share a type.
     */
    public NetworkSecurityProfileOptions getUcmaIpcNetworkSecurityProfileOptions() {
        return ucmaIpcNetworkSecurityProfileOptions;
    }

    public NetworkControllerOptions getUcmaIpcNetworkControllerOptions() {
        return ucmaIpcNetworkControllerOptions;
    }

    // ========================================================================

    public PbStore store(final PbStoreOptions storeOptions) {
        // A new composite store is built on each call and nothing is cached. Each group's own
        // store result is nested under its address, so Builder.restore can find it again with
        // getStore. Each group gets only the parts of storeOptions that its own store method
        // accepts: some take the whole options object, some only the include-defaults flag, and
        // some the include-defaults and include-private-data flags.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.TELEPHONY_OPTIONS.getAddress(), telephonyOptions.store(storeOptions));
        storeBuilder.setStore(Stores.TELEPHONY_VIA_SIP_OPTIONS.getAddress(), telephonyViaSipOptions.store(storeOptions));
        storeBuilder.setStore(Stores.SIP_USER_AGENT_OPTIONS.getAddress(), sipUserAgentOptions.store(storeOptions));
        // The constant here is SIP_USER_AGENT_REGISTRATIONS_OPTIONS, and restore reads the same
        // constant. Using a different constant on either side would leave this group at its
        // default after a round trip.
        storeBuilder.setStore(Stores.SIP_USER_AGENT_REGISTRATIONS_OPTIONS.getAddress(), sipUserAgentRegistrationOptions.store(storeOptions));
        // The enum constant name does not match the stored key. The address string
        // "standardTransportConnectionOptions" is what gets persisted, so renaming the constant is
        // harmless, but changing the string would stop older stores from restoring this group.
        storeBuilder.setStore(Stores.ANYNODE_SIP_ROUTE_OPTIONS.getAddress(), standardTransportConnectionOptions.store(storeOptions));
        storeBuilder.setStore(Stores.SIP_LOAD_BALANCING_OPTIONS.getAddress(), sipLoadBalancingOptions.store(storeOptions));
        storeBuilder.setStore(Stores.SIP_REGISTRAR_OPTIONS.getAddress(), sipRegistrarOptions.store(storeOptions));
        // Client and server authentication are written as separate entries even when they hold
        // equal values, so that restore can set each one from its own entry.
        storeBuilder.setStore(Stores.CLIENT_SIP_AUTHENTICATION_OPTIONS.getAddress(), clientSipAuthenticationOptions.store(storeOptions));
        storeBuilder.setStore(Stores.SERVER_SIP_AUTHENTICATION_OPTIONS.getAddress(), serverSipAuthenticationOptions.store(storeOptions));
        // This group gets the whole PbStoreOptions, as does the UCMA media negotiation group
        // further down, so both honour exactly the same options object.
        storeBuilder.setStore(Stores.MEDIA_NEGOTIATION_VIA_SDP_OPTIONS.getAddress(), mediaNegotiationViaSdpOptions.store(storeOptions));
        // SipOptions.store takes only the include-defaults flag, not the full StoreOptions.
        storeBuilder.setStore(Stores.SIP_OPTIONS.getAddress(), sipOptions.store(storeOptions.isIncludeDefaults()));
        // The whitelist gets both the include-defaults and the include-private-data flags, so the
        // private-data setting in storeOptions reaches it directly.
        storeBuilder.setStore(Stores.NETWORK_PEER_WHITELIST_OPTIONS.getAddress(), networkPeerWhitelistOptions.store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));
        // This is the main controller entry. Its address must match the one restore reads before
        // calling setNetworkControllerOptions, or the main controller would come back as the
        // default.
        storeBuilder.setStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(), networkControllerOptions.store(storeOptions.isIncludeDefaults()));
        // The main security profile also gets both flags, like the whitelist and the IPC security
        // profile.
        storeBuilder.setStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(), networkSecurityProfileOptions.store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));

        // The UCMA groups use their own addresses, separate from the SIP-side groups of the same
        // type. For example, ucmaMediaNegotiationViaSdpOptions and mediaNegotiationViaSdpOptions
        // are both MediaNegotiationViaSdpOptions. Mixing up the addresses would swap their values
        // on restore.
        storeBuilder.setStore(Stores.UCMA_TELEPHONY_VIA_UCMA_OPTIONS.getAddress(), ucmaTelephonyViaUcmaOptions.store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));
        // The interprocess client gets only the include-defaults flag, not the private-data flag.
        storeBuilder.setStore(Stores.UCMA_INTERPROCESS_COMMUNICATION_CLIENT_OPTIONS.getAddress(), ucmaInterprocessCommunicationClientOptions.store(storeOptions.isIncludeDefaults()));
        // The whole options object goes to the UCMA media negotiation group, under the UCMA
        // address rather than the SIP-side one.
        storeBuilder.setStore(Stores.UCMA_MEDIA_NEGOTIATION_VIA_SDP_OPTIONS.getAddress(), ucmaMediaNegotiationViaSdpOptions.store(storeOptions));
        // The UCMA media controller is stored under its own address with only the include-defaults
        // flag, just like the main and IPC controllers.
        storeBuilder.setStore(Stores.UCMA_MEDIA_NETWORK_CONTROLLER_OPTIONS.getAddress(), ucmaMediaNetworkControllerOptions.store(storeOptions.isIncludeDefaults()));

        // The IPC security profile and IPC network controller are stored under their own
        // addresses, distinct from both the main and the UCMA media network controller entries.
        storeBuilder.setStore(Stores.UCMA_IPC_NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(), ucmaIpcNetworkSecurityProfileOptions.store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));
        // The IPC controller is the last of the twenty entries, so each Stores constant has now
        // received exactly one setStore call.
        storeBuilder.setStore(Stores.UCMA_IPC_NETWORK_CONTROLLER_OPTIONS.getAddress(), ucmaIpcNetworkControllerOptions.store(storeOptions.isIncludeDefaults()));

        // The store is built from the twenty nested entries written above, one for each Stores
        // constant.
        return storeBuilder.build();
    }

    // ========================================================================

    public Builder newBuilder() {
        // The returned builder starts from this instance's values. Building it without changes
        // gives an equal instance.
        return Builder.copyOf(this);
    }

    // ========================================================================

    @Override
    public int hashCode() {
        // The field is read once into a local so that a concurrent write cannot be seen halfway
        // through this method.
        int result = hash;
        // A cached value of 0 means the hash has not been computed yet. The block combines the
        // twenty group hashes with the usual multiply-by-31 scheme, starting from 1. For example,
        // if the first two groups hashed to 5 and 7, the steps would give 31*1+5 = 36 and then
        // 31*36+7 = 1123. Reordering the lines below would change every hash value.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each group's hashCode is called without a null check. This relies on the builder
            // never holding null, which every builder setter enforces.
            result = prime * result + telephonyOptions.hashCode();
            result = prime * result + telephonyViaSipOptions.hashCode();
            result = prime * result + sipUserAgentOptions.hashCode();
            result = prime * result + sipUserAgentRegistrationOptions.hashCode();
            result = prime * result + standardTransportConnectionOptions.hashCode();
            result = prime * result + sipLoadBalancingOptions.hashCode();
            result = prime * result + sipRegistrarOptions.hashCode();
            result = prime * result + clientSipAuthenticationOptions.hashCode();
            result = prime * result + serverSipAuthenticationOptions.hashCode();
            result = prime * result + mediaNegotiationViaSdpOptions.hashCode();
            result = prime * result + sipOptions.hashCode();
            result = prime * result + networkPeerWhitelistOptions.hashCode();
            result = prime * result + networkControllerOptions.hashCode();
            result = prime * result + networkSecurityProfileOptions.hashCode();
            result = prime * result + ucmaTelephonyViaUcmaOptions.hashCode();
            result = prime * result + ucmaInterprocessCommunicationClientOptions.hashCode();
            result = prime * result + ucmaMediaNegotiationViaSdpOptions.hashCode();
            result = prime * result + ucmaMediaNetworkControllerOptions.hashCode();
            result = prime * result + ucmaIpcNetworkSecurityProfileOptions.hashCode();
            result = prime * result + ucmaIpcNetworkControllerOptions.hashCode();
            // An int write cannot be split in Java, so another thread reads either 0 and computes
            // the hash itself, or the finished value. No lock is needed because every computation
            // gives the same number.
            hash = result;
        }
        // The local is returned rather than the field, so this call returns the value it computed
        // or read, not whatever another thread writes in the meantime.
        return result;
    }

    // ========================================================================

    @Override
    public boolean equals(final Object obj) {
        // The identity shortcut skips all twenty comparisons when both references point to the
        // same object, as with two calls to getDefaultInstance.
        if (this == obj) {
            return true;
        }
        // instanceof also returns false for null, so null needs no separate check. Since the class
        // is final, no subclass can make equals asymmetric.
        if (!(obj instanceof InitializationOptions)) {
            return false;
        }
        final InitializationOptions other = (InitializationOptions) obj;
        // lazy
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            // If both hashes are already cached and they differ, the instances cannot be equal,
            // because equal instances give equal hashes. If either hash is still 0, this check is
            // skipped rather than computing a hash here, and the field comparisons decide.
            return false;
        }
        // The groups are compared in declaration order using each group's own equals. The first
        // mismatch returns false, so later groups are not examined.
        if (!telephonyOptions.equals(other.telephonyOptions)) {
            return false;
        }
        if (!telephonyViaSipOptions.equals(other.telephonyViaSipOptions)) {
            return false;
        }
        if (!sipUserAgentOptions.equals(other.sipUserAgentOptions)) {
            return false;
        }
        if (!sipUserAgentRegistrationOptions.equals(other.sipUserAgentRegistrationOptions)) {
            return false;
        }
        if (!standardTransportConnectionOptions.equals(other.standardTransportConnectionOptions)) {
            return false;
        }
        if (!sipLoadBalancingOptions.equals(other.sipLoadBalancingOptions)) {
            return false;
        }
        if (!sipRegistrarOptions.equals(other.sipRegistrarOptions)) {
            return false;
        }
        if (!clientSipAuthenticationOptions.equals(other.clientSipAuthenticationOptions)) {
            return false;
        }
        // Server authentication is compared separately from client authentication. Swapping the
        // two values between instances makes them unequal unless the client and server values are
        // themselves equal.
        if (!serverSipAuthenticationOptions.equals(other.serverSipAuthenticationOptions)) {
            return false;
        }
        if (!mediaNegotiationViaSdpOptions.equals(other.mediaNegotiationViaSdpOptions)) {
            return false;
        }
        if (!sipOptions.equals(other.sipOptions)) {
            return false;
        }
        if (!networkPeerWhitelistOptions.equals(other.networkPeerWhitelistOptions)) {
            return false;
        }
        if (!networkControllerOptions.equals(other.networkControllerOptions)) {
            return false;
        }
        if (!networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions)) {
            return false;
        }
        if (!ucmaTelephonyViaUcmaOptions.equals(other.ucmaTelephonyViaUcmaOptions)) {
            return false;
        }
        if (!ucmaInterprocessCommunicationClientOptions.equals(other.ucmaInterprocessCommunicationClientOptions)) {
            return false;
        }
        // The UCMA media negotiation group is compared only with the other instance's UCMA group,
        // never with the SIP-side group of the same type.
        if (!ucmaMediaNegotiationViaSdpOptions.equals(other.ucmaMediaNegotiationViaSdpOptions)) {
            return false;
        }
        if (!ucmaMediaNetworkControllerOptions.equals(other.ucmaMediaNetworkControllerOptions)) {
            return false;
        }
        if (!ucmaIpcNetworkSecurityProfileOptions.equals(other.ucmaIpcNetworkSecurityProfileOptions)) {
            return false;
        }
        // The IPC controller is the last comparison. Any field added to the class must also get a
        // check here, or two instances differing only in that field would compare equal.
        if (!ucmaIpcNetworkControllerOptions.equals(other.ucmaIpcNetworkControllerOptions)) {
            return false;
        }

        // This is reached only when all twenty groups compare equal.
        return true;
    }

    // ========================================================================

    @Override
    public String toString() {
        // This renders the stored form using StoreOptions.TO_STRING_INSTANCE, so whatever that
        // instance excludes from a store, such as private data, is also left out of the text.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // ========================================================================

    public static final class Builder {

        // ====================================================================
        // construction

        public static Builder newInstance() {
            // A new builder starts from its field initializers, which call each group's
            // getDefaultInstance and read the two outer authentication constants.
            return new Builder();
        }

        /**
         * The new builder shares the source's group references. A null source is rejected by the
         * private constructor before any field is read.
         */
        public static Builder copyOf(final InitializationOptions source) {
            return new Builder(source);
        }

        /**
         * Each section is optional. Only addresses present in the store override the builder
         * defaults, so an empty store yields the same values as getDefaultInstance(). A null store
         * is rejected.
         */
        public static Builder restore(final PbStore store) {
            // This check runs before any getStore call, so a null store fails before anything is
            // read.
            PbArguments.checkNotNull(store, "store");

            // Starting from a fresh builder is what gives absent entries their defaults. Each
            // present entry replaces exactly one field through its setter, which also rejects a
            // null value returned by a group's restore.
            final Builder builder = newInstance();

            PbOptional<PbStore> telephonyOptionsStore = store.getStore(Stores.TELEPHONY_OPTIONS.getAddress());
            // For example, a store holding only a telephonyOptions entry yields a builder whose
            // telephonyOptions comes from that entry, while the other nineteen groups stay at the
            // values of getDefaultInstance.
            if (telephonyOptionsStore.isPresent()) {
                builder.setTelephonyOptions(TelephonyOptions.restore(telephonyOptionsStore.get()));
            }

            PbOptional<PbStore> telephonyViaSipOptions = store.getStore(Stores.TELEPHONY_VIA_SIP_OPTIONS.getAddress());
            if (telephonyViaSipOptions.isPresent()) {
                builder.setTelephonyViaSipOptions(TelephonyViaSipOptions.restore(telephonyViaSipOptions.get()));
            }

            PbOptional<PbStore> sipUserAgentOptionsStore = store.getStore(Stores.SIP_USER_AGENT_OPTIONS.getAddress());
            if (sipUserAgentOptionsStore.isPresent()) {
                builder.setSipUserAgentOptions(SipUserAgentOptions.restore(sipUserAgentOptionsStore.get()));
            }

            PbOptional<PbStore> sipUserAgentRegistrationOptionsStore = store
                    .getStore(Stores.SIP_USER_AGENT_REGISTRATIONS_OPTIONS.getAddress());
            if (sipUserAgentRegistrationOptionsStore.isPresent()) {
                builder.setSipUserAgentRegistrationOptions(
                        SipUserAgentRegistrationOptions.restore(sipUserAgentRegistrationOptionsStore.get()));
            }

            // The group is read under ANYNODE_SIP_ROUTE_OPTIONS, the same constant that store
            // writes it under, so the round trip stays consistent even though the constant name
            // differs from the field name.
            PbOptional<PbStore> standardTransportConnectionOptionsStore = store
                    .getStore(Stores.ANYNODE_SIP_ROUTE_OPTIONS.getAddress());
            if (standardTransportConnectionOptionsStore.isPresent()) {
                builder.setStandardTransportConnectionOptions(
                        StandardTransportConnectionOptions.restore(standardTransportConnectionOptionsStore.get()));
            }

            PbOptional<PbStore> sipLoadBalancingOptionsStore = store.getStore(Stores.SIP_LOAD_BALANCING_OPTIONS.getAddress());
            if (sipLoadBalancingOptionsStore.isPresent()) {
                builder.setSipLoadBalancingOptions(SipLoadBalancingOptions.restore(sipLoadBalancingOptionsStore.get()));
            }

            PbOptional<PbStore> sipRegistrarOptionsStore = store.getStore(Stores.SIP_REGISTRAR_OPTIONS.getAddress());
            if (sipRegistrarOptionsStore.isPresent()) {
                builder.setSipRegistrarOptions(SipRegistrarOptions.restore(sipRegistrarOptionsStore.get()));
            }

            {
                // The braces limit the local variable to this block. A present entry goes to
                // setClientSipAuthenticationOptions, and an absent one leaves the library default
                // instance.
                PbOptional<PbStore> clientSipAuthenticationOptions = store
                        .getStore(Stores.CLIENT_SIP_AUTHENTICATION_OPTIONS.getAddress());
                if (clientSipAuthenticationOptions.isPresent()) {
                    builder.setClientSipAuthenticationOptions(
                            SipAuthenticationOptions.restore(clientSipAuthenticationOptions.get()));
                }
            }

            {
                // If there is no server entry, the field keeps
                // SERVER_AUTHENTICATION_OPTIONS_DEFAULT. A store without a server entry therefore
                // restores to the MINIMAL-based default, not to the client default.
                PbOptional<PbStore> serverSipAuthenticationOptions = store
                        .getStore(Stores.SERVER_SIP_AUTHENTICATION_OPTIONS.getAddress());
                if (serverSipAuthenticationOptions.isPresent()) {
                    builder.setServerSipAuthenticationOptions(
                            SipAuthenticationOptions.restore(serverSipAuthenticationOptions.get()));
                }
            }

            PbOptional<PbStore> mediaNegotiationViaSdpOptionsStore = store
                    .getStore(Stores.MEDIA_NEGOTIATION_VIA_SDP_OPTIONS.getAddress());
            if (mediaNegotiationViaSdpOptionsStore.isPresent()) {
                builder.setMediaNegotiationViaSdpOptions(
                        MediaNegotiationViaSdpOptions.restore(mediaNegotiationViaSdpOptionsStore.get()));
            }

            // SipOptions.restore is given the nested store, even though store wrote it using only
            // the include-defaults flag.
            PbOptional<PbStore> sipOptionsStore = store.getStore(Stores.SIP_OPTIONS.getAddress());
            if (sipOptionsStore.isPresent()) {
                builder.setSipOptions(SipOptions.restore(sipOptionsStore.get()));
            }

            // An absent whitelist entry leaves the value from
            // NetworkPeerWhitelistOptions.getDefaultInstance.
            PbOptional<PbStore> networkPeerWhitelistOptionsStore = store
                    .getStore(Stores.NETWORK_PEER_WHITELIST_OPTIONS.getAddress());
            if (networkPeerWhitelistOptionsStore.isPresent()) {
                builder.setNetworkPeerWhitelistOptions(
                        NetworkPeerWhitelistOptions.restore(networkPeerWhitelistOptionsStore.get()));
            }

            // This entry restores the main network controller options. The UCMA media and UCMA IPC
            // controllers use separate addresses further down.
            PbOptional<PbStore> internetworkingOptionsStore = store.getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
            if (internetworkingOptionsStore.isPresent()) {
                builder.setNetworkControllerOptions(
                        NetworkControllerOptions.restore(internetworkingOptionsStore.get()));
            }

            PbOptional<PbStore> networkSecurityProfileOptionsStore = store
                    .getStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());
            if (networkSecurityProfileOptionsStore.isPresent()) {
                builder.setNetworkSecurityProfileOptions(
                        NetworkSecurityProfileOptions.restore(networkSecurityProfileOptionsStore.get()));
            }

            // The UCMA entries are looked up under their own ucma-prefixed addresses. A store that
            // lacks them leaves those groups at their defaults, whatever the SIP-side entries
            // hold.
            PbOptional<PbStore> ucmaTelephonyViaUcmaOptionsStore = store
                    .getStore(Stores.UCMA_TELEPHONY_VIA_UCMA_OPTIONS.getAddress());
            if (ucmaTelephonyViaUcmaOptionsStore.isPresent()) {
                builder.setUcmaTelephonyViaUcmaOptions(
                        TelephonyViaUcmaOptions.restore(ucmaTelephonyViaUcmaOptionsStore.get()));
            }

            PbOptional<PbStore> ucmaInterprocessCommunicationClientOptionsStore = store
                    .getStore(Stores.UCMA_INTERPROCESS_COMMUNICATION_CLIENT_OPTIONS.getAddress());
            if (ucmaInterprocessCommunicationClientOptionsStore.isPresent()) {
                builder.setUcmaInterprocessCommunicationClientOptions(
                        InterprocessCommunicationClientOptions
                                .restore(ucmaInterprocessCommunicationClientOptionsStore.get()));
            }

            // The value is restored into the UCMA media negotiation field, not the SIP-side one,
            // even though both use MediaNegotiationViaSdpOptions.restore.
            PbOptional<PbStore> ucmaMediaNegotiationViaSdpOptionsStore = store
                    .getStore(Stores.UCMA_MEDIA_NEGOTIATION_VIA_SDP_OPTIONS.getAddress());
            if (ucmaMediaNegotiationViaSdpOptionsStore.isPresent()) {
                builder.setUcmaMediaNegotiationViaSdpOptions(
                        MediaNegotiationViaSdpOptions.restore(ucmaMediaNegotiationViaSdpOptionsStore.get()));
            }

            // This uses the same restore method as the main controller. Only the address decides
            // which of the three controller fields receives the value.
            PbOptional<PbStore> ucmaMediaInternetworkingOptionsStore = store
                    .getStore(Stores.UCMA_MEDIA_NETWORK_CONTROLLER_OPTIONS.getAddress());
            if (ucmaMediaInternetworkingOptionsStore.isPresent()) {
                builder.setUcmaMediaNetworkControllerOptions(
                        NetworkControllerOptions.restore(ucmaMediaInternetworkingOptionsStore.get()));
            }

            // The IPC security profile is read from its own address, so a main security profile
            // entry in the store never fills this field.
            PbOptional<PbStore> ucmaIpcNetworkSecurityProfileOptionsStore = store
                    .getStore(Stores.UCMA_IPC_NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());
            if (ucmaIpcNetworkSecurityProfileOptionsStore.isPresent()) {
                builder.setUcmaIpcNetworkSecurityProfileOptions(
                        NetworkSecurityProfileOptions.restore(ucmaIpcNetworkSecurityProfileOptionsStore.get()));
            }

            // The IPC controller is read last. Its address differs from both the main controller
            // address and the UCMA media controller address.
            PbOptional<PbStore> ucmaIpcInternetworkingOptionsStore = store
                    .getStore(Stores.UCMA_IPC_NETWORK_CONTROLLER_OPTIONS.getAddress());
            if (ucmaIpcInternetworkingOptionsStore.isPresent()) {
                builder.setUcmaIpcNetworkControllerOptions(
                        NetworkControllerOptions.restore(ucmaIpcInternetworkingOptionsStore.get()));
            }

            // The builder is returned unbuilt, so callers can change values with the setters
            // before calling build.
            return builder;
        }

        // ====================================================================
        // state

        private TelephonyOptions telephonyOptions = TelephonyOptions.getDefaultInstance();
        /**
         * Each field starts at its group's default instance, so a builder never holds null, even
         * before any setter is called.
         */
        private TelephonyViaSipOptions telephonyViaSipOptions = TelephonyViaSipOptions.getDefaultInstance();
        private SipUserAgentOptions sipUserAgentOptions = SipUserAgentOptions.getDefaultInstance();
        private SipUserAgentRegistrationOptions sipUserAgentRegistrationOptions = SipUserAgentRegistrationOptions
                .getDefaultInstance();
        private StandardTransportConnectionOptions standardTransportConnectionOptions = StandardTransportConnectionOptions
                .getDefaultInstance();
        private SipLoadBalancingOptions sipLoadBalancingOptions = SipLoadBalancingOptions.getDefaultInstance();
        private SipRegistrarOptions sipRegistrarOptions = SipRegistrarOptions.getDefaultInstance();
        /**
         * The authentication defaults come from the outer class's constants, which is why those
         * constants must be initialized before any Builder is created.
         */
        private SipAuthenticationOptions clientSipAuthenticationOptions = CLIENT_AUTHENTICATION_OPTIONS_DEFAULT;
        /**
         * Because the constant is shared, every fresh builder, and every restore that lacks a
         * server entry, holds the very same server default object.
         */
        private SipAuthenticationOptions serverSipAuthenticationOptions = SERVER_AUTHENTICATION_OPTIONS_DEFAULT;
        private MediaNegotiationViaSdpOptions mediaNegotiationViaSdpOptions = MediaNegotiationViaSdpOptions
                .getDefaultInstance();
        private SipOptions sipOptions = SipOptions.getDefaultInstance();
        private NetworkPeerWhitelistOptions networkPeerWhitelistOptions = NetworkPeerWhitelistOptions
                .getDefaultInstance();
        /**
         * All three controller fields start from NetworkControllerOptions.getDefaultInstance, so
         * nothing but the field names and store addresses separates them in a default builder.
         */
        private NetworkControllerOptions networkControllerOptions = NetworkControllerOptions.getDefaultInstance();
        private NetworkSecurityProfileOptions networkSecurityProfileOptions = NetworkSecurityProfileOptions
                .getDefaultInstance();

        /**
         * The UCMA fields also start at their groups' default instances, independently of the
         * SIP-side fields of the same types.
         */
        private TelephonyViaUcmaOptions ucmaTelephonyViaUcmaOptions = TelephonyViaUcmaOptions.getDefaultInstance();
        private InterprocessCommunicationClientOptions ucmaInterprocessCommunicationClientOptions =
                InterprocessCommunicationClientOptions.getDefaultInstance();
        private MediaNegotiationViaSdpOptions ucmaMediaNegotiationViaSdpOptions = MediaNegotiationViaSdpOptions
                .getDefaultInstance();
        private NetworkControllerOptions ucmaMediaNetworkControllerOptions = NetworkControllerOptions
                .getDefaultInstance();

        private NetworkSecurityProfileOptions ucmaIpcNetworkSecurityProfileOptions = NetworkSecurityProfileOptions
                .getDefaultInstance();
        private NetworkControllerOptions ucmaIpcNetworkControllerOptions = NetworkControllerOptions
                .getDefaultInstance();

        // ====================================================================
        // construction

        private Builder() {
            // empty
        }

        /**
         * This copies references only, not the option objects themselves. The new builder and the
         * source share the same sub-option instances.
         */
        private Builder(final InitializationOptions source) {
            // A null source is rejected before any field is copied.
            PbArguments.checkNotNull(source, "source");

            // Every one of the twenty fields must be copied here. A field left out would keep its
            // default, and newBuilder().build() would then no longer equal the source.
            this.telephonyOptions = source.telephonyOptions;
            this.telephonyViaSipOptions = source.telephonyViaSipOptions;
            this.sipUserAgentOptions = source.sipUserAgentOptions;
            this.sipUserAgentRegistrationOptions = source.sipUserAgentRegistrationOptions;
            this.standardTransportConnectionOptions = source.standardTransportConnectionOptions;
            this.sipLoadBalancingOptions = source.sipLoadBalancingOptions;
            this.sipRegistrarOptions = source.sipRegistrarOptions;
            this.clientSipAuthenticationOptions = source.clientSipAuthenticationOptions;
            this.serverSipAuthenticationOptions = source.serverSipAuthenticationOptions;
            this.mediaNegotiationViaSdpOptions = source.mediaNegotiationViaSdpOptions;
            this.sipOptions = source.sipOptions;
            this.networkPeerWhitelistOptions = source.networkPeerWhitelistOptions;
            this.networkControllerOptions = source.networkControllerOptions;
            this.networkSecurityProfileOptions = source.networkSecurityProfileOptions;
            this.ucmaTelephonyViaUcmaOptions = source.ucmaTelephonyViaUcmaOptions;
            this.ucmaInterprocessCommunicationClientOptions = source.ucmaInterprocessCommunicationClientOptions;
            this.ucmaMediaNegotiationViaSdpOptions = source.ucmaMediaNegotiationViaSdpOptions;
            this.ucmaMediaNetworkControllerOptions = source.ucmaMediaNetworkControllerOptions;
            this.ucmaIpcNetworkSecurityProfileOptions = source.ucmaIpcNetworkSecurityProfileOptions;
            this.ucmaIpcNetworkControllerOptions = source.ucmaIpcNetworkControllerOptions;
        }

        // ====================================================================
        // accessors

        public TelephonyOptions getTelephonyOptions() {
            // The builder getters return the current value, which is the default instance for any
            // group that has not been set or restored.
            return telephonyOptions;
        }

        /**
         * This setter rejects null, like all the setters, which keeps the no-null rule that the
         * built instance's hashCode and equals depend on.
         */
        public Builder setTelephonyOptions(final TelephonyOptions telephonyOptions) {
            // The setter returns this, so calls can be chained. It replaces only this one field,
            // and instances already built are unaffected.
            PbArguments.checkNotNull(telephonyOptions, "telephonyOptions");
            this.telephonyOptions = telephonyOptions;
            return this;
        }

        public TelephonyViaSipOptions getTelephonyViaSipOptions() {
            return telephonyViaSipOptions;
        }

        public Builder setTelephonyViaSipOptions(final TelephonyViaSipOptions telephonyViaSipOptions) {
            PbArguments.checkNotNull(telephonyViaSipOptions, "telephonyViaSipOptions");
            this.telephonyViaSipOptions = telephonyViaSipOptions;
            return this;
        }

        public SipUserAgentOptions getSipUserAgentOptions() {
            return sipUserAgentOptions;
        }

        public Builder setSipUserAgentOptions(final SipUserAgentOptions sipUserAgentOptions) {
            PbArguments.checkNotNull(sipUserAgentOptions, "sipUserAgentOptions");
            this.sipUserAgentOptions = sipUserAgentOptions;
            return this;
        }

        public SipUserAgentRegistrationOptions getSipUserAgentRegistrationOptions() {
            return sipUserAgentRegistrationOptions;
        }

        public Builder setSipUserAgentRegistrationOptions(
                final SipUserAgentRegistrationOptions sipUserAgentRegistrationOptions) {
            PbArguments.checkNotNull(sipUserAgentRegistrationOptions, "sipUserAgentRegistrationOptions");
            this.sipUserAgentRegistrationOptions = sipUserAgentRegistrationOptions;
            return this;
        }

        public StandardTransportConnectionOptions getStandardTransportConnectionOptions() {
            return standardTransportConnectionOptions;
        }

        public Builder setStandardTransportConnectionOptions(
                final StandardTransportConnectionOptions standardTransportConnectionOptions) {
            PbArguments.checkNotNull(standardTransportConnectionOptions, "standardTransportConnectionOptions");
            this.standardTransportConnectionOptions = standardTransportConnectionOptions;
            return this;
        }

        public SipLoadBalancingOptions getSipLoadBalancingOptions() {
            return sipLoadBalancingOptions;
        }

        public Builder setSipLoadBalancingOptions(final SipLoadBalancingOptions sipLoadBalancingOptions) {
            PbArguments.checkNotNull(sipLoadBalancingOptions, "sipLoadBalancingOptions");
            this.sipLoadBalancingOptions = sipLoadBalancingOptions;
            return this;
        }

        public SipRegistrarOptions getSipRegistrarOptions() {
            return sipRegistrarOptions;
        }

        public Builder setSipRegistrarOptions(final SipRegistrarOptions sipRegistrarOptions) {
            PbArguments.checkNotNull(sipRegistrarOptions, "sipRegistrarOptions");
            this.sipRegistrarOptions = sipRegistrarOptions;
            return this;
        }

        public SipAuthenticationOptions getClientSipAuthenticationOptions() {
            return clientSipAuthenticationOptions;
        }

        /**
         * The client and server setters take the same type, so the compiler cannot catch a call to
         * the wrong one. restore keeps them apart by using the client and server addresses.
         */
        public Builder setClientSipAuthenticationOptions(final SipAuthenticationOptions clientSipAuthenticationOptions) {
            PbArguments.checkNotNull(clientSipAuthenticationOptions, "clientSipAuthenticationOptions");
            this.clientSipAuthenticationOptions = clientSipAuthenticationOptions;
            return this;
        }

        public SipAuthenticationOptions getServerSipAuthenticationOptions() {
            return serverSipAuthenticationOptions;
        }

        /**
         * This replaces the server group only. The client group keeps its own value.
         */
        public Builder setServerSipAuthenticationOptions(final SipAuthenticationOptions serverSipAuthenticationOptions) {
            PbArguments.checkNotNull(serverSipAuthenticationOptions, "serverSipAuthenticationOptions");
            this.serverSipAuthenticationOptions = serverSipAuthenticationOptions;
            return this;
        }

        public MediaNegotiationViaSdpOptions getMediaNegotiationViaSdpOptions() {
            return mediaNegotiationViaSdpOptions;
        }

        public Builder setMediaNegotiationViaSdpOptions(
                final MediaNegotiationViaSdpOptions mediaNegotiationViaSdpOptions) {
            PbArguments.checkNotNull(mediaNegotiationViaSdpOptions, "mediaNegotiationViaSdpOptions");
            this.mediaNegotiationViaSdpOptions = mediaNegotiationViaSdpOptions;
            return this;
        }

        public SipOptions getSipOptions() {
            return sipOptions;
        }

        public Builder setSipOptions(final SipOptions sipOptions) {
            PbArguments.checkNotNull(sipOptions, "sipOptions");
            this.sipOptions = sipOptions;
            return this;
        }

        public NetworkPeerWhitelistOptions getNetworkPeerWhitelistOptions() {
            return networkPeerWhitelistOptions;
        }

        public Builder setNetworkPeerWhitelistOptions(
                final NetworkPeerWhitelistOptions networkPeerWhitelistOptions) {
            PbArguments.checkNotNull(networkPeerWhitelistOptions, "networkPeerWhitelistOptions");
            this.networkPeerWhitelistOptions = networkPeerWhitelistOptions;
            return this;
        }

        public NetworkControllerOptions getNetworkControllerOptions() {
            return networkControllerOptions;
        }

        /**
         * This sets the main controller. The UCMA media and UCMA IPC controllers have their own
         * setters for the same type.
         */
        public Builder setNetworkControllerOptions(
                final NetworkControllerOptions networkControllerOptions) {
            PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");
            this.networkControllerOptions = networkControllerOptions;
            return this;
        }

        public NetworkSecurityProfileOptions getNetworkSecurityProfileOptions() {
            return networkSecurityProfileOptions;
        }

        public Builder setNetworkSecurityProfileOptions(
                final NetworkSecurityProfileOptions networkSecurityProfileOptions) {
            PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");
            this.networkSecurityProfileOptions = networkSecurityProfileOptions;
            return this;
        }

        public TelephonyViaUcmaOptions getUcmaTelephonyViaUcmaOptions() {
            return ucmaTelephonyViaUcmaOptions;
        }

        public Builder setUcmaTelephonyViaUcmaOptions(
                final TelephonyViaUcmaOptions ucmaTelephonyViaUcmaOptions) {
            PbArguments.checkNotNull(ucmaTelephonyViaUcmaOptions, "ucmaTelephonyViaUcmaOptions");
            this.ucmaTelephonyViaUcmaOptions = ucmaTelephonyViaUcmaOptions;
            return this;
        }

        public InterprocessCommunicationClientOptions getUcmaInterprocessCommunicationClientOptions() {
            return ucmaInterprocessCommunicationClientOptions;
        }

        public Builder setUcmaInterprocessCommunicationClientOptions(
                final InterprocessCommunicationClientOptions ucmaInterprocessCommunicationClientOptions) {
            PbArguments.checkNotNull(ucmaInterprocessCommunicationClientOptions, "ucmaInterprocessCommunicationClientOptions");
            this.ucmaInterprocessCommunicationClientOptions = ucmaInterprocessCommunicationClientOptions;
            return this;
        }

        public MediaNegotiationViaSdpOptions getUcmaMediaNegotiationViaSdpOptions() {
            return ucmaMediaNegotiationViaSdpOptions;
        }

        /**
         * This sets the UCMA media negotiation field only. The SIP-side group keeps its value.
         */
        public Builder setUcmaMediaNegotiationViaSdpOptions(
                final MediaNegotiationViaSdpOptions ucmaMediaNegotiationViaSdpOptions) {
            PbArguments.checkNotNull(ucmaMediaNegotiationViaSdpOptions, "ucmaMediaNegotiationViaSdpOptions");
            this.ucmaMediaNegotiationViaSdpOptions = ucmaMediaNegotiationViaSdpOptions;
            return this;
        }

        public NetworkControllerOptions getUcmaMediaNetworkControllerOptions() {
            return ucmaMediaNetworkControllerOptions;
        }

        public Builder setUcmaMediaNetworkControllerOptions(
                final NetworkControllerOptions ucmaMediaNetworkControllerOptions) {
            PbArguments.checkNotNull(ucmaMediaNetworkControllerOptions, "ucmaMediaNetworkControllerOptions");
            this.ucmaMediaNetworkControllerOptions = ucmaMediaNetworkControllerOptions;
            return this;
        }

        public NetworkSecurityProfileOptions getUcmaIpcNetworkSecurityProfileOptions() {
            return ucmaIpcNetworkSecurityProfileOptions;
        }

        public Builder setUcmaIpcNetworkSecurityProfileOptions(
                final NetworkSecurityProfileOptions ucmaIpcNetworkSecurityProfileOptions) {
            PbArguments.checkNotNull(ucmaIpcNetworkSecurityProfileOptions, "ucmaIpcNetworkSecurityProfileOptions");
            this.ucmaIpcNetworkSecurityProfileOptions = ucmaIpcNetworkSecurityProfileOptions;
            return this;
        }

        public NetworkControllerOptions getUcmaIpcNetworkControllerOptions() {
            return ucmaIpcNetworkControllerOptions;
        }

        /**
         * This sets the IPC controller, which restore fills from the
         * UCMA_IPC_NETWORK_CONTROLLER_OPTIONS address.
         */
        public Builder setUcmaIpcNetworkControllerOptions(
                final NetworkControllerOptions ucmaIpcNetworkControllerOptions) {
            PbArguments.checkNotNull(ucmaIpcNetworkControllerOptions, "ucmaIpcNetworkControllerOptions");
            this.ucmaIpcNetworkControllerOptions = ucmaIpcNetworkControllerOptions;
            return this;
        }

        // ====================================================================
        // creation

        public InitializationOptions build() {
            // Each call creates a new instance with its own uncomputed hash. Two calls with no
            // setter calls in between give two distinct objects that compare equal, since they
            // hold the same group references.
            return new InitializationOptions(this);
        }

        /**
         * This is a shortcut that builds a snapshot first and stores that.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            // The snapshot is built on every call, so the cost includes constructing an instance.
            // The builder itself is left unchanged.
            return build().store(storeOptions);
        }

        // ====================================================================

        @Override
        public int hashCode() {
            // This hashes a freshly built snapshot, so the value follows the builder's current
            // state and changes after any set call.
            return build().hashCode();
        }

        // ====================================================================

        @Override
        public boolean equals(final Object obj) {
            // The identity shortcut avoids building two snapshots when a builder is compared with
            // itself.
            if (this == obj) {
                return true;
            }
            // A builder compares equal only to another builder, never to a built
            // InitializationOptions, even one holding the same values.
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the instances they would build right now are equal.
            return build().equals(other.build());
        }

        // ====================================================================

        @Override
        public String toString() {
            // The built snapshot is rendered, so the text uses the same stored form and the same
            // exclusions as the built instance's toString.
            return build().toString();
        }

    }

    // ========================================================================

    private static enum Stores implements PbStoreField {
        /**
         * Each constant's string becomes the PbStoreAddress that both store and restore use. If a
         * string changes, entries saved under the old key are no longer found on restore, and that
         * group falls back to its default.
         */
        TELEPHONY_OPTIONS("telephonyOptions"),
        TELEPHONY_VIA_SIP_OPTIONS("telephonyViaSipOptions"),
        SIP_USER_AGENT_OPTIONS("sipUserAgentOptions"),
        /**
         * The constant name says REGISTRATIONS while the address string is singular. Only the
         * string is persisted, so the plural name has no effect on stored data.
         */
        SIP_USER_AGENT_REGISTRATIONS_OPTIONS("sipUserAgentRegistrationOptions"),
        ANYNODE_SIP_ROUTE_OPTIONS("standardTransportConnectionOptions"),
        SIP_LOAD_BALANCING_OPTIONS("sipLoadBalancingOptions"),
        SIP_REGISTRAR_OPTIONS("sipRegistrarOptions"),
        CLIENT_SIP_AUTHENTICATION_OPTIONS("clientSipAuthenticationOptions"),
        SERVER_SIP_AUTHENTICATION_OPTIONS("serverSipAuthenticationOptions"),
        MEDIA_NEGOTIATION_VIA_SDP_OPTIONS("mediaNegotiationViaSdpOptions"),
        SIP_OPTIONS("sipOptions"),
        NETWORK_PEER_WHITELIST_OPTIONS("networkPeerWhitelistOptions"),
        NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),
        NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions"),

        /**
         * The UCMA address strings all begin with ucma, which keeps them apart from the SIP-side
         * keys of the same types.
         */
        UCMA_TELEPHONY_VIA_UCMA_OPTIONS("ucmaTelephonyViaUcmaOptions"),
        UCMA_INTERPROCESS_COMMUNICATION_CLIENT_OPTIONS("ucmaInterprocessCommunicationClientOptions"),
        UCMA_MEDIA_NEGOTIATION_VIA_SDP_OPTIONS("ucmaMediaNegotiationViaSdpOptions"),
        UCMA_MEDIA_NETWORK_CONTROLLER_OPTIONS("ucmaMediaNetworkControllerOptions"),

        /**
         * The IPC pair's addresses begin with ucmaIpc, which keeps them distinct from the UCMA
         * media controller key.
         */
        UCMA_IPC_NETWORK_SECURITY_PROFILE_OPTIONS("ucmaIpcNetworkSecurityProfileOptions"),
        UCMA_IPC_NETWORK_CONTROLLER_OPTIONS("ucmaIpcNetworkControllerOptions"),

        /**
         * The lone semicolon ends the constant list. A new constant can go right above it, after
         * the last comma, without changing this line.
         */
        ;

        /**
         * The address is created once per constant in the constructor, so getAddress returns the
         * same object on every call.
         */
        private final PbStoreAddress address;

        /**
         * Each address string is the persisted key for its group. It must be unique within this
         * enum and must stay stable for stored data to restore.
         */
        private Stores(final String address) {
            // A null string would stop the enum from initializing, and every store and restore
            // call refers to its constants.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // This returns the address built from the constant's string, which store passes to
            // setStore and restore passes to getStore.
            return address;
        }

    }

    // ========================================================================

}
