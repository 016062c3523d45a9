/*
 * Serializes a whole table of certificate issuance states by walking its entries in iteration
 * order and handing each entry's state to CertificateIssuanceStateRest. The result is either a
 * JsonArray or an IPCX status list with one element per entry.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxDashbardCertificateIssuanceStatusList;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTable;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTableEntry;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;

public class CertificateIssuanceStateTableRest
{
    public static JsonArray toJson(final CertificateIssuanceStateTable table)
    {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // A single entry whose state is not ACME makes the delegate throw UnimplementedException,
        // so the whole call fails and no partial array is returned.
        for (final CertificateIssuanceStateTableEntry state : table)
            builder.add(CertificateIssuanceStateRest.toJson(state.getState()));

        return builder.build();
    }


    public static AnfeIpcxDashbardCertificateIssuanceStatusList toIpcxStruct(final CertificateIssuanceStateTable table)
    {
        // Rejects a null table before any builder is created.
        PbArguments.checkNotNull(table, "table");

        final AnfeIpcxDashbardCertificateIssuanceStatusList.Builder builder = AnfeIpcxDashbardCertificateIssuanceStatusList.Builder.newInstance();

        for (final CertificateIssuanceStateTableEntry state : table)
            builder.add(CertificateIssuanceStateRest.toIpcxStruct(state.getState()));

        return builder.build();
    }
}
