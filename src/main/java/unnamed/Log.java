/*
 * Prints plain lines to standard output and prefixed warnings to standard error.
 */
package unnamed;

public final class Log {
   public static void print(String text) {
      System.out.println(text);
   }

   public static void warn(String text) {
      System.err.println("WARN: " + text);
   }
}
