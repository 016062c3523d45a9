/*
 * Singleton root path named networkInterfaces whose element is the given configuration itself,
 * returned after a null check.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Iterator;

public final class NetworkInterfacesRootPathImpl extends RootPathImpl<ConfigStatusConfiguration> implements NetworkInterfacesRootPath
{

	public static final String QUALIFIER = "networkInterfaces";

	/**
	 * Shared instance handed out by getInstance; the path holds no state.
	 */
	private static final NetworkInterfacesRootPathImpl INSTANCE = new NetworkInterfacesRootPathImpl();

	public static NetworkInterfacesRootPath getInstance()
	{
		return INSTANCE;
	}

	NetworkInterfacesRootPathImpl()
	{
	}

	@Override
	public ConfigStatusConfiguration getElement(ConfigStatusConfiguration configuration)
	{
		PbArguments.checkNotNull(configuration, "configuration");
		return configuration;
	}

	@Override
	public String getQualification()
	{
		return QUALIFIER;
	}

	@Override
	public PbOptional<? extends NetworkInterfacesRootPath> parse(String path0, Iterator<String> pathN)
	{
		// Only the first segment is matched, ignoring case, e.g. NETWORKINTERFACES matches; the
		// remaining segments in pathN are not read.
		if (path0.equalsIgnoreCase(QUALIFIER))
		{
			return PbOptional.of(this);
		}
		else
		{
			return PbOptional.empty();
		}
	}

}
