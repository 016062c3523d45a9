/*
 * Builds, once at class initialization, an immutable SIP provider preset for a registering
 * interconnection and returns it through getInstance. For each settings area, the code reads
 * current options, copies them into a builder, changes some fields, builds them and writes them
 * back. Page builders write into one pages builder, and that builder is stored on the preset
 * builder before the final build. Beyond registration, domains and asserted address, this preset
 * also sets a local SIP domain, an SRV proxy page, an address whitelist and client authentication.
 * Each interconnection-scoped setting names REGISTRATION, the type fixed on the interconnection
 * page.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipsn.SipsnHost;

/**
 * Vodafone IP-Anlagen-Anschluss Release 6 - Registration Mode (TLS).
 *
 */
public final class SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungSecurePreset {

    /**
     * Assigned exactly once, at the end of the static initializer. Class initialization makes it
     * visible to every thread.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The name and the PbIdentifier share the same hex digits, the identifier in upper case
        // without hyphens. The title string matches the class Javadoc.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("945783a3-e39d-4ea4-836f-f07b7ad23972"),
                PbIdentifier.newInstance("945783A3E39D4EA4836FF07B7AD23972"),
                "Vodafone IP-Anlagen-Anschluss Release 6 - Registration Mode (TLS)",
                false);

        {
            // Rebuilt without changes, so initialization keeps what the provider builder began
            // with.
            final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();

            presetBuilder.setInitialization(initializationOptionsBuilder.build());
        }

        {
            // Every page below is set on this builder, which reaches the preset only through
            // setPages at the end of the block.
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            {
                // The ports page is passed through unchanged.
                final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();

                pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
            }
            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // Scoped to REGISTRATION, like the local domain, the client authentication and the
                // interconnection type below.
                remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);

                // Uses the registrar host rather than the host used for the asserted address
                // below.
                remoteSipDomainOptionsBuilder.setSipDomain(SipDomainOptions.Builder.newInstance()
                        .setIri("sip:entr.fixed.vodafone.de")
                        .build());

                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
            }
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                        pagesOptionsBuilder.getSipRegistration().newBuilder();

                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                        SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // Names the registrar IRI as its source, so that IRI and this choice must change
                // together.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                sipRegistrationPageOptionsBuilder.setFlow(true);

                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            {
                final AssertedAddressPageOptions.Builder assertedAddressBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();

                // Shown and activated. The host here differs from the registrar and remote domain
                // host.
                assertedAddressBuilder.setVisible(true);
                assertedAddressBuilder.setActivated(true);
                assertedAddressBuilder.setHost("sipt.vodafone.de");

                pagesOptionsBuilder.setAssertedAddress(assertedAddressBuilder.build());
            }
            {
                final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // An empty set names no interconnection type, so the single proxy page is not
                // named visible for any; the SRV proxy page below is the one shown.
                proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }
            {
                final SrvProxyAddressPageOptions.Builder srvProxyPageOptionsBuilder = pagesOptionsBuilder.getSrvProxyAddress().newBuilder();

                // Shown with a fixed control description. setApply(true) turns the SRV-based proxy
                // address on for this preset.
                srvProxyPageOptionsBuilder.setVisible(true);
                srvProxyPageOptionsBuilder.setControlDescription("VF-SBC (SRV)");
                srvProxyPageOptionsBuilder.setApply(true);

                pagesOptionsBuilder.setSrvProxyAddress(srvProxyPageOptionsBuilder.build());
            }
            {
                final LocalSipDomainPageOptions.Builder localSipDomainPageBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();
                // The local SIP domain applies to REGISTRATION and reuses the registrar host,
                // wrapped as a SipsnHost instead of a sip: IRI.
                localSipDomainPageBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
                localSipDomainPageBuilder.setHost(SipsnHost.newInstance("entr.fixed.vodafone.de"));

                pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageBuilder.build());
            }
            {
                final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();

                {
                    // A fresh list builder, not taken from the current whitelist, so the entries
                    // set below replace the list rather than extend it.
                    final InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance();

                    {
                        // One entry for a single literal IPv4 host, flagged as ADDRESS.
                        final InFilterEntry.Builder entryBuilder =
                                InFilterEntry.Builder.newInstance(InFilterEntryHost.newInstance("178.13.22.38"))
                                        .setFlags(InFilterEntryFlag.ADDRESS);

                        entriesBuilder.add(entryBuilder.build());
                    }

                    // The list holds just the one entry added above.
                    whitelistPageOptionsBuilder.setEntries(entriesBuilder.build());
                }

                // With this set to false, RTP is not limited to negotiated peers.
                whitelistPageOptionsBuilder.setAllowOnlyNegotiatedPeersForRtp(false);

                pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
            }

            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // Pins the interconnection type to REGISTRATION and hides the page, so the
                // REGISTRATION-scoped settings in this preset stay in line with it.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            {
                final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder =
                        pagesOptionsBuilder.getClientAuthentication().newBuilder();

                // Client authentication applies to REGISTRATION interconnections and is shown for
                // them. The AOR user part adjustment above names these credentials.
                clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
                clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);

                pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
            }

            // Must follow every page edit above and precede the build below.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // If the build throws here, the class fails to initialize: the first access raises
        // ExceptionInInitializerError, and later accesses raise NoClassDefFoundError.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same shared preset on every call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private and empty, so the preset is reached only through getInstance.
     */
    private SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungSecurePreset() {
    }

}
