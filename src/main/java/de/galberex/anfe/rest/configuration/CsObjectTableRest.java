package de.galberex.anfe.rest.configuration;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonObject.Builder;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;

/**
 * {@code CsObjectTableRest} converts a {@code CsObjectTable} object to a {@code JsonObject}.
 */
public final class CsObjectTableRest {

    /**
     * Creates a JSON representation of a {@code CsObjectTable} object.
     *
     * @param source              the store object table
     * @param includeDefaults     if {@code true}, default properties will be included
     * @param includePrivateData  if {@code true}, private data will be included
     * @param unmodifiedObjects   names of unmodified object records, written as empty objects
     * @param variant             the configuration variant
     * @return a JSON representation of the object table
     * @throws ConversionException      if converting the object table fails
     */
    public static JsonObject toJsonList(CsObjectTable source,
                                        boolean includeDefaults,
                                        boolean includePrivateData,
                                        CsObjectRecordNameSet unmodifiedObjects,
                                        CsConfigurationVariant variant)
            throws PbConversionException {
        checkNotNull(source, "source");

        Builder builder = Builder.newInstance();
        // Record names become JSON keys, so each name string must be unique within the table.
        for (CsObjectRecord<?> item : source) {
            // An unmodified record is written as an empty object, so reading it back yields a
            // record with no stored data rather than its full content.
            if (unmodifiedObjects.contains(item.getName())) {
                // For unmodified objects no data is stored.
                builder.put(item.getName().toString(), JsonObject.getDefaultInstance());
            } else {
                builder.putObject(item.getName().toString(),
                                  CsObjectRecordRest.toJson(item, includeDefaults, includePrivateData, variant));
            }
        }

        return builder.build();
    }

    /**
     * Creates a {@code CsObjectTable} object from a JSON representation of object records.
     *
     * @param object  the JSON representation of object records, keyed by name
     * @return the corresponding {@code CsObjectTable}
     * @throws ConversionException      if converting the JSON data fails
     */
    public static CsObjectTable fromJson(JsonObject object) throws PbConversionException {
        checkNotNull(object, "object");

        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        // Each key is both the record name and the lookup key; the name is checked before use so
        // an invalid key fails before any restore.
        for (String key : object.keySet()) {
            CsObjectRecordName.check(key);
            // Each value must be a JSON object; a value of another type is rejected through
            // getObject2.
            JsonObject item = object.getObject2(key);
            // Records are added in keySet order, which need not match the order written by
            // toJsonList.
            builder.add(CsObjectRecordRest.fromJson(CsObjectRecordName.newInstance(key), item));
        }

        return builder.build();
    }


    private CsObjectTableRest() {
    }
}
