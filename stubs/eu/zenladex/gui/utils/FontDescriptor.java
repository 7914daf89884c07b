/* Stand-in of the ZenlaDex host: a variant of the system font; null name or negative height keep the system font's. */
package eu.zenladex.gui.utils;

public class FontDescriptor {
	final String name;
	final int height;
	final boolean bold;
	final boolean italic;

	public FontDescriptor(String name, int height, boolean bold, boolean italic) {
		this.name = name;
		this.height = height;
		this.bold = bold;
		this.italic = italic;
	}
}
