package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEvent;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Der {@code FileUploadInfoReceiver} empfängt Informationsereignisse zum Upload und speichert die aktuellen
 * Informationen darüber ab, wie viel bereits hochgeladen wurde.
 *
 */
public final class FileUploadInfoReceiver extends BaseReferenceCountedObject {

    //
    // Statische Felder
    //

    /** Die Sorte eines {@code FileUploadInfoReceiver}s. */
    public static final ReferenceCountedObjectSort SORT;

    static {
        // One sort per class, tied to the module, for reference counting.
        SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FileUploadInfoReceiver.class);
    }

    //
    // Statische Methoden
    //

    /**
     * Erzeugt einen Receiver und initialisiert diesen mit Default-Werten.
     *
     * @return Liefert den erzeugten Receiver.
     */
    public static FileUploadInfoReceiver newInstance() {
        return newInstance(PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Erzeugt einen Receiver und initialisiert diesen mit Default-Werten.
     *
     * @param anchorFactory Wird verwendet, um einen Anknüpfpunkt für den Trace zu erzeugen.
     * @return Liefert den erzeugten Receiver.
     */
    public static FileUploadInfoReceiver newInstance(final TraceAnchorFactory anchorFactory) {
        return newInstance(PbOptional.of(anchorFactory));
    }

    /**
     * Erzeugt einen Receiver und initialisiert diesen mit Default-Werten.
     *
     * @param anchorFactory Wird verwendet, um ggf. einen Anknüpfpunkt für den Trace zu erzeugen.
     * @return Liefert den erzeugten Receiver.
     */
    public static FileUploadInfoReceiver newInstance(final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new FileUploadInfoReceiver(anchorFactory);
    }

    //
    // Felder
    //


    /** Enthält den {@link TraceStream} des {@link FileUploadInfoReceiver}s. */
    private final TraceStream isTrs;

    /** Enthält die Optionen des Receivers. */
    private FileUploadInfoReceiverOptions options;

    /** Enthält die Gesamtbytezahl, sofern sie vorliegt. */
    private PbOptional<PbLongUnsigned> totalBytes;

    /** Enthält die bislang übertragenen Bytes. */
    private PbLongUnsigned uploadedBytes;

    /** Gibt an, ob die Gesamtbytezahl vorliegt. */
    private Alert totalBytesAvailableAlert;

    /** Wird gesetzt, wenn die hochgeladenen Bytes neu gesetzt wurden. */
    private Signal uploadedBytesUpdatedSignal;

    /** Wird gesetzt, wenn der Upload beendet wurde. */
    private Alert uploadFinishedAlert;

    //
    // Konstruktoren
    //

    private FileUploadInfoReceiver(final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // The defaults determine which event names handleEvent recognizes until setOptions is
        // called.
        this.options = FileUploadInfoReceiverOptions.getDefaultInstance();
        this.totalBytes = PbOptional.empty();
        this.uploadedBytes = PbLongUnsigned.valueOf(0L);

        this.totalBytesAvailableAlert = Alert.newInstance();
        this.uploadedBytesUpdatedSignal = Signal.newInstance();
        this.uploadFinishedAlert = Alert.newInstance();

        // TraceStream erzeugen //

        this.isTrs = Trace.newStream("FILE_UPLOAD_INFO_RECEIVER");

        // Without a factory the trace stream stays without an anchor; completeAnchor can attach
        // one later.
        if (anchorFactory.isPresent()) {
            anchorFactory.get().createAndComplete(this.isTrs);
        }
    }

    //
    // Trace-Methoden
    //

    /**
     * Erzeugt über die übergebene Fabrik einen Anknüpfpunkt für den {@link TraceStream} des Receivers.
     *
     * @param anchorFactory Wird verwendet, um den Anknüpfpunkt zu erzeugen.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Parameter prüfen //

        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Anknüpfpunkt hinzufügen //

        anchorFactory.createAndComplete(this.isTrs);
    }

    //
    // Setter-/Getter-Methoden
    //

    /**
     * Liefert die Optionen des Receivers, u.a. die Namen der ausgewerteten Ereignisse.
     *
     * @return Liefert die Optionen des Receivers.
     */
    public FileUploadInfoReceiverOptions getOptions() {
        return this.options;
    }

    /**
     * Setzt die Optionen des Receivers, u.a. die Namen der ausgewerteten Ereignisse.
     *
     * @param options Gibt die Optionen des Receivers vor.
     */
    public void setOptions(final FileUploadInfoReceiverOptions options) {
        // Parameter prüfen //

        PbArguments.checkNotNull(options, "options");

        // Wert setzen //

        this.options = options;
    }


    /**
     * Liefert die Gesamtbytezahl, sofern sie vorliegt.
     *
     * @return Liefert die Gesamtbytezahl, sofern sie vorliegt.
     */
    public PbOptional<PbLongUnsigned> getTotalBytes() {
        return this.totalBytes;
    }

    /**
     * Registriert ein {@link Alertable}-Objekt beim {@link Alert}, das anzeigt, ob die Gesamtbytezahl vorliegt.
     *
     * @param alertable Enthält das Objekt, das zur Observer-Liste hinzugefügt werden soll.
     */
    public void addTotalBytesAvailableAlertable(final Alertable alertable) {
        this.totalBytesAvailableAlert.addAlertable(alertable);
    }

    /**
     * Entfernt ein {@link Alertable}-Objekt vom {@link Alert}, das anzeigt, ob die Gesamtbytezahl vorliegt.
     *
     * @param alertable Enthält das Objekt, das von der Observer-Liste entfernt werden soll.
     */
    public void removeTotalBytesAvailableAlertable(final Alertable alertable) {
        this.totalBytesAvailableAlert.removeAlertable(alertable);
    }


    /**
     * Liefert die bislang übertragenen Bytes.
     *
     * @return Liefert die bislang übertragenen Bytes.
     */
    public PbLongUnsigned getUploadedBytes() {
        return this.uploadedBytes;
    }

    /**
     * Registriert ein {@link Signalable}-Objekt beim {@link Signal}, das anzeigt, dass die hochgeladenen Bytes
     * aktualisiert wurden.
     *
     * @param signalable Enthält das Objekt, das zur Observer-Liste hinzugefügt werden soll.
     */
    public void addUploadedBytesUpdatedSignalable(final Signalable signalable) {
        this.uploadedBytesUpdatedSignal.addSignalable(signalable);
    }

    /**
     * Entfernt ein {@link Signalable}-Objekt vom {@link Signal}, das anzeigt, dass die hochgeladenen Bytes
     * aktualisiert wurden.
     *
     * @param signalable Enthält das Objekt, das von der Observer-Liste entfernt werden soll.
     */
    public void removeUploadedBytesUpdatedSignalable(final Signalable signalable) {
        this.uploadedBytesUpdatedSignal.removeSignalable(signalable);
    }


    /**
     * Liefert, ob der Upload komplett abgeschlossen wurde.
     *
     * @return Liefert, ob der Upload komplett abgeschlossen wurde.
     */
    public boolean isUploadFinished() {
        return this.uploadFinishedAlert.isSet();
    }

    /**
     * Registriert ein {@link Alertable}-Objekt beim {@link Alert}, das anzeigt, ob der ganze Upload beendet wurde.
     *
     * @param alertable Enthält das Objekt, das zur Observer-Liste hinzugefügt werden soll.
     */
    public void addUploadFinishedAlertable(final Alertable alertable) {
        this.uploadFinishedAlert.addAlertable(alertable);
    }

    /**
     * Entfernt ein {@link Alertable}-Objekt vom {@link Alert}, das anzeigt, ob der ganze Upload beendet wurde.
     *
     * @param alertable Enthält das Objekt, das von der Observer-Liste entfernt werden soll.
     */
    public void removeUploadFinishedAlertable(final Alertable alertable) {
        this.uploadFinishedAlert.removeAlertable(alertable);
    }

    //
    // Methoden
    //

    /**
     * Verarbeitet das empfangene Ereignis.
     * <p>
     * Diese Methode gibt {@code false} zurück, wenn das Ereignis nicht verarbeitet werden konnte.
     *
     * @param event Enthält das Ereignis, das verarbeitet werden soll.
     * @return Liefert, ob das Ereignis verarbeitet werden konnte.
     */
    public boolean handleEvent(final RpcEvent event) {
        // Parameter prüfen //

        PbArguments.checkNotNull(event, "event");

        // Art des Ereignisses prüfen //

        if (event.getName().equals(this.options.getTotalBytesEventName())) {
            // Total-Bytes-Ereignis verarbeiten //

            this.isTrs.append(getClass(), "handleEvent", "Total Bytes Event verarbeitet");
            // Unlike the uploaded-bytes branch, no PbRestorationException is caught here; an empty
            // total is allowed and clears the alert.
            this.totalBytes = FileUploadInfoTotalBytesEventData.restore(event.getPayload()).getTotalBytes();

            // Alert entsprechend setzen //

            if (this.totalBytes.isPresent()) {
                this.totalBytesAvailableAlert.set();
            } else {
                this.totalBytesAvailableAlert.unset();
            }

            // Ereignisverarbeitung abschließen //

            return true;

        } else if (event.getName().equals(this.options.getUploadedBytesEventName())) {
            // Uploaded-Bytes-Ereignis verarbeiten //

            // Nutzdaten auswerten //

            try {
                // On a restoration error the previous byte count is kept and no signal is
                // asserted.
                this.uploadedBytes = FileUploadInfoUploadedBytesEventData.restore(event.getPayload()).getUploadedBytes();

            } catch (final PbRestorationException ex) {
                this.isTrs.append(getClass(), "handleEvent", "Uploaded Bytes Event konnte nicht verarbeitet werden");
                return false;
            }

            // Ereignis verarbeiten //

            this.isTrs.append(getClass(), "handleEvent", "Uploaded Bytes Event verarbeitet");
            // The asserted signal is then replaced by a new one, so Signalables registered before
            // this point are not carried over to the new signal and must register again.
            this.uploadedBytesUpdatedSignal.setAsserted();

            // Signal zurücksetzen //

            this.uploadedBytesUpdatedSignal = Signal.newInstance();

            // Ereignisverarbeitung abschließen //

            return true;

        } else if (event.getName().equals(this.options.getUploadFinishedEventName())) {
            // Upload-Finished-Ereignis verarbeiten //

            this.isTrs.append(getClass(), "handleEvent", "Upload Finished Event verarbeitet");
            // This alert is never unset here, so isUploadFinished stays true once a finished event
            // has arrived.
            this.uploadFinishedAlert.set();

            // Ereignisverarbeitung abschließen //

            return true;

        } else {
            // Sonstiges Ereignis //

            return false;
        }
    }

    /**
     * The trace stream is cleaned up before the base class release so that it is released while
     * this object is still intact.
     */
    @Override
    protected void onRelease() {
        // Abhängigkeiten auflösen //

        References.cleanup(this.isTrs);

        // an Vorgänger weiterreichen //

        super.onRelease();
    }

}
