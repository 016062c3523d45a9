/*
 * Forwards java.util.logging records into trace streams. At module startup the global logging
 * configuration is reset, the root logger is opened to every level and a forwarder is attached to
 * it; module shutdown releases that forwarder. The forwarder owns a reference-counted Imp whose
 * Handler queues each published record into a bounded queue without blocking and counts the ones
 * that do not fit. A dedicated thread takes records off the queue, maps each logger name to its
 * own lazily created trace stream and appends the formatted message there. Halting detaches the
 * handler first and then interrupts the thread, which drains what is still queued before it exits
 * and releases its reference to the Imp.
 */
package de.galberex.trace;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntegers;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeModule;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class LoggingToTraceForwarder extends BaseReferenceCountedObject
{
    // ********
    // public constants

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TraceModule.INSTANCE, LoggingToTraceForwarder.class);

    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction()
    {
        @Override
        protected void startup()
        {
            // reset removes the handlers from every logger, so after startup the forwarder's
            // handler is the only one installed on the root logger.
            LogManager.getLogManager().reset();

            Logger rootLogger = Logger.getLogger("");
            // Set after the reset, so the root logger passes records of every level on to its
            // handlers.
            rootLogger.setLevel(Level.ALL);

            loggingToTraceForwarder = newInstance(rootLogger);
        }
    };

    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction()
    {
        @Override
        protected void shutdown()
        {
            // Releases the forwarder; its onRelease halts the forwarding thread and releases the
            // Imp.
            References.cleanup(loggingToTraceForwarder);
            loggingToTraceForwarder = null;
        }
    };

    // ********
    // private static fields

    private static LoggingToTraceForwarder loggingToTraceForwarder;

    // ********
    // public static methods

    public static LoggingToTraceForwarder newInstance(Logger logger)
    {
       // The constructor retains its own reference to the Imp, so the finally below drops only
       // this creator's reference; if the constructor throws, the same cleanup still releases the
       // Imp.
       Imp imp = new Imp(logger);
       try {
          return new LoggingToTraceForwarder(imp);
       } finally {
          References.cleanup(imp);
       }
    }

    // ********
    // private fields

    private final Imp fixImp;

    // ********
    // private constructors

    private LoggingToTraceForwarder(Imp imp)
    {
        super(SORT);
        PbArguments.checkNotNull(imp, "imp");

        fixImp = References.retain(imp);
        // Starting here means the handler is attached and the thread running as soon as
        // newInstance returns.
        fixImp.start();
    }

    // ********
    // protected methods

    @Override
    protected void onRelease()
    {
        // Halt comes before cleanup so the handler is detached and the thread signalled; the
        // thread holds its own retained reference, so the Imp stays alive until the remaining
        // records are drained.
        fixImp.halt();
        References.cleanup(fixImp);
    }

    // ********
    // private sub-classes

    private static final class Imp extends BaseReferenceCountedObject
    {
        // ********
        // public constants

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TraceModule.INSTANCE, Imp.class);

        // ********
        // private static methods

        private static String newStreamTitleFromLoggerName(String loggerName)
        {
            // Uppercases every character and puts an underscore before each originally uppercase
            // character, except at the start or right after a dot; for example "app.netHandler"
            // becomes "APP.NET_HANDLER".
            PbArguments.checkNotNull(loggerName, "loggerName");

            boolean previousCharWasDot = false;
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < loggerName.length(); i++) {
                char c = loggerName.charAt(i);
                if (Character.isUpperCase(c)) {
                    if ((sb.length() > 0) && !previousCharWasDot) {
                        sb.append('_');
                    }
                    sb.append(c);
                } else {
                    sb.append(Character.toUpperCase(c));
                }

                // Tracked per character, so only the character directly after a dot loses its
                // underscore.
                previousCharWasDot = (c == '.');
            }

            return sb.toString();
        }

        // ********
        // private fields

        private final TracingThread isThread = new TracingThread(this);

        private final TraceStream isTrs = Trace.newStream(LoggingToTraceForwarder.class);

        private final Logger fixLogger;
        private final LogToTraceStreamHandler fixLogToTraceStreamHandler;

        /**
         * Shared between the handler, which offers records, and the tracing thread, which takes
         * them; the fixed capacity of 1024 is what makes records get dropped under load.
         */
        private final BlockingQueue<LogRecord> intLogRecordQueue = new ArrayBlockingQueue<>(1024);
        /**
         * Read and written by the tracing thread under the same monitor that halt holds, and
         * emptied in onRelease.
         */
        private final HashMap<String, TraceStream> intLoggerNameToTrsMapping = new HashMap<>();

        // ********
        // private constructors

        private Imp(Logger logger)
        {
            super(SORT);
            PbArguments.checkNotNull(logger, "logger");

            fixLogger = logger;
            fixLogToTraceStreamHandler = new LogToTraceStreamHandler(intLogRecordQueue);
            // Level ALL means the handler itself filters nothing, so it forwards whatever the
            // logger lets through.
            fixLogToTraceStreamHandler.setLevel(Level.ALL);
        }

        // ********
        // public methods

        public void start()
        {
            fixLogger.addHandler(fixLogToTraceStreamHandler);
            isThread.start();
        }

        public void halt()
        {
            final String trsMethod = "halt";

            synchronized(isMonitor) {
                // Removing the handler before interrupting means no new records can reach the
                // queue after the thread has been told to stop.
                fixLogger.removeHandler(fixLogToTraceStreamHandler);

                isTrs.append(getClass(), trsMethod, "Initiate Halt...");
                // If the thread is blocked in take, it receives an InterruptedException; if not,
                // the interrupt flag stays set and its next take throws at once.
                isThread.interrupt();
            }
        }

        // ********
        // protected methods

        @Override
        protected void onRelease()
        {
            // After close, any further publish on the handler throws IllegalStateException.
            fixLogToTraceStreamHandler.close();

            // Releases the per-logger streams the tracing thread created, as well as the Imp's own
            // stream below.
            for (TraceStream trs : intLoggerNameToTrsMapping.values()) {
               References.cleanup(trs);
            }
            intLoggerNameToTrsMapping.clear();

            References.cleanup(isTrs);
        }

        // ********
        // private sub-classes

        private static final class TracingThread extends Thread
        {
            // ********
            // private fields

            private final Imp fixImp;
            /**
             * Written and read only by the tracing thread itself, after it has been interrupted.
             */
            private boolean extHalt;

            // ********
            // public constructors

            public TracingThread(Imp imp)
            {
                super("LOGGING_TO_TRACE_FORWARDER");
                // The thread retains the Imp so it cannot be fully released while run is still
                // using its queue and streams; the finally in run drops this reference.
                fixImp = References.retain(imp);
            }

            // ********
            // public methods

            @Override
            public void run()
            {
                try {
                    do {
                        {
                            synchronized (fixImp.isMonitor) {
                                // The loop ends only when a halt was seen and the queue is empty,
                                // so records queued before the halt are still forwarded.
                                if (extHalt && fixImp.intLogRecordQueue.isEmpty()) {
                                    break;
                                }
                            }
                        }

                        LogRecord lr = null;
                        try {
                            lr = fixImp.intLogRecordQueue.take();
                        } catch (InterruptedException ie) {
                            // The continue jumps to the always-true loop condition and back to the
                            // halt check above; the exception clears the interrupt flag, so later
                            // takes block normally while draining.
                            extHalt = true;
                            continue;
                        }

                        String loggerName = lr.getLoggerName();

                        TraceStream trs;
                        synchronized (fixImp.isMonitor) {
                            if (loggerName != null) {
                                trs = fixImp.intLoggerNameToTrsMapping.get(loggerName);
                                if (trs == null) {
                                    // One stream per distinct logger name, created on the first
                                    // record from that logger and reused after that.
                                    trs = Trace.newStream(Imp.newStreamTitleFromLoggerName(loggerName));
                                    fixImp.intLoggerNameToTrsMapping.put(loggerName, trs);
                                }
                            } else {
                                // Records without a logger name go to the forwarder's own stream.
                                trs = fixImp.isTrs;
                            }
                        }

                        String sourceClassName = lr.getSourceClassName();
                        if (sourceClassName == null) {
                            sourceClassName = "<null>";
                        }
                        String sourceMethodName = lr.getSourceMethodName();
                        if (sourceMethodName == null) {
                            sourceMethodName = "<null>";
                        }

                        String message = lr.getMessage();
                        if (message == null) {
                            message = "";
                        }

                        // The raw message is used without parameter substitution; thread 7 logging
                        // "disk low" at WARNING gives "[THREAD 7] [WARNING] disk low".
                        String msg = String.format("[THREAD %d] [%s] %s", lr.getThreadID(), lr.getLevel(), message);

                        // Only SEVERE records are appended as notable; every other level uses the
                        // plain append variants.
                        boolean notable = (lr.getLevel() == Level.SEVERE);

                        Throwable throwable = lr.getThrown();
                        if (throwable != null) {
                            if (notable) {
                                trs.appendExceptionNotable(sourceClassName, sourceMethodName, msg, throwable);
                            } else {
                                trs.appendException(sourceClassName, sourceMethodName, msg, throwable);
                            }
                        } else {
                            Object[] parameters = lr.getParameters();
                            // A record with exactly one non-null parameter carries that
                            // parameter's text as a UTF-8 buffer alongside the message; the
                            // record's parameter slot is then overwritten with the parameter's
                            // class.
                            if ((parameters != null) && (parameters.length == 1) && (parameters[0] != null)) {
                                String str = parameters[0].toString();
                                parameters[0] = parameters[0].getClass();
                                PbBuffer buffer = PbBuffer.Builder.newInstance().appendUtf8(str).build();
                                if (notable) {
                                    trs.appendBufferNotable(sourceClassName, sourceMethodName, msg, buffer, false);
                                } else {
                                    trs.appendBuffer(sourceClassName, sourceMethodName, msg, buffer, false);
                                }
                            } else {
                                if (notable) {
                                    trs.appendNotable(sourceClassName, sourceMethodName, msg);
                                } else {
                                    trs.append(sourceClassName, sourceMethodName, msg);
                                }
                            }
                        }
                    } while (true);
                } finally {
                    // Runs however run ends, dropping the reference taken in the constructor.
                    References.cleanup(fixImp);
                }
            }
        }

        public static final class LogToTraceStreamHandler extends Handler
        {
            // ********
            // private fields

            private final Object isMonitor = new Object();

            private final BlockingQueue<LogRecord> fixLogRecordQueue;

            /**
             * Both fields are only touched while holding isMonitor.
             */
            private boolean intClosed = false;
            private int intOmittedRecords = 0;

            // ********
            // public constructors

            public LogToTraceStreamHandler(BlockingQueue<LogRecord> logRecordQueue)
            {
                PbArguments.checkNotNull(logRecordQueue, "logRecordQueue");
                fixLogRecordQueue = logRecordQueue;
            }

            // ********
            // public methods

            @Override
            public void close() throws SecurityException
            {
                // Only the first close changes state; further calls return without effect.
                flush();

                synchronized (isMonitor) {
                    if (intClosed) {
                        return;
                    }

                    intClosed = true;
                }
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void publish(LogRecord record)
            {
                PbArguments.checkNotNull(record, "record");
                synchronized (isMonitor) {
                    if (intClosed) {
                        throw new IllegalStateException("Handler already closed");
                    }

                    // A pending drop count is reported before the new record: a warning is queued
                    // first, and if it fits the count resets. For example, three drops followed by
                    // room for one record queues "3 records were skipped…", and the current
                    // record, now finding no room, starts the count again at 1.
                    if (intOmittedRecords > 0) {
                        LogRecord omittedRecordsRecord = new LogRecord(Level.WARNING, String.format("%d records were skipped because the queue was full.", intOmittedRecords));
                        // Giving the warning a logger name routes it to the stream for that name,
                        // titled "DE.GALBEREX.TRACE.LOGGING_TO_TRACE_FORWARDER", instead of the
                        // forwarder's own stream.
                        omittedRecordsRecord.setLoggerName(LoggingToTraceForwarder.class.getName());

                        if (!fixLogRecordQueue.offer(omittedRecordsRecord)) {
                            // Checks that the increment cannot overflow int before it is done.
                            PbIntegers.assertAddOk(intOmittedRecords, "intOmittedRecords", 1, "1");
                            intOmittedRecords++;
                            return;
                        }
                        intOmittedRecords = 0;
                    }

                    // offer never blocks, so threads that log are never held up by a slow tracing
                    // thread; a full queue only raises the drop count.
                    if (!fixLogRecordQueue.offer(record)) {
                        PbIntegers.assertAddOk(intOmittedRecords, "intOmittedRecords", 1, "1");
                        intOmittedRecords++;
                    }
                }
            }
        }
    }
}
