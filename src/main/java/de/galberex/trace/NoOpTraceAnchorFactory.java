/*
 * Supplies one shared trace anchor factory that ignores every stream handed to it, for callers
 * that need a factory but no anchoring. _startup creates the instance, getInstance and instance
 * return it, and _shutdown releases it and clears the field, so those calls must bracket every
 * use.
 */
package de.galberex.trace;

import de.galberex.pb.PbAsserts;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class NoOpTraceAnchorFactory extends BaseReferenceCountedObject implements TraceAnchorFactory
{
    private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TraceModule.INSTANCE, NoOpTraceAnchorFactory.class);

    private static NoOpTraceAnchorFactory instance;

    public static NoOpTraceAnchorFactory getInstance()
    {
        // Valid only between _startup and _shutdown. Calling it outside that window fails the
        // assertion.
        PbAsserts.assertNotNull(instance, "instance");

        return instance;
    }

    public static NoOpTraceAnchorFactory instance()
    {
        return getInstance();
    }

    public static void _startup()
    {
        // Startup must not run twice without a shutdown in between.
        PbAsserts.assertNull(instance, "instance");

        instance = new NoOpTraceAnchorFactory();
    }

    public static void _shutdown()
    {
        PbAsserts.assertNotNull(instance, "instance");

        References.cleanup(instance);
        // Cleared after the release so a later _startup passes its null assertion.
        instance = null;
    }

    private NoOpTraceAnchorFactory()
    {
        super(SORT);
    }

    /**
     * Deliberately empty, so the stream is not anchored or linked.
     */
    @Override
    public void createAndComplete(TraceStream traceStream)
    {
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
    }
}
