// Stand-in for the vendor IFAA manager base class, version 4 (per-type queries).
package vendor.auth.ifaa.manager;

public abstract class IfaaManagerBaseV4 extends IfaaManagerBaseV3 {
    public abstract int[] getSupportedTypes(int source);

    public abstract int getStatus(int authType);
}
