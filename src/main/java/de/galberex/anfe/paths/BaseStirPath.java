/*
 * Path contract for a stir that is a direct child of a named base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseStirPath<RE, PE>
        extends StirPath<RE, Stir, PE>,

        BaseObjectChildPath<RE, PE, Stir> {

    /**
     * Narrows relocate so that the result stays a base stir path.
     */
    @Override
    public BaseStirPath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);


}
