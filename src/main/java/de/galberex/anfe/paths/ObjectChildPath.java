package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Reference to an element in a {@link ConfigStatusObjectTable} that is related to a
 * {@link ConfigStatusObjectRecord} represented by a {@link BaseObjectChildPath}.
 */
public interface ObjectChildPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>,
        PE, OE extends ConfigStatusObjectRecord<?, ?>>
        extends ObjectBasedChildPath<RE, BOE, PE, OE> {

    /**
     * Looked up per configuration, so the name may be absent.
     */
    PbOptional<CsObjectRecordName>
    getName( ConfigStatusConfiguration configuration );

    PbSort getSort();

    /**
     * Optional control this path is tied to. setControlTarget replaces it.
     */
    PbOptional<ObjectChildPathControlTarget>
    getControlTarget();

    void
    setControlTarget( ObjectChildPathControlTarget controlTarget );

    /**
     * Covariant override, so relocation keeps the ObjectChildPath type.
     */
    @Override
    ObjectChildPath<RE, BOE, PE, OE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration );
}
