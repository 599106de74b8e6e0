package app.auth.ta.command;

import android.content.Context;

import app.auth.ta.result.TaResponse;
import app.crypto.util.LeBytes;
import app.zenletra.bridge.IfaaBridge;

/**
 * Sends one command to the trusted application through IfaaBridge: the command header (caller
 * package and signature), the command id (4 bytes), then the command data.
 */
public class TaCommandSender {
    public static TaResponse send(Context context, int handle, int command) {
        return IfaaBridge.sendCommand(context, command);
    }

    public static TaResponse send(Context context, int handle, int command, byte[] data) {
        byte[] header = IfaaBridge.buildHeader(context);
        if (header == null || header.length == 0) {
            return new TaResponse(IfaaBridge.RESULT_FAILURE, null);
        }
        byte[] cmd = new byte[header.length + 4 + data.length];
        System.arraycopy(header, 0, cmd, 0, header.length);
        System.arraycopy(LeBytes.toBytes(command), 0, cmd, header.length, 4);
        System.arraycopy(data, 0, cmd, header.length + 4, data.length);
        return IfaaBridge.parseResponse(IfaaBridge.invokeCmd(context, cmd));
    }
}
