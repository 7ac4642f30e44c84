/*
 * Runs the shared jobs with 001's root "tickets" and its titles, and checks that in 001 closing
 * someone else's ticket by name also ends the pair.
 */
package me.jalsadex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** 001's nodes and its own rules, beside the shared jobs. */
class MainTest extends JobsTest {
	MainTest() {
		super("tickets", "SuperTickets", "Super-Tickets");
	}

	@Override
	void broadcast(String msg) {
		((Main) server.plugin).b(msg);
	}

	@Test
	void doneNameClosesAnothersTicketAndEndsThePair() throws Exception {
		helpAlex();
		// "Al" finds Alex only through the server's prefix lookup.
		assertTrue(type("Steve /st done Al").contains("[Steve] [ST] you succesfully removed Alex's ticket!"));
		assertTrue(Main.tickets.isEmpty() && Main.helping.isEmpty() && Main.gettingHelp.isEmpty());
		assertTrue(type("Alex back in public").contains("[Bob] <Alex> back in public"));
		type("Alex /st create still broken");
		// With the pair ended, Alex's new ticket is free for another helper.
		assertTrue(type("join Ann ~.help", "Ann /st help Alex").contains("[Ann] [ST] you are now helping Alex!"));
	}
}
