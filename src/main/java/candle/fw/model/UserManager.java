package candle.fw.model;

import candle.fw.util.CNPGlobalAppContext;

/**
 * Knows the user of this client: the one named by the USER setting, sysadmin by
 * default, whose definition the portal server gives (a USER request).
 */
public class UserManager
{
	private static User currentUser;

/**
 * @return the user read from the server; while it cannot be read, a user known by id only.
 */
	public static synchronized User getCurrentUser()
	{
		if (currentUser == null)
		{
			String userId = CNPGlobalAppContext.getProperty("USER");
			if (userId == null)
				userId = "sysadmin";
			User user = new User(userId, null);
			try
			{
				// A USER request for the user's id, made as that same id-only user.
				PBasedRequest request = RequestFactory.makeRequest("USER", 0, "USER", userId);
				request.setUser(user);
				request.execute();
				currentUser = new User(userId, (PBased) request.getResult());
				request.cleanup();
			}
			catch (OperationException e)
			{
				// The id-only user is not kept, so the next call asks the server again.
				return user;
			}
		}
		return currentUser;
	}
}
