/**
 * Fixed-point numbers in 16.16 form, held in a long: 1.0 is 65536. RaceView's constants (382293
 * for 5.83, speed >> 8) are in this scale.
 */
public final class FixedMath {
   public static final int SHIFT = 16;
   public static final long ONE = 1L << SHIFT;

   /**
    * No overflow check: values must stay within about plus or minus 2^47.
    */
   public static long toFixed(long value) {
      return value << SHIFT;
   }

   /**
    * The whole part, rounded towards minus infinity.
    */
   public static long toInt(long value) {
      // Example: -1.5 (-98304) gives -2.
      return value >> SHIFT;
   }

   /**
    * Example: 1.5 * 2.0 is 98304 * 131072 >> 16 = 196608, which is 3.0; the product overflows once
    * both sides pass about 46341.0.
    */
   public static long mul(long a, long b) {
      return a * b >> SHIFT;
   }

   /**
    * Throws ArithmeticException when b is 0, as the callers' own guards expect.
    */
   public static long div(long a, long b) {
      // Java division truncates towards zero: 1.0 / 3.0 gives 21845.
      return (a << SHIFT) / b;
   }

   /**
    * Reads a decimal such as "5.83", "-15.0" or "0.5".
    */
   public static long parse(String text) {
      // The sign is taken off first so that "-0.5" keeps it; parsing the whole part "-0" as a long
      // would lose it.
      boolean negative = text.startsWith("-");
      if (negative) {
         text = text.substring(1);
      }

      int point = text.indexOf('.');
      String whole = point < 0 ? text : text.substring(0, point);
      String fraction = point < 0 ? "" : text.substring(point + 1);
      // An empty whole part, as in ".5", reads as 0.
      long value = toFixed(whole.length() == 0 ? 0L : Long.parseLong(whole));
      long scale = 1L;
      long digits = 0L;

      // At most 9 fraction digits are read, which keeps digits and scale within a long.
      for(int i = 0; i < fraction.length() && i < 9; ++i) {
         digits = digits * 10L + (fraction.charAt(i) - '0');
         scale *= 10L;
      }

      // The fraction is truncated: "0.04" gives 262144 / 100 = 2621.
      value += toFixed(digits) / scale;
      return negative ? -value : value;
   }
}
