/*
 * Drives the ticket plug-in's Main through StandInServer with typed lines and checks the "[tag]
 * message" lines it prints. Main's tickets, helping and gettingHelp lists are static and outlive
 * any one server. So before each test, load empties them, builds a new server and joins Steve
 * (help, list), Alex (create) and Bob (no node). Each subclass gives the node root, the two info
 * titles and the call to Main's broadcast method.
 */
package me.jalsadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.StandInServer;

/**
 * The jobs that both plug-ins share, driven through the stand-in server as players would. 002
 * compiles this same file through a symbolic link; each plug-in's MainTest names its nodes.
 */
abstract class JobsTest {
	/**
	 * Collects everything the server prints, log records included; type resets it so that each
	 * call returns only its own lines.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	StandInServer server;
	/** The root of the plug-in's permission nodes: "tickets" in 001, "staffs.tickets" in 002. */
	private final String node;
	private final String consoleTitle;
	private final String playerTitle;

	JobsTest(String node, String consoleTitle, String playerTitle) {
		this.node = node;
		this.consoleTitle = consoleTitle;
		this.playerTitle = playerTitle;
	}

	/** Main's own broadcast method: b in 001, broadcast in 002. */
	abstract void broadcast(String msg);

	@BeforeEach
	void load() throws Exception {
		// The server's class loader asks the test's loader first, so the plug-in's Main is this
		// same class, and its statics would carry over between tests unless cleared here.
		Main.tickets.clear();
		Main.helping.clear();
		Main.gettingHelp.clear();
		server = new StandInServer(Path.of("target/classes"), new PrintStream(out, true));
		type("join Steve ~.help ~.list", "join Alex ~.create", "join Bob");
	}

	/** Types the lines, "~" standing for the node root, and returns what was printed since the last call. */
	String type(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			// With root "tickets", "join Steve ~.help" becomes "join Steve tickets.help"; the
			// whole line is replaced, chat text included.
			server.handle(line.replace("~", node));
		}
		return out.toString();
	}

	/**
	 * Leaves Alex with one ticket and Steve helping him, so helping is [Steve] and gettingHelp is
	 * [Alex].
	 */
	void helpAlex() throws Exception {
		type("Alex /st create my game crashed", "Steve /st help Alex");
	}

	@Test
	void loadsAndDisables() throws Exception {
		// A second server is built because type in load already cleared the first server's
		// start-up log.
		server = new StandInServer(Path.of("target/classes"), new PrintStream(out, true));
		assertTrue(out.toString().contains("[log] [ST] Succesfully started up."));
		out.reset();
		server.plugin.onDisable();
		assertEquals("[log] [ST] Succesfully Disabled!\n", out.toString());
	}

	@Test
	void infoForConsoleAndPlayers() throws Exception {
		String console = type("/st");
		assertTrue(console.startsWith("[console] [ST] " + consoleTitle + " version 1.0 Plugin Info:"));
		assertTrue(console.endsWith("[console] but, these commands aren't usable for the console yet!\n"));
		// Both the bare root node and root.* are enough to get the player info.
		assertTrue(type("join Ann ~", "Ann /st").contains("[Ann] [ST] " + playerTitle + " version 1.0"));
		assertTrue(type("join Joe ~.*", "Joe /st").contains("[Joe] [ST] " + playerTitle + " version 1.0"));
		// After the refusal the server prints the usage from plugin.yml, which it does only when
		// onCommand returns false.
		assertEquals("[Bob] [ST] You don't have permission to do this!\n[Bob] /st [create (message)|list|help (name)|done [name]]\n",
				type("Bob /st"));
	}

	@Test
	void createNotifiesStaffAndAllowsOneTicket() throws Exception {
		// Kim's "staffs.*" is typed literally, not through "~", so in 001 too that node alone lets
		// her be notified and create.
		type("join Ann ~.notify", "join Joe ~.*", "join Kim staffs.*");
		String created = type("Alex /st create my game crashed");
		assertEquals(List.of("\nAlex: my game crashed"), Main.tickets);
		assertTrue(created.contains("[Alex] [ST] succesfully created ticket!"));
		for (String staff : List.of("Ann", "Joe", "Kim")) {
			assertTrue(created.contains("[" + staff + "] [ST] new ticket:\nFrom Alex: my game crashed"), staff);
		}
		// Steve (help, list) and Bob hold no node that brings notices.
		assertFalse(created.contains("[Steve]") || created.contains("[Bob]"));
		assertTrue(type("Alex /st create again please").contains("You already have a ticket!"));
		assertTrue(type("Bob /st create my game").contains("You don't have permission"));
		assertEquals(1, Main.tickets.size());
		assertTrue(type("Joe /st create ask Kim").contains("[Joe] [ST] succesfully created ticket!"));
		assertTrue(type("Kim /st create me too").contains("[Kim] [ST] succesfully created ticket!"));
	}

	@Test
	void listShowsEveryTicket() throws Exception {
		assertTrue(type("Steve /st list").contains("There are no tickets!"));
		type("Alex /st create my game crashed", "join Ann ~.*", "Ann /st create lost my items");
		// Each ticket is printed on its own line after the header, and each but the last ends with
		// ". ".
		assertTrue(type("Steve /st list").contains("[Steve] [ST] tickets:\nAlex: my game crashed. \nAnn: lost my items"));
		assertTrue(type("Bob /st list").contains("You don't have permission"));
	}

	@Test
	void helpPairsHelperWithTicketOwner() throws Exception {
		// Joe's ticket only mentions Alex, so Alex still has no ticket to take.
		assertTrue(type("join Joe ~.*", "Joe /st create Alex knows", "Steve /st help Alex").contains("this player doesn't have a ticket!"));
		String paired = type("Alex /st create my game crashed", "Steve /st help Alex");
		assertTrue(paired.contains("[Steve] [ST] you are now helping Alex!"));
		assertTrue(paired.contains("[Alex] [ST] Steve is now helping you!"));
		assertTrue(type("join Ann ~.help", "Ann /st help Alex").contains("this player is being helped already!"));
		assertTrue(type("Steve /st help Nobody").contains("isnt online!"));
		assertTrue(type("Bob /st help Alex").contains("You don't have permission"));
		assertEquals(List.of("Steve"), Main.helping);
		assertEquals(List.of("Alex"), Main.gettingHelp);
	}

	@Test
	void helpChatIsPrivate() throws Exception {
		helpAlex();
		// Each side sees the other's line as "[sender --> me]" and an echo of its own as "[me -->
		// receiver]"; nobody else sees either.
		String chat = type("Alex hi there", "Steve hello");
		assertEquals("[Steve] [ST] [Alex --> me]: hi there\n[Alex] [ST] [me --> Steve]: hi there\n"
				+ "[Alex] [ST] [Steve --> me]: hello\n[Steve] [ST] [me --> Alex]: hello\n", chat);
		// Bob is outside the pair, so his chat goes to every player in join order.
		assertEquals("[Steve] <Bob> hi all\n[Alex] <Bob> hi all\n[Bob] <Bob> hi all\n", type("Bob hi all"));
	}

	@Test
	void doneClosesOwnTicketAndEndsThePair() throws Exception {
		helpAlex();
		String done = type("Alex /st done");
		assertTrue(done.contains("[Alex] [ST] removed your ticket!"));
		assertTrue(done.contains("[Steve] [ST] Alex closed his/her ticket"));
		assertTrue(Main.tickets.isEmpty() && Main.helping.isEmpty() && Main.gettingHelp.isEmpty());
		assertTrue(type("Alex /st done").contains("you don't have a ticket!"));
	}

	@Test
	void doneNameRefusals() throws Exception {
		type("Alex /st create Bob broke my game");
		assertTrue(type("Steve /st done Bob").contains("Bob doesn't have a ticket!"));
		assertTrue(type("Steve /st done Nobody").contains("isnt online!"));
		// The create node alone doesn't allow closing by name, even for one's own ticket.
		assertTrue(type("Alex /st done Alex").contains("You don't have permission"));
		assertEquals(1, Main.tickets.size());
	}

	@Test
	void quitDropsTheTicketAndThePairs() throws Exception {
		helpAlex();
		// Steve now helps Alex and Ann at once; Alex quitting drops only his own ticket and
		// pairing.
		type("join Ann ~.*", "Ann /st create lost my items", "Steve /st help Ann", "quit Alex");
		assertEquals(List.of("\nAnn: lost my items"), Main.tickets);
		assertEquals(List.of("Ann"), Main.gettingHelp);
		// The helper quitting ends Ann's pairing too, though her ticket stays.
		type("quit Steve");
		assertTrue(Main.helping.isEmpty() && Main.gettingHelp.isEmpty());
		assertTrue(type("Ann /st done").contains("[Ann] [ST] removed your ticket!"));
		assertTrue(type("Ann back in public").contains("[Bob] <Ann> back in public"));
	}

	@Test
	void unknownWordIsWrongUsage() throws Exception {
		assertTrue(type("Steve /st foo").contains("Wrong usage! Use /st for info!"));
	}

	@Test
	void broadcastReachesEveryPlayer() throws Exception {
		out.reset();
		broadcast("restart soon");
		// Only players receive it, in join order.
		assertEquals("[Steve] restart soon\n[Alex] restart soon\n[Bob] restart soon\n", out.toString());
	}
}
