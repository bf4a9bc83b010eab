package mundo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Lo que comparten las pruebas: carpetas limpias, el dispositivo de la zona y un tono de micrófono.
 */
public class Entorno
{
	/**
	 * Borra la carpeta (y todo lo que tiene) si existe.
	 */
	public static void borrar(String ruta) throws Exception
	{
		File carpeta = new File(ruta);
		if(carpeta.exists())
		{
			try(Stream<java.nio.file.Path> archivos = Files.walk(carpeta.toPath()))
			{
				// Reverse order puts children before their folders, so each folder is already
				// empty when deleted.
				archivos.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	/**
	 * Deja al usuario de las pruebas sin archivos del programa.
	 */
	public static void limpiar() throws Exception
	{
		// Deletes the whole home folder of Main.userName, not only 1VOX.
		borrar("/Users/" + Main.userName);
	}

	/**
	 * Inicia el dispositivo de una zona: un servidor FTP en 127.0.0.1:21 con el usuario pi, esa
	 * clave y la carpeta audios/voceo bajo su raíz.
	 */
	public static FtpServer dispositivo(File raiz, String clave) throws Exception
	{
		new File(raiz, "audios/voceo").mkdirs();
		FtpServerFactory fabrica = new FtpServerFactory();
		ListenerFactory escucha = new ListenerFactory();
		escucha.setServerAddress("127.0.0.1");
		// Fixed port 21, the one the FTP client connects to, so only one such server can run at a
		// time.
		escucha.setPort(21);
		fabrica.addListener("default", escucha.createListener());
		PropertiesUserManagerFactory usuarios = new PropertiesUserManagerFactory();
		// Clear text so the stored password is compared as given.
		usuarios.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		BaseUser pi = new BaseUser();
		pi.setName("pi");
		pi.setPassword(clave);
		pi.setHomeDirectory(raiz.getPath());
		// WritePermission lets pi store the uploaded WAV.
		pi.setAuthorities(Collections.singletonList(new WritePermission()));
		fabrica.setUserManager(usuarios.createUserManager());
		fabrica.getUserManager().save(pi);
		FtpServer servidor = fabrica.createServer();
		servidor.start();
		return servidor;
	}

	/**
	 * Espera, a lo más 10 segundos, a que el archivo tenga ese largo.
	 */
	public static boolean esperar(File archivo, long largo) throws Exception
	{
		// 100 checks 100 ms apart, about 10 seconds; false if the length is never reached.
		for(int i = 0; i < 100 && archivo.length() != largo; i++)
		{
			Thread.sleep(100);
		}
		return archivo.length() == largo;
	}

	/**
	 * Escribe un tono de 440 Hz de tres segundos y hace que el sustituto del micrófono lo oiga.
	 */
	public static void microfono(File wav) throws Exception
	{
		AudioFormat formato = new AudioFormat(22050, 16, 1, true, false);
		// 22050 samples per second × 2 bytes × 3 seconds = 132300 bytes.
		byte[] datos = new byte[22050 * 2 * 3];
		for(int i = 0; i < datos.length / 2; i++)
		{
			// Amplitude 8000 of a possible 32767; MainTest requires the recording to peak above
			// 4000.
			short muestra = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050));
			// Low byte first, matching the little-endian format above.
			datos[2 * i] = (byte) muestra;
			datos[2 * i + 1] = (byte) (muestra >> 8);
		}
		// One mono 16-bit frame is 2 bytes, so 132300 bytes are 66150 frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(datos), formato, datos.length / 2), AudioFileFormat.Type.WAVE, wav);
		// The Microfono provider serves the file named by this property as its capture line.
		System.setProperty("microfono", wav.getPath());
	}
}
