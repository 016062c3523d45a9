/*
 * Builds a single immutable SIP provider preset for static trunk mode in the class initializer and
 * returns it from getInstance. Its page settings are the same as those of the static-mode preset
 * above; only the name, identifier and title string differ. For each area, the code takes the
 * current options, copies them into a builder, adjusts some fields, builds them and writes them
 * back. Page builders write into the pages builder, and that builder is stored on the preset
 * builder before the final build.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PrimaryAndSecondaryProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbIdentifier;

/**
 * Vodafone IP-Anlagen-Anschluss Release 6 - Static Mode (TLS).
 *
 */
public final class SipProviderVodafoneIpAnlagenAnschlussRelease6StaticSecurePreset {

    /**
     * Set exactly once, at the end of the static block. Class initialization makes it visible to
     * all threads without further synchronization.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The preset name and the PbIdentifier hold the same hex digits; the identifier drops the
        // hyphens and uses upper case. A new preset needs its own values for both.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("0c518fbb-0ff4-4385-8a57-3bc7f4304351"),
                PbIdentifier.newInstance("0C518FBB0FF443858A573BC7F4304351"),
                "Vodafone IP-Anlagen-Anschluss Release 6 - Static Mode (TLS)",
                false);

        {
            // Rebuilt and stored back untouched, so the initialization options stay as the
            // provider builder set them up.
            final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();

            presetBuilder.setInitialization(initializationOptionsBuilder.build());
        }

        {
            // All pages are changed on this builder and written to the preset only by setPages
            // further down. Any page edit placed after that call would not reach the preset.
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            {
                // Passed through without changes.
                final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();

                pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
            }

            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // The remote SIP domain applies to TRUNK, the same type the interconnection page
                // fixes below.
                remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);

                // The host in this IRI reappears as the asserted address host.
                remoteSipDomainOptionsBuilder.setSipDomain(SipDomainOptions.Builder.newInstance()
                        .setIri("sip:sipt.vodafone.de")
                        .build());

                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
            }

            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                        pagesOptionsBuilder.getSipRegistration().newBuilder();

                // The registrar uses a different host from the remote SIP domain.
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                        SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // Refers to the registrar IRI above, so editing that IRI affects what this
                // adjustment works from.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                sipRegistrationPageOptionsBuilder.setFlow(true);

                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            {
                final PrimaryAndSecondaryProxyPageOptions.Builder primaryAndSecondaryProxyBuilder =
                        pagesOptionsBuilder.getPrimaryAndSecondaryProxy().newBuilder();

                // Makes the primary and secondary proxy page visible and labels its two entries.
                primaryAndSecondaryProxyBuilder.setVisible(true);
                primaryAndSecondaryProxyBuilder.setPrimaryProxyComment("Vodafone SIP Trunk Primary");
                primaryAndSecondaryProxyBuilder.setSecondaryProxyComment("Vodafone SIP Trunk Secondary");

                pagesOptionsBuilder.setPrimaryAndSecondaryProxy(primaryAndSecondaryProxyBuilder.build());
            }

            {
                final ProxyPageOptions.Builder proxyPageBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // The empty set lists no interconnection type, so no type is named for showing the
                // single proxy page.
                proxyPageBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

                pagesOptionsBuilder.setProxy(proxyPageBuilder.build());
            }

            {
                final AssertedAddressPageOptions.Builder assertedAddressBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();

                // Activates the asserted address and shows its page. The host equals the remote
                // SIP domain host without the "sip:" prefix.
                assertedAddressBuilder.setActivated(true);
                assertedAddressBuilder.setVisible(true);
                assertedAddressBuilder.setHost("sipt.vodafone.de");

                pagesOptionsBuilder.setAssertedAddress(assertedAddressBuilder.build());
            }

            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // The type is pinned to TRUNK and its page hidden, which keeps it consistent with
                // the TRUNK-scoped remote domain above.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // Must run after every page edit above and before the preset is built.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // An exception while building here leaves the class uninitialized: the first access
        // reports ExceptionInInitializerError, and later accesses report NoClassDefFoundError.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the single preset built at class initialization.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private and empty, to block instantiation.
     */
    private SipProviderVodafoneIpAnlagenAnschlussRelease6StaticSecurePreset() {
    }

}
