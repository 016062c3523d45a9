/*
 * Queues pending authentication requests with reference counting and concurrency support, tagged
 * with a shared sort and capped by a positive maximum size.
 */
package de.galberex.web_server.auth;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

/**
 * Reference-counted concurrent queue of pending authentication requests.
 */
public final class WebServerAuthRequestQueue extends ReferenceCountedObjectConcurrentQueue<WebServerAuthRequest> {

    /**
     * Created once per class load and passed to the superclass by every constructor call, so all
     * queues of this type carry the same sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerAuthRequestQueue.class);

    /**
     * Without a limit, the capacity is PbIntPositive.MAX_VALUE, which is effectively unbounded.
     */
    public static WebServerAuthRequestQueue newInstance() {
        return new WebServerAuthRequestQueue(PbIntPositive.MAX_VALUE);
    }

    public static WebServerAuthRequestQueue newInstance(final PbIntPositive maxSize) {
        return new WebServerAuthRequestQueue(maxSize);
    }

    /**
     * Private, so callers can only obtain queues through the two factory methods.
     */
    private WebServerAuthRequestQueue(final PbIntPositive maxSize) {
        super(SORT, maxSize);
    }

}
