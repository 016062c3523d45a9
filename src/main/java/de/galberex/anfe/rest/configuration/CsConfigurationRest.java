package de.galberex.anfe.rest.configuration;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.rest.PbRuntimeInfoRest;
import de.galberex.anfe.rest.objects.PbSortSetRest;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonObject.Builder;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.pb.PbSortSet;

/**
 * {@code CsConfigurationRest} converts a {@code CsConfiguration} object to a {@code JsonObject}.
 */
public final class CsConfigurationRest {

    /**
     * Creates a JSON representation of a {@code CsConfiguration} object.
     *
     * @param source              the store configuration
     * @param includeDefaults     if {@code true}, default properties will be included
     * @param includePrivateData  if {@code true}, private data will be included
     * @param includeInfo         if {@code true}, runtime information and sorts will be included
     * @param unmodifiedObjects   names of unmodified object records, written as empty objects
     * @param variant             the configuration variant
     * @return a JSON representation of the configuration
     * @throws ConversionException      if converting the configuration fails
     */
    public static JsonObject toJson(CsConfiguration source,
                                    boolean includeDefaults,
                                    boolean includePrivateData,
                                    boolean includeInfo,
                                    CsObjectRecordNameSet unmodifiedObjects,
                                    CsConfigurationVariant variant)
            throws PbConversionException {
        checkNotNull(source, "source");

        Builder builder = Builder.newInstance();

        PbOptional<PbRuntimeInfo> info = source.getInfo();
        // Info is written only when both present and requested; a false includeInfo hides it even
        // if the source carries it.
        if (info.isPresent() && includeInfo) {
            builder.putObject(Values.INFO.toString(), PbRuntimeInfoRest.toJson(info.get()));
        }

        ModuleTable modules = source.getModules();
        // Modules are always written, as an array, even when the table is empty.
        builder.putArray(Values.MODULES.toString(),
                         ModuleTableRest.toJsonList(modules, includeDefaults, includePrivateData, includeInfo));

        CsObjectTable objects = source.getObjects();
        // Objects are written as one JSON object keyed by record name, not as an array, so names
        // must be unique.
        builder.putObject(Values.OBJECTS.toString(),
                          CsObjectTableRest.toJsonList(objects, includeDefaults, includePrivateData, unmodifiedObjects,
                                                       variant));
        // Sorts are gated by includeInfo alone, unlike info, which also needs a present value.
        if (includeInfo) {
            PbSortSet sorts = source.getSorts();
            builder.putArray(Values.SORTS.toString(), PbSortSetRest.toJsonList(sorts));
        }

        return builder.build();
    }

    /**
     * Creates a {@code CsConfiguration} object from a JSON representation of a configuration.
     *
     * @param object the JSON representation of a configuration
     * @return the corresponding {@code CsConfiguration}
     * @throws ConversionException      if converting the JSON data fails
     */
    public static CsConfiguration fromJson(JsonObject object)
            throws PbConversionException {
        checkNotNull(object, "object");

        CsConfiguration.Builder builder = CsConfiguration.Builder.newInstance();

        // Each section is optional on input; an absent section leaves the builder default in
        // place.
        PbOptional<JsonObject> info = object.getObject(Values.INFO.toString());
        if (info.isPresent())
            builder.setInfo(PbRuntimeInfoRest.fromJson(info.get()));

        // Arrays are read with tryGetArray while objects use getObject, so the two kinds of
        // section may treat a wrongly typed value differently.
        PbOptional<JsonArray> modules = object.tryGetArray(Values.MODULES.toString());
        if (modules.isPresent())
            builder.setModules(ModuleTableRest.fromJson(modules.get()));

        PbOptional<JsonObject> objects = object.getObject(Values.OBJECTS.toString());
        if (objects.isPresent())
            builder.setObjects(CsObjectTableRest.fromJson(objects.get()));

        PbOptional<JsonArray> sorts = object.tryGetArray(Values.SORTS.toString());
        if (sorts.isPresent())
            builder.setSorts(PbSortSetRest.fromJson(sorts.get()));

        return builder.build();
    }


    private CsConfigurationRest() {
    }


    /**
     * These strings are the top-level JSON keys, shared by toJson and fromJson, so both directions
     * stay in step.
     */
    private enum Values {
        INFO("info"),
        MODULES("modules"),
        OBJECTS("objects"),
        SORTS("sorts");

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
