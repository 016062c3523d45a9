/*
 * Maps each of eight flags to a SiprtPlainFlag counterpart and a power-of-two id from 1 to 128.
 * Flags can be parsed from strings through PbIdEnums. A collection of flags can be reduced to a
 * consistent subset. normalize drops dependent flags whose parent flag is absent and keeps at most
 * one OPTIONS sub-flag. fromXzwoType goes from a counterpart back to a flag by scanning every
 * constant for a match.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;

import java.util.EnumSet;

public enum AnfeIpcxSiprtPlainFlag implements PbIdEnum {

    FLOW(1L, SiprtPlainFlag.FLOW),

    FLOW_PRIVATE(2L, SiprtPlainFlag.FLOW_PRIVATE),

    OPTIONS(4L, SiprtPlainFlag.OPTIONS),

    OPTIONS_LOAD(8L, SiprtPlainFlag.OPTIONS_LOAD),

    OPTIONS_DOWN_ONLY(16L, SiprtPlainFlag.OPTIONS_DOWN_ONLY),

    OPTIONS_FLOW_ADDRESS(32L, SiprtPlainFlag.OPTIONS_FLOW_ADDRESS),

    LYNC_MASTER_DOMAIN_NAME(64L, SiprtPlainFlag.LYNC_MASTER_DOMAIN_NAME),

    LYNC_INCOMING(128L, SiprtPlainFlag.LYNC_INCOMING),
    ;

    private final long id;

    private final SiprtPlainFlag xzwoType;

    private AnfeIpcxSiprtPlainFlag(final long id, final SiprtPlainFlag xzwoType) {
        this.id = id;
        this.xzwoType = xzwoType;
    }

    @Override
    public long id() {
        return this.id;
    }

    public SiprtPlainFlag getXzwoType() {
        return this.xzwoType;
    }

    /**
     * Both overloads pass the full constant array, so PbIdEnums searches every flag; the matching
     * rules are those of PbIdEnums.
     */
    public static PbOptional<AnfeIpcxSiprtPlainFlag> fromString(final String value) {
        return PbIdEnums.fromString(value, AnfeIpcxSiprtPlainFlag.values());
    }

    public static PbOptional<AnfeIpcxSiprtPlainFlag> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, AnfeIpcxSiprtPlainFlag.values());
    }

    /**
     * The result is built in a fixed order whatever the input order: the FLOW group, then the
     * OPTIONS group, then the two LYNC flags. Duplicates in the input collapse in the EnumSet
     * copy. Example: {FLOW_PRIVATE, OPTIONS, OPTIONS_DOWN_ONLY, OPTIONS_FLOW_ADDRESS,
     * LYNC_INCOMING} gives [OPTIONS, OPTIONS_DOWN_ONLY, LYNC_INCOMING]. FLOW_PRIVATE falls away
     * because FLOW is absent, and DOWN_ONLY wins over FLOW_ADDRESS.
     */
    public static ImmutableSet<AnfeIpcxSiprtPlainFlag> normalize(final Iterable<AnfeIpcxSiprtPlainFlag> values) {
        PbArguments.checkNotNull(values, "values");
        final EnumSet<AnfeIpcxSiprtPlainFlag> oldValues = PbEnumSets.copyOf(values, AnfeIpcxSiprtPlainFlag.class);
        final ImmutableSet.Builder<AnfeIpcxSiprtPlainFlag> newValuesBuilder = ImmutableSet.builder();
        if (oldValues.contains(FLOW)) {
            newValuesBuilder.add(FLOW);
            if (oldValues.contains(FLOW_PRIVATE)) {
                newValuesBuilder.add(FLOW_PRIVATE);
            }
        }
        if (oldValues.contains(OPTIONS)) {
            newValuesBuilder.add(OPTIONS);
            // The sub-flags are checked in priority order LOAD, DOWN_ONLY, FLOW_ADDRESS, and only
            // the first one present is kept.
            if (oldValues.contains(OPTIONS_LOAD)) {
                newValuesBuilder.add(OPTIONS_LOAD);
            } else if (oldValues.contains(OPTIONS_DOWN_ONLY)) {
                newValuesBuilder.add(OPTIONS_DOWN_ONLY);
            } else if (oldValues.contains(OPTIONS_FLOW_ADDRESS)) {
                newValuesBuilder.add(OPTIONS_FLOW_ADDRESS);
            }
        }
        if (oldValues.contains(LYNC_MASTER_DOMAIN_NAME)) {
            newValuesBuilder.add(LYNC_MASTER_DOMAIN_NAME);
        }
        if (oldValues.contains(LYNC_INCOMING)) {
            newValuesBuilder.add(LYNC_INCOMING);
        }
        return newValuesBuilder.build();
    }

    /**
     * The scan is linear over all constants, and a counterpart with no matching constant ends in
     * UnimplementedEnumError rather than a null return.
     */
    public static AnfeIpcxSiprtPlainFlag fromXzwoType(final SiprtPlainFlag xzwoType) {
        PbArguments.checkNotNull(xzwoType, "xzwoType");
        for (final AnfeIpcxSiprtPlainFlag value : AnfeIpcxSiprtPlainFlag.values()) {
            if (value.getXzwoType() == xzwoType) {
                return value;
            }
        }
        throw new UnimplementedEnumError(xzwoType);
    }
}
