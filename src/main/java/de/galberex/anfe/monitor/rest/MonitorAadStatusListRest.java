/*
 * Turns the monitor's Azure Active Directory statuses into a JSON array or an IPCX struct list,
 * one entry per status in iteration order. Both outputs read the same AadStatus getters and rename
 * four of them: comment becomes displayName, object record name becomes name, network object
 * record name becomes networkController, and status becomes state. The JSON path unwraps each
 * optional, writes a key only when its value is present and formats the last search time as text.
 * The IPCX path hands the optionals to the struct builder as they are.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe_ipcx.dashboard.azureActiveDirectories.AnfeIpcxAzureActiveDirectory;
import de.galberex.anfe_ipcx.dashboard.azureActiveDirectories.AnfeIpcxAzureActiveDirectoryList;
import de.galberex.anynodemon.aad_status.AadStatus;
import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbArguments;

/**
 * Converts the Azure Active Directory statuses reported by the monitor to json and to the IPCX
 * structure, keeping the list order. Absent values leave their keys out; the keys are those of the
 * IPCX structure.
 */
public final class MonitorAadStatusListRest {

    /**
     * Key names of the JSON object written by toJson; toString returns the key.
     */
    private enum Values {
        DISPLAY_NAME("displayName"),
        NAME("name"),
        NETWORK_CONTROLLER("networkController"),
        NETWORK_UP("networkUp"),
        HOSTNAME("hostname"),
        RESOURCE_URL("resourceUrl"),
        APPLICATION_NAME("applicationName"),
        MSGRAPH_API_VERSION("msgraphApiVersion"),
        OAUTH_AUTO_REFRESH("oauthAutoRefresh"),
        PAGE_SIZE("pageSize"),
        CACHE_DURATION("cacheDuration"),
        STATE("state"),
        CACHE_STATE("cacheState"),
        SEARCH_COUNT("searchCount"),
        SEARCH_FAILS("searchFails"),
        FILTER_ACTIVE("filterActive"),
        FILTER_ERROR_DESCRIPTION("filterErrorDescription"),
        FILTER_ERROR_POSITION("filterErrorPosition"),
        LAST_SEARCH_TIME("lastSearchTime");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static JsonArray toJsonList(final AadStatusList source) {
        // Uses the default ISO format for the lastSearchTime values.
        return toJsonList(source, DateTimeIsoFormat.getDefault());
    }

    public static JsonArray toJsonList(final AadStatusList source, final DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(iso, "iso");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        // An empty list gives an empty array, and each element goes through toJson with the same
        // format.
        for (final AadStatus status : source) {
            builder.add(toJson(status, iso));
        }
        return builder.build();
    }

    public static JsonObject toJson(final AadStatus status, final DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(status, "status");
        PbArguments.checkNotNull(iso, "iso");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // Every field except filterActive is skipped when absent, so a status with nothing else
        // set gives {"filterActive":false} or {"filterActive":true}.
        if (status.getComment().isPresent()) {
            builder.putString(Values.DISPLAY_NAME.toString(), status.getComment().get());
        }
        if (status.getObjectRecordName().isPresent()) {
            // Record names, like the API version, state and cache state below, are written as
            // their toString text.
            builder.putString(Values.NAME.toString(), status.getObjectRecordName().get().toString());
        }
        if (status.getNetworkObjectRecordName().isPresent()) {
            builder.putString(Values.NETWORK_CONTROLLER.toString(), status.getNetworkObjectRecordName().get().toString());
        }
        if (status.getNetworkUp().isPresent()) {
            builder.putBool(Values.NETWORK_UP.toString(), status.getNetworkUp().get());
        }
        if (status.getHostname().isPresent()) {
            builder.putString(Values.HOSTNAME.toString(), status.getHostname().get());
        }
        if (status.getResourceUrl().isPresent()) {
            builder.putString(Values.RESOURCE_URL.toString(), status.getResourceUrl().get());
        }
        if (status.getApplicationName().isPresent()) {
            builder.putString(Values.APPLICATION_NAME.toString(), status.getApplicationName().get());
        }
        if (status.getMsgraphApiVersion().isPresent()) {
            builder.putString(Values.MSGRAPH_API_VERSION.toString(), status.getMsgraphApiVersion().get().toString());
        }
        if (status.getOauthAutoRefresh().isPresent()) {
            builder.putBool(Values.OAUTH_AUTO_REFRESH.toString(), status.getOauthAutoRefresh().get());
        }
        if (status.getPageSize().isPresent()) {
            builder.putInt(Values.PAGE_SIZE.toString(), status.getPageSize().get().intValue());
        }
        if (status.getCacheDuration().isPresent()) {
            builder.putInt(Values.CACHE_DURATION.toString(), status.getCacheDuration().get().intValue());
        }
        if (status.getStatus().isPresent()) {
            builder.putString(Values.STATE.toString(), status.getStatus().get().toString());
        }
        if (status.getCacheState().isPresent()) {
            builder.putString(Values.CACHE_STATE.toString(), status.getCacheState().get().toString());
        }
        if (status.getSearchCount().isPresent()) {
            // The search count is the only number written as a long; page size, cache duration,
            // search fails and filter error position are written as ints.
            builder.putLong(Values.SEARCH_COUNT.toString(), status.getSearchCount().get().longValue());
        }
        if (status.getSearchFails().isPresent()) {
            builder.putInt(Values.SEARCH_FAILS.toString(), status.getSearchFails().get().intValue());
        }
        // Written on every call, since this value has no presence check.
        builder.putBool(Values.FILTER_ACTIVE.toString(), status.isFilterActive());
        if (status.getFilterErrorDescription().isPresent()) {
            builder.putString(Values.FILTER_ERROR_DESCRIPTION.toString(), status.getFilterErrorDescription().get());
        }
        if (status.getFilterErrorPosition().isPresent()) {
            builder.putInt(Values.FILTER_ERROR_POSITION.toString(), status.getFilterErrorPosition().get());
        }
        if (status.getLastSearchTime().isPresent()) {
            // The only place where the iso argument is used; the time is rendered as a string with
            // that format.
            builder.putString(Values.LAST_SEARCH_TIME.toString(), DateTimeIsoFormat.dateToString(status.getLastSearchTime().get(), iso));
        }
        return builder.build();
    }

    public static AnfeIpcxAzureActiveDirectoryList toIpcxStruct(final AadStatusList source) {
        PbArguments.checkNotNull(source, "source");

        // The builder is given the list length up front, and an empty list gives an empty struct
        // list.
        final AnfeIpcxAzureActiveDirectoryList.Builder builder = AnfeIpcxAzureActiveDirectoryList.Builder.newInstance(source.size());
        for (final AadStatus status : source) {
            // The optionals are passed to the setters unchanged, so presence is carried into the
            // struct without the per-field checks toJson makes.
            builder.add(AnfeIpcxAzureActiveDirectory.Builder.newInstance()
                .setDisplayName(status.getComment())
                .setName(status.getObjectRecordName())
                .setNetworkController(status.getNetworkObjectRecordName())
                .setNetworkUp(status.getNetworkUp())
                .setHostname(status.getHostname())
                .setResourceUrl(status.getResourceUrl())
                .setApplicationName(status.getApplicationName())
                .setMsgraphApiVersion(status.getMsgraphApiVersion())
                .setOauthAutoRefresh(status.getOauthAutoRefresh())
                .setPageSize(status.getPageSize())
                .setCacheDuration(status.getCacheDuration())
                .setState(status.getStatus())
                .setCacheState(status.getCacheState())
                .setSearchCount(status.getSearchCount())
                .setSearchFails(status.getSearchFails())
                .setFilterActive(status.isFilterActive())
                .setFilterErrorDescription(status.getFilterErrorDescription())
                .setFilterErrorPosition(status.getFilterErrorPosition())
                .setLastSearchTime(status.getLastSearchTime())
                .build());
        }
        return builder.build();
    }

    /**
     * Not instantiable; the class offers only static conversions.
     */
    private MonitorAadStatusListRest() {
    }
}
