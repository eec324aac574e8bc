/*
 * Hands out rising Long values for one named sequence, seeding lazily on the first nextValue()
 * from the sequence's CURRENTBATCHEND in SeqGenState. The name must be set, by constructor or
 * init, before that first call.
 */
package com.adventnet.netflow.db.persistence;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A generator of Long values for the sequence named name: it starts after getStartValue() (the
 * CURRENTBATCHEND kept for the sequence in SeqGenState, 0 when none) and counts up.
 */
public class TestSequenceGenerator implements SequenceGenerator {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    protected String name;
    /**
     * -1 means not yet seeded; a stored end of 100 makes the first nextValue() return 101.
     */
    private long current = -1;

    public TestSequenceGenerator() {
    }

    public TestSequenceGenerator(String name) {
        this.name = name;
    }

    /** Names the sequence this generator hands out the values of. */
    public void init(String name) {
        this.name = name;
    }

    public Object getStartValue() {
        try {
            String seqState = "SeqGenState";
            SelectQueryImpl sql = new SelectQueryImpl(new Table(seqState));
            sql.addSelectColumn(new Column(seqState, "*"));
            sql.setCriteria(new Criteria(new Column(seqState, "SEQNAME"), name, 0));
            DataObject dobj = DataAccess.get(sql);
            Object end = dobj.getFirstValue(seqState, "CURRENTBATCHEND");
            if (end != null) {
                return ((Number) end).longValue();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the start of " + name, ex);
            // The exception passes out of nextValue() while current stays -1, so the next call
            // reads the table again.
            throw new IllegalStateException("Unable to read the start of " + name, ex);
        }
        // With no row or a null end, the count starts at 0 and the first value is 1.
        return 0L;
    }

    public synchronized Object nextValue() {
        if (current < 0) {
            current = ((Number) getStartValue()).longValue();
        }
        return ++current;
    }

    public synchronized void setValue(Object value) {
        // After setValue(n), the next value is n+1; a negative n makes the next call reseed from
        // the table.
        current = ((Number) value).longValue();
    }
}
