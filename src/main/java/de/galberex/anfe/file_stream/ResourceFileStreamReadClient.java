package de.galberex.anfe.file_stream;

import de.galberex.base.Alertable;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Reads data from file
 */
public interface ResourceFileStreamReadClient extends PbRcObject {

    // - import --------------------------------------------------------------

    void completeAnchor(final TraceAnchorFactory anchorFactory);

    /**
     * True once the stream has ended, whatever the reason, including after an error.
     */
    boolean isEnd();

    /**
     * Add a Signalable that is called if endSignal is set
     *
     * @see #isEnd
     *
     * @param signalable
     *            Signalable to be called
     */
    void addEndSignalable(final Signalable signalable);

    /**
     * Remove a Signalable from endSignal
     *
     * @see #addEndSignalable
     *
     * @param signalable
     *            Signalable to be removed
     */
    void removeEndSignalable(final Signalable signalable);

    /**
     * True once an error occurred while streaming; the end signal is expected to follow.
     */
    boolean isError();

    /**
     * Add a Signalable that is triggered if an error occurred on streaming
     *
     * @param signalable
     *            Signalable that signals that error occurred
     */
    void addErrorSignalable(final Signalable signalable);

    void removeErrorSignalable(final Signalable signalable);

    /**
     * @return True, if buffers are available from file
     */
    boolean isBuffersAvailable();

    /**
     * Add an Alertable that reports if buffers are available now
     *
     * @param alertable
     *            Alertable to be added
     */
    void addBuffersAvailableAlertable(final Alertable alertable);

    /**
     * Remove an Alertable that reports if buffers are available now
     *
     * @param alertable
     *            Alertable to be removed
     */
    void removeBuffersAvailableAlertable(final Alertable alertable);

    /**
     * True once the whole file has been read, even though buffers may still be waiting to be
     * fetched with read.
     */
    boolean isAllDataRead();

    void addAllDataAvailableSignalable(final Signalable signalable);

    /**
     * Removes the Signalable from allDataAvailable.
     *
     * @param signalable
     *            Signalable to be removed
     */
    void removeAllDataAvailableSignalable(final Signalable signalable);

    /**
     * Returns an empty Optional when no buffer is available right now, not only at the end of the
     * file.
     */
    PbOptional<PbBuffer> read();
}
