/*
 * Assembles one shared table of telephony stack presets when this class is loaded, and hands out
 * that table unchanged. The static initializer creates a table builder, adds the singleton preset
 * of each preset class through 180 add calls, and then builds the table once. getInstance only
 * returns that stored result. Loading this class therefore loads and initializes every listed
 * preset class first, so an exception in any preset's own static setup surfaces here. The class
 * cannot be instantiated, so the static accessor is the only way in.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;

/**
 * Declared final with a private constructor, so no subclass or instance can exist; the class
 * serves only to hold the static table.
 */
public final class PredefinedTelephonyStackPresetTable {
    /**
     * Assigned exactly once, at the end of the static initializer; because it is static final, the
     * compiler enforces that single assignment. The JVM's class initialization makes the finished
     * table visible to every thread that calls getInstance, without extra locking.
     */
    private static final TelephonyStackPresetTable INSTANCE;

    static {
        // The builder is a local variable, so nothing outside this block can add entries; once
        // build runs, the only reference kept is to the built table.
        final TelephonyStackPresetTable.Builder presetTableBuilder = TelephonyStackPresetTable.Builder.newInstance();
        // Each argument is the object returned by that preset class's getInstance. For the phone
        // preset shown in the next file, that is a single static object built in its static block,
        // so the call here triggers that block if it has not run yet.
        presetTableBuilder.add(SipPhonesPreset.getInstance());
        // Provider presets start here. Supporting another provider means writing a new preset
        // class with its own getInstance and adding one matching add line to this list; nothing
        // else in this file has to change.
        presetTableBuilder.add(SipProviderAmazonChimeSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderAutphoneAutTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderCloudliPreset.getInstance());
        presetTableBuilder.add(SipProviderB3networksPreset.getInstance());
        presetTableBuilder.add(SipProviderBandwidthComPreset.getInstance());
        presetTableBuilder.add(SipProviderBroadConnectTelecomPreset.getInstance());
        presetTableBuilder.add(SipProviderBroadvoiceSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderBroadWorksPreset.getInstance());
        presetTableBuilder.add(SipProviderCenturyLinkIqSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderColtVoipAccessPreset.getInstance());
        presetTableBuilder.add(SipProviderComvergencePreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelefonSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelekomCompanyFlexSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelekomDeutschlandlanCloudPbxSecurePreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelekomDeutschlandlanSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelekomIpBasedPreset.getInstance());
        presetTableBuilder.add(SipProviderDokom21SipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderDsciIPbxSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderEasybellBusinessBasicPreset.getInstance());
        presetTableBuilder.add(SipProviderEcotelSipTrunk2_0Preset.getInstance());
        presetTableBuilder.add(SipProviderEquadaSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderFlatPlanetPhonePreset.getInstance());
        presetTableBuilder.add(SipProviderFlowroutePreset.getInstance());
        presetTableBuilder.add(SipProviderLwlcomPreset.getInstance());
        presetTableBuilder.add(SipProviderGafachiPreset.getInstance());
        presetTableBuilder.add(SipProviderGammaSipTrunksPreset.getInstance());
        // The generic provider preset is added like any other entry; nothing in this file treats
        // it as a default or places it first.
        presetTableBuilder.add(SipProviderGenericPreset.getInstance());
        presetTableBuilder.add(SipProviderGlobalConnectSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderGnTelSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderGoetelSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderHfoNgnConnectPreset.getInstance());
        presetTableBuilder.add(SipProviderHlKommHlPhoneNgProfessional4Preset.getInstance());
        presetTableBuilder.add(SipProviderHostProfisSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderHtpBusinessFlexSipTrunkSmartPreset.getInstance());
        presetTableBuilder.add(SipProviderImecomHandsipT38FaxSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderImecomHandsipVoipSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderInexioTrunkingWithoutRegistrationPreset.getInstance());
        presetTableBuilder.add(SipProviderInexioTrunkingWithRegistrationPreset.getInstance());
        presetTableBuilder.add(SipProviderIntelepeerSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderInterouteSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderItkConnectSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderLevel3VoiceCompletePreset.getInstance());
        presetTableBuilder.add(SipProviderMkVoiceConnectPreset.getInstance());
        presetTableBuilder.add(SipProviderMNetSipTrunkPreset.getInstance());
        // Variant presets, such as the plain, secure, static and static-secure ones listed
        // together here, are separate classes with separate add calls, so each variant becomes its
        // own entry handed to the builder.
        presetTableBuilder.add(SipProviderMNetSipTrunkSecurePreset.getInstance());
        presetTableBuilder.add(SipProviderMNetSipTrunkStaticPreset.getInstance());
        presetTableBuilder.add(SipProviderMNetSipTrunkStaticSecurePreset.getInstance());
        presetTableBuilder.add(SipProviderMyRepublicSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderMyTweakSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderNet2phoneSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderNetcologneProPhoneSipPreset.getInstance());
        presetTableBuilder.add(SipProviderNetCologneSecureSipTrunkOverInternetPreset.getInstance());
        presetTableBuilder.add(SipProviderNetcomKasselPreset.getInstance());
        presetTableBuilder.add(SipProviderNetSolSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderNewHorizonCommunicationsSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderNexVortexSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderNfonPreset.getInstance());
        presetTableBuilder.add(SipProviderNttSipTrunkPrackDisabledPreset.getInstance());
        presetTableBuilder.add(SipProviderNttSipTrunkPrackEnabledPreset.getInstance());
        presetTableBuilder.add(SipProviderO2TelefonicaPreset.getInstance());
        presetTableBuilder.add(SipProviderOpenCellularSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderOptusEvolveVoicePreset.getInstance());
        presetTableBuilder.add(SipProviderPeoplefoneSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderPlacetelSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderPureIpVoipPlatformPreset.getInstance());
        presetTableBuilder.add(SipProviderPlusnetBasicPreset.getInstance());
        presetTableBuilder.add(SipProviderPlusnetIpfonieExtendedConnectPreset.getInstance());
        presetTableBuilder.add(SipProviderPlusnetIpfonieExtendedConnectTlsPreset.getInstance());
        presetTableBuilder.add(SipProviderPlusnetIpfonieExtendedLinkPreset.getInstance());
        presetTableBuilder.add(SipProviderPlusnetIpfonieExtendedPreset.getInstance());
        presetTableBuilder.add(SipProviderRelAixPreset.getInstance());
        presetTableBuilder.add(SipProviderReventixSipBasePreset.getInstance());
        presetTableBuilder.add(SipProviderReventixSipBaseSecurePreset.getInstance());
        presetTableBuilder.add(SipProviderRKomAnlagenanschlussPreset.getInstance());
        presetTableBuilder.add(SipProviderSipcallPreset.getInstance());
        presetTableBuilder.add(SipProviderSipgatePreset.getInstance());
        presetTableBuilder.add(SipProviderSipgateTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderSiploadTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderSipsrusSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderSonetelPreset.getInstance());
        presetTableBuilder.add(SipProviderSoTelSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderSpeedcomAgPreset.getInstance());
        presetTableBuilder.add(SipProviderStage2Preset.getInstance());
        presetTableBuilder.add(SipProviderSwisscomEnterpriseSipPreset.getInstance());
        presetTableBuilder.add(SipProviderSwisscomSmartBusinessConnectPreset.getInstance());
        presetTableBuilder.add(SipProviderSwissIpComPreset.getInstance());
        presetTableBuilder.add(SipProviderTele2BusinessSipConnectPreset.getInstance());
        presetTableBuilder.add(SipProviderTelecom5Preset.getInstance());
        presetTableBuilder.add(SipProviderTelgoSipConnectorPreset.getInstance());
        presetTableBuilder.add(SipProviderTellPhoneSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderThinkTelSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderToplinkTplSipBusinessPreset.getInstance());
        presetTableBuilder.add(SipProviderToplinkXpressPreset.getInstance());
        presetTableBuilder.add(SipProviderTSystemsCorporateSipServicesPreset.getInstance());
        presetTableBuilder.add(SipProviderTwilioSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderUnitymediaPreset.getInstance());
        presetTableBuilder.add(SipProviderUpcAustriaPreset.getInstance());
        presetTableBuilder.add(SipProviderUpcCablecomBusinessSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderVerizonPreset.getInstance());
        presetTableBuilder.add(SipProviderVersatelPreset.getInstance());
        presetTableBuilder.add(SipProviderVirtuTelPreset.getInstance());
        presetTableBuilder.add(SipProviderVodafoneSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderVoipMsPreset.getInstance());
        presetTableBuilder.add(SipProviderVoipRabbitVoipavatarPreset.getInstance());
        presetTableBuilder.add(SipProviderVoipUnlimitedPreset.getInstance());
        presetTableBuilder.add(SipProviderVoipVoicePreset.getInstance());
        // An entry's position in this list is not derived from its name; the sequence the builder
        // receives is simply the literal order of these lines.
        presetTableBuilder.add(SipProviderBandwidthGlobalSipTrunkVoxbonePreset.getInstance());
        presetTableBuilder.add(SipProviderVoyantSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderWilhelmTelWtsipfonPreset.getInstance());
        presetTableBuilder.add(SipProviderWobcomPreset.getInstance());
        presetTableBuilder.add(SipProviderWobcomSipTrunkPreset.getInstance());
        // System presets begin here, after the provider presets; the builder receives them in
        // exactly the order these calls run.
        presetTableBuilder.add(SipSystem3CxPhoneSystemPreset.getInstance());
        presetTableBuilder.add(SipSystemAastra800OpenComX320Preset.getInstance());
        presetTableBuilder.add(SipSystemAastraIntelligatePreset.getInstance());
        presetTableBuilder.add(SipSystemAastraOpenCom1000Preset.getInstance());
        presetTableBuilder.add(SipSystemAlcatelLucentOmniPcxEnterprisePreset.getInstance());
        presetTableBuilder.add(SipSystemAlcatelLucentOmniPcxOfficePreset.getInstance());
        presetTableBuilder.add(SipSystemAlcatelLucentOxoConnectPreset.getInstance());
        presetTableBuilder.add(SipSystemAnynodePreset.getInstance());
        presetTableBuilder.add(SipSystemAscRecordingPreset.getInstance());
        presetTableBuilder.add(SipSystemAsteriskTrunkPreset.getInstance());
        presetTableBuilder.add(SipSystemAudiocodesMediantSeriesPreset.getInstance());
        presetTableBuilder.add(SipSystemAvayaAuraCommunicationManagerPreset.getInstance());
        presetTableBuilder.add(SipSystemAvayaAuraSessionManagerPreset.getInstance());
        presetTableBuilder.add(SipSystemAvayaIntegralEnterpriseIee4Iee7Preset.getInstance());
        presetTableBuilder.add(SipSystemAvayaIpOffice500Preset.getInstance());
        presetTableBuilder.add(SipSystemAvmFritzBoxPreset.getInstance());
        presetTableBuilder.add(SipSystemBintecElmegBeIpSeriesPreset.getInstance());
        presetTableBuilder.add(SipSystemC4bXphoneConnectLocalhostPreset.getInstance());
        presetTableBuilder.add(SipSystemC4bXphoneConnectPreset.getInstance());
        presetTableBuilder.add(SipSystemCiscoCallManagerExpressPreset.getInstance());
        presetTableBuilder.add(SipSystemCiscoCallManagerPreset.getInstance());
        presetTableBuilder.add(SipSystemCiscoGatewayPreset.getInstance());
        presetTableBuilder.add(SipSystemCiscoWebexCallingPreset.getInstance());
        presetTableBuilder.add(SipSystemClarityCommunicationCenterPreset.getInstance());
        presetTableBuilder.add(SipSystemDialogic1000MediaGatewayPreset.getInstance());
        presetTableBuilder.add(SipSystemDialogic2000MediaGatewayPreset.getInstance());
        presetTableBuilder.add(SipSystemDigiumSwitchvoxPreset.getInstance());
        // The generic system preset, like the generic provider preset, is just one more entry in
        // the sequence, with no special handling here.
        presetTableBuilder.add(SipSystemGenericPreset.getInstance());
        presetTableBuilder.add(SipSystemGoogleVoicePreset.getInstance());
        presetTableBuilder.add(SipSystemGrandstreamGxw4200SeriesPreset.getInstance());
        presetTableBuilder.add(SipSystemInnovaphoneObjectPreset.getInstance());
        presetTableBuilder.add(SipSystemJtelPreset.getInstance());
        presetTableBuilder.add(SipSystemLancomVoipRouterPreset.getInstance());
        presetTableBuilder.add(SipSystemMedia5CorporationMediatrixSeriesPreset.getInstance());
        presetTableBuilder.add(SipSystemMiaRecPreset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftAzureCommunicationServicesPreset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftLync2010Preset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftLync2013Preset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftSkypeForBusinessPreset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftOperatorConnectPreset.getInstance());
        // Presets whose names end in Selector are added the same way as the others; this file does
        // not distinguish them.
        presetTableBuilder.add(SipSystemMicrosoftTeamsSelectorPreset.getInstance());
        presetTableBuilder.add(SipSystemMitel3300IntegratedCommunicationsPlatformPreset.getInstance());
        presetTableBuilder.add(SipSystemMitelMivoice5000Preset.getInstance());
        presetTableBuilder.add(SipSystemMitelMivoiceMxOnePreset.getInstance());
        presetTableBuilder.add(SipSystemMitelMivoiceOffice400Preset.getInstance());
        presetTableBuilder.add(SipSystemNecIntegratedCommunications3000Preset.getInstance());
        presetTableBuilder.add(SipSystemNecUnivergeSv8100R9_0Preset.getInstance());
        presetTableBuilder.add(SipSystemNetTenorSeriesBxPreset.getInstance());
        presetTableBuilder.add(SipSystemNewVoiceMobicallPreset.getInstance());
        presetTableBuilder.add(SipSystemNewVoiceMobicallSecurePreset.getInstance());
        presetTableBuilder.add(SipSystemNortelCommunicationServer1000_2000Preset.getInstance());
        presetTableBuilder.add(SipSystemOracleCommunicationsSbcPreset.getInstance());
        presetTableBuilder.add(SipSystemPattonSmartNodeSeriesPreset.getInstance());
        presetTableBuilder.add(SipSystemSamsungOfficeServ7200_7400Preset.getInstance());
        presetTableBuilder.add(SipSystemShoreTelShoreGearPreset.getInstance());
        presetTableBuilder.add(SipSystemSonusSbc1000_2000Preset.getInstance());
        presetTableBuilder.add(SipSystemSwyxWare2015Preset.getInstance());
        presetTableBuilder.add(SipProviderTwinCapFirstSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipSystemUnifyHipath3000Preset.getInstance());
        presetTableBuilder.add(SipSystemUnifyHipath4000Preset.getInstance());
        presetTableBuilder.add(SipSystemUnifyOpenScape4000Preset.getInstance());
        presetTableBuilder.add(SipSystemUnifyOpenScapeBusinessPreset.getInstance());
        presetTableBuilder.add(SipSystemUnifyOpenScapeOfficePreset.getInstance());
        presetTableBuilder.add(SipSystemUnifyOpenScapeVoicePreset.getInstance());
        presetTableBuilder.add(SipSystemVodiaTrunkPreset.getInstance());
        // Localhost and non-localhost variants are separate classes added by separate calls, in
        // the same way as the secure variants above.
        presetTableBuilder.add(SipSystemXcapiLocalhostPreset.getInstance());
        presetTableBuilder.add(SipSystemXcapiPreset.getInstance());
        // This is the last of the 180 add calls: one phone preset, 112 classes whose names begin
        // with SipProvider and 67 whose names begin with SipSystem.
        presetTableBuilder.add(SipSystemZoomSelectorPreset.getInstance());
        // build runs only after every add, so no caller can ever see a partly filled table. If
        // build throws, class initialization fails, and the JVM then reports NoClassDefFoundError
        // on later access to this class.
        INSTANCE = presetTableBuilder.build();
    }

    /**
     * Returns the same table object on every call. No lazy creation or locking is needed, because
     * the static initializer has finished before any caller can reach this method.
     */
    public static TelephonyStackPresetTable getInstance() {
        return INSTANCE;
    }

    /**
     * Private and empty so the class cannot be instantiated from outside; all access goes through
     * getInstance.
     */
    private PredefinedTelephonyStackPresetTable() {
    }
}
