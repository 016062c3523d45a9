package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The abstract common superclass of all implementations of {@link BaseXcapiControllerPath}s.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public abstract class BaseXcapiControllerPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, XcapiController>
        implements BaseXcapiControllerPath<RE, PE> {


    /**
     * Passes XcapiController.SORT up so the base class records the object sort this path names.
     */
    BaseXcapiControllerPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, XcapiController.SORT);
    }


    @Override
    public final PbOptional<XcapiController> getElement(ConfigStatusConfiguration configuration) {
        // Fails fast on a null configuration before the table lookup.
        PbArguments.checkNotNull(configuration, "configuration");
        // An empty result means no controller of this name exists in the configuration.
        return getObjectTable(configuration).xcapiControllers().get(baseObjectName);
    }


    /**
     * Forces subclasses to return an implementation type after relocation.
     */
    @Override
    public abstract BaseXcapiControllerPathImpl<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                                                 ConfigStatusConfiguration configuration);
}
