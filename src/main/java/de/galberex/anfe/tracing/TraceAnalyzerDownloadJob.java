/*
 * Serves one HTTP request for a trace analyzer file. The outer reference-counted job builds an
 * Imp, which schedules its task at once. On its first run the task lists the trace analyzer
 * resource directory and picks the entries whose names contain "x32" or "x64". It then reads the
 * "version" request parameter and either sends a UTF-8 error text or creates a download client
 * that streams the chosen file to the connection. The shared field intDownloadClient is guarded by
 * the Imp monitor: it is null until the first run creates the client. Later runs, triggered when
 * the client ends, release the client and the connection and halt the task.
 */
package de.galberex.anfe.tracing;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.frontend.Resource.ResourceFileToDownloadJnaClient;
import de.galberex.anfe.frontend.Resource.ResourceFileToDownloadJnaOptions;
import de.galberex.anfe.frontend.Resource.ResourceJnaUtils;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;

import java.util.Iterator;

/**
 * A {@link TraceAnalyzerDownloadJob} instance handles HTTP download requests for the AnyNodeFe trace analyzer.
 *
 * It will get a {@link WebServerConnection} reference as constructor argument. The object behind
 * the {@link WebServerConnection} reference represents the client from which the original
 * HTTP request came.
 */
public final class TraceAnalyzerDownloadJob extends BaseReferenceCountedObject
{
    // Klassen Metadaten
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TraceAnalyzerDownloadJob.class);

    // Interne Implementierung
    private final Imp imp;

    // Konstruktor
    public static TraceAnalyzerDownloadJob newInstance(UserManagement userManagement, WebServerConnection connection)
    {
        // With an empty optional, Imp creates no trace anchor for its stream; one can still be
        // added later through completeAnchor.
        return newInstance(userManagement, connection, PbOptional.<TraceAnchorFactory>empty());
    }

    public static TraceAnalyzerDownloadJob newInstance(UserManagement userManagement, WebServerConnection connection, TraceAnchorFactory anchorFactory)
    {
        return newInstance(userManagement, connection, PbOptional.of(anchorFactory));
    }

    /**
     * All factory overloads end here, so construction, and with it the start of the download task,
     * happens in a single place.
     */
    public static TraceAnalyzerDownloadJob newInstance(UserManagement userManagement, WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new TraceAnalyzerDownloadJob(userManagement, connection, anchorFactory);
    }

    /**
     * The job needs no further call to begin work: construction ends by scheduling the task.
     */
    private TraceAnalyzerDownloadJob(UserManagement userManagement, WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);

        // Intern
        this.imp = new Imp(userManagement, connection, anchorFactory);
        // Started only after the Imp constructor has retained its arguments, because the task's
        // first run reads the connection immediately.
        this.imp.start();
    }

    // Trace Anker erzeugen
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // Locks the outer job's monitor, not the Imp's, so a concurrent release of the outer job
        // cannot interleave; Imp.completeAnchor then takes its own monitor as well.
        synchronized (this.isMonitor)
        {
            // Prüfen
            checkReleased();

            // Interne Implementierungs-Complete Aufruf
            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * The Imp's halt has an empty body, so the real teardown here is dropping this job's reference
     * to the Imp.
     */
    @Override
    protected void onRelease()
    {
        // Intern
        this.imp.halt();
        References.cleanup(this.imp);
    }

    // Interne Implementierung
    static final class Imp extends BaseReferenceCountedObject
    {
        // Klassen Metadaten
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // Komposition
        private final TraceStream isTrs = Trace.newStream(TraceAnalyzerDownloadJob.class);
        /**
         * The TaskFunc reaches the job's state through Imp.this; start() additionally sets this
         * Imp as the task closure before scheduling.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        // Fixe Argumente
        private final UserManagement fixUserManagement;
        /**
         * Unlike fixUserManagement, which is released in onRelease, the connection is released by
         * TaskFunc.endTask once the request is answered.
         */
        private final WebServerConnection fixConnection;

        // Interne Komposition
        private ResourceFileToDownloadJnaClient intDownloadClient;

        // Konstruktor
        private Imp(UserManagement userManagement, WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            // Basis
            super(SORT);

            // Argumente prüfen
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(connection, "connection");
            // The optional itself must be non-null even when it is empty.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Initialisieren
            if (anchorFactory.isPresent())
                anchorFactory.get().createAndComplete(this.isTrs);

            // Argumente übernehmen
            this.fixUserManagement = References.retain(userManagement);
            // Both arguments are retained, so the Imp holds its own references independent of the
            // caller's.
            this.fixConnection = References.retain(connection);
        }

        // Trace Anker erzeugen
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            // Argumetne prüfen
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Interne Implementierungs-Complete Aufruf
            synchronized (this.isMonitor)
            {
                // Prüfen
                checkReleased();

                // Trace Anker erzeugen
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        // Anhalten (keine Aktion)
        public void halt()
        {
        }

        // Freigeben
        @Override
        protected void onRelease()
        {
            // Releases only the user management and the trace stream; the connection and the
            // download client are owned by the task path and freed in endTask.
            synchronized (this.isMonitor)
            {
                // Freigabe protokollieren
                this.isTrs.append(getClass(), "onRelease", "Release");

                // Komposition freigeben
                References.cleanup(this.fixUserManagement);

                // Trace Stream freigeben
                References.cleanup(this.isTrs);
            }
        }

        // Aufgabe starten
        private void start()
        {
            // Closure setzen
            this.isTask.setClosure(this);

            // Task starten
            this.isTask.schedule();
        }

        // Task-Funktion
        private final class TaskFunc implements Task.TaskFunction
        {
            // Ausführen
            @Override
            public void run(Task task)
            {
                String trsMethod = "run";

                // Every run holds the Imp monitor, so first-run setup and the end check cannot
                // interleave with completeAnchor or onRelease.
                synchronized (Imp.this.isMonitor)
                {
                    // Prüfen
                    Imp.this.checkReleased();

                    // Null means this is the first run; once a client exists, later runs only
                    // check whether it has ended.
                    if(null == Imp.this.intDownloadClient)
                    {
                        // Verzeichnis-Eintraäge lesen
                        final ImmutableSortedMap<ResNameComponent, ResDirectoryEntry> entryMap = ResourceJnaUtils.listDirectory(ResNameUtils.getTraceAnalyzerDirectoryInstance().encode()).asMap();

                        // These stay empty or "" unless the directory holds an entry whose name
                        // matches.
                        PbOptional<ResName> x32ResName = PbOptional.empty();
                        String x32FileName = "";
                        PbOptional<ResName> x64ResName = PbOptional.empty();
                        String x64FileName = "";

                        // A raw iterator over the sorted keys, hence the cast below; if several
                        // entries match the same tag, the last one in key order wins.
                        Iterator it = entryMap.keySet().iterator();

                        // Zugriff auf die entsprechenden Analyse-Dateien
                        while(it.hasNext())
                        {
                            ResNameComponent component = (ResNameComponent) it.next();

                            // A new builder seeded with the directory's components for each entry,
                            // so every built name is the directory plus exactly one component.
                            ResNameComponentList.Builder resNameComponentListBuilder = ResNameUtils.getTraceAnalyzerDirectoryInstance().getComponents().newBuilder();

                            // This is a substring test with x32 checked first, so a name
                            // containing both "x32" and "x64" is taken as the x32 file.
                            if(component.toString().contains("x32"))
                            {
                                resNameComponentListBuilder.add(component);
                                x32FileName = component.toString();
                                x32ResName = PbOptional.of(ResName.newInstance(ResRoot.RES, resNameComponentListBuilder.build()));
                            }
                            else if(component.toString().contains("x64"))
                            {
                                resNameComponentListBuilder.add(component);
                                x64FileName = component.toString();
                                x64ResName = PbOptional.of(ResName.newInstance(ResRoot.RES, resNameComponentListBuilder.build()));
                            }
                        }

                        // Analysator-Version aus der Anfrage bestimmen
                        PbOptional<TraceAnalyzerVersion> analyzerVersion = TraceAnalyzerVersion.fromString(Imp.this.fixConnection.getRequestParameterValue("version"));

                        PbOptional<ResName> fileResName = PbOptional.empty();
                        String fileName = "";

                        // No version is resolved when the parameter is absent or does not match a
                        // version name. The request is then answered with a text message instead
                        // of a file.
                        if(!analyzerVersion.isPresent())
                        {
                            // Trace
                            Imp.this.isTrs.setNotable();
                            Imp.this.isTrs.append(this.getClass(), trsMethod, "Version parameter is missing.");

                            // Failure-Antwort senden
                            Imp.this.fixConnection.sendUtf8String("Trace analyzer version is missing.");

                            // Task beenden
                            endTask();
                            // Returns without creating a client; endTask has already released the
                            // connection and halted the task.
                            return;
                        }
                        else
                        {
                            // Analysator-Version prüfen
                            switch (analyzerVersion.get())
                            {
                                case X32:

                                    // x32 Version
                                    fileResName = x32ResName;
                                    fileName = x32FileName;
                                    break;

                                case X64:

                                    // x64 Version
                                    fileResName = x64ResName;
                                    fileName = x64FileName;
                                    break;

                                // Neither constant reaches this case today; it only fires if a
                                // constant is added to the enum without a matching case here.
                                default:

                                    // Enumeration prüfen
                                    throw new UnimplementedEnumError(analyzerVersion.get());
                            }
                            
                            // The version is valid, but the directory listing held no entry
                            // carrying that tag.
                            if (!fileResName.isPresent())
                            {
                                // Trace
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.appendFmt(this.getClass(), trsMethod, "Resource file not found. Version: %s", analyzerVersion.get());

                                // Failure-Antwort senden
                                Imp.this.fixConnection.sendUtf8String("Trace analyzer file is missing.");

                                // Task beenden
                                endTask();
                                return;
                            }

                            // Resource-Optionen einrichten
                            final ResourceFileToDownloadJnaOptions jnaReadOptions = ResourceFileToDownloadJnaOptions.newInstance(fileResName.get(), PbIntPositive.valueOf(2), PbIntUnsigned.valueOf(524288));

                            // Download-Verbindung anlegen
                            final FileDownloadConnection fileDownloadConnection = FileDownloadConnection.newInstance(Imp.this.fixConnection, Imp.this.isTrs.parentAnchorFactory());
                            // The finally drops only this method's reference to the
                            // FileDownloadConnection, after it has been handed to the client. It
                            // runs on success and on failure.
                            try
                            {
                                // Datei-Name setzen
                                fileDownloadConnection.setFileName(fileName);

                                // Download-Client anlegen
                                Imp.this.intDownloadClient = ResourceFileToDownloadJnaClient.newInstance(fileDownloadConnection, jnaReadOptions, Imp.this.isTrs.parentAnchorFactory());
                                // When the client ends, this signal makes the task run again. That
                                // run finds intDownloadClient set and, because isEnd is then true,
                                // calls endTask.
                                Imp.this.intDownloadClient.addEndSignalable(Imp.this.isTask.asSignalable());
                            }
                            finally
                            {
                                // Finale Dispose-Kontrolle
                                References.cleanup(fileDownloadConnection);
                            }
                        }
                    }

                    // Warten auf Daten-Lesen
                    if (!Imp.this.intDownloadClient.isEnd())
                        return;

                    // Task beenden
                    endTask();
                }
                return;
            }

            // Task beenden
            public void endTask()
            {
                // Runs under the monitor taken in run. The client is released with the nullable
                // variant because the error paths call this before any client exists.
                String trsMethod = "endTask";

                // Resource-Client Freigabe
                References.cleanupNullable(Imp.this.intDownloadClient);

                // Freigabe Web-Server Verbindung
                References.cleanup(Imp.this.fixConnection);

                // halt Ausgabe
                Imp.this.isTrs.append(this.getClass(), trsMethod, "Task halt.");

                // Task halten
                Imp.this.isTask.halt();
            }
        }
    }
}
