/*
 * Gives access to resource files (listing, existence and type checks, creating and deleting, and
 * opening read and write streams) by forwarding each call to the anynode backend of a retained
 * Backend. The public adapter only locks its monitor, checks that it has not been released and
 * delegates to the reference-counted Imp, which owns the backend reference and cleans it up in
 * onReleaseImpl. Every call except listDir returns the backend's future directly. listDir instead
 * returns a SimpleFutureResult that Imp's task completes once the backend listing ends, and it
 * merges requests for a path whose listing is still pending.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AnynodeResourceExplorerAdapter extends SyncHaltTaskTemplate implements ResourceExplorerAdapter {
	/*
	 * sort
	 */

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, AnynodeResourceExplorerAdapter.class);

	/*
	 * static factory
	 */

	public static AnynodeResourceExplorerAdapter newInstance(Backend<?, ?> backend, TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(backend, anchorFactory);
		try {
			return new AnynodeResourceExplorerAdapter(imp);
		} finally {
			// Cleanup in finally drops this method's reference to imp whether or not the adapter
			// constructor throws.
			References.cleanup(imp);
		}
	}

	/*
	 * constructor
	 */

	private AnynodeResourceExplorerAdapter(Imp imp) {
		super(SORT, imp);
	}

	/*
	 * access
	 */

	@Override
	public PbFutureResult<ResDirectory, PbException> listDir(ResName path) {
		// Each public method locks isMonitor and calls checkReleased before delegating, and the
		// Imp then locks and checks again on its own side.
		synchronized (isMonitor) {
			checkReleased();
			return imp().listDir(path);
		}
	}

	@Override
	public PbFutureResult<Boolean, ? extends PbException> fileExists(ResName resName) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().fileExists(resName);
		}
	}

	@Override
	public ReferenceCountedFutureResult<ResourceFileStreamReadClient, ? extends PbException> openReadClient(
			ResName resName) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().openReadClient(resName);
		}
	}

	@Override
	public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ? extends PbException> openWriteClient(
			ResName resName) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().openWriteClient(resName);
		}
	}

	@Override
	public PbFutureResult<Boolean, ? extends PbException> createDirectory(ResName directoryName) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().createDirectory(directoryName);
		}
	}

	@Override
	public PbFutureResult<Boolean, ? extends PbException> deleteDirectory(ResName directoryName, boolean recursive) {
		// The null check runs before the lock, so a bad argument fails without taking the monitor.
		PbArguments.checkNotNull(directoryName, "directoryName");

		synchronized (isMonitor) {
			checkReleased();
			return imp().deleteDirectory(directoryName, recursive);
		}
	}

	@Override
	public PbFutureResult<Boolean, ? extends PbException> isDirectory(ResName resName) {
		PbArguments.checkNotNull(resName, "resName");

		synchronized (isMonitor) {
			checkReleased();
			return imp().isDirectory(resName);
		}
	}

	@Override
	public PbFutureResult<Boolean, ? extends PbException> deleteFile(ResName resName) {
		PbArguments.checkNotNull(resName, "resName");

		synchronized (isMonitor) {
			checkReleased();
			return imp().deleteFile(resName);
		}
	}

	/*
	 * Imp
	 */

	private Imp imp() {
		// The superclass keeps the Imp as its base type; the cast holds because the only
		// constructor receives an Imp.
		return (Imp) imp;
	}

	/**
	 * Owns the backend reference and the pending listDir state, and its task turns finished
	 * backend listings into caller results.
	 */
	static final class Imp extends SyncHaltTaskTemplate.Imp {
		/*
		 * sort
		 */

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		/*
		 * members
		 */

		private final Backend<?, ?> fixBackend;

		/**
		 * Pending backend listings keyed by path, paired with the caller-facing results in
		 * extListDirectoryResults under the same key. A second listDir for the same path while the
		 * first is still pending shares the earlier result.
		 */
		private final Map<ResName, PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException>> intListDirectoryResults = new HashMap<>();
		/**
		 * Entries stay here after process completes them. The next listDir for that path no longer
		 * finds it in intListDirectoryResults, so that call replaces the entry with a new result.
		 */
		private final Map<ResName, SimpleFutureResult<ResDirectory, PbException>> extListDirectoryResults = new HashMap<>();

		/*
		 * constructor
		 */

		private Imp(Backend<?, ?> backend, TraceAnchorFactory anchorFactory) {
			super(SORT, AnynodeResourceExplorerAdapter.class, anchorFactory);

			// This retain is balanced by the cleanup in onReleaseImpl.
			this.fixBackend = References.retain(backend);

			// Hands the backend this task's parent anchor factory, the same one later passed to
			// the stream openers.
			this.fixBackend.completeAnchor(isTrs.parentAnchorFactory());
		}

		/*
		 * access
		 */

		public PbFutureResult<Boolean, ? extends PbException> fileExists(ResName resName) {
			synchronized (isMonitor) {
				checkReleased();
				return fixBackend.anynodeBackend().resFileExists(resName);
			}
		}

		public ReferenceCountedFutureResult<ResourceFileStreamReadClient, ? extends PbException> openReadClient(
				ResName resName) {
			synchronized (isMonitor) {
				checkReleased();
				return fixBackend.anynodeBackend().newFileStreamRead(
						ResourceFileStreamReadIpcOptions.newInstance(resName),
						isTrs.parentAnchorFactory());
			}
		}

		public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ? extends PbException> openWriteClient(
				ResName resName) {
			synchronized (isMonitor) {
				checkReleased();
				// Every write stream opened here uses the fixed value 2 for
				// setMaxConcurrentWrites, whatever the caller asks for.
				return fixBackend.anynodeBackend().newFileStreamWrite(
						ResourceFileStreamWriteOptions.Builder.newInstance(resName)
								.setMaxConcurrentWrites(2)
								.build(),
						isTrs.parentAnchorFactory());
			}
		}

		public PbFutureResult<ResDirectory, PbException> listDir(ResName path) {
			PbArguments.checkNotNull(path, "path");

			synchronized (isMonitor) {
				checkReleased();

				// A key in the internal map means a listing for this path is still pending, so the
				// caller shares the existing external future. For example, two listDir calls for
				// one path before the backend answers get the same result and cause a single
				// backend request.
				if (intListDirectoryResults.containsKey(path)) {
					return extListDirectoryResults.get(path);
				}

				final PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> intListDirectoryResult = fixBackend
						.anynodeBackend()
						.resFileListDirectory(path);
				// The end signal wakes this Imp's task so that process can pick up the finished
				// listing.
				intListDirectoryResult.addEndSignalable(isTask.asSignalable());
				intListDirectoryResults.put(path, intListDirectoryResult);

				final SimpleFutureResult<ResDirectory, PbException> result = SimpleFutureResult.newInstance();
				extListDirectoryResults.put(path, result);

				return result;
			}
		}

		public PbFutureResult<Boolean, ? extends PbException> createDirectory(ResName directoryName) {
			PbArguments.checkNotNull(directoryName, "directoryName");

			synchronized (isMonitor) {
				checkReleased();
				return fixBackend.anynodeBackend()
						.resFileCreateDirectory(directoryName);
			}
		}

		public PbFutureResult<Boolean, ? extends PbException> isDirectory(ResName resName) {
			PbArguments.checkNotNull(resName, "resName");

			synchronized (isMonitor) {
				checkReleased();
				return fixBackend.anynodeBackend().resFileIsDirectory(resName);
			}
		}

		public PbFutureResult<Boolean, ? extends PbException> deleteDirectory(ResName directoryName, boolean recursive) {
			PbArguments.checkNotNull(directoryName, "directoryName");

			synchronized (isMonitor) {
				checkReleased();
				return fixBackend.anynodeBackend()
						.resFileDeleteDirectory(directoryName, recursive);
			}
		}

		public PbFutureResult<Boolean, ? extends PbException> deleteFile(ResName resName) {
			PbArguments.checkNotNull(resName, "resName");

			synchronized (isMonitor) {
				checkReleased();
				return fixBackend.anynodeBackend().resFileDelete(resName);
			}
		}

		/*
		 * Imp
		 */

		@Override
		protected void onReleaseImpl() {
			References.cleanup(fixBackend);
		}

		/*
		 * task
		 */

		@Override
		protected void startImpl() {
			// Schedules the task that runs process through runImpl.
			isTask.schedule();
		}

		protected void runImpl() {
			process();
		}

		private void process() {
			// Scans every pending listing, completes those that have ended and leaves the rest for
			// a later run. Removal goes through the iterator, so the map can shrink during the
			// loop.
			for (final Iterator<ResName> pathIterator = this.intListDirectoryResults.keySet().iterator(); pathIterator.hasNext();) {
				final ResName path = pathIterator.next();
				final PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> listDirectoryResult = this.intListDirectoryResults.get(path);
				if (listDirectoryResult.isEnd()) {
					pathIterator.remove();

					final SimpleFutureResult<ResDirectory, PbException> extResult = this.extListDirectoryResults.get(path);
					// listDir puts every internal entry together with its external result, so this
					// lookup is expected to find one.
					PbAsserts.assertNotNull(extResult, "extResult");

					PbOptional<ResDirectory> directory = PbOptional.empty();
					try {
						// A backend failure is passed on to the caller's future unchanged, and the
						// loop moves on to the next path.
						directory = listDirectoryResult.get();
					} catch (AnynodeBackendException bex) {
						extResult.setException(bex);
						continue;
					}
					// If the backend answers without a directory, the caller receives a
					// ResourceExplorerInvalidPathException naming the path.
					if (directory.isPresent()) {
						extResult.set(directory.get());
					} else {
						extResult.setException(ResourceExplorerInvalidPathException.newInstance(path));
					}
				}
			}
		}
	}
}
