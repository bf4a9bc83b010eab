/*
 * Shows a small Swing form whose buttons exit, upload a recorded WAV file over FTP, or create a
 * working folder tree on the desktop. The Configuración button calls enviarftpMac, which connects,
 * logs in and changes directory on the calling thread, then hands the upload to a SwingWorker so
 * the transfer runs off the event thread. The client field carries the open connection from that
 * setup to the worker, which closes the file stream and disconnects when finished. The carga
 * carpeta button creates the base folder and, only when it had to create it and succeeded, also
 * creates its two subfolders and an empty send.txt.
 */
package interfaz;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class PrincipalMac extends JFrame {
    /**
     * Holds the connection opened in enviarftpMac for the worker that uploads through it; each
     * call assigns a new client.
     */
    FTPClient client;
    
    /**
     * Creates new form PrincipalMac
     */
    public PrincipalMac() {
        initComponents();
    }
    
     public void enviarftpMac() {
        try {
            client = new FTPClient();
            // The host comes from the ipDispositivo system property and falls back to a built-in
            // default, so it can be set with -DipDispositivo at launch.
            client.connect(System.getProperty("ipDispositivo", "192.168.123.236"));
            client.login("pi", "<FTP_PASSWORD>");
            // Passive mode and binary type are set before changing directory; binary type sends
            // the WAV bytes unaltered.
            client.setPassive(true);
            client.setType(FTPClient.TYPE_BINARY);
            client.changeDirectory("/audios/voceo/");
        } catch (Exception err) {
            System.out.println("ERROR: " + err.getLocalizedMessage());
            JOptionPane.showMessageDialog(rootPane, "ERROR: " + err.getLocalizedMessage());
            return;
        }

        // Typed with a Double result and String progress, though doInBackground returns null and
        // publishes nothing.
        SwingWorker<Double, String> worker = new SwingWorker<Double, String>() {
            @Override
            protected Double doInBackground() throws Exception {
                InputStream is = null;
                try {
                    File archivo = new File("/Users/usuario/Desktop/1VOX4U/voz/VirtualRequest.wav");

                    is = new FileInputStream(archivo);
                    // Both offsets are 0, so the whole file is sent from its first byte; the
                    // transfer runs on the worker thread, and the listener only prints status
                    // lines.
                    client.upload("VirtualRequest.wav", is, 0, 0, new FTPDataTransferListener() {

                        @Override
                        public void started() {
                            System.out.println("El archivo ha iniciado su subida VirtualRequest.wav");
                        }

                        @Override
                        public void transferred(int amount) {
                        }

                        @Override
                        public void completed() {
                            System.out.println("El archivo ha completado su subida VirtualRequest.wav");
                        }

                        @Override
                        public void aborted() {
                            System.out.println("El archivo ha abortado su subida VirtualRequest.wav");
                        }

                        @Override
                        public void failed() {
                            System.out.println("El archivo ha fallado su subida VirtualRequest.wav");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    // Passing true sends QUIT to the server before the connection is closed.
                    client.disconnect(true);
                }
                return null;
            }

            @Override
            protected void done() {
            }
        };

        // Now execute the swing worker. This calls the doInBackground() method and
        // upon completion calls the done() method.
        worker.execute();

    }
   
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The four components are created, each is wired to its handler method, and all are then
        // placed with a GroupLayout before the frame is packed.
        btnSalir = new JButton();
        btnConfiguracion = new JButton();
        nombrepc = new JTextField();
        btnCargaCarpeta = new JButton();

        // Closing the window disposes only this frame; the Salir button instead ends the whole VM.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Micrófono Zonificado");

        btnSalir.setText("Salir");
        btnSalir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalirActionPerformed(evt);
            }
        });

        btnConfiguracion.setText("Configuración");
        btnConfiguracion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnConfiguracionActionPerformed(evt);
            }
        });

        nombrepc.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt) {
                nombrepcActionPerformed(evt);
            }
        });

        btnCargaCarpeta.setText("carga carpeta");
        btnCargaCarpeta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCargaCarpetaActionPerformed(evt);
            }
        });

        // Horizontally the text field sits 62 px from the left edge, while the buttons align to
        // the right: Salir and Configuración share one column width with a 51 px gap, and carga
        // carpeta is fixed at 138 px with a 32 px gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(62, 62, 62)
                .addComponent(nombrepc, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(247, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(btnSalir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(btnConfiguracion, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE))
                        .addGap(51, 51, 51))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btnCargaCarpeta, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                        .addGap(32, 32, 32)))
                )
        );
        // Top to bottom: a 45 px gap, the 38 px text field, Configuración, a 34 px gap, carga
        // carpeta, a gap that prefers 70 px and can stretch, then Salir with 58 px below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(45, 45, 45)
                .addComponent(nombrepc, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnConfiguracion)
                .addGap(34, 34, 34)
                .addComponent(btnCargaCarpeta)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE)
                .addComponent(btnSalir)
                .addGap(58, 58, 58))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnSalirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalirActionPerformed
        // Ends the VM directly, without disposing the frame.
        System.exit(0);
    }//GEN-LAST:event_btnSalirActionPerformed

    private void btnConfiguracionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnConfiguracionActionPerformed
        // Starts the FTP upload of the recorded file; nothing here changes any settings.
        enviarftpMac();
    }//GEN-LAST:event_btnConfiguracionActionPerformed

    private void nombrepcActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nombrepcActionPerformed
    }//GEN-LAST:event_nombrepcActionPerformed

    private void btnCargaCarpetaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCargaCarpetaActionPerformed
        // The three paths are fixed, with sesion and voz inside the base folder.
        File directorio = new File("/Users/usuario/Desktop/1VOX");
        File directorioSesion = new File("/Users/usuario/Desktop/1VOX/sesion");
        File directorioVoz = new File("/Users/usuario/Desktop/1VOX/voz");
        // If the base folder already exists nothing happens, even when its subfolders or send.txt
        // are missing.
        if (directorio.exists()){

        } else {
            // mkdirs also creates any missing parent folders; the subfolders and send.txt are
            // attempted only when it succeeds.
            if (directorio.mkdirs()) {
                JOptionPane.showMessageDialog(rootPane, "Directorio creado");

                //creando segundo directorio
                if (directorioSesion.exists()){

                } else {
                    if (directorioSesion.mkdirs()) {
                        JOptionPane.showMessageDialog(rootPane, "Directorio dentro creado");
                    } else {
                        JOptionPane.showMessageDialog(rootPane, "Error");
                    }
                }

                //creando tercer directorio
                if (directorioVoz.exists()){

                } else {
                    if (directorioVoz.mkdirs()) {
                        JOptionPane.showMessageDialog(rootPane, "Directorio dentro creado");
                    } else {
                        JOptionPane.showMessageDialog(rootPane, "Error");
                    }
                }

                try{
                    File archivo = new File("/Users/usuario/Desktop/1VOX/send.txt");
                    // createNewFile returns false without error when the file already exists, so
                    // no message appears then; only an IOException shows the error text.
                    if(archivo.createNewFile()){
                        JOptionPane.showMessageDialog(rootPane, "Se ha creado el archivo");
                    }
                }catch(IOException e){
                    JOptionPane.showMessageDialog(rootPane, "NO CREO NINGUN archivo"+e);
                }

            } else {
                JOptionPane.showMessageDialog(rootPane, "Error");
            }
        }
    }//GEN-LAST:event_btnCargaCarpetaActionPerformed
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try 
        {
            // Scans the installed look-and-feels for Nimbus and applies the first match; if none
            // matches, the default stays.
            for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) 
            {
                if ("Nimbus".equals(info.getName())) 
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } 
        catch (ClassNotFoundException ex) 
        {
            // Each of the four failures from setLookAndFeel is logged at SEVERE, and start-up
            // continues with the current look and feel.
            Logger.getLogger(PrincipalMac.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (InstantiationException ex) 
        {
            Logger.getLogger(PrincipalMac.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (IllegalAccessException ex) 
        {
            Logger.getLogger(PrincipalMac.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (UnsupportedLookAndFeelException ex) 
        {
            Logger.getLogger(PrincipalMac.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                // The frame is created and shown on the event dispatch thread, where Swing
                // components must be built.
                new PrincipalMac().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCargaCarpeta;
    private JButton btnSalir;
    private JButton btnConfiguracion;
    private JTextField nombrepc;
    // End of variables declaration//GEN-END:variables
}
