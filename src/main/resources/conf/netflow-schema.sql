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

-- The work engine's schedules (the scheduler stand-in reads the enabled Task_Input rows when
-- WorkEngineService starts; NetFlowService.handleSchedule joins Task_Input to Calendar).
CREATE TABLE IF NOT EXISTS Schedule (
    SCHEDULE_ID BIGSERIAL PRIMARY KEY,
    SCHEDULE_NAME VARCHAR(250),
    ADMIN_STATUS INTEGER
);
CREATE TABLE IF NOT EXISTS Calendar (
    SCHEDULE_ID BIGINT NOT NULL,
    REPEAT_FREQUENCY VARCHAR(20),
    TIME_OF_DAY BIGINT,
    UNIT_OF_TIME VARCHAR(20),
    DAY_OF_WEEK INTEGER,
    DATE_OF_MONTH INTEGER,
    MONTH_OF_YEAR INTEGER,
    USE_DATE_IN_REVERSE BOOLEAN
);
CREATE TABLE IF NOT EXISTS Periodic (
    SCHEDULE_ID BIGINT NOT NULL,
    START_DATE TIMESTAMP,
    END_DATE TIMESTAMP,
    TIME_PERIOD BIGINT,
    UNIT_OF_TIME VARCHAR(20)
);
-- The workflow templates by name; the report and billing workflows are there from the start.
CREATE TABLE IF NOT EXISTS TaskEngine_Task (
    TASK_ID BIGSERIAL PRIMARY KEY,
    TASK_NAME VARCHAR(250),
    CLASS_NAME VARCHAR(250)
);
INSERT INTO TaskEngine_Task (TASK_NAME, CLASS_NAME) SELECT 'NetFlowWorkFlow', 'com.adventnet.netflow.schedule.ReportTask'
    WHERE NOT EXISTS (SELECT 1 FROM TaskEngine_Task WHERE TASK_NAME = 'NetFlowWorkFlow');
INSERT INTO TaskEngine_Task (TASK_NAME, CLASS_NAME) SELECT 'NetFlowBilling', 'com.adventnet.netflow.billing.BillGenerate'
    WHERE NOT EXISTS (SELECT 1 FROM TaskEngine_Task WHERE TASK_NAME = 'NetFlowBilling');
CREATE TABLE IF NOT EXISTS Task_Input (
    INSTANCE_ID BIGSERIAL PRIMARY KEY,
    SCHEDULE_ID BIGINT,
    TASK_ID BIGINT,
    ADMIN_STATUS INTEGER,
    OPERATIONAL_STATUS INTEGER
);
