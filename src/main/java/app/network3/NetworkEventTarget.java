/*
 * Bean that pairs a reflected Method with the Object to invoke it on and the NetWorkState values
 * it accepts. states starts as all three values, the same set MonitorNetwork's monitorFilter uses
 * by default.
 */
package app.network3;

import com.dorvotra.powerapp.network.NetWorkState;

import java.lang.reflect.Method;

public class NetworkEventTarget {
    //要监听的网络状态，默认监听全部状态
    public NetWorkState[] states = {NetWorkState.GPRS, NetWorkState.WIFI, NetWorkState.NONE};
    public Method method;
    public Object object;

    public NetWorkState[] getStates() {
        return states;
    }

    public void setStates(NetWorkState[] states) {
        this.states = states;
    }

    public Method getMethod() {
        return method;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setMethod(Method method) {
        this.method = method;
    }
}
