/*
 * Coroutines that change the licence table held by an AnynodeConfigService: put one licence,
 * remove one by record name, remove every licence with a given identifier, or clear the table.
 * Each change has a worker coroutine that needs an ExclusiveAccessToken, and an Acquire variant
 * that only gives LicensesAcquireAndExecuteCoroutine a factory that builds that worker from the
 * token it supplies. On its first processImpl pass, each worker reads the current table, edits a
 * copy, submits it with set and asks to have its task signalled when the write ends. Later passes
 * wait, honour a halt request or report the outcome. releaseImpl detaches that signal and drops
 * the service reference taken in the constructor.
 */
package de.galberex.anfe.anynode_session;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.TaskCoroutine;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.LicConstraint;
import de.galberex.xzwo.lic.licence.LicLicence;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.util.Iterator;

/**
 * Only a holder for the nested coroutines; the private constructor at the end keeps it from being
 * instantiated.
 */
public final class AnynodeLicensesUtils {

    /**
     * Puts a licence once access has been acquired; the lambda captures the name, the options and
     * the removal flag and forwards them unchanged to PutLicenseCoroutine.
     */
    public static final class AcquireAndPutLicenseCoroutine extends AnynodeConfigServiceUtils.LicensesAcquireAndExecuteCoroutine<PbVoid> {

        public static AcquireAndPutLicenseCoroutine newInstance(
                TraceStream trs, Task task,
                AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority,
                CsObjectRecordName name, LicLicenceOptions licenseOptions,
                boolean removeLicensesWithSameIdentifier) {
            return new AcquireAndPutLicenseCoroutine(trs, task, configService,
                    enforce, priority, name, licenseOptions,
                    removeLicensesWithSameIdentifier);
        }

        private AcquireAndPutLicenseCoroutine(TraceStream trs, Task task,
                AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority,
                CsObjectRecordName name, LicLicenceOptions licenseOptions,
                boolean removeLicensesWithSameIdentifier) {
            // The base class calls this factory with its own trace stream, task, service and
            // token; everything else comes from this constructor's arguments.
            super(trs, task, configService, enforce, priority,
                    (_trs, _task, _configService, _token) -> PutLicenseCoroutine
                            .newInstance(_trs, _task, _configService, _token,
                                    name, licenseOptions,
                                    removeLicensesWithSameIdentifier));
        }

    }


    /**
     * Adds one licence under a record name. Before adding, it drops installed demo licences when
     * the new one is not a demo and, if asked, drops every licence that shares the new one's
     * identifier.
     */
    public static final class PutLicenseCoroutine extends TaskCoroutine<PbVoid> {

        /**
         * The fix fields are the fixed inputs of the operation, checked for null in the
         * constructor; the int fields track progress across processImpl passes.
         */
        private final AnynodeConfigService fixConfigService;
        private final ExclusiveAccessToken fixToken;
        private final CsObjectRecordName fixName;
        private final LicLicenceOptions fixLicenseOptions;
        private final boolean fixRemoveLicensesWithSameIdentifier;

        /**
         * Stays null until the write is submitted, and its null state is what marks the first
         * processImpl pass, so it is assigned only once.
         */
        private PbFutureResult<LicLicenceObjectTableSystemData, PbException> intSetLicenseResult;

        /**
         * Makes releaseImpl idempotent: detaching and cleanup run on the first call only, while
         * later calls still reach the superclass.
         */
        private boolean intReleased;


        public static PutLicenseCoroutine newInstance(
                TraceStream trs, Task task,
                AnynodeConfigService configService,
                ExclusiveAccessToken token,
                CsObjectRecordName name, LicLicenceOptions licenseOptions,
                boolean removeLicensesWithSameIdentifier) {
            return new PutLicenseCoroutine(trs, task, configService, token,
                    name, licenseOptions, removeLicensesWithSameIdentifier);
        }

        public PutLicenseCoroutine(TraceStream trs, Task task,
                AnynodeConfigService configService, ExclusiveAccessToken token,
                CsObjectRecordName name, LicLicenceOptions licenseOptions,
                boolean removeLicensesWithSameIdentifier) {
            super(trs, task);

            PbArguments.checkNotNull(configService, "configService");
            PbArguments.checkNotNull(token, "token");
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(licenseOptions, "licenseOptions");

            // This retain is balanced by References.cleanup in releaseImpl; the other arguments
            // are stored without being retained.
            fixConfigService = References.retain(configService);
            fixToken = token;
            fixName = name;
            fixLicenseOptions = licenseOptions;
            fixRemoveLicensesWithSameIdentifier = removeLicensesWithSameIdentifier;
        }

        @Override
        protected void processImpl() {
            String trsMethod = "processImpl";

            try {
                // First pass only: build and submit the new table. Every later pass skips straight
                // to checking whether the write has ended.
                if (intSetLicenseResult == null) {
                    fixTrs.appendFmtBuffer(this.getClass(), trsMethod,
                            "Putting license... Name: %s",
                            fixLicenseOptions.store(), false, fixName);

                    // A snapshot of the table together with its system identifier; when the
                    // service has none, the put fails with a PbException and nothing is written.
                    PbOptional<LicLicenceObjectTableSystemData> licensesSystemData = fixConfigService.licenses().get();
                    if (!licensesSystemData.isPresent())
                        throw PbException.newInstance(
                                "Licenses are currently unavailable.");

                    // Edits go to a builder copy, and the service sees none of them until the
                    // built table is passed to set.
                    LicLicenceObjectTable.Builder licenses = licensesSystemData
                            .get().getData().newBuilder();

                    // Demo licences are purged only when the new licence is not a demo. For
                    // example, putting a full licence into {A demo, B full} leaves {B} before the
                    // new entry is added, while putting a demo licence leaves both.
                    if (!fixLicenseOptions.getConstraints()
                            .contains(LicConstraint.TELRT_DEMO)) {
                        for (Iterator<LicLicence> it = licenses.values()
                                .iterator(); it.hasNext();) {
                            LicLicenceOptions alreadyInstalled = it.next()
                                    .getConfig();

                            if (alreadyInstalled.getConstraints().contains(
                                    LicConstraint.TELRT_DEMO))
                                it.remove();
                        }
                    }

                    // Runs after the demo pass and matches on identifier, not on name. With the
                    // flag set, putting identifier X into {a: X, b: Y} leaves {b} before the new
                    // licence is added.
                    if (fixRemoveLicensesWithSameIdentifier) {
                        for (Iterator<LicLicence> it = licenses.values()
                                .iterator(); it.hasNext();) {
                            LicLicenceOptions alreadyInstalled = it.next()
                                    .getConfig();

                            if (alreadyInstalled.getIdentifier()
                                    .equals(fixLicenseOptions.getIdentifier()))
                                it.remove();
                        }
                    }

                    // Added only after both removal passes, so neither loop can drop the new
                    // licence itself.
                    LicLicence license = LicLicence.newInstance(fixName,
                            fixLicenseOptions);
                    licenses.add(license);

                    // The write is sent with the system identifier that was read alongside the
                    // table, pairing it with that snapshot, and the token passed in at
                    // construction.
                    intSetLicenseResult = fixConfigService.licenses().set(
                            fixToken, licensesSystemData.get().getSystemIdentifier(),
                            licenses.build());
                    // Wakes this task when the write ends; that signal is what drives the next
                    // processImpl pass.
                    intSetLicenseResult.addEndSignalable(fixTask.asSignalable());
                }

                // While the write is pending, each pass returns with no result. Only a halt
                // request (extHalt2) ends the coroutine early, through setHaltException, and
                // nothing here cancels the write already submitted.
                if (!intSetLicenseResult.isEnd()) {
                    if (extHalt2) {
                        fixTrs.append(this.getClass(), trsMethod,
                                "Putting license halted.");

                        setHaltException();
                    }
                    return;
                }

                // Called for its effect: a failed write surfaces here as a PbException, which the
                // catch block handles instead of the success path.
                intSetLicenseResult.get();

                fixTrs.append(this.getClass(), trsMethod,
                        "Putting license successful.");

                setResult(PbVoid.getInstance());

            }
            catch (PbException e) {
                // Both an unavailable table and a failed write end up here; the error is traced
                // and becomes the coroutine's exception.
                fixTrs.appendExceptionNotable(this.getClass(), trsMethod,
                        "Putting license failed.", e);

                setException(e);
            }
        }

        @Override
        protected boolean releaseImpl() {
            if (!intReleased) {
                // The future exists only if the first pass got as far as submitting the write, so
                // an early failure leaves nothing to detach.
                if (intSetLicenseResult != null)
                    intSetLicenseResult.removeEndSignalable(
                            fixTask.asSignalable());

                // Balances the retain in the constructor; guarded by intReleased, so the reference
                // is dropped exactly once.
                References.cleanup(fixConfigService);

                intReleased = true;
            }

            return super.releaseImpl();
        }

    }

    /**
     * Removes the licence under one record name once access is acquired; the name is captured by
     * the lambda and forwarded to RemoveLicenseCoroutine.
     */
    public static final class AcquireAndRemoveLicenseCoroutine extends AnynodeConfigServiceUtils.LicensesAcquireAndExecuteCoroutine<PbOptional<String>> {

        public static AcquireAndRemoveLicenseCoroutine newInstance(
                TraceStream trs, Task task,
                AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority,
                CsObjectRecordName name) {
            return new AcquireAndRemoveLicenseCoroutine(trs, task, configService,
                    enforce, priority, name);
        }

        private AcquireAndRemoveLicenseCoroutine(TraceStream trs, Task task,
                AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority,
                CsObjectRecordName name) {
            super(trs, task, configService, enforce, priority,
                    (_trs, _task, _configService, _token) -> RemoveLicenseCoroutine
                            .newInstance(_trs, _task, _configService, _token,
                                    name));
        }

    }


    /**
     * Removes the licence stored under one record name. Its result is that licence's identifier,
     * or empty when no entry had the name.
     */
    public static final class RemoveLicenseCoroutine extends TaskCoroutine<PbOptional<String>> {

        private final AnynodeConfigService fixConfigService;
        private final ExclusiveAccessToken fixToken;
        private final CsObjectRecordName fixName;

        /**
         * The builder's answer to the removal, kept for the result; it is assigned in the same
         * pass that creates intSetLicenseResult.
         */
        private PbOptional<LicLicence> intLicenseRemoved;
        private PbFutureResult<LicLicenceObjectTableSystemData, PbException> intSetLicenseResult;

        private boolean intReleased;


        public static RemoveLicenseCoroutine newInstance(
                TraceStream trs, Task task,
                AnynodeConfigService configService,
                ExclusiveAccessToken token,
                CsObjectRecordName name) {
            return new RemoveLicenseCoroutine(trs, task, configService, token, name);
        }

        private RemoveLicenseCoroutine(TraceStream trs, Task task,
                AnynodeConfigService configService,
                ExclusiveAccessToken token,
                CsObjectRecordName name) {
            super(trs, task);

            PbArguments.checkNotNull(configService, "configService");
            PbArguments.checkNotNull(token, "token");
            PbArguments.checkNotNull(name, "name");

            fixConfigService = References.retain(configService);
            fixToken = token;
            fixName = name;
        }

        @Override
        protected void processImpl() {
            String trsMethod = "processImpl";

            try {
                if (intSetLicenseResult == null) {
                    fixTrs.appendFmt(this.getClass(), trsMethod,
                            "Removing license... Name: %s", fixName);

                    PbOptional<LicLicenceObjectTableSystemData> licensesSystemData = fixConfigService.licenses().get();
                    if (!licensesSystemData.isPresent())
                        throw PbException.newInstance(
                                "Licenses are currently unavailable.");

                    LicLicenceObjectTable.Builder licenses = licensesSystemData
                            .get().getData().newBuilder();

                    // A missing name still leads to a write of the unchanged table; the absence
                    // shows only in the result.
                    intLicenseRemoved = licenses.remove(fixName);

                    intSetLicenseResult = fixConfigService.licenses().set(
                            fixToken, licensesSystemData.get().getSystemIdentifier(),
                            licenses.build());
                    intSetLicenseResult.addEndSignalable(fixTask.asSignalable());
                }

                if (!intSetLicenseResult.isEnd()) {
                    if (extHalt2) {
                        fixTrs.append(this.getClass(), trsMethod,
                                "Removing license halted.");

                        setHaltException();
                    }
                    return;
                }

                intSetLicenseResult.get();

                fixTrs.append(this.getClass(), trsMethod,
                        "Removing license successful.");

                // Holds because the field is set just before the write is submitted, so reaching
                // this point means that pass ran.
                PbAsserts.assertNotNull(intLicenseRemoved, "intLicenseRemoved");

                // Maps the removed entry to its identifier: removing a licence with identifier X
                // yields X, and a name with no entry yields empty.
                setResult(intLicenseRemoved.isPresent()
                    ? PbOptional.of(intLicenseRemoved.get().getConfig().getIdentifier())
                    : PbOptional.empty());

            }
            catch (PbException e) {
                fixTrs.appendExceptionNotable(this.getClass(), trsMethod,
                        "Removing license failed.", e);

                setException(e);
            }
        }

        @Override
        protected boolean releaseImpl() {
            if (!intReleased) {
                if (intSetLicenseResult != null)
                    intSetLicenseResult.removeEndSignalable(
                            fixTask.asSignalable());

                References.cleanup(fixConfigService);

                intReleased = true;
            }

            return super.releaseImpl();
        }

    }


    /**
     * Removes every licence with a given identifier once access is acquired, by forwarding the
     * captured identifier to RemoveLicenseByIdentifierCoroutine.
     */
    public static final class AcquireAndRemoveLicenseByIdentifierCoroutine extends AnynodeConfigServiceUtils.LicensesAcquireAndExecuteCoroutine<PbVoid> {

        public static AcquireAndRemoveLicenseByIdentifierCoroutine newInstance(
                TraceStream trs, Task task,
                AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority,
                String identifier) {
            return new AcquireAndRemoveLicenseByIdentifierCoroutine(trs, task,
                    configService, enforce, priority, identifier);
        }

        private AcquireAndRemoveLicenseByIdentifierCoroutine(TraceStream trs,
                Task task, AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority,
                String identifier) {
            super(trs, task, configService, enforce, priority,
                    (_trs, _task, _configService, _token) -> RemoveLicenseByIdentifierCoroutine
                            .newInstance(_trs, _task, _configService, _token,
                                    identifier));
        }

    }


    /**
     * Removes every installed licence whose identifier equals the given one, whatever its record
     * name, and succeeds with no value.
     */
    public static final class RemoveLicenseByIdentifierCoroutine extends TaskCoroutine<PbVoid> {

        private final AnynodeConfigService fixConfigService;
        private final ExclusiveAccessToken fixToken;
        private final String fixIdentifier;

        private PbFutureResult<LicLicenceObjectTableSystemData, PbException> intSetLicenseResult;

        private boolean intReleased;


        public static RemoveLicenseByIdentifierCoroutine newInstance(
                TraceStream trs, Task task,
                AnynodeConfigService configService,
                ExclusiveAccessToken token, String identifier) {
            return new RemoveLicenseByIdentifierCoroutine(trs, task,
                    configService, token, identifier);
        }

        private RemoveLicenseByIdentifierCoroutine(TraceStream trs, Task task,
                AnynodeConfigService configService,
                ExclusiveAccessToken token, String identifier) {
            super(trs, task);

            PbArguments.checkNotNull(configService, "configService");
            PbArguments.checkNotNull(token, "token");
            PbArguments.checkNotNull(identifier, "identifier");

            fixConfigService = References.retain(configService);
            fixToken = token;
            fixIdentifier = identifier;
        }

        @Override
        protected void processImpl() {
            String trsMethod = "processImpl";

            try {
                if (intSetLicenseResult == null) {
                    fixTrs.appendFmt(this.getClass(), trsMethod,
                            "Removing license(s) by identifier... Identifier: %s",
                            fixIdentifier);

                    PbOptional<LicLicenceObjectTableSystemData> licensesSystemData = fixConfigService.licenses().get();
                    if (!licensesSystemData.isPresent())
                        throw PbException.newInstance(
                                "Licenses are currently unavailable.");


                    LicLicenceObjectTable.Builder licenses = licensesSystemData
                            .get().getData().newBuilder();

                    // Compares each entry's identifier with equals, so the match is exact and
                    // case-sensitive. With no match, the unchanged table is still written and the
                    // coroutine still succeeds.
                    for (Iterator<LicLicence> it = licenses.values()
                            .iterator(); it.hasNext();) {
                        LicLicenceOptions alreadyInstalled = it.next()
                                .getConfig();

                        if (alreadyInstalled.getIdentifier().equals(fixIdentifier))
                            it.remove();
                    }

                    intSetLicenseResult = fixConfigService.licenses().set(
                            fixToken, licensesSystemData.get().getSystemIdentifier(),
                            licenses.build());
                    intSetLicenseResult.addEndSignalable(fixTask.asSignalable());
                }

                if (!intSetLicenseResult.isEnd()) {
                    if (extHalt2) {
                        fixTrs.append(this.getClass(), trsMethod,
                                "Removing license(s) by identifier halted.");

                        setHaltException();
                    }
                    return;
                }

                intSetLicenseResult.get();

                fixTrs.append(this.getClass(), trsMethod,
                        "Removing license(s) by identifier successful.");

                setResult(PbVoid.getInstance());

            }
            catch (PbException e) {
                fixTrs.appendExceptionNotable(this.getClass(), trsMethod,
                        "Removing license(s) by identifier failed.", e);

                setException(e);
            }
        }

        @Override
        protected boolean releaseImpl() {
            // Same single-run release as in the other workers: detach from the pending write if
            // one was submitted, then drop the retained service.
            if (!intReleased) {
                if (intSetLicenseResult != null)
                    intSetLicenseResult.removeEndSignalable(
                            fixTask.asSignalable());

                References.cleanup(fixConfigService);

                intReleased = true;
            }

            return super.releaseImpl();
        }

    }


    /**
     * Clears the whole licence table once access is acquired; no arguments beyond the base ones
     * are needed.
     */
    public static final class AcquireAndRemoveAllLicensesCoroutine extends AnynodeConfigServiceUtils.LicensesAcquireAndExecuteCoroutine<PbVoid> {

        public static AcquireAndRemoveAllLicensesCoroutine newInstance(
                TraceStream trs, Task task,
                AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority) {
            return new AcquireAndRemoveAllLicensesCoroutine(trs, task,
                    configService, enforce, priority);
        }

        private AcquireAndRemoveAllLicensesCoroutine(TraceStream trs, Task task,
                AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority) {
            super(trs, task, configService, enforce, priority,
                    (_trs, _task, _configService, _token) -> RemoveAllLicensesCoroutine
                            .newInstance(_trs, _task, _configService, _token));
        }

    }

    /**
     * Replaces the licence table with an empty one.
     */
    public static final class RemoveAllLicensesCoroutine extends TaskCoroutine<PbVoid> {

        private final AnynodeConfigService fixConfigService;
        private final ExclusiveAccessToken fixToken;

        private PbFutureResult<LicLicenceObjectTableSystemData, PbException> intSetLicenseResult;

        private boolean intReleased;


        public static RemoveAllLicensesCoroutine newInstance(
                TraceStream trs, Task task,
                AnynodeConfigService configService,
                ExclusiveAccessToken token) {
            return new RemoveAllLicensesCoroutine(trs, task, configService,
                    token);
        }

        private RemoveAllLicensesCoroutine(TraceStream trs, Task task,
                AnynodeConfigService configService,
                ExclusiveAccessToken token) {
            super(trs, task);

            PbArguments.checkNotNull(configService, "configService");
            PbArguments.checkNotNull(token, "token");

            fixConfigService = References.retain(configService);
            fixToken = token;
        }

        @Override
        protected void processImpl() {
            String trsMethod = "processImpl";

            try {
                if (intSetLicenseResult == null) {
                    fixTrs.append(this.getClass(), trsMethod,
                            "Removing all licenses...");

                    // The contents of the table are never used, but reading it is still required:
                    // set needs its system identifier, and an unavailable table fails the
                    // operation.
                    PbOptional<LicLicenceObjectTableSystemData> licensesSystemData = fixConfigService.licenses().get();
                    if (!licensesSystemData.isPresent())
                        throw PbException.newInstance(
                                "Licenses are currently unavailable.");

                    // Writes the shared empty table rather than editing a builder, so any
                    // installed licence, demo or not, is removed.
                    intSetLicenseResult = fixConfigService.licenses().set(
                            fixToken, licensesSystemData.get().getSystemIdentifier(),
                            LicLicenceObjectTable.getEmptyInstance());
                    intSetLicenseResult.addEndSignalable(fixTask.asSignalable());
                }

                if (!intSetLicenseResult.isEnd()) {
                    if (extHalt2) {
                        fixTrs.append(this.getClass(), trsMethod,
                                "Removing all licenses halted.");

                        setHaltException();
                    }
                    return;
                }

                intSetLicenseResult.get();

                fixTrs.append(this.getClass(), trsMethod,
                        "Removing all licenses successful.");

                setResult(PbVoid.getInstance());

            }
            catch (PbException e) {
                fixTrs.appendExceptionNotable(this.getClass(), trsMethod,
                        "Removing all licenses failed.", e);

                setException(e);
            }
        }

        @Override
        protected boolean releaseImpl() {
            if (!intReleased) {
                if (intSetLicenseResult != null)
                    intSetLicenseResult.removeEndSignalable(
                            fixTask.asSignalable());

                References.cleanup(fixConfigService);

                intReleased = true;
            }

            return super.releaseImpl();
        }

    }


    private AnynodeLicensesUtils() {
    }

}
