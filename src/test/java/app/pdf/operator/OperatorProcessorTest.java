package app.pdf.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.tom_roush.pdfbox.cos.COSInteger;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSNumber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class OperatorProcessorTest {
    @Test
    public void moveToTakesTwoNumbers() throws IOException {
        final List<Object> points = new ArrayList<>();
        OperatorProcessor moveTo = new OperatorProcessor() {
            @Override
            public String getName() {
                return "m";
            }

            @Override
            public void process(Operator operator, List operands) throws IOException {
                if (operands.size() < 2) {
                    throw new MissingOperandException(operator, operands);
                }
                // Only lists made wholly of COSNumber values get through, so the second call with
                // a COSName adds nothing and `points` holds just 1 and 2.
                if (checkArrayTypesClass(operands, COSNumber.class)) {
                    points.addAll(operands);
                }
            }
        };
        Operator m = Operator.getOperator(moveTo.getName());

        moveTo.process(m, Arrays.asList(COSInteger.get(1), COSInteger.get(2)));
        moveTo.process(m, Arrays.asList(COSInteger.get(1), COSName.getPDFName("x")));

        assertEquals(Arrays.asList(COSInteger.get(1), COSInteger.get(2)), points);
        assertEquals("Operator m has too few operands: []",
                assertThrows(MissingOperandException.class, () -> moveTo.process(m, Collections.emptyList())).getMessage());
        assertSame(m, Operator.getOperator("m"));
        // Unlike "m", each lookup of "BI" is expected to give a distinct object.
        assertNotSame(Operator.getOperator("BI"), Operator.getOperator("BI"));
    }
}
