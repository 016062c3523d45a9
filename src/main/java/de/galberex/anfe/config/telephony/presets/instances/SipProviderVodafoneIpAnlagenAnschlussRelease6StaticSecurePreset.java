/*
 * Builds one fixed telephony stack preset for a SIP trunk provider once, in a static initializer,
 * and hands it out through getInstance. The initializer starts from a SIP-provider preset builder.
 * For each options page it copies the current options through get…().newBuilder(), changes a few
 * fields and stores the rebuilt value back, then builds the pages and the preset. Incoming number
 * rewriting comes from getRewriteTable, which that initializer calls while the class is being
 * initialized.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PrimaryAndSecondaryProxyPageOptions;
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
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderVodafoneIpAnlagenAnschlussRelease6StaticSecurePreset {
    /**
     * Assigned exactly once, at the end of the static block, so every getInstance call returns the
     * same preset object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The identifier passed to PbIdentifier holds the same hexadecimal digits as the preset
        // name, upper-cased and without hyphens; if one of them is edited, the two no longer
        // match.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("0c518fbb-0ff4-4385-8a57-3bc7f4304351"), PbIdentifier.newInstance("0C518FBB0FF443858A573BC7F4304351"), "Vodafone IP-Anlagen-Anschluss Release 6 - Static Mode (TLS)", false);
        // Initialization Options
        final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();
        // Initialization options are copied and set back with no field changed, so the preset
        // keeps whatever the provider builder already held.
        presetBuilder.setInitialization(initializationOptionsBuilder.build());
        // Page Options
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        // - Ports Page
        final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
        // The ports page is likewise rebuilt with no field changed.
        pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        // - SIP Domain
        final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        // The remote SIP domain applies only to trunk interconnections, which matches the TRUNK
        // type fixed on the interconnection page below.
        remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
        remoteSipDomainOptionsBuilder.setSipDomain(SipDomainOptions.Builder.newInstance()
                .setIri("sip:sipt.vodafone.de")
                .build());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
        // - SIP Registration
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
        // The address-of-record user part is taken from the client authentication user name, so it
        // follows whatever credentials are entered rather than a fixed value.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        sipRegistrationPageOptionsBuilder.setFlow(true);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        // - Primary and Secondary Proxy
        final PrimaryAndSecondaryProxyPageOptions.Builder primaryAndSecondaryProxyBuilder = pagesOptionsBuilder.getPrimaryAndSecondaryProxy().newBuilder();
        // Shows the primary/secondary proxy page and pre-fills a comment for each of the two
        // proxies.
        primaryAndSecondaryProxyBuilder.setVisible(true);
        primaryAndSecondaryProxyBuilder.setPrimaryProxyComment("Vodafone SIP Trunk Primary");
        primaryAndSecondaryProxyBuilder.setSecondaryProxyComment("Vodafone SIP Trunk Secondary");
        pagesOptionsBuilder.setPrimaryAndSecondaryProxy(primaryAndSecondaryProxyBuilder.build());

        final ProxyPageOptions.Builder proxyPageBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // An empty set means the plain proxy page is visible for no interconnection type, leaving
        // the primary/secondary page above as the proxy setting.
        proxyPageBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        pagesOptionsBuilder.setProxy(proxyPageBuilder.build());

        final IncomingManipulationsPageOptions.Builder incomingRewwritesBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
        // Incoming manipulations get the table from getRewriteTable, so numbers arriving from the
        // trunk are normalized there.
        incomingRewwritesBuilder.setRewriteTable(getRewriteTable());
        pagesOptionsBuilder.setIncomingManipulations(incomingRewwritesBuilder.build());

        final AssertedAddressPageOptions.Builder assertedAddressBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
        assertedAddressBuilder.setActivated(true);
        assertedAddressBuilder.setVisible(true);
        assertedAddressBuilder.setHost("sipt.vodafone.de");
        pagesOptionsBuilder.setAssertedAddress(assertedAddressBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        // The interconnection type is fixed to TRUNK and its page is marked not visible, so the
        // other trunk-specific settings stay consistent with it.
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The private constructor blocks instantiation; the preset is reached only through
     * getInstance.
     */
    private SipProviderVodafoneIpAnlagenAnschlussRelease6StaticSecurePreset() {
        // static class, not meant to be instantiated
    }

    /**
     * Builds one list with two legacy prefix rewrites, both for any address context and both
     * flagged DONE. The "00" entry is added before the "0" entry because every number that starts
     * with "00" also starts with "0".
     */
    private static TelRewriteTable getRewriteTable() {
        final TelRewriteTable.Builder tableBuilder = TelRewriteTable.Builder.newInstance();
        {
            final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();
            {
                final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
                prefixSuffixBuilder.setPrefix("00");
                // With prefix "00", two leading digits deleted and "+" added, 0049301234 would
                // become +49301234.
                prefixSuffixBuilder.setDelLeading(2);
                prefixSuffixBuilder.setAddPrefix("+");
                final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
                rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
                rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
                rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                rewriteBuilder.setFlags(TelRewriteFlag.DONE);
                listBuilder.add(rewriteBuilder.build());
            }
            {
                final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
                prefixSuffixBuilder.setPrefix("0");
                // With prefix "0", one leading digit deleted and "+49" added, 0301234 would become
                // +49301234.
                prefixSuffixBuilder.setDelLeading(1);
                prefixSuffixBuilder.setAddPrefix("+49");
                final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
                rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
                rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
                rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                rewriteBuilder.setFlags(TelRewriteFlag.DONE);
                listBuilder.add(rewriteBuilder.build());
            }
            tableBuilder.setRewrites(listBuilder.build());
        }
        return tableBuilder.build();
    }
}
