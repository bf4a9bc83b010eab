/*
 * Sustituto del micrófono, para las máquinas sin dispositivo de captura. Es un proveedor de
 * mezcladores de Java Sound, registrado en META-INF/services, activo solo cuando la propiedad de
 * sistema "microfono" nombra un archivo WAV: ofrece entonces un mezclador con una línea de captura
 * que entrega el sonido de ese archivo en el formato pedido, a tiempo real mientras está iniciada, y
 * silencio cuando el archivo se acaba. Sin la propiedad no ofrece nada y responde el sistema de
 * sonido real.
 */
package microfono;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class Microfono extends MixerProvider
{
	private static final Mixer.Info MEZCLADOR = new Mixer.Info("Microfono", "microfono", "Sustituto del micrófono", "1.0") {};

	private static final Line.Info LINEA = new Line.Info(TargetDataLine.class);

	@Override
	public Mixer.Info[] getMixerInfo()
	{
		return System.getProperty("microfono") == null ? new Mixer.Info[0] : new Mixer.Info[] {MEZCLADOR};
	}

	@Override
	public Mixer getMixer(Mixer.Info info)
	{
		if(!isMixerSupported(info))
		{
			throw new IllegalArgumentException("Mezclador no disponible: " + info);
		}
		return new Linea();
	}

	/**
	 * El mezclador y su única línea de captura, en un mismo objeto.
	 */
	private static class Linea implements Mixer, TargetDataLine
	{
		private AudioFormat formato;
		private AudioInputStream fuente;
		private int tamanoBuffer;
		private volatile boolean abierta;
		private volatile boolean corriendo;
		/**
		 * Bytes entregados desde que se abrió la línea
		 */
		private long entregados;
		/**
		 * Instante (System.nanoTime) en que habría empezado a sonar lo entregado
		 */
		private long inicio;

		//Mezclador

		public Mixer.Info getMixerInfo()
		{
			return MEZCLADOR;
		}

		public Line.Info[] getSourceLineInfo()
		{
			return new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo()
		{
			return new Line.Info[] {LINEA};
		}

		public Line.Info[] getSourceLineInfo(Line.Info info)
		{
			return new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info)
		{
			return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info)
		{
			return LINEA.matches(info);
		}

		public Line getLine(Line.Info info)
		{
			if(!isLineSupported(info))
			{
				throw new IllegalArgumentException("Línea no disponible: " + info);
			}
			return this;
		}

		public int getMaxLines(Line.Info info)
		{
			return isLineSupported(info) ? 1 : 0;
		}

		public Line[] getSourceLines()
		{
			return new Line[0];
		}

		public Line[] getTargetLines()
		{
			return abierta ? new Line[] {this} : new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync)
		{
			throw new IllegalArgumentException("Sin sincronización");
		}

		public void unsynchronize(Line[] lines)
		{
			throw new IllegalArgumentException("Sin sincronización");
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
		{
			return false;
		}

		//Línea

		public Line.Info getLineInfo()
		{
			return LINEA;
		}

		public void open() throws LineUnavailableException
		{
			open(new AudioFormat(16000, 16, 1, true, false));
		}

		public void open(AudioFormat format) throws LineUnavailableException
		{
			open(format, (int) format.getFrameRate() * format.getFrameSize() / 2);
		}

		/**
		 * Abre el archivo de la propiedad "microfono", convertido al formato pedido si es otro.
		 */
		public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException
		{
			try
			{
				AudioInputStream archivo = AudioSystem.getAudioInputStream(new File(System.getProperty("microfono")));
				fuente = archivo.getFormat().matches(format) ? archivo : AudioSystem.getAudioInputStream(format, archivo);
			}
			catch(Exception e)
			{
				throw new LineUnavailableException("No se pudo abrir el micrófono: " + e);
			}
			formato = format;
			tamanoBuffer = bufferSize;
			entregados = 0;
			abierta = true;
		}

		public synchronized void close()
		{
			corriendo = false;
			abierta = false;
			try
			{
				fuente.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		public boolean isOpen()
		{
			return abierta;
		}

		public void start()
		{
			inicio = System.nanoTime() - (long) (getLongFramePosition() / formato.getFrameRate() * 1e9);
			corriendo = true;
		}

		public void stop()
		{
			corriendo = false;
		}

		/**
		 * Entrega lo que ha sonado hasta ahora; espera hasta tener len bytes, salvo que la línea se
		 * detenga o se cierre antes.
		 */
		public synchronized int read(byte[] b, int off, int len)
		{
			// A len that is not whole frames is cut down to whole frames; a real TargetDataLine
			// throws IllegalArgumentException.
			len -= len % formato.getFrameSize();
			int leidos = 0;
			while(corriendo && leidos < len)
			{
				int pedidos = (int) Math.min(len - leidos, sonados());
				if(pedidos <= 0)
				{
					try
					{
						wait(10);
					}
					catch(InterruptedException e)
					{
						break;
					}
					continue;
				}
				int n;
				try
				{
					n = fuente.read(b, off + leidos, pedidos);
				}
				catch(IOException e)
				{
					n = -1;
				}
				if(n <= 0)
				{
					// El archivo se acabó: silencio
					Arrays.fill(b, off + leidos, off + leidos + pedidos, (byte) 0);
					n = pedidos;
				}
				leidos += n;
				entregados += n;
			}
			return leidos;
		}

		/**
		 * Bytes que han sonado y aún no se han entregado.
		 */
		private long sonados()
		{
			long marcos = (long) ((System.nanoTime() - inicio) / 1e9 * formato.getFrameRate());
			return marcos * formato.getFrameSize() - entregados;
		}

		public int available()
		{
			return corriendo ? (int) Math.min(sonados(), tamanoBuffer) : 0;
		}

		public void drain()
		{
		}

		/**
		 * Nothing is discarded, unlike a real line, whose flush drops data captured but not yet
		 * read.
		 */
		public void flush()
		{
		}

		public boolean isRunning()
		{
			return corriendo;
		}

		public boolean isActive()
		{
			return corriendo;
		}

		public AudioFormat getFormat()
		{
			return formato;
		}

		public int getBufferSize()
		{
			return tamanoBuffer;
		}

		public int getFramePosition()
		{
			return (int) getLongFramePosition();
		}

		public long getLongFramePosition()
		{
			return entregados / formato.getFrameSize();
		}

		public long getMicrosecondPosition()
		{
			return (long) (getLongFramePosition() / formato.getFrameRate() * 1e6);
		}

		public float getLevel()
		{
			return AudioSystem.NOT_SPECIFIED;
		}

		public Control[] getControls()
		{
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control)
		{
			return false;
		}

		public Control getControl(Control.Type control)
		{
			throw new IllegalArgumentException("Sin controles: " + control);
		}

		/**
		 * Listeners are ignored, so no OPEN, START, STOP or CLOSE events reach them, unlike a real
		 * line.
		 */
		public void addLineListener(LineListener listener)
		{
		}

		public void removeLineListener(LineListener listener)
		{
		}
	}
}
