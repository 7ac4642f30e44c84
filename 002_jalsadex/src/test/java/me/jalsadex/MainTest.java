/*
 * Runs the shared jobs with 002's root "staffs.tickets" and one title for console and players, and
 * checks that closing another's ticket by name here leaves the pair in place.
 */
package me.jalsadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** 002's nodes and its own rules, beside the shared jobs. */
class MainTest extends JobsTest {
	MainTest() {
		super("staffs.tickets", "Staff-Tickets", "Staff-Tickets");
	}

	@Override
	void broadcast(String msg) {
		((Main) server.plugin).broadcast(msg);
	}

	@Test
	void doneNameClosesAnothersTicketAndKeepsThePair() throws Exception {
		helpAlex();
		assertTrue(type("Steve /st done Al").contains("[Steve] [ST] you succesfully removed Alex's ticket!"));
		assertTrue(Main.tickets.isEmpty());
		assertEquals(List.of("Steve"), Main.helping);
		assertEquals(List.of("Alex"), Main.gettingHelp);
	}

	@Test
	void helpingListsHelpersThenUsage() throws Exception {
		helpAlex();
		// Bob holds no node yet gets the helper list, then the usage line the server prints when
		// onCommand returns false.
		assertEquals("[Bob] [Steve]\n[Bob] /helping\n", type("Bob /helping"));
	}
}
