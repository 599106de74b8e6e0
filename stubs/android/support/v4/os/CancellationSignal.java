// Stand-in for the support library's CancellationSignal (c.b.l.j.b_2): forwards to the platform's android.os.CancellationSignal.
package android.support.v4.os;

public final class CancellationSignal {

    private final android.os.CancellationSignal signal = new android.os.CancellationSignal();

    public void cancel() {
        signal.cancel();
    }

    public boolean isCanceled() {
        return signal.isCanceled();
    }

    public Object getCancellationSignalObject() {
        return signal;
    }
}
