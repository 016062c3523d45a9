/*
 * Builds, once per class initialization, a SIP-system preset for Microsoft Azure Communication
 * Services direct routing. Most of the work is in the pages options. The certificate and SBC FQDN
 * pages are shown and switched on, and the ports are fixed and hidden. The remote SIP domain is
 * fixed to an IRI and auto-adjusted from the SBC FQDN. The interconnection is fixed to a hidden
 * trunk, and the manipulation pages are hidden. A whitelist with fixed address entries is
 * activated for trunks. Two private helpers supply the remote domain and the whitelist entries,
 * and each is called only from the static block.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsTransportPortsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainType;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftAzureCommunicationServicesUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class SipSystemMicrosoftAzureCommunicationServicesPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {

        // The preset name is taken from the shared constant in
        // MicrosoftAzureCommunicationServicesUtils rather than a literal, so it matches whatever
        // that constant holds.
        TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newSipSystemInstance(MicrosoftAzureCommunicationServicesUtils.NAME, "Microsoft Azure Communication Services");
        presetBuilder.setObjectCommentProposal("Microsoft ACS Direct Routing");

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
            {
                // The page is both shown and activated, with importing an existing certificate and
                // private key as the preselected mode. Self-signed certificates and certificate
                // enrollment are both switched off.
                certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
                certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
                certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
                certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
                certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);
            }
            pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
        }
        {
            CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesOptionsBuilder.getCertificateChain().newBuilder();
            {
                // Only the visibility of the certificate chain page is changed.
                certificateChainPageOptionsBuilder.setVisible(true);
            }
            pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());
        }
        {
            SbcFqdnPageOptions.Builder sbcFqdnPageOptionsBuilder = pagesOptionsBuilder.getSbcFqdn().newBuilder();
            {
                // The SBC FQDN page is shown and its value applied; the remote SIP domain below is
                // auto-adjusted from this FQDN.
                sbcFqdnPageOptionsBuilder.setVisible(true);
                sbcFqdnPageOptionsBuilder.setApply(true);
            }
            pagesOptionsBuilder.setSbcFqdn(sbcFqdnPageOptionsBuilder.build());
        }
        {
            PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
            {
                // The transport port inputs are hidden, leaving 5066 as the transport port and
                // 5067 as the TLS port. Setting the auto-adjustment to NONE keeps these values
                // from being changed automatically.
                portsPageOptionsBuilder.setTransportPortVisible(false);
                portsPageOptionsBuilder.setTransportPort(5066);
                portsPageOptionsBuilder.setTransportTlsPort(5067);
                portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.NONE);
            }
            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        }
        {
            RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            {
                // An empty set of interconnection types shows the remote SIP domain page for none
                // of them. The domain itself comes from the helper below and is auto-adjusted
                // based on the SBC FQDN.
                remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                remoteSipDomainPageOptionsBuilder.setSipDomainAutoAdjustment(RemoteSipDomainAutoAdjustment.BASED_ON_SBC_FQDN);
            }
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        }
        {
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                // TRUNK is fixed and the page hidden, so there is no other type to choose. The
                // whitelist below is activated for TRUNK, which matches this type.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
            {
                // Incoming and outgoing manipulation pages are both hidden; no other setting on
                // them is changed.
                incomingManipulationsBuilder.setVisible(false);
            }
            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
        }
        {
            OutgoingManipulationsPageOptions.Builder outgoingManipulationsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
            {
                outgoingManipulationsBuilder.setVisible(false);
            }
            pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsBuilder.build());
        }
        {
            WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
            {
                // The whitelist, its proxy part and its remote-domain part are visible for no
                // interconnection type, and only the whitelist itself is activated, for TRUNK. The
                // entries come from getWhitelistEntries. Setting the negotiated-peers option to
                // false leaves RTP unrestricted to negotiated peers.
                whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
                whitelistPageOptionsBuilder.setActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
                whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.of());
                whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(ImmutableSet.of());
                whitelistPageOptionsBuilder.setRemoteSipDomainVisibleForSipInterconnections(ImmutableSet.of());
                whitelistPageOptionsBuilder.setRemoteSipDomainActivatedForSipInterconnections(ImmutableSet.of());
                whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
                whitelistPageOptionsBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
            }
            pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Every page builder above has been set back on pagesOptionsBuilder, and its result has
        // been set on presetBuilder, so this build sees all of them.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Supplies the fixed remote SIP domain as an IRI-type domain holding the SIP IRI built from
     * the literal below. It is called once, from the static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setType(SipDomainType.IRI)
                .setIri(SipsnIri.newInstance("sip:sip.pstnhub.microsoft.com"))
                .build();
    }

    /**
     * Builds the whitelist from four entries. Each entry carries the ADDRESS and
     * DNS_QUERY_ADDRESSES flags and its own address-matching bit count: 14, 15, 21 and 21 in
     * order. Entries are added in a fixed order, and the list is built once for the preset.
     */
    private static InFilterEntryList getWhitelistEntries() {

        InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(2);
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.112.0.0")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                .setAddressMatchingBits(14)
                .build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.122.0.0")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                .setAddressMatchingBits(15)
                .build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.64.0")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                .setAddressMatchingBits(21)
                .build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.88.0")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                .setAddressMatchingBits(21)
                .build());

        return entriesBuilder.build();
    }

    /**
     * Private so the class only serves INSTANCE and is never instantiated.
     */
    private SipSystemMicrosoftAzureCommunicationServicesPreset() { }

}
