package interfaz;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Panel del ingreso a configuración: una etiqueta y el campo de la clave.
 */
public class PasswordPanel extends JPanel
{
	private JPasswordField campo;

	public PasswordPanel()
	{
		add(new JLabel("Clave:"));
		campo = new JPasswordField(15);
		add(campo);
	}

	public char[] getPassword()
	{
		return campo.getPassword();
	}

	/**
	 * Pasa el foco al campo de la clave.
	 */
	public void gainedFocus()
	{
		// requestFocusInWindow only takes effect when this panel's window already has the focus.
		campo.requestFocusInWindow();
	}
}
