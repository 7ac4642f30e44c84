/* Stand-in for the Bukkit API, which can't be had here: only the members that the plug-ins and the stand-in server call. */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String name);

	String getName();
}
