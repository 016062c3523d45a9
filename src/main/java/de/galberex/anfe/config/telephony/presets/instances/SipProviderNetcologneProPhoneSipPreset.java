/*
 * Builds a SIP-provider telephony stack preset once, during class initialization, and returns it
 * from getInstance. The static block first sets the SIP user agent's incoming and outgoing address
 * mapping, then edits the wizard pages: remote SIP domain, local SIP domain, a hidden
 * registration-only interconnection page and the registration page. One host appears in the remote
 * domain, the local domain host and the registrar IRI, and the registration settings derive
 * further values from it.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Preset constant instance factory.
 *
 */
public final class SipProviderNetcologneProPhoneSipPreset {

    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The preset name is the fixed identifier string wrapped by TelephonyStackPresetName; the
        // second argument is the display label.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("0C081D81-D20E-41E6-AD00-E523CCAEFB31"), "NetCologne Pro Phone SIP", true);
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
            // Here the mapping that gets changed is the outgoing From, with SIPST listed before
            // LOCAL.
            sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        presetBuilder.setInitialization(initializationBuilder.build());
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            // Unlike the other pages, this one starts from
            // LocalSipDomainPageOptions.Builder.newInstance() rather than from the page options
            // the preset builder already holds, so none of those are carried into it.
            final LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder = LocalSipDomainPageOptions.Builder.newInstance();
            // The host both applies to and is shown for REGISTRATION interconnections only, the
            // same type that is fixed on the interconnection page below.
            localSipDomainPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of(SipInterconnectionType.REGISTRATION));
            localSipDomainPageOptionsBuilder.setHost("pbx.netcologne.de");
            localSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of(SipInterconnectionType.REGISTRATION));
            pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageOptionsBuilder.build());
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The registrar IRI follows the remote SIP domain and the AOR host follows the
            // registrar IRI. The literal IRI repeats the same host, so change all of them
            // together.
            sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
            sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:pbx.netcologne.de");
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // Assigned last, once every page option has been written back into the preset builder.
        INSTANCE = presetBuilder.build();
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:pbx.netcologne.de", true)
                .build();
    }

    /**
     * Private and empty, so the class only serves the static preset.
     */
    private SipProviderNetcologneProPhoneSipPreset() {
    }
}
