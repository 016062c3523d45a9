/*
 * Declares the native IPC interface and the runtime-module hooks that register and unregister its
 * backing library for this class. It covers access descriptions, probes that test an access and
 * can yield a client session, client options, and client sessions. Properties follow either a
 * get/has/set/del pattern or a get/set/default/setDefault pattern. Reads take a plain Pointer,
 * while writes take a PointerByReference, which lets the native side store a different object
 * pointer back into the caller's reference. Probe and session state is read as booleans, and
 * callers get notified of changes by adding and removing signalables.
 */
package de.galberex.xzwo_jna.ipc;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaIpcLibrary {

	/**
	 * Binds the native library to this class; the declarations below are not callable before this
	 * runs.
	 */
	public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
		@Override
		protected void startup() {
			XzwoJnaUtils.registerXzwoLibrary(JnaIpcLibrary.class, "anynodefe-ipc");
		}
	};

	/**
	 * Unregisters the library for this class, after which the native declarations are no longer
	 * bound.
	 */
	public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
		@Override
		protected void shutdown() {
			XzwoJnaUtils.unregisterXzwoLibrary(JnaIpcLibrary.class);
		}
	};

	public static native Pointer ipcAccessCreate();

	public static native Pointer ipcAccessCreateFrom(Pointer access);

	/**
	 * Store and Restore form a pair: the pointer that Store returns is what Restore takes to
	 * rebuild an access object.
	 */
	public static native Pointer ipcAccessStore(Pointer access);

	public static native Pointer ipcAccessRestore(Pointer stored);

	public static native Pointer ipcAccessComment(Pointer access);

	/**
	 * Use the Has query before the getter to tell an unset comment apart from a set one.
	 */
	public static native boolean ipcAccessHasComment(Pointer access);

	/**
	 * The reference is updated in place, so the caller must keep using the pointer it holds
	 * afterwards rather than any copy taken before the call.
	 */
	public static native void ipcAccessSetComment(PointerByReference access, Pointer comment);

	public static native void ipcAccessDelComment(PointerByReference access);

	/**
	 * Transport is passed as a Java long, a 64-bit value, rather than as an object pointer.
	 */
	public static native long ipcAccessTransport(Pointer access);

	public static native boolean ipcAccessHasTransport(Pointer access);

	public static native void ipcAccessSetTransport(PointerByReference access, long transport);

	public static native void ipcAccessDelTransport(PointerByReference access);

	public static native Pointer ipcAccessHost(Pointer access);

	public static native boolean ipcAccessHasHost(Pointer access);

	public static native void ipcAccessSetHost(PointerByReference access, Pointer host);

	public static native void ipcAccessDelHost(PointerByReference access);

	public static native Pointer ipcAccessAddress(Pointer access);

	public static native boolean ipcAccessHasAddress(Pointer access);

	public static native void ipcAccessSetAddress(PointerByReference access, Pointer address);

	public static native void ipcAccessDelAddress(PointerByReference access);

	/**
	 * The port is a plain numeric long with its own Has and Del pair, unlike the client-options
	 * port, which uses Default and SetDefault instead.
	 */
	public static native long ipcAccessPort(Pointer access);

	public static native boolean ipcAccessHasPort(Pointer access);

	public static native void ipcAccessSetPort(PointerByReference access, long port);

	public static native void ipcAccessDelPort(PointerByReference access);

	public static native Pointer ipcAccessServerCertificate(Pointer access);

	public static native boolean ipcAccessHasServerCertificate(Pointer access);

	public static native void ipcAccessSetServerCertificate(PointerByReference access, Pointer certificate);

	public static native void ipcAccessDelServerCertificate(PointerByReference access);

	public static native Pointer ipcAccessClientCertificate(Pointer access);

	public static native boolean ipcAccessHasClientCertificate(Pointer access);

	public static native void ipcAccessSetClientCertificate(PointerByReference access, Pointer certificate);

	public static native void ipcAccessDelClientCertificate(PointerByReference access);

	public static native Pointer ipcAccessClientPrivateKey(Pointer access);

	public static native boolean ipcAccessHasClientPrivateKey(Pointer access);

	public static native void ipcAccessSetClientPrivateKey(PointerByReference access, Pointer privateKey);

	public static native void ipcAccessDelClientPrivateKey(PointerByReference access);

	/**
	 * Creates a probe for an access; the anchor pointer ties the probe into tracing.
	 */
	public static native Pointer ipcAccessProbeCreate(Pointer access, Pointer anchor);

	public static native void ipcAccessProbeTraceCompleteAnchor(Pointer probe, Pointer anchor);

	/**
	 * End and Error are separate flags, each with its own signalable list, so a waiter can
	 * register for either or both.
	 */
	public static native boolean ipcAccessProbeEnd(Pointer probe);

	/**
	 * Every AddSignalable has a matching DelSignalable, which should be called for each
	 * registration before the signalable is discarded.
	 */
	public static native void ipcAccessProbeEndAddSignalable(Pointer probe, Pointer signalable);

	public static native void ipcAccessProbeEndDelSignalable(Pointer probe, Pointer signalable);

	public static native boolean ipcAccessProbeError(Pointer probe);

	public static native void ipcAccessProbeErrorAddSignalable(Pointer probe, Pointer signalable);

	public static native void ipcAccessProbeErrorDelSignalable(Pointer probe, Pointer signalable);

	/**
	 * Check HasClientSession first, because a probe need not produce a session.
	 */
	public static native Pointer ipcAccessProbeClientSession(Pointer probe);

	public static native boolean ipcAccessProbeHasClientSession(Pointer probe);

	public static native Pointer ipcClientOptionsCreate();

	public static native Pointer ipcClientOptionsCreateFrom(Pointer options);

	/**
	 * The withDefaults flag chooses whether the stored form also includes values that are still at
	 * their defaults.
	 */
	public static native Pointer ipcClientOptionsStore(Pointer options, boolean withDefaults);

	public static native Pointer ipcClientOptionsRestore(Pointer stored);

	public static native long ipcClientOptionsTransport(Pointer options);

	public static native void ipcClientOptionsSetTransport(PointerByReference options, long transport);

	/**
	 * These options use TransportDefault and SetTransportDefault instead of Has and Del, so a
	 * transport value is always readable.
	 */
	public static native boolean ipcClientOptionsTransportDefault(Pointer options);

	public static native void ipcClientOptionsSetTransportDefault(PointerByReference options);

	/**
	 * Each stack or filter can be given either as an object or by name, and each form has its own
	 * Has, Set and Del functions.
	 */
	public static native Pointer ipcClientOptionsInStack(Pointer options);

	public static native boolean ipcClientOptionsHasInStack(Pointer options);

	public static native void ipcClientOptionsSetInStack(PointerByReference options, Pointer stack);

	public static native void ipcClientOptionsDelInStack(PointerByReference options);

	public static native Pointer ipcClientOptionsInStackName(Pointer options);

	public static native boolean ipcClientOptionsHasInStackName(Pointer options);

	public static native void ipcClientOptionsSetInStackName(PointerByReference options, Pointer name);

	public static native void ipcClientOptionsDelInStackName(PointerByReference options);

	public static native Pointer ipcClientOptionsInsStack(Pointer options);

	public static native boolean ipcClientOptionsHasInsStack(Pointer options);

	public static native void ipcClientOptionsSetInsStack(PointerByReference options, Pointer stack);

	public static native void ipcClientOptionsDelInsStack(PointerByReference options);

	public static native Pointer ipcClientOptionsInsStackName(Pointer options);

	public static native boolean ipcClientOptionsHasInsStackName(Pointer options);

	public static native void ipcClientOptionsSetInsStackName(PointerByReference options, Pointer name);

	public static native void ipcClientOptionsDelInsStackName(PointerByReference options);

	public static native Pointer ipcClientOptionsInQosStack(Pointer options);

	public static native boolean ipcClientOptionsHasInQosStack(Pointer options);

	public static native void ipcClientOptionsSetInQosStack(PointerByReference options, Pointer stack);

	public static native void ipcClientOptionsDelInQosStack(PointerByReference options);

	public static native Pointer ipcClientOptionsInQosStackName(Pointer options);

	public static native boolean ipcClientOptionsHasInQosStackName(Pointer options);

	public static native void ipcClientOptionsSetInQosStackName(PointerByReference options, Pointer name);

	public static native void ipcClientOptionsDelInQosStackName(PointerByReference options);

	public static native Pointer ipcClientOptionsInFilter(Pointer options);

	public static native boolean ipcClientOptionsHasInFilter(Pointer options);

	public static native void ipcClientOptionsSetInFilter(PointerByReference options, Pointer filter);

	public static native void ipcClientOptionsDelInFilter(PointerByReference options);

	public static native Pointer ipcClientOptionsInFilterName(Pointer options);

	public static native boolean ipcClientOptionsHasInFilterName(Pointer options);

	public static native void ipcClientOptionsSetInFilterName(PointerByReference options, Pointer name);

	public static native void ipcClientOptionsDelInFilterName(PointerByReference options);

	public static native Pointer ipcClientOptionsHost(Pointer options);

	public static native boolean ipcClientOptionsHasHost(Pointer options);

	public static native void ipcClientOptionsSetHost(PointerByReference options, Pointer host);

	public static native void ipcClientOptionsDelHost(PointerByReference options);

	public static native long ipcClientOptionsPort(Pointer options);

	public static native void ipcClientOptionsSetPort(PointerByReference options, long port);

	public static native boolean ipcClientOptionsPortDefault(Pointer options);

	public static native void ipcClientOptionsSetPortDefault(PointerByReference options);

	/**
	 * Max frame size has both Has/Del and Default/SetDefault, so "unset" and "at default" are
	 * separate states here.
	 */
	public static native long ipcClientOptionsMaxFrameSize(Pointer options);

	public static native boolean ipcClientOptionsHasMaxFrameSize(Pointer options);

	public static native void ipcClientOptionsSetMaxFrameSize(PointerByReference options, long size);

	public static native void ipcClientOptionsDelMaxFrameSize(PointerByReference options);

	public static native boolean ipcClientOptionsMaxFrameSizeDefault(Pointer options);

	public static native void ipcClientOptionsSetMaxFrameSizeDefault(PointerByReference options);

	/**
	 * A session takes a client pointer and an options pointer; Client and Options read those back
	 * later.
	 */
	public static native Pointer ipcClientSessionCreate(Pointer client, Pointer options);

	public static native void ipcClientSessionTraceCompleteAnchor(Pointer session, Pointer anchor);

	public static native Pointer ipcClientSessionClient(Pointer session);

	public static native Pointer ipcClientSessionOptions(Pointer session);

	public static native boolean ipcClientSessionError(Pointer session);

	public static native void ipcClientSessionErrorAddSignalable(Pointer session, Pointer signalable);

	public static native void ipcClientSessionErrorDelSignalable(Pointer session, Pointer signalable);

	/**
	 * Active is a momentary query. ActiveWait and the signalable registration functions below let
	 * callers react to changes instead of polling.
	 */
	public static native boolean ipcClientSessionActive(Pointer session);

	public static native void ipcClientSessionActiveWait(Pointer session, Pointer signalable);

	public static native void ipcClientSessionActiveAddSignalable(Pointer session, Pointer signalable);

	public static native void ipcClientSessionActiveDelSignalable(Pointer session, Pointer signalable);

}
