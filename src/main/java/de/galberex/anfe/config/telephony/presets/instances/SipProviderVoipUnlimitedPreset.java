/*
 * Builds one fixed SIP-provider telephony preset during class initialization and returns it from
 * getInstance. Two option trees are edited in order. First come the initialization options, whose
 * SIP user agent options receive a predefined SipuaDefaults profile. Then come the pages options
 * for remote domain, interconnection and registration. At each level a builder is taken from the
 * current value, changed and built, and the inner result is set on the outer builder before the
 * outer build. No registrar auto-adjustment mode is set, so that field keeps whatever value the
 * registration options already held.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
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
import de.galberex.xzwo.sipua.SipuaDefaults;

public final class SipProviderVoipUnlimitedPreset {

    /**
     * Set exactly once in the static block; the JVM runs that block once per class load, so all
     * callers share the same preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
                .newSipProviderInstance(TelephonyStackPresetName.newInstance("43B4FD33-DCDE-4EB4-B7B8-05BF1969D51A"),
                        "VoIP Unlimited",
                        true);
        {
            // The initialization options are built and stored with setInitialization before the
            // pages block starts. Skipping that setter would silently discard the user agent
            // change.
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization()
                    .newBuilder();
            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder
                        .getSipUserAgentOptions().newBuilder();
                {
                    // Applies a whole named defaults profile from the SIP user agent library
                    // rather than individual settings; it is the only change made to these
                    // options.
                    sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.MICROSOFT_LYNC);
                }
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }
            presetBuilder.setInitialization(initializationBuilder.build());
        }
        {
            // Copies the current pages options so the three page edits below can be collected and
            // applied with a single setPages call.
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
                    // Registration is chosen as the interconnection type, and the page is marked
                    // not visible.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder
                        .getSipRegistration().newBuilder();
                {
                    // Only the registrar literal is given, and it matches the remote domain IRI
                    // from getRemoteSipDomainSipDomain. Editing one without the other makes the
                    // domain and the registrar disagree.
                    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.voip-unlimited.net");
                    // The AOR user info comes from the authentication user name, and its host from
                    // the registrar IRI just set.
                    sipRegistrationPageOptionsBuilder
                            .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                    sipRegistrationPageOptionsBuilder
                            .setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                }
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }
        // Runs only after both setInitialization and setPages, so the preset holds both edited
        // trees.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the remote domain options with true as the second setIri argument; the IRI string
     * duplicates the registrar literal.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip.voip-unlimited.net", true).build();
    }

    /**
     * Private constructor that prevents instances; only the static accessor is meant to be used.
     */
    private SipProviderVoipUnlimitedPreset() {
        super();
    }

}
