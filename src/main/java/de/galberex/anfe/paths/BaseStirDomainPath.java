/*
 * Path contract for a stir domain that is a direct child of a named base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseStirDomainPath<RE, PE>
        extends StirDomainPath<RE, StirDomain, PE>,

        BaseObjectChildPath<RE, PE, StirDomain> {

    /**
     * Narrows relocate so that the result stays a base stir-domain path.
     */
    @Override
    public BaseStirDomainPath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);


}
