/*
 * Builds a SIP trunk provider preset once, during class initialization, and returns it from
 * getInstance. newInstance first edits the initialization options. It sets LOCAL_ASSERTED as the
 * source for the outgoing PAI mapping and sets the special options tweak to false. It then edits
 * the pages options. These fix a hidden TRUNK interconnection, apply and show client
 * authentication for TRUNK, give the proxy empty interconnection sets, activate an editable
 * asserted fallback address, and fill the whitelist with fixed address entries. Each nested
 * options object is read, turned into a builder, changed, built and written back to its parent
 * before the preset itself is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderBandwidthGlobalSipTrunkVoxbonePreset {
    /**
     * A static final field filled during class initialization, so getInstance always returns this
     * object. A failure while building it makes class initialization fail.
     */
    private static final TelephonyStackPreset INSTANCE = newInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static TelephonyStackPreset newInstance() {
        // The name is built from a fixed identifier string, so the preset keeps the same name in
        // every build of the program.
        final var builder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("40937BE5-4059-463A-9ED7-5517993AFF16"),
                "Bandwidth Global SIP Trunk (Voxbone)", true);

        // Initialization
        {
            final var initializationBuilder = builder.getInitialization().newBuilder();

            // SipUserAgentOptions
            {
                final var sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

                // map-address-outgoing-pai
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL_ASSERTED);

                // Written back before the TelephonyViaSipOptions block, and both reach the preset
                // builder only through setInitialization below.
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }

            // TelephonyViaSipOptions
            {
                final var telephonyViaSipOptionsBuilder = initializationBuilder.getTelephonyViaSipOptions()
                        .newBuilder();

                // tweak-special-options-behavior
                telephonyViaSipOptionsBuilder.setTweakSpecialOptionsBehavior(false);

                // The tweak is set explicitly to false, not left at whatever value the
                // initialization options already held.
                initializationBuilder.setTelephonyViaSipOptions(telephonyViaSipOptionsBuilder.build());
            }

            builder.setInitialization(initializationBuilder.build());
        }

        // Pages
        {
            final var pagesOptionsBuilder = builder.getPages().newBuilder();

            // RemoteSipDomain
            {
                final var remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                        .newBuilder();

                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }

            // SipInterconnection
            {
                final var sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                        .newBuilder();

                // The interconnection type is fixed to TRUNK and the page is hidden below, and the
                // client authentication block targets this same type.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

                sipInterconnectionPageOptionsBuilder.setVisible(false);

                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }

            // ClientAuthentication
            {
                final var clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication()
                        .newBuilder();

                // Client authentication is both applied to and shown for TRUNK, the single
                // interconnection type this preset fixes.
                clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
                clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);

                pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
            }

            // Proxy
            {
                final var proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

                // Both sets are empty, so TRUNK is in neither the apply set nor the visibility set
                // of the proxy page.
                proxyPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of());
                proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());

                pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
            }

            // AssertedFallbackAddress
            {
                final var assertedFallbackAddressPageOptionsBuilder = pagesOptionsBuilder
                        .getAssertedFallbackAddress().newBuilder();

                // The fallback address page is shown and activated, and its host is left editable.
                assertedFallbackAddressPageOptionsBuilder.setVisible(true);
                assertedFallbackAddressPageOptionsBuilder.setHostEditable(true);
                assertedFallbackAddressPageOptionsBuilder.setActivated(true);

                pagesOptionsBuilder.setAssertedFallbackAddress(assertedFallbackAddressPageOptionsBuilder.build());
            }

            // Whitelist
            {
                final var whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();

                // The whitelist's proxy settings get empty sets, so they list no interconnection
                // type, while the entries themselves come from getWhitelistEntries.
                whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(ImmutableSet.of());
                whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(ImmutableSet.of());

                // entries
                {
                    final var entries = getWhitelistEntries();

                    whitelistPageOptionsBuilder.setEntries(entries);
                }

                pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
            }

            builder.setPages(pagesOptionsBuilder.build());
        }

        return builder.build();
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:voxout.voxbone.com", true).build();
    }

    private static InFilterEntryList getWhitelistEntries() {
        // Five entries are added below, each a literal address carrying both the ADDRESS and
        // DNS_QUERY_ADDRESSES flags.
        final var inFilterEntryListBuilder = InFilterEntryList.Builder.newInstance(5);

        inFilterEntryListBuilder.add(InFilterEntry.Builder.newInstance("81.201.82.45")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());

        inFilterEntryListBuilder.add(InFilterEntry.Builder.newInstance("81.201.84.195")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());

        inFilterEntryListBuilder.add(InFilterEntry.Builder.newInstance("81.201.85.45")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());

        inFilterEntryListBuilder.add(InFilterEntry.Builder.newInstance("81.201.83.45")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());

        inFilterEntryListBuilder.add(InFilterEntry.Builder.newInstance("81.201.86.45")
                .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());

        // The list is built once, as part of class initialization, and is kept only inside the
        // single preset.
        return inFilterEntryListBuilder.build();
    }

    /**
     * The constructor is private and every member is static, so no instance of this class is ever
     * created.
     */
    private SipProviderBandwidthGlobalSipTrunkVoxbonePreset() {
    }
}
