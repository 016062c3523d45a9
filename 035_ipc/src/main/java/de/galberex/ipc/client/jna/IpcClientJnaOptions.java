/*
 * Wraps a native IPC client options object, held by the PbJnaObject base through ptrByRef, and
 * exposes each option as a group of native calls: a getter, a has or default test, and setters
 * that set, delete or reset it. Instances come from create, a native create-from of another
 * wrapper, a restored store, or a field-by-field copy of a plain IpcClientOptions. toOptions goes
 * the other way, building an IpcClientOptions from the fields that are present or not at their
 * default. Name and host values cross the boundary as PbJnaString objects, which the typed
 * overloads create or fetch and then pass to PbRcReferences.cleanup in a finally block. Getters
 * pass the current pointer value, while setters pass the reference holder itself, so a native
 * setter can replace the pointer this wrapper holds.
 */
package de.galberex.ipc.client.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.in.filter.jna.InFilterJna;
import de.galberex.in.jna.InJnaStack;
import de.galberex.in.qos.jna.InQosJnaStack;
import de.galberex.in.tcp.TcpPort;
import de.galberex.ins.stack.jna.InsJnaStack;
import de.galberex.ipc.client.IpcClientOptions;
import de.galberex.ipc.client.IpcClientOptionsHost;
import de.galberex.ipc.jna.IpcJnaLibrary;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.rc.PbRcReferences;

/**
 * Transport and port follow a default model (xDefault, setXDefault); the stack names, filter name
 * and host follow a presence model (hasX, delX). maxFrameSize has both, so it can be at its
 * default, explicitly absent, or set to a value.
 */
public final class IpcClientJnaOptions extends PbJnaObject<IpcClientJnaOptions> {

	public static IpcClientJnaOptions create() {
		return wrap(IpcJnaLibrary.ipcClientOptionsCreate());
	}

	public static IpcClientJnaOptions createFrom(final IpcClientJnaOptions source) {
		return wrap(IpcJnaLibrary.ipcClientOptionsCreateFrom(Internals.ptr(source)));
	}

	/**
	 * Allocates a new native object, then copies all eight fields of the source in a fixed order.
	 * Where a source getter yields a PbOptional or PbDefaultable, the matching overload below
	 * turns an absent or default value into the del or setDefault call instead of a stored value.
	 * A null source fails in checkNotNull before anything is allocated.
	 */
	public static IpcClientJnaOptions createFrom(final IpcClientOptions source) {
		PbArguments.checkNotNull(source, "source");
		final IpcClientJnaOptions result = create();
		result.setTransport(source.getTransport());
		result.setInStackName(source.getInStackName());
		result.setInsStackName(source.getInsStackName());
		result.setInQosStackName(source.getInQosStackName());
		result.setInFilterName(source.getInFilterName());
		result.setHost(source.getHost());
		result.setPort(source.getPort());
		result.setMaxFrameSize(source.getMaxFrameSize());
		return result;
	}

	/**
	 * Counterpart of store: wraps the native object rebuilt from a store's pointer.
	 */
	public static IpcClientJnaOptions restore(final PbJnaStore store) {
		return wrap(IpcJnaLibrary.ipcClientOptionsRestore(Internals.ptr(store)));
	}

	public static IpcClientJnaOptions wrap(final Pointer ptr) {
		return new IpcClientJnaOptions(ptr);
	}

	private IpcClientJnaOptions(final Pointer ptr) {
		super(ptr);
	}

	private IpcClientJnaOptions(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	/**
	 * includeDefaults goes straight to the native store routine, which decides from it whether
	 * fields at their default are written.
	 */
	public PbJnaStore store(final boolean includeDefaults) {
		return PbJnaStore.wrap(IpcJnaLibrary.ipcClientOptionsStore(ptrByRef.getValue(), includeDefaults));
	}

	/**
	 * The native call returns the transport as a plain code, and PbJnaEnumUtils.fromJna maps it
	 * onto the IpcTransport values() array.
	 */
	public IpcTransport transport() {
		return PbJnaEnumUtils.fromJna(IpcJnaLibrary.ipcClientOptionsTransport(ptrByRef.getValue()),
				IpcTransport.values());
	}

	public void setTransport(final IpcTransport transport) {
		IpcJnaLibrary.ipcClientOptionsSetTransport(ptrByRef, PbJnaEnumUtils.toJna(transport));
	}

	/**
	 * A default transport resets the native field instead of writing a value; otherwise the
	 * unwrapped transport goes to the direct setter.
	 */
	public void setTransport(final PbDefaultable<IpcTransport> transport) {
		PbArguments.checkNotNull(transport, "transport");
		if (transport.isDefault()) {
			setTransportDefault();
		} else {
			setTransport(transport.get());
		}
	}

	public boolean transportDefault() {
		return IpcJnaLibrary.ipcClientOptionsTransportDefault(ptrByRef.getValue());
	}

	public void setTransportDefault() {
		IpcJnaLibrary.ipcClientOptionsSetTransportDefault(ptrByRef);
	}

	/**
	 * Besides its name, the options can hold the stack object itself, managed through its own
	 * native has, set and del calls separate from the name fields.
	 */
	public InJnaStack inStack() {
		return InJnaStack.wrap(IpcJnaLibrary.ipcClientOptionsInStack(ptrByRef.getValue()));
	}

	public boolean hasInStack() {
		return IpcJnaLibrary.ipcClientOptionsHasInStack(ptrByRef.getValue());
	}

	public void setInStack(final InJnaStack inStack) {
		IpcJnaLibrary.ipcClientOptionsSetInStack(ptrByRef, Internals.ptr(inStack));
	}

	public void delInStack() {
		IpcJnaLibrary.ipcClientOptionsDelInStack(ptrByRef);
	}

	/**
	 * Returns the raw native string wrapper. The typed overload below shows how it is handled:
	 * read it, then hand it to PbRcReferences.cleanup.
	 */
	public PbJnaString inStackName(final PbJnaReturnType type) {
		return PbJnaString.wrap(IpcJnaLibrary.ipcClientOptionsInStackName(ptrByRef.getValue()));
	}

	/**
	 * Converts the native text into a CsObjectRecordName. The finally block hands the temporary
	 * string to cleanup even when newInstance rejects the text. toOptions calls this only after
	 * hasInStackName reports true.
	 */
	public CsObjectRecordName inStackName() {
		final PbJnaString inStackName = inStackName(PbJnaReturnType.USE);
		try {
			return CsObjectRecordName.newInstance(inStackName.toString());
		} finally {
			PbRcReferences.cleanup(inStackName);
		}
	}

	public boolean hasInStackName() {
		return IpcJnaLibrary.ipcClientOptionsHasInStackName(ptrByRef.getValue());
	}

	public void setInStackName(final PbJnaString inStackName) {
		IpcJnaLibrary.ipcClientOptionsSetInStackName(ptrByRef, Internals.ptr(inStackName));
	}

	/**
	 * Builds a temporary native string from the name's text for the native setter. Cleanup runs in
	 * finally, so it happens even if the native call throws.
	 */
	public void setInStackName(final CsObjectRecordName inStackName) {
		final PbJnaString pbs = PbJnaString.createFrom(inStackName.toString());
		try {
			setInStackName(pbs);
		} finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/**
	 * An empty optional deletes the field rather than storing a name.
	 */
	public void setInStackName(final PbOptional<CsObjectRecordName> inStackName) {
		PbArguments.checkNotNull(inStackName, "inStackName");
		if (inStackName.isPresent()) {
			setInStackName(inStackName.get());
		} else {
			delInStackName();
		}
	}

	public void delInStackName() {
		IpcJnaLibrary.ipcClientOptionsDelInStackName(ptrByRef);
	}

	public InsJnaStack insStack() {
		return InsJnaStack.wrap(IpcJnaLibrary.ipcClientOptionsInsStack(ptrByRef.getValue()));
	}

	public boolean hasInsStack() {
		return IpcJnaLibrary.ipcClientOptionsHasInsStack(ptrByRef.getValue());
	}

	public void setInsStack(final InsJnaStack insStack) {
		IpcJnaLibrary.ipcClientOptionsSetInsStack(ptrByRef, Internals.ptr(insStack));
	}

	public void delInsStack() {
		IpcJnaLibrary.ipcClientOptionsDelInsStack(ptrByRef);
	}

	public PbJnaString insStackName(final PbJnaReturnType type) {
		return PbJnaString.wrap(IpcJnaLibrary.ipcClientOptionsInsStackName(ptrByRef.getValue()));
	}

	/**
	 * Same fetch, convert and clean up sequence as inStackName, applied to the ins stack name.
	 */
	public CsObjectRecordName insStackName() {
		final PbJnaString insStackName = insStackName(PbJnaReturnType.USE);
		try {
			return CsObjectRecordName.newInstance(insStackName.toString());
		} finally {
			PbRcReferences.cleanup(insStackName);
		}
	}

	public boolean hasInsStackName() {
		return IpcJnaLibrary.ipcClientOptionsHasInsStackName(ptrByRef.getValue());
	}

	public void setInsStackName(final PbJnaString insStackName) {
		IpcJnaLibrary.ipcClientOptionsSetInsStackName(ptrByRef, Internals.ptr(insStackName));
	}

	public void setInsStackName(final CsObjectRecordName insStackName) {
		final PbJnaString pbs = PbJnaString.createFrom(insStackName.toString());
		try {
			setInsStackName(pbs);
		} finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/**
	 * Same present-or-delete rule as the in-stack-name optional setter.
	 */
	public void setInsStackName(final PbOptional<CsObjectRecordName> insStackName) {
		PbArguments.checkNotNull(insStackName, "insStackName");
		if (insStackName.isPresent()) {
			setInsStackName(insStackName.get());
		} else {
			delInsStackName();
		}
	}

	public void delInsStackName() {
		IpcJnaLibrary.ipcClientOptionsDelInsStackName(ptrByRef);
	}

	public InQosJnaStack inQosStack() {
		return InQosJnaStack.wrap(IpcJnaLibrary.ipcClientOptionsInQosStack(ptrByRef.getValue()));
	}

	public boolean hasInQosStack() {
		return IpcJnaLibrary.ipcClientOptionsHasInQosStack(ptrByRef.getValue());
	}

	public void setInQosStack(final InQosJnaStack inQosStack) {
		IpcJnaLibrary.ipcClientOptionsSetInQosStack(ptrByRef, Internals.ptr(inQosStack));
	}

	public void delInQosStack() {
		IpcJnaLibrary.ipcClientOptionsDelInQosStack(ptrByRef);
	}

	public PbJnaString inQosStackName(final PbJnaReturnType type) {
		return PbJnaString.wrap(IpcJnaLibrary.ipcClientOptionsInQosStackName(ptrByRef.getValue()));
	}

	public CsObjectRecordName inQosStackName() {
		final PbJnaString inQosStackName = inQosStackName(PbJnaReturnType.USE);
		try {
			return CsObjectRecordName.newInstance(inQosStackName.toString());
		} finally {
			PbRcReferences.cleanup(inQosStackName);
		}
	}

	public boolean hasInQosStackName() {
		return IpcJnaLibrary.ipcClientOptionsHasInQosStackName(ptrByRef.getValue());
	}

	public void setInQosStackName(final PbJnaString inQosStackName) {
		IpcJnaLibrary.ipcClientOptionsSetInQosStackName(ptrByRef, Internals.ptr(inQosStackName));
	}

	/**
	 * Temporary string handling as in setInStackName, so the native string is cleaned up on every
	 * path.
	 */
	public void setInQosStackName(final CsObjectRecordName inQosStackName) {
		final PbJnaString pbs = PbJnaString.createFrom(inQosStackName.toString());
		try {
			setInQosStackName(pbs);
		} finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	public void setInQosStackName(final PbOptional<CsObjectRecordName> inQosStackName) {
		PbArguments.checkNotNull(inQosStackName, "inQosStackName");
		if (inQosStackName.isPresent()) {
			setInQosStackName(inQosStackName.get());
		} else {
			delInQosStackName();
		}
	}

	public void delInQosStackName() {
		IpcJnaLibrary.ipcClientOptionsDelInQosStackName(ptrByRef);
	}

	/**
	 * The filter can be held as an object or by name; these calls handle the object, and the name
	 * group below handles the name.
	 */
	public InFilterJna inFilter() {
		return InFilterJna.wrap(IpcJnaLibrary.ipcClientOptionsInFilter(ptrByRef.getValue()));
	}

	public boolean hasInFilter() {
		return IpcJnaLibrary.ipcClientOptionsHasInFilter(ptrByRef.getValue());
	}

	public void setInFilter(final InFilterJna inFilter) {
		IpcJnaLibrary.ipcClientOptionsSetInFilter(ptrByRef, Internals.ptr(inFilter));
	}

	public void delInFilter() {
		IpcJnaLibrary.ipcClientOptionsDelInFilter(ptrByRef);
	}

	public PbJnaString inFilterName(final PbJnaReturnType type) {
		return PbJnaString.wrap(IpcJnaLibrary.ipcClientOptionsInFilterName(ptrByRef.getValue()));
	}

	public CsObjectRecordName inFilterName() {
		final PbJnaString inFilterName = inFilterName(PbJnaReturnType.USE);
		try {
			return CsObjectRecordName.newInstance(inFilterName.toString());
		} finally {
			PbRcReferences.cleanup(inFilterName);
		}
	}

	public boolean hasInFilterName() {
		return IpcJnaLibrary.ipcClientOptionsHasInFilterName(ptrByRef.getValue());
	}

	public void setInFilterName(final PbJnaString inFilterName) {
		IpcJnaLibrary.ipcClientOptionsSetInFilterName(ptrByRef, Internals.ptr(inFilterName));
	}

	public void setInFilterName(final CsObjectRecordName inFilterName) {
		final PbJnaString pbs = PbJnaString.createFrom(inFilterName.toString());
		try {
			setInFilterName(pbs);
		} finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	public void setInFilterName(final PbOptional<CsObjectRecordName> inFilterName) {
		PbArguments.checkNotNull(inFilterName, "inFilterName");
		if (inFilterName.isPresent()) {
			setInFilterName(inFilterName.get());
		} else {
			delInFilterName();
		}
	}

	public void delInFilterName() {
		IpcJnaLibrary.ipcClientOptionsDelInFilterName(ptrByRef);
	}

	public PbJnaString host(final PbJnaReturnType type) {
		return PbJnaString.wrap(IpcJnaLibrary.ipcClientOptionsHost(ptrByRef.getValue()));
	}

	/**
	 * Host text is read as a native string and converted to IpcClientOptionsHost, with cleanup in
	 * finally as for the names.
	 */
	public IpcClientOptionsHost host() {
		final PbJnaString host = host(PbJnaReturnType.USE);
		try {
			return IpcClientOptionsHost.newInstance(host.toString());
		} finally {
			PbRcReferences.cleanup(host);
		}
	}

	public boolean hasHost() {
		return IpcJnaLibrary.ipcClientOptionsHasHost(ptrByRef.getValue());
	}

	public void setHost(final PbJnaString host) {
		IpcJnaLibrary.ipcClientOptionsSetHost(ptrByRef, Internals.ptr(host));
	}

	public void setHost(final IpcClientOptionsHost host) {
		final PbJnaString pbs = PbJnaString.createFrom(host.toString());
		try {
			setHost(pbs);
		} finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/**
	 * An absent host deletes the native field, so hasHost decides whether toOptions copies it.
	 */
	public void setHost(final PbOptional<IpcClientOptionsHost> host) {
		PbArguments.checkNotNull(host, "host");
		if (host.isPresent()) {
			setHost(host.get());
		} else {
			delHost();
		}
	}

	public void delHost() {
		IpcJnaLibrary.ipcClientOptionsDelHost(ptrByRef);
	}

	/**
	 * The native getter returns a long, which PbIntegers.assertOk checks before it is narrowed.
	 * The cast keeps the low 32 bits, so 8080L becomes 8080 for TcpPort.newInstance.
	 */
	public TcpPort port() {
		final long port = IpcJnaLibrary.ipcClientOptionsPort(ptrByRef.getValue());
		PbIntegers.assertOk(port, "port");
		return TcpPort.newInstance((int) port);
	}

	/**
	 * A null port fails in checkNotNull before the native call; otherwise its int value is passed.
	 */
	public void setPort(final TcpPort port) {
		PbArguments.checkNotNull(port, "port");
		IpcJnaLibrary.ipcClientOptionsSetPort(ptrByRef, port.intValue());
	}

	/**
	 * A default port resets the native field instead of writing a number.
	 */
	public void setPort(final PbDefaultable<TcpPort> port) {
		PbArguments.checkNotNull(port, "port");
		if (port.isDefault()) {
			setPortDefault();
		} else {
			setPort(port.get());
		}
	}

	public boolean portDefault() {
		return IpcJnaLibrary.ipcClientOptionsPortDefault(ptrByRef.getValue());
	}

	public void setPortDefault() {
		IpcJnaLibrary.ipcClientOptionsSetPortDefault(ptrByRef);
	}

	/**
	 * Same long-to-int path as port. A native 4294967295L would cast to -1, so
	 * PbIntUnsigned.valueOf receives the unsigned value's 32-bit pattern.
	 */
	public PbIntUnsigned maxFrameSize() {
		final long maxFrameSize = IpcJnaLibrary.ipcClientOptionsMaxFrameSize(ptrByRef.getValue());
		PbIntegers.assertOk(maxFrameSize, "maxFrameSize");
		return PbIntUnsigned.valueOf((int) maxFrameSize);
	}

	public boolean hasMaxFrameSize() {
		return IpcJnaLibrary.ipcClientOptionsHasMaxFrameSize(ptrByRef.getValue());
	}

	public void setMaxFrameSize(final PbIntUnsigned maxFrameSize) {
		PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");
		IpcJnaLibrary.ipcClientOptionsSetMaxFrameSize(ptrByRef, maxFrameSize.intValue());
	}

	/**
	 * An empty optional deletes the frame size, which is a different state from resetting it to
	 * its default.
	 */
	public void setMaxFrameSize(final PbOptional<PbIntUnsigned> maxFrameSize) {
		PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");
		if (maxFrameSize.isPresent()) {
			setMaxFrameSize(maxFrameSize.get());
		} else {
			delMaxFrameSize();
		}
	}

	/**
	 * Three-way choice: default resets the field, a present inner value sets it, and an empty
	 * inner optional deletes it. For example, a non-default empty optional ends in
	 * delMaxFrameSize.
	 */
	public void setMaxFrameSize(final PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize) {
		PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");
		if (maxFrameSize.isDefault()) {
			setMaxFrameSizeDefault();
		} else {
			setMaxFrameSize(maxFrameSize.get());
		}
	}

	public void delMaxFrameSize() {
		IpcJnaLibrary.ipcClientOptionsDelMaxFrameSize(ptrByRef);
	}

	public boolean maxFrameSizeDefault() {
		return IpcJnaLibrary.ipcClientOptionsMaxFrameSizeDefault(ptrByRef.getValue());
	}

	public void setMaxFrameSizeDefault() {
		IpcJnaLibrary.ipcClientOptionsSetMaxFrameSizeDefault(ptrByRef);
	}

	/**
	 * Each getter is called in turn. Only fields that are set and not at their default reach the
	 * builder; unset or default fields keep the builder's initial state, and a non-default unset
	 * frame size stays unset.
	 */
	public IpcClientOptions toOptions() {
		// builder is reassigned from each setter's return value, so fields are collected whether
		// the builder changes itself or returns a new instance.
		IpcClientOptions.Builder builder = IpcClientOptions.Builder.newInstance();
		if (!transportDefault()) {
			builder = builder.setTransport(transport());
		}
		if (hasInStackName()) {
			builder = builder.setInStackName(inStackName());
		}
		if (hasInsStackName()) {
			builder = builder.setInsStackName(insStackName());
		}
		if (hasInQosStackName()) {
			builder = builder.setInQosStackName(inQosStackName());
		}
		if (hasInFilterName()) {
			builder = builder.setInFilterName(inFilterName());
		}
		if (hasHost()) {
			builder = builder.setHost(host());
		}
		if (!portDefault()) {
			builder = builder.setPort(port());
		}
		if (!maxFrameSizeDefault()) {
			// For a non-default frame size, hasMaxFrameSize picks between a present value and an
			// explicit empty optional. For example, default false and has false gives
			// PbOptional.empty().
			builder = builder.setMaxFrameSize(hasMaxFrameSize() ? PbOptional.of(maxFrameSize()) : PbOptional.<PbIntUnsigned>empty());
		}
		return builder.build();
	}

	/**
	 * Base-class hook that makes a wrapper of this exact type around an existing reference holder;
	 * it uses the PointerByReference constructor.
	 */
	@Override
	protected IpcClientJnaOptions wrapImpl(final PointerByReference ptrByRef) {
		return new IpcClientJnaOptions(ptrByRef);
	}

}
