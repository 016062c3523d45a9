/*
 * Event that carries one non-null AvailableProductUpdates value, tagged with a single SORT shared
 * by every instance and created for AnynodefeModule.
 */
package de.galberex.anfe.product_update;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.events.BaseEvent;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class AvailableProductUpdatesEvent extends BaseEvent
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AvailableProductUpdatesEvent.class);

    private final AvailableProductUpdates fixValue;

    public static AvailableProductUpdatesEvent newInstance(AvailableProductUpdates value)
    {
        return new AvailableProductUpdatesEvent(value);
    }

    protected AvailableProductUpdatesEvent(AvailableProductUpdates value)
    {
        super(SORT);

        // The check follows super(SORT) because the superclass call must come first; it ensures
        // getValue never returns null.
        PbArguments.checkNotNull(value, "value");

        this.fixValue = value;
    }

    public AvailableProductUpdates getValue()
    {
        return fixValue;
    }
}
