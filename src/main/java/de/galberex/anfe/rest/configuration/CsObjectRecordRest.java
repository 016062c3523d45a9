package de.galberex.anfe.rest.configuration;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonObject.Builder;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@code CsObjectRecordRest} converts a {@code CsObjectRecord} object to a {@code JsonObject}.
 */
public final class CsObjectRecordRest {

    /**
     * Creates a JSON representation of a {@code CsObjectRecord} object.
     *
     * @param source              the store object record
     * @param includeDefaults     if {@code true}, default properties will be included
     * @param includePrivateData  if {@code true}, private data will be included
     * @param variant             the configuration variant
     * @return a JSON representation of the object record
     * @throws ConversionException      if converting the object record fails
     */
    public static JsonObject toJson(CsObjectRecord<?> source,
                                    boolean includeDefaults,
                                    boolean includePrivateData,
                                    CsConfigurationVariant variant)
            throws PbConversionException {
        checkNotNull(source, "source");

        // The record's own store provides every key first; the id is then added on top.
        Builder builder = Builder.fromStore(source.store(includeDefaults, includePrivateData, variant));

        CsObjectRecordName name = source.getName();
        // The id is written after the stored fields, so a stored field named "id" would be
        // replaced by the record name.
        builder.putString(Values.ID.toString(), name.toString());

        return builder.build();
    }

    /**
     * Creates a {@code CsObjectRecord} object from a JSON representation of an object record.
     *
     * @param name    the object record name
     * @param object  the JSON representation of an object record
     * @return the corresponding {@code CsObjectRecord}
     * @throws ConversionException      if converting the JSON data fails
     */
    public static CsObjectRecord<?> fromJson(CsObjectRecordName name, JsonObject object)
            throws PbConversionException {
        // The name is not checked here; callers such as CsObjectTableRest validate it first.
        checkNotNull(object, "object");

        // Any "id" key written by toJson is passed on inside the store; the name given as argument
        // decides the record's identity.
        return CsObjectRecord.restore(name, object.toStore());
    }


    private CsObjectRecordRest() {
    }


    private enum Values {
        ID("id");

        private final String name;

        private Values(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
