/*
 * Builds a SIP-provider telephony stack preset once, during class initialization, and hands it out
 * through getInstance. The static block works in two stages, first the initialization options (SIP
 * user agent address mapping), then the wizard pages. For each options object it takes the one the
 * preset builder already holds, opens a builder on it, changes a few settings and sets the built
 * result back. The remote SIP domain and the two number rewrite tables come from private helpers
 * called in that block. The incoming table turns each dialed form into a number starting with '+',
 * and the outgoing table strips that '+' again.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.NetSolSipTrunkUtils;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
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
 * Preset constant instance factory.
 *
 */
public final class SipProviderNetSolSipTrunkPreset {

    /**
     * Assigned exactly once, at the end of the static block; every getInstance call returns this
     * same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * The first call triggers class initialization, which runs the static block once; later calls
     * do no building.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The preset name is taken from NetSolSipTrunkUtils.NAME, so it stays equal to that
        // constant; the string argument is the label for the provider.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(NetSolSipTrunkUtils.NAME, "net-sol SIP-Trunk", true);
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            // Each nested block follows the same pattern: derive a builder from the current
            // sub-options, modify it, build it and store it back into the parent builder. Skipping
            // the final set call would drop the changes without any error.
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            // Two sources are passed for the incoming remote destination, kept in the order given:
            // TARGET first, then TO.
            sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
            // For the outgoing mapping written by setMapAddressOutgoingPai, ROUTE_ASSERTED is
            // listed ahead of LOCAL.
            sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED, SipuaMapAddressOutgoingSource.LOCAL);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        presetBuilder.setInitialization(initializationBuilder.build());
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            // The remote domain from getRemoteSipDomainSipDomain is what the registrar auto
            // adjustment below is based on.
            remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // The interconnection type is fixed to REGISTRATION, and the page is hidden on the
            // next line, so this preset does not offer another type to pick.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            // By these enum settings the registrar IRI follows the remote SIP domain, and the AOR
            // host follows the registrar IRI, so one host feeds both. The literal registrar IRI
            // repeats the host used in getRemoteSipDomainSipDomain, so change the two together.
            sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
            sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip2.gosip.at");
            // The AOR user part is taken from the client authentication user name instead of being
            // entered separately.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            final AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
            // The asserted address page is both shown and switched on, and the description string
            // is the hint given for its user part.
            assertedAddressPageOptionsBuilder.setVisible(true);
            assertedAddressPageOptionsBuilder.setActivated(true);
            assertedAddressPageOptionsBuilder.setUserInfoDescription("A phone number from the phone number range");
            pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
            final IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
            incomingManipulationsBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());
            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
            final OutgoingManipulationsPageOptions.Builder outgoingManipulationsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
            outgoingManipulationsBuilder.setRewriteTable(getOutgoingManipulationsRewriteTable());
            pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // Built last, after every sub-option has been stored back, so the instance carries all the
        // settings above.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the incoming table of four rules, each flagged DONE. The order of the rules carries
     * the logic because their prefixes overlap: '0' also matches '00…', and the last rule matches
     * everything.
     */
    private static TelRewriteTable getIncomingManipulationsRewriteTable() {
        final TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
        {
            // Capacity 4 matches the four rules added below.
            final TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(4);
            // "00..." becomes "+..."
            {
                final TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
                telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
                telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                {
                    final TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
                    {
                        final TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        // Placed first so that a number such as 0049301234 is caught here before
                        // the '0' rule could turn it into +43049301234.
                        telMatchPlainBuilder.setPrefix("00");
                        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(telMatchBuilder.build());
                }
                {
                    final TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        final TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
                        // Example: 0049301234 keeps capture 0, loses its 2 leading characters to
                        // become 49301234, and gets '+' in front, giving +49301234.
                        telRewriteSegmentBuilder.setCaptureDelLeading(2);
                        telRewriteSegmentBuilder.setCapture(0);
                        telRewriteSegmentBuilder.setPrefix("+");
                        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                    }
                    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
                }
                // SEGMENTS selects the segment list set above as the way the result is formed. The
                // '+' rule below sets neither a type nor segments.
                telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
                telRewriteListBuilder.add(telRewriteBuilder.build());
            }
            // "0..." becomes "+43..."
            {
                final TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
                telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
                telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                {
                    final TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
                    {
                        final TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        telMatchPlainBuilder.setPrefix("0");
                        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(telMatchBuilder.build());
                }
                {
                    final TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        final TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
                        // Example: 06641234567 loses 1 leading character to become 6641234567 and
                        // gets '+43' in front, giving +436641234567.
                        telRewriteSegmentBuilder.setCaptureDelLeading(1);
                        telRewriteSegmentBuilder.setCapture(0);
                        telRewriteSegmentBuilder.setPrefix("+43");
                        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                    }
                    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
                }
                telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
                telRewriteListBuilder.add(telRewriteBuilder.build());
            }
            // "+..." stays as it is
            {
                final TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
                // Unlike the other rules, this one sets no segments and no type. It sits before
                // the last rule so that +436641234567 does not become ++436641234567.
                telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
                telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                {
                    final TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
                    {
                        final TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        telMatchPlainBuilder.setPrefix("+");
                        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(telMatchBuilder.build());
                }
                telRewriteListBuilder.add(telRewriteBuilder.build());
            }
            // anything else gets a leading "+"
            {
                final TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
                telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
                telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                {
                    final TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
                    {
                        final TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        // An empty PbOptional leaves the prefix unset, so this rule takes whatever
                        // the three rules above did not match. It must stay last, or it would
                        // catch their numbers first.
                        telMatchPlainBuilder.setPrefix(PbOptional.empty());
                        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(telMatchBuilder.build());
                }
                {
                    final TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        final TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
                        // No leading characters are removed here, so 6641234567 becomes
                        // +6641234567.
                        telRewriteSegmentBuilder.setPrefix("+");
                        telRewriteSegmentBuilder.setCapture(0);
                        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                    }
                    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
                }
                telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
                telRewriteListBuilder.add(telRewriteBuilder.build());
            }
            telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
        }
        return telRewriteTableBuilder.build();
    }

    /**
     * Single-rule outgoing table that reverses the incoming '+' form. Numbers starting with '+'
     * have it removed, and numbers without a leading '+' match no rule.
     */
    private static TelRewriteTable getOutgoingManipulationsRewriteTable() {
        final TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
        {
            final TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(1);
            // "+..." loses its leading "+"
            {
                final TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
                telRewriteBuilder.setFlags(TelRewriteFlag.DONE);
                telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                {
                    final TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
                    {
                        final TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        telMatchPlainBuilder.setPrefix("+");
                        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(telMatchBuilder.build());
                }
                {
                    final TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        final TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
                        // Example: +436641234567 drops its 1 leading character and gets no prefix,
                        // giving 436641234567.
                        telRewriteSegmentBuilder.setCaptureDelLeading(1);
                        telRewriteSegmentBuilder.setCapture(0);
                        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                    }
                    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
                }
                telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
                telRewriteListBuilder.add(telRewriteBuilder.build());
            }
            telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
        }
        return telRewriteTableBuilder.build();
    }

    /**
     * Used for the remote SIP domain page; its host is the same one written literally as the
     * registrar IRI in the static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sip2.gosip.at", true)
                .build();
    }

    /**
     * Private and empty, so the class only serves the static preset.
     */
    private SipProviderNetSolSipTrunkPreset() {
    }
}
