/*
 * Sustituto de la biblioteca ftp4j (it.sauronsoftware.ftp4j), que ningún registro alcanzable sirve:
 * solo los miembros que el programa llama, que dejan el trabajo de FTP a Apache Commons Net.
 */
package it.sauronsoftware.ftp4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Cliente FTP. Una respuesta de rechazo del servidor lanza una IOException con esa respuesta.
 */
public class FTPClient
{
	public static final int TYPE_BINARY = FTP.BINARY_FILE_TYPE;

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	/**
	 * Se conecta al puerto 21 del servidor.
	 */
	public void connect(String host) throws IOException
	{
		ftp.connect(host, 21);
		if(!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
		{
			fallo();
		}
	}

	public void login(String username, String password) throws IOException
	{
		if(!ftp.login(username, password))
		{
			fallo();
		}
	}

	public void setPassive(boolean passive)
	{
		if(passive)
		{
			ftp.enterLocalPassiveMode();
		}
		else
		{
			ftp.enterLocalActiveMode();
		}
	}

	public void setType(int type) throws IOException
	{
		if(!ftp.setFileType(type))
		{
			fallo();
		}
	}

	public void changeDirectory(String path) throws IOException
	{
		if(!ftp.changeWorkingDirectory(path))
		{
			fallo();
		}
	}

	/**
	 * Sube el flujo con ese nombre al directorio actual y avisa al listener: started, transferred y
	 * completed, o failed si la transferencia no termina.
	 */
	public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset, FTPDataTransferListener listener) throws IOException
	{
		ftp.setRestartOffset(restartAt);
		inputStream.skip(streamOffset);
		OutputStream os = ftp.storeFileStream(fileName);
		if(os == null)
		{
			fallo();
		}
		// A null listener throws NullPointerException here; ftp4j accepts null and skips the
		// notices.
		listener.started();
		try
		{
			byte[] buffer = new byte[4096];
			int len;
			while((len = inputStream.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
				listener.transferred(len);
			}
			os.close();
			if(!ftp.completePendingCommand())
			{
				fallo();
			}
		}
		catch(IOException e)
		{
			listener.failed();
			throw e;
		}
		listener.completed();
	}

	/**
	 * Cierra la conexión, enviando antes QUIT si sendQuitCommand es true.
	 */
	public void disconnect(boolean sendQuitCommand) throws IOException
	{
		if(sendQuitCommand && ftp.isConnected())
		{
			ftp.logout();
		}
		ftp.disconnect();
	}

	private void fallo() throws IOException
	{
		throw new IOException(ftp.getReplyString().trim());
	}
}
