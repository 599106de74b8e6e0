/*
 * Parses a JSON resource response into lookup tables of resources (rcs) and groups, held in a
 * process-wide singleton. load() stores the "Resource" object. loadRcs() then resolves each rc's
 * hosts through the DNS table, indexes the rc by id, and files the rcs that shouldSkip() keeps
 * under their group id. loadRcGroups() marks the groups that received rcs as active, and
 * loadEasyLinks() indexes easy-link rcs. The DNS, rc-list and file-lock tables and the desktop id
 * list are built lazily on first use and cached for the instance's life, so reset() is the way to
 * rebuild them.
 */
package app.config2;

import app.parser.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResourceConfig {
	public static final String TAG = "a";
	public static boolean enabled = true;

	/**
	 * Codes matched against an rc's "type" string after Integer.parseInt.
	 */
	public static final int TYPE_WEB = 0;
	public static final int TYPE_DESKTOP = 1;
	public static final int TYPE_VPN = 2;

	/**
	 * An rc whose lowercased "svc" equals this is skipped unless RemoteConfig reports ICS or
	 * later.
	 */
	public static final String VIP_ALL = "vipall";
	public static final int MAX_COUNT = 64;
	public static final int MAX_RETRIES = 10;

	/**
	 * Desktop service names; every comparison lowercases both sides, so "RemoteApp" matches
	 * REMOTE_APP.
	 */
	public static final String TERMINAL_SERVICE = "Terminal Service";
	public static final String REMOTE_APP = "REMOTEAPP";
	public static final String SHARED_DESKTOP = "SHAREDESK";
	public static final String VIRTUAL_DESKTOP = "VIRTUALDESK";

	public String userName;
	/**
	 * Lazy caches: null means not built yet, and once built they are not rebuilt by a later load()
	 * on the same instance.
	 */
	public Map<String, Object> dnsMap = null;
	public Map<String, Boolean> rcListIds = null;
	public Map<String, Boolean> fileLockIds = null;
	public boolean authorized = false;
	public boolean vpnRequired = false;
	public ArrayList<Integer> desktopRcIds = null; 
	
	/**
	 * Groups that received at least one kept rc, in the order the groups appear in the response.
	 */
	public ArrayList<Map<String, Object>> activeGroups = new ArrayList<Map<String, Object>> ();
	// id -> rcg
	public Map<String, Map<String, Object>> groupsById = new HashMap<String, Map<String, Object>>();
	// rcg id -> rcs
	public Map<String, ArrayList<Map<String, Object>>> rcsByGroup = new HashMap<String, ArrayList<Map<String, Object>>>();
	// id -> rc
	public Map<String, Map<String, Object>> rcsById = new HashMap<String, Map<String, Object>>();
    // id -> elink rc
	public Map<String, Map<String, Object>> easyLinkRcsById = new HashMap<String, Map<String, Object>>();

	/**
	 * Replaced wholesale by reset(), so callers holding the old reference keep its data.
	 */
	public static ResourceConfig instance;
	/**
	 * After load() this is the "Resource" sub-object, which may be null when that key is absent;
	 * the loaders check for that.
	 */
	public Map<String, Object> resource = new HashMap<String, Object>();

	public ArrayList<Map<String, Object>> extraRcs = new ArrayList<Map<String,Object>>();

	public ArrayList<Map<String, Object>> hiddenRcs = new ArrayList<Map<String,Object>>();
	
	public Map<String, Map<String, Object>> excludedRcs = new HashMap<String, Map<String, Object>>();
	/**
	 * Holds the same rcs that loadRcs() files into rcsByGroup, keyed by rc id.
	 */
	public Map<String, Map<String, Object>> disguisedRcs = new HashMap<String, Map<String, Object>>();

	public static synchronized void reset() {
		instance = new ResourceConfig();
	}

	public static synchronized ResourceConfig getInstance() {
		if (instance == null)
			instance = new ResourceConfig();
		return instance;
	}

	/**
	 * Entries are separated by ";" and only the text before the first ":" is kept, so "12:a;13:b"
	 * yields ids 12 and 13.
	 */
	private Map<String, Boolean> loadFileLockIds() {
		if (fileLockIds != null) return fileLockIds;

		fileLockIds = new HashMap<String, Boolean>();

		Map<String, Object> fileLock = (Map<String, Object>) resource.get("FileLock");
		if (fileLock == null) return fileLockIds;
		String data = (String) fileLock.get("data");
		if (data.trim().equals("")) return fileLockIds;

		String[] dt = data.split(";");
		for (int i = 0; i < dt.length; i++) {
			String line = dt[i];
			if (line.trim().equals("")) continue;
			String[] fields = line.split(":");
			// fields[0] is flid.
			fileLockIds.put(fields[0], true);
		}

		return fileLockIds;
	}

	/**
	 * Returns ids only when SD.Global.enable equals RemoteConfig.ON; ids are split on "," without
	 * trimming, so "3,7" yields 3 and 7 but "3, 7" yields 3 and " 7".
	 */
	private Map<String, Boolean> loadRcListIds() {
		if (rcListIds != null) return rcListIds;

		rcListIds = new HashMap<String, Boolean>();

		Map<String, Object> sd = (Map<String, Object>) resource.get("SD");	
		if (sd == null) return rcListIds;
		
		Map<String, Object> global = (Map<String, Object>) sd.get("Global");
		if (global == null) return rcListIds;
		String enable = (String) global.get("enable");
		if (!enable.equals(RemoteConfig.ON)) return rcListIds;
		
		Map<String, Object> rcl = (Map<String, Object>) sd.get("rclist");
		if (rcl == null) return rcListIds;
		String rclist = (String) rcl.get("rclist");
		if (rclist.trim().equals("")) return rcListIds;

		String[] rcIds = rclist.split(",");
		for (int i = 0; i < rcIds.length; i++) {
			rcListIds.put(rcIds[i], true);
		}

		return rcListIds;
	}
	
	/**
	 * "ElnkRc" may hold a list or a single object, so a lone object is wrapped into a one-element
	 * list; entries are keyed by "Id" with a capital I.
	 */
	private void loadEasyLinks() {
		if (resource == null)
			return;
		
		Object obj = resource.get("Easylink");
		if (obj == null) 
			return;
		if (obj instanceof String)
			return;
		
		Map<String, Object> map = (Map<String, Object>) obj;
		
		Object elinkObj = map.get("ElnkRc");
		if (elinkObj == null)
			return;
		
		ArrayList<Map<String, Object>> elnkRcs = new ArrayList<Map<String, Object>> ();
		if (elinkObj instanceof ArrayList<?>) {
			elnkRcs = (ArrayList<Map<String, Object>>) elinkObj;
		} else if (elinkObj instanceof Map<?, ?>) {
			elnkRcs.add((Map<String, Object>) elinkObj);
		}
		
		for (Map<String, Object> elnkRc : elnkRcs) {
			String rcId = (String) elnkRc.get("Id");
			easyLinkRcsById.put(rcId, elnkRc);
		}
	}

	/**
	 * Must run after loadRcs(), because a group counts as active only if rcsByGroup already has an
	 * entry for its id.
	 */
	private void loadRcGroups() {
		if (resource == null)
			return;
		
		Object obj = resource.get("RcGroups");
		if (obj == null) 
			return;
		if (obj instanceof String)
			return;
		
		Map<String, Object> map = (Map<String, Object>) obj;
		obj = map.get("Group");
		if (obj == null) 
			return;
		
		ArrayList<Map<String, Object>> allRcGroups = new ArrayList<Map<String, Object>>();
		if (obj instanceof ArrayList<?>) {
			allRcGroups = (ArrayList<Map<String, Object>>) obj;
		} else if (obj instanceof Map<?, ?>) {
			allRcGroups.add((Map<String, Object>) obj);
		}
		

		for (int i = 0; i < allRcGroups.size(); i++) {
			Map<String, Object> rcGroup = allRcGroups.get(i);
			String groupId = (String) rcGroup.get("id");
			groupsById.put(groupId, rcGroup);
			
			ArrayList<Map<String, Object>> rcs = rcsByGroup.get(groupId);
			if (rcs == null) continue;
			activeGroups.add(rcGroup);
		}

	}

	/**
	 * Every rc lands in rcsById, but authorization rcs and skipped rcs are left out of rcsByGroup
	 * and disguisedRcs.
	 */
	private void loadRcs() {
		if (resource == null)
			return;
		
		Object obj = resource.get("Rcs");
		if (obj == null) 
			return;
		if (obj instanceof String)
			return;
		
		Map<String, Object> map = (Map<String, Object>) obj;
		obj = map.get("Rc");
		if (obj == null) 
			return;
		
		ArrayList<Map<String, Object>> allRcs = new ArrayList<Map<String, Object>>();
		if (obj instanceof ArrayList<?>) {
			allRcs = (ArrayList<Map<String, Object>>) obj;
		} else if (obj instanceof Map<?, ?>) {
			allRcs.add((Map<String, Object>) obj);
		}
		
		Map<String, Object> dnsMap = getDnsMap();
		for (int i = 0; i < allRcs.size(); i++) {
			Map<String, Object> rc = allRcs.get(i);
			// Adds "ips" and "ports" to the rc in place; a non-desktop rc with no resolvable host
			// gets no "ips", so shouldSkip() below drops it.
			RcUtil.applyHostPorts(rc, dnsMap);
			String id = (String) rc.get("id");
			rcsById.put(id, rc);
			
			// An authorization rc only sets the flag and is never grouped.
			if (RcUtil.isAuthorizationRc(rc)) {
				authorized = true;
				continue ;
			} else if (shouldSkip(rc)) {
				continue;
			}
			
			String groupId = (String) rc.get("rc_grp_id");
			ArrayList<Map<String,Object>> rcsInGroup = rcsByGroup.get(groupId);
			if (rcsInGroup == null) {
				rcsInGroup = new ArrayList<Map<String, Object>>();
				rcsByGroup.put(groupId, rcsInGroup);
			}
			rcsInGroup.add(rc);
			
			disguisedRcs.put(id, rc);

		}
	}

	/**
	 * Returns false for an empty response or a parse failure; on failure resource is reset to an
	 * empty map so later lookups do not see null.
	 */
	public boolean load(String response) {
		if (response == null || response.length() == 0)	return false;

		resource = JsonParser.parse(response);

		if (resource == null) {
			resource = new HashMap<String, Object>();
			return false;
		} else {
			resource = (Map<String, Object>) resource.get("Resource");
			userName = SettingsStore.getInstance().getString("settings.userName", null);
		}

		// Order matters: groups read rcsByGroup filled by loadRcs().
		loadRcs();
		loadRcGroups();
		loadEasyLinks();

		return true;
	}

	/**
	 * Checks run in order and the first match decides. For example, attr=5 gives 5 & 0xc = 4, so
	 * the rc is skipped before the VPN flag under bit 1 is examined.
	 */
	private boolean shouldSkip(Map<String, Object> rc) {
		Map<String, Boolean> rcListIds = loadRcListIds();
		Map<String, Boolean> fileLockIds = loadFileLockIds();
		int type = Integer.parseInt((String) rc.get("type"));
		int attr = Integer.parseInt((String) rc.get("attr"));
		String svc = rc.get("svc").toString().toLowerCase();
		String id = (String) rc.get("id");

		RemoteConfig cfg = RemoteConfig.getInstance();
		boolean icsOrLater = cfg.isIcsOrLater();

		if ((attr & 0xc) != 0) {
			return true;
		}

		// Bit 1 always skips the rc, but still records vpnRequired for a VPN rc on ICS or later.
		if ((attr & 1) != 0) {
			if (icsOrLater == true && TYPE_VPN == type) {
				vpnRequired = true;
			}
			return true;
		}

		if (svc.equals(VIP_ALL) && !icsOrLater) {
			return true;
		}

		if (rcListIds != null && rcListIds.get(id) != null) {
			return true;
		}

		if (fileLockIds != null && fileLockIds.get(id) != null) {
			return true;
		}

		// Web rcs with "fileshare" are dropped, and so are non-HTTP(S) web rcs whose
		// "enable_disguise" is ON.
		if (type == TYPE_WEB) {
			if (svc.equals("fileshare")) return true;
			if (!svc.equals("http") && !svc.equals("https")) {
				Object obj = rc.get("enable_disguise");
				if (obj.toString().equals(RemoteConfig.ON)) return true;
			}		
		}

		// On ICS or later, a VPN rc is kept at once, bypassing the "ips" check below; otherwise it
		// survives only when the "Other.pptp_grpolicy" value is ON.
		if (TYPE_VPN == type) {
			if (icsOrLater == true) {
				vpnRequired = true;
				return false;
			} else {
				Object status = cfg.getValue(3, "Other.pptp_grpolicy");
				if (status == null || !((String)status).equals(RemoteConfig.ON)) return true;
			}
		}
		
		// A desktop rc is kept only if its svc is one of the three names or ends with
		// "virtualdesk".
		if (TYPE_DESKTOP == type) {
			boolean termSvcNotListed = !svc.equals(TERMINAL_SERVICE.toLowerCase());
			boolean remoteAppNotListed = !svc.equals(REMOTE_APP.toLowerCase());
			boolean sharedDeskNoteListed = !svc.equals(SHARED_DESKTOP.toLowerCase());
			boolean virtualNotListed = !svc.endsWith(VIRTUAL_DESKTOP.toLowerCase());
			if (termSvcNotListed 
			&&  remoteAppNotListed 
			&& sharedDeskNoteListed
			&& virtualNotListed)
				return true;
		}
		
		// Reached for rcs that passed every check; those without resolved hosts from
		// applyHostPorts() are skipped here.
		Object obj = rc.get("ips");
		if (obj == null) return true;

		return false;
	}

	/**
	 * Scans rcsById, so skipped and authorization rcs are included; the order follows HashMap
	 * iteration and is not fixed.
	 */
	public ArrayList<Map<String, Object>> getRcsByType(int type) {
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		Iterator<String> itr = rcsById.keySet().iterator();
		while (itr.hasNext()) {
			String id = itr.next();
			Map<String, Object> rc = rcsById.get(id);
			int type2 = Integer.parseInt((String) rc.get("type"));
			if (type2 == type) {
				result.add(rc);
			}
		}

		return result;
	}

	public boolean isExcluded(Map<String, Object> rc) {
		return excludedRcs.containsKey(rc.get("id"));
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public boolean isVpnRequired() {
		return vpnRequired;
	}
	
	/**
	 * Built once from the grouped (kept) rcs only; a desktop rc counts when its svc equals
	 * "remoteapp" or ends with "sharedesk".
	 */
	public ArrayList<Integer> getDesktopRcIds() {
		if (desktopRcIds != null) 
			return desktopRcIds;
		if (rcsByGroup == null)
			return null;
		
		desktopRcIds = new ArrayList<Integer> ();
		Iterator<Map.Entry<String, ArrayList<Map<String, Object>>>> iter = rcsByGroup.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ArrayList<Map<String, Object>>> entry = iter.next();
			ArrayList<Map<String, Object>> rcs = entry.getValue();
			for (int i = 0; i < rcs.size(); i++) {
				Map<String, Object> rc = rcs.get(i);
				String svc = rc.get("svc").toString().toLowerCase();
				int type = Integer.parseInt((String) rc.get("type"));
				boolean remoteApp = svc.equals(REMOTE_APP.toLowerCase());
				boolean sharedDesktop = svc.endsWith(SHARED_DESKTOP.toLowerCase());
				if (TYPE_DESKTOP == type && (remoteApp || sharedDesktop)) {
					desktopRcIds.add(Integer.parseInt((String) rc.get("id")));
				}
			}
		}
		
		return desktopRcIds;
	}

	public Map<String, Object> getDnsMap() {
		if (dnsMap != null) 
			return dnsMap;
		
		dnsMap = new HashMap<String, Object>();

		Map<String, Object> dnsObj = (Map<String, Object>) resource.get("Dns");
		if (dnsObj == null) return dnsMap;
		String dnsDatas = (String) dnsObj.get("data");
		if (dnsDatas == null || dnsDatas.trim().equals("")) return dnsMap;

		String[] tmp = dnsDatas.split(";");
		for (int i = 0; i < tmp.length; i++) {
			String line = tmp[i];
			if (line.trim().equals("")) continue;
			String[] fields = line.split(":");
			if (fields.length != 3) continue;
			// fields[1] is hostname.
			dnsMap.put(fields[1], fields[2]);
		}
		return dnsMap;
	}

	/**
	 * Returns the rc named by Other.defaultRcId only when that id is positive and the rc is of web
	 * type; otherwise null.
	 */
	public Map<String, Object> getDefaultRc() {
		if (resource == null) 
			return null;
		
		Object obj = resource.get("Other");
		if (obj == null) 
			return null;
		if (obj instanceof String)
			return null;
		String rcId = (String) ((Map<String, Object>)
				obj).get("defaultRcId");
		if (Integer.parseInt(rcId) > 0) {
			Map<String, Object> defaultRc = getRc(rcId);
			if (defaultRc != null
			&&  Integer.parseInt((String) defaultRc.get("type")) 
			                   == TYPE_WEB) {
				return defaultRc;
			}
		} 
		return null;
	}
	
	/**
	 * Returns the raw "Dns" object, unlike getDnsMap(), which parses its "data" string.
	 */
	public Map<String, String> getDnsConfig() {
		if (resource == null) 
			return null;
		
		Object obj = resource.get("Dns");
		if (obj == null) 
			return null;
		
		if (obj instanceof Map) {
			return (Map<String, String>) obj;
		} else 
			return null;
	}

	public ArrayList<Map<String, Object>> getExtraRcs() {
		return extraRcs;
	}
	
	public ArrayList<Map<String, Object>> getHiddenRcs() {
		return hiddenRcs;
	}
	
	public ArrayList<Map<String, Object>> getActiveGroups() {
		return activeGroups;
	}
	
	public Map<String, Object> getEasyLinkRc(String id) {
		return easyLinkRcsById.get(id);
	}

	public Map<String, Object> getGroup(String id) {
		if (id == null) return null;
		return groupsById.get(id);
	}

	public Map<String, Object> getRc(String id) {
		if (id == null 
		||  rcsById == null) 
			return null;
		return rcsById.get(id);
	}

	/**
	 * A null id gives an empty list, but an unknown group id gives null, so callers must handle
	 * both.
	 */
	public ArrayList<Map<String, Object>> getRcsInGroup(String id) {
		if (id == null 
		||  rcsByGroup == null) 
			return new ArrayList<Map<String, Object>> ();
		return rcsByGroup.get(id);
	}

	public static class RcUtil {
		/**
		 * True only for the rc with id "-99" whose "authorization" is ON.
		 */
		public static boolean isAuthorizationRc(Map<String, Object> rc) {
			if (rc == null) return false;
			String id = (String) rc.get("id");
			String authorization = (String) rc.get("authorization");
			return id.equals("-99") && authorization.equals(RemoteConfig.ON);
		}

		// Fills "ips" and "ports" of the rc from its host and port lists; returns null
		// when no host of a non-desktop rc could be resolved.
		public static Map<String, Object> applyHostPorts(Map<String, Object> rc, Map<String, Object> dnsMap) {
			if (rc == null) return null;
			String svc = rc.get("svc").toString().toLowerCase();
			int type = Integer.parseInt((String) rc.get("type"));
			// A "%" not followed by a digit is escaped as "%25": "a%b" becomes "a%25b" and a
			// trailing "%" becomes "%25", while "%20" stays as it is.
			String host = unescapeXml(rc.get("host").toString()).replaceAll("%([^\\d]|$)", "%25$1");
			String[] hosts;
			if (host.trim().equals("")) {
				hosts = new String[0];
			} else {
				hosts = host.split(";");
			}
			ArrayList<Map<String, Object>> ips = new ArrayList<Map<String, Object>>();
			String port = unescapeXml(rc.get("port").toString());
			String[] ports = port.trim().equals("") ? new String[0] : port.split(";");
			ArrayList<Map<String, Object>> portRanges = new ArrayList<Map<String, Object>>();
			// Remote-app, shared-desktop and virtual-desktop rcs get empty ip and port lists and
			// are always returned.
			if (!svc.equals(REMOTE_APP.toLowerCase()) && !svc.equals(SHARED_DESKTOP.toLowerCase())
					&& !svc.equals(VIRTUAL_DESKTOP.toLowerCase())) {
				for (int i = 0; i < hosts.length; i++) {
					Map<String, Object> hostRange = new HashMap<String, Object>();
					Map<String, Object> portRange = new HashMap<String, Object>();
					String entry = hosts[i];
					if (entry.trim().equals("")) continue;
					String[] range = entry.split("~");
					String hostFrom = range[0];
					if (type != TYPE_WEB) {
						hostFrom = resolveToIp(hostFrom, dnsMap);
					}
					// An unresolvable host drops its port too, which keeps ips and portRanges the
					// same length.
					if (hostFrom == null) continue;
					String hostTo;
					if (range.length > 1) {
						hostTo = range[1];
						if (type != TYPE_WEB) {
							hostTo = resolveToIp(hostTo, dnsMap);
						}
						if (hostTo == null) continue;
					} else {
						hostTo = hostFrom;
					}
					hostRange.put("host_from", hostFrom);
					hostRange.put("host_to", hostTo);
					String[] portFields = ports[i].split("~");
					String portFrom = portFields[0];
					String portTo = portFields.length > 1 ? portFields[1] : portFrom;
					portRange.put("port_from", portFrom);
					portRange.put("port_to", portTo);
					ips.add(hostRange);
					portRanges.add(portRange);
				}
				if (ips.size() > 0) {
					rc.put("ips", ips);
					rc.put("ports", portRanges);
					return rc;
				}
				return null;
			}
			rc.put("ips", ips);
			rc.put("ports", portRanges);
			return rc;
		}

		// Extracts the host of the address, maps it through the dns map and returns the
		// address with an IPv4 host, or null when no IPv4 address is known for it.
		public static String resolveToIp(String address, Map<String, Object> dnsMap) {
			int start = address.indexOf("://");
			String host;
			if (start != -1) {
				start += 3;
				host = address.substring(start);
				int colon = host.indexOf(":");
				if (colon != -1) {
					host = host.substring(0, colon);
				}
				int slash = host.indexOf("/");
				if (slash != -1) {
					host = host.substring(0, slash);
				}
			} else {
				String first = address.split("[:/]")[0];
				if (first.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
					return first;
				}
				host = address;
			}
			// For a "\\srv\share" path, the host becomes the text between the leading double
			// backslash and the next backslash.
			int share = host.indexOf("\\\\");
			if (share != -1) {
				share += 2;
				host = host.substring(share);
				int separator = host.indexOf("\\");
				if (separator != -1) {
					host = host.substring(0, separator);
				}
			}
			String ip;
			if (dnsMap != null && dnsMap.get(host) != null) {
				ip = dnsMap.get(host).toString();
			} else {
				// Unmapped hosts pass only if they are already IPv4, and then the address is
				// returned unchanged.
				ip = host;
				host = null;
			}
			if (ip.matches("(([0-9]{1,3})(\\.[0-9]{1,3}){3})")) {
				// String.replace substitutes every occurrence of the host text in the address, not
				// only the host part.
				return host != null ? address.replace(host, ip) : address;
			}
			return null;
		}

		public static String unescapeXml(String s) {
			// Null input yields an empty string.
			if (s == null) return "";
			// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
			return s.replaceAll("&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&lt;", "<")
					.replaceAll("&gt;", ">").replaceAll("&amp;", "&");
		}
	}

}
