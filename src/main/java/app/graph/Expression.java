/*
 * Parses, checks and evaluates a text formula in x, y or t, and formats numbers for display. The
 * constructor runs parse, which removes spaces, turns constant names into symbols, wraps the text
 * in parentheses, inserts implicit '*', spaces the operators, marks binary subtraction as '~' and
 * rewrites signs as '-1 *' products; it then runs validate on the printable form. evaluateXY and
 * evaluateT put a number in place of the variable in constantsReplaced and pass the text to
 * evaluate. evaluate splits the text recursively at the loosest operator outside parentheses,
 * hiding inner operators as capital letters with encodeOperators, and finally applies a named
 * function to a parenthesized argument. The static fields degreeMode, previousFloor and wholeStep
 * are shared by every instance and call, so trigonometric results and the floor step flag depend
 * on what was set or evaluated before. For example "2x-1" becomes "(2 * x ~ 1)", and evaluateXY(3)
 * gives 2 * 3.0 - 1 = 5.
 */
package app.graph;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

public class Expression {

    /**
     * Last value returned by floorSetStep, read by its next call to compute wholeStep. It starts
     * at 0.0 and is static, so a single sequence of floor calls is shared by all expressions.
     */
    public static double previousFloor;
    /**
     * Set by each floorSetStep call: true when the floor rose by a whole positive amount since the
     * previous call.
     */
    public static boolean wholeStep;
    /**
     * When true, sine, cosine and arctan take or give degrees, and the inverse trigonometric
     * branches of evaluate convert their results to degrees.
     */
    public static boolean degreeMode;
    /**
     * Names that prefixFunctionLength, suffixFunctionLength and isFunctionName recognise as prefix
     * functions; filled in the static block.
     */
    public static final String[] FUNCTION_NAMES;
    /**
     * The input with spaces removed and the words infinity, teta, theta and pi replaced by their
     * symbols; validate checks parentheses on this form.
     */
    public String cleaned;
    /**
     * Spaced form with the outer parentheses dropped, capital E written as "10 ^ " and '~' shown
     * as '-'; toString returns it and validate checks it token by token.
     */
    public String printable;
    /**
     * The text that evaluateXY and evaluateT substitute into: signs have become '-1 *' products,
     * and π and e have become their numeric values.
     */
    public String constantsReplaced;
    /**
     * Compact form of cleaned, with each run of '-' collapsed by normalizeNegation, written with
     * '-' and no spaces.
     */
    public String tokenized;

    static {
        // Matching in prefixFunctionLength and suffixFunctionLength stops at the first name in
        // this order, so where one name begins or ends with another, its place decides which one
        // matches; for example "log2" is listed before "log", and "asinh" before "asin" and
        // "sinh".
        FUNCTION_NAMES = new String[] {"ln", "exp", "log2", "log", "E", "\u03B3", "\u0393", "gma", "!",
        "\u03C8", "\u03C81", "psi", "psi1", "\u03B6", "abs", "qr", "\u00B3\u221A", "\u221A", "sqrt", "\u00B3\u221A",
        "asinh", "asin", "sinh", "sin", "acosh", "acos", "cosh", "cos", "atanh", "atan", "tanh", "tan", "asech",
        "asec", "sech", "sec", "acsch", "acsc", "csch", "csc", "acoth", "acot", "coth", "cot", "sinh\u207B\u00B9",
        "sin\u207B\u00B9", "cosh\u207B\u00B9", "cos\u207B\u00B9", "tanh\u207B\u00B9", "tan\u207B\u00B9",
        "sech\u207B\u00B9", "sec\u207B\u00B9", "csch\u207B\u00B9", "csc\u207B\u00B9", "coth\u207B\u00B9",
        "cot\u207B\u00B9", "floor", "gint", "round", "ceil", "lint",  "cis", "re", "im", "dw", "\u2220", "end"};
    }
    
    /**
     * parse must run first, because validate reads the cleaned field that parse sets and is given
     * printable; either step throws ExpressionException on bad input.
     */
    public Expression(String expression) { 
        parse(expression); 
        validate(this.printable);  
    }
    
    /*
        =======================================================================
        Tokenize the expression.
        =======================================================================
    */
    
    public static String encodeOperators(String expr) {
        // Hides the operators inside top-level parenthesized groups as letters (+ A, ~ B, * C, /
        // D, ^ E, ∥ F) so that evaluate can find, with indexOf, the operators that sit outside all
        // parentheses; '-' is left as it is. The result keeps the length and parenthesis positions
        // of the input, except when the whole input is one group: then the outer pair is dropped
        // and only the inside is handled. Example: "2*(3+4)+1" gives "2*(3A4)+1".
        StringBuilder segment = new StringBuilder(expr);
        StringBuilder combinedSegments = new StringBuilder();
        
        int indexOfLeastNestedParen = 0;
        int pairedLeastNestedParen = 0;
        
        // -2 means the whole text is one group; -1 means there is no '(' at all, so there is
        // nothing to hide.
        pairedLeastNestedParen = matchingParenEnd(segment.toString());
        if (pairedLeastNestedParen == UNBOUNDED_EXPRESSION)
            return encodeOperators(segment.substring(1, segment.length() - 1));
        if (pairedLeastNestedParen < 0)
            return expr;
        
        // Each pass handles the group that starts at the first '(' of the rest, then continues
        // with the text after its closing ')'. The closing index found is at least 1, so the loop
        // ends only through the return at the top of a pass, which appends the rest unchanged.
        do {
            pairedLeastNestedParen = matchingParenEnd(segment.toString());
            
            if (pairedLeastNestedParen < 0) {
                return combinedSegments.append(segment).toString();
            }
            
            indexOfLeastNestedParen = segment.toString().indexOf("(");
            
            /*
                The text before the first parenthesis is copied as is; the operators
                inside that parenthesis and its mate are encoded as letters.
            */
            
            combinedSegments.append(segment.substring(0, indexOfLeastNestedParen));
            // From the '(' through its matching ')', both included; operators in groups nested
            // inside it are encoded too.
            StringBuilder parenthesized = new StringBuilder(segment.substring(indexOfLeastNestedParen, pairedLeastNestedParen + 1));
            
            parenthesized.replace(0, parenthesized.length(), parenthesized.toString().replace('+','A'));
            parenthesized.replace(0, parenthesized.length(), parenthesized.toString().replace('~','B'));
            parenthesized.replace(0, parenthesized.length(), parenthesized.toString().replace('*','C'));
            parenthesized.replace(0, parenthesized.length(), parenthesized.toString().replace('/','D'));
            parenthesized.replace(0, parenthesized.length(), parenthesized.toString().replace('^','E'));
            parenthesized.replace(0, parenthesized.length(), parenthesized.toString().replace('\u2225','F'));
            
            combinedSegments = combinedSegments.append(parenthesized.toString());
                        
            segment = new StringBuilder(segment.substring(pairedLeastNestedParen + 1));
            
         } 
        while (pairedLeastNestedParen > 0);

        return combinedSegments.toString();
    }
    
    
    /**
     * Accepts Infinity and NaN in any case, and ∞ with an optional sign. Anything else goes to
     * Double.parseDouble with commas removed, so "1,234.5" reads as 1234.5. Text that is not a
     * number throws NumberFormatException, which evaluate takes as the signal to parse further.
     */
    public static double parseNumber(String numberString) {

        if (numberString.equalsIgnoreCase("Infinity") ||
            numberString.equalsIgnoreCase("\u221E") ||
            numberString.equalsIgnoreCase("+\u221E"))
            return Double.POSITIVE_INFINITY;
        if (numberString.equalsIgnoreCase("-Infinity") ||
            numberString.equalsIgnoreCase("-\u221E"))    
            return Double.NEGATIVE_INFINITY;
        if (numberString.equalsIgnoreCase("NaN"))
            return Double.NaN;
        
        return Double.parseDouble(numberString.replace(",",""));
    }
    
    
    /**
     * Non-negative bases go straight to Math.pow. For a negative base it looks for an odd i from 3
     * to 99 with power * i whole, treating power as k/i: the real root is positive for even k and
     * negative for odd k. Example: realPower(-8, 1.0 / 3) finds i = 3 and k = 1 and returns -2;
     * realPower(-2, 2) finds k = 6 and returns 4. With no such i, Math.pow gives NaN for a
     * negative base and a non-integer power.
     */
    public static double realPower(double x, double power) {
       if (x >= 0)
           return Math.pow(x,power);
       
       for (int i = 3; i < 100; i += 2) 
           if (Math.round(power * i) == power * i) 
                if ((power * i) % 2 == 0)
                    return Math.pow(-x, power);
                else return -Math.pow(-x, power);
       
       return Math.pow(x, power);
    }
    
    
    public static String normalizeNegation(String expr) {
        // Collapses each run of '-' by its parity. A run after an operator, after '(', after the E
        // of a power of ten or at the start is a sign. Any other run is subtraction and is written
        // as " ~ ". Examples: "3--2" gives "3 ~ -2", "2*-x" stays "2*-x", "--5" gives "5".
        StringTokenizer tokens = new StringTokenizer(expr,"-", true);
        StringBuilder normalExpr = new StringBuilder();        
        StringBuilder currentToken = new StringBuilder();
        
        int negations = 0;
        while (tokens.hasMoreTokens()) {
            currentToken.setLength(0);
            currentToken.append(tokens.nextToken());
            
            if (!currentToken.toString().equals("-")) {
                normalExpr.append(currentToken);
                continue;
            }
            
            negations = 0;
            // Counts the '-' tokens in the run; the loop stops holding the token after the run, or
            // an empty one when the run ends the text, and the switch below appends it.
            while (currentToken.toString().equals("-")) {
                ++negations;
                currentToken.setLength(0);
                if (tokens.hasMoreTokens()) currentToken.append(tokens.nextToken());
            }
            
            boolean prefix = normalExpr.toString().endsWith("^") | normalExpr.toString().endsWith("/") | 
                    normalExpr.toString().endsWith("*") | normalExpr.toString().endsWith("+") |
                    normalExpr.toString().endsWith("\u2225") | normalExpr.toString().endsWith("(") | 
                    normalExpr.toString().endsWith("E") | normalExpr.toString().equals("");            
            
            switch (negations % 2) {
                case 0:
                    if (prefix)
                        normalExpr.append(currentToken);
                    else normalExpr.append(" ~ -").append(currentToken);
                    break;

                case 1:
                    if (prefix)
                        normalExpr.append("-").append(currentToken);
                    else normalExpr.append(" ~ ").append(currentToken);
                    break;
                
                default:
            }
            
        }
        return normalExpr.toString();
    }
    
    
    public static String replaceVariable(String expression, String variable, double value) {
        // A value that Double writes with an exponent, such as 1.0E-5, is written out in full,
        // since evaluate reads a capital E inside parentheses as '^'.
        String text = value + "";
        // evaluate never splits at '-', so a negative value written as "-3.0" stays one operand.
        return replaceToken(expression, variable, text.contains("E") ? BigDecimal.valueOf(value).toPlainString() : text, -1, true);
    }
    
    
    /**
     * Replaces occurrences of tokenToBeReplaced at or after offset, making one replacement per
     * call and then recursing; a negative offset searches from the start. With replacingVariable
     * false, every occurrence is replaced. With it true, an occurrence is replaced only when it
     * stands alone: preceded by a space, '(' or '-' or at the start, and followed by a space or
     * ')' or at the end. Example: with "x" and "3.0", "(x ^ 2)" becomes "(3.0 ^ 2)", while the x
     * in "exp" is left because an 'e' precedes it.
     */
    public static String replaceToken(String expression, String tokenToBeReplaced,
            String newToken, int offset, boolean replacingVariable) {  
        int index = expression.indexOf(tokenToBeReplaced, offset);
        if (index < 0) return expression;
        String boundedOrUnboundedExpression;
        
        if (replacingVariable) {
            boundedOrUnboundedExpression = expression.substring(Math.max(0, index - 1)); 

            // Here the token is at index 1 of this substring, or at 0 when it starts the text; the
            // tests look one character before it and one after it.
            if (boundedOrUnboundedExpression.regionMatches(boundedOrUnboundedExpression.indexOf(tokenToBeReplaced) - 1," ",0,1) ||
                (boundedOrUnboundedExpression.regionMatches(boundedOrUnboundedExpression.indexOf(tokenToBeReplaced) - 1,"(",0,1)) ||
                (boundedOrUnboundedExpression.regionMatches(boundedOrUnboundedExpression.indexOf(tokenToBeReplaced) - 1,"-",0,1)) ||
                boundedOrUnboundedExpression.indexOf(tokenToBeReplaced) == 0) { 

                if (boundedOrUnboundedExpression.regionMatches(boundedOrUnboundedExpression.indexOf(tokenToBeReplaced) + tokenToBeReplaced.length()," ",0,1) ||
                    boundedOrUnboundedExpression.regionMatches(boundedOrUnboundedExpression.indexOf(tokenToBeReplaced) + tokenToBeReplaced.length(),")",0,1) ||
                    boundedOrUnboundedExpression.indexOf(tokenToBeReplaced) == boundedOrUnboundedExpression.length() - tokenToBeReplaced.length()) {

                    expression = expression.substring(0, index) + newToken + expression.substring(index + tokenToBeReplaced.length());
                }
            }
        }   
        else expression = expression.substring(0, index) + newToken + expression.substring(index + tokenToBeReplaced.length());
        // The search resumes at index + 2, so a new token that contained the old one from its
        // third character on would be found and replaced again without end.
        return replaceToken(expression, tokenToBeReplaced, newToken, index + 2, replacingVariable);
    }
    
    
    /**
     * Maps every capital A, B, C, D, E and F in the input back to +, ~, *, /, ^ and ∥, wherever it
     * stands.
     */
    public static String decodeOperators(String expr) {
        StringBuilder segment = new StringBuilder(expr.replace('A','+'));
                
        segment.replace(0, segment.length(), segment.toString().replace('B','~'));
        segment.replace(0, segment.length(), segment.toString().replace('C','*'));
        segment.replace(0, segment.length(), segment.toString().replace('D','/'));
        segment.replace(0, segment.length(), segment.toString().replace('E','^'));
        segment.replace(0, segment.length(), segment.toString().replace('F','\u2225'));
        
        return segment.toString();
    }
    
    
    /**
     * Replaces every occurrence, even inside longer words, because replaceToken runs with
     * replacingVariable false; matching is case-sensitive, so only lower-case names change. "teta"
     * is tried before "theta", and both become θ.
     */
    public static String replaceConstants(String expression) {       
        expression = replaceToken(expression, "infinity", "\u221E", -1, false);
        expression = replaceToken(expression, "teta", "\u03B8", -1, false);
        expression = replaceToken(expression, "theta", "\u03B8", -1, false);
        expression = replaceToken(expression, "pi", "\u03C0", -1, false);

        return expression;
    }
    
    
    /*
        =======================================================================
        Evaluations
        =======================================================================
    */
    
    public static double roundTo(double val, int digs) {
        // Example: roundTo(3.14159, 2) rounds 314.159 to 314 and divides back to 3.14. Math.round
        // returns a long, so a scaled value beyond the long range is clamped.
        return Math.round(val * Math.pow(10, digs)) / Math.pow(10, digs);
    }
    
    
    /**
     * Returns exactly 0.0 when the remainder of the angle after dividing by π is within 1e-12 of
     * zero, so sine(Math.PI) gives 0.0 rather than the tiny value Math.sin returns. In degree mode
     * the input is converted to radians first.
     */
    public static double sine(double val) {
        if (degreeMode)
            val *= Math.PI / 180;
        return (Math.abs(val % Math.PI) <= 0.000000000001) ? 0.0 : Math.sin(val);
    }
    
    
    public static double sinh(double val) {
        return (Math.pow(Math.E, val) - Math.pow(Math.E, -val)) / 2.0;
    }
    
        
    /**
     * Returns the length of the first name in FUNCTION_NAMES that the text begins with, or 0. The
     * text is lower-cased for the test, so it would never match the "E" entry; the check before
     * the loop handles a capital E and returns 1.
     */
    public static int prefixFunctionLength(String expr) {              
        if (expr.startsWith("E"))
            return 1;
        
        for (int i = 0; i < FUNCTION_NAMES.length; i++)
            if (expr.toLowerCase(Locale.US).startsWith(FUNCTION_NAMES[i]))
                return FUNCTION_NAMES[i].length();
        
        return 0;
    }
    
    
    /**
     * After normalizeNegation has marked subtraction as " ~ ", each of ^ / * + ∥ gets a space on
     * both sides while signs stay joined to their operand. Example: "(2*x-1)" gives "(2 * x ~ 1)".
     * The spaces let validate and replaceToken tell tokens apart.
     */
    public static String spaceOperators(String val){
        val = normalizeNegation(val);
        StringTokenizer tokenizedExpression = new StringTokenizer(val, "^/*+\u2225", true);
        StringBuilder spacedOutOperandExpression = new StringBuilder();
        while (tokenizedExpression.hasMoreTokens()) { 
            spacedOutOperandExpression.append(tokenizedExpression.nextToken()).append(" ");
        }

        return spacedOutOperandExpression.toString().trim();
    }
    
    
    /**
     * Returns exact values for negative even integers (0), for 0, for 1 and for even arguments
     * from 2 to 14. Other arguments above 5 use the alternating series below, and the rest use the
     * integral form.
     */
    public static double zeta(double val) {
        if (val - (int)val == 0 && val < 0 && val % 2 == 0) return 0.0;
        else if (val == 0) return -0.5;
        else if (val == 1) return Double.POSITIVE_INFINITY;
        else if (val == 2) return 1.6449340668482264;
        else if (val == 4) return Math.pow(Math.PI, 4) / 90;
        else if (val == 6) return Math.pow(Math.PI, 6) / 945;
        else if (val == 8) return Math.pow(Math.PI, 8) / 9450;
        else if (val == 10) return Math.pow(Math.PI, 10) / 93555;
        else if (val == 12) return 691 * Math.pow(Math.PI, 12) / 638512875;
        else if (val == 14) return 2 * Math.pow(Math.PI, 14) / 18243225;
        
        double result = 0, denominator, incr;
        if (val > 5) {
            // Alternating series divided by (1 - 2^(1 - s)).
            denominator = 1 - realPower(2, 1 - val);
            // Adds (-1)^(i+1) · i^(-s) term by term, stopping once the last term divided by the
            // denominator is below 1e-18, or after 1,500,000 terms.
            for (int i = 1; i <= 1500000; i++) {
                if(i % 2 == 0) incr = result - Math.pow(i, -val);
                else incr = result + Math.pow(i, -val);
                if (Math.abs((incr - result) / denominator) < 0.000000000000000001) {
                    result = incr;
                    break;
                }
                result = incr;
            }
            return result / denominator;
        }

        // Integral form summed with a step that widens for large negative arguments.
        double step, point;
        // With at most 1,500,000 steps, the integral is followed out to t = 15, 150 or 1500 for
        // the three step sizes.
        step = val < -135 ? 0.001 : val < -35 ? 0.0001 : 0.00001;
        
        // Integral form: ζ(s) = 1/(s - 1) + 1/2 + 2 ∫ sin(s · atan t) / ((1 + t²)^(s/2) · (e^(2πt)
        // - 1)) dt, summed as rectangles from t = step. In degree mode arctan returns degrees and
        // sine converts them back, so s · atan t still ends in radians.
        result = 1 / (val - 1) + 0.5;
        for (int j = 1; j <= 1500000; j++) {
            point = j * step;
            denominator = Math.pow(Math.E, point * (2 * Math.PI)) - 1;
            incr = sine(val * arctan(point)) * 2 /
                (Math.pow(1 + point * point, val / 2) * denominator) * step + result;
            // A NaN step ends the sum and keeps the total from the step before.
            if(Double.isNaN(incr)) {
                break;
            }
            if (Math.abs(incr - result) < 0.000000000000000001) {
                result = incr;
                break;
            }
            result = incr;
        }
        return result;
    }
    
    
    /**
     * Floors val, records the floor in previousFloor and sets wholeStep. Example: calls with 2.7
     * and then 3.1 give floors 2 and 3, a rise of 1, so wholeStep becomes true; a further call
     * with 3.9 gives 3 again and sets it false. round, floor, ceil, gint and lint in evaluate all
     * pass through here.
     */
    public static double floorSetStep(double val) {
        val = Math.floor(val);
        double prevDif = val - previousFloor;
        
        if (prevDif > 0.0 && prevDif - (int)prevDif == 0.0)
            wholeStep = true;
        else wholeStep = false;
        
        previousFloor = val;      
        return val;
    }
    
    
    public static double arctan(double val) {
        return degreeMode ? (Math.atan(val) * 180 / Math.PI) : Math.atan(val);
    }
    
    
    /**
     * Evaluates a spaced formula such as "(2 * 3.0 ~ 1)" by recursion. A plain number returns at
     * once, and a text that is one parenthesized group is unwrapped. Otherwise the operator kinds
     * are tried in the order +, ~, ∥, *, /, ^; the first kind present outside parentheses splits
     * the text, and both sides are evaluated, so kinds tried later bind tighter. Only positions
     * above 0 count, so a leading sign is never a split point, and '-' is never split on. Leftover
     * text such as an unreplaced variable gives NaN.
     */
    public static double evaluate(String expr) { 
        
        // The exception from parseNumber is the normal signal that expr is not a plain number.
        try { return parseNumber(expr); }
        
        catch (NumberFormatException numberNotFound) {
        }
        
        if (matchingParenEnd(expr) == UNBOUNDED_EXPRESSION) {            
            return evaluate(expr.substring(1,expr.length() - 1));
        }
        
            
        // Example: "2 * (1 + 3) + 4" encodes to "2 * (1 A 3) + 4", so it splits into "2 * (1 + 3)"
        // and "4" once each side is decoded.
        if (encodeOperators(expr).indexOf("+") > 0) {
            
            expr =  encodeOperators(expr);
            int divisionIndex = expr.indexOf("+");
            String numeratorString = expr.substring(0,divisionIndex).trim();
            String denominatorString = expr.substring(divisionIndex + 1).trim();
            double arg1 = evaluate(decodeOperators(numeratorString)); 
            double arg2 = evaluate(decodeOperators(denominatorString));
            
            return arg1 + arg2;
        }
        
        // Splits at the first top-level '~', then swaps '+' and '~' on the right side, using U as
        // a placeholder, so a chain of subtractions is subtracted as one sum. Example: "5 ~ 2 ~ 1"
        // gives 5 - (2 + 1) = 2. Inner operators are still letters at this point, so the swap
        // leaves them alone.
        if (encodeOperators(expr).indexOf("~") > 0) {
            
            expr =  encodeOperators(expr);
            int divisionIndex = expr.indexOf("~");
            String numeratorString = expr.substring(0,divisionIndex).trim();
            expr = expr.substring(divisionIndex + 1).trim();
            expr = replaceToken(expr, "+", "U", -1, false);
            expr = replaceToken(expr, "~", "+", -1, false);
            expr = replaceToken(expr, "U", "~", -1, false);
            String denominatorString = expr.trim();
            
            double arg1 = evaluate(decodeOperators(numeratorString)); 
            double arg2 = evaluate(decodeOperators(denominatorString));
            
            return arg1 - arg2;
        }
        
        
        // ∥ gives the parallel combination a · b / (a + b), so 2 ∥ 2 = 1. It is split before '*'
        // and '/', so it binds more loosely than they do.
        if (encodeOperators(expr).indexOf("\u2225") > 0) {
            
            expr =  encodeOperators(expr);
            int divisionIndex = expr.indexOf("\u2225");
            String numeratorString = expr.substring(0,divisionIndex).trim();
            String denominatorString = expr.substring(divisionIndex + 1).trim();
            double arg1 = evaluate(decodeOperators(numeratorString)); 
            double arg2 = evaluate(decodeOperators(denominatorString));
            
            return arg1 * arg2 / (arg1 + arg2);
        }
        
        
        // Multiplication splits at the first top-level '*' and is tested before '/', so "8 / 2 *
        // 4" is (8 / 2) * 4 = 16.
        if (encodeOperators(expr).indexOf("*") > 0) {
            
            expr =  encodeOperators(expr);
            int divisionIndex = expr.indexOf("*");
            String numeratorString = expr.substring(0,divisionIndex).trim();
            String denominatorString = expr.substring(divisionIndex + 1).trim();
            double arg1 = evaluate(decodeOperators(numeratorString)); 
            double arg2 = evaluate(decodeOperators(denominatorString));
            
            return arg1 * arg2;
        }
        
        // Division splits at the last top-level '/', so "8 / 4 / 2" is (8 / 4) / 2 = 1.
        if (encodeOperators(expr).indexOf("/") > 0) {
            
            expr =  encodeOperators(expr);
            int divisionIndex = expr.lastIndexOf("/");
            String numeratorString = expr.substring(0,divisionIndex).trim();
            String denominatorString = expr.substring(divisionIndex + 1).trim();
            double arg1 = evaluate(decodeOperators(numeratorString)); 
            double arg2 = evaluate(decodeOperators(denominatorString));

            return arg1 / arg2;
        }
        
        // Powers also split at the last '^', so "2 ^ 3 ^ 2" is (2 ^ 3) ^ 2 = 64; realPower allows
        // odd roots of negative bases.
        if (encodeOperators(expr).indexOf("^") > 0) {
            
            expr =  encodeOperators(expr);
            int divisionIndex = expr.lastIndexOf("^");
            String numeratorString = expr.substring(0,divisionIndex).trim();    
            String denominatorString = expr.substring(divisionIndex + 1).trim();
            double arg1 = evaluate(decodeOperators(numeratorString)); 
            double arg2 = evaluate(decodeOperators(denominatorString));

            return realPower(arg1,arg2);
        }
        
        else if (expr.indexOf("(") > 0 && 
            matchingParenEnd(expr.substring(expr.indexOf("("))) == UNBOUNDED_EXPRESSION) {
            //The above is always equivalent to the Expression being a function with 
            //one argument other than evaluatables handled above.
            
            int functionNameIndex = encodeOperators(expr).indexOf("(");
            // encodeOperators keeps parenthesis positions here, so its index also fits expr. The
            // argument keeps its parentheses, and the recursive call unwraps them.
            String functionNameString = expr.substring(0,functionNameIndex).trim();
            String argString = expr.substring(functionNameIndex).trim();
            double arg = evaluate(decodeOperators(argString));

            if (functionNameString.equalsIgnoreCase("re"))
                return arg;
            if (functionNameString.equalsIgnoreCase("im") || functionNameString.equalsIgnoreCase("cis") || functionNameString.equalsIgnoreCase("\u2220"))
                return Double.NaN;
            if (functionNameString.equalsIgnoreCase("sqrt"))
                return Math.sqrt(arg);
            if (functionNameString.equalsIgnoreCase("\u221A"))
                return Math.sqrt(arg);
            if (functionNameString.equalsIgnoreCase("\u00B3\u221A"))
                return realPower(arg, 1.0 / 3.0);
            if (functionNameString.equalsIgnoreCase("log"))
                return Math.log(arg) / Math.log(10);
            if (functionNameString.equalsIgnoreCase("log2"))
                return Math.log(arg) / Math.log(2);
            if (functionNameString.equalsIgnoreCase("ln"))
                return Math.log(arg);
            // Compared case-sensitively, unlike the other names, so only a capital E gives 10^arg.
            if (functionNameString.equals("E"))
                return realPower(10.0,arg);
            if (functionNameString.equalsIgnoreCase("exp"))
                return Math.pow(Math.E, arg);
            if (functionNameString.equalsIgnoreCase("\u03B3"))
                return gamma(arg);
            if (functionNameString.equalsIgnoreCase("gma"))
                return gamma(arg);
            // '!' takes the factorial as gamma(arg + 1); for an argument of 5 that is gamma(6) =
            // factorial(5) = 120.
            if (functionNameString.equalsIgnoreCase("!"))
                return gamma(arg + 1);
            if (functionNameString.equalsIgnoreCase("psi"))
                return digamma(arg);
            if (functionNameString.equalsIgnoreCase("\u03C8"))
                return digamma(arg);
            if (functionNameString.equalsIgnoreCase("\u03A8"))
                return digamma(arg);
            if (functionNameString.equalsIgnoreCase("\u03B6"))
                return zeta(arg);
            if (functionNameString.equalsIgnoreCase("sin"))
                return sine(arg);
            if (functionNameString.equalsIgnoreCase("cos"))
                return cosine(arg);
            // Built from sine and cosine so that their snapping applies: at π/2 cosine gives 0.0
            // and tan gives infinity.
            if (functionNameString.equalsIgnoreCase("tan"))
                return sine(arg) / cosine(arg);
            if (functionNameString.equalsIgnoreCase("cot"))
                return cotangent(arg);
            if (functionNameString.equalsIgnoreCase("sec"))
                return 1 / cosine(arg);
            if (functionNameString.equalsIgnoreCase("csc"))
                return 1 / sine(arg);
            // The inverse functions convert their radian result to degrees when degreeMode is set.
            if (functionNameString.equalsIgnoreCase("asin") || functionNameString.equalsIgnoreCase("sin\u207B\u00B9"))
                return degreeMode?(Math.asin(arg) * 180 / Math.PI):Math.asin(arg);
            if (functionNameString.equalsIgnoreCase("acos") || functionNameString.equalsIgnoreCase("cos\u207B\u00B9"))
                return degreeMode?(Math.acos(arg) * 180 / Math.PI):Math.acos(arg);
            if (functionNameString.equalsIgnoreCase("atan") || functionNameString.equalsIgnoreCase("tan\u207B\u00B9"))
                return arctan(arg);
            // For a negative argument π (or 180) is added, so results lie above 0: acot(-1) = -π/4
            // + π = 3π/4.
            if (functionNameString.equalsIgnoreCase("acot") || functionNameString.equalsIgnoreCase("cot\u207B\u00B9"))
                return arg < 0 ? arctan(1 / arg) + (degreeMode ? 180 : Math.PI): arctan(1 / arg);
            if (functionNameString.equalsIgnoreCase("asec") || functionNameString.equalsIgnoreCase("sec\u207B\u00B9"))
                return degreeMode?(Math.acos(1 / arg) * 180 / Math.PI):Math.acos(1 / arg);
            if (functionNameString.equalsIgnoreCase("acsc") || functionNameString.equalsIgnoreCase("csc\u207B\u00B9"))
                return degreeMode?(Math.asin(1 / arg) * 180 / Math.PI):Math.asin(1 / arg);
            if (functionNameString.equalsIgnoreCase("sinh"))
                return sinh(arg);
            if (functionNameString.equalsIgnoreCase("cosh"))
                return cosh(arg);
            // tanh as (1 - e^(-2x)) / (1 + e^(-2x)); coth below is its reciprocal.
            if (functionNameString.equalsIgnoreCase("tanh"))
                return ((1 - Math.pow(Math.E, - 2 * arg)) / (1 + Math.pow(Math.E, - 2 * arg)));
            if (functionNameString.equalsIgnoreCase("coth"))
                return 1 / ((1 - Math.pow(Math.E, - 2 * arg)) / (1 + Math.pow(Math.E, - 2 * arg)));
            if (functionNameString.equalsIgnoreCase("sech"))
                return 1 / cosh(arg);
            if (functionNameString.equalsIgnoreCase("csch"))
                return 1 / sinh(arg);
            // The inverse hyperbolic functions use their logarithm forms; arguments outside their
            // real domain can give NaN from Math.log or Math.sqrt.
            if (functionNameString.equalsIgnoreCase("asinh") || functionNameString.equalsIgnoreCase("sinh\u207B\u00B9"))
                return Math.log(arg + Math.sqrt(arg * arg + 1));
            if (functionNameString.equalsIgnoreCase("acosh") || functionNameString.equalsIgnoreCase("cosh\u207B\u00B9"))
                return Math.log(arg + Math.sqrt(arg * arg - 1));
            if (functionNameString.equalsIgnoreCase("atanh") || functionNameString.equalsIgnoreCase("tanh\u207B\u00B9"))
                return 0.5 * Math.log((1 + arg) / (1 - arg));
            if (functionNameString.equalsIgnoreCase("acoth") || functionNameString.equalsIgnoreCase("coth\u207B\u00B9"))
                return 0.5 * Math.log((1 + 1 / arg) / (1 - 1 / arg));
            if (functionNameString.equalsIgnoreCase("asech") || functionNameString.equalsIgnoreCase("sech\u207B\u00B9"))
                return Math.log(1 / arg + Math.sqrt((1 / arg) * (1 / arg) - 1));
            if (functionNameString.equalsIgnoreCase("acsch") || functionNameString.equalsIgnoreCase("csch\u207B\u00B9"))
                return Math.log(1 / arg + Math.sqrt((1 / arg) * (1 / arg) + 1));
            if (functionNameString.equalsIgnoreCase("abs"))
                return Math.abs(arg);
            // round adds 0.5 and floors, so round(2.5) = 3 and round(-2.5) = -2; gint floors like
            // floor does, and lint floors arg + 1.
            if (functionNameString.equalsIgnoreCase("round"))
                return floorSetStep(arg + 0.5);
            if (functionNameString.equalsIgnoreCase("floor"))
                return floorSetStep(arg);
            if (functionNameString.equalsIgnoreCase("ceil"))
                return floorSetStep(Math.ceil(arg));
            if (functionNameString.equalsIgnoreCase("gint"))
                return floorSetStep(arg);
            if (functionNameString.equalsIgnoreCase("lint"))
                return floorSetStep(arg + 1);

            // Any other function name yields its argument unchanged.
            return arg;
        }
        
        return Double.NaN;
    }
    
    /**
     * Multiplies the factors from max(j, n - j) + 1 up to n and divides by 1, 2, ... in the same
     * loop, which keeps the partial quotient small. Example: binomial(5, 2) starts at k = 4: 4 / 1
     * = 4, then 4 · 5 / 2 = 10. It returns 0 when n < j, and 1 when j is 0 or n, because the loop
     * does not run.
     */
    public static double binomial(int n, int j) {
        if (n < j) return 0;
        double quotient = 1;
        int incr = Math.max(j, n - j) + 1, k = incr;
        
        while (k <= n) {
            quotient *= k;
            quotient /= (k - incr + 1);
            ++k;
        } return quotient;
    }
    
    
    /**
     * Returns exactly 0.0 when (angle - π/2) leaves a remainder within 1e-12 of zero after
     * dividing by π, so cosine(Math.PI / 2) is 0.0. Degree mode converts first, as in sine.
     */
    public static double cosine(double val) {
        if (degreeMode)
            val *= Math.PI / 180;
        return (Math.abs((val - Math.PI / 2) % Math.PI) <= 0.000000000001) ? 0.0 : Math.cos(val);
    }
    
    public static double cosh(double val) {
        return (Math.pow(Math.E, val) + Math.pow(Math.E, -val)) / 2.0;
    }

    /**
     * Goes through sine and cosine, so at π/2 the cosine snap makes the result 0.0 and at π the
     * sine snap makes it infinite.
     */
    public static double cotangent(double val) {
        return 1 / (sine(val) / cosine(val));
    }
    
    
    /**
     * After spaces are removed, drops each '*' unless a '-' follows it or a digit or '.' stands on
     * both sides. Example: "2*x" gives "2x", while "2*3" and "x*-1" are kept.
     */
    public static String removeRedundantStars(String expr) {
        expr = removeSpaces(expr);
        
        for (int i = 0; i < expr.length() - 1; i++) {
            if (expr.charAt(i) == '*' 
                && expr.charAt(i + 1) != '-'
                && (!(isNumberChar(expr.charAt(i - 1)) && isNumberChar(expr.charAt(i + 1))))) {
                expr = expr.substring(0,i) + expr.substring(i + 1, expr.length());                
            }
        }
        return expr;
    }
    
    
    /**
     * Only the space character is dropped; tabs and other whitespace stay.
     */
    public static String removeSpaces(String expr) {
        StringBuilder trimmedExpr = new StringBuilder(); 

        for (int i = 0; i < expr.length(); i++) {
            if (expr.charAt(i) != ' ') {
                trimmedExpr.append(expr.charAt(i));
            }
        } return trimmedExpr.toString();
    }
    
    /**
     * Adds one outer pair unless the text is already a single parenthesized group. Example: "x+1"
     * gives "(x+1)", "(x+1)" stays, and "(a)+(b)" gives "((a)+(b))". Unbalanced text is always
     * wrapped, and validate reports it afterwards.
     */
    public static String wrapInParentheses(String expr) {
        StringTokenizer tokens = new StringTokenizer(expr, "()", true);
        StringBuilder temp = new StringBuilder();
        
        // parentNumber turns positive as soon as a ')' comes before its '(', which ends the scan.
        int parentNumber = 0;
        int parenthesesOpen = 0;
        int parenthesesClose = 0;
        
        while (tokens.hasMoreTokens()) { 
            temp.setLength(0);
            temp.append(tokens.nextToken());

            if (temp.toString().equals("(")) {
                ++parenthesesOpen;
                --parentNumber;
            }
            else if (temp.toString().equals(")")) {
                ++parenthesesClose;
                ++parentNumber;
            }
            
            if (parentNumber > 0)
                break;
        }

        // The order of the tests matters: matchingParenEnd is reached only when the counts match
        // and no ')' came early, so the first '(' has a mate and its scan stays inside the text.
        if (parentNumber > 0 || 
            parenthesesOpen != parenthesesClose || 
            matchingParenEnd(expr) != UNBOUNDED_EXPRESSION)
            return "(" + expr + ")";
        else return expr;
    }

    
    /**
     * A single group is returned as is. Otherwise the argument is wrapped if it has a top-level
     * '+', any '-' (encodeOperators does not hide '-'), or starts with a digit or '.'. Example:
     * "x+1" gives "(x+1)", "2x" gives "(2x)", and "sin(x)" is unchanged.
     */
    public static String parenthesizeIfCompound(String argument) {
        
        if (matchingParenEnd(argument) == UNBOUNDED_EXPRESSION)
            return argument;
        
        String encodedArgument = encodeOperators(argument);
        
        if (encodedArgument.indexOf("+") > 0 ||
            encodedArgument.contains("-") ||
            Character.isDigit(argument.charAt(0)) ||
            argument.charAt(0) == '.') {
            return "(" + argument + ")";
        }
        else return argument;
    }
    
    /**
     * Mirror of prefixFunctionLength for the end of the text; insertImplicitMultiplication uses it
     * to see whether a '(' follows a function name.
     */
    public static int suffixFunctionLength(String expr) {
        if (expr.endsWith("E"))
            return 1;
        
        for (int i = 0; i < FUNCTION_NAMES.length; i++)
            if (expr.toLowerCase(Locale.US).endsWith(FUNCTION_NAMES[i]))
                return FUNCTION_NAMES[i].length();
        
        return 0;
    }
    
    /**
     * Recursive product: negative n gives 0.0, and n above 200 gives infinity. A double already
     * overflows to infinity from 171! on, so 171 to 200 give infinity too.
     */
    public static double factorial(int n) {
        if (n < 0) return 0.0;
        if (n > 200) return Double.POSITIVE_INFINITY;
        
        else return (n == 0 ? 1.0 : n * factorial(n - 1));
    }
    
    /**
     * Chooses a pattern by size, with dig as the most fraction digits. Whole numbers within the
     * tested range print grouped with no fraction, such as "1,234,567". Magnitudes above
     * 9223372036854 use scientific notation. Those between 1 and that bound are grouped with up to
     * dig decimals, so 1234.5678 with dig 2 gives "1,234.57". Those of at least 10^-dig print
     * plainly, and smaller ones use the last pattern, whose exponent DecimalFormat keeps to a
     * multiple of three. NaN and the infinities get a word or ∞.
     */
    public static String formatNumber(double num, int dig) {
        StringBuilder mask = new StringBuilder();
        
        if (Double.isNaN(num) )
            return "Indeterminate";
        if (num == Double.POSITIVE_INFINITY)
            return "\u221E";
        if (num == Double.NEGATIVE_INFINITY)
            return "-\u221E";
        
        for (int i = 1; i <= dig; ++i)
            mask.append("#");

        // Locale.US fixes ',' for grouping and '.' for decimals, whatever the default locale is.
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        
        if (Math.round(num) - num == 0.0 && num <= 9223372036854L && num >= -9.223372036854776E15) {
            formatter.applyPattern("#,###");
            return formatter.format((long)num) + "";
        }
        if (Math.abs(num) > 9223372036854L) {
            formatter.applyPattern("0." + mask + "E00");
            return formatter.format(num);
        }
        
        if (Math.abs(num) > 1 && Math.abs(num) <= 9223372036854L) {
            formatter.applyPattern("#,###." + mask);
            return formatter.format(num);
        }
        
        if (Math.abs(num) >= Math.pow(10, -dig)) {
            formatter.applyPattern("0." + mask);
            
            // A rounded result of "-0" is shown as "0".
            return formatter.format(num).equals("-0") ? "0" : formatter.format(num);
        }
        
        formatter.applyPattern("###." + mask + "E00");
        return formatter.format(num);
    }
    
    
    /**
     * notation picks the style: 0 defers to formatNumber, 1 is grouped fixed-point, 2 is
     * scientific, 3 uses three integer places so the exponent is a multiple of three, and any
     * other value uses the default US format. The mask is zeros here, so exactly dig fraction
     * digits appear: notation 1 with dig 2 turns 1234.5 into "1,234.50".
     */
    public static String formatNumberStyled(double num, int dig, int notation) {
        StringBuilder mask = new StringBuilder();
        
        if (Double.isNaN(num) )
            return "Indeterminate";
        if (num == Double.POSITIVE_INFINITY)
            return "\u221E";
        if (num == Double.NEGATIVE_INFINITY)
            return "-\u221E";
        
        for (int i = 1; i <= dig; ++i)
            mask.append("0");

        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);

        switch (notation) {
            case 0:
                return formatNumber(num, dig);

            case 1:
                formatter.applyPattern("#,###." + mask);
                return formatter.format(num);

            case 2:
                formatter.applyPattern("0." + mask + "E00");
                return formatter.format(num);
            
            case 3:
                formatter.applyPattern("###." + mask + "E00");
                return formatter.format(num);

            default:
                return formatter.format(num);
        }
    }
    
    
    /**
     * Positive whole arguments use factorial(val - 1), so gamma(5) = 24. Other non-negative
     * arguments use sqrt(2π/x) · ((x + 1/(12x - 1/(10x))) / e)^x; at 0 this yields infinity, since
     * sqrt(2π/0) is infinite and the power is 0^0 = 1. Negative arguments use 1/Γ(x) = x · e^(γx)
     * · the product of 2000 factors (1 + x/i) · e^(-x/i); at a negative integer one factor is 0,
     * so the result is infinite.
     */
    public static double gamma(double val) {
        double multiplicand;
        
        if (val > 0 && val == (int)val) return factorial((int) (val - 1));
        if (val >= 0) {
            multiplicand = Math.sqrt(2 * Math.PI / val);
            
            return realPower(((1 / (12 * val - (1/(10 * val)))) +  
                val) * (1 / Math.E), val) * multiplicand;  
        }
        
        multiplicand = 1;
        for (int i = 1; i <= 2000; i++) {
            multiplicand *= (val / i + 1) * Math.pow(Math.E, -val / i);
        }
        
        return 1 / (Math.pow(Math.E, EULER_MASCHERONI * val) * val * multiplicand);
    }
        
    /**
     * Sums 1/(j + x) - 1/(j + 1) for j = 0 to 2000 and returns -γ minus the sum, a truncated
     * series for ψ(x). Example: digamma(1) makes every term 0 and returns -γ ≈ -0.5772.
     */
    public static double digamma(double val) {
        double result = 0, delta;
        
        for (int j = 0; j <= 2000; j++) {
            delta = 1.0 / (j + val) - 1.0 / (1 + j);
            result += delta;
        }
        
        return -EULER_MASCHERONI - result;
    }
    
    
    /**
     * Each character of variables is a separate variable. Every occurrence of it is tested with
     * isVariableOccurrence, and the first accepted one returns true. Example:
     * containsVariable("exp(2)", "x") is false, because its only x belongs to "exp(".
     */
    public static boolean containsVariable(String expr, String variables) {
        
        char variable[] = variables.toCharArray();
        
        for (int i = 0; i < variable.length; i++) {
            int currentIndex = expr.indexOf(variable[i]);
            
            while (currentIndex >= 0) {
                if (isVariableOccurrence(expr, variable[i], currentIndex)) {
                    return true;
                }
                currentIndex = expr.indexOf(variable[i], currentIndex + 1);
            }
        }
        return false;
    }

    
    /**
     * Finds the ')' matching the first '(' by counting from just after it until the closes
     * outnumber the opens seen. It returns -1 when there is no '(', UNBOUNDED_EXPRESSION when that
     * pair spans the whole text, and the index of the ')' otherwise. Examples: "f(x)+1" gives 3,
     * "(a)+(b)" gives 2, and "(a+b)" gives -2. The scan reads until it finds the mate, so the
     * first '(' must have one.
     */
    public static int matchingParenEnd(String expr) {        
        int parenthesesOpen = 0;
        int parenthesesClose = 0; 
        int currentIndex = expr.indexOf('(',0) + 1;

        if (expr.indexOf('(',0) < 0)
            return -1;

        // parenthesesOpen counts only the '(' after the first one, hence the + 1.
        while (parenthesesOpen + 1 > parenthesesClose) {
            
            if (expr.charAt(currentIndex) == '(') 
                ++parenthesesOpen;
            else if (expr.charAt(currentIndex) == ')') 
                ++parenthesesClose;
            ++currentIndex;
        }
        
        // The loop stepped one past the ')', so step back onto it.
        currentIndex--;
        
        return (currentIndex == expr.length() - 1 && expr.indexOf('(') == 0) ?
                UNBOUNDED_EXPRESSION :
                currentIndex;
    }

    
    /**
     * Writes implicit products as '*' in two passes. parse calls it on text that wrapInParentheses
     * produced, so the first and last places that both loops skip are parentheses. The first pass
     * puts '*' before a function name, a number or a one-character operand when the character
     * before it is not an operator or '(' (for a number, not a digit or '.' either). The second
     * pass puts '*' after an operand or ')' followed by '(' or a letter. Example: "(2x(x+1))"
     * becomes "(2*x(x+1))" and then "(2*x*(x+1))".
     */
    public static String insertImplicitMultiplication(String expr) {
        StringBuilder term = new StringBuilder(expr);
        
        for (int i = 1; i < term.length() - 1; i++) {
            char currentChar = term.charAt(i);
            char previousChar = term.charAt(i - 1);
            // Both lengths are read from the text as it stands, including any '*' already
            // inserted.
            int initialFunctionNameLength = prefixFunctionLength(("" + term).substring(i));
            int finalFunctionNameLength = suffixFunctionLength(("" + term).substring(0, i));
            
            if (initialFunctionNameLength > 0 && !isOperatorOrOpenParen(previousChar)) {
                term.insert(i,"*");
            }
            
            else if (initialFunctionNameLength <= 0) {
                // This pass never puts '*' before '('; the second pass adds it after an operand or
                // ')', and it skips function names, so "sin(" stays joined.
                if (currentChar == '(' && finalFunctionNameLength <= 0 && !isOperatorOrOpenParen(previousChar))
                    continue;
                
                // Example: in "x2" the 2 follows a letter and gets a '*' before it, and in "2x"
                // the x follows a digit and does too; "12" is left alone because both are number
                // characters.
                if ((isNumberChar(currentChar) && !isOperatorOrOpenParen(previousChar) && !isNumberChar(previousChar))
                    || (isOperandToken(currentChar + "") && (!isNumberChar(currentChar)) && (!isOperatorOrOpenParen(previousChar)))) {
                    term.insert(i, "*");
                    // After the insert the current character sits at i + 1; moving i there keeps
                    // the loop from testing it again.
                    ++i;
                }
                continue;
            }
            
            // Skips over the function name so that letters inside it, such as the x in "exp", get
            // no '*'.
            i += initialFunctionNameLength;
        }
        
        StringBuilder result = new StringBuilder("" + term);
        
        // Second pass; it tests single characters, so each digit of a number counts as an operand
        // on its own.
        for (int i = 1; i<result.length()-1; i++) {
            char currentChar = result.charAt(i);
            char nextChar = result.charAt(i + 1);
            int initialFunctionNameLength = prefixFunctionLength(("" + result).substring(i));
            
            if (initialFunctionNameLength > 0) {
                i += initialFunctionNameLength;
            }
            else if ((isOperandToken(currentChar + "") || currentChar == ')') && (!isOperator(nextChar + "") && nextChar != ')' && !isNumberChar(nextChar)))
                result.insert(++i,"*");
        }
     
        return result + "";
    }
    
    
    /**
     * Character.isDigit also accepts digits of other scripts, not only 0 to 9.
     */
    public static boolean isNumberChar(char valueChar) {
       return Character.isDigit(valueChar) || valueChar == '.';
    }

    
    /**
     * Text from the first ')' on is cut off when that ')' is not the first character, so a token
     * such as "1)" from validate's split counts as "1". After that it accepts the listed variable
     * and constant names, with or without '-', and anything Double.valueOf can read, such as "2.5"
     * or "-3".
     */
    public static boolean isOperandToken(String expr) {
        
        if (expr.indexOf(")") > 0)
            expr = expr.substring(0,expr.indexOf(")"));
        
        if (expr.equals("x") || 
            expr.equals("-x") ||
            expr.equals("y") || 
            expr.equals("-y") ||
            expr.equals("i") || 
            expr.equals("-i") ||
            expr.equals("j") || 
            expr.equals("-j") ||
            expr.equals("\u03B8") || 
            expr.equals("-\u03B8") ||
            expr.equals("r") || 
            expr.equals("-r") ||
            expr.equals("t") || 
            expr.equals("-t") ||
            expr.equals("e") || 
            expr.equals("-e") ||
            expr.equals("\u03C0") || //Pi
            expr.equals("-\u03C0") || //-Pi
            expr.equalsIgnoreCase("Infinity") || 
            expr.equalsIgnoreCase("-Infinity") ||
            expr.equals("\u221E") || //Infinity
            expr.equals("+\u221E") || //Positive Infinity
            expr.equals("-\u221E")) //Negative Infinity 
            return true;
        
        try {
            Double.valueOf(expr);
            return true;
        } catch (NumberFormatException notANumber) {
            return false;
        }
    }
    
    
    /**
     * '-' counts as an operator here, while the subtraction mark '~' does not.
     */
    public static boolean isOperator(String valOp) {
        return valOp.equals("^") || valOp.equals("/") || valOp.equals("*") ||
                valOp.equals("-") || valOp.equals("+") || valOp.equals("\u2225");
    }
    
    
    public static boolean isOperatorOrOpenParen(char valOpPar) {
        return isOperator(valOpPar + "") || valOpPar == '(';
    }
    
    
    /**
     * A lone "-" counts as a function name, so in validate a minus standing before '(' is handled
     * like a prefix function. "e" and "-e" are ruled out first, because FUNCTION_NAMES holds "E"
     * and the loop compares without regard to case.
     */
    public static boolean isFunctionName(String val) {
        
        if (val.equalsIgnoreCase("-")) return true;
        
        if (val.equals("e") || val.equals("-e")) return false;
        
        for (int i = 0; i < FUNCTION_NAMES.length; i++) {
            if (val.equalsIgnoreCase(FUNCTION_NAMES[i]) ||
                val.equalsIgnoreCase("-" + FUNCTION_NAMES[i])) {
                
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Decides whether the character at currentIndex is a variable or part of a known word: x is
     * rejected inside "exp(", t and r inside names such as "tan", "sqrt" or "floor", y inside
     * "Infinity", and i inside "sin(", "pi" and similar. θ and j are always variables, and any
     * other character never is. regionMatches returns false when the region would start before
     * index 0 or run past the end, so a character near either end is not matched against a longer
     * word there.
     */
    public static boolean isVariableOccurrence(String expr, char variable, int currentIndex) {
        
        if (variable == 'x')               
            return !expr.regionMatches(currentIndex - 1,"exp(",0,4);
        
        if (variable == 't')
            return
                    !expr.regionMatches(currentIndex - 3,"sqrt",0,4) &&
                    !expr.regionMatches(currentIndex,"tan",0,3) &&
                    !expr.regionMatches(currentIndex,"tan\u207B\u00B9",0,5) &&
                    !expr.regionMatches(currentIndex,"tanh\u207B\u00B9",0,6) &&
                    !expr.regionMatches(currentIndex,"tanh",0,4) &&
                    !expr.regionMatches(currentIndex - 1,"atan",0,4) &&
                    !expr.regionMatches(currentIndex - 1,"atanh",0,5) &&
                    !expr.regionMatches(currentIndex - 2,"cot",0,3) &&
                    !expr.regionMatches(currentIndex - 3,"acot",0,4) &&
                    !expr.regionMatches(currentIndex - 2,"coth",0,4) &&
                    !expr.regionMatches(currentIndex - 3,"acoth",0,5) &&
                    !expr.regionMatches(currentIndex - 2,"cot\u207B\u00B9",0,5) &&
                    !expr.regionMatches(currentIndex - 2,"coth\u207B\u00B9",0,6) &&
                    !expr.regionMatches(currentIndex - 3,"gint",0,4) &&
                    !expr.regionMatches(currentIndex - 3,"lint",0,4) &&
                    !expr.regionMatches(currentIndex - 2,"interval",0,8) &&
                    !expr.regionMatches(currentIndex - 2,"intvl",0,5) &&
                    !expr.regionMatches(true,currentIndex - 6,"Infinity",0,8) &&
                    !expr.regionMatches(true,currentIndex - 2,"enter",0,5);
        
        if (variable == 'y')
            return !expr.regionMatches(true,currentIndex - 7,"Infinity",0,8);
            
        if (variable == '\u03B8')
            return true;
        
        // With length 5, "interval" and "expression" are compared only on their first five
        // characters.
        if (variable == 'r')            
            return !expr.regionMatches(true,currentIndex - 4,"floor",0,5) &&
                    !expr.regionMatches(true,currentIndex - 2,"sqrt",0,4) &&
                    !expr.regionMatches(true,currentIndex - 1,"qr",0,2) &&
                    !expr.regionMatches(true,currentIndex,"round",0,5) &&
                    !expr.regionMatches(true,currentIndex - 4,"enter",0,5) &&
                    !expr.regionMatches(true,currentIndex - 4,"interval",0,5) &&
                    !expr.regionMatches(true,currentIndex,"re",0,2) &&
                    !expr.regionMatches(true,currentIndex - 3,"expression",0,5);
        
        if (variable == 'i')            
            return !(expr.regionMatches(currentIndex - 1,"sin(",0,4) ||
                    expr.regionMatches(currentIndex - 2,"asin(",0,5) ||
                    expr.regionMatches(currentIndex - 1,"sinh(",0,5) ||
                    expr.regionMatches(currentIndex - 1,"sin\u207B\u00B9(",0,5) ||
                    expr.regionMatches(currentIndex - 1,"sinh\u207B\u00B9(",0,5) ||
                    expr.regionMatches(currentIndex - 2,"asinh(",0,6) ||
                    expr.regionMatches(currentIndex - 1,"lint(",0,5) ||
                    expr.regionMatches(currentIndex - 4,"domain=(",0,6) ||
                    expr.regionMatches(currentIndex,"interval=(",0,8) ||
                    expr.regionMatches(currentIndex,"intvl=(",0,5) ||
                    expr.regionMatches(currentIndex - 2,"ceil(",0,5) ||
                    expr.regionMatches(currentIndex - 1,"pi",0,2) ||
                    expr.regionMatches(currentIndex - 2,"spi",0,3));
        if (variable == 'j')            
            return true;
            
        return false;
    }

    /**
     * Builds the four text fields in order, each step feeding the next. The cleaned text is
     * wrapped, given explicit '*', spaced and marked for subtraction; capital E becomes "10 ^ ";
     * printable is taken at that point, before signs are rewritten. Then each '-' becomes "-1 * ",
     * so signs turn into products, and π and e become numbers. Example: "2x-1" gives cleaned
     * "2x-1", printable "2 * x - 1" and constantsReplaced "(2 * x ~ 1)".
     */
    public void parse(String expression) {

        StringBuilder expr = new StringBuilder(replaceConstants(removeSpaces(expression)));
        this.cleaned = expr.toString();
        
        // '~' is the parser's own mark for subtraction, so it is refused in the input; the message
        // gets the text before it.
        if (expression.contains("~"))
            throw new ExpressionException("Invalid Operator: ","~", cleaned.substring(0,cleaned.indexOf("~")));
        
        String remainingExpr = spaceOperators(insertImplicitMultiplication(wrapInParentheses(this.cleaned)));
        expr.setLength(0);
        expr.append(remainingExpr);
        
        remainingExpr = expr.toString();
        expr.setLength(0);
        expr.append(replaceToken(remainingExpr, "E", "10 ^ ", -1, false));
        
        // Drops the outer parentheses, whether from wrapInParentheses or from the input, and shows
        // subtraction as '-'.
        this.printable = expr.toString().substring(1, expr.length() - 1).replace('~', '-');
        
        remainingExpr = expr.toString();
        expr.setLength(0);
        // By now subtraction is '~', so each '-' left is a sign: "-x" becomes "-1 * x", which
        // evaluate can split at '*'.
        expr.append(replaceToken(remainingExpr, "-", "-1 * ", -1, false));
        remainingExpr = expr.toString();
        expr.setLength(0);
        // A negative exponent must stay whole: "x ^ -1 * 2" would split at '*' first and mean (x ^
        // -1) * 2, so it goes back to "x ^ -2".
        expr.append(replaceToken(remainingExpr, "^ -1 * ", "^ -", -1, false));
        
        remainingExpr = expr.toString();
        expr.setLength(0);
        // Likewise "6 / -1 * x" would mean (6 / -1) · x; as "6 * -1 / x" it splits at '*' into 6 ·
        // (-1 / x).
        expr.append(replaceToken(remainingExpr, "/ -1 *", "* -1 /", -1, false));
        
        remainingExpr = expr.toString();
        // π is replaced before e, each only where it stands alone by replaceToken's variable
        // rules, so the e of a name such as "exp" stays.
        this.constantsReplaced = replaceVariable(replaceVariable(remainingExpr,"\u03C0",Math.PI),"e",Math.E);
        
        // tokenized comes straight from cleaned, without the wrapping, the '*' insertion or the
        // spacing.
        remainingExpr = normalizeNegation(cleaned).replace('~', '-');
        this.tokenized = removeSpaces(remainingExpr);
    }
    
    /**
     * x and y both take the given value; any other variable left in the text evaluates to NaN in
     * evaluate.
     */
    public final double evaluateXY(double x) {
        return evaluate(replaceVariable(replaceVariable(constantsReplaced, "x", x), "y", x));
    }
    
    /**
     * Only t is replaced; x or y left in the text evaluates to NaN here.
     */
    public final double evaluateT(double t) {
        return evaluate(replaceVariable(constantsReplaced, "t", t));
    }
    
    /**
     * Throws ExpressionException at the first problem found. It first checks cleaned for
     * emptiness, "()", and parentheses that close before they open or do not balance. It then
     * splits print at each '(' and walks the space-separated tokens of each piece, which must
     * alternate operand and operator; a function name must end its piece so that a '(' follows it.
     * Each message is given the text accepted so far.
     */
    public final void validate(String print) {
        final String expr = this.cleaned;
        
        if (expr.length()==0) 
            throw new ExpressionException("Empty expression", "");

        if (print.equals(""))
            throw new ExpressionException("Operand Expected", "");
        
        if (expr.trim().contains("()"))
            throw new ExpressionException("Empty Parentheses", "");
        
                
        StringTokenizer tokens = new StringTokenizer(expr, "()", true);
        StringBuilder temp = new StringBuilder();
        
        int parentNumber = 0;
        int parenthesesOpen = 0;
        int parenthesesClose = 0;
        
        while (tokens.hasMoreTokens()) { 
            temp.setLength(0);
            temp.append(tokens.nextToken());

            if (temp.toString().equals("(")) {
                ++parenthesesOpen;
                --parentNumber;
            }
            else if (temp.toString().equals(")")) {
                ++parenthesesClose;
                ++parentNumber;
            }
            
            if (parentNumber > 0)
                throw new ExpressionException("Unbalanced Parentheses", "");                
        }        
        
        if (parenthesesOpen != parenthesesClose)
            throw new ExpressionException("Unbalanced Parentheses", "");
        
        if (expr.trim().contains(")") && expr.trim().lastIndexOf("(") > expr.trim().lastIndexOf(")"))
            throw new ExpressionException("Left Parenthesis Required", "");
        
        if (expr.trim().contains("(") && expr.trim().lastIndexOf("(") > expr.trim().lastIndexOf(")"))
            throw new ExpressionException("Right Parenthesis Required", "");
        
        
        
        
        if (expr.equals("nil")) throw new ExpressionException("", "");
        
            StringTokenizer segments = new StringTokenizer(print, "(");
            StringBuilder lastSegment = new StringBuilder();
            StringBuilder allSegments = new StringBuilder();
            StringBuilder lastToken = new StringBuilder();
            StringBuilder previousLastSegment = new StringBuilder();
            
            // parenFound tracks where the current piece starts in print; allSegments is rebuilt
            // from print up to that point, including any run of '(' that the tokenizer skipped as
            // empty pieces.
            int parenFound = 0;
            
            while (segments.hasMoreTokens()) { 
                lastSegment.setLength(0);
                lastSegment.append(segments.nextToken());
                
                StringTokenizer tokenizedSegment = new StringTokenizer(lastSegment + "");
                
                while (print.charAt(parenFound) == '(') ++parenFound;
                
                allSegments.setLength(0);
                allSegments.append(print.substring(0, parenFound));
                
                while (tokenizedSegment.hasMoreTokens()) {
                    lastToken.setLength(0);
                    lastToken.append(tokenizedSegment.nextToken());
                    
                    // A function name, or a lone '-', with more tokens after it in the same piece
                    // has no '(' after it: a name gets "Missing '('", and a token that starts with
                    // '-' gets "Operand Expected".
                    if (isFunctionName(lastToken + "")) {
                        if(tokenizedSegment.hasMoreTokens()) {
                            if(lastToken.charAt(0) != '-') {
                                throw new ExpressionException("Missing '(' after predefined function:", lastToken + "", allSegments + "");
                            }
                            else throw new ExpressionException("Operand Expected:", lastToken + "", allSegments + "");
                        }
                    }
                    
                    // Tokens such as "1)" pass because isOperandToken drops the ')' and what
                    // follows it.
                    if(isOperandToken(lastToken + "") || isFunctionName(lastToken + "")) 
                        allSegments.append(lastToken + " ");
                    else throw new ExpressionException("Invalid Operand: ", lastToken + "", allSegments + "");

                    // The token after an operand must be an operator; the next pass of the loop
                    // then expects an operand again.
                    if (tokenizedSegment.hasMoreTokens()) {
                        lastToken.setLength(0);
                        lastToken.append(tokenizedSegment.nextToken());

                        if(isOperator(lastToken + "")) 
                            allSegments.append(lastToken + " ");
                        else {
                            throw new ExpressionException("Not an Operator:", lastToken + "", allSegments + "");
                        }
                    }
                }

                 // These two checks apply to the last piece only: ending on an operator or on a
                 // function name leaves no operand or no argument.
                 if (!segments.hasMoreTokens() && isOperator(lastToken + "")) {
                     throw new ExpressionException("Operand Expected:", lastToken + "___", allSegments + "");
                 }                    

                 if (!segments.hasMoreTokens() && isFunctionName(lastToken + "")) {
                     throw new ExpressionException("Argument Expected:", "(___)", allSegments + "");
                 }

                 StringTokenizer trimmedSegmentTokenizer = new StringTokenizer(lastSegment + "");
                 previousLastSegment.setLength(0); 
                 if(trimmedSegmentTokenizer.hasMoreTokens())
                     previousLastSegment.append(trimmedSegmentTokenizer.nextToken());
                 
                 // Finds this piece's first token from parenFound on, and moves parenFound to the
                 // next '(' after it.
                 parenFound = print.indexOf("(", print.indexOf(previousLastSegment + "", parenFound));
            }       
    }

    /**
     * Returns printable, the spaced form without outer parentheses and with '-' for subtraction.
     */
    @Override
    public final String toString() { return printable; }
 
    /**
     * The Euler–Mascheroni constant γ, used by gamma for negative arguments and by digamma.
     */
    private static final double EULER_MASCHERONI = 0.577215664901532860606512090082;

    /**
     * Returned by matchingParenEnd when the whole text is one parenthesized group.
     */
    public static final int UNBOUNDED_EXPRESSION = -2;
}
