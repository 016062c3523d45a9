/*
 * Converts a TelephonyRewriteDomainTable to a JSON array of domain objects via
 * TelephonyRewriteDomainRest and back, and builds the IPCX table struct from that array. Reading
 * parses each object with TelephonyRewriteDomainRest.fromJson, so every domain read gets a newly
 * generated UUID name. Each parsed domain is added to the domain table taken from the given
 * ConfigStatusObjectTable.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelephonyRewriteDomainTable;
import de.galberex.pb.PbRestorationException;

public final class TelephonyRewriteDomainTableRest {

    public static JsonArray toJsonList(final TelephonyRewriteDomainTable source) {

        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (final TelephonyRewriteDomain telephonyRewriteDomainRecord : source) {
            // Domains appear in the array in the table's iteration order.
            builder.add(TelephonyRewriteDomainRest.toJson(telephonyRewriteDomainRecord));
        }

        return builder.build();
    }

    public static TelephonyRewriteDomainTable fromJson(final JsonArray objectList) throws PbException {
        // Starts from the empty status table, so the result holds only the parsed domains.
        return copyWithJson(ConfigStatusObjectTable.getEmptyInstance(), objectList);
    }

    public static TelephonyRewriteDomainTable copyWithJson(final ConfigStatusObjectTable source, final JsonArray objectList)
            throws PbException {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        // The builder starts with source's existing domains, and parsed ones are added to them.
        final TelephonyRewriteDomainTable.Builder telephonyRewriteDomainTableRecordBuilder = source.telephonyRewriteDomains().newBuilder();

        for (int i = 0; i < objectList.size(); i++) {

            final PbOptional<JsonObject> objectOptional = objectList.getObject(i);

            // Array elements for which getObject yields nothing are skipped.
            if (objectOptional.isPresent()) {

                // Uses fromJson, not copyWithJson, so an id key in the input does not match the
                // entry to an existing domain.
                final TelephonyRewriteDomain telephonyRewriteDomainRecord = TelephonyRewriteDomainRest.fromJson(objectOptional.get());

                telephonyRewriteDomainTableRecordBuilder.add(telephonyRewriteDomainRecord);
            }
        }

        return telephonyRewriteDomainTableRecordBuilder.build();
    }

    private TelephonyRewriteDomainTableRest() { }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxTelephonyRewriteDomainTable toIpcxStruct(final TelephonyRewriteDomainTable source) {
        try {
            // A null source is rejected inside toJsonList. A failed restore of its output becomes
            // an AssertionError.
            return AnfeIpcxTelephonyRewriteDomainTable.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
        } catch (final PbRestorationException e) {
            throw new AssertionError("The JSON form is no AnfeIpcxTelephonyRewriteDomainTable store.", e);
        }
    }
}
