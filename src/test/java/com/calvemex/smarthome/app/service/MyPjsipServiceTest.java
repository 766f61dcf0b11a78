/*
 * Runs MyPjsipService against a loopback UDP socket and checks each message byte for byte: a
 * request line, a From line, a blank line, then the JSON body. The login must come first, since
 * the socket learns the service's address from the REGISTER it sends. Constants.GATEWAYACCOUNT is
 * set before the login and reset in the finally block, together with deinit of the service's app
 * and closing the socket, so no state is left for other tests.
 */
package com.calvemex.smarthome.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A UDP socket on loopback plays the gateway: it gets the REGISTER, reports a device value
 * (type 5) that must come out as an AUTO_REPORT broadcast, and receives what pjsipSendMsg sends.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPjsipServiceTest {

    /**
     * Set by the receiver on the main looper and polled by the test; a fresh test instance starts
     * it at null.
     */
    private Intent received;

    @Test
    public void gatewayMessagesGoBothWays() throws Exception {
        // Port 0 takes any free port; the timeout makes a missing packet fail the test rather than
        // hang it.
        DatagramSocket gateway = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        gateway.setSoTimeout(5000);
        String address = "127.0.0.1:" + gateway.getLocalPort();
        Constants.GATEWAYACCOUNT = "gw1";
        try {
            MyPjsipService.pjsipLogin("u1", "p1", address);
            // The REGISTER's source address is where the service listens, so the report below is
            // sent back to it.
            DatagramPacket register = receive(gateway);
            assertEquals("REGISTER sip:" + address + "\nFrom: sip:u1@" + address + "\n\n", text(register));

            // The receiver is registered before the report is sent, so the broadcast cannot be
            // missed.
            RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received = intent;
                }
            }, new IntentFilter(Constants.ACTION_AUTO_REPORT), Context.RECEIVER_NOT_EXPORTED);
            byte[] report = ("MESSAGE sip:u1@" + address + "\nFrom: sip:gw1@" + address + "\n\n"
                    + "{\"type\":5,\"gatewayid\":\"g1\",\"userid\":\"u1\","
                    + "\"msg\":{\"ctrlid\":\"c1\",\"value\":\"1\",\"inittime\":\"12:00:00\"}}").getBytes("UTF-8");
            gateway.send(new DatagramPacket(report, report.length, register.getSocketAddress()));
            // Up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so a
            // broadcast sent from the service's thread gets delivered.
            for (int i = 0; i < 250 && received == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(received);
            assertEquals(Constants.ACTION_AUTO_REPORT, received.getAction());
            MsgBean msgBean = (MsgBean) received.getSerializableExtra(Constants.EXTRA_MSG);
            assertEquals(5, msgBean.getType());
            assertEquals("c1", msgBean.getCtrlId());
            assertEquals("1", msgBean.getValue());

            MyPjsipService.pjsipSendMsg("{\"type\":1}");
            // Outgoing messages go to the gateway account set above, from the logged-in user u1.
            assertEquals("MESSAGE sip:gw1@" + address + "\nFrom: sip:u1@" + address + "\n\n{\"type\":1}",
                    text(receive(gateway)));
        } finally {
            MyPjsipService.app.deinit();
            Constants.GATEWAYACCOUNT = "";
            gateway.close();
        }
    }

    private static DatagramPacket receive(DatagramSocket socket) throws Exception {
        // 65536 bytes holds any UDP datagram whole, so no message is cut short.
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        socket.receive(packet);
        return packet;
    }

    private static String text(DatagramPacket packet) throws Exception {
        return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
    }
}
