/*
 * Holds one registered IPC function together with the highest major version it accepts, a factory
 * for its invoke coroutines and an optional reference-counted closure. Each call to
 * newInvokeCoroutine wraps the factory and closure in a private adapter, which hides the closure's
 * type, and hands it to a fresh InvokeCoroutine. That coroutine is processed repeatedly. On its
 * first pass it rejects requests whose major version is above the limit. It then builds the
 * request and the inner coroutine once and drives the inner coroutine until it finishes. The
 * record and every adapter each retain the closure, so a running coroutine keeps it alive even
 * after the record is released. Every path through the coroutine ends with a PbVoid result, and
 * failures are reported through the request or the responder.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.TraceStream;

public final class IpcxFunctionRecord<CLOSURE extends PbRcObject> extends BaseReferenceCountedObject
{
   /**
    * Identifies this class to the reference-counting base so that instances of this sort can be
    * told apart.
    */
   public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxFunctionRecord.class);
   
   /**
    * Checks every argument except maxMajorVersion, which the constructor checks instead. The
    * closure may be empty, but the PbOptional holding it must not be null.
    */
   public static <C extends PbRcObject> IpcxFunctionRecord<C> newInstance(
      IpcxFunction function,
      PbIntUnsigned maxMajorVersion,
      IpcxInvokeCoroutine.Factory<C> invokeCoroutineFactory,
      PbOptional<C> closure)
   {
      PbArguments.checkNotNull(function, "function");
      PbArguments.checkNotNull(invokeCoroutineFactory, "invokeCoroutineFactory");
      PbArguments.checkNotNull(closure, "closure");
      return new IpcxFunctionRecord<>(function, maxMajorVersion, invokeCoroutineFactory, closure);
   }
   
   private IpcxFunctionRecord(
      IpcxFunction function,
      PbIntUnsigned maxMajorVersion,
      IpcxInvokeCoroutine.Factory<CLOSURE> invokeCoroutineFactory,
      PbOptional<CLOSURE> closure)
   {
      super(SORT);
      PbArguments.checkNotNull(function, "function");
      PbArguments.checkNotNull(maxMajorVersion, "maxMajorVersion");
      PbArguments.checkNotNull(invokeCoroutineFactory, "invokeCoroutineFactory");
      PbArguments.checkNotNull(closure, "closure");
      fixFunction = function;
      fixMaxMajorVersion = maxMajorVersion;
      fixInvokeCoroutineFactory = invokeCoroutineFactory;
      // Only the closure is retained here. The function, version and factory are stored as given,
      // and onRelease balances this retain.
      fixClosure = References.retain(closure);
   }
   
   public IpcxFunction getFunction()
   {
      return fixFunction;
   }
   
   public PbIntUnsigned getMaxMajorVersion()
   {
      return fixMaxMajorVersion;
   }
   
   public IpcxInvokeCoroutine.Factory<CLOSURE> getInvokeCoroutineFactory()
   {
      return fixInvokeCoroutineFactory;
   }
   
   public PbOptional<CLOSURE> getClosure()
   {
      return fixClosure;
   }
   
   /**
    * Nothing runs until the returned coroutine is processed. Each call creates a separate adapter
    * and coroutine, so concurrent requests to the same function share no per-request state.
    */
   public PbNoExceptCoroutine<PbVoid> newInvokeCoroutine(
      Task task,
      TraceStream trs,
      IpcxVersion version,
      PbStore params,
      PbStore payload,
      IpcxReceiveStream stream,
      IpcxRequestProperties properties,
      PbOriginator originator,
      IpcxChannel channel,
      IpcxRequestResponder responder)
   {
      // The adapter binds the closure to the factory, so InvokeCoroutine and its fields need no
      // CLOSURE type parameter.
      InvokeCoroutineFactory invokeCoroutineFactory =
         new InvokeCoroutineFactoryImpl<>(fixInvokeCoroutineFactory, fixClosure);
      try
      {
         // The coroutine retains its own reference to the factory.
         return new InvokeCoroutine(
            fixFunction,
            fixMaxMajorVersion,
            invokeCoroutineFactory,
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
      finally
      {
         // Drops this method's own reference to the adapter. This happens whether the coroutine
         // constructor succeeded, in which case the coroutine keeps it, or threw, in which case
         // the adapter is freed here.
         References.cleanup(invokeCoroutineFactory);
      }
   }
   
   @Override
   protected void onRelease()
   {
      // Balances the retain taken in the constructor; the adapters hold their own references to
      // the closure.
      References.cleanup(fixClosure);
   }
   
   private final IpcxFunction fixFunction;
   private final PbIntUnsigned fixMaxMajorVersion;
   private final IpcxInvokeCoroutine.Factory<CLOSURE> fixInvokeCoroutineFactory;
   private final PbOptional<CLOSURE> fixClosure;
   
   /**
    * Carries one request through version checking, request creation and the function's own
    * coroutine. Fields prefixed int keep progress between calls to processImpl, so each step
    * happens once however often the scheduler resumes it.
    */
   private static final class InvokeCoroutine extends PbNoExceptCoroutine<PbVoid>
   {
      public InvokeCoroutine(
         IpcxFunction function,
         PbIntUnsigned maxMajorVersion,
         InvokeCoroutineFactory invokeCoroutineFactory,
         Task task,
         TraceStream trs,
         IpcxVersion version,
         PbStore params,
         PbStore payload,
         IpcxReceiveStream stream,
         IpcxRequestProperties properties,
         PbOriginator originator,
         IpcxChannel channel,
         IpcxRequestResponder responder)
      {
         PbArguments.checkNotNull(function, "function");
         PbArguments.checkNotNull(maxMajorVersion, "maxMajorVersion");
         PbArguments.checkNotNull(invokeCoroutineFactory, "invokeCoroutineFactory");
         PbArguments.checkNotNull(task, "task");
         PbArguments.checkNotNull(trs, "trs");
         PbArguments.checkNotNull(version, "version");
         PbArguments.checkNotNull(params, "params");
         PbArguments.checkNotNull(payload, "payload");
         PbArguments.checkNotNull(stream, "stream");
         PbArguments.checkNotNull(properties, "properties");
         PbArguments.checkNotNull(originator, "originator");
         PbArguments.checkNotNull(channel, "channel");
         PbArguments.checkNotNull(responder, "responder");
         fixFunction = function;
         fixMaxMajorVersion = maxMajorVersion;
         // The factory, trace stream, receive stream, channel and responder are retained and
         // released in releaseImpl. The other arguments are only stored.
         fixInvokeCoroutineFactory = References.retain(invokeCoroutineFactory);
         fixTask = task;
         fixTrs = References.retain(trs);
         fixVersion = version;
         fixParams = params;
         fixPayload = payload;
         fixStream = References.retain(stream);
         fixProperties = properties;
         fixOriginator = originator;
         fixChannel = References.retain(channel);
         fixResponder = References.retain(responder);
      }
      
      @Override
      protected void processImpl()
      {
         String trsMethod = "processImpl";
         // The check runs on the first pass only. Example: with maxMajorVersion 2, a request of
         // major version 3 compares greater than zero. It gets a bad-request error naming maximum
         // 2, and the coroutine ends without creating a request. A major version of 2 passes.
         if (!intVersionChecked)
         {
            if (fixVersion.getMajor().compareTo(fixMaxMajorVersion) > 0)
            {
               fixResponder.setResponseError(
                  IpcxBadRequestException.newInstance(
                     PbStrings.format(
                        "The specified version number is not supported. Maximum version number: %d",
                        fixMaxMajorVersion.intValue())));
               setResult(PbVoid.getInstance());
               return;
            }
            intVersionChecked = true;
         }
         // Built at most once. The anchor factory comes from this coroutine's trace stream, so the
         // request's trace hangs beneath it.
         if (intRequest == null)
         {
            intRequest =
               IpcxRequest.newInstance(
                  fixFunction,
                  fixVersion,
                  fixParams,
                  fixPayload,
                  fixStream,
                  fixProperties,
                  fixOriginator,
                  fixChannel,
                  fixResponder,
                  fixTrs.parentAnchorFactory());
         }
         // Created once through the adapter, which adds the closure bound at newInvokeCoroutine.
         if (intInvokeCoroutine == null)
         {
            intInvokeCoroutine = fixInvokeCoroutineFactory.newInstance(fixTask, intRequest);
         }
         // Checked on every pass, so a halt requested after the inner coroutine started still
         // reaches it.
         if (extHalt2)
         {
            intInvokeCoroutine.setHalt2();
         }
         try
         {
            // A false result means the inner coroutine has not finished. Returning without
            // setResult leaves this coroutine pending, so it is processed again later.
            if (!intInvokeCoroutine.process())
            {
               return;
            }
         }
         catch (RuntimeException e)
         {
            String msg = "Unexpected runtime exception caught.";
            fixTrs.appendExceptionNotable(getClass(), trsMethod, msg, e);
            // Only fills in an error when the function has not already responded, so an answer it
            // already gave is kept.
            if (!intRequest.hasResponse())
            {
               intRequest.setResponseError(IpcxInternalServerException.newInstance(msg, e));
            }
            // A plain function's coroutine has its result even when the function threw
            // (Ipcx.registerFunction); processing it again releases its request.
            intInvokeCoroutine.process();
            setResult(PbVoid.getInstance());
            return;
         }
         // The inner coroutine finished normally; any response was set by the function itself.
         setResult(PbVoid.getInstance());
      }
      
      @Override
      protected boolean releaseImpl()
      {
         // The flag makes repeated release calls harmless. intRequest is null when the version
         // check rejected the request, hence cleanupNullable.
         if (!intReleased)
         {
            References.cleanup(fixInvokeCoroutineFactory);
            References.cleanup(fixTrs);
            References.cleanup(fixStream);
            References.cleanup(fixChannel);
            References.cleanup(fixResponder);
            References.cleanupNullable(intRequest);
            intReleased = true;
         }
         return super.releaseImpl();
      }
      
      private final IpcxFunction fixFunction;
      private final PbIntUnsigned fixMaxMajorVersion;
      private final InvokeCoroutineFactory fixInvokeCoroutineFactory;
      private final Task fixTask;
      private final TraceStream fixTrs;
      private final IpcxVersion fixVersion;
      private final PbStore fixParams;
      private final PbStore fixPayload;
      private final IpcxReceiveStream fixStream;
      private final IpcxRequestProperties fixProperties;
      private final PbOriginator fixOriginator;
      private final IpcxChannel fixChannel;
      private final IpcxRequestResponder fixResponder;
      /**
       * Progress state written only by processImpl and read by releaseImpl.
       */
      private boolean intVersionChecked;
      private IpcxRequest intRequest;
      private IpcxInvokeCoroutine<?> intInvokeCoroutine;
      private boolean intReleased;
   }
   
   /**
    * A closure-free view of IpcxInvokeCoroutine.Factory, reference counted so coroutines can hold
    * it.
    */
   private interface InvokeCoroutineFactory extends PbRcObject
   {
      IpcxInvokeCoroutine<?> newInstance(Task task, IpcxRequest request);
   }
   
   private static final class InvokeCoroutineFactoryImpl<CLOSURE extends PbRcObject>
      extends BaseReferenceCountedObject
      implements InvokeCoroutineFactory
   {
      public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, InvokeCoroutineFactoryImpl.class);
      
      /**
       * Retains the closure independently of the owning record, which lets it outlive that record.
       */
      protected InvokeCoroutineFactoryImpl(
         IpcxInvokeCoroutine.Factory<CLOSURE> invokeCoroutineFactory,
         PbOptional<CLOSURE> closure)
      {
         super(SORT);
         PbArguments.checkNotNull(invokeCoroutineFactory, "invokeCoroutineFactory");
         PbArguments.checkNotNull(closure, "closure");
         fixInvokeCoroutineFactory = invokeCoroutineFactory;
         fixClosure = References.retain(closure);
      }
      
      @Override
      public IpcxInvokeCoroutine<?> newInstance(Task task, IpcxRequest request)
      {
         // Passes the same retained closure to every coroutine this adapter creates.
         return fixInvokeCoroutineFactory.newInstance(task, request, fixClosure);
      }
      
      @Override
      protected void onRelease()
      {
         References.cleanup(fixClosure);
      }
      
      private final IpcxInvokeCoroutine.Factory<CLOSURE> fixInvokeCoroutineFactory;
      private final PbOptional<CLOSURE> fixClosure;
   }
}
