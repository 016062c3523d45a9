/*
 * Builds one TelephonyStackPreset for a SIP provider in the static initializer and hands that
 * single object out through getInstance. The initializer starts from the builder returned by
 * newSipProviderInstance, derives a pages builder from it, and for each page it changes takes the
 * page's current options, turns them into a builder, changes a few values and writes the built
 * page back. Finally it sets the pages on the preset builder and builds the preset. Two private
 * helpers supply the remote SIP domain and the whitelist entries, and the class cannot be
 * instantiated.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;

public final class SipProviderNet2phoneSipTrunkingPreset {

    /**
     * Assigned exactly once in the static block below; class initialization completes before
     * getInstance can run, so callers on any thread see the finished preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        /* Begin of building instance. */

        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("4A1B5E85-4404-4804-B08C-058DE425758C"),
                "net2phone SIP Trunking", true);

        // Derived from the preset builder's current pages, so pages this block does not touch keep
        // whatever values the provider builder already holds.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                .newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        // A page only becomes part of the preset once it is built and written back here; every
        // page below repeats the same get, newBuilder, change, build and set steps.
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        // Registration is chosen as the interconnection type, and the next line hides the page, so
        // the preset fixes the type rather than offering it as a choice.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration()
                .newBuilder();
        // The registrar IRI is derived from the remote SIP domain, and the explicit IRI on the
        // next line is the same value that getRemoteSipDomainSipDomain sets, so both start out
        // consistent.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(
                SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:siptrunk.net2phone.com");
        // The user part of the address of record follows the client authentication user name and
        // its host follows the registrar IRI, so with these settings neither part is entered
        // separately.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                SipRegistrationAorUserInfoAutoAdjustment
                        .BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
        // The entries come from getWhitelistEntries, which builds a fresh list on each call; this
        // happens only once, during class initialization.
        whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());
        pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();

        /* End of building instance. */
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:siptrunk.net2phone.com", true)
                .build();
    }

    /**
     * Builds the addresses for the whitelist page; the 2 given to newInstance equals the number of
     * entries added below, so a new entry should raise it to match.
     */
    private static InFilterEntryList getWhitelistEntries() {
        final InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(2);

        // Each entry gets both the ADDRESS and DNS_QUERY_ADDRESSES flags, and the second entry
        // uses the same pair.
        entriesBuilder.add(InFilterEntry.Builder.newInstance("169.132.196.33").setFlags(InFilterEntryFlag.ADDRESS,
                                                                                        InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                                   .build());

        entriesBuilder.add(InFilterEntry.Builder.newInstance("206.20.196.19").setFlags(InFilterEntryFlag.ADDRESS,
                                                                                       InFilterEntryFlag.DNS_QUERY_ADDRESSES)
                                   .build());

        return entriesBuilder.build();
    }

    /**
     * Private, so the class serves only as the holder of the shared preset.
     */
    private SipProviderNet2phoneSipTrunkingPreset() {
    }
}
