package app.report;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.model.NetworkScanState;
import app.model.SubnetCalculator;
import app.model.TestServer;
import app.model.WebSocketPingTask;
import app.model.WifiNet;
import app.speedtest.TestRouter;
import app.speedtest.sockets.Connector;
import testui.HostActivity;
import app.testui.TestMessageHandler;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;

import wifi.WifiScanHolder;

import lan.MessageForwarder;
import lan.MessageTask;

/**
 * Serial test sequencer that chains background network probes. A new test
 * begins only when the previous probe has finished.
 */
public final class SpeedTestRunner {
	public String currentType;
	public Context context;
	public HostActivity activity;
	public Handler handler;
	public boolean finished;
	public TestMessageHandler listener;
	public Timer timer;
	public TestRouter ispTest;
	public TestRouter internetTest;
	public WifiScanHolder wifiReceiver;
	public MessageForwarder lanTest;
	public Connector routerTest;
	public NetworkScanState session;

	public boolean pending;
	public boolean stopped;
	public boolean aborted;
	public String statusText;

	/**
	 * Cancels all background tasks
	 */
	public final void cancelAll() {
		final NetworkScanState session = this.session;
		// cancel the timer
		try {
			// Each stage sits in its own try block, so a failure in one does not prevent the later
			// stages from being cancelled.
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		} catch (final Exception e) { }
		// cancel the worldping tests
		try {
			if (session.settings.worldPingTest.toRun == true) {
				for (final TestServer server : session.settings.serverList) {
					server.getClass();
					try {
						// stop the ping task
						server.pingTask.stopped = true;
					} catch (Exception e) {
						// A server without a ping task is marked done instead, so
						// startPendingTasks no longer counts it as in flight.
						server.done = true;
					}
				}
			}
		} catch (final Exception e) { }
		// stop the Wifi scan
		try {
			if (session.settings.wifiTest.toRun == true) {
				final WifiScanHolder receiver = this.wifiReceiver;
				receiver.getClass();
				receiver.context.unregisterReceiver(receiver.receiver);
			}
		} catch (final Exception e) { }
		// stop the Lan test
		try {
			if (session.settings.lanTest.toRun == true) {
				final MessageForwarder fwd = this.lanTest;
				Timer t;
				t = fwd.cleanupTimer;
				try {
					fwd.pollTimer.cancel();
				} catch (final Exception e) { }
				try {
					t.cancel();
				} catch (final Exception e) { }
				// cancel the scan
				try {
					fwd.scanTimer.cancel();
				} catch (final Exception e) { }
				fwd.stopped = true;
			}
		} catch (final Exception e) { }
		// stop the Isp test
		try {
			if (session.settings.ispTest.toRun == true) {
				final TestRouter test = this.ispTest;
				// iterate through the groups
				test.stopped = true;
				// At most 10 groups are stopped, each in its own try block, so a missing group or
				// a shorter array does not end the loop.
				for (int x = 0; x < 10; ++x) {
					try {
						test.groups[x].cancelAll();
					} catch (final Exception e) { }
				}
				// mark the test as no longer running
				test.running = false;
			}
		} catch (final Exception e) { }
		// stop the Internet test
		try {
			if (session.settings.internetTest.toRun == true) {
				final TestRouter test = this.internetTest;
				// iterate through the groups
				test.stopped = true;
				for (int x = 0; x < 10; ++x) {
					try {
						test.groups[x].cancelAll();
					} catch (final Exception e) { }
				}
				// mark the test as no longer running
				test.running = false;
			}
		} catch (final Exception e) { }
		// stop the Router test
		try {
			if (session.settings.routerTest.toRun == true) {
				this.routerTest.getClass();
				// raises a NullPointerException, which is ignored below
				throw null;
			}
		} catch (final Exception e) { }
	}

	/**
	 * Called to post a UI callback.
	 */
	public final void postUiCallback() {
		// launch into the UI thread
		try {
			// DelayedStep's default branch marks the current test done and starts the next one,
			// here on the UI thread.
			this.activity.runOnUiThread(new DelayedStep(this, 4));
		} catch (final Exception e) { }
	}

	/**
	 * Tops up the active WebSocketPingTask count to the concurrency cap.
	 */
	public final void startPendingTasks() {
		final NetworkScanState session = this.session;
		final ArrayList<TestServer> serverList;
		// A server counts as in flight from the time it is started until it is done, so servers
		// marked done free their slot.
		int inflight = 0;
		WebSocketPingTask scan;
		int available;
		int launched = 0;

		serverList = session.settings.serverList;
		for (final TestServer entry : serverList) {
			if (entry.started == true && !entry.done) {
				inflight++;
			}
		}

		if (inflight < 5) {
			// The cap is 5 concurrent pings; for example, 3 in flight leave room for 2 new
			// launches.
			available = 5 - inflight;
		} else {
			available = 0;
		}

		if (available <= 0) {
			return;
		}

		// launch up to `available` runnable pings, scanning from the head of
		// the server list until the budget is exhausted or the list empties
		for (final TestServer entry : serverList) {
			if (entry.started) {
				continue;
			}
			// The entry is marked started and counted against the budget even if launching its
			// task throws, and it is never picked again.
			entry.started = true;
			scan = new WebSocketPingTask(entry);
            entry.pingTask = scan;
            try {
                // THREAD_POOL_EXECUTOR lets the pings run in parallel instead of queuing on the
                // serial default executor.
                scan.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (final Exception e) { }
			if (++launched >= available) {
				break;
			}
		}
	}

	/**
	 * Notify the progress handler
	 * @param status the status of the service
	 * @param type the type of test
	 */
	public final void notifyProgress(final String status, final String type) {
		final Message msg = new Message();
		final Bundle data = new Bundle();
		data.putString("type", status);
		data.putString("value", type);
		msg.setData(data);
		// handleMessage is called directly rather than posted, so it runs synchronously on the
		// calling thread, not on the handler's looper.
		this.handler.handleMessage(msg);
	}

	/**
	 * Starts the test according to the specified type.
	 * @param type the type of test
	 */
	public final void startTest(final String type) {
		final TestMessageHandler listener = this.listener;
		final NetworkScanState session = this.session;
		// currentType is recorded first because the completion step in DelayedStep reads it to
		// know which test to mark done.
		this.currentType = type;

				switch (type) {
				case "router":
					this.notifyProgress("start", "router");
					session.settings.routerTest.start();
					// start socket test
					final Connector ws = new Connector();
					ws.address = "";
					ws.udpSpeed = 0L;
					ws.tcpSpeed = 0L;
					ws.primaryPhase = false;
					ws.secondaryPhase = false;
					ws.useFallback = false;
					ws.session = session;
					this.routerTest = ws;
					ws.handler = listener;
					ws.listener = new TestMessageHandler(3);
					ws.listener.target = ws;
					ws.runPhase();
					break;
				case "isp":
					this.notifyProgress("start", "isp");
					session.settings.ispTest.start();
					// instantiate the test object
					this.ispTest = new TestRouter();
					final TestRouter test = this.ispTest;

					// set up the server
					final TestServer sb = session.settings.ispServer;
					test.addEntry(sb.hostname, sb.port, sb.tlsPort);
					// tag the test (up to 10 tags)
					final int tagCount = test.tagCount;
					// Up to 10 tags are kept, and the first one stored also becomes the main tag.
					if (tagCount < 10) {
						if (tagCount == 0) {
							test.label = "ISP";
						}
						test.tags[tagCount] = "ISP";
						test.tagCount = tagCount + 1;
					}
					test.handler = listener;

					// start a ping, upload, and download test
					test.addGroup("ping", 1, 6000);
					test.addGroup("down", 5, 8000);
					test.addGroup("up", 5, 8000);
					test.prepare();
					break;
				case "lan": {
					this.notifyProgress("start", "lan");
					session.settings.lanTest.start();
					final Context context = this.context;
					// set up the LAN scanner
					final MessageForwarder fwd = new MessageForwarder();
					fwd.stopped = false;
					fwd.pollTimer = new Timer();
					fwd.scanTimer = new Timer();
					fwd.cleanupTimer = new Timer();
					fwd.scanning = false;
					fwd.scanned = false;
					fwd.hostIndex = 0;
					fwd.complete = false;
					fwd.hosts = new ArrayList<>();
					fwd.addresses = new ArrayList<>();
					fwd.results = new ArrayList<>();
					fwd.names = new ArrayList<>();
					fwd.vendors = new ArrayList<>();
					fwd.status = "";
					fwd.session = session;
					this.lanTest = fwd;
					if (!fwd.stopped) {
						fwd.handler = listener;
					}
					// read the current Wifi connection
					final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
					long ipAddress = 0L;
					try {
						session.wifiInfo = wifiManager.getConnectionInfo();
						final byte[] bytes = BigInteger.valueOf(SubnetCalculator.reverseBytes(session.wifiInfo.getIpAddress())).toByteArray();
						String address = "";
						try {
							address = InetAddress.getByAddress(bytes).getHostAddress();
						} catch (final UnknownHostException e) { }
						ipAddress = SubnetCalculator.ipToLong(address);
						session.ssid = session.wifiInfo.getSSID();
						session.bssid = session.wifiInfo.getBSSID();
						session.linkSpeed = session.wifiInfo.getLinkSpeed();
						session.frequency = session.wifiInfo.getFrequency();
					} catch (final Exception e) { }
					// read the gateway and the prefix length
					long gateway = 0L;
					int prefix;
					try {
						session.dhcpInfo = wifiManager.getDhcpInfo();
						final long dhcpGateway = session.dhcpInfo.gateway;
						// DhcpInfo stores the address with its first octet in the lowest byte, so
						// the octets are read from the low end to build dotted notation.
						gateway = SubnetCalculator.ipToLong((dhcpGateway & 0xffL) + "." + (dhcpGateway >> 8 & 0xffL) + "."
								+ (dhcpGateway >> 16 & 0xffL) + "." + (dhcpGateway >> 24 & 0xffL));
						// the prefix length is the number of leading one bits of the netmask
						prefix = String.valueOf(Integer.toBinaryString(SubnetCalculator.reverseBytes(session.dhcpInfo.netmask))).indexOf("0");
					} catch (final Exception e) {
						prefix = 0;
					}
					// fall back to the prefix length of an interface with a broadcast address
					findPrefix: {
						// Only a prefix from 1 to 32 is accepted. For example, a mask whose binary
						// form is 24 ones followed by 8 zeros gives 24; a form with no zero gives
						// -1, which is replaced here.
						if (prefix <= 0 || prefix > 32) {
							try {
								final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
								while (interfaces.hasMoreElements()) {
									for (final InterfaceAddress address : interfaces.nextElement()
											.getInterfaceAddresses()) {
										// Only addresses that have a broadcast address qualify,
										// which excludes IPv6 entries. The first match wins; if
										// none matches, the prefix stays 0.
										if (address.getBroadcast() == null) {
											continue;
										}
										prefix = address.getNetworkPrefixLength();
										break findPrefix;
									}
								}
							} catch (final SocketException e) { }
							prefix = 0;
						}
					}
					// From here on the netmask field holds the prefix length, not a mask.
					session.dhcpInfo.netmask = prefix;
					updateNet: {
						// Unless both the local address and the gateway are known, the stored
						// network keeps its previous values.
						if (ipAddress > 0L && gateway > 0L) {
							final String network = (gateway >> 24 & 0xffL) + "." + (gateway >> 16 & 0xffL) + "."
									+ (gateway >> 8 & 0xffL) + "." + (gateway & 0xffL);
							final String cidr = network + "/" + prefix;
							final SubnetCalculator calc = new SubnetCalculator();
							calc.addressCount = 0L;
							calc.cidr = cidr;
							calc.calculate();
							calc.calculate();
							final WifiNet net = session.wifiNet;
							final String bssid = session.wifiInfo.getBSSID();
							// keep the stored network if the access point has not changed
							if (bssid != null) {
								final String storedBssid = net.bssid;
								if (storedBssid != null && storedBssid.equals(bssid)) {
									break updateNet;
								}
							}
							SubnetCalculator.ipToLong(calc.baseIp);
							// This rounds the lowest address down to a multiple of 256; for
							// example, an address ending in .37 becomes the same address ending in
							// .0.
							final long networkStart = (long) (Math.floor(SubnetCalculator.ipToLong(calc.baseIp) / 256.0F) * 256.0);
							// reset and fill in the stored network
							final WifiNet reset = session.wifiNet;
							reset.bssid = "";
							reset.gateway = 0L;
							reset.ipAddress = 0L;
							reset.networkStart = 0L;
							reset.hostCount = 0L;
							reset.prefixLength = 0;
							reset.gatewayAddress = "";
							reset.bssid = session.wifiInfo.getBSSID();
							session.wifiNet.gateway = gateway;
							session.wifiNet.gatewayAddress = SubnetCalculator.longToIp(gateway);
							session.wifiNet.prefixLength = prefix;
							session.wifiNet.networkStart = networkStart;
							final long hostCount = calc.addressCount;
							// scan at most 65536 hosts
							session.wifiNet.hostCount = hostCount > 65536L ? 65536L : hostCount;
							session.wifiNet.ipAddress = ipAddress;
							session.wifiInfo.getSSID().replace("\"", "");
							String macAddress = "-";
							try {
								// An empty address, or 02:00:00:00:00:00, falls back to
								// findMacAddress. Any exception leaves "-".
								macAddress = session.wifiInfo.getMacAddress().length() != 0
										&& !session.wifiInfo.getMacAddress().equals("02:00:00:00:00:00") ? session.wifiInfo.getMacAddress()
										: SubnetCalculator.getWlan0MacAddress();
							} catch (final Exception e) { }
							session.wifiNet.macAddress = macAddress;
						}
					}
					final WifiNet net2 = session.wifiNet;
					// Timers start only when there are hosts to scan: polling every 500 ms,
					// scanning every 16100 ms and cleanup every 5100 ms, all beginning at once.
					// Otherwise the LAN test finishes immediately.
					if (net2.hostCount > 0L) {
						net2.toString();
						new TestMessageHandler(2).target = fwd;
						fwd.pollTimer.schedule(new MessageTask(fwd, 0), 0L, 500L);
						fwd.scanTimer.scheduleAtFixedRate(new MessageTask(fwd, 1), 0L, 16100L);
						fwd.cleanupTimer.scheduleAtFixedRate(new MessageTask(fwd, 2), 0L, 5100L);
						break;
					}
					fwd.finish();
					break;
				}
				case "internet":
					this.notifyProgress("start", "internet");
					session.settings.internetTest.start();
					final TestRouter test2;
					// create a new test router object
					test2 = this.internetTest = new TestRouter();
					// loop through the Internet test list
					for (final TestServer is : session.settings.testList) {
						test2.addEntry(is.hostname, is.port, is.tlsPort);
					}
					// tag the test (up to 10 tags)
					final int tagCount2 = test2.tagCount;
					if (tagCount2 < 10) {
						if (tagCount2 == 0) {
							test2.label = "Internet";
						}
						test2.tags[tagCount2] = "Internet";
						test2.tagCount = tagCount2 + 1;
					}
					test2.handler = listener;

					// start a ping, upload, and download test
					test2.addGroup("ping", 1, 6000);
					test2.addGroup("down", 5, 8000);
					test2.addGroup("up", 5, 8000);
					test2.prepare();
					break;
				case "worldping":
					for (final TestServer server3 : session.settings.serverList) {
						final String host = server3.hostname;
					}
					break;
				}
	}

	/**
	 * Called to start the next test
	 */
	public final void startNextTest() {
		// check for pending tests
		final NetworkScanState session = this.session;

		// check if tests remain
		if (session.settings.ispTest.isReady()) {
			// Tests run in a fixed order: ISP, Internet, LAN, then router. Only the first pending
			// one starts, and nothing starts when none is pending; world ping and Wi-Fi are never
			// started here.
			this.startTest("isp");
		}
		else if (session.settings.internetTest.isReady()) {
			this.startTest("internet");
		}
		else if (session.settings.lanTest.isReady()) {
			this.startTest("lan");
		}
		else if (session.settings.routerTest.isReady()) {
			this.startTest("router");
		}
	}
}
