package com.adventnet.netflow.charts;

import org.jfree.chart.axis.NumberAxis;

/**
 * Value axis of the 2D bar charts; like a number axis, its automatic range takes in zero.
 */
public class ExtendedNumberAxis extends NumberAxis {

	public ExtendedNumberAxis(String label) {
		super(label);
	}
}
