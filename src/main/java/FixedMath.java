/**
 * Signed fixed-point arithmetic with 12 fraction bits, so one is 4096 and fromInt(3) is 12288. mul
 * and div strip signs, shift both operands right while the larger reaches 2^(31 - shift), compute
 * on magnitudes, then rescale and restore the sign. sin converts its angle to degrees through
 * piCopy, folds it into a quarter turn and evaluates a polynomial, and cos reuses sin.
 */
public class FixedMath {

    private static int fracBits = 12;
    private static int tableShift = 4;
    private static int one = (1 << fracBits);

    private static int fracMask = one - 1;

    private static int precision = 10000;
    private static int zero = 0;

    private static int pi = 12868;
    private static int[] powersOfE = new int[]{one, 11134, 30266, 82270, 223636};

    public static int piCopy = pi;
    public static int eValue = powersOfE[1];

    public static int toInt(int value) {
        // jitter(value, 0) adds half a unit away from zero before the truncating division, e.g.
        // 6144 (1.5) becomes 8192 and returns 2.
        return jitter(value, 0) / one;
    }

    public static int fromInt(int value) {
        return value << fracBits;
    }

    public static int max(int a, int b) {
        if (a < b) return b;
        return a;
    }

    public static int jitter(int value, int digits) {
        int scale = 10;
        int i;
        int result;

        for (i = 0; i < digits; i++) {
            scale *= 10;
        }

        result = div(fromInt(5), fromInt(scale));
        if (value < zero) result = -result;

        return value + result;
    }

    public static int mul(int x, int y) {
        int shift = fracBits;
        int mask = fracMask;
        int highLowProduct;
        int fracProduct;
        int seed;

        // An operand with no fraction bits is a whole number, so a plain integer product is exact,
        // e.g. mul(12288, 2048) = 3 * 2048 = 6144.
        if ((x & mask) == zero) return (x >> shift) * y;
        if ((y & mask) == zero) return x * (y >> shift);

        if ((x < zero && y > zero) || (x > zero && y < zero)) seed = 1;
        else seed = 0;

        if (x < zero) x = -x;
        if (y < zero) y = -y;

        int left = x;
        int right = y;

        // drop precision until the operands fit without overflow
        while (max(left, right) >= 1 << (31 - shift)) {
            left >>= 1;
            right >>= 1;
            mask >>= 1;
            shift--;
        }

        // multiply integer and fractional parts separately
        int result = ((left >> shift) * (right >> shift)) << shift;
        fracProduct = (left & mask) * (right & mask) >> shift;
        highLowProduct = (left & ~mask) * (right & mask) >> shift;
        int lowHighProduct = (left & mask) * (right & ~mask) >> shift;
        result += fracProduct + highLowProduct + lowHighProduct;
        result <<= fracBits - shift;

        // A negative magnitude here means the product wrapped past int range.
        if (result < zero) throw new ArithmeticException("Overflow");
        return seed != 0 ? -result : result;
    }

    public static int div(int x, int y) {
        int shift = fracBits;
        if (y == one) return x;

        if ((y & fracMask) == zero) return x / (y >> shift);

        int seed;
        if ((x < zero && y > zero) || (x > zero && y < zero)) seed = 1;
        else seed = 0;

        if (x < zero) x = -x;
        if (y < zero) y = -y;

        // drop precision until the operands fit without overflow
        while (max(x, y) >= 1 << (31 - shift)) {
            x >>= 1;
            y >>= 1;
            shift--;
        }

        int result = (x << shift) / y;
        result = result << (fracBits - shift);

        return seed != 0 ? -result : result;
    }

    public static int sin(int angle) {
        int degrees = mul(angle, div(fromInt(180), piCopy)) % fromInt(360);
        int reduced;
        int squared;

        if (degrees < zero) degrees = fromInt(360) + degrees;
        reduced = degrees;

        // Angles in [90, 270) map to 180 minus the angle and those in [270, 360) to the angle
        // minus 360, keeping the result within -90 to 90 degrees with the same sine.
        if (degrees >= fromInt(90) && degrees < fromInt(270)) reduced = fromInt(180) - reduced;
        else if (degrees >= fromInt(270) && degrees < fromInt(360)) reduced = -(fromInt(360) - reduced);

        // Dividing by 90 turns the folded degrees into a fraction of a quarter turn between -1 and
        // 1, the variable of the odd polynomial below.
        reduced /= 90;
        squared = mul(reduced, reduced);

        return mul(mul(mul(mul(-18, squared) + 326, squared) - 2646, squared) + 6434, reduced);
    }

    public static int cos(int angle) {
        return sin(piCopy / 2 - angle);
    }
}
