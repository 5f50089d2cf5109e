/*
 * Stand-in for the ICE browser's cookie manager: keeps the cookies of the
 * client's HTTP connections in memory (the JDK's cookie manager).
 */
package ice.net;

public class CookieManager extends java.net.CookieManager
{
}
