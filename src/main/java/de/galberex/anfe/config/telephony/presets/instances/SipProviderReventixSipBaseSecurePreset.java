/*
 * Builds, once during class initialization, the telephony stack preset for a SIP provider that
 * registers at sipbase.de through the proxy reg.siptk.de. The static initializer takes the page
 * options the preset builder already holds. It derives a builder for each page, changes only the
 * listed settings, and writes each page back before building the preset. The result is stored in
 * INSTANCE, which getInstance returns to every caller. Three private helpers, called from the
 * initializer, supply the remote SIP domain, a one-host whitelist, and the incoming rewrite table
 * that turns 00 and 0 prefixed numbers into plus form.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.ReventixSipBaseSecureUtils;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteDisplayNameOperation;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegment;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderReventixSipBaseSecurePreset {
    /**
     * Assigned exactly once, at the end of the static block, so every call to getInstance returns
     * the same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The key comes from the shared utility constant while the human-readable label is a
        // literal here, so renaming one does not change the other.
        TelephonyStackPreset.Builder telephonyStackPresetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                ReventixSipBaseSecureUtils.NAME,
                "reventix SIPbase (secure)",
                true
        );

        // Starts from the pages already held by the preset builder, so any page or setting not
        // touched below keeps those values.
        PagesOptions.Builder pagesOptionsBuilder = telephonyStackPresetBuilder.getPages().newBuilder();

        {
            RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                    pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

            {
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            }

            // Each page block has to write its built options back into pagesOptionsBuilder,
            // because the page builder is local to the block and its changes are otherwise
            // dropped.
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        }

        {
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();

            // The interconnection type is fixed to registration and the page is hidden, so the
            // registration page configured next is the one that applies.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
            sipInterconnectionPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                    pagesOptionsBuilder.getSipRegistration().newBuilder();

            // Uses the same host as the remote SIP domain set above, and that host is what the AOR
            // host adjustment below refers to.
            sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sipbase.de");

            // Leaves the AOR user part to be taken from the client authentication user name rather
            // than set in the preset.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                    SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME
            );

            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                    SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI
            );

            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        {
            AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder =
                    pagesOptionsBuilder.getAssertedAddress().newBuilder();

            // The page is both shown and switched on, and its hint tells the user to enter a
            // number from their assigned range.
            assertedAddressPageOptionsBuilder.setVisible(true);

            assertedAddressPageOptionsBuilder.setActivated(true);

            assertedAddressPageOptionsBuilder.setUserInfoDescription("A phone number from the phone number range");

            pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
        }

        {
            ProxyPageOptions.Builder proxyPageOptionsBuilder =
                    pagesOptionsBuilder.getProxy().newBuilder();

            // The proxy host differs from the registrar and domain host sipbase.de.
            proxyPageOptionsBuilder.setIri("sip:reg.siptk.de");

            pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
        }

        {
            WhitelistPageOptions.Builder whitelistPageOptionsBuilder =
                    pagesOptionsBuilder.getWhitelist().newBuilder();

            // The whitelist holds the single host built by getWhitelistEntries.
            whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());

            pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
        }

        {
            IncomingManipulationsPageOptions.Builder incomingManipulationsBuilder =
                    pagesOptionsBuilder.getIncomingManipulations().newBuilder();

            incomingManipulationsBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());

            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsBuilder.build());
        }

        // Must run after all page blocks, since each of them only updates pagesOptionsBuilder.
        telephonyStackPresetBuilder.setPages(pagesOptionsBuilder.build());

        // Any failure while building here happens during class initialization, so the first access
        // to this class would fail.
        INSTANCE = telephonyStackPresetBuilder.build();
    }

    /**
     * Private and empty, so the class cannot be instantiated and serves only its static preset.
     */
    private SipProviderReventixSipBaseSecurePreset() {

    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds two rewrites that normalise incoming numbers to plus form. The "00" rule is added
     * before the "0" rule because every number starting with 00 also starts with 0. Following the
     * segment settings, 0049301234 loses two leading digits and gains "+", giving +49301234. The
     * number 0301234 loses one digit and gains "+49", giving the same +49301234.
     */
    private static TelRewriteTable getIncomingManipulationsRewriteTable() {
        TelRewriteTable.Builder telRewriteTableBuilder = TelRewriteTable.Builder.newInstance();

        // The argument matches the two rewrites added below.
        TelRewriteList.Builder telRewriteListBuilder = TelRewriteList.Builder.newInstance(2);

        {
            TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();

            // Both rewrites carry the DONE flag, the same for each rule.
            telRewriteBuilder.setFlags(TelRewriteFlag.DONE);

            // The display name is cleared for any matched number, in every address context.
            telRewriteBuilder.setDisplayNameOperation(TelRewriteDisplayNameOperation.CLEAR);

            telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);

            {
                TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();

                {
                    TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();

                    telMatchPlainBuilder.setPrefix("00");

                    telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                }

                telRewriteBuilder.setMatch(telMatchBuilder.build());
            }

            {
                TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);

                {
                    TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();

                    // Segment takes capture 0 and drops its first two characters, the "00" matched
                    // above, before prepending "+".
                    telRewriteSegmentBuilder.setCapture(0);
                    telRewriteSegmentBuilder.setCaptureDelLeading(2);
                    telRewriteSegmentBuilder.setPrefix("+");

                    telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                }

                telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
            }

            // The type must be SEGMENTS for the segment list set above to describe the output.
            telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

            telRewriteListBuilder.add(telRewriteBuilder.build());
        }

        {
            TelRewrite.Builder telRewriteBuilder = TelRewrite.Builder.newInstance();

            telRewriteBuilder.setFlags(TelRewriteFlag.DONE);

            telRewriteBuilder.setDisplayNameOperation(TelRewriteDisplayNameOperation.CLEAR);

            telRewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);

            {
                TelMatch.Builder telMatchBuilder = TelMatch.Builder.newInstance();

                {
                    TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();

                    // Single-zero prefix for national numbers; numbers starting with 00 also match
                    // this prefix, which is why this rule comes second.
                    telMatchPlainBuilder.setPrefix("0");

                    telMatchBuilder.setPlain(telMatchPlainBuilder.build());
                }

                telRewriteBuilder.setMatch(telMatchBuilder.build());
            }

            {
                TelRewriteSegmentList.Builder telRewriteSegmentListBuilder = TelRewriteSegmentList.Builder.newInstance(1);

                {
                    TelRewriteSegment.Builder telRewriteSegmentBuilder = TelRewriteSegment.Builder.newInstance();

                    telRewriteSegmentBuilder.setCapture(0);
                    // Drops only the single leading zero and prepends the +49 country code.
                    telRewriteSegmentBuilder.setCaptureDelLeading(1);
                    telRewriteSegmentBuilder.setPrefix("+49");

                    telRewriteSegmentListBuilder.add(telRewriteSegmentBuilder.build());
                }

                telRewriteBuilder.setSegments(telRewriteSegmentListBuilder.build());
            }

            telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

            telRewriteListBuilder.add(telRewriteBuilder.build());
        }

        // The table gets exactly these two rewrites, in the order they were added.
        telRewriteTableBuilder.setRewrites(telRewriteListBuilder.build());

        return telRewriteTableBuilder.build();
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // Same host as the registrar IRI, so the remote domain and the registration point to
        // sipbase.de.
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sipbase.de", true).build();
    }

    private static InFilterEntryList getWhitelistEntries() {
        // The argument matches the single entry added below.
        InFilterEntryList.Builder inFilterEntryListBuilder = InFilterEntryList.Builder.newInstance(1);

        // Both DNS query flags are set on the one whitelisted host name, covering address and SRV
        // lookups.
        inFilterEntryListBuilder.add(
                InFilterEntry.Builder.newInstance("direct1.sipbase.de")
                        .setFlags(InFilterEntryFlag.DNS_QUERY_ADDRESSES, InFilterEntryFlag.DNS_QUERY_SRV)
                        .build()
        );

        return inFilterEntryListBuilder.build();
    }
}
