package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The common interface of all {@linkplain Path}s referencing {@link XcapiController} objects.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public interface BaseXcapiControllerPath<RE, PE>
        extends XcapiControllerPath<RE, XcapiController, PE>, BaseObjectChildPath<RE, PE, XcapiController> {


    /**
     * Narrows the return type so a relocated path stays a controller path.
     */
    @Override
    BaseXcapiControllerPath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
