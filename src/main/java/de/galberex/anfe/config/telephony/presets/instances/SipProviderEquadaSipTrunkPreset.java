/*
 * Builds one fixed telephony stack preset for a SIP provider trunk that uses registration, and
 * hands the same object out through getInstance. The static initializer first sets how the SIP
 * user agent maps addresses on incoming and outgoing calls, then adjusts four pages: remote SIP
 * domain, interconnection, registration and proxy. Each nested block opens a builder on the
 * current options of its parent, changes some fields, builds and stores them back. The parent is
 * built only after all its children are stored. The registration page derives its values from the
 * remote SIP domain the user enters, so that page's description guides the one value the rest
 * depends on.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderEquadaSipTrunkPreset
{


    ////////////////////////////////////////////////////////////////


    private static final TelephonyStackPreset INSTANCE;

    /**
     * Runs once at class initialization; if any builder call throws here, the class fails to
     * initialize and getInstance cannot be reached.
     */
    static
    {
        // The identifier string and the display label are separate arguments, so the label can
        // change without touching the identifier.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance( TelephonyStackPresetName.newInstance( "F0C2EBD6-353D-4F6C-AE44-3049D9B82703" ), "equada VOIP-Trunk", true );

        // initialization

        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

            // SIP user agent options

            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                // The incoming remote address draws on FROM, PAI and PPI, and the remote
                // destination on TARGET, TO and PCPI, each list in the order given.
                sipUserAgentOptionsBuilder.setMapAddressIncomingRemote( SipuaMapAddressIncomingSource.FROM, SipuaMapAddressIncomingSource.PAI, SipuaMapAddressIncomingSource.PPI );
                sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination( SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO, SipuaMapAddressIncomingSource.PCPI );

                // Both outgoing PAI and PPI are mapped from LOCAL only.
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPai( SipuaMapAddressOutgoingSource.LOCAL );
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi( SipuaMapAddressOutgoingSource.LOCAL );

                // Stored before initializationBuilder.build(), or none of the four mapping
                // settings reach the preset.
                initializationBuilder.setSipUserAgentOptions( sipUserAgentOptionsBuilder.build() );
            }

            presetBuilder.setInitialization( initializationBuilder.build() );
        }

        // pages

        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            // remote SIP domain

            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // The description is a German-language hint showing the pattern of the domain the
                // user must enter, with the identification number as the variable part.
                remoteSipDomainPageOptionsBuilder.setSipDomainDescription( "SIP-Domain/Realm - Muster: \"sip:[Identifikationsnummer].pbx-trunk.net\"" );

                pagesOptionsBuilder.setRemoteSipDomain( remoteSipDomainPageOptionsBuilder.build() );
            }

            // SIP interconnection

            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // Registration is the fixed interconnection type and the page is hidden, so the
                // user cannot switch this preset to another type.
                sipInterconnectionPageOptionsBuilder.setType( SipInterconnectionType.REGISTRATION );
                sipInterconnectionPageOptionsBuilder.setVisible( false );

                pagesOptionsBuilder.setSipInterconnection( sipInterconnectionPageOptionsBuilder.build() );
            }

            // SIP registration

            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

                // The registrar IRI follows the entered remote SIP domain and the AoR host follows
                // that registrar IRI, while the AoR user part follows the authentication user
                // name, so one domain and one user name fill this page.
                sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment( SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN );
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment( SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME );
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment( SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI );

                pagesOptionsBuilder.setSipRegistration( sipRegistrationPageOptionsBuilder.build() );
            }

            // proxy

            {
                final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // The proxy IRI is fixed to the provider's host and its options are switched off.
                proxyPageOptionsBuilder.setIri( "sip:trunking.pbx-network.de" );
                proxyPageOptionsBuilder.setOptionsActivated( false );

                pagesOptionsBuilder.setProxy( proxyPageOptionsBuilder.build() );
            }

            // Stored only after all four page sub-blocks, so every page change is part of the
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


    private SipProviderEquadaSipTrunkPreset() {}


}
