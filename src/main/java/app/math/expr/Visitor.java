/*
 * Four methods each take another Visitor, and two of them return one.
 */
package app.math.expr;

public interface Visitor
{
	void visit(Visitor v);
	Visitor reduce(Visitor acc);
	void handle(Visitor v);
	Visitor combine(Visitor acc);
}
