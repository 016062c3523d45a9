/*
 * Declares the static native functions of the trace API over raw JNA pointers. They cover creating
 * and completing anchors on a trace stream, creating streams, writing text and messages to them,
 * and reading, setting and removing stream attributes and properties. Flag sets and single flags
 * cross the boundary as long values. Module startup registers the class with XzwoJnaUtils under a
 * native library name, and shutdown unregisters it by class.
 */
package de.galberex.xzwo_jna.tr;

import com.sun.jna.Pointer;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaTrLibrary {

    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
        @Override
        protected void startup() {
            XzwoJnaUtils.registerXzwoLibrary(JnaTrLibrary.class, "anynodefe-tr");
        }
    };
    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {
            XzwoJnaUtils.unregisterXzwoLibrary(JnaTrLibrary.class);
        }
    };

    /**
     * JnaTrAnchor.create and createWithAnnotation fill flagSet by converting a PbFlagSet of anchor
     * flags with PbJnaFlagSetUtils.toFlagSetJna. trAnchorFlagsValid takes a flag set in the same
     * long form.
     */
    public static native Pointer trAnchorCreate(Pointer stream,
                                                long flagSet);
    public static native Pointer trAnchorCreateWithAnnotation(Pointer stream,
                                                              long flagSet,
                                                              Pointer annotation);
    /**
     * Takes the anchor first and the stream whose section it guards second; JnaTrAnchor.complete
     * passes its own pointer and then the given stream in that order.
     */
    public static native void trAnchorComplete(Pointer anchor,
                                               Pointer stream);
    public static native void trAnchorCompleteWithAnnotation(Pointer anchor,
                                                             Pointer stream,
                                                             Pointer annotation);
    public static native boolean trAnchorFlagsValid(long flagSet);
    
    public static native Pointer trStreamCreate(Pointer source);
    /**
     * JNA passes the Java String argument as a native C string, and cstrNulOffset travels
     * alongside it as a separate long.
     */
    public static native Pointer trStreamCreateCstr(String cstr,
                                                    long cstrNulOffset);
    public static native Pointer trStreamTitle(Pointer stream);
    public static native Pointer trStreamIdentifier(Pointer stream);
    public static native void trStreamText(Pointer stream,
                                           Pointer text);
    public static native void trStreamMessage(Pointer stream,
                                              boolean isNotable,
                                              Pointer title,
                                              Pointer text);
    /**
     * Payload type, flag and configuration each follow one pattern: a getter, a Has query, a Set,
     * and a Del that removes the value.
     */
    public static native Pointer trStreamPayloadType(Pointer stream);
    public static native boolean trStreamHasPayloadType(Pointer stream);
    public static native void trStreamSetPayloadType(Pointer stream, Pointer payloadType);
    public static native void trStreamDelPayloadType(Pointer stream);
    public static native boolean trStreamNotable(Pointer stream);
    public static native void trStreamSetNotable(Pointer stream);
    public static native void trStreamDelNotable(Pointer stream);
    public static native long trStreamFlag(Pointer stream);
    public static native boolean trStreamHasFlag(Pointer stream);
    public static native void trStreamSetFlag(Pointer stream, long flag);
    public static native void trStreamDelFlag(Pointer stream);
    public static native Pointer trStreamConfiguration(Pointer stream);
    public static native boolean trStreamHasConfiguration(Pointer stream);
    public static native void trStreamSetConfiguration(Pointer stream, Pointer conf);
    public static native void trStreamDelConfiguration(Pointer stream);
    /**
     * Provides one setter per value type, each keyed by a property pointer; trStreamDelProperty
     * removes a property without taking its type.
     */
    public static native void trStreamSetPropertyBool(Pointer stream, Pointer property, boolean data);
    public static native void trStreamSetPropertyInt(Pointer stream, Pointer property, long data);
    public static native void trStreamSetPropertyString(Pointer stream, Pointer property, Pointer string);
    public static native void trStreamSetPropertyBuffer(Pointer stream, Pointer property, Pointer buffer);
    public static native void trStreamSetPropertyStore(Pointer stream, Pointer property, Pointer store);
    public static native void trStreamDelProperty(Pointer stream, Pointer property);
    /**
     * Converts between the string form and a single flag as a long, the same type trStreamFlag
     * returns and trStreamSetFlag accepts.
     */
    public static native long trStreamFlagFromString(Pointer string);
    public static native Pointer trStreamFlagToString(long flag);

}
