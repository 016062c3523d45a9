/*
 * Creates a single SIP-provider telephony preset when the class initializes, and getInstance
 * returns it. Only the pages options are changed. The remote domain, interconnection and
 * registration sub-options are each copied from their current value, edited, built and set back
 * before the pages options themselves are built and stored on the preset. The remote domain and
 * the registrar use the same IRI literal. No registrar auto-adjustment mode is set, so that field
 * keeps its prior value.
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

public final class SipProviderVoipVoicePreset {

    /**
     * Written once by the static block; Java class initialization guarantees that happens before
     * any getInstance call returns.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
                .newSipProviderInstance(TelephonyStackPresetName.newInstance("537F012A-B760-4999-A72E-3426A312B44F"),
                        "VoipVoice",
                        false);
        {
            // Edits work on a builder copy; they only reach the preset through setPages on the
            // last step of this block.
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder
                        .getRemoteSipDomain().newBuilder();
                {
                    remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                }
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder
                        .getSipInterconnection().newBuilder();
                {
                    // Registration is set as the interconnection type, with the page marked not
                    // visible.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder
                        .getSipRegistration().newBuilder();
                {
                    // The registrar literal must match the IRI in getRemoteSipDomainSipDomain. No
                    // auto-adjustment mode is chosen, so the literal and any prior mode both
                    // remain.
                    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:link.voipvoice.it");
                    // The AOR user part is taken from the authentication user name, and the host
                    // from the registrar IRI above.
                    sipRegistrationPageOptionsBuilder
                            .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                    sipRegistrationPageOptionsBuilder
                            .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                }
                // Stored before pagesOptionsBuilder.build runs on the next step; building the
                // pages first would leave out the registration changes.
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the remote domain options, with true as the second setIri argument. Keep this IRI in
     * step with the registrar literal.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:link.voipvoice.it", true).build();
    }

    /**
     * Private constructor that prevents instantiation of this holder class.
     */
    private SipProviderVoipVoicePreset() {
        super();
    }

}
