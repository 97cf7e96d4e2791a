/*
 * Reads aapt's target/aapt/R.txt and checks each line against the static field of the matching R
 * inner class, found by reflection. A line whose kind is int compares the decoded number. Any
 * other line compares the field's int array, rebuilt in R.txt's text form.
 */
package com.evtenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** aapt's R.txt must give every shipped resource the id that the hand-kept R.java gives it. */
public class RIdsTest {

	@Test
	public void aaptTableMatchesHandKeptR() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("basedir", "."), "target/aapt/R.txt"));
		assertTrue(lines.size() > 0);
		for (String line : lines) {
			// The limit of 4 keeps an array value that contains spaces whole in p[3], after the
			// kind, the type and the name.
			String[] p = line.split(" ", 4);
			Class<?> type = Class.forName("com.evtenix.android.R$" + p[1]);
			Field field = type.getField(p[2]);
			if (p[0].equals("int")) {
				assertEquals(line, Integer.decode(p[3]).intValue(), field.getInt(null));
			} else {
				StringBuilder ids = new StringBuilder("{");
				for (int id : (int[]) field.get(null)) {
					// Each element is written as 0x plus eight lower-case hex digits, with ", "
					// between elements, giving "{ a, b }" to match R.txt exactly.
					ids.append(ids.length() > 1 ? ", " : " ").append(String.format("0x%08x", id));
				}
				assertEquals(line, p[3], ids.append(" }").toString());
			}
		}
	}
}
