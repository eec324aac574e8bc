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

-- Host names: the ones the DNS resolver found (DNSTables rewrites them from the cache) and the ones
-- users gave (DNSResolver writes all four columns by position; TYPE 1 user, 2 application manager).
CREATE TABLE IF NOT EXISTS SystemDNSNames (
    ID BIGSERIAL PRIMARY KEY,
    IPADDRESS VARCHAR(100),
    DNSNAMES VARCHAR(250)
);
CREATE TABLE IF NOT EXISTS User_Defined_Names (
    ID INTEGER NOT NULL PRIMARY KEY,
    IPADDRESS VARCHAR(100),
    USERDNSNAMES VARCHAR(250),
    TYPE INTEGER
);

-- The exporting devices and their interfaces (NetFlowUtil adds them by position: router columns 1..3,
-- 6 and 10, interface columns 1..4, 6 and 7; populateRouterIndex reads router columns 4 and 5).
-- SNMP_SUPPORTED/QOS_STATUS 0 = yes; QOS_STATE, POLL_STATE, QOS_POLL_STATE 0 = polled, 2 = not.
CREATE TABLE IF NOT EXISTS NetFlow_Router (
    ROUTER_ID INTEGER NOT NULL PRIMARY KEY,
    ROUTER_IP VARCHAR(100),
    ROUTER_DISPLAYNAME VARCHAR(250),
    ROUTER_DISABLED INTEGER DEFAULT 0,
    SNMP_SUPPORTED INTEGER DEFAULT 1,
    FLOW_TYPE INTEGER,
    NBAR_SUPPORTED INTEGER DEFAULT 1,
    QOS_STATE INTEGER DEFAULT 2,
    QOS_STATUS INTEGER DEFAULT 1,
    IPSLAMONITOR VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS Snmp_Connection (
    SNMP_ID INTEGER NOT NULL PRIMARY KEY,
    SNMP_TYPE VARCHAR(10),
    SNMP_STRING VARCHAR(100),
    COMMUNITY VARCHAR(250),
    WRITECOMMUNITY VARCHAR(250),
    SNMP_PORT INTEGER
);
CREATE TABLE IF NOT EXISTS Router_Snmp_Map (
    ROUTER_ID INTEGER NOT NULL,
    SNMP_ID INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS NetFlow_Interface (
    INTERFACE_ID INTEGER NOT NULL PRIMARY KEY,
    ROUTER_ID INTEGER,
    INTERFACE_INDEX INTEGER,
    SNMP_DESCRIPTION VARCHAR(250),
    SPEED BIGINT,
    LINK_NAME VARCHAR(250),
    STATE INTEGER,
    OUT_SPEED BIGINT,
    NBAR_STATE INTEGER DEFAULT 1,
    NBAR_SUPPORTED INTEGER DEFAULT 1,
    POLL_STATE INTEGER DEFAULT 2,
    QOS_POLL_STATE INTEGER DEFAULT 2,
    IP_GROUP_ID INTEGER
);

-- NBAR: the protocols each router reports (GetProtocolTask), the NBAR_data_<time> tables NbarWriter
-- loads (START_INDEX, END_INDEX -1 for the open one, LOOKUP_TABLENAME, inserted by position).
CREATE TABLE IF NOT EXISTS Router_NBAR_Protocols (
    PROTOCOL_ID SERIAL PRIMARY KEY,
    ROUTER_ID INTEGER,
    PROTOCOL_INDEX INTEGER,
    PROTOCOL_NAME VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS NBAR_MetaTable (
    START_INDEX BIGINT,
    END_INDEX BIGINT,
    LOOKUP_TABLENAME VARCHAR(100)
);

-- The conversation aggregates (FlowDumper writes the ten-minute rows by position: V5_Flow.getFlowRecord fills
-- columns 2..8, 10 and 13..15, FlowDumper 9, 11 and 12); the data management tasks of
-- conf/DataManagement_Postgres.xml roll them up to the hourly, six-hour, daily and weekly tables.
CREATE TABLE IF NOT EXISTS Conversation10Min (
    ID BIGSERIAL PRIMARY KEY,
    SRC_ADDR_ID VARCHAR(50),
    DST_ADDR_ID VARCHAR(50),
    SRC_IF INTEGER,
    DST_IF INTEGER,
    APP_ID INTEGER,
    PORT INTEGER,
    TOS INTEGER,
    OCTETS BIGINT,
    COLLECTION_TIME TIMESTAMP,
    IS_SRC INTEGER,
    IP_GROUP_ID INTEGER,
    SRC_MASK INTEGER,
    DST_MASK INTEGER,
    NEXTHOP VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS ConversationHourly (
    ID BIGSERIAL PRIMARY KEY,
    SRC_ADDR_ID VARCHAR(50),
    DST_ADDR_ID VARCHAR(50),
    SRC_IF INTEGER,
    DST_IF INTEGER,
    APP_ID INTEGER,
    PORT INTEGER,
    TOS INTEGER,
    OCTETS BIGINT,
    COLLECTION_TIME TIMESTAMP,
    IS_SRC INTEGER,
    IP_GROUP_ID INTEGER,
    SRC_MASK INTEGER,
    DST_MASK INTEGER,
    NEXTHOP VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS Conversation6Hour (
    ID BIGSERIAL PRIMARY KEY,
    SRC_ADDR_ID VARCHAR(50),
    DST_ADDR_ID VARCHAR(50),
    SRC_IF INTEGER,
    DST_IF INTEGER,
    APP_ID INTEGER,
    PORT INTEGER,
    TOS INTEGER,
    OCTETS BIGINT,
    COLLECTION_TIME TIMESTAMP,
    IS_SRC INTEGER,
    IP_GROUP_ID INTEGER,
    SRC_MASK INTEGER,
    DST_MASK INTEGER,
    NEXTHOP VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS Conversation24Hour (
    ID BIGSERIAL PRIMARY KEY,
    SRC_ADDR_ID VARCHAR(50),
    DST_ADDR_ID VARCHAR(50),
    SRC_IF INTEGER,
    DST_IF INTEGER,
    APP_ID INTEGER,
    PORT INTEGER,
    TOS INTEGER,
    OCTETS BIGINT,
    COLLECTION_TIME TIMESTAMP,
    IS_SRC INTEGER,
    IP_GROUP_ID INTEGER,
    SRC_MASK INTEGER,
    DST_MASK INTEGER,
    NEXTHOP VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS ConversationWeekly (
    ID BIGSERIAL PRIMARY KEY,
    SRC_ADDR_ID VARCHAR(50),
    DST_ADDR_ID VARCHAR(50),
    SRC_IF INTEGER,
    DST_IF INTEGER,
    APP_ID INTEGER,
    PORT INTEGER,
    TOS INTEGER,
    OCTETS BIGINT,
    COLLECTION_TIME TIMESTAMP,
    IS_SRC INTEGER,
    IP_GROUP_ID INTEGER,
    SRC_MASK INTEGER,
    DST_MASK INTEGER,
    NEXTHOP VARCHAR(50)
);

-- Link down alerts (InterfaceStatusUtil): the profile (one row, STATE 0 = on), the interfaces it is limited
-- to (none = all) and the alerts raised.
CREATE TABLE IF NOT EXISTS LinkDownAlertProfile (
    ID INTEGER NOT NULL PRIMARY KEY,
    NAME VARCHAR(100),
    DESCRIPTION VARCHAR(250),
    STATE INTEGER,
    SEVERITY VARCHAR(20),
    EMAIL_ADDR VARCHAR(500),
    NOFLOWS_ALERT INTEGER
);
CREATE TABLE IF NOT EXISTS LinkDownAlertToDevice (
    ID INTEGER,
    INTERFACE_ID INTEGER
);
CREATE TABLE IF NOT EXISTS LinkDownAlertRecord (
    ID BIGSERIAL PRIMARY KEY,
    PROFILE_ID INTEGER,
    INTERFACE_ID INTEGER,
    END_TIME TIMESTAMP,
    SEVERITY INTEGER
);

-- Monitoring-host plug-ins (001_com): the credential test results (TestCredentialReports writes and
-- reads them), and the host tables the host stand-ins read and write: events raised (Event), alarms
-- by entity (Alert), the host's settings (SystemSettings).
CREATE TABLE IF NOT EXISTS TestCredentialReports (
    PROFILEID BIGINT,
    DEVICENAME VARCHAR(250),
    DISPLAYNAME VARCHAR(250),
    PROTOCOL VARCHAR(50),
    RESULT VARCHAR(20),
    REASON VARCHAR(1000),
    TIME BIGINT
);
CREATE TABLE IF NOT EXISTS Event (
    ID BIGSERIAL PRIMARY KEY,
    SOURCE VARCHAR(250),
    ENTITY VARCHAR(250),
    CATEGORY VARCHAR(100),
    SEVERITY INTEGER,
    TEXT VARCHAR(2000),
    ALARMCODE VARCHAR(250),
    DISPLAYNAME VARCHAR(250),
    EVENTTYPE VARCHAR(250),
    TTIME BIGINT
);
CREATE TABLE IF NOT EXISTS Alert (
    ENTITY VARCHAR(250) PRIMARY KEY,
    SEVERITY INTEGER,
    MODTIME BIGINT,
    MMESSAGE VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS SystemSettings (
    PROPNAME VARCHAR(250) PRIMARY KEY,
    PROPVAL VARCHAR(2000)
);
-- The host's devices (ManagedObject, TopoObject, OpManagerObject; STATUS 1 = down) and the logins kept
-- for them (CredentialManager through SNMPCredentialMap; HostResourceCredentials for CLI/WMI).
CREATE TABLE IF NOT EXISTS ManagedObject (
    MOID BIGINT PRIMARY KEY,
    NAME VARCHAR(250),
    DISPLAYNAME VARCHAR(250),
    TYPE VARCHAR(100),
    STATUS INTEGER,
    MANAGED BOOLEAN DEFAULT TRUE,
    SITEID BIGINT,
    STATE INTEGER
);
CREATE TABLE IF NOT EXISTS TopoObject (
    NAME VARCHAR(250) PRIMARY KEY,
    IPADDRESS VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS OpManagerObject (
    NAME VARCHAR(250) PRIMARY KEY,
    DNSNAME VARCHAR(250),
    POLLUSINGIPADDRESS VARCHAR(10),
    CATEGORY VARCHAR(100),
    VENDORID BIGINT
);
CREATE TABLE IF NOT EXISTS CredentialManager (
    CREDENTIALID BIGINT PRIMARY KEY,
    CREDENTIALNAME VARCHAR(250),
    COMMUNITY VARCHAR(250),
    PORT INTEGER,
    TIMEOUT INTEGER,
    USERNAME VARCHAR(250),
    PASSWORD VARCHAR(250),
    PROTOCOL VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS SNMPCredentialMap (
    MOID BIGINT,
    CREDENTIALID BIGINT
);
CREATE TABLE IF NOT EXISTS HostResourceCredentials (
    NAME VARCHAR(250) PRIMARY KEY,
    USERNAME VARCHAR(250),
    PASSWORD VARCHAR(250),
    PROMPT VARCHAR(100),
    LOGINPROMPT VARCHAR(100),
    PASSWORDPROMPT VARCHAR(100),
    PORT INTEGER,
    PROTOCOL VARCHAR(20),
    SSHKEYFILE VARCHAR(250),
    CLITIMEOUT INTEGER
);
-- The host's polls (PolledData) and the polls the health report finds late (ServerDiagnostics).
CREATE TABLE IF NOT EXISTS PolledData (
    ID BIGINT PRIMARY KEY,
    NAME VARCHAR(250),
    AGENT VARCHAR(250),
    PARENTOBJ VARCHAR(250),
    PROTOCOL VARCHAR(50),
    POLICYNAME VARCHAR(100),
    PERIOD INTEGER,
    ACTIVE VARCHAR(10),
    TIMEVAL BIGINT
);
CREATE TABLE IF NOT EXISTS ServerDiagnostics (
    POLLID BIGINT,
    PROTOCOL VARCHAR(50),
    LASTCOLLECTEDTIME TIMESTAMP WITH TIME ZONE
);
