package app.network2;

import android.net.NetworkInfo;

public class NetworkState {
    public String typeName;
    public int type;
    public int state;

    /**
     * info must be non-null. States map CONNECTED to 2 and CONNECTING to 1; every other state, such
     * as disconnected or suspended, becomes 0.
     */
    public NetworkState(NetworkInfo info) {
        super();
        typeName = info.getTypeName();
        type = info.getType();
        switch(info.getState()) {
            case CONNECTED: {
                state = 2;
                break;
            }
            case CONNECTING: {
                state = 1;
                break;
            }
            default: {
                state = 0;
                break;
            }
        }
    }
}
