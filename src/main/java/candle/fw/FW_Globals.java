/*
 * Declares shared constants: a tracing switch, the client version and build-level strings, JDK
 * support flags and a license notice string.
 */
package candle.fw;

public interface FW_Globals
{

   public static final boolean IS_TRACING = false;

   // The current version of the code
   
   public static final String CLIENT_VERSION = "CJ196";
   public static final String CLIENT_BUILD_LEVEL = "d7031a";
   
   /**
    * Interface fields are implicitly public static final, so these flags and the notice below are
    * public constants even without those modifiers.
    */
   static final boolean IS_JDK_1_3_1_SUPPORTED = true;
   static final boolean IS_JDK_1_4_2_SUPPORTED = false;

   final static String IBMCopyright = "\n" +
   "Licensed Materials - Property of Sample Vendor\n" +
   "5724-C04\n" +
   "Copyright Sample Vendor 2005 All Rights Reserved\n" +
   "US Government Users Restricted Rights - Use, duplication or\n" +
   "disclosure restricted by GSA ADP Schedule Contract with\n" +
   "Sample Vendor.\n";

}
