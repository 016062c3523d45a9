/*
 * Wraps a native control handle. It is created from a flag set encoded as a native bit mask, reads
 * its flags and state back as flag sets and registers signalables for its updates. It also reports
 * the current config version as an unsigned int. Every instance method passes the held handle,
 * ptrByRef.getValue(), to a MainJnaLibrary native function.
 */
package de.galberex.main.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.main.control.MainControlFlag;
import de.galberex.xzwo.main.control.MainControlState;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaSignalable;

public final class MainJnaControl extends PbJnaObject<MainJnaControl> {

    /**
     * PbJnaFlagSetUtils.toFlagSetJna encodes the flag set as the long bit mask that
     * mainControlCreate takes.
     */
    public static MainJnaControl create(final PbFlagSet<MainControlFlag> flags) {
        return new MainJnaControl(
            MainJnaLibrary.mainControlCreate(
                PbJnaFlagSetUtils.toFlagSetJna(flags)
            )
        );
    }

    public static MainJnaControl wrap(final Pointer ptr) {
        return new MainJnaControl(ptr);
    }

    private MainJnaControl(final Pointer ptr) {
        super(ptr);
    }

    private MainJnaControl(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Decodes the native long bit mask back into MainControlFlag members, using values() and the
     * enum class to map the bits.
     */
    public PbFlagSet<MainControlFlag> flags() {
        return PbJnaFlagSetUtils.fromFlagSetJna(
            MainJnaLibrary.mainControlFlags(
                ptrByRef.getValue()
            ),

            MainControlFlag.values(),
            MainControlFlag.class
        );
    }

    /**
     * Registers the signalable with the control's native update notification; updateDelSignalable
     * removes it again.
     */
    public void updateAddSignalable(final PbJnaSignalable sigb) {
        MainJnaLibrary.mainControlUpdateAddSignalable(
            ptrByRef.getValue(),

            PbJnaObject.Internals.ptr(sigb)
        );
    }

    public void updateDelSignalable(final PbJnaSignalable sigb) {
        MainJnaLibrary.mainControlUpdateDelSignalable(
            ptrByRef.getValue(),

            PbJnaObject.Internals.ptr(sigb)
        );
    }

    /**
     * State uses the same bit mask decoding as flags, but over MainControlState.
     */
    public PbFlagSet<MainControlState> state() {
        return PbJnaFlagSetUtils.fromFlagSetJna(
            MainJnaLibrary.mainControlState(
                ptrByRef.getValue()
            ),

            MainControlState.values(),
            MainControlState.class
        );
    }

    /**
     * The version must survive both checks; if the int cast is rejected by PbIntUnsigned.isOk, the
     * assertion fails instead of returning an empty value.
     */
    public PbIntUnsigned configVersion() {
        final long configVersionLong = MainJnaLibrary.mainControlConfigVersion(
            ptrByRef.getValue()
        );

        PbIntegers.assertOk(configVersionLong, "configVersionLong");

        PbAsserts.assertTrue(PbIntUnsigned.isOk((int) configVersionLong), "Count.isOk((int) configVersionLong)");

        return PbIntUnsigned.valueOf((int) configVersionLong);
    }

	/**
	 * Lets PbJnaObject build a correctly typed MainJnaControl around a pointer reference.
	 */
	@Override
	protected MainJnaControl wrapImpl(final PointerByReference ptrByRef) {
		return new MainJnaControl(ptrByRef);
	}

}
