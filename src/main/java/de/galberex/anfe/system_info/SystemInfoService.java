/*
 * Builds and publishes one SystemInfo snapshot from the JVM's encodable charsets, the Java
 * version, this process's runtime info, and inputs read from a config service and two backends.
 * The outer class is a reference-counted facade: each public call takes its monitor, runs the
 * released check and delegates to Imp. Imp's task is registered on five change signals of those
 * sources. Each run of the task re-reads all five inputs, rebuilds the snapshot when any input
 * differs, and, if the rebuilt snapshot differs too, stores it and asserts the current update
 * signal before replacing it. Releasing the facade halts the task and then releases Imp, which
 * deregisters from the sources and drops its references.
 */
package de.galberex.anfe.system_info;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStringList;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_jni.jvm.pb.RuntimeInfoUtils;

import java.nio.charset.Charset;
import java.util.SortedMap;

/**
 * Callers hold a reference to this facade; the actual state and the task live in the single Imp
 * instance it owns.
 */
public final class SystemInfoService extends BaseReferenceCountedObject {
    // CHECKSTYLE-AFTER Member: 1

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                SystemInfoService.class);

    // CHECKSTYLE-AFTER Member-END:

    private static final PbStringList CHARSETS;

    static {
        // Computed once when the class loads and shared by every instance; availableCharsets is
        // sorted by canonical name, so CHARSETS keeps that order.
        final SortedMap<String, Charset> availableCharsets = Charset.availableCharsets();
        // The map size is only a capacity hint and an upper bound, because charsets that cannot
        // encode are dropped below.
        final PbStringList.Builder charsetsBuilder = PbStringList.Builder.newInstance(availableCharsets.size());

        for (Charset charset : availableCharsets.values()) {
            // Decode-only charsets report canEncode as false, so the list offered holds only
            // charsets that can also be used for writing.
            if (!charset.canEncode()) {
                // Ignore non encodable charsets.
                continue;
            }

            charsetsBuilder.add(charset.name());
        }

        CHARSETS = charsetsBuilder.build();
    }

    // public static newInstance Memberfunktionen:

    public static SystemInfoService newInstance(
        final AnynodeConfigService anynodeConfigService,
        final MonitorBackend anynodemonBackend,
        final AnynodeadBackend anynodeadBackend) {
        // With an empty anchor factory the trace stream stays unanchored until completeAnchor is
        // called later.
        return SystemInfoService.newInstance(
            anynodeConfigService,
            anynodemonBackend,
            anynodeadBackend,
            PbOptional.empty());
    }

    public static SystemInfoService newInstance(
        final AnynodeConfigService anynodeConfigService,
        final MonitorBackend anynodemonBackend,
        final AnynodeadBackend anynodeadBackend,
        final TraceAnchorFactory anchorFactory) {
        // Wraps the given factory so Imp completes the anchor at once in its constructor.
        return SystemInfoService.newInstance(
            anynodeConfigService,
            anynodemonBackend,
            anynodeadBackend,
            PbOptional.of(anchorFactory));
    }

    public static SystemInfoService newInstance(
        final AnynodeConfigService anynodeConfigService,
        final MonitorBackend anynodemonBackend,
        final AnynodeadBackend anynodeadBackend,
        final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new SystemInfoService(
            anynodeConfigService,
            anynodemonBackend,
            anynodeadBackend,
            anchorFactory);
    }

    // public completeAnchor Memberfunktionen

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Locks are always taken facade first and Imp second, here and in the other delegating
        // methods.
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    // public getValue Memberfunktionen:

    public SystemInfo getValue() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getValue();
        }
    }

    // public Value Updated Signal Memberfunktionen:

    public void addValueUpdatedSignalable(
        final Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(
        final Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeValueUpdatedSignalable(signalable);
        }
    }

    // protected onRelease Memberfunktionen:

    @Override
    protected void onRelease() {
        // The task is halted before Imp is released, so no further run starts while Imp
        // deregisters and drops its backend references; this method does not take the facade
        // monitor.
        this.imp.halt();
        References.cleanup(this.imp);
    }

    // private constructors:

    private SystemInfoService(
        final AnynodeConfigService anynodeConfigService,
        final MonitorBackend anynodemonBackend,
        final AnynodeadBackend anynodeadBackend,
        final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // The facade holds the only reference it creates to Imp and releases it through
        // References.cleanup in onRelease.
        this.imp = Imp.newInstance(
            anynodeConfigService,
            anynodemonBackend,
            anynodeadBackend,
            anchorFactory);
    }

    // private members:

    private final Imp imp;

    // --------------------------------------------------------------------------------------------
    // - INNERE Klasse:

    static final class Imp extends BaseReferenceCountedObject {
        // CHECKSTYLE-AFTER Member: init

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    Imp.class);

        // CHECKSTYLE-AFTER Member: init

        // public newInstance Memberfunktionen:

        public static Imp newInstance(
            final AnynodeConfigService anynodeConfigService,
            final MonitorBackend anynodemonBackend,
            final AnynodeadBackend anynodeadBackend,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
            final Imp obj;

            obj = new Imp(
                anynodeConfigService,
                anynodemonBackend,
                anynodeadBackend,
                anchorFactory);

            // Setzt die Closure der Task und registriert deren Signalable.
            obj.start();

            return obj;
        }

        /**
         * One trace stream per Imp; it is released last in onRelease, after the final trace entry
         * is appended.
         */
        private final TraceStream isTrs =
                Trace.newStream(SystemInfoService.class);

        /**
         * The task runs TaskFunc with this Imp as closure once start has set it.
         */
        private final Task isTask =
                Task.newInstance(new TaskFunc());

        /**
         * The three sources are retained in the constructor and released in onRelease after the
         * task's signalable has been removed from each of them.
         */
        private final AnynodeConfigService fixAnynodeConfigService;
        private final MonitorBackend fixAnynodemonBackend;
        private final AnynodeadBackend fixAnynodeadBackend;

        /**
         * The cached inputs start empty and change only inside TaskFunc.run; each is compared with
         * equals to decide whether the snapshot must be rebuilt.
         */
        private PbOptional<PbRuntimeInfo> intAnynodeRuntimeInfo =
                PbOptional.empty();
        private PbOptional<PbRuntimeInfo> intAnynodemonRuntimeInfo =
                PbOptional.empty();
        private PbOptional<MonitorUcmaVersion> intAnynodeucmaVersion =
                PbOptional.empty();
        private PbOptional<PbRuntimeInfo> intAnynodeadRuntimeInfo =
                PbOptional.empty();

        private PbOptional<SystemStatus> intAnynodemonSystemStatus =
                PbOptional.empty();

        /**
         * Never null: set in the constructor and later replaced only by a snapshot that differs
         * from it.
         */
        private SystemInfo extValue;
        /**
         * A listener is attached to the signal instance current when it is added; because run
         * replaces the instance after asserting it, a listener must register again to hear the
         * next update, the same pattern the task follows with its sources.
         */
        private Signal extValueUpdatedSignal =
                Signal.newInstance();

        // private constructor:

        private Imp(
            final AnynodeConfigService anynodeConfigService,
            final MonitorBackend anynodemonBackend,
            final AnynodeadBackend anynodeadBackend,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            // Only the optional itself must be non-null; an empty optional is allowed and simply
            // skips the anchor.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            // Each source is retained here so it stays alive for as long as Imp needs it.
            this.fixAnynodeConfigService =
                    References.retain(anynodeConfigService);
            this.fixAnynodemonBackend =
                    References.retain(anynodemonBackend);
            this.fixAnynodeadBackend =
                    References.retain(anynodeadBackend);

            // The initial value is built while all cached inputs are still empty, so getValue
            // never returns null, even before the task has run once.
            this.extValue = this.buildSystemInfo();
        }

        // public completeAnchor Memberfunktionen

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            // The null check runs before the lock, so a null factory fails without touching the
            // monitor.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                this.checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        // public getValue Memberfunktionen:

        public SystemInfo getValue() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extValue;
            }
        }

        // public Value Updated Signal Memberfunktionen:

        public void addValueUpdatedSignalable(
            final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(
            final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        // public halt Memberfunktionen:

        public void halt() {
            synchronized (this.isMonitor) {
                this.checkReleased();

                // Stops further task runs; the signalables registered with the sources stay until
                // onRelease removes them.
                this.isTask.halt();
                this.isTrs.append(
                    this.getClass(),
                    "halt",
                    "Task halt.");
            }
        }

        // protected onRelease Memberfunktionen:

        @Override
        protected void onRelease() {
            // The signalable is removed from every source before the references are cleaned up,
            // because removal needs the sources still alive.
            synchronized (this.isMonitor) {
                this.isTrs.append(
                    this.getClass(),
                    "onRelease",
                    "Release");

                // Each source registration made in start and renewed in run is removed here, one
                // line per signal.
                this.fixAnynodeConfigService.removeRuntimeInfoUpdatedSignalable(this.isTask.asSignalable());
                this.fixAnynodemonBackend.removeRuntimeInfoChangedSignalable(this.isTask.asSignalable());
                this.fixAnynodemonBackend.removeUcmaVersionChangedSignalable(this.isTask.asSignalable());
                this.fixAnynodeadBackend.removeRuntimeInfoUpdatedSignalable(this.isTask.asSignalable());
                this.fixAnynodemonBackend.removeSystemStatusChangedSignalable(this.isTask.asSignalable());

                // Es folgt die Freigabe der Referenzen.

                References.cleanup(this.fixAnynodeConfigService);
                References.cleanup(this.fixAnynodemonBackend);
                References.cleanup(this.fixAnynodeadBackend);

                References.cleanup(this.isTrs);
            }
        }

        // private Task Memberfunktionen:

        private void start() {
            // The closure is set before any registration, so a signal that fires immediately finds
            // the task ready to run.
            this.isTask.setClosure(this);

            // The config service and the anynodead backend supply one signal each and the monitor
            // backend three, matching the five inputs read in run.
            this.fixAnynodeConfigService.addRuntimeInfoUpdatedSignalable(this.isTask.asSignalable());
            this.fixAnynodemonBackend.addRuntimeInfoChangedSignalable(this.isTask.asSignalable());
            this.fixAnynodemonBackend.addUcmaVersionChangedSignalable(this.isTask.asSignalable());
            this.fixAnynodeadBackend.addRuntimeInfoUpdatedSignalable(this.isTask.asSignalable());

            this.fixAnynodemonBackend.addSystemStatusChangedSignalable(this.isTask.asSignalable());
        }

        // private Value update Memberfunktionen

        private SystemInfo buildSystemInfo() {
            final SystemInfo.Builder systemInfoBuilder;

            // CHARSETS, the Java version and this process's runtime info are fixed, so only the
            // cached optionals vary between builds.
            systemInfoBuilder = SystemInfo.Builder.newInstance();

            systemInfoBuilder
                .setCharsets(CHARSETS)
                .setJavaVersionInfo(JavaVersionInfo.getSystemInstance())
                .setAnynodeRuntimeInfo(this.intAnynodeRuntimeInfo)
                .setAnynodemonRuntimeInfo(this.intAnynodemonRuntimeInfo)
                .setAnynodeucmaVersion(this.intAnynodeucmaVersion)
                .setAnynodeadRuntimeInfo(this.intAnynodeadRuntimeInfo)
                .setAnynodefeRuntimeInfo(RuntimeInfoUtils.getRuntimeInfo());

            // The three status fields are set only when a status is present; an empty status
            // leaves them at whatever the builder holds by default.
            if (this.intAnynodemonSystemStatus.isPresent()) {
                systemInfoBuilder
                    .setQualityOfServiceError(this.intAnynodemonSystemStatus.get().getQualityOfServiceError())
                    .setVirtualization(this.intAnynodemonSystemStatus.get().getVirtualization())
                    .setFirewalls(this.intAnynodemonSystemStatus.get().getFirewalls());
            }

            return systemInfoBuilder.build();
        }

        // --------------------------------------------------------------------------------------------
        // - INNERE Klasse:
        // !Nur von der Task aus aufrufen!

        private final class TaskFunc implements Task.TaskFunction {
            /**
             * Runs on the task only, holding the Imp monitor so that the cached fields and
             * extValue are never read half-updated by getValue.
             */
            public void run(final Task task) {
                // Runs only on the task while holding the Imp monitor, so getValue never sees the
                // cached fields and extValue half-updated.
                synchronized (Imp.this.isMonitor) {
                    Imp.this.checkReleased();
                    // Set when any of the five inputs differs from its cached value; only then is
                    // the snapshot rebuilt.
                    boolean updated = false;

                    // Registering again before reading means a change that lands after the read
                    // still triggers another run instead of being lost between the read and the
                    // registration.
                    Imp.this.fixAnynodeConfigService.addRuntimeInfoUpdatedSignalable(Imp.this.isTask.asSignalable());

                    {
                        final PbOptional<PbRuntimeInfo> newAnynodeRuntimeInfo =
                                Imp.this.fixAnynodeConfigService.getRuntimeInfo();

                        // PbOptional equality decides the change: empty against empty is equal and
                        // leaves updated false, while empty against present counts as a change.
                        if (!newAnynodeRuntimeInfo.equals(Imp.this.intAnynodeRuntimeInfo)) {
                            Imp.this.intAnynodeRuntimeInfo = newAnynodeRuntimeInfo;
                            updated = true;
                        }
                    }

                    Imp.this.fixAnynodemonBackend.addRuntimeInfoChangedSignalable(Imp.this.isTask.asSignalable());
                    {
                        final PbOptional<PbRuntimeInfo> newAnynodemonRuntimeInfo =
                                Imp.this.fixAnynodemonBackend.getRuntimeInfo();

                        if (!newAnynodemonRuntimeInfo.equals(Imp.this.intAnynodemonRuntimeInfo)) {
                            Imp.this.intAnynodemonRuntimeInfo = newAnynodemonRuntimeInfo;
                            updated = true;
                        }
                    }

                    // The UCMA version comes from the monitor backend, not from a separate source,
                    // and has its own change signal.
                    Imp.this.fixAnynodemonBackend.addUcmaVersionChangedSignalable(Imp.this.isTask.asSignalable());
                    {
                        final PbOptional<MonitorUcmaVersion> newAnynodeucmaVersion =
                                Imp.this.fixAnynodemonBackend.getUcmaVersion();

                        if (!newAnynodeucmaVersion.equals(Imp.this.intAnynodeucmaVersion)) {
                            Imp.this.intAnynodeucmaVersion = newAnynodeucmaVersion;
                            updated = true;
                        }
                    }

                    Imp.this.fixAnynodeadBackend.addRuntimeInfoUpdatedSignalable(Imp.this.isTask.asSignalable());
                    {
                        final PbOptional<PbRuntimeInfo> newAnynodeadRuntimeInfo =
                                Imp.this.fixAnynodeadBackend.getRuntimeInfo();

                        if (!newAnynodeadRuntimeInfo.equals(Imp.this.intAnynodeadRuntimeInfo)) {
                            Imp.this.intAnynodeadRuntimeInfo = newAnynodeadRuntimeInfo;
                            updated = true;
                        }
                    }

                    // Only three fields of the system status reach the snapshot, yet any
                    // difference in the whole status sets updated.
                    Imp.this.fixAnynodemonBackend.addSystemStatusChangedSignalable(Imp.this.isTask.asSignalable());
                    {
                        final PbOptional<SystemStatus> newAnynodemonSystemStatus =
                                Imp.this.fixAnynodemonBackend.getSystemStatus();

                        if (!newAnynodemonSystemStatus.equals(Imp.this.intAnynodemonSystemStatus)) {
                            Imp.this.intAnynodemonSystemStatus = newAnynodemonSystemStatus;
                            updated = true;
                        }
                    }

                    // Rebuilding is skipped when no input changed, which also keeps the Java
                    // version and runtime info reads out of idle runs.
                    if (updated) {
                        final SystemInfo value =
                                Imp.this.buildSystemInfo();

                        // For example, when only a system status field that is not copied into the
                        // snapshot changes, updated is true but the rebuilt value equals extValue,
                        // so nothing is stored and no signal fires.
                        if (!value.equals(Imp.this.extValue)) {
                            Imp.this.extValue = value;
                            // Listeners of the current signal are woken first; the fresh signal
                            // installed next collects later registrations, so each Signal instance
                            // is asserted at most once.
                            Imp.this.extValueUpdatedSignal.setAsserted();
                            Imp.this.extValueUpdatedSignal = Signal.newInstance();
                        }
                    }
                }
            }
        }
    }
}
