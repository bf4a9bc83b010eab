/*
 * Builds and runs a zone settings dialog. It lays out one row per zone from the main window's map,
 * with edit and delete buttons, wraps rows into extra columns every 15 zones, and adds buttons to
 * add a zone, change the password, set the scan timeout and close. Each row button encodes its
 * zone name in its action command, which actionPerformed splits back out. Each change is handed to
 * the Principal frame, which is asked to rebuild the dialog before this one is disposed, because
 * the layout is fixed once built.
 */
package interfaz;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import mundo.Zona;

public class DialogoConfig extends JDialog implements ActionListener{
	public static final String	AGREGAR = "Agregar";
	public static final String 	EDITAR = "Editar";
	public static final String 	ELIMINAR = "Eliminar";
	public static final String CAMBIAR = "Cambiar";
	public static final String	SALIR = "Salirs";
	public static final String SCAN = "Scan";
	JPanel panelBotones;
	/**
	 * Zone name to Zona map taken from the frame. Both the row layout and the edit lookups read
	 * it.
	 */
	private Map<String, Zona> zonas;
	private Principal frame;
	private ImageIcon iconoEditar, iconoEliminar;
	private int columnas;
	/**
	 * Create the dialog.
	 */
	public DialogoConfig(Principal frame ) {
		iconoEditar = new ImageIcon(Principal.class.getResource("/resources/editar.png"));
		iconoEliminar = new ImageIcon(Principal.class.getResource("/resources/eliminar.png"));
		this.frame = frame;
		this.zonas = frame.getZonas();
		// Ceiling division by 15 gives the column count: 16 zones give (16+14)/15 = 2 and 15 zones
		// give 1. With 0 zones the result is 0, which the next line raises to 1.
		columnas = ((zonas.size()+15)-1)/15;
		columnas = columnas == 0?1:columnas;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Width is 350 per column and height is 30 per zone plus 200 for the buttons, so 10 zones
		// give 350x500. Minimum, maximum and preferred are all set to this value, which fixes the
		// size.
		this.setMinimumSize(new Dimension(350*columnas, 30*zonas.keySet().size()+200));
		this.setMaximumSize(new Dimension(350*columnas, 30*zonas.keySet().size()+200));
		this.setPreferredSize(new Dimension(350*columnas, 30*zonas.keySet().size()+200));
		this.setTitle("Configuración");
		// A null layout means every panel below is placed by explicit setBounds coordinates.
		getContentPane().setLayout(null);
		
		panelBotones = new JPanel();
		
		BufferedImage icon = null;
		// If the icon cannot be read, the stack trace is printed and icon stays null.
		try {icon = ImageIO.read(Principal.class.getResource("/resources/Icono.png"));} catch (IOException e1) {e1.printStackTrace();}
		this.setIconImage(icon);
		
		// Must run after zonas and columnas are set, since every position below is computed from
		// them.
		crearDialogo();
	}
	
	public void crearDialogo(){
		panelBotones = new JPanel();
		// Button panel starts 20 pixels below the zone rows (y = 30*zones + 20) and spans all
		// columns.
		panelBotones.setBounds(6, 30*zonas.keySet().size()+20, 340*columnas, 130);
		getContentPane().add(panelBotones);
		panelBotones.setLayout(null);
		
		JButton btnAgregarNuevo = new JButton("Agregar Nuevo");
		// Centers a 150-wide button in 340*columnas; with one column x = (340-150)/2 = 95.
		btnAgregarNuevo.setBounds((340*columnas-150)/2, 3, 150, 23);
		panelBotones.add(btnAgregarNuevo);
		btnAgregarNuevo.setActionCommand(AGREGAR);
		btnAgregarNuevo.addActionListener(this);
		
		JButton btnCambiarContrasena = new JButton("Cambiar contraseña");
		btnCambiarContrasena.setBounds((340*columnas-150)/2, 37, 150, 23);
		btnCambiarContrasena.addActionListener(this);
		btnCambiarContrasena.setActionCommand(CAMBIAR);
		panelBotones.add(btnCambiarContrasena);
		
		JButton btnSalir = new JButton("Salir");
		btnSalir.setBounds((340*columnas-100)/2, 105, 100, 23);
		btnSalir.addActionListener(this);
		btnSalir.setActionCommand(SALIR);
		panelBotones.add(btnSalir);
		
		JButton btnScan = new JButton("Scan");
		// Placed at y = 70, between Cambiar (37) and Salir (105), although it is added last.
		btnScan.setBounds((340*columnas-150)/2, 70, 150, 23);
		btnScan.addActionListener(this);
		btnScan.setActionCommand(SCAN);
		panelBotones.add(btnScan);
		
		JPanel panel = new JPanel();
		// First column panel. Its height reserves 30 pixels for every zone, not just the 15 it
		// holds.
		panel.setBounds(6, 6, 298, 30*zonas.keySet().size());
		getContentPane().add(panel);
		// GridLayout rows equal the total zone count, so a column with fewer than 15 zones still
		// divides its height by the full count.
		panel.setLayout(new GridLayout(zonas.size(), 1));
		
		Iterator<String> it = zonas.keySet().iterator();
		int i = 0;
		int j = 0;
		// Keys come in the map's own iteration order; i counts rows placed and j is the current
		// column index.
		while(it.hasNext()){
			// every 15 zones start a new column panel
			if(i/15>j)
			{
				// Integer division makes i/15 exceed j at i = 15, 30 and so on. Each new panel is
				// shifted right by 298*j.
				j++;
			 	panel = new JPanel();
			 	panel.setBounds(6+(298*j), 6, 298, 30*zonas.keySet().size());
				getContentPane().add(panel);
				panel.setLayout(new GridLayout(zonas.size(), 1));
			}
			JPanel panelAux = new JPanel();
			panelAux.setBounds(6, 6, 298*j, 40);
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[]{88, 61, 0, 0, 0};
			gbl_panel.rowHeights = new int[]{5, 0};
			gbl_panel.columnWeights = new double[]{1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelAux.setLayout(gbl_panel);
			// The key is read here, after the layout setup, so each iteration consumes exactly one
			// zone.
			String key = it.next();
			String ip = zonas.get(key).getIp();
			JLabel lblZona = new JLabel(key+" - "+ip);
			GridBagConstraints gbc_lblZona = new GridBagConstraints();
			// The right inset grows with the number of zones.
			gbc_lblZona.insets = new Insets(0, 0, 0, zonas.keySet().size());
			gbc_lblZona.gridwidth = 2;
			gbc_lblZona.gridx = 0;
			gbc_lblZona.gridy = 0;
			panelAux.add(lblZona, gbc_lblZona);
			JButton btnEditar = new JButton(iconoEditar);
			// Command is "<name> Editar". actionPerformed splits at the last space, so a name
			// containing spaces still parses.
			btnEditar.setActionCommand(key+" "+EDITAR);
			btnEditar.addActionListener(this);
			btnEditar.setPreferredSize(new Dimension(30, 30));
			btnEditar.setMinimumSize(new Dimension(30, 30));
			btnEditar.setMaximumSize(new Dimension(30, 30));
			GridBagConstraints gbc_btnEditar = new GridBagConstraints();
			gbc_btnEditar.insets = new Insets(0, 0, 0, zonas.keySet().size());
			gbc_btnEditar.gridx = 2;
			gbc_btnEditar.gridy = 0;
			panelAux.add(btnEditar, gbc_btnEditar);
			JButton btnEliminar = new JButton(iconoEliminar);
			btnEliminar.setActionCommand(key+" "+ELIMINAR);
			btnEliminar.addActionListener(this);
			btnEliminar.setMinimumSize(new Dimension(30, 30));
			btnEliminar.setMaximumSize(new Dimension(30, 30));
			btnEliminar.setPreferredSize(new Dimension(30, 30));
			GridBagConstraints gbc_btnEliminar = new GridBagConstraints();
			gbc_btnEliminar.gridx = 3;
			gbc_btnEliminar.gridy = 0;
			panelAux.add(btnEliminar, gbc_btnEliminar);
			i++;
			panel.add(panelAux);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Fixed commands are matched whole, and row commands by the word after the last space.
		if(e.getActionCommand().equals(AGREGAR))
		{
			final JTextField nombre = new JTextField();
			JTextField ip = new JTextField();
			Object[] message = {"Nombre:", nombre, "IP:", ip, };
			int option = JOptionPane.showConfirmDialog(null, message, "Agregar nueva zona", JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION) {
				// Both fields must be non-empty; otherwise a warning is shown and the dialog stays
				// open.
				if (nombre != null && !nombre.getText().equals("") && ip != null && !ip.getText().equals("")) 
				{
					boolean agrego = frame.agregarZona(nombre.getText(), ip.getText());
					JOptionPane.showMessageDialog(this, agrego?"La zona se agrego con éxito":"Otra zona lleva el mismo nombre o dirección ip, no se pudo agregar");
					// After any outcome, the frame refreshes and reopens a new dialog, and this
					// one is disposed so the stale layout disappears.
					frame.forzarCambio();
					frame.reiniciarDialogo();
					dispose();
				}
				else
					JOptionPane.showMessageDialog(this, "No debe dejar ningún campo vacío");
			}
		}
		else if(e.getActionCommand().substring(e.getActionCommand().lastIndexOf(" ")+1).equals(EDITAR))
		{
			JTextField nombre = new JTextField();
			JTextField ip = new JTextField();
			// Strips the suffix: "Sala 2 Editar" yields "Sala 2".
			String nom = e.getActionCommand().substring(0, e.getActionCommand().lastIndexOf(" "));
			nombre.setText(nom);
			ip.setText(zonas.get(nom).getIp());
			Object[] message = {"Nombre:", nombre, "IP:", ip, };
			int option = JOptionPane.showConfirmDialog(null, message, "Editar zona", JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION) {
				if (nombre != null && !nombre.getText().equals("") && ip != null && !ip.getText().equals("")) 
				{
					boolean edito = false;
					// An unchanged name means only the IP is updated through editarZona. A new
					// name goes through cambiarZona with both the old and new names.
					if(nombre.getText().equals(nom))
						edito = frame.editarZona(nombre.getText(), ip.getText());
					else
						edito = frame.cambiarZona(nom, nombre.getText(), ip.getText());
					JOptionPane.showMessageDialog(this, edito?"La zona se editó con éxito":"Otra zona lleva el mismo nombre o dirección ip, no se pudo agregar");
					frame.forzarCambio();
					frame.reiniciarDialogo();
					dispose();
				}
				else
					JOptionPane.showMessageDialog(this, "No debe dejar ningún campo vacío");
			}
		}
		else if(e.getActionCommand().substring(e.getActionCommand().lastIndexOf(" ")+1).equals(ELIMINAR))
		{
			String nombre = e.getActionCommand().substring(0, e.getActionCommand().lastIndexOf(" "));
			// Without an option type this is a yes/no/cancel prompt, and only YES deletes.
			int confirm = JOptionPane.showConfirmDialog(this, "Esta seguro que desea borrar la zona "+nombre+" ?");
			if(confirm == JOptionPane.YES_OPTION)
			{
				boolean elimino = frame.eliminarZona(nombre);
				JOptionPane.showMessageDialog(this, elimino?"La zona se elimino con éxito":"Hubo un problema eliminando la zona");
				frame.forzarCambio();
				frame.reiniciarDialogo();
				dispose();
			}
		}
		else if(e.getActionCommand().equals(CAMBIAR))
		{
			// Password change is handled entirely by the frame, and this dialog stays open.
			frame.cambiarClave();
		}
		else if(e.getActionCommand().equals(SALIR))
		{
			dispose();
		}
		else if(e.getActionCommand().equals(SCAN))
		{
			JLabel mess = new JLabel("Escoja el tiempo de espera para escanear: ");
			JRadioButton uno = new JRadioButton("1 seg.");
			JRadioButton dos = new JRadioButton("2 seg.");
			int timeout = frame.getTimeout();
			// Preselects the button that matches the current timeout. Any other value leaves both
			// unselected, and OK then stores 2.
			uno.setSelected(timeout==1);
			dos.setSelected(timeout==2);
			ButtonGroup bg = new ButtonGroup();
			bg.add(uno);
			bg.add(dos);
			Object[] message = {mess, uno, dos };
			int option = JOptionPane.showConfirmDialog(null, message, "Seleccionar tiempo de espera", JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION) {
				// Only the states 1 and 2 can be saved; Cancel leaves the timeout unchanged.
				frame.setTimeout(uno.isSelected()?1:2);
			}
		}
	}

}
