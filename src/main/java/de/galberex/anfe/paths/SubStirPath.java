package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * {@link StirPath}, bei dem ein Sub-Pfad zum übergeordneten Objekt existiert.
 * 
 * @param <RE>
 *        Basis-Element dieses (Sub-)Pfades
 * @param <BOE>
 *        {@link ConfigStatusObjectRecord} dieses (Sub-)Pfades
 * @param <PE>
 *        übergeordnetes Element, über das der Sub-Pfad zustande kommt
 */
public interface SubStirPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
        StirPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, Stir> {

    /**
     * Relocating keeps the Sub type so the parent element is still exposed as PbOptional of PE.
     */
    @Override
    SubStirPath<RE, BOE, PE> relocate(CsObjectRecordName name, ConfigStatusConfiguration configuration);
}
