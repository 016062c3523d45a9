/*
 * Holds the settings an IPC client connects with (transport, four optional record names, host, TCP
 * port and maximum frame size) in fields fixed at construction, created through the nested
 * Builder. Fields never set stay in a default state, so store can write only what was chosen,
 * while the static default getters supply effective values; the port default is looked up from the
 * effective transport. Builder.restore reads the same addresses named by Values back and keeps any
 * keys it does not recognise as unknown options, which store merges back in. A lazily cached hash
 * also serves equals as a quick mismatch check.
 */
package de.galberex.xzwo.ipc.client;

import com.google.common.collect.ImmutableMap;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class IpcClientOptions
{
/**
 * Default port per transport, read by getPortDefault: TLS maps to 12100 and TCP to 12101, so an
 * unset port follows whichever transport is in effect.
 */
private static final ImmutableMap<IpcTransport, TcpPort> PORT_DEFAULTS =
        PbEnumMaps.<IpcTransport, TcpPort>immutableMapBuilder(IpcTransport.class)
                .put(IpcTransport.TLS, TcpPort.newInstance(12100))
                .put(IpcTransport.TCP, TcpPort.newInstance(12101))
                .build();

/**
 * Default frame limit of 40,000,000, wrapped as present; an explicitly empty optional is a
 * different setting and is stored as -1.
 */
private static final PbOptional<PbIntUnsigned> MAX_FRAME_SIZE_DEFAULT = PbOptional
        .of(PbIntUnsigned.valueOf(40000000)); // 40M

/**
 * Built from a fresh builder, so every field holds its default or empty state and store(false) on
 * it writes no known field.
 */
private static final IpcClientOptions DEFAULT_INSTANCE =
        new IpcClientOptions(Builder.newInstance());

public static IpcClientOptions getDefaultInstance()
{
    return DEFAULT_INSTANCE;
}

/**
 * Shortcut for Builder.restore followed by build; values in the store that do not parse are
 * dropped rather than rejected.
 */
public static IpcClientOptions restore(PbStore store)
{
    return Builder.restore(store).build();
}

public static IpcTransport getTransportDefault()
{
    return IpcTransport.TLS;
}

/**
 * A transport with no entry in PORT_DEFAULTS fails the assertion instead of returning null.
 */
public static TcpPort getPortDefault(IpcTransport transport)
{
    final TcpPort result = PORT_DEFAULTS.get(transport);
    PbAsserts.assertNotNull(result, "result");

    return result;
}

public static PbOptional<PbIntUnsigned> getMaxFrameSizeDefault()
{
    return MAX_FRAME_SIZE_DEFAULT;
}

/**
 * Defaultable fields tell "never set" apart from an explicit value, and store uses isDefault on
 * them to decide whether to write them when includeDefaults is false.
 */
private final PbDefaultable<IpcTransport> transport;

private final PbOptional<CsObjectRecordName> inStackName;
private final PbOptional<CsObjectRecordName> insStackName;
private final PbOptional<CsObjectRecordName> inQosStackName;
private final PbOptional<CsObjectRecordName> inFilterName;

private final PbOptional<IpcClientOptionsHost> host;
private final PbDefaultable<TcpPort> port;

/**
 * Two layers: the outer default means MAX_FRAME_SIZE_DEFAULT applies, while an explicit empty
 * inner optional is its own setting that store writes as -1.
 */
private final PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize;

/**
 * Keys from a restored store that match no Values address, kept so store can write them back out.
 */
private final PbStore unknownOptions;

/**
 * Lazily computed hashCode; zero means not yet computed, so a hash that really is zero is
 * recomputed on every call.
 */
private int hash;

private IpcClientOptions(Builder builder)
{
    PbArguments.checkNotNull(builder, "builder");

    this.transport = builder.transport;

    this.inStackName = builder.inStackName;
    this.insStackName = builder.insStackName;
    this.inQosStackName = builder.inQosStackName;
    this.inFilterName = builder.inFilterName;

    this.host = builder.host;
    this.port = builder.port;

    this.maxFrameSize = builder.maxFrameSize;

    this.unknownOptions = builder.unknownOptions;
}

public PbDefaultable<IpcTransport> getTransport()
{
    return transport;
}

public PbOptional<CsObjectRecordName> getInStackName()
{
    return inStackName;
}

public PbOptional<CsObjectRecordName> getInsStackName()
{
    return insStackName;
}

public PbOptional<CsObjectRecordName> getInQosStackName()
{
    return inQosStackName;
}

public PbOptional<CsObjectRecordName> getInFilterName()
{
    return inFilterName;
}

public PbOptional<IpcClientOptionsHost> getHost()
{
    return host;
}

public PbDefaultable<TcpPort> getPort()
{
    return port;
}

public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFrameSize()
{
    return maxFrameSize;
}

public PbStore getUnknownOptions()
{
    return unknownOptions;
}

/**
 * With includeDefaults false only explicitly set defaultable fields and present optional fields
 * are written; with true the effective defaults are filled in for transport, port and frame size
 * as well.
 */
public PbStore store(boolean includeDefaults)
{
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (!this.transport.isDefault() || includeDefaults)
    {
        storeBuilder.setValue(Values.TRANSPORT.getAddress(),
                this.transport.orDefault(getTransportDefault()));
    }
    if (this.inStackName.isPresent())
    {
        storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), this.inStackName.get());
    }
    if (this.insStackName.isPresent())
    {
        storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), this.insStackName.get());
    }
    if (this.inQosStackName.isPresent())
    {
        storeBuilder.setValue(Values.IN_QOS_STACK_NAME.getAddress(), this.inQosStackName.get());
    }
    if (this.inFilterName.isPresent())
    {
        storeBuilder.setValue(Values.IN_FILTER_NAME.getAddress(), this.inFilterName.get());
    }
    if (this.host.isPresent())
    {
        storeBuilder.setValue(Values.HOST.getAddress(), this.host.get());
    }
    // The port default depends on the effective transport: with transport unset and
    // includeDefaults true, TLS is assumed and 12100 is written; with transport set to TCP it
    // would be 12101.
    if (!this.port.isDefault() || includeDefaults)
    {
        storeBuilder.setValueInt(Values.PORT.getAddress(),
                this.port.orDefault(getPortDefault(
                        this.transport.orDefault(getTransportDefault()))).intValue());
    }
    if (!this.maxFrameSize.isDefault() || includeDefaults)
    {
        final PbOptional<PbIntUnsigned> maxFrameSize = this.maxFrameSize
                .orDefault(getMaxFrameSizeDefault());
        if (maxFrameSize.isPresent())
        {
            storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(),
                    maxFrameSize.get().intValue());
        }
        else
        {
            // -1 marks an explicitly empty frame size; restore maps -1 back to an empty optional,
            // so it is kept apart from both the 40,000,000 default and a missing key.
            storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(), -1);
        }
    }
    // Unknown options are merged only after every known field has been set.
    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
}

/**
 * Starts a builder holding this instance's field values, so a changed copy can be built.
 */
public Builder newBuilder()
{
    return Builder.copyOf(this);
}

@Override
public int hashCode()
{
    // The fields hashed below are all final, so once computed the cached result stays valid for
    // this instance.
    int result = this.hash;
    if (result == 0)
    {
        final int prime = 31;
        result = 1;
        result = prime * result + this.transport.hashCode();
        result = prime * result + this.inStackName.hashCode();
        result = prime * result + this.insStackName.hashCode();
        result = prime * result + this.inQosStackName.hashCode();
        result = prime * result + this.inFilterName.hashCode();
        result = prime * result + this.host.hashCode();
        result = prime * result + this.port.hashCode();
        result = prime * result + this.maxFrameSize.hashCode();
        result = prime * result + this.unknownOptions.hashCode();
        this.hash = result;
    }

    return result;
}

@Override
public boolean equals(Object obj)
{
    if (this == obj)
    {
        return true;
    }

    if (!(obj instanceof IpcClientOptions))
    {
        return false;
    }

    final IpcClientOptions other = (IpcClientOptions)obj;
    // Cached hashes are compared only when both sides have computed one; differing hashes prove
    // inequality, while equal hashes still fall through to the field checks.
    if ((this.hash != 0) && (other.hash != 0))
    {
        if (this.hash != other.hash)
        {
            return false;
        }
    }

    if (!this.transport.equals(other.transport))
    {
        return false;
    }

    if (!this.inStackName.equals(other.inStackName))
    {
        return false;
    }
    if (!this.insStackName.equals(other.insStackName))
    {
        return false;
    }
    if (!this.inQosStackName.equals(other.inQosStackName))
    {
        return false;
    }
    if (!this.inFilterName.equals(other.inFilterName))
    {
        return false;
    }

    if (!this.host.equals(other.host))
    {
        return false;
    }
    if (!this.port.equals(other.port))
    {
        return false;
    }

    if (!this.maxFrameSize.equals(other.maxFrameSize))
    {
        return false;
    }

    if (!this.unknownOptions.equals(other.unknownOptions))
    {
        return false;
    }

    return true;
}

@Override
public String toString()
{
    // Uses store(false), so the text shows only explicitly set fields and unknown options, not
    // filled-in defaults.
    return store(false).toString();
}

/**
 * Store addresses of the known fields; store writes to them, and Builder.restore both reads them
 * and deletes them to separate out unknown options.
 */
private enum Values implements PbStoreField
{
TRANSPORT("transport"),

IN_STACK_NAME("inStackName"),
INS_STACK_NAME("insStackName"),
IN_QOS_STACK_NAME("inQosStackName"),
IN_FILTER_NAME("inFilterName"),

HOST("host"),
PORT("port"),

MAX_FRAME_SIZE("maxFrameSize"),
;

private final PbStoreAddress address;

Values(String address)
{
    PbArguments.checkNotNull(address, "address");

    this.address = PbStoreAddress.newInstance(address);
}

@Override
public PbStoreAddress getAddress()
{
    return this.address;
}
}

public static final class Builder
{
public static Builder newInstance()
{
    return new Builder();
}

public static Builder copyOf(IpcClientOptions source)
{
    return new Builder(source);
}

/**
 * Each known value is parsed on its own; a missing or unparsable value leaves that field at its
 * default instead of failing the whole restore.
 */
public static Builder restore(PbStore store)
{
    PbArguments.checkNotNull(store, "store");

    final Builder builder = newInstance();
    // Starts from a copy of the whole store and strips every known address below, leaving only
    // keys this class does not recognise.
    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

    for (PbStoreField field : Values.values())
    {
        unknownOptionsBuilder.delValue(field.getAddress());
    }

    final PbOptional<IpcTransport> transport = IpcTransport
            .fromString(store.getValue(Values.TRANSPORT.getAddress()));
    if (transport.isPresent())
    {
        builder.setTransport(transport.get());
    }

    final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName
            .fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
    if (inStackName.isPresent())
    {
        builder.setInStackName(inStackName);
    }

    final PbOptional<CsObjectRecordName> insStackName = CsObjectRecordName
            .fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
    if (insStackName.isPresent())
    {
        builder.setInsStackName(insStackName);
    }

    final PbOptional<CsObjectRecordName> inQosStackName = CsObjectRecordName
            .fromString(store.getValue(Values.IN_QOS_STACK_NAME.getAddress()));
    if (inQosStackName.isPresent())
    {
        builder.setInQosStackName(inQosStackName);
    }

    final PbOptional<CsObjectRecordName> inFilterName = CsObjectRecordName
            .fromString(store.getValue(Values.IN_FILTER_NAME.getAddress()));
    if (inFilterName.isPresent())
    {
        builder.setInFilterName(inFilterName);
    }

    final PbOptional<IpcClientOptionsHost> host = IpcClientOptionsHost
            .fromString(store.getValue(Values.HOST.getAddress()));
    if (host.isPresent())
    {
        builder.setHost(host);
    }

    final PbOptional<TcpPort> port = TcpPort
            .fromInt(store.getValueInt(Values.PORT.getAddress()));
    if (port.isPresent())
    {
        builder.setPort(port.get());
    }

    // Frame size is read as a raw int: -1 restores an explicit empty setting, a value accepted by
    // PbIntUnsigned.isOk restores that limit, and any other value is ignored, leaving the default.
    final PbOptional<Integer> maxFrameSizeInt = store
            .getValueInt(Values.MAX_FRAME_SIZE.getAddress());
    if (maxFrameSizeInt.isPresent())
    {
        if (maxFrameSizeInt.get().intValue() == -1)
        {
            builder.setMaxFrameSize(PbOptional.<PbIntUnsigned> empty());
        }
        else if (PbIntUnsigned.isOk(maxFrameSizeInt.get()))
        {
            builder.setMaxFrameSize(maxFrameSizeInt.get().intValue());
        }
    }

    builder.setUnknownOptions(unknownOptionsBuilder.build());

    return builder;
}

/**
 * State of a new builder: defaultable fields unset, optional names and host empty, no unknown
 * options.
 */
private PbDefaultable<IpcTransport> transport = PbDefaultable.getDefault();

private PbOptional<CsObjectRecordName> inStackName = PbOptional.empty();
private PbOptional<CsObjectRecordName> insStackName = PbOptional.empty();
private PbOptional<CsObjectRecordName> inQosStackName = PbOptional.empty();
private PbOptional<CsObjectRecordName> inFilterName = PbOptional.empty();

private PbOptional<IpcClientOptionsHost> host = PbOptional.empty();
private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();

private PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize = PbDefaultable.getDefault();

private PbStore unknownOptions = PbStore.getEmptyInstance();

private Builder()
{
    // Do nothing
}

/**
 * Copies the field references of an existing instance; used by copyOf and thus by newBuilder.
 */
private Builder(IpcClientOptions source)
{
    PbArguments.checkNotNull(source, "source");

    this.transport = source.transport;

    this.inStackName = source.inStackName;
    this.insStackName = source.insStackName;
    this.inQosStackName = source.inQosStackName;
    this.inFilterName = source.inFilterName;

    this.host = source.host;
    this.port = source.port;

    this.maxFrameSize = source.maxFrameSize;

    this.unknownOptions = source.unknownOptions;
}

public PbDefaultable<IpcTransport> getTransport()
{
    return this.transport;
}

/**
 * Every setter rejects null and returns this for chaining; the overloads taking plain values wrap
 * them and delegate to the optional or defaultable form.
 */
public Builder setTransport(PbDefaultable<IpcTransport> transport)
{
    PbArguments.checkNotNull(transport, "transport");

    this.transport = transport;
    return this;
}

public Builder setTransport(IpcTransport transport)
{
    return setTransport(PbDefaultable.of(transport));
}

public PbOptional<CsObjectRecordName> getInStackName()
{
    return this.inStackName;
}

public Builder setInStackName(PbOptional<CsObjectRecordName> inStackName)
{
    PbArguments.checkNotNull(inStackName, "inStackName");

    this.inStackName = inStackName;
    return this;
}

public Builder setInStackName(CsObjectRecordName inStackName)
{
    return setInStackName(PbOptional.of(inStackName));
}

/**
 * Converts through CsObjectRecordName.newInstance, so whatever that call checks or throws happens
 * at set time.
 */
public Builder setInStackName(String inStackName)
{
    return setInStackName(CsObjectRecordName.newInstance(inStackName));
}

public PbOptional<CsObjectRecordName> getInsStackName()
{
    return this.insStackName;
}

public Builder setInsStackName(PbOptional<CsObjectRecordName> insStackName)
{
    PbArguments.checkNotNull(insStackName, "insStackName");

    this.insStackName = insStackName;
    return this;
}

public Builder setInsStackName(CsObjectRecordName insStackName)
{
    return setInsStackName(PbOptional.of(insStackName));
}

public Builder setInsStackName(String insStackName)
{
    return setInsStackName(CsObjectRecordName.newInstance(insStackName));
}

public PbOptional<CsObjectRecordName> getInQosStackName()
{
    return this.inQosStackName;
}

public Builder setInQosStackName(PbOptional<CsObjectRecordName> inQosStackName)
{
    PbArguments.checkNotNull(inQosStackName, "inQosStackName");

    this.inQosStackName = inQosStackName;
    return this;
}

public Builder setInQosStackName(CsObjectRecordName inQosStackName)
{
    return setInQosStackName(PbOptional.of(inQosStackName));
}

public Builder setInQosStackName(String inQosStackName)
{
    return setInQosStackName(CsObjectRecordName.newInstance(inQosStackName));
}

public PbOptional<CsObjectRecordName> getInFilterName()
{
    return this.inFilterName;
}

public Builder setInFilterName(PbOptional<CsObjectRecordName> inFilterName)
{
    PbArguments.checkNotNull(inFilterName, "inFilterName");

    this.inFilterName = inFilterName;
    return this;
}

public Builder setInFilterName(CsObjectRecordName inFilterName)
{
    return setInFilterName(PbOptional.of(inFilterName));
}

public Builder setInFilterName(String inFilterName)
{
    return setInFilterName(CsObjectRecordName.newInstance(inFilterName));
}

public PbOptional<IpcClientOptionsHost> getHost()
{
    return this.host;
}

public Builder setHost(PbOptional<IpcClientOptionsHost> host)
{
    PbArguments.checkNotNull(host, "host");

    this.host = host;
    return this;
}

public Builder setHost(IpcClientOptionsHost host)
{
    return setHost(PbOptional.of(host));
}

/**
 * Converts through IpcClientOptionsHost.newInstance, which throws IllegalArgumentException for a
 * host that is neither an address nor a valid domain name; restore uses fromString so such values
 * are skipped instead.
 */
public Builder setHost(String host)
{
    return setHost(IpcClientOptionsHost.newInstance(host));
}

public PbDefaultable<TcpPort> getPort()
{
    return this.port;
}

public Builder setPort(PbDefaultable<TcpPort> port)
{
    PbArguments.checkNotNull(port, "port");

    this.port = port;
    return this;
}

public Builder setPort(TcpPort port)
{
    return setPort(PbDefaultable.of(port));
}

/**
 * Passes the int to TcpPort.newInstance; restore instead goes through TcpPort.fromInt so a bad
 * value is skipped.
 */
public Builder setPort(int port)
{
    return setPort(TcpPort.newInstance(port));
}

public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFrameSize()
{
    return this.maxFrameSize;
}

public Builder setMaxFrameSize(PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize)
{
    PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");

    this.maxFrameSize = maxFrameSize;
    return this;
}

/**
 * Wrapping any optional, even an empty one, marks the frame size as set so it overrides the
 * default; passing PbOptional.empty() makes store write -1.
 */
public Builder setMaxFrameSize(PbOptional<PbIntUnsigned> maxFrameSize)
{
    return setMaxFrameSize(PbDefaultable.of(maxFrameSize));
}

public Builder setMaxFrameSize(PbIntUnsigned maxFrameSize)
{
    return setMaxFrameSize(PbOptional.of(maxFrameSize));
}

/**
 * Converted with PbIntUnsigned.valueOf; restore checks PbIntUnsigned.isOk before calling this
 * overload.
 */
public Builder setMaxFrameSize(int maxFrameSize)
{
    return setMaxFrameSize(PbIntUnsigned.valueOf(maxFrameSize));
}

public PbStore getUnknownOptions()
{
    return this.unknownOptions;
}

public Builder setUnknownOptions(PbStore unknownOptions)
{
    PbArguments.checkNotNull(unknownOptions, "unknownOptions");

    this.unknownOptions = unknownOptions;
    return this;
}

/**
 * Each call creates a new IpcClientOptions; the builder keeps its state and can be built again.
 */
public IpcClientOptions build()
{
    return new IpcClientOptions(this);
}

/**
 * Serialises a temporary built instance, so a builder and the options it builds give the same
 * store.
 */
public PbStore store(boolean includeDefaults)
{
    return build().store(includeDefaults);
}

@Override
public int hashCode()
{
    // Hashing, equality and toString of builders go through a freshly built instance on each call,
    // so two builders are equal when they would build equal options.
    return build().hashCode();
}

@Override
public boolean equals(Object obj)
{
    if (this == obj)
    {
        return true;
    }

    if (!(obj instanceof Builder))
    {
        return false;
    }

    final Builder other = (Builder)obj;

    return build().equals(other.build());
}

@Override
public String toString()
{
    return build().toString();
}
}
}
