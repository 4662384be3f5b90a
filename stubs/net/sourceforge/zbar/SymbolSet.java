// Stand-in for net.sourceforge.zbar.SymbolSet (ZBar Android bindings), which no registry serves as
// pure Java: the codes found by the last scan.
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {
	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = Collections.unmodifiableList(symbols);
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}

	@Override
	public int size() {
		return symbols.size();
	}
}
