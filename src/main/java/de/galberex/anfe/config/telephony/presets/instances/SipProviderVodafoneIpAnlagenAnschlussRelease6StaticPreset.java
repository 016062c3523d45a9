/*
 * Builds one fixed telephony stack preset for a SIP provider trunk connection in static mode over
 * TCP, once at class initialization, and returns it from getInstance. The static initializer
 * starts from a SIP-provider preset builder. For each page it takes the current options, derives a
 * builder, adjusts a few settings and writes the built options back. It then builds the pages and
 * finally the whole preset. getRewriteTable supplies the incoming-manipulation table, with two
 * prefix rules that rewrite dialed numbers into + notation.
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

public final class SipProviderVodafoneIpAnlagenAnschlussRelease6StaticPreset {

    /**
     * Set exactly once, as the last step of the static initializer; final, so the preset cannot be
     * swapped afterwards.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * @return the predefined instance of this class
     */
    public static TelephonyStackPreset getInstance() {
        // Returns the same object on every call, because class initialization, and with it the
        // assignment of INSTANCE, completes before any static method of this class can run.
        return INSTANCE;
    }

    /**
     * Hidden constructor to provide a java singleton in this way.
     */
    private SipProviderVodafoneIpAnlagenAnschlussRelease6StaticPreset() {
        // hidden constructor for static members class
    }

    static {
        // The preset name and the identifier carry the same value, once in hyphenated form and
        // once as upper-case hex without hyphens; keep them in step if either changes.
        TelephonyStackPreset.Builder presetBuilder =
              TelephonyStackPreset.Builder.newSipProviderInstance(
                      TelephonyStackPresetName.newInstance("9e14b6d7-79ba-4139-a297-9ec87ea9cc3b"),
                      PbIdentifier.newInstance("9E14B6D779BA4139A2979EC87EA9CC3B"),
                      "Vodafone IP-Anlagen-Anschluss Release 6 - Static Mode TCP",
                      false);


        // Initialization  Page
        {
            // No setter is called between newBuilder and build, so this page keeps exactly what
            // its builder starts from.
            InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();
            presetBuilder.setInitialization(initializationOptionsBuilder.build());
        }

        // Pages Options
        {
            // Every page block below writes into this builder, and only the setPages call at the
            // end moves the result into the preset; pages changed here but not set back are lost.
            PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            // Ports Page
            {
                // Same unchanged round trip as the initialization page.
                PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
                pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
            }

            // Remote SIP Domain Page
            {
                RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                // Limits the remote domain to trunk interconnections, the same type that the
                // interconnection page fixes further down.
                remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
                remoteSipDomainOptionsBuilder.setSipDomain(
                        SipDomainOptions.Builder.newInstance()
                                .setIri("sip:sipt.vodafone.de").build());
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
            }

            // SIP Registration Page
            {
                SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
                // Registrar given as a SIP IRI; the host auto-adjustment below is keyed to this
                // value.
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
                // The address-of-record user part is tied to the client authentication user name
                // rather than entered separately.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                        SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                sipRegistrationPageOptionsBuilder.setFlow(true);
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            // Primary and Secondary Proxy Page
            {
                PrimaryAndSecondaryProxyPageOptions.Builder primaryAndSecondaryProxyBuilder = pagesOptionsBuilder.getPrimaryAndSecondaryProxy().newBuilder();
                // Shows the primary/secondary proxy page with fixed labels for both entries.
                primaryAndSecondaryProxyBuilder.setVisible(true);
                primaryAndSecondaryProxyBuilder.setPrimaryProxyComment("Vodafone SIP Trunk Primary");
                primaryAndSecondaryProxyBuilder.setSecondaryProxyComment("Vodafone SIP Trunk Secondary");
                pagesOptionsBuilder.setPrimaryAndSecondaryProxy(primaryAndSecondaryProxyBuilder.build());
            }

            // Proxy Page
            {
                ProxyPageOptions.Builder proxyPageBuilder = pagesOptionsBuilder.getProxy().newBuilder();
                // An empty set: no interconnection type is listed for this page's visibility.
                proxyPageBuilder.setVisibleForSipInterconnections(ImmutableSet.<SipInterconnectionType>of());
                pagesOptionsBuilder.setProxy(proxyPageBuilder.build());
            }

            // incoming manipulations
            {
                // The table comes from getRewriteTable. That method uses only local builders and
                // never reads INSTANCE, so calling it during static initialization is fine.
                IncomingManipulationsPageOptions.Builder incomingRewwritesBuilder =
                        pagesOptionsBuilder.getIncomingManipulations().newBuilder();
                //noinspection ConstantConditions
                incomingRewwritesBuilder.setRewriteTable(getRewriteTable());
                pagesOptionsBuilder.setIncomingManipulations(incomingRewwritesBuilder.build());
            }

            // Asserted Address Page
            {
                AssertedAddressPageOptions.Builder assertedAddressBuilder =
                        pagesOptionsBuilder.getAssertedAddress().newBuilder();
                // Asserted address switched on and shown, with a fixed host.
                assertedAddressBuilder.setActivated(true);
                assertedAddressBuilder.setVisible(true);
                assertedAddressBuilder.setHost("sipt.vodafone.de");
                pagesOptionsBuilder.setAssertedAddress(assertedAddressBuilder.build());
            }

            // sip interconnection
            {
                SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // Interconnection type fixed to trunk and the page hidden, so this preset always
                // yields a trunk setup.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // Collects all page options set above into the preset; must come after the last page
            // block.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // Built last, so INSTANCE only ever holds a fully configured preset.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Builds a table with two legacy prefix rules, both for any address context and both flagged
     * DONE.
     */
    private static TelRewriteTable getRewriteTable() {
        TelRewriteTable.Builder tableBuilder = TelRewriteTable.Builder.newInstance();

        TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();
        {
            // International form: prefix "00", delete 2 leading characters, add "+". For example,
            // "0049301234" becomes "49301234", then "+49301234". This rule is listed before the
            // single-zero rule, whose prefix also matches every number that starts with "00".
            TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
            prefixSuffixBuilder.setPrefix("00");
            prefixSuffixBuilder.setDelLeading(2);
            prefixSuffixBuilder.setAddPrefix("+");

            TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
            rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
            rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
            rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
            rewriteBuilder.setFlags(TelRewriteFlag.DONE);
            listBuilder.add(rewriteBuilder.build());
        }

        {
            // National form: prefix "0", delete 1 leading character, add "+49". For example,
            // "0301234" becomes "301234", then "+49301234". Applied to "0049301234" instead, it
            // would give "+49049301234", which is why the "00" rule sits ahead of it.
            TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
            prefixSuffixBuilder.setPrefix("0");
            prefixSuffixBuilder.setDelLeading(1);
            prefixSuffixBuilder.setAddPrefix("+49");

            TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
            rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
            rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
            rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
            rewriteBuilder.setFlags(TelRewriteFlag.DONE);
            listBuilder.add(rewriteBuilder.build());
        }

        // The list keeps the order in which the rules were added.
        tableBuilder.setRewrites(listBuilder.build());

        return tableBuilder.build();
    }
}
