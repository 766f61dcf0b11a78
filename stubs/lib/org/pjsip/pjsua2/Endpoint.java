/*
 * Stands in for the pjsua2 SIP stack (org.pjsip.pjsua2, a native library that no registry serves).
 * Messages travel as UDP datagrams: UTF-8 text "<METHOD> <request-uri>\n", "From: <from-uri>\n", "\n", body.
 */
package org.pjsip.pjsua2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Endpoint {

    static Endpoint instance;

    private DatagramSocket socket;
    private ExecutorService sender;
    Account account;

    /** Opens the UDP transport on an ephemeral port. */
    public void libCreate() throws Exception {
        socket = new DatagramSocket();
        sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "pjsua2-send");
                thread.setDaemon(true);
                return thread;
            }
        });
        instance = this;
    }

    /** Starts the thread that reads datagrams and hands MESSAGEs to the account. */
    public void libStart() {
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[65536];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                        int end = text.indexOf("\n\n");
                        String[] head = text.substring(0, end).split("\n");
                        if (head[0].startsWith("MESSAGE ") && account != null) {
                            OnInstantMessageParam prm = new OnInstantMessageParam();
                            prm.fromUri = head[1].substring("From: ".length());
                            prm.msgBody = text.substring(end + 2);
                            account.onInstantMessage(prm);
                        }
                    } catch (Exception e) {
                        if (!socket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "pjsua2-receive");
        receiver.setDaemon(true);
        receiver.start();
    }

    /** Closes the transport; the receiving thread ends with it. */
    public void libDestroy() {
        socket.close();
        sender.shutdown();
    }

    /** Sends one request to the host:port of uri (sip:[user@]host:port), off the caller's thread. */
    void send(final String method, final String uri, final String from, final String body) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String hostPort = uri.substring(uri.indexOf(':') + 1);
                    hostPort = hostPort.substring(hostPort.indexOf('@') + 1);
                    int colon = hostPort.lastIndexOf(':');
                    byte[] data = (method + " " + uri + "\nFrom: " + from + "\n\n" + body).getBytes("UTF-8");
                    socket.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(hostPort.substring(0, colon)),
                            Integer.parseInt(hostPort.substring(colon + 1))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
