/*
 * Wraps a native trace stream handle and forwards text, buffer messages and stream attributes to
 * TrJnaLibrary. Each instance method reads the current handle from the inherited ptrByRef and
 * passes it as the first native argument. On the way it converts Java values: native objects
 * become their pointers, and TrStreamFlag becomes a long and back via PbJnaEnumUtils. Java String
 * overloads create a temporary PbJnaString, delegate to the PbJnaString overload and pass the
 * temporary to References.cleanup in a finally block. Getters wrap the pointers the native side
 * returns.
 */
package de.galberex.trace.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNames;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaIdentifier;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tr.TrStreamFlag;

/**
 * Trace stream class. Use this class to collect text outputs and objects.
 */
public final class TrJnaStream extends PbJnaObject<TrJnaStream>
{
    /**
     * Create a new stream.
     *
     * \param title The name to help identifying the stream.
     * \return A new stream instance.
     */
    public static TrJnaStream create(final PbJnaString title)
    {
        // The handle returned by the native create call is taken over by the new wrapper through
        // the Pointer constructor.
        return new TrJnaStream(TrJnaLibrary.trStreamCreate(Internals.ptr((PbJnaObject) title)));
    }

    /**
     * Create a new stream.
     *
     * \param title The name to help identifying the stream.
     * \return A new stream instance.
     */
    public static TrJnaStream create(final String title)
    {
        final PbJnaString pbTitle = PbJnaString.createFrom(title);

        try
        {
            return create(pbTitle);
        }
        finally
        {
            // Cleanup runs in finally, so the temporary title is handed back even when create
            // throws.
            References.cleanup(pbTitle);
        }
    }

    /**
     * Wrap Trace Stream.
     * @param ptr pointer to wrap.
     * @return wrapped object.
     */
    public static TrJnaStream wrap(final Pointer ptr)
    {
        // Wraps a handle obtained elsewhere; no native stream is created.
        return new TrJnaStream(ptr);
    }

    /**
     * Wrap with pointer.
     * @param ptr pointer.
     */
    private TrJnaStream(final Pointer ptr)
    {
        super(ptr);
    }

    /**
     * Wrap with pointer by reference.
     * @param ptrByRef pointer by reference.
     */
    private TrJnaStream(final PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    public PbJnaString getTitle()
    {
        // Each call wraps the pointer returned by trStreamTitle anew, and no title is cached on
        // the Java side.
        return PbJnaString.wrap(TrJnaLibrary.trStreamTitle(ptrByRef.getValue()));
    }

    public PbJnaIdentifier getId()
    {
        return PbJnaIdentifier.wrap(TrJnaLibrary.trStreamIdentifier(ptrByRef.getValue()));
    }

    /**
     * Check this before getPayloadType, because that getter wraps whatever pointer the native side
     * returns and has no presence check of its own.
     */
    public boolean hasPayloadType()
    {
        return TrJnaLibrary.trStreamHasPayloadType(ptrByRef.getValue());
    }

    public PbJnaString getPayloadType()
    {
        return PbJnaString.wrap(TrJnaLibrary.trStreamPayloadType(ptrByRef.getValue()));
    }

    public void setPayloadType(final PbJnaString payloadType)
    {
        PbArguments.checkNotNull(payloadType, "payloadType");
        TrJnaLibrary.trStreamSetPayloadType(ptrByRef.getValue(), Internals.ptr((PbJnaObject) payloadType));
    }

    public void setPayloadType(final String payloadType)
    {
        final PbJnaString pbPayloadType = PbJnaString.createFrom(payloadType);

        try
        {
            setPayloadType(pbPayloadType);
        }
        finally
        {
            References.cleanup(pbPayloadType);
        }
    }

    public void delPayloadType()
    {
        TrJnaLibrary.trStreamDelPayloadType(ptrByRef.getValue());
    }

    public boolean isNotable()
    {
        return TrJnaLibrary.trStreamNotable(ptrByRef.getValue());
    }

    public void setNotable()
    {
        TrJnaLibrary.trStreamSetNotable(ptrByRef.getValue());
    }

    public void delNotable()
    {
        TrJnaLibrary.trStreamDelNotable(ptrByRef.getValue());
    }

    public boolean hasFlag()
    {
        return TrJnaLibrary.trStreamHasFlag(ptrByRef.getValue());
    }

    public TrStreamFlag getFlag()
    {
        // PbJnaEnumUtils turns the native long back into a TrStreamFlag by looking it up among
        // TrStreamFlag.values(). This getter does not call hasFlag itself.
        return PbJnaEnumUtils.fromJna(TrJnaLibrary.trStreamFlag(ptrByRef.getValue()), TrStreamFlag.values());
    }

    public void setFlag(final TrStreamFlag flag)
    {
        // Reverse of the conversion in getFlag: the enum constant becomes the long that
        // trStreamSetFlag expects.
        TrJnaLibrary.trStreamSetFlag(ptrByRef.getValue(), PbJnaEnumUtils.toJna(flag));
    }

    public void delFlag()
    {
        TrJnaLibrary.trStreamDelFlag(ptrByRef.getValue());
    }

    public boolean hasConfiguration()
    {
        return TrJnaLibrary.trStreamHasConfiguration(ptrByRef.getValue());
    }

    public PbJnaStore getConfiguration()
    {
        return PbJnaStore.wrap(TrJnaLibrary.trStreamConfiguration(ptrByRef.getValue()));
    }

    public void setConfiguration(final PbJnaStore configuration)
    {
        TrJnaLibrary.trStreamSetConfiguration(ptrByRef.getValue(), Internals.ptr((PbJnaObject) configuration));
    }

    public void delConfiguration()
    {
        TrJnaLibrary.trStreamDelConfiguration(ptrByRef.getValue());
    }

    public void setPropertyBool(final PbJnaString address, final boolean value)
    {
        TrJnaLibrary.trStreamSetPropertyBool(ptrByRef.getValue(), Internals.ptr((PbJnaObject) address), value);
    }

    public void setPropertyBool(final String address, final boolean value)
    {
        // PbNames validates the address before any native string is created, so a rejected address
        // leaves nothing to clean up.
        PbNames.checkArgCamelCaseOk(address, "address", true);
        final PbJnaString pbAddress = PbJnaString.createFrom(address);

        try
        {
            setPropertyBool(pbAddress, value);
        }
        finally
        {
            References.cleanup(pbAddress);
        }
    }

    public void setPropertyInt(final PbJnaString address, final long value)
    {
        TrJnaLibrary.trStreamSetPropertyInt(ptrByRef.getValue(), Internals.ptr((PbJnaObject) address), value);
    }

    public void setPropertyInt(final String address, final long value)
    {
        PbNames.checkArgCamelCaseOk(address, "address", true);
        final PbJnaString pbAddress = PbJnaString.createFrom(address);

        try
        {
            setPropertyInt(pbAddress, value);
        }
        finally
        {
            References.cleanup(pbAddress);
        }
    }

    public void setPropertyString(final PbJnaString address, final PbJnaString value)
    {
        TrJnaLibrary.trStreamSetPropertyString(ptrByRef.getValue(), Internals.ptr((PbJnaObject) address), Internals.ptr((PbJnaObject) value));
    }

    public void setPropertyString(final String address, final String value)
    {
        // Nested try blocks give each temporary its own cleanup. If creating the value string
        // throws, the address is still cleaned up. On normal return the value is cleaned up before
        // the address.
        final PbJnaString pbAddress = PbJnaString.createFrom(address);

        try
        {
            final PbJnaString pbValue = PbJnaString.createFrom(value);

            try
            {
                setPropertyString(pbAddress, pbValue);
            }
            finally
            {
                References.cleanup(pbValue);
            }
        }
        finally
        {
            References.cleanup(pbAddress);
        }
    }

    public void setPropertyStore(final PbJnaString address, final PbJnaStore value)
    {
        TrJnaLibrary.trStreamSetPropertyStore(ptrByRef.getValue(), Internals.ptr((PbJnaObject) address), Internals.ptr((PbJnaObject) value));
    }

    public void setPropertyStore(final String address, final PbJnaStore value)
    {
        PbNames.checkArgCamelCaseOk(address, "address", true);
        final PbJnaString pbAddress = PbJnaString.createFrom(address);

        try
        {
            // Only the address is a temporary here; value is the caller's own PbJnaStore and is
            // not passed to cleanup.
            setPropertyStore(pbAddress, value);
        }
        finally
        {
            References.cleanup(pbAddress);
        }
    }

    public void setPropertyBuffer(final PbJnaString address, final PbJnaBuffer value)
    {
        TrJnaLibrary.trStreamSetPropertyBuffer(ptrByRef.getValue(), Internals.ptr((PbJnaObject) address), Internals.ptr((PbJnaObject) value));
    }

    public void setPropertyBuffer(final String address, final PbJnaBuffer value)
    {
        PbNames.checkArgCamelCaseOk(address, "address", true);
        final PbJnaString pbAddress = PbJnaString.createFrom(address);

        try
        {
            setPropertyBuffer(pbAddress, value);
        }
        finally
        {
            References.cleanup(pbAddress);
        }
    }

    public void delProperty(final PbJnaString address)
    {
        TrJnaLibrary.trStreamDelProperty(ptrByRef.getValue(), Internals.ptr((PbJnaObject) address));
    }

    public void delProperty(final String address)
    {
        PbNames.checkArgCamelCaseOk(address, "address", true);
        final PbJnaString pbAddress = PbJnaString.createFrom(address);

        try
        {
            delProperty(pbAddress);
        }
        finally
        {
            References.cleanup(pbAddress);
        }
    }

    public void append(final PbJnaString text)
    {
        PbArguments.checkNotNull(text, "text");
        TrJnaLibrary.trStreamText(ptrByRef.getValue(), Internals.ptr((PbJnaObject) text));
    }

    public void append(final String text)
    {
        final PbJnaString pbText = PbJnaString.createFrom(text);

        try
        {
            append(pbText);
        }
        finally
        {
            References.cleanup(pbText);
        }
    }

    public void appendFmt(final String formatText, final Object... args)
    {
        // Both the pattern and the argument array are checked before formatting; a call with no
        // extra arguments, as in appendFmt("done"), passes an empty array, not null.
        PbArguments.checkNotNull(formatText, "formatText");
        PbArguments.checkNotNull(args, "args");
        // String.format uses the default locale and throws IllegalFormatException on a bad pattern
        // before anything reaches the stream. For example, appendFmt("%d of %d", 3, 7) appends "3
        // of 7" through the String overload of append.
        final String text = String.format(formatText, args);
        append(text);
    }

    public void appendBuffer(final PbJnaBuffer buf, final boolean highVolume, final PbJnaString text)
    {
        PbArguments.checkNotNull(buf, "buf");
        PbArguments.checkNotNull(text, "text");

        // Unlike append, this sends a buffer together with its text in one native message call;
        // highVolume is passed through unchanged.
        TrJnaLibrary.trStreamMessage(
            ptrByRef.getValue(),
            highVolume,
            Internals.ptr((PbJnaObject) buf),
            Internals.ptr((PbJnaObject) text));
    }

    public void appendBuffer(final PbJnaBuffer buf, final boolean highVolume, final String text)
    {
        // Only text is checked here, before conversion; buf is checked by the delegate after the
        // temporary string exists. A null buf therefore still reaches the finally block and its
        // cleanup.
        PbArguments.checkNotNull(text, "text");
        final PbJnaString pbText = PbJnaString.createFrom(text);

        try
        {
            appendBuffer(buf, highVolume, pbText);
        }
        finally
        {
            References.cleanup(pbText);
        }
    }

    public void appendFmtBuffer(final PbJnaBuffer buf, final boolean highVolume, final String formatText, final Object... args)
    {
        PbArguments.checkNotNull(buf, "buf");
        PbArguments.checkNotNull(formatText, "formatText");
        PbArguments.checkNotNull(args, "args");
        // The formatted text goes through the String overload, which checks it, converts it to a
        // temporary native string and cleans that up afterwards.
        appendBuffer(buf, highVolume, String.format(formatText, args));
    }

    /**
     * Base-class hook that builds a stream from a PointerByReference while keeping the concrete
     * type TrJnaStream.
     */
    @Override
    protected TrJnaStream wrapImpl(PointerByReference ptrByRef)
    {
        return new TrJnaStream(ptrByRef);
    }
}
