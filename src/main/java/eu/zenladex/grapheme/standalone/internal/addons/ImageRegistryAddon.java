/*
 * At application start-up, creates an image registry tied to the display, publishes it in the
 * application context under the image-registry name, and fills it with one image descriptor for
 * each ImgGrapheme constant, read from that constant's path inside the plug-in bundle. At
 * shutdown, disposeAddon receives the same registry by that name and disposes it.
 */
package eu.zenladex.grapheme.standalone.internal.addons;

import eu.zenladex.grapheme.standalone.internal.ImgGrapheme;
import eu.zenladex.grapheme.standalone.internal.PluginConstants;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Named;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Application add-on that sets up and disposes the GraPhEMe image registry.
 * 
 */
public class ImageRegistryAddon {

    @PostConstruct
    void startAddon(IEclipseContext applicationContext, Display display) {
        // Passing the display ties the registry's images to that display's lifetime.
        ImageRegistry reg = new ImageRegistry(display);
        // The registry is published under this name, and disposeAddon receives it back by the same
        // name.
        applicationContext.set(PluginConstants.IMAGE_REGISTRY, reg);
        initializeImageRegistry(reg);
    }

    private static void initializeImageRegistry(ImageRegistry reg) {
        Bundle b = Platform.getBundle(PluginConstants.PLUGIN_ID);
        for (ImgGrapheme grapheme : ImgGrapheme.values()) {
            // The key is the enum constant's name, so lookups elsewhere use grapheme.name() to get
            // the descriptor for that grapheme's path.
            reg.put(grapheme.name(), createImageDescriptor(b, grapheme.getPath()));
        }
    }

    private static ImageDescriptor createImageDescriptor(Bundle b, String path) {
        return ImageDescriptor.createFromURL(b.getEntry(path));
    }

    @PreDestroy
    void disposeAddon(@Named(PluginConstants.IMAGE_REGISTRY) ImageRegistry registry) {
        // Disposing the registry releases the SWT images it created from its descriptors.
        registry.dispose();
    }

}
