// Stands in for the whole backend the app talks to (distributing and logical JSON-RPC servers, file
// server, Weibo sign-in, map tiles, geocoder), on loopback, with in-memory state. The app's host
// names are pointed here by stubs/hosts (-Djdk.net.hosts.file). Tests call Backend.start(); the
// main method runs it in the foreground.
package backend;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public final class Backend {
	static final String RPC_PATH = "/DsWebService/JSON-RPC";
	/** 8080: JSON-RPC, files, sign-in page; 80: tiles and geocoder. Every path is on both. */
	static final int[] PORTS = { Web.PORT, 80 };
	private static boolean started;

	private Backend() {
	}

	/** Starts the listeners once per JVM, in daemon threads. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		synchronized (State.LOCK) {
			State.users.size(); // seeds the official account, announcement and skin
		}
		// Threads made by a daemon thread are daemons too, HttpServer's dispatcher included.
		Thread t = new Thread(Backend::listen, "backend-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void listen() {
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread th = new Thread(r, "backend-http");
			th.setDaemon(true);
			return th;
		});
		InetAddress at;
		try {
			// Where the hosts file points the app's names, when that is a loopback address.
			at = InetAddress.getByName("ds.service.example");
			if (!at.isLoopbackAddress())
				at = InetAddress.getLoopbackAddress();
		} catch (IOException e) {
			at = InetAddress.getLoopbackAddress();
		}
		for (int port : PORTS) {
			HttpServer s;
			try {
				s = HttpServer.create(new InetSocketAddress(at, port), 50);
			} catch (BindException e) {
				System.err.println("backend: " + at.getHostAddress() + ":" + port + " is taken (" + e.getMessage() + "), not listening there");
				continue;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			s.createContext(RPC_PATH, Web.wrap(Web::rpc));
			s.createContext("/files/", Web.wrap(Web::files));
			s.createContext("/oauth/", Web.wrap(Web::oauth));
			s.createContext("/mapabc/", Web.wrap(Web::tile));
			s.createContext("/vt/", Web.wrap(Web::tile));
			s.createContext("/maps/geo", Web.wrap(Web::geo));
			s.setExecutor(pool);
			s.start();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend listening on 127.0.0.1:" + PORTS[0] + " and :" + PORTS[1]
				+ " (JSON-RPC " + Web.base() + RPC_PATH + "); Ctrl-C stops it");
		new CountDownLatch(1).await();
	}
}
