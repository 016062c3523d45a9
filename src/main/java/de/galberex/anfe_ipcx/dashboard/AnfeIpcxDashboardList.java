/*
 * Enumerates the dashboard lists, each constant carrying a fixed text name that toString returns.
 * Both fromString overloads hand the string and every constant to the shared Enums helper and
 * return its result as a PbOptional.
 */
package de.galberex.anfe_ipcx.dashboard;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxDashboardList {

    /**
     * Some text names differ from the constant name by more than case; for example,
     * DIRECTORY_ROUTE_SUPERVISION yields directoryRouteSupervisions. Code that compares text must
     * therefore use toString rather than name().
     */
    SIP_NODES("sipNodes"), WEBRTC_NODES("webrtcNodes"), SFB_UCMA_NODES("sfbUcmaNodes"), NETWORK_CONTROLLERS("networkControllers"), LDAP_CONNECTIONS("ldapConnections"), LDAP_DIRECTORIES("ldapDirectories"), NUMBER_VALIDATION_ROUTE_SUPERVISION("numberValidationRouteSupervision"), CERTIFICATES("certificates"), AZURE_ACTIVE_DIRECTORIES("azureActiveDirectories"), REST_CLIENT_ROUTE_SUPERVISION("restClientRouteSupervision"), REQUEST_ROUTERS("requestRouters"), DIRECTORY_ROUTE_SUPERVISION("directoryRouteSupervisions"), CONDITONS("conditions"), CERTIFICATE_ISSUANCE("certificateIssuance"), LICENSES_IN_USE("licensesInUse"), LICENSES_INSTALLED("licensesInstalled");

    private final String name;

    private AnfeIpcxDashboardList(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AnfeIpcxDashboardList> fromString(String string) {
        return Enums.fromString(string, values());
    }

    /**
     * Overload for an optional input; how an absent string is handled is left to Enums.fromString.
     */
    public static PbOptional<AnfeIpcxDashboardList> fromString(PbOptional<String> string) {
        return Enums.fromString(string, values());
    }
}
