package app.auth.ta.command;

import android.content.Context;

import app.auth.ta.result.TaResponse;
import app.crypto.util.LeBytes;
import app.zenletra.bridge.IfaaBridge;

/**
 * Sends one command to the trusted application through the device's IFAA manager: the command id
 * (4 bytes, little-endian), then the command data.
 */
public class TaCommandSender {
    public static TaResponse send(Context context, int handle, int command) {
        return send(context, handle, command, new byte[0]);
    }

    public static TaResponse send(Context context, int handle, int command, byte[] data) {
        byte[] cmd = new byte[4 + data.length];
        System.arraycopy(LeBytes.toBytes(command), 0, cmd, 0, 4);
        System.arraycopy(data, 0, cmd, 4, data.length);
        return IfaaBridge.parseResponse(IfaaBridge.invokeCmd(context, cmd));
    }
}
