/*
 * Exercises the expression engine without any screen: Formula parses and validates text,
 * evaluateAt and format give what a panel would show, Expression evaluates real values at x, and
 * StatsList summarises values once compute has run. Degree mode is a static switch on Expression,
 * so every test is followed by a reset to radians.
 */
package app.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

public class EngineTest {

    /** Typed input as a panel shows it: parsed, validated, evaluated at x = 0, 4 decimals. */
    private static String show(String input) {
        // Notation 0 with four decimals, which, as eachNotationFormatsItsOwnWay shows, groups
        // thousands and drops trailing zeros.
        return new Formula(input).evaluateAt(0.0).format(4, 0);
    }

    private static void assertRejected(String input, String message, String context) {
        try {
            new Formula(input);
            fail(input);
        } catch (ExpressionException e) {
            assertEquals(message, e.getMessage());
            assertEquals(context, e.context);
        }
    }

    private static StatsList computed(double... values) {
        StatsList list = new StatsList();
        for (double value : values) list.add(value);
        list.compute();
        return list;
    }

    @After
    public void radians() {
        // degreeMode is static, so without this reset a degree-mode test would change the results
        // of every later test.
        Expression.degreeMode = false;
    }

    @Test
    public void operatorsSplitByPrecedenceAndImplicitMultiplication() {
        assertEquals("14", show("2+3*4"));
        assertEquals("2", show("5-2-1"));
        assertEquals("-3", show("6/-2"));
        assertEquals("0.125", show("2^-3"));
        // 3∥6 gives 2, which equals 3·6/(3+6) = 18/9.
        assertEquals("2", show("3∥6"));
        // No operator stands between the parentheses, so they multiply: 3 + 4i + 6i + 8i² = -5 +
        // 10i.
        assertEquals("-5 + 10i", show("(1+2i)(3+4i)"));
        assertEquals("6.2832", show("2pi"));
        assertEquals("-1", show("cos(pi)"));
        assertEquals(15, new Expression("x^2+2x").evaluateXY(3), 0);
        assertEquals(0.002, new Expression("2E-3").evaluateXY(0), 1E-15);
    }

    @Test
    public void functionsOverRealAndComplexValues() {
        assertEquals("1", show("sin(π/2)"));
        assertEquals("2.7183", show("exp(1)"));
        assertEquals("120", show("!(5)"));
        assertEquals("1.6449", show("ζ(2)"));
        assertEquals("2", show("ceil(2)"));
        assertEquals("3", show("ceil(2.1)"));
        // Multiplying by the conjugate gives (1 - 2i)(3 - 4i)/25 = (-5 - 10i)/25; a negative
        // imaginary part is printed as "+ -0.4i".
        assertEquals("-0.2 + -0.4i", show("(1-2i)/(3+4i)"));
        assertEquals("2i", show("sqrt(-4)"));
        assertEquals("-1", show("e^(i*π)"));
        assertEquals("3.1416i", show("ln(-1)"));
        assertEquals("1.317i", show("acos(2)"));
        assertEquals("0.5493i", show("atan(i/2)"));
        assertEquals("5", show("abs(3+4i)"));
        assertEquals("3", show("re(3+4i)"));
    }

    @Test
    public void degreeModeTurnsOnlyAnglesIntoDegrees() {
        Expression.degreeMode = true;
        // Only angles change: sin and acot work in degrees, while the exponent iπ and sqrt give
        // the same values as in radians.
        assertEquals("1", show("sin(90)"));
        assertEquals("135", show("acot(-1)"));
        assertEquals("-1", show("e^(iπ)"));
        assertEquals("2i", show("sqrt(-4)"));
    }

    @Test
    public void xIsSubstitutedExactlyWhateverTheNotation() {
        // 1,000,000 · 0.1234567 = 123,456.7, so x is used unrounded even though only four decimals
        // are shown.
        assertEquals("123,456.7", new Formula("1000000x").evaluateAt(0.1234567).format(4, 0));
        assertEquals("1.50E01", new Formula("x^2+2x").evaluateAt(3).format(2, 2));
        assertEquals(2.00001, new Expression("2+sin(x)").evaluateXY(1E-5), 1E-12);
    }

    @Test
    public void eachNotationFormatsItsOwnWay() {
        assertEquals("1,234.5", Expression.formatNumberStyled(1234.5, 2, 0));
        assertEquals("1,234.50", Expression.formatNumberStyled(1234.5, 2, 1));
        assertEquals("1.23E03", Expression.formatNumberStyled(1234.5, 2, 2));
        // Code 3 is the engineering button's code in ScreensTest; here 0.5 is written as 500E-03.
        assertEquals("500E-03", Expression.formatNumberStyled(0.5, 2, 3));
        assertEquals("1.23E03 + 5.00iE-01", new Complex(1234.5, 0.5).format(2, 2));
        assertEquals("∞", show("1/0"));
    }

    @Test
    public void statisticsLeaveTheMedianOutOfOddQuartiles() {
        // Sorted, the seven values are 1 to 7: the median is 4, the halves 1, 2, 3 and 5, 6, 7
        // give quartiles 2 and 6, and the squared deviations from 4 sum to 28, so 28/7 = 4 and
        // 28/6.
        StatsList odd = computed(7, 1, 6, 2, 5, 3, 4);
        assertEquals(4, odd.median, 0);
        assertEquals(2, odd.lowerQuartile(), 0);
        assertEquals(6, odd.upperQuartile(), 0);
        assertEquals(4, odd.populationVariance, 1e-12);
        assertEquals(28 / 6.0, odd.sampleVariance, 1e-12);
        // With eight values the halves are 1 to 4 and 5 to 8, so the quartiles are 2.5 and 6.5.
        StatsList even = computed(1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals(4.5, even.median, 0);
        assertEquals(2.5, even.lowerQuartile(), 0);
        assertEquals(6.5, even.upperQuartile(), 0);
        // A single value is its own upper quartile, and the sample variance is 0 rather than a
        // division by n - 1 = 0.
        StatsList single = computed(5);
        assertEquals(5, single.upperQuartile(), 0);
        assertEquals(0, single.sampleVariance, 0);
    }

    @Test
    public void invalidInputIsRejectedWithItsMessage() {
        assertRejected("2+", "Operand Expected:", "2 + ");
        assertRejected("(2", "Unbalanced Parentheses", "");
        // The context shows the implicit product already inserted before the unknown $.
        assertRejected("2 $", "Invalid Operand: ", "2 * ");
        assertRejected("sin", "Argument Expected:", "sin ");
        assertRejected("1 + 2 ~ 3", "Invalid Operator: ", "1+2");
        // Letters inside function names do not count: exp, sqrt and floor contain x, r and t, yet
        // no variable is found.
        assertTrue(Expression.containsVariable("1,x,3", "xytrθ"));
        assertFalse(Expression.containsVariable("exp(1),sqrt(4),floor(2)", "xytrθ"));
    }
}
