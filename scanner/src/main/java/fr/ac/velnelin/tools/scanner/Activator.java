package fr.ac.velnelin.tools.scanner;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée du bundle.
 */
public class Activator extends AbstractUIPlugin {

    public final static String PLUGIN_ID = "fr.ac.velnelin.tools.scanner";

    private static Logger log = LoggerFactory.getLogger(Activator.class);

    private static Activator plugin;

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set after super.start, and cleared in stop before super.stop. getDefault() is therefore
        // null outside that window.
        Activator.plugin = this;
        if (context != null && context.getBundle() != null) {
            log.debug("Start Bundle [{}]", context.getBundle().getSymbolicName());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        if (context != null && context.getBundle() != null) {
            log.debug("Stop Bundle [{}]", context.getBundle().getSymbolicName());
        }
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

    /**
     * Returns an image of the bundle, kept in the plug-in's image registry.
     * 
     * @param path the image's path in the bundle, e.g. "icons/16/Action_Ok.png"
     * @return the image, or null when the bundle has none at that path
     */
    public static Image getImage(String path) {
        ImageRegistry registry = getDefault().getImageRegistry();
        if (registry.getDescriptor(path) == null) {
            registry.put(path, imageDescriptorFromPlugin(PLUGIN_ID, path));
        }
        return registry.get(path);
    }
}
