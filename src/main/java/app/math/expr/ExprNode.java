/*
 * Declares an abstract expression node that carries a public operation and bit count; apply, visit
 * and reduce are final and route to the operation, handle and combine.
 */
package app.math.expr;

public abstract class ExprNode implements Visitor
{

	public abstract ExprNode		duplicate();
	public					Operation		operation;
	public abstract void			prepare();
	public abstract void release();
	public					int 			bits;

	@Override
	public abstract Object clone();
	public abstract ExprNode invert();
	public abstract ExprNode square();
	public abstract ExprNode negate();

	/*
	 * 			BITS
	 */
	public abstract void shiftLeft();
	public abstract void shiftRight();
	public abstract boolean testBit(int index);

    public abstract void normalize();

	public abstract boolean isZero();

	// Delegates to the node's operation, passing this node along
	public final ExprNode apply(Operation f)
	{
		// The node passes itself as the first argument, so operation must be set beforehand, or
		// Java throws NullPointerException.
		return operation.apply(this, f);
	}

	public abstract int trace();

	@Override
	public final void visit(Visitor v)
	{
		this.handle(v);
	}

	/**
	 * Returns the same field that apply delegates through.
	 */
	public final Operation getField()
	{
		return operation;
	}

	@Override
	public final Visitor reduce(Visitor acc)
	{
		// The result is whatever combine returns for the accumulator.
		return this.combine(acc);
	}
}
