/*
 * Runs one probe of a race, handing the shared selector, its line and the race's line count to
 * LineSelector.checkLineOf.
 */
package portal.lineselect;

public class LineTestThread extends Thread{

	public final LineSelector tester;
	public final LineSelector.LineEntry lineEntry;
	public final int counter;
	public LineTestThread(LineSelector tester, LineSelector.LineEntry lineEntry,int counter){
		this.tester = tester;
		this.lineEntry = lineEntry;
		this.counter = counter;
	}
	@Override
	public void run() {
		LineSelector.checkLineOf(tester, lineEntry, counter);
	}

}
