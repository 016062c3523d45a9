/*
 * Runs the main task that keeps one process-wide web backend in step with the options from an
 * AnfeMainOptionsProvider. newInstance builds the private Imp, which holds all state and logic,
 * and wraps it in the outer task object. On each pass Imp re-subscribes to provider updates once
 * its update signal has fired, re-reads the options, and then creates or drops the WebBackend. It
 * publishes the backend with WebBackend._setInstance or clears it with _unsetInstance. The update
 * signal also wakes the task, so a provider change leads to another runImpl pass, and releasing
 * Imp undoes the subscriptions and clears the global instance.
 */
package de.galberex.anfe_main;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.anfe.web_backend.WebBackendOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.NoOpTraceAnchorFactory;

public final class Application extends AsyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT;

    /**
     * The finally block releases this method's own reference to imp whether construction succeeds
     * or throws.
     */
    public static Application newInstance(AnfeMainOptionsProvider optionsProvider) {
        Application.Imp imp = new Application.Imp(optionsProvider);
        try {
            Application obj = new Application(imp);
            return obj;
        } finally {
            References.cleanup(imp);
        }
    }

    private Application(Application.Imp imp) {
        super(SORT, imp);
    }

    private Application.Imp imp() {
        return (Application.Imp)this.imp;
    }

    static {
        SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Application.class);
    }

    /**
     * Holds the task state; the start, run and release hooks below all work on these fields.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT;
        /**
         * Retained in the constructor and released in onReleaseImpl; it supplies both the option
         * values and the present-options provider used to build the backend.
         */
        private AnfeMainOptionsProvider fixOptionsProvider;
        private PbFieldVar<PbOptional<WebBackendOptions>> intOptions = new PbFieldVar();
        /**
         * Null until the first pass; it is replaced by a fresh signal whenever it is found
         * asserted, so each provider update is acted on once.
         */
        private Signal intOptionsUpdatedSignal;
        /**
         * Set when the stored options change and cleared once the backend has been reconsidered.
         */
        private boolean intWebBackendObs;
        /**
         * Null means no decision has been made yet, an empty optional means decided with no
         * backend, and a present value is the backend also published through
         * WebBackend._setInstance.
         */
        private PbOptional<WebBackend> intWebBackend;

        private Imp(AnfeMainOptionsProvider optionsProvider) {
            super(SORT, Application.class, NoOpTraceAnchorFactory.instance());
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            // Retained so the provider stays alive as long as Imp does; the matching release is in
            // onReleaseImpl.
            this.fixOptionsProvider = (AnfeMainOptionsProvider)References.retain(optionsProvider);
            this.fixOptionsProvider.completeAnchor(this.isTrs.parentAnchorFactory());
        }

        /**
         * Starting does the same work as a regular run, so the first subscription and backend
         * decision happen at once.
         */
        protected void startImpl() {
            this.runImpl();
        }

        protected void runImpl() {
            PbOptional newOptions;
            if (this.extHalt) {
                this.haltTask();
            } else {
                // On the first pass, or after an update fired, a new signal is wired both to wake
                // this task and to be asserted by the provider, and the cached options are marked
                // obsolete so they are read again below.
                if (this.intOptionsUpdatedSignal == null || this.intOptionsUpdatedSignal.isAsserted()) {
                    this.intOptionsUpdatedSignal = Signal.newInstance();
                    this.intOptionsUpdatedSignal.addSignalable(this.isTask.asSignalable());
                    this.fixOptionsProvider.addValueUpdatedSignalable(this.intOptionsUpdatedSignal.asSignalable());
                    this.intOptions.obsolete();
                }

                if (this.intOptions.updateNeeded()) {
                    newOptions = (PbOptional)this.fixOptionsProvider.getValue();
                    // update returns true only when the value changed, and that is the only case
                    // that forces the backend to be reconsidered.
                    if (this.intOptions.update(newOptions)) {
                        this.intWebBackendObs = true;
                    }
                }

                // Example: a first pass with no options leaves intWebBackend null, the else branch
                // finds no present provider and stores an empty optional; once options arrive,
                // update sets the obsolete flag, the backend is empty, and the else branch builds
                // one.
                if (this.intWebBackend == null || this.intWebBackendObs) {
                    // A present backend is dropped only when the options have become absent; if
                    // the options change but stay present, this branch keeps the existing backend.
                    if (this.intWebBackend != null && this.intWebBackend.isPresent()) {
                        if (!((PbOptional)this.intOptions.getValue()).isPresent()) {
                            this.intWebBackend = (PbOptional)References.unset(this.intWebBackend);
                            WebBackend._unsetInstance();
                        }
                    } else {
                        // The present-options provider is a new reference, released in the finally
                        // block whatever happens while the backend is built.
                        PbOptional<WebBackendOptionsProvider> optionsProvider = this.fixOptionsProvider.newPresentOptionsProvider();

                        try {
                            if (optionsProvider.isPresent()) {
                                this.intWebBackend = (PbOptional)References.initOrSet(this.intWebBackend, WebBackend._newInstance((WebBackendOptionsProvider)optionsProvider.get(), this.isTrs.parentAnchorFactory()));
                                WebBackend._setInstance((WebBackend)this.intWebBackend.get());
                            } else if (this.intWebBackend == null) {
                                this.intWebBackend = PbOptional.empty();
                                WebBackend._unsetInstance();
                            }
                        } finally {
                            References.cleanup(optionsProvider);
                        }
                    }

                    // Cleared on every branch so the backend is not reconsidered until the options
                    // change again.
                    this.intWebBackendObs = false;
                }

            }
        }

        /**
         * Removes the two signal links made in runImpl, then releases the provider and backend and
         * clears the global instance; it dereferences intOptionsUpdatedSignal, so it relies on
         * runImpl having run at least once.
         */
        protected void onReleaseImpl() {
            this.fixOptionsProvider.removeValueUpdatedSignalable(this.intOptionsUpdatedSignal.asSignalable());
            this.intOptionsUpdatedSignal.removeSignalable(this.isTask.asSignalable());
            References.cleanup(this.fixOptionsProvider);
            References.cleanup(this.intWebBackend);
            WebBackend._unsetInstance();
        }

        static {
            SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Application.Imp.class);
        }
    }
}
