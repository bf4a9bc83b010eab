package mundo;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingWorker;

public class Main
{
	//Atributos

	/**
	 * FTPClient
	 */
	FTPClient client;
	/**
	 * Zonas guardadas
	 */
	private Map<String, Zona> zonas;
	/**
	 * Grabador de la clase Main
	 */
	private Grabador grabador;
	/**
	 * Clave guardada
	 */
	private String password;
	/**
	 * Indica si el usuario ha añadido una contraseña
	 */
	private boolean hayClave;
	/**
	 * Atributo para guardar un string que identifica la grabación con el equipo
	 */
	private String nombreConPc;
	/**
	 * Tiempo de revisión del estado de ping de las zonas
	 */
	public int timeout = 1;
	/**Dirección ip de la puerta trasera de la zona concreta**/
	public String LineaIp;

	//Constantes

	/**
	 * Nombre del usuario de la máquina correspondiente
	 */ 
	public static final String userName = System.getProperty("user.name");
	/**
	 * Carácter separador
	 */
	public static final String SEP = File.separator;
	/**
	 * Nombre de la máquina, es decir, nombre del cliente o del pc en el que se ejecuta, para generar el nombre y los apartados correspondientes
	 */
	public static final String nombreConPs = getComputerName();
	/**
	 * Ruta donde se guardará en el ordenador de usuario archivos de la aplicación.
	 */
	public static final String PATH = "/Users/"+userName+"/Desktop" + SEP + "1VOX4U";
	/**
	 * Nombre constante que tendrá el archivo wav a guardar.
	 */
	public static final String NOMBRE_WAV = "VirtualRequest.wav";
	/**
	 * Nombre constante que tendrá el archivo mp3 a guardar.
	 */
	public static final String NOMBRE_MP3 = "VirtualRequest.mp3";
	/**
	 * Nombre constante que tendrá el archivo ftp a guardar.
	 */
	public static final String NOMBRE_FTP = "send.ftp";
	/**
	 * Nombre constante que tendrá el archivo .txt a guardar.
	 */
	public static final String NOMBRE_FECHA = "fecha.txt";
	public static final String PUERTA_TRASERA = "800094590";
	/**Archivo sh sera guardado*/
	public static final String PAGING_REQ = "paging_request.sh";


	//Constructor

	/**
	 * Constructor por defecto de la clase.
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public Main() throws Exception
	{
		// This stays false unless a saved password is read below.
		hayClave=false;
		File directorio = new File(PATH);
		if(!directorio.exists())
		{
			System.out.println(PATH);
			directorio.mkdirs();
		}
		File voz = new File(PATH + SEP + "voz");
		if(!voz.exists())
		{
			voz.mkdir();
		}
		File sesion = new File(PATH + SEP + "sesion");
		if(!sesion.exists())
		{
			sesion.mkdirs();
		}
		// Despite the .txt extension, this file holds Java-serialized objects, not text.
		File salvar = new File(PATH + SEP + "sesion"+ SEP + "persistance.txt");
		File pswrd = new File(PATH + SEP + "sesion"+ SEP + ".log");
		if(salvar.exists())
		{
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(salvar));
			// The read order must match salvar(): first the zone map, then the timeout as an
			// Integer. Changing either side alone breaks loading of saved sessions.
			zonas = (TreeMap<String, Zona>) ois.readObject();
			timeout = (Integer)ois.readObject();
			ois.close();
		}
		else
		{
			zonas=new TreeMap<String,Zona>();
		}
		if(pswrd.exists())
		{
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(pswrd));
			password = (String)ois.readObject();
			hayClave = password != null;
			ois.close();
		}
		
		//Creacion de directorios para Mac o Linux
		File directorioMac = new File("/Users/"+userName+"/Desktop/1VOX");
		File directorioSesion = new File("/Users/"+userName+"/Desktop/1VOX/sesion");
		File directorioVoz = new File("/Users/"+userName+"/Desktop/1VOX/voz");
		
		// The 1VOX tree and send.txt are created only when the 1VOX folder itself is missing.
		// Subfolders deleted later are not recreated here.
		if(!directorioMac.exists())
		{
			if(directorioMac.mkdirs())
			{
				if(!directorioSesion.exists())
				{
					if(directorioSesion.mkdirs())
					{
						
					}
				}
				if(!directorioVoz.exists())
				{
					if(directorioVoz.mkdirs())
					{
				
					}
				}
				
				try
				{
					File archivo = new File("/Users/"+userName+"/Desktop/1VOX/send.txt");
					if(archivo.createNewFile())
					{
				
					}
				}
				catch(IOException E)
				{
				}
			}
		}
				
		//coger archivo
		try
		{
			// The bundled script is copied out on every construction, overwriting any earlier copy
			// in the voz folder.
			InputStream is = Main.class.getResourceAsStream("/resources/paging_request.sh");
			File file = new File(PATH + SEP + "voz" + SEP + "paging_request.sh");
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while((len = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
			}
			is.close();
			os.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//Metodos

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isHayClave() {
		return hayClave;
	}

	public void setHayClave(boolean hayClave) {
		this.hayClave = hayClave;
	}

	public void salvar() throws Exception
	{
		// The written order, zones then timeout, is the order the constructor reads back.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(PATH + SEP + "sesion" + SEP + "persistance.txt"));
		oos.writeObject(zonas);
		oos.writeObject(timeout);
		oos.close();
		Path path = FileSystems.getDefault().getPath(PATH + SEP + "sesion" + SEP + ".log");
		// The "dos:hidden" attribute is only set where the file system has the DOS attribute view.
		// Elsewhere (macOS) the dot in ".log" already hides the file.
		boolean dos = Files.getFileStore(path.getParent()).supportsFileAttributeView("dos");
		File pw = new File(PATH + SEP + "sesion"+ SEP + ".log");
		if(pw.exists() && dos)
		{
			// A hidden file has to be unhidden before it is overwritten below.
			Files.setAttribute(path, "dos:hidden", false);
		}
		oos = new ObjectOutputStream(new FileOutputStream(PATH + SEP +"sesion"+ SEP +".log"));
		oos.writeObject(password);
		oos.close();
		// The password file is hidden again after every save, so the next save must unhide it
		// first.
		if(dos)
		{
			Files.setAttribute(path, "dos:hidden", true);
		}
	}

	/**
	 * Método para agregar una zona al sistema.
	 * @param ip de la zona que se va a agregar.
	 * @param nombre del apto de la zona.
	 * @return true o false en caso de agregar la zona.
	 */
	public boolean agregarZona(String ip, String nombre)
	{
		// Zone names and zone ips are both kept unique. A name or an ip that is already used is
		// rejected.
		if(zonas.containsKey(nombre))
		{
			return false;
		}
		if(contieneIp(ip))
		{
			return false;
		}
		Zona zona = new Zona(ip);
		// Reachability is probed when the zone is added, so this call can block for up to timeout
		// seconds.
		zona.setConectada(isConectada(zona));
		zonas.put(nombre, zona);
		return true;
	}

	/**
	 * Método para editar una zona al sistema.
	 * @param ip de la zona que se va a editar.
	 * @param nombre del apto de la zona.
	 * @return true o false en caso de editar la zona.
	 */
	public boolean editarZona(String ip, String nombre)
	{
		if(!zonas.containsKey(nombre))
		{
			return false;
		}
		if(contieneIp(ip) && !zonas.get(nombre).getIp().equals(ip))
		{
			return false;
		}
		Zona zona = new Zona(ip);
		zona.setConectada(isConectada(zona));
		zonas.put(nombre, zona);
		return true;
	}

	/**
	 * Método para cambiar una zona del sistema.
	 * @param ip de la zona que se va a cambiar.
	 * @param nombre del apto de la zona.
	 * @return true o false en caso de cambiar la zona.
	 */
	public boolean cambiarZona(String original, String nombre, String ip)
	{
		// The new name must be free. Reusing the original name is therefore rejected too, because
		// that key still exists at this point.
		if(zonas.containsKey(nombre))
		{
			return false;
		}
		// The original entry is taken out before the ip check so that its own ip does not count as
		// a duplicate. If the check fails, it is put back under the same name.
		Zona zonaOriginal = zonas.remove(original);
		if(contieneIp(ip))
		{
			if(zonaOriginal != null)
			{
				zonas.put(original, zonaOriginal);
			}
			return false;
		}
		Zona zona = new Zona(ip);
		zona.setConectada(isConectada(zona));
		zonas.put(nombre, zona);
		return true;
	}

	/**
	 * Método para eliminar la zona del sistema
	 * @param nombre del apto de la zona que se va a eliminar.
	 * @return true o false en caso de eliminar o no la zona.
	 */
	public boolean eliminarZona(String nombre) 
	{
		// Returns true only when a zone with that name existed and was removed.
		return !(zonas.remove(nombre) == null);
	}

	/**
	 * Método para obtener la clave introducida por el usuario.
	 * @return Devuelve el password con su respectivo valor.
	 */
	public String getPassword() 
	{
		return password;
	}

	/**
	 * Método para poder actualizar el valor de la clave.
	 * @param password es el parámetro con su nuevo valor.
	 */
	public void setPassword(String password) 
	{
		this.password = password;
	}

	/**
	 * Método para obtener las zonas guardadas.
	 * @return zonas.
	 */
	public Map<String, Zona> getZonas() 
	{
		return zonas;
	}

	/**
	 * Inicia la grabación en la aplicación.
	 */
	public void iniciarGrabacion()
	{
		// The recording name is the host name plus the mp3 name, for example
		// "pc1_VirtualRequest.mp3". This keeps clients on different machines apart.
		nombreConPc = (getComputerName() + "_" + NOMBRE_MP3);
		grabador=new Grabador(nombreConPc);
		grabador.start();
	}

	/**
	 * Detiene la grabación.
	 */
	public void pararGrabacion() 
	{
		// Only valid after iniciarGrabacion(), since grabador is created there.
		grabador.parar();
	}

	//Metodos de Enviar archivo al modelo en I4U

	/**
	 * Envia el archivo al dispositivo de audio del mismo tipo Audicom.
	 * @param seleccionados Array list con los nombres de las zonas que se van a seleccionar para hacer la llamada.
	 * @throws IOException en caso de error con la conexión del ftp.
	 */
	public void enviarftpMac(ArrayList<String> seleccionados ) throws IOException
	{
		// The send file must be written before archivoSend reads it back, and LineaIp must be set
		// before the connection is made.
		escribeFichero(seleccionados);
		//Etapa para optener y guardar la variable de linea Ip
		archivoSend(seleccionados);

		//Metodo para conectarse con la linea ip en puerta trasera
		try {
			client = new FTPClient();
			client.connect(LineaIp);
			client.login("pi", "FTP_PASSWORD");
			client.setPassive(true);
			client.setType(FTPClient.TYPE_BINARY);
			client.changeDirectory("/audios/voceo/");
		}	
		catch (Exception err){
			System.out.println("ERROR: "+err.getLocalizedMessage());
			throw new IOException(err);
		}	

		// The upload runs on a SwingWorker background thread, so this method returns before the
		// transfer ends. The client was connected above on the calling thread.
		SwingWorker<Double,String> worker = new SwingWorker<Double,String>()
		{

			/* (non-Javadoc)
			 * @see javax.swing.SwingWorker#doInBackground()
			 */
			@Override
			protected Double doInBackground() throws Exception 
			{
				InputStream is = null;
				try {
					File archivo=new File("/Users/"+userName+"/Desktop/1VOX4U/voz/"+NOMBRE_WAV);
					is = new FileInputStream(archivo);
					//Metodos para terminar la conexion de upload con puerta trasera
					client.upload(NOMBRE_WAV, is, 0, 0, new FTPDataTransferListener() {     	
						public void started() {
							System.out.println("El archivo ha iniciado su subida "+NOMBRE_WAV);
						}
						public void transferred(int i) {}

						public void completed() {
							System.out.println("El archivo ha completado su subida "+NOMBRE_WAV);
						}
						public void aborted() {
							System.out.println("El archivo ha abortado su subida "+NOMBRE_WAV);
						}
						public void failed()
						{
							System.out.println("El archivo ha fallado su subida "+NOMBRE_WAV);
						}	
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				} 
				finally  
				{
					if(is != null)
					{
						is.close();
					}
					// Passing true sends QUIT to the server before the socket is closed. This runs
					// whether the upload worked or failed.
					client.disconnect(true);
				}
				return null;
			}
			/* (non-Javadoc)
			 * @see javax.swing.SwingWorker#done()
			 */
			@Override
			protected void done() {
			}	
		};
		worker.execute();


	}

	/**
	 * Método que escribe un archivo con texto y lo guarda
	 * @param seleccionados que contiene las zonas previamente seleccionadas
	 */
	public void escribeFichero(ArrayList<String> seleccionados)
	{

		FileWriter fichero = null;
		PrintWriter pw = null;
		try
		{
			// The file is overwritten on every call and holds one ip per line, in the order of the
			// selection.
			fichero = new FileWriter("/Users/"+userName+"/Desktop/1VOX/send.txt");
			pw = new PrintWriter(fichero);
			Iterator<String> zonasSel = seleccionados.iterator();
			while(zonasSel.hasNext())
			{
				String nombre = zonasSel.next();
				// A name that is not in zonas throws here. The exception is caught below, and the
				// file keeps only the ips written so far.
				String ip = zonas.get(nombre).getIp();
				pw.println(ip);
			}

			pw.close();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (null != fichero)
					fichero.close();
			} 
			catch (Exception e2) 
			{
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Lee el archivo donde tenemos escrita la IP y lo guarda en un String para su posterior uso
	 * @param seleccionados 	 
	 * @throws IOException 
	 */
	public void archivoSend(ArrayList<String> seleccionados) throws IOException
	{
		File archivo=new File("/Users/"+userName+"/Desktop/1VOX/send.txt");
		FileReader fr = new FileReader (archivo);
		BufferedReader br=new BufferedReader(fr);
		// Only the first line is read, so LineaIp is the ip of the first selected zone. An empty
		// file leaves it null.
		LineaIp=br.readLine();
		br.close();

	}


	//Metodos de Grabacion		

	/**
	 * @return El nombre de la computadora, pues hay que diferenciar los archivos guardados por si hay más de un cliente en el mismo pc.
	 */
	public static String getComputerName()
	{
		String hostname = "Unknown";
		try
		{
			InetAddress addr =  InetAddress.getLocalHost();
			hostname = addr.getHostName();
		}
		catch (UnknownHostException ex)
		{
			// If the local host cannot be resolved, a fixed name is used instead, so callers
			// always get a non-null value.
			hostname = "unkown";
		}
		return hostname;
	}

	/**
	 * Devuelve el nombre de la grabación con el pc del cliente.
	 * @return
	 */
	public String getNombreConPc()
	{
		return nombreConPc;
	}

	/**
	 * Indica si la zona responde dentro del tiempo de timeout (en segundos).
	 * @param zona Zona cuya ip se comprueba.
	 * @return true Si la zona es alcanzable.
	 */
	public boolean isConectada(Zona zona)
	{
		boolean conectada = false;
		try 
		{
			InetAddress direccion = InetAddress.getByName(zona.getIp());
			// timeout is in seconds, and isReachable takes milliseconds. The default of 1 gives
			// 1000 ms.
			conectada = direccion.isReachable(timeout * 1000);
		} catch (IOException e)
	      {	
			// Do Nothing
	      }
		// Any lookup or network error counts as not connected.
		return conectada;
	}
	/**
	 * Revisa si entre las zonas guardas ya existe una con esa ip.
	 * @param ip a comprobar.
	 * @return true si existe la misma ip en una zona, false en caso contrario.
	 */
	public boolean contieneIp(String ip)
	{
		Iterator<Zona> it = zonas.values().iterator();
		while(it.hasNext())
		{
			Zona z = it.next();
			// A zone with a null ip would throw here, since equals is called on the stored value.
			if(z.getIp().equals(ip))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Revisar el estado de las zonas salvadas.
	 */
	public void revisarZonas()
	{
		Iterator<Zona> it = zonas.values().iterator();
		while(it.hasNext())
		{
			Zona z = it.next();
			// Each zone is probed in turn, so a full pass can take up to timeout seconds per
			// unreachable zone.
			z.setConectada(isConectada(z));
		}
	}

}
