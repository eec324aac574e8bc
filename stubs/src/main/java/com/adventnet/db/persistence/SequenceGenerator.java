// Stand-in for the data-access framework's SequenceGenerator: hands out the values of a generated column.
package com.adventnet.db.persistence;

public interface SequenceGenerator {
    Object nextValue();

    /** Makes the value after the given one the next to be handed out. */
    void setValue(Object value);
}
