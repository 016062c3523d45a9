/*
 * Wraps a host string that is checked on creation to be either a parseable network address or a
 * valid IDNA domain name. newInstance throws on an invalid host, while fromString returns an empty
 * optional instead; equality, hashing and natural ordering all use the exact string.
 */
package de.galberex.xzwo.ipc.client;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class IpcClientOptionsHost implements Comparable<IpcClientOptionsHost>
{
/**
 * Shared instance that newInstance returns for an empty string.
 */
private static final IpcClientOptionsHost EMPTY_INSTANCE = new IpcClientOptionsHost("");

public static IpcClientOptionsHost getEmptyInstance()
{
    return EMPTY_INSTANCE;
}

public static IpcClientOptionsHost newInstance(String host)
{
    PbArguments.checkNotNull(host, "host");

    if (host.isEmpty())
    {
        return getEmptyInstance();
    }
    else
    {
        return new IpcClientOptionsHost(host);
    }
}

public static PbOptional<IpcClientOptionsHost> fromString(String host)
{
    PbArguments.checkNotNull(host, "host");

    if (isOk(host))
    {
        return PbOptional.of(newInstance(host));
    }
    else
    {
        return PbOptional.empty();
    }
}

public static PbOptional<IpcClientOptionsHost> fromString(PbOptional<String> host)
{
    PbArguments.checkNotNull(host, "host");

    if (host.isPresent())
    {
        return fromString(host.get());
    }
    else
    {
        return PbOptional.empty();
    }
}

/**
 * Tries address parsing first and falls back to the domain name check only when that fails.
 */
public static boolean isOk(String host)
{
    PbArguments.checkNotNull(host, "host");

    boolean result = InAddress.fromString(host).isPresent();
    if (!result)
    {
        result = IdnaDomainName.isOk(host);
    }

    return result;
}

private String host;

/**
 * Private, so instances come only from newInstance or the shared empty instance; an invalid host
 * is rejected with IllegalArgumentException.
 */
private IpcClientOptionsHost(String host)
{
    if (isOk(host))
    {
        this.host = host;
    }
    else
    {
        throw new IllegalArgumentException("Illegal host: " + host);
    }
}

public boolean isEmpty()
{
    return this.host.isEmpty();
}

/**
 * Hashing and equality are case sensitive, so hosts differing only in letter case are unequal;
 * compareToIgnoreCase is a separate ordering that equals does not follow.
 */
@Override
public int hashCode()
{
    return this.host.hashCode();
}

@Override
public boolean equals(Object obj)
{
    if (this == obj)
    {
        return true;
    }

    if (!(obj instanceof IpcClientOptionsHost))
    {
        return false;
    }

    final IpcClientOptionsHost other = (IpcClientOptionsHost)obj;
    if (!this.host.equals(other.host))
    {
        return false;
    }

    return true;
}

@Override
public String toString()
{
    return this.host;
}

@Override
public int compareTo(IpcClientOptionsHost other)
{
    return this.host.compareTo(other.host);
}

public int compareToIgnoreCase(IpcClientOptionsHost other)
{
    return this.host.compareToIgnoreCase(other.host);
}
}
