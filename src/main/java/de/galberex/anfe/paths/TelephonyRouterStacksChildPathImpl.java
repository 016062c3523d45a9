/*
 * Abstract base for child paths of the telephony router stack list, tying TelephonyRouterStack's
 * sort to the parent path and building per-object stack paths with itself as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class TelephonyRouterStacksChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, TelephonyRouterStack>
        implements TelephonyRouterStacksChildPath<RE, PE>
{

    TelephonyRouterStacksChildPathImpl(final Path<RE, PE> parentPath){
        // Passing the stack sort here binds every subclass to telephony router stacks.
        super(parentPath, TelephonyRouterStack.SORT);
    }

    @Override
    public final BaseTelephonyRouterStackPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName){
        // Final, so subclasses cannot change how stack paths are built; each call creates a new
        // path object.
        return new TelephonyRouterStackPathImpl<RE>(this, baseObjectName);
    }

}
