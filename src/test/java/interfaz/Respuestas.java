package interfaz;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Responde desde otro hilo, en orden, los diálogos de JOptionPane que abre el programa, como lo
 * haría el usuario, y guarda el mensaje de cada uno.
 */
public class Respuestas extends Thread
{
	public static final Function<JOptionPane, Object> ACEPTAR = op -> JOptionPane.OK_OPTION;

	/**
	 * Cierra la ventana del diálogo, como su "x".
	 */
	public static final Function<JOptionPane, Object> CERRAR = op -> {
		Window ventana = SwingUtilities.getWindowAncestor(op);
		ventana.dispatchEvent(new WindowEvent(ventana, WindowEvent.WINDOW_CLOSING));
		return null;
	};

	public final List<Object> mensajes = Collections.synchronizedList(new ArrayList<Object>());

	private final Function<JOptionPane, Object>[] pasos;

	@SafeVarargs
	public Respuestas(Function<JOptionPane, Object>... pasos)
	{
		this.pasos = pasos;
		// Daemon so a thread still waiting for a dialog does not keep the JVM alive; started at
		// once so it sees dialogs opened right after construction.
		setDaemon(true);
		start();
	}

	@Override
	public void run()
	{
		// Compared by identity: a pane already answered but still showing is not answered twice.
		Set<JOptionPane> vistos = Collections.newSetFromMap(new IdentityHashMap<JOptionPane, Boolean>());
		try
		{
			for(Function<JOptionPane, Object> paso : pasos)
			{
				JOptionPane op = null;
				// Polls every 20 ms up to 500 times, about 10 seconds per dialog; if none appears,
				// op stays null, the next line throws and the thread ends with the remaining steps
				// unanswered.
				for(int i = 0; i < 500 && op == null; i++)
				{
					Thread.sleep(20);
					for(Window w : Window.getWindows())
					{
						List<JOptionPane> dentro = componentes(new Object[] {w}, JOptionPane.class);
						// Only the first pane found in each window counts.
						if(w.isShowing() && !dentro.isEmpty() && vistos.add(dentro.get(0)))
						{
							op = dentro.get(0);
						}
					}
				}
				JOptionPane abierto = op;
				mensajes.add(abierto.getMessage());
				// Deja que el diálogo termine de mostrarse, como lo vería el usuario
				Thread.sleep(300);
				// setValue runs on the event thread; it closes the dialog and becomes the value
				// the show...Dialog call returns.
				SwingUtilities.invokeAndWait(() -> abierto.setValue(paso.apply(abierto)));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Espera a que se hayan respondido todos los diálogos y devuelve sus mensajes.
	 */
	public List<Object> esperar() throws InterruptedException
	{
		// Fails if the thread is still running after 15 seconds or ended before answering every
		// step.
		join(15000);
		if(isAlive() || mensajes.size() < pasos.length)
		{
			throw new AssertionError("Diálogos respondidos: " + mensajes);
		}
		return mensajes;
	}

	/**
	 * Escribe esos textos, en orden, en los campos del diálogo y acepta.
	 */
	public static Function<JOptionPane, Object> llenar(String... textos)
	{
		return op -> {
			List<JTextField> campos = componentes(new Object[] {op.getMessage()}, JTextField.class);
			for(int i = 0; i < textos.length; i++)
			{
				// Throws IndexOutOfBoundsException when the dialog has fewer fields than texts.
				campos.get(i).setText(textos[i]);
			}
			return JOptionPane.OK_OPTION;
		};
	}

	/**
	 * Los componentes de esa clase que hay en los objetos dados, sus arreglos y sus contenedores.
	 */
	public static <T> List<T> componentes(Object[] objetos, Class<T> clase)
	{
		List<T> encontrados = new ArrayList<T>();
		for(Object o : objetos)
		{
			// A matching object is not searched further, so matches nested inside it are not
			// listed.
			if(clase.isInstance(o))
			{
				encontrados.add(clase.cast(o));
			}
			else if(o instanceof Object[])
			{
				// Covers JOptionPane messages given as arrays of components.
				encontrados.addAll(componentes((Object[]) o, clase));
			}
			else if(o instanceof Container)
			{
				encontrados.addAll(componentes(((Container) o).getComponents(), clase));
			}
		}
		return encontrados;
	}

	/**
	 * El botón de la ventana con ese texto o ese comando.
	 */
	public static AbstractButton boton(Component ventana, String texto)
	{
		for(AbstractButton b : componentes(new Object[] {ventana}, AbstractButton.class))
		{
			// The first match in depth-first order wins.
			if(texto.equals(b.getText()) || texto.equals(b.getActionCommand()))
			{
				return b;
			}
		}
		throw new AssertionError("No hay botón " + texto);
	}
}
