/*
 * Builds one fixed SIP-provider telephony preset during class initialization and hands it out
 * through getInstance. The static block starts from the SIP-provider factory builder. It then
 * changes the initialization options (outgoing address mapping and RFC 3325) and four pages:
 * remote SIP domain, interconnection, registration and outgoing manipulations. Each nested builder
 * is derived from what the preset builder already holds, changed, built and written back before
 * the outer level is built. Two private helpers supply the remote domain options and the outgoing
 * rewrite table; both run inside the static block before INSTANCE is assigned.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * Cannot be instantiated; its only public entry point is the preset held in INSTANCE.
 */
public final class SipProviderSipgateTrunkingPreset {

    /**
     * Assigned exactly once, at the end of the static block, so every getInstance call returns the
     * same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The preset begins as a SIP-provider instance with a fixed identifier name, a display
        // label and a boolean flag; every later step refines builders obtained from this one.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("5A50D501-EAEC-4187-AF98-E3AFB316DFB4"),
                "sipgate Trunking",
                true);

        // Builders here are derived from the options the preset builder already holds, not created
        // empty. Each result must be written back, as setInitialization does below; skipping a
        // write-back leaves the preset with its earlier options.
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions()
                .newBuilder();
        // The outgoing From mapping is given two sources, SIPST followed by ROUTE. PPI is mapped
        // from LOCAL and To from REMOTE.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST,
                                                             SipuaMapAddressOutgoingSource.ROUTE);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
        // RFC 3325 defines the P-Preferred-Identity header whose mapping is set just above.
        sipUserAgentOptionsBuilder.setRfc3325Enabled(true);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                .newBuilder();
        // The remote domain comes from the helper below, whose IRI literal matches the registrar
        // IRI set on the registration page.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        // The interconnection type is fixed to REGISTRATION and its page is marked not visible.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration()
                .newBuilder();
        // This literal repeats the remote SIP domain IRI from the helper below; changing only one
        // of them makes the two pages disagree.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sipconnect.sipgate.de");
        // The AOR user part is tied to the client authentication user name, and the AOR host is
        // tied to the registrar IRI set just above.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder = pagesOptionsBuilder.getOutgoingManipulations()
                .newBuilder();
        // The rewrite table from the helper below is the only outgoing manipulation this preset
        // sets.
        outgoingManipulationsPageOptionsBuilder.setRewriteTable(getOutgoingManipulationsRewriteTable());
        pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder.build());

        // The pages are written back only after all four page builders have been built and set
        // into pagesOptionsBuilder.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    // Strips the leading "+" from outgoing numbers.
    private static TelRewriteTable getOutgoingManipulationsRewriteTable() {
        // Assembles the objects from the inside out: match and segments first, then the rewrite,
        // then the list, then the table. Each inner object is built before it is handed to its
        // parent.
        final TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();

        // Created with 1, matching the single rewrite added below.
        final TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(1);

        final TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
        // The rewrite is given the ANY address context.
        telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);

        final TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
        final TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
        // The match is a plain prefix test on "+".
        telMatchPlainBuilder.setPrefix("+");
        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
        telRewriteBuilder.setMatch(telMatchBuilder.build());

        final TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
        final TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
        // Capture 0 with one leading character deleted. For the input "+123", the "+" is dropped
        // and "123" remains, which is the one character the match prefix covers.
        telRewriteSegmentBuilder.setCapture(0);
        telRewriteSegmentBuilder.setCaptureDelLeading(1);
        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
        telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());

        // SEGMENTS makes the segment list set above the form this rewrite takes.
        telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

        telRewriteListBuilder.add(telRewriteBuilder.build());

        telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
        return telRewriteTableBuilder.build();
    }

    /**
     * Returns the shared preset built in the static block; no new object is created per call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // The IRI literal must stay equal to the registrar IRI on the registration page. The
        // second argument to setIri is passed as true.
        return SipDomainOptions.Builder.newInstance().setIri("sip:sipconnect.sipgate.de", true).build();
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private SipProviderSipgateTrunkingPreset() {
    }
}
