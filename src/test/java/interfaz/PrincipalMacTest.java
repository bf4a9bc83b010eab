/*
 * Clicks the buttons of the desktop-folder main window while a Respuestas thread answers each
 * dialog in order and keeps its message. One test expects an error dialog while no FTP server
 * listens, then the prepared wav uploaded in full once a local one runs; the other expects four
 * setup messages, both folders and the list file.
 */
package interfaz;

import static interfaz.Respuestas.ACEPTAR;
import static interfaz.Respuestas.boton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import mundo.Entorno;

import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrincipalMacTest
{
	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	@Test
	public void configuracionSubeElWavAlDispositivo() throws Exception
	{
		System.setProperty("ipDispositivo", "127.0.0.1");
		Respuestas r = new Respuestas(ACEPTAR);
		boton(new PrincipalMac(), "Configuración").doClick();
		// With nothing listening yet, the first click can only fail, so the single answered dialog
		// must carry the error text.
		assertTrue(r.esperar().get(0).toString().startsWith("ERROR: "));
		File raiz = temporal.newFolder();
		FtpServer dispositivo = Entorno.dispositivo(raiz, "<FTP_PASSWORD>");
		File wav = new File("/Users/usuario/Desktop/1VOX4U/voz/VirtualRequest.wav");
		try
		{
			wav.getParentFile().mkdirs();
			Files.write(wav.toPath(), new byte[30000]);
			boton(new PrincipalMac(), "Configuración").doClick();
			// 30000 matches the bytes written above, so a true result means the whole file was
			// stored under audios/voceo.
			assertTrue(Entorno.esperar(new File(raiz, "audios/voceo/VirtualRequest.wav"), 30000));
		}
		finally
		{
			dispositivo.stop();
			wav.delete();
		}
	}

	@Test
	public void cargaCarpetaCreaLasCarpetasYElArchivo() throws Exception
	{
		Entorno.borrar("/Users/usuario/Desktop/1VOX");
		Respuestas r = new Respuestas(ACEPTAR, ACEPTAR, ACEPTAR, ACEPTAR);
		boton(new PrincipalMac(), "carga carpeta").doClick();
		assertEquals(Arrays.asList("Directorio creado", "Directorio dentro creado", "Directorio dentro creado", "Se ha creado el archivo"), r.esperar());
		assertTrue(new File("/Users/usuario/Desktop/1VOX/sesion").isDirectory());
		assertTrue(new File("/Users/usuario/Desktop/1VOX/voz").isDirectory());
		assertTrue(new File("/Users/usuario/Desktop/1VOX/send.txt").isFile());
		Entorno.borrar("/Users/usuario/Desktop/1VOX");
	}
}
