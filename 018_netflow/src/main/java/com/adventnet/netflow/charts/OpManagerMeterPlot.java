package com.adventnet.netflow.charts;

import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.general.ValueDataset;

/**
 * The dial of the device snapshot charts: a meter plot showing one value of the dataset, whatever
 * Number type it holds.
 */
public class OpManagerMeterPlot extends MeterPlot {

	public OpManagerMeterPlot(ValueDataset dataset) {
		super(dataset);
	}
}
