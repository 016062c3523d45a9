/*
 * Wraps a native database-options object and exposes each setting through calls into DbJnaLibrary.
 * Reads pass the raw handle (ptrByRef.getValue()), while setters and delete/reset calls pass the
 * PointerByReference itself. Text crosses the boundary as a PbJnaString that is created or wrapped
 * for a single call and released in a finally block. fromDbOptions fills a freshly created handle
 * from a DbOptions value, and store/restore move the whole option set to and from a PbJnaStore.
 */
package de.galberex.db.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.db.DbOptions;
import de.galberex.db.DbType;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbDuration;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

/**
 * Typed as PbJnaObject<DbJnaOptions>, so the base class can produce DbJnaOptions instances through
 * wrapImpl.
 */
public class DbJnaOptions extends PbJnaObject<DbJnaOptions>
{
    /**
     * Copies a DbOptions into a new native handle. The type is always copied. Other fields are
     * copied only when they are present, or, for database name and reconnect interval, when they
     * are not marked default. Unset fields keep whatever dbOptionsCreate produced. File extension,
     * bind token and connect timeout are never copied here.
     */
    public static DbJnaOptions fromDbOptions(final DbOptions source)
    {
        final DbJnaOptions options = DbJnaOptions.create();

        // setType calls type.getId(), so a null database type fails here before any other field is
        // copied.
        options.setType(source.getDatabaseType());

        if (source.getFileLocation().isPresent())
        {
            options.setFileLocation(source.getFileLocation().get());
        }

        if (!source.getDatabaseName().isDefault())
        {
            options.setDataBaseName(source.getDatabaseName().get());
        }

        if (source.getDriverPath().isPresent())
        {
            options.setDriver(source.getDriverPath().get());
        }

        if (source.getServer().isPresent())
        {
            options.setServer(source.getServer().get());
        }

        if (source.getPort().isPresent())
        {
            // The port value is narrowed with intValue because setPort takes an int; a port of
            // 5432 is passed as 5432.
            options.setPort(source.getPort().get().intValue());
        }

        if (source.getUsername().isPresent())
        {
            options.setUserName(source.getUsername().get());
        }

        if (source.getPassword().isPresent())
        {
            options.setPassword(source.getPassword().get());
        }

        if (!source.getReconnectInterval().isDefault())
        {
            // Reconnect interval goes through the same intValue narrowing as the port.
            options.setReconnectInterval(source.getReconnectInterval().get().intValue());
        }

        if (source.getAdditionalConnectParams().isPresent())
        {
            options.setAdditionalConnectParameter(source.getAdditionalConnectParams().get());
        }

        return options;
    }

    /**
     * Creates a new native options object with dbOptionsCreate and wraps the returned pointer.
     */
    public static DbJnaOptions create()
    {
        final Pointer handle = DbJnaLibrary.dbOptionsCreate();
        return new DbJnaOptions(handle);
    }

    /**
     * Wraps an existing native pointer without creating a new options object.
     */
    public static DbJnaOptions wrap(Pointer ptr)
    {
        return new DbJnaOptions(ptr);
    }

    private DbJnaOptions(Pointer ptr)
    {
        super(ptr);
    }

    /**
     * Used only by wrapImpl, when the base class already holds a PointerByReference.
     */
    private DbJnaOptions(PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    /**
     * Takes the raw pointer of the given store, rebuilds an options object from it natively, and
     * wraps the result.
     */
    public static DbJnaOptions restore(final PbJnaStore store)
    {
        return DbJnaOptions.wrap(DbJnaLibrary.dbOptionsRestore(PbJnaObject.Internals.ptr(store)));
    }

    /**
     * includeDefaults is forwarded unchanged to dbOptionsStore, and the returned handle is wrapped
     * as a PbJnaStore.
     */
    public PbJnaStore store(final boolean includeDefaults)
    {
        return PbJnaStore.wrap(DbJnaLibrary.dbOptionsStore(ptrByRef.getValue(), includeDefaults));
    }

    /**
     * The native type id is mapped back to the enum through DbType.fromId.
     */
    public DbType getType()
    {
        return DbType.fromId(DbJnaLibrary.dbOptionsType(ptrByRef.getValue()));
    }

    public void setType(final DbType type)
    {
        DbJnaLibrary.dbOptionsSetType(ptrByRef, type.getId());
    }

    /**
     * Together with setTypeDefault, tracks whether the type still holds its default value, unlike
     * the has/del pairs used for string fields.
     */
    public boolean isTypeDefault()
    {
        return DbJnaLibrary.dbOptionsTypeDefault(ptrByRef.getValue());
    }

    public void setTypeDefault()
    {
        DbJnaLibrary.dbOptionsSetTypeDefault(ptrByRef);
    }

    /**
     * The returned native string is wrapped, copied into a Java String, and then released in
     * finally, so it is freed even if toString throws. Every string getter in this class follows
     * this pattern.
     */
    public String getFileLocation()
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsFileLocation(ptrByRef.getValue()));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    /**
     * Lets callers check whether a file location is set before reading it; delFileLocation is the
     * matching removal call.
     */
    public boolean hasFileLocation()
    {
        return DbJnaLibrary.dbOptionsHasFileLocation(ptrByRef.getValue());
    }

    /**
     * A temporary native string is built from the Java value, passed by raw pointer, and released
     * once the call returns or throws. All string setters here follow this pattern.
     */
    public void setFileLocation(final String fileLocation)
    {
        final PbJnaString fileLocationJna = PbJnaString.createFrom(fileLocation);
        try
        {
            DbJnaLibrary.dbOptionsSetFileLocation(ptrByRef, PbJnaObject.Internals.ptr(fileLocationJna));
        }
        finally
        {
            References.cleanup(fileLocationJna);
        }
    }

    public void delFileLocation()
    {
        DbJnaLibrary.dbOptionsDelFileLocation(ptrByRef);
    }

    /**
     * The file extension has a default/reset pair (isFileExtensionDefault,
     * setFileExtensionDefault) instead of the has/del pair used for the file location.
     */
    public String getFileExtension()
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsFileExtension(ptrByRef.getValue()));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public void setFileExtension(final String ext)
    {
        final PbJnaString jnaStr = PbJnaString.createFrom(ext);
        try
        {
            DbJnaLibrary.dbOptionsSetFileExtension(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public boolean isFileExtensionDefault()
    {
        return DbJnaLibrary.dbOptionsFileExtensionDefault(ptrByRef.getValue());
    }

    public void setFileExtensionDefault()
    {
        DbJnaLibrary.dbOptionsSetFileExtensionDefault(ptrByRef);
    }

    /**
     * Database name uses the has/set/del group, the same as file location, driver, server, user
     * name, password and additional parameters.
     */
    public String getDataBaseName()
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsDataBaseName(ptrByRef.getValue()));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public boolean hasDataBaseName()
    {
        return DbJnaLibrary.dbOptionsHasDataBaseName(ptrByRef.getValue());
    }

    public void setDataBaseName(final String name)
    {
        final PbJnaString jnaStr = PbJnaString.createFrom(name);
        try
        {
            DbJnaLibrary.dbOptionsSetDataBaseName(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public void delDataBaseName()
    {
        DbJnaLibrary.dbOptionsDelDataBaseName(ptrByRef);
    }

    public String getDriver()
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsDriver(ptrByRef.getValue()));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public boolean hasDriver()
    {
        return DbJnaLibrary.dbOptionsHasDriver(ptrByRef.getValue());
    }

    public void setDriver(final String driver)
    {
        final PbJnaString jnaStr = PbJnaString.createFrom(driver);
        try
        {
            DbJnaLibrary.dbOptionsSetDriver(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public void delDriver()
    {
        DbJnaLibrary.dbOptionsDelDriver(ptrByRef);
    }

    public String getServer()
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsServer(ptrByRef.getValue()));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public boolean hasServer()
    {
        return DbJnaLibrary.dbOptionsHasServer(ptrByRef.getValue());
    }

    public void setServer(final String server)
    {
        final PbJnaString jnaStr = PbJnaString.createFrom(server);
        try
        {
            DbJnaLibrary.dbOptionsSetServer(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public void delServer()
    {
        DbJnaLibrary.dbOptionsDelServer(ptrByRef);
    }

    /**
     * The native result is cast to int. Port has no has/del or default pair in this class, so it
     * cannot be cleared from here.
     */
    public int getPort()
    {
        return (int) DbJnaLibrary.dbOptionsPort(ptrByRef.getValue());
    }

    public void setPort(final int port)
    {
        DbJnaLibrary.dbOptionsSetPort(ptrByRef, port);
    }

    public String getUserName()
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsUserName(ptrByRef.getValue()));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public boolean hasUserName()
    {
        return DbJnaLibrary.dbOptionsHasUserName(ptrByRef.getValue());
    }

    public void setUserName(final String user)
    {
        final PbJnaString jnaStr = PbJnaString.createFrom(user);
        try
        {
            DbJnaLibrary.dbOptionsSetUserName(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public void delUserName()
    {
        DbJnaLibrary.dbOptionsDelUserName(ptrByRef);
    }

    /**
     * The password is read through the same wrap, toString and cleanup path as every other string
     * getter.
     */
    public String getPassword()
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsPassword(ptrByRef.getValue()));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public boolean hasPassword()
    {
        return DbJnaLibrary.dbOptionsHasPassword(ptrByRef.getValue());
    }

    public void setPassword(final String pwd)
    {
        final PbJnaString jnaStr = PbJnaString.createFrom(pwd);
        try
        {
            DbJnaLibrary.dbOptionsSetPassword(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public void delPassword()
    {
        DbJnaLibrary.dbOptionsDelPassword(ptrByRef);
    }

    /**
     * The native value is cast to int; by Java narrowing rules, a value outside the int range
     * wraps around instead of failing.
     */
    public int getReconnectInterval()
    {
        return (int) DbJnaLibrary.dbOptionsReconnectInterval(ptrByRef.getValue());
    }

    public void setReconnectInterval(final int interval)
    {
        DbJnaLibrary.dbOptionsSetReconnectInterval(ptrByRef, interval);
    }

    public boolean isReconnectIntervalDefault()
    {
        return DbJnaLibrary.dbOptionsReconnectIntervalDefault(ptrByRef.getValue());
    }

    public void setReconnectIntervalDefault()
    {
        DbJnaLibrary.dbOptionsSetReconnectIntervalDefault(ptrByRef);
    }

    /**
     * The index is forwarded to the native call unchanged. The setter takes no index, so writing
     * and reading bind tokens are not symmetric here.
     */
    public String getBindToken(final int index)
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsBindToken(ptrByRef.getValue(), index));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    /**
     * Passes a single token string through a temporary native string that is released after the
     * call.
     */
    public void setBindToken(final String token)
    {
        final PbJnaString jnaStr = PbJnaString.createFrom(token);
        try
        {
            DbJnaLibrary.dbOptionsSetBindToken(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public boolean isBindTokenDefault()
    {
        return DbJnaLibrary.dbOptionsBindTokenDefault(ptrByRef.getValue());
    }

    public void setBindTokenDefault()
    {
        DbJnaLibrary.dbOptionsSetBindTokenDefault(ptrByRef);
    }

    public String getAdditionalConnectParameter()
    {
        final PbJnaString jnaStr = PbJnaString.wrap(DbJnaLibrary.dbOptionsAdditionalConnectParameter(ptrByRef.getValue()));
        try
        {
            return jnaStr.toString();
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public boolean hasAdditionalConnectParameter()
    {
        return DbJnaLibrary.dbOptionsHasAdditionalConnectParameter(ptrByRef.getValue());
    }

    public void setAdditionalConnectParameter(final String params)
    {
        final PbJnaString jnaStr = PbJnaString.createFrom(params);
        try
        {
            DbJnaLibrary.dbOptionsSetAdditionalConnectParameter(ptrByRef, PbJnaObject.Internals.ptr(jnaStr));
        }
        finally
        {
            References.cleanup(jnaStr);
        }
    }

    public void delAdditionalConnectParameter()
    {
        DbJnaLibrary.dbOptionsDelAdditionalConnectParameter(ptrByRef);
    }

    /**
     * Same int cast as getReconnectInterval. fromDbOptions never sets this field.
     */
    public int getConnectTimeout()
    {
        return (int) DbJnaLibrary.dbOptionsConnectTimeout(ptrByRef.getValue());
    }

    public void setConnectTimeout(final int timeout)
    {
        DbJnaLibrary.dbOptionsSetConnectTimeout(ptrByRef, timeout);
    }

    public boolean isConnectTimeoutDefault()
    {
        return DbJnaLibrary.dbOptionsConnectTimeoutDefault(ptrByRef.getValue());
    }

    public void setConnectTimeoutDefault()
    {
        DbJnaLibrary.dbOptionsSetConnectTimeoutDefault(ptrByRef);
    }

    /**
     * Hook that lets PbJnaObject create a typed DbJnaOptions around a PointerByReference.
     */
    @Override
    protected DbJnaOptions wrapImpl(final PointerByReference ptrByRef)
    {
        return new DbJnaOptions(ptrByRef);
    }
}
