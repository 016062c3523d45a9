/*
 * Builds one immutable telephony stack preset for a SIP provider in static trunk mode, once, and
 * hands out that single object. The static initializer follows one pattern for each settings area.
 * It reads the current options, opens a builder with newBuilder(), changes a few fields, builds
 * the result and writes it back. Page builders are nested inside the pages builder, and that
 * builder is written back to the preset builder before the final build. Fields not set here stay
 * as newBuilder() supplies them, and every caller shares the finished instance.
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
 * Vodafone IP-Anlagen-Anschluss Release 6 - Static Mode.
 *
 */
public final class SipProviderVodafoneIpAnlagenAnschlussRelease6StaticPreset {

    /**
     * Assigned once, as the last step of the static initializer. Class initialization publishes a
     * final static field to all threads, so getInstance needs no locking.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The name and the PbIdentifier carry the same 32 hex digits, the identifier in upper case
        // without hyphens. The string argument repeats the class's Javadoc title.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("9e14b6d7-79ba-4139-a297-9ec87ea9cc3b"),
                PbIdentifier.newInstance("9E14B6D779BA4139A2979EC87EA9CC3B"),
                "Vodafone IP-Anlagen-Anschluss Release 6 - Static Mode",
                false);

        {
            // Initialization options are rebuilt with no change and stored back, so this preset
            // keeps whatever the provider builder started with.
            final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();

            presetBuilder.setInitialization(initializationOptionsBuilder.build());
        }

        {
            // Every page setting below goes into this one builder. It reaches the preset only
            // through setPages at the end of this block, so each page change must come before that
            // call.
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

            {
                // The ports page is passed through unchanged in the same way.
                final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();

                pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
            }

            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

                // Targets TRUNK interconnections, the same type fixed on the interconnection page
                // at the end of this block.
                remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);

                // The host in this IRI is the same host used below for the asserted address.
                remoteSipDomainOptionsBuilder.setSipDomain(SipDomainOptions.Builder.newInstance()
                        .setIri("sip:sipt.vodafone.de")
                        .build());

                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
            }

            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                        pagesOptionsBuilder.getSipRegistration().newBuilder();

                // The registrar host is not the remote SIP domain host set above.
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                        SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // The host adjustment names the registrar IRI set a few lines above, so this
                // choice and that IRI belong together.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                sipRegistrationPageOptionsBuilder.setFlow(true);

                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }

            {
                final PrimaryAndSecondaryProxyPageOptions.Builder primaryAndSecondaryProxyBuilder =
                        pagesOptionsBuilder.getPrimaryAndSecondaryProxy().newBuilder();

                // Shows the primary and secondary proxy page with fixed labels for its two
                // entries.
                primaryAndSecondaryProxyBuilder.setVisible(true);
                primaryAndSecondaryProxyBuilder.setPrimaryProxyComment("Vodafone SIP Trunk Primary");
                primaryAndSecondaryProxyBuilder.setSecondaryProxyComment("Vodafone SIP Trunk Secondary");

                pagesOptionsBuilder.setPrimaryAndSecondaryProxy(primaryAndSecondaryProxyBuilder.build());
            }

            {
                final ProxyPageOptions.Builder proxyPageBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // An empty set names no interconnection type for which the single proxy page is
                // visible. Of the two proxy pages, only the primary/secondary one is left shown.
                proxyPageBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

                pagesOptionsBuilder.setProxy(proxyPageBuilder.build());
            }

            {
                final AssertedAddressPageOptions.Builder assertedAddressBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();

                // Switched on and shown. The host repeats the remote SIP domain IRI without its
                // "sip:" scheme.
                assertedAddressBuilder.setActivated(true);
                assertedAddressBuilder.setVisible(true);
                assertedAddressBuilder.setHost("sipt.vodafone.de");

                pagesOptionsBuilder.setAssertedAddress(assertedAddressBuilder.build());
            }

            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // Fixes the type to TRUNK and hides the page, so the type stays as the remote SIP
                // domain setting above expects it.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // Stores all page changes in the preset builder, which must happen before build()
            // below.
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        // If building throws here, the class fails to initialize: the first access raises
        // ExceptionInInitializerError, and later accesses raise NoClassDefFoundError.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private and empty, so the class cannot be instantiated and is reached only through
     * getInstance.
     */
    private SipProviderVodafoneIpAnlagenAnschlussRelease6StaticPreset() {
    }

}
