package de.galberex.anfe.paths;

import de.galberex.anfe.paths.monitor_mode.MonitorModePath;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;

public final class GlobalPathParser {

	/**
	 * Tried in order: the literal "login" (any case), then configuration-mode syntax, then
	 * monitor-mode syntax. A string valid in both syntaxes resolves to configuration mode.
	 */
	public static Optional<GlobalPath> parse(String pathStr) {
		Arguments.checkNotNull(pathStr, "pathStr");

		if (pathStr.equalsIgnoreCase("login")) {
			// Returns the default instance unchanged.
			return Optional.of(GlobalPath.getDefaultInstance());
		} else {
			Optional<? extends Path<?, ?>> configurationModePath = PathParser.parse(pathStr);
			if (configurationModePath.isPresent()) {
				return Optional.of(GlobalPath.Builder.newInstance()
						.setCurrentLocation(Location.CONFIGURATION_MODE)
						.setConfigurationModePath(configurationModePath.get())
						.build());
			}

			Optional<? extends MonitorModePath> monitorModePath = MonitorModePath.fromString(pathStr);
			if (monitorModePath.isPresent()) {
				return Optional.of(GlobalPath.Builder.newInstance()
						.setCurrentLocation(Location.MONITOR_MODE)
						.setMonitorModePath(monitorModePath.get())
						.build());
			}
		}

		// Empty when no syntax matches. The input is never null, since that is rejected above.
		return Optional.empty();
	}

	private GlobalPathParser() {
	}

}
