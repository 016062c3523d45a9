/*
 * Builds one fixed telephony stack preset for a SIP provider trunk and hands the same object out
 * through getInstance. The static initializer opens a preset builder and fills two areas in turn:
 * initialization, which sets the SIP user agent's outgoing address mapping, and pages, which set
 * interconnection, proxy and registration. Only after both are stored does it build the preset.
 * Each nested block reads the current options from its parent builder, opens a builder on them,
 * changes a few fields, builds them and stores them back, so a child must be stored before its
 * parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderEcotelSipTrunk2_0Preset
{


    ////////////////////////////////////////////////////////////////


    private static final TelephonyStackPreset INSTANCE;

    /**
     * Runs once, when the class is first initialized, so every getInstance call sees the finished
     * preset; an exception here fails class initialization and the class cannot be used
     * afterwards.
     */
    static
    {
        // The identifier string and the display label are separate arguments, so the label can
        // change without touching the identifier.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance( TelephonyStackPresetName.newInstance( "536E7E76-54AD-4BB4-A7AD-67D1D5F8F0E7" ), "ecotel sipTrunk 2.0", true );

        // initialization

        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

            // SIP user agent options

            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                // Outgoing From mapping takes its sources in the order given, SIPST first and
                // LOCAL second.
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom( SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL );

                // Must be stored before initializationBuilder.build() below, or the mapping change
                // never reaches the preset.
                initializationBuilder.setSipUserAgentOptions( sipUserAgentOptionsBuilder.build() );
            }

            presetBuilder.setInitialization( initializationBuilder.build() );
        }

        // pages

        {
            // Reopens the preset's current pages so the sub-blocks below only change the fields
            // they set.
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            // SIP interconnection

            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // The interconnection is fixed to registration and the page is hidden, so the user
                // is not offered another type for this preset.
                sipInterconnectionPageOptionsBuilder.setType( SipInterconnectionType.REGISTRATION );
                sipInterconnectionPageOptionsBuilder.setVisible( false );

                pagesOptionsBuilder.setSipInterconnection( sipInterconnectionPageOptionsBuilder.build() );
            }

            // proxy

            {
                final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // Options are switched off for the proxy, and its IRI is fixed to the provider's
                // trunk host rather than left for the user to enter.
                proxyPageOptionsBuilder.setOptionsActivated( false );
                proxyPageOptionsBuilder.setIri( "sip:trunk.sip-ecotel.de" );

                pagesOptionsBuilder.setProxy( proxyPageOptionsBuilder.build() );
            }

            // SIP registration

            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

                // These three settings chain together: the registrar IRI follows the remote SIP
                // domain, the AoR host follows that registrar IRI, and the AoR user part follows
                // the authentication user name, so one domain and one user name fill the
                // registration page.
                sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment( SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN );
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment( SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME );
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment( SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI );

                pagesOptionsBuilder.setSipRegistration( sipRegistrationPageOptionsBuilder.build() );
            }

            // Stored only after all three page sub-blocks, so each of their changes is part of the
            // built pages.
            presetBuilder.setPages( pagesOptionsBuilder.build() );
        }

        // preset

        INSTANCE = presetBuilder.build();

    }


    ////////////////////////////////////////////////////////////////


    public static TelephonyStackPreset getInstance()
    {
        // Returns the single shared preset built in the static initializer; no new object is made
        // per call.
        return INSTANCE;
    }


    ////////////////////////////////////////////////////////////////


    private SipProviderEcotelSipTrunk2_0Preset() {}


}
