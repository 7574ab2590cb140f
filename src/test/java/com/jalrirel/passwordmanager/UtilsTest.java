/*
 * Checks the static helpers of Utils, each test grouping one kind of helper: date formatting and
 * elapsed-time text, URL checking and completion, blank-aware text helpers, and a cipher round
 * trip. Expected values are exact strings, so these tests pin the output format of each helper.
 */
package com.jalrirel.passwordmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilsTest {

	/**
	 * Formats the current time minus the given minutes in the same minute-precision pattern that
	 * getDateTime produces, so getDateDifference can parse it back.
	 */
	private static String minutesAgo(long minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - minutes * 60000));
	}

	@Test
	public void datesAreWrittenAndComparedInMinutesHoursAndDays() {
		assertTrue(Utils.getDateTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertEquals("1995-08-12 13:30", Utils.getDateTime("Sat, 12 Aug 1995 13:30:00"));
		assertEquals("30 m", Utils.getDateDifference(minutesAgo(30)));
		// 150 minutes is 2.5 hours, and the expected text is whole hours, "2 h".
		assertEquals("2 h", Utils.getDateDifference(minutesAgo(150)));
		// 3 * 1440 + 5 = 4325 minutes; the extra five minutes keep the age past three full days
		// while the test runs.
		assertEquals("3 d", Utils.getDateDifference(minutesAgo(3 * 1440 + 5)));
		// Input that does not parse as a date comes back unchanged.
		assertEquals("not a date", Utils.getDateDifference("not a date"));
	}

	@Test
	public void urlsAreCheckedAndCompleted() {
		assertTrue(Utils.isValidURL("http://www.example.com/login"));
		assertTrue(Utils.isValidURL("https://example.com"));
		assertFalse(Utils.isValidURL("example"));
		assertFalse(Utils.isValidURL(" "));
		assertEquals("http://www.example.com", Utils.addHTTPtag("www.example.com"));
		// A scheme-relative address only gets "http:" in front.
		assertEquals("http://example.com", Utils.addHTTPtag("//example.com"));
		assertEquals("https://example.com", Utils.addHTTPtag("https://example.com"));
		assertEquals("https://example.com", Utils.addHTTPStag("http://example.com"));
		assertEquals("https://example.com", Utils.addHTTPStag("example.com"));
		assertEquals("www.example.com", Utils.getMainUrl("http://www.example.com/a/b"));
	}

	@Test
	public void textHelpersTreatBlanksAndFragments() {
		assertTrue(Utils.isNullOrEmpty(null));
		assertTrue(Utils.isNullOrEmpty("  "));
		assertFalse(Utils.isNullOrEmpty(" a "));
		assertEquals("", Utils.ToString(null));
		assertTrue(Utils.StringToBoolean(" y"));
		assertFalse(Utils.StringToBoolean("no"));
		assertEquals(-1, Utils.ToInteger("x"));
		assertEquals("a/b", Utils.EraseLastFragment("a/b/c", "/"));
		assertEquals("a b", Utils.trim("  a b \n"));
		assertEquals(2, Utils.patternCounter("http://a http://b", "http"));
		assertEquals("b", Utils.getTextBetween2("<x>", "</x>", "a<x>b</x>c"));
	}

	@Test
	public void encryptionRoundTripsAndHidesTheText() throws Exception {
		String hidden = Utils.Encriptar("mi clave ñ");
		assertNotEquals("mi clave ñ", hidden);
		assertEquals("mi clave ñ", Utils.Desencriptar(hidden));
		// Text that was never encrypted decrypts to an empty string, not an exception.
		assertEquals("", Utils.Desencriptar("not encrypted"));
	}
}
