/*
 * Converts a list of monitor certificate statuses into a JSON array or into the IPCX struct list,
 * element by element in iteration order. The JSON side delegates each element to
 * MonitorCertificateStatusRest with the chosen date format. The IPCX side builds each struct here,
 * deriving the certificate state from the expired flag and mapping the expiration warning enum
 * constant by constant.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorCertificateStatus;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe_ipcx.dashboard.certificates.AnfeIpcxCertificateState;
import de.galberex.anfe_ipcx.dashboard.certificates.AnfeIpcxExpirationWarning;
import de.galberex.anfe_ipcx.dashboard.certificates.AnfeIpcxMonitorCertificateStatus;
import de.galberex.anfe_ipcx.dashboard.certificates.AnfeIpcxMonitorCertificateStatusList;
import de.galberex.base.JsonArray;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbArguments;

/**
 * Converts a list of certificate statuses element by element, keeping the list order. An empty
 * list gives an empty array or struct list.
 */
public final class MonitorCertificateStatusListRest {

    public static JsonArray toJsonList(final MonitorCertificateStatusList source) {
        // Applies the default ISO format to every element.
        return toJsonList(source, DateTimeIsoFormat.getDefault());
    }

    public static JsonArray toJsonList(final MonitorCertificateStatusList source, final DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(iso, "iso");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (final MonitorCertificateStatus status : source) {
            builder.add(MonitorCertificateStatusRest.toJson(status, iso));
        }
        return builder.build();
    }

    public static AnfeIpcxMonitorCertificateStatusList toIpcxStruct(final MonitorCertificateStatusList source) {
        PbArguments.checkNotNull(source, "source");

        // The builder is given the list length first, and each status is converted by the private
        // overload, chosen by its parameter type.
        final AnfeIpcxMonitorCertificateStatusList.Builder builder = AnfeIpcxMonitorCertificateStatusList.Builder.newInstance(source.size());
        for (final MonitorCertificateStatus status : source) {
            builder.add(toIpcxStruct(status));
        }
        return builder.build();
    }

    /**
     * The authority is the issuer's common name and the common name the subject's, as in the
     * JSON form.
     */
    private static AnfeIpcxMonitorCertificateStatus toIpcxStruct(final MonitorCertificateStatus status) {
        // The state is reduced to two values: EXPIRED when isExpired is true, OK otherwise. The
        // remaining getters are passed through as they are.
        final AnfeIpcxMonitorCertificateStatus.Builder builder = AnfeIpcxMonitorCertificateStatus.Builder.newInstance()
            .setExpiresInDays(status.getExpiresInDays())
            .setState(status.isExpired() ? AnfeIpcxCertificateState.EXPIRED : AnfeIpcxCertificateState.OK)
            .setAuthority(status.getIssuerCommonName())
            .setCommonName(status.getSubjectCommonName())
            .setExpirationWarning(toIpcx(status.getExpirationWarning()))
            .setIssuerCountry(status.getIssuerCountry())
            .setIssuerCommonName(status.getIssuerCommonName())
            .setIssuerState(status.getIssuerState())
            .setIssuerLocality(status.getIssuerLocality())
            .setIssuerOrganization(status.getIssuerOrganization())
            .setIssuerOrganizationUnit(status.getIssuerOrganizationUnit())
            .setSubjectCountry(status.getSubjectCountry())
            .setSubjectCommonName(status.getSubjectCommonName())
            .setSubjectState(status.getSubjectState())
            .setSubjectLocality(status.getSubjectLocality())
            .setSubjectOrganization(status.getSubjectOrganization())
            .setSubjectOrganizationUnit(status.getSubjectOrganizationUnit())
            .setUsedAsDigitalIdentity(status.isUsedAsDigitalIdentity())
            .setUsedAsDigitalTrust(status.isUsedAsDigitalTrust())
            .setAcmeBased(status.isAcmeBased());
        // The validity dates are optionals unwrapped here, so an absent date leaves that setter
        // uncalled on the builder.
        if (status.getValidFrom().isPresent()) {
            builder.setValidFrom(status.getValidFrom().get());
        }
        if (status.getValidUntil().isPresent()) {
            builder.setValidUntil(status.getValidUntil().get());
        }
        return builder.build();
    }

    private static AnfeIpcxExpirationWarning toIpcx(final de.galberex.anynodemon.status.ExpirationWarning warning) {
        // Maps each warning constant to the IPCX constant of the same name. A constant without a
        // case here reaches default and raises UnimplementedEnumError rather than being passed on.
        switch (warning) {
            case NONE:
                return AnfeIpcxExpirationWarning.NONE;
            case WARNING:
                return AnfeIpcxExpirationWarning.WARNING;
            case CRITICAL:
                return AnfeIpcxExpirationWarning.CRITICAL;
            default:
                throw new UnimplementedEnumError(warning);
        }
    }

    /**
     * Not instantiable.
     */
    private MonitorCertificateStatusListRest() {
    }
}
