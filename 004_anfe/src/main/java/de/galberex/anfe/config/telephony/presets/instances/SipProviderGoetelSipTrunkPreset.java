/*
 * Builds the immutable telephony stack preset for one SIP provider trunk once, when the class
 * loads, and hands out that single instance. getInstance0 starts from a SIP-provider builder and
 * walks two sections. The first is the initialization options: SIP transport, SIP user agent
 * address mapping and session timer, and the registration expiry template. The second is the page
 * options: incoming number rewrites, registration, remote domain, proxy, asserted address and
 * interconnection. Each section copies the current sub-options into a child builder, edits it and
 * writes the built result back, so every setting it does not touch keeps its default. Two helpers
 * supply the rewrite table and the remote SIP domain.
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
import de.galberex.pb.PbIdentifier;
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
     * Built eagerly during class initialization, so getInstance needs no locking and every caller
     * receives the same object.
     */
    private static final TelephonyStackPreset INSTANCE = getInstance0();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Called only by the INSTANCE initializer. The preset name and the identifier carry the same
     * 32 hex digits, one dashed and lower case, the other plain and upper case, so keep them in
     * step when reusing this template. Each block follows get, newBuilder, edit, build, set: edits
     * live only in the child builder, so leaving out the final set call would leave the defaults
     * in the preset.
     */
    private static TelephonyStackPreset getInstance0() {
        //PRESET SCALARS

        //Name & Guid
        final TelephonyStackPreset.Builder builder =
                TelephonyStackPreset.Builder.newSipProviderInstance(
                        TelephonyStackPresetName.newInstance("33442430-ca01-4623-8fd0-ab4d5ef7f6d3"),
                        PbIdentifier.newInstance("33442430CA0146238FD0AB4D5EF7F6D3"),
                        "goetel SIP-Trunk",
                        true
                );

        //Initialization
        {
            final InitializationOptions.Builder initializationBuilder = builder.getInitialization().newBuilder();

            //Initialization - SIP
            {
                final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();

                //Initialization - SIP - Transport Options
                {
                    //Transport Options - Transport Layer Properties
                    {
                        // The transport layer options are copied and written back without edits,
                        // so the result equals the current defaults rebuilt.
                        final SipTransportLayerOptions.Builder transportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();

                        //no further changes

                        sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());
                    }
                }

                initializationBuilder.setSipOptions(sipOptionsBuilder.build());
            }

            //Initialization - SIP User Agent
            {
                // The incoming remote destination uses TARGET, then TO. Outgoing From uses SIPST,
                // then ROUTE_ASSERTED. PAI is set with no source argument, and PPI uses LOCAL. The
                // 600 s Min-SE is the lowest session interval this side accepts under the RFC 4028
                // session timer.
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                //Remote Target
                sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
                //Outgoing From
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
                //Outgoing PAI
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPai();
                //Outgoing PPI
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);

                //Min. SE (in s)
                sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(600);

                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            //Initialization - Standard Transport Connection
            {
                final StandardTransportConnectionOptions.Builder standardTransportConnectionOptionsBuilder = initializationBuilder.getStandardTransportConnectionOptions().newBuilder();

                //Default Template - Registration
                {
                    // Minimum and maximum expiry are both 300 s, so the only registration expiry
                    // the template allows is 300 s.
                    final StandardTransportConnectionRegistrationTemplateOptions.Builder registrationTemplateOptions = standardTransportConnectionOptionsBuilder.getRegistrationTemplateOptions().newBuilder();

                    //Minimum Expires (in s)
                    registrationTemplateOptions.setMinExpires(300);
                    //Maximum Expires (in s)
                    registrationTemplateOptions.setMaxExpires(300);

                    standardTransportConnectionOptionsBuilder.setRegistrationTemplateOptions(registrationTemplateOptions.build());
                }

                initializationBuilder.setStandardTransportConnectionOptions(standardTransportConnectionOptionsBuilder.build());
            }

            // Written back only after all three initialization sub-sections, so each of them must
            // have set its result into initializationBuilder first.
            builder.setInitialization(initializationBuilder.build());
        }

        //Pages
        {
            final PagesOptions.Builder pages = builder.getPages().newBuilder();

            //Incoming Manipulations
            {
                // The two-row table from getIncomingManipulationsRewriteTable replaces whatever
                // table the page held before.
                final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder = pages.getIncomingManipulations().newBuilder();

                //Rewrite Table
                incomingManipulationsPageOptionsBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());

                pages.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());
            }

            //SIP Registration
            {
                // The registrar IRI here equals the IRI in getRemoteSipDomainSipDomain. The
                // registrar auto adjustment follows the remote SIP domain, and the AOR host and
                // the asserted address host follow the registrar, so all of them trace back to
                // that one domain. Both literals must be changed together.
                final SipRegistrationPageOptions.Builder sipRegistrationOptionsBuilder = pages.getSipRegistration().newBuilder();

                //Registrar IRI
                sipRegistrationOptionsBuilder.setRegistrarIri("sip:ext.tel.goetel.net");
                //AOR Host Auto Adjustment (!)
                sipRegistrationOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                //AOR UserInfo Auto Adjustment
                sipRegistrationOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                //Registrar IRI Auto Adjustment
                sipRegistrationOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                //Visible
                sipRegistrationOptionsBuilder.setVisible(true);

                pages.setSipRegistration(sipRegistrationOptionsBuilder.build());
            }

            //Remote SIP Domain
            {
                // The description is user-facing text only; the domain value itself comes from
                // getRemoteSipDomainSipDomain.
                final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pages.getRemoteSipDomain().newBuilder();

                //SIP Domain
                remoteSipDomainOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                //SIP Domain Description
                remoteSipDomainOptionsBuilder.setSipDomainDescription("The SIP-Domain starts with a user specific part.");

                pages.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
            }

            //Proxy
            {
                // An empty set hides the proxy page for every interconnection type, including the
                // REGISTRATION type fixed below.
                final ProxyPageOptions.Builder proxyOptionsBuilder = pages.getProxy().newBuilder();

                //Visible For
                proxyOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of(/*nothing*/));

                pages.setProxy(proxyOptionsBuilder.build());
            }

            //Asserted Address
            {
                // Visible and activated, with the host filled from the registrar IRI, so only the
                // user part remains to be entered, as in the description's example number.
                final AssertedAddressPageOptions.Builder assertedAddressOptionsBuilder = pages.getAssertedAddress().newBuilder();

                //Visible
                assertedAddressOptionsBuilder.setVisible(true);
                //Host Auto Adjustment (!)
                assertedAddressOptionsBuilder.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                //Activated
                assertedAddressOptionsBuilder.setActivated(true);
                //User Info Description
                assertedAddressOptionsBuilder.setUserInfoDescription("A own number e.g.: +4930123456789");

                pages.setAssertedAddress(assertedAddressOptionsBuilder.build());
            }

            //SIP Interconnection
            {
                // REGISTRATION is fixed here and the page is not shown, so the preset offers no
                // other interconnection type to choose.
                final SipInterconnectionPageOptions.Builder sipInterconnectionOptionsBuilder = pages.getSipInterconnection().newBuilder();

                //Type
                sipInterconnectionOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                //Visible
                sipInterconnectionOptionsBuilder.setVisible(false);

                pages.setSipInterconnection(sipInterconnectionOptionsBuilder.build());
            }

            builder.setPages(pages.build());
        }

        // The single call result becomes INSTANCE and is then shared by all callers.
        return builder.build();
    }

    /**
     * Builds the incoming number normalization. Row 0 turns numbers starting with 00 into + form:
     * 004930123 loses two digits and gains +, giving +4930123. Row 1 turns numbers starting with 0
     * into +49 form: 030123 loses one digit and gains +49, giving +4930123.
     */
    private static TelRewriteTable getIncomingManipulationsRewriteTable() {
        final TelRewriteTable.Builder incomingManipulationsBuilder = TelRewriteTable.Builder.newInstance();

        // Created with 2, the number of rows added below.
        final TelRewriteList.Builder rewriteBuilder = TelRewriteList.Builder.newInstance(2);

        //Line 0: +
        {
            // This row must stay ahead of the 0 row, because every number starting with 00 also
            // starts with 0. Taken in the other order, 0049301 would become +49049301. The row
            // carries DONE and applies to ANY address context.
            final TelRewrite.Builder telRewrite = TelRewrite.Builder.newInstance();

            //flags
            telRewrite.setFlags(TelRewriteFlag.DONE);
            //AddressContexts
            telRewrite.setAddressContexts(PbFlagSet.of(TelRewriteAddressContexts.ANY));

            // DelLeading equals the length of the matched prefix, so exactly the 00 is removed
            // before + is added.
            final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();

            //Prefix
            prefixSuffixBuilder.setPrefix("00");
            //DelLeading
            prefixSuffixBuilder.setDelLeading(2);
            //AddPrefix
            prefixSuffixBuilder.setAddPrefix("+");

            telRewrite.setLegacyPrefixSuffix(prefixSuffixBuilder.build());

            //RewriteType
            telRewrite.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);

            rewriteBuilder.add(telRewrite.build());
        }

        //Line 1: +49
        {
            // Second row, for numbers with a single leading 0. It also carries DONE and applies to
            // ANY address context.
            final TelRewrite.Builder telRewrite = TelRewrite.Builder.newInstance();

            //flags
            telRewrite.setFlags(TelRewriteFlag.DONE);
            //AddressContexts
            telRewrite.setAddressContexts(PbFlagSet.of(TelRewriteAddressContexts.ANY));

            // DelLeading 1 matches the one-character prefix, so only the leading 0 is replaced by
            // +49.
            final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();

            //Prefix
            prefixSuffixBuilder.setPrefix("0");
            //DelLeading
            prefixSuffixBuilder.setDelLeading(1);
            //AddPrefix
            prefixSuffixBuilder.setAddPrefix("+49");

            telRewrite.setLegacyPrefixSuffix(prefixSuffixBuilder.build());

            //RewriteType
            telRewrite.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);

            rewriteBuilder.add(telRewrite.build());
        }

        //Rewrite
        incomingManipulationsBuilder.setRewrites(rewriteBuilder.build());

        return incomingManipulationsBuilder.build();
    }

    /**
     * Supplies the remote SIP domain. Its IRI must stay equal to the registrar IRI set on the SIP
     * Registration page, because the registrar auto adjustment derives from it.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        final SipDomainOptions.Builder sipDomainBuilder = SipDomainOptions.Builder.newInstance();

        //SIPDomain
        sipDomainBuilder.setIri("sip:ext.tel.goetel.net");

        return sipDomainBuilder.build();
    }

    /**
     * Private and empty, so the class is only reached through its static getInstance.
     */
    private SipProviderGoetelSipTrunkPreset() {
        /* hidden */
    }
}
