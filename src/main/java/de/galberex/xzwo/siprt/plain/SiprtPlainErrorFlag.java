/*
 * Defines the error flags of a plain SIP route, each with a printable name and a 64-bit id that
 * PbIdEnumSets.id computes from a bit index. Names are parsed back to constants by PbIdEnums over
 * the full values() array, and normalize turns any collection of flags into an immutable set.
 */
package de.galberex.xzwo.siprt.plain;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SiprtPlainErrorFlag implements PbIdEnum {

    DOWN ("SIPRT_PLAIN_ERROR_FLAG_DOWN", 0),
    DOWN_RETRY_AFTER ("SIPRT_PLAIN_ERROR_FLAG_DOWN_RETRY_AFTER", 1),
    FAILOVER ("SIPRT_PLAIN_ERROR_FLAG_FAILOVER", 2),
    TERMINATE_INCOMING ("SIPRT_PLAIN_ERROR_FLAG_TERMINATE_INCOMING", 3),
    TERMINATE_OUTGOING ("SIPRT_PLAIN_ERROR_FLAG_TERMINATE_OUTGOING", 4)
    ;

    // -- Members --
    private final String name;
    private final long id;

    // -- Construction --
    private SiprtPlainErrorFlag(String name, int bit) {
        this.name = name;
        // Each constant stores only a bit index (0 to 4), and the id is built from it here, so the
        // constructor must keep these indexes distinct.
        this.id = PbIdEnumSets.id(bit);
    } // SiprtPlainErrorFlag()

    @Override
    public String toString() {
        return this.name;
    } // toString()

    /** {@inheritDoc}. */
    @Override
    public long id() {
        return this.id;
    } // id

    public static PbOptional<SiprtPlainErrorFlag> fromString(String value) {
        return PbIdEnums.fromString(value,  SiprtPlainErrorFlag.values());
    } // fromString()

    public static PbOptional<SiprtPlainErrorFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, SiprtPlainErrorFlag.values());
    } // fromString()

    // -- Public Methods --
    public static ImmutableSet<SiprtPlainErrorFlag> normalize(Iterable<SiprtPlainErrorFlag> values) {
        PbArguments.checkNotNull(values, "values");

        // Guava's immutableEnumSet removes duplicates and iterates in declaration order, so
        // {FAILOVER, DOWN, FAILOVER} normalizes to {DOWN, FAILOVER}. An empty input gives an empty
        // set.
        return Sets.immutableEnumSet(values);
    } // normalize()

} // class SiprtPlainErrorFlag
