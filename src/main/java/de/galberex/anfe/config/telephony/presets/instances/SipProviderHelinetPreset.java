/*
 * Defines a fixed SIP provider preset that registers with a single registrar, built once in a
 * static block and returned by getInstance. The block changes the user agent's incoming and
 * outgoing address mapping in the initialization options. It then edits the pages: remote domain,
 * hidden REGISTRATION interconnection, proxy, asserted address, incoming number rewrites and
 * registration. Each follows the same derive, change, build and write-back cycle on its parent
 * builder. getIncomingRewrites builds the two-entry rewrite table that turns incoming numbers with
 * a leading "00" or "0" into "+" form, and the order of its entries matters.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderHelinetPreset {

    /**
     * Set exactly once, at class initialization, and then shared by every caller.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("06ae8971-8552-42fb-97aa-4cf67c0751a2"),
                PbIdentifier.newInstance("06AE8971855242FB97AA4CF67C0751A2"),
                "HeLiNET SIP Trunk",
                true);

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions().newBuilder();
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO
        );
        // The outgoing From mapping lists four sources, more than the other presets shown, and
        // ends with ROUTE and ROUTE_ASSERTED.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL,
                SipuaMapAddressOutgoingSource.ROUTE,
                SipuaMapAddressOutgoingSource.ROUTE_ASSERTED
        );
        // The outgoing PPI mapping uses only the LOCAL source.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // Both proxy sets are empty, so this preset names no interconnection type to which the
        // proxy page applies or for which it is shown.
        proxyPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());
        proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        final AssertedAddressPageOptions.Builder assertedAddressOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
        assertedAddressOptionsBuilder.setVisible(true);
        // The asserted address host is set to follow the registrar IRI, so it changes with the
        // value given on the SipRegistration page below.
        assertedAddressOptionsBuilder.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        assertedAddressOptionsBuilder.setActivated(true);
        pagesOptionsBuilder.setAssertedAddress(assertedAddressOptionsBuilder.build());

        final IncomingManipulationsPageOptions.Builder incomingRewriteRulesOptionsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
        // Incoming numbers go through the table built by getIncomingRewrites, whose entry order is
        // significant.
        incomingRewriteRulesOptionsBuilder.setRewriteTable(getIncomingRewrites());
        pagesOptionsBuilder.setIncomingManipulations(incomingRewriteRulesOptionsBuilder.build());

        // The registration page is edited after the other pages, but each page is written back
        // separately, so the order of these page blocks does not matter.
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.helinet.de");
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        // The address of record takes its user part from the authentication user name and its host
        // from the registrar IRI set just above.
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the instance built in the static block; the same object goes to every caller.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Private so that the class cannot be instantiated and is reached only through getInstance.
     */
    private SipProviderHelinetPreset() {
    }


    /**
     * The remote SIP domain uses the same host as the registrar IRI.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip.helinet.de", true).build();
    }


    /**
     * Builds a rewrite table with one list of two LEGACY_PREFIX_SUFFIX entries: one for "00" to
     * "+", then one for "0" to "+49". The "00" entry must come first, since any number starting
     * with "00" also starts with "0".
     */
    private static TelRewriteTable getIncomingRewrites() {
        final TelRewriteTable.Builder builder = TelRewriteTable.Builder.newInstance();

        final TelRewriteList.Builder rewriteListBuilder = TelRewriteList.Builder.newInstance();

        final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
        rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);

        final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
        // The "00" prefix is removed (two leading digits) and "+" is added: "00441234" becomes
        // "+441234".
        prefixSuffixBuilder.setPrefix("00");
        prefixSuffixBuilder.setAddPrefix("+");
        prefixSuffixBuilder.setDelLeading(2);
        rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());

        // DONE is set on this entry, as on the next, so a number rewritten here is not meant to be
        // changed again by the "0" entry.
        rewriteBuilder.setFlags(TelRewriteFlag.DONE);

        rewriteListBuilder.add(rewriteBuilder.build());

        final TelRewrite.Builder rewriteBuilder1 = TelRewrite.Builder.newInstance();
        rewriteBuilder1.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);

        final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder1 = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
        // One leading digit is removed and "+49" is added: "0301234" does not start with "00", so
        // it reaches this entry and becomes "+49301234".
        prefixSuffixBuilder1.setPrefix("0");
        prefixSuffixBuilder1.setAddPrefix("+49");
        prefixSuffixBuilder1.setDelLeading(1);
        rewriteBuilder1.setLegacyPrefixSuffix(prefixSuffixBuilder1.build());

        rewriteBuilder1.setFlags(TelRewriteFlag.DONE);

        rewriteListBuilder.add(rewriteBuilder1.build());

        // The list holds both entries in the order they were added, and the table is given that
        // list.
        builder.setRewrites(rewriteListBuilder.build());

        return builder.build();
    }
}
