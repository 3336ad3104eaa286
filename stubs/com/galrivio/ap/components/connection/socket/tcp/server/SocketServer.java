// Replacement for the maker's TCP socket server library: a MINA acceptor that hands every
// connection event to a data-parse-and-store handler.
package com.galrivio.ap.components.connection.socket.tcp.server;

import com.galrivio.ap.components.connection.socket.tcp.server.model.IncomingDataObject;
import com.galrivio.ap.dataacquisitionandcontrol.api.core.ADataParseAndStoreThread;
import com.galrivio.ap.dataacquisitionandcontrol.configuration.DataAcquisitionContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens on a TCP port. Each client connection gets its own handler; the handler receives the
 * marker {@link #CONNECTION_ESTABLISHED} when the client connects, the text of every read, and
 * {@link #CONNECTION_CLOSED} when the connection ends. Unbinding the returned acceptor closes the
 * port and its connections and releases the acceptor's threads.
 */
public final class SocketServer {

	private static final Logger LOG = LoggerFactory.getLogger(SocketServer.class);

	public static final String CONNECTION_ESTABLISHED = "<TCP-SERVER-CONNECTION-ESTABLISHED>";
	public static final String CONNECTION_CLOSED = "<TCP-SERVER-CONNECTION-CLOSED>";

	private static final String HANDLER = SocketServer.class.getName() + ".handler";

	private SocketServer() {
	}

	/**
	 * Binds a server socket.
	 *
	 * @param bindAddress     address to listen on; null listens on all interfaces
	 * @param port            port to listen on
	 * @param charset         decoding of received bytes; null is UTF-8
	 * @param readBufferSize  read buffer size in bytes; null keeps the default
	 * @param idleTimeSeconds a connection idle this long is closed; null never closes it
	 * @param handlerFactory  makes the handler of a new connection; null takes the prototype
	 *                        handler bean from the Spring context
	 * @return the bound acceptor
	 * @throws IOException when the port cannot be bound
	 */
	public static SocketAcceptor initialize(String bindAddress, Integer port, Charset charset, Integer readBufferSize,
			Integer idleTimeSeconds, Supplier<? extends ADataParseAndStoreThread> handlerFactory) throws IOException {
		if (port == null) {
			throw new IllegalArgumentException("TCP server port must be given");
		}
		Charset textCharset = charset != null ? charset : StandardCharsets.UTF_8;
		Supplier<? extends ADataParseAndStoreThread> factory = handlerFactory != null ? handlerFactory
				: DataAcquisitionContext::newDataParseAndStoreThread;

		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.setCloseOnDeactivation(true);
		if (readBufferSize != null) {
			acceptor.getSessionConfig().setReadBufferSize(readBufferSize);
		}
		if (idleTimeSeconds != null) {
			acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, idleTimeSeconds);
		}
		acceptor.setHandler(new Handler(textCharset, factory));
		acceptor.addListener(new DisposeOnUnbind(acceptor));
		try {
			acceptor.bind(bindAddress == null ? new InetSocketAddress(port) : new InetSocketAddress(bindAddress, port));
		} catch (IOException | RuntimeException e) {
			acceptor.dispose();
			throw e;
		}
		LOG.info("TCP socket server listening on {}", acceptor.getLocalAddress());
		return acceptor;
	}

	/** Passes the events of each session to that session's handler. */
	private static final class Handler extends IoHandlerAdapter {

		private final Charset charset;
		private final Supplier<? extends ADataParseAndStoreThread> factory;

		Handler(Charset charset, Supplier<? extends ADataParseAndStoreThread> factory) {
			this.charset = charset;
			this.factory = factory;
		}

		@Override
		public void sessionOpened(IoSession session) {
			session.setAttribute(HANDLER, factory.get());
			deliver(session, CONNECTION_ESTABLISHED);
		}

		@Override
		public void messageReceived(IoSession session, Object message) {
			if (message instanceof IoBuffer) {
				IoBuffer buffer = (IoBuffer) message;
				byte[] bytes = new byte[buffer.remaining()];
				buffer.get(bytes);
				deliver(session, new String(bytes, charset));
			}
		}

		@Override
		public void sessionClosed(IoSession session) {
			if (session.containsAttribute(HANDLER)) {
				deliver(session, CONNECTION_CLOSED);
				session.removeAttribute(HANDLER);
			}
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status) {
			LOG.info("Closing idle TCP connection {}", session.getRemoteAddress());
			session.closeNow();
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			LOG.error("TCP connection {} failed: {}", session.getRemoteAddress(), cause.toString());
			session.closeNow();
		}

		private void deliver(IoSession session, String text) {
			ADataParseAndStoreThread handler = (ADataParseAndStoreThread) session.getAttribute(HANDLER);
			if (handler == null) {
				return;
			}
			InetSocketAddress local = (InetSocketAddress) session.getLocalAddress();
			InetSocketAddress remote = (InetSocketAddress) session.getRemoteAddress();
			handler.processIncomingDataObject(new IncomingDataObject(local.getPort(), text,
					remote.getAddress().getHostAddress(), remote.getPort()));
		}
	}

	/** Once the acceptor is unbound, its I/O threads are released. */
	private static final class DisposeOnUnbind implements IoServiceListener {

		private final NioSocketAcceptor acceptor;

		DisposeOnUnbind(NioSocketAcceptor acceptor) {
			this.acceptor = acceptor;
		}

		@Override
		public void serviceDeactivated(IoService service) {
			Thread disposer = new Thread(() -> acceptor.dispose(true), "tcp-server-dispose");
			disposer.setDaemon(true);
			disposer.start();
		}

		@Override
		public void serviceActivated(IoService service) {
		}

		@Override
		public void serviceIdle(IoService service, IdleStatus idleStatus) {
		}

		@Override
		public void sessionCreated(IoSession session) {
		}

		@Override
		public void sessionClosed(IoSession session) {
		}

		@Override
		public void sessionDestroyed(IoSession session) {
		}
	}
}
