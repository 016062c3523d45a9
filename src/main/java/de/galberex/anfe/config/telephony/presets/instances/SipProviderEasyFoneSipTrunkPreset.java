/*
 * Defines one fixed telephony-stack preset for a SIP provider trunk, built once in the static
 * initializer and returned by getInstance. The initializer reads the builder's initialization and
 * page options, copies each into its own builder, changes a few settings, and sets the built
 * result back into its parent before the preset itself is built into INSTANCE. Three private
 * helpers supply the larger values: the remote SIP domain, the incoming-number rewrite table and a
 * list of two load-balancer targets. Several pages are hidden with their values fixed here, while
 * the load-balancer target page is set visible.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.SiplbTargetsPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.EasyFoneSipTrunkUtils;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyWildcardPattern;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderEasyFoneSipTrunkPreset {

    /**
     * Assigned exactly once, by the static initializer; being final, every getInstance call
     * returns the same preset object.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The preset name comes from the NAME constant of EasyFoneSipTrunkUtils, so that class and
        // this preset use one identifier, whereas the sibling Firstcom preset builds its name from
        // a literal.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                EasyFoneSipTrunkUtils.NAME, "EasyFone SIP Trunk", true);

        // spell-checker: ignore SIPST,SIPRT

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // The two sources are passed in the order TO, TARGET; the sibling preset passes the same
        // two in the reverse order.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TO,
                SipuaMapAddressIncomingSource.TARGET);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        // The first source is SIPRT here, where the sibling preset uses ROUTE; the second source,
        // ROUTE_ASSERTED, is the same in both.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.SIPRT, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        // Both set calls are needed: without them the edited options stay in local builders and
        // the preset keeps the initialization options it started with.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());

        // Collects every page change below; none of them reaches the preset until setPages is
        // called near the end of the initializer.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The page is hidden, so the registrar IRI is the fixed value below and the AOR user
            // part is filled from the authentication user name. The same host appears in
            // getRemoteSipDomainSipDomain and as the first load-balancer target, so the three
            // literals must be changed together.
            sipRegistrationPageOptionsBuilder.setVisible(false);
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.
                    BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip1.easyfone.de");
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        }

        {
            final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
            // Hidden yet activated, so the asserted address is turned on with no user input: its
            // host follows the registrar IRI set above and its user part follows the credentials
            // user name.
            assertedAddressPageOptionsBuilder.setVisible(false);
            assertedAddressPageOptionsBuilder.setActivated(true);
            assertedAddressPageOptionsBuilder.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            assertedAddressPageOptionsBuilder.setUserInfoAutoAdjustment(AssertedAddressUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
        }

        {
            final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
            // An empty set, so no interconnection type is listed for showing the proxy page.
            proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
        }

        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // Fixed to REGISTRATION and hidden, so the user cannot pick another interconnection
            // type.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            final SiplbTargetsPageOptions.Builder siplbTargetsPageOptionsBuilder = pagesOptionsBuilder.getSiplbTargets().newBuilder();
            // This is the one page the initializer explicitly makes visible, so the two preset
            // targets can be seen and edited.
            siplbTargetsPageOptionsBuilder.setTargetList(getSipLbTargets());
            siplbTargetsPageOptionsBuilder.setVisible(true);
            pagesOptionsBuilder.setSiplbTargets(siplbTargetsPageOptionsBuilder.build());
        }

        {
            final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
            // The certificate page is both deactivated and hidden.
            certificateAndPrivateKeyPageOptionsBuilder.setActivated(false);
            certificateAndPrivateKeyPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
        }

        {
            final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
            // Incoming numbers are normalised by the three-rule table from getRewriteTable.
            incomingManipulationsPageOptionsBuilder.setRewriteTable(getRewriteTable());
            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());
        }

        presetBuilder.setPages(pagesOptionsBuilder.build());
        // INSTANCE must be assigned in the static block because it is final; getInstance would
        // otherwise have nothing to return.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Only an IRI is set here, unlike the sibling preset, which describes its domain by type, host
     * and port.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sip1.easyfone.de")
                .build();
    }

    /**
     * Builds one list of three rules in a fixed order, each flagged DONE and valid in ANY address
     * context. The "00" rule sits ahead of the "0" rule because every number starting with "00"
     * also starts with "0".
     */
    private static TelRewriteTable getRewriteTable() {
        final TelRewriteTable.Builder tableBuilder = TelRewriteTable.Builder.newInstance();

        final TelRewriteList.Builder rewriteListBuilder = TelRewriteList.Builder.newInstance();

        // Build legacy rewrite for the international prefix.
        {
            final TelRewrite.Builder countryPrefixRewriteBuilder = TelRewrite.Builder.newInstance();
            countryPrefixRewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);

            {
                final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
                // Worked case: "0049301234" matches "00", its first two characters are deleted,
                // giving "49301234", and "+" is added, giving "+49301234". The delete count 2
                // equals the length of the prefix "00".
                prefixSuffixBuilder.setPrefix("00");
                prefixSuffixBuilder.setAddPrefix("+");
                prefixSuffixBuilder.setDelLeading(2);
                countryPrefixRewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
            }

            // Every rule in this table carries the DONE flag.
            countryPrefixRewriteBuilder.setFlags(TelRewriteFlag.DONE);
            // Unlike the sibling preset, each rule here also sets its address contexts explicitly,
            // to ANY.
            countryPrefixRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
            rewriteListBuilder.add(countryPrefixRewriteBuilder.build());
        }

        // Build legacy rewrite for the national prefix.
        {
            final TelRewrite.Builder nationalPrefixRewriteBuilder = TelRewrite.Builder.newInstance();
            nationalPrefixRewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);

            {
                final TelRewriteLegacyPrefixSuffix.Builder nationalPrefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
                // Drops one leading zero and adds the German country code, so "0301234" becomes
                // "+49301234", as in the Firstcom preset.
                nationalPrefixSuffixBuilder.setPrefix("0");
                nationalPrefixSuffixBuilder.setAddPrefix("+49");
                // The delete count 1 equals the length of the one-character prefix "0".
                nationalPrefixSuffixBuilder.setDelLeading(1);
                nationalPrefixRewriteBuilder.setLegacyPrefixSuffix(nationalPrefixSuffixBuilder.build());
            }

            nationalPrefixRewriteBuilder.setFlags(TelRewriteFlag.DONE);
            nationalPrefixRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
            rewriteListBuilder.add(nationalPrefixRewriteBuilder.build());
        }

        // Add a legacy wildcard rewrite that prefixes the remaining numbers with a "+".
        {
            final TelRewrite.Builder wildcardRewriteBuilder = TelRewrite.Builder.newInstance();
            wildcardRewriteBuilder.setType(TelRewriteType.LEGACY_WILDCARD_PATTERN);

            {
                final TelRewriteLegacyWildcardPattern.Builder patternBuilder = TelRewriteLegacyWildcardPattern.Builder.newInstance();
                // The pattern string "!" is passed as it stands; this rule is added last, after
                // both prefix rules.
                patternBuilder.setPattern("!");
                patternBuilder.setAddPrefix("+");
                wildcardRewriteBuilder.setLegacyWildcardPattern(patternBuilder.build());
            }

            wildcardRewriteBuilder.setFlags(TelRewriteFlag.DONE);
            wildcardRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
            rewriteListBuilder.add(wildcardRewriteBuilder.build());
        }

        // The table holds this single list of three rules.
        tableBuilder.setRewrites(rewriteListBuilder.build());
        return tableBuilder.build();
    }

    /**
     * Returns two targets in a fixed order, each pairing a SIP IRI with a label; the first
     * target's host is the same as the registrar and remote domain host.
     */
    private static SiplbTargetAndNameList getSipLbTargets() {
        final SiplbTargetAndNameList.Builder listBuilder = SiplbTargetAndNameList.Builder.newInstance();

        final SiplbTargetAndName firstTarget = SiplbTargetAndName.newInstance(SipsnIri.fromString("sip:sip1.easyfone.de"),
                "EasyFone SIP1");
        listBuilder.add(firstTarget);

        final SiplbTargetAndName secondTarget = SiplbTargetAndName.newInstance(SipsnIri.fromString("sip:sip2.easyfone.de"),
                "EasyFone SIP2");
        listBuilder.add(secondTarget);

        return listBuilder.build();
    }

    /**
     * Private, so the class is only used through its static getInstance.
     */
    private SipProviderEasyFoneSipTrunkPreset() {
    }
}
