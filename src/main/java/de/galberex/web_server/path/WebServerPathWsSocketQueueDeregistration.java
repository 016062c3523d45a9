/*
 * A modification that names a path spec whose WebSocket queue is to be removed. It holds no state
 * of its own: the base class receives the sort and the path spec, and release is left to the base
 * class.
 */
package de.galberex.web_server.path;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

/**
 * Immutable {@link WebServerPathModification} for de-registration of a WebSocket queue.
 */
public final class WebServerPathWsSocketQueueDeregistration
    extends WebServerPathModification {

    public static final ReferenceCountedObjectSort SORT = //
        ReferenceCountedObjectSort.newInstance( WebServerModule.INSTANCE,
            WebServerPathWsSocketQueueDeregistration.class );

    public static WebServerPathWsSocketQueueDeregistration newInstance(
        final String pathSpec ) {

        // The pathSpec is passed to the base class unchanged. Nothing in this class checks it.
        return new WebServerPathWsSocketQueueDeregistration( pathSpec );
    }

    private WebServerPathWsSocketQueueDeregistration( final String pathSpec ) {

        super( SORT, pathSpec );
    }

    @Override
    protected void onRelease() {
        // There is nothing to free here, so release only delegates.
        super.onRelease();
    }

}
