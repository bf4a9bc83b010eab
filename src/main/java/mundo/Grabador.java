package mundo;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * Hilo que graba el micrófono en el archivo wav de la carpeta voz hasta que se llama a parar().
 */
public class Grabador extends Thread
{
	//Atributos

	/**
	 * Línea del micrófono que se está grabando
	 */
	private volatile TargetDataLine linea;

	//Constructor

	/**
	 * @param nombreConPc nombre de la grabación con el pc del cliente.
	 */
	public Grabador(String nombreConPc)
	{
		super(nombreConPc);
	}

	//Metodos

	/**
	 * Abre el micrófono y escribe lo que oye como wav hasta que se cierra la línea; al cerrar, la
	 * cabecera del archivo queda con su largo real.
	 */
	@Override
	public void run()
	{
		// 16 kHz, 16-bit, mono, signed little-endian: 32000 bytes per second of recording.
		AudioFormat formato = new AudioFormat(16000, 16, 1, true, false);
		try
		{
			TargetDataLine microfono = AudioSystem.getTargetDataLine(formato);
			microfono.open(formato);
			microfono.start();
			// Set only after open and start succeed, so parar() stops and closes a running line,
			// which ends the blocking write below.
			linea = microfono;
			File archivo = new File(Main.PATH + Main.SEP + "voz" + Main.SEP + Main.NOMBRE_WAV);
			// Blocks this thread for the whole recording.
			AudioSystem.write(new AudioInputStream(microfono), AudioFileFormat.Type.WAVE, archivo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Detiene y cierra el micrófono, y espera a que el archivo quede escrito.
	 */
	public void parar()
	{
		// linea stays null when opening the microphone failed; run() has then already ended and
		// join() returns at once.
		if(linea != null)
		{
			linea.stop();
			linea.close();
		}
		try
		{
			join();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
