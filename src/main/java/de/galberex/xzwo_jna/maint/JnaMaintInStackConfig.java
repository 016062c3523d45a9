/*
 * Wraps a native maintenance in-stack configuration held through a JNA pointer, and converts it to
 * and from the Java-side MaintInStackConfig, which holds an optional address and a set of IDNA
 * domain names. Factory methods get a native handle from JnaMaintLibrary and wrap it. Overloads
 * that take Java values build temporary native objects, call the native-level overload, and
 * release each temporary in a finally block. Queries pass the current pointer, while mutators pass
 * ptrByRef so the native call can write a replacement handle back into this wrapper.
 * toInStackConfig reads the address and each domain name by index to build a Java copy.
 */
package de.galberex.xzwo_jna.maint;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameSet;
import de.galberex.xzwo_jna.in.JnaInAddress;
import de.galberex.xzwo_jna.in.JnaInOptions;
import de.galberex.xzwo_jna.in.JnaInStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.maint.MaintInStackConfig;

public final class JnaMaintInStackConfig extends PbJnaObject<JnaMaintInStackConfig> {
	public static JnaMaintInStackConfig create() {
		return wrap(JnaMaintLibrary.maintInStackConfigCreate());
	}

	public static JnaMaintInStackConfig createFrom(final JnaMaintInStackConfig source) {
		PbArguments.checkNotNull(source, "source");

		return wrap(JnaMaintLibrary.maintInStackConfigCreateFrom(source._ptr()));
	}

	/**
	 * Starts from an empty native config. An absent address in source leads to delAddress and a
	 * present one to setAddress; the domain names are then added one at a time.
	 */
	public static JnaMaintInStackConfig createFrom(final MaintInStackConfig source) {
		PbArguments.checkNotNull(source, "source");

		final JnaMaintInStackConfig result = JnaMaintInStackConfig.create();

		result.setAddress(source.getAddress());

		for (final IdnaDomainName domainName : source.getDomainNames()) {
			result.setDomainName(domainName);
		}

		return result;
	}

	public static JnaMaintInStackConfig createFromInStack(final JnaInStack inStack) {
		PbArguments.checkNotNull(inStack, "inStack");

		return wrap(JnaMaintLibrary.maintInStackConfigCreateFromInStack(inStack._ptr()));
	}

	public static JnaMaintInStackConfig createFromInOptions(final JnaInOptions inOptions) {
		PbArguments.checkNotNull(inOptions, "inOptions");

		return wrap(JnaMaintLibrary.maintInStackConfigCreateFromInOptions(inOptions._ptr()));
	}

	/**
	 * Converts the Java options to a temporary native object, derives the native config from it
	 * and copies that back into a Java value. Both native temporaries are released in nested
	 * finally blocks, inner one first, so neither leaks if a conversion throws.
	 */
	public static MaintInStackConfig createFromInOptions(final InOptions inOptions) {
		final JnaInOptions inOptionsJna = JnaInOptions.createFrom(inOptions);

		try {
			final JnaMaintInStackConfig resultJna = createFromInOptions(inOptionsJna);
			try {
				return resultJna.toInStackConfig();
			} finally {
				References.cleanup(resultJna);
			}
		} finally {
			References.cleanup(inOptionsJna);
		}
	}

	public static JnaMaintInStackConfig restore(final PbJnaStore store) {
		PbArguments.checkNotNull(store, "store");

		return wrap(JnaMaintLibrary.maintInStackConfigRestore(store._ptr()));
	}

	/**
	 * Follows the same temporary-and-release pattern as the InOptions overload, starting from a
	 * native copy of the Java store.
	 */
	public static MaintInStackConfig restore(final PbStore store) {
		final PbJnaStore storeJna = PbJnaStore.createFrom(store);
		try {
			final JnaMaintInStackConfig inStackConfigJna = restore(storeJna);
			try {
				return inStackConfigJna.toInStackConfig();
			} finally {
				References.cleanup(inStackConfigJna);
			}
		} finally {
			References.cleanup(storeJna);
		}
	}

	/**
	 * Takes the pointer as given, with no null check; the native create and restore results reach
	 * callers through here.
	 */
	public static JnaMaintInStackConfig wrap(final Pointer ptr) {
		return new JnaMaintInStackConfig(ptr);
	}

	private JnaMaintInStackConfig(final Pointer ptr) {
		super(ptr);
	}

	private JnaMaintInStackConfig(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	/**
	 * The native side reports a missing address as a null pointer, which becomes an empty
	 * optional; any other pointer is wrapped.
	 */
	public PbOptional<JnaInAddress> address(final PbJnaReturnType type) {
		final Pointer addressPtr = JnaMaintLibrary.maintInStackConfigAddress(this.ptrByRef.getValue());
		if (addressPtr == null) {
			return PbOptional.empty();
		}

		return PbOptional.of(JnaInAddress.wrap(addressPtr));
	}

	/**
	 * The wrapper from the native overload is needed only while converting to InAddress, so it is
	 * released in finally whether or not an address was present.
	 */
	public PbOptional<InAddress> address() {
		final PbOptional<JnaInAddress> addressJna = this.address(PbJnaReturnType.USE);

		try {
			if (!addressJna.isPresent()) {
				return PbOptional.empty();
			}

			return PbOptional.of(addressJna.get().toAddress());
		} finally {
			References.cleanup(addressJna);
		}
	}

	public boolean hasAddress() {
		return JnaMaintLibrary.maintInStackConfigHasAddress(this.ptrByRef.getValue());
	}

	public void setAddress(final JnaInAddress address) {
		PbArguments.checkNotNull(address, "address");

		// Passes the reference rather than its value so that the native call can replace the
		// handle this object holds.
		JnaMaintLibrary.maintInStackConfigSetAddress(this.ptrByRef, address._ptr());
	}

	public void setAddress(final InAddress address) {
		final JnaInAddress addressJna = JnaInAddress.createFrom(address);

		try {
			this.setAddress(addressJna);
		} finally {
			References.cleanup(addressJna);
		}
	}

	/**
	 * Lets an optional copied from a Java config map directly onto the native calls: present sets
	 * the address, empty deletes it.
	 */
	public void setAddress(final PbOptional<InAddress> address) {
		PbArguments.checkNotNull(address, "address");

		if (address.isPresent()) {
			this.setAddress(address.get());
		} else {
			this.delAddress();
		}
	}

	public void delAddress() {
		JnaMaintLibrary.maintInStackConfigDelAddress(this.ptrByRef);
	}

	public int domainNamesLength() {
		// The native count is a long, so it is checked before being narrowed to int for the
		// Java-side API.
		final long length = JnaMaintLibrary.maintInStackConfigDomainNamesLength(this.ptrByRef.getValue());
		PbIntegers.assertOk(length, "length");

		return (int) length;
	}

	public PbJnaString domainNameAt(final PbJnaReturnType type, final int idx) {
		// Fetches the length again on every call, so each indexed read costs an extra native call;
		// idx must lie in 0 to length-1.
		PbIndices.checkIndexOutOfBounds(idx, "idx", this.domainNamesLength(), "domainNamesLength()");

		return PbJnaString.wrap(JnaMaintLibrary.maintInStackConfigDomainNameAt(this.ptrByRef.getValue(), idx));
	}

	public IdnaDomainName domainNameAt(final int idx) {
		final PbJnaString domainNameJna = this.domainNameAt(PbJnaReturnType.USE, idx);

		try {
			return IdnaDomainName.newInstance(domainNameJna.toString());
		} finally {
			References.cleanup(domainNameJna);
		}
	}

	public void setDomainName(final PbJnaString idn) {
		PbArguments.checkNotNull(idn, "idn");
		// The content of a native string is not already known to be a valid domain name, so it is
		// validated here before reaching native code.
		PbArguments.checkTrue(IdnaDomainName.isOk(idn.toString()), "IdnaDomainName.isOk(idn.toString())");

		JnaMaintLibrary.maintInStackConfigSetDomainName(this.ptrByRef, idn._ptr());
	}

	public void setDomainName(final IdnaDomainName idn) {
		PbArguments.checkNotNull(idn, "idn");

		// A temporary native string carries the name across and is released after the native call,
		// even if that call throws.
		final PbJnaString idnJna = PbJnaString.createFrom(idn.toString());

		try {
			JnaMaintLibrary.maintInStackConfigSetDomainName(this.ptrByRef, idnJna._ptr());
		} finally {
			References.cleanup(idnJna);
		}
	}

	public void delDomainName(final PbJnaString idn) {
		PbArguments.checkNotNull(idn, "idn");
		PbArguments.checkTrue(IdnaDomainName.isOk(idn.toString()), "IdnaDomainName.isOk(idn.toString())");

		JnaMaintLibrary.maintInStackConfigDelDomainName(this.ptrByRef, idn._ptr());
	}

	public void delDomainName(final IdnaDomainName idn) {
		PbArguments.checkNotNull(idn, "idn");

		final PbJnaString idnJna = PbJnaString.createFrom(idn.toString());

		try {
			JnaMaintLibrary.maintInStackConfigDelDomainName(this.ptrByRef, idnJna._ptr());
		} finally {
			References.cleanup(idnJna);
		}
	}

	/**
	 * With three stored names, the loop reads indices 0, 1 and 2 and adds each to the set builder.
	 * The address is then copied as an optional, so a config without an address yields an empty
	 * one.
	 */
	public MaintInStackConfig toInStackConfig() {
		final MaintInStackConfig.Builder builder = MaintInStackConfig.Builder.newInstance();

		final int domainNamesLength = this.domainNamesLength();

		final IdnaDomainNameSet.Builder domainNames = IdnaDomainNameSet.Builder.newInstance();

		for (int idx = 0; idx < domainNamesLength; idx++) {
			domainNames.add(this.domainNameAt(idx));
		}

		builder.setAddress(this.address()).setDomainNames(domainNames.build());

		return builder.build();
	}


	/**
	 * Called by the PbJnaObject base when it needs another wrapper of this type around a pointer
	 * reference.
	 */
	@Override
	protected JnaMaintInStackConfig wrapImpl(PointerByReference ptrByRef) {
		return new JnaMaintInStackConfig(ptrByRef);
	}
}
