/*
 * Keeps the channels an HTTP session has open: at most one default channel, chosen when the
 * sub-channel identifier is empty, plus any number of sub-channels keyed by identifier. The public
 * class checks that it has not been released and then forwards each call, under its monitor, to
 * the private Imp, which holds all the state. Every channel that is added goes through
 * addChannelImpl, which registers the task to be signalled when the channel ends, and runImpl then
 * drops ended channels from both the default slot and the map. Releasing the object unregisters
 * the default channel and releases the sub-channel map.
 */
package de.galberex.ipcx_rest.http_session;

import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.ipcx_rest.server.IpcxRestServerClientChannel;
import de.galberex.ipcx_rest.server.IpcxRestServerClientChannelMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptOut;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;

public final class IpcxRestHttpSessionActiveChannels extends SyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE,
			IpcxRestHttpSessionActiveChannels.class);

	// CONSTRUCTOR
	public static IpcxRestHttpSessionActiveChannels newInstance(TraceAnchorFactory anchorFactory) {
		// The finally releases this method's reference to imp whether or not the constructor
		// succeeds; the outer object keeps reaching imp through the inherited field that imp()
		// casts.
		Imp imp = new Imp(anchorFactory);
		try {
			return new IpcxRestHttpSessionActiveChannels(imp);
		} finally {
			References.cleanup(imp);
		}
	};

	/*
	 * DESCRIPTION:
	 *
	 * This class stores and tracks IPCX REST active channels of an HTTP session:
	 * one default channel (no sub-channel identifier) and any number of
	 * sub-channels keyed by their sub-channel identifier.
	 *
	 * A channel that has ended will be removed automatically.
	 */

	public interface ChannelFactory {
		/**
		 * Called only by getChannelOrCreate, inside the lock, and only when nothing is stored
		 * under the requested identifier.
		 */
		IpcxRestServerClientChannel newChannel();
	};

	/**
	 * An empty identifier selects the default channel; the result is empty if no channel is stored
	 * for the requested slot.
	 */
	public PbOptional<IpcxRestServerClientChannel> getChannel(PbOptional<PbIdentifier> subChannelIdentifier) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getChannel(subChannelIdentifier);
		}
	}

	public IpcxRestServerClientChannel getChannelOrCreate(PbOptional<PbIdentifier> subChannelIdentifier,
			ChannelFactory channelFactory, PbOptOut<Boolean> created) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getChannelOrCreate(subChannelIdentifier, channelFactory, created);
		}
	}

	public void addChannel(PbOptional<PbIdentifier> subChannelIdentifier, IpcxRestServerClientChannel channel) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addChannel(subChannelIdentifier, channel);
		}
	}

	public void removeChannel(PbOptional<PbIdentifier> subChannelIdentifier) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeChannel(subChannelIdentifier);
		}
	}

	// IMPLEMENTATION
	private IpcxRestHttpSessionActiveChannels(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * The base class stores the implementation as its own type, so this cast is how the outer
	 * methods reach the channel logic.
	 */
	private Imp imp() {
		return (Imp) imp;
	}

	private static final class Imp extends SyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE, Imp.class);

		// DATA
		private PbOptional<IpcxRestServerClientChannel> extDefaultChannnel = PbOptional.empty();

		/**
		 * Keyed by sub-channel identifier; entries leave either through removeChannel or through
		 * the runImpl sweep once their channel has ended.
		 */
		private final IpcxRestServerClientChannelMap.Builder extSubChannnels = IpcxRestServerClientChannelMap.Builder
				.newInstance();

		// CONSTRUCTOR
		private Imp(TraceAnchorFactory anchorFactory) {
			super(SORT, IpcxRestHttpSessionActiveChannels.class, anchorFactory);
		}

		// PUBLIC ACCESS
		public PbOptional<IpcxRestServerClientChannel> getChannel(PbOptional<PbIdentifier> subChannelIdentifier) {
			// This rejects only a null argument; an empty optional is valid and means the default
			// channel.
			PbArguments.checkNotNull(subChannelIdentifier, "subChannelIdentifier");
			synchronized (isMonitor) {
				checkReleased();
				if (!subChannelIdentifier.isPresent()) {
					// The caller receives its own retained reference to the default channel.
					return References.retain(extDefaultChannnel);
				}
				return extSubChannnels.get(subChannelIdentifier.get());
			}
		}

		public IpcxRestServerClientChannel getChannelOrCreate(PbOptional<PbIdentifier> subChannelIdentifier,
				ChannelFactory channelFactory, PbOptOut<Boolean> created) {
			PbArguments.checkNotNull(subChannelIdentifier, "subChannelIdentifier");
			PbArguments.checkNotNull(channelFactory, "channelFactory");
			PbArguments.checkNotNull(created, "created");

			synchronized (isMonitor) {
				checkReleased();
				IpcxRestServerClientChannel result = null;
				// Example: with an empty identifier and no default channel stored, result stays
				// null, so the factory is called, created is set to true and the new channel
				// becomes the default; a second call with an empty identifier finds it and sets
				// created to false.
				if (!subChannelIdentifier.isPresent()) {
					result = References.retain(extDefaultChannnel).orElse(null);
				} else {
					result = extSubChannnels.get(subChannelIdentifier.get()).orElse(null);
				}
				if (result == null) {
					result = channelFactory.newChannel();
					// The out-parameter may be absent, in which case the caller simply does not
					// learn whether a channel was created.
					if (created.isPresent()) {
						created.set(true);
					}
					// The new channel is stored and registered while the lock is still held, so no
					// concurrent caller can create a second channel for the same identifier.
					addChannelImpl(subChannelIdentifier, result);
				} else if (created.isPresent()) {
					created.set(false);
				}
				return result;
			}
		}

		public void addChannel(PbOptional<PbIdentifier> subChannelIdentifier, IpcxRestServerClientChannel channel) {
			synchronized (isMonitor) {
				checkReleased();
				addChannelImpl(subChannelIdentifier, channel);
			}
		}

		public void removeChannel(PbOptional<PbIdentifier> subChannelIdentifier) {
			@SuppressWarnings("unused")
			final String trsMethod = "removeChannel";
			synchronized (isMonitor) {
				checkReleased();
				if (!subChannelIdentifier.isPresent()) {
					if (extDefaultChannnel.isPresent()) {
						isTrs.appendFmt(getClass(), trsMethod, "Default channel removed. ChannelIdentifier: %s",
								extDefaultChannnel.get().getIdentifier());
						// The channel is unregistered before the reference is dropped, so it no
						// longer signals this task once it has left the store.
						extDefaultChannnel.get().removeEndSignalable(isTask.asSignalable());
						extDefaultChannnel = References.unset(extDefaultChannnel);
					}
					// An empty identifier never touches the sub-channel map; if there is no
					// default channel, the call does nothing.
					return;
				}
				// removeAndGet hands back the removed channel, and this method owns that
				// reference.
				PbOptional<IpcxRestServerClientChannel> subChannel = extSubChannnels
						.removeAndGet(subChannelIdentifier.get());
				try {
					if (subChannel.isPresent()) {
						subChannel.get().removeEndSignalable(isTask.asSignalable());
						isTrs.appendFmt(getClass(), trsMethod,
								"Sub-channel removed. SubChannelIdentifier: %s, ChannelIdentifier: %s",
								subChannelIdentifier.get(), subChannel.get().getIdentifier());
					}
				} finally {
					// This releases the removed channel's reference even if unregistering or
					// tracing throws.
					References.cleanup(subChannel);
				}
			}
		}

		// INTERFACE TASK
		@Override
		protected void startImpl() {
			// empty
		}

		@Override
		protected void onReleaseImpl() {
			// The default channel is unregistered and unset, then the sub-channel map is released.
			if (extDefaultChannnel.isPresent()) {
				extDefaultChannnel.get().removeEndSignalable(isTask.asSignalable());
				extDefaultChannnel = References.unset(extDefaultChannnel);
			}
			// This runs after the default channel is handled, so the map is released last.
			References.cleanup(extSubChannnels);
		}

		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";

			// Only a default channel that reports it has ended is unset; a live one is left in
			// place.
			if (extDefaultChannnel.isPresent() && extDefaultChannnel.get().isEnd()) {
				isTrs.appendFmt(getClass(), trsMethod, "Default channel removed. ChannelIdentifier: %s",
						extDefaultChannnel.get().getIdentifier());
				extDefaultChannnel = References.unset(extDefaultChannnel);
			}
			for (Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, IpcxRestServerClientChannel>> channelIt = extSubChannnels
					.entrySet().iterator(); channelIt.hasNext();) {
				PbRcBaseObjectMap.Entry<PbIdentifier, IpcxRestServerClientChannel> entry = channelIt.next();
				final PbIdentifier subChannelIdentifier = entry.getKey();
				final IpcxRestServerClientChannel subChannel = entry.value();
				if (entry.value().isEnd()) {
					isTrs.appendFmt(getClass(), trsMethod,
							"Sub-channel removed. SubChannelIdentifier: %s, ChannelIdentifier: %s",
							subChannelIdentifier, subChannel.getIdentifier());
					// Removing through the iterator lets the loop continue over the remaining
					// entries while ended sub-channels are dropped.
					channelIt.remove();
				}
			}
		}

		// INTERNAL
		private void addChannelImpl(PbOptional<PbIdentifier> subChannelIdentifier, IpcxRestServerClientChannel channel) {
			@SuppressWarnings("unused")
			final String trsMethod = "addChannelImpl";

			if (!subChannelIdentifier.isPresent()) {
				extDefaultChannnel = References.copy(extDefaultChannnel, channel);
				isTrs.appendFmt(getClass(), trsMethod, "Default channel added. ChannelIdentifier: %s",
						channel.getIdentifier());
			} else {
				extSubChannnels.put(subChannelIdentifier.get(), channel);
				isTrs.appendFmt(getClass(), trsMethod,
						"Sub-channel added. SubChannelIdentifier: %s, ChannelIdentifier: %s", subChannelIdentifier.get(),
						channel.getIdentifier());
			}
			// This registration is what lets a channel's end reach the task whose runImpl removes
			// it.
			channel.addEndSignalable(isTask.asSignalable());
		}
	}
}
