/*
 * Declares a reference-counted client that streams bytes into a resource file. Callers check
 * writeAvailable or the writing-possible alert before each write. They follow progress through the
 * writing-finished alert and the end and error signals.
 */
package de.galberex.anfe.file_stream;

import de.galberex.base.Alertable;
import de.galberex.pb.PbBuffer;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface ResourceFileStreamWriteClient extends PbRcObject {

	void completeAnchor(TraceAnchorFactory anchorFactory);

	boolean isEnd();

	void addEndSignalable(Signalable signalable);

	void removeEndSignalable(Signalable signalable);

	boolean isError();

	void addErrorSignalable(Signalable signalable);

	void removeErrorSignalable(Signalable signalable);

	int writeAvailable();

	void write(PbBuffer buffer) throws ResourceFileStreamWriteException;

	boolean isWritingFinished();

	boolean isWritingPossible();

	void addWritingFinishedAlertable(Alertable alertable);

	void removeWritingFinishedAlertable(Alertable alertable);

	void addWritingPossibleAlertable(Alertable alertable);

	void removeWritingPossibleAlertable(Alertable alertable);
}
