package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementierung eines {@link SubStirDomainPath}.
 * 
 * @param <RE>
 *        Basis-Element dieses (Sub-)Pfades
 * @param <BOE>
 *        {@link ConfigStatusObjectRecord} dieses (Sub-)Pfades
 * @param <PE>
 *        übergeordnetes Element, über das der Sub-Pfad zustande kommt
 */
public abstract class SubStirDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
        SubObjectChildPathImpl<RE, BOE, PE, StirDomain> implements
        SubStirDomainPath<RE, BOE, PE> {

    /**
     * Erzeugt einen neuen {@link SubStirDomainPathImpl}.
     * 
     * @param parentPath
     *        Pfad der nächsthöheren Ebene
     */
    SubStirDomainPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        // StirDomain.SORT selects the record sort this path resolves; RE and BOE are inherited
        // from the parent path.
        super(parentPath, StirDomain.SORT);
    }

    /**
     * Concrete subclasses must return their own Impl type so stirPath stays available after
     * relocation.
     */
    @Override
    public abstract SubStirDomainPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
            ConfigStatusConfiguration configuration);

    /**
     * Not final, unlike the child accessors in the sibling classes, so subclasses may replace it;
     * each call builds a new child path bound to this one.
     */
    @Override
    public SubStirPath<RE, BOE, StirDomain> stirPath() {
        return new StirDomainPath.StirPathImpl<>(this);
    }
}
