package fr.ac.velnelin.tools.scanner.action.internal;

import fr.ac.velnelin.tools.scanner.Activator;
import fr.ac.velnelin.tools.scanner.model.scanner.Scanner;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves the list of found scanners in the bundle's state location, so that it lasts across runs.
 */
public class ScannerSerializer {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(ScannerSerializer.class);

	private static Path getFile() {
		return Activator.getDefault().getStateLocation().append("scanners.ser").toFile().toPath();
	}

	/**
	 * @param scannerList the scanners to save
	 * @return true when saved
	 */
	public static boolean writeScannerList(List<Scanner> scannerList) {
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(getFile()))) {
			// The list is copied into an ArrayList so the stream always holds the same list type,
			// whatever the caller passed. A scanner that is not Serializable makes the write
			// throw, and false is returned.
			out.writeObject(new ArrayList<>(scannerList));
			return true;
		} catch (IOException e) {
			log.warn("ScannerSerializer.writeScannerList", e);
			return false;
		}
	}

	/**
	 * @return the saved scanners; empty when none was saved or the list can't be read
	 */
	@SuppressWarnings("unchecked")
	public static List<Scanner> readScannerList() {
		Path file = getFile();
		// No file means nothing was saved yet. That gives an empty list with no warning.
		if (Files.notExists(file)) {
			return new ArrayList<>();
		}
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
			// The element types are not checked here. If the Scanner classes changed incompatibly
			// since the save, reading fails, and the saved list is dropped as empty.
			return (List<Scanner>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			log.warn("ScannerSerializer.readScannerList", e);
			return new ArrayList<>();
		}
	}
}
