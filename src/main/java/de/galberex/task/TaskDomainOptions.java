/*
 * Immutable settings for a task domain: thread priority, thread count and whether the pool is
 * exclusive, built through the nested Builder. Priority and count each carry a default flag that
 * stays true until a setter is called. equals, hashCode and store go by that flag, not by the
 * stored number alone. store writes the explicit fields, or all of them on request, under the
 * ValueField addresses, and restore reads them back through a fresh Builder.
 */
package de.galberex.task;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TaskDomainOptions {

    // --==## constants ##==--
    
    public static final int THREAD_COUNT_NUM_PROCESSORS = -1;
    
    // --==## statics ##==--
    
    private static final TaskDomainOptions DEFAULT_INSTANCE = TaskDomainOptions.Builder.newInstance().build();
    
    /**
     * All defaults: priority Thread.NORM_PRIORITY, count 1, not exclusive.
     */
    public static TaskDomainOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static TaskDomainOptions restore(PbStore store) {
        return TaskDomainOptions.Builder.restore(store).build();
    }
    
    public static boolean isThreadCountOk(int count) {
        // Accepts positive counts and the -1 sentinel THREAD_COUNT_NUM_PROCESSORS, which means one
        // thread per processor and is resolved only in TaskDomainExecutorService. 0 and other
        // negatives fail, so -2 is rejected.
        return count > 0 || count == THREAD_COUNT_NUM_PROCESSORS;
    }
    
    public static boolean isThreadPriorityOk(int priority) {
        // Thread.MIN_PRIORITY to Thread.MAX_PRIORITY inclusive, that is 1 to 10.
        return Thread.MIN_PRIORITY <= priority && priority <= Thread.MAX_PRIORITY;
    }
    
    /**
     * @return JVM normal thread priority
     */
    public static int getThreadPriorityDefault() {
        return Thread.NORM_PRIORITY;
    }
    
    /**
     * @return Default thread count
     */
    public static int getThreadCountDefault() {
        return 1;
    }
    
    // --==## fields ##==--

    private final boolean threadPriorityDefault;
    /**
     * The flag above is true when the priority was never set or was reset by
     * setThreadPriorityDefault; this field then holds Thread.NORM_PRIORITY.
     */
    private final int threadPriority;
    
    /**
     * Same rule for the thread count, whose default value is 1.
     */
    private final boolean threadCountDefault;
    private final int threadCount;
    
    private final boolean exclusive;
    
    // --==## constructors ##==--
    
    private TaskDomainOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.threadPriorityDefault = builder.threadPriorityDefault;
        this.threadPriority = builder.threadPriority;
        
        this.threadCountDefault = builder.threadCountDefault;
        this.threadCount = builder.threadCount;
        
        this.exclusive = builder.exclusive;
    }
    
    // --==## public methods ##==--

    public boolean isThreadPriorityDefault() {
        return this.threadPriorityDefault;
    }
    
    public int getThreadPriority() {
        return this.threadPriority;
    }
    
    public boolean isThreadCountDefault() {
        return this.threadCountDefault;
    }
    
    /**
     * Checks the raw field. A default count is 1, so this is true only after
     * setThreadCountNumProcessor or setThreadCount(-1).
     */
    public boolean isThreadCountNumProcessors() {
        return this.threadCount == THREAD_COUNT_NUM_PROCESSORS;
    }
    
    /* !!! ATTENTION !!!
     * To determine the number of processors use Runtime.getRuntime().availableProcessors()
     */
    public int getThreadCount() {
        return this.threadCount;
    }
    
    public boolean isExclusive() {
        return exclusive;
    }
    
    /**
     * Priority and count are written only when set explicitly, unless includeDefaults is true;
     * exclusive is always written. Example: the default instance yields only exclusive=false with
     * includeDefaults false, and adds threadPriority=5 and threadCount=1 with true.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if (!isThreadPriorityDefault() || includeDefaults) {
            storeBuilder.setValueInt(ValueField.THREAD_PRIORITY.getAddress(), getThreadPriority());
        }
                
        if (!isThreadCountDefault() || includeDefaults) {
            storeBuilder.setValueInt(ValueField.THREAD_COUNT.getAddress(), getThreadCount());
        }
        
        storeBuilder.setValueBool(ValueField.EXCLUSIVE.getAddress(), this.exclusive);
        
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // A builder seeded with this object's values and flags, for deriving a changed copy.
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode returns. Priority and count enter the hash
        // only when explicit, which matches equals ignoring them when default.
        result = prime * result + (threadPriorityDefault ? 1231 : 1237);
        if (!threadPriorityDefault) {
            result = prime * result + threadPriority;
        }
        result = prime * result + (threadCountDefault ? 1231 : 1237);
        if (!threadCountDefault) {
            result = prime * result + threadCount;
        }
        result = prime * result + Booleans.hashCode(exclusive);
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TaskDomainOptions)) {
            return false;
        }
        
        final TaskDomainOptions other = (TaskDomainOptions) obj;
        
        // A default value never equals an explicit one, even when the numbers match. Default
        // options and options built with setThreadPriority(5) both hold 5 but differ here.
        if (this.threadPriorityDefault) {
            if (!other.threadPriorityDefault) {
                return false;
            }
        } else if (other.threadPriorityDefault) {
            return false;
        } else if (this.threadPriority != other.threadPriority) {
            return false;
        }
        
        if (this.threadCountDefault) {
            if (!other.threadCountDefault) {
                return false;
            }
        } else if (other.threadCountDefault) {
            return false;
        } else if (this.threadCount != other.threadCount) {
            return false;
        }
        
        if (exclusive != other.exclusive) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // Shows only the explicit fields plus exclusive.
        return store(false).toString();
    }
    
    // --==## inner classes ##==--

    public static final class Builder {
        
        // --==## statics ##==--
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(TaskDomainOptions source) {
            return new Builder(source);
        }

        /**
         * Missing fields keep their defaults. An out-of-range priority is skipped silently, while
         * an invalid count such as 0 throws IllegalArgumentException from setThreadCount. Every
         * value read back is marked explicit, so restoring store(true) of the default options
         * gives options that are not equal to them.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = Builder.newInstance();

            final PbOptional<Integer> threadPriority = store.getValueInt(ValueField.THREAD_PRIORITY.getAddress());
            if (threadPriority.isPresent() && TaskDomainOptions.isThreadPriorityOk(threadPriority.get())) {
                builder.setThreadPriority(threadPriority.get());
            }
            final PbOptional<Integer> threadCount = store.getValueInt(ValueField.THREAD_COUNT.getAddress());
            if (threadCount.isPresent()) {
                builder.setThreadCount(threadCount.get());
            }
            final PbOptional<Boolean> exclusive = store.getValueBool(ValueField.EXCLUSIVE.getAddress());
            if (exclusive.isPresent()) {
                builder.setExclusive(exclusive.get());
            }
            
            return builder;
        }
        
        // --==## fields ##==--
        
        private boolean threadPriorityDefault;
        private int threadPriority;
        
        private boolean threadCountDefault;
        private int threadCount;
        
        private boolean exclusive;
        
        // --==## constructors ##==--
        
        private Builder() {
            // Starts with both default flags set and exclusive off, the same as
            // getDefaultInstance.
            this.threadPriorityDefault = true;
            this.threadPriority = TaskDomainOptions.getThreadPriorityDefault();
            
            this.threadCountDefault = true;
            this.threadCount = TaskDomainOptions.getThreadCountDefault();
            
            this.exclusive = false;
        }
        
        /**
         * Copies flags as well as values, so a default field stays default in the copy.
         */
        private Builder(TaskDomainOptions source) {
            PbArguments.checkNotNull(source, "source");
            
            this.threadPriorityDefault = source.threadPriorityDefault;
            this.threadPriority = source.threadPriority;
            
            this.threadCountDefault = source.threadCountDefault;
            this.threadCount = source.threadCount;
            
            this.exclusive = source.exclusive;
        }
        
        // --==## public methods ##==--

        public Builder setThreadPriorityDefault() {
            // Resets both the value and the flag, so equals and store treat the field as unset
            // again.
            this.threadPriority = TaskDomainOptions.getThreadPriorityDefault();
            this.threadPriorityDefault = true;
            return this;
        }
        
        public Builder setThreadPriority(int threadPriority) {
            // Every path into the builder validates or starts from an in-range value, so a built
            // options object holds a priority from 1 to 10.
            if (!TaskDomainOptions.isThreadPriorityOk(threadPriority)) {
                throw new IllegalArgumentException("Invalid threadPriority: " + threadPriority);
            }
            this.threadPriority = threadPriority;
            this.threadPriorityDefault = false;
            return this;
        }
        
        public Builder setThreadCountDefault() {
            this.threadCount  = TaskDomainOptions.getThreadCountDefault();
            this.threadCountDefault = true;
            return this;
        }
        
        public Builder setThreadCount(int threadCount) {
            if (!TaskDomainOptions.isThreadCountOk(threadCount)) {
                throw new IllegalArgumentException("Invalid threadCount: " + threadCount);
            }
            this.threadCount = threadCount;
            this.threadCountDefault = false;
            return this;
        }
        
        public Builder setThreadCountNumProcessor() {
            // Stores the -1 sentinel and marks the count explicit.
            return this.setThreadCount(THREAD_COUNT_NUM_PROCESSORS);
        }
        
        public boolean isExclusive() {
            return exclusive;
        }
        
        public Builder setExclusive(boolean exclusive) {
            // No validation. exclusive has no default flag and is always stored and compared.
            this.exclusive = exclusive;
            return this;
        }
        
        public TaskDomainOptions build() {
            return new TaskDomainOptions(this);
        }

        @Override
        public String toString() {
            // Builds a snapshot on each call, so it shows the builder's current state.
            return build().toString();
        }
        
    }

    /**
     * Keys under which store and restore place each option in a PbStore.
     */
    private static enum ValueField implements PbStoreField {

        THREAD_PRIORITY("threadPriority"),
        THREAD_COUNT("threadCount"),
        EXCLUSIVE("exclusive");
        
        private final PbStoreAddress address;
        
        private ValueField(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
        
    }
    
}
