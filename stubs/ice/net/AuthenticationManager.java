/*
 * Stand-in for the ICE browser's authentication manager: asks the user for the
 * name and password a web server or proxy requires.
 */
package ice.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AuthenticationManager extends Authenticator
{
	protected PasswordAuthentication getPasswordAuthentication()
	{
		JTextField user = new JTextField();
		JPasswordField password = new JPasswordField();
		Object[] message = { new JLabel(getRequestingHost() + ": " + getRequestingPrompt()), user, password };
		if (JOptionPane.showConfirmDialog(null, message, getRequestingScheme(), JOptionPane.OK_CANCEL_OPTION)
			!= JOptionPane.OK_OPTION)
			return null;
		return new PasswordAuthentication(user.getText(), password.getPassword());
	}
}
