/*
 * Defines the configuration flags of a plain SIP route, each a printable name plus an explicit
 * single-bit 64-bit id, and parses names back to constants through PbIdEnums. normalize reduces
 * any flag collection to a consistent immutable set. It drops sub-flags whose parent flag is
 * missing and keeps at most one OPTIONS sub-mode.
 */
package de.galberex.xzwo.siprt.plain;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum SiprtPlainFlag implements PbIdEnum {

    /**
     * Ids are written out directly as distinct powers of two (0x1 up to 0x100), so each flag
     * occupies its own bit. A new constant needs an unused bit.
     */
    FLOW (                      "SIPRT_PLAIN_FLAG_FLOW",
            0x0000000000000001L ),
    FLOW_PRIVATE (              "SIPRT_PLAIN_FLAG_FLOW_PRIVATE",
            0x0000000000000002L ),
    OPTIONS (                   "SIPRT_PLAIN_FLAG_OPTIONS",
            0x0000000000000004L ),
    OPTIONS_LOAD (              "SIPRT_PLAIN_FLAG_OPTIONS_LOAD",
            0x0000000000000008L ),
    OPTIONS_DOWN_ONLY (         "SIPRT_PLAIN_FLAG_OPTIONS_DOWN_ONLY",
            0x0000000000000010L ),
    OPTIONS_FLOW_ADDRESS (      "SIPRT_PLAIN_FLAG_OPTIONS_FLOW_ADDRESS",
            0x0000000000000020L ),
    LYNC_MASTER_DOMAIN_NAME(    "SIPRT_PLAIN_FLAG_LYNC_MASTER_DOMAIN_NAME",
            0x0000000000000040L ),
    LYNC_INCOMING(              "SIPRT_PLAIN_FLAG_LYNC_INCOMING",
            0x0000000000000080L ),
    FLOW_INCOMING(              "SIPRT_PLAIN_FLAG_FLOW_INCOMING",
            0x0000000000000100L )
    ;

    // -- Members --

    private final String name;

    private final long id;

    SiprtPlainFlag(final String name, final long id) {

        this.name = name;

        this.id = id;

    } // SiprtPlainFlag()

    /** {@inheritDoc}. */
    @Override
    public String toString() {

        return this.name;

    } // toString()

    /** {@inheritDoc}. */
    @Override
    public long id() {

        return this.id;

    } // id()

    public static PbOptional<SiprtPlainFlag> fromString(
            final String name) {
        return PbIdEnums.fromString(name, SiprtPlainFlag.values());
    } // fromString()

    public static PbOptional<SiprtPlainFlag> fromString(
            final PbOptional<String> name) {
        return PbIdEnums.fromString(name, SiprtPlainFlag.values());
    } // fromString()

    public static ImmutableSet<SiprtPlainFlag> normalize(
            final Iterable<SiprtPlainFlag> values) {

        PbArguments.checkNotNull(values, "values");

        // Copies the input into an EnumSet so that the contains checks below are independent of
        // the Iterable's type and ignore duplicates.
        final EnumSet<SiprtPlainFlag> oldValues =
                PbEnumSets.copyOf(values, SiprtPlainFlag.class);

        final ImmutableSet.Builder<SiprtPlainFlag> newValuesBuilder =
                ImmutableSet.builder();

        // FLOW_PRIVATE and FLOW_INCOMING are kept only under FLOW. For example, {FLOW_PRIVATE,
        // FLOW_INCOMING} without FLOW normalizes to an empty set.
        if (oldValues.contains(FLOW)) {

            newValuesBuilder.add(FLOW);

            if (oldValues.contains(FLOW_PRIVATE)) {

                newValuesBuilder.add(FLOW_PRIVATE);

            }

            if (oldValues.contains(FLOW_INCOMING)) {

                newValuesBuilder.add(FLOW_INCOMING);

            }

        } // if

        if (oldValues.contains(OPTIONS)) {

            newValuesBuilder.add(OPTIONS);

            // The OPTIONS sub-modes exclude each other, with priority LOAD, then DOWN_ONLY, then
            // FLOW_ADDRESS. {OPTIONS, OPTIONS_DOWN_ONLY, OPTIONS_FLOW_ADDRESS} becomes {OPTIONS,
            // OPTIONS_DOWN_ONLY}, and any sub-mode without OPTIONS is dropped.
            if (oldValues.contains(OPTIONS_LOAD)) {

                newValuesBuilder.add(OPTIONS_LOAD);

            } else if (oldValues.contains(OPTIONS_DOWN_ONLY)) {

                newValuesBuilder.add(OPTIONS_DOWN_ONLY);

            } else if (oldValues.contains(OPTIONS_FLOW_ADDRESS)) {

                newValuesBuilder.add(OPTIONS_FLOW_ADDRESS);

            }

        } // if


        // The two LYNC flags depend on no other flag and pass through unchanged.
        if (oldValues.contains(LYNC_MASTER_DOMAIN_NAME)) {

            newValuesBuilder.add(LYNC_MASTER_DOMAIN_NAME);

        }

        if (oldValues.contains(LYNC_INCOMING)) {

            newValuesBuilder.add(LYNC_INCOMING);

        }

        // The builder keeps insertion order, so the result lists FLOW flags, then OPTIONS flags,
        // then LYNC flags, whatever the input order was.
        return newValuesBuilder.build();

    } // normalize()

} // SiprtPlainFlag()
