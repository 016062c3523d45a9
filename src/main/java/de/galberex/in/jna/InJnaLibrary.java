/*
 * Declares, as static native methods on one class, the Java entry points of a native library that
 * XzwoJnaUtils registers against this class under a fixed library name. Native objects reach Java
 * only as Pointer values. Read functions take the object pointer itself, while functions that
 * change an object take a PointerByReference to the caller's pointer, so the native side can write
 * a different pointer back. Most object kinds follow the same shape: Create, CreateFrom a source,
 * getters, and Has/Set/Del or Default/SetDefault pairs. A native method that is not linked throws
 * UnsatisfiedLinkError, so every call here has to come after the registration in MODULE_STARTUP or
 * _startup.
 */
package de.galberex.in.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;
import de.galberex.pb.jna.PbJnaBoolByReference;

/**
 * Only static members. The class object itself is the key that register and unregister use, so the
 * native methods are bound to this class and not to an instance.
 */
public class InJnaLibrary
{
	/**
	 * Hook for the module runtime. Its anonymous subclass of StartupFunction does nothing but the
	 * registration, so the same effect is reached through _startup when the module is started by
	 * hand.
	 */
	public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
		@Override
		protected void startup()
		{
			// The class and the library name must match those used in _startup, and the class must
			// match the one in the shutdown calls. Otherwise a second registration or a leftover
			// one can follow.
			XzwoJnaUtils.registerXzwoLibrary(InJnaLibrary.class, "anynodefe-in");
		}
	};

	/**
	 * Counterpart of MODULE_STARTUP, run by the module runtime on shutdown. After it, calls to the
	 * native methods below can no longer be expected to reach the library.
	 */
	public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
		@Override
		protected void shutdown()
		{
			// Unregistration is keyed by the class alone, the same key the startup registration
			// used.
			XzwoJnaUtils.unregisterXzwoLibrary(InJnaLibrary.class);
		}
	};

	/**
	 * The same registration as MODULE_STARTUP, for a module that starts this library itself.
	 */
	public static void _startup()
	{
		XzwoJnaUtils.registerXzwoLibrary(InJnaLibrary.class, "anynodefe-in");
	}

	/**
	 * Counterpart of _startup for the same self-managed case. It undoes the registration by class,
	 * so it should pair with one earlier _startup call.
	 */
	public static void _shutdown()
	{
		XzwoJnaUtils.unregisterXzwoLibrary(InJnaLibrary.class);
	}

	/* Address (IPv4, IPv6). */
	public static native Pointer inAddressFrom(Pointer descriptor);
	/**
	 * The native side can return a null pointer, and JNA maps that to a Java null Pointer. Callers
	 * of this and the other Pointer-returning functions should check for null where the native
	 * function may fail.
	 */
	public static native Pointer inAddressObj(Pointer obj);
	/**
	 * The version is passed as a 64-bit long, the JNA mapping for a Java long, as with every long
	 * parameter and result in this class.
	 */
	public static native Pointer inAddressCreate(long version);
	/**
	 * JNA passes a byte[] as a pointer to a native copy of the array and copies changes back after
	 * the call. The native side sees no length, so the array size must already fit the address
	 * kind.
	 */
	public static native Pointer inAddressCreateV4(byte[] data);
	public static native Pointer inAddressCreateV6(byte[] data);
	public static native Pointer inAddressCreateFrom(Pointer source);
	/**
	 * The int[] is passed as a pointer to its elements with no length beside it, so the native
	 * side relies on its own rule for where the data ends.
	 */
	public static native Pointer inAddressTryCreateFromChars(int[] data, long version);
	public static native Pointer inAddressTryCreateFromString(Pointer string);
	/**
	 * cstr is a byte array handed over as a C string pointer. The native side reads up to a
	 * terminating zero byte, so the array needs one.
	 */
	public static native Pointer inAddressTryCreateFromCstr(byte[] cstr, long version);
	/**
	 * JNA maps a Java char to the native wide character type, so a char[] becomes a pointer to
	 * wide characters. The same need for a terminating zero applies as for the byte form.
	 */
	public static native Pointer inAddressTryCreateFromWcstr(char[] wcstr, long version);
	public static native Pointer inAddressTryCreateV4FromString(Pointer string);
	public static native Pointer inAddressTryCreateV6FromString(Pointer string);
	public static native Pointer inAddressTryCreateFromHost(Pointer host);
	public static native Pointer inAddressTryCreateFromBuffer(Pointer buffer);
	/**
	 * The version comes back as a long, the same type that inAddressCreate and the other TryCreate
	 * functions take.
	 */
	public static native long inAddressVersion(Pointer self);
	public static native boolean inAddressIsV4(Pointer self);
	public static native boolean inAddressIsV6(Pointer self);
	public static native Pointer inAddressBacking(Pointer self);
	/**
	 * Gives the byte count that bounds the index passed to inAddressByteAt and inAddressSetByteAt.
	 */
	public static native long inAddressLength(Pointer self);
	/**
	 * Index is a long byte position. Any range check happens only on the native side.
	 */
	public static native byte inAddressByteAt(Pointer self, long index);
	/**
	 * Byte setter through selfByRef. After the call the caller must use the pointer now held in
	 * the reference, not the Pointer it had before, since the native side may replace it.
	 */
	public static native void inAddressSetByteAt(PointerByReference selfByRef, long index, byte value);
	public static native boolean inAddressIsAllZero(Pointer self);
	public static native boolean inAddressIsLoopback(Pointer self);
	public static native boolean inAddressIsMulticast(Pointer self);
	public static native boolean inAddressIsUnicast(Pointer self);
	public static native boolean inAddressIsLinkLocalUnicast(Pointer self);
	public static native boolean inAddressIsGlobalUnicast(Pointer self);
	public static native Pointer inAddressToBuffer(Pointer self);
	public static native Pointer inAddressToStringShrink(Pointer self);
	public static native Pointer inAddressToStringExpand(Pointer self);
	public static native Pointer inAddressToHost(Pointer self);
	/**
	 * Compares two address objects and returns a count as a long. Both arguments are native
	 * pointers, so both must come from this library.
	 */
	public static native long inAddressMatchingBits(Pointer self, Pointer other);

	/* Network. */
	public static native Pointer inNetworkFrom(Pointer descriptor);
	/**
	 * Same pair of From and Obj functions as for addresses, here for network objects.
	 */
	public static native Pointer inNetworkObj(Pointer obj);
	/**
	 * Builds a network from an address pointer and a prefix length. Both are handed to the native
	 * side unchanged.
	 */
	public static native Pointer inNetworkCreate(Pointer address, long prefixLength);
	public static native Pointer inNetworkCreateFrom(Pointer source);
	public static native Pointer inNetworkTryCreateFromString(Pointer string);
	public static native Pointer inNetworkAddress(Pointer self);
	public static native boolean inNetworkHasPrefixLength(Pointer self);
	public static native long inNetworkPrefixLength(Pointer self);
	/**
	 * Sets both parts in one call through selfByRef, so the caller sees a single pointer update
	 * instead of two.
	 */
	public static native void inNetworkSetAddressAndPrefixLength(PointerByReference selfByRef, Pointer address, long prefixLength);
	public static native boolean inNetworkContainsAddress(Pointer self, Pointer other);
	public static native boolean inNetworkContainsNetwork(Pointer self, Pointer other);

	/* Options. */
	public static native Pointer inOptionsCreate();
	public static native Pointer inOptionsCreateFrom(Pointer source);
	/**
	 * Store and Restore turn options into and out of a store object. Restore returns a pointer
	 * that the caller can test for null like other native results.
	 */
	public static native Pointer inOptionsStore(Pointer self, boolean inheritValues);
	public static native Pointer inOptionsRestore(Pointer data);
	public static native long inOptionsFlags(Pointer self);
	/**
	 * Flags are a long bit set. This setter replaces the whole value, so read it first to change
	 * single bits.
	 */
	public static native void inOptionsSetFlags(PointerByReference selfByRef, long value);
	public static native Pointer inOptionsInterface(Pointer self);
	public static native boolean inOptionsHasInterface(Pointer self);
	public static native void inOptionsSetInterface(PointerByReference selfByRef, Pointer value);
	/**
	 * The Del functions clear an optional field. The matching Has function then reports false.
	 */
	public static native void inOptionsDelInterface(PointerByReference selfByRef);
	public static native Pointer inOptionsNetwork(Pointer self);
	public static native boolean inOptionsHasNetwork(Pointer self);
	public static native void inOptionsSetNetwork(PointerByReference selfByRef, Pointer value);
	public static native void inOptionsDelNetwork(PointerByReference selfByRef);
	public static native long inOptionsAddressVersion(Pointer self);
	public static native boolean inOptionsHasAddressVersion(Pointer self);
	public static native void inOptionsSetAddressVersion(PointerByReference selfByRef, long value);
	public static native void inOptionsDelAddressVersion(PointerByReference selfByRef);
	public static native Pointer inOptionsAddress(Pointer self);
	public static native boolean inOptionsHasAddress(Pointer self);
	public static native void inOptionsSetAddress(PointerByReference selfByRef, Pointer value);
	public static native void inOptionsDelAddress(PointerByReference selfByRef);
	public static native Pointer inOptionsDnsOptions(Pointer self);
	public static native void inOptionsSetDnsOptions(PointerByReference selfByRef, Pointer value);
	/**
	 * Fields with a Default function have no Del. Resetting them goes through the matching
	 * SetDefault call instead.
	 */
	public static native boolean inOptionsDnsOptionsDefault(Pointer self);
	/**
	 * Takes only selfByRef, because resetting to the default needs no value from Java.
	 */
	public static native void inOptionsSetDnsOptionsDefault(PointerByReference selfByRef);
	public static native Pointer inOptionsTcpOptions(Pointer self);
	public static native void inOptionsSetTcpOptions(PointerByReference selfByRef, Pointer value);
	public static native boolean inOptionsTcpOptionsDefault(Pointer self);
	public static native void inOptionsSetTcpOptionsDefault(PointerByReference selfByRef);
	public static native Pointer inOptionsUdpOptions(Pointer self);
	public static native void inOptionsSetUdpOptions(PointerByReference selfByRef, Pointer value);
	public static native boolean inOptionsUdpOptionsDefault(Pointer self);
	public static native void inOptionsSetUdpOptionsDefault(PointerByReference selfByRef);

	/* Stack. */
	public static native Pointer inStackCreate(Pointer options, Pointer instanceId);
	/**
	 * Along with inStackCsStatus and the two signalable functions, these take plain pointers and
	 * no selfByRef. They do not hand back a replaced stack pointer.
	 */
	public static native void inStackTraceCompleteAnchor(Pointer anchor, Pointer instanceId);
	public static native Pointer inStackCsStatus(Pointer status);
	/**
	 * The Add and Del pair take the same two pointers, signalable first, so each add should later
	 * be matched by a del with the same arguments.
	 */
	public static native void inStackUpdateAddSignalable(Pointer signalable, Pointer stack);
	public static native void inStackUpdateDelSignalable(Pointer signalable, Pointer stack);
	public static native Pointer inStackOptions(Pointer self);
	/**
	 * The setter takes self as a plain Pointer and not a PointerByReference. The caller keeps
	 * using the same stack pointer after the call.
	 */
	public static native void inStackSetOptions(Pointer self, Pointer options);
	public static native Pointer inStackAddress(Pointer self);
	public static native boolean inStackHasAddress(Pointer self);
	public static native Pointer inStackPrimaryInterface(Pointer self);
	public static native boolean inStackHasPrimaryInterface(Pointer self);
	public static native Pointer inStackInterfacesVector(Pointer self);
	public static native boolean inStackUp(Pointer self);
	/**
	 * One call fills five out parameters. The native side writes a pointer into each
	 * PointerByReference and a flag into the PbJnaBoolByReference, and the caller reads them all
	 * after return.
	 */
	public static native void inStackConfiguration(Pointer self, PointerByReference interfacesVector, PointerByReference layer2StatisticsVector,
		PointerByReference configuration, PointerByReference statusesVector, PbJnaBoolByReference up);

	/* Network addresses and interfaces. */
	public static native Pointer inNwAddressFrom(Pointer descriptor);
	public static native Pointer inNwAddressObj(Pointer obj);
	public static native Pointer inNwAddressCreateMac(Pointer address);
	/**
	 * Same store and try-restore shape as for options. A failed restore can come back as a null
	 * Pointer.
	 */
	public static native Pointer inNwAddressStore(Pointer self);
	public static native Pointer inNwAddressTryRestore(Pointer data);
	public static native long inNwAddressType(Pointer self);
	public static native Pointer inNwAddressMac(Pointer self);
	public static native boolean inNwAddressHasMac(Pointer self);
	public static native Pointer inNwInterfaceFrom(Pointer descriptor);
	public static native Pointer inNwInterfaceObj(Pointer obj);
	public static native Pointer inNwInterfaceIdentifier(Pointer self);
	public static native Pointer inNwInterfaceState(Pointer self);
	/**
	 * Takes no argument and returns a vector pointer. The per-interface functions above then work
	 * on its elements.
	 */
	public static native Pointer inNwInterfacesVector();
	public static native Pointer inNwInterfaceStateCreate();
	public static native Pointer inNwInterfaceStateCreateFrom(Pointer source);
	public static native Pointer inNwInterfaceStateStore(Pointer self);
	public static native Pointer inNwInterfaceStateRestore(Pointer data);
	/**
	 * In the interface state, plain values like end and flags have a getter and a setter only.
	 * Display name and status have Has and Del too.
	 */
	public static native boolean inNwInterfaceStateEnd(Pointer self);
	public static native void inNwInterfaceStateSetEnd(PointerByReference selfByRef, boolean end);
	public static native Pointer inNwInterfaceStateDisplayName(Pointer self);
	public static native boolean inNwInterfaceStateHasDisplayName(Pointer self);
	public static native void inNwInterfaceStateSetDisplayName(PointerByReference selfByRef, Pointer value);
	public static native void inNwInterfaceStateDelDisplayName(PointerByReference selfByRef);
	public static native long inNwInterfaceStateStatus(Pointer self);
	public static native void inNwInterfaceStateSetStatus(PointerByReference selfByRef, long status);
	public static native boolean inNwInterfaceStateHasStatus(Pointer self);
	public static native void inNwInterfaceStateDelStatus(PointerByReference selfByRef);
	public static native long inNwInterfaceStateFlags(Pointer self);
	public static native void inNwInterfaceStateSetFlags(PointerByReference selfByRef, long flags);
	public static native Pointer inNwInterfaceStateLayer2AddressesVector(Pointer self);
	/**
	 * Length and At together walk the layer-2 address list. At takes indexes counted against this
	 * length.
	 */
	public static native long inNwInterfaceStateLayer2AddressesLength(Pointer self);
	public static native Pointer inNwInterfaceStateLayer2AddressAt(Pointer self, long index);
	public static native boolean inNwInterfaceStateLayer2HasAddress(Pointer self, Pointer address);
	/**
	 * Set and Del take the address itself and not an index. The list is changed by value, with Has
	 * to test for it first.
	 */
	public static native void inNwInterfaceStateLayer2SetAddress(PointerByReference selfByRef, Pointer address);
	public static native void inNwInterfaceStateLayer2DelAddress(PointerByReference selfByRef, Pointer address);
	public static native long inNwInterfaceStateLayer2Mtu(Pointer self);
	public static native boolean inNwInterfaceStateLayer2HasMtu(Pointer self);
	public static native void inNwInterfaceStateLayer2SetMtu(PointerByReference selfByRef, long mtu);
	public static native void inNwInterfaceStateLayer2DelMtu(PointerByReference selfByRef);
	public static native long inNwInterfaceStateLayer2SpeedReceive(Pointer self);
	public static native boolean inNwInterfaceStateLayer2HasSpeedReceive(Pointer self);
	public static native void inNwInterfaceStateLayer2SetSpeedReceive(PointerByReference selfByRef, long speedReceive);
	public static native void inNwInterfaceStateLayer2DelSpeedReceive(PointerByReference selfByRef);
	public static native long inNwInterfaceStateLayer2SpeedTransmit(Pointer self);
	public static native boolean inNwInterfaceStateLayer2HasSpeedTransmit(Pointer self);
	public static native void inNwInterfaceStateLayer2SetSpeedTransmit(PointerByReference selfByRef, long speedTransmit);
	public static native void inNwInterfaceStateLayer2DelSpeedTransmit(PointerByReference selfByRef);
	public static native Pointer inNwInterfaceStateLayer3UnicastAddressesVector(Pointer self);
	public static native long inNwInterfaceStateLayer3UnicastAddressesLength(Pointer self);
	public static native Pointer inNwInterfaceStateLayer3UnicastAddressAt(Pointer self, long index);
	public static native boolean inNwInterfaceStateLayer3HasUnicastAddress(Pointer self, Pointer unicastAddress);
	public static native void inNwInterfaceStateLayer3SetUnicastAddress(PointerByReference selfByRef, Pointer unicastAddress);
	public static native void inNwInterfaceStateLayer3DelUnicastAddress(PointerByReference selfByRef, Pointer unicastAddress);
	public static native Pointer inNwInterfaceStateLayer3NetworksVector(Pointer self);
	public static native long inNwInterfaceStateLayer3NetworksLength(Pointer self);
	public static native Pointer inNwInterfaceStateLayer3NetworkAt(Pointer self, long index);
	public static native boolean inNwInterfaceStateLayer3HasNetwork(Pointer self, Pointer network);
	public static native void inNwInterfaceStateLayer3SetNetwork(PointerByReference selfByRef, Pointer network);
	public static native void inNwInterfaceStateLayer3DelNetwork(PointerByReference selfByRef, Pointer network);

	/* MAC address. */
	public static native Pointer inNwMacAddressBacking(Pointer self);
	/**
	 * Length of the MAC address in bytes, to go with the backing pointer above.
	 */
	public static native long inNwMacAddressLength(Pointer self);

	/* DNS options. */
	public static native Pointer inDnsOptionsCreate();
	public static native Pointer inDnsOptionsCreateFrom(Pointer source);
	public static native long inDnsOptionsMaxBlockDuration(Pointer self);
	public static native boolean inDnsOptionsMaxBlockDurationDefault(Pointer self);
	/**
	 * Durations and timeouts here are plain longs. Their unit is set by the native side and not
	 * visible in these signatures.
	 */
	public static native void inDnsOptionsSetMaxBlockDuration(PointerByReference selfByRef, long maxBlockDuration);
	/**
	 * Marks the field as default again. The matching Default getter reports that state.
	 */
	public static native void inDnsOptionsSetMaxBlockDurationDefault(PointerByReference selfByRef);
	public static native boolean inDnsOptionsDisableQueryAddresses(Pointer self);
	public static native boolean inDnsOptionsDisableQueryAddressesDefault(Pointer self);
	public static native void inDnsOptionsSetDisableQueryAddresses(PointerByReference selfByRef, boolean disableQueryAddresses);
	public static native void inDnsOptionsSetDisableQueryAddressesDefault(PointerByReference selfByRef);
	public static native boolean inDnsOptionsDisableQueryDomainNames(Pointer self);
	public static native boolean inDnsOptionsDisableQueryDomainNamesDefault(Pointer self);
	public static native void inDnsOptionsSetDisableQueryDomainNames(PointerByReference selfByRef, boolean disableQueryDomainNames);
	public static native void inDnsOptionsSetDisableQueryDomainNamesDefault(PointerByReference selfByRef);
	public static native boolean inDnsOptionsDisableQuerySrv(Pointer self);
	public static native boolean inDnsOptionsDisableQuerySrvDefault(Pointer self);
	public static native void inDnsOptionsSetDisableQuerySrv(PointerByReference selfByRef, boolean disableQuerySrv);
	public static native void inDnsOptionsSetDisableQuerySrvDefault(PointerByReference selfByRef);
	public static native long inDnsOptionsCacheTimeout(Pointer self);
	public static native boolean inDnsOptionsCacheTimeoutDefault(Pointer self);
	public static native void inDnsOptionsSetCacheTimeout(PointerByReference selfByRef, long cacheTimeout);
	public static native void inDnsOptionsSetCacheTimeoutDefault(PointerByReference selfByRef);
	public static native long inDnsOptionsNegativeCacheTimeout(Pointer self);
	public static native boolean inDnsOptionsNegativeCacheTimeoutDefault(Pointer self);
	public static native void inDnsOptionsSetNegativeCacheTimeout(PointerByReference selfByRef, long negativeCacheTimeout);
	public static native void inDnsOptionsSetNegativeCacheTimeoutDefault(PointerByReference selfByRef);

	/* TCP options and port range. */
	public static native Pointer inTcpOptionsCreate();
	public static native Pointer inTcpOptionsCreateFrom(Pointer source);
	public static native boolean inTcpOptionsHasPortRange(Pointer self);
	public static native Pointer inTcpOptionsPortRange(Pointer self);
	public static native void inTcpOptionsSetPortRange(PointerByReference selfByRef, Pointer portRange);
	public static native void inTcpOptionsDelPortRange(PointerByReference selfByRef);
	public static native boolean inTcpOptionsBlacklistEnabled(Pointer self);
	public static native boolean inTcpOptionsBlacklistEnabledDefault(Pointer self);
	public static native void inTcpOptionsSetBlacklistEnabled(PointerByReference selfByRef, boolean blacklistEnabled);
	public static native void inTcpOptionsSetBlacklistEnabledDefault(PointerByReference selfByRef);
	public static native long inTcpOptionsBlacklistTimeout(Pointer self);
	public static native boolean inTcpOptionsBlacklistTimeoutDefault(Pointer self);
	public static native void inTcpOptionsSetBlacklistTimeout(PointerByReference selfByRef, long blacklistTimeout);
	public static native void inTcpOptionsSetBlacklistTimeoutDefault(PointerByReference selfByRef);
	public static native long inTcpOptionsBlacklistGranularity(Pointer self);
	public static native boolean inTcpOptionsBlacklistGranularityDefault(Pointer self);
	public static native void inTcpOptionsSetBlacklistGranularity(PointerByReference selfByRef, long blacklistGranularity);
	public static native void inTcpOptionsSetBlacklistGranularityDefault(PointerByReference selfByRef);
	public static native boolean inTcpOptionsKeepAliveEnabled(Pointer self);
	public static native boolean inTcpOptionsKeepAliveEnabledDefault(Pointer self);
	public static native void inTcpOptionsSetKeepAliveEnabled(PointerByReference selfByRef, boolean keepAliveEnabled);
	public static native void inTcpOptionsSetKeepAliveEnabledDefault(PointerByReference selfByRef);
	public static native long inTcpOptionsKeepAliveTime(Pointer self);
	public static native boolean inTcpOptionsKeepAliveTimeDefault(Pointer self);
	public static native void inTcpOptionsSetKeepAliveTime(PointerByReference selfByRef, long keepAliveTime);
	public static native void inTcpOptionsSetKeepAliveTimeDefault(PointerByReference selfByRef);
	/**
	 * A port range is a first port and a count, not a first and last port. The covered ports run
	 * from firstPort to firstPort plus count minus one.
	 */
	public static native Pointer inTcpPortRangeCreate(long firstPort, long count);
	public static native Pointer inTcpPortRangeCreateFrom(Pointer source);
	public static native long inTcpPortRangeFirstPort(Pointer self);
	public static native void inTcpPortRangeSetFirstPort(PointerByReference selfByRef, long firstPort);
	public static native long inTcpPortRangeCount(Pointer self);
	/**
	 * Changing the count keeps the first port, so the range grows or shrinks at its upper end.
	 */
	public static native void inTcpPortRangeSetCount(PointerByReference selfByRef, long count);

	/* UDP options and port range. */
	public static native Pointer inUdpOptionsCreate();
	public static native Pointer inUdpOptionsCreateFrom(Pointer source);
	public static native boolean inUdpOptionsHasPortRange(Pointer self);
	public static native Pointer inUdpOptionsPortRange(Pointer self);
	public static native void inUdpOptionsSetPortRange(PointerByReference selfByRef, Pointer portRange);
	public static native void inUdpOptionsDelPortRange(PointerByReference selfByRef);
	/**
	 * The UDP port range has the same first-port-and-count shape as the TCP one but is a separate
	 * native type. The two cannot be mixed.
	 */
	public static native Pointer inUdpPortRangeCreate(long firstPort, long count);
	public static native Pointer inUdpPortRangeCreateFrom(Pointer source);
	public static native long inUdpPortRangeFirstPort(Pointer self);
	public static native void inUdpPortRangeSetFirstPort(PointerByReference selfByRef, long firstPort);
	public static native long inUdpPortRangeCount(Pointer self);
	/**
	 * Counterpart of inTcpPortRangeSetCount for UDP, written back through selfByRef like the other
	 * setters.
	 */
	public static native void inUdpPortRangeSetCount(PointerByReference selfByRef, long count);
}
