/* Stand-in for the Bukkit API, which can't be had here: only the members that the plug-ins and the stand-in server call. */
package org.bukkit.plugin;

public final class PluginDescriptionFile {
	private final String version;

	public PluginDescriptionFile(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
