/*
 * Builds one fixed telephony stack preset for a SIP provider reached by registration, and hands
 * the same object out through getInstance. The static initializer sets network controller, SIP
 * transport and SIP user agent options under initialization, then adjusts five pages: local SIP
 * domain, remote SIP domain, interconnection, registration and whitelist. Two private helpers
 * supply the values too large to write inline, the remote SIP domain options and the whitelist
 * entry list, and are called while the pages are built. Each nested block opens a builder on its
 * parent's current options, changes some fields, builds and stores them back, so each child is
 * stored before its parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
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
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderFlatPlanetPhonePreset
{


    ////////////////////////////////////////////////////////////////


    private static final TelephonyStackPreset INSTANCE;

    /**
     * Runs once at class initialization, calling both helpers below; an exception from any of them
     * fails class initialization.
     */
    static
    {
        // The identifier string and the display label are separate arguments, so the label can
        // change without touching the identifier.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance( TelephonyStackPresetName.newInstance( "2E63638D-A998-474C-ABD3-DF87DE681C85" ), "Flat Planet Phone", true );

        // initialization options

        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

            // network controller options

            {
                final NetworkControllerOptions.Builder networkControllerOptionsBuilder = initializationBuilder.getNetworkControllerOptions().newBuilder();

                initializationBuilder.setNetworkControllerOptions( networkControllerOptionsBuilder.build() );
            }

            // SIP options

            {
                // SIP options nest one level deeper than the other blocks: transport options sit
                // inside SIP options, so the transport block must be stored into sipOptionsBuilder
                // before that builder is built and stored into the initialization.
                final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();

                // SIP transport layer options

                {
                    final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();

                    // Sets the single transport flag DISABLE_TLS for this preset.
                    sipTransportOptionsBuilder.setFlags( SiptpFlag.DISABLE_TLS );

                    sipOptionsBuilder.setTransportOptions( sipTransportOptionsBuilder.build() );
                }

                initializationBuilder.setSipOptions( sipOptionsBuilder.build() );
            }

            // SIP user agent options

            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                // The incoming remote destination draws on TARGET, TO and DIVERSION_FIRST, in the
                // order given.
                sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination( SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO, SipuaMapAddressIncomingSource.DIVERSION_FIRST );

                // Outgoing From mapping takes SIPST first and LOCAL second.
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom( SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL );

                initializationBuilder.setSipUserAgentOptions( sipUserAgentOptionsBuilder.build() );
            }

            presetBuilder.setInitialization( initializationBuilder.build() );
        }

        // pages

        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            // local SIP domain

            {
                final LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();

                // The local SIP domain host is applied and shown only for registration
                // interconnections, which matches the type fixed on the interconnection page
                // below.
                localSipDomainPageOptionsBuilder.setApplyForSipInterconnections( SipInterconnectionType.REGISTRATION );
                localSipDomainPageOptionsBuilder.setHost( "sip1.flatplanetphone.net" );
                localSipDomainPageOptionsBuilder.setVisibleForSipInterconnections( SipInterconnectionType.REGISTRATION );

                pagesOptionsBuilder.setLocalSipDomain( localSipDomainPageOptionsBuilder.build() );
            }

            // remote SIP domain

            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // The remote SIP domain comes from the helper rather than being set inline; its
                // IRI names the same host as the local domain and the registrar.
                remoteSipDomainPageOptionsBuilder.setSipDomain( getRemoteSipDomainSipDomain() );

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

                // Unlike presets that derive the registrar from the remote SIP domain, the
                // registrar IRI here is set directly. The AoR host is then derived from this fixed
                // registrar IRI, and the AoR user part from the authentication user name.
                sipRegistrationPageOptionsBuilder.setRegistrarIri( "sip:sip1.flatplanetphone.net" );
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment( SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME );
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment( SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI );

                pagesOptionsBuilder.setSipRegistration( sipRegistrationPageOptionsBuilder.build() );
            }

            // whitelist

            {
                final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();

                // The whitelist is filled with the two entries built by getWhitelistEntries.
                whitelistPageOptionsBuilder.setEntries( getWhitelistEntries() );

                pagesOptionsBuilder.setWhitelist( whitelistPageOptionsBuilder.build() );
            }

            // Stored only after all five page sub-blocks, so each page change is part of the built
            // preset.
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
        return SipDomainOptions.Builder.newInstance().setIri( "sip:sip1.flatplanetphone.net", true ).build();
    }

    /**
     * Builds the whitelist from two fixed network entries; the 2 passed to the list builder
     * matches the number of entries added.
     */
    private static InFilterEntryList getWhitelistEntries()
    {
        final InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance( 2 );

        // Both entries carry the ADDRESS and DNS_QUERY_ADDRESSES flags. If the matching bits are
        // the leading bits of an IPv4 address that must agree, then 25 leaves 7 free bits,
        // covering 128 addresses, and 24 in the next entry leaves 8 free bits, covering 256.
        entriesBuilder.add( InFilterEntry.Builder.newInstance( "204.145.219.0" ).setFlags( InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES ).setAddressMatchingBits( 25 ).build() );
        entriesBuilder.add( InFilterEntry.Builder.newInstance( "192.159.31.0" ).setFlags( InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES ).setAddressMatchingBits( 24 ).build() );

        // The built list is what the whitelist page stores; adding an entry here without changing
        // the 2 above still goes through the same builder.
        return entriesBuilder.build();
    }


    ////////////////////////////////////////////////////////////////


    private SipProviderFlatPlanetPhonePreset() {}


}
