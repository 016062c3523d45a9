/*
 * Keeps one channel's connect, accept, read and write readiness as four Alert fields plus a domain
 * error Signal, all created with the instance and never replaced. Subscribers attach through the
 * add and remove pairs, each forwarding straight to its matching field, while package code drives
 * the state with set and unset calls. No synchronization is done here, so concurrent use relies on
 * Alert and Signal themselves.
 */
package de.galberex.network;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;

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

    /**
     * Private, so instances come only from newInstance, and every field starts from its own
     * initializer.
     */
    private ChannelDomainChannelState() {}


    //
    // Fix
    //

    private final Alert connectableAlert = Alert.newInstance();
    private final Alert acceptableAlert = Alert.newInstance();
    private final Alert readableAlert = Alert.newInstance();
    private final Alert writableAlert = Alert.newInstance();
    private final Signal domainErrorSignal = Signal.newInstance();


    //
    // Client
    //

    public void addConnectableAlertable(Alertable alertable) {
        // Forwards directly; what happens with a duplicate or an unknown alertable is whatever
        // Alert does.
        connectableAlert.addAlertable(alertable);
    }

    public void removeConnectableAlertable(Alertable alertable) {
        connectableAlert.removeAlertable(alertable);
    }


    //
    // Client
    //

    public void addAcceptableAlertable(Alertable alertable) {
        acceptableAlert.addAlertable(alertable);
    }

    public void removeAcceptableAlertable(Alertable alertable) {
        acceptableAlert.removeAlertable(alertable);
    }


    //
    // Client
    //

    public void addReadableAlertable(Alertable alertable) {
        readableAlert.addAlertable(alertable);
    }

    public void removeReadableAlertable(Alertable alertable) {
        readableAlert.removeAlertable(alertable);
    }


    //
    // Client
    //

    public void addWritableAlertable(Alertable alertable) {
        writableAlert.addAlertable(alertable);
    }

    public void removeWritableAlertable(Alertable alertable) {
        writableAlert.removeAlertable(alertable);
    }


    //
    // Client
    //

    public boolean isDomainError() {
        // Only the error signal can be queried here; the readiness alerts have no query method, so
        // clients learn of them through alertables.
        return domainErrorSignal.isAsserted();
    }

    public void addDomainErrorSignalable(Signalable signalable) {
        domainErrorSignal.addSignalable(signalable);
    }

    public void removeDomainErrorSignalable(Signalable signalable) {
        domainErrorSignal.removeSignalable(signalable);
    }


    //
    // Domain
    //

    void setConnectable() {
        // Each setter touches only its own alert; the other three and the error signal keep their
        // state.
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
        // Clears only the connectable alert, so a channel can be ready for reading while connect
        // readiness is reset.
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
