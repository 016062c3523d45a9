/*
 * Assembles two fixed tables of telephony stack presets once, when the class is initialized, and
 * hands them out through two static getters. The static block fills one builder with each preset
 * singleton and builds it into INSTANCE. It then edits the same builder: three selector presets,
 * for Vodafone Anlagen-Anschluss, Microsoft Teams and Zoom, are removed by name and their concrete
 * variant presets are added. A second build yields FINAL_INSTANCE, so the two tables share every
 * entry except those three selectors and their replacements. The JVM finishes the static block
 * before either getter can return, so callers need no setup call.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetTable;

/**
 * Built-in telephony stack preset table.
 */
public final class PredefinedTelephonyStackPresetTable {

    /**
     * Table from the first build, which still holds the three selector presets rather than their
     * concrete variants. It is assigned exactly once in the static block, so it is never null once
     * a getter has returned.
     */
    private static final TelephonyStackPresetTable INSTANCE;
    /**
     * Table from the second build, made after the three selectors were removed by name and their
     * variants were added. Like INSTANCE it is assigned once and never reassigned.
     */
    private static final TelephonyStackPresetTable FINAL_INSTANCE;

    static {
        // One builder serves both tables. The second table comes from editing this builder after
        // the first build, so every preset added before that build also reaches the second table
        // unless it is later removed by name. The builder is a local variable, so nothing outside
        // this block can change it.
        final TelephonyStackPresetTable.Builder presetTableBuilder = TelephonyStackPresetTable.Builder.newInstance();

        // This class creates no preset objects itself; it only passes on what each getInstance
        // returns. If any of these calls throws, class initialization fails: the first getter call
        // raises ExceptionInInitializerError and later calls raise NoClassDefFoundError, so
        // neither table is ever available.
        presetTableBuilder.add(SipPhonesPreset.getInstance());
        presetTableBuilder.add(SipProviderAmazonChimeSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderAutphoneAutTrunkPreset.getInstance());

        // Provider presets follow. A new built-in preset added anywhere before the first build
        // reaches both tables. One added after that build reaches only the final table.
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
        presetTableBuilder.add(SipProviderNfonSipTrunkFlexxPreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelekomCompanyFlexSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelekomDeutschlandlanCloudPbxSecurePreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelekomDeutschlandlanSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderDeutscheTelekomIpBasedPreset.getInstance());
        presetTableBuilder.add(SipProviderDokom21SipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderDsciIPbxSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderEasybellBusinessBasicPreset.getInstance());
        presetTableBuilder.add(SipProviderEasyFoneSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderEcotelSipTrunk2_0Preset.getInstance());
        presetTableBuilder.add(SipProviderEquadaSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderFirstcomEuropeUniverseSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderFlatPlanetPhonePreset.getInstance());
        presetTableBuilder.add(SipProviderFlowroutePreset.getInstance());
        presetTableBuilder.add(SipProviderLwlcomPreset.getInstance());
        presetTableBuilder.add(SipProviderGafachiPreset.getInstance());
        presetTableBuilder.add(SipProviderFoncloudPreset.getInstance());
        presetTableBuilder.add(SipProviderGammaSipTrunksPreset.getInstance());
        // The generic provider preset is added like any named provider, so it is present in both
        // tables.
        presetTableBuilder.add(SipProviderGenericPreset.getInstance());
        presetTableBuilder.add(SipProviderGlobalConnectSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderGnTelSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderGoetelSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderGreenItClassicVoicePreset.getInstance());
        presetTableBuilder.add(SipProviderHelinetPreset.getInstance());
        presetTableBuilder.add(SipProviderHfoNgnConnectPreset.getInstance());
        presetTableBuilder.add(SipProviderHlKommHlPhoneNgProfessional4Preset.getInstance());
        presetTableBuilder.add(SipProviderHostProfisSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderHtpBusinessFlexSipTrunkSmartPreset.getInstance());
        presetTableBuilder.add(SipProviderImecomHandsipT38FaxSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderImecomHandsipVoipSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderImplementItSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderInexioTrunkingWithoutRegistrationPreset.getInstance());
        presetTableBuilder.add(SipProviderInexioTrunkingWithRegistrationPreset.getInstance());
        presetTableBuilder.add(SipProviderIntelepeerSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderInterouteSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderIpAustriaSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderItkConnectSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderLevel3VoiceCompletePreset.getInstance());
        presetTableBuilder.add(SipProviderMkVoiceConnectPreset.getInstance());
        presetTableBuilder.add(SipProviderMNetSipTrunkPreset.getInstance());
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
        presetTableBuilder.add(SipProviderTelstraEpPreset.getInstance());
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
        presetTableBuilder.add(SipProviderVodafoneAnlagenAnschlussPlusPreset.getInstance());
        // This selector is in INSTANCE only. After the first build it is removed by its NAME
        // constant, and four Release 6 presets take its place in FINAL_INSTANCE.
        presetTableBuilder.add(SipProviderVodafoneAnlagenAnschlussSelectorPreset.getInstance());
        presetTableBuilder.add(SipProviderVodafoneSipTrunkPreset.getInstance());
        presetTableBuilder.add(SipProviderVoipMsPreset.getInstance());
        presetTableBuilder.add(SipProviderVoipRabbitVoipavatarPreset.getInstance());
        presetTableBuilder.add(SipProviderVoipUnlimitedPreset.getInstance());
        presetTableBuilder.add(SipProviderVoipVoicePreset.getInstance());
        presetTableBuilder.add(SipProviderBandwidthGlobalSipTrunkVoxbonePreset.getInstance());
        presetTableBuilder.add(SipProviderVoyantSipTrunkingPreset.getInstance());
        presetTableBuilder.add(SipProviderWilhelmTelWtsipfonPreset.getInstance());
        presetTableBuilder.add(SipProviderWobcomPreset.getInstance());
        presetTableBuilder.add(SipProviderWobcomSipTrunkPreset.getInstance());

        // Phone-system presets start here. Whether the sequence of add calls affects lookup or
        // display order depends on the builder; this code only fixes the order in which entries
        // are handed to it.
        presetTableBuilder.add(SipSystem3CxPhoneSystemPreset.getInstance());
        presetTableBuilder.add(SipSystemAastra800OpenComX320Preset.getInstance());
        presetTableBuilder.add(SipSystemAastraIntelligatePreset.getInstance());
        presetTableBuilder.add(SipSystemAastraOpenCom1000Preset.getInstance());
        presetTableBuilder.add(SipSystemAlcatelLucentOmniPcxEnterprisePreset.getInstance());
        presetTableBuilder.add(SipSystemAlcatelLucentOmniPcxOfficePreset.getInstance());
        presetTableBuilder.add(SipSystemAlcatelLucentOxoConnectPreset.getInstance());
        presetTableBuilder.add(SipSystemAnynodePreset.getInstance());
        presetTableBuilder.add(SipSystemAnywhere365Preset.getInstance());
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
        presetTableBuilder.add(SipSystemCaserisCeasarPreset.getInstance());
        presetTableBuilder.add(SipSystemCaserisTimio360Preset.getInstance());
        presetTableBuilder.add(SipSystemCiscoCallManagerExpressPreset.getInstance());
        presetTableBuilder.add(SipSystemCiscoCallManagerPreset.getInstance());
        presetTableBuilder.add(SipSystemCiscoGatewayPreset.getInstance());
        presetTableBuilder.add(SipSystemCiscoWebexCallingPreset.getInstance());
        presetTableBuilder.add(SipSystemClarityCommunicationCenterPreset.getInstance());
        presetTableBuilder.add(SipSystemDialogic1000MediaGatewayPreset.getInstance());
        presetTableBuilder.add(SipSystemDialogic2000MediaGatewayPreset.getInstance());
        presetTableBuilder.add(SipSystemDigiumSwitchvoxPreset.getInstance());
        presetTableBuilder.add(SipSystemEnghouseQmsPreset.getInstance());
        presetTableBuilder.add(SipSystemFive9Preset.getInstance());
        // The generic system preset, like the generic provider one, is not touched by the later
        // swaps and therefore appears in both tables.
        presetTableBuilder.add(SipSystemGenericPreset.getInstance());
        presetTableBuilder.add(SipSystemGenesysCloudPreset.getInstance());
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
        // The Teams selector is present in INSTANCE only. For the final table it is removed by
        // name and replaced by five direct-routing and local-media-optimization presets.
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

        presetTableBuilder.add(SipSystemXcapiLocalhostPreset.getInstance());
        presetTableBuilder.add(SipSystemXcapiPreset.getInstance());
        // The Zoom selector is the last entry before the first build. In the final table it is
        // swapped for three Zoom presets.
        presetTableBuilder.add(SipSystemZoomSelectorPreset.getInstance());

        // This build comes before any remove below, so INSTANCE is taken from the builder while it
        // still holds all three selectors. If this line moved after the edits, both getters would
        // hand out tables without the selectors and with all variants, and the two tables would no
        // longer differ.
        INSTANCE = presetTableBuilder.build();

        // ==== create a copy with final preset instances ====

        presetTableBuilder.remove(SipProviderVodafoneAnlagenAnschlussSelectorPreset.NAME);
        // These four presets are added only after INSTANCE was built, so they belong to
        // FINAL_INSTANCE alone. The remove above comes first, so the selector and its replacements
        // are not both present when the builder is read for the second build.
        presetTableBuilder.add(SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungPreset.getInstance());
        presetTableBuilder.add(SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungSecurePreset.getInstance());
        presetTableBuilder.add(SipProviderVodafoneIpAnlagenAnschlussRelease6StaticPreset.getInstance());
        presetTableBuilder.add(SipProviderVodafoneIpAnlagenAnschlussRelease6StaticSecurePreset.getInstance());

        // Same pattern as the Vodafone step. The selector is dropped by the NAME constant of its
        // own class, then the presets that stand in for it are added. Removing by the class
        // constant keeps this line tied to whatever name the selector preset reports.
        presetTableBuilder.remove(SipSystemMicrosoftTeamsSelectorPreset.NAME);
        presetTableBuilder.add(SipSystemMicrosoftTeamsDirectRoutingCarrierPreset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftTeamsDirectRoutingPreset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationPreset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationProxySbcPreset.getInstance());
        presetTableBuilder.add(SipSystemMicrosoftTeamsLocalMediaOptimizationSiteSbcPreset.getInstance());

        // This is the last swap. Across the three steps there are three remove calls and twelve
        // add calls: four Vodafone, five Teams and three Zoom presets.
        presetTableBuilder.remove(SipSystemZoomSelectorPreset.NAME);
        presetTableBuilder.add(SipSystemZoomContactCenterPreset.getInstance());
        presetTableBuilder.add(SipSystemZoomPhonePremisePeeringPbxPreset.getInstance());
        presetTableBuilder.add(SipSystemZoomPhoneProviderExchangePreset.getInstance());

        // The second build reads the edited builder. No code touches the builder after this line,
        // and the builder is not reachable from outside the block, so neither table can be changed
        // through it later.
        FINAL_INSTANCE = presetTableBuilder.build();
    }

    /**
     * Returns the table that still contains the three selector presets. It returns the same object
     * on every call, so all callers share one instance rather than getting a new table. The first
     * call to either getter runs the static block and builds both tables.
     */
    public static TelephonyStackPresetTable getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the table in which each of the three selectors is replaced by its concrete variants.
     * Like getInstance, it returns the same object every time and needs no prior call. Calling it
     * alone still builds INSTANCE too, since both tables come from one static block.
     */
    public static TelephonyStackPresetTable getFinalInstance() {
        return FINAL_INSTANCE;
    }

    /**
     * This is the only constructor and it is private, so other classes cannot create instances.
     * All access goes through the two static getters, and the shared state is just the two static
     * fields set during class initialization.
     */
    private PredefinedTelephonyStackPresetTable() {
        // utility class
    }
}
