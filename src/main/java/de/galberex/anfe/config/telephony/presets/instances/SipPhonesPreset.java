/*
 * Builds the telephony stack preset for the SIP phones environment type once, when the class is
 * loaded, and exposes it through getInstance. The static block starts a preset builder under a
 * fixed name literal. For each part it then takes the current sub-options, makes a builder from
 * them, changes a few settings, and builds and stores them back; finally it builds the whole
 * preset. The NAT traversal, SIP interconnection, SIP registration and SIP registrar pages are
 * hidden, while the SIP phones registrar page is shown and applied.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions;
import de.galberex.anfe.node_wizard.pages.SipRegistrarPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.VoipEnvironmentType;
import de.galberex.in.InAddressVersion;

public final class SipPhonesPreset {
    /**
     * Used three times: as the preset comment, and as the comment given to new network controller
     * instances and new SIP phones registrar instances. Changing it changes all three.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String PRODUCT_NAME = "SIP Phones";
    /**
     * Holds the finished preset; set only by the last statement of the static block, after every
     * sub-builder has been stored back.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The name literal given here is separate from PRODUCT_NAME, which only feeds comments.
        TelephonyStackPreset.Builder presetBuilder =
            TelephonyStackPreset.Builder.newInstance(TelephonyStackPresetName.newInstance("DC5ECCAA-E057-4F5C-B84C-92A58FEA8F3A"));

        // set product name as comment
        presetBuilder.setComment(PRODUCT_NAME);

        presetBuilder.setEnvironmentType(VoipEnvironmentType.SIP_PHONES);

        // The builder is derived from the preset builder's current initialization options. Its
        // result must be set back on the preset builder, or the change made below is lost.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions().newBuilder();

            // Turns on the user-agent option named for RFC 3891, the SIP Replaces header standard;
            // this is the only initialization setting this preset touches.
            sipUserAgentOptionsBuilder.setRfc3891PermitUnauthenticated(true);

            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        // Must run after the inner block has stored the user-agent options; otherwise the preset
        // would keep the earlier initialization.
        presetBuilder.setInitialization(initializationBuilder.build());

        // Each braced block below scopes one page's builder and ends by storing its built options
        // into this builder. All of them must finish before the pages are built near the end.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder =
                pagesOptionsBuilder.getNetworkController().newBuilder();

            networkControllerPageOptionsBuilder.setNewInstanceComment(PRODUCT_NAME);
            // Limits the network filter for new network controller instances to IPv4 addresses.
            networkControllerPageOptionsBuilder
                .setNewInstanceNetworkFilter(NetworkFilter.Builder.newInstance().setInterfaceFilter("")
                    .setAddressVersion(InAddressVersion.V4).build());

            pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());
        }

        {
            final NatTraversalPageOptions.Builder natTraversalPageOptionsBuilder =
                pagesOptionsBuilder.getNatTraversal().newBuilder();

            natTraversalPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setNatTraversal(natTraversalPageOptionsBuilder.build());
        }
        {
            final LocalSipDomainPageOptions.Builder localSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getLocalSipDomain().newBuilder();

            // Both sets are empty, so no interconnection type is listed for applying or showing
            // the local SIP domain page.
            localSipDomainPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());
            localSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

            pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageOptionsBuilder.build());
        }
        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                pagesOptionsBuilder.getSipInterconnection().newBuilder();

            // The interconnection type is fixed to REGISTRAR even though the page is hidden below,
            // so the wizard offers no way to change it.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRAR);

            // don't show it
            sipInterconnectionPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            final ServerAuthenticationPageOptions.Builder serverAuthenticationPageOptionsBuilder =
                pagesOptionsBuilder.getServerAuthentication().newBuilder();

            // Gets the same empty-set treatment as the local SIP domain page, here for server
            // authentication.
            serverAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());
            serverAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

            pagesOptionsBuilder.setServerAuthentication(serverAuthenticationPageOptionsBuilder.build());
        }
        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistration().newBuilder();

            sipRegistrationPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        {
            final SipRegistrarPageOptions.Builder sipRegistrarPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistrar().newBuilder();

            // The general SIP registrar page is hidden; the SIP phones registrar page configured
            // next is the one shown.
            sipRegistrarPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setSipRegistrar(sipRegistrarPageOptionsBuilder.build());
        }
        {
            final SipPhonesRegistrarPageOptions.Builder sipPhonesRegistrarPageOptionsBuilder =
                pagesOptionsBuilder.getSipPhonesRegistrar().newBuilder();

            // This is the only page in this preset that is explicitly made visible and also
            // applied.
            sipPhonesRegistrarPageOptionsBuilder.setVisible(true);

            sipPhonesRegistrarPageOptionsBuilder.setApply(true);

            // set product name as comment
            sipPhonesRegistrarPageOptionsBuilder.setNewInstanceComment(PRODUCT_NAME);

            pagesOptionsBuilder.setSipPhonesRegistrar(sipPhonesRegistrarPageOptionsBuilder.build());
        }

        // Stores the pages only after every page block has put its options back.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the one preset built in the static block; the predefined preset table takes this
     * same object through this call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private so the class is never instantiated; the preset is reached only through getInstance.
     */
    private SipPhonesPreset() {}
}
