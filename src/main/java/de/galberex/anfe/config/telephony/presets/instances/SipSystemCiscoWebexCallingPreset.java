/*
 * Builds the SIP-system telephony stack preset labelled "Cisco Webex Calling" once, at class
 * initialization, and hands that same object to every caller of getInstance. The static
 * initializer creates a preset builder and derives a pages builder from it. It then adjusts one
 * page per block: each block takes a builder from the options the pages builder currently holds,
 * changes a few settings, builds them and stores the result back into pages. Only after every
 * block has run are the pages written into the preset builder and the preset built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.node_wizard.pages.CiscoWebexEdgeProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsTransportPortsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.CiscoWebexCallingUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;

public final class SipSystemCiscoWebexCallingPreset
{
    /**
     * Assigned exactly once by the static initializer; being final it cannot be replaced, so all
     * callers share one preset.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    static
    {
        // The name comes from CiscoWebexCallingUtils.NAME instead of a literal, so this preset
        // carries the same name value that class exposes; the second argument is the display
        // label.
        final TelephonyStackPreset.Builder in = TelephonyStackPreset.Builder.newSipSystemInstance(
            CiscoWebexCallingUtils.NAME,
            "Cisco Webex Calling");
        
        // Every page change below collects here and reaches the preset only through in.setPages
        // near the end.
        final PagesOptions.Builder pages = in.getPages().newBuilder();
        
        ////////////////////////////////////////
        {
            final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKey = pages.getCertificateAndPrivateKey().newBuilder();
            // Visible and activated
            certificateAndPrivateKey.setVisible(true);
            // With import as the default mode and both self-signed certificates and enrollment
            // switched off, no generated certificate option is enabled on this page.
            certificateAndPrivateKey.setActivated(true);
            // Default mode
            certificateAndPrivateKey.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
            // Disable self-signed certificate
            certificateAndPrivateKey.setSelfSignedCertificateEnabled(false);
            // Disable certificate and private key enrollment
            certificateAndPrivateKey.setCertEnrollmentEnabled(false);
            // Each block must store its built options back into pages; options that are built but
            // never set leave the page as it was.
            pages.setCertificateAndPrivateKey(certificateAndPrivateKey.build());
        }
        
        ////////////////////////////////////////
        {
            final CertificateChainPageOptions.Builder certificateChain = pages.getCertificateChain().newBuilder();
            // Visible
            certificateChain.setVisible(true);
            pages.setCertificateChain(certificateChain.build());
        }
        
        ////////////////////////////////////////
        {
            final SbcFqdnPageOptions.Builder sbcFqdn = pages.getSbcFqdn().newBuilder();
            // Visible
            sbcFqdn.setVisible(true);
            // Apply
            sbcFqdn.setApply(true);
            pages.setSbcFqdn(sbcFqdn.build());
        }
        
        ////////////////////////////////////////
        {
            final PortsPageOptions.Builder ports = pages.getPorts().newBuilder();
            // Automatically set unassigned transport ports
            ports.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.SET_UNASSIGNED_PORTS);
            // Transport port is not visible
            ports.setTransportPortVisible(false);
            // The transport port field is hidden, so its values come only from the auto
            // adjustment, which targets ports that are still unassigned.
            pages.setPorts(ports.build());
        }
        
        ////////////////////////////////////////
        {
            final CiscoWebexEdgeProxyAddressPageOptions.Builder ciscoWebexEdgeProxyAddress =
                pages.getCiscoWebexEdgeProxyAddress().newBuilder();
            // Visible
            ciscoWebexEdgeProxyAddress.setVisible(true);
            // Apply
            ciscoWebexEdgeProxyAddress.setApply(true);
            pages.setCiscoWebexEdgeProxyAddress(ciscoWebexEdgeProxyAddress.build());
        }

        ////////////////////////////////////////
        {
            // An empty set means visible for no SIP interconnection type at all, not for every
            // type.
            final RemoteSipDomainPageOptions.Builder remoteSipDomain = pages.getRemoteSipDomain().newBuilder();
            // Remote SIP domain list is never visible
            remoteSipDomain.setVisibleForSipInterconnections(ImmutableSet.of());
            pages.setRemoteSipDomain(remoteSipDomain.build());
        }
        
        ////////////////////////////////////////
        {
            final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();
            // Must be "SIP trunk" in any case
            sipInterconnection.setType(SipInterconnectionType.TRUNK);
            // The type is fixed to trunk and the page is hidden, so the user cannot pick another
            // type; the trunk-keyed whitelist settings below therefore apply.
            sipInterconnection.setVisible(false);
            pages.setSipInterconnection(sipInterconnection.build());
        }
        
        ////////////////////////////////////////
        {
            final IncomingManipulationsPageOptions.Builder incomingManipulations = pages.getIncomingManipulations().newBuilder();
            // Incoming manipulations are never visible
            incomingManipulations.setVisible(false);
            pages.setIncomingManipulations(incomingManipulations.build());
        }
        
        ////////////////////////////////////////
        {
            final OutgoingManipulationsPageOptions.Builder outgoingManipulations = pages.getOutgoingManipulations().newBuilder();
            // Outgoing manipulations are never visible
            outgoingManipulations.setVisible(false);
            pages.setOutgoingManipulations(outgoingManipulations.build());
        }
        
        ////////////////////////////////////////
        {
            // The page is hidden for every type through the empty set, yet activated for trunk, so
            // the whitelist takes effect without being shown; its proxy and remote SIP domain
            // elements are tied to trunk as well.
            final WhitelistPageOptions.Builder whitelist = pages.getWhitelist().newBuilder();
            // Whitelist is never visible
            whitelist.setVisibleForSipInterconnections(ImmutableSet.of());
            // Whitelist always activated for "SIP trunk"
            whitelist.setActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
            // Whitelist element proxy is always visible for "SIP trunk"
            whitelist.setProxyVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
            // Whitelist element proxy is always activated for "SIP trunk"
            whitelist.setProxyActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
            // Whitelist element remote SIP domain is always visible for "SIP trunk"
            whitelist.setRemoteSipDomainVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
            // Whitelist element remote SIP domain is always activated for "SIP trunk"
            whitelist.setRemoteSipDomainActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
            pages.setWhitelist(whitelist.build());
        }
        
        
        // Must come after all page blocks and before in.build(); changes made to pages after this
        // call would not reach the built preset.
        in.setPages(pages.build());
        INSTANCE = in.build();
    }
    
    
    
    /**
     * Class initialization completes the static initializer before this method can read the field,
     * so the result is never null and is the same reference on every call.
     */
    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }
    
    
    // *****************************************************************************************************************
    // Construction
    // *****************************************************************************************************************
    
    private SipSystemCiscoWebexCallingPreset()
    {
    }
}
