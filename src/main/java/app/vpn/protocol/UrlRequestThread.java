/*
 * Runs one URL request on its own thread. It logs the URL first, and any Exception from the
 * request is logged rather than thrown out of run.
 */
package app.vpn.protocol;

import com.sangfor.ssl.service.utils.network.HttpConnect;
import vpn.log.FileLogger;

public class UrlRequestThread extends Thread
{
	public final TimeQuery timeQuery;
	public final String url;

	public UrlRequestThread(TimeQuery timeQuery, String url)
	{
		this.timeQuery = timeQuery;
		this.url = url;
	}

	@Override
	public void run()
	{
		HttpConnect httpConnect = new HttpConnect();
		try
		{
			FileLogger.debug(TimeQuery.getTag(), "request URL is " + url);
			httpConnect.j(this.url, null);

		}
		catch (Exception e)
		{
			FileLogger.debug("EasyConn", String.format("request service exception:%s", this.url));
		}
	}
}
