/*
 * Gathers device values once, in its constructor, into static fields read by static getters; a
 * null attribute or property becomes an empty string. Until one instance is made, the getters give
 * 0 and null.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The device's values: the trial flag and the game's version from the suite's attributes, the
 * rest from the system properties.
 */
public final class PlatformInfo {
   private static int trialFlag;
   private static String sim;
   private static String model;
   private static String version;
   private static String brand;
   private static String region;

   public PlatformInfo(MIDlet midlet) {
      // Only an attribute of exactly "1" sets the flag; a missing one gives 0.
      trialFlag = "1".equals(midlet.getAppProperty("Trial")) ? 1 : 0;
      version = value(midlet.getAppProperty("MIDlet-Version"));
      sim = value(System.getProperty("wireless.messaging.sms.smsc"));
      model = value(System.getProperty("microedition.platform"));
      region = value(System.getProperty("microedition.locale"));
      // The brand is the platform name up to its first digit or '/', as in "Nokia6300/05.00".
      int i = 0;
      // An empty or digit-first platform gives an empty brand, and a platform with neither '/' nor
      // a digit becomes the brand whole.
      while(i < model.length() && model.charAt(i) != '/' && !Character.isDigit(model.charAt(i))) {
         ++i;
      }

      brand = model.substring(0, i);
   }

   private static String value(String s) {
      // Keeps later string work, such as the brand scan, from meeting null.
      return s == null ? "" : s;
   }

   public static int getTrialFlag() {
      return trialFlag;
   }

   public static String getSim() {
      return sim;
   }

   public static String getModel() {
      return model;
   }

   public static String getVersion() {
      return version;
   }

   public static String getBrand() {
      return brand;
   }

   public static String getRegion() {
      return region;
   }
}
