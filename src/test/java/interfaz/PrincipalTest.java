/*
 * Drives the main window and its configuration dialog through their buttons, with Respuestas
 * answering each JOptionPane from another thread, and checks zone check boxes, key handling,
 * timeout and recording. Each test starts from two saved zones, one on the loopback address and
 * one on a link-local address, so one box is enabled and one is not; configuracion() creates the
 * key on first entry.
 */
package interfaz;

import static interfaz.Respuestas.ACEPTAR;
import static interfaz.Respuestas.CERRAR;
import static interfaz.Respuestas.boton;
import static interfaz.Respuestas.componentes;
import static interfaz.Respuestas.llenar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import mundo.Entorno;
import mundo.Main;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrincipalTest
{
	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	private Principal principal;

	@Before
	public void iniciar() throws Exception
	{
		// Removes the saved state first, so the Main built next holds only the two zones added
		// here.
		Entorno.limpiar();
		Main main = new Main();
		main.agregarZona("127.0.0.1", "Sala");
		// As MainTest expects, only the loopback zone answers, which leaves Patio disabled in
		// every test.
		main.agregarZona("fe80::1%99", "Patio");
		main.salvar();
		principal = new Principal();
		principal.setVisible(true);
	}

	@After
	public void cerrar()
	{
		// The main window is only hidden, and every other window is disposed so dialogo() and
		// Respuestas cannot pick a leftover one next time.
		for(Window w : Window.getWindows())
		{
			if(w instanceof Principal)
			{
				w.setVisible(false);
			}
			else
			{
				w.dispose();
			}
		}
	}

	private List<JCheckBox> casillas()
	{
		return componentes(new Object[] {principal.getContentPane()}, JCheckBox.class);
	}

	private JCheckBox casilla(String nombre)
	{
		return (JCheckBox) boton(principal.getContentPane(), nombre);
	}

	private List<String> nombres()
	{
		List<String> nombres = new ArrayList<String>();
		for(JCheckBox c : casillas())
		{
			nombres.add(c.getText());
		}
		return nombres;
	}

	/**
	 * El diálogo de configuración que está a la vista.
	 */
	private DialogoConfig dialogo()
	{
		for(Window w : Window.getWindows())
		{
			if(w instanceof DialogoConfig && w.isShowing())
			{
				return (DialogoConfig) w;
			}
		}
		throw new AssertionError("No se abrió la configuración");
	}

	/**
	 * Crea la clave "clave" y abre la configuración.
	 */
	private DialogoConfig configuracion() throws Exception
	{
		// On first entry the key form gets the same text twice; the second step accepts the dialog
		// that follows.
		Respuestas r = new Respuestas(llenar("clave", "clave"), ACEPTAR);
		boton(principal, "Configuracion").doClick();
		r.esperar();
		return dialogo();
	}

	@Test
	public void unaCasillaPorZonaYSeleccionSoloEnLasHabilitadas()
	{
		assertEquals(Arrays.asList("Patio", "Sala"), nombres());
		assertFalse(casilla("Patio").isEnabled());
		assertTrue(casilla("Sala").isEnabled());
		// Selecting all touches only the enabled Sala; inverting clears Sala and leaves disabled
		// Patio unselected, and the second invert reselects Sala so deselecting has something to
		// clear.
		boton(principal, "Seleccionar todos").doClick();
		assertTrue(casilla("Sala").isSelected());
		assertFalse(casilla("Patio").isSelected());
		boton(principal, "Invertir selección").doClick();
		assertFalse(casilla("Sala").isSelected());
		assertFalse(casilla("Patio").isSelected());
		boton(principal, "Invertir selección").doClick();
		boton(principal, "Deseleccionar todos").doClick();
		assertFalse(casilla("Sala").isSelected());
	}

	@Test
	public void revisarZonasVuelveAProbarYRehaceLaLista()
	{
		JCheckBox antes = casilla("Sala");
		// Changes the zone map behind the window: the refresh must probe Sala again, enabling it,
		// and rebuild the boxes, so Patio disappears and Sala gets a new box.
		principal.getZonas().get("Sala").setConectada(false);
		principal.getZonas().remove("Patio");
		boton(principal, "Revisar Zonas").doClick();
		assertEquals(Arrays.asList("Sala"), nombres());
		assertNotSame(antes, casilla("Sala"));
		assertTrue(casilla("Sala").isEnabled());
	}

	@Test
	public void ingresoALaConfiguracionConClave() throws Exception
	{
		// Messages are stored one per dialog, so index 1 is the reply to the mismatched pair; the
		// second pair creates the key and opens the configuration.
		Respuestas r = new Respuestas(llenar("uno", "dos"), ACEPTAR, llenar("uno", "uno"), ACEPTAR);
		boton(principal, "Configuracion").doClick();
		assertEquals("Las claves no coinciden", r.esperar().get(1));
		dialogo().dispose();
		// Three steps: the wrong key, its error message, then the right key, after which dialogo()
		// must find the configuration open.
		r = new Respuestas(llenar("mala"), ACEPTAR, llenar("uno"));
		boton(principal, "Configuracion").doClick();
		assertEquals("La clave ingresada es incorrecta", r.esperar().get(1));
		dialogo();
	}

	/**
	 * Pulsa el botón en otro hilo y dice si su acción terminó una vez respondidos los diálogos.
	 */
	private boolean termina(AbstractButton boton, Respuestas r) throws Exception
	{
		// The click runs off the test thread so a blocked action shows as a live thread: if it
		// opened a dialog nobody answers, join gives up after 3000 ms and the result is false.
		Thread hilo = new Thread(boton::doClick);
		hilo.start();
		r.esperar();
		hilo.join(3000);
		return !hilo.isAlive();
	}

	@Test
	public void cerrarLasVentanasDeClaveNoCreaNiCambiaLaClave() throws Exception
	{
		assertTrue("creación", termina(boton(principal, "Configuracion"), new Respuestas(CERRAR)));
		DialogoConfig configuracion = configuracion();
		assertTrue("cambio", termina(boton(configuracion, "Cambiar contraseña"), new Respuestas(CERRAR)));
	}

	@Test
	public void agregarZonaDesdeLaConfiguracion() throws Exception
	{
		DialogoConfig configuracion = configuracion();
		// The empty address makes the second dialog the empty-field warning; the filled retry
		// makes the fourth one the success message.
		Respuestas r = new Respuestas(llenar("Hall", ""), ACEPTAR, llenar("Hall", "fe80::2%99"), ACEPTAR);
		boton(configuracion, "Agregar Nuevo").doClick();
		boton(dialogo(), "Agregar Nuevo").doClick();
		List<Object> mensajes = r.esperar();
		assertEquals("No debe dejar ningún campo vacío", mensajes.get(1));
		assertEquals("La zona se agrego con éxito", mensajes.get(3));
		assertEquals(Arrays.asList("Hall", "Patio", "Sala"), nombres());
	}

	@Test
	public void editarZonaDesdeLaConfiguracion() throws Exception
	{
		DialogoConfig configuracion = configuracion();
		// Renaming Sala to Hall on the same loopback address keeps the box enabled; moving Hall to
		// a link-local address then disables it.
		Respuestas r = new Respuestas(llenar("Hall", "127.0.0.1"), ACEPTAR, llenar("Hall", "fe80::2%99"), ACEPTAR);
		boton(configuracion, "Sala Editar").doClick();
		assertEquals(Arrays.asList("Hall", "Patio"), nombres());
		assertTrue(casilla("Hall").isEnabled());
		boton(dialogo(), "Hall Editar").doClick();
		assertEquals("La zona se editó con éxito", r.esperar().get(3));
		assertFalse(casilla("Hall").isEnabled());
	}

	@Test
	public void eliminarZonaDesdeLaConfiguracion() throws Exception
	{
		DialogoConfig configuracion = configuracion();
		Respuestas r = new Respuestas(ACEPTAR, ACEPTAR);
		boton(configuracion, "Patio Eliminar").doClick();
		assertEquals("La zona se elimino con éxito", r.esperar().get(1));
		assertEquals(Arrays.asList("Sala"), nombres());
	}

	@Test
	public void cambiarLaClaveDesdeLaConfiguracion() throws Exception
	{
		DialogoConfig configuracion = configuracion();
		Respuestas r = new Respuestas(llenar("nueva", "nueva"), ACEPTAR);
		boton(configuracion, "Cambiar contraseña").doClick();
		r.esperar();
		dialogo().dispose();
		// Only one step is given when reopening, so the new key must open the configuration
		// without any extra message dialog.
		r = new Respuestas(llenar("nueva"));
		boton(principal, "Configuracion").doClick();
		r.esperar();
		dialogo();
	}

	@Test
	public void tiempoDeEsperaDesdeLaConfiguracion() throws Exception
	{
		DialogoConfig configuracion = configuracion();
		// Selects the second radio button inside the dialog's message before accepting, which the
		// window must then report as a timeout of 2.
		Respuestas r = new Respuestas(op -> {
			componentes(new Object[] {op.getMessage()}, JRadioButton.class).get(1).setSelected(true);
			return ACEPTAR.apply(op);
		});
		boton(configuracion, "Scan").doClick();
		r.esperar();
		assertEquals(2, principal.getTimeout());
	}

	@Test
	public void grabarYEnviarALaZonaMarcada() throws Exception
	{
		File raiz = temporal.newFolder();
		FtpServer dispositivo = Entorno.dispositivo(raiz, "FTP_PASSWORD");
		try
		{
			Entorno.microfono(temporal.newFile("tono.wav"));
			casilla("Sala").doClick();
			ButtonModel grabar = boton(principal, "Grabar").getModel();
			Respuestas r = new Respuestas(ACEPTAR);
			// Arming and pressing the model, then releasing it a second later, imitates holding
			// the record button down for about one second.
			grabar.setArmed(true);
			grabar.setPressed(true);
			Thread.sleep(1000);
			grabar.setPressed(false);
			r.esperar();
			File wav = new File(Main.PATH + "/voz/" + Main.NOMBRE_WAV);
			// 20000 bytes rules out an empty or header-only recording; the uploaded copy must then
			// reach the same length.
			assertTrue(wav.length() > 20000);
			assertTrue(Entorno.esperar(new File(raiz, "audios/voceo/" + Main.NOMBRE_WAV), wav.length()));
		}
		finally
		{
			dispositivo.stop();
		}
	}
}
