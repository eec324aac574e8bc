<% String[] shown = {"retriveAction", "elementid", "elementvalue", "namesuggestions", "getprocess",
        "traditionalnfastr", "traditionalnfacount", "intassignstr", "intassigncount", "flowexpstr", "flowexpcount", "flowrecstr", "flowreccount",
        "flowmonstr", "flowmoncount", "mediarecstr", "mediareccount", "mediamonstr", "mediamoncount", "mediapolicystr", "mediapolicycount",
        "routerip", "action", "configid", "nameofconfig", "desc", "exp", "exp_briefsummary", "rec", "rec_briefsummary", "info", "flowrecordtype",
        "dstip", "port", "classinfo", "monname", "samplerenabled", "direction", "directionstr", "totalintsAssigned",
        "interfacenameStrIN", "interfaceindexStrIN", "interfacenameStrOUT", "interfaceindexStrOUT"}; %>
<%@ include file="/WEB-INF/attributes.jspf" %>
