/*
 * Holds the plug-in id and the context key of its image registry. getImageRegistry fetches the
 * registry from the application context; if none is found it reports the ObjectNotFoundException
 * through ErrorReport and returns null.
 */
package eu.zenladex.grapheme.standalone.internal;

import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.jface.resource.ImageRegistry;

public interface PluginConstants {
  public static final String PLUGIN_ID = "eu.zenladex.grapheme.standalone";

  public static final String IMAGE_REGISTRY = PLUGIN_ID + ".imageregistry";

  public static ImageRegistry getImageRegistry() {
    try {
      return ApplicationContextUtil.getContextObject(IMAGE_REGISTRY, ImageRegistry.class);
    } catch (ObjectNotFoundException e) {
      ErrorReport.report(e);
    }
    return null;
  }

}
