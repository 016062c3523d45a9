/*
 * Fixes the reference-counted concurrent queue base to hold web server connections under this
 * class's SORT. Both factories lead to the private constructor, which passes the size bound to the
 * base unchanged.
 */
package de.galberex.web_server;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Reference-counted concurrent queue of connections with a bounded size.
 */
public final class WebServerConnectionQueue extends ReferenceCountedObjectConcurrentQueue<WebServerConnection>
    {
    /**
     * Every queue instance shares this one sort, registered under WebServerModule and this class;
     * the private constructor hands it to the base.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
                                                                         WebServerConnectionQueue.class);



    public static WebServerConnectionQueue newInstance ()
        {
        // Without an argument, the bound is the largest positive int value.
        return new WebServerConnectionQueue(PbIntPositive.MAX_VALUE);
        }



    public static WebServerConnectionQueue newInstance (final PbIntPositive  maxSize)
        {
        return new WebServerConnectionQueue(maxSize);
        }



    private WebServerConnectionQueue (final PbIntPositive maxSize)
        {
        super(SORT, maxSize);
        }
    }
