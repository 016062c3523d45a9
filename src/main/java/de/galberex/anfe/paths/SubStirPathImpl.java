package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementierung eines {@link SubStirPath}.
 * 
 * @param <RE>
 *        Basis-Element dieses (Sub-)Pfades
 * @param <BOE>
 *        {@link ConfigStatusObjectRecord} dieses (Sub-)Pfades
 * @param <PE>
 *        übergeordnetes Element, über das der Sub-Pfad zustande kommt
 */
public abstract class SubStirPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
        SubObjectChildPathImpl<RE, BOE, PE, Stir> implements
        SubStirPath<RE, BOE, PE> {

    /**
     * Erzeugt einen neuen {@link SubStirPathImpl}.
     * 
     * @param parentPath
     *        Pfad der nächsthöheren Ebene
     */
    SubStirPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        // Stir.SORT selects the record sort; the parent path passes on RE and BOE unchanged.
        super(parentPath, Stir.SORT);
    }

    /**
     * Return type narrowed to the Impl so the relocated path keeps digitalIdentityAndTrustPath.
     */
    @Override
    public abstract SubStirPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name, ConfigStatusConfiguration configuration);

    /**
     * A new child path is created on every call, bound to this path as its parent.
     */
    @Override
    public final SubDigitalIdentityAndTrustPath<RE, BOE, Stir> digitalIdentityAndTrustPath() {
        return new StirPath.DigitalIdentityAndTrustPathImpl<>(this);
    }
}
