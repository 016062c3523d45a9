/*
 * Wraps a native IPC access record behind a fluent Java API. The record holds a comment,
 * transport, host, address, port, server certificate, client certificate and client private key,
 * and every read or write goes through JnaIpcLibrary. Most fields get the same set of methods: a
 * getter returning a native wrapper, a getter that converts to the platform type and releases that
 * wrapper, a has-check, a setter for the wrapper, a setter for the platform type that builds a
 * temporary wrapper, an Optional setter, and a delete. Getters and has-checks pass the current
 * pointer value. Setters and deletes pass the PointerByReference itself, so the native call can
 * write a different pointer back into it. Setters return this so they chain, as
 * createFrom(IpcAccessData) does.
 */
package de.galberex.xzwo_jna.ipc.access;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Integers;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.transport.IpcTransport;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.cry.pkey.JnaCryPkeyPrivate;
import de.galberex.xzwo_jna.cry.x509.JnaCryX509Certificate;
import de.galberex.xzwo_jna.in.JnaInAddress;
import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.xzwo_jna.pb.JnaPbEnumUtils;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbStore;
import de.galberex.xzwo_jna.pb.JnaPbString;

/**
 * The native handle lives in the inherited ptrByRef. Read-only calls use its current value;
 * mutating calls hand over the reference so the held pointer can change between calls.
 */
public final class JnaIpcAccess extends JnaPbObject<JnaIpcAccess> {
    
    /**
     * Allocates a record through ipcAccessCreate, which takes no field values, and wraps the
     * returned pointer.
     */
    public static JnaIpcAccess create() {
        return wrap(JnaIpcLibrary.ipcAccessCreate());
    }
    
    /**
     * Builds a new native record from the raw handle of source, which JnaPbObject.Internals.ptr
     * extracts, and wraps the result in a separate Java object.
     */
    public static JnaIpcAccess createFrom(final JnaIpcAccess source) {
        return wrap(JnaIpcLibrary.ipcAccessCreateFrom(
                JnaPbObject.Internals.ptr(source)));
    }
    
    /**
     * Starts from create() and chains one setter per field of source. The compiler picks each
     * overload (plain or Optional) from the getter's return type. A null source is rejected before
     * anything native is allocated.
     */
    public static JnaIpcAccess createFrom(final IpcAccessData source) {
        Arguments.checkNotNull(source, "source");
        return create()
                .setComment(source.getComment())
                .setTransport(source.getTransport())
                .setHost(source.getHost())
                .setAddress(source.getAddress())
                .setPort(source.getPort())
                .setServerCertificate(source.getServerCertificate())
                .setClientCertificate(source.getClientCertificate())
                .setClientPrivateKey(source.getClientPrivateKey());
    }
    
    /**
     * Counterpart of store(): rebuilds a record from the raw handle of a JnaPbStore.
     */
    public static JnaIpcAccess restore(final JnaPbStore store) {
        return wrap(JnaIpcLibrary.ipcAccessRestore(
                JnaPbObject.Internals.ptr(store)));
    }
    
    /**
     * Takes ownership of an already obtained pointer; create, createFrom and restore all funnel
     * their native result through here.
     */
    public static JnaIpcAccess wrap(final Pointer ptr) {
        return new JnaIpcAccess(ptr);
    }
    
    private JnaIpcAccess(final Pointer ptr) {
        super(ptr);
    }
    
    private JnaIpcAccess(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }
    
    /**
     * Serializes the current record into a JnaPbStore whose counterpart is restore().
     */
    public JnaPbStore store() {
        return JnaPbStore.wrap(
                JnaIpcLibrary.ipcAccessStore(ptrByRef.getValue()));
    }
    
    /**
     * Returns the comment still wrapped in a native string; the caller must release the wrapper,
     * as comment() does.
     */
    public JnaPbString comment(final XzwoJnaReturnType type) {
        return JnaPbString.wrap(
                JnaIpcLibrary.ipcAccessComment(ptrByRef.getValue()));
    }
    
    /**
     * Converts to a Java String and releases the native wrapper in finally, so it is cleaned up
     * even when toString throws.
     */
    public String comment() {
        final JnaPbString pbs = comment(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }
    
    public boolean hasComment() {
        return JnaIpcLibrary.ipcAccessHasComment(ptrByRef.getValue());
    }
    
    /**
     * Passes ptrByRef rather than its value, so the native setter may replace the held pointer;
     * returns this for chaining.
     */
    public JnaIpcAccess setComment(final JnaPbString comment) {
        JnaIpcLibrary.ipcAccessSetComment(
                ptrByRef,
                JnaPbObject.Internals.ptr(comment));
        return this;
    }
    
    /**
     * Builds a temporary native string, delegates to the wrapper overload and releases the
     * temporary whether or not the setter throws.
     */
    public JnaIpcAccess setComment(final String comment) {
        final JnaPbString pbs = JnaPbString.createFrom(comment);
        try {
            return setComment(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }
    
    /**
     * A present value is set and an empty Optional deletes the field, so passing empty clears any
     * earlier comment. A null Optional fails in Arguments.checkNotNull.
     */
    public JnaIpcAccess setComment(final Optional<String> comment) {
        Arguments.checkNotNull(comment, "comment");
        if (comment.isPresent()) {
            return setComment(comment.get());
        }
        return delComment();
    }
    
    /**
     * Clears the field through the same by-reference call pattern as the setter.
     */
    public JnaIpcAccess delComment() {
        JnaIpcLibrary.ipcAccessDelComment(ptrByRef);
        return this;
    }
    
    /**
     * Maps the native enum value back onto IpcTransport, using the values() array as the lookup
     * table for JnaPbEnumUtils.fromJna.
     */
    public IpcTransport transport() {
        return JnaPbEnumUtils.fromJna(
                JnaIpcLibrary.ipcAccessTransport(ptrByRef.getValue()),
                IpcTransport.values());
    }
    
    public boolean hasTransport() {
        return JnaIpcLibrary.ipcAccessHasTransport(ptrByRef.getValue());
    }
    
    /**
     * Converts the enum with JnaPbEnumUtils.toJna. Transport has no wrapper object, so there is no
     * temporary to release.
     */
    public JnaIpcAccess setTransport(final IpcTransport transport) {
        JnaIpcLibrary.ipcAccessSetTransport(
                ptrByRef,
                JnaPbEnumUtils.toJna(transport));
        return this;
    }
    
    public JnaIpcAccess setTransport(final Optional<IpcTransport> transport) {
        Arguments.checkNotNull(transport, "transport");
        if (transport.isPresent()) {
            return setTransport(transport.get());
        }
        return delTransport();
    }
    
    public JnaIpcAccess delTransport() {
        JnaIpcLibrary.ipcAccessDelTransport(ptrByRef);
        return this;
    }
    
    public JnaPbString host(final XzwoJnaReturnType type) {
        return JnaPbString.wrap(
                JnaIpcLibrary.ipcAccessHost(ptrByRef.getValue()));
    }
    
    /**
     * Reads the host text and parses it with IdnaDomainName.newInstance. A parse failure
     * propagates only after the native string has been released.
     */
    public IdnaDomainName host() {
        final JnaPbString pbs = host(XzwoJnaReturnType.USE);
        try {
            return IdnaDomainName.newInstance(pbs.toString());
        } finally {
            References.cleanup(pbs);
        }
    }
    
    public boolean hasHost() {
        return JnaIpcLibrary.ipcAccessHasHost(ptrByRef.getValue());
    }
    
    public JnaIpcAccess setHost(final JnaPbString host) {
        JnaIpcLibrary.ipcAccessSetHost(ptrByRef, JnaPbObject.Internals.ptr(host));
        return this;
    }
    
    /**
     * Stores the domain name in its toString form, the same text that host() later parses back.
     */
    public JnaIpcAccess setHost(final IdnaDomainName host) {
        final JnaPbString pbs = JnaPbString.createFrom(host.toString());
        try {
            return setHost(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }
    
    public JnaIpcAccess setHost(final Optional<IdnaDomainName> host) {
        Arguments.checkNotNull(host, "host");
        if (host.isPresent()) {
            return setHost(host.get());
        }
        return delHost();
    }
    
    public JnaIpcAccess delHost() {
        JnaIpcLibrary.ipcAccessDelHost(ptrByRef);
        return this;
    }
    
    public JnaInAddress address(final XzwoJnaReturnType type) {
        return JnaInAddress.wrap(JnaIpcLibrary
                .ipcAccessAddress(ptrByRef.getValue()));
    }
    
    /**
     * Converts through JnaInAddress.toAddress, then releases the native wrapper in finally.
     */
    public InAddress address() {
        final JnaInAddress inAddress = address(XzwoJnaReturnType.USE);
        try {
            return inAddress.toAddress();
        } finally {
            References.cleanup(inAddress);
        }
    }
    
    public boolean hasAddress() {
        return JnaIpcLibrary.ipcAccessHasAddress(ptrByRef.getValue());
    }
    
    public JnaIpcAccess setAddress(final JnaInAddress address) {
        JnaIpcLibrary.ipcAccessSetAddress(ptrByRef, JnaPbObject.Internals.ptr(address));
        return this;
    }
    
    /**
     * Builds a temporary JnaInAddress from address, sets it, and releases the temporary even if
     * the setter throws.
     */
    public JnaIpcAccess setAddress(final InAddress address) {
        final JnaInAddress inAddress = JnaInAddress.createFrom(address);
        try {
            return setAddress(inAddress);
        } finally {
            References.cleanup(inAddress);
        }
    }
    
    public JnaIpcAccess setAddress(final Optional<InAddress> address) {
        Arguments.checkNotNull(address, "address");
        if (address.isPresent()) {
            return setAddress(address.get());
        }
        return delAddress();
    }
    
    public JnaIpcAccess delAddress() {
        JnaIpcLibrary.ipcAccessDelAddress(ptrByRef);
        return this;
    }
    
    /**
     * The native call yields a long, which is checked by Integers.assertOk before being narrowed
     * to int for TcpPort. The cast runs only after that check has returned.
     */
    public TcpPort port() {
        final long port = JnaIpcLibrary.ipcAccessPort(ptrByRef.getValue());
        Integers.assertOk(port, "port");
        return TcpPort.newInstance((int) port);
    }
    
    public boolean hasPort() {
        return JnaIpcLibrary.ipcAccessHasPort(ptrByRef.getValue());
    }
    
    /**
     * Sends the port as a plain int from intValue(); no native wrapper is created, so there is
     * nothing to release.
     */
    public JnaIpcAccess setPort(final TcpPort port) {
        JnaIpcLibrary.ipcAccessSetPort(ptrByRef, port.intValue());
        return this;
    }
    
    public JnaIpcAccess setPort(final Optional<TcpPort> port) {
        Arguments.checkNotNull(port, "port");
        if (port.isPresent()) {
            return setPort(port.get());
        }
        return delPort();
    }
    
    public JnaIpcAccess delPort() {
        JnaIpcLibrary.ipcAccessDelPort(ptrByRef);
        return this;
    }
    
    public JnaCryX509Certificate serverCertificate(final XzwoJnaReturnType type) {
        return JnaCryX509Certificate.wrap(JnaIpcLibrary.
                ipcAccessServerCertificate(ptrByRef.getValue()));
    }
    
    /**
     * Converts the native certificate with toCertificate and releases the wrapper in finally, also
     * when the conversion throws.
     */
    public CryX509Certificate serverCertificate() {
        final JnaCryX509Certificate cryServerCertificate =
                serverCertificate(XzwoJnaReturnType.USE);
        try {
            return cryServerCertificate.toCertificate();
        } finally {
            References.cleanup(cryServerCertificate);
        }
    }
    
    public boolean hasServerCertificate() {
        return JnaIpcLibrary
                .ipcAccessHasServerCertificate(ptrByRef.getValue());
    }
    
    public JnaIpcAccess setServerCertificate(final JnaCryX509Certificate serverCertificate) {
        JnaIpcLibrary.ipcAccessSetServerCertificate(ptrByRef, JnaPbObject.Internals.ptr(serverCertificate));
        return this;
    }
    
    /**
     * Wraps the certificate in a temporary JnaCryX509Certificate for the native setter and
     * releases it afterwards.
     */
    public JnaIpcAccess setServerCertificate(
            final CryX509Certificate serverCertificate) {
        final JnaCryX509Certificate cryServerCertificate =
                JnaCryX509Certificate.createFrom(serverCertificate);
        try {
            return setServerCertificate(cryServerCertificate);
        } finally {
            References.cleanup(cryServerCertificate);
        }
    }
    
    /**
     * Present sets the server certificate and empty deletes it; a null Optional is rejected first.
     */
    public JnaIpcAccess setServerCertificate(
            final Optional<CryX509Certificate> serverCertificate) {
        Arguments.checkNotNull(serverCertificate, "serverCertificate");
        if (serverCertificate.isPresent()) {
            return setServerCertificate(serverCertificate.get());
        }
        return delServerCertificate();
    }
    
    public JnaIpcAccess delServerCertificate() {
        JnaIpcLibrary.ipcAccessDelServerCertificate(ptrByRef);
        return this;
    }
    
    public JnaCryX509Certificate clientCertificate(final XzwoJnaReturnType type) {
        return JnaCryX509Certificate.wrap(JnaIpcLibrary.
                ipcAccessClientCertificate(ptrByRef.getValue()));
    }
    
    /**
     * Same conversion and release pattern as serverCertificate(), reading the client field
     * instead.
     */
    public CryX509Certificate clientCertificate() {
        final JnaCryX509Certificate cryClientCertificate =
                clientCertificate(XzwoJnaReturnType.USE);
        try {
            return cryClientCertificate.toCertificate();
        } finally {
            References.cleanup(cryClientCertificate);
        }
    }
    
    public boolean hasClientCertificate() {
        return JnaIpcLibrary
                .ipcAccessHasClientCertificate(ptrByRef.getValue());
    }
    
    public JnaIpcAccess setClientCertificate(final JnaCryX509Certificate clientCertificate) {
        JnaIpcLibrary.ipcAccessSetClientCertificate(ptrByRef, JnaPbObject.Internals.ptr(clientCertificate));
        return this;
    }
    
    /**
     * Builds a temporary native certificate for the client field and releases it once the setter
     * returns or throws.
     */
    public JnaIpcAccess setClientCertificate(
            final CryX509Certificate clientCertificate) {
        final JnaCryX509Certificate cryClientCertificate =
                JnaCryX509Certificate.createFrom(clientCertificate);
        try {
            return setClientCertificate(cryClientCertificate);
        } finally {
            References.cleanup(cryClientCertificate);
        }
    }
    
    public JnaIpcAccess setClientCertificate(
            final Optional<CryX509Certificate> clientCertificate) {
        Arguments.checkNotNull(clientCertificate, "clientCertificate");
        if (clientCertificate.isPresent()) {
            return setClientCertificate(clientCertificate.get());
        }
        return delClientCertificate();
    }
    
    public JnaIpcAccess delClientCertificate() {
        JnaIpcLibrary.ipcAccessDelClientCertificate(ptrByRef);
        return this;
    }
    
    public JnaCryPkeyPrivate clientPrivateKey(final XzwoJnaReturnType type) {
        return JnaCryPkeyPrivate.wrap(JnaIpcLibrary.
                ipcAccessClientPrivateKey(ptrByRef.getValue()));
    }
    
    /**
     * Converts through toPrivateKey and releases the native key wrapper in finally.
     */
    public CryPkeyPrivate clientPrivateKey() {
        final JnaCryPkeyPrivate cryClientPrivateKey =
                clientPrivateKey(XzwoJnaReturnType.USE);
        try {
            return cryClientPrivateKey.toPrivateKey();
        } finally {
            References.cleanup(cryClientPrivateKey);
        }
    }
    
    public boolean hasClientPrivateKey() {
        return JnaIpcLibrary
                .ipcAccessHasClientPrivateKey(ptrByRef.getValue());
    }
    
    public JnaIpcAccess setClientPrivateKey(
            final JnaCryPkeyPrivate clientPrivateKey) {
        JnaIpcLibrary.ipcAccessSetClientPrivateKey(ptrByRef, JnaPbObject.Internals.ptr(clientPrivateKey));
        return this;
    }
    
    /**
     * Wraps the key in a temporary JnaCryPkeyPrivate for the native setter; the temporary is
     * released whether or not the setter succeeds.
     */
    public JnaIpcAccess setClientPrivateKey(
            final CryPkeyPrivate clientPrivateKey) {
        final JnaCryPkeyPrivate cryClientPrivateKey =
                JnaCryPkeyPrivate.createFrom(clientPrivateKey);
        try {
            return setClientPrivateKey(cryClientPrivateKey);
        } finally {
            References.cleanup(cryClientPrivateKey);
        }
    }
    
    /**
     * Present sets the key and empty deletes it, mirroring the certificate setters.
     */
    public JnaIpcAccess setClientPrivateKey(
            final Optional<CryPkeyPrivate> clientPrivateKey) {
        Arguments.checkNotNull(clientPrivateKey, "clientPrivateKey");
        if (clientPrivateKey.isPresent()) {
            return setClientPrivateKey(clientPrivateKey.get());
        }
        return delClientPrivateKey();
    }
    
    public JnaIpcAccess delClientPrivateKey() {
        JnaIpcLibrary.ipcAccessDelClientPrivateKey(ptrByRef);
        return this;
    }
    
    /**
     * Gives the base class a way to build a JnaIpcAccess from a PointerByReference, since both
     * constructors are private.
     */
    @Override
    protected JnaIpcAccess wrapImpl(final PointerByReference ptrByRef) {
        return new JnaIpcAccess(ptrByRef);
    }
    
}
