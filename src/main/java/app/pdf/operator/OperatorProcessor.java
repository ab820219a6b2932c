package app.pdf.operator;

import com.tom_roush.pdfbox.contentstream.PDFStreamEngine;

import java.io.IOException;
import java.util.List;

/**
 * A PDF operator.
 */
public abstract class OperatorProcessor
{
    protected PDFStreamEngine context;

    protected OperatorProcessor()
    {
    }

    /**
     * The name of this operator.
     *
     * @return The opeators name.
     */
    public abstract String getName();

    /**
     * A simple helper to determine if all operands are instances of the given class.
     *
     * @param operands The operands to check.
     * @param classes The class object to check against.
     *
     * @return true If the operands are all the same type, false if they are
     * not.
     */
    public boolean checkArrayTypesClass(List operands, Class classes)
    {
        // An empty list returns true. A null operand fails isInstance and gives false.
        for (Object operand : operands)
        {
            if (!classes.isInstance(operand))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the context for this operator.
     *
     * @param ctx the context
     */
    public void setContext(PDFStreamEngine ctx)
    {
        // context stays null until this is called, and subclasses read it directly.
        this.context = ctx;
    }

    /**
     * Process the operator.
     *
     * @param operator The operator to execute.
     * @param operands The list of arguments.
     *
     * @throws IOException If an error occurs while processing the operator.
     */
    public abstract void process(Operator operator, List operands)
            throws IOException;
}
