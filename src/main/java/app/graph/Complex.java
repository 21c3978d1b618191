/*
 * Immutable complex number: each operation returns a new Complex, and the angle arg is computed
 * once from atan2 at construction. Trigonometric and exponential results go through Expression's
 * sine, cosine and hyperbolic helpers, so exp reads Expression.degreeMode to keep its imaginary
 * part in the units those helpers expect. log, pow, asin and atan are built from one another, and
 * gamma and digamma fall back to Expression for real input and to truncated series otherwise.
 */
package app.graph;

public final class Complex {
    public final double re;
    public final double im;
    /**
     * Angle in radians from atan2, between −π and π; log uses it as its imaginary part.
     */
    public final double arg;

    public static final Complex I = new Complex(0.0, 1.0);
    public static final Complex ONE = new Complex(1.0, 0.0);

    public Complex(double re) {
        this(re, 0);
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
        this.arg = Math.atan2(im, re);
    }

    public final Complex plusReal(double rconst) {
        return this.plus(new Complex(rconst));
    }

    public final Complex plus(Complex value) {
        return new Complex(re + value.re, im + value.im);
    }

    public final double abs() {
        double x = this.re;
        double y = this.im;
        return Math.sqrt((x * x) + (y * y));
    }

    public final Complex cis() {
        if (this.im == 0.0) {
            return new Complex(Expression.cosine(this.re), Expression.sine(this.re));
        }
        return multiply(I).exp();
    }

    public final Complex multiply(Complex value) {
        double a, b, c, d;
        try {
            a = re;
            b = im;
            // These shortcuts skip terms that are zero; e.g. (0+2i)·(0+3i) takes the first branch
            // and gives −6.
            if ((a == 0.0) && (value.re == 0.0)) {
                return new Complex(-b * value.im, 0.0);
            }
            if ((a == 0.0) && (value.im == 0.0)) {
                return new Complex(0.0, b * value.re);
            }
            if ((b == 0.0) && (value.re == 0.0)) {
                return new Complex(0.0, a * value.im);
            }
            if ((b == 0.0) && (value.im == 0.0)) {
                return new Complex(a * value.re);
            }
            if (b == 0.0) {
                return new Complex(value.re * a, a * value.im);
            }

            c = value.re;
            d = value.im;
            return new Complex((a * c) - (b * d), (b * c) + (a * d));
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final Complex subtract(Complex value) {
        return new Complex(re - value.re, im - value.im);
    }

    public final Complex divide(Complex value) {
        // 0/0 yields NaN; a nonzero value over a real zero reaches the next real-divisor branch
        // and gives infinite parts.
        if (abs() == 0.0 && value.abs() == 0.0) {
            return new Complex(Double.NaN, 0.0);
        }
        if (re == 0 && value.im == 0) {
            return new Complex(0.0, im / value.re);
        }
        if (value.im == 0.0) {
            return new Complex(re/value.re, im/value.re);
        }
        if (value.abs() == 0.0) {
            return new Complex(re/0, im/0);
        }

        if (re == 0) {
            return new Complex((im * value.im) / (value.im * value.im + value.re * value.re), (im * value.re) / (value.im * value.im + value.re * value.re));
        }else {
            // (a+bi)/(c+di) = ((ac+bd) + (bc−ad)i)/(c²+d²); e.g. (1+2i)/(3+4i) = (11 + 2i)/25 =
            // 0.44 + 0.08i.
            return new Complex((re*value.re + im*value.im) / (value.re*value.re + value.im*value.im), (im*value.re - re*value.im) / (value.re*value.re + value.im*value.im));
        }
    }

    public final Complex exp() {
        // e^(x+iy) = e^x·(cos y + i·sin y). y is in radians, so in degree mode it is handed to
        // sine and cosine in degrees.
        double expre= Math.pow(Math.E, re);
        double expim= Expression.degreeMode ? im * 180 / Math.PI : im;
        Complex result = new Complex(Expression.cosine(expim), Expression.sine(expim));
        result = result.scale(expre);
        return result;
    }

    /**
     * asin z = −i·log(iz + √(1 − z²)).
     */
    public final Complex asin() {
        return multiply(I)
                .plus(ONE.subtract(pow(2)).pow(0.5))
                .log()
                .multiply(I)
                .scale(-1);
    }

    /**
     * atan z = (i/2)·log((1 − iz)/(1 + iz)).
     */
    public final Complex atan() {
        return ONE.subtract(multiply(I))
                .divide(ONE.plus(multiply(I)))
                .log()
                .multiply(I)
                .scale(0.5);
    }

    public final Complex gamma() {
        if (im == 0.0) {
            return new Complex(Expression.gamma(re));
        }
        // Non-real input uses the Weierstrass product 1/Γ(z) = z·e^(γz)·∏(1 + z/k)·e^(−z/k), cut
        // off at 3000 factors, and then inverts it.
        final int param = 3000;
        Complex result = ONE;
        for (int k = 1; k <= param; k++) {
            result = (divide(new Complex(-k)).exp().multiply(divide(new Complex(k)).plusReal(1.0))).multiply(result);
        }
        result = ONE.divide(multiply(scale(0.5772156649015329).exp()).multiply(result));
        return result;
    }

    public Complex log() {
        double modulus = abs();
        return new Complex(Math.log(modulus), arg);
    }

    public Complex pow(double power) {
        return pow(new Complex(power));
    }

    public Complex pow(Complex power) {
        if(re == I.re
                && im == I.im
                && power.im == 0.0
                && power.re == Math.round(power.re)) {
            // Shortcut for integer powers of i by the remainder mod 4, e.g. i^6 gives remainder 2
            // and so −1. Negative exponents leave a negative remainder, match no branch and fall
            // through to the general path.
            int r = (int) (power.re % 4);
            if(r==0) {
                return ONE;
            }else if(r==1) {
                return I;
            }else if(r==2) {
                return ONE.scale(-1.0);
            }else if(r==3) {
                return I.scale(-1.0);
            }
        }
        // General case z^w = exp(w·log z).
        return log().multiply(power).exp();
    }

    public Complex scale(double scale) {
        return new Complex(re * scale, im * scale);
    }

    public Complex cos() {
        // cos(x+iy) = cos x·cosh y − i·sin x·sinh y.
        return new Complex(Expression.cosine(re) * Expression.cosh(im), Expression.sine(re) * -1 * Expression.sinh(im));
    }

    public Complex sin() {
        // sin(x+iy) = sin x·cosh y + i·cos x·sinh y.
        return new Complex(Expression.sine(re) * Expression.cosh(im), Expression.cosine(re) * Expression.sinh(im));
    }

    public final Complex digamma() {
        if (im == 0.0) {
            return new Complex(Expression.digamma(re));
        }
        // Non-real input sums the series ψ(z) = −γ + Σ (1/(n+1) − 1/(n+z)) over n = 0 to 2000; the
        // loop adds the negated terms, and the sign is flipped at the end.
        Complex result = new Complex(0);
        for (int n = 0; n <= 2000; n++) {
            result = result.plus(
                    ONE.divide(
                            plusReal(n)
                    ).subtract(
                            new Complex(
                                    1.0 / (n + 1)
                            )
                    ));
        }
        result = result.plusReal(0.5772156649015329);
        return result.scale(-1);
    }

    public final Complex zeta(double power) {
        multiply(new Complex(Expression.arctan(power))).sin();
        double base = power * power + 1.0;
        new Complex(base).pow(divide(new Complex(2.0)));
        double exponent = 2 * Math.PI * power;
        Complex growth = new Complex(Math.pow(Math.E, exponent));
        Complex one = ONE;
        growth.subtract(one);
        // With s as this value and t as power, returns 2·sin(s·arctan t) / ((t² +
        // 1)^(s/2)·(e^(2πt) − 1)).
        return multiply(new Complex(Expression.arctan(power))).sin()
                .divide(new Complex(base).pow(divide(new Complex(2.0)))
                        .multiply(new Complex(Math.pow(Math.E, exponent)).subtract(one)))
                .multiply(new Complex(2.0));
    }

    public final String format(int dp, int notation) {
        // Real values print as plain numbers; a unit imaginary part prints as a bare i.
        if(im == 0.0) {
            return Expression.formatNumberStyled(re, dp, notation);
        }
        if(re == 0.0 && im == 1.0) {
            return "i";
        }
        if(re == 0.0 && im == -1.0) {
            return "-i";
        }
        if(re == 0.0) {
            return Expression.formatNumberStyled(im, dp, notation) + "i";
        }
        if(im == 1.0) {
            return Expression.formatNumberStyled(re, dp, notation) + " + i";
        }
        if(im == -1.0) {
            return Expression.formatNumberStyled(re, dp, notation) + " + -i";
        }
        String s = null;
        // For notations 2 and 3, the imaginary text goes through Expression.replaceToken to put iE
        // in place of E. A negative imaginary part still follows a plus sign.
        if(notation == 2 || notation == 3) {
            s = Expression.formatNumberStyled(re, dp, notation) + " + "
                    + Expression.replaceToken(Expression.formatNumberStyled(im, dp, notation), "E", "iE", -1, false);
        }else{
            s = Expression.formatNumberStyled(re, dp, notation) + " + " + Expression.formatNumberStyled(im, dp, notation) + "i";
        }
        return s;
    }
}
