/*
 * Builds chart tooltips from a text template. The template is looked up per series by the series
 * key, falling back to a default; $category, $value and $series are filled in first, then any
 * other $name is filled from the chart's data row at the category index. Without any template, the
 * standard JFreeChart tooltip is used.
 */
package com.adventnet.netflow.ipsla.reports;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * It generates the tooltip for charts using CategoryDataset
 */
public class CategoryChartTooltipGenerator extends StandardCategoryToolTipGenerator {

    private IpslaReportChartObject chartInfo = null;
    private String toolTipPattern = null;
    private Properties specialPatterns = null;
    private NumberFormat nf = null; // NO i18n        

    public CategoryChartTooltipGenerator(IpslaReportChartObject chartObeject) {
        chartInfo = chartObeject;
        toolTipPattern = chartInfo.tooltipPattern;
        specialPatterns = chartInfo.tooltipSplPattern;
        if (specialPatterns == null) {
            specialPatterns = new Properties();
        }
        //NO i18n
        nf = NumberFormat.getInstance(Locale.US);
        // With US formatting and at most two fraction digits, 1234.567 becomes 1,234.57.
        nf.setMaximumFractionDigits(2);
    }

    @Override
    public String generateToolTip(CategoryDataset data, int series, int category) {
        String seriesStr = data.getRowKey(series).toString();
        String pattern = specialPatterns.getProperty(seriesStr, toolTipPattern);

        if (pattern == null) {
            return super.generateToolTip(data, series, category);
        } else {
            Number value = data.getValue(series, category);
            // A missing data point gets no tooltip.
            if (value == null) {
                return null;
            }

            pattern = findAndReplaceAll(findAndReplaceAll(findAndReplaceAll(pattern, "\\$category", data.getColumnKey(category).toString()), "\\$value", nf.format(value.doubleValue())), "\\$series", seriesStr);
        }
        return findAndReplaceAll(pattern, category);
    }

    private String findAndReplaceAll(String source, String find, String replace) {
        // find is a regular expression, which is why callers escape the dollar sign; the
        // replacement is quoted, so a dollar sign or backslash in the data stays literal.
        return Pattern.compile(find).matcher(source).replaceAll(Matcher.quoteReplacement(replace));
    }

    private String findAndReplaceAll(String source, int rowIndex) {
        List data = chartInfo.data;
        if (data == null || data.isEmpty() || data.size() <= rowIndex) {
            return source;
        }
        Map rowData = (Map) data.get(rowIndex);
        String keyPattern = "\\$(\\w+)";
        Matcher matcher = Pattern.compile(keyPattern).matcher(source);
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = rowData.get(key) + "";
            // The (?!\w) guard stops $avg from rewriting the start of $avgMax. A key missing from
            // the row becomes the text null; "Delay $avg" with avg=12 gives "Delay 12".
            source = source.replaceAll("\\$" + key + "(?!\\w)", Matcher.quoteReplacement(value));
        }
        return source;
    }
}
