/*
 * Abstract base that only links a TelephonyRewriteDomain child path to its parent under
 * TelephonyRewriteDomain.SORT, adding no sub-path accessors.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyRewriteDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyRewriteDomain>
        implements SubTelephonyRewriteDomainPath<RE, BOE, PE> {

    /**
     * Package-private; the sort constant passed to the superclass ties this path to rewrite domain
     * objects.
     */
    SubTelephonyRewriteDomainPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, TelephonyRewriteDomain.SORT);
    }

    /**
     * Left abstract with the Impl return type, so each concrete subclass decides how its relocated
     * copy is built.
     */
    @Override
    public abstract SubTelephonyRewriteDomainPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                            ConfigStatusConfiguration configurationContext);
}
