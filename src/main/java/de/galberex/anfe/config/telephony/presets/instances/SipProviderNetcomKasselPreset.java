/*
 * Builds, once at class initialization, a fixed telephony stack preset for one SIP provider and
 * hands it out through getInstance. The static block starts from the builder's defaults. For each
 * nested options object it takes the current value, opens a builder with newBuilder, changes a few
 * settings, builds, and sets the result back into the parent builder, so every inner set must come
 * before its parent is built. The initialization section sets how SIP header addresses are mapped.
 * The pages section fixes the interconnection type to registration, presets the provider's SIP
 * domain, chains the registration fields to it and to the credentials, and hides pages the user
 * need not edit. The incoming rewrite table comes from getIncomingManipulationsRewriteTable, which
 * turns numbers with a leading 00 or 0 into international form.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncoming;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoing;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * Not instantiable; the preset is reached only through the static getInstance.
 */
public final class SipProviderNetcomKasselPreset {
    /**
     * Assigned exactly once, at the end of the static initializer, after every section has been
     * written back into the preset builder.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    private SipProviderNetcomKasselPreset() {
        // just prevent instantiation
    }
    
    static {
        // <editor-fold>
        TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newSipProviderInstance(
                        TelephonyStackPresetName.newInstance("71a0bceb-cb5e-4ecb-a13b-f6634725f3f4"),
                        "Netcom Kassel",
                        true);
        // </editor-fold>

        // <editor-fold>
        final InitializationOptions.Builder initializationBuilder
                = presetBuilder.getInitialization().newBuilder();
        // Starts from the user agent options the initialization builder already carries, so any
        // option not set below keeps that value.
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder
                = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Three address mappings are replaced, each with two sources given in this order: the
        // incoming remote destination from TARGET and TO, the outgoing From from SIPST and LOCAL,
        // and the outgoing PAI from ROUTE and ROUTE_ASSERTED.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncoming.newInstance(
                        SipuaMapAddressIncomingSource.TARGET,
                        SipuaMapAddressIncomingSource.TO));
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoing.newInstance(
                        SipuaMapAddressOutgoingSource.SIPST,
                        SipuaMapAddressOutgoingSource.LOCAL));
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
                SipuaMapAddressOutgoing.newInstance(
                        SipuaMapAddressOutgoingSource.ROUTE,
                        SipuaMapAddressOutgoingSource.ROUTE_ASSERTED));
        // The mappings reach the preset only through these two set calls, inner first and then
        // outer; building the initialization options before the first call would leave them out.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());
        // </editor-fold>

        // <editor-fold>
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // REGISTRATION is the only type the local domain below is applied to, so the two settings
        // agree; the page itself is hidden.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getLocalSipDomain().newBuilder();
        // The host is preset for REGISTRATION interconnections only, and the empty visibility set
        // hides this page for every interconnection type.
        localSipDomainPageOptionsBuilder.setHost("netcomcity.de");
        localSipDomainPageOptionsBuilder.setApplyForSipInterconnections(
                ImmutableSet.of(SipInterconnectionType.REGISTRATION));
        localSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageOptionsBuilder.build());

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        final SipDomainOptions.Builder sipDomainOptionsBuilder =
                remoteSipDomainPageOptionsBuilder.getSipDomain().newBuilder();
        // The remote domain names the same host as the local domain, and the registration page
        // below derives its registrar IRI from this domain through its auto-adjustment setting.
        sipDomainOptionsBuilder.setIri("sip:netcomcity.de");
        remoteSipDomainPageOptionsBuilder.setSipDomain(sipDomainOptionsBuilder.build());
        // An empty set hides the remote domain page for every interconnection type.
        remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder
                = pagesOptionsBuilder.getClientAuthentication().newBuilder();
        // Unlike the domain pages, client authentication is applied and shown for both
        // REGISTRATION and TRUNK; the registration and asserted address pages below take their
        // user info from the user name entered here.
        clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(
                SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
        clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(
                SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The three registration fields are auto-adjusted in a chain: the registrar IRI from the
        // remote SIP domain, the AOR user info from the authentication user name, and the AOR host
        // from the registrar IRI. The explicit AOR host set below is the same host as the domains
        // above.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(
                SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        sipRegistrationPageOptionsBuilder.setAorHost("netcomcity.de");
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        final ProxyPageOptions.Builder proxyPageOptionsBuilder
                = pagesOptionsBuilder.getProxy().newBuilder();
        // The empty visibility set hides the proxy page for every interconnection type.
        proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder =
                pagesOptionsBuilder.getAssertedAddress().newBuilder();
        // The asserted address takes its user info from the authentication user name and is both
        // shown and switched on by default.
        assertedAddressPageOptionsBuilder.setUserInfoAutoAdjustment(
                AssertedAddressUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        assertedAddressPageOptionsBuilder.setVisible(true);
        assertedAddressPageOptionsBuilder.setActivated(true);
        pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());

        final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder
                = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
        // Installs the two-rule table built by getIncomingManipulationsRewriteTable.
        incomingManipulationsPageOptionsBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());
        pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());

        // Pages are set back only after every page section above has written into
        // pagesOptionsBuilder; a page changed after this line would not reach the preset.
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // </editor-fold>

        INSTANCE = presetBuilder.build();
    }
    
    /**
     * Returns the shared preset built during class initialization; no new object is made per call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }
    
    // <editor-fold desc="Incoming Manipulations">
    private static TelRewriteTable getIncomingManipulationsRewriteTable() {
        // Builds a table with two rules. Each matches a plain prefix and rebuilds the number from
        // a literal prefix segment followed by capture 0 with its leading digits removed.
        TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
        TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(1);
        
        // <editor-fold desc="00 -> +49">
        TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
        // This rule is listed before the single-0 rule because every number starting with 00 also
        // starts with 0. It also clears the display name, which the second rule does not.
        telRewriteBuilder.setFlags(TelRewriteFlag.DONE, TelRewriteFlag.CLEAR_DISPLAY_NAME);
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
        telRewriteBuilder.setComment("00 -> +49");

        TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
        TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
        telMatchPlainBuilder.setPrefix("00");
        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
        telRewriteBuilder.setMatch(telMatchBuilder.build());

        TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
        TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        // Worked example: 00441234567 matches prefix 00. The first segment emits +, and the second
        // emits capture 0 with its two leading characters dropped, 441234567, giving +441234567.
        telRewriteSegmentBuilder.setPrefix("+");
        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
        telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        telRewriteSegmentBuilder.setCaptureDelLeading(2);
        telRewriteSegmentBuilder.setCapture(0);
        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
        telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewriteBuilder.build());
        // </editor-fold>

        // <editor-fold desc="0 -> +49">
        telRewriteBuilder = TelRewrite.Builder.newInstance();
        // Only DONE is set here, so for numbers with a single leading 0 the display name is kept.
        telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
        telRewriteBuilder.setComment("0 -> +49");

        telMatchBuilder = TelMatch.Builder.newInstance();
        telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
        telMatchPlainBuilder.setPrefix("0");
        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
        telRewriteBuilder.setMatch(telMatchBuilder.build());

        telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
        telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        // Worked example: 01234567 matches prefix 0. The first segment emits +49, and the second
        // emits capture 0 with its one leading character dropped, 1234567, giving +491234567.
        telRewriteSegmentBuilder.setPrefix("+49");
        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
        telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        telRewriteSegmentBuilder.setCaptureDelLeading(1);
        telRewriteSegmentBuilder.setCapture(0);
        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
        telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewriteBuilder.build());
        // </editor-fold>

        telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
        return telRewriteTableBuilder.build();
    }
    // </editor-fold>
}
