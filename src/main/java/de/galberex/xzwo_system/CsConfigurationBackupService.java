package de.galberex.xzwo_system;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.platform.Os;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;

public final class CsConfigurationBackupService extends AsyncHaltTaskTemplate
{
	// -- class objectSort --

	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CsConfigurationBackupService.class);

	// -- class factory method --

	/**
	 * Factory method
	 * 
	 * @param product
	 *            The product of this service.
	 *            Must not be null.
	 * @param csConfigurationService
	 *            The configuration service of this service.
	 *            Must not be null.
	 * @param productIdentity
	 *            The product which uses this service. Used for backup directory.
	 *            Must not be null.
	 * @param backupCount
	 *            The number of backup files saved simultaneously.
	 *            Must not be null.
	 * @param anchorFactory
	 *            The anchor factory.
	 *            Must not be null.
	 * @return A new CsConfigurationBackupService.
	 */
	public static CsConfigurationBackupService newInstance(XzwoProduct product,
		CsConfigurationService csConfigurationService, XzwoProduct productIdentity, PbIntPositive backupCount,
		TraceAnchorFactory anchorFactory)
	{
		CsConfigurationBackupService.Imp imp =
			new CsConfigurationBackupService.Imp(product, csConfigurationService, productIdentity, backupCount,
				anchorFactory);
		try
		{
			return new CsConfigurationBackupService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	// -- constructor --

	private CsConfigurationBackupService(CsConfigurationBackupService.Imp imp)
	{
		super(SORT, imp);
	}

	// -- methods --

	/**
	 * @return The Product of this service.
	 *         Will never be null.
	 */
	public XzwoProduct getProduct()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getProduct();
		}
	}

	// -- others --

	private Imp imp()
	{
		return (Imp) imp;
	}

	// ===============
	// == class Imp ==
	// ===============

	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		// -- class objectSort --

		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CsConfigurationBackupService.Imp.class);

		// -- constants --

		private static final ImmutableSet<String> CAUSE_IDS = ImmutableSet.of("CONFIG");

		// -- fields --

		/**
		 * The product of this service.
		 */
		private final XzwoProduct fixProduct;

		/**
		 * The CsConfigurationService of this object.
		 */
		private final CsConfigurationService fixCsConfigurationService;

		/**
		 * The product which uses this service. Used for backup directory.
		 */
		private final XzwoProduct fixProductIdentity;

		/**
		 * The base path used to store backup files.
		 */
		private final PbOptional<Path> fixBaseBackupDir;

		/**
		 * The number of backup files stored simultaneously.
		 */
		private final PbIntPositive fixBackupCount;

		/**
		 * The interim queue.
		 */
		private final PbConcurrentQueue<CsConfigurationService.ValueSavedEvent> intQueue =
			PbConcurrentQueue.newInstance();

		// -- constructor --

		/**
		 * Constructor
		 * 
		 * @param product
		 *            The product of this service.
		 *            Must not be null.
		 * @param csConfigurationService
		 *            The configuration service of this service.
		 *            Must not be null.
		 * @param productIdentity
		 *            The product which uses this service. Used for backup directory.
		 *            Must not be null.
		 * @param backupCount
		 *            The number of backup files saved simultaneously.
		 *            Must not be null.
		 * @param anchorFactory
		 *            The anchor factory.
		 *            Must not be null.
		 */
		private Imp(XzwoProduct product, CsConfigurationService csConfigurationService, XzwoProduct productIdentity,
			PbIntPositive backupCount, TraceAnchorFactory anchorFactory)
		{
			super(SORT, PbArguments.checkNotNull(product, "product").toString(), CsConfigurationBackupService.class,
				anchorFactory);

			PbArguments.checkNotNull(csConfigurationService, "csConfigurationService");
			PbArguments.checkNotNull(productIdentity, "productIdentity");
			PbArguments.checkNotNull(backupCount, "backupCount");

			this.fixProduct = product;
			// The configuration service is retained here. The matching cleanup happens in
			// onReleaseImpl.
			this.fixCsConfigurationService = References.retain(csConfigurationService);
			fixCsConfigurationService.completeAnchor(isTrs.parentAnchorFactory());
			this.fixProductIdentity = productIdentity;
			this.fixBackupCount = backupCount;

			// The base backup directory is resolved once at construction. If resolution fails,
			// every later backup attempt logs a failure and skips the event.
			this.fixBaseBackupDir = buildBaseBackupDirPath();
		}

		// -- methods --

		/**
		 * @return The Product of this service.
		 *         Will never be null.
		 */
		public XzwoProduct getProduct()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return fixProduct;
			}
		}

		// -- AsyncHaltTaskTemplate.Imp --

		protected final void startImpl()
		{
			// Saved events are queued from this point on. The task is scheduled afterwards to
			// drain them.
			fixCsConfigurationService.value().addSavedEventQueue(intQueue);

			isTask.schedule();
		}

		protected final void runImpl()
		{
			// The alertable is registered so that new events wake the task. It is removed only
			// when halting.
			intQueue.addCanPollAlertable(isTask.asAlertable());

			PbOptional<CsConfigurationService.ValueSavedEvent> event = intQueue.poll();
			while (event.isPresent())
			{
				// Only saves whose cause id is "CONFIG" produce a backup. All other events are
				// dropped.
				if (!CAUSE_IDS.contains(event.get().getCauseId()))
				{
					// next try
					event = intQueue.poll();
					continue;
				}

				if (!fixBaseBackupDir.isPresent())
				{
					isTrs.setNotable();
					isTrs.append(getClass(), "runImpl",
						"Creating a configuration backup failed: Backup base directory is not present.");

					// next try
					event = intQueue.poll();
					continue;
				}

				Path backupDir;
				try
				{
					// Backups go into a subdirectory per system identifier. Old-file pruning is
					// done per directory.
					backupDir = fixBaseBackupDir.get().resolve(event.get().getSystemIdentifier().toString());
				}
				catch (InvalidPathException e)
				{
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "runImpl",
						"Creating a configuration backup failed: Backup directory is not present.", e, false);

					// next try
					event = intQueue.poll();
					continue;
				}

				CsConfiguration config = event.get().getValue();
				PbOptional<File> backupFileName = createBackupFileName(backupDir, config.getInfo());
				if (backupFileName.isPresent())
				{
					boolean successful = true;

					// Defaults are left out, while private data and info are included in the
					// backup.
					final boolean includeDefaults = false;
					final boolean includePrivateData = true;
					final boolean includeInfo = true;
					PbStore configStore =
						config.store(includeDefaults, includePrivateData, includeInfo,
							CsObjectRecordNameSet.getEmptyInstance(), fixCsConfigurationService.getVariant());

					try
					{
						configStore.encodeToFile(backupFileName.get(), PbStore.EncodingType.TEXTUAL_ENCODING);
					}
					catch (IOException e)
					{
						isTrs.setNotable();
						isTrs.appendFmtBuffer(getClass(), "runImpl", "Creating a configuration backup failed: %s", e,
							false, new Object[] { backupFileName.get().getName() });
						successful = false;
					}

					if (successful)
					{
						isTrs.appendFmt(getClass(), "runImpl", "Creating a configuration backup was successful: %s",
							new Object[] { backupFileName.get().getName() });

						// Pruning runs only after a successful write, so a failed write never
						// removes older backups.
						deleteObsoleteBackups(backupDir);
					}
				}
				else
				{
					isTrs.setNotable();
					isTrs.append(getClass(), "runImpl",
						"Creating a configuration backup failed: Backup file name is not present.");
				}

				// next try
				event = intQueue.poll();
			}

			// The loop exits once the queue is empty. Halting happens only after all pending
			// events have been handled.
			if (extHalt)
			{
				intQueue.removeCanPollAlertable(isTask.asAlertable());

				haltTask();
			}
		}

		// -- RcObject.Imp --

		@Override
		protected final void onReleaseImpl()
		{
			// The queue is detached before the service reference is released, because the detach
			// call still needs the service.
			fixCsConfigurationService.value().removeSavedEventQueue(intQueue);

			References.cleanup(fixCsConfigurationService);

			super.onReleaseImpl();
		}

		// -- others --

		private PbOptional<Path> buildBaseBackupDirPath()
		{
			URI configurationDirUri =
				Os.getConfigurationDirectory(fixProductIdentity.getName(), fixProductIdentity.getFriendlyName());

			Path configurationDirPath;
			try
			{
				configurationDirPath = Paths.get(configurationDirUri);
			}
			catch (FileSystemNotFoundException | SecurityException e)
			{
				isTrs.setNotable();
				isTrs.appendBuffer(getClass(), "buildBackupDirPath",
					"Could not create path of configuration directory.", e, false);
				return PbOptional.empty();
			}

			try
			{
				return PbOptional.of(configurationDirPath.resolve("backup").resolve(fixCsConfigurationService.getProduct()
						.getName()));
			}
			catch (InvalidPathException e)
			{
				isTrs.setNotable();
				isTrs.appendBuffer(getClass(), "buildBackupDirPath",
					"Could not create path of anynode backup directory.", e, false);
				return PbOptional.empty();
			}
		}

		private PbOptional<File> createBackupFileName(Path backupDir, PbOptional<PbRuntimeInfo> runtimeInfo)
		{
			PbArguments.checkNotNull(backupDir, "backupDir");
			PbArguments.checkNotNull(runtimeInfo, "runtimeInfo");

			StringBuilder fileNameBuilder = new StringBuilder();
			fileNameBuilder.append(fixCsConfigurationService.getProduct().getName());
			if (runtimeInfo.isPresent() && runtimeInfo.get().getVersion().isPresent())
			{
				fileNameBuilder.append('_');
				// Dots in the version are replaced with dashes. For example, version 4.2.1 gives
				// "<product>_4-2-1_20240101120000.xzconfig".
				fileNameBuilder.append(runtimeInfo.get().getVersion().get().replace('.', '-'));
			}
			fileNameBuilder.append('_');
			// The timestamp has second resolution. Two saves within the same second resolve to the
			// same file name.
			fileNameBuilder.append(DateTime.newInstanceNow().format("yyyyMMddHHmmss"));
			fileNameBuilder.append(".xzconfig");

			Path fileName;
			try
			{
				fileName = backupDir.resolve(fileNameBuilder.toString());
			}
			catch (InvalidPathException e)
			{
				// ignored
				return PbOptional.empty();
			}

			return PbOptional.of(fileName.toFile());
		}

		private void deleteObsoleteBackups(Path backupDir)
		{
			PbArguments.checkNotNull(backupDir, "backupDir");

			File[] backupFiles;
			backupFiles = backupDir.toFile().listFiles();

			// For example, with backupCount 5 and 7 files present, the two oldest files are
			// deleted.
			if (backupFiles.length <= fixBackupCount.intValue())
			{
				return;
			}

			// sort by date, oldest first
			Arrays.sort(backupFiles, new Comparator<File>()
			{

				@Override
				public int compare(File o1, File o2)
				{
					// The files are sorted by last-modified time, oldest first, so the first
					// length minus backupCount entries are the ones removed.
					return Long.compare(o1.lastModified(), o2.lastModified());
				}
			});

			// delete all but the latest <backupCount> files
			for (int i = 0; i < (backupFiles.length - fixBackupCount.intValue()); ++i)
			{
				isTrs.appendFmt(getClass(), "deleteObsoleteBackups", "Deleting backup file: %s",
					new Object[] { backupFiles[i].getName() });
				try
				{
					Files.delete(backupFiles[i].toPath());
				}
				catch (IOException e)
				{
					isTrs.setNotable();
					// A failed delete is logged, and the loop continues with the next file.
					isTrs.appendBuffer(getClass(), "deleteObsoleteBackups", "Deleting backup file failed.", e, false);
				}
			}
		}
	}
}
