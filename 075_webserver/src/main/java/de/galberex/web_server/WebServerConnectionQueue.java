package de.galberex.web_server;

import de.galberex.pb.PbIntPositive;
import de.galberex.pb.rc.PbRcObjectConcurrentQueue;
import de.galberex.pb.rc.PbRcObjectSort;

/**
 * Reference-counted concurrent queue of connections with a bounded size.
 */
public final class WebServerConnectionQueue extends PbRcObjectConcurrentQueue<WebServerConnection>
    {
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE,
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
