/*
 * Reads one output stream of a child process line by line on its own thread, until end of stream.
 * Lines are logged at info level only when the platform reports win32; elsewhere they are read and
 * dropped. A null stream ends the thread at once, and a read error is logged as a warning.
 */
package fr.ac.velnelin.tools.image.action;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StreamGrabber extends Thread {

    private static final Logger log = LoggerFactory.getLogger(StreamGrabber.class);

    private InputStream inputStream;

    StreamGrabber(InputStream is) {
        super("StreamGrabber");
        inputStream = is;
    }

	@Override
    public void run() {
		if (inputStream == null)
			return;

		String os = Platform.getOS();
		try {
	        InputStreamReader isr = new InputStreamReader(inputStream);
	        BufferedReader br = new BufferedReader(isr);
	
	        String line = null;
            while ((line = br.readLine()) != null) {
            	if( Platform.OS_WIN32.equals(os))
            		log.info("ImageMagickUtils.StreamGrabber : " + line);
            }
	        
		} catch (IOException e) {
			log.warn("ImageMagickUtils.StreamGrabber", e);
		}
        
    }

}
