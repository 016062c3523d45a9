/*
 * Builds one fixed TelephonyStackPreset for a SIP provider trunk when the class is initialized,
 * and getInstance returns that same object on every call. createInstance starts from a SIP
 * provider builder and edits two areas in turn. The first is initialization: the SIP transport
 * flags and the SIP user agent address mapping. The second is pages: remote SIP domain, SIP
 * interconnection and SIP registration. Each nested block reads the parent's current options,
 * turns them into a builder, changes a few fields and passes the rebuilt options back through the
 * matching setter.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.Sets;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderInexioTrunkingWithoutRegistrationPreset {

    /**
     * Set during static initialization, so createInstance runs once per class load; an exception
     * thrown there reaches the first caller as an ExceptionInInitializerError.
     */
    private final static TelephonyStackPreset INSTANCE = createInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The name string and the PbIdentifier hold the same hex digits, with and without hyphens. The
     * last argument to the SIP provider factory is false, as in the IntelePeer and Interoute
     * presets.
     */
    private static TelephonyStackPreset createInstance() {

        // Mode
        TelephonyStackPreset.Builder telephonyStackPresetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("D8B6CD7B-C743-4FE1-9A1E-B3533CE93092"),
                PbIdentifier.newInstance("D8B6CD7BC7434FE19A1EB3533CE93092"),
                "inexio SIP Trunk without Registration",
                false);


        // Initialization
        {
            // Both nested blocks below modify this one initialization builder, and it is rebuilt
            // only after both have run.
            InitializationOptions.Builder initializationBuilder = telephonyStackPresetBuilder.getInitialization().newBuilder();

            // SIP Stack
            {
                SipOptions.Builder sipBuilder = initializationBuilder.getSipOptions().newBuilder();
                // Transport
                {
                    SipTransportLayerOptions.Builder transportBuilder = sipBuilder.getTransportOptions().newBuilder();
                    // The flag set is a Guava immutable enum set whose only member is DISABLE_TCP;
                    // it cannot be changed after creation.
                    transportBuilder.setFlags(Sets.immutableEnumSet(SiptpFlag.DISABLE_TCP));
                    sipBuilder.setTransportOptions(transportBuilder.build());
                }
                // The transport options are written into the SIP options first, and only then are
                // the SIP options written into initialization, so the nesting order of these
                // setters matters.
                initializationBuilder.setSipOptions(sipBuilder.build());
            }

            // SIP User Agent
            {
                SipUserAgentOptions.Builder sipUserAgentBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
                // The incoming local address mapping gets two sources, TARGET followed by TO, in
                // that argument order.
                sipUserAgentBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
                // Of the outgoing mappings, only To is set here, from REMOTE; the other outgoing
                // mappings are not touched by this preset.
                sipUserAgentBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
                initializationBuilder.setSipUserAgentOptions(sipUserAgentBuilder.build());
            }

            // Runs after both the SIP stack block and the user agent block, so the rebuilt
            // initialization carries both edits.
            telephonyStackPresetBuilder.setInitialization(initializationBuilder.build());
        }

        // Pages
        {
            PagesOptions.Builder pagesBuilder = telephonyStackPresetBuilder.getPages().newBuilder();

            // Remote SIP Domain
            {
                RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
                // The domain comes from the private helper below, not from the page's existing SIP
                // domain value.
                remoteSipDomainBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                pagesBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
            }

            // SIP Interconnection
            {
                SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
                // Fixes the interconnection type to TRUNK and marks the interconnection page as
                // not visible.
                sipInterconnectionBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionBuilder.setVisible(false);
                pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
            }

            // SIP Registration
            {
                SipRegistrationPageOptions.Builder sipRegistrationBuilder = pagesBuilder.getSipRegistration().newBuilder();
                // The AOR user info is adjusted from the client authentication user name, and the
                // AOR host from the registrar IRI.
                sipRegistrationBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesBuilder.setSipRegistration(sipRegistrationBuilder.build());
            }

            telephonyStackPresetBuilder.setPages(pagesBuilder.build());
        }

        return telephonyStackPresetBuilder.build();
    }

    /**
     * Starts from a fresh SipDomainOptions builder, not from the page's current domain, and sets
     * only the IRI with a second argument of true.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        SipDomainOptions.Builder sipDomainBuilder = SipDomainOptions.Builder.newInstance();
        sipDomainBuilder.setIri("sip:sip.inexio.net", true);
        return sipDomainBuilder.build();
    }

    /**
     * The private constructor blocks instantiation, so the class is used only through getInstance.
     */
    private SipProviderInexioTrunkingWithoutRegistrationPreset() {
    }

}
