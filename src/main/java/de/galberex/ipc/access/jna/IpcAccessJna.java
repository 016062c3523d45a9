/*
 * Mirrors a native access record through JNA, with eight fields (comment, transport, host,
 * address, port, server certificate, client certificate and client private key), each having a
 * getter, a has-check, setters and a delete. Objects come from a native create, a native copy of
 * another object, a Java IpcAccessData, a store, or by wrapping a raw pointer. String and object
 * fields have two getters: one returns the native wrapper as is, and the other converts it to a
 * Java value and releases the wrapper. Their setters accept a native wrapper, a Java value turned
 * into a temporary wrapper, or an optional that either sets or deletes. Transport and port are
 * plain values passed straight across. Reads hand the native side the pointer currently held in
 * ptrByRef, while writes and deletes hand it ptrByRef itself.
 */
package de.galberex.ipc.access.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.jna.CryPkeyJnaPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.cry.x509.jna.CryX509JnaCertificate;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo_jna.in.JnaInAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

/**
 * This wraps a native access object. Each field can be read, tested with hasX, set or deleted.
 * Temporary native wrappers made inside this class are released before each method returns.
 */
public final class IpcAccessJna extends PbJnaObject<IpcAccessJna> {

    /**
     * Wraps the pointer returned by the native create call; createFrom(IpcAccessData) starts from
     * this object and then fills it field by field.
     */
    public static IpcAccessJna create() {
        return wrap(JnaIpcLibrary.ipcAccessCreate());
    }

    /**
     * The copy is made entirely on the native side from the source's pointer; unlike the
     * IpcAccessData overload, no field passes through Java here.
     */
    public static IpcAccessJna createFrom(final IpcAccessJna source) {
        return wrap(JnaIpcLibrary.ipcAccessCreateFrom(Internals.ptr(source)));
    }

    // FROM JAVA
    public static IpcAccessJna createFrom(final IpcAccessData source) {
        // Each field of source is copied. An empty optional deletes the field, which leaves it
        // unset on the newly created object. The caller owns the returned object and must release
        // it.
        PbArguments.checkNotNull(source, "source");

        IpcAccessJna result = create();
        result.setComment(source.getComment());
        result.setTransport(source.getTransport());
        result.setHost(source.getHost());
        result.setAddress(source.getAddress());
        result.setPort(source.getPort());
        result.setServerCertificate(source.getServerCertificate());
        result.setClientCertificate(source.getClientCertificate());
        result.setClientPrivateKey(source.getClientPrivateKey());

        return result;
    }

    // STORE
    public static IpcAccessJna restore(final PbJnaStore store) {
        // Counterpart of store(): it takes a PbJnaStore, such as the one store() returns, and
        // wraps the native object the library builds from it.
        return wrap(JnaIpcLibrary.ipcAccessRestore(Internals.ptr(store)));
    }

    // CREATE
    public static IpcAccessJna wrap(final Pointer ptr) {
        // Only builds the Java wrapper around an existing pointer and makes no native call;
        // create, both createFrom variants that use the library directly, and restore all end
        // here.
        return new IpcAccessJna(ptr);
    }

    /**
     * The two private constructors match the two ways the base class can be built: from a raw
     * pointer through wrap, or from a PointerByReference through wrapImpl.
     */
    private IpcAccessJna(final Pointer ptr) {
        super(ptr);
    }

    private IpcAccessJna(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    // FUNCTIONS
    // STORE
    public PbJnaStore store() {
        // The current native pointer is handed to the native store call, and its result is wrapped
        // as a PbJnaStore that restore accepts.
        return PbJnaStore.wrap(JnaIpcLibrary.ipcAccessStore(ptrByRef.getValue()));
    }
    // FIELDS

    // optional comment
    // =============================================================================================
    public PbJnaString comment(final PbJnaReturnType returnType) {
        // returnType is not read; the native result is always wrapped directly. The caller holds
        // the returned wrapper and must release it, as comment() does through References.cleanup.
        return PbJnaString.wrap(JnaIpcLibrary.ipcAccessComment(ptrByRef.getValue()));
    }

    /**
     * The wrapper is released in finally, so the native reference is dropped even if the
     * conversion throws. The other getters that convert a value follow the same pattern.
     */
    public String comment() {
        PbJnaString pbs = comment(PbJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public boolean hasComment() {
        // Has-checks and getters pass getValue(), the pointer currently held, rather than the
        // holder itself.
        return JnaIpcLibrary.ipcAccessHasComment(ptrByRef.getValue());
    }

    public void setComment(final PbJnaString comment) {
        // Writes pass ptrByRef itself, not its value, so the native call receives the address of
        // the held pointer; every set and del method below does the same.
        JnaIpcLibrary.ipcAccessSetComment(ptrByRef, Internals.ptr(comment));
    }

    public void setComment(final String comment) {
        // This makes a temporary native string and releases this method's reference once set
        // returns or throws. The other Java-value setters do the same.
        final PbJnaString pbs = PbJnaString.createFrom(comment);
        try {
            setComment(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    /**
     * An empty optional clears the field rather than storing an empty value. The other optional
     * setters follow the same rule.
     */
    public void setComment(final PbOptional<String> comment) {
        // A null optional fails here before any native call, instead of being treated as empty and
        // deleting the field.
        PbArguments.checkNotNull(comment, "comment");

        if (comment.isPresent()) {
            setComment(comment.get());
        } else {
            delComment();
        }
    }

    public void delComment() {
        JnaIpcLibrary.ipcAccessDelComment(ptrByRef);
    }
    // transport

    // =============================================================================================

    public IpcTransport transport() {
        // The native value is mapped against the whole IpcTransport.values() array by
        // PbJnaEnumUtils.fromJna, and setTransport goes back through toJna from the same helper.
        // No wrapper is created, so nothing needs releasing.
        return PbJnaEnumUtils.fromJna(JnaIpcLibrary.ipcAccessTransport(ptrByRef.getValue()), IpcTransport.values());
    }

    public boolean hasTransport() {
        return JnaIpcLibrary.ipcAccessHasTransport(ptrByRef.getValue());
    }

    public void setTransport(final IpcTransport transport) {
        JnaIpcLibrary.ipcAccessSetTransport(ptrByRef, PbJnaEnumUtils.toJna(transport));
    }

    public void setTransport(final PbOptional<IpcTransport> transport) {
        PbArguments.checkNotNull(transport, "transport");
        if (transport.isPresent()) {
            setTransport(transport.get());
        } else {
            delTransport();
        }
    }

    public void delTransport() {
        JnaIpcLibrary.ipcAccessDelTransport(ptrByRef);
    }
    // host

    // =============================================================================================
    // IdnaDomainName accessors
    public PbJnaString host(final PbJnaReturnType returnType) {
        // As with comment(PbJnaReturnType), the host is held natively as a plain string, and this
        // returns it unparsed, without the domain-name check host() applies.
        return PbJnaString.wrap(JnaIpcLibrary.ipcAccessHost(ptrByRef.getValue()));
    }

    /**
     * The native string is parsed as a domain name, so a stored value that is not valid fails
     * here.
     */
    public IdnaDomainName host() {
        PbJnaString pbs = host(PbJnaReturnType.USE);
        try {
            return IdnaDomainName.newInstance(pbs.toString());
        } finally {
            References.cleanup(pbs);
        }
    }

    public boolean hasHost() {
        return JnaIpcLibrary.ipcAccessHasHost(ptrByRef.getValue());
    }

    public void setHost(final PbJnaString host) {
        JnaIpcLibrary.ipcAccessSetHost(ptrByRef, Internals.ptr(host));
    }

    public void setHost(final IdnaDomainName host) {
        // The domain name is written as its toString text, so host() later parses back exactly
        // this text.
        final PbJnaString pbs = PbJnaString.createFrom(host.toString());
        try {
            setHost(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public void setHost(final PbOptional<IdnaDomainName> host) {
        PbArguments.checkNotNull(host, "host");

        if (host.isPresent()) {
            setHost(host.get());
        } else {
            delHost();
        }
    }

    public void delHost() {
        JnaIpcLibrary.ipcAccessDelHost(ptrByRef);
    }
    // address

    // =============================================================================================
    // object accessors
    public JnaInAddress address(final PbJnaReturnType returnType) {
        // Returns the native address wrapper itself; address() converts it with toAddress and then
        // releases it.
        return JnaInAddress.wrap(JnaIpcLibrary.ipcAccessAddress(ptrByRef.getValue()));
    }

    public InAddress address() {
        JnaInAddress inAddress = address(PbJnaReturnType.USE);
        try {
            return inAddress.toAddress();
        } finally {
            References.cleanup(inAddress);
        }
    }

    public boolean hasAddress() {
        return JnaIpcLibrary.ipcAccessHasAddress(ptrByRef.getValue());
    }

    public void setAddress(final JnaInAddress address) {
        JnaIpcLibrary.ipcAccessSetAddress(ptrByRef, Internals.ptr(address));
    }

    public void setAddress(final InAddress address) {
        final JnaInAddress inAddress = JnaInAddress.createFrom(address);
        try {
            setAddress(inAddress);
        } finally {
            References.cleanup(inAddress);
        }
    }

    public void setAddress(final PbOptional<InAddress> address) {
        PbArguments.checkNotNull(address, "address");

        if (address.isPresent()) {
            setAddress(address.get());
        } else {
            delAddress();
        }
    }

    public void delAddress() {
        JnaIpcLibrary.ipcAccessDelAddress(ptrByRef);
    }
    // port

    // =============================================================================================
    // number accessors
    public TcpPort port() {
        // The native result is a long. It is checked before the narrowing cast, so an out-of-range
        // value is not silently truncated to an int.
        final long port = JnaIpcLibrary.ipcAccessPort(ptrByRef.getValue());
        PbIntegers.assertOk(port, "port");
        // After the range check, the cast keeps the value unchanged. For example, a native 8443
        // becomes the int 8443 before TcpPort.newInstance receives it.
        return TcpPort.newInstance((int) port);
    }

    public boolean hasPort() {
        return JnaIpcLibrary.ipcAccessHasPort(ptrByRef.getValue());
    }

    public void setPort(final TcpPort port) {
        // The port travels to the native side as its plain int value.
        JnaIpcLibrary.ipcAccessSetPort(ptrByRef, port.intValue());
    }

    public void setPort(final PbOptional<TcpPort> port) {
        PbArguments.checkNotNull(port, "port");

        if (port.isPresent()) {
            setPort(port.get());
        } else {
            delPort();
        }
    }

    public void delPort() {
        JnaIpcLibrary.ipcAccessDelPort(ptrByRef);
    }
    // serverCertificate

    // =============================================================================================
    // object accessors
    public CryX509JnaCertificate serverCertificate(final PbJnaReturnType returnType) {
        // The server and client certificates use the same wrapper type, and their accessors differ
        // only in which native call they make.
        return CryX509JnaCertificate.wrap(JnaIpcLibrary.ipcAccessServerCertificate(ptrByRef.getValue()));
    }

    public CryX509Certificate serverCertificate() {
        CryX509JnaCertificate cryServerCertificate = serverCertificate(PbJnaReturnType.USE);
        try {
            // toCertificate produces the Java certificate while the native wrapper is still held;
            // the finally block releases the wrapper only after that conversion.
            return cryServerCertificate.toCertificate();
        } finally {
            References.cleanup(cryServerCertificate);
        }
    }

    public boolean hasServerCertificate() {
        return JnaIpcLibrary.ipcAccessHasServerCertificate(ptrByRef.getValue());
    }

    public void setServerCertificate(final CryX509JnaCertificate serverCertificate) {
        JnaIpcLibrary.ipcAccessSetServerCertificate(ptrByRef, Internals.ptr(serverCertificate));
    }

    public void setServerCertificate(final CryX509Certificate serverCertificate) {
        final CryX509JnaCertificate cryServerCertificate = CryX509JnaCertificate.createFrom(serverCertificate);
        try {
            setServerCertificate(cryServerCertificate);
        } finally {
            References.cleanup(cryServerCertificate);
        }
    }

    public void setServerCertificate(final PbOptional<CryX509Certificate> serverCertificate) {
        PbArguments.checkNotNull(serverCertificate, "serverCertificate");

        if (serverCertificate.isPresent()) {
            setServerCertificate(serverCertificate.get());
        } else {
            delServerCertificate();
        }
    }

    public void delServerCertificate() {
        JnaIpcLibrary.ipcAccessDelServerCertificate(ptrByRef);
    }
    // clientCertificate

    // =============================================================================================
    // object accessors
    public CryX509JnaCertificate clientCertificate(final PbJnaReturnType returnType) {
        // Like serverCertificate(PbJnaReturnType), this ignores returnType and leaves releasing
        // the returned wrapper to the caller.
        return CryX509JnaCertificate.wrap(JnaIpcLibrary.ipcAccessClientCertificate(ptrByRef.getValue()));
    }

    public CryX509Certificate clientCertificate() {
        CryX509JnaCertificate cryClientCertificate = clientCertificate(PbJnaReturnType.USE);
        try {
            return cryClientCertificate.toCertificate();
        } finally {
            References.cleanup(cryClientCertificate);
        }
    }

    public boolean hasClientCertificate() {
        return JnaIpcLibrary.ipcAccessHasClientCertificate(ptrByRef.getValue());
    }

    public void setClientCertificate(final CryX509JnaCertificate clientCertificate) {
        JnaIpcLibrary.ipcAccessSetClientCertificate(ptrByRef, Internals.ptr(clientCertificate));
    }

    public void setClientCertificate(final CryX509Certificate clientCertificate) {
        final CryX509JnaCertificate cryClientCertificate = CryX509JnaCertificate.createFrom(clientCertificate);
        try {
            setClientCertificate(cryClientCertificate);
        } finally {
            References.cleanup(cryClientCertificate);
        }
    }

    public void setClientCertificate(final PbOptional<CryX509Certificate> clientCertificate) {
        PbArguments.checkNotNull(clientCertificate, "clientCertificate");

        if (clientCertificate.isPresent()) {
            setClientCertificate(clientCertificate.get());
        } else {
            delClientCertificate();
        }
    }

    public void delClientCertificate() {
        JnaIpcLibrary.ipcAccessDelClientCertificate(ptrByRef);
    }
    // clientPrivateKey

    // =============================================================================================
    // object accessors
    public CryPkeyJnaPrivate clientPrivateKey(final PbJnaReturnType returnType) {
        // Returns the native key wrapper without conversion; unlike clientPrivateKey(), nothing
        // here releases it, so the caller must.
        return CryPkeyJnaPrivate.wrap(JnaIpcLibrary.ipcAccessClientPrivateKey(ptrByRef.getValue()));
    }

    /**
     * Like the other getters, this returns a Java copy. The native key wrapper is released before
     * returning.
     */
    public CryPkeyPrivate clientPrivateKey() {
        CryPkeyJnaPrivate cryClientPrivateKey = clientPrivateKey(PbJnaReturnType.USE);
        try {
            return cryClientPrivateKey.toPrivateKey();
        } finally {
            References.cleanup(cryClientPrivateKey);
        }
    }

    public boolean hasClientPrivateKey() {
        return JnaIpcLibrary.ipcAccessHasClientPrivateKey(ptrByRef.getValue());
    }

    public void setClientPrivateKey(final CryPkeyJnaPrivate clientPrivateKey) {
        // The key wrapper's pointer is passed as is; whatever the native side keeps of it, this
        // method does not release the caller's wrapper.
        JnaIpcLibrary.ipcAccessSetClientPrivateKey(ptrByRef, Internals.ptr(clientPrivateKey));
    }

    public void setClientPrivateKey(final CryPkeyPrivate clientPrivateKey) {
        final CryPkeyJnaPrivate cryClientPrivateKey = CryPkeyJnaPrivate.createFrom(clientPrivateKey);
        try {
            setClientPrivateKey(cryClientPrivateKey);
        } finally {
            References.cleanup(cryClientPrivateKey);
        }
    }

    public void setClientPrivateKey(final PbOptional<CryPkeyPrivate> clientPrivateKey) {
        PbArguments.checkNotNull(clientPrivateKey, "clientPrivateKey");

        if (clientPrivateKey.isPresent()) {
            setClientPrivateKey(clientPrivateKey.get());
        } else {
            delClientPrivateKey();
        }
    }

    public void delClientPrivateKey() {
        JnaIpcLibrary.ipcAccessDelClientPrivateKey(ptrByRef);
    }

    @Override
    protected IpcAccessJna wrapImpl(final PointerByReference ptrByRef) {
        // Overrides the base-class hook so that wrapping a PointerByReference yields an
        // IpcAccessJna, through the private constructor that keeps the holder.
        return new IpcAccessJna(ptrByRef);
    }

}
