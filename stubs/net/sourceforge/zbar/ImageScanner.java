// Stand-in for net.sourceforge.zbar.ImageScanner (ZBar Android bindings), which no registry serves as
// pure Java (the real one needs a native library). scanImage() really decodes the frame's luminance
// plane with zxing core (all the formats its MultiFormatReader knows) and keeps what it found for
// getResults(). setConfig only records the settings; zxing has no scan density.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
	private final Map<String, Integer> config = new HashMap<String, Integer>();
	private final MultiFormatReader reader = new MultiFormatReader();
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	public void setConfig(int symbol, int config, int value) {
		this.config.put(symbol + "/" + config, Integer.valueOf(value));
	}

	/** Returns the number of codes found in the image: 0 or 1. */
	public int scanImage(Image image) {
		// The format is never read here, while ZBar's scanImage gives -1 unless the format is Y800
		// or GREY.
		if (image.data == null || image.data.length < image.width * image.height) {
			throw new IllegalArgumentException("image data is missing or shorter than " + image.width + "x"
					+ image.height);
		}
		List<Symbol> found = new ArrayList<Symbol>();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0,
				0, image.width, image.height, false);
		try {
			// Only one code a frame is kept here, while ZBar reports every code it finds.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			found.add(new Symbol(result.getText()));
		} catch (ReaderException e) {
			// nothing found in this frame
		} finally {
			reader.reset();
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
