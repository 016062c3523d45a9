/*
 * Builds one telephony stack preset for a SIP provider when the class is initialized, and hands
 * that same object to every caller. The static initializer takes a pages builder from the preset
 * builder and updates each wizard page in turn. For each page it gets the current options, makes a
 * builder from them, changes some fields, builds the result and stores it back in the pages
 * builder. Only after every page is stored are the pages put into the preset and the preset built.
 * Every host and registrar value set here uses the same host name, sipconn-tls.telstra.com.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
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
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.pages.TelstraTrunkGroupPageOptions;
import de.galberex.anfe.node_wizard.algorithms.TelstraEpUtils;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * The class is final and its constructor is private, so the preset can only be reached through
 * getInstance.
 */
public final class SipProviderTelstraEpPreset {

    // Begin Preset Definition

    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelstraEpUtils.NAME,
                "Telstra EP (SIP Connect)",
                false);

        // The pages builder starts from the preset builder's current pages, so any page not
        // replaced below keeps those values.
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // Each page builder is made from that page's current options, so fields not set here keep
        // their existing values. Building the result and passing it back to the pages builder is
        // what makes the change stick, because the builder's changes are not stored anywhere else.
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                                                                                                  .newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(
                getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder = pagesOptionsBuilder.getLocalSipDomain()
                                                                                                .newBuilder();
        localSipDomainPageOptionsBuilder.setHost(
                SipsnHost.fromString("sipconn-tls.telstra.com"));
        pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageOptionsBuilder.build());

        // This first trunk group page is shown but hides its trunk-activated control. The second
        // trunk group page below shows that control, and that is the only setting that differs
        // between the two.
        TelstraTrunkGroupPageOptions.Builder telstra1thTrunkGroupPageOptionsBuilder = pagesOptionsBuilder.getTelstra1thTrunkGroup()
                                                                                                         .newBuilder();
        telstra1thTrunkGroupPageOptionsBuilder
                .setVisible(true);

        telstra1thTrunkGroupPageOptionsBuilder
                .setRegistrarIri(
                        SipsnIri.fromString(
                                "sip:sipconn-tls.telstra.com"));

        telstra1thTrunkGroupPageOptionsBuilder
                .setAorHost(
                        SipsnHost.fromString(
                                "sipconn-tls.telstra.com"));

        telstra1thTrunkGroupPageOptionsBuilder
                .setTrunkActivatedVisible(
                        false);
        pagesOptionsBuilder.setTelstra1thTrunkGroup(telstra1thTrunkGroupPageOptionsBuilder.build());

        TelstraTrunkGroupPageOptions.Builder telstra2ndTrunkGroupPageOptionsBuilder = pagesOptionsBuilder.getTelstra2ndTrunkGroup()
                                                                                                         .newBuilder();
        telstra2ndTrunkGroupPageOptionsBuilder
                .setVisible(true);

        telstra2ndTrunkGroupPageOptionsBuilder
                .setRegistrarIri(
                        SipsnIri.fromString(
                                "sip:sipconn-tls.telstra.com"));

        telstra2ndTrunkGroupPageOptionsBuilder
                .setAorHost(
                        SipsnHost.fromString(
                                "sipconn-tls.telstra.com"));

        telstra2ndTrunkGroupPageOptionsBuilder
                .setTrunkActivatedVisible(
                        true);
        pagesOptionsBuilder.setTelstra2ndTrunkGroup(telstra2ndTrunkGroupPageOptionsBuilder.build());

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                                                                                                        .newBuilder();
        // The interconnection type is fixed to registration and the page is hidden, so the user
        // cannot pick another type.
        sipInterconnectionPageOptionsBuilder
                .setType(
                        SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder
                .setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
        // An empty set means the proxy page is shown for no interconnection type.
        proxyPageOptionsBuilder.setVisibleForSipInterconnections(
                ImmutableSet.of());
        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration()
                                                                                                  .newBuilder();
        // The registration page is hidden, so the values set below apply without user input.
        sipRegistrationPageOptionsBuilder
                .setVisible(
                        false);
        // Unlike the trunk group pages, this registrar is passed as a plain string rather than as
        // a parsed SipsnIri.
        sipRegistrationPageOptionsBuilder
                .setRegistrarIri(
                        "sip:sipconn-tls.telstra.com");
        // The AOR user part follows the client authentication user name. The AOR host follows the
        // registrar IRI set above, which gives the host sipconn-tls.telstra.com.
        sipRegistrationPageOptionsBuilder
                .setAorUserInfoAutoAdjustment(
                        SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder
                .setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication()
                                                                                                            .newBuilder();
        // As with the proxy page, the empty set hides client authentication for every
        // interconnection type.
        clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(
                ImmutableSet.of());
        pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());

        // This call must come after all the page setters, since the pages are built from whatever
        // the pages builder holds at this point.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // The final field is assigned only once, here. If any fromString or build call above
        // throws, class initialization fails and getInstance cannot be used.
        INSTANCE = presetBuilder.build();
    }

    // End Preset Definition

    public static TelephonyStackPreset getInstance() {
        // Each call returns the same preset object that was built in the static initializer.
        return INSTANCE;
    }

    // BEGIN options

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // Only the static initializer calls this, and it builds a fresh SipDomainOptions on each
        // call.
        return SipDomainOptions.Builder.newInstance()
                                       .setIri("sip:sipconn-tls.telstra.com", true)
                                       .build();
    }

    // END options

    private SipProviderTelstraEpPreset() {
        // private constructor to avoid instantiation
    }

}
