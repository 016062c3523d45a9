/*
 * Builds, once when the class loads, a hidden SIP provider preset that connects by registration
 * and reaches the provider through a fixed proxy. The static initializer first derives an
 * initialization builder. It sets how outgoing SIP addresses are mapped in the SIP user agent and
 * in telephony via SIP, then writes that back. Next it edits four pages: remote SIP domain,
 * interconnection, registration and proxy. Finally it builds INSTANCE, which getInstance returns.
 * Each option is rebuilt from its current value and set back, so untouched fields carry over.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

public final class SipProviderSwisscomSmartBusinessConnectPreset {
    /**
     * Set once, at the end of the static initializer, and shared by every caller.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // presetBuilder
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                // presetBuilder.name
                TelephonyStackPresetName.newInstance("D83B387F-01C6-4AD3-8BD2-C8EDC6C9C359"),

                // presetBuilder.title
                "Swisscom Smart Business Connect",

                // presetBuilder.hidden
                true
        );

        // initializationBuilder
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            // sipUserAgentOptionsBuilder
            {
                // The user agent builder starts from the current user agent options; the result is
                // stored by setSipUserAgentOptions at the end of this block.
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                // sipUserAgentOptionsBuilder.mapAddressOutgoingFrom
                {
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                            SipuaMapAddressOutgoingSource.SIPST, // iri->iri
                            SipuaMapAddressOutgoingSource.LOCAL  // tel->sip
                    );
                }

                // sipUserAgentOptionsBuilder.mapAddressOutgoingPai
                {
                    // The one-argument form is used here, giving a single source, ROUTE, for
                    // P-Asserted-Identity.
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
                            // sipUserAgentOptionsBuilder.mapAddressOutgoingPai.mapAddressSource
                            SipuaMapAddressOutgoingSource.ROUTE
                    );
                }

                // sipUserAgentOptionsBuilder.mapAddressOutgoingTo
                {
                    // The To mapping is given only the SIP source, REMOTE.
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(
                            // sipUserAgentOptionsBuilder.mapAddressOutgoingTo.mapAddressSourceSip
                            SipuaMapAddressOutgoingSource.REMOTE
                    );
                }

                // sipUserAgentOptionsBuilder.rfc4028MinSessionExpires
                {
                    // The minimum session interval for RFC 4028 session timers is in seconds, so
                    // 1800 is 30 minutes.
                    sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(1800);
                }

                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            // telephonyViaSipOptionsBuilder
            {
                // Telephony via SIP options are edited separately from the user agent options and
                // written back on their own.
                final TelephonyViaSipOptions.Builder telephonyViaSipOptionsBuilder = initializationBuilder.getTelephonyViaSipOptions().newBuilder();

                // mapAddressBuilder
                {
                    // Only the address part of the map is changed; the map is rebuilt from its
                    // current value with only its address replaced, so other map settings carry
                    // over.
                    final TelephonyViaSipMapAddress.Builder mapAddressBuilder = telephonyViaSipOptionsBuilder.getMap().getAddress().newBuilder();

                    // mapAddressBuilder.flags
                    {
                        // PbFlagSet.of builds the whole set, so these flags are given as a
                        // complete list rather than added to the current ones; any flag that
                        // should stay on must be listed here.
                        mapAddressBuilder.setFlags(PbFlagSet.of(
                                TelsipMapAddressFlag.SIP_USER,

                                TelsipMapAddressFlag.SIP_USER_ROUTE_IRI,

                                TelsipMapAddressFlag.TEL_GLOBAL_NUMBER,
                                TelsipMapAddressFlag.TEL_LOCAL_NUMBER,
                                TelsipMapAddressFlag.TEL_REMOVE_VISUAL_SEPARATORS,

                                TelsipMapAddressFlag.DISPLAY_NAME
                        ));
                    }

                    // telephonyViaSipOptionsBuilder.map.address
                    telephonyViaSipOptionsBuilder.setMap(telephonyViaSipOptionsBuilder
                            .getMap()
                            .newBuilder()
                            .setAddress(mapAddressBuilder.build())
                            .build()
                    );
                }

                // initializationBuilder.telephonyViaSipOptions
                initializationBuilder.setTelephonyViaSipOptions(telephonyViaSipOptionsBuilder.build());
            }

            // presetBuilder.initialization
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        // pagesOptionsBuilder
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // remoteSipDomainPageOptionsBuilder
            {
                // Both sets are empty, so the remote SIP domain page applies to no interconnection
                // and is shown for none.
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // remoteSipDomainPageOptionsBuilder.applyForSipInterconnections
                remoteSipDomainPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());

                // remoteSipDomainPageOptionsBuilder.visibleForSipInterconnections
                remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

                // pagesOptionsBuilder.remoteSipDomain
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            // sipInterconnectionPageOptionsBuilder
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // sipInterconnectionPageOptionsBuilder.type
                {
                    // REGISTRATION is chosen, matching the registration page options below.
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

                // sipRegistrationPageOptionsBuilder.aorHostAutoAdjustment
                {
                    // Only the AOR host rule is set: the host follows the registrar IRI. No
                    // registrar IRI is given here, so the value the preset builder supplies is
                    // used.
                    sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                            SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI
                    );
                }

                // pagesOptionsBuilder.sipRegistration
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            // proxyPageOptionsBuilder
            {
                final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // proxyPageOptionsBuilder.iri
                {
                    // The proxy IRI is fixed and, unlike some other presets, no IRI auto
                    // adjustment is set here.
                    proxyPageOptionsBuilder.setIri("sip:trunk.join.swisscom.ch");
                }

                // pagesOptionsBuilder.proxy
                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }

            // presetBuilder.pages
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // INSTANCE
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the single shared preset without copying it.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private and empty, so the class can't be instantiated.
     */
    private SipProviderSwisscomSmartBusinessConnectPreset() {
    }
}
