/*
 * Lists the plug-in's icons by their path inside the plug-in bundle. getURI builds a platform
 * plug-in URI from PLUGIN_ID and that path. getImage and getImageDescriptor look the icon up in
 * the shared image registry under the constant's name, so they find it only if it was registered
 * under that name.
 */
package eu.zenladex.grapheme.standalone.internal;

import eu.zenladex.gui.utils.ImageProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public enum ImgGrapheme implements ImageProvider {
  KEY_VALUE("icons/keyValue16.png"), BASE_VALUE("icons/baseValue16.png"), FILE_COLUMN_SETTINGS(
      "icons/fileColumnSettings16.png");

  private String path;

  private ImgGrapheme(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String getURI() {
    // For example, KEY_VALUE gives
    // "platform:/plugin/eu.zenladex.grapheme.standalone/icons/keyValue16.png".
    return new StringBuilder("platform:/plugin/").append(PluginConstants.PLUGIN_ID).append("/").append(path).toString();
  }

  @Override
  public Image getImage() {
    return PluginConstants.getImageRegistry().get(name());
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return PluginConstants.getImageRegistry().getDescriptor(name());
  }
}
