/*
 * Parses a formula string into printable, simplified and constant-substituted forms and evaluates
 * such strings as complex numbers. evaluate2 first tries Expression's own evaluator. If that
 * throws NumberFormatException or gives a NaN real part, it splits the string recursively at an
 * operator outside parentheses, or else treats it as a function name followed by one parenthesised
 * argument. encodeOperators hides operators inside parenthesised groups so a plain indexOf finds
 * only top-level ones, and decodeOperators restores them before each recursive call. evaluateAt
 * substitutes a number for x and t, reparses the text through a new Formula and evaluates its
 * constantsReplaced form.
 */
package app.graph;

public final class Formula extends Expression {
	/**
	 * Set by parse: the spaced formula with each "-" rewritten as a multiplication by -1, then
	 * with all spaces removed.
	 */
	public String simplified;

	/**
	 * The superclass is built from a fixed string. parse then fills the fields from the given
	 * formula, and validate checks the resulting printable text.
	 */
	public Formula(String formula) {
		super("9");
		this.parse(formula);
		this.validate(this.printable);
	}

	/**
	 * Replaces + ~ * / ^ ∥ with X Y Z V W U inside each parenthesised group and leaves operators
	 * outside groups visible. Each replacement is one character for one character, so indexes in
	 * the encoded string match the original. A matchingParenEnd result of -2 is treated as the
	 * whole string being one group; its outer pair is stripped and the rest is encoded. Any other
	 * negative result returns the input unchanged.
	 */
	public static String encodeOperators(String formula) {
		final StringBuilder replacer = new StringBuilder();
		final StringBuilder formulaBuilder = new StringBuilder(formula);
		final int outerMostClosingParenthesisIndex = matchingParenEnd(formulaBuilder.toString());
		if (outerMostClosingParenthesisIndex == -2) {
			return encodeOperators(formulaBuilder.substring(1, formulaBuilder.length() - 1));
		} else if (outerMostClosingParenthesisIndex < 0) {
			return formula;
		}
		int j;
		// Each pass copies the text before the first "(" as it is, encodes the group up to its
		// closing index j, then continues on the remainder. For "(a+b)*c", the group "(a+b)"
		// becomes "(aXb)", the remainder "*c" has no group, and the result is "(aXb)*c".
		do {
			j = matchingParenEnd(formulaBuilder.toString());
			if (j < 0) {
				replacer.append(formulaBuilder);
				return replacer.toString();
			}
			final int i = formulaBuilder.toString().indexOf("(");
			replacer.append(formulaBuilder.substring(0, i));
			final String remainder = formulaBuilder.substring(j + 1);
			String subReplacer = formulaBuilder.substring(i, j + 1);
			formulaBuilder.setLength(0);
			formulaBuilder.append(subReplacer);
			subReplacer = formulaBuilder.toString().replace('+', 'X');
			formulaBuilder.setLength(0);
			formulaBuilder.append(subReplacer);
			subReplacer = formulaBuilder.toString().replace('~', 'Y');
			formulaBuilder.setLength(0);
			formulaBuilder.append(subReplacer);
			subReplacer = formulaBuilder.toString().replace('*', 'Z');
			formulaBuilder.setLength(0);
			formulaBuilder.append(subReplacer);
			subReplacer = formulaBuilder.toString().replace('/', 'V');
			formulaBuilder.setLength(0);
			formulaBuilder.append(subReplacer);
			subReplacer = formulaBuilder.toString().replace('^', 'W');
			formulaBuilder.setLength(0);
			formulaBuilder.append(subReplacer);
			subReplacer = formulaBuilder.toString().replace('∥', 'U');
			formulaBuilder.setLength(0);
			formulaBuilder.append(subReplacer);
			replacer.append(formulaBuilder);
			formulaBuilder.setLength(0);
			formulaBuilder.append(remainder);
		} while (j > 0);
		return replacer.toString();
	}

	/**
	 * This is the inverse of encodeOperators. It maps every occurrence of X Y Z V W U anywhere in
	 * the string back to its operator.
	 */
	public static String decodeOperators(String formula) {
		final StringBuilder formulaBuilder = new StringBuilder(formula);
		String replacer = formulaBuilder.toString().replace('X', '+');
		formulaBuilder.setLength(0);
		formulaBuilder.append(replacer);
		replacer = formulaBuilder.toString().replace('Y', '~');
		formulaBuilder.setLength(0);
		formulaBuilder.append(replacer);
		replacer = formulaBuilder.toString().replace('Z', '*');
		formulaBuilder.setLength(0);
		formulaBuilder.append(replacer);
		replacer = formulaBuilder.toString().replace('V', '/');
		formulaBuilder.setLength(0);
		formulaBuilder.append(replacer);
		replacer = formulaBuilder.toString().replace('W', '^');
		formulaBuilder.setLength(0);
		formulaBuilder.append(replacer);
		replacer = formulaBuilder.toString().replace('U', '∥');
		formulaBuilder.setLength(0);
		formulaBuilder.append(replacer);
		return formulaBuilder.toString();
	}

	public static Complex evaluate2(String formula) {
		// "~" is read as minus for the real evaluator. A NumberFormatException or a NaN real part
		// sends the text on to the complex parsing below.
		try {
			final Complex complex = new Complex(Expression.evaluate(new Expression(formula.replace('~', '-')).constantsReplaced));
			if (!Double.isNaN(complex.re)) {
				return complex;
			}
		} catch (final NumberFormatException ignored) {
		}
		// Once operators and wrapping are gone, any one-character string evaluates to the
		// imaginary unit.
		if (formula.trim().length() == 1) {
			return Complex.I;
		} else if (matchingParenEnd(formula) == -2) {
			return evaluate2(formula.substring(1, formula.length() - 1));
		} else if (encodeOperators(formula).indexOf("+") > 0) {
			final String lhs;
			final String rhs;
			String string = encodeOperators(formula);
			final int i = string.indexOf("+");
			lhs = string.substring(0, i);
			rhs = string.substring(i + 1);
			return evaluate2(decodeOperators(lhs)) != null ? evaluate2(decodeOperators(lhs)).plus(evaluate2(decodeOperators(rhs))) : null;
		} else if (encodeOperators(formula).indexOf("~") > 0) {
			final String lhs;
			final String rhs;
			String string = encodeOperators(formula);
			final int i = string.indexOf("~");
			lhs = string.substring(0, i);
			rhs = string.substring(i + 1);
			// Splitting at the first "~" leaves the whole tail on the right, and that tail is then
			// negated. Swapping + and ~ in the tail, with U as a temporary, keeps the signs
			// correct: "a~b~c+d" gives rhs "b~c+d", which becomes "b+c~d", and the result is
			// a-(b+c-d).
			string = replaceToken(rhs, "+", "U", -1, false);
			string = replaceToken(string, "~", "+", -1, false);
			string = replaceToken(string, "U", "~", -1, false);
			return evaluate2(decodeOperators(lhs)) != null ? evaluate2(decodeOperators(lhs)).plus(evaluate2(decodeOperators(string)).scale(-1)) : null;
		} else if (encodeOperators(formula).indexOf("∥") > 0) {
			final String lhs;
			final String rhs;
			String string = encodeOperators(formula);
			int i = string.lastIndexOf("∥");
			lhs = string.substring(0, i);
			rhs = string.substring(i + 1);
			final Complex z = evaluate2(decodeOperators(lhs));
			final Complex w = evaluate2(decodeOperators(rhs));
			// Parallel combination z·w/(z+w); for example 2∥2 gives 4/4 = 1.
			return z != null ? z.multiply(w).divide(z.plus(w)) : null;
		} else if (encodeOperators(formula).indexOf("*") > 0) {
			final String lhs;
			final String rhs;
			String string = encodeOperators(formula);
			int i = string.indexOf("*");
			lhs = string.substring(0, i);
			rhs = string.substring(i + 1);
			return evaluate2(decodeOperators(lhs)) != null ? evaluate2(decodeOperators(lhs)).multiply(evaluate2(decodeOperators(rhs))) : null;
		} else if (encodeOperators(formula).indexOf("/") > 0) {
			final String lhs;
			final String rhs;
			String string = encodeOperators(formula);
			int i = string.lastIndexOf("/");
			lhs = string.substring(0, i);
			rhs = string.substring(i + 1);
			return evaluate2(decodeOperators(lhs)) != null ? evaluate2(decodeOperators(lhs)).divide(evaluate2(decodeOperators(rhs))) : null;
		} else if (encodeOperators(formula).indexOf("^") > 0) {
			final String lhs;
			final String rhs;
			String string = encodeOperators(formula);
			int i = string.lastIndexOf("^");
			lhs = string.substring(0, i);
			rhs = string.substring(i + 1);
			return evaluate2(decodeOperators(lhs)) != null ? evaluate2(decodeOperators(lhs)).pow(evaluate2(decodeOperators(rhs))) : null;
		} else if (formula.indexOf('(') > 0 && matchingParenEnd(formula.substring(formula.indexOf('('))) == -2) {
			int i = encodeOperators(formula).indexOf("(");
			final String string1;
			final String string2;
			string1 = formula.substring(0, i);
			string2 = formula.substring(i);
			if (evaluate2(decodeOperators(string2)) != null) {
				// Names match case-insensitively, except "E", which must match exactly and raises
				// 10 to the argument.
				if (string1.equalsIgnoreCase("re")) {
					return new Complex(evaluate2(decodeOperators(string2)).re);
				} else if (string1.equalsIgnoreCase("im")) {
					return new Complex(evaluate2(decodeOperators(string2)).im);
				} else if (string1.equalsIgnoreCase("cis")) {
					return evaluate2(decodeOperators(string2)).cis();
				} else if (string1.equalsIgnoreCase("∠")) {
					return evaluate2(decodeOperators(string2)).cis();
				} else if (string1.equalsIgnoreCase("sqrt")) {
					return evaluate2(decodeOperators(string2)).pow(.5);
				} else if (string1.equalsIgnoreCase("√")) {
					return evaluate2(decodeOperators(string2)).pow(.5);
				} else if (string1.equalsIgnoreCase("³√")) {
					return evaluate2(decodeOperators(string2)).pow(1. / 3);
				} else if (string1.equalsIgnoreCase("log")) {
					return evaluate2(decodeOperators(string2)).log().divide(new Complex(Math.log(10)));
				} else if (string1.equalsIgnoreCase("log2")) {
					return evaluate2(decodeOperators(string2)).log().divide(new Complex(Math.log(2)));
				} else if (string1.equalsIgnoreCase("ln")) {
					return evaluate2(decodeOperators(string2)).log();
				} else if (string1.equals("E")) {
					return new Complex(10).pow(evaluate2(decodeOperators(string2)));
				} else if (string1.equalsIgnoreCase("exp")) {
					return evaluate2(decodeOperators(string2)).exp();
				} else if (string1.equalsIgnoreCase("γ")) {
					return evaluate2(decodeOperators(string2)).gamma();
				} else if (string1.equalsIgnoreCase("gma")) {
					return evaluate2(decodeOperators(string2)).gamma();
				} else if (string1.equalsIgnoreCase("!")) {
					// "!" gives gamma(1+z), which is the factorial of the argument.
					return Complex.ONE.plus(evaluate2(decodeOperators(string2))).gamma();
				} else if (string1.equalsIgnoreCase("psi")) {
					return evaluate2(decodeOperators(string2)).digamma();
				} else if (string1.equalsIgnoreCase("ψ")) {
					return evaluate2(decodeOperators(string2)).digamma();
				} else if (string1.equalsIgnoreCase("Ψ")) {
					return evaluate2(decodeOperators(string2)).digamma();
				} else if (string1.equalsIgnoreCase("ζ")) {
					final Complex z = evaluate2(decodeOperators(string2));
					final double d = z.re;
					// Real arguments go to zeta. Complex arguments pick a method by their real
					// part: above 5, above -3, above -148.1, or anything lower.
					if (z.im == 0) {
						return new Complex(zeta(d));
					} else if (d > 5) {
						// alternating series of n^-s, divided by (1 - 2^(1 - s))
						Complex sum = new Complex(0, 0);
						// The divisor is 1 - 2^(1-s). The loop stops after 100000 terms, or
						// earlier once a term divided by that value is below 1e-18.
						final Complex eta = Complex.ONE.subtract(new Complex(2).pow(Complex.ONE.subtract(z)));
						for (int n = 1; n <= 100000; n++) {
							final Complex tmp;
							if (n % 2 == 0) {
								tmp = sum.subtract(new Complex(n, 0).pow(z.scale(-1)));
							} else {
								tmp = sum.plus(new Complex(n, 0).pow(z.scale(-1)));
							}
							if (tmp.subtract(sum).divide(eta).abs() < 1.0e-18) {
								sum = tmp;
								break;
							}
							sum = tmp;
						}
						return sum.divide(eta);
					} else if (d > -3) {
						// binomial sum series, divided by (1 - 2^(1 - s))
						final Complex eta = Complex.ONE.subtract(new Complex(2).pow(Complex.ONE.subtract(z)));
						Complex sum = new Complex(0);
						// Runs at most 551 outer terms. Each term is an alternating binomial sum
						// of (k+1)^-s over k = 0..n, divided by 2^(n+1).
						for (int n = 0; n <= 550; n++) {
							Complex tmp = new Complex(0);
							for (int k = 0; k <= n; k++) {
								Complex dk = new Complex(binomial(n, k));
								dk = dk.divide(new Complex(k + 1).pow(z));
								if (k % 2 != 0) {
									dk = dk.scale(-1);
								}
								tmp = dk.plus(tmp);
							}
							tmp = tmp.divide(new Complex(Math.pow(2, n + 1)));
							final Complex partialSum = sum.plus(tmp);
							if (partialSum.subtract(sum).divide(eta).abs() < 1.0e-18) {
								sum = partialSum;
								break;
							}
							sum = partialSum;
						}
						sum = sum.divide(eta);
						return sum;
					} else if (d > -148.1) {
						// numeric integral of t^-s / sinh(pi t), scaled by sin(pi s / 2) / (2^(1 - s) - 1)
						final int limit = (int) (120 / ((float) .01));
						Complex sum = new Complex(0);
						for (int n = 1; n <= limit; n++) {
							final double t = n * .01F;
							sum = (new Complex(t).pow(z.scale(-1)).divide(new Complex(t * Math.PI).multiply(Complex.I).sin().multiply(Complex.I).scale(-1))).scale(.01F).plus(sum);
						}
						sum = sum.multiply(z.scale(Math.PI / 2).sin().divide(new Complex(2).pow(Complex.ONE.subtract(z)).subtract(new Complex(1))));
						return sum;
					} else {
						// numeric integral with step 0.001, plus 1 / (s - 1) + 1/2
						Complex sum = z.zeta(1.0e-6).plus(z.zeta(.001 * 40000));
						sum = sum.multiply(new Complex(.001 / 2));
						for (int n = 1; n < 40000; n++) {
							final Complex partialSum = sum.plus(z.zeta(.001 * n).multiply(new Complex(.001)));
							if (partialSum.subtract(sum).abs() < 1.0e-18) {
								sum = partialSum;
								break;
							}
							sum = partialSum;
						}
						sum = sum.plus(Complex.ONE.divide(z.subtract(Complex.ONE)).plus(new Complex(.5)));
						return sum;
					}
				} else if (string1.equalsIgnoreCase("sin")) {
					return evaluate2(decodeOperators(string2)).sin();
				} else if (string1.equalsIgnoreCase("cos")) {
					return evaluate2(decodeOperators(string2)).cos();
				} else if (string1.equalsIgnoreCase("tan")) {
					// tan is computed as sin/cos, and cot below as the reciprocal of that ratio.
					final Complex argument = evaluate2(decodeOperators(string2));
					return argument.sin().divide(argument.cos());
				} else if (string1.equalsIgnoreCase("cot")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					return Complex.ONE.divide(argument.sin().divide(argument.cos()));
				} else if (string1.equalsIgnoreCase("sec")) {
					return Complex.ONE.divide(evaluate2(decodeOperators(string2)).cos());
				} else if (string1.equalsIgnoreCase("csc")) {
					return Complex.ONE.divide(evaluate2(decodeOperators(string2)).sin());
				} else if (string1.equalsIgnoreCase("asin") || string1.equalsIgnoreCase("sin⁻¹")) {
					return evaluate2(decodeOperators(string2)).asin();
				} else if (string1.equalsIgnoreCase("acos") || string1.equalsIgnoreCase("cos⁻¹")) {
					// acos is π/2 - asin; acot, asec and acsc below are built the same way from
					// atan and asin, applied to the reciprocal where needed.
					return evaluate2(decodeOperators(string2)).asin().scale(-1).plusReal(Math.PI / 2);
				} else if (string1.equalsIgnoreCase("atan") || string1.equalsIgnoreCase("tan⁻¹")) {
					return evaluate2(decodeOperators(string2)).atan();
				} else if (string1.equalsIgnoreCase("acot") || string1.equalsIgnoreCase("cot⁻¹")) {
					return evaluate2(decodeOperators(string2)).atan().scale(-1).plusReal(Math.PI / 2);
				} else if (string1.equalsIgnoreCase("asec") || string1.equalsIgnoreCase("sec⁻¹")) {
					return Complex.ONE.divide(evaluate2(decodeOperators(string2))).asin().scale(-1).plusReal(Math.PI / 2);
				} else if (string1.equalsIgnoreCase("acsc") || string1.equalsIgnoreCase("csc⁻¹")) {
					return Complex.ONE.divide(evaluate2(decodeOperators(string2))).asin();
				} else if (string1.equalsIgnoreCase("sinh")) {
					// Hyperbolic functions go through the circular ones on i·z: sinh z =
					// -i·sin(iz) and cosh z = cos(iz). tanh, coth, sech and csch below are derived
					// from those two.
					return evaluate2(decodeOperators(string2)).multiply(Complex.I).sin().multiply(Complex.I).scale(-1);
				} else if (string1.equalsIgnoreCase("cosh")) {
					return evaluate2(decodeOperators(string2)).multiply(Complex.I).cos();
				} else if (string1.equalsIgnoreCase("tanh")) {
					Complex argument = evaluate2(decodeOperators(string2));
					argument = argument.multiply(Complex.I);
					return argument.sin().divide(argument.cos()).multiply(Complex.I).scale(-1);
				} else if (string1.equalsIgnoreCase("coth")) {
					Complex argument = evaluate2(decodeOperators(string2));
					argument = argument.multiply(Complex.I);
					final Complex temp = argument.sin().divide(argument.cos());
					return Complex.ONE.divide(temp).multiply(Complex.I);
				} else if (string1.equalsIgnoreCase("sech")) {
					Complex argument = evaluate2(decodeOperators(string2));
					argument = argument.multiply(Complex.I);
					return Complex.ONE.divide(argument.cos());
				} else if (string1.equalsIgnoreCase("csch")) {
					Complex argument = evaluate2(decodeOperators(string2));
					argument = argument.multiply(Complex.I);
					return Complex.ONE.divide(argument.sin()).multiply(Complex.I);
				} else if (string1.equalsIgnoreCase("asinh") || string1.equalsIgnoreCase("sinh⁻¹")) {
					Complex argument = evaluate2(decodeOperators(string2));
					// asinh z = ln(z + √(z²+1)); acosh z below uses √(z²-1) in the same form.
					return argument.pow(2).plusReal(1).pow(.5).plus(argument).log();
				} else if (string1.equalsIgnoreCase("acosh") || string1.equalsIgnoreCase("cosh⁻¹")) {
					Complex argument = evaluate2(decodeOperators(string2));
					return argument.pow(2).subtract(new Complex(1)).pow(.5).plus(argument).log();
				} else if (string1.equalsIgnoreCase("atanh") || string1.equalsIgnoreCase("tanh⁻¹")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					// atanh z = ½·ln((1+z)/(1-z)); acoth swaps the denominator to z-1.
					return argument.plusReal(1).divide(Complex.ONE.subtract(argument)).log().scale(.5);
				} else if (string1.equalsIgnoreCase("acoth") || string1.equalsIgnoreCase("coth⁻¹")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					return argument.plusReal(1).divide(argument.subtract(Complex.ONE)).log().scale(.5);
				} else if (string1.equalsIgnoreCase("asech") || string1.equalsIgnoreCase("sech⁻¹")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					return Complex.ONE.subtract(argument.pow(2)).pow(.5).plusReal(1).divide(argument).log();
				} else if (string1.equalsIgnoreCase("acsch") || string1.equalsIgnoreCase("csch⁻¹")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					return Complex.ONE.plus(Complex.ONE.divide(argument.pow(2))).pow(.5).plus(Complex.ONE.divide(argument)).log();
				} else if (string1.equalsIgnoreCase("abs")) {
					return new Complex(evaluate2(decodeOperators(string2)).abs());
				} else if (string1.equalsIgnoreCase("round")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					// round, floor and ceil act on the real and imaginary parts separately, so
					// floor(1.5-0.5i) gives 1-i. lint uses ceil and gint uses floor.
					return new Complex(Math.round(argument.re), Math.round(argument.im));
				} else if (string1.equalsIgnoreCase("floor")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					return new Complex(Math.floor(argument.re), Math.floor(argument.im));
				} else if (string1.equalsIgnoreCase("ceil")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					return new Complex(Math.ceil(argument.re), Math.ceil(argument.im));
				} else if (string1.equalsIgnoreCase("lint")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					return new Complex(Math.ceil(argument.re), Math.ceil(argument.im));
				} else if (string1.equalsIgnoreCase("gint")) {
					final Complex argument = evaluate2(decodeOperators(string2));
					return new Complex(Math.floor(argument.re), Math.floor(argument.im));
				} else {
					return new Complex(44, 77);
				}
			}
		}
		// Reached when no operator or function form matches, or when the function argument
		// evaluates to null.
		return null;
	}

	@Override
	public final void parse(String formula) {
		// cleaned holds the input with spaces removed and named constants such as "pi" replaced.
		final StringBuilder builder = new StringBuilder(replaceConstants(removeSpaces(formula)));
		this.cleaned = builder.toString();
		// just in case
		if (formula.contains("~")) {
			// The exception carries the cleaned text up to the first "~".
			throw new ExpressionException("Invalid Operator: ", "~", this.cleaned.substring(0, this.cleaned.indexOf("~")));
		}
		// add invisible multiply sign (implied multiply sign between terms) and enclosing parenthesis (if they aren't already)
		String replacer = insertImplicitMultiplication(wrapInParentheses(builder.toString()));
		replacer = spaceOperators(replacer);
		builder.setLength(0);
		builder.append(replacer);
		// printable drops the outer pair added by wrapInParentheses and shows the internal "~" as
		// "-".
		replacer = builder.substring(1, builder.length() - 1);
		printable = replacer.replace('~', '-');
		// Each "-" becomes a multiplication by -1. The next two passes keep "^ -" after a power
		// and move "/ -1 *" to "* -1 /", so the -1 multiplies rather than divides; "a/-b" ends up
		// as "a*-1/b".
		replacer = replaceToken(builder.toString(), "-", "-1 * ", -1, false);
		builder.setLength(0);
		builder.append(replacer);
		replacer = replaceToken(builder.toString(), "^ -1 * ", "^ -", -1, false);
		builder.setLength(0);
		builder.append(replacer);
		replacer = replaceToken(builder.toString(), "/ -1 *", "* -1 /", -1, false);
		builder.setLength(0);
		builder.append(replacer);
		simplified = removeSpaces(builder.toString());
		// π and e are substituted numerically to give constantsReplaced, the text evaluateAt
		// passes to evaluate2.
		constantsReplaced = replaceVariable(simplified, "π", Math.PI);
		constantsReplaced = replaceVariable(constantsReplaced, "e", Math.E);
		// tokenized is built from cleaned, not from the spaced and rewritten form.
		tokenized = removeSpaces(normalizeNegation(this.cleaned).replace('~', '-'));
	}

	public final Complex evaluateAt(final double x) {
		Complex val;
		String expression = this.printable;
		// The exact value, written without an exponent, is wrapped in parentheses so that a
		// negative x binds as one operand. With x = -2, "x^2" becomes "(-2.0)^2".
		final String value = "(" + java.math.BigDecimal.valueOf(x).toPlainString() + ")";
		// x and t are both replaced by the same value. The new Formula then reparses the
		// substituted text, so implicit multiplication and constants apply to it before
		// evaluation.
		expression = replaceToken(expression, "x", value, -1, true);
		expression = replaceToken(expression, "t", value, -1, true);
		final Formula formula = new Formula(expression);
		expression = formula.constantsReplaced;
		val = evaluate2(expression);
		return val;
	}
}
