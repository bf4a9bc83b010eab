/*
 * Builds the main Swing window for a zoned microphone: one check box per zone from the model,
 * buttons that select, clear or invert the enabled boxes, and a record button whose press and
 * release drive recording through the model. On release it collects the checked zone names into
 * seleccionados, asks for confirmation, passes the list to the model's FTP send, then starts a
 * fresh list. Zone edits made through agregarZona, editarZona, cambiarZona and eliminarZona reload
 * the zone map and rebuild the window through refrescar. The configuration button opens a settings
 * dialog only after a password check, creating a password first if the model has none, and dispose
 * saves through the model before exiting.
 */
package interfaz;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mundo.Main;
import mundo.Zona;

/**
 * The frame is its own ActionListener, so every button added with addActionListener(this) is
 * dispatched in actionPerformed by its action command.
 */
public class Principal extends JFrame implements ActionListener
{
	/**
	 * Action commands set on the buttons and compared in actionPerformed to pick the branch to
	 * run.
	 */
	public static final String GRABAR = "Grabar";

	public static final String CONFIG = "Config";
	
	public static final String SELECCIONAR = "Seleccionar";

	public static final String DESELECCIONAR = "Deseleccionar";

	public static final String INVERTIR = "Invertir";

	public static final String SALIR = "salir";

	public static final String REFRESCAR = "refrescar";

	private JPanel panel;

	/**
	 * Zone names gathered from the checked boxes when a recording ends; replaced by a new empty
	 * list after each send attempt.
	 */
	private ArrayList<String> seleccionados = new ArrayList<String>();
	/**
	 * Check boxes in the iteration order of the zonas key set, rebuilt every time crearVentana
	 * runs.
	 */
	private ArrayList<JCheckBox> chckboxes;
	/**
	 * Reloaded from the model after each add, edit, change or delete, so it always reflects the
	 * model's latest map.
	 */
	private Map<String, Zona> zonas;
	private Main mundo;
	/**
	 * True from a press until the matching release of the record button; ButtonModel also fires
	 * stateChanged for rollover and armed changes, and this flag keeps those extra events from
	 * starting or stopping the recording twice.
	 */
	private boolean grabando = false;
	/**
	 * Kept as a field so forzarCambio can click it programmatically.
	 */
	private JButton btnInvertirSeleccion;



	public Principal()
	{
		// If the model cannot be built, a message is shown and the VM exits, so mundo is set for
		// the rest of the constructor.
		try 
		{
		mundo = new Main();
		} catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, "Hubo un problema cargando la aplicación");
			super.dispose();
			System.exit(0);
		}
		zonas = mundo.getZonas();
		// revisarZonas runs before crearVentana, which reads each zone's isConectada to enable or
		// disable its check box.
		mundo.revisarZonas();
		crearVentana();
		setResizable(false);
		setTitle("Micrófono zonificado");
	}


	public void crearVentana()
	{
		setMinimumSize(new Dimension(730, 408));

		BufferedImage img = null;
		BufferedImage icon = null;
		try {
			img = ImageIO.read(Principal.class.getResource("/resources/logo.png"));
			icon = ImageIO.read(Principal.class.getResource("/resources/Icono.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The logo is scaled to 600 by 300 px with smooth scaling and wrapped in an icon that
		// becomes the window background.
		Image dimg = img.getScaledInstance(600, 300, Image.SCALE_SMOOTH);
		ImageIcon imageIcon = new ImageIcon(dimg);

		setIconImage(icon);
		// A JLabel holding the logo becomes the content pane, and with a null layout every
		// component below is placed by its absolute setBounds.
		setContentPane( new JLabel(imageIcon));
		getContentPane().setLayout(null);
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );



		JButton btnGrabar = new JButton("Grabar");
		btnGrabar.addActionListener(this);
		btnGrabar.setActionCommand(GRABAR);
		btnGrabar.setBounds(563, 38, 139, 84);
		getContentPane().add(btnGrabar);

		// Recording follows the button model rather than a click: pressing starts it and releasing
		// stops it, so the user holds the button for the length of the message.
		ButtonModel bModel = btnGrabar.getModel();
		bModel.addChangeListener(new ChangeListener()
		{ 
			@Override
			public void stateChanged(ChangeEvent cEvt)
			{
				if ( bModel.isPressed() && !grabando)
				{
					grabando = true;
					mundo.iniciarGrabacion();
				}
				else if (!bModel.isPressed() && grabando)
				{

					try {
						Thread.sleep(400);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					mundo.pararGrabacion();
					// After the pause and pararGrabacion, the text of each checked box, which is
					// the zone name, is appended to seleccionados.
					Iterator<JCheckBox> iterator = chckboxes.iterator();
					while (iterator.hasNext()) {
						JCheckBox jcb = iterator.next();
						if(jcb.isSelected())
						{
							seleccionados.add(jcb.getText());
						}
					}

					// grabando is cleared before the modal dialog, which pumps events, so further
					// release-state events during it do not reach the stop branch again.
					grabando = false;
					int n = JOptionPane.showConfirmDialog(
							null,"¿Desea enviar el mensaje a las zonas seleccionadas?","Enviar mensaje",JOptionPane.YES_NO_OPTION);
					if(n == JOptionPane.YES_OPTION)
					{
						try
						{
						 // An IOException from the send shows a message pointing to the zone IPs;
						 // either way the list is replaced afterwards.
						 mundo.enviarftpMac(seleccionados);
						} catch(IOException e)
						{
							JOptionPane.showMessageDialog(null, "Hubo un problema enviando el mensaje. Revise las ips de las zonas seleccionadas");
						}
					}
					seleccionados = new ArrayList<String>();

				}
			}
		});


		JButton btnConfiguracion = new JButton("Configuracion");
		btnConfiguracion.addActionListener(this);
		btnConfiguracion.setActionCommand(CONFIG);
		btnConfiguracion.setBounds(573, 133, 117, 40);
		getContentPane().add(btnConfiguracion);
		
		
		


		panel = new JPanel();
		panel.setBounds(10, 38, 518, 330);
		getContentPane().add(panel);
		// GridLayout with 8 rows and 0 columns adds columns as needed: 9 zones give (9 + 7) / 8 =
		// 2 columns.
		panel.setLayout(new GridLayout(8, 0, 0, 0));
		panel.setBorder(new LineBorder(Color.GRAY));
		panel.setOpaque(false);
		
		JButton btnSeleccionarTodos = new JButton("Seleccionar todos");
		btnSeleccionarTodos.setBounds(552, 181, 162, 29);
		btnSeleccionarTodos.addActionListener(this);
		btnSeleccionarTodos.setActionCommand(SELECCIONAR);
		getContentPane().add(btnSeleccionarTodos);
		
		JButton btnDeseleccionarTodos = new JButton("Deseleccionar todos");
		btnDeseleccionarTodos.setBounds(552, 216, 162, 29);
		btnDeseleccionarTodos.addActionListener(this);
		btnDeseleccionarTodos.setActionCommand(DESELECCIONAR);
		getContentPane().add(btnDeseleccionarTodos);
		
		btnInvertirSeleccion = new JButton("Invertir selección");
		btnInvertirSeleccion.setBounds(552, 252, 162, 29);
		btnInvertirSeleccion.addActionListener(this);
		btnInvertirSeleccion.setActionCommand(INVERTIR);
		getContentPane().add(btnInvertirSeleccion);
		
		JLabel lblZonas = new JLabel("ZONAS");
		lblZonas.setFont(new Font("Charcoal CY", Font.BOLD, 16));
		lblZonas.setBounds(253, 11, 62, 23);
		getContentPane().add(lblZonas);

				JButton btnSalir = new JButton("Salir");
				btnSalir.setBounds(591, 333, 89, 23);
				btnSalir.addActionListener(this);
				btnSalir.setActionCommand(SALIR);
				getContentPane().add(btnSalir);

		JButton btnRevisarConexionZonas = new JButton("Revisar Zonas");
		btnRevisarConexionZonas.addActionListener(this);
		btnRevisarConexionZonas.setActionCommand(REFRESCAR);
		// The REFRESCAR command still reaches actionPerformed through the listener added above;
		// this second listener has an empty body.
		btnRevisarConexionZonas.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent evt) {

			}});
		btnRevisarConexionZonas.setBounds(552, 292, 162, 23);
		getContentPane().add(btnRevisarConexionZonas);



		// One check box per zone key, labelled with the zone name; a zone that is not connected
		// gets a disabled box, which Select all and Invert then skip.
		Iterator<String> it = zonas.keySet().iterator();
		chckboxes = new ArrayList<>();
		while(it.hasNext())
		{
			String nombre = it.next();
			JCheckBox chckbx = new JCheckBox(nombre);
			chckbx.setOpaque(false);
			chckbx.setEnabled(zonas.get(nombre).isConectada());
			panel.add(chckbx);
			chckboxes.add(chckbx);
			chckbx.addItemListener(new ItemListener() 
			{
				
				@Override
				public void itemStateChanged(ItemEvent e) {
				}
			});
		}
	}
	
	public int getTimeout()
	{
		return mundo.getTimeout();
	}
	
	public void setTimeout(int timeout)
	{
		mundo.setTimeout(timeout);
	}

	public boolean agregarZona(String nombre, String ip)
	{
		// The model takes (ip, nombre), the reverse of this method's parameters; its boolean is
		// returned after the map is reloaded and the window rebuilt.
		boolean b = mundo.agregarZona(ip, nombre);
		zonas = mundo.getZonas();
		refrescar();
		return b;
	}

	public boolean editarZona(String nombre, String ip)
	{
		// Same flow as agregarZona, with the same swapped argument order toward the model.
		boolean b = mundo.editarZona(ip, nombre);
		zonas = mundo.getZonas();
		refrescar();
		return b;
	}
	
	public boolean cambiarZona(String original, String nombre, String ip)
	{
		// Here the arguments pass in the same order; original names the zone being changed.
		boolean b = mundo.cambiarZona(original, nombre, ip);
		zonas = mundo.getZonas();
		refrescar();
		return b;
	}

	public boolean eliminarZona(String nombre)
	{
		boolean b = mundo.eliminarZona(nombre);
		zonas = mundo.getZonas();
		refrescar();
		return b;
	}

	public void refrescar()
	{
		// crearVentana installs a new content pane, so the whole window is rebuilt from the
		// current zonas; the revalidate and repaint calls and pack then size the frame to the new
		// content.
		panel.removeAll();
		crearVentana();
		panel.repaint();
		panel.revalidate();
		panel.validate();
		repaint();
		revalidate();
		validate();
		pack();
	}
	
	public void forzarCambio()
	{
		// Two clicks on Invert leave every enabled box as it was, but each click runs
		// actionPerformed, which revalidates, repaints and packs the frame.
		btnInvertirSeleccion.doClick();
		btnInvertirSeleccion.doClick();
	}

	public Map<String, Zona> getZonas()
	{
		return zonas;
	}


	@Override
	public void dispose()
	{
		// Saving comes before disposal; if it throws, the window stays visible and the program
		// exits only when the user agrees to close without saving, otherwise it keeps running.
		try {
			mundo.salvar(); 
			super.dispose();
			System.exit(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			this.setVisible(true);
			int respuesta = JOptionPane.showConfirmDialog(this, "Problemas salvando la información:\n"+e.getMessage()+"\n¿Quiere cerrar el programa sin salvar?", "Error", JOptionPane.YES_NO_OPTION);
			if (respuesta == JOptionPane.YES_OPTION)
			{
				super.dispose();
				System.exit(0);
			}
		}

	}

	public void cambiarClave()
	{
		JPasswordField ps = new JPasswordField();
		JPasswordField conf = new JPasswordField();
		final Object[] message = new Object[4];
		message[0] = "Clave:";
		message[1] = ps;
		message[2] = "Confirme su clave:";
		message[3] = conf;
		boolean ingreso = false;
		// Repeats until both entries match or the dialog is cancelled; the same two fields are
		// reused, so their contents remain after a mismatch.
		while(!ingreso)
		{
			int option = JOptionPane.showConfirmDialog(null, message, "Cambio de clave", JOptionPane.OK_CANCEL_OPTION);
			if(option != JOptionPane.OK_OPTION)
				break;

			String pw1 = new String(ps.getPassword());
			String pw2 = new String(conf.getPassword());
			if(pw1.equals(pw2))
			{
				JOptionPane.showMessageDialog(null, "Su clave ha sido cambiada con éxito");
				mundo.setPassword(pw1);
				ingreso = true;
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Las claves no coinciden");
			}
		}
	}

	public void reiniciarDialogo()
	{
		DialogoConfig dialogo = new DialogoConfig(this);
		dialogo.setVisible(true);
	}
	
	
	public static void main(String[] args)
	{
		Principal p = new Principal();
		p.setVisible(true);
		
	}
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// CONFIG runs a password check before opening DialogoConfig; every other command changes
		// check boxes, exits or rechecks zones, then revalidates and packs.
		if( e.getActionCommand().equals(CONFIG) )
		{
			boolean ingreso = false;
			if(mundo.isHayClave())
			{

				// With a stored password, the prompt repeats until the entry matches or the dialog
				// closes without OK, which breaks out with ingreso still false.
				while(!ingreso)
				{
					final PasswordPanel pPnl = new PasswordPanel();
					JOptionPane op = new JOptionPane(pPnl, JOptionPane.WARNING_MESSAGE,  JOptionPane.DEFAULT_OPTION);
					JDialog dlg = op.createDialog("Ingreso a configuración");
					// When the dialog gains focus, hand it on to the password field
					dlg.addWindowFocusListener(new WindowAdapter() {
						@Override
						public void windowGainedFocus(WindowEvent e) {
							pPnl.gainedFocus();
						}
					});
					BufferedImage icon = null;
					try {
						icon = ImageIO.read(Principal.class.getResource("/resources/Icono.png"));
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					dlg.setIconImage(icon);
					dlg.setVisible(true);


					String psw = "";
					// getValue is null when the dialog is closed and otherwise holds the chosen
					// option as an Integer, which equals the autoboxed OK_OPTION only for the OK
					// button.
					if( op.getValue() != null && op.getValue().equals(JOptionPane.OK_OPTION)) 
					{
						psw = new String( pPnl.getPassword());
						if(psw.equals(mundo.getPassword()))
							ingreso = true;
						else 
						{
							// Master key: grants access and asks for a new password
							if(psw.equals("<CLAVE_MAESTRA>"))
							{
								ingreso = true;
								// cambiarClave runs before the settings dialog opens; cancelling
								// it still leaves ingreso true, so the dialog opens anyway.
								cambiarClave();

							}
							else
								JOptionPane.showMessageDialog(null, "La clave ingresada es incorrecta");
						}
					} else
						break;


				}

			}
			else
			{
				// Without a stored password, the user must first create one with two matching
				// entries; setHayClave(true) sends later clicks down the prompt branch.
				JPasswordField ps = new JPasswordField();
				JPasswordField conf = new JPasswordField();
				final Object[] message = new Object[4];
				message[0] = "Clave:";
				message[1] = ps;
				message[2] = "Confirme su clave:";
				message[3] = conf;
				ingreso = false;
				while(!ingreso)
				{
					int option = JOptionPane.showConfirmDialog(null, message, "Creación de clave", JOptionPane.OK_CANCEL_OPTION);
					if(option != JOptionPane.OK_OPTION)
						break;

					String pw1 = new String(ps.getPassword());
					String pw2 = new String(conf.getPassword());
					if(pw1.equals(pw2))
					{
						JOptionPane.showMessageDialog(null, "Su clave ha sido creada con éxito");
						mundo.setPassword(pw1);
						mundo.setHayClave(true);
						ingreso = true;
					}
					else
						JOptionPane.showMessageDialog(null, "Las claves no coinciden");
				}
				

			}
			
			// ingreso is false here whenever a prompt was cancelled, so the dialog opens only
			// after a correct or newly created password.
			if(ingreso)
			{
				DialogoConfig dialogo = new DialogoConfig(this);
				dialogo.setVisible(true);
			}

		}
		else
		{
			if(e.getActionCommand().equals(SELECCIONAR))
			{
				Iterator<JCheckBox> iterator = chckboxes.iterator();
				while (iterator.hasNext()) {
					JCheckBox jcb = iterator.next();
					// Disabled boxes, those of unconnected zones, are skipped, so Select all never
					// checks them.
					if(jcb.isEnabled())
					{
						jcb.setSelected(true);
					}
				}
			}
			else if(e.getActionCommand().equals(DESELECCIONAR))
			{
				Iterator<JCheckBox> iterator = chckboxes.iterator();
				while (iterator.hasNext()) {
					JCheckBox jcb = iterator.next();
					// Clearing applies to every box, disabled ones included.
					jcb.setSelected(false);
				}
			}
			else if(e.getActionCommand().equals(INVERTIR))
			{
				Iterator<JCheckBox> iterator = chckboxes.iterator();
				while (iterator.hasNext()) {
					JCheckBox jcb = iterator.next();
					if(jcb.isEnabled())
					{
						jcb.setSelected(!jcb.isSelected());
					}
				}
			}
			else if(e.getActionCommand().equals(SALIR))
			{
				dispose();
			}
			else if(e.getActionCommand().equals(REFRESCAR))
			{
				// Connectivity is rechecked before the rebuild, so each box's enabled state
				// reflects the new results.
				mundo.revisarZonas();
				refrescar();
			}
			panel.revalidate();
			panel.repaint();
			pack();
		}

	}
}
