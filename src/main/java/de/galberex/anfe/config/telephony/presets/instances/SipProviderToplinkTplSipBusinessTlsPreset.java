/*
 * Builds one fixed telephony stack preset for a SIP provider reached over TLS, once, when the
 * class is initialised, and hands that same object to every caller of getInstance. The static
 * block takes the defaults held by each nested builder, changes a few values, builds the child,
 * and stores it back in its parent, innermost first. The initialization options set address
 * mapping, secure media and transport defaults, and a registration expiry cap. The page options
 * tie the remote SIP domain, registration and proxy pages to the same registrar IRI.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionRegistrationTemplateOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.MnsSecurity;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderToplinkTplSipBusinessTlsPreset
{
    // =============================================
    //  INSTANCE
    // =============================================

    private static final TelephonyStackPreset INSTANCE;

    static
    {
        // The name and the identifier must stay paired with this preset; the label is the text
        // passed for display, and the meaning of the trailing flag is decided inside the builder.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("83c2886f-f79a-4db5-801c-8bb6dbd48eaa"),
                PbIdentifier.newInstance("83C2886FF79A4DB5801C8BB6DBD48EAA"),
                "toplink tpl_sip.business (TLS)",
                true);

        // Each getX().newBuilder() starts from the current value of X, so only the setters called
        // below differ from it, and nothing changes until the built result is passed back with the
        // matching setX.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions()
                .newBuilder();
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO);
        // Without this set call, the mapping changes above would be built and then discarded.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationOptionsBuilder = initializationBuilder
                .getMediaNegotiationViaSdpOptions().newBuilder();
        // Defaults are applied before the security level, so the explicit REQUIRE setting is the
        // one stated for this preset.
        mediaNegotiationOptionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);
        mediaNegotiationOptionsBuilder.setSecurity(MnsSecurity.REQUIRE);
        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationOptionsBuilder.build());

        final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
        final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions()
                .newBuilder();
        sipTransportOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
        // The digit separator marks 920_000 as one literal; the unit is whatever
        // setFlowMaxIdleTime defines.
        sipTransportOptionsBuilder.setFlowMaxIdleTime(920_000);
        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
        initializationBuilder.setSipOptions(sipOptionsBuilder.build());

        final StandardTransportConnectionOptions.Builder transportConnectionBuilder = initializationBuilder
                .getStandardTransportConnectionOptions().newBuilder();
        // The same nesting rule holds here: the template is set on the connection options, and
        // those on the initialization, in that order.
        final StandardTransportConnectionRegistrationTemplateOptions.Builder registrationTemplateBuilder = transportConnectionBuilder
                .getRegistrationTemplateOptions().newBuilder();
        registrationTemplateBuilder.setMaxExpires(900);
        transportConnectionBuilder.setRegistrationTemplateOptions(registrationTemplateBuilder.build());
        initializationBuilder.setStandardTransportConnectionOptions(transportConnectionBuilder.build());

        // Must come after every child set above, because later edits to initializationBuilder
        // would not reach the preset.
        presetBuilder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder
                .getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder
                .getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        // The interconnection type is fixed to registration, and the page is hidden.
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final ProxyPageOptions.Builder proxyPageBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        proxyPageBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
        proxyPageBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        proxyPageBuilder.setOptionsActivated(false);
        pagesOptionsBuilder.setProxy(proxyPageBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder
                .getSipRegistration().newBuilder();
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sec.toplink-ngn.de");
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder
                .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        final WhitelistPageOptions.Builder whitelistBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
        whitelistBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
        pagesOptionsBuilder.setWhitelist(whitelistBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    /**
     * No locking is needed, as the class initialiser finishes before any caller can read INSTANCE.
     */
    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }

    // =============================================
    //  HELPER METHODS
    // =============================================

    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        // Builds a new SipDomainOptions on each call, but the static block calls it only once; the
        // true argument is passed to setIri as is.
        return SipDomainOptions.Builder.newInstance().setIri("sip:sec.toplink-ngn.de", true).build();
    }

    // =============================================
    //  CONSTRUCTOR
    // =============================================

    private SipProviderToplinkTplSipBusinessTlsPreset()
    {
        /* do nothing */
    }
}
