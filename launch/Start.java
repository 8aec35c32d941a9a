import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Starts the program in Equinox: writes <code>run/configuration/config.ini</code> from the bundles that the build
 * listed in <code>launch/target/bundles.txt</code> (each part's <code>target/classes</code> folder, the wrapped
 * libraries and the workbench's jars from the Maven repository) and runs the framework with it. The workspace is
 * <code>run/workspace</code>, so the database's data lands in <code>run/mysql</code>. Run through <code>./start</code>;
 * its arguments go to the framework, and <code>-Djraven.home=DIR</code> moves <code>run</code>.
 */
public class Start {

	/**
	 * The bundles that start with the framework, with their start levels.
	 */
	private static final Map<String, String> STARTS = Map.of(
			"org.eclipse.equinox.common", "@2:start",
			"org.apache.felix.scr", "@2:start",
			"org.eclipse.equinox.event", "@2:start",
			"org.eclipse.core.runtime", "@start",
			"org.brinorel.cart.database.mysql.client", "@start");

	public static void main(String[] args) throws Exception {
		Path list = Paths.get("launch", "target", "bundles.txt");
		// The list path is relative, so the launcher must run from the folder holding launch.
		// Nothing is written before this check.
		if (!Files.isRegularFile(list)) {
			System.err.println("No build found: run the build command of the README first.");
			System.exit(1);
		}
		// The home is made absolute so the paths written to config.ini and passed to the framework
		// do not depend on the working folder.
		Path home = Paths.get(System.getProperty("jraven.home", "run")).toAbsolutePath();
		// A TreeMap writes osgi.bundles in name order, the same on every run.
		Map<String, String> bundles = new TreeMap<String, String>();
		String framework = null;
		// The list is a single line of paths joined by the platform's path separator.
		for (String entry : Files.readString(list).trim().split(File.pathSeparator)) {
			File file = new File(entry).getAbsoluteFile();
			String name = symbolicName(file);
			if (name == null) {
				continue; // a plain jar: its classes are in a wrapping bundle
			} else if (name.equals("org.eclipse.osgi")) {
				// The framework jar is not listed in osgi.bundles. It is loaded by the class
				// loader below.
				framework = file.getPath();
			} else {
				// The first path for a symbolic name wins and later ones are skipped. A folder
				// needs a trailing "/", and the start suffix is appended, e.g.
				// "reference:file:/x/scr.jar@2:start".
				bundles.putIfAbsent(name, "reference:file:" + file.getPath() + (file.isDirectory() ? "/" : "")
						+ STARTS.getOrDefault(name, ""));
			}
		}
		Path configuration = home.resolve("configuration");
		Files.createDirectories(configuration);
		// the home screen's User Guide card opens the guide in the workspace's parent folder
		Files.copy(Paths.get("launch", "UserGuide.pdf"), home.resolve("UserGuide.pdf"), StandardCopyOption.REPLACE_EXISTING);
		// Entries without a start level take level 4. osgi.clean=true clears the framework's
		// cached bundle data at each start.
		Files.writeString(configuration.resolve("config.ini"), String.join("\n",
				"osgi.bundles=" + String.join(",", bundles.values()),
				"osgi.bundles.defaultStartLevel=4",
				"osgi.clean=true",
				"eclipse.application=org.brinorel.cart.application",
				"eclipse.product=org.brinorel.cart.product",
				"eclipse.ignoreApp=false",
				""));
		// The user's arguments come after these on the framework's command line.
		List<String> arguments = new ArrayList<String>(Arrays.asList("-configuration", configuration.toString(),
				"-data", home.resolve("workspace").toString(), "-consoleLog"));
		arguments.addAll(Arrays.asList(args));
		// as EclipseStarter.main does, but the framework stops when the application ends
		if (System.getProperty("osgi.compatibility.bootdelegation") == null) {
			System.setProperty("osgi.compatibility.bootdelegation", "false");
		}
		// Its parent is the platform class loader, so the framework does not see the launcher's
		// class path.
		URLClassLoader loader = new URLClassLoader(new URL[] {new File(framework).toURI().toURL()},
				ClassLoader.getPlatformClassLoader());
		// Called by reflection because the framework is only on this loader. An Integer result
		// becomes the exit code, and anything else exits with 0.
		Object result = loader.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter")
				.getMethod("run", String[].class, Runnable.class).invoke(null, arguments.toArray(new String[0]), null);
		System.exit(result instanceof Integer ? (Integer) result : 0);
	}

	/**
	 * @return the bundle's symbolic name, or null when the jar or folder is no bundle
	 */
	private static String symbolicName(File file) throws IOException {
		Manifest manifest = null;
		// A folder bundle is read from META-INF/MANIFEST.MF. A path that is neither a file nor a
		// folder gives null.
		if (file.isDirectory()) {
			File mf = new File(file, "META-INF/MANIFEST.MF");
			if (mf.isFile()) {
				try (InputStream in = new FileInputStream(mf)) {
					manifest = new Manifest(in);
				}
			}
		} else if (file.isFile()) {
			try (JarFile jar = new JarFile(file)) {
				manifest = jar.getManifest();
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		// The header may carry directives such as ";singleton:=true". Only the name before the
		// first ";" is kept.
		return name == null ? null : name.split(";")[0].trim();
	}
}
