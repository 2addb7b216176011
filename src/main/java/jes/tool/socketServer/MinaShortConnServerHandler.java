/*
 * Handles each MINA session of the short-connection text server: every received message is passed
 * to the shared SocketCommandAnalysis, and its result is written back on the same session. The
 * analysis object is set at construction and can be swapped through the setter. sessionIdle closes
 * a session only after queued writes flush, so a reply written before the idle timeout still
 * reaches the client, while exceptionCaught closes the session at once.
 */
package jes.tool.socketServer;

import java.net.InetSocketAddress;

import jes.ext.factory.SocketCommandAnalysis;
import jes.utils.SafeUtil;

import org.apache.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class MinaShortConnServerHandler extends IoHandlerAdapter {

	private static final Logger logger = Logger.getLogger(MinaShortConnServerHandler.class);
	
	private SocketCommandAnalysis socketCommandAnalysis;
	
	public MinaShortConnServerHandler(SocketCommandAnalysis socketCommandAnalysis) {
		this.socketCommandAnalysis = socketCommandAnalysis;
	}
	
	@Override
	public void sessionOpened(IoSession session) {
		InetSocketAddress remoteAddress = (InetSocketAddress) session.getRemoteAddress();
		if (logger.isInfoEnabled()) {
			logger.info(SafeUtil.executeQuietly("remoteAddress.getAddress().getHostAddress()",
					new Object[]{"remoteAddress", remoteAddress}));
			logger.info(String.valueOf(session.getId()));
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		logger.info("Messagereceived in the short connect server...");
		if (logger.isDebugEnabled()) {
			logger.debug("信息服务器已接收：" + message.toString());
		}
		// The reply is whatever analysisCommand returns; with the text-line codec from
		// StandardSocketServer, it is encoded through its toString and followed by the configured
		// line delimiter.
		Object outMsg = socketCommandAnalysis.analysisCommand(message);
		if (logger.isDebugEnabled()) {
			logger.debug("信息服务器发送信息：" + outMsg.toString());
		}
		session.write(outMsg);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		session.closeOnFlush();
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		logger.warn(cause.getMessage(), cause);
		session.close(true);
	}

	public SocketCommandAnalysis getSocketCommandAnalysis() {
		return socketCommandAnalysis;
	}

	public void setSocketCommandAnalysis(SocketCommandAnalysis socketCommandAnalysis) {
		this.socketCommandAnalysis = socketCommandAnalysis;
	}
	
}
