/*
 * Builds one fixed SIP-provider telephony preset during class initialization and returns it from
 * getInstance. The static block takes a builder for the preset's pages options and edits three
 * sub-options in turn: remote SIP domain, interconnection and registration. Each sub-option
 * follows the same steps: take a builder from its current value, change it, build it, then set the
 * result back on the parent. The remote domain IRI comes from getRemoteSipDomainSipDomain, and the
 * registrar IRI repeats the same literal, so the two must be changed together.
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderVoipRabbitVoipavatarPreset {

    /**
     * Assigned once by the static block, which Java runs once before getInstance can return, so
     * every caller receives this same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
                .newSipProviderInstance(TelephonyStackPresetName.newInstance("3515FA61-360E-44EB-9AC5-618BDB5E07CD"),
                        "VoIPRabbit",
                        false);
        {
            // Starts from the preset's current pages options. The edits below reach the preset
            // only when the built result is passed to setPages at the end of this block.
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
                    // Fixes the interconnection type to registration, and setVisible(false) marks
                    // that page as not visible.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder
                        .getSipRegistration().newBuilder();
                {
                    // The registrar IRI auto-adjustment mode is set to follow the remote SIP
                    // domain. The literal set on the next line equals the domain IRI, so both
                    // sources give the same value.
                    sipRegistrationPageOptionsBuilder
                            .setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.voipavatar.com");
                    // The AOR user part follows the client authentication user name, and its host
                    // follows the registrar IRI set above. The address of record is therefore
                    // assembled from the credentials and the registrar.
                    sipRegistrationPageOptionsBuilder
                            .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                    sipRegistrationPageOptionsBuilder
                            .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                }
                // The sub-builder must be built and stored here, before pagesOptionsBuilder.build
                // runs; otherwise its changes are dropped.
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the shared preset built by the static block; no new object is created per call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Supplies the remote SIP domain, with true passed as the second argument to setIri. The IRI
     * must stay equal to the registrar literal set in the static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip.voipavatar.com", true).build();
    }

    /**
     * Private constructor that blocks instantiation; the class exists only to hold the static
     * preset.
     */
    private SipProviderVoipRabbitVoipavatarPreset() {
        super();
    }

}
