/*
 * Bridges a WebView page to a VPN authentication manager. JavaScript hands over the window id,
 * token, port and credentials through login. connect initializes the manager once, resolves the
 * server address on a worker thread and starts the VPN, after which the manager calls back
 * onResult. onResult either triggers authenticate, which submits the stored name and password, or
 * reports the outcome to the page through callJsReturn. Every report goes to PowerVpn.onReturn in
 * the WebView of the window last passed to login, so activityId must be set before any result is
 * posted.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.sangfor.ssl.SFException;

import app.download.MainApplication;
import app.bridge.VpnResolveTask;
import app.shell.ActivityProvider;
import app.ui.Logger2;
import app.vpn.auth.AuthConstants;
import app.vpn.auth.VpnAuthManager;
import app.vpn.auth.util.IpUtils;

import java.net.InetAddress;

public class PowerVpn extends ActivityProvider implements AuthConstants
{
	/**
	 * Window id from the last login call; callJsReturn uses it to pick both the WebView and the
	 * activity that runs the script.
	 */
	public int activityId= 0 ;
	/**
	 * Set before initialization is attempted, so after a failed initWithModule a later connect
	 * call skips initialization and goes straight to address resolution.
	 */
	public boolean initialized=false;

	/**
	 * Cleared by connect and filled through setServerAddress while connect waits on the resolver
	 * thread.
	 */
	public InetAddress serverAddress = null ;

	public String token = "";
	public String userName = "";
	public String password = "";
	public int vpnPort = 0;

	/**
	 * True once login accepted the request; cancelLogin only logs out while it is set.
	 */
	public boolean loginPending=false;

	public String TAG = "PowerVpn";

	public PowerVpn()
	{
	}

	/**
	 * Static setter so code outside the class can store the resolved address; it returns the same
	 * address it stored.
	 */
	public static InetAddress setServerAddress(PowerVpn vpn, InetAddress serverAddress)
	{
		vpn.serverAddress = serverAddress;
		return serverAddress;
	}

	public static String getToken(PowerVpn vpn) { return vpn.token; }

	private void callJsReturn(boolean result, String errorMsg)
	{
		// Example: result true with message ok yields javascript:PowerVpn.onReturn(1,'ok'); which
		// is queued on the window's WebView rather than run directly.
		StringBuffer sb = new StringBuffer();
		sb.append("javascript:PowerVpn.onReturn(");
		sb.append(result ? "1" : "0");
		sb.append(",'");
		sb.append(escapeJsString(errorMsg));
		sb.append("');");
		WebView webView =MainApplication.getInstance().getServiceManager().getWebView(this.activityId);
		((WindowActivity) getActivity(this.activityId)).enqueueExecScriptOnView(webView, sb.toString());
	}

	private static String escapeJsString(String value)
	{
		if (value == null)
			return "";
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '%' || c == '&' || c == '\u2028' || c == '\u2029')
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.toString();
	}

	@Override 
	public void onResult(int result, int flag)
	{
		VpnAuthManager vpnAuthManager = VpnAuthManager.getInstance();

		// Negative codes and 4 report failure, with the manager's current error text appended to
		// the negative ones; 1 starts name and password authentication; 3, 5, 12 and 13 are
		// ignored; anything else is only logged.
		switch (result) {
			case -3:
				callJsReturn( false, "VPN RESULT_VPN_L3VPN_FAIL" + vpnAuthManager.getError());
				break;
			case -2:
				callJsReturn( false, "VPN 初始化失败，错误信息:" + vpnAuthManager.getError());
				break;
			case -1:
				callJsReturn( false, "VPN认证失败:" + vpnAuthManager.getError());
				break;
			case 1:
				authenticate() ;
				break;
			case 2:
				// With flag 17, success is reported only in the default module; flag 2 does
				// nothing; any other flag submits the credentials again.
				if ( flag == 17 )
				{
					if ( VpnAuthManager.getInstance().getAuthModule() == VpnAuthManager.MODULE_DEFAULT )
						callJsReturn( true, "VPN登录成功");
				}
				else if ( flag != 2 )
				{
					authenticate() ;
				}
				break;
			case 3:
			case 5:
			case 12:
			case 13:
				break;
			case 4:
				callJsReturn( false, "VPN 登录取消");
				break;
			default:
				Logger2.info(TAG, "default result, vpn result is " + result);
				break;
		}
	}

	@Override
	public void onStatus(int result, int flag)
	{
	}

	@Override
	public void onMessage(byte[] result)
	{
	}

	private void authenticate() 
	{
		// Sets both credential parameters before login; if the manager refuses the request the
		// page gets a failure and loginPending stays unchanged.
		int loginType = 1 ;
		VpnAuthManager vpnAuthManager = VpnAuthManager.getInstance();
		vpnAuthManager.setLoginParam("NamePasswordAuth.name" , userName);
		vpnAuthManager.setLoginParam("NamePasswordAuth.password", password);
		if (vpnAuthManager.login(loginType))
			loginPending = true;
		else callJsReturn(false, "VPN登录失败!");
	}

	public void cancelLogin() 
	{
		if (!loginPending)
			return;
		loginPending=false;
		VpnAuthManager.getInstance().logout();
	}

	public void disconnect()
	{
		// Unlike cancelLogin, this logs out whenever the manager was initialized, whether or not a
		// login is pending, and clears loginPending.
		if (!initialized)
			return;
		loginPending = false;
		VpnAuthManager.getInstance().logout();
	}

	public void connect(final Activity activity )
	{
		if ( !initialized )
		{
			initialized = true ;
			VpnAuthManager vpnAuthManager = VpnAuthManager.getInstance();
			try
			{
				vpnAuthManager.initWithModule(activity, this, VpnAuthManager.MODULE_DEFAULT);
				vpnAuthManager.setLoginParam("Auth.Connect.timeout", String.valueOf(25));
			}
			catch (SFException e)
			{
				callJsReturn( false, "初始化 vpn 组件失败:" + e.getMessage() );
				return ;
			}
		}
		final VpnAuthManager vpnAuthManager = VpnAuthManager.getInstance();
		// Cleared first so an address from an earlier call can't pass the check below.
		serverAddress = null ;
		// resolve the server address on a worker thread and wait for it
		Thread parseHostThread = new Thread(new VpnResolveTask(this));
		parseHostThread.start();
		try
		{
			// Blocks the calling thread until resolution finishes; an interrupt is ignored and
			// falls through to the null check, which reports failure if nothing was stored.
			parseHostThread.join();
		}
		catch(InterruptedException e)
		{
		}

		if ( serverAddress == null || serverAddress.getHostAddress() == null )
		{
			//解析VPN地址不成功这里
			Logger2.debug(TAG,"vpn host error") ;
			callJsReturn(false, "vpn服务器地址信息解析失败");
			return ;
		}

		// initVpn takes the host address converted by IpUtils.toIpLong plus the port saved by
		// login; only a false return is reported here, and success arrives later through onResult.
		if (!vpnAuthManager.initVpn(IpUtils.toIpLong(serverAddress.getHostAddress()), vpnPort))
		{
			Logger2.debug(TAG, "vpn init fail, errno is " + vpnAuthManager.getError());
			callJsReturn( false, "vpn初始化失败，错误代码：" + vpnAuthManager.getError());
		}
	}

	/**
	 * VPN登录
	 *
	 * @param winId 窗口ID，js中this.Id获取。
	 * @param token 保存供地址解析使用
	 * @param vpnPort 服务器端口。
	 * @param userName 认证用户名
	 * @param password 认证密码
	 */
	@JavascriptInterface
	public void login(int winId ,String token, int vpnPort, String userName, String password) //VPN登录
	{
		// Only stores the parameters and queues a clear on the window; it doesn't call connect
		// itself.
		this.activityId=winId ;
		this.token = token;
		this.userName = userName;
		this.password = password;
		this.vpnPort = vpnPort ;

		((WindowActivity)getActivity(winId)).enqueueClearAll();
	}

	@JavascriptInterface
	public void logout(int winId) //VPN注销
	{
		((WindowActivity)getActivity(winId)).enqueueReload();
	}

	/**
	 * Static entry so other classes can post a result to the page through the private
	 * callJsReturn.
	 */
	public static void postResult(PowerVpn vpn, boolean result, String errorMsg)
	{
		vpn.callJsReturn(result, errorMsg);
	}

}
