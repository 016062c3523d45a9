/*
 * Adds NEW_CERTIFICATE to the trusted-certificate lists in the configuration working copy that
 * contain OLD_CERTIFICATE, or, on request, only flags those objects as ignored. Both network
 * security profiles with privately set-up options and digital identity and trust objects are
 * covered. The public wrapper forwards each call under isMonitor to Imp. Imp queues one Migration
 * coroutine per startMigration call and schedules its task, and runImpl drives the queued
 * coroutines. Each Migration acquires exclusive access with its token, reads the configuration
 * together with its revision, builds a changed object table and writes it back. When access is
 * lost during the write, it starts over from acquiring access.
 */
package de.galberex.anfe.planned_migrations.migration20220419;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustAnynodefeMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.pb.PbParsingException;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

/**
 * Service migrates security profiles and private set-ups with the old trusted system certificate
 * of the Baltimore Cyber Trust Root to the new one of the Global Root G2 root authority.
 * <p>
 * As starting or checking the services completes at a later moment a future is returned. At
 * completion the result is notified.
 * <p>
 * An objects configuration is ignored if IgnoreMigration20220419 is set within its AnyNodeFE
 * metadata.
 */
public final class Migration20220419Service extends AsyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            Migration20220419Service.class);

    /**
     * Parsed once during class initialisation; trusted-list entries are matched against it with
     * equals, so an object counts as affected only if one of its entries equals this certificate.
     */
    static final CryX509Certificate OLD_CERTIFICATE;

    static {
        try {
            OLD_CERTIFICATE = CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\n" +
                    "MIIDdzCCAl+gAwIBAgIEAgAAuTANBgkqhkiG9w0BAQUFADBaMQswCQYDVQQGEwJJ\n" +
                    "RTESMBAGA1UEChMJQmFsdGltb3JlMRMwEQYDVQQLEwpDeWJlclRydXN0MSIwIAYD\n" +
                    "VQQDExlCYWx0aW1vcmUgQ3liZXJUcnVzdCBSb290MB4XDTAwMDUxMjE4NDYwMFoX\n" +
                    "DTI1MDUxMjIzNTkwMFowWjELMAkGA1UEBhMCSUUxEjAQBgNVBAoTCUJhbHRpbW9y\n" +
                    "ZTETMBEGA1UECxMKQ3liZXJUcnVzdDEiMCAGA1UEAxMZQmFsdGltb3JlIEN5YmVy\n" +
                    "VHJ1c3QgUm9vdDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKMEuyKr\n" +
                    "mD1X6CZymrV51Cni4eiVgLGw41uOKymaZN+hXe2wCQVt2yguzmKiYv60iNoS6zjr\n" +
                    "IZ3AQSsBUnuId9Mcj8e6uYi1agnnc+gRQKfRzMpijS3ljwumUNKoUMMo6vWrJYeK\n" +
                    "mpYcqWe4PwzV9/lSEy/CG9VwcPCPwBLKBsua4dnKM3p31vjsufFoREJIE9LAwqSu\n" +
                    "XmD+tqYF/LTdB1kC1FkYmGP1pWPgkAx9XbIGevOF6uvUA65ehD5f/xXtabz5OTZy\n" +
                    "dc93Uk3zyZAsuT3lySNTPx8kmCFcB5kpvcY67Oduhjprl3RjM71oGDHweI12v/ye\n" +
                    "jl0qhqdNkNwnGjkCAwEAAaNFMEMwHQYDVR0OBBYEFOWdWTCCR1jMrPoIVDaGezq1\n" +
                    "BE3wMBIGA1UdEwEB/wQIMAYBAf8CAQMwDgYDVR0PAQH/BAQDAgEGMA0GCSqGSIb3\n" +
                    "DQEBBQUAA4IBAQCFDF2O5G9RaEIFoN27TyclhAO992T9Ldcw46QQF+vaKSm2eT92\n" +
                    "9hkTI7gQCvlYpNRhcL0EYWoSihfVCr3FvDB81ukMJY2GQE/szKN+OMY3EU/t3Wgx\n" +
                    "jkzSswF07r51XgdIGn9w/xZchMB5hbgF/X++ZRGjD8ACtPhSNzkE1akxehi/oCr0\n" +
                    "Epn3o0WC4zxe9Z2etciefC7IpJ5OCBRLbf1wbWsaY71k5h+3zvDyny67G7fyUIhz\n" +
                    "ksLi4xaNmjICq44Y3ekQEe5+NauQrz4wlHrQMz2nZQ/1/I6eYs9HRCwBXbsdtTLS\n" +
                    "R9I4LtD+gdwyah617jzV/OeBHRnDJELqYzmp\n" +
                    "-----END CERTIFICATE-----"));
        } catch (PbParsingException e) {
            // A parse failure of the embedded constant aborts class initialisation, so the service
            // can never run with a missing certificate.
            throw new AssertionError(e);
        }
    }

    /**
     * If any entry of a trusted list equals this certificate, the object is treated as already
     * migrated and is left untouched, even if OLD_CERTIFICATE is also present.
     */
    static final CryX509Certificate NEW_CERTIFICATE;

    static {
        try {
            NEW_CERTIFICATE = CryX509Certificate.newInstance(CryPem.newInstanceFromString("-----BEGIN CERTIFICATE-----\r\n" +
                    "MIIDjjCCAnagAwIBAgIQAzrx5qcRqaC7KGSxHQn65TANBgkqhkiG9w0BAQsFADBh\r\n" +
                    "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\r\n" +
                    "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBH\r\n" +
                    "MjAeFw0xMzA4MDExMjAwMDBaFw0zODAxMTUxMjAwMDBaMGExCzAJBgNVBAYTAlVT\r\n" +
                    "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxGTAXBgNVBAsTEHd3dy5kaWdpY2VydC5j\r\n" +
                    "b20xIDAeBgNVBAMTF0RpZ2lDZXJ0IEdsb2JhbCBSb290IEcyMIIBIjANBgkqhkiG\r\n" +
                    "9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuzfNNNx7a8myaJCtSnX/RrohCgiN9RlUyfuI\r\n" +
                    "2/Ou8jqJkTx65qsGGmvPrC3oXgkkRLpimn7Wo6h+4FR1IAWsULecYxpsMNzaHxmx\r\n" +
                    "1x7e/dfgy5SDN67sH0NO3Xss0r0upS/kqbitOtSZpLYl6ZtrAGCSYP9PIUkY92eQ\r\n" +
                    "q2EGnI/yuum06ZIya7XzV+hdG82MHauVBJVJ8zUtluNJbd134/tJS7SsVQepj5Wz\r\n" +
                    "tCO7TG1F8PapspUwtP1MVYwnSlcUfIKdzXOS0xZKBgyMUNGPHgm+F6HmIcr9g+UQ\r\n" +
                    "vIOlCsRnKPZzFBQ9RnbDhxSJITRNrw9FDKZJobq7nMWxM4MphQIDAQABo0IwQDAP\r\n" +
                    "BgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBhjAdBgNVHQ4EFgQUTiJUIBiV\r\n" +
                    "5uNu5g/6+rkS7QYXjzkwDQYJKoZIhvcNAQELBQADggEBAGBnKJRvDkhj6zHd6mcY\r\n" +
                    "1Yl9PMWLSn/pvtsrF9+wX3N3KjITOYFnQoQj8kVnNeyIv/iPsGEMNKSuIEyExtv4\r\n" +
                    "NeF22d+mQrvHRAiGfzZ0JFrabA0UWTW98kndth/Jsw1HKj2ZL7tcu7XUIOGZX1NG\r\n" +
                    "Fdtom/DzMNU+MeKNhJ7jitralj41E6Vf8PlwUHBHQRFXGU7Aj64GxJUTFy8bJZ91\r\n" +
                    "8rGOmaFvE7FBcf6IKshPECBV1/MUReXgRPTqh5Uykw7+U0b6LJ3/iyK5S9kJRaTe\r\n" +
                    "pLiaWN0bfVKfjllDiIGknibVb63dDcY3fe0Dkhvld1927jyNxF1WW6LZZm6zNTfl\r\n" +
                    "MrY=\r\n" +
                    "-----END CERTIFICATE-----"));
        } catch (PbParsingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds Imp first and hands it to the wrapper. The finally block releases the reference this
     * method took by creating imp, on the success path and when the constructor throws.
     */
    public static Migration20220419Service newInstance(AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
                                                       TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(anynodeConfigWorkingCopyService,
                anchorFactory);
        try {
            return new Migration20220419Service(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private Migration20220419Service(Imp imp) {
        super(SORT, imp);
    }

    /**
     * An empty token makes the Migration use a freshly generated random token. With ignore set to
     * true, affected objects are flagged with IgnoreMigration20220419 instead of receiving
     * NEW_CERTIFICATE. The returned future completes when the queued Migration finishes, with an
     * exception when it is aborted or fails.
     */
    public PbFutureResult<PbVoid, PbException> startMigration(PbOptional<ExclusiveAccessToken> token, boolean ignore) {
        synchronized (isMonitor) {
            checkReleased();

            return imp().startMigration(token, ignore);
        }
    }

    /**
     * Becomes true only after runImpl has handled a halt and asserted the end signal.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isEnd();
        }
    }

    /**
     * The signalable is attached to the end signal, which runImpl asserts once the halt has been
     * processed.
     */
    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * Narrows the inherited imp field to this service's Imp so that the forwarding methods can
     * reach the migration API.
     */
    @SuppressWarnings("unchecked")
    private Imp imp() {
        return (Imp) (Object) imp;
    }

    /**
     * Holds the queue of pending migrations and the end signal; every public method takes
     * isMonitor and rejects calls after release.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * Retained in the constructor and released in onReleaseImpl; every Migration uses it for
         * acquiring access, reading the config and writing it back.
         */
        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
        /**
         * Filled by startMigration and drained by runImpl; a Migration stays here while it waits
         * for exclusive access.
         */
        private final PendingNoExceptCoroutineList intMigrationList = PendingNoExceptCoroutineList.newInstance();

        /**
         * Asserted only in the halt branch of runImpl, after all pending migrations have finished.
         */
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService, TraceAnchorFactory anchorFactory) {
            super(SORT,
                    Migration20220419Service.class,
                    anchorFactory);

            // The null check comes before retain, so a null service fails here and nothing is
            // retained.
            PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
            fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
        }

        public PbFutureResult<PbVoid, PbException> startMigration(PbOptional<ExclusiveAccessToken> token, boolean ignore) {
            synchronized (isMonitor) {
                checkReleased();

                Migration migration = new Migration(token, ignore);
                intMigrationList.add(migration);
                // Without this schedule the new Migration would sit in the list until something
                // else woke the task.
                isTask.schedule();

                // Hands out the Migration's own future; the coroutine completes it on every path
                // that ends it.
                return migration.getMigrationResult();
            }
        }

        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();

                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Runs the task once at start, so migrations queued before start are processed.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // On halt, each pending Migration is run once more. It sees extHalt and completes its
            // future with "Aborted." unless its acquire has already ended, in which case it runs
            // to completion. Each path ends with setResult, so the list is empty afterwards. The
            // end signal is asserted only after that, so listeners see the end only once every
            // future has completed.
            if (extHalt) {
                intMigrationList.processAllAndAssertEmpty();

                extEndSignal.setAsserted();
                haltTask();

                return;
            }

            // Nothing is queued, so this wake-up has no work to do.
            if (intMigrationList.isEmpty()) {
                return;
            }

            // A Migration that returns without a result is still waiting for its acquire future,
            // which wakes the task again through the signalable it registered.
            intMigrationList.processAll();
        }

        @Override
        protected void onReleaseImpl() {
            // Releases the reference retained in the constructor before the base class does its
            // own release.
            References.cleanup(fixAnynodeConfigWorkingCopyService);
            super.onReleaseImpl();
        }

        /**
         * Its state lives in two fields across task runs. A non-null intAcquireAccessResult means
         * access has been requested and not yet taken. A non-null intConfigPair means access is
         * held and the config has been read. processImpl resumes from whichever state it finds.
         */
        private final class Migration extends PbNoExceptCoroutine<PbVoid> {

            /**
             * The same token is used to acquire exclusive access and to write the config, so the
             * write is made under the access this coroutine obtained.
             */
            private final ExclusiveAccessToken fixToken;
            private final boolean fixIgnore;

            /**
             * The revision read together with the data is passed back to setConfig along with the
             * system identifier of that data.
             */
            private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfigPair;
            private PbFutureResult<PbOptional<Void>, PbException> intAcquireAccessResult;

            /**
             * Completed on every path that ends the coroutine: with "Aborted.", with the failure,
             * or with PbVoid on success.
             */
            private SimpleFutureResult<PbVoid, PbException> extMigrationResult = SimpleFutureResult.newInstance();

            public Migration(PbOptional<ExclusiveAccessToken> token, boolean ignore) {
                PbArguments.checkNotNull(token, "token");

                // An empty optional is replaced by a new random token here, so fixToken is never
                // empty.
                fixToken = token.orElse(ExclusiveAccessToken.newRandomInstance());
                fixIgnore = ignore;
            }

            public SimpleFutureResult<PbVoid, PbException> getMigrationResult() {
                return extMigrationResult;
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void processImpl() {
                // The loop repeats only when setConfig throws NoExclusiveAccessException; every
                // other path returns.
                while (true) {
                    if (intConfigPair == null) {
                        if (intAcquireAccessResult == null) {
                            // A halt is checked before any access is requested, so a halted
                            // service never starts a new acquisition.
                            if (extHalt) {
                                extMigrationResult.setException(PbException.newInstance("Aborted."));
                                setResult(PbVoid.getInstance());
                                return;
                            }

                            // Stored in the field so that the next processImpl call picks up the
                            // same pending request instead of issuing another.
                            intAcquireAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(fixToken, true, ExclusiveAccessPriority.STANDARD);
                        }
                        // While the acquire is pending, a halt aborts the Migration. Otherwise the
                        // task's signalable is registered on the future and the method returns
                        // without a result, so the coroutine stays queued until the acquire ends.
                        if (!intAcquireAccessResult.isEnd()) {
                            if (extHalt) {
                                extMigrationResult.setException(PbException.newInstance("Aborted."));
                                setResult(PbVoid.getInstance());
                                return;
                            }

                            intAcquireAccessResult.addEndSignalable(isTask.asSignalable());

                            return;
                        }
                        try {
                            // get rethrows the acquire failure as PbException; the finally block
                            // clears the field on both paths, so a later retry after lost access
                            // issues a fresh request.
                            intAcquireAccessResult.get();
                        } catch (PbException e) {
                            isTrs.appendExceptionNotable(
                                    getClass(),
                                    "processImpl",
                                    "Could not migrate objects. Exclusive access could not be acquired.",
                                    e);
                            extMigrationResult.setException(e);
                            setResult(PbVoid.getInstance());
                            return;
                        } finally {
                            intAcquireAccessResult = null;
                        }

                        // The config is read only after access is held, so the data and revision
                        // belong to the state under this token's access.
                        intConfigPair = fixAnynodeConfigWorkingCopyService.getConfig();
                    }
                    // With no configuration present, the migration ends with an exception and
                    // nothing is written.
                    if (!intConfigPair.getValue0().isPresent()) {
                        isTrs.appendNotable(
                                getClass(),
                                "processImpl",
                                "Could not migrate objects. No configuration available.");
                        extMigrationResult.setException(PbException.newInstance("No configuration available."));
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    ConfigStatusConfiguration config = intConfigPair.getValue0().get().getData();
                    // The builder starts as a copy of the current table, so only the objects
                    // passed to replace below are changed; all others are written back as read.
                    ConfigStatusObjectTable.Builder newObjectTableBuilder = config.getObjects().newBuilder();

                    networkSecurityProfileLoop:
                    for (NetworkSecurityProfile networkSecurityProfile : config.getObjects().networkSecurityProfiles()) {
                        NetworkSecurityProfileAnynodefeMetaData metaData = networkSecurityProfile.getAnynodefeMetaData();
                        // Objects flagged by an earlier ignore run are skipped, so they are
                        // neither changed nor flagged again.
                        if (metaData.isIgnoreMigration20220419()) {
                            continue;
                        }

                        NetworkSecurityProfileOptions networkSecurityProfileConfig = networkSecurityProfile.getConfig();

                        OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName = networkSecurityProfileConfig.getDigitalIdentityAndTrustSetUpOrName();
                        // Only profiles whose digital identity and trust is SET_UP_BELOW have
                        // private options to migrate. A profile that names a shared object is
                        // skipped here; that object is handled by the second loop.
                        if (!setUpOrName.isValueV0() || !setUpOrName.getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) {
                            continue;
                        }

                        DigitalIdentityAndTrustOptions digitalIdentityAndTrustConfig = networkSecurityProfileConfig.getPrivateDigitalIdentityAndTrustOptions();
                        CryX509CertificateList trustedCertificates = digitalIdentityAndTrustConfig.getTrustedCertificates();
                        // Example: trusted [OLD, X] gives containsOldCertificate true and the
                        // profile is changed. Trusted [OLD, NEW] jumps to the next profile at NEW.
                        // Trusted [X] leaves the flag false and the profile is not replaced.
                        boolean containsOldCertificate = false;
                        for (CryX509Certificate cryCertificate : trustedCertificates) {
                            if (cryCertificate.equals(NEW_CERTIFICATE)) {
                                continue networkSecurityProfileLoop;
                            }
                            if (cryCertificate.equals(OLD_CERTIFICATE)) {
                                containsOldCertificate = true;
                            }
                        }

                        if (containsOldCertificate) {
                            // Ignore mode changes only the metadata flag; the trusted list stays
                            // as it was, and later runs skip the profile.
                            if (fixIgnore) {
                                metaData = metaData.newBuilder().setIgnoreMigration20220419(true).build();
                                networkSecurityProfile = networkSecurityProfile.newBuilder().setAnynodefeMetaData(metaData).build();
                            } else {
                                // Each nested level is rebuilt through its builder and set into
                                // its parent, from certificate list up to profile, because the
                                // change sits four levels deep. OLD_CERTIFICATE stays in the list.
                                CryX509CertificateList.Builder trustedCertificatesBuilder = trustedCertificates.newBuilder();
                                trustedCertificatesBuilder.add(NEW_CERTIFICATE);
                                trustedCertificates = trustedCertificatesBuilder.build();
                                digitalIdentityAndTrustConfig = digitalIdentityAndTrustConfig.newBuilder().setTrustedCertificates(trustedCertificates).build();
                                networkSecurityProfileConfig = networkSecurityProfileConfig.newBuilder().setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustConfig).build();
                                networkSecurityProfile = networkSecurityProfile.newBuilder().setConfig(networkSecurityProfileConfig).build();
                            }
                            // The rebuilt profile takes the place of the one read from config in
                            // the new table.
                            newObjectTableBuilder.networkSecurityProfiles().replace(networkSecurityProfile, false);
                        }
                    }

                    // Same rules as the profile loop, applied to the stand-alone digital identity
                    // and trust objects, which have no set-up choice to check.
                    digitalIdentityAndTrustLoop:
                    for (DigitalIdentityAndTrust digitalIdentityAndTrust : config.getObjects().digitalIdentityAndTrusts()) {
                        DigitalIdentityAndTrustOptions digitalIdentityAndTrustConfig = digitalIdentityAndTrust.getConfig();
                        CryX509CertificateList trustedCertificates = digitalIdentityAndTrustConfig.getTrustedCertificates();

                        // The flag is checked after the config and list are read; a flagged object
                        // is skipped just as in the profile loop.
                        if (digitalIdentityAndTrust.getAnynodefeMetaData().isIgnoreMigration20220419()) {
                            continue;
                        }

                        boolean containsOldCertificate = false;
                        // Example: [X, OLD] changes the object, [NEW, OLD] skips it at the first
                        // entry, and an empty list leaves it unchanged.
                        for (CryX509Certificate cryCertificate : trustedCertificates) {
                            if (cryCertificate.equals(NEW_CERTIFICATE)) {
                                continue digitalIdentityAndTrustLoop;
                            }
                            if (cryCertificate.equals(OLD_CERTIFICATE)) {
                                containsOldCertificate = true;
                            }
                        }

                        if (containsOldCertificate) {
                            if (fixIgnore) {
                                // Ignore mode changes only the metadata, so the trusted
                                // certificates are not touched.
                                DigitalIdentityAndTrustAnynodefeMetaData metaData = digitalIdentityAndTrust.getAnynodefeMetaData().newBuilder().setIgnoreMigration20220419(true).build();
                                digitalIdentityAndTrust = digitalIdentityAndTrust.newBuilder().setAnynodefeMetaData(metaData).build();
                            } else {
                                // The rebuild goes up from the list through the options to the
                                // object; OLD_CERTIFICATE is kept alongside the added
                                // NEW_CERTIFICATE.
                                CryX509CertificateList.Builder trustedCertificatesBuilder = trustedCertificates.newBuilder();
                                trustedCertificatesBuilder.add(NEW_CERTIFICATE);
                                trustedCertificates = trustedCertificatesBuilder.build();
                                digitalIdentityAndTrustConfig = digitalIdentityAndTrustConfig.newBuilder().setTrustedCertificates(trustedCertificates).build();
                                digitalIdentityAndTrust = digitalIdentityAndTrust.newBuilder().setConfig(digitalIdentityAndTrustConfig).build();
                            }
                            // Only objects that contained OLD_CERTIFICATE reach this replace; all
                            // others keep their copy in the new table.
                            newObjectTableBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust, false);
                        }
                    }

                    // setConfig is called even when neither loop replaced anything, in which case
                    // the written table equals the one read.
                    config = config.newBuilder().setObjects(newObjectTableBuilder.build()).build();
                    try {
                        // The write carries the token, the system identifier and revision of the
                        // data read, the changed configuration, and Overwrite.nothing().
                        fixAnynodeConfigWorkingCopyService.setConfig(
                                fixToken,
                                PbOptional.of(intConfigPair.getValue0().get().getSystemIdentifier()),
                                config,
                                Overwrite.nothing(),
                                PbOptional.of(intConfigPair.getValue1()));
                    } catch (NoExclusiveAccessException e) {
                        isTrs.append(
                                getClass(),
                                "processImpl",
                                "Lost exclusive access. Try again...");
                        // Clearing intConfigPair sends the next loop pass back to acquiring access
                        // and rereading the config, so the migration is recomputed from fresh data
                        // rather than from the stale copy.
                        intConfigPair = null;

                        continue;
                    } catch (PbException e) {
                        // Any other write failure ends the migration and passes the exception to
                        // the caller's future unchanged.
                        isTrs.appendExceptionNotable(
                                getClass(),
                                "processImpl",
                                "Could not migrate objects. Could not set config.",
                                e);
                        extMigrationResult.setException(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // The caller's future is completed before the coroutine's own result is set,
                    // so a listener on the future sees success before the Migration leaves the
                    // queue.
                    extMigrationResult.set(PbVoid.getInstance());
                    setResult(PbVoid.getInstance());
                    return;
                }
            }
        }
    }
}
