/*
 * Pulls line candidates out of a page. Each image source becomes a probe address, and then
 * win_location targets are paired with those entries by position. When there are no win_location
 * targets, requestOnHttp targets are paired instead. Extra targets become entries with only a line
 * address. The result is null for empty content or when neither target form is found.
 */
package portal.lineselect;

import vpn.log.FileLogger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImgLineSelector extends LineSelector {
	public static final String TAG = "d";
	
	@Override
	public ArrayList<LineEntry> extractLines(final String content) {
		if (content == null || content.length() <= 0) {
			return null;
		}
		if(1 >= FileLogger.logLevel){
			FileLogger.debug(TAG, "begin mutilLine getLine.");
		}
		
		int beginIndex = 0;
		ArrayList<LineEntry> addrList = new ArrayList<LineEntry>();
		
		Matcher matcher = Pattern.compile("<img src=\"([^\"]+)\"")
				.matcher(content);

		// Each image source opens a new entry with no line address yet; the target loops below
		// fill entries by index.
		while (matcher.find()) {
			LineEntry entry = new LineEntry();
			entry.imgAddr = matcher.group(1);
			addrList.add(entry);
		}

		matcher = Pattern.compile("win_location\\(\"([^\"]+)\"").matcher(
				content);

		// The nth target fills the nth entry, so 2 images and 3 targets give two entries with both
		// fields and a third with only lineAddr.
		while (matcher.find()) {
			if (beginIndex < addrList.size()) {
				LineEntry e = addrList.get(beginIndex);
				if (e != null) {
					e.lineAddr = matcher.group(1);
					addrList.set(beginIndex, e);
				}
			} else {
				LineEntry e = new LineEntry();
				e.lineAddr = matcher.group(1);
				addrList.add(e);
			}
			beginIndex++;
		}

		/* 没有win_location时，从requestOnHttp中截取url */
		if (beginIndex <= 0) {
			matcher = Pattern.compile("requestOnHttp\\(\"([^\"]+)\"").matcher(
					content);
			while (matcher.find()) {
				if (beginIndex < addrList.size()) {
					LineEntry e = addrList.get(beginIndex);
					if (e != null) {
						e.lineAddr = matcher.group(1);
						addrList.set(beginIndex, e);
					}
				} else {
					LineEntry e = new LineEntry();
					e.lineAddr = matcher.group(1);
					addrList.add(e);
				}
				beginIndex++;
			}

			// Null is returned even if images were found, because an entry without a line address
			// cannot be selected.
			if (beginIndex == 0) {
				if(4 >= FileLogger.logLevel){
					FileLogger.error(TAG, "multi line get failed." + content);
				}
				return null;
			}
		}
		return addrList;
	}
	
}
