/*
 * Names the three route results ABORT, IGNORE and CONITNUE as PbIdEnum constants with prefixed
 * text and index-based ids. It offers the same text lookup and set normalization as the other
 * enums in this package.
 */
package de.galberex.xzwo.numvalrt;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum NumvalrtRouteResult implements PbIdEnum {
    ABORT  ("NUMVALRT_ROUTE_RESULT_ABORT",   0),
    IGNORE ("NUMVALRT_ROUTE_RESULT_IGNORE",  1),
    CONITNUE("NUMVALRT_ROUTE_RESULT_CONTINUE",2);

    private final String name;
    private final long   id;

    private NumvalrtRouteResult(final String name, final int idx) {
        this.name = name;
        this.id   = PbIdEnumSets.id(idx);
    }

    /**
     * Gives the prefixed text rather than the constant name, for example
     * NUMVALRT_ROUTE_RESULT_CONTINUE for CONITNUE.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<NumvalrtRouteResult> fromString(final String text) {
        return PbIdEnums.<NumvalrtRouteResult>fromString(text, values());
    }

    public static PbOptional<NumvalrtRouteResult> fromString(final PbOptional<String> optional_text) {
        return PbIdEnums.<NumvalrtRouteResult>fromString(optional_text, values());
    }

    /**
     * Rejects a null iterable through PbArguments. Otherwise [CONITNUE, ABORT, CONITNUE]
     * normalizes to {ABORT, CONITNUE}.
     */
    public static ImmutableSet<NumvalrtRouteResult> normalize(final Iterable<NumvalrtRouteResult> numvalrt_route_results) {
        PbArguments.checkNotNull(numvalrt_route_results, "values");
        return Sets.immutableEnumSet(numvalrt_route_results);
    }

}
