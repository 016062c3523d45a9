package de.galberex.xzwo_jna.tr;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tr.TrStreamFlag;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaIdentifier;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;

/**
 * JNA version of the trace stream.
 */
public final class JnaTrStream extends PbJnaObject<JnaTrStream> {


    /**
     * Creates a new trace stream with specific title
     *
     * @param title The title.
     *
     * @return The new trace stream object.
     */
    public static JnaTrStream create(PbJnaString title) {

        // The title is passed to the native side as is; no null check is made here, unlike
        // setPayloadType and append.
        return new JnaTrStream(JnaTrLibrary.trStreamCreate(Internals.ptr(title)));
    }

    /**
     * Creates a new trace stream with specific title
     *
     * @param title The title.
     *
     * @return The new trace stream object.
     */
    public static JnaTrStream create(String title) {

        // The temporary native string exists only for the duration of the call and is released in
        // the finally block, so the caller never owns it.
        PbJnaString pbTitle = PbJnaString.createFrom(title);

        try {

            return JnaTrStream.create(pbTitle);

        } finally {

            // Cleanup runs even if creation throws, so a failed native call does not leak the
            // temporary title string.
            References.cleanup(pbTitle);
        }
    }

    /**
     * {@link de.galberex.xzwo_jna.pb.JnaPbObject} specific wrap method.
     *
     * @param ptr The native pointer.
     *
     * @return The stream wrapper object.
     */
    public static JnaTrStream wrap(Pointer ptr) {

        // Wraps an existing native pointer without creating a new stream; the caller decides which
        // pointer to pass.
        return new JnaTrStream(ptr);
    }

    /**
     * Constructor.
     *
     * @param ptr The native pointer.
     */
    private JnaTrStream(Pointer ptr) {

        super(ptr);
    }

    /**
     * Constructor.
     *
     * @param ptrByRef The native pointer by reference.
     */
    private JnaTrStream(PointerByReference ptrByRef) {

        // Used by wrapImpl so the base class can build typed wrappers from a pointer reference.
        super(ptrByRef);
    }

    /**
     * Returns the title of the trace stream.
     *
     * @return The trace stream's title.
     */
    public PbJnaString getTitle() {

        // Each call wraps the pointer returned by the native getter in a new JnaPbString object.
        return PbJnaString.wrap(JnaTrLibrary.trStreamTitle(this.ptrByRef.getValue()));
    }

    /**
     * Returns the identifier of the trace stream.
     *
     * @return The trace stream's identifier.
     */
    public PbJnaIdentifier getId() {

        return PbJnaIdentifier.wrap(JnaTrLibrary.trStreamIdentifier(this.ptrByRef.getValue()));
    }

    /**
     * Checks if the stream has a payload type set.
     *
     * @return {@code true} if the stream has a payload type set, false otherwise.
     */
    public boolean hasPayloadType() {

        return JnaTrLibrary.trStreamHasPayloadType(this.ptrByRef.getValue());
    }

    /**
     * Returns the payload type of the trace stream.
     *
     * @return The payload type of the trace stream.
     */
    public PbJnaString getPayloadType() {

        // Check hasPayloadType first; this getter makes no check of its own before reading the
        // value.
        return PbJnaString.wrap(JnaTrLibrary.trStreamPayloadType(this.ptrByRef.getValue()));
    }

    /**
     * Sets the payload type of the trace stream.
     *
     * @param payloadType The payload type.
     */
    public void setPayloadType(PbJnaString payloadType) {

        // Rejects null before the pointer is taken, so a missing payload type fails in Java rather
        // than in native code.
        PbArguments.checkNotNull(payloadType, "payloadType");

        JnaTrLibrary.trStreamSetPayloadType(this.ptrByRef.getValue(), Internals.ptr(payloadType));
    }

    /**
     * Sets the payload type of the trace stream.
     *
     * @param payloadType The payload type.
     */
    public void setPayloadType(String payloadType) {

        // The String overload converts to a native string, delegates, and releases the temporary
        // on every path.
        PbJnaString pbPayloadType = PbJnaString.createFrom(payloadType);

        try {

            this.setPayloadType(pbPayloadType);

        } finally {

            // Released even when the typed setter throws, such as on the null check.
            References.cleanup(pbPayloadType);
        }
    }

    /**
     * Deletes the payload type of the trace stream.
     */
    public void delPayloadType() {

        JnaTrLibrary.trStreamDelPayloadType(this.ptrByRef.getValue());
    }

    /**
     * Returns a flag indicating if this trace stream is marked as notable.
     *
     * @return {@code true} if this trace stream is marked as notable, {@code false} otherwise.
     */
    public boolean isNotable() {

        return JnaTrLibrary.trStreamNotable(this.ptrByRef.getValue());
    }

    /**
     * Marks the trace stream as notable.
     */
    public void setNotable() {

        JnaTrLibrary.trStreamSetNotable(this.ptrByRef.getValue());
    }

    /**
     * Deletes the notable marker from the trace stream.
     */
    public void delNotable() {

        JnaTrLibrary.trStreamDelNotable(this.ptrByRef.getValue());
    }

    /**
     * Checks if the stream has a flag set.
     *
     * @return {@code true} if the stream has a flag set, false otherwise.
     */
    public boolean hasFlag() {

        return JnaTrLibrary.trStreamHasFlag(this.ptrByRef.getValue());
    }

    /**
     * Returns the flag of the trace stream.
     *
     * @return The flag of the trace stream.
     */
    public TrStreamFlag getFlag() {

        // The native enum value is mapped back through TrStreamFlag.values(), so the Java enum
        // must list the same values the native side can return.
        return PbJnaEnumUtils.fromJna(
                JnaTrLibrary.trStreamFlag(this.ptrByRef.getValue()), TrStreamFlag.values());
    }

    /**
     * Sets the flag of the trace stream.
     *
     * @param flag The flag.
     */
    public void setFlag(TrStreamFlag flag) {

        // The flag is converted to its native form before the call; this method does not check for
        // null.
        JnaTrLibrary.trStreamSetFlag(
                this.ptrByRef.getValue(), PbJnaEnumUtils.toJna(flag));
    }

    /**
     * Deletes the flag from this trace stream.
     */
    public void delFlag() {

        JnaTrLibrary.trStreamDelFlag(this.ptrByRef.getValue());
    }

    /**
     * Checks if the stream has a configuration set.
     *
     * @return {@code true} if the stream has a configuration set, false otherwise.
     */
    public boolean hasConfiguration() {

        return JnaTrLibrary.trStreamHasConfiguration(this.ptrByRef.getValue());
    }

    /**
     * Returns the configuration of the trace stream.
     *
     * @return The configuration of the trace stream.
     */
    public PbJnaStore getConfiguration() {

        // Check hasConfiguration first; the getter only wraps whatever pointer the native call
        // returns.
        return PbJnaStore.wrap(JnaTrLibrary.trStreamConfiguration(this.ptrByRef.getValue()));
    }

    /**
     * Sets the configuration of the trace stream.
     *
     * @param configuration The trace stream configuration.
     */
    public void setConfiguration(PbJnaStore configuration) {

        JnaTrLibrary.trStreamSetConfiguration(
                this.ptrByRef.getValue(), Internals.ptr(configuration));
    }

    /**
     * Deletes the configuration of the trace stream.
     */
    public void delConfiguration() {

        JnaTrLibrary.trStreamDelConfiguration(this.ptrByRef.getValue());
    }

    /**
     * Sets the boolean property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyBool(PbJnaString address, boolean value) {

        // The address is passed unchecked; null handling for it is left to Internals.ptr and the
        // native call.
        JnaTrLibrary.trStreamSetPropertyBool(this.ptrByRef.getValue(), Internals.ptr(address), value);
    }

    /**
     * Sets the boolean property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyBool(String address, boolean value) {

        PbJnaString pbAddress = PbJnaString.createFrom(address);

        try {

            this.setPropertyBool(pbAddress, value);

        } finally {

            References.cleanup(pbAddress);
        }
    }

    /**
     * Sets the integer property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyInt(PbJnaString address, long value) {

        JnaTrLibrary.trStreamSetPropertyInt(this.ptrByRef.getValue(), Internals.ptr(address), value);
    }

    /**
     * Sets the integer property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyInt(String address, long value) {

        PbJnaString pbAddress = PbJnaString.createFrom(address);

        try {

            this.setPropertyInt(pbAddress, value);

        } finally {

            References.cleanup(pbAddress);
        }
    }

    /**
     * Sets the string property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyString(PbJnaString address, PbJnaString value) {

        JnaTrLibrary.trStreamSetPropertyString(
                this.ptrByRef.getValue(), Internals.ptr(address), Internals.ptr(value));
    }

    /**
     * Sets the string property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyString(String address, String value) {

        // Address and value are allocated in nested try blocks, so each is released exactly once
        // even if the second allocation fails.
        PbJnaString pbAddress = PbJnaString.createFrom(address);

        try {

            PbJnaString pbValue = PbJnaString.createFrom(value);

            try {

                this.setPropertyString(pbAddress, pbValue);

            } finally {

                // The value is released before the address, in reverse order of creation.
                References.cleanup(pbValue);
            }

        } finally {

            References.cleanup(pbAddress);
        }
    }

    /**
     * Sets the store property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyStore(PbJnaString address, PbJnaStore value) {

        JnaTrLibrary.trStreamSetPropertyStore(
                this.ptrByRef.getValue(), Internals.ptr(address), Internals.ptr(value));
    }

    /**
     * Sets the store property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyStore(String address, PbJnaStore value) {

        PbJnaString pbAddress = PbJnaString.createFrom(address);

        try {

            // Only the address is a temporary here; the store value stays owned by the caller.
            this.setPropertyStore(pbAddress, value);

        } finally {

            References.cleanup(pbAddress);
        }
    }

    /**
     * Sets the buffer property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyBuffer(PbJnaString address, PbJnaBuffer value) {

        JnaTrLibrary.trStreamSetPropertyBuffer(
                this.ptrByRef.getValue(), Internals.ptr(address), Internals.ptr(value));
    }

    /**
     * Sets the buffer property of the trace stream.
     *
     * @param address The property address.
     * @param value   The property value.
     */
    public void setPropertyBuffer(String address, PbJnaBuffer value) {

        PbJnaString pbAddress = PbJnaString.createFrom(address);

        try {

            // Only the address is a temporary here; the buffer value stays owned by the caller.
            this.setPropertyBuffer(pbAddress, value);

        } finally {

            References.cleanup(pbAddress);
        }
    }

    /**
     * Deletes a property value of the trace stream.
     *
     * @param address The property address.
     */
    public void delProperty(PbJnaString address) {

        JnaTrLibrary.trStreamDelProperty(
                this.ptrByRef.getValue(), Internals.ptr(address));
    }

    /**
     * Deletes a property value of the trace stream.
     *
     * @param address The property address.
     */
    public void delProperty(String address) {

        PbJnaString pbAddress = PbJnaString.createFrom(address);

        try {

            this.delProperty(pbAddress);

        } finally {

            References.cleanup(pbAddress);
        }
    }

    /**
     * Appends text to the trace stream.
     *
     * @param text The text to append.
     */
    public void append(PbJnaString text) {

        // Rejects null text before it reaches native code.
        PbArguments.checkNotNull(text, "text");

        JnaTrLibrary.trStreamText(this.ptrByRef.getValue(), Internals.ptr(text));
    }

    /**
     * Appends text to the trace stream.
     *
     * @param text The text to append.
     */
    public void append(String text) {

        PbJnaString pbText = PbJnaString.createFrom(text);

        try {

            this.append(pbText);

        } finally {

            References.cleanup(pbText);
        }
    }

    /**
     * Appends text to the trace stream.
     *
     * @param formatText String as {@link String#format(String, Object...)}.
     * @param args       Arguments for format string.
     */
    public void appendFmt(String formatText, Object... args) {

        PbArguments.checkNotNull(formatText, "formatText");
        // Both checks run before formatting, so a null format string or array fails with the
        // argument name rather than inside String.format.
        PbArguments.checkNotNull(args, "args");

        // Formatting happens entirely in Java, e.g. "%d items" with 3 gives "3 items", which is
        // then appended as plain text.
        String text = String.format(formatText, args);

        this.append(text);
    }

    /**
     * Appends text with a trace buffer to the trace stream.
     *
     * @param buf        The trace buffer.
     * @param text       The text to append.
     * @param highVolume Flag indicating that the text data might be of high volume.
     */
    public void appendBuffer(PbJnaBuffer buf, boolean highVolume, PbJnaString text) {

        PbArguments.checkNotNull(buf, "buf");
        PbArguments.checkNotNull(text, "text");

        // The native argument order is stream, highVolume, buffer, text, which differs from this
        // method's parameter order.
        JnaTrLibrary.trStreamMessage(this.ptrByRef.getValue(), highVolume, Internals.ptr(buf), Internals.ptr(text));
    }

    /**
     * Appends text with a trace buffer to the trace stream.
     *
     * @param buf        The trace buffer.
     * @param text       The text to append.
     * @param highVolume Flag indicating that the text data might be of high volume.
     */
    public void appendBuffer(PbJnaBuffer buf, boolean highVolume, String text) {

        // Text is checked before conversion; the buffer is checked by the typed overload.
        PbArguments.checkNotNull(text, "text");

        PbJnaString pbText = PbJnaString.createFrom(text);

        try {

            this.appendBuffer(buf, highVolume, pbText);

        } finally {

            References.cleanup(pbText);
        }
    }

    /**
     * Appends text with a trace buffer to the trace stream.
     *
     * @param buf        The trace buffer.
     * @param highVolume Flag indicating that the text data might be of high volume.
     * @param formatText String as {@link String#format(String, Object...)}.
     * @param args       Arguments for format string.
     */
    public void appendFmtBuffer(PbJnaBuffer buf, boolean highVolume, String formatText, Object... args) {

        // The buffer is checked here as well so a null buffer fails before String.format runs.
        PbArguments.checkNotNull(buf, "buf");
        PbArguments.checkNotNull(formatText, "formatText");
        PbArguments.checkNotNull(args, "args");

        this.appendBuffer(buf, highVolume, String.format(formatText, args));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JnaTrStream wrapImpl(PointerByReference ptrByRef) {

        // Used by the base class to build a wrapper of this exact type from a pointer reference.
        return new JnaTrStream(ptrByRef);
    }
}
