package app.pdf.operator;

import java.io.IOException;
import java.util.List;

/**
 * An exception thrown when a PDF operator doesn't have enough operands in the
 * content stream.
 */
public final class MissingOperandException extends IOException
{
    /**
     * Constructor.
     *
     * @param operator the operator that lacks operands
     * @param operands the operands that were found
     */
    public MissingOperandException(
            Operator operator, List operands)
    {
        // The message lists the operands that were found, so the shortfall can be seen against
        // what the operator needs.
        super("Operator " + operator.getName() + " has too few operands: " + operands);
    }
}
