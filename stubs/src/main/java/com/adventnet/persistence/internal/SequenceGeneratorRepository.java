// Stand-in for the data-access framework's SequenceGeneratorRepository: the generators of generated values
// by name. In the stand-in a generator's name is that of the PostgreSQL sequence behind it (as a column's
// UniqueValueGeneration gives it, or a sequence the schema file creates, such as SEQ_ID_GEN); its values
// are Longs.
package com.adventnet.persistence.internal;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.SQLWriter;
import com.adventnet.persistence.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SequenceGeneratorRepository {
    private static final Logger LOGGER = Logger.getLogger(SequenceGeneratorRepository.class.getName());
    private static final Map<String, SequenceGenerator> GENERATORS = new ConcurrentHashMap<>();

    public static SequenceGenerator get(String name) {
        return GENERATORS.computeIfAbsent(name, PostgresSequence::new);
    }

    /** Takes a generator class for a data type from the persistence configuration; the stand-in's
     * generators are all PostgreSQL sequences, so the class is not used. */
    public static void put(String dataType, String className) {
        LOGGER.log(Level.FINE, "Generator class {0} for {1} not used: values come from PostgreSQL sequences", new Object[] {className, dataType});
    }

    /** Moves each generated column's sequence past the largest value the table already holds. */
    public static void initGeneratorValues(TableDefinition td) throws PersistenceException {
        if (td == null) {
            throw new PersistenceException("No table definition");
        }
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            for (Object name : td.getColumnNames()) {
                ColumnDefinition cd = td.getColumnDefinitionByName((String) name);
                if (cd.getUniqueValueGeneration() == null) {
                    continue;
                }
                String sql = "SELECT setval(?::regclass, m) FROM (SELECT MAX(" + SQLWriter.id((String) name) + ")::bigint AS m FROM "
                        + SQLWriter.id(td.getTableName()) + ") x WHERE m IS NOT NULL AND m > COALESCE(pg_sequence_last_value(?::regclass), 0)";
                try (PreparedStatement ps = c.prepareStatement(sql)) {
                    ps.setString(1, cd.getUniqueValueGeneration().getGeneratorName());
                    ps.setString(2, cd.getUniqueValueGeneration().getGeneratorName());
                    ps.executeQuery().close();
                }
                get(cd.getUniqueValueGeneration().getGeneratorName());
            }
        } catch (SQLException e) {
            throw new PersistenceException("Cannot set the generators of " + td.getTableName() + ": " + e.getMessage(), e);
        }
    }

    /** A PostgreSQL sequence, its values drawn a batch at a time. */
    private static final class PostgresSequence implements SequenceGenerator {
        private static final int BATCH = 100;
        private final String sequence;
        private final ArrayDeque<Long> reserved = new ArrayDeque<>();

        PostgresSequence(String sequence) {
            this.sequence = sequence;
        }

        @Override
        public synchronized Object nextValue() {
            if (reserved.isEmpty()) {
                try (Connection c = RelationalAPI.getInstance().getConnection();
                        PreparedStatement ps = c.prepareStatement("SELECT nextval(?::regclass) FROM generate_series(1, " + BATCH + ")")) {
                    ps.setString(1, sequence);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            reserved.add(rs.getLong(1));
                        }
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException("Sequence " + sequence + ": " + e.getMessage(), e);
                }
            }
            return reserved.poll();
        }

        @Override
        public synchronized void setValue(Object value) {
            reserved.clear();
            try (Connection c = RelationalAPI.getInstance().getConnection();
                    PreparedStatement ps = c.prepareStatement("SELECT setval(?::regclass, ?)")) {
                ps.setString(1, sequence);
                ps.setLong(2, ((Number) value).longValue());
                ps.executeQuery().close();
            } catch (SQLException e) {
                throw new IllegalStateException("Sequence " + sequence + ": " + e.getMessage(), e);
            }
        }
    }
}
