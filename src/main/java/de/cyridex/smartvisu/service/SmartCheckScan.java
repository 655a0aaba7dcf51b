package de.cyridex.smartvisu.service;

import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Options;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.gui.SmartCheckScanner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.swing.SwingUtilities;

/**
 * Auslesen eines smartchecks in einem Netzwerk
 */
public class SmartCheckScan implements Runnable {

    // Debug
    private static final boolean DEBUG = true;

    // Der aktuelle Scanner
    private SmartCheckScanner scanner;

    // Socket
    private DatagramSocket socket;

    // Opions
    private Options options;

    /**
     * Konstruktor
     *
     * @param checkScanner
     *            Der SmartCheck Scanner
     */
    public SmartCheckScan(SmartCheckScanner checkScanner) {

        this.scanner = checkScanner;

        // Ports aus options laden
        this.options = OptionsHandler.getInstance().getOptions();

        // Prüfen ob noch ein scanner nutzbar ist, sofern nicht das richtige
        // Port eingestellt ist! wird der Socket nachher geschlossen (nur bei
        // Anpassung)
        SmartCheckScan oldScan = scanner.getSmartCheckScan();
        if (oldScan != null) {
            if (oldScan.getSocket() != null) {
                socket = oldScan.getSocket();
                if (socket.getLocalPort() == this.options.getScanPort()) {

                } else {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
            }
        }

        new Thread(this).start();
    }

    @Override
    public void run() {

        try {
            // Initialisieren
            init();

            // Nachricht senden
            sendBroadcast();

            // Auf Antworten Warten
            listen();

            // Scan beenden
            stop();
            return;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scan stoppen
        stop();

    }

    private void init() throws SocketException {

        // Classes for networking
        if (socket == null) {
            socket = new DatagramSocket(this.options.getScanPort());
        }

        // Scan starten
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                scanner.onScanStart();
            }
        });
    }

    private void sendBroadcast() throws IOException {

        // classes for writing data (bytes) to the stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baos);

        // compose data argument of datagram packet
        stream.writeByte(0x00);
        stream.writeByte(0x01);
        stream.writeByte(0x00);
        stream.writeByte(0x01);
        stream.writeInt(0x00000000);
        stream.writeShort(this.options.getScanPort());	// own scan port
        stream.writeShort(0x0000);

        // close the stream and get a byte array
        baos.close();
        byte[] data =  baos.toByteArray();

        // compose DatagramPacket
        DatagramPacket packet = new DatagramPacket(data, 0, data.length);
        InetAddress addr      = InetAddress.getByName(this.options.getScanAddress());
        packet.setAddress(addr);
        packet.setPort(this.options.getRequestPort());

        // Send broadcast
        socket.send(packet);
    }

    private void listen() throws SocketException, IOException{

        // composing target for the receive operations
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);

        // Set timeout
        int oldTimeout = socket.getSoTimeout();
        socket.setSoTimeout(5000);

        try {
            // Alle Pakete einlesen
            while(true) {
                socket.receive(packet);

                // Only the status packet has the correct size
                if(packet.getLength() != 624) continue;

                // classes for reading data from stream
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(packet.getData()));

                // Read data from stream
                stream.readByte();
                stream.readByte();
                stream.readByte();
                stream.readByte();

                // Skip the next 80 bytes
                for (int i=0; i<80; i++) {
                    stream.readByte();
                }

                // only status responses are used
                byte cmd  = stream.readByte();
                if (cmd != 0x03) continue;

                stream.readByte();
                stream.readShort();
                for (int i=0; i<6; i++) {
                    stream.readByte();
                }

                // Get sensor state
                int state = stream.readByte();
                int statusId = (state & 0x0C) >> 2;
                stream.readByte();

                // get IP v4 address
                byte[] ip_v4 = new byte[4];
                for (int i=0; i<4; i++) {
                    ip_v4[i] = stream.readByte();
                }
                String s_ip = InetAddress.getByAddress( ip_v4 ).getHostAddress();

                // skip the two following addresses
                for (int i=0; i<4; i++) {
                    ip_v4[i] = stream.readByte();
                }
                for (int i=0; i<4; i++) {
                    ip_v4[i] = stream.readByte();
                }

                stream.readShort();
                stream.readShort();

                // Sensor name
                String name = "";
                for (int i=0; i<255; i++) {
                    name += (char) stream.readByte();
                }

                name = name.trim();

                // close stream
                stream.close();

                // create the SmartCheck info
                final SmartCheck sc = new SmartCheck(name, s_ip, statusId);

                Tools.debug("received response from SmartCheck '" + name
                        + "' with ip " + s_ip + " on port " + socket.getLocalPort());

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {

                        scanner.addSmartCheck(sc);
                    }
                });
            }

        } catch(SocketTimeoutException e) {
            socket.setSoTimeout(oldTimeout);

        }
    }

    public void stop() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                scanner.onScanEnd();
            }
        });
    }

    /**
     * Get the send/receive socket
     *
     * @return the socket
     */
    public DatagramSocket getSocket(){
        return this.socket;
    }

}
