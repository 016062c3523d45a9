/*
 * Holds an affected-object count and an ObjectInformationDbWithLoadInformation as a
 * reference-counted event. The static factory is the only way to build one. Both values are fixed
 * at construction and read back through the two getters.
 */
package de.galberex.anfe.object_information;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.events.BaseEvent;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.PbArguments;

/**
 * Event telling that new certificate information has arrived that affects objects of the
 * configuration: how many objects are affected, and the new database.
 */
public final class ObjectInformationDbUpdatedEvent extends BaseEvent
{
    /**
     * One sort is shared by every instance and handed to the BaseEvent constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ObjectInformationDbUpdatedEvent.class);

    private final int fixAffectedObjectsCount;

    private final ObjectInformationDbWithLoadInformation fixObjectInformationDb;

    public static ObjectInformationDbUpdatedEvent newInstance(int affectedObjectsCount, ObjectInformationDbWithLoadInformation objectInformationDb)
    {
        return new ObjectInformationDbUpdatedEvent(affectedObjectsCount, objectInformationDb);
    }

    private ObjectInformationDbUpdatedEvent(int affectedObjectsCount, ObjectInformationDbWithLoadInformation objectInformationDb)
    {
        super(SORT);

        // Only the database is checked, so a count of zero or a negative count is stored as given.
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");

        this.fixAffectedObjectsCount = affectedObjectsCount;
        this.fixObjectInformationDb = objectInformationDb;
    }

    public int getAffectedObjectsCount()
    {
        return fixAffectedObjectsCount;
    }

    public ObjectInformationDbWithLoadInformation getObjectInformationDb()
    {
        return fixObjectInformationDb;
    }
}
