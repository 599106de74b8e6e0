/*
 * Extracts lines from a web-agent page, trying three forms in order: setTimeout window.location
 * redirects, then meta refresh URLs, then script variables. Entries from the first two forms carry
 * only a line address. Only the script form adds image probe addresses. The result is null when no
 * form yields a line address.
 */
package portal.lineselect;

import vpn.log.FileLogger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebAgentLineSelector extends LineSelector {
	public static final String TAG = "e";
	
	/**
	 * Builds entries from imglinks and fills them by position from links. It returns the number of
	 * links, so image links without any links give 0.
	 */
	private int extractJsLines(ArrayList<LineEntry> addrList, String content){
		/* 解析脚本中的线路，例如：
		 * var links = "线路1|线路2";
		 * var imglinks = "图片地址1|图片地址2";
		 * var test_url = "测试路径";
		 */
		
		String include = "";
		Matcher matcher = Pattern.compile("var test_url(\\s*)=(\\s*)\"([^\"]+)\"").matcher(content);
		if (matcher.find()) {
			// Only the first test_url is used; it is appended to each image link, so imglinks
			// "a|b" with test_url "/t.gif" give a/t.gif and b/t.gif.
			include = matcher.group(3);
		}
		
		// 设置测试url
		matcher = Pattern.compile("var imglinks(\\s*)=(\\s*)\"([^\"]+)\"").matcher(content);
		while (matcher.find()) {
			String[] ipAdd = matcher.group(3).split("\\|");
			for (String add : ipAdd) {
				LineEntry entry = new LineEntry();
				entry.imgAddr = add + include;
				addrList.add(entry);
			}
		}
		
		int beginIndex = 0;
		matcher = Pattern.compile("var links(\\s*)=(\\s*)\"([^\"]+)\"").matcher(content);
		while (matcher.find()) {
			String[] links = matcher.group(3).split("\\|");
			for (String link : links) {
				if (beginIndex < addrList.size()) {
					LineEntry e = addrList.get(beginIndex);
					if (e != null) {
						e.lineAddr = link;
						addrList.set(beginIndex, e);
					}
				} else {
					LineEntry e = new LineEntry();
					e.lineAddr = link;
					addrList.add(e);
				}
				beginIndex++;
			}
		}
		
		return beginIndex;
	}

	@Override
	public ArrayList<LineEntry> extractLines(final String content) {
		int beginIndex = 0;
		if (content == null || content.length() <= 0) {
			return null;
		}
		if(1 >= FileLogger.logLevel){
			FileLogger.debug(TAG, "begin WebAgent getLine.");
		}

		ArrayList<LineEntry> addrList = new ArrayList<LineEntry>();
		
		// Group 2 is the quoted redirect target; group 1 only absorbs spaces after the equals
		// sign.
		Matcher matcher = Pattern.compile("<script>setTimeout\\(\"window.location=(\\s*)'([^']+)'").matcher(content);

		while (matcher.find()) {
			if (beginIndex < addrList.size()) {
				LineEntry e = addrList.get(beginIndex);
				if (e != null) {
					e.lineAddr = matcher.group(2);
					addrList.set(beginIndex, e);
				}
			} else {
				LineEntry e = new LineEntry();
				e.lineAddr = matcher.group(2);
				addrList.add(e);
			}
			beginIndex++;
		}

		/*
		 * 上面没有匹配到时，用下面的办法来解析，例如：
		 * <meta http-equiv="refresh" content="5;url=ssl/agent.csp">
		 */
		if(beginIndex <= 0){
			// For content="5;url=ssl/agent.csp" the line address is ssl/agent.csp.
			matcher = Pattern.compile("<meta http-equiv=\"refresh\" content=\"\\d+;url=(\\s*)([^\"]+)\">").matcher(content);
			while(matcher.find()){
				if(beginIndex < addrList.size()){
					LineEntry e = addrList.get(beginIndex);
					if(e != null){
						e.lineAddr = matcher.group(2);
						addrList.set(beginIndex, e);
					}
				}else{
					LineEntry e = new LineEntry();
					e.lineAddr = matcher.group(2);
					addrList.add(e);
				}
				beginIndex++;
			}
			
			/*再尝试从脚本变量中解析*/
			if(beginIndex <= 0){
				beginIndex = extractJsLines(addrList, content);
				// Null even if image links were found, since no entry has a line address to
				// select.
				if(beginIndex == 0){
					return null;
				}
			}
		}
		
		return addrList;
	}

}
