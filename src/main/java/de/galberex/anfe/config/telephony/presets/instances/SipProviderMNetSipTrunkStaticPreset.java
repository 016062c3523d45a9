/*
 * Builds, once at class load, a fixed telephony preset for one SIP trunk provider and hands it out
 * through getInstance. The static block follows one copy-and-modify pattern: take the preset's
 * current initialization or page options, open a builder from them, change a few fields, build,
 * and write the result back. Initialization options (media payload handling and SIP user agent
 * address mapping) are written first, then the page options. The page options are assembled in one
 * pages builder and written back just before the final build. The outgoing rewrite table converts
 * numbers dialled with a 00 or 0 prefix into + form.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.mns.payload.MnsPayloadFlag;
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

public final class SipProviderMNetSipTrunkStaticPreset {

    /**
     * Built eagerly in the static block and never reassigned, so every getInstance call returns
     * the same preset object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts a SIP provider preset from a fixed identifier string and a display label; the
        // other options below are adjusted from this builder's starting values.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("0A4F4FEA-B201-4671-837A-F8A2DF770493"), "M-net SIP-Trunk Static", true);

        // Copy-and-modify: the builder opens from the preset's current initialization, so anything
        // not set below keeps that starting value.
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
        // Sets the media payload flags for SDP negotiation to this single flag; the write-back on
        // the next line is what makes it part of the initialization.
        mediaNegotiationViaSdpOptionsBuilder.setPayloadFlags(MnsPayloadFlag.RTP_MIRROR_PAYLOAD_TYPES);
        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Gives two sources for the outgoing P-Asserted-Identity mapping, in this order; the other
        // presets in this package pass only LOCAL.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        // Turns on RFC 3262 reliable provisional responses for this provider; the second preset in
        // this package turns it off.
        sipUserAgentOptionsBuilder.setRfc3262Enabled(true);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        // The initialization must be written back into the preset builder here; the changes made
        // above exist only in the intermediate builders until then.
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesOptionsBuilder.getCertificateAndPrivateKey().newBuilder();
        // Shows the certificate and private key page and marks it activated by default.
        certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
        certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
        pagesOptionsBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Fixes the interconnection type to trunk; hiding the page keeps the user from switching
        // it to registration.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();
        // Client authentication is applied, and its page shown, only for trunk interconnections,
        // which matches the fixed type above.
        clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
        clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());

        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // The proxy IRI uses a different host than the remote SIP domain set in
        // getRemoteSipDomainSipDomain. The asserted address page below derives its host from this
        // proxy IRI.
        proxyPageOptionsBuilder.setIri("sip:business10.mnet-voip.de");
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
        assertedAddressPageOptionsBuilder.setVisible(true);
        assertedAddressPageOptionsBuilder.setActivated(true);
        // Sets the fixed German label text the asserted address page shows for its user info
        // field.
        assertedAddressPageOptionsBuilder.setUserInfoDescription("Rufnummer");
        // The asserted address host is adjusted from the proxy IRI set above, so changing that IRI
        // also changes the asserted host.
        assertedAddressPageOptionsBuilder.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_PROXY_IRI);
        pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());

        OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
        // Installs the two prefix rewrite rules built by getOutgoingManipulationsRewriteTable.
        outgoingManipulationsPageOptionsBuilder.setRewriteTable(getOutgoingManipulationsRewriteTable());
        pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder.build());

        // Writes all page options back at once; it must come before the final build below, or the
        // page changes are left out.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    private SipProviderMNetSipTrunkStaticPreset() {
    }

    /**
     * Returns the shared preset built in the static block; there is no lazy creation and no
     * per-call copy.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the remote SIP domain for this provider; the boolean argument is passed as true, as
     * in the other presets in this package.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:business.mnet-voip.de", true).build();
    }

    /**
     * Builds a table of two rewrite rules, each matching a plain prefix and emitting one segment.
     * The "00" rule is added before the "0" rule, so the longer prefix comes first in the list;
     * any number starting with 00 would also match the second rule's prefix.
     */
    private static TelRewriteTable getOutgoingManipulationsRewriteTable() {
        TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();

        // Capacity 2 matches the two rules added below.
        TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(2);

        // "00..." -> "+..."
        TelRewrite.Builder telRewrite0Builder = TelRewrite.Builder.newInstance();
        // Both rules carry the DONE flag and apply in any address context.
        telRewrite0Builder.setFlags(TelRewriteFlag.DONE);
        telRewrite0Builder.setAddressContexts(TelRewriteAddressContexts.ANY);

        TelMatch.Builder telMatch0Builder = TelMatch.Builder.newInstance();
        TelMatchPlain.Builder telMatchPlain0Builder = TelMatchPlain.Builder.newInstance();
        telMatchPlain0Builder.setPrefix("00");
        telMatch0Builder.setPlain(telMatchPlain0Builder.build());
        telRewrite0Builder.setMatch(telMatch0Builder.build());

        TelRewriteSegmentList.Builder telRewriteSegmentList0Builder = TelRewriteSegmentList.Builder.newInstance(1);

        TelRewriteSegment.Builder telRewriteSegment0Builder = TelRewriteSegment.Builder.newInstance();
        // Segment from capture 0 with two leading characters removed, then "+" put in front.
        // Example: "00431234567" loses "00" to give "431234567", which becomes "+431234567".
        telRewriteSegment0Builder.setCapture(0);
        telRewriteSegment0Builder.setCaptureDelLeading(2);
        telRewriteSegment0Builder.setPrefix("+");
        telRewriteSegmentList0Builder.add(telRewriteSegment0Builder.build());

        telRewrite0Builder.setSegments(telRewriteSegmentList0Builder.build());

        telRewrite0Builder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewrite0Builder.build());

        // "0..." -> "+49..."
        TelRewrite.Builder telRewrite1Builder = TelRewrite.Builder.newInstance();
        telRewrite1Builder.setFlags(TelRewriteFlag.DONE);
        telRewrite1Builder.setAddressContexts(TelRewriteAddressContexts.ANY);

        TelMatch.Builder telMatch1Builder = TelMatch.Builder.newInstance();
        TelMatchPlain.Builder telMatchPlain1Builder = TelMatchPlain.Builder.newInstance();
        telMatchPlain1Builder.setPrefix("0");
        telMatch1Builder.setPlain(telMatchPlain1Builder.build());
        telRewrite1Builder.setMatch(telMatch1Builder.build());

        TelRewriteSegmentList.Builder telRewriteSegmentList1Builder = TelRewriteSegmentList.Builder.newInstance(1);

        TelRewriteSegment.Builder telRewriteSegment1Builder = TelRewriteSegment.Builder.newInstance();
        telRewriteSegment1Builder.setCapture(0);
        // Segment from capture 0 with one leading character removed, then "+49" put in front.
        // Example: "0891234567" loses "0" to give "891234567", which becomes "+49891234567".
        telRewriteSegment1Builder.setCaptureDelLeading(1);
        telRewriteSegment1Builder.setPrefix("+49");
        telRewriteSegmentList1Builder.add(telRewriteSegment1Builder.build());

        telRewrite1Builder.setSegments(telRewriteSegmentList1Builder.build());

        telRewrite1Builder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewrite1Builder.build());

        // The rewrite list is the table's only content; the table builder sets nothing else.
        telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());

        return telRewriteTableBuilder.build();
    }
}
