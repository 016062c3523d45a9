/*
 * Abstract base that only links a TelephonyElinDomain child path to its parent under
 * TelephonyElinDomain.SORT, with no sub-path accessors.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyElinDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyElinDomain>
        implements SubTelephonyElinDomainPath<RE, BOE, PE> {

    /**
     * Package-private; the sort constant passed to the superclass ties this path to ELIN domain
     * objects.
     */
    SubTelephonyElinDomainPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, TelephonyElinDomain.SORT);
    }

    /**
     * Abstract with the Impl return type, so every concrete subclass supplies its own relocated
     * copy.
     */
    @Override
    public abstract SubTelephonyElinDomainPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                         ConfigStatusConfiguration configurationContext);
}
