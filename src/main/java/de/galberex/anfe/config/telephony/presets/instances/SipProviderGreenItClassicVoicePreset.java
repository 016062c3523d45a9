/*
 * Builds the immutable telephony stack preset for another SIP provider once, when the class loads,
 * and returns that same object on every getInstance call. createInstance starts from a
 * SIP-provider builder with the preset name, identifier, label and a flag. It then changes only
 * the SIP user agent part of initialization, plus the incoming rewrite, registration, remote SIP
 * domain, proxy, asserted address and interconnection pages. Every section copies the current
 * sub-options into a child builder, edits it and writes the built result back into its parent, so
 * untouched settings keep their defaults. Two helpers supply the remote domain and the rewrite
 * table.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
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

public final class SipProviderGreenItClassicVoicePreset {

    /**
     * Built eagerly at class initialization, before any getInstance call can run, so no
     * synchronization is needed.
     */
    private static final TelephonyStackPreset INSTANCE = createInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Called only by the INSTANCE initializer. The name and identifier hold the same 32 hex
     * digits, one dashed and lower case, the other plain and upper case, so keep them matching.
     * Each child builder's edits are lost unless its built result is set back into the parent.
     */
    private static TelephonyStackPreset createInstance() {
        //PRESET SCALARS

        //Name & Guid
        final TelephonyStackPreset.Builder builder =
                TelephonyStackPreset.Builder.newSipProviderInstance(
                        TelephonyStackPresetName.newInstance("2ff7002b-edbb-48ca-86e2-643a51203d1a"),
                        PbIdentifier.newInstance("2FF7002BEDBB48CA86E2643A51203D1A"),
                        "GREEN IT Classic Voice",
                        true
                );

        //Initialization
        {
            final InitializationOptions.Builder initializationOptionsBuilder = builder.getInitialization().newBuilder();

            //Initialization - SIP User Agent
            {
                // RFC 3311 UPDATE is switched off. Min-SE and Session-Expires are both 120 s, so
                // the RFC 4028 session interval requested equals the lowest one accepted. Outgoing
                // From uses SIPST, then LOCAL; PPI uses ROUTE, then ROUTE_ASSERTED.
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();

                //RFC-3311
                sipUserAgentOptionsBuilder.setRfc3311Enabled(false);
                //Remote Target
                sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
                //Outgoing From
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
                //Outgoing PPI
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.ROUTE, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
                //Min. SE (in s)
                sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(120);
                //SE (in s)
                sipUserAgentOptionsBuilder.setRfc4028SessionExpires(120);

                initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            // Written back only after the user agent block has set its result into
            // initializationOptionsBuilder.
            builder.setInitialization(initializationOptionsBuilder.build());
        }

        //Pages
        {
            final PagesOptions.Builder pages = builder.getPages().newBuilder();

            //Incoming Manipulations
            {
                // The rewrite table built by getIncomingRewrites replaces the page's existing
                // table.
                final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder = pages.getIncomingManipulations().newBuilder();

                //Rewrite Table
                incomingManipulationsPageOptionsBuilder.setRewriteTable(getIncomingRewrites());

                pages.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());
            }

            //SIP Registration
            {
                // The AOR user part follows the authentication user name, and the AOR host follows
                // the registrar IRI. That IRI equals the one in getRemoteSipDomainSipDomain, so
                // both literals have to change together.
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pages.getSipRegistration().newBuilder();

                //Registrar IRI
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:vc.greenit.systems");
                //AOR User Info Auto Adjustment
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                //AOR Host Auto Adjustment
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

                pages.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            //Remote SIP Domain
            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pages.getRemoteSipDomain().newBuilder();

                //SIP Domain
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

                pages.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            //Proxy
            {
                // Shown and applied only for REGISTRATION, which matches the type fixed on the SIP
                // Interconnection page. The proxy IRI is derived from the remote SIP domain.
                final ProxyPageOptions.Builder proxyPageOptionsBuilder = pages.getProxy().newBuilder();

                //Visible For
                proxyPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
                //Activated For
                proxyPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
                //Proxy IRI Auto Adjustment
                proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                //Options Activated
                proxyPageOptionsBuilder.setOptionsActivated(true);

                pages.setProxy(proxyPageOptionsBuilder.build());
            }

            //Asserted Address
            {
                // The host comes from the registrar IRI, which is the same domain the registration
                // and the proxy derive from.
                final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pages.getAssertedAddress().newBuilder();

                //Visible
                assertedAddressPageOptionsBuilder.setVisible(true);
                //Activated
                assertedAddressPageOptionsBuilder.setActivated(true);
                //Host Auto Adjustment
                assertedAddressPageOptionsBuilder.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

                pages.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
            }

            //SIP Interconnection
            {
                // REGISTRATION is fixed and the page is not shown. The proxy page above is visible
                // and applied only for this type, so changing it here would also leave the proxy
                // page hidden and unused.
                final SipInterconnectionPageOptions.Builder sipInterconnectionOptionsBuilder = pages.getSipInterconnection().newBuilder();

                //Type
                sipInterconnectionOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                //Visible
                sipInterconnectionOptionsBuilder.setVisible(false);

                pages.setSipInterconnection(sipInterconnectionOptionsBuilder.build());
            }

            builder.setPages(pages.build());
        }

        // The one result becomes INSTANCE and is shared by every caller.
        return builder.build();
    }

    /**
     * Supplies the remote SIP domain that the proxy IRI derives from. The IRI string must stay
     * equal to the registrar IRI on the SIP Registration page.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        final SipDomainOptions.Builder sipDomainBuilder = SipDomainOptions.Builder.newInstance();

        //SIPDomain
        sipDomainBuilder.setIri("sip:vc.greenit.systems", true);

        return sipDomainBuilder.build();
    }

    /**
     * Row 0 strips 00 and prepends +, so 00441234 becomes +441234. Row 1 strips a single 0 and
     * prepends +49, so 0891234 becomes +49891234. These rows set no address contexts, so they keep
     * what TelRewrite.Builder starts with.
     */
    private static TelRewriteTable getIncomingRewrites() {
        final TelRewriteTable.Builder tableBuilder = TelRewriteTable.Builder.newInstance();

        // Created without a row count, unlike a list built with an explicit size.
        final TelRewriteList.Builder rewriteListBuilder = TelRewriteList.Builder.newInstance();

        //Line 0: '00' -> '+'
        {
            // Listed before the 0 row because every number starting with 00 also starts with 0.
            // Taken second, 00441234 would become +49041234. The row carries DONE.
            final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();

            //Rewrite Type
            rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
            //Legacy Prefix/Suffix
            final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
            prefixSuffixBuilder.setPrefix("00"); //Prefix
            prefixSuffixBuilder.setAddPrefix("+"); //Add Prefix
            prefixSuffixBuilder.setDelLeading(2); //Del. Leading
            rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
            //Flags
            rewriteBuilder.setFlags(TelRewriteFlag.DONE);

            rewriteListBuilder.add(rewriteBuilder.build());
        }

        //Line 1: '0' -> '+49'
        {
            // DelLeading 1 equals the prefix length, so only the leading 0 is removed before +49
            // is added.
            final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();

            //Rewrite Type
            rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
            //Legacy Prefix/Suffix
            final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
            prefixSuffixBuilder.setPrefix("0"); //Prefix
            prefixSuffixBuilder.setAddPrefix("+49"); //Add Prefix
            prefixSuffixBuilder.setDelLeading(1); //Del. Leading
            rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
            //Flags
            rewriteBuilder.setFlags(TelRewriteFlag.DONE);

            rewriteListBuilder.add(rewriteBuilder.build());
        }

        //Rewrites
        tableBuilder.setRewrites(rewriteListBuilder.build());

        return tableBuilder.build();
    }

    /**
     * Private and empty, so the preset is only reached through getInstance.
     */
    private SipProviderGreenItClassicVoicePreset() {
        /* hidden */
    }
}
