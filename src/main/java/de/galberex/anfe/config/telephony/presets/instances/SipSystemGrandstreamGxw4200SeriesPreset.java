/*
 * Builds a fixed telephony stack preset for the Grandstream GXW4200 Series once, when the class is
 * initialized, and returns that one object through getInstance. The static block fills a
 * TelephonyStackPreset.Builder in two branches, initialization options and wizard page options.
 * Each nested section is read from its enclosing builder, turned into its own builder, changed,
 * built and set back, and the preset is built only after both branches are set back. Because
 * INSTANCE is final and assigned only in the static block, every caller gets the same object. The
 * product name serves as the preset comment and as the default comment for new network controller
 * and SIP phones registrar instances.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions;
import de.galberex.anfe.node_wizard.pages.SipRegistrarPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.VoipEnvironmentType;
import de.galberex.xzwo.mns.MnsSecurity;

/**
 * The preset instance Sip System Grandstream GXW4200 Series.
 */
public final class SipSystemGrandstreamGxw4200SeriesPreset {

    /**
     * Used three times, as the preset comment and as the new-instance comment on two pages, so
     * changing it changes all three together.
     */
    private static final String PRODUCT_NAME = "Grandstream GXW4200 Series";

    private static final TelephonyStackPreset INSTANCE;

    static {
        // Unlike the newSipSystemInstance factory, newInstance takes only the name, so the comment
        // and the environment type are set explicitly on the next two lines. The name is a fixed
        // UUID string, and changing it produces a preset with a different name.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newInstance(TelephonyStackPresetName.newInstance("81678307-C81F-4986-B215-9799C540705D"));
        presetBuilder.setComment(PRODUCT_NAME);
        presetBuilder.setEnvironmentType(VoipEnvironmentType.SIP_SYSTEM);
        // Initialization
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        // Initialization -> Media Negotiation via SDP
        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
        // Only the security setting of the media negotiation section is changed; all other fields
        // keep what the copied builder started with.
        mediaNegotiationViaSdpOptionsBuilder.setSecurity(MnsSecurity.REJECT);
        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        // Initialization -> SIP User Agent
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Of the SIP user agent extensions, RFC 3262 is switched on, RFC 3311 and RFC 3608 are
        // switched off, and the RFC 3891 permit-unauthenticated flag is set to true.
        sipUserAgentOptionsBuilder.setRfc3262Enabled(true);
        sipUserAgentOptionsBuilder.setRfc3311Enabled(false);
        sipUserAgentOptionsBuilder.setRfc3608Enabled(false);
        sipUserAgentOptionsBuilder.setRfc3891PermitUnauthenticated(true);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        // This runs only after both the media negotiation and the user agent sections have been
        // written back into initializationBuilder, so both changes reach the preset.
        presetBuilder.setInitialization(initializationBuilder.build());
        // Pages
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        // Pages -> Network Controller
        final NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder = pagesOptionsBuilder.getNetworkController().newBuilder();
        networkControllerPageOptionsBuilder.setNewInstanceComment(PRODUCT_NAME);
        pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());
        // Pages -> NAT/Traversal
        final NatTraversalPageOptions.Builder natTraversalPageOptionsBuilder = pagesOptionsBuilder.getNatTraversal().newBuilder();
        // The NAT traversal page is hidden, and its other options are left as copied.
        natTraversalPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setNatTraversal(natTraversalPageOptionsBuilder.build());
        // Pages -> Local SIP domain
        final LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();
        // Both sets are empty, so no SIP interconnection type is listed for applying or showing
        // the local SIP domain page.
        localSipDomainPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());
        localSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageOptionsBuilder.build());
        // Pages -> SIP interconnection
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // The interconnection type is fixed to REGISTRAR, and the page that would show it is
        // hidden.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRAR);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        // Pages -> Server authentication
        final ServerAuthenticationPageOptions.Builder serverAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getServerAuthentication().newBuilder();
        // Empty sets again, so no interconnection type is listed for applying or showing server
        // authentication.
        serverAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());
        serverAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        pagesOptionsBuilder.setServerAuthentication(serverAuthenticationPageOptionsBuilder.build());
        // Pages -> SIP registration
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The SIP registration and SIP registrar pages are hidden. The SIP phones registrar page
        // below is the only page in this preset set to visible and applied.
        sipRegistrationPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        // Pages -> SIP Registrar
        final SipRegistrarPageOptions.Builder sipRegistrarPageOptionsBuilder = pagesOptionsBuilder.getSipRegistrar().newBuilder();
        sipRegistrarPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipRegistrar(sipRegistrarPageOptionsBuilder.build());
        // Pages -> SIP Phones Registrar
        final SipPhonesRegistrarPageOptions.Builder sipPhonesRegistrarPageOptionsBuilder = pagesOptionsBuilder.getSipPhonesRegistrar().newBuilder();
        // The page is both shown and applied, and new instances created from it get the product
        // name as their comment.
        sipPhonesRegistrarPageOptionsBuilder.setVisible(true);
        sipPhonesRegistrarPageOptionsBuilder.setApply(true);
        sipPhonesRegistrarPageOptionsBuilder.setNewInstanceComment(PRODUCT_NAME);
        pagesOptionsBuilder.setSipPhonesRegistrar(sipPhonesRegistrarPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // This is the last step, run after the pages have been set back. It is the only assignment
        // of INSTANCE.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the object built in the static block and does not copy it.
     */
    public static TelephonyStackPreset getInstance() { return INSTANCE; }

    /**
     * Default constructor override to avoid instantiation.
     */
    private SipSystemGrandstreamGxw4200SeriesPreset() { }
}
