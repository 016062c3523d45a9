/*
 * Reference-counted receive stream built over a file buffer producer. The constructor retains the
 * producer and creates an IpcxBufferProducerReceiveStream over it. Every receive-stream call is
 * forwarded to that inner stream while holding isMonitor, after checkReleased. getFileName is the
 * one call answered by the producer itself. onRelease cleans up both the producer and the inner
 * stream.
 */
package de.galberex.ipcx;

import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class IpcxFileBufferProducerReceiveStream
		extends
		BaseReferenceCountedObject
		implements
		IpcxFileReceiveStream
		{



	/**
	 * Sort that identifies this class to the reference-counting base; it is passed to super in the
	 * constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(IpcxModule.INSTANCE, IpcxFileBufferProducerReceiveStream.class);



	public static IpcxFileBufferProducerReceiveStream newInstance(final IpcxFileBufferProducer bufferProducer, final PbLongUnsigned totalSize)
	{
		// Wraps a known total size in an optional; the other overload also accepts an empty
		// optional.
		return newInstance(bufferProducer, PbOptional.of(totalSize));
	}



	public static IpcxFileBufferProducerReceiveStream newInstance(final IpcxFileBufferProducer bufferProducer, final PbOptional<PbLongUnsigned> totalSize)
	{
		return new IpcxFileBufferProducerReceiveStream(bufferProducer, totalSize);
	}


	/**
	 * Retained in the constructor and cleaned up in onRelease; it is used only to answer
	 * getFileName.
	 */
	private IpcxFileBufferProducer fixBufferProducer;

	/**
	 * Inner stream that does the actual receiving; each IpcxReceiveStream method delegates here
	 * unchanged.
	 */
	private IpcxReceiveStream fixReceivedStream;



	private IpcxFileBufferProducerReceiveStream(final IpcxFileBufferProducer bufferProducer, final PbOptional<PbLongUnsigned> totalSize)
	{
		super(SORT);
		// The arguments are checked before References.retain runs, so a null argument throws
		// before any reference is taken.
		PbArguments.checkNotNull(totalSize, "totalSize");
		PbArguments.checkNotNull(bufferProducer, "bufferProducer");
		fixBufferProducer = References.retain(bufferProducer);
		fixReceivedStream = IpcxBufferProducerReceiveStream.newInstance(bufferProducer, totalSize);
	}



	@Override
	public void completeAnchor(final TraceAnchorFactory anchorFactory)
	{
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		// Holding isMonitor makes calls forwarded through this wrapper run one at a time, and
		// checkReleased runs under the same lock before each forwarded call.
		synchronized (isMonitor)
		{
			checkReleased();
			fixReceivedStream.completeAnchor(anchorFactory);
		}
	}



	@Override
	public String getFileName()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			// The name comes straight from the retained producer, not from the inner stream.
			return fixBufferProducer.getFileName();
		}
	}



	@Override
	public PbOptional<PbLongUnsigned> getTotalSize()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixReceivedStream.getTotalSize();
		}
	}



	@Override
	public boolean isReceiveReady()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixReceivedStream.isReceiveReady();
		}
	}



	@Override
	public void addReceiveReadyAlertable(final Alertable alertable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			fixReceivedStream.addReceiveReadyAlertable(alertable);
		}
	}



	@Override
	public void removeReceiveReadyAlertable(final Alertable alertable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			fixReceivedStream.removeReceiveReadyAlertable(alertable);
		}
	}



	@Override
	public int availableBytes()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixReceivedStream.availableBytes();
		}
	}



	@Override
	public PbBuffer receive()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			// Whatever buffer the inner stream returns is passed back as is, with no copying or
			// size check here.
			return fixReceivedStream.receive();
		}
	}



	@Override
	public PbBuffer receive(final int maxBytesCount)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			// maxBytesCount is passed through without validation; any range rule belongs to the
			// inner stream.
			return fixReceivedStream.receive(maxBytesCount);
		}
	}



	@Override
	public PbLongUnsigned getTotalReceived()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixReceivedStream.getTotalReceived();
		}
	}



	@Override
	public PbOptional<PbException> getError()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixReceivedStream.getError();
		}
	}



	@Override
	public void addErrorSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			fixReceivedStream.addErrorSignalable(signalable);
		}
	}



	@Override
	public void removeErrorSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			fixReceivedStream.removeErrorSignalable(signalable);
		}
	}



	@Override
	public boolean isEnd()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return fixReceivedStream.isEnd();
		}
	}



	@Override
	public void addEndSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			fixReceivedStream.addEndSignalable(signalable);
		}
	}



	@Override
	public void removeEndSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			fixReceivedStream.removeEndSignalable(signalable);
		}
	}



	@Override
	protected void onRelease()
	{
		// Balances the References.retain from the constructor and also cleans up the inner stream
		// created there.
		References.cleanup(fixBufferProducer);
		References.cleanup(fixReceivedStream);
	}
}
