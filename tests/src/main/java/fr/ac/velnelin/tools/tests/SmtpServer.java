/*
 * Minimal SMTP peer for tests: it listens on a free loopback port and serves one client at a time
 * on its own thread. It answers each command with a fixed success reply, records every line in
 * commands and keeps each message body in messages. Closing the socket ends the loop.
 */
package fr.ac.velnelin.tools.tests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a small SMTP server on loopback that offers AUTH PLAIN and keeps the commands and messages it gets.
 */
class SmtpServer extends Thread implements AutoCloseable {

	/**
	 * Port 0 lets the system pick a free port, read back from socket; the backlog is 5.
	 */
	final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());

	final List<String> commands = new CopyOnWriteArrayList<>();

	final List<String> messages = new CopyOnWriteArrayList<>();

	/**
	 * The thread starts in the constructor, so the server accepts as soon as it is built; as a
	 * daemon it never keeps the JVM alive.
	 */
	SmtpServer() throws IOException {
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			// After close, accept throws, the catch swallows it and isClosed ends the loop.
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
				Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.ISO_8859_1);
				reply(out, "220 localhost");
				for (String line; (line = in.readLine()) != null;) {
					commands.add(line);
					String verb = line.toUpperCase();
					if (verb.startsWith("EHLO")) {
						reply(out, "250-localhost\r\n250 AUTH PLAIN");
					} else if (verb.startsWith("AUTH")) {
						reply(out, "235 ok");
					} else if (verb.startsWith("DATA")) {
						reply(out, "354 go on");
						StringBuilder data = new StringBuilder();
						// Lines up to the lone dot form the body; a leading doubled dot loses one
						// dot, and each line is stored followed by CRLF.
						for (String row; !".".equals(row = in.readLine());)
							data.append(row.startsWith("..") ? row.substring(1) : row).append("\r\n");
						messages.add(data.toString());
						reply(out, "250 ok");
					} else if (verb.startsWith("QUIT")) {
						reply(out, "221 bye");
						break;
					} else {
						reply(out, "250 ok");
					}
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static void reply(Writer out, String text) throws IOException {
		out.write(text + "\r\n");
		out.flush();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
