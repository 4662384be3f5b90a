// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: the plot area the charts draw into.
package org.xclcharts.renderer.plot;

public class PlotAreaRender extends PlotArea {
}
