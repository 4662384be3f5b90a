// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: the category (x) axis.
package org.xclcharts.renderer.axis;

public class CategoryAxis extends XYAxis {
}
