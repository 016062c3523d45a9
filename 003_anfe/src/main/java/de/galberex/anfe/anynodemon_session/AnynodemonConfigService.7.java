package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.FutureResult;
import de.galberex.base.HaltException;
import de.galberex.base.Optional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.UnavailableException;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameList;
import de.galberex.xzwo.res.ResNameSet;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class AnynodemonConfigService extends AsyncHaltTaskTemplate {

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {


		private final CsConfigurationService fixCsConfigurationService;

		/**
		 * This field contains the last known {@link CsConfigurationSystemData}
		 * object.
		 * 
		 * <p>The externalized {@link AnynodemonPartitioningSystemData} object
		 * reflects the content of this field.
		 */
		private Optional<CsConfigurationSystemData> intLastCsConfiguration = Optional.empty();


		/**
		 * This is the final state. Entering it halts the task and leaves the state machine.
		 */
		private class EndState extends StateMachine.State {


			@Override
			public void execute() {
				// leave state machine

				AnynodemonConfigService.Imp.this.haltTask();
			}
		}


		/**
		 * This non-public static operation can be used to remove a possible
		 * trace directory.
		 */
		private static final class RemoveTraceDirectoryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			/**
			 * The sort is built from CreateResDirectoryOperation.class, not this class, so both
			 * operations share that class as the sort key.
			 */
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
					CreateResDirectoryOperation.class);



			/**
			 * This field contains the <code>Closure</code>. It is thereby
			 * assumed that the <code>Closure</code> is directly directly owned
			 * by this operation so that no additional reference needs to be
			 * registered to the <code>Closure</code>.
			 */
			private final AnynodemonConfigService.Imp fixClosure;

			/**
			 * This stores the session used by this operation. Because this
			 * operation here uses a session directly which is <i>not</i> owned
			 * by this operation or the <code>Closure</code> object (normally
			 * the operation uses the session of the caller and therefore the
			 * caller must always be referenced instead) this field must contain
			 * a retained reference to the session.
			 */
			private final XzwoSystemSession fixSession;

			private final ResName fixTraceDirectory = ResNameUtils.getTraceDirectoryInstance();

			/**
			 * This field contains the (strong) reference to the operation
			 * result. This operation here contains a <i>strong</i> reference
			 * because the <code>Closure</code> contains only a <i>strong</i>
			 * reference and needs to keep control over the operation result.
			 * The <i>strong</i> reference is never cleared automatically and is
			 * only cleared explicitly by clearing this field if necessary and
			 * appropriate.
			 */
			private final SimpleFutureResult<Optional<Void>, UnexpectedException> fixResult =
					SimpleFutureResult.newInstance();

			/**
			 * This strongly stores the file exists result.
			 */
			private final FutureResult<Boolean, UnexpectedException> fixFileExistsResult;

			private FutureResult<Boolean, UnexpectedException> intFileDeleteDirectoryResult;



			public RemoveTraceDirectoryOperation(AnynodemonConfigService.Imp closure, XzwoSystemSession session) {
				super(SORT);


				Arguments.checkNotNull(closure, "closure");
				Arguments.checkNotNull(session, "session");


				fixClosure = closure;
				// The session is retained because the operation uses it until release. onRelease()
				// pairs this with cleanup.
				fixSession = References.retain(session);


				fixClosure.isTrs.appendFmt(getClass(), "",
						"Checking if trace directory \"%s\" exists...",
						fixTraceDirectory);
				// The existence check starts in the constructor. The task's signalable is
				// registered so that process() is called again once the check ends.
				this.fixFileExistsResult = this.fixSession.res().fileExists(fixTraceDirectory);
				this.fixFileExistsResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}



			@Override
			public FutureResult<Optional<Void>, UnexpectedException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			@Override
			public boolean process() {
				synchronized (isMonitor) {
					checkReleased();


					// get out if result is available

					if (fixResult.isEnd())
						return true;


					// A null delete result means the existence check has not been evaluated yet.
					// Once set, the field stays non-null, so the delete is requested only once.
					if (intFileDeleteDirectoryResult == null) {
						// deleting trace directory not yet initiated

						// get out if file exists result is not available

						if (!(fixFileExistsResult.isEnd()))
							return false;


						boolean traceDirectoryExists;
						try {
							traceDirectoryExists = fixFileExistsResult.get();
						}
						catch (UnexpectedException e) {
							// an unexpected exception occured

							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process",
									"Checking if trace directory \"%s\" exists failed.",
									e, false, fixTraceDirectory);

							fixResult.setException(e);

							return true;
						}

						fixClosure.isTrs.appendFmt(getClass(), "process",
								"Checking if directory \"%s\" exists successful. Exists: %b",
								fixTraceDirectory, traceDirectoryExists);


						if (!traceDirectoryExists) {
							// no trace directory => nothing to do

							fixResult.set(Optional.empty());

							return true;
						}


						// trace directory exists => delete trace directory

						fixClosure.isTrs.appendFmt(getClass(), "",
								"Removing trace directory \"%s\"...",
								fixTraceDirectory);

						// The delete is requested with the flag set to true, so the directory is
						// deleted together with its contents.
						intFileDeleteDirectoryResult = fixSession.res().fileDeleteDirectory(fixTraceDirectory, true);
						intFileDeleteDirectoryResult.addEndSignalable(fixClosure.isTask.asSignalable());
					}


					// get out if delete trace directory result is not available

					if (!(intFileDeleteDirectoryResult.isEnd()))
						return false;


					boolean success;
					try {
						success = intFileDeleteDirectoryResult.get();
					}
					catch (UnexpectedException e) {
						// an unexpected exception occured

						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendFmtBuffer(getClass(), "process",
								"Removing trace directory \"%s\" failed.",
								e, false, fixTraceDirectory);

						fixResult.setException(e);

						return true;
					}


					// A false result from the delete is turned into an UnexpectedException, so
					// callers see one failure path for both outcomes.
					if (!success) {
						// deleting trace directory failed

						final String errorMsg = String.format(
								"Removing trace directory \"%s\" failed. Success: false",
								fixTraceDirectory);

						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.append(getClass(), "process", errorMsg);

						fixResult.setException(UnexpectedException.newInstance(errorMsg));

						return true;

					}


					// deleting trace directory successful

					fixClosure.isTrs.appendFmt(getClass(), "process",
							"Removing trace directory \"%s\" successful. Success: true",
							fixTraceDirectory);

					fixResult.set(Optional.empty());

					return true;
				}
			}



			@Override
			protected void onRelease() {
				// Release drops the retained session and detaches the task signalable from every
				// pending result. A result that has not ended yet is ended with HaltException so
				// that waiters do not hang.
				References.cleanup(fixSession);
				fixFileExistsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (intFileDeleteDirectoryResult != null)
					intFileDeleteDirectoryResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd())
					fixResult.setException(HaltException.newInstance());
			}
		}

		private static final class CreateResDirectoryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
					CreateResDirectoryOperation.class);



			/**
			 * This field contains the <code>Closure</code>. It is thereby
			 * assumed that the <code>Closure</code> is directly directly owned
			 * by this operation so that no additional reference needs to be
			 * registered to the <code>Closure</code>.
			 */
			private final AnynodemonConfigService.Imp fixClosure;

			private final ResName fixDirectory;

			/**
			 * This stores the session used by this operation. Because this
			 * operation here uses a session directly which is <i>not</i> owned
			 * by this operation or the <code>Closure</code> object (normally
			 * the operation uses the session of the caller and therefore the
			 * caller must always be referenced instead) this field must contain
			 * a retained reference to the session.
			 */
			private final XzwoSystemSession fixSession;

			/**
			 * This strongly stores the file exists result.
			 */
			private final FutureResult<Boolean, UnexpectedException> fixFileExistsResult;

			/**
			 * This field contains the (strong) reference to the operation
			 * result. This operation here contains a <i>strong</i> reference
			 * because the <code>Closure</code> contains only a <i>strong</i>
			 * reference and needs to keep control over the operation result.
			 * The <i>strong</i> reference is never cleared automatically and is
			 * only cleared explicitly by clearing this field if necessary and
			 * appropriate.
			 */
			private final SimpleFutureResult<Optional<Void>, UnexpectedException> fixResult = SimpleFutureResult.newInstance();

			private ResNameList.Builder intDirectoriesToCreate;
			private FutureResult<Boolean, UnexpectedException> intCreateDirectoryResult;



			public CreateResDirectoryOperation(AnynodemonConfigService.Imp closure, ResName directory, XzwoSystemSession session) {
				super(SORT);


				Arguments.checkNotNull(closure, "closure");
				Arguments.checkNotNull(directory, "directory");
				Arguments.checkNotNull(session, "session");


				fixClosure = closure;
				fixDirectory = directory;
				fixSession = References.retain(session);


				fixClosure.isTrs.appendFmt(getClass(), "",
						"Checking if directory \"%s\" exists...",
						fixDirectory);
				this.fixFileExistsResult = this.fixSession.res().fileExists(fixDirectory);
				this.fixFileExistsResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}



			@Override
			public FutureResult<Optional<Void>, UnexpectedException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			@Override
			public boolean process() {
				synchronized (isMonitor) {
					checkReleased();


					// get out if result is available

					if (fixResult.isEnd())
						return true;


					// A null list means the existence check has not been evaluated yet. Once
					// built, the list is never reset to null, so the check is done only once.
					if (intDirectoriesToCreate == null) {
						// Create directory instruction list not yet initiated

						// get out if file exists result is not available

						if (!(fixFileExistsResult.isEnd()))
							return false;


						boolean fileExists;
						try {
							fileExists = fixFileExistsResult.get();
						}
						catch (UnexpectedException e) {
							// an unexpected exception occured

							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process",
									"Checking if directory \"%s\" exists failed.",
									e, false, fixDirectory);

							fixResult.setException(e);

							return true;
						}

						fixClosure.isTrs.appendFmt(getClass(), "process",
								"Checking if directory \"%s\" exists successful. Exists: %b",
								fixDirectory, fileExists);


						if (fileExists) {
							// directory exists => nothing to do

							fixResult.set(Optional.empty());

							return true;
						}


						// directory not exists => create instruction list

						intDirectoriesToCreate = ResNameList.Builder.newInstance(fixDirectory.getComponents().size());
						// The builder grows across the loop, and every build() yields the prefix
						// collected so far.
						final ResNameComponentList.Builder components = ResNameComponentList.Builder.newInstance(fixDirectory.getComponents().size());

						for (ResNameComponent component : fixDirectory.getComponents()) {
							components.add(component);
							// Each pass adds one more component, so the list runs from the
							// shallowest ancestor down to the directory itself; for a
							// three-component name it holds the one-, two- and three-component
							// prefixes in that order.
							intDirectoriesToCreate.add(ResName.newInstance(fixDirectory.getRoot(), components.build()));
						}
					}


					// Directories are created one at a time, head first, so each parent exists
					// before its child is requested. Existing ancestors are requested again and
					// must report success, or the whole operation fails.
					while (!(intDirectoriesToCreate.isEmpty())) {


						if (intCreateDirectoryResult == null) {
							// Curent Create directory operation is not started

							final ResName directoryToCreate = intDirectoriesToCreate.get(0);

							// The trace names the target directory fixDirectory, not the prefix
							// being created.
							fixClosure.isTrs.appendFmt(getClass(), "process",
									"Creating directory \"%s\"...",
									fixDirectory);

							intCreateDirectoryResult = fixSession.res().fileCreateDirectory(directoryToCreate);
							// The task's signalable is registered on each create request so that
							// process() runs again once that level's result ends.
							intCreateDirectoryResult.addEndSignalable(fixClosure.isTask.asSignalable());
						}


						// get out if Create directory result is not available

						if (!(intCreateDirectoryResult.isEnd()))
							return false;


						boolean successful;
						try {
							successful = intCreateDirectoryResult.get();
						}
						catch (UnexpectedException e) {
							// an unexpected exception occured

							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process",
									"Creating directory \"%s\" failed.",
									e, false, fixDirectory);

							fixResult.setException(e);

							return true;
						}
						finally {
							// The finally block clears the pending result on both the success and
							// the failure path, so the next loop pass starts a new create request
							// for the next list head.
							intCreateDirectoryResult = null;
						}


						if (!successful) {
							// creating directory failed

							final String errorMsg = "Creating directory \"%s\" failed. Successful: %b";

							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmt(getClass(), "process",
									errorMsg, fixDirectory, successful);

							fixResult.setException(UnexpectedException.newInstance(String.format(errorMsg, fixDirectory, successful)));

							return true;

						}


						// creating directory successful

						fixClosure.isTrs.appendFmt(getClass(), "process",
								"Creating directory \"%s\" successful.",
								fixDirectory);

						// The head is removed only after its creation succeeded. On failure the
						// list keeps it, but fixResult has already ended, so process() returns
						// early from then on.
						intDirectoriesToCreate.remove(0);
					}


					fixResult.set(Optional.empty());

					return true;
				}
			}



			@Override
			protected void onRelease() {
				References.cleanup(fixSession);
				fixFileExistsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (intCreateDirectoryResult != null)
					intCreateDirectoryResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd())
					fixResult.setException(HaltException.newInstance());
			}
		}

		private static final class CreateResDirectoriesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
					CreateResDirectoriesOperation.class);



			/**
			 * This field contains the <code>Closure</code>. It is thereby
			 * assumed that the <code>Closure</code> is directly directly owned
			 * by this operation so that no additional reference needs to be
			 * registered to the <code>Closure</code>.
			 */
			private final AnynodemonConfigService.Imp fixClosure;

			private final ResNameSet fixDirectories;

			/**
			 * This field contains the (strong) reference to the operation
			 * result. This operation here contains a <i>strong</i> reference
			 * because the <code>Closure</code> contains only a <i>strong</i>
			 * reference and needs to keep control over the operation result.
			 * The <i>strong</i> reference is never cleared automatically and is
			 * only cleared explicitly by clearing this field if necessary and
			 * appropriate.
			 */
			private final SimpleFutureResult<Optional<Void>, UnexpectedException> fixResult = SimpleFutureResult.newInstance();

			private final ReferenceCountedPendingOperationList intCreateResDirectoryOperations = ReferenceCountedPendingOperationList.newInstance();



			public CreateResDirectoriesOperation(
					AnynodemonConfigService.Imp closure,
					ResNameSet directories,
					XzwoSystemSession session) {
				// The session is handed on to each sub-operation, which retains it itself, so this
				// operation holds no reference of its own and does not null-check it.
				super(SORT);


				Arguments.checkNotNull(closure, "closure");
				Arguments.checkNotNull(directories, "directories");


				fixClosure = closure;
				fixDirectories = directories;


				fixClosure.isTrs.append(getClass(), "", "Creating directories...");


				// With no directories there is no sub-operation to signal the task, so the task is
				// scheduled directly so that process() still runs and completes the result.
				if (!(fixDirectories.isEmpty())) {
					for (ResName directory : fixDirectories) {
						final CreateResDirectoryOperation operation = new CreateResDirectoryOperation(closure, directory, session);


						try {
							// The list takes its own reference to the operation, and the finally
							// block drops the one from construction. If add throws, the operation
							// is released instead of leaking.
							intCreateResDirectoryOperations.add(operation);
						}
						finally {
							References.cleanup(operation);
						}
					}
				}
				else
					fixClosure.isTask.schedule();
			}



			@Override
			public FutureResult<Optional<Void>, UnexpectedException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();


					// get out if result is available

					if (fixResult.isEnd())
						return true;


					// Sub-operations are processed together, and the list is expected to drop
					// those that have finished. Failures of single directories are not passed into
					// fixResult; completion only needs the list to be empty.
					intCreateResDirectoryOperations.processAll();


					// get out if Result is not available

					if (!(intCreateResDirectoryOperations.isEmpty()))
						return false;


					fixClosure.isTrs.append(getClass(), "", "Creating directories done.");


					fixResult.set(Optional.empty());

					return true;
				}
			}



			@Override
			protected final void onRelease() {
				References.cleanup(intCreateResDirectoryOperations);
				if (!fixResult.isEnd())
					fixResult.setException(HaltException.newInstance());

			}
		}

		private abstract static class SetValueAndSaveOperation<RESULT> extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
					SetValueAndSaveOperation.class);



			/**
			 * This field contains the <code>Closure</code>. It is thereby
			 * assumed that the <code>Closure</code> is directly directly owned
			 * by this operation so that no additional reference needs to be
			 * registered to the <code>Closure</code>.
			 */
			protected final AnynodemonConfigService.Imp fixClosure;

			/**
			 * This field contains the (strong) reference to the operation
			 * result. This operation here contains a <i>strong</i> reference
			 * because the <code>Closure</code> contains only a <i>strong</i>
			 * reference and needs to keep control over the operation result.
			 * The <i>strong</i> reference is never cleared automatically and is
			 * only cleared explicitly by clearing this field if necessary and
			 * appropriate.
			 */
			protected final SimpleFutureResult<RESULT, UnexpectedException> fixResult = SimpleFutureResult.newInstance();


			protected final FutureResult<CsConfigurationSystemData, UnexpectedException> fixInnerResult;



			protected SetValueAndSaveOperation(AnynodemonConfigService.Imp closure, ExclusiveAccessToken token, PbIdentifier systemIdentifier, CsConfiguration csConfiguration, boolean preserveCsSystemIdentifier, String causeId) {
				super(SORT);


				Arguments.checkNotNull(closure, "closure");
				Arguments.checkNotNull(token, "token");
				Arguments.checkNotNull(systemIdentifier, "systemIdentifier");
				Arguments.checkNotNull(csConfiguration, "csConfiguration");
				Arguments.checkNotNull(causeId, "causeId");


				fixClosure = closure;


				fixClosure.isTrs.append(getClass(), "", "Setting and saving value...");

				// The set-and-save request starts at construction, and the task is signalled when
				// it ends.
				fixInnerResult = fixClosure.fixCsConfigurationService.value().setAndSave(token, systemIdentifier, csConfiguration, preserveCsSystemIdentifier, causeId);
				fixInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}



			@Override
			public final FutureResult<RESULT, UnexpectedException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();


					// get out if result is available

					if (fixResult.isEnd())
						return true;


					if (!(fixInnerResult.isEnd()))
						return false;


					Optional<CsConfigurationSystemData> newCsConfiguration;
					try {
						newCsConfiguration = Optional.of(fixInnerResult.get());
					}
					catch (UnavailableException e) {
						newCsConfiguration = Optional.empty();
					}
					catch (UnexpectedException e) {
						// an unexpected exception occurred

						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", "Setting and saving value failed.", e, false);

						fixResult.setException(e);

						return true;
					}


					// The partitioning is rebuilt and externalized only when the configuration
					// differs from the last known one. This keeps intLastCsConfiguration and the
					// externalized data in step and avoids republishing identical data.
					if (!(fixClosure.intLastCsConfiguration.equals(newCsConfiguration))) {
						fixClosure.intLastCsConfiguration = newCsConfiguration;

						Optional<AnynodemonPartitioningSystemData> newPartitioning = Optional.empty();
						if (newCsConfiguration.isPresent()) {
							try {
								newPartitioning = Optional.of(AnynodemonPartitioningSystemData.newInstance(newCsConfiguration.get().getSystemIdentifier(),
										AnynodemonPartitioning.fromCsConfiguration(newCsConfiguration.get().getData())));
							}
							catch (ConversionException e) {
								fixClosure.isTrs.appendExceptionNotable(getClass(), "process", "The conversion of the CsConfiguration failed.", e);
							}
						}

						fixClosure.externalizePartitioning(newPartitioning);
					}


					// The subclass derives the result from the closure's state after the update
					// above, so this must run after intLastCsConfiguration has been replaced. An
					// empty result ends the operation with UnavailableException.
					final Optional<RESULT> result = resultFromClosureImpl();
					if (result.isPresent()) {
						fixClosure.isTrs.append(getClass(), "process", "Setting and saving value successful.");

						fixResult.set(result.get());
					}
					else {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.append(getClass(), "process", "Setting and saving value failed. New value unavailable.");

						fixResult.setException(UnavailableException.newInstance());
					}


					return true;
				}
			}


			/**
			 * This is called while the monitor is held, after the closure's configuration state
			 * has been updated. An empty return means the operation fails with
			 * UnavailableException.
			 */
			protected abstract Optional<RESULT> resultFromClosureImpl();




			@Override
			protected final void onRelease() {
				fixInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd())
					fixResult.setException(HaltException.newInstance());
			}
		}
	}
}
