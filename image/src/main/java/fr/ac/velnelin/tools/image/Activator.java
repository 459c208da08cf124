/*
 * Bundle activator that keeps the running instance in a static field for getDefault. It logs the
 * bundle's symbolic name at debug level on start and stop, skipping the log when the context or
 * bundle is null.
 */
package fr.ac.velnelin.tools.image;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée du bundle.
 */
public class Activator extends AbstractUIPlugin {

    public final static String PLUGIN_ID = "fr.ac.velnelin.tools.image";

    private static Logger log = LoggerFactory.getLogger(Activator.class);

    /**
     * Shared by every caller of getDefault; it holds a value only between start and stop.
     */
    private static Activator plugin;

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start returns, so getDefault gives null if the parent start throws.
        Activator.plugin = this;
        if (context != null) {
            if (context.getBundle() != null) {
                log.debug("Start Bundle [{}]", context.getBundle().getSymbolicName());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        if (context != null) {
            if (context.getBundle() != null) {
                log.debug("Stop Bundle [{}]", context.getBundle().getSymbolicName());
            }
        }
        // Cleared before super.stop runs, so getDefault returns null during and after shutdown.
        Activator.plugin = null;
        super.stop(context);
    }

    /**
     * Renvoie l'instance de l'activateur courant.
     * 
     * @return the instance of the application activator.
     */
    public static Activator getDefault() {
        return plugin;
    }
}
