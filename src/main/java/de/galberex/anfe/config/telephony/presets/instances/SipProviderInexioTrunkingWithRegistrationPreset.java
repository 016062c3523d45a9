/*
 * Defines a fixed preset for a SIP trunk with registration. The static initializer first changes
 * initialization: it sets one transport flag and the user agent address mapping for incoming local
 * addresses and outgoing Ppi and To. It then fixes the remote SIP domain, interconnection and
 * registration pages. Each nested options value is read from its parent builder, rebuilt and set
 * back, inner level first. The finished preset is kept in a constant that getInstance returns.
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
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderInexioTrunkingWithRegistrationPreset {
    /**
     * Assigned once during class initialization and never changed afterwards.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("8E370AA9-223B-4569-A638-263AD2937142"),
                "inexio SIP Trunk with Registration", false);
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
        SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
        // The flag is passed as a Guava immutable enum set holding DISABLE_TCP alone.
        sipTransportOptionsBuilder.setFlags(Sets.immutableEnumSet(SiptpFlag.DISABLE_TCP));
        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
        initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Incoming local addresses take TARGET and then TO; outgoing Ppi takes LOCAL, and outgoing
        // To takes REMOTE.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        // Stored only after the SIP options and the user agent options have both been set into
        // initializationBuilder.
        presetBuilder.setInitialization(initializationBuilder.build());
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        // The helper reads no static field, so it can be called while INSTANCE is still unset.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        // The interconnection type is fixed to REGISTRATION and its page is hidden.
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI is set directly with no registrar auto-adjustment, and the page's
        // visibility is left as the builder had it.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip2.inexio.net");
        // The AOR user info follows the client authentication user name, and the AOR host follows
        // the registrar IRI, sip:sip2.inexio.net.
        sipRegistrationPageOptionsBuilder
                .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
    }
    
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The domain has the same value as the registrar IRI and is built with true as the second
     * setIri argument.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip2.inexio.net", true).build();
    }

    /**
     * Private, so no instance is ever created and the preset is reached only through getInstance.
     */
    private SipProviderInexioTrunkingWithRegistrationPreset() {
        //nothing to do
    }
}
