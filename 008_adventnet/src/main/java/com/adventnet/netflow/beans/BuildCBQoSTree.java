/*
 * Renders the class-based QoS configuration of one interface and policy direction as a nested XML
 * tree of item elements, returned as bytes. buildQosTree runs one joined query across the QoS id,
 * policy, class, match, queue, shaping, policing, marking and child-policy tables and keeps the
 * result in configDO. It then creates the DOM document. fillClassDetails walks configDO down from
 * the policy row, adding class, match and action items and recursing into child policies, and
 * createElement stamps each node with a counter id. Interface and direction come from the
 * constructor or setPolicySettings, and otherwise default to 0 and 1.
 */
package com.adventnet.netflow.beans;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BuildCBQoSTree {
    /**
     * Interface and direction filters for the query; the no-arg constructor leaves them at 0 and
     * 1.
     */
    private int interfaceID = 0;
    private int policyDirection = 1;
    private long lastUpdateTime = 0L;
    /**
     * Query result shared by buildQosTree and fillClassDetails; each build replaces it, and the
     * tree walk reads only from it, never from the database.
     */
    private DataObject configDO = null;
    /**
     * Counter behind every id attribute; it is never reset, so a second build on the same instance
     * continues numbering where the first stopped.
     */
    private int id = 0;
    /**
     * The DOM being built; createElement writes into it, so tree nodes can only be made after
     * buildQosTree has created the document.
     */
    private Document document;
    private static Logger nfLogger     = Logger.getLogger("com.adventnet.netflow");

    public BuildCBQoSTree(){}


    public BuildCBQoSTree(int interfaceID, int policyDirection){
        this.interfaceID = interfaceID;
        this.policyDirection = policyDirection;
    }

    /**
     * Lets one instance be reused for another interface or direction; the next buildQosTree call
     * picks up the new values.
     */
    public void setPolicySettings(int interfaceID, int policyDirection){
        this.interfaceID = interfaceID;
        this.policyDirection = policyDirection;
    }

    /**
     * Returns the serialized XML tree, or null when the query cannot be built or fetched, when no
     * policy row matches, or when building the tree throws.
     */
    public byte[] buildQosTree(){
        SelectQuery sq             = null;
        String result             = null;
        String idGenTable        = "QosIdGen";
        String policyTable       = "QosConfigPolicyDetails";
        String classTable        = "QosClassDetails";
        String childPolicyTable = "QosChildPolicyDetails";
        String matchTable        = "QosMatchStmtDetails";
        String queueTable        = "QosQueueDetails";

        String tsTable         = "QosTsDetails";
        String policeTable    = "QosPoliceDetails";
        String setTable         = "QosSetDetails";

        try {
            sq = new SelectQueryImpl(new Table(idGenTable));
            // QosIdGen is the base table; the policy and child-policy left joins both key on its
            // POLICY_ID, so an id carries policy details when it matches a policy row and
            // child-policy details when it matches a CHILDPOLICY_ID.
            sq.addJoin(new Join(idGenTable, idGenTable, policyTable, policyTable, new Criteria(new Column(idGenTable, "POLICY_ID"),new Column(policyTable, "POLICY_ID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
            sq.addJoin(new Join(idGenTable, idGenTable, childPolicyTable, childPolicyTable, new Criteria(new Column(idGenTable, "POLICY_ID"),new Column(childPolicyTable, "CHILDPOLICY_ID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
            // The only inner join: ids with no class rows drop out of the result, while the match,
            // queue, shaping, policing and marking joins below are optional for each class.
            sq.addJoin(new Join(idGenTable, idGenTable, classTable, classTable, new Criteria(new Column(idGenTable, "POLICY_ID"),new Column(classTable, "POLICY_ID"),QueryConstants.EQUAL),Join.INNER_JOIN));  
            sq.addJoin(new Join(classTable, classTable, matchTable, matchTable, new Criteria(new Column(classTable, "CLASS_ID"),new Column(matchTable, "CLASS_ID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
            sq.addJoin(new Join(classTable, classTable, queueTable, queueTable, new Criteria(new Column(classTable, "CLASS_ID"),new Column(queueTable, "CLASS_ID"), QueryConstants.EQUAL),Join.LEFT_JOIN));
            sq.addJoin(new Join(classTable, classTable, tsTable, tsTable, new Criteria(new Column(classTable, "CLASS_ID"),new Column(tsTable, "CLASS_ID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
            sq.addJoin(new Join(classTable, classTable, policeTable, policeTable, new Criteria(new Column(classTable, "CLASS_ID"),new Column(policeTable, "CLASS_ID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
            sq.addJoin(new Join(classTable, classTable, setTable, setTable, new Criteria(new Column(classTable, "CLASS_ID"),new Column(setTable, "CLASS_ID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
                     
            Criteria criteria = new Criteria(new Column(idGenTable, "INTERFACE_ID"),interfaceID,QueryConstants.EQUAL);
            Criteria directionCriteria = new Criteria(new Column(policyTable, "POLICY_DIRECTION"),policyDirection,QueryConstants.EQUAL);

            String nullValue = null;
            // Direction may equal the requested value or be null; the null branch keeps ids for
            // which the policy left join found no row, so they stay in configDO for
            // fillClassDetails to reach.
            directionCriteria = directionCriteria.or(new Criteria(new Column(policyTable, "POLICY_DIRECTION"),nullValue,QueryConstants.EQUAL));
            criteria = criteria.and(directionCriteria);
            sq.setCriteria(criteria);
            
            // Every column that fillClassDetails later reads from configDO rows is selected here.
            sq.addSelectColumn(new Column(idGenTable, "POLICY_ID"));
            sq.addSelectColumn(new Column(idGenTable, "INTERFACE_ID"));

            sq.addSelectColumn(new Column(policyTable, "POLICY_ID"));
            sq.addSelectColumn(new Column(policyTable, "POLICY_DIRECTION"));
            sq.addSelectColumn(new Column(policyTable, "POLICY_NAME"));

            sq.addSelectColumn(new Column(childPolicyTable, "CLASS_ID"));
            sq.addSelectColumn(new Column(childPolicyTable, "CHILDPOLICY_ID"));
            sq.addSelectColumn(new Column(childPolicyTable, "CHILDPOLICY_NAME"));

            sq.addSelectColumn(new Column(classTable, "POLICY_ID"));
            sq.addSelectColumn(new Column(classTable, "CLASS_ID"));
            sq.addSelectColumn(new Column(classTable, "CLASS_NAME"));

            sq.addSelectColumn(new Column(matchTable, "MATCH_ID"));
            sq.addSelectColumn(new Column(matchTable,"CLASS_ID"));
            sq.addSelectColumn(new Column(matchTable, "MATCH_STMT"));

            sq.addSelectColumn(new Column(queueTable, "CLASS_ID"));
            sq.addSelectColumn(new Column(queueTable, "BANDWIDTH"));
            sq.addSelectColumn(new Column(queueTable, "BANDWIDTH_UNITS"));
            sq.addSelectColumn(new Column(queueTable, "QUEUE_SIZE"));
            sq.addSelectColumn(new Column(queueTable, "QUEUE_UNITS"));
            sq.addSelectColumn(new Column(queueTable, "PRIORITY_ENABLED"));
            sq.addSelectColumn(new Column(queueTable, "FAIRQUEUE_ENABLED"));


            sq.addSelectColumn(new Column(tsTable, "CLASS_ID"));
            sq.addSelectColumn(new Column(tsTable, "CFG_RATE"));
            sq.addSelectColumn(new Column(tsTable, "BURST_SIZE"));
            sq.addSelectColumn(new Column(tsTable, "EXT_BURST_SIZE"));
            sq.addSelectColumn(new Column(tsTable, "LIMIT_TYPE"));
            sq.addSelectColumn(new Column(tsTable, "ADAPTIVE_ENABLED"));
            sq.addSelectColumn(new Column(tsTable, "ADAPTIVE_RATE"));

            sq.addSelectColumn(new Column(policeTable, "CLASS_ID"));
            sq.addSelectColumn(new Column(policeTable, "CFG_RATE"));
            sq.addSelectColumn(new Column(policeTable, "BURST_SIZE"));
            sq.addSelectColumn(new Column(policeTable, "EXT_BURST_SIZE"));
            sq.addSelectColumn(new Column(policeTable, "CONFORM_ACTION"));
            sq.addSelectColumn(new Column(policeTable, "EXCEED_ACTION"));
            sq.addSelectColumn(new Column(policeTable, "VIOLATE_ACTION"));

            sq.addSelectColumn(new Column(setTable, "CLASS_ID"));
            sq.addSelectColumn(new Column(setTable, "DSCP_VALUE"));
            sq.addSelectColumn(new Column(setTable, "IP_VALUE"));
            sq.addSelectColumn(new Column(setTable, "QOSGROUP_VALUE"));
            sq.addSelectColumn(new Column(setTable, "COS_VALUE"));
            sq.addSelectColumn(new Column(setTable, "MPLS_VALUE"));
            sq.addSelectColumn(new Column(setTable, "DISCARDCLASS_VALUE"));
        }
        catch(Exception er){
            nfLogger.severe("error occured while qrying QoS tree construction .." + er);
            return null;
        }
        try{
            // A failed fetch is logged at info level and ends the build with null.
            configDO = NetFlowPersistenceRemote.getPersistence().get(sq);
            nfLogger.fine("BuildTree Config DO " + configDO);
        }catch(Exception er){
            nfLogger.info("error caught while fetching qos tree config info.." + er);
            return null;
        }
       
        try{
            // A single policy row becomes the root; with no matching policy row there is no tree
            // and null is returned.
            Row parentPolicy = configDO.getRow(policyTable);
            if(parentPolicy == null)
                return null;
            // The root policy id seeds the first fillClassDetails call, and its name forms the top
            // item text, e.g. "Policy Map : " followed by the name.
            int parentPolicy_id = (Integer)parentPolicy.get("POLICY_ID");
            String parentPolicyName = (String)parentPolicy.get("POLICY_NAME");

            nfLogger.info("fetching qos Tree for policy :"+parentPolicyName);

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder  documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();

            // On a fresh instance the root gets id 0, the policy item 1 and its first class 2,
            // because every createElement call takes the next counter value.
            Element rootElement = document.createElement("tree");
            rootElement.setAttribute("id",String.valueOf(id++));
            document.appendChild(rootElement);

            String itemText = "Policy Map : "+parentPolicyName;
            Element policy = createElement(itemText);
            fillClassDetails(policy,parentPolicy_id);
            rootElement.appendChild(policy);
            // Serialization happens only after the whole tree, including child policies, has been
            // attached.
            result = convertXMLToString(document);


        }catch(Exception er){
            nfLogger.severe("error occur while building xml file ; "+ er);
            return null;
        }
        
        // Encoded with the platform default charset.
        return result.getBytes();

    }
    /**
     * Appends one item per class of policy_id, each holding a Matches list, an Action(s) section
     * and at most one child-policy item. Errors are logged and swallowed: classes already appended
     * stay, the failing class is lost, and a failure inside a recursive call does not stop its
     * caller.
     */
    private void fillClassDetails(Element policy, int policy_id){
        try{
        Iterator classItr = configDO.getRows("QosClassDetails",new Criteria(new Column("QosClassDetails","POLICY_ID"),Integer.valueOf(policy_id),QueryConstants.EQUAL));
        while(classItr.hasNext()){
            Row classRow = (Row)classItr.next();
            int classId = (Integer)classRow.get("CLASS_ID");
            String className = (String)classRow.get("CLASS_NAME");

            String classText = "Class Map : "+className;
            Element classElt = createElement(classText);

            // The Matches header is appended even when the class has no match rows, giving an
            // empty list.
            Iterator matchItr = configDO.getRows("QosMatchStmtDetails",new Criteria(new Column("QosMatchStmtDetails","CLASS_ID"),Integer.valueOf(classId),QueryConstants.EQUAL));
            Element matchHeader = createElement("Matches");
            while(matchItr.hasNext()){
                Row matchRow = (Row)matchItr.next();
                String matchName = (String)matchRow.get("MATCH_STMT");
                Element match = createElement(matchName);
                matchHeader.appendChild(match);
            }
            classElt.appendChild(matchHeader);
            // Each action section appears only when configDO holds a row for this class; getRow
            // returns one row, so only one queue, shaping, policing or marking row per class is
            // shown.
            Element actionHeader = createElement("Action(s)");
            Row qRow = configDO.getRow("QosQueueDetails",new Criteria(new Column("QosQueueDetails","CLASS_ID"),Integer.valueOf(classId),QueryConstants.EQUAL));
            if(qRow != null){
                int bandwidth = (Integer)qRow.get("BANDWIDTH");
                String bandwidthUnits = (String)qRow.get("BANDWIDTH_UNITS");
                long queueSize = (Long)qRow.get("QUEUE_SIZE");
                String queUnit = (String)qRow.get("QUEUE_UNITS");
                boolean flowEnabled = (Boolean)qRow.get("FAIRQUEUE_ENABLED");
                boolean priorityEnabled = (Boolean)qRow.get("PRIORITY_ENABLED");
                nfLogger.fine("Tree que bandwidth : "+bandwidth+"\tunits "+bandwidthUnits);
                String bandwidthAllot = "Bandwidth   : "+bandwidth+"  "+bandwidthUnits;
                Element queHeader = createElement("Queueing");
                Element bandwidthElt = createElement(bandwidthAllot);
                queHeader.appendChild(bandwidthElt);
                queHeader.appendChild(bandwidthElt);
                
                // A queue size of zero means no Queue Limit item; the fair-queue and priority
                // items appear only when their flags are true.
                if(queueSize != 0){
                    String queLimit = "Queue Limit : "+queueSize+" "+queUnit;
                    Element queElt = createElement(queLimit);
                    queHeader.appendChild(queElt);
                }
                if(flowEnabled){
                    Element fairElt = createElement("Fair-Queue : Enabled");
                    queHeader.appendChild(fairElt);
                }
                if(priorityEnabled){
                    Element priorityElt = createElement("Priority : Enabled");
                    queHeader.appendChild(priorityElt);
                }
                actionHeader.appendChild(queHeader);
                
            }
            Row tsRow = configDO.getRow("QosTsDetails",new Criteria(new Column("QosTsDetails","CLASS_ID"),Integer.valueOf(classId),QueryConstants.EQUAL));
            if(tsRow != null){
               int cfgRate = (Integer)tsRow.get("CFG_RATE");
               int burstRate = (Integer)tsRow.get("BURST_SIZE");
               int extRate = (Integer)tsRow.get("EXT_BURST_SIZE");
               boolean adaptiveEnabled = (Boolean)tsRow.get("ADAPTIVE_ENABLED");
               // The adaptive rate is read only when adaptive shaping is on; otherwise it stays 0
               // and its item is omitted.
               int adaptiveRate = 0;
               if(adaptiveEnabled)
                adaptiveRate = (Integer)tsRow.get("ADAPTIVE_RATE");
               String limitType = (String)tsRow.get("LIMIT_TYPE");
               nfLogger.fine("Tree TS info : "+cfgRate+"\t"+burstRate+"\t"+extRate+"\t"+adaptiveEnabled+"\t"+adaptiveRate+"\tlimitType :"+limitType);
               Element tsHead = createElement("Traffic Shapping");
               Element tsElt = createElement("Average Rate      : "+cfgRate);
               tsHead.appendChild(tsElt); 
               tsElt = createElement("Normal Burst Size : "+burstRate);
               tsHead.appendChild(tsElt);
               tsElt = createElement("Excess Burst Size : "+extRate);
               tsHead.appendChild(tsElt);
               tsElt = createElement("Limit Type        : "+limitType);
               tsHead.appendChild(tsElt);
               if(adaptiveEnabled){
                tsElt = createElement("Adaptive Rate     : "+adaptiveRate);
                tsHead.appendChild(tsElt);
               }
               actionHeader.appendChild(tsHead);
               
            }
            Row policeRow = configDO.getRow("QosPoliceDetails",new Criteria(new Column("QosPoliceDetails","CLASS_ID"),Integer.valueOf(classId),QueryConstants.EQUAL));
            if(policeRow != null){
                // Policing rates and burst sizes are read as Long, unlike the Integer shaping
                // values above.
                long cfgRate = (Long)policeRow.get("CFG_RATE");
                long burstRate = (Long)policeRow.get("BURST_SIZE");
                long extRate = (Long)policeRow.get("EXT_BURST_SIZE");
                String conformAction = (String)policeRow.get("CONFORM_ACTION");
                String exceedAction = (String)policeRow.get("EXCEED_ACTION");
                String violateAction = (String)policeRow.get("VIOLATE_ACTION");
                Element policeHead = createElement("Traffic Policing");
                nfLogger.fine("Tree : Police ; "+cfgRate+"\tbr : "+burstRate+"\tCA "+conformAction+"\tEA :"+exceedAction+"\tVA :"+violateAction);
                Element policeElt = createElement("Average Rate      : "+cfgRate);
                policeHead.appendChild(policeElt);
                policeElt = createElement("Normal Burst Size : "+burstRate);
                policeHead.appendChild(policeElt);
                policeElt = createElement("Excess Burst Size : "+extRate);
                policeHead.appendChild(policeElt);
                policeElt = createElement("Conform Action    : "+conformAction);
                policeHead.appendChild(policeElt);
                policeElt = createElement("Exceed Action     : "+exceedAction);
                policeHead.appendChild(policeElt);
                policeElt = createElement("Violate Action    : "+violateAction);
                policeHead.appendChild(policeElt);
                
                actionHeader.appendChild(policeHead);
            }
            Row setRow = configDO.getRow("QosSetDetails",new Criteria(new Column("QosSetDetails","CLASS_ID"),Integer.valueOf(classId),QueryConstants.EQUAL));
            if(setRow != null){
                int dscp = (Integer)setRow.get("DSCP_VALUE");
                int ip = (Integer)setRow.get("IP_VALUE");
                int qosGrp = (Integer)setRow.get("QOSGROUP_VALUE");
                int cos = (Integer)setRow.get("COS_VALUE");
                long mpls = (Long)setRow.get("MPLS_VALUE");
                long discardClass = (Long)setRow.get("DISCARDCLASS_VALUE");
                // Each marking value of zero is treated as unset and skipped; if all six are zero,
                // the Marking header is still added, but empty.
                Element setHead = createElement("Marking");
                if(dscp != 0){
                   Element dscpElt = createElement("DSCP  : "+dscp);
                    setHead.appendChild(dscpElt);
                }
                if(ip != 0){
                    Element ipElt = createElement("IP Precedence : "+ip);
                    setHead.appendChild(ipElt);
                }
                if(qosGrp != 0){
                    Element qosElt = createElement("QoS Group : "+qosGrp);
                    setHead.appendChild(qosElt);
                }
                if(cos != 0){
                    Element cosElt = createElement("COS : "+cos);
                    setHead.appendChild(cosElt);
                }
                if(mpls != 0){
                    Element mplsElt = createElement("MPLS  : "+mpls);
                    setHead.appendChild(mplsElt);
                }
                if(discardClass != 0){
                    Element discardElt = createElement("Discard Class  : "+discardClass);
                    setHead.appendChild(discardElt);
                }
                actionHeader.appendChild(setHead);
            }
            classElt.appendChild(actionHeader);
            // child policy attached to this class, filled recursively
            Iterator childItr = configDO.getRows("QosChildPolicyDetails",new Criteria(new Column("QosChildPolicyDetails","CLASS_ID"),Integer.valueOf(classId),QueryConstants.EQUAL));
            // Only the first child-policy row for the class is used. The recursion looks up
            // classes whose POLICY_ID equals the child policy id, so it finds them only if they
            // came back in configDO; nesting ends at a class with no child-policy row.
            if(childItr.hasNext()){
                Row childRow = (Row)childItr.next();
                int child_Policy_Id = (Integer)childRow.get("CHILDPOLICY_ID");
                String childPolicyName = (String)childRow.get("CHILDPOLICY_NAME");
                Element childElt = createElement("ChildPolicy : "+childPolicyName);
                nfLogger.fine("Tree : going to fetch childpolicydetails : "+childPolicyName);
                fillClassDetails(childElt, child_Policy_Id);
                classElt.appendChild(childElt);
            }
            // The class item joins the policy only after all its parts are built, so an exception
            // mid-class leaves that class out.
            policy.appendChild(classElt);

        }
        
        }
        catch(Exception er){
            nfLogger.severe("error while fetching Qosconfig objects :"+er);
        }
    }

    /**
     * Each tree node is an item with display text, open set to "true" and a unique id taken from
     * the shared counter.
     */
    private Element createElement(String itemText){
        Element elt =  document.createElement("item");
        elt.setAttribute("text",itemText);
        elt.setAttribute("open","true");
        elt.setAttribute("id",String.valueOf(id++));
        return elt;
    }

    /**
     * Uses an identity Transformer, so the DOM is serialized unchanged; any failure is printed to
     * standard output and yields null.
     */
    public String convertXMLToString(Document document){
        try {

            TransformerFactory transformerFactory =   TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            StringWriter writer = new StringWriter();
            DOMSource source = new DOMSource(document);
            Result dest = new StreamResult(writer);
            transformer.transform(source,dest);
            nfLogger.fine("Xml content : " +writer.toString());
            return writer.toString();

        } catch (Exception ex) {
          System.out.println("excep. while trying to convert xml file : "+ex);
           return null;
        }

        
    }

    /**
     * The timestamp is only stored and returned here; buildQosTree neither reads nor sets it.
     */
    public long getLastUpdatedTime(){
        return lastUpdateTime;
    }

    public void setLastUpdatedTime(long updatedTime){
        lastUpdateTime = updatedTime;
    }

}
