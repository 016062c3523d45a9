/*
 * Turns an IpcAccessData into an IpcClientSession by trying the local unicast addresses one after
 * another as the source of a connection attempt. The public class is a reference-counted wrapper:
 * each accessor takes the monitor, checks it has not been released and delegates to the private
 * Imp. Imp.runImpl runs again each time the task is scheduled. The first run checks the access
 * data and builds the setup options, then ranks the local addresses, then starts one
 * IpcClientSessionSetup at a time and returns while it is pending. The outcome is left in
 * extResult or extException and announced by the end signal, which callers watch through isEnd or
 * end signalables before calling getResult.
 */
package de.galberex.ipc;

import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressList;
import de.galberex.network.NetworkSystem;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntegers;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Comparator;

/**
 * Probes all local network interfaces for unicast addresses to access an IPC
 * remote endpoint using an {@link IpcAccessData} object.
 */
public final class IpcAccessProbe extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT;
	static {
		SORT = ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, IpcAccessProbe.class);
	}

	public static IpcAccessProbe newInstance(IpcAccessData accessData, IpcClientSessionOptions sessionOptions,
			TraceAnchorFactory anchorFactory) {
		// The finally releases this method's own reference to imp whether or not the wrapper's
		// construction succeeds, so a failing constructor does not leave imp referenced by the
		// factory.
		IpcAccessProbe.Imp imp = new IpcAccessProbe.Imp(accessData, sessionOptions, anchorFactory);
		try {
			return new IpcAccessProbe(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private IpcAccessProbe (IpcAccessProbe.Imp imp) {
		super(SORT, imp);
	}

	public IpcAccessData getAccessData () {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getAccessData();
		}
	}

	public IpcClientSessionOptions getSessionOptions () {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSessionOptions();
		}
	}

	public IpcClientSession getResult () throws PbException {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getResult();
		}
	}

	public boolean isEnd () {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}

	public void addEndSignalable (Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable (Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}

	private IpcAccessProbe.Imp imp () {
		// The field holds the base Imp type; the cast recovers the concrete Imp that newInstance
		// always passes in.
		return (IpcAccessProbe.Imp)(Object)imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT;
		static {
			SORT = ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, IpcAccessProbe.Imp.class);
		}

		private final IpcAccessData fixAccessData;
		private final IpcClientSessionOptions fixSessionOptions;
		/**
		 * Null until the first run; it is filled and checked once, and later runs reuse it,
		 * changing only the local address before each build.
		 */
		private IpcClientSessionSetupOptions.Builder intOptions;
		/**
		 * Local addresses not yet tried, with the best candidate at index 0; it shrinks by one per
		 * attempt.
		 */
		private InAddressList.Builder intRemainingUnicastAddresses;
		/**
		 * The single setup attempt in progress, or null between attempts; the probe holds a
		 * reference and releases it when the attempt ends or on release.
		 */
		private IpcClientSessionSetup intSessionEstablishment;
		/**
		 * At most one of extResult and extException is meant to describe the outcome; both stay
		 * null until the probe ends.
		 */
		private IpcClientSession extResult;
		private PbException extException;
		private final Signal extEndSignal;

		private Imp (IpcAccessData accessData, IpcClientSessionOptions sessionOptions, TraceAnchorFactory anchorFactory) {
			super(SORT, IpcAccessProbe.class, anchorFactory);
			PbArguments.checkNotNull(accessData, "accessData");
			PbArguments.checkNotNull(sessionOptions, "sessionOptions");
			fixAccessData = accessData;
			fixSessionOptions = sessionOptions;
			extEndSignal = Signal.newInstance();
			isTrs.setProperty("accessData", accessData.store());
		}

		public IpcAccessData getAccessData () {
			synchronized (isMonitor) {
				checkReleased();
				return fixAccessData;
			}
		}

		public IpcClientSessionOptions getSessionOptions () {
			synchronized (isMonitor) {
				checkReleased();
				return fixSessionOptions;
			}
		}

		/**
		 * Only meaningful after the end signal: a stored failure is rethrown first, and with
		 * neither outcome set the call throws IllegalStateException. On success it hands out a
		 * retained reference, separate from the one the probe itself keeps.
		 */
		public IpcClientSession getResult () throws PbException {
			synchronized (isMonitor) {
				checkReleased();
				if (extException != null) {
					throw extException;
				}
				if (extResult == null) {
					throw new IllegalStateException();
				}
				return References.retain(extResult);
			}
		}

		public boolean isEnd () {
			synchronized (isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable (Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable (Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}

		protected void startImpl () {
			// Only schedules the task, so runImpl runs later and asynchronously, never on the
			// caller's thread.
			isTask.schedule();
		}

		protected void runImpl () {
			String trsMethod = "runImpl";
			try {

				if (intOptions == null) {
					intOptions =
						IpcClientSessionSetupOptions.Builder.newInstance()
						.setHost(fixAccessData.getHost())
						.setAddress(fixAccessData.getAddress());

					if (fixAccessData.getTransport().isPresent()) {
						intOptions.setTransport(fixAccessData.getTransport().get());
					}
					// Resolves the effective transport, either the explicit one or the setup
					// default, so the TLS checks below apply even when the access data names no
					// transport.
					IpcTransport transport =
							intOptions.getTransport().orDefault(IpcClientSessionSetupOptions.getTransportDefault());

					if (fixAccessData.getPort().isPresent()) {
						intOptions.setPort(fixAccessData.getPort().get());
					}

					if (transport == IpcTransport.TLS) {
						intOptions
						.setClientCertificate(fixAccessData.getClientCertificate())
						.setClientPrivateKey(fixAccessData.getClientPrivateKey())
						.setServerCertificate(fixAccessData.getServerCertificate());
					}

					// A target needs an address or a host; TLS also needs the client certificate,
					// the private key and the server certificate. For example, TLS with a host but
					// no server certificate is rejected before any local address is tried.
					boolean insufficientData = false;
					if (!intOptions.getAddress().isPresent() && !intOptions.getHost().isPresent()) {
						insufficientData = true;
					}

					if (transport == IpcTransport.TLS) {
						if (!intOptions.getClientCertificate().isPresent()) {
							insufficientData = true;
						}
						if (!intOptions.getClientPrivateKey().isPresent()) {
							insufficientData = true;
						}
						if (!intOptions.getServerCertificate().isPresent()) {
							insufficientData = true;
						}
					}

					if (insufficientData) {
						isTrs.setNotable();
						isTrs.append(getClass(), trsMethod, "Insufficient data to attempt to establish a connection.");
						extException = new IpcClientSessionInsufficientDataException();
						extEndSignal.setAsserted();
						// Returning with the end signal asserted lets the finally below halt the
						// task.
						return;
					}
				}

				if (intRemainingUnicastAddresses == null) {
					intRemainingUnicastAddresses =
							NetworkSystem.getInterfaces()
							.getAllUnicastAddresses()
							.newBuilder();

					if (fixAccessData.getAddress().isPresent()) {
						// Ranking applies only when the access data has an address; otherwise the
						// list keeps the order from getAllUnicastAddresses. The score is 1000 for
						// the same IP version plus getMatchingBits, so a same-version address with
						// 20 matching bits scores 1020. Ties fall back to InAddress ordering so
						// the order is deterministic. The ascending sort is then reversed.
						intRemainingUnicastAddresses.sort(new Comparator<InAddress> () {
							@Override
							public int compare(InAddress o1, InAddress o2) {
								int score1 = calculateScore(fixAccessData.getAddress().get(), o1);
								int score2 = calculateScore(fixAccessData.getAddress().get(), o2);
								int result = PbIntegers.compare(score1, score2);
								if (result != 0) {
									return result;
								}
								result = o1.compareTo(o2);
								return result;
							}
							private int calculateScore (InAddress accessDataAddress, InAddress address) {
								return
									(accessDataAddress.version().equals(address.version()) ? 1000 : 0) +
									accessDataAddress.getMatchingBits(address);
							}
						});
						// Best matching local addresses first.
						intRemainingUnicastAddresses.reverse();
					}

				}

				// Each pass either starts an attempt for the next address, returns while that
				// attempt is pending, or collects its outcome. A failed attempt loops on to the
				// next address.
				do {

					if (intSessionEstablishment == null) {
						// Running out of addresses stores an exception and breaks out, so the end
						// signal is still asserted below with no result.
						if (intRemainingUnicastAddresses.isEmpty()) {
							String errMsg = "Local unicast address list exhausted.";
							isTrs.setNotable();
							isTrs.append(getClass(), trsMethod, errMsg);
							extException = PbException.newInstance(errMsg);
							break;
						}
						InAddress localAddress = intRemainingUnicastAddresses.remove(0);
						intOptions.setLocalAddress(localAddress);
						intSessionEstablishment =
								IpcClientSessionSetup.newInstance(
										intOptions.build(),
										fixSessionOptions,
										isTrs.parentAnchorFactory());
						// The task is registered on the setup's end, so the setup's completion
						// makes the task run again and resume at the pending check.
						intSessionEstablishment.addEndSignalable(isTask.asSignalable());
					}

					// Returning here keeps the current attempt and all state for the next run; the
					// finally halts only when a halt was requested.
					if (!intSessionEstablishment.isEnd()) {
						return;
					}

					try {
						extResult = intSessionEstablishment.getResult();
					} catch (PbException e) {
						// Continue trying other local addresses.
					} finally {
						// Releasing and clearing the finished attempt ensures the next pass builds
						// a fresh setup for the next address.
						intSessionEstablishment = References.unsetNullable(intSessionEstablishment);
					}

				} while (extResult == null);

				extEndSignal.setAsserted();
			} finally {
				// The task is halted when a halt was requested or the probe has finished; while an
				// attempt is pending it stays alive to be signalled again.
				if (extHalt || extEndSignal.isAsserted()) {
					haltTask();
				}
			}
		}

		@Override
		protected void onReleaseImpl () {
			// The task is unregistered from a pending attempt before that attempt is released. The
			// probe's own reference to the result is dropped as well; references handed out by
			// getResult are unaffected.
			if (intSessionEstablishment != null) {
				intSessionEstablishment.removeEndSignalable(isTask.asSignalable());
				References.cleanup(intSessionEstablishment);
			}
			References.cleanupNullable(extResult);
			super.onReleaseImpl();
		}

	}

}
