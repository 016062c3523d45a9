/*
 * Keeps the process-wide registry of trace stream ids and trace backends, all guarded by one
 * monitor. Each new stream gets an integer id, taken from the free queue or from a counter, that
 * is recorded as in use and announced to every backend. Each stream is watched through a phantom
 * reference, and a daemon thread waits for collected streams and returns their ids to the free
 * queue while telling the backends to destroy them. The package-private stream calls check that
 * the id is still in use and pass the call on to every backend. After shutdown every id is
 * destroyed, the backends are shut down and dropped, and later calls do nothing, with newStream
 * returning streams that are not registered.
 */
package de.galberex.trace;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.io.TrioTrace;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Trace
{
    // ********
    // public constants

    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction()
    {
        @Override
        protected void shutdown()
        {
            synchronized (monitor) {
                // A second shutdown returns immediately, so the backends are shut down only once.
                if (shutdown) {
                    return;
                }
                shutdown = true;

                Iterator<Integer> iterator = usedStreamIds.iterator();
                while (iterator.hasNext()) {
                    Integer streamId = iterator.next();
                    freeStreamIds.add(streamId);

                    for (TrioTrace backend : backends) {
                        backend.streamDestroy(streamId);
                    }

                    // Removing through the iterator lets each id be freed and destroyed while the
                    // set is being walked, leaving usedStreamIds empty.
                    iterator.remove();
                }
                for (TrioTrace backend : backends) {
                    backend.shutdown();
                }
                backends.clear();
            }
        }
    };

    // ********
    // private static fields

    private static final Object monitor = new Object();

    private static final Queue<Integer> freeStreamIds = new LinkedList<>();
    private static final Set<Integer> usedStreamIds = new HashSet<>();
    private static final List<TrioTrace> backends = new ArrayList<>();
    private static boolean shutdown = false;

    /**
     * Keys are compared by identity, which fits reference objects; holding each PhantomReference
     * here also keeps it reachable, which Java requires for it to be enqueued once its stream is
     * collected.
     */
    private static final Map<PhantomReference<TraceStream>, Integer> refToStreamIdMap = new IdentityHashMap<>();
    private static final ReferenceQueue<TraceStream> destroyableStreams = new ReferenceQueue<>();
    private static final StreamIdsCollectorThread streamIdCollectorThread = new StreamIdsCollectorThread();

    private static int highestStreamId = 0;

    /**
     * One cache shared by every stream this class creates.
     */
    private static final ConcurrentHashMap<Class<?>, String> simpleNames = new ConcurrentHashMap<>();

    // ********
    // static constructors

    static
    {
        // As a daemon, the collector thread does not keep the JVM running.
        streamIdCollectorThread.setDaemon(true);
        streamIdCollectorThread.start();
    }

    // ********
    // public static methods

    public static TraceStream newStream(String titlePrefix, Class<?> clazz)
    {
        return newStream(TraceUtils.newStreamTitleFromClass(titlePrefix, clazz));
    }

    public static TraceStream newStream(Class<?> clazz)
    {
        return newStream(TraceUtils.newStreamTitleFromClass(clazz));
    }

    public static TraceStream newStream(String title)
    {
        synchronized (monitor) {
            if (shutdown) {
                // After shutdown the stream gets no id and no phantom reference, so nothing will
                // ever collect an id for it.
                return new TraceStream(title, simpleNames);
            }

            int streamId = streamIdCreate();
            TraceStream result = new TraceStream(title, simpleNames);
            refToStreamIdMap.put(new PhantomReference<TraceStream>(result, (ReferenceQueue<? super TraceStream>)(ReferenceQueue<?>)destroyableStreams), streamId);

            return result;
        }
    }

    public static void backendAdd(TrioTrace backend)
    {
        PbArguments.checkNotNull(backend, "backend");

        synchronized (monitor) {
            if (shutdown) {
                return;
            }

            // Adding the same backend twice has no effect; a newly added backend is told about
            // every stream already open, so it starts in step with the others.
            if (!backends.contains(backend)) {
                backends.add(backend);

                for (Integer streamId : usedStreamIds) {
                    backend.streamCreate(streamId);
                }
            }
        }
    }

    public static void backendRemove(TrioTrace backend)
    {
        PbArguments.checkNotNull(backend, "backend");

        synchronized (monitor) {
            if (shutdown) {
                return;
            }

            if (backends.remove(backend)) {
                for (Integer streamId : usedStreamIds) {
                    // Only a backend that was actually registered is told to destroy the open
                    // streams.
                    backend.streamDestroy(streamId);
                }
            }
        }
    }

    // ********
    // package private methods

    static void streamSetProperty(int streamId, String name, String value)
    {
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(value, "value");

        synchronized (monitor) {
            if (shutdown) {
                return;
            }

            // Throws IllegalStateException for an id that is not currently in use.
            checkStreamIsOpen(streamId);
            for (TrioTrace backend : backends) {
                backend.streamSetProperty(streamId, name, value);
            }
        }
    }

    static void streamMessage(int streamId, PbBuffer buffer, String text)
    {
        // The timestamp is taken before waiting for the monitor, so it records the time of the
        // call, and every backend receives the same value.
        final long timestamp = PbTimestamp.now();

        synchronized (monitor) {
            if (shutdown) {
                return;
            }

            checkStreamIsOpen(streamId);
            for (TrioTrace backend : backends) {
                backend.streamMessage(streamId, timestamp, buffer, text);
            }
        }
    }

    static void streamLink(int sourceStream, String sourceAnnotation, int destStream, String destAnnotation)
    {
        synchronized (monitor) {
            if (shutdown) {
                return;
            }

            checkStreamIsOpen(sourceStream);
            checkStreamIsOpen(destStream);
            for (TrioTrace backend : backends) {
                backend.streamLink(sourceStream, sourceAnnotation, destStream, destAnnotation);
            }
        }
    }

    // ********
    // private static methods

    private static int streamIdCreate()
    {
        // Freed ids are reused in the order they were freed; with ids 0, 1 and 2 issued and 1
        // freed, the next call returns 1 and the one after that returns 3.
        Integer result = freeStreamIds.poll();
        if (result == null) {
            result = highestStreamId;
            // Checks that the counter cannot overflow before it is advanced.
            PbIntegers.assertAddOk(highestStreamId, "highestStreamId", 1, "1");
            highestStreamId++;
        }
        usedStreamIds.add(result);

        for (TrioTrace backend : backends) {
            backend.streamCreate(result);
        }

        return result;
    }

    private static void streamIdDestroy(int streamId)
    {
        // Only an id that is still in use is freed, so a repeat call, or one after shutdown has
        // already emptied the set, changes nothing.
        if (usedStreamIds.remove(streamId)) {
            freeStreamIds.add(streamId);

            for (TrioTrace backend : backends) {
                backend.streamDestroy(streamId);
            }
        }
    }

    private static boolean streamIsOpen(int streamId)
    {
        return usedStreamIds.contains(streamId);
    }

    private static void checkStreamIsOpen(int streamId)
    {
        if (!streamIsOpen(streamId)) {
           throw new IllegalStateException("Stream is not opened: " + streamId);
        }
    }

    // ********
    // private constructors

    private Trace()
    {
    }

    // ********
    // private sub-classes

    private static final class StreamIdsCollectorThread extends Thread
    {
        // ********
        // private constructors

        private StreamIdsCollectorThread()
        {
            super("TRACE_STREAM_ID_COLLECTOR");
        }

        // ********
        // public methods

        @Override
        public void run()
        {
            while (!isInterrupted())
            {
                Reference<? extends TraceStream> ref;

                try {
                    // Blocks until some registered stream has been collected and its phantom
                    // reference enqueued.
                    ref = destroyableStreams.remove();
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag so the loop condition also sees it, then leaves
                    // the loop.
                    Thread.currentThread().interrupt();
                    break;
                }

                synchronized (monitor)
                {
                    Integer streamId = refToStreamIdMap.remove(ref);
                    // Every reference on this queue was registered in newStream, so the lookup is
                    // expected to find an id.
                    PbAsserts.assertNotNull(streamId, "streamId");
                    streamIdDestroy(streamId.intValue());
                }
            }
        }
    }
}
