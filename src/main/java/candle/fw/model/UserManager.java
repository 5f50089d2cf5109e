package candle.fw.model;

import candle.fw.util.CNPGlobalAppContext;

/**
 * Knows the user of this client: the one named by the USER setting, sysadmin by default.
 */
public class UserManager
{
	private static User currentUser;

	public static synchronized User getCurrentUser()
	{
		if (currentUser == null)
		{
			String userId = CNPGlobalAppContext.getProperty("USER");
			if (userId == null)
				userId = "sysadmin";
			// TODO(#8): read the user's definition (permissions, assigned views, applications) from the portal server.
			currentUser = new User(userId, null);
		}
		return currentUser;
	}
}
