/*
 * Builds one telephony stack preset for the HostProfis SIP Trunk provider at class initialization,
 * and getInstance returns it. Unlike the other presets here, it changes no initialization options
 * and takes its name id from HostProfisSipTrunkUtils.NAME rather than from a literal. The pages
 * block configures five pages, each through the same get, newBuilder, set and build steps: remote
 * domain, a hidden registration interconnection, registration, asserted address, and incoming
 * manipulations. The incoming manipulations page gets a table of three number rewrite rules from
 * getIncomingManipulationsRewriteTable. Those rules turn numbers starting with 00, numbers
 * starting with 0, and all other numbers into a form starting with +.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.HostProfisSipTrunkUtils;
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
 * The preconfigured HostProfis SIP Trunk SIP provider telephony stack preset
 * <p>
 * <pre>
 * +-------------------+--------------------------------------------+
 * | Name              | HostProfis SIP Trunk                       |
 * | Name Id Fixed     | true                                       |
 * +-------------------+--------------------------------------------+
 * | Registration IRI  | sip:trunk.hostprofis.at                    |
 * +-------------------+--------------------------------------------+
 * </pre>
 */
public final class SipProviderHostProfisSipTrunkPreset {

    /**
     * Written once, at the end of the static block.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The name id is the shared constant HostProfisSipTrunkUtils.NAME. Changing that constant
        // also changes this preset's name id.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                HostProfisSipTrunkUtils.NAME,
                "HostProfis SIP Trunk",
                true
        );
        {
            // No initialization block comes before this one, so the initialization options stay as
            // newSipProviderInstance created them.
            PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                        pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                // Uses the same host as the registrar IRI below, trunk.hostprofis.at.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            {
                SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // As in the other presets, the type is fixed to REGISTRATION and the page is
                // hidden.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                        pagesOptionsBuilder.getSipRegistration().newBuilder();
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:trunk.hostprofis.at");
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                        SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            {
                AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder =
                        pagesOptionsBuilder.getAssertedAddress().newBuilder();
                // The asserted address user info is adjusted from the authentication user name,
                // even though the description still asks for a number from the range. The HL komm
                // preset sets no such adjustment.
                assertedAddressPageOptionsBuilder.setUserInfoAutoAdjustment(
                        AssertedAddressUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                assertedAddressPageOptionsBuilder.setVisible(true);
                assertedAddressPageOptionsBuilder.setActivated(true);
                assertedAddressPageOptionsBuilder.setUserInfoDescription(
                        "A phone number from the phone number range");
                pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
            }
            {
                // On this page only the rewrite table is changed.
                IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder =
                        pagesOptionsBuilder.getIncomingManipulations().newBuilder();
                incomingManipulationsBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());
                pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }
        INSTANCE = presetBuilder.build();
    }

    /**
     * @return The single instance
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private SipProviderHostProfisSipTrunkPreset() {
        // Hidden constructor
    }

    /**
     * Builds the incoming rewrite table from three rules added in order. The first matches numbers
     * with prefix 00, the second numbers with prefix 0, and the third, with no prefix, everything
     * else. Order matters, because a number starting with 00 also starts with 0. Each rule is
     * built the same way: flags, address contexts, match, then a one-entry segment list, and
     * finally type SEGMENTS.
     */
    private static TelRewriteTable getIncomingManipulationsRewriteTable() {
        TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
        {
            // The capacity of 3 matches the three rules added below.
            TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(3);
            {
                TelRewriteBuilderHolder:
                {
                }
                // First rule: numbers written in the international 00 form.
                TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
                {
                    // All three rules carry this same pair of flags, CLEAR_DISPLAY_NAME and DONE.
                    telRewriteBuilder.setFlags(
                            TelRewriteFlag.CLEAR_DISPLAY_NAME,
                            TelRewriteFlag.DONE
                    );
                }
                {
                    // All three rules use the ANY address context.
                    telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                }
                {
                    TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
                    {
                        TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        {
                            telMatchPlainBuilder.setPrefix("00");
                        }
                        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(telMatchBuilder.build());
                }
                {
                    TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
                        {
                            // Segment capture 0 is set with two leading characters deleted and
                            // prefix +. For example, 0049301234 loses the 00 that the match
                            // required and becomes +49301234.
                            telRewriteSegmentBuilder.setCapture(0);
                            telRewriteSegmentBuilder.setCaptureDelLeading(2);
                            telRewriteSegmentBuilder.setPrefix("+");
                        }
                        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                    }
                    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
                }
                // Every rule uses type SEGMENTS together with the one-entry segment list built
                // just above.
                telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
                telRewriteListBuilder.add(telRewriteBuilder.build());
            }
            {
                // Second rule: numbers with a single leading 0. It has to stay after the first
                // rule, because 00 numbers would otherwise reach it.
                TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
                {
                    telRewriteBuilder.setFlags(
                            TelRewriteFlag.CLEAR_DISPLAY_NAME,
                            TelRewriteFlag.DONE
                    );
                }
                {
                    telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                }
                {
                    TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
                    {
                        TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        {
                            telMatchPlainBuilder.setPrefix("0");
                        }
                        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(telMatchBuilder.build());
                }
                {
                    TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
                        {
                            // One leading character is deleted and +43 is prefixed, the Austrian
                            // country code. For example, 0662123456 becomes +43662123456.
                            telRewriteSegmentBuilder.setCapture(0);
                            telRewriteSegmentBuilder.setCaptureDelLeading(1);
                            telRewriteSegmentBuilder.setPrefix("+43");
                        }
                        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                    }
                    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
                }
                telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
                telRewriteListBuilder.add(telRewriteBuilder.build());
            }
            {
                // Third rule: the fallback for numbers that neither of the first two rules takes.
                TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();
                {
                    telRewriteBuilder.setFlags(
                            TelRewriteFlag.CLEAR_DISPLAY_NAME,
                            TelRewriteFlag.DONE
                    );
                }
                {
                    telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
                }
                {
                    TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();
                    {
                        // Plain match without prefix: matches every remaining number
                        TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(telMatchBuilder.build());
                }
                {
                    TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();
                        {
                            // No leading characters are deleted here; only + is added. For
                            // example, 43662123456 becomes +43662123456.
                            telRewriteSegmentBuilder.setCapture(0);
                            telRewriteSegmentBuilder.setPrefix("+");
                        }
                        telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                    }
                    telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
                }
                telRewriteBuilder.setType(TelRewriteType.SEGMENTS);
                telRewriteListBuilder.add(telRewriteBuilder.build());
            }
            // The list is built after all three add calls, which fixes the order of the rules in
            // the table.
            telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());
        }
        return telRewriteTableBuilder.build();
    }

    /**
     * Uses the same host as the registrar IRI, sip:trunk.hostprofis.at.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:trunk.hostprofis.at", true)
                .build();
    }
}
