/*
 * Registers a request queue for the path "/app/trace_analyzer", accepting GET and POST in both the
 * web application and REST API request domains. For each queued connection it creates a
 * TraceAnalyzerDownloadJob, which starts its own download task. The service's task is alerted when
 * the queue can be polled. Each run drains the queue and then re-registers the alert, so the task
 * wakes for the next request. Release unregisters the path, removes the alert and drops the
 * retained components.
 */
package de.galberex.anfe.tracing;

import com.google.common.collect.Sets;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplication;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class TraceAnalyzerDownloadService extends SyncHaltTaskTemplate
{
    // Klassen Metadaten
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TraceAnalyzerDownloadService.class);

    /**
     * The Imp is passed to the constructor. The finally then releases the factory's local
     * reference to it, whether or not construction succeeds.
     */
    public static TraceAnalyzerDownloadService newInstance(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, TraceAnchorFactory anchorFactory)
    {
        final TraceAnalyzerDownloadService.Imp imp = new TraceAnalyzerDownloadService.Imp(registrar,userManagement, anchorFactory);
        try
        {
            return new TraceAnalyzerDownloadService(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    // Konstruktor
    private TraceAnalyzerDownloadService(TraceAnalyzerDownloadService.Imp imp)
    {
        super(SORT, imp);
    }

    // Interne Implementierung
    private TraceAnalyzerDownloadService.Imp imp()
    {
        // The private constructor only ever receives this Imp type, which makes the cast valid.
        return (TraceAnalyzerDownloadService.Imp) this.imp;
    }

    // Interne Implementierung
    private static final class Imp extends SyncHaltTaskTemplate.Imp
    {
        // Klassen Metadaten
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TraceAnalyzerDownloadService.Imp.class);

        // HTTP Pfad-Spezifikation
        private static final String HTTP_PATH_SPEC = "/app/trace_analyzer";

        // Fixe Komposition
        private final WebServerRequestQueueRegistrar fixRegistrar;

        // Fixe Argumente
        private final UserManagement fixUserManagement;

        // Interne Komposition
        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        // Konstruktor
        private Imp(WebServerRequestQueueRegistrar registrar, UserManagement userManagement, TraceAnchorFactory anchorFactory)
        {
            // Basis
            super(SORT, TraceAnalyzerDownloadService.class, anchorFactory);

            // Argumente prüfen
            PbArguments.checkNotNull(registrar, "registrar");
            // Checked before anything is retained, so a null argument fails before the registrar
            // gets a queue.
            PbArguments.checkNotNull(userManagement, "userManagement");

            // Komposition übernehmen
            this.fixRegistrar = References.retain(registrar);
            this.fixUserManagement = References.retain(userManagement);

            // Anforderungs-Queue für URL registrieren
            this.isTrs.appendFmt(getClass(), "", "Adding request queue for URL \"%s\".", HTTP_PATH_SPEC);
            // Registration happens in the constructor, so connections can queue up before
            // startImpl; they are handled on the first run after the alert is added.
            this.fixRegistrar.addRequestQueue(HTTP_PATH_SPEC,
                    Sets.immutableEnumSet(WebServerHttpMethod.GET, WebServerHttpMethod.POST),
                    WebServerRequestDomainSet.newInstance(WebApplication.WEB_SERVER_REQUEST_DOMAIN, RestApi.WEB_SERVER_REQUEST_DOMAIN),
                    this.intQueue);
        }

        // Starten
        @Override
        protected void startImpl()
        {
            // Aufgabe zum darauf warten einreihen bis ein Eintrag in der Warteschlange steht
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        // Ausführen
        @Override
        protected void runImpl()
        {
            // Queue leeren
            while (true)
            {
                // Element auslesen
                PbOptional<WebServerConnection> optionalConnection = this.intQueue.poll();
                // The finally releases each polled optional, including the empty one that ends the
                // loop.
                try
                {
                    // Prüfen
                    if (!optionalConnection.isPresent())
                        break;

                    // Trace Download Job anlegen; der Job läuft selbständig weiter
                    final TraceAnalyzerDownloadJob downloadJob = TraceAnalyzerDownloadJob.newInstance(this.fixUserManagement, optionalConnection.get(), this.isTrs.parentAnchorFactory());
                    // Releasing here only drops this loop's reference; the job was already started
                    // by its own construction.
                    References.cleanup(downloadJob);
                }
                finally
                {
                    // Referenzen freigeben
                    References.cleanup(optionalConnection);
                }
            }

            // Aufgabe zum darauf warten einreihen bis ein Eintrag in der Warteschlange steht
            this.intQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        // Freigeben
        @Override
        protected void onReleaseImpl()
        {
            // Anforderungs-Queue entfernen
            this.isTrs.appendFmt(getClass(), "onRelease", "Removing request queue for URL \"%s\".", HTTP_PATH_SPEC);
            // Unregistered first so that no new connections are queued while the rest is torn
            // down.
            this.fixRegistrar.removeRequestQueue(HTTP_PATH_SPEC);

            // Aufgabe zum darauf warten einreihen bis ein Eintrag in der Warteschlange steht wieder entfernen
            this.intQueue.removeCanPollAlertable(this.isTask.asAlertable());

            // Freigeben
            References.cleanup(this.fixRegistrar);
            References.cleanup(this.fixUserManagement);
            // The queue is released after the alertable has been removed from it.
            References.cleanup(this.intQueue);

            // Basis
            super.onReleaseImpl();
        }
    }
}
