// Stand-in for net.sourceforge.zbar.Config (ZBar Android bindings), which no registry serves as
// pure Java. Only the scanner settings the app sets, with ZBar's values.
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 256;
	public static final int Y_DENSITY = 257;

	private Config() {
	}
}
