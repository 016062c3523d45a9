package de.galberex.network;

import de.galberex.pb.PbAlert;
import de.galberex.pb.PbAlertable;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;

/**
 * Per-channel readiness flags. Clients subscribe through the public methods, while the
 * package-private setters and unsetters are reserved for code in this package. A domain error is a
 * signal with no unset method here, so once asserted it stays asserted.
 */
public final class ChannelDomainChannelState {

    //
    // Ctor
    //

    public static ChannelDomainChannelState newInstance() {
        return new ChannelDomainChannelState();
    }

    private ChannelDomainChannelState() {}


    //
    // Fix
    //

    private final PbAlert connectableAlert = PbAlert.newInstance();
    private final PbAlert acceptableAlert = PbAlert.newInstance();
    private final PbAlert readableAlert = PbAlert.newInstance();
    private final PbAlert writableAlert = PbAlert.newInstance();
    private final PbSignal domainErrorSignal = PbSignal.newInstance();


    //
    // Client
    //

    public void addConnectableAlertable(PbAlertable alertable) {
        connectableAlert.addAlertable(alertable);
    }

    public void removeConnectableAlertable(PbAlertable alertable) {
        connectableAlert.removeAlertable(alertable);
    }


    //
    // Client
    //

    public void addAcceptableAlertable(PbAlertable alertable) {
        acceptableAlert.addAlertable(alertable);
    }

    public void removeAcceptableAlertable(PbAlertable alertable) {
        acceptableAlert.removeAlertable(alertable);
    }


    //
    // Client
    //

    public void addReadableAlertable(PbAlertable alertable) {
        readableAlert.addAlertable(alertable);
    }

    public void removeReadableAlertable(PbAlertable alertable) {
        readableAlert.removeAlertable(alertable);
    }


    //
    // Client
    //

    public void addWritableAlertable(PbAlertable alertable) {
        writableAlert.addAlertable(alertable);
    }

    public void removeWritableAlertable(PbAlertable alertable) {
        writableAlert.removeAlertable(alertable);
    }


    //
    // Client
    //

    public boolean isDomainError() {
        return domainErrorSignal.isAsserted();
    }

    public void addDomainErrorSignalable(PbSignalable signalable) {
        domainErrorSignal.addSignalable(signalable);
    }

    public void removeDomainErrorSignalable(PbSignalable signalable) {
        domainErrorSignal.removeSignalable(signalable);
    }


    //
    // Domain
    //

    void setConnectable() {
        connectableAlert.set();
    }

    void setAcceptable() {
        acceptableAlert.set();
    }

    void setReadable() {
        readableAlert.set();
    }

    void setWritable() {
        writableAlert.set();
    }

    void setDomainError() {
        domainErrorSignal.setAsserted();
    }


    //
    // Reset
    //

    void unsetConnectable() {
        connectableAlert.unset();
    }

    void unsetAcceptable() {
        acceptableAlert.unset();
    }

    void unsetReadable() {
        readableAlert.unset();
    }

    void unsetWritable() {
        writableAlert.unset();
    }

    /**
     * Clears all four readiness alerts. The domain error signal is left unchanged.
     */
    void unsetAll() {
        connectableAlert.unset();
        acceptableAlert.unset();
        readableAlert.unset();
        writableAlert.unset();
    }

}
