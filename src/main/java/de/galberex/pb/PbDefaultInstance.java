/*
 * Holds one lazily created reference-counted object shared by its callers, built from the factory
 * on first request under the monitor lock. get returns the instance without retaining it, while
 * getAndRetain and getAndRetainIfCreated retain it for the caller. _halt drops the instance and
 * makes every later access fail its assertion.
 */
package de.galberex.pb;

import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public final class PbDefaultInstance<O extends PbRcObject, F extends PbDefaultFactory<O>> {

    public static <O extends PbRcObject, F extends PbDefaultFactory<O>> PbDefaultInstance<O, F> newInstance(F factory) {
        return new PbDefaultInstance<>(factory);
    }

    private Object monitor;
    private F factory;
    private O instance;
    /**
     * Once _halt sets this flag it stays set, so the instance is never created again.
     */
    private boolean halt;

    private PbDefaultInstance(F factory) {
        monitor = new Object();

        PbArguments.checkNotNull(factory, "factory");

        this.factory = factory;
    }

    public O get() {
        synchronized (monitor) {
            PbAsserts.assertFalse(halt, "halt");

            if (instance == null) {
                instance = References.setNullable(instance, factory.newInstance());
            }

            return instance;
        }
    }

    public O getAndRetain() {
        synchronized (monitor) {
            PbAsserts.assertFalse(halt, "halt");

            if (instance == null) {
                instance = References.setNullable(instance, factory.newInstance());
            }

            return References.retain(instance);
        }
    }

    /**
     * Never triggers creation; empty means no earlier call has built the instance.
     */
    public PbOptional<O> getAndRetainIfCreated() {
        synchronized (monitor) {
            PbAsserts.assertFalse(halt, "halt");

            if (instance == null) {
                return PbOptional.empty();
            }

            return PbOptional.of(References.retain(instance));
        }
    }

    public void _halt() {
        synchronized (monitor) {
            instance = References.unsetNullable(instance);
            halt = true;
        }
    }
}
