/*
 * Each constant wraps the TelStatus constant of the same name, covering every TelStatus except
 * SUCCESS. The wrapped value supplies the name string and the numeric id, so both enums report the
 * same text and id for a status. Name lookups search only this enum's own constants through
 * PbIdEnums.
 */
package de.galberex.xzwo.tel;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * No sucesses status codes.
 */
public enum TelStatusNoSuccess implements PbIdEnum {
    /**
     * Because SUCCESS is left out, ids here run from 1 for DIAL_STRING to 32 for
     * DOMAIN_SPECIFIC_19.
     */
    DIAL_STRING(TelStatus.DIAL_STRING),
    NETWORK_PERMISSION(TelStatus.NETWORK_PERMISSION),
    NETWORK_CONGESTION(TelStatus.NETWORK_CONGESTION),
    NETWORK_EQUIPMENT(TelStatus.NETWORK_EQUIPMENT),
    USER_BUSY(TelStatus.USER_BUSY),
    USER_REDIRECTED(TelStatus.USER_REDIRECTED),
    USER_NOT_RESPONDING(TelStatus.USER_NOT_RESPONDING),
    USER_NOT_SELECTED(TelStatus.USER_NOT_SELECTED),
    USER_REJECTED(TelStatus.USER_REJECTED),
    USER_TERMINATED(TelStatus.USER_TERMINATED),
    MEDIA_NEGOTIATION(TelStatus.MEDIA_NEGOTIATION),
    ERROR(TelStatus.ERROR),
    DOMAIN_SPECIFIC_0(TelStatus.DOMAIN_SPECIFIC_0),
    DOMAIN_SPECIFIC_1(TelStatus.DOMAIN_SPECIFIC_1),
    DOMAIN_SPECIFIC_2(TelStatus.DOMAIN_SPECIFIC_2),
    DOMAIN_SPECIFIC_3(TelStatus.DOMAIN_SPECIFIC_3),
    DOMAIN_SPECIFIC_4(TelStatus.DOMAIN_SPECIFIC_4),
    DOMAIN_SPECIFIC_5(TelStatus.DOMAIN_SPECIFIC_5),
    DOMAIN_SPECIFIC_6(TelStatus.DOMAIN_SPECIFIC_6),
    DOMAIN_SPECIFIC_7(TelStatus.DOMAIN_SPECIFIC_7),
    DOMAIN_SPECIFIC_8(TelStatus.DOMAIN_SPECIFIC_8),
    DOMAIN_SPECIFIC_9(TelStatus.DOMAIN_SPECIFIC_9),
    DOMAIN_SPECIFIC_10(TelStatus.DOMAIN_SPECIFIC_10),
    DOMAIN_SPECIFIC_11(TelStatus.DOMAIN_SPECIFIC_11),
    DOMAIN_SPECIFIC_12(TelStatus.DOMAIN_SPECIFIC_12),
    DOMAIN_SPECIFIC_13(TelStatus.DOMAIN_SPECIFIC_13),
    DOMAIN_SPECIFIC_14(TelStatus.DOMAIN_SPECIFIC_14),
    DOMAIN_SPECIFIC_15(TelStatus.DOMAIN_SPECIFIC_15),
    DOMAIN_SPECIFIC_16(TelStatus.DOMAIN_SPECIFIC_16),
    DOMAIN_SPECIFIC_17(TelStatus.DOMAIN_SPECIFIC_17),
    DOMAIN_SPECIFIC_18(TelStatus.DOMAIN_SPECIFIC_18),
    DOMAIN_SPECIFIC_19(TelStatus.DOMAIN_SPECIFIC_19);

    /**
     * The single source of name and id. Both toString and id delegate to it, so they cannot drift
     * from TelStatus.
     */
    private final TelStatus status;

    TelStatusNoSuccess(TelStatus status) {
        this.status = status;
    }

    /**
     * As {@link TelStatus}.
     */
    public TelStatus asTelStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // Returns the wrapped name, not the Java constant name. For example, USER_BUSY gives
        // "TEL_STATUS_USER_BUSY".
        return this.status.toString();
    }

    public long id() {
        // For example, USER_BUSY gives 5, the same id as TelStatus.USER_BUSY.
        return this.status.id();
    }

    /**
     * Find by name.
     *
     * @param name the name.
     */
    public static PbOptional<TelStatusNoSuccess> fromString(String name) {
        // Passing values() limits the search to the failure codes declared in this enum.
        return PbIdEnums.fromString(name, values());
    }

    /**
     * Find by name.
     *
     * @param name the name.
     */
    public static PbOptional<TelStatusNoSuccess> fromString(PbOptional<String> name) {
        return PbIdEnums.fromString(name, values());
    }
}
