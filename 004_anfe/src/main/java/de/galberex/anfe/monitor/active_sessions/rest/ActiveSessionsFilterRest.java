/*
 * Reads an active-calls query filter from a JSON request object. Each recognised field is copied
 * into a filter builder, and fields that are absent or cannot be converted stay at the builder's
 * defaults. The JSON keys it looks up are listed in the private Values enum.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorActiveCallsFilterNumberMode;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;

public class ActiveSessionsFilterRest {

    public static AnmMonitorQueryActiveCallsFilter fromJson(final PbJsonObject object) {

        final AnmMonitorQueryActiveCallsFilter.Builder builder = AnmMonitorQueryActiveCallsFilter.Builder
                .newInstance();
        // The count is set only when fromInt yields a value; otherwise the builder keeps its
        // default count.
        final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(object.getInt(Values.COUNT.getName()));
        if (count.isPresent()) {
            builder.setCount(count.get());
        }

        final PbOptional<PbNotEmptyString> nodeFilter = PbNotEmptyString
                .fromString(object.getString(Values.NODE_FILTER.getName()));
        if (nodeFilter.isPresent()) {
            builder.setFilterByNode(nodeFilter.get());
        }

        final PbOptional<PbNotEmptyString> routeFilter = PbNotEmptyString
                .fromString(object.getString(Values.ROUTE_FILTER.getName()));
        if (routeFilter.isPresent()) {
            builder.setFilterByRoute(routeFilter.get());
        }

        // Unlike node and route, the number filter is passed on as the raw string, without the
        // PbNotEmptyString conversion, so any string present under this key is set.
        final PbOptional<String> numberFilter = object.getString(Values.NUMBER_FILTER.getName());
        if (numberFilter.isPresent()) {
            builder.setFilterByNumber(numberFilter.get());
        }

        // When fromString yields nothing for the mode text, the builder's number mode is left
        // unchanged.
        final PbOptional<AnmMonitorActiveCallsFilterNumberMode> numberFilterMode = AnmMonitorActiveCallsFilterNumberMode
                .fromString(object.getString(Values.NUMBER_FILTER_MODE.getName()));
        if (numberFilterMode.isPresent()) {
            builder.setFilterByNumberMode(numberFilterMode.get());
        }

        return builder.build();
    }

    /**
     * JSON key names for the filter fields; getName and toString both return the key.
     */
    private static enum Values {
        COUNT("count"),
        NODE_FILTER("nodeFilter"),
        ROUTE_FILTER("routeFilter"),
        NUMBER_FILTER("numberFilter"),
        NUMBER_FILTER_MODE("numberFilterMode");

        private final String name;

        private Values(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

    }
}
