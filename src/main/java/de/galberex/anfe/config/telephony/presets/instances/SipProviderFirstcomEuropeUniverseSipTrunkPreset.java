/*
 * Builds one fixed telephony-stack preset for a SIP provider trunk that uses registration, once in
 * the static initializer, and returns it from getInstance. Each options layer is read from the
 * preset builder, copied into a builder, changed and set back, here inside separate blocks for the
 * initialization and for the pages. Registration data is derived in a chain: the registrar IRI
 * from the remote SIP domain, the AOR host from that registrar IRI and the AOR user part from the
 * credentials user name. The asserted-address page stays visible, and incoming numbers pass
 * through three rewrite rules flagged DONE.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainType;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyWildcardPattern;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderFirstcomEuropeUniverseSipTrunkPreset {

    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The preset name is built from a fixed literal rather than a shared constant.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("41ef1f75-08ed-4eaf-81d5-2a9d238f7214"), "Firstcom Europe Universe SIP Trunk", true);

        {
            InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            // The sources are passed in the order TARGET, TO; the sibling preset passes them in
            // the reverse order.
            sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
            sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
            // ROUTE is the first source here, where the sibling preset uses SIPRT.
            sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            // Without this set call the edited initialization options stay local and the preset
            // keeps the ones it started with.
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            {
                RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                // The domain is described by type, host and port in getRemoteSipDomainSipDomain,
                // and it drives the registrar IRI set on the registration page below.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            {
                SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // Fixed to REGISTRATION and hidden, so the user cannot pick another
                // interconnection type.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            {
                AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
                // The host follows the registrar IRI, but with user-part adjustment NONE nothing
                // fills the user part, so the page stays visible and its description asks the user
                // for a number from the phone number range.
                assertedAddressPageOptionsBuilder.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                assertedAddressPageOptionsBuilder.setUserInfoAutoAdjustment(AssertedAddressUserInfoAutoAdjustment.NONE);
                assertedAddressPageOptionsBuilder.setUserInfoDescription("A phone number from the phone number range");
                assertedAddressPageOptionsBuilder.setActivated(true);
                assertedAddressPageOptionsBuilder.setVisible(true);
                pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
            }

            {
                SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
                // Changing the remote SIP domain moves the registrar IRI, and through it the AOR
                // host; the AOR user part comes from the authentication user name.
                sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            {
                ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
                // Both sets are empty, so the proxy is neither applied to nor shown for any
                // interconnection type.
                proxyPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());
                proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }

            {
                final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
                // Incoming numbers are normalised by the table from getIncomingRewrites.
                incomingManipulationsPageOptionsBuilder.setRewriteTable(getIncomingRewrites());
                pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());
            }

            // Must come before presetBuilder.build below, or the page changes are dropped from
            // INSTANCE.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        INSTANCE = presetBuilder.build();
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // Unlike the sibling preset's IRI-only domain, this one uses the HOST_PORT_TRANSPORT type
        // with an explicit host and port 6060; the second setPort argument is passed as true.
        return SipDomainOptions.Builder.newInstance()
                .setType(SipDomainType.HOST_PORT_TRANSPORT)
                .setHost("sip.teleforte-universe.com")
                .setPort(6060, true)
                .build();
    }

    /**
     * Builds the same three rules in the same order as the sibling preset, each flagged DONE, but
     * sets no address contexts, so each rule keeps whatever context TelRewrite gives it when none
     * is set.
     */
    private static TelRewriteTable getIncomingRewrites() {
        final TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();

        final TelRewriteList.Builder rewriteListBuilder = TelRewriteList.Builder.newInstance();

        {
            final TelRewrite.Builder countryPrefixRewriteBuilder = TelRewrite.Builder.newInstance();
            countryPrefixRewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
            countryPrefixRewriteBuilder.setFlags(TelRewriteFlag.DONE);

            {
                final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
                // This rule comes first because a number starting with "00" also starts with "0".
                // Worked case: "0041441234" loses two leading characters, giving "41441234", then
                // gains "+", giving "+41441234".
                prefixSuffixBuilder.setPrefix("00");
                prefixSuffixBuilder.setAddPrefix("+");
                prefixSuffixBuilder.setDelLeading(2);
                countryPrefixRewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
            }

            rewriteListBuilder.add(countryPrefixRewriteBuilder.build());
        }

        {
            final TelRewrite.Builder nationalPrefixRewriteBuilder = TelRewrite.Builder.newInstance();
            nationalPrefixRewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
            nationalPrefixRewriteBuilder.setFlags(TelRewriteFlag.DONE);

            {
                final TelRewriteLegacyPrefixSuffix.Builder nationalPrefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
                // Worked case: "030555" loses its one leading zero, giving "30555", then gains
                // "+49", giving "+4930555".
                nationalPrefixSuffixBuilder.setPrefix("0");
                nationalPrefixSuffixBuilder.setAddPrefix("+49");
                nationalPrefixSuffixBuilder.setDelLeading(1);
                nationalPrefixRewriteBuilder.setLegacyPrefixSuffix(nationalPrefixSuffixBuilder.build());
            }

            rewriteListBuilder.add(nationalPrefixRewriteBuilder.build());
        }

        {
            final TelRewrite.Builder wildcardRewriteBuilder = TelRewrite.Builder.newInstance();
            wildcardRewriteBuilder.setType(TelRewriteType.LEGACY_WILDCARD_PATTERN);
            wildcardRewriteBuilder.setFlags(TelRewriteFlag.DONE);

            {
                final TelRewriteLegacyWildcardPattern.Builder patternBuilder = TelRewriteLegacyWildcardPattern.Builder.newInstance();
                // The pattern "!" is used as it stands; this rule comes after both prefix rules in
                // the list.
                patternBuilder.setPattern("!");
                patternBuilder.setAddPrefix("+");
                wildcardRewriteBuilder.setLegacyWildcardPattern(patternBuilder.build());
            }

            rewriteListBuilder.add(wildcardRewriteBuilder.build());
        }

        // The table holds this single list of three rules.
        telRewriteTableBuilder.setRewrites(rewriteListBuilder.build());
        return telRewriteTableBuilder.build();
    }

    /**
     * Private, so the class is only used through its static getInstance.
     */
    private SipProviderFirstcomEuropeUniverseSipTrunkPreset() {
    }
}
