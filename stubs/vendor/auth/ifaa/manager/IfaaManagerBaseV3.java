// Stand-in for the vendor IFAA manager base class, version 3 (properties).
package vendor.auth.ifaa.manager;

public abstract class IfaaManagerBaseV3 extends IfaaManagerBase {
    public abstract void setProperty(int keyType, String key, String value);

    public abstract String getProperty(int keyType, String key);
}
