/*
 * Declares the native calls for password policy options and password verification, and registers
 * them through the runtime module's startup and shutdown functions. An options object is created
 * fresh or from an existing one, changed through setters, saved to a store and restored from one.
 * It is then passed with a password to miscPasswordVerify. Readers take the object as a plain
 * Pointer. Every setter, deleter and clear takes a PointerByReference, through which the native
 * call can write a different object pointer back into the caller's holder.
 */
package de.galberex.xzwo_jna.misc;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaMiscLibrary
{
    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP =
        new PbRuntimeModule.StartupFunction() {
            @Override
            protected void startup()
            {
                XzwoJnaUtils.registerXzwoLibrary(
                        JnaMiscLibrary.class, "anynodefe-misc");
            }
        };

    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN =
        new PbRuntimeModule.ShutdownFunction() {
            @Override
            protected void shutdown()
            {
                XzwoJnaUtils.unregisterXzwoLibrary(JnaMiscLibrary.class);
            }
        };

    /**
     * Create takes no arguments, while CreateFrom starts from an existing options pointer.
     */
    public static native Pointer miscPasswordPolicyOptionsCreate();

    public static native Pointer miscPasswordPolicyOptionsCreateFrom(
        Pointer options);

    /**
     * The boolean chooses whether the blacklist goes into the returned store.
     */
    public static native Pointer miscPasswordPolicyOptionsStore(
        Pointer policy, boolean includeBlacklist);

    public static native Pointer miscPasswordPolicyOptionsRestore(
        Pointer store);

    public static native Pointer miscPasswordVerficationOptionsBlacklist(
        Pointer options);

    /**
     * Length and At address blacklist entries by a long index. Delete and Clear change the list
     * through the reference holder, so the caller's options pointer may be replaced.
     */
    public static native long miscPasswordVerficationOptionsBlacklistLength(
        Pointer options);

    public static native Pointer miscPasswordVerficationOptionsBlacklistAt(
        Pointer options, long idx);

    public static native void miscPasswordVerficationOptionsBlacklistClear(
        PointerByReference options);

    public static native void miscPasswordVerficationOptionsBlacklistDelete(
        PointerByReference options, long idx);

    /**
     * Each numeric limit from here through MinSpecial follows one scheme of four calls. A getter
     * returns a long. A Has call returns a boolean for the same setting. A Set call takes the new
     * long value, and a Del call takes only the options reference.
     */
    public static native long miscPasswordPolicyOptionsMinLength(
        Pointer options);

    public static native boolean miscPasswordPolicyOptionsHasMinLength(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetMinLength(
        PointerByReference options, long len);

    public static native void miscPasswordPolicyOptionsDelMinLength(
        PointerByReference options);

    public static native long miscPasswordPolicyOptionsMaxLength(
        Pointer options);

    public static native boolean miscPasswordPolicyOptionsHasMaxLength(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetMaxLength(
        PointerByReference options, long len);

    public static native void miscPasswordPolicyOptionsDelMaxLength(
        PointerByReference options);

    public static native long miscPasswordPolicyOptionsMinCharacters(
        Pointer options);

    public static native boolean miscPasswordPolicyOptionsHasMinCharacters(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetMinCharacters(
        PointerByReference options, long chars);

    public static native void miscPasswordPolicyOptionsDelMinCharacters(
        PointerByReference options);

    public static native long miscPasswordPolicyOptionsMinLowerCase(
        Pointer options);

    public static native boolean miscPasswordPolicyOptionsHasMinLowerCase(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetMinLowerCase(
        PointerByReference options, long chars);

    public static native void miscPasswordPolicyOptionsDelMinLowerCase(
        PointerByReference options);

    public static native long miscPasswordPolicyOptionsMinUpperCase(
        Pointer options);

    public static native boolean miscPasswordPolicyOptionsHasMinUpperCase(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetMinUpperCase(
        PointerByReference options, long chars);

    public static native void miscPasswordPolicyOptionsDelMinUpperCase(
        PointerByReference options);

    public static native long miscPasswordPolicyOptionsMinDigits(
        Pointer options);

    public static native boolean miscPasswordPolicyOptionsHasMinDigits(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetMinDigits(
        PointerByReference options, long digits);

    public static native void miscPasswordPolicyOptionsDelMinDigits(
        PointerByReference options);

    public static native long miscPasswordPolicyOptionsMinSpecial(
        Pointer options);

    public static native boolean miscPasswordPolicyOptionsHasMinSpecial(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetMinSpecial(
        PointerByReference options, long special);

    public static native void miscPasswordPolicyOptionsDelMinSpecial(
        PointerByReference options);

    /**
     * Constraint areas are passed as a long mask. Like patterns and invalid characters below, they
     * come with a boolean Default query and a Default setter that takes nothing besides the
     * options reference.
     */
    public static native long miscPasswordPolicyOptionsConstraintAreas(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetConstraintAreas(
        PointerByReference options, long mask);

    public static native boolean miscPasswordPolicyOptionsConstraintAreasDefault(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetConstraintAreasDefault(
        PointerByReference options);

    public static native boolean miscPasswordPolicyOptionsPatterns(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetPatterns(
        PointerByReference options, boolean pattern);

    public static native boolean miscPasswordPolicyOptionsPatternsDefault(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetPatternsDefault(
        PointerByReference options);

    /**
     * Invalid characters travel as a native object pointer rather than as a Java string, both when
     * read and when set.
     */
    public static native Pointer miscPasswordPolicyOptionsInvalidCharacters(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetInvalidCharacters(
        PointerByReference options, Pointer chars);

    public static native boolean miscPasswordPolicyOptionsInvalidCharactersDefault(
        Pointer options);

    public static native void miscPasswordPolicyOptionsSetInvalidCharactersDefault(
        PointerByReference options);

    /**
     * Takes the password and the options as plain pointers and returns a long. Since neither is
     * passed by reference, this call cannot hand back a different options pointer.
     */
    public static native long miscPasswordVerify(
        Pointer pass, Pointer options);
}
