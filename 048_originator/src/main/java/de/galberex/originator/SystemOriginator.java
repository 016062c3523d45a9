package de.galberex.originator;

import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.base.refcount.RuntimeModule;

public final class SystemOriginator 
        extends BaseReferenceCountedObject
        implements Originator {
    
    /**
     * Returns null before module startup and after module shutdown.
     */
    public static SystemOriginator instance() {
        return INSTANCE;
    }
    
    /**
     * Volatile so a thread reading instance() sees the value last written by the startup or
     * shutdown function.
     */
    private static volatile SystemOriginator INSTANCE;
    
    public static final RuntimeModule.StartupFunction MODULE_STARTUP = new RuntimeModule.StartupFunction() {
        @Override
        protected void startup() {
            INSTANCE = new SystemOriginator();
        }
    };
    
    public static final RuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new RuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {
            // Cleanup must come before clearing the field, since it needs the current instance.
            References.cleanup(INSTANCE);
            INSTANCE = null;
        }
    };
    
    /**
     * Ties every SystemOriginator to OriginatorModule through its sort.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(OriginatorModule.INSTANCE, SystemOriginator.class);
    
    private SystemOriginator() {
        super(SORT);
    }

    /**
     * Nothing to release; the object holds no resources of its own.
     */
    @Override
    protected void onRelease() {
    }
}
