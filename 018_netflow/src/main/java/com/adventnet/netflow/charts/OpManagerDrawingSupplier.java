/*
 * Supplies series paints for JFreeChart plots from a fixed list of twelve colours, handing them
 * out in order and starting over after the last.
 */
package com.adventnet.netflow.charts;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.plot.DefaultDrawingSupplier;

public class OpManagerDrawingSupplier extends DefaultDrawingSupplier {

	private int paintIndex;

	private Color[] paintSequence = {new Color(51,211,51),new Color(0,0,172), new Color(255,128,0), new Color(41,132,41), 
							new Color(74,75,161), new Color(252, 90, 90), new Color(34,139,68), new Color(0, 0, 255),
							new Color(198, 58, 58), new Color(246, 171, 101), new Color(206, 52, 117), new Color(168, 126, 89)};

	public Paint getNextPaint()
	{
		// The per-instance counter wraps by modulo, so the thirteenth call (index 12) returns the
		// first colour again.
		Paint result = paintSequence[paintIndex % paintSequence.length];
		this.paintIndex++;
		return result;
	}
}
