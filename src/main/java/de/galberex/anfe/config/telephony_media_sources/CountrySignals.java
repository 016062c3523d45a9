/*
 * Maps each supported country to its default dial-tone and ringing-tone presets from
 * MsAudioDefaults, keeping every tone in a PbOptional so a missing preset is an empty value rather
 * than null. The constructor picked by each constant's argument count decides which tones are
 * present: CUSTOM has none, and RUSSIAN_FEDERATION has only a ringing tone. The two fromString
 * methods turn text back into a constant.
 */
package de.galberex.anfe.config.telephony_media_sources;

import static de.galberex.xzwo.ms.audio.MsAudioDefaults.*;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.ms.audio.MsAudioDefaults;

public enum CountrySignals {

    // @formatter:off
    CUSTOM(),
    AUSTRALIA(E180_AU_DIAL, E180_AU_RINGING),
    AUSTRIA(E180_AT_DIAL, E180_AT_RINGING),
    BELGIUM(E180_BE_DIAL, E180_BE_RINGING),
    CANADA(E180_CA_DIAL, E180_CA_RINGING),
    SWITZERLAND(E180_CH_DIAL, E180_CH_RINGING),
    CHINA(E180_CN_DIAL, E180_CN_RINGING),
    GERMANY(E180_DE_DIAL, E180_DE_RINGING),
    DENMARK(E180_DK_DIAL, E180_DK_RINGING),
    SPAIN(E180_ES_DIAL, E180_ES_RINGING),
    FINLAND(E180_FI_DIAL, E180_FI_RINGING),
    FRANCE(E180_FR_DIAL, E180_FR_RINGING),
    GREAT_BRITAIN(E180_GB_DIAL, E180_GB_RINGING),
    GREECE(E180_GR_DIAL, E180_GR_RINGING),
    HONG_KONG(E180_HK_DIAL, E180_HK_RINGING),
    IRELAND(E180_IE_DIAL, E180_IE_RINGING),
    INDIA(E180_IN_DIAL, E180_IN_RINGING),
    ITALY(E180_IT_DIAL, E180_IT_RINGING),
    SOUTH_KOREA(E180_KR_DIAL, E180_KR_RINGING),
    MALAYSIA(E180_MY_DIAL, E180_MY_RINGING),
    NETHERLANDS(E180_NL_DIAL, E180_NL_RINGING),
    NORWAY(E180_NO_DIAL, E180_NO_RINGING),
    POLAND(E180_PL_DIAL, E180_PL_RINGING),
    PORTUGAL(E180_PT_DIAL, E180_PT_RINGING),
    /**
     * Only a ringing preset is given, so the one-argument constructor runs and getDialDefault
     * stays empty for this country.
     */
    RUSSIAN_FEDERATION(E180_RU_RINGING),
    SWEDEN(E180_SE_DIAL, E180_SE_RINGING),
    SINGAPORE(E180_SG_DIAL, E180_SG_RINGING),
    UNITED_STATES(E180_US_DIAL, E180_US_RINGING),
    ;
    // @formatter:on

    public static PbOptional<CountrySignals> fromString(final String value) {
        // Matches the text against every constant through the shared Enums helper and hands back
        // the outcome as a PbOptional.
        return Enums.fromString(value, CountrySignals.values());
    }

    /**
     * Overload for text that may itself be absent, such as a value read from a store.
     */
    public static PbOptional<CountrySignals> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, CountrySignals.values());
    }

    /**
     * Every constructor assigns all four fields, so none is ever null; an absent tone is
     * PbOptional.empty().
     */
    private final PbOptional<MsAudioDefaults> dialDefault;
    private final PbOptional<MsAudioDefaults> ringDefault;
    private final PbOptional<MsAudioDefaults> busyDefault;
    private final PbOptional<MsAudioDefaults> congestionDefault;

    /**
     * Used by CUSTOM.
     */
    private CountrySignals() {
        this.dialDefault = PbOptional.empty();
        this.ringDefault = PbOptional.empty();
        this.busyDefault = PbOptional.empty();
        this.congestionDefault = PbOptional.empty();
    }

    /**
     * Takes only the ringing tone; dial, busy and congestion stay empty.
     */
    private CountrySignals(final MsAudioDefaults ringDefault) {
        this.dialDefault = PbOptional.empty();
        this.ringDefault = PbOptional.of(ringDefault);
        this.busyDefault = PbOptional.empty();
        this.congestionDefault = PbOptional.empty();
    }

    /**
     * The form used by most countries: dial and ringing present, busy and congestion empty.
     */
    private CountrySignals(final MsAudioDefaults dialDefault, final MsAudioDefaults ringDefault) {
        this.dialDefault = PbOptional.of(dialDefault);
        this.ringDefault = PbOptional.of(ringDefault);
        this.busyDefault = PbOptional.empty();
        this.congestionDefault = PbOptional.empty();
    }

    private CountrySignals(
            final MsAudioDefaults dialDefault,
            final MsAudioDefaults ringDefault,
            final MsAudioDefaults busyDefault,
            final MsAudioDefaults congestionDefault) {
        this.dialDefault = PbOptional.of(dialDefault);
        this.ringDefault = PbOptional.of(ringDefault);
        this.busyDefault = PbOptional.of(busyDefault);
        this.congestionDefault = PbOptional.of(congestionDefault);
    }

    /**
     * Hands back the stored optional as it is; callers must check isPresent before get.
     */
    public PbOptional<MsAudioDefaults> getDialDefault() {
        return this.dialDefault;
    }

    public PbOptional<MsAudioDefaults> getRingDefault() {
        return this.ringDefault;
    }

    public PbOptional<MsAudioDefaults> getBusyDefault() {
        return this.busyDefault;
    }

    public PbOptional<MsAudioDefaults> getCongestionDefault() {
        return this.congestionDefault;
    }
}
