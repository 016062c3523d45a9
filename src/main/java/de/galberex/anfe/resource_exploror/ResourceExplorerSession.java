package de.galberex.anfe.resource_exploror;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.web_backend.file_upload.IdBasedMultipartFileUploadConnectionsService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

public final class ResourceExplorerSession extends SyncHaltTaskTemplate
{

   ////////////
   // internal types
   ////////////

   static final class Imp extends SyncHaltTaskTemplate.Imp
   {

      ////////////
      // constants
      ////////////

      public static final ReferenceCountedObjectSort SORT
              = ReferenceCountedObjectSort.newInstance(
              AnynodefeModule.INSTANCE, Imp.class);

      /** Event name thrown on value updates. */
      private static final RpcEventName VALUE_UPDATED_EVENT
              = RpcEventName.newInstance(
              "ANYNODEFE_RESOURCE_EXPLORER_SESSION_VALUE_UPDATED");

      ////////////
      // fix fields
      ////////////

      /** Event transfer session. */
      private final RpcServerClientSession fixEventTransferSession;

      /** Adapter to use. */
      private final ResourceExplorerAdapter fixAdapter;

      /** Session option set. */
      private final ResourceExplorerOptions fixOptions;

      /**
       * Unique identifier for the session, i.e. the same session identifier
       * managed by the RPC session.
       */
      private final int fixSessionIdentifier;

      ////////////
      // interrupt fields
      ////////////

      /** State machine used. */
      private final StateMachine intStateMachine = StateMachine.newInstance();

      /** Explorer builder used. */
      private final ResourceExplorerFileTreeNode.Builder intFileTreeBuilder;

      /** List of pending coroutines. */
      private final PendingNoExceptCoroutineList intPendingCoroutines
              = PendingNoExceptCoroutineList.newInstance();

      /** Signal to indicate, that the value has been updated. */
      private Signal valueUpdatedSignal = Signal.newInstance();

      /** Last send status. */
      private ResourceExplorerSessionStatus intStatus;

      /** Upload peer. */
      private ResourceExplorerFileUploadPeer intUploadPeer;

      /** Decision whether to automatically unpack zip files. */
      private PbOptional<Boolean> unpackZipFiles = PbOptional.empty();

      ////////////
      // initialization
      ////////////

      /**
       * Initializing constructor.
       *
       * @param adapter Adapter to use.
       * @param eventTransferSession Event transfer session to use.
       * @param options Option set to use.
       * @param sessionIdentifier Unique identifier of the managed session.
       * @param anchorFactory Anchor factory to use.
       */
      private Imp(final ResourceExplorerAdapter adapter, final RpcServerClientSession eventTransferSession,
              final ResourceExplorerOptions options, final int sessionIdentifier,
              final TraceAnchorFactory anchorFactory)
      {
         super(SORT,ResourceExplorerSession.class, anchorFactory);
         PbArguments.checkNotNull(adapter, "adapter");
         PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
         PbArguments.checkNotNull(options, "options");
         // The session and the adapter are retained here and released in onReleaseImpl.
         this.fixEventTransferSession = References.retain(eventTransferSession);
         this.fixEventTransferSession.completeAnchor(isTrs.parentAnchorFactory());
         this.fixAdapter = References.retain(adapter);
         this.fixAdapter.completeAnchor(isTrs.parentAnchorFactory());
         this.fixSessionIdentifier = sessionIdentifier;
         this.fixOptions = options;
         this.intFileTreeBuilder =
                 ResourceExplorerFileTreeNode.Builder.
                         newRootInstance(fixOptions.getRoot()).
                         setDirectory(true);

      }

      ////////////
      // methods
      ////////////

      /**
       * Get unique session identifier, i.e. the same session identifier as
       * managed by RPC session.
       *
       * @return Session identifier.
       */
      public int getSessionIdentifier()
      {
         synchronized(isMonitor)
         {
            checkReleased();
            return fixSessionIdentifier;
         }
      }

      /**
       * Get the root path passed to the session.
       *
       * @return Root path.
       */
      public ResName getRootPath()
      {
         synchronized(isMonitor)
         {
            checkReleased();
            return fixOptions.getRoot();
         }
      }

      /**
       * Get whether the session should automatically unpack zip files.
       *
       * @return Setting.
       */
      public PbOptional<Boolean> getUnpackZipFiles()
      {
         synchronized(isMonitor)
         {
            checkReleased();
            return unpackZipFiles;
         }
      }

      /**
       * Set whether the session should automatically unpack zip files.
       *
       * @param unpackZipFiles Setting.
       */
      public void setUnpackUploadedZipFiles(final PbOptional<Boolean> unpackZipFiles)
      {
         PbArguments.checkNotNull(unpackZipFiles, "unpackZipFiles");
         synchronized(isMonitor)
         {
            checkReleased();
            this.unpackZipFiles = unpackZipFiles;
            // Scheduling lets WaitForUnzipDecisionState react to the new decision right away.
            isTask.schedule();
         }
      }

      /**
       * Add a directory.
       *
       * @param directoryName Directory to add.
       * @return Future boolean result which indicates the result of the operation if the
       *         session was alive or error otherwise.
       */
      public PbFutureResult<Boolean, PbException> addDirectory(final ResName directoryName)
      {
         PbArguments.checkNotNull(directoryName, "directoryName");
         synchronized(isMonitor)
         {
            checkReleased();

            SimpleFutureResult<Boolean, PbException> result
                    = SimpleFutureResult.newInstance();

            // Paths outside the session root fail the returned result at once and are never
            // queued.
            if (!ResNameUtils.pathStartsWith(directoryName, fixOptions.getRoot()))
            {
               result.setException(PbException.newInstance(
                       "Path outside of session root: " + directoryName.encode()));
               return result;
            }
            // The directory is created later by the task in ProcessRequestsState. The result
            // completes only then.
            intPendingCoroutines.add(new ProcessAddDirectoryCoroutine(directoryName,result));
            isTask.schedule();
            return result;
         }
      }

      /**
       * Initiate a file upload.
       *
       * @param uploadConnection Connection to uploader.
       * @param uploadPath Upload file.
       * @param eventTransferSession Event transfer session to use.
       * @throws UnexpectedException, if a file upload is already in progress or
       *         an error occurrs.
       */
      public void initiateFileUpload(final IdBasedMultipartFileUploadConnectionsService uploadConnection,
              final ResName uploadPath, final RpcServerClientSession eventTransferSession)
              throws PbException
      {
         PbArguments.checkNotNull(uploadConnection, "uploadConnection");
         PbArguments.checkNotNull(uploadPath, "uploadPath");
         PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
         synchronized(isMonitor)
         {
            checkReleased();
            // An upload may only start from the idle state with no peer present, so it never
            // overlaps deletes, listing or unpacking.
            if (intUploadPeer != null || !intStateMachine.isIn(ResourceExplorerSession.Imp.IdleState.class))
            {
               throw ResourceExplorerSessionBusyException.newInstance();
            }
            if (!ResNameUtils.pathStartsWith(uploadPath, fixOptions.getRoot()))
            {
               throw ResourceExplorerInvalidPathException.newInstance(uploadPath);
            }
            // The upload peer's end signal wakes this task, which lets WaitingForUploadState
            // notice completion.
            intUploadPeer = ResourceExplorerFileUploadPeer.newInstance(uploadConnection,
                    uploadPath, eventTransferSession, fixAdapter, fixOptions.getMaxFileSize(),
                    isTrs.parentAnchorFactory());
            intUploadPeer.addEndSignalable(isTask.asSignalable());
            intStateMachine.assignState(new WaitingForUploadState());
            isTask.schedule();
         }
      }

      /**
       * Stop a file upload.
       *
       * @throws UnexpectedException if the upload could not be canceled.
       */
      public void stopFileUpload()
              throws PbException
      {
         synchronized(isMonitor)
         {
            checkReleased();
            if (intUploadPeer == null
                    || !intStateMachine.isIn(ResourceExplorerSession.Imp.WaitingForUploadState.class))
            {
               throw PbException.newInstance("Upload not in progress!");
            }
            // Assigning the idle state leaves WaitingForUploadState, whose leave releases the peer.
            intStateMachine.assignState(new IdleState());
            isTask.schedule();
         }
      }

      /**
       * Delete a path, which can be a file or directory.
       *
       * @param path Path to delete. The root can not be deleted.
       */
      public void deleteFileOrDirectory(final ResName path)
      {
         PbArguments.checkNotNull(path, "path");
            synchronized(isMonitor)
         {
            checkReleased();
            if (!ResNameUtils.pathStartsWith(path, fixOptions.getRoot()) || path.equals(fixOptions.getRoot()))
            {
               isTrs.appendFmt(getClass(),"deleteFileOrDirectory","Path %s outside of session root.",path.encode());
               return;
            }
            if (intStateMachine.isIn(ResourceExplorerSession.Imp.WaitingForUploadState.class)
                    || intStateMachine.isIn(ResourceExplorerSession.Imp.UnpackingState.class))
            {
               isTrs.appendFmt(getClass(),"deleteFileOrDirectory","Session busy, path %s not deleted.",path.encode());
               return;
            }
            // Assigning the delete state replaces the current state, unless an upload or unpack
            // is running.
            intStateMachine.assignState(new DeleteFileOrDirectoryState(path));
            isTask.schedule();
         }
      }

      /**
       * Delete a directory and its contents.
       *
       * @param directory Directory name to delete.
       */
      public void deleteDirectroy(final ResName directory)
      {
         PbArguments.checkNotNull(directory, "directory");
         synchronized(isMonitor)
         {
            checkReleased();
            if (!ResNameUtils.pathStartsWith(directory, fixOptions.getRoot()))
            {
               isTrs.appendFmt(getClass(),"deleteDirectroy","Path %s outside of session root.",directory.encode());
               return;
            }
            intStateMachine.assignState(new DeleteDirectoryState(directory));
            isTask.schedule();
         }
      }

      /**
       * Delete a file.
       *
       * @param resName Filename to delete.
       */
      public void deleteFile(final ResName resName)
      {
         PbArguments.checkNotNull(resName, "resName");
         synchronized(isMonitor)
         {
            checkReleased();
            if (!ResNameUtils.pathStartsWith(resName, fixOptions.getRoot()))
            {
               isTrs.appendFmt(getClass(),"deleteFile","Path %s outside of session root.",resName.encode());
               return;
            }
            intStateMachine.assignState(new DeleteFileState(resName));
            isTask.schedule();
         }
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void onReleaseImpl()
      {
         // no signal of event transfer session handled
         fixEventTransferSession.removeLocalAddressUpdatedSignalable(isTask.asSignalable());
         References.cleanup(fixEventTransferSession);
         References.cleanup(fixAdapter);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void startImpl()
      {
         // The state machine first makes sure the root directory chain exists, then lists the
         // tree, and only then becomes idle.
         intStateMachine.start(new CreateDirectoryState(fixOptions.getRoot()));
      }

      /**
       * {@inheritDoc}
       */
      protected void runImpl()
      {
         intStateMachine.proceed();
      }

      /**
       * Externalize a value.
       *
       * @param newValue New value to externalize.
       */
      private void externalizeValue(final ResourceExplorerFileTreeNode newValue, final boolean busy)
      {
         externalizeValue(newValue, PbOptional.<PbException>empty(), false, ResNameSet.getEmptyInstance(), busy);
      }

      /**
       * Flag for the session, that an error occurred.
       *
       * @param exception Optional exception, if one occurred.
       */
      private void externalizeError(final PbOptional<PbException> exception)
      {
         // On error an empty root tree is published instead of the partly built tree, marked as
         // busy with the error flag set.
         externalizeValue(ResourceExplorerFileTreeNode.Builder.newRootInstance(getRootPath()).build(),
                 exception, true, ResNameSet.getEmptyInstance(), true);
      }

      /**
       * Externalize a value.
       *
       * @param newValue New value to externalize.
       * @param exception Optional exception.
       * @param error Whether there's an error.
       * @param uploadedZipFiles List of uploaded zip files.
       * @param busy Whether we're busy.
       */
      private void externalizeValue(final ResourceExplorerFileTreeNode newValue,
              final PbOptional<PbException> exception, final boolean error,
              final ResNameSet uploadedZipFiles, final boolean busy)
      {

         ResourceExplorerSessionStatus newStatus
                 = ResourceExplorerSessionStatus.
                         Builder.
                         newInstance(newValue).setBusy(busy).setException(exception).
                         setError(error).setUploadedZipFiles(uploadedZipFiles).build();

         // An identical status is not sent again, so repeated state entries such as re-entering
         // idle do not produce duplicate frontend events.
         if (newStatus.equals(intStatus))
         {
            return;
         }
         intStatus = newStatus;
         isTrs.setProperty("status", newStatus.store());
         PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
         payloadBuilder.setValueInt("identifier", fixSessionIdentifier);
         payloadBuilder.setStore("status", newStatus.store());
         // The current signal is asserted and then replaced with a new one, so waiters see each
         // update once and later waiters wait for the next update.
         valueUpdatedSignal.setAsserted();
         valueUpdatedSignal = Signal.newInstance();
         fixEventTransferSession.send(VALUE_UPDATED_EVENT, payloadBuilder.build());
      }

      ////////////
      // internal types
      ////////////

      /**
       * Idle state, waiting for pending requests.
       */
      private class IdleState extends StateMachine.State
      {

         ////////////
         // methods overridden
         ////////////

         /**
         * {@inheritDoc}
         */
         @Override
         public void enter()
         {
            externalizeValue(intFileTreeBuilder.build(),false);
         }

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute()
         {
            // Queued requests are handled only from idle, so they never run during an upload,
            // delete or unpack.
            if (!intPendingCoroutines.isEmpty())
            {
               intStateMachine.assignState(new ResourceExplorerSession.Imp.ProcessRequestsState());
            }
         }

         /**
          * {@inheritDoc}
          */
         @Override
         public void leave()
         {
            // Leaving idle publishes the same tree marked busy, so the frontend knows a request is
            // in progress.
            externalizeValue(intFileTreeBuilder.build(),true);
         }

      }

      /**
       * State processing requests.
       */
      private class ProcessRequestsState extends StateMachine.State
      {

         ////////////
         // methods
         ////////////

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute()
         {
            // processAll returns true once every queued coroutine has finished, and only then does
            // the machine return to idle.
            if (intPendingCoroutines.processAll())
            {
               intStateMachine.assignState(new ResourceExplorerSession.Imp.IdleState());
            }
         }

      }

      /**
       * Delete a file or directory state.
       */
      private class DeleteFileOrDirectoryState extends StateMachine.State
      {

         ////////////
         // fix fields
         ////////////

         private final ResName fixPath;

         ////////////
         // interrupt fields
         ////////////

         private PbFutureResult<Boolean,? extends PbException> intResult;

         ////////////
         // initialization
         ////////////

         /**
          * Initializing costructor.
          *
          * @param path Path to delete.
          */
         public DeleteFileOrDirectoryState(final ResName path)
         {
            PbArguments.checkNotNull(path, "path");
            fixPath = path;
         }

         ////////////
         // methods
         ////////////

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute()
         {
            // The adapter is queried only on the first run. Later runs, triggered by the end
            // signal, only check the result.
            if (intResult == null)
            {
               intResult = fixAdapter.isDirectory(fixPath);
               intResult.addEndSignalable(isTask.asSignalable());
            }
            if (!intResult.isEnd())
            {
               return;
            }
            try
            {
               if (intResult.get())
               {
                  intStateMachine.assignState(new DeleteDirectoryState(fixPath));
               }
               else
               {
                  intStateMachine.assignState(new DeleteFileState(fixPath));
               }
            }
            catch(PbException e)
            {
               isTrs.appendBuffer(getClass(),"execute","Error deleting file or directory",
                       e,false);
               intStateMachine.assignState(new ErrorState(PbOptional.of(e)));
            }
         }

      }

      /**
       * State to delete a directory and all files below.
       */
      private class DeleteDirectoryState extends StateMachine.State
      {

         ////////////
         // fix fields
         ////////////

         private final ResName fixDirectory;

         ////////////
         // interrupt fields
         ////////////

         private PbFutureResult<Boolean,? extends PbException> intResult;

         ////////////
         // initialization
         ////////////

         /**
          * Initializing constructor.
          *
          * @param directory Directory name.
          */
         public DeleteDirectoryState(final ResName directory)
         {
            PbArguments.checkNotNull(directory, "directory");
            fixDirectory = directory;
         }

         ////////////
         // methods
         ////////////

         /**
          * {@inheritDoc}
          */
         @Override
         public void enter()
         {
            isTrs.appendFmt(getClass(),"enter","Deleting directory: %s",fixDirectory.encode());
         }

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute()
         {
            if (intResult == null)
            {
               intResult = fixAdapter.deleteDirectory(fixDirectory,true);
               intResult.addEndSignalable(isTask.asSignalable());
            }
            if (!intResult.isEnd())
            {
               return;
            }
            try
            {
               intResult.get();
               // The subtree is removed from the local tree only after the adapter has reported
               // success.
               intFileTreeBuilder.removeSubTree(fixDirectory);
               intStateMachine.assignState(new IdleState());
            }
            catch(PbException e)
            {
               isTrs.appendBuffer(getClass(),"execute","Error deleting directory",e,false);
               intStateMachine.assignState(new ErrorState(PbOptional.of(e)));
            }
         }

      }

      /**
       * State to delete a file.
       */
      private class DeleteFileState extends StateMachine.State
      {

         ////////////
         // fix fields
         ////////////

         private final ResName fixFile;

         ////////////
         // interrupt fields
         ////////////

         private PbFutureResult<Boolean,? extends PbException> intResult;

         ////////////
         // initialization
         ////////////

         /**
          * Initializing constructor.
          *
          * @param file File to delete.
          */
         public DeleteFileState(final ResName file)
         {
            PbArguments.checkNotNull(file,"file");
            fixFile = file;
         }

         ////////////
         // methods
         ////////////

         /**
          * {@inheritDoc}
          */
         @Override
         public void enter()
         {
            isTrs.appendFmt(getClass(),"enter","Deleting file: %s",fixFile.encode());
         }

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute()
         {
            if (intResult == null)
            {
               intResult = fixAdapter.deleteFile(fixFile);
               intResult.addEndSignalable(isTask.asSignalable());
            }
            if (!intResult.isEnd())
            {
               return;
            }
            try
            {
               // A false result leaves the tree unchanged and only logs the failure. It is not
               // treated as an error.
               if (intResult.get())
               {
                  intFileTreeBuilder.removeSubTree(fixFile);
               }
               else
               {
                  isTrs.appendFmt(getClass(),"execute","Could not delete file %s.",fixFile.encode());
               }
               intStateMachine.assignState(new IdleState());
            }
            catch(PbException e)
            {
               isTrs.appendBuffer(getClass(),"execute","Error deleting file",e,false);
               intStateMachine.assignState(new ErrorState(PbOptional.of(e)));
            }
         }

      }

      /**
       * State waiting for the upload to finish.
       */
      private class WaitingForUploadState extends StateMachine.State
      {

         ////////////
         // methods
         ////////////

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute()
         {
            PbAsserts.assertNotNull(intUploadPeer,"intUploadPeer");
            if (intUploadPeer.isEnd())
            {
               if (intUploadPeer.isError())
               {
                  intStateMachine.assignState(new ErrorState(PbOptional.<PbException>empty()));
               }
               else
               {
                  ResNameSet.Builder zipFiles = ResNameSet.Builder.newInstance();
                  for(ResName fileName: intUploadPeer.getUploadedFiles())
                  {
                     ResNameComponentList components = fileName.getComponents();
                     // Only names whose last component ends in ".zip" are offered for unpacking.
                     // The check is case sensitive.
                     if ( components.get(components.size()-1).toString().endsWith(".zip") )
                     {
                        zipFiles.add(fileName);
                     }
                     intFileTreeBuilder.insertSubFileOrDirectory(
                             ResourceExplorerFileTreeNode.newFileInstance(fileName));
                  }
                  if (!zipFiles.isEmpty())
                  {
                     // If any zip files were uploaded, the session waits for the unpack decision
                     // instead of going idle.
                     intStateMachine.assignState(new WaitForUnzipDecisionState(zipFiles.build()));
                     return;
                  }
               }
               intStateMachine.assignState(new IdleState());
            }
         }

         /**
          * Releases the upload peer.
          */
         public void leave()
         {
            // The peer is released on every exit from this state.
            intUploadPeer = References.unsetNullable(intUploadPeer);
         }

      }

      /**
       * State to wait for the decision whether to unzip uploaded zip files.
       */
      public class WaitForUnzipDecisionState extends StateMachine.State
      {

         private ResNameSet zipFiles;

         public WaitForUnzipDecisionState(final ResNameSet zipFiles)
         {
            this.zipFiles = zipFiles;
         }

         public void enter()
         {
            externalizeValue(intFileTreeBuilder.build(), PbOptional.<PbException>empty(),
                    false, zipFiles, true);
         }

         @Override
         public void execute()
         {
            // The session waits here until setUnpackUploadedZipFiles supplies a decision.
            if (!unpackZipFiles.isPresent())
            {
               return;
            }
            if (unpackZipFiles.get())
            {
               intStateMachine.assignState(new UnpackingState(zipFiles));
            }
            else
            {
               intStateMachine.assignState(new IdleState());
            }
         }

         @Override
         public void leave()
         {
            // The decision is cleared so it applies to this one upload only.
            unpackZipFiles = PbOptional.empty();
         }
      }

      /**
       * State creating a directory.
       */
      private class CreateDirectoryState extends StateMachine.State
      {

         ////////////
         // fix fields
         ////////////

         /** Path to check. */
         private final ResName path;

         ////////////
         // intreupt fields
         ////////////

         /** List of directories to initialize. */
         private LinkedList<ResName> intDirsToAdd;

         /** Initial directory existance checking results. */
         private List<Pair<ResName,PbFutureResult<Boolean,? extends PbException>>> intDirExistsResults
                 = new ArrayList<Pair<ResName,PbFutureResult<Boolean,? extends PbException>>>();

         /** Current create directory result. */
         private PbFutureResult<Boolean,? extends PbException> intCreateDirResult;

         ////////////
         // initialization
         ////////////

         /**
          * Creating constructor.
          *
          * @param path Path to check for existance.
          */
         public CreateDirectoryState(final ResName path)
         {
            super();
            PbArguments.checkNotNull(path, "path");
            this.path = path;
         }

         ////////////
         // methods
         ////////////

         @Override
         public void enter()
         {
            // The root and every prefix of the path are checked at the same time. For example, for
            // a/b the checks are root, a, and a/b.
            ResName rootPath = ResName.newInstance(path.getRoot());
            PbFutureResult<Boolean,? extends PbException> result
                    = fixAdapter.fileExists(rootPath);
            result.addEndSignalable(isTask.asSignalable());
            intDirExistsResults.add(Pair.<ResName,PbFutureResult<Boolean,? extends PbException>>newInstance(
                    rootPath, result));

            ResNameComponentList components = path.getComponents();
            for (int i = 1; i <= components.size(); i++)
            {
               ResName subPath = ResName.newInstance(
                       path.getRoot(),
                       components.subList(0, i));
               result = fixAdapter.fileExists(subPath);
               result.addEndSignalable(isTask.asSignalable());
               intDirExistsResults.add(Pair.<ResName,PbFutureResult<Boolean,? extends PbException>>newInstance(
                       subPath, result));
            }
            isTrs.appendFmt(getClass(),"enter","Checking if path %s exists...",path.encode());
         }

         @Override
         public void execute()
         {
            // wait for all exists results
            for(Pair<ResName,PbFutureResult<Boolean,? extends PbException>> result: intDirExistsResults)
            {
               // Nothing is decided until all existence checks have ended.
               if (!result.getValue1().isEnd())
               {
                  return;
               }
            }

            // match existing directories
            if (intDirsToAdd == null)
            {
               intDirsToAdd = new LinkedList<>();
               for(Pair<ResName,PbFutureResult<Boolean,? extends PbException>> result: intDirExistsResults)
               {
                  try
                  {
                     if (!result.getValue1().get())
                     {
                        // Missing prefixes are queued in order from shorter to longer, so parents
                        // are created before their children.
                        intDirsToAdd.offer(result.getValue0());
                     }
                  }
                  catch(PbException e)
                  {
                     // An error sets the error state but the loop continues, and later code in
                     // this run can still replace that state.
                     isTrs.appendBuffer(getClass(),"execute","Error creating directory",e,false);
                     intStateMachine.assignState(new ErrorState(PbOptional.of(e)));
                  }
               }
            }

            if (intCreateDirResult != null)
            {
               if(!intCreateDirResult.isEnd())
               {
                  return;
               }
               try
               {
                  // A false result from creating a directory sets the error state, but the
                  // remaining directories are still processed.
                  if (!intCreateDirResult.get())
                  {
                     intStateMachine.assignState(new ErrorState(PbOptional.<PbException>empty()));
                  }
               }
               catch(PbException e)
               {
                  isTrs.appendBuffer(getClass(),"execute","Error creating directory",e,false);
                  intStateMachine.assignState(new ErrorState(PbOptional.of(e)));
               }
               intCreateDirResult = null;
            }

            if (!intDirsToAdd.isEmpty())
            {
               isTrs.appendFmt(getClass(),"enter","Creating directory %s...",intDirsToAdd.peek().encode());
               // Only one directory is created at a time. Its end signal drives the next run.
               intCreateDirResult = fixAdapter.createDirectory(intDirsToAdd.poll());
               intCreateDirResult.addEndSignalable(isTask.asSignalable());
            }
            else
            {
               intStateMachine.assignState(new ListFileTreeState(path));
            }
         }
      }

      /**
       * Coroutine to add a directory.
       */
      private class ProcessAddDirectoryCoroutine extends PbNoExceptCoroutine<PbVoid>
      {

         ////////////
         // fix fields
         ////////////

         /** Path of directory to add. */
         private final ResName fixPath;

         /** Result to execute. */
         private final SimpleFutureResult<Boolean,PbException> fixResult;

         ////////////
         // interrupt fields
         ////////////

         /** Current pending result to wait on. */
         private PbFutureResult<Boolean,? extends PbException> intResult = null;

         ////////////
         // initialization
         ////////////

         /**
          * Initializing constructor.
          *
          * @param path Path to add.
          * @param result Result to assign on completion. Should complete or fail always.
          */
         public ProcessAddDirectoryCoroutine(final ResName path,
                 final SimpleFutureResult<Boolean,PbException> result)
         {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkNotNull(result, "result");
            this.fixPath = path;
            this.fixResult = result;
         }

         ////////////
         // methods
         ////////////

         @Override
         protected void processImpl() {
            if (intResult == null)
            {
               isTrs.appendFmt(getClass(),"processImpl","Creating directory %s",fixPath.encode());
               intResult = fixAdapter.createDirectory(fixPath);
               intResult.addEndSignalable(isTask.asSignalable());
            }
            if (!intResult.isEnd())
            {
               return;
            }
            try
            {
               // The caller's result gets the adapter's answer, but the directory is added to the
               // tree even when that answer is false.
               fixResult.set(intResult.get());
               intFileTreeBuilder.insertSubFileOrDirectory(
                       ResourceExplorerFileTreeNode.newEmptyDirectoryInstance(fixPath)
               );
            }
            catch(PbException e)
            {
               isTrs.appendBuffer(getClass(),"processImpl","Error adding directory",e,false);
               // Failing here puts the whole session into the error state, not only this request.
               intStateMachine.assignState(new ResourceExplorerSession.Imp.ErrorState(PbOptional.of(e)));
               fixResult.setException(e);
            }
            // The coroutine always finishes, so the pending list can drain even after an error.
            setResult(PbVoid.getInstance());
         }
      }

      /**
       * State listing a directory.
       */
      private class ListFileTreeState extends StateMachine.State
      {

         ////////////
         // fix fields
         ////////////

         /** Path to check. */
         private final ResName path;

         ////////////
         // interrupt fields
         ////////////

         /** Current coroutine. */
         private ListDirectoryCoroutine currentCoroutine;

         /** List of directories to list. */
         private LinkedList<ListDirectoryCoroutine> listDirectoryCoroutineList;

         ////////////
         // initialization
         ////////////

         /**
          * Creating constructor.
          *
          * @param path Path to list file tree for.
          */
         public ListFileTreeState(final ResName path)
         {
            super();
            PbArguments.checkNotNull(path, "path");
            this.path = path;
            listDirectoryCoroutineList = new LinkedList<>();
         }

         ////////////
         // methods
         ////////////

         /**
          * {@inheritDoc}
          */
         @Override
         public void enter()
         {
            isTrs.appendFmt(getClass(),"enter","Listing file tree for: %s",path);
            currentCoroutine = new ListDirectoryCoroutine(path);
         }

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute() {
            if (currentCoroutine != null)
            {
               if (!currentCoroutine.process())
               {
                  return;
               }
               try
               {
                  ResDirectory directory = currentCoroutine.getResult();
                  ResDirectoryEntryMap entryMap = directory.getEntries();
                  for(Map.Entry<ResNameComponent, ResDirectoryEntry> entry: entryMap.entrySet())
                  {
                     ResName entryPath =
                             ResNameUtils.appendComponent(currentCoroutine.getPath(),entry.getKey());

                     boolean direcotry = entry.getValue().isDirectory();
                     if (direcotry)
                     {
                        // Subdirectories are queued and listed one after another, breadth first,
                        // until the whole tree below the root is known.
                        listDirectoryCoroutineList.offer(new ListDirectoryCoroutine(entryPath));
                     }

                     intFileTreeBuilder.insertSubFileOrDirectory(
                             ResourceExplorerFileTreeNode.Builder.newInstance(entryPath,entry.getKey()).
                                     setDirectory(direcotry).build()
                     );
                  }
               }
               catch(final PbException e)
               {
                  isTrs.appendBuffer(getClass(), "execute", "Error listing directory", e, false);
                  intStateMachine.assignState(new ResourceExplorerSession.Imp.ErrorState(PbOptional.of(e)));
               }
               currentCoroutine = null;
            }

            if (!listDirectoryCoroutineList.isEmpty())
            {
               currentCoroutine = listDirectoryCoroutineList.poll();
               // A rescheduled run starts the next coroutine, since it has not yet been triggered
               // by any result signal.
               isTask.schedule();
            }
            else
            {
               intStateMachine.assignState(new IdleState());
            }
         }

         @Override
         public void leave()
         {
            // Leaving the listing publishes the finished tree as not busy.
            externalizeValue(intFileTreeBuilder.build(),false);
         }

         private class ListDirectoryCoroutine extends Coroutine<ResDirectory>
         {
            ////////////
            // fix fields
            ////////////

            /**
             * Remote name to list.
             */
            private final ResName path;

            ////////////
            // interrupt fields
            ////////////

            /** List directory result. */
            private PbFutureResult<ResDirectory,PbException> listDirectoryResult;

            ////////////
            // initialization
            ////////////

            /**
             * Initializing constructor.
             *
             * @param path Remote path.
             */
            public ListDirectoryCoroutine(final ResName path)
            {
               PbArguments.checkNotNull(path, "path");
               this.path = path;
            }

            ////////////
            // methods
            ////////////

            public ResName getPath() {
               return path;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void processImpl()
            {
               if (listDirectoryResult == null)
               {
                  isTrs.appendFmt(getClass(),"processImpl","Listing directory %s...",path.encode());
                  listDirectoryResult = fixAdapter.listDir(path);
                  listDirectoryResult.addEndSignalable(isTask.asSignalable());
               }
               if (!listDirectoryResult.isEnd())
               {
                  return;
               }
               try
               {
                  setResult(listDirectoryResult.get());
               }
               catch(PbException e)
               {
                  setException(e);
               }
            }
         }
      }

      /**
       * Error state.
       */
      private class ErrorState extends StateMachine.State
      {

         ////////////
         // fix fields
         ////////////

         /** Occurred exception. */
         private final PbOptional<PbException> cause;

         ////////////
         // initialization
         ////////////

         /**
          * Initializing constructor.
          * @param cause Cause.
          */
         public ErrorState(final PbOptional<PbException> cause)
         {
            this.cause = cause;
         }

         ////////////
         // method overrides
         ////////////

         /**
          * {@inheritDoc}
          */
         @Override
         public void enter()
         {
            // The error state has no exit in execute. The session leaves it only when another call
            // assigns a state.
            externalizeError(cause);
         }

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute()
         {
         }

      }

      /**
       * State dealing with unpacking data.
       */
      private class UnpackingState extends StateMachine.State
      {

         ////////////
         // constants
         ////////////

         // Max temporary buffer size for unpacking the zip file
         private static final int MAX_UNCOMPRESSED_BUFFER_SIZE = 16384;
         private static final int MAX_UNPACK_FILE_COUNT = 10000;

         ////////////
         // interrupt fields
         ////////////

         private Iterator<ResName> zipFilesIterator;
         // current zip file to handle
         private ResName fixZipResName;
         // path of current zip file
         private ResName fixPath;
         // list of coroutines to process
         private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
         // Read client, open, to read zip file
         private ReferenceCountedFutureResult<ResourceFileStreamReadClient, ? extends PbException> intOpenReadClientResult;
         private ResourceFileStreamReadClient intReadClient;
         // last buffer we've read, or null, if not set
         private PbBuffer intLastReadBuffer;
         // offset where the previous buffer was last read
         private int intBufferOffset = 0;
         // inputstream from which the zip reader reads
         private BufferStream intInputStream = new BufferStream();
         // zip input stream, reading from internal inputstream
         private ZipInputStream intZipStream = new ZipInputStream(intInputStream);
         // total count of unpacked files
         private int unpackedFilesCount = 0;
         // Current zip entry, if any
         private LocalFileHeader intCurrentZipEntry;
         // bytes unpacked of the current zip entry
         private long intCurrentZipEntrySize = 0;
         // Current file name to unzip the data to, if any
         private ResName currentFileName;
         // write client or future result
         private ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ? extends PbException> intOpenWriteClientResult;
         private ResourceFileStreamWriteClient intWriteClient;

         ////////////
         // internal types
         ////////////

         /**
          * Input stream implementation, holding data in memory.
          */
         private class BufferStream extends InputStream
         {

            ////////////
            // constants
            ////////////

            // Max buffer size for unpacking the zip file
            private static final int MAX_BUFFER_SIZE = 1024 * 1024;

            ////////////
            // fix fields
            ////////////

            private final PbBuffer.Builder inputBuffer = PbBuffer.Builder.newInstance();

            ////////////
            // methods
            ////////////

            /**
             * Get number of bytes we can write to this stream.
             * @return Number of writable bytes.
             */
            public int writeAvailable()
            {
               return MAX_BUFFER_SIZE - inputBuffer.size();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int available()
            {
               return inputBuffer.size();
            }

            /**
             * Write a buffer.
             * @param in Source buffer.
             */
            public void write(final PbBuffer in)
            {
               // A caller must check writeAvailable first. Writing beyond the 1 MiB limit fails
               // this assertion.
               PbAsserts.assertLessOrEqual(in.size(),"in.size()",writeAvailable(),"writeAvailable()");
               inputBuffer.append(in);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int read()
                    throws IOException
            {
               // Returning -1 when the buffer is empty tells the zip reader there is no data right
               // now. Callers that need more must refill the stream with write first.
               if (inputBuffer.isEmpty())
               {
                  return -1;
               }
               final int bytesToRead = 1;
               byte[] out = inputBuffer.subBuffer(0, bytesToRead).toByteArray();
               inputBuffer.removeLeading(bytesToRead);
               // The byte is masked to the 0 to 255 range that InputStream.read requires, since
               // Java bytes are signed.
               return out[0] & 0xFF;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int read(byte[] b)
            {
               return read(b, 0, b.length);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int read(byte[] b, int off, int len)
            {
               if (inputBuffer.isEmpty())
               {
                  return -1;
               }
               // At most the queued byte count is returned, so a read may deliver fewer bytes than
               // requested.
               final int bytesToRead = Math.min(len, inputBuffer.size());
               byte[] subBuffer = inputBuffer.subBuffer(0, bytesToRead).toByteArray();
               inputBuffer.removeLeading(bytesToRead);
               System.arraycopy(subBuffer, 0, b, off, bytesToRead);
               return bytesToRead;
            }
         }

         ////////////
         // initialization
         ////////////

         /**
          * Initializing constructor.
          *
          * @param zipFiles Set with zip files to handle.
          */
         public UnpackingState(final ResNameSet zipFiles)
         {
            zipFilesIterator = zipFiles.iterator();
         }

         ////////////
         // method overrides
         ////////////

         /**
          * {@inheritDoc}
          */
         @Override
         public void enter()
         {
            if (!zipFilesIterator.hasNext())
            {
               intStateMachine.assignState(new IdleState());
               return;
            }
            fixZipResName = zipFilesIterator.next();
            // A zip name without components has no parent directory. The error state is assigned
            // here, but the code below still runs.
            if (fixZipResName.getComponents().size() < 1)
            {
               intStateMachine.assignState(new ErrorState(PbOptional.<PbException>empty()));
            }
            // Unpacked entries go into the directory that contains the zip file, i.e. the zip path
            // without its last component.
            fixPath = ResName.newInstance(fixZipResName.getRoot(),
                     fixZipResName.getComponents().
                             subList(0, fixZipResName.getComponents().size() - 1));
            intOpenReadClientResult = fixAdapter.openReadClient(fixZipResName);
            intOpenReadClientResult.addEndSignalable(isTask.asSignalable());
         }

         /**
          * {@inheritDoc}
          */
         @Override
         public void execute()
         {
            try
            {
               // Directory creation coroutines queued for the current zip entry are processed one
               // at a time. Reading of the entry's data waits until all of them have finished, so
               // a file is never opened for writing before its parent directories exist.
               if (!intPendingCoroutines.isEmpty() && !intPendingCoroutines.processOneByOne())
               {
                  return;
               }

               if (!intOpenReadClientResult.isEnd())
               {
                  // open read client operation did not end yet, wait until it does.
                  return;
               }

               if (intReadClient == null)
               {
                  // set up read client
                  try
                  {
                     intReadClient = intOpenReadClientResult.get();
                     intReadClient.completeAnchor(isTrs.parentAnchorFactory());
                     intReadClient.addEndSignalable(isTask.asSignalable());
                     intReadClient.addErrorSignalable(isTask.asSignalable());
                     intReadClient.addAllDataAvailableSignalable(isTask.asSignalable());
                     intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());
                  }
                  catch (PbException e)
                  {
                     throw PbException.newInstance("Could not open file", e);
                  }
               }

               // A new buffer is read only after the previous one has been fully handed to the
               // input stream, so at most one read buffer is held at a time.
               if (intLastReadBuffer == null && !intReadClient.isAllDataRead())
               {
                  if (!intReadClient.isBuffersAvailable())
                  {
                     // no buffer available to read, but there is more to read
                     return;
                  }
                  PbOptional<PbBuffer> optBuffer = intReadClient.read();
                  // The alertable is registered again after every read, so the task is woken when
                  // the next buffer arrives.
                  intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());
                  if (optBuffer.isPresent())
                  {
                     intLastReadBuffer = optBuffer.get();
                  }
               }

               // Copy only as much of the last read buffer as the in-memory stream can take (at
               // most 1 MiB in total). For example, with 900 KiB queued, a 256 KiB buffer copies
               // 124 KiB now, and the rest is copied on later runs starting at intBufferOffset.
               if (intLastReadBuffer != null && intInputStream.writeAvailable() > 0)
               {
                  // copy the buffer content to internal input stream
                  int available = Math.min(intInputStream.writeAvailable(), intLastReadBuffer.size() - intBufferOffset);
                  intInputStream.write(intLastReadBuffer.subBuffer(intBufferOffset, available));
                  intBufferOffset += available;
                  PbAsserts.assertLessOrEqual(intBufferOffset,"intBufferOffset",
                          intLastReadBuffer.size(),"intLastReadBuffer.size()");

                  // Only once the whole buffer has been copied is it dropped and the offset reset,
                  // so a new buffer is never read while part of the old one is still waiting.
                  if (intBufferOffset == intLastReadBuffer.size())
                  {
                     intLastReadBuffer = null;
                     intBufferOffset = 0;
                  }
               }

               // The in-memory stream reports end of input once empty, so the zip stream is read
               // only while that stream is full or all data of the zip file has arrived.
               if (intInputStream.writeAvailable() > 0 && !intReadClient.isAllDataRead())
               {
                  if (intReadClient.isBuffersAvailable())
                  {
                     isTask.schedule();
                  }
                  return;
               }

               if (intCurrentZipEntry == null)
               {
                  try
                  {
                     // read an entry from the zip stream
                     intCurrentZipEntry = intZipStream.getNextEntry();
                     intCurrentZipEntrySize = 0;
                  }
                  catch(IOException e)
                  {
                     throw PbException.newInstance("Error reading zip entry",e);
                  }
                  // The counter is increased for every entry read, and the limit applies across
                  // all zip files of one unpack run.
                  if (intCurrentZipEntry != null && ++unpackedFilesCount > MAX_UNPACK_FILE_COUNT)
                  {
                     throw PbException.newInstance("Maximum file count exceeded.");
                  }
                  // A null entry means the current zip has no more entries. No write client may
                  // still be open at this point.
                  if (intCurrentZipEntry == null) {
                     // finished unpacking
                     PbAsserts.assertNull(intWriteClient,"intWriteClient");
                     try
                     {
                        intZipStream.close();
                     }
                     catch(IOException e)
                     {
                        throw PbException.newInstance("Error closing zip stream.",e);
                     }
                     // The next zip file reuses this state, so the read client, input stream and
                     // zip stream are replaced with fresh ones for it. fixPath is not recomputed,
                     // so entries of later zips are unpacked below the directory of the first zip.
                     if (zipFilesIterator.hasNext())
                     {
                        // there are more zip files to handle.
                        fixZipResName = zipFilesIterator.next();
                        intOpenReadClientResult = References.unsetNullable(intOpenReadClientResult);
                        intReadClient = References.unsetNullable(intReadClient);
                        intLastReadBuffer = null;
                        intBufferOffset = 0;
                        intOpenReadClientResult = fixAdapter.openReadClient(fixZipResName);
                        intOpenReadClientResult.addEndSignalable(isTask.asSignalable());
                        intInputStream = new BufferStream();
                        intZipStream = new ZipInputStream(intInputStream);
                        return;
                     }
                     // we're finished.
                     intStateMachine.assignState(new IdleState());
                     return;
                  }

                  // create all directories
                  String[] fileNameParts = intCurrentZipEntry.getFileName().split("/");
                  ResName lastDirectoryAdded = null;
                  // For a file entry the last name part is the file itself and is skipped here.
                  // For a directory entry every part is a directory. For example, "a/b/c.txt"
                  // queues "a" and "a/b", while "a/b/" gives ["a","b"] after split and queues
                  // both.
                  for (int i = 0; i < fileNameParts.length - (intCurrentZipEntry.isDirectory()?0:1); i++)
                  {
                     String directory = fileNameParts[i];
                     // Each name part is validated before it becomes a path component, so parts
                     // that ResNameComponent rejects abort the unpacking with an error.
                     if (!ResNameComponent.isOk(directory))
                     {
                        throw ResourceExplorerInvalidFilenameException.newInstance(directory);
                     }
                     if (lastDirectoryAdded == null)
                     {
                        lastDirectoryAdded = ResNameUtils.appendComponent(fixPath,
                                ResNameComponent.newInstance(directory));
                        intPendingCoroutines.add(new ProcessAddDirectoryCoroutine(lastDirectoryAdded,
                                SimpleFutureResult.<Boolean, PbException>newInstance()));
                     }
                     else
                     {
                        lastDirectoryAdded = ResNameUtils.appendComponent(lastDirectoryAdded,
                                ResNameComponent.newInstance(directory));
                        intPendingCoroutines.add(new ProcessAddDirectoryCoroutine(lastDirectoryAdded,
                                SimpleFutureResult.<Boolean, PbException>newInstance()));
                     }
                  }

                  String fileName = fileNameParts[fileNameParts.length-1];
                  if (!ResNameComponent.isOk(fileName))
                  {
                     throw ResourceExplorerInvalidFilenameException.newInstance(fileName);
                  }
                  // When directories were queued, control returns here so they are created first
                  // on the next runs. The entry is kept, so this block is skipped next time and
                  // the file name stored here is used directly.
                  if (lastDirectoryAdded != null)
                  {
                     // A directory entry has no data to write, so the entry is dropped and the
                     // next one is read.
                     if (fileNameParts.length > 1 && !intCurrentZipEntry.isDirectory())
                     {
                        currentFileName = ResNameUtils.appendComponent(lastDirectoryAdded,
                                ResNameComponent.newInstance(fileName));
                     }
                     else
                     {
                        intCurrentZipEntry = null;
                        currentFileName = null;
                     }
                     isTask.schedule();
                     return;
                  }
                  else
                  {
                     currentFileName = ResNameUtils.appendComponent(fixPath,
                             ResNameComponent.newInstance(fileName));
                  }
               }

               PbAsserts.assertNotNull(currentFileName,"currentFileName");
               if (intOpenWriteClientResult == null)
               {
                  intOpenWriteClientResult = fixAdapter.openWriteClient(currentFileName);
                  intOpenWriteClientResult.addEndSignalable(isTask.asSignalable());
               }

               if(!intOpenWriteClientResult.isEnd())
               {
                  return;
               }

               if (intWriteClient == null)
               {
                  try
                  {
                     intWriteClient = intOpenWriteClientResult.get();
                     intWriteClient.completeAnchor(isTrs.parentAnchorFactory());
                     intWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
                     intWriteClient.addEndSignalable(isTask.asSignalable());
                     intWriteClient.addErrorSignalable(isTask.asSignalable());
                  }
                  catch(PbException e)
                  {
                     throw PbException.newInstance("Error opening write client.",e);
                  }
               }

               if (intWriteClient.isError())
               {
                  throw PbException.newInstance("Error writing data.");
               }

               if (!intWriteClient.isWritingPossible())
               {
                  return;
               }

               try
               {
                  // An empty zip stream together with finished writing means the entry's data is
                  // complete. The file is added to the tree and the write client is released, so
                  // the next entry can be read.
                  if (intZipStream.available() == 0 && intWriteClient.isWritingFinished())
                  {
                     // we hit the end of file within our buffer. Write client is now ended.
                     intFileTreeBuilder.insertSubFileOrDirectory(
                             ResourceExplorerFileTreeNode.newFileInstance(currentFileName)
                     );
                     intCurrentZipEntry = null;
                     currentFileName = null;
                     intOpenWriteClientResult = References.unsetNullable(intOpenWriteClientResult);
                     intWriteClient = References.unsetNullable(intWriteClient);
                     isTask.schedule();
                     return;
                  }
                  // While the write client has not finished, the task waits for that alertable
                  // instead of looping on an empty stream.
                  if (intZipStream.available() == 0)
                  {
                     intWriteClient.addWritingFinishedAlertable(isTask.asAlertable());
                     return;
                  }
                  // The chunk size is bounded by both the writer's free space and the 16 KiB
                  // maximum, so a single write never exceeds what the client accepts.
                  byte[] uncompressedData
                          = new byte[Math.min(intWriteClient.writeAvailable(),MAX_UNCOMPRESSED_BUFFER_SIZE)];
                  int bytesRead = 0;
                  bytesRead = intZipStream.read(uncompressedData);
                  // Zero or fewer bytes means the zip stream needs more compressed input. The task
                  // is rescheduled so the read side can supply another buffer.
                  if (bytesRead > 0)
                  {
                     intCurrentZipEntrySize += bytesRead;
                     if (intCurrentZipEntrySize > fixOptions.getMaxFileSize().longValue())
                     {
                        throw PbException.newInstance("Maximum file size exceeded.");
                     }
                     intWriteClient.write(PbBuffer.copyOf(uncompressedData, 0, bytesRead));
                     intWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
                  }
                  else
                  {
                     // writing is possible, but we cannot read from readclient
                     isTask.schedule();
                  }
               }
               catch(IOException e)
               {
                  throw PbException.newInstance("Error unpacking file.", e);
               }

            }
            catch (final PbException e)
            {
               isTrs.setNotable();
               isTrs.appendBuffer(getClass(), "execute", "Error unpacking file.", e, false);
               intStateMachine.assignState(new ResourceExplorerSession.Imp.ErrorState(PbOptional.of(e)));
            }
         }

         /**
          * {@inheritDoc}
          */
         @Override
         public void leave()
         {
            // All readers and writers still held are released when unpacking ends, whether it
            // succeeded or failed.
            References.cleanupNullable(intOpenWriteClientResult);
            References.cleanupNullable(intWriteClient);
            References.cleanupNullable(intOpenReadClientResult);
            References.cleanupNullable(intReadClient);
         }
      }
   }

   /////////////////
   // fix fields
   /////////////////

   /** Reference counted object sort. */
   public static final ReferenceCountedObjectSort SORT
           = ReferenceCountedObjectSort.newInstance(
           AnynodefeModule.INSTANCE, ResourceExplorerSession.class);

   ////////////
   // initialization
   ///////////

   /**
    * Create new session.
    *
    * @param adapter Adapter to use.
    * @param eventTransferSession RPC event transfer object sesion to use to communicate with frontend
    * @param options Session option set.
    * @param sessionIdentifier Unique session identifier.
    * @param anchorFactory Trace anchor factory to use,
    * @return New {@link ResourceExplorerSession} object.
    */
   public static ResourceExplorerSession newInstance(final ResourceExplorerAdapter adapter,
           final RpcServerClientSession eventTransferSession, final ResourceExplorerOptions options,
           final int sessionIdentifier, final TraceAnchorFactory anchorFactory)
   {
      ResourceExplorerSession.Imp imp = new ResourceExplorerSession.Imp(adapter, eventTransferSession, options,
              sessionIdentifier, anchorFactory);
      try
      {
         return new ResourceExplorerSession(imp);
      }
      finally
      {
         // The wrapper is expected to hold its own reference to imp, so this local reference is
         // released in all cases.
         References.cleanup(imp);
      }
   }

   /**
    * Initializing constructor.
    *
    * @param imp Implementation object.
    */
   private ResourceExplorerSession(final ResourceExplorerSession.Imp imp)
   {
      super(SORT, imp);
   }

   ////////////
   // methods
   ///////////

   /**
    * Get unique session identifier, i.e. the same session identifier as
    * managed by RPC session.
    *
    * @return Session identifier.
    */
   public int getSessionIdentifier()
   {
      synchronized(isMonitor)
      {
         checkReleased();
         return imp().getSessionIdentifier();
      }
   }


   /**
    * Get the root path passed to the session.
    *
    * @return Root path.
    */
   public ResName getRootPath()
   {
      synchronized(isMonitor)
      {
         checkReleased();
         return imp().getRootPath();
      }
   }

   /**
    * Set whether the session should automatically unpack uploaded zip files.
    *
    * @param unpackZipFiles Setting.
    */
   public void setUnpackUploadedZipFiles(final PbOptional<Boolean> unpackZipFiles)
   {
      PbArguments.checkNotNull(unpackZipFiles, "unpackZipFiles");
      synchronized(isMonitor)
      {
         checkReleased();
         imp().setUnpackUploadedZipFiles(unpackZipFiles);
      }
   }


   /**
    * Add a directory.
    *
    * @param directoryName Directory to add.
    * @return Future boolean result which indicates the result of the operation if the
    *         session was alive or error otherwise.
    */
   public PbFutureResult<Boolean, PbException> addDirectory(final ResName directoryName)
   {
      synchronized(isMonitor)
      {
         checkReleased();
         return imp().addDirectory(directoryName);
      }
   }

   /**
    * Initiate a file upload.
    *
    * @param uploadConnection Connection to uploader.
    * @param uploadPath Upload file.
    * @param eventTransferSession Event transfer session to use.
    * @throws UnexpectedException, if a file upload is already in progress or
    *         an error occurrs.
    */
   public void initiateFileUpload(final IdBasedMultipartFileUploadConnectionsService uploadConnection,
           final ResName uploadPath, final RpcServerClientSession eventTransferSession)
           throws PbException
   {
      synchronized(isMonitor) {
         checkReleased();
         imp().initiateFileUpload(uploadConnection, uploadPath, eventTransferSession);
      }
   }

   /**
    * Stop a file upload.
    *
    * @throws UnexpectedException if the upload could not be canceled.
    */
   public void stopFileUpload()
           throws PbException
   {
      synchronized(isMonitor)
      {
         checkReleased();
         imp().stopFileUpload();
      }
   }

   /**
    * Delete a path, which can be a file or directory.
    *
    * @param path Path to delete. The root can not be deleted.
    */
   public void deleteFileOrDirectory(final ResName path)
   {
      PbArguments.checkNotNull(path, "path");
      synchronized(isMonitor)
      {
         checkReleased();
         imp().deleteFileOrDirectory(path);
      }
   }

   /**
    * Delete a directory and its contents.
    *
    * @param directory Directory name to delete.
    */
   public void deleteDirectroy(final ResName directory)
   {
      PbArguments.checkNotNull(directory, "directory");
      synchronized(isMonitor)
      {
         checkReleased();
         imp().deleteDirectroy(directory);
      }
   }

   /**
    * Delete a file.
    *
    * @param resName Filename to delete.
    */
   public void deleteFile(final ResName resName)
   {
      PbArguments.checkNotNull(resName, "resName");
      synchronized(isMonitor)
      {
         checkReleased();
         imp().deleteFile(resName);
      }
   }

   /**
    * Get the implementation object.
    *
    * @return Implementation object.
    */
   private ResourceExplorerSession.Imp imp()
   {
      // The inherited imp field is cast to this session's own implementation type.
      return (ResourceExplorerSession.Imp)((Object)imp);
   }

}
