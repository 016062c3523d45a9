/*
 * Builds one fixed telephony stack preset for a SIP provider once, in the static initializer, and
 * hands out that same object through getInstance. The initializer walks nested option sections in
 * a fixed pattern: it reads the current section from the parent builder, copies it into its own
 * builder, changes it, builds it and sets the result back into the parent, so inner sections are
 * always finished before their outer section is built. Private helpers supply the remote SIP
 * domain, the single whitelist entry, the region descriptions and the per-region dial string
 * rewrite tables used by the incoming and outgoing manipulation pages. The provider host appears
 * in the registrar IRI, the remote SIP domain and the whitelist entry, so those three places must
 * stay in step.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.RegionPageOptions;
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
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityG722;
import de.galberex.xzwo.media.audio.MediaAudioCapabilityList;
import de.galberex.xzwo.media.audio.MediaAudioChannels;
import de.galberex.xzwo.media.audio.MediaAudioSetup;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyWildcardPattern;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * This class provides a preset for configuring the SIP provider "sipcall"
 */
public final class SipProviderSipcallPreset {
    /**
     * Assigned exactly once, as the last step of the static initializer, and shared by every
     * caller of getInstance.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The preset name is built from a fixed identifier string, and the builder starts from the
        // provider preset defaults that the following sections read and override.
        TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newSipProviderInstance(
                        TelephonyStackPresetName.newInstance("4BDAE046-DDEB-439B-BCD5-5DEE0C1FD729"),
                        "sipcall",
                        true
                );

        // preset: initialization:

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        // preset: initialization: SIP user agent:

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions().newBuilder();

        // Incoming remote destinations are mapped from the request target first and the To header
        // second, in the order given here.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO);

        // Outgoing From is filled from SIPST, then LOCAL, while the P-Asserted-Identity below uses
        // ROUTE alone.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL);

        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
                SipuaMapAddressOutgoingSource.ROUTE);

        // Writes the finished user agent options back into the initialization builder; every
        // section below ends with the same set call on its parent.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        // preset: initialization: media negotiation via SDP:

        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();

        // Provider defaults are chosen here and are also the fallback used below when no media
        // setup is present yet.
        mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.PROVIDER);

        // preset: initialization: media negotiation via SDP: MediaSetup:

        final MediaSetup.Builder mediaSetupBuilder =
                mediaNegotiationViaSdpOptionsBuilder.getMediaSetup().orDefault(
                        MediaNegotiationViaSdpOptions.getMediaSetupDefault(MnsDefaults.PROVIDER)).newBuilder();

        // preset: initialization: media negotiation via SDP: MediaSetup: audio:

        final MediaAudioSetup.Builder mediaAudioSetupBuilder =
                mediaSetupBuilder.getAudio().orElse(MediaAudioSetup.getDefaultInstance()).newBuilder();

        // preset: initialization: media negotiation via SDP: MediaSetup: audio: capabilities:

        final MediaAudioCapabilityList.Builder mediaAudioCapabilityListBuilder =
                mediaAudioSetupBuilder.getCapabilities().newBuilder();

        // Inserting at index 0 puts mono G722 ahead of every capability already in the list rather
        // than appending it.
        mediaAudioCapabilityListBuilder.add(
                0,
                MediaAudioCapabilityG722.newInstance(MediaAudioChannels.valueOf(1))); // first position: G722 mono

        // The four set calls run from the innermost section outward, because each outer build must
        // already contain the inner result; building an outer section first would leave out the
        // G722 change.
        mediaAudioSetupBuilder.setCapabilities(mediaAudioCapabilityListBuilder.build());
        mediaSetupBuilder.setAudio(mediaAudioSetupBuilder.build());
        mediaNegotiationViaSdpOptionsBuilder.setMediaSetup(mediaSetupBuilder.build());

        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

        // Initialization is complete only after this call, which is why the pages section is
        // handled afterwards.
        presetBuilder.setInitialization(initializationBuilder.build());

        // preset: pages:

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // preset: pages: remote SIP domain:

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

        // The remote SIP domain uses the same host as the registrar IRI and the whitelist entry.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        // preset: pages: SIP interconnection:

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                pagesOptionsBuilder.getSipInterconnection().newBuilder();

        // Interconnection is fixed to registration and the page is hidden, so this choice stays at
        // REGISTRATION.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        // preset: pages: region:

        final RegionPageOptions.Builder regionPageOptionsBuilder =
                pagesOptionsBuilder.getRegionPageOptions().newBuilder();

        // The visible regions must match the keys in getRegionDescriptions and both rewrite table
        // maps, or a region shown here would have no description or rewrite table.
        regionPageOptionsBuilder.setRegionsVisible(ImmutableSet.of(Region.CH, Region.AT));
        regionPageOptionsBuilder.setRegionDescription(getRegionDescriptions());
        regionPageOptionsBuilder.setPageVisible(true); // hint: multiple regions visible
        regionPageOptionsBuilder.setDescription("The selected region detemines the dial string rewriting rules for this node.");

        pagesOptionsBuilder.setRegionPageOptions(regionPageOptionsBuilder.build());

        // preset: pages: SipRegistration:

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistration().newBuilder();

        // The registrar IRI also drives the AOR host adjustment set two calls below.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:business.voipgateway.org");
        // The AOR user info follows the client authentication user name, and the AOR host follows
        // the registrar IRI above.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment
                .BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment
                .BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        // preset: pages: IncomingManipulations:

        final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder =
                pagesOptionsBuilder.getIncomingManipulations().newBuilder();

        // Incoming rewriting is picked by region from the map of tables built in
        // getIncomingRewriteTables.
        incomingManipulationsPageOptionsBuilder.setAutoAdjustment(IncomingManipulationsAutoAdjustment.BASED_ON_REGION);
        incomingManipulationsPageOptionsBuilder.setRegionTables(getIncomingRewriteTables());

        pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());

        // preset: pages: OutgoingManipulations:

        final OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder =
                pagesOptionsBuilder.getOutgoingManipulations().newBuilder();

        // Outgoing rewriting uses the same region-based selection, with tables from
        // getOutgoingRewriteTables.
        outgoingManipulationsPageOptionsBuilder.setAutoAdjustment(OutgoingManipulationsAutoAdjustment.BASED_ON_REGION);
        outgoingManipulationsPageOptionsBuilder.setRegionTables(getOutgoingRewriteTables());

        pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder.build());

        // preset: pages: whitelist:

        final WhitelistPageOptions.Builder whitelistPageOptionsBuilder =
                pagesOptionsBuilder.getWhitelist().newBuilder();

        // All four interconnection sets for the registrar and remote domain whitelist options are
        // emptied, so the whitelist content comes only from the explicit entries set below.
        whitelistPageOptionsBuilder.setSipRegistrarVisibleForSipInterconnections(ImmutableSet.of());
        whitelistPageOptionsBuilder.setSipRegistrarActivatedForSipInterconnections(ImmutableSet.of());

        whitelistPageOptionsBuilder.setRemoteSipDomainVisibleForSipInterconnections(ImmutableSet.of());
        whitelistPageOptionsBuilder.setRemoteSipDomainActivatedForSipInterconnections(ImmutableSet.of());

        whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());

        pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

        // preset: pages: build:

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // preset: instance:

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same preset object on every call; nothing here builds a new one.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds only the IRI of the remote domain, pointing at the same host as the registrar.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:business.voipgateway.org", true)
                .build();
    }

    /**
     * Returns one entry for the provider host that asks for DNS SRV lookups and address lookups,
     * accepts any IP address version, and queries SRV records under the SIP over UDP, SIP over TCP
     * and SIPS over TCP prefixes.
     */
    private static InFilterEntryList getWhitelistEntries() {

        // whitelist entry

        IdnaDomainNameList.Builder srvPrefixesBuilder = IdnaDomainNameList.Builder.newInstance();

        srvPrefixesBuilder.add(InFilterEntry.SIP_UDP_PREFIX);
        srvPrefixesBuilder.add(InFilterEntry.SIP_TCP_PREFIX);
        srvPrefixesBuilder.add(InFilterEntry.SIPS_TCP_PREFIX);

        // Only one entry is added to this list.
        InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(1);

        entriesBuilder.add(
                InFilterEntry.Builder.newInstance("business.voipgateway.org")
                        .setFlags(InFilterEntryFlag.DNS_QUERY_SRV, InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                        .setAddressVersion(InAddressVersionFilter.getAnyVersionInstance())
                        .setDnsSrvPrefixes(srvPrefixesBuilder.build())
                        .build());

        // build entries list

        return entriesBuilder.build();
    }

    /**
     * Each description names the country code that getRewriteTable receives for that region, +41
     * for CH and +43 for AT.
     */
    private static ImmutableMap<Region, String> getRegionDescriptions() {
        ImmutableMap.Builder<Region, String> regionDescriptionsBuilder = ImmutableMap.builder();

        regionDescriptionsBuilder.put(Region.CH, "Dial string prefix: +41");
        regionDescriptionsBuilder.put(Region.AT, "Dial string prefix: +43");

        return regionDescriptionsBuilder.build();
    }

    /**
     * Every region in the region page needs a table here, and its prefix must match the text in
     * getRegionDescriptions.
     */
    private static ImmutableMap<Region, TelRewriteTable> getIncomingRewriteTables() {
        ImmutableMap.Builder<Region, TelRewriteTable> builder = ImmutableMap.builder();

        // IMPORTANT: add new region here, too

        builder.put(Region.CH, getRewriteTable("+41"));
        // Each call builds a new table, so the incoming and outgoing maps hold separate but equal
        // tables.
        builder.put(Region.AT, getRewriteTable("+43"));

        return builder.build();
    }

    /**
     * Built the same way as the incoming map, so both directions apply identical rules per region.
     */
    private static ImmutableMap<Region, TelRewriteTable> getOutgoingRewriteTables() {
        ImmutableMap.Builder<Region, TelRewriteTable> builder = ImmutableMap.builder();

        // IMPORTANT: add new region here, too

        builder.put(Region.CH, getRewriteTable("+41"));
        // Same prefix as the incoming AT table; changing only one map would make the two
        // directions differ.
        builder.put(Region.AT, getRewriteTable("+43"));

        return builder.build();
    }

    /**
     * Builds three rules in list order for the given country prefix: the international 00 rule,
     * then the national 0 rule, then a wildcard rule that adds a plus sign; each rule carries the
     * DONE flag.
     */
    private static TelRewriteTable getRewriteTable(String prefix) {

        // rewrite rules

        TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();

        {// first rewrite rule

            // Example: 0049301234 starts with 00, loses two leading digits to give 49301234, then
            // gets + to give +49301234.
            TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();

            prefixSuffixBuilder.setPrefix("00");
            prefixSuffixBuilder.setDelLeading(2);
            prefixSuffixBuilder.setAddPrefix("+");

            TelRewrite rewrite = TelRewrite.Builder.newInstance()
                    .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
                    .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX)
                    .setFlags(TelRewriteFlag.DONE)
                    .build();

            listBuilder.add(rewrite);
        }

        {// second rewrite rule

            // The 00 rule is placed before this one because every 00 number also starts with 0;
            // the order must not be swapped.
            TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();

            prefixSuffixBuilder.setPrefix("0");
            prefixSuffixBuilder.setDelLeading(1);
            // Example with prefix +41: 0441234567 loses one leading digit to give 441234567, then
            // gets +41 to give +41441234567.
            prefixSuffixBuilder.setAddPrefix(prefix);

            TelRewrite rewrite = TelRewrite.Builder.newInstance()
                    .setLegacyPrefixSuffix(prefixSuffixBuilder.build())
                    .setType(TelRewriteType.LEGACY_PREFIX_SUFFIX)
                    .setFlags(TelRewriteFlag.DONE)
                    .build();

            listBuilder.add(rewrite);
        }

        {// third rewrite rule

            // The third rule uses the pattern ! and adds + in front, without removing any leading
            // digits.
            TelRewriteLegacyWildcardPattern.Builder patternBuilder = TelRewriteLegacyWildcardPattern.Builder.newInstance();

            patternBuilder.setPattern("!");
            patternBuilder.setAddPrefix("+");

            TelRewrite rewrite = TelRewrite.Builder.newInstance()
                    .setLegacyWildcardPattern(patternBuilder.build())
                    .setType(TelRewriteType.LEGACY_WILDCARD_PATTERN)
                    .setFlags(TelRewriteFlag.DONE)
                    .build();

            listBuilder.add(rewrite);
        }

        // build table

        return TelRewriteTable.Builder.newInstance()
                .setRewrites(listBuilder.build())
                .build();
    }

    /**
     * The private constructor keeps the class from being instantiated, so the preset is reached
     * only through getInstance.
     */
    private SipProviderSipcallPreset() {
    }
}
