/*
 * Turns an accepted web server WebSocket into a server-side IPCX client channel. The public class
 * takes the monitor, checks it is not released and then delegates to Imp. Imp answers the
 * session-entity and expiration queries from the socket's session entity and its session.
 * Expiration-update signalables are therefore registered on the web session rather than on the
 * channel itself.
 */
package de.galberex.ipcx_ws.server;

import de.galberex.ipcx.IpcxChannel;
import de.galberex.ipcx.server.IpcxServerClientChannel;
import de.galberex.ipcx_ws.IpcxWsChannel;
import de.galberex.ipcx_ws.IpcxWsModule;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbTimestamp;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerSessionEntity;
import de.galberex.web_server.ws.WebServerWsSocket;

public final class IpcxWsServerClientChannel extends IpcxWsChannel implements IpcxServerClientChannel {

	/**
	 * The sort of {@link IpcxWsServerClientChannel}.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE,
			IpcxWsServerClientChannel.class);

	/* Public methods */
	
	public static IpcxWsServerClientChannel newInstance(final WebServerWsSocket socket, 
			final TraceAnchorFactory parentTraceAnchorFactory) {
		// imp is created with its own reference, handed to the wrapper, and that local reference
		// is cleaned up in finally, even when the wrapper constructor throws.
		final Imp imp = new Imp(socket, parentTraceAnchorFactory);
		try {
			return new IpcxWsServerClientChannel(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	public WebServerSessionEntity sessionEntity() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().sessionEntity();
		}
	}
	
	public WebServerSessionEntity getSessionEntity() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSessionEntity();
		}
	}
	
	/* Private methods */
	
	private IpcxWsServerClientChannel(final Imp imp) {
		super(SORT, imp);
	}
	
	private Imp imp() {
		return (Imp) imp;
	}
	
	/* Implementation class */
	
	private static final class Imp extends IpcxWsChannel.Imp implements IpcxChannel {

		/**
		 * The sort of {@link Imp}.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, Imp.class);
		
		/**
		 * Constructor.
		 * 
		 * @param socket
		 *            The fix {@link WebServerWsSocket}.
		 * @param parentTraceAnchorFactory
		 *            The fix parent {@link TraceAnchorFactory}.
		 */
		private Imp(final WebServerWsSocket socket, final TraceAnchorFactory parentTraceAnchorFactory) {
			super(SORT, IpcxWsServerClientChannel.class, socket, parentTraceAnchorFactory);
		}

		/* Public methods */
		
		public WebServerSessionEntity sessionEntity() {
			synchronized (isMonitor) {
				checkReleased();
				return socket().sessionEntity();
			}
		}
		
		public WebServerSessionEntity getSessionEntity() {
			synchronized (isMonitor) {
				checkReleased();
				return socket().getSessionEntity();
			}
		}

		/**
		 * The timestamp is always present for this channel, because it comes from the session
		 * behind the socket.
		 */
		@Override
		public PbOptional<PbTimestamp> getExpirationTimestamp() {
			synchronized (isMonitor) {
				checkReleased();
				return PbOptional.of(socket().sessionEntity().session().getExpirationTimestamp());
			}
		}

		@Override
		public void addExpirationTimestampUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				// The signalable is attached to the shared session, so it also sees expiration
				// updates caused by other users of that session.
				socket().sessionEntity().session().addExpirationTimestampUpdatedSignalable(signalable);
			}
		}

		@Override
		public void removeExpirationTimestampUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				socket().sessionEntity().session().removeExpirationTimestampUpdatedSignalable(signalable);
			}
		}

		/* Protected methods */
		
		@Override
		protected WebServerWsSocket socket() {
			// The cast relies on the base class returning the WebServerWsSocket passed into the
			// Imp constructor.
			return (WebServerWsSocket) super.socket();
		}
	}
}
