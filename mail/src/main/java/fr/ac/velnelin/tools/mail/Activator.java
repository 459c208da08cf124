package fr.ac.velnelin.tools.mail;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "fr.ac.velnelin.tools.mail";

	/** Logger. */
	private static Logger log = LoggerFactory.getLogger(Activator.class);

	/** The shared instance. */
	private static Activator plugin;

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null until the plug-in has
		// fully started.
		plugin = this;
		// Checked for null so that logging the bundle name never throws here.
		if (context != null && context.getBundle() != null) {
			log.debug("Start Bundle [{}]", context.getBundle().getSymbolicName());
		}
	}

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		if (context != null && context.getBundle() != null) {
			log.debug("Stop Bundle [{}]", context.getBundle().getSymbolicName());
		}
		// Cleared before super.stop, so getDefault returns null while and after the plug-in stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Gets the default.
	 * 
	 * @return the default
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
