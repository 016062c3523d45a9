/*
 * Exposes one slice of a parent options provider as an options provider of its own, kept in step
 * with the parent asynchronously. The outer class only locks, checks release and delegates to Imp.
 * Imp caches the slice, refreshes it from the parent each time the parent signals a change, and
 * writes changes back by inserting the slice into the parent's options with the parent's
 * compare-and-set. Writes are queued as coroutines and run by the task's runImpl, which also
 * handles halting. Subclasses supply extractOptions and insertOptions, which define where the
 * slice sits inside the parent's options.
 */
package de.galberex.cs.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.NoOpTraceAnchorFactory;

public abstract class HierarchicalOptionsProvider2<OPTIONS, PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
    extends AsyncHaltTaskTemplate
    implements OptionsProvider2<OPTIONS>
{
    /**
     * The imp passed here is the object that imp() later casts back to the Imp type.
     */
    protected HierarchicalOptionsProvider2(ReferenceCountedObjectSort pSort, Imp<OPTIONS, PARENT, PARENT_OPTIONS> pImp)
    {
        super(pSort, pImp);
    }
    
    @Override
    public final OPTIONS getValue()
    {
        // Every public method follows the same pattern: it takes the shared monitor, calls
        // checkReleased, and only then delegates to the imp.
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            
            return this.imp().getValue();
        }
    }
    
    @Override
    public final PbFutureResult<PbVoid, PbException> setValue(OPTIONS pOptions, PbOriginator pOriginator)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            
            return this.imp().setValue(pOptions, pOriginator);
        }
    }
    
    @Override
    public final PbFutureResult<Boolean, PbException> compareAndSetValue(OPTIONS pExpectedOptions, OPTIONS pOptions, PbOriginator pOriginator)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            
            return this.imp().compareAndSetValue(pExpectedOptions, pOptions, pOriginator);
        }
    }
    
    @Override
    public final void addValueUpdatedSignalable(Signalable pValueUpdatedSignalable)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            
            this.imp().addValueUpdatedSignalable(pValueUpdatedSignalable);
        }
    }
    
    @Override
    public final void removeValueUpdatedSignalable(Signalable pValueUpdatedSignalable)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            
            this.imp().removeValueUpdatedSignalable(pValueUpdatedSignalable);
        }
    }
    
    /**
     * The cast holds because the constructor accepts only an Imp of these type arguments.
     */
    protected Imp<OPTIONS, PARENT, PARENT_OPTIONS> imp()
    {
        return (Imp<OPTIONS, PARENT, PARENT_OPTIONS>)this.imp;
    }
    
    protected static abstract class Imp<OPTIONS, PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
        extends AsyncHaltTaskTemplate.Imp
        implements OptionsProvider2<OPTIONS>
    {
        /**
         * Retained in the constructor and released in onReleaseImpl, so this object keeps its
         * parent alive for its own lifetime.
         */
        protected final PARENT fixParent;
        
        protected final HierarchicalOptionsProvider2Adapter<OPTIONS> fixAdapter;
        
        /**
         * One-shot subscription to the parent; it stays null until the first runImpl creates it,
         * and it is replaced each time it has been asserted.
         */
        protected Signal intParentValueUpdatedSignal;
        
        /**
         * setValue and compareAndSetValue add to this list, and runImpl drains it.
         */
        protected final PendingNoExceptCoroutineList intPendingCoroutines;
        
        /**
         * Cached slice value; obsolete() marks it stale, and runImpl then re-extracts it from the
         * parent.
         */
        protected PbFieldVar<OPTIONS> extValue;
        
        /**
         * Asserted once per change of the value and then replaced, so a signalable added after a
         * change attaches to the fresh instance.
         */
        protected Signal extValueUpdatedSignal;
        
        /**
         * The pending list, value holder and signal are created before the argument checks. The
         * initial options are traced only when update reports a change.
         */
        protected Imp(ReferenceCountedObjectSort pSort, Class<?> pTraceClass, PARENT pParent, OPTIONS pOptions, HierarchicalOptionsProvider2Adapter<OPTIONS> pAdapter)
        {
            super(pSort, pTraceClass, NoOpTraceAnchorFactory.instance());
            
            this.intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
            
            this.extValue = PbFieldVar.newInstance();
            
            this.extValueUpdatedSignal = Signal.newInstance();
            
            PbArguments.checkNotNull(pParent, "parent");
            
            PbArguments.checkNotNull(pOptions, "options");
            
            PbArguments.checkNotNull(pAdapter, "adapter");
            
            this.fixParent = References.retain(pParent);
            // Links the parent's trace anchor to this object's parent anchor factory.
            this.fixParent.completeAnchor(this.isTrs.parentAnchorFactory());
            
            this.fixAdapter = pAdapter;
            
            if (this.extValue.update(pOptions))
                this.isTrs.setProperty("value", this.fixAdapter.toStoreConvertible(this.extValue.getValue()));
        }
        
        @Override
        public final OPTIONS getValue()
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                
                return this.extValue.getValue();
            }
        }
        
        @Override
        public final PbFutureResult<PbVoid, PbException> setValue(OPTIONS pOptions, PbOriginator pOriginator)
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                
                // The returned future is completed later by the coroutine; scheduling the task
                // makes runImpl pick the coroutine up.
                SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();
                
                this.intPendingCoroutines.add(new SetValueCoroutine(result, pOptions, pOriginator));
                
                this.isTask.schedule();
                
                return result;
            }
        }
        
        @Override
        public final PbFutureResult<Boolean, PbException> compareAndSetValue(OPTIONS pExpectedOptions, OPTIONS pOptions, PbOriginator pOriginator)
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                
                SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();
                
                this.intPendingCoroutines.add(new CompareAndSetValueCoroutine(result, pExpectedOptions, pOptions, pOriginator));
                
                this.isTask.schedule();
                
                return result;
            }
        }
        
        @Override
        public final void addValueUpdatedSignalable(Signalable pValueUpdatedSignalable)
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                
                this.extValueUpdatedSignal.addSignalable(pValueUpdatedSignalable);
            }
        }
        
        @Override
        public final void removeValueUpdatedSignalable(Signalable pValueUpdatedSignalable)
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                
                this.extValueUpdatedSignal.removeSignalable(pValueUpdatedSignalable);
            }
        }
        
        /**
         * Returns this level's slice of the parent options. An empty result makes runImpl keep the
         * cached value instead of clearing it.
         */
        protected abstract PbOptional<OPTIONS> extractOptions(PARENT_OPTIONS pParentOptions);
        
        /**
         * Returns new parent options with the slice replaced. An empty result makes the write
         * coroutines fail, because the slice's location no longer exists.
         */
        protected abstract PbOptional<PARENT_OPTIONS> insertOptions(PARENT_OPTIONS pParentOptions, OPTIONS pOptions);
        
        @Override
        protected final void startImpl()
        {
            // The first pass registers with the parent and loads the parent's current slice before
            // any change signal has arrived.
            this.runImpl();
        }
        
        @Override
        protected final void onReleaseImpl()
        {
            // Unhooks in the reverse order of registration, task from signal and then signal from
            // parent, before the retained parent is released.
            this.intParentValueUpdatedSignal.removeSignalable(this.isTask.asSignalable());
            
            this.fixParent.removeValueUpdatedSignalable(this.intParentValueUpdatedSignal.asSignalable());
            
            References.cleanup(this.fixParent);
        }
        
        @Override
        protected final void runImpl()
        {
            if (this.extHalt)
            {
                // Flags the pending coroutines to halt; haltTask is reached only once
                // processOneByOne returns true, and on false this run ends and waits to be
                // scheduled again.
                this.intPendingCoroutines.setHalt2();
                
                if (!this.intPendingCoroutines.processOneByOne())
                    return;
                
                this.haltTask();
                
                return;
            }
            
            // Queued writes run before the refresh, so a finished write has already updated the
            // cached value when the parent's echo of it is extracted.
            this.intPendingCoroutines.processOneByOne();
            
            // A null signal means this is the first run; an asserted one means the parent changed
            // since the last subscription.
            if (this.intParentValueUpdatedSignal == null || this.intParentValueUpdatedSignal.isAsserted())
            {
                // (re)register with the parent and mark the value for refresh
                this.intParentValueUpdatedSignal = Signal.newInstance();
                
                this.intParentValueUpdatedSignal.addSignalable(this.isTask.asSignalable());
                
                this.fixParent.addValueUpdatedSignalable(this.intParentValueUpdatedSignal.asSignalable());
                
                this.extValue.obsolete();
            }
            
            if (this.extValue.updateNeeded())
            {
                // If the parent no longer holds the slice, the current cached value is kept.
                OPTIONS newOptions = this.extractOptions(this.fixParent.getValue()).orElse(this.extValue.getValue());
                // Only a real change is traced and announced, so repeated refreshes with an equal
                // value fire no signal.
                if (this.extValue.update(newOptions))
                {
                    this.isTrs.setProperty("value", this.fixAdapter.toStoreConvertible(this.extValue.getValue()));
                    
                    this.extValueUpdatedSignal.setAsserted();
                    
                    this.extValueUpdatedSignal = Signal.newInstance();
                }
            }
        }
        
        /**
         * Writes the options through the parent. It reads the parent options, inserts the slice,
         * and compare-and-sets against exactly the options it read, retrying with a fresh read
         * whenever the parent changed in between.
         */
        private final class SetValueCoroutine
            extends PbNoExceptCoroutine<PbVoid>
        {
            private final OPTIONS fixOptions;
            
            private final PbOriginator fixOriginator;
            
            /**
             * Non-null while a parent compare-and-set is in flight; it lets a later run resume
             * waiting instead of writing again.
             */
            private PbFutureResult<Boolean, PbException> intResult;
            
            private SimpleFutureResult<PbVoid, PbException> extResult;
            
            public SetValueCoroutine(SimpleFutureResult<PbVoid, PbException> pResult, OPTIONS pOptions, PbOriginator pOriginator)
            {
                super();
                
                this.extResult = SimpleFutureResult.newInstance();
                
                PbArguments.checkNotNull(pResult, "result");
                PbArguments.checkNotNull(pOptions, "options");
                PbArguments.checkNotNull(pOriginator, "originator");
                
                this.fixOptions = pOptions;
                
                this.fixOriginator = pOriginator;
                
                this.extResult = pResult;
            }
            
            @Override
            protected void processImpl()
            {
                String method = "processImpl";
                
                try
                {
                    do
                    {
                        if (this.intResult == null)
                        {
                            // When the cached value already equals the new options, the write
                            // completes at once and the parent is not touched.
                            if (this.fixOptions.equals(Imp.this.extValue.getValue()))
                            {
                                this.extResult.set(PbVoid.getInstance());
                                
                                this.setResult(PbVoid.getInstance());
                                
                                return;
                            }
                            
                            PARENT_OPTIONS parentOptions = Imp.this.fixParent.getValue();
                            
                            PbOptional<PARENT_OPTIONS> optNewParentOptions = Imp.this.insertOptions(parentOptions, this.fixOptions);
                            if (!optNewParentOptions.isPresent())
                                throw PbException.newInstance("Inserting the options into the options above failed because the corresponding storage location no longer exists.");
                            
                            // Comparing against the snapshot just read makes a concurrent parent
                            // change return false instead of overwriting it.
                            this.intResult = Imp.this.fixParent.compareAndSetValue(parentOptions, optNewParentOptions.get(), this.fixOriginator);
                            
                            // When the parent's future ends, the task is scheduled, and runImpl
                            // resumes this coroutine through processOneByOne.
                            this.intResult.addEndSignalable(Imp.this.isTask.asSignalable());
                        }
                        
                        if (!this.intResult.isEnd())
                        {
                            // While halting, a coroutine still waiting on the parent is ended with
                            // a halt exception.
                            if (this.extHalt2)
                                this.setHaltException();
                            
                            return;
                        }
                        
                        boolean isSet;
                        try
                        {
                            // A PbException from the parent lands in the catch below; the finally
                            // clears the in-flight result, so a later pass would start from a
                            // fresh read.
                            isSet = this.intResult.get();
                        }
                        finally
                        {
                            this.intResult = null;
                        }
                        
                        // False means the parent's options changed after they were read, so the
                        // loop reads them again and retries.
                        if (isSet)
                        {
                            break;
                        }
                    } 
                    while (true);
                    
                    // The cache is updated as soon as the parent accepts the write, instead of
                    // waiting for the parent's change signal.
                    if (Imp.this.extValue.update(this.fixOptions))
                    {
                        Imp.this.isTrs.setProperty("value", Imp.this.fixAdapter.toStoreConvertible(Imp.this.extValue.getValue()));
                        
                        Imp.this.extValueUpdatedSignal.setAsserted();
                        
                        Imp.this.extValueUpdatedSignal = Signal.newInstance();
                    }
                    
                    this.extResult.set(PbVoid.getInstance());
                }
                catch (PbException e)
                {
                    String message = "Setting the new options failed.";
                    
                    // A failure is traced with the options that were being written, and the
                    // caller's future receives a wrapping exception. The coroutine's own result is
                    // PbVoid either way, because outcomes reach the caller only through extResult.
                    Imp.this.isTrs.appendBufferNotable(this.getClass(), method, message, Imp.this.fixAdapter.toStoreConvertible(this.fixOptions), false);
                    
                    this.extResult.setException(PbException.newInstance(message, e));
                }
                
                this.setResult(PbVoid.getInstance());
            }
            
            @Override
            protected boolean releaseImpl()
            {
                if (this.intResult != null)
                    this.intResult.addEndSignalable(Imp.this.isTask.asSignalable());
                
                // A coroutine released before finishing still completes the caller's future, with
                // an abort exception.
                if (!this.extResult.isEnd())
                    this.extResult.setException(PbException.newInstance("Setting the new options aborted."));
                
                return true;
            }
        }
        
        /**
         * Same flow as SetValueCoroutine, but it completes with false without writing when the
         * local value differs from the expected options. It completes with true when the local
         * value already equals the new options. The expected value is checked against the local
         * value and, on every attempt, against the slice in the parent's freshly read options.
         */
        private final class CompareAndSetValueCoroutine
            extends PbNoExceptCoroutine<PbVoid>
        {
            private final OPTIONS fixExpectedOptions;
            
            private final OPTIONS fixOptions;
            
            private final PbOriginator fixOriginator;
            
            private PbFutureResult<Boolean, PbException> intResult;
            
            private SimpleFutureResult<Boolean, PbException> extResult;
            
            public CompareAndSetValueCoroutine(SimpleFutureResult<Boolean, PbException> pResult, OPTIONS pExpectedOptions, OPTIONS pOptions, PbOriginator pOriginator)
            {
                super();
                
                PbArguments.checkNotNull(pResult, "result");
                PbArguments.checkNotNull(pExpectedOptions, "expectedOptions");
                PbArguments.checkNotNull(pOptions, "options");
                PbArguments.checkNotNull(pOriginator, "originator");
                
                this.fixExpectedOptions = pExpectedOptions;
                
                this.fixOptions = pOptions;
                
                this.fixOriginator = pOriginator;
                
                this.extResult = pResult;
            }
            
            @Override
            protected void processImpl()
            {
                String method = "processImpl";
                
                try
                {
                    do
                    {
                        if (this.intResult == null)
                        {
                            // The expectation is first tested against the locally cached value,
                            // then against the parent's current options below.
                            if (!this.fixExpectedOptions.equals(Imp.this.extValue.getValue()))
                            {
                                this.extResult.set(false);
                                
                                this.setResult(PbVoid.getInstance());
                                
                                return;
                            }
                            
                            // With the expectation met, an equal new value counts as a success
                            // without writing.
                            if (this.fixOptions.equals(Imp.this.extValue.getValue()))
                            {
                                this.extResult.set(true);
                                
                                this.setResult(PbVoid.getInstance());
                                
                                return;
                            }
                            
                            PARENT_OPTIONS parentOptions = Imp.this.fixParent.getValue();
                            
                            PbOptional<OPTIONS> optCurrentOptions = Imp.this.extractOptions(parentOptions);
                            // If the parent has no slice, only the local check applies. Example:
                            // expected A, cached A, new B, and a concurrent writer changes the
                            // parent's slice to C. The compare-and-set returns false, and the next
                            // pass finds C here and completes with false.
                            if (optCurrentOptions.isPresent() && !this.fixExpectedOptions.equals(optCurrentOptions.get()))
                            {
                                this.extResult.set(false);
                                
                                this.setResult(PbVoid.getInstance());
                                
                                return;
                            }
                            
                            PbOptional<PARENT_OPTIONS> optNewParentOptions = Imp.this.insertOptions(parentOptions, this.fixOptions);
                            if (!optNewParentOptions.isPresent())
                                throw PbException.newInstance("Inserting the options into the options above failed because the corresponding storage location no longer exists.");
                            
                            this.intResult = Imp.this.fixParent.compareAndSetValue(parentOptions, optNewParentOptions.get(), this.fixOriginator);
                            
                            // The parent's end wakes the task, exactly as in SetValueCoroutine.
                            this.intResult.addEndSignalable(Imp.this.isTask.asSignalable());
                        }
                        
                        if (!this.intResult.isEnd())
                        {
                            if (this.extHalt2)
                                this.setHaltException();
                            
                            return;
                        }
                        
                        boolean isSet;
                        try
                        {
                            isSet = this.intResult.get();
                        }
                        finally
                        {
                            this.intResult = null;
                        }
                        
                        // The retry after a parent conflict re-checks fixExpectedOptions against
                        // the parent's freshly read options on the next loop iteration.
                        if (isSet)
                        {
                            break;
                        }
                    } 
                    while (true);
                    
                    if (Imp.this.extValue.update(this.fixOptions))
                    {
                        Imp.this.isTrs.setProperty("value", Imp.this.fixAdapter.toStoreConvertible(Imp.this.extValue.getValue()));
                        
                        Imp.this.extValueUpdatedSignal.setAsserted();
                        
                        Imp.this.extValueUpdatedSignal = Signal.newInstance();
                    }
                    
                    // True is reported only after the parent accepted the write and the cache was
                    // updated.
                    this.extResult.set(true);
                }
                catch (PbException e)
                {
                    String message = "Comparing and setting the new options failed.";
                    
                    Imp.this.isTrs.appendBufferNotable(this.getClass(), method, message, Imp.this.fixAdapter.toStoreConvertible(this.fixOptions), false);
                    
                    // Errors from the parent or from a failed insert reach the caller wrapped, and
                    // the failed options are traced as notable.
                    this.extResult.setException(PbException.newInstance(message, e));
                }
                
                this.setResult(PbVoid.getInstance());
            }
            
            @Override
            protected boolean releaseImpl()
            {
                if (this.intResult != null)
                    this.intResult.addEndSignalable(Imp.this.isTask.asSignalable());
                
                // The caller's future is always ended, even when the coroutine is released before
                // it finishes.
                if (!this.extResult.isEnd())
                    this.extResult.setException(PbException.newInstance("Setting the new options aborted."));
                
                return true;
            }
        }
    }
}
