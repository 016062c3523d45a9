/*
 * Wraps a native PEM object, which holds a label and a data buffer, in a JnaPbObject and converts
 * it to and from the Java CryPem value. Each Java-typed getter or setter creates a temporary
 * native string or buffer wrapper, makes one native call and releases the wrapper in a finally
 * block, so nothing is left behind when the call throws. Setters pass the base class's ptrByRef,
 * which lets the native side replace the held pointer.
 */
package de.galberex.xzwo_jna.cry;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.CryPemLabel;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.pb.JnaPbBuffer;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbString;

public final class JnaCryPem extends JnaPbObject<JnaCryPem> {
	/**
	 * Builds the label string first, then the data buffer, then an empty PEM whose setters receive
	 * both. The finally blocks release the buffer and then the label even if creation or a setter
	 * throws; a null source fails before any native allocation.
	 */
	public static JnaCryPem createFrom(final CryPem source) {
		Arguments.checkNotNull(source, "source");
		final JnaPbString label = JnaPbString.createFrom(source.getLabel().toString());
		try {
			final JnaPbBuffer data = JnaPbBuffer.createFrom(source.getData());
			try {
				final JnaCryPem result = create();
				result.setLabel(label);
				result.setData(data);
				return result;
			} finally {
				References.cleanup(data);
			}
		} finally {
			References.cleanup(label);
		}
	}

	public static JnaCryPem create() {
		return wrap(JnaCryLibrary.cryPemCreate());
	}

	public static JnaCryPem wrap(final Pointer ptr) {
		return new JnaCryPem(ptr);
	}

	private JnaCryPem(final Pointer ptr) {
		super(ptr);
		//derived
	}
	private JnaCryPem(final PointerByReference ptrByRef) {
		super(ptrByRef);
		//derived
	}

	/**
	 * Returns the native label wrapped without conversion; label() below releases this wrapper
	 * after copying it into a CryPemLabel.
	 */
	public JnaPbString label(final XzwoJnaReturnType returnType) {
		return JnaPbString.wrap(JnaCryLibrary.cryPemLabel(ptrByRef.getValue()));
	}
	public CryPemLabel label() {
		final JnaPbString pbs = label(XzwoJnaReturnType.USE);
		try {
			return CryPemLabel.newInstance(pbs.toString());
		} finally {
			References.cleanup(pbs);
		}
	}
	public void setLabel(final JnaPbString label) {
		JnaCryLibrary.cryPemSetLabel(ptrByRef, Internals.ptr(label));
	}
	public void setLabel(final CryPemLabel label) {
		final JnaPbString pbs = JnaPbString.createFrom(label.toString());
		try {
			setLabel(pbs);
		} finally {
			References.cleanup(pbs);
		}
	}
	public JnaPbBuffer data(final XzwoJnaReturnType returnType) {
		return JnaPbBuffer.wrap(JnaCryLibrary.cryPemData(ptrByRef.getValue()));
	}
	public Buffer data() {
		final JnaPbBuffer pbBuffer = data(XzwoJnaReturnType.USE);
		try {
			return pbBuffer.toBuffer();
		} finally {
			References.cleanup(pbBuffer);
		}
	}
	public void setData(final JnaPbBuffer data) {
		JnaCryLibrary.cryPemSetData(ptrByRef, Internals.ptr(data));
	}
	public void setData(final Buffer data) {
		final JnaPbBuffer pbBuffer = JnaPbBuffer.createFrom(data);
		try {
			setData(pbBuffer);
		} finally {
			References.cleanup(pbBuffer);
		}
	}

	/**
	 * Base-class hook that builds a JnaCryPem around an existing pointer reference rather than a
	 * raw pointer.
	 */
	@Override
	protected JnaCryPem wrapImpl(final PointerByReference ptrByRef) {
		return new JnaCryPem(ptrByRef);
	}

	/**
	 * Reads label and data with two separate native calls, and each is copied into a Java value
	 * before its native wrapper is released.
	 */
	public CryPem toPem() {
		return CryPem.newInstance(
				label(),
				data());
	}
}
