package com.adventnet.netflow.ipsla;

import java.sql.Timestamp;
import java.util.logging.Logger;

public class IpslaQueryGenerator
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow"); 
    private static String roundFunc="";
  

//----------------------- Topn Queries --------------------------//

    public String getTopCallPathsByIPDVJitter(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

    String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime);
    String whereClause = getSrcWhereClause(srcName);
    String qry =new StringBuilder().append("select  ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append("  COLLECTORNAME").append(" , ")
            .append(videoSDTable)
            .append(".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,ROUND(AVG(AVG_IA_OUT_JITTER)").append(roundFunc).append(",0) as avgVal").append(",case when ").append(" AVG(AVG_IA_OUT_JITTER) >= MIN(ThresholdValues.RISING_IJ) then '").append("3").append("' else case when AVG(AVG_IA_OUT_JITTER) <= MIN(ThresholdValues.FALLING_IJ) ").append("  then '").append("1").append("' else case when AVG(AVG_IA_OUT_JITTER) > MIN(ThresholdValues.FALLING_IJ) then '").append("2").append("' end end end as ").append("Status").append(",case when ").append(" MAX(AVG_IA_OUT_JITTER) >= MIN(ThresholdValues.RISING_IJ) then '").append("3").append("' else case when MAX(AVG_IA_OUT_JITTER) <= MIN(ThresholdValues.FALLING_IJ) ").append("  then '").append("1").append("' else case when MAX(AVG_IA_OUT_JITTER) > MIN(ThresholdValues.FALLING_IJ) then '").append("2").append("' end end end as ").append("maxValStatus"
            ).append(" from ").append(videoSDTable).append(" join ProbeGroup")
            .append(" on ProbeGroup.PROBE_ID = ").append(videoSDTable).append(".PROBE_ID")
            .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
            .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
            .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
            .append(" join Target on Target.TARGET_ID = ").append("ProbeGroup.TARGET_ID")
            .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID"
            ).append(" where ").append(whereClause)
            .append(" COLLECTIONTIME >= '").append(stTime).append("' and COLLECTIONTIME <= '").append(endTime).append("'")
            .append(" group by ").append(videoSDTable).append(".PROBE_ID").append(" ORDER BY avgVal desc ").append(" ")
            .append(getLimitSuffix(limit)).append(" ").toString();
        nfLogger.finer("IPDVJitter Query ::" + qry);

    return qry;
  }


    public String getTopCallPathsByLatency(TimeObject timeObj,int limit){
      return getTopCallPathsByLatency(timeObj, limit, null);
    }

    public String getTopCallPathsByLatency(TimeObject timeObj,String srcName){
        return getTopCallPathsByLatency(timeObj, 5, srcName);
    }

    public String getTopCallPathsByLatency(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


    String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
    String whereClause = getSrcWhereClause(srcName);
    String qry =new StringBuilder().append("select  ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append(" COLLECTORNAME ").append(" , MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_OWLATENCY) as minVal,MAX(MAX_OWLATENCY) as maxVal,ROUND(AVG(AVG_OWLATENCY)").append(roundFunc).append(",0) as avgVal").append(", case when ").append(" AVG(AVG_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '").append("3").append("' else case when AVG(AVG_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY) ").append(" then '").append("1").append("' else case when AVG(AVG_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '").append("2").append("' end end end as ").append("Status").append(",case when ").append(" MAX(MAX_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '").append("3").append("' else case when MAX(MAX_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY) ").append(" then '").append("1").append("' else case when MAX(MAX_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '").append("2").append("' end end end as ").append("maxValStatus"
            ).append(" from ").append(voipJitterSD).append(" join ProbeGroup")
            .append(" on ProbeGroup.PROBE_ID = ").append(voipJitterSD).append(".PROBE_ID")
            .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
            .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
            .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
                .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
        .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" where ").append(whereClause)
            .append(" COLLECTIONTIME >= '").append(stTime).append("' and COLLECTIONTIME <= '").append(endTime).append("'")
            .append(" group by ").append(voipJitterSD)
            .append(".PROBE_ID").append(" ORDER BY avgVal desc ").append(" ")
            .append(getLimitSuffix(limit)).append(" ").toString();
        nfLogger.finer("Latency Query ::" + qry);
     return qry;
    }


    public String getTopCallPathsByVideoLatency(TimeObject timeObj,int limit){
        return getTopCallPathsByVideoLatency(timeObj, limit, null);
    }

    public String getTopCallPathsByVideoLatency(TimeObject timeObj,String srcName){
        return getTopCallPathsByVideoLatency(timeObj, 5, srcName);
    }

    public String getTopCallPathsByVideoLatency(TimeObject timeObj,int limit,String srcName){
      Timestamp stTime = timeObj.startTime;
      Timestamp endTime = timeObj.endTime;


      String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime);
      String whereClause = getSrcWhereClause(srcName);
      String qry =new StringBuilder().append("select  ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
              .append(" COLLECTORNAME ").append(" , MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_OWTT) as minVal,MAX(MAX_OWTT) as maxVal,ROUND(AVG(AVG_OWTT)").append(roundFunc).append(",0) as avgVal").append(", case when ").append(" AVG(AVG_OWTT) >= MIN(ThresholdValues.RISING_LATENCY) then '").append("3").append("' else case when AVG(AVG_OWTT) <= MIN(ThresholdValues.FALLING_LATENCY) ").append(" then '").append("1").append("' else case when AVG(AVG_OWTT) > MIN(ThresholdValues.FALLING_LATENCY) then '").append("2").append("' end end end as ").append("Status").append(",case when ").append(" MAX(MAX_OWTT) >= MIN(ThresholdValues.RISING_LATENCY) then '").append("3").append("' else case when MAX(MAX_OWTT) <= MIN(ThresholdValues.FALLING_LATENCY) ").append(" then '").append("1").append("' else case when MAX(MAX_OWTT) > MIN(ThresholdValues.FALLING_LATENCY) then '").append("2").append("' end end end as ").append("maxValStatus"
              ).append(" from ").append(videoSDTable).append(" join ProbeGroup")
              .append(" on ProbeGroup.PROBE_ID = ").append(videoSDTable).append(".PROBE_ID")
              .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
              .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
              .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
              .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
          .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" where ").append(whereClause)
              .append(" COLLECTIONTIME >= '").append(stTime).append("' and COLLECTIONTIME <= '").append(endTime).append("'")
              .append(" group by ").append(videoSDTable)
              .append(".PROBE_ID").append(" ORDER BY avgVal desc ").append(" ")
              .append(getLimitSuffix(limit)).append(" ").toString();
      return qry;
    }

    public String getTopCallPathsByMOS(TimeObject timeObj,int limit){
      return getTopCallPathsByMOS(timeObj, limit, null);
    }

    public String getTopCallPathsByMOS(TimeObject timeObj,String srcName){
        return getTopCallPathsByMOS(timeObj, 5, srcName);
    }

    public String getTopCallPathsByMOS(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


    String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
    String whereClause = getSrcWhereClause(srcName);
    String qry =new StringBuilder().append("select  ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append(" COLLECTORNAME ").append(" , ").append("MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,ROUND(MIN(MIN_MOS/100)")
            .append(roundFunc).append(",1) minVal,ROUND(MAX(MAX_MOS/100)").append(roundFunc).append(",1) maxVal,ROUND(AVG(AVG_MOS)/100").append(roundFunc).append(",1) as avgVal,")
            .append("case when").append(" AVG(AVG_MOS)/100 >= MIN(ThresholdValues.RISING_MOS) then '").append("1").append("' else case when ")
            .append(" AVG(AVG_MOS)/100 > MIN(ThresholdValues.FALLING_MOS) then '").append("2").append("' else case when AVG(AVG_MOS)/100 <= MIN(ThresholdValues.FALLING_MOS) then '")
            .append("3").append("' end end end as ").append("Status").append(",case when").append(" MIN(MIN_MOS)/100 >= MIN(ThresholdValues.RISING_MOS) then '").append("1").append("' else case when ")
            .append(" MIN(MIN_MOS)/100 > MIN(ThresholdValues.FALLING_MOS) then '").append("2").append("' else case when MIN(MIN_MOS)/100 <= MIN(ThresholdValues.FALLING_MOS) then '")
            .append("3").append("' end end end as ").append("minValStatus")
            .append("  from ").append(voipJitterTable).append(" join ProbeGroup")
            .append(" on ProbeGroup.PROBE_ID = ").append(voipJitterTable).append(".PROBE_ID")
            .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
            .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
            .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
            .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
        .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" where ").append(whereClause)
            .append(" COLLECTIONTIME >= '").append(stTime).append("' and COLLECTIONTIME <= '").append(endTime).append("'")
            .append(" group by ").append(voipJitterTable)
            .append(".PROBE_ID").append(" ORDER BY avgVal desc ").append(" ")
            .append(getLimitSuffix(limit)).append(" ").toString();
     return qry;
    }

    public String getTopCallPathsByPacketLoss(TimeObject timeObj,int limit){
      return getTopCallPathsByPacketLoss(timeObj, limit, null);
    }

    public String getTopCallPathsByPacketLoss(TimeObject timeObj,String srcName){
        return getTopCallPathsByPacketLoss(timeObj, 5, srcName);
    }

    public String getTopCallPathsByPacketLoss(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


     String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        String timeColumn = "COLLECTIONTIME";
        getGroupByExpression(voipJitterSD, timeColumn, (timeObj.getInt("timeUnit")), timeObj.getTimeZone());

    String whereClause = getSrcWhereClause(srcName);
    String qry =new StringBuilder().append("select ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append(" COLLECTORNAME ").append(" , ").append("MIN(").append(voipJitterSD)
            .append(".PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(PACKETLOSS_PERC) as minVal,MAX(PACKETLOSS_PERC) as maxVal,ROUND(AVG(PACKETLOSS_PERC)").append(roundFunc).append(",2) as avgVal,(SUM(TOTALCOMPLETIONS)*1000) as totalPackets,")
            .append(" case when ").append("").append(" (AVG(PACKETLOSS_PERC)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '").append("3").append("' else case when ")
            .append("(AVG(PACKETLOSS_PERC)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '").append("1").append("' else case when ").append("(AVG(PACKETLOSS_PERC)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '")
            .append("2").append("' end end end as ").append("Status,")
            .append(" case when ").append("").append(" (MAX(PACKETLOSS_PERC)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '").append("3").append("' else case when ")
            .append("(MAX(PACKETLOSS_PERC)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '").append("1").append("' else case when ").append("(MAX(PACKETLOSS_PERC)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '")
            .append("2").append("' end end end as ").append("maxValStatus")
            .append(" from ").append(voipJitterSD).append(" join ProbeGroup")
            .append(" on ProbeGroup.PROBE_ID = ").append(voipJitterSD).append(".PROBE_ID")
            .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
            .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
            .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
            .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
        .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" join ").append(totalStatsTable)
            .append(" on ( ").append(totalStatsTable).append(".PROBE_ID = ").append(voipJitterSD).append(".PROBE_ID").append(" and ")
            .append(totalStatsTable).append(".COLLECTIONTIME = ").append(voipJitterSD)
            .append(".COLLECTIONTIME) where ").append(whereClause).append(" ").append(voipJitterSD).append(".COLLECTIONTIME >= '")
            .append(stTime).append("' and ").append(voipJitterSD).append(".COLLECTIONTIME <= '").append(endTime)
            .append("' group by ProbeGroup.PROBE_ID order by avgVal").append(" desc ").append(getLimitSuffix(limit)).append(" ").toString();
    return qry;
    }

    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj,int limit){
        return getTopCallPathsByVideoPacketLoss(timeObj, limit, null);
    }

    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj,String srcName){
        return getTopCallPathsByVideoPacketLoss(timeObj, 5, srcName);
    }

    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


      String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
      String videoDataTable = DynamicTableHandler.getInstance().getVideoDataTable(stTime, endTime);
        String timeColumn = "COLLECTIONTIME";
        getGroupByExpression(videoDataTable, timeColumn, (timeObj.getInt("timeUnit")), timeObj.getTimeZone());

        String whereClause = getSrcWhereClause(srcName);
        String qry =new StringBuilder().append("select ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append(" COLLECTORNAME ").append(" , ").append("MIN(").append(videoDataTable)
                .append(".PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(TOTAL_PKT_LOST) as minVal,MAX(TOTAL_PKT_LOST) as maxVal,ROUND(SUM(TOTAL_PKT_LOST)").append(roundFunc).append(",2) as avgVal,(SUM(TOTALCOMPLETIONS)*1000) as totalPackets,")
                .append(" case when ").append("").append(" (SUM(TOTAL_PKT_LOST)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '").append("3").append("' else case when ")
                .append("(SUM(TOTAL_PKT_LOST)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '").append("1").append("' else case when ").append("(SUM(TOTAL_PKT_LOST)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '")
                .append("2").append("' end end end as ").append("Status,")
                .append(" case when ").append("").append(" (MAX(TOTAL_PKT_LOST)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '").append("3").append("' else case when ")
                .append("(MAX(TOTAL_PKT_LOST)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '").append("1").append("' else case when ").append("(MAX(TOTAL_PKT_LOST)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '")
                .append("2").append("' end end end as ").append("maxValStatus")
                .append(" from ").append(videoDataTable).append(" join ProbeGroup")
                .append(" on ProbeGroup.PROBE_ID = ").append(videoDataTable).append(".PROBE_ID")
                .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
                .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
                .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
                .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
            .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" join ").append(totalStatsTable)
                .append(" on ( ").append(totalStatsTable).append(".PROBE_ID = ").append(videoDataTable).append(".PROBE_ID").append(" and ")
                .append(totalStatsTable).append(".COLLECTIONTIME = ").append(videoDataTable)
                .append(".COLLECTIONTIME) where ").append(whereClause).append(" ").append(videoDataTable).append(".COLLECTIONTIME >= '")
                .append(stTime).append("' and ").append(videoDataTable).append(".COLLECTIONTIME <= '").append(endTime)
                .append("' group by ProbeGroup.PROBE_ID order by avgVal").append(" desc ").append(getLimitSuffix(limit)).append(" ").toString();
        nfLogger.finer("PacketLoss Query ::" + qry);

    return qry;
    }

} //----- End of IpslaQueryGenerator class ------//
