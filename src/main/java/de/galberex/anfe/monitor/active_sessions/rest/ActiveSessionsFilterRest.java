/*
 * Converts an AnfeIpcxActiveSessionsFilter into an AnmMonitorQueryActiveCallsFilter by copying its
 * count and its node, route and number filters onto a builder.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.anfe_ipcx.active_sessions.AnfeIpcxActiveSessionsFilter;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;

public class ActiveSessionsFilterRest {

    public static AnmMonitorQueryActiveCallsFilter fromIpcxStruct(final AnfeIpcxActiveSessionsFilter restStruct) {

        AnmMonitorQueryActiveCallsFilter.Builder builder = AnmMonitorQueryActiveCallsFilter.Builder.newInstance();

        builder.setCount(restStruct.getCount())
                .setFilterByNode(restStruct.getNodeFilter())
                .setFilterByRoute(restStruct.getRouteFilter())
                .setFilterByNumber(restStruct.getNumberFilter());

        // The number filter mode is optional: when it is absent, its setter is skipped, so the
        // built filter keeps whatever mode the builder starts with.
        if (restStruct.getNumberFilterMode().isPresent()) {
            builder.setFilterByNumberMode(restStruct.getNumberFilterMode().get());
        }

        return builder.build();
    }

}
