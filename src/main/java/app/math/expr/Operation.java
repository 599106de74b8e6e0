/*
 * One method turns an ExprNode into another, given a further Operation.
 */
package app.math.expr;

public interface Operation
{
	ExprNode apply(ExprNode node, Operation f);
}
