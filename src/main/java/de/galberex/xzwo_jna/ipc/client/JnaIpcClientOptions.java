/*
 * Wraps a native IPC client options object through JNA so that Java code can read, change, store
 * and convert it. Each accessor calls the matching JnaIpcLibrary function. Results come back as
 * wrappers, enum constants or value types. Each name field has two getters: one returns the raw
 * native string, and the other converts it into a value type and releases a temporary native
 * string on the way. Fields are cleared in one of three ways: stack and name fields use has/del,
 * transport and port use a default flag, and max frame size uses both.
 * createFrom(IpcClientOptions) and toOptions move all eight settings between this object and the
 * plain options value, and every setter returns this so calls can be chained.
 */
package de.galberex.xzwo_jna.ipc.client;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptionsHost;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.in.JnaInStack;
import de.galberex.in.filter.jna.InFilterJna;
import de.galberex.in.qos.jna.InQosJnaStack;
import de.galberex.xzwo_jna.ins.stack.JnaInsStack;
import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;

/**
 * Java view of a native client options object; setters write through the pointer reference,
 * getters read its current value.
 */
public final class JnaIpcClientOptions extends PbJnaObject<JnaIpcClientOptions> {

    /**
     * Wraps a freshly created native object that has no fields set by Java yet;
     * createFrom(IpcClientOptions) starts from this and then fills each field.
     */
    public static JnaIpcClientOptions create() {
        return wrap(JnaIpcLibrary.ipcClientOptionsCreate());
    }

    /**
     * Hands the source wrapper's raw pointer to the native create-from call and wraps whatever
     * object that call returns.
     */
    public static JnaIpcClientOptions createFrom(final JnaIpcClientOptions source) {
        return wrap(JnaIpcLibrary.ipcClientOptionsCreateFrom(Internals.ptr(source)));
    }

    /**
     * Copies every field of a plain options value into a fresh native object, in a fixed order;
     * each setter picks set, delete or default from the Optional or Defaultable it receives.
     */
    public static JnaIpcClientOptions createFrom(final IpcClientOptions source) {
        // The null check runs before create(), so a null source fails before any native object is
        // allocated.
        PbArguments.checkNotNull(source, "source");
        // create() comes first so that every chained setter changes the same new object; the value
        // returned from the last setter in the chain is that object.
        return create()
                .setTransport(source.getTransport())
                .setInStackName(source.getInStackName())
                .setInsStackName(source.getInsStackName())
                .setInQosStackName(source.getInQosStackName())
                .setInFilterName(source.getInFilterName())
                .setHost(source.getHost())
                .setPort(source.getPort())
                .setMaxFrameSize(source.getMaxFrameSize());
    }

    /**
     * Counterpart of store(boolean): rebuilds an options object from a store, which is passed by
     * raw pointer.
     */
    public static JnaIpcClientOptions restore(final PbJnaStore store) {
        return wrap(JnaIpcLibrary.ipcClientOptionsRestore(Internals.ptr(store)));
    }

    /**
     * Every factory in this class ends here; no null check is done at this point, so a null
     * pointer from a native call reaches the superclass constructor as it is.
     */
    public static JnaIpcClientOptions wrap(final Pointer ptr) {
        return new JnaIpcClientOptions(ptr);
    }

    private JnaIpcClientOptions(final Pointer ptr) {
        super(ptr);
    }

    /**
     * Only wrapImpl calls this form, which reuses an existing pointer reference instead of a bare
     * pointer.
     */
    private JnaIpcClientOptions(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * With includeDefaults false, fields left at their defaults can be omitted from the stored
     * form; the caller owns the returned store.
     */
    public PbJnaStore store(final boolean includeDefaults) {
        // Like the other readers, this passes the current pointer value; only setters and deleters
        // hand over the reference itself.
        return PbJnaStore.wrap(JnaIpcLibrary.ipcClientOptionsStore(this.ptrByRef.getValue(), includeDefaults));
    }

    public IpcTransport transport() {
        // fromJna maps the native enum value onto IpcTransport's constants, and toJna in
        // setTransport does the reverse, so the Java enum and the native enum must stay in step.
        return PbJnaEnumUtils.fromJna(JnaIpcLibrary.ipcClientOptionsTransport(this.ptrByRef.getValue()), IpcTransport.values());
    }

    public JnaIpcClientOptions setTransport(final IpcTransport transport) {
        // Setters pass the pointer reference rather than its value, so the native side can replace
        // the handle it holds.
        JnaIpcLibrary.ipcClientOptionsSetTransport(this.ptrByRef, PbJnaEnumUtils.toJna(transport));
        return this;
    }

    /**
     * A default marker resets the field instead of storing a concrete transport, so
     * transportDefault() reports true afterwards.
     */
    public JnaIpcClientOptions setTransport(final PbDefaultable<IpcTransport> p_transport) {
        // A null marker is rejected under the name "transport" before any native call is made.
        PbArguments.checkNotNull(p_transport, "transport");
        // For example, a default marker goes to setTransportDefault, while a marker that wraps a
        // concrete transport stores that transport through the enum overload.
        if (p_transport.isDefault()) {
            return this.setTransportDefault();
        } else {
            return this.setTransport(p_transport.get());
        }
    }

    /**
     * toOptions reads this flag first and copies the transport only when it is false.
     */
    public boolean transportDefault() {
        return JnaIpcLibrary.ipcClientOptionsTransportDefault(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setTransportDefault() {
        JnaIpcLibrary.ipcClientOptionsSetTransportDefault(this.ptrByRef);
        return this;
    }

    /**
     * Returns the native stack object wrapped as it is; this is a field of its own, separate from
     * the in-stack name, and toOptions does not copy it.
     */
    public JnaInStack inStack() {
        return JnaInStack.wrap(JnaIpcLibrary.ipcClientOptionsInStack(this.ptrByRef.getValue()));
    }

    public boolean hasInStack() {
        return JnaIpcLibrary.ipcClientOptionsHasInStack(this.ptrByRef.getValue());
    }

    /**
     * The stack goes to the native side by raw pointer; this method does not release the Java
     * wrapper.
     */
    public JnaIpcClientOptions setInStack(final JnaInStack inStack) {
        JnaIpcLibrary.ipcClientOptionsSetInStack(this.ptrByRef, Internals.ptr(inStack));
        return this;
    }

    /**
     * Clears only the stack object; the in-stack name is cleared separately by delInStackName.
     */
    public JnaIpcClientOptions delInStack() {
        JnaIpcLibrary.ipcClientOptionsDelInStack(this.ptrByRef);
        return this;
    }

    /**
     * Returns the raw native string, which the caller must clean up; the unused parameter only
     * picks this overload over the value-typed one.
     */
    public PbJnaString inStackName(final XzwoJnaReturnType DUMMY) {
        return PbJnaString.wrap(JnaIpcLibrary.ipcClientOptionsInStackName(this.ptrByRef.getValue()));
    }

    /**
     * The temporary native string is released in finally, so a failing name conversion does not
     * leak it.
     */
    public CsObjectRecordName inStackName() {
        final PbJnaString tmp = inStackName(XzwoJnaReturnType.USE);
        try {
            // toString copies the native text into an immutable Java string, so the returned name
            // stays valid after tmp is cleaned up.
            return CsObjectRecordName.newInstance(tmp.toString());
        } finally {
            References.cleanup(tmp);
        }
    }

    /**
     * toOptions calls this before inStackName(), so the converting getter is reached only when the
     * name is present.
     */
    public boolean hasInStackName() {
        return JnaIpcLibrary.ipcClientOptionsHasInStackName(this.ptrByRef.getValue());
    }

    /**
     * The native string is passed by raw pointer and is not released here, so the caller remains
     * responsible for it, as the CsObjectRecordName overload below shows.
     */
    public JnaIpcClientOptions setInStackName(final PbJnaString inStackName) {
        JnaIpcLibrary.ipcClientOptionsSetInStackName(this.ptrByRef, Internals.ptr(inStackName));
        return this;
    }

    /**
     * A temporary native copy of the name is made and always released once the setter returns or
     * throws.
     */
    public JnaIpcClientOptions setInStackName(final CsObjectRecordName p_inStackName) {
        // The temporary string is created before the try block, so if creation throws there is
        // nothing to clean up and the finally clause never sees an unset variable.
        final PbJnaString tmp = PbJnaString.createFrom(p_inStackName.toString());
        try {
            return this.setInStackName(tmp);
        } finally {
            References.cleanup(tmp);
        }
    }

    /**
     * An absent value deletes the name rather than setting an empty one.
     */
    public JnaIpcClientOptions setInStackName(final PbOptional<CsObjectRecordName> p_inStackName) {
        // Null is rejected under the name "inStackName", which keeps a null Optional apart from an
        // empty one.
        PbArguments.checkNotNull(p_inStackName, "inStackName");
        if (p_inStackName.isPresent()) {
            return this.setInStackName(p_inStackName.get());
        } else {
            return this.delInStackName();
        }
    }

    /**
     * Passes the reference so that the native side can update the handle while it removes the
     * name.
     */
    public JnaIpcClientOptions delInStackName() {
        JnaIpcLibrary.ipcClientOptionsDelInStackName(this.ptrByRef);
        return this;
    }

    /**
     * The ins-stack members follow the same pattern as the in-stack ones: an object getter, a
     * presence test, set and delete, and a name in both raw and converted form.
     */
    public JnaInsStack insStack() {
        return JnaInsStack.wrap(JnaIpcLibrary.ipcClientOptionsInsStack(this.ptrByRef.getValue()));
    }

    public boolean hasInsStack() {
        return JnaIpcLibrary.ipcClientOptionsHasInsStack(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setInsStack(final JnaInsStack insStack) {
        JnaIpcLibrary.ipcClientOptionsSetInsStack(this.ptrByRef, Internals.ptr(insStack));
        return this;
    }

    public JnaIpcClientOptions delInsStack() {
        JnaIpcLibrary.ipcClientOptionsDelInsStack(this.ptrByRef);
        return this;
    }

    public PbJnaString insStackName(final XzwoJnaReturnType DUMMY) {
        return PbJnaString.wrap(JnaIpcLibrary.ipcClientOptionsInsStackName(this.ptrByRef.getValue()));
    }

    public CsObjectRecordName insStackName() {
        // USE only selects the raw overload; tmp is owned here and released in the finally clause.
        final PbJnaString tmp = insStackName(XzwoJnaReturnType.USE);
        try {
            return CsObjectRecordName.newInstance(tmp.toString());
        } finally {
            References.cleanup(tmp);
        }
    }

    public boolean hasInsStackName() {
        return JnaIpcLibrary.ipcClientOptionsHasInsStackName(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setInsStackName(final PbJnaString insStackName) {
        JnaIpcLibrary.ipcClientOptionsSetInsStackName(this.ptrByRef, Internals.ptr(insStackName));
        return this;
    }

    public JnaIpcClientOptions setInsStackName(final CsObjectRecordName p_insStackName) {
        // As with the in-stack name, the temporary native copy is created outside the try block
        // and released once the raw setter returns or throws.
        final PbJnaString tmp = PbJnaString.createFrom(p_insStackName.toString());
        try {
            return this.setInsStackName(tmp);
        } finally {
            References.cleanup(tmp);
        }
    }

    /**
     * An empty Optional leads to delInsStackName, not to storing an empty name.
     */
    public JnaIpcClientOptions setInsStackName(final PbOptional<CsObjectRecordName> p_insStackName) {
        PbArguments.checkNotNull(p_insStackName, "insStackName");
        if (p_insStackName.isPresent()) {
            return this.setInsStackName(p_insStackName.get());
        } else {
            return this.delInsStackName();
        }
    }

    public JnaIpcClientOptions delInsStackName() {
        JnaIpcLibrary.ipcClientOptionsDelInsStackName(this.ptrByRef);
        return this;
    }

    /**
     * The QoS stack object is another field that toOptions does not copy; only its name is carried
     * over.
     */
    public InQosJnaStack inQosStack() {
        return InQosJnaStack.wrap(JnaIpcLibrary.ipcClientOptionsInQosStack(this.ptrByRef.getValue()));
    }

    public boolean hasInQosStack() {
        return JnaIpcLibrary.ipcClientOptionsHasInQosStack(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setInQosStack(final InQosJnaStack inQosStack) {
        JnaIpcLibrary.ipcClientOptionsSetInQosStack(this.ptrByRef, Internals.ptr(inQosStack));
        return this;
    }

    public JnaIpcClientOptions delInQosStack() {
        JnaIpcLibrary.ipcClientOptionsDelInQosStack(this.ptrByRef);
        return this;
    }

    public PbJnaString inQosStackName(final XzwoJnaReturnType DUMMY) {
        return PbJnaString.wrap(JnaIpcLibrary.ipcClientOptionsInQosStackName(this.ptrByRef.getValue()));
    }

    public CsObjectRecordName inQosStackName() {
        // The temporary raw string is released even when CsObjectRecordName.newInstance rejects
        // the text.
        final PbJnaString tmp = inQosStackName(XzwoJnaReturnType.USE);
        try {
            return CsObjectRecordName.newInstance(tmp.toString());
        } finally {
            References.cleanup(tmp);
        }
    }

    public boolean hasInQosStackName() {
        return JnaIpcLibrary.ipcClientOptionsHasInQosStackName(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setInQosStackName(final PbJnaString inQosStackName) {
        JnaIpcLibrary.ipcClientOptionsSetInQosStackName(this.ptrByRef, Internals.ptr(inQosStackName));
        return this;
    }

    /**
     * A temporary native string is built from the name's text and released after the raw setter
     * has run.
     */
    public JnaIpcClientOptions setInQosStackName(final CsObjectRecordName p_inQosStackName) {
        final PbJnaString tmp = PbJnaString.createFrom(p_inQosStackName.toString());
        try {
            return this.setInQosStackName(tmp);
        } finally {
            References.cleanup(tmp);
        }
    }

    /**
     * Present values are stored and absent ones delete the QoS stack name, keeping the two states
     * distinct.
     */
    public JnaIpcClientOptions setInQosStackName(final PbOptional<CsObjectRecordName> p_inQosStackName) {
        PbArguments.checkNotNull(p_inQosStackName, "inQosStackName");
        if (p_inQosStackName.isPresent()) {
            return this.setInQosStackName(p_inQosStackName.get());
        } else {
            return this.delInQosStackName();
        }
    }

    public JnaIpcClientOptions delInQosStackName() {
        JnaIpcLibrary.ipcClientOptionsDelInQosStackName(this.ptrByRef);
        return this;
    }

    /**
     * The filter object is wrapped as returned; toOptions copies only the filter name.
     */
    public InFilterJna inFilter() {
        return InFilterJna.wrap(JnaIpcLibrary.ipcClientOptionsInFilter(this.ptrByRef.getValue()));
    }

    public boolean hasInFilter() {
        return JnaIpcLibrary.ipcClientOptionsHasInFilter(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setInFilter(final InFilterJna inFilter) {
        JnaIpcLibrary.ipcClientOptionsSetInFilter(this.ptrByRef, Internals.ptr(inFilter));
        return this;
    }

    public JnaIpcClientOptions delInFilter() {
        JnaIpcLibrary.ipcClientOptionsDelInFilter(this.ptrByRef);
        return this;
    }

    public PbJnaString inFilterName(final XzwoJnaReturnType DUMMY) {
        return PbJnaString.wrap(JnaIpcLibrary.ipcClientOptionsInFilterName(this.ptrByRef.getValue()));
    }

    public CsObjectRecordName inFilterName() {
        // Same pattern as the other name getters: the raw string is read, converted and released
        // in finally.
        final PbJnaString tmp = inFilterName(XzwoJnaReturnType.USE);
        try {
            return CsObjectRecordName.newInstance(tmp.toString());
        } finally {
            References.cleanup(tmp);
        }
    }

    public boolean hasInFilterName() {
        return JnaIpcLibrary.ipcClientOptionsHasInFilterName(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setInFilterName(final PbJnaString inFilterName) {
        JnaIpcLibrary.ipcClientOptionsSetInFilterName(this.ptrByRef, Internals.ptr(inFilterName));
        return this;
    }

    /**
     * The name's text is copied into a temporary native string, which is released after the raw
     * setter has run.
     */
    public JnaIpcClientOptions setInFilterName(final CsObjectRecordName p_inFilterName) {
        final PbJnaString tmp = PbJnaString.createFrom(p_inFilterName.toString());
        try {
            return this.setInFilterName(tmp);
        } finally {
            References.cleanup(tmp);
        }
    }

    /**
     * An absent filter name deletes the native field instead of leaving any earlier value in
     * place.
     */
    public JnaIpcClientOptions setInFilterName(final PbOptional<CsObjectRecordName> p_inFilterName) {
        PbArguments.checkNotNull(p_inFilterName, "inFilterName");
        if (p_inFilterName.isPresent()) {
            return this.setInFilterName(p_inFilterName.get());
        } else {
            return this.delInFilterName();
        }
    }

    public JnaIpcClientOptions delInFilterName() {
        JnaIpcLibrary.ipcClientOptionsDelInFilterName(this.ptrByRef);
        return this;
    }

    /**
     * Raw form of the host; the caller must clean up the returned string.
     */
    public PbJnaString host(final XzwoJnaReturnType DUMMY) {
        return PbJnaString.wrap(JnaIpcLibrary.ipcClientOptionsHost(this.ptrByRef.getValue()));
    }

    public IpcClientOptionsHost host() {
        final PbJnaString tmp = host(XzwoJnaReturnType.USE);
        try {
            // The host text is converted by IpcClientOptionsHost.newInstance, and tmp is released
            // whether that succeeds or throws.
            return IpcClientOptionsHost.newInstance(tmp.toString());
        } finally {
            References.cleanup(tmp);
        }
    }

    public boolean hasHost() {
        return JnaIpcLibrary.ipcClientOptionsHasHost(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setHost(final PbJnaString host) {
        JnaIpcLibrary.ipcClientOptionsSetHost(this.ptrByRef, Internals.ptr(host));
        return this;
    }

    public JnaIpcClientOptions setHost(final IpcClientOptionsHost p_host) {
        // The host's string form goes into a temporary native string that is released after the
        // raw setter runs.
        final PbJnaString tmp = PbJnaString.createFrom(p_host.toString());
        try {
            return this.setHost(tmp);
        } finally {
            References.cleanup(tmp);
        }
    }

    /**
     * An absent host calls delHost, so hasHost() reports false afterwards.
     */
    public JnaIpcClientOptions setHost(final PbOptional<IpcClientOptionsHost> p_host) {
        PbArguments.checkNotNull(p_host, "host");
        if (p_host.isPresent()) {
            return this.setHost(p_host.get());
        } else {
            return this.delHost();
        }
    }

    public JnaIpcClientOptions delHost() {
        JnaIpcLibrary.ipcClientOptionsDelHost(this.ptrByRef);
        return this;
    }

    /**
     * The native port comes back as a long; assertOk checks it before the narrowing cast, so the
     * cast cannot silently drop high bits.
     */
    public TcpPort port() {
        final long tmp = JnaIpcLibrary.ipcClientOptionsPort(this.ptrByRef.getValue());
        PbIntegers.assertOk(tmp, "port");
        return TcpPort.newInstance((int) tmp);
    }

    public JnaIpcClientOptions setPort(final TcpPort p_port) {
        PbArguments.checkNotNull(p_port, "port");
        // The port travels to the native side as its int value; a null port has already been
        // rejected by the check above.
        JnaIpcLibrary.ipcClientOptionsSetPort(this.ptrByRef, p_port.intValue());
        return this;
    }

    /**
     * Default resets to the native default port; otherwise the given port is stored.
     */
    public JnaIpcClientOptions setPort(final PbDefaultable<TcpPort> p_port) {
        // For example, a default marker calls setPortDefault, while one that wraps TcpPort 8080
        // stores 8080 through setPort(TcpPort).
        PbArguments.checkNotNull(p_port, "port");
        if (p_port.isDefault()) {
            return this.setPortDefault();
        } else {
            return this.setPort(p_port.get());
        }
    }

    /**
     * toOptions copies the port only when this flag is false.
     */
    public boolean portDefault() {
        return JnaIpcLibrary.ipcClientOptionsPortDefault(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setPortDefault() {
        JnaIpcLibrary.ipcClientOptionsSetPortDefault(this.ptrByRef);
        return this;
    }

    /**
     * Same range check as port() before narrowing the native long to int.
     */
    public PbIntUnsigned maxFrameSize() {
        final long tmp = JnaIpcLibrary.ipcClientOptionsMaxFrameSize(this.ptrByRef.getValue());
        PbIntegers.assertOk(tmp, "maxFrameSize");
        // valueOf receives the narrowed int, which is reached only after assertOk has accepted the
        // native long.
        return PbIntUnsigned.valueOf((int) tmp);
    }

    /**
     * Tells an explicitly deleted frame size apart from a stored one; this is a separate question
     * from whether the field is at its default.
     */
    public boolean hasMaxFrameSize() {
        return JnaIpcLibrary.ipcClientOptionsHasMaxFrameSize(this.ptrByRef.getValue());
    }

    public JnaIpcClientOptions setMaxFrameSize(final PbIntUnsigned p_maxFrameSize) {
        PbArguments.checkNotNull(p_maxFrameSize, "maxFrameSize");
        // The unsigned count is passed to the native side as an int; a null value has already been
        // rejected above.
        JnaIpcLibrary.ipcClientOptionsSetMaxFrameSize(this.ptrByRef, p_maxFrameSize.intValue());
        return this;
    }

    /**
     * This middle layer of the three-state setter stores a present count or deletes the field when
     * the Optional is empty.
     */
    public JnaIpcClientOptions setMaxFrameSize(final PbOptional<PbIntUnsigned> p_maxFrameSize) {
        PbArguments.checkNotNull(p_maxFrameSize, "maxFrameSize");
        if (p_maxFrameSize.isPresent()) {
            return this.setMaxFrameSize(p_maxFrameSize.get());
        } else {
            return this.delMaxFrameSize();
        }
    }

    /**
     * Three states: default resets, an absent Optional deletes the field, a present one stores the
     * count.
     */
    public JnaIpcClientOptions setMaxFrameSize(final PbDefaultable<PbOptional<PbIntUnsigned>> p_maxFrameSize) {
        PbArguments.checkNotNull(p_maxFrameSize, "maxFrameSize");
        if (p_maxFrameSize.isDefault()) {
            return this.setMaxFrameSizeDefault();
        } else {
            // For example, a non-default marker that holds an empty Optional reaches
            // delMaxFrameSize through the Optional overload.
            return this.setMaxFrameSize(p_maxFrameSize.get());
        }
    }

    /**
     * After this call hasMaxFrameSize() reports false.
     */
    public JnaIpcClientOptions delMaxFrameSize() {
        JnaIpcLibrary.ipcClientOptionsDelMaxFrameSize(this.ptrByRef);
        return this;
    }

    /**
     * toOptions checks this before it looks at hasMaxFrameSize.
     */
    public boolean maxFrameSizeDefault() {
        return JnaIpcLibrary.ipcClientOptionsMaxFrameSizeDefault(this.ptrByRef.getValue());
    }

    /**
     * This is the default state, which is distinct from the deleted state that delMaxFrameSize
     * produces.
     */
    public JnaIpcClientOptions setMaxFrameSizeDefault() {
        JnaIpcLibrary.ipcClientOptionsSetMaxFrameSizeDefault(this.ptrByRef);
        return this;
    }

    /**
     * Reads every field back into a plain options value; each getter releases its temporary native
     * strings before returning.
     */
    public IpcClientOptions toOptions() {
        // The builder starts empty, and each field is set on it only when the native object holds
        // a present or non-default value.
        IpcClientOptions.Builder builder = IpcClientOptions.Builder.newInstance();
        // The transport is copied only when it is not at its default, so a reset transport leaves
        // the builder untouched.
        if (!this.transportDefault()) {
            builder = builder.setTransport(this.transport());
        }
        // Only the four name fields and the host are copied; the stack and filter objects are left
        // out.
        if (this.hasInStackName()) {
            builder = builder.setInStackName(this.inStackName());
        }
        if (this.hasInsStackName()) {
            builder = builder.setInsStackName(this.insStackName());
        }
        if (this.hasInQosStackName()) {
            builder = builder.setInQosStackName(this.inQosStackName());
        }
        if (this.hasInFilterName()) {
            builder = builder.setInFilterName(this.inFilterName());
        }
        if (this.hasHost()) {
            builder = builder.setHost(this.host());
        }
        // The port is treated like the transport: it is copied only when it is not at its default.
        if (!this.portDefault()) {
            builder = builder.setPort(this.port());
        }
        // For example, a non-default size that has been deleted becomes PbOptional.empty(), a
        // stored size of 4096 becomes PbOptional.of(4096), and a default size is not set at all.
        if (!this.maxFrameSizeDefault()) {
            builder = builder.setMaxFrameSize(this.hasMaxFrameSize()
                    ? PbOptional.of(this.maxFrameSize()) : PbOptional.<PbIntUnsigned>empty());
        }
        // The builder creates the plain value.
        return builder.build();
    }

    @Override
    protected JnaIpcClientOptions wrapImpl(final PointerByReference ptrByRef) {
        return new JnaIpcClientOptions(ptrByRef);
    }

}
