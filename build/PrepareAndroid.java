import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The build's resource step (run by exec-maven-plugin in generate-sources): unpacks the AARs that
 * dependency:copy-dependencies left in target/aar into target/classes, links the app's res with
 * every library's res through Debian's aapt, writes the library R classes, writes Robolectric's
 * test_config.properties and fails when aapt gives an app resource another id than R.java.
 */
public class PrepareAndroid {
  static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

  public static void main(String[] args) throws Exception {
    Path base = Path.of(args[0]).toAbsolutePath();
    Path target = base.resolve("target");
    Path classes = target.resolve("classes");
    Path libRes = target.resolve("aar-res");
    Path gen = target.resolve("generated-sources/r");
    deleteTree(libRes);
    deleteTree(gen);
    Files.createDirectories(classes);
    Files.createDirectories(gen);

    List<Path> resDirs = new ArrayList<>();
    TreeSet<String> libraryPackages = new TreeSet<>();
    Map<String, String> macros = new LinkedHashMap<>();
    List<Path> aars;
    try (Stream<Path> files = Files.list(target.resolve("aar"))) {
      aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
    }
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path res = libRes.resolve(name).resolve("res");
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry entry : zip.stream().toList()) {
          String path = entry.getName();
          if (entry.isDirectory()) {
            continue;
          }
          if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
            try (InputStream in = zip.getInputStream(entry)) {
              unpackJar(in, classes);
            }
          } else if (path.startsWith("res/") && !path.matches("res/[^/]*-v3\\d[^/]*/.*")) {
            Path out = res.resolve(path.substring(4));
            Files.createDirectories(out.getParent());
            try (InputStream in = zip.getInputStream(entry)) {
              Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
          } else if (path.equals("AndroidManifest.xml") && zip.getEntry("R.txt") != null
              && zip.getEntry("R.txt").getSize() != 0) {
            String manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) {
              libraryPackages.add(m.group(1));
            }
          }
        }
      }
      if (Files.isDirectory(res)) {
        resDirs.add(res);
      }
    }

    // aapt v1 reads an older resource syntax than the AARs were written for.
    List<Path> xmlFiles = new ArrayList<>();
    for (Path res : resDirs) {
      try (Stream<Path> files = Files.walk(res)) {
        files.filter(p -> p.toString().endsWith(".xml")).forEach(xmlFiles::add);
      }
    }
    Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
    for (Path xml : xmlFiles) {
      String text = Files.readString(xml);
      Matcher m = macro.matcher(text);
      while (m.find()) {
        macros.put(m.group(1), m.group(2));
      }
    }
    for (Path xml : xmlFiles) {
      String text = Files.readString(xml);
      String fixed = macro.matcher(text).replaceAll("");
      for (Map.Entry<String, String> entry : macros.entrySet()) {
        fixed = fixed.replace("@macro/" + entry.getKey() + "<", entry.getValue() + "<")
            .replace("@macro/" + entry.getKey() + "\"", entry.getValue() + "\"");
      }
      fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
          .replace("\"@id/", "\"@+id/")
          .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>")
          .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
          .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
      if (!fixed.equals(text)) {
        Files.writeString(xml, fixed);
      }
    }

    // androidx.core names android:lStar (API 31), which Debian's framework-res (API 29) lacks.
    Path stub = target.resolve("lstar");
    Files.createDirectories(stub.resolve("res/values"));
    Files.writeString(stub.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Files.writeString(stub.resolve("res/values/public.xml"),
        "<resources>\n  <attr name=\"lStar\" format=\"float\"/>\n"
            + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
    run(List.of("aapt", "package", "-f", "-x", "-M", stub.resolve("AndroidManifest.xml").toString(),
        "-S", stub.resolve("res").toString(), "-F", stub.resolve("lstar.apk").toString()));

    List<String> link = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
        "-S", base.resolve("src/main/res").toString()));
    for (Path res : resDirs) {
      link.add("-S");
      link.add(res.toString());
    }
    link.addAll(List.of("-I", FRAMEWORK, "-I", stub.resolve("lstar.apk").toString(),
        "-F", target.resolve("resources.ap_").toString(), "-J", gen.toString(),
        "--custom-package", "androidx.core", "--output-text-symbols", target.toString()));
    run(link);

    Path coreR = gen.resolve("androidx/core/R.java");
    String core = Files.readString(coreR)
        .replace("public static final int", "public static int")
        .replace("public static final class", "public static class");
    Files.writeString(coreR, core);
    List<String> types = new ArrayList<>();
    Matcher typeMatcher = Pattern.compile("public static class (\\w+)").matcher(core);
    while (typeMatcher.find()) {
      types.add(typeMatcher.group(1));
    }
    libraryPackages.remove("androidx.core");
    for (String pkg : libraryPackages) {
      StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
      for (String type : types) {
        r.append("  public static final class ").append(type)
            .append(" extends androidx.core.R.").append(type).append(" {}\n");
      }
      r.append("}\n");
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, r.toString());
    }

    Path assets = target.resolve("assets");
    Files.createDirectories(assets);
    Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
        + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
        + "android_merged_assets=" + assets + "\n"
        + "android_custom_package=com.daltador\n");

    checkIds(base.resolve("src/main/java/com/daltador/R.java"), target.resolve("R.txt"));
  }

  /** Every resource aapt wrote that R.java names must carry R.java's number. */
  static void checkIds(Path rJava, Path rTxt) throws IOException {
    Map<String, Long> linked = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      String[] parts = line.split(" ");
      if (parts.length == 4 && parts[0].equals("int") && parts[3].startsWith("0x")) {
        linked.put(parts[1] + "/" + parts[2], Long.decode(parts[3]));
      }
    }
    List<String> wrong = new ArrayList<>();
    String type = null;
    Pattern classLine = Pattern.compile("public static final class (\\w+)");
    Pattern field = Pattern.compile("public static int (\\w+) = (\\d+);");
    for (String line : Files.readAllLines(rJava)) {
      Matcher c = classLine.matcher(line);
      if (c.find()) {
        type = c.group(1);
        continue;
      }
      Matcher f = field.matcher(line);
      if (f.find()) {
        Long given = linked.get(type + "/" + f.group(1));
        if (given != null && given != Long.parseLong(f.group(2))) {
          wrong.add(type + "/" + f.group(1) + " is 0x" + Long.toHexString(given) + ", R.java says 0x"
              + Long.toHexString(Long.parseLong(f.group(2))));
        }
      }
    }
    if (!wrong.isEmpty()) {
      throw new IllegalStateException("Resource ids differ from R.java:\n" + String.join("\n", wrong));
    }
  }

  static void unpackJar(InputStream in, Path classes) throws IOException {
    ZipInputStream jar = new ZipInputStream(in);
    for (ZipEntry entry = jar.getNextEntry(); entry != null; entry = jar.getNextEntry()) {
      String name = entry.getName();
      if (entry.isDirectory() || name.matches("META-INF/[^/]*\\.(SF|RSA|DSA|MF)")) {
        continue;
      }
      Path out = classes.resolve(name);
      Files.createDirectories(out.getParent());
      Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void run(List<String> command) throws Exception {
    Process process = new ProcessBuilder(command).inheritIO().start();
    if (process.waitFor() != 0) {
      throw new IllegalStateException("Failed: " + String.join(" ", command.subList(0, 2)));
    }
  }

  static void deleteTree(Path root) throws IOException {
    if (!Files.exists(root)) {
      return;
    }
    try (Stream<Path> files = Files.walk(root)) {
      for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
        Files.delete(p);
      }
    }
  }
}
