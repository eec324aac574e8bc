/*
 * Adjusts, per message name, the message-board entry passed to modifyMsgProperty and returns a
 * boolean for it. For most names, users who are not admins get a different localized text and the
 * result is true. Some names depend on the server OS, a license limit, an enabled module id or the
 * add-on license state, and some of these return false. Several add-on license names run into each
 * other through case fall-through. The static helper hides or unhides a named message action
 * depending on whether a table has rows that match a criteria.
 */
package com.adventnet.me.opmanager.message.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.message.MsgHandler;
import com.adventnet.me.opmanager.message.cache.beans.MsgContent;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.ipam.AddOnLicenseOpUtilsTask;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Overrides modifyMsgProperty from MsgHandler and changes the MsgContent it is given in place, so
 * the caller sees the new title and content on the same object.
 */
public class OPUMsgHandler extends MsgHandler {

	/**
	 * Only the static helper writes to this logger.
	 */
	private static Logger logger = Logger.getLogger(OPUMsgHandler.class.getName());

	@Override
	public boolean modifyMsgProperty(MsgContent msg, Map<String, Object> dataMap, HttpServletRequest request) throws Exception {
		// A String switch on a null name throws NullPointerException, so every message reaching
		// this handler needs a name.
		String messageName = msg.getMsgName();

		switch (messageName) {
			// For this case and the similar ones below, admins keep the stored content, others get
			// the _MSG_USER text from NmsUtil.GetString, and the result is true for both.
			case "OpUSubnetisnotadded" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NO_SUBNETS_ADDED_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUSwitchisnotadded" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.SWITCH_NOT_ADDED_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpURouterisnotadded" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.ROUTERS_NOT_ADDED_MSG_USER"));
				}
				return Boolean.TRUE;
			// Both IPv6 names share one non-admin text.
			case "OpUIpv6Globalisnotadded" :
			case "OpUIpv6isnotadded" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NO_GLOBAL_PREFIX_ADDED_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUDiscoverSubnets":
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.DISCOVER_SUBNETS_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUApproveSubnets" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.APPROVE_SUBNETS_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUSubnetScheduler" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.SCHEDULED_SCANNING_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUAdConfigured" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.AD_NOT_CONFIGURED_MSG_USER"));
				}
				return Boolean.TRUE;	
			
			// Both email names share one non-admin text.
			case "OpUEmailConfigured" :				
			case "OpUSPMEmailNotConfigured" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.EMAIL_NOT_CONFIGURED_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUCustomColumnisnotadded" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.ADD_CUSTOM_COLUMN_MSG_USER"));
				}
				return Boolean.TRUE;	
			case "OpUSPMCustomColumnisnotadded" :
				if (!UserUtil.getInstance().isAdminUser()) {
					// This text comes from the opu.views key prefix, not opu.msgbd like the other
					// cases.
					msg.setMsgContent(NmsUtil.GetString("opu.views.SPM_ADD_CUSTOM_COLUMN_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUIpamPublish" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.AUTO_PUBLISH_NOT_ENABLED_MSG_USER"));
				}
				return Boolean.TRUE;
		    case "OpUDiscoverv6Hosts" :
		        if(!UserUtil.getInstance().isAdminUser()){
		            msg.setMsgContent(NmsUtil.GetString("opu.msgbd.DISCOVER_V6_HOSTS_MSG_USER"));
		        }
		        return Boolean.TRUE;
			case "OpUSPMPublishLocation" :
				if (!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.PHYSICAL_LOCATION_NOT_SPECIFIED_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUNotSeeingMac" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NOT_SEEING_MAC_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUMarkTrusted" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.MARK_TRUSTED_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUConfigScheduleBkp" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.SCHEDULE_BACKUP_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUConfigCompareConfig" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.COMPARE_CONFIG_FILES_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUConfigUploadConfig" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.UPLOAD_CONFIG_FILES_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUChangeTftpRoot" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.CHANGE_TFTP_ROOT_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUSwitchScheduleScan" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.SCHEDULED_SCANNING_SWITCH_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpURouterScheduleScan" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.SCHEDULED_SCANNING_ROUTER_MSG_USER"));
				}
				return Boolean.TRUE;				
			case "OpUSwitchNotGrouped" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.SWITCH_NOT_GROUPED_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUportPolicy" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.PORT_POLICY_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUTransientMeaning" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.TRANSIENT_MEANING_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUSPMExcludeTrunk" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.EXCLUDE_TRUNK_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUShowAllInterfaces" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NOT_SEEING_PORTS_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUAuthViaAD" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.AUTH_VIA_AD_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUNotSeeingAllIP" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NOT_SEEING_ALL_IP_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUImportPort" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.IMPORT_PORT_MSG_USER"));
				}
				return Boolean.TRUE;
			case "OpUAutoPublish" :
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.AUTO_PUBLISH_MSG_USER"));
				}
				return Boolean.TRUE;
			// These two names skip the role check and depend only on the JVM os.name property:
			// trimmed and lowercased, it must contain "windows". For example, "Windows Server
			// 2019" gives true and "Linux" gives false.
			case "OpUWmiSettingsNotConfigured" :
			case "OpUADScanNotConfigured" :
				if(!System.getProperty("os.name").trim().toLowerCase().contains("windows")){
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			// The OS check runs first, so on a non-Windows host the result is false before the
			// role is looked at.
			case "OpUNoDeviceAddedDHCP" :
				if(!System.getProperty("os.name").trim().toLowerCase().contains("windows")){
					return Boolean.FALSE;
				}	
				if(!UserUtil.getInstance().isAdminUser()) {
					msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NO_DEVICE_ADDED_MSG_USER"));
				}
				return Boolean.TRUE;

			case "OpUNoDeviceAddedConfig" :
				// When the limit is exceeded, the title and content are replaced for every user,
				// admins included, with 1 and the sales email text as format arguments. Otherwise
				// only non-admins get a new text.
				if (OpUtilsLicenseManager.isCFMLicenseExceeded()) {
	                msg.setMsgTitle(I18nUtil.getMsg("opu.msgbd.LICENSE_LIMIT_EXCEEDED"));
					msg.setMsgContent(I18nUtil.getMsg("opu.common.BuyProfessionalEdition", new Object[] { 1, I18nUtil.getMsg("opu.url.sales_email") }));
				}
				else {
					if(!UserUtil.getInstance().isAdminUser()) {
						msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NO_DEVICE_ADDED_MSG_USER"));
					}
				}
				return Boolean.TRUE;
			case "OpUNoDeviceAddedBWM" :
				if (OpUtilsLicenseManager.isBWMLicenseExceeded()) {
					msg.setMsgTitle(I18nUtil.getMsg("opu.msgbd.LICENSE_LIMIT_EXCEEDED"));
					// This branch uses its own key and passes 10 as the first format argument.
					msg.setMsgContent(I18nUtil.getMsg("opu.common.BuyProfessionalEditionBWM", new Object[] { 10, I18nUtil.getMsg("opu.url.sales_email") }));
				}
				else {
					if(!UserUtil.getInstance().isAdminUser()) {
						msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NO_DEVICE_ADDED_MSG_USER"));
					}
				}
				return Boolean.TRUE;
			case "OpUNoDeviceAddedNWM" :
				if (OpUtilsLicenseManager.isNWMLicenseExceeded()) {
					msg.setMsgTitle(I18nUtil.getMsg("opu.msgbd.LICENSE_LIMIT_EXCEEDED"));
					// This branch uses the same key as the config case but passes 10 instead of 1.
					msg.setMsgContent(I18nUtil.getMsg("opu.common.BuyProfessionalEdition", new Object[] { 10, I18nUtil.getMsg("opu.url.sales_email") }));
				}
				else {
					if(!UserUtil.getInstance().isAdminUser()) {
						msg.setMsgContent(NmsUtil.GetString("opu.msgbd.NO_DEVICE_ADDED_MSG_USER"));
					}
				}
				return Boolean.TRUE;
			case "OpUIsNotEnabledInOPM" :

				// If the enabled module ids contain 5, the result is false. Otherwise control
				// falls into the OpUAddOnLicense checks below.
				if (OpManagerServerUtil.getEnabledModuleIds().contains(5)) {
					return Boolean.FALSE;
				}
				// falls through to the add-on license checks
			case "OpUAddOnLicense" :

				// Evaluation users get false before any collector or reminder logic runs.
				if (LicenseUtil.isEvaluationUserNew()) {
					return Boolean.FALSE;
				}

				// Collector servers always return from this block. Servers that are not collectors
				// fall through to the reminder case.
				if (NFAEEUtil.getInstance().isCollectorServer()) {
					// The remaining days must be from 1 to 32 inclusive: 20 takes this branch,
					// while 0 or 40 take the else branch with the collector message. The day count
					// is read twice, once per bound.
					if(OpUtilsLicenseManager.getIPAMAddonRemainingDays() > 0 && OpUtilsLicenseManager.getIPAMAddonRemainingDays() <= 32) {
					
					// The scheduler is turned on first. Then the SystemSettings row whose PROPNAME
					// is isOpUtilsAddOnEnabled gets PROPVAL "true", and the OpUAddOnLicense action
					// is hidden.
					AddOnLicenseOpUtilsTask.enableAddOnLicenseScheduler("ADDON_OPUTILS_LICENSE");
					try {
						 UpdateQuery updateQuery = new UpdateQueryImpl("SystemSettings");
			             updateQuery.setUpdateColumn("PROPVAL", "true");
			             Criteria criteria = new Criteria(new Column("SystemSettings", "PROPNAME"), "isOpUtilsAddOnEnabled", 0);      
			             updateQuery.setCriteria(criteria);
			             DataAccess.update(updateQuery);
			             // Any exception from the update or the hide call is caught with nothing
			             // logged, so false is returned even when these steps fail.
			             MessageProvider.getInstance().hideMessageForAction("OpUAddOnLicense");
					} catch (Exception e) {
						
					}
					// False is returned after the add-on is turned on, and the message content is
					// left unchanged.
					return Boolean.FALSE;
					} else {
						// Outside the 1 to 32 day window, the collector gets this text and the
						// result is true.
						msg.setMsgContent(NmsUtil.GetString("opu.msgbd.IPAM_NFA_ADDON_NOT_ENABLED_COLLECTOR"));
						return Boolean.TRUE;
					}
					
				}
				// falls through to the expiry reminder
			case "OpUAddOnLicenseReminder" :
			// Only 15 or more remaining days sets content. Negative days, 0 to 14 days, or a
			// disabled add-on all leave the switch and end in the true at the bottom.
			if(OpUtilsLicenseManager.isOpUtilsAddOnEnabled()) {
				if (OpUtilsLicenseManager.getIPAMAddonRemainingDays() < 0) {
				} else if (OpUtilsLicenseManager.getIPAMAddonRemainingDays() < 15) {
				} else {
					// The one format argument is the day count joined to the expiry date. For
					// example, 30 days with expiry date D gives "30- (D) ".
					msg.setMsgContent(MessageFormat.format(NmsUtil.GetString("opu.msgbd.IPAM_ADDON_LICENSE_ABOUT_TO_EXPIRE_MSG"), OpUtilsLicenseManager.getIPAMAddonRemainingDays() + "- (" + OpUtilsLicenseManager.getIPAMAddonExpiryDate() + ") "));
					return Boolean.TRUE;
				} 
			}
			
		}
	// Names with no case, and cases that leave the switch without their own return, give true with
	// the message unchanged.
	return true;
	}

/**
 * Reads the rows of tableName that match criteria. It unhides messageToHide when there are none
 * and hides it when there is at least one. For example, zero rows of a table mean the message
 * shows again, while any matching row hides it.
 */
public static void checkWhetherToHideOrUnHideMessage(String tableName,String messageToHide,Criteria criteria) 
{
	 try
	    {
		DataObject dataObj=DataAccess.get(tableName,criteria);
				
	       	// A null DataObject counts the same as an empty one, so the message is unhidden.
	       	if((dataObj == null || dataObj.size(tableName) <= 0))
	       	{	
	        MessageProvider.getInstance().unhideMessageForAction(messageToHide);
	       	}

	       	// This condition is the exact opposite of the one above, so each call runs only one of
	       	// the two actions.
	       	if(dataObj != null && dataObj.size(tableName) > 0)
	       	{
	       		MessageProvider.getInstance().hideMessageForAction(messageToHide);
	       	}
	      	      
			}
	        catch(Exception ex)
	        {
	        	// On failure neither action runs, so the message keeps its earlier hidden state.
	        	// The exception is logged at WARNING and its stack trace printed.
	        	logger.log(Level.WARNING, "Exception occured while checkWhetherToHideOrUnHideMessage() in OPUMsgHandler.java ==>{0} ",ex);
	        	ex.printStackTrace();
	        }
	}

}
