/*
 * Immutable reference-counted map from IPCX functions to their registration records, plus a
 * Builder that produces new maps and a dispatch method that turns one incoming request into a
 * coroutine. newInvokeCoroutine looks the function up and hands the request to its record, which
 * checks the version and drives the function itself. A function with no entry gets a small
 * coroutine that only answers with a bad request error. The map and the Builder convert into each
 * other through the copy hooks declared by PbRcBaseObjectMap.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.TraceStream;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IpcxFunctionRecordMap
   extends
      PbRcBaseObjectMap
         <
            IpcxFunction,
            IpcxFunctionRecord<?>,
            IpcxFunctionRecordMap.Builder,
            IpcxFunctionRecordMap>
{
   public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxFunctionRecordMap.class);
   
   public static IpcxFunctionRecordMap newEmptyInstance()
   {
      // Lookups on this map always miss, so every request dispatched through it gets the
      // unknown-function coroutine.
      return new IpcxFunctionRecordMap(ImmutableMap.of());
   }
   
   /**
    * Unknown functions still get a coroutine; it answers with a bad request error instead of
    * returning null or throwing.
    */
   public PbNoExceptCoroutine<PbVoid> newInvokeCoroutine(
      Task task,
      TraceStream trs,
      IpcxFunction function,
      IpcxVersion version,
      PbStore params,
      PbStore payload,
      IpcxReceiveStream stream,
      IpcxRequestProperties properties,
      PbOriginator originator,
      IpcxChannel channel,
      IpcxRequestResponder responder)
   {
      // A null result means no record is registered for this function; the branch below turns that
      // into an error response.
      IpcxFunctionRecord<?> functionRecord = table.get(function);
      if (functionRecord != null)
      {
         // The record builds a fresh coroutine on each call and supplies the function and its
         // maximum major version itself, so those are not passed here.
         return functionRecord.newInvokeCoroutine(
            task,
            trs,
            version,
            params,
            payload,
            stream,
            properties,
            originator,
            channel,
            responder);
      }
      else
      {
         // Only the function and the responder are kept on this path; the other request arguments
         // go unused.
         return new UnknownFunctionErrorInvokeCoroutine(function, responder);
      }
   }
   
   public static final class Builder
      extends
         PbRcBaseObjectMap.Builder
            <
               IpcxFunction,
               IpcxFunctionRecord<?>,
               IpcxFunctionRecordMap,
               Builder>
   {
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
         IpcxModule.INSTANCE,
         IpcxFunctionRecordMap.Builder.class);
      
      public static Builder newInstance()
      {
         return new Builder();
      }
      
      private Builder()
      {
         super(SORT);
      }
      
      private Builder(Map<IpcxFunction, IpcxFunctionRecord<?>> map)
      {
         super(SORT, map);
      }
      
      private Builder(IpcxFunctionRecordMap source)
      {
         super(SORT, source);
      }
      
      @Override
      protected Builder copyOfImpl(Map<IpcxFunction, IpcxFunctionRecord<?>> map)
      {
         // Wraps a plain map in a new builder of this concrete type.
         return new Builder(map);
      }
      
      @Override
      protected IpcxFunctionRecordMap copyToMapImpl(
         LinkedHashMap<IpcxFunction, IpcxFunctionRecord<?>> map)
      {
         // ImmutableMap.copyOf keeps the LinkedHashMap's insertion order and copies the entries,
         // so later changes to the builder's map do not reach the built map.
         return new IpcxFunctionRecordMap(ImmutableMap.copyOf(map));
      }
   }
   
   private IpcxFunctionRecordMap(ImmutableMap<IpcxFunction, IpcxFunctionRecord<?>> map)
   {
      super(SORT, map);
   }
   
   @Override
   protected IpcxFunctionRecordMap copyOfImpl(
      ImmutableMap<IpcxFunction, IpcxFunctionRecord<?>> map)
   {
      // Wraps an existing immutable map in this concrete type without copying it.
      return new IpcxFunctionRecordMap(map);
   }
   
   @Override
   protected Builder copyToBuilderImpl(ImmutableMap<IpcxFunction, IpcxFunctionRecord<?>> map)
   {
      return new Builder(map);
   }
   
   /**
    * Coroutine that completes on its first pass after setting a bad request error naming the
    * unknown function.
    */
   private static final class UnknownFunctionErrorInvokeCoroutine
      extends PbNoExceptCoroutine<PbVoid>
   {
      public UnknownFunctionErrorInvokeCoroutine(
         IpcxFunction function,
         IpcxRequestResponder responder)
      {
         PbArguments.checkNotNull(function, "function");
         PbArguments.checkNotNull(responder, "responder");
         fixFunction = function;
         // Retained so the responder stays alive while this coroutine is pending; the reference is
         // dropped in releaseImpl.
         fixResponder = References.retain(responder);
      }
      
      @Override
      protected void processImpl()
      {
         // The function appears in the message through its string form.
         fixResponder.setResponseError(
            IpcxBadRequestException.newInstance(
               "The IPCX function \"" + fixFunction + "\" is unknown."));
         setResult(PbVoid.getInstance());
      }
      
      @Override
      protected boolean releaseImpl()
      {
         References.cleanup(fixResponder);
         // Returns true because nothing is pending; the responder is the only reference held.
         return true;
      }
      
      private final IpcxFunction fixFunction;
      private final IpcxRequestResponder fixResponder;
   }
}
