package de.galberex.anfe.rest.configuration;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.xzwo.cs.module.Module;
import de.galberex.xzwo.cs.module.ModuleTable;

/**
 * {@code ModuleTableRest} converts a {@code ModuleTable} object to a {@code JsonArray}.
 */
public final class ModuleTableRest {

    /**
     * Creates a JSON representation of a {@code ModuleTable} object.
     *
     * @param source              the module table
     * @param includeDefaults     if {@code true}, default properties will be included
     * @param includePrivateData  if {@code true}, private data will be included
     * @param includeInfo         if {@code true}, runtime information will be included
     * @return a JSON representation of the module table
     * @throws ConversionException if converting the module table fails
     */
    public static JsonArray toJsonList(ModuleTable source,
                                       boolean includeDefaults,
                                       boolean includePrivateData,
                                       boolean includeInfo)
            throws PbConversionException {
        checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (Module<?, ?> item : source) {
            // Module order in the array follows the table's iteration order.
            builder.add(ModuleRest.toJson(item, includeDefaults, includePrivateData, includeInfo));
        }

        return builder.build();
    }

    /**
     * Creates a {@code ModuleTable} object from a JSON representation of modules.
     *
     * @param objectList  the JSON representation of modules
     * @return the corresponding {@code ModuleTable}
     * @throws ConversionException      if converting the JSON data fails
     */
    public static ModuleTable fromJson(JsonArray objectList) throws PbConversionException {
        checkNotNull(objectList, "objectList");

        ModuleTable.Builder builder = ModuleTable.Builder.newInstance();
        // Every element must be an object; getExpectedObject handles any element of another type.
        for (int i = 0; i < objectList.size(); ++i) {
            // Modules are placed with setModule, so two elements with the same name leave only one
            // module in the table.
            builder.setModule(ModuleRest.fromJson(objectList.getExpectedObject(i)));
        }

        return builder.build();
    }


    private ModuleTableRest() {
    }
}
