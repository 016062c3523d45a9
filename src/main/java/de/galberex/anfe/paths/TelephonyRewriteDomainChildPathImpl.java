/*
 * Base implementation of the rewrite domain child path: it fixes the object sort to the rewrite
 * domain sort and builds object paths for given names with itself as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

//@formatter:off
public abstract class TelephonyRewriteDomainChildPathImpl<RE, PE>
extends ObjectSortChildPathImpl<RE, PE, TelephonyRewriteDomain>
implements TelephonyRewriteDomainChildPath<RE, PE>
{

    TelephonyRewriteDomainChildPathImpl(final Path<RE, PE> parentPath)
    {
        // Passes the rewrite domain sort to the base class, so subclasses cannot choose another
        // one.
        super(parentPath, TelephonyRewriteDomain.SORT);
    }


    @Override
    public final BaseTelephonyRewriteDomainPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName
            baseObjectName)
    {
        // The simple name resolves to the class nested in the implemented
        // TelephonyRewriteDomainChildPath interface.
        return new TelephonyRewriteDomainPathImpl<RE>(this, baseObjectName);
    }

}
//@formatter:on
