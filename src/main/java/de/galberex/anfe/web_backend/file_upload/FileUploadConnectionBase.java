/*
 * Declares the contract for one upload connection: a file name and total byte count that may only
 * be known later, a running count of uploaded bytes, pull-style reading of received data, and
 * finished, end and error states. Each such state pairs a query with add and remove methods for a
 * listener tied to that state.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.base.Alertable;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface FileUploadConnectionBase extends PbRcObject {

    void completeAnchor(TraceAnchorFactory anchorFactory);
    
    PbOptional<String> getFileName();
    
    boolean isFileNameReady();

    void addFileNameReadySignalable(Signalable fileNameReadySignalable);

    void removeFileNameReadySignalable(Signalable fileNameReadySignalable);

    PbOptional<PbLongUnsigned> getTotalBytes();

    void addTotalBytesAvailableSignalable(Signalable totalBytesAvailableSignalable);

    void removeTotalBytesAvailableSignalable(Signalable totalBytesAvailableSignalable);

    PbLongUnsigned getUploadedBytes();
    
    boolean isReceiveReady();

    /**
     * Readiness to receive takes an Alertable, while every other state here takes a Signalable.
     */
    void addReceiveReadyAlertable(Alertable receiveReadyAlertable);

    void removeReceiveReadyAlertable(Alertable receiveReadyAlertable);

    boolean isReceiveFinished();

    void addReceiveFinishedSignalable(Signalable receiveFinishedSignalable);

    void removeReceiveFinishedSignalable(Signalable receiveFinishedSignalable);

    int available();

    PbBuffer receive();

    /**
     * Takes a length limit; the input stream passes the room left in its target array.
     */
    PbBuffer receive(int length);

    boolean isEnd();

    void addEndSignalable(Signalable endSignalable);

    void removeEndSignalable(Signalable endSignalable);

    boolean isError();

    void addErrorSignalable(Signalable errorSignalable);

    void removeErrorSignalable(Signalable errorSignalable);
}
