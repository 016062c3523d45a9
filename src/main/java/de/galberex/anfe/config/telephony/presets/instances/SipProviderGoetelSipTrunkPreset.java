/*
 * Builds the SIP-provider preset for the goetel SIP trunk once and returns that object from
 * getInstance. createInstance first fills the initialization options: user agent address mapping,
 * the session timer and registration expiry limits. It stores these on the preset builder, then
 * edits the wizard pages through a shared pages builder and stores them before building. Each
 * nested option follows the same order of getting a builder, changing it, building it and setting
 * it back, so a change takes effect only once it is written to its parent builder. Two helpers
 * return the incoming rewrite table and the remote SIP domain.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionRegistrationTemplateOptions;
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderGoetelSipTrunkPreset {

    /**
     * Created during class initialization; getInstance always returns this same object.
     */
    private static final TelephonyStackPreset INSTANCE =
        createInstance();

    /**
     * @return The telephony stack preset instance.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static TelephonyStackPreset createInstance() {
        // The preset name is built from a fixed identifier string; changing the string gives the
        // preset a different name.
        final TelephonyStackPreset.Builder builder =
            TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance(
                    "33442430-ca01-4623-8fd0-ab4d5ef7f6d3"),
                "goetel SIP-Trunk",
                true);

        // Three independent blocks fill the initialization options, which setInitialization stores
        // before any page is touched.
        final InitializationOptions.Builder initializationBuilder =
            builder.getInitialization().newBuilder();
        {
            final SipOptions.Builder sipOptionsBuilder =
                initializationBuilder.getSipOptions().newBuilder();
            {
                final SipTransportLayerOptions.Builder sipTransportOptionsBuilder =
                    sipOptionsBuilder.getTransportOptions().newBuilder();

                sipOptionsBuilder.setTransportOptions(
                    sipTransportOptionsBuilder.build());
            }
            initializationBuilder.setSipOptions(
                sipOptionsBuilder.build());
        }
        {
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions().newBuilder();

            // Incoming remote destination is mapped from the listed sources TARGET and TO, in the
            // order given.
            sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO);

            // Outgoing From is mapped from SIPST and ROUTE_ASSERTED in that order; the Ppi mapping
            // further down uses LOCAL.
            sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);

            sipUserAgentOptionsBuilder.setMapAddressOutgoingPai();

            sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(
                SipuaMapAddressOutgoingSource.LOCAL);

            // RFC 4028 counts session expiry in seconds, so the minimum session interval here is
            // 600 seconds.
            sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(
                600);

            initializationBuilder.setSipUserAgentOptions(
                sipUserAgentOptionsBuilder.build());
        }
        {
            final StandardTransportConnectionOptions.Builder standardTransportConnectionOptionsBuilder =
                initializationBuilder.getStandardTransportConnectionOptions().newBuilder();

            final StandardTransportConnectionRegistrationTemplateOptions.Builder standardTpclRegTemplateOptionsBuilder =
                standardTransportConnectionOptionsBuilder.getRegistrationTemplateOptions().newBuilder();

            // Minimum and maximum are both 300, so the registration template can only use an
            // expiry of 300.
            standardTpclRegTemplateOptionsBuilder.setMinExpires(300);

            standardTpclRegTemplateOptionsBuilder.setMaxExpires(300);

            standardTransportConnectionOptionsBuilder.setRegistrationTemplateOptions(
                standardTpclRegTemplateOptionsBuilder.build());

            initializationBuilder.setStandardTransportConnectionOptions(
                standardTransportConnectionOptionsBuilder.build());
        }

        // Has to come before builder.build(), or the initialization built here is not part of the
        // preset.
        builder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesBuilder =
            builder.getPages().newBuilder();
        {

            final IncomingManipulationsPageOptions.Builder incomingManipulationsPageBuilder =
                pagesBuilder.getIncomingManipulations().newBuilder();

            // The rewrite table comes from getIncomingManipulationsRewriteTable, which holds the
            // two number-normalising rules.
            incomingManipulationsPageBuilder.setRewriteTable(
                getIncomingManipulationsRewriteTable());

            pagesBuilder.setIncomingManipulations(
                incomingManipulationsPageBuilder.build());
        }
        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageBuilder =
                pagesBuilder.getSipRegistration().newBuilder();

            // Starting registrar IRI; with BASED_ON_REMOTE_SIP_DOMAIN below it follows the remote
            // SIP domain, whose default holds the same sip:ext.tel.goetel.net.
            sipRegistrationPageBuilder.setRegistrarIri("sip:ext.tel.goetel.net");

            // AOR host comes from the registrar IRI and its user part from the authentication user
            // name, so both track what the user enters elsewhere.
            sipRegistrationPageBuilder.setAorHostAutoAdjustment(
                SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            sipRegistrationPageBuilder.setAorUserInfoAutoAdjustment(
                SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);

            sipRegistrationPageBuilder.setRegistrarIriAutoAdjustment(
                SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);

            sipRegistrationPageBuilder.setVisible(true);

            pagesBuilder.setSipRegistration(sipRegistrationPageBuilder.build());
        }
        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainPageBuilder =
                pagesBuilder.getRemoteSipDomain().newBuilder();

            remoteSipDomainPageBuilder.setSipDomain(
                getRemoteSipDomainSipDomain());

            // The hint is shown next to the default domain from getRemoteSipDomainSipDomain, which
            // holds only the shared host.
            remoteSipDomainPageBuilder.setSipDomainDescription(
                "The SIP-Domain starts with a user specific part.");

            pagesBuilder.setRemoteSipDomain(remoteSipDomainPageBuilder.build());
        }
        {
            final AssertedAddressPageOptions.Builder assertedAddressPageBuilder =
                pagesBuilder.getAssertedAddress().newBuilder();

            assertedAddressPageBuilder.setVisible(true);

            // The asserted address host follows the registrar IRI while the user part is typed in,
            // e.g. +4930123456789 as in the hint, combined with host ext.tel.goetel.net.
            assertedAddressPageBuilder.setHostAutoAdjustment(
                AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            assertedAddressPageBuilder.setActivated(true);

            assertedAddressPageBuilder.setUserInfoDescription(
                "A own number e.g.: +4930123456789");

            pagesBuilder.setAssertedAddress(assertedAddressPageBuilder.build());
        }
        {
            final ProxyPageOptions.Builder proxyPageBuilder =
                pagesBuilder.getProxy().newBuilder();

            // An empty set makes the proxy page visible for no interconnection type.
            proxyPageBuilder.setVisibleForSipInterconnections(
                ImmutableSet.of());

            pagesBuilder.setProxy(proxyPageBuilder.build());
        }
        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageBuilder =
                pagesBuilder.getSipInterconnection().newBuilder();
            {
                // Interconnection is fixed to registration and the page is hidden, so this type
                // stays as set.
                sipInterconnectionPageBuilder.setType(SipInterconnectionType.REGISTRATION);

                sipInterconnectionPageBuilder.setVisible(false);
            }
            pagesBuilder.setSipInterconnection(sipInterconnectionPageBuilder.build());
        }

        builder.setPages(pagesBuilder.build());

        return builder.build();
    }

    /**
     * Returns two LEGACY_PREFIX_SUFFIX rewrites for any address context that turn dialled forms
     * into + form: 004930123 becomes +4930123, and 030123 becomes +4930123.
     */
    private static TelRewriteTable getIncomingManipulationsRewriteTable() {
        final TelRewriteTable.Builder telRewriteTableBuilder =
            TelRewriteTable.Builder.newInstance();
        {
            // Sized for the two rewrites added below.
            final TelRewriteList.Builder rewritesBuilder =
                TelRewriteList.Builder.newInstance(
                    2);
            {
                // This 00 entry is added before the 0 entry because every 00 number also starts
                // with 0; the list order decides which of the two rules such a number meets first.
                final TelRewrite.Builder telRewriteBuilder =
                    TelRewrite.Builder.newInstance();
                {
                    telRewriteBuilder.setFlags(
                        TelRewriteFlag.DONE);
                    {
                        telRewriteBuilder.setAddressContexts(
                            PbFlagSet.of(TelRewriteAddressContexts.ANY));
                    }
                    {
                        final TelRewriteLegacyPrefixSuffix.Builder telRewriteLegacyPrefixSuffixBuilder =
                            TelRewriteLegacyPrefixSuffix.Builder.newInstance();

                        // Trace: 0041441234 has prefix 00, loses its 2 leading characters to
                        // 41441234, then gets + to become +41441234.
                        telRewriteLegacyPrefixSuffixBuilder.setPrefix("00");
                        telRewriteLegacyPrefixSuffixBuilder.setDelLeading(2);
                        telRewriteLegacyPrefixSuffixBuilder.setAddPrefix("+");

                        telRewriteBuilder.setLegacyPrefixSuffix(
                            telRewriteLegacyPrefixSuffixBuilder.build());
                    }
                    telRewriteBuilder.setType(
                        TelRewriteType.LEGACY_PREFIX_SUFFIX);
                }
                rewritesBuilder.add(telRewriteBuilder.build());
            }
            {
                final TelRewrite.Builder telRewriteBuilder =
                    TelRewrite.Builder.newInstance();
                {
                    telRewriteBuilder.setFlags(
                        TelRewriteFlag.DONE);
                    {
                        telRewriteBuilder.setAddressContexts(
                            PbFlagSet.of(TelRewriteAddressContexts.ANY));
                    }
                    {
                        final TelRewriteLegacyPrefixSuffix.Builder telRewriteLegacyPrefixSuffixBuilder =
                            TelRewriteLegacyPrefixSuffix.Builder.newInstance();

                        // Trace: 030123456 has prefix 0, loses 1 leading character to 30123456,
                        // then gets +49 to become +4930123456.
                        telRewriteLegacyPrefixSuffixBuilder.setPrefix("0");
                        telRewriteLegacyPrefixSuffixBuilder.setDelLeading(1);
                        telRewriteLegacyPrefixSuffixBuilder.setAddPrefix("+49");

                        telRewriteBuilder.setLegacyPrefixSuffix(
                            telRewriteLegacyPrefixSuffixBuilder.build());
                    }
                    telRewriteBuilder.setType(
                        TelRewriteType.LEGACY_PREFIX_SUFFIX);
                }
                rewritesBuilder.add(telRewriteBuilder.build());
            }
            telRewriteTableBuilder.setRewrites(rewritesBuilder.build());
        }
        return telRewriteTableBuilder.build();
    }

    /**
     * Returns remote SIP domain options holding sip:ext.tel.goetel.net, the same host used as the
     * registrar IRI.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        final SipDomainOptions.Builder sipDomainOptionsBuilder =
            SipDomainOptions.Builder.newInstance();

        sipDomainOptionsBuilder.setIri(
            "sip:ext.tel.goetel.net");

        return sipDomainOptionsBuilder.build();
    }

    /**
     * Private and empty: the class is used only through its static instance.
     */
    private SipProviderGoetelSipTrunkPreset() {
    }
}
