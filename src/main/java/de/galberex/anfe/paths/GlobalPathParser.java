/*
 * Turns a path string into a GlobalPath. "login" in any letter case gives the default instance.
 * Otherwise configuration-mode parsing is tried before monitor-mode parsing, and a string neither
 * parser accepts gives empty.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.paths.monitor_mode.MonitorModePath;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class GlobalPathParser {

	public static PbOptional<GlobalPath> parse(String pathStr) {
		PbArguments.checkNotNull(pathStr, "pathStr");

		if (pathStr.equalsIgnoreCase("login")) {
			return PbOptional.of(GlobalPath.getDefaultInstance());
		} else {
			// Tried first, so a string both parsers accept becomes a configuration-mode path; the
			// unused mode path keeps its builder default.
			PbOptional<? extends Path<?, ?>> configurationModePath = PathParser.parse(pathStr);
			if (configurationModePath.isPresent()) {
				return PbOptional.of(GlobalPath.Builder.newInstance()
						.setCurrentLocation(Location.CONFIGURATION_MODE)
						.setConfigurationModePath(configurationModePath.get())
						.build());
			}

			PbOptional<? extends MonitorModePath> monitorModePath = MonitorModePath.fromString(pathStr);
			if (monitorModePath.isPresent()) {
				return PbOptional.of(GlobalPath.Builder.newInstance()
						.setCurrentLocation(Location.MONITOR_MODE)
						.setMonitorModePath(monitorModePath.get())
						.build());
			}
		}

		return PbOptional.empty();
	}

	private GlobalPathParser() {
	}

}
