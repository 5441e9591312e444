import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build steps for Android libraries (AARs), which Maven does not put on a class path.
 *
 * <ul>
 *   <li>{@code java AndroidLibraries.java unpack <AAR folder> <unpacked folder> [<classes folder>]}:
 *   puts each AAR's classes.jar and libs/*.jar into the classes folder, if one is given, and its
 *   resources, R.txt and manifest into a folder of its own (named as the AAR file) in the
 *   unpacked folder. The resources are rewritten as Debian's aapt (v1, linked against API 29)
 *   needs: see {@link #rewrite}; folders qualified -v30 and above are left out.</li>
 *   <li>{@code java AndroidLibraries.java r-classes <app R.txt> <unpacked folder> <source folder>}:
 *   writes each library's R class from its own R.txt, with the ids that this build's aapt gave
 *   to the same names. Names that this build did not compile keep the library's id, so every
 *   field the library reads exists.</li>
 * </ul>
 */
public class AndroidLibraries {
  private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
  private static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
  private static final Pattern MACRO_USE = Pattern.compile("@macro/([\\w.]+)");
  private static final Pattern NEWER_FOLDER = Pattern.compile("res/[^/]*-v([3-9]\\d|\\d{3,})/.*");

  public static void main(String[] args) throws IOException {
    if ("unpack".equals(args[0])) {
      unpack(Path.of(args[1]), Path.of(args[2]), args.length > 3 ? Path.of(args[3]) : null);
    } else {
      writeRClasses(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
    }
  }

  private static void unpack(Path aars, Path unpacked, Path classes) throws IOException {
    try (Stream<Path> files = Files.list(aars)) {
      for (Path aar : (Iterable<Path>) files::iterator) {
        Path target = unpacked.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
        try (ZipFile zip = new ZipFile(aar.toFile())) {
          Map<String, String> macros = new HashMap<>();
          for (ZipEntry entry : Collections.list(zip.entries())) {
            if (entry.getName().startsWith("res/values")) {
              Matcher macro = MACRO.matcher(new String(zip.getInputStream(entry).readAllBytes(), UTF_8));
              while (macro.find()) {
                macros.put(macro.group(1), macro.group(2));
              }
            }
          }
          for (ZipEntry entry : Collections.list(zip.entries())) {
            String name = entry.getName();
            if (entry.isDirectory() || NEWER_FOLDER.matcher(name).matches()) {
              continue;
            }
            try (InputStream in = zip.getInputStream(entry)) {
              if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                if (classes != null) {
                  extract(new ZipInputStream(in), classes);
                }
              } else if (name.startsWith("res/") && name.endsWith(".xml")) {
                Files.createDirectories(target.resolve(name).getParent());
                Files.writeString(target.resolve(name),
                    rewrite(name.startsWith("res/values"), new String(in.readAllBytes(), UTF_8), macros));
              } else if (name.startsWith("res/") || name.equals("R.txt")
                  || name.equals("AndroidManifest.xml")) {
                copy(in, target.resolve(name));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Macros are inlined; a percentage dimen becomes a fraction item and an id tag an id item;
   * android:lStar (API 31) is dropped, and so is a format on an android: attribute in a styleable;
   * outside values, "@id/" becomes "@+id/".
   */
  private static String rewrite(boolean values, String xml, Map<String, String> macros) {
    xml = MACRO_USE.matcher(MACRO.matcher(xml).replaceAll(""))
        .replaceAll(use -> Matcher.quoteReplacement(macros.get(use.group(1))))
        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>")
        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
        .replaceAll("\\s*android:lStar=\"[^\"]*\"", "")
        .replaceAll("<attr name=\"android:lStar\"\\s*/>\\s*", "");
    return values ? xml : xml.replace("\"@id/", "\"@+id/");
  }

  private static void extract(ZipInputStream jar, Path classes) throws IOException {
    for (ZipEntry entry = jar.getNextEntry(); entry != null; entry = jar.getNextEntry()) {
      if (!entry.isDirectory() && !entry.getName().endsWith("module-info.class")) {
        copy(jar, classes.resolve(entry.getName()));
      }
    }
  }

  private static void copy(InputStream in, Path file) throws IOException {
    Files.createDirectories(file.getParent());
    Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
  }

  private static void writeRClasses(Path appSymbols, Path unpacked, Path sources) throws IOException {
    Map<String, String> app = read(appSymbols);
    try (Stream<Path> libraries = Files.list(unpacked)) {
      for (Path library : (Iterable<Path>) libraries::iterator) {
        Path symbols = library.resolve("R.txt");
        Path manifest = library.resolve("AndroidManifest.xml");
        if (!Files.isRegularFile(symbols) || Files.size(symbols) == 0 || !Files.isRegularFile(manifest)) {
          continue;
        }
        Matcher matcher = PACKAGE.matcher(Files.readString(manifest));
        if (matcher.find()) {
          write(matcher.group(1), read(symbols), app, sources);
        }
      }
    }
  }

  /** Maps "type name" (with "int[] " before an array's type) to the value as R.txt gives it. */
  private static Map<String, String> read(Path symbols) throws IOException {
    Map<String, String> entries = new LinkedHashMap<>();
    for (String line : Files.readAllLines(symbols)) {
      String[] parts = line.split(" ", 4);
      if (parts.length == 4) {
        String key = ("int[]".equals(parts[0]) ? "int[] " : "") + parts[1] + " " + parts[2];
        entries.put(key, parts[3]);
      }
    }
    return entries;
  }

  private static void write(String pkg, Map<String, String> library, Map<String, String> app,
                            Path sources) throws IOException {
    Map<String, StringBuilder> classes = new LinkedHashMap<>();
    for (Map.Entry<String, String> entry : library.entrySet()) {
      String key = entry.getKey();
      boolean array = key.startsWith("int[] ");
      String[] typeAndName = (array ? key.substring(6) : key).split(" ");
      String type = typeAndName[0];
      String name = typeAndName[1];
      String value = app.getOrDefault(key, entry.getValue());
      if (!array && "styleable".equals(type)) {
        // An index keeps the library's value unless this build compiled the whole styleable.
        String styleable = styleableOf(name, library);
        value = styleable != null && app.containsKey("int[] styleable " + styleable)
            ? app.getOrDefault(key, entry.getValue()) : entry.getValue();
      }
      classes.computeIfAbsent(type, t -> new StringBuilder())
          .append(array ? "    public static final int[] " : "    public static final int ")
          .append(name).append(" = ").append(value).append(";\n");
    }
    StringBuilder java = new StringBuilder("/* Written by build-tools/AndroidLibraries.java. */\n")
        .append("package ").append(pkg).append(";\n\npublic final class R {\n");
    for (Map.Entry<String, StringBuilder> type : classes.entrySet()) {
      java.append("  public static final class ").append(type.getKey()).append(" {\n")
          .append(type.getValue()).append("  }\n");
    }
    java.append("}\n");
    Path file = sources.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, java.toString());
  }

  /** The longest styleable whose name, plus "_", starts the index's name. */
  private static String styleableOf(String index, Map<String, String> library) {
    String best = null;
    for (String key : library.keySet()) {
      if (key.startsWith("int[] styleable ")) {
        String styleable = key.substring(16);
        if (index.startsWith(styleable + "_") && (best == null || styleable.length() > best.length())) {
          best = styleable;
        }
      }
    }
    return best;
  }

  private AndroidLibraries() {
  }
}
