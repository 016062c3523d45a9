/*
 * Wraps a native stack object created from InJnaOptions and an optional trace anchor, exposing its
 * status, signalable registration, options, address and up state. Every call passes the stored
 * pointer's value, including setOptions, unlike InJnaOptions setters, which pass the
 * PointerByReference. The address getter follows the InJnaOptions pattern: obtain a native
 * wrapper, convert it to InAddress, and release it in finally.
 */
package de.galberex.in.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cs.status.jna.CsStatusJna;
import de.galberex.in.InAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.jna.TrJnaAnchor;

public final class InJnaStack
        extends PbJnaObject<
                InJnaStack> {

    /**
     * Passes null as the anchor, so the native create receives no trace anchor.
     */
    public static InJnaStack create(
            InJnaOptions options) {
        return new InJnaStack(
                InJnaLibrary.inStackCreate(
                        PbJnaObject.Internals.ptr(options),
                        null));
    }

    /**
     * Same as the single-argument form, but forwards the anchor's raw pointer to the native
     * create.
     */
    public static InJnaStack create(
            InJnaOptions options,
            TrJnaAnchor anchor) {
        return new InJnaStack(
                InJnaLibrary.inStackCreate(
                        PbJnaObject.Internals.ptr(options),
                        PbJnaObject.Internals.ptr(anchor)));
    }

    public static InJnaStack wrap(
            Pointer ptr) {
        return new InJnaStack(ptr);
    }

    private InJnaStack(
            Pointer ptr) {
        super(ptr);
    }

    private InJnaStack(
            PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected InJnaStack wrapImpl(
            PointerByReference ptrByRef) {
        return new InJnaStack(
                ptrByRef);
    }

    public void traceCompleteAnchor(
            TrJnaAnchor anchor) {
        InJnaLibrary.inStackTraceCompleteAnchor(
                this.ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(anchor));
    }

    /**
     * Wraps the native status pointer for this stack as a CsStatusJna.
     */
    public CsStatusJna csStatus() {
        return CsStatusJna.wrap(
                InJnaLibrary.inStackCsStatus(
                        this.ptrByRef.getValue()));
    }

    /**
     * Counterpart of updateDelSignalable; both hand the stack pointer and the signalable's raw
     * pointer to the native library.
     */
    public void updateAddSignalable(
            PbJnaSignalable sigb) {
        InJnaLibrary.inStackUpdateAddSignalable(
                this.ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(sigb));
    }

    public void updateDelSignalable(
            PbJnaSignalable sigb) {
        InJnaLibrary.inStackUpdateDelSignalable(
                this.ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(sigb));
    }

    /**
     * Wraps the options pointer returned by the native stack as a new InJnaOptions.
     */
    public InJnaOptions options() {
        return InJnaOptions.wrap(
                InJnaLibrary.inStackOptions(
                        this.ptrByRef.getValue()));
    }

    /**
     * Passes the stack pointer's value, not the PointerByReference, together with the options' raw
     * pointer.
     */
    public void setOptions(
            InJnaOptions opt) {
        InJnaLibrary.inStackSetOptions(
                this.ptrByRef.getValue(),
                PbJnaObject.Internals.ptr(opt));
    }

    /**
     * A null native address pointer yields an empty optional; otherwise the pointer is wrapped for
     * the caller to release.
     */
    public PbOptional<InJnaAddress> address(
            PbJnaReturnType type) {
        Pointer addressPtr =
                InJnaLibrary.inStackAddress(
                        this.ptrByRef.getValue());
        if (addressPtr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(
                InJnaAddress.wrap(
                        addressPtr));
    }

    /**
     * Converts a present native address with toAddress and cleans up the wrapper in finally; no
     * address gives an empty optional.
     */
    public PbOptional<InAddress> address() {
        PbOptional<InJnaAddress> address =
                address(
                        PbJnaReturnType.USE);
        try {
            if (address.isPresent()) {
                return PbOptional.of(
                        address.get().toAddress());
            } else {
                return PbOptional.empty();
            }
        } finally {
            PbRcReferences.cleanup(
                    address);
        }
    }

    public boolean hasAddress() {
        return InJnaLibrary.inStackHasAddress(
                this.ptrByRef.getValue());
    }

    public boolean hasPrimaryInterface() {
        return InJnaLibrary.inStackHasPrimaryInterface(
                this.ptrByRef.getValue());
    }

    public boolean up() {
        return InJnaLibrary.inStackUp(
                this.ptrByRef.getValue());
    }

}
