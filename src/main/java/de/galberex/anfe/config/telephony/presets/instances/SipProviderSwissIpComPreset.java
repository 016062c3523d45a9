/*
 * Builds, once when the class loads, a fixed preset for a SIP provider that connects by
 * registration; here the registrar and the remote SIP domain share one host. The static
 * initializer derives a pages builder from the preset builder. It edits the remote domain,
 * interconnection and registration pages, writes them back and builds INSTANCE, which getInstance
 * returns. The proxy page is not touched, so it keeps whatever value the preset builder supplies.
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

public final class SipProviderSwissIpComPreset {
    /**
     * Set once, at the end of the static initializer, and shared by every caller of getInstance.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // presetBuilder
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                // presetBuilder.name
                TelephonyStackPresetName.newInstance("2580073D-EB45-4E29-B373-0143373EC964"),

                // presetBuilder.title
                "SwissIPcom",

                // presetBuilder.hidden
                false
        );

        // pagesOptionsBuilder
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // remoteSipDomainPageOptionsBuilder
            {
                // The builder starts from the remote domain page the pages builder already holds;
                // the result only takes effect once it is passed back through setRemoteSipDomain.
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // remoteSipDomainPageOptionsBuilder.sipDomain
                {
                    // Uses the helper at the bottom, whose IRI is the same host as the registrar
                    // below.
                    remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                }

                // pagesOptionsBuilder.remoteSipDomain
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            // sipInterconnectionPageOptionsBuilder
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // sipInterconnectionPageOptionsBuilder.type
                {
                    // REGISTRATION is chosen to match the registration page set next.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                }

                // sipInterconnectionPageOptionsBuilder.visible
                {
                    // The interconnection page is marked not visible.
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }

                // pagesOptionsBuilder.sipInterconnection
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // sipRegistrationPageOptionsBuilder
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

                // sipRegistrationPageOptionsBuilder.registrarIri
                {
                    // Keep this value in step with the domain helper: both name the same host.
                    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.myvoipaccount.net");
                }

                // sipRegistrationPageOptionsBuilder.aorUserInfoAutoAdjustment
                {
                    // The AOR user part is taken from the client authentication user name, so the
                    // preset carries no user value of its own.
                    sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                            SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME
                    );
                }

                // sipRegistrationPageOptionsBuilder.aorHostAutoAdjustment
                {
                    // The AOR host follows the registrar IRI set above.
                    sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                            SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI
                    );
                }

                // pagesOptionsBuilder.sipRegistration
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            // presetBuilder.pages
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // INSTANCE
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the single shared instance; no copy is made.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the remote domain options from one IRI and runs only once, from the static
     * initializer.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sip.myvoipaccount.net", true)
                .build();
    }

    /**
     * Private and empty, so the class can't be instantiated.
     */
    private SipProviderSwissIpComPreset() {
    }
}
