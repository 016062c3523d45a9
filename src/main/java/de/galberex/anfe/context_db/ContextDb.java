/*
 * Keeps one shared reference-counted object per class, keyed by the string from the class's
 * getName, in a builder map that is cleaned up when this context is released. Objects enter
 * through register, or through createAndRegister, which builds them with a factory given this
 * context's trace anchor factory. get and use look an entry up by class and cast it back to the
 * requested type, throwing UnimplementedException when nothing is registered under that name.
 */
package de.galberex.anfe.context_db;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Reference-counted registry of shared objects keyed by class name, released together with this
 * context.
 */
public final class ContextDb
        extends BaseReferenceCountedObject {

    /**
     * The sort is passed to the base class constructor and marks this kind of reference-counted
     * object within the module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ContextDb.class);

    /**
     * The constructor is private, so this method is the only way to obtain an instance.
     */
    public static ContextDb newInstance() {
        return new ContextDb();
    }

    /**
     * createAndRegister uses this callback and passes it the anchor factory taken from this
     * context's trace stream.
     */
    public interface Factory<O extends PbRcObject> {

        O newInstance(TraceAnchorFactory parentAnchorFactory);
    }

    public TraceAnchorFactory parentAnchorFactory() {
        synchronized (isMonitor) {
            // Runs under the isMonitor lock and throws if the context has already been released.
            checkReleased();

            return traceStream.parentAnchorFactory();
        }
    }

    /**
     * The factory's new object is handed to register, which takes its own reference; the finally
     * block then drops the creation reference, even when registering fails.
     */
    public <T extends PbRcObject> void createAndRegister(final Class<T> clazz, final Factory<T> factory) {
        PbArguments.checkNotNull(factory, "factory");

        final T object = factory.newInstance(traceStream.parentAnchorFactory());
        try {
            register(clazz, object);
        } finally {
            References.cleanup(object);
        }
    }

    public <T extends PbRcObject> void register(final Class<T> clazz, final T instance) {
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(instance, "instance");

        // A second registration for the same class replaces the earlier entry.
        map.put(clazz.getName(), instance);
    }

    public <T extends PbRcObject> boolean deregister(final Class<T> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");

        // Removal goes by class name alone, and the boolean is whatever the map's remove reports.
        return map.remove(clazz.getName());
    }

    @SuppressWarnings("unchecked")
    public <T extends PbRcObject> T get(final Class<T> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");

        // The unchecked cast below relies on register's signature, which only accepts an instance
        // of T for class T.
        final PbOptional<PbRcObject> instance = map.get(clazz.getName());
        if (!instance.isPresent()) {
            throw new UnimplementedException("Instance: " + clazz.getName());
        }

        @SuppressWarnings("unchecked") final T instanceCasted = (T) instance.get();
        return instanceCasted;
    }

    @SuppressWarnings("unchecked")
    public <T extends PbRcObject> T use(final Class<T> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");

        // Unlike get, this reads through getRetainless, and a missing entry throws the same
        // exception.
        final PbOptional<PbRcObject> instance = map.getRetainless(clazz.getName());
        if (!instance.isPresent()) {
            throw new UnimplementedException("Instance: " + clazz.getName());
        }

        @SuppressWarnings("unchecked") final T instanceCasted = (T) instance.get();
        return instanceCasted;
    }

    @Override
    protected void onRelease() {
        // Releases the held entries before the base class finishes its own release.
        References.cleanup(map);

        super.onRelease();
    }

    private ContextDb() {
        super(SORT);
    }

    /**
     * The stream supplies the anchor factory that factories receive and that parentAnchorFactory
     * returns.
     */
    private final TraceStream traceStream = Trace.newStream(ContextDb.class);
    /**
     * The map holds the registered objects until onRelease cleans it up.
     */
    private final ContextDbMap.Builder map = ContextDbMap.Builder.newInstance();
}
