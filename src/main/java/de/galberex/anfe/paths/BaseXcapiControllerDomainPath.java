package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The common interface of all {@linkplain Path}s referencing {@link XcapiControllerDomain} objects.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public interface BaseXcapiControllerDomainPath<RE, PE>
        extends XcapiControllerDomainPath<RE, XcapiControllerDomain, PE>,
                BaseObjectChildPath<RE, PE, XcapiControllerDomain> {


    /**
     * Narrows the return type so a relocated path keeps its XcapiControllerDomain accessors.
     */
    @Override
    BaseXcapiControllerDomainPath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
