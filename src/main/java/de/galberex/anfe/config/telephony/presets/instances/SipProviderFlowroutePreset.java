/*
 * Builds one fixed telephony stack preset for a SIP provider used as a trunk, and hands the same
 * object out through getInstance. The static initializer sets the minimum session expiry for the
 * SIP user agent, then adjusts three pages: remote SIP domain, interconnection and registration. A
 * private helper supplies the remote SIP domain options. Each nested block opens a builder on its
 * parent's current options, changes some fields, builds and stores them back, so each child is
 * stored before its parent is built.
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

public final class SipProviderFlowroutePreset
{


    ////////////////////////////////////////////////////////////////


    private static final TelephonyStackPreset INSTANCE;

    /**
     * Runs once at class initialization; an exception here, including one from the helper, fails
     * class initialization.
     */
    static
    {
        // Unlike the registration-based presets alongside it, this one passes false as the third
        // argument; the identifier string and display label are set separately.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance( TelephonyStackPresetName.newInstance( "2B18E123-BDAF-45CA-AEE3-7BE1F3083700" ), "Flowroute SIP Trunking", false );

        // initialization options

        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

            // SIP user agent options

            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                // RFC 4028 counts the minimum session expiry in seconds, so 1800 requests at least
                // 30 minutes between session refreshes.
                sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires( 1800 );

                // Must be stored before initializationBuilder.build(), or the expiry setting never
                // reaches the preset.
                initializationBuilder.setSipUserAgentOptions( sipUserAgentOptionsBuilder.build() );
            }

            presetBuilder.setInitialization( initializationBuilder.build() );
        }

        // pages

        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            // remote SIP domain options

            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // The remote SIP domain comes from the helper below and holds the provider's fixed
                // IRI.
                remoteSipDomainPageOptionsBuilder.setSipDomain( getRemoteSipDomainSipDomain() );

                pagesOptionsBuilder.setRemoteSipDomain( remoteSipDomainPageOptionsBuilder.build() );
            }

            // SIP interconnection page options

            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // Trunk is the fixed interconnection type and the page is hidden, so the user is
                // not offered registration for this preset.
                sipInterconnectionPageOptionsBuilder.setType( SipInterconnectionType.TRUNK );
                sipInterconnectionPageOptionsBuilder.setVisible( false );

                pagesOptionsBuilder.setSipInterconnection( sipInterconnectionPageOptionsBuilder.build() );
            }

            // SIP registration page options

            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

                // The AoR user part follows the authentication user name and the AoR host follows
                // the registrar IRI. No registrar IRI source is set in this preset, so the host
                // follows whatever registrar IRI the page holds.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment( SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME );
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment( SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI );

                pagesOptionsBuilder.setSipRegistration( sipRegistrationPageOptionsBuilder.build() );
            }

            // Stored only after all three page sub-blocks, so each page change is part of the
            // built preset.
            presetBuilder.setPages( pagesOptionsBuilder.build() );
        }

        // preset

        INSTANCE = presetBuilder.build();
    }


    ////////////////////////////////////////////////////////////////


    public static TelephonyStackPreset getInstance()
    {
        // Returns the single shared preset from the static initializer on every call.
        return INSTANCE;
    }


    ////////////////////////////////////////////////////////////////


    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        // Builds fresh remote SIP domain options holding only the provider's IRI; the boolean
        // argument is passed as it stands.
        return SipDomainOptions.Builder.newInstance().setIri( "sip:sip.flowroute.com", true ).build();
    }


    ////////////////////////////////////////////////////////////////


    private SipProviderFlowroutePreset() {}


}
