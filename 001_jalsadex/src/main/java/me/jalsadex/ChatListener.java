/*
 * Turns public chat into private two-way chat for players paired in Main's parallel helping and
 * gettingHelp lists, and clears a player's ticket and pairs when they quit. Pairing is by index:
 * helping.get(i) is helping gettingHelp.get(i), so each lookup finds the player's index in one
 * list and reads the partner from the other.
 */
package me.jalsadex;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener {

	@EventHandler()
	public void chat(AsyncPlayerChatEvent e) {
		// A helper's message is cancelled for everyone else and sent only to the player at the
		// same index in gettingHelp, with a copy echoed back to the sender.
		if (Main.helping.contains(e.getPlayer().getName())) {
			int index = Main.helping.indexOf(e.getPlayer().getName());
			Player partner = Bukkit.getPlayerExact(Main.gettingHelp.get(index));
			e.setCancelled(true);
			partner.sendMessage(Main.tprefix + "["
					+ ChatColor.AQUA
					+ e.getPlayer().getName()
					+ " " + ChatColor.YELLOW
					+ "--> " + ChatColor.AQUA + "me" + ChatColor.YELLOW + "]: "
					+ e.getMessage());
			e.getPlayer().sendMessage(Main.tprefix
					+ "["
					+ ChatColor.AQUA
					+ "me"
					+ " "
					+ ChatColor.YELLOW
					+ "--> "
					+ ChatColor.AQUA
					+ partner.getName()
					+ ChatColor.YELLOW + "]: " + e.getMessage());

		}

		// Mirror of the block above for the player being helped; the partner is read from helping
		// at the same index.
		if (Main.gettingHelp.contains(e.getPlayer().getName())) {
			int index = Main.gettingHelp.indexOf(e.getPlayer().getName());
			Player partner = Bukkit.getPlayerExact(Main.helping.get(index));
			e.setCancelled(true);
			partner.sendMessage(Main.tprefix + "["
					+ ChatColor.AQUA
					+ e.getPlayer().getName()
					+ " " + ChatColor.YELLOW
					+ "--> " + ChatColor.AQUA + "me" + ChatColor.YELLOW + "]: "
					+ e.getMessage());
			e.getPlayer().sendMessage(Main.tprefix
					+ "["
					+ ChatColor.AQUA
					+ "me"
					+ " "
					+ ChatColor.YELLOW
					+ "--> "
					+ ChatColor.AQUA
					+ partner.getName()
					+ ChatColor.YELLOW + "]: " + e.getMessage());
		}
	}

	@EventHandler
	public void leave(PlayerQuitEvent e) {
		// The quitting player's own ticket is removed here, and every pair they are part of, so
		// no partner is left chatting to a player who is offline.
		int ticketIndex = ticketIndex(e.getPlayer().getName());
		if (ticketIndex != -1) {
			Main.tickets.remove(ticketIndex);
		}
		// Walks backwards so removing a pair does not shift the indices still to be checked, and
		// removes from both lists at once to keep them aligned.
		for (int i = Main.helping.size() - 1; i >= 0; i--) {
			if (Main.helping.get(i).equals(e.getPlayer().getName())
					|| Main.gettingHelp.get(i).equals(e.getPlayer().getName())) {
				Main.helping.remove(i);
				Main.gettingHelp.remove(i);
			}
		}
	}

	/**
	 * Matches the "\n" + name + ":" start every ticket has, so a name like Steve does not match a
	 * ticket of Steve2.
	 */
	private static int ticketIndex(String playerName) {
		String prefix = "\n" + playerName + ":";
		for (int i = 0; i < Main.tickets.size(); i++) {
			if (Main.tickets.get(i).startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}
}
