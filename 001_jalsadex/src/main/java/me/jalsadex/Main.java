/*
 * Bukkit plugin that keeps a support-ticket queue in static lists and handles the /st command that
 * creates, lists, closes and answers tickets. Tickets are strings of the form "\n" + name + ":" +
 * message in tickets; an open help session is a pair at the same index of helping (helper) and
 * gettingHelp (player with the ticket), which ChatListener, registered in onEnable, reads to route
 * private chat. onCommand branches first on console versus player, then on argument count and the
 * first argument.
 */
package me.jalsadex;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	

	@Override
	public void onEnable() {
		logger.info("[ST] Succesfully started up.");
		getServer().getPluginManager().registerEvents(new ChatListener(), this);
	}

	@Override
	public void onDisable() {
		logger.info("[ST] Succesfully Disabled!");
	}

	public boolean hasPermission(String player, String permission) {
		return true;
	}

	/**
	 * Writes to the server's "Minecraft" logger.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	public static String tprefix = ChatColor.DARK_AQUA + "[" + ChatColor.YELLOW
			+ "ST" + ChatColor.DARK_AQUA + "] " + ChatColor.YELLOW;
	/**
	 * Each entry is "\n" + name + ":" + message; at most one per player, since create refuses a
	 * second.
	 */
	public static ArrayList<String> tickets = new ArrayList<String>();
	/**
	 * helping and gettingHelp are parallel: index i pairs a helper with the player they help, so
	 * every add or remove must hit both lists at the same index.
	 */
	public static ArrayList<String> helping = new ArrayList<String>();
	public static ArrayList<String> gettingHelp = new ArrayList<String>();
	public static String nopermission = tprefix + ChatColor.RED
			+ "You don't have permission to do this!";

	// Aliases
	public void b(String msg) {
		Bukkit.broadcastMessage(msg);
	}

	public static boolean hasTicket(String playerWithTicket, String StringToCheck) {
		if (StringToCheck.contains(playerWithTicket)) {
			return true;
		}
		return false;
	}

	/**
	 * Same lookup as ChatListener.ticketIndex: returns the index of the ticket starting with "\n"
	 * + name + ":", or -1 if none.
	 */
	private static int ticketIndex(String playerName) {
		String prefix = "\n" + playerName + ":";
		for (int i = 0; i < tickets.size(); i++) {
			if (tickets.get(i).startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("st")) {
			// The console only gets the command list and true; no subcommand runs for it.
			if (!(sender instanceof Player)) {
				getServer().getConsoleSender().sendMessage(
						tprefix + "SuperTickets version "
								+ this.getDescription().getVersion()
								+ " Plugin Info:");
				getServer()
						.getConsoleSender()
						.sendMessage(ChatColor.YELLOW + "/st" + ChatColor.AQUA
								+ "Shows you this menu!");
				getServer()
						.getConsoleSender()
						.sendMessage(
								ChatColor.YELLOW + "/st create (message)"
										+ ChatColor.AQUA
										+ "Creates a new ticket.");
				getServer()
						.getConsoleSender()
						.sendMessage(
								ChatColor.YELLOW + "/st list " + ChatColor.AQUA
										+ "Lists all of the tickets.");
				getServer()
						.getConsoleSender()
						.sendMessage(
								ChatColor.YELLOW
										+ "/st help (name)"
										+ ChatColor.AQUA
										+ " use to go into player to player chat with the person who created the ticket.");
				getServer()
						.getConsoleSender()
						.sendMessage(
								ChatColor.YELLOW
										+ "/st done (name)"
										+ ChatColor.AQUA
										+ " removes the ticket from another person");
				getServer()
						.getConsoleSender()
						.sendMessage(
								ChatColor.YELLOW + "/st done" + ChatColor.AQUA
										+ " removes the ticket you created");
				getServer()
						.getConsoleSender()
						.sendMessage(
								ChatColor.RED
										+ "but, these commands aren't usable for the console yet!");
				return true;
			}

			// With no arguments a player with tickets or tickets.* sees the command list; without
			// those permissions it returns false.
			if (args.length == 0) {

				if (sender.hasPermission("tickets")
						|| sender.hasPermission("tickets.*")) {

					sender.sendMessage(tprefix + "Super-Tickets version "
							+ this.getDescription().getVersion()
							+ " Plugin Info:");

					sender.sendMessage(ChatColor.YELLOW + "/st" + ChatColor.AQUA
							+ " Shows you this menu!");

					sender.sendMessage(ChatColor.YELLOW + "/st create (message)"
							+ ChatColor.AQUA + " Creates a new ticket.");

					sender.sendMessage(ChatColor.YELLOW + "/st list "
							+ ChatColor.AQUA + "Lists all of the tickets.");

					sender.sendMessage(ChatColor.YELLOW + "/st help (name)"
							+ ChatColor.AQUA
							+ " use to go into player to player chat with the person who created the ticket.");

					sender.sendMessage(ChatColor.YELLOW + "/st done (name)"
							+ ChatColor.AQUA + " removes the ticket");

					sender.sendMessage(ChatColor.YELLOW + "/st done"
							+ ChatColor.AQUA + " removes the ticket you created");
				} else {
					sender.sendMessage(nopermission);
					return false;
				}
				return true;
			} else if (args.length == 1) {

				if (args[0].equalsIgnoreCase("done")) {

					// <------------------------------------------------------------------------------------------>
					// DONE CMD!

					if (sender.hasPermission("tickets.create")
							|| sender.hasPermission("tickets.*")) {

						// Done without a name closes the sender's own ticket; tickets.create, not
						// tickets.help, is checked.
						int ticketIndex = ticketIndex(sender.getName());
						if (ticketIndex != -1) {

							tickets.remove(ticketIndex);
							sender.sendMessage(tprefix + "removed your ticket!");

							// If someone is helping the sender, that pair is dissolved too.
							// gettingHelp is removed first, yet helping.get(index) still reads the
							// right helper because helping has not shifted yet.
							if (gettingHelp.contains(sender.getName())) {
								int index = gettingHelp.indexOf(sender.getName());
								gettingHelp.remove(index);

								String helperName = helping.get(index);
								Player helper = Bukkit.getPlayer(helperName);
								helper.sendMessage(tprefix + sender.getName()
										+ " closed his/her ticket");
								helping.remove(index);

							}
							return true;
						} else {
							sender.sendMessage(tprefix + ChatColor.RED
									+ "you don't have a ticket!");
							return true;
						}
					} else {
						sender.sendMessage(nopermission);
						return true;
					}
				}

				else if (args[0].equalsIgnoreCase("list")) {

					// <------------------------------------------------------------------------------------------>
					// List CMD!

					if (sender.hasPermission("tickets.list")
							|| sender.hasPermission("tickets.*")
							|| sender.hasPermission("staffs.*")) {

						if (tickets.isEmpty()) {
							sender.sendMessage(tprefix + ChatColor.RED
									+ "There are no tickets!");
							return true;
						} else {
							// List.toString gives e.g. "[\nA: hi, \nB: lag]"; stripping brackets
							// and turning commas into periods yields "\nA: hi. \nB: lag", so each
							// ticket starts on its own line. Commas inside messages also become
							// periods.
							String ticketList = tickets.toString().replace("[", "")
									.replace("]", "").replace(",", ".");
							sender.sendMessage(tprefix + "tickets:"
									+ ticketList);
							return true;
						}
					} else {
						sender.sendMessage(nopermission);
						sender.sendMessage("this1");
						return true;
					}
				} else {
					sender.sendMessage(tprefix + ChatColor.RED
							+ "Wrong usage! Use /st for info!");
					return true;
				}
			} else if (args.length == 2 && !args[0].equalsIgnoreCase("create")) {
				if (args[0].equalsIgnoreCase("help")) {

					// <------------------------------------------------------------------------------------------>
					// HELP CONVERSATION OPEN CMD!

					Player target = Bukkit.getPlayerExact(args[1]);

					if (sender.hasPermission("tickets.help")
							|| sender.hasPermission("tickets.*")
							|| sender.hasPermission("staffs.*")) {

						if (target == null) {
							sender.sendMessage(tprefix + ChatColor.RED
									+ "isnt online!");
							return true;
						}

						// A player can be helped by only one helper at a time, and the target must
						// hold a ticket.
						if (!gettingHelp.contains(target.getName())) {

							if (ticketIndex(target.getName()) != -1) {
								sender.sendMessage(tprefix
										+ "you are now helping " + args[1] + "!");
								target.sendMessage(tprefix + sender.getName()
										+ " is now helping you!");
								// Both lists grow together so the new pair shares one index.
								helping.add(sender.getName());
								gettingHelp.add(target.getName());
								return true;

							} else {
								sender.sendMessage(tprefix + ChatColor.RED
										+ "this player doesn't have a ticket!");
								return true;
							}

						} else {
							sender.sendMessage(tprefix
									+ "this player is being helped already!");
							return true;
						}
					} else {
						sender.sendMessage(nopermission);
						return true;
					}
				} else if (args[0].equalsIgnoreCase("done")) {

					// <------------------------------------------------------------------------------------------>

					// DONE INT CMD!

					if (sender.hasPermission("tickets.help")) {
						// Only tickets.help is checked here. Unlike help, this uses
						// Bukkit.getPlayer, which can match by name prefix, and the ticket is
						// looked up under the full name it returns.
						if (Bukkit.getPlayer(args[1]) != null) {
							int ticketIndex = ticketIndex(Bukkit.getPlayer(args[1]).getName());
							if (ticketIndex != -1) {
								tickets.remove(ticketIndex);

								// The pair removed is the sender's first entry in helping,
								// whichever player it holds, not necessarily the named player's.
								// gettingHelp is cleared by index before helping, since removing
								// from helping first would change that index.
								if (helping.contains(sender.getName())) {
									gettingHelp.remove(helping.indexOf(sender.getName()));
									helping.remove(sender.getName());
								}

								sender.sendMessage(tprefix
										+ "you succesfully removed "
										+ Bukkit.getPlayer(args[1]).getName()
										+ "'s ticket!");
								return true;
							} else {
								sender.sendMessage(tprefix + ChatColor.RED
										+ args[1] + " doesn't have a ticket!");
								return true;
							}
						} else {
							sender.sendMessage(tprefix + ChatColor.RED
									+ "isnt online!");
							return true;
						}
					} else {
						sender.sendMessage(nopermission);
						return true;
					}

				}
			} else if (args.length >= 2) {

				// <------------------------------------------------------------------------------------------>
				// CREATE CMD!

				if (args[0].equalsIgnoreCase("create")) {
					if (sender.hasPermission("tickets.create")
							|| sender.hasPermission("tickets.*")
							|| sender.hasPermission("staffs.*")) {
						// A player may hold one ticket; a second create is refused until done
						// removes the first.
						if (ticketIndex(sender.getName()) == -1) {

							String message = "";

							// Joins args[1] onward, each with a leading space: /st create my pc
							// broke gives " my pc broke" and the ticket "\nSteve: my pc broke".
							for (int i = 2; i <= args.length; i++) {
								message = message + " " + args[i - 1];
							}

							tickets.add("\n" + sender.getName() + ":"
									+ message);
							sender.sendMessage(tprefix
									+ "succesfully created ticket!");
							String sendable = "\nFrom " + sender.getName() + ":"
									+ message;
							// Only online players with tickets.notify, tickets.* or staffs.* are
							// told; the sendable text reads "From name:" instead of the stored
							// "name:".
							for (Player player : Bukkit.getOnlinePlayers()) {

								if (player.hasPermission("tickets.notify")
										|| player.hasPermission("tickets.*")
										|| player.hasPermission("staffs.*")) {
									player.sendMessage(tprefix + "new ticket:"
											+ sendable);
								}

							}

							return true;
						} else {
							sender.sendMessage(tprefix + ChatColor.RED
									+ "You already have a ticket!");
							return true;
						}
					} else {
						sender.sendMessage(nopermission);
						return true;
					}
				} else {
					// Three or more arguments not starting with create are rejected here and still
					// return false below.
					sender.sendMessage(tprefix + ChatColor.RED
							+ "Wrong usage! Use /st for info!");
				}
			} else {
				sender.sendMessage(tprefix + ChatColor.RED
						+ "Wrong usage! Use /st for info!");
			}
		}
		return false;
	}
}
