package candle.fw.util;

import candle.fw.model.UserManager;

/**
 * Keeps the key the user signed on with.
 */
public class SecurityKeyMgr
{
	private static SecurityKey logonKey;

/**
 * The credentials of a signed on user. The sign-on is a stand-in: the
 * key holds the user id, and no password.
 */
	public static class SecurityKey
	{
		private String userId;

		SecurityKey(String userId)
		{
			this.userId = userId;
		}

/**
 * @param form the form of the id asked for: the key holds one.
 */
		public String getUserId(int form)
		{
			return userId;
		}
	}

/**
 * @param renew true to make the key again from the current user.
 * @return the key of the user signed on.
 */
	public static synchronized SecurityKey getLogonSecurityKey(boolean renew)
	{
		if (logonKey == null || renew)
			logonKey = new SecurityKey(UserManager.getCurrentUser().getUserId());
		return logonKey;
	}
}
