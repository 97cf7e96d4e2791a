/*
 * Build step (run by the pom before aapt): writes public.xml and ids.xml into a generated
 * values folder, pinning every resource that src/main/res ships to the id that the
 * hand-kept R.java gives it, so that aapt's table and R.java agree.
 * A shipped resource that R.java does not name stops the build.
 * Usage: java tools/PublicXml.java R.java resDir outValuesDir
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicXml {

	/**
	 * R.java is read one line at a time, and each class header starts a new type section that
	 * later field lines are filed under.
	 */
	static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
	/**
	 * Only an int field written as a decimal literal on one line is read; an id written any other
	 * way is not found, and its resource later counts as missing.
	 */
	static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (\\d+);");
	/**
	 * Group 1 is the tag, group 3 the name, and groups 2 and 4 the other attributes on either side
	 * of the name, where an item's type= is looked for.
	 */
	static final Pattern VALUE = Pattern.compile("<(string|color|dimen|style|string-array|integer-array|array|attr|enum|flag|drawable|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
	static final Pattern TYPE = Pattern.compile("type=\"(\\w+)\"");
	static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	public static void main(String[] args) throws Exception {
		Map<String, Map<String, Long>> r = new TreeMap<>();
		String type = null;
		for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
				r.put(type, new TreeMap<>());
			}
			Matcher f = FIELD.matcher(line);
			// Styleable ints are attribute indexes, not resource ids, so they are kept out of the
			// table.
			if (f.find() && !"styleable".equals(type)) {
				r.get(type).put(f.group(1), Long.parseLong(f.group(2)));
			}
		}
		Map<String, String> shipped = new TreeMap<>(); // "type/name as in res" -> R name
		for (File dir : new File(args[1]).listFiles()) {
			// The type is the folder name before its first '-', so "drawable-hdpi" and "drawable"
			// both feed "drawable".
			String kind = dir.getName().split("-")[0];
			for (File file : dir.listFiles()) {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				if (!kind.equals("values")) {
					// The name is the file name up to its first dot: "icon.9.png" gives
					// drawable/icon. The map works as a sorted set, so a resource found in several
					// folders is pinned once.
					shipped.put(kind + "/" + file.getName().replaceAll("\\..*", ""), null);
				}
				if (file.getName().endsWith(".xml")) {
					Matcher m = NEW_ID.matcher(text);
					while (m.find()) {
						shipped.put("id/" + m.group(1), null);
					}
				}
				if (kind.equals("values")) {
					Matcher m = VALUE.matcher(text);
					while (m.find()) {
						String t = m.group(1);
						// An item with no type= attribute names no type, so it is skipped.
						if (t.equals("item")) {
							Matcher it = TYPE.matcher(m.group(2) + m.group(4));
							if (!it.find()) {
								continue;
							}
							t = it.group(1);
						}
						// string-array, integer-array and array all share the array type, and enum
						// and flag names are looked up among R.java's ids.
						if (t.endsWith("array")) {
							t = "array";
						} else if (t.equals("enum") || t.equals("flag")) {
							t = "id";
						}
						// A name with ':' belongs to another package's namespace and is not
						// pinned.
						if (!m.group(3).contains(":")) {
							shipped.put(t + "/" + m.group(3), null);
						}
					}
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder missing = new StringBuilder();
		for (String key : shipped.keySet()) {
			String t = key.substring(0, key.indexOf('/'));
			String name = key.substring(t.length() + 1);
			// R.java writes '.' in resource names as '_', so style Theme.App is looked up as
			// Theme_App.
			Long id = r.containsKey(t) ? r.get(t).get(name.replace('.', '_')) : null;
			if (id == null) {
				missing.append(' ').append(key);
				continue;
			}
			// The id is printed as eight hex digits: 2130837504 becomes 0x7f020000.
			pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", t, name, id));
			if (t.equals("id")) {
				ids.append(String.format("    <item type=\"id\" name=\"%s\" />\n", name));
			}
		}
		// Every missing key is collected first, so one failed run lists them all, and nothing is
		// written.
		if (missing.length() > 0) {
			throw new IllegalStateException("not in R.java:" + missing);
		}
		File out = new File(args[2]);
		out.mkdirs();
		Files.write(new File(out, "public.xml").toPath(), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(out, "ids.xml").toPath(), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
	}
}
