/*
 * Runs a task that accepts requests from a changing set of IPC channels and starts one invoker per
 * request. The public class checks its release state under its monitor and forwards channel
 * additions and removals to Imp. Imp records them in a channel table, marks the table changed and
 * schedules the task. In runImpl, under extMonitor, ended channels are dropped and the context map
 * is rebuilt so that it holds one context per channel identifier. Then, outside the lock, every
 * request queue is drained into invokers, the queues are asked to alert the task, and ended
 * invokers are pruned. Channels, queues and invokers all wake the task, so runImpl reruns whenever
 * any of them changes.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.TaskMonitorMode;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;

public final class IpcxInvocationDomain extends AsyncHaltTaskTemplate
{
   public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxInvocationDomain.class);
   
   /**
    * Releases this method's reference to imp whether or not construction succeeds, the same
    * pattern newInvokeCoroutine uses for its adapter.
    */
   public static IpcxInvocationDomain newInstance(TraceAnchorFactory anchorFactory)
   {
      Imp imp = new Imp(anchorFactory);
      try
      {
         return new IpcxInvocationDomain(imp);
      }
      finally
      {
         References.cleanup(imp);
      }
   }
   
   public void addChannel(IpcxChannel channel)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         imp().addChannel(channel);
      }
   }
   
   public void removeChannel(IpcxChannel channel)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         imp().removeChannel(channel);
      }
   }
   
   private IpcxInvocationDomain(Imp imp)
   {
      super(SORT, imp);
   }
   
   private Imp imp()
   {
      return (Imp) (Object) imp;
   }
   
   private static final class Imp extends AsyncHaltTaskTemplate.Imp
   {
      public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Imp.class);
      
      private Imp(TraceAnchorFactory anchorFactory)
      {
         super(
            SORT,
            IpcxInvocationDomain.class,
            TaskMonitorMode.SEPARATE_EXTERNAL_AND_INTERNAL_MONITOR,
            anchorFactory);
      }
      
      public void addChannel(IpcxChannel channel)
      {
         PbArguments.checkNotNull(channel, "channel");
         synchronized (extMonitor)
         {
            checkReleased();
            extChannelTable.add(channel);
            // A channel that ends signals the task, so runImpl removes it from the table.
            channel.addEndSignalable(isTask.asSignalable());
            // Forces the context map to be rebuilt on the next run.
            extChannelTableUpdated = true;
            isTask.schedule();
         }
      }
      
      public void removeChannel(IpcxChannel channel)
      {
         synchronized (extMonitor)
         {
            checkReleased();
            // Stops the channel from signalling the task before dropping it from the table.
            channel.removeEndSignalable(isTask.asSignalable());
            extChannelTable.remove(channel);
            extChannelTableUpdated = true;
            isTask.schedule();
         }
      }
      
      @Override
      protected void startImpl()
      {
         // Runs once straight away, so channels added before start are picked up without waiting
         // for a signal.
         runImpl();
      }
      
      @Override
      protected void onReleaseImpl()
      {
         // Unregisters the task from every invoker, channel and request queue before releasing
         // them, so none of them can signal it after release. intFunctionRecords stays null if no
         // request ever arrived.
         for (IpcxInvocationDomainInvoker invoker : intInvokers)
         {
            invoker.removeEndSignalable(isTask.asSignalable());
         }
         for (IpcxChannel channel : extChannelTable)
         {
            channel.removeEndSignalable(isTask.asSignalable());
         }
         for (IpcxInvocationDomainInvokeContext context : extContextMap.values())
         {
            context.requestQueue().removeCanPollAlertable(isTask.asAlertable());
         }
         References.cleanupNullable(intFunctionRecords);
         References.cleanupNullable(intInvokers);
         References.cleanup(extChannelTable);
         References.cleanup(extContextMap);
      }
      
      @Override
      protected void runImpl()
      {
         String trsMethod = "runImpl";
         IpcxInvocationDomainInvokeContextMap contextMap;
         synchronized (extMonitor)
         {
            if (extHalt)
            {
               // Once a halt is requested, no further requests are polled.
               haltTask();
               return;
            }
            // Drop channels that have ended.
            for (Iterator<IpcxChannel> channelIt = extChannelTable.iterator(); channelIt.hasNext();)
            {
               IpcxChannel channel = channelIt.next();
               if (channel.isEnd())
               {
                  channelIt.remove();
                  extChannelTableUpdated = true;
               }
            }
            // Bring the context map in line with the channel table.
            if (extChannelTableUpdated)
            {
               // The builder starts from the current map. Example: with table {A, B} and map {A,
               // C}, the first loop removes C and unhooks its queue, and the second adds B, giving
               // {A, B}.
               IpcxInvocationDomainInvokeContextMap.Builder newContextMap =
                  extContextMap.newBuilder();
               try
               {
                  for (Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, IpcxInvocationDomainInvokeContext>> newContextMapIt =
   
                     newContextMap.entrySet().iterator(); newContextMapIt.hasNext();)
                  {
                     PbRcBaseObjectMap.Entry<PbIdentifier, IpcxInvocationDomainInvokeContext> entry =
                        newContextMapIt.next();
                     PbIdentifier channelIdentifier = entry.getKey();
                     if (!extChannelTable.containsKey(channelIdentifier))
                     {
                        entry.value().requestQueue().removeCanPollAlertable(isTask.asAlertable());
                        newContextMapIt.remove();
                        isTrs.appendFmt(
                           getClass(),
                           trsMethod,
                           "Channel removed. Identifier: %s",
                           channelIdentifier);
                     }
                  }
                  for (IpcxChannel channel : extChannelTable)
                  {
                     if (!extContextMap.containsKey(channel.getIdentifier()))
                     {
                        IpcxInvocationDomainInvokeContext context =
                            IpcxInvocationDomainInvokeContext
                              .newInstance(channel, channel.requestQueue());
                        try
                        {
                           newContextMap.put(channel.getIdentifier(), context);
                           isTrs.appendFmt(
                              getClass(),
                              trsMethod,
                              "Channel added. Identifier: %s",
                              channel.getIdentifier());
                        }
                        finally
                        {
                           // Releases the local reference to the new context whether or not put
                           // succeeds.
                           References.cleanup(context);
                        }
                     }
                  }
                  // Replaces the old map with the built one and releases the old map through
                  // References.set.
                  extContextMap = References.set(extContextMap, newContextMap.build());
               }
               finally
               {
                  References.cleanup(newContextMap);
               }
               extChannelTableUpdated = false;
            }
            // Takes a retained snapshot so the queues can be polled after the lock is released.
            // Meanwhile addChannel or removeChannel may change extContextMap.
            contextMap = References.retain(extContextMap);
         }
         try
         {
            // Poll all request queues until every one of them is empty.
            boolean requestQueuesEmpty;
            // Each pass takes at most one request from each queue, so a busy channel cannot hold
            // up the others. The loop ends after a pass in which every poll came back empty.
            do
            {
               requestQueuesEmpty = true;
               for (IpcxInvocationDomainInvokeContext context : contextMap.values())
               {
                  PbOptional<IpcxChannelRequest> request = context.requestQueue().poll();
                  try
                  {
                     if (request.isPresent())
                     {
                        requestQueuesEmpty = false;
                        if (intFunctionRecords == null)
                        {
                           // Fetched on the first request and then kept until release.
                           intFunctionRecords = Ipcx.getFunctionRecords();
                        }
                        IpcxInvocationDomainInvoker invoker =
                           IpcxInvocationDomainInvoker.newInstance(
                              intFunctionRecords,
                              request.get(),
                              context.channel(),
                              isTrs.parentAnchorFactory());
                        try
                        {
                           // An ending invoker signals the task, so the prune loop below removes
                           // it.
                           invoker.addEndSignalable(isTask.asSignalable());
                           intInvokers.add(invoker);
                        }
                        finally
                        {
                           References.cleanup(invoker);
                        }
                     }
                  }
                  finally
                  {
                     References.cleanup(request);
                  }
               }
            } while (!requestQueuesEmpty);
            for (IpcxInvocationDomainInvokeContext context : contextMap.values())
            {
               // Registered only after the queues are drained, so a request arriving later
               // schedules the task again.
               context.requestQueue().addCanPollAlertable(isTask.asAlertable());
            }
         }
         finally
         {
            References.cleanup(contextMap);
         }
         // Invokers that ended are dropped from the set. Those still running stay in it, which
         // keeps their end signal wired to the task.
         for (Iterator<IpcxInvocationDomainInvoker> invokerIt = intInvokers.iterator(); invokerIt
            .hasNext();)
         {
            IpcxInvocationDomainInvoker invoker = invokerIt.next();
            if (invoker.isEnd())
            {
               invokerIt.remove();
            }
         }
      }
      
      /**
       * Fields prefixed int are used only by runImpl and onReleaseImpl. Fields prefixed ext are
       * changed by addChannel, removeChannel and runImpl under extMonitor.
       */
      private IpcxFunctionRecordMap intFunctionRecords;
      private IpcxInvocationDomainInvokerSet.Builder intInvokers = IpcxInvocationDomainInvokerSet.Builder.newInstance();
      private final IpcxChannelTable.Builder extChannelTable = IpcxChannelTable.Builder.newInstance();
      private boolean extChannelTableUpdated;
      private IpcxInvocationDomainInvokeContextMap extContextMap = IpcxInvocationDomainInvokeContextMap.newEmptyInstance();
   }
}
