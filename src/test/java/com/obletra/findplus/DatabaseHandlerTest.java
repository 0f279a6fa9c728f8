/*
 * Checks DatabaseHandler's storage rules directly on the Robolectric application's database: saved
 * sids, rates, conversation pairs, and the doodle and config tables. Each test expects the tables
 * to start empty. For example, the saved list must come back as exactly 1 and 3.
 */
package com.obletra.findplus;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local DB's saved sids, rates and conversation sids that Saved Business(es), ratings and names rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	/**
	 * JUnit builds a new test instance for every test method, so each test gets its own handler.
	 */
	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	@Test
	public void savedSidsAreStoredOnceAndOnlyAsIntegers() {
		assertTrue(db.addStoreItem("3"));
		// Adding a sid that is already saved returns false and adds no second row.
		assertFalse(db.addStoreItem("3"));
		// A sid that does not parse as an integer is refused.
		assertFalse(db.addStoreItem("4|OPD"));
		assertTrue(db.addStoreItem("1"));
		// The listing comes back ascending, as Integers, not in insertion order: 3 was added
		// before 1.
		assertEquals(Arrays.asList(1, 3), db.getSavedListings());
	}

	@Test
	public void aRateIsKeptAndNeverOverwritten() {
		// checkRate is true while the sid has no rate, and getRate then gives 0.
		assertTrue(db.checkRate("3"));
		assertEquals(0f, db.getRate("3"), 0);
		assertTrue(db.addRate("3", 3.5f));
		// The second addRate returns false, and the first rate of 3.5 is kept.
		assertFalse(db.addRate("3", 1f));
		assertFalse(db.checkRate("3"));
		assertTrue(db.checkRate("4"));
		assertEquals(3.5f, db.getRate("3"), 0);
	}

	@Test
	public void conversationSidsComeInPairs() {
		db.addconvo("1", "2");
		// Handler instances share one database. getsids gives each pair's two sids in the order
		// passed, with pairs in insertion order.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addconvo("3", "1");
		assertEquals(Arrays.asList("1", "2", "3", "1"), new DatabaseHandler(RuntimeEnvironment.getApplication()).getsids());
	}

	@Test
	public void doodlesAndConfigHaveTables() {
		// insertDoodle returns its first argument. setConfig returns nothing, so this only shows
		// that the call does not throw.
		assertEquals("7", db.insertDoodle("7", "2"));
		db.setConfig("key", "value");
	}
}
