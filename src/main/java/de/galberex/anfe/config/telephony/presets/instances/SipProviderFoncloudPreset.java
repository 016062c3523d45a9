/*
 * Builds a single TelephonyStackPreset for a SIP provider labelled "foncloud" once, at class
 * initialization, and hands it out through getInstance. The static block edits nested option
 * builders in a fixed pattern: read the current value from the parent builder, copy it into a new
 * builder, change a few settings, then build it and set it back before the parent itself is built.
 * Two private helpers supply pieces the block needs: the remote SIP domain and a table of three
 * rewrite rules for incoming numbers. The only state kept is the INSTANCE field.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressUserInfoAutoAdjustment;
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyWildcardPattern;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * Holder that is never instantiated; the preset is reachable only through the static accessor.
 */
public final class SipProviderFoncloudPreset {

    /**
     * Assigned exactly once, at the end of the static initializer. Because the field is final, any
     * path through that block that skipped the assignment would not compile.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts from a SIP provider preset with a fixed name string, the label "foncloud" and a
        // flag passed as true. Every later step edits this one builder.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("c389b30d-8fd8-48d5-a210-ecdd6e1f7513"),
                "foncloud",
                true);

        // Initialization options are edited in a copy taken from the preset builder. The copy has
        // no effect until it is built and set back on the preset builder after the inner block.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            // Each address mapping is given two sources in a fixed argument order, such as TARGET
            // followed by TO for the incoming remote destination.
            sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
            sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
            sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED, SipuaMapAddressOutgoingSource.ROUTE);
            // Without this set call, the three mapping changes above would stay in a builder that
            // is then discarded.
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

            final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
            {
                // Transport options sit one level deeper, inside the SIP options. They must
                // therefore be stored into the SIP options builder before that builder is built
                // and stored itself.
                final SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
                // Transport defaults are narrowed to the UDP_ONLY setting of the transport layer.
                sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.UDP_ONLY);
                sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());
            }
            initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        }
        presetBuilder.setInitialization(initializationBuilder.build());

        // Page options follow the same copy, edit, build and set-back pattern used for
        // initialization.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            // The remote SIP domain applies to the REGISTRATION interconnection type, the same
            // type the interconnection page below is fixed to.
            remoteSipDomainPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
            // The interconnection page is set to REGISTRATION and marked not visible.
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
            // An empty set lists no interconnection type for which the whitelist's proxy setting
            // is visible.
            whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.of());
            pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The registrar IRI gets both an auto adjustment based on the remote SIP domain and an
            // explicit value. The explicit value's host equals the host set in
            // getRemoteSipDomainSipDomain, so both sources name foncloud.net.
            sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
            sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:foncloud.net");
            // The AOR user info follows the client authentication user name. The AOR host follows
            // the registrar IRI, which is itself tied to the remote SIP domain.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

            final ProxyPageOptions.Builder proxyPageOptionsBuilder  = pagesOptionsBuilder.getProxy().newBuilder();
            // As with the whitelist, an empty set makes the proxy page visible for no
            // interconnection type.
            proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

            final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
            // The asserted address is switched on but its page is hidden. Its user info comes from
            // the same client authentication user name as the registration AOR.
            assertedAddressPageOptionsBuilder.setVisible(false);
            assertedAddressPageOptionsBuilder.setActivated(true);
            assertedAddressPageOptionsBuilder.setUserInfoAutoAdjustment(AssertedAddressUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());

            final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
            // The incoming rewrite table is built by getIncomingRewrites on this single call.
            incomingManipulationsPageOptionsBuilder.setRewriteTable(getIncomingRewrites());
            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built only after both initialization and pages have been stored on the preset builder;
        // building earlier would leave them out.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same preset object on every call. Java class initialization finishes assigning
     * the static final field before any caller can read it.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Host "foncloud.net" with a flag passed as true. It is used only for the remote SIP domain
     * page.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setHost("foncloud.net", true).build();
    }

    private SipProviderFoncloudPreset() {
        // prevent the class from being instantiated
    }

    /**
     * Builds one list of three legacy rewrite entries, each flagged DONE, and wraps it in a table.
     * The order of the entries is the order of the add calls.
     */
    private static TelRewriteTable getIncomingRewrites() {
        final TelRewriteTable.Builder tableBuilder = TelRewriteTable.Builder.newInstance();

        final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();

        {
            // First entry, for numbers beginning with "00".
            final TelRewrite.Builder internationalPrefixRewriteBuilder = TelRewrite.Builder.newInstance();
            internationalPrefixRewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
            {
                TelRewriteLegacyPrefixSuffix.Builder internationalPrefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
                // The delete count 2 equals the length of the prefix "00", so only the matched
                // digits are cut before "+" is added. For example, 00441234 becomes +441234.
                internationalPrefixSuffixBuilder.setPrefix("00").setAddPrefix("+").setDelLeading(2);

                internationalPrefixRewriteBuilder.setLegacyPrefixSuffix(internationalPrefixSuffixBuilder.build());
            }
            internationalPrefixRewriteBuilder.setFlags(TelRewriteFlag.DONE);
            final TelRewrite internationalPrefixRewrite = internationalPrefixRewriteBuilder.build();

            // Added ahead of the single-zero entry. Every number starting with "00" also starts
            // with "0", so their order in the list decides which of the two a double-zero number
            // meets first.
            listBuilder.add(internationalPrefixRewrite);
        }

        {
            final TelRewrite.Builder nationalPrefixRewriteBuilder = TelRewrite.Builder.newInstance();
            nationalPrefixRewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
            {
                TelRewriteLegacyPrefixSuffix.Builder nationalPrefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
                // The delete count 1 matches the one-character prefix "0". For example, 0301234
                // becomes +49301234.
                nationalPrefixSuffixBuilder.setPrefix("0").setAddPrefix("+49").setDelLeading(1);

                nationalPrefixRewriteBuilder.setLegacyPrefixSuffix(nationalPrefixSuffixBuilder.build());
            }
            nationalPrefixRewriteBuilder.setFlags(TelRewriteFlag.DONE);
            final TelRewrite nationalPrefixRewrite = nationalPrefixRewriteBuilder.build();

            listBuilder.add(nationalPrefixRewrite);
        }

        {
            final TelRewrite.Builder wildcardRewriteBuilder = TelRewrite.Builder.newInstance();
            wildcardRewriteBuilder.setType(TelRewriteType.LEGACY_WILDCARD_PATTERN);
            {
                TelRewriteLegacyWildcardPattern.Builder wildcardPatternBuilder = TelRewriteLegacyWildcardPattern.Builder.newInstance();
                // The pattern "!" is kept as written. This entry only adds "+" and, being last,
                // comes after both zero-prefix entries.
                wildcardPatternBuilder.setPattern("!").setAddPrefix("+");

                wildcardRewriteBuilder.setLegacyWildcardPattern(wildcardPatternBuilder.build());
            }
            wildcardRewriteBuilder.setFlags(TelRewriteFlag.DONE);
            final TelRewrite wildcardRewrite = wildcardRewriteBuilder.build();

            listBuilder.add(wildcardRewrite);
        }

        // The table holds this single list, with its three entries in insertion order.
        tableBuilder.setRewrites(listBuilder.build());

        return tableBuilder.build();
    }

}
