package SK.gnome.twain;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Morena's TWAIN source manager. Morena is a commercial library that drives TWAIN scanners; this
 * stand-in is a virtual TWAIN device instead.
 * <p>
 * The system property {@value #SOURCES} names a folder; each of its subfolders is one source, named after it. The
 * image files of a source folder, by name, are the sheets in its feeder (the first one lies on the glass), taken
 * at the resolution that its optional file device.properties gives (see TwainSource for its keys). With no
 * property set, there is no source.
 */
public class TwainManager {

	/** The system property naming the folder of the virtual sources. */
	public static final String SOURCES = "morena.sources";

	private static final List<TwainSource> listed = new ArrayList<>();

	/**
	 * @return the sources of the folder that {@value #SOURCES} names, by name
	 * @throws TwainException when that folder can't be read
	 */
	public static synchronized TwainSource[] listSources() throws TwainException {
		String folder = System.getProperty(SOURCES);
		if (folder == null)
			return new TwainSource[0];
		File[] folders = new File(folder).listFiles(File::isDirectory);
		if (folders == null)
			throw new TwainException("Cannot read the TWAIN sources folder " + folder);
		Arrays.sort(folders);
		TwainSource[] sources = new TwainSource[folders.length];
		for (int i = 0; i < folders.length; i++)
			sources[i] = new TwainSource(folders[i]);
		listed.addAll(Arrays.asList(sources));
		return sources;
	}

	/**
	 * Closes the sources listed so far.
	 */
	public static synchronized void close() {
		for (TwainSource source : listed)
			source.close();
		listed.clear();
	}
}
