/*
 * Builds the fixed telephony stack preset for the Microsoft Teams Local Media Optimization SIP
 * system once, at class initialization, and returns it from getInstance. The static block starts
 * from a SIP system builder. It copies each page's current options into its own builder, changes
 * them and writes them back into one shared pages builder, which is then installed on the preset.
 * Two private helpers supply the fixed remote SIP domain and the four-entry whitelist. The
 * interconnection type is pinned to TRUNK, and the whitelist is activated for that same type.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsInternalNetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsTransportPortsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainType;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsLocalMediaOptimizationUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class SipSystemMicrosoftTeamsLocalMediaOptimizationPreset {
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Assigned only in the static block below. If any builder call there throws, class
     * initialization fails, so getInstance cannot hand out a partly configured preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder=TelephonyStackPreset.Builder.newSipSystemInstance(
                MicrosoftTeamsLocalMediaOptimizationUtils.NAME,
                "Microsoft Teams (Local Media Optimization)"
        ).setObjectCommentProposal("Microsoft Teams");

        // Every page section below follows the same order: take the page's current options from
        // this pages builder, turn them into a builder, change them, then build and set them back.
        // None of it reaches the preset until setPages is called near the end.
        final var pagesOptionsBuilder=presetBuilder.getPages().newBuilder();

        final MsTeamsInternalNetworkControllerPageOptions.Builder msTeamsInternalNetworkControllerBuilder=pagesOptionsBuilder.
                getMsTeamsInternalNetworkController().
                newBuilder();
        msTeamsInternalNetworkControllerBuilder.setVisible(true);
        msTeamsInternalNetworkControllerBuilder.setActivated(true);
        pagesOptionsBuilder.setMsTeamsInternalNetworkController(msTeamsInternalNetworkControllerBuilder.build());

        final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder=pagesOptionsBuilder.
                getCertificateAndPrivateKey().
                newBuilder();
        certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
        certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
        // Certificates must be imported: the wizard starts in import mode, and both self-signed
        // creation and certificate enrollment are switched off.
        certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
        certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
        certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);
        pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());

        final CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder=pagesOptionsBuilder.
                getCertificateChain().
                newBuilder();
        certificateChainPageOptionsBuilder.setVisible(true);
        pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());

        {
            final SbcFqdnPageOptions.Builder sbcFqdnPageOptionsBuilder=pagesOptionsBuilder.getSbcFqdn().
                    newBuilder();
            sbcFqdnPageOptionsBuilder.setVisible(true);
            // The SBC FQDN is applied, and the remote SIP domain section below is set to adjust
            // itself based on this FQDN.
            sbcFqdnPageOptionsBuilder.setApply(true);
            pagesOptionsBuilder.setSbcFqdn(sbcFqdnPageOptionsBuilder.build());
        }

        {
            final var portsPageOptionsBuilder=pagesOptionsBuilder.getPorts().newBuilder();
            // The port fields are hidden and auto adjustment is NONE, so 5066 and 5067 are the
            // transport and TLS transport ports this preset sets, with no adjustment chosen.
            portsPageOptionsBuilder.setTransportPortVisible(false);
            portsPageOptionsBuilder.setTransportPort(5066);
            portsPageOptionsBuilder.setTransportTlsPort(5067);
            portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.NONE);
            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        }

        {
            final var remoteSipDomainPageOptionsBuilder=pagesOptionsBuilder.getRemoteSipDomain().
                    newBuilder();
            // An empty set is passed as the interconnections the page is visible for. Its domain
            // comes from the fixed IRI helper, paired with adjustment based on the SBC FQDN.
            remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            remoteSipDomainPageOptionsBuilder.setSipDomainAutoAdjustment(RemoteSipDomainAutoAdjustment.BASED_ON_SBC_FQDN);
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        }

        {
            final var sipInterconnectionPageOptionsBuilder=pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // The type is fixed to TRUNK and the page is hidden. The whitelist section below is
            // activated for this same type.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            // Both the incoming and outgoing manipulation pages are hidden for this preset.
            final var incomingManipulationsBuilder=pagesOptionsBuilder.getIncomingManipulations().newBuilder();
            incomingManipulationsBuilder.setVisible(false);
            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
        }

        {
            final var outgoingManipulationsBuilder=pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
            outgoingManipulationsBuilder.setVisible(false);
            pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsBuilder.build());
        }

        {
            final var whitelistPageOptionsBuilder=pagesOptionsBuilder.getWhitelist().newBuilder();
            whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            // The whitelist is activated for TRUNK, matching the fixed interconnection type, while
            // every visible, proxy and remote SIP domain set is empty. The entries come from
            // getWhitelistEntries.
            whitelistPageOptionsBuilder.setActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
            whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.of());
            whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(ImmutableSet.of());
            whitelistPageOptionsBuilder.setRemoteSipDomainVisibleForSipInterconnections(ImmutableSet.of());
            whitelistPageOptionsBuilder.setRemoteSipDomainActivatedForSipInterconnections(ImmutableSet.of());
            whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
            whitelistPageOptionsBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
            pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
        }

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE=presetBuilder.build();
    }

    /**
     * Builds an IRI-type domain options object for sip:sip.pstnhub.microsoft.com. The static block
     * pairs it with the BASED_ON_SBC_FQDN adjustment.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setType(SipDomainType.IRI)
                .setIri(SipsnIri.newInstance("sip:sip.pstnhub.microsoft.com"))
                .build();
    }

    private static InFilterEntryList getWhitelistEntries() {
        // The argument 4 equals the number of entries added below. Each entry carries both the
        // ADDRESS and DNS_QUERY_ADDRESSES flags and differs only in base address and matching
        // bits.
        final var builder=InFilterEntryList.Builder.newInstance(4);

        InFilterEntry inFilterEntry;
        {
            final var inFilterEntryBuilder= InFilterEntry.Builder.newInstance("52.112.0.0")
                    .setFlags(InFilterEntryFlag.ADDRESS,InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                    .setAddressMatchingBits(14);
            inFilterEntry=inFilterEntryBuilder.build();
            builder.add(inFilterEntry);
        }
        {
            final var inFilterEntryBuilder= InFilterEntry.Builder.newInstance("52.122.0.0")
                    .setFlags(InFilterEntryFlag.ADDRESS,InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                    .setAddressMatchingBits(15);
            inFilterEntry=inFilterEntryBuilder.build();
            builder.add(inFilterEntry);
        }
        {
            final var inFilterEntryBuilder= InFilterEntry.Builder.newInstance("52.127.64.0")
                    .setFlags(InFilterEntryFlag.ADDRESS,InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                    .setAddressMatchingBits(21);
            inFilterEntry=inFilterEntryBuilder.build();
            builder.add(inFilterEntry);
        }
        {
            final var inFilterEntryBuilder= InFilterEntry.Builder.newInstance("52.127.88.0")
                    .setFlags(InFilterEntryFlag.ADDRESS,InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                    .setAddressMatchingBits(21);
            inFilterEntry=inFilterEntryBuilder.build();
            builder.add(inFilterEntry);
        }

        return builder.build();
    }

    private SipSystemMicrosoftTeamsLocalMediaOptimizationPreset() {
    }
}
