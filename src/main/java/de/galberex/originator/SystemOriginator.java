/*
 * Holds a single reference-counted originator that exists only between the module's startup and
 * shutdown. The startup function creates it, instance() publishes it through a volatile field, and
 * the shutdown function passes it to References.cleanup and then clears the field.
 */
package de.galberex.originator;

import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class SystemOriginator 
        extends BaseReferenceCountedObject
        implements Originator {
    
    /**
     * Returns null before startup has run and after shutdown.
     */
    public static SystemOriginator instance() {
        return INSTANCE;
    }
    
    private static volatile SystemOriginator INSTANCE;
    
    /**
     * Declared before SORT, so it is already set if OriginatorModule's initialization is started
     * from this class.
     */
    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
        @Override
        protected void startup() {
            INSTANCE = new SystemOriginator();
        }
    };
    
    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {
            References.cleanup(INSTANCE);
            INSTANCE = null;
        }
    };
    
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(OriginatorModule.INSTANCE, SystemOriginator.class);
    
    private SystemOriginator() {
        super(SORT);
    }

    @Override
    protected void onRelease() {
    }
}
