-- The tables the program reads and writes through the data-access framework, created when missing by
-- RelationalAPI on its first connection (CREATE ... IF NOT EXISTS, so running it again changes nothing).
-- Rules for this file:
--  * names unquoted (PostgreSQL keeps them in lower case; the code's mixed-case names match them);
--  * columns in the order the code reads them by index (Row.get(n) / Row.set(n, ..) are 1-based);
--  * column types give the Java types the code casts to: INTEGER -> Integer, BIGINT -> Long,
--    VARCHAR -> String, BOOLEAN -> Boolean, DOUBLE PRECISION -> Double, TIMESTAMP -> Timestamp;
--  * a column whose values are generated is SERIAL / BIGSERIAL (or has DEFAULT nextval('<sequence>'));
--  * each statement ends with ';' at the end of a line; lines starting with "--" are comments.

-- Collector settings, one row (NetFlowUtil.loadNetFlowProperties reads columns 2..15 by index).
CREATE TABLE IF NOT EXISTS NetFlow_Properties (
    PROP_ID INTEGER NOT NULL PRIMARY KEY,
    NET_BIND_PORT INTEGER,
    NET_BIND_HOST VARCHAR(100),
    BUFFER_SIZE BIGINT,
    MAX_QUEUE_LENGTH INTEGER,
    STATISTICS_INTERVAL INTEGER,
    COLLECTOR_THREAD INTEGER,
    DEFAULT_SNMP_COMMUNITY VARCHAR(250),
    DEFAULT_SNMP_PORT INTEGER,
    UTILIZATION_FACTOR DOUBLE PRECISION,
    TOP_COUNT INTEGER,
    RAW_CLEANUP_HOURS INTEGER,
    SNMP_POLL_INTERVAL INTEGER,
    SNMP_TIMEOUT INTEGER,
    DEFAULT_SNMP_WRITE_COMMUNITY VARCHAR(250)
);

-- Name/value settings by category (NetFlowUtil.populateNetFlowProperties fills columns 1..4).
CREATE TABLE IF NOT EXISTS System_Properties (
    PROP_ID INTEGER NOT NULL PRIMARY KEY,
    CATEGORY VARCHAR(100),
    PARAMETER VARCHAR(100) NOT NULL,
    PARAMVALUE VARCHAR(1000)
);

-- The aggregate tables and their time ranges (NetFlowUtil.addMetaTable fills columns 1..5;
-- ConvDumpProcess inserts all six in this order).
CREATE TABLE IF NOT EXISTS MetaTable (
    TABLE_NAME VARCHAR(100) NOT NULL,
    START_INDEX BIGINT,
    END_INDEX BIGINT,
    LOOKUP_TABLENAME VARCHAR(100),
    ARCHIVED_ID BIGINT,
    BUILD_NUMBER INTEGER DEFAULT 0
);

-- The flow files written per interface (FlowLogger fills columns 2..5; ID is generated).
CREATE TABLE IF NOT EXISTS FileMetaTable (
    ID BIGSERIAL PRIMARY KEY,
    INTERFACE_ID INTEGER,
    START_INDEX BIGINT,
    END_INDEX BIGINT,
    FILENAME VARCHAR(250)
);

-- The flow sequence ids the packet decoders hand out (SequenceGeneratorRepository "SEQ_ID_GEN");
-- NetFlowService reads SeqIDGen's definition at start to move the sequence past the ids in use.
CREATE SEQUENCE IF NOT EXISTS SEQ_ID_GEN;
CREATE TABLE IF NOT EXISTS SeqIDGen (
    SEQ_ID BIGINT NOT NULL DEFAULT nextval('seq_id_gen') PRIMARY KEY
);
