/*
 * Draws a pie-shaped meter dial whose values run clockwise over the top, with the opening at the
 * bottom; every tick and label is placed with this class's calculateAngle. drawTicks lays 20 major
 * ticks across the range and records each tick's index in storeCount. For each major tick, the
 * seven-argument drawTick adds nine minor ticks and, on every fifth tick, a numeric label.
 * drawArcFor paints the normal, warning and critical bands with gradients from getGradient, and
 * for type 3 it fills a small status arc coloured by the range that holds the current value.
 */
package com.adventnet.netflow.ipsla.reports;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.ValueDataset;

public class ExtendedMeterPlot extends MeterPlot {

    private double minMeterValue = 0;
    private double meterRange = -1;
    /**
     * Index of the tick drawTicks is drawing. It starts at -1, and -1 % 5 is -1, so no label
     * appears before drawTicks runs; later calls reuse the last index.
     */
    private int storeCount = -1;

    public ExtendedMeterPlot(ValueDataset dataset) {
        super(dataset);
        setDialShape(DialShape.PIE);
    }

    /**
     * Maps a value to degrees for cos and sin with y pointing up. The start angle is 180 plus half
     * the sweep beyond 180 (integer division), and the value's share of the sweep is subtracted.
     * With a 270-degree meter on 0..100, the start is 225; the value 50 gives 225 - 135 = 90,
     * straight up, and 100 gives -45, lower right.
     */
    double calculateAngle(double value) {

        double minMeterValue = getRange().getLowerBound();
        double maxMeterValue = getRange().getUpperBound();

        // added to change draw the dial and pointer rotate from bottom.
        int meterCalcAngle = 180 + (getMeterAngle() - 180) / 2;
        double meterRange = (maxMeterValue - minMeterValue);

        value = value - minMeterValue;
        return meterCalcAngle - (value / meterRange) * getMeterAngle();
    }

    /**
     * Same mapping, but with explicit bounds instead of the plot's range.
     */
    double calculateAngle(double value, double minMeterValue, double maxMeterValue) {

        // added to change draw the dial and pointer rotate from bottom.
        int meterCalcAngle = 180 + (getMeterAngle() - 180) / 2;
        double meterRange = (maxMeterValue - minMeterValue);

        value = value - minMeterValue;
        return meterCalcAngle - (value / meterRange) * getMeterAngle();
    }

    //paint the tick with the value paint
    @Override
    protected void drawTick(Graphics2D g2, Rectangle2D meterArea, double value) {
        // Major ticks from drawTicks arrive here with label false, which makes the seven-argument
        // version draw minor ticks and the text, all in the value paint.
        drawTick(g2, meterArea, value, false, this.getValuePaint(), false, null);
    }

    //paint 20 evenly spaced ticks between minValue and maxValue
    protected void drawTicks(Graphics2D g2, Rectangle2D meterArea, double minValue, double maxValue) {
        // With min 0 and max 100 the step is 5, giving ticks at 0, 5, ..., 100 with indices 0 to
        // 20; ticks 0, 25, 50, 75 and 100 get labels.
        int numberOfTicks = 20;
        double diff = (maxValue - minValue) / numberOfTicks;
        int count = 0;
        for (double i = minValue; i <= maxValue; i = i + diff) {
            storeCount = count;
            drawTick(g2, meterArea, i);
            count++;
        }
    }

    @Override
    protected void drawTick(Graphics2D g2, Rectangle2D meterArea, double value, boolean label, Paint color) {
        // This path passes label true, so only the superclass tick is drawn, with no minor ticks
        // and no text.
        drawTick(g2, meterArea, value, true, color, false, null);
    }

    /**
     * The gradient runs between the points at the angles of minVal and maxVal on a circle 3 px
     * beyond half the area's width, so the colour changes along the band.
     */
    private GradientPaint getGradient(Rectangle2D area, double minVal, double maxVal, Color paint1, Color paint2) {

        double cx = area.getCenterX();
        double cy = area.getCenterY();
        double r = area.getWidth();

        double radius = (r / 2.0) + 3;  // NO i18n

        double valueAngle = calculateAngle(minVal);
        double x1 = (cx + radius * Math.cos(Math.PI * (valueAngle / 180)));
        double y1 = (cy - radius * Math.sin(Math.PI * (valueAngle / 180)));

        double valueAngle2 = calculateAngle(maxVal);
        double x2 = (cx + radius * Math.cos(Math.PI * (valueAngle2 / 180)));
        double y2 = (cy - radius * Math.sin(Math.PI * (valueAngle2 / 180)));


        return new GradientPaint((float) x1, (float) y1, paint1, (float) x2, (float) y2, paint2);
    }

    //paint the arcs in the dasboard
    @Override
    protected void drawArc(Graphics2D g2, Rectangle2D area, double minValue, double maxValue, Paint paint) {
        drawArc(g2, area, minValue, maxValue, paint, 0);
    }

    //type 0=Normal, type 1=Warning, type 2=Critical, type 3=status arc
    @Override
    protected void drawArcFor(Graphics2D g2, Rectangle2D meterArea, ValueDataset data, int type) {
        Range range = getRange();
        Range normalRange = getNormalRange();
        Range warningRange = getWarningRange();
        Range criticalRange = getCriticalRange();

        warningRange.getLowerBound();
        warningRange.getUpperBound();


        // Major-tick spacing. The normal and warning gradients end interval/6 past their upper
        // bound, which is about 0.83 on a 0..100 dial.
        double interval = range.getLength() / 20;//since there are 20 intervals we are dividing the length of the range by 20.

        double minValue = 0;
        double maxValue = 0;
        Paint paint = null;
        switch (type) {
            case 0:
                minValue = normalRange.getLowerBound();
                maxValue = normalRange.getUpperBound();
                paint = getGradient(meterArea, minValue, maxValue + interval / 6, Color.green, Color.yellow);
                // The gradient is stored as the band's paint before super.drawArcFor runs at the
                // end.
                setNormalPaint(paint);
                break;
            case 1:
                minValue = warningRange.getLowerBound();
                maxValue = warningRange.getUpperBound();
                paint = getGradient(meterArea, minValue, maxValue + interval / 6, Color.yellow, new Color(255, 105, 5));
                setWarningPaint(paint);
                break;
            case 2:
                minValue = criticalRange.getLowerBound();
                maxValue = criticalRange.getUpperBound();
                paint = getGradient(meterArea, minValue, maxValue, new Color(255, 105, 5), new Color(200, 0, 0));
                setCriticalPaint(paint);
                break;
            case 3:
                {	//adding values to draw the arc
                    double w = meterArea.getWidth();
                    double h = meterArea.getHeight();

                    double radius = (w / 2);
                    double sizeAdjust = 4.0;
                    // x and y step back w/8 from the centre and the box is w/4 wide, so on a 200
                    // px meter the status arc sits in a 50 px box centred on the dial.
                    double x = meterArea.getCenterX() - radius / sizeAdjust;
                    double y = meterArea.getCenterY() - radius / sizeAdjust;
                    minValue = range.getLowerBound();
                    maxValue = range.getUpperBound();
                    paint = DEFAULT_BACKGROUND_PAINT;
                    // The dataset value must be a non-null Double; otherwise the cast or the
                    // unboxing fails.
                    Double obj = (Double) getDataset().getValue();
                    double value = obj.doubleValue();
                    Color statusColor = null;

                    // Critical is tested before warning, so a value in both ranges shows red, and
                    // a value in neither shows green.
                    if (getCriticalRange().contains(value)) {
                        statusColor = Color.red;
                    } else if (getWarningRange().contains(value)) {
                        statusColor = Color.yellow;
                    } else {
                        statusColor = Color.green;
                    }
                    g2.setStroke(new BasicStroke(15.0f));
                    // Plot the arc rectangle
                    Arc2D.Double statusArc = new Arc2D.Double(x, y, w / sizeAdjust, h / sizeAdjust, 0, getMeterAngle(), Arc2D.OPEN);
                    // Place color in the arc and draw it
                    g2.setPaint(statusColor);
                    g2.fill(statusArc);
                    break;
                }
            default:
                break;
        }
        // Every type, including 3 and unknown ones, also goes through the superclass drawing.
        super.drawArcFor(g2, meterArea, data, type);
    }

    @Override
    protected void drawTick(Graphics2D g2, Rectangle2D meterArea, double value, boolean label, Paint labelPaint, boolean curValue, String units) {
        // The superclass tick is drawn first; this method then overlays minor ticks and the label
        // at the angle from calculateAngle.
        super.drawTick(g2, meterArea, value, label, labelPaint, curValue, units);
        //Added to change the Tick/Pointer Rotation from Top to Bottom
        double valueAngle = calculateAngle(value);


        // get the middle of the meter.
        double meterMiddleX = meterArea.getCenterX();
        double meterMiddleY = meterArea.getCenterY();

        // A null label paint falls back to white.
        if (labelPaint == null) {
            labelPaint = Color.white;
        }
        g2.setPaint(labelPaint);
        g2.setStroke(new BasicStroke(1.25f));

        Range dialRange = getRange();
        // div 20 for now, same as draw tick on circle.
        double interval = dialRange.getLength() / 20;
        double diff = (value - dialRange.getLowerBound());

        // Minor ticks run from 3 px outside half the width inward by 10 px; labels are anchored 15
        // px inside that edge.
        double radius = (meterArea.getWidth() / 2) + 3;  // NO i18n
        double radius1 = radius - 10;
        // X and Y for point 2 for the tick and pointer.
        double valueP2X;
        double valueP2Y;
        //draw the smaller tick lines between the major ticks
        if (!curValue) {
            if (value < dialRange.getUpperBound() && !label) {
                // Nine minor ticks at a tenth of the major spacing split each gap into ten; on
                // 0..100 the step is 0.5, so after tick 0 they fall at 0.5 to 4.5. The top major
                // tick gets none.
                double smalltickInterval = interval / 10;
                double tickVal = value;
                g2.setStroke(new BasicStroke(0.2f));
                for (int i = 0; i < 9; i++) {
                    tickVal = tickVal + smalltickInterval;
                    double valueAngles = calculateAngle(tickVal);
                    double valueP1Xs = meterMiddleX + radius * Math.cos(Math.PI * (valueAngles / 180));
                    double valueP1Ys = meterMiddleY - radius * Math.sin(Math.PI * (valueAngles / 180));
                    double valueP2Xs = meterMiddleX + radius1 * Math.cos(Math.PI * (valueAngles / 180));
                    double valueP2Ys = meterMiddleY - radius1 * Math.sin(Math.PI * (valueAngles / 180));
                    Line2D.Double sline = new Line2D.Double(valueP1Xs, valueP1Ys, valueP2Xs, valueP2Ys);
                    g2.draw(sline);
                }
            }
        }


        if (!label) {
            // DecimalFormat rounds half-even to a whole number, so 12.4 gives 12 and 2.5 gives 2;
            // units are added only for the current value.
            DecimalFormat df = new DecimalFormat("0");
            String tickLabel = df.format(value);
            if (curValue && units != null) {
                tickLabel = tickLabel + " " + units; // NO i18n
            }

            // We need to discover where to place the string.

            // if it's current value we want to use the currentValueTick otherwise TickLabel
            if (curValue) {
                g2.setFont(getValueFont());
            } else {
                Font tickLabelFont = getTickLabelFont();
                if (tickLabelFont != null) {
                    g2.setFont(tickLabelFont);
                }
            }
            FontMetrics fm = g2.getFontMetrics();
            Rectangle2D tickLabelBounds = fm.getStringBounds(tickLabel, g2);

            radius1 = radius - 15;
            valueP2X = meterMiddleX + radius1 * Math.cos(Math.PI * (valueAngle / 180));
            valueP2Y = meterMiddleY - radius1 * Math.sin(Math.PI * (valueAngle / 180));

            // the point where we want to put the TickLabel
            double x = valueP2X;
            // Labels on the right of the dial (angle below 90 or above 270, including negative
            // angles such as -45) end at the anchor, labels on the left start there, and labels at
            // exactly 90 or 270 are centred. Within 45 degrees of horizontal the baseline moves up
            // by half the text height, elsewhere down by the same amount.
            double y = valueP2Y;

            if (curValue) {
                y = y + 10;
            }

            // must work out the angle.
            if (valueAngle == 90.0d || valueAngle == 270d) {
                // center justify
                x = x - tickLabelBounds.getWidth() / 2;
            } else if (valueAngle < 90 || valueAngle > 270) {
                // right justified
                x = x - tickLabelBounds.getWidth();
            }
            // Y justification
            if ((valueAngle > 135 && valueAngle < 225) || valueAngle > 315 || valueAngle < 45) {
                // bottom justified
                y = y - tickLabelBounds.getHeight() / 2;
            } else {
                // top justified
                y = y + tickLabelBounds.getHeight() / 2;
            }
            // Only every fifth tick index gets a label, which marks quarters of the range.
            if (storeCount % 5 == 0) {
                g2.drawString(tickLabel, (float) x, (float) y);
            }

        }
    }
}
