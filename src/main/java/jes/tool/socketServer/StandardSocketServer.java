/*
 * Starts and stops a MINA TCP acceptor configured from a JesSocketServer record, reporting each
 * outcome as a ResultMsg instead of throwing. startServer builds the acceptor, a text-line codec
 * filter, an executor filter and a MinaShortConnServerHandler that hands each line to the
 * SocketCommandAnalysis. stopServer tears down the acceptor and executor created by the last
 * start, so calls go in start-then-stop order. isActive reports whether the acceptor is bound.
 */
package jes.tool.socketServer;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jes.ext.entity.JesSocketServer;
import jes.ext.factory.SocketCommandAnalysis;
import jes.pub.model.ResultMsg;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class StandardSocketServer {
	
	private static final Logger logger = Logger.getLogger(StandardSocketServer.class);
	
	private NioSocketAcceptor acceptor;
	
	private ExecutorService executor;
	
	private JesSocketServer jesSocketServer;
	
	private SocketCommandAnalysis socketCommandAnalysis;
	
	public StandardSocketServer(JesSocketServer jesSocketServer,SocketCommandAnalysis socketCommandAnalysis) {
		this.jesSocketServer = jesSocketServer;
		this.socketCommandAnalysis = socketCommandAnalysis;
	}
	
	public ResultMsg startServer() {
		ResultMsg msg = new ResultMsg(true,null);
		try {
			// A second start while bound returns success without rebuilding, so the existing
			// acceptor and executor stay in place.
			if(null != acceptor && acceptor.isActive()) {
				msg.setMessage("服务器已处于运行状态……");
				msg.setSuccess(true);
				return msg;
			}
			// getThreadCount sets the number of NIO processor threads for I/O; command handling
			// runs on the separate executor added below.
			acceptor = new NioSocketAcceptor(jesSocketServer.getThreadCount());
			// Lets a restart bind while closed sessions of the last run are still in TIME_WAIT.
			acceptor.setReuseAddress(true);
			TextLineCodecFactory factory = null;
			String stringDelimiter = jesSocketServer.getV1();
			String lineDelimiter = jesSocketServer.getV2();
			if(StringUtil.isBlank(jesSocketServer.getProtocolCodecFactory())) {//默认解码器
				// v3 names the charset: a blank value gives UTF-8, and an unknown name is logged
				// and replaced by UTF-8.
				String encode = StringUtil.isBlank(jesSocketServer.getV3()) ? "UTF-8" : jesSocketServer.getV3();
				Charset charset;
				try {
					charset = Charset.forName(encode);
				} catch (Exception e) {
					logger.error("编码方式设置错误，使用默认编码UTF-8！", e);
					charset = Charset.forName("UTF-8");
				}
				if (StringUtil.isNotBlank(stringDelimiter)) {//采用行解码器
					if (StringUtil.isBlank(lineDelimiter)) {
						lineDelimiter = "\n";
					}
					// TextLineCodecFactory takes the encoding delimiter and then the decoding
					// delimiter, so v2 ends outgoing replies (default "\n") and v1 splits incoming
					// data into messages.
					factory = new TextLineCodecFactory(charset, lineDelimiter, stringDelimiter);
				} else {
					// Without v1, the MINA defaults apply: replies end with a Unix newline, and
					// incoming lines are split on any common line ending.
					factory = new TextLineCodecFactory(charset);
				}
			} else {//后续扩展
				logger.error("暂不支持该解码器："+jesSocketServer.getProtocolCodecFactory());
			}
			acceptor.getFilterChain().addLast("serverCodec",new ProtocolCodecFilter(factory));
			// At most 20 messages are processed at once, whatever the thread count, which keeps
			// slow commands off the I/O threads.
			executor = Executors.newFixedThreadPool(20);
			acceptor.getFilterChain().addLast("ServerFilter", new ExecutorFilter(executor));
			acceptor.getSessionConfig().setReadBufferSize(2048);
			// getFreeTime is in seconds; a session that has neither read nor written for that long
			// is closed by the handler.
			acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, jesSocketServer.getFreeTime());
			acceptor.setHandler(new MinaShortConnServerHandler(socketCommandAnalysis));
			try {
				// A non-numeric port throws NumberFormatException here and takes the same cleanup
				// path as a failed bind.
				acceptor.bind(new InetSocketAddress(Integer.parseInt(jesSocketServer.getServerPort())));
				msg = new ResultMsg(true,"服务端启动成功,端口号为"+jesSocketServer.getServerPort());
				logger.info("服务端启动成功...     端口号为："+jesSocketServer.getServerPort());
			} catch (Exception e) {
				logger.error("服务端启动异常....", e);
				acceptor.dispose();
				executor.shutdown();
				msg.setSuccess(false);
				msg.setMessage("服务端启动异常....");
			}
		} catch (Exception e) {
			logger.error("服务端启动异常....", e);
			msg.setSuccess(false);
			msg.setMessage("服务端启动异常....");
		}
		return msg;
	}
	
	public boolean isActive() {
		if(null == acceptor) {
			return false;
		}
		return acceptor.isActive();
	}
	
	public ResultMsg stopServer() {
		ResultMsg msg = new ResultMsg(true,null);
		try {
			// Unbind stops accepting before dispose releases the I/O threads; the handler pool
			// ends after them. Before any start, acceptor is null and the catch returns failure.
			acceptor.unbind();
			acceptor.dispose();
			executor.shutdown();
			logger.info("Mina服务停止...");
			msg.setMessage("socket服务器已停止");
			msg.setSuccess(true);
		} catch (Exception e) {
			logger.error("", e);
			msg.setSuccess(false);
			msg.setMessage(StringUtil.safeCut(e.getMessage(),300));
		}
		return msg;
	}

	public JesSocketServer getJesSocketServer() {
		return jesSocketServer;
	}

	public void setJesSocketServer(JesSocketServer jesSocketServer) {
		this.jesSocketServer = jesSocketServer;
	}

	public SocketCommandAnalysis getSocketCommandAnalysis() {
		return socketCommandAnalysis;
	}

	public void setSocketCommandAnalysis(SocketCommandAnalysis socketCommandAnalysis) {
		this.socketCommandAnalysis = socketCommandAnalysis;
	}
}
