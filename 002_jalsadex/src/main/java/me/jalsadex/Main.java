/*
 * Runs an in-memory staff ticket system for a Bukkit server. Players open one ticket each with /st
 * create, staff list them with /st list, claim one with /st help, and close them with /st done.
 * All ticket state lives in static lists that are shared across the plugin and are not written
 * anywhere by this code. onCommand first branches on the argument count and then on the first
 * argument, and it checks permission nodes before it reads or changes the lists.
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

public class Main extends JavaPlugin implements Listener{
	public void onEnable(){
		logger.info("[ST] Succesfully started up.");
		// ChatListener is built without a reference to this plugin, so any ticket state it uses
		// can only come through the static fields below.
		getServer().getPluginManager().registerEvents(new ChatListener(), this);
	}
	public void onDisable(){
		logger.info("[ST] Succesfully Disabled!");
	}
	public boolean hasPermission(String player, String permission){
		return true;
	}
	
	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Renders as "[ST] " with dark aqua brackets and ends on yellow, so text appended after it
	 * stays yellow until another color code appears.
	 */
	public static String tprefix = ChatColor.DARK_AQUA+"["+ChatColor.YELLOW+"ST"+ChatColor.DARK_AQUA+"] "+ChatColor.YELLOW;
	/**
	 * Each entry is "\n<name>:<message>", where the message holds one leading space per word. The
	 * create branch refuses a second ticket for the same name.
	 */
	public static ArrayList<String> tickets = new ArrayList<String>();
	/**
	 * Entries are added only by /st help and removed only when the ticket holder closes their own
	 * ticket with the one-argument /st done.
	 */
	public static ArrayList<String> helping = new ArrayList<String>();
	public static ArrayList<String> gettingHelp = new ArrayList<String>();
	public static String nopermission = tprefix+ChatColor.RED+"You don't have permission to do this!";
	
	public void broadcast(String msg){
		Bukkit.broadcastMessage(msg);
	}
	/**
	 * This is a substring test, so a name also matches when it appears inside a longer name or in
	 * any ticket's message text. onCommand therefore checks ticketIndex for -1 instead.
	 */
	public static boolean hasTicket(String playerWithTicket, String StringToCheck){
		if(StringToCheck.contains(playerWithTicket)){
			return true;
		}
		return false;
	}
	// Tickets are stored as "\n<name>:<message>"; returns -1 if the player has none.
	private static int ticketIndex(String playerName){
		for (int i = 0; i < tickets.size(); i++) {
			// The leading "\n" and trailing ":" anchor the match to the whole name. For example,
			// "\nSteve: hi" does not match "Ste" because "\nSte:" is not its prefix.
			if (tickets.get(i).startsWith("\n"+playerName+":")) {
				return i;
			}
		}
		return -1;
	}
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args){
		// This label check runs independently of the st branch. It sends the list as "[a, b]" and
		// then falls through to return false unless the command is also st.
		if(label.equalsIgnoreCase("helping")){
			sender.sendMessage(helping.toString());
		}
		if (cmd.getName().equalsIgnoreCase("st")) {
			// Any sender that is not a player gets the help text and returns here, so none of the
			// ticket actions below run for the console.
			if (!(sender instanceof Player)) {
				this.getServer().getConsoleSender()
				.sendMessage(tprefix+"Staff-Tickets version "+getDescription().getVersion()+" Plugin Info:");
				this.getServer().getConsoleSender()
				.sendMessage(ChatColor.YELLOW+"/st"+ChatColor.AQUA+ "Shows you this menu!");
				this.getServer().getConsoleSender()
				.sendMessage(ChatColor.YELLOW+"/st create (message)"+ChatColor.AQUA+ "Creates a new ticket.");
				this.getServer().getConsoleSender()
				.sendMessage(ChatColor.YELLOW+"/st list "+ChatColor.AQUA+ "Lists all of the tickets.");
				this.getServer().getConsoleSender()
				.sendMessage(ChatColor.YELLOW+"/st help (name)"+ChatColor.AQUA+ " use to go into player to player chat with the person who created the ticket.");
				this.getServer().getConsoleSender()
				.sendMessage(ChatColor.YELLOW+"/st done (name)"+ChatColor.AQUA+ " removes the ticket from another person");
				this.getServer().getConsoleSender()
				.sendMessage(ChatColor.YELLOW+"/st done"+ChatColor.AQUA+ " removes the ticket you created");
				this.getServer().getConsoleSender()
				.sendMessage(ChatColor.RED + "but, these commands aren't usable for the console yet!");
				return true;
			}
			// Without staffs.tickets or staffs.tickets.*, the sender gets the no-permission
			// message and the method reaches return false.
			if (args.length == 0) {
				if (sender.hasPermission("staffs.tickets") || sender.hasPermission("staffs.tickets.*")) {
					sender.sendMessage(tprefix+"Staff-Tickets version "+getDescription().getVersion()+" Plugin Info:");
					sender.sendMessage(ChatColor.YELLOW+"/st"+ChatColor.AQUA+ " Shows you this menu!");
					sender.sendMessage(ChatColor.YELLOW+"/st create (message)"+ChatColor.AQUA+ " Creates a new ticket.");
					sender.sendMessage(ChatColor.YELLOW+"/st list "+ChatColor.AQUA+ "Lists all of the tickets.");
					sender.sendMessage(ChatColor.YELLOW+"/st help (name)"+ChatColor.AQUA+ " use to go into player to player chat with the person who created the ticket.");
					sender.sendMessage(ChatColor.YELLOW+"/st done (name)"+ChatColor.AQUA+ " removes the ticket");
					sender.sendMessage(ChatColor.YELLOW+"/st done"+ChatColor.AQUA+ " removes the ticket you created");
					return true;
				} else {
					sender.sendMessage(nopermission);
				}
			} else {
				if (args.length == 1) {
					if (args[0].equalsIgnoreCase("done")) {
						// Closing your own ticket checks only staffs.tickets.create and
						// staffs.tickets.*.
						if (!sender.hasPermission("staffs.tickets.create") && !(sender.hasPermission("staffs.tickets.*"))) {
							sender.sendMessage(nopermission);
							sender.sendMessage("this");
							return true;
						}
						int ticketIndex = ticketIndex(sender.getName());
						if (ticketIndex >= 0) {
							tickets.remove(ticketIndex);
							sender.sendMessage(tprefix+"removed your ticket!");
							// helping and gettingHelp are parallel lists: the helper at index i in
							// helping is serving the player at index i in gettingHelp. The two are
							// always added together in help, so this index is valid in both, and
							// removing it from both keeps the pairs lined up.
							if(gettingHelp.contains(sender.getName())){
								int index = gettingHelp.indexOf(sender.getName());
								gettingHelp.remove(index);
								String helperName = helping.get(index);
								Player helper = Bukkit.getPlayer(helperName);
								helper.sendMessage(tprefix+sender.getName()+" closed his/her ticket");
								helping.remove(index);
							}
							return true;
						} else {
							sender.sendMessage(tprefix+ChatColor.RED + "you don't have a ticket!");
							return true;
						}
					} else {
						if (args[0].equalsIgnoreCase("list")) {
							if (!sender.hasPermission("staffs.tickets.list")&&!sender.hasPermission("staffs.tickets.*")&&!sender.hasPermission("staffs.*")) {
								sender.sendMessage(nopermission);
								sender.sendMessage("this1");
								return true;
							}
							if (tickets.isEmpty()) {
								sender.sendMessage(tprefix+ChatColor.RED + "There are no tickets!");
								return true;
							} else {
								// For example, with tickets "\nSteve: hi" and "\nAlex: lag",
								// toString gives "[\nSteve: hi, \nAlex: lag]", which becomes
								// "\nSteve: hi. \nAlex: lag". Each ticket lands on its own line,
								// but commas inside messages also turn into periods.
								String ticketList = tickets.toString().replace("[", "").replace("]", "").replace(",", ".");
								sender.sendMessage(tprefix + "tickets:" + ticketList);
								return true;
							}
						} else {
							sender.sendMessage(tprefix+ChatColor.RED+ "Wrong usage! Use /st for info!");
							return true;
						}
					}
				}else if(args.length==2 && !args[0].equalsIgnoreCase("create")){
					if(args[0].equalsIgnoreCase("help")){
						// This needs an exact name match and gives null when no online player has
						// that name.
						Player target = Bukkit.getPlayerExact(args[1]);
						if(!sender.hasPermission("staffs.tickets.help") && !sender.hasPermission("staffs.tickets.*") && !sender.hasPermission("staffs.*")){
							sender.sendMessage(nopermission);
							sender.sendMessage("this2");
							return true;
						}
						if(target == null){
							sender.sendMessage(tprefix+ChatColor.RED+"isnt online!");
							return true;
						}
						// A ticket holder can have only one helper, but nothing stops one staff
						// member from being added to helping several times for different targets.
						if(!gettingHelp.contains(target.getName())){
							if(ticketIndex(target.getName()) >= 0){
								sender.sendMessage(tprefix+"you are now helping "+args[1]+"!");
								target.sendMessage(tprefix+sender.getName()+" is now helping you!");
								helping.add(sender.getName());
								gettingHelp.add(target.getName());
								return true;
							}else{
								sender.sendMessage(tprefix+ChatColor.RED+"this player doesn't have a ticket!");
								return true;
							}
						}else{
							sender.sendMessage(tprefix+"this player is being helped already!");
							return true;
						}
					}else if(args[0].equalsIgnoreCase("done")){
						// This checks only staffs.tickets.help, not the wildcard nodes used
						// elsewhere.
						if(sender.hasPermission("staffs.tickets.help")){
							// getPlayer accepts a partial name, so "/st done Ste" can resolve to
							// Steve. The ticket is then looked up by the resolved full name.
							// Unlike the one-argument done, this branch leaves helping and
							// gettingHelp unchanged.
							if(Bukkit.getPlayer(args[1]) != null){
								int ticketIndex = ticketIndex(Bukkit.getPlayer(args[1]).getName());
								if(ticketIndex >= 0){
									tickets.remove(ticketIndex);
									sender.sendMessage(tprefix+"you succesfully removed "+Bukkit.getPlayer(args[1]).getName()+"'s ticket!");
									return true;
								}else{
									sender.sendMessage(tprefix+ChatColor.RED+args[1]+" doesn't have a ticket!");
									return true;
								}
							}else{
								sender.sendMessage(tprefix+ChatColor.RED+"isnt online!");
								return true;
							}
						}else{
							sender.sendMessage(nopermission);
							return true;
						}
					}
				}else if (args.length >= 2) {
					// One or more words after "create". A single word gives args.length 2, which the
					// branch above leaves to this one.
					if (args[0].equalsIgnoreCase("create")) {
						if(!sender.hasPermission("staffs.tickets.create") && !sender.hasPermission("staffs.tickets.*") && !sender.hasPermission("staffs.*")){
							sender.sendMessage(nopermission);
							sender.sendMessage("this3");
							return true;
						}
						// ticketIndex returns -1 when the sender has no ticket, which is the only
						// case that creates one.
						if(ticketIndex(sender.getName()) == -1){
						String message = "";
						// This appends args[1] through args[length-1], each preceded by a space.
						// For example, "/st create my game lags" gives " my game lags" and stores
						// "\nSteve: my game lags".
						for (int i = 2; i <= args.length; i++) {
							message = message+" "+args[i-1];
						}
						tickets.add("\n"+sender.getName()+":"+message);
						sender.sendMessage(tprefix+"succesfully created ticket!");
						String sendable = "\nFrom "+sender.getName()+":"+message;
						for(Player player : Bukkit.getOnlinePlayers()){
								// Every online holder of a notify, tickets wildcard or global
								// wildcard node gets the alert, including the ticket's creator if
								// they hold one.
								if(player.hasPermission("staffs.tickets.notify") || player.hasPermission("staffs.tickets.*") || player.hasPermission("staffs.*")){
									player.sendMessage(tprefix+"new ticket:"+sendable);
								}
							}
							return true;
						}else{
							sender.sendMessage(tprefix+ChatColor.RED+"You already have a ticket!");
							return true;
						}
					} else {
						// This is reached only with three or more arguments whose first is not
						// create, since two-argument non-create input is handled above. Here the
						// method ends at return false.
						sender.sendMessage(tprefix+ChatColor.RED+ "Wrong usage! Use /st for info!");
					}
				} else {
					sender.sendMessage(tprefix+ChatColor.RED+ "Wrong usage! Use /st for info!");
				}
			}
		}
		// Returning false makes Bukkit show the command's usage text from the plugin description.
		return false;
	}
}
