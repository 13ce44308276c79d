package lan;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.TimerTask;

import app.model.SubnetCalculator;
import app.model.WifiNet;

/**
 * One timer job of the LAN scan. 0 probes the next hosts of the network with a NetBIOS name
 * query, which makes the system resolve their MAC addresses; 1 collects the devices of the
 * network from the ARP table; 2 ends the scan once every host was probed.
 */
public final class MessageTask extends TimerTask {
    public static final int HOSTS_PER_POLL = 32;
    public final MessageForwarder fwd;
    public final int type;

    public MessageTask(MessageForwarder fwd, int type) {
        this.fwd = fwd;
        this.type = type;
    }

    @Override
    public final void run() {
        final MessageForwarder fwd = this.fwd;
        if (fwd.stopped || fwd.complete) return;
        final WifiNet net = fwd.session.wifiNet;
        switch (this.type) {
            case 0:
                try (DatagramSocket socket = new DatagramSocket()) {
                    byte[] query = new byte[50];
                    for (int i = 0; i < HOSTS_PER_POLL && fwd.hostIndex < net.hostCount; i++) {
                        String ip = SubnetCalculator.longToIp(net.networkStart + fwd.hostIndex++);
                        fwd.hosts.add(ip);
                        socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(ip), 137));
                    }
                } catch (Exception e) { }
                fwd.scanned = fwd.hostIndex >= net.hostCount;
                break;
            case 1:
                collect(fwd, net);
                break;
            default:
                if (fwd.scanned) {
                    collect(fwd, net);
                    fwd.finish();
                }
                break;
        }
    }

    // Adds each resolved ARP entry that lies inside the scanned network.
    public static void collect(MessageForwarder fwd, WifiNet net) {
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("lan.arp.table", "/proc/net/arp")))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length < 4 || cols[2].equals("0x0") || cols[3].equals("00:00:00:00:00:00")) continue;
                long ip = SubnetCalculator.ipToLong(cols[0]);
                if (ip < net.networkStart || ip >= net.networkStart + net.hostCount) continue;
                if (!fwd.addresses.contains(cols[0])) {
                    fwd.addresses.add(cols[0]);
                    fwd.results.add(cols[3]);
                }
                fwd.session.addMacIp(cols[3], cols[0]);
            }
        } catch (Exception e) { }
    }
}
