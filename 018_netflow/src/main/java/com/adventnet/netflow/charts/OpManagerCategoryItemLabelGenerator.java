/*
 * Builds tooltip text for category chart items by picking a pattern for the item's series from the
 * special-pattern properties, falling back to the single default pattern, and then to the parent
 * generator's standard text when neither exists. The chosen pattern has its $category, $value and
 * $series placeholders replaced with the column key, the value formatted in US style with at most
 * maxDecimals fraction digits, and the row key. Every constructor ends in the four-argument one,
 * which sets up the shared pattern table and number format.
 */
package com.adventnet.netflow.charts;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * A item label generator for plots that use data from a CategoryDataset
 *
 */
public class OpManagerCategoryItemLabelGenerator
    extends StandardCategoryToolTipGenerator {

    /** The format string pattern. */
    private String toolTipPattern = null;
    private Properties specialPatterns = null;

    /** The number format. */
    private NumberFormat nf = null;


    public OpManagerCategoryItemLabelGenerator(String toolTipPattern) { 
	this(toolTipPattern, new Properties());
    }

    public OpManagerCategoryItemLabelGenerator(Properties specPatterns) { 
	this(null, specPatterns);
    }

    public OpManagerCategoryItemLabelGenerator(String toolTipPattern, Properties specialPatterns) { 
	this(toolTipPattern, specialPatterns, 0);
    }

    /**
     * A null properties object is swapped for an empty one so later lookups need no null check;
     * the other constructors pass 0 decimals, so 1234.56 formats as "1,235".
     */
    public OpManagerCategoryItemLabelGenerator(String toolTipPattern, Properties specialPatterns, int maxDecimals) {
	this.toolTipPattern = toolTipPattern; 
	if(specialPatterns != null) {
	    this.specialPatterns = specialPatterns;
	}
	else {
	    this.specialPatterns = new Properties();
	}
	this.nf = NumberFormat.getInstance(Locale.US);
	nf.setMaximumFractionDigits(maxDecimals);
    } 

    public String generateToolTip(CategoryDataset data, int series, int category) {
	String seriesStr = data.getRowKey(series).toString();
	// The series key wins over the default pattern, which may itself be null.
	String pattern =  this.specialPatterns.getProperty(seriesStr, this.toolTipPattern);
	if (pattern == null) {
	    return super.generateToolTip(data, series, category);
	}
	Number value = data.getValue(series, category);
	if (value == null) {
	    // A missing value yields no tooltip at all.
	    return null;
	}
	String tip = pattern;
	// Replacements run one after another on the growing string, so "$series: $value at $category"
	// with series "In", value 1234.56 and category "10:00" gives "In: 1,235 at 10:00".
	tip = findAndReplaceAll(tip, "\\$category", data.getColumnKey(category).toString());
	tip = findAndReplaceAll(tip, "\\$value", this.nf.format(value.doubleValue()));
	tip = findAndReplaceAll(tip, "\\$series", seriesStr);
	return tip;
    }

    /**
     * The find string is a regex, hence the escaped dollar signs, while the replacement is quoted
     * so that '$' or '\' in keys is inserted literally.
     */
    private String findAndReplaceAll(String source, String find, String replace) {
	java.util.regex.Pattern p = java.util.regex.Pattern.compile(find);
	java.util.regex.Matcher m = p.matcher(source);
	return m.replaceAll(java.util.regex.Matcher.quoteReplacement(replace));
    }
}
