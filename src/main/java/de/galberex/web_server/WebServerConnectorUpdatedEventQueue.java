/*
 * Builds concurrent queues of reference-counted connector-updated events with a size bound fixed
 * at creation; both factory methods go through the private constructor, which hands the shared
 * sort and the bound to the base queue.
 */
package de.galberex.web_server;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Concurrent queue of reference-counted connector events, bounded by maxSize.
 */
public final class WebServerConnectorUpdatedEventQueue
        extends ReferenceCountedObjectConcurrentQueue<WebServerConnectorUpdatedEvent> {

    /**
     * Created once for the class and passed to every instance, so every queue of this type is tied
     * to the web server module.
     */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
                    WebServerConnectorUpdatedEventQueue.class);

    public static WebServerConnectorUpdatedEventQueue newInstance() {
        // PbIntPositive.MAX_VALUE used as the bound makes the queue effectively unbounded.
        return new WebServerConnectorUpdatedEventQueue(PbIntPositive.MAX_VALUE);
    }

    public static WebServerConnectorUpdatedEventQueue newInstance(PbIntPositive maxSize) {
        return new WebServerConnectorUpdatedEventQueue(maxSize);
    }

    private WebServerConnectorUpdatedEventQueue(PbIntPositive maxSize) {
        super(SORT, maxSize);
    }

}
