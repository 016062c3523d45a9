/*
 * Builds one fixed preset for a SIP provider connected by registration, created once in the static
 * initializer and returned by getInstance. The static block edits two parts in order. First come
 * the initialization options, where the SIP user agent address mapping is set. Then come the
 * pages, where the remote SIP domain, interconnection, registration and incoming manipulation
 * sections are each taken from the pages builder, changed, built and set back. The incoming
 * manipulations hold a rewrite table from a private helper that turns numbers with a 00 or 0
 * prefix into the + form.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

public final class SipProviderRKomAnlagenanschlussPreset
{
    /**
     * Written once by the static initializer; there is no setter, so the same preset object is
     * shared by all callers.
     */
    private final static TelephonyStackPreset INSTANCE;

    static
    {
        // @formatter:off
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                 TelephonyStackPresetName.newInstance("ECA4EE3B-19DB-4030-B0E6-9E2FA784B4D8")
               , "R-Kom Anlagenanschluss", true);
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // The incoming remote destination is mapped from two sources, TARGET then TO, in the order
        // passed. The outgoing PPI is mapped from the local address.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        // The user agent options are set back before initialization is built, so the built
        // initialization includes them.
        presetBuilder.setInitialization(initializationBuilder.build());
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI is set to follow the remote SIP domain. The explicit IRI on the next
        // line equals the domain IRI built by the helper below, so keep the two equal when
        // changing either.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:nonat.voip.r-kom.net");
        // The AOR user part and host are tied to the client authentication user name and the
        // registrar IRI rather than given here.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        IncomingManipulationsPageOptions.Builder incomingRewritesBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
        // The helper builds a new rewrite table each time it is called; here that happens once,
        // during static initialization.
        incomingRewritesBuilder.setRewriteTable(getInComingRewrites());
        pagesOptionsBuilder.setIncomingManipulations(incomingRewritesBuilder.build());
        // The pages are built only after all four sections are written back, so every section is
        // part of the stored preset.
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
        // @formatter:on
    }

    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }

    private SipProviderRKomAnlagenanschlussPreset()
    {
    }

    // ///////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////
    // REMOTE SIP DOMAIN
    // //////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////

    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        return SipDomainOptions.Builder.newInstance()
                                       .setIri("sip:nonat.voip.r-kom.net", true)
                                       .build();
    }

    /**
     * Returns a table of two prefix rules for incoming numbers, held in list order: a leading 00
     * becomes +, and a single leading 0 becomes +49.
     */
    private static TelRewriteTable getInComingRewrites()
    {
        // Capacity 2 matches the two rules added below.
        TelRewriteList.Builder rewritesBuilder = TelRewriteList.Builder.newInstance(2);

        // @formatter:off
        TelRewrite.Builder internationalRewriteBuilder = TelRewrite.Builder.newInstance();
        // The international rule is added first. A number starting with 00 also starts with 0, so
        // if the national rule were ahead of it, such a number could be matched as national.
        internationalRewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
        internationalRewriteBuilder.setFlags(TelRewriteFlag.DONE);
        // Example: 00431234567 matches prefix 00, loses its two leading digits to give 431234567,
        // and gets + added to give +431234567.
        internationalRewriteBuilder.setLegacyPrefixSuffix(TelRewriteLegacyPrefixSuffix.Builder.newInstance()
              .setPrefix("00")
              .setDelLeading(2)
              .setAddPrefix("+")
        .build());
        rewritesBuilder.add(internationalRewriteBuilder.build());
        // @formatter:on

        // @formatter:off
        TelRewrite.Builder nationalRewriteBuilder = TelRewrite.Builder.newInstance();
        nationalRewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
        nationalRewriteBuilder.setFlags(TelRewriteFlag.DONE);
        // Example: 0891234 matches prefix 0, loses one leading digit to give 891234, and gets +49
        // added to give +49891234.
        nationalRewriteBuilder.setLegacyPrefixSuffix(TelRewriteLegacyPrefixSuffix.Builder.newInstance()
              .setPrefix("0")
              .setDelLeading(1)
              .setAddPrefix("+49")
        .build());
        // Both rules carry the DONE flag and the same rewrite type; they differ only in prefix,
        // digits deleted and prefix added.
        rewritesBuilder.add(nationalRewriteBuilder.build());
        // @formatter:on

        // @formatter:off
        return TelRewriteTable.Builder.newInstance()
              .setRewrites(rewritesBuilder.build())
          .build();
        // @formatter:on
    }
}
