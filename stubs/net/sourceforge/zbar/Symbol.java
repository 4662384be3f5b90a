// Stand-in for net.sourceforge.zbar.Symbol (ZBar Android bindings), which no registry serves as pure
// Java: one decoded code.
package net.sourceforge.zbar;

public class Symbol {
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
