/*
 * Builds one fixed telephony stack preset for a particular SIP trunk provider, once, in the
 * class's static initializer, and hands out that shared object through getInstance. The
 * initializer fills two sections of the preset builder, initialization options and page options.
 * Each nested option object is handled the same way: read it from its parent builder, call
 * newBuilder on it, change it, build it, and set it back on the parent. Inner results must be set
 * back before their parent is built, so the setter calls run from the innermost level outward. The
 * registrar, proxy and remote SIP domain all use the same IRI.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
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
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * A predefined instance of the {@link TelephonyStackPreset telephony stack preset} which contains the
 * configuration settings needed for using NFON SIP Trunk Flexx as SIP provider.
 */
@SuppressWarnings("WeakerAccess")
public final class SipProviderNfonSipTrunkFlexxPreset {
    /**
     * The shared preset, assigned once when the class initializes; every getInstance call returns
     * this same reference.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The provider preset is created from a preset name, an identifier, a display label and a
        // false flag. Every block below reads one section from this builder and writes the changed
        // section back to it.
        final TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder
                        .newSipProviderInstance(
                                TelephonyStackPresetName.newInstance("ea4191b8-3c60-4817-aa6d-4b9923c3df29"),
                                PbIdentifier.newInstance("EA4191B83C604817AA6D4B9923C3DF29"),
                                "NFON SIP Trunk Flexx",
                                false
                        );

        {
            // Starts from the initialization options the preset builder holds now, so the setter
            // calls below change only the settings they name.
            final InitializationOptions.Builder initializationBuilder =
                    presetBuilder.getInitialization().newBuilder();
            {   // use Standard Secure Policy
                final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                        initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();

                // Only the defaults policy is set here; other media negotiation settings stay as
                // the builder received them.
                mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);

                // Writes the changed media options back; without this call the setDefaults change
                // would stay in a local builder that is then discarded.
                initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
            }

            {  // SIP UA options
                // Source order matters for the From mapping below: SIPST is tried first, then
                // LOCAL. The asserted identity mapping has a single source.
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                        initializationBuilder.getSipUserAgentOptions().newBuilder();

                // map outgoing From from SIPST, then LOCAL
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);

                // use LOCAL_ASSERTED only
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL_ASSERTED);

                // Stores the user agent options on the initialization builder, which is itself
                // built and set on the preset at the end of this section.
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            {  // SIP options
                // Transport options sit inside the SIP options, so the transport builder must be
                // built and set into this builder before this builder is built.
                final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();

                // SIP transport layer options
                final SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder =
                        sipOptionsBuilder.getTransportOptions().newBuilder();
                {
                    //  use Standard Secure Policy
                    sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);

                    // disable UDP, TCP, WS and WSS and use explicit flows only
                    sipTransportLayerOptionsBuilder.setFlags(
                            SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP, SiptpFlag.EXPLICIT_FLOWS_ONLY,
                            SiptpFlag.DISABLE_WS, SiptpFlag.DISABLE_WSS
                    );
                }
                // Must come before the sipOptionsBuilder.build call below, or the transport
                // defaults and flags would be lost.
                sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());

                initializationBuilder.setSipOptions(sipOptionsBuilder.build());
            }
            // Stores the finished initialization section on the preset; this runs only after all
            // three subsections have been written into initializationBuilder.
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        {
            // Page options are handled like initialization: each page's builder is derived from
            // pagesBuilder, changed, and set back before pagesBuilder is built.
            final PagesOptions.Builder pagesBuilder = presetBuilder.getPages().newBuilder();
            {   // Ports page options
                final PortsPageOptions.Builder portsPageOptionsBuilder = pagesBuilder.getPorts().newBuilder();

                // hide transport port and TLS transport port
                portsPageOptionsBuilder.setTransportPortVisible(false);
                // Both port fields are hidden only on the page; the code here sets no port values.
                portsPageOptionsBuilder.setTransportTlsPortVisible(false);

                pagesBuilder.setPorts(portsPageOptionsBuilder.build());
            }
            { // Remote SIP domain page options
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                        pagesBuilder.getRemoteSipDomain().newBuilder();

                // set default remote SIP domain
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

                pagesBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            { // SIP interconnection page options
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesBuilder.getSipInterconnection().newBuilder();

                // this is a SIP provider, thus interconnection style is registration only
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);

                // hide SIP interconnection page
                sipInterconnectionPageOptionsBuilder.setVisible(false);

                // The interconnection type is set even though the page is hidden, because the
                // proxy page below is keyed to this same REGISTRATION type.
                pagesBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            { // SIP registration page options
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                        pagesBuilder.getSipRegistration().newBuilder();

                // registrar IRI of the SIP trunk
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:siptrunk.cloud-cfg.com");
                // take the AoR user info from the client authentication user name
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // take the AoR host from the registrar IRI
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                // enable flow for registration
                sipRegistrationPageOptionsBuilder.setFlow(true);
                // The registrar IRI feeds the AoR host adjustment set just above, and the client
                // authentication user name feeds the AoR user info.
                pagesBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());


            } { // Proxy page options
                final ProxyPageOptions.Builder proxyPageOptionsBuilder =
                        pagesBuilder.getProxy().newBuilder();

                // proxy IRI of the SIP trunk
                proxyPageOptionsBuilder.setIri("sip:siptrunk.cloud-cfg.com");
                // The proxy IRI applies only to interconnections of the REGISTRATION type, which
                // matches the type chosen on the interconnection page.
                proxyPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
                // The proxy page is shown only for the REGISTRATION interconnection type.
                proxyPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
                pagesBuilder.setProxy(proxyPageOptionsBuilder.build());
            }
            // Sets all five page subsections on the preset at once; it must run after the last
            // page builder is set back.
            presetBuilder.setPages(pagesBuilder.build());
        }

        // Built last, after both sections are set; this is the only assignment to INSTANCE, and it
        // is made during class initialization.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the preset built by the static initializer, with no per-call work.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new SipDomainOptions from scratch rather than from an existing object. The static
     * initializer calls it once, for the remote SIP domain page.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        final SipDomainOptions.Builder builder =
                SipDomainOptions.Builder.newInstance();

        // Uses the same IRI string as the registrar and proxy, so all three settings must change
        // together.
        builder.setIri("sip:siptrunk.cloud-cfg.com", true);

        return builder.build();
    }

    // Constructor
    private SipProviderNfonSipTrunkFlexxPreset() {
    }
}
