package de.galberex.anfe.rest.configuration;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonObject.Builder;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.module.Module;
import de.galberex.pb.PbModuleName;

/**
 * {@code ModuleRest} converts a {@code Module} object to a {@code JsonObject}.
 */
public final class ModuleRest {

    /**
     * Creates a JSON representation of a {@code Module} object.
     *
     * @param source              the module
     * @param includeDefaults     if {@code true}, default properties will be included
     * @param includePrivateData  if {@code true}, private data will be included
     * @param includeInfo         if {@code true}, runtime information will be included
     * @return a JSON representation of the module
     * @throws ConversionException if converting the module fails
     */
    public static JsonObject toJson(Module<?, ?> source,
                                    boolean includeDefaults,
                                    boolean includePrivateData,
                                    boolean includeInfo)
            throws PbConversionException {
        checkNotNull(source, "source");

        // The name is added after the stored fields, so a stored field called "name" is replaced
        // by the module name.
        PbStore store = source.store(includeDefaults, includePrivateData, includeInfo);
        Builder builder = Builder.fromStore(store);

        builder.putString(Values.NAME.toString(), source.getName().toString());

        return builder.build();
    }

    /**
     * Creates a {@code Module} object from a JSON representation of a module.
     *
     * @param object  the JSON representation of module
     * @return the corresponding {@code Module}
     * @throws ConversionException      if the module name is missing or converting the JSON data fails
     */
    public static Module<?, ?> fromJson(JsonObject object) throws PbConversionException {
        // A name that is missing or not recognised by fromString both lead to the missing-address
        // exception below.
        PbOptional<PbModuleName> name = PbModuleName.fromString(object.getString(Values.NAME.toString()));
        if (!name.isPresent())
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());

        // The whole object, name key included, is passed on as the module store.
        return Module.restore(name.get(), object.toStore());
    }


    private ModuleRest() {
    }


    private enum Values {
        NAME("name");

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
