/*
 * Checks Main directly: its folders and copied script, the uniqueness rules for zone names and
 * addresses, which zones count as connected, saving and reloading settings, sending to a local FTP
 * server and recording from the substitute microphone. Each test deletes the user's program folder
 * first, so the Main built in iniciar recreates everything from nothing.
 */
package mundo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.ftpserver.FtpServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest
{
	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	private Main main;

	@Before
	public void iniciar() throws Exception
	{
		Entorno.limpiar();
		main = new Main();
	}

	@Test
	public void creaSusCarpetasYCopiaElScript() throws Exception
	{
		assertTrue(new File(Main.PATH + "/sesion").isDirectory());
		assertTrue(new File("/Users/prueba/Desktop/1VOX/sesion").isDirectory());
		assertTrue(new File("/Users/prueba/Desktop/1VOX/voz").isDirectory());
		assertTrue(new File("/Users/prueba/Desktop/1VOX/send.txt").isFile());
		// The script must be copied byte for byte from the resources folder into voz.
		byte[] script = Files.readAllBytes(new File("src/main/resources/resources/paging_request.sh").toPath());
		assertArrayEquals(script, Files.readAllBytes(new File(Main.PATH + "/voz/paging_request.sh").toPath()));
	}

	@Test
	public void reglasDeLasZonas()
	{
		assertTrue(main.agregarZona("127.0.0.1", "Sala"));
		assertFalse("nombre repetido", main.agregarZona("fe80::1%99", "Sala"));
		assertFalse("ip repetida", main.agregarZona("127.0.0.1", "Patio"));
		assertTrue(main.agregarZona("fe80::1%99", "Patio"));
		// Keeping the address the zone already has is allowed; taking another zone's address or
		// naming a missing zone is refused.
		assertTrue("la misma ip de la zona", main.editarZona("127.0.0.1", "Sala"));
		assertFalse("la ip de otra zona", main.editarZona("fe80::1%99", "Sala"));
		assertFalse("zona que no existe", main.editarZona("fe80::2%99", "Bodega"));
		assertFalse("nombre de otra zona", main.cambiarZona("Sala", "Patio", "fe80::2%99"));
		assertFalse("ip de otra zona", main.cambiarZona("Sala", "Hall", "fe80::1%99"));
		// Both refused renames must leave Sala and its address untouched.
		assertEquals("127.0.0.1", main.getZonas().get("Sala").getIp());
		assertTrue(main.cambiarZona("Sala", "Hall", "127.0.0.1"));
		// Expects the key order Hall then Patio after the rename.
		assertEquals(Arrays.asList("Hall", "Patio"), new ArrayList<>(main.getZonas().keySet()));
		assertTrue(main.eliminarZona("Patio"));
		// Removing the same zone twice reports false the second time.
		assertFalse(main.eliminarZona("Patio"));
		assertEquals(Arrays.asList("Hall"), new ArrayList<>(main.getZonas().keySet()));
	}

	@Test
	public void soloResponde127001()
	{
		main.agregarZona("127.0.0.1", "Sala");
		main.agregarZona("fe80::1%99", "Patio");
		// Connection is already known right after adding: only the loopback address answers.
		assertTrue(main.getZonas().get("Sala").isConectada());
		assertFalse(main.getZonas().get("Patio").isConectada());
	}

	@Test
	public void salvarYLeerDeNuevo() throws Exception
	{
		main.agregarZona("127.0.0.1", "Sala");
		main.setTimeout(2);
		main.setPassword("secreta");
		main.setHayClave(true);
		main.salvar();
		Main otro = new Main();
		assertEquals("127.0.0.1", otro.getZonas().get("Sala").getIp());
		assertEquals(2, otro.getTimeout());
		assertEquals("secreta", otro.getPassword());
		assertTrue(otro.isHayClave());
	}

	@Test
	public void sinClaveCreadaNoPideClaveAlVolver() throws Exception
	{
		// Saving without setHayClave(true) must reload with no key required.
		main.salvar();
		assertFalse(new Main().isHayClave());
	}

	@Test
	public void enviarEscribeLasIpsYSubeElWav() throws Exception
	{
		main.agregarZona("127.0.0.1", "Sala");
		main.agregarZona("fe80::1%99", "Patio");
		ArrayList<String> seleccionados = new ArrayList<>(Arrays.asList("Sala", "Patio"));
		// Before the server starts, sending must fail with IOException.
		assertThrows("sin dispositivo", IOException.class, () -> main.enviarftpMac(seleccionados));
		File raiz = temporal.newFolder();
		FtpServer dispositivo = Entorno.dispositivo(raiz, "FTP_PASSWORD");
		try
		{
			File wav = new File(Main.PATH + "/voz/" + Main.NOMBRE_WAV);
			Files.write(wav.toPath(), new byte[50000]);
			main.enviarftpMac(seleccionados);
			// send.txt lists the addresses in the order the zones were selected.
			assertEquals(Arrays.asList("127.0.0.1", "fe80::1%99"), Files.readAllLines(new File("/Users/prueba/Desktop/1VOX/send.txt").toPath()));
			assertTrue(Entorno.esperar(new File(raiz, "audios/voceo/" + Main.NOMBRE_WAV), 50000));
		}
		finally
		{
			dispositivo.stop();
		}
	}

	@Test
	public void grabaLoQueOyeElMicrofono() throws Exception
	{
		Entorno.microfono(temporal.newFile("tono.wav"));
		main.iniciarGrabacion();
		Thread.sleep(1000);
		main.pararGrabacion();
		AudioInputStream grabado = AudioSystem.getAudioInputStream(new File(Main.PATH + "/voz/" + Main.NOMBRE_WAV));
		// Frame count over frame rate gives seconds; a one-second capture must fall between 0.7
		// and 1.5 to allow for thread timing.
		float segundos = grabado.getFrameLength() / grabado.getFormat().getFrameRate();
		assertTrue("duró " + segundos, segundos > 0.7 && segundos < 1.5);
		byte[] datos = new byte[(int) grabado.getFrameLength() * 2];
		new DataInputStream(grabado).readFully(datos);
		int maximo = 0;
		for(int i = 0; i + 1 < datos.length; i += 2)
		{
			// Rebuilds each little-endian 16-bit sample: the low byte is masked to 0..255 and the
			// high byte shifted into place, so bytes 0x40 and 0x1F give 8000.
			maximo = Math.max(maximo, Math.abs((short) ((datos[i] & 0xff) | (datos[i + 1] << 8))));
		}
		// The tone written by Entorno.microfono peaks near 8000, so a maximum above 4000 shows
		// real sound was recorded rather than silence.
		assertTrue("silencio", maximo > 4000);
	}
}
