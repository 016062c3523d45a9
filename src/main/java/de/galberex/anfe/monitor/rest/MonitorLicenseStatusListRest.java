/*
 * Converts a list of license status entries into either a JSON array or an IPCX dashboard list.
 * Each builder walks the list once and hands every element to the matching converter in
 * MonitorLicenseStatusRest.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorLicenseStatus;
import de.galberex.anfe.monitor.status.MonitorLicenseStatusList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe_ipcx.dashboard.licenses.AnfeIpcxDashboardLicenseStatusList;
import de.galberex.base.JsonArray;

/**
 * REST API helpers.
 */
public class MonitorLicenseStatusListRest {

    public static JsonArray toJson(final MonitorLicenseStatusList list, final DateTimeIsoFormat format) {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Elements are appended in iteration order, so an empty list yields an empty array and the
        // output order matches the input.
        for(final MonitorLicenseStatus status : list) {
            builder.add(MonitorLicenseStatusRest.toJson(status, format));
        }

        return builder.build();
    }

    public static AnfeIpcxDashboardLicenseStatusList toIpcxStruct(final MonitorLicenseStatusList list) {
        final AnfeIpcxDashboardLicenseStatusList.Builder builder = AnfeIpcxDashboardLicenseStatusList.Builder.newInstance();

        for(final MonitorLicenseStatus status : list) {
            builder.add(MonitorLicenseStatusRest.toIpcxStruct(status));
        }

        return builder.build();
    }
}
