/*
 * Builds, once when the class loads, a hidden trunk-type SIP provider preset. The static
 * initializer first derives an initialization builder and sets how outgoing addresses map to the
 * From and P-Asserted-Identity headers. It then edits the interconnection, proxy and whitelist
 * pages, switching proxy use off for every interconnection by passing empty sets. Finally it
 * builds INSTANCE, which getInstance returns. Each option is rebuilt from its current value and
 * set back, so fields not named here keep the preset builder's values.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderTSystemsCorporateSipServicesPreset {
    /**
     * Assigned once, as the last statement of the static initializer, and shared by every caller
     * of getInstance.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // presetBuilder
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                // presetBuilder.name
                TelephonyStackPresetName.newInstance("E3314141-4E00-403A-B66C-1BC589C442B7"),

                // presetBuilder.title
                "T-Systems Corporate SIP Services",

                // presetBuilder.hidden
                true
        );

        // initializationBuilder
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            // sipUserAgentOptionsBuilder
            {
                // The user agent builder starts from the current user agent options, so settings
                // not changed in this block carry over.
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                // sipUserAgentOptionsBuilder.mapAddressOutgoingFrom
                {
                    // Two sources are given: the first for IRI addresses, the second for telephone
                    // numbers.
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                            SipuaMapAddressOutgoingSource.SIPST, // iri->iri
                            SipuaMapAddressOutgoingSource.LOCAL  // tel->sip
                    );
                }

                // sipUserAgentOptionsBuilder.mapAddressOutgoingPai
                {
                    // The one-argument form gives P-Asserted-Identity a single source, ROUTE.
                    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
                            // sipUserAgentOptionsBuilder.mapAddressOutgoingPai.mapAddressSource
                            SipuaMapAddressOutgoingSource.ROUTE
                    );
                }

                // Without this write-back, the two mappings above would be dropped.
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            // presetBuilder.initialization
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        // pagesOptionsBuilder
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // sipInterconnectionPageOptionsBuilder
            {
                // The interconnection page is rebuilt from its current value and written back
                // after its two fields are set.
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

                // sipInterconnectionPageOptionsBuilder.type
                {
                    // TRUNK is chosen and the page is hidden just below. No registration or remote
                    // domain page is set, and those keep the preset builder's values.
                    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                }

                // sipInterconnectionPageOptionsBuilder.visible
                {
                    sipInterconnectionPageOptionsBuilder.setVisible(false);
                }

                // pagesOptionsBuilder.sipInterconnection
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // proxyPageOptionsBuilder
            {
                // Both sets are empty, so the proxy page applies to no interconnection and is
                // shown for none.
                final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // proxyPageOptionsBuilder.applyForSipInterconnections
                proxyPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());

                // proxyPageOptionsBuilder.visibleForSipInterconnections
                proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

                // pagesOptionsBuilder.proxy
                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }

            // whitelistPageOptionsBuilder
            {
                // The whitelist page's proxy settings are likewise set to empty sets, so they are
                // neither shown nor turned on for any interconnection. This matches the proxy page
                // above.
                final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();

                // whitelistPageOptionsBuilder.proxyVisibleForSipInterconnections
                whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.of());

                // whitelistPageOptionsBuilder.proxyActivatedForSipInterconnections
                whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(ImmutableSet.of());

                // pagesOptionsBuilder.whitelist
                pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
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
     * Private and empty, so the preset is reached only through getInstance.
     */
    private SipProviderTSystemsCorporateSipServicesPreset() {
    }
}
