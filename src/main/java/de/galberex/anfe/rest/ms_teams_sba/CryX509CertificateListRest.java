/*
 * Turns a certificate list into a JSON array of per-certificate objects and back, passing each
 * element to CryX509CertificateRest. Writing keeps every certificate in list order. Reading is
 * lenient: elements that are not objects, or that fail to restore, are dropped silently. So the
 * restored list can be shorter than the array, and no exception reaches the caller for a bad
 * element.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class CryX509CertificateListRest {

    public static JsonArray toJsonList(final CryX509CertificateList source) {
        checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (final CryX509Certificate item : source) {
            builder.add(CryX509CertificateRest.toJson(item));
        }

        return builder.build();
    }

    /**
     * Starts from the empty list, so the result holds only the certificates read from the array.
     */
    public static CryX509CertificateList fromJson(final JsonArray objectList) {
        return CryX509CertificateListRest.copyWithJson(CryX509CertificateList.getEmptyInstance(), objectList);
    }

    public static CryX509CertificateList copyWithJson(final CryX509CertificateList source, final JsonArray objectList) {
        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        // The builder is created from source, so restored certificates are added after whatever
        // source already holds.
        final CryX509CertificateList.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); ++i) {
            final PbOptional<JsonObject> object = objectList.getObject(i);

            // Array elements that are not JSON objects are passed over without any error.
            if (object.isPresent()) {

                final CryX509Certificate item;
                try {
                    item = CryX509CertificateRest.fromJson(object.get());
                } catch (final PbException e) {
                    continue;
                }

                builder.add(item);
            }
        }

        return builder.build();
    }

    private CryX509CertificateListRest() {
    }
}
