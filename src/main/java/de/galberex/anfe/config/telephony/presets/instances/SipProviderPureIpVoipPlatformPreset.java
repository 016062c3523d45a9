/*
 * Builds one fixed preset for a SIP provider reached as a trunk rather than by registration,
 * created once in the static initializer and returned by getInstance. Besides the pages, it edits
 * the initialization options. The SIP transport options taken from the builder's SIP options get a
 * UDP-disabling flag and are put into a new SIP options value. That value goes back into the
 * initialization builder, which is then built and set on the preset. The remote SIP domain IRI
 * carries a TCP transport parameter, in line with the UDP flag.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.siptp.SiptpFlag;

public final class SipProviderPureIpVoipPlatformPreset
{
    /**
     * Final and set only in the static block below; getInstance returns it unchanged.
     */
    private final static TelephonyStackPreset INSTANCE;

    static
    {
        // @formatter:off
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                 TelephonyStackPresetName.newInstance("3A2F952F-9935-497A-B6F7-6A758C4D5FB3")
               , "Pure IP VoIP platform", false);
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        // The transport options are rebuilt from the current SIP options with only the flag set
        // here. They have to be built before the SIP options that hold them, which is why this
        // step comes first.
        SipTransportLayerOptions transportOptions = initializationBuilder.getSipOptions().getTransportOptions().newBuilder()
              .setFlags(SiptpFlag.DISABLE_UDP)
              .build();
        initializationBuilder.setSipOptions(initializationBuilder.getSipOptions().newBuilder()
              .setTransportOptions(transportOptions)
              .build());
        // Changes made on initializationBuilder reach the preset only through this call, so it
        // must come before the preset is built.
        presetBuilder.setInitialization(initializationBuilder.build());
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // The type is trunk, so unlike the registration presets no registration page options are
        // set.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // A failure in any build call above would make class initialization fail, and getInstance
        // could then not be used.
        INSTANCE = presetBuilder.build();
        // @formatter:on
    }

    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }

    private SipProviderPureIpVoipPlatformPreset()
    {
    }

    // ///////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////
    // REMOTE SIP DOMAIN
    // //////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////

    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        return SipDomainOptions.Builder.newInstance()
                                       .setIri("sip:uksipcll.pure-ip.com;transport=tcp", true)
                                       .build();
    }
}
