/*
 * Builds a SIP system preset once at class initialization and shares that object through
 * getInstance. The name comes from Anywhere365Utils.NAME. As with the page-only presets, the
 * initialization options are never touched and stay as newSipSystemInstance produced them. Each
 * page builder is taken from pagesOptionsBuilder, changed, built and set back in turn. The
 * finished page options are set on the preset before the preset is built. Compared with the
 * edge-proxy page setup, this block has different SRV page texts and also configures a NAT
 * traversal page.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsTransportPortsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipTransportPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.Anywhere365Utils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.gwt.SafeHtmlUtils;

public final class SipSystemAnywhere365Preset {

    /**
     * Written only by the static block. Every getInstance call returns this one object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The name value is taken from Anywhere365Utils, so the preset and that class share one
        // name constant.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(Anywhere365Utils.NAME, "Anywhere365");

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
            certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
            certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
            // Import of an existing certificate and key is the default. Self-signed certificates
            // and enrollment are switched off on the two following lines, so import is left as the
            // enabled one of those three options.
            certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
            certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
            certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);
            pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
        }
        {
            final SipTransportPageOptions.Builder sipTransportPageOptionsBuilder = pagesOptionsBuilder.getSipTransport().newBuilder();
            // Hiding the SIP transport page leaves the transport settings as the preset builder
            // already had them.
            sipTransportPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipTransport(sipTransportPageOptionsBuilder.build());
        }
        {
            final CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesOptionsBuilder.getCertificateChain().newBuilder();
            certificateChainPageOptionsBuilder.setVisible(true);
            pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());
        }
        {
            final SbcFqdnPageOptions.Builder sbcFqdnPageOptionsBuilder = pagesOptionsBuilder.getSbcFqdn().newBuilder();
            sbcFqdnPageOptionsBuilder.setVisible(true);
            sbcFqdnPageOptionsBuilder.setApply(true);
            pagesOptionsBuilder.setSbcFqdn(sbcFqdnPageOptionsBuilder.build());
        }
        {
            final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
            // The ports page adjusts unassigned ports automatically, and the next line hides the
            // transport port control. The transport port is therefore not entered on this page.
            portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.SET_UNASSIGNED_PORTS);
            portsPageOptionsBuilder.setTransportPortVisible(false);
            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        }
        {
            final SrvProxyAddressPageOptions.Builder srvProxyAddressPageOptionsBuilder = pagesOptionsBuilder.getSrvProxyAddress().newBuilder();
            srvProxyAddressPageOptionsBuilder.setVisible(true);
            srvProxyAddressPageOptionsBuilder.setApply(true);
            // The four texts that follow relabel the SRV proxy page as a cluster address page.
            // Visible and apply stay true, so the page is both shown and used.
            srvProxyAddressPageOptionsBuilder.setPageTitle("Cluster address");
            srvProxyAddressPageOptionsBuilder.setPageDescription("Selection of the cluster addres.");
            srvProxyAddressPageOptionsBuilder.setControlTitle("Cluster address");
            srvProxyAddressPageOptionsBuilder.setControlDescription("Please enter the cluster address.");
            pagesOptionsBuilder.setSrvProxyAddress(srvProxyAddressPageOptionsBuilder.build());
        }
        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            // Passing the empty ImmutableSet makes the remote SIP domain page visible for no
            // interconnection type.
            remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        }
        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            // The type is preset to TRUNK with the page hidden. The whitelist settings further
            // down are keyed to this same type.
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            final IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
            // Both manipulation pages, incoming here and outgoing below, are hidden. Each is
            // written back separately before the pages are built.
            incomingManipulationsBuilder.setVisible(false);
            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
        }
        {
            final OutgoingManipulationsPageOptions.Builder outgoingManipulationsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
            outgoingManipulationsBuilder.setVisible(false);
            pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsBuilder.build());
        }
        {
            final NatTraversalPageOptions.Builder natTraversalPageBuilder = pagesOptionsBuilder.getNatTraversal().newBuilder();
            natTraversalPageBuilder.setVisible(true);
            // The warning text is passed through SafeHtmlUtils.fromSafeConstant, and it refers to
            // the deactivated state. NAT traversal is set visible and activated, so the warning
            // relates to a user turning it off.
            natTraversalPageBuilder.setDeactivatedWarning(SafeHtmlUtils.fromSafeConstant("Only disable this if it's certain that this server's IP address is reachable without using NAT."));
            natTraversalPageBuilder.setActivated(true);
            pagesOptionsBuilder.setNatTraversal(natTraversalPageBuilder.build());
        }
        {
            final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
            // The whitelist page is visible for no type, because the set is empty. The following
            // lines still activate the whitelist, and show and activate its proxy and remote SIP
            // domain parts, for TRUNK. Those parts therefore take effect for the fixed trunk type
            // without the page being shown.
            whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            whitelistPageOptionsBuilder.setActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
            whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
            whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
            whitelistPageOptionsBuilder.setRemoteSipDomainVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
            whitelistPageOptionsBuilder.setRemoteSipDomainActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
            pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
        }
        // Only this call transfers all the page changes above to the preset builder. A page block
        // placed after it would have no effect on the preset.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after the pages are set. An exception anywhere in this block makes class
        // initialization, and every later use of the class, fail.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the preset built once when the class was initialized. No new object is made per
     * call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipSystemAnywhere365Preset() {
        // private constructor
    }

}
