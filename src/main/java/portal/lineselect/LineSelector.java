/*
 * Chooses a line from a portal page. fetchLineList downloads the page, and parseContent asks this
 * selector's extractLines and then the chain's next one. dispatchLines reports or re-fetches a
 * single line, or races several lines on LineTestThread threads. The first successful probe claims
 * isSelect and wakes raceLines. Failures are counted until every raced line has failed. Results
 * reach the listener only while cancel is unset.
 */
package portal.lineselect;

import android.os.Build;

import com.sangfor.ssl.service.utils.Common;
import com.sangfor.ssl.service.utils.network.HttpConnect;

import app.vpn.auth2.VpnManager;
import vpn.log.FileLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

/**
 * 最优线路选取处理
 * 
 */
public class LineSelector {
	public final static String TAG = "b";

	/**
	 * Reached by notifySelected and notifyError; setListener also copies it to the direct next
	 * selector.
	 */
	public LineListener listener = null;
	public LineSelector nextSelector = null;
	/**
	 * Set after total failure, on timeout or by cancel(); it drops all notifications and stops
	 * fetching and parsing. It is volatile because probe threads read it.
	 */
	public volatile boolean cancel = false;
	/**
	 * Claimed under this selector's lock in selectLine so only the first successful probe
	 * proceeds; raceLines resets it before each race.
	 */
	public volatile Boolean isSelect = false;
	/**
	 * Counts failed probes of the current race and is compared with the number of lines raced.
	 */
	public int failedCount = 0;
	
	public static class LineEntry{
		public String imgAddr = null;
		public String lineAddr = null;
	}

	/**
	 * Filled with the URL's path and query and then the host; Connection: close makes the server
	 * end the stream so readStream can finish.
	 */
	public String lineRequest = "GET %s HTTP/1.1\r\n"
			+ "Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n"
			+ "Accept-Language: zh-cn\r\n"
			+ "User-Agent: Mozilla/5.0 (Linux; U; Google; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1\r\n"
			+ "Accept-Encoding: gzip, deflate\r\n" 
			+ "Host: %s\r\n"
			+ "Connection: close\r\n" 
			+ "\r\n"; 

	/**
	 * 选取最快线路
	 */
	private void selectLine(final String lineAddr) {
		// Check-and-set under the lock: a second probe that succeeds later returns here without
		// reporting.
		synchronized (this) {
			if(isSelect){
				return;
			}
			isSelect = true;
		}
		if(1 >= FileLogger.logLevel){
			FileLogger.debug(TAG, String.format("select the best line:%s.", lineAddr));
		}
		String lineAddress = lineAddr;
		// When HttpConnect.Gn accepts the line, its base address is reported. Otherwise the line
		// is fetched as a new page and selection repeats on a chain of its own, so this race's
		// late probes neither reset nor count into it; its results still pass this selector's
		// cancel check. Either way notify wakes raceLines.
		if (HttpConnect.Gn(lineAddr)) {
			lineAddress = toHttpsBase(lineAddr);
			notifySelected(lineAddress);
			synchronized (this) {
				this.notify();
			}
		} else {
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, String.format("the url[%s] is not https, handle again.", lineAddr));
			}
			
			LineSelector page = buildChain();
			page.setListener(new LineListener() {
				public void onSelected(String addr) { notifySelected(addr); }
				public void onError(int status) { notifyError(status); }
			});
			page.fetchLineList(lineAddr);
			synchronized (this) {
				this.notify();
			}
		}
	}

	private void checkLine(LineEntry entry, int counter) {
		/*获取地址失败*/
		if (entry == null || Common.An(entry.lineAddr)) {
			recordFailure(counter, -3);
			return;
		}
		
		// Older platform levels probe the image address over a raw socket; newer ones request the
		// line address through HttpConnect.
		if (Build.VERSION.SDK_INT <= 7) {
			probeLineBySocket(entry, counter);
		} else {
			checkLineByHttp(entry, counter);
		}

	}

	private void checkLineByHttp(LineEntry entry, int counter) {
		HttpConnect hc = new HttpConnect();
		String ret = null;
		try {
			ret = hc.j(entry.lineAddr, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A usable response selects this line; otherwise it counts as one failed probe of the
		// race.
		if (!Common.An(ret)) {
			selectLine(entry.lineAddr);
		} else {
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, String.format("the line invalid:%s.", entry.lineAddr));
			}
			recordFailure(counter, -3);
			return;
		}
	}

	private void probeLineBySocket(LineEntry entry, int counter) {
		if (Common.An(entry.imgAddr)) {
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, String.format("line image is empty of line :%s.", entry.lineAddr));
			}
			recordFailure(counter, -3);
			return;
		}
		Socket socket = null;
		try {
			URL url = new URL(entry.imgAddr);
			String host = url.getHost();
			int port = url.getPort();
			if (port <= 0) {
				if (url.getProtocol().toUpperCase().equals("HTTPS"))
					port = 443;
				else
					port = 80;
			}
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, String.format("try to connect %s:%d.", host, port));
			}
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), VpnManager.connectTimeout);
			String downloadReq = String.format(lineRequest, url.getFile(), host);
			
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, "request:"+downloadReq);
			}
			
			writeRequest(socket, downloadReq.getBytes());
			// The body is read to the end and discarded; only a connect, write and read without
			// exception matter.
			readStream(socket.getInputStream());
		} catch (Exception e) {
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, String.format("the line invalid:%s.", entry.imgAddr), e);
			}
			
			recordFailure(counter, -3);
			closeSocket(socket);
			return;
		}
		closeSocket(socket);
		selectLine(entry.lineAddr);
	}
	
	private void writeRequest(Socket socket, byte requestBuff[]) throws IOException {
		socket.getOutputStream().write(requestBuff);
		socket.getOutputStream().flush();
	}
	
	private void closeSocket(Socket soc) {
		if (soc != null) {
			try {
				soc.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called from each probe thread. With 3 lines raced, the third failure reports the reason.
	 * notifyError runs before cancel is set, or it would be dropped. Later failures go past
	 * counter but are then suppressed by cancel.
	 */
	private void recordFailure(int counter, int reason) {
		synchronized (this) {
			failedCount++;
			if (failedCount >= counter) {
				notifyError(reason);
				cancel = true;
				synchronized(this) {
					this.notify();
				}
			}
		}
	}

	private synchronized void setFailCount(int count) {
		failedCount = count;
	}

	/**
	 * Status -1 means an empty input address, -2 an empty page, and -3 no usable line, all lines
	 * failed, or a timeout.
	 */
	public void notifyError(int status) {
		if (listener != null && !cancel) {
			listener.onError(status);
		}
	}

	public void notifySelected(String addr) {
		if (listener != null && !cancel) {
			listener.onSelected(addr);
		}
	}

	/**
	 * Only the direct next selector gets the listener, not selectors further down its chain.
	 */
	public void setListener(LineListener listener) {
		this.listener = listener;
		if (nextSelector != null)
			nextSelector.listener = listener;
	}

	/**
	 * The web-agent parser runs first and the image parser is its fallback; both start with cancel
	 * unset.
	 */
	public LineSelector buildChain() {
		LineSelector web = new WebAgentLineSelector();
		LineSelector img = new ImgLineSelector();
		web.setNextSelector(img);
		return web;
	}

	/**
	 * Clears any earlier cancel, its own and the direct next selector's, which a failed or timed
	 * out race of that selector sets. An address HttpConnect.Gn accepts is reported at once
	 * without fetching a page.
	 */
	public void startSelect(String address) {
		cancel = false;
		if (nextSelector != null)
			nextSelector.cancel = false;
		if (HttpConnect.Gn(address)) {
			notifySelected(toHttpsBase(address));
			return;
		}
		fetchLineList(address);
	}

	public void cancel() {
		this.cancel = true;
	}

	public void fetchLineList(String address) {
		if (address == null || address.equals("")) {
			if(3 >= FileLogger.logLevel){
				FileLogger.warn(TAG, "input url is empty.");
			}
			notifyError(-1);
			return;
		}
		if (!HttpConnect.Fn(address) && !HttpConnect.Gn(address)) {
			address = "http://"+address;
		}
		String content = "";
		if (cancel) {
			return;
		}

		while (true) {
			try {
				content = new HttpConnect().b(address, null, "GET");
			} catch (Exception e) {
				if(2 >= FileLogger.logLevel){
					FileLogger.info(TAG, "request URL Exception", e);
				}
			}
			if((content != null && content.length() > 0) || HttpConnect.Gn(address)){
				break;
			}
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, "http connection refused, try to connect https.");
			}
			StringBuilder sb = new StringBuilder(address);
			sb.insert(4, 's');
			address = sb.toString();
		}
		
		parseContent(content);
	}
	
	/**
	 * 通过Http请求从线路列表中选取最快的线路<br>
	 * 注意，该接口支持递归调用
	 * 
	 * @param content
	 *            请求结果（网站内容）
	 */
	public void parseContent(final String content) {
		if (cancel) {
			return;
		}
		
		if (content == null || content.equals("")) {
			notifyError(-2);
			return;
		}
		
		// An empty or null result passes the same content to the next selector; at the end of the
		// chain error -3 is reported.
		ArrayList<LineEntry> addrList = extractLines(content);
		if(addrList != null && addrList.size() > 0){
			dispatchLines(addrList);
		}else if(nextSelector != null){
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, "select next line handler to work.");
			}
			
			nextSelector.parseContent(content);
		} else {
			if(2 >= FileLogger.logLevel){
				FileLogger.info(TAG, "can not find line info in the content, content is "+content);
			}
			notifyError(-3);
		} 
	}

	public void raceLines(ArrayList<LineEntry> addrList) {
		if (cancel == true || addrList == null) {
			if(3 >= FileLogger.logLevel){
				FileLogger.warn(TAG, "selectBestLine addrList empty.");
			}
			return;
		}
		
		// State is reset before any thread starts, so counts and selections from an earlier race
		// don't carry over.
		isSelect = false;
		setFailCount(0);
		// 并发处理线路
		int counter = addrList.size();
		for (int i = 0; i < counter && !cancel; i++) {
			LineEntry entry = addrList.get(i);
			// Every thread gets the full line count as its failure threshold; no more threads
			// start once cancel is set.
			Thread thread = new LineTestThread(this, entry, counter);
			thread.start();
		}

		if(cancel){
			return;
		}
		synchronized (this) {
			try {
				// Woken by notify from selectLine or recordFailure, or gives up after
				// connectTimeout. A notify sent before the wait begins is lost, but the isSelect
				// check below still sees a selection made meanwhile.
				this.wait(VpnManager.connectTimeout);
			} catch (InterruptedException e) {
				if(2 >= FileLogger.logLevel){
					FileLogger.info(TAG, "fail to create wait", e);
				}
			}
		}

		// A timeout with no selection and no total failure reports -3, and cancel then drops
		// results from late probes.
		if (isSelect == false && !cancel) {
			if(3 >= FileLogger.logLevel){
				FileLogger.warn(TAG, "waiting for select line Timeout");
			}
			notifyError(-3);
			cancel = true;
			return;
		}
	}
	
	public void dispatchLines(ArrayList<LineEntry> addrList){
		if(addrList == null || cancel){
			return;
		}
		
		int counter = addrList.size();
		for(int i = 0; i < counter; i++){
			if(1 >= FileLogger.logLevel){
				FileLogger.debug(TAG, String.format("line[%d] image:%s\n\tline:%s.", i+1, addrList.get(i).imgAddr, addrList.get(i).lineAddr));
			}
		}

		if (counter == 0) {
			if(2 >= FileLogger.logLevel){
				FileLogger.info(TAG, "addr list is empty.");
			}
			notifyError(-3);
			return;
		} else if (counter == 1) {
			LineEntry entry = addrList.get(0);
			if (HttpConnect.Gn(entry.lineAddr)) {
				notifySelected(toHttpsBase(entry.lineAddr));
			} else {
				if(1 >= FileLogger.logLevel){
					FileLogger.debug(TAG, String.format("addr:\"%s\",it is not https, handle again.", entry.lineAddr));
				}
				// 递归选取第一条线路
				fetchLineList(entry.lineAddr);
			}
		} else {
			raceLines(addrList);
		}
	}
	
	public String toHttpsBase(String addr){
		 if(!HttpConnect.Gn(addr)){
			 return null;
		 }
		 
		 StringBuilder https = new StringBuilder("https://");
		 String ds = addr.substring(8).trim();
		 
		 String[] elements = ds.split("\\/");
		 https.append(elements[0]);
		 
		 return https.toString();
	}
	/**
	 * 从页面内容中解析线路列表，由子类实现
	 */
	public ArrayList<LineEntry> extractLines(String content) {
		// The base class finds nothing, so parseContent always defers to the next selector.
		return null;
	}

	public void setNextSelector(final LineSelector next) {
		this.nextSelector = next;
	}

	/**
	 * Static entry point that lets LineTestThread reach the private checkLine.
	 */
	public static void checkLineOf(LineSelector selector, LineEntry entry, int counter) {
		selector.checkLine(entry, counter);
	}
	
    /**
     * Reads in 4 KB chunks until read returns -1. A read error is logged and the bytes read so far
     * are returned. Closing the buffered stream also closes the input stream.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024*4];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedInputStream in = null;
        try {
            int numBytesRead = 0;
            in = new BufferedInputStream(inputStream);
            while ((numBytesRead = in.read(buffer, 0, buffer.length)) >= 0) {
                outputStream.write(buffer, 0, numBytesRead);
            }
        } catch (FileNotFoundException e) {
        	if(3 >= FileLogger.logLevel){
        		FileLogger.warn(TAG, "read input stream fail:FileNotFoundException, "+e.getMessage());
        	}
        } catch (IOException e) {
        	if(3 >= FileLogger.logLevel){
        		FileLogger.warn(TAG, "read input stream fail:IOException, "+e.getMessage());
        	}
        }
        if (in != null) {
        	in.close();
        }
        return outputStream.toByteArray();
    }

}
