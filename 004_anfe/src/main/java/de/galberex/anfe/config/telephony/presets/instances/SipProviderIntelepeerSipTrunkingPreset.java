/*
 * Builds one TelephonyStackPreset for a SIP trunk provider during class initialization, and
 * getInstance returns that same object each time. Unlike the inexio and Interoute presets, it
 * leaves initialization untouched and edits only pages. It sets the remote SIP domain through a
 * private helper, fixes a hidden TRUNK interconnection page and sets the SIP registration AOR
 * auto-adjustments. Each page block copies the current page options into a builder, edits them and
 * writes them back before the pages are stored on the preset builder.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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
import de.galberex.pb.PbIdentifier;

public final class SipProviderIntelepeerSipTrunkingPreset {

    /**
     * Created once when the class is initialized and shared by every getInstance caller.
     */
    private final static TelephonyStackPreset INSTANCE = createInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The name and PbIdentifier use the same hex digits, with and without hyphens; no
     * initialization options are changed for this preset.
     */
    private static TelephonyStackPreset createInstance() {

        // Mode
        TelephonyStackPreset.Builder telephonyStackPresetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("9FD1C472-55C2-46E5-8922-FEF30B883ACA"),
                PbIdentifier.newInstance("9FD1C47255C246E58922FEF30B883ACA"),
                "IntelePeer SIP Trunking",
                false);


        // Pages
        {
            PagesOptions.Builder pagesBuilder = telephonyStackPresetBuilder.getPages().newBuilder();

            // Remote SIP Domain
            {
                RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
                // The remote SIP domain is built by the helper below and replaces the page's
                // current domain.
                remoteSipDomainBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                pagesBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
            }

            // SIP Interconnection
            {
                SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
                // Sets the type to TRUNK and hides the page, the same as the inexio and Interoute
                // presets.
                sipInterconnectionBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionBuilder.setVisible(false);
                pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
            }

            // SIP Registration
            {
                SipRegistrationPageOptions.Builder sipRegistrationBuilder = pagesBuilder.getSipRegistration().newBuilder();
                // The AOR user info comes from the client authentication user name, and the host
                // from the registrar IRI.
                sipRegistrationBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesBuilder.setSipRegistration(sipRegistrationBuilder.build());
            }

            telephonyStackPresetBuilder.setPages(pagesBuilder.build());
        }

        // The pages were stored on the builder just above, so the built preset includes all three
        // page edits.
        return telephonyStackPresetBuilder.build();
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        SipDomainOptions.Builder sipDomainBuilder = SipDomainOptions.Builder.newInstance();
        // The IRI is a literal IP address rather than a host name; a new endpoint for this
        // provider means changing only this string.
        sipDomainBuilder.setIri("sip:68.68.116.63", true);
        return sipDomainBuilder.build();
    }

    /**
     * The private constructor prevents instances; only the static getInstance is meant to be used.
     */
    private SipProviderIntelepeerSipTrunkingPreset() {
    }

}
