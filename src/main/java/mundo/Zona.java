package mundo;

import java.io.Serializable;

/**
 * Zona del sistema: la ip del dispositivo que reproduce los mensajes y si responde.
 */
public class Zona implements Serializable
{
	//Atributos

	/**
	 * Dirección ip del dispositivo de la zona
	 */
	private String ip;
	/**
	 * Indica si la zona respondió en la última revisión
	 */
	private boolean conectada;

	//Constructor

	public Zona(String ip)
	{
		this.ip = ip;
	}

	//Metodos

	public String getIp()
	{
		return ip;
	}

	/**
	 * A new zone counts as not connected until setConectada(true) is called.
	 */
	public boolean isConectada()
	{
		return conectada;
	}

	public void setConectada(boolean conectada)
	{
		this.conectada = conectada;
	}
}
