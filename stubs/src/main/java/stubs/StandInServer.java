/*
 * Stand-in for the Minecraft server, which can't be had here: it loads one plugin jar as a server
 * does and plays the server's part for it, driven by lines typed on standard input.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in class named as main in plugin.yml from a jar or folder, maps its commands and
 * aliases, and enables it. It then turns each typed line into a join, quit, command or chat,
 * printing every message as "[tag] text".
 */
public class StandInServer implements Server, PluginManager {
	private final PrintStream out;
	private final Logger log = Logger.getLogger("Minecraft");
	private final ConsoleCommandSender console = new Console();
	/** Online players by lower-case name, in join order. */
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	/** plugin.yml's commands by lower-case name and alias. */
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
	public final JavaPlugin plugin;

	/** Loads the plug-in in a jar (or a folder of built classes) and enables it. */
	@SuppressWarnings("unchecked")
	public StandInServer(Path jar, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(this);
		log.setUseParentHandlers(false);
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[log] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
			Map<String, Object> settings = entry.getValue() == null ? Map.of() : entry.getValue();
			PluginCommand command = new PluginCommand(entry.getKey(), (String) settings.get("usage"));
			commands.put(entry.getKey().toLowerCase(), command);
			for (Object alias : (List<Object>) settings.getOrDefault("aliases", List.of())) {
				commands.put(alias.toString().toLowerCase(), command);
			}
		}
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new PluginDescriptionFile(String.valueOf(yml.get("version"))));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Path.of(args[0]), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.handle(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.plugin.onDisable();
	}

	/** One typed line: join NAME [NODE ...], quit NAME, /COMMAND [ARGS ...], NAME /COMMAND [ARGS ...] or NAME TEXT. */
	public void handle(String line) throws Exception {
		line = line.trim();
		String[] words = line.split("\\s+");
		if (words[0].isEmpty()) {
			return;
		}
		if (words[0].startsWith("/")) {
			command(console, line.substring(1));
			return;
		}
		String name = words.length > 1 ? words[1] : "";
		if (words[0].equals("join")) {
			players.put(name.toLowerCase(), new StandInPlayer(name, List.of(words).subList(2, words.length)));
			return;
		}
		StandInPlayer player = players.get((words[0].equals("quit") ? name : words[0]).toLowerCase());
		if (player == null) {
			out.println("not online: " + line);
		} else if (words[0].equals("quit")) {
			fire(new PlayerQuitEvent(player));
			players.remove(name.toLowerCase());
		} else {
			String text = line.substring(words[0].length()).trim();
			if (text.startsWith("/")) {
				command(player, text.substring(1));
				return;
			}
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
			// Handlers run at once on this thread in registration order, unlike Bukkit, which
			// orders them by priority.
			fire(event);
			if (!event.isCancelled()) {
				broadcastMessage("<" + player.getName() + "> " + text);
			}
		}
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.split("\\s+");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: /" + words[0]);
		} else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))
				&& command.usage != null) {
			sender.sendMessage(command.usage.replace("<command>", words[0]));
		}
	}

	private void fire(Object event) throws Exception {
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				handler.getValue().invoke(handler.getKey(), event);
			}
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(Map.entry(listener, method));
			}
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	@Override
	public Player getPlayer(String name) {
		Player exact = getPlayerExact(name);
		if (exact != null) {
			return exact;
		}
		// The first prefix match in join order wins, unlike Bukkit, which picks the match whose
		// name is closest in length.
		for (Map.Entry<String, StandInPlayer> player : players.entrySet()) {
			if (player.getKey().startsWith(name.toLowerCase())) {
				return player.getValue();
			}
		}
		return null;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}

	@Override
	public int broadcastMessage(String message) {
		// Only players receive it, unlike Bukkit, which also sends broadcasts to the console.
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		return players.size();
	}

	private static final class PluginCommand extends Command {
		private final String usage;

		PluginCommand(String name, String usage) {
			super(name);
			this.usage = usage;
		}
	}

	/** Prints each message it receives as "[TAG] message", without colour codes. */
	private abstract class Receiver implements CommandSender {
		private final String tag;

		Receiver(String tag) {
			this.tag = tag;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + tag + "] " + message.replaceAll("\u00A7.", ""));
		}
	}

	/** The console holds every permission node. */
	private final class Console extends Receiver implements ConsoleCommandSender {
		Console() {
			super("console");
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	}

	/** A player holds exactly the nodes it joined with. */
	private final class StandInPlayer extends Receiver implements Player {
		private final String name;
		private final Collection<String> nodes;

		StandInPlayer(String name, Collection<String> nodes) {
			super(name);
			this.name = name;
			this.nodes = nodes;
		}

		@Override
		public boolean hasPermission(String node) {
			// Only the nodes given at join count, unlike Bukkit, which also grants the defaults
			// and child nodes declared in plugin.yml.
			return nodes.contains(node);
		}

		@Override
		public String getName() {
			return name;
		}
	}
}
