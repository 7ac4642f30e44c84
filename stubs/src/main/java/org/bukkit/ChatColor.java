/* Stand-in for the Bukkit API, which can't be had here: only the members that the plug-ins and the stand-in server call. */
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), RED('c'), AQUA('b'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
