// Stand-in for the data-access framework's Criteria: a condition on a column (against a value, a list of
// values or another column, with a QueryConstants comparator), or two conditions joined by AND / OR.
// String comparisons ignore case unless the four-argument constructor asks for case-sensitivity.
package com.adventnet.ds.query;

public class Criteria {
    Column column;
    Object value;
    int comparator;
    boolean caseSensitive;
    Criteria left;
    Criteria right;
    String operator;
    boolean negated;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, false);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria(this, "AND", other);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria(this, "OR", other);
    }

    public Criteria or(Column column, Object value, int comparator) {
        return or(new Criteria(column, value, comparator));
    }

    public Criteria negate() {
        Criteria c = new Criteria(this, null, null);
        c.negated = true;
        return c;
    }

    @Override
    public String toString() {
        return SQLWriter.inline(this);
    }
}
