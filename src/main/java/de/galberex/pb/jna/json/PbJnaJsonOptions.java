/*
 * Wraps a native JSON options object, reached through JNA, in a Java API where each of ten
 * settings either holds an explicit value or falls back to the native default. Each getter first
 * asks the native side whether the default is in force, reads the value only if it is not, and
 * otherwise returns PbDefaultable.getDefault(). Setters convert Java enums, flag sets, integers or
 * strings to native form; getters hand native calls the current pointer, while setters hand over
 * the holder ptrByRef itself. createFrom(PbJsonOptions) and toJsonOptions move the same ten
 * settings in and out, so the two lists must stay in step.
 */
package de.galberex.pb.jna.json;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCharset;
import de.galberex.pb.PbCharsetFlag;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbNlfFlag;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.json2.PbJsonFlag;
import de.galberex.pb.json2.PbJsonOptions;
import de.galberex.base.refcount.References;
import de.galberex.pb.unicode.PbUnicodeNormalForm;

/**
 * The holder ptrByRef used throughout is not declared here, so it is inherited from PbJnaObject.
 */
public final class PbJnaJsonOptions extends PbJnaObject<PbJnaJsonOptions> {

    /**
     * Asks the native library for a new options object and wraps the pointer it returns.
     */
    public static PbJnaJsonOptions create() {
        return wrap(PbJnaLibrary.pbJsonOptionsCreate());
    }

    /**
     * The copy is made on the native side from the source's pointer, so the result wraps whatever
     * object that call returns rather than sharing the source wrapper.
     */
    public static PbJnaJsonOptions createFrom(final PbJnaJsonOptions source) {
        PbArguments.checkNotNull(source, "source");
        return wrap(PbJnaLibrary.pbJsonOptionsCreateFrom(source._ptr()));
    }

    /**
     * Builds a native object from the Java value object, applying the ten settings in the same
     * order toJsonOptions reads them; if any setter throws part way, the exception propagates and
     * the partly filled object is never returned.
     */
    public static PbJnaJsonOptions createFrom(final PbJsonOptions source) {
        PbArguments.checkNotNull(source, "source");
        final PbJnaJsonOptions result = create();
        result.setFlags(source.getFlags());
        result.setDecodeCharset(source.getDecodeCharset());
        result.setDecodeCharsetFlags(source.getDecodeCharsetFlags());
        result.setDecodeMaxDepth(source.getDecodeMaxDepth());
        result.setDecodeNlfFlags(source.getDecodeNlfFlags());
        result.setDecodeUnicodeNormalForm(source.getDecodeUnicodeNormalForm());
        result.setEncodeCharset(source.getEncodeCharset());
        result.setEncodeCharsetFlags(source.getEncodeCharsetFlags());
        result.setEncodeIndent(source.getEncodeIndent());
        result.setEncodeNlfFlags(source.getEncodeNlfFlags());
        return result;
    }

    /**
     * No native call is made here; the pointer is wrapped exactly as passed.
     */
    public static PbJnaJsonOptions wrap(final Pointer ptr) {
        return new PbJnaJsonOptions(ptr);
    }

    private PbJnaJsonOptions(final Pointer ptr) {
        super(ptr);
    }

    /**
     * Used by wrapImpl when the base class needs a new wrapper around a reference holder.
     */
    private PbJnaJsonOptions(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Reads the default marker first and touches the native value only when an explicit one is
     * set; the native flags are rebuilt into a typed set from PbJsonFlag's constants and class.
     */
    public PbDefaultable<PbFlagSet<PbJsonFlag>> flags() {
        if (!flagsDefault()) {
            return PbDefaultable.of(
                    PbJnaFlagSetUtils.fromFlagSetJna(
                            PbJnaLibrary.pbJsonOptionsFlags(ptrByRef.getValue()),
                            PbJsonFlag.values(),
                            PbJsonFlag.class));
        }
        return PbDefaultable.getDefault();
    }

    /**
     * True means the native object uses its default for this setting; flags() relies on this check
     * before reading a value.
     */
    public boolean flagsDefault() {
        return PbJnaLibrary.pbJsonOptionsFlagsDefault(ptrByRef.getValue());
    }

    /**
     * Passes the holder ptrByRef itself rather than its value, which lets the native call replace
     * the pointer the holder keeps.
     */
    public void setFlags(final PbFlagSet<PbJsonFlag> flags) {
        PbJnaLibrary.pbJsonOptionsSetFlags(ptrByRef, PbJnaFlagSetUtils.toFlagSetJna(flags));
    }

    /**
     * Null is rejected first; a wrapper with a value goes to the value overload, and a default
     * wrapper resets the setting instead.
     */
    public void setFlags(final PbDefaultable<PbFlagSet<PbJsonFlag>> flags) {
        PbArguments.checkNotNull(flags, "flags");
        if (!flags.isDefault()) {
            setFlags(flags.get());
        } else {
            setFlagsDefault();
        }
    }

    public void setFlagsDefault() {
        PbJnaLibrary.pbJsonOptionsSetFlagsDefault(ptrByRef);
    }

    /**
     * Same default-first read as flags(); the native charset value is mapped back to one of the
     * PbCharset constants.
     */
    public PbDefaultable<PbCharset> decodeCharset() {
        if (!decodeCharsetDefault()) {
            return PbDefaultable.of(
                    PbJnaEnumUtils.fromJna(
                            PbJnaLibrary.pbJsonOptionsDecodeCharset(ptrByRef.getValue()),
                            PbCharset.values()));
        }
        return PbDefaultable.getDefault();
    }

    public boolean decodeCharsetDefault() {
        return PbJnaLibrary.pbJsonOptionsDecodeCharsetDefault(ptrByRef.getValue());
    }

    /**
     * The enum is turned into its native value by PbJnaEnumUtils.toJna before the call.
     */
    public void setDecodeCharset(final PbCharset decodeCharset) {
        PbJnaLibrary.pbJsonOptionsSetDecodeCharset(ptrByRef, PbJnaEnumUtils.toJna(decodeCharset));
    }

    /**
     * Same null check and default-or-value dispatch as the flags overload.
     */
    public void setDecodeCharset(final PbDefaultable<PbCharset> decodeCharset) {
        PbArguments.checkNotNull(decodeCharset, "decodeCharset");
        if (!decodeCharset.isDefault()) {
            setDecodeCharset(decodeCharset.get());
        } else {
            setDecodeCharsetDefault();
        }
    }

    public void setDecodeCharsetDefault() {
        PbJnaLibrary.pbJsonOptionsSetDecodeCharsetDefault(ptrByRef);
    }

    /**
     * Flags for the decode charset share the PbCharsetFlag type with the encode side but are a
     * separate native setting.
     */
    public PbDefaultable<PbFlagSet<PbCharsetFlag>> decodeCharsetFlags() {
        if (!decodeCharsetFlagsDefault()) {
            return PbDefaultable.of(
                    PbJnaFlagSetUtils.fromFlagSetJna(
                            PbJnaLibrary.pbJsonOptionsDecodeCharsetFlags(ptrByRef.getValue()),
                            PbCharsetFlag.values(),
                            PbCharsetFlag.class));
        }
        return PbDefaultable.getDefault();
    }

    public boolean decodeCharsetFlagsDefault() {
        return PbJnaLibrary.pbJsonOptionsDecodeCharsetFlagsDefault(ptrByRef.getValue());
    }

    /**
     * Converts the typed set with toFlagSetJna, then passes the holder so the native call can
     * update the pointer.
     */
    public void setDecodeCharsetFlags(final PbFlagSet<PbCharsetFlag> decodeCharsetFlags) {
        PbJnaLibrary.pbJsonOptionsSetDecodeCharsetFlags(
                ptrByRef,
                PbJnaFlagSetUtils.toFlagSetJna(decodeCharsetFlags));
    }

    /**
     * Default wrappers reset the setting; others forward their flag set to the overload above.
     */
    public void setDecodeCharsetFlags(final PbDefaultable<PbFlagSet<PbCharsetFlag>> decodeCharsetFlags) {
        PbArguments.checkNotNull(decodeCharsetFlags, "decodeCharsetFlags");
        if (!decodeCharsetFlags.isDefault()) {
            setDecodeCharsetFlags(decodeCharsetFlags.get());
        } else {
            setDecodeCharsetFlagsDefault();
        }
    }

    public void setDecodeCharsetFlagsDefault() {
        PbJnaLibrary.pbJsonOptionsSetDecodeCharsetFlagsDefault(ptrByRef);
    }

    /**
     * Only reads the depth when an explicit value is set.
     */
    public PbDefaultable<PbIntPositive> decodeMaxDepth() {
        if (!decodeMaxDepthDefault()) {
            // The native getter yields a long, while PbIntPositive is built from an int.
            final long decodeMaxDepth = PbJnaLibrary.pbJsonOptionsDecodeMaxDepth(ptrByRef.getValue());
            // Checked before the narrowing cast, because a bare (int) cast wraps silently:
            // 4294967297 would become 1.
            PbIntegers.assertOk(decodeMaxDepth, "decodeMaxDepth");
            return PbDefaultable.of(PbIntPositive.valueOf((int) decodeMaxDepth));
        }
        return PbDefaultable.getDefault();
    }

    public boolean decodeMaxDepthDefault() {
        return PbJnaLibrary.pbJsonOptionsDecodeMaxDepthDefault(ptrByRef.getValue());
    }

    /**
     * The null check must come first, since intValue() is called before the native setter runs.
     */
    public void setDecodeMaxDepth(final PbIntPositive decodeMaxDepth) {
        PbArguments.checkNotNull(decodeMaxDepth, "decodeMaxDepth");
        PbJnaLibrary.pbJsonOptionsSetDecodeMaxDepth(ptrByRef, decodeMaxDepth.intValue());
    }

    /**
     * Routes a plain int through PbIntPositive.valueOf so it takes the same path as the typed
     * overload.
     */
    public void setDecodeMaxDepth(final int decodeMaxDepth) {
        setDecodeMaxDepth(PbIntPositive.valueOf(decodeMaxDepth));
    }

    /**
     * A default wrapper resets the depth; otherwise its PbIntPositive goes to the typed setter.
     */
    public void setDecodeMaxDepth(final PbDefaultable<PbIntPositive> decodeMaxDepth) {
        PbArguments.checkNotNull(decodeMaxDepth, "decodeMaxDepth");
        if (!decodeMaxDepth.isDefault()) {
            setDecodeMaxDepth(decodeMaxDepth.get());
        } else {
            setDecodeMaxDepthDefault();
        }
    }

    public void setDecodeMaxDepthDefault() {
        PbJnaLibrary.pbJsonOptionsSetDecodeMaxDepthDefault(ptrByRef);
    }

    /**
     * Decode newline flags are read with the same default-first pattern and rebuilt from
     * PbNlfFlag's constants.
     */
    public PbDefaultable<PbFlagSet<PbNlfFlag>> decodeNlfFlags() {
        if (!decodeNlfFlagsDefault()) {
            return PbDefaultable.of(
                    PbJnaFlagSetUtils.fromFlagSetJna(
                            PbJnaLibrary.pbJsonOptionsDecodeNlfFlags(ptrByRef.getValue()),
                            PbNlfFlag.values(),
                            PbNlfFlag.class));
        }
        return PbDefaultable.getDefault();
    }

    public boolean decodeNlfFlagsDefault() {
        return PbJnaLibrary.pbJsonOptionsDecodeNlfFlagsDefault(ptrByRef.getValue());
    }

    /**
     * Converted to native form, then handed over with the holder, as for the other flag sets.
     */
    public void setDecodeNlfFlags(final PbFlagSet<PbNlfFlag> decodeNlfFlags) {
        PbJnaLibrary.pbJsonOptionsSetDecodeNlfFlags(
                ptrByRef,
                PbJnaFlagSetUtils.toFlagSetJna(decodeNlfFlags));
    }

    public void setDecodeNlfFlags(final PbDefaultable<PbFlagSet<PbNlfFlag>> decodeNlfFlags) {
        PbArguments.checkNotNull(decodeNlfFlags, "decodeNlfFlags");
        if (!decodeNlfFlags.isDefault()) {
            setDecodeNlfFlags(decodeNlfFlags.get());
        } else {
            setDecodeNlfFlagsDefault();
        }
    }

    public void setDecodeNlfFlagsDefault() {
        PbJnaLibrary.pbJsonOptionsSetDecodeNlfFlagsDefault(ptrByRef);
    }

    /**
     * The native normal form value is mapped back to one of the PbUnicodeNormalForm constants.
     */
    public PbDefaultable<PbUnicodeNormalForm> decodeUnicodeNormalForm() {
        if (!decodeUnicodeNormalFormDefault()) {
            return PbDefaultable.of(PbJnaEnumUtils.fromJna(
                    PbJnaLibrary.pbJsonOptionsDecodeUnicodeNormalForm(ptrByRef.getValue()),
                    PbUnicodeNormalForm.values()));
        }
        return PbDefaultable.getDefault();
    }

    public boolean decodeUnicodeNormalFormDefault() {
        return PbJnaLibrary.pbJsonOptionsDecodeUnicodeNormalFormDefault(ptrByRef.getValue());
    }

    /**
     * The enum is converted with PbJnaEnumUtils.toJna before reaching the native setter.
     */
    public void setDecodeUnicodeNormalForm(final PbUnicodeNormalForm decodeUnicodeNormalForm) {
        PbJnaLibrary.pbJsonOptionsSetDecodeUnicodeNormalForm(
                ptrByRef, PbJnaEnumUtils.toJna(decodeUnicodeNormalForm));
    }

    /**
     * Null is rejected; a default wrapper clears the normal form, otherwise its value is set.
     */
    public void setDecodeUnicodeNormalForm(final PbDefaultable<PbUnicodeNormalForm> decodeUnicodeNormalForm) {
        PbArguments.checkNotNull(decodeUnicodeNormalForm, "decodeUnicodeNormalForm");
        if (!decodeUnicodeNormalForm.isDefault()) {
            setDecodeUnicodeNormalForm(decodeUnicodeNormalForm.get());
        } else {
            setDecodeUnicodeNormalFormDefault();
        }
    }

    public void setDecodeUnicodeNormalFormDefault() {
        PbJnaLibrary.pbJsonOptionsSetDecodeUnicodeNormalFormDefault(ptrByRef);
    }

    /**
     * Read side for the encode charset, kept separate from decodeCharset on the native object.
     */
    public PbDefaultable<PbCharset> encodeCharset() {
        if (!encodeCharsetDefault()) {
            return PbDefaultable.of(
                    PbJnaEnumUtils.fromJna(
                            PbJnaLibrary.pbJsonOptionsEncodeCharset(ptrByRef.getValue()),
                            PbCharset.values()));
        }
        return PbDefaultable.getDefault();
    }

    public boolean encodeCharsetDefault() {
        return PbJnaLibrary.pbJsonOptionsEncodeCharsetDefault(ptrByRef.getValue());
    }

    public void setEncodeCharset(final PbCharset encodeCharset) {
        PbJnaLibrary.pbJsonOptionsSetEncodeCharset(
                ptrByRef, PbJnaEnumUtils.toJna(encodeCharset));
    }

    /**
     * Same dispatch as the decode charset overload, but against the encode setting.
     */
    public void setEncodeCharset(final PbDefaultable<PbCharset> encodeCharset) {
        PbArguments.checkNotNull(encodeCharset, "encodeCharset");
        if (!encodeCharset.isDefault()) {
            setEncodeCharset(encodeCharset.get());
        } else {
            setEncodeCharsetDefault();
        }
    }

    public void setEncodeCharsetDefault() {
        PbJnaLibrary.pbJsonOptionsSetEncodeCharsetDefault(ptrByRef);
    }

    /**
     * Encode charset flags are read only when no default is in force.
     */
    public PbDefaultable<PbFlagSet<PbCharsetFlag>> encodeCharsetFlags() {
        if (!encodeCharsetFlagsDefault()) {
            return PbDefaultable.of(
                    PbJnaFlagSetUtils.fromFlagSetJna(
                            PbJnaLibrary.pbJsonOptionsEncodeCharsetFlags(ptrByRef.getValue()),
                            PbCharsetFlag.values(),
                            PbCharsetFlag.class));
        }
        return PbDefaultable.getDefault();
    }

    public boolean encodeCharsetFlagsDefault() {
        return PbJnaLibrary.pbJsonOptionsEncodeCharsetFlagsDefault(ptrByRef.getValue());
    }

    public void setEncodeCharsetFlags(final PbFlagSet<PbCharsetFlag> encodeCharsetFlags) {
        PbJnaLibrary.pbJsonOptionsSetEncodeCharsetFlags(
                ptrByRef,
                PbJnaFlagSetUtils.toFlagSetJna(encodeCharsetFlags));
    }

    /**
     * A default wrapper resets the encode charset flags; otherwise its set is forwarded.
     */
    public void setEncodeCharsetFlags(final PbDefaultable<PbFlagSet<PbCharsetFlag>> encodeCharsetFlags) {
        PbArguments.checkNotNull(encodeCharsetFlags, "encodeCharsetFlags");
        if (!encodeCharsetFlags.isDefault()) {
            setEncodeCharsetFlags(encodeCharsetFlags.get());
        } else {
            setEncodeCharsetFlagsDefault();
        }
    }

    public void setEncodeCharsetFlagsDefault() {
        PbJnaLibrary.pbJsonOptionsSetEncodeCharsetFlagsDefault(ptrByRef);
    }

    /**
     * Returns a wrapper around a native string rather than a Java String, so the caller is
     * responsible for handing it to References.cleanup when done.
     */
    public PbDefaultable<PbJnaString> encodeIndent(final PbJnaReturnType type) {
        if (!encodeIndentDefault()) {
            return PbDefaultable.of(
                    PbJnaString.wrap(PbJnaLibrary.pbJsonOptionsEncodeIndent(ptrByRef.getValue())));
        }
        return PbDefaultable.getDefault();
    }

    /**
     * Converts the native indent into a Java String so callers never hold native references.
     */
    public PbDefaultable<String> encodeIndent() {
        // Fetches the native wrapper once and converts it below.
        final PbDefaultable<PbJnaString> encodeIndentJna = encodeIndent(PbJnaReturnType.USE);
        try {
            if (encodeIndentJna.isDefault()) {
                return PbDefaultable.getDefault();
            }
            return PbDefaultable.of(encodeIndentJna.get().toString());
        } finally {
            // Runs on every exit, including the default branch and an exception from toString, so
            // the fetched wrapper is always passed to cleanup.
            References.cleanup(encodeIndentJna);
        }
    }

    public boolean encodeIndentDefault() {
        return PbJnaLibrary.pbJsonOptionsEncodeIndentDefault(ptrByRef.getValue());
    }

    /**
     * Hands the native string's pointer, not a Java String, to the native setter.
     */
    public void setEncodeIndent(final PbJnaString encodeIndent) {
        PbJnaLibrary.pbJsonOptionsSetEncodeIndent(ptrByRef, encodeIndent._ptr());
    }

    /**
     * Rejects null before any native string is allocated.
     */
    public void setEncodeIndent(final String encodeIndent) {
        PbArguments.checkNotNull(encodeIndent, "encodeIndent");
        // The temporary native string exists only for the duration of the setter call.
        final PbJnaString encodeIndentJna = PbJnaString.createFrom(encodeIndent);
        try {
            setEncodeIndent(encodeIndentJna);
        } finally {
            // Cleanup runs even if the setter throws.
            References.cleanup(encodeIndentJna);
        }
    }

    /**
     * A default wrapper resets the indent; otherwise the Java String goes through the temporary
     * native-string path above.
     */
    public void setEncodeIndent(final PbDefaultable<String> encodeIndent) {
        PbArguments.checkNotNull(encodeIndent, "encodeIndent");
        if (!encodeIndent.isDefault()) {
            setEncodeIndent(encodeIndent.get());
        } else {
            setEncodeIndentDefault();
        }
    }

    public void setEncodeIndentDefault() {
        PbJnaLibrary.pbJsonOptionsSetEncodeIndentDefault(ptrByRef);
    }

    /**
     * Encode newline flags follow the same default-first read as the decode ones.
     */
    public PbDefaultable<PbFlagSet<PbNlfFlag>> encodeNlfFlags() {
        if (!encodeNlfFlagsDefault()) {
            return PbDefaultable.of(
                    PbJnaFlagSetUtils.fromFlagSetJna(
                            PbJnaLibrary.pbJsonOptionsEncodeNlfFlags(ptrByRef.getValue()),
                            PbNlfFlag.values(),
                            PbNlfFlag.class));
        }
        return PbDefaultable.getDefault();
    }

    public boolean encodeNlfFlagsDefault() {
        return PbJnaLibrary.pbJsonOptionsEncodeNlfFlagsDefault(ptrByRef.getValue());
    }

    public void setEncodeNlfFlags(final PbFlagSet<PbNlfFlag> encodeNlfFlags) {
        PbJnaLibrary.pbJsonOptionsSetEncodeNlfFlags(
                ptrByRef,
                PbJnaFlagSetUtils.toFlagSetJna(encodeNlfFlags));
    }

    /**
     * Null is rejected; default resets, a value is forwarded to the flag-set overload.
     */
    public void setEncodeNlfFlags(final PbDefaultable<PbFlagSet<PbNlfFlag>> encodeNlfFlags) {
        PbArguments.checkNotNull(encodeNlfFlags, "encodeNlfFlags");
        if (!encodeNlfFlags.isDefault()) {
            setEncodeNlfFlags(encodeNlfFlags.get());
        } else {
            setEncodeNlfFlagsDefault();
        }
    }

    public void setEncodeNlfFlagsDefault() {
        PbJnaLibrary.pbJsonOptionsSetEncodeNlfFlagsDefault(ptrByRef);
    }

    /**
     * Each getter already returns a PbDefaultable, so defaults on the native side stay defaults in
     * the built value object; encodeIndent() here is the String variant, which releases its native
     * string before returning.
     */
    public PbJsonOptions toJsonOptions() {
        return PbJsonOptions.Builder.newInstance()
                .setFlags(flags())
                .setDecodeCharset(decodeCharset())
                .setDecodeCharsetFlags(decodeCharsetFlags())
                .setDecodeMaxDepth(decodeMaxDepth())
                .setDecodeNlfFlags(decodeNlfFlags())
                .setDecodeUnicodeNormalForm(decodeUnicodeNormalForm())
                .setEncodeCharset(encodeCharset())
                .setEncodeCharsetFlags(encodeCharsetFlags())
                .setEncodeIndent(encodeIndent())
                .setEncodeNlfFlags(encodeNlfFlags())
                .build();
    }

    /**
     * Lets the base class create instances of this exact type from a reference holder.
     */
    @Override
    protected PbJnaJsonOptions wrapImpl(final PointerByReference ptrByRef) {
        return new PbJnaJsonOptions(ptrByRef);
    }
}
