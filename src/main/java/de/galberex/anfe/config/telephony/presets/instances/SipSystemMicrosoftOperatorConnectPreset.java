/*
 * Builds one fixed SIP-system preset at class load and returns it from getInstance. Only the
 * wizard pages are changed here; initialization options are left as the preset builder supplies
 * them. Each page builder is copied from the current pages options, adjusted, built and set back
 * into pagesOptionsBuilder, and that builder goes into the preset last. Three helpers supply the
 * remote SIP domain, a two-entry address whitelist and an ordered list of named load-balancing
 * targets.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.node_wizard.pages.MsOperatorConnectNodePageOptions;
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
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.SiplbTargetOrderPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftOperatorConnectUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class SipSystemMicrosoftOperatorConnectPreset {

    /**
     * Assigned once, when the static block ends. JVM class initialization publishes it to all
     * callers, and a failure in the block surfaces as a class-loading error rather than a null
     * value.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * Returns the shared instance, so every call yields the same object.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {

        // The name comes from a shared constant rather than a literal parsed here.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                MicrosoftOperatorConnectUtils.NAME,
                "Microsoft Operator Connect"
        );

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.
                getPages().
                newBuilder();

        final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder.
                getCertificateAndPrivateKey().
                newBuilder();

        // The page is both shown and active, with certificate and key import preselected as the
        // default mode.
        certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
        certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);

        certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);

        // Self-signed generation and certificate enrollment are both switched off for this preset.
        certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
        certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);

        pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());

        final CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesOptionsBuilder.
                getCertificateChain().
                newBuilder();

        // Only visibility changes on this page, and every other setting keeps its current value.
        certificateChainPageOptionsBuilder.setVisible(true);

        pagesOptionsBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());

        final SbcFqdnPageOptions.Builder sbcFqdnPageOptionsBuilder = pagesOptionsBuilder.
                getSbcFqdn().
                newBuilder();

        // The SBC FQDN page is shown and its value applied. The remote SIP domain below is
        // auto-adjusted from this value.
        sbcFqdnPageOptionsBuilder.setVisible(true);
        sbcFqdnPageOptionsBuilder.setApply(true);

        pagesOptionsBuilder.setSbcFqdn(sbcFqdnPageOptionsBuilder.build());

        final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.
                getPorts().
                newBuilder();

        // Only the plain transport port field is hidden, and its value 5066 is still set. The TLS
        // port is 5067, and SET_UNASSIGNED_PORTS is the chosen auto-adjustment.
        portsPageOptionsBuilder.setTransportPortVisible(false);

        portsPageOptionsBuilder.setTransportPort(5066);
        portsPageOptionsBuilder.setTransportTlsPort(5067);

        portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.SET_UNASSIGNED_PORTS);

        pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.
                getRemoteSipDomain().
                newBuilder();

        // An empty set means no interconnection type shows this page. Its domain is still set and
        // is auto-adjusted from the SBC FQDN.
        remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

        remoteSipDomainPageOptionsBuilder.setSipDomainAutoAdjustment(RemoteSipDomainAutoAdjustment.BASED_ON_SBC_FQDN);

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.
                getSipInterconnection().
                newBuilder();

        // Fixed to trunk and hidden. The whitelist below is activated for this same type, so it
        // takes effect without the user choosing it.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

        sipInterconnectionPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final MsOperatorConnectNodePageOptions.Builder msOperatorConnectNodePageOptionsBuilder = pagesOptionsBuilder.
                getMsOperatorConnectNode().
                newBuilder();

        // Visibility is the only setting this preset changes on this page.
        msOperatorConnectNodePageOptionsBuilder.setVisible(true);

        pagesOptionsBuilder.setMsOperatorConnectNode(msOperatorConnectNodePageOptionsBuilder.build());

        final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder = pagesOptionsBuilder.
                getIncomingManipulations().
                newBuilder();

        // Both manipulation pages are hidden, and only their visibility is changed.
        incomingManipulationsPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());

        final OutgoingManipulationsPageOptions.Builder outgoingmanipulationsPageOptionsBuilder = pagesOptionsBuilder.
                getOutgoingManipulations().
                newBuilder();

        outgoingmanipulationsPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setOutgoingManipulations(outgoingmanipulationsPageOptionsBuilder.build());

        final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.
                getWhitelist().
                newBuilder();

        // The whitelist page is hidden for every interconnection type, through an empty set, but
        // activated for trunk. Its proxy and remote-domain parts are neither shown nor activated.
        whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        whitelistPageOptionsBuilder.setActivatedForSipInterconnections(SipInterconnectionType.TRUNK);

        whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.of());
        whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(ImmutableSet.of());

        whitelistPageOptionsBuilder.setRemoteSipDomainVisibleForSipInterconnections(ImmutableSet.of());
        whitelistPageOptionsBuilder.setRemoteSipDomainActivatedForSipInterconnections(ImmutableSet.of());

        // The entries come from getWhitelistEntries. The false flag means RTP is not restricted to
        // negotiated peers.
        whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
        whitelistPageOptionsBuilder.setAllowOnlyNegotiatedPeersForRtp(false);

        pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

        final SiplbTargetOrderPageOptions.Builder siplbTargetOrderPageOptionsBuilder = pagesOptionsBuilder.
                getSiplbTargetOrder().
                newBuilder();

        // The page is shown, and the list order is the order in which getSiplbTargets adds the
        // targets.
        siplbTargetOrderPageOptionsBuilder.setVisible(true);
        siplbTargetOrderPageOptionsBuilder.setTargetList(getSiplbTargets());

        pagesOptionsBuilder.setSiplbTargetOrder(siplbTargetOrderPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    /**
     * Builds a new IRI-type domain on each call. No port or transport is set, unlike the
     * host-port-transport domain type.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        return SipDomainOptions.Builder.newInstance().
                setType(SipDomainType.IRI).
                setIri(SipsnIri.newInstance("sip:sip.pstnhub.microsoft.com")).
                build();
    }

    /**
     * Adds four secure SIP targets, each paired with a region label. They are added in sequence,
     * and that sequence is the order the target-order page starts with.
     */
    private static SiplbTargetAndNameList getSiplbTargets() {

        final SiplbTargetAndNameList.Builder builder = SiplbTargetAndNameList.Builder.newInstance();

        builder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sips:sip-eu.gcs.pstnhub.microsoft.com"), "EMEA"));
        builder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sips:sip-us.gcs.pstnhub.microsoft.com"), "NOAM"));
        builder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sips:sip-as.gcs.pstnhub.microsoft.com"), "APAC"));
        builder.add(SiplbTargetAndName.newInstance(SipsnIri.newInstance("sips:sip-au.gcs.pstnhub.microsoft.com"), "OCEA"));

        return builder.build();
    }

    /**
     * The 2 given to the builder equals the number of entries added below. Each entry carries both
     * the ADDRESS and DNS_QUERY_ADDRESSES flags. If the matching bits count leading address bits,
     * 14 bits leave 18 free bits, which covers 262,144 addresses. The second entry's 15 bits cover
     * 131,072 addresses.
     */
    private static InFilterEntryList getWhitelistEntries() {

        final InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(2);

        entriesBuilder.add(
                InFilterEntry.Builder.newInstance("52.112.0.0").
                        setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).
                        setAddressMatchingBits(14).
                        build()
        );
        entriesBuilder.add(
                InFilterEntry.Builder.newInstance("52.122.0.0").
                        setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).
                        setAddressMatchingBits(15).
                        build()
        );

        return entriesBuilder.build();
    }

    /**
     * Private and empty so the class is never instantiated.
     */
    private SipSystemMicrosoftOperatorConnectPreset() {

        // Do nothing.
    }
}
