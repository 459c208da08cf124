/*
 * Opens a file with the desktop program associated with its extension through SWT's Program. It
 * returns false when the name has no dot or no program is registered.
 */
package fr.ac.velnelin.tools.image.action;

import java.nio.file.Path;

import org.eclipse.swt.program.Program;

public class DocumentUtils {

	public static boolean showDocument(Path path) {
		String ext = null;
		String name = path.getFileName().toString();
		int index = name.lastIndexOf('.');
		if( index == -1 )
			return false;
		else
			ext = name.substring(index);

		// The extension keeps its dot, e.g. report.pdf gives ".pdf".
		Program program = Program.findProgram(ext);
		if( program == null )
			return false;
		else
			return Program.launch(path.toAbsolutePath().toString());
	}
	
}
