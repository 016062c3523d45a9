/*
 * Singleton root path for the licenses configuration. Its element is the configuration itself, and
 * parsing recognises only the licenses qualifier as the first path segment.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Iterator;

/**
 * Implementation of {@link LicensesRootPath}.
 *
 * @see LicensesRootPath
 */
public final class LicensesRootPathImpl
	extends RootPathImpl<ConfigStatusConfiguration>
	implements LicensesRootPath {

	public static final String QUALIFIER = "licenses";

	/**
	 * Created eagerly when the class initialises. The private constructor makes this the only
	 * instance.
	 */
	private static final LicensesRootPathImpl INSTANCE = new LicensesRootPathImpl();

	public static LicensesRootPath getInstance() {
		return INSTANCE;
	}

	private LicensesRootPathImpl() {
		super();
	}

	@Override
	public ConfigStatusConfiguration getElement(ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		return configuration;
	}

	@Override
	public String getQualification() {
		return QUALIFIER;
	}

	@Override
	public PbOptional<? extends LicensesRootPath> parse(String path0, Iterator<String> pathN) {
		// Matching ignores case, so "LICENSES" also matches. The remaining segments in pathN are
		// not consumed. A null path0 throws a NullPointerException.
		if (path0.equalsIgnoreCase(QUALIFIER)) {
			return PbOptional.of(this);
		} else {
			return PbOptional.empty();
		}
	}

}
