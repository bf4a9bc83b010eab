/*
 * Sustituto de la biblioteca ftp4j (it.sauronsoftware.ftp4j), que ningún registro alcanzable sirve:
 * solo lo que el programa llama.
 */
package it.sauronsoftware.ftp4j;

/**
 * Recibe los avisos de una subida de FTPClient.upload.
 */
public interface FTPDataTransferListener
{
	public void started();

	public void transferred(int length);

	public void completed();

	public void aborted();

	public void failed();
}
