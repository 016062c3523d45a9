/*
 * Builds a telephony stack preset for a SIP provider once, during class initialization, and
 * returns that same object from getInstance. newInstance edits the initialization options first
 * and then the pages options. For each nested options object it reads the current value, derives a
 * builder, changes a few settings, builds the result and passes it back through the matching
 * setter. Initialization only adds a lenient check for certificates whose subject is an IP
 * address. The pages fix a hidden TRUNK interconnection, hide registration and asserted address,
 * list two load-balancer targets, and activate both NAT traversal and the certificate page.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.BandwidthComUtils;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class SipProviderBandwidthComPreset {
    /**
     * A static final field filled during class initialization, so every getInstance call returns
     * this one object. Any exception thrown while building it makes class initialization fail, and
     * later uses of the class fail as well.
     */
    private static final TelephonyStackPreset INSTANCE = newInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static TelephonyStackPreset newInstance() {
        // The preset name comes from the shared BandwidthComUtils.NAME constant rather than a
        // literal, so changing that constant renames this preset too.
        final var builder = TelephonyStackPreset.Builder.newSipProviderInstance(BandwidthComUtils.NAME, "bandwidth.com", true);

        // Initialization
        {
            // Inner blocks are written back before their outer block. Here the security options go
            // into the initialization builder, which then reaches the preset builder through
            // setInitialization.
            final var initializationBuilder = builder.getInitialization().newBuilder();

            // NetworkSecurityProfileOptions
            {
                final var networkSecurityProfileOptionsBuilder = initializationBuilder
                        .getNetworkSecurityProfileOptions().newBuilder();

                // Certificate flags
                networkSecurityProfileOptionsBuilder
                        .setCertificateFlags(InsStackCertificateFlag.LENIENT_IP_ADDRESS_SUBJECT_CHECKS);

                // This setter must run before initializationBuilder.build() below, so that the
                // built initialization holds the certificate flag.
                initializationBuilder.setNetworkSecurityProfileOptions(networkSecurityProfileOptionsBuilder.build());
            }

            builder.setInitialization(initializationBuilder.build());
        }

        // Pages
        {
            final var pagesOptionsBuilder = builder.getPages().newBuilder();

            // nat-traversal
            {
                final var natTraversalPageOptionsBuilder = pagesOptionsBuilder.getNatTraversal()
                        .newBuilder();

                // NAT traversal is only switched on here; no other NAT setting is changed.
                natTraversalPageOptionsBuilder.setActivated(true);

                pagesOptionsBuilder.setNatTraversal(natTraversalPageOptionsBuilder.build());
            }

            // sip-registration
            {
                final var sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration()
                        .newBuilder();

                // The registration page is hidden, and this preset sets no registrar, which fits
                // the TRUNK interconnection fixed further down.
                sipRegistrationPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            // remote-sip-domain
            {
                final var remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                        .newBuilder();

                // The domain comes from getRemoteSipDomainSipDomain, which uses the one-argument
                // setIri, unlike the two-argument form used by the other presets in this package.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            // asserted-address
            {
                final var assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress()
                        .newBuilder();

                assertedAddressPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
            }

            // proxy
            {
                final var proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy()
                        .newBuilder();

                // An empty set names no interconnection type, so TRUNK, which is fixed below, is
                // not among the types listed for proxy page visibility.
                proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }

            // sip-interconnection
            {
                final var sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                        .newBuilder();

                // TRUNK is fixed and the page is hidden, so this page offers no way to change the
                // interconnection type.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // siplb-targets
            {
                final var siplbTargetsPageOptionsBuilder = pagesOptionsBuilder.getSiplbTargets().newBuilder();

                // The target list is built by getSipLbTargets, and the page is left visible
                // alongside it.
                siplbTargetsPageOptionsBuilder.setTargetList(getSipLbTargets());
                siplbTargetsPageOptionsBuilder.setVisible(true);

                pagesOptionsBuilder.setSiplbTargets(siplbTargetsPageOptionsBuilder.build());
            }

            // certificate-and-private-key
            {
                final var certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder
                        .getCertificateAndPrivateKey().newBuilder();

                // The certificate page is both activated and visible, alongside the lenient IP
                // address subject check set during initialization.
                certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
                certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);

                pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
            }

            builder.setPages(pagesOptionsBuilder.build());
        }

        // This runs only after setInitialization and setPages, so both edited sections are part of
        // the built preset.
        return builder.build();
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:cust20.a.bandwidth.com").build();
    }

    private static SiplbTargetAndNameList getSipLbTargets() {
        // Two entries are added, each pairing a parsed SIP IRI with a label. If
        // SipsnIri.fromString throws on a literal, the exception surfaces during class
        // initialization.
        final var siplbTargetAndNameListBuilder = SiplbTargetAndNameList.Builder.newInstance();

        final var target1 = SiplbTargetAndName.newInstance(SipsnIri.fromString("sip:ss-9.cust20.dfw3.bandwidth.com"),
                "bandwidth.com DFW3");
        siplbTargetAndNameListBuilder.add(target1);

        final var target2 = SiplbTargetAndName.newInstance(SipsnIri.fromString("sip:ss-9.cust20.lax2.bandwidth.com"),
                "bandwidth.com LAX2");
        siplbTargetAndNameListBuilder.add(target2);

        return siplbTargetAndNameListBuilder.build();
    }

    /**
     * The constructor is private and every member is static, so the class is reached only through
     * getInstance.
     */
    private SipProviderBandwidthComPreset() {
    }
}
