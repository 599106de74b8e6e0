package app.auth.ta.command;

/**
 * Command ids of the IFAA trusted application.
 */
public class TaCommands {
    public static final int REGISTER = 1;
    public static final int IDENTIFY = 2;
    public static final int DELETE = 3;
    public static final int GET_DEVICE_ID = 4;
}
