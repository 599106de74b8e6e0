/*
 * Orders TimedUrl values by descending time; Long.signum keeps the long difference from being
 * truncated to an int.
 */
package app.config2;

import java.util.Comparator;

public class TimedUrlComparator implements Comparator<TimedUrl> {
	@Override
	public int compare(TimedUrl url1, TimedUrl url2) {
		long diff = (url2.time - url1.time);	// reverse the order
		return Long.signum(diff);
	}
}
