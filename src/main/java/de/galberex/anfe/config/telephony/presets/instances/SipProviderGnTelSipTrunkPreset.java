/*
 * Builds the SIP-provider telephony stack preset for the gnTel SIP trunk once and returns that
 * same object from getInstance. createInstance starts from the provider builder and edits five
 * page option groups. For each group it takes the current value's builder, changes it, and writes
 * the result back into one shared pages builder. It then stores the pages and builds the preset.
 * Two helpers supply the nested values, the remote SIP domain and the incoming rewrite table, so
 * the page blocks stay short.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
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
import de.galberex.anfe.node_wizard.algorithms.GnTelSipTrunkUtils;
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

public final class SipProviderGnTelSipTrunkPreset {

    /**
     * Built during class initialization, so createInstance runs once and every getInstance call
     * returns this object.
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

        // The name comes from GnTelSipTrunkUtils.NAME, so this preset and code using that constant
        // refer to the same identifier; the label and the true flag go to the provider factory as
        // given.
        final TelephonyStackPreset.Builder builder =
            TelephonyStackPreset.Builder.newSipProviderInstance(
                GnTelSipTrunkUtils.NAME,
                "gnTel SIP-Trunk",
                true);

        // Every page edit below goes into this one builder and reaches the preset only when
        // setPages stores its built result near the end.
        final PagesOptions.Builder pagesBuilder =
            builder.getPages().newBuilder();
        {

            final RemoteSipDomainPageOptions.Builder remoteSipDomainPageBuilder =
                pagesBuilder.getRemoteSipDomain().newBuilder();

            // The domain from getRemoteSipDomainSipDomain uses the same host as the registrar IRI
            // set on the registration page.
            remoteSipDomainPageBuilder.setSipDomain(getRemoteSipDomainSipDomain());

            pagesBuilder.setRemoteSipDomain(remoteSipDomainPageBuilder.build());
        }

        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageBuilder =
                pagesBuilder.getSipInterconnection().newBuilder();

            // The interconnection type is fixed to registration, and the page is hidden, so the
            // type cannot be changed there.
            sipInterconnectionPageBuilder.setType(SipInterconnectionType.REGISTRATION);
            sipInterconnectionPageBuilder.setVisible(false);

            pagesBuilder.setSipInterconnection(sipInterconnectionPageBuilder.build());
        }

        {
            final SipRegistrationPageOptions.Builder registrationPageBuilder =
                pagesBuilder.getSipRegistration().newBuilder();

            // The registrar IRI follows the remote SIP domain; the literal set next is its
            // starting value and matches the IRI in getRemoteSipDomainSipDomain.
            registrationPageBuilder.setRegistrarIriAutoAdjustment(
                SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);

            registrationPageBuilder.setRegistrarIri("sip:voip.gntel.de");

            // The AOR is derived in two parts: its user part from the authentication user name,
            // and (next call) its host from the registrar IRI, so user name u with
            // sip:voip.gntel.de yields user u on host voip.gntel.de.
            registrationPageBuilder.setAorUserInfoAutoAdjustment(
                SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);

            registrationPageBuilder.setAorHostAutoAdjustment(
                SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            pagesBuilder.setSipRegistration(registrationPageBuilder.build());
        }

        {
            final AssertedAddressPageOptions.Builder assertedAddressPageBuilder =
                pagesBuilder.getAssertedAddress().newBuilder();

            // The asserted address page is both shown and switched on; its hint asks for a number
            // out of the customer's number range.
            assertedAddressPageBuilder.setVisible(true);
            assertedAddressPageBuilder.setActivated(true);
            assertedAddressPageBuilder.setUserInfoDescription(
                "A phone number from the phone number range");

            pagesBuilder.setAssertedAddress(assertedAddressPageBuilder.build());
        }

        {
            final IncomingManipulationsPageOptions.Builder incomingManipulationsPageBuilder =
                pagesBuilder.getIncomingManipulations().newBuilder();

            incomingManipulationsPageBuilder.setRewriteTable(getIncomingManipulationsRewriteTable());

            pagesBuilder.setIncomingManipulations(incomingManipulationsPageBuilder.build());
        }

        // Without this the page edits stay in pagesBuilder and the built preset keeps its starting
        // pages.
        builder.setPages(pagesBuilder.build());

        return builder.build();
    }

    /**
     * Returns a table with one segment rewrite for destination addresses: a number whose plain
     * form starts with 49 is rebuilt from capture 0 with + placed before it, e.g. 4930123 matches
     * the 49 prefix and its capture 0 is emitted after +.
     */
    private static TelRewriteTable getIncomingManipulationsRewriteTable() {

        final TelRewriteTable.Builder telRewriteTableBuilder =
            TelRewriteTable.Builder.newInstance();
        {

            // Sized for the single rewrite added below.
            final TelRewriteList.Builder rewritesBuilder =
                TelRewriteList.Builder.newInstance(
                    1);
            {
                final TelRewrite.Builder telRewriteBuilder =
                    TelRewrite.Builder.newInstance();

                telRewriteBuilder.setFlags(
                    TelRewriteFlag.DONE);

                // Only the destination context is listed, so this entry does not apply to other
                // address contexts.
                telRewriteBuilder.setAddressContexts(
                    TelRewriteAddressContexts.DESTINATION);

                {
                    final TelMatch.Builder matchBuilder =
                        TelMatch.Builder.newInstance();
                    {
                        final TelMatchPlain.Builder plainBuilder =
                            TelMatchPlain.Builder.newInstance();

                        plainBuilder.setPrefix("49");

                        matchBuilder.setPlain(plainBuilder.build());
                    }
                    telRewriteBuilder.setMatch(matchBuilder.build());
                }

                {
                    final TelRewriteSegmentList.Builder segmentsBuilder =
                        TelRewriteSegmentList.Builder.newInstance(1);
                    {
                        final TelRewriteSegment.Builder segmentBuilder =
                            TelRewriteSegment.Builder.newInstance();

                        // The only segment emits capture 0 with + as its prefix.
                        segmentBuilder.setCapture(0);

                        segmentBuilder.setPrefix("+");

                        segmentsBuilder.add(segmentBuilder.build());
                    }
                    telRewriteBuilder.setSegments(segmentsBuilder.build());
                }

                // SEGMENTS selects the segment list built above as the form of this rewrite.
                telRewriteBuilder.setType(TelRewriteType.SEGMENTS);

                rewritesBuilder.add(telRewriteBuilder.build());
            }
            telRewriteTableBuilder.setRewrites(rewritesBuilder.build());
        }
        return telRewriteTableBuilder.build();
    }

    /**
     * Returns the remote SIP domain options holding sip:voip.gntel.de, passed with true as the
     * second setIri argument.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        final SipDomainOptions.Builder sipDomainOptionsBuilder =
            SipDomainOptions.Builder.newInstance();

        sipDomainOptionsBuilder.setIri(
            "sip:voip.gntel.de",
            true);

        return sipDomainOptionsBuilder.build();
    }

    /**
     * Private and empty: the class is used only through its static instance.
     */
    private SipProviderGnTelSipTrunkPreset() {
    }
}
