/*
 * Generates the public.xml that makes the resource compiler keep the ids of a given R.java. main
 * reads R.java into type, name and hex id. It then walks res/ to collect every name each type
 * defines, with valueDefined handling the elements of values XML and define recording each name.
 * Last, it writes an id item per R.java id and a public entry for each defined name that R.java
 * also holds. TreeMaps keep the output sorted by type and name.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step: writes res/values/public.xml, pinning every resource that res/ defines (and every id)
 * to the id the first commit's R.java gives it, so that R.java stays the app's R class.
 * Usage: java build/PublicXml.java path/to/R.java path/to/res
 */
public class PublicXml {
    public static void main(String[] args) throws Exception {
        Map<String, Map<String, String>> ids = new TreeMap<>();
        Matcher cls = Pattern.compile("public static final class (\\w+)").matcher("");
        Matcher field = Pattern.compile("public static final int (\\w+) = (\\d+);").matcher("");
        // Int fields met before the first class line find no type and are skipped.
        String type = null;
        for (String line : Files.readAllLines(new File(args[0]).toPath())) {
            if (cls.reset(line).find()) {
                type = cls.group(1);
                ids.put(type, new TreeMap<>());
            } else if (type != null && field.reset(line).find()) {
                // Decimal values become hex strings: 2131165184 gives "0x7f070000".
                ids.get(type).put(field.group(1), "0x" + Integer.toHexString(Integer.parseInt(field.group(2))));
            }
        }
        Map<String, Map<String, String>> defined = new TreeMap<>();
        File res = new File(args[1]);
        for (File dir : res.listFiles()) {
            // Qualifiers after the first dash are dropped, so drawable-hdpi counts as drawable and
            // values-zh as values.
            String dirType = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (dirType.equals("values")) {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
                    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element) {
                            valueDefined(defined, (Element) n);
                        }
                    }
                } else {
                    // The file name up to its first dot is the resource name, so icon.9.png
                    // defines drawable icon.
                    define(defined, dirType, f.getName().replaceFirst("\\..*$", ""));
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String name : ids.getOrDefault("id", Map.of()).keySet()) {
            out.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
        }
        // Merging R.java's ids in gives every id it lists a public entry too, not only the ids
        // declared in values files.
        defined.computeIfAbsent("id", k -> new TreeMap<>()).putAll(ids.getOrDefault("id", Map.of()));
        for (Map.Entry<String, Map<String, String>> t : defined.entrySet()) {
            Map<String, String> known = ids.getOrDefault(t.getKey(), Map.of());
            for (String name : t.getValue().keySet()) {
                // R.java spells dots as underscores, so style Theme.Dark is looked up as
                // Theme_Dark; a name that R.java lacks is skipped.
                String id = known.get(name.replace('.', '_'));
                if (id != null) {
                    out.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(name)
                            .append("\" id=\"").append(id).append("\"/>\n");
                }
            }
        }
        out.append("</resources>\n");
        Files.writeString(new File(res, "values/public.xml").toPath(), out);
    }

    /**
     * A declare-styleable defines its child attrs except android: ones, but not itself; item takes
     * its type attribute; both array tags count as array; any other tag is its own type, as <color
     * name="x"> defines color x.
     */
    private static void valueDefined(Map<String, Map<String, String>> defined, Element e) {
        String tag = e.getTagName();
        String name = e.getAttribute("name");
        switch (tag) {
            case "declare-styleable":
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && !((Element) n).getAttribute("name").startsWith("android:")) {
                        define(defined, "attr", ((Element) n).getAttribute("name"));
                    }
                }
                return;
            case "item":
                define(defined, e.getAttribute("type"), name);
                return;
            case "string-array":
            case "integer-array":
                define(defined, "array", name);
                return;
            default:
                define(defined, tag, name);
        }
    }

    private static void define(Map<String, Map<String, String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name, name);
    }
}
