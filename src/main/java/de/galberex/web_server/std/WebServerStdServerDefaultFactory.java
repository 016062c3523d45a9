/*
 * Builds default web servers from parts gathered at call time. Certificate issuance table services
 * and session plugin factories are registered as holders in two static sets, each with its own
 * lock, while the factory singleton has a third lock. _startup creates all three and _shutdown
 * nulls them. newInstance gets its parts from getCertificateIssuanceTableService,
 * getOneTimeTokenService and getSessionPluginFactories, passes them with default options and no-op
 * tracing to WebServer.newInstance, and cleans up each acquired part afterwards. Subclasses can
 * override the protected getters to change a part.
 */
package de.galberex.web_server.std;

import de.galberex.cry.certificate_issuance.CertificateIssuanceTableCompositeService;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.cry.certificate_issuance.CertificateIssuanceTableServiceSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.PbDefaultInstance;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerOptions;
import de.galberex.web_server.WebServerSessionPluginFactory;
import de.galberex.web_server.WebServerSessionPluginFactoryTable;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;

import java.util.HashSet;
import java.util.Set;

public class WebServerStdServerDefaultFactory implements
        PbDefaultFactory<WebServer> {

    private static Object monitor = new Object();

    private static WebServerStdServerDefaultFactory instance;

    private static Object certificateIssuanceTableServicesMonitor = new Object();

    /**
     * Registered certificate issuance holders. Being a HashSet, it keeps one entry when the same
     * holder is registered twice, and removing an absent holder does nothing. It is null outside
     * the span from _startup to _shutdown.
     */
    private static Set<PbDefaultInstance<? extends
            CertificateIssuanceTableService, ?>> certificateIssuanceTableServices;

    private static Object pluginFactoriesMonitor = new Object();

    /**
     * Registered session plugin factory holders, with the same set semantics and lifetime as
     * certificateIssuanceTableServices.
     */
    private static Set<PbDefaultInstance<? extends WebServerSessionPluginFactory,
            ?>> pluginFactories;

    /**
     * Each field is set under its own lock in turn, not all at once, so registration calls should
     * wait until _startup returns.
     */
    public static void _startup() {
        synchronized (monitor) {
            instance = new WebServerStdServerDefaultFactory();
        }
        synchronized (certificateIssuanceTableServicesMonitor) {
            certificateIssuanceTableServices = new HashSet<>();
        }
        synchronized (pluginFactoriesMonitor) {
            pluginFactories = new HashSet<>();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
        synchronized (certificateIssuanceTableServicesMonitor) {
            certificateIssuanceTableServices = null;
        }
        synchronized (pluginFactoriesMonitor) {
            pluginFactories = null;
        }
    }

    public static WebServerStdServerDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    /**
     * Requires an installed factory and returns the one it replaces, so callers can restore it;
     * the holder in WebServerStdServer keeps the factory it captured at class load.
     */
    public static WebServerStdServerDefaultFactory setInstance(
            WebServerStdServerDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            WebServerStdServerDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    /**
     * Asserts the set exists, so registration is only valid between _startup and _shutdown; it
     * affects servers built afterwards, since each newInstance reads the set anew.
     */
    public static void addCertificateIssuanceTableService(PbDefaultInstance<?
            extends CertificateIssuanceTableService, ?>
                                                                  certificateIssuanceTableService) {
        synchronized (certificateIssuanceTableServicesMonitor) {
            PbAsserts.assertNotNull(certificateIssuanceTableServices,
                    "certificateIssuanceTableServices");
            certificateIssuanceTableServices.add(
                    certificateIssuanceTableService);
        }
    }

    public static void removeCertificateIssuanceTableService(
            PbDefaultInstance<? extends CertificateIssuanceTableService, ?>
                    certificateIssuanceTableService) {
        synchronized (certificateIssuanceTableServicesMonitor) {
            PbAsserts.assertNotNull(certificateIssuanceTableServices,
                    "certificateIssuanceTableServices");
            certificateIssuanceTableServices.remove(
                    certificateIssuanceTableService);
        }
    }

    /**
     * Follows the same lifecycle rule as certificate services; the plugin table is rebuilt from
     * this set on every newInstance call.
     */
    public static void addPluginFactory(
            PbDefaultInstance<? extends WebServerSessionPluginFactory, ?>
                    pluginFactory) {
        synchronized (pluginFactoriesMonitor) {
            PbAsserts.assertNotNull(pluginFactories, "pluginFactories");
            pluginFactories.add(pluginFactory);
        }
    }

    public static void removePluginFactory(
            PbDefaultInstance<? extends WebServerSessionPluginFactory, ?>
                    pluginFactory) {
        synchronized (pluginFactoriesMonitor) {
            PbAsserts.assertNotNull(pluginFactories, "pluginFactories");
            pluginFactories.remove(pluginFactory);
        }
    }

    @Override
    public WebServer newInstance() {
        // Acquisitions are nested so that each finally cleans up only what was obtained before its
        // try. For example, if getOneTimeTokenService throws, only the certificate service and
        // contextDb are cleaned up. Cleanup runs in reverse order of acquisition, after
        // WebServer.newInstance has returned or thrown.
        PbRcContextMap contextDb = PbRcContextMap.newEmptyInstance();
        try {
            CertificateIssuanceTableService certificateIssuanceTableService =
                    getCertificateIssuanceTableService();
            try {
                WebServerOneTimeTokenService oneTimeTokenService =
                        getOneTimeTokenService();
                try {
                    // Options come from a shared default and, unlike the other parts, are not
                    // passed to References.cleanup.
                    WebServerOptions options =
                            WebServerOptions.getDefaultInstance();
                    WebServerSessionPluginFactoryTable sessionPluginFactories =
                            getSessionPluginFactories();
                    try {
                        WebServer result =
                                WebServer.newInstance(
                                        contextDb,
                                        certificateIssuanceTableService,
                                        oneTimeTokenService, options,
                                        sessionPluginFactories,
                                        NoOpTraceAnchorFactory.instance());
                        return result;
                    } finally {
                        References.cleanup(sessionPluginFactories);
                    }
                } finally {
                    References.cleanup(oneTimeTokenService);
                }
            } finally {
                References.cleanup(certificateIssuanceTableService);
            }
        } finally {
            References.cleanup(contextDb);
        }
    }

    /**
     * Takes a retained service from the default holder; newInstance passes it to
     * References.cleanup, so an override must return a reference the caller owns.
     */
    protected WebServerOneTimeTokenService getOneTimeTokenService() {
        return WebServerStdOneTimeTokenService.instance.getAndRetain();
    }

    protected CertificateIssuanceTableService
    getCertificateIssuanceTableService() {
        // The whole selection runs under the set lock, so the size check and the iteration see the
        // same contents; it requires _startup to have run.
        synchronized (certificateIssuanceTableServicesMonitor) {
            // Exactly one registered service is returned directly, retained; zero or several go
            // through a composite. For example, with two holders A and B the builder receives
            // A.get() and B.get() and the composite wraps both, and with none the composite wraps
            // an empty set.
            if (certificateIssuanceTableServices.size() == 1) {
                PbAsserts.assertTrue(
                        certificateIssuanceTableServices.iterator().hasNext(),
                        "certificateIssuanceTableServices.iterator().hasNext()");
                return
                        certificateIssuanceTableServices.iterator().next().getAndRetain();
            } else {
                CertificateIssuanceTableServiceSet.Builder builder =
                        CertificateIssuanceTableServiceSet.Builder.newInstance();
                try {
                    for (PbDefaultInstance<? extends
                            CertificateIssuanceTableService, ?>
                                 certificateIssuanceTableService :
                            certificateIssuanceTableServices) {
                        // This uses get rather than getAndRetain; the builder and the set it
                        // produces are cleaned up in the finally blocks once the composite exists.
                        builder.add(certificateIssuanceTableService.get());
                    }
                    CertificateIssuanceTableServiceSet services = builder.build();
                    try {
                        CertificateIssuanceTableCompositeService result =
                                CertificateIssuanceTableCompositeService.newInstance(
                                        services,
                                        NoOpTraceAnchorFactory.instance());
                        return result;
                    } finally {
                        References.cleanup(services);
                    }
                } finally {
                    References.cleanup(builder);
                }
            }
        }
    }

    protected WebServerSessionPluginFactoryTable getSessionPluginFactories() {
        // The builder is created outside the lock, and only the copy loop holds
        // pluginFactoriesMonitor; with no registered factories the table is built empty.
        WebServerSessionPluginFactoryTable.Builder builder =
                WebServerSessionPluginFactoryTable.Builder.newInstance();
        synchronized (pluginFactoriesMonitor) {
            for (PbDefaultInstance<? extends WebServerSessionPluginFactory, ?>
                         pluginFactory : pluginFactories) {
                builder.add(pluginFactory.get());
            }
        }
        // The builder is not passed to References.cleanup here; the table comes from
        // buildAndReleaseReference, and newInstance cleans up the returned table.
        return builder.buildAndReleaseReference();
    }
}
