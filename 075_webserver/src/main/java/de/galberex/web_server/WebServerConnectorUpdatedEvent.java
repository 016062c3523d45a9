/*
 * Reference-counted event reporting that a connector, identified by its URL, was added or removed,
 * together with the Originator that caused the change. The constructor retains the originator and
 * onRelease cleans it up, so the event owns one reference for its whole life. Each accessor reads
 * its field under the inherited monitor after calling checkReleased.
 */
package de.galberex.web_server;

import de.galberex.originator.Originator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.xzwo.iri.Iri;

public final class WebServerConnectorUpdatedEvent
        extends PbRcBaseObject {

    public enum Type {
        ADDED,
        REMOVED;
    }

    public static WebServerConnectorUpdatedEvent newInstance(
            Type type, Iri url, Originator originator) {
        return new WebServerConnectorUpdatedEvent(type, url, originator);
    }

    public static final PbRcObjectSort SORT
            = PbRcObjectSort.newInstance(WebServerModule.INSTANCE,
                    WebServerConnectorUpdatedEvent.class);

    /**
     * Type and originator are checked for null, but url is not, so getUrl can return null.
     */
    private final Type fixType;
    private final Iri fixUrl;
    private final Originator fixOriginator;

    private WebServerConnectorUpdatedEvent(Type type, Iri url, Originator originator) {
        super(SORT);
        PbArguments.checkNotNull(type, "type");
        PbArguments.checkNotNull(originator, "originator");
        this.fixType = type;
        this.fixUrl = url;
        this.fixOriginator = PbRcReferences.retain(originator);
    }

    public Type getType() {
        Type fixType;
        synchronized (isMonitor) {
            checkReleased();
            fixType = this.fixType;
        }
        return fixType;
    }

    public Iri getUrl() {
        Iri fixUrl;
        synchronized (isMonitor) {
            checkReleased();
            fixUrl = this.fixUrl;
        }
        return fixUrl;
    }

    /**
     * Returns the event's own reference without retaining it, so the caller gets no reference of
     * its own to clean up.
     */
    public Originator originator() {
        Originator fixOriginator;
        synchronized (isMonitor) {
            checkReleased();
            fixOriginator = this.fixOriginator;
        }
        return fixOriginator;
    }

    /**
     * Retains before returning, so the caller owns the returned reference and must clean it up;
     * use originator() to only borrow it.
     */
    public Originator getOriginator() {
        Originator originator;
        synchronized (isMonitor) {
            checkReleased();
            originator = PbRcReferences.retain(this.fixOriginator);
        }
        return originator;
    }

    @Override
    protected void onRelease() {
        PbRcReferences.cleanup(this.fixOriginator);
    }

}
