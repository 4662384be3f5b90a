// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: builds line chart views (numeric or time x axis).
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Unlike AChartEngine, a dataset and renderer with different series counts do not throw
		// here.
		return new GraphicalView(context, dataset, renderer, null);
	}

	/** x values are milliseconds since the epoch, labelled with the SimpleDateFormat pattern format. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, format);
	}
}
